import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Player;

// Voice the system time as hours and minutes.
public final class TimeAnnouncer {

// Variable to hold the sound.
public static InputStream audioData;
// Number of silent clips put before the voice.
public static int silentCount;

// Vector holding the file names sequence to voice.
private static Vector sequence = new Vector();

// List for unit sound addition.
private static String extension = ".amr";
private static String folder = "/sound/";

private static final String[] equalClip = {"eq"};
private static final String[] zeroClip = {"0"};
private static final String[] oneTwoClips = {"1a","2e"};
private static final String[] unitClips = {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19"};
private static final String[] tensClips = {"20","30","40","50"};
private static final String[][] unitNames = {
	{"1h","2h","5h"},
	{"1m","2m","5m"}
};

/**
 * Picks one of three word forms for the count (for 1, for 2..4, or for the rest) from the last two
 * digits. 11..19 always take the third form. 21 takes the first and 23 the second. The unit is 1
 * for hours and 2 for minutes.
 */
private static String unitForm(int unit, int value) {

	int remainder = value % 100;
	int ending;

	if (remainder == 0) {
		ending = 3;
	} else if (remainder == 1) {
		ending = 1;
	} else if (remainder <= 4) {
		ending = 2;
	} else if (remainder <= 20) {
		ending = 3;
	} else {
		remainder = remainder % 10;
		if (remainder == 0){
			ending = 3;
		} else if (remainder == 1) {
			ending = 1;
		} else if (remainder <= 4) {
			ending = 2;
		} else {
			ending = 3;
		}
	}

	return unitNames[unit-1][ending-1];
}

/**
 * Valid for 1..59. Tens from 20 get their own clip first. When gender is nonzero, the ones digits 1
 * and 2 use the oneTwoClips form. For example, 42 minutes gives "40" then "2e".
 */
private static void addNumber(int value, int gender) {

	if (value > 19) {
		sequence.addElement(folder + tensClips[(value / 10)-2] + extension);
		value = value % 10;
	}

	if (value != 0) {
		if (value < 3 && gender != 0) {
			sequence.addElement(folder + oneTwoClips[value-1] + extension);
		} else {
			sequence.addElement(folder + unitClips[value-1] + extension);
		}
	}
}

public static void announce(int hoursIn, int minutesIn) {

	sequence.removeAllElements();

	if (silentCount > 0) {
		for (int count = 0; count < silentCount; count++) {
			sequence.addElement("/silent.amr");
		}
	}

	// Midnight is voiced as the zero clip plus the third hour form.
	if (hoursIn == 0) {
		sequence.addElement(folder + zeroClip[0] + extension);
		sequence.addElement(folder + unitForm(1,hoursIn) + extension);
	} else {
		addNumber(hoursIn,0);
		sequence.addElement(folder + unitForm(1,hoursIn) + extension);
	}

	// On the full hour, the "eq" clip is said instead of any minutes.
	if (minutesIn == 0) {
		sequence.addElement(folder + equalClip[0] + extension);
	} else {
		addNumber(minutesIn,1);
		sequence.addElement(folder + unitForm(2,minutesIn) + extension);
	}

	loadAudio(sequence);

}

// Load the sound resource.
private static void loadAudio(Vector voice) {

	audioData = null;

	try {
		if (voice.size() > 0) {

			String resource = "";
			// The merged clip is capped at 20000 bytes, and each source clip is read up to its end
			// or to 2000 bytes. Anything beyond these limits throws or is cut off.
			byte[] fullBytes = new byte[20000];
			int length = 0;
			byte[] chunkBytes;
			InputStream stream;

			for (int count = 0; count < voice.size(); count++) {

				resource = voice.elementAt(count)+"";
				stream = Player.class.getResourceAsStream(resource); // Open AMR file as InputStream and save to var
				chunkBytes = new byte[2000];
				int amount = 0;
				int n;
				while (amount < chunkBytes.length && (n = stream.read(chunkBytes, amount, chunkBytes.length - amount)) != -1) {
					amount += n;
				}
				stream.close();

				// Keep the 6-byte header of the first clip only.
				if (count == 0) {
					System.arraycopy(chunkBytes, 0, fullBytes, 0, amount);
					length = length + amount;
				} else {
					// Each later clip drops its 6-byte AMR header, so the frames continue under
					// the first clip's header.
					System.arraycopy(chunkBytes, 6, fullBytes, length, amount-6);
					length = length + (amount-6);
				}
			}

			// If any clip fails to load, audioData stays null.
			audioData = new ByteArrayInputStream(fullBytes,0,length);
		}

	} catch (Exception e) {
	}
}

}
