/*
 * Runs the app as a mode state machine. keyPressed and keyReleased gather raw key bits, and
 * updateFrame turns them into keyState through mapKeys, then acts on the current mode; paint draws
 * by the same mode. Modes 0, 3 and 5 are staged loads run by updateStage, which counts stageFrame
 * up and then calls setMode(nextMode): 0 leads to 1, 3 to 4, and 5 to 6. Mode 2 shows two logos
 * and then enters mode 3, and mode 8 returns to mode 4 when its view closes. Sound data is
 * supplied to the SoundPlayer through readResource; a sound started with flag 4 is remembered so
 * resume() can restart it.
 */
package unnamed;

// Game Canvas Main class
class GameCanvas implements AppListener, ResourceSource {

	public static boolean paused = false;
	public static int mode;
	private static GameImage logoImage;
	private static int logoIndex;
	private static int logoTime;

	public static int stageFrame;
	private static int stageLength;
	private static int nextMode;
	private static int transitionStyle;
	public static int selection = -1;
	public static int stageDone;
	private GameHost host;
	private static int pressedKeys;
	private static int releasedKeys;
	public static int heldKeys;
	public static int keyState;
	private static SoundPlayer soundPlayer;
	private static int volume = 100;
	private static final String[] SOUND_EXTENSIONS = { ".wav", ".mid" };
	private static boolean[] soundLoaded = new boolean[4];
	private static boolean soundEnabled;
	private static int savedSound = -1;
	private static int savedFlags;
	public static boolean resumed = false;
	public static int lastEvent = -1;
	public static MoreGamesSdk moreGamesView;

	public static boolean transitioning = false;
	public static boolean introDone = false;
	public static boolean menuReady;
	public static GameCanvas instance;

	/**
	 * Tries "/snd<index>.wav" and then ".mid", and marks soundLoaded only for a file found this
	 * way. When it falls back to SoundBank, soundLoaded stays false, so startSound will not play
	 * that index; index must be 0-3.
	 */
	public byte[] readResource(int index) {
		byte[] data = null;

		for (int i = 0; i < 2; ++i) {
			data = Resources.loadBytes("/snd" + index + SOUND_EXTENSIONS[i]);
			if (data != null) {
				soundLoaded[index] = true;
				return data;
			}
		}

		return SoundBank.getSound(index);
	}

	public GameCanvas(GameHost host) {
		this.host = host;
		System.out.println("Loading sounds");
		soundPlayer = SoundPlayer.getInstance();
		soundPlayer.setLoader(this);
		// volume starts from the player's value, not from the field's initial 100.
		volume = soundPlayer.getVolume();
	}

	public void init() {
		Resources.init();
		MathUtil.init();
		MatchController.startMatch(instance);
		BattleFormations.loadFormations();
		UnitAi.loadTables();
		Counters.setCanvas(instance);
		// The stored Sound option holds from the start, as choosing it does (KeyEventHandler event 35).
		setSoundEnabled(Counters.soundSetting == 0);
		PitchRenderer.initTables();
		setMode(0);
		loadSounds();
	}

	public void keyRepeated(int keys, long time) {
	}

	public void keyHeld(int keys, long time) {
	}

	public void keyReleased(int keys, long time) {
		// Records the release for updateFrame's mode-6 tap check and drops the key from heldKeys.
		releasedKeys |= keys;
		heldKeys &= ~keys;
	}

	public void keyPressed(int keys, long time) {
		// Bits pile up until the next updateFrame clears them, while the same press also goes
		// straight to the more-games view or MatchController.
		pressedKeys |= keys;
		heldKeys |= keys;

		if (mode == 8) {
			moreGamesView.keyPressed(keys);
		} else {
			MatchController.processKeyInput(keys);
		}

		int level;
		// Raises volume by 10 with a cap of 100: 85 becomes 95, and 95 becomes 100.
		if ((keys & 2097152) != 0) {
			level = volume;
			if (level <= 90) {
				level += 10;
			} else {
				level = 100;
			}

			volume = level;
		}

		// Lowers volume by 10 with a floor of 0: 15 becomes 5, and 5 becomes 0.
		if ((keys & 4194304) != 0) {
			level = volume;
			if (level >= 10) {
				level -= 10;
			} else {
				level = 0;
			}

			volume = level;
		}

		soundPlayer.setVolume(volume);
	}

	public static void releaseAllKeys() {
		// Turns every held key into a release and clears keyState, so no key carries into the next
		// frame.
		releasedKeys |= heldKeys;
		heldKeys &= ~heldKeys;
		keyState = 0;
	}

	public void paint(GraphicsSurface graphics) {
		switch (mode) {
			case 0:
			case 3:
				Counters.drawLoading(graphics, stageFrame, stageLength);
				break;
			case 1:
			case 4:
				Counters.paint(graphics);
				break;
			case 2:
				drawLogo(graphics);
				break;
			case 5:
				Counters.drawLoading(graphics, stageFrame, stageLength);
				// introDone is set at stage frame 5, from then on the Counters screen is drawn
				// over the loading picture.
				if (introDone) {
					Counters.repaintCount = 1;
					Counters.paint(graphics);
				}
				break;
			case 6:
				try {
					PitchRenderer.render(graphics);
				} catch (Exception e) {
				}
				break;
			case 7:
				// In mode 7 the pitch is redrawn only while Counters asks for a repaint;
				// updateFrame sets repaintCount to 1 every mode-7 frame.
				if (Counters.repaintCount > 0) {
					try {
						PitchRenderer.render(graphics);
					} catch (Exception e) {
					}
				}
				break;
			case 8:
				if (moreGamesView.isActive()) {
					moreGamesView.paint(graphics);
				}
			default:
		}
	}

	public static void setMode(int newMode) {
		// Clearing keyState keeps a key from the old mode from acting in the new one.
		keyState = 0;
		mode = newMode;
		switch (newMode) {
			case 0:
				// Starting at -2 gives one drawn frame at -1 before updateStage reaches frame 0 and
				// loads.
				stageFrame = -2;
				transitionStyle = 2;
				stageLength = 16;
				nextMode = 1;
				transitioning = false;
				break;
			case 2:
				resetLogo();
				break;
			case 3:
				Counters.prepareLoading();
				stageFrame = -2;
				transitionStyle = 1;
				stageLength = 16;
				nextMode = 4;
				stopSound();
				transitioning = false;
				break;
			case 4:
				Counters.cursor = -1;
				MatchController.playSound(0);
				Counters.enterMenu();
				break;
			case 5:
				Counters.prepareLoading();
				stageFrame = -2;
				transitionStyle = 3;
				stageDone = 0;
				stageLength = 16;
				nextMode = 6;
				introDone = false;
				menuReady = false;
				stopSound();
				// Dropping the saved sound keeps resume() from restarting music from before the
				// match load.
				clearSavedSound();
				transitioning = false;
				break;
			case 6:
				if ((MatchController.gameMode == 5 && TutorialScript.state == 2) || (TutorialScript.state == 3 && TutorialScript.opcode == 7)) {
					Counters.texts[0][17] = new TextLabel("0");
					Counters.messageParams[2] = 456;
					Counters.messageParams[3] = TutorialScript.level; // Set current level
					Counters.openScreen(5);
				}
				break;
			case 7:
				// Screen 13 is chosen only when TutorialScript.state is 6 or 7 and gameMode is
				// neither 2 nor 3 (with gameMode 5 or screen 13 already showing); the rest of that
				// group gets screen 3, and all other cases get screen 0.
				if (MatchController.gameMode == 3 || MatchController.gameMode == 2 || MatchController.gameMode == 5 || Counters.currentScreen == 13) {
					if ((TutorialScript.state != 6 && TutorialScript.state != 7) || MatchController.gameMode == 2
							|| MatchController.gameMode == 3) {
						Counters.openScreen(3);
					} else {
						Counters.openScreen(13);
					}
				} else if (MatchController.gameMode == 3) {
					Counters.openScreen(3);
				} else {
					Counters.openScreen(0);
				}
				break;
			case 8:
				stopSound();
				Counters.setSoftKeys(9, 9);
				Renderer.setScreenMode(4);
				// A new view is built on each entry to mode 8.
				initMoreGames();
				moreGamesView.open("mnu");
		}
	}

	public void updateFrame(long time) {
		// Returning here leaves pressedKeys untouched, so presses made while paused act on the
		// first frame after resume.
		if (paused) {
			return;
		}

		// Map held buttons into keyState
		if (mode != 6) {
			// Outside the match only keys pressed since the last frame count, so a key held down
			// acts once.
			keyState = mapKeys(pressedKeys, false);
		} else {
			// & binds before |, so this is held keys plus keys both pressed and released since the
			// last frame: a tap that starts and ends between two frames has already left heldKeys
			// but still registers.
			keyState = mapKeys(heldKeys | pressedKeys & releasedKeys, false);
		}

		pressedKeys = 0;
		releasedKeys = 0;

		switch (mode) {
			case 0:
			case 3:
			case 5:
				updateStage(keyState);
				break;
			case 7:
				// Falls through to the menu update after forcing a repaint.
				Counters.repaintCount = 1;
			case 1:
			case 4:
				Counters.update(keyState);
				// Cleared so that code reading keyState later in this frame sees no key.
				keyState = 0;
				break;
			case 2:
				updateLogo();
				break;
			case 6:
				// exitRequested is set by pause(), among others; the match frame is then skipped
				// and mode 7 chosen.
				if (MatchController.exitRequested) {
					MatchController.exitRequested = false;
					setMode(7);
				} else {
					if ((MatchController.gameMode == 5 && (TutorialScript.state == 2 || TutorialScript.state == 4))
							|| (TutorialScript.state == 3 && TutorialScript.opcode == 7)) {
						Counters.update(keyState);
					}
					MatchController.runFrame();
				}
				PitchRenderer.renderOverlay();
				break;
			case 8:
				if (moreGamesView.isActive()) {
					moreGamesView.update();
				} else {
					Renderer.setScreenMode(2);
					setMode(4);
					Counters.openScreen(2);
				}
				break;
			default:
		}
	}

	private static void clearMoreGames() {
		moreGamesView = null;
	}

	public static void initMoreGames() {
		moreGamesView = new MoreGamesSdk(GameConstants.getScreenWidth(), GameConstants.getScreenHeight());
		moreGamesView.setItems(Counters.getMoreGamesItems());
		moreGamesView.setData(Resources.loadBytes("/moregames"));
	}

	public void pause() {
		paused = true;
		stopSound();
		// While a match runs, pause either asks for an exit to mode 7 or, when eventKind is
		// already 128, applies event 128 unless screen 2 or 11 is open.
		if (mode == 6) {
			if (MatchController.eventKind != 128) {
				Counters.messageParams[1] = 0;
				MatchController.exitRequested = true;
			} else if (Counters.currentScreen != 2 && Counters.currentScreen != 11) {
				MatchController.applyEvent(128, -1, -1, -1);
			}
		}
	}

	public void resume() {
		paused = false;
		Counters.repaintCount = 1;
		resumed = true;
		// Sound setting 2 keeps the saved sound silent.
		if (Counters.soundSetting != 2 && savedSound >= 0) {
			startSound(savedSound, savedFlags);
		}
	}

	public void onStop() {
		stopAllSounds();
	}

	public static void loadSounds() {
		// The player was given this object as its loader in the constructor.
		for (int channel = 0; channel < 4; ++channel) {
			loadSound(channel);
		}
	}

	private static void updateStage(int keys) {
		// Trace for mode 0: setMode leaves stageFrame at -2. Call 1 reaches -1 and does nothing,
		// and call 2 reaches 0 and does the heavy load. Frames 0-15 step the loading screen, 16
		// and 17 idle, and 18 switches to nextMode.
		++stageFrame;
		stageDone = 0;
		if (stageFrame == 0) {
			try {
				switch (mode) {
					case 0:
					case 3:
					case 5:
						clearMoreGames();
						Counters.loadResources();
						PitchRenderer.unload();
						MatchController.setupMatch();
					default:
				}

				// stageDone is cleared above, and the load calls may set it; a set flag or an
				// exception sends stageFrame back to -1, so frame 0 runs again on the next call.
				if (stageDone != 0) {
					stageFrame = -1;
				}
			} catch (Exception e) {
				stageFrame = -1;
			}
		}

		if (isStageFinished()) {
			selection = -1;
			setMode(nextMode);
		} else if (stageFrame >= 0 && stageFrame < stageLength) {
			switch (mode) {
				case 0:
				case 3:
					Counters.advanceLoading(transitionStyle, stageFrame, selection, 0);
					break;
				case 5:
					// Mode 5 splits its 16 frames: 0-5 draw loading steps, 6-12 feed PitchRenderer
					// steps 0-6, and 13-15 feed MatchController.runPhase steps 0-2.
					if (stageFrame < 6) {
						Counters.advanceLoading(transitionStyle, stageFrame, selection, PitchRenderer.cameraYHalf);
						if (stageFrame == 5) {
							Counters.openScreen(4);
							introDone = true;
						}
					} else if (stageFrame < 13) {
						PitchRenderer.load(stageFrame - 6);
					} else if (stageFrame < 16) {
						MatchController.runPhase(stageFrame - 13);
					}

					// Lets other threads run between the heavy mode-5 load steps.
					Thread.yield();
			}
		}

		// A stageDone raised during the stepped frames restarts the sequence at frame 0 on the
		// next call.
		if (stageDone != 0) {
			transitioning = true;
			if (stageFrame > 0) {
				stageFrame = -1;
			}
		}
	}

	public static boolean isStageFinished() {
		// With stageLength 16 this is true from frame 18, after two idle frames.
		return stageFrame >= stageLength + 2;
	}

	private static void resetLogo() {
		// Index -1 makes the next updateLogo load resources and the first logo at once.
		logoIndex = -1;
		logoImage = null;
	}

	private static void drawLogo(GraphicsSurface graphics) {
		graphics.setColor(16777215);
		graphics.setClip(0, 0, GameConstants.getScreenWidth(), GameConstants.getScreenHeight());
		graphics.fillRect(0, 0, GameConstants.getScreenWidth(), GameConstants.getScreenHeight());
		if (logoImage != null) {
			int y = 120;
			if (logoIndex == 1 && Counters.screenLayout != 1) {
				// For an image 200 high: y becomes 120 + 20 = 140, the image spans 40-240, and the
				// clip keeps rows 40-198 (159 rows). The top 79.5% stays, centred near 120.
				y += logoImage.getHeight() * 205 / 1000 / 2;
				graphics.setClip(0, y - logoImage.getHeight() / 2, GameConstants.getScreenWidth(), logoImage.getHeight() * 795 / 1000);
			}

			graphics.drawImage(logoImage, 160, y, 3);
		}
	}

	private static void updateLogo() {
		int next = -1;
		// Each logo stays until more than 3000 ms have passed since it was loaded; index 2 ends
		// the sequence with mode 3.
		int elapsed = (int)System.currentTimeMillis() - logoTime;
		if (logoIndex < 0) {
			Counters.loadResources();
		}

		if (elapsed > 3000 || logoIndex < 0) {
			++logoIndex;
			logoImage = null;
			System.gc();
			if (logoIndex >= 2) {
				next = 3;
			} else {
				logoImage = Resources.loadImage("/logo" + logoIndex + ".png");
			}

			logoTime = (int)System.currentTimeMillis();
		}

		if (next >= 0) {
			setMode(next);
		}
	}

	private static int mapKeys(int keys, boolean held) {
		// Several raw bits share one game bit, such as 1 and 512 both giving 4, and 524288 and
		// 1048576 both giving 512. The low four output bits are the ones TutorialScript tests with
		// & 15.
		int mapped = 0;
		if ((keys & 1) != 0) {
			mapped |= 4;
		}

		if ((keys & 2) != 0) {
			mapped |= 8;
		}

		if ((keys & 4) != 0) {
			mapped |= 1;
		}

		if ((keys & 8) != 0) {
			mapped |= 2;
		}

		if ((keys & 16) != 0) {
			mapped |= 16;
		}

		if ((keys & 32) != 0) {
			mapped |= 64;
		}

		if ((keys & 64) != 0) {
			mapped |= 32;
		}

		if ((keys & 128) != 0) {
			mapped |= 128;
		}

		if ((keys & 131072) != 0) {
			mapped |= 256;
		}

		if ((keys & 512) != 0) {
			mapped |= 4;
		}

		if ((keys & 32768) != 0) {
			mapped |= 8;
		}

		if ((keys & 2048) != 0) {
			mapped |= 1;
		}

		if ((keys & 8192) != 0) {
			mapped |= 2;
		}

		if ((keys & 4096) != 0) {
			mapped |= 16;
		}

		if ((keys & 524288) != 0) {
			mapped |= 512;
		}

		if ((keys & 1048576) != 0) {
			mapped |= 512;
		}

		return mapped;
	}

	public static void loadSound(int channel) {
		soundPlayer.loadSound(channel);
	}

	public static void startSound(int sound, int flags) {
		// Plays only with the player enabled and the sound loaded, with sound in range 0-3. Flag 4
		// saves it for resume, flag 2 loops without end (count -1), and flag 8 picks play mode 1.
		// Clearing first means an unsaved sound also cancels an earlier saved one.
		if (soundPlayer.isSoundEnabled() && soundLoaded[sound]) {
			clearSavedSound();
			if ((flags & 4) == 4) {
				savedSound = sound;
				savedFlags = flags;
			}

			if ((flags & 2) == 2) {
				soundPlayer.setLoopCount(-1);
			} else {
				soundPlayer.setLoopCount(1);
			}

			if ((flags & 8) == 8) {
				soundPlayer.setPlayMode(1);
			} else {
				soundPlayer.setPlayMode(0);
			}

			soundPlayer.setVolume(volume);
			soundPlayer.play(sound);
			soundPlayer.setVolume(volume);
		}
	}

	private static void clearSavedSound() {
		savedSound = -1;
		savedFlags = -1;
	}

	public static void stopSound() {
		soundPlayer.stop();
	}

	public static void setMusicEnabled(boolean enabled) {
		// Switches the player itself; setSoundEnabled below only gates vibration.
		soundPlayer.setSoundEnabled(enabled);
	}

	public static void vibrate(int ms) {
		// Vibration is skipped until setSoundEnabled(true).
		if (soundEnabled) {
			((AudioPlayer) soundPlayer).vibrate(ms);
		}
	}

	public static boolean isSoundReady() {
		return soundPlayer.isSoundEnabled();
	}

	public static void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
	}

	public static void stopAllSounds() {
		// Unloading also clears soundLoaded, so startSound refuses each channel until loadSounds
		// runs again.
		stopSound();

		for (int channel = 0; channel < 4; ++channel) {
			soundPlayer.unloadResource(channel);
			soundPlayer.stopSound(channel);
			soundLoaded[channel] = false;
		}
	}
}
