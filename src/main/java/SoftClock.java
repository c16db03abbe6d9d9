/*
 * Runs the clock MIDlet's lifecycle, keeping its options in static fields that SettingsScreen
 * edits and that are saved in two record stores, "setting" and "background". The constructor loads
 * those stores before it builds the splash and clock screens, so both are created after the
 * statics are filled. startApp shows the splash or the clock, or resumes whatever screen pauseApp
 * recorded. destroyApp stops the chime, saves the background and the settings, then registers a
 * PushRegistry alarm so the MIDlet can be launched again later. exit uses the same path, so a user
 * exit also saves everything.
 */
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class SoftClock extends MIDlet {

    public static boolean showSplash = true;
    public static boolean autoClose = false;
    /**
     * Automatic launch interval in minutes; scheduleAlarm only sets an alarm for values 1 through
     * 60, and any other value replaces the alarm with one that is already past.
     */
    public static int autoStartMinutes = 0;

    private Display display = Display.getDisplay(this);
    private AboutScreen splashScreen;
    private ClockCanvas clock;
    /**
     * Screen that was current at the last pause, so a resume returns to it instead of showing the
     * splash again; destroyApp clears it.
     */
    private Displayable pausedDisplayable = null;

    public SoftClock() {
        loadSettings();
        loadBackground();
        splashScreen = new AboutScreen(this);
        clock = new ClockCanvas(this);
    }

    public final void startApp() {
        // startApp runs both at first launch and on each resume, so the paused screen takes
        // priority over the splash choice.
        if (pausedDisplayable != null) {
            display.setCurrent(pausedDisplayable);
            return;
        }

        if (showSplash) {
            display.setCurrent(splashScreen);
        } else {
            display.setCurrent(clock);
        }
    }

    public final void pauseApp() {
        pausedDisplayable = display.getCurrent();
    }

    public final void destroyApp(boolean unconditional) {
        // The chime is stopped before saving, and the alarm is scheduled last, so the saved
        // autoStartMinutes and the registered alarm come from the same value.
        clock.stopChime();
        saveBackground();
        saveSettings();

        pausedDisplayable = null;

        scheduleAlarm();
    }

    public final void suspendOnSonyEricsson() {
        // Matches the platform property without regard to case; on any other platform this method
        // does nothing.
        if (System.getProperty("microedition.platform").toUpperCase().indexOf("SONYERICSSON") != -1) {
            pauseApp();
            notifyPaused();
            display.setCurrent(null);
        }
    }

    public final void exit() {
        // destroyApp(false) performs the saving and alarm registration before notifyDestroyed ends
        // the MIDlet.
        destroyApp(false);
        notifyDestroyed();
    }

    public final Display getDisplay() {
        return display;
    }

    public final void showSettings() {
        display.setCurrent(clock);
        clock.openSettings();
    }

    private static void saveSettings() {
        RecordStoreHelper store = new RecordStoreHelper("setting");
        try {
            // The position of each value is its key: loadSettings reads index 0 through 14 in this
            // same order, so a new option must go at the same index in both methods. Booleans are
            // stored as "1" or "0" and numbers as decimal text.
            String[] settings = {showSplash ? "1" : "0", autoClose ? "1" : "0",
                "" + ClockCanvas.backgroundColor, "" + ClockCanvas.digitTint, "" + ClockCanvas.textColor,
                ClockCanvas.chimeOnHourAndHalf ? "1" : "0", ClockCanvas.chimeOnHour ? "1" : "0",
                "" + ClockCanvas.dayVolume, "" + ClockCanvas.nightVolume,
                "" + ClockCanvas.nightStart, "" + ClockCanvas.nightEnd,
                "" + ClockCanvas.refreshMinutes, "" + autoStartMinutes,
                ClockCanvas.showBackground ? "1" : "0", ClockCanvas.showAnalog ? "1" : "0"
            };
            store.writeStrings(settings);
        } catch (Exception e) {
        }
    }

    private static void loadSettings() {
        RecordStoreHelper store = new RecordStoreHelper("setting");
        try {
            // On first run there is no record, so readStrings returns null and the first index
            // throws; the catch then leaves every default in place. A shorter array or an
            // unparsable number stops the loop partway, so earlier fields take stored values and
            // later ones keep their defaults.
            String[] settings = store.readStrings();
            showSplash = settings[0].equals("1");
            autoClose = settings[1].equals("1");
            ClockCanvas.backgroundColor = Integer.parseInt(settings[2]);
            ClockCanvas.digitTint = Integer.parseInt(settings[3]);
            ClockCanvas.textColor = Integer.parseInt(settings[4]);
            ClockCanvas.chimeOnHourAndHalf = settings[5].equals("1");
            ClockCanvas.chimeOnHour = settings[6].equals("1");
            ClockCanvas.dayVolume = Integer.parseInt(settings[7]);
            ClockCanvas.nightVolume = Integer.parseInt(settings[8]);
            ClockCanvas.nightStart = settings[9];
            ClockCanvas.nightEnd = settings[10];
            ClockCanvas.refreshMinutes = Integer.parseInt(settings[11]);
            autoStartMinutes = Integer.parseInt(settings[12]);
            ClockCanvas.showBackground = settings[13].equals("1");
            ClockCanvas.showAnalog = settings[14].equals("1");
        } catch (Exception e) {
        }
    }

    private static void saveBackground() {
        RecordStoreHelper store = new RecordStoreHelper("background");
        // When backgroundBytes is null, the picture was dropped, and writeRecord deletes the store.
        store.writeRecord(ClockCanvas.backgroundBytes);
    }

    private static void loadBackground() {
        RecordStoreHelper store = new RecordStoreHelper("background");
        // Null when the store does not exist yet, since readRecord opens it without creating it.
        ClockCanvas.backgroundBytes = store.readRecord();
    }

    private static void scheduleAlarm() {
        long now = System.currentTimeMillis();
        if (autoStartMinutes <= 0 || autoStartMinutes > 60) {
            try {
                // Only one alarm can be registered per MIDlet class, so registering a past time
                // replaces any earlier alarm.
                PushRegistry.registerAlarm("SoftClock", now - 1);
            } catch (Exception e) {
            }
            return;
        }
        // Whole minutes since the epoch, counted in UTC.
        long minutes = now/1000/60;
        // Rounds up to the next multiple of the interval, which is always later than now: with an
        // interval of 15 and minute count 1003, 1003/15 = 66, 66*15 = 990, and 990+15 = 1005; a
        // count of exactly 990 also gives 1005.
        long alarmMinutes = (minutes / autoStartMinutes) * autoStartMinutes + autoStartMinutes;
        long alarmTime = alarmMinutes * 60 * 1000;
        try {
            PushRegistry.registerAlarm("SoftClock", alarmTime);
        } catch (Exception e) {
        }
    }

}
