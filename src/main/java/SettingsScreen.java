/*
 * Edits the shared static options of ClockCanvas and SoftClock in a form. Each field reads the
 * current static value when the screen is built. Accept copies every field back into the statics,
 * reloads the clock's images and digit sprites, and shows the clock. Cancel shows the clock
 * without copying anything. The background command opens a FileBrowser, which calls
 * loadBackgroundFile with the chosen path. Nothing is saved here; SoftClock saves the statics when
 * it is destroyed.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SettingsScreen extends Form implements CommandListener {

    private ClockCanvas clock;

    private Command cancelCommand = new Command("Отмена", Command.BACK, 0);
    private Command saveCommand = new Command("Принять", Command.OK, 0);
    private Command backgroundCommand = new Command("Фоновый рисунок", Command.OK, 0);

    /**
     * NUMERIC fields take a decimal value of up to 8 characters, so 16777215 (0xFFFFFF) fits.
     */
    private TextField backgroundColorField = new TextField("Цвет фона:",
            "" + ClockCanvas.backgroundColor, 8, TextField.NUMERIC);
    private TextField timeColorField = new TextField("Цвет времени:",
            "" + ClockCanvas.digitTint, 8, TextField.NUMERIC);
    private TextField dateColorField = new TextField("Цвет даты:",
            "" + ClockCanvas.textColor, 8, TextField.NUMERIC);
    private TextField dayVolumeField = new TextField("Громкость днем:",
            "" + ClockCanvas.dayVolume, 3, TextField.NUMERIC);
    private TextField nightVolumeField = new TextField("Громкость ночью:",
            "" + ClockCanvas.nightVolume, 3, TextField.NUMERIC);
    /**
     * The night bounds are kept as free text of up to 5 characters, which applySettings copies
     * unparsed.
     */
    private TextField nightStartField = new TextField("Ночь с:",
            "" + ClockCanvas.nightStart, 5, TextField.ANY);
    private TextField nightEndField = new TextField("до:",
            "" + ClockCanvas.nightEnd, 5, TextField.ANY);
    /**
     * Two digits limit the interval to 0 to 99.
     */
    private TextField refreshField = new TextField("Повторять каждые, мин.:",
            "" + ClockCanvas.refreshMinutes, 2, TextField.NUMERIC);
    /**
     * Each MULTIPLE group holds one item and works as a single checkbox, read back from flags[0].
     */
    private ChoiceGroup analogChoice = new ChoiceGroup("", ChoiceGroup.MULTIPLE,
            new String[]{"аналоговые/цифровые"}, null);
    private ChoiceGroup backgroundChoice = new ChoiceGroup("", ChoiceGroup.MULTIPLE,
            new String[]{"фоновая картинка"}, null);
    private ChoiceGroup chimeOnHourAndHalfChoice = new ChoiceGroup("", ChoiceGroup.MULTIPLE,
            new String[]{"куранты"}, null);
    private ChoiceGroup chimeOnHourChoice = new ChoiceGroup("", ChoiceGroup.MULTIPLE,
            new String[]{"ку-ку"}, null);
    private ChoiceGroup autoCloseChoice = new ChoiceGroup("", ChoiceGroup.MULTIPLE,
            new String[]{"закрывать автоматически"}, null);
    private ChoiceGroup showSplashChoice = new ChoiceGroup("", ChoiceGroup.MULTIPLE,
            new String[]{"заставка"}, null);
    /**
     * Also limited to two digits; SoftClock.scheduleAlarm acts only on 1 to 60.
     */
    private TextField autoStartField = new TextField("Запускать автоматически каждые, мин:",
            "" + SoftClock.autoStartMinutes, 2, TextField.NUMERIC);

    public SettingsScreen(ClockCanvas clock) {
        super("Настройки");
        this.clock = clock;
        addCommand(cancelCommand);
        addCommand(saveCommand);
        addCommand(backgroundCommand);
        append(backgroundColorField);
        append(timeColorField);
        append(dateColorField);
        append(dayVolumeField);
        append(nightVolumeField);
        append(nightStartField);
        append(nightEndField);
        append(refreshField);
        append(autoStartField);
        append(analogChoice);
        append(backgroundChoice);
        append(chimeOnHourAndHalfChoice);
        append(chimeOnHourChoice);
        append(showSplashChoice);
        append(autoCloseChoice);
        append("\r\n");
        append("Иванов И.И.\r\n");
        append("г. Энск, 2007\r\n");
        // Each flags array must have one entry, matching the group's single item.
        analogChoice.setSelectedFlags(new boolean[]{ClockCanvas.showAnalog});
        backgroundChoice.setSelectedFlags(new boolean[]{ClockCanvas.showBackground});
        chimeOnHourAndHalfChoice.setSelectedFlags(new boolean[]{ClockCanvas.chimeOnHourAndHalf});
        chimeOnHourChoice.setSelectedFlags(new boolean[]{ClockCanvas.chimeOnHour});
        showSplashChoice.setSelectedFlags(new boolean[]{SoftClock.showSplash});
        autoCloseChoice.setSelectedFlags(new boolean[]{SoftClock.autoClose});
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == cancelCommand) {
            clock.flashBacklight(ClockCanvas.backlightSeconds);
            clock.getDisplay().setCurrent(clock);
            return;
        }
        if (command == saveCommand) {
            // The fields are copied before the images and sprites are reloaded, so the reload sees
            // the new values; a NUMERIC field that holds no number keeps its option's value.
            applySettings();
            clock.loadImages();
            clock.loadDigitSprites();
            clock.flashBacklight(ClockCanvas.backlightSeconds);
            clock.getDisplay().setCurrent(clock);
        }
        if (command == backgroundCommand) {
            // The browser shows itself when built, and no reference to it is kept.
            new FileBrowser(clock.getDisplay(), this);
        }
    }

    public final void loadBackgroundFile(String fileName) {
        // The form is shown first, so it is current whether or not the read succeeds; the new
        // picture reaches the clock only after Accept reloads the images.
        clock.getDisplay().setCurrent(this);
        try {
            FileConnection fc = (FileConnection) Connector.open("file://" + fileName, Connector.READ);
            InputStream stream = fc.openInputStream();
            // Dropping the old array before allocating the new buffer means the two never need to
            // be held together; if opening or reading fails after this point, the background stays
            // null.
            ClockCanvas.backgroundBytes = null;
            ClockCanvas.backgroundBytes = new byte[(int) fc.fileSize()];
            new DataInputStream(stream).readFully(ClockCanvas.backgroundBytes);
            stream.close();
            fc.close();
        } catch (IOException ex) {
        }
    }

    private static int number(TextField field, int value) {
        try {
            return Integer.parseInt(field.getString());
        } catch (NumberFormatException ex) {
            return value;
        }
    }

    private void applySettings() {
        ClockCanvas.backgroundColor = number(backgroundColorField, ClockCanvas.backgroundColor);
        ClockCanvas.digitTint = number(timeColorField, ClockCanvas.digitTint);
        ClockCanvas.textColor = number(dateColorField, ClockCanvas.textColor);
        ClockCanvas.dayVolume = number(dayVolumeField, ClockCanvas.dayVolume);
        ClockCanvas.nightVolume = number(nightVolumeField, ClockCanvas.nightVolume);
        ClockCanvas.nightStart = nightStartField.getString();
        ClockCanvas.nightEnd = nightEndField.getString();
        ClockCanvas.refreshMinutes = number(refreshField, ClockCanvas.refreshMinutes);
        // Flag arrays are sized from size(), as getSelectedFlags requires.
        boolean[] flags = new boolean[analogChoice.size()];

        analogChoice.getSelectedFlags(flags);
        ClockCanvas.showAnalog = flags[0];

        flags = new boolean[backgroundChoice.size()];
        backgroundChoice.getSelectedFlags(flags);
        ClockCanvas.showBackground = flags[0];

        flags = new boolean[chimeOnHourAndHalfChoice.size()];
        chimeOnHourAndHalfChoice.getSelectedFlags(flags);
        ClockCanvas.chimeOnHourAndHalf = flags[0];

        flags = new boolean[chimeOnHourChoice.size()];
        chimeOnHourChoice.getSelectedFlags(flags);
        ClockCanvas.chimeOnHour = flags[0];

        flags = new boolean[showSplashChoice.size()];
        showSplashChoice.getSelectedFlags(flags);
        SoftClock.showSplash = flags[0];

        flags = new boolean[autoCloseChoice.size()];
        autoCloseChoice.getSelectedFlags(flags);
        SoftClock.autoClose = flags[0];

        SoftClock.autoStartMinutes = number(autoStartField, SoftClock.autoStartMinutes);
    }

}
