import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.midlet.MIDlet;

final class GameScreen2 extends GameScreen {

    private static int selectedIndex = -1;

    private void drawBaseFrame() {
        GameState.boardRight += computePayout();
    }

    /**
     * Index is musicFlag + 2. For example, musicFlag 3 bumps scratchBytes[5].
     */
    private static void prepareMiniGame() {
        if (GameState.statE >= 10) {
            GameState.scratchBytes[5 + GameState.musicFlag - 3]++;
        }
    }

    /**
     * Redraws until the direction changes. This relies on randomRange(1, 9) being able to return
     * more than one value, or the loop never ends.
     */
    private static void pickNewTarget() {
        int previous = GameState.titleX;

        while (GameState.titleX == previous) {
            GameState.titleX = Draw.randomRange(1, 9);
        }

    }

    private static void updateDecorations() {
        GameState.ticketCount = 0;

        // Loops until it finds an active slot holding 26. ticketCount ends at 2 if any active slot
        // holds 26, otherwise 1 if an active slot holds 25, otherwise 0.
        for (int i = 0; i < GameState.sampleCount && (GameState.waveBuffer[i] != 1 || GameState.waveSamples[i] != 25 && GameState.waveSamples[i] != 26 || (GameState.ticketCount = GameState.waveSamples[i] - 24) != 2); ++i) {
        }
    }

    /**
     * Inclusive square test. For example, centre 10,10 with range 3 accepts x and y from 7 to 13.
     */
    private static boolean isNear(int centerX, int centerY, int x, int y, int range) {
        return centerX - range <= x && centerX + range >= x && centerY - range <= y && centerY + range >= y;
    }

    private static void grantReward() {
        if (GameState.tileHeightA == 2) {
            GameState.rowCounts[5] = 1;
            GameState.colCounts[5] = 1;
        }

        // musicFlag 3 to 7 maps to entries 0 to 4. Entry 5 is set only through tileHeightA.
        if (GameState.musicFlag >= 3 && GameState.musicFlag <= 7) {
            GameState.rowCounts[GameState.musicFlag - 3] = 1;
        }

        if (GameState.musicFlag >= 3 && GameState.musicFlag <= 7) {
            GameState.colCounts[GameState.musicFlag - 3] = 1;
        }

    }

    /**
     * Splits the span from the current position to slot holdX into four marks. For example,
     * subtitleX 74 and waveEnvelope 106 give 74, 90, 100, 106; titleY 60 and waveMix 80 give 60,
     * 70, 79, 80. holdX has to index a slot here, and the -1 set by resetHelper would throw.
     */
    private static void computeBounds() {
        // The start points are kept in dimColor and warnColor because restoreBounds uses them as
        // the far end of its span.
        GameState.dimColor = GameState.subtitleX;
        GameState.warnColor = GameState.titleY;
        GameState.selectColor = GameState.waveEnvelope[GameState.holdX] - GameState.subtitleX;
        GameState.boardColors[0] = GameState.subtitleX;
        GameState.boardColors[1] = GameState.subtitleX + GameState.selectColor / 2;
        GameState.boardColors[2] = GameState.subtitleX + GameState.selectColor - 6;
        GameState.boardColors[3] = GameState.subtitleX + GameState.selectColor;
        GameState.selectColor = GameState.waveMix[GameState.holdX] - GameState.titleY;
        GameState.boardRowColors[0] = GameState.titleY;
        GameState.boardRowColors[1] = GameState.titleY + GameState.selectColor / 2;
        GameState.boardRowColors[2] = GameState.titleY + GameState.selectColor - 1;
        GameState.boardRowColors[3] = GameState.titleY + GameState.selectColor;
    }

    /**
     * scoreX - 1 indexes tileOffsets, so scoreX must be 1 to 6. For example, scoreX 2 gives
     * keyRepeat 21 plus a random step.
     */
    private static void tryBonus() {
        if (GameState.tileOffsets[GameState.scoreX - 1] >= 60) {
            GameState.charSetSize = 2;
            GameState.keyRepeat = (GameState.scoreX - 1) * 3 + 18 + Draw.randomRange(0, 3);
            GameState.hiScoreE = 0;
        }

    }

    private void toggleLight() {
        GameState.rotateSound = 0;

        // Same scan for 29 and 30: rotateSound ends at 2, 1 or 0.
        for (int i = 0; i < GameState.sampleCount && (GameState.waveBuffer[i] != 1 || GameState.waveSamples[i] != 29 && GameState.waveSamples[i] != 30 || (GameState.rotateSound = GameState.waveSamples[i] - 28) != 2); ++i) {
        }

        // With neither item active, every slot holding a value up to 5 is switched on and placed
        // at 42,105. Empty slots hold 255, so they are left alone.
        if (GameState.rotateSound == 0) {
            for (int i = 0; i < GameState.sampleCount; ++i) {
                if (GameState.waveSamples[i] <= 5) {
                    GameState.waveBuffer[i] = 1;
                    GameState.waveMix[i] = 42;
                    GameState.waveEnvelope[i] = 105;
                }
            }
        } else {
            GameScreen.assignSlots();
        }

    }

    /**
     * Holds every stat from 0 to 6... only stats 0 to 5 are clamped, into 0..100.
     */
    private static void clampStats() {
        for (int i = 0; i <= 5; ++i) {
            if (GameState.tileOffsets[i] >= 100) {
                GameState.tileOffsets[i] = 100;
            }

            if (GameState.tileOffsets[i] <= 0) {
                GameState.tileOffsets[i] = 0;
            }
        }

    }

    private static void startQuestScene() {
        if (GameState.menuX == 0 || GameState.menuX == 1) {
            GameState.menuX = 3;
            GameState.levelY = 80;
            GameState.linesX = 106;
            GameState.holdX = 250;
        }

    }

    /**
     * Writes six ints (24 bytes) to the config file. The buffer starts at 20 bytes and grows as
     * needed. A write error is ignored and whatever bytes were written are still saved.
     */
    private static void saveSettings() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(20);
        DataOutputStream out = new DataOutputStream(bytes);

        try {
            out.writeInt(GameState.selectedSlot);
            out.writeInt(GameState.fadeLevel);
            out.writeInt(GameState.threadTick);
            out.writeInt(GameState.flashLevel);
            out.writeInt(GameState.loadedSlot);
            out.writeInt(GameState.slotCount);
        } catch (Exception e) {
        }

        Storage.save(GameState.configFileName, bytes.toByteArray());

        try {
            out.close();
        } catch (Exception e) {
        }

    }

    /**
     * Restores the record written by saveProgress. Each field is read in exactly the order it was
     * written, so a field added, removed or moved on one side must change on the other too.
     */
    private static void loadStats() {
        byte[] data;
        if ((data = Storage.load(GameState.saveFileName)) != null) {
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bytes);

            try {
                for (int i = 0; i <= 5; ++i) {
                    GameState.tileOffsets[i] = in.readInt();
                }

                GameState.boardRight = in.readInt();
                GameState.screenWidth = in.readInt();
                GameState.menuX = in.readInt();
                GameState.rotateSound = in.readInt();
                GameState.hiScoreD = in.readInt();
                GameState.menuIndex = in.readInt();
                GameState.statG = in.readInt();
                GameState.statD = in.readInt();
                GameState.holdPiece = in.readInt();
                GameState.ghostY = in.readInt();
                GameState.linesY = in.readInt();
                GameState.statK = in.readInt();
                GameState.statA = in.readInt();
                GameState.panelHeight = in.readInt();
                GameState.previewX = in.readInt();
                GameState.hiScoreF = in.readInt();

                for (int i = 0; i <= 3; ++i) {
                    GameState.tileRowsB[i] = in.readInt();
                    GameState.tileRowsC[i] = in.readInt();
                }

                for (int i = 0; i <= 6; ++i) {
                    GameState.rowCounts[i] = in.readInt();
                    GameState.colCounts[i] = in.readInt();
                    GameState.statBuffer[i] = in.readInt();
                }

                // statG is stored twice in the record; on load this second value replaces the one
                // read earlier.
                GameState.statG = in.readInt();
                GameState.statF = in.readInt();
                GameState.statE = in.readInt();
                GameState.statJ = in.readInt();
                GameState.cursorX = in.readInt();
                GameState.statL = in.readInt();
                GameState.sfxLengthA = in.readInt();
                GameState.sfxLengthB = in.readInt();
                GameState.sfxLengthC = in.readInt();
                GameState.keyStates[0] = in.readInt();
                GameState.prevKeyStates[0] = in.readInt();
                GameState.keyStates[1] = in.readInt();
                GameState.prevKeyStates[1] = in.readInt();

                for (int i = 0; i <= 37; ++i) {
                    GameState.fontGlyphs[i] = in.readInt();
                }

                // The slot count is not stored, so the record only lines up when sampleCount
                // matches its value at save time.
                for (int i = 0; i < GameState.sampleCount; ++i) {
                    GameState.waveSamples[i] = in.readInt();
                    GameState.waveBuffer[i] = in.readInt();
                    GameState.waveMix[i] = in.readInt();
                    GameState.waveEnvelope[i] = in.readInt();
                }

                in.read(GameState.scratchBytes);
            } catch (Exception e) {
                GameState.tileStartA = 66;
            }

            try {
                in.close();
            } catch (Exception e) {
            }
        }

    }

    private static void copyAuxValue() {
        GameState.sfxVolumeA = GameState.tileRowsA[2];
    }

    /**
     * Starts each frame after a mode switch with the whole screen as the clip.
     */
    private static void beginFrame() {
        Draw.resetClip();
    }

    /**
     * Draws the recorded trail of mini-game 0: every ring entry that holds a frame (byteWave -1
     * is empty) at its point in the play area.
     */
    private static void drawTrail() {
        for (int i = 0; i < GameState.byteWave.length; i++) {
            if (GameState.byteWave[i] >= 0) {
                Draw.drawSprite(GameState.shortWaveA[i] + GameState.lockCount, GameState.shortWaveB[i] + GameState.clearCount, GameState.keyCodesAl[GameState.byteWave[i]]);
            }
        }
    }

    /**
     * Opens the intro scroll for a new game on its first picture.
     */
    private static void openGallery() {
        GameState.undoCount = 0;
    }

    /**
     * Rebuilds the marks from the current position out to the point saved by computeBounds.
     */
    private static void restoreBounds() {
        GameState.selectColor = GameState.dimColor - GameState.subtitleX;
        GameState.boardColors[0] = GameState.subtitleX;
        GameState.boardColors[1] = GameState.subtitleX + GameState.selectColor / 2;
        GameState.boardColors[2] = GameState.subtitleX + GameState.selectColor - 4;
        GameState.boardColors[3] = GameState.subtitleX + GameState.selectColor;
        GameState.selectColor = GameState.warnColor - GameState.titleY;
        GameState.boardRowColors[0] = GameState.titleY;
        GameState.boardRowColors[1] = GameState.titleY + GameState.selectColor / 2;
        GameState.boardRowColors[2] = GameState.titleY + GameState.selectColor - 1;
        GameState.boardRowColors[3] = GameState.titleY + GameState.selectColor;
    }

    /**
     * Saves only when musicFlag is 2 and tileHeightA is 0. The outcome goes to tileStartA: 59
     * after a good save (unless nextPiece is 20), 61 if writing failed, 63 if no save was tried.
     */
    private void saveProgress() {
        if (GameState.musicFlag == 2 && GameState.tileHeightA == 0) {
            boolean failed = true;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);

            try {
                for (int i = 0; i <= 5; ++i) {
                    out.writeInt(GameState.tileOffsets[i]);
                }

                out.writeInt(GameState.boardRight);
                out.writeInt(GameState.screenWidth);
                out.writeInt(GameState.menuX);
                out.writeInt(GameState.rotateSound);
                out.writeInt(GameState.hiScoreD);
                out.writeInt(GameState.menuIndex);
                out.writeInt(GameState.statG);
                out.writeInt(GameState.statD);
                out.writeInt(GameState.holdPiece);
                out.writeInt(GameState.ghostY);
                out.writeInt(GameState.linesY);
                out.writeInt(GameState.statK);
                out.writeInt(GameState.statA);
                out.writeInt(GameState.panelHeight);
                out.writeInt(GameState.previewX);
                out.writeInt(GameState.hiScoreF);

                for (int i = 0; i <= 3; ++i) {
                    out.writeInt(GameState.tileRowsB[i]);
                    out.writeInt(GameState.tileRowsC[i]);
                }

                for (int i = 0; i <= 6; ++i) {
                    out.writeInt(GameState.rowCounts[i]);
                    out.writeInt(GameState.colCounts[i]);
                    out.writeInt(GameState.statBuffer[i]);
                }

                // This second statG keeps the layout matching loadStats, which reads it at this
                // point as well.
                out.writeInt(GameState.statG);
                out.writeInt(GameState.statF);
                out.writeInt(GameState.statE);
                out.writeInt(GameState.statJ);
                out.writeInt(GameState.cursorX);
                out.writeInt(GameState.statL);
                out.writeInt(GameState.sfxLengthA);
                out.writeInt(GameState.sfxLengthB);
                out.writeInt(GameState.sfxLengthC);
                out.writeInt(GameState.keyStates[0]);
                out.writeInt(GameState.prevKeyStates[0]);
                out.writeInt(GameState.keyStates[1]);
                out.writeInt(GameState.prevKeyStates[1]);

                for (int i = 0; i <= 37; ++i) {
                    out.writeInt(GameState.fontGlyphs[i]);
                }

                for (int i = 0; i < GameState.sampleCount; ++i) {
                    out.writeInt(GameState.waveSamples[i]);
                    out.writeInt(GameState.waveBuffer[i]);
                    out.writeInt(GameState.waveMix[i]);
                    out.writeInt(GameState.waveEnvelope[i]);
                }

                out.write(GameState.scratchBytes);
                failed = false;
            } catch (Exception e) {
            }

            // This runs even when a write failed, so a cut-short record can be stored and later
            // read partly by loadStats.
            Storage.save(GameState.saveFileName, bytes.toByteArray());

            try {
                out.close();
            } catch (Exception e) {
            }

            if (!failed) {
                // loadedSlot is set before saveSettings so the config record written next already
                // holds it.
                GameState.loadedSlot = 1;
                saveSettings();
                if (GameState.nextPiece != 20) {
                    GameState.tileStartA = 59;
                }
            } else {
                GameState.tileStartA = 61;
            }
        } else {
            GameState.tileStartA = 63;
        }

    }

    /**
     * For example, tileIndexI 2 with a stat of 15 gives keyRepeat 7; 25 gives 6.
     */
    private static void updateStage() {
        if (GameState.tileOffsets[GameState.tileIndexI] < 10) {
            GameState.keyRepeat = GameState.tileIndexI * 3 + 2;
        } else if (GameState.tileOffsets[GameState.tileIndexI] < 20) {
            GameState.keyRepeat = GameState.tileIndexI * 3 + 1;
        } else {
            GameState.keyRepeat = GameState.tileIndexI * 3;
        }

        GameState.hiScoreE = 0;
    }

    private static void setCounters(int i, int j, int k) {
        GameState.sfxPitchD = 1;
        GameState.sfxPitchE = 0;
        GameState.sfxPitchF = k;
    }

    private void updatePlayer() {
        // Slots are filled from the front, and 255 marks the first empty one, so the scan stops
        // there. itemLayer is indexed by the slot value, so it must be longer than any value
        // stored.
        for (int i = 0; i < GameState.sampleCount && GameState.waveSamples[i] != 255; ++i) {
            if (GameState.itemLayer[GameState.waveSamples[i]] == 0 && GameState.waveBuffer[i] == 1) {
                switch (GameState.waveSamples[i]) {
                    // Each item has its own hit box. titleY is checked against waveMix and
                    // subtitleX against waveEnvelope. A hit picks a new direction.
                    case 24:
                        if (GameState.waveMix[i] - 19 <= GameState.titleY && GameState.waveMix[i] + 19 >= GameState.titleY && GameState.waveEnvelope[i] - 3 <= GameState.subtitleX && GameState.waveEnvelope[i] + 20 >= GameState.subtitleX) {
                            GameState.titleX = Draw.randomRange(1, 9);
                        }
                        break;
                    case 30:
                        if (GameState.waveMix[i] - 17 <= GameState.titleY && GameState.waveMix[i] + 17 >= GameState.titleY && GameState.waveEnvelope[i] + 3 <= GameState.subtitleX && GameState.waveEnvelope[i] + 10 >= GameState.subtitleX) {
                            GameState.titleX = Draw.randomRange(1, 9);
                        }
                        break;
                    case 31:
                        if (GameState.waveMix[i] - 10 <= GameState.titleY && GameState.waveMix[i] + 10 >= GameState.titleY && GameState.waveEnvelope[i] + 2 <= GameState.subtitleX && GameState.waveEnvelope[i] + 20 >= GameState.subtitleX) {
                            GameState.titleX = Draw.randomRange(1, 9);
                        }
                        break;
                    case 32:
                        if (GameState.waveMix[i] - 17 <= GameState.titleY && GameState.waveMix[i] + 17 >= GameState.titleY && GameState.waveEnvelope[i] + 3 <= GameState.subtitleX && GameState.waveEnvelope[i] + 20 >= GameState.subtitleX) {
                            GameState.titleX = Draw.randomRange(1, 9);
                        }
                }
            }
        }

        // Both coordinates move in the current direction, and only after the item checks have had
        // a chance to change it.
        GameState.titleY = GameState.shiftRight(GameState.titleX, GameState.titleY);
        GameState.subtitleX = GameState.shiftLeft(GameState.titleX, GameState.subtitleX);
        // Each stat counts ticks in kickOffsets[1] up to the limit in kickOffsets[0]. When it gets
        // there, the stat drops by sfxLengthA + 2 and the counter restarts.
        if (GameState.sfxVolumeC == 1) {
            for (int i = 0; i <= 5; ++i) {
                GameState.kickOffsets[1][i]++;
                if (GameState.kickOffsets[0][i] <= GameState.kickOffsets[1][i]) {
                    // Stat 3 drops only while stat 0 or 1 is at 30 or less. It gains 1 while any
                    // of stats 0 to 2 is at 90 or more, and both can happen on the same tick.
                    if (i == 3) {
                        if (GameState.tileOffsets[0] <= 30 || GameState.tileOffsets[1] <= 30) {
                            GameState.tileOffsets[i] -= GameState.sfxLengthA + 2;
                        }

                        if (GameState.tileOffsets[0] >= 90 || GameState.tileOffsets[1] >= 90 || GameState.tileOffsets[2] >= 90) {
                            ++GameState.tileOffsets[i];
                        }
                    } else {
                        GameState.tileOffsets[i] -= GameState.sfxLengthA + 2;
                    }

                    GameState.kickOffsets[1][i] = 0;
                    // Only the floor is enforced here. Values above 100 are left for clampStats.
                    if (GameState.tileOffsets[i] < 0) {
                        GameState.tileOffsets[i] = 0;
                    }
                }
            }
        }

        // Keeps titleY in 14..106 and subtitleX in 74..107, except when holdX is 255 or 247. Each
        // clamp also picks a new direction so the mover turns away from the edge.
        if (GameState.holdX != 255 && GameState.holdX != 247) {
            if (GameState.titleY > 106) {
                GameState.titleY = 106;
                pickNewTarget();
            }

            if (GameState.titleY < 14) {
                GameState.titleY = 14;
                pickNewTarget();
            }

            if (GameState.subtitleX < 74) {
                GameState.subtitleX = 74;
                pickNewTarget();
            }

            if (GameState.subtitleX > 107) {
                GameState.subtitleX = 107;
                pickNewTarget();
            }
        }

    }

    /**
     * statA runs from 0 to 5, so scoreThresholds needs at least six entries. The threshold is
     * compared with boardRight + panelHeight.
     */
    private void tryAdvanceLevel() {
        if (GameState.statA < 5) {
            if (GameState.scoreThresholds[GameState.statA + 1] <= GameState.boardRight + GameState.panelHeight) {
                GameScreen.setAction(808);
                GameState.hiScoreC = 0;
                ++GameState.statA;
                if (GameState.statA == 1) {
                    GameState.rowBuffer[6] = 0;
                }

                if (GameState.statA == 4) {
                    GameState.cursorX = 100000;
                }

                GameState.statB = 1;
                GameState.bgColor = 0;
                GameState.statC = 10 + Draw.randomRange(0, 3) * 5;
                // Bonus is the combined total divided by statC. For example, a total of 4000 with
                // statC 20 adds 200.
                GameState.boardRight += (GameState.boardRight + GameState.panelHeight) / GameState.statC;
            } else {
                GameState.statB = 0;
            }
        }

    }

    private static void setTierFromScore() {
        if (GameState.tileWidthC < 20) {
            GameState.menuY = 26;
        } else if (GameState.tileWidthC < 40) {
            GameState.menuY = 25;
        } else if (GameState.tileWidthC < 70) {
            GameState.menuY = 24;
        } else if (GameState.tileWidthC < 90) {
            GameState.menuY = 3;
        } else {
            GameState.menuY = 13;
        }

    }

    /**
     * Any fontSize outside 0 to 3 leaves musicVolume unchanged. The result depends on screenWidth,
     * so that has to be set first.
     */
    private static void setModeFlag() {
        switch (GameState.fontSize) {
            case 0:
                GameState.musicVolume = 3;
                break;
            case 1:
                GameState.musicVolume = 3;
                break;
            case 2:
                if (GameState.screenWidth == 0) {
                    GameState.musicVolume = 5;
                } else {
                    GameState.musicVolume = 3;
                }
                break;
            case 3:
                if (GameState.screenWidth == 0) {
                    GameState.musicVolume = 4;
                } else {
                    GameState.musicVolume = 3;
                }
        }

    }

    private void chooseMode() {
        // tileRowsA has to be filled by Draw.readClock before this runs.
        GameState.fontSize = Draw.chance(85);
        if (GameState.fontSize == 1) {
            // pick the mode from the first clock field read by Draw.readClock
            if (GameState.tileRowsA[0] < 7) {
                GameState.fontSize = 2;
            } else if (GameState.tileRowsA[0] < 17) {
                GameState.fontSize = 0;
            } else if (GameState.tileRowsA[0] <= 19) {
                GameState.fontSize = 1;
            } else {
                GameState.fontSize = 2;
            }
        } else {
            GameState.fontSize = 3;
        }

        // statE 1 overrides the roll and always forces mode 3.
        if (GameState.statE == 1) {
            GameState.fontSize = 3;
        }

        setModeFlag();
    }

    /**
     * Only scoreX 1 (stat 2) and scoreX 4 (stat 0) gain anything, capped at 100. For example,
     * holdY 30 adds 10.
     */
    private static void boostStat() {
        if (GameState.scoreX == 1) {
            GameState.tileOffsets[2] += GameState.holdY / 3;
            if (GameState.tileOffsets[2] > 100) {
                GameState.tileOffsets[2] = 100;
                return;
            }
        } else if (GameState.scoreX == 4) {
            GameState.tileOffsets[0] += GameState.holdY / 3;
            if (GameState.tileOffsets[0] > 100) {
                GameState.tileOffsets[0] = 100;
            }
        }

    }

    private static void resetHelper() {
        GameState.titleY = 60;
        GameState.subtitleX = 110;
        GameState.menuX = 0;
        GameState.holdX = -1;
    }

    private void drawFrameA() {
        GameScreen.assignSlots();

        // Only the first 10 bytes are cleared.
        for (int i = 0; i < 10; ++i) {
            GameState.scratchBytes[i] = 0;
        }

        GameState.shakeAmount = Draw.randomRange(0, 5);
        GameState.shakeTime = Draw.randomRange(0, 15);
        GameState.pieceX = Draw.randomRange(0, 23);
        GameState.bgColor = 0;
        GameState.piecePointsA = 0;
        GameState.optionIndex = 0;
        GameState.piecePointsB = 0;
        GameState.timer = 0;
        GameState.startLevel = -1;
        GameState.linesY = 1000;
        GameState.boardTop = 0;
        GameState.messageX = 0;
        GameState.titleY = 60;
        GameState.subtitleX = 110;
        GameState.menuX = 0;
        GameState.titleX = Draw.randomRange(1, 9);
        GameState.messageY = 0;
        GameState.messageX = 0;
        GameState.blinkOn = 0;
        GameState.backgroundType = 0;
        GameState.sfxPitchA = 0;
        GameState.tileOffsets[0] = 50;
        GameState.tileOffsets[1] = 68;
        GameState.tileOffsets[2] = 80;
        GameState.tileOffsets[3] = 100;
        GameState.tileOffsets[4] = 70;
        GameState.tileOffsets[5] = 68;
        GameState.tileIndexI = 0;
        GameState.blinkCount = 0;
        GameState.motionMode = 0;
        GameState.starCount = 0;
        GameState.linkCount = 0;
        GameState.glowStyle = 0;
        GameState.highlightIndex = 0;
        GameState.highlightType = 0;
        GameState.diplomaFlag = 0;
        GameState.boardLeft = -25;
        GameState.levelY = 60;
        // Copies subtitleX, so it must stay after subtitleX is set to 110.
        GameState.linesX = GameState.subtitleX;

        for (int i = 0; i <= 6; ++i) {
            GameState.statBuffer[i] = 0;
        }

        GameState.sessionsRemaining = 0;
        GameState.statD = 0;
        GameState.statE = 0;
        GameState.statF = 0;
        GameState.statG = 0;
        GameState.statH = 0;
        GameState.statI = 0;
        GameState.cursorX = 100000;
        GameState.sfxLengthA = -1;
        GameState.sfxLengthB = 0;
        GameState.type = 0;
        GameState.sessionsRemaining = 0;
        GameState.upgrade = -1;
        GameState.gemCount = 12;
        GameState.nextPiece = -1;
        GameState.tileHeightA = 0;
        GameState.score = -1;
        GameState.titleY = 60;
        GameState.subtitleX = 110;
        GameState.menuX = 0;
        GameState.menuSound = 0;
        GameState.holdX = -1;
        GameState.ghostMode = -1;
        // Fills tileRowsA before clockMark and chooseMode read it.
        Draw.readClock(GameState.tileRowsA);
        GameState.clockMark = GameState.tileRowsA[2];
        GameState.comboCount = 0;
        GameState.gameTime = 60;
        GameState.boardRight = 0;
        GameState.hiScoreF = 0;
        GameState.previewX = 2;

        // 255 marks an empty slot, and updatePlayer stops at the first one. Slots 0 and 1 are then
        // filled with the two starting items.
        for (int i = 0; i < GameState.sampleCount; ++i) {
            GameState.waveSamples[i] = 255;
            GameState.waveMix[i] = 0;
            GameState.waveEnvelope[i] = 0;
            GameState.waveBuffer[i] = 0;
        }

        GameState.waveSamples[0] = 6;
        GameState.waveBuffer[0] = 1;
        GameState.waveMix[0] = 87;
        GameState.waveEnvelope[0] = 45;
        GameState.waveSamples[1] = 7;
        GameState.waveBuffer[1] = 1;
        GameState.waveMix[1] = 115;
        GameState.waveEnvelope[1] = 83;
        GameState.fontSize = 0;
        // screenWidth is zeroed before chooseMode because setModeFlag reads it.
        GameState.screenWidth = 0;
        chooseMode();
        setModeFlag();
        GameState.ticketCount = 0;
        GameState.rotateSound = 0;
        GameState.rotorCount = 0;
        GameState.clock = 0;
        GameState.fuelLevel = 0;
        GameState.gas = 0;
        GameState.panelHeight = 0;
        GameState.statK = 0;
        GameState.statA = 0;
        GameState.corners = 0;
        GameState.helpMessage = 0;
        GameState.hiScoreD = 100;
        GameState.statJ = 0;
        GameState.ghostY = 0;

        for (int i = 0; i <= 37; ++i) {
            GameState.fontGlyphs[i] = 0;
        }

        for (int i = 0; i <= 6; ++i) {
            GameState.rowCounts[i] = 0;
            GameState.colCounts[i] = 0;
        }

        GameState.spawnCooldown = 20;
        GameState.gemCount = 20;
        GameState.rowBuffer[0] = 10 + Draw.randomRange(0, 10);
        GameState.rowBuffer[1] = 20 + Draw.randomRange(0, 10);
        GameState.rowBuffer[2] = 20 + Draw.randomRange(0, 10);
        GameState.rowBuffer[6] = 0;
        GameState.sfxLengthC = 0;
    }


    private void showQuestIntro() {
        int item = GameState.fontData[GameState.statL];

        if (item < 1000) {
            // Values up to 10, and 945 to 999, skip placement and only try to advance.
            if (item <= 10 || item >= 945) {
                tryAdvanceLevel();
                return;
            }
            GameState.gridOriginY = 0;
            GameState.tweenDuration = 0;
            // This is an offset from 900: an item of 912 gives shadowColor 12 and panelData index
            // 12.
            GameState.shadowColor = item - 900;

            if (item >= 900) {
                GameState.boardRight += GameState.panelData[item - 900];
            }

            buyItem();
        } else {
            if (GameState.statL == 10) {
                GameState.previewY = 2;
                GameScreen.setAction(808);
            }

            // re-read: setAction may have changed the entry
            GameState.boardRight += GameState.fontData[GameState.statL];
        }

        tryAdvanceLevel();
    }

    private static void resolveFeValue() {
        int value;
        for (int i = 0; i < GameState.sampleCount; i++) {
            if (GameState.waveSamples[i] == GameState.fontData[GameState.statL] - 900) {
                value = GameState.panelData[GameState.fontData[GameState.statL] - 900];
                // The break is required: the entry has just been rewritten, so later passes would
                // compare against the new value.
                GameState.fontData[GameState.statL] = value;
                break;
            }
        }
    }

    private static void completeQuest() {
        GameState.statH = 0;
        // statL takes statE before statE is reset to 10 below, so these lines must keep their
        // order; fontGlyphs is indexed by the old statE.
        GameState.statL = GameState.statE;
        GameState.statG = 1;
        GameState.statD = 2;
        GameState.hiScoreF = 0;
        GameState.cursorX = 100_000;
        GameState.statF = 0;
        GameState.statE = 10;
        GameState.fontGlyphs[GameState.statL] = 1;
    }

    private static int computePayout() {
        int total = 0;

        switch(GameState.musicFlag) {
            case 3:
                // Any other sfxPitchF, or a musicFlag outside 3 to 7, pays 0.
                if (GameState.sfxPitchF == 2) {
                    total = GameState.arpPatternA * 100;
                }

                if (GameState.sfxPitchF == 5) {
                    total = GameState.arpPatternB * 100;
                }
                break;
            case 4:
                for (int i = 1; i < GameState.voiceVolume + 1; i++) {
                    // This runs voiceVolume times, adding voiceVolume squared times the score:
                    // volume 3 and score 50 give 450.
                    total += GameState.voiceVolume * GameState.levelScores[1][GameState.statA];
                }

                total += GameState.voiceTimer * GameState.levelSpeeds[1][GameState.statA];


                break;
            case 5:
                for (int i = 5; i <= GameState.voiceTimer; i++) {
                    // Integer division raises the weight every five ticks: voiceTimer 12 adds 5×1
                    // + 3×2 = 11 times the score.
                    total += i / 5 * GameState.levelScores[2][GameState.statA];
                }

                // This truncates to a multiple of ten, so 347 becomes 340.
                total = total / 10;
                total *= 10;

                total += GameState.voiceTimer * GameState.levelSpeeds[2][GameState.statA];
                break;
            case 6:
                total = GameState.levelScores[3][GameState.statA];

                for (int i = 1; i < GameState.voiceVolume + 1; i++) {
                    // The score is doubled voiceVolume times, so volume 3 multiplies it by 8.
                    total <<= 1;
                }

                total += GameState.voiceVolume * GameState.levelSpeeds[3][GameState.statA];
                break;
            case 7:
                for (int i = 10; i <= GameState.voiceTimer; i++) {
                    // Nothing accrues until voiceTimer reaches 10.
                    total += i / 10 * GameState.levelScores[4][GameState.statA];
                }

                total = total / 10;
                total *= 10;

                total += GameState.sfxEndD * GameState.levelSpeeds[4][GameState.statA];
                break;
        }

        return total;
    }

    private static void initRandomSlot() {
        int i = 0;

        while (true) {
            if (i <= GameState.boardWidth - 1) {
                // 255 marks a free slot; only the first free slot below boardWidth is filled, and
                // nothing changes when none is free.
                if (GameState.envelopeC[i] == 255) {
                    GameState.envelopeC[i] = Draw.randomRange(0, 16);

                    if (GameState.envelopeC[i] <= 4) {
                        // r*120/15 is exactly r*8, so a draw of 3 gives 9; envelopeC must be read
                        // here before it is overwritten with a code.
                        GameState.envelopeA[i] = -15 + GameState.envelopeC[i] * 120 / 15;
                        GameState.envelopeB[i] = 0;
                        GameState.envelopeC[i] = 6;
                    } else if (GameState.envelopeC[i] <= 9 && GameState.envelopeC[i] >= 5) {
                        GameState.envelopeA[i] = -15 + GameState.envelopeC[i] * 120 / 15;
                        GameState.envelopeB[i] = 140;
                        GameState.envelopeC[i] = 2;
                    } else if (GameState.envelopeC[i] <= 12 && GameState.envelopeC[i] >= 10) {
                        GameState.envelopeA[i] = -5;
                        GameState.envelopeB[i] = 0 + GameState.envelopeC[i] * 120 / 15;
                        GameState.envelopeC[i] = 4;
                    } else {
                        GameState.envelopeA[i] = 125;
                        GameState.envelopeB[i] = 0 + GameState.envelopeC[i] * 120 / 15;
                        GameState.envelopeC[i] = 8;
                    }

                    GameState.envelopeE[i] = 0;
                    GameState.envelopeD[i] = Draw.randomRange(1, 4);
                    GameState.envelopeF[i] = 0;

                    return;
                }

                i++;
                continue;
            }
            return;
        }
    }

    private void updateTimerScreen() {
        BitmapFont font = Draw.pageFont;
        int glyphWidth = font.lineHeight();

        // -1 marks the first frame, which wraps text 736 to width 84 and starts the scroll.
        if (GameState.charSet == -1) {
            GameState.charSet = 0;
            GameState.undoCount = 0;
            GameScreen.pageText = Texts.get(736);
            GameScreen.pageSegCount = GameScreen.wrapText(GameScreen.pageText, font, 84, GameScreen.pageSegs, 1);
            GameState.charIndex = glyphWidth * 4;
            GameState.nameCursor = GameState.charIndex;
            GameState.nameLength = GameScreen.pageSegCount * glyphWidth;
        }

        if (GameState.timerTicks == 20 || GameState.timerTicks == 5 || GameState.timerTicks == 19) {
            GameState.nameCursor -= 4;
        }

        int progress;

        // nameCursor starts at charIndex and drops by one per frame, four more on ticks 5, 19 and
        // 20, so progress reaches 100 once the cursor is at -nameLength.
        if ((progress = -GameState.nameCursor * 100 / GameState.nameLength) >= 100) {
            GameState.charSet++;
            GameState.sfxPitchF = 0;
            GameState.menuIndex = 0;
            copyAuxValue();
            drawFrameA();

            GameState.musicFlag = 2;

            Draw.readDate(GameState.tileRowsB);

            GameState.previewY = 1;

            GameScreen.resetAction();
            return;
        }

        Draw.clearScreen(0);
        Draw.setTextStyle(0, 17);

        int y = GameState.clearCount + 80 + GameState.nameCursor;

        for (int i = 0; i < GameScreen.pageSegCount; i++) {
            Draw.setClip(0, GameState.clearCount + 80, Draw.screenWidth, GameState.charIndex);

            // Each segment takes three entries: start index, end index, and an offset that is
            // halved to center the line on softDropCount.
            int startX = GameScreen.pageSegs[i * 3];
            int w = GameScreen.pageSegs[i * 3 + 1] - startX;
            int offset = GameScreen.pageSegs[i * 3 + 2];
            int x = GameState.softDropCount - offset / 2;

            font.drawSubstring(GameScreen.pageText, x, y, startX, w);

            y += glyphWidth;
        }

        GameState.nameCursor--;

        Draw.setColor(3);

        final int barWidth = 1;
        int marks = 2;
        int top = GameState.clearCount + 80 + barWidth;

        Draw.fillRect(GameState.lockCount, top, GameState.levelCount, top + marks);

        top = GameState.clearCount + 80 + barWidth + 5;
        Draw.fillRect(GameState.lockCount, top, GameState.levelCount, top + 1);

        top = GameState.clearCount + 80 + barWidth + (GameState.charIndex - 6) + 3;
        Draw.fillRect(GameState.lockCount, top - marks, GameState.levelCount, top);

        top = GameState.clearCount + 80 + barWidth + (GameState.charIndex - 6) + 3 - 4;
        Draw.fillRect(GameState.lockCount, top - marks, GameState.levelCount, top - 1);

        // undoCount is raised after drawing, so the sprite change shows on the next frame; it
        // stays within 0 to 2.
        Draw.drawSprite(GameState.lockCount, GameState.clearCount + 20, 729 + GameState.undoCount);

        if (progress > 30) {
            GameState.undoCount = 1;
        }

        if (progress > 60) {
            GameState.undoCount = 2;
        }

        GameState.lastIndexA = -1;
        GameState.lastIndexB = 759;
    }


    /**
     * Runs once per update as a state machine on GameState.menuX. The values it handles are 0 to 9,
     * and anything above 9 is reset to 0 first. All state lives in static GameState fields, so the
     * order of steps within one call decides which write wins.
     */
    private void updateBattle() {
        if(GameState.menuX>9)
            GameState.menuX=0;
        if(GameState.sfxPitchC==1&&GameState.tileRowsA[0]==12)
        {
            GameState.piecePointsA=1;
            GameState.clearSound=1;
            GameState.tileWidthA=114;
            GameState.tileWidthB=84;
            GameState.boardRight+=GameState.panelData[42];
            GameState.tileSpacingC=0;
        }
        // hiScoreE grows by sfxVolumeC on every call, and every keyRepeat re-pick and the event
        // below reset it to 0.
        GameState.hiScoreE+=GameState.sfxVolumeC;
        if(GameState.sfxVolumeF==1&&GameState.screenWidth>=1)
            GameState.boardRight-=GameState.scoreStep;
        if(GameState.piecePointsA==0&&GameState.tileHeightA==0&&GameState.clearSound==1&&GameState.menuX<=4)
            GameState.clearSound=0;
        GameState.tileWidthC=0;
        // Find the indices of the lowest and highest of the six values
        for(int i1=0;i1<=5;i1++)
        {
            // tileIndexI, J and K are not reset here, so they start from the previous call's picks
            // and must already lie in 0–5. The comparisons are strict, so a tie keeps the index
            // already held.
            for(int i2=0;i2<=5;i2++)
                if(GameState.tileOffsets[i1]<GameState.tileOffsets[i2])
                {
                    if(GameState.tileOffsets[i2]>GameState.tileOffsets[GameState.tileIndexJ])
                        GameState.tileIndexJ=i2;
                    // tileIndexK is the highest value outside index 3: a pair where either loop
                    // index is 3 never moves it. The timer branch near the end of the method
                    // relies on this.
                    if(GameState.tileOffsets[i2]>GameState.tileOffsets[GameState.tileIndexK]&&i1!=3&&i2!=3)
                        GameState.tileIndexK=i2;
                } else
                if(GameState.tileOffsets[i2]<GameState.tileOffsets[GameState.tileIndexI])
                    GameState.tileIndexI=i2;

        }

        // Integer mean of the six values, truncated. For example, 10+20+30+40+50+61 = 211, and
        // 211/6 = 35.
        GameState.tileWidthC=(GameState.tileOffsets[0]+GameState.tileOffsets[1]+GameState.tileOffsets[2]+GameState.tileOffsets[3]+GameState.tileOffsets[4]+GameState.tileOffsets[5])/6;
        // Picks whichever extreme sits closer to its end of a 0–100 scale. For example, lowest 15
        // and highest 90 gives 15 < 10, which is false, so the highest index is used. A tie also
        // goes to the highest.
        if(GameState.tileOffsets[GameState.tileIndexI]<100-GameState.tileOffsets[GameState.tileIndexJ])
            GameState.tileIndexL=GameState.tileIndexI;
        else
            GameState.tileIndexL=GameState.tileIndexJ;
        // menuY is left alone while menuX is 1. For index 0, a value above 10 keeps the previous
        // menuY.
        if(GameState.menuX!=1) {
            if(GameState.tileIndexL==0)
            {
                if(GameState.tileOffsets[0]<=10)
                    GameState.menuY=0;
            } else
            if(GameState.tileIndexL==1)
            {
                if(GameState.tileOffsets[1]<=10)
                    GameState.menuY=8;
                else
                if(GameState.tileOffsets[1]<=20)
                    GameState.menuY=6;
                else
                if(GameState.tileOffsets[1]<=30)
                    GameState.menuY=5;
                else
                    GameState.menuY=0;
            } else
            if(GameState.tileIndexL==2)
            {
                if(GameState.tileOffsets[2]<=10)
                    GameState.menuY=10;
                else
                if(GameState.tileOffsets[2]>=90)
                    GameState.menuY=9;
                else
                    GameState.menuY=0;
            } else
            if(GameState.tileIndexL==3)
            {
                if(GameState.tileOffsets[3]<=10)
                    GameState.menuY=11;
                else
                if(GameState.tileOffsets[3]<=20)
                    GameState.menuY=10;
                else
                    GameState.menuY=0;
            } else
            if(GameState.tileIndexL==4)
            {
                // The order matters here: the 90 test must come before the 80 test, and values
                // from 31 to 79 give 0.
                if(GameState.tileOffsets[4]<=10)
                    GameState.menuY=12;
                else
                if(GameState.tileOffsets[4]<=30)
                    GameState.menuY=15;
                else
                if(GameState.tileOffsets[4]>=90)
                    GameState.menuY=14;
                else
                if(GameState.tileOffsets[4]>=80)
                    GameState.menuY=3;
                else
                    GameState.menuY=0;
            } else
            if(GameState.tileIndexL==5)
                if(GameState.tileOffsets[5]<=10)
                    GameState.menuY=21;
                else
                if(GameState.tileOffsets[5]<=30)
                    GameState.menuY=18;
                else
                if(GameState.tileOffsets[5]<=40)
                    GameState.menuY=1;
                else
                if(GameState.tileOffsets[5]>=90)
                    GameState.menuY=13;
                else
                if(GameState.tileOffsets[5]>=70)
                    GameState.menuY=3;
                else
                    GameState.menuY=0;
        }
        // Counts each change of tileRowsA[2] in either direction, and timeY remembers the last
        // value seen.
        if(GameState.tileRowsA[2]>GameState.timeY||GameState.tileRowsA[2]<GameState.timeY)
        {
            GameState.previewSize++;
            GameState.timeY=GameState.tileRowsA[2];
        }
        // For example, tileOffsets[2] = 70 gives boardLeft 35.
        GameState.boardLeft=GameState.tileOffsets[2]/2;
        // These reverts run on every call, so charSetSize 2 or 4 falls back to 1 on every call
        // while the row stays a multiple of 10.
        if(GameState.charSetSize==2&&GameState.tileRowsA[2]%10==0)
            GameState.charSetSize=1;
        if(GameState.charSetSize==3&&GameState.tileRowsA[2]>20)
            GameState.charSetSize=1;
        if(GameState.charSetSize==4&&GameState.tileRowsA[2]%10==0)
            GameState.charSetSize=1;
        if(GameState.charSetSize==0&&GameState.menuX==0&&Draw.chance(30)==1)
        {
            if(Draw.randomRange(1,3)==0)
            {
                GameState.charSetSize=1;
                // 6 stands for no tile index. The charSetSize 1 block checks for it before
                // indexing tileOffsets.
                GameState.keyRepeat=GameState.tileIndexI;
                if(GameState.fontSize>=2&&GameState.screenWidth==0)
                    GameState.keyRepeat=6;
            } else
            {
                GameState.charSetSize=2;
                if(GameState.tileOffsets[GameState.tileIndexI]<50)
                    updateStage();
                else
                    GameState.keyRepeat=Draw.randomRange(40,43);
                // These overrides run in this order, so the last one that matches decides
                // keyRepeat, even after updateStage.
                if(GameState.sfxVolumeC==1 && GameState.fontSize >= 2 && GameState.screenWidth == 0)
                    GameState.keyRepeat=Draw.randomRange(36,39);
                if(GameState.fontSize<=1 && GameState.screenWidth == 1)
                    GameState.keyRepeat=39;
                if(GameState.sfxVolumeC==1 && GameState.tileWidthC<=19)
                    GameState.keyRepeat=Draw.randomRange(56, 61);                
                GameState.hiScoreE=0;
            }
        }        
        if(GameState.charSetSize==2)
        {
            // While keyRepeat is 18–35, a re-pick happens only on rows that are multiples of 5.
            // Outside that range it happens only when sfxVolumeC is 1. hiScoreE is cleared with
            // every re-pick.
            if(GameState.keyRepeat>=18&&GameState.keyRepeat<=35)
            {
                if(GameState.tileRowsA[2]%5==0)
                    if(GameState.tileOffsets[GameState.tileIndexI]<50){
                        updateStage();
                        GameState.hiScoreE=0;
                    }
                    else{
                        GameState.keyRepeat=Draw.randomRange(40,43);
                        GameState.hiScoreE=0;
                    }
            } else
            if(GameState.sfxVolumeC==1)
                if(GameState.tileOffsets[GameState.tileIndexI]<50){
                    updateStage();
                    GameState.hiScoreE=0;
                }else{
                    GameState.keyRepeat=Draw.randomRange(40,43);
                    GameState.hiScoreE=0;
                }
            if(GameState.sfxVolumeC==1 && GameState.fontSize >= 2&& GameState.screenWidth == 0)
                GameState.keyRepeat=Draw.randomRange(36,39);
            if(GameState.fontSize<=1&& GameState.screenWidth == 1)
                GameState.keyRepeat=39;
            if(GameState.sfxVolumeC==1&& GameState.tileWidthC<=19)
                GameState.keyRepeat=Draw.randomRange(56,61);
        }
        if(GameState.charSetSize==1)
        {
            GameState.charSetSize=1;
            // Re-aims at the current lowest index on every call, and drops back to 0 once that
            // value passes 50.
            GameState.keyRepeat=GameState.tileIndexI;
            if(GameState.fontSize>=2&&GameState.screenWidth==0)
                GameState.keyRepeat=6;
            if(GameState.keyRepeat!=6&&GameState.tileOffsets[GameState.keyRepeat]>50)
                GameState.charSetSize=0;
        }
        // Outside menuX 0–2, charSetSize is forced to 0 unless it is 4.
        if(GameState.menuX!=0&&GameState.menuX!=2&&GameState.charSetSize!=4&&GameState.menuX!=1)
            GameState.charSetSize=0;
        // After timeX changes of tileRowsA[2], menuX alternates: 0 becomes 1 with a period of 8,
        // and 1 becomes 0 with a period of 35. timeY is set one below the current row, so the next
        // call already counts one change if the row has not moved.
        if(GameState.previewSize>=GameState.timeX)
        {
            GameState.timeY=GameState.tileRowsA[2]-1;
            GameState.previewSize=0;
            switch(GameState.menuX)
            {
            case 0:
                GameState.charSetSize=0;
                GameState.menuX=1;
                GameState.timeX=8;
                break;

            case 1:
                GameState.menuX=1;
                if(GameState.menuY==18&&GameState.tileOffsets[GameState.tileIndexI]<50)
                {
                    GameState.charSetSize=2;
                    updateStage();
                }
                GameState.menuX=0;
                GameState.timeX=35;
                setTierFromScore();
                GameState.menuSpacing=0;
                break;

            default:
                break;
            }
        }
        if(GameState.menuX==0&&GameState.moveSound==1&&Draw.chance(15)==1)
        {
            if(GameState.charSetSize==1)
                GameState.charSetSize=0;
            GameState.menuX=2;
            // Builds a profile from cellGap = boardLeft with integer division. For example, 40
            // gives 0, 10, 30, 40, 30, 10. Only entries 0–3 are later read, by scoreY.
            GameState.cellGap=GameState.boardLeft;
            GameState.boardColors[0]=0;
            GameState.boardColors[1]=GameState.cellGap/2/2;
            GameState.boardColors[2]=(GameState.cellGap+GameState.cellGap/2)/2;
            GameState.boardColors[3]=GameState.cellGap;
            GameState.boardColors[4]=(GameState.cellGap+GameState.cellGap/2)/2;
            GameState.boardColors[5]=GameState.cellGap/2/2;
        }
        if(GameState.menuX==0)
            if(GameState.tileOffsets[GameState.tileIndexI]>50)
            {
                // The chance argument depends on the lowest value: 5 above 50, 10 above 30, 15
                // above 15, and 20 otherwise.
                if(Draw.chance(5)==1)
                {
                    GameState.menuX=3;
                    GameScreen.chooseTarget();
                }
            } else
            if(GameState.tileOffsets[GameState.tileIndexI]>30)
            {
                if(Draw.chance(10)==1)
                {
                    GameState.menuX=3;
                    GameScreen.chooseTarget();
                }
            } else
            if(GameState.tileOffsets[GameState.tileIndexI]>15)
            {
                if(Draw.chance(15)==1)
                {
                    GameState.menuX=3;
                    GameScreen.chooseTarget();
                }
            } else
            if(Draw.chance(20)==1)
            {
                GameState.menuX=3;
                GameScreen.chooseTarget();
            }
        if(GameState.timeX==5&&GameState.menuX==1&&GameState.charSetSize!=4)
            GameState.keyRepeat=GameState.tileIndexI;
        // rowBuffer[0..6] are the timers checked below. They advance only while sfxVolumeC is 1
        // and previewX is 2.
        if(GameState.sfxVolumeC==1 && GameState.previewX==2)
            for(int i1=0;i1<=6;i1++)
                GameState.rowBuffer[i1]++;

        // Only the first due timer in the order 1, 0, 2, 6 is handled per call, and the others
        // wait. Each handled timer is reset even when its action is skipped.
        if(GameState.statG==-1 && GameState.menuScroll!=1&&GameState.optionIndex!=1&&(GameState.menuX==0||GameState.menuX==1))
        {
            if(GameState.rowBuffer[1]>=GameState.clearBonus+GameState.speedTable[GameState.statA])
            {
                // This start condition, and the ones for the other timers, run only while cursorY
                // and nextPiece are both -1 and holdX is not 247 or 248, so a new action never
                // overlaps a pending one.
                if(GameState.cursorY==-1&&GameState.nextPiece==-1&&GameState.holdX!=247&&GameState.holdX!=248&&GameState.dropSound==1)
                {
                    GameState.cursorY=0;
                    GameState.pieceY=0;
                }
                GameState.rowBuffer[1]=0;
            } else
            if(GameState.rowBuffer[0]>=GameState.levelBonus+GameState.dropTable[GameState.statA])
            {
                if(GameState.statE>=10)
                {
                    if(GameState.cursorY==-1&&GameState.nextPiece==-1&&GameState.holdX!=247&&GameState.holdX!=248&&Draw.randomRange(0,3)==0&&(GameState.menuX==0||GameState.menuX==1))
                    {
                        GameState.menuX=3;
                        GameState.levelY=60;
                        GameState.linesX=106;
                        // holdX 249 with target (60,106). It is handled by the holdX chain in
                        // menuX 3.
                        GameState.holdX=249;
                    }
                    GameState.rowBuffer[0]=0;
                } else
                {
                    GameState.rowBuffer[0]=0;
                }
            } else
            if(GameState.rowBuffer[2]>=GameState.dangerLine+GameState.gravityTable[GameState.statA])
            {
                if(GameState.cursorY==-1&&GameState.nextPiece==-1&&GameState.holdX!=247&&GameState.holdX!=248)
                {
                    // cellGap is reused here as a tile index. It holds the highest index outside 3
                    // when that value lies further above 100 than the lowest lies above 0. For
                    // example, lowest 20 and highest 85 gives 80 < 85, so the highest index is
                    // used.
                    if(100-GameState.tileOffsets[GameState.tileIndexI]<GameState.tileOffsets[GameState.tileIndexK])
                        GameState.cellGap=GameState.tileIndexK;
                    else
                        GameState.cellGap=GameState.tileIndexI;
                    GameState.pieceRot=0;
                    // Values of 70 or more map index 0,1,2,4,5 to pieces 0–4, and values of 30 or
                    // less map them to pieces 5–9. Values from 31 to 69 leave nextPiece at -1.
                    // Index 3 has only the low branch.
                    switch(GameState.cellGap)
                    {
                    case 0:
                        if(GameState.tileOffsets[GameState.cellGap]>=70)
                            GameState.nextPiece=0;
                        else
                        if(GameState.tileOffsets[GameState.cellGap]<=30)
                            GameState.nextPiece=5;
                        break;

                    case 1:
                        if(GameState.tileOffsets[GameState.cellGap]>=70)
                            GameState.nextPiece=1;
                        else
                        if(GameState.tileOffsets[GameState.cellGap]<=30)
                            GameState.nextPiece=6;
                        break;

                    case 2:
                        if(GameState.tileOffsets[GameState.cellGap]>=70)
                            GameState.nextPiece=2;
                        else
                        if(GameState.tileOffsets[GameState.cellGap]<=30)
                            GameState.nextPiece=7;
                        break;

                    case 3:
                        if(GameState.tileOffsets[GameState.cellGap]<=30)
                            GameState.nextPiece=Draw.randomRange(5,8);
                        break;

                    case 4:
                        if(GameState.tileOffsets[GameState.cellGap]>=70)
                            GameState.nextPiece=3;
                        else
                        if(GameState.tileOffsets[GameState.cellGap]<=30)
                            GameState.nextPiece=8;
                        break;

                    case 5:
                        if(GameState.tileOffsets[GameState.cellGap]>=70)
                            GameState.nextPiece=4;
                        else
                        if(GameState.tileOffsets[GameState.cellGap]<=30)
                            GameState.nextPiece=9;
                        break;
                    }
                }
                GameState.rowBuffer[2]=0;
            } else                                                                                       
            if(GameState.rowBuffer[6]>=GameState.idleLimit)
            {
                if(GameState.cursorY==-1&&GameState.nextPiece==-1&&GameState.holdX!=247&&GameState.holdX!=248&&GameState.statA>=1)
                    if(GameState.cellSize==0)
                    {
                        if(Draw.randomRange(0, 1)==0)
                        {
                            GameState.pieceRot=-1;
                            GameState.nextPiece=20;
                            applyStageBonus();
                        }
                    } else
                    {
                        GameState.boardBottom=2;
                    }
                GameState.rowBuffer[6]=0;
            }
        }
        // The pre-increment runs only when every earlier condition holds, because of short-circuit
        // evaluation. pieceY starts at 0 when cursorY is set to 0, so cursorY goes back to -1 on
        // the tenth qualifying call.
        if(GameState.sfxVolumeC==1&&GameState.cursorY==0&&GameState.menuScroll==0&&GameState.dropSound==1&&++GameState.pieceY==10)
            GameState.cursorY=-1;
        // For example, blink 1 gives 5+3 = 8.
        if(GameState.holdX==254)
            GameState.panelY=5+Draw.blink*3;
        switch(GameState.menuX)
        {
        default:
            break;

        case 3:
            GameState.tileIndexC=Draw.blink;
            GameState.tileIndexD=13;
            GameState.tileIndexE=0;
            GameState.tileIndexH=0;
            // titleX is picked from where (titleY, subtitleX) lies relative to the target (levelY,
            // linesX), with a ±2 dead zone on each axis. Near the target row the choice is 2 or 6,
            // near its column 8 or 4, and otherwise 1, 3, 7 or 5 by quadrant.
            if(GameState.titleY>=GameState.levelY-2&&GameState.titleY<=GameState.levelY+2)
            {
                if(GameState.subtitleX>GameState.linesX)
                    GameState.titleX=2;
                else
                    GameState.titleX=6;
            } else
            if(GameState.subtitleX>=GameState.linesX-2&&GameState.subtitleX<=GameState.linesX+2)
            {
                if(GameState.titleY>GameState.levelY)
                    GameState.titleX=8;
                else
                    GameState.titleX=4;
            } else
            if(GameState.subtitleX>GameState.linesX)
            {
                if(GameState.titleY>GameState.levelY)
                    GameState.titleX=1;
                else
                    GameState.titleX=3;
            } else
            if(GameState.titleY>GameState.levelY)
                GameState.titleX=7;
            else
                GameState.titleX=5;
            updatePlayer();
            // holdX values from 246 to 255 are fixed step codes and are not item slots. Only other
            // values index waveSamples.
            if(GameState.holdX==254)
            {
                // 254 leads to 255, and 248 leads to 247. Each retargets to (116,85) and stays in
                // menuX 3 for another walk.
                if(isNear(GameState.levelY,GameState.linesX,GameState.titleY,GameState.subtitleX,5))
                {
                    GameScreen.setAction(791);
                    GameState.clearSound=1;
                    GameState.levelY=116;
                    GameState.linesX=85;
                    GameState.holdX=255;
                    GameState.menuX=3;
                }
            } else
            if(GameState.holdX==253)
            {
                if(isNear(GameState.levelY,GameState.linesX,GameState.titleY,GameState.subtitleX,5))
                    GameState.menuX=5;
            } else
            if(GameState.holdX==255)
            {
                if(isNear(GameState.levelY,GameState.linesX,GameState.titleY,GameState.subtitleX,5))
                {
                    GameState.cellGap=0;
                    GameState.tileHeightA=5;
                }
            } else
            if(GameState.holdX==250)
            {
                if(isNear(GameState.levelY,GameState.linesX,GameState.titleY,GameState.subtitleX,5))
                    GameState.menuX=5;
            } else
            if(GameState.holdX==249)
            {
                if(isNear(GameState.levelY,GameState.linesX,GameState.titleY,GameState.subtitleX,5))
                    GameState.tileStartA=71;
            } else
            if(GameState.holdX==248)
            {
                if(isNear(GameState.levelY,GameState.linesX,GameState.titleY,GameState.subtitleX,5))
                {
                    GameScreen.setAction(791);
                    GameState.clearSound=1;
                    GameState.levelY=116;
                    GameState.linesX=85;
                    GameState.holdX=247;
                    GameState.menuX=3;
                }
            } else
            if(GameState.holdX==247)
            {
                if(isNear(GameState.levelY,GameState.linesX,GameState.titleY,GameState.subtitleX,5))
                {
                    // rowBuffer[4] is cleared here because menuX 7 waits on it against fadeSteps.
                    // holdPiece is then copied into nextPiece.
                    GameState.rowBuffer[4]=0;
                    GameState.menuX=7;
                    GameState.holdPiece=Draw.randomRange(10,15);
                    GameScreen.setAction(791);
                    GameState.holdX=246;
                }
            } else
            if(GameState.waveSamples[GameState.holdX]<=5||GameState.waveSamples[GameState.holdX]>=42)
            {
                if(isNear(GameState.levelY,GameState.linesX,GameState.titleY,GameState.subtitleX,10))
                {
                    GameState.menuX=4;
                    GameState.scoreY=0;
                    GameState.levelX=-1;
                    // levelUpSound keeps the item slot just reached, and every ending branch in
                    // menuX 4 sets it back to -1.
                    GameState.levelUpSound=GameState.holdX;
                }
            } else
            if(GameState.levelY-GameState.endingData[GameState.waveSamples[GameState.holdX]]<=GameState.titleY&&GameState.levelY+GameState.endingData[GameState.waveSamples[GameState.holdX]]>=GameState.titleY&&GameState.linesX-6<=GameState.subtitleX&&GameState.linesX+10>=GameState.subtitleX)
            {
                GameState.menuX=4;
                GameState.levelUpSound=GameState.holdX;
                GameState.scoreY=0;
                GameState.levelX=-1;
                if(GameState.waveSamples[GameState.holdX]>=19&&GameState.waveSamples[GameState.holdX]<=24)
                {
                    // Samples 19–24 and 41 call computeBounds here. restoreBounds runs at step 75
                    // of the 19–21 and 23–24 sequences.
                    computeBounds();
                    GameState.boardTop=0;
                }
                if(GameState.waveSamples[GameState.holdX]==41)
                {
                    computeBounds();
                    GameState.boardTop=0;
                }
            }
            break;

        case 2:
            // menuX 2 lasts six calls, then returns to 0 and resets boardTop.
            if(++GameState.boardTop>=6)
            {
                GameState.boardTop=0;
                GameState.menuX=0;
            }
            setTierFromScore();
            updatePlayer();
            break;

        case 0:
            setTierFromScore();
            updatePlayer();
            break;

        case 4:
            if(GameState.holdX<=240)
            {
                switch(GameState.waveSamples[GameState.holdX])
                {
                default:
                    if(GameState.scoreY>=50)
                    {
                        GameState.menuX=2;
                        GameState.levelUpSound=-1;
                        GameScreen.updatePetFrame();
                    }
                    break;

                case 44:
                case 43:
                case 42:
                    if(GameState.scoreY==1)
                        GameScreen.setAction(804);
                    if(GameState.tileOffsets[0]>50)
                        GameState.menuY=16;
                    else
                        GameState.menuY=17;
                    if(GameState.scoreY==15)
                    {
                        // Each sample 42–44 gets three levelX frames. For example, sample 43 gives
                        // 21 at step 15, 22 at step 25 and 23 at step 30.
                        GameState.levelX=18+(GameState.waveSamples[GameState.holdX]-42)*3;
                        GameState.waveBuffer[GameState.holdX]=2;
                    } else
                    if(GameState.scoreY==25)
                        GameState.levelX=19+(GameState.waveSamples[GameState.holdX]-42)*3;
                    else
                    if(GameState.scoreY==30)
                        GameState.levelX=20+(GameState.waveSamples[GameState.holdX]-42)*3;
                    else
                    if(GameState.scoreY==40)
                    {
                        GameState.levelX=-1;
                        GameState.menuX=0;
                        // 255 marks the item slot as used up, and waveBuffer is cleared with it.
                        GameState.waveSamples[GameState.holdX]=255;
                        GameState.waveBuffer[GameState.holdX]=0;
                        GameScreen.compactSlots();
                        GameState.levelUpSound=-1;
                        boostStat();
                        GameScreen.endAction();
                        GameScreen.setAction(804);
                        tryBonus();
                    }
                    break;

                case 41:
                    if(GameState.scoreY==3)
                        GameScreen.setAction(805);
                    if(GameState.scoreY>3)
                    {
                        GameState.menuY=13;
                        GameState.levelX=41;
                        if(Draw.blink==0)
                            GameState.subtitleX-=3;
                        else
                            GameState.subtitleX=GameState.blinkPhase;
                    } else
                    {
                        GameState.titleY=GameState.boardRowColors[GameState.scoreY];
                        // blinkPhase keeps the position from step 3, so later steps can snap
                        // subtitleX back to it.
                        GameState.blinkPhase=GameState.subtitleX=GameState.boardColors[GameState.scoreY];
                    }
                    if(GameState.scoreY==50)
                    {
                        GameState.menuX=0;
                        GameState.levelUpSound=-1;
                        GameState.levelX=-1;
                        GameScreen.endAction();
                        GameScreen.updatePetFrame();
                        tryBonus();
                    }
                    break;

                case 39:
                case 38:
                case 37:
                    GameState.levelX=32+Draw.frameCycle;
                    GameState.menuY=14;
                    if(GameState.scoreY==50)
                    {
                        GameState.menuX=0;
                        GameState.levelUpSound=-1;
                        GameScreen.endAction();
                        GameScreen.updatePetFrame();
                        tryBonus();
                    }
                    break;

                case 36:
                    GameState.menuY=2;
                    if(GameState.scoreY==50)
                    {
                        GameState.menuX=0;
                        GameState.levelUpSound=-1;
                        GameScreen.endAction();
                        GameScreen.updatePetFrame();
                        tryBonus();
                    }
                    break;

                case 34:
                    GameState.levelX=19+Draw.blink;
                    GameState.menuY=13;
                    if(GameState.scoreY==1)
                        GameScreen.setAction(806);
                    // fixedLine is assigned only at step 5, because the && short-circuits. When it
                    // draws 0 and piecePointsA is 0, a walk to (60,100) starts with holdX 253,
                    // which leads to menuX 5 on arrival.
                    if(GameState.scoreY==5 && (GameState.fixedLine = Draw.randomRange(0, 3))==0 &&GameState.piecePointsA==0)
                    {
                        GameState.piecePointsB=1;
                        GameState.cellGap=0;
                        GameState.tileWidthB=0;
                        GameState.tileWidthA=0;
                        GameState.tileHeightA=6;
                        GameState.menuX=3;
                        GameState.levelY=60;
                        GameState.linesX=100;
                        GameState.holdX=253;
                    }
                    if(GameState.scoreY==50)
                    {
                        GameState.menuX=0;
                        GameState.levelUpSound=-1;
                        GameScreen.endAction();
                        GameScreen.updatePetFrame();
                        tryBonus();
                    }
                    break;

                case 32:
                    if(GameState.scoreY==1)
                        GameScreen.setAction(805);
                    GameState.menuY=13;
                    GameState.levelX=17+Draw.blink;
                    if(GameState.scoreY>=50)
                    {
                        GameState.menuX=0;
                        GameState.levelUpSound=-1;
                        GameScreen.endAction();
                        GameScreen.updatePetFrame();
                        tryBonus();
                    }
                    break;

                case 31:
                    if(GameState.scoreY==1)
                        GameScreen.setAction(805);
                    GameState.menuY=13;
                    if(Draw.blink==1)
                        GameState.levelX=15;
                    else
                        GameState.levelX=-1;
                    if(GameState.scoreY>=50)
                    {
                        GameState.menuX=0;
                        GameState.levelUpSound=-1;
                        GameScreen.endAction();
                        GameScreen.updatePetFrame();
                        tryBonus();
                    }
                    break;

                case 29:
                case 30:
                    if(GameState.scoreY==0)
                    {
                        GameScreen.assignSlots();
                        GameScreen.setAction(796);
                        if(GameState.waveSamples[GameState.holdX]==29)
                            GameState.levelX=13;
                        if(GameState.waveSamples[GameState.holdX]==30)
                            GameState.levelX=14;
                        if(GameState.tileOffsets[0]>50)
                            GameState.menuY=16;
                        else
                            GameState.menuY=17;
                        // Scans tileFlags from 0 to 2+(rotateSound-1)*5; for example, rotateSound
                        // 2 gives 0–7. 255 marks an empty entry, and soundFlag becomes 1 at the
                        // first filled one.
                        for(int i1=0;i1<=2+(GameState.rotateSound-1)*5;i1++)
                        {
                            if(i1==2+(GameState.rotateSound-1)*5 && GameState.tileFlags[i1]==255 )
                                GameState.soundFlag=0;
                            if(GameState.tileFlags[i1]!=255)
                            {
                                GameState.soundFlag=1;
                                break;
                            }
                        }

                    }
                    if(GameState.scoreY==4)
                    {
                        for(int i1=0;i1<=2+(GameState.rotateSound-1)*5;i1++)
                        {
                            if(GameState.tileIndexI==3)
                            {
                                if(GameState.tileFlags[i1]!=255) {
                                    // While tileIndexI is 3, only an entry whose bannerData
                                    // hundreds digit is 4 is taken.
                                    if(GameState.bannerData[GameState.waveSamples[GameState.tileFlags[i1]]]/100==4) {
                                        GameState.waveBuffer[GameState.tileFlags[i1]]=1;
                                        GameState.waveMix[GameState.tileFlags[i1]]=GameState.titleY;
                                        GameState.waveEnvelope[GameState.tileFlags[i1]]=GameState.subtitleX;
                                        // Splits bannerData into holdY (value mod 100) and scoreX
                                        // (value / 100). For example, 437 gives holdY 37 and
                                        // scoreX 4.
                                        GameState.holdY=GameState.bannerData[GameState.waveSamples[GameState.tileFlags[i1]]]-(GameState.bannerData[GameState.waveSamples[GameState.tileFlags[i1]]]/100)*100;
                                        GameState.scoreX=GameState.bannerData[GameState.waveSamples[GameState.tileFlags[i1]]]/100;
                                        GameState.soundFlag=1;
                                        break;
                                    } else {
                                        GameState.levelX=-1;
                                        GameState.soundFlag=0;
                                    }
                                }
                            } else {
                                if(GameState.tileFlags[i1]!=255) {
                                    GameState.waveBuffer[GameState.tileFlags[i1]]=1;
                                    GameState.waveMix[GameState.tileFlags[i1]]=GameState.titleY;
                                    GameState.waveEnvelope[GameState.tileFlags[i1]]=GameState.subtitleX;
                                    GameState.holdY=GameState.bannerData[GameState.waveSamples[GameState.tileFlags[i1]]]-(GameState.bannerData[GameState.waveSamples[GameState.tileFlags[i1]]]/100)*100;
                                    GameState.scoreX=GameState.bannerData[GameState.waveSamples[GameState.tileFlags[i1]]]/100;
                                    GameState.soundFlag=1;
                                    break;
                                }
                            }
                        }
                    }else if(GameState.scoreY == 6) {
                        if(GameState.soundFlag==1) {
                            // Switches to the item held in tileFlags[0] and empties that entry.
                            // The increment after the switch makes the next step 1.
                            GameState.holdX=GameState.tileFlags[0];
                            GameState.scoreY=0;
                            GameState.levelX=-1;
                            GameState.soundFlag=0;
                            GameState.tileFlags[0]=255;
                        }else {
                            GameState.levelX=-1;
                            GameState.soundFlag=0;
                            GameState.menuY=21;
                        }
                    } else
                        GameState.menuY=21;
                    if(GameState.scoreY==50)
                    {
                        GameState.menuX=0;
                        GameState.menuY=21;
                        GameState.levelUpSound=-1;
                        GameScreen.endAction();
                        GameScreen.updatePetFrame();
                    }
                    break;

                case 27:
                case 28:
                    GameState.menuY=13;
                    if(GameState.scoreY<4)
                    {
                        // Each sample 27/28 uses a block of three frames. For example, sample 28
                        // at step 2 with blink 1 gives 35+3+1 = 39.
                        GameState.levelX=35+(GameState.waveSamples[GameState.holdX]-27)*3+Draw.blink;
                    } else if(GameState.scoreY<8)
                    {
                        GameState.levelX=7+(GameState.waveSamples[GameState.holdX]-27)*3+Draw.blink;
                        GameState.blinkPhase=8;
                    } else
                    {
                        // A new blinkPhase from 8 to 12 is drawn only when stepCycle is 0. 10 is
                        // remapped to 35 and 11 to 37, and only 35 adds the jitter.
                        if(Draw.stepCycle==0)
                            GameState.blinkPhase=Draw.randomRange(8,12);
                        if(GameState.blinkPhase==10)
                            GameState.blinkPhase=35;
                        if(GameState.blinkPhase==11)
                            GameState.blinkPhase=37;
                        if(GameState.blinkPhase==35)
                            GameState.levelX=GameState.blinkPhase+(GameState.waveSamples[GameState.holdX]-27)*3+Draw.blink;
                        else
                            GameState.levelX=GameState.blinkPhase+(GameState.waveSamples[GameState.holdX]-27)*3;
                    }
                    if(GameState.scoreY==50)
                    {
                        GameState.menuX=0;
                        GameState.menuSpacing=0;
                        GameState.levelUpSound=-1;
                        GameScreen.endAction();
                        GameScreen.updatePetFrame();
                        tryBonus();
                    }
                    break;

                case 23:
                case 24:
                    if(GameState.scoreY==3)
                        GameScreen.setAction(802);
                    // Sound 802 plays at step 3 and on every later multiple of 20.
                    if(GameState.scoreY!=0&&GameState.scoreY%20==0)
                        GameScreen.setAction(802);
                    if(GameState.scoreY==35&&Draw.randomRange(0,4)==1)
                        GameScreen.setAction(793);
                    if(GameState.scoreY==70&&Draw.randomRange(0,4)==1)
                        GameScreen.setAction(803);
                    if(GameState.scoreY<=3)
                    {
                        GameState.levelX=-1;
                        GameState.menuY=0;
                        GameState.titleY=GameState.boardRowColors[GameState.scoreY];
                        GameState.subtitleX=GameState.boardColors[GameState.scoreY];
                    } else
                    if(GameState.scoreY>3&&GameState.scoreY<=74)
                    {
                        GameState.menuY=8;
                        // For example, sample 24 with blink 0 gives (24-23)*2+3 = 5.
                        GameState.levelX=(GameState.waveSamples[GameState.holdX]-23)*2+3+Draw.blink;
                    } else
                    if(GameState.scoreY==75)
                        restoreBounds();
                    else
                    if(GameState.scoreY>=76&&GameState.scoreY<=79)
                    {
                        GameState.levelX=-1;
                        GameState.menuY=0;
                        // Steps 76–79 replay the first four positions from steps 0–3.
                        GameState.titleY=GameState.boardRowColors[GameState.scoreY-76];
                        GameState.subtitleX=GameState.boardColors[GameState.scoreY-76];
                    }
                    if(GameState.scoreY==80)
                    {
                        GameState.menuX=0;
                        GameState.levelUpSound=-1;
                        GameScreen.endAction();
                        GameScreen.setAction(803);
                        tryBonus();
                    }
                    break;

                case 22:
                    if(GameState.scoreY==3)
                        GameScreen.setAction(802);
                    if(GameState.scoreY!=0&&GameState.scoreY%20==0)
                        GameScreen.setAction(802);
                    if(GameState.scoreY==35&&Draw.randomRange(0,4)==1)
                        GameScreen.setAction(793);
                    if(GameState.scoreY==70&&Draw.randomRange(0,4)==1)
                        GameScreen.setAction(803);
                    if(GameState.scoreY<=3)
                    {
                        GameState.levelX=-1;
                        GameState.menuY=0;
                        GameState.titleY=GameState.boardRowColors[GameState.scoreY];
                        GameState.subtitleX=GameState.boardColors[GameState.scoreY];
                        GameState.menuSpacing=0;
                        GameState.menuSpacing=0;
                    }
                    if(GameState.scoreY>3&&GameState.scoreY<=74)
                    {
                        // For sample 22 this gives 3-2+blink, so 1 or more.
                        GameState.levelX=3+(GameState.waveSamples[GameState.holdX]-23)*2+Draw.blink;
                        GameState.menuY=8;
                    } else
                    if(GameState.scoreY<=79)
                        GameState.levelX=-1;
                    else
                    if(GameState.scoreY==80)
                    {
                        GameState.menuX=0;
                        GameState.levelUpSound=-1;
                        GameScreen.endAction();
                        GameScreen.setAction(803);
                        tryBonus();
                    }
                    break;

                case 19:
                case 20:
                case 21:
                    if(GameState.scoreY==3)
                        GameScreen.setAction(802);
                    if(GameState.scoreY!=0&&GameState.scoreY%20==0)
                        GameScreen.setAction(802);
                    if(GameState.scoreY==35&&Draw.randomRange(0,4)==1)
                        GameScreen.setAction(793);
                    if(GameState.scoreY==70&&Draw.randomRange(0,4)==1)
                        GameScreen.setAction(803);
                    if(GameState.scoreY<=3)
                    {
                        GameState.menuY=0;
                        GameState.titleY=GameState.boardRowColors[GameState.scoreY];
                        GameState.subtitleX=GameState.boardColors[GameState.scoreY];
                    } else
                    if(GameState.scoreY>3&&GameState.scoreY<=74)
                        GameState.menuY=8;
                    else
                    if(GameState.scoreY==75)
                        restoreBounds();
                    else
                    if(GameState.scoreY>=76&&GameState.scoreY<=79)
                    {
                        GameState.menuY=0;
                        GameState.titleY=GameState.boardRowColors[GameState.scoreY-76];
                        GameState.subtitleX=GameState.boardColors[GameState.scoreY-76];
                    }
                    if(GameState.scoreY==80)
                    {
                        GameState.menuX=0;
                        GameState.levelUpSound=-1;
                        GameScreen.endAction();
                        GameScreen.setAction(803);
                        tryBonus();
                    }
                    break;

                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    if(GameState.scoreY==1)
                    {
                        if(GameState.waveSamples[GameState.holdX]!=1&&GameState.waveSamples[GameState.holdX]<4)
                            GameScreen.setAction(804);
                        else
                            GameScreen.setAction(804);
                    }
                    if(GameState.tileOffsets[0]>50)
                        GameState.menuY=16;
                    else
                        GameState.menuY=17;
                    if(GameState.scoreY==15)
                    {
                        // Samples 0–5 use three frames each. For example, sample 2 gives 6, 7 and
                        // 8.
                        GameState.levelX=GameState.waveSamples[GameState.holdX]*3;
                        GameState.waveBuffer[GameState.holdX]=2;
                    } else
                    if(GameState.scoreY==25)
                        GameState.levelX=1+GameState.waveSamples[GameState.holdX]*3;
                    else
                    if(GameState.scoreY==30)
                        GameState.levelX=2+GameState.waveSamples[GameState.holdX]*3;
                    else
                    if(GameState.scoreY==40)
                    {
                        GameState.levelX=-1;
                        GameState.menuX=0;
                        GameState.waveSamples[GameState.holdX]=255;
                        GameState.waveBuffer[GameState.holdX]=0;
                        GameScreen.compactSlots();
                        GameState.levelUpSound=-1;
                        boostStat();
                        GameScreen.endAction();
                        GameScreen.assignSlots();
                        GameScreen.setAction(804);
                        tryBonus();
                    }
                    break;
                }
                // The increment comes after the switch, so each sequence sees scoreY 0 on its
                // first step. A case that sets scoreY to 0 resumes at step 1 on the next call.
                GameState.scoreY++;
            }
            // Backstop: while holdX is 240 or below, any menuX 4 sequence that has not ended
            // itself by step 115 returns to 0.
            if(GameState.scoreY>=115)
                GameState.menuX=0;
            break;
        }
        if(GameState.menuX==6)
        {
            if(GameState.rowBuffer[3]>=GameState.penaltyPoints)
            {
                GameState.tileHeightA=0;
                GameState.menuX=0;
                GameState.clearSound=1;
                // 114 and 84 are the same pair written to tileWidthA and tileWidthB at the start
                // of the method.
                GameState.titleY=114;
                GameState.subtitleX=84;
                GameState.menuX=0;
                GameState.holdX=0;
                GameScreen.setAction(791);
                // colCounts[6] becomes 1 on the setCounters(0,0,95) path, so that path runs at
                // most once. The other path leaves it 0.
                if(GameState.colCounts[6]==0&&Draw.randomRange(0, 1)==0)
                    if(GameState.ticketCount>=1)
                    {
                        setCounters(0, 0, 95);
                        GameState.rowCounts[6]=1;
                        GameState.colCounts[6]=1;
                    } else
                    {
                        setCounters(0, 1, 98);
                    }
            }
        } else
        if(GameState.menuX==7)
        {
            if(GameState.rowBuffer[4]>=GameState.fadeSteps)
            {
                GameState.tileHeightA=0;
                GameState.menuX=0;
                GameScreen.setAction(791);
                GameState.clearSound=1;
                GameState.titleY=114;
                GameState.subtitleX=84;
                GameState.menuX=0;
                GameState.holdX=0;
                GameState.pieceRot=0;
                GameState.nextPiece=GameState.holdPiece;
                applyStageBonus();
            }
        } else if(GameState.menuX==8)
        {
            if(GameState.rowBuffer[5]>=GameState.flashFrames)
            {
                GameState.tileHeightA=0;
                GameState.menuX=0;
                GameScreen.setAction(791);
                GameState.clearSound=1;
                GameState.titleY=114;
                GameState.subtitleX=84;
                GameState.menuX=0;
                GameState.holdX=0;
            }
        }else if(GameState.menuX==9)
        {
            // menuX 8 and 9 both wait on rowBuffer[5] against flashFrames.
            if(GameState.rowBuffer[5]>=GameState.flashFrames)
            {
                GameState.tileHeightA=0;
                GameState.menuX=0;
                GameScreen.setAction(791);
                GameState.clearSound=1;
                GameState.titleY=114;
                GameState.subtitleX=84;
                GameState.menuX=0;
                GameState.holdX=0;
            }
        }
        // This runs on every call while the mean stays at 5 or below, so sound 789 repeats each
        // call.
        if(GameState.tileWidthC<=5)
        {
            GameState.redoCount=737;
            GameState.replayLength=1;
            GameState.replayIndex=0;
            GameState.tileHeightA=7;
            GameScreen.setAction(789);
        }
        if(GameState.holdX==255)
            GameState.clearSound=1;
        if(GameState.holdX==247)
            GameState.clearSound=1;
        // Checked last, so menuX 7 overrides the holdX-based sets just above.
        if(GameState.menuX==7)
            GameState.clearSound=0;
        clampStats();
        if(GameState.menuX==0 && GameState.tileRowsA[2] % 20 == 0 && GameState.statD==0 && GameState.statG!=0 && GameState.statG!=1 && GameState.statG!=2)
        {
            // statD 1 stops this from firing again until something clears it. The row test
            // also has to hit a multiple of 20.
            GameState.statD=1;
            GameState.statG=9;
            if(Draw.randomRange(0, 2)==0)
                GameState.statI=Draw.randomRange(6, 24);
            else
                GameState.statI=Draw.randomRange(0, 6);
            GameState.hiScoreE=0;
        }
    }


	private void applyStageBonus() {
		switch (GameState.nextPiece) {
		case 11: {
			GameState.tileOffsets[5] += 5;
			GameState.gridOriginY = 0;
			GameState.tweenDuration = 0;
			GameState.shadowColor = Draw.randomRange(0, 6);
			GameState.boardRight += GameState.panelData[GameState.shadowColor];
			buyItem();
			GameState.tileOffsets[0] -= 5;
			GameState.tileOffsets[1] -= 5;
			clampStats();
			break;
		}
		case 12: {
			GameState.cellGap = Draw.randomRange(0, 200);
			GameState.gridOriginX = GameState.cellGap * 100;
			GameState.boardRight += GameState.gridOriginX;
			GameState.tileOffsets[0] -= 5;
			GameState.tileOffsets[1] -= 5;
			clampStats();
			// this case also runs the default step
			tryAdvanceLevel();
			break;
		}
		case 13: {
			GameState.tileOffsets[2] -= 10;
			GameState.tileOffsets[3] -= 10;
			GameState.tileOffsets[5] -= 10;
			GameState.tileOffsets[0] -= 5;
			GameState.tileOffsets[1] -= 5;
			clampStats();
			break;
		}
		case 14: {
			GameState.tileOffsets[2] -= 15;
			GameState.tileOffsets[3] -= 15;
			GameState.tileOffsets[5] -= 15;
			GameState.cellGap = Draw.randomRange(1, 6);
			// Division runs before multiplication, so the removed share is rounded down to whole
			// hundreds: boardRight 1234 with cellGap 3 gives 12 * 3 = 36.
			GameState.gridOriginX = GameState.boardRight / 100 * GameState.cellGap;
			GameState.boardRight -= GameState.gridOriginX;
			GameState.tileOffsets[0] -= 5;
			GameState.tileOffsets[1] -= 5;
			clampStats();
			break;
		}
		case 10: {
			GameState.tileOffsets[4] += 10;
			GameState.tileOffsets[5] += 10;
			GameState.tileOffsets[0] -= 5;
			GameState.tileOffsets[1] -= 5;
			clampStats();
			break;
		}
		case 20: {
			// Case 20 acts only when cellSize is 0, and then saves progress after shrinking
			// boardRight.
			if (GameState.cellSize == 0) {
				GameState.cellGap = Draw.randomRange(1, 6);
				GameState.gridOriginX = GameState.boardRight / 100 * GameState.cellGap;
				GameState.boardRight -= GameState.gridOriginX;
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
	private void resetMiniGame() {
		// Integer division: voiceTimer 9 adds 4 and 2.
		GameState.tileOffsets[4] += GameState.voiceTimer / 2;
		GameState.tileOffsets[5] += GameState.voiceTimer / 4;
		clampStats();
		GameState.fillAlpha = 4;
		GameState.glowRadius = 0;
	}
	final void drawSelection() {
		computeLayout();
		GameState.menuIndex = 0;
		GameState.sfxPitchD = 0;
		GameState.hiScoreA = 1;
		GameState.hiScoreB = 0;
		GameState.cellGap = 0;
		GameState.musicFlag = 0;
		GameState.gridOriginX = (GameState.savePath != null ? 5 : 4);
		GameState.gridOriginY = 0;
		GameState.gridColor = 0;
		GameState.replayLength = 0;
		GameState.tileStartA = 0;
		GameState.hiScoreC = -1;
		// These values are always replaced, either by the saved record or by the first-load
		// defaults.
		GameState.fadeLevel = 3;
		GameState.flashLevel = 1;
		GameState.threadTick = 1;
		boolean isFirstLoad = true;
		byte[] savedData;
		// The record is six ints in this order; if any read fails isFirstLoad stays true, so all
		// six fall back to the defaults below, including those already read.
		if ((savedData = Storage.load(GameState.configFileName)) != null) {
			final ByteArrayInputStream savedInput = new ByteArrayInputStream(savedData);
			final DataInputStream savedStream = new DataInputStream(savedInput);
			try {
				GameState.selectedSlot = savedStream.readInt();
				GameState.fadeLevel = savedStream.readInt();
				GameState.threadTick = savedStream.readInt();
				GameState.flashLevel = savedStream.readInt();
				GameState.loadedSlot = savedStream.readInt();
				GameState.slotCount = savedStream.readInt();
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
			GameState.selectedSlot = -1;
			GameState.fadeLevel = 3;
			GameState.threadTick = 1;
			GameState.flashLevel = 0;
			GameState.loadedSlot = 0;
			GameState.slotCount = 0;
		}
		GameState.tileStartB = 0;
		GameState.previewY = 0;
		// Clears seven entries, indices 0 to 6.
		for (int va_cntA = 0; va_cntA <= 6; va_cntA++) {
			GameState.rowCounts[va_cntA] = 0;
			GameState.colCounts[va_cntA] = 0;
		}
		GameState.nextPiece = 0;
	}
	private void endMiniGame() {
		int va_cnt = 0;
		if (GameState.fontGlyphs[GameState.statE] == 1 &&
				GameState.statE >= 10) {
			if (GameState.fontGlyphs[GameState.statE] == 1) {
				// Only the first qualifying of the 20 entries is recorded; entries whose flag at
				// fontGlyphs[11 + n] is 1 are skipped, and without a match hiScoreF keeps its old
				// value.
				for (va_cnt = 0; va_cnt <= 19; va_cnt++) {
					if (GameState.fontGlyphs[11 + va_cnt] != 1) {
						if (GameState.backgroundData[va_cnt] <= GameState.statA) {
							// hundreds digit of the requirement picks the check, the rest is the threshold
							if (GameState.iconData[va_cnt] / 100 == 1) {
								if (((GameState.cursorX % 10)) >=
										(GameState.iconData[va_cnt] % 100)) {
									GameState.hiScoreF = va_cnt + 1;
									break;
								}
							} else if (GameState.iconData[va_cnt] / 100 == 2) {
								// For a requirement of 203 and cursorX 4567, (4567 % 100) / 10 =
								// 6, which meets 3, so entry n sets hiScoreF to n + 1 and ends the
								// scan.
								if (((((GameState.cursorX % 100)) / 10)) >=
										(GameState.iconData[va_cnt] % 100)) {
									GameState.hiScoreF = va_cnt + 1;
									break;
								}
							} else if (GameState.iconData[va_cnt] / 100 == 3) {
								if (((((GameState.cursorX % 1000)) / 100)) >=
										(GameState.iconData[va_cnt] % 100)) {
									GameState.hiScoreF = va_cnt + 1;
									break;
								}
							} else if (GameState.iconData[va_cnt] / 100 == 4) {
								if (((((GameState.cursorX % 10000)) / 1000)) >=
										(GameState.iconData[va_cnt] % 100)) {
									GameState.hiScoreF = va_cnt + 1;
									break;
								}
							} else if (GameState.iconData[va_cnt] / 100 == 5) {
								if (((((GameState.cursorX % 100000)) / 10000)) >=
										(GameState.iconData[va_cnt] % 100)) {
									GameState.hiScoreF = va_cnt + 1;
									break;
								}
							} else if (GameState.iconData[va_cnt] / 100 == 6) {
								if ((((GameState.cursorX % 10))
										+ (((GameState.cursorX % 100)) / 10)
										+ (((GameState.cursorX % 1000)) / 100)
										+ (((GameState.cursorX % 10000)) / 1000)
										+ (((GameState.cursorX % 100000)) / 10000)) >=
										(GameState.iconData[va_cnt] % 100)) {
									GameState.hiScoreF = va_cnt + 1;
									break;
								}
							} else if (GameState.iconData[va_cnt] / 100 == 7) {
								// In the 700 range the remainder picks a fixed test on musicFlag
								// and another counter rather than a cursorX digit.
								if (GameState.iconData[va_cnt] - 700 == 1) {
									if (GameState.musicFlag == 4 &&
											GameState.voiceTimer >= 120) {
										GameState.hiScoreF = va_cnt + 1;
										break;
									}
								} else if (GameState.iconData[va_cnt] - 700 == 2) {
									if (GameState.musicFlag == 5 &&
											GameState.voiceTimer >= 40) {
										GameState.hiScoreF = va_cnt + 1;
										break;
									}
								} else if (GameState.iconData[va_cnt] - 700 == 3) {
									if (GameState.musicFlag == 6 &&
											GameState.voiceVolume + 1 >= 7) {
										GameState.hiScoreF = va_cnt + 1;
										break;
									}
								} else if (GameState.iconData[va_cnt] - 700 == 4) {
									if (GameState.musicFlag == 7 &&
											GameState.sfxEndD >= 50) {
										GameState.hiScoreF = va_cnt + 1;
										break;
									}
								}
							}
						}
					}
				}
			}
		}
		GameState.tileHeightA = 0;
		GameState.musicFlag = 2;
		GameState.menuX = 0;
		GameState.clearSound = 0;
		GameState.titleY = 115;
		GameState.subtitleX = 94;
		GameState.holdX = 0;
		GameState.menuSpacing = 0;
		GameState.sfxPitchD = 0;
		GameState.tileHeightC = 0;
		GameScreen.resetAction();
		tryAdvanceLevel();
		GameState.rotationTarget = 0;
		// Applies only when statD is 0 and statG is outside 0 to 2; statG 9 then keeps it from
		// running again.
		if (GameState.menuX == 0 &&
				GameState.statD == 0 &&
				GameState.statG != 0 &&
				GameState.statG != 1 &&
				GameState.statG != 2) {
			GameState.statD = 1;
			GameState.statG = 9;
			GameState.statI = Draw.randomRange(24, 30);
			GameState.hiScoreE = 0;
		}
		// sum of the five lowest decimal digits
		va_cnt = (GameState.cursorX % 10) + ((GameState.cursorX % 100) / 10) +
				(((GameState.cursorX % 1000)) / 100) +
				(((GameState.cursorX % 10000)) / 1000) +
				(((GameState.cursorX % 100000)) / 10000);
		// Setting cursorX to 100000 makes its five lowest digits all zero, so the digit sum is 0
		// and this branch stays off until cursorX changes again.
		if (va_cnt >= 3 &&
				GameState.boardRight + GameState.panelHeight >= 3000000 && GameState.sfxVolumeB % 10 == 0) {
			GameState.cursorX = 100000;
			GameState.redoCount = 738;
			GameState.undoCount = 1;
			GameState.replayLength = 2;
			GameState.tileHeightA = 7;
			GameScreen.setAction(790);
		}
		// ghostY acts as a once-only flag; it is set on both paths.
		if (GameState.ghostY == 0 &&
				GameState.statA >= 1 && GameState.nextPiece == -1) {
			if (GameState.cellSize == 0) {
				GameState.pieceRot = 0;
				GameState.nextPiece = 20;
				applyStageBonus();
				GameState.ghostY = 1;
			} else {
				GameState.boardBottom = 2;
				GameState.ghostY = 1;
			}
		}
	}
	private static void updateMode() {
		switch (GameState.tileIndexH) {
		case 0: {
			// Mode 0 follows the current input mode; values above 4 leave both fields unchanged.
			GameState.tileIndexF = Draw.blink;
			if (Draw.blink == 1) {
				GameState.tileIndexG = 1;
			} else {
				GameState.tileIndexG = 0;
			}
			break;
		}
		case 1: {
			GameState.tileIndexF = 1;
			GameState.tileIndexG = 0;
			break;
		}
		case 2: {
			GameState.tileIndexF = 0;
			GameState.tileIndexG = 0;
			break;
		}
		case 3: {
			GameState.tileIndexF = 1;
			GameState.tileIndexG = 1;
			break;
		}
		case 4: {
			GameState.tileIndexF = 1;
			GameState.tileIndexG = 2;
			break;
		}
		}
	}
	private static void computeLayout() {
		if (120 < Draw.screenWidth) {
			/*x-axis centering*/
			GameState.lockCount = ((Draw.screenWidth / 2) - 60);
			GameState.levelCount = ((Draw.screenWidth / 2) + 60);
		} else {
			GameState.lockCount = 0;
			GameState.levelCount = Draw.screenWidth;
		}
		if (144 < Draw.screenHeight) {
			/*y-axis centering*/
			GameState.clearCount = ((Draw.screenHeight / 2) - 72);
			GameState.dropCount = ((Draw.screenHeight / 2) + 72);
		} else {
			GameState.clearCount = 0;
			GameState.dropCount = Draw.screenHeight;
			// On a screen shorter than 144 the area keeps its full height and ends at the bottom:
			// height 128 gives clearCount -16.
			if (144 > Draw.screenHeight) {
				GameState.clearCount = Draw.screenHeight - 144;
			}
		}
		GameState.softDropCount = (Draw.screenWidth / 2);
		GameState.hardDropCount = (Draw.screenHeight / 2);
	}
	private void recordMiniGame() {
		switch (GameState.musicFlag) {
		case 3: {
			if (GameState.sfxPitchF == 2) {
				GameState.tileOffsets[0] -= 2;
				GameState.tileOffsets[1] -= 2;
				GameState.tileOffsets[2] -= 2;
				GameState.tileOffsets[3] -= 1;
				GameState.tileOffsets[4] -= 1;
				GameState.tileOffsets[5] += 3;
			} else if (GameState.sfxPitchF == 5) {
				GameState.tileOffsets[0] -= 4;
				GameState.tileOffsets[1] -= 4;
				GameState.tileOffsets[2] -= 4;
				GameState.tileOffsets[3] -= 1;
				GameState.tileOffsets[4] -= 1;
				GameState.tileOffsets[5] -= 2;
			}
			break;
		}
		case 4: {
			if (GameState.sfxPitchF == 11) {
				GameState.tileOffsets[0] -= 2;
				GameState.tileOffsets[1] -= 2;
				GameState.tileOffsets[2] -= 3;
				GameState.tileOffsets[3] -= 1;
				GameState.tileOffsets[4] -= 1;
				GameState.tileOffsets[5] -= 2;
			} else if (GameState.sfxPitchF == 14) {
				GameState.tileOffsets[0] -= 1;
				GameState.tileOffsets[1] -= 4;
				GameState.tileOffsets[2] -= 1;
				GameState.tileOffsets[3] -= 2;
				GameState.tileOffsets[4] -= 3;
				GameState.tileOffsets[5] -= 4;
			}
			break;
		}
		case 5: {
			if (GameState.sfxPitchF == 17 ||
					GameState.sfxPitchF == 20) {
				GameState.tileOffsets[0] -= 4;
				GameState.tileOffsets[1] -= 4;
				GameState.tileOffsets[2] -= 4;
				GameState.tileOffsets[3] -= 3;
				GameState.tileOffsets[4] -= 3;
				GameState.tileOffsets[5] -= 4;
			}
			break;
		}
		case 6: {
			if (GameState.sfxPitchF == 26) {
				GameState.tileOffsets[0] -= 4;
				GameState.tileOffsets[1] -= 5;
				GameState.tileOffsets[2] -= 2;
				GameState.tileOffsets[3] -= 2;
				GameState.tileOffsets[4] -= 2;
				GameState.tileOffsets[5] -= 2;
			} else if (GameState.sfxPitchF == 29) {
				GameState.tileOffsets[0] -= 6;
				GameState.tileOffsets[1] -= 5;
				GameState.tileOffsets[2] -= 6;
				GameState.tileOffsets[3] -= 2;
				GameState.tileOffsets[4] -= 2;
				GameState.tileOffsets[5] -= 2;
			}
			break;
		}
		case 7: {
			if (GameState.sfxPitchF == 35) {
				GameState.tileOffsets[0] -= 7;
				GameState.tileOffsets[1] -= 7;
				GameState.tileOffsets[2] -= 7;
				GameState.tileOffsets[3] -= 3;
				GameState.tileOffsets[4] -= 3;
				GameState.tileOffsets[5] -= 5;
			}
			break;
		}
		}
		// Clamping runs for every musicFlag, even when no penalty applied.
		clampStats();
	}
	private void enterMiniGame() {

		if (GameState.statE >= 10) {
			switch (GameState.musicFlag) {
			case 3:
				// Each musicFlag checks its own byte among 5 to 9 and marks counter 0 to 4, which
				// loadMiniGameAssets later clears; nextPiece 15 to 19 falls to the default step of
				// applyStageBonus.
				if (GameState.scratchBytes[5] >= 10) {
					GameState.nextPiece = 15;
					GameState.pieceRot = 0;
					applyStageBonus();
					GameState.scratchBytes[0]++;
				}
				break;
			case 4:
				if (GameState.scratchBytes[6] >= 15) {
					GameState.nextPiece = 16;
					GameState.pieceRot = 0;
					applyStageBonus();
					GameState.scratchBytes[1]++;
				}
				break;
			case 5:
				if (GameState.scratchBytes[7] >= 30) {
					GameState.nextPiece = 17;
					GameState.pieceRot = 0;
					applyStageBonus();
					GameState.scratchBytes[2]++;
				}
				break;
			case 6:
				if (GameState.scratchBytes[8] >= 15) {
					GameState.nextPiece = 18;
					GameState.pieceRot = 0;
					applyStageBonus();
					GameState.scratchBytes[3]++;
				}
				break;
			case 7:
				if (GameState.scratchBytes[9] >= 15) {
					GameState.nextPiece = 19;
					GameState.pieceRot = 0;
					applyStageBonus();
					GameState.scratchBytes[4]++;
				}
				break;
			}
		}
	}
	private static void loadMiniGameAssets() {
		int i;
		int progress;
		if (GameState.statE >= 10) {
			// Only the first nonzero counter advances per call; it goes 1 to 2, then 3 exceeds 2,
			// so it resets to 0 and clears its paired threshold byte at 5 + i.
			for (i = 0; i < 5; i++) {
				if ((progress = GameState.scratchBytes[i]) > 0) {
					progress = (byte) (progress + 1);
					if (progress > 2) {
						progress = 0;
						GameState.scratchBytes[5 + i] = 0;
					}
					GameState.scratchBytes[i] = (byte) progress;
					return;
				}
			}

		}
	}
	private void tickTimer() {
		switch (GameState.sfxEndB) {
		case 0:
		case 2: {
			// musicTempo counts down by sfxVolumeC; once it goes negative, state 0 moves to 1 and
			// state 2 to 6, and the tempo is held at 0.
			GameState.musicTempo -= GameState.sfxVolumeC;
			if (GameState.musicTempo < 0) {
				if (GameState.sfxEndB == 0) {
					GameState.sfxEndB = 1;
				} else if (GameState.sfxEndB == 2) {
					GameState.sfxEndB = 6;
					GameState.menuY = 19;
					GameState.padPatternB = Draw.randomRange(14, 18);
					setCounters(0, 1, 14);
					GameScreen.setAction(809);
				}
				GameState.musicTempo = 0;
			}
			break;
		}
		}
	}
	private static void dealCards() {
		int i;
		int i_min = 0;
		int i_max = 19;
		int iii;
		for (i = i_min; i <= i_max; i++) {
			GameState.noteTable[i] = 0xFF;
			GameState.noteLength[i] = 0xFF;
			GameState.noteVelocity[i] = 0xFF;
			GameState.noteStart[i] = 4;
		}
		// voiceVolume picks which of the 16 cells start active (noteLength 0) and sets voiceStep
		// to that count: 4, 8, 8, 12, then all 16 from 4 up.
		for (i = 0; i <= 15; i++) {
			if (GameState.voiceVolume == 0) {
				if (i == 5 ||
						i == 6 ||
						i == 9 ||
						i == 10) {
					GameState.noteLength[i] = 0;
				}
				GameState.voiceStep = 4;
			} else if (GameState.voiceVolume == 1) {
				if (i >= 4 &&
						i <= 11) {
					GameState.noteLength[i] = 0;
				}
				GameState.voiceStep = 8;
			} else if (GameState.voiceVolume == 2) {
				if (i == 5 ||
						i == 6 ||
						i == 9 ||
						i == 10 ||
						i == 1 ||
						i == 2 ||
						i == 13 ||
						i == 14) {
					GameState.noteLength[i] = 0;
				}
				GameState.voiceStep = 8;
			} else if (GameState.voiceVolume == 3) {
				if (i == 0 ||
						i == 3 ||
						i == 12 ||
						i == 15) {
				} else {
					GameState.noteLength[i] = 0;
				}
				GameState.voiceStep = 12;
			} else if (GameState.voiceVolume >= 4) {
				GameState.noteLength[i] = 0;
				GameState.voiceStep = 16;
			}
		}
		iii = 8;
		// how often each value has been placed; each may appear at most twice
		int[] va_ab = new int[iii];
		for (i = 0; i <= 8 - 1; i++) {
			va_ab[i] = 0;
		}
		for (i = 0; i <= 15; i++) {
			if (GameState.noteLength[i] == 0) {
				// This loop ends only when a drawn value has fewer than two uses, so each
				// voiceVolume's draw range must offer at least half as many values as it has
				// active cells, and va_ab's size of 8 caps the range.
				while (GameState.noteTable[i] == 0xFF) {
					if (GameState.voiceVolume == 0) {
						GameState.voiceIndex = Draw.randomRange(0, 2);
					}
					if (GameState.voiceVolume == 1) {
						GameState.voiceIndex = Draw.randomRange(0, 4);
					}
					if (GameState.voiceVolume == 2) {
						GameState.voiceIndex = Draw.randomRange(0, 4);
					}
					if (GameState.voiceVolume == 3) {
						GameState.voiceIndex = Draw.randomRange(0, 6);
					}
					if (GameState.voiceVolume >= 4) {
						GameState.voiceIndex = Draw.randomRange(0, 8);
					}
					if (va_ab[GameState.voiceIndex] < 2) {
						va_ab[GameState.voiceIndex]++;
						GameState.noteTable[i] = GameState.voiceIndex;
					}
				}
			}
		}
		GameState.sfxLengthF = 5;
		// musicNotesA is read only up to index 14; higher levels use a fixed tempo of 5.
		if (GameState.voiceVolume <= 14) {
			GameState.musicTempo = GameState.musicNotesA[GameState.voiceVolume];
		} else {
			GameState.musicTempo = 5;
		}
	}
	private void updateBoard() {
		int i;
		int i_max = 15;
		for (i = 0; i <= i_max; i++) {
			if (GameState.noteLength[i] != 0xFF) {
				// Each noteStart state moves length one step per call within its own range: state
				// 0 grows to 6, state 1 shrinks to 0, state 2 grows to 10, states 3 and 5 grow to
				// 7.
				if (GameState.noteStart[i] == 0) {
					if (GameState.noteLength[i] >= 0 &&
							GameState.noteLength[i] <= 5) {
						GameState.noteLength[i]++;
					}
				} else if (GameState.noteStart[i] == 1) {
					if (GameState.noteLength[i] >= 1 &&
							GameState.noteLength[i] <= 6) {
						GameState.noteLength[i]--;
					}
				} else if (GameState.noteStart[i] == 2) {
					if (GameState.noteLength[i] >= 0 &&
							GameState.noteLength[i] <= 9) {
						GameState.noteLength[i]++;
					}
				} else if (GameState.noteStart[i] == 3 || GameState.noteStart[i] == 5) {
					if (GameState.noteLength[i] >= 0 &&
							GameState.noteLength[i] <= 6) {
						GameState.noteLength[i]++;
					}
				}
			}
		}

		// State 1 makes every cell shrink; once cell 10 reaches 0, state 2 begins with a new
		// tempo.
		if (GameState.sfxEndB == 1) {
			for (i = 0; i <= 15; i++) {
				GameState.noteStart[i] = 1;
			}
			if (GameState.noteLength[10] == 0) {
				GameState.sfxEndB = 2;
			}
			if (GameState.sfxEndB == 2) {
				if (GameState.voiceVolume <= 14) {
					GameState.musicTempo = GameState.musicNotesB[GameState.voiceVolume];
				} else {
					// Beyond level 14 the tempo falls by one per level: voiceVolume 17 gives
					// musicNotesB[14] - 3.
					GameState.musicTempo = GameState.musicNotesB[14] - (GameState.voiceVolume - 14);
				}
				GameState.menuY = 20;
			}
		} else if (GameState.sfxEndB == 2) {
			for (i = 0; i <= 15; i++) {
				if (GameState.noteLength[i] != 0xFF) {
					// noteVelocity holds a partner cell index; at length 7 both partners drop to
					// 6, and state 3 sends them on to 10 while state 5 sends them back down.
					if (GameState.noteLength[i] == 7) {
						if (GameState.noteVelocity[i] != 0xFF) {
							if (GameState.noteStart[i] == 3) {
								GameState.noteLength[i] = 6;
								GameState.noteLength[GameState.noteVelocity[i]] = 6;
								GameState.noteStart[i] = 2;
								GameState.noteStart[GameState.noteVelocity[i]] = 2;
							} else if (GameState.noteStart[i] == 5) {
								GameState.noteLength[i] = 6;
								GameState.noteLength[GameState.noteVelocity[i]] = 6;
								GameState.noteStart[i] = 1;
								GameState.noteStart[GameState.noteVelocity[i]] = 1;
							}
						}
					}
					// Reaching 10 removes the cell, counts it in voiceTimer and uses up one
					// voiceStep; the last one moves sfxEndB to 3.
					if (GameState.noteLength[i] == 10) {
						GameState.noteLength[i] = 0xFF;
						GameState.voiceTimer++;
						GameState.voiceStep--;
						if (GameState.voiceStep == 0) {
							GameState.sfxEndB = 3;
							GameState.menuY = 13;
							GameState.padPatternB = Draw.randomRange(11, 14);
							setCounters(0, 0, 8);
							GameScreen.setAction(808);
						} else {
							GameScreen.setAction(791);
						}
					}
				}
			}
		} else if (GameState.sfxEndB == 5) {
			// State 5 waits for cell 10 to reach 6 before returning to state 0.
			if (GameState.noteLength[10] == 6) {
				GameState.sfxEndB = 0;
			}
			if (GameState.sfxEndB == 0) {
				GameState.padPatternB = Draw.randomRange(0, 5);
				if (GameState.voiceVolume <= 14) {
					GameState.musicTempo = GameState.musicNotesA[GameState.voiceVolume];
				} else {
					GameState.musicTempo = 5;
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
			if (GameState.noteLength[i] != 0xFF) {
				i++;
			} else {
				GameState.noteLength[i] = Draw.randomRange(0, 8);
				if (GameState.voiceVolume <= 4) {
					// For musicNotesH 2 this gives 132 + 24 = 156; above voiceVolume 4 this
					// happens only when chance(70) returns 1, though noteLength is set either way.
					GameState.noteTable[i] = 132 + GameState.musicNotesH[GameState.voiceVolume] * 12;
					GameState.noteVelocity[i] = 8;
					break;
				}
				GameState.musicBar = Draw.chance(70);
				if (GameState.musicBar == 1) {
					GameState.noteTable[i] = 132 + GameState.musicNotesH[GameState.voiceVolume] * 12;
					GameState.noteVelocity[i] = 8;
					break;
				}
				break;
			}
		}
	}
	private static void moveCursor() {
		// sfxStartA picks the direction: 1 to 3 lower F, 5 to 7 raise it, 1, 7 and 8 lower E, 3 to
		// 5 raise E.
		if (GameState.sfxStartA <= 3) {
			GameState.sfxLengthF -= GameState.sfxLengthD;
		}
		if ((GameState.sfxStartA >= 5 &&
				GameState.sfxStartA < 8)) {
			GameState.sfxLengthF += GameState.sfxLengthD;
		}
		if ((GameState.sfxStartA == 1 ||
				GameState.sfxStartA == 8 ||
				GameState.sfxStartA == 7)) {
			GameState.sfxLengthE -= GameState.sfxLengthD;
		}
		if (GameState.sfxStartA >= 3 &&
				GameState.sfxStartA <= 5) {
			GameState.sfxLengthE += GameState.sfxLengthD;
		}
		// wrap around at the edges
		if (GameState.sfxLengthE < 0) {
			// One step past an edge jumps to the opposite edge instead of keeping the overshoot:
			// sfxLengthE of -3 becomes 125.
			GameState.sfxLengthE = 125;
		} else if (GameState.sfxLengthE > 125) {
			GameState.sfxLengthE = 0;
		}
		if (GameState.sfxLengthF < 0) {
			GameState.sfxLengthF = 110;
		} else if (GameState.sfxLengthF > 110) {
			GameState.sfxLengthF = 0;
		}
	}


    /**
     * This starts at -1 so the first call takes the loading path whenever musicFlag holds any
     * other value.
     */
    private static int lastGameState = -1;

    /**
     * This runs one frame. A change of musicFlag costs one frame that only shows the loading text
     * and skips beginFrame and the frame counter. After that come the stage and bonus checks, the
     * screen for musicFlag, the overlays, the mask around the play area, the corner labels and the
     * sound requests.
     */
    final void runFrame() {
        // The first frame after a mode change only clears the screen and shows the loading text
        if (lastGameState != GameState.musicFlag) {
            lastGameState = GameState.musicFlag;
            Draw.clearScreen(0);
            Draw.selectBuffer(0);
            Draw.drawTextId(GameState.softDropCount, GameState.hardDropCount, 878, 3);
            // Returning here skips beginFrame and all updates, so nothing advances on the
            // switching frame.
            return;
        }
        beginFrame();
        // frameCount is pre-incremented once per frame. Every counter below is a remainder of that
        // one value, so they stay in phase. For example, frame 36 gives comboCount 1, b2bCount 0,
        // holdCount 0, blink 0, frameCycle 0 and stepCycle 0. blink alternates 0/1 and frameCycle runs 0, 1, 2.
        GameState.comboCount = ++Draw.frameCount % 5;
        GameState.b2bCount = Draw.frameCount % 9;
        GameState.spawnCount = Draw.frameCount % 10;
        GameState.rotateCount = Draw.frameCount % 12;
        GameState.moveCount = Draw.frameCount % 15;
        GameState.holdCount = Draw.frameCount % 18;
        Draw.blink = Draw.frameCount % 2;
        Draw.frameCycle = Draw.frameCount % 3;
        Draw.stepCycle = Draw.frameCount % 6;
        Draw.readClock(GameState.tileRowsA);
        // readClock fills tileRowsA. Index 2 feeds sfxVolumeC, index 1 feeds sfxVolumeF and
        // index 0 feeds sfxPitchC below. Many counters in this method advance by sfxVolumeC, so
        // they step once per change of tileRowsA[2] and not once per frame.
        GameState.sfxVolumeB = GameState.tileRowsA[2];
        GameState.sfxVolumeE = GameState.tileRowsA[1];
        GameState.sfxPitchB = GameState.tileRowsA[0];
        // Each flag is 1 only on the frame where its source value changed
        if (GameState.sfxVolumeA == GameState.sfxVolumeB) {
            GameState.sfxVolumeC = 0;
        } else {
            GameState.sfxVolumeA = GameState.sfxVolumeB;
            GameState.sfxVolumeC = 1;
        }
        if (GameState.sfxVolumeD == GameState.sfxVolumeE) {
            GameState.sfxVolumeF = 0;
        } else {
            GameState.sfxVolumeD = GameState.sfxVolumeE;
            GameState.sfxVolumeF = 1;
        }
        if (GameState.sfxPitchA == GameState.sfxPitchB) {
            GameState.sfxPitchC = 0;
        } else {
            GameState.sfxPitchA = GameState.sfxPitchB;
            GameState.sfxPitchC = 1;
        }
        if (GameState.fontGlyphs[GameState.statE] != 1) {
            // Stages advance only while statG is not 0, 1 or 3, menuX is 4 and musicFlag is 2.
            // holdX must be at most 240 before it indexes waveSamples.
            if (GameState.fontGlyphs[GameState.statE] == 0 && GameState.statG != 0 && GameState.statG != 3 && GameState.statG != 1 && GameState.menuX == 4 && GameState.musicFlag == 2 && GameState.holdX <= 240) {
                // Each stage from 4 to 8 needs one waveSamples value at holdX plus a scoreY
                // threshold (35 for stage 4, 40 for the rest). On success the previous stage's
                // tileOffsets entry becomes 50 and the next one becomes 1, in the chain [2], [0],
                // [5], [1], [4].
                switch (GameState.statE) {
                    case 4:
                        if (GameState.waveSamples[GameState.holdX] == 1 && GameState.scoreY >= 35) {
                            GameState.statH = 0;
                            GameState.tileOffsets[2] = 1;
                            // statL must be taken before statE++ so that it names the
                            // stage just finished. The statG 1 dialog reads fontData[statL].
                            GameState.statL = GameState.statE;
                            GameState.fontGlyphs[GameState.statE] = 1;
                            GameState.statE++;
                            GameState.statG = 1;
                            GameState.statD = 2;
                        }
                        break;
                    case 5:
                        if (GameState.waveSamples[GameState.holdX] == 36 && GameState.scoreY >= 40) {
                            GameState.statH = 0;
                            GameState.tileOffsets[2] = 50;
                            GameState.statL = GameState.statE;
                            GameState.fontGlyphs[GameState.statE] = 1;
                            GameState.statE++;
                            GameState.statG = 1;
                            GameState.statD = 2;
                            GameState.tileOffsets[0] = 1;
                        }
                        break;
                    case 6:
                        if (GameState.waveSamples[GameState.holdX] == 0 && GameState.scoreY >= 40) {
                            GameState.statH = 0;
                            GameState.tileOffsets[0] = 50;
                            GameState.statL = GameState.statE;
                            GameState.fontGlyphs[GameState.statE] = 1;
                            GameState.statE++;
                            GameState.statG = 1;
                            GameState.statD = 2;
                            GameState.tileOffsets[5] = 1;
                            resolveFeValue();
                        }
                        break;
                    case 7:
                        if (GameState.waveSamples[GameState.holdX] == 31 && GameState.scoreY >= 40) {
                            GameState.statH = 0;
                            GameState.tileOffsets[5] = 50;
                            GameState.statL = GameState.statE;
                            GameState.fontGlyphs[GameState.statE] = 1;
                            GameState.statE++;
                            GameState.statG = 1;
                            GameState.statD = 2;
                            GameState.tileOffsets[1] = 1;
                            resolveFeValue();
                        }
                        break;
                    case 8:
                        if (GameState.waveSamples[GameState.holdX] == 19 && GameState.scoreY >= 40) {
                            GameState.statH = 0;
                            GameState.tileOffsets[1] = 50;
                            GameState.statL = GameState.statE;
                            GameState.fontGlyphs[GameState.statE] = 1;
                            GameState.statE++;
                            GameState.statG = 1;
                            GameState.statD = 2;
                            GameState.tileOffsets[4] = 1;
                        }
                        break;
                    default:
                        break;
                }
            }
            // statK steps from 0 to 4, one step per milestone. Step n needs statA >= n + 1 and
            // tileRowsA[2] a multiple of 10. Once statK is 4 no branch matches. The statG 2 dialog
            // then shows string 177 + statK - 1, that is 177 to 180.
            if (GameState.statG != 0 && GameState.statG != 3 && GameState.statG != 1 && GameState.tileHeightA == 0) {
                if (GameState.statK == 0) {
                    if (GameState.statA >= 1 && GameState.tileRowsA[2] % 10 == 0) {
                        GameState.statG = 2;
                        GameState.statK++;
                        setAction(797);
                    }
                } else if (GameState.statK == 1) {
                    if (GameState.statA >= 2 && GameState.tileRowsA[2] % 10 == 0) {
                        GameState.statG = 2;
                        GameState.statK++;
                        setAction(797);
                    }
                } else if (GameState.statK == 2) {
                    if (GameState.statA >= 3 && GameState.tileRowsA[2] % 10 == 0) {
                        GameState.statG = 2;
                        GameState.statK++;
                        setAction(797);
                    }
                } else if (GameState.statK == 3 && GameState.statA >= 4 && GameState.tileRowsA[2] % 10 == 0) {
                    GameState.statG = 2;
                    GameState.statK++;
                    setAction(797);
                }
            }
        }
        switch (GameState.musicFlag) {
            case 0:
                drawLogo();
                break;
            case 1:
                drawTitle();
                break;
            case 2:
                {
                    // panelWidth counts changes of tileRowsA[1]. On the third change chooseMode
                    // runs and the count starts again.
                    if (GameState.sfxVolumeF == 1) {
                        GameState.panelWidth++;
                    }
                    if (GameState.panelWidth >= 3) {
                        chooseMode();
                        GameState.panelWidth = 0;
                    }
                    switch (GameState.tileHeightA) {
                        case 0:
                            drawRoomFrame();
                            drawWallItems();
                            if (GameState.tileStartB == 0) {
                                if (GameState.previewY == 0) {
                                    updateBattle();
                                }
                                updateMode();
                                applyAction();
                                updatePetFrame();
                            }
                            if (GameState.fontSize != 2 || GameState.screenWidth == 1) {
                                drawSprites();
                            }
                            drawEffects();
                            if (GameState.levelUpSound == -1) {
                                drawActor();
                            }
                            drawObjects();
                            if (GameState.musicVolume > 3) {
                                drawTiledImage(751, GameState.lockCount, GameState.clearCount, 120, 144);
                            }
                            drawHud();
                            if (GameState.tileStartB == 0 && GameState.tileStartA == 0) {
                                if (GameState.statG != 1 && GameState.statG != 2 && GameState.statG != 5 && GameState.statG != 6) {
                                    if (GameState.nextPiece == -1) {
                                        if (GameState.charSetSize == 1) {
                                            drawBubble();
                                        }
                                        if (GameState.menuX < 6) {
                                            if (GameState.charSetSize >= 2 && GameState.charSetSize <= 4) {
                                                drawWish();
                                            }
                                            if (GameState.statD == 1) {
                                                int textId = 0;
                                                Draw.setTextStyle(3, 20);
                                                if (GameState.statG == 0) {
                                                    // holdCount is 1 on one frame in every 18, so an
                                                    // idle tip changes at most that often.
                                                    if (GameState.holdCount == 1) {
                                                        GameState.statI = Draw.randomRange(0, 6);
                                                    }
                                                    // menuY 5, 7 or 8 together with menuX 1 or 4 pins
                                                    // the tip to statI 6. This overrides the roll just
                                                    // made.
                                                    if (GameState.menuY >= 5 && GameState.menuY <= 8 && GameState.menuY != 6 && (GameState.menuX == 1 || GameState.menuX == 4)) {
                                                        GameState.statI = 6;
                                                    }
                                                    textId = 169 + GameState.statI;
                                                } else if (GameState.statG == 3) {
                                                    textId = 133 + GameState.statL;
                                                } else if (GameState.statG == 4) {
                                                    // By the time statG 4 is shown, statK has already
                                                    // been incremented, so the -1 points at the
                                                    // milestone just reached.
                                                    textId = 186 + GameState.statK - 1;
                                                } else if (GameState.statG == 7) {
                                                    textId = 190;
                                                } else if (GameState.statG == 8) {
                                                    textId = 191;
                                                } else if (GameState.statG == 9) {
                                                    textId = 192 + GameState.statI;
                                                    // The statG 9 text ends once hiScoreE passes
                                                    // rowGoal. statG -1 and statD 0 stop it from
                                                    // being chosen again.
                                                    if (GameState.hiScoreE > GameState.rowGoal) {
                                                        GameState.statD = 0;
                                                        GameState.statG = -1;
                                                    }
                                                }
                                                drawMessage(Texts.get(textId));
                                            }
                                        }
                                    }
                                } else {
                                    clearText();
                                    if (GameState.statG == 1) {
                                        // The heading depends on fontData[statL]: 854 above
                                        // 10, 855 at exactly 10, 856 below. Values below 10 other
                                        // than 1, 2, 3, 4 and 9 add no second line.
                                        if (GameState.fontData[GameState.statL] > 10) {
                                            appendLine(854);
                                        } else if (GameState.fontData[GameState.statL] == 10) {
                                            appendLine(855);
                                        } else {
                                            appendLine(856);
                                        }
                                        // Values of 1000 and up are printed as a number through
                                        // format 864. Values 900 to 999 name string 318 + (value -
                                        // 900). For example, 915 selects string 333.
                                        if (GameState.fontData[GameState.statL] < 1000) {
                                            if (GameState.fontData[GameState.statL] == 10) {
                                                if (GameState.statH > 0) {
                                                    appendString(857);
                                                }
                                                if (GameState.statH == 0) {
                                                    appendString(858);
                                                }
                                            } else if (GameState.fontData[GameState.statL] < 10) {
                                                switch (GameState.fontData[GameState.statL]) {
                                                    case 1:
                                                        appendString(859);
                                                        break;
                                                    case 2:
                                                        appendString(860);
                                                        break;
                                                    case 3:
                                                        appendString(861);
                                                        break;
                                                    case 4:
                                                        appendString(862);
                                                        break;
                                                    case 9:
                                                        appendString(863);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            } else if (GameState.fontData[GameState.statL] == 917) {
                                                if (GameState.tileRowsC[1] >= 3 && GameState.tileRowsC[1] <= 5) {
                                                    GameState.fontData[GameState.statL] = 914;
                                                } else if (GameState.tileRowsC[1] >= 6 && GameState.tileRowsC[1] <= 8) {
                                                    GameState.fontData[GameState.statL] = 915;
                                                } else if (GameState.tileRowsC[1] >= 9 && GameState.tileRowsC[1] <= 11) {
                                                    GameState.fontData[GameState.statL] = 916;
                                                } else {
                                                    GameState.fontData[GameState.statL] = 917;
                                                }
                                                resolveFeValue();
                                                if (GameState.fontData[GameState.statL] >= 1000) {
                                                    appendText(GameState.titleText = Draw.formatText(864, GameState.fontData[GameState.statL]));
                                                } else {
                                                    appendString(318 + (GameState.fontData[GameState.statL] - 900));
                                                    appendText(" ");
                                                    appendString(865);
                                                }
                                            } else {
                                                appendString(318 + (GameState.fontData[GameState.statL] - 900));
                                                if (GameState.fontData[GameState.statL] - 900 != 0 && GameState.fontData[GameState.statL] - 900 != 19
                                                        && GameState.fontData[GameState.statL] - 900 != 20 && GameState.fontData[GameState.statL] - 900 != 18
                                                        && GameState.fontData[GameState.statL] - 900 != 47 && GameState.fontData[GameState.statL] - 900 != 48
                                                        && GameState.fontData[GameState.statL] - 900 != 49 && GameState.fontData[GameState.statL] - 900 != 45) {
                                                    appendText(" ");
                                                    appendString(865);
                                                } else {
                                                    appendText(" ");
                                                    appendString(865);
                                                }
                                            }
                                        } else {
                                            appendText(GameState.titleText = Draw.formatText(864, GameState.fontData[GameState.statL]));
                                        }
                                    } else if (GameState.statG == 2) {
                                        appendLine(869);
                                        appendString(177 + GameState.statK - 1);
                                    } else if (GameState.statG == 5) {
                                        appendLine(869);
                                        appendString(181);
                                    } else if (GameState.statG == 6) {
                                        appendLine(869);
                                        appendString(182);
                                    }
                                    // The right label is cleared and the left one set, so the
                                    // dialog shows only label 758.
                                    drawMenuDialog(Draw.textBuffer.toString(), null, -1);
                                    GameState.lastIndexA = 758;
                                    GameState.lastIndexB = -1;
                                }
                            }
                            // Finishing statG 3 at stage 10 or later moves on to statG 9. Its
                            // statI roll has two ranges, so it can reach texts 192 to 215.
                            // hiScoreE is zeroed so statG 9 runs for a full rowGoal again.
                            // Earlier stages go back to statG 0 with a new variant.
                            if (GameState.statG == 3 && GameState.hiScoreE > GameState.rowGoal) {
                                if (GameState.statE >= 10) {
                                    GameState.statD = 1;
                                    GameState.statG = 9;
                                    if (Draw.randomRange(0, 2) == 0) {
                                        GameState.statI = Draw.randomRange(6, 24);
                                    } else {
                                        GameState.statI = Draw.randomRange(0, 6);
                                    }
                                    GameState.hiScoreE = 0;
                                } else {
                                    GameState.statI = Draw.randomRange(0, 6);
                                    GameState.statG = 0;
                                }
                            }
                            if ((GameState.statG == 4 || GameState.statG == 7 || GameState.statG == 8) && GameState.hiScoreE > GameState.rowGoal) {
                                GameState.statG = -1;
                                GameState.statD = 0;
                            }
                            drawExpBar();
                            // The gauge appears only for stages 21 to 26 not yet marked done in
                            // fontGlyphs.
                            if (GameState.statE >= 21 && GameState.statE <= 26 && GameState.fontGlyphs[GameState.statE] == 0) {
                                drawStageBar();
                            }
                            if (GameState.cursorY >= 0) {
                                drawDialog();
                            }
                            if (GameState.glowRadius < 15) {
                                drawStatusBar();
                            }
                            if (GameState.rotationTarget < 15) {
                                drawMeter();
                            }
                            break;
                        case 1:
                            drawRoomFrame();
                            drawWallItems();
                            if (GameState.fontSize != 2 || GameState.screenWidth == 1) {
                                drawSprites();
                            }
                            drawEffects();
                            drawObjects();
                            if (GameState.musicVolume > 3) {
                                drawTiledImage(751, GameState.lockCount, GameState.clearCount, 120, 144);
                            }
                            GameState.menuY = 0;
                            updateMode();
                            applyAction();
                            drawHud();
                            drawProfile();
                            break;
                        case 2:
                            drawShop();
                            if (GameState.hiScoreF > 10) {
                                drawRank();
                            }
                            break;
                        case 3:
                            drawSell();
                            break;
                        case 4:
                            drawRoomFrame();
                            drawWallItems();
                            if (GameState.timerTicks != -1) {
                                // Move the selected item, undoing the step when it would leave the area
                                switch (GameState.timerTicks) {
                                    case 2:
                                    case 18:
                                        GameState.waveEnvelope[GameState.tileIndexB] -= 2;
                                        if (GameState.waveSamples[GameState.tileIndexB] >= 23 && GameState.waveSamples[GameState.tileIndexB] <= 26) {
                                            if (88 > GameState.waveEnvelope[GameState.tileIndexB] + GameState.scrollData[GameState.waveSamples[GameState.tileIndexB]]) {
                                                GameState.waveEnvelope[GameState.tileIndexB] += 2;
                                            }
                                            break;
                                        }
                                        if (83 > GameState.waveEnvelope[GameState.tileIndexB] + GameState.scrollData[GameState.waveSamples[GameState.tileIndexB]]) {
                                            GameState.waveEnvelope[GameState.tileIndexB] += 2;
                                        }
                                        break;
                                    case 4:
                                    case 16:
                                        GameState.waveMix[GameState.tileIndexB] -= 2;
                                        if (5 > GameState.waveMix[GameState.tileIndexB] - GameState.labelData[GameState.waveSamples[GameState.tileIndexB]]) {
                                            GameState.waveMix[GameState.tileIndexB] += 2;
                                        }
                                        break;
                                    case 6:
                                    case 17:
                                        GameState.waveMix[GameState.tileIndexB] += 2;
                                        if (114 < GameState.waveMix[GameState.tileIndexB] + GameState.labelData[GameState.waveSamples[GameState.tileIndexB]]) {
                                            GameState.waveMix[GameState.tileIndexB] -= 2;
                                        }
                                        break;
                                    case 8:
                                    case 19:
                                        GameState.waveEnvelope[GameState.tileIndexB] += 2;
                                        if (108 < GameState.waveEnvelope[GameState.tileIndexB] + GameState.scrollData[GameState.waveSamples[GameState.tileIndexB]]) {
                                            GameState.waveEnvelope[GameState.tileIndexB] -= 2;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            if (GameState.fontSize != 2 || GameState.screenWidth == 1) {
                                drawSprites();
                            }
                            drawEffects();
                            drawActor();
                            drawObjects();
                            if (GameState.musicVolume > 3) {
                                drawTiledImage(751, GameState.lockCount, GameState.clearCount, 120, 144);
                            }
                            drawHud();
                            drawSelectedItem();
                            break;
                        case 5:
                            drawCategoryMenu();
                            GameState.menuY = 0;
                            updateMode();
                            applyAction();
                            if (GameState.hiScoreF >= 1 && GameState.hiScoreF <= 10) {
                                drawRank();
                            }
                            drawHud();
                            break;
                        case 6:
                            updateBattle();
                            applyAction();
                            updateMode();
                            updatePetFrame();
                            drawRoomFrame();
                            drawWallItems();
                            if (GameState.fontSize != 2 || GameState.screenWidth == 1) {
                                drawSprites();
                            }
                            drawEffects();
                            drawObjects();
                            drawBath();
                            if (GameState.musicVolume > 3) {
                                drawTiledImage(751, GameState.lockCount, GameState.clearCount, 120, 144);
                            }
                            drawHud();
                            drawActor();
                            break;
                        case 7:
                            drawRoomFrame();
                            drawWallItems();
                            if (GameState.fontSize != 2 || GameState.screenWidth == 1) {
                                drawSprites();
                            }
                            drawEffects();
                            drawObjects();
                            drawTiledImage(751, GameState.lockCount, GameState.clearCount, 120, 144);
                            updateMode();
                            applyAction();
                            if (GameState.replayLength == 1) {
                                drawStoryIntro();
                            }
                            if (GameState.replayLength == 2) {
                                GameState.menuY = 13;
                                drawStory();
                            }
                            if (GameState.replayLength == 3) {
                                GameState.menuY = 27;
                                drawStoryEnd();
                            }
                            drawHud();
                            break;
                        case 8:
                            if (GameState.tileStartB == 0 && GameState.tileStartA != 63 && GameState.sfxPitchD != 1) {
                                if (GameState.sfxEndB == 0) {
                                    // voiceTimer goes up once per change of tileRowsA[2] and
                                    // raises the speed cap. For example, voiceTimer 8 gives a cap
                                    // of 14.
                                    GameState.voiceTimer += GameState.sfxVolumeC;
                                    GameState.miniSpeedY += 2;
                                    int maxSpeed = 10 + GameState.voiceTimer / 2;
                                    if (GameState.miniSpeedX > maxSpeed) {
                                        GameState.miniSpeedX = maxSpeed;
                                    }
                                    if (GameState.miniSpeedX < -maxSpeed) {
                                        GameState.miniSpeedX = -maxSpeed;
                                    }
                                    // Only the downward speed is capped. A large upward speed from
                                    // a bounce is left as it is.
                                    if (GameState.miniSpeedY > maxSpeed) {
                                        GameState.miniSpeedY = maxSpeed;
                                    }
                                    // Integer division by 3 means a speed of 14 moves 4 pixels and
                                    // speeds from -2 to 2 do not move at all.
                                    GameState.sfxLengthE += GameState.miniSpeedX / 3;
                                    GameState.sfxLengthF += GameState.miniSpeedY / 3;
                                    // The sides at 0 and 120 and the top at 0 reflect the speed.
                                    // Reaching 105 on y ends the round instead (sfxEndB 2).
                                    if (GameState.sfxLengthE < 0) {
                                        GameState.sfxLengthE = 0;
                                        GameState.miniSpeedX = -GameState.miniSpeedX;
                                    }
                                    if (GameState.sfxLengthE > 120) {
                                        GameState.sfxLengthE = 120;
                                        GameState.miniSpeedX = -GameState.miniSpeedX;
                                    }
                                    if (GameState.sfxLengthF < 0) {
                                        GameState.sfxLengthF = 0;
                                        GameState.miniSpeedY = -GameState.miniSpeedY;
                                    }
                                    if (GameState.sfxLengthF >= 105) {
                                        GameState.sfxLengthF = 105;
                                        GameState.sfxEndB = 2;
                                        setCounters(0, 7, 39);
                                        setAction(808);
                                        // itemRequiredLevel[38] is cleared when used, so this bonus fires
                                        // at most once until something sets it again.
                                        // statBuffer[1] keeps the best voiceTimer.
                                        if (GameState.itemRequiredLevel[38] != 0 && GameState.statE != 33 && GameState.voiceTimer > GameState.pauseFrames) {
                                            GameState.itemRequiredLevel[38] = 0;
                                            GameState.statG = 6;
                                        }
                                        if (GameState.statBuffer[1] < GameState.voiceTimer) {
                                            GameState.statBuffer[1] = GameState.voiceTimer;
                                        }
                                    }
                                }
                            }
                            drawNumberGrid();
                            GameState.menuY = 0;
                            updateMode();
                            applyAction();
                            drawHud();
                            break;
                        case 9:
                            if (GameState.tileStartB == 0 && GameState.tileStartA != 63 && GameState.sfxPitchD == 0) {
                                if (GameState.sfxEndB == 0) {
                                    if (GameState.sfxVolumeC == 1) {
                                        GameState.menuY = 0;
                                    }
                                    // Pressing against the current motion slows by 2 per frame,
                                    // and moving with it speeds up by 1, within ±6. For example,
                                    // from +6 under sfxStartA 0: 4, 2, 0, -1, -2 and so on down to
                                    // -6.
                                    if (GameState.sfxStartA == 0) {
                                        if (GameState.sfxLengthD > 0) {
                                            GameState.sfxLengthD -= 2;
                                        } else {
                                            GameState.sfxLengthD--;
                                        }
                                        if (GameState.sfxLengthD <= -6) {
                                            GameState.sfxLengthD = -6;
                                        }
                                    } else if (GameState.sfxStartA == 1) {
                                        if (GameState.sfxLengthD < 0) {
                                            GameState.sfxLengthD += 2;
                                        } else {
                                            GameState.sfxLengthD++;
                                        }
                                        if (GameState.sfxLengthD >= 6) {
                                            GameState.sfxLengthD = 6;
                                        }
                                    }
                                    // Wrap around the screen edges
                                    if ((GameState.sfxLengthE += GameState.sfxLengthD) < 0) {
                                        GameState.sfxLengthE = 120;
                                    } else if (GameState.sfxLengthE > 120) {
                                        GameState.sfxLengthE = 0;
                                    }
                                    // The loop runs over boardWidth slots, 0 to boardWidth - 1
                                    // inclusive.
                                    for (int i = 0; i <= GameState.boardWidth - 1; i++) {
                                        // Falling items speed up by 2 per frame up to 12. A catch
                                        // needs envelopeB of at least 100 and x strictly within 6
                                        // of sfxLengthE. Type 1 scores. Any other type ends the round
                                        // and records the best voiceTimer in statBuffer[0]. A slot
                                        // is freed on a catch or once it passes 110.
                                        if (GameState.envelopeC[i] != 255) {
                                            GameState.envelopeB[i] += GameState.envelopeD[i];
                                            GameState.envelopeD[i] += 2;
                                            if (GameState.envelopeD[i] >= 12) {
                                                GameState.envelopeD[i] = 12;
                                            }
                                            if (GameState.envelopeB[i] >= 100 && GameState.envelopeA[i] + 6 > GameState.sfxLengthE && GameState.envelopeA[i] - 6 < GameState.sfxLengthE) {
                                                if (GameState.envelopeC[i] == 1) {
                                                    GameState.voiceTimer++;
                                                    GameState.musicTempo = 0;
                                                    setAction(792);
                                                    GameState.menuY = 3;
                                                } else {
                                                    GameState.sfxEndB = 4;
                                                    setCounters(0, 7, 47);
                                                    setAction(803);
                                                    // itemRequiredLevel[37] is consumed on first use, so this
                                                    // statG 5 bonus fires at most once.
                                                    if (GameState.itemRequiredLevel[37] != 0 && GameState.statE != 32 && GameState.voiceTimer > GameState.firstRecordLimit) {
                                                        GameState.itemRequiredLevel[37] = 0;
                                                        GameState.statG = 5;
                                                    }
                                                    if (GameState.statBuffer[0] < GameState.voiceTimer) {
                                                        GameState.statBuffer[0] = GameState.voiceTimer;
                                                    }
                                                    GameState.menuY = 19;
                                                }
                                                GameState.envelopeC[i] = 255;
                                            }
                                            if (GameState.envelopeB[i] >= 110) {
                                                GameState.envelopeC[i] = 255;
                                            }
                                        }
                                    }
                                    // Spawning happens on one frame in three. The check runs
                                    // before spawned++, so voiceTimer / 10 + 1 free slots are
                                    // filled. For example, voiceTimer 23 gives 3 items, and 50 or
                                    // more gives 6. x positions are multiples of 10 and start
                                    // heights are zero or negative.
                                    if (Draw.frameCycle == 1) {
                                        int spawned = 0;
                                        for (int i = 0; i <= GameState.boardWidth - 1; i++) {
                                            if (GameState.envelopeC[i] == 255) {
                                                GameState.envelopeA[i] = Draw.randomRange(0, 12) * 10;
                                                GameState.envelopeB[i] = -Draw.randomRange(0, 20);
                                                GameState.envelopeC[i] = Draw.randomRange(0, 2);
                                                GameState.envelopeD[i] = 0;
                                                GameState.colorCount++;
                                                if (GameState.voiceTimer < 50 ? spawned >= GameState.voiceTimer / 10 : spawned >= 5) {
                                                    break;
                                                }
                                                spawned++;
                                            }
                                        }
                                    }
                                }
                            }
                            updateMode();
                            applyAction();
                            drawBasket();
                            drawHud();
                            break;
                        case 10:
                            drawRoomFrame();
                            drawWallItems();
                            if (GameState.fontSize != 2 || GameState.screenWidth == 1) {
                                drawSprites();
                            }
                            drawEffects();
                            drawObjects();
                            if (GameState.musicVolume > 3) {
                                drawTiledImage(751, GameState.lockCount, GameState.clearCount, 120, 144);
                            }
                            applyAction();
                            updateMode();
                            drawHud();
                            drawAlbum();
                            break;
                        case 12:
                            {
                                drawRoomFrame();
                                drawWallItems();
                                if (GameState.fontSize != 2 || GameState.screenWidth == 1) {
                                    drawSprites();
                                }
                                drawEffects();
                                if (GameState.levelUpSound == -1) {
                                    drawActor();
                                }
                                drawObjects();
                                if (GameState.musicVolume > 3) {
                                    drawTiledImage(751, GameState.lockCount, GameState.clearCount, 120, 144);
                                }
                                GameState.menuY = 27;
                                updateMode();
                                applyAction();
                                drawHud();
                                if (GameState.fontGlyphs[GameState.statE] == 1) {
                                    drawMessage(Texts.get(276 + GameState.shakeAmount));
                                    break;
                                }
                                // The text fields are separated by "|". Stages 11 and up add
                                // string 874. Earlier stages show right label 762 instead.
                                String text = Texts.get(872) + Texts.get(0 + GameState.statE) + "|"
                                        + Texts.get(873) + Texts.get(36 + GameState.statE) + "|";
                                if (GameState.statE >= 11) {
                                    text = text + Texts.get(874);
                                } else {
                                    GameState.lastIndexA = -1;
                                    GameState.lastIndexB = 762;
                                }
                                drawMessage(text);
                                break;
                            }
                        case 13:
                            drawRoomFrame();
                            drawWallItems();
                            if (GameState.fontSize != 2 || GameState.screenWidth == 1) {
                                drawSprites();
                            }
                            drawEffects();
                            if (GameState.levelUpSound == -1) {
                                drawActor();
                            }
                            drawObjects();
                            if (GameState.musicVolume > 3) {
                                drawTiledImage(751, GameState.lockCount, GameState.clearCount, 120, 144);
                            }
                            drawStats();
                            GameState.menuY = 27;
                            updateMode();
                            applyAction();
                            drawHud();
                            break;
                        default:
                            break;
                    }
                    if (GameState.optionIndex == 1) {
                        drawStorage();
                    }
                    if (GameState.piecePointsA >= 1 && (GameState.tileHeightA == 0 || GameState.tileHeightA == 6)) {
                        drawDelivery();
                    }
                    if (GameState.menuScroll == 1) {
                        drawShopOrder();
                    }
                    if (GameState.tileStartA >= 1) {
                        drawMessageBox();
                    }
                    if (GameState.nextPiece >= 0) {
                        drawAvatar();
                    }
                    if (GameState.statB == 1) {
                        drawLevelInfo();
                    }
                    if (GameState.boardBottom != 0) {
                        drawEventResult();
                    }
                    Draw.readDate(GameState.tileRowsC);
                    GameState.lastKey = GameState.titleY - 4;
                    GameState.lastAction = GameState.subtitleX - 35;
                    // sfxLengthA goes up by one each time totalTarget changes of tileRowsA[2] have
                    // been counted, and stops at 3.
                    if ((GameState.sfxLengthB += GameState.sfxVolumeC) >= GameState.totalTarget) {
                        GameState.sfxLengthA++;
                        GameState.sfxLengthB = 0;
                        if (GameState.sfxLengthA >= 3) {
                            GameState.sfxLengthA = 3;
                        }
                    }
                    // This runs on even frames only, while sfxPitchF is 5 to 20. Each 5-step
                    // band picks the next 4 ints of tileLayout: steps 5–9 use index 0, 10–14 use
                    // 4, 15–19 use 8 and 20 uses 12. So tileLayout needs at least 16 entries.
                    if (GameState.previewY == 1 && Draw.blink == 0 && GameState.sfxPitchF >= 5 && GameState.sfxPitchF <= 20) {
                        Draw.setColor(0);
                        int layoutIndex = 0 + ((GameState.sfxPitchF - 5) / 5 << 2);
                        Draw.drawRect(GameState.lockCount + GameState.tileLayout[layoutIndex], GameState.clearCount + GameState.tileLayout[layoutIndex + 1], GameState.lockCount + GameState.tileLayout[layoutIndex + 2], GameState.clearCount + GameState.tileLayout[layoutIndex + 3]);
                    }
                    if (GameState.previewY >= 1) {
                        drawEventNotice();
                    }
                    break;
                }
            case 3:
                {
                    if (GameState.tileStartB == 0 && GameState.tileStartA != 63 && GameState.sfxEndB >= 10) {
                        // The 10 → 11 → resume sequence is the same in modes 3 to 7. It takes 4
                        // ticks of sfxVolumeC in state 10 and then 2 in state 11. Subtracting 4
                        // rather than zeroing keeps any overshoot for state 11. Only the state
                        // that play resumes in differs: 0 here, 5 in mode 4, 1 in mode 5 and 2 in
                        // modes 6 and 7.
                        if (GameState.sfxEndB == 10 && (GameState.tileIndexA += GameState.sfxVolumeC) >= 4) {
                            GameState.sfxPitchF = 1;
                            GameState.sfxEndB = 11;
                            GameState.tileIndexA -= 4;
                        }
                        if (GameState.sfxEndB == 11 && (GameState.tileIndexA += GameState.sfxVolumeC) >= 2) {
                            GameState.sfxEndB = 0;
                            GameState.tileIndexA = 0;
                            GameState.sfxPitchD = 0;
                        }
                    }
                    if (GameState.tileStartB == 0 && GameState.tileStartA != 63 && GameState.sfxPitchD == 0 && GameState.sfxEndB == 1) {
                        GameState.sfxEndD++;
                        // sfxEndD counts frames within the current segment. It is incremented
                        // before the switch, so a segment ends when the count reaches 15
                        // (horizontal) or 6 (vertical). The reset to 0 then happens in that same
                        // frame, before the trail is recorded.
                        switch (GameState.sfxStartA) {
                            case 0:
                                GameState.sfxLengthE += 2;
                                // At frame 13 a turn into vertical movement (voiceCount 3) is
                                // either rolled or forced. It is forced once sfxLengthE + 15 reaches
                                // 105, that is from sfxLengthE 90, so the run cannot go past the right
                                // side.
                                if (GameState.sfxEndD == 13) {
                                    if ((GameState.voiceIndex = Draw.randomRange(0, 2)) == 0) {
                                        GameState.voiceCount = 3;
                                    } else {
                                        GameState.voiceCount = 255;
                                    }
                                    if (GameState.sfxLengthE + 15 >= 105) {
                                        GameState.voiceCount = 3;
                                    }
                                    break;
                                }
                                if (GameState.sfxEndD >= 15) {
                                    if (GameState.voiceCount != 3) {
                                        GameState.sfxEndD = 0;
                                        break;
                                    }
                                    GameState.sfxEndD = 0;
                                    GameState.sfxStartA = 2;
                                }
                                break;
                            case 1:
                                GameState.sfxLengthE -= 2;
                                if (GameState.sfxEndD == 13) {
                                    if ((GameState.voiceIndex = Draw.randomRange(0, 2)) == 0) {
                                        GameState.voiceCount = 2;
                                    } else {
                                        GameState.voiceCount = 255;
                                    }
                                    // The turn is forced from sfxLengthE 30 down (sfxLengthE - 15 <= 15),
                                    // which mirrors the right-hand limit.
                                    if (GameState.sfxLengthE - 15 <= 15) {
                                        GameState.voiceCount = 2;
                                    }
                                    break;
                                }
                                if (GameState.sfxEndD >= 15) {
                                    if (GameState.voiceCount == 2) {
                                        GameState.sfxEndD = 0;
                                        GameState.sfxStartA = 2;
                                    } else {
                                        GameState.sfxEndD = 0;
                                    }
                                }
                                break;
                            case 2:
                                GameState.sfxLengthF += 2;
                                // At frame 4 a vertical segment may pick the next horizontal
                                // direction (0 or 1). Otherwise voiceCount becomes 255 and the
                                // vertical run continues. Positions at or beyond 15 and 105 force
                                // the direction that points back inward.
                                if (GameState.sfxEndD == 4) {
                                    if ((GameState.voiceIndex = Draw.randomRange(0, 3)) <= 1) {
                                        GameState.voiceCount = GameState.voiceIndex;
                                        if (GameState.sfxLengthE <= 15) {
                                            GameState.voiceCount = 0;
                                            GameState.voiceIndex = 0;
                                        }
                                        if (GameState.sfxLengthE >= 105) {
                                            GameState.voiceCount = 1;
                                            GameState.voiceIndex = 1;
                                        }
                                        break;
                                    }
                                    GameState.voiceCount = 255;
                                    break;
                                }
                                if (GameState.sfxEndD >= 6) {
                                    GameState.sfxEndD = 0;
                                    // Only a voiceIndex of 0 or 1 becomes the new sfxStartA. A
                                    // larger roll keeps moving on y for another 6-frame segment.
                                    if (GameState.voiceIndex >= 2) {
                                        GameState.sfxEndD = 0;
                                        break;
                                    }
                                    GameState.sfxEndD = 0;
                                    GameState.sfxStartA = GameState.voiceIndex;
                                }
                                break;
                            default:
                                break;
                        }
                        if (GameState.sfxLengthF >= 100) {
                            GameState.sfxEndB = 2;
                            // (sfxLengthE - 15) / 30 truncates toward zero. sfxLengthE 0 to 44 all map to
                            // column 0, 45 to 74 to column 1 and 75 to 104 to column 2. A match
                            // with sfxEndC gives the 808 result and a miss gives 809.
                            if (GameState.sfxEndC == (GameState.sfxLengthE - 15) / 30) {
                                GameState.padPatternB = 13;
                                if (GameState.sfxPitchD == 0) {
                                    drawBaseFrame();
                                }
                                setCounters(0, 0, 2);
                                GameState.menuY = 13;
                                setAction(808);
                            } else {
                                GameState.padPatternB = 14;
                                setCounters(0, 0, 5);
                                GameState.menuY = 19;
                                setAction(809);
                            }
                        }
                        // Record the trail point and its sprite frame
                        switch (GameState.sfxStartA) {
                            case 0:
                                GameState.shortWaveA[GameState.sfxEndE] = (short) GameState.sfxLengthE;
                                GameState.shortWaveB[GameState.sfxEndE] = (short) GameState.sfxLengthF;
                                if (GameState.voiceCount == 255) {
                                    GameState.byteWave[GameState.sfxEndE] = (byte) (Draw.frameCycle + 3);
                                    break;
                                }
                                // Frames 13 and 14 of a horizontal segment show the start of a
                                // turn, and only if frame 13 chose one (voiceCount 3 here). Frames
                                // 0 and 1 show the end of a turn that came from vertical movement,
                                // which sets voiceCount to the new direction.
                                if (GameState.sfxEndD != 13 && GameState.sfxEndD != 14) {
                                    if (GameState.sfxEndD != 0 && GameState.sfxEndD != 1 || GameState.voiceCount != 0) {
                                        break;
                                    }
                                    GameState.byteWave[GameState.sfxEndE] = (byte) (8 + GameState.sfxEndD);
                                    if (GameState.sfxEndD == 1) {
                                        GameState.voiceCount = 255;
                                    }
                                    break;
                                }
                                if (GameState.voiceCount == 3) {
                                    GameState.byteWave[GameState.sfxEndE] = (byte) (18 + (GameState.sfxEndD - 13));
                                }
                                break;
                            case 1:
                                GameState.shortWaveA[GameState.sfxEndE] = (short) GameState.sfxLengthE;
                                GameState.shortWaveB[GameState.sfxEndE] = (short) GameState.sfxLengthF;
                                if (GameState.voiceCount == 255) {
                                    GameState.byteWave[GameState.sfxEndE] = (byte) (Draw.frameCycle + 3);
                                    break;
                                }
                                if (GameState.sfxEndD != 13 && GameState.sfxEndD != 14) {
                                    if (GameState.sfxEndD != 0 && GameState.sfxEndD != 1 || GameState.voiceCount != 1) {
                                        break;
                                    }
                                    GameState.byteWave[GameState.sfxEndE] = (byte) (12 + GameState.sfxEndD);
                                    if (GameState.sfxEndD == 1) {
                                        GameState.voiceCount = 255;
                                    }
                                    break;
                                }
                                if (GameState.voiceCount == 2) {
                                    GameState.byteWave[GameState.sfxEndE] = (byte) (14 + (GameState.sfxEndD - 13));
                                }
                                break;
                            case 2:
                                GameState.shortWaveA[GameState.sfxEndE] = (short) GameState.sfxLengthE;
                                GameState.shortWaveB[GameState.sfxEndE] = (short) GameState.sfxLengthF;
                                if (GameState.voiceCount == 255) {
                                    GameState.byteWave[GameState.sfxEndE] = (byte) Draw.frameCycle;
                                    break;
                                }
                                if ((GameState.sfxEndD == 4 || GameState.sfxEndD == 5) && GameState.voiceCount <= 1) {
                                    // The sum is 6 + voiceCount * 4 + (sfxEndD - 4). voiceCount 0
                                    // gives frames 6 and 7, and voiceCount 1 gives frames 10 and
                                    // 11.
                                    GameState.byteWave[GameState.sfxEndE] = (byte) (6 + (GameState.voiceCount << 2) + (GameState.sfxEndD - 4));
                                }
                                if (GameState.sfxEndD != 0 && GameState.sfxEndD != 1 || GameState.voiceCount != 2 && GameState.voiceCount != 3) {
                                    break;
                                }
                                // Subtraction binds tighter than the shift, so this is 16 +
                                // ((voiceCount - 2) << 2) + sfxEndD. voiceCount 2 gives 16 and 17,
                                // and voiceCount 3 gives 20 and 21. On the second of these frames
                                // voiceCount goes back to 255, which ends the turn animation.
                                GameState.byteWave[GameState.sfxEndE] = (byte) (16 + (GameState.voiceCount - 2 << 2) + GameState.sfxEndD);
                                if (GameState.sfxEndD == 1) {
                                    GameState.voiceCount = 255;
                                }
                                break;
                            default:
                                break;
                        }
                        // The trail is a ring of 400 entries, so shortWaveA, shortWaveB and
                        // byteWave need at least 400 slots. The newest point overwrites the
                        // oldest.
                        if (++GameState.sfxEndE >= 400) {
                            GameState.sfxEndE = 0;
                        }
                    }
                    drawRaceTrack();
                    drawTrail();
                    drawRunner();
                    drawRaceProps();
                    if (GameState.tileStartB == 0 && GameState.tileStartA != 63 && GameState.sfxPitchD != 1) {
                        if (GameState.sfxEndB == 1) {
                            // The pad pattern is rerolled every third tick of sfxVolumeC while the
                            // run moves.
                            if ((GameState.animTimer += GameState.sfxVolumeC) > 2) {
                                GameState.animTimer = 0;
                                GameState.padPatternB = Draw.randomRange(8, 13);
                            }
                        } else if (GameState.sfxEndB == 3) {
                            GameState.padPatternB = 15;
                        }
                    }
                    applyAction();
                    updateMode();
                    drawHud();
                    if (GameState.sfxEndB == 4) {
                        GameState.lastIndexA = 757;
                    }
                    if (GameState.sfxEndB == 0) {
                        GameState.lastIndexA = 765;
                    }
                    GameState.lastIndexB = -1;
                    // The right label is hidden during the 10/11 transition and shown in every
                    // other state.
                    if (GameState.sfxEndB != 10 && GameState.sfxEndB != 11) {
                        GameState.lastIndexB = 760;
                    }
                    break;
                }
            case 4:
                {
                    Draw.clearScreen(0);
                    if (GameState.tileStartB == 0 && GameState.tileStartA != 63 && GameState.sfxPitchD != 1) {
                        switch (GameState.sfxEndB) {
                            case 0:
                                tickTimer();
                                break;
                            case 1:
                                updateBoard();
                                break;
                            case 2:
                                updateBoard();
                                tickTimer();
                                if ((GameState.animTimer += GameState.sfxVolumeC) > 2) {
                                    GameState.animTimer = 0;
                                    GameState.padPatternB = Draw.randomRange(5, 11);
                                }
                                break;
                            case 5:
                                updateBoard();
                                break;
                            default:
                                break;
                        }
                    }
                    if (GameState.tileStartB == 0 && GameState.tileStartA != 63) {
                        drawCardGrid();
                        if (GameState.sfxEndB == 10) {
                            drawLabel();
                            if ((GameState.tileIndexA += GameState.sfxVolumeC) >= 4) {
                                GameState.sfxPitchF = 1;
                                GameState.sfxEndB = 11;
                                GameState.tileIndexA -= 4;
                            }
                        }
                        if (GameState.sfxEndB == 11 && (GameState.tileIndexA += GameState.sfxVolumeC) >= 2) {
                            GameState.sfxEndB = 5;
                            GameState.tileIndexA = 0;
                            GameState.sfxPitchD = 0;
                            // Clearing noteStart before returning to state 5 starts the next run
                            // with no leftover positions.
                            for (int i = 0; i <= 19; i++) {
                                GameState.noteStart[i] = 0;
                            }
                        }
                    }
                    applyAction();
                    updateMode();
                    drawHud();
                    if (GameState.sfxEndB == 0 || GameState.sfxEndB == 4) {
                        GameState.lastIndexA = 757;
                    }
                    if (GameState.sfxEndB == 2) {
                        GameState.lastIndexA = 765;
                    }
                    GameState.lastIndexB = -1;
                    if (GameState.sfxEndB != 10 && GameState.sfxEndB != 11) {
                        GameState.lastIndexB = 760;
                    }
                    break;
                }
            case 5:
                {
                    drawField();
                    if (GameState.tileStartB == 0 && GameState.tileStartA != 63 && GameState.sfxPitchD != 1) {
                        switch (GameState.sfxEndB) {
                            case 1:
                                {
                                    // voicePitch -1 means idle. Reaching the next threshold in
                                    // musicNotesF starts a 4-spawn countdown. The voiceVolume < 24
                                    // test keeps the index voiceVolume + 1 at most 24.
                                    if (GameState.voiceVolume < 24 && GameState.voicePitch == -1 && GameState.voiceTimer >= GameState.musicNotesF[GameState.voiceVolume + 1]) {
                                        GameState.voicePitch = 0;
                                    }
                                    for (int i = 0; i <= 19; i++) {
                                        if (GameState.noteLength[i] != 255) {
                                            GameState.noteTable[i] -= GameState.noteVelocity[i];
                                            if (GameState.noteTable[i] <= -20) {
                                                GameState.noteLength[i] = 255;
                                            }
                                        }
                                    }
                                    for (int i = 0; i <= 19; i++) {
                                        // Slots at 300 or more are skipped, so a caught note stops
                                        // moving and never takes the -40 exit. A note of
                                        // instrument 1 that reaches -40 uncaught ends the run.
                                        if (GameState.noteChannel[i] != 255 && GameState.noteStart[i] < 300) {
                                            GameState.noteStart[i] -= GameState.musicNotesC[GameState.voiceVolume];
                                            if (GameState.noteStart[i] <= -40) {
                                                if (GameState.noteInstrument[i] == 1) {
                                                    GameState.menuY = 19;
                                                    GameState.sfxEndB = 3;
                                                    if (GameState.sfxPitchD == 0) {
                                                        drawBaseFrame();
                                                    }
                                                    setCounters(0, 2, 20);
                                                    setAction(809);
                                                    GameState.menuY = 21;
                                                }
                                                GameState.noteChannel[i] = 255;
                                            }
                                        }
                                    }
                                    if (GameState.sfxEndE == 1) {
                                        // Fill the first free slot, then stop
                                        for (int i = 0; i <= 19; i++) {
                                            if (GameState.noteChannel[i] == 255) {
                                                GameState.noteChannel[i] = Draw.randomRange(0, 3);
                                                GameState.noteStart[i] = GameState.musicNotesG[GameState.voiceVolume];
                                                GameState.noteEnd[i] = Draw.randomRange(0, 4);
                                                if (GameState.voiceVolume >= 12) {
                                                    if (Draw.blink == 0) {
                                                        GameState.noteInstrument[i] = Draw.randomRange(0, 2);
                                                    }
                                                } else if (GameState.voicePitch == -1) {
                                                    GameState.noteInstrument[i] = Draw.randomRange(0, 2);
                                                } else if (++GameState.voicePitch == 4) {
                                                    GameState.voicePitch = -1;
                                                    GameState.voiceVolume++;
                                                }
                                                // Levels 1 to 12 roll directly for assignCell. Above
                                                // 12, musicTrack is also stepped on each spawn.
                                                if (GameState.voiceVolume >= 1) {
                                                    if (GameState.voiceVolume <= 12) {
                                                        if ((GameState.voiceIndex = Draw.chance(GameState.musicNotesE[GameState.voiceVolume])) == 1) {
                                                            assignCell();
                                                        }
                                                        break;
                                                    }
                                                    if (++GameState.musicTrack >= 1 && (GameState.voiceIndex = Draw.chance(GameState.musicNotesE[GameState.voiceVolume])) == 1) {
                                                        assignCell();
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    // sfxEndE runs 1 to musicNotesD[voiceVolume] and the spawn
                                    // happens at 1. A period of 8 therefore spawns once every 8
                                    // frames.
                                    if (GameState.sfxEndE >= GameState.musicNotesD[GameState.voiceVolume]) {
                                        GameState.sfxEndE = 0;
                                    }
                                    GameState.sfxEndE++;
                                    if (GameState.sfxStartA == 2 && GameState.sfxEndD == 2) {
                                        for (int i = 0; i <= 19; i++) {
                                            // The window is ±16 inclusive. A caught note of
                                            // instrument 1 is parked at 300, which is too far from
                                            // any sfxLengthE up to 120 to be caught again. Any other
                                            // instrument ends the run.
                                            if (GameState.noteChannel[i] != 255 && GameState.noteStart[i] - 16 <= GameState.sfxLengthE && GameState.noteStart[i] + 16 >= GameState.sfxLengthE) {
                                                if (GameState.noteInstrument[i] == 1) {
                                                    GameState.voiceTimer++;
                                                    GameState.noteStart[i] = 300;
                                                    break;
                                                }
                                                GameState.sfxEndB = 3;
                                                GameState.padPatternB = Draw.randomRange(25, 27);
                                                GameState.menuY = 19;
                                                if (GameState.sfxPitchD == 0) {
                                                    drawBaseFrame();
                                                }
                                                setCounters(0, 2, 20);
                                                GameState.menuY = 21;
                                                setAction(809);
                                                break;
                                            }
                                        }
                                    }
                                    // && binds tighter than ||, so this means sfxStartA 0, or
                                    // sfxStartA 1 or 2 with sfxEndD 0.
                                    if (GameState.sfxStartA == 0 || GameState.sfxStartA == 1 && GameState.sfxEndD == 0 || GameState.sfxStartA == 2 && GameState.sfxEndD == 0) {
                                        for (int i = 0; i <= 19; i++) {
                                            if (GameState.noteLength[i] != 255 && GameState.noteTable[i] - 5 <= GameState.sfxLengthE && GameState.noteTable[i] + 5 >= GameState.sfxLengthE) {
                                                GameState.padPatternB = Draw.randomRange(27, 29);
                                                GameState.menuY = 19;
                                                GameState.sfxEndB = 3;
                                                if (GameState.sfxPitchD == 0) {
                                                    drawBaseFrame();
                                                }
                                                setCounters(0, 2, 17);
                                                GameState.menuY = 21;
                                                setAction(809);
                                                break;
                                            }
                                        }
                                    }
                                    if ((GameState.animTimer += GameState.sfxVolumeC) > 2) {
                                        GameState.animTimer = 0;
                                        GameState.padPatternB = Draw.randomRange(18, 22);
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                        switch (GameState.sfxStartA) {
                            case 0:
                                GameState.menuY = 16;
                                break;
                            case 1:
                                GameState.menuY = 2;
                                break;
                            case 2:
                                GameState.menuY = 2;
                                break;
                            default:
                                break;
                        }
                    }
                    drawCatcher();
                    drawConveyor();
                    drawCatcherAnim();
                    drawFallingItems();
                    if (GameState.tileStartB == 0 && GameState.tileStartA != 63) {
                        if (GameState.sfxEndB == 10 && (GameState.tileIndexA += GameState.sfxVolumeC) >= 4) {
                            GameState.sfxPitchF = 1;
                            GameState.sfxEndB = 11;
                            GameState.tileIndexA -= 4;
                        }
                        if (GameState.sfxEndB == 11 && (GameState.tileIndexA += GameState.sfxVolumeC) >= 2) {
                            GameState.sfxEndB = 1;
                            GameState.tileIndexA = 0;
                            GameState.sfxPitchD = 0;
                        }
                    }
                    applyAction();
                    updateMode();
                    drawHud();
                    if (GameState.sfxEndB == 0) {
                        GameState.lastIndexA = 757;
                    }
                    GameState.lastIndexB = -1;
                    if (GameState.sfxEndB != 10 && GameState.sfxEndB != 11) {
                        GameState.lastIndexB = 760;
                    }
                    break;
                }
            case 6:
                {
                    if (GameState.tileStartB == 0 && GameState.tileStartA != 63 && GameState.sfxPitchD != 1) {
                        switch (GameState.sfxEndB) {
                            case 0:
                                switch (GameState.padPatternB) {
                                    case 461:
                                        GameState.sfxEndG = 1;
                                        break;
                                    case 462:
                                        GameState.sfxEndG = 1;
                                        break;
                                    case 463:
                                        GameState.sfxEndG = Draw.blink;
                                        GameState.miniSpeedX = Draw.randomRange(4, 6);
                                        break;
                                    case 467:
                                        GameState.sfxEndG = Draw.blink;
                                        GameState.miniSpeedX = Draw.randomRange(4, 6);
                                        break;
                                    default:
                                        break;
                                }
                                // In state 0, miniSpeedY is held between -80 and 30.
                                if (GameState.miniSpeedY > 30) {
                                    GameState.miniSpeedY = 30;
                                }
                                if (GameState.miniSpeedY < -80) {
                                    GameState.miniSpeedY = -80;
                                }
                                break;
                            case 2:
                                {
                                    GameState.sfxEndG++;
                                    // sfxEndG cycles 0 to swingPeriods[voiceVolume] - 1. Poses 4
                                    // and 5 act only when it returns to 0.
                                    if (GameState.swingPeriods[GameState.voiceVolume] <= GameState.sfxEndG) {
                                        GameState.sfxEndG = 0;
                                    }
                                    GameState.musicTempo += GameState.sfxVolumeC;
                                    // Reaching 5 on musicBeat, or going below -80 on miniSpeedY, ends as
                                    // state 4 with sound 809. Draining musicBar to 0 ends as state
                                    // 3 with sound 808.
                                    if (GameState.musicBeat >= 5) {
                                        GameState.musicBeat = 5;
                                        GameState.sfxEndB = 4;
                                        setCounters(0, 5, 29);
                                        GameState.tileIndexA = 0;
                                        GameState.sfxEndC = 2;
                                        GameState.padPatternB = Draw.randomRange(37, 41);
                                        GameState.menuY = 19;
                                        setAction(809);
                                    }
                                    if (GameState.musicBar <= 0) {
                                        GameState.musicBar = 0;
                                        GameState.sfxEndB = 3;
                                        setCounters(0, 4, 23);
                                        GameState.tileIndexA = 0;
                                        GameState.sfxEndC = 2;
                                        GameState.padPatternB = Draw.randomRange(41, 46);
                                        GameState.menuY = 13;
                                        setAction(808);
                                    }
                                    if (GameState.miniSpeedY > 30) {
                                        GameState.miniSpeedY = 30;
                                    }
                                    if (GameState.miniSpeedY < -80) {
                                        GameState.sfxEndB = 4;
                                        setCounters(0, 5, 29);
                                        GameState.tileIndexA = 0;
                                        GameState.sfxEndC = 2;
                                        GameState.padPatternB = Draw.randomRange(37, 41);
                                        GameState.menuY = 19;
                                        setAction(809);
                                    }
                                    if (GameState.sfxVolumeC == 1) {
                                        GameState.menuY = 2;
                                    }
                                    break;
                                }
                            case 3:
                                GameState.sfxStartD += 2;
                                break;
                            default:
                                break;
                        }
                        if (GameState.sfxEndB >= 0 && GameState.sfxEndB <= 2) {
                            // Pose: sprite position and frame for the current state
                            switch (GameState.miniSpeedX) {
                                case 0:
                                    GameState.sfxStartC = 33;
                                    GameState.sfxStartD = 105;
                                    GameState.voiceIndex = 0;
                                    break;
                                case 1:
                                    GameState.sfxStartC = 39;
                                    GameState.sfxStartD = 90;
                                    GameState.voiceIndex = 0;
                                    GameState.miniSpeedX = GameState.sfxEndE;
                                    break;
                                case 2:
                                    GameState.sfxStartC = 44;
                                    GameState.sfxStartD = 80;
                                    GameState.voiceIndex = 0;
                                    GameState.miniSpeedX = 4;
                                    GameState.sfxEndF = 7;
                                    GameState.sfxEndD = 1;
                                    // sfxEndC stays in 0..4. A push past either end adds to
                                    // musicBeat only in states 0 and 2.
                                    if (--GameState.sfxEndC < 0) {
                                        GameState.sfxEndC = 0;
                                        if (GameState.sfxEndB != 0 && GameState.sfxEndB != 2) {
                                            break;
                                        }
                                        GameState.musicBeat++;
                                    }
                                    break;
                                case 3:
                                    GameState.sfxStartC = 47;
                                    GameState.sfxStartD = 67;
                                    GameState.voiceIndex = 3;
                                    GameState.miniSpeedX = 5;
                                    GameState.sfxEndF = 4;
                                    GameState.sfxEndD = 3;
                                    if (++GameState.sfxEndC > 4) {
                                        GameState.sfxEndC = 4;
                                        if (GameState.sfxEndB != 0 && GameState.sfxEndB != 2) {
                                            break;
                                        }
                                        GameState.musicBeat++;
                                    }
                                    break;
                                case 4:
                                    GameState.sfxStartC = 45;
                                    GameState.sfxStartD = 80 - Draw.blink * 5;
                                    GameState.voiceIndex = 1;
                                    // On each swing wrap, poses 4 and 5 spend one sfxEndC and move
                                    // miniSpeedY by -5. Running out sets sfxStartB.
                                    if (GameState.sfxEndG == 0) {
                                        GameState.voiceIndex = 2;
                                        GameState.sfxStartC = 40;
                                        GameState.sfxEndC--;
                                        GameState.musicBeat++;
                                        GameState.miniSpeedY -= 5;
                                        if (GameState.sfxEndC < 0) {
                                            GameState.sfxStartB = 1;
                                            GameState.sfxEndC = 0;
                                        }
                                    }
                                    break;
                                case 5:
                                    GameState.sfxStartC = 48;
                                    GameState.sfxStartD = 65 + Draw.blink * 5;
                                    GameState.voiceIndex = 3;
                                    if (GameState.sfxEndG == 0) {
                                        GameState.musicBeat++;
                                        GameState.voiceIndex = 4;
                                        GameState.sfxStartD = 60 + Draw.blink * 5;
                                        GameState.sfxEndC--;
                                        GameState.miniSpeedY -= 5;
                                        if (GameState.sfxEndC < 0) {
                                            GameState.sfxStartB = 1;
                                            GameState.sfxEndC = 0;
                                        }
                                    }
                                    break;
                                case 6:
                                    GameState.sfxStartC = 51;
                                    GameState.sfxStartD = 120;
                                    GameState.voiceIndex = 5;
                                    GameState.miniSpeedX = 7;
                                    break;
                                case 7:
                                    GameState.sfxStartC = 47;
                                    GameState.sfxStartD = 110;
                                    GameState.voiceIndex = 5;
                                    GameState.miniSpeedX = 8;
                                    break;
                                case 8:
                                    GameState.sfxStartC = 36;
                                    GameState.sfxStartD = 135;
                                    GameState.voiceIndex = 5;
                                    GameState.miniSpeedX = 0;
                                    break;
                                case 9:
                                    GameState.sfxStartC = 48;
                                    GameState.sfxStartD = 80;
                                    GameState.voiceIndex = 0;
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (GameState.sfxEndB == 2) {
                            switch (GameState.miniSpeedX) {
                                case 0:
                                    // Pose 0 rolls sfxEndE and, on 2 or more, moves to pose 1. The
                                    // next frame pose 1 copies sfxEndE into miniSpeedX. For example, a
                                    // roll of 3 leads to pose 3.
                                    if ((GameState.sfxEndE = Draw.randomRange(0, 4)) >= 2) {
                                        GameState.miniSpeedX++;
                                    }
                                    break;
                                case 4:
                                    // Every drumPatternA[voiceVolume] frames, poses 4 and 5
                                    // reroll. A 1 switches to pose 6 with action 810. A 2 goes
                                    // through pose 9 to the other pose: sfxEndE is set to 5 from
                                    // pose 4 and to 4 from pose 5, and pose 9 copies it into miniSpeedX.
                                    if (++GameState.noteLength2 >= GameState.drumPatternA[GameState.voiceVolume]) {
                                        GameState.sfxEndE = Draw.randomRange(0, 3);
                                        GameState.noteLength2 = 0;
                                    }
                                    if (GameState.sfxEndE == 1) {
                                        setAction(810);
                                        GameState.miniSpeedX = 6;
                                        GameState.sfxEndD = 2;
                                        GameState.sfxEndF = 1;
                                        break;
                                    }
                                    if (GameState.sfxEndE == 2) {
                                        GameState.sfxEndE = 5;
                                        GameState.miniSpeedX = 9;
                                    }
                                    break;
                                case 5:
                                    if (++GameState.noteLength2 >= GameState.drumPatternA[GameState.voiceVolume]) {
                                        GameState.sfxEndE = Draw.randomRange(0, 3);
                                        GameState.noteLength2 = 0;
                                    }
                                    if (GameState.sfxEndE == 1) {
                                        setAction(810);
                                        GameState.miniSpeedX = 6;
                                        GameState.sfxEndD = 2;
                                        GameState.sfxEndF = 1;
                                        break;
                                    }
                                    if (GameState.sfxEndE == 2) {
                                        GameState.sfxEndE = 4;
                                        GameState.miniSpeedX = 9;
                                    }
                                    break;
                                case 9:
                                    GameState.miniSpeedX = GameState.sfxEndE;
                                    break;
                                default:
                                    break;
                            }
                        }
                        GameState.animTimer += GameState.sfxVolumeC;
                        if (GameState.sfxEndB == 2 && GameState.animTimer > 2) {
                            GameState.animTimer = 0;
                            GameState.padPatternB = Draw.randomRange(29, 37);
                        }
                    }
                    if (GameState.tileStartB == 0 && GameState.tileStartA != 63) {
                        if (GameState.sfxEndB == 10) {
                            drawLabel();
                            if ((GameState.tileIndexA += GameState.sfxVolumeC) >= 4) {
                                GameState.sfxPitchF = 1;
                                GameState.sfxEndB = 11;
                                GameState.tileIndexA -= 4;
                            }
                        }
                        if (GameState.sfxEndB == 11 && (GameState.tileIndexA += GameState.sfxVolumeC) >= 2) {
                            GameState.sfxEndB = 2;
                            GameState.tileIndexA = 0;
                            GameState.sfxPitchD = 0;
                        }
                    }
                    drawSkyScene();
                    // In this mode miniSpeedY shifts the sprite along the first coordinate together with
                    // the pose offset in sfxStartC.
                    Draw.drawSprite(GameState.sfxStartC + GameState.lockCount + GameState.miniSpeedY, GameState.sfxStartD + GameState.clearCount, GameState.keyCodesAu[GameState.voiceIndex]);
                    drawGroundScene();
                    drawShooter();
                    drawAimLine();
                    drawHitMark();
                    if (GameState.sfxEndB == 0) {
                        // blink << 1 alternates 0 and 2, so the matching pad image jitters by 2 on
                        // alternate frames.
                        int leftShake = GameState.padPatternB != 463 && GameState.padPatternB != 466 ? 0 : Draw.blink << 1;
                        Draw.drawSprite(95 + GameState.lockCount + leftShake, GameState.clearCount + 35, 492);
                        int rightShake = GameState.padPatternB != 462 && GameState.padPatternB != 464 ? 0 : Draw.blink << 1;
                        Draw.drawSprite(110 + GameState.lockCount + rightShake, GameState.clearCount + 35, 493);
                    }
                    // On one frame in three musicBeat drops by 1, and it never goes below 0. Only
                    // state 0 with padPatternB above 466 skips the drop.
                    if (Draw.frameCycle == 0) {
                        if (GameState.sfxEndB != 0 || GameState.padPatternB <= 466) {
                            GameState.musicBeat--;
                        }
                        if (GameState.musicBeat <= 0) {
                            GameState.musicBeat = 0;
                        }
                    }
                    applyAction();
                    updateMode();
                    drawHud();
                    if (GameState.sfxEndB == 0) {
                        GameState.lastIndexA = 757;
                        GameState.lastIndexB = 759;
                    }
                    if (GameState.sfxEndB > 0 && GameState.sfxEndB < 10) {
                        GameState.lastIndexB = 760;
                    }
                    break;
                }
            case 7:
                {
                    drawTiledImage(726, GameState.lockCount, GameState.clearCount, 120, 125);
                    if (GameState.tileStartB == 0 && GameState.tileStartA != 63 && GameState.sfxPitchD != 1) {
                        switch (GameState.sfxEndB) {
                            case 0:
                                // sfxStartA stays in 1..8. 471 steps down and wraps 1 to 8, 472
                                // steps up and wraps 8 to 1. 473 jumps by 4 between the halves, so
                                // 3 goes to 7 and 6 to 2.
                                if (GameState.padPatternB == 471) {
                                    if (--GameState.sfxStartA == 0) {
                                        GameState.sfxStartA = 8;
                                    }
                                    moveCursor();
                                }
                                if (GameState.padPatternB == 472) {
                                    if (++GameState.sfxStartA == 9) {
                                        GameState.sfxStartA = 1;
                                    }
                                    moveCursor();
                                }
                                if (GameState.padPatternB == 473) {
                                    if (GameState.sfxStartA <= 4) {
                                        GameState.sfxStartA += 4;
                                    } else {
                                        GameState.sfxStartA -= 4;
                                    }
                                    moveCursor();
                                }
                                break;
                            case 2:
                                {
                                    moveCursor();
                                    GameState.menuY = 2;
                                    if (GameState.sfxVolumeC == 1) {
                                        initRandomSlot();
                                    }
                                    // Each chaser turns one step (of 8 directions) toward the player every 5 frames
                                    GameState.pieceCount = 0;
                                    while (GameState.pieceCount <= GameState.boardWidth - 1) {
                                        if (GameState.envelopeC[GameState.pieceCount] != 255) {
                                            GameState.envelopeF[GameState.pieceCount] += GameState.sfxVolumeC;
                                            if (GameState.envelopeF[GameState.pieceCount] >= 15) {
                                                GameState.envelopeF[GameState.pieceCount] = 15;
                                                GameState.envelopeD[GameState.pieceCount] = 4;
                                            }
                                            if (GameState.envelopeF[GameState.pieceCount] != 15) {
                                                GameState.envelopeE[GameState.pieceCount]++;
                                                if (GameState.envelopeE[GameState.pieceCount] >= 5) {
                                                    // The target direction depends on which quadrant the
                                                    // player is in: 5 for greater x and y, 7 for greater
                                                    // y and smaller x, 3 for smaller y and greater x, 1
                                                    // for both smaller. Each step goes one unit toward
                                                    // it and wraps between 8 and 1, for example 2
                                                    // becomes 1 and then 8 on the way to 7. If the
                                                    // player shares the chaser's x or y exactly, no
                                                    // branch matches and the direction stays as it is.
                                                    if (GameState.sfxLengthF > GameState.envelopeB[GameState.pieceCount] && GameState.sfxLengthE > GameState.envelopeA[GameState.pieceCount]) {
                                                        if (GameState.envelopeC[GameState.pieceCount] != 5) {
                                                            if (GameState.envelopeC[GameState.pieceCount] > 5) {
                                                                GameState.envelopeC[GameState.pieceCount]--;
                                                            } else {
                                                                GameState.envelopeC[GameState.pieceCount]++;
                                                            }
                                                        }
                                                    } else if (GameState.sfxLengthF > GameState.envelopeB[GameState.pieceCount] && GameState.sfxLengthE < GameState.envelopeA[GameState.pieceCount]) {
                                                        if (GameState.envelopeC[GameState.pieceCount] != 7) {
                                                            if (GameState.envelopeC[GameState.pieceCount] > 7) {
                                                                GameState.envelopeC[GameState.pieceCount]--;
                                                            } else if (GameState.envelopeC[GameState.pieceCount] < 3) {
                                                                GameState.envelopeC[GameState.pieceCount]--;
                                                                if (GameState.envelopeC[GameState.pieceCount] == 0) {
                                                                    GameState.envelopeC[GameState.pieceCount] = 8;
                                                                }
                                                            } else {
                                                                GameState.envelopeC[GameState.pieceCount]++;
                                                            }
                                                        }
                                                    } else if (GameState.sfxLengthF < GameState.envelopeB[GameState.pieceCount] && GameState.sfxLengthE > GameState.envelopeA[GameState.pieceCount]) {
                                                        if (GameState.envelopeC[GameState.pieceCount] != 3) {
                                                            if (GameState.envelopeC[GameState.pieceCount] < 3) {
                                                                GameState.envelopeC[GameState.pieceCount]++;
                                                            } else if (GameState.envelopeC[GameState.pieceCount] > 7) {
                                                                GameState.envelopeC[GameState.pieceCount]++;
                                                                if (GameState.envelopeC[GameState.pieceCount] == 9) {
                                                                    GameState.envelopeC[GameState.pieceCount] = 1;
                                                                }
                                                            } else {
                                                                GameState.envelopeC[GameState.pieceCount]--;
                                                            }
                                                        }
                                                    } else if (GameState.sfxLengthF < GameState.envelopeB[GameState.pieceCount] && GameState.sfxLengthE < GameState.envelopeA[GameState.pieceCount] && GameState.envelopeC[GameState.pieceCount] != 1) {
                                                        if (GameState.envelopeC[GameState.pieceCount] < 5) {
                                                            GameState.envelopeC[GameState.pieceCount]--;
                                                        } else {
                                                            GameState.envelopeC[GameState.pieceCount]++;
                                                            if (GameState.envelopeC[GameState.pieceCount] == 9) {
                                                                GameState.envelopeC[GameState.pieceCount] = 1;
                                                            }
                                                        }
                                                    }
                                                    GameState.envelopeE[GameState.pieceCount] = 0;
                                                }
                                                // This keeps the direction in 1..8 after any step
                                                // past either end.
                                                if (GameState.envelopeC[GameState.pieceCount] >= 9) {
                                                    GameState.envelopeC[GameState.pieceCount] = 1;
                                                }
                                                if (GameState.envelopeC[GameState.pieceCount] <= 0) {
                                                    GameState.envelopeC[GameState.pieceCount] = 8;
                                                }
                                            }
                                            // The y movement uses directions 1 to 3 (up the axis)
                                            // and 5 to 7 (down the axis). The x movement uses 1, 7
                                            // and 8 (decreasing) and 3 to 5 (increasing).
                                            // Directions 2 and 6 are purely vertical, and 4 and 8
                                            // are purely horizontal.
                                            if (GameState.envelopeC[GameState.pieceCount] <= 3) {
                                                GameState.envelopeB[GameState.pieceCount] -= GameState.envelopeD[GameState.pieceCount];
                                            }
                                            if (GameState.envelopeC[GameState.pieceCount] >= 5 && GameState.envelopeC[GameState.pieceCount] < 8) {
                                                GameState.envelopeB[GameState.pieceCount] += GameState.envelopeD[GameState.pieceCount];
                                            }
                                            if (GameState.envelopeC[GameState.pieceCount] == 1 || GameState.envelopeC[GameState.pieceCount] == 8 || GameState.envelopeC[GameState.pieceCount] == 7) {
                                                GameState.envelopeA[GameState.pieceCount] -= GameState.envelopeD[GameState.pieceCount];
                                            }
                                            if (GameState.envelopeC[GameState.pieceCount] >= 3 && GameState.envelopeC[GameState.pieceCount] <= 5) {
                                                GameState.envelopeA[GameState.pieceCount] += GameState.envelopeD[GameState.pieceCount];
                                            }
                                            // A slot is recycled only once its speed is locked
                                            // (envelopeF at 15) and it has gone past the margin: y
                                            // below -15 or above 140, or x below -15 or above 135.
                                            // initRandomSlot refills a slot, and sfxEndD counts
                                            // each escape. That count becomes voiceTimer on a hit.
                                            if (GameState.envelopeF[GameState.pieceCount] == 15 && (GameState.envelopeB[GameState.pieceCount] < -15 || GameState.envelopeB[GameState.pieceCount] > 140
                                                    || GameState.envelopeA[GameState.pieceCount] < -15 || GameState.envelopeA[GameState.pieceCount] > 135)) {
                                                GameState.envelopeC[GameState.pieceCount] = 255;
                                                initRandomSlot();
                                                GameState.sfxEndD++;
                                            }
                                        }
                                        GameState.pieceCount++;
                                    }
                                    // Sort active chasers by their y coordinate
                                    for (int x = 0; x <= GameState.boardWidth - 2; x++) {
                                        if (GameState.envelopeC[x] != 255) {
                                            for (int k = x + 1; k <= GameState.boardWidth - 1; k++) {
                                                if (GameState.envelopeC[k] != 255 && GameState.envelopeB[k] < GameState.envelopeB[x]) {
                                                    int swapA = GameState.envelopeA[k];
                                                    int swapB = GameState.envelopeB[k];
                                                    int swapC = GameState.envelopeC[k];
                                                    int swapD = GameState.envelopeD[k];
                                                    int swapE = GameState.envelopeE[k];
                                                    int swapF = GameState.envelopeF[k];
                                                    GameState.envelopeA[k] = GameState.envelopeA[x];
                                                    GameState.envelopeB[k] = GameState.envelopeB[x];
                                                    GameState.envelopeC[k] = GameState.envelopeC[x];
                                                    GameState.envelopeD[k] = GameState.envelopeD[x];
                                                    GameState.envelopeE[k] = GameState.envelopeE[x];
                                                    GameState.envelopeF[k] = GameState.envelopeF[x];
                                                    GameState.envelopeA[x] = swapA;
                                                    GameState.envelopeB[x] = swapB;
                                                    GameState.envelopeC[x] = swapC;
                                                    GameState.envelopeD[x] = swapD;
                                                    GameState.envelopeE[x] = swapE;
                                                    GameState.envelopeF[x] = swapF;
                                                }
                                            }
                                        }
                                    }
                                    // The hit box is ±4 on x and ±5 on y, inclusive. The loop does
                                    // not break, so several overlapping chasers repeat the same
                                    // end-of-round assignments in one frame. The result sound is
                                    // 809 for up to 10 escapes and 808 above that.
                                    for (int x = 0; x <= GameState.boardWidth - 1; x++) {
                                        if (GameState.envelopeC[x] != 255 && GameState.envelopeA[x] - 4 <= GameState.sfxLengthE && GameState.envelopeA[x] + 4 >= GameState.sfxLengthE
                                                && GameState.envelopeB[x] - 5 <= GameState.sfxLengthF && GameState.envelopeB[x] + 5 >= GameState.sfxLengthF) {
                                            GameState.musicBeat = 5;
                                            GameState.sfxEndB = 3;
                                            // voiceTimer takes the escape count before the payout,
                                            // which reads it, and so the result screen can show it.
                                            GameState.voiceTimer = GameState.sfxEndD;
                                            if (GameState.sfxPitchD == 0) {
                                                drawBaseFrame();
                                            }
                                            setCounters(0, 0, 35);
                                            GameState.tileIndexA = 0;
                                            GameState.menuY = 11;
                                            setAction(GameState.sfxEndD <= 10 ? 809 : 808);
                                        }
                                    }
                                    if (GameState.sfxVolumeC == 1) {
                                        if (++GameState.animTimer > 2) {
                                            GameState.animTimer = 0;
                                            GameState.padPatternB = Draw.randomRange(46, 63);
                                        }
                                        // musicTempo counts changes of tileRowsA[2] while the
                                        // chase runs.
                                        GameState.musicTempo++;
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                    if (GameState.tileStartB == 0 && GameState.tileStartA != 63) {
                        if (GameState.sfxEndB == 10 && (GameState.tileIndexA += GameState.sfxVolumeC) >= 4) {
                            GameState.sfxPitchF = 1;
                            GameState.sfxEndB = 11;
                            GameState.tileIndexA -= 4;
                        }
                        if (GameState.sfxEndB == 11 && (GameState.tileIndexA += GameState.sfxVolumeC) >= 2) {
                            GameState.sfxEndB = 2;
                            GameState.tileIndexA = 0;
                            GameState.sfxPitchD = 0;
                        }
                    }
                    drawPlayerAndTargets();
                    drawPlayerPose();
                    drawTargets();
                    applyAction();
                    updateMode();
                    drawHud();
                    if (GameState.sfxEndB == 0) {
                        GameState.lastIndexA = 757;
                        GameState.lastIndexB = 760;
                    }
                    if (GameState.sfxEndB > 0 && GameState.sfxEndB < 10) {
                        GameState.lastIndexB = 759;
                    }
                    break;
                }
            case 8:
                updateTimerScreen();
                break;
            default:
                break;
        }
        if (GameState.sfxPitchD == 1 && GameState.previewY != 1) {
            drawResult();
        }
        if (GameState.tileStartA >= 1) {
            drawMessageBox();
        }
        if (GameState.tileStartB == 1) {
            drawOptions();
        }
        if (GameState.nextPiece == 20) {
            drawAvatar();
        }
        // Mask everything outside the play area
        Draw.fillRectLayer(0);
        Draw.fillRect(0, 0, Draw.screenWidth, GameState.clearCount - 1);
        Draw.fillRect(0, GameState.clearCount, GameState.lockCount - 1, GameState.dropCount);
        Draw.fillRect(GameState.levelCount, GameState.clearCount, Draw.screenWidth, GameState.dropCount);
        Draw.fillRect(0, GameState.dropCount, Draw.screenWidth, Draw.screenHeight);
        Draw.activeFontSet = GameState.startSpeed;
        int fontHeight = Draw.currentFont().lineHeight();
        // Each label is drawn once and reset to -1, so a screen must set it again every frame to
        // keep it on screen.
        if (GameState.lastIndexA != -1) {
            String label = Texts.get(GameState.lastIndexA);
            int labelWidth = Draw.currentFont().stringWidth(label);
            Draw.setColor(3);
            // The backing box covers the label's width and fontHeight rows ending just above
            // dropCount. The right label's box ends at levelCount - 1.
            Draw.fillRect(GameState.lockCount, GameState.dropCount - fontHeight, GameState.lockCount + labelWidth - 1, GameState.dropCount - 1);
            Draw.currentFont().drawString(Draw.graphics, label, GameState.lockCount, GameState.dropCount, 36);
            GameState.lastIndexA = -1;
        }
        if (GameState.lastIndexB != -1) {
            String label = Texts.get(GameState.lastIndexB);
            int labelWidth = 1 + Draw.currentFont().stringWidth(label);
            Draw.setColor(3);
            Draw.fillRect(GameState.levelCount - labelWidth, GameState.dropCount - fontHeight, GameState.levelCount - 1, GameState.dropCount - 1);
            Draw.currentFont().drawString(Draw.graphics, label, GameState.levelCount, GameState.dropCount, 40);
            GameState.lastIndexB = -1;
        }
        // A pendingSlot of -2 is a stop request. It also forgets lastSlot, so setSoundEnabled has
        // nothing to queue again.
        if (GameState.pendingSlot == -2) {
            SoundPlayer.stop();
            GameState.lastSlot = -1;
            GameState.pendingSlot = -1;
            GameState.paused = false;
        }
        // A queued sound waits until fadeLevel is above 0. Slots 787 to 790 set paused, and for
        // them 200 is stored in place of 1.
        if (GameState.pendingSlot != -1 && GameState.fadeLevel > 0) {
            GameState.lastSlot = GameState.pendingSlot;
            GameState.pendingSlot = -1;
            GameState.paused = GameState.lastSlot == 787 || GameState.lastSlot == 788 || GameState.lastSlot == 789 || GameState.lastSlot == 790;
            SoundPlayer player = SoundPlayer.load(GameState.lastSlot);
            int loops = GameState.paused ? 200 : 1;
            SoundPlayer.mode = 0;
            SoundPlayer.volume = loops;
            SoundPlayer.current = player;
            SoundPlayer.play();
        }
        SoundPlayer.play();
    }

    /**
     * This does nothing when the setting is unchanged. Turning it on stops playback with mode 2.
     * Turning it off queues lastSlot again if it was one of the slots that set paused.
     */
    static void setSoundEnabled(boolean enabled) {
        if (Settings.soundEnabled != enabled) {
            Settings.soundEnabled = enabled;
            if (enabled) {
                SoundPlayer.mode = 2;
                SoundPlayer.stop();
                return;
            }
            if (GameState.lastSlot != -1 && GameState.paused) {
                GameState.pendingSlot = GameState.lastSlot;
            }
        }
    }

    /**
     * Input handling for the game screen. All state lives in static GameState fields, and the key for
     * this call is read from Draw.keyCode. The key codes come in pairs that always act the same: 2/18,
     * 8/19, 4/16, 6/17 and 5/20, with 13 as the back or soft key.
     */

    /**
     * Handles one key press and always returns 0. The order of the steps matters. Quest checks run
     * first, against the state left by earlier calls. Next comes the input gate, then the pause
     * shortcut, then one of two branches. The first handles normal play (no popup and no pause
     * menu) together with dialog keys. The second handles the pause menu or the open popup.
     * Draw.keyCode may be rewritten partway through, and later steps in the same call see the new
     * value.
     */
    final int initGrid() {
        // Quest progress checks
        if (GameState.fontGlyphs[GameState.statE] != 1) {
            // Checks only run while statG is none of 0, 1 or 3. Each completion sets
            // statG to 1, so at most one quest can finish per call. No further check runs
            // until statG moves on.
            if (GameState.fontGlyphs[GameState.statE] == 0 && GameState.statG != 0 && GameState.statG != 3
                    && GameState.statG != 1) {
                switch (GameState.statE) {
                    case 0:
                        // barColumn + barPage is the index of the bar entry under the cursor.
                        // Index 9 is the entry that toggles screenWidth in the bar dispatch further
                        // down. So quest 0 finishes when the cursor rests on it, and quest 1
                        // finishes once it has been used.
                        if (GameState.musicFlag == 2 && GameState.tileHeightA == 0
                                && GameState.barColumn + GameState.barPage == 9) {
                            // Completion pattern shared by quests 0 to 3 and 9. The current index
                            // is stored in statL and marked cleared, statE moves to the next
                            // index, and statG 1 pauses further checks.
                            GameState.statL = GameState.statE;
                            GameState.fontGlyphs[GameState.statE] = 1;
                            GameState.statE++;
                            GameState.statG = 1;
                            GameState.fontSize = 3;
                            // Only quest 0 sets a hint id on completion. setModeFlag runs after
                            // statE has already been advanced.
                            setModeFlag();
                        }
                        break;
                    case 1:
                        // screenWidth becomes 1 after the first press on bar entry 9, which wraps
                        // screenWidth between 0 and 1.
                        if (GameState.screenWidth == 1) {
                            // tileHeightA is forced back to the main room so the next quest starts
                            // from there.
                            GameState.tileHeightA = 0;
                            GameState.statL = GameState.statE;
                            GameState.fontGlyphs[GameState.statE] = 1;
                            GameState.statE++;
                            GameState.statG = 1;
                        }
                        break;
                    case 2:
                        // tileHeightA 1 is entered from the bar popup (cursor 0) or with key 12 in
                        // the main room.
                        if (GameState.musicFlag == 2 && GameState.tileHeightA == 1) {
                            GameState.statL = GameState.statE;
                            GameState.fontGlyphs[GameState.statE] = 1;
                            GameState.statE++;
                            GameState.statG = 1;
                        }
                        break;
                    case 3:
                        // musicFlag 3 to 7 are the five mini-games, so starting any of them clears
                        // quest 3.
                        if (GameState.musicFlag >= 3 && GameState.musicFlag <= 7) {
                            GameState.statL = GameState.statE;
                            GameState.fontGlyphs[GameState.statE] = 1;
                            GameState.statE++;
                            GameState.statG = 1;
                            // Quest 3 also seeds two pet stats, giving later stat logic non-zero
                            // starting values.
                            GameState.tileOffsets[3] = 1;
                            GameState.tileOffsets[5] = 50;
                        }
                        break;
                    case 4:
                        // Popup 23 is the one shown right after buyItem. This check therefore
                        // fires while the confirmation of a purchase is open, with gridOriginY +
                        // shadowColor as the listed item. The statH == 0 guard limits it to a
                        // single increment.
                        if (GameState.musicFlag == 2 && GameState.tileHeightA == 2 && GameState.tileStartA == 23
                                && GameState.gridOriginY + GameState.shadowColor == 1 && GameState.statH == 0) {
                            GameState.statH++;
                        }
                        break;
                    case 5:
                        // Same purchase check as quest 4, but the item must sit at gridOriginY +
                        // shadowColor == 36.
                        if (GameState.musicFlag == 2 && GameState.tileHeightA == 2 && GameState.tileStartA == 23
                                && GameState.gridOriginY + GameState.shadowColor == 36 && GameState.statH == 0) {
                            GameState.statH++;
                        }
                        break;
                    case 6:
                        // Same purchase check, for the item at gridOriginY + shadowColor == 0.
                        if (GameState.musicFlag == 2 && GameState.tileHeightA == 2 && GameState.tileStartA == 23
                                && GameState.gridOriginY + GameState.shadowColor == 0 && GameState.statH == 0) {
                            GameState.statH++;
                        }
                        break;
                    case 7:
                    case 8:
                        // tileHeightA 4 is free placement of an item. This check runs before the
                        // tileHeightA 4 handler below, which switches to tileHeightA 3 on the same
                        // confirm key. As a result, the item in tileIndexB is still the one
                        // being placed. Cases 7 and 8 share the test and differ only in the
                        // required item id.
                        if (GameState.tileHeightA == 4 && (Draw.keyCode == 20 || Draw.keyCode == 5)) {
                            if (GameState.statE == 7 && GameState.waveSamples[GameState.tileIndexB] == 31) {
                                GameState.statH++;
                            }
                            if (GameState.statE == 8 && GameState.waveSamples[GameState.tileIndexB] == 19) {
                                GameState.statH++;
                            }
                        }
                        break;
                    case 9:
                        // tileHeightA 9 is entered only from popup 1, choice 0.
                        if (GameState.tileHeightA == 9) {
                            GameState.statL = GameState.statE;
                            GameState.fontGlyphs[GameState.statE] = 1;
                            GameState.statE++;
                            GameState.statG = 1;
                            // statD 1 here, as opposed to 2 for the event quests, selects a
                            // different notice path elsewhere.
                            GameState.statD = 1;
                            // On reaching quest 10, all six pet stats are set to fixed values.
                            GameState.tileOffsets[0] = 50;
                            GameState.tileOffsets[1] = 68;
                            GameState.tileOffsets[2] = 80;
                            GameState.tileOffsets[3] = 100;
                            GameState.tileOffsets[4] = 70;
                            GameState.tileOffsets[5] = 68;
                        }
                        break;
                    // Quests 31 to 33 are event quests, taken as 31 + eventType with eventType 0
                    // to 2. Quest 31 is met by the purchase popup for any item at index 6 or
                    // above. It sends statE back to 10 rather than marking 31 cleared.
                    case 31:
                        if (GameState.musicFlag == 2 && GameState.tileHeightA == 2 && GameState.tileStartA == 23
                                && GameState.gridOriginY + GameState.shadowColor >= 6 && GameState.statH == 0) {
                            GameState.statH = 0;
                            GameState.statL = GameState.statE;
                            GameState.statE = 10;
                            GameState.statG = 1;
                            GameState.statD = 2;
                        }
                        break;
                    case 32:
                        // The score check must run here, at the top of the call. The dialog 47
                        // handler further down resets voiceTimer to 0 on this same confirm key. Key
                        // 13 counts as well as confirm, so leaving the dialog still completes the
                        // quest.
                        if (GameState.sfxPitchD == 1 && GameState.sfxPitchF == 47
                                && (Draw.keyCode == 5 || Draw.keyCode == 20 || Draw.keyCode == 13)
                                && GameState.voiceTimer >= GameState.questGoals[GameState.statE]) {
                            GameState.statH = 0;
                            GameState.statL = GameState.statE;
                            GameState.fontGlyphs[GameState.statE] = 1;
                            GameState.statG = 1;
                            GameState.statD = 2;
                            GameState.fontGlyphs[GameState.statE] = 1;
                        }
                        break;
                    case 33:
                        // Same pattern as quest 32, tied to dialog 39, whose handler below also
                        // clears voiceTimer on confirm.
                        if (GameState.sfxPitchD == 1 && GameState.sfxPitchF == 39
                                && (Draw.keyCode == 5 || Draw.keyCode == 20 || Draw.keyCode == 13)
                                && GameState.voiceTimer >= GameState.questGoals[GameState.statE]) {
                            GameState.statH = 0;
                            GameState.statL = GameState.statE;
                            GameState.fontGlyphs[GameState.statE] = 1;
                            GameState.statG = 1;
                            GameState.statD = 2;
                            GameState.fontGlyphs[GameState.statE] = 1;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // The gate only guards the pause shortcut below. The mode and popup handlers further down
        // run whether or not it is set.
        int inputAllowed = 1;
        // The mini-game with musicFlag 6 uses key 13 to skip its tutorial while sfxEndB is 0, so
        // that key must not open the pause menu there.
        if (GameState.musicFlag == 6 && GameState.sfxEndB == 0) {
            inputAllowed = 0;
        }
        if (GameState.replayLength != 0) {
            inputAllowed = 0;
        }
        // With a quest offer above 10 in the shop, key 13 declines the offer instead.
        if (GameState.tileHeightA == 2 && GameState.hiScoreF > 10) {
            inputAllowed = 0;
        }
        // While a random event is open, key 13 closes it. cursorY is -1 when no event is
        // running.
        if (GameState.cursorY != -1) {
            inputAllowed = 0;
        }
        // An open dialog takes key 13 for itself, except during previewY 1.
        if (GameState.sfxPitchD == 1 && GameState.previewY != 1) {
            inputAllowed = 0;
        }
        // Soft key 13 opens the pause menu
        if (inputAllowed != 0 && GameState.tileHeightA != 12) {
            // The first shortcut covers the main room outside the listed rooms and overlays. It
            // requires no sub-cursor overlay (storage or order menu), bar page 8 not selected, and
            // no story step.
            if (GameState.musicFlag >= 2 && GameState.musicFlag <= 7 && GameState.tileStartA == 0 && GameState.tileStartB == 0
                    && GameState.barPage != 8 && GameState.tileHeightA != 2 && GameState.tileHeightA != 1
                    && GameState.tileHeightA != 3 && GameState.tileHeightA != 4 && GameState.tileHeightA != 5
                    && GameState.tileHeightA != 10 && GameState.tileHeightA != 13 && GameState.optionIndex != 1
                    && GameState.menuScroll == 0 && GameState.previewY == 0 && Draw.keyCode == 13) {
                GameState.tileStartB = 1;
                GameState.pausePage = 0;
                GameState.pauseCursor = 0;
                // The action is reset and the call returns at once, so this same key 13 is not
                // also handled as back by the mode handlers below.
                GameScreen.resetAction();
                return 0;
            }
            // The second shortcut covers the mini-games in any room. musicFlag 2 is handled only by
            // the first check.
            if (GameState.musicFlag >= 3 && GameState.musicFlag <= 7 && GameState.tileStartB == 0 && GameState.tileStartA == 0
                    && Draw.keyCode == 13) {
                GameState.tileStartB = 1;
                GameState.pausePage = 0;
                GameState.pauseCursor = 0;
                GameScreen.resetAction();
                return 0;
            }
        }
        if (GameState.tileStartA == 0 && GameState.tileStartB == 0) {
            // Every case leaves through break keys or a plain break, then falls through to the
            // dialog key handler at the end of this branch.
            keys: switch (GameState.musicFlag) {
                case 0:
                    // Intro step 3 asks about sound. Confirm turns fadeLevel on (3), back turns it
                    // off (0), and either one advances to step 4.
                    if (GameState.introStep == 3) {
                        if (Draw.keyCode == 20 || Draw.keyCode == 5) {
                            GameState.introStep++;
                            GameState.fadeLevel = 3;
                            GameScreen.setAction(787);
                        }
                        if (Draw.keyCode == 13) {
                            GameState.introStep++;
                            GameState.fadeLevel = 0;
                        }
                        break;
                    }
                    // At step 4, any key from 1 to 22 moves on to musicFlag 1. At other steps such
                    // a key only resets introTimer to 25.
                    if (Draw.keyCode >= 1 && Draw.keyCode <= 22) {
                        if (GameState.introStep == 4) {
                            GameState.musicFlag++;
                            break;
                        }
                        GameState.introTimer = 25;
                    }
                    break;
                case 1:
                    {
                        // While a help page is open, the keys only page through it and the list
                        // wraps at both ends. Every branch ends the key handling.
                        if (GameState.helpOpen == 1) {
                            switch (Draw.keyCode) {
                                case 4:
                                case 16:
                                    if (--GameScreen.pageIndex < 0) {
                                        GameScreen.pageIndex = GameScreen.pageCount - 1;
                                    }
                                    break keys;
                                case 5:
                                case 20:
                                    // With gridOriginY 7, confirm also passes savePath to the
                                    // platform. A true result from platformRequest means the
                                    // MIDlet must exit before the request can be served, so
                                    // Session.state is set to 3. Any exception is swallowed and
                                    // the help page still closes.
                                    if (GameState.gridOriginY == 7) {
                                        try {
                                            if (((MIDlet) Session.midlet).platformRequest(GameState.savePath)) {
                                                Session.state = 3;
                                            }
                                        } catch (Exception e) {}
                                    }
                                    // The main menu has one more entry when a link is present, so
                                    // the highest cursor index is 5 with a link and 4 without one.
                                    GameState.gridOriginX = GameState.savePath != null ? 5 : 4;
                                    GameState.gridOriginY = 0;
                                    GameState.helpOpen = 0;
                                    break keys;
                                case 6:
                                case 17:
                                    if (++GameScreen.pageIndex >= GameScreen.pageCount) {
                                        GameScreen.pageIndex = 0;
                                    }
                                    break keys;
                                case 13:
                                    GameState.gridOriginX = GameState.savePath != null ? 5 : 4;
                                    GameState.gridOriginY = 0;
                                    GameState.helpOpen = 0;
                                    break keys;
                                default:
                                    break keys;
                            }
                        }
                        switch (Draw.keyCode) {
                            case 2:
                            case 18:
                                // Moving up from the top wraps to gridOriginX, which is the
                                // highest index and is inclusive.
                                if (--GameState.gridColor < 0) {
                                    GameState.gridColor = GameState.gridOriginX;
                                }
                                break keys;
                            case 5:
                            case 20:
                                if (GameState.gridOriginY == 0) {
                                    // With a link entry the cursor positions after 3 shift by one
                                    int choice = GameState.gridColor;
                                    // When a link is present, cursor 4 is the link entry and
                                    // becomes choice 5, while cursor 5 becomes choice 4. Without a
                                    // link, the cursor is used as it is.
                                    if (GameState.savePath != null) {
                                        if (GameState.gridColor == 4) {
                                            choice = 5;
                                        } else if (GameState.gridColor > 3) {
                                            choice--;
                                        }
                                    }
                                    switch (choice) {
                                        case 0:
                                            GameState.gridOriginX = 1;
                                            GameState.gridOriginY = 1;
                                            GameState.gridColor = 0;
                                            // With a save present, the start sub-menu opens with
                                            // its second entry (load) selected.
                                            if (GameState.loadedSlot != 0) {
                                                GameState.gridColor = 1;
                                            }
                                            break keys;
                                        case 1:
                                            GameState.gridOriginX = 1;
                                            GameState.gridOriginY = 2;
                                            GameState.gridColor = 0;
                                            break keys;
                                        case 2:
                                            GameState.gridOriginX = 1;
                                            GameScreen.openPage(888);
                                            break keys;
                                        case 3:
                                            GameState.gridOriginX = 1;
                                            GameScreen.openPage(875);
                                            break keys;
                                        case 4:
                                            GameState.gridOriginY = 5;
                                            break keys;
                                        case 5:
                                            // platformRequest is only tried on confirm. gridOriginY 6
                                            // is set when it reports that the MIDlet must exit,
                                            // and any exception leaves the menu as it was.
                                            try {
                                                if (((MIDlet) Session.midlet).platformRequest(GameState.savePath)) {
                                                    GameState.gridOriginY = 6;
                                                }
                                                break keys;
                                            } catch (Exception e) {
                                                break keys;
                                            }
                                        default:
                                            break keys;
                                    }
                                }
                                if (GameState.gridOriginY == 2) {
                                    switch (GameState.gridColor) {
                                        case 0:
                                            // threadTick cycles through 0, 1 and 2, and the new
                                            // value is stored straight away.
                                            if (++GameState.threadTick >= 3) {
                                                GameState.threadTick = 0;
                                            }
                                            saveSettings();
                                            break keys;
                                        case 1:
                                            // fadeLevel toggles between 0 and 3 inside the condition.
                                            // Turning it on plays an action, and turning it off
                                            // resets the current one.
                                            if ((GameState.fadeLevel = GameState.fadeLevel == 0 ? 3 : 0) > 0) {
                                                GameScreen.setAction(794);
                                            } else {
                                                GameScreen.resetAction();
                                            }
                                            saveSettings();
                                            break keys;
                                        default:
                                            break keys;
                                    }
                                }
                                if (GameState.gridOriginY == 1) {
                                    switch (GameState.gridColor) {
                                        case 0:
                                            // A new game over an existing save first asks for
                                            // confirmation with popup 15. Its confirm handler
                                            // performs the same gallery start as the branch below.
                                            if (GameState.loadedSlot != 0) {
                                                GameState.tileStartA = 15;
                                                GameState.choiceCursor = 0;
                                            } else {
                                                GameScreen.setAction(788);
                                                openGallery();
                                                GameState.musicFlag = 8;
                                                GameState.charSet = -1;
                                            }
                                            // daysAway starts at 1 for a new game. Loading a game
                                            // overwrites it with the computed gap further down.
                                            GameState.daysAway = 1;
                                            break keys;
                                        case 1:
                                            if (GameState.loadedSlot != 0) {
                                                // Save, items and clock are loaded before anything
                                                // below reads menuX, sfxPitchB, waveSamples or the
                                                // dates.
                                                loadStats();
                                                GameScreen.recountItems();
                                                copyAuxValue();
                                                // If loading left popup 66 open, the game stays in
                                                // the menu mode and all of the restore steps are
                                                // skipped.
                                                if (GameState.tileStartA != 66) {
                                                    GameState.musicFlag = 2;
                                                    // menuX 7 resumes the visitor that was pending
                                                    // when the game was saved.
                                                    if (GameState.menuX == 7) {
                                                        GameState.pieceRot = 0;
                                                        GameState.nextPiece = GameState.holdPiece;
                                                        applyStageBonus();
                                                    }
                                                    // States up to 7 are reset to 0. Larger values keep
                                                    // the helper at its standard spot (114, 84).
                                                    if (GameState.menuX <= 7) {
                                                        GameState.menuX = 0;
                                                        // Between hours 22 and 6 inclusive, the helper
                                                        // starts job 1 on load and says a night line.
                                                        if (GameState.sfxPitchB >= 22 || GameState.sfxPitchB <= 6) {
                                                            GameState.tileIndexI = 1;
                                                            GameScreen.chooseTarget();
                                                            if (GameState.menuX == 1) {
                                                                GameState.menuY = 8;
                                                                GameState.scoreY = 0;
                                                                GameState.levelX = -1;
                                                                GameState.timeX = 5;
                                                                GameState.previewSize = 0;
                                                            } else {
                                                                GameState.levelX = -1;
                                                                GameState.menuX = 4;
                                                                GameState.levelUpSound = GameState.holdX;
                                                                // computeBounds runs with the helper offset by (3, 16)
                                                                // from its item. The position is then snapped back
                                                                // onto the item itself.
                                                                GameState.titleY = GameState.waveMix[GameState.holdX] + 3;
                                                                GameState.subtitleX = GameState.waveEnvelope[GameState.holdX] + 16;
                                                                computeBounds();
                                                                GameState.titleY = GameState.waveMix[GameState.holdX];
                                                                GameState.subtitleX = GameState.waveEnvelope[GameState.holdX];
                                                                GameState.scoreY = 6;
                                                            }
                                                            GameState.charSetSize = 4;
                                                            GameState.keyRepeat = Draw.randomRange(53, 56);
                                                        }
                                                    } else {
                                                        GameState.titleY = 114;
                                                        GameState.subtitleX = 84;
                                                        GameState.rowBuffer[5] = 0;
                                                    }
                                                    // Placement value 2 is never kept across a load.
                                                    // Such items come back as placed (1).
                                                    for (int i = 0; i < GameState.sampleCount; i++) {
                                                        if (GameState.waveSamples[i] != 255 && GameState.waveBuffer[i] == 2) {
                                                            GameState.waveBuffer[i] = 1;
                                                        }
                                                    }
                                                    // today is filled in before the day gap is computed
                                                    // from tileRowsC.
                                                    Draw.readDate(GameState.today);
                                                    // Days since the last session, counting 30-day months
                                                    int[] from = GameState.tileRowsC;
                                                    int[] to = GameState.today;
                                                    int extraDays = 0;
                                                    int days;
                                                    // Indices 0, 1 and 2 hold year, month and day, and
                                                    // every month counts as 30 days. For example, from
                                                    // day 5 to day 8 of one month gives 8 - 5 + 1 = 4,
                                                    // because both ends count. From the 28th to the 3rd
                                                    // of the next month gives 30 - 28 + 3 = 5. From
                                                    // 12/20 to 1/5 of the next year gives 365 - 350 + 5
                                                    // = 20.
                                                    if (from[0] == to[0]) {
                                                        if (from[1] == to[1]) {
                                                            days = to[2] - from[2] + 1;
                                                        } else if (to[1] - from[1] > 1) {
                                                            days = 30 - from[2] + to[2] + (to[1] - from[1] - 1) * 30;
                                                        } else {
                                                            days = 30 - from[2] + to[2];
                                                        }
                                                    } else {
                                                        if (to[0] - from[0] > 1) {
                                                            // Each full year in between adds only 30 days, not
                                                            // 365.
                                                            extraDays = (to[0] - from[0] - 1) * 30;
                                                        }
                                                        days = extraDays + (365 - ((from[1] - 1) * 30 + from[2])
                                                                + ((to[1] - 1) * 30 + to[2]));
                                                    }
                                                    GameState.daysAway = days;
                                                    GameScreen.assignSlots();
                                                    setModeFlag();
                                                    GameScreen.resetAction();
                                                    // The morning greeting is shown for clock hours 7
                                                    // and 8, noon for 12 and evening for 18. Each of
                                                    // these is shown once while its decimal digit of
                                                    // greetingFlags is still 0: ones for morning, tens
                                                    // for noon and hundreds for evening. The night line
                                                    // for hours 20 to 6 has no such flag and is shown on
                                                    // every load.
                                                    if (GameState.tileRowsA[0] != 7 && GameState.tileRowsA[0] != 8) {
                                                        if (GameState.tileRowsA[0] == 12) {
                                                            if (GameState.greetingFlags / 10 % 10 == 0) {
                                                                GameState.charSetSize = 4;
                                                                GameState.keyRepeat = Draw.randomRange(47, 50);
                                                                GameState.greetingFlags += 10;
                                                            }
                                                        } else if (GameState.tileRowsA[0] == 18) {
                                                            if (GameState.greetingFlags / 100 % 10 == 0) {
                                                                GameState.charSetSize = 4;
                                                                GameState.keyRepeat = Draw.randomRange(50, 53);
                                                                GameState.greetingFlags += 100;
                                                            }
                                                        } else if (GameState.tileRowsA[0] >= 20 || GameState.tileRowsA[0] <= 6) {
                                                            GameState.charSetSize = 4;
                                                            GameState.keyRepeat = Draw.randomRange(53, 56);
                                                        }
                                                    } else if (GameState.greetingFlags % 10 == 0) {
                                                        GameState.charSetSize = 4;
                                                        GameState.keyRepeat = Draw.randomRange(44, 47);
                                                        GameState.greetingFlags++;
                                                    }
                                                    // Unlock flags are rebuilt from the owned items.
                                                    // This scan only ever sets them to 1, and only
                                                    // selling clears them.
                                                    for (int i = 0; i < GameState.sampleCount; i++) {
                                                        if (GameState.waveSamples[i] == 32 && GameState.waveBuffer[i] == 1) {
                                                            GameState.cellSize = 1;
                                                        }
                                                        if (GameState.waveSamples[i] == 35) {
                                                            GameState.moveSound = 1;
                                                        }
                                                        if (GameState.waveSamples[i] == 33) {
                                                            GameState.dropSound = 1;
                                                        }
                                                        if (GameState.waveSamples[i] == 40) {
                                                            GameState.menuSound = 1;
                                                        }
                                                        if (GameState.waveSamples[i] == 34) {
                                                            GameState.gameOverSound = 1;
                                                        }
                                                        // From quest 10 on, any placed item with an id of 5
                                                        // or below is removed from the inventory on load.
                                                        if (GameState.statE >= 10 && GameState.waveSamples[i] <= 5
                                                                && GameState.waveBuffer[i] >= 1) {
                                                            GameState.waveSamples[i] = 255;
                                                            GameState.waveBuffer[i] = 0;
                                                        }
                                                    }
                                                    updateDecorations();
                                                    // Once a record reaches its limit, the matching
                                                    // item's level requirement drops to 0.
                                                    if (GameState.statBuffer[0] >= GameState.firstRecordLimit) {
                                                        GameState.itemRequiredLevel[37] = 0;
                                                    }
                                                    if (GameState.statBuffer[1] >= GameState.pauseFrames) {
                                                        GameState.itemRequiredLevel[38] = 0;
                                                    }
                                                    // The progress bar spans 30 steps between two level
                                                    // thresholds. For example, with thresholds 1000 and
                                                    // 4000 and a money plus assets total of 2500, the
                                                    // result is (2500 - 1000) / (3000 / 30) = 15.
                                                    // Consecutive thresholds must differ by at least 30,
                                                    // or the integer divisor becomes zero.
                                                    // scoreThresholds must also have an entry at statA +
                                                    // 1.
                                                    GameState.bgColor = (GameState.boardRight + GameState.panelHeight
                                                            - GameState.scoreThresholds[GameState.statA])
                                                            / ((GameState.scoreThresholds[GameState.statA + 1]
                                                                    - GameState.scoreThresholds[GameState.statA]) / 30);
                                                }
                                                break keys;
                                            }
                                            // With no save present, load shows popup 7 instead.
                                            // Key 13 is ignored while popup 7 is open.
                                            GameState.tileStartA = 7;
                                            break keys;
                                        default:
                                            break keys;
                                    }
                                }
                                // Confirm in any sub-menu other than 0, 1 and 2 ends up here.
                                Session.state = 3;
                                break keys;
                            case 8:
                            case 19:
                                // Moving down past gridOriginX wraps to the first entry.
                                if (++GameState.gridColor > GameState.gridOriginX) {
                                    GameState.gridColor = 0;
                                }
                                break keys;
                            case 13:
                                // Back puts the main-menu cursor on the entry that opened the
                                // sub-menu. Options (gridOriginY 2) return to cursor 1. gridOriginY 5
                                // returns to cursor 5 with a link, which maps to choice 4, or to
                                // cursor 4 without one. The link view (gridOriginY 6) returns to
                                // cursor 4, which maps to the link choice.
                                if (GameState.tileStartA != 7 && GameState.gridOriginY != 0) {
                                    GameState.gridOriginX = GameState.savePath != null ? 5 : 4;
                                    GameState.gridColor = 0;
                                    if (GameState.gridOriginY == 2) {
                                        GameState.gridColor = 1;
                                        GameScreen.setAction(787);
                                    }
                                    if (GameState.gridOriginY == 5) {
                                        GameState.gridColor = GameState.savePath != null ? 5 : 4;
                                    }
                                    if (GameState.gridOriginY == 6) {
                                        try {
                                            ((MIDlet) Session.midlet).platformRequest(null);
                                        } catch (Exception e) {}
                                        GameState.gridColor = 4;
                                    }
                                    GameState.gridOriginY = 0;
                                }
                                break keys;
                            default:
                                break keys;
                        }
                    }
                case 2:
                    {
                        // A previewY from 1 to 3 takes over all keys in the main game and skips
                        // the room handlers.
                        if (GameState.previewY >= 1) {
                            if (GameState.previewY == 3) {
                                if (Draw.keyCode != 20 && Draw.keyCode != 5) {
                                    break;
                                }
                                GameState.statD = 1;
                                GameState.sfxPitchF = 112;
                                GameState.previewY = 0;
                                GameState.menuX = 0;
                                GameState.sfxPitchD = 0;
                                break;
                            }
                            // In step 1, each confirm moves the dialog on by 5 ids. Once sfxPitchF
                            // reaches 30 the key is rewritten to 13, so the block below ends the
                            // sequence in this same call. Steps 1 to 3 move from the dialog to
                            // previewY 3 and finally clear it.
                            if (Draw.keyCode == 20 || Draw.keyCode == 5) {
                                if (GameState.previewY == 1) {
                                    GameState.sfxPitchF += 5;
                                }
                                if (GameState.sfxPitchF >= 30) {
                                    // The rewritten key stays in Draw.keyCode for the rest of this
                                    // call.
                                    Draw.keyCode = 13;
                                }
                                if (GameState.previewY == 2) {
                                    GameState.previewY = 0;
                                }
                            }
                            if (Draw.keyCode == 13) {
                                if (GameState.previewY == 2) {
                                    GameState.previewY = 0;
                                    break;
                                }
                                if (GameState.previewY == 1) {
                                    GameState.previewY = 3;
                                    GameState.sfxPitchF = 1;
                                }
                            }
                            break;
                        }
                        switch (GameState.tileHeightA) {
                            case 0:
                                // An open message or notice swallows every key until it is
                                // confirmed.
                                if (GameState.boardBottom != 0) {
                                    switch (Draw.keyCode) {
                                        case 5:
                                        case 20:
                                            GameState.boardBottom = 0;
                                            break keys;
                                        default:
                                            break keys;
                                    }
                                }
                                if (GameState.statB == 1) {
                                    switch (Draw.keyCode) {
                                        case 5:
                                        case 20:
                                            GameState.statB = 0;
                                            break keys;
                                        default:
                                            break keys;
                                    }
                                }
                                if (GameState.sfxPitchD != 1) {
                                    if (GameState.nextPiece == -1) {
                                        if (GameState.cursorY == -1) {
                                            // Key 1 only does something when cheatMode is set. It
                                            // then still reaches the switch below, where it has no
                                            // case.
                                            if (GameState.cheatMode && Draw.keyCode == 1) {
                                                GameState.boardRight += 50000;
                                            }
                                            switch (Draw.keyCode) {
                                                case 2:
                                                case 18:
                                                    // A rotateSound of 2 shows a 3 by 3 grid with cells
                                                    // 0 to 8, so up and down move by 3. A move that
                                                    // would leave the grid is undone. Outside that grid,
                                                    // up and down toggle popupCursor between 0 and 1.
                                                    if (GameState.optionIndex == 1 && GameState.rotateSound == 2) {
                                                        if ((GameState.tileSpacingC -= 3) < 0) {
                                                            GameState.tileSpacingC += 3;
                                                        }
                                                    } else {
                                                        GameState.popupCursor = ++GameState.popupCursor % 2;
                                                    }
                                                    GameScreen.setAction(798);
                                                    break keys;
                                                case 4:
                                                case 16:
                                                    // The order menu has three entries (0 to 2). Storage
                                                    // has 3 cells at size 1 and 9 cells at size 2. Left
                                                    // wraps in each of them.
                                                    if (GameState.menuScroll == 1) {
                                                        if (--GameState.tileSpacingC < 0) {
                                                            GameState.tileSpacingC = 2;
                                                        }
                                                    } else if (GameState.optionIndex == 1) {
                                                        GameState.tileSpacingC--;
                                                        if (GameState.rotateSound == 1) {
                                                            if (GameState.tileSpacingC < 0) {
                                                                GameState.tileSpacingC = 2;
                                                            }
                                                        } else if (GameState.tileSpacingC < 0) {
                                                            GameState.tileSpacingC = 8;
                                                        }
                                                    } else {
                                                        // The bar shows columns 0 to 3 on pages 0 to 6, and
                                                        // the selected entry is barColumn + barPage, from 0
                                                        // to 9. For example, moving left from column 0 on
                                                        // page 2 turns back to page 1, column 0, which is
                                                        // entry 1. Moving left from column 0 on page 0 wraps
                                                        // to column 3 on page 6, which is entry 9.
                                                        GameState.barColumn--;
                                                        if (GameState.barPage > 0 && GameState.barColumn == -1) {
                                                            GameState.barPage--;
                                                            if (GameState.barColumn < 0) {
                                                                GameState.barColumn = 0;
                                                            }
                                                        } else if (GameState.barColumn < 0) {
                                                            GameState.barColumn = 3;
                                                            GameState.barPage = 6;
                                                        }
                                                        // Any bar move closes the popup opened by entry 8.
                                                        GameState.popupOpen = 0;
                                                    }
                                                    GameScreen.setAction(798);
                                                    break keys;
                                                case 5:
                                                case 20:
                                                    // Confirm first acknowledges a pending quest state:
                                                    // 1 becomes 3, 2 becomes 4, 5 becomes 7 and 6
                                                    // becomes 8. Each of these consumes the key.
                                                    if (GameState.statG == 1) {
                                                        GameState.statG = 3;
                                                        GameState.statD = 1;
                                                        showQuestIntro();
                                                        GameState.hiScoreF = 0;
                                                        break keys;
                                                    }
                                                    if (GameState.statG == 2) {
                                                        GameState.statG = 4;
                                                        GameState.statD = 1;
                                                        GameState.hiScoreF = 0;
                                                        break keys;
                                                    }
                                                    if (GameState.statG == 5) {
                                                        GameState.statG = 7;
                                                        GameState.statD = 1;
                                                        GameState.hiScoreF = 0;
                                                        break keys;
                                                    }
                                                    if (GameState.statG == 6) {
                                                        GameState.statG = 8;
                                                        GameState.statD = 1;
                                                        GameState.hiScoreF = 0;
                                                        break keys;
                                                    }
                                                    if (GameState.tileHeightA == 0) {
                                                        // The values 248, 247, 254 and 255 in holdX
                                                        // mark special states rather than item slots. 254 is
                                                        // set when the helper walks to the mini-game spot,
                                                        // and 248 by popup 71. With 248 or 254, confirm
                                                        // sends the helper back to its standard spot. With
                                                        // 247 or 255, confirm does nothing.
                                                        if (GameState.holdX == 248) {
                                                            GameState.titleY = 114;
                                                            GameState.subtitleX = 84;
                                                            GameState.helperAction = 3;
                                                        } else if (GameState.holdX != 247) {
                                                            if (GameState.holdX == 254) {
                                                                GameState.titleY = 114;
                                                                GameState.subtitleX = 84;
                                                                GameState.helperAction = 3;
                                                            } else if (GameState.holdX != 255) {
                                                                if (GameState.menuScroll == 1) {
                                                                    // Order prices sit at panelData[42 + tileSpacingC],
                                                                    // and money must be strictly greater than the price.
                                                                    // Money is not deducted here.
                                                                    if (GameState.panelData[42 + GameState.tileSpacingC] < GameState.boardRight) {
                                                                        GameState.piecePointsA = 1;
                                                                        GameState.menuScroll = 0;
                                                                        GameState.clearSound = 1;
                                                                        GameState.tileWidthA = 114;
                                                                        GameState.tileWidthB = 84;
                                                                        GameScreen.setAction(791);
                                                                    } else {
                                                                        GameState.tileStartA = 35;
                                                                    }
                                                                } else if (GameState.optionIndex == 1) {
                                                                    // A storage cell holds an inventory index, with 255
                                                                    // meaning empty. Taking an item out places it at
                                                                    // (42, 105) and empties the cell.
                                                                    if (GameState.tileFlags[GameState.tileSpacingC] != 255) {
                                                                        GameState.waveBuffer[GameState.tileFlags[GameState.tileSpacingC]] = 1;
                                                                        GameState.waveMix[GameState.tileFlags[GameState.tileSpacingC]] = 42;
                                                                        GameState.waveEnvelope[GameState.tileFlags[GameState.tileSpacingC]] = 105;
                                                                        GameState.tileFlags[GameState.tileSpacingC] = 255;
                                                                        // The helper is sent to the new item unless it is
                                                                        // already busy with one (state 4) or works a job
                                                                        // other than 0 or 3.
                                                                        if (GameState.menuX != 4
                                                                                && (GameState.tileIndexI == 0 || GameState.tileIndexI == 3)) {
                                                                            GameState.menuX = 3;
                                                                            GameScreen.chooseTarget();
                                                                        }
                                                                    }
                                                                } else if (GameState.popupOpen == 1) {
                                                                    // Popup cursor 0 opens tileHeightA 1. Cursor 1 opens
                                                                    // the collection view (tileHeightA 10) only when at
                                                                    // least one ticket is held, and otherwise shows
                                                                    // popup 9.
                                                                    if (GameState.popupCursor == 0) {
                                                                        GameState.tileHeightA = 1;
                                                                        GameScreen.setAction(794);
                                                                    } else if (GameState.popupCursor == 1) {
                                                                        if (GameState.ticketCount >= 1) {
                                                                            GameState.tileHeightA = 10;
                                                                            GameState.gridOriginY = 0;
                                                                        } else {
                                                                            GameState.tileStartA = 9;
                                                                        }
                                                                    }
                                                                    GameState.popupOpen = 0;
                                                                } else {
                                                                    // Dispatches the selected bar entry, 0 to 9. A
                                                                    // menuX of 6 or more blocks entries 0, 1 and 4
                                                                    // with popup 31.
                                                                    switch (GameState.barColumn + GameState.barPage) {
                                                                        case 0:
                                                                            if (GameState.menuX < 6) {
                                                                                GameState.tileHeightA = 12;
                                                                                if (GameState.statG == 1) {
                                                                                    showQuestIntro();
                                                                                }
                                                                                GameScreen.setAction(795);
                                                                                // Once the current quest is cleared, each visit
                                                                                // moves shakeAmount through 0 to 4 and back to 0.
                                                                                if (GameState.fontGlyphs[GameState.statE] == 1
                                                                                        && ++GameState.shakeAmount >= 5) {
                                                                                    GameState.shakeAmount = 0;
                                                                                }
                                                                                break;
                                                                            }
                                                                            GameState.tileStartA = 31;
                                                                            break;
                                                                        case 1:
                                                                            if (GameState.menuX < 6) {
                                                                                // While quest 22 is active with an order placed,
                                                                                // entry 1 starts the quest scene instead of the
                                                                                // mini-games.
                                                                                if (GameState.statE == 22 && GameState.piecePointsA >= 1) {
                                                                                    GameState.popupOpen = 0;
                                                                                    startQuestScene();
                                                                                    GameState.tileStartA = 37;
                                                                                    break;
                                                                                }
                                                                                GameState.sfxStartA = 0;
                                                                                // The helper first walks to (107, 96), and arrival
                                                                                // is tracked with holdX 254. If the helper is
                                                                                // busy with an item (state 4), popup 37 is shown
                                                                                // instead.
                                                                                if (GameState.menuX != 4) {
                                                                                    GameState.menuX = 3;
                                                                                    GameState.levelY = 107;
                                                                                    GameState.linesX = 96;
                                                                                    GameState.holdX = 254;
                                                                                    break;
                                                                                }
                                                                                GameState.tileStartA = 37;
                                                                                break;
                                                                            }
                                                                            GameState.tileStartA = 31;
                                                                            break;
                                                                        case 2:
                                                                            GameScreen.setAction(791);
                                                                            GameState.cellGap = 0;
                                                                            GameState.shadowColor = 0;
                                                                            GameState.tweenDuration = 0;
                                                                            GameState.scrollAnim = -20;
                                                                            GameState.tileHeightA = 2;
                                                                            // shakeTime cycles through 0 to 14.
                                                                            if (++GameState.shakeTime >= 15) {
                                                                                GameState.shakeTime = 0;
                                                                            }
                                                                            GameState.fillAlpha = 4;
                                                                            GameState.randomRoll = Draw.randomRange(0, 10);
                                                                            // statValue is 30 percent of pet stat 4, rounded
                                                                            // down. For example, a stat of 80 gives 24.
                                                                            GameState.statValue = GameState.tileOffsets[GameState.fillAlpha] * 30 / 100;
                                                                            // The offer in dialog 80 needs more than 200000
                                                                            // money, randomRoll 0, colCounts[5] still 0 and a
                                                                            // second random pass. Its handler charges exactly
                                                                            // 200000.
                                                                            if (GameState.boardRight > 200000 && GameState.randomRoll == 0
                                                                                    && GameState.colCounts[5] == 0
                                                                                    && Draw.randomRange(0, 1) == 0) {
                                                                                setCounters(0, 1, 80);
                                                                            }
                                                                            GameState.menuAnim = 0;
                                                                            break;
                                                                        case 3:
                                                                            GameState.tileHeightA = 3;
                                                                            GameState.cellGap = 1;
                                                                            GameState.shadowColor = 0;
                                                                            GameState.tweenDuration = 0;
                                                                            // The storage list opens on tab 1, because tab 0 is
                                                                            // skipped in tileHeightA 3.
                                                                            GameState.sfxLengthF = 22;
                                                                            GameState.sfxStartA = 1;
                                                                            GameState.menuAnim = 0;
                                                                            GameScreen.setAction(791);
                                                                            break;
                                                                        case 4:
                                                                            // Entry 4 is blocked with popup 37 while the helper
                                                                            // is busy with an item (state 4), and with popup 31
                                                                            // at states 6 and above. Otherwise it opens the
                                                                            // two-choice popup 1 and sets menuX 5.
                                                                            if (GameState.menuX != 4) {
                                                                                if (GameState.menuX < 6) {
                                                                                    GameState.tileStartA = 1;
                                                                                    GameState.choiceCursor = 0;
                                                                                    GameState.menuX = 5;
                                                                                } else {
                                                                                    GameState.tileStartA = 31;
                                                                                }
                                                                            } else {
                                                                                GameState.tileStartA = 37;
                                                                            }
                                                                            GameScreen.setAction(795);
                                                                            break;
                                                                        case 5:
                                                                            // The order menu needs the item that sets
                                                                            // dropSound, and it opens only when no order is
                                                                            // already running (piecePointsA 0).
                                                                            if (GameState.dropSound > 0) {
                                                                                if (GameState.piecePointsA == 0) {
                                                                                    GameScreen.setAction(797);
                                                                                    GameState.orderIndex = 0;
                                                                                    GameState.menuScroll = 1;
                                                                                    GameState.tileSpacingC = 0;
                                                                                    if (GameState.statE == 22) {
                                                                                        startQuestScene();
                                                                                    }
                                                                                }
                                                                                break;
                                                                            }
                                                                            GameState.tileStartA = 5;
                                                                            break;
                                                                        case 6:
                                                                            // With no storage (size 0), popup 3 is shown
                                                                            // instead.
                                                                            if (GameState.rotateSound > 0) {
                                                                                GameScreen.setAction(796);
                                                                                GameState.optionIndex = 1;
                                                                                GameState.tileSpacingC = 0;
                                                                                GameScreen.assignSlots();
                                                                                break;
                                                                            }
                                                                            GameState.tileStartA = 3;
                                                                            break;
                                                                        case 7:
                                                                            GameState.tileHeightA = 13;
                                                                            GameScreen.setAction(794);
                                                                            break;
                                                                        case 8:
                                                                            GameState.popupOpen = 1;
                                                                            GameState.popupCursor = 0;
                                                                            // The popup is placed above the selected column. For
                                                                            // example, column 2 gives x = 41 + 38 = 79.
                                                                            GameState.popupX = 41 + 19 * GameState.barColumn;
                                                                            GameState.popupY = 112;
                                                                            GameScreen.setAction(794);
                                                                            break;
                                                                        case 9:
                                                                            GameScreen.setAction(798);
                                                                            // screenWidth wraps between 0 and 1, and panelWidth
                                                                            // restarts on each change.
                                                                            GameState.screenWidth++;
                                                                            GameState.panelWidth = 0;
                                                                            if (GameState.screenWidth > 1) {
                                                                                GameState.screenWidth = 0;
                                                                            }
                                                                            setModeFlag();
                                                                            break;
                                                                        default:
                                                                            break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    break keys;
                                                case 6:
                                                case 17:
                                                    if (GameState.menuScroll == 1) {
                                                        GameState.tileSpacingC = (GameState.tileSpacingC + 1) % 3;
                                                    } else if (GameState.optionIndex == 1) {
                                                        GameState.tileSpacingC++;
                                                        if (GameState.rotateSound == 1) {
                                                            if (GameState.tileSpacingC > 2) {
                                                                GameState.tileSpacingC = 0;
                                                            }
                                                        } else if (GameState.tileSpacingC > 8) {
                                                            GameState.tileSpacingC = 0;
                                                        }
                                                    } else {
                                                        GameState.barColumn++;
                                                        // Moving right from column 3 below page 6 turns the
                                                        // page and keeps the cursor in column 3. On page 6
                                                        // it wraps back to column 0 on page 0, which is
                                                        // entry 0.
                                                        if (GameState.barPage < 6 && GameState.barColumn == 4) {
                                                            GameState.barPage++;
                                                            if (GameState.barColumn > 3) {
                                                                GameState.barColumn = 3;
                                                            }
                                                        } else if (GameState.barColumn > 3) {
                                                            GameState.barColumn = 0;
                                                            GameState.barPage = 0;
                                                        }
                                                        GameState.popupOpen = 0;
                                                    }
                                                    GameScreen.setAction(798);
                                                    break keys;
                                                case 8:
                                                case 19:
                                                    if (GameState.optionIndex == 1 && GameState.rotateSound == 2) {
                                                        if ((GameState.tileSpacingC += 3) > 8) {
                                                            GameState.tileSpacingC -= 3;
                                                        }
                                                    } else {
                                                        GameState.popupCursor = ++GameState.popupCursor % 2;
                                                    }
                                                    GameScreen.setAction(798);
                                                    break keys;
                                                case 10:
                                                    // Key 10 is a shortcut to tileHeightA 13, the same as
                                                    // bar entry 7. It does nothing while a story step,
                                                    // the order menu or storage is open.
                                                    if (GameState.previewY == 0 && GameState.menuScroll == 0
                                                            && GameState.optionIndex == 0) {
                                                        GameState.tileHeightA = 13;
                                                        GameScreen.setAction(794);
                                                    }
                                                    break keys;
                                                case 11:
                                                    // Saving with key 11 is refused while an order or
                                                    // delivery is running, or while an overlay or story
                                                    // step is active.
                                                    if (GameState.menuScroll == 0 && GameState.optionIndex == 0
                                                            && GameState.piecePointsA == 0 && GameState.deliveryState == 0
                                                            && GameState.previewY == 0) {
                                                        saveProgress();
                                                    }
                                                    break keys;
                                                case 12:
                                                    if (GameState.previewY == 0 && GameState.menuScroll == 0
                                                            && GameState.optionIndex == 0) {
                                                        // Key 12 is a shortcut to tileHeightA 1, the same as
                                                        // popup cursor 0.
                                                        GameState.tileHeightA = 1;
                                                        GameScreen.setAction(794);
                                                    }
                                                    GameState.popupOpen = 0;
                                                    break keys;
                                                case 13:
                                                    // Back closes the order menu first, and storage only
                                                    // on a later press.
                                                    if (GameState.menuScroll == 1) {
                                                        GameState.menuScroll = 0;
                                                        break keys;
                                                    }
                                                    if (GameState.optionIndex == 1) {
                                                        GameState.optionIndex = 0;
                                                    }
                                                    break keys;
                                                default:
                                                    break keys;
                                            }
                                        }
                                        // Random event dialogs
                                        if (GameState.cursorY == 0) {
                                            if (GameState.eventStep == -1) {
                                                switch (Draw.keyCode) {
                                                    case 5:
                                                    case 20:
                                                        GameState.cursorY = 1;
                                                        // A zero eventAmount means there is nothing pending
                                                        // from an earlier event, so a new event is rolled.
                                                        // eventChances[0] and eventChances[1] are cumulative
                                                        // bands per level. For example, with values 4 and 3,
                                                        // rolls of 4 or less give a plain message, rolls of
                                                        // 7 or less give a quest offer (types 0 to 2), and
                                                        // higher rolls give a payment event (types 3 to 5).
                                                        if (GameState.eventAmount == 0) {
                                                            if ((GameState.eventRoll = Draw.randomRange(1, 11))
                                                                    <= GameState.eventChances[0][GameState.statA]) {
                                                                // eventMessage cycles through 0 to 12.
                                                                if (++GameState.eventMessage >= 13) {
                                                                    GameState.eventMessage = 0;
                                                                }
                                                            } else if (GameState.eventRoll <= GameState.eventChances[0][GameState.statA]
                                                                    + GameState.eventChances[1][GameState.statA]) {
                                                                GameState.eventType = Draw.randomRange(0, 3);
                                                                GameState.eventStep = 0;
                                                                // A quest offer falls back to a plain message when
                                                                // that event quest is already cleared or is the
                                                                // current quest.
                                                                if (GameState.fontGlyphs[31 + GameState.eventType] == 1
                                                                        || GameState.statE == 31 + GameState.eventType) {
                                                                    GameState.eventStep = -1;
                                                                    if (++GameState.eventMessage >= 13) {
                                                                        GameState.eventMessage = 0;
                                                                    }
                                                                }
                                                            } else {
                                                                GameState.eventType = Draw.randomRange(3, 5);
                                                                GameState.eventStep = 0;
                                                                GameState.fillAlpha = 4;
                                                                GameState.statValue = GameState.tileOffsets[GameState.fillAlpha] * 30 / 100;
                                                            }
                                                            // Before quest 10, every roll is reduced to a plain
                                                            // message, overriding whatever the roll picked
                                                            // above.
                                                            if (GameState.statE <= 9) {
                                                                GameState.eventStep = -1;
                                                                if (++GameState.eventMessage >= 13) {
                                                                    GameState.eventMessage = 0;
                                                                }
                                                            }
                                                            break;
                                                        }
                                                        // A negative eventAmount is an outcome left by an
                                                        // earlier payment in step 2. The values -1, -2 and
                                                        // -3 map to event types 13, 14 and 15.
                                                        if (GameState.eventAmount < 0) {
                                                            if (GameState.eventAmount == -1) {
                                                                GameState.eventType = 13;
                                                            }
                                                            if (GameState.eventAmount == -2) {
                                                                GameState.eventType = 14;
                                                            }
                                                            if (GameState.eventAmount == -3) {
                                                                GameState.eventType = 15;
                                                            }
                                                            GameState.eventStep = 3;
                                                            GameState.eventAmount = 0;
                                                            break;
                                                        }
                                                        // A positive eventAmount is an earlier payment, now
                                                        // returned doubled. Values up to 50 count in units
                                                        // of 10000. The multiplication binds tighter than
                                                        // the shift, so an amount of 3 returns 60000. Larger
                                                        // values are a raw sum, so 20000 returns 40000.
                                                        if (GameState.eventAmount <= 50) {
                                                            GameState.boardRight += GameState.eventAmount * 10000 << 1;
                                                            GameState.eventType = 12;
                                                            tryAdvanceLevel();
                                                        } else {
                                                            GameState.boardRight += GameState.eventAmount << 1;
                                                            GameState.eventType = 12;
                                                            tryAdvanceLevel();
                                                        }
                                                        GameState.eventStep = 3;
                                                        GameState.eventAmount = 0;
                                                        break;
                                                    case 13:
                                                        GameState.cursorY = -1;
                                                        GameState.eventStep = -1;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                            break keys;
                                        }
                                        if (GameState.eventStep == 0) {
                                            switch (Draw.keyCode) {
                                                case 5:
                                                case 20:
                                                    // Confirming a quest offer (types 0 to 2) while the
                                                    // current quest is not cleared asks first, in step
                                                    // 1. Otherwise the event quest 31 + eventType is
                                                    // taken at once.
                                                    if (GameState.eventType <= 2) {
                                                        if (GameState.fontGlyphs[GameState.statE] == 0) {
                                                            GameState.eventStep = 1;
                                                            break keys;
                                                        }
                                                        GameState.statE = 31 + GameState.eventType;
                                                        GameState.cursorY = -1;
                                                        GameState.eventStep = -1;
                                                        GameState.hiScoreF = 0;
                                                        GameState.cursorX = 100000;
                                                        break keys;
                                                    }
                                                    // A payment event takes the step 2 path with
                                                    // eventAmount -10, which in step 2 means half of the
                                                    // money is at stake. Type 4 replaces the -10 with a
                                                    // level-based amount.
                                                    if (Draw.randomRange(0, 5) == 0) {
                                                        GameState.eventStep = 2;
                                                        GameState.eventAmount = -10;
                                                        if (GameState.eventType == 4) {
                                                            // The bounds scale with the level. For example, at
                                                            // level 1 the bounds are 4 and 9, counted in units
                                                            // of 10000.
                                                            GameState.eventAmount = Draw.randomRange(2 * (GameState.statA + 1),
                                                                    4 * (GameState.statA + 1) + 1);
                                                        }
                                                        break keys;
                                                    }
                                                    GameState.eventAmount = Draw.randomRange(2 * (GameState.statA + 1),
                                                            4 * (GameState.statA + 1) + 1);
                                                    GameState.eventStep = 2;
                                                    break keys;
                                                case 13:
                                                    // Declining a quest offer simply closes the event.
                                                    // Declining type 3 turns it into type 6. Declining
                                                    // type 4 turns it into type 7 and lowers the
                                                    // selected pet stat by 5.
                                                    if (GameState.eventType <= 2) {
                                                        GameState.cursorY = -1;
                                                        GameState.eventStep = -1;
                                                        break keys;
                                                    }
                                                    if (GameState.eventType == 3) {
                                                        GameState.eventType = 6;
                                                    } else if (GameState.eventType == 4) {
                                                        GameState.eventType = 7;
                                                        GameState.tileOffsets[GameState.fillAlpha] -= 5;
                                                        GameState.glowRadius = 0;
                                                    }
                                                    GameState.eventStep = 3;
                                                    GameState.eventAmount = 0;
                                                    break keys;
                                                default:
                                                    break keys;
                                            }
                                        }
                                        if (GameState.eventStep == 1) {
                                            switch (Draw.keyCode) {
                                                case 5:
                                                case 20:
                                                    // Both confirm and back close the event, but only
                                                    // confirm switches to the event quest.
                                                    GameState.statE = 31 + GameState.eventType;
                                                    break;
                                                case 13:
                                                    break;
                                                default:
                                                    break keys;
                                            }
                                            GameState.cursorY = -1;
                                            GameState.eventStep = -1;
                                            break keys;
                                        }
                                        if (GameState.eventStep == 2) {
                                            switch (Draw.keyCode) {
                                                case 5:
                                                case 20:
                                                    // The -10 marker means half of the money is taken
                                                    // instead of a fixed sum.
                                                    if (GameState.eventAmount != -10) {
                                                        // Money must exceed the sum strictly. Otherwise the
                                                        // payment is refused and the failure type is shown
                                                        // (10, or 11 with a stat loss of 15).
                                                        if (GameState.boardRight > GameState.eventAmount * 10000) {
                                                            if (GameState.eventType == 3) {
                                                                GameState.boardRight -= GameState.eventAmount * 10000;
                                                                // A positive eventAmount is left in place on
                                                                // purpose. When the next event opens, its confirm
                                                                // pays it back doubled, or uses the -1 set here to
                                                                // select a follow-up type.
                                                                if (Draw.randomRange(0, 2) == 0) {
                                                                    GameState.eventAmount = -1;
                                                                }
                                                                GameState.eventType = 8;
                                                            } else if (GameState.eventType == 4) {
                                                                GameState.boardRight -= GameState.eventAmount * 10000;
                                                                // Type 4 always replaces the amount with a negative
                                                                // follow-up marker and refills the selected stat to
                                                                // 100.
                                                                GameState.eventAmount = -2 - Draw.randomRange(0, 2);
                                                                GameState.tileOffsets[GameState.fillAlpha] = 100;
                                                                GameState.glowRadius = 0;
                                                                GameState.eventType = 9;
                                                            }
                                                        } else {
                                                            if (GameState.eventType == 3) {
                                                                GameState.eventType = 10;
                                                            } else if (GameState.eventType == 4) {
                                                                GameState.eventType = 11;
                                                                GameState.tileOffsets[GameState.fillAlpha] -= 15;
                                                            }
                                                            GameState.eventAmount = 0;
                                                        }
                                                    } else if (GameState.eventType == 3) {
                                                        // Half of the money, rounded down, is taken. For
                                                        // example, 12345 gives 6172. The value stays in
                                                        // eventAmount to be doubled back later unless it is
                                                        // replaced by -1.
                                                        GameState.eventAmount = GameState.boardRight / 2;
                                                        GameState.boardRight -= GameState.eventAmount;
                                                        if (Draw.randomRange(0, 5) <= 2) {
                                                            GameState.eventAmount = -1;
                                                        }
                                                        GameState.eventType = 8;
                                                    } else if (GameState.eventType == 4) {
                                                        GameState.eventAmount = GameState.boardRight / 2;
                                                        GameState.boardRight -= GameState.eventAmount;
                                                        GameState.eventAmount = -2 - Draw.randomRange(0, 2);
                                                        GameState.eventType = 9;
                                                        GameState.tileOffsets[GameState.fillAlpha] = 100;
                                                    }
                                                    GameState.eventStep = 3;
                                                    break keys;
                                                case 13:
                                                    // Declining at step 2 costs more for type 4 (a stat
                                                    // loss of 10) than declining at step 0 (a loss of
                                                    // 5).
                                                    if (GameState.eventType == 3) {
                                                        GameState.eventType = 6;
                                                    } else if (GameState.eventType == 4) {
                                                        GameState.eventType = 7;
                                                        GameState.tileOffsets[GameState.fillAlpha] -= 10;
                                                        GameState.glowRadius = 0;
                                                    }
                                                    GameState.eventAmount = 0;
                                                    GameState.eventStep = 3;
                                                    break keys;
                                                default:
                                                    break keys;
                                            }
                                        }
                                        if (GameState.eventStep == 3) {
                                            switch (Draw.keyCode) {
                                                case 5:
                                                case 20:
                                                    GameState.cursorY = -1;
                                                    GameState.eventStep = -1;
                                                    break keys;
                                                default:
                                                    break keys;
                                            }
                                        }
                                        // Any other eventStep closes the event on confirm.
                                        switch (Draw.keyCode) {
                                            case 5:
                                            case 20:
                                                GameState.cursorY = -1;
                                                GameState.eventStep = -1;
                                                break keys;
                                            default:
                                                break keys;
                                        }
                                    }
                                    switch (Draw.keyCode) {
                                        case 5:
                                        case 13:
                                        case 20:
                                            // A visitor with an id of 15 or more cannot be
                                            // dismissed until pieceRot reaches 30.
                                            if (GameState.nextPiece >= 15 && GameState.pieceRot < 30) {
                                                break;
                                            }
                                            GameState.nextPiece = -1;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break keys;
                            case 1:
                                // tileHeightA 1 returns to the main room on back, confirm or key 12.
                                if (Draw.keyCode != 13 && Draw.keyCode != 20 && Draw.keyCode != 5 && Draw.keyCode != 12) {
                                    break keys;
                                }
                                GameState.tileHeightA = 0;
                                break keys;
                            case 2:
                                if (GameState.sfxPitchD != 1) {
                                    // A quest offer above 10 in the shop maps to quest offer + 10.
                                    // For example, offer 12 gives quest 22. Offers 1 to 10 are
                                    // handled in tileHeightA 5, which gives quests 11 to 20.
                                    if (GameState.hiScoreF > 10) {
                                        switch (Draw.keyCode) {
                                            case 5:
                                            case 20:
                                                GameState.statE = GameState.hiScoreF + 10;
                                                GameState.hiScoreF = 0;
                                                GameState.cursorX = 100000;
                                                GameState.tileStartA = 67;
                                                GameState.statG = -1;
                                                GameState.statD = 0;
                                                GameState.statF = 0;
                                                break keys;
                                            case 13:
                                                GameState.hiScoreF = 0;
                                                GameState.cursorX = 100000;
                                                break keys;
                                            default:
                                                break keys;
                                        }
                                    }
                                    // Keys are ignored while menuAnim is not 0.
                                    if (GameState.menuAnim == 0) {
                                        switch (Draw.keyCode) {
                                            case 2:
                                            case 18:
                                                GameScreen.setAction(798);
                                                // The shop list shows 5 rows. The item index is
                                                // gridOriginY + tweenDuration + shadowColor, and gridColor -
                                                // gridOriginY acts as the highest index in the tab.
                                                // Moving up from the top wraps to the last item. For
                                                // example, a highest index of 7 gives offset 3 and
                                                // row 4.
                                                if (--GameState.shadowColor < 0) {
                                                    if (GameState.tweenDuration > 0) {
                                                        GameState.tweenDuration--;
                                                        GameState.shadowColor = 0;
                                                    } else if (GameState.gridColor - GameState.gridOriginY < 5) {
                                                        GameState.shadowColor = GameState.gridColor - GameState.gridOriginY;
                                                    } else {
                                                        GameState.tweenDuration = GameState.gridColor - GameState.gridOriginY - 5 + 1;
                                                        GameState.shadowColor = 4;
                                                    }
                                                }
                                                GameState.scrollAnim = 0;
                                                break;
                                            case 4:
                                            case 16:
                                                GameScreen.setAction(798);
                                                // Shop tabs run from 0 to 4 and wrap. Changing the
                                                // tab resets the scroll.
                                                if (--GameState.cellGap < 0) {
                                                    GameState.cellGap = 4;
                                                }
                                                GameState.shadowColor = 0;
                                                GameState.tweenDuration = 0;
                                                GameState.scrollAnim = 0;
                                                break;
                                            case 5:
                                            case 20:
                                                // The player's level must reach the item's required
                                                // level. Otherwise confirm does nothing.
                                                if (GameState.statA >= GameState.itemRequiredLevel[GameState.shadowColor
                                                        + GameState.gridOriginY + GameState.tweenDuration]) {
                                                    GameState.alreadyOwned = 0;
                                                    int i = 0;
                                                    // Stops at the first 255 entry, which ends the used
                                                    // part of the inventory. Items with an index below 5
                                                    // are never flagged as already owned, so they can be
                                                    // bought again.
                                                    while (i <= GameState.sampleCount - 1) {
                                                        if (GameState.waveSamples[i] == GameState.gridOriginY + GameState.shadowColor
                                                                + GameState.tweenDuration) {
                                                            if (GameState.gridOriginY + GameState.shadowColor + GameState.tweenDuration >= 5) {
                                                                GameState.alreadyOwned = 1;
                                                            }
                                                            break;
                                                        }
                                                        if (GameState.waveSamples[i] == 255) {
                                                            break;
                                                        }
                                                        i++;
                                                    }
                                                    if (GameState.alreadyOwned == 0) {
                                                        // Too little money shows popup 21. Otherwise popup
                                                        // 19 asks for confirmation, and its handler performs
                                                        // the purchase.
                                                        if (GameState.boardRight < GameState.panelData[GameState.gridOriginY
                                                                + GameState.shadowColor + GameState.tweenDuration]) {
                                                            GameState.tileStartA = 21;
                                                            break;
                                                        }
                                                        GameState.tileStartA = 19;
                                                        GameState.choiceCursor = 0;
                                                    } else if (GameState.alreadyOwned == 1) {
                                                        GameState.tileStartA = 17;
                                                    }
                                                }
                                                break;
                                            case 6:
                                            case 17:
                                                GameScreen.setAction(798);
                                                if (++GameState.cellGap > 4) {
                                                    GameState.cellGap = 0;
                                                }
                                                GameState.shadowColor = 0;
                                                GameState.tweenDuration = 0;
                                                GameState.scrollAnim = 0;
                                                break;
                                            case 8:
                                            case 19:
                                                GameScreen.setAction(798);
                                                // Moving down past row 4 scrolls the list. Moving
                                                // past the highest index (gridColor - gridOriginY)
                                                // wraps to the top.
                                                if (++GameState.shadowColor >= 5) {
                                                    GameState.shadowColor = 4;
                                                    GameState.tweenDuration++;
                                                }
                                                if (GameState.shadowColor + GameState.tweenDuration > GameState.gridColor - GameState.gridOriginY) {
                                                    GameState.shadowColor = 0;
                                                    GameState.tweenDuration = 0;
                                                }
                                                GameState.scrollAnim = 0;
                                                break;
                                            case 13:
                                                GameState.tileHeightA = 0;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                                break keys;
                            case 3:
                                {
                                    if (GameState.menuAnim == 0) {
                                        // count is the number of entries in the current storage
                                        // tab. With a count of 0, moving up leaves shadowColor at -1.
                                        int count = GameScreen.countSlotsInRange();
                                        switch (Draw.keyCode) {
                                            case 2:
                                            case 18:
                                                GameScreen.setAction(798);
                                                if (--GameState.shadowColor < 0) {
                                                    if (GameState.tweenDuration > 0) {
                                                        GameState.tweenDuration--;
                                                        GameState.shadowColor = 0;
                                                        break;
                                                    }
                                                    GameState.shadowColor = count - 1;
                                                    if (count > 5) {
                                                        GameState.shadowColor = 4;
                                                        GameState.tweenDuration = count - 5;
                                                    }
                                                }
                                                break;
                                            case 4:
                                            case 16:
                                                GameScreen.setAction(798);
                                                // Storage tabs run from 1 to 4. Tab 0 is skipped in
                                                // both directions.
                                                if (--GameState.cellGap < 1) {
                                                    GameState.cellGap = 4;
                                                }
                                                GameState.shadowColor = 0;
                                                GameState.tweenDuration = 0;
                                                break;
                                            case 5:
                                            case 20:
                                                if (count > 0) {
                                                    // An unplaced item (placement 0) opens popup 11, or
                                                    // popup 57 for items 33, 35 and 36. A placed item
                                                    // opens popup 13. All three are handled together in
                                                    // the popup branch.
                                                    if (GameState.waveBuffer[GameState.tileIndexB] == 0) {
                                                        GameState.tileStartA = 11;
                                                        if (GameState.waveSamples[GameState.tileIndexB] == 33
                                                                || GameState.waveSamples[GameState.tileIndexB] == 35
                                                                || GameState.waveSamples[GameState.tileIndexB] == 36) {
                                                            GameState.tileStartA = 57;
                                                        }
                                                        GameState.choiceCursor = 0;
                                                    } else {
                                                        GameState.tileStartA = 13;
                                                        GameState.choiceCursor = 0;
                                                    }
                                                    GameState.alreadyOwned = 0;
                                                }
                                                break;
                                            case 6:
                                            case 17:
                                                if (++GameState.cellGap > 4) {
                                                    GameState.cellGap = 1;
                                                }
                                                GameState.shadowColor = 0;
                                                GameState.tweenDuration = 0;
                                                GameScreen.setAction(798);
                                                break;
                                            case 8:
                                            case 19:
                                                GameScreen.setAction(798);
                                                if (++GameState.shadowColor >= 5) {
                                                    GameState.shadowColor--;
                                                    GameState.tweenDuration++;
                                                }
                                                if (GameState.shadowColor + GameState.tweenDuration >= count) {
                                                    GameState.tweenDuration = 0;
                                                    GameState.shadowColor = 0;
                                                }
                                                break;
                                            case 13:
                                                GameState.tileHeightA = 0;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    break keys;
                                }
                            case 4:
                                {
                                    // Key code 255 means no key is pressed, and it is stored as
                                    // timerTicks -1.
                                    if (Draw.keyCode == 255) {
                                        GameState.timerTicks = -1;
                                    } else {
                                        GameState.timerTicks = Draw.keyCode;
                                    }
                                    switch (GameState.timerTicks) {
                                        case 5:
                                        case 20:
                                            if (GameState.waveSamples[GameState.tileIndexB] == 29
                                                    || GameState.waveSamples[GameState.tileIndexB] == 30) {
                                                toggleLight();
                                            }
                                            if (GameState.waveSamples[GameState.tileIndexB] == 25
                                                    || GameState.waveSamples[GameState.tileIndexB] == 26) {
                                                updateDecorations();
                                            }
                                            // bannerData packs the job in its hundreds. For example,
                                            // 230 gives requiredJob 2.
                                            GameState.requiredJob = GameState.bannerData[GameState.waveSamples[GameState.tileIndexB]] / 100;
                                            // Keep placed items ordered by their bottom edge for drawing
                                            for (int i = 0; i <= GameState.sampleCount - 2; i++) {
                                                // One pass that keeps placed items ordered by their
                                                // bottom edge, where the bottom edge is y + height -
                                                // spritePivotY. For example, y 40, height 30 and
                                                // offset 4 give 66. Slot i is only compared with
                                                // later slots that hold placed items with id 1 or
                                                // more and itemLayer above 0. The scan stops at the
                                                // first empty (255) slot.
                                                if (GameState.waveSamples[i] < 255 && GameState.waveBuffer[i] == 1) {
                                                    int height = SpriteSizes.spriteHeight(GameState.itemSprites[GameState.waveSamples[i]]);
                                                    int offset = SpriteSizes.spritePivotY(GameState.itemSprites[GameState.waveSamples[i]]);
                                                    for (int j = i + 1; j < GameState.sampleCount && GameState.waveSamples[j] != 255; j++) {
                                                        if (GameState.waveSamples[j] >= 1 && GameState.waveBuffer[j] == 1
                                                                && GameState.itemLayer[GameState.waveSamples[j]] > 0) {
                                                            int otherHeight = SpriteSizes.spriteHeight(GameState.itemSprites[GameState.waveSamples[j]]);
                                                            int otherOffset = SpriteSizes.spritePivotY(GameState.itemSprites[GameState.waveSamples[j]]);
                                                            // On a swap, only the ids and coordinates move,
                                                            // because both items have placement 1. The height
                                                            // and offset of slot i are refreshed, so the
                                                            // remaining comparisons use the item that now sits
                                                            // in slot i.
                                                            if (GameState.waveEnvelope[i] + height - offset > GameState.waveEnvelope[j] + otherHeight - otherOffset) {
                                                                GameState.swapId = GameState.waveSamples[i];
                                                                GameState.waveSamples[i] = GameState.waveSamples[j];
                                                                GameState.waveSamples[j] = GameState.swapId;
                                                                GameState.swapX = GameState.waveMix[i];
                                                                GameState.swapY = GameState.waveEnvelope[i];
                                                                GameState.waveMix[i] = GameState.waveMix[j];
                                                                GameState.waveEnvelope[i] = GameState.waveEnvelope[j];
                                                                GameState.waveMix[j] = GameState.swapX;
                                                                GameState.waveEnvelope[j] = GameState.swapY;
                                                                height = SpriteSizes.spriteHeight(GameState.itemSprites[GameState.waveSamples[i]]);
                                                                offset = SpriteSizes.spritePivotY(GameState.itemSprites[GameState.waveSamples[i]]);
                                                                // holdX follows its item when that item moves
                                                                // from slot j to slot i.
                                                                if (GameState.holdX == j) {
                                                                    GameState.holdX = i;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            GameState.tileHeightA = 3;
                                            GameState.menuAnim = 0;
                                            // The helper only starts when it is idle or walking
                                            // (state 3 or below) and its job number plus 1 equals
                                            // the item's required job.
                                            if (GameState.menuX <= 3 && GameState.tileIndexI + 1 == GameState.requiredJob) {
                                                GameState.menuX = 3;
                                                GameScreen.chooseTarget();
                                            }
                                            break keys;
                                        case 13:
                                            GameState.tileHeightA = 3;
                                            // Back cancels placement and returns the item to
                                            // storage at (0, 0). A light item (29 or 30) is
                                            // switched off as well.
                                            GameState.waveBuffer[GameState.tileIndexB] = 0;
                                            GameState.waveMix[GameState.tileIndexB] = 0;
                                            GameState.waveEnvelope[GameState.tileIndexB] = 0;
                                            if (GameState.waveSamples[GameState.tileIndexB] != 29
                                                    && GameState.waveSamples[GameState.tileIndexB] != 30) {
                                                break keys;
                                            }
                                            GameState.waveBuffer[GameState.tileIndexB] = 0;
                                            toggleLight();
                                            break keys;
                                        default:
                                            break keys;
                                    }
                                }
                            case 5:
                                {
                                    // An offer from 1 to 10 here maps to quests 11 to 20.
                                    // statF is left unchanged, unlike the shop path.
                                    if (GameState.hiScoreF >= 1 && GameState.hiScoreF <= 10) {
                                        switch (Draw.keyCode) {
                                            case 5:
                                            case 20:
                                                GameState.statE = GameState.hiScoreF + 10;
                                                GameState.hiScoreF = 0;
                                                GameState.cursorX = 100000;
                                                GameState.tileStartA = 67;
                                                GameState.statG = -1;
                                                GameState.statD = 0;
                                                break keys;
                                            case 13:
                                                GameState.hiScoreF = 0;
                                                GameState.cursorX = 100000;
                                                break keys;
                                            default:
                                                break keys;
                                        }
                                    }
                                    switch (Draw.keyCode) {
                                        case 2:
                                        case 18:
                                            // cellGap 0 to 4 selects mini-game 0 to 4, with
                                            // wrapping at both ends.
                                            if (--GameState.cellGap <= -1) {
                                                GameState.cellGap = 4;
                                            }
                                            GameScreen.setAction(799);
                                            break keys;
                                        case 5:
                                        case 20:
                                            switch (GameState.cellGap) {
                                                case 0:
                                                    // Mini-game 0 is only available after quest 9. Every
                                                    // mini-game can also be blocked through
                                                    // miniGameLocked.
                                                    if (GameState.statE > 9 && GameState.miniGameLocked[0] == 0) {
                                                        // miniTime is 30 percent of tileWidthC, rounded down.
                                                        // For example, a tileWidthC of 70 gives 21.
                                                        GameState.miniTime = GameState.tileWidthC * 30 / 100;
                                                        GameState.sfxStartC = 50;
                                                        GameState.sfxStartD = 11;
                                                        GameState.sfxLengthE = 15;
                                                        GameState.sfxLengthF = 31;
                                                        GameState.sfxStartA = 2;
                                                        GameState.sfxEndB = 4;
                                                        // tutorialSeen keeps one hex digit per mini-game,
                                                        // from 0xf for game 0 up to 0xf0000 for game 4. The
                                                        // digit is raised only while it is 0, so it never
                                                        // carries into the next one. The first start shows
                                                        // the tutorial (state 4), and later starts open the
                                                        // result dialog state 10 directly.
                                                        if ((GameState.tutorialSeen & 0xf) == 0) {
                                                            GameState.tutorialSeen++;
                                                        } else {
                                                            GameState.sfxEndB = 10;
                                                            setCounters(0, 3, 0);
                                                            GameState.tileIndexA = 0;
                                                        }
                                                        GameState.sfxEndC = Draw.randomRange(0, 4);
                                                        GameState.sfxEndD = 0;
                                                        GameState.sfxEndE = 0;
                                                        GameState.sfxEndF = 0;
                                                        for (int i = 0; i < GameState.byteWave.length; i++) {
                                                            GameState.byteWave[i] = -1;
                                                        }
                                                        GameState.voiceCount = 255;
                                                        GameState.voiceIndex = 255;
                                                        GameState.padPatternB = Draw.randomRange(0, 8);
                                                        // The catch limit depends on the player's level.
                                                        GameState.arpPatternA = Draw.randomRange(0, GameState.catchLimits[0][GameState.statA]);
                                                        GameState.arpPatternB = Draw.randomRange(0, 10);
                                                        GameState.menuY = 0;
                                                        GameState.musicFlag = 3;
                                                        // cursorX uses one decimal digit per mini-game: 1,
                                                        // 10, 100, 1000 and 10000. Game 0 sets the whole
                                                        // value to 1, while the others add to their own
                                                        // digit.
                                                        GameState.cursorX = 1;
                                                        // Every mini-game start ends with the same three
                                                        // calls in this order: load the assets, prepare,
                                                        // then enter.
                                                        loadMiniGameAssets();
                                                        prepareMiniGame();
                                                        enterMiniGame();
                                                    }
                                                    break keys;
                                                case 1:
                                                    if (GameState.miniGameLocked[1] == 0) {
                                                        GameState.miniTime = GameState.tileWidthC * 30 / 100;
                                                        GameState.sfxEndB = 4;
                                                        if ((GameState.tutorialSeen & 0xf0) == 0) {
                                                            GameState.tutorialSeen += 16;
                                                        } else {
                                                            GameState.sfxEndB = 10;
                                                            setCounters(0, 3, 0);
                                                            GameState.tileIndexA = 0;
                                                        }
                                                        GameState.padPatternB = 0;
                                                        GameState.voiceTimer = 0;
                                                        GameState.voiceVolume = 0;
                                                        GameState.charSetSize = 0;
                                                        GameState.openCard = 255;
                                                        dealCards();
                                                        GameState.musicFlag = 4;
                                                        GameState.cursorX += 10;
                                                        loadMiniGameAssets();
                                                        prepareMiniGame();
                                                        enterMiniGame();
                                                    }
                                                    break keys;
                                                case 2:
                                                    if (GameState.moveSound >= 1 && GameState.miniGameLocked[2] == 0) {
                                                        GameState.miniTime = GameState.tileWidthC * 30 / 100;
                                                        GameState.sfxStartA = 0;
                                                        GameState.arpPatternB = 0;
                                                        GameState.sfxEndB = 0;
                                                        if ((GameState.tutorialSeen & 0xf00) == 0) {
                                                            GameState.tutorialSeen += 256;
                                                        } else {
                                                            GameState.sfxEndB = 10;
                                                            setCounters(0, 3, 0);
                                                            GameState.tileIndexA = 0;
                                                        }
                                                        // The three sprite colour sets each receive a random
                                                        // preset from colorPresets.
                                                        for (int i = 0; i < 3; i++) {
                                                            Draw.applyColors(GameState.spriteColors[i],
                                                                    GameState.colorPresets[Draw.randomRange(0, 7)]);
                                                        }
                                                        GameState.padPatternB = 2;
                                                        GameState.voiceTimer = 0;
                                                        GameState.menuY = 1;
                                                        GameState.sfxLengthE = 12;
                                                        GameState.sfxLengthF = 106;
                                                        GameState.sfxEndD = 0;
                                                        GameState.sfxEndE = 0;
                                                        // All 20 card slots are cleared to 255 (empty)
                                                        // before the first deal.
                                                        for (int i = 0; i <= 19; i++) {
                                                            GameState.noteTable[i] = 255;
                                                            GameState.noteLength[i] = 255;
                                                            GameState.noteVelocity[i] = 255;
                                                            GameState.noteStart[i] = 255;
                                                            GameState.noteEnd[i] = 255;
                                                            GameState.noteChannel[i] = 255;
                                                        }
                                                        GameState.voiceVolume = 0;
                                                        GameState.voicePitch = -1;
                                                        GameState.musicFlag = 5;
                                                        GameState.cursorX += 100;
                                                        loadMiniGameAssets();
                                                        prepareMiniGame();
                                                        enterMiniGame();
                                                    }
                                                    break keys;
                                                case 3:
                                                    if (GameState.menuSound >= 1 && GameState.miniGameLocked[3] == 0) {
                                                        GameState.miniTime = GameState.tileWidthC * 30 / 100;
                                                        GameState.menuY = 1;
                                                        GameState.miniSpeedY = 0;
                                                        GameState.sfxLengthE = 98;
                                                        GameState.sfxLengthF = 75;
                                                        GameState.sfxEndD = 2;
                                                        GameState.sfxEndF = 1;
                                                        GameState.sfxEndG = 0;
                                                        GameState.sfxEndC = 2;
                                                        GameState.voiceVolume = 0;
                                                        GameState.miniFall = 0;
                                                        GameState.musicBeat = 0;
                                                        GameState.sfxEndB = 0;
                                                        if ((GameState.tutorialSeen & 0xf000) == 0) {
                                                            GameState.tutorialSeen += 4096;
                                                            // The tutorial starts at message 461. The game 3 key
                                                            // handler advances through 462 to 467 and starts
                                                            // play once it reaches 468.
                                                            GameState.padPatternB = 461;
                                                        } else {
                                                            GameState.sfxEndB = 10;
                                                            setCounters(0, 3, 0);
                                                            GameState.tileIndexA = 0;
                                                            GameState.padPatternB = 29;
                                                        }
                                                        GameState.musicBar = 62;
                                                        GameState.miniPowerTick = 0;
                                                        GameState.musicTempo = 0;
                                                        GameState.miniRow = 0;
                                                        GameState.miniSpeedY = 0;
                                                        GameState.miniSpeedX = 0;
                                                        GameState.sfxStartC = 33;
                                                        GameState.sfxStartD = 105;
                                                        GameState.voiceIndex = 0;
                                                        GameState.musicFlag = 6;
                                                        GameState.cursorX += 1000;
                                                        loadMiniGameAssets();
                                                        prepareMiniGame();
                                                        enterMiniGame();
                                                    }
                                                    break keys;
                                                case 4:
                                                    if (GameState.gameOverSound >= 1 && GameState.miniGameLocked[4] == 0) {
                                                        GameState.miniTime = GameState.tileWidthC * 30 / 100;
                                                        GameState.menuY = 1;
                                                        GameState.sfxLengthD = 4;
                                                        GameState.sfxLengthE = 60;
                                                        GameState.sfxLengthF = 60;
                                                        GameState.sfxStartA = 6;
                                                        for (int i = 0; i <= GameState.boardWidth - 1; i++) {
                                                            GameState.envelopeC[i] = 255;
                                                        }
                                                        GameState.sfxEndB = 0;
                                                        if ((GameState.tutorialSeen & 0xf0000) == 0) {
                                                            GameState.tutorialSeen += 65536;
                                                            // The tutorial starts at message 469. The game 4
                                                            // handler starts play once it reaches 474.
                                                            GameState.padPatternB = 469;
                                                        } else {
                                                            GameState.sfxEndB = 10;
                                                            setCounters(0, 3, 0);
                                                            GameState.tileIndexA = 0;
                                                            GameState.padPatternB = Draw.randomRange(46, 63);
                                                        }
                                                        GameState.sfxEndD = 0;
                                                        GameState.musicTempo = 0;
                                                        GameState.voiceTimer = 0;
                                                        GameState.musicFlag = 7;
                                                        GameState.cursorX += 10000;
                                                        loadMiniGameAssets();
                                                        prepareMiniGame();
                                                        enterMiniGame();
                                                    }
                                                    break keys;
                                                default:
                                                    break keys;
                                            }
                                        case 8:
                                        case 19:
                                            if (++GameState.cellGap >= 5) {
                                                GameState.cellGap = 0;
                                            }
                                            GameScreen.setAction(799);
                                            break keys;
                                        case 13:
                                            GameState.tileHeightA = 0;
                                            // Leaving the mini-game selection also cancels any
                                            // order in progress and puts the helper back at its
                                            // standard spot, in slot 0.
                                            GameState.menuX = 0;
                                            GameState.clearSound = 0;
                                            GameState.titleY = 114;
                                            GameState.subtitleX = 84;
                                            GameState.holdX = 0;
                                            break keys;
                                        default:
                                            break keys;
                                    }
                                }
                            case 7:
                                {
                                    // replayLength 1 offers only one action: confirm quits the game.
                                    if (GameState.replayLength == 1) {
                                        switch (Draw.keyCode) {
                                            case 5:
                                            case 20:
                                                GameScreen.resetAction();
                                                GameState.replayLength = 0;
                                                quitGame();
                                                break keys;
                                            default:
                                                break keys;
                                        }
                                    }
                                    // replayLength 2 runs pages 738 to 741. At 738, confirm jumps to
                                    // 740 while back steps to 739. At 739, confirm ends the story.
                                    // At 741, confirm grants the reward and sets page 32, which
                                    // the shared increment below turns into 33.
                                    if (GameState.replayLength == 2) {
                                        switch (Draw.keyCode) {
                                            case 5:
                                            case 20:
                                                if (GameState.redoCount == 739) {
                                                    GameState.tileHeightA = 0;
                                                    GameScreen.resetAction();
                                                    GameState.replayLength = 0;
                                                    break keys;
                                                }
                                                if (GameState.redoCount == 741) {
                                                    GameState.tileHeightA = 0;
                                                    GameState.redoCount = 32;
                                                    GameScreen.resetAction();
                                                    GameState.replayLength = 0;
                                                    GameState.titleY = 114;
                                                    GameState.subtitleX = 84;
                                                    GameState.rowBuffer[5] = 0;
                                                    GameState.menuX = 8;
                                                    GameState.hiScoreD++;
                                                    // The reward fills all six pet stats to 100.
                                                    for (int i = 0; i <= 5; i++) {
                                                        GameState.tileOffsets[i] = 100;
                                                    }
                                                }
                                                if (GameState.redoCount == 740) {
                                                    GameState.undoCount = 2;
                                                    GameState.replayIndex = 3;
                                                }
                                                if (GameState.redoCount == 738) {
                                                    GameState.redoCount = 740;
                                                    break keys;
                                                }
                                                break;
                                            case 13:
                                                if (GameState.redoCount == 738) {
                                                    break;
                                                }
                                                break keys;
                                            default:
                                                break keys;
                                        }
                                        GameState.redoCount++;
                                        break keys;
                                    }
                                    // replayLength 3 ignores keys while on page 744. At 742, confirm
                                    // skips to 744 while back steps to 743. At 743, confirm ends
                                    // the story and keeps the page. Pages 746 and beyond end with
                                    // the reward and page 46, which the increment turns into 47.
                                    if (GameState.replayLength == 3 && GameState.redoCount != 744) {
                                        switch (Draw.keyCode) {
                                            case 5:
                                            case 20:
                                                if (GameState.redoCount == 743) {
                                                    GameState.tileHeightA = 0;
                                                    GameScreen.resetAction();
                                                    GameState.replayLength = 0;
                                                    break;
                                                }
                                                if (GameState.redoCount >= 746) {
                                                    GameState.tileHeightA = 0;
                                                    GameScreen.resetAction();
                                                    GameState.redoCount = 46;
                                                    GameState.replayLength = 0;
                                                    GameState.titleY = 114;
                                                    GameState.subtitleX = 84;
                                                    GameState.rowBuffer[5] = 0;
                                                    GameState.menuX = 9;
                                                    GameState.hiScoreD += 10;
                                                    for (int i = 0; i <= 5; i++) {
                                                        GameState.tileOffsets[i] = 100;
                                                    }
                                                }
                                                if (GameState.redoCount == 742) {
                                                    GameState.redoCount += 2;
                                                } else {
                                                    GameState.redoCount++;
                                                }
                                                // Arriving on page 744 places the effect for that
                                                // page.
                                                if (GameState.redoCount == 744) {
                                                    GameState.tileWidthA = 60;
                                                    GameState.tileWidthB = 110;
                                                }
                                                break;
                                            case 13:
                                                if (GameState.redoCount == 742) {
                                                    GameState.redoCount++;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    break keys;
                                }
                            case 8:
                                // tileHeightA 8 is entered from popup 1, choice 1. sfxStartB carries a
                                // phase in its hundreds, and number keys are read only when that
                                // phase is 0 or 4 and above.
                                if (GameState.sfxPitchD != 1) {
                                    // Number keys 1-9 pick a cell of a 3x3 grid
                                    if ((GameState.sfxStartB / 100 == 0 || GameState.sfxStartB / 100 >= 4)
                                            && Draw.keyCode >= 1 && Draw.keyCode <= 9) {
                                        // Keys 1 to 9 map to a 3 by 3 grid. For example, key 6
                                        // gives column 2 (stored here as 3) and row 1.
                                        GameState.sfxStartA = 1 + (Draw.keyCode - 1) % 3;
                                        GameState.miniRow = (Draw.keyCode - 1) / 3;
                                        if (GameState.sfxStartA != 0) {
                                            GameState.sfxStartA--;
                                            // Cell centres are 20 + 40 * column across and 35 + 30
                                            // * row down. For example, key 6 gives (100, 65). A
                                            // hit needs the ball within 22 pixels across and 15
                                            // down of the centre.
                                            int cellX = (40 + (GameState.sfxStartA * 40 << 1)) / 2;
                                            int cellY = 20 + (30 + (GameState.miniRow * 30 << 1)) / 2;
                                            if (cellX - 22 < GameState.sfxLengthE && cellX + 22 > GameState.sfxLengthE
                                                    && cellY - 15 < GameState.sfxLengthF && cellY + 15 > GameState.sfxLengthF) {
                                                GameScreen.setAction(793);
                                                // The ball is pushed away from the cell centre,
                                                // faster the closer it is. The horizontal speed is
                                                // at least 3 in either direction. For example, a
                                                // ball 10 pixels right of the centre gets a speed of
                                                // 30.
                                                if (cellX < GameState.sfxLengthE) {
                                                    if ((GameState.miniSpeedX = 40 - (GameState.sfxLengthE - cellX)) < 3) {
                                                        GameState.miniSpeedX = 3;
                                                    }
                                                } else if ((GameState.miniSpeedX = -40 - (GameState.sfxLengthE - cellX)) > -3) {
                                                    GameState.miniSpeedX = -3;
                                                }
                                                if (cellY < GameState.sfxLengthF) {
                                                    GameState.miniSpeedY = 30 - (GameState.sfxLengthF - cellY);
                                                } else {
                                                    GameState.miniSpeedY = -30 - (GameState.sfxLengthF - cellY);
                                                }
                                            }
                                            GameState.sfxStartA++;
                                        }
                                        // The hit is recorded as 1 followed by the row + 1 and the
                                        // column + 1. For example, key 6 gives 123.
                                        GameState.sfxStartB = 100 + (GameState.miniRow + 1) * 10 + GameState.sfxStartA;
                                    }
                                }
                                break keys;
                            case 9:
                                if (GameState.sfxPitchD != 1 && (Draw.keyCode == 5 || Draw.keyCode == 20)) {
                                    // Confirm toggles sfxStartA between 0 and 1.
                                    GameState.sfxStartA = ++GameState.sfxStartA & 1;
                                }
                                break keys;
                            case 10:
                                {
                                    switch (Draw.keyCode) {
                                        case 4:
                                        case 16:
                                            // The collection view pages through entries 0 to 6
                                            // with wrapping.
                                            if (--GameState.gridOriginY < 0) {
                                                GameState.gridOriginY = 6;
                                            }
                                            break keys;
                                        case 5:
                                        case 13:
                                        case 20:
                                            {
                                                GameState.tileHeightA = 0;
                                                // Closing checks the collection in order and stops
                                                // at the first missing entry. The ending story
                                                // (replayLength 3 from page 742) starts only when
                                                // entries 0 to 5 are present, entry 6 equals 1 and
                                                // hiScoreD is below 110.
                                                int i = 0;
                                                while (true) {
                                                    if (i > 6 || GameState.rowCounts[i] == 0) {
                                                        break keys;
                                                    }
                                                    if (i == 6 && GameState.rowCounts[i] == 1) {
                                                        if (GameState.hiScoreD - 100 < 10) {
                                                            GameState.cursorX = 100000;
                                                            GameState.redoCount = 742;
                                                            GameState.undoCount = 6;
                                                            GameState.replayLength = 3;
                                                            GameState.tileHeightA = 7;
                                                            GameScreen.setAction(790);
                                                        }
                                                        break keys;
                                                    }
                                                    i++;
                                                }
                                            }
                                        case 6:
                                        case 17:
                                            if (++GameState.gridOriginY > 6) {
                                                GameState.gridOriginY = 0;
                                            }
                                            break keys;
                                        default:
                                            break keys;
                                    }
                                }
                            case 12:
                                {
                                    // Any key from 1 to 20 closes the lesson. If that key is 10
                                    // and an uncleared quest 11 or above is running, popup 69
                                    // follows and can reset the quest to 10.
                                    if (Draw.keyCode >= 1 && Draw.keyCode <= 20) {
                                        GameState.tileHeightA = 0;
                                        if (GameState.statG == 1) {
                                            GameState.statG = 0;
                                        } else {
                                            GameState.statD = 0;
                                            GameState.statG = -1;
                                        }
                                        GameScreen.unlockLevel();
                                        if (Draw.keyCode == 10 && GameState.statE >= 11
                                                && GameState.fontGlyphs[GameState.statE] == 0) {
                                            GameState.tileStartA = 69;
                                        }
                                    }
                                    break keys;
                                }
                            case 13:
                                switch (Draw.keyCode) {
                                    case 5:
                                    case 10:
                                    case 13:
                                    case 20:
                                        // The first press closes an open notice. Only the next
                                        // press leaves tileHeightA 13.
                                        if (GameState.statB == 0) {
                                            GameState.tileHeightA = 0;
                                            break keys;
                                        }
                                        GameState.statB = 0;
                                        break keys;
                                    default:
                                        break keys;
                                }
                            default:
                                break keys;
                        }
                    }
                case 3:
                    {
                        // In mini-game 0, sfxEndB 4 is the tutorial and confirm starts the
                        // result dialog state 10.
                        if (GameState.sfxEndB == 4) {
                            switch (Draw.keyCode) {
                                case 5:
                                case 20:
                                    GameState.sfxEndB = 10;
                                    setCounters(0, 3, 0);
                                    GameState.tileIndexA = 0;
                                    break keys;
                                default:
                                    break keys;
                            }
                        }
                        if (GameState.sfxEndB == 0) {
                            switch (Draw.keyCode) {
                                case 4:
                                case 16:
                                    GameState.sfxStartA = 1;
                                    // The player moves in steps of 30 between x = 15 and x = 105,
                                    // so it can stand at 15, 45, 75 or 105.
                                    if (GameState.sfxLengthE > 15) {
                                        GameState.sfxLengthE -= 30;
                                    }
                                    GameState.padPatternB = Draw.randomRange(0, 8);
                                    break keys;
                                case 5:
                                case 20:
                                    GameState.sfxStartA = 2;
                                    GameState.sfxEndB = 1;
                                    GameState.menuY = 2;
                                    GameScreen.setAction(807);
                                    break keys;
                                case 6:
                                case 17:
                                    GameState.sfxStartA = 0;
                                    if (GameState.sfxLengthE < 105) {
                                        GameState.sfxLengthE += 30;
                                    }
                                    GameState.padPatternB = Draw.randomRange(0, 8);
                                    break keys;
                                default:
                                    break keys;
                            }
                        }
                        // In result states 10 and 11, each confirm adds 6 to tileIndexA. This
                        // pattern is shared by every mini-game.
                        if (GameState.sfxEndB != 10 && GameState.sfxEndB != 11
                                || Draw.keyCode != 20 && Draw.keyCode != 5) {
                            break;
                        }
                        GameState.tileIndexA += 6;
                        break;
                    }
                case 4:
                    {
                        // The card grid is 4 by 4, and sfxLengthF is the card index, from 0 to 15. Up
                        // and down wrap by 12, so card 1 goes up to 13. Left and right wrap within
                        // the row by 3, so moving left from card 4 goes to card 7.
                        if (GameState.sfxEndB == 2) {
                            switch (Draw.keyCode) {
                                case 2:
                                case 18:
                                    if (GameState.sfxLengthF - 4 < 0) {
                                        GameState.sfxLengthF += 12;
                                        break keys;
                                    }
                                    GameState.sfxLengthF -= 4;
                                    break keys;
                                case 4:
                                case 16:
                                    if (GameState.sfxLengthF != 0 && GameState.sfxLengthF != 4 && GameState.sfxLengthF != 8
                                            && GameState.sfxLengthF != 12) {
                                        GameState.sfxLengthF--;
                                        break keys;
                                    }
                                    GameState.sfxLengthF += 3;
                                    break keys;
                                case 5:
                                case 20:
                                    // Only a face-down card that is ready (hidden 0, state 1) can
                                    // be picked. The first pick is kept in openCard, with 255
                                    // meaning none. The second pick becomes state 3 on a match or
                                    // 5 otherwise, and noteVelocity points back to the first card.
                                    if (GameState.noteLength[GameState.sfxLengthF] == 0 && GameState.noteStart[GameState.sfxLengthF] == 1) {
                                        GameState.noteStart[GameState.sfxLengthF] = 0;
                                        if (GameState.openCard == 255) {
                                            GameScreen.setAction(799);
                                            GameState.openCard = GameState.sfxLengthF;
                                        } else {
                                            GameScreen.setAction(799);
                                            if (GameState.noteTable[GameState.openCard] == GameState.noteTable[GameState.sfxLengthF]) {
                                                GameState.noteStart[GameState.sfxLengthF] = 3;
                                            } else {
                                                GameState.noteStart[GameState.sfxLengthF] = 5;
                                            }
                                            GameState.noteVelocity[GameState.sfxLengthF] = GameState.openCard;
                                            GameState.openCard = 255;
                                        }
                                    }
                                    break keys;
                                case 6:
                                case 17:
                                    if (GameState.sfxLengthF != 3 && GameState.sfxLengthF != 7 && GameState.sfxLengthF != 11
                                            && GameState.sfxLengthF != 15) {
                                        GameState.sfxLengthF++;
                                        break keys;
                                    }
                                    GameState.sfxLengthF -= 3;
                                    break keys;
                                case 8:
                                case 19:
                                    if (GameState.sfxLengthF + 4 > 15) {
                                        GameState.sfxLengthF -= 12;
                                        break keys;
                                    }
                                    GameState.sfxLengthF += 4;
                                    break keys;
                                default:
                                    break keys;
                            }
                        }
                        if (GameState.sfxEndB == 4) {
                            switch (Draw.keyCode) {
                                case 5:
                                case 20:
                                    // The tutorial has messages 0 and 1. Reaching 2, or pressing
                                    // back, starts play.
                                    if (++GameState.padPatternB >= 2) {
                                        break;
                                    }
                                    break keys;
                                case 13:
                                    break;
                                default:
                                    break keys;
                            }
                            GameState.sfxEndB = 10;
                            setCounters(0, 3, 0);
                            GameState.tileIndexA = 0;
                            break;
                        }
                        if (GameState.sfxEndB == 0) {
                            if (Draw.keyCode != 20 && Draw.keyCode != 5) {
                                break;
                            }
                            GameState.sfxEndB = 1;
                            break;
                        }
                        if (GameState.sfxEndB != 10 && GameState.sfxEndB != 11
                                || Draw.keyCode != 20 && Draw.keyCode != 5) {
                            break;
                        }
                        GameState.tileIndexA += 6;
                        break;
                    }
                case 5:
                    {
                        if (GameState.sfxEndB == 0) {
                            switch (Draw.keyCode) {
                                case 5:
                                case 20:
                                    // The tutorial has four messages. After the last one, play
                                    // starts with a random opening line.
                                    if (++GameState.padPatternB >= 4) {
                                        GameState.sfxEndB = 10;
                                        setCounters(0, 3, 0);
                                        GameState.tileIndexA = 0;
                                        GameState.padPatternB = Draw.randomRange(18, 22);
                                    }
                                    break keys;
                                default:
                                    break keys;
                            }
                        }
                        if (GameState.sfxEndB == 1) {
                            // While sfxStartA is 0, keys 1, 4 and 16 choose side 1, and keys 3, 6
                            // and 17 choose side 2. Only the first choice is taken.
                            if (GameState.sfxStartA == 0) {
                                switch (Draw.keyCode) {
                                    case 1:
                                    case 4:
                                    case 16:
                                        GameState.sfxEndD = 0;
                                        GameState.sfxStartA = 1;
                                        GameState.menuY = 2;
                                        GameState.padPatternB = Draw.randomRange(22, 25);
                                        GameScreen.setAction(800);
                                        break;
                                    case 3:
                                    case 6:
                                    case 17:
                                        GameState.sfxEndD = 0;
                                        GameState.sfxStartA = 2;
                                        GameState.menuY = 2;
                                        GameState.padPatternB = Draw.randomRange(22, 25);
                                        GameScreen.setAction(800);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        }
                        if (GameState.sfxEndB != 10 && GameState.sfxEndB != 11
                                || Draw.keyCode != 20 && Draw.keyCode != 5) {
                            break;
                        }
                        GameState.tileIndexA += 6;
                        break;
                    }
                case 6:
                    {
                        if (GameState.sfxEndB == 0) {
                            switch (Draw.keyCode) {
                                case 4:
                                case 16:
                                    GameState.sfxEndD = 0;
                                    GameState.sfxEndF = 0;
                                    // sfxEndC runs from 0 to 4. Hitting either edge sets menuY
                                    // 2 and miniRow 1. Each move left lowers the vertical speed by
                                    // 3, and each move right raises it by 5.
                                    GameState.sfxEndC--;
                                    if (--GameState.musicBeat < 0) {
                                        GameState.musicBeat = 0;
                                    }
                                    if (GameState.sfxEndC < 0) {
                                        GameState.sfxEndC = 0;
                                        GameState.menuY = 2;
                                        GameState.miniRow = 1;
                                    }
                                    GameState.miniSpeedY -= 3;
                                    break keys;
                                case 5:
                                case 20:
                                    GameState.padPatternB++;
                                    GameState.musicBeat = 0;
                                    // Each tutorial message from 462 to 467 sets up its own
                                    // demonstration state. At 468 and beyond, the tutorial falls
                                    // through to start play.
                                    switch (GameState.padPatternB) {
                                        case 462:
                                            GameState.miniSpeedX = 4;
                                            GameState.sfxEndG = 1;
                                            GameState.sfxEndC = 2;
                                            break;
                                        case 463:
                                            GameState.miniSpeedX = 5;
                                            GameState.sfxEndG = 1;
                                            GameState.sfxEndC = 2;
                                            break;
                                        case 464:
                                            GameState.miniSpeedX = 4;
                                            GameState.sfxEndG = 1;
                                            GameState.sfxEndC = 2;
                                            break;
                                        case 465:
                                            GameState.miniSpeedX = 0;
                                            GameState.sfxEndG = 1;
                                            GameState.sfxEndC = 2;
                                            break;
                                        case 466:
                                            GameState.miniSpeedX = 4;
                                            GameState.musicBeat = 4;
                                            GameState.sfxEndG = 1;
                                            break;
                                        case 467:
                                            GameState.musicBeat = 5;
                                            GameState.sfxEndG = 1;
                                            break;
                                        default:
                                            break;
                                    }
                                    if (GameState.padPatternB >= 468) {
                                        break;
                                    }
                                    break keys;
                                case 6:
                                case 17:
                                    GameState.sfxEndD = 4;
                                    GameState.sfxEndF = 4;
                                    GameState.sfxEndC++;
                                    if (GameState.miniSpeedX == 4 || GameState.miniSpeedX == 5) {
                                        GameState.musicBeat++;
                                    }
                                    GameState.miniSpeedY += 5;
                                    if (GameState.sfxEndC > 4) {
                                        GameState.sfxEndC = 4;
                                        GameState.menuY = 2;
                                        GameState.miniRow = 1;
                                    }
                                    if (GameState.miniSpeedX != 4 && GameState.miniSpeedX != 5) {
                                        break keys;
                                    }
                                    GameState.sfxStartB = 1;
                                    break keys;
                                // Keys 12 and 13 skip the rest of the tutorial.
                                case 12:
                                case 13:
                                    break;
                                default:
                                    break keys;
                            }
                            GameState.sfxEndB = 10;
                            setCounters(0, 3, 0);
                            GameState.tileIndexA = 0;
                            GameState.padPatternB = 29;
                            GameState.voiceVolume = 0;
                            GameState.miniSpeedX = 0;
                            GameState.miniSpeedY = 0;
                            GameState.musicBeat = 0;
                            GameState.sfxStartC = 33;
                            GameState.sfxStartD = 105;
                            break;
                        }
                        if (GameState.sfxEndB == 2) {
                            switch (Draw.keyCode) {
                                case 4:
                                case 16:
                                    GameState.sfxEndD = 0;
                                    GameState.sfxEndF = 0;
                                    GameState.sfxEndC--;
                                    if (--GameState.musicBeat < 0) {
                                        GameState.musicBeat = 0;
                                    }
                                    if (GameState.sfxEndC < 0) {
                                        GameState.sfxEndC = 0;
                                        GameState.menuY = 2;
                                        GameState.miniRow = 1;
                                    }
                                    GameState.miniSpeedY -= 3;
                                    break keys;
                                case 6:
                                case 17:
                                    GameState.sfxEndD = 4;
                                    GameState.sfxEndF = 4;
                                    GameState.sfxEndC++;
                                    if (GameState.miniSpeedX == 4 || GameState.miniSpeedX == 5) {
                                        GameState.musicBeat++;
                                    }
                                    GameState.miniSpeedY += 5;
                                    if (GameState.sfxEndC > 4) {
                                        GameState.sfxEndC = 4;
                                        GameState.menuY = 2;
                                        GameState.miniRow = 1;
                                    }
                                    if (GameState.miniSpeedX != 4 && GameState.miniSpeedX != 5) {
                                        break keys;
                                    }
                                    GameState.menuY = 13;
                                    GameState.sfxStartB = 1;
                                    // A positive power step lowers musicBar by that amount on
                                    // each press. A step of 0 or below lowers it by 1 after a run
                                    // of presses. For example, a step of -2 lowers it on the 3rd,
                                    // 5th and 7th presses.
                                    if (GameState.powerSteps[GameState.voiceVolume] > 0) {
                                        GameState.musicBar -= GameState.powerSteps[GameState.voiceVolume];
                                        break keys;
                                    }
                                    if (GameState.miniPowerTick >= -GameState.powerSteps[GameState.voiceVolume]) {
                                        GameState.miniPowerTick = 0;
                                        GameState.musicBar--;
                                    }
                                    GameState.miniPowerTick++;
                                    break keys;
                                default:
                                    break keys;
                            }
                        }
                        if (GameState.sfxEndB != 10 && GameState.sfxEndB != 11
                                || Draw.keyCode != 20 && Draw.keyCode != 5) {
                            break;
                        }
                        GameState.tileIndexA += 6;
                        break;
                    }
                case 7:
                    {
                        switch (GameState.sfxEndB) {
                            case 0:
                                // Confirm advances the tutorial messages up to 474, then play
                                // starts with a random opening line.
                                if (Draw.keyCode != 20 && Draw.keyCode != 5 || ++GameState.padPatternB < 474) {
                                    break keys;
                                }
                                GameState.padPatternB = Draw.randomRange(48, 63);
                                GameState.sfxEndB = 10;
                                setCounters(0, 3, 0);
                                GameState.tileIndexA = 0;
                                break keys;
                            case 2:
                                switch (Draw.keyCode) {
                                    case 4:
                                    case 16:
                                        // sfxStartA cycles through 1 to 8. Confirm jumps to the
                                        // opposite position, so 3 goes to 7 and 6 goes to 2.
                                        if (--GameState.sfxStartA == 0) {
                                            GameState.sfxStartA = 8;
                                        }
                                        GameScreen.setAction(801);
                                        break keys;
                                    case 5:
                                    case 20:
                                        if (GameState.sfxStartA <= 4) {
                                            GameState.sfxStartA += 4;
                                        } else {
                                            GameState.sfxStartA -= 4;
                                        }
                                        GameScreen.setAction(801);
                                        break keys;
                                    case 6:
                                    case 17:
                                        if (++GameState.sfxStartA == 9) {
                                            GameState.sfxStartA = 1;
                                        }
                                        GameScreen.setAction(801);
                                        break keys;
                                    default:
                                        break keys;
                                }
                            case 10:
                            case 11:
                                if (Draw.keyCode != 20 && Draw.keyCode != 5) {
                                    break keys;
                                }
                                GameState.tileIndexA += 6;
                                break keys;
                            default:
                                break keys;
                        }
                    }
                case 8:
                    // The gallery mode only records the key, except that back starts scrolling at
                    // the negative of nameLength.
                    if (Draw.keyCode == 255) {
                        GameState.timerTicks = -1;
                    } else {
                        GameState.timerTicks = Draw.keyCode;
                    }
                    if (Draw.keyCode == 13) {
                        GameState.nameCursor = -GameState.nameLength;
                    }
                    break;
                default:
                    break;
            }
            // Dialog keys are read in the same call after the mode handlers above, so a confirm
            // key used there is seen here too. Keys are ignored until sfxPitchE passes 5.
            if (GameState.sfxPitchD == 1 && GameState.sfxPitchE > 5 && GameState.previewY != 1) {
                dialogKeys: switch (Draw.keyCode) {
                    case 5:
                    case 20:
                        {
                            // Only dialog 2 and the dialogs in the 11 to 35 group below continue
                            // to the quest checks and record updates. Every other case ends here.
                            switch (GameState.sfxPitchF) {
                                case 2:
                                    drawBaseFrame();
                                    break;
                                case 5:
                                    drawBaseFrame();
                                    recordMiniGame();
                                    endMiniGame();
                                    break dialogKeys;
                                case 11:
                                case 17:
                                case 20:
                                case 26:
                                case 35:
                                    break;
                                case 14:
                                case 29:
                                case 32:
                                case 65:
                                case 68:
                                case 71:
                                case 74:
                                case 77:
                                    recordMiniGame();
                                    endMiniGame();
                                    break dialogKeys;
                                case 41:
                                case 44:
                                    GameState.sfxPitchD = 0;
                                    GameState.sfxEndB = 0;
                                    break dialogKeys;
                                case 50:
                                case 53:
                                case 56:
                                case 59:
                                case 62:
                                    grantReward();
                                    endMiniGame();
                                    break dialogKeys;
                                case 83:
                                case 86:
                                case 89:
                                case 92:
                                case 95:
                                case 98:
                                    GameState.sfxPitchD = 0;
                                    break dialogKeys;
                                default:
                                    break dialogKeys;
                            }
                            // Quest goals reached through mini-game results
                            if (GameState.statE >= 10 && GameState.fontGlyphs[GameState.statE] == 0) {
                                switch (GameState.statE) {
                                    case 11:
                                        if (GameState.sfxPitchF == 2 && GameState.arpPatternA >= GameState.questGoals[GameState.statE]) {
                                            completeQuest();
                                        }
                                        break;
                                    case 12:
                                        if (GameState.sfxPitchF == 11 && GameState.voiceTimer >= GameState.questGoals[GameState.statE]) {
                                            completeQuest();
                                        }
                                        break;
                                    case 13:
                                        if (GameState.sfxPitchF != 17 && GameState.sfxPitchF != 20
                                                || GameState.voiceTimer < GameState.questGoals[GameState.statE]) {
                                            break;
                                        }
                                        completeQuest();
                                        break;
                                    case 14:
                                        if (GameState.sfxPitchF != 17 && GameState.sfxPitchF != 20
                                                || GameState.voiceTimer < GameState.questGoals[GameState.statE]) {
                                            break;
                                        }
                                        completeQuest();
                                        break;
                                    case 15:
                                        if (GameState.sfxPitchF == 11 && GameState.voiceTimer >= GameState.questGoals[GameState.statE]) {
                                            completeQuest();
                                        }
                                        break;
                                    case 16:
                                        if (GameState.sfxPitchF != 17 && GameState.sfxPitchF != 20
                                                || GameState.voiceTimer < GameState.questGoals[GameState.statE]) {
                                            break;
                                        }
                                        completeQuest();
                                        break;
                                    case 17:
                                        if (GameState.sfxPitchF == 26 && GameState.voiceVolume >= GameState.questGoals[GameState.statE]) {
                                            completeQuest();
                                        }
                                        break;
                                    case 18:
                                        if (GameState.sfxPitchF == 35 && GameState.sfxEndD >= GameState.questGoals[GameState.statE]) {
                                            completeQuest();
                                        }
                                        break;
                                    case 19:
                                        if (GameState.sfxPitchF == 26 && GameState.voiceVolume >= GameState.questGoals[GameState.statE]) {
                                            completeQuest();
                                        }
                                        break;
                                    case 20:
                                        if (GameState.sfxPitchF == 35 && GameState.sfxEndD >= GameState.questGoals[GameState.statE]) {
                                            completeQuest();
                                        }
                                        break;
                                    case 21:
                                        // Quests 21 to 25 add each run's result into statF.
                                        // For example, a catch of 3 adds 300. The sum carries
                                        // across runs until it reaches the goal.
                                        if (GameState.musicFlag == 3 && (GameState.statF += GameState.arpPatternA * 100)
                                                >= GameState.questGoals[GameState.statE]) {
                                            completeQuest();
                                        }
                                        break;
                                    case 22:
                                        if (GameState.musicFlag == 4 && (GameState.statF += GameState.voiceTimer * 100)
                                                >= GameState.questGoals[GameState.statE]) {
                                            completeQuest();
                                        }
                                        break;
                                    case 23:
                                        if (GameState.musicFlag == 5 && (GameState.statF += GameState.voiceTimer * 100)
                                                >= GameState.questGoals[GameState.statE]) {
                                            completeQuest();
                                        }
                                        break;
                                    case 24:
                                        if (GameState.musicFlag == 6 && (GameState.statF += (GameState.voiceVolume + 1) * 100)
                                                >= GameState.questGoals[GameState.statE]) {
                                            completeQuest();
                                        }
                                        break;
                                    case 25:
                                        if (GameState.musicFlag == 7 && (GameState.statF += (GameState.sfxEndD + 1) * 100)
                                                >= GameState.questGoals[GameState.statE]) {
                                            completeQuest();
                                        }
                                        break;
                                    case 26:
                                        // Quest 26 adds the bonus from computePayout whatever the
                                        // mini-game was.
                                        if ((GameState.statF += computePayout()) >= GameState.questGoals[GameState.statE]) {
                                            completeQuest();
                                        }
                                        break;
                                    case 27:
                                        // Quests 27 to 30 need a new best. They must run before
                                        // the record update below, or the new score would be
                                        // compared with itself.
                                        if (GameState.musicFlag == 4 && GameState.statBuffer[3] < GameState.voiceTimer) {
                                            completeQuest();
                                        }
                                        break;
                                    case 28:
                                        if (GameState.musicFlag == 5 && GameState.statBuffer[4] < GameState.voiceTimer) {
                                            completeQuest();
                                        }
                                        break;
                                    case 29:
                                        if (GameState.musicFlag == 6 && GameState.statBuffer[5] < GameState.voiceVolume + 1) {
                                            completeQuest();
                                        }
                                        break;
                                    case 30:
                                        if (GameState.musicFlag == 7 && GameState.statBuffer[6] < GameState.sfxEndD) {
                                            completeQuest();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // statBuffer 3 to 6 keep the best result for mini-games 4 to 7. Game 6
                            // stores voiceVolume + 1.
                            switch (GameState.musicFlag) {
                                case 4:
                                    if (GameState.statBuffer[3] < GameState.voiceTimer) {
                                        GameState.statBuffer[3] = GameState.voiceTimer;
                                    }
                                    break;
                                case 5:
                                    if (GameState.statBuffer[4] < GameState.voiceTimer) {
                                        GameState.statBuffer[4] = GameState.voiceTimer;
                                    }
                                    break;
                                case 6:
                                    if (GameState.statBuffer[5] < GameState.voiceVolume + 1) {
                                        GameState.statBuffer[5] = GameState.voiceVolume + 1;
                                    }
                                    break;
                                case 7:
                                    if (GameState.statBuffer[6] < GameState.sfxEndD) {
                                        GameState.statBuffer[6] = GameState.sfxEndD;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            recordMiniGame();
                            switch (GameState.musicFlag) {
                                case 3:
                                    // The first good run of each mini-game can lead to a bonus
                                    // dialog, once per game through colCounts. A ticket selects
                                    // dialogs 50 to 62, and without one dialogs 65 to 77 are used.
                                    if (GameState.colCounts[0] == 0 && GameState.sfxPitchF == 2) {
                                        if ((GameState.randomRoll = Draw.randomRange(0, 2)) == 1) {
                                            if (GameState.ticketCount >= 1) {
                                                GameState.sfxPitchF = 50;
                                                break dialogKeys;
                                            }
                                            GameState.sfxPitchF = 65;
                                            break dialogKeys;
                                        }
                                        endMiniGame();
                                        break dialogKeys;
                                    }
                                    endMiniGame();
                                    break dialogKeys;
                                case 4:
                                    if (GameState.colCounts[1] == 0 && GameState.sfxPitchF == 11) {
                                        if (GameState.voiceVolume >= 9) {
                                            if ((GameState.randomRoll = Draw.randomRange(0, 2)) == 1) {
                                                if (GameState.ticketCount >= 1) {
                                                    GameState.sfxPitchF = 53;
                                                } else {
                                                    GameState.sfxPitchF = 68;
                                                }
                                                break dialogKeys;
                                            }
                                        }
                                        endMiniGame();
                                        break dialogKeys;
                                    }
                                    endMiniGame();
                                    break dialogKeys;
                                case 5:
                                    if (GameState.colCounts[2] == 0 && (GameState.sfxPitchF == 17 || GameState.sfxPitchF == 20)) {
                                        if (GameState.voiceTimer > 50) {
                                            if ((GameState.randomRoll = Draw.randomRange(0, 2)) == 1) {
                                                if (GameState.ticketCount >= 1) {
                                                    GameState.sfxPitchF = 56;
                                                } else {
                                                    GameState.sfxPitchF = 71;
                                                }
                                                break dialogKeys;
                                            }
                                        }
                                        endMiniGame();
                                        break dialogKeys;
                                    }
                                    endMiniGame();
                                    break dialogKeys;
                                case 6:
                                    if (GameState.colCounts[3] == 0 && GameState.sfxPitchF == 26) {
                                        if (GameState.voiceVolume >= 7) {
                                            if ((GameState.randomRoll = Draw.randomRange(0, 2)) == 1) {
                                                if (GameState.ticketCount >= 1) {
                                                    GameState.sfxPitchF = 59;
                                                } else {
                                                    GameState.sfxPitchF = 74;
                                                }
                                                break dialogKeys;
                                            }
                                        }
                                        endMiniGame();
                                        break dialogKeys;
                                    }
                                    endMiniGame();
                                    break dialogKeys;
                                case 7:
                                    if (GameState.colCounts[4] == 0 && GameState.sfxPitchF == 35) {
                                        if (GameState.sfxEndD >= 50) {
                                            if ((GameState.randomRoll = Draw.randomRange(0, 2)) == 1) {
                                                if (GameState.ticketCount >= 1) {
                                                    GameState.sfxPitchF = 62;
                                                } else {
                                                    GameState.sfxPitchF = 77;
                                                }
                                                break dialogKeys;
                                            }
                                        }
                                        endMiniGame();
                                        break dialogKeys;
                                    }
                                    endMiniGame();
                                    break dialogKeys;
                                default:
                                    break dialogKeys;
                            }
                        }
                    default:
                        break;
                }
                // Dialog 8 offers another card round. Confirm deals again, and back ends the game
                // through dialog 11.
                if (GameState.sfxPitchF == 8) {
                    switch (Draw.keyCode) {
                        case 5:
                        case 20:
                            GameState.voiceVolume++;
                            dealCards();
                            GameState.sfxEndB = 10;
                            setCounters(0, 3, 0);
                            break;
                        case 13:
                            GameState.sfxPitchF = 11;
                            drawBaseFrame();
                            break;
                        default:
                            break;
                    }
                }
                // Dialog 23 offers another round of mini-game 3 with the power and position reset.
                // Back ends it through dialog 26.
                if (GameState.sfxPitchF == 23) {
                    switch (Draw.keyCode) {
                        case 5:
                        case 20:
                            GameState.musicBar = 62;
                            GameState.sfxEndC = 2;
                            GameState.voiceVolume++;
                            GameState.musicBeat = 0;
                            GameState.miniSpeedY = 0;
                            GameState.miniFall = 0;
                            GameState.musicTempo = 0;
                            GameState.miniSpeedX = 8;
                            GameState.sfxEndB = 10;
                            setCounters(0, 3, 0);
                            GameState.tileIndexA = 0;
                            GameState.padPatternB = 0;
                            GameState.miniSpeedX = 0;
                            GameState.sfxStartC = 33;
                            GameState.sfxStartD = 105;
                            break;
                        case 13:
                            GameState.sfxPitchF = 26;
                            drawBaseFrame();
                            break;
                        default:
                            break;
                    }
                }
                // Dialog 39 restarts the tileHeightA 8 activity, or on back returns to the room and
                // resets the helper.
                if (GameState.sfxPitchF == 39) {
                    switch (Draw.keyCode) {
                        case 5:
                        case 20:
                            resetMiniGame();
                            GameState.sfxPitchD = 0;
                            GameState.musicTempo = 0;
                            GameState.voiceTimer = 0;
                            GameState.sfxEndB = 0;
                            GameState.sfxStartA = -1;
                            GameState.sfxLengthE = 30 + Draw.randomRange(0, 30);
                            GameState.sfxLengthF = 10;
                            GameState.miniSpeedY = 0;
                            GameState.miniSpeedX = Draw.randomRange(-12, 12);
                            break;
                        case 13:
                            GameState.sfxPitchD = 0;
                            GameState.tileStartA = 0;
                            GameState.tileHeightA = 0;
                            GameState.menuX = 0;
                            resetMiniGame();
                            GameState.helperPose = 5;
                            resetHelper();
                            break;
                        default:
                            break;
                    }
                }
                // Dialog 47 restarts the tileHeightA 9 activity by clearing its objects, or on back
                // leaves it. Quest 32 has already read voiceTimer before it is cleared here.
                if (GameState.sfxPitchF == 47) {
                    switch (Draw.keyCode) {
                        case 5:
                        case 20:
                            resetMiniGame();
                            GameState.sfxPitchD = 0;
                            GameState.musicTempo = 0;
                            GameState.voiceTimer = 0;
                            GameState.sfxEndB = 0;
                            GameState.sfxStartA = 0;
                            for (int i = 0; i <= GameState.boardWidth - 1; i++) {
                                GameState.envelopeC[i] = 255;
                            }
                            break;
                        case 13:
                            GameState.sfxPitchD = 0;
                            GameState.tileHeightA = 0;
                            GameState.menuX = 0;
                            resetMiniGame();
                            GameState.helperPose = 5;
                            resetHelper();
                            break;
                        default:
                            break;
                    }
                }
                // The offer needs a ticket and more than 200000 money. Paying marks colCounts[5],
                // so the offer does not come back.
                if (GameState.sfxPitchF == 80) {
                    switch (Draw.keyCode) {
                        case 5:
                        case 20:
                            if (GameState.ticketCount >= 1) {
                                if (GameState.boardRight > 200000) {
                                    GameState.sfxPitchF = 89;
                                    grantReward();
                                    GameState.colCounts[5] = 1;
                                    GameState.boardRight -= 200000;
                                    break;
                                }
                                GameState.sfxPitchF = 86;
                                break;
                            }
                            GameState.sfxPitchF = 92;
                            break;
                        case 13:
                            GameState.sfxPitchF = 83;
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            // The pause menu has page 0 with entries 0 to 4 and settings page 6 with entries 0 and
            // 1. While loading is 1, only confirm or back is read.
            if (GameState.tileStartB >= 1) {
                if (GameScreen.loading == 1) {
                    switch (Draw.keyCode) {
                        case 5:
                        case 20:
                            GameState.sfxPitchD = 0;
                            GameScreen.loading = 0;
                            quitGame();
                            break;
                        case 13:
                            GameScreen.loading = 0;
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (Draw.keyCode) {
                        case 2:
                        case 18:
                            if (GameState.helpOpen == 0 && --GameState.pauseCursor < 0) {
                                // Moving up from the top wraps to the last entry of the current
                                // page. The cursor does not move while help is open.
                                GameState.pauseCursor = GameState.pausePage == 6 ? 1 : 4;
                            }
                            break;
                        case 4:
                        case 16:
                            if (GameState.helpOpen == 1 && --GameScreen.pageIndex < 0) {
                                GameScreen.pageIndex = GameScreen.pageCount - 1;
                            }
                            break;
                        case 5:
                        case 20:
                            if (GameState.helpOpen == 0) {
                                // Page 0 entries: 0 closes the menu, 1 saves and closes, 2 opens
                                // settings, 3 opens help and 4 asks to quit. On page 6, entry 0
                                // cycles the speed and entry 1 toggles volume.
                                switch (GameState.pauseCursor) {
                                    case 0:
                                        if (GameState.pausePage == 6) {
                                            if (++GameState.threadTick >= 3) {
                                                GameState.threadTick = 0;
                                            }
                                            saveSettings();
                                            break;
                                        }
                                        GameState.tileStartB = 0;
                                        break;
                                    case 1:
                                        if (GameState.pausePage == 6) {
                                            if ((GameState.fadeLevel = GameState.fadeLevel == 0 ? 3 : 0) > 0) {
                                                GameScreen.setAction(794);
                                            }
                                            saveSettings();
                                            break;
                                        }
                                        GameState.tileStartB = 0;
                                        saveProgress();
                                        break;
                                    case 2:
                                        if (GameState.pausePage != 6) {
                                            GameState.pauseCursor = 0;
                                            GameState.pausePage = 6;
                                        }
                                        break;
                                    case 3:
                                        GameScreen.openPage(888);
                                        break;
                                    case 4:
                                        GameScreen.loading = 1;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case 6:
                        case 17:
                            if (GameState.helpOpen == 1 && ++GameScreen.pageIndex >= GameScreen.pageCount) {
                                GameScreen.pageIndex = 0;
                            }
                            break;
                        case 8:
                        case 19:
                            if (GameState.helpOpen == 0) {
                                GameState.pauseCursor++;
                                if (GameState.pausePage == 6) {
                                    if (GameState.pauseCursor > 1) {
                                        GameState.pauseCursor = 0;
                                    }
                                    break;
                                }
                                if (GameState.pauseCursor > 4) {
                                    GameState.pauseCursor = 0;
                                }
                            }
                            break;
                        case 13:
                            // Back from settings returns to page 0 with the cursor on the settings
                            // entry (2).
                            if (GameState.pausePage == 6) {
                                GameState.pausePage = 0;
                                GameState.pauseCursor = 2;
                                break;
                            }
                            if (GameState.helpOpen == 1) {
                                GameState.helpOpen = 0;
                                break;
                            }
                            GameState.tileStartB = 0;
                            break;
                        default:
                            break;
                    }
                }
                // The call returns so that the popup handling cannot also act on this key.
                return 0;
            }
            if (GameState.tileStartA >= 1) {
                switch (Draw.keyCode) {
                    case 2:
                    case 8:
                    case 18:
                    case 19:
                        // Up and down toggle choiceCursor between 0 and 1 for any popup.
                        GameState.choiceCursor = ++GameState.choiceCursor & 1;
                        break;
                    default:
                        break;
                }
                if (GameState.tileStartA == 1) {
                    switch (Draw.keyCode) {
                        case 5:
                        case 20:
                            // Choice 0 starts the tileHeightA 9 activity, whose entry completes quest
                            // 9. Choice 1 starts the tileHeightA 8 grid game.
                            if (GameState.choiceCursor == 0) {
                                GameState.levelUpSound = -1;
                                GameState.menuX = 5;
                                GameState.tileHeightA = 9;
                                GameState.musicTempo = 0;
                                GameState.sfxStartA = 0;
                                GameState.voiceTimer = 0;
                                GameState.sfxEndB = 4;
                                GameState.tileStartA = 0;
                                setCounters(0, 7, 44);
                                GameState.sfxLengthE = 60;
                                GameState.sfxLengthF = 70;
                                GameState.sfxLengthD = 0;
                                GameState.sfxStartA = 0;
                                for (int i = 0; i <= GameState.boardWidth - 1; i++) {
                                    GameState.envelopeC[i] = 255;
                                }
                                GameState.statValue = GameState.tileOffsets[4] * 30 / 100;
                                break;
                            }
                            if (GameState.choiceCursor == 1) {
                                GameState.levelUpSound = -1;
                                GameState.tileHeightA = 8;
                                GameState.menuX = 5;
                                GameState.musicTempo = 0;
                                GameState.sfxStartA = -1;
                                GameState.voiceTimer = 0;
                                GameState.sfxEndB = 4;
                                GameState.sfxLengthE = 30 + Draw.randomRange(0, 30);
                                GameState.sfxLengthF = 10;
                                GameState.sfxStartA = 0;
                                GameState.miniRow = 0;
                                GameState.miniSpeedX = Draw.randomRange(-12, 12);
                                GameState.miniSpeedY = 0;
                                GameState.sfxStartC = 0;
                                GameState.sfxStartD = 0;
                                GameState.tileStartA = 0;
                                setCounters(0, 7, 41);
                                GameState.statValue = GameState.tileOffsets[4] * 30 / 100;
                            }
                            break;
                        default:
                            break;
                    }
                } else if (GameState.tileStartA == 15) {
                    switch (Draw.keyCode) {
                        case 5:
                        case 20:
                            GameScreen.setAction(788);
                            openGallery();
                            GameState.musicFlag = 8;
                            GameState.charSet = -1;
                            GameState.tileStartA = 0;
                            break;
                        default:
                            break;
                    }
                } else if (GameState.tileStartA == 19) {
                    switch (Draw.keyCode) {
                        case 5:
                        case 20:
                            if (GameState.choiceCursor == 0) {
                                // Items are kept packed, so an id in the second-to-last slot means
                                // the inventory is full and popup 27 is shown.
                                if (GameState.waveSamples[GameState.sampleCount - 2] != 255) {
                                    GameState.tileStartA = 27;
                                    break;
                                }
                                buyItem();
                                GameState.tileStartA = 23;
                                break;
                            }
                            GameState.tileStartA = 0;
                            break;
                        default:
                            break;
                    }
                } else if (GameState.tileStartA != 11 && GameState.tileStartA != 13 && GameState.tileStartA != 57) {
                    // Popups 11, 13 and 57 (item use) are handled in the final else branch.
                    if (GameState.tileStartA == 39) {
                        switch (Draw.keyCode) {
                            case 5:
                            case 20:
                                // Choice 0 pays half of the money and keeps the same half in
                                // eventAmount and statH. Choice 1 pays nothing and leaves
                                // eventAmount at 1. Both end the order with state 3.
                                if (GameState.choiceCursor == 0) {
                                    GameState.tileStartA = 41;
                                    GameState.piecePointsA = 3;
                                    GameState.eventAmount = GameState.boardRight / 2;
                                    GameState.statH = GameState.boardRight / 2;
                                    GameState.boardRight -= GameState.boardRight / 2;
                                    GameState.menuX = 0;
                                    break;
                                }
                                GameState.eventAmount = 1;
                                GameState.tileStartA = 43;
                                GameState.piecePointsA = 3;
                                GameState.statH = 0;
                                GameState.menuX = 0;
                                break;
                            default:
                                break;
                        }
                    } else if (GameState.tileStartA == 45) {
                        switch (Draw.keyCode) {
                            case 5:
                            case 20:
                                GameState.tileStartA = 53;
                                GameState.piecePointsA = 3;
                                break;
                            default:
                                break;
                        }
                    } else if (GameState.tileStartA == 47) {
                        switch (Draw.keyCode) {
                            case 5:
                            case 20:
                                GameState.tileStartA = 55;
                                break;
                            default:
                                break;
                        }
                    } else if (GameState.tileStartA == 53) {
                        switch (Draw.keyCode) {
                            case 5:
                            case 20:
                                GameState.tileStartA = 0;
                                // Confirm returns the stored eventAmount doubled.
                                GameState.boardRight += GameState.eventAmount << 1;
                                GameState.piecePointsA = 3;
                                GameState.eventAmount = 0;
                                break;
                            default:
                                break;
                        }
                    } else if (GameState.tileStartA != 49 && GameState.tileStartA != 51 && GameState.tileStartA != 55) {
                        if (GameState.tileStartA == 69) {
                            switch (Draw.keyCode) {
                                case 5:
                                case 20:
                                    if (GameState.choiceCursor == 0) {
                                        GameState.tileStartA = 0;
                                        break;
                                    }
                                    if (GameState.choiceCursor == 1) {
                                        GameState.statE = 10;
                                        GameState.cursorX = 100000;
                                        GameState.statF = 0;
                                        GameState.tileStartA = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else if (GameState.tileStartA == 71) {
                            switch (Draw.keyCode) {
                                case 5:
                                case 20:
                                    // Accepting sends the helper to (107, 96), and arrival is
                                    // tracked with holdX 248.
                                    GameState.menuX = 3;
                                    GameState.levelY = 107;
                                    GameState.linesX = 96;
                                    GameState.holdX = 248;
                                    GameState.tileStartA = 0;
                                    break;
                                case 13:
                                    GameState.menuX = 0;
                                    // Declining lowers pet stat 4 by 6 and stat 5 by 3, then
                                    // refreshes the stat display.
                                    GameState.glowRadius = 0;
                                    GameState.fillAlpha = 4;
                                    GameState.statValue = GameState.tileOffsets[4] * 30 / 100;
                                    GameState.tileOffsets[4] -= 6;
                                    GameState.tileOffsets[5] -= 3;
                                    clampStats();
                                    GameState.tileStartA = 0;
                                    break;
                                default:
                                    break;
                            }
                        } else if (GameState.tileStartA == 3 || GameState.tileStartA == 5 || GameState.tileStartA == 7
                                || GameState.tileStartA == 9 || GameState.tileStartA == 17
                                || GameState.tileStartA >= 21 && GameState.tileStartA <= 37 || GameState.tileStartA >= 57) {
                            switch (Draw.keyCode) {
                                case 5:
                                case 20:
                                    GameState.tileStartA = 0;
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        // Popups 49, 51 and 55 also clear any pending eventAmount when they close.
                        switch (Draw.keyCode) {
                            case 5:
                            case 20:
                                GameState.tileStartA = 0;
                                GameState.eventAmount = 0;
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    switch (Draw.keyCode) {
                        case 5:
                        case 20:
                            {
                                if (GameState.choiceCursor == 0) {
                                    if (GameState.tileStartA == 13) {
                                        // After confirming a placed item of category 2 to 9, popup
                                        // 65 follows. Any other case closes the popup.
                                        if (GameState.itemCategory[GameState.waveSamples[GameState.tileIndexB]] > 1
                                                && GameState.itemCategory[GameState.waveSamples[GameState.tileIndexB]] < 10) {
                                            GameState.tileStartA = 65;
                                        } else {
                                            GameState.tileStartA = 0;
                                        }
                                    } else {
                                        GameState.tileStartA = 0;
                                    }
                                    // Category 255 marks an item that cannot be used from this
                                    // menu.
                                    if (GameState.itemCategory[GameState.waveSamples[GameState.tileIndexB]] != 255) {
                                        if (GameState.itemPlaceable[GameState.waveSamples[GameState.tileIndexB]] >= 1) {
                                            // The item the helper is walking to or working at
                                            // (state 3 or 4) cannot be moved, and popup 29
                                            // explains why.
                                            if (GameState.tileIndexB == GameState.holdX
                                                    && (GameState.menuX == 3 || GameState.menuX == 4)) {
                                                GameState.tileStartA = 29;
                                            } else {
                                                // An item is first placed at (60, 95) in free
                                                // placement. Categories with a fixed spot override
                                                // that position below.
                                                GameState.tileHeightA = 4;
                                                GameState.waveBuffer[GameState.tileIndexB] = 1;
                                                GameState.waveMix[GameState.tileIndexB] = 60;
                                                GameState.waveEnvelope[GameState.tileIndexB] = 95;
                                                // Only one item of some categories may stand in the room
                                                switch (GameState.itemCategory[GameState.waveSamples[GameState.tileIndexB]]) {
                                                    // Only one item of each of categories 2, 3 and 4 may
                                                    // stand in the room at a time. Placing one takes the
                                                    // others of its group out: ids 7 to 9, ids 6, 10 and
                                                    // 11, or ids 12 and 13.
                                                    case 2:
                                                        for (int i = 0; i < GameState.sampleCount; i++) {
                                                            if (GameState.waveSamples[i] >= 7 && GameState.waveSamples[i] <= 9) {
                                                                GameState.waveBuffer[i] = 0;
                                                            }
                                                        }
                                                        GameState.waveBuffer[GameState.tileIndexB] = 1;
                                                        GameState.waveMix[GameState.tileIndexB] = 115;
                                                        GameState.waveEnvelope[GameState.tileIndexB] = 83;
                                                        break;
                                                    case 3:
                                                        for (int i = 0; i < GameState.sampleCount; i++) {
                                                            if (GameState.waveSamples[i] == 6 || GameState.waveSamples[i] == 10
                                                                    || GameState.waveSamples[i] == 11) {
                                                                GameState.waveBuffer[i] = 0;
                                                            }
                                                        }
                                                        GameState.waveBuffer[GameState.tileIndexB] = 1;
                                                        GameState.waveMix[GameState.tileIndexB] = 87;
                                                        GameState.waveEnvelope[GameState.tileIndexB] = 45;
                                                        break;
                                                    case 4:
                                                        for (int i = 0; i < GameState.sampleCount; i++) {
                                                            if (GameState.waveSamples[i] == 12 || GameState.waveSamples[i] == 13) {
                                                                GameState.waveBuffer[i] = 0;
                                                            }
                                                        }
                                                        GameState.waveBuffer[GameState.tileIndexB] = 1;
                                                        GameState.waveMix[GameState.tileIndexB] = 87;
                                                        GameState.waveEnvelope[GameState.tileIndexB] = 45;
                                                        // A category 4 item exchanges ids with the first
                                                        // later placed 6, 10 or 11, so that it occupies the
                                                        // later slot. Coordinates stay with the slots, and
                                                        // both hold (87, 45) when placed through this menu.
                                                        for (int i = GameState.tileIndexB + 1; i < GameState.sampleCount
                                                                && GameState.waveSamples[i] != 255; i++) {
                                                            if ((GameState.waveSamples[i] == 6 || GameState.waveSamples[i] == 10
                                                                    || GameState.waveSamples[i] == 11) && GameState.waveBuffer[i] == 1) {
                                                                GameState.swapId = GameState.waveSamples[i];
                                                                GameState.waveSamples[i] = GameState.waveSamples[GameState.tileIndexB];
                                                                GameState.waveSamples[GameState.tileIndexB] = GameState.swapId;
                                                                break;
                                                            }
                                                        }
                                                        break;
                                                    case 6:
                                                        GameState.waveBuffer[GameState.tileIndexB] = 1;
                                                        GameState.waveMix[GameState.tileIndexB] = 56;
                                                        GameState.waveEnvelope[GameState.tileIndexB] = 48;
                                                        break;
                                                    case 7:
                                                        GameState.waveBuffer[GameState.tileIndexB] = 1;
                                                        GameState.waveMix[GameState.tileIndexB] = 22;
                                                        GameState.waveEnvelope[GameState.tileIndexB] = 42;
                                                        break;
                                                    case 8:
                                                        GameState.waveBuffer[GameState.tileIndexB] = 1;
                                                        GameState.waveMix[GameState.tileIndexB] = 77;
                                                        GameState.waveEnvelope[GameState.tileIndexB] = 25;
                                                        GameState.cellSize = 1;
                                                        break;
                                                    // Category 9 items are used without staying in the
                                                    // room.
                                                    case 9:
                                                        GameState.waveBuffer[GameState.tileIndexB] = 0;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                // Items with a fixed spot return to the storage list
                                                // at once. Category 0 stays in tileHeightA 4 so the
                                                // player can position it.
                                                if (GameState.itemCategory[GameState.waveSamples[GameState.tileIndexB]] > 0) {
                                                    GameState.tileHeightA = 3;
                                                    GameState.menuAnim = 0;
                                                }
                                            }
                                        } else if (GameState.waveSamples[GameState.tileIndexB] >= 14
                                                && GameState.waveSamples[GameState.tileIndexB] <= 16) {
                                            // Food items 14 to 16 become foodType 1 to 3 and are
                                            // consumed.
                                            GameState.foodType = GameState.waveSamples[GameState.tileIndexB] - 13;
                                            GameState.petAction = -1;
                                            GameState.petTimer = 0;
                                            GameState.waveSamples[GameState.tileIndexB] = 255;
                                            GameScreen.recountItems();
                                        }
                                    }
                                } else {
                                    GameState.tileStartA = 0;
                                    if (GameState.tileIndexB == GameState.holdX
                                            && (GameState.menuX == 3 || GameState.menuX == 4)) {
                                        GameState.tileStartA = 29;
                                    } else {
                                        // A placed item goes back to storage. Ids 6 to 11 stay
                                        // placed and show popup 25 instead.
                                        if (GameState.waveBuffer[GameState.tileIndexB] == 1) {
                                            if (GameState.waveSamples[GameState.tileIndexB] == 29
                                                    || GameState.waveSamples[GameState.tileIndexB] == 30) {
                                                GameState.waveBuffer[GameState.tileIndexB] = 0;
                                                toggleLight();
                                            }
                                            if (GameState.waveSamples[GameState.tileIndexB] >= 6
                                                    && GameState.waveSamples[GameState.tileIndexB] <= 11) {
                                                GameState.tileStartA = 25;
                                            } else {
                                                GameState.waveBuffer[GameState.tileIndexB] = 0;
                                            }
                                            if (GameState.waveSamples[GameState.tileIndexB] == 25
                                                    || GameState.waveSamples[GameState.tileIndexB] == 26) {
                                                updateDecorations();
                                            }
                                            if (GameState.waveSamples[GameState.tileIndexB] == 32) {
                                                GameState.cellSize = 0;
                                            }
                                        } else {
                                            // Selling refunds three quarters of the price
                                            GameState.boardRight += GameState.panelData[GameState.waveSamples[GameState.tileIndexB]] / 2
                                                    + GameState.panelData[GameState.waveSamples[GameState.tileIndexB]] / 2 / 2;
                                            // An unplaced item is sold. For example, a price of
                                            // 250 refunds 125 + 62 = 187, because each half is
                                            // rounded down separately. Selling an item that
                                            // unlocked a feature clears the matching flag.
                                            if (GameState.waveSamples[GameState.tileIndexB] == 35) {
                                                GameState.moveSound = 0;
                                            }
                                            if (GameState.waveSamples[GameState.tileIndexB] == 40) {
                                                GameState.menuSound = 0;
                                            }
                                            if (GameState.waveSamples[GameState.tileIndexB] == 34) {
                                                GameState.gameOverSound = 0;
                                            }
                                            if (GameState.waveSamples[GameState.tileIndexB] == 33) {
                                                GameState.dropSound = 0;
                                            }
                                            // The slot is emptied first, then the inventory is
                                            // repacked so that 255 entries stay at the end.
                                            GameState.waveSamples[GameState.tileIndexB] = 255;
                                            GameScreen.compactSlots();
                                            GameScreen.recountItems();
                                        }
                                        GameState.menuAnim = 0;
                                    }
                                }
                                int count = GameScreen.countSlotsInRange();
                                // Keeps the list cursor inside the shrunken list. For example, a
                                // count of 6 with offset 2 drops the offset to 1.
                                if (GameState.tweenDuration > 0 && GameState.tweenDuration + 5 > count) {
                                    GameState.tweenDuration--;
                                }
                                if (GameState.tweenDuration + GameState.shadowColor + 1 > count) {
                                    GameState.shadowColor--;
                                }
                                break;
                            }
                        default:
                            break;
                    }
                }
                // Back is ignored while popup 7 is open. Popups 57 and above and all popups below
                // 45 close. Back on popup 39 also ends the order.
                if (Draw.keyCode == 13 && GameState.tileStartA != 7) {
                    if (GameState.tileStartA >= 57) {
                        GameState.tileStartA = 0;
                    }
                    if (GameState.tileStartA == 39) {
                        GameState.piecePointsA = 3;
                        GameState.menuX = 0;
                    }
                    if (GameState.tileStartA < 45) {
                        GameState.tileStartA = 0;
                    }
                    if (GameState.tileStartA == 41 || GameState.tileStartA == 43) {
                        GameState.statE++;
                        GameState.statG = 1;
                        GameState.statD = 2;
                        GameState.statF = 0;
                    }
                    if ((GameState.tileStartA == 11 || GameState.tileStartA == 13)
                            && GameState.waveBuffer[GameState.tileIndexB] == 1
                            && (GameState.waveSamples[GameState.tileIndexB] == 29 || GameState.waveSamples[GameState.tileIndexB] == 30)) {
                        GameState.waveBuffer[GameState.tileIndexB] = 0;
                        toggleLight();
                    }
                }
            }
        }
        return 0;
    }
}
