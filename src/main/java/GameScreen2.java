import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

final class GameScreen2 extends GameScreen {

    private static int selectedIndex = -1;

    private void drawBaseFrame() {
        GameState.boardRight += computePayout();
    }

    /**
     * Index is musicFlag + 2. For example, musicFlag 3 bumps scratchBytes[5].
     */
    private static void countHit() {
        if (GameState.statE >= 10) {
            GameState.scratchBytes[5 + GameState.musicFlag - 3]++;
        }
    }

    /**
     * Redraws until the direction changes. This relies on randomInt(1, 9) being able to return
     * more than one value, or the loop never ends.
     */
    private static void pickNewTarget() {
        int previous = GameState.titleX;

        while (GameState.titleX == previous) {
            GameState.titleX = Draw.randomInt(1, 9);
        }

    }

    private static void checkBonusItem() {
        GameState.lockSound = 0;

        // Loops until it finds an active slot holding 26. lockSound ends at 2 if any active slot
        // holds 26, otherwise 1 if an active slot holds 25, otherwise 0.
        for (int i = 0; i < GameState.sampleCount && (GameState.waveBuffer[i] != 1 || GameState.waveSamples[i] != 25 && GameState.waveSamples[i] != 26 || (GameState.lockSound = GameState.waveSamples[i] - 24) != 2); ++i) {
        }
    }

    /**
     * Inclusive square test. For example, centre 10,10 with range 3 accepts x and y from 7 to 13.
     */
    private static boolean isNear(int centerX, int centerY, int x, int y, int range) {
        return centerX - range <= x && centerX + range >= x && centerY - range <= y && centerY + range >= y;
    }

    private static void markUnlocked() {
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
     * 70, 79, 80. holdX has to index a slot here, and the -1 set by drawFrameB would throw.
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
     * levelX - 1 indexes tileOffsets, so levelX must be 1 to 6. For example, levelX 2 gives
     * repeatRate 21 plus a random step.
     */
    private static void tryBonus() {
        if (GameState.tileOffsets[GameState.levelX - 1] >= 60) {
            GameState.charSetSize = 2;
            GameState.repeatRate = (GameState.levelX - 1) * 3 + 18 + Draw.randomInt(0, 3);
            GameState.hiScoreE = 0;
        }

    }

    private void checkSpecialItem() {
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

    private static void upgradeState() {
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
    private static void drawPage() {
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
                // loadedSlot is set before drawPage so the config record written next already
                // holds it.
                GameState.loadedSlot = 1;
                drawPage();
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
     * For example, tileIndexI 2 with a stat of 15 gives repeatRate 7; 25 gives 6.
     */
    private static void updateStage() {
        if (GameState.tileOffsets[GameState.tileIndexI] < 10) {
            GameState.repeatRate = GameState.tileIndexI * 3 + 2;
        } else if (GameState.tileOffsets[GameState.tileIndexI] < 20) {
            GameState.repeatRate = GameState.tileIndexI * 3 + 1;
        } else {
            GameState.repeatRate = GameState.tileIndexI * 3;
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
        // there. itemStates is indexed by the slot value, so it must be longer than any value
        // stored.
        for (int i = 0; i < GameState.sampleCount && GameState.waveSamples[i] != 255; ++i) {
            if (GameState.itemStates[GameState.waveSamples[i]] == 0 && GameState.waveBuffer[i] == 1) {
                switch (GameState.waveSamples[i]) {
                    // Each item has its own hit box. titleY is checked against waveMix and
                    // subtitleX against waveEnvelope. A hit picks a new direction.
                    case 24:
                        if (GameState.waveMix[i] - 19 <= GameState.titleY && GameState.waveMix[i] + 19 >= GameState.titleY && GameState.waveEnvelope[i] - 3 <= GameState.subtitleX && GameState.waveEnvelope[i] + 20 >= GameState.subtitleX) {
                            GameState.titleX = Draw.randomInt(1, 9);
                        }
                        break;
                    case 30:
                        if (GameState.waveMix[i] - 17 <= GameState.titleY && GameState.waveMix[i] + 17 >= GameState.titleY && GameState.waveEnvelope[i] + 3 <= GameState.subtitleX && GameState.waveEnvelope[i] + 10 >= GameState.subtitleX) {
                            GameState.titleX = Draw.randomInt(1, 9);
                        }
                        break;
                    case 31:
                        if (GameState.waveMix[i] - 10 <= GameState.titleY && GameState.waveMix[i] + 10 >= GameState.titleY && GameState.waveEnvelope[i] + 2 <= GameState.subtitleX && GameState.waveEnvelope[i] + 20 >= GameState.subtitleX) {
                            GameState.titleX = Draw.randomInt(1, 9);
                        }
                        break;
                    case 32:
                        if (GameState.waveMix[i] - 17 <= GameState.titleY && GameState.waveMix[i] + 17 >= GameState.titleY && GameState.waveEnvelope[i] + 3 <= GameState.subtitleX && GameState.waveEnvelope[i] + 20 >= GameState.subtitleX) {
                            GameState.titleX = Draw.randomInt(1, 9);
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
                GameState.statC = 10 + Draw.randomInt(0, 3) * 5;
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
     * Only levelX 1 (stat 2) and levelX 4 (stat 0) gain anything, capped at 100. For example,
     * bonusPoints 30 adds 10.
     */
    private static void boostStat() {
        if (GameState.levelX == 1) {
            GameState.tileOffsets[2] += GameState.bonusPoints / 3;
            if (GameState.tileOffsets[2] > 100) {
                GameState.tileOffsets[2] = 100;
                return;
            }
        } else if (GameState.levelX == 4) {
            GameState.tileOffsets[0] += GameState.bonusPoints / 3;
            if (GameState.tileOffsets[0] > 100) {
                GameState.tileOffsets[0] = 100;
            }
        }

    }

    private static void drawFrameB() {
        GameState.titleY = 60;
        GameState.subtitleX = 110;
        GameState.menuX = 0;
        GameState.menuSound = 0;
        GameState.holdX = -1;
    }

    private void drawFrameA() {
        GameScreen.assignSlots();

        // Only the first 10 bytes are cleared.
        for (int i = 0; i < 10; ++i) {
            GameState.scratchBytes[i] = 0;
        }

        GameState.shakeAmount = Draw.randomInt(0, 5);
        GameState.shakeTime = Draw.randomInt(0, 15);
        GameState.pieceX = Draw.randomInt(0, 23);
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
        GameState.titleX = Draw.randomInt(1, 9);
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
        GameState.lockSound = 0;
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
        GameState.rowBuffer[0] = 10 + Draw.randomInt(0, 10);
        GameState.rowBuffer[1] = 20 + Draw.randomInt(0, 10);
        GameState.rowBuffer[2] = 20 + Draw.randomInt(0, 10);
        GameState.rowBuffer[6] = 0;
        GameState.sfxLengthC = 0;
    }
}
