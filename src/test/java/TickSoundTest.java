/*
 * Sets a one-minute repeat and a night start of 21, waits for the next minute and checks that
 * Speaker heard that time. It then sets the interval to 0 and checks that no WAV file is written
 * after the following minute.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/** J6: the clock's own tick announces the time at each minute divisible by the interval. */
public class TickSoundTest {

    @Test
    public void tickAnnouncesAtAMinuteDivisibleByTheIntervalEvenWithAnUnreadableNightAndNeverWithZero() throws Exception {
        Speaker.clear();
        Phone.startOnClock();
        Speaker.heard();
        Phone.command("Настройки");
        Phone.type("Повторять каждые, мин.:", "1");
        Phone.type("Ночь с:", "21");
        Phone.command("Принять");
        // Sleeps to the next whole minute: at 12345 ms into a minute it waits 47655 ms.
        Thread.sleep(60000 - System.currentTimeMillis() % 60000);
        Calendar minute = Calendar.getInstance();
        assertTrue(Speaker.says(Speaker.heard(), true, true, minute));

        Phone.command("Настройки");
        Phone.type("Повторять каждые, мин.:", "0");
        Phone.command("Принять");
        // The extra 3000 ms lets that minute's tick run before the check.
        Thread.sleep(60000 - System.currentTimeMillis() % 60000 + 3000);
        assertFalse(Speaker.WAV.exists());
    }
}
