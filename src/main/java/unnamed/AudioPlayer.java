package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class AudioPlayer extends SoundPlayer {
	private boolean wavSupported;

	/**
	 * Probes the supported content types once; wavSupported decides which WAV content type string
	 * createSound passes to the Manager.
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
		
		// A soundId of -1 means nothing is playing, so only the level stored by the base class
		// changes.
		if (soundId == -1) {
			return;
		}
		Player player = (Player) getCurrentSound(soundId);
		if (player == null) {
			return;
		}
		VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
		volumeControl.setLevel(volume);
	}
	
	protected final Object createSound(byte[] data) {
		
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
	
	public final void loadSound(int id) {
		super.loadSound(id);
		
		try {
			((Player) getCurrentSound(id)).realize();
		} catch (Exception e) {
		}
	}
	
	protected final void onPlayStart(int id) {
		
			Object o;
			
			if ((o = getCurrentSound(id)) == null) {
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
					// soundId changes only if start and the volume call complete without an
					// exception.
					soundId = id;
				} catch (Exception e) {
				}
	}

	protected final void releaseSound(int id) {
		
		if (soundId == -1) {
			return;
		}
		
		Player player = (Player) getCurrentSound(id);
		if (player == null) {
			return;
		}
		try {
			// A started player is stopped first, and a prefetched one then releases its resources;
			// if either call throws, soundId keeps its value.
			if (player.getState() == Player.STARTED)
				player.stop();
			
			if (player.getState() == Player.PREFETCHED)
				player.deallocate();

		} catch (Exception e) {
			return;
		}
		
		soundId = -1;
	}
	
	public final void vibrate(int ms) {
		Display.getDisplay(PlatformHelper.midlet).vibrate(ms);
		
	}
	protected final boolean isPlayBlocked() {
		if (soundId == -1) {
			return false;
		}
		if (((Player) getCurrentSound(soundId)).getState() == Player.STARTED)
			return true;

		return false;
	}
}
