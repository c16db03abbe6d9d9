/*
 * Checks how SoftClock ends and starts again: the star key, the Выход command and the # key. It
 * also checks the options and picture kept across a new start, and the alarm registered with the
 * push registry on exit. Phone restores the statics on every start, so whatever survives must come
 * from the record store or the phone's files.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** J8 keys and exit, J11 kept settings, J12 auto start; # ends the MIDlet in the last two. */
public class ExitTest {

    private static void exitWith(int key) throws Exception {
        Phone.key(key);
        Phone.waitFor("the MIDlet to end", () -> !Phone.running());
    }

    @Test
    public void starPausesOnlyOnSonyEricssonAndTheExitCommandEnds() throws Exception {
        Phone.startOnClock();
        Phone.key(Canvas.KEY_STAR);
        assertTrue(Phone.running());
        // Calling startApp acts as the phone resuming the MIDlet. Without a pause, the test
        // expects the splash again.
        Phone.host().startApp();
        Phone.settle();
        assertTrue("not paused, so the splash comes again", Phone.showing("AboutScreen"));

        Phone.key(Canvas.KEY_NUM1);
        Phone.command("Отмена");
        String platform = System.getProperty("microedition.platform");
        // Star is expected to pause only when microedition.platform names a Sony Ericsson phone.
        // The finally block puts back the host's own value for later steps.
        System.setProperty("microedition.platform", "SonyEricssonK750i/R1AA");
        try {
            Phone.key(Canvas.KEY_STAR);
        } finally {
            System.setProperty("microedition.platform", platform);
        }
        Phone.host().startApp();
        Phone.settle();
        assertTrue("paused on the clock, so the clock comes back", Phone.showing("ClockCanvas"));

        Phone.command("Выход");
        assertFalse(Phone.running());
    }

    @Test
    public void optionsAndPictureSurviveAnExitAndANewStart() throws Exception {
        Phone.wipe();
        Phone.picture("card/sky.png", 0x336699);
        // Both starts pass --rms file, so the record store lives in files under the phone folder
        // that wipe emptied first.
        Phone.startOnClock("--rms", "file");
        int fire = Phone.fireKey();
        Phone.command("Настройки");
        assertEquals("" + 0xe0e0e0, Phone.field("Цвет фона:"));
        assertEquals("30", Phone.field("Повторять каждые, мин.:"));
        assertTrue(Phone.ticked("заставка"));
        Phone.type("Цвет фона:", "255");
        Phone.type("Повторять каждые, мин.:", "15");
        Phone.tick("заставка", false);
        Phone.tick("аналоговые/цифровые", true);
        Phone.command("Фоновый рисунок");
        Phone.select("card/", fire);
        Phone.select("sky.png", fire);
        Phone.command("Принять");
        exitWith(Canvas.KEY_POUND);

        Phone.start("--rms", "file");
        assertTrue(Phone.showing("ClockCanvas"));
        assertEquals(0x336699, Phone.screenshot()[0]);
        Phone.command("Настройки");
        assertEquals("255", Phone.field("Цвет фона:"));
        assertEquals("15", Phone.field("Повторять каждые, мин.:"));
        assertTrue(Phone.ticked("аналоговые/цифровые"));

        // Opening the picker and cancelling is expected to drop the chosen picture, even across a
        // new start.
        Phone.command("Фоновый рисунок");
        Phone.command("Отмена");
        Phone.command("Принять");
        exitWith(Canvas.KEY_POUND);
        Phone.start("--rms", "file");
        assertEquals("the dropped picture stays dropped", Phone.bundledBackground(), Phone.screenshot()[0]);
    }

    @Test
    public void exitRegistersTheNextMultipleOfTheIntervalElseAPastAlarm() throws Exception {
        for (String minutes : new String[] {"15", "0", "61"}) {
            Phone.startOnClock();
            Phone.command("Настройки");
            Phone.type("Запускать автоматически каждые, мин:", minutes);
            Phone.command("Принять");
            long before = System.currentTimeMillis();
            exitWith(Canvas.KEY_POUND);
            // registerAlarm returns the alarm already registered for this MIDlet, so registering 0
            // reads the one set at exit.
            long alarm = PushRegistry.registerAlarm("SoftClock", 0);
            if (minutes.equals("15")) {
                // With 15, the alarm must be a whole multiple of 15 minutes of epoch time within
                // the next 15 minutes; an exit at 10:07 gives 10:15.
                assertEquals(0, alarm % (15 * 60000));
                assertTrue(alarm > before && alarm <= before + 15 * 60000);
            } else {
                // For 0 and 61, an alarm already in the past is expected.
                assertTrue(minutes, alarm > 0 && alarm < System.currentTimeMillis());
            }
        }
    }
}
