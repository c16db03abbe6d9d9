/*
 * Shows the current time on a full-screen canvas, either as digit sprites or as hands over an
 * analog face, with the date below, and sounds the time through a Chimer. The constructor loads
 * images and sprite strips, starts a thread whose run chimes once, and has a timer fire a
 * RefreshTask built on this canvas every second. tick repaints and starts a chime whenever the
 * minute count since the epoch reaches a new multiple of refreshMinutes, at a volume from
 * volumeFor. The public static fields are settings shared across the program and read on every
 * paint or chime. playerUpdate reacts when a chime finishes by exiting, restoring this screen or
 * lighting the backlight.
 */
import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Runnable serves the one-off startup chime thread, PlayerListener receives end-of-media events
 * that drive auto-exit, and CommandListener handles the settings and exit commands.
 */
public final class ClockCanvas extends Canvas implements PlayerListener, CommandListener, Runnable
{
    /**
     * Мидлет-владелец
     */
    private SoftClock owner;

    //тонирование цифр
    public static int digitTint = 0;

    //цвета
    public static int backgroundColor = 0xe0e0e0;
    /**
     * Used for the date text in both clock modes.
     */
    public static int textColor = 0x000000;

    //параметры часов
    public static int refreshMinutes = 30;
    /**
     * Seconds of backlight after a key press and after a chime ends, converted to milliseconds in
     * flashBacklight.
     */
    public static int backlightSeconds = 10;
    public static boolean chimeOnHourAndHalf = true;
    public static boolean chimeOnHour = true;
    public static boolean showAnalog = false;
    /**
     * volumeFor returns one of these two volumes depending on whether the current minute falls in
     * the night period.
     */
    public static int dayVolume = 100;
    public static int nightVolume = 0;
    /**
     * Expected as "H:MM" or "HH:MM" and parsed again on every volumeFor call, so a change takes
     * effect at the next chime.
     */
    public static String nightStart = "21:00";
    public static String nightEnd = "09:00";
    /**
     * Only matters when backgroundImage was loaded; the background color is filled in either case.
     */
    public static boolean showBackground = true;

    //свое фоновое изображение
    public static byte[] backgroundBytes;

    //короткие названия месяцев
    private static String[] monthShortNames = {"-янв-", "-фев-", "-мар-",
     "-апр-", "-май-", "-июн-", "-июл-", "-авг-", "-сен-", "-окт-", "-ноя-",
     "-дек-"};

    //названия месяцев
    public static String[] monthNames = {"января", "февраля", "марта",
     "апреля", "мая", "июня", "июля", "августа", "сентября", "октября",
     "ноября", "декабря"};


    //фоновое изображение
    private Image backgroundImage;
    //спрайты больших цифр
    private Sprite largeDigits;
    //спрайты маленьких цифр
    private Sprite smallDigits;
    //от чего пищит
    private Chimer chimer = new Chimer(this);


    //минута последнего сигнала
    private int lastRefreshMinute = (int)(System.currentTimeMillis() / 60000);

    //команды
    private Command settingsCommand = new Command("Настройки", Command.SCREEN, 0);
    /**
     * Both commands are added although the canvas is full screen, so whether they show depends on
     * the device; commandAction tells them apart by identity.
     */
    private Command exitCommand = new Command("Выход", Command.EXIT, 0);

    /**
     * Конструктор
     * @param owner
     */
    public ClockCanvas(SoftClock owner)
    {
        this.owner = owner;

        // Set before loadDigitSprites so its getWidth check sees the full-screen width when
        // picking the digit size.
        setFullScreenMode(true);

        this.addCommand(settingsCommand);
        this.addCommand(exitCommand);

        setCommandListener(this);

        // Images are loaded synchronously here, so paint never runs before the load has been
        // tried.
        loadImages();
        loadDigitSprites();

        // The new thread calls run once, chiming the time at startup without blocking
        // construction.
        Thread chimerThread = new Thread(this);
        chimerThread.start();

        //запустить отсчет времени
        Timer t = new Timer();
        // First run after 1000 ms, then every 1000 ms; fixed-rate scheduling tries to catch up on
        // late runs instead of drifting.
        t.scheduleAtFixedRate(new RefreshTask(this), 1000, 1000);
    }

    /**
     * Загрузить картинки
     */
    public final void loadImages()
    {
        try
        {
            // The face and the background share one try block, so an error on the face also
            // skips the background. Errors, including background bytes that do not decode, are
            // swallowed and paint checks backgroundImage for null.
            analogFace = Image.createImage("/analog.png");
            // Custom background bytes take precedence over the bundled background resource.
            if (backgroundBytes != null)
            {
                backgroundImage = Image.createImage(backgroundBytes, 0, backgroundBytes.length);
            }
            else
            {
                backgroundImage = Image.createImage("/background.png");
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Загрузить цифры
     */
    public final void loadDigitSprites()
    {
        // Cleared first so a failed load leaves null rather than a sprite from an earlier call,
        // such as one made before a tint change.
        largeDigits = null;
        try
        {
            Image img;
            // Screens wider than 176 pixels get the large strip; the same threshold selects the
            // long date format in both draw methods.
            if (getWidth() > 176)
            {
                //большой размер
                img = Image.createImage("/digitslarge.png");
            }
            else
            {
                //средний размер
                img = Image.createImage("/digitsmedium.png");
            }

            // Tinting recolors only pixels whose RGB part is pure black and keeps their alpha, so
            // a tint of 0xFF0000 turns 0xFF000000 into 0xFFFF0000; a tint of 0 skips the work
            // because black would stay black.
            if (digitTint != 0)
            {
                int[] data = new int[img.getWidth() * img.getHeight()];
                img.getRGB(data, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
                for (int i = 0; i < data.length; i++)
                {
                    if ((data[i] & 0x00ffffff) == 0)
                    {
                        data[i] = (data[i] & 0xff000000) | digitTint;
                    }
                }
                // processAlpha true keeps the original transparency around the digits.
                img = Image.createRGBImage(data, img.getWidth(), img.getHeight(), true);
            }

            // The strip is split into 12 equal frames; toDigits selects frames 0 to 9 and
            // drawDigitalClock uses frame 11 as the colon.
            largeDigits = new Sprite(img, img.getWidth() / 12, img.getHeight());
        }
        catch (IOException e)
        {
            largeDigits = null;
        }

        smallDigits = null;
        try
        {
            // One small strip for all screen sizes, used for the seconds, tinted the same way as
            // the large strip.
            Image img = Image.createImage("/digitssmall.png");

            if (digitTint != 0)
            {
                int[] data = new int[img.getWidth() * img.getHeight()];
                img.getRGB(data, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
                for (int i = 0; i < data.length; i++)
                {
                    if ((data[i] & 0x00ffffff) == 0)
                    {
                        data[i] = (data[i] & 0xff000000) | digitTint;
                    }
                }
                img = Image.createRGBImage(data, img.getWidth(), img.getHeight(), true);
            }

            smallDigits = new Sprite(img, img.getWidth() / 12, img.getHeight());
        }
        catch (IOException e)
        {
            smallDigits = null;
        }
    }

    /**
     * Вся работа здесь
     * @param g
     */
    public final void paint(Graphics g)
    {
        // Filling the whole canvas first erases the previous frame, since each repaint redraws
        // everything.
        g.setColor(backgroundColor);
        g.fillRect(0, 0, getWidth(), getHeight());

        if ((backgroundImage != null) && (showBackground))
        {
            // Anchor 0 places the top-left corner, so this offset centers the image and may be
            // negative when it is larger than the screen.
            g.drawImage(backgroundImage, (getWidth() - backgroundImage.getWidth()) / 2, (getHeight() - backgroundImage.getHeight()) / 2, 0);
        }

        if (showAnalog)
        {
            drawAnalogClock(g);
        }
        else
        {
            drawDigitalClock(g);
        }

    }

    /**
     * Метод дисплея
     * @return
     */
    public final Display getDisplay()
    {
        return owner.getDisplay();
    }

    /**
     * Splits 0 to 99 into tens and units frame indexes, so 7 gives {0, 7} and 42 gives {4, 2}; the
     * leading zero keeps hours and minutes two digits wide.
     */
    private static byte[] toDigits(int number)
    {
        if (number < 10)
        {
            return new byte[] {0, (byte)number};
        }
        else
        {
            return new byte[] {(byte)(number / 10), (byte)(number % 10)};
        }
    }

    /**
     * Цифровые часы
     */
    private void drawDigitalClock(Graphics g)
    {
        Calendar cal = Calendar.getInstance();

        //час, минуты, секунды
        int hrs = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);

        // Centers five large frames, two hour digits, the colon and two minute digits; the two
        // small seconds digits extend past that. With width 240 and 40-pixel frames, xPos starts
        // at (240 - 200) / 2 = 20.
        int xPos = (getWidth() - (5 * largeDigits.getWidth())) / 2;
        int yPos = (getHeight() - largeDigits.getHeight()) / 2;

        //часы -- первый разряд

        byte[] digits = toDigits(hrs);

        largeDigits.setFrame(digits[0]);
        // Sprite's default reference pixel is the frame's top-left corner, so this positions the
        // frame's corner.
        largeDigits.setRefPixelPosition(xPos, yPos);
        largeDigits.paint(g);
        xPos += largeDigits.getWidth();

        //часы -- второй разряд
        largeDigits.setFrame(digits[1]);
        largeDigits.setRefPixelPosition(xPos, yPos);
        largeDigits.paint(g);

        xPos += largeDigits.getWidth();

        //двоеточие
        if ((sec % 2) == 0)
        {
            largeDigits.setFrame(11);
            largeDigits.setRefPixelPosition(xPos, yPos);
            largeDigits.paint(g);
        }
        xPos += largeDigits.getWidth();

        digits = toDigits(min);
        largeDigits.setFrame(digits[0]);
        largeDigits.setRefPixelPosition(xPos, yPos);
        largeDigits.paint(g);
        xPos += largeDigits.getWidth();

        largeDigits.setFrame(digits[1]);
        largeDigits.setRefPixelPosition(xPos, yPos);
        largeDigits.paint(g);
        xPos += largeDigits.getWidth();

        digits = toDigits(sec);
        smallDigits.setFrame(digits[0]);
        // Same top edge as the large digits, so the seconds line up with the top of the hours and
        // minutes.
        smallDigits.setRefPixelPosition(xPos, yPos);
        smallDigits.paint(g);
        xPos += smallDigits.getWidth();

        smallDigits.setFrame(digits[1]);
        smallDigits.setRefPixelPosition(xPos, yPos);
        smallDigits.paint(g);

        xPos += smallDigits.getWidth();

        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        int year = cal.get(Calendar.YEAR);

        g.setColor(textColor);

        String date;
        if (getWidth() > 176)
        {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
            // Large screens show day, full genitive month name and year separated by spaces; small
            // screens join day, short name such as "-мар-" and year with no spaces.
            date = "" + dayOfMonth + " " + monthNames[cal.get(Calendar.MONTH)] + " " + year;
        }
        else
        {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            date = "" + dayOfMonth + "" + monthShortNames[cal.get(Calendar.MONTH)] + "" + year;
        }

        // With anchor 0 the date's top edge sits on the bottom of the large digits, centered by
        // its own string width.
        yPos += largeDigits.getHeight();
        g.drawString(date, (getWidth() - g.getFont().stringWidth(date)) / 2, yPos, 0);

    }

    //изображение аналоговых часов
    private Image analogFace;
    //длины стрелок
    public static int hourHandLength = 400;
    public static int minuteHandLength = 700;
    public static int secondHandLength = 800;

    private void drawAnalogClock(Graphics g)
    {
        Calendar cal = Calendar.getInstance();

        //рисуем циферблат
        g.drawImage(analogFace, (getWidth() - analogFace.getWidth()) / 2, (getHeight() - analogFace.getHeight()) / 2, 0);

        //массив смещения стрелок

        //по оси X
        int[] xPos = {
            50,49,48,47,45,43,40,37,33,29,25,20,15,10,5,0,
            -5,-10,-15,-20,-25,-29,-33,-37,-40,-43,-45,-47,-48,-49,-50,-49,
            -48,-47,-45,-43,-40,-37,-33,-29,-25,-20,-15,-10,-5,0,5,10,15,20,25,29,33,37,40,43,45,47,48,49};

        //по оси Y
        int[] yPos = {
            0,5,10,15,20,25,29,33,37,40,43,45,47,48,49,50,49,48,47,45,43,40,
            37,33,29,25,20,15,10,5,0,-5,-10,-15,-20,-25,-29,-33,-37,-40,-43,
            -45,-47,-48,-49,-50,-49,-48,-47,-45,-43,-40,-37,-33,-29,-25,-20,
            -15,-10,-5
        };

        // Hands start at the screen center, which matches the face's center only because the face
        // is centered as well.
        int xOrigin = getWidth() / 2;
        int yOrigin = getHeight() / 2;

        //рисуем стрелки
        g.setColor(0x0);

        // HOUR already gives 0 to 11; the check below still keeps hrs within that range so
        // hrsIndex stays under 60.
        int hrs = cal.get(Calendar.HOUR);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);

        if (hrs >= 12) hrs -= 12;

        //индексы в массивах
        int hrsIndex = hrs * 5;

        // The hour hand moves one mark per 12 minutes past the hour: 3:30 gives 15 + 150 / 60 =
        // 17.
        hrsIndex += (min * 5) / 60;

        //индекс 0 в массивах -- это "3 часа", поэтому сдвигаем на 15
        int minuteHandIndex = min - 15;
        // Minute 10 gives -5 and then 55, the entry (43, -25), which points up and right toward
        // the 2 o'clock position.
        if (minuteHandIndex < 0) minuteHandIndex += 60;

        // minuteBehindIndex lies a quarter turn behind the hand and min itself a quarter turn
        // ahead. Together they form the triangle base perpendicular to the hand.
        int minuteBehindIndex = minuteHandIndex - 15;
        if (minuteBehindIndex < 0) minuteBehindIndex += 60;

        int hourHandIndex = hrsIndex - 15;
        if (hourHandIndex < 0) hourHandIndex += 60;

        // hourBehindIndex lies a quarter turn behind the hour hand and hrsIndex a quarter turn
        // ahead, giving the hour triangle its base.
        int hourBehindIndex = hourHandIndex - 15;
        if (hourBehindIndex < 0) hourBehindIndex += 60;

        int secondHandIndex = sec - 15;
        if (secondHandIndex < 0) secondHandIndex += 60;

        //часовая стрелка
        g.setColor(0, 0, 0);
        // Offsets are scaled by length / 1000, so a full offset of 50 gives 20 pixels for the hour
        // hand, 35 for the minute hand and 40 for the second hand.
        g.drawLine(xOrigin, yOrigin, xOrigin + xPos[hourHandIndex] * hourHandLength / 1000, yOrigin + yPos[hourHandIndex] * hourHandLength / 1000);

        //минутная стрелка
        g.drawLine(xOrigin, yOrigin, xOrigin + xPos[minuteHandIndex] * minuteHandLength / 1000, yOrigin + yPos[minuteHandIndex] * minuteHandLength / 1000);

        //треугольник под часовой
        g.fillTriangle(xOrigin + xPos[hourBehindIndex] / 15, yOrigin + yPos[hourBehindIndex] / 15,
                       xOrigin + xPos[hrsIndex] / 15, yOrigin + yPos[hrsIndex] / 15,
                       xOrigin + xPos[hourHandIndex] * hourHandLength / 1000, yOrigin + yPos[hourHandIndex] * hourHandLength / 1000);

        //треугольник под минутной
        g.fillTriangle(xOrigin + xPos[min] / 25, yOrigin + yPos[min] / 25,
                       xOrigin + xPos[minuteBehindIndex] / 25, yOrigin + yPos[minuteBehindIndex] / 25,
                       xOrigin + xPos[minuteHandIndex] * minuteHandLength / 1000, yOrigin + yPos[minuteHandIndex] * minuteHandLength / 1000);

        //секундная стрелка
        g.drawLine(xOrigin, yOrigin, xOrigin + xPos[secondHandIndex] * secondHandLength / 1000, yOrigin + yPos[secondHandIndex] * secondHandLength / 1000);

        // The date is built as in drawDigitalClock but drawn with its top edge at the bottom of
        // the face image.
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        int year = cal.get(Calendar.YEAR);

        g.setColor(textColor);

        String date;
        if (getWidth() > 176)
        {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
            date = "" + dayOfMonth + " " + monthNames[cal.get(Calendar.MONTH)] + " " + year;
        }
        else
        {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            date = "" + dayOfMonth + "" + monthShortNames[cal.get(Calendar.MONTH)] + "" + year;
        }

        g.drawString(date, (getWidth() - g.getFont().stringWidth(date)) / 2, (getHeight() - analogFace.getHeight()) / 2 + analogFace.getHeight(), 0);
    }

    /**
     * Клавиши
     * @param keyCode
     */
    public final void keyPressed(int keyCode)
    {
        // Any key lights the backlight before its action runs, including the keys that exit.
        flashBacklight(backlightSeconds);
        if (this.getGameAction(keyCode) == FIRE)
        {
            //пикануть время
            Calendar cal = Calendar.getInstance();
            // A FIRE press chimes the current time at volume 100 regardless of the night period.
            chimer.chime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), 100, false, false);
        }
        else if (keyCode == KEY_STAR)
        {
            // The star key asks the owner to suspend.
            owner.suspendOnSonyEricsson();
        }
        else if (keyCode == KEY_POUND)
        {
            // The pound key exits directly, with no confirmation.
            owner.exit();
        }
    }

    /**
     * Включить подсветку на заданное число секунд
     */
    public final void flashBacklight(int seconds)
    {
        // Devices whose platform name contains SONYERICSSON skip the backlight call; elsewhere 10
        // seconds becomes a 10000 ms flash.
        if (System.getProperty("microedition.platform").toUpperCase().indexOf("SONYERICSSON") == -1)
        {
            owner.getDisplay().flashBacklight(seconds * 1000);
        }
    }

    /**
     * Уровень громкости
     * @return
     */
    private static int volumeFor(Calendar cal)
    {
        // The night bounds are read as "H:MM" or "HH:MM": "21:00" becomes 1260 minutes and "09:00"
        // becomes 540. Bounds without a ':' or with non-numeric parts give no night, so the day
        // volume is used.
        int start;
        int end;
        try
        {
            start = Integer.parseInt(nightStart.substring(0, nightStart.indexOf(':'))) * 60 + Integer.parseInt(nightStart.substring(nightStart.indexOf(':') + 1, nightStart.length()));
            end = Integer.parseInt(nightEnd.substring(0, nightEnd.indexOf(':'))) * 60 + Integer.parseInt(nightEnd.substring(nightEnd.indexOf(':') + 1, nightEnd.length()));
        }
        catch (RuntimeException e)
        {
            return dayVolume;
        }
        // Minutes since midnight, on the same scale as the parsed bounds, so 21:30 gives 1290.
        int now = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);

        int retval = 0;
        // With start > end, as in the defaults, dayVolume is returned for end <= now <= start,
        // which is 09:00 to 21:00 inclusive, and nightVolume otherwise. With start <= end, the
        // inclusive range gets nightVolume. Both bounds count as inside.
        if (start > end)
        {
            if ((start >= now) && (now >= end))
            {
                retval = dayVolume;
            }
            else
            {
                retval = nightVolume;
            }
        }
        else
        {
            if ((start <= now) && (now <= end))
            {
                retval = nightVolume;
            }
            else
            {
                retval = dayVolume;
            }
        }

        return retval;
    }

    /**
     * пикнуть
     */
    public final void run()
    {
        // Runs once on the constructor's thread and uses the same volume and flags as the periodic
        // chime in tick.
        Calendar cal = Calendar.getInstance();
        chimer.chime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), volumeFor(cal), chimeOnHourAndHalf, chimeOnHour);
    }

    public final void playerUpdate(Player player, String event, Object o)
    {
        // Only end-of-media is handled; other player events are ignored.
        if (event.equals(PlayerListener.END_OF_MEDIA))
        {
            //выйти после сигнала, если не открыты настройки
            if (SoftClock.autoClose && !(getDisplay().getCurrent() instanceof SettingsScreen))
            {
                owner.exit();
                return;
            }
            // The about screen is replaced by the clock after a chime; other screens stay.
            if (getDisplay().getCurrent() instanceof AboutScreen)
            {
                //обновить экран
                getDisplay().setCurrent(this);
            }
            // Reached only when the app did not exit above.
            flashBacklight(backlightSeconds);
        }
    }

    /**
     * Раз в секунду
     */
    public final void tick()
    {
        repaint();

        // Whole minutes since the epoch, the same scale as lastRefreshMinute.
        int currentMinute = (int)(System.currentTimeMillis() / 60000);
        // tick runs every second, so comparing with lastRefreshMinute keeps one minute from
        // chiming up to 60 times; refreshMinutes 0 turns periodic chimes off. lastRefreshMinute
        // starts at the construction minute, so that minute never chimes here.
        if ((refreshMinutes != 0) && (currentMinute > lastRefreshMinute))
        {
            // The multiple is taken on the epoch minute count, so 30 fires on every half-hour mark
            // counted from the epoch, not from when the clock started.
            if ((currentMinute % refreshMinutes) == 0)
            {
                lastRefreshMinute = currentMinute;

                Calendar cal = Calendar.getInstance();
                chimer.chime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), volumeFor(cal), chimeOnHourAndHalf, chimeOnHour);
            }
        }
    }

    public final void commandAction(Command c, Displayable d)
    {
        // Every command lights the backlight for 300 seconds, longer than a key press.
        flashBacklight(300);
        if (c == exitCommand)
        {
            owner.exit();
        }
        else if (c == settingsCommand)
        {
            openSettings();
        }
    }

    public final void stopChime()
    {
        // Delegates to the Chimer that plays the time signal.
        chimer.stop();
    }

    public final void openSettings()
    {
        // A new SettingsScreen is built on each open, so it starts from the current static
        // settings.
        SettingsScreen settings = new SettingsScreen(this);
        getDisplay().setCurrent(settings);
    }
}
