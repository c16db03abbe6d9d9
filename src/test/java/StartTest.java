/*
 * Drives the MIDlet through the Phone helper: key presses, commands, host pause and resume, then a
 * check of the current screen. Turning the splash option off must survive a restart with the same
 * "--rms file" arguments, so that restart opens the clock.
 */
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/** J1 start, J2 splash, J13 pause and resume. */
public class StartTest {

    @Test
    public void firstStartShowsTheSplashAndWithTheOptionOffTheClock() throws Exception {
        Phone.wipe();
        Phone.start("--rms", "file");
        assertTrue(Phone.showing("AboutScreen"));

        Phone.key(Canvas.KEY_NUM1);
        Phone.tick("заставка", false);
        Phone.command("Принять");
        Phone.key(Canvas.KEY_POUND);
        Phone.start("--rms", "file");
        assertTrue(Phone.showing("ClockCanvas"));
    }

    @Test
    public void anyKeyOnTheSplashOpensSettings() throws Exception {
        Phone.start();
        Phone.key(Canvas.KEY_NUM7);
        assertTrue(Phone.showing("SettingsScreen"));
    }

    @Test
    public void resumeShowsTheScreenThatWasPaused() throws Exception {
        Phone.start();
        Phone.key(Canvas.KEY_NUM1);
        // The screen is kept so the check below compares identity: resume must bring back this
        // very object.
        Displayable form = Phone.current();
        Phone.host().pauseApp();
        Phone.host().startApp();
        Phone.settle();
        assertSame(form, Phone.current());

        // Cancel leaves settings for the clock, so the second resume must return to the clock.
        Phone.command("Отмена");
        Phone.host().pauseApp();
        Phone.host().startApp();
        Phone.settle();
        assertTrue(Phone.showing("ClockCanvas"));
    }
}
