import java.util.Calendar;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** J3 on a 240x320 screen, in a JVM of its own since the host keeps the device's size. */
public class WideClockTest {

    private static final String[] MONTHS = {"января", "февраля", "марта", "апреля", "мая", "июня", "июля",
        "августа", "сентября", "октября", "ноября", "декабря"};

    @Test
    public void digitalClockShowsTheTimeOnTheLargeSheetWithTheFullDateUnderIt() throws Exception {
        Phone.startOnClock("--resizableDevice", "240", "320");
        Calendar now = ClockFaceTest.readTime("/digitslarge.png", 0x000000);
        ClockFaceTest.assertDate(now.get(Calendar.DAY_OF_MONTH) + " " + MONTHS[now.get(Calendar.MONTH)] + " "
                + now.get(Calendar.YEAR), Font.SIZE_LARGE, 160 + 27, Phone.screenshot());
    }
}
