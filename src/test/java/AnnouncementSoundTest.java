/*
 * Checks what SoftClock plays. At start it announces the time with the chimes that are on, and
 * FIRE on the clock announces it with no chimes. Chimer's output for chosen times is compared,
 * sample by sample, with the decoded voice files it should join. Live announcements are matched
 * against the time taken just before and just after the action, so a minute turning in between
 * still passes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;

/** J1 the announcement at start, J5 FIRE, and the rules of what Chimer says. */
public class AnnouncementSoundTest {

    @After
    public void quietTheClocksLeftRunning() {
        ClockCanvas.refreshMinutes = 0;
    }

    @Test
    public void startAnnouncesTheTimeWithTheChimesThatAreOn() throws Exception {
        Speaker.clear();
        Calendar before = Calendar.getInstance();
        Phone.start();
        assertTrue(Speaker.says(Speaker.heard(), true, true, before, Calendar.getInstance()));
    }

    @Test
    public void fireOnTheClockSaysTheTimeWithoutChimes() throws Exception {
        Speaker.clear();
        Phone.startOnClock();
        // Drops the start announcement, so heard() below returns the one FIRE starts.
        Speaker.heard();
        Calendar before = Calendar.getInstance();
        Phone.key(Phone.fireKey());
        assertTrue(Speaker.says(Speaker.heard(), false, false, before, Calendar.getInstance()));
    }

    private static void assertSays(int hours, int minutes, boolean kurant, boolean kuku, String... sounds) throws Exception {
        Speaker.clear();
        // Chimer writes to the speaker file that heard() reads, and the listener given here
        // ignores every event.
        new Chimer((player, event, data) -> { }).chime(hours, minutes, 100, kurant, kuku);
        assertArrayEquals(hours + ":" + minutes + " " + Arrays.asList(sounds),
                Speaker.of(Arrays.asList(sounds)), Speaker.heard());
    }

    @Test
    public void kurantAndCuckoosComeBeforeTheVoice() throws Exception {
        // The test expects the kurant and two cuckoos at 14:00 (2 on a 12-hour dial), and twelve
        // cuckoos at 0:00. At 13:30 it expects the kurant alone, and at 9:15 no chime even with
        // both on.
        assertSays(14, 0, true, true, "/kurant.mp3", "/kuku.mp3", "/kuku.mp3", "14", "5h", "eq");
        assertSays(0, 0, false, true, "/kuku.mp3", "/kuku.mp3", "/kuku.mp3", "/kuku.mp3", "/kuku.mp3", "/kuku.mp3",
                "/kuku.mp3", "/kuku.mp3", "/kuku.mp3", "/kuku.mp3", "/kuku.mp3", "/kuku.mp3", "0", "5h", "eq");
        assertSays(13, 30, true, true, "/kurant.mp3", "13", "5h", "30", "5m");
        assertSays(9, 15, true, true, "9", "5h", "15", "5m");
    }

    @Test
    public void wordFormsFollowTheNumber() throws Exception {
        assertSays(1, 1, false, false, "1", "1h", "1a", "1m");
        assertSays(4, 22, false, false, "4", "2h", "20", "2e", "2m");
        // 21 is spoken as "20" then "1" with the "1h" and "1a" forms. 22 and 44 take the "2"
        // forms, and 11, 14 and 59 take the "5" forms. A zero minute is said as "eq".
        assertSays(21, 21, false, false, "20", "1", "1h", "20", "1a", "1m");
        assertSays(11, 14, false, false, "11", "5h", "14", "5m");
        assertSays(20, 59, false, false, "20", "5h", "50", "9", "5m");
        assertSays(23, 44, false, false, "20", "3", "2h", "40", "4", "2m");
        assertSays(0, 0, false, false, "0", "5h", "eq");
    }
}
