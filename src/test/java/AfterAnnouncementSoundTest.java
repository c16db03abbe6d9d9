/*
 * Checks what follows an announcement. Left alone, the splash gives way to the clock. With
 * "закрывать автоматически" ticked, the MIDlet ends once the announcement started by FIRE has
 * played.
 */
import org.junit.After;
import org.junit.Test;

/** J7: what follows the end of an announcement. */
public class AfterAnnouncementSoundTest {

    @After
    public void quietTheClocksLeftRunning() {
        ClockCanvas.refreshMinutes = 0;
    }

    @Test
    public void withoutAutoCloseTheSplashGivesWayToTheClock() throws Exception {
        Speaker.clear();
        Phone.start();
        Phone.waitFor("the clock", () -> Phone.showing("ClockCanvas"));
    }

    @Test
    public void withAutoCloseTheMidletEndsWhenAnAnnouncementEnds() throws Exception {
        Speaker.clear();
        Phone.startOnClock();
        // Consumes the start announcement, so the next one on the speaker is the one FIRE starts.
        Speaker.heard();
        Phone.command("Настройки");
        Phone.tick("закрывать автоматически", true);
        Phone.command("Принять");
        Phone.key(Phone.fireKey());
        Phone.waitFor("the MIDlet to end", () -> !Phone.running());
    }
}
