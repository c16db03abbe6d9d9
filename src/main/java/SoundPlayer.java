import java.util.Calendar;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

// Handles sound files.
public final class SoundPlayer implements PlayerListener {

private SoftClock clock;
public SoundPlayer(SoftClock clock) {
	this.clock = clock;
}

private static Player player = null;
private static VolumeControl volume = null;

/**
 * Volume levels use the VolumeControl range 0..100.
 */
public static int loudLevel = 100;
public static int quietLevel = 10;
/**
 * Night bounds are "HH-MM". A malformed value makes parsing fail and leaves the default volume.
 */
public static String nightStart = "21-00";
public static String nightEnd = "09-00";

// Sound's type basing on the extension of the file.
private static String mimeType(String file) {

	// An unknown extension yields an empty MIME type.
	String type = "";
	file = file.trim().toUpperCase();

	if (file.endsWith(".WAV")) {
		type = "audio/x-wav";
	} else if (file.endsWith(".MP3")) {
		type = "audio/mpeg";
	} else if (file.endsWith(".MID")) {
		type = "audio/midi";
	} else if (file.endsWith(".MIDI")) {
		type = "audio/midi";
	} else if (file.endsWith(".AMR")) {
		type = "audio/amr";
	} else if (file.endsWith(".IMY")) {
		type = "audio/imy";
	}
	return type;
}

// Stops current sound media.
private static void stopPlayer() {

	if (volume != null) {
		volume = null;
	}

	if (player != null) {

		try {
			player.stop();
		} catch (Exception ex) {
		}

		player.close();
		player = null;
	}
}

// Main method to play sound file.
private static void playFile(String file) {

	// Releases the previous player before a new one is created, so only one is held at a time.
	stopPlayer();

	try {

		// If sound == null then get sound data directly from the TimeAnnouncer class.
		if (file != null) {
			if (!file.startsWith("file://")) {
				player = Manager.createPlayer(Player.class.getResourceAsStream(file), mimeType(file));
			} else {
				player = Manager.createPlayer(file);
			}
		} else {
			player = Manager.createPlayer(TimeAnnouncer.audioData, "audio/amr");
		}

		player.realize();
		player.prefetch();

		try {

			volume = (VolumeControl) player.getControl("VolumeControl");

			// Convert the night bounds to minutes of the day.
			int nightStartMin = Integer.parseInt(nightStart.substring(0, nightStart.indexOf('-'))) * 60 + Integer.parseInt(nightStart.substring(nightStart.indexOf('-') + 1, nightStart.length()));
			int nightEndMin = Integer.parseInt(nightEnd.substring(0, nightEnd.indexOf('-'))) * 60 + Integer.parseInt(nightEnd.substring(nightEnd.indexOf('-') + 1, nightEnd.length()));

			// Get current time in minutes.
			Calendar calendar = Calendar.getInstance();
			int currentMin = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

			// Get quiet mode state.
			int level = 0;
			// Start after end means the night crosses midnight: loud only from end to start
			// inclusive. With 21-00 and 09-00, 22:00 is quiet and 12:00 is loud.
			if (nightStartMin > nightEndMin) {
				if (nightStartMin >= currentMin && currentMin >= nightEndMin) {
					level = loudLevel;
				} else {
					level = quietLevel;
				}
			} else {
				if (nightStartMin <= currentMin && currentMin <= nightEndMin) {
					level = quietLevel;
				} else {
					level = loudLevel;
				}
			}

			// Setup the volume level.
			volume.setLevel(level);

		} catch (Exception ex) {
		}

	} catch (Exception e) {
		// A failed load leaves player null, and playNext then treats the clip as finished.
		player = null;
	}
}

// Queue handler.
// Vector of arbitrary elements.
public Vector queue = new Vector();

// Play the first element of the queue.
public final void playNext() {

	if (queue.size() > 0) {

		// Playback is started from the first position in the queue.
		// Choice the source - sound file or internal sound data.
		if (queue.elementAt(0) != null) {
			playFile(queue.elementAt(0) + "");
		} else {
			playFile(null);
		}


		// Process the new playback resolution.
		if (player != null) {
			// Add listener to current player.
			player.addPlayerListener(this);

			try {
				// Start playback.
				player.start();
			} catch (Exception ex) {
				// A clip that fails to start sends no end event, so its end is faked as below.
				playerUpdate(player, PlayerListener.END_OF_MEDIA, null);
			}

		} else {
			// An unplayable entry is skipped by faking its end, so the queue still drains and the
			// app still exits.
			playerUpdate(player, PlayerListener.END_OF_MEDIA, null);
		}
	}
}

// Next stage playback subroutine.
public final void playerUpdate(Player pl, String evt, Object evtData) {

	if (evt.equals(PlayerListener.END_OF_MEDIA)) {
		// Cleanup the media player resources.
		stopPlayer();

		// Move to the next element.
		// Remove the first (already played) element from the queue.
		queue.removeElementAt(0);

		// Application exit criteria.
		// See if the queue is the last one.
		if (queue.size() == 0) {
			// exit() registers the alarm and notifies destruction. playNext() still runs
			// afterward, but finds the queue empty.
			clock.exit();
		}

		// Schedule next element playback in the queue.
		playNext();
	}
}

}
