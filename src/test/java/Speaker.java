import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * What the speaker stand-in recorded (target/speaker.wav, rewritten by each player) and what it
 * should hold: the named sounds decoded as Chimer joins them, each followed by /silent.mp3.
 */
final class Speaker {

    static final File WAV = new File("target/speaker.wav");
    private static final int HEADER = 44;

    static {
        WAV.getParentFile().mkdirs();
    }

    static void clear() {
        WAV.delete();
    }

    /** Whether a player has written and closed the file: its header then counts all its samples. */
    static boolean played() {
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(WAV);
            return format.getFrameLength() > 0
                    && HEADER + format.getFrameLength() * format.getFormat().getFrameSize() == WAV.length();
        } catch (Exception e) {
            return false;
        }
    }

    /** Waits for the next announcement and returns its samples. */
    static byte[] heard() throws Exception {
        Phone.waitFor("an announcement", Speaker::played);
        byte[] samples = new byte[(int) WAV.length() - HEADER];
        try (DataInputStream in = new DataInputStream(new FileInputStream(WAV))) {
            in.skipBytes(HEADER);
            in.readFully(samples);
        }
        clear();
        return samples;
    }

    /** The samples of these sounds: names under /voice/, or resource paths starting with "/". */
    static byte[] of(List<String> sounds) throws Exception {
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (String sound : sounds) {
            joined.write(resource(sound.startsWith("/") ? sound : "/voice/" + sound + ".mp3"));
            joined.write(resource("/silent.mp3"));
        }
        AudioInputStream mp3 = AudioSystem.getAudioInputStream(
                new BufferedInputStream(new ByteArrayInputStream(joined.toByteArray())));
        AudioFormat format = mp3.getFormat();
        AudioInputStream pcm = AudioSystem.getAudioInputStream(new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
                format.getSampleRate(), 16, format.getChannels(), format.getChannels() * 2, format.getSampleRate(),
                false), mp3);
        return read(pcm);
    }

    private static byte[] resource(String name) throws Exception {
        return read(Speaker.class.getResourceAsStream(name));
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The sounds of an announcement of this time, spelled here on their own: the kurant at :00 and
     * :30, a cuckoo per hour of the 12-hour count at :00, then the hour and the minutes.
     */
    static List<String> announcement(Calendar time, boolean kurant, boolean kuku) {
        int hours = time.get(Calendar.HOUR_OF_DAY);
        int minutes = time.get(Calendar.MINUTE);
        List<String> sounds = new ArrayList<String>();
        if (kurant && minutes % 30 == 0) {
            sounds.add("/kurant.mp3");
        }
        for (int i = 0; kuku && minutes == 0 && i < (hours + 11) % 12 + 1; i++) {
            sounds.add("/kuku.mp3");
        }
        if (hours == 0) {
            sounds.add("0");
        }
        number(sounds, hours, false);
        sounds.add(unit(hours, "1h", "2h", "5h"));
        if (minutes == 0) {
            sounds.add("eq");
        } else {
            number(sounds, minutes, true);
            sounds.add(unit(minutes, "1m", "2m", "5m"));
        }
        return sounds;
    }

    private static void number(List<String> sounds, int value, boolean feminine) {
        if (value >= 20) {
            sounds.add("" + value / 10 * 10);
            value %= 10;
        }
        if (value > 0) {
            sounds.add(feminine && value == 1 ? "1a" : feminine && value == 2 ? "2e" : "" + value);
        }
    }

    private static String unit(int value, String one, String few, String many) {
        int last = value % 10;
        if (value / 10 == 1 || last == 0 || last > 4) {
            return many;
        }
        return last == 1 ? one : few;
    }

    /** Whether the samples say the time at one of these moments. */
    static boolean says(byte[] samples, boolean kurant, boolean kuku, Calendar... moments) throws Exception {
        for (Calendar moment : moments) {
            if (java.util.Arrays.equals(of(announcement(moment, kurant, kuku)), samples)) {
                return true;
            }
        }
        return false;
    }
}
