/*
 * Announces a time by joining MP3 resources into one in-memory stream and playing it with an MMAPI
 * Player. The hour and minute are spelled from number files under /voice/, each followed by a unit
 * word whose grammatical form depends on the number. A copy of /silent.mp3 goes after every piece,
 * and chime sounds can be added in front. Only one player exists at a time: chime stops the
 * previous one first. When playback ends, the player is closed and END_OF_MEDIA is passed on to
 * the listener given to the constructor.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class Chimer implements PlayerListener {

    private static final String[] exactFile = {
        "eq"
    };
    private static final String[] zeroHourFile = {
        "0"
    };
    private static final String[] feminineFiles = {
        "1a", "2e"
    };
    private static final String[] smallNumberFiles = {
        "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14",
        "15", "16", "17", "18", "19"
    };
    private static final String[] tensFiles = {
        "20", "30", "40", "50"
    };
    /**
     * Row 0 is used for hours (unit 1) and row 1 for minutes (unit 2); the columns hold forms 1 to
     * 3.
     */
    private static final String[][] unitWords = {
        {"1h", "2h", "5h"}, {"1m", "2m", "5m"}
    };

    private Player player;
    private int volume;
    private PlayerListener listener;

    public Chimer(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Picks the form from the last two digits: 1 gives form 1, 2 to 4 give form 2, and 0 or 5 to
     * 20 give form 3; above 20, the same rule is applied to the last digit. So 21 gives "1m", 23
     * gives "2m", 11 gives "5m" and 0 gives "5h".
     */
    private static String unitWord(int unit, int value) {
        int form = 0;
        int i = value % 100;
        if (i == 0) {
            form = 3;
        } else if (i == 1) {
            form = 1;
        } else if (i <= 4) {
            form = 2;
        } else if (i <= 20) {
            form = 3;
        } else {
            i %= 10;
            if (i == 0) {
                form = 3;
            } else if (i == 1) {
                form = 1;
            } else if (i <= 4) {
                form = 2;
            } else {
                form = 3;
            }
        }
        return unitWords[unit - 1][form - 1];
    }

    private static void addNumberFiles(Vector files, int value, int gender) {
        // Values 20 to 59 first add a tens file, for example 47 adds "40" through tensFiles[4-2],
        // then leave 7 for the units step.
        if (value > 19) {
            files.addElement("/voice/" + tensFiles[value / 10 - 2] + ".mp3");
            value %= 10;
        }
        if (value != 0) {
            // With a nonzero gender, 1 and 2 use feminineFiles instead; zero adds nothing.
            if (value < 3 && gender != 0) {
                files.addElement("/voice/" + feminineFiles[value - 1] + ".mp3");
            } else {
                files.addElement("/voice/" + smallNumberFiles[value - 1] + ".mp3");
            }
        }
    }

    private static InputStream buildStream(Vector files) {
        try {
            InputStream silentStream = Player.class.getResourceAsStream("/silent.mp3");
            // Each resource is read to its end, as many reads as that takes, before being appended.
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream silentOutput = new ByteArrayOutputStream();
            for (int n = silentStream.read(buffer); n != -1; n = silentStream.read(buffer)) {
                silentOutput.write(buffer, 0, n);
            }
            byte[] silentBytes = silentOutput.toByteArray();
            silentStream.close();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            for (int i = 0; i < files.size(); i++) {
                InputStream stream = Player.class.getResourceAsStream("" + files.elementAt(i));
                for (int n = stream.read(buffer); n != -1; n = stream.read(buffer)) {
                    output.write(buffer, 0, n);
                }
                stream.close();
                output.write(silentBytes);
            }
            return new ByteArrayInputStream(output.toByteArray());
        } catch (Exception ex) {
            // Any failure, such as a missing resource, returns null; createPlayer then rejects it
            // and chime's catch absorbs the error, so nothing is heard.
            return null;
        }
    }

    public final void chime(int hours, int minutes, int volume,
            boolean chimeOnHourAndHalf, boolean chimeOnHour) {
        this.volume = volume;
        Vector files = new Vector();
        // Hour zero has its own file and takes unit form 3.
        if (hours == 0) {
            files.addElement("/voice/" + zeroHourFile[0] + ".mp3");
            files.addElement("/voice/" + unitWord(1, hours) + ".mp3");
        } else {
            addNumberFiles(files, hours, 0);
            files.addElement("/voice/" + unitWord(1, hours) + ".mp3");
        }
        if (minutes == 0) {
            files.addElement("/voice/" + exactFile[0] + ".mp3");
        } else {
            // Minutes are spoken with gender 1, so 1, 2, 21, 22 and so on use the feminine files.
            addNumberFiles(files, minutes, 1);
            files.addElement("/voice/" + unitWord(2, minutes) + ".mp3");
        }
        // Stopping before building the new player ensures only one announcement plays at a time.
        stop();

        // Converts to a 12-hour count, with 0 and 12 both giving 12, so 13 gives one cuckoo and 0
        // gives twelve.
        int chimes = hours > 12 ? hours - 12 : hours;
        if (chimes == 0) {
            chimes = 12;
        }
        try {
            // At minute 0 both conditions can hold; because each sound is inserted at index 0, the
            // kurant file plays first, then the cuckoos, then the voice. At 13:30 with both flags
            // on, the order is kurant, "13", "5h", "30", "5m".
            if (minutes == 0 && chimeOnHour) {
                for (int i = 0; i < chimes; i++) {
                    files.insertElementAt("/kuku.mp3", 0);
                }
            }
            if (minutes % 30 == 0 && chimeOnHourAndHalf) {
                files.insertElementAt("/kurant.mp3", 0);
            }
            player = Manager.createPlayer(buildStream(files), "audio/mpeg");
            player.addPlayerListener(this);
            player.realize();
            player.prefetch();
            VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
            // Volume is applied only if the player offers a VolumeControl, and that control takes
            // levels 0 to 100.
            if (volumeControl != null) {
                volumeControl.setLevel(volume);
            }
            player.start();
        } catch (Exception ex) {
        }
    }

    public final void stop() {
        if (player != null) {
            player.close();
            // Clearing the reference means a second call does nothing.
            player = null;
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        if (event.equals(PlayerListener.END_OF_MEDIA)) {
            // Other player events are ignored; the listener receives a null player, since this one
            // is already closed.
            stop();
            listener.playerUpdate(null, PlayerListener.END_OF_MEDIA, null);
        }
    }

}
