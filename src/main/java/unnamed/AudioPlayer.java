package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class AudioPlayer extends BasePlayer {

	/**
	 * Probes the supported content types once; wavSupported decides which WAV content type string
	 * createPlayer passes to the Manager.
	 */
	AudioPlayer() {
		String[] cts = Manager.getSupportedContentTypes(null);
		for (int i = 0; i < cts.length; i++) {
			if (cts[i].equals("audio/x-wav")) {
				wavSupported = true;
				break;
			}
		}
	}
	
	public final void setVolume(int vol) {
		super.setVolume(vol);
		
		// A currentId of -1 means nothing is playing, so only the level stored by the base class
		// changes.
		if (currentId == -1) {
			return;
		}
		Player backgroundSound = (Player) getPlayer(currentId);
		if (backgroundSound == null) {
			return;
		}
		VolumeControl volumeControl = (VolumeControl) backgroundSound.getControl("VolumeControl");
		volumeControl.setLevel(volume);
	}
	
	protected final Object createPlayer(byte[] data) {
		
		String contentType = null;

		// The first byte of the sound data identifies its format
		switch (data[0]) {
		case 77: // MIDI
			contentType = "audio/midi";
			break;
		case 82: // WAV
			if (wavSupported)
				contentType = "audio/x-wav";
			else
				contentType = "audio/wav";
			break;

		case 35: // AMR
			contentType = "audio/amr";
			break;

		// Any other leading byte gives no player, and the caller receives null.
		default:
			return null;
		}

		Player p = null;

		// Creation errors are swallowed, so null is returned when the Manager rejects the data.
		try {
			ByteArrayInputStream is = new ByteArrayInputStream(data);
			p = Manager.createPlayer(is, contentType);
			is.close();
		} catch (Exception e) {
		}

		return p;
	}
	
	public final void prefetch(int id) {
		super.prefetch(id);
		
		try {
			((Player) getPlayer(id)).realize();
		} catch (Exception e) {
		}
	}
	
	protected final void startPlayback(int id) {
		
			Object o;
			
			if ((o = getPlayer(id)) == null) {
				return;
			}
				// Loop count and rewind come before start so a replay begins from the start; if
				// they fail, start is still attempted.
				try {
					((Player) o).setLoopCount(loopCount);
					((Player) o).setMediaTime(0);
				} catch (Exception e) {
					
				}
				try {
			           ((Player) o).start();
					
					VolumeControl volumeControl = (VolumeControl) ((Player) o).getControl("VolumeControl");
					volumeControl.setLevel(getVolume());
					// currentId changes only if start and the volume call complete without an
					// exception.
					currentId = id;
				} catch (Exception e) {
				}
	}

	protected final void stopPlayback(int id) {
		
		if (currentId == -1) {
			return;
		}
		
		Player backgroundSound = (Player) getPlayer(id);
		if (backgroundSound == null) {
			return;
		}
		try {
			// A started player is stopped first, and a prefetched one then releases its resources;
			// if either call throws, currentId keeps its value.
			if (backgroundSound.getState() == Player.STARTED)
				backgroundSound.stop();
			
			if (backgroundSound.getState() == Player.PREFETCHED)
				backgroundSound.deallocate();

		} catch (Exception e) {
			return;
		}
		
		currentId = -1;
	}
	
	public final void vibrate2(int ms) {
		Display.getDisplay(MidletHolder.midlet).vibrate(ms);
		
	}
	protected final boolean isPlaying() {
		if (currentId == -1) {
			return false;
		}
		if (((Player) getPlayer(currentId)).getState() == Player.STARTED)
			return true;

		return false;
	}
}
