/*
 * Checks the painted clock faces on the default 176x220 screen by reading the pixels back. Digits
 * are matched frame by frame against the bundled digit sheets, and the hands are probed at points
 * along their expected angles. The date row is compared with the same string drawn in a bold
 * proportional font. Each screenshot is retried until the second is the same before and after it,
 * so one Calendar describes the picture.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** J3 digital clock and J4 analog clock on the default 176x220 screen, read from the painted pixels. */
public class ClockFaceTest {

    /**
     * Indexed by Calendar.MONTH, which counts from 0.
     */
    static final String[] SHORT_MONTHS = {"-янв-", "-фев-", "-мар-", "-апр-", "-май-", "-июн-", "-июл-", "-авг-",
        "-сен-", "-окт-", "-ноя-", "-дек-"};

    static String shortDate(Calendar now) {
        return now.get(Calendar.DAY_OF_MONTH) + SHORT_MONTHS[now.get(Calendar.MONTH)] + now.get(Calendar.YEAR);
    }

    @Test
    public void digitalClockShowsTheTimeOnTheMediumSheetWithTheShortDateUnderIt() throws Exception {
        Phone.startOnClock();
        // readTime checks the digits against the clock and returns the moment read. The date must
        // then sit at row 130 in the small bold font.
        assertDate(shortDate(readTime("/digitsmedium.png", 0x000000)), Font.SIZE_SMALL, 130, Phone.screenshot());
    }

    @Test
    public void backgroundPictureOnlyWhenOnAndTintRecoloursTheDigits() throws Exception {
        Phone.startOnClock();
        int[] bundled = new int[1];
        // Only the top-left pixel is compared, with alpha masked off because screenshots are
        // 0xRRGGBB.
        Image.createImage("/background.png").getRGB(bundled, 0, 1, 0, 0, 1, 1);
        assertEquals(bundled[0] & 0xffffff, Phone.screenshot()[0]);

        Phone.command("Настройки");
        Phone.tick("фоновая картинка", false);
        Phone.type("Цвет фона:", "" + 0x102030);
        Phone.type("Цвет времени:", "" + 0xff0000);
        Phone.command("Принять");
        assertEquals(0x102030, Phone.screenshot()[0]);
        // The digits must now be found by their red pixels, so readTime fails if the tint is not
        // applied.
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

        // Sixtieths of a turn from 12 o'clock, and a point on each hand, from the screen's centre.
        int[][] hands = {{now.get(Calendar.HOUR) * 5 + now.get(Calendar.MINUTE) / 12, 18},
            {now.get(Calendar.MINUTE), 33}, {now.get(Calendar.SECOND), 39}};
        // The hour hand gains a sixtieth every 12 minutes, so 3:24 gives 15 + 2 = 17. The probe
        // points lie 18, 33 and 39 px from the centre.
        for (int[] hand : hands) {
            // Each sixtieth is 6 degrees. x grows with sin and y falls with cos from the centre
            // (88, 110), so 15 sixtieths is straight right of centre.
            double angle = Math.toRadians(hand[0] * 6);
            int x = 88 + (int) Math.round(hand[1] * Math.sin(angle));
            int y = 110 - (int) Math.round(hand[1] * Math.cos(angle));
            // Any black pixel in the 3x3 block round the point passes, which allows for rounding
            // along the drawn line.
            boolean black = false;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    black |= screen[(y + dy) * 176 + x + dx] == 0;
                }
            }
            assertTrue("hand at " + hand[0] + "/60", black);
        }
        // The face is 100 px high, centred.
        assertDate(shortDate(now), Font.SIZE_SMALL, 160, screen);
    }

    /**
     * Reads HH:MM and the seconds from the digit frames drawn in this colour, checks them against
     * the clock and the colon against the parity of the seconds, and returns the time read.
     */
    static Calendar readTime(String sheetName, int colour) throws Exception {
        Image large = Image.createImage(sheetName);
        Image small = Image.createImage("/digitssmall.png");
        Calendar before;
        int[] screen;
        do {
            before = Calendar.getInstance();
            screen = Phone.screenshot();
        } while (Calendar.getInstance().get(Calendar.SECOND) != before.get(Calendar.SECOND));
        int width = Phone.current().getWidth();
        int frame = large.getWidth() / 12;
        // Five large frames (hours, colon, minutes) are centred across the screen. Two small
        // seconds frames follow at the same top y.
        int x = (width - 5 * frame) / 2;
        int y = (Phone.current().getHeight() - large.getHeight()) / 2;
        int[] read = new int[7];
        for (int i = 0; i < 5; i++) {
            read[i] = frameAt(screen, width, colour, large, x + i * frame, y);
        }
        for (int i = 0; i < 2; i++) {
            read[5 + i] = frameAt(screen, width, colour, small, x + 5 * frame + i * small.getWidth() / 12, y);
        }
        int second = before.get(Calendar.SECOND);
        // The colon frame must be 11 on even seconds and the blank 10 on odd ones. For example,
        // reads of 0,9,10,4,1,0,7 give 9, 10, 41 and 7.
        assertArrayEquals(new int[] {before.get(Calendar.HOUR_OF_DAY), second % 2 == 0 ? 11 : 10,
            before.get(Calendar.MINUTE), second}, new int[] {read[0] * 10 + read[1], read[2], read[3] * 10 + read[4],
            read[5] * 10 + read[6]});
        return before;
    }

    /** The frame of the sheet (10 is blank) whose glyph alone stands in this colour at x, y. */
    private static int frameAt(int[] screen, int width, int colour, Image sheet, int x, int y) {
        int frameWidth = sheet.getWidth() / 12;
        int[] glyph = new int[frameWidth * sheet.getHeight()];
        for (int frame = 0; frame < 12; frame++) {
            sheet.getRGB(glyph, 0, frameWidth, frame * frameWidth, 0, frameWidth, sheet.getHeight());
            boolean same = true;
            for (int i = 0; i < glyph.length && same; i++) {
                // A pixel agrees when it has the colour exactly where the glyph is opaque. A
                // single disagreement rejects the frame, so stray pixels of that colour in the box
                // make every frame fail.
                same = (screen[(y + i / frameWidth) * width + x + i % frameWidth] == colour) == (glyph[i] >>> 24 != 0);
            }
            if (same) {
                return frame;
            }
        }
        throw new AssertionError("no digit frame at " + x + "," + y);
    }

    /** The screen's black pixels from row y on are this date's, drawn centred in the clock's bold font. */
    static void assertDate(String date, int size, int y, int[] screen) {
        int width = Phone.current().getWidth();
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, size);
        Image expected = Image.createImage(width, font.getHeight());
        Graphics g = expected.getGraphics();
        g.setFont(font);
        // Anchor 0 acts as top-left, and the string is centred by its measured width.
        g.drawString(date, (width - font.stringWidth(date)) / 2, 0, 0);
        int[] pixels = new int[width * font.getHeight()];
        expected.getRGB(pixels, 0, width, 0, 0, width, font.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // Only font-height rows from y are checked. A screen pixel must be black exactly when
            // the expected one is, so both the strokes and the gaps must match.
            assertEquals(date, (pixels[i] & 0xffffff) == 0, screen[y * width + i] == 0);
        }
    }
}
