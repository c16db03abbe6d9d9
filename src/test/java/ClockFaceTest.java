import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** J3 digital clock and J4 analog clock on the default 176x220 screen, read from the pixels the host paints. */
public class ClockFaceTest {

    static final String[] SHORT_MONTHS = {"-янв-", "-фев-", "-мар-", "-апр-", "-май-", "-июн-",
        "-июл-", "-авг-", "-сен-", "-окт-", "-ноя-", "-дек-"};
    static final String[] MONTHS = {"января", "февраля", "марта", "апреля", "мая", "июня", "июля",
        "августа", "сентября", "октября", "ноября", "декабря"};

    @Test
    public void digitalClockShowsTheTimeOnTheMediumSheetWithTheShortDate() throws Exception {
        Phone.startOnClock();
        Calendar now = readTime("/digitsmedium.png", 0x000000);
        assertEquals(now.get(Calendar.DAY_OF_MONTH) + SHORT_MONTHS[now.get(Calendar.MONTH)] + now.get(Calendar.YEAR),
                readDate(Font.SIZE_SMALL, 40));
    }

    @Test
    public void backgroundPictureOnlyWhenOnAndTintRecoloursTheDigits() throws Exception {
        Phone.startOnClock();
        int[] bundled = new int[1];
        Image.createImage("/background.png").getRGB(bundled, 0, 1, 0, 0, 1, 1);
        assertEquals(bundled[0] & 0xffffff, Phone.screenshot()[0]);

        Phone.command("Настройки");
        Phone.tick("фоновая картинка", false);
        Phone.type("Цвет фона:", "" + 0x102030);
        Phone.type("Цвет времени:", "" + 0xff0000);
        Phone.command("Принять");
        assertEquals(0x102030, Phone.screenshot()[0]);
        readTime("/digitsmedium.png", 0xff0000);
    }

    @Test
    public void analogClockDrawsTheHandsAtTheTimeAndTheDateUnderTheFace() throws Exception {
        Phone.startOnClock();
        Phone.command("Настройки");
        Phone.tick("аналоговые/цифровые", true);
        Phone.command("Принять");
        int[] screen;
        Calendar now;
        do {
            now = Calendar.getInstance();
            screen = Phone.screenshot();
        } while (Calendar.getInstance().get(Calendar.SECOND) != now.get(Calendar.SECOND));

        int hour = now.get(Calendar.HOUR) * 5 + now.get(Calendar.MINUTE) / 12;
        assertHand(screen, hour, 18, "hour");
        assertHand(screen, now.get(Calendar.MINUTE), 33, "minute");
        assertHand(screen, now.get(Calendar.SECOND), 39, "second");
        // The date sits under the 100 px face, which is centred on the 176x220 screen.
        assertEquals(now.get(Calendar.DAY_OF_MONTH) + SHORT_MONTHS[now.get(Calendar.MONTH)] + now.get(Calendar.YEAR),
                readDate(Font.SIZE_SMALL, 160, screen));
    }

    /** A black pixel lies at this distance from the centre, towards the given sixtieth of a turn. */
    private static void assertHand(int[] screen, int sixtieth, int radius, String hand) {
        double angle = Math.toRadians(sixtieth * 6);
        int x = 88 + (int) Math.round(radius * Math.sin(angle));
        int y = 110 - (int) Math.round(radius * Math.cos(angle));
        boolean black = false;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                black |= screen[(y + dy) * 176 + x + dx] == 0;
            }
        }
        assertTrue(hand + " hand at " + sixtieth + "/60", black);
    }

    /**
     * Reads HH:MM and the seconds from the digit frames, checks them against the clock and the
     * colon against the parity of the seconds, and returns the time read.
     */
    static Calendar readTime(String sheetName, int colour) throws Exception {
        Image large = Image.createImage(sheetName);
        Image small = Image.createImage("/digitssmall.png");
        while (true) {
            Calendar before = Calendar.getInstance();
            int[] screen = Phone.screenshot();
            Calendar after = Calendar.getInstance();
            if (before.get(Calendar.SECOND) != after.get(Calendar.SECOND)) {
                continue;
            }
            int width = Phone.current().getWidth();
            int frameWidth = large.getWidth() / 12;
            int x = (width - 5 * frameWidth) / 2;
            int y = (Phone.current().getHeight() - large.getHeight()) / 2;
            int[] digits = new int[6];
            for (int i = 0; i < 4; i++) {
                digits[i] = frameAt(screen, width, colour, large, x + (i < 2 ? i : i + 1) * frameWidth, y);
            }
            int colon = frameAt(screen, width, colour, large, x + 2 * frameWidth, y);
            for (int i = 0; i < 2; i++) {
                digits[4 + i] = frameAt(screen, width, colour, small, x + 5 * frameWidth + i * small.getWidth() / 12, y);
            }
            int second = digits[4] * 10 + digits[5];
            assertArrayEquals(new int[] {before.get(Calendar.HOUR_OF_DAY), before.get(Calendar.MINUTE), before.get(Calendar.SECOND)},
                    new int[] {digits[0] * 10 + digits[1], digits[2] * 10 + digits[3], second});
            assertEquals("colon at second " + second, second % 2 == 0 ? 11 : 10, colon);
            return before;
        }
    }

    /** The frame of the sheet whose glyph stands in this colour at x, y, and nothing else of that colour. */
    private static int frameAt(int[] screen, int width, int colour, Image sheet, int x, int y) {
        int frameWidth = sheet.getWidth() / 12;
        int[] glyph = new int[frameWidth * sheet.getHeight()];
        for (int frame = 0; frame < 12; frame++) {
            sheet.getRGB(glyph, 0, frameWidth, frame * frameWidth, 0, frameWidth, sheet.getHeight());
            boolean same = true;
            for (int i = 0; i < glyph.length && same; i++) {
                boolean drawn = screen[(y + i / frameWidth) * width + x + i % frameWidth] == colour;
                same = drawn == (glyph[i] >>> 24 != 0);
            }
            if (same) {
                return frame;
            }
        }
        throw new AssertionError("no digit frame at " + x + "," + y);
    }

    static String readDate(int size, int digitHeight) {
        int[] screen = Phone.screenshot();
        return readDate(size, (Phone.current().getHeight() - digitHeight) / 2 + digitHeight, screen);
    }

    /**
     * Finds which date string the screen shows at row y: the one whose black pixels, drawn with the
     * clock's font, centred, match the screen's.
     */
    static String readDate(int size, int y, int[] screen) {
        Calendar now = Calendar.getInstance();
        int width = Phone.current().getWidth();
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, size);
        String[] candidates = {
            now.get(Calendar.DAY_OF_MONTH) + SHORT_MONTHS[now.get(Calendar.MONTH)] + now.get(Calendar.YEAR),
            now.get(Calendar.DAY_OF_MONTH) + " " + MONTHS[now.get(Calendar.MONTH)] + " " + now.get(Calendar.YEAR)};
        for (String date : candidates) {
            Image expected = Image.createImage(width, font.getHeight());
            Graphics g = expected.getGraphics();
            g.setColor(0x000000);
            g.setFont(font);
            g.drawString(date, (width - font.stringWidth(date)) / 2, 0, 0);
            int[] pixels = new int[width * font.getHeight()];
            expected.getRGB(pixels, 0, width, 0, 0, width, font.getHeight());
            boolean same = true;
            for (int i = 0; i < pixels.length && same; i++) {
                same = ((pixels[i] & 0xffffff) == 0) == (screen[y * width + i] == 0);
            }
            if (same) {
                return date;
            }
        }
        return null;
    }
}
