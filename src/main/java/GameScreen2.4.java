import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

final class GameScreen2 extends GameScreen {

	private void applyStageBonus() {
		switch (GameData.nextPiece) {
		case 11: {
			GameData.tileOffsets[5] += 5;
			GameData.gridOriginY = 0;
			GameData.shadowColor = MainCanvas.randomInt(0, 6);
			GameData.boardRight += GameData.panelData[GameData.shadowColor];
			placeItem();
			GameData.tileOffsets[0] -= 5;
			GameData.tileOffsets[1] -= 5;
			clampStats();
			break;
		}
		case 12: {
			GameData.cellGap = MainCanvas.randomInt(0, 200);
			GameData.gridOriginX = GameData.cellGap * 100;
			GameData.boardRight += GameData.gridOriginX;
			GameData.tileOffsets[0] -= 5;
			GameData.tileOffsets[1] -= 5;
			clampStats();
			// this case also runs the default step
			tryAdvanceLevel();
			break;
		}
		case 13: {
			GameData.tileOffsets[2] -= 10;
			GameData.tileOffsets[3] -= 10;
			GameData.tileOffsets[5] -= 10;
			GameData.tileOffsets[0] -= 5;
			GameData.tileOffsets[1] -= 5;
			clampStats();
			break;
		}
		case 14: {
			GameData.tileOffsets[2] -= 15;
			GameData.tileOffsets[3] -= 15;
			GameData.tileOffsets[5] -= 15;
			GameData.cellGap = MainCanvas.randomInt(1, 6);
			// Division runs before multiplication, so the removed share is rounded down to whole
			// hundreds: boardRight 1234 with cellGap 3 gives 12 * 3 = 36.
			GameData.gridOriginX = GameData.boardRight / 100 * GameData.cellGap;
			GameData.boardRight -= GameData.gridOriginX;
			GameData.tileOffsets[0] -= 5;
			GameData.tileOffsets[1] -= 5;
			clampStats();
			break;
		}
		case 10: {
			GameData.tileOffsets[4] += 10;
			GameData.tileOffsets[5] += 10;
			GameData.tileOffsets[0] -= 5;
			GameData.tileOffsets[1] -= 5;
			clampStats();
			break;
		}
		case 20: {
			// Case 20 acts only when cellSize is 0, and then saves progress after shrinking
			// boardRight.
			if (GameData.cellSize == 0) {
				GameData.cellGap = MainCanvas.randomInt(1, 6);
				GameData.gridOriginX = GameData.boardRight / 100 * GameData.cellGap;
				GameData.boardRight -= GameData.gridOriginX;
				saveProgress();
				break;
			}
			break;
		}
		default: {
			tryAdvanceLevel();
			break;
		}
		}
	}
	private void applyTimeBonus() {
		// Integer division: voiceTimer 9 adds 4 and 2.
		GameData.tileOffsets[4] += GameData.voiceTimer / 2;
		GameData.tileOffsets[5] += GameData.voiceTimer / 4;
		clampStats();
		GameData.fillAlpha = 4;
		GameData.glowRadius = 0;
	}
	final void drawSelection() {
		computeLayout();
		GameData.menuIndex = 0;
		GameData.sfxPitchD = 0;
		GameData.hiScoreA = 1;
		GameData.hiScoreB = 0;
		GameData.cellGap = 0;
		GameData.musicFlag = 0;
		GameData.gridOriginX = (GameData.savePath != null ? 5 : 4);
		GameData.gridOriginY = 0;
		GameData.gridColor = 0;
		GameData.replayLength = 0;
		GameData.tileStartA = 0;
		GameData.hiScoreC = -1;
		// These values are always replaced, either by the saved record or by the first-load
		// defaults.
		GameData.fadeLevel = 3;
		GameData.flashLevel = 1;
		GameData.threadTick = 1;
		boolean isFirstLoad = true;
		byte[] savedData;
		// The record is six ints in this order; if any read fails isFirstLoad stays true, so all
		// six fall back to the defaults below, including those already read.
		if ((savedData = SaveStore.load(GameData.configFileName)) != null) {
			final ByteArrayInputStream savedInput = new ByteArrayInputStream(savedData);
			final DataInputStream savedStream = new DataInputStream(savedInput);
			try {
				GameData.selectedSlot = savedStream.readInt();
				GameData.fadeLevel = savedStream.readInt();
				GameData.threadTick = savedStream.readInt();
				GameData.flashLevel = savedStream.readInt();
				GameData.loadedSlot = savedStream.readInt();
				GameData.slotCount = savedStream.readInt();
				isFirstLoad = false;
			} catch (Exception ignored) {
			}
			// Closing runs whether or not the reads succeeded.
			try {
				savedStream.close();
			} catch (Exception ignored) {
			}
		}
		if (isFirstLoad == true) {
			GameData.selectedSlot = -1;
			GameData.fadeLevel = 3;
			GameData.threadTick = 1;
			GameData.flashLevel = 0;
			GameData.loadedSlot = 0;
			GameData.slotCount = 0;
		}
		GameData.tileStartB = 0;
		GameData.previewY = 0;
		// Clears seven entries, indices 0 to 6.
		for (int va_cntA = 0; va_cntA <= 6; va_cntA++) {
			GameData.rowCounts[va_cntA] = 0;
			GameData.colCounts[va_cntA] = 0;
		}
		GameData.nextPiece = 0;
	}
	private void startRound() {
		int va_cnt = 0;
		if (GameData.fontGlyphs[GameData.stageLevel] == 1 &&
				GameData.stageLevel >= 10) {
			if (GameData.fontGlyphs[GameData.stageLevel] == 1) {
				// Only the first qualifying of the 20 entries is recorded; entries whose flag at
				// fontGlyphs[11 + n] is 1 are skipped, and without a match hiScoreF keeps its old
				// value.
				for (va_cnt = 0; va_cnt <= 19; va_cnt++) {
					if (GameData.fontGlyphs[11 + va_cnt] != 1) {
						if (GameData.backgroundData[va_cnt] <= GameData.statA) {
							// hundreds digit of the requirement picks the check, the rest is the threshold
							if (GameData.iconData[va_cnt] / 100 == 1) {
								if (((GameData.cursorX % 10)) >=
										(GameData.iconData[va_cnt] % 100)) {
									GameData.hiScoreF = va_cnt + 1;
									break;
								}
							} else if (GameData.iconData[va_cnt] / 100 == 2) {
								// For a requirement of 203 and cursorX 4567, (4567 % 100) / 10 =
								// 6, which meets 3, so entry n sets hiScoreF to n + 1 and ends the
								// scan.
								if (((((GameData.cursorX % 100)) / 10)) >=
										(GameData.iconData[va_cnt] % 100)) {
									GameData.hiScoreF = va_cnt + 1;
									break;
								}
							} else if (GameData.iconData[va_cnt] / 100 == 3) {
								if (((((GameData.cursorX % 1000)) / 100)) >=
										(GameData.iconData[va_cnt] % 100)) {
									GameData.hiScoreF = va_cnt + 1;
									break;
								}
							} else if (GameData.iconData[va_cnt] / 100 == 4) {
								if (((((GameData.cursorX % 10000)) / 1000)) >=
										(GameData.iconData[va_cnt] % 100)) {
									GameData.hiScoreF = va_cnt + 1;
									break;
								}
							} else if (GameData.iconData[va_cnt] / 100 == 5) {
								if (((((GameData.cursorX % 100000)) / 10000)) >=
										(GameData.iconData[va_cnt] % 100)) {
									GameData.hiScoreF = va_cnt + 1;
									break;
								}
							} else if (GameData.iconData[va_cnt] / 100 == 6) {
								if ((((GameData.cursorX % 10))
										+ (((GameData.cursorX % 100)) / 10)
										+ (((GameData.cursorX % 1000)) / 100)
										+ (((GameData.cursorX % 10000)) / 1000)
										+ (((GameData.cursorX % 100000)) / 10000)) >=
										(GameData.iconData[va_cnt] % 100)) {
									GameData.hiScoreF = va_cnt + 1;
									break;
								}
							} else if (GameData.iconData[va_cnt] / 100 == 7) {
								// In the 700 range the remainder picks a fixed test on musicFlag
								// and another counter rather than a cursorX digit.
								if (GameData.iconData[va_cnt] - 700 == 1) {
									if (GameData.musicFlag == 4 &&
											GameData.voiceTimer >= 120) {
										GameData.hiScoreF = va_cnt + 1;
										break;
									}
								} else if (GameData.iconData[va_cnt] - 700 == 2) {
									if (GameData.musicFlag == 5 &&
											GameData.voiceTimer >= 40) {
										GameData.hiScoreF = va_cnt + 1;
										break;
									}
								} else if (GameData.iconData[va_cnt] - 700 == 3) {
									if (GameData.musicFlag == 6 &&
											GameData.voiceVolume + 1 >= 7) {
										GameData.hiScoreF = va_cnt + 1;
										break;
									}
								} else if (GameData.iconData[va_cnt] - 700 == 4) {
									if (GameData.musicFlag == 7 &&
											GameData.sfxEndD >= 50) {
										GameData.hiScoreF = va_cnt + 1;
										break;
									}
								}
							}
						}
					}
				}
			}
		}
		GameData.tileHeightA = 0;
		GameData.musicFlag = 2;
		GameData.menuX = 0;
		GameData.clearSound = 0;
		GameData.titleY = 115;
		GameData.subtitleX = 94;
		GameData.holdX = 0;
		GameData.menuSpacing = 0;
		GameData.sfxPitchD = 0;
		GameData.tileHeightC = 0;
		GameScreen.resetAction();
		tryAdvanceLevel();
		GameData.rotationTarget = 0;
		// Applies only when statD is 0 and statG is outside 0 to 2; statG 9 then keeps it from
		// running again.
		if (GameData.menuX == 0 &&
				GameData.statD == 0 &&
				GameData.statG != 0 &&
				GameData.statG != 1 &&
				GameData.statG != 2) {
			GameData.statD = 1;
			GameData.statG = 9;
			GameData.statI = MainCanvas.randomInt(24, 30);
			GameData.hiScoreE = 0;
		}
		// sum of the five lowest decimal digits
		va_cnt = (GameData.cursorX % 10) + ((GameData.cursorX % 100) / 10) +
				(((GameData.cursorX % 1000)) / 100) +
				(((GameData.cursorX % 10000)) / 1000) +
				(((GameData.cursorX % 100000)) / 10000);
		// Setting cursorX to 100000 makes its five lowest digits all zero, so the digit sum is 0
		// and this branch stays off until cursorX changes again.
		if (va_cnt >= 3 &&
				GameData.boardRight + GameData.panelHeight >= 3000000 && GameData.roundCounter % 10 == 0) {
			GameData.cursorX = 100000;
			GameData.redoCount = 738;
			GameData.undoCount = 1;
			GameData.replayLength = 2;
			GameData.tileHeightA = 7;
			GameScreen.setAction(790);
		}
		// ghostY acts as a once-only flag; it is set on both paths.
		if (GameData.ghostY == 0 &&
				GameData.statA >= 1 && GameData.nextPiece == -1) {
			if (GameData.cellSize == 0) {
				GameData.pieceRot = 0;
				GameData.nextPiece = 20;
				applyStageBonus();
				GameData.ghostY = 1;
			} else {
				GameData.boardBottom = 2;
				GameData.ghostY = 1;
			}
		}
	}
	private static void updateMode() {
		switch (GameData.tileIndexH) {
		case 0: {
			// Mode 0 follows the current input mode; values above 4 leave both fields unchanged.
			GameData.tileIndexF = MainCanvas.inputMode;
			if (MainCanvas.inputMode == 1) {
				GameData.tileIndexG = 1;
			} else {
				GameData.tileIndexG = 0;
			}
			break;
		}
		case 1: {
			GameData.tileIndexF = 1;
			GameData.tileIndexG = 0;
			break;
		}
		case 2: {
			GameData.tileIndexF = 0;
			GameData.tileIndexG = 0;
			break;
		}
		case 3: {
			GameData.tileIndexF = 1;
			GameData.tileIndexG = 1;
			break;
		}
		case 4: {
			GameData.tileIndexF = 1;
			GameData.tileIndexG = 2;
			break;
		}
		}
	}
	private static void computeLayout() {
		if (120 < MainCanvas.screenWidth) {
			/*x-axis centering*/
			GameData.lockCount = ((MainCanvas.screenWidth / 2) - 60);
			GameData.levelCount = ((MainCanvas.screenWidth / 2) + 60);
		} else {
			GameData.lockCount = 0;
			GameData.levelCount = MainCanvas.screenWidth;
		}
		if (144 < MainCanvas.screenHeight) {
			/*y-axis centering*/
			GameData.clearCount = ((MainCanvas.screenHeight / 2) - 72);
			GameData.dropCount = ((MainCanvas.screenHeight / 2) + 72);
		} else {
			GameData.clearCount = 0;
			GameData.dropCount = MainCanvas.screenHeight;
			// On a screen shorter than 144 the area keeps its full height and ends at the bottom:
			// height 128 gives clearCount -16.
			if (144 > MainCanvas.screenHeight) {
				GameData.clearCount = MainCanvas.screenHeight - 144;
			}
		}
		GameData.softDropCount = (MainCanvas.screenWidth / 2);
		GameData.hardDropCount = (MainCanvas.screenHeight / 2);
	}
	private void applyLevelPenalty() {
		switch (GameData.musicFlag) {
		case 3: {
			if (GameData.sfxPitchF == 2) {
				GameData.tileOffsets[0] -= 2;
				GameData.tileOffsets[1] -= 2;
				GameData.tileOffsets[2] -= 2;
				GameData.tileOffsets[3] -= 1;
				GameData.tileOffsets[4] -= 1;
				GameData.tileOffsets[5] += 3;
			} else if (GameData.sfxPitchF == 5) {
				GameData.tileOffsets[0] -= 4;
				GameData.tileOffsets[1] -= 4;
				GameData.tileOffsets[2] -= 4;
				GameData.tileOffsets[3] -= 1;
				GameData.tileOffsets[4] -= 1;
				GameData.tileOffsets[5] -= 2;
			}
			break;
		}
		case 4: {
			if (GameData.sfxPitchF == 11) {
				GameData.tileOffsets[0] -= 2;
				GameData.tileOffsets[1] -= 2;
				GameData.tileOffsets[2] -= 3;
				GameData.tileOffsets[3] -= 1;
				GameData.tileOffsets[4] -= 1;
				GameData.tileOffsets[5] -= 2;
			} else if (GameData.sfxPitchF == 14) {
				GameData.tileOffsets[0] -= 1;
				GameData.tileOffsets[1] -= 4;
				GameData.tileOffsets[2] -= 1;
				GameData.tileOffsets[3] -= 2;
				GameData.tileOffsets[4] -= 3;
				GameData.tileOffsets[5] -= 4;
			}
			break;
		}
		case 5: {
			if (GameData.sfxPitchF == 17 ||
					GameData.sfxPitchF == 20) {
				GameData.tileOffsets[0] -= 4;
				GameData.tileOffsets[1] -= 4;
				GameData.tileOffsets[2] -= 4;
				GameData.tileOffsets[3] -= 3;
				GameData.tileOffsets[4] -= 3;
				GameData.tileOffsets[5] -= 4;
			}
			break;
		}
		case 6: {
			if (GameData.sfxPitchF == 26) {
				GameData.tileOffsets[0] -= 4;
				GameData.tileOffsets[1] -= 5;
				GameData.tileOffsets[2] -= 2;
				GameData.tileOffsets[3] -= 2;
				GameData.tileOffsets[4] -= 2;
				GameData.tileOffsets[5] -= 2;
			} else if (GameData.sfxPitchF == 29) {
				GameData.tileOffsets[0] -= 6;
				GameData.tileOffsets[1] -= 5;
				GameData.tileOffsets[2] -= 6;
				GameData.tileOffsets[3] -= 2;
				GameData.tileOffsets[4] -= 2;
				GameData.tileOffsets[5] -= 2;
			}
			break;
		}
		case 7: {
			if (GameData.sfxPitchF == 35) {
				GameData.tileOffsets[0] -= 7;
				GameData.tileOffsets[1] -= 7;
				GameData.tileOffsets[2] -= 7;
				GameData.tileOffsets[3] -= 3;
				GameData.tileOffsets[4] -= 3;
				GameData.tileOffsets[5] -= 5;
			}
			break;
		}
		}
		// Clamping runs for every musicFlag, even when no penalty applied.
		clampStats();
	}
	private void checkAchievements() {

		if (GameData.stageLevel >= 10) {
			switch (GameData.musicFlag) {
			case 3:
				// Each musicFlag checks its own byte among 5 to 9 and marks counter 0 to 4, which
				// advanceCounters later clears; nextPiece 15 to 19 falls to the default step of
				// applyStageBonus.
				if (GameData.scratchBytes[5] >= 10) {
					GameData.nextPiece = 15;
					GameData.pieceRot = 0;
					applyStageBonus();
					GameData.scratchBytes[0]++;
				}
				break;
			case 4:
				if (GameData.scratchBytes[6] >= 15) {
					GameData.nextPiece = 16;
					GameData.pieceRot = 0;
					applyStageBonus();
					GameData.scratchBytes[1]++;
				}
				break;
			case 5:
				if (GameData.scratchBytes[7] >= 30) {
					GameData.nextPiece = 17;
					GameData.pieceRot = 0;
					applyStageBonus();
					GameData.scratchBytes[2]++;
				}
				break;
			case 6:
				if (GameData.scratchBytes[8] >= 15) {
					GameData.nextPiece = 18;
					GameData.pieceRot = 0;
					applyStageBonus();
					GameData.scratchBytes[3]++;
				}
				break;
			case 7:
				if (GameData.scratchBytes[9] >= 15) {
					GameData.nextPiece = 19;
					GameData.pieceRot = 0;
					applyStageBonus();
					GameData.scratchBytes[4]++;
				}
				break;
			}
		}
	}
	private static void advanceCounters() {
		int i;
		int progress;
		if (GameData.stageLevel >= 10) {
			// Only the first nonzero counter advances per call; it goes 1 to 2, then 3 exceeds 2,
			// so it resets to 0 and clears its paired threshold byte at 5 + i.
			for (i = 0; i < 5; i++) {
				if ((progress = GameData.scratchBytes[i]) > 0) {
					progress = (byte) (progress + 1);
					if (progress > 2) {
						progress = 0;
						GameData.scratchBytes[5 + i] = 0;
					}
					GameData.scratchBytes[i] = (byte) progress;
					return;
				}
			}

		}
	}
	private void tickTimer() {
		switch (GameData.sfxEndB) {
		case 0:
		case 2: {
			// musicTempo counts down by sfxVolumeC; once it goes negative, state 0 moves to 1 and
			// state 2 to 6, and the tempo is held at 0.
			GameData.musicTempo -= GameData.sfxVolumeC;
			if (GameData.musicTempo < 0) {
				if (GameData.sfxEndB == 0) {
					GameData.sfxEndB = 1;
				} else if (GameData.sfxEndB == 2) {
					GameData.sfxEndB = 6;
					GameData.menuY = 19;
					GameData.padPatternB = MainCanvas.randomInt(14, 18);
					setCounters(0, 1, 14);
					GameScreen.setAction(809);
				}
				GameData.musicTempo = 0;
			}
			break;
		}
		}
	}
	private static void initBoard() {
		int i;
		int i_min = 0;
		int i_max = 19;
		int iii;
		for (i = i_min; i <= i_max; i++) {
			GameData.noteTable[i] = 0xFF;
			GameData.noteLength[i] = 0xFF;
			GameData.noteVelocity[i] = 0xFF;
			GameData.noteStart[i] = 4;
		}
		// voiceVolume picks which of the 16 cells start active (noteLength 0) and sets voiceStep
		// to that count: 4, 8, 8, 12, then all 16 from 4 up.
		for (i = 0; i <= 15; i++) {
			if (GameData.voiceVolume == 0) {
				if (i == 5 ||
						i == 6 ||
						i == 9 ||
						i == 10) {
					GameData.noteLength[i] = 0;
				}
				GameData.voiceStep = 4;
			} else if (GameData.voiceVolume == 1) {
				if (i >= 4 &&
						i <= 11) {
					GameData.noteLength[i] = 0;
				}
				GameData.voiceStep = 8;
			} else if (GameData.voiceVolume == 2) {
				if (i == 5 ||
						i == 6 ||
						i == 9 ||
						i == 10 ||
						i == 1 ||
						i == 2 ||
						i == 13 ||
						i == 14) {
					GameData.noteLength[i] = 0;
				}
				GameData.voiceStep = 8;
			} else if (GameData.voiceVolume == 3) {
				if (i == 0 ||
						i == 3 ||
						i == 12 ||
						i == 15) {
				} else {
					GameData.noteLength[i] = 0;
				}
				GameData.voiceStep = 12;
			} else if (GameData.voiceVolume >= 4) {
				GameData.noteLength[i] = 0;
				GameData.voiceStep = 16;
			}
		}
		iii = 8;
		// how often each value has been placed; each may appear at most twice
		int[] va_ab = new int[iii];
		for (i = 0; i <= 8 - 1; i++) {
			va_ab[i] = 0;
		}
		for (i = 0; i <= 15; i++) {
			if (GameData.noteLength[i] == 0) {
				// This loop ends only when a drawn value has fewer than two uses, so each
				// voiceVolume's draw range must offer at least half as many values as it has
				// active cells, and va_ab's size of 8 caps the range.
				while (GameData.noteTable[i] == 0xFF) {
					if (GameData.voiceVolume == 0) {
						GameData.voiceIndex = MainCanvas.randomInt(0, 2);
					}
					if (GameData.voiceVolume == 1) {
						GameData.voiceIndex = MainCanvas.randomInt(0, 4);
					}
					if (GameData.voiceVolume == 2) {
						GameData.voiceIndex = MainCanvas.randomInt(0, 4);
					}
					if (GameData.voiceVolume == 3) {
						GameData.voiceIndex = MainCanvas.randomInt(0, 6);
					}
					if (GameData.voiceVolume >= 4) {
						GameData.voiceIndex = MainCanvas.randomInt(0, 8);
					}
					if (va_ab[GameData.voiceIndex] < 2) {
						va_ab[GameData.voiceIndex]++;
						GameData.noteTable[i] = GameData.voiceIndex;
					}
				}
			}
		}
		GameData.sfxLengthF = 5;
		// musicNotesA is read only up to index 14; higher levels use a fixed tempo of 5.
		if (GameData.voiceVolume <= 14) {
			GameData.musicTempo = GameData.musicNotesA[GameData.voiceVolume];
		} else {
			GameData.musicTempo = 5;
		}
	}
	private void updateBoard() {
		int i;
		int i_max = 15;
		for (i = 0; i <= i_max; i++) {
			if (GameData.noteLength[i] != 0xFF) {
				// Each noteStart state moves length one step per call within its own range: state
				// 0 grows to 6, state 1 shrinks to 0, state 2 grows to 10, states 3 and 5 grow to
				// 7.
				if (GameData.noteStart[i] == 0) {
					if (GameData.noteLength[i] >= 0 &&
							GameData.noteLength[i] <= 5) {
						GameData.noteLength[i]++;
					}
				} else if (GameData.noteStart[i] == 1) {
					if (GameData.noteLength[i] >= 1 &&
							GameData.noteLength[i] <= 6) {
						GameData.noteLength[i]--;
					}
				} else if (GameData.noteStart[i] == 2) {
					if (GameData.noteLength[i] >= 0 &&
							GameData.noteLength[i] <= 9) {
						GameData.noteLength[i]++;
					}
				} else if (GameData.noteStart[i] == 3 || GameData.noteStart[i] == 5) {
					if (GameData.noteLength[i] >= 0 &&
							GameData.noteLength[i] <= 6) {
						GameData.noteLength[i]++;
					}
				}
			}
		}

		// State 1 makes every cell shrink; once cell 10 reaches 0, state 2 begins with a new
		// tempo.
		if (GameData.sfxEndB == 1) {
			for (i = 0; i <= 15; i++) {
				GameData.noteStart[i] = 1;
			}
			if (GameData.noteLength[10] == 0) {
				GameData.sfxEndB = 2;
			}
			if (GameData.sfxEndB == 2) {
				if (GameData.voiceVolume <= 14) {
					GameData.musicTempo = GameData.musicNotesB[GameData.voiceVolume];
				} else {
					// Beyond level 14 the tempo falls by one per level: voiceVolume 17 gives
					// musicNotesB[14] - 3.
					GameData.musicTempo = GameData.musicNotesB[14] - (GameData.voiceVolume - 14);
				}
				GameData.menuY = 20;
			}
		} else if (GameData.sfxEndB == 2) {
			for (i = 0; i <= 15; i++) {
				if (GameData.noteLength[i] != 0xFF) {
					// noteVelocity holds a partner cell index; at length 7 both partners drop to
					// 6, and state 3 sends them on to 10 while state 5 sends them back down.
					if (GameData.noteLength[i] == 7) {
						if (GameData.noteVelocity[i] != 0xFF) {
							if (GameData.noteStart[i] == 3) {
								GameData.noteLength[i] = 6;
								GameData.noteLength[GameData.noteVelocity[i]] = 6;
								GameData.noteStart[i] = 2;
								GameData.noteStart[GameData.noteVelocity[i]] = 2;
							} else if (GameData.noteStart[i] == 5) {
								GameData.noteLength[i] = 6;
								GameData.noteLength[GameData.noteVelocity[i]] = 6;
								GameData.noteStart[i] = 1;
								GameData.noteStart[GameData.noteVelocity[i]] = 1;
							}
						}
					}
					// Reaching 10 removes the cell, counts it in voiceTimer and uses up one
					// voiceStep; the last one moves sfxEndB to 3.
					if (GameData.noteLength[i] == 10) {
						GameData.noteLength[i] = 0xFF;
						GameData.voiceTimer++;
						GameData.voiceStep--;
						if (GameData.voiceStep == 0) {
							GameData.sfxEndB = 3;
							GameData.menuY = 13;
							GameData.padPatternB = MainCanvas.randomInt(11, 14);
							setCounters(0, 0, 8);
							GameScreen.setAction(808);
						} else {
							GameScreen.setAction(791);
						}
					}
				}
			}
		} else if (GameData.sfxEndB == 5) {
			// State 5 waits for cell 10 to reach 6 before returning to state 0.
			if (GameData.noteLength[10] == 6) {
				GameData.sfxEndB = 0;
			}
			if (GameData.sfxEndB == 0) {
				GameData.padPatternB = MainCanvas.randomInt(0, 5);
				if (GameData.voiceVolume <= 14) {
					GameData.musicTempo = GameData.musicNotesA[GameData.voiceVolume];
				} else {
					GameData.musicTempo = 5;
				}
			}
		}
	}
	private static void assignCell() {
		int i;
		int i_min = 0;
		int i_max = 19;
		i = i_min;
		// fill only the first free slot, then stop
		while (i <= i_max) {
			if (GameData.noteLength[i] != 0xFF) {
				i++;
			} else {
				GameData.noteLength[i] = MainCanvas.randomInt(0, 8);
				if (GameData.voiceVolume <= 4) {
					// For musicNotesH 2 this gives 132 + 24 = 156; above voiceVolume 4 this
					// happens only when chance(70) returns 1, though noteLength is set either way.
					GameData.noteTable[i] = 132 + GameData.musicNotesH[GameData.voiceVolume] * 12;
					GameData.noteVelocity[i] = 8;
					break;
				}
				GameData.musicBar = MainCanvas.chance(70);
				if (GameData.musicBar == 1) {
					GameData.noteTable[i] = 132 + GameData.musicNotesH[GameData.voiceVolume] * 12;
					GameData.noteVelocity[i] = 8;
					break;
				}
				break;
			}
		}
	}
	private static void moveCursor() {
		// sfxStartA picks the direction: 1 to 3 lower F, 5 to 7 raise it, 1, 7 and 8 lower E, 3 to
		// 5 raise E.
		if (GameData.sfxStartA <= 3) {
			GameData.sfxLengthF -= GameData.sfxLengthD;
		}
		if ((GameData.sfxStartA >= 5 &&
				GameData.sfxStartA < 8)) {
			GameData.sfxLengthF += GameData.sfxLengthD;
		}
		if ((GameData.sfxStartA == 1 ||
				GameData.sfxStartA == 8 ||
				GameData.sfxStartA == 7)) {
			GameData.sfxLengthE -= GameData.sfxLengthD;
		}
		if (GameData.sfxStartA >= 3 &&
				GameData.sfxStartA <= 5) {
			GameData.sfxLengthE += GameData.sfxLengthD;
		}
		// wrap around at the edges
		if (GameData.sfxLengthE < 0) {
			// One step past an edge jumps to the opposite edge instead of keeping the overshoot:
			// sfxLengthE of -3 becomes 125.
			GameData.sfxLengthE = 125;
		} else if (GameData.sfxLengthE > 125) {
			GameData.sfxLengthE = 0;
		}
		if (GameData.sfxLengthF < 0) {
			GameData.sfxLengthF = 110;
		} else if (GameData.sfxLengthF > 110) {
			GameData.sfxLengthF = 0;
		}
	}

}
