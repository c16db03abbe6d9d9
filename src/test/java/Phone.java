import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs SoftClock in MicroEmulator's headless host, as the host creates and starts it, and makes
 * the calls a phone makes when a user presses a key or picks a command.
 */
final class Phone {

    /** The phone's own folder: user.home of the test JVM, where RMS and the file system live. */
    static final File HOME = new File(System.getProperty("user.home"), ".microemulator");

    private static final Map<Field, Object> FIRST_VALUES = new HashMap<Field, Object>();

    /**
     * Starts SoftClock with its classes from the test classpath, so a test sees its statics. The
     * statics get back the values of their first load first, as in a new run on a phone.
     */
    static void start(String... options) throws Exception {
        for (Class<?> type : new Class<?>[] {SoftClock.class, ClockCanvas.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    if (!FIRST_VALUES.containsKey(field)) {
                        FIRST_VALUES.put(field, field.get(null));
                    }
                    field.set(null, FIRST_VALUES.get(field));
                }
            }
        }
        java.util.List<String> args = new ArrayList<String>(Arrays.asList("--quiet", "--appclassloader", "system",
                "--impl", "org.microemu.cldc.file.FileSystem", "--impl", "PushRegistryStandIn"));
        args.addAll(Arrays.asList(options));
        args.add("SoftClock");
        MIDlet before = midlet();
        Headless.main(args.toArray(new String[0]));
        waitFor("the MIDlet's first screen", () -> midlet() != before && current() != null);
    }

    /** Deletes the phone's record stores and files, as on a phone where SoftClock never ran. */
    static void wipe() throws IOException {
        if (HOME.exists()) {
            Files.walk(HOME.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    /** Puts a picture whose top-left pixel has this colour in the phone's file system, under its roots. */
    static void picture(String path, int colour) throws IOException {
        File file = new File(HOME, "filesystem/" + path);
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(176, 220, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, colour);
        ImageIO.write(image, "png", file);
    }

    /**
     * Starts SoftClock and leaves the splash for the clock: any key, then Отмена in Settings. With
     * a speaker the announcement at start may bring the clock first.
     */
    static void startOnClock(String... options) throws Exception {
        start(options);
        waitFor("the splash", () -> showing("AboutScreen"));
        key(Canvas.KEY_NUM5);
        waitFor("Settings or the clock", () -> showing("SettingsScreen") || showing("ClockCanvas"));
        if (showing("SettingsScreen")) {
            command("Отмена");
        }
    }

    /** Whether the current screen is of this class of SoftClock's. */
    static boolean showing(String className) {
        return current() != null && current().getClass().getName().equals(className);
    }

    /** The MIDlet the host runs now; a context the host left on the test's thread is dropped. */
    static MIDlet midlet() {
        MIDletBridge.setThreadMIDletContext(null);
        return MIDletBridge.getCurrentMIDlet();
    }

    static boolean running() {
        return midlet() != null && midlet().getClass().getName().equals("SoftClock");
    }

    static MIDletAccess host() {
        return MIDletBridge.getMIDletAccess(midlet());
    }

    static DisplayAccess display() {
        return host().getDisplayAccess();
    }

    static Displayable current() {
        return midlet() == null ? null : display().getCurrent();
    }

    /** Presses a key and waits until the host has handled it. */
    static void key(int keyCode) throws Exception {
        display().keyPressed(keyCode);
        settle();
    }

    static int fireKey() {
        return ((Canvas) current()).getKeyCode(Canvas.FIRE);
    }

    /** Picks the command with this label on the current screen, as from its menu. */
    static void command(String label) throws Exception {
        Displayable screen = current();
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        Vector commands = (Vector) getCommands.invoke(screen);
        for (int i = 0; i < commands.size(); i++) {
            Command command = (Command) commands.elementAt(i);
            if (command.getLabel().equals(label)) {
                display().commandAction(command, screen);
                settle();
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen);
    }

    /** The item of the current form with this label, or whose single choice has this text. */
    static Item item(String label) {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (label.equals(item.getLabel())
                    || item instanceof ChoiceGroup && label.equals(((ChoiceGroup) item).getString(0))) {
                return item;
            }
        }
        throw new AssertionError("no item " + label);
    }

    static String field(String label) {
        return ((TextField) item(label)).getString();
    }

    static void type(String label, String value) {
        ((TextField) item(label)).setString(value);
    }

    static boolean ticked(String choice) {
        return ((ChoiceGroup) item(choice)).isSelected(0);
    }

    static void tick(String choice, boolean on) {
        ((ChoiceGroup) item(choice)).setSelectedIndex(0, on);
    }

    /** The entries of the current list. */
    static java.util.List<String> entries() {
        List list = (List) current();
        java.util.List<String> entries = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            entries.add(list.getString(i));
        }
        return entries;
    }

    /** Moves to the entry of the current list and presses FIRE on it. */
    static void select(String entry, int fireKey) throws Exception {
        List list = (List) current();
        list.setSelectedIndex(entries().indexOf(entry), true);
        key(fireKey);
    }

    /** The top-left pixel of the bundled /background.png, as 0xRRGGBB. */
    static int bundledBackground() throws IOException {
        int[] pixel = new int[1];
        Image.createImage("/background.png").getRGB(pixel, 0, 1, 0, 0, 1, 1);
        return pixel[0] & 0xffffff;
    }

    /** Paints the current screen as the host does and returns its pixels as 0xRRGGBB. */
    static int[] screenshot() {
        int width = current().getWidth();
        Image image = Image.createImage(width, current().getHeight());
        display().paint(image.getGraphics());
        int[] pixels = new int[width * current().getHeight()];
        image.getRGB(pixels, 0, width, 0, 0, width, current().getHeight());
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] &= 0xffffff;
        }
        return pixels;
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /**
     * Lets the host's event thread run what the last call queued, and the screen changes that
     * queued in turn, unless the MIDlet ends.
     */
    static void settle() throws InterruptedException {
        Thread.sleep(300);
        for (int round = 0; round < 3 && running(); round++) {
            CountDownLatch done = new CountDownLatch(1);
            display().getDisplay().callSerially(done::countDown);
            while (running() && !done.await(20, TimeUnit.MILLISECONDS)) {
                // the MIDlet may end while its events run
            }
        }
    }
}
