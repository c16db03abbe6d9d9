import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J7 over the Settings form, in a JVM of its own: clocks of other tests would chime at the same
 * minute and, with the option on, end the MIDlet.
 */
public class SettingsOpenSoundTest {

    @Test
    public void withAutoCloseAnAnnouncementEndingOverTheSettingsFormDoesNotEnd() throws Exception {
        Speaker.clear();
        Phone.startOnClock();
        Speaker.heard();
        Phone.command("Настройки");
        Phone.tick("закрывать автоматически", true);
        Phone.type("Повторять каждые, мин.:", "1");
        Phone.command("Принять");
        Phone.command("Настройки");
        Thread.sleep(60000 - System.currentTimeMillis() % 60000);
        Speaker.heard();
        Phone.settle();
        assertTrue(Phone.running());
        assertTrue(Phone.showing("SettingsScreen"));
    }
}
