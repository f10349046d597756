import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

final class GameScreen2 extends GameScreen {

    private void addMiniGamePayout() {
        GameState.money += computePayout();
    }

    /**
     * Index is gameMode + 2. For example, gameMode 3 bumps playCounters[5].
     */
    private static void countMiniGamePlay() {
        if (GameState.quest >= 10) {
            GameState.playCounters[5 + GameState.gameMode - 3]++;
        }
    }

    /**
     * Redraws until the direction changes. This relies on randomRange(1, 9) being able to return
     * more than one value, or the loop never ends.
     */
    private static void pickNewDirection() {
        int previous = GameState.walkDirection;

        while (GameState.walkDirection == previous) {
            GameState.walkDirection = Draw.randomRange(1, 9);
        }

    }

    private static void updateDecorations() {
        GameState.ticketCount = 0;

        // Loops until it finds an active slot holding 26. ticketCount ends at 2 if any active slot
        // holds 26, otherwise 1 if an active slot holds 25, otherwise 0.
        for (int i = 0; i < GameState.itemCapacity && (GameState.itemPlacement[i] != 1 || GameState.itemIds[i] != 25 && GameState.itemIds[i] != 26 || (GameState.ticketCount = GameState.itemIds[i] - 24) != 2); ++i) {
        }
    }

    /**
     * Inclusive square test. For example, centre 10,10 with range 3 accepts x and y from 7 to 13.
     */
    private static boolean isNear(int centerX, int centerY, int x, int y, int range) {
        return centerX - range <= x && centerX + range >= x && centerY - range <= y && centerY + range >= y;
    }

    private static void grantReward() {
        if (GameState.roomMode == 2) {
            GameState.collection[5] = 1;
            GameState.eventsDone[5] = 1;
        }

        // gameMode 3 to 7 maps to entries 0 to 4. Entry 5 is set only through roomMode.
        if (GameState.gameMode >= 3 && GameState.gameMode <= 7) {
            GameState.collection[GameState.gameMode - 3] = 1;
        }

        if (GameState.gameMode >= 3 && GameState.gameMode <= 7) {
            GameState.eventsDone[GameState.gameMode - 3] = 1;
        }

    }

    /**
     * Splits the span from the current position to slot targetSlot into four marks. For example,
     * petY 74 and itemY 106 give 74, 90, 100, 106; petX 60 and itemX 80 give 60,
     * 70, 79, 80. targetSlot has to index a slot here, and the -1 set by resetHelper would throw.
     */
    private static void computeBounds() {
        // The start points are kept in returnY and returnX because restoreBounds uses them as
        // the far end of its span.
        GameState.returnY = GameState.petY;
        GameState.returnX = GameState.petX;
        GameState.moveSpan = GameState.itemY[GameState.targetSlot] - GameState.petY;
        GameState.waypointsY[0] = GameState.petY;
        GameState.waypointsY[1] = GameState.petY + GameState.moveSpan / 2;
        GameState.waypointsY[2] = GameState.petY + GameState.moveSpan - 6;
        GameState.waypointsY[3] = GameState.petY + GameState.moveSpan;
        GameState.moveSpan = GameState.itemX[GameState.targetSlot] - GameState.petX;
        GameState.waypointsX[0] = GameState.petX;
        GameState.waypointsX[1] = GameState.petX + GameState.moveSpan / 2;
        GameState.waypointsX[2] = GameState.petX + GameState.moveSpan - 1;
        GameState.waypointsX[3] = GameState.petX + GameState.moveSpan;
    }

    /**
     * targetCategory - 1 indexes petStats, so targetCategory must be 1 to 6. For example, targetCategory 2 gives
     * speechId 21 plus a random step.
     */
    private static void tryBonus() {
        if (GameState.petStats[GameState.targetCategory - 1] >= 60) {
            GameState.speechType = 2;
            GameState.speechId = (GameState.targetCategory - 1) * 3 + 18 + Draw.randomRange(0, 3);
            GameState.messageTimer = 0;
        }

    }

    private void updateStorageSize() {
        GameState.storageSize = 0;

        // Same scan for 29 and 30: storageSize ends at 2, 1 or 0.
        for (int i = 0; i < GameState.itemCapacity && (GameState.itemPlacement[i] != 1 || GameState.itemIds[i] != 29 && GameState.itemIds[i] != 30 || (GameState.storageSize = GameState.itemIds[i] - 28) != 2); ++i) {
        }

        // With neither item active, every slot holding a value up to 5 is switched on and placed
        // at 42,105. Empty slots hold 255, so they are left alone.
        if (GameState.storageSize == 0) {
            for (int i = 0; i < GameState.itemCapacity; ++i) {
                if (GameState.itemIds[i] <= 5) {
                    GameState.itemPlacement[i] = 1;
                    GameState.itemX[i] = 42;
                    GameState.itemY[i] = 105;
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
            if (GameState.petStats[i] >= 100) {
                GameState.petStats[i] = 100;
            }

            if (GameState.petStats[i] <= 0) {
                GameState.petStats[i] = 0;
            }
        }

    }

    private static void startQuestScene() {
        if (GameState.petState == 0 || GameState.petState == 1) {
            GameState.petState = 3;
            GameState.walkTargetX = 80;
            GameState.walkTargetY = 106;
            GameState.targetSlot = 250;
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
            out.writeInt(GameState.volume);
            out.writeInt(GameState.gameSpeed);
            out.writeInt(GameState.flashLevel);
            out.writeInt(GameState.saveExists);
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
                    GameState.petStats[i] = in.readInt();
                }

                GameState.money = in.readInt();
                GameState.lightOn = in.readInt();
                GameState.petState = in.readInt();
                GameState.storageSize = in.readInt();
                GameState.reputation = in.readInt();
                GameState.roomTheme = in.readInt();
                GameState.noticeState = in.readInt();
                GameState.questNotice = in.readInt();
                GameState.nextVisitorId = in.readInt();
                GameState.firstTheftDone = in.readInt();
                GameState.linesY = in.readInt();
                GameState.milestonesShown = in.readInt();
                GameState.level = in.readInt();
                GameState.assetValue = in.readInt();
                GameState.eventTimerGate = in.readInt();
                GameState.questOffer = in.readInt();

                for (int i = 0; i <= 3; ++i) {
                    GameState.startDate[i] = in.readInt();
                    GameState.lastPlayed[i] = in.readInt();
                }

                for (int i = 0; i <= 6; ++i) {
                    GameState.collection[i] = in.readInt();
                    GameState.eventsDone[i] = in.readInt();
                    GameState.bestScores[i] = in.readInt();
                }

                // noticeState is stored twice in the record; on load this second value replaces the one
                // read earlier.
                GameState.noticeState = in.readInt();
                GameState.questScore = in.readInt();
                GameState.quest = in.readInt();
                GameState.statJ = in.readInt();
                GameState.playLog = in.readInt();
                GameState.lastQuest = in.readInt();
                GameState.decayLevel = in.readInt();
                GameState.decayLevelTimer = in.readInt();
                GameState.growthClock = in.readInt();
                GameState.growthItems[0] = in.readInt();
                GameState.growthStarts[0] = in.readInt();
                GameState.growthItems[1] = in.readInt();
                GameState.growthStarts[1] = in.readInt();

                for (int i = 0; i <= 37; ++i) {
                    GameState.questCleared[i] = in.readInt();
                }

                // The slot count is not stored, so the record only lines up when itemCapacity
                // matches its value at save time.
                for (int i = 0; i < GameState.itemCapacity; ++i) {
                    GameState.itemIds[i] = in.readInt();
                    GameState.itemPlacement[i] = in.readInt();
                    GameState.itemX[i] = in.readInt();
                    GameState.itemY[i] = in.readInt();
                }

                in.read(GameState.playCounters);
            } catch (Exception e) {
                GameState.popup = 66;
            }

            try {
                in.close();
            } catch (Exception e) {
            }
        }

    }

    private static void syncLastSecond() {
        GameState.lastSecond = GameState.clockValues[2];
    }

    /**
     * Starts each frame after a mode switch with the whole screen as the clip.
     */
    private static void beginFrame() {
        Draw.resetClip();
    }

    /**
     * Draws the recorded trail of mini-game 0: every ring entry that holds a frame (trailFrames -1
     * is empty) at its point in the play area.
     */
    private static void drawTrail() {
        for (int i = 0; i < GameState.trailFrames.length; i++) {
            if (GameState.trailFrames[i] >= 0) {
                Draw.drawSprite(GameState.trailX[i] + GameState.viewLeft, GameState.trailY[i] + GameState.viewTop, GameState.trailSprites[GameState.trailFrames[i]]);
            }
        }
    }

    /**
     * Opens the intro scroll for a new game on its first picture.
     */
    private static void resetStoryImage() {
        GameState.storyImage = 0;
    }

    /**
     * Rebuilds the marks from the current position out to the point saved by computeBounds.
     */
    private static void restoreBounds() {
        GameState.moveSpan = GameState.returnY - GameState.petY;
        GameState.waypointsY[0] = GameState.petY;
        GameState.waypointsY[1] = GameState.petY + GameState.moveSpan / 2;
        GameState.waypointsY[2] = GameState.petY + GameState.moveSpan - 4;
        GameState.waypointsY[3] = GameState.petY + GameState.moveSpan;
        GameState.moveSpan = GameState.returnX - GameState.petX;
        GameState.waypointsX[0] = GameState.petX;
        GameState.waypointsX[1] = GameState.petX + GameState.moveSpan / 2;
        GameState.waypointsX[2] = GameState.petX + GameState.moveSpan - 1;
        GameState.waypointsX[3] = GameState.petX + GameState.moveSpan;
    }

    /**
     * Saves only when gameMode is 2 and roomMode is 0. The outcome goes to popup: 59
     * after a good save (unless visitorId is 20), 61 if writing failed, 63 if no save was tried.
     */
    private void saveProgress() {
        if (GameState.gameMode == 2 && GameState.roomMode == 0) {
            boolean failed = true;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);

            try {
                for (int i = 0; i <= 5; ++i) {
                    out.writeInt(GameState.petStats[i]);
                }

                out.writeInt(GameState.money);
                out.writeInt(GameState.lightOn);
                out.writeInt(GameState.petState);
                out.writeInt(GameState.storageSize);
                out.writeInt(GameState.reputation);
                out.writeInt(GameState.roomTheme);
                out.writeInt(GameState.noticeState);
                out.writeInt(GameState.questNotice);
                out.writeInt(GameState.nextVisitorId);
                out.writeInt(GameState.firstTheftDone);
                out.writeInt(GameState.linesY);
                out.writeInt(GameState.milestonesShown);
                out.writeInt(GameState.level);
                out.writeInt(GameState.assetValue);
                out.writeInt(GameState.eventTimerGate);
                out.writeInt(GameState.questOffer);

                for (int i = 0; i <= 3; ++i) {
                    out.writeInt(GameState.startDate[i]);
                    out.writeInt(GameState.lastPlayed[i]);
                }

                for (int i = 0; i <= 6; ++i) {
                    out.writeInt(GameState.collection[i]);
                    out.writeInt(GameState.eventsDone[i]);
                    out.writeInt(GameState.bestScores[i]);
                }

                // This second noticeState keeps the layout matching loadStats, which reads it at this
                // point as well.
                out.writeInt(GameState.noticeState);
                out.writeInt(GameState.questScore);
                out.writeInt(GameState.quest);
                out.writeInt(GameState.statJ);
                out.writeInt(GameState.playLog);
                out.writeInt(GameState.lastQuest);
                out.writeInt(GameState.decayLevel);
                out.writeInt(GameState.decayLevelTimer);
                out.writeInt(GameState.growthClock);
                out.writeInt(GameState.growthItems[0]);
                out.writeInt(GameState.growthStarts[0]);
                out.writeInt(GameState.growthItems[1]);
                out.writeInt(GameState.growthStarts[1]);

                for (int i = 0; i <= 37; ++i) {
                    out.writeInt(GameState.questCleared[i]);
                }

                for (int i = 0; i < GameState.itemCapacity; ++i) {
                    out.writeInt(GameState.itemIds[i]);
                    out.writeInt(GameState.itemPlacement[i]);
                    out.writeInt(GameState.itemX[i]);
                    out.writeInt(GameState.itemY[i]);
                }

                out.write(GameState.playCounters);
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
                // saveExists is set before saveSettings so the config record written next already
                // holds it.
                GameState.saveExists = 1;
                saveSettings();
                if (GameState.visitorId != 20) {
                    GameState.popup = 59;
                }
            } else {
                GameState.popup = 61;
            }
        } else {
            GameState.popup = 63;
        }

    }

    /**
     * For example, lowestStat 2 with a stat of 15 gives speechId 7; 25 gives 6.
     */
    private static void pickNeedWish() {
        if (GameState.petStats[GameState.lowestStat] < 10) {
            GameState.speechId = GameState.lowestStat * 3 + 2;
        } else if (GameState.petStats[GameState.lowestStat] < 20) {
            GameState.speechId = GameState.lowestStat * 3 + 1;
        } else {
            GameState.speechId = GameState.lowestStat * 3;
        }

        GameState.messageTimer = 0;
    }

    private static void setCounters(int i, int j, int k) {
        GameState.dialogOpen = 1;
        GameState.dialogTimer = 0;
        GameState.dialogId = k;
    }

    private void updatePlayer() {
        // Slots are filled from the front, and 255 marks the first empty one, so the scan stops
        // there. itemLayer is indexed by the slot value, so it must be longer than any value
        // stored.
        for (int i = 0; i < GameState.itemCapacity && GameState.itemIds[i] != 255; ++i) {
            if (GameState.itemLayer[GameState.itemIds[i]] == 0 && GameState.itemPlacement[i] == 1) {
                switch (GameState.itemIds[i]) {
                    // Each item has its own hit box. petX is checked against itemX and
                    // petY against itemY. A hit picks a new direction.
                    case 24:
                        if (GameState.itemX[i] - 19 <= GameState.petX && GameState.itemX[i] + 19 >= GameState.petX && GameState.itemY[i] - 3 <= GameState.petY && GameState.itemY[i] + 20 >= GameState.petY) {
                            GameState.walkDirection = Draw.randomRange(1, 9);
                        }
                        break;
                    case 30:
                        if (GameState.itemX[i] - 17 <= GameState.petX && GameState.itemX[i] + 17 >= GameState.petX && GameState.itemY[i] + 3 <= GameState.petY && GameState.itemY[i] + 10 >= GameState.petY) {
                            GameState.walkDirection = Draw.randomRange(1, 9);
                        }
                        break;
                    case 31:
                        if (GameState.itemX[i] - 10 <= GameState.petX && GameState.itemX[i] + 10 >= GameState.petX && GameState.itemY[i] + 2 <= GameState.petY && GameState.itemY[i] + 20 >= GameState.petY) {
                            GameState.walkDirection = Draw.randomRange(1, 9);
                        }
                        break;
                    case 32:
                        if (GameState.itemX[i] - 17 <= GameState.petX && GameState.itemX[i] + 17 >= GameState.petX && GameState.itemY[i] + 3 <= GameState.petY && GameState.itemY[i] + 20 >= GameState.petY) {
                            GameState.walkDirection = Draw.randomRange(1, 9);
                        }
                }
            }
        }

        // Both coordinates move in the current direction, and only after the item checks have had
        // a chance to change it.
        GameState.petX = GameState.shiftRight(GameState.walkDirection, GameState.petX);
        GameState.petY = GameState.shiftLeft(GameState.walkDirection, GameState.petY);
        // Each stat counts ticks in decayTimers[1] up to the limit in decayTimers[0]. When it gets
        // there, the stat drops by decayLevel + 2 and the counter restarts.
        if (GameState.secondChanged == 1) {
            for (int i = 0; i <= 5; ++i) {
                GameState.decayTimers[1][i]++;
                if (GameState.decayTimers[0][i] <= GameState.decayTimers[1][i]) {
                    // Stat 3 drops only while stat 0 or 1 is at 30 or less. It gains 1 while any
                    // of stats 0 to 2 is at 90 or more, and both can happen on the same tick.
                    if (i == 3) {
                        if (GameState.petStats[0] <= 30 || GameState.petStats[1] <= 30) {
                            GameState.petStats[i] -= GameState.decayLevel + 2;
                        }

                        if (GameState.petStats[0] >= 90 || GameState.petStats[1] >= 90 || GameState.petStats[2] >= 90) {
                            ++GameState.petStats[i];
                        }
                    } else {
                        GameState.petStats[i] -= GameState.decayLevel + 2;
                    }

                    GameState.decayTimers[1][i] = 0;
                    // Only the floor is enforced here. Values above 100 are left for clampStats.
                    if (GameState.petStats[i] < 0) {
                        GameState.petStats[i] = 0;
                    }
                }
            }
        }

        // Keeps petX in 14..106 and petY in 74..107, except when targetSlot is 255 or 247. Each
        // clamp also picks a new direction so the mover turns away from the edge.
        if (GameState.targetSlot != 255 && GameState.targetSlot != 247) {
            if (GameState.petX > 106) {
                GameState.petX = 106;
                pickNewDirection();
            }

            if (GameState.petX < 14) {
                GameState.petX = 14;
                pickNewDirection();
            }

            if (GameState.petY < 74) {
                GameState.petY = 74;
                pickNewDirection();
            }

            if (GameState.petY > 107) {
                GameState.petY = 107;
                pickNewDirection();
            }
        }

    }

    /**
     * level runs from 0 to 5, so levelThresholds needs at least six entries. The threshold is
     * compared with money + assetValue.
     */
    private void tryAdvanceLevel() {
        if (GameState.level < 5) {
            if (GameState.levelThresholds[GameState.level + 1] <= GameState.money + GameState.assetValue) {
                GameScreen.playSound(808);
                GameState.levelUpTimer = 0;
                ++GameState.level;
                if (GameState.level == 1) {
                    GameState.eventTimers[6] = 0;
                }

                if (GameState.level == 4) {
                    GameState.playLog = 100000;
                }

                GameState.levelUpNotice = 1;
                GameState.expShown = 0;
                GameState.bonusDivisor = 10 + Draw.randomRange(0, 3) * 5;
                // Bonus is the combined total divided by bonusDivisor. For example, a total of 4000 with
                // bonusDivisor 20 adds 200.
                GameState.money += (GameState.money + GameState.assetValue) / GameState.bonusDivisor;
            } else {
                GameState.levelUpNotice = 0;
            }
        }

    }

    private static void setTierFromScore() {
        if (GameState.statAverage < 20) {
            GameState.animState = 26;
        } else if (GameState.statAverage < 40) {
            GameState.animState = 25;
        } else if (GameState.statAverage < 70) {
            GameState.animState = 24;
        } else if (GameState.statAverage < 90) {
            GameState.animState = 3;
        } else {
            GameState.animState = 13;
        }

    }

    /**
     * Any dayPhase outside 0 to 3 leaves darkness unchanged. The result depends on lightOn,
     * so that has to be set first.
     */
    private static void updateDarkness() {
        switch (GameState.dayPhase) {
            case 0:
                GameState.darkness = 3;
                break;
            case 1:
                GameState.darkness = 3;
                break;
            case 2:
                if (GameState.lightOn == 0) {
                    GameState.darkness = 5;
                } else {
                    GameState.darkness = 3;
                }
                break;
            case 3:
                if (GameState.lightOn == 0) {
                    GameState.darkness = 4;
                } else {
                    GameState.darkness = 3;
                }
        }

    }

    private void rollDayPhase() {
        // clockValues has to be filled by Draw.readClock before this runs.
        GameState.dayPhase = Draw.chance(85);
        if (GameState.dayPhase == 1) {
            // pick the mode from the first clock field read by Draw.readClock
            if (GameState.clockValues[0] < 7) {
                GameState.dayPhase = 2;
            } else if (GameState.clockValues[0] < 17) {
                GameState.dayPhase = 0;
            } else if (GameState.clockValues[0] <= 19) {
                GameState.dayPhase = 1;
            } else {
                GameState.dayPhase = 2;
            }
        } else {
            GameState.dayPhase = 3;
        }

        // quest 1 overrides the roll and always forces mode 3.
        if (GameState.quest == 1) {
            GameState.dayPhase = 3;
        }

        updateDarkness();
    }

    /**
     * Only targetCategory 1 (stat 2) and targetCategory 4 (stat 0) gain anything, capped at 100. For example,
     * bonusPoints 30 adds 10.
     */
    private static void boostStat() {
        if (GameState.targetCategory == 1) {
            GameState.petStats[2] += GameState.bonusPoints / 3;
            if (GameState.petStats[2] > 100) {
                GameState.petStats[2] = 100;
                return;
            }
        } else if (GameState.targetCategory == 4) {
            GameState.petStats[0] += GameState.bonusPoints / 3;
            if (GameState.petStats[0] > 100) {
                GameState.petStats[0] = 100;
            }
        }

    }

    private static void resetHelper() {
        GameState.petX = 60;
        GameState.petY = 110;
        GameState.petState = 0;
        GameState.targetSlot = -1;
    }

    private void initNewGame() {
        GameScreen.assignSlots();

        // Only the first 10 bytes are cleared.
        for (int i = 0; i < 10; ++i) {
            GameState.playCounters[i] = 0;
        }

        GameState.tipIndex = Draw.randomRange(0, 5);
        GameState.shopHint = Draw.randomRange(0, 15);
        GameState.pieceX = Draw.randomRange(0, 23);
        GameState.expShown = 0;
        GameState.deliveryStep = 0;
        GameState.storageOpen = 0;
        GameState.bathStep = 0;
        GameState.timer = 0;
        GameState.startLevel = -1;
        GameState.linesY = 1000;
        GameState.jumpStep = 0;
        GameState.messageX = 0;
        GameState.petX = 60;
        GameState.petY = 110;
        GameState.petState = 0;
        GameState.walkDirection = Draw.randomRange(1, 9);
        GameState.messageY = 0;
        GameState.messageX = 0;
        GameState.blinkOn = 0;
        GameState.backgroundType = 0;
        GameState.lastHour = 0;
        GameState.petStats[0] = 50;
        GameState.petStats[1] = 68;
        GameState.petStats[2] = 80;
        GameState.petStats[3] = 100;
        GameState.petStats[4] = 70;
        GameState.petStats[5] = 68;
        GameState.lowestStat = 0;
        GameState.blinkCount = 0;
        GameState.motionMode = 0;
        GameState.starCount = 0;
        GameState.linkCount = 0;
        GameState.glowStyle = 0;
        GameState.highlightIndex = 0;
        GameState.highlightType = 0;
        GameState.diplomaFlag = 0;
        GameState.jumpHeight = -25;
        GameState.walkTargetX = 60;
        // Copies petY, so it must stay after petY is set to 110.
        GameState.walkTargetY = GameState.petY;

        for (int i = 0; i <= 6; ++i) {
            GameState.bestScores[i] = 0;
        }

        GameState.sessionsRemaining = 0;
        GameState.questNotice = 0;
        GameState.quest = 0;
        GameState.questScore = 0;
        GameState.noticeState = 0;
        GameState.questProgress = 0;
        GameState.roomTipIndex = 0;
        GameState.playLog = 100000;
        GameState.decayLevel = -1;
        GameState.decayLevelTimer = 0;
        GameState.type = 0;
        GameState.sessionsRemaining = 0;
        GameState.upgrade = -1;
        GameState.gemCount = 12;
        GameState.visitorId = -1;
        GameState.roomMode = 0;
        GameState.score = -1;
        GameState.petX = 60;
        GameState.petY = 110;
        GameState.petState = 0;
        GameState.miniGame3Unlocked = 0;
        GameState.targetSlot = -1;
        GameState.ghostMode = -1;
        // Fills clockValues before clockMark and rollDayPhase read it.
        Draw.readClock(GameState.clockValues);
        GameState.clockMark = GameState.clockValues[2];
        GameState.frameCycle5 = 0;
        GameState.gameTime = 60;
        GameState.money = 0;
        GameState.questOffer = 0;
        GameState.eventTimerGate = 2;

        // 255 marks an empty slot, and updatePlayer stops at the first one. Slots 0 and 1 are then
        // filled with the two starting items.
        for (int i = 0; i < GameState.itemCapacity; ++i) {
            GameState.itemIds[i] = 255;
            GameState.itemX[i] = 0;
            GameState.itemY[i] = 0;
            GameState.itemPlacement[i] = 0;
        }

        GameState.itemIds[0] = 6;
        GameState.itemPlacement[0] = 1;
        GameState.itemX[0] = 87;
        GameState.itemY[0] = 45;
        GameState.itemIds[1] = 7;
        GameState.itemPlacement[1] = 1;
        GameState.itemX[1] = 115;
        GameState.itemY[1] = 83;
        GameState.dayPhase = 0;
        // lightOn is zeroed before rollDayPhase because updateDarkness reads it.
        GameState.lightOn = 0;
        rollDayPhase();
        updateDarkness();
        GameState.ticketCount = 0;
        GameState.storageSize = 0;
        GameState.rotorCount = 0;
        GameState.clock = 0;
        GameState.fuelLevel = 0;
        GameState.gas = 0;
        GameState.assetValue = 0;
        GameState.milestonesShown = 0;
        GameState.level = 0;
        GameState.corners = 0;
        GameState.helpMessage = 0;
        GameState.reputation = 100;
        GameState.statJ = 0;
        GameState.firstTheftDone = 0;

        for (int i = 0; i <= 37; ++i) {
            GameState.questCleared[i] = 0;
        }

        for (int i = 0; i <= 6; ++i) {
            GameState.collection[i] = 0;
            GameState.eventsDone[i] = 0;
        }

        GameState.spawnCooldown = 20;
        GameState.gemCount = 20;
        GameState.eventTimers[0] = 10 + Draw.randomRange(0, 10);
        GameState.eventTimers[1] = 20 + Draw.randomRange(0, 10);
        GameState.eventTimers[2] = 20 + Draw.randomRange(0, 10);
        GameState.eventTimers[6] = 0;
        GameState.growthClock = 0;
    }


    private void claimQuestReward() {
        int item = GameState.questRewards[GameState.lastQuest];

        if (item < 1000) {
            // Values up to 10, and 945 to 999, skip placement and only try to advance.
            if (item <= 10 || item >= 945) {
                tryAdvanceLevel();
                return;
            }
            GameState.subMenu = 0;
            GameState.listOffset = 0;
            // This is an offset from 900: an item of 912 gives listRow 12 and itemPrices index
            // 12.
            GameState.listRow = item - 900;

            if (item >= 900) {
                GameState.money += GameState.itemPrices[item - 900];
            }

            buyItem();
        } else {
            if (GameState.lastQuest == 10) {
                GameState.tourStep = 2;
                GameScreen.playSound(808);
            }

            // re-read: playSound may have changed the entry
            GameState.money += GameState.questRewards[GameState.lastQuest];
        }

        tryAdvanceLevel();
    }

    private static void replaceOwnedReward() {
        int value;
        for (int i = 0; i < GameState.itemCapacity; i++) {
            if (GameState.itemIds[i] == GameState.questRewards[GameState.lastQuest] - 900) {
                value = GameState.itemPrices[GameState.questRewards[GameState.lastQuest] - 900];
                // The break is required: the entry has just been rewritten, so later passes would
                // compare against the new value.
                GameState.questRewards[GameState.lastQuest] = value;
                break;
            }
        }
    }

    private static void completeQuest() {
        GameState.questProgress = 0;
        // lastQuest takes quest before quest is reset to 10 below, so these lines must keep their
        // order; questCleared is indexed by the old quest.
        GameState.lastQuest = GameState.quest;
        GameState.noticeState = 1;
        GameState.questNotice = 2;
        GameState.questOffer = 0;
        GameState.playLog = 100_000;
        GameState.questScore = 0;
        GameState.quest = 10;
        GameState.questCleared[GameState.lastQuest] = 1;
    }

    private static int computePayout() {
        int total = 0;

        switch(GameState.gameMode) {
            case 3:
                // Any other dialogId, or a gameMode outside 3 to 7, pays 0.
                if (GameState.dialogId == 2) {
                    total = GameState.firstPrize * 100;
                }

                if (GameState.dialogId == 5) {
                    total = GameState.secondPrize * 100;
                }
                break;
            case 4:
                for (int i = 1; i < GameState.miniLevel + 1; i++) {
                    // This runs miniLevel times, adding miniLevel squared times the score:
                    // miniLevel 3 and score 50 give 450.
                    total += GameState.miniLevel * GameState.bonusTable[1][GameState.level];
                }

                total += GameState.miniScore * GameState.pointTable[1][GameState.level];


                break;
            case 5:
                for (int i = 5; i <= GameState.miniScore; i++) {
                    // Integer division raises the weight every five ticks: miniScore 12 adds 5×1
                    // + 3×2 = 11 times the score.
                    total += i / 5 * GameState.bonusTable[2][GameState.level];
                }

                // This truncates to a multiple of ten, so 347 becomes 340.
                total = total / 10;
                total *= 10;

                total += GameState.miniScore * GameState.pointTable[2][GameState.level];
                break;
            case 6:
                total = GameState.bonusTable[3][GameState.level];

                for (int i = 1; i < GameState.miniLevel + 1; i++) {
                    // The score is doubled miniLevel times, so miniLevel 3 multiplies it by 8.
                    total <<= 1;
                }

                total += GameState.miniLevel * GameState.pointTable[3][GameState.level];
                break;
            case 7:
                for (int i = 10; i <= GameState.miniScore; i++) {
                    // Nothing accrues until miniScore reaches 10.
                    total += i / 10 * GameState.bonusTable[4][GameState.level];
                }

                total = total / 10;
                total *= 10;

                total += GameState.miniCount * GameState.pointTable[4][GameState.level];
                break;
        }

        return total;
    }

    private static void spawnChaser() {
        int i = 0;

        while (true) {
            if (i <= GameState.targetCapacity - 1) {
                // 255 marks a free slot; only the first free slot below targetCapacity is filled, and
                // nothing changes when none is free.
                if (GameState.targetStates[i] == 255) {
                    GameState.targetStates[i] = Draw.randomRange(0, 16);

                    if (GameState.targetStates[i] <= 4) {
                        // r*120/15 is exactly r*8, so a draw of 3 gives 9; targetStates must be read
                        // here before it is overwritten with a code.
                        GameState.targetPosX[i] = -15 + GameState.targetStates[i] * 120 / 15;
                        GameState.targetPosY[i] = 0;
                        GameState.targetStates[i] = 6;
                    } else if (GameState.targetStates[i] <= 9 && GameState.targetStates[i] >= 5) {
                        GameState.targetPosX[i] = -15 + GameState.targetStates[i] * 120 / 15;
                        GameState.targetPosY[i] = 140;
                        GameState.targetStates[i] = 2;
                    } else if (GameState.targetStates[i] <= 12 && GameState.targetStates[i] >= 10) {
                        GameState.targetPosX[i] = -5;
                        GameState.targetPosY[i] = 0 + GameState.targetStates[i] * 120 / 15;
                        GameState.targetStates[i] = 4;
                    } else {
                        GameState.targetPosX[i] = 125;
                        GameState.targetPosY[i] = 0 + GameState.targetStates[i] * 120 / 15;
                        GameState.targetStates[i] = 8;
                    }

                    GameState.targetTurnTimers[i] = 0;
                    GameState.targetSpeeds[i] = Draw.randomRange(1, 4);
                    GameState.targetAges[i] = 0;

                    return;
                }

                i++;
                continue;
            }
            return;
        }
    }

    private void updateIntroCrawl() {
        BitmapFont font = Draw.pageFont;
        int glyphWidth = font.lineHeight();

        // -1 marks the first frame, which wraps text 736 to width 84 and starts the scroll.
        if (GameState.crawlState == -1) {
            GameState.crawlState = 0;
            GameState.storyImage = 0;
            GameScreen.pageText = Texts.get(736);
            GameScreen.pageSegCount = GameScreen.wrapText(GameScreen.pageText, font, 84, GameScreen.pageSegs, 1);
            GameState.crawlWindow = glyphWidth * 4;
            GameState.crawlScroll = GameState.crawlWindow;
            GameState.crawlHeight = GameScreen.pageSegCount * glyphWidth;
        }

        if (GameState.heldKey == 20 || GameState.heldKey == 5 || GameState.heldKey == 19) {
            GameState.crawlScroll -= 4;
        }

        int progress;

        // crawlScroll starts at crawlWindow and drops by one per frame, four more on ticks 5, 19 and
        // 20, so progress reaches 100 once the cursor is at -crawlHeight.
        if ((progress = -GameState.crawlScroll * 100 / GameState.crawlHeight) >= 100) {
            GameState.crawlState++;
            GameState.dialogId = 0;
            GameState.roomTheme = 0;
            syncLastSecond();
            initNewGame();

            GameState.gameMode = 2;

            Draw.readDate(GameState.startDate);

            GameState.tourStep = 1;

            GameScreen.stopSound();
            return;
        }

        Draw.clearScreen(0);
        Draw.setTextStyle(0, 17);

        int y = GameState.viewTop + 80 + GameState.crawlScroll;

        for (int i = 0; i < GameScreen.pageSegCount; i++) {
            Draw.setClip(0, GameState.viewTop + 80, Draw.screenWidth, GameState.crawlWindow);

            // Each segment takes three entries: start index, end index, and an offset that is
            // halved to center the line on centerX.
            int startX = GameScreen.pageSegs[i * 3];
            int w = GameScreen.pageSegs[i * 3 + 1] - startX;
            int offset = GameScreen.pageSegs[i * 3 + 2];
            int x = GameState.centerX - offset / 2;

            font.drawSubstring(GameScreen.pageText, x, y, startX, w);

            y += glyphWidth;
        }

        GameState.crawlScroll--;

        Draw.setColor(3);

        final int barWidth = 1;
        int marks = 2;
        int top = GameState.viewTop + 80 + barWidth;

        Draw.fillRect(GameState.viewLeft, top, GameState.viewRight, top + marks);

        top = GameState.viewTop + 80 + barWidth + 5;
        Draw.fillRect(GameState.viewLeft, top, GameState.viewRight, top + 1);

        top = GameState.viewTop + 80 + barWidth + (GameState.crawlWindow - 6) + 3;
        Draw.fillRect(GameState.viewLeft, top - marks, GameState.viewRight, top);

        top = GameState.viewTop + 80 + barWidth + (GameState.crawlWindow - 6) + 3 - 4;
        Draw.fillRect(GameState.viewLeft, top - marks, GameState.viewRight, top - 1);

        // storyImage is raised after drawing, so the sprite change shows on the next frame; it
        // stays within 0 to 2.
        Draw.drawSprite(GameState.viewLeft, GameState.viewTop + 20, 729 + GameState.storyImage);

        if (progress > 30) {
            GameState.storyImage = 1;
        }

        if (progress > 60) {
            GameState.storyImage = 2;
        }

        GameState.leftSoftKey = -1;
        GameState.rightSoftKey = 759;
    }


    /**
     * Runs once per update as a state machine on GameState.petState. The values it handles are 0 to 9,
     * and anything above 9 is reset to 0 first. All state lives in static GameState fields, so the
     * order of steps within one call decides which write wins.
     */
    private void updatePet() {
        if(GameState.petState>9)
            GameState.petState=0;
        if(GameState.hourChanged==1&&GameState.clockValues[0]==12)
        {
            GameState.deliveryStep=1;
            GameState.doorOpen=1;
            GameState.animX=114;
            GameState.animY=84;
            GameState.money+=GameState.itemPrices[42];
            GameState.subCursor=0;
        }
        // messageTimer grows by secondChanged on every call, and every speechId re-pick and the event
        // below reset it to 0.
        GameState.messageTimer+=GameState.secondChanged;
        if(GameState.minuteChanged==1&&GameState.lightOn>=1)
            GameState.money-=GameState.lightCost;
        if(GameState.deliveryStep==0&&GameState.roomMode==0&&GameState.doorOpen==1&&GameState.petState<=4)
            GameState.doorOpen=0;
        GameState.statAverage=0;
        // Find the indices of the lowest and highest of the six values
        for(int i1=0;i1<=5;i1++)
        {
            // lowestStat, J and K are not reset here, so they start from the previous call's picks
            // and must already lie in 0–5. The comparisons are strict, so a tie keeps the index
            // already held.
            for(int i2=0;i2<=5;i2++)
                if(GameState.petStats[i1]<GameState.petStats[i2])
                {
                    if(GameState.petStats[i2]>GameState.petStats[GameState.highestStat])
                        GameState.highestStat=i2;
                    // highestStatExcept3 is the highest value outside index 3: a pair where either loop
                    // index is 3 never moves it. The timer branch near the end of the method
                    // relies on this.
                    if(GameState.petStats[i2]>GameState.petStats[GameState.highestStatExcept3]&&i1!=3&&i2!=3)
                        GameState.highestStatExcept3=i2;
                } else
                if(GameState.petStats[i2]<GameState.petStats[GameState.lowestStat])
                    GameState.lowestStat=i2;

        }

        // Integer mean of the six values, truncated. For example, 10+20+30+40+50+61 = 211, and
        // 211/6 = 35.
        GameState.statAverage=(GameState.petStats[0]+GameState.petStats[1]+GameState.petStats[2]+GameState.petStats[3]+GameState.petStats[4]+GameState.petStats[5])/6;
        // Picks whichever extreme sits closer to its end of a 0–100 scale. For example, lowest 15
        // and highest 90 gives 15 < 10, which is false, so the highest index is used. A tie also
        // goes to the highest.
        if(GameState.petStats[GameState.lowestStat]<100-GameState.petStats[GameState.highestStat])
            GameState.extremeStat=GameState.lowestStat;
        else
            GameState.extremeStat=GameState.highestStat;
        // animState is left alone while petState is 1. For index 0, a value above 10 keeps the previous
        // animState.
        if(GameState.petState!=1) {
            if(GameState.extremeStat==0)
            {
                if(GameState.petStats[0]<=10)
                    GameState.animState=0;
            } else
            if(GameState.extremeStat==1)
            {
                if(GameState.petStats[1]<=10)
                    GameState.animState=8;
                else
                if(GameState.petStats[1]<=20)
                    GameState.animState=6;
                else
                if(GameState.petStats[1]<=30)
                    GameState.animState=5;
                else
                    GameState.animState=0;
            } else
            if(GameState.extremeStat==2)
            {
                if(GameState.petStats[2]<=10)
                    GameState.animState=10;
                else
                if(GameState.petStats[2]>=90)
                    GameState.animState=9;
                else
                    GameState.animState=0;
            } else
            if(GameState.extremeStat==3)
            {
                if(GameState.petStats[3]<=10)
                    GameState.animState=11;
                else
                if(GameState.petStats[3]<=20)
                    GameState.animState=10;
                else
                    GameState.animState=0;
            } else
            if(GameState.extremeStat==4)
            {
                // The order matters here: the 90 test must come before the 80 test, and values
                // from 31 to 79 give 0.
                if(GameState.petStats[4]<=10)
                    GameState.animState=12;
                else
                if(GameState.petStats[4]<=30)
                    GameState.animState=15;
                else
                if(GameState.petStats[4]>=90)
                    GameState.animState=14;
                else
                if(GameState.petStats[4]>=80)
                    GameState.animState=3;
                else
                    GameState.animState=0;
            } else
            if(GameState.extremeStat==5)
                if(GameState.petStats[5]<=10)
                    GameState.animState=21;
                else
                if(GameState.petStats[5]<=30)
                    GameState.animState=18;
                else
                if(GameState.petStats[5]<=40)
                    GameState.animState=1;
                else
                if(GameState.petStats[5]>=90)
                    GameState.animState=13;
                else
                if(GameState.petStats[5]>=70)
                    GameState.animState=3;
                else
                    GameState.animState=0;
        }
        // Counts each change of clockValues[2] in either direction, and idleSecond remembers the last
        // value seen.
        if(GameState.clockValues[2]>GameState.idleSecond||GameState.clockValues[2]<GameState.idleSecond)
        {
            GameState.idleCounter++;
            GameState.idleSecond=GameState.clockValues[2];
        }
        // For example, petStats[2] = 70 gives jumpHeight 35.
        GameState.jumpHeight=GameState.petStats[2]/2;
        // These reverts run on every call, so speechType 2 or 4 falls back to 1 on every call
        // while the row stays a multiple of 10.
        if(GameState.speechType==2&&GameState.clockValues[2]%10==0)
            GameState.speechType=1;
        if(GameState.speechType==3&&GameState.clockValues[2]>20)
            GameState.speechType=1;
        if(GameState.speechType==4&&GameState.clockValues[2]%10==0)
            GameState.speechType=1;
        if(GameState.speechType==0&&GameState.petState==0&&Draw.chance(30)==1)
        {
            if(Draw.randomRange(1,3)==0)
            {
                GameState.speechType=1;
                // 6 stands for no tile index. The speechType 1 block checks for it before
                // indexing petStats.
                GameState.speechId=GameState.lowestStat;
                if(GameState.dayPhase>=2&&GameState.lightOn==0)
                    GameState.speechId=6;
            } else
            {
                GameState.speechType=2;
                if(GameState.petStats[GameState.lowestStat]<50)
                    pickNeedWish();
                else
                    GameState.speechId=Draw.randomRange(40,43);
                // These overrides run in this order, so the last one that matches decides
                // speechId, even after pickNeedWish.
                if(GameState.secondChanged==1 && GameState.dayPhase >= 2 && GameState.lightOn == 0)
                    GameState.speechId=Draw.randomRange(36,39);
                if(GameState.dayPhase<=1 && GameState.lightOn == 1)
                    GameState.speechId=39;
                if(GameState.secondChanged==1 && GameState.statAverage<=19)
                    GameState.speechId=Draw.randomRange(56, 61);                
                GameState.messageTimer=0;
            }
        }        
        if(GameState.speechType==2)
        {
            // While speechId is 18–35, a re-pick happens only on rows that are multiples of 5.
            // Outside that range it happens only when secondChanged is 1. messageTimer is cleared with
            // every re-pick.
            if(GameState.speechId>=18&&GameState.speechId<=35)
            {
                if(GameState.clockValues[2]%5==0)
                    if(GameState.petStats[GameState.lowestStat]<50){
                        pickNeedWish();
                        GameState.messageTimer=0;
                    }
                    else{
                        GameState.speechId=Draw.randomRange(40,43);
                        GameState.messageTimer=0;
                    }
            } else
            if(GameState.secondChanged==1)
                if(GameState.petStats[GameState.lowestStat]<50){
                    pickNeedWish();
                    GameState.messageTimer=0;
                }else{
                    GameState.speechId=Draw.randomRange(40,43);
                    GameState.messageTimer=0;
                }
            if(GameState.secondChanged==1 && GameState.dayPhase >= 2&& GameState.lightOn == 0)
                GameState.speechId=Draw.randomRange(36,39);
            if(GameState.dayPhase<=1&& GameState.lightOn == 1)
                GameState.speechId=39;
            if(GameState.secondChanged==1&& GameState.statAverage<=19)
                GameState.speechId=Draw.randomRange(56,61);
        }
        if(GameState.speechType==1)
        {
            GameState.speechType=1;
            // Re-aims at the current lowest index on every call, and drops back to 0 once that
            // value passes 50.
            GameState.speechId=GameState.lowestStat;
            if(GameState.dayPhase>=2&&GameState.lightOn==0)
                GameState.speechId=6;
            if(GameState.speechId!=6&&GameState.petStats[GameState.speechId]>50)
                GameState.speechType=0;
        }
        // Outside petState 0–2, speechType is forced to 0 unless it is 4.
        if(GameState.petState!=0&&GameState.petState!=2&&GameState.speechType!=4&&GameState.petState!=1)
            GameState.speechType=0;
        // After idlePeriod changes of clockValues[2], petState alternates: 0 becomes 1 with a period of 8,
        // and 1 becomes 0 with a period of 35. idleSecond is set one below the current row, so the next
        // call already counts one change if the row has not moved.
        if(GameState.idleCounter>=GameState.idlePeriod)
        {
            GameState.idleSecond=GameState.clockValues[2]-1;
            GameState.idleCounter=0;
            switch(GameState.petState)
            {
            case 0:
                GameState.speechType=0;
                GameState.petState=1;
                GameState.idlePeriod=8;
                break;

            case 1:
                GameState.petState=1;
                if(GameState.animState==18&&GameState.petStats[GameState.lowestStat]<50)
                {
                    GameState.speechType=2;
                    pickNeedWish();
                }
                GameState.petState=0;
                GameState.idlePeriod=35;
                setTierFromScore();
                GameState.frameIndex=0;
                break;

            default:
                break;
            }
        }
        if(GameState.petState==0&&GameState.miniGame2Unlocked==1&&Draw.chance(15)==1)
        {
            if(GameState.speechType==1)
                GameState.speechType=0;
            GameState.petState=2;
            // Builds a profile from tabIndex = jumpHeight with integer division. For example, 40
            // gives 0, 10, 30, 40, 30, 10. Only entries 0–3 are later read, by actionStep.
            GameState.tabIndex=GameState.jumpHeight;
            GameState.waypointsY[0]=0;
            GameState.waypointsY[1]=GameState.tabIndex/2/2;
            GameState.waypointsY[2]=(GameState.tabIndex+GameState.tabIndex/2)/2;
            GameState.waypointsY[3]=GameState.tabIndex;
            GameState.waypointsY[4]=(GameState.tabIndex+GameState.tabIndex/2)/2;
            GameState.waypointsY[5]=GameState.tabIndex/2/2;
        }
        if(GameState.petState==0)
            if(GameState.petStats[GameState.lowestStat]>50)
            {
                // The chance argument depends on the lowest value: 5 above 50, 10 above 30, 15
                // above 15, and 20 otherwise.
                if(Draw.chance(5)==1)
                {
                    GameState.petState=3;
                    GameScreen.chooseTarget();
                }
            } else
            if(GameState.petStats[GameState.lowestStat]>30)
            {
                if(Draw.chance(10)==1)
                {
                    GameState.petState=3;
                    GameScreen.chooseTarget();
                }
            } else
            if(GameState.petStats[GameState.lowestStat]>15)
            {
                if(Draw.chance(15)==1)
                {
                    GameState.petState=3;
                    GameScreen.chooseTarget();
                }
            } else
            if(Draw.chance(20)==1)
            {
                GameState.petState=3;
                GameScreen.chooseTarget();
            }
        if(GameState.idlePeriod==5&&GameState.petState==1&&GameState.speechType!=4)
            GameState.speechId=GameState.lowestStat;
        // eventTimers[0..6] are the timers checked below. They advance only while secondChanged is 1
        // and eventTimerGate is 2.
        if(GameState.secondChanged==1 && GameState.eventTimerGate==2)
            for(int i1=0;i1<=6;i1++)
                GameState.eventTimers[i1]++;

        // Only the first due timer in the order 1, 0, 2, 6 is handled per call, and the others
        // wait. Each handled timer is reset even when its action is skipped.
        if(GameState.noticeState==-1 && GameState.orderMenuOpen!=1&&GameState.storageOpen!=1&&(GameState.petState==0||GameState.petState==1))
        {
            if(GameState.eventTimers[1]>=GameState.phoneInterval+GameState.phoneDelays[GameState.level])
            {
                // This start condition, and the ones for the other timers, run only while phoneState
                // and visitorId are both -1 and targetSlot is not 247 or 248, so a new action never
                // overlaps a pending one.
                if(GameState.phoneState==-1&&GameState.visitorId==-1&&GameState.targetSlot!=247&&GameState.targetSlot!=248&&GameState.phoneOwned==1)
                {
                    GameState.phoneState=0;
                    GameState.ringTime=0;
                }
                GameState.eventTimers[1]=0;
            } else
            if(GameState.eventTimers[0]>=GameState.outingInterval+GameState.outingDelays[GameState.level])
            {
                if(GameState.quest>=10)
                {
                    if(GameState.phoneState==-1&&GameState.visitorId==-1&&GameState.targetSlot!=247&&GameState.targetSlot!=248&&Draw.randomRange(0,3)==0&&(GameState.petState==0||GameState.petState==1))
                    {
                        GameState.petState=3;
                        GameState.walkTargetX=60;
                        GameState.walkTargetY=106;
                        // targetSlot 249 with target (60,106). It is handled by the targetSlot chain in
                        // petState 3.
                        GameState.targetSlot=249;
                    }
                    GameState.eventTimers[0]=0;
                } else
                {
                    GameState.eventTimers[0]=0;
                }
            } else
            if(GameState.eventTimers[2]>=GameState.visitorInterval+GameState.visitorDelays[GameState.level])
            {
                if(GameState.phoneState==-1&&GameState.visitorId==-1&&GameState.targetSlot!=247&&GameState.targetSlot!=248)
                {
                    // tabIndex is reused here as a tile index. It holds the highest index outside 3
                    // when that value lies further above 100 than the lowest lies above 0. For
                    // example, lowest 20 and highest 85 gives 80 < 85, so the highest index is
                    // used.
                    if(100-GameState.petStats[GameState.lowestStat]<GameState.petStats[GameState.highestStatExcept3])
                        GameState.tabIndex=GameState.highestStatExcept3;
                    else
                        GameState.tabIndex=GameState.lowestStat;
                    GameState.visitorTimer=0;
                    // Values of 70 or more map index 0,1,2,4,5 to pieces 0–4, and values of 30 or
                    // less map them to pieces 5–9. Values from 31 to 69 leave visitorId at -1.
                    // Index 3 has only the low branch.
                    switch(GameState.tabIndex)
                    {
                    case 0:
                        if(GameState.petStats[GameState.tabIndex]>=70)
                            GameState.visitorId=0;
                        else
                        if(GameState.petStats[GameState.tabIndex]<=30)
                            GameState.visitorId=5;
                        break;

                    case 1:
                        if(GameState.petStats[GameState.tabIndex]>=70)
                            GameState.visitorId=1;
                        else
                        if(GameState.petStats[GameState.tabIndex]<=30)
                            GameState.visitorId=6;
                        break;

                    case 2:
                        if(GameState.petStats[GameState.tabIndex]>=70)
                            GameState.visitorId=2;
                        else
                        if(GameState.petStats[GameState.tabIndex]<=30)
                            GameState.visitorId=7;
                        break;

                    case 3:
                        if(GameState.petStats[GameState.tabIndex]<=30)
                            GameState.visitorId=Draw.randomRange(5,8);
                        break;

                    case 4:
                        if(GameState.petStats[GameState.tabIndex]>=70)
                            GameState.visitorId=3;
                        else
                        if(GameState.petStats[GameState.tabIndex]<=30)
                            GameState.visitorId=8;
                        break;

                    case 5:
                        if(GameState.petStats[GameState.tabIndex]>=70)
                            GameState.visitorId=4;
                        else
                        if(GameState.petStats[GameState.tabIndex]<=30)
                            GameState.visitorId=9;
                        break;
                    }
                }
                GameState.eventTimers[2]=0;
            } else                                                                                       
            if(GameState.eventTimers[6]>=GameState.thiefInterval)
            {
                if(GameState.phoneState==-1&&GameState.visitorId==-1&&GameState.targetSlot!=247&&GameState.targetSlot!=248&&GameState.level>=1)
                    if(GameState.theftGuard==0)
                    {
                        if(Draw.randomRange(0, 1)==0)
                        {
                            GameState.visitorTimer=-1;
                            GameState.visitorId=20;
                            applyStageBonus();
                        }
                    } else
                    {
                        GameState.eventResult=2;
                    }
                GameState.eventTimers[6]=0;
            }
        }
        // The pre-increment runs only when every earlier condition holds, because of short-circuit
        // evaluation. ringTime starts at 0 when phoneState is set to 0, so phoneState goes back to -1 on
        // the tenth qualifying call.
        if(GameState.secondChanged==1&&GameState.phoneState==0&&GameState.orderMenuOpen==0&&GameState.phoneOwned==1&&++GameState.ringTime==10)
            GameState.phoneState=-1;
        // For example, blink 1 gives 5+3 = 8.
        if(GameState.targetSlot==254)
            GameState.panelY=5+Draw.blink*3;
        switch(GameState.petState)
        {
        default:
            break;

        case 3:
            GameState.faceState=Draw.blink;
            GameState.faceFrame=13;
            GameState.faceExtra=0;
            GameState.faceMood=0;
            // walkDirection is picked from where (petX, petY) lies relative to the target (walkTargetX,
            // walkTargetY), with a ±2 dead zone on each axis. Near the target row the choice is 2 or 6,
            // near its column 8 or 4, and otherwise 1, 3, 7 or 5 by quadrant.
            if(GameState.petX>=GameState.walkTargetX-2&&GameState.petX<=GameState.walkTargetX+2)
            {
                if(GameState.petY>GameState.walkTargetY)
                    GameState.walkDirection=2;
                else
                    GameState.walkDirection=6;
            } else
            if(GameState.petY>=GameState.walkTargetY-2&&GameState.petY<=GameState.walkTargetY+2)
            {
                if(GameState.petX>GameState.walkTargetX)
                    GameState.walkDirection=8;
                else
                    GameState.walkDirection=4;
            } else
            if(GameState.petY>GameState.walkTargetY)
            {
                if(GameState.petX>GameState.walkTargetX)
                    GameState.walkDirection=1;
                else
                    GameState.walkDirection=3;
            } else
            if(GameState.petX>GameState.walkTargetX)
                GameState.walkDirection=7;
            else
                GameState.walkDirection=5;
            updatePlayer();
            // targetSlot values from 246 to 255 are fixed step codes and are not item slots. Only other
            // values index itemIds.
            if(GameState.targetSlot==254)
            {
                // 254 leads to 255, and 248 leads to 247. Each retargets to (116,85) and stays in
                // petState 3 for another walk.
                if(isNear(GameState.walkTargetX,GameState.walkTargetY,GameState.petX,GameState.petY,5))
                {
                    GameScreen.playSound(791);
                    GameState.doorOpen=1;
                    GameState.walkTargetX=116;
                    GameState.walkTargetY=85;
                    GameState.targetSlot=255;
                    GameState.petState=3;
                }
            } else
            if(GameState.targetSlot==253)
            {
                if(isNear(GameState.walkTargetX,GameState.walkTargetY,GameState.petX,GameState.petY,5))
                    GameState.petState=5;
            } else
            if(GameState.targetSlot==255)
            {
                if(isNear(GameState.walkTargetX,GameState.walkTargetY,GameState.petX,GameState.petY,5))
                {
                    GameState.tabIndex=0;
                    GameState.roomMode=5;
                }
            } else
            if(GameState.targetSlot==250)
            {
                if(isNear(GameState.walkTargetX,GameState.walkTargetY,GameState.petX,GameState.petY,5))
                    GameState.petState=5;
            } else
            if(GameState.targetSlot==249)
            {
                if(isNear(GameState.walkTargetX,GameState.walkTargetY,GameState.petX,GameState.petY,5))
                    GameState.popup=71;
            } else
            if(GameState.targetSlot==248)
            {
                if(isNear(GameState.walkTargetX,GameState.walkTargetY,GameState.petX,GameState.petY,5))
                {
                    GameScreen.playSound(791);
                    GameState.doorOpen=1;
                    GameState.walkTargetX=116;
                    GameState.walkTargetY=85;
                    GameState.targetSlot=247;
                    GameState.petState=3;
                }
            } else
            if(GameState.targetSlot==247)
            {
                if(isNear(GameState.walkTargetX,GameState.walkTargetY,GameState.petX,GameState.petY,5))
                {
                    // eventTimers[4] is cleared here because petState 7 waits on it against outingTime.
                    // nextVisitorId is then copied into visitorId.
                    GameState.eventTimers[4]=0;
                    GameState.petState=7;
                    GameState.nextVisitorId=Draw.randomRange(10,15);
                    GameScreen.playSound(791);
                    GameState.targetSlot=246;
                }
            } else
            if(GameState.itemIds[GameState.targetSlot]<=5||GameState.itemIds[GameState.targetSlot]>=42)
            {
                if(isNear(GameState.walkTargetX,GameState.walkTargetY,GameState.petX,GameState.petY,10))
                {
                    GameState.petState=4;
                    GameState.actionStep=0;
                    GameState.actionFrame=-1;
                    // actionSlot keeps the item slot just reached, and every ending branch in
                    // petState 4 sets it back to -1.
                    GameState.actionSlot=GameState.targetSlot;
                }
            } else
            if(GameState.walkTargetX-GameState.itemReachRanges[GameState.itemIds[GameState.targetSlot]]<=GameState.petX&&GameState.walkTargetX+GameState.itemReachRanges[GameState.itemIds[GameState.targetSlot]]>=GameState.petX&&GameState.walkTargetY-6<=GameState.petY&&GameState.walkTargetY+10>=GameState.petY)
            {
                GameState.petState=4;
                GameState.actionSlot=GameState.targetSlot;
                GameState.actionStep=0;
                GameState.actionFrame=-1;
                if(GameState.itemIds[GameState.targetSlot]>=19&&GameState.itemIds[GameState.targetSlot]<=24)
                {
                    // Samples 19–24 and 41 call computeBounds here. restoreBounds runs at step 75
                    // of the 19–21 and 23–24 sequences.
                    computeBounds();
                    GameState.jumpStep=0;
                }
                if(GameState.itemIds[GameState.targetSlot]==41)
                {
                    computeBounds();
                    GameState.jumpStep=0;
                }
            }
            break;

        case 2:
            // petState 2 lasts six calls, then returns to 0 and resets jumpStep.
            if(++GameState.jumpStep>=6)
            {
                GameState.jumpStep=0;
                GameState.petState=0;
            }
            setTierFromScore();
            updatePlayer();
            break;

        case 0:
            setTierFromScore();
            updatePlayer();
            break;

        case 4:
            if(GameState.targetSlot<=240)
            {
                switch(GameState.itemIds[GameState.targetSlot])
                {
                default:
                    if(GameState.actionStep>=50)
                    {
                        GameState.petState=2;
                        GameState.actionSlot=-1;
                        GameScreen.updatePetFrame();
                    }
                    break;

                case 44:
                case 43:
                case 42:
                    if(GameState.actionStep==1)
                        GameScreen.playSound(804);
                    if(GameState.petStats[0]>50)
                        GameState.animState=16;
                    else
                        GameState.animState=17;
                    if(GameState.actionStep==15)
                    {
                        // Each sample 42–44 gets three actionFrame frames. For example, sample 43 gives
                        // 21 at step 15, 22 at step 25 and 23 at step 30.
                        GameState.actionFrame=18+(GameState.itemIds[GameState.targetSlot]-42)*3;
                        GameState.itemPlacement[GameState.targetSlot]=2;
                    } else
                    if(GameState.actionStep==25)
                        GameState.actionFrame=19+(GameState.itemIds[GameState.targetSlot]-42)*3;
                    else
                    if(GameState.actionStep==30)
                        GameState.actionFrame=20+(GameState.itemIds[GameState.targetSlot]-42)*3;
                    else
                    if(GameState.actionStep==40)
                    {
                        GameState.actionFrame=-1;
                        GameState.petState=0;
                        // 255 marks the item slot as used up, and itemPlacement is cleared with it.
                        GameState.itemIds[GameState.targetSlot]=255;
                        GameState.itemPlacement[GameState.targetSlot]=0;
                        GameScreen.compactSlots();
                        GameState.actionSlot=-1;
                        boostStat();
                        GameScreen.applyItemGain();
                        GameScreen.playSound(804);
                        tryBonus();
                    }
                    break;

                case 41:
                    if(GameState.actionStep==3)
                        GameScreen.playSound(805);
                    if(GameState.actionStep>3)
                    {
                        GameState.animState=13;
                        GameState.actionFrame=41;
                        if(Draw.blink==0)
                            GameState.petY-=3;
                        else
                            GameState.petY=GameState.actionFrameBase;
                    } else
                    {
                        GameState.petX=GameState.waypointsX[GameState.actionStep];
                        // actionFrameBase keeps the position from step 3, so later steps can snap
                        // petY back to it.
                        GameState.actionFrameBase=GameState.petY=GameState.waypointsY[GameState.actionStep];
                    }
                    if(GameState.actionStep==50)
                    {
                        GameState.petState=0;
                        GameState.actionSlot=-1;
                        GameState.actionFrame=-1;
                        GameScreen.applyItemGain();
                        GameScreen.updatePetFrame();
                        tryBonus();
                    }
                    break;

                case 39:
                case 38:
                case 37:
                    GameState.actionFrame=32+Draw.frameCycle;
                    GameState.animState=14;
                    if(GameState.actionStep==50)
                    {
                        GameState.petState=0;
                        GameState.actionSlot=-1;
                        GameScreen.applyItemGain();
                        GameScreen.updatePetFrame();
                        tryBonus();
                    }
                    break;

                case 36:
                    GameState.animState=2;
                    if(GameState.actionStep==50)
                    {
                        GameState.petState=0;
                        GameState.actionSlot=-1;
                        GameScreen.applyItemGain();
                        GameScreen.updatePetFrame();
                        tryBonus();
                    }
                    break;

                case 34:
                    GameState.actionFrame=19+Draw.blink;
                    GameState.animState=13;
                    if(GameState.actionStep==1)
                        GameScreen.playSound(806);
                    // fixedLine is assigned only at step 5, because the && short-circuits. When it
                    // draws 0 and deliveryStep is 0, a walk to (60,100) starts with targetSlot 253,
                    // which leads to petState 5 on arrival.
                    if(GameState.actionStep==5 && (GameState.fixedLine = Draw.randomRange(0, 3))==0 &&GameState.deliveryStep==0)
                    {
                        GameState.bathStep=1;
                        GameState.tabIndex=0;
                        GameState.animY=0;
                        GameState.animX=0;
                        GameState.roomMode=6;
                        GameState.petState=3;
                        GameState.walkTargetX=60;
                        GameState.walkTargetY=100;
                        GameState.targetSlot=253;
                    }
                    if(GameState.actionStep==50)
                    {
                        GameState.petState=0;
                        GameState.actionSlot=-1;
                        GameScreen.applyItemGain();
                        GameScreen.updatePetFrame();
                        tryBonus();
                    }
                    break;

                case 32:
                    if(GameState.actionStep==1)
                        GameScreen.playSound(805);
                    GameState.animState=13;
                    GameState.actionFrame=17+Draw.blink;
                    if(GameState.actionStep>=50)
                    {
                        GameState.petState=0;
                        GameState.actionSlot=-1;
                        GameScreen.applyItemGain();
                        GameScreen.updatePetFrame();
                        tryBonus();
                    }
                    break;

                case 31:
                    if(GameState.actionStep==1)
                        GameScreen.playSound(805);
                    GameState.animState=13;
                    if(Draw.blink==1)
                        GameState.actionFrame=15;
                    else
                        GameState.actionFrame=-1;
                    if(GameState.actionStep>=50)
                    {
                        GameState.petState=0;
                        GameState.actionSlot=-1;
                        GameScreen.applyItemGain();
                        GameScreen.updatePetFrame();
                        tryBonus();
                    }
                    break;

                case 29:
                case 30:
                    if(GameState.actionStep==0)
                    {
                        GameScreen.assignSlots();
                        GameScreen.playSound(796);
                        if(GameState.itemIds[GameState.targetSlot]==29)
                            GameState.actionFrame=13;
                        if(GameState.itemIds[GameState.targetSlot]==30)
                            GameState.actionFrame=14;
                        if(GameState.petStats[0]>50)
                            GameState.animState=16;
                        else
                            GameState.animState=17;
                        // Scans storageSlots from 0 to 2+(storageSize-1)*5; for example, storageSize
                        // 2 gives 0–7. 255 marks an empty entry, and foodInStorage becomes 1 at the
                        // first filled one.
                        for(int i1=0;i1<=2+(GameState.storageSize-1)*5;i1++)
                        {
                            if(i1==2+(GameState.storageSize-1)*5 && GameState.storageSlots[i1]==255 )
                                GameState.foodInStorage=0;
                            if(GameState.storageSlots[i1]!=255)
                            {
                                GameState.foodInStorage=1;
                                break;
                            }
                        }

                    }
                    if(GameState.actionStep==4)
                    {
                        for(int i1=0;i1<=2+(GameState.storageSize-1)*5;i1++)
                        {
                            if(GameState.lowestStat==3)
                            {
                                if(GameState.storageSlots[i1]!=255) {
                                    // While lowestStat is 3, only an entry whose itemJobs
                                    // hundreds digit is 4 is taken.
                                    if(GameState.itemJobs[GameState.itemIds[GameState.storageSlots[i1]]]/100==4) {
                                        GameState.itemPlacement[GameState.storageSlots[i1]]=1;
                                        GameState.itemX[GameState.storageSlots[i1]]=GameState.petX;
                                        GameState.itemY[GameState.storageSlots[i1]]=GameState.petY;
                                        // Splits itemJobs into bonusPoints (value mod 100) and targetCategory
                                        // (value / 100). For example, 437 gives bonusPoints 37 and
                                        // targetCategory 4.
                                        GameState.bonusPoints=GameState.itemJobs[GameState.itemIds[GameState.storageSlots[i1]]]-(GameState.itemJobs[GameState.itemIds[GameState.storageSlots[i1]]]/100)*100;
                                        GameState.targetCategory=GameState.itemJobs[GameState.itemIds[GameState.storageSlots[i1]]]/100;
                                        GameState.foodInStorage=1;
                                        break;
                                    } else {
                                        GameState.actionFrame=-1;
                                        GameState.foodInStorage=0;
                                    }
                                }
                            } else {
                                if(GameState.storageSlots[i1]!=255) {
                                    GameState.itemPlacement[GameState.storageSlots[i1]]=1;
                                    GameState.itemX[GameState.storageSlots[i1]]=GameState.petX;
                                    GameState.itemY[GameState.storageSlots[i1]]=GameState.petY;
                                    GameState.bonusPoints=GameState.itemJobs[GameState.itemIds[GameState.storageSlots[i1]]]-(GameState.itemJobs[GameState.itemIds[GameState.storageSlots[i1]]]/100)*100;
                                    GameState.targetCategory=GameState.itemJobs[GameState.itemIds[GameState.storageSlots[i1]]]/100;
                                    GameState.foodInStorage=1;
                                    break;
                                }
                            }
                        }
                    }else if(GameState.actionStep == 6) {
                        if(GameState.foodInStorage==1) {
                            // Switches to the item held in storageSlots[0] and empties that entry.
                            // The increment after the switch makes the next step 1.
                            GameState.targetSlot=GameState.storageSlots[0];
                            GameState.actionStep=0;
                            GameState.actionFrame=-1;
                            GameState.foodInStorage=0;
                            GameState.storageSlots[0]=255;
                        }else {
                            GameState.actionFrame=-1;
                            GameState.foodInStorage=0;
                            GameState.animState=21;
                        }
                    } else
                        GameState.animState=21;
                    if(GameState.actionStep==50)
                    {
                        GameState.petState=0;
                        GameState.animState=21;
                        GameState.actionSlot=-1;
                        GameScreen.applyItemGain();
                        GameScreen.updatePetFrame();
                    }
                    break;

                case 27:
                case 28:
                    GameState.animState=13;
                    if(GameState.actionStep<4)
                    {
                        // Each sample 27/28 uses a block of three frames. For example, sample 28
                        // at step 2 with blink 1 gives 35+3+1 = 39.
                        GameState.actionFrame=35+(GameState.itemIds[GameState.targetSlot]-27)*3+Draw.blink;
                    } else if(GameState.actionStep<8)
                    {
                        GameState.actionFrame=7+(GameState.itemIds[GameState.targetSlot]-27)*3+Draw.blink;
                        GameState.actionFrameBase=8;
                    } else
                    {
                        // A new actionFrameBase from 8 to 12 is drawn only when stepCycle is 0. 10 is
                        // remapped to 35 and 11 to 37, and only 35 adds the jitter.
                        if(Draw.stepCycle==0)
                            GameState.actionFrameBase=Draw.randomRange(8,12);
                        if(GameState.actionFrameBase==10)
                            GameState.actionFrameBase=35;
                        if(GameState.actionFrameBase==11)
                            GameState.actionFrameBase=37;
                        if(GameState.actionFrameBase==35)
                            GameState.actionFrame=GameState.actionFrameBase+(GameState.itemIds[GameState.targetSlot]-27)*3+Draw.blink;
                        else
                            GameState.actionFrame=GameState.actionFrameBase+(GameState.itemIds[GameState.targetSlot]-27)*3;
                    }
                    if(GameState.actionStep==50)
                    {
                        GameState.petState=0;
                        GameState.frameIndex=0;
                        GameState.actionSlot=-1;
                        GameScreen.applyItemGain();
                        GameScreen.updatePetFrame();
                        tryBonus();
                    }
                    break;

                case 23:
                case 24:
                    if(GameState.actionStep==3)
                        GameScreen.playSound(802);
                    // Sound 802 plays at step 3 and on every later multiple of 20.
                    if(GameState.actionStep!=0&&GameState.actionStep%20==0)
                        GameScreen.playSound(802);
                    if(GameState.actionStep==35&&Draw.randomRange(0,4)==1)
                        GameScreen.playSound(793);
                    if(GameState.actionStep==70&&Draw.randomRange(0,4)==1)
                        GameScreen.playSound(803);
                    if(GameState.actionStep<=3)
                    {
                        GameState.actionFrame=-1;
                        GameState.animState=0;
                        GameState.petX=GameState.waypointsX[GameState.actionStep];
                        GameState.petY=GameState.waypointsY[GameState.actionStep];
                    } else
                    if(GameState.actionStep>3&&GameState.actionStep<=74)
                    {
                        GameState.animState=8;
                        // For example, sample 24 with blink 0 gives (24-23)*2+3 = 5.
                        GameState.actionFrame=(GameState.itemIds[GameState.targetSlot]-23)*2+3+Draw.blink;
                    } else
                    if(GameState.actionStep==75)
                        restoreBounds();
                    else
                    if(GameState.actionStep>=76&&GameState.actionStep<=79)
                    {
                        GameState.actionFrame=-1;
                        GameState.animState=0;
                        // Steps 76–79 replay the first four positions from steps 0–3.
                        GameState.petX=GameState.waypointsX[GameState.actionStep-76];
                        GameState.petY=GameState.waypointsY[GameState.actionStep-76];
                    }
                    if(GameState.actionStep==80)
                    {
                        GameState.petState=0;
                        GameState.actionSlot=-1;
                        GameScreen.applyItemGain();
                        GameScreen.playSound(803);
                        tryBonus();
                    }
                    break;

                case 22:
                    if(GameState.actionStep==3)
                        GameScreen.playSound(802);
                    if(GameState.actionStep!=0&&GameState.actionStep%20==0)
                        GameScreen.playSound(802);
                    if(GameState.actionStep==35&&Draw.randomRange(0,4)==1)
                        GameScreen.playSound(793);
                    if(GameState.actionStep==70&&Draw.randomRange(0,4)==1)
                        GameScreen.playSound(803);
                    if(GameState.actionStep<=3)
                    {
                        GameState.actionFrame=-1;
                        GameState.animState=0;
                        GameState.petX=GameState.waypointsX[GameState.actionStep];
                        GameState.petY=GameState.waypointsY[GameState.actionStep];
                        GameState.frameIndex=0;
                        GameState.frameIndex=0;
                    }
                    if(GameState.actionStep>3&&GameState.actionStep<=74)
                    {
                        // For sample 22 this gives 3-2+blink, so 1 or more.
                        GameState.actionFrame=3+(GameState.itemIds[GameState.targetSlot]-23)*2+Draw.blink;
                        GameState.animState=8;
                    } else
                    if(GameState.actionStep<=79)
                        GameState.actionFrame=-1;
                    else
                    if(GameState.actionStep==80)
                    {
                        GameState.petState=0;
                        GameState.actionSlot=-1;
                        GameScreen.applyItemGain();
                        GameScreen.playSound(803);
                        tryBonus();
                    }
                    break;

                case 19:
                case 20:
                case 21:
                    if(GameState.actionStep==3)
                        GameScreen.playSound(802);
                    if(GameState.actionStep!=0&&GameState.actionStep%20==0)
                        GameScreen.playSound(802);
                    if(GameState.actionStep==35&&Draw.randomRange(0,4)==1)
                        GameScreen.playSound(793);
                    if(GameState.actionStep==70&&Draw.randomRange(0,4)==1)
                        GameScreen.playSound(803);
                    if(GameState.actionStep<=3)
                    {
                        GameState.animState=0;
                        GameState.petX=GameState.waypointsX[GameState.actionStep];
                        GameState.petY=GameState.waypointsY[GameState.actionStep];
                    } else
                    if(GameState.actionStep>3&&GameState.actionStep<=74)
                        GameState.animState=8;
                    else
                    if(GameState.actionStep==75)
                        restoreBounds();
                    else
                    if(GameState.actionStep>=76&&GameState.actionStep<=79)
                    {
                        GameState.animState=0;
                        GameState.petX=GameState.waypointsX[GameState.actionStep-76];
                        GameState.petY=GameState.waypointsY[GameState.actionStep-76];
                    }
                    if(GameState.actionStep==80)
                    {
                        GameState.petState=0;
                        GameState.actionSlot=-1;
                        GameScreen.applyItemGain();
                        GameScreen.playSound(803);
                        tryBonus();
                    }
                    break;

                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    if(GameState.actionStep==1)
                    {
                        if(GameState.itemIds[GameState.targetSlot]!=1&&GameState.itemIds[GameState.targetSlot]<4)
                            GameScreen.playSound(804);
                        else
                            GameScreen.playSound(804);
                    }
                    if(GameState.petStats[0]>50)
                        GameState.animState=16;
                    else
                        GameState.animState=17;
                    if(GameState.actionStep==15)
                    {
                        // Samples 0–5 use three frames each. For example, sample 2 gives 6, 7 and
                        // 8.
                        GameState.actionFrame=GameState.itemIds[GameState.targetSlot]*3;
                        GameState.itemPlacement[GameState.targetSlot]=2;
                    } else
                    if(GameState.actionStep==25)
                        GameState.actionFrame=1+GameState.itemIds[GameState.targetSlot]*3;
                    else
                    if(GameState.actionStep==30)
                        GameState.actionFrame=2+GameState.itemIds[GameState.targetSlot]*3;
                    else
                    if(GameState.actionStep==40)
                    {
                        GameState.actionFrame=-1;
                        GameState.petState=0;
                        GameState.itemIds[GameState.targetSlot]=255;
                        GameState.itemPlacement[GameState.targetSlot]=0;
                        GameScreen.compactSlots();
                        GameState.actionSlot=-1;
                        boostStat();
                        GameScreen.applyItemGain();
                        GameScreen.assignSlots();
                        GameScreen.playSound(804);
                        tryBonus();
                    }
                    break;
                }
                // The increment comes after the switch, so each sequence sees actionStep 0 on its
                // first step. A case that sets actionStep to 0 resumes at step 1 on the next call.
                GameState.actionStep++;
            }
            // Backstop: while targetSlot is 240 or below, any petState 4 sequence that has not ended
            // itself by step 115 returns to 0.
            if(GameState.actionStep>=115)
                GameState.petState=0;
            break;
        }
        if(GameState.petState==6)
        {
            if(GameState.eventTimers[3]>=GameState.carriedAwayTime)
            {
                GameState.roomMode=0;
                GameState.petState=0;
                GameState.doorOpen=1;
                // 114 and 84 are the same pair written to animX and animY at the start
                // of the method.
                GameState.petX=114;
                GameState.petY=84;
                GameState.petState=0;
                GameState.targetSlot=0;
                GameScreen.playSound(791);
                // eventsDone[6] becomes 1 on the setCounters(0,0,95) path, so that path runs at
                // most once. The other path leaves it 0.
                if(GameState.eventsDone[6]==0&&Draw.randomRange(0, 1)==0)
                    if(GameState.ticketCount>=1)
                    {
                        setCounters(0, 0, 95);
                        GameState.collection[6]=1;
                        GameState.eventsDone[6]=1;
                    } else
                    {
                        setCounters(0, 1, 98);
                    }
            }
        } else
        if(GameState.petState==7)
        {
            if(GameState.eventTimers[4]>=GameState.outingTime)
            {
                GameState.roomMode=0;
                GameState.petState=0;
                GameScreen.playSound(791);
                GameState.doorOpen=1;
                GameState.petX=114;
                GameState.petY=84;
                GameState.petState=0;
                GameState.targetSlot=0;
                GameState.visitorTimer=0;
                GameState.visitorId=GameState.nextVisitorId;
                applyStageBonus();
            }
        } else if(GameState.petState==8)
        {
            if(GameState.eventTimers[5]>=GameState.storyAwayTime)
            {
                GameState.roomMode=0;
                GameState.petState=0;
                GameScreen.playSound(791);
                GameState.doorOpen=1;
                GameState.petX=114;
                GameState.petY=84;
                GameState.petState=0;
                GameState.targetSlot=0;
            }
        }else if(GameState.petState==9)
        {
            // petState 8 and 9 both wait on eventTimers[5] against storyAwayTime.
            if(GameState.eventTimers[5]>=GameState.storyAwayTime)
            {
                GameState.roomMode=0;
                GameState.petState=0;
                GameScreen.playSound(791);
                GameState.doorOpen=1;
                GameState.petX=114;
                GameState.petY=84;
                GameState.petState=0;
                GameState.targetSlot=0;
            }
        }
        // This runs on every call while the mean stays at 5 or below, so sound 789 repeats each
        // call.
        if(GameState.statAverage<=5)
        {
            GameState.storyPage=737;
            GameState.storyMode=1;
            GameState.revealCount=0;
            GameState.roomMode=7;
            GameScreen.playSound(789);
        }
        if(GameState.targetSlot==255)
            GameState.doorOpen=1;
        if(GameState.targetSlot==247)
            GameState.doorOpen=1;
        // Checked last, so petState 7 overrides the targetSlot-based sets just above.
        if(GameState.petState==7)
            GameState.doorOpen=0;
        clampStats();
        if(GameState.petState==0 && GameState.clockValues[2] % 20 == 0 && GameState.questNotice==0 && GameState.noticeState!=0 && GameState.noticeState!=1 && GameState.noticeState!=2)
        {
            // questNotice 1 stops this from firing again until something clears it. The row test
            // also has to hit a multiple of 20.
            GameState.questNotice=1;
            GameState.noticeState=9;
            if(Draw.randomRange(0, 2)==0)
                GameState.roomTipIndex=Draw.randomRange(6, 24);
            else
                GameState.roomTipIndex=Draw.randomRange(0, 6);
            GameState.messageTimer=0;
        }
    }


	private void applyStageBonus() {
		switch (GameState.visitorId) {
		case 11: {
			GameState.petStats[5] += 5;
			GameState.subMenu = 0;
			GameState.listOffset = 0;
			GameState.listRow = Draw.randomRange(0, 6);
			GameState.money += GameState.itemPrices[GameState.listRow];
			buyItem();
			GameState.petStats[0] -= 5;
			GameState.petStats[1] -= 5;
			clampStats();
			break;
		}
		case 12: {
			GameState.tabIndex = Draw.randomRange(0, 200);
			GameState.menuItemMax = GameState.tabIndex * 100;
			GameState.money += GameState.menuItemMax;
			GameState.petStats[0] -= 5;
			GameState.petStats[1] -= 5;
			clampStats();
			// this case also runs the default step
			tryAdvanceLevel();
			break;
		}
		case 13: {
			GameState.petStats[2] -= 10;
			GameState.petStats[3] -= 10;
			GameState.petStats[5] -= 10;
			GameState.petStats[0] -= 5;
			GameState.petStats[1] -= 5;
			clampStats();
			break;
		}
		case 14: {
			GameState.petStats[2] -= 15;
			GameState.petStats[3] -= 15;
			GameState.petStats[5] -= 15;
			GameState.tabIndex = Draw.randomRange(1, 6);
			// Division runs before multiplication, so the removed share is rounded down to whole
			// hundreds: money 1234 with tabIndex 3 gives 12 * 3 = 36.
			GameState.menuItemMax = GameState.money / 100 * GameState.tabIndex;
			GameState.money -= GameState.menuItemMax;
			GameState.petStats[0] -= 5;
			GameState.petStats[1] -= 5;
			clampStats();
			break;
		}
		case 10: {
			GameState.petStats[4] += 10;
			GameState.petStats[5] += 10;
			GameState.petStats[0] -= 5;
			GameState.petStats[1] -= 5;
			clampStats();
			break;
		}
		case 20: {
			// Case 20 acts only when theftGuard is 0, and then saves progress after shrinking
			// money.
			if (GameState.theftGuard == 0) {
				GameState.tabIndex = Draw.randomRange(1, 6);
				GameState.menuItemMax = GameState.money / 100 * GameState.tabIndex;
				GameState.money -= GameState.menuItemMax;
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
	private void applyActivityGain() {
		// Integer division: miniScore 9 adds 4 and 2.
		GameState.petStats[4] += GameState.miniScore / 2;
		GameState.petStats[5] += GameState.miniScore / 4;
		clampStats();
		GameState.barIndex = 4;
		GameState.barTimer = 0;
	}
	final void initScreen() {
		computeLayout();
		GameState.roomTheme = 0;
		GameState.dialogOpen = 0;
		GameState.hiScoreA = 1;
		GameState.hiScoreB = 0;
		GameState.tabIndex = 0;
		GameState.gameMode = 0;
		GameState.menuItemMax = (GameState.hyperLink != null ? 5 : 4);
		GameState.subMenu = 0;
		GameState.menuCursor = 0;
		GameState.storyMode = 0;
		GameState.popup = 0;
		GameState.levelUpTimer = -1;
		// These values are always replaced, either by the saved record or by the first-load
		// defaults.
		GameState.volume = 3;
		GameState.flashLevel = 1;
		GameState.gameSpeed = 1;
		boolean isFirstLoad = true;
		byte[] savedData;
		// The record is six ints in this order; if any read fails isFirstLoad stays true, so all
		// six fall back to the defaults below, including those already read.
		if ((savedData = Storage.load(GameState.configFileName)) != null) {
			final ByteArrayInputStream savedInput = new ByteArrayInputStream(savedData);
			final DataInputStream savedStream = new DataInputStream(savedInput);
			try {
				GameState.selectedSlot = savedStream.readInt();
				GameState.volume = savedStream.readInt();
				GameState.gameSpeed = savedStream.readInt();
				GameState.flashLevel = savedStream.readInt();
				GameState.saveExists = savedStream.readInt();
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
		if (isFirstLoad) {
			GameState.selectedSlot = -1;
			GameState.volume = 3;
			GameState.gameSpeed = 1;
			GameState.flashLevel = 0;
			GameState.saveExists = 0;
			GameState.slotCount = 0;
		}
		GameState.pauseMenu = 0;
		GameState.tourStep = 0;
		// Clears seven entries, indices 0 to 6.
		for (int va_cntA = 0; va_cntA <= 6; va_cntA++) {
			GameState.collection[va_cntA] = 0;
			GameState.eventsDone[va_cntA] = 0;
		}
		GameState.visitorId = 0;
	}
	private void endMiniGame() {
		int va_cnt = 0;
		if (GameState.questCleared[GameState.quest] == 1 &&
				GameState.quest >= 10) {
			if (GameState.questCleared[GameState.quest] == 1) {
				// Only the first qualifying of the 20 entries is recorded; entries whose flag at
				// questCleared[11 + n] is 1 are skipped, and without a match questOffer keeps its old
				// value.
				for (va_cnt = 0; va_cnt <= 19; va_cnt++) {
					if (GameState.questCleared[11 + va_cnt] != 1) {
						if (GameState.offerLevels[va_cnt] <= GameState.level) {
							// hundreds digit of the requirement picks the check, the rest is the threshold
							if (GameState.offerConditions[va_cnt] / 100 == 1) {
								if (((GameState.playLog % 10)) >=
										(GameState.offerConditions[va_cnt] % 100)) {
									GameState.questOffer = va_cnt + 1;
									break;
								}
							} else if (GameState.offerConditions[va_cnt] / 100 == 2) {
								// For a requirement of 203 and playLog 4567, (4567 % 100) / 10 =
								// 6, which meets 3, so entry n sets questOffer to n + 1 and ends the
								// scan.
								if (((((GameState.playLog % 100)) / 10)) >=
										(GameState.offerConditions[va_cnt] % 100)) {
									GameState.questOffer = va_cnt + 1;
									break;
								}
							} else if (GameState.offerConditions[va_cnt] / 100 == 3) {
								if (((((GameState.playLog % 1000)) / 100)) >=
										(GameState.offerConditions[va_cnt] % 100)) {
									GameState.questOffer = va_cnt + 1;
									break;
								}
							} else if (GameState.offerConditions[va_cnt] / 100 == 4) {
								if (((((GameState.playLog % 10000)) / 1000)) >=
										(GameState.offerConditions[va_cnt] % 100)) {
									GameState.questOffer = va_cnt + 1;
									break;
								}
							} else if (GameState.offerConditions[va_cnt] / 100 == 5) {
								if (((((GameState.playLog % 100000)) / 10000)) >=
										(GameState.offerConditions[va_cnt] % 100)) {
									GameState.questOffer = va_cnt + 1;
									break;
								}
							} else if (GameState.offerConditions[va_cnt] / 100 == 6) {
								if ((((GameState.playLog % 10))
										+ (((GameState.playLog % 100)) / 10)
										+ (((GameState.playLog % 1000)) / 100)
										+ (((GameState.playLog % 10000)) / 1000)
										+ (((GameState.playLog % 100000)) / 10000)) >=
										(GameState.offerConditions[va_cnt] % 100)) {
									GameState.questOffer = va_cnt + 1;
									break;
								}
							} else if (GameState.offerConditions[va_cnt] / 100 == 7) {
								// In the 700 range the remainder picks a fixed test on gameMode
								// and another counter rather than a playLog digit.
								if (GameState.offerConditions[va_cnt] - 700 == 1) {
									if (GameState.gameMode == 4 &&
											GameState.miniScore >= 120) {
										GameState.questOffer = va_cnt + 1;
										break;
									}
								} else if (GameState.offerConditions[va_cnt] - 700 == 2) {
									if (GameState.gameMode == 5 &&
											GameState.miniScore >= 40) {
										GameState.questOffer = va_cnt + 1;
										break;
									}
								} else if (GameState.offerConditions[va_cnt] - 700 == 3) {
									if (GameState.gameMode == 6 &&
											GameState.miniLevel + 1 >= 7) {
										GameState.questOffer = va_cnt + 1;
										break;
									}
								} else if (GameState.offerConditions[va_cnt] - 700 == 4) {
									if (GameState.gameMode == 7 &&
											GameState.miniCount >= 50) {
										GameState.questOffer = va_cnt + 1;
										break;
									}
								}
							}
						}
					}
				}
			}
		}
		GameState.roomMode = 0;
		GameState.gameMode = 2;
		GameState.petState = 0;
		GameState.doorOpen = 0;
		GameState.petX = 115;
		GameState.petY = 94;
		GameState.targetSlot = 0;
		GameState.frameIndex = 0;
		GameState.dialogOpen = 0;
		GameState.tileHeightC = 0;
		GameScreen.stopSound();
		tryAdvanceLevel();
		GameState.meterTimer = 0;
		// Applies only when questNotice is 0 and noticeState is outside 0 to 2; noticeState 9 then keeps it from
		// running again.
		if (GameState.petState == 0 &&
				GameState.questNotice == 0 &&
				GameState.noticeState != 0 &&
				GameState.noticeState != 1 &&
				GameState.noticeState != 2) {
			GameState.questNotice = 1;
			GameState.noticeState = 9;
			GameState.roomTipIndex = Draw.randomRange(24, 30);
			GameState.messageTimer = 0;
		}
		// sum of the five lowest decimal digits
		va_cnt = (GameState.playLog % 10) + ((GameState.playLog % 100) / 10) +
				(((GameState.playLog % 1000)) / 100) +
				(((GameState.playLog % 10000)) / 1000) +
				(((GameState.playLog % 100000)) / 10000);
		// Setting playLog to 100000 makes its five lowest digits all zero, so the digit sum is 0
		// and this branch stays off until playLog changes again.
		if (va_cnt >= 3 &&
				GameState.money + GameState.assetValue >= 3000000 && GameState.second % 10 == 0) {
			GameState.playLog = 100000;
			GameState.storyPage = 738;
			GameState.storyImage = 1;
			GameState.storyMode = 2;
			GameState.roomMode = 7;
			GameScreen.playSound(790);
		}
		// firstTheftDone acts as a once-only flag; it is set on both paths.
		if (GameState.firstTheftDone == 0 &&
				GameState.level >= 1 && GameState.visitorId == -1) {
			if (GameState.theftGuard == 0) {
				GameState.visitorTimer = 0;
				GameState.visitorId = 20;
				applyStageBonus();
				GameState.firstTheftDone = 1;
			} else {
				GameState.eventResult = 2;
				GameState.firstTheftDone = 1;
			}
		}
	}
	private static void updateMode() {
		switch (GameState.faceMood) {
		case 0: {
			// Mode 0 follows the current input mode; values above 4 leave both fields unchanged.
			GameState.faceMark = Draw.blink;
			if (Draw.blink == 1) {
				GameState.faceStyle = 1;
			} else {
				GameState.faceStyle = 0;
			}
			break;
		}
		case 1: {
			GameState.faceMark = 1;
			GameState.faceStyle = 0;
			break;
		}
		case 2: {
			GameState.faceMark = 0;
			GameState.faceStyle = 0;
			break;
		}
		case 3: {
			GameState.faceMark = 1;
			GameState.faceStyle = 1;
			break;
		}
		case 4: {
			GameState.faceMark = 1;
			GameState.faceStyle = 2;
			break;
		}
		}
	}
	private static void computeLayout() {
		if (120 < Draw.screenWidth) {
			/*x-axis centering*/
			GameState.viewLeft = ((Draw.screenWidth / 2) - 60);
			GameState.viewRight = ((Draw.screenWidth / 2) + 60);
		} else {
			GameState.viewLeft = 0;
			GameState.viewRight = Draw.screenWidth;
		}
		if (144 < Draw.screenHeight) {
			/*y-axis centering*/
			GameState.viewTop = ((Draw.screenHeight / 2) - 72);
			GameState.viewBottom = ((Draw.screenHeight / 2) + 72);
		} else {
			GameState.viewTop = 0;
			GameState.viewBottom = Draw.screenHeight;
			// On a screen shorter than 144 the area keeps its full height and ends at the bottom:
			// height 128 gives viewTop -16.
			if (144 > Draw.screenHeight) {
				GameState.viewTop = Draw.screenHeight - 144;
			}
		}
		GameState.centerX = (Draw.screenWidth / 2);
		GameState.centerY = (Draw.screenHeight / 2);
	}
	private void recordMiniGame() {
		switch (GameState.gameMode) {
		case 3: {
			if (GameState.dialogId == 2) {
				GameState.petStats[0] -= 2;
				GameState.petStats[1] -= 2;
				GameState.petStats[2] -= 2;
				GameState.petStats[3] -= 1;
				GameState.petStats[4] -= 1;
				GameState.petStats[5] += 3;
			} else if (GameState.dialogId == 5) {
				GameState.petStats[0] -= 4;
				GameState.petStats[1] -= 4;
				GameState.petStats[2] -= 4;
				GameState.petStats[3] -= 1;
				GameState.petStats[4] -= 1;
				GameState.petStats[5] -= 2;
			}
			break;
		}
		case 4: {
			if (GameState.dialogId == 11) {
				GameState.petStats[0] -= 2;
				GameState.petStats[1] -= 2;
				GameState.petStats[2] -= 3;
				GameState.petStats[3] -= 1;
				GameState.petStats[4] -= 1;
				GameState.petStats[5] -= 2;
			} else if (GameState.dialogId == 14) {
				GameState.petStats[0] -= 1;
				GameState.petStats[1] -= 4;
				GameState.petStats[2] -= 1;
				GameState.petStats[3] -= 2;
				GameState.petStats[4] -= 3;
				GameState.petStats[5] -= 4;
			}
			break;
		}
		case 5: {
			if (GameState.dialogId == 17 ||
					GameState.dialogId == 20) {
				GameState.petStats[0] -= 4;
				GameState.petStats[1] -= 4;
				GameState.petStats[2] -= 4;
				GameState.petStats[3] -= 3;
				GameState.petStats[4] -= 3;
				GameState.petStats[5] -= 4;
			}
			break;
		}
		case 6: {
			if (GameState.dialogId == 26) {
				GameState.petStats[0] -= 4;
				GameState.petStats[1] -= 5;
				GameState.petStats[2] -= 2;
				GameState.petStats[3] -= 2;
				GameState.petStats[4] -= 2;
				GameState.petStats[5] -= 2;
			} else if (GameState.dialogId == 29) {
				GameState.petStats[0] -= 6;
				GameState.petStats[1] -= 5;
				GameState.petStats[2] -= 6;
				GameState.petStats[3] -= 2;
				GameState.petStats[4] -= 2;
				GameState.petStats[5] -= 2;
			}
			break;
		}
		case 7: {
			if (GameState.dialogId == 35) {
				GameState.petStats[0] -= 7;
				GameState.petStats[1] -= 7;
				GameState.petStats[2] -= 7;
				GameState.petStats[3] -= 3;
				GameState.petStats[4] -= 3;
				GameState.petStats[5] -= 5;
			}
			break;
		}
		}
		// Clamping runs for every gameMode, even when no penalty applied.
		clampStats();
	}
	private void checkPlayCountBonus() {

		if (GameState.quest >= 10) {
			switch (GameState.gameMode) {
			case 3:
				// Each gameMode checks its own byte among 5 to 9 and marks counter 0 to 4, which
				// advanceBonusCooldown later clears; visitorId 15 to 19 falls to the default step of
				// applyStageBonus.
				if (GameState.playCounters[5] >= 10) {
					GameState.visitorId = 15;
					GameState.visitorTimer = 0;
					applyStageBonus();
					GameState.playCounters[0]++;
				}
				break;
			case 4:
				if (GameState.playCounters[6] >= 15) {
					GameState.visitorId = 16;
					GameState.visitorTimer = 0;
					applyStageBonus();
					GameState.playCounters[1]++;
				}
				break;
			case 5:
				if (GameState.playCounters[7] >= 30) {
					GameState.visitorId = 17;
					GameState.visitorTimer = 0;
					applyStageBonus();
					GameState.playCounters[2]++;
				}
				break;
			case 6:
				if (GameState.playCounters[8] >= 15) {
					GameState.visitorId = 18;
					GameState.visitorTimer = 0;
					applyStageBonus();
					GameState.playCounters[3]++;
				}
				break;
			case 7:
				if (GameState.playCounters[9] >= 15) {
					GameState.visitorId = 19;
					GameState.visitorTimer = 0;
					applyStageBonus();
					GameState.playCounters[4]++;
				}
				break;
			}
		}
	}
	private static void advanceBonusCooldown() {
		int i;
		int progress;
		if (GameState.quest >= 10) {
			// Only the first nonzero counter advances per call; it goes 1 to 2, then 3 exceeds 2,
			// so it resets to 0 and clears its paired threshold byte at 5 + i.
			for (i = 0; i < 5; i++) {
				if ((progress = GameState.playCounters[i]) > 0) {
					progress = (byte) (progress + 1);
					if (progress > 2) {
						progress = 0;
						GameState.playCounters[5 + i] = 0;
					}
					GameState.playCounters[i] = (byte) progress;
					return;
				}
			}

		}
	}
	private void tickTimer() {
		switch (GameState.miniState) {
		case 0:
		case 2: {
			// miniSeconds counts down by secondChanged; once it goes negative, state 0 moves to 1 and
			// state 2 to 6, and the tempo is held at 0.
			GameState.miniSeconds -= GameState.secondChanged;
			if (GameState.miniSeconds < 0) {
				if (GameState.miniState == 0) {
					GameState.miniState = 1;
				} else if (GameState.miniState == 2) {
					GameState.miniState = 6;
					GameState.animState = 19;
					GameState.miniMessage = Draw.randomRange(14, 18);
					setCounters(0, 1, 14);
					GameScreen.playSound(809);
				}
				GameState.miniSeconds = 0;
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
			GameState.cardValues[i] = 0xFF;
			GameState.cardFrames[i] = 0xFF;
			GameState.cardPartners[i] = 0xFF;
			GameState.cardStates[i] = 4;
		}
		// miniLevel picks which of the 16 cells start active (cardFrames 0) and sets cardsLeft
		// to that count: 4, 8, 8, 12, then all 16 from 4 up.
		for (i = 0; i <= 15; i++) {
			if (GameState.miniLevel == 0) {
				if (i == 5 ||
						i == 6 ||
						i == 9 ||
						i == 10) {
					GameState.cardFrames[i] = 0;
				}
				GameState.cardsLeft = 4;
			} else if (GameState.miniLevel == 1) {
				if (i >= 4 &&
						i <= 11) {
					GameState.cardFrames[i] = 0;
				}
				GameState.cardsLeft = 8;
			} else if (GameState.miniLevel == 2) {
				if (i == 5 ||
						i == 6 ||
						i == 9 ||
						i == 10 ||
						i == 1 ||
						i == 2 ||
						i == 13 ||
						i == 14) {
					GameState.cardFrames[i] = 0;
				}
				GameState.cardsLeft = 8;
			} else if (GameState.miniLevel == 3) {
				if (i == 0 ||
						i == 3 ||
						i == 12 ||
						i == 15) {
				} else {
					GameState.cardFrames[i] = 0;
				}
				GameState.cardsLeft = 12;
			} else if (GameState.miniLevel >= 4) {
				GameState.cardFrames[i] = 0;
				GameState.cardsLeft = 16;
			}
		}
		iii = 8;
		// how often each value has been placed; each may appear at most twice
		int[] va_ab = new int[iii];
		for (i = 0; i <= 8 - 1; i++) {
			va_ab[i] = 0;
		}
		for (i = 0; i <= 15; i++) {
			if (GameState.cardFrames[i] == 0) {
				// This loop ends only when a drawn value has fewer than two uses, so each
				// miniLevel's draw range must offer at least half as many values as it has
				// active cells, and va_ab's size of 8 caps the range.
				while (GameState.cardValues[i] == 0xFF) {
					if (GameState.miniLevel == 0) {
						GameState.miniPick = Draw.randomRange(0, 2);
					}
					if (GameState.miniLevel == 1) {
						GameState.miniPick = Draw.randomRange(0, 4);
					}
					if (GameState.miniLevel == 2) {
						GameState.miniPick = Draw.randomRange(0, 4);
					}
					if (GameState.miniLevel == 3) {
						GameState.miniPick = Draw.randomRange(0, 6);
					}
					if (GameState.miniLevel >= 4) {
						GameState.miniPick = Draw.randomRange(0, 8);
					}
					if (va_ab[GameState.miniPick] < 2) {
						va_ab[GameState.miniPick]++;
						GameState.cardValues[i] = GameState.miniPick;
					}
				}
			}
		}
		GameState.miniY = 5;
		// cardShowTimes is read only up to index 14; higher levels use a fixed tempo of 5.
		if (GameState.miniLevel <= 14) {
			GameState.miniSeconds = GameState.cardShowTimes[GameState.miniLevel];
		} else {
			GameState.miniSeconds = 5;
		}
	}
	private void updateBoard() {
		int i;
		int i_max = 15;
		for (i = 0; i <= i_max; i++) {
			if (GameState.cardFrames[i] != 0xFF) {
				// Each cardStates state moves length one step per call within its own range: state
				// 0 grows to 6, state 1 shrinks to 0, state 2 grows to 10, states 3 and 5 grow to
				// 7.
				if (GameState.cardStates[i] == 0) {
					if (GameState.cardFrames[i] >= 0 &&
							GameState.cardFrames[i] <= 5) {
						GameState.cardFrames[i]++;
					}
				} else if (GameState.cardStates[i] == 1) {
					if (GameState.cardFrames[i] >= 1 &&
							GameState.cardFrames[i] <= 6) {
						GameState.cardFrames[i]--;
					}
				} else if (GameState.cardStates[i] == 2) {
					if (GameState.cardFrames[i] >= 0 &&
							GameState.cardFrames[i] <= 9) {
						GameState.cardFrames[i]++;
					}
				} else if (GameState.cardStates[i] == 3 || GameState.cardStates[i] == 5) {
					if (GameState.cardFrames[i] >= 0 &&
							GameState.cardFrames[i] <= 6) {
						GameState.cardFrames[i]++;
					}
				}
			}
		}

		// State 1 makes every cell shrink; once cell 10 reaches 0, state 2 begins with a new
		// tempo.
		if (GameState.miniState == 1) {
			for (i = 0; i <= 15; i++) {
				GameState.cardStates[i] = 1;
			}
			if (GameState.cardFrames[10] == 0) {
				GameState.miniState = 2;
			}
			if (GameState.miniState == 2) {
				if (GameState.miniLevel <= 14) {
					GameState.miniSeconds = GameState.cardPlayTimes[GameState.miniLevel];
				} else {
					// Beyond level 14 the tempo falls by one per level: miniLevel 17 gives
					// cardPlayTimes[14] - 3.
					GameState.miniSeconds = GameState.cardPlayTimes[14] - (GameState.miniLevel - 14);
				}
				GameState.animState = 20;
			}
		} else if (GameState.miniState == 2) {
			for (i = 0; i <= 15; i++) {
				if (GameState.cardFrames[i] != 0xFF) {
					// cardPartners holds a partner cell index; at length 7 both partners drop to
					// 6, and state 3 sends them on to 10 while state 5 sends them back down.
					if (GameState.cardFrames[i] == 7) {
						if (GameState.cardPartners[i] != 0xFF) {
							if (GameState.cardStates[i] == 3) {
								GameState.cardFrames[i] = 6;
								GameState.cardFrames[GameState.cardPartners[i]] = 6;
								GameState.cardStates[i] = 2;
								GameState.cardStates[GameState.cardPartners[i]] = 2;
							} else if (GameState.cardStates[i] == 5) {
								GameState.cardFrames[i] = 6;
								GameState.cardFrames[GameState.cardPartners[i]] = 6;
								GameState.cardStates[i] = 1;
								GameState.cardStates[GameState.cardPartners[i]] = 1;
							}
						}
					}
					// Reaching 10 removes the cell, counts it in miniScore and uses up one
					// cardsLeft; the last one moves miniState to 3.
					if (GameState.cardFrames[i] == 10) {
						GameState.cardFrames[i] = 0xFF;
						GameState.miniScore++;
						GameState.cardsLeft--;
						if (GameState.cardsLeft == 0) {
							GameState.miniState = 3;
							GameState.animState = 13;
							GameState.miniMessage = Draw.randomRange(11, 14);
							setCounters(0, 0, 8);
							GameScreen.playSound(808);
						} else {
							GameScreen.playSound(791);
						}
					}
				}
			}
		} else if (GameState.miniState == 5) {
			// State 5 waits for cell 10 to reach 6 before returning to state 0.
			if (GameState.cardFrames[10] == 6) {
				GameState.miniState = 0;
			}
			if (GameState.miniState == 0) {
				GameState.miniMessage = Draw.randomRange(0, 5);
				if (GameState.miniLevel <= 14) {
					GameState.miniSeconds = GameState.cardShowTimes[GameState.miniLevel];
				} else {
					GameState.miniSeconds = 5;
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
			if (GameState.cardFrames[i] != 0xFF) {
				i++;
			} else {
				GameState.cardFrames[i] = Draw.randomRange(0, 8);
				if (GameState.miniLevel <= 4) {
					// For obstacleStartShifts 2 this gives 132 + 24 = 156; above miniLevel 4 this
					// happens only when chance(70) returns 1, though cardFrames is set either way.
					GameState.cardValues[i] = 132 + GameState.obstacleStartShifts[GameState.miniLevel] * 12;
					GameState.cardPartners[i] = 8;
					break;
				}
				GameState.miniPower = Draw.chance(70);
				if (GameState.miniPower == 1) {
					GameState.cardValues[i] = 132 + GameState.obstacleStartShifts[GameState.miniLevel] * 12;
					GameState.cardPartners[i] = 8;
					break;
				}
				break;
			}
		}
	}
	private static void moveCursor() {
		// miniDirection picks the direction: 1 to 3 lower F, 5 to 7 raise it, 1, 7 and 8 lower E, 3 to
		// 5 raise E.
		if (GameState.miniDirection <= 3) {
			GameState.miniY -= GameState.miniSpeed;
		}
		if ((GameState.miniDirection >= 5 &&
				GameState.miniDirection < 8)) {
			GameState.miniY += GameState.miniSpeed;
		}
		if ((GameState.miniDirection == 1 ||
				GameState.miniDirection == 8 ||
				GameState.miniDirection == 7)) {
			GameState.miniX -= GameState.miniSpeed;
		}
		if (GameState.miniDirection >= 3 &&
				GameState.miniDirection <= 5) {
			GameState.miniX += GameState.miniSpeed;
		}
		// wrap around at the edges
		if (GameState.miniX < 0) {
			// One step past an edge jumps to the opposite edge instead of keeping the overshoot:
			// miniX of -3 becomes 125.
			GameState.miniX = 125;
		} else if (GameState.miniX > 125) {
			GameState.miniX = 0;
		}
		if (GameState.miniY < 0) {
			GameState.miniY = 110;
		} else if (GameState.miniY > 110) {
			GameState.miniY = 0;
		}
	}


    /**
     * This starts at -1 so the first call takes the loading path whenever gameMode holds any
     * other value.
     */
    private static int lastGameMode = -1;

    /**
     * This runs one frame. A change of gameMode costs one frame that only shows the loading text
     * and skips beginFrame and the frame counter. After that come the stage and bonus checks, the
     * screen for gameMode, the overlays, the mask around the play area, the corner labels and the
     * sound requests.
     */
    final void runFrame() {
        // The first frame after a mode change only clears the screen and shows the loading text
        if (lastGameMode != GameState.gameMode) {
            lastGameMode = GameState.gameMode;
            Draw.clearScreen(0);
            Draw.selectBuffer(0);
            Draw.drawTextId(GameState.centerX, GameState.centerY, 878, 3);
            // Returning here skips beginFrame and all updates, so nothing advances on the
            // switching frame.
            return;
        }
        beginFrame();
        // frameCount is pre-incremented once per frame. Every counter below is a remainder of that
        // one value, so they stay in phase. For example, frame 36 gives frameCycle5 1, frameCycle9 0,
        // frameCycle18 0, blink 0, frameCycle 0 and stepCycle 0. blink alternates 0/1 and frameCycle runs 0, 1, 2.
        GameState.frameCycle5 = ++Draw.frameCount % 5;
        GameState.frameCycle9 = Draw.frameCount % 9;
        GameState.frameCycle10 = Draw.frameCount % 10;
        GameState.frameCycle12 = Draw.frameCount % 12;
        GameState.frameCycle15 = Draw.frameCount % 15;
        GameState.frameCycle18 = Draw.frameCount % 18;
        Draw.blink = Draw.frameCount % 2;
        Draw.frameCycle = Draw.frameCount % 3;
        Draw.stepCycle = Draw.frameCount % 6;
        Draw.readClock(GameState.clockValues);
        // readClock fills clockValues. Index 2 feeds secondChanged, index 1 feeds minuteChanged and
        // index 0 feeds hourChanged below. Many counters in this method advance by secondChanged, so
        // they step once per change of clockValues[2] and not once per frame.
        GameState.second = GameState.clockValues[2];
        GameState.minute = GameState.clockValues[1];
        GameState.hour = GameState.clockValues[0];
        // Each flag is 1 only on the frame where its source value changed
        if (GameState.lastSecond == GameState.second) {
            GameState.secondChanged = 0;
        } else {
            GameState.lastSecond = GameState.second;
            GameState.secondChanged = 1;
        }
        if (GameState.lastMinute == GameState.minute) {
            GameState.minuteChanged = 0;
        } else {
            GameState.lastMinute = GameState.minute;
            GameState.minuteChanged = 1;
        }
        if (GameState.lastHour == GameState.hour) {
            GameState.hourChanged = 0;
        } else {
            GameState.lastHour = GameState.hour;
            GameState.hourChanged = 1;
        }
        if (GameState.questCleared[GameState.quest] != 1) {
            // Stages advance only while noticeState is not 0, 1 or 3, petState is 4 and gameMode is 2.
            // targetSlot must be at most 240 before it indexes itemIds.
            if (GameState.questCleared[GameState.quest] == 0 && GameState.noticeState != 0 && GameState.noticeState != 3 && GameState.noticeState != 1 && GameState.petState == 4 && GameState.gameMode == 2 && GameState.targetSlot <= 240) {
                // Each stage from 4 to 8 needs one itemIds value at targetSlot plus a actionStep
                // threshold (35 for stage 4, 40 for the rest). On success the previous stage's
                // petStats entry becomes 50 and the next one becomes 1, in the chain [2], [0],
                // [5], [1], [4].
                switch (GameState.quest) {
                    case 4:
                        if (GameState.itemIds[GameState.targetSlot] == 1 && GameState.actionStep >= 35) {
                            GameState.questProgress = 0;
                            GameState.petStats[2] = 1;
                            // lastQuest must be taken before quest++ so that it names the
                            // stage just finished. The noticeState 1 dialog reads questRewards[lastQuest].
                            GameState.lastQuest = GameState.quest;
                            GameState.questCleared[GameState.quest] = 1;
                            GameState.quest++;
                            GameState.noticeState = 1;
                            GameState.questNotice = 2;
                        }
                        break;
                    case 5:
                        if (GameState.itemIds[GameState.targetSlot] == 36 && GameState.actionStep >= 40) {
                            GameState.questProgress = 0;
                            GameState.petStats[2] = 50;
                            GameState.lastQuest = GameState.quest;
                            GameState.questCleared[GameState.quest] = 1;
                            GameState.quest++;
                            GameState.noticeState = 1;
                            GameState.questNotice = 2;
                            GameState.petStats[0] = 1;
                        }
                        break;
                    case 6:
                        if (GameState.itemIds[GameState.targetSlot] == 0 && GameState.actionStep >= 40) {
                            GameState.questProgress = 0;
                            GameState.petStats[0] = 50;
                            GameState.lastQuest = GameState.quest;
                            GameState.questCleared[GameState.quest] = 1;
                            GameState.quest++;
                            GameState.noticeState = 1;
                            GameState.questNotice = 2;
                            GameState.petStats[5] = 1;
                            replaceOwnedReward();
                        }
                        break;
                    case 7:
                        if (GameState.itemIds[GameState.targetSlot] == 31 && GameState.actionStep >= 40) {
                            GameState.questProgress = 0;
                            GameState.petStats[5] = 50;
                            GameState.lastQuest = GameState.quest;
                            GameState.questCleared[GameState.quest] = 1;
                            GameState.quest++;
                            GameState.noticeState = 1;
                            GameState.questNotice = 2;
                            GameState.petStats[1] = 1;
                            replaceOwnedReward();
                        }
                        break;
                    case 8:
                        if (GameState.itemIds[GameState.targetSlot] == 19 && GameState.actionStep >= 40) {
                            GameState.questProgress = 0;
                            GameState.petStats[1] = 50;
                            GameState.lastQuest = GameState.quest;
                            GameState.questCleared[GameState.quest] = 1;
                            GameState.quest++;
                            GameState.noticeState = 1;
                            GameState.questNotice = 2;
                            GameState.petStats[4] = 1;
                        }
                        break;
                    default:
                        break;
                }
            }
            // milestonesShown steps from 0 to 4, one step per milestone. Step n needs level >= n + 1 and
            // clockValues[2] a multiple of 10. Once milestonesShown is 4 no branch matches. The noticeState 2 dialog
            // then shows string 177 + milestonesShown - 1, that is 177 to 180.
            if (GameState.noticeState != 0 && GameState.noticeState != 3 && GameState.noticeState != 1 && GameState.roomMode == 0) {
                if (GameState.milestonesShown == 0) {
                    if (GameState.level >= 1 && GameState.clockValues[2] % 10 == 0) {
                        GameState.noticeState = 2;
                        GameState.milestonesShown++;
                        playSound(797);
                    }
                } else if (GameState.milestonesShown == 1) {
                    if (GameState.level >= 2 && GameState.clockValues[2] % 10 == 0) {
                        GameState.noticeState = 2;
                        GameState.milestonesShown++;
                        playSound(797);
                    }
                } else if (GameState.milestonesShown == 2) {
                    if (GameState.level >= 3 && GameState.clockValues[2] % 10 == 0) {
                        GameState.noticeState = 2;
                        GameState.milestonesShown++;
                        playSound(797);
                    }
                } else if (GameState.milestonesShown == 3 && GameState.level >= 4 && GameState.clockValues[2] % 10 == 0) {
                    GameState.noticeState = 2;
                    GameState.milestonesShown++;
                    playSound(797);
                }
            }
        }
        switch (GameState.gameMode) {
            case 0:
                drawLogo();
                break;
            case 1:
                drawTitle();
                break;
            case 2:
                {
                    // dayPhaseTimer counts changes of clockValues[1]. On the third change rollDayPhase
                    // runs and the count starts again.
                    if (GameState.minuteChanged == 1) {
                        GameState.dayPhaseTimer++;
                    }
                    if (GameState.dayPhaseTimer >= 3) {
                        rollDayPhase();
                        GameState.dayPhaseTimer = 0;
                    }
                    switch (GameState.roomMode) {
                        case 0:
                            drawRoomFrame();
                            drawWallItems();
                            if (GameState.pauseMenu == 0) {
                                if (GameState.tourStep == 0) {
                                    updatePet();
                                }
                                updateMode();
                                applyAction();
                                updatePetFrame();
                            }
                            if (GameState.dayPhase != 2 || GameState.lightOn == 1) {
                                drawSprites();
                            }
                            drawEffects();
                            if (GameState.actionSlot == -1) {
                                drawActor();
                            }
                            drawObjects();
                            if (GameState.darkness > 3) {
                                drawTiledImage(751, GameState.viewLeft, GameState.viewTop, 120, 144);
                            }
                            drawHud();
                            if (GameState.pauseMenu == 0 && GameState.popup == 0) {
                                if (GameState.noticeState != 1 && GameState.noticeState != 2 && GameState.noticeState != 5 && GameState.noticeState != 6) {
                                    if (GameState.visitorId == -1) {
                                        if (GameState.speechType == 1) {
                                            drawBubble();
                                        }
                                        if (GameState.petState < 6) {
                                            if (GameState.speechType >= 2 && GameState.speechType <= 4) {
                                                drawWish();
                                            }
                                            if (GameState.questNotice == 1) {
                                                int textId = 0;
                                                Draw.setTextStyle(3, 20);
                                                if (GameState.noticeState == 0) {
                                                    // frameCycle18 is 1 on one frame in every 18, so an
                                                    // idle tip changes at most that often.
                                                    if (GameState.frameCycle18 == 1) {
                                                        GameState.roomTipIndex = Draw.randomRange(0, 6);
                                                    }
                                                    // animState 5, 7 or 8 together with petState 1 or 4 pins
                                                    // the tip to roomTipIndex 6. This overrides the roll just
                                                    // made.
                                                    if (GameState.animState >= 5 && GameState.animState <= 8 && GameState.animState != 6 && (GameState.petState == 1 || GameState.petState == 4)) {
                                                        GameState.roomTipIndex = 6;
                                                    }
                                                    textId = 169 + GameState.roomTipIndex;
                                                } else if (GameState.noticeState == 3) {
                                                    textId = 133 + GameState.lastQuest;
                                                } else if (GameState.noticeState == 4) {
                                                    // By the time noticeState 4 is shown, milestonesShown has already
                                                    // been incremented, so the -1 points at the
                                                    // milestone just reached.
                                                    textId = 186 + GameState.milestonesShown - 1;
                                                } else if (GameState.noticeState == 7) {
                                                    textId = 190;
                                                } else if (GameState.noticeState == 8) {
                                                    textId = 191;
                                                } else if (GameState.noticeState == 9) {
                                                    textId = 192 + GameState.roomTipIndex;
                                                    // The noticeState 9 text ends once messageTimer passes
                                                    // questTipTime. noticeState -1 and questNotice 0 stop it from
                                                    // being chosen again.
                                                    if (GameState.messageTimer > GameState.questTipTime) {
                                                        GameState.questNotice = 0;
                                                        GameState.noticeState = -1;
                                                    }
                                                }
                                                drawMessage(Texts.get(textId));
                                            }
                                        }
                                    }
                                } else {
                                    clearText();
                                    if (GameState.noticeState == 1) {
                                        // The heading depends on questRewards[lastQuest]: 854 above
                                        // 10, 855 at exactly 10, 856 below. Values below 10 other
                                        // than 1, 2, 3, 4 and 9 add no second line.
                                        if (GameState.questRewards[GameState.lastQuest] > 10) {
                                            appendLine(854);
                                        } else if (GameState.questRewards[GameState.lastQuest] == 10) {
                                            appendLine(855);
                                        } else {
                                            appendLine(856);
                                        }
                                        // Values of 1000 and up are printed as a number through
                                        // format 864. Values 900 to 999 name string 318 + (value -
                                        // 900). For example, 915 selects string 333.
                                        if (GameState.questRewards[GameState.lastQuest] < 1000) {
                                            if (GameState.questRewards[GameState.lastQuest] == 10) {
                                                if (GameState.questProgress > 0) {
                                                    appendString(857);
                                                }
                                                if (GameState.questProgress == 0) {
                                                    appendString(858);
                                                }
                                            } else if (GameState.questRewards[GameState.lastQuest] < 10) {
                                                switch (GameState.questRewards[GameState.lastQuest]) {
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
                                            } else if (GameState.questRewards[GameState.lastQuest] == 917) {
                                                if (GameState.lastPlayed[1] >= 3 && GameState.lastPlayed[1] <= 5) {
                                                    GameState.questRewards[GameState.lastQuest] = 914;
                                                } else if (GameState.lastPlayed[1] >= 6 && GameState.lastPlayed[1] <= 8) {
                                                    GameState.questRewards[GameState.lastQuest] = 915;
                                                } else if (GameState.lastPlayed[1] >= 9 && GameState.lastPlayed[1] <= 11) {
                                                    GameState.questRewards[GameState.lastQuest] = 916;
                                                } else {
                                                    GameState.questRewards[GameState.lastQuest] = 917;
                                                }
                                                replaceOwnedReward();
                                                if (GameState.questRewards[GameState.lastQuest] >= 1000) {
                                                    appendText(GameState.formatted = Draw.formatText(864, GameState.questRewards[GameState.lastQuest]));
                                                } else {
                                                    appendString(318 + (GameState.questRewards[GameState.lastQuest] - 900));
                                                    appendText(" ");
                                                    appendString(865);
                                                }
                                            } else {
                                                appendString(318 + (GameState.questRewards[GameState.lastQuest] - 900));
                                                if (GameState.questRewards[GameState.lastQuest] - 900 != 0 && GameState.questRewards[GameState.lastQuest] - 900 != 19
                                                        && GameState.questRewards[GameState.lastQuest] - 900 != 20 && GameState.questRewards[GameState.lastQuest] - 900 != 18
                                                        && GameState.questRewards[GameState.lastQuest] - 900 != 47 && GameState.questRewards[GameState.lastQuest] - 900 != 48
                                                        && GameState.questRewards[GameState.lastQuest] - 900 != 49 && GameState.questRewards[GameState.lastQuest] - 900 != 45) {
                                                    appendText(" ");
                                                    appendString(865);
                                                } else {
                                                    appendText(" ");
                                                    appendString(865);
                                                }
                                            }
                                        } else {
                                            appendText(GameState.formatted = Draw.formatText(864, GameState.questRewards[GameState.lastQuest]));
                                        }
                                    } else if (GameState.noticeState == 2) {
                                        appendLine(869);
                                        appendString(177 + GameState.milestonesShown - 1);
                                    } else if (GameState.noticeState == 5) {
                                        appendLine(869);
                                        appendString(181);
                                    } else if (GameState.noticeState == 6) {
                                        appendLine(869);
                                        appendString(182);
                                    }
                                    // The right label is cleared and the left one set, so the
                                    // dialog shows only label 758.
                                    drawMenuDialog(Draw.textBuffer.toString(), null, -1);
                                    GameState.leftSoftKey = 758;
                                    GameState.rightSoftKey = -1;
                                }
                            }
                            // Finishing noticeState 3 at stage 10 or later moves on to noticeState 9. Its
                            // roomTipIndex roll has two ranges, so it can reach texts 192 to 215.
                            // messageTimer is zeroed so noticeState 9 runs for a full questTipTime again.
                            // Earlier stages go back to noticeState 0 with a new variant.
                            if (GameState.noticeState == 3 && GameState.messageTimer > GameState.questTipTime) {
                                if (GameState.quest >= 10) {
                                    GameState.questNotice = 1;
                                    GameState.noticeState = 9;
                                    if (Draw.randomRange(0, 2) == 0) {
                                        GameState.roomTipIndex = Draw.randomRange(6, 24);
                                    } else {
                                        GameState.roomTipIndex = Draw.randomRange(0, 6);
                                    }
                                    GameState.messageTimer = 0;
                                } else {
                                    GameState.roomTipIndex = Draw.randomRange(0, 6);
                                    GameState.noticeState = 0;
                                }
                            }
                            if ((GameState.noticeState == 4 || GameState.noticeState == 7 || GameState.noticeState == 8) && GameState.messageTimer > GameState.questTipTime) {
                                GameState.noticeState = -1;
                                GameState.questNotice = 0;
                            }
                            drawExpBar();
                            // The gauge appears only for stages 21 to 26 not yet marked done in
                            // questCleared.
                            if (GameState.quest >= 21 && GameState.quest <= 26 && GameState.questCleared[GameState.quest] == 0) {
                                drawStageBar();
                            }
                            if (GameState.phoneState >= 0) {
                                drawDialog();
                            }
                            if (GameState.barTimer < 15) {
                                drawStatusBar();
                            }
                            if (GameState.meterTimer < 15) {
                                drawMeter();
                            }
                            break;
                        case 1:
                            drawRoomFrame();
                            drawWallItems();
                            if (GameState.dayPhase != 2 || GameState.lightOn == 1) {
                                drawSprites();
                            }
                            drawEffects();
                            drawObjects();
                            if (GameState.darkness > 3) {
                                drawTiledImage(751, GameState.viewLeft, GameState.viewTop, 120, 144);
                            }
                            GameState.animState = 0;
                            updateMode();
                            applyAction();
                            drawHud();
                            drawProfile();
                            break;
                        case 2:
                            drawShop();
                            if (GameState.questOffer > 10) {
                                drawRank();
                            }
                            break;
                        case 3:
                            drawSell();
                            break;
                        case 4:
                            drawRoomFrame();
                            drawWallItems();
                            if (GameState.heldKey != -1) {
                                // Move the selected item, undoing the step when it would leave the area
                                switch (GameState.heldKey) {
                                    case 2:
                                    case 18:
                                        GameState.itemY[GameState.selectedItem] -= 2;
                                        if (GameState.itemIds[GameState.selectedItem] >= 23 && GameState.itemIds[GameState.selectedItem] <= 26) {
                                            if (88 > GameState.itemY[GameState.selectedItem] + GameState.itemFootOffsets[GameState.itemIds[GameState.selectedItem]]) {
                                                GameState.itemY[GameState.selectedItem] += 2;
                                            }
                                            break;
                                        }
                                        if (83 > GameState.itemY[GameState.selectedItem] + GameState.itemFootOffsets[GameState.itemIds[GameState.selectedItem]]) {
                                            GameState.itemY[GameState.selectedItem] += 2;
                                        }
                                        break;
                                    case 4:
                                    case 16:
                                        GameState.itemX[GameState.selectedItem] -= 2;
                                        if (5 > GameState.itemX[GameState.selectedItem] - GameState.itemHalfWidths[GameState.itemIds[GameState.selectedItem]]) {
                                            GameState.itemX[GameState.selectedItem] += 2;
                                        }
                                        break;
                                    case 6:
                                    case 17:
                                        GameState.itemX[GameState.selectedItem] += 2;
                                        if (114 < GameState.itemX[GameState.selectedItem] + GameState.itemHalfWidths[GameState.itemIds[GameState.selectedItem]]) {
                                            GameState.itemX[GameState.selectedItem] -= 2;
                                        }
                                        break;
                                    case 8:
                                    case 19:
                                        GameState.itemY[GameState.selectedItem] += 2;
                                        if (108 < GameState.itemY[GameState.selectedItem] + GameState.itemFootOffsets[GameState.itemIds[GameState.selectedItem]]) {
                                            GameState.itemY[GameState.selectedItem] -= 2;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            if (GameState.dayPhase != 2 || GameState.lightOn == 1) {
                                drawSprites();
                            }
                            drawEffects();
                            drawActor();
                            drawObjects();
                            if (GameState.darkness > 3) {
                                drawTiledImage(751, GameState.viewLeft, GameState.viewTop, 120, 144);
                            }
                            drawHud();
                            drawSelectedItem();
                            break;
                        case 5:
                            drawCategoryMenu();
                            GameState.animState = 0;
                            updateMode();
                            applyAction();
                            if (GameState.questOffer >= 1 && GameState.questOffer <= 10) {
                                drawRank();
                            }
                            drawHud();
                            break;
                        case 6:
                            updatePet();
                            applyAction();
                            updateMode();
                            updatePetFrame();
                            drawRoomFrame();
                            drawWallItems();
                            if (GameState.dayPhase != 2 || GameState.lightOn == 1) {
                                drawSprites();
                            }
                            drawEffects();
                            drawObjects();
                            drawBath();
                            if (GameState.darkness > 3) {
                                drawTiledImage(751, GameState.viewLeft, GameState.viewTop, 120, 144);
                            }
                            drawHud();
                            drawActor();
                            break;
                        case 7:
                            drawRoomFrame();
                            drawWallItems();
                            if (GameState.dayPhase != 2 || GameState.lightOn == 1) {
                                drawSprites();
                            }
                            drawEffects();
                            drawObjects();
                            drawTiledImage(751, GameState.viewLeft, GameState.viewTop, 120, 144);
                            updateMode();
                            applyAction();
                            if (GameState.storyMode == 1) {
                                drawStoryIntro();
                            }
                            if (GameState.storyMode == 2) {
                                GameState.animState = 13;
                                drawStory();
                            }
                            if (GameState.storyMode == 3) {
                                GameState.animState = 27;
                                drawStoryEnd();
                            }
                            drawHud();
                            break;
                        case 8:
                            if (GameState.pauseMenu == 0 && GameState.popup != 63 && GameState.dialogOpen != 1) {
                                if (GameState.miniState == 0) {
                                    // miniScore goes up once per change of clockValues[2] and
                                    // raises the speed cap. For example, miniScore 8 gives a cap
                                    // of 14.
                                    GameState.miniScore += GameState.secondChanged;
                                    GameState.miniSpeedY += 2;
                                    int maxSpeed = 10 + GameState.miniScore / 2;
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
                                    GameState.miniX += GameState.miniSpeedX / 3;
                                    GameState.miniY += GameState.miniSpeedY / 3;
                                    // The sides at 0 and 120 and the top at 0 reflect the speed.
                                    // Reaching 105 on y ends the round instead (miniState 2).
                                    if (GameState.miniX < 0) {
                                        GameState.miniX = 0;
                                        GameState.miniSpeedX = -GameState.miniSpeedX;
                                    }
                                    if (GameState.miniX > 120) {
                                        GameState.miniX = 120;
                                        GameState.miniSpeedX = -GameState.miniSpeedX;
                                    }
                                    if (GameState.miniY < 0) {
                                        GameState.miniY = 0;
                                        GameState.miniSpeedY = -GameState.miniSpeedY;
                                    }
                                    if (GameState.miniY >= 105) {
                                        GameState.miniY = 105;
                                        GameState.miniState = 2;
                                        setCounters(0, 7, 39);
                                        playSound(808);
                                        // itemRequiredLevel[38] is cleared when used, so this bonus fires
                                        // at most once until something sets it again.
                                        // bestScores[1] keeps the best miniScore.
                                        if (GameState.itemRequiredLevel[38] != 0 && GameState.quest != 33 && GameState.miniScore > GameState.secondRecordLimit) {
                                            GameState.itemRequiredLevel[38] = 0;
                                            GameState.noticeState = 6;
                                        }
                                        if (GameState.bestScores[1] < GameState.miniScore) {
                                            GameState.bestScores[1] = GameState.miniScore;
                                        }
                                    }
                                }
                            }
                            drawNumberGrid();
                            GameState.animState = 0;
                            updateMode();
                            applyAction();
                            drawHud();
                            break;
                        case 9:
                            if (GameState.pauseMenu == 0 && GameState.popup != 63 && GameState.dialogOpen == 0) {
                                if (GameState.miniState == 0) {
                                    if (GameState.secondChanged == 1) {
                                        GameState.animState = 0;
                                    }
                                    // Pressing against the current motion slows by 2 per frame,
                                    // and moving with it speeds up by 1, within ±6. For example,
                                    // from +6 under miniDirection 0: 4, 2, 0, -1, -2 and so on down to
                                    // -6.
                                    if (GameState.miniDirection == 0) {
                                        if (GameState.miniSpeed > 0) {
                                            GameState.miniSpeed -= 2;
                                        } else {
                                            GameState.miniSpeed--;
                                        }
                                        if (GameState.miniSpeed <= -6) {
                                            GameState.miniSpeed = -6;
                                        }
                                    } else if (GameState.miniDirection == 1) {
                                        if (GameState.miniSpeed < 0) {
                                            GameState.miniSpeed += 2;
                                        } else {
                                            GameState.miniSpeed++;
                                        }
                                        if (GameState.miniSpeed >= 6) {
                                            GameState.miniSpeed = 6;
                                        }
                                    }
                                    // Wrap around the screen edges
                                    if ((GameState.miniX += GameState.miniSpeed) < 0) {
                                        GameState.miniX = 120;
                                    } else if (GameState.miniX > 120) {
                                        GameState.miniX = 0;
                                    }
                                    // The loop runs over targetCapacity slots, 0 to targetCapacity - 1
                                    // inclusive.
                                    for (int i = 0; i <= GameState.targetCapacity - 1; i++) {
                                        // Falling items speed up by 2 per frame up to 12. A catch
                                        // needs targetPosY of at least 100 and x strictly within 6
                                        // of miniX. Type 1 scores. Any other type ends the round
                                        // and records the best miniScore in bestScores[0]. A slot
                                        // is freed on a catch or once it passes 110.
                                        if (GameState.targetStates[i] != 255) {
                                            GameState.targetPosY[i] += GameState.targetSpeeds[i];
                                            GameState.targetSpeeds[i] += 2;
                                            if (GameState.targetSpeeds[i] >= 12) {
                                                GameState.targetSpeeds[i] = 12;
                                            }
                                            if (GameState.targetPosY[i] >= 100 && GameState.targetPosX[i] + 6 > GameState.miniX && GameState.targetPosX[i] - 6 < GameState.miniX) {
                                                if (GameState.targetStates[i] == 1) {
                                                    GameState.miniScore++;
                                                    GameState.miniSeconds = 0;
                                                    playSound(792);
                                                    GameState.animState = 3;
                                                } else {
                                                    GameState.miniState = 4;
                                                    setCounters(0, 7, 47);
                                                    playSound(803);
                                                    // itemRequiredLevel[37] is consumed on first use, so this
                                                    // noticeState 5 bonus fires at most once.
                                                    if (GameState.itemRequiredLevel[37] != 0 && GameState.quest != 32 && GameState.miniScore > GameState.firstRecordLimit) {
                                                        GameState.itemRequiredLevel[37] = 0;
                                                        GameState.noticeState = 5;
                                                    }
                                                    if (GameState.bestScores[0] < GameState.miniScore) {
                                                        GameState.bestScores[0] = GameState.miniScore;
                                                    }
                                                    GameState.animState = 19;
                                                }
                                                GameState.targetStates[i] = 255;
                                            }
                                            if (GameState.targetPosY[i] >= 110) {
                                                GameState.targetStates[i] = 255;
                                            }
                                        }
                                    }
                                    // Spawning happens on one frame in three. The check runs
                                    // before spawned++, so miniScore / 10 + 1 free slots are
                                    // filled. For example, miniScore 23 gives 3 items, and 50 or
                                    // more gives 6. x positions are multiples of 10 and start
                                    // heights are zero or negative.
                                    if (Draw.frameCycle == 1) {
                                        int spawned = 0;
                                        for (int i = 0; i <= GameState.targetCapacity - 1; i++) {
                                            if (GameState.targetStates[i] == 255) {
                                                GameState.targetPosX[i] = Draw.randomRange(0, 12) * 10;
                                                GameState.targetPosY[i] = -Draw.randomRange(0, 20);
                                                GameState.targetStates[i] = Draw.randomRange(0, 2);
                                                GameState.targetSpeeds[i] = 0;
                                                GameState.colorCount++;
                                                if (GameState.miniScore < 50 ? spawned >= GameState.miniScore / 10 : spawned >= 5) {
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
                            if (GameState.dayPhase != 2 || GameState.lightOn == 1) {
                                drawSprites();
                            }
                            drawEffects();
                            drawObjects();
                            if (GameState.darkness > 3) {
                                drawTiledImage(751, GameState.viewLeft, GameState.viewTop, 120, 144);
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
                                if (GameState.dayPhase != 2 || GameState.lightOn == 1) {
                                    drawSprites();
                                }
                                drawEffects();
                                if (GameState.actionSlot == -1) {
                                    drawActor();
                                }
                                drawObjects();
                                if (GameState.darkness > 3) {
                                    drawTiledImage(751, GameState.viewLeft, GameState.viewTop, 120, 144);
                                }
                                GameState.animState = 27;
                                updateMode();
                                applyAction();
                                drawHud();
                                if (GameState.questCleared[GameState.quest] == 1) {
                                    drawMessage(Texts.get(276 + GameState.tipIndex));
                                    break;
                                }
                                // The text fields are separated by "|". Stages 11 and up add
                                // string 874. Earlier stages show right label 762 instead.
                                String text = Texts.get(872) + Texts.get(0 + GameState.quest) + "|"
                                        + Texts.get(873) + Texts.get(36 + GameState.quest) + "|";
                                if (GameState.quest >= 11) {
                                    text = text + Texts.get(874);
                                } else {
                                    GameState.leftSoftKey = -1;
                                    GameState.rightSoftKey = 762;
                                }
                                drawMessage(text);
                                break;
                            }
                        case 13:
                            drawRoomFrame();
                            drawWallItems();
                            if (GameState.dayPhase != 2 || GameState.lightOn == 1) {
                                drawSprites();
                            }
                            drawEffects();
                            if (GameState.actionSlot == -1) {
                                drawActor();
                            }
                            drawObjects();
                            if (GameState.darkness > 3) {
                                drawTiledImage(751, GameState.viewLeft, GameState.viewTop, 120, 144);
                            }
                            drawStats();
                            GameState.animState = 27;
                            updateMode();
                            applyAction();
                            drawHud();
                            break;
                        default:
                            break;
                    }
                    if (GameState.storageOpen == 1) {
                        drawStorage();
                    }
                    if (GameState.deliveryStep >= 1 && (GameState.roomMode == 0 || GameState.roomMode == 6)) {
                        drawDelivery();
                    }
                    if (GameState.orderMenuOpen == 1) {
                        drawShopOrder();
                    }
                    if (GameState.popup >= 1) {
                        drawMessageBox();
                    }
                    if (GameState.visitorId >= 0) {
                        drawEventScene();
                    }
                    if (GameState.levelUpNotice == 1) {
                        drawLevelInfo();
                    }
                    if (GameState.eventResult != 0) {
                        drawEventResult();
                    }
                    Draw.readDate(GameState.lastPlayed);
                    GameState.bubbleX = GameState.petX - 4;
                    GameState.bubbleY = GameState.petY - 35;
                    // decayLevel goes up by one each time decayLevelPeriod changes of clockValues[2] have
                    // been counted, and stops at 3.
                    if ((GameState.decayLevelTimer += GameState.secondChanged) >= GameState.decayLevelPeriod) {
                        GameState.decayLevel++;
                        GameState.decayLevelTimer = 0;
                        if (GameState.decayLevel >= 3) {
                            GameState.decayLevel = 3;
                        }
                    }
                    // This runs on even frames only, while dialogId is 5 to 20. Each 5-step
                    // band picks the next 4 ints of rectTable: steps 5–9 use index 0, 10–14 use
                    // 4, 15–19 use 8 and 20 uses 12. So rectTable needs at least 16 entries.
                    if (GameState.tourStep == 1 && Draw.blink == 0 && GameState.dialogId >= 5 && GameState.dialogId <= 20) {
                        Draw.setColor(0);
                        int layoutIndex = 0 + ((GameState.dialogId - 5) / 5 << 2);
                        Draw.drawRect(GameState.viewLeft + GameState.rectTable[layoutIndex], GameState.viewTop + GameState.rectTable[layoutIndex + 1], GameState.viewLeft + GameState.rectTable[layoutIndex + 2], GameState.viewTop + GameState.rectTable[layoutIndex + 3]);
                    }
                    if (GameState.tourStep >= 1) {
                        drawEventNotice();
                    }
                    break;
                }
            case 3:
                {
                    if (GameState.pauseMenu == 0 && GameState.popup != 63 && GameState.miniState >= 10) {
                        // The 10 → 11 → resume sequence is the same in modes 3 to 7. It takes 4
                        // ticks of secondChanged in state 10 and then 2 in state 11. Subtracting 4
                        // rather than zeroing keeps any overshoot for state 11. Only the state
                        // that play resumes in differs: 0 here, 5 in mode 4, 1 in mode 5 and 2 in
                        // modes 6 and 7.
                        if (GameState.miniState == 10 && (GameState.resultTimer += GameState.secondChanged) >= 4) {
                            GameState.dialogId = 1;
                            GameState.miniState = 11;
                            GameState.resultTimer -= 4;
                        }
                        if (GameState.miniState == 11 && (GameState.resultTimer += GameState.secondChanged) >= 2) {
                            GameState.miniState = 0;
                            GameState.resultTimer = 0;
                            GameState.dialogOpen = 0;
                        }
                    }
                    if (GameState.pauseMenu == 0 && GameState.popup != 63 && GameState.dialogOpen == 0 && GameState.miniState == 1) {
                        GameState.miniCount++;
                        // miniCount counts frames within the current segment. It is incremented
                        // before the switch, so a segment ends when the count reaches 15
                        // (horizontal) or 6 (vertical). The reset to 0 then happens in that same
                        // frame, before the trail is recorded.
                        switch (GameState.miniDirection) {
                            case 0:
                                GameState.miniX += 2;
                                // At frame 13 a turn into vertical movement (runnerTurn 3) is
                                // either rolled or forced. It is forced once miniX + 15 reaches
                                // 105, that is from miniX 90, so the run cannot go past the right
                                // side.
                                if (GameState.miniCount == 13) {
                                    if ((GameState.miniPick = Draw.randomRange(0, 2)) == 0) {
                                        GameState.runnerTurn = 3;
                                    } else {
                                        GameState.runnerTurn = 255;
                                    }
                                    if (GameState.miniX + 15 >= 105) {
                                        GameState.runnerTurn = 3;
                                    }
                                    break;
                                }
                                if (GameState.miniCount >= 15) {
                                    if (GameState.runnerTurn != 3) {
                                        GameState.miniCount = 0;
                                        break;
                                    }
                                    GameState.miniCount = 0;
                                    GameState.miniDirection = 2;
                                }
                                break;
                            case 1:
                                GameState.miniX -= 2;
                                if (GameState.miniCount == 13) {
                                    if ((GameState.miniPick = Draw.randomRange(0, 2)) == 0) {
                                        GameState.runnerTurn = 2;
                                    } else {
                                        GameState.runnerTurn = 255;
                                    }
                                    // The turn is forced from miniX 30 down (miniX - 15 <= 15),
                                    // which mirrors the right-hand limit.
                                    if (GameState.miniX - 15 <= 15) {
                                        GameState.runnerTurn = 2;
                                    }
                                    break;
                                }
                                if (GameState.miniCount >= 15) {
                                    if (GameState.runnerTurn == 2) {
                                        GameState.miniCount = 0;
                                        GameState.miniDirection = 2;
                                    } else {
                                        GameState.miniCount = 0;
                                    }
                                }
                                break;
                            case 2:
                                GameState.miniY += 2;
                                // At frame 4 a vertical segment may pick the next horizontal
                                // direction (0 or 1). Otherwise runnerTurn becomes 255 and the
                                // vertical run continues. Positions at or beyond 15 and 105 force
                                // the direction that points back inward.
                                if (GameState.miniCount == 4) {
                                    if ((GameState.miniPick = Draw.randomRange(0, 3)) <= 1) {
                                        GameState.runnerTurn = GameState.miniPick;
                                        if (GameState.miniX <= 15) {
                                            GameState.runnerTurn = 0;
                                            GameState.miniPick = 0;
                                        }
                                        if (GameState.miniX >= 105) {
                                            GameState.runnerTurn = 1;
                                            GameState.miniPick = 1;
                                        }
                                        break;
                                    }
                                    GameState.runnerTurn = 255;
                                    break;
                                }
                                if (GameState.miniCount >= 6) {
                                    GameState.miniCount = 0;
                                    // Only a miniPick of 0 or 1 becomes the new miniDirection. A
                                    // larger roll keeps moving on y for another 6-frame segment.
                                    if (GameState.miniPick >= 2) {
                                        GameState.miniCount = 0;
                                        break;
                                    }
                                    GameState.miniCount = 0;
                                    GameState.miniDirection = GameState.miniPick;
                                }
                                break;
                            default:
                                break;
                        }
                        if (GameState.miniY >= 100) {
                            GameState.miniState = 2;
                            // (miniX - 15) / 30 truncates toward zero. miniX 0 to 44 all map to
                            // column 0, 45 to 74 to column 1 and 75 to 104 to column 2. A match
                            // with miniPos gives the 808 result and a miss gives 809.
                            if (GameState.miniPos == (GameState.miniX - 15) / 30) {
                                GameState.miniMessage = 13;
                                if (GameState.dialogOpen == 0) {
                                    addMiniGamePayout();
                                }
                                setCounters(0, 0, 2);
                                GameState.animState = 13;
                                playSound(808);
                            } else {
                                GameState.miniMessage = 14;
                                setCounters(0, 0, 5);
                                GameState.animState = 19;
                                playSound(809);
                            }
                        }
                        // Record the trail point and its sprite frame
                        switch (GameState.miniDirection) {
                            case 0:
                                GameState.trailX[GameState.miniTicks] = (short) GameState.miniX;
                                GameState.trailY[GameState.miniTicks] = (short) GameState.miniY;
                                if (GameState.runnerTurn == 255) {
                                    GameState.trailFrames[GameState.miniTicks] = (byte) (Draw.frameCycle + 3);
                                    break;
                                }
                                // Frames 13 and 14 of a horizontal segment show the start of a
                                // turn, and only if frame 13 chose one (runnerTurn 3 here). Frames
                                // 0 and 1 show the end of a turn that came from vertical movement,
                                // which sets runnerTurn to the new direction.
                                if (GameState.miniCount != 13 && GameState.miniCount != 14) {
                                    if (GameState.miniCount != 0 && GameState.miniCount != 1 || GameState.runnerTurn != 0) {
                                        break;
                                    }
                                    GameState.trailFrames[GameState.miniTicks] = (byte) (8 + GameState.miniCount);
                                    if (GameState.miniCount == 1) {
                                        GameState.runnerTurn = 255;
                                    }
                                    break;
                                }
                                if (GameState.runnerTurn == 3) {
                                    GameState.trailFrames[GameState.miniTicks] = (byte) (18 + (GameState.miniCount - 13));
                                }
                                break;
                            case 1:
                                GameState.trailX[GameState.miniTicks] = (short) GameState.miniX;
                                GameState.trailY[GameState.miniTicks] = (short) GameState.miniY;
                                if (GameState.runnerTurn == 255) {
                                    GameState.trailFrames[GameState.miniTicks] = (byte) (Draw.frameCycle + 3);
                                    break;
                                }
                                if (GameState.miniCount != 13 && GameState.miniCount != 14) {
                                    if (GameState.miniCount != 0 && GameState.miniCount != 1 || GameState.runnerTurn != 1) {
                                        break;
                                    }
                                    GameState.trailFrames[GameState.miniTicks] = (byte) (12 + GameState.miniCount);
                                    if (GameState.miniCount == 1) {
                                        GameState.runnerTurn = 255;
                                    }
                                    break;
                                }
                                if (GameState.runnerTurn == 2) {
                                    GameState.trailFrames[GameState.miniTicks] = (byte) (14 + (GameState.miniCount - 13));
                                }
                                break;
                            case 2:
                                GameState.trailX[GameState.miniTicks] = (short) GameState.miniX;
                                GameState.trailY[GameState.miniTicks] = (short) GameState.miniY;
                                if (GameState.runnerTurn == 255) {
                                    GameState.trailFrames[GameState.miniTicks] = (byte) Draw.frameCycle;
                                    break;
                                }
                                if ((GameState.miniCount == 4 || GameState.miniCount == 5) && GameState.runnerTurn <= 1) {
                                    // The sum is 6 + runnerTurn * 4 + (miniCount - 4). runnerTurn 0
                                    // gives frames 6 and 7, and runnerTurn 1 gives frames 10 and
                                    // 11.
                                    GameState.trailFrames[GameState.miniTicks] = (byte) (6 + (GameState.runnerTurn << 2) + (GameState.miniCount - 4));
                                }
                                if (GameState.miniCount != 0 && GameState.miniCount != 1 || GameState.runnerTurn != 2 && GameState.runnerTurn != 3) {
                                    break;
                                }
                                // Subtraction binds tighter than the shift, so this is 16 +
                                // ((runnerTurn - 2) << 2) + miniCount. runnerTurn 2 gives 16 and 17,
                                // and runnerTurn 3 gives 20 and 21. On the second of these frames
                                // runnerTurn goes back to 255, which ends the turn animation.
                                GameState.trailFrames[GameState.miniTicks] = (byte) (16 + (GameState.runnerTurn - 2 << 2) + GameState.miniCount);
                                if (GameState.miniCount == 1) {
                                    GameState.runnerTurn = 255;
                                }
                                break;
                            default:
                                break;
                        }
                        // The trail is a ring of 400 entries, so trailX, trailY and
                        // trailFrames need at least 400 slots. The newest point overwrites the
                        // oldest.
                        if (++GameState.miniTicks >= 400) {
                            GameState.miniTicks = 0;
                        }
                    }
                    drawRaceTrack();
                    drawTrail();
                    drawRunner();
                    drawRaceProps();
                    if (GameState.pauseMenu == 0 && GameState.popup != 63 && GameState.dialogOpen != 1) {
                        if (GameState.miniState == 1) {
                            // The pad pattern is rerolled every third tick of secondChanged while the
                            // run moves.
                            if ((GameState.animTimer += GameState.secondChanged) > 2) {
                                GameState.animTimer = 0;
                                GameState.miniMessage = Draw.randomRange(8, 13);
                            }
                        } else if (GameState.miniState == 3) {
                            GameState.miniMessage = 15;
                        }
                    }
                    applyAction();
                    updateMode();
                    drawHud();
                    if (GameState.miniState == 4) {
                        GameState.leftSoftKey = 757;
                    }
                    if (GameState.miniState == 0) {
                        GameState.leftSoftKey = 765;
                    }
                    GameState.rightSoftKey = -1;
                    // The right label is hidden during the 10/11 transition and shown in every
                    // other state.
                    if (GameState.miniState != 10 && GameState.miniState != 11) {
                        GameState.rightSoftKey = 760;
                    }
                    break;
                }
            case 4:
                {
                    Draw.clearScreen(0);
                    if (GameState.pauseMenu == 0 && GameState.popup != 63 && GameState.dialogOpen != 1) {
                        switch (GameState.miniState) {
                            case 0:
                                tickTimer();
                                break;
                            case 1:
                                updateBoard();
                                break;
                            case 2:
                                updateBoard();
                                tickTimer();
                                if ((GameState.animTimer += GameState.secondChanged) > 2) {
                                    GameState.animTimer = 0;
                                    GameState.miniMessage = Draw.randomRange(5, 11);
                                }
                                break;
                            case 5:
                                updateBoard();
                                break;
                            default:
                                break;
                        }
                    }
                    if (GameState.pauseMenu == 0 && GameState.popup != 63) {
                        drawCardGrid();
                        if (GameState.miniState == 10) {
                            drawLabel();
                            if ((GameState.resultTimer += GameState.secondChanged) >= 4) {
                                GameState.dialogId = 1;
                                GameState.miniState = 11;
                                GameState.resultTimer -= 4;
                            }
                        }
                        if (GameState.miniState == 11 && (GameState.resultTimer += GameState.secondChanged) >= 2) {
                            GameState.miniState = 5;
                            GameState.resultTimer = 0;
                            GameState.dialogOpen = 0;
                            // Clearing cardStates before returning to state 5 starts the next run
                            // with no leftover positions.
                            for (int i = 0; i <= 19; i++) {
                                GameState.cardStates[i] = 0;
                            }
                        }
                    }
                    applyAction();
                    updateMode();
                    drawHud();
                    if (GameState.miniState == 0 || GameState.miniState == 4) {
                        GameState.leftSoftKey = 757;
                    }
                    if (GameState.miniState == 2) {
                        GameState.leftSoftKey = 765;
                    }
                    GameState.rightSoftKey = -1;
                    if (GameState.miniState != 10 && GameState.miniState != 11) {
                        GameState.rightSoftKey = 760;
                    }
                    break;
                }
            case 5:
                {
                    drawField();
                    if (GameState.pauseMenu == 0 && GameState.popup != 63 && GameState.dialogOpen != 1) {
                        switch (GameState.miniState) {
                            case 1:
                                {
                                    // levelUpCount -1 means idle. Reaching the next threshold in
                                    // conveyorLevelGoals starts a 4-spawn countdown. The miniLevel < 24
                                    // test keeps the index miniLevel + 1 at most 24.
                                    if (GameState.miniLevel < 24 && GameState.levelUpCount == -1 && GameState.miniScore >= GameState.conveyorLevelGoals[GameState.miniLevel + 1]) {
                                        GameState.levelUpCount = 0;
                                    }
                                    for (int i = 0; i <= 19; i++) {
                                        if (GameState.cardFrames[i] != 255) {
                                            GameState.cardValues[i] -= GameState.cardPartners[i];
                                            if (GameState.cardValues[i] <= -20) {
                                                GameState.cardFrames[i] = 255;
                                            }
                                        }
                                    }
                                    for (int i = 0; i <= 19; i++) {
                                        // Slots at 300 or more are skipped, so a caught note stops
                                        // moving and never takes the -40 exit. A note of
                                        // instrument 1 that reaches -40 uncaught ends the run.
                                        if (GameState.conveyorItems[i] != 255 && GameState.cardStates[i] < 300) {
                                            GameState.cardStates[i] -= GameState.conveyorSpeeds[GameState.miniLevel];
                                            if (GameState.cardStates[i] <= -40) {
                                                if (GameState.conveyorWanted[i] == 1) {
                                                    GameState.animState = 19;
                                                    GameState.miniState = 3;
                                                    if (GameState.dialogOpen == 0) {
                                                        addMiniGamePayout();
                                                    }
                                                    setCounters(0, 2, 20);
                                                    playSound(809);
                                                    GameState.animState = 21;
                                                }
                                                GameState.conveyorItems[i] = 255;
                                            }
                                        }
                                    }
                                    if (GameState.miniTicks == 1) {
                                        // Fill the first free slot, then stop
                                        for (int i = 0; i <= 19; i++) {
                                            if (GameState.conveyorItems[i] == 255) {
                                                GameState.conveyorItems[i] = Draw.randomRange(0, 3);
                                                GameState.cardStates[i] = GameState.conveyorStartX[GameState.miniLevel];
                                                GameState.conveyorVariants[i] = Draw.randomRange(0, 4);
                                                if (GameState.miniLevel >= 12) {
                                                    if (Draw.blink == 0) {
                                                        GameState.conveyorWanted[i] = Draw.randomRange(0, 2);
                                                    }
                                                } else if (GameState.levelUpCount == -1) {
                                                    GameState.conveyorWanted[i] = Draw.randomRange(0, 2);
                                                } else if (++GameState.levelUpCount == 4) {
                                                    GameState.levelUpCount = -1;
                                                    GameState.miniLevel++;
                                                }
                                                // Levels 1 to 12 roll directly for assignCell. Above
                                                // 12, lateSpawnCount is also stepped on each spawn.
                                                if (GameState.miniLevel >= 1) {
                                                    if (GameState.miniLevel <= 12) {
                                                        if ((GameState.miniPick = Draw.chance(GameState.obstacleChances[GameState.miniLevel])) == 1) {
                                                            assignCell();
                                                        }
                                                        break;
                                                    }
                                                    if (++GameState.lateSpawnCount >= 1 && (GameState.miniPick = Draw.chance(GameState.obstacleChances[GameState.miniLevel])) == 1) {
                                                        assignCell();
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    // miniTicks runs 1 to conveyorSpawnPeriods[miniLevel] and the spawn
                                    // happens at 1. A period of 8 therefore spawns once every 8
                                    // frames.
                                    if (GameState.miniTicks >= GameState.conveyorSpawnPeriods[GameState.miniLevel]) {
                                        GameState.miniTicks = 0;
                                    }
                                    GameState.miniTicks++;
                                    if (GameState.miniDirection == 2 && GameState.miniCount == 2) {
                                        for (int i = 0; i <= 19; i++) {
                                            // The window is ±16 inclusive. A caught note of
                                            // instrument 1 is parked at 300, which is too far from
                                            // any miniX up to 120 to be caught again. Any other
                                            // instrument ends the run.
                                            if (GameState.conveyorItems[i] != 255 && GameState.cardStates[i] - 16 <= GameState.miniX && GameState.cardStates[i] + 16 >= GameState.miniX) {
                                                if (GameState.conveyorWanted[i] == 1) {
                                                    GameState.miniScore++;
                                                    GameState.cardStates[i] = 300;
                                                    break;
                                                }
                                                GameState.miniState = 3;
                                                GameState.miniMessage = Draw.randomRange(25, 27);
                                                GameState.animState = 19;
                                                if (GameState.dialogOpen == 0) {
                                                    addMiniGamePayout();
                                                }
                                                setCounters(0, 2, 20);
                                                GameState.animState = 21;
                                                playSound(809);
                                                break;
                                            }
                                        }
                                    }
                                    // && binds tighter than ||, so this means miniDirection 0, or
                                    // miniDirection 1 or 2 with miniCount 0.
                                    if (GameState.miniDirection == 0 || GameState.miniDirection == 1 && GameState.miniCount == 0 || GameState.miniDirection == 2 && GameState.miniCount == 0) {
                                        for (int i = 0; i <= 19; i++) {
                                            if (GameState.cardFrames[i] != 255 && GameState.cardValues[i] - 5 <= GameState.miniX && GameState.cardValues[i] + 5 >= GameState.miniX) {
                                                GameState.miniMessage = Draw.randomRange(27, 29);
                                                GameState.animState = 19;
                                                GameState.miniState = 3;
                                                if (GameState.dialogOpen == 0) {
                                                    addMiniGamePayout();
                                                }
                                                setCounters(0, 2, 17);
                                                GameState.animState = 21;
                                                playSound(809);
                                                break;
                                            }
                                        }
                                    }
                                    if ((GameState.animTimer += GameState.secondChanged) > 2) {
                                        GameState.animTimer = 0;
                                        GameState.miniMessage = Draw.randomRange(18, 22);
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                        switch (GameState.miniDirection) {
                            case 0:
                                GameState.animState = 16;
                                break;
                            case 1:
                                GameState.animState = 2;
                                break;
                            case 2:
                                GameState.animState = 2;
                                break;
                            default:
                                break;
                        }
                    }
                    drawCatcher();
                    drawConveyor();
                    drawCatcherAnim();
                    drawFallingItems();
                    if (GameState.pauseMenu == 0 && GameState.popup != 63) {
                        if (GameState.miniState == 10 && (GameState.resultTimer += GameState.secondChanged) >= 4) {
                            GameState.dialogId = 1;
                            GameState.miniState = 11;
                            GameState.resultTimer -= 4;
                        }
                        if (GameState.miniState == 11 && (GameState.resultTimer += GameState.secondChanged) >= 2) {
                            GameState.miniState = 1;
                            GameState.resultTimer = 0;
                            GameState.dialogOpen = 0;
                        }
                    }
                    applyAction();
                    updateMode();
                    drawHud();
                    if (GameState.miniState == 0) {
                        GameState.leftSoftKey = 757;
                    }
                    GameState.rightSoftKey = -1;
                    if (GameState.miniState != 10 && GameState.miniState != 11) {
                        GameState.rightSoftKey = 760;
                    }
                    break;
                }
            case 6:
                {
                    if (GameState.pauseMenu == 0 && GameState.popup != 63 && GameState.dialogOpen != 1) {
                        switch (GameState.miniState) {
                            case 0:
                                switch (GameState.miniMessage) {
                                    case 461:
                                        GameState.swingTimer = 1;
                                        break;
                                    case 462:
                                        GameState.swingTimer = 1;
                                        break;
                                    case 463:
                                        GameState.swingTimer = Draw.blink;
                                        GameState.miniSpeedX = Draw.randomRange(4, 6);
                                        break;
                                    case 467:
                                        GameState.swingTimer = Draw.blink;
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
                                    GameState.swingTimer++;
                                    // swingTimer cycles 0 to swingPeriods[miniLevel] - 1. Poses 4
                                    // and 5 act only when it returns to 0.
                                    if (GameState.swingPeriods[GameState.miniLevel] <= GameState.swingTimer) {
                                        GameState.swingTimer = 0;
                                    }
                                    GameState.miniSeconds += GameState.secondChanged;
                                    // Reaching 5 on lineTension, or going below -80 on miniSpeedY, ends as
                                    // state 4 with sound 809. Draining miniPower to 0 ends as state
                                    // 3 with sound 808.
                                    if (GameState.lineTension >= 5) {
                                        GameState.lineTension = 5;
                                        GameState.miniState = 4;
                                        setCounters(0, 5, 29);
                                        GameState.resultTimer = 0;
                                        GameState.miniPos = 2;
                                        GameState.miniMessage = Draw.randomRange(37, 41);
                                        GameState.animState = 19;
                                        playSound(809);
                                    }
                                    if (GameState.miniPower <= 0) {
                                        GameState.miniPower = 0;
                                        GameState.miniState = 3;
                                        setCounters(0, 4, 23);
                                        GameState.resultTimer = 0;
                                        GameState.miniPos = 2;
                                        GameState.miniMessage = Draw.randomRange(41, 46);
                                        GameState.animState = 13;
                                        playSound(808);
                                    }
                                    if (GameState.miniSpeedY > 30) {
                                        GameState.miniSpeedY = 30;
                                    }
                                    if (GameState.miniSpeedY < -80) {
                                        GameState.miniState = 4;
                                        setCounters(0, 5, 29);
                                        GameState.resultTimer = 0;
                                        GameState.miniPos = 2;
                                        GameState.miniMessage = Draw.randomRange(37, 41);
                                        GameState.animState = 19;
                                        playSound(809);
                                    }
                                    if (GameState.secondChanged == 1) {
                                        GameState.animState = 2;
                                    }
                                    break;
                                }
                            case 3:
                                GameState.miniTargetY += 2;
                                break;
                            default:
                                break;
                        }
                        if (GameState.miniState >= 0 && GameState.miniState <= 2) {
                            // Pose: sprite position and frame for the current state
                            switch (GameState.miniSpeedX) {
                                case 0:
                                    GameState.miniTargetX = 33;
                                    GameState.miniTargetY = 105;
                                    GameState.miniPick = 0;
                                    break;
                                case 1:
                                    GameState.miniTargetX = 39;
                                    GameState.miniTargetY = 90;
                                    GameState.miniPick = 0;
                                    GameState.miniSpeedX = GameState.miniTicks;
                                    break;
                                case 2:
                                    GameState.miniTargetX = 44;
                                    GameState.miniTargetY = 80;
                                    GameState.miniPick = 0;
                                    GameState.miniSpeedX = 4;
                                    GameState.miniPetFrame = 7;
                                    GameState.miniCount = 1;
                                    // miniPos stays in 0..4. A push past either end adds to
                                    // lineTension only in states 0 and 2.
                                    if (--GameState.miniPos < 0) {
                                        GameState.miniPos = 0;
                                        if (GameState.miniState != 0 && GameState.miniState != 2) {
                                            break;
                                        }
                                        GameState.lineTension++;
                                    }
                                    break;
                                case 3:
                                    GameState.miniTargetX = 47;
                                    GameState.miniTargetY = 67;
                                    GameState.miniPick = 3;
                                    GameState.miniSpeedX = 5;
                                    GameState.miniPetFrame = 4;
                                    GameState.miniCount = 3;
                                    if (++GameState.miniPos > 4) {
                                        GameState.miniPos = 4;
                                        if (GameState.miniState != 0 && GameState.miniState != 2) {
                                            break;
                                        }
                                        GameState.lineTension++;
                                    }
                                    break;
                                case 4:
                                    GameState.miniTargetX = 45;
                                    GameState.miniTargetY = 80 - Draw.blink * 5;
                                    GameState.miniPick = 1;
                                    // On each swing wrap, poses 4 and 5 spend one miniPos and move
                                    // miniSpeedY by -5. Running out sets miniHit.
                                    if (GameState.swingTimer == 0) {
                                        GameState.miniPick = 2;
                                        GameState.miniTargetX = 40;
                                        GameState.miniPos--;
                                        GameState.lineTension++;
                                        GameState.miniSpeedY -= 5;
                                        if (GameState.miniPos < 0) {
                                            GameState.miniHit = 1;
                                            GameState.miniPos = 0;
                                        }
                                    }
                                    break;
                                case 5:
                                    GameState.miniTargetX = 48;
                                    GameState.miniTargetY = 65 + Draw.blink * 5;
                                    GameState.miniPick = 3;
                                    if (GameState.swingTimer == 0) {
                                        GameState.lineTension++;
                                        GameState.miniPick = 4;
                                        GameState.miniTargetY = 60 + Draw.blink * 5;
                                        GameState.miniPos--;
                                        GameState.miniSpeedY -= 5;
                                        if (GameState.miniPos < 0) {
                                            GameState.miniHit = 1;
                                            GameState.miniPos = 0;
                                        }
                                    }
                                    break;
                                case 6:
                                    GameState.miniTargetX = 51;
                                    GameState.miniTargetY = 120;
                                    GameState.miniPick = 5;
                                    GameState.miniSpeedX = 7;
                                    break;
                                case 7:
                                    GameState.miniTargetX = 47;
                                    GameState.miniTargetY = 110;
                                    GameState.miniPick = 5;
                                    GameState.miniSpeedX = 8;
                                    break;
                                case 8:
                                    GameState.miniTargetX = 36;
                                    GameState.miniTargetY = 135;
                                    GameState.miniPick = 5;
                                    GameState.miniSpeedX = 0;
                                    break;
                                case 9:
                                    GameState.miniTargetX = 48;
                                    GameState.miniTargetY = 80;
                                    GameState.miniPick = 0;
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (GameState.miniState == 2) {
                            switch (GameState.miniSpeedX) {
                                case 0:
                                    // Pose 0 rolls miniTicks and, on 2 or more, moves to pose 1. The
                                    // next frame pose 1 copies miniTicks into miniSpeedX. For example, a
                                    // roll of 3 leads to pose 3.
                                    if ((GameState.miniTicks = Draw.randomRange(0, 4)) >= 2) {
                                        GameState.miniSpeedX++;
                                    }
                                    break;
                                case 4:
                                    // Every poseRollPeriods[miniLevel] frames, poses 4 and 5
                                    // reroll. A 1 switches to pose 6 with action 810. A 2 goes
                                    // through pose 9 to the other pose: miniTicks is set to 5 from
                                    // pose 4 and to 4 from pose 5, and pose 9 copies it into miniSpeedX.
                                    if (++GameState.noteLength2 >= GameState.poseRollPeriods[GameState.miniLevel]) {
                                        GameState.miniTicks = Draw.randomRange(0, 3);
                                        GameState.noteLength2 = 0;
                                    }
                                    if (GameState.miniTicks == 1) {
                                        playSound(810);
                                        GameState.miniSpeedX = 6;
                                        GameState.miniCount = 2;
                                        GameState.miniPetFrame = 1;
                                        break;
                                    }
                                    if (GameState.miniTicks == 2) {
                                        GameState.miniTicks = 5;
                                        GameState.miniSpeedX = 9;
                                    }
                                    break;
                                case 5:
                                    if (++GameState.noteLength2 >= GameState.poseRollPeriods[GameState.miniLevel]) {
                                        GameState.miniTicks = Draw.randomRange(0, 3);
                                        GameState.noteLength2 = 0;
                                    }
                                    if (GameState.miniTicks == 1) {
                                        playSound(810);
                                        GameState.miniSpeedX = 6;
                                        GameState.miniCount = 2;
                                        GameState.miniPetFrame = 1;
                                        break;
                                    }
                                    if (GameState.miniTicks == 2) {
                                        GameState.miniTicks = 4;
                                        GameState.miniSpeedX = 9;
                                    }
                                    break;
                                case 9:
                                    GameState.miniSpeedX = GameState.miniTicks;
                                    break;
                                default:
                                    break;
                            }
                        }
                        GameState.animTimer += GameState.secondChanged;
                        if (GameState.miniState == 2 && GameState.animTimer > 2) {
                            GameState.animTimer = 0;
                            GameState.miniMessage = Draw.randomRange(29, 37);
                        }
                    }
                    if (GameState.pauseMenu == 0 && GameState.popup != 63) {
                        if (GameState.miniState == 10) {
                            drawLabel();
                            if ((GameState.resultTimer += GameState.secondChanged) >= 4) {
                                GameState.dialogId = 1;
                                GameState.miniState = 11;
                                GameState.resultTimer -= 4;
                            }
                        }
                        if (GameState.miniState == 11 && (GameState.resultTimer += GameState.secondChanged) >= 2) {
                            GameState.miniState = 2;
                            GameState.resultTimer = 0;
                            GameState.dialogOpen = 0;
                        }
                    }
                    drawSkyScene();
                    // In this mode miniSpeedY shifts the sprite along the first coordinate together with
                    // the pose offset in miniTargetX.
                    Draw.drawSprite(GameState.miniTargetX + GameState.viewLeft + GameState.miniSpeedY, GameState.miniTargetY + GameState.viewTop, GameState.reelTargetSprites[GameState.miniPick]);
                    drawGroundScene();
                    drawShooter();
                    drawAimLine();
                    drawHitMark();
                    if (GameState.miniState == 0) {
                        // blink << 1 alternates 0 and 2, so the matching pad image jitters by 2 on
                        // alternate frames.
                        int leftShake = GameState.miniMessage != 463 && GameState.miniMessage != 466 ? 0 : Draw.blink << 1;
                        Draw.drawSprite(95 + GameState.viewLeft + leftShake, GameState.viewTop + 35, 492);
                        int rightShake = GameState.miniMessage != 462 && GameState.miniMessage != 464 ? 0 : Draw.blink << 1;
                        Draw.drawSprite(110 + GameState.viewLeft + rightShake, GameState.viewTop + 35, 493);
                    }
                    // On one frame in three lineTension drops by 1, and it never goes below 0. Only
                    // state 0 with miniMessage above 466 skips the drop.
                    if (Draw.frameCycle == 0) {
                        if (GameState.miniState != 0 || GameState.miniMessage <= 466) {
                            GameState.lineTension--;
                        }
                        if (GameState.lineTension <= 0) {
                            GameState.lineTension = 0;
                        }
                    }
                    applyAction();
                    updateMode();
                    drawHud();
                    if (GameState.miniState == 0) {
                        GameState.leftSoftKey = 757;
                        GameState.rightSoftKey = 759;
                    }
                    if (GameState.miniState > 0 && GameState.miniState < 10) {
                        GameState.rightSoftKey = 760;
                    }
                    break;
                }
            case 7:
                {
                    drawTiledImage(726, GameState.viewLeft, GameState.viewTop, 120, 125);
                    if (GameState.pauseMenu == 0 && GameState.popup != 63 && GameState.dialogOpen != 1) {
                        switch (GameState.miniState) {
                            case 0:
                                // miniDirection stays in 1..8. 471 steps down and wraps 1 to 8, 472
                                // steps up and wraps 8 to 1. 473 jumps by 4 between the halves, so
                                // 3 goes to 7 and 6 to 2.
                                if (GameState.miniMessage == 471) {
                                    if (--GameState.miniDirection == 0) {
                                        GameState.miniDirection = 8;
                                    }
                                    moveCursor();
                                }
                                if (GameState.miniMessage == 472) {
                                    if (++GameState.miniDirection == 9) {
                                        GameState.miniDirection = 1;
                                    }
                                    moveCursor();
                                }
                                if (GameState.miniMessage == 473) {
                                    if (GameState.miniDirection <= 4) {
                                        GameState.miniDirection += 4;
                                    } else {
                                        GameState.miniDirection -= 4;
                                    }
                                    moveCursor();
                                }
                                break;
                            case 2:
                                {
                                    moveCursor();
                                    GameState.animState = 2;
                                    if (GameState.secondChanged == 1) {
                                        spawnChaser();
                                    }
                                    // Each chaser turns one step (of 8 directions) toward the player every 5 frames
                                    GameState.slotIndex = 0;
                                    while (GameState.slotIndex <= GameState.targetCapacity - 1) {
                                        if (GameState.targetStates[GameState.slotIndex] != 255) {
                                            GameState.targetAges[GameState.slotIndex] += GameState.secondChanged;
                                            if (GameState.targetAges[GameState.slotIndex] >= 15) {
                                                GameState.targetAges[GameState.slotIndex] = 15;
                                                GameState.targetSpeeds[GameState.slotIndex] = 4;
                                            }
                                            if (GameState.targetAges[GameState.slotIndex] != 15) {
                                                GameState.targetTurnTimers[GameState.slotIndex]++;
                                                if (GameState.targetTurnTimers[GameState.slotIndex] >= 5) {
                                                    // The target direction depends on which quadrant the
                                                    // player is in: 5 for greater x and y, 7 for greater
                                                    // y and smaller x, 3 for smaller y and greater x, 1
                                                    // for both smaller. Each step goes one unit toward
                                                    // it and wraps between 8 and 1, for example 2
                                                    // becomes 1 and then 8 on the way to 7. If the
                                                    // player shares the chaser's x or y exactly, no
                                                    // branch matches and the direction stays as it is.
                                                    if (GameState.miniY > GameState.targetPosY[GameState.slotIndex] && GameState.miniX > GameState.targetPosX[GameState.slotIndex]) {
                                                        if (GameState.targetStates[GameState.slotIndex] != 5) {
                                                            if (GameState.targetStates[GameState.slotIndex] > 5) {
                                                                GameState.targetStates[GameState.slotIndex]--;
                                                            } else {
                                                                GameState.targetStates[GameState.slotIndex]++;
                                                            }
                                                        }
                                                    } else if (GameState.miniY > GameState.targetPosY[GameState.slotIndex] && GameState.miniX < GameState.targetPosX[GameState.slotIndex]) {
                                                        if (GameState.targetStates[GameState.slotIndex] != 7) {
                                                            if (GameState.targetStates[GameState.slotIndex] > 7) {
                                                                GameState.targetStates[GameState.slotIndex]--;
                                                            } else if (GameState.targetStates[GameState.slotIndex] < 3) {
                                                                GameState.targetStates[GameState.slotIndex]--;
                                                                if (GameState.targetStates[GameState.slotIndex] == 0) {
                                                                    GameState.targetStates[GameState.slotIndex] = 8;
                                                                }
                                                            } else {
                                                                GameState.targetStates[GameState.slotIndex]++;
                                                            }
                                                        }
                                                    } else if (GameState.miniY < GameState.targetPosY[GameState.slotIndex] && GameState.miniX > GameState.targetPosX[GameState.slotIndex]) {
                                                        if (GameState.targetStates[GameState.slotIndex] != 3) {
                                                            if (GameState.targetStates[GameState.slotIndex] < 3) {
                                                                GameState.targetStates[GameState.slotIndex]++;
                                                            } else if (GameState.targetStates[GameState.slotIndex] > 7) {
                                                                GameState.targetStates[GameState.slotIndex]++;
                                                                if (GameState.targetStates[GameState.slotIndex] == 9) {
                                                                    GameState.targetStates[GameState.slotIndex] = 1;
                                                                }
                                                            } else {
                                                                GameState.targetStates[GameState.slotIndex]--;
                                                            }
                                                        }
                                                    } else if (GameState.miniY < GameState.targetPosY[GameState.slotIndex] && GameState.miniX < GameState.targetPosX[GameState.slotIndex] && GameState.targetStates[GameState.slotIndex] != 1) {
                                                        if (GameState.targetStates[GameState.slotIndex] < 5) {
                                                            GameState.targetStates[GameState.slotIndex]--;
                                                        } else {
                                                            GameState.targetStates[GameState.slotIndex]++;
                                                            if (GameState.targetStates[GameState.slotIndex] == 9) {
                                                                GameState.targetStates[GameState.slotIndex] = 1;
                                                            }
                                                        }
                                                    }
                                                    GameState.targetTurnTimers[GameState.slotIndex] = 0;
                                                }
                                                // This keeps the direction in 1..8 after any step
                                                // past either end.
                                                if (GameState.targetStates[GameState.slotIndex] >= 9) {
                                                    GameState.targetStates[GameState.slotIndex] = 1;
                                                }
                                                if (GameState.targetStates[GameState.slotIndex] <= 0) {
                                                    GameState.targetStates[GameState.slotIndex] = 8;
                                                }
                                            }
                                            // The y movement uses directions 1 to 3 (up the axis)
                                            // and 5 to 7 (down the axis). The x movement uses 1, 7
                                            // and 8 (decreasing) and 3 to 5 (increasing).
                                            // Directions 2 and 6 are purely vertical, and 4 and 8
                                            // are purely horizontal.
                                            if (GameState.targetStates[GameState.slotIndex] <= 3) {
                                                GameState.targetPosY[GameState.slotIndex] -= GameState.targetSpeeds[GameState.slotIndex];
                                            }
                                            if (GameState.targetStates[GameState.slotIndex] >= 5 && GameState.targetStates[GameState.slotIndex] < 8) {
                                                GameState.targetPosY[GameState.slotIndex] += GameState.targetSpeeds[GameState.slotIndex];
                                            }
                                            if (GameState.targetStates[GameState.slotIndex] == 1 || GameState.targetStates[GameState.slotIndex] == 8 || GameState.targetStates[GameState.slotIndex] == 7) {
                                                GameState.targetPosX[GameState.slotIndex] -= GameState.targetSpeeds[GameState.slotIndex];
                                            }
                                            if (GameState.targetStates[GameState.slotIndex] >= 3 && GameState.targetStates[GameState.slotIndex] <= 5) {
                                                GameState.targetPosX[GameState.slotIndex] += GameState.targetSpeeds[GameState.slotIndex];
                                            }
                                            // A slot is recycled only once its speed is locked
                                            // (targetAges at 15) and it has gone past the margin: y
                                            // below -15 or above 140, or x below -15 or above 135.
                                            // spawnChaser refills a slot, and miniCount counts
                                            // each escape. That count becomes miniScore on a hit.
                                            if (GameState.targetAges[GameState.slotIndex] == 15 && (GameState.targetPosY[GameState.slotIndex] < -15 || GameState.targetPosY[GameState.slotIndex] > 140
                                                    || GameState.targetPosX[GameState.slotIndex] < -15 || GameState.targetPosX[GameState.slotIndex] > 135)) {
                                                GameState.targetStates[GameState.slotIndex] = 255;
                                                spawnChaser();
                                                GameState.miniCount++;
                                            }
                                        }
                                        GameState.slotIndex++;
                                    }
                                    // Sort active chasers by their y coordinate
                                    for (int x = 0; x <= GameState.targetCapacity - 2; x++) {
                                        if (GameState.targetStates[x] != 255) {
                                            for (int k = x + 1; k <= GameState.targetCapacity - 1; k++) {
                                                if (GameState.targetStates[k] != 255 && GameState.targetPosY[k] < GameState.targetPosY[x]) {
                                                    int swapA = GameState.targetPosX[k];
                                                    int swapB = GameState.targetPosY[k];
                                                    int swapC = GameState.targetStates[k];
                                                    int swapD = GameState.targetSpeeds[k];
                                                    int swapE = GameState.targetTurnTimers[k];
                                                    int swapF = GameState.targetAges[k];
                                                    GameState.targetPosX[k] = GameState.targetPosX[x];
                                                    GameState.targetPosY[k] = GameState.targetPosY[x];
                                                    GameState.targetStates[k] = GameState.targetStates[x];
                                                    GameState.targetSpeeds[k] = GameState.targetSpeeds[x];
                                                    GameState.targetTurnTimers[k] = GameState.targetTurnTimers[x];
                                                    GameState.targetAges[k] = GameState.targetAges[x];
                                                    GameState.targetPosX[x] = swapA;
                                                    GameState.targetPosY[x] = swapB;
                                                    GameState.targetStates[x] = swapC;
                                                    GameState.targetSpeeds[x] = swapD;
                                                    GameState.targetTurnTimers[x] = swapE;
                                                    GameState.targetAges[x] = swapF;
                                                }
                                            }
                                        }
                                    }
                                    // The hit box is ±4 on x and ±5 on y, inclusive. The loop does
                                    // not break, so several overlapping chasers repeat the same
                                    // end-of-round assignments in one frame. The result sound is
                                    // 809 for up to 10 escapes and 808 above that.
                                    for (int x = 0; x <= GameState.targetCapacity - 1; x++) {
                                        if (GameState.targetStates[x] != 255 && GameState.targetPosX[x] - 4 <= GameState.miniX && GameState.targetPosX[x] + 4 >= GameState.miniX
                                                && GameState.targetPosY[x] - 5 <= GameState.miniY && GameState.targetPosY[x] + 5 >= GameState.miniY) {
                                            GameState.lineTension = 5;
                                            GameState.miniState = 3;
                                            // miniScore takes the escape count before the payout,
                                            // which reads it, and so the result screen can show it.
                                            GameState.miniScore = GameState.miniCount;
                                            if (GameState.dialogOpen == 0) {
                                                addMiniGamePayout();
                                            }
                                            setCounters(0, 0, 35);
                                            GameState.resultTimer = 0;
                                            GameState.animState = 11;
                                            playSound(GameState.miniCount <= 10 ? 809 : 808);
                                        }
                                    }
                                    if (GameState.secondChanged == 1) {
                                        if (++GameState.animTimer > 2) {
                                            GameState.animTimer = 0;
                                            GameState.miniMessage = Draw.randomRange(46, 63);
                                        }
                                        // miniSeconds counts changes of clockValues[2] while the
                                        // chase runs.
                                        GameState.miniSeconds++;
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                    if (GameState.pauseMenu == 0 && GameState.popup != 63) {
                        if (GameState.miniState == 10 && (GameState.resultTimer += GameState.secondChanged) >= 4) {
                            GameState.dialogId = 1;
                            GameState.miniState = 11;
                            GameState.resultTimer -= 4;
                        }
                        if (GameState.miniState == 11 && (GameState.resultTimer += GameState.secondChanged) >= 2) {
                            GameState.miniState = 2;
                            GameState.resultTimer = 0;
                            GameState.dialogOpen = 0;
                        }
                    }
                    drawPlayerAndTargets();
                    drawPlayerPose();
                    drawTargets();
                    applyAction();
                    updateMode();
                    drawHud();
                    if (GameState.miniState == 0) {
                        GameState.leftSoftKey = 757;
                        GameState.rightSoftKey = 760;
                    }
                    if (GameState.miniState > 0 && GameState.miniState < 10) {
                        GameState.rightSoftKey = 759;
                    }
                    break;
                }
            case 8:
                updateIntroCrawl();
                break;
            default:
                break;
        }
        if (GameState.dialogOpen == 1 && GameState.tourStep != 1) {
            drawResult();
        }
        if (GameState.popup >= 1) {
            drawMessageBox();
        }
        if (GameState.pauseMenu == 1) {
            drawOptions();
        }
        if (GameState.visitorId == 20) {
            drawEventScene();
        }
        // Mask everything outside the play area
        Draw.prepareMask(0);
        Draw.fillRect(0, 0, Draw.screenWidth, GameState.viewTop - 1);
        Draw.fillRect(0, GameState.viewTop, GameState.viewLeft - 1, GameState.viewBottom);
        Draw.fillRect(GameState.viewRight, GameState.viewTop, Draw.screenWidth, GameState.viewBottom);
        Draw.fillRect(0, GameState.viewBottom, Draw.screenWidth, Draw.screenHeight);
        Draw.activeFontSet = GameState.normalFontSet;
        int fontHeight = Draw.currentFont().lineHeight();
        // Each label is drawn once and reset to -1, so a screen must set it again every frame to
        // keep it on screen.
        if (GameState.leftSoftKey != -1) {
            String label = Texts.get(GameState.leftSoftKey);
            int labelWidth = Draw.currentFont().stringWidth(label);
            Draw.setColor(3);
            // The backing box covers the label's width and fontHeight rows ending just above
            // viewBottom. The right label's box ends at viewRight - 1.
            Draw.fillRect(GameState.viewLeft, GameState.viewBottom - fontHeight, GameState.viewLeft + labelWidth - 1, GameState.viewBottom - 1);
            Draw.currentFont().drawString(Draw.graphics, label, GameState.viewLeft, GameState.viewBottom, 36);
            GameState.leftSoftKey = -1;
        }
        if (GameState.rightSoftKey != -1) {
            String label = Texts.get(GameState.rightSoftKey);
            int labelWidth = 1 + Draw.currentFont().stringWidth(label);
            Draw.setColor(3);
            Draw.fillRect(GameState.viewRight - labelWidth, GameState.viewBottom - fontHeight, GameState.viewRight - 1, GameState.viewBottom - 1);
            Draw.currentFont().drawString(Draw.graphics, label, GameState.viewRight, GameState.viewBottom, 40);
            GameState.rightSoftKey = -1;
        }
        // A pendingSound of -2 is a stop request. It also forgets lastSound, so setSoundSuspended has
        // nothing to queue again.
        if (GameState.pendingSound == -2) {
            SoundPlayer.stop();
            GameState.lastSound = -1;
            GameState.pendingSound = -1;
            GameState.musicLooping = false;
        }
        // A queued sound waits until volume is above 0. Slots 787 to 790 set musicLooping, and for
        // them 200 is stored in place of 1.
        if (GameState.pendingSound != -1 && GameState.volume > 0) {
            GameState.lastSound = GameState.pendingSound;
            GameState.pendingSound = -1;
            GameState.musicLooping = GameState.lastSound == 787 || GameState.lastSound == 788 || GameState.lastSound == 789 || GameState.lastSound == 790;
            SoundPlayer player = SoundPlayer.load(GameState.lastSound);
            int loops = GameState.musicLooping ? 200 : 1;
            SoundPlayer.mode = 0;
            SoundPlayer.loopCount = loops;
            SoundPlayer.current = player;
            SoundPlayer.play();
        }
        SoundPlayer.play();
    }

    /**
     * This does nothing when the setting is unchanged. Suspending stops playback with mode 2.
     * Resuming queues lastSound again if it was one of the slots that set musicLooping.
     */
    static void setSoundSuspended(boolean suspended) {
        if (Settings.soundSuspended != suspended) {
            Settings.soundSuspended = suspended;
            if (suspended) {
                SoundPlayer.mode = 2;
                SoundPlayer.stop();
                return;
            }
            if (GameState.lastSound != -1 && GameState.musicLooping) {
                GameState.pendingSound = GameState.lastSound;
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
    final int handleKey() {
        // Quest progress checks
        if (GameState.questCleared[GameState.quest] != 1) {
            // Checks only run while noticeState is none of 0, 1 or 3. Each completion sets
            // noticeState to 1, so at most one quest can finish per call. No further check runs
            // until noticeState moves on.
            if (GameState.questCleared[GameState.quest] == 0 && GameState.noticeState != 0 && GameState.noticeState != 3
                    && GameState.noticeState != 1) {
                switch (GameState.quest) {
                    case 0:
                        // barColumn + barPage is the index of the bar entry under the cursor.
                        // Index 9 is the entry that toggles lightOn in the bar dispatch further
                        // down. So quest 0 finishes when the cursor rests on it, and quest 1
                        // finishes once it has been used.
                        if (GameState.gameMode == 2 && GameState.roomMode == 0
                                && GameState.barColumn + GameState.barPage == 9) {
                            // Completion pattern shared by quests 0 to 3 and 9. The current index
                            // is stored in lastQuest and marked cleared, quest moves to the next
                            // index, and noticeState 1 pauses further checks.
                            GameState.lastQuest = GameState.quest;
                            GameState.questCleared[GameState.quest] = 1;
                            GameState.quest++;
                            GameState.noticeState = 1;
                            GameState.dayPhase = 3;
                            // Only quest 0 sets a hint id on completion. updateDarkness runs after
                            // quest has already been advanced.
                            updateDarkness();
                        }
                        break;
                    case 1:
                        // lightOn becomes 1 after the first press on bar entry 9, which wraps
                        // lightOn between 0 and 1.
                        if (GameState.lightOn == 1) {
                            // roomMode is forced back to the main room so the next quest starts
                            // from there.
                            GameState.roomMode = 0;
                            GameState.lastQuest = GameState.quest;
                            GameState.questCleared[GameState.quest] = 1;
                            GameState.quest++;
                            GameState.noticeState = 1;
                        }
                        break;
                    case 2:
                        // roomMode 1 is entered from the bar popup (cursor 0) or with key 12 in
                        // the main room.
                        if (GameState.gameMode == 2 && GameState.roomMode == 1) {
                            GameState.lastQuest = GameState.quest;
                            GameState.questCleared[GameState.quest] = 1;
                            GameState.quest++;
                            GameState.noticeState = 1;
                        }
                        break;
                    case 3:
                        // gameMode 3 to 7 are the five mini-games, so starting any of them clears
                        // quest 3.
                        if (GameState.gameMode >= 3 && GameState.gameMode <= 7) {
                            GameState.lastQuest = GameState.quest;
                            GameState.questCleared[GameState.quest] = 1;
                            GameState.quest++;
                            GameState.noticeState = 1;
                            // Quest 3 also seeds two pet stats, giving later stat logic non-zero
                            // starting values.
                            GameState.petStats[3] = 1;
                            GameState.petStats[5] = 50;
                        }
                        break;
                    case 4:
                        // Popup 23 is the one shown right after buyItem. This check therefore
                        // fires while the confirmation of a purchase is open, with subMenu +
                        // listRow as the listed item. The questProgress == 0 guard limits it to a
                        // single increment.
                        if (GameState.gameMode == 2 && GameState.roomMode == 2 && GameState.popup == 23
                                && GameState.subMenu + GameState.listRow == 1 && GameState.questProgress == 0) {
                            GameState.questProgress++;
                        }
                        break;
                    case 5:
                        // Same purchase check as quest 4, but the item must sit at subMenu +
                        // listRow == 36.
                        if (GameState.gameMode == 2 && GameState.roomMode == 2 && GameState.popup == 23
                                && GameState.subMenu + GameState.listRow == 36 && GameState.questProgress == 0) {
                            GameState.questProgress++;
                        }
                        break;
                    case 6:
                        // Same purchase check, for the item at subMenu + listRow == 0.
                        if (GameState.gameMode == 2 && GameState.roomMode == 2 && GameState.popup == 23
                                && GameState.subMenu + GameState.listRow == 0 && GameState.questProgress == 0) {
                            GameState.questProgress++;
                        }
                        break;
                    case 7:
                    case 8:
                        // roomMode 4 is free placement of an item. This check runs before the
                        // roomMode 4 handler below, which switches to roomMode 3 on the same
                        // confirm key. As a result, the item in selectedItem is still the one
                        // being placed. Cases 7 and 8 share the test and differ only in the
                        // required item id.
                        if (GameState.roomMode == 4 && (Draw.keyCode == 20 || Draw.keyCode == 5)) {
                            if (GameState.quest == 7 && GameState.itemIds[GameState.selectedItem] == 31) {
                                GameState.questProgress++;
                            }
                            if (GameState.quest == 8 && GameState.itemIds[GameState.selectedItem] == 19) {
                                GameState.questProgress++;
                            }
                        }
                        break;
                    case 9:
                        // roomMode 9 is entered only from popup 1, choice 0.
                        if (GameState.roomMode == 9) {
                            GameState.lastQuest = GameState.quest;
                            GameState.questCleared[GameState.quest] = 1;
                            GameState.quest++;
                            GameState.noticeState = 1;
                            // questNotice 1 here, as opposed to 2 for the event quests, selects a
                            // different notice path elsewhere.
                            GameState.questNotice = 1;
                            // On reaching quest 10, all six pet stats are set to fixed values.
                            GameState.petStats[0] = 50;
                            GameState.petStats[1] = 68;
                            GameState.petStats[2] = 80;
                            GameState.petStats[3] = 100;
                            GameState.petStats[4] = 70;
                            GameState.petStats[5] = 68;
                        }
                        break;
                    // Quests 31 to 33 are event quests, taken as 31 + eventType with eventType 0
                    // to 2. Quest 31 is met by the purchase popup for any item at index 6 or
                    // above. It sends quest back to 10 rather than marking 31 cleared.
                    case 31:
                        if (GameState.gameMode == 2 && GameState.roomMode == 2 && GameState.popup == 23
                                && GameState.subMenu + GameState.listRow >= 6 && GameState.questProgress == 0) {
                            GameState.questProgress = 0;
                            GameState.lastQuest = GameState.quest;
                            GameState.quest = 10;
                            GameState.noticeState = 1;
                            GameState.questNotice = 2;
                        }
                        break;
                    case 32:
                        // The score check must run here, at the top of the call. The dialog 47
                        // handler further down resets miniScore to 0 on this same confirm key. Key
                        // 13 counts as well as confirm, so leaving the dialog still completes the
                        // quest.
                        if (GameState.dialogOpen == 1 && GameState.dialogId == 47
                                && (Draw.keyCode == 5 || Draw.keyCode == 20 || Draw.keyCode == 13)
                                && GameState.miniScore >= GameState.questGoals[GameState.quest]) {
                            GameState.questProgress = 0;
                            GameState.lastQuest = GameState.quest;
                            GameState.questCleared[GameState.quest] = 1;
                            GameState.noticeState = 1;
                            GameState.questNotice = 2;
                            GameState.questCleared[GameState.quest] = 1;
                        }
                        break;
                    case 33:
                        // Same pattern as quest 32, tied to dialog 39, whose handler below also
                        // clears miniScore on confirm.
                        if (GameState.dialogOpen == 1 && GameState.dialogId == 39
                                && (Draw.keyCode == 5 || Draw.keyCode == 20 || Draw.keyCode == 13)
                                && GameState.miniScore >= GameState.questGoals[GameState.quest]) {
                            GameState.questProgress = 0;
                            GameState.lastQuest = GameState.quest;
                            GameState.questCleared[GameState.quest] = 1;
                            GameState.noticeState = 1;
                            GameState.questNotice = 2;
                            GameState.questCleared[GameState.quest] = 1;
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
        // The mini-game with gameMode 6 uses key 13 to skip its tutorial while miniState is 0, so
        // that key must not open the pause menu there.
        if (GameState.gameMode == 6 && GameState.miniState == 0) {
            inputAllowed = 0;
        }
        if (GameState.storyMode != 0) {
            inputAllowed = 0;
        }
        // With a quest offer above 10 in the shop, key 13 declines the offer instead.
        if (GameState.roomMode == 2 && GameState.questOffer > 10) {
            inputAllowed = 0;
        }
        // While a random event is open, key 13 closes it. phoneState is -1 when no event is
        // running.
        if (GameState.phoneState != -1) {
            inputAllowed = 0;
        }
        // An open dialog takes key 13 for itself, except during tourStep 1.
        if (GameState.dialogOpen == 1 && GameState.tourStep != 1) {
            inputAllowed = 0;
        }
        // Soft key 13 opens the pause menu
        if (inputAllowed != 0 && GameState.roomMode != 12) {
            // The first shortcut covers the main room outside the listed rooms and overlays. It
            // requires no sub-cursor overlay (storage or order menu), bar page 8 not selected, and
            // no story step.
            if (GameState.gameMode >= 2 && GameState.gameMode <= 7 && GameState.popup == 0 && GameState.pauseMenu == 0
                    && GameState.barPage != 8 && GameState.roomMode != 2 && GameState.roomMode != 1
                    && GameState.roomMode != 3 && GameState.roomMode != 4 && GameState.roomMode != 5
                    && GameState.roomMode != 10 && GameState.roomMode != 13 && GameState.storageOpen != 1
                    && GameState.orderMenuOpen == 0 && GameState.tourStep == 0 && Draw.keyCode == 13) {
                GameState.pauseMenu = 1;
                GameState.pausePage = 0;
                GameState.pauseCursor = 0;
                // The action is reset and the call returns at once, so this same key 13 is not
                // also handled as back by the mode handlers below.
                GameScreen.stopSound();
                return 0;
            }
            // The second shortcut covers the mini-games in any room. gameMode 2 is handled only by
            // the first check.
            if (GameState.gameMode >= 3 && GameState.gameMode <= 7 && GameState.pauseMenu == 0 && GameState.popup == 0
                    && Draw.keyCode == 13) {
                GameState.pauseMenu = 1;
                GameState.pausePage = 0;
                GameState.pauseCursor = 0;
                GameScreen.stopSound();
                return 0;
            }
        }
        if (GameState.popup == 0 && GameState.pauseMenu == 0) {
            // Every case leaves through break keys or a plain break, then falls through to the
            // dialog key handler at the end of this branch.
            keys: switch (GameState.gameMode) {
                case 0:
                    // Intro step 3 asks about sound. Confirm turns volume on (3), back turns it
                    // off (0), and either one advances to step 4.
                    if (GameState.introStep == 3) {
                        if (Draw.keyCode == 20 || Draw.keyCode == 5) {
                            GameState.introStep++;
                            GameState.volume = 3;
                            GameScreen.playSound(787);
                        }
                        if (Draw.keyCode == 13) {
                            GameState.introStep++;
                            GameState.volume = 0;
                        }
                        break;
                    }
                    // At step 4, any key from 1 to 22 moves on to gameMode 1. At other steps such
                    // a key only resets introTimer to 25.
                    if (Draw.keyCode >= 1 && Draw.keyCode <= 22) {
                        if (GameState.introStep == 4) {
                            GameState.gameMode++;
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
                                    // With subMenu 7, confirm also passes hyperLink to the
                                    // platform. A true result from platformRequest means the
                                    // MIDlet must exit before the request can be served, so
                                    // Session.state is set to 3. Any exception is swallowed and
                                    // the help page still closes.
                                    if (GameState.subMenu == 7) {
                                        try {
                                            if (Session.midlet.platformRequest(GameState.hyperLink)) {
                                                Session.state = 3;
                                            }
                                        } catch (Exception e) {}
                                    }
                                    // The main menu has one more entry when a link is present, so
                                    // the highest cursor index is 5 with a link and 4 without one.
                                    GameState.menuItemMax = GameState.hyperLink != null ? 5 : 4;
                                    GameState.subMenu = 0;
                                    GameState.helpOpen = 0;
                                    break keys;
                                case 6:
                                case 17:
                                    if (++GameScreen.pageIndex >= GameScreen.pageCount) {
                                        GameScreen.pageIndex = 0;
                                    }
                                    break keys;
                                case 13:
                                    GameState.menuItemMax = GameState.hyperLink != null ? 5 : 4;
                                    GameState.subMenu = 0;
                                    GameState.helpOpen = 0;
                                    break keys;
                                default:
                                    break keys;
                            }
                        }
                        switch (Draw.keyCode) {
                            case 2:
                            case 18:
                                // Moving up from the top wraps to menuItemMax, which is the
                                // highest index and is inclusive.
                                if (--GameState.menuCursor < 0) {
                                    GameState.menuCursor = GameState.menuItemMax;
                                }
                                break keys;
                            case 5:
                            case 20:
                                if (GameState.subMenu == 0) {
                                    // With a link entry the cursor positions after 3 shift by one
                                    int choice = GameState.menuCursor;
                                    // When a link is present, cursor 4 is the link entry and
                                    // becomes choice 5, while cursor 5 becomes choice 4. Without a
                                    // link, the cursor is used as it is.
                                    if (GameState.hyperLink != null) {
                                        if (GameState.menuCursor == 4) {
                                            choice = 5;
                                        } else if (GameState.menuCursor > 3) {
                                            choice--;
                                        }
                                    }
                                    switch (choice) {
                                        case 0:
                                            GameState.menuItemMax = 1;
                                            GameState.subMenu = 1;
                                            GameState.menuCursor = 0;
                                            // With a save present, the start sub-menu opens with
                                            // its second entry (load) selected.
                                            if (GameState.saveExists != 0) {
                                                GameState.menuCursor = 1;
                                            }
                                            break keys;
                                        case 1:
                                            GameState.menuItemMax = 1;
                                            GameState.subMenu = 2;
                                            GameState.menuCursor = 0;
                                            break keys;
                                        case 2:
                                            GameState.menuItemMax = 1;
                                            GameScreen.openPage(888);
                                            break keys;
                                        case 3:
                                            GameState.menuItemMax = 1;
                                            GameScreen.openPage(875);
                                            break keys;
                                        case 4:
                                            GameState.subMenu = 5;
                                            break keys;
                                        case 5:
                                            // platformRequest is only tried on confirm. subMenu 6
                                            // is set when it reports that the MIDlet must exit,
                                            // and any exception leaves the menu as it was.
                                            try {
                                                if (Session.midlet.platformRequest(GameState.hyperLink)) {
                                                    GameState.subMenu = 6;
                                                }
                                                break keys;
                                            } catch (Exception e) {
                                                break keys;
                                            }
                                        default:
                                            break keys;
                                    }
                                }
                                if (GameState.subMenu == 2) {
                                    switch (GameState.menuCursor) {
                                        case 0:
                                            // gameSpeed cycles through 0, 1 and 2, and the new
                                            // value is stored straight away.
                                            if (++GameState.gameSpeed >= 3) {
                                                GameState.gameSpeed = 0;
                                            }
                                            saveSettings();
                                            break keys;
                                        case 1:
                                            // volume toggles between 0 and 3 inside the condition.
                                            // Turning it on plays an action, and turning it off
                                            // resets the current one.
                                            if ((GameState.volume = GameState.volume == 0 ? 3 : 0) > 0) {
                                                GameScreen.playSound(794);
                                            } else {
                                                GameScreen.stopSound();
                                            }
                                            saveSettings();
                                            break keys;
                                        default:
                                            break keys;
                                    }
                                }
                                if (GameState.subMenu == 1) {
                                    switch (GameState.menuCursor) {
                                        case 0:
                                            // A new game over an existing save first asks for
                                            // confirmation with popup 15. Its confirm handler
                                            // performs the same gallery start as the branch below.
                                            if (GameState.saveExists != 0) {
                                                GameState.popup = 15;
                                                GameState.choiceCursor = 0;
                                            } else {
                                                GameScreen.playSound(788);
                                                resetStoryImage();
                                                GameState.gameMode = 8;
                                                GameState.crawlState = -1;
                                            }
                                            // daysAway starts at 1 for a new game. Loading a game
                                            // overwrites it with the computed gap further down.
                                            GameState.daysAway = 1;
                                            break keys;
                                        case 1:
                                            if (GameState.saveExists != 0) {
                                                // Save, items and clock are loaded before anything
                                                // below reads petState, hour, itemIds or the
                                                // dates.
                                                loadStats();
                                                GameScreen.recountItems();
                                                syncLastSecond();
                                                // If loading left popup 66 open, the game stays in
                                                // the menu mode and all of the restore steps are
                                                // skipped.
                                                if (GameState.popup != 66) {
                                                    GameState.gameMode = 2;
                                                    // petState 7 resumes the visitor that was pending
                                                    // when the game was saved.
                                                    if (GameState.petState == 7) {
                                                        GameState.visitorTimer = 0;
                                                        GameState.visitorId = GameState.nextVisitorId;
                                                        applyStageBonus();
                                                    }
                                                    // States up to 7 are reset to 0. Larger values keep
                                                    // the helper at its standard spot (114, 84).
                                                    if (GameState.petState <= 7) {
                                                        GameState.petState = 0;
                                                        // Between hours 22 and 6 inclusive, the helper
                                                        // starts job 1 on load and says a night line.
                                                        if (GameState.hour >= 22 || GameState.hour <= 6) {
                                                            GameState.lowestStat = 1;
                                                            GameScreen.chooseTarget();
                                                            if (GameState.petState == 1) {
                                                                GameState.animState = 8;
                                                                GameState.actionStep = 0;
                                                                GameState.actionFrame = -1;
                                                                GameState.idlePeriod = 5;
                                                                GameState.idleCounter = 0;
                                                            } else {
                                                                GameState.actionFrame = -1;
                                                                GameState.petState = 4;
                                                                GameState.actionSlot = GameState.targetSlot;
                                                                // computeBounds runs with the helper offset by (3, 16)
                                                                // from its item. The position is then snapped back
                                                                // onto the item itself.
                                                                GameState.petX = GameState.itemX[GameState.targetSlot] + 3;
                                                                GameState.petY = GameState.itemY[GameState.targetSlot] + 16;
                                                                computeBounds();
                                                                GameState.petX = GameState.itemX[GameState.targetSlot];
                                                                GameState.petY = GameState.itemY[GameState.targetSlot];
                                                                GameState.actionStep = 6;
                                                            }
                                                            GameState.speechType = 4;
                                                            GameState.speechId = Draw.randomRange(53, 56);
                                                        }
                                                    } else {
                                                        GameState.petX = 114;
                                                        GameState.petY = 84;
                                                        GameState.eventTimers[5] = 0;
                                                    }
                                                    // Placement value 2 is never kept across a load.
                                                    // Such items come back as placed (1).
                                                    for (int i = 0; i < GameState.itemCapacity; i++) {
                                                        if (GameState.itemIds[i] != 255 && GameState.itemPlacement[i] == 2) {
                                                            GameState.itemPlacement[i] = 1;
                                                        }
                                                    }
                                                    // today is filled in before the day gap is computed
                                                    // from lastPlayed.
                                                    Draw.readDate(GameState.today);
                                                    // Days since the last session, counting 30-day months
                                                    int[] from = GameState.lastPlayed;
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
                                                    updateDarkness();
                                                    GameScreen.stopSound();
                                                    // The morning greeting is shown for clock hours 7
                                                    // and 8, noon for 12 and evening for 18. Each of
                                                    // these is shown once while its decimal digit of
                                                    // greetingFlags is still 0: ones for morning, tens
                                                    // for noon and hundreds for evening. The night line
                                                    // for hours 20 to 6 has no such flag and is shown on
                                                    // every load.
                                                    if (GameState.clockValues[0] != 7 && GameState.clockValues[0] != 8) {
                                                        if (GameState.clockValues[0] == 12) {
                                                            if (GameState.greetingFlags / 10 % 10 == 0) {
                                                                GameState.speechType = 4;
                                                                GameState.speechId = Draw.randomRange(47, 50);
                                                                GameState.greetingFlags += 10;
                                                            }
                                                        } else if (GameState.clockValues[0] == 18) {
                                                            if (GameState.greetingFlags / 100 % 10 == 0) {
                                                                GameState.speechType = 4;
                                                                GameState.speechId = Draw.randomRange(50, 53);
                                                                GameState.greetingFlags += 100;
                                                            }
                                                        } else if (GameState.clockValues[0] >= 20 || GameState.clockValues[0] <= 6) {
                                                            GameState.speechType = 4;
                                                            GameState.speechId = Draw.randomRange(53, 56);
                                                        }
                                                    } else if (GameState.greetingFlags % 10 == 0) {
                                                        GameState.speechType = 4;
                                                        GameState.speechId = Draw.randomRange(44, 47);
                                                        GameState.greetingFlags++;
                                                    }
                                                    // Unlock flags are rebuilt from the owned items.
                                                    // This scan only ever sets them to 1, and only
                                                    // selling clears them.
                                                    for (int i = 0; i < GameState.itemCapacity; i++) {
                                                        if (GameState.itemIds[i] == 32 && GameState.itemPlacement[i] == 1) {
                                                            GameState.theftGuard = 1;
                                                        }
                                                        if (GameState.itemIds[i] == 35) {
                                                            GameState.miniGame2Unlocked = 1;
                                                        }
                                                        if (GameState.itemIds[i] == 33) {
                                                            GameState.phoneOwned = 1;
                                                        }
                                                        if (GameState.itemIds[i] == 40) {
                                                            GameState.miniGame3Unlocked = 1;
                                                        }
                                                        if (GameState.itemIds[i] == 34) {
                                                            GameState.miniGame4Unlocked = 1;
                                                        }
                                                        // From quest 10 on, any placed item with an id of 5
                                                        // or below is removed from the inventory on load.
                                                        if (GameState.quest >= 10 && GameState.itemIds[i] <= 5
                                                                && GameState.itemPlacement[i] >= 1) {
                                                            GameState.itemIds[i] = 255;
                                                            GameState.itemPlacement[i] = 0;
                                                        }
                                                    }
                                                    updateDecorations();
                                                    // Once a record reaches its limit, the matching
                                                    // item's level requirement drops to 0.
                                                    if (GameState.bestScores[0] >= GameState.firstRecordLimit) {
                                                        GameState.itemRequiredLevel[37] = 0;
                                                    }
                                                    if (GameState.bestScores[1] >= GameState.secondRecordLimit) {
                                                        GameState.itemRequiredLevel[38] = 0;
                                                    }
                                                    // The progress bar spans 30 steps between two level
                                                    // thresholds. For example, with thresholds 1000 and
                                                    // 4000 and a money plus assets total of 2500, the
                                                    // result is (2500 - 1000) / (3000 / 30) = 15.
                                                    // Consecutive thresholds must differ by at least 30,
                                                    // or the integer divisor becomes zero.
                                                    // levelThresholds must also have an entry at level +
                                                    // 1.
                                                    GameState.expShown = (GameState.money + GameState.assetValue
                                                            - GameState.levelThresholds[GameState.level])
                                                            / ((GameState.levelThresholds[GameState.level + 1]
                                                                    - GameState.levelThresholds[GameState.level]) / 30);
                                                }
                                                break keys;
                                            }
                                            // With no save present, load shows popup 7 instead.
                                            // Key 13 is ignored while popup 7 is open.
                                            GameState.popup = 7;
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
                                // Moving down past menuItemMax wraps to the first entry.
                                if (++GameState.menuCursor > GameState.menuItemMax) {
                                    GameState.menuCursor = 0;
                                }
                                break keys;
                            case 13:
                                // Back puts the main-menu cursor on the entry that opened the
                                // sub-menu. Options (subMenu 2) return to cursor 1. subMenu 5
                                // returns to cursor 5 with a link, which maps to choice 4, or to
                                // cursor 4 without one. The link view (subMenu 6) returns to
                                // cursor 4, which maps to the link choice.
                                if (GameState.popup != 7 && GameState.subMenu != 0) {
                                    GameState.menuItemMax = GameState.hyperLink != null ? 5 : 4;
                                    GameState.menuCursor = 0;
                                    if (GameState.subMenu == 2) {
                                        GameState.menuCursor = 1;
                                        GameScreen.playSound(787);
                                    }
                                    if (GameState.subMenu == 5) {
                                        GameState.menuCursor = GameState.hyperLink != null ? 5 : 4;
                                    }
                                    if (GameState.subMenu == 6) {
                                        try {
                                            Session.midlet.platformRequest(null);
                                        } catch (Exception e) {}
                                        GameState.menuCursor = 4;
                                    }
                                    GameState.subMenu = 0;
                                }
                                break keys;
                            default:
                                break keys;
                        }
                    }
                case 2:
                    {
                        // A tourStep from 1 to 3 takes over all keys in the main game and skips
                        // the room handlers.
                        if (GameState.tourStep >= 1) {
                            if (GameState.tourStep == 3) {
                                if (Draw.keyCode != 20 && Draw.keyCode != 5) {
                                    break;
                                }
                                GameState.questNotice = 1;
                                GameState.dialogId = 112;
                                GameState.tourStep = 0;
                                GameState.petState = 0;
                                GameState.dialogOpen = 0;
                                break;
                            }
                            // In step 1, each confirm moves the dialog on by 5 ids. Once dialogId
                            // reaches 30 the key is rewritten to 13, so the block below ends the
                            // sequence in this same call. Steps 1 to 3 move from the dialog to
                            // tourStep 3 and finally clear it.
                            if (Draw.keyCode == 20 || Draw.keyCode == 5) {
                                if (GameState.tourStep == 1) {
                                    GameState.dialogId += 5;
                                }
                                if (GameState.dialogId >= 30) {
                                    // The rewritten key stays in Draw.keyCode for the rest of this
                                    // call.
                                    Draw.keyCode = 13;
                                }
                                if (GameState.tourStep == 2) {
                                    GameState.tourStep = 0;
                                }
                            }
                            if (Draw.keyCode == 13) {
                                if (GameState.tourStep == 2) {
                                    GameState.tourStep = 0;
                                    break;
                                }
                                if (GameState.tourStep == 1) {
                                    GameState.tourStep = 3;
                                    GameState.dialogId = 1;
                                }
                            }
                            break;
                        }
                        switch (GameState.roomMode) {
                            case 0:
                                // An open message or notice swallows every key until it is
                                // confirmed.
                                if (GameState.eventResult != 0) {
                                    switch (Draw.keyCode) {
                                        case 5:
                                        case 20:
                                            GameState.eventResult = 0;
                                            break keys;
                                        default:
                                            break keys;
                                    }
                                }
                                if (GameState.levelUpNotice == 1) {
                                    switch (Draw.keyCode) {
                                        case 5:
                                        case 20:
                                            GameState.levelUpNotice = 0;
                                            break keys;
                                        default:
                                            break keys;
                                    }
                                }
                                if (GameState.dialogOpen != 1) {
                                    if (GameState.visitorId == -1) {
                                        if (GameState.phoneState == -1) {
                                            // Key 1 only does something when cheatMode is set. It
                                            // then still reaches the switch below, where it has no
                                            // case.
                                            if (GameState.cheatMode && Draw.keyCode == 1) {
                                                GameState.money += 50000;
                                            }
                                            switch (Draw.keyCode) {
                                                case 2:
                                                case 18:
                                                    // A storageSize of 2 shows a 3 by 3 grid with cells
                                                    // 0 to 8, so up and down move by 3. A move that
                                                    // would leave the grid is undone. Outside that grid,
                                                    // up and down toggle popupCursor between 0 and 1.
                                                    if (GameState.storageOpen == 1 && GameState.storageSize == 2) {
                                                        if ((GameState.subCursor -= 3) < 0) {
                                                            GameState.subCursor += 3;
                                                        }
                                                    } else {
                                                        GameState.popupCursor = ++GameState.popupCursor % 2;
                                                    }
                                                    GameScreen.playSound(798);
                                                    break keys;
                                                case 4:
                                                case 16:
                                                    // The order menu has three entries (0 to 2). Storage
                                                    // has 3 cells at size 1 and 9 cells at size 2. Left
                                                    // wraps in each of them.
                                                    if (GameState.orderMenuOpen == 1) {
                                                        if (--GameState.subCursor < 0) {
                                                            GameState.subCursor = 2;
                                                        }
                                                    } else if (GameState.storageOpen == 1) {
                                                        GameState.subCursor--;
                                                        if (GameState.storageSize == 1) {
                                                            if (GameState.subCursor < 0) {
                                                                GameState.subCursor = 2;
                                                            }
                                                        } else if (GameState.subCursor < 0) {
                                                            GameState.subCursor = 8;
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
                                                    GameScreen.playSound(798);
                                                    break keys;
                                                case 5:
                                                case 20:
                                                    // Confirm first acknowledges a pending quest state:
                                                    // 1 becomes 3, 2 becomes 4, 5 becomes 7 and 6
                                                    // becomes 8. Each of these consumes the key.
                                                    if (GameState.noticeState == 1) {
                                                        GameState.noticeState = 3;
                                                        GameState.questNotice = 1;
                                                        claimQuestReward();
                                                        GameState.questOffer = 0;
                                                        break keys;
                                                    }
                                                    if (GameState.noticeState == 2) {
                                                        GameState.noticeState = 4;
                                                        GameState.questNotice = 1;
                                                        GameState.questOffer = 0;
                                                        break keys;
                                                    }
                                                    if (GameState.noticeState == 5) {
                                                        GameState.noticeState = 7;
                                                        GameState.questNotice = 1;
                                                        GameState.questOffer = 0;
                                                        break keys;
                                                    }
                                                    if (GameState.noticeState == 6) {
                                                        GameState.noticeState = 8;
                                                        GameState.questNotice = 1;
                                                        GameState.questOffer = 0;
                                                        break keys;
                                                    }
                                                    if (GameState.roomMode == 0) {
                                                        // The values 248, 247, 254 and 255 in targetSlot
                                                        // mark special states rather than item slots. 254 is
                                                        // set when the helper walks to the mini-game spot,
                                                        // and 248 by popup 71. With 248 or 254, confirm
                                                        // sends the helper back to its standard spot. With
                                                        // 247 or 255, confirm does nothing.
                                                        if (GameState.targetSlot == 248) {
                                                            GameState.petX = 114;
                                                            GameState.petY = 84;
                                                            GameState.helperAction = 3;
                                                        } else if (GameState.targetSlot != 247) {
                                                            if (GameState.targetSlot == 254) {
                                                                GameState.petX = 114;
                                                                GameState.petY = 84;
                                                                GameState.helperAction = 3;
                                                            } else if (GameState.targetSlot != 255) {
                                                                if (GameState.orderMenuOpen == 1) {
                                                                    // Order prices sit at itemPrices[42 + subCursor],
                                                                    // and money must be strictly greater than the price.
                                                                    // Money is not deducted here.
                                                                    if (GameState.itemPrices[42 + GameState.subCursor] < GameState.money) {
                                                                        GameState.deliveryStep = 1;
                                                                        GameState.orderMenuOpen = 0;
                                                                        GameState.doorOpen = 1;
                                                                        GameState.animX = 114;
                                                                        GameState.animY = 84;
                                                                        GameScreen.playSound(791);
                                                                    } else {
                                                                        GameState.popup = 35;
                                                                    }
                                                                } else if (GameState.storageOpen == 1) {
                                                                    // A storage cell holds an inventory index, with 255
                                                                    // meaning empty. Taking an item out places it at
                                                                    // (42, 105) and empties the cell.
                                                                    if (GameState.storageSlots[GameState.subCursor] != 255) {
                                                                        GameState.itemPlacement[GameState.storageSlots[GameState.subCursor]] = 1;
                                                                        GameState.itemX[GameState.storageSlots[GameState.subCursor]] = 42;
                                                                        GameState.itemY[GameState.storageSlots[GameState.subCursor]] = 105;
                                                                        GameState.storageSlots[GameState.subCursor] = 255;
                                                                        // The helper is sent to the new item unless it is
                                                                        // already busy with one (state 4) or works a job
                                                                        // other than 0 or 3.
                                                                        if (GameState.petState != 4
                                                                                && (GameState.lowestStat == 0 || GameState.lowestStat == 3)) {
                                                                            GameState.petState = 3;
                                                                            GameScreen.chooseTarget();
                                                                        }
                                                                    }
                                                                } else if (GameState.popupOpen == 1) {
                                                                    // Popup cursor 0 opens roomMode 1. Cursor 1 opens
                                                                    // the collection view (roomMode 10) only when at
                                                                    // least one ticket is held, and otherwise shows
                                                                    // popup 9.
                                                                    if (GameState.popupCursor == 0) {
                                                                        GameState.roomMode = 1;
                                                                        GameScreen.playSound(794);
                                                                    } else if (GameState.popupCursor == 1) {
                                                                        if (GameState.ticketCount >= 1) {
                                                                            GameState.roomMode = 10;
                                                                            GameState.subMenu = 0;
                                                                        } else {
                                                                            GameState.popup = 9;
                                                                        }
                                                                    }
                                                                    GameState.popupOpen = 0;
                                                                } else {
                                                                    // Dispatches the selected bar entry, 0 to 9. A
                                                                    // petState of 6 or more blocks entries 0, 1 and 4
                                                                    // with popup 31.
                                                                    switch (GameState.barColumn + GameState.barPage) {
                                                                        case 0:
                                                                            if (GameState.petState < 6) {
                                                                                GameState.roomMode = 12;
                                                                                if (GameState.noticeState == 1) {
                                                                                    claimQuestReward();
                                                                                }
                                                                                GameScreen.playSound(795);
                                                                                // Once the current quest is cleared, each visit
                                                                                // moves tipIndex through 0 to 4 and back to 0.
                                                                                if (GameState.questCleared[GameState.quest] == 1
                                                                                        && ++GameState.tipIndex >= 5) {
                                                                                    GameState.tipIndex = 0;
                                                                                }
                                                                                break;
                                                                            }
                                                                            GameState.popup = 31;
                                                                            break;
                                                                        case 1:
                                                                            if (GameState.petState < 6) {
                                                                                // While quest 22 is active with an order placed,
                                                                                // entry 1 starts the quest scene instead of the
                                                                                // mini-games.
                                                                                if (GameState.quest == 22 && GameState.deliveryStep >= 1) {
                                                                                    GameState.popupOpen = 0;
                                                                                    startQuestScene();
                                                                                    GameState.popup = 37;
                                                                                    break;
                                                                                }
                                                                                GameState.miniDirection = 0;
                                                                                // The helper first walks to (107, 96), and arrival
                                                                                // is tracked with targetSlot 254. If the helper is
                                                                                // busy with an item (state 4), popup 37 is shown
                                                                                // instead.
                                                                                if (GameState.petState != 4) {
                                                                                    GameState.petState = 3;
                                                                                    GameState.walkTargetX = 107;
                                                                                    GameState.walkTargetY = 96;
                                                                                    GameState.targetSlot = 254;
                                                                                    break;
                                                                                }
                                                                                GameState.popup = 37;
                                                                                break;
                                                                            }
                                                                            GameState.popup = 31;
                                                                            break;
                                                                        case 2:
                                                                            GameScreen.playSound(791);
                                                                            GameState.tabIndex = 0;
                                                                            GameState.listRow = 0;
                                                                            GameState.listOffset = 0;
                                                                            GameState.shopTimer = -20;
                                                                            GameState.roomMode = 2;
                                                                            // shopHint cycles through 0 to 14.
                                                                            if (++GameState.shopHint >= 15) {
                                                                                GameState.shopHint = 0;
                                                                            }
                                                                            GameState.barIndex = 4;
                                                                            GameState.randomRoll = Draw.randomRange(0, 10);
                                                                            // barShown is 30 percent of pet stat 4, rounded
                                                                            // down. For example, a stat of 80 gives 24.
                                                                            GameState.barShown = GameState.petStats[GameState.barIndex] * 30 / 100;
                                                                            // The offer in dialog 80 needs more than 200000
                                                                            // money, randomRoll 0, eventsDone[5] still 0 and a
                                                                            // second random pass. Its handler charges exactly
                                                                            // 200000.
                                                                            if (GameState.money > 200000 && GameState.randomRoll == 0
                                                                                    && GameState.eventsDone[5] == 0
                                                                                    && Draw.randomRange(0, 1) == 0) {
                                                                                setCounters(0, 1, 80);
                                                                            }
                                                                            GameState.menuAnim = 0;
                                                                            break;
                                                                        case 3:
                                                                            GameState.roomMode = 3;
                                                                            GameState.tabIndex = 1;
                                                                            GameState.listRow = 0;
                                                                            GameState.listOffset = 0;
                                                                            // The storage list opens on tab 1, because tab 0 is
                                                                            // skipped in roomMode 3.
                                                                            GameState.miniY = 22;
                                                                            GameState.miniDirection = 1;
                                                                            GameState.menuAnim = 0;
                                                                            GameScreen.playSound(791);
                                                                            break;
                                                                        case 4:
                                                                            // Entry 4 is blocked with popup 37 while the helper
                                                                            // is busy with an item (state 4), and with popup 31
                                                                            // at states 6 and above. Otherwise it opens the
                                                                            // two-choice popup 1 and sets petState 5.
                                                                            if (GameState.petState != 4) {
                                                                                if (GameState.petState < 6) {
                                                                                    GameState.popup = 1;
                                                                                    GameState.choiceCursor = 0;
                                                                                    GameState.petState = 5;
                                                                                } else {
                                                                                    GameState.popup = 31;
                                                                                }
                                                                            } else {
                                                                                GameState.popup = 37;
                                                                            }
                                                                            GameScreen.playSound(795);
                                                                            break;
                                                                        case 5:
                                                                            // The order menu needs the item that sets
                                                                            // phoneOwned, and it opens only when no order is
                                                                            // already running (deliveryStep 0).
                                                                            if (GameState.phoneOwned > 0) {
                                                                                if (GameState.deliveryStep == 0) {
                                                                                    GameScreen.playSound(797);
                                                                                    GameState.bounceStep = 0;
                                                                                    GameState.orderMenuOpen = 1;
                                                                                    GameState.subCursor = 0;
                                                                                    if (GameState.quest == 22) {
                                                                                        startQuestScene();
                                                                                    }
                                                                                }
                                                                                break;
                                                                            }
                                                                            GameState.popup = 5;
                                                                            break;
                                                                        case 6:
                                                                            // With no storage (size 0), popup 3 is shown
                                                                            // instead.
                                                                            if (GameState.storageSize > 0) {
                                                                                GameScreen.playSound(796);
                                                                                GameState.storageOpen = 1;
                                                                                GameState.subCursor = 0;
                                                                                GameScreen.assignSlots();
                                                                                break;
                                                                            }
                                                                            GameState.popup = 3;
                                                                            break;
                                                                        case 7:
                                                                            GameState.roomMode = 13;
                                                                            GameScreen.playSound(794);
                                                                            break;
                                                                        case 8:
                                                                            GameState.popupOpen = 1;
                                                                            GameState.popupCursor = 0;
                                                                            // The popup is placed above the selected column. For
                                                                            // example, column 2 gives x = 41 + 38 = 79.
                                                                            GameState.popupX = 41 + 19 * GameState.barColumn;
                                                                            GameState.popupY = 112;
                                                                            GameScreen.playSound(794);
                                                                            break;
                                                                        case 9:
                                                                            GameScreen.playSound(798);
                                                                            // lightOn wraps between 0 and 1, and dayPhaseTimer
                                                                            // restarts on each change.
                                                                            GameState.lightOn++;
                                                                            GameState.dayPhaseTimer = 0;
                                                                            if (GameState.lightOn > 1) {
                                                                                GameState.lightOn = 0;
                                                                            }
                                                                            updateDarkness();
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
                                                    if (GameState.orderMenuOpen == 1) {
                                                        GameState.subCursor = (GameState.subCursor + 1) % 3;
                                                    } else if (GameState.storageOpen == 1) {
                                                        GameState.subCursor++;
                                                        if (GameState.storageSize == 1) {
                                                            if (GameState.subCursor > 2) {
                                                                GameState.subCursor = 0;
                                                            }
                                                        } else if (GameState.subCursor > 8) {
                                                            GameState.subCursor = 0;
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
                                                    GameScreen.playSound(798);
                                                    break keys;
                                                case 8:
                                                case 19:
                                                    if (GameState.storageOpen == 1 && GameState.storageSize == 2) {
                                                        if ((GameState.subCursor += 3) > 8) {
                                                            GameState.subCursor -= 3;
                                                        }
                                                    } else {
                                                        GameState.popupCursor = ++GameState.popupCursor % 2;
                                                    }
                                                    GameScreen.playSound(798);
                                                    break keys;
                                                case 10:
                                                    // Key 10 is a shortcut to roomMode 13, the same as
                                                    // bar entry 7. It does nothing while a story step,
                                                    // the order menu or storage is open.
                                                    if (GameState.tourStep == 0 && GameState.orderMenuOpen == 0
                                                            && GameState.storageOpen == 0) {
                                                        GameState.roomMode = 13;
                                                        GameScreen.playSound(794);
                                                    }
                                                    break keys;
                                                case 11:
                                                    // Saving with key 11 is refused while an order or
                                                    // delivery is running, or while an overlay or story
                                                    // step is active.
                                                    if (GameState.orderMenuOpen == 0 && GameState.storageOpen == 0
                                                            && GameState.deliveryStep == 0 && GameState.deliveryState == 0
                                                            && GameState.tourStep == 0) {
                                                        saveProgress();
                                                    }
                                                    break keys;
                                                case 12:
                                                    if (GameState.tourStep == 0 && GameState.orderMenuOpen == 0
                                                            && GameState.storageOpen == 0) {
                                                        // Key 12 is a shortcut to roomMode 1, the same as
                                                        // popup cursor 0.
                                                        GameState.roomMode = 1;
                                                        GameScreen.playSound(794);
                                                    }
                                                    GameState.popupOpen = 0;
                                                    break keys;
                                                case 13:
                                                    // Back closes the order menu first, and storage only
                                                    // on a later press.
                                                    if (GameState.orderMenuOpen == 1) {
                                                        GameState.orderMenuOpen = 0;
                                                        break keys;
                                                    }
                                                    if (GameState.storageOpen == 1) {
                                                        GameState.storageOpen = 0;
                                                    }
                                                    break keys;
                                                default:
                                                    break keys;
                                            }
                                        }
                                        // Random event dialogs
                                        if (GameState.phoneState == 0) {
                                            if (GameState.eventStep == -1) {
                                                switch (Draw.keyCode) {
                                                    case 5:
                                                    case 20:
                                                        GameState.phoneState = 1;
                                                        // A zero eventAmount means there is nothing pending
                                                        // from an earlier event, so a new event is rolled.
                                                        // eventChances[0] and eventChances[1] are cumulative
                                                        // bands per level. For example, with values 4 and 3,
                                                        // rolls of 4 or less give a plain message, rolls of
                                                        // 7 or less give a quest offer (types 0 to 2), and
                                                        // higher rolls give a payment event (types 3 to 5).
                                                        if (GameState.eventAmount == 0) {
                                                            if ((GameState.eventRoll = Draw.randomRange(1, 11))
                                                                    <= GameState.eventChances[0][GameState.level]) {
                                                                // eventMessage cycles through 0 to 12.
                                                                if (++GameState.eventMessage >= 13) {
                                                                    GameState.eventMessage = 0;
                                                                }
                                                            } else if (GameState.eventRoll <= GameState.eventChances[0][GameState.level]
                                                                    + GameState.eventChances[1][GameState.level]) {
                                                                GameState.eventType = Draw.randomRange(0, 3);
                                                                GameState.eventStep = 0;
                                                                // A quest offer falls back to a plain message when
                                                                // that event quest is already cleared or is the
                                                                // current quest.
                                                                if (GameState.questCleared[31 + GameState.eventType] == 1
                                                                        || GameState.quest == 31 + GameState.eventType) {
                                                                    GameState.eventStep = -1;
                                                                    if (++GameState.eventMessage >= 13) {
                                                                        GameState.eventMessage = 0;
                                                                    }
                                                                }
                                                            } else {
                                                                GameState.eventType = Draw.randomRange(3, 5);
                                                                GameState.eventStep = 0;
                                                                GameState.barIndex = 4;
                                                                GameState.barShown = GameState.petStats[GameState.barIndex] * 30 / 100;
                                                            }
                                                            // Before quest 10, every roll is reduced to a plain
                                                            // message, overriding whatever the roll picked
                                                            // above.
                                                            if (GameState.quest <= 9) {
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
                                                            GameState.money += GameState.eventAmount * 10000 << 1;
                                                            GameState.eventType = 12;
                                                            tryAdvanceLevel();
                                                        } else {
                                                            GameState.money += GameState.eventAmount << 1;
                                                            GameState.eventType = 12;
                                                            tryAdvanceLevel();
                                                        }
                                                        GameState.eventStep = 3;
                                                        GameState.eventAmount = 0;
                                                        break;
                                                    case 13:
                                                        GameState.phoneState = -1;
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
                                                        if (GameState.questCleared[GameState.quest] == 0) {
                                                            GameState.eventStep = 1;
                                                            break keys;
                                                        }
                                                        GameState.quest = 31 + GameState.eventType;
                                                        GameState.phoneState = -1;
                                                        GameState.eventStep = -1;
                                                        GameState.questOffer = 0;
                                                        GameState.playLog = 100000;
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
                                                            GameState.eventAmount = Draw.randomRange(2 * (GameState.level + 1),
                                                                    4 * (GameState.level + 1) + 1);
                                                        }
                                                        break keys;
                                                    }
                                                    GameState.eventAmount = Draw.randomRange(2 * (GameState.level + 1),
                                                            4 * (GameState.level + 1) + 1);
                                                    GameState.eventStep = 2;
                                                    break keys;
                                                case 13:
                                                    // Declining a quest offer simply closes the event.
                                                    // Declining type 3 turns it into type 6. Declining
                                                    // type 4 turns it into type 7 and lowers the
                                                    // selected pet stat by 5.
                                                    if (GameState.eventType <= 2) {
                                                        GameState.phoneState = -1;
                                                        GameState.eventStep = -1;
                                                        break keys;
                                                    }
                                                    if (GameState.eventType == 3) {
                                                        GameState.eventType = 6;
                                                    } else if (GameState.eventType == 4) {
                                                        GameState.eventType = 7;
                                                        GameState.petStats[GameState.barIndex] -= 5;
                                                        GameState.barTimer = 0;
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
                                                    GameState.quest = 31 + GameState.eventType;
                                                    break;
                                                case 13:
                                                    break;
                                                default:
                                                    break keys;
                                            }
                                            GameState.phoneState = -1;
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
                                                        if (GameState.money > GameState.eventAmount * 10000) {
                                                            if (GameState.eventType == 3) {
                                                                GameState.money -= GameState.eventAmount * 10000;
                                                                // A positive eventAmount is left in place on
                                                                // purpose. When the next event opens, its confirm
                                                                // pays it back doubled, or uses the -1 set here to
                                                                // select a follow-up type.
                                                                if (Draw.randomRange(0, 2) == 0) {
                                                                    GameState.eventAmount = -1;
                                                                }
                                                                GameState.eventType = 8;
                                                            } else if (GameState.eventType == 4) {
                                                                GameState.money -= GameState.eventAmount * 10000;
                                                                // Type 4 always replaces the amount with a negative
                                                                // follow-up marker and refills the selected stat to
                                                                // 100.
                                                                GameState.eventAmount = -2 - Draw.randomRange(0, 2);
                                                                GameState.petStats[GameState.barIndex] = 100;
                                                                GameState.barTimer = 0;
                                                                GameState.eventType = 9;
                                                            }
                                                        } else {
                                                            if (GameState.eventType == 3) {
                                                                GameState.eventType = 10;
                                                            } else if (GameState.eventType == 4) {
                                                                GameState.eventType = 11;
                                                                GameState.petStats[GameState.barIndex] -= 15;
                                                            }
                                                            GameState.eventAmount = 0;
                                                        }
                                                    } else if (GameState.eventType == 3) {
                                                        // Half of the money, rounded down, is taken. For
                                                        // example, 12345 gives 6172. The value stays in
                                                        // eventAmount to be doubled back later unless it is
                                                        // replaced by -1.
                                                        GameState.eventAmount = GameState.money / 2;
                                                        GameState.money -= GameState.eventAmount;
                                                        if (Draw.randomRange(0, 5) <= 2) {
                                                            GameState.eventAmount = -1;
                                                        }
                                                        GameState.eventType = 8;
                                                    } else if (GameState.eventType == 4) {
                                                        GameState.eventAmount = GameState.money / 2;
                                                        GameState.money -= GameState.eventAmount;
                                                        GameState.eventAmount = -2 - Draw.randomRange(0, 2);
                                                        GameState.eventType = 9;
                                                        GameState.petStats[GameState.barIndex] = 100;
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
                                                        GameState.petStats[GameState.barIndex] -= 10;
                                                        GameState.barTimer = 0;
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
                                                    GameState.phoneState = -1;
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
                                                GameState.phoneState = -1;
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
                                            // dismissed until visitorTimer reaches 30.
                                            if (GameState.visitorId >= 15 && GameState.visitorTimer < 30) {
                                                break;
                                            }
                                            GameState.visitorId = -1;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break keys;
                            case 1:
                                // roomMode 1 returns to the main room on back, confirm or key 12.
                                if (Draw.keyCode != 13 && Draw.keyCode != 20 && Draw.keyCode != 5 && Draw.keyCode != 12) {
                                    break keys;
                                }
                                GameState.roomMode = 0;
                                break keys;
                            case 2:
                                if (GameState.dialogOpen != 1) {
                                    // A quest offer above 10 in the shop maps to quest offer + 10.
                                    // For example, offer 12 gives quest 22. Offers 1 to 10 are
                                    // handled in roomMode 5, which gives quests 11 to 20.
                                    if (GameState.questOffer > 10) {
                                        switch (Draw.keyCode) {
                                            case 5:
                                            case 20:
                                                GameState.quest = GameState.questOffer + 10;
                                                GameState.questOffer = 0;
                                                GameState.playLog = 100000;
                                                GameState.popup = 67;
                                                GameState.noticeState = -1;
                                                GameState.questNotice = 0;
                                                GameState.questScore = 0;
                                                break keys;
                                            case 13:
                                                GameState.questOffer = 0;
                                                GameState.playLog = 100000;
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
                                                GameScreen.playSound(798);
                                                // The shop list shows 5 rows. The item index is
                                                // subMenu + listOffset + listRow, and menuCursor -
                                                // subMenu acts as the highest index in the tab.
                                                // Moving up from the top wraps to the last item. For
                                                // example, a highest index of 7 gives offset 3 and
                                                // row 4.
                                                if (--GameState.listRow < 0) {
                                                    if (GameState.listOffset > 0) {
                                                        GameState.listOffset--;
                                                        GameState.listRow = 0;
                                                    } else if (GameState.menuCursor - GameState.subMenu < 5) {
                                                        GameState.listRow = GameState.menuCursor - GameState.subMenu;
                                                    } else {
                                                        GameState.listOffset = GameState.menuCursor - GameState.subMenu - 5 + 1;
                                                        GameState.listRow = 4;
                                                    }
                                                }
                                                GameState.shopTimer = 0;
                                                break;
                                            case 4:
                                            case 16:
                                                GameScreen.playSound(798);
                                                // Shop tabs run from 0 to 4 and wrap. Changing the
                                                // tab resets the scroll.
                                                if (--GameState.tabIndex < 0) {
                                                    GameState.tabIndex = 4;
                                                }
                                                GameState.listRow = 0;
                                                GameState.listOffset = 0;
                                                GameState.shopTimer = 0;
                                                break;
                                            case 5:
                                            case 20:
                                                // The player's level must reach the item's required
                                                // level. Otherwise confirm does nothing.
                                                if (GameState.level >= GameState.itemRequiredLevel[GameState.listRow
                                                        + GameState.subMenu + GameState.listOffset]) {
                                                    GameState.alreadyOwned = 0;
                                                    int i = 0;
                                                    // Stops at the first 255 entry, which ends the used
                                                    // part of the inventory. Items with an index below 5
                                                    // are never flagged as already owned, so they can be
                                                    // bought again.
                                                    while (i <= GameState.itemCapacity - 1) {
                                                        if (GameState.itemIds[i] == GameState.subMenu + GameState.listRow
                                                                + GameState.listOffset) {
                                                            if (GameState.subMenu + GameState.listRow + GameState.listOffset >= 5) {
                                                                GameState.alreadyOwned = 1;
                                                            }
                                                            break;
                                                        }
                                                        if (GameState.itemIds[i] == 255) {
                                                            break;
                                                        }
                                                        i++;
                                                    }
                                                    if (GameState.alreadyOwned == 0) {
                                                        // Too little money shows popup 21. Otherwise popup
                                                        // 19 asks for confirmation, and its handler performs
                                                        // the purchase.
                                                        if (GameState.money < GameState.itemPrices[GameState.subMenu
                                                                + GameState.listRow + GameState.listOffset]) {
                                                            GameState.popup = 21;
                                                            break;
                                                        }
                                                        GameState.popup = 19;
                                                        GameState.choiceCursor = 0;
                                                    } else if (GameState.alreadyOwned == 1) {
                                                        GameState.popup = 17;
                                                    }
                                                }
                                                break;
                                            case 6:
                                            case 17:
                                                GameScreen.playSound(798);
                                                if (++GameState.tabIndex > 4) {
                                                    GameState.tabIndex = 0;
                                                }
                                                GameState.listRow = 0;
                                                GameState.listOffset = 0;
                                                GameState.shopTimer = 0;
                                                break;
                                            case 8:
                                            case 19:
                                                GameScreen.playSound(798);
                                                // Moving down past row 4 scrolls the list. Moving
                                                // past the highest index (menuCursor - subMenu)
                                                // wraps to the top.
                                                if (++GameState.listRow >= 5) {
                                                    GameState.listRow = 4;
                                                    GameState.listOffset++;
                                                }
                                                if (GameState.listRow + GameState.listOffset > GameState.menuCursor - GameState.subMenu) {
                                                    GameState.listRow = 0;
                                                    GameState.listOffset = 0;
                                                }
                                                GameState.shopTimer = 0;
                                                break;
                                            case 13:
                                                GameState.roomMode = 0;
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
                                        // tab. With a count of 0, moving up leaves listRow at -1.
                                        int count = GameScreen.countSlotsInRange();
                                        switch (Draw.keyCode) {
                                            case 2:
                                            case 18:
                                                GameScreen.playSound(798);
                                                if (--GameState.listRow < 0) {
                                                    if (GameState.listOffset > 0) {
                                                        GameState.listOffset--;
                                                        GameState.listRow = 0;
                                                        break;
                                                    }
                                                    GameState.listRow = count - 1;
                                                    if (count > 5) {
                                                        GameState.listRow = 4;
                                                        GameState.listOffset = count - 5;
                                                    }
                                                }
                                                break;
                                            case 4:
                                            case 16:
                                                GameScreen.playSound(798);
                                                // Storage tabs run from 1 to 4. Tab 0 is skipped in
                                                // both directions.
                                                if (--GameState.tabIndex < 1) {
                                                    GameState.tabIndex = 4;
                                                }
                                                GameState.listRow = 0;
                                                GameState.listOffset = 0;
                                                break;
                                            case 5:
                                            case 20:
                                                if (count > 0) {
                                                    // An unplaced item (placement 0) opens popup 11, or
                                                    // popup 57 for items 33, 35 and 36. A placed item
                                                    // opens popup 13. All three are handled together in
                                                    // the popup branch.
                                                    if (GameState.itemPlacement[GameState.selectedItem] == 0) {
                                                        GameState.popup = 11;
                                                        if (GameState.itemIds[GameState.selectedItem] == 33
                                                                || GameState.itemIds[GameState.selectedItem] == 35
                                                                || GameState.itemIds[GameState.selectedItem] == 36) {
                                                            GameState.popup = 57;
                                                        }
                                                        GameState.choiceCursor = 0;
                                                    } else {
                                                        GameState.popup = 13;
                                                        GameState.choiceCursor = 0;
                                                    }
                                                    GameState.alreadyOwned = 0;
                                                }
                                                break;
                                            case 6:
                                            case 17:
                                                if (++GameState.tabIndex > 4) {
                                                    GameState.tabIndex = 1;
                                                }
                                                GameState.listRow = 0;
                                                GameState.listOffset = 0;
                                                GameScreen.playSound(798);
                                                break;
                                            case 8:
                                            case 19:
                                                GameScreen.playSound(798);
                                                if (++GameState.listRow >= 5) {
                                                    GameState.listRow--;
                                                    GameState.listOffset++;
                                                }
                                                if (GameState.listRow + GameState.listOffset >= count) {
                                                    GameState.listOffset = 0;
                                                    GameState.listRow = 0;
                                                }
                                                break;
                                            case 13:
                                                GameState.roomMode = 0;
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
                                    // heldKey -1.
                                    if (Draw.keyCode == 255) {
                                        GameState.heldKey = -1;
                                    } else {
                                        GameState.heldKey = Draw.keyCode;
                                    }
                                    switch (GameState.heldKey) {
                                        case 5:
                                        case 20:
                                            if (GameState.itemIds[GameState.selectedItem] == 29
                                                    || GameState.itemIds[GameState.selectedItem] == 30) {
                                                updateStorageSize();
                                            }
                                            if (GameState.itemIds[GameState.selectedItem] == 25
                                                    || GameState.itemIds[GameState.selectedItem] == 26) {
                                                updateDecorations();
                                            }
                                            // itemJobs packs the job in its hundreds. For example,
                                            // 230 gives requiredJob 2.
                                            GameState.requiredJob = GameState.itemJobs[GameState.itemIds[GameState.selectedItem]] / 100;
                                            // Keep placed items ordered by their bottom edge for drawing
                                            for (int i = 0; i <= GameState.itemCapacity - 2; i++) {
                                                // One pass that keeps placed items ordered by their
                                                // bottom edge, where the bottom edge is y + height -
                                                // spritePivotY. For example, y 40, height 30 and
                                                // offset 4 give 66. Slot i is only compared with
                                                // later slots that hold placed items with id 1 or
                                                // more and itemLayer above 0. The scan stops at the
                                                // first empty (255) slot.
                                                if (GameState.itemIds[i] < 255 && GameState.itemPlacement[i] == 1) {
                                                    int height = SpriteSizes.spriteHeight(GameState.itemSprites[GameState.itemIds[i]]);
                                                    int offset = SpriteSizes.spritePivotY(GameState.itemSprites[GameState.itemIds[i]]);
                                                    for (int j = i + 1; j < GameState.itemCapacity && GameState.itemIds[j] != 255; j++) {
                                                        if (GameState.itemIds[j] >= 1 && GameState.itemPlacement[j] == 1
                                                                && GameState.itemLayer[GameState.itemIds[j]] > 0) {
                                                            int otherHeight = SpriteSizes.spriteHeight(GameState.itemSprites[GameState.itemIds[j]]);
                                                            int otherOffset = SpriteSizes.spritePivotY(GameState.itemSprites[GameState.itemIds[j]]);
                                                            // On a swap, only the ids and coordinates move,
                                                            // because both items have placement 1. The height
                                                            // and offset of slot i are refreshed, so the
                                                            // remaining comparisons use the item that now sits
                                                            // in slot i.
                                                            if (GameState.itemY[i] + height - offset > GameState.itemY[j] + otherHeight - otherOffset) {
                                                                GameState.swapId = GameState.itemIds[i];
                                                                GameState.itemIds[i] = GameState.itemIds[j];
                                                                GameState.itemIds[j] = GameState.swapId;
                                                                GameState.swapX = GameState.itemX[i];
                                                                GameState.swapY = GameState.itemY[i];
                                                                GameState.itemX[i] = GameState.itemX[j];
                                                                GameState.itemY[i] = GameState.itemY[j];
                                                                GameState.itemX[j] = GameState.swapX;
                                                                GameState.itemY[j] = GameState.swapY;
                                                                height = SpriteSizes.spriteHeight(GameState.itemSprites[GameState.itemIds[i]]);
                                                                offset = SpriteSizes.spritePivotY(GameState.itemSprites[GameState.itemIds[i]]);
                                                                // targetSlot follows its item when that item moves
                                                                // from slot j to slot i.
                                                                if (GameState.targetSlot == j) {
                                                                    GameState.targetSlot = i;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            GameState.roomMode = 3;
                                            GameState.menuAnim = 0;
                                            // The helper only starts when it is idle or walking
                                            // (state 3 or below) and its job number plus 1 equals
                                            // the item's required job.
                                            if (GameState.petState <= 3 && GameState.lowestStat + 1 == GameState.requiredJob) {
                                                GameState.petState = 3;
                                                GameScreen.chooseTarget();
                                            }
                                            break keys;
                                        case 13:
                                            GameState.roomMode = 3;
                                            // Back cancels placement and returns the item to
                                            // storage at (0, 0). For a storage item (29 or 30)
                                            // the storage size is updated as well.
                                            GameState.itemPlacement[GameState.selectedItem] = 0;
                                            GameState.itemX[GameState.selectedItem] = 0;
                                            GameState.itemY[GameState.selectedItem] = 0;
                                            if (GameState.itemIds[GameState.selectedItem] != 29
                                                    && GameState.itemIds[GameState.selectedItem] != 30) {
                                                break keys;
                                            }
                                            GameState.itemPlacement[GameState.selectedItem] = 0;
                                            updateStorageSize();
                                            break keys;
                                        default:
                                            break keys;
                                    }
                                }
                            case 5:
                                {
                                    // An offer from 1 to 10 here maps to quests 11 to 20.
                                    // questScore is left unchanged, unlike the shop path.
                                    if (GameState.questOffer >= 1 && GameState.questOffer <= 10) {
                                        switch (Draw.keyCode) {
                                            case 5:
                                            case 20:
                                                GameState.quest = GameState.questOffer + 10;
                                                GameState.questOffer = 0;
                                                GameState.playLog = 100000;
                                                GameState.popup = 67;
                                                GameState.noticeState = -1;
                                                GameState.questNotice = 0;
                                                break keys;
                                            case 13:
                                                GameState.questOffer = 0;
                                                GameState.playLog = 100000;
                                                break keys;
                                            default:
                                                break keys;
                                        }
                                    }
                                    switch (Draw.keyCode) {
                                        case 2:
                                        case 18:
                                            // tabIndex 0 to 4 selects mini-game 0 to 4, with
                                            // wrapping at both ends.
                                            if (--GameState.tabIndex <= -1) {
                                                GameState.tabIndex = 4;
                                            }
                                            GameScreen.playSound(799);
                                            break keys;
                                        case 5:
                                        case 20:
                                            switch (GameState.tabIndex) {
                                                case 0:
                                                    // Mini-game 0 is only available after quest 9. Every
                                                    // mini-game can also be blocked through
                                                    // miniGameLocked.
                                                    if (GameState.quest > 9 && GameState.miniGameLocked[0] == 0) {
                                                        // miniTime is 30 percent of statAverage, rounded down.
                                                        // For example, a statAverage of 70 gives 21.
                                                        GameState.miniTime = GameState.statAverage * 30 / 100;
                                                        GameState.miniTargetX = 50;
                                                        GameState.miniTargetY = 11;
                                                        GameState.miniX = 15;
                                                        GameState.miniY = 31;
                                                        GameState.miniDirection = 2;
                                                        GameState.miniState = 4;
                                                        // tutorialSeen keeps one hex digit per mini-game,
                                                        // from 0xf for game 0 up to 0xf0000 for game 4. The
                                                        // digit is raised only while it is 0, so it never
                                                        // carries into the next one. The first start shows
                                                        // the tutorial (state 4), and later starts open the
                                                        // result dialog state 10 directly.
                                                        if ((GameState.tutorialSeen & 0xf) == 0) {
                                                            GameState.tutorialSeen++;
                                                        } else {
                                                            GameState.miniState = 10;
                                                            setCounters(0, 3, 0);
                                                            GameState.resultTimer = 0;
                                                        }
                                                        GameState.miniPos = Draw.randomRange(0, 4);
                                                        GameState.miniCount = 0;
                                                        GameState.miniTicks = 0;
                                                        GameState.miniPetFrame = 0;
                                                        for (int i = 0; i < GameState.trailFrames.length; i++) {
                                                            GameState.trailFrames[i] = -1;
                                                        }
                                                        GameState.runnerTurn = 255;
                                                        GameState.miniPick = 255;
                                                        GameState.miniMessage = Draw.randomRange(0, 8);
                                                        // The catch limit depends on the player's level.
                                                        GameState.firstPrize = Draw.randomRange(0, GameState.prizeCaps[0][GameState.level]);
                                                        GameState.secondPrize = Draw.randomRange(0, 10);
                                                        GameState.animState = 0;
                                                        GameState.gameMode = 3;
                                                        // playLog uses one decimal digit per mini-game: 1,
                                                        // 10, 100, 1000 and 10000. Game 0 sets the whole
                                                        // value to 1, while the others add to their own
                                                        // digit.
                                                        GameState.playLog = 1;
                                                        // Every mini-game start ends with the same three
                                                        // calls in this order: load the assets, prepare,
                                                        // then enter.
                                                        advanceBonusCooldown();
                                                        countMiniGamePlay();
                                                        checkPlayCountBonus();
                                                    }
                                                    break keys;
                                                case 1:
                                                    if (GameState.miniGameLocked[1] == 0) {
                                                        GameState.miniTime = GameState.statAverage * 30 / 100;
                                                        GameState.miniState = 4;
                                                        if ((GameState.tutorialSeen & 0xf0) == 0) {
                                                            GameState.tutorialSeen += 16;
                                                        } else {
                                                            GameState.miniState = 10;
                                                            setCounters(0, 3, 0);
                                                            GameState.resultTimer = 0;
                                                        }
                                                        GameState.miniMessage = 0;
                                                        GameState.miniScore = 0;
                                                        GameState.miniLevel = 0;
                                                        GameState.speechType = 0;
                                                        GameState.openCard = 255;
                                                        dealCards();
                                                        GameState.gameMode = 4;
                                                        GameState.playLog += 10;
                                                        advanceBonusCooldown();
                                                        countMiniGamePlay();
                                                        checkPlayCountBonus();
                                                    }
                                                    break keys;
                                                case 2:
                                                    if (GameState.miniGame2Unlocked >= 1 && GameState.miniGameLocked[2] == 0) {
                                                        GameState.miniTime = GameState.statAverage * 30 / 100;
                                                        GameState.miniDirection = 0;
                                                        GameState.secondPrize = 0;
                                                        GameState.miniState = 0;
                                                        if ((GameState.tutorialSeen & 0xf00) == 0) {
                                                            GameState.tutorialSeen += 256;
                                                        } else {
                                                            GameState.miniState = 10;
                                                            setCounters(0, 3, 0);
                                                            GameState.resultTimer = 0;
                                                        }
                                                        // The three sprite colour sets each receive a random
                                                        // preset from colorPresets.
                                                        for (int i = 0; i < 3; i++) {
                                                            Draw.applyColors(GameState.spriteColors[i],
                                                                    GameState.colorPresets[Draw.randomRange(0, 7)]);
                                                        }
                                                        GameState.miniMessage = 2;
                                                        GameState.miniScore = 0;
                                                        GameState.animState = 1;
                                                        GameState.miniX = 12;
                                                        GameState.miniY = 106;
                                                        GameState.miniCount = 0;
                                                        GameState.miniTicks = 0;
                                                        // All 20 card slots are cleared to 255 (empty)
                                                        // before the first deal.
                                                        for (int i = 0; i <= 19; i++) {
                                                            GameState.cardValues[i] = 255;
                                                            GameState.cardFrames[i] = 255;
                                                            GameState.cardPartners[i] = 255;
                                                            GameState.cardStates[i] = 255;
                                                            GameState.conveyorVariants[i] = 255;
                                                            GameState.conveyorItems[i] = 255;
                                                        }
                                                        GameState.miniLevel = 0;
                                                        GameState.levelUpCount = -1;
                                                        GameState.gameMode = 5;
                                                        GameState.playLog += 100;
                                                        advanceBonusCooldown();
                                                        countMiniGamePlay();
                                                        checkPlayCountBonus();
                                                    }
                                                    break keys;
                                                case 3:
                                                    if (GameState.miniGame3Unlocked >= 1 && GameState.miniGameLocked[3] == 0) {
                                                        GameState.miniTime = GameState.statAverage * 30 / 100;
                                                        GameState.animState = 1;
                                                        GameState.miniSpeedY = 0;
                                                        GameState.miniX = 98;
                                                        GameState.miniY = 75;
                                                        GameState.miniCount = 2;
                                                        GameState.miniPetFrame = 1;
                                                        GameState.swingTimer = 0;
                                                        GameState.miniPos = 2;
                                                        GameState.miniLevel = 0;
                                                        GameState.miniFall = 0;
                                                        GameState.lineTension = 0;
                                                        GameState.miniState = 0;
                                                        if ((GameState.tutorialSeen & 0xf000) == 0) {
                                                            GameState.tutorialSeen += 4096;
                                                            // The tutorial starts at message 461. The game 3 key
                                                            // handler advances through 462 to 467 and starts
                                                            // play once it reaches 468.
                                                            GameState.miniMessage = 461;
                                                        } else {
                                                            GameState.miniState = 10;
                                                            setCounters(0, 3, 0);
                                                            GameState.resultTimer = 0;
                                                            GameState.miniMessage = 29;
                                                        }
                                                        GameState.miniPower = 62;
                                                        GameState.miniPowerTick = 0;
                                                        GameState.miniSeconds = 0;
                                                        GameState.miniRow = 0;
                                                        GameState.miniSpeedY = 0;
                                                        GameState.miniSpeedX = 0;
                                                        GameState.miniTargetX = 33;
                                                        GameState.miniTargetY = 105;
                                                        GameState.miniPick = 0;
                                                        GameState.gameMode = 6;
                                                        GameState.playLog += 1000;
                                                        advanceBonusCooldown();
                                                        countMiniGamePlay();
                                                        checkPlayCountBonus();
                                                    }
                                                    break keys;
                                                case 4:
                                                    if (GameState.miniGame4Unlocked >= 1 && GameState.miniGameLocked[4] == 0) {
                                                        GameState.miniTime = GameState.statAverage * 30 / 100;
                                                        GameState.animState = 1;
                                                        GameState.miniSpeed = 4;
                                                        GameState.miniX = 60;
                                                        GameState.miniY = 60;
                                                        GameState.miniDirection = 6;
                                                        for (int i = 0; i <= GameState.targetCapacity - 1; i++) {
                                                            GameState.targetStates[i] = 255;
                                                        }
                                                        GameState.miniState = 0;
                                                        if ((GameState.tutorialSeen & 0xf0000) == 0) {
                                                            GameState.tutorialSeen += 65536;
                                                            // The tutorial starts at message 469. The game 4
                                                            // handler starts play once it reaches 474.
                                                            GameState.miniMessage = 469;
                                                        } else {
                                                            GameState.miniState = 10;
                                                            setCounters(0, 3, 0);
                                                            GameState.resultTimer = 0;
                                                            GameState.miniMessage = Draw.randomRange(46, 63);
                                                        }
                                                        GameState.miniCount = 0;
                                                        GameState.miniSeconds = 0;
                                                        GameState.miniScore = 0;
                                                        GameState.gameMode = 7;
                                                        GameState.playLog += 10000;
                                                        advanceBonusCooldown();
                                                        countMiniGamePlay();
                                                        checkPlayCountBonus();
                                                    }
                                                    break keys;
                                                default:
                                                    break keys;
                                            }
                                        case 8:
                                        case 19:
                                            if (++GameState.tabIndex >= 5) {
                                                GameState.tabIndex = 0;
                                            }
                                            GameScreen.playSound(799);
                                            break keys;
                                        case 13:
                                            GameState.roomMode = 0;
                                            // Leaving the mini-game selection also cancels any
                                            // order in progress and puts the helper back at its
                                            // standard spot, in slot 0.
                                            GameState.petState = 0;
                                            GameState.doorOpen = 0;
                                            GameState.petX = 114;
                                            GameState.petY = 84;
                                            GameState.targetSlot = 0;
                                            break keys;
                                        default:
                                            break keys;
                                    }
                                }
                            case 7:
                                {
                                    // storyMode 1 offers only one action: confirm quits the game.
                                    if (GameState.storyMode == 1) {
                                        switch (Draw.keyCode) {
                                            case 5:
                                            case 20:
                                                GameScreen.stopSound();
                                                GameState.storyMode = 0;
                                                returnToTitle();
                                                break keys;
                                            default:
                                                break keys;
                                        }
                                    }
                                    // storyMode 2 runs pages 738 to 741. At 738, confirm jumps to
                                    // 740 while back steps to 739. At 739, confirm ends the story.
                                    // At 741, confirm grants the reward and sets page 32, which
                                    // the shared increment below turns into 33.
                                    if (GameState.storyMode == 2) {
                                        switch (Draw.keyCode) {
                                            case 5:
                                            case 20:
                                                if (GameState.storyPage == 739) {
                                                    GameState.roomMode = 0;
                                                    GameScreen.stopSound();
                                                    GameState.storyMode = 0;
                                                    break keys;
                                                }
                                                if (GameState.storyPage == 741) {
                                                    GameState.roomMode = 0;
                                                    GameState.storyPage = 32;
                                                    GameScreen.stopSound();
                                                    GameState.storyMode = 0;
                                                    GameState.petX = 114;
                                                    GameState.petY = 84;
                                                    GameState.eventTimers[5] = 0;
                                                    GameState.petState = 8;
                                                    GameState.reputation++;
                                                    // The reward fills all six pet stats to 100.
                                                    for (int i = 0; i <= 5; i++) {
                                                        GameState.petStats[i] = 100;
                                                    }
                                                }
                                                if (GameState.storyPage == 740) {
                                                    GameState.storyImage = 2;
                                                    GameState.revealCount = 3;
                                                }
                                                if (GameState.storyPage == 738) {
                                                    GameState.storyPage = 740;
                                                    break keys;
                                                }
                                                break;
                                            case 13:
                                                if (GameState.storyPage == 738) {
                                                    break;
                                                }
                                                break keys;
                                            default:
                                                break keys;
                                        }
                                        GameState.storyPage++;
                                        break keys;
                                    }
                                    // storyMode 3 ignores keys while on page 744. At 742, confirm
                                    // skips to 744 while back steps to 743. At 743, confirm ends
                                    // the story and keeps the page. Pages 746 and beyond end with
                                    // the reward and page 46, which the increment turns into 47.
                                    if (GameState.storyMode == 3 && GameState.storyPage != 744) {
                                        switch (Draw.keyCode) {
                                            case 5:
                                            case 20:
                                                if (GameState.storyPage == 743) {
                                                    GameState.roomMode = 0;
                                                    GameScreen.stopSound();
                                                    GameState.storyMode = 0;
                                                    break;
                                                }
                                                if (GameState.storyPage >= 746) {
                                                    GameState.roomMode = 0;
                                                    GameScreen.stopSound();
                                                    GameState.storyPage = 46;
                                                    GameState.storyMode = 0;
                                                    GameState.petX = 114;
                                                    GameState.petY = 84;
                                                    GameState.eventTimers[5] = 0;
                                                    GameState.petState = 9;
                                                    GameState.reputation += 10;
                                                    for (int i = 0; i <= 5; i++) {
                                                        GameState.petStats[i] = 100;
                                                    }
                                                }
                                                if (GameState.storyPage == 742) {
                                                    GameState.storyPage += 2;
                                                } else {
                                                    GameState.storyPage++;
                                                }
                                                // Arriving on page 744 places the effect for that
                                                // page.
                                                if (GameState.storyPage == 744) {
                                                    GameState.animX = 60;
                                                    GameState.animY = 110;
                                                }
                                                break;
                                            case 13:
                                                if (GameState.storyPage == 742) {
                                                    GameState.storyPage++;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    break keys;
                                }
                            case 8:
                                // roomMode 8 is entered from popup 1, choice 1. miniHit carries a
                                // phase in its hundreds, and number keys are read only when that
                                // phase is 0 or 4 and above.
                                if (GameState.dialogOpen != 1) {
                                    // Number keys 1-9 pick a cell of a 3x3 grid
                                    if ((GameState.miniHit / 100 == 0 || GameState.miniHit / 100 >= 4)
                                            && Draw.keyCode >= 1 && Draw.keyCode <= 9) {
                                        // Keys 1 to 9 map to a 3 by 3 grid. For example, key 6
                                        // gives column 2 (stored here as 3) and row 1.
                                        GameState.miniDirection = 1 + (Draw.keyCode - 1) % 3;
                                        GameState.miniRow = (Draw.keyCode - 1) / 3;
                                        if (GameState.miniDirection != 0) {
                                            GameState.miniDirection--;
                                            // Cell centres are 20 + 40 * column across and 35 + 30
                                            // * row down. For example, key 6 gives (100, 65). A
                                            // hit needs the ball within 22 pixels across and 15
                                            // down of the centre.
                                            int cellX = (40 + (GameState.miniDirection * 40 << 1)) / 2;
                                            int cellY = 20 + (30 + (GameState.miniRow * 30 << 1)) / 2;
                                            if (cellX - 22 < GameState.miniX && cellX + 22 > GameState.miniX
                                                    && cellY - 15 < GameState.miniY && cellY + 15 > GameState.miniY) {
                                                GameScreen.playSound(793);
                                                // The ball is pushed away from the cell centre,
                                                // faster the closer it is. The horizontal speed is
                                                // at least 3 in either direction. For example, a
                                                // ball 10 pixels right of the centre gets a speed of
                                                // 30.
                                                if (cellX < GameState.miniX) {
                                                    if ((GameState.miniSpeedX = 40 - (GameState.miniX - cellX)) < 3) {
                                                        GameState.miniSpeedX = 3;
                                                    }
                                                } else if ((GameState.miniSpeedX = -40 - (GameState.miniX - cellX)) > -3) {
                                                    GameState.miniSpeedX = -3;
                                                }
                                                if (cellY < GameState.miniY) {
                                                    GameState.miniSpeedY = 30 - (GameState.miniY - cellY);
                                                } else {
                                                    GameState.miniSpeedY = -30 - (GameState.miniY - cellY);
                                                }
                                            }
                                            GameState.miniDirection++;
                                        }
                                        // The hit is recorded as 1 followed by the row + 1 and the
                                        // column + 1. For example, key 6 gives 123.
                                        GameState.miniHit = 100 + (GameState.miniRow + 1) * 10 + GameState.miniDirection;
                                    }
                                }
                                break keys;
                            case 9:
                                if (GameState.dialogOpen != 1 && (Draw.keyCode == 5 || Draw.keyCode == 20)) {
                                    // Confirm toggles miniDirection between 0 and 1.
                                    GameState.miniDirection = ++GameState.miniDirection & 1;
                                }
                                break keys;
                            case 10:
                                {
                                    switch (Draw.keyCode) {
                                        case 4:
                                        case 16:
                                            // The collection view pages through entries 0 to 6
                                            // with wrapping.
                                            if (--GameState.subMenu < 0) {
                                                GameState.subMenu = 6;
                                            }
                                            break keys;
                                        case 5:
                                        case 13:
                                        case 20:
                                            {
                                                GameState.roomMode = 0;
                                                // Closing checks the collection in order and stops
                                                // at the first missing entry. The ending story
                                                // (storyMode 3 from page 742) starts only when
                                                // entries 0 to 5 are present, entry 6 equals 1 and
                                                // reputation is below 110.
                                                int i = 0;
                                                while (true) {
                                                    if (i > 6 || GameState.collection[i] == 0) {
                                                        break keys;
                                                    }
                                                    if (i == 6 && GameState.collection[i] == 1) {
                                                        if (GameState.reputation - 100 < 10) {
                                                            GameState.playLog = 100000;
                                                            GameState.storyPage = 742;
                                                            GameState.storyImage = 6;
                                                            GameState.storyMode = 3;
                                                            GameState.roomMode = 7;
                                                            GameScreen.playSound(790);
                                                        }
                                                        break keys;
                                                    }
                                                    i++;
                                                }
                                            }
                                        case 6:
                                        case 17:
                                            if (++GameState.subMenu > 6) {
                                                GameState.subMenu = 0;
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
                                        GameState.roomMode = 0;
                                        if (GameState.noticeState == 1) {
                                            GameState.noticeState = 0;
                                        } else {
                                            GameState.questNotice = 0;
                                            GameState.noticeState = -1;
                                        }
                                        GameScreen.checkPhoneQuest();
                                        if (Draw.keyCode == 10 && GameState.quest >= 11
                                                && GameState.questCleared[GameState.quest] == 0) {
                                            GameState.popup = 69;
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
                                        // press leaves roomMode 13.
                                        if (GameState.levelUpNotice == 0) {
                                            GameState.roomMode = 0;
                                            break keys;
                                        }
                                        GameState.levelUpNotice = 0;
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
                        // In mini-game 0, miniState 4 is the tutorial and confirm starts the
                        // result dialog state 10.
                        if (GameState.miniState == 4) {
                            switch (Draw.keyCode) {
                                case 5:
                                case 20:
                                    GameState.miniState = 10;
                                    setCounters(0, 3, 0);
                                    GameState.resultTimer = 0;
                                    break keys;
                                default:
                                    break keys;
                            }
                        }
                        if (GameState.miniState == 0) {
                            switch (Draw.keyCode) {
                                case 4:
                                case 16:
                                    GameState.miniDirection = 1;
                                    // The player moves in steps of 30 between x = 15 and x = 105,
                                    // so it can stand at 15, 45, 75 or 105.
                                    if (GameState.miniX > 15) {
                                        GameState.miniX -= 30;
                                    }
                                    GameState.miniMessage = Draw.randomRange(0, 8);
                                    break keys;
                                case 5:
                                case 20:
                                    GameState.miniDirection = 2;
                                    GameState.miniState = 1;
                                    GameState.animState = 2;
                                    GameScreen.playSound(807);
                                    break keys;
                                case 6:
                                case 17:
                                    GameState.miniDirection = 0;
                                    if (GameState.miniX < 105) {
                                        GameState.miniX += 30;
                                    }
                                    GameState.miniMessage = Draw.randomRange(0, 8);
                                    break keys;
                                default:
                                    break keys;
                            }
                        }
                        // In result states 10 and 11, each confirm adds 6 to resultTimer. This
                        // pattern is shared by every mini-game.
                        if (GameState.miniState != 10 && GameState.miniState != 11
                                || Draw.keyCode != 20 && Draw.keyCode != 5) {
                            break;
                        }
                        GameState.resultTimer += 6;
                        break;
                    }
                case 4:
                    {
                        // The card grid is 4 by 4, and miniY is the card index, from 0 to 15. Up
                        // and down wrap by 12, so card 1 goes up to 13. Left and right wrap within
                        // the row by 3, so moving left from card 4 goes to card 7.
                        if (GameState.miniState == 2) {
                            switch (Draw.keyCode) {
                                case 2:
                                case 18:
                                    if (GameState.miniY - 4 < 0) {
                                        GameState.miniY += 12;
                                        break keys;
                                    }
                                    GameState.miniY -= 4;
                                    break keys;
                                case 4:
                                case 16:
                                    if (GameState.miniY != 0 && GameState.miniY != 4 && GameState.miniY != 8
                                            && GameState.miniY != 12) {
                                        GameState.miniY--;
                                        break keys;
                                    }
                                    GameState.miniY += 3;
                                    break keys;
                                case 5:
                                case 20:
                                    // Only a face-down card that is ready (hidden 0, state 1) can
                                    // be picked. The first pick is kept in openCard, with 255
                                    // meaning none. The second pick becomes state 3 on a match or
                                    // 5 otherwise, and cardPartners points back to the first card.
                                    if (GameState.cardFrames[GameState.miniY] == 0 && GameState.cardStates[GameState.miniY] == 1) {
                                        GameState.cardStates[GameState.miniY] = 0;
                                        if (GameState.openCard == 255) {
                                            GameScreen.playSound(799);
                                            GameState.openCard = GameState.miniY;
                                        } else {
                                            GameScreen.playSound(799);
                                            if (GameState.cardValues[GameState.openCard] == GameState.cardValues[GameState.miniY]) {
                                                GameState.cardStates[GameState.miniY] = 3;
                                            } else {
                                                GameState.cardStates[GameState.miniY] = 5;
                                            }
                                            GameState.cardPartners[GameState.miniY] = GameState.openCard;
                                            GameState.openCard = 255;
                                        }
                                    }
                                    break keys;
                                case 6:
                                case 17:
                                    if (GameState.miniY != 3 && GameState.miniY != 7 && GameState.miniY != 11
                                            && GameState.miniY != 15) {
                                        GameState.miniY++;
                                        break keys;
                                    }
                                    GameState.miniY -= 3;
                                    break keys;
                                case 8:
                                case 19:
                                    if (GameState.miniY + 4 > 15) {
                                        GameState.miniY -= 12;
                                        break keys;
                                    }
                                    GameState.miniY += 4;
                                    break keys;
                                default:
                                    break keys;
                            }
                        }
                        if (GameState.miniState == 4) {
                            switch (Draw.keyCode) {
                                case 5:
                                case 20:
                                    // The tutorial has messages 0 and 1. Reaching 2, or pressing
                                    // back, starts play.
                                    if (++GameState.miniMessage >= 2) {
                                        break;
                                    }
                                    break keys;
                                case 13:
                                    break;
                                default:
                                    break keys;
                            }
                            GameState.miniState = 10;
                            setCounters(0, 3, 0);
                            GameState.resultTimer = 0;
                            break;
                        }
                        if (GameState.miniState == 0) {
                            if (Draw.keyCode != 20 && Draw.keyCode != 5) {
                                break;
                            }
                            GameState.miniState = 1;
                            break;
                        }
                        if (GameState.miniState != 10 && GameState.miniState != 11
                                || Draw.keyCode != 20 && Draw.keyCode != 5) {
                            break;
                        }
                        GameState.resultTimer += 6;
                        break;
                    }
                case 5:
                    {
                        if (GameState.miniState == 0) {
                            switch (Draw.keyCode) {
                                case 5:
                                case 20:
                                    // The tutorial has four messages. After the last one, play
                                    // starts with a random opening line.
                                    if (++GameState.miniMessage >= 4) {
                                        GameState.miniState = 10;
                                        setCounters(0, 3, 0);
                                        GameState.resultTimer = 0;
                                        GameState.miniMessage = Draw.randomRange(18, 22);
                                    }
                                    break keys;
                                default:
                                    break keys;
                            }
                        }
                        if (GameState.miniState == 1) {
                            // While miniDirection is 0, keys 1, 4 and 16 choose side 1, and keys 3, 6
                            // and 17 choose side 2. Only the first choice is taken.
                            if (GameState.miniDirection == 0) {
                                switch (Draw.keyCode) {
                                    case 1:
                                    case 4:
                                    case 16:
                                        GameState.miniCount = 0;
                                        GameState.miniDirection = 1;
                                        GameState.animState = 2;
                                        GameState.miniMessage = Draw.randomRange(22, 25);
                                        GameScreen.playSound(800);
                                        break;
                                    case 3:
                                    case 6:
                                    case 17:
                                        GameState.miniCount = 0;
                                        GameState.miniDirection = 2;
                                        GameState.animState = 2;
                                        GameState.miniMessage = Draw.randomRange(22, 25);
                                        GameScreen.playSound(800);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        }
                        if (GameState.miniState != 10 && GameState.miniState != 11
                                || Draw.keyCode != 20 && Draw.keyCode != 5) {
                            break;
                        }
                        GameState.resultTimer += 6;
                        break;
                    }
                case 6:
                    {
                        if (GameState.miniState == 0) {
                            switch (Draw.keyCode) {
                                case 4:
                                case 16:
                                    GameState.miniCount = 0;
                                    GameState.miniPetFrame = 0;
                                    // miniPos runs from 0 to 4. Hitting either edge sets animState
                                    // 2 and miniRow 1. Each move left lowers the vertical speed by
                                    // 3, and each move right raises it by 5.
                                    GameState.miniPos--;
                                    if (--GameState.lineTension < 0) {
                                        GameState.lineTension = 0;
                                    }
                                    if (GameState.miniPos < 0) {
                                        GameState.miniPos = 0;
                                        GameState.animState = 2;
                                        GameState.miniRow = 1;
                                    }
                                    GameState.miniSpeedY -= 3;
                                    break keys;
                                case 5:
                                case 20:
                                    GameState.miniMessage++;
                                    GameState.lineTension = 0;
                                    // Each tutorial message from 462 to 467 sets up its own
                                    // demonstration state. At 468 and beyond, the tutorial falls
                                    // through to start play.
                                    switch (GameState.miniMessage) {
                                        case 462:
                                            GameState.miniSpeedX = 4;
                                            GameState.swingTimer = 1;
                                            GameState.miniPos = 2;
                                            break;
                                        case 463:
                                            GameState.miniSpeedX = 5;
                                            GameState.swingTimer = 1;
                                            GameState.miniPos = 2;
                                            break;
                                        case 464:
                                            GameState.miniSpeedX = 4;
                                            GameState.swingTimer = 1;
                                            GameState.miniPos = 2;
                                            break;
                                        case 465:
                                            GameState.miniSpeedX = 0;
                                            GameState.swingTimer = 1;
                                            GameState.miniPos = 2;
                                            break;
                                        case 466:
                                            GameState.miniSpeedX = 4;
                                            GameState.lineTension = 4;
                                            GameState.swingTimer = 1;
                                            break;
                                        case 467:
                                            GameState.lineTension = 5;
                                            GameState.swingTimer = 1;
                                            break;
                                        default:
                                            break;
                                    }
                                    if (GameState.miniMessage >= 468) {
                                        break;
                                    }
                                    break keys;
                                case 6:
                                case 17:
                                    GameState.miniCount = 4;
                                    GameState.miniPetFrame = 4;
                                    GameState.miniPos++;
                                    if (GameState.miniSpeedX == 4 || GameState.miniSpeedX == 5) {
                                        GameState.lineTension++;
                                    }
                                    GameState.miniSpeedY += 5;
                                    if (GameState.miniPos > 4) {
                                        GameState.miniPos = 4;
                                        GameState.animState = 2;
                                        GameState.miniRow = 1;
                                    }
                                    if (GameState.miniSpeedX != 4 && GameState.miniSpeedX != 5) {
                                        break keys;
                                    }
                                    GameState.miniHit = 1;
                                    break keys;
                                // Keys 12 and 13 skip the rest of the tutorial.
                                case 12:
                                case 13:
                                    break;
                                default:
                                    break keys;
                            }
                            GameState.miniState = 10;
                            setCounters(0, 3, 0);
                            GameState.resultTimer = 0;
                            GameState.miniMessage = 29;
                            GameState.miniLevel = 0;
                            GameState.miniSpeedX = 0;
                            GameState.miniSpeedY = 0;
                            GameState.lineTension = 0;
                            GameState.miniTargetX = 33;
                            GameState.miniTargetY = 105;
                            break;
                        }
                        if (GameState.miniState == 2) {
                            switch (Draw.keyCode) {
                                case 4:
                                case 16:
                                    GameState.miniCount = 0;
                                    GameState.miniPetFrame = 0;
                                    GameState.miniPos--;
                                    if (--GameState.lineTension < 0) {
                                        GameState.lineTension = 0;
                                    }
                                    if (GameState.miniPos < 0) {
                                        GameState.miniPos = 0;
                                        GameState.animState = 2;
                                        GameState.miniRow = 1;
                                    }
                                    GameState.miniSpeedY -= 3;
                                    break keys;
                                case 6:
                                case 17:
                                    GameState.miniCount = 4;
                                    GameState.miniPetFrame = 4;
                                    GameState.miniPos++;
                                    if (GameState.miniSpeedX == 4 || GameState.miniSpeedX == 5) {
                                        GameState.lineTension++;
                                    }
                                    GameState.miniSpeedY += 5;
                                    if (GameState.miniPos > 4) {
                                        GameState.miniPos = 4;
                                        GameState.animState = 2;
                                        GameState.miniRow = 1;
                                    }
                                    if (GameState.miniSpeedX != 4 && GameState.miniSpeedX != 5) {
                                        break keys;
                                    }
                                    GameState.animState = 13;
                                    GameState.miniHit = 1;
                                    // A positive power step lowers miniPower by that amount on
                                    // each press. A step of 0 or below lowers it by 1 after a run
                                    // of presses. For example, a step of -2 lowers it on the 3rd,
                                    // 5th and 7th presses.
                                    if (GameState.powerSteps[GameState.miniLevel] > 0) {
                                        GameState.miniPower -= GameState.powerSteps[GameState.miniLevel];
                                        break keys;
                                    }
                                    if (GameState.miniPowerTick >= -GameState.powerSteps[GameState.miniLevel]) {
                                        GameState.miniPowerTick = 0;
                                        GameState.miniPower--;
                                    }
                                    GameState.miniPowerTick++;
                                    break keys;
                                default:
                                    break keys;
                            }
                        }
                        if (GameState.miniState != 10 && GameState.miniState != 11
                                || Draw.keyCode != 20 && Draw.keyCode != 5) {
                            break;
                        }
                        GameState.resultTimer += 6;
                        break;
                    }
                case 7:
                    {
                        switch (GameState.miniState) {
                            case 0:
                                // Confirm advances the tutorial messages up to 474, then play
                                // starts with a random opening line.
                                if (Draw.keyCode != 20 && Draw.keyCode != 5 || ++GameState.miniMessage < 474) {
                                    break keys;
                                }
                                GameState.miniMessage = Draw.randomRange(48, 63);
                                GameState.miniState = 10;
                                setCounters(0, 3, 0);
                                GameState.resultTimer = 0;
                                break keys;
                            case 2:
                                switch (Draw.keyCode) {
                                    case 4:
                                    case 16:
                                        // miniDirection cycles through 1 to 8. Confirm jumps to the
                                        // opposite position, so 3 goes to 7 and 6 goes to 2.
                                        if (--GameState.miniDirection == 0) {
                                            GameState.miniDirection = 8;
                                        }
                                        GameScreen.playSound(801);
                                        break keys;
                                    case 5:
                                    case 20:
                                        if (GameState.miniDirection <= 4) {
                                            GameState.miniDirection += 4;
                                        } else {
                                            GameState.miniDirection -= 4;
                                        }
                                        GameScreen.playSound(801);
                                        break keys;
                                    case 6:
                                    case 17:
                                        if (++GameState.miniDirection == 9) {
                                            GameState.miniDirection = 1;
                                        }
                                        GameScreen.playSound(801);
                                        break keys;
                                    default:
                                        break keys;
                                }
                            case 10:
                            case 11:
                                if (Draw.keyCode != 20 && Draw.keyCode != 5) {
                                    break keys;
                                }
                                GameState.resultTimer += 6;
                                break keys;
                            default:
                                break keys;
                        }
                    }
                case 8:
                    // The gallery mode only records the key, except that back starts scrolling at
                    // the negative of crawlHeight.
                    if (Draw.keyCode == 255) {
                        GameState.heldKey = -1;
                    } else {
                        GameState.heldKey = Draw.keyCode;
                    }
                    if (Draw.keyCode == 13) {
                        GameState.crawlScroll = -GameState.crawlHeight;
                    }
                    break;
                default:
                    break;
            }
            // Dialog keys are read in the same call after the mode handlers above, so a confirm
            // key used there is seen here too. Keys are ignored until dialogTimer passes 5.
            if (GameState.dialogOpen == 1 && GameState.dialogTimer > 5 && GameState.tourStep != 1) {
                dialogKeys: switch (Draw.keyCode) {
                    case 5:
                    case 20:
                        {
                            // Only dialog 2 and the dialogs in the 11 to 35 group below continue
                            // to the quest checks and record updates. Every other case ends here.
                            switch (GameState.dialogId) {
                                case 2:
                                    addMiniGamePayout();
                                    break;
                                case 5:
                                    addMiniGamePayout();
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
                                    GameState.dialogOpen = 0;
                                    GameState.miniState = 0;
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
                                    GameState.dialogOpen = 0;
                                    break dialogKeys;
                                default:
                                    break dialogKeys;
                            }
                            // Quest goals reached through mini-game results
                            if (GameState.quest >= 10 && GameState.questCleared[GameState.quest] == 0) {
                                switch (GameState.quest) {
                                    case 11:
                                        if (GameState.dialogId == 2 && GameState.firstPrize >= GameState.questGoals[GameState.quest]) {
                                            completeQuest();
                                        }
                                        break;
                                    case 12:
                                        if (GameState.dialogId == 11 && GameState.miniScore >= GameState.questGoals[GameState.quest]) {
                                            completeQuest();
                                        }
                                        break;
                                    case 13:
                                        if (GameState.dialogId != 17 && GameState.dialogId != 20
                                                || GameState.miniScore < GameState.questGoals[GameState.quest]) {
                                            break;
                                        }
                                        completeQuest();
                                        break;
                                    case 14:
                                        if (GameState.dialogId != 17 && GameState.dialogId != 20
                                                || GameState.miniScore < GameState.questGoals[GameState.quest]) {
                                            break;
                                        }
                                        completeQuest();
                                        break;
                                    case 15:
                                        if (GameState.dialogId == 11 && GameState.miniScore >= GameState.questGoals[GameState.quest]) {
                                            completeQuest();
                                        }
                                        break;
                                    case 16:
                                        if (GameState.dialogId != 17 && GameState.dialogId != 20
                                                || GameState.miniScore < GameState.questGoals[GameState.quest]) {
                                            break;
                                        }
                                        completeQuest();
                                        break;
                                    case 17:
                                        if (GameState.dialogId == 26 && GameState.miniLevel >= GameState.questGoals[GameState.quest]) {
                                            completeQuest();
                                        }
                                        break;
                                    case 18:
                                        if (GameState.dialogId == 35 && GameState.miniCount >= GameState.questGoals[GameState.quest]) {
                                            completeQuest();
                                        }
                                        break;
                                    case 19:
                                        if (GameState.dialogId == 26 && GameState.miniLevel >= GameState.questGoals[GameState.quest]) {
                                            completeQuest();
                                        }
                                        break;
                                    case 20:
                                        if (GameState.dialogId == 35 && GameState.miniCount >= GameState.questGoals[GameState.quest]) {
                                            completeQuest();
                                        }
                                        break;
                                    case 21:
                                        // Quests 21 to 25 add each run's result into questScore.
                                        // For example, a catch of 3 adds 300. The sum carries
                                        // across runs until it reaches the goal.
                                        if (GameState.gameMode == 3 && (GameState.questScore += GameState.firstPrize * 100)
                                                >= GameState.questGoals[GameState.quest]) {
                                            completeQuest();
                                        }
                                        break;
                                    case 22:
                                        if (GameState.gameMode == 4 && (GameState.questScore += GameState.miniScore * 100)
                                                >= GameState.questGoals[GameState.quest]) {
                                            completeQuest();
                                        }
                                        break;
                                    case 23:
                                        if (GameState.gameMode == 5 && (GameState.questScore += GameState.miniScore * 100)
                                                >= GameState.questGoals[GameState.quest]) {
                                            completeQuest();
                                        }
                                        break;
                                    case 24:
                                        if (GameState.gameMode == 6 && (GameState.questScore += (GameState.miniLevel + 1) * 100)
                                                >= GameState.questGoals[GameState.quest]) {
                                            completeQuest();
                                        }
                                        break;
                                    case 25:
                                        if (GameState.gameMode == 7 && (GameState.questScore += (GameState.miniCount + 1) * 100)
                                                >= GameState.questGoals[GameState.quest]) {
                                            completeQuest();
                                        }
                                        break;
                                    case 26:
                                        // Quest 26 adds the bonus from computePayout whatever the
                                        // mini-game was.
                                        if ((GameState.questScore += computePayout()) >= GameState.questGoals[GameState.quest]) {
                                            completeQuest();
                                        }
                                        break;
                                    case 27:
                                        // Quests 27 to 30 need a new best. They must run before
                                        // the record update below, or the new score would be
                                        // compared with itself.
                                        if (GameState.gameMode == 4 && GameState.bestScores[3] < GameState.miniScore) {
                                            completeQuest();
                                        }
                                        break;
                                    case 28:
                                        if (GameState.gameMode == 5 && GameState.bestScores[4] < GameState.miniScore) {
                                            completeQuest();
                                        }
                                        break;
                                    case 29:
                                        if (GameState.gameMode == 6 && GameState.bestScores[5] < GameState.miniLevel + 1) {
                                            completeQuest();
                                        }
                                        break;
                                    case 30:
                                        if (GameState.gameMode == 7 && GameState.bestScores[6] < GameState.miniCount) {
                                            completeQuest();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // bestScores 3 to 6 keep the best result for mini-games 4 to 7. Game 6
                            // stores miniLevel + 1.
                            switch (GameState.gameMode) {
                                case 4:
                                    if (GameState.bestScores[3] < GameState.miniScore) {
                                        GameState.bestScores[3] = GameState.miniScore;
                                    }
                                    break;
                                case 5:
                                    if (GameState.bestScores[4] < GameState.miniScore) {
                                        GameState.bestScores[4] = GameState.miniScore;
                                    }
                                    break;
                                case 6:
                                    if (GameState.bestScores[5] < GameState.miniLevel + 1) {
                                        GameState.bestScores[5] = GameState.miniLevel + 1;
                                    }
                                    break;
                                case 7:
                                    if (GameState.bestScores[6] < GameState.miniCount) {
                                        GameState.bestScores[6] = GameState.miniCount;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            recordMiniGame();
                            switch (GameState.gameMode) {
                                case 3:
                                    // The first good run of each mini-game can lead to a bonus
                                    // dialog, once per game through eventsDone. A ticket selects
                                    // dialogs 50 to 62, and without one dialogs 65 to 77 are used.
                                    if (GameState.eventsDone[0] == 0 && GameState.dialogId == 2) {
                                        if ((GameState.randomRoll = Draw.randomRange(0, 2)) == 1) {
                                            if (GameState.ticketCount >= 1) {
                                                GameState.dialogId = 50;
                                                break dialogKeys;
                                            }
                                            GameState.dialogId = 65;
                                            break dialogKeys;
                                        }
                                        endMiniGame();
                                        break dialogKeys;
                                    }
                                    endMiniGame();
                                    break dialogKeys;
                                case 4:
                                    if (GameState.eventsDone[1] == 0 && GameState.dialogId == 11) {
                                        if (GameState.miniLevel >= 9) {
                                            if ((GameState.randomRoll = Draw.randomRange(0, 2)) == 1) {
                                                if (GameState.ticketCount >= 1) {
                                                    GameState.dialogId = 53;
                                                } else {
                                                    GameState.dialogId = 68;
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
                                    if (GameState.eventsDone[2] == 0 && (GameState.dialogId == 17 || GameState.dialogId == 20)) {
                                        if (GameState.miniScore > 50) {
                                            if ((GameState.randomRoll = Draw.randomRange(0, 2)) == 1) {
                                                if (GameState.ticketCount >= 1) {
                                                    GameState.dialogId = 56;
                                                } else {
                                                    GameState.dialogId = 71;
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
                                    if (GameState.eventsDone[3] == 0 && GameState.dialogId == 26) {
                                        if (GameState.miniLevel >= 7) {
                                            if ((GameState.randomRoll = Draw.randomRange(0, 2)) == 1) {
                                                if (GameState.ticketCount >= 1) {
                                                    GameState.dialogId = 59;
                                                } else {
                                                    GameState.dialogId = 74;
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
                                    if (GameState.eventsDone[4] == 0 && GameState.dialogId == 35) {
                                        if (GameState.miniCount >= 50) {
                                            if ((GameState.randomRoll = Draw.randomRange(0, 2)) == 1) {
                                                if (GameState.ticketCount >= 1) {
                                                    GameState.dialogId = 62;
                                                } else {
                                                    GameState.dialogId = 77;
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
                if (GameState.dialogId == 8) {
                    switch (Draw.keyCode) {
                        case 5:
                        case 20:
                            GameState.miniLevel++;
                            dealCards();
                            GameState.miniState = 10;
                            setCounters(0, 3, 0);
                            break;
                        case 13:
                            GameState.dialogId = 11;
                            addMiniGamePayout();
                            break;
                        default:
                            break;
                    }
                }
                // Dialog 23 offers another round of mini-game 3 with the power and position reset.
                // Back ends it through dialog 26.
                if (GameState.dialogId == 23) {
                    switch (Draw.keyCode) {
                        case 5:
                        case 20:
                            GameState.miniPower = 62;
                            GameState.miniPos = 2;
                            GameState.miniLevel++;
                            GameState.lineTension = 0;
                            GameState.miniSpeedY = 0;
                            GameState.miniFall = 0;
                            GameState.miniSeconds = 0;
                            GameState.miniSpeedX = 8;
                            GameState.miniState = 10;
                            setCounters(0, 3, 0);
                            GameState.resultTimer = 0;
                            GameState.miniMessage = 0;
                            GameState.miniSpeedX = 0;
                            GameState.miniTargetX = 33;
                            GameState.miniTargetY = 105;
                            break;
                        case 13:
                            GameState.dialogId = 26;
                            addMiniGamePayout();
                            break;
                        default:
                            break;
                    }
                }
                // Dialog 39 restarts the roomMode 8 activity, or on back returns to the room and
                // resets the helper.
                if (GameState.dialogId == 39) {
                    switch (Draw.keyCode) {
                        case 5:
                        case 20:
                            applyActivityGain();
                            GameState.dialogOpen = 0;
                            GameState.miniSeconds = 0;
                            GameState.miniScore = 0;
                            GameState.miniState = 0;
                            GameState.miniDirection = -1;
                            GameState.miniX = 30 + Draw.randomRange(0, 30);
                            GameState.miniY = 10;
                            GameState.miniSpeedY = 0;
                            GameState.miniSpeedX = Draw.randomRange(-12, 12);
                            break;
                        case 13:
                            GameState.dialogOpen = 0;
                            GameState.popup = 0;
                            GameState.roomMode = 0;
                            GameState.petState = 0;
                            applyActivityGain();
                            GameState.helperPose = 5;
                            resetHelper();
                            break;
                        default:
                            break;
                    }
                }
                // Dialog 47 restarts the roomMode 9 activity by clearing its objects, or on back
                // leaves it. Quest 32 has already read miniScore before it is cleared here.
                if (GameState.dialogId == 47) {
                    switch (Draw.keyCode) {
                        case 5:
                        case 20:
                            applyActivityGain();
                            GameState.dialogOpen = 0;
                            GameState.miniSeconds = 0;
                            GameState.miniScore = 0;
                            GameState.miniState = 0;
                            GameState.miniDirection = 0;
                            for (int i = 0; i <= GameState.targetCapacity - 1; i++) {
                                GameState.targetStates[i] = 255;
                            }
                            break;
                        case 13:
                            GameState.dialogOpen = 0;
                            GameState.roomMode = 0;
                            GameState.petState = 0;
                            applyActivityGain();
                            GameState.helperPose = 5;
                            resetHelper();
                            break;
                        default:
                            break;
                    }
                }
                // The offer needs a ticket and more than 200000 money. Paying marks eventsDone[5],
                // so the offer does not come back.
                if (GameState.dialogId == 80) {
                    switch (Draw.keyCode) {
                        case 5:
                        case 20:
                            if (GameState.ticketCount >= 1) {
                                if (GameState.money > 200000) {
                                    GameState.dialogId = 89;
                                    grantReward();
                                    GameState.eventsDone[5] = 1;
                                    GameState.money -= 200000;
                                    break;
                                }
                                GameState.dialogId = 86;
                                break;
                            }
                            GameState.dialogId = 92;
                            break;
                        case 13:
                            GameState.dialogId = 83;
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            // The pause menu has page 0 with entries 0 to 4 and settings page 6 with entries 0 and
            // 1. While quitConfirm is 1, only confirm or back is read.
            if (GameState.pauseMenu >= 1) {
                if (GameScreen.quitConfirm == 1) {
                    switch (Draw.keyCode) {
                        case 5:
                        case 20:
                            GameState.dialogOpen = 0;
                            GameScreen.quitConfirm = 0;
                            returnToTitle();
                            break;
                        case 13:
                            GameScreen.quitConfirm = 0;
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
                                            if (++GameState.gameSpeed >= 3) {
                                                GameState.gameSpeed = 0;
                                            }
                                            saveSettings();
                                            break;
                                        }
                                        GameState.pauseMenu = 0;
                                        break;
                                    case 1:
                                        if (GameState.pausePage == 6) {
                                            if ((GameState.volume = GameState.volume == 0 ? 3 : 0) > 0) {
                                                GameScreen.playSound(794);
                                            }
                                            saveSettings();
                                            break;
                                        }
                                        GameState.pauseMenu = 0;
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
                                        GameScreen.quitConfirm = 1;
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
                            GameState.pauseMenu = 0;
                            break;
                        default:
                            break;
                    }
                }
                // The call returns so that the popup handling cannot also act on this key.
                return 0;
            }
            if (GameState.popup >= 1) {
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
                if (GameState.popup == 1) {
                    switch (Draw.keyCode) {
                        case 5:
                        case 20:
                            // Choice 0 starts the roomMode 9 activity, whose entry completes quest
                            // 9. Choice 1 starts the roomMode 8 grid game.
                            if (GameState.choiceCursor == 0) {
                                GameState.actionSlot = -1;
                                GameState.petState = 5;
                                GameState.roomMode = 9;
                                GameState.miniSeconds = 0;
                                GameState.miniDirection = 0;
                                GameState.miniScore = 0;
                                GameState.miniState = 4;
                                GameState.popup = 0;
                                setCounters(0, 7, 44);
                                GameState.miniX = 60;
                                GameState.miniY = 70;
                                GameState.miniSpeed = 0;
                                GameState.miniDirection = 0;
                                for (int i = 0; i <= GameState.targetCapacity - 1; i++) {
                                    GameState.targetStates[i] = 255;
                                }
                                GameState.barShown = GameState.petStats[4] * 30 / 100;
                                break;
                            }
                            if (GameState.choiceCursor == 1) {
                                GameState.actionSlot = -1;
                                GameState.roomMode = 8;
                                GameState.petState = 5;
                                GameState.miniSeconds = 0;
                                GameState.miniDirection = -1;
                                GameState.miniScore = 0;
                                GameState.miniState = 4;
                                GameState.miniX = 30 + Draw.randomRange(0, 30);
                                GameState.miniY = 10;
                                GameState.miniDirection = 0;
                                GameState.miniRow = 0;
                                GameState.miniSpeedX = Draw.randomRange(-12, 12);
                                GameState.miniSpeedY = 0;
                                GameState.miniTargetX = 0;
                                GameState.miniTargetY = 0;
                                GameState.popup = 0;
                                setCounters(0, 7, 41);
                                GameState.barShown = GameState.petStats[4] * 30 / 100;
                            }
                            break;
                        default:
                            break;
                    }
                } else if (GameState.popup == 15) {
                    switch (Draw.keyCode) {
                        case 5:
                        case 20:
                            GameScreen.playSound(788);
                            resetStoryImage();
                            GameState.gameMode = 8;
                            GameState.crawlState = -1;
                            GameState.popup = 0;
                            break;
                        default:
                            break;
                    }
                } else if (GameState.popup == 19) {
                    switch (Draw.keyCode) {
                        case 5:
                        case 20:
                            if (GameState.choiceCursor == 0) {
                                // Items are kept packed, so an id in the second-to-last slot means
                                // the inventory is full and popup 27 is shown.
                                if (GameState.itemIds[GameState.itemCapacity - 2] != 255) {
                                    GameState.popup = 27;
                                    break;
                                }
                                buyItem();
                                GameState.popup = 23;
                                break;
                            }
                            GameState.popup = 0;
                            break;
                        default:
                            break;
                    }
                } else if (GameState.popup != 11 && GameState.popup != 13 && GameState.popup != 57) {
                    // Popups 11, 13 and 57 (item use) are handled in the final else branch.
                    if (GameState.popup == 39) {
                        switch (Draw.keyCode) {
                            case 5:
                            case 20:
                                // Choice 0 pays half of the money and keeps the same half in
                                // eventAmount and questProgress. Choice 1 pays nothing and leaves
                                // eventAmount at 1. Both end the order with state 3.
                                if (GameState.choiceCursor == 0) {
                                    GameState.popup = 41;
                                    GameState.deliveryStep = 3;
                                    GameState.eventAmount = GameState.money / 2;
                                    GameState.questProgress = GameState.money / 2;
                                    GameState.money -= GameState.money / 2;
                                    GameState.petState = 0;
                                    break;
                                }
                                GameState.eventAmount = 1;
                                GameState.popup = 43;
                                GameState.deliveryStep = 3;
                                GameState.questProgress = 0;
                                GameState.petState = 0;
                                break;
                            default:
                                break;
                        }
                    } else if (GameState.popup == 45) {
                        switch (Draw.keyCode) {
                            case 5:
                            case 20:
                                GameState.popup = 53;
                                GameState.deliveryStep = 3;
                                break;
                            default:
                                break;
                        }
                    } else if (GameState.popup == 47) {
                        switch (Draw.keyCode) {
                            case 5:
                            case 20:
                                GameState.popup = 55;
                                break;
                            default:
                                break;
                        }
                    } else if (GameState.popup == 53) {
                        switch (Draw.keyCode) {
                            case 5:
                            case 20:
                                GameState.popup = 0;
                                // Confirm returns the stored eventAmount doubled.
                                GameState.money += GameState.eventAmount << 1;
                                GameState.deliveryStep = 3;
                                GameState.eventAmount = 0;
                                break;
                            default:
                                break;
                        }
                    } else if (GameState.popup != 49 && GameState.popup != 51 && GameState.popup != 55) {
                        if (GameState.popup == 69) {
                            switch (Draw.keyCode) {
                                case 5:
                                case 20:
                                    if (GameState.choiceCursor == 0) {
                                        GameState.popup = 0;
                                        break;
                                    }
                                    if (GameState.choiceCursor == 1) {
                                        GameState.quest = 10;
                                        GameState.playLog = 100000;
                                        GameState.questScore = 0;
                                        GameState.popup = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else if (GameState.popup == 71) {
                            switch (Draw.keyCode) {
                                case 5:
                                case 20:
                                    // Accepting sends the helper to (107, 96), and arrival is
                                    // tracked with targetSlot 248.
                                    GameState.petState = 3;
                                    GameState.walkTargetX = 107;
                                    GameState.walkTargetY = 96;
                                    GameState.targetSlot = 248;
                                    GameState.popup = 0;
                                    break;
                                case 13:
                                    GameState.petState = 0;
                                    // Declining lowers pet stat 4 by 6 and stat 5 by 3, then
                                    // refreshes the stat display.
                                    GameState.barTimer = 0;
                                    GameState.barIndex = 4;
                                    GameState.barShown = GameState.petStats[4] * 30 / 100;
                                    GameState.petStats[4] -= 6;
                                    GameState.petStats[5] -= 3;
                                    clampStats();
                                    GameState.popup = 0;
                                    break;
                                default:
                                    break;
                            }
                        } else if (GameState.popup == 3 || GameState.popup == 5 || GameState.popup == 7
                                || GameState.popup == 9 || GameState.popup == 17
                                || GameState.popup >= 21 && GameState.popup <= 37 || GameState.popup >= 57) {
                            switch (Draw.keyCode) {
                                case 5:
                                case 20:
                                    GameState.popup = 0;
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
                                GameState.popup = 0;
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
                                    if (GameState.popup == 13) {
                                        // After confirming a placed item of category 2 to 9, popup
                                        // 65 follows. Any other case closes the popup.
                                        if (GameState.itemCategory[GameState.itemIds[GameState.selectedItem]] > 1
                                                && GameState.itemCategory[GameState.itemIds[GameState.selectedItem]] < 10) {
                                            GameState.popup = 65;
                                        } else {
                                            GameState.popup = 0;
                                        }
                                    } else {
                                        GameState.popup = 0;
                                    }
                                    // Category 255 marks an item that cannot be used from this
                                    // menu.
                                    if (GameState.itemCategory[GameState.itemIds[GameState.selectedItem]] != 255) {
                                        if (GameState.itemPlaceable[GameState.itemIds[GameState.selectedItem]] >= 1) {
                                            // The item the helper is walking to or working at
                                            // (state 3 or 4) cannot be moved, and popup 29
                                            // explains why.
                                            if (GameState.selectedItem == GameState.targetSlot
                                                    && (GameState.petState == 3 || GameState.petState == 4)) {
                                                GameState.popup = 29;
                                            } else {
                                                // An item is first placed at (60, 95) in free
                                                // placement. Categories with a fixed spot override
                                                // that position below.
                                                GameState.roomMode = 4;
                                                GameState.itemPlacement[GameState.selectedItem] = 1;
                                                GameState.itemX[GameState.selectedItem] = 60;
                                                GameState.itemY[GameState.selectedItem] = 95;
                                                // Only one item of some categories may stand in the room
                                                switch (GameState.itemCategory[GameState.itemIds[GameState.selectedItem]]) {
                                                    // Only one item of each of categories 2, 3 and 4 may
                                                    // stand in the room at a time. Placing one takes the
                                                    // others of its group out: ids 7 to 9, ids 6, 10 and
                                                    // 11, or ids 12 and 13.
                                                    case 2:
                                                        for (int i = 0; i < GameState.itemCapacity; i++) {
                                                            if (GameState.itemIds[i] >= 7 && GameState.itemIds[i] <= 9) {
                                                                GameState.itemPlacement[i] = 0;
                                                            }
                                                        }
                                                        GameState.itemPlacement[GameState.selectedItem] = 1;
                                                        GameState.itemX[GameState.selectedItem] = 115;
                                                        GameState.itemY[GameState.selectedItem] = 83;
                                                        break;
                                                    case 3:
                                                        for (int i = 0; i < GameState.itemCapacity; i++) {
                                                            if (GameState.itemIds[i] == 6 || GameState.itemIds[i] == 10
                                                                    || GameState.itemIds[i] == 11) {
                                                                GameState.itemPlacement[i] = 0;
                                                            }
                                                        }
                                                        GameState.itemPlacement[GameState.selectedItem] = 1;
                                                        GameState.itemX[GameState.selectedItem] = 87;
                                                        GameState.itemY[GameState.selectedItem] = 45;
                                                        break;
                                                    case 4:
                                                        for (int i = 0; i < GameState.itemCapacity; i++) {
                                                            if (GameState.itemIds[i] == 12 || GameState.itemIds[i] == 13) {
                                                                GameState.itemPlacement[i] = 0;
                                                            }
                                                        }
                                                        GameState.itemPlacement[GameState.selectedItem] = 1;
                                                        GameState.itemX[GameState.selectedItem] = 87;
                                                        GameState.itemY[GameState.selectedItem] = 45;
                                                        // A category 4 item exchanges ids with the first
                                                        // later placed 6, 10 or 11, so that it occupies the
                                                        // later slot. Coordinates stay with the slots, and
                                                        // both hold (87, 45) when placed through this menu.
                                                        for (int i = GameState.selectedItem + 1; i < GameState.itemCapacity
                                                                && GameState.itemIds[i] != 255; i++) {
                                                            if ((GameState.itemIds[i] == 6 || GameState.itemIds[i] == 10
                                                                    || GameState.itemIds[i] == 11) && GameState.itemPlacement[i] == 1) {
                                                                GameState.swapId = GameState.itemIds[i];
                                                                GameState.itemIds[i] = GameState.itemIds[GameState.selectedItem];
                                                                GameState.itemIds[GameState.selectedItem] = GameState.swapId;
                                                                break;
                                                            }
                                                        }
                                                        break;
                                                    case 6:
                                                        GameState.itemPlacement[GameState.selectedItem] = 1;
                                                        GameState.itemX[GameState.selectedItem] = 56;
                                                        GameState.itemY[GameState.selectedItem] = 48;
                                                        break;
                                                    case 7:
                                                        GameState.itemPlacement[GameState.selectedItem] = 1;
                                                        GameState.itemX[GameState.selectedItem] = 22;
                                                        GameState.itemY[GameState.selectedItem] = 42;
                                                        break;
                                                    case 8:
                                                        GameState.itemPlacement[GameState.selectedItem] = 1;
                                                        GameState.itemX[GameState.selectedItem] = 77;
                                                        GameState.itemY[GameState.selectedItem] = 25;
                                                        GameState.theftGuard = 1;
                                                        break;
                                                    // Category 9 items are used without staying in the
                                                    // room.
                                                    case 9:
                                                        GameState.itemPlacement[GameState.selectedItem] = 0;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                // Items with a fixed spot return to the storage list
                                                // at once. Category 0 stays in roomMode 4 so the
                                                // player can position it.
                                                if (GameState.itemCategory[GameState.itemIds[GameState.selectedItem]] > 0) {
                                                    GameState.roomMode = 3;
                                                    GameState.menuAnim = 0;
                                                }
                                            }
                                        } else if (GameState.itemIds[GameState.selectedItem] >= 14
                                                && GameState.itemIds[GameState.selectedItem] <= 16) {
                                            // Food items 14 to 16 become foodType 1 to 3 and are
                                            // consumed.
                                            GameState.foodType = GameState.itemIds[GameState.selectedItem] - 13;
                                            GameState.petAction = -1;
                                            GameState.petTimer = 0;
                                            GameState.itemIds[GameState.selectedItem] = 255;
                                            GameScreen.recountItems();
                                        }
                                    }
                                } else {
                                    GameState.popup = 0;
                                    if (GameState.selectedItem == GameState.targetSlot
                                            && (GameState.petState == 3 || GameState.petState == 4)) {
                                        GameState.popup = 29;
                                    } else {
                                        // A placed item goes back to storage. Ids 6 to 11 stay
                                        // placed and show popup 25 instead.
                                        if (GameState.itemPlacement[GameState.selectedItem] == 1) {
                                            if (GameState.itemIds[GameState.selectedItem] == 29
                                                    || GameState.itemIds[GameState.selectedItem] == 30) {
                                                GameState.itemPlacement[GameState.selectedItem] = 0;
                                                updateStorageSize();
                                            }
                                            if (GameState.itemIds[GameState.selectedItem] >= 6
                                                    && GameState.itemIds[GameState.selectedItem] <= 11) {
                                                GameState.popup = 25;
                                            } else {
                                                GameState.itemPlacement[GameState.selectedItem] = 0;
                                            }
                                            if (GameState.itemIds[GameState.selectedItem] == 25
                                                    || GameState.itemIds[GameState.selectedItem] == 26) {
                                                updateDecorations();
                                            }
                                            if (GameState.itemIds[GameState.selectedItem] == 32) {
                                                GameState.theftGuard = 0;
                                            }
                                        } else {
                                            // Selling refunds three quarters of the price
                                            GameState.money += GameState.itemPrices[GameState.itemIds[GameState.selectedItem]] / 2
                                                    + GameState.itemPrices[GameState.itemIds[GameState.selectedItem]] / 2 / 2;
                                            // An unplaced item is sold. For example, a price of
                                            // 250 refunds 125 + 62 = 187, because each half is
                                            // rounded down separately. Selling an item that
                                            // unlocked a feature clears the matching flag.
                                            if (GameState.itemIds[GameState.selectedItem] == 35) {
                                                GameState.miniGame2Unlocked = 0;
                                            }
                                            if (GameState.itemIds[GameState.selectedItem] == 40) {
                                                GameState.miniGame3Unlocked = 0;
                                            }
                                            if (GameState.itemIds[GameState.selectedItem] == 34) {
                                                GameState.miniGame4Unlocked = 0;
                                            }
                                            if (GameState.itemIds[GameState.selectedItem] == 33) {
                                                GameState.phoneOwned = 0;
                                            }
                                            // The slot is emptied first, then the inventory is
                                            // repacked so that 255 entries stay at the end.
                                            GameState.itemIds[GameState.selectedItem] = 255;
                                            GameScreen.compactSlots();
                                            GameScreen.recountItems();
                                        }
                                        GameState.menuAnim = 0;
                                    }
                                }
                                int count = GameScreen.countSlotsInRange();
                                // Keeps the list cursor inside the shrunken list. For example, a
                                // count of 6 with offset 2 drops the offset to 1.
                                if (GameState.listOffset > 0 && GameState.listOffset + 5 > count) {
                                    GameState.listOffset--;
                                }
                                if (GameState.listOffset + GameState.listRow + 1 > count) {
                                    GameState.listRow--;
                                }
                                break;
                            }
                        default:
                            break;
                    }
                }
                // Back is ignored while popup 7 is open. Popups 57 and above and all popups below
                // 45 close. Back on popup 39 also ends the order.
                if (Draw.keyCode == 13 && GameState.popup != 7) {
                    if (GameState.popup >= 57) {
                        GameState.popup = 0;
                    }
                    if (GameState.popup == 39) {
                        GameState.deliveryStep = 3;
                        GameState.petState = 0;
                    }
                    if (GameState.popup < 45) {
                        GameState.popup = 0;
                    }
                    if (GameState.popup == 41 || GameState.popup == 43) {
                        GameState.quest++;
                        GameState.noticeState = 1;
                        GameState.questNotice = 2;
                        GameState.questScore = 0;
                    }
                    if ((GameState.popup == 11 || GameState.popup == 13)
                            && GameState.itemPlacement[GameState.selectedItem] == 1
                            && (GameState.itemIds[GameState.selectedItem] == 29 || GameState.itemIds[GameState.selectedItem] == 30)) {
                        GameState.itemPlacement[GameState.selectedItem] = 0;
                        updateStorageSize();
                    }
                }
            }
        }
        return 0;
    }
}
