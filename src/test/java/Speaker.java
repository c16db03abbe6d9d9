import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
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
     * Whether the samples are what Chimer says for the time at one of these moments, with these
     * chimes; what it says for chosen times is checked against the words themselves.
     */
    static boolean says(byte[] samples, boolean kurant, boolean kuku, Calendar... moments) throws Exception {
        for (Calendar moment : moments) {
            new Chimer((player, event, data) -> { }).chime(moment.get(Calendar.HOUR_OF_DAY),
                    moment.get(Calendar.MINUTE), 100, kurant, kuku);
            if (Arrays.equals(heard(), samples)) {
                return true;
            }
        }
        return false;
    }
}
