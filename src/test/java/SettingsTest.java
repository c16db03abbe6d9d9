/*
 * Checks the Settings form and the background picker. The form shows the fifteen options, Принять
 * copies edited values into the static options, Отмена leaves them alone, and a cleared number
 * keeps its old value. The picker walks the phone's file system from its roots, and folders end
 * with a slash. The picked picture is drawn until a cancelled pick drops it, and a file that does
 * not decode is left out.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** J9 the Settings form and J10 the background picker. */
public class SettingsTest {

    /** The form's nine fields, then its six single choices. */
    private static final String[] ITEMS = {"Цвет фона:", "Цвет времени:", "Цвет даты:", "Громкость днем:",
        "Громкость ночью:", "Ночь с:", "до:", "Повторять каждые, мин.:", "Запускать автоматически каждые, мин:",
        "аналоговые/цифровые", "фоновая картинка", "куранты", "ку-ку", "заставка", "закрывать автоматически"};

    /**
     * The live option values as strings, in ITEMS order, read straight from the statics.
     */
    private static String[] options() {
        return new String[] {"" + ClockCanvas.backgroundColor, "" + ClockCanvas.digitTint, "" + ClockCanvas.textColor,
            "" + ClockCanvas.dayVolume, "" + ClockCanvas.nightVolume, ClockCanvas.nightStart, ClockCanvas.nightEnd,
            "" + ClockCanvas.refreshMinutes, "" + SoftClock.autoStartMinutes, "" + ClockCanvas.showAnalog,
            "" + ClockCanvas.showBackground, "" + ClockCanvas.chimeOnHourAndHalf, "" + ClockCanvas.chimeOnHour,
            "" + SoftClock.showSplash, "" + SoftClock.autoClose};
    }

    private static String[] shown() {
        String[] shown = new String[ITEMS.length];
        for (int i = 0; i < ITEMS.length; i++) {
            // The first nine items are text fields compared by their text. The six choices are
            // compared as "true" or "false", for whether their single entry is ticked.
            shown[i] = i < 9 ? Phone.field(ITEMS[i]) : "" + Phone.ticked(ITEMS[i]);
        }
        return shown;
    }

    @Test
    public void formShowsTheOptionsAcceptCopiesThemAndCancelKeepsThem() throws Exception {
        Phone.startOnClock();
        Phone.command("Настройки");
        assertTrue(Phone.showing("SettingsScreen"));
        String[] changed = shown();
        assertArrayEquals(options(), changed);

        // The nine fields get these texts, and each choice is then flipped.
        System.arraycopy(new String[] {"255", "16711680", "65280", "50", "5", "23:00", "07:30", "15", "20"}, 0, changed, 0, 9);
        for (int i = 0; i < ITEMS.length; i++) {
            if (i < 9) {
                Phone.type(ITEMS[i], changed[i]);
            } else {
                changed[i] = "" + !Boolean.parseBoolean(changed[i]);
                Phone.tick(ITEMS[i], Boolean.parseBoolean(changed[i]));
            }
        }
        Phone.command("Принять");
        assertTrue(Phone.showing("ClockCanvas"));
        assertArrayEquals(changed, options());
        // The top-left pixel must now be 255, the new background colour.
        assertEquals(255, Phone.screenshot()[0]);

        Phone.command("Настройки");
        assertArrayEquals(changed, shown());
        Phone.type("Цвет фона:", "0");
        Phone.tick("заставка", true);
        // Edits followed by Отмена must leave every option as Принять left it.
        Phone.command("Отмена");
        assertTrue(Phone.showing("ClockCanvas"));
        assertArrayEquals(changed, options());

        Phone.command("Настройки");
        // The empty colour field must keep 255, while the date colour edited beside it still
        // applies.
        Phone.type("Цвет фона:", "");
        Phone.type("Цвет даты:", "0");
        Phone.command("Принять");
        assertTrue("a cleared number keeps its option", Phone.showing("ClockCanvas"));
        assertEquals(255, Phone.screenshot()[0]);
        assertEquals(0, ClockCanvas.textColor);
    }

    @Test
    public void pickerListsFoldersAndPicturesAndThePickedPictureIsDrawnUntilCancelled() throws Exception {
        Phone.wipe();
        Phone.picture("card/photos/sky.png", 0x336699);
        File photos = new File(Phone.HOME, "filesystem/card/photos");
        // A subfolder, a text file and a picture under photos show what the picker lists.
        new File(photos, "old").mkdirs();
        new FileWriter(new File(photos, "notes.txt")).close();

        Phone.startOnClock();
        int fire = Phone.fireKey();
        Phone.command("Настройки");
        Phone.command("Фоновый рисунок");
        assertTrue(Phone.entries().contains("card/"));
        Phone.select("card/", fire);
        // Below a root the list starts with ../, and card holds only the photos folder.
        assertEquals(Arrays.asList("../", "photos/"), Phone.entries());
        Phone.select("photos/", fire);
        // Compared as sets, so order is not checked; notes.txt must not appear.
        assertEquals(new HashSet<String>(Arrays.asList("../", "old/", "sky.png")), new HashSet<String>(Phone.entries()));
        Phone.select("../", fire);
        // Two ../ steps climb from photos back to the list of roots.
        Phone.select("../", fire);
        assertTrue(Phone.entries().contains("card/"));

        Phone.select("card/", fire);
        Phone.select("photos/", fire);
        Phone.select("sky.png", fire);
        assertTrue(Phone.showing("SettingsScreen"));
        Phone.command("Принять");
        assertEquals(0x336699, Phone.screenshot()[0]);

        Phone.command("Настройки");
        Phone.command("Фоновый рисунок");
        // Cancelling the picker drops the picked picture, so the bundled background returns after
        // Принять.
        Phone.command("Отмена");
        assertTrue(Phone.showing("SettingsScreen"));
        Phone.command("Принять");
        assertEquals(Phone.bundledBackground(), Phone.screenshot()[0]);

        // A .png file holding text, which cannot decode as an image.
        new FileWriter(new File(photos, "broken.png")).append("not a picture").close();
        Phone.command("Настройки");
        Phone.command("Фоновый рисунок");
        Phone.select("card/", fire);
        Phone.select("photos/", fire);
        Phone.select("broken.png", fire);
        Phone.command("Принять");
        assertTrue("a picture that does not decode is left out", Phone.showing("ClockCanvas"));
        assertEquals(Phone.bundledBackground(), Phone.screenshot()[0]);
    }
}
