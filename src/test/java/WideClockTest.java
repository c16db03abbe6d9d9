import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** J3 on a screen wider than 176 px, in a JVM of its own since the host keeps the device's size. */
public class WideClockTest {

    @Test
    public void digitalClockShowsTheTimeOnTheLargeSheetWithTheFullDateAbove176Pixels() throws Exception {
        Phone.startOnClock("--resizableDevice", "240", "320");
        Calendar now = ClockFaceTest.readTime("/digitslarge.png", 0x000000);
        assertEquals(now.get(Calendar.DAY_OF_MONTH) + " " + ClockFaceTest.MONTHS[now.get(Calendar.MONTH)] + " " + now.get(Calendar.YEAR),
                ClockFaceTest.readDate(Font.SIZE_LARGE, 54));
    }
}
