/*
 * Converts one side's per-tick button bits into game actions. update() first handles the
 * pause/menu buttons (64 and 512) and button 32, each on a fresh press only. It then runs each of
 * eleven input slots through tap, double-tap, hold and release detection, using the timing rows in
 * slotState, and passes each result to applyAction. Slots 0–7 act as eight directions that steer
 * the active player or move an aim point, slots 8 and 9 are action buttons, and slot 10 is sprint.
 * pickTarget chooses which player on this side becomes activePlayer, and steer turns a direction
 * into heading changes for that player or the ball. loadMode has to run before update, because
 * update walks slotState, which loadMode creates.
 */
package unnamed;

public class PlayerSelector extends Entity
{
	/**
	 * Static, so every selector shares one value and each loadMode call overwrites it. It is
	 * copied into inputCooldown whenever a direction input counts as a move in open play.
	 */
	private static int cooldownTicks;

	/**
	 * Button bits each slot reacts to. A slot matches when all its bits are down, subject to the
	 * exclusions in matchesMask. Entries stay 0 until loadMode writes them.
	 */
	private int[] slotMasks = new int[11];
	/**
	 * One row of four ints per slot. Entries 0 and 1 hold the ticks of the last two fresh presses,
	 * with 0 meaning empty. Entry 2 counts ticks held since the last press. Entry 3 is a 0/1 index
	 * choosing which of entries 0 and 1 the next press overwrites.
	 */
	private int[][] slotState;

	/**
	 * Sets up the button-to-slot table for a layout mode (0 to 2), then clears all slot timing,
	 * the shared cooldown length and auto-chase.
	 */
	public final void loadMode(int mode)
	{
		// Slots 0, 2, 4 and 6 get single bits, and each odd slot gets the union of its two even
		// neighbours (for example 10 = 8|2 in mode 0). Modes 1 and 2 move mode 0's table two slots
		// backward and forward: bit 2 sits in slot 0, 6 and 2 respectively. Since steer uses
		// slot<<5 as the heading, a two-slot move is a quarter turn of 64 units.
		switch (mode)
		{
			case 0:
				slotMasks[0] = 2;
				slotMasks[1] = 10;
				slotMasks[2] = 8;
				slotMasks[3] = 9;
				slotMasks[4] = 1;
				slotMasks[5] = 5;
				slotMasks[6] = 4;
				slotMasks[7] = 6;
				// Slots 8, 9 and 10 keep bits 16, 128 and 256 in every mode.
				slotMasks[8] = 16;
				slotMasks[9] = 128;
				slotMasks[10] = 256;
				break;
			case 1:
				slotMasks[0] = 8;
				slotMasks[1] = 9;
				slotMasks[2] = 1;
				slotMasks[3] = 5;
				slotMasks[4] = 4;
				slotMasks[5] = 6;
				slotMasks[6] = 2;
				slotMasks[7] = 10;
				slotMasks[8] = 16;
				slotMasks[9] = 128;
				slotMasks[10] = 256;
				break;
			case 2:
				slotMasks[0] = 4;
				slotMasks[1] = 6;
				slotMasks[2] = 2;
				slotMasks[3] = 10;
				slotMasks[4] = 8;
				slotMasks[5] = 9;
				slotMasks[6] = 1;
				slotMasks[7] = 5;
				slotMasks[8] = 16;
				slotMasks[9] = 128;
				slotMasks[10] = 256;
				break;
			// Any other mode leaves slotMasks as it was, but the reset below still runs.
			default:
				break;
		}

		// A new array also zeroes the hold counters in entry 2, which resetSlot does not clear.
		slotState = new int[11][4];

		for (int i = 0; i < 11; i++)
		{
			resetSlot(i);
		}

		// Integer division, so a frame rate of 30 gives a cooldown of 10 ticks and a frame rate of
		// 40 gives 13.
		cooldownTicks = Tuning.frameRate / 3;
		autoChase = false;
	}

	public PlayerSelector(int index)
	{
		super(index);
	}

	public final void setButtons(int buttons)
	{
		this.buttons = buttons;
	}

	/**
	 * Runs once per call, reading buttons against lastButtons. The pause and button-32 paths
	 * return early, before lastButtons is updated at the end. Instead they OR their own bit into
	 * lastButtons, so a button that stays held is not seen as a new press next call.
	 */
	public void update()
	{
		int time = GameState.tick;

		// shootLatch drops only once button 16 is released. The slot 8 hold path checks it before
		// it will start a new charge.
		if (shootLatch && (buttons & 16) == 0)
		{
			shootLatch = false;
		}

		// In mode 5, a running meter is cancelled once less than 100 ms of the limit remain. The
		// limit is timeLimit() multiplied by 1000, minus elapsedMillis.
		if ((GameState.gameMode == 5) && GameUi.isMeterActive())
		{
			int remainingTime = MathUtil.max(GameState.timeLimit() * 1000 - GameState.elapsedMillis, 0);

			if (remainingTime < 100)
			{
				GameUi.cancelMeter();
			}
		}

		// a fresh press of button 16 in these phases and screens is ignored
		if ((GameState.phase == 13) || (GameState.phase == 7) || (GameState.phase == 16) || (GameSettings.screen == 25) || (GameSettings.screen == 7) || (GameSettings.screen == 9) || (GameSettings.screen == 8))
		{
			if (((buttons & 16) != 0) && ((lastButtons & 16) == 0))
			{
				return;
			}
		}

		// A fresh press means 64 or 512 is down now and neither was down last call. Holding one
		// and then pressing the other does not count.
		if ((((buttons & 64) != 0) || ((buttons & 512) != 0)) && ((lastButtons & 64) == 0) && ((lastButtons & 512) == 0))
		{
			if ((GameState.phase == 13) && (Tuning.tutorialMode != 7))
			{
				// In phase 13, unless tutorialMode is 7, the press becomes a menu request instead
				// of a pause.
				GameSettings.keyStates[1] = 0;

				if (GameSettings.resetControllers)
				{
					GameState.controllers[0].pauseRequested = true;
					GameState.controllers[1].pauseRequested = true;
					GameSettings.resetControllers = false;
				}

				menuRequested = true;

				// Zeroing buttons means nothing else in this call can react to the press. Marking
				// 64 stops a still-held 64 or 512 from counting again.
				buttons = 0;
				lastButtons |= 64;

				return;
			}

			if (GameState.phase == 19)
			{
				skipRequested = true;

				return;
			}

			if ((GameState.phase == 13) || (GameState.phase == 7) || (GameState.phase == 16))
			{
				return;
			}

			// In mode 5 no pause is allowed once the match is over. It is also refused when
			// interruption is off and either Options.isExpert() is true or the game is in phase 1,
			// sub-phase 5.
			if ((GameState.gameMode == 5) && (GameState.matchOver || (!GameState.canInterrupt && ((Options.isExpert()) || ((GameState.phase == 1) && (GameState.subPhase == 5))))))
			{
				return;
			}

			if (GameState.gameMode == 5)
			{
				int remainingTime = GameState.timeLimit() * 1000 - GameState.elapsedMillis;

				if (remainingTime < 100)
				{
					return;
				}
			}

			if (!GameState.pauseAllowed)
			{
				return;
			}

			// The current screen is stored in returnScreen before pauseRequested is raised.
			GameSettings.keyStates[1] = 0;
			pauseRequested = true;
			GameSettings.returnScreen = GameSettings.screen;
			buttons = 0;
			lastButtons |= 64;

			return;
		}

		// Button 32 is handled only on a fresh press, and zeroing buttons stops the slot loop from
		// seeing it.
		if (((buttons & 32) != 0) && ((lastButtons & 32) == 0))
		{
			buttons = 0;
			lastButtons |= 32;

			// In phase 1, sub-phases 11, 2 and 1 take this press as an intro skip, whichever side
			// the selector is on.
			if (GameState.phase == 1)
			{
				if ((GameState.subPhase == 11) || (GameState.subPhase == 2) || (GameState.subPhase == 1))
				{
					introSkip = true;
				}
			}

			// Everything after this applies only in phases 9, 6 and 8, and only when this selector
			// is on GameState.userSide.
			if (((GameState.phase != 9) && (GameState.phase != 6) && (GameState.phase != 8)) || (GameState.userSide != side))
			{
				return;
			}

			// Sub-phases 28, 18 and 14 each step back to a fixed earlier (phase, sub-phase) pair.
			// This only happens while no meter runs. In phase 9 the target is sub-phase 26 when
			// kickerChoice is 1 and 27 otherwise.
			if (GameState.subPhase == 28)
			{
				if (!GameUi.isMeterActive())
				{
					GameState.resetPhase();
					GameState.setPhase(9, GameState.kickerChoice == 1 ? 26 : 27, -1, -1);
				}

				return;
			}

			if (GameState.subPhase == 18)
			{
				if (!GameUi.isMeterActive())
				{
					GameState.resetPhase();
					GameState.setPhase(6, 17, -1, -1);
				}

				return;
			}

			if (GameState.subPhase == 14)
			{
				if (!GameUi.isMeterActive())
				{
					GameState.resetPhase();
					GameState.setPhase(8, 13, -1, -1);
				}

				return;
			}

			// These states accept no restart: listed sub-phases, phase 8, mode 3, mode 1 with
			// competition type 4, and mode 5 after the match or while interruption is off.
			if ((GameState.subPhase == 19) || (GameState.subPhase == 29) || (GameState.subPhase == 30) || (GameState.subPhase == 15) || (GameState.phase == 8) || (GameState.gameMode == 3) || ((GameState.gameMode == 1) && (GameState.competitionType == 4)) || ((GameState.gameMode == 5) && (GameState.matchOver || !GameState.canInterrupt)))
			{
				return;
			}

			if (GameState.gameMode == 5)
			{
				int remainingTime = GameState.timeLimit() * 1000 - GameState.elapsedMillis;

				if (remainingTime < 100)
				{
					return;
				}
			}

			// A restart is raised when kickerChoice is 0 or the current taker is not CPU-run, and
			// never when inputMethod is 4.
			if (((GameState.kickerChoice == 0) || !GameState.isCpuTaker(GameState.currentTaker())) && (GameSettings.inputMethod != 4))
			{
				GameSettings.keyStates[1] = 0;
				restartRequested = true;
			}

			return;
		}

		// Counts down by one on every call that reaches the slot loop and never stops at zero.
		// applyAction raises it back to cooldownTicks.
		inputCooldown -= 1;

		for (int slot = 0; slot < slotState.length; slot++)
		{
			boolean isPressed = matchesMask(slot, buttons);
			boolean wasPressed = matchesMask(slot, lastButtons);

			if (isPressed)
			{
				if (!wasPressed)
				{
					// The press tick goes into whichever of entries 0 and 1 the toggle selects.
					// The toggle then flips, so the two entries always hold the last two press
					// ticks.
					slotState[slot][slotState[slot][3]] = time;
					slotState[slot][2] = 0;
					slotState[slot][3] ^= 1;

					int firstTime = slotState[slot][0];
					int secondTime = slotState[slot][1];
					// Double tap: presses at ticks 100 and 102 give an interval of 2, below 5, so
					// the slot fires actions 1 then 3 and its times are cleared. For slots 0–7 the
					// timeout below fires a single tap at tick 103, so a second press must come
					// before then.
					if ((firstTime != 0) && (secondTime != 0))
					{
						int tapInterval = MathUtil.abs(firstTime - secondTime);
						int maxTapWindow = 5;

						if (tapInterval < maxTapWindow)
						{
							applyAction(slot, 1);
							applyAction(slot, 3);
							resetSlot(slot);
						}
					}
				}
				else
				{
					// Held ticks are counted per call. When the count reaches 3 (slots 0–7) or 5
					// (slots 8–10), action 2 fires and resetSlot clears the press times, so the
					// timeout below no longer fires a tap.
					int requiredHoldTime = slot < 8 ? 3 : 5;

					slotState[slot][2] += 1;

					int holdDuration = slotState[slot][2];
					if (holdDuration == requiredHoldTime)
					{
						applyAction(slot, 2);
						resetSlot(slot);

						// For slots 8 and 9 the counter keeps climbing past the threshold, so
						// action 2 fires once per hold. Every other slot restarts at 0 and fires
						// action 2 again every 3 or 5 ticks while held.
						if ((slot != 8) && (slot != 9))
						{
							slotState[slot][2] = 0;
						}
					}
				}
			}
			else if (wasPressed)
			{
				// Every release sends action 3, including after a hold or double tap has already
				// fired.
				applyAction(slot, 3);
			}

			// Single tap: entry 0 is a press tick not yet used. Once 3 ticks (slots 0–7) or 5
			// ticks have passed, actions 0 and 3 fire. A press at tick 100 fires at tick 103 for a
			// direction slot. A press recorded at tick 0 reads as empty and never times out.
			int lastInputTime = slotState[slot][0];
			int releaseWindow = slot < 8 ? 3 : 5;

			if ((lastInputTime != 0) && (MathUtil.abs(time - lastInputTime) >= releaseWindow))
			{
				applyAction(slot, 0);
				applyAction(slot, 3);
				resetSlot(slot);
			}
		}

		// While slot 8 or 9 is down on the user's side, the active player's entry 34 is stamped
		// with the current frame.
		if ((matchesMask(8, buttons) || matchesMask(9, buttons)) && (side == GameState.userSide) && (activePlayer != null))
		{
			activePlayer[34] = GameState.frame;
		}

		// The update has to come after the slot loop, because the loop compares buttons with the
		// previous call's bits.
		lastButtons = buttons;

		if (GameUi.isMeterActive())
		{
			// A meter of kind 1 keeps running by itself. Any other kind continues only while slot
			// 8 stays down and is cancelled as soon as it is released.
			if ((GameUi.meterKind == 1) || matchesMask(8, buttons))
			{
				holdMeter();
			}
			else
			{
				GameUi.cancelMeter();
			}
		}

		// A queued switch plays out over two calls: a slot 8 release now, then a slot 8 hold on
		// the next call that has an active player.
		if (queuedSwitch == 2)
		{
			applyAction(8, 3);
			queuedSwitch = 1;
		}
		else if ((queuedSwitch == 1) && (activePlayer != null))
		{
			applyAction(8, 2);
			queuedSwitch = 0;
		}

		if (GameState.phase == 2)
		{
			// Auto-chase, set by the slot 8 hold on the non-user side, runs until the player
			// closes on the ball holder. It then starts a kind 5 meter lasting 3500 and stops
			// chasing.
			if (autoChase && (activePlayer != null) && (GameState.userSide != side))
			{
				// ballState[10] packs the holder: bit 0 is the side and the remaining bits are the
				// player index. A value of 7 means side 1, player 3.
				int[] ballHolder = Match.players[(Match.ballState[10] & 0x1)][Match.ballState[10] >> 1];

				// The squared distance is compared with 100·256·256, which is a distance of 10·256
				// in position units.
				if (MathUtil.distanceSquared(activePlayer, ballHolder) < 100 * 256 * 256)
				{
					autoChase = false;
					GameUi.startMeter(activePlayer, 5, 3500, 0, activePlayer[46]);
					holdMeter();
				}
			}

			if ((activePlayer != null) && (activePlayer[28] == 71))
			{
				activePlayer = null;
			}
		}
		else
		{
			autoChase = false;
		}
	}

	/**
	 * Clears the press times and the toggle but leaves the hold counter in entry 2. update relies
	 * on this to decide whether a hold fires again.
	 */
	private void resetSlot(int slot)
	{
		slotState[slot][0] = 0;
		slotState[slot][1] = 0;
		slotState[slot][3] = 0;
	}

	/**
	 * The base test needs every bit of the slot's mask to be down. An even direction slot is then
	 * refused if either neighbouring single-bit slot is also down. In mode 0, buttons 10 (2|8)
	 * fail slot 0 because slot 2's bit 8 is down, fail slot 2 because slot 0's bit 2 is down, and
	 * match slot 1.
	 */
	private boolean matchesMask(int slot, int buttons)
	{
		int mask = slotMasks[slot];
		boolean matched = (buttons & mask) == mask;

		switch (slot)
		{
			case 0:
			case 4:
				if ((buttons & (slotMasks[6] | slotMasks[2])) != 0)
				{
					matched = false;
				}
				break;
			// An odd slot also matches when both neighbouring even-slot bits are down. With the
			// tables loadMode writes, its mask is exactly that union.
			case 1:
				if (((buttons & slotMasks[2]) != 0) && ((buttons & slotMasks[0]) != 0))
				{
					matched = true;
				}
				break;
			case 2:
			case 6:
				if ((buttons & (slotMasks[4] | slotMasks[0])) != 0)
				{
					matched = false;
				}
				break;
			case 3:
				if ((buttons & slotMasks[2]) != 0 && (buttons & slotMasks[4]) != 0)
				{
					matched = true;
				}
				break;
			case 5:
				if ((buttons & slotMasks[6]) != 0 && (buttons & slotMasks[4]) != 0)
				{
					matched = true;
				}
				break;
			case 7:
				if ((buttons & slotMasks[6]) != 0 && (buttons & slotMasks[0]) != 0)
				{
					matched = true;
				}
				break;
			default:
				break;
		}

		return matched;
	}

	/**
	 * Acts on one detected event for one slot. The action codes are 0 single tap, 1 double tap, 2
	 * hold (repeating for most slots) and 3 release. Slots 0–7 steer or move an aim, and slots 8
	 * to 10 drive kicks, passes, switches and sprint according to the game phase. The tutorial
	 * handler is told about every event, except where a slot 9 tutorial gate returns early.
	 */
	protected final void applyAction(int slot, int action)
	{
		boolean cpuControlled = GameState.isCpuControlled();

		switch (slot)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				// In open play a tap or double tap counts as a move only when activePlayer[23] is
				// non-zero, whereas a hold always counts.
				if ((activePlayer != null) && (action != 3) && (GameState.phase == 2) && ((activePlayer[23] != 0) || (action == 2)))
				{
					inputCooldown = cooldownTicks;
				}

				switch (action)
				{
					// Tap: in the aiming sub-phases, the aim point moves by half the slot's step.
					case 0:
						if (((GameState.phase == 9) && (GameState.subPhase == 26) || (GameState.phase == 6) && (GameState.subPhase == 17) || (GameState.phase == 5) && (GameState.subPhase == 45)) && (GameState.userSide == side))
						{
							GameState.moveAim(slot);
						}
						else if (((GameState.phase == 9) && (GameState.subPhase == 27) && (GameState.userSide == side)) || ((GameState.phase == 8) && (GameState.subPhase == 13)))
						{
							int[] aim;

							if (GameState.userSide == side)
							{
								aim = GameState.userAim;
							}
							else
							{
								aim = GameState.cpuAim;
							}

							// The sign of the x step flips with aim[1] (below 16007 subtracts,
							// otherwise adds), so the same direction moves the aim the same way on
							// screen for either end.
							if (aim[1] < 16007)
							{
								aim[0] -= GameState.aimStepX[slot] >> 1;
							}
							else
							{
								aim[0] += GameState.aimStepX[slot] >> 1;
							}

							aim[2] += GameState.aimStepZ[slot] >> 1;
							// Each update clamps the aim to 12311 ± goalWidth/2 in x and to 0..624
							// in z. For a goalWidth of 1000, x stays within 11811..12811.
							aim[0] = MathUtil.max(aim[0], 12311 - GameState.goalWidth / 2);
							aim[0] = MathUtil.min(aim[0], 12311 + GameState.goalWidth / 2);
							aim[2] = MathUtil.max(aim[2], 0);
							aim[2] = MathUtil.min(aim[2], 624);
						}

						// Steering uses slot<<5 as the heading: eight directions 32 apart out of
						// 256. It is skipped while auto-chasing or during a kind 0 meter.
						if ((activePlayer != null) && ((autoChase == false) && ((GameUi.isMeterActive() == false) || (GameUi.meterKind != 0))))
						{
							steer(slot << 5, action);
						}

						switch (slot)
						{
							case 0:
								Options.tappedSlot0 = true;
								break;

							case 4:
								Options.tappedSlot4 = true;
								break;
						}

						break;
					// Double tap repeats the tap's aim moves but never steers.
					case 1:
						if (((GameState.phase == 9) && (GameState.subPhase == 26) || (GameState.phase == 6) && (GameState.subPhase == 17) || (GameState.phase == 5) && (GameState.subPhase == 45)) && (GameState.userSide == side))
						{
							GameState.moveAim(slot);
						}

						if (((GameState.phase == 9) && (GameState.subPhase == 27) && (GameState.userSide == side)) || ((GameState.phase == 8) && (GameState.subPhase == 13)))
						{
							int[] aim;

							if (GameState.userSide == side)
							{
								aim = GameState.userAim;
							}
							else
							{
								aim = GameState.cpuAim;
							}

							if (aim[1] < 16007)
							{
								aim[0] -= GameState.aimStepX[slot] >> 1;
							}
							else
							{
								aim[0] += GameState.aimStepX[slot] >> 1;
							}

							aim[2] += GameState.aimStepZ[slot] >> 1;

							aim[0] = MathUtil.max(aim[0], 12311 - GameState.goalWidth / 2);
							aim[0] = MathUtil.min(aim[0], 12311 + GameState.goalWidth / 2);
							aim[2] = MathUtil.max(aim[2], 0);
							aim[2] = MathUtil.min(aim[2], 624);
						}

						switch (slot)
						{
							case 0:
								Options.tappedSlot0 = true;
								break;

							case 4:
								Options.tappedSlot4 = true;
								break;
						}

						break;
					// Hold steers unless sprint is held, then moves any aim by the full step
					// rather than half.
					case 2:
						if ((activePlayer != null) && (sprintHeld == false) && (autoChase == false) && (GameUi.isMeterActive() == false || GameUi.meterKind != 0))
						{
							steer(slot << 5, action);
						}

						if (((GameState.phase == 9) && (GameState.subPhase == 27) && (GameState.userSide == side)) || ((GameState.phase == 8) && (GameState.subPhase == 13)))
						{
							int[] aim;

							if (GameState.userSide == side)
							{
								aim = GameState.userAim;
							}
							else
							{
								aim = GameState.cpuAim;
							}

							if (aim[1] < 16007)
							{
								aim[0] -= GameState.aimStepX[slot];
							}
							else
							{
								aim[0] += GameState.aimStepX[slot];
							}

							aim[2] += GameState.aimStepZ[slot];
							aim[0] = MathUtil.max(aim[0], 12311 - GameState.goalWidth / 2);
							aim[0] = MathUtil.min(aim[0], 12311 + GameState.goalWidth / 2);
							aim[2] = MathUtil.max(aim[2], 0);
							aim[2] = MathUtil.min(aim[2], 624);
						}

						if (((GameState.phase == 9) && (GameState.subPhase == 26) || ((GameState.phase == 6) && (GameState.subPhase == 17)) || ((GameState.phase == 5) && (GameState.subPhase == 45))) && (GameState.userSide == side))
						{
							GameState.moveAim(slot);
						}

						switch (slot)
						{
							case 0:
								Options.heldSlot0 = true;
								break;

							case 4:
								Options.heldSlot4 = true;
								break;
						}

						break;
					// Release clears the held flags for slots 0 and 4, and it also clears
					// sprintHeld, which otherwise belongs to slot 10.
					case 3:
						switch (slot)
						{
							case 0:
								Options.heldSlot0 = false;
								break;

							case 4:
								Options.heldSlot4 = false;
								break;
						}

						sprintHeld = false;
						break;
				}

				break;
			// Slot 8 is the main action button, and the meaning of each event depends on phase,
			// side and the active player's state in entry 28.
			case 8:
				switch (action)
				{
					case 0:
						// With control scheme 2, listed phases treat a tap as a skip.
						// playbackSpeed drops to 1 unless it is locked, already at most 1, or in
						// an early phase 1 sub-phase (2 or 3) with attempts below 2.
						if (Options.controlScheme == 2)
						{
							if (((GameState.phase == 12) || (GameState.phase == 3) || (GameState.phase == 9) || (GameState.phase == 17) || (GameState.phase == 6) || (GameState.phase == 19) || ((GameState.phase == 8) && (GameState.subPhase == 12)) || (GameState.phase == 1) && ((GameState.subPhase == 11) || (GameState.subPhase == 1) || (GameState.subPhase == 2) || (GameState.subPhase == 3) || (GameState.subPhase == 4) || (GameState.subPhase == 8) || (GameState.subPhase == 9)) || (GameState.phase == 18)))
							{
								if (((GameState.phase == 1) && ((GameState.subPhase == 2) || (GameState.subPhase == 3)) && (GameState.attempts < 2)) || (GameState.speedLocked == true) || (GameState.playbackSpeed <= 1))
								{
									;
								}
								else
								{
									GameState.playbackSpeed = 1;
								}

								skipRequested = true;
							}
						}

						// If the active player is in state 153, 192, 163, 164 or 165, the tap only
						// sets specialAction.
						if ((activePlayer == null) || ((activePlayer[28] != 153) && (activePlayer[28] != 192) && (activePlayer[28] != 163) && (activePlayer[28] != 164) && (activePlayer[28] != 165)))
						{
							// A CPU-run side in open play, a selector not on the user's side, or
							// open play without an active player switches players instead of
							// kicking. The exception is the opponent's phase 8, sub-phase 13,
							// which confirms a type 3 pass for the other side's controller.
							if ((GameState.isCpuControlled()) && (GameState.phase == 2) || GameState.userSide != side || (GameState.phase == 2) && (activePlayer == null))
							{
								if ((GameState.phase == 8) && (GameState.subPhase == 13) && (GameState.userSide != side) && (GameSettings.inputMethod != 4))
								{
									GameState.kickPending = true;
									GameState.controllers[side ^ 1].passRequested = true;
									Match.passType = 3;
									GameState.aimConfirmed = true;
								}
								else
								{
									switchRequested = true;
								}
							}
							else if ((GameState.gameMode == 2) && (GameSettings.tutorialStage == 2))
							{
								;
							}
							else
							{
								// The kick goes ahead only when ball flag 16 is clear. Flag 4
								// first chooses a pass target for entry 32.
								if (GameState.phase == 2)
								{
									if (activePlayer != null)
									{
										if ((Match.ballState[6] & 16) == 0)
										{
											if ((Match.ballState[6] & 4) != 0)
											{
												activePlayer[32] = Match.findPassTarget(activePlayer, side);
												passTargeted = true;
											}

											beginKick(0, activePlayer);

											if (specialAction || altAction)
											{
												Match.playAnimation(activePlayer, specialAction ? 3 : 2);
											}
										}
									}
								}
								else if ((GameState.phase == 5) && (GameState.subPhase == 45))
								{
									// A target is created and stored on the set-piece ball only
									// when Match has none for it yet.
									int[] playerRef = GameState.setPieceBall;
									int[] target;

									if ((target = Match.getTarget(playerRef)) == null)
									{
										target = GameState.createTarget(playerRef, side, 0);
										Match.setTarget(playerRef, target);
									}

									specialAction = true;
								}
								else if (((GameState.phase == 17) && (GameState.subPhase == 40)) || (GameState.phase == 14))
								{
									// In phase 17 sub-phase 40, and in phase 14 on a retake, entry
									// 33 is cleared. Otherwise, in phase 14, entry 33 is copied
									// into entry 32.
									if ((GameState.setPieceBall != null) && (GameState.setPieceBall[28] == 12))
									{
										if (GameState.setPieceBall[32] != -1)
										{
											if ((GameState.phase != 14) || (GameState.isRetake()))
											{
												GameState.setPieceBall[33] = -1;
											}
											else
											{
												GameState.setPieceBall[32] = GameState.setPieceBall[33];
											}

											specialAction = true;
										}
									}
								}
								else if ((GameState.phase == 9) || (GameState.phase == 6))
								{
									// Phases 9 and 6 step from aiming to the next sub-phase.
									// Sub-phase 27 does this only in expert mode.
									if ((GameState.subPhase == 26) || ((GameState.subPhase == 27) && (Options.isExpert())) || (GameState.subPhase == 17))
									{
										if ((GameState.subPhase == 26) || (GameState.subPhase == 27))
										{
											GameState.setPhase(9, 28, -1, -1);
										}
										else
										{
											GameState.setPhase(6, 18, -1, -1);
										}
									}
									else if ((GameState.subPhase == 28) || (GameState.subPhase == 18))
									{
										specialAction = true;
									}
								}
								else if ((GameState.phase == 8) && (GameState.setPieceBall != null) && (GameState.setPieceBall[28] == 12))
								{
									if ((GameState.setPieceBall != null) && (GameState.subPhase == 13))
									{
										GameState.setPhase(8, 14, 2, -1);
									}
								}
							}
						}
						else
						{
							specialAction = true;
						}

						break;
					// Double tap repeats the tap's skip handling for listed phases. The user side
					// kicks with type 1 in open play, and the other side requests a switch.
					case 1:
						if (((Options.controlScheme == 2) && ((GameState.phase == 12) || (GameState.phase == 3) || (GameState.phase == 9) || (GameState.phase == 17) || (GameState.phase == 19))) || ((GameState.phase == 1) && ((GameState.subPhase == 11) || (GameState.subPhase == 1) || (GameState.subPhase == 2) || (GameState.subPhase == 3) || (GameState.subPhase == 4) || (GameState.subPhase == 8) || (GameState.subPhase == 9))) || (GameState.phase == 18) || ((GameState.phase == 6) && (GameState.subPhase == 16)) || ((GameState.phase == 8) && (GameState.subPhase == 12)))
						{
							if (((GameState.phase == 1) && ((GameState.subPhase == 2) || (GameState.subPhase == 3)) && (GameState.attempts < 2)) || (GameState.playbackSpeed <= 1))
							{
								;
							}
							else
							{
								GameState.playbackSpeed = 1;
							}

							skipRequested = true;
						}

						if (activePlayer != null)
						{
							if ((activePlayer[28] != 153) && (activePlayer[28] != 192) && (activePlayer[28] != 163) && (activePlayer[28] != 164) && (activePlayer[28] != 165))
							{
								if (GameState.userSide == side)
								{
									if ((GameState.phase == 2) && ((Match.ballState[6] & 0x10) == 0))
									{
										beginKick(1, activePlayer);

										if (lobAction || altAction)
										{
											Match.playAnimation(activePlayer, lobAction ? 3 : 2);
										}
									}
								}
								else
								{
									switchRequested = true;
								}
							}
							else
							{
								specialAction = true;
							}
						}

						break;
					// Hold charges kicks. On set pieces the meter uses the set-piece ball, and in
					// open play the charge needs shootLatch clear (or Match.slideAllowed) and ball
					// flag 16 clear.
					case 2:
						if (((Options.controlScheme == 2) && ((GameState.phase == 12) || (GameState.phase == 3) || (GameState.phase == 9) || (GameState.phase == 17) || (GameState.phase == 19))) || ((GameState.phase == 1) && ((GameState.subPhase == 11) || (GameState.subPhase == 1) || (GameState.subPhase == 2) || (GameState.subPhase == 3) || (GameState.subPhase == 4) || (GameState.subPhase == 8) || (GameState.subPhase == 9))) || (GameState.phase == 18) || ((GameState.phase == 6) && (GameState.subPhase == 16)) || ((GameState.phase == 8) && (GameState.subPhase == 12)))
						{
							if (((GameState.phase == 1) && ((GameState.subPhase == 2) || (GameState.subPhase == 3)) && (GameState.attempts < 2)) || (GameState.playbackSpeed <= 1))
							{
								;
							}
							else
							{
								GameState.playbackSpeed = 1;
							}

							skipRequested = true;
						}

						if ((activePlayer != null) && ((activePlayer[28] == 153) || (activePlayer[28] == 192) || (activePlayer[28] == 163) || (activePlayer[28] == 164) || (activePlayer[28] == 165)))
						{
							specialAction = true;
						}
						else if (GameState.userSide == side)
						{
							if ((GameState.phase == 8) && (GameState.setPieceBall != null) && (GameState.setPieceBall[28] == 12))
							{
								if ((GameState.setPieceBall != null) && (GameState.subPhase == 13))
								{
									GameState.setPhase(8, 14, 2, -1);
								}
							}
							else if (GameState.phase != 5)
							{
								if (((GameState.phase == 17) && (GameState.subPhase == 40)) || (GameState.phase == 14))
								{
									if ((GameState.setPieceBall != null) && (GameState.setPieceBall[28] == 12))
									{
										if (GameState.setPieceBall[33] != -1)
										{
											Sound.playSelect();
											specialAction = true;
											confirmed = true;
										}
									}
								}
								else if (((GameState.phase == 6) && (GameState.subPhase == 18)) || ((GameState.phase == 9) && (GameState.subPhase == 28)))
								{
									// The set-piece charge happens only when kickerChoice is 1,
									// the taker is not CPU-run and a set-piece ball exists.
									// Otherwise the hold does nothing here.
									if ((GameState.kickerChoice != 1) || (GameState.isCpuTaker(GameState.currentTaker())) || (GameState.setPieceBall == null))
									{
									}
									else
									{
										charged = false;
										beginKick(2, GameState.setPieceBall);
										kickStarted = true;
										GameUi.startMeter(GameState.setPieceBall, 3, 9999999, 2, 0);
										holdMeter();
									}
								}
								else if ((GameState.phase != 6) && (GameState.phase != 9))
								{
									if (activePlayer != null && (!shootLatch || Match.slideAllowed) && (Match.ballState[6] & 0x10) == 0)
									{
										charged = false;
										beginKick(2, activePlayer);

										// If beginKick cancels, or leaves the kick uncharged with
										// no target in entry 32, the pending command is dropped
										// instead of starting a meter.
										if ((cancelled || (!charged && activePlayer[32] == 0)))
										{
											GameState.pendingCommand = null;
										}
										else
										{
											GameUi.startMeter(activePlayer, 3, 9999999, 2, 0);
											holdMeter();
										}
									}
								}
								else if ((GameState.subPhase == 26) || ((GameState.subPhase == 27) && (Options.isExpert())) || (GameState.subPhase == 17))
								{
									if ((GameState.subPhase == 26) || (GameState.subPhase == 27))
									{
										aimLocked = true;
										GameState.setPhase(9, 28, -1, -1);
										GameState.controllers[side].passRequested = false;
									}
									else
									{
										GameState.setPhase(6, 18, -1, -1);
									}
								}
							}
						}

						// On the non-user side in open play, a hold forces a new target, flags the
						// player in entries 6 and 17 when entry 23 is below 256, and starts
						// auto-chase.
						if ((GameState.userSide != side) && (GameState.phase == 2))
						{
							pickTarget(true);

							if (activePlayer != null)
							{
								if (activePlayer[23] < 256)
								{
									activePlayer[6] |= 32768;
									activePlayer[17] |= 512;
								}

								autoChase = true;
							}
						}

						break;
					// Releasing slot 8 resolves whatever meter it started. A kind 0 meter on the
					// non-user side becomes a tackle, and a kind 2 meter releases the charged
					// kick.
					case 3:
						if (GameUi.isMeterActive())
						{
							if (activePlayer != null)
							{
								if (GameUi.meterKind == 0)
								{
									if (GameState.userSide != side)
									{
										GameUi.stopMeter();

										if (activePlayer[36] <= 2)
										{
											// When meterLevel() is 1, state 59 is chosen only if
											// the random value's remainder mod 100 is 70 or more,
											// and state 60 otherwise. Any other level always gives
											// state 59.
											if ((GameUi.meterLevel() != 1) || ((MathUtil.random() % 100) >= 70))
											{
												tackleStyle = true;
												Match.setPlayerState(activePlayer, 0, 0, 59);
												activePlayer[6] |= 32;
											}
											else
											{
												Match.setPlayerState(activePlayer, 0, 0, 60);
											}
										}
										else
										{
											tackleStyle = true;
											Match.setPlayerState(activePlayer, 0, 0, 91);
										}
									}
								}
								else if (GameUi.meterKind == 2)
								{
									// The kick comes from the set-piece ball in phase 6 sub-phase
									// 18 and phase 9 sub-phase 28, and from the active player
									// otherwise.
									GameUi.stopMeter();

									if (((GameState.phase != 6) || (GameState.subPhase != 18)) && ((GameState.phase != 9) || (GameState.subPhase != 28)))
									{
										beginKick(3, activePlayer);
									}
									else
									{
										beginKick(3, GameState.setPieceBall);
									}

									if (specialAction || altAction)
									{
										Match.playAnimation(activePlayer, (specialAction) ? 3 : 2);
									}

									shotReleased = true;
								}
							}
							else
							{
								GameUi.cancelMeter();
							}
						}

						if (autoChase)
						{
							autoChase = false;
						}

						break;
				}

				break;
			// Slot 9 is the second action button. During tutorial stage 2, each event is accepted
			// only if it matches tutorialButton, and a refused event returns before the tutorial
			// handler is called.
			case 9:
				switch (action)
				{
					case 0:
						if ((GameState.gameMode == 2) && (GameSettings.tutorialStage == 2) && (GameSettings.tutorialButton != 1))
						{
							return;
						}

						if ((GameState.phase == 8) && (GameState.setPieceBall != null) && (GameState.setPieceBall[28] == 12) && (GameState.userSide == side))
						{
							if (GameState.subPhase == 13)
							{
								GameState.setPhase(8, 14, 2, -1);
							}
						}
						else if (activePlayer != null && GameState.phase != 13 && GameState.phase != 9)
						{
							if ((GameState.userSide == side) || (cpuControlled))
							{
								// While ball flag 8 is set the tap is always a pass of type 2.
								// Otherwise the side in possession shoots and the other side
								// passes.
								if ((Match.ballState[6] & 8) != 0)
								{
									passRequested = true;
									Match.passType = 2;
								}
								else if ((GameState.gameMode != 2) || (GameSettings.tutorialStage != 5))
								{
									if (!GameState.ownsBall(side, Match.ballState))
									{
										passRequested = true;
										Match.passType = 2;
										Match.playAnimation(activePlayer, 0);
									}
									else
									{
										shootRequested = true;
										Match.playAnimation(activePlayer, 1);
									}
								}
							}
							else if (GameState.phase == 2)
							{
								// On the opponent's side in open play, a tap puts the active
								// player into state 91 unless already there.
								if (activePlayer[28] != 91)
								{
									tackleStyle = false;
									Match.setPlayerState(activePlayer, 0, 0, 91);
								}
							}
						}

						break;
					case 1:
						if ((GameState.gameMode == 2) && (GameSettings.tutorialStage == 2) && (GameSettings.tutorialButton != 2))
						{
							return;
						}

						if (activePlayer != null)
						{
							if ((GameState.userSide == side) || (cpuControlled))
							{
								// With ball flag 8 set, the side in possession shoots and the
								// other side passes. Without it, only open play allows the type 1
								// pass.
								if ((Match.ballState[6] & 8) != 0)
								{
									if (!GameState.ownsBall(side, Match.ballState))
									{
										passRequested = true;
									}
									else
									{
										shootRequested = true;
									}
								}
								else if (!GameState.ownsBall(side, Match.ballState))
								{
									if (GameState.phase == 2)
									{
										passRequested = true;
										Match.passType = 1;
										Match.playAnimation(activePlayer, 0);
									}
								}
								else
								{
									shootRequested = true;
								}
							}
							else if (GameState.phase == 2)
							{
								if ((activePlayer != null) && (activePlayer[28] != 91))
								{
									Match.setPlayerState(activePlayer, 0, 0, 91);
								}
							}
						}

						break;
					case 2:
						if ((GameState.gameMode == 2) && (GameSettings.tutorialStage == 2) && (GameSettings.tutorialButton != 0))
						{
							return;
						}

						if ((GameState.userSide == side) || (cpuControlled))
						{
							// Modes 3 and mode 1 with competition type 4 drop the active player
							// before the hold is handled, so the open-play branch below finds
							// none.
							if ((GameState.gameMode == 3) || ((GameState.gameMode == 1) && (GameState.competitionType == 4)))
							{
								activePlayer = null;
							}

							if (GameState.phase == 2)
							{
								if (activePlayer != null)
								{
									if (Match.isBallInAir())
									{
										passRequested = true;
									}
									else
									{
										int playerSide = GameState.userSide;

										// The side used for the possession test flips when
										// Match.getHalf reports 0 for the user side.
										if (Match.getHalf(GameState.userSide) == 0)
										{
											playerSide = GameState.userSide ^ 1;
										}

										// Modes 1 and 2 charge a type 0 pass with a 3000 meter
										// whose start value is entry 38 of the player. Any other
										// case shoots at once.
										if (!(GameState.ownsBall(playerSide, Match.ballState)) && ((GameState.gameMode == 1) || (GameState.gameMode == 2)))
										{
											Match.passType = 0;
											GameUi.startMeter(activePlayer, 3, 3000, 1, activePlayer[38]);
											holdMeter();
										}
										else
										{
											shootRequested = true;
											Match.playAnimation(activePlayer, 1);
										}
									}
								}
								else
								{
									activePlayer = null;
								}
							}
							else if ((GameState.setPieceBall != null) && (GameState.userSide == side))
							{
								// Set-piece holds charge a type 3 pass. Phase 8 sub-phase 14
								// confirms the aim. Phase 9 sub-phase 28 needs kickerChoice 0 and
								// an unlocked aim, and clears the confirmation.
								if ((GameState.phase == 8) && (GameState.setPieceBall[28] == 12))
								{
									if (GameState.subPhase == 14)
									{
										GameState.aimConfirmed = true;
										Match.passType = 3;
										GameUi.startMeter(GameState.setPieceBall, 3, 9999999, 1, 0);
										holdMeter();
									}
								}
								else if ((GameState.phase == 9) && (GameState.subPhase == 28) && (GameState.setPieceBall[28] == 12) && !aimLocked && (GameState.kickerChoice == 0))
								{
									GameState.aimConfirmed = false;
									Match.passType = 3;
									GameUi.startMeter(GameState.setPieceBall, 3, 3000, 1, 0);
									holdMeter();
								}
							}
						}

						break;
					// Release always unlocks the aim. If a meter is running it stops and the pass
					// is requested for the user side or a CPU-run side.
					case 3:
						aimLocked = false;

						if (GameUi.isMeterActive())
						{
							GameUi.stopMeter();

							if ((GameState.userSide == side) || (cpuControlled))
							{
								passRequested = true;
								Match.playAnimation(activePlayer, 0);
							}
						}

						break;
				}

				break;
			// Slot 10 reacts only to holds and releases. Taps and double taps do nothing here.
			case 10:
				switch (action)
				{
					case 2:
						if (GameState.phase == 2)
						{
							// Because this slot's hold repeats every 5 ticks, the sprintHeld check
							// ensures entry 78 is incremented, and event 7 logged, only once per
							// sprint.
							if (!sprintHeld)
							{
								if ((activePlayer != null) && ((activePlayer[17] & 512) == 0))
								{
									activePlayer[78] += 1;
									GameState.logEvent(7, activePlayer, null);
								}
							}

							sprintHeld = true;
						}
						else
						{
							// Outside open play the hold sets turboHeld rather than sprintHeld.
							turboHeld = true;
						}

						break;
					case 3:
						sprintHeld = false;
						turboHeld = false;
						break;
				}

				break;
		}

		// Every event that reaches this point in mode 2 is passed to the tutorial handler, after
		// its effect above.
		if (GameState.gameMode == 2)
		{
			GameSettings.handleTutorialInput(slot, action, this);
		}
	}

	/**
	 * Scans players 1 to 10 of this side and keeps four candidates: ball-aligned, close, in range,
	 * and nearest. Then picks one by fixed priority. With switchRequested set and force false, the
	 * current active player is excluded. If nobody qualifies, activePlayer is left unchanged.
	 */
	public final void pickTarget(boolean force)
	{
		int alignedDist = 1000;
		int alignedSlot = -1;

		int inRangeDist = 1000;
		int inRangeSlot = -1;

		int closeDist = 1000;
		int closeSlot = -1;

		int nearestDist = 1000;
		int nearestSlot = -1;

		int[] ball;
		int ballDir;

		// The reference direction is the ball's velocity angle when the scene is active, and
		// ballState[11] otherwise.
		if (GameScene.isActive())
		{
			ballDir = MathUtil.angleOf(Match.ballState[3], Match.ballState[4]);
		}
		else
		{
			ballDir = Match.ballState[11];
		}

		// start from index 1
		for (int i = 1; i < 11; i++)
		{
			int[] player = Match.players[side][i];

			// A player qualifies when entry 30 is at most 0 or the state is one of 93, 0, 71, 139
			// or 69. States 38, 191 and 190 are excluded, as is a player whose entry 52 is 2.
			if (((player[30] <= 0) || (player[28] == 93) || (player[28] == 0) || (player[28] == 71) || (player[28] == 139) || (player[28] == 69)) && ((player[28] != 38) && (player[28] != 191) && (player[28] != 190)) && (player[52] != 2) && !((switchRequested) && (this.activePlayer != null) && (i == this.activePlayer[9]) && !force))
			{
				int playerBallDist;
				int playerBallAngle;

				if (GameScene.isActive())
				{
					ball = GameScene.objects[0];
					// When ball[7] is above 40 percent of ball[8], distance and angle are measured
					// to scene object 0, using positions shifted down by 8 bits.
					int stam = ball[7] * 100 / ball[8];

					if (stam > 40)
					{
						int dx = (GameScene.x(0) - player[0]) >> 8;
						int dy = (GameScene.y(0) - player[1]) >> 8;
						playerBallDist = MathUtil.sqrt(dx * dx + dy * dy);
						playerBallAngle = MathUtil.angleOf(dx, dy);
					}
					else
					{
						// Otherwise entry 36 gives the distance and entry 35 turned half a circle
						// (128 of 256) gives the angle.
						playerBallDist = player[36];
						playerBallAngle = (player[35] + 128) & 255;
					}
				}
				else
				{
					playerBallDist = player[36];
					playerBallAngle = (player[35] + 128) & 255;
				}

				int angDiff = MathUtil.angleBetween(playerBallAngle, ballDir);

				// The three buckets form an else-if chain, so an aligned player never also counts
				// as close or in range. Every qualifier still competes for nearest.
				if ((playerBallDist < alignedDist) && (playerBallDist < 25) && (angDiff < 32))
				{
					alignedDist = playerBallDist;
					alignedSlot = i;
				}
				else if ((playerBallDist < 12) && (playerBallDist < closeDist))
				{
					closeDist = playerBallDist;
					closeSlot = i;
				}
				else if ((playerBallDist < 25) && (playerBallDist < inRangeDist))
				{
					inRangeDist = playerBallDist;
					inRangeSlot = i;
				}

				if (playerBallDist < nearestDist)
				{
					nearestDist = playerBallDist;
					nearestSlot = i;
				}
			}
		}

		// A player nearer than 5 wins outright. After that the order is aligned, close, in range,
		// then nearest. For example, aligned at 10 and unaligned at 8: the nearest is 8, which is
		// not below 5, so the aligned player is chosen.
		if ((nearestSlot > 0) && (nearestDist < 5))
		{
			activePlayer = Match.players[side][nearestSlot];
		}
		else if (alignedSlot > 0)
		{
			activePlayer = Match.players[side][alignedSlot];
		}
		else if (closeSlot > 0)
		{
			activePlayer = Match.players[side][closeSlot];
		}
		else if (inRangeSlot > 0)
		{
			activePlayer = Match.players[side][inRangeSlot];
		}
		else if (nearestSlot > 0)
		{
			activePlayer = Match.players[side][nearestSlot];
		}

		// The new player is put into state 13 unless already in 13, 139 or 10.
		if ((activePlayer != null) && (activePlayer[28] != 13) && (activePlayer[28] != 139) && (activePlayer[28] != 10))
		{
			Match.setPlayerState(activePlayer, 0, 0, 13);
		}

		// The switch request is used up whether or not a player was found.
		switchRequested = false;
	}

	/**
	 * Returns false while a meter runs, during the first replay frame, and for a range of
	 * active-player states. A null active player passes every state check.
	 */
	public final boolean canSteer()
	{
		if (GameUi.isMeterActive())
		{
			return false;
		}

		if ((GameState.gameMode == 2) && (this.activePlayer != null) && (this.activePlayer[28] == 91))
		{
			return false;
		}

		if ((this.activePlayer != null) && ((this.activePlayer[28] == 9) || (this.activePlayer[28] == 138) || (this.activePlayer[28] == 139) || (this.activePlayer[28] == 32) || (this.activePlayer[28] == 140)))
		{
			return false;
		}

		if (Match.isReplaying() && (Match.replayFrame() == 0))
		{
			return false;
		}

		if ((this.activePlayer != null) && ((this.activePlayer[28] == 153) || (this.activePlayer[28] == 10) || (this.activePlayer[28] == 163) || (this.activePlayer[28] == 165) || (this.activePlayer[28] == 164) || (this.activePlayer[28] == 70) || (this.activePlayer[28] == 170) || (this.activePlayer[28] == 169) || (this.activePlayer[28] == 192) || (this.activePlayer[28] == 184)))
		{
			return false;
		}

		if ((!switchRequested) && (this.activePlayer != null) && ((this.activePlayer[30] <= 0) || (this.activePlayer[28] == 32) || (this.activePlayer[28] == 138) || (this.activePlayer[28] == 139)))
		{
			return false;
		}

		return true;
	}

	/**
	 * Applies a heading in 0..255 (a quarter turn is 64) according to the active player's state.
	 * activePlayer has to be non-null because it is read at once. States 9, 138 and 10 turn the
	 * ball direction, state 13 sets the player's own heading, 139 may raise intercept or turn
	 * requests, and 12 is ignored.
	 */
	public final void steer(int heading, int action)
	{
		int[] controlledPlayer = this.activePlayer;

		if ((controlledPlayer[28] == 9) || (controlledPlayer[28] == 138) || (controlledPlayer[28] == 10))
		{
			int[] target;

			// In state 138, the nearest opponent blocks an arc of ±49 around the angle towards it.
			if ((controlledPlayer[28] == 138) && ((target = Match.nearestOpponent(controlledPlayer)) != null))
			{
				int angleToTarget = MathUtil.angleTo(controlledPlayer, target);
				int distanceToTarget = MathUtil.distanceSquared(controlledPlayer, target);

				// Within a distance of 2·256, the blocked arc is centred a quarter turn (±64) from
				// the player's facing in entry 22 instead of on the opponent.
				if (distanceToTarget < 256 * 256 * 4)
				{
					angleToTarget = controlledPlayer[22] + (MathUtil.angleDelta(controlledPlayer[22], angleToTarget) > 0 ? 64 : -64);
				}

				int leftRestriction = angleToTarget - 49 & 0xFF;
				int rightRestriction = angleToTarget + 49 & 0xFF;

				// keep the heading out of the arc towards the target, snapping to the edge nearer the ball direction
				if (MathUtil.isAngleWithin(heading, leftRestriction, rightRestriction))
				{
					int ballDirection = Match.ballState[11];

					if (MathUtil.angleBetween(leftRestriction, ballDirection) < MathUtil.angleBetween(rightRestriction, ballDirection))
					{
						heading = leftRestriction;
					}
					else
					{
						heading = rightRestriction;
					}
				}
			}

			// A heading within 96 of the current ball direction counts as in range. Anything wider
			// is handled as a turn.
			int angleThreshold = 6 << 4; // 96
			int diff, absDiff;
			boolean withinRange;

			absDiff = MathUtil.abs((diff = MathUtil.angleDelta(Match.ballState[11], heading)));

			if ((withinRange = absDiff < angleThreshold))
			{
				hardTurn = false;
			}

			// On a hold, a wide heading sets hardTurn only when entry 63 is not 48 or 75 and entry
			// 56 exceeds 5.
			if (action == 2)
			{
				if ((!withinRange) && (controlledPlayer[63] != 48) && (controlledPlayer[63] != 75) && (controlledPlayer[56] > 5))
				{
					Match.queuedDirection = -1;
					dribbleTurn = false;
					hardTurn = true;
				}
			}
			else
			{
				// On a tap, a wide heading becomes a dribble turn that keeps the ball direction
				// when entry 23 is non-zero. Otherwise it is a hard turn.
				if (!withinRange)
				{
					hardTurn = false;
					dribbleTurn = false;
					Match.queuedDirection = -1;

					if (controlledPlayer[23] != 0)
					{
						dribbleTurn = true;
						heading = Match.ballState[11];
					}
					else if (controlledPlayer[63] != 48 && controlledPlayer[63] != 75)
					{
						hardTurn = true;
					}
				}
			}

			// In state 10 an in-range heading is only queued in Match.queuedDirection rather than
			// applied.
			if ((withinRange) && (controlledPlayer[28] == 10))
			{
				Match.queuedDirection = heading;
			}
			else if (withinRange)
			{
				// With entry 23 positive, the ball turns by at most 19 per call. If the delta from
				// a ball direction of 100 is +28, the new direction is 119.
				if (controlledPlayer[23] > 0)
				{
					// limit the turn per step to 19
					if (MathUtil.abs((diff = MathUtil.angleDelta(Match.ballState[11], heading))) <= 19)
					{
						Match.setBallDirection(heading);
					}
					else if (diff > 0)
					{
						heading = Match.ballState[11];
						heading += 19;
						Match.setBallDirection(heading);
					}
					else
					{
						heading = Match.ballState[11];
						heading -= 19;
						Match.setBallDirection(heading);
					}
				}
				else
				{
					Match.setBallDirection(heading);
				}
			}
			else
			{
				Match.setBallDirection(heading);
			}
		}
		else if (controlledPlayer[28] == 13)
		{
			// In state 13, a heading within 16 of entry 35 while entry 36 is below 15 commits the
			// player. Any other heading only sets entry 17 to 4096+256.
			int[] carrier = Match.getBallCarrier();

			if ((MathUtil.abs(MathUtil.angleDelta(controlledPlayer[35], heading)) < 16) && (controlledPlayer[36] < 15))
			{
				// If ball flag 32 is set and the carrier is in state 9 and closer, the player aims
				// at a point beside the carrier, offset 16 either side of the carrier's facing, on
				// the side the player is approaching from.
				if (((Match.ballState[6] & 32) != 0) && (carrier[28] == 9) && (carrier[36] < controlledPlayer[36]))
				{
					int facingDelta = MathUtil.angleDelta(controlledPlayer[35], carrier[22]);

					int dx;
					int dy;

					if (facingDelta > 0)
					{
						dx = (carrier[0] + ((MathUtil.cos(carrier[22] + 8 + 8) << 1) >> 8)) - controlledPlayer[0];
						dy = (carrier[1] + ((MathUtil.sin(carrier[22] + 8 + 8) << 1) >> 8)) - controlledPlayer[1];
					}
					else
					{
						dx = (carrier[0] + ((MathUtil.cos(carrier[22] - 8 - 8) << 1) >> 8)) - controlledPlayer[0];
						dy = (carrier[1] + ((MathUtil.sin(carrier[22] - 8 - 8) << 1) >> 8)) - controlledPlayer[1];
					}

					heading = MathUtil.angleOf(dx, dy);
				}
				else
				{
					heading = controlledPlayer[35];
				}

				// A committed player's entry 17 becomes 256+8 while the scene is active and 256+4
				// otherwise.
				if (GameScene.isActive())
				{
					controlledPlayer[17] = 256 + 8;
				}
				else
				{
					controlledPlayer[17] = 256 + 4;
				}
			}
			else
			{
				controlledPlayer[17] = 4096 + 256;
			}

			controlledPlayer[21] = heading;
		}
		else if (controlledPlayer[28] == 139)
		{
			// In state 139 the target is the user side's player indexed by entry 57. A heading
			// into the ±49 arc within a distance of 2·256 raises an intercept.
			int[] target = Match.players[GameState.userSide][controlledPlayer[57]];
			int angleToTarget = MathUtil.angleTo(controlledPlayer, target);
			int distanceToTarget = MathUtil.distanceSquared(controlledPlayer, target);

			if ((distanceToTarget < 256 * 256 * 4) && (MathUtil.isAngleWithin(heading, angleToTarget - 49 & 0xFF, angleToTarget + 49 & 0xFF)))
			{
				interceptRequested = true;
			}
			else
			{
				// Otherwise, close to the target the reference angle becomes the target's facing.
				// A heading more than 71 away from it (a quarter turn plus 7) raises a turn
				// request.
				if (distanceToTarget < 188498)
				{
					angleToTarget = target[22];
				}

				if (MathUtil.angleBetween(heading, angleToTarget) > 256 / 4 + 7)
				{
					turnRequested = true;
				}
			}
		}
		else if (controlledPlayer[28] == 12)
		{
			return;
		}
		else if (controlledPlayer[28] == 10)
		{
			int diff, absDiff;
			absDiff = MathUtil.abs((diff = MathUtil.angleDelta(controlledPlayer[35], heading)));
			if (absDiff < 256 / 4)
			{
				controlledPlayer[22] = heading;
			}
			else
			{
				controlledPlayer[22] = controlledPlayer[35] + ((diff > 0) ? 256 / 4 : -(256 / 4));
			}

			controlledPlayer[21] = controlledPlayer[22];
			Match.ballState[11] = heading;
		}
	}
}
