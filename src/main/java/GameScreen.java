class GameScreen extends Draw {

    /**
     * 20 shorts: up to 10 lines of start and end.
     */
    private static short[] msgSegments = new short[20];
    private static int msgLineCount;
    private static String msgText;

    private String labelText;
    private int labelLines;
    /**
     * 20 shorts: up to 10 label lines of start and end.
     */
    private short[] labelSegments = new short[20];

    /**
     * Records of 4 shorts: x, y, next noteStart and hitFlag, picked by noteStart 300..302 in
     * drawConveyor.
     */
    private static short[] hitZones = new short[] {
        10, 10, 301, 1, 6, 6, 302, 1, 0, -3, 302, 0
    };
    /**
     * 2 bytes per frame (sprite index, y offset) and 4 frames per sfxStartA, read by
     * drawCatcherAnim.
     */
    private static byte[] frameTable = new byte[] {
        0, -5, 1, 0, 2, 0, 1, 0, 2, 0,
        0, -15, 3, -28, 3, -15, 2, 0, 0, -20, 3, -43, 3, -20
    };
    /**
     * An x, y pair per sfxEndC, read by drawAimLine.
     */
    private static byte[] cursorOffsets = new byte[] {
        -21, -3, -16, -15, -12, -23, -6, -22, -2, -23
    };

    /**
     * 30 shorts: up to 10 lines of start, end and width.
     */
    private static short[] menuSegments = new short[30];
    private static int menuLineCount;
    private static String menuTitle;
    private static int menuWidth;

    /**
     * 30 shorts: up to 10 detail lines of start, end and width.
     */
    private static short[] subSegments = new short[30];
    private static int subLineCount;
    private static String subText;

    /**
     * Applies the gain holdY to bar scoreX - 1 (scoreX is the 1-based category chosen by
     * chooseTarget) and starts the status bar animation.
     */
    static void endAction() {
        GameState.fillAlpha = GameState.scoreX - 1;
        // Taken before the gain is added, so drawStatusBar can animate from the old length to the
        // new one.
        GameState.statValue = GameState.tileOffsets[GameState.scoreX - 1] * 30 / 100;
        GameState.glowRadius = 0;
        GameState.tileOffsets[GameState.scoreX - 1] += GameState.holdY;
        // Capped at 100 from above only; no lower bound is applied here.
        if (GameState.tileOffsets[GameState.scoreX - 1] > 100) {
            GameState.tileOffsets[GameState.scoreX - 1] = 100;
        }
        GameState.menuY = 0;
    }

    /**
     * Picks the floor item the pet goes for next. bannerData packs an item id's category and
     * weight as category * 100 + weight; for example 305 is category 3, weight 5. The pick is left
     * in holdX (entry index), holdY (weight) and scoreX (category).
     */
    static void chooseTarget() {
        // Nothing happens, and no field changes, while menuX is 4, 6 or 7.
        if (GameState.menuX != 7 && GameState.menuX != 6 && GameState.menuX != 4) {
            // holdY 0 means nothing chosen. An item of weight 0 can never be chosen, because every
            // test below is strictly less than.
            GameState.holdX = 0;
            GameState.holdY = 0;
            // The scan ends at the first 255 entry as well as at sampleCount, so entries after an
            // empty one are never looked at.
            for (int i = 0; i < GameState.sampleCount && GameState.waveSamples[i] != 255; i++) {
                // Only entries with waveBuffer 1 are considered here. The id 36 branch further
                // down is the one case taken with waveBuffer 0.
                if (GameState.waveBuffer[i] == 1) {
                    // Main rule: the category must be tileIndexI + 1. A heavier item replaces the
                    // current pick. A lighter one still takes over when randomInt(50) returns 1,
                    // and that also ends the scan.
                    if (GameState.bannerData[GameState.waveSamples[i]] / 100 == GameState.tileIndexI + 1) {
                        if (GameState.holdY < GameState.bannerData[GameState.waveSamples[i]] - GameState.bannerData[GameState.waveSamples[i]] / 100 * 100) {
                            GameState.holdX = i;
                            GameState.holdY = GameState.bannerData[GameState.waveSamples[i]] - GameState.bannerData[GameState.waveSamples[i]] / 100 * 100;
                            GameState.scoreX = GameState.bannerData[GameState.waveSamples[i]] / 100;
                            // A heavier pick can also end the scan on the same random test, but
                            // never while tileIndexI is 0. At tileIndexI 0 the scan goes on, so category 4
                            // items below are still seen.
                            if (Draw.randomInt(50) == 1 && GameState.tileIndexI != 0) {
                                break;
                            }
                        } else if (Draw.randomInt(50) == 1) {
                            GameState.holdX = i;
                            GameState.holdY = GameState.bannerData[GameState.waveSamples[i]] - GameState.bannerData[GameState.waveSamples[i]] / 100 * 100;
                            GameState.scoreX = GameState.bannerData[GameState.waveSamples[i]] / 100;
                            break;
                        }
                    }
                    // At tileIndexI 0, category 4 items are eligible too, but only against a quarter
                    // of their weight. For example, weight 40 replaces the current pick only when
                    // that pick weighs under 10. The full weight is then stored.
                    if (GameState.tileIndexI == 0 && GameState.bannerData[GameState.waveSamples[i]] / 100 == 4) {
                        if (GameState.holdY < (GameState.bannerData[GameState.waveSamples[i]] - GameState.bannerData[GameState.waveSamples[i]] / 100 * 100) / 4) {
                            GameState.holdX = i;
                            GameState.holdY = GameState.bannerData[GameState.waveSamples[i]] - GameState.bannerData[GameState.waveSamples[i]] / 100 * 100;
                            GameState.scoreX = GameState.bannerData[GameState.waveSamples[i]] / 100;
                            if (Draw.randomInt(50) == 1 && GameState.tileIndexI != 0) {
                                break;
                            }
                        } else if (Draw.randomInt(50) == 1) {
                            GameState.holdX = i;
                            GameState.holdY = GameState.bannerData[GameState.waveSamples[i]] - GameState.bannerData[GameState.waveSamples[i]] / 100 * 100;
                            GameState.scoreX = GameState.bannerData[GameState.waveSamples[i]] / 100;
                            break;
                        }
                    }
                    // At tileIndexI 3 the same quarter-weight rule lets ids 29 and 30 compete,
                    // whatever their category.
                    if (GameState.tileIndexI == 3 && (GameState.waveSamples[i] == 29 || GameState.waveSamples[i] == 30)) {
                        if (GameState.holdY < (GameState.bannerData[GameState.waveSamples[i]] - GameState.bannerData[GameState.waveSamples[i]] / 100 * 100) / 4) {
                            GameState.holdX = i;
                            GameState.holdY = GameState.bannerData[GameState.waveSamples[i]] - GameState.bannerData[GameState.waveSamples[i]] / 100 * 100;
                            GameState.scoreX = GameState.bannerData[GameState.waveSamples[i]] / 100;
                            if (Draw.randomInt(50) == 1 && GameState.tileIndexI != 0) {
                                break;
                            }
                        } else if (Draw.randomInt(50) == 1) {
                            GameState.holdX = i;
                            GameState.holdY = GameState.bannerData[GameState.waveSamples[i]] - GameState.bannerData[GameState.waveSamples[i]] / 100 * 100;
                            GameState.scoreX = GameState.bannerData[GameState.waveSamples[i]] / 100;
                            break;
                        }
                    }
                } else if (GameState.waveBuffer[i] == 0 && GameState.waveSamples[i] == 36 && GameState.tileIndexI == 2) {
                    if (GameState.holdY < GameState.bannerData[GameState.waveSamples[i]] - GameState.bannerData[GameState.waveSamples[i]] / 100 * 100) {
                        GameState.holdX = i;
                        GameState.holdY = GameState.bannerData[GameState.waveSamples[i]] - GameState.bannerData[GameState.waveSamples[i]] / 100 * 100;
                        GameState.scoreX = GameState.bannerData[GameState.waveSamples[i]] / 100;
                        if (Draw.randomInt(50) == 1) {
                            break;
                        }
                    } else if (Draw.randomInt(50) == 1) {
                        GameState.holdX = i;
                        GameState.holdY = GameState.bannerData[GameState.waveSamples[i]] - GameState.bannerData[GameState.waveSamples[i]] / 100 * 100;
                        GameState.scoreX = GameState.bannerData[GameState.waveSamples[i]] / 100;
                        break;
                    }
                }
            }
            // holdX starts at 0, so holdX >= 0 always holds here. A pick is detected only by holdY
            // > 0.
            if (GameState.holdX >= 0 && GameState.holdY > 0) {
                // Id 36 needs no walk. The pet goes straight to menuX 4 with scoreY 0 and levelX
                // -1; drawItemOverlay draws no action frame while levelX is -1.
                if (GameState.waveSamples[GameState.holdX] == 36) {
                    GameState.menuX = 4;
                    GameState.scoreY = 0;
                    GameState.levelX = -1;
                    return;
                } else {
                    // Otherwise the walk target is the item's spot: x from waveMix, and y from
                    // waveEnvelope plus that id's splashData offset.
                    GameState.levelY = GameState.waveMix[GameState.holdX];
                    GameState.linesX = GameState.waveEnvelope[GameState.holdX] + GameState.splashData[GameState.waveSamples[GameState.holdX]];
                    return;
                }
            } else if (GameState.tileWidthC > 75) {
                GameState.menuX = 0;
                return;
            } else {
                GameState.menuX = 1;
                GameState.menuY = 18;
                GameState.scoreY = 0;
                GameState.levelX = -1;
                GameState.timeX = 5;
                GameState.previewSize = 0;
                GameState.charSetSize = 1;
                // keyRepeat keeps the tileIndexI that found nothing. drawWish picks text 72 +
                // keyRepeat and drawBubble picks its sprite from it.
                GameState.keyRepeat = GameState.tileIndexI;
                return;
            }
        }
    }

    /**
     * Buys the shop's selected id: the category's first id (gridOriginY), plus the highlighted row
     * (shadowColor), plus the scroll offset (tweenDuration). drawShop and drawMessageBox build the
     * same id the same way.
     */
    final void buyItem() {
        int itemId = GameState.gridOriginY + GameState.shadowColor + GameState.tweenDuration;
        // Placement happens only when boardRight, the number the HUD shows in its money box,
        // covers panelData[itemId].
        if (GameState.boardRight >= GameState.panelData[itemId]) {
            // Compacting and rebuilding storage first makes the arrays and tileFlags agree before
            // a new entry is added, and moves holes toward the front.
            compactSlots();
            assignSlots();
            GameState.pieceCount = 0;
            // The search stops with nothing placed once sampleCount is reached. For ids above 5 it
            // also stops at an existing copy, so those ids are held at most once; ids 0 to 5 may
            // repeat. The price is taken only when an entry is placed.
            while (GameState.pieceCount < GameState.sampleCount
                    && (GameState.waveSamples[GameState.pieceCount] != itemId || itemId <= 5)) {
                if (GameState.waveSamples[GameState.pieceCount] == 255) {
                    GameState.waveSamples[GameState.pieceCount] = itemId;
                    GameState.boardRight -= GameState.panelData[itemId];
                    // Owning 35, 40 and 34 sets the flags that drawCategoryMenu and drawHud test
                    // to enable tabs 2, 3 and 4. Owning 33 sets dropSound, which unlockLevel tests
                    // for stage 10.
                    if (itemId == 35) {
                        GameState.moveSound = 1;
                    }
                    if (itemId == 33) {
                        GameState.dropSound = 1;
                    }
                    if (itemId == 40) {
                        GameState.menuSound = 1;
                    }
                    if (itemId == 37) {
                        // Ids 37 and 38 record sfxLengthC at purchase. drawEffects draws their
                        // growth overlay from (sfxLengthC - that value) / 3, capped at 3.
                        GameState.keyStates[0] = 37;
                        GameState.prevKeyStates[0] = GameState.sfxLengthC;
                    }
                    if (itemId == 38) {
                        GameState.keyStates[1] = 38;
                        GameState.prevKeyStates[1] = GameState.sfxLengthC;
                    }
                    if (itemId == 34) {
                        GameState.gameOverSound = 1;
                    }
                    // Ids 0 to 5 go into storage when rotateSound is above 0, and straight onto
                    // the floor otherwise.
                    if (itemId <= 5) {
                        if (GameState.rotateSound > 0) {
                            int slot = 0;
                            while (true) {
                                // Slots 0 to 2 + (rotateSound - 1) * 6 are tried, so
                                // rotateSound 1 tries slots 0..2 and rotateSound 2 slots 0..8, as
                                // in assignSlots.
                                if (slot > 2 + (GameState.rotateSound - 1) * 6) {
                                    break;
                                }
                                // When the last slot is reached and still taken, the item goes
                                // onto the floor at 42,105 instead. The bound test then ends the
                                // loop on the next pass.
                                if (slot == 2 + (GameState.rotateSound - 1) * 6 && GameState.tileFlags[slot] != 255) {
                                    GameState.waveBuffer[GameState.pieceCount] = 1;
                                    GameState.waveMix[GameState.pieceCount] = 42;
                                    GameState.waveEnvelope[GameState.pieceCount] = 105;
                                }
                                // The first free slot stores the entry index. drawStorage looks
                                // the item sprite up through it.
                                if (GameState.tileFlags[slot] == 255) {
                                    if (GameState.waveSamples[GameState.pieceCount] <= 5) {
                                        GameState.tileFlags[slot] = GameState.pieceCount;
                                    }
                                    break;
                                }
                                slot++;
                            }
                        } else {
                            // With no storage the item lands on the floor at 42,105. When menuX is
                            // below 6 and tileIndexI is 0 or 3, the pet re-picks a target at once, so
                            // it can go for the new item.
                            GameState.waveBuffer[GameState.pieceCount] = 1;
                            GameState.waveMix[GameState.pieceCount] = 42;
                            GameState.waveEnvelope[GameState.pieceCount] = 105;
                            if (GameState.menuX < 6 && (GameState.tileIndexI == 0 || GameState.tileIndexI == 3)) {
                                GameState.menuX = 3;
                                chooseTarget();
                            }
                        }
                    } else if (itemId >= 42 && itemId <= 44) {
                        GameState.waveBuffer[GameState.pieceCount] = 1;
                        GameState.waveMix[GameState.pieceCount] = 84;
                        GameState.waveEnvelope[GameState.pieceCount] = 108;
                    }
                    // These tileOffsets[4] gains come with a placed purchase only, capped at
                    // 100. Id 18 matches this first branch, so the 14..18 branch below only
                    // takes 14 to 17.
                    if (itemId == 8 || itemId == 10 || itemId == 12 || itemId == 18) {
                        // glowRadius 0 restarts drawStatusBar's 8-frame window before statValue
                        // snaps.
                        GameState.tileOffsets[4] += 5;
                        GameState.glowRadius = 0;
                    } else if (itemId == 9 || itemId == 11 || itemId == 13) {
                        GameState.tileOffsets[4] += 8;
                        GameState.glowRadius = 0;
                    } else if (itemId >= 14 && itemId <= 18) {
                        GameState.tileOffsets[4] += 3;
                        GameState.glowRadius = 0;
                    }
                    if (GameState.tileOffsets[4] > 100) {
                        GameState.tileOffsets[4] = 100;
                    }
                    // The resale count and total are refreshed only when something was placed;
                    // break then ends the search.
                    recountItems();
                    break;
                }
                GameState.pieceCount++;
            }
        }
        // This checks the stage 10 unlock, which depends on the dropSound flag set above for id
        // 33.
        unlockLevel();
    }

    /**
     * Fills each 255 hole from the first later entry that is not 255. That entry is then set
     * to 255, with its position and buffer values cleared, so the hole moves toward the end.
     * Entries keep their relative order.
     */
    static void compactSlots() {
        for (int i = 0; i < GameState.sampleCount - 1; i++) {
            if (GameState.waveSamples[i] == 255) {
                for (int j = i + 1; j < GameState.sampleCount; j++) {
                    if (GameState.waveSamples[j] != 255) {
                        // While the pet is going to or using an item (menuX 3 or 4), holdX must
                        // follow its entry to the new index. Otherwise the pet would aim at
                        // whatever later fills the old index.
                        if ((GameState.menuX == 3 || GameState.menuX == 4) && GameState.holdX == j) {
                            GameState.holdX = i;
                        }
                        GameState.waveSamples[i] = GameState.waveSamples[j];
                        GameState.waveBuffer[i] = GameState.waveBuffer[j];
                        GameState.waveMix[i] = GameState.waveMix[j];
                        GameState.waveEnvelope[i] = GameState.waveEnvelope[j];
                        // The source is cleared fully so that a later pass of i can treat it as a
                        // hole.
                        GameState.waveSamples[j] = 255;
                        GameState.waveBuffer[j] = 0;
                        GameState.waveMix[j] = 0;
                        GameState.waveEnvelope[j] = 0;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the storage map tileFlags[0..8] from the arrays. rotateSound 1 uses the first 3
     * slots and rotateSound 2 all 9. Ids 0 to 5 that do not fit are put on the floor at 42,105.
     */
    static void assignSlots() {
        // All nine slots start empty (255), so with rotateSound 0 storage stays empty and nothing
        // else changes.
        for (int i = 0; i <= 8; i++) {
            GameState.tileFlags[i] = 255;
        }
        if (GameState.rotateSound > 0) {
            int item = 0;
            for (int slot = 0; slot <= 8; slot++) {
                // 3 + (rotateSound - 1) * 6 gives 3 or 9 usable slots. Reaching that slot sends
                // every remaining small item to the floor, and slot = 9 then ends the outer loop.
                if (slot >= 3 + (GameState.rotateSound - 1) * 6) {
                    for (; item < GameState.sampleCount; item++) {
                        if (GameState.waveSamples[item] == 255 || GameState.waveSamples[item] > 5) {
                            continue;
                        }
                        // Outside menuX 3 and 4 no entry is reserved. In those two states the
                        // pet's target holdX is passed over, so it keeps its current place and
                        // waveBuffer.
                        if (GameState.menuX != 3 && GameState.menuX != 4) {
                            GameState.waveBuffer[item] = 1;
                            GameState.waveMix[item] = 42;
                            GameState.waveEnvelope[item] = 105;
                            continue;
                        }
                        if (GameState.holdX == item) {
                            continue;
                        }
                        GameState.waveBuffer[item] = 1;
                        GameState.waveMix[item] = 42;
                        GameState.waveEnvelope[item] = 105;
                    }
                    slot = 9;
                } else {
                    // item is shared by all slots, so each entry fills at most one slot, taken in
                    // array order.
                    if (GameState.tileFlags[slot] == 255) {
                        for (; item < GameState.sampleCount; item++) {
                            if (GameState.waveSamples[item] == 255 || GameState.waveSamples[item] > 5) {
                                continue;
                            }
                            if (GameState.menuX != 3 && GameState.menuX != 4) {
                                GameState.tileFlags[slot] = item;
                                // waveBuffer 0 takes the stored item off the floor. drawEffects
                                // and drawWallItems only draw entries with waveBuffer 1 or more.
                                GameState.waveBuffer[item] = 0;
                                item++;
                                break;
                            }
                            if (GameState.holdX != item) {
                                GameState.tileFlags[slot] = item;
                                GameState.waveBuffer[item] = 0;
                                item++;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Recomputes levelClearX as the number of owned ids 6 to 41, and panelHeight as their total
     * resale value. drawStats, drawProfile and drawExpBar add panelHeight to boardRight.
     */
    static void recountItems() {
        GameState.levelClearX = 0;
        GameState.panelHeight = 0;
        for (int i = 0; i < GameState.sampleCount; i++) {
            if (GameState.waveSamples[i] == 255 || GameState.waveSamples[i] < 6 || GameState.waveSamples[i] > 41) {
                continue;
            }
            GameState.levelClearX++;
            // Resale is half the price plus half of that half, each rounded down. Price 250 gives
            // 125 + 62 = 187. drawSell and drawMessageBox show the same figure.
            GameState.panelHeight = GameState.panelHeight + GameState.panelData[GameState.waveSamples[i]] / 2 + GameState.panelData[GameState.waveSamples[i]] / 2 / 2;
        }
    }

    /**
     * fontGlyphs[statE] marks a stage as done, so each unlock runs once. Only stage 10 has a rule
     * here: owning id 33 (dropSound).
     */
    static void unlockLevel() {
        if (GameState.fontGlyphs[GameState.statE] == 0) {
            switch (GameState.statE) {
                case 10:
                    if (GameState.dropSound >= 1) {
                        GameState.statH = 0;
                        GameState.statL = GameState.statE;
                        GameState.fontGlyphs[GameState.statE] = 1;
                        GameState.statG = 1;
                        GameState.statD = 2;
                        GameState.fontGlyphs[GameState.statE] = 1;
                        GameState.cursorX = 100000;
                    }
                    break;

                default:
            }
        }
    }

    static void resetAction() {
        // -2 is also the value drawBath writes to pendingSlot when it finishes.
        GameState.pendingSlot = -2;
    }

    static void setAction(int action) {
        GameState.pendingSlot = action;
    }

    /**
     * Sets gridOriginY and gridColor to the inclusive id range of category tab cellGap, then
     * counts owned entries in that range. For example, tab 2 is 19..26. An unknown tab keeps the
     * previous range.
     */
    static int countSlotsInRange() {
        switch (GameState.cellGap) {
            case 0:
                GameState.gridOriginY = 0;
                GameState.gridColor = 5;
                break;
            case 1:
                GameState.gridOriginY = 6;
                GameState.gridColor = 18;
                // With tileHeightA 2, tab 1 starts at 8 instead of 6.
                if (GameState.tileHeightA == 2) {
                    GameState.gridOriginY = 8;
                }
                break;
            case 2:
                GameState.gridOriginY = 19;
                GameState.gridColor = 26;
                break;
            case 3:
                GameState.gridOriginY = 27;
                GameState.gridColor = 34;
                break;
            case 4:
                GameState.gridOriginY = 35;
                GameState.gridColor = 41;
                break;
            default:
                break;
        }
        int count = 0;
        for (int i = 0; i < GameState.sampleCount; i++) {
            // 255 lies above every range, so empty entries are never counted.
            if (GameState.waveSamples[i] >= GameState.gridOriginY && GameState.waveSamples[i] <= GameState.gridColor) {
                count++;
            }
        }
        return count;
    }

    /**
     * Repeats a sprite over the box. The clip cuts the last row and column at the box edge.
     * resetClip afterwards clears any clip the caller had set instead of restoring it.
     */
    static void drawTiledImage(int sprite, int x, int y, int width, int height) {
        Draw.setClip(x, y, width, height);
        int tileW = SpriteSizes.spriteWidth(sprite);
        int tileH = SpriteSizes.spriteHeight(sprite);
        for (int dy = 0; dy < height; dy += tileH) {
            for (int dx = 0; dx < width; dx += tileW) {
                Draw.drawSprite(x + dx, y + dy, sprite);
            }
        }
        Draw.resetClip();
    }


    /**
     * Filled in color 0 and outlined in color 3, both with rounding 10.
     */
    private static void drawPanel(int x1, int y1, int x2, int y2) {
        Draw.setColor(0);
        Draw.fillRoundRect(x1, y1, x2, y2, 10);
        Draw.setColor(3);
        Draw.drawRoundRect(x1, y1, x2, y2, 10);
    }

    private static void drawBorderBox(int x1, int y1, int x2, int y2, int fillColor, int borderColor) {
        Draw.setColor(fillColor);
        Draw.fillRect(x1, y1, x2, y2);
        Draw.setColor(borderColor);
        Draw.drawRect(x1, y1, x2, y2);
    }

    /**
     * Draws count filled rectangles from tileLayout, 5 ints per record: color, then x1, y1, x2, y2
     * as offsets from x1, y1. drawProfile reads indexes 16..105 (18 records) and drawField reads
     * 106..120 (3).
     */
    private static void drawSegments(int x1, int y1, int baseIndex, int count) {
        while (count-- > 0) {
            Draw.setColorValue(GameState.tileLayout[baseIndex]);
            Draw.fillRect(x1 + GameState.tileLayout[baseIndex + 1], y1 + GameState.tileLayout[baseIndex + 2],
                   x1 + GameState.tileLayout[baseIndex + 3], y1 + GameState.tileLayout[baseIndex + 4]);
            baseIndex += 5;
        }
    }

    // Splits text into lines no wider than maxWidth; '|' forces a line break.
    public static int wrapText(String text, BitmapFont font, int maxWidth, short[] output, int flags) {
        // Each line adds one record to output: its start index and its end index (exclusive). With
        // flags bit 1 set, the line's pixel width is added as a third short. The return value is
        // the number of lines, not the number of shorts written.
        int len = text.length();
        boolean inSpace = false;
        // wrapPos is not reset for each line. A value left from an earlier line is always at or
        // before lineStart, and the tests below read that as no break point found on this line.
        int wrapPos = 0;
        int i = 0;
        int segIdx = 0;
        int lineWidth = 0;
        char ch = 0;

        while (i < len && segIdx < output.length) {
            // skip spaces
            while (i < len && (ch = text.charAt(i)) == ' ') i++;
            // The space skip above means a line never starts with a space, and spaces left over
            // after a break never start a line of their own.
            int lineStart = i;
            lineWidth = 0;
            inSpace = true;
            // A character's width is added before the width is tested. So when the scan stops on
            // width, the last character taken (at i - 1) is the one that overflowed.
            while (lineWidth <= maxWidth && i < len && (ch = text.charAt(i)) != '|') {
                // wrapPos marks the first space after a word. Further spaces in the same run do
                // not move it, so a wrapped line ends right after its last word.
                if (ch == ' ') {
                    if (inSpace) {
                        wrapPos = i;
                        inSpace = false;
                    }
                } else {
                    inSpace = true;
                }
                lineWidth += font.charWidth(ch);
                i++;
            }
            if (lineWidth > maxWidth) {
                // No space since lineStart: the word is broken, and the overflowing character
                // starts the next line. Example with 3 px glyphs and maxWidth 10: "abcdef" gives
                // 0..3 and 3..6.
                if (wrapPos <= lineStart) {
                    i--;
                    wrapPos = i;
                } else {
                    // Rewind to the space; the skip at the top of the next pass drops it. Example
                    // with 3 px glyphs and maxWidth 10: "ab cd" gives 0..2 and 3..5.
                    i = wrapPos;
                }
            } else {
                // The end of the text or a '|' ends the line here, and i steps past the '|' so it
                // is never drawn.
                wrapPos = i;
                i++;
            }
            // Empty lines are dropped unless a '|' forced them. So "a||b" keeps an empty middle
            // line (2..2), while spaces left after the last break add no line.
            if (wrapPos <= lineStart && ch != '|') continue;
            output[segIdx++] = (short) lineStart;
            output[segIdx++] = (short) wrapPos;
            if ((flags & 1) != 0) {
                int w = font.substringWidth(text, lineStart, wrapPos - lineStart);
                output[segIdx++] = (short) w;
            }
        }
        // Divide by the record size to get the line count: 3 shorts per line with widths, 2
        // without.
        if ((flags & 1) != 0) return segIdx / 3;
        return segIdx / 2;
    }

    static void drawMessage(String text) {
        // Wrapped lines are cached by String identity, not content. An equal but newly built
        // String is wrapped again, and the same object is never re-wrapped.
        if (msgText != text) {
            msgText = text;
            if (text != null) {
                // 92 px leaves 4 px of padding on each side of the 100 px panel. msgSegments holds
                // 20 shorts, so at most 10 lines.
                msgLineCount = wrapText(text, textFont, 92, msgSegments, 0);
            }
        }
        int lineH = textFont.lineHeight();
        // 4 px of padding above and below: 3 lines at line height 10 give a 38 px panel, whose
        // bottom sits 30 px above dropCount.
        int panelH = msgLineCount * lineH + 8;
        int panelX = 2 + GameState.lockCount;
        int panelY = GameState.dropCount - 30 - panelH;
        drawPanel(panelX, panelY, panelX + 100, panelY + panelH);
        if (msgText != null) {
            panelX += 4;
            panelY += 4;
            for (int i = 0; i < msgLineCount; i++) {
                int idx = i * 2;
                short segStart = msgSegments[idx];
                short segEnd = msgSegments[idx + 1];
                textFont.drawSubstring(graphics, msgText, panelX, panelY, segStart, segEnd - segStart);
                panelY += lineH;
            }
        }
    }

    private void drawLabel(String text, int x, int y, int maxWidth, BitmapFont font) {
        labelText = text;
        // Always re-wraps. 6 px is taken off the width for 3 px of padding on each side.
        labelLines = wrapText(labelText, font, maxWidth - 6, labelSegments, 0);
        int h = font.lineHeight();
        int panelH = labelLines * h + 6;
        int hAlign = 20;
        // x == -1 centres the label on softDropCount inside a bordered box (anchor 17), and y ==
        // -1 also centres it vertically on hardDropCount. With an explicit x no box is drawn and
        // lines start at x (anchor 20).
        if (x == -1) {
            x = GameState.softDropCount;
            if (y == -1) y = GameState.hardDropCount - panelH / 2;
            hAlign = 17;
            int halfW = maxWidth / 2;
            drawBorderBox(GameState.softDropCount - halfW, y, GameState.softDropCount + halfW, y + panelH, 126, 86);
            Draw.setColor(121);
            // A second outline 1 px inside the border.
            Draw.drawRect(GameState.softDropCount + 1 - halfW, y + 1, GameState.softDropCount - 1 + halfW, y - 1 + panelH);
        }
        // 3 px of top padding, which is half of the 6 px added to panelH.
        y += 3;
        for (int i = 0; i < labelLines; i++) {
            int idx = i * 2;
            short segStart = labelSegments[idx];
            int w = labelSegments[idx + 1] - segStart;
            font.drawSubstringAnchored(graphics, labelText, x, y, segStart, w, hAlign);
            y += h;
        }
    }

    static void drawRoomFrame() {
        // Background colors, frame palettes and the top sprite all follow menuIndex.
        Draw.clearScreen(GameState.bgColors[0][GameState.menuIndex]);
        Draw.setColor(GameState.bgColors[1][GameState.menuIndex]);
        Draw.fillRect(GameState.lockCount + 8, GameState.clearCount + 3, GameState.lockCount + 109, GameState.clearCount + 10);
        Draw.fillRect(GameState.lockCount + 2, GameState.clearCount + 14, GameState.lockCount + 7, GameState.clearCount + 82);
        Draw.fillRect(GameState.lockCount + 110, GameState.clearCount + 14, GameState.lockCount + 118, GameState.clearCount + 82);
        Draw.setColor(130);
        Draw.fillRect(0 + GameState.lockCount, GameState.dropCount - 66, GameState.levelCount, GameState.dropCount - 20);
        Draw.drawSpritePalette(GameState.lockCount, GameState.clearCount, GameState.leftFrameSprites[0], GameState.rotationTable[GameState.menuIndex]);
        Draw.drawSpritePalette(GameState.lockCount, GameState.clearCount, GameState.leftFrameSprites[1], GameState.rotationTable[GameState.menuIndex]);
        Draw.drawSpritePalette(GameState.lockCount, GameState.clearCount, GameState.leftFrameSprites[2], GameState.rotationTable[GameState.menuIndex]);
        Draw.drawSpritePalette(GameState.lockCount, GameState.dropCount - 70, GameState.leftFrameSprites[3], GameState.rotationTable[GameState.menuIndex]);
        Draw.drawSpritePalette(GameState.levelCount, GameState.clearCount, GameState.rightFrameSprites[0], GameState.rotationTable[GameState.menuIndex]);
        Draw.drawSpritePalette(GameState.levelCount, GameState.clearCount, GameState.rightFrameSprites[1], GameState.rotationTable[GameState.menuIndex]);
        Draw.drawSpritePalette(GameState.levelCount, GameState.clearCount, GameState.rightFrameSprites[2], GameState.rotationTable[GameState.menuIndex]);
        Draw.drawSpritePalette(GameState.levelCount, GameState.dropCount - 70, GameState.rightFrameSprites[3], GameState.rotationTable[GameState.menuIndex]);
        Draw.drawSpritePalette(GameState.lockCount, GameState.clearCount, GameState.topFrameSprites[0], GameState.rotationTable[GameState.menuIndex]);
        Draw.drawSpritePalette(GameState.lockCount, GameState.clearCount, GameState.topFrameSprites[1], GameState.rotationTable[GameState.menuIndex]);
        Draw.drawSprite(GameState.lockCount + 12, GameState.dropCount - 70, GameState.topFrameSprites[GameState.menuIndex + 2]);
        Draw.drawSprite(GameState.lockCount, GameState.dropCount - 42, GameState.hudSprites[4]);
        Draw.drawSprite(GameState.lockCount, GameState.dropCount - 42, GameState.hudSprites[5]);
        // Overlay sprites need screenWidth 1, fontSize 2 or more, and tileHeightA other than 7.
        if (GameState.screenWidth == 1 && GameState.fontSize >= 2 && GameState.tileHeightA != 7) {
            for (int i = 0; i <= 2; i++) {
                Draw.drawSprite(GameState.softDropCount, GameState.clearCount, GameState.overlaySprites[i]);
            }
        }
    }

    final void drawDialog() {
        if (GameState.cursorY == 0) {
            // pendingSlot becomes 797 on odd tileRowsA[2] frames, only when not paused and
            // sfxVolumeC is 1. Odd frames also bob the back sprite by blink * 4.
            if (GameState.tileStartB != 1 && GameState.tileRowsA[2] % 2 != 0 && GameState.sfxVolumeC == 1) {
                int action = 797;
                GameState.pendingSlot = 797;
            }
            if (GameState.tileRowsA[2] % 2 == 0) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 30, GameState.dialogSprites[8]);
                Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 30, GameState.dialogSprites[8], 1);
            } else {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 30 - (Draw.blink << 2), GameState.dialogSprites[8]);
                Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 30 - (Draw.blink << 2), GameState.dialogSprites[8], 1);
            }
        } else {
            Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 45, GameState.dialogSprites[8]);
            Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 45, GameState.dialogSprites[8], 1);
        }
        // The front sprite and the label are lifted 10 px for each cursorY step.
        Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 30 - GameState.cursorY * 10, GameState.dialogSprites[0]);
        Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 30 - GameState.cursorY * 10, GameState.dialogSprites[0], 1);
        String text = "";
        if (GameState.cursorY == 0) {
            text = Texts.get(802);
            GameState.lastIndexA = 763;
            GameState.lastIndexB = 764;
        } else if (GameState.eventStep == -1) {
            text = Texts.get(247 + GameState.eventMessage);
            GameState.lastIndexA = 758;
            GameState.lastIndexB = -1;
        } else if (GameState.eventStep == 0) {
            text = Texts.get(247 + GameState.eventType + 13);
            GameState.lastIndexA = 763;
            GameState.lastIndexB = 764;
        } else if (GameState.eventStep == 1) {
            text = Texts.get(265);
            GameState.lastIndexA = 763;
            GameState.lastIndexB = 764;
        } else if (GameState.eventStep == 2) {
            // eventAmount -10 selects fixed texts for options 3 and 4. Any other value is
            // multiplied by 10000 and formatted into the text.
            if (GameState.eventAmount == -10) {
                if (GameState.eventType == 3) {
                    text = Texts.get(803);
                }
                if (GameState.eventType == 4) {
                    text = Texts.get(804);
                }
            } else {
                if (GameState.eventType == 3) {
                    text = Draw.formatText(805, GameState.eventAmount * 10000);
                }
                if (GameState.eventType == 4) {
                    text = Draw.formatText(806, GameState.eventAmount * 10000);
                }
            }
            GameState.lastIndexA = 763;
            GameState.lastIndexB = 764;
        } else if (GameState.eventStep == 3) {
            text = Texts.get(247 + GameState.eventType + 13);
            GameState.lastIndexA = 758;
            GameState.lastIndexB = -1;
        }
        drawLabel(text, -1, GameState.hardDropCount - GameState.cursorY * 10 - 10, 100, Draw.textFont);
    }

    /**
     * Draws a bar of 0..30 px over a black background from x + 1 to x + 31, 4 rows high. Rows
     * alternate between starting at x and x + 1, which slants both ends. The overlay is drawn on
     * top of length, so any part of length longer than the overlay keeps its own color.
     */
    private static void drawBar(int x, int y, int length, int overlay, int color, int overlayColor) {
        Draw.setColor(0);
        Draw.fillRect(x + 1, y, x + 1 + 30, y + 3);
        if (length > 0) {
            Draw.setColor(color);
            Draw.drawHLine(x + 1, x + 1 + length, y);
            Draw.drawHLine(x, x + length, y + 1);
            Draw.drawHLine(x + 1, x + 1 + length, y + 2);
            Draw.drawHLine(x, x + length, y + 3);
        }
        if (overlay > 0) {
            Draw.setColor(overlayColor);
            Draw.drawHLine(x + 1, x + 1 + overlay, y);
            Draw.drawHLine(x, x + overlay, y + 1);
            Draw.drawHLine(x + 1, x + 1 + overlay, y + 2);
            Draw.drawHLine(x, x + overlay, y + 3);
        }
    }

    /**
     * Shows tileOffsets[fillAlpha], 0..100, as 0..30 px; 50 gives 15. After a change, endAction
     * leaves the old length in statValue. For 8 frames the difference is drawn in a second color,
     * then statValue snaps to the target.
     */
    final void drawStatusBar() {
        int target = GameState.tileOffsets[GameState.fillAlpha] * 30 / 100;
        // glowRadius counts up every frame. endAction and buyItem reset it to 0 to start a new
        // window.
        if (++GameState.glowRadius > 8) {
            GameState.statValue = target;
        }
        // Growing: the full new length in barColors[1] with the old length over it in
        // barColors[0], so the gain shows in barColors[1]. Shrinking: the old length is
        // underneath, so the loss shows. Equal: only a 1 px overlay.
        if (GameState.statValue < target) {
            drawBar(GameState.lockCount + 10, GameState.clearCount + 15, target, GameState.statValue, GameState.barColors[1][GameState.fillAlpha], GameState.barColors[0][GameState.fillAlpha]);
        } else if (GameState.statValue > target) {
            drawBar(GameState.lockCount + 10, GameState.clearCount + 15, GameState.statValue, target, GameState.barColors[1][GameState.fillAlpha], GameState.barColors[0][GameState.fillAlpha]);
        } else {
            drawBar(GameState.lockCount + 10, GameState.clearCount + 15, GameState.statValue, 1, GameState.barColors[0][GameState.fillAlpha], GameState.barColors[0][GameState.fillAlpha]);
        }
        Draw.drawSprite(GameState.lockCount + 10 - 10, GameState.clearCount + 15, GameState.barIcons[GameState.fillAlpha]);
    }

    final void drawMeter() {
        // Scaled by 30 / 100, as the stat bars: tileWidthC 70 gives 21 px. miniTime snaps to this
        // once rotationTarget passes 8.
        int target = GameState.tileWidthC * 30 / 100;
        if (++GameState.rotationTarget > 8) {
            GameState.miniTime = target;
        }
        if (GameState.miniTime < target) {
            drawBar(GameState.lockCount + 10, GameState.clearCount + 15, target, GameState.miniTime, 115, 117);
            // The marker sprite sits at the end of whichever length is longer.
            Draw.drawSprite(GameState.lockCount + 10 + 1 + target, GameState.clearCount + 15, GameState.hudSprites[14]);
        } else if (GameState.miniTime > target) {
            drawBar(GameState.lockCount + 10, GameState.clearCount + 15, target, GameState.miniTime, 115, 117);
            Draw.drawSprite(GameState.lockCount + 10 + 1 + GameState.miniTime, GameState.clearCount + 15, GameState.hudSprites[14]);
        } else {
            // The settled bar turns to color 181 at 15 or below.
            int color = GameState.tileWidthC <= 15 ? 181 : 117;
            drawBar(GameState.lockCount + 10, GameState.clearCount + 15, GameState.miniTime, 1, color, color);
            Draw.drawSprite(GameState.lockCount + 10 + 1 + GameState.miniTime, GameState.clearCount + 15, GameState.hudSprites[14]);
        }
        Draw.drawSprite(GameState.lockCount + 10 - 10, GameState.clearCount + 15, GameState.hudSprites[13]);
    }

    final void drawWish() {
        drawMessage(Texts.get(72 + GameState.keyRepeat));
    }

    static void drawStats() {
        Draw.setRgb(192, 160, 128);
        Draw.fillRect(GameState.softDropCount - 55, 5 + GameState.clearCount, GameState.softDropCount + 55, 100 + GameState.clearCount);
        Draw.drawRect(GameState.softDropCount - 55, 5 + GameState.clearCount, GameState.softDropCount + 55, 100 + GameState.clearCount);
        Draw.setRgb(192, 128, 0);
        Draw.fillRect(GameState.softDropCount - 55, GameState.clearCount + 12, GameState.softDropCount + 55, GameState.clearCount + 12 + 1);
        Draw.fillRect(GameState.softDropCount - 55, GameState.clearCount + 77, GameState.softDropCount + 55, GameState.clearCount + 77 + 1);
        int y = GameState.clearCount + 20;
        for (int i = 0; i <= 5; i++) {
            Draw.setTextColor(3);
            Draw.drawTextId(GameState.softDropCount - 52, y, i + 783, 6);
            Draw.setColor(0);
            Draw.fillRect(GameState.softDropCount, y - 2, GameState.softDropCount + 50, y + 2);
            Draw.setColor(GameState.statColors[i]);
            // tileOffsets values 0..100 map onto 50 px; 60 gives 30 px.
            Draw.fillRect(GameState.softDropCount, y - 2, GameState.softDropCount + 50 * GameState.tileOffsets[i] / 100, y + 2);
            y += 10;
        }
        Draw.drawTextId(GameState.softDropCount - 52, GameState.clearCount + 85, 789, 6);
        int heartW = SpriteSizes.spriteWidth(560);
        for (int i = 0; i < 5; i++) {
            Draw.drawSpriteAnchored(GameState.softDropCount - 2 + i * heartW, 85 + GameState.clearCount, 560, 6);
            if (GameState.tileWidthC < 100) {
                // The clip shows the filled heart sprites across all five hearts in proportion.
                // With hearts 10 px wide, tileWidthC 60 exposes 30 px, three hearts. At 100 or
                // more no clip is set and all five are full.
                Draw.setClip(GameState.softDropCount - 2, 0, heartW * 5 * GameState.tileWidthC / 100, Draw.screenHeight);
            }
            Draw.drawSpriteAnchored(GameState.softDropCount - 2 + i * heartW, 85 + GameState.clearCount, 559, 6);
            Draw.resetClip();
        }
        Draw.drawTextId(GameState.softDropCount - 52, GameState.clearCount + 95, 790, 6);
        Draw.setColor(0);
        Draw.fillRect(GameState.softDropCount, GameState.clearCount + 95 - 2, GameState.softDropCount + 50, GameState.clearCount + 95 + 2);
        Draw.setRgb(255, 0, 0);
        int wealth;
        // Integer steps of 50000: each full 100000 of boardRight + panelHeight adds 1 px, so 250000
        // gives 50 * 5 / 100 = 2 px. The 50 px cap is reached at 5000000.
        if ((wealth = 50 * ((GameState.boardRight + GameState.panelHeight) / 50000) / 100) > 50) {
            wealth = 50;
        }
        Draw.fillRect(GameState.softDropCount, GameState.clearCount + 95 - 2, GameState.softDropCount + wealth, GameState.clearCount + 95 + 2);
        Draw.setRgb(192, 128, 0);
        Draw.drawRect(GameState.softDropCount, GameState.clearCount + 95 - 2, GameState.softDropCount + 50, GameState.clearCount + 95 + 2);
        Draw.setColor(3);
        Draw.drawRect(GameState.softDropCount + 1, GameState.clearCount + 95 - 2 + 1, GameState.softDropCount + 50 - 1, GameState.clearCount + 95 + 2 - 1);
        GameState.lastIndexA = 758;
        GameState.lastIndexB = -1;
    }

    static void drawSprites() {
        for (int i = 0; i < GameState.sampleCount; i++) {
            // Only placed floor items (itemLayer 0). With tileHeightA 4 the selected slot is
            // skipped, because drawSelectedItem draws that one.
            if (GameState.waveBuffer[i] >= 1 && GameState.itemLayer[GameState.waveSamples[i]] == 0 && (GameState.tileIndexB != i || GameState.tileHeightA != 4)) {
                int shadow = 0;
                // Maps item ids to shadow sprites: 19..27 to 0..8, 29..32 to 9..12, 34 to 13,
                // 37..39 to 14..16 and 41 to 17. Any other id uses 0.
                if (GameState.waveSamples[i] >= 19 && GameState.waveSamples[i] <= 27) {
                    shadow = GameState.waveSamples[i] - 19;
                } else if (GameState.waveSamples[i] >= 29 && GameState.waveSamples[i] <= 32) {
                    shadow = GameState.waveSamples[i] - 20;
                } else if (GameState.waveSamples[i] >= 37 && GameState.waveSamples[i] <= 39) {
                    shadow = GameState.waveSamples[i] - 23;
                } else if (GameState.waveSamples[i] == 34) {
                    shadow = 13;
                } else if (GameState.waveSamples[i] == 41) {
                    shadow = 17;
                }
                Draw.drawSprite(GameState.waveMix[i] + GameState.lockCount, GameState.waveEnvelope[i] + GameState.clearCount, GameState.itemShadowSprites[shadow]);
            }
        }
        // Pet shadow: none with tileHeightA 7. Sprite 12 during jump steps 2 and 3 of menuX 2. In
        // menuX 4 it is drawn only while the held item is 22 and scoreY is 3 or less.
        if (7 != GameState.tileHeightA) {
            if (GameState.menuX != 4) {
                if (GameState.menuX == 2 && GameState.boardTop >= 2 && GameState.boardTop < 4) {
                    Draw.drawSprite(GameState.titleY + GameState.lockCount, GameState.subtitleX + GameState.clearCount, GameState.petSprites[12]);
                    return;
                }
                Draw.drawSprite(GameState.titleY + GameState.lockCount, GameState.subtitleX + GameState.clearCount, GameState.petSprites[11]);
                return;
            }
            if (GameState.waveSamples[GameState.holdX] == 22 && GameState.scoreY <= 3) {
                Draw.drawSprite(GameState.titleY + GameState.lockCount, GameState.subtitleX + GameState.clearCount, GameState.petSprites[11]);
            }
        }
    }

    static void drawShopOrder() {
        // orderIndex counts frames: the first 7 bob with blink, after which the sprite stays
        // still.
        if (GameState.orderIndex <= 6) {
            Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 30 - Draw.blink, GameState.dialogSprites[8]);
            Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 30 - Draw.blink, GameState.dialogSprites[8], 1);
            GameState.orderIndex++;
        } else {
            Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 30, GameState.dialogSprites[8]);
            Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 30, GameState.dialogSprites[8], 1);
        }
        Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 30, GameState.dialogSprites[0]);
        Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 30, GameState.dialogSprites[0], 1);
        Draw.setTextColor(3);
        int x = GameState.softDropCount - 30;
        // Three choices 30 px apart, centred on softDropCount; the selected one is raised 21 px.
        for (int i = 0; i <= 2; i++) {
            if (GameState.tileSpacingC == i) {
                Draw.drawSpriteAnchored(x, GameState.hardDropCount, 524, 3);
                Draw.drawTextId(x, GameState.hardDropCount, i + 432, 3);
            } else {
                Draw.drawSpriteAnchored(x, GameState.hardDropCount + 21, 524, 3);
                Draw.drawTextId(x, GameState.hardDropCount + 21, i + 432, 3);
            }
            x += 30;
        }
        int y = GameState.hardDropCount - 65;
        drawPanel(GameState.softDropCount - 30, y, GameState.softDropCount + 30, y + 12);
        // The price shown is for id 42 + tileSpacingC, the id that drawDelivery later buys.
        GameState.titleText = Draw.formatText(807, GameState.panelData[GameState.tileSpacingC + 42]);
        Draw.drawTextAnchored(GameState.softDropCount, y + 6, GameState.titleText, 3);
        GameState.lastIndexA = 765;
        GameState.lastIndexB = 762;
    }

    static void drawStorage() {
        // rotateSound 2 shows three rows of three slots, otherwise one row. This matches the 9 or
        // 3 slots that assignSlots fills.
        if (GameState.rotateSound == 2) {
            drawPanel(GameState.softDropCount - 43, 4 + GameState.clearCount, GameState.softDropCount + 43, 106 + GameState.clearCount);
        } else {
            drawPanel(GameState.softDropCount - 43, 4 + GameState.clearCount, GameState.softDropCount + 43, 38 + GameState.clearCount);
        }
        for (int row = 0; row <= 2; row++) {
            if (row == 0 || GameState.rotateSound == 2) {
                Draw.drawSprite(GameState.softDropCount, 26 + row * 33 + GameState.clearCount, GameState.dialogSprites[2]);
                Draw.drawSprite(GameState.softDropCount, 26 + row * 33 + GameState.clearCount, GameState.dialogSprites[6]);
                Draw.drawSprite(GameState.softDropCount, 26 + row * 33 + GameState.clearCount, GameState.dialogSprites[7]);
            }
        }
        if (GameState.rotateSound == 2) {
            for (int row = 0; row <= 1; row++) {
                Draw.drawSpriteAnchored(GameState.softDropCount + 21, 29 + row * 33 + GameState.clearCount, GameState.dialogSprites[5], 17);
                Draw.drawSpriteAnchored(GameState.softDropCount - 21, 29 + row * 33 + GameState.clearCount, GameState.dialogSprites[5], 17);
                Draw.drawSpriteAnchored(GameState.softDropCount, 29 + row * 33 + GameState.clearCount, GameState.dialogSprites[4], 17);
            }
        }
        for (int row = 0; row <= 2; row++) {
            for (int col = 0; col <= 2; col++) {
                // tileFlags holds an entry index, which gives the item id through waveSamples.
                if (GameState.tileFlags[row * 3 + col] != 255) {
                    Draw.drawSprite(GameState.softDropCount + (col - 1) * 21, 14 + row * 33 + GameState.clearCount, GameState.itemSprites[GameState.waveSamples[GameState.tileFlags[row * 3 + col]]]);
                }
                if (row * 3 + col == GameState.tileSpacingC) {
                    Draw.drawSprite(GameState.softDropCount + (col - 1) * 21, 14 + row * 33 + GameState.clearCount, 458);
                }
            }
        }
        GameState.lastIndexA = 765;
        GameState.lastIndexB = 762;
    }

    /**
     * Bath steps, one per frame: 1 fills and lowers, 2 lifts out, 3 drains, 4 resets and applies
     * the gain through endAction. tileStartB freezes the sprite movement.
     */
    final void drawBath() {
        switch (GameState.piecePointsB) {
            case 1:
                for (int i = 0; i < 20; i++) {
                    Draw.drawSprite(GameState.softDropCount, GameState.clearCount + i * 5, GameState.bathSprites[3 + GameState.tileWidthA]);
                }
                if (GameState.tileWidthA > 0) {
                    Draw.drawSprite(GameState.softDropCount, 100 + GameState.clearCount, GameState.bathSprites[8 + GameState.tileWidthA]);
                }
                if (GameState.tileWidthA == 5) {
                    // The sprite drops 16 px a frame down to 100, where it switches to the
                    // animated frames.
                    if (GameState.tileWidthB < 100) {
                        Draw.drawSpriteAnchored(GameState.softDropCount, GameState.clearCount + GameState.tileWidthB, GameState.bathSprites[0], 33);
                    } else {
                        Draw.drawSpriteAnchored(GameState.softDropCount, GameState.clearCount + GameState.tileWidthB, GameState.bathSprites[Draw.frameCycle], 33);
                    }
                    if (GameState.tileStartB == 0) {
                        GameState.tileWidthB += 16;
                    }
                }
                if (GameState.tileWidthA < 5) {
                    GameState.tileWidthA++;
                }
                if (GameState.tileWidthB >= 100) {
                    GameState.tileWidthB = 100;
                    // It holds at the bottom until the sfxVolumeC added each frame reaches 7.
                    if ((GameState.cellGap += GameState.sfxVolumeC) >= 7) {
                        GameState.piecePointsB++;
                        if (GameState.tileStartB == 0) {
                            GameState.subtitleX += 16;
                            return;
                        }
                    }
                }
                break;
            case 2:
                for (int i = 0; i < 20; i++) {
                    Draw.drawSprite(GameState.softDropCount, 0 + i * 5 + GameState.clearCount, GameState.bathSprites[3 + GameState.tileWidthA]);
                }
                Draw.drawSprite(GameState.softDropCount, 100 + GameState.clearCount, GameState.bathSprites[8 + GameState.tileWidthA]);
                Draw.drawSpriteAnchored(GameState.softDropCount, GameState.tileWidthB + GameState.clearCount, GameState.bathSprites[0], 33);
                if (GameState.tileStartB == 0) {
                    // Rises 16 px a frame, with the pet 8 px below. From 100 it takes 8 frames to
                    // pass -15: the 7th frame reaches -12 and the 8th -28.
                    GameState.subtitleX = (GameState.tileWidthB -= 16) + 8;
                }
                if (GameState.tileWidthB <= -15) {
                    GameState.piecePointsB++;
                    GameState.menuX = 6;
                    GameState.rowBuffer[3] = 0;
                    return;
                }
                break;
            case 3:
                for (int i = 0; i < 20; i++) {
                    Draw.drawSprite(GameState.softDropCount, 0 + i * 5 + GameState.clearCount, GameState.bathSprites[3 + GameState.tileWidthA]);
                }
                if (GameState.tileWidthA > 0) {
                    Draw.drawSprite(GameState.softDropCount, 100 + GameState.clearCount, GameState.bathSprites[8 + GameState.tileWidthA]);
                }
                if (GameState.tileStartB == 0) {
                    GameState.tileWidthA--;
                }
                // tileWidthA counts back to -1 and is reset to 0, so the next bath starts from an empty
                // fill.
                if (GameState.tileWidthA == -1) {
                    GameState.tileWidthA = 0;
                    GameState.piecePointsB++;
                    return;
                }
                break;
            case 4:
                GameState.piecePointsB = 0;
                GameState.pendingSlot = -2;
                GameState.tileHeightA = 0;
                GameState.menuX = 6;
                GameState.rowBuffer[3] = 0;
                // endAction runs after menuX 6 is set. drawRoomFrame repaints the room that the
                // bath drawing covered.
                endAction();
                drawRoomFrame();
                break;
            default:
                break;
        }
    }

    /**
     * Delivery steps at 3 px a frame: 1 moves down-left to y 109, 2 moves left to x 84 and buys
     * there, 3 moves back right to 94, 4 moves up-right to y 84, and 5 finishes.
     */
    final void drawDelivery() {
        switch (GameState.piecePointsA) {
            case 1:
                Draw.drawSprite(GameState.tileWidthA + GameState.lockCount, GameState.tileWidthB + GameState.clearCount, GameState.deliverySprites[Draw.frameCycle]);
                Draw.drawSprite(GameState.tileWidthA + GameState.lockCount, GameState.tileWidthB + GameState.clearCount, GameState.deliverySprites[3]);
                if (GameState.tileStartB == 0) {
                    GameState.tileWidthB += 3;
                    GameState.tileWidthA -= 3;
                }
                // clearSound 1 makes drawWallItems leave out layers 13, 15 and 17 and the base
                // sprites of ids 7 to 9. Step 2 clears it, and step 3 keeps whatever was last set.
                GameState.clearSound = 1;
                if (GameState.tileWidthB >= 109) {
                    // The step that crossed 109 is taken back, so the next step starts from the
                    // last position above it.
                    if (GameState.tileStartB == 0) {
                        GameState.tileWidthA += 3;
                        GameState.tileWidthB -= 3;
                    }
                    GameState.piecePointsA = 2;
                    return;
                }
                break;
            case 2:
                Draw.drawSprite(GameState.tileWidthA + GameState.lockCount, GameState.tileWidthB + GameState.clearCount, GameState.deliverySprites[Draw.frameCycle]);
                Draw.drawSprite(GameState.tileWidthA + GameState.lockCount, GameState.tileWidthB + GameState.clearCount, GameState.deliverySprites[3]);
                if (GameState.tileStartB == 0) {
                    GameState.tileWidthA -= 3;
                }
                // Writes the shop id 42 + tileSpacingC into the fields that buyItem reads, then
                // buys it. gridOriginY keeps the value 42 afterwards.
                if (GameState.tileWidthA <= 84) {
                    GameState.tweenDuration = 0;
                    GameState.gridOriginY = 42;
                    GameState.shadowColor = GameState.tileSpacingC;
                    buyItem();
                    GameState.piecePointsA = 3;
                }
                GameState.clearSound = 0;
                return;
            case 3:
                Draw.drawSpriteFlipped(GameState.tileWidthA + GameState.lockCount, GameState.tileWidthB + GameState.clearCount, GameState.deliverySprites[Draw.frameCycle], 1);
                if (GameState.tileStartB == 0) {
                    GameState.tileWidthA += 3;
                }
                if (GameState.tileWidthA >= 94) {
                    GameState.piecePointsA = 4;
                    return;
                }
                break;
            case 4:
                Draw.drawSpriteFlipped(GameState.tileWidthA + GameState.lockCount, GameState.tileWidthB + GameState.clearCount, GameState.deliverySprites[Draw.frameCycle], 1);
                if (GameState.tileStartB == 0) {
                    GameState.tileWidthA += 3;
                    GameState.tileWidthB -= 3;
                }
                if (GameState.tileWidthB <= 84) {
                    GameState.piecePointsA = 5;
                }
                GameState.clearSound = 1;
                return;
            case 5:
                GameState.piecePointsA = 0;
                GameState.clearSound = 1;
                // Only in menuX 0, 1 or 2 does the pet re-pick a target, so it can go for the
                // delivered item.
                if (GameState.menuX != 0 && GameState.menuX != 1 && GameState.menuX != 2) {
                    break;
                }
                chooseTarget();
                break;
            default:
                break;
        }
    }

    final void drawExpBar() {
        int shown = 0;
        int target = 0;
        // Pixel position 0..30 within the current level's span. Thresholds 1000 and 4000 with a
        // total of 2500 give (2500 - 1000) / (3000 / 30) = 15. scoreThresholds[statA + 1] must
        // exist.
        int progress = (GameState.boardRight + GameState.panelHeight - GameState.scoreThresholds[GameState.statA]) / ((GameState.scoreThresholds[GameState.statA + 1] - GameState.scoreThresholds[GameState.statA]) / 30);
        if (GameState.bgColor < (GameState.boardRight + GameState.panelHeight) / (GameState.scoreThresholds[GameState.statA + 1] / 30)) {
            // Nothing is drawn in either direction while progress is 0 or negative.
            if (progress > 0) {
                target = progress;
                shown = GameState.bgColor;
            }
            // bgColor jumps to progress once expTimer passes 7, and the timer restarts, so the
            // shown value catches up in 8-frame steps.
            if (++GameState.expTimer > 7) {
                GameState.expTimer = 0;
                GameState.bgColor = progress;
            }
        } else if (GameState.bgColor > (GameState.boardRight + GameState.panelHeight) / (GameState.scoreThresholds[GameState.statA + 1] / 30)) {
            if (progress > 0) {
                target = GameState.bgColor;
                shown = progress;
            }
            if (++GameState.expTimer > 7) {
                GameState.expTimer = 0;
                GameState.bgColor = progress;
            }
        } else if (progress > 0) {
            shown = GameState.bgColor;
        }
        drawBar(GameState.lockCount + 10, GameState.clearCount + 5, target, shown, 121, 109);
        Draw.drawSprite(GameState.lockCount + 10 - 12, GameState.clearCount + 5 - 2, GameState.hudSprites[11]);
    }

    private static void drawBottomText(int textId, int style) {
        int left = GameState.lockCount + 37;
        int top;
        int bottom = (top = GameState.dropCount - 26) + 16;
        // Style 2 is a 9 px box at dropCount - 19; otherwise the box is 16 px at dropCount - 26.
        // Ids of 0 or less draw the box with no text.
        if (style == 2) {
            bottom = (top = GameState.dropCount - 19) + 9;
        }
        drawPanel(left, top, left + 77, bottom);
        Draw.drawSprite(left, bottom, GameState.hudSprites[8]);
        if (textId > 0) {
            Draw.setTextStyle(3, 20);
            Draw.drawTextBox(left + 5, top + (bottom - top) / 2, 67, textId, 1, 16);
        }
    }

    static void drawActor() {
        switch (GameState.menuX) {
            case 0:
            case 3:
                if (GameState.tileHeightA == 4) {
                    Draw.drawSprite(GameState.titleY + GameState.lockCount, GameState.subtitleX + GameState.clearCount, GameState.petSprites[GameState.petFrame]);
                    return;
                }
                // Idle jitter: x shifts by +1 or -1 with blink, except with tileHeightA 4.
                Draw.drawSprite(GameState.titleY + 1 + Draw.blink * -2 + GameState.lockCount, GameState.subtitleX + GameState.clearCount, GameState.petSprites[GameState.petFrame]);
                // Effects are tested from the top, so 95 takes the 90 effect and never reaches the
                // 80 one.
                if (GameState.tileWidthC >= 90) {
                    Draw.drawSprite(GameState.titleY + GameState.lockCount, GameState.subtitleX + GameState.clearCount, GameState.petEffectSprites[Draw.blink + 6]);
                    return;
                }
                if (GameState.tileWidthC >= 80) {
                    Draw.drawSprite(GameState.titleY + GameState.lockCount, GameState.subtitleX + GameState.clearCount, GameState.petEffectSprites[Draw.blink + 20]);
                    return;
                }
                if (GameState.tileWidthC <= 10) {
                    Draw.drawSprite(GameState.titleY + GameState.lockCount, GameState.subtitleX + GameState.clearCount, GameState.petEffectSprites[Draw.blink + 2]);
                    return;
                }
                if (GameState.tileWidthC <= 20) {
                    Draw.drawSprite(GameState.titleY + GameState.lockCount, GameState.subtitleX + GameState.clearCount, GameState.petEffectSprites[Draw.blink + 10]);
                    return;
                }
                break;
            case 1:
                if (22 == GameState.menuY) {
                    Draw.drawSprite(GameState.titleY + GameState.lockCount, GameState.subtitleX + GameState.clearCount, GameState.petSpecialSprites[GameState.comboCount]);
                    return;
                }
                Draw.drawSprite(GameState.titleY + GameState.petShiftX + GameState.lockCount, GameState.subtitleX + GameState.clearCount, GameState.petSprites[GameState.petFrame]);
                if (GameState.effectVisible == 1) {
                    Draw.drawSprite(GameState.titleY + GameState.petShiftX + GameState.lockCount, GameState.subtitleX + GameState.clearCount, GameState.petEffectSprites[GameState.effectFrame]);
                    return;
                }
                break;
            case 2:
                if (GameState.boardTop != 2 && GameState.boardTop != 4) {
                    if (GameState.boardTop == 3) {
                        Draw.drawSprite(GameState.titleY + GameState.lockCount, GameState.subtitleX - GameState.boardColors[GameState.boardTop] + GameState.clearCount, GameState.petSprites[9]);
                        return;
                    }
                    Draw.drawSprite(GameState.titleY + GameState.lockCount, GameState.subtitleX - GameState.boardColors[GameState.boardTop] + GameState.clearCount, GameState.petSprites[1]);
                    break;
                }
                Draw.drawSprite(GameState.titleY + GameState.lockCount, GameState.subtitleX - GameState.boardColors[GameState.boardTop] + GameState.clearCount, GameState.petSprites[2]);
                return;
            case 4:
                // holdX is bounded before it is used to index waveSamples.
                if (GameState.holdX <= 240) {
                    if (GameState.waveSamples[GameState.holdX] == 36) {
                        Draw.drawSprite(GameState.titleY + GameState.lockCount, GameState.subtitleX + GameState.clearCount, GameState.petSpecialSprites[GameState.comboCount]);
                        return;
                    }
                    if (GameState.waveSamples[GameState.holdX] >= 22 && GameState.waveSamples[GameState.holdX] <= 24) {
                        // Ids 22 to 24 hide the pet while scoreY is between 4 and 75.
                        if (GameState.scoreY <= 3 || GameState.scoreY >= 76) {
                            Draw.drawSprite(GameState.titleY + GameState.lockCount, GameState.subtitleX + GameState.clearCount, GameState.petSprites[GameState.petFrame]);
                        }
                    } else {
                        Draw.drawSprite(GameState.titleY + GameState.lockCount, GameState.subtitleX + GameState.clearCount, GameState.petSprites[GameState.petFrame]);
                    }
                    if (GameState.effectVisible == 1) {
                        Draw.drawSprite(GameState.titleY + GameState.petShiftX + GameState.lockCount, GameState.subtitleX + GameState.clearCount, GameState.petEffectSprites[GameState.effectFrame]);
                        return;
                    }
                }
                break;
            case 5:
            case 11:
                Draw.drawSprite(GameState.titleY + GameState.lockCount, GameState.subtitleX + GameState.clearCount, GameState.petSprites[Draw.frameCycle]);
                Draw.drawSprite(GameState.titleY + GameState.lockCount, GameState.subtitleX + GameState.clearCount, GameState.petSprites[Draw.frameCycle]);
                return;
            default:
                break;
        }
    }

    static void drawProfile() {
        int x = GameState.lockCount + 5;
        int y = GameState.clearCount + 5;
        // 18 tileLayout records from index 16. The outline below reuses the rectangle of the first
        // record.
        drawSegments(x, y, 16, 18);
        Draw.setColorValue(0);
        Draw.drawRect(x + GameState.tileLayout[17], y + GameState.tileLayout[18], x + GameState.tileLayout[19], y + GameState.tileLayout[20]);
        Draw.setTextStyle(3, 24);
        for (int i = 0; i < 4; i++) {
            Draw.drawTextId(x + 5, y + 2 + i * 9, i + 792, 20);
            Draw.drawTextId(x + 5, y + 64 + i * 9, i + 798, 20);
        }
        Draw.drawTextId(GameState.softDropCount, y + 55, 797, 17);
        int nameY = y + 2;
        Draw.setTextColor(109);
        // Four copies offset by 1 px in color 109, then the text in color 3 on top, give an
        // outlined name.
        Draw.drawTextId(x + 78 + 1, nameY, 791, 17);
        Draw.drawTextId(x + 78 - 1, nameY, 791, 17);
        Draw.drawTextId(x + 78, nameY - 1, 791, 17);
        Draw.drawTextId(x + 78, nameY + 1, 791, 17);
        Draw.setTextColor(3);
        Draw.drawTextId(x + 78, nameY, 791, 17);
        Draw.drawTextId(x + 78, nameY + 9, 808, 17);
        GameState.titleText = Draw.formatTriple(809, GameState.tileRowsB[1] + 1, GameState.tileRowsB[2], GameState.tileRowsB[0]);
        Draw.drawTextAnchored(x + 78, nameY + 18, GameState.titleText, 17);
        GameState.titleText = Draw.formatTriple(810, GameState.tileRowsB[0], GameState.tileRowsB[1] + 1, GameState.tileRowsB[2]);
        Draw.drawTextAnchored(x + 78, nameY + 27, GameState.titleText, 17);
        Draw.drawTextId(x + 3, y + 45, 730 + GameState.statA, 20);
        int valueY = y + 64;
        GameState.titleText = Draw.formatText(807, GameState.boardRight);
        Draw.drawText(x + 108, valueY, GameState.titleText);
        GameState.titleText = Draw.formatText(807, GameState.panelHeight);
        Draw.drawText(x + 108, valueY + 9, GameState.titleText);
        GameState.titleText = Draw.formatText(813, GameState.levelClearX);
        Draw.drawText(x + 108, valueY + 18, GameState.titleText);
        GameState.titleText = Draw.formatText(807, GameState.boardRight + GameState.panelHeight);
        Draw.drawText(x + 108, valueY + 27, GameState.titleText);
        GameState.lastIndexA = 758;
        GameState.lastIndexB = -1;
    }

    static void drawAlbum() {
        // ticketCount above 1 dims the album with introLayout. A null palette draws the sprites
        // unchanged.
        int[] palette = GameState.ticketCount > 1 ? GameState.introLayout : null;
        for (int i = 0; i < 4; i++) {
            Draw.drawSpritePalette(GameState.softDropCount, 5 + GameState.clearCount, GameState.albumSprites[i], palette);
        }
        Draw.setColor(3);
        Draw.drawHLine(26 + GameState.lockCount, 94 + GameState.lockCount, 5 + GameState.clearCount);
        if (GameState.ticketCount == 1) {
            Draw.setRgb(128, 64, 0);
        } else {
            Draw.setRgb(255, 224, 0);
        }
        Draw.fillRect(26 + GameState.lockCount, 6 + GameState.clearCount, 94 + GameState.lockCount, 40 + GameState.clearCount);
        if (GameState.ticketCount == 1) {
            Draw.setRgb(192, 128, 0);
        } else {
            Draw.setRgb(255, 240, 0);
        }
        Draw.fillRect(26 + GameState.lockCount, 47 + GameState.clearCount, 94 + GameState.lockCount, 62 + GameState.clearCount);
        drawPanel(GameState.softDropCount - 55, GameState.clearCount + 84, GameState.softDropCount + 55, GameState.clearCount + 84 + 12);
        Draw.setTextColor(3);
        // Locked categories show placeholder text 817 instead of 415 + gridOriginY.
        Draw.drawTextBox(GameState.softDropCount - 55 + 20, 90 + GameState.clearCount, 70, GameState.rowCounts[GameState.gridOriginY] == 1 ? 415 + GameState.gridOriginY : 817, 0, 21);
        Draw.drawTextId(GameState.softDropCount - 55 + 3, 90 + GameState.clearCount, 815, 6);
        Draw.drawTextId(GameState.softDropCount + 55 - 3, 90 + GameState.clearCount, 816, 10);
        GameState.lastIndexA = -1;
        GameState.lastIndexB = 762;
        for (int i = 0; i <= 6; i++) {
            // Locked categories use their tint palette. The selected one bobs 2 px with blink, and
            // icon 7 is layered over category 4.
            int[] tint = GameState.rowCounts[i] == 1 ? null : GameState.wallKickTable[i];
            int lift = GameState.gridOriginY == i ? Draw.blink << 1 : 0;
            Draw.drawSpritePalette(58 + GameState.lockCount, 37 + GameState.clearCount + lift, GameState.categoryIcons[i], tint);
            if (i == 4) {
                Draw.drawSpritePalette(58 + GameState.lockCount, 37 + GameState.clearCount + lift, GameState.categoryIcons[7], tint);
            }
        }
    }

    final void drawEffects() {
        // The shared pieceCount is the loop index because drawItemOverlay reads it. A local index
        // would put the overlay on the wrong entry.
        GameState.pieceCount = 0;
        while (GameState.pieceCount < GameState.sampleCount) {
            if (GameState.waveBuffer[GameState.pieceCount] >= 1 && GameState.itemLayer[GameState.waveSamples[GameState.pieceCount]] == 0) {
                // waveBuffer 2 hides the item sprite, but its overlays and the pet are still
                // drawn.
                if (GameState.waveBuffer[GameState.pieceCount] != 2) {
                    if (GameState.waveSamples[GameState.pieceCount] == 34) {
                        Draw.drawSprite(GameState.waveMix[GameState.pieceCount] + GameState.lockCount, GameState.waveEnvelope[GameState.pieceCount] + (Draw.blink << 1) + GameState.clearCount, GameState.itemSprites[GameState.waveSamples[GameState.pieceCount]]);
                        Draw.drawSprite(GameState.waveMix[GameState.pieceCount] + GameState.lockCount, GameState.waveEnvelope[GameState.pieceCount] + (Draw.blink << 1) + GameState.clearCount, GameState.itemOverlaySprites[Draw.frameCycle + 27]);
                    } else {
                        Draw.drawSprite(GameState.waveMix[GameState.pieceCount] + GameState.lockCount, GameState.waveEnvelope[GameState.pieceCount] + GameState.clearCount, GameState.itemSprites[GameState.waveSamples[GameState.pieceCount]]);
                    }
                }
                if (GameState.waveSamples[GameState.pieceCount] == 37 || GameState.waveSamples[GameState.pieceCount] == 38) {
                    int growth;
                    // Growth stage from ticks since purchase: 7 ticks give 2, capped at 3. Id 37
                    // uses overlays 21..23 and id 38 uses 24..26.
                    if ((growth = (GameState.sfxLengthC - GameState.prevKeyStates[0 + (GameState.waveSamples[GameState.pieceCount] - 37)]) / 3) > 3) {
                        growth = 3;
                    }
                    if (growth > 0) {
                        Draw.drawSprite(GameState.waveMix[GameState.pieceCount] + GameState.lockCount, GameState.waveEnvelope[GameState.pieceCount] + GameState.clearCount, GameState.itemOverlaySprites[growth + 20 + (GameState.waveSamples[GameState.pieceCount] - 37) * 3]);
                    }
                }
                drawItemOverlay();
                // Item 28 is skipped here; drawWallItems draws the pet after it in menuX 4.
                if (GameState.levelUpSound >= 0 && GameState.waveSamples[GameState.pieceCount] != 28) {
                    drawActor();
                }
                int height = SpriteSizes.spriteHeight(GameState.itemSprites[GameState.waveSamples[GameState.pieceCount]]);
                int pivotY = SpriteSizes.spritePivotY(GameState.itemSprites[GameState.waveSamples[GameState.pieceCount]]);
                // During a jump (menuX 2) the pet is drawn again after any item whose bottom, y +
                // height - pivot, lies above the pet's y, so the pet stays in front of it.
                if (GameState.waveEnvelope[GameState.pieceCount] + height - pivotY < GameState.subtitleX && GameState.menuX == 2) {
                    drawActor();
                }
            }
            GameState.pieceCount++;
        }
    }

    final void drawWallItems() {
        // Sprite 63 + blink + fontSize * 2: two blink frames for each fontSize.
        Draw.drawSprite(87 + GameState.lockCount, 44 + GameState.clearCount, 63 + Draw.blink + (GameState.fontSize << 1));
        GameState.pieceCount = 0;
        while (GameState.pieceCount < GameState.sampleCount) {
            // Only wall items (itemLayer above 0).
            if (GameState.waveBuffer[GameState.pieceCount] >= 1 && GameState.itemLayer[GameState.waveSamples[GameState.pieceCount]] > 0) {
                GameState.animBase = -1;
                // Ids 6, 10 and 11 have four animation layers starting at 0, 4 and 8.
                if (GameState.waveSamples[GameState.pieceCount] == 6) {
                    GameState.animBase = 0;
                }
                if (GameState.waveSamples[GameState.pieceCount] == 10) {
                    GameState.animBase = 4;
                }
                if (GameState.waveSamples[GameState.pieceCount] == 11) {
                    GameState.animBase = 8;
                }
                if (GameState.animBase >= 0) {
                    for (int i = 0; i <= 3; i++) {
                        Draw.drawSprite(GameState.waveMix[GameState.pieceCount] + GameState.lockCount, GameState.waveEnvelope[GameState.pieceCount] + GameState.clearCount, GameState.itemAnimSprites[i + GameState.animBase]);
                    }
                }
                GameState.animBase = -1;
                // Ids 7, 8 and 9 have two layers starting at 12, 14 and 16. All are above 0, which
                // the test below relies on.
                if (GameState.waveSamples[GameState.pieceCount] == 7) {
                    GameState.animBase = 12;
                }
                if (GameState.waveSamples[GameState.pieceCount] == 8) {
                    GameState.animBase = 14;
                }
                if (GameState.waveSamples[GameState.pieceCount] == 9) {
                    GameState.animBase = 16;
                }
                if (GameState.animBase > 0) {
                    for (int i = 0; i <= 1; i++) {
                        // While clearSound is 1 the second layer (13, 15 or 17) is left out.
                        if (GameState.clearSound != 1 || GameState.animBase + i != 13 && GameState.animBase + i != 15 && GameState.animBase + i != 17) {
                            Draw.drawSprite(GameState.waveMix[GameState.pieceCount] + GameState.lockCount, GameState.waveEnvelope[GameState.pieceCount] + GameState.clearCount, GameState.itemAnimSprites[i + GameState.animBase]);
                        }
                    }
                }
                if (GameState.clearSound == 1) {
                    if (GameState.waveSamples[GameState.pieceCount] != 7 && GameState.waveSamples[GameState.pieceCount] != 8 && GameState.waveSamples[GameState.pieceCount] != 9) {
                        Draw.drawSprite(GameState.waveMix[GameState.pieceCount] + GameState.lockCount, GameState.waveEnvelope[GameState.pieceCount] + GameState.clearCount, GameState.itemSprites[GameState.waveSamples[GameState.pieceCount]]);
                        // hiScoreD 110 or more adds sprite 45 over item 18.
                        if (GameState.hiScoreD - 100 >= 10 && GameState.waveSamples[GameState.pieceCount] == 18) {
                            Draw.drawSprite(GameState.waveMix[GameState.pieceCount] + GameState.lockCount, GameState.waveEnvelope[GameState.pieceCount] + GameState.clearCount, GameState.itemSprites[45]);
                        }
                    }
                } else {
                    Draw.drawSprite(GameState.waveMix[GameState.pieceCount] + GameState.lockCount, GameState.waveEnvelope[GameState.pieceCount] + GameState.clearCount, GameState.itemSprites[GameState.waveSamples[GameState.pieceCount]]);
                    if (GameState.hiScoreD - 100 >= 10 && GameState.waveSamples[GameState.pieceCount] == 18) {
                        Draw.drawSprite(GameState.waveMix[GameState.pieceCount] + GameState.lockCount, GameState.waveEnvelope[GameState.pieceCount] + GameState.clearCount, GameState.itemSprites[45]);
                    }
                }
                drawItemOverlay();
                if (GameState.waveSamples[GameState.pieceCount] == 28 && GameState.menuX == 4) {
                    drawActor();
                }
            }
            GameState.pieceCount++;
        }
        Draw.drawSprite(GameState.softDropCount, GameState.clearCount, 72 + GameState.screenWidth);
        Draw.drawSprite(GameState.softDropCount, GameState.clearCount, 71);
        // introMarkStep counts calls; the marker shows only on the first two.
        if (GameState.introMarkStep <= 1) {
            Draw.drawSprite(GameState.softDropCount + 5, GameState.clearCount + 7, 458 + GameState.introMarkStep);
        }
        GameState.introMarkStep++;
    }

    /**
     * Reads the pieceCount set by the calling loop. levelX -1 means there is no action frame to
     * draw.
     */
    private static void drawItemOverlay() {
        if (GameState.holdX == GameState.pieceCount && GameState.menuX == 4 && GameState.levelX != -1) {
            // Ids 6 to 41 use item overlays; other ids use pet action sprites.
            if (GameState.waveSamples[GameState.pieceCount] > 5 && GameState.waveSamples[GameState.pieceCount] < 42) {
                Draw.drawSprite(GameState.waveMix[GameState.pieceCount] + GameState.lockCount, GameState.waveEnvelope[GameState.pieceCount] + GameState.clearCount, GameState.itemOverlaySprites[GameState.levelX]);
            } else {
                Draw.drawSprite(GameState.waveMix[GameState.pieceCount] + GameState.lockCount, GameState.waveEnvelope[GameState.pieceCount] + GameState.clearCount, GameState.petActionSprites[GameState.levelX]);
            }
        }
        // With soundFlag, ids 29 and 30 get overlays 30 and 31.
        if (GameState.soundFlag == 1 && (GameState.waveSamples[GameState.pieceCount] == 29 || GameState.waveSamples[GameState.pieceCount] == 30)) {
            Draw.drawSprite(GameState.waveMix[GameState.pieceCount] + GameState.lockCount, GameState.waveEnvelope[GameState.pieceCount] + GameState.clearCount, GameState.itemOverlaySprites[GameState.waveSamples[GameState.pieceCount] + 1]);
        }
    }

    static void drawSelectedItem() {
        // Id 34 gets the same 2 px bob and overlay as on the floor; marker 459 is added on top.
        if (GameState.waveSamples[GameState.tileIndexB] == 34) {
            Draw.drawSprite(GameState.waveMix[GameState.tileIndexB] + GameState.lockCount, GameState.waveEnvelope[GameState.tileIndexB] + (Draw.blink << 1) + GameState.clearCount, GameState.itemSprites[GameState.waveSamples[GameState.tileIndexB]]);
            Draw.drawSprite(GameState.waveMix[GameState.tileIndexB] + GameState.lockCount, GameState.waveEnvelope[GameState.tileIndexB] + (Draw.blink << 1) + GameState.clearCount, GameState.itemOverlaySprites[Draw.frameCycle + 27]);
        } else {
            Draw.drawSprite(GameState.waveMix[GameState.tileIndexB] + GameState.lockCount, GameState.waveEnvelope[GameState.tileIndexB] + GameState.clearCount, GameState.itemSprites[GameState.waveSamples[GameState.tileIndexB]]);
        }
        Draw.drawSprite(GameState.waveMix[GameState.tileIndexB] + GameState.lockCount, GameState.waveEnvelope[GameState.tileIndexB] + GameState.clearCount, 459);
    }

    static void drawBubble() {
        Draw.setRgb(232, 225, 203);
        Draw.fillRect(GameState.lastKey + 1 + GameState.lockCount, GameState.lastAction + 3 + GameState.clearCount, GameState.lastKey + 31 + GameState.lockCount, GameState.lastAction + 26 + GameState.clearCount);
        Draw.setColor(3);
        Draw.drawRect(GameState.lastKey + 1 + GameState.lockCount, GameState.lastAction + 3 + GameState.clearCount, GameState.lastKey + 31 + GameState.lockCount, GameState.lastAction + 26 + GameState.clearCount);
        Draw.drawSprite(GameState.lastKey + GameState.lockCount, GameState.lastAction + Draw.blink + GameState.clearCount, GameState.bubbleSprites[GameState.keyRepeat]);
    }

    final void drawShop() {
        drawShopBackground();
        for (int i = 0; i <= 2; i++) {
            Draw.drawSprite(44 + GameState.lockCount, 6 + GameState.clearCount, GameState.shopSprites[i]);
        }
        Draw.drawSprite(74 + GameState.lockCount, 2 + GameState.clearCount, GameState.shopSprites[3]);
        // scrollAnim counts frames; the first 10 animate the sign.
        if (GameState.scrollAnim < 10) {
            if (Draw.blink == 0) {
                Draw.drawSprite(44 + GameState.lockCount, 6 + GameState.clearCount, GameState.shopSprites[4]);
            }
            Draw.drawSprite(44 + GameState.lockCount, 6 + GameState.clearCount, GameState.shopSprites[5 + Draw.blink]);
        } else {
            Draw.drawSprite(44 + GameState.lockCount, 6 + GameState.clearCount, GameState.shopSprites[5]);
        }
        GameState.scrollAnim++;
        countSlotsInRange();
        int lastRow;
        // lastRow is the last visible row. The range holds gridColor - gridOriginY + 1 ids, less
        // the scroll, and at most 5 rows are shown. Example: range 19..26 scrolled by 3 gives rows
        // 0..4 for ids 22..26.
        if ((lastRow = GameState.gridColor - GameState.gridOriginY - GameState.tweenDuration) >= 5) {
            lastRow = 4;
        }
        for (int row = 0; row <= lastRow; row++) {
            int x = 8 + GameState.lockCount;
            int y = 56 + row * 15 + GameState.clearCount;
            int textId = 817;
            // Rows below their unlock level show placeholder text 817 and no price.
            if (GameState.statA >= GameState.itemRequiredLevel[row + GameState.gridOriginY + GameState.tweenDuration]) {
                textId = row + 318 + GameState.gridOriginY + GameState.tweenDuration;
            }
            if (row == GameState.shadowColor) {
                Draw.setTextColor(109);
                Draw.drawTextBox(x, y, 68, textId, 0, 4);
            } else {
                Draw.setTextColor(0);
                Draw.setClip(x, GameState.clearCount, 68, GameState.dropCount);
                Draw.drawTextClipped(x, y, textId, 0);
            }
        }
        int itemId = GameState.gridOriginY + GameState.shadowColor + GameState.tweenDuration;
        for (int row = 0; row <= lastRow; row++) {
            Draw.setTextColor(row == GameState.shadowColor ? 109 : 3);
            if (GameState.statA >= GameState.itemRequiredLevel[row + GameState.gridOriginY + GameState.tweenDuration]) {
                GameState.titleText = String.valueOf(GameState.panelData[row + GameState.gridOriginY + GameState.tweenDuration]);
                int priceX = 119 + GameState.lockCount;
                int priceY = 56 + row * 15 + GameState.clearCount;
                Draw.drawTextAnchored(priceX, priceY, GameState.titleText, 24);
                // The owned marker scans entries up to the first 255.
                for (int i = 0; i < GameState.sampleCount && GameState.waveSamples[i] != 255; i++) {
                    if (GameState.waveSamples[i] == GameState.gridOriginY + row + GameState.tweenDuration && itemId > 5) {
                        Draw.drawSprite(124 + GameState.lockCount, priceY - 1, 495);
                        Draw.drawTextId(priceX, priceY, 879, 24);
                    }
                }
            }
        }
        Draw.setTextColor(3);
        // A negative scrollAnim shows hint 301 + shakeTime. The ++ above and the -- here cancel
        // while drawTextBox returns a positive value and the timer is above -7. Otherwise the
        // timer climbs one per frame back to 0, when the item description takes over.
        if (GameState.scrollAnim < 0) {
            if (Draw.drawTextBox(GameState.lockCount + 10, 42 + GameState.clearCount, 100, 301 + GameState.shakeTime, 1, 3) > 0 && GameState.scrollAnim > -7) {
                GameState.scrollAnim--;
            }
        } else {
            int textId = 819;
            if (GameState.statA >= GameState.itemRequiredLevel[itemId]) {
                textId = itemId + 370;
            }
            Draw.drawTextBox(GameState.lockCount + 10, 42 + GameState.clearCount, 100, textId, 1, 5);
        }
        // Preview sprite. Ids 10 and 11 get their four animation layers; base 0 fails the test
        // below, so id 6 is not animated here.
        if (GameState.statA >= GameState.itemRequiredLevel[itemId]) {
            GameState.animBase = 0;
            if (itemId == 10) {
                GameState.animBase = 4;
            }
            if (itemId == 11) {
                GameState.animBase = 8;
            }
            Draw.drawSprite(100 + GameState.lockCount, 22 + GameState.clearCount, GameState.itemSprites[itemId]);
            if (GameState.animBase > 0) {
                for (int i = 0; i <= 3; i++) {
                    Draw.drawSprite(100 + GameState.lockCount, 22 + GameState.clearCount, GameState.itemAnimSprites[GameState.animBase + i]);
                }
            }
        }
    }

    private static void drawShopBackground() {
        Draw.setRgb(44, 29, 0);
        Draw.fillRect(GameState.lockCount, GameState.clearCount, GameState.levelCount, GameState.dropCount);
        if (GameState.tileHeightA == 2) {
            drawPanel(GameState.lockCount + 3, GameState.clearCount + 38, GameState.levelCount - 3, GameState.clearCount + 38 + 15);
        }
        for (int x = GameState.lockCount; x <= GameState.levelCount; x += 24) {
            Draw.drawSprite(x, GameState.dropCount, x == GameState.lockCount ? 496 : 497);
        }
        for (int i = 0; i < 5; i++) {
            Draw.drawSprite(64 + GameState.lockCount, 55 + i * 15 + GameState.clearCount, 494);
        }
        // Centring assumes 5 tabs with tileHeightA 2 and 4 otherwise, 12 px each. The loop draws
        // tabs tileHeightA - 2 through 4.
        int tabX = GameState.softDropCount - 12 * (GameState.tileHeightA == 2 ? 5 : 4) / 2;
        for (int tab = GameState.tileHeightA - 2; tab <= 4; tab++) {
            int lift = 0;
            // Tutorial hint: on stages 4 to 8 one tab bobs 1 px on blink frames while statH is
            // 0.
            if (GameState.statH == 0 && Draw.blink == 1 && (GameState.statE == 4 && tab == 0 || GameState.statE == 5 && tab == 4 || GameState.statE == 6 && tab == 0
                    || GameState.statE == 7 && tab == 3 || GameState.statE == 8 && tab == 2)) {
                lift++;
            }
            // The selected tab uses the sprite 5 further on.
            Draw.drawSprite(tabX, lift + GameState.dropCount - 11, 475 + (GameState.cellGap == tab ? tab + 5 : tab));
            tabX += 12;
        }
        GameState.lastIndexA = 765;
        GameState.lastIndexB = 762;
    }

    final void drawSell() {
        drawShopBackground();
        Draw.drawSprite(35 + GameState.lockCount, 17 + GameState.clearCount, GameState.shopSprites[3]);
        Draw.setColor(0);
        Draw.drawVLine(5 + GameState.lockCount, 22 + GameState.clearCount, GameState.sfxLengthF + GameState.clearCount);
        Draw.drawSprite(0 + GameState.lockCount, 0 + GameState.clearCount, 498);
        Draw.drawSprite(5 + GameState.lockCount, GameState.sfxLengthF + GameState.clearCount, 499);
        // sfxStartA is the swing step here. sfxLengthF moves by it, and the sign flips once sfxLengthF
        // leaves 22..47.
        if ((GameState.sfxLengthF += GameState.sfxStartA) < 22 || GameState.sfxLengthF > 47) {
            GameState.sfxStartA = -GameState.sfxStartA;
        }
        countSlotsInRange();
        int lastRow;
        if ((lastRow = GameState.gridColor - GameState.gridOriginY - GameState.tweenDuration) >= 5) {
            lastRow = 4;
        }
        // skip consumes the scroll offset: the first tweenDuration owned items in the range are
        // passed over.
        int skip = GameState.tweenDuration;
        int slot = -1;
        int row = 0;
        while (row <= lastRow) {
            int y = 56 + row * 15 + GameState.clearCount;
            // Moves slot to the next owned item in the range. When the slots run out, the row is
            // still counted with nothing drawn.
            while (true) {
                slot++;
                if (slot < GameState.sampleCount) {
                    if (GameState.waveSamples[slot] < GameState.gridOriginY || GameState.waveSamples[slot] > GameState.gridColor || --skip >= 0) {
                        continue;
                    }
                    if (row == GameState.shadowColor) {
                        Draw.setTextColor(109);
                        Draw.drawTextBox(8 + GameState.lockCount, y, 68, 318 + GameState.waveSamples[slot], 0, 4);
                        Draw.drawSprite(61 + GameState.lockCount, 37 + GameState.clearCount, GameState.itemSprites[GameState.waveSamples[slot]]);
                        // The highlighted row's entry becomes tileIndexB, which drawMessageBox
                        // and drawSelectedItem read.
                        GameState.tileIndexB = slot;
                        switch (GameState.waveSamples[slot]) {
                            case 6:
                                GameState.animBase = 0;
                                break;
                            case 10:
                                GameState.animBase = 4;
                                break;
                            case 11:
                                GameState.animBase = 8;
                                break;
                            default:
                                GameState.animBase = -1;
                                break;
                        }
                        // Here id 6 (base 0) is animated as well.
                        if (GameState.animBase >= 0) {
                            for (int i = 0; i <= 3; i++) {
                                Draw.drawSprite(61 + GameState.lockCount, 37 + GameState.clearCount, GameState.itemAnimSprites[GameState.animBase + i]);
                            }
                        }
                    } else {
                        Draw.setTextColor(0);
                        Draw.setClip(8 + GameState.lockCount, GameState.clearCount, 68, GameState.dropCount);
                        Draw.drawTextClipped(8 + GameState.lockCount, y, 318 + GameState.waveSamples[slot], 0);
                    }
                    Draw.setTextColor(GameState.shadowColor == row ? 109 : 3);
                    GameState.titleText = String.valueOf(GameState.panelData[GameState.waveSamples[slot]] / 2 + GameState.panelData[GameState.waveSamples[slot]] / 2 / 2);
                    Draw.drawTextAnchored(119 + GameState.lockCount, y, GameState.titleText, 24);
                    int markX = 124 + GameState.lockCount;
                    int markY = 55 + row * 15 + GameState.clearCount;
                    // Placed items (waveBuffer 1) and items with itemLayer 254 or 255 get the mark
                    // and text 881. 255 also gets 880 at the same spot.
                    if (GameState.waveBuffer[slot] == 1 || GameState.itemLayer[GameState.waveSamples[slot]] >= 254) {
                        Draw.drawSprite(markX, markY, 495);
                        Draw.drawTextId(119 + GameState.lockCount, y, 881, 24);
                    }
                    if (GameState.itemLayer[GameState.waveSamples[slot]] >= 254) {
                        Draw.drawSprite(markX, markY, 495);
                    }
                    if (GameState.itemLayer[GameState.waveSamples[slot]] == 255) {
                        Draw.drawTextId(119 + GameState.lockCount, y, 880, 24);
                    }
                }
                row++;
                break;
            }
        }
    }

    final void drawCategoryMenu() {
        Draw.clearScreen(1);
        Draw.drawSpriteAnchored(GameState.softDropCount, GameState.clearCount + 15, GameState.categorySprites[0], 3);
        Draw.drawSpriteAnchored(GameState.lockCount + 11, 32 + GameState.clearCount, GameState.categorySprites[4], 17);
        Draw.drawSpriteAnchored(GameState.lockCount + 107, 13 + GameState.clearCount, GameState.categorySprites[3], 17);
        Draw.drawSpriteAnchored(GameState.lockCount + 107, 28 + GameState.clearCount, GameState.categorySprites[1], 17);
        Draw.drawSpriteAnchored(GameState.lockCount + 107, 82 + GameState.clearCount, GameState.categorySprites[2], 17);
        Draw.activeFontSet = GameState.menuFontSet;
        for (int tab = 0; tab <= 4; tab++) {
            // Tab 0 stays disabled through stage 9, and tabs 2, 3 and 4 until ids 35, 40 and 34
            // are bought (flags set in buyItem). Any tab is disabled while locked. drawHud picks
            // its bottom text with the same tests.
            int disabled = tab == 0 && GameState.statE <= 9 || tab == 2 && GameState.moveSound == 0 || tab == 3 && GameState.menuSound == 0 || tab == 4 && GameState.gameOverSound == 0
                    || GameState.miniGameLocked[tab] != 0 ? 1 : 0;
            int inset = 1;
            int iconFill = 0;
            int labelFill = 1;
            // The selected tab is drawn full size (inset 0) and filled with 121.
            if (GameState.cellGap == tab) {
                inset = 0;
                labelFill = 121;
                iconFill = 121;
            }
            int iconX = GameState.lockCount + 21;
            int rowY = GameState.clearCount + 27 + tab * 17;
            drawBorderBox(iconX + inset, rowY + inset, iconX + 17 - inset, rowY + 17 - inset, iconFill, 3);
            Draw.drawSpriteAnchored(iconX + 8, rowY + 8, GameState.tabIcons[tab], 3);
            if (disabled != 0) {
                // Disabled tabs get sprite 751 tiled over both icon and label.
                drawTiledImage(751, iconX + inset, rowY + inset, 17 - inset * 2, 17 - inset * 2);
            }
            int labelX;
            drawBorderBox((labelX = GameState.lockCount + 41) + inset, rowY + inset, labelX + 56 - inset, rowY + 17 - inset, labelFill, 3);
            if (GameState.cellGap == tab) {
                Draw.drawTextBox(labelX + 5, rowY + 8, 46, tab + 778, 0, 20);
            } else {
                Draw.setClip(labelX + inset + 5, 0, 56 - inset * 2 - 10, Draw.screenHeight);
                Draw.drawTextClipped(labelX + inset + 5, rowY + 8, tab + 778, 2);
            }
            if (disabled != 0) {
                drawTiledImage(751, labelX + inset, rowY + inset, 56 - inset * 2, 17 - inset * 2);
            }
        }
        // Restores the normal font set for later drawing.
        Draw.activeFontSet = GameState.startSpeed;
    }

    static void drawRaceTrack() {
        int tileSize = SpriteSizes.spriteWidth(576);
        int tileIndex = 0;
        for (int y = GameState.clearCount; y < GameState.dropCount; y += tileSize) {
            for (int x = GameState.lockCount; x < GameState.levelCount; x += tileSize) {
                // tileIndex carries across rows. An even number of tiles per row gives columns of
                // one sprite; an odd number gives a checkerboard.
                tileIndex++;
                Draw.drawSprite(x, y, 576 + (tileIndex & 1));
            }
        }
        Draw.setRgb(40, 40, 40);
        Draw.fillRect(0 + GameState.lockCount, 15 + GameState.clearCount, GameState.levelCount, 30 + GameState.clearCount);
        int edgeW = SpriteSizes.spriteWidth(578);
        for (int x = GameState.lockCount; x < GameState.levelCount; x += edgeW) {
            Draw.drawSpriteAnchored(x, GameState.clearCount + 15, 578, 36);
            Draw.drawSpriteAnchored(x, GameState.clearCount + 30, 579, 20);
        }
        int laneX = GameState.lockCount + 15;
        for (int lane = 0; lane <= 3; lane++) {
            Draw.drawSprite(laneX, 20 + GameState.clearCount, GameState.raceSprites[4]);
            Draw.drawSprite(laneX, 105 + GameState.clearCount, GameState.raceSprites[5]);
            Draw.labelFont.drawString(Draw.graphics, String.valueOf(lane + 1), laneX, 20 + GameState.clearCount, 17);
            if (GameState.sfxEndC == lane) {
                Draw.drawSprite(laneX, 105 + GameState.clearCount, GameState.raceSprites[6]);
            }
            laneX += 30;
        }
        Draw.drawSpriteAnchored(27 + GameState.lockCount, 13 + GameState.clearCount, GameState.raceSprites[8], 17);
        Draw.drawSpriteAnchored(83 + GameState.lockCount, 13 + GameState.clearCount, GameState.raceSprites[7], 17);
        Draw.drawSpriteAnchored(115 + GameState.lockCount, 13 + GameState.clearCount, GameState.raceSprites[7], 17);
        Draw.drawSpriteAnchored(27 + GameState.lockCount, 32 + GameState.clearCount, GameState.raceSprites[9], 33);
        Draw.drawSpriteAnchored(83 + GameState.lockCount, 32 + GameState.clearCount, GameState.raceSprites[9], 33);
        Draw.drawSpriteAnchored(115 + GameState.lockCount, 32 + GameState.clearCount, GameState.raceSprites[9], 33);
    }

    static void drawRunner() {
        switch (GameState.sfxStartA) {
            case 0:
            case 1:
                Draw.drawSpriteFlipped(GameState.sfxLengthE + GameState.lockCount, GameState.sfxLengthF + GameState.clearCount, GameState.runnerSprites[0 + Draw.blink], GameState.sfxStartA);
                return;
            case 2:
                Draw.drawSpriteFlipped(GameState.sfxLengthE + GameState.lockCount, GameState.sfxLengthF + GameState.clearCount, GameState.runnerSprites[2], Draw.blink);
                break;
            default:
                break;
        }
    }

    static void drawRaceProps() {
        if (GameState.b2bCount <= 2) {
            Draw.drawSprite(27 + GameState.lockCount, 25 + 2 * GameState.b2bCount + GameState.clearCount, GameState.raceSprites[10]);
        }
        if (GameState.holdCount <= 2) {
            Draw.drawSprite(83 + GameState.lockCount, 21 + 5 * GameState.holdCount + GameState.clearCount, GameState.raceSprites[10]);
        }
        if (GameState.moveCount <= 2) {
            Draw.drawSprite(115 + GameState.lockCount, 21 + 5 * GameState.moveCount + GameState.clearCount, GameState.raceSprites[10]);
        }
        // A new mode is rolled whenever moveCount is 0. Mode 1 runs left 3 px a frame down to 0 and
        // mode 2 runs right to 120, each handing over to the other. Mode 0 stands still on frame
        // 13.
        if (GameState.moveCount == 0) {
            GameState.miniSpeedX = Draw.randomRange(0, 3);
        }
        if (GameState.miniSpeedX == 0) {
            GameState.sfxStartD = 13;
        } else if (GameState.miniSpeedX == 1) {
            if ((GameState.sfxStartC -= 3) <= 0) {
                GameState.sfxStartC = 0;
                GameState.miniSpeedX = 2;
            }
            GameState.sfxStartD = Draw.frameCycle + 11;
        } else if (GameState.miniSpeedX == 2) {
            GameState.sfxStartC += 3;
            GameState.sfxStartD = Draw.frameCycle + 11;
            if (GameState.sfxStartC >= 120) {
                GameState.sfxStartC = 0;
                GameState.miniSpeedX = 1;
            }
        }
        Draw.drawSprite(GameState.sfxStartC + GameState.lockCount, 15 + GameState.clearCount, GameState.raceSprites[GameState.sfxStartD]);
    }

    static void drawObjects() {
        for (int i = 0; i < GameState.objectCount; i++) {
            if (GameState.objType[i] != 255) {
                Draw.drawSprite(GameState.objX[i] + GameState.lockCount, GameState.objY[i] + GameState.clearCount, GameState.objSprites[GameState.objType[i]]);
            }
        }
    }

    static void drawCardGrid() {
        int card = 0;
        Draw.resetClip();
        for (int row = 0; row <= 3; row++) {
            int y = GameState.clearCount + 3 + row * 28;
            for (int col = 0; col <= 3; col++) {
                int x = GameState.lockCount + 6 + col * 27;
                if (GameState.noteLength[card] <= 10 && GameState.noteLength[card] >= 7) {
                    Draw.drawSprite(x, y, GameState.cardSprites[6]);
                    Draw.drawSprite(x, y, GameState.cardFaceSprites[GameState.noteTable[card]]);
                }
                if (GameState.noteStart[card] == 6) {
                    Draw.drawSprite(x, y, GameState.cardSprites[6]);
                    Draw.drawSprite(x, y, GameState.cardFaceSprites[GameState.noteTable[card]]);
                } else {
                    if (GameState.noteLength[card] != 255) {
                        Draw.drawSprite(x, y, GameState.cardSprites[GameState.noteLength[card]]);
                    }
                    if (GameState.noteLength[card] == 6) {
                        Draw.drawSprite(x, y, GameState.cardFaceSprites[GameState.noteTable[card]]);
                    }
                }
                if (GameState.sfxEndB == 2 && card == GameState.sfxLengthF) {
                    Draw.setColor(141);
                    Draw.drawRect(x - 1, y - 1, x + 27 - 3, y + 28 - 3);
                    Draw.setColor(145);
                    Draw.drawRect(x - 2, y - 2, x + 27 - 2, y + 28 - 2);
                }
                card++;
            }
        }
    }

    private static void drawMiniHud() {
        Draw.drawSprite(75 + GameState.lockCount, 2 + GameState.clearCount, GameState.miniHudSprites[9]);
        if (GameState.musicFlag == 4) {
            Draw.drawSprite(43 + GameState.lockCount, GameState.dropCount - 29, GameState.miniHudSprites[0]);
            Draw.drawSprite(54 + GameState.lockCount, GameState.dropCount - 29, GameState.miniHudSprites[1]);
            Draw.drawSprite(85 + GameState.lockCount, GameState.dropCount - 35, GameState.miniHudSprites[5]);
            // musicTempo below 10 gets a leading zero.
            Draw.timerFont.drawString(Draw.graphics,
                    GameState.musicTempo < 10 ? new StringBuffer().append("0").append(String.valueOf(GameState.musicTempo)).toString()
                    : String.valueOf(GameState.musicTempo), 80 + GameState.lockCount, GameState.dropCount - 27, 24);
            Draw.numberFont.drawString(Draw.graphics, String.valueOf(GameState.statBuffer[3]), GameState.levelCount - 5, GameState.clearCount + 2, 24);
        }
        if (GameState.musicFlag == 5) {
            Draw.drawSprite(40 + GameState.lockCount, GameState.dropCount - 35, GameState.miniHudSprites[6]);
            Draw.numberFont.drawString(Draw.graphics, String.valueOf(GameState.statBuffer[4]), GameState.levelCount - 5, GameState.clearCount + 2, 24);
        }
        Draw.numberFont.drawString(Draw.graphics, String.valueOf(GameState.voiceTimer), GameState.lockCount + 114, GameState.dropCount - 28, 24);
    }

    static void drawField() {
        Draw.fillScreen(16777215);
        drawSegments(GameState.lockCount, GameState.clearCount, 106, 3);
        Draw.drawSprite(GameState.lockCount, GameState.clearCount, GameState.fieldSprites[0]);
        Draw.drawSprite(GameState.lockCount, GameState.clearCount, GameState.fieldSprites[2]);
        Draw.drawSprite(GameState.lockCount, GameState.clearCount, GameState.fieldSprites[3]);
        Draw.drawSprite(GameState.levelCount, GameState.clearCount, GameState.fieldSprites[1]);
        Draw.drawSprite(GameState.levelCount, GameState.clearCount, GameState.fieldSprites[4]);
        Draw.drawSprite(GameState.lockCount, GameState.clearCount, GameState.fieldSprites[5]);
        Draw.drawSprite(87 + GameState.lockCount, 72 + GameState.clearCount, GameState.fieldSprites[6]);
        Draw.drawSprite(26 + GameState.lockCount, 73 + GameState.clearCount, GameState.fieldSprites[6]);
        Draw.drawSprite(59 + GameState.lockCount, 84 + GameState.clearCount, GameState.fieldSprites[7]);
    }

    static void drawCatcher() {
        if (GameState.sfxStartA == 0) {
            // In state 0, sprite 5 shows for sfxEndD 0 and 1. Other states show sprite 5 only
            // at 0.
            if (GameState.sfxEndD <= 1) {
                Draw.drawSprite(GameState.sfxLengthE + GameState.lockCount, GameState.sfxLengthF + GameState.clearCount, GameState.catcherSprites[5]);
            } else {
                Draw.drawSprite(GameState.sfxLengthE + GameState.lockCount, GameState.sfxLengthF + GameState.clearCount, GameState.catcherSprites[4]);
            }
        } else if (GameState.sfxEndD == 0) {
            Draw.drawSprite(GameState.sfxLengthE + GameState.lockCount, GameState.sfxLengthF + GameState.clearCount, GameState.catcherSprites[5]);
        } else {
            Draw.drawSprite(GameState.sfxLengthE + GameState.lockCount, GameState.sfxLengthF + GameState.clearCount, GameState.catcherSprites[6]);
        }
        for (int i = 0; i <= 19; i++) {
            if (GameState.noteLength[i] != 255) {
                Draw.drawSprite(GameState.noteTable[i] + GameState.lockCount, 105 + GameState.clearCount, 664);
            }
        }
    }

    static void drawConveyor() {
        int beltW = SpriteSizes.spriteWidth(650);
        for (int x = GameState.lockCount; x < GameState.levelCount; x += beltW * 2) {
            Draw.drawSprite(x, 12 + GameState.clearCount, GameState.conveyorSprites[0]);
            Draw.drawSprite(x + beltW, 12 + GameState.clearCount, GameState.conveyorSprites[0]);
        }
        for (int i = 0; i <= 19; i++) {
            // Below 300, noteStart is the item's x on the belt. Values 300, 301 and 302 pick
            // record 0, 1 or 2 of hitZones: x, y, next noteStart and hitFlag.
            if (GameState.noteChannel[i] != 255 && GameState.noteStart[i] < 300) {
                Draw.drawSprite(GameState.noteStart[i] + GameState.lockCount, 17 + GameState.clearCount, GameState.conveyorItemSprites[GameState.noteChannel[i]]);
                Draw.drawSprite(GameState.noteStart[i] - 5 + GameState.lockCount, 17 + GameState.clearCount, GameState.conveyorSprites[2]);
                Draw.drawSprite(GameState.noteStart[i] + 5 + GameState.lockCount, 17 + GameState.clearCount, GameState.conveyorSprites[2]);
                if (GameState.noteInstrument[i] != 0) {
                    if (GameState.noteChannel[i] != 0 && GameState.noteChannel[i] != 1) {
                        Draw.drawSprite(GameState.noteStart[i] + GameState.lockCount, 17 + GameState.clearCount, GameState.conveyorItemSprites[4]);
                    } else {
                        Draw.drawSprite(GameState.noteStart[i] + GameState.lockCount, 17 + GameState.clearCount, GameState.conveyorItemSprites[3]);
                    }
                }
            } else if (GameState.noteChannel[i] != 255 && GameState.noteStart[i] >= 300 && GameState.noteStart[i] <= 302) {
                // Record stride is 4 shorts.
                int zone = 4 * (GameState.noteStart[i] - 300);
                Draw.drawSprite(GameState.lockCount + hitZones[zone], GameState.clearCount + hitZones[zone + 1], GameState.conveyorItemSprites[GameState.noteChannel[i]]);
                Draw.drawSprite(GameState.lockCount + hitZones[zone], GameState.clearCount + hitZones[zone + 1], GameState.conveyorItemSprites[GameState.noteChannel[i] == 2 ? 4 : 3]);
                // At 302 the item is removed after this frame's drawing.
                if (GameState.noteStart[i] == 302) {
                    GameState.noteChannel[i] = 255;
                }
                GameState.noteStart[i] = hitZones[zone + 2];
                GameState.hitFlag = hitZones[zone + 3];
            }
        }
        // hitFlag keeps the last value written by a hit record, across frames.
        if (GameState.hitFlag == 1) {
            Draw.drawSprite(26 + GameState.lockCount, 73 + GameState.clearCount, GameState.fieldSprites[8]);
        }
    }

    static void drawCatcherAnim() {
        // frameTable holds 2 bytes per frame (sprite index, then y offset) and 4 frames per
        // sfxStartA, so the index is sfxStartA * 8 + sfxEndD * 2. Its 24 bytes cover sfxStartA
        // 0 to 2.
        byte frame = frameTable[(GameState.sfxStartA << 3) + (GameState.sfxEndD << 1)];
        byte offsetY = frameTable[(GameState.sfxStartA << 3) + (GameState.sfxEndD << 1) + 1];
        Draw.drawSprite(GameState.sfxLengthE + GameState.lockCount, GameState.sfxLengthF + GameState.clearCount + offsetY, GameState.catcherSprites[frame]);
        // After 4 frames the animation returns to state 0 with the counter cleared.
        if (++GameState.sfxEndD >= 4) {
            GameState.sfxStartA = 0;
            GameState.sfxEndD = 0;
        }
    }

    static void drawFallingItems() {
        for (int i = 0; i <= 19; i++) {
            if (GameState.noteLength[i] != 255) {
                Draw.drawSprite(GameState.noteTable[i] + GameState.lockCount, 105 + GameState.clearCount, GameState.fallSprites[3 + Draw.frameCycle]);
                Draw.drawSprite(GameState.noteTable[i] + GameState.lockCount, 105 + GameState.clearCount, GameState.fallSprites[Draw.frameCycle]);
            }
        }
    }

    final void drawResult() {
        // sfxPitchF 0 or 1 only shows a bobbing sprite.
        if (GameState.sfxPitchF > 1) {
            int height = 70;
            if (GameState.sfxPitchE < 5) {
                // The panel opens over 5 frames: 14, 28, 42, 56, then 70 px.
                height = 70 * (GameState.sfxPitchE + 1) / 5;
            }
            int top = GameState.clearCount + 48 - height / 2;
            Draw.setColor(2);
            Draw.fillRect(GameState.lockCount, top, GameState.levelCount, top + height);
            drawPanel(GameState.softDropCount - 52, top + 2, GameState.softDropCount + 52, top + height - 2);
            // Text starts on step 6, one frame after the panel is fully open.
            if (GameState.sfxPitchE != 5 && GameState.sfxPitchE > 5) {
                Draw.textBuffer.setLength(0);
                if (GameState.previewY == 0) {
                    appendLine(538 + GameState.sfxPitchF);
                }
                int reward = -1;
                switch (GameState.musicFlag) {
                    case 3:
                        if (GameState.sfxPitchF == 2) {
                            reward = GameState.arpPatternA * 100;
                        }
                        if (GameState.sfxPitchF == 5) {
                            reward = GameState.arpPatternB * 100;
                        }
                        break;
                    case 4:
                        if (GameState.sfxPitchF == 11) {
                            int sum = 0;
                            // Adds voiceVolume * bonus voiceVolume times, so the sum is voiceVolume
                            // squared times bonus: level 3 with bonus 10 gives 90.
                            for (int n = 1; n < GameState.voiceVolume + 1; n++) {
                                sum += GameState.voiceVolume * GameState.levelScores[1][GameState.statA];
                            }
                            reward = sum + GameState.voiceTimer * GameState.levelSpeeds[1][GameState.statA];
                        }
                        break;
                    case 5:
                        {
                            if (GameState.sfxPitchF != 17 && GameState.sfxPitchF != 20) {
                                break;
                            }
                            int sum = 0;
                            // Each count from 5 up adds (count / 5) * bonus, then the sum is
                            // rounded down to tens. Score 12 with bonus 1 gives 5 + 6 = 11,
                            // rounded to 10.
                            for (int n = 5; n <= GameState.voiceTimer; n++) {
                                sum += n / 5 * GameState.levelScores[2][GameState.statA];
                            }
                            int rounded;
                            reward = (rounded = sum / 10 * 10) + GameState.voiceTimer * GameState.levelSpeeds[2][GameState.statA];
                            break;
                        }
                    case 6:
                        if (GameState.sfxPitchF == 26) {
                            int sum = GameState.levelScores[3][GameState.statA];
                            // bonus doubled voiceVolume times: 5 at level 3 gives 40.
                            for (int n = 1; n < GameState.voiceVolume + 1; n++) {
                                sum <<= 1;
                            }
                            reward = sum + GameState.voiceVolume * GameState.levelSpeeds[3][GameState.statA];
                        }
                        break;
                    case 7:
                        if (GameState.sfxPitchF == 35) {
                            int sum = 0;
                            // As in mode 5 but in steps of 10, and the point part uses sfxEndD
                            // instead of voiceTimer.
                            for (int n = 10; n <= GameState.voiceTimer; n++) {
                                sum += n / 10 * GameState.levelScores[4][GameState.statA];
                            }
                            int rounded;
                            reward = (rounded = sum / 10 * 10) + GameState.sfxEndD * GameState.levelSpeeds[4][GameState.statA];
                        }
                        break;
                    default:
                        break;
                }
                // reward -1 means none. The '|' puts the amount on its own line in wrapText.
                if (reward >= 0) {
                    GameState.titleText = Draw.formatText(882, reward);
                    Draw.textBuffer.append("|");
                    Draw.textBuffer.append(GameState.titleText);
                }
                drawLabel(Draw.textBuffer.toString(), GameState.softDropCount - 52 + 3, top + 3 + 3, 98, Draw.textFont);
                // These five results get the key pair 763/764; all others get 757 alone.
                if (GameState.sfxPitchF != 8 && GameState.sfxPitchF != 23 && GameState.sfxPitchF != 39 && GameState.sfxPitchF != 47 && GameState.sfxPitchF != 80) {
                    GameState.lastIndexA = 757;
                    GameState.lastIndexB = -1;
                } else {
                    GameState.lastIndexA = 763;
                    GameState.lastIndexB = 764;
                }
            }
            GameState.sfxPitchE++;
            return;
        }
        Draw.drawSprite(GameState.softDropCount, 48 + GameState.clearCount + Draw.blink, GameState.hudSprites[9 + GameState.sfxPitchF]);
    }

    static void drawSkyScene() {
        Draw.clearScreen(30);
        Draw.drawSprite(GameState.lockCount, GameState.clearCount, GameState.sceneSprites[Draw.frameCycle + 3]);
        Draw.drawSprite(GameState.lockCount, GameState.clearCount + (Draw.blink << 1), GameState.cloudSprites[0]);
        Draw.drawSprite(GameState.lockCount, GameState.clearCount - (Draw.blink << 1), GameState.cloudSprites[1]);
    }

    static void drawGroundScene() {
        Draw.setColor(38);
        Draw.fillRect(GameState.lockCount, 90 + GameState.clearCount, GameState.levelCount, 120 + GameState.clearCount);
        Draw.drawSprite(GameState.lockCount, GameState.clearCount, GameState.sceneSprites[Draw.frameCycle]);
    }

    static void drawShooter() {
        Draw.drawSprite(GameState.sfxLengthE + GameState.lockCount, GameState.sfxLengthF + Draw.blink + GameState.clearCount, 677 + GameState.sfxEndD);
        Draw.drawSprite(GameState.sfxLengthE + GameState.lockCount, GameState.sfxLengthF + Draw.blink + GameState.clearCount, GameState.petSprites[GameState.sfxEndF]);
        Draw.drawSprite(GameState.sfxLengthE + GameState.lockCount, GameState.sfxLengthF + Draw.blink + GameState.clearCount, GameState.shooterSprites[GameState.sfxEndC]);
    }

    static void drawAimLine() {
        int powerLevel;
        // musicBeat is clamped to 0..5 before it indexes powerColors.
        if ((powerLevel = GameState.musicBeat) < 0) {
            powerLevel = 0;
        }
        if (powerLevel > 5) {
            powerLevel = 5;
        }
        Draw.setColor(GameState.powerColors[powerLevel]);
        // cursorOffsets holds an x, y pair per sfxEndC.
        Draw.drawLine(GameState.sfxStartC + GameState.lockCount + GameState.miniSpeedY, GameState.sfxStartD + GameState.clearCount, GameState.sfxLengthE + GameState.lockCount + cursorOffsets[GameState.sfxEndC << 1], GameState.sfxLengthF + Draw.blink + cursorOffsets[(GameState.sfxEndC << 1) + 1] + GameState.clearCount);
    }

    static void drawHitMark() {
        if (GameState.sfxStartB == 1) {
            Draw.drawSprite(GameState.sfxStartC + GameState.lockCount + GameState.miniSpeedY, GameState.clearCount + GameState.sfxStartD, GameState.shooterSprites[5]);
        }
        // sfxStartB is cleared after every call, so the mark lasts one frame per hit.
        GameState.sfxStartB = 0;
    }

    static void drawPlayerAndTargets() {
        Draw.drawSprite(GameState.sfxLengthE + GameState.lockCount, GameState.sfxLengthF + GameState.clearCount, GameState.playerSprites[Draw.frameCycle + 15]);
        for (int i = 0; i <= GameState.boardWidth - 1; i++) {
            if (GameState.envelopeC[i] != 255) {
                Draw.drawSprite(GameState.envelopeA[i] + GameState.lockCount, GameState.envelopeB[i] + GameState.clearCount, GameState.targetSprites[Draw.frameCycle + 15]);
            }
        }
    }

    static void drawPlayerPose() {
        switch (GameState.sfxStartA) {
            case 1:
            case 3:
                // Paired states share frames and mirror the second: state / 3 gives 0 for 1 and 1
                // for 3, and likewise / 8 for 4 and 8 and / 7 for 5 and 7.
                Draw.drawSpriteFlipped(GameState.sfxLengthE + GameState.lockCount, GameState.sfxLengthF + GameState.clearCount, GameState.playerSprites[Draw.frameCycle + 9], GameState.sfxStartA / 3);
                return;
            case 2:
                Draw.drawSprite(GameState.sfxLengthE + GameState.lockCount, GameState.sfxLengthF + GameState.clearCount, GameState.playerSprites[Draw.frameCycle + 12]);
                return;
            case 4:
            case 8:
                Draw.drawSpriteFlipped(GameState.sfxLengthE + GameState.lockCount, GameState.sfxLengthF + GameState.clearCount, GameState.playerSprites[Draw.frameCycle + 3], GameState.sfxStartA / 8);
                return;
            case 5:
            case 7:
                Draw.drawSpriteFlipped(GameState.sfxLengthE + GameState.lockCount, GameState.sfxLengthF + GameState.clearCount, GameState.playerSprites[Draw.frameCycle + 6], GameState.sfxStartA / 7);
                break;
            case 6:
                Draw.drawSprite(GameState.sfxLengthE + GameState.lockCount, GameState.sfxLengthF + GameState.clearCount, GameState.playerSprites[Draw.frameCycle]);
                return;
            default:
                break;
        }
    }

    static void drawTargets() {
        for (int i = 0; i <= GameState.boardWidth - 1; i++) {
            if (GameState.envelopeC[i] != 255) {
                switch (GameState.envelopeC[i]) {
                    case 1:
                    case 3:
                        // Same state pairs and flips as drawPlayerPose.
                        Draw.drawSpriteFlipped(GameState.envelopeA[i] + GameState.lockCount, GameState.envelopeB[i] + GameState.clearCount, GameState.targetSprites[Draw.frameCycle + 9], GameState.envelopeC[i] / 3);
                        break;
                    case 2:
                        Draw.drawSprite(GameState.envelopeA[i] + GameState.lockCount, GameState.envelopeB[i] + GameState.clearCount, GameState.targetSprites[Draw.frameCycle + 12]);
                        break;
                    case 4:
                    case 8:
                        Draw.drawSpriteFlipped(GameState.envelopeA[i] + GameState.lockCount, GameState.envelopeB[i] + GameState.clearCount, GameState.targetSprites[Draw.frameCycle + 3], GameState.envelopeC[i] / 8);
                        break;
                    case 5:
                    case 7:
                        Draw.drawSpriteFlipped(GameState.envelopeA[i] + GameState.lockCount, GameState.envelopeB[i] + GameState.clearCount, GameState.targetSprites[Draw.frameCycle + 6], GameState.envelopeC[i] / 7);
                        break;
                    case 6:
                        Draw.drawSprite(GameState.envelopeA[i] + GameState.lockCount, GameState.envelopeB[i] + GameState.clearCount, GameState.targetSprites[Draw.frameCycle]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Border in color 3 with an inner line 3 px in, then two lines in color 1 at 4 and 5 px in.
     * The right-hand corners are mirrored copies of the left.
     */
    private static void drawFramedBox(int x1, int y1, int x2, int y2, boolean corners) {
        drawBorderBox(x1, y1, x2, y2, 0, 3);
        Draw.drawRect(x1 + 3, y1 + 3, x2 - 3, y2 - 3);
        Draw.setColor(1);
        Draw.drawRect(x1 + 4, y1 + 4, x2 - 4, y2 - 4);
        Draw.drawRect(x1 + 5, y1 + 5, x2 - 5, y2 - 5);
        if (corners) {
            Draw.drawSprite(x1, y1, GameState.cornerSprites[0]);
            Draw.drawSprite(x1, y2, GameState.cornerSprites[1]);
            Draw.drawSpriteFlipped(x2, y1, GameState.cornerSprites[0], 1);
            Draw.drawSpriteFlipped(x2, y2, GameState.cornerSprites[1], 1);
        }
    }

    final void drawMenuDialog(String title, String detail, int selected) {
        BitmapFont font = Draw.dialogFont;
        int lineH = 2 + font.lineHeight();
        int unusedOffset = 0;
        int width = 100;
        int unusedCount = 0;
        // Wrapping and box width are cached by title identity. The width used (1000 with a
        // selection, 80 without) depends on selected at the moment the title changes.
        if (menuTitle != title) {
            menuTitle = title;
            if (selected >= 0) {
                // A selectable list is split only at '|', one item per line. The box widens to the
                // widest line plus 10 px on each side, and is never narrower than 100.
                menuLineCount = wrapText(title, font, 1000, menuSegments, 1);
                short widest = 0;
                for (int i = 0; i < menuLineCount; i++) {
                    if (menuSegments[i * 3 + 2] > widest) {
                        widest = menuSegments[i * 3 + 2];
                    }
                }
                if (100 < widest + 20) {
                    width = widest + 20;
                }
            } else {
                menuLineCount = wrapText(title, font, 80, menuSegments, 1);
            }
            menuWidth = width;
        }
        width = menuWidth;
        // 10 px margins top and bottom; a detail adds its lines plus an 8 px gap. Example: lineH
        // 10 with 2 title lines and 3 detail lines gives 40 + 38 = 78.
        int height = 20 + lineH * menuLineCount;
        subLineCount = 0;
        if (detail != null) {
            subText = detail;
            // The detail is re-wrapped on every call.
            subLineCount = wrapText(detail, font, width - 20, subSegments, 1);
            height += lineH * subLineCount + 8;
        }
        int left = GameState.softDropCount - width / 2;
        int y = GameState.hardDropCount - height / 2;
        drawFramedBox(left, y, left + width, y + height, true);
        if (subLineCount > 0) {
            Draw.setColor(3);
            int unusedRow = 0;
            // Separator across the box at its vertical centre.
            Draw.drawRect(left + 3, GameState.hardDropCount, left + width - 3, GameState.hardDropCount + 1);
        }
        y += 10;
        for (int i = 0; i < menuLineCount; i++) {
            short start = menuSegments[i * 3];
            short end = menuSegments[i * 3 + 1];
            // The selected line gets a color 1 bar behind it.
            if (selected == i) {
                Draw.setColor(1);
                Draw.fillRect(left + 10, y - 1, left + width - 10, y + lineH - 2);
            }
            font.drawSubstringAnchored(Draw.graphics, menuTitle, GameState.softDropCount, y, start, end - start, 17);
            y += lineH;
        }
        y += 8;
        for (int i = 0; i < subLineCount; i++) {
            short start = subSegments[i * 3];
            short end = subSegments[i * 3 + 1];
            font.drawSubstringAnchored(Draw.graphics, subText, GameState.softDropCount, y, start, end - start, 17);
            y += lineH;
        }
    }

    static void appendText(String text) {
        Draw.textBuffer.append(text);
    }

    static void appendString(int textId) {
        Draw.textBuffer.append(Texts.get(textId));
    }

    /**
     * The trailing '|' makes wrapText start the next text on a new line.
     */
    static void appendLine(int textId) {
        Draw.textBuffer.append(Texts.get(textId));
        Draw.textBuffer.append("|");
    }

    static void clearText() {
        Draw.textBuffer.setLength(0);
    }

    final void drawMessageBox() {
        // tileStartA 19 is the info dialog for the shop's selected id.
        if (GameState.tileStartA == 19) {
            String title = Texts.get(639 + GameState.tileStartA - 1);
            Object unusedValue = null;
            Draw.textBuffer.setLength(0);
            int itemId = GameState.gridOriginY + GameState.shadowColor + GameState.tweenDuration;
            // bannerData values 0 to 4 have fixed texts. Larger values pack category * 100 +
            // weight, and the category picks text 724 + category - 1.
            if (GameState.bannerData[itemId] == 0) {
                if (itemId == 40) {
                    appendLine(820);
                    appendString(821);
                } else {
                    appendLine(822);
                    appendString(823);
                }
            } else if (GameState.bannerData[itemId] == 1) {
                appendLine(824);
                appendString(825);
            } else if (GameState.bannerData[itemId] == 2) {
                appendLine(826);
            } else if (GameState.bannerData[itemId] == 3) {
                appendLine(828);
                appendString(829);
            } else if (GameState.bannerData[itemId] == 4) {
                appendLine(830);
                appendString(831);
            } else if (itemId != 29 && itemId != 30) {
                if (itemId != 40 && itemId != 34) {
                    if (itemId == 35) {
                        appendLine(820);
                        appendString(821);
                    } else {
                        appendLine(840);
                        appendString(724 + GameState.bannerData[itemId] / 100 - 1);
                    }
                } else {
                    appendLine(820);
                    appendString(821);
                }
            } else {
                appendLine(832);
                appendString(833);
            }
            drawMenuDialog(title, Draw.textBuffer.toString(), GameState.choiceCursor);
            drawBorderBox(GameState.softDropCount - 35, GameState.hardDropCount + 40, GameState.softDropCount + 35, GameState.hardDropCount + 40 + 16, 0, 3);
            Draw.setTextStyle(3, 17);
            Draw.drawTextId(GameState.softDropCount, GameState.hardDropCount + 40 + 4, 877, 3);
            GameState.titleText = String.valueOf(GameState.boardRight);
            Draw.drawTextAnchored(GameState.softDropCount, GameState.hardDropCount + 40 + 8 + 4, GameState.titleText, 3);
            GameState.lastIndexA = 758;
            GameState.lastIndexB = 761;
            return;
        }
        // Sell confirmations show the resale price of tileIndexB, using the recountItems
        // formula.
        if (GameState.tileStartA == 11 || GameState.tileStartA == 57) {
            drawFramedBox(GameState.softDropCount - 30, GameState.hardDropCount - 20, GameState.softDropCount + 30, GameState.hardDropCount - 20 + 20, false);
            Draw.setTextStyle(3, 24);
            GameState.titleText = Draw.formatText(807, GameState.panelData[GameState.waveSamples[GameState.tileIndexB]] / 2 + GameState.panelData[GameState.waveSamples[GameState.tileIndexB]] / 2 / 2);
            Draw.drawTextAnchored(GameState.softDropCount, GameState.hardDropCount - 20 + 10, GameState.titleText, 3);
        }
        int selectable = 0;
        if (GameState.tileStartA == 1 || GameState.tileStartA == 11 || GameState.tileStartA == 13 || GameState.tileStartA == 19 || GameState.tileStartA == 57 || GameState.tileStartA == 39 || GameState.tileStartA == 69) {
            selectable = 1;
        }
        int textId = 639 + GameState.tileStartA - 1;
        // Selling ids 14 to 17 uses text 650 instead.
        if (GameState.tileStartA == 11 && GameState.waveSamples[GameState.tileIndexB] >= 14 && GameState.waveSamples[GameState.tileIndexB] <= 17) {
            textId = 650;
        }
        drawMenuDialog(Texts.get(textId), null, selectable != 0 ? GameState.choiceCursor : -1);
        // 15 and 71 get the pair 763/764. 1, 11, 13, 19, 57 and 69 get 758/761. All others get 758
        // alone.
        if (GameState.tileStartA != 15 && GameState.tileStartA != 71) {
            if (GameState.tileStartA != 1 && GameState.tileStartA != 11 && GameState.tileStartA != 13 && GameState.tileStartA != 19 && GameState.tileStartA != 57 && GameState.tileStartA != 69) {
                GameState.lastIndexA = 758;
                GameState.lastIndexB = -1;
                return;
            }
            GameState.lastIndexA = 758;
            GameState.lastIndexB = 761;
            return;
        }
        GameState.lastIndexA = 763;
        GameState.lastIndexB = 764;
    }

    final void drawOptions() {
        if (GameState.helpOpen == 1) {
            drawPage();
            return;
        }
        if (loading == 1) {
            drawMenuDialog(Texts.get(883), null, -1);
            GameState.lastIndexA = 763;
            GameState.lastIndexB = 764;
            return;
        }
        // pausePage 0 shows list 3; otherwise list 2, which has the sound and vibra bars.
        drawMenuList(GameState.pausePage == 0 ? 3 : 2, GameState.pauseCursor);
    }

    static void drawNumberGrid() {
        Draw.fillScreen(16769925);
        for (int col = 0; col <= 2; col++) {
            int x = GameState.lockCount + 20 + col * 40;
            for (int row = 0; row <= 2; row++) {
                int y = 20 + GameState.clearCount + 15 + row * 30;
                // sfxStartA 1..3 selects the column and miniRow the row. sfxStartA is cleared
                // after drawing.
                if (GameState.sfxStartA - 1 == col && GameState.miniRow == row) {
                    Draw.highlightFont.drawString(Draw.graphics, String.valueOf(col + 1 + row * 3), x, y, 3);
                } else {
                    Draw.numberFont.drawString(Draw.graphics, String.valueOf(col + 1 + row * 3), x, y, 3);
                }
                // sfxStartB packs stage * 100 + row * 10 + column, with row and column 1-based: 123
                // is stage 1 at row index 1, column index 2, the cell showing 6. Stages 1 and 2
                // draw a splash and each moves on one stage per frame. Stage 3 moves on without
                // drawing, and stages from 4 up draw nothing.
                if ((GameState.sfxStartB - GameState.sfxStartB / 100 * 100) / 10 - 1 == row && GameState.sfxStartB - GameState.sfxStartB / 10 * 10 - 1 == col) {
                    if (GameState.sfxStartB / 100 == 1) {
                        for (int i = 0; i <= 3; i++) {
                            Draw.drawSprite(x, y, GameState.splashSprites[i]);
                        }
                        GameState.sfxStartB += 100;
                    } else if (GameState.sfxStartB / 100 == 2) {
                        for (int i = 0; i <= 3; i++) {
                            Draw.drawSprite(x, y, GameState.splashSprites[i + 4]);
                        }
                        GameState.sfxStartB += 100;
                    } else if (GameState.sfxStartB / 100 == 3) {
                        GameState.sfxStartB += 100;
                    }
                }
            }
        }
        GameState.sfxStartA = 0;
        if (GameState.miniSpeedX > 0) {
            Draw.drawSprite(GameState.sfxLengthE + GameState.lockCount, GameState.sfxLengthF + GameState.clearCount, GameState.petSprites[3 + Draw.frameCycle]);
        } else {
            Draw.drawSprite(GameState.sfxLengthE + GameState.lockCount, GameState.sfxLengthF + GameState.clearCount, GameState.petSprites[6 + Draw.frameCycle]);
        }
        Draw.drawSprite(GameState.sfxLengthE + GameState.lockCount, 105 + GameState.clearCount, GameState.petSprites[12]);
        Draw.drawSprite(5 + GameState.lockCount, GameState.clearCount + 2, GameState.miniHudSprites[0]);
        Draw.drawSprite(75 + GameState.lockCount, GameState.clearCount + 2, GameState.miniHudSprites[9]);
        Draw.numberFont.drawString(Draw.graphics, String.valueOf(GameState.voiceTimer), GameState.lockCount + 45, GameState.clearCount + 2, 24);
        Draw.numberFont.drawString(Draw.graphics, String.valueOf(GameState.statBuffer[1]), GameState.levelCount - 5, GameState.clearCount + 2, 24);
    }

    static void drawBasket() {
        Draw.fillScreen(16769925);
        // The upright sprite is used when facing and movement agree (state 0 with positive speed,
        // state 1 with negative). Otherwise the turning frames are used, mirrored for state 0.
        if (GameState.sfxStartA == 0 && GameState.sfxLengthD > 0) {
            Draw.drawSprite(GameState.sfxLengthE + GameState.lockCount, GameState.dropCount - 42, GameState.playerSprites[Draw.frameCycle]);
        } else if (GameState.sfxStartA == 1 && GameState.sfxLengthD < 0) {
            Draw.drawSprite(GameState.sfxLengthE + GameState.lockCount, GameState.dropCount - 42, GameState.playerSprites[Draw.frameCycle]);
        } else {
            Draw.drawSpriteFlipped(GameState.sfxLengthE + GameState.lockCount, GameState.dropCount - 42, GameState.playerSprites[3 + Draw.frameCycle], 1 - GameState.sfxStartA);
        }
        for (int i = 0; i <= GameState.boardWidth - 1; i++) {
            if (GameState.envelopeC[i] != 255) {
                Draw.drawSprite(GameState.envelopeA[i] + GameState.lockCount, GameState.clearCount + GameState.envelopeB[i], GameState.envelopeC[i] == 0 ? 575 : 559);
            }
        }
        Draw.drawSprite(75 + GameState.lockCount, GameState.clearCount + 2, GameState.miniHudSprites[9]);
        Draw.numberFont.drawString(Draw.graphics, String.valueOf(GameState.statBuffer[0]), GameState.levelCount - 5, GameState.clearCount + 2, 24);
        Draw.drawSprite(5 + GameState.lockCount, GameState.clearCount + 2, GameState.miniHudSprites[2]);
        Draw.numberFont.drawString(Draw.graphics, String.valueOf(GameState.voiceTimer), GameState.lockCount + 45, GameState.clearCount + 2, 24);
    }

    final void drawEventNotice() {
        GameState.lastIndexA = 758;
        GameState.lastIndexB = 759;
        int textId = 716;
        // previewY 1 picks one of several texts by sfxPitchF / 5; previewY 3 also removes the
        // right soft key.
        if (GameState.previewY == 1) {
            textId = 716 + GameState.sfxPitchF / 5;
        } else if (GameState.previewY == 2) {
            textId = 722;
        } else if (GameState.previewY == 3) {
            textId = 723;
            GameState.lastIndexB = -1;
        }
        drawMessage(Texts.get(textId));
    }

    final void drawRank() {
        Draw.textBuffer.setLength(0);
        // hiScoreF must be at least 1; above 9 a single shared text is used.
        if (GameState.hiScoreF > 9) {
            appendLine(846);
        } else {
            appendLine(242 + GameState.rankTexts[GameState.hiScoreF - 1]);
        }
        appendString(222 + GameState.hiScoreF - 1);
        drawMenuDialog(Draw.textBuffer.toString(), null, -1);
        GameState.lastIndexA = 763;
        GameState.lastIndexB = 764;
    }

    final void drawStageBar() {
        int length = 30;
        // statF 0 leaves the bar full at 30 px. Otherwise the length is progress / (goal /
        // 30), capped at 30: goal 3000 and progress 1500 give 15.
        if (GameState.statF != 0 && (length = GameState.statF / (GameState.questGoals[GameState.statE] / 30)) > 30) {
            length = 30;
        }
        drawBar(GameState.lockCount + 70, GameState.clearCount + 5, length, length, 109, 109);
        // Icon index is statE - 15.
        Draw.drawSprite(GameState.lockCount + 70 - 12, GameState.clearCount + 5, GameState.barIcons[GameState.statE - 21 + 6]);
    }

    final void drawAvatar() {
        // Scenes 0..14 sit in the drawn frame; 15 and up get their own backgrounds and a plain
        // outline.
        if (GameState.nextPiece <= 14) {
            Draw.setColor(130);
            Draw.fillRect(GameState.softDropCount - 41, GameState.hardDropCount - 44, GameState.softDropCount + 41, GameState.hardDropCount + 43);
            for (int i = 0; i <= 4; i++) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount, GameState.eventFrameSprites[i]);
                Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount, GameState.eventFrameSprites[i], 1);
            }
        } else {
            Draw.setColor(3);
            Draw.drawRect(GameState.softDropCount - 45, GameState.hardDropCount - 45, GameState.softDropCount + 45, GameState.hardDropCount + 45);
        }
        if (GameState.nextPiece == 0) {
            drawEventBaseShifted();
            Draw.drawSprite(GameState.softDropCount + 5, GameState.hardDropCount - 48, GameState.eventBodySprites[6]);
            if (GameState.pieceRot <= 15) {
                Draw.drawSprite(GameState.softDropCount + 5, GameState.hardDropCount - 48, GameState.eventFaceSprites[0]);
            } else {
                Draw.drawSprite(GameState.softDropCount + 5, GameState.hardDropCount - 48, GameState.eventFaceSprites[1]);
                if (GameState.pieceRot <= 16) {
                    Draw.drawSprite(GameState.softDropCount + 5, GameState.hardDropCount - 48, GameState.eventPropSprites[0]);
                } else {
                    Draw.drawSprite(GameState.softDropCount + 5, GameState.hardDropCount - 48, GameState.eventPropSprites[0]);
                    Draw.drawSprite(GameState.softDropCount + 5, GameState.hardDropCount - 48, GameState.eventPropSprites[1]);
                }
            }
            drawEventSparkle(5, -48);
            for (int i = 0; i <= 3; i++) {
                Draw.drawSprite(GameState.softDropCount + 5, GameState.hardDropCount - 48 + Draw.blink, GameState.eventDetailSprites[i]);
            }
        } else if (GameState.nextPiece == 1) {
            drawEventBase();
            Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventFaceSprites[2]);
            Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventFaceSprites[2], 1);
            Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48 + Draw.blink, GameState.eventDetailSprites[4]);
            Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 48 + Draw.blink, GameState.eventDetailSprites[4], 1);
            for (int i = 0; i <= 1; i++) {
                Draw.drawSprite(GameState.softDropCount - 12 + i * 24, GameState.hardDropCount - 48, GameState.eventPropSprites[2]);
                Draw.drawSpriteFlipped(GameState.softDropCount - 12 + i * 24, GameState.hardDropCount - 48, GameState.eventPropSprites[2], 1);
                if (Draw.blink == 0) {
                    Draw.drawSprite(GameState.softDropCount - 12 + i * 24, GameState.hardDropCount - 48, GameState.eventPropSprites[3]);
                    Draw.drawSpriteFlipped(GameState.softDropCount - 12 + i * 24, GameState.hardDropCount - 48, GameState.eventPropSprites[3], 1);
                }
            }
        } else if (GameState.nextPiece == 2) {
            drawEventBase();
            Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventFaceSprites[2]);
            Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventFaceSprites[2], 1);
            if (Draw.stepCycle < 3) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48 + Draw.blink, GameState.eventDetailSprites[4]);
                Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 48 + Draw.blink, GameState.eventDetailSprites[4], 1);
            } else {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48 + Draw.blink, GameState.eventDetailSprites[5]);
                Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 48 + Draw.blink, GameState.eventDetailSprites[5], 1);
            }
            if (GameState.pieceRot % 8 == 0) {
                for (int i = 0; i <= 1; i++) {
                    Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventEffectSprites[i]);
                    Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventEffectSprites[i], 1);
                }
            }
        } else if (GameState.nextPiece == 3) {
            drawEventBase();
            Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventFaceSprites[3]);
            if (GameState.pieceRot >= 12 && GameState.pieceRot <= 18) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48 - GameState.pieceRot % 2, GameState.eventEffectSprites[2]);
                Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 48 - GameState.pieceRot % 2, GameState.eventEffectSprites[2], 1);
            } else {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventEffectSprites[2]);
                Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventEffectSprites[2], 1);
            }
            if (GameState.pieceRot <= 12) {
                drawEventSparkle(0, -48);
            }
            if (GameState.pieceRot == 17) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventEffectSprites[0]);
                Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventEffectSprites[3], 1);
            }
            if (GameState.pieceRot >= 17) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventPropSprites[4]);
            }
            for (int i = 0; i <= 3; i++) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventDetailSprites[i + 6]);
            }
        } else if (GameState.nextPiece == 4) {
            drawEventBase();
            for (int i = 0; i <= 1; i++) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventDetailSprites[i + 10]);
                Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventDetailSprites[i + 10], 1);
            }
            drawEventSparkle(0, -48);
            Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventFaceSprites[4]);
            Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventFaceSprites[4], 1);
            Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventFaceSprites[5]);
            Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventFaceSprites[5], 1);
            if (GameState.pieceRot >= 16) {
                for (int i = 0; i <= 1; i++) {
                    Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventEffectSprites[i << 2]);
                    Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventEffectSprites[i << 2], 1);
                }
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48 + Draw.blink, GameState.eventFaceSprites[5]);
                Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 48 + Draw.blink, GameState.eventFaceSprites[5], 1);
            }
        } else if (GameState.nextPiece == 5) {
            drawEventBaseLow();
            for (int i = 0; i <= 1; i++) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 43, GameState.eventEffectSprites[i + 9]);
                Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 43, GameState.eventEffectSprites[i + 9], 1);
            }
            drawEventSparkle(0, -43);
            for (int i = 0; i <= 1; i++) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 43, GameState.eventDetailSprites[i + 12]);
                Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 43, GameState.eventDetailSprites[i + 12], 1);
            }
            Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 43, GameState.eventBodySprites[9]);
            Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 43, GameState.eventBodySprites[9], 1);
            Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 43, GameState.eventFaceSprites[6]);
            if (GameState.pieceRot % 6 <= 3) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 43, GameState.eventFaceSprites[7]);
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 43, GameState.eventFaceSprites[8]);
            }
        } else if (GameState.nextPiece == 6) {
            drawEventBase();
            for (int i = 0; i <= 3; i++) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventEffectSprites[i + 5]);
            }
            drawEventSparkle(0, -48);
            Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventPropSprites[5]);
            Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventPropSprites[5], 1);
            Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventFaceSprites[9]);
            Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventFaceSprites[9], 1);
            Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48 + Draw.blink, GameState.eventFaceSprites[10]);
            Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 48 + Draw.blink, GameState.eventFaceSprites[10], 1);
            Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48 + Draw.blink, GameState.eventDetailSprites[4]);
            Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 48 + Draw.blink, GameState.eventDetailSprites[4], 1);
        } else if (GameState.nextPiece == 7) {
            drawEventBaseLow();
            for (int i = 0; i <= 3; i++) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 45, GameState.eventEffectSprites[i + 5]);
            }
            drawEventSparkle(0, -43);
            Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 43, GameState.eventDetailSprites[14]);
            Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 43, GameState.eventDetailSprites[14], 1);
            Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 43 - Draw.blink, GameState.eventFaceSprites[11]);
            if (GameState.pieceRot % 6 <= 3) {
                for (int i = 0; i <= 2; i++) {
                    Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 43 + GameState.pieceRot % 6, GameState.eventPropSprites[i + 6]);
                }
            }
        } else if (GameState.nextPiece == 8) {
            drawEventBase();
            for (int i = 0; i <= 1; i++) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventEffectSprites[i * 11]);
                Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventEffectSprites[i * 11], 1);
            }
            Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventFaceSprites[12 + Draw.blink]);
            Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventFaceSprites[12 + Draw.blink], 1);
            if (GameState.pieceRot % 4 != 3) {
                for (int i = 0; i <= GameState.pieceRot % 4; i++) {
                    Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventPropSprites[i + 9]);
                    Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventPropSprites[i + 9], 1);
                }
            }
            Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventPropSprites[12]);
            Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventPropSprites[12], 1);
            for (int i = 0; i <= 2; i++) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventDetailSprites[i + 15]);
                Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventDetailSprites[i + 15], 1);
            }
        } else if (GameState.nextPiece == 9) {
            drawEventBase();
            for (int i = 0; i <= 3; i++) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventEffectSprites[i + 5]);
            }
            drawEventSparkle(0, -48);
            if (GameState.pieceRot >= 13) {
                for (int i = 0; i <= 1; i++) {
                    Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventEffectSprites[i * 12]);
                    Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventEffectSprites[i * 12], 1);
                }
            }
            if (GameState.pieceRot >= 10) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventFaceSprites[15]);
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48 + GameState.pieceRot - 10, GameState.eventPropSprites[13]);
            } else {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventFaceSprites[14]);
            }
            Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventDetailSprites[4]);
            Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventDetailSprites[4], 1);
        } else if (GameState.nextPiece == 10) {
            drawEventBaseShifted();
            drawEventSparkle(5, -48);
            for (int i = 0; i <= 4; i++) {
                Draw.drawSprite(GameState.softDropCount + 5, GameState.hardDropCount - 48, GameState.eventPropSprites[i + 14]);
            }
            Draw.drawSprite(GameState.softDropCount + 5, GameState.hardDropCount - 48, GameState.eventFaceSprites[17]);
            Draw.drawSprite(GameState.softDropCount + 5, GameState.hardDropCount - 48, GameState.eventDetailSprites[18]);
            Draw.drawSprite(GameState.softDropCount + 5, GameState.hardDropCount - 48, GameState.eventDetailSprites[19]);
            Draw.drawSprite(GameState.softDropCount + 5, GameState.hardDropCount - 48 + Draw.blink, GameState.eventPropSprites[19]);
        } else if (GameState.nextPiece == 11) {
            drawEventBaseShifted();
            drawEventSparkle(5, -48);
            Draw.drawSprite(GameState.softDropCount + 5, GameState.hardDropCount - 48, GameState.eventFaceSprites[18 + Draw.blink]);
            for (int i = 0; i <= 4; i++) {
                Draw.drawSprite(GameState.softDropCount + 5, GameState.hardDropCount - 48, GameState.eventDetailSprites[i + 20]);
            }
            Draw.drawSprite(GameState.softDropCount + 5, GameState.hardDropCount - 48, GameState.eventPropSprites[20]);
        } else if (GameState.nextPiece == 12) {
            drawEventBaseShifted();
            drawEventSparkle(5, -48);
            Draw.drawSprite(GameState.softDropCount + 5, GameState.hardDropCount - 48, GameState.eventFaceSprites[18 + Draw.blink]);
            for (int i = 0; i <= 4; i++) {
                Draw.drawSprite(GameState.softDropCount + 5, GameState.hardDropCount - 48, GameState.eventDetailSprites[i + 20]);
            }
            Draw.drawSprite(GameState.softDropCount + 5, GameState.hardDropCount - 48, GameState.eventPropSprites[21]);
            Draw.setTextStyle(0, 17);
            // The amount floats up 1 px a frame for frames 0 to 8.
            if (GameState.pieceRot <= 8) {
                Draw.setColor(3);
                Draw.fillRect(GameState.softDropCount - 40, GameState.hardDropCount - GameState.pieceRot - 1 + 10, GameState.softDropCount, GameState.hardDropCount - GameState.pieceRot + 8 + 10);
                GameState.titleText = Draw.formatValue("+%d", GameState.gridOriginX);
                Draw.drawText(GameState.softDropCount - 20, GameState.hardDropCount - GameState.pieceRot + 10, GameState.titleText);
            }
        } else if (GameState.nextPiece == 13) {
            drawEventBase();
            if (GameState.pieceRot <= 15) {
                drawEventSparkle(0, -48);
            }
            Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventDetailSprites[25]);
            Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventDetailSprites[25], 1);
            for (int i = 0; i <= 6; i++) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventPropSprites[i + 22]);
            }
            if (GameState.pieceRot <= 15) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventFaceSprites[17]);
            } else {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventFaceSprites[16]);
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventPropSprites[29]);
                Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventPropSprites[29], 1);
            }
            if (GameState.pieceRot >= 10) {
                Draw.setColor(109);
                // Two lines grow from frame 10, the left one at half speed.
                Draw.drawVLine(GameState.softDropCount - 1, GameState.hardDropCount - 3, GameState.hardDropCount - 3 + (GameState.pieceRot - 10) / 2);
                Draw.drawVLine(GameState.softDropCount + 1, GameState.hardDropCount - 3, GameState.hardDropCount - 3 + (GameState.pieceRot - 10));
            }
        } else if (GameState.nextPiece == 14) {
            drawEventBase();
            Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventEffectSprites[3]);
            drawEventSparkle(0, -48);
            Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventDetailSprites[26]);
            Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventDetailSprites[4]);
            if (GameState.pieceRot <= 10) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventFaceSprites[21]);
            } else {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventFaceSprites[20]);
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventPropSprites[37]);
            }
            for (int i = 0; i <= 6; i++) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventPropSprites[i + 30]);
            }
            Draw.setTextStyle(0, 17);
            if (GameState.pieceRot <= 8) {
                Draw.setColor(3);
                Draw.fillRect(GameState.softDropCount - 40, GameState.hardDropCount - GameState.pieceRot - 1 + 10, GameState.softDropCount, GameState.hardDropCount - GameState.pieceRot + 8 + 10);
                GameState.titleText = Draw.formatValue("-%d", GameState.gridOriginX);
                Draw.drawText(GameState.softDropCount - 20, GameState.hardDropCount - GameState.pieceRot + 10, GameState.titleText);
            }
        } else if (GameState.nextPiece == 15) {
            Draw.setColor(1);
            Draw.fillRect(GameState.softDropCount - 44, GameState.hardDropCount - 44, GameState.softDropCount + 44, GameState.hardDropCount + 44);
            if (Draw.blink == 0) {
                Draw.drawSprite(GameState.softDropCount - 22, GameState.hardDropCount - 50, GameState.cutsceneSprites[59]);
                Draw.drawSprite(GameState.softDropCount + 22, GameState.hardDropCount - 50, GameState.cutsceneSprites[60]);
            } else {
                Draw.drawSprite(GameState.softDropCount - 22, GameState.hardDropCount - 50, GameState.cutsceneSprites[60]);
                Draw.drawSprite(GameState.softDropCount + 22, GameState.hardDropCount - 50, GameState.cutsceneSprites[59]);
            }
            Draw.setColor(3);
            Draw.fillRect(GameState.softDropCount - 45, GameState.hardDropCount - 45, GameState.softDropCount + 45, GameState.hardDropCount - 35);
            Draw.fillRect(GameState.softDropCount - 45, GameState.hardDropCount + 15, GameState.softDropCount + 45, GameState.hardDropCount + 45);
            for (int i = 0; i <= 11; i++) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 60, GameState.cutsceneSprites[i]);
            }
            if (Draw.stepCycle == 0) {
                for (int i = 0; i <= 4; i++) {
                    Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 60, GameState.cutsceneSprites[i + 12]);
                }
            }
            if (GameState.pieceRot == 15) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 60, GameState.cutsceneSprites[25]);
            }
            if (GameState.pieceRot <= 15) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 60, GameState.cutsceneSprites[17]);
                Draw.drawSprite(GameState.softDropCount + 24, GameState.hardDropCount - 60, GameState.cutsceneSprites[19]);
                Draw.drawSpriteFlipped(GameState.softDropCount + 24, GameState.hardDropCount - 60, GameState.cutsceneSprites[19], 1);
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 60, GameState.cutsceneSprites[18]);
            } else if (GameState.pieceRot == 16) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 60, GameState.cutsceneSprites[20]);
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 60, GameState.cutsceneSprites[21]);
            } else if (GameState.pieceRot == 17) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 60, GameState.cutsceneSprites[22]);
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 60, GameState.cutsceneSprites[23]);
            } else if (GameState.pieceRot == 18) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 60, GameState.cutsceneSprites[24]);
            } else {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 60, GameState.cutsceneSprites[26]);
            }
        } else if (GameState.nextPiece != 16 && GameState.nextPiece != 17) {
            if (GameState.nextPiece == 18) {
                Draw.setColor(1);
                Draw.fillRect(GameState.softDropCount - 44, GameState.hardDropCount - 44, GameState.softDropCount + 44, GameState.hardDropCount + 44);
                if (Draw.blink == 0) {
                    Draw.drawSprite(GameState.softDropCount - 22, GameState.hardDropCount - 50, GameState.cutsceneSprites[59]);
                    Draw.drawSprite(GameState.softDropCount + 22, GameState.hardDropCount - 50, GameState.cutsceneSprites[60]);
                } else {
                    Draw.drawSprite(GameState.softDropCount - 22, GameState.hardDropCount - 50, GameState.cutsceneSprites[60]);
                    Draw.drawSprite(GameState.softDropCount + 22, GameState.hardDropCount - 50, GameState.cutsceneSprites[59]);
                }
                Draw.setColor(2);
                Draw.fillRect(GameState.softDropCount - 44, GameState.hardDropCount - 44, GameState.softDropCount + 44, GameState.hardDropCount - 35);
                for (int i = 0; i <= 3; i++) {
                    Draw.drawSpritePalette(GameState.softDropCount, GameState.hardDropCount - 60, GameState.cutsceneSprites[i], GameState.levelLayouts[2]);
                }
                if (Draw.stepCycle == 0) {
                    for (int i = 0; i <= 4; i++) {
                        Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 60, GameState.cutsceneSprites[i + 12]);
                    }
                }
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 35 + Draw.blink - GameState.pieceRot, GameState.cutsceneSprites[49]);
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 65, GameState.cutsceneSprites[50]);
                Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 60, GameState.cutsceneSprites[50], 1);
                if (Draw.blink == 0) {
                    Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 50 - GameState.pieceRot, GameState.cutsceneSprites[48], 0);
                } else {
                    Draw.drawSpriteFlipped(GameState.softDropCount + 1, GameState.hardDropCount - 50 - GameState.pieceRot, GameState.cutsceneSprites[48], 1);
                }
                Draw.setColor(69);
                Draw.fillRect(GameState.softDropCount - 44, GameState.hardDropCount + 40 - GameState.pieceRot, GameState.softDropCount + 44, GameState.hardDropCount + 44);
            } else if (GameState.nextPiece == 19) {
                Draw.setColor(69);
                Draw.fillRect(GameState.softDropCount - 44, GameState.hardDropCount - 44, GameState.softDropCount + 44, GameState.hardDropCount + 44);
                Draw.setColor(0);
                Draw.fillRect(GameState.softDropCount - 44, GameState.hardDropCount - 44, GameState.softDropCount + 44, GameState.hardDropCount - 35);
                Draw.setColor(23);
                Draw.fillRect(GameState.softDropCount - 44, GameState.hardDropCount + 15, GameState.softDropCount + 44, GameState.hardDropCount + 44);
                for (int i = 0; i <= 3; i++) {
                    Draw.drawSpritePalette(GameState.softDropCount, GameState.hardDropCount - 60, GameState.cutsceneSprites[i], GameState.levelLayouts[1]);
                }
                for (int i = 0; i <= 2; i++) {
                    Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 50, GameState.cutsceneSprites[i + 51]);
                }
                if (GameState.pieceRot <= 13) {
                    Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 50, GameState.cutsceneSprites[54 + Draw.blink]);
                } else {
                    Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 50, GameState.cutsceneSprites[57]);
                    Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 50, GameState.cutsceneSprites[58]);
                }
                // Frames 10 to 12 widen a flash, and frame 13 fills the box with color 0.
                if (GameState.pieceRot == 10) {
                    Draw.setColor(139);
                    Draw.fillRect(GameState.softDropCount - 5, GameState.hardDropCount - 44, GameState.softDropCount + 5, GameState.hardDropCount + 14);
                    Draw.setColor(129);
                    Draw.fillRect(GameState.softDropCount - 2, GameState.hardDropCount - 44, GameState.softDropCount + 2, GameState.hardDropCount + 14);
                } else if (GameState.pieceRot == 11) {
                    Draw.setColor(134);
                    Draw.fillRect(GameState.softDropCount - 17, GameState.hardDropCount - 44, GameState.softDropCount + 17, GameState.hardDropCount + 14);
                    Draw.setColor(139);
                    Draw.fillRect(GameState.softDropCount - 8, GameState.hardDropCount - 44, GameState.softDropCount + 8, GameState.hardDropCount + 14);
                    Draw.setColor(129);
                    Draw.fillRect(GameState.softDropCount - 4, GameState.hardDropCount - 44, GameState.softDropCount + 4, GameState.hardDropCount + 14);
                } else if (GameState.pieceRot == 12) {
                    Draw.setColor(134);
                    Draw.fillRect(GameState.softDropCount - 32, GameState.hardDropCount - 44, GameState.softDropCount + 32, GameState.hardDropCount + 14);
                    Draw.setColor(139);
                    Draw.fillRect(GameState.softDropCount - 16, GameState.hardDropCount - 44, GameState.softDropCount + 16, GameState.hardDropCount + 14);
                    Draw.setColor(129);
                    Draw.fillRect(GameState.softDropCount - 8, GameState.hardDropCount - 44, GameState.softDropCount + 8, GameState.hardDropCount + 14);
                }
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 60, GameState.cutsceneSprites[7]);
                if (GameState.pieceRot >= 16) {
                    Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 60 + Draw.blink, GameState.cutsceneSprites[26]);
                    if (GameState.pieceRot <= 17) {
                        Draw.drawSprite(GameState.softDropCount - Draw.blink, GameState.hardDropCount - 50 - Draw.blink, GameState.cutsceneSprites[56]);
                    }
                }
                if (GameState.pieceRot == 13) {
                    Draw.setColor(0);
                    Draw.fillRect(GameState.softDropCount - 44, GameState.hardDropCount - 44, GameState.softDropCount + 44, GameState.hardDropCount + 44);
                }
            } else if (GameState.nextPiece == 20) {
                Draw.setColor(3);
                Draw.fillRect(GameState.lockCount, GameState.clearCount, GameState.levelCount, GameState.dropCount);
                if (GameState.pieceRot < 16) {
                    if (Draw.blink == 1) {
                        for (int i = 0; i <= 1; i++) {
                            Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount, GameState.endingSprites[i]);
                            Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount, GameState.endingSprites[i], 1);
                        }
                    }
                } else {
                    for (int i = 0; i <= 1; i++) {
                        Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount, GameState.endingSprites[i]);
                        Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount, GameState.endingSprites[i], 1);
                    }
                    Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount + Draw.blink, GameState.endingSprites[2]);
                }
                // Scene 20 ends at frame 32 and sets boardBottom 1, which drawEventResult shows as
                // the bonus text.
                if (GameState.pieceRot >= 32) {
                    GameState.nextPiece = -1;
                    GameState.boardBottom = 1;
                }
            }
        } else {
            Draw.setColor(69);
            Draw.fillRect(GameState.softDropCount - 44, GameState.hardDropCount - 44, GameState.softDropCount + 44, GameState.hardDropCount + 44);
            Draw.setColor(0);
            Draw.fillRect(GameState.softDropCount - 44, GameState.hardDropCount - 44, GameState.softDropCount + 44, GameState.hardDropCount - 35);
            Draw.setColor(2);
            Draw.fillRect(GameState.softDropCount - 44, GameState.hardDropCount + 15, GameState.softDropCount + 44, GameState.hardDropCount + 44);
            drawBorderBox(GameState.softDropCount + 1, GameState.hardDropCount - 12, GameState.softDropCount + 42, GameState.hardDropCount + 15, 0, 3);
            Draw.drawHLine(GameState.softDropCount - 44, GameState.softDropCount + 44, GameState.hardDropCount + 15);
            for (int i = 0; i <= 3; i++) {
                Draw.drawSpritePalette(GameState.softDropCount, GameState.hardDropCount - 60, GameState.cutsceneSprites[i], GameState.levelLayouts[1]);
            }
            for (int i = 0; i <= 4; i++) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 50, GameState.cutsceneSprites[i + 27]);
            }
            if (GameState.nextPiece == 17) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 50, GameState.cutsceneSprites[35]);
            }
            if (GameState.nextPiece == 16) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 50, GameState.cutsceneSprites[34]);
            }
            Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 60, GameState.cutsceneSprites[7]);
            for (int i = 0; i <= 5; i++) {
                if (i <= 2) {
                    Draw.drawSprite(GameState.softDropCount + i * 10, GameState.hardDropCount - 50, GameState.cutsceneSprites[32]);
                } else {
                    Draw.drawSprite(GameState.softDropCount + (i - 3) * 10, GameState.hardDropCount - 42, GameState.cutsceneSprites[32]);
                }
            }
            if (GameState.pieceRot >= 3) {
                if (GameState.pieceRot <= 8) {
                    // Frames 3 to 8 fill the six cells one per frame. From frame 9 all six shake
                    // with blink.
                    for (int i = 0; i <= GameState.pieceRot - 3; i++) {
                        if (i <= 2) {
                            Draw.drawSprite(GameState.softDropCount + i * 10, GameState.hardDropCount - 50, GameState.cutsceneSprites[33]);
                        } else {
                            Draw.drawSprite(GameState.softDropCount + (i - 3) * 10, GameState.hardDropCount - 42, GameState.cutsceneSprites[33]);
                        }
                    }
                } else {
                    for (int i = 0; i <= 5; i++) {
                        if (i <= 2) {
                            Draw.drawSprite(GameState.softDropCount + i * 10 + Draw.blink, GameState.hardDropCount - 50, GameState.cutsceneSprites[33]);
                        } else {
                            Draw.drawSprite(GameState.softDropCount + (i - 3) * 10 + Draw.blink, GameState.hardDropCount - 42, GameState.cutsceneSprites[33]);
                        }
                    }
                }
            }
            if (GameState.pieceRot >= 9) {
                for (int i = 0; i <= 5; i++) {
                    Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 50, GameState.cutsceneSprites[i + 36]);
                }
            }
            if (GameState.pieceRot >= 10) {
                for (int i = 0; i <= 2; i++) {
                    Draw.drawSpriteFlipped(GameState.softDropCount + 7 + i * 15, GameState.hardDropCount - 50, GameState.cutsceneSprites[42], Draw.blink);
                }
                if (GameState.pieceRot <= 13) {
                    for (int i = 0; i <= GameState.pieceRot - 10; i++) {
                        Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 50, GameState.cutsceneSprites[i + 43]);
                    }
                } else {
                    for (int i = 0; i <= 3; i++) {
                        Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 50, GameState.cutsceneSprites[i + 43]);
                    }
                    Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 50, GameState.cutsceneSprites[47]);
                }
            }
            if (GameState.pieceRot >= 12) {
                Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 50, GameState.cutsceneSprites[26]);
            }
        }
        // Caption text is 281 + scene. Scenes 15 to 19 enable the soft key from frame 30. Scenes 0
        // to 19 end at frame 45 by setting the scene to -1.
        if (GameState.nextPiece < 20 && GameState.nextPiece != -1) {
            Draw.setTextStyle(3, 17);
            if (GameState.nextPiece >= 15) {
                drawBorderBox(GameState.softDropCount - 50, GameState.hardDropCount - 67, GameState.softDropCount + 50, GameState.hardDropCount - 46, 0, 3);
                Draw.drawRect(GameState.softDropCount - 47, GameState.hardDropCount - 64, GameState.softDropCount + 47, GameState.hardDropCount - 49);
                Draw.setColor(1);
                Draw.drawRect(GameState.softDropCount - 46, GameState.hardDropCount - 63, GameState.softDropCount + 46, GameState.hardDropCount - 50);
                Draw.drawRect(GameState.softDropCount - 45, GameState.hardDropCount - 62, GameState.softDropCount + 45, GameState.hardDropCount - 51);
                Draw.drawTextBox(GameState.softDropCount - 40, GameState.hardDropCount - 62, 80, 281 + GameState.nextPiece, 0, 4);
            } else {
                Draw.drawTextBox(GameState.softDropCount - 40, GameState.hardDropCount - 44, 80, 281 + GameState.nextPiece, 0, 4);
            }
            if (GameState.nextPiece >= 15) {
                if (GameState.pieceRot >= 30) {
                    GameState.lastIndexA = 758;
                    GameState.lastIndexB = -1;
                }
                if (GameState.pieceRot >= 45) {
                    GameState.nextPiece = -1;
                }
            } else {
                GameState.lastIndexA = 758;
                GameState.lastIndexB = -1;
                if (GameState.pieceRot >= 45) {
                    GameState.nextPiece = -1;
                }
            }
        }
        // Counted on every call, including after a scene has ended.
        GameState.pieceRot++;
    }

    private static void drawEventSparkle(int offsetX, int offsetY) {
        // The sparkle shows on every fourth frame.
        if (GameState.pieceRot % 4 == 0) {
            for (int i = 0; i <= 1; i++) {
                Draw.drawSprite(GameState.softDropCount + offsetX, GameState.hardDropCount + offsetY, GameState.eventEffectSprites[i]);
                Draw.drawSpriteFlipped(GameState.softDropCount + offsetX, GameState.hardDropCount + offsetY, GameState.eventEffectSprites[i], 1);
            }
        }
    }

    private static void drawEventBase() {
        for (int i = 0; i <= 2; i++) {
            Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventBodySprites[i]);
            Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventBodySprites[i], 1);
        }
        for (int i = 0; i <= 2; i++) {
            Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 48, GameState.eventBodySprites[i + 3]);
        }
    }

    private static void drawEventBaseLow() {
        for (int i = 7; i <= 8; i++) {
            Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 46, GameState.eventBodySprites[i]);
            Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 46, GameState.eventBodySprites[i], 1);
        }
        Draw.drawSprite(GameState.softDropCount, GameState.hardDropCount - 45, GameState.eventBodySprites[2]);
        Draw.drawSpriteFlipped(GameState.softDropCount, GameState.hardDropCount - 45, GameState.eventBodySprites[2], 1);
    }

    private static void drawEventBaseShifted() {
        for (int i = 0; i <= 2; i++) {
            Draw.drawSprite(GameState.softDropCount + 5, GameState.hardDropCount - 48, GameState.eventBodySprites[i]);
            Draw.drawSpriteFlipped(GameState.softDropCount + 5, GameState.hardDropCount - 48, GameState.eventBodySprites[i], 1);
        }
        for (int i = 0; i <= 2; i++) {
            Draw.drawSprite(GameState.softDropCount + 5, GameState.hardDropCount - 48, GameState.eventBodySprites[i + 3]);
        }
    }

    final void drawLevelInfo() {
        Draw.textBuffer.setLength(0);
        appendString(730 + GameState.statA);
        appendText(" ");
        appendLine(849);
        // Score shown is (boardRight + panelHeight) / statC, so statC must not be 0.
        appendText(GameState.titleText = Draw.formatText(850, (GameState.boardRight + GameState.panelHeight) / GameState.statC));
        drawMenuDialog(Draw.textBuffer.toString(), null, -1);
        GameState.lastIndexA = 758;
        GameState.lastIndexB = -1;
    }

    /**
     * The round caption of mini-games 1 and 3 while a round starts: its number, centred.
     */
    final void drawLabel() {
        drawLabel(Draw.formatText(811, GameState.voiceVolume + 1), -1, -1, 100, Draw.textFont);
    }

    final void drawEventResult() {
        if (GameState.boardBottom == 1) {
            // boardBottom 1 shows gridOriginX, 2 a fixed text; other values only set the soft
            // keys.
            drawLabel(Draw.formatText(316, GameState.gridOriginX), -1, -1, 100, Draw.textFont);
        } else if (GameState.boardBottom == 2) {
            drawLabel(Texts.get(317), -1, -1, 100, Draw.textFont);
        }
        GameState.lastIndexA = 758;
        GameState.lastIndexB = -1;
    }

    static void drawLogo() {
        GameState.replayIndex += 2;
        // Each logo step lasts 25 frames and restarts the reveal; steps stop advancing at 3.
        if (++GameState.introTimer >= 25 && GameState.introStep < 3) {
            GameState.introTimer = 0;
            GameState.replayIndex = 0;
            GameState.introStep++;
        }
        // Step 3 is drawn on black, earlier steps on white. replayIndex grows by 2 per frame.
        Draw.fillScreen(GameState.introStep == 3 ? 0 : 16777215);
        int image = GameState.introStep;
        switch (GameState.introStep) {
            case 0:
                image = 784;
                break;
            case 1:
                image = 785;
                break;
            case 2:
                image = 786;
                break;
            case 3:
                image = 31;
                // Step 3 shows its whole image at once.
                GameState.replayIndex = 100;
                Draw.setTextColor(0);
                Draw.drawTextId(GameState.softDropCount, GameState.hardDropCount + 40, 885, 33);
                GameState.lastIndexA = 763;
                GameState.lastIndexB = 764;
                break;
            case 4:
                image = 782;
                break;
            default:
                break;
        }
        if (image == 782) {
            Draw.drawTextReveal(GameState.softDropCount, GameState.clearCount, image, GameState.replayIndex, 17);
        } else {
            Draw.drawTextReveal(GameState.softDropCount, GameState.hardDropCount, image, GameState.replayIndex, 3);
        }
        // The prompt blinks with bit 1 of frameCount, and is drawn twice with a 1 px offset for a
        // shadow.
        if (image == 782 && (Draw.frameCount & 2) == 0) {
            Draw.setTextColor(3);
            Draw.drawTextId(GameState.softDropCount + 1, GameState.dropCount - 9, 747, 33);
            Draw.setTextColor(0);
            Draw.drawTextId(GameState.softDropCount, GameState.dropCount - 10, 747, 33);
        }
    }

    final void drawTitle() {
        Draw.fillScreen(16777215);
        Draw.drawSpriteAnchored(GameState.softDropCount, GameState.dropCount, 783, 33);
        if (GameState.helpOpen == 1) {
            drawPage();
            return;
        }
        // Here gridOriginY is the menu id and gridColor the selected row. 5 and 6 are confirmation
        // states.
        if (GameState.gridOriginY != 5 && GameState.gridOriginY != 6) {
            drawMenuList(GameState.gridOriginY, GameState.gridColor);
            return;
        }
        drawMenuDialog(Texts.get(884), null, -1);
        GameState.lastIndexA = 763;
        GameState.lastIndexB = 764;
    }

    final void quitGame() {
        GameState.cellGap = 0;
        GameState.musicFlag = 1;
        int action = 787;
        GameState.pendingSlot = 787;
        // gridOriginX is 5 when savePath exists, else 4.
        GameState.gridOriginX = GameState.savePath != null ? 5 : 4;
        GameState.gridOriginY = 0;
        GameState.gridColor = 0;
        // Both fields were just zeroed, so only case 0 runs and menuY becomes 13.
        if (GameState.gridOriginY == 0) {
            switch (GameState.gridColor) {
                case 0:
                    GameState.menuY = 13;
                    break;
                case 1:
                    GameState.menuY = 2;
                    break;
                case 2:
                    GameState.menuY = 8;
                    break;
                case 3:
                    GameState.menuY = 17;
                    break;
                case 4:
                    GameState.menuY = 19;
                    break;
                default:
                    break;
            }
        }
        GameState.optionIndex = 0;
        GameState.tileStartA = 0;
        GameState.tileStartB = 0;
        GameState.popupOpen = 0;
        GameState.popupCursor = 0;
    }

    private void drawMenuList(int menu, int selected) {
        int textId = 748;
        int count = 5;
        if (GameState.savePath != null) {
            count++;
        }
        GameState.lastIndexA = 765;
        GameState.lastIndexB = 762;
        if (menu == 0) {
            GameState.lastIndexB = -1;
        }
        if (menu == 1) {
            textId = 753;
            count = 2;
        }
        if (menu == 2) {
            textId = 755;
            count = 2;
        }
        if (menu == 3) {
            textId = 711;
            count = 5;
        }
        Draw.setTextColor(3);
        // The selected row sways sideways with the sine of frameCount.
        int shake = Draw.sine(Draw.frameCount * 60000) / 13107;
        int y = GameState.clearCount + 8;
        if (GameState.musicFlag != 1) {
            int unusedRow = 0;
            drawFramedBox(GameState.softDropCount - 45, y, GameState.softDropCount + 45, y + 70, true);
            y += 10;
        }
        Draw.activeFontSet = GameState.menuFontSet;
        for (int row = 0; row < count; row++) {
            int x = GameState.softDropCount;
            if (row == selected) {
                x += shake;
            }
            // In the main menu with savePath, row 4 shows text 886 and textId does not advance,
            // so row 5 shows what row 4 would have shown.
            if (row == 4 && GameState.savePath != null && menu == 0) {
                Draw.drawTextId(x, y, 886, 17);
            } else {
                Draw.drawTextId(x, y, textId++, 17);
            }
            y += 10;
            if (menu == 2) {
                if (row == 0) {
                    int barX = GameState.softDropCount - 30;
                    Draw.setRgb(128, 64, 0);
                    // Both bars are 20 px per step inside a 60 px frame. Sound counts from level +
                    // 1, so level 1 gives 40 px; vibra uses the level itself.
                    Draw.fillRect(barX, y, barX + 20 * (GameState.threadTick + 1), y + 6);
                    Draw.setRgb(64, 32, 0);
                    Draw.drawRect(barX, y, barX + 60, y + 6);
                }
                if (row == 1) {
                    int barX = GameState.softDropCount - 30;
                    Draw.setRgb(128, 64, 0);
                    Draw.fillRect(barX, y, barX + 20 * GameState.fadeLevel, y + 6);
                    Draw.setRgb(64, 32, 0);
                    Draw.drawRect(barX, y, barX + 60, y + 6);
                }
                y += 10;
            }
        }
        Draw.activeFontSet = GameState.startSpeed;
    }

    private void drawPage() {
        int left = GameState.softDropCount - 55;
        int top = GameState.hardDropCount - 55;
        Draw.setColorValue(16773312);
        Draw.fillRect(left, top, left + 110, top + 110);
        Draw.setRgb(192, 160, 128);
        Draw.drawRect(left, top, left + 110, top + 110);
        int y = top + 6;
        Draw.setTextStyle(3, 17);
        BitmapFont font;
        int lineH = (font = Draw.pageFont).lineHeight();
        y += 4;
        if (pageCount > 1) {
            Draw.setColor(3);
            Draw.drawHLine(GameState.softDropCount - 27, GameState.softDropCount + 27, y);
            int knobX;
            // The knob moves along the track by (pageIndex * 55 - 3) / (pageCount - 1). With 3
            // pages, page 2 gives 53. It is drawn only with more than one page, which keeps the
            // divisor above 0.
            Draw.drawSprite(knobX = 2 + GameState.softDropCount - 27 + (pageIndex * 110 / 2 - 3) / (pageCount - 1), y, GameState.petSprites[Draw.frameCycle]);
            // The arrows wobble with bit 1 of frameCount.
            Draw.drawTextId(GameState.softDropCount - 27 - 2 - (Draw.frameCount >> 1 & 1), y, 852, 10);
            Draw.drawTextId(GameState.softDropCount + 27 + 3 + (Draw.frameCount >> 1 & 1), y, 853, 6);
        }
        y += 8;
        // Each page shows pageLines lines starting at pageLines * pageIndex; the last page stops
        // at pageSegCount.
        int segment = pageLines * pageIndex;
        for (int i = 0; i < pageLines; i++) {
            if (segment < pageSegCount) {
                short start = pageSegs[segment * 2];
                int length = pageSegs[segment * 2 + 1] - start;
                font.drawSubstringAnchored(Draw.graphics, pageText, GameState.softDropCount, y, start, length, 17);
                y += lineH;
            }
            segment++;
        }
        if (GameState.gridOriginY == 6) {
            GameState.lastIndexA = 763;
            GameState.lastIndexB = 764;
            return;
        }
        GameState.lastIndexA = -1;
        GameState.lastIndexB = 762;
    }

    static void openPage(int textId) {
        BitmapFont font = Draw.pageFont;
        if (textId == 875) {
            Draw.textBuffer.setLength(0);
            appendString(875);
            appendText(AppInfo.infoText);
            appendString(876);
            pageText = Draw.textBuffer.toString();
        } else {
            pageText = Texts.get(textId);
        }
        // 98 px wrap width. pageSegs holds 600 shorts, so 300 lines.
        pageSegCount = wrapText(pageText, font, 98, pageSegs, 0);
        pageLines = 90 / font.lineHeight();
        // Pages are the line count rounded up: 23 lines at 10 per page give 3 pages.
        if ((pageCount = pageSegCount / pageLines) * pageLines != pageSegCount) {
            pageCount++;
        }
        pageIndex = 0;
        // helpOpen 1 makes drawOptions and drawTitle show the page.
        GameState.helpOpen = 1;
    }

    static void updatePetFrame() {
        // The labelled breaks leave the outer switch and skip the shared petFrame = 1. The plain
        // breaks in cases 8, 9, 12 and 17 fall through to it. Unknown animIds return with petFrame
        // unchanged.
        select: switch (GameState.menuX) {
            case 0:
                GameState.petFrame = 1;
                return;
            case 1:
            case 4:
                switch (GameState.animId) {
                    case 0:
                        GameState.petFrame = Draw.blink + 1;
                        break select;
                    case 1:
                        GameState.petFrame = Draw.frameCycle;
                        break select;
                    case 2:
                        GameState.petFrame = Draw.blink + 1;
                        break select;
                    case 3:
                        GameState.petFrame = Draw.blink * 10;
                        break select;
                    case 4:
                        GameState.petFrame = Draw.blink << 1;
                        break select;
                    case 5:
                        if (Draw.stepCycle == 0) {
                            GameState.petFrame = 6;
                            break select;
                        }
                        GameState.petFrame = 7;
                        break select;
                    case 6:
                        GameState.petFrame = 0;
                        break select;
                    case 7:
                        GameState.petFrame = 5;
                        break select;
                    case 8:
                        if (Draw.stepCycle != 0) {
                            GameState.petFrame = 0;
                            break select;
                        }
                        break;
                    case 9:
                        if (Draw.stepCycle != 0) {
                            GameState.petFrame = 8;
                            break select;
                        }
                        break;
                    case 10:
                        if (Draw.stepCycle == 0) {
                            GameState.petFrame = 2;
                            break select;
                        }
                        GameState.petFrame = 1;
                        break select;
                    case 11:
                        if (Draw.stepCycle == 0) {
                            GameState.petFrame = 5;
                            break select;
                        }
                        GameState.petFrame = 4;
                        break select;
                    case 12:
                        if (Draw.stepCycle != 0) {
                            GameState.petFrame = 2;
                            break select;
                        }
                        break;
                    case 13:
                        if (Draw.frameCycle == 0) {
                            GameState.petFrame = 2;
                            break select;
                        }
                        GameState.petFrame = 8;
                        break select;
                    case 14:
                        // Cycles frames 0..2, one step every 3 calls.
                        if (++GameState.frameTimer >= 3) {
                            GameState.frameTimer = 0;
                            GameState.menuSpacing++;
                        }
                        if (GameState.menuSpacing >= 3) {
                            GameState.menuSpacing = 0;
                        }
                        GameState.petFrame = GameState.menuSpacing;
                        break select;
                    case 15:
                        if (GameState.frameTimer > 0) {
                            if (GameState.menuSpacing > 9) {
                                GameState.frameTimer = -1;
                            }
                        } else if (GameState.menuSpacing < 3) {
                            GameState.frameTimer = 1;
                        }
                        // menuSpacing moves only when blink is 1 and is kept within 3..9; leaving
                        // that range sets it back to 3.
                        if ((GameState.menuSpacing += GameState.frameTimer * Draw.blink) < 3 || GameState.menuSpacing > 9) {
                            GameState.menuSpacing = 3;
                        }
                        GameState.petFrame = GameState.menuSpacing;
                        break select;
                    case 16:
                        if (GameState.rotateCount != 0 && GameState.rotateCount != 1 && GameState.rotateCount != 2 && GameState.rotateCount != 4 && GameState.rotateCount != 5 && GameState.rotateCount != 6 && GameState.rotateCount != 7) {
                            if (GameState.rotateCount != 3 && GameState.rotateCount != 8) {
                                if (GameState.rotateCount != 9 && GameState.rotateCount != 10) {
                                    GameState.petFrame = 9;
                                    break select;
                                }
                                GameState.petFrame = 5;
                                break select;
                            }
                            GameState.petFrame = 1;
                            break select;
                        }
                        GameState.petFrame = 4;
                        break select;
                    case 17:
                        // Only sets petShiftX, the sideways nudge that drawActor and drawHud add;
                        // petFrame then becomes 1.
                        if (GameState.moveCount != 0 && GameState.holdCount != 5 && GameState.holdCount != 10 && GameState.holdCount != 14 && GameState.holdCount != 15 && GameState.holdCount != 16) {
                            if (GameState.moveCount != 1 && GameState.holdCount != 2 && GameState.holdCount != 3 && GameState.holdCount != 11 && GameState.holdCount != 12 && GameState.holdCount != 13) {
                                if (GameState.moveCount != 6 && GameState.holdCount != 7 && GameState.holdCount != 8 && GameState.holdCount != 9) {
                                    break;
                                }
                                GameState.petShiftX = 1;
                                break;
                            }
                            GameState.petShiftX = -1;
                            break;
                        }
                        GameState.petShiftX = 0;
                        break;
                    default:
                        return;
                }
                GameState.petFrame = 1;
                return;
            case 2:
                GameState.petFrame = 1;
                break;
            default:
                break;
        }
    }

    static void applyAction() {
        // Sets the face and effect fields from menuY each frame. Cases that end with break also
        // get tileIndexE and tileIndexH 0 after the switch; cases that return keep the values set
        // here. An unknown menuY changes nothing.
        switch (GameState.menuY) {
            case 0:
                GameState.effectVisible = 0;
                GameState.animId = 0;
                GameState.tileIndexC = Draw.blink;
                GameState.tileIndexD = 13;
                break;
            case 1:
                GameState.effectVisible = 1;
                GameState.animId = 17;
                GameState.tileIndexC = 1;
                GameState.tileIndexD = 13;
                GameState.tileIndexE = 0;
                GameState.tileIndexH = 1;
                if (GameState.holdCount <= 6) {
                    GameState.effectVisible = 0;
                    GameState.tileIndexC = 0;
                    return;
                }
                GameState.effectFrame = 5 + GameState.holdCount;
                return;
            case 2:
                GameState.effectVisible = 1;
                GameState.animId = 2;
                GameState.effectFrame = Draw.frameCycle;
                GameState.tileIndexC = Draw.blink;
                GameState.tileIndexD = 10 + (Draw.blink << 2);
                GameState.tileIndexE = 0;
                GameState.tileIndexH = 0;
                if (Draw.frameCycle == 2) {
                    GameState.effectVisible = 0;
                }
                GameState.tileIndexC = Draw.blink;
                GameState.tileIndexD = Draw.blink + 10;
                break;
            case 3:
                GameState.effectVisible = 0;
                GameState.animId = 1;
                GameState.tileIndexC = Draw.blink;
                GameState.tileIndexD = Draw.blink + 7;
                break;
            case 4:
                GameState.effectVisible = 1;
                GameState.animId = 13;
                GameState.effectFrame = Draw.frameCycle + 13;
                GameState.tileIndexC = 1;
                GameState.tileIndexD = 10;
                GameState.tileIndexE = 0;
                GameState.tileIndexH = 2;
                if (Draw.frameCycle == 0) {
                    GameState.tileIndexD = 13;
                    GameState.tileIndexC = 0;
                    GameState.effectVisible = 0;
                    return;
                }
                return;
            case 5:
                GameState.effectVisible = 1;
                GameState.animId = 16;
                GameState.tileIndexC = 1;
                GameState.tileIndexD = 13;
                GameState.tileIndexE = 0;
                GameState.tileIndexH = 4;
                if (GameState.rotateCount != 0 && GameState.rotateCount != 2 && GameState.rotateCount != 4 && GameState.rotateCount != 6 && GameState.rotateCount != 7) {
                    if (GameState.rotateCount != 1 && GameState.rotateCount != 5) {
                        if (GameState.rotateCount == 9) {
                            GameState.tileIndexC = 0;
                            GameState.tileIndexD = 10;
                            GameState.tileIndexH = 1;
                            GameState.effectFrame = 15;
                            return;
                        }
                        GameState.effectVisible = 1;
                        return;
                    }
                    GameState.tileIndexH = 3;
                    GameState.effectFrame = 5;
                    return;
                }
                GameState.tileIndexH = 3;
                GameState.effectFrame = 4;
                return;
            case 6:
                GameState.effectVisible = 0;
                GameState.animId = 12;
                GameState.tileIndexC = 1;
                GameState.tileIndexD = 13;
                GameState.tileIndexE = 0;
                if (Draw.stepCycle == 0) {
                    GameState.tileIndexH = 3;
                    return;
                }
                GameState.tileIndexH = 4;
                return;
            case 7:
                GameState.effectVisible = 0;
                GameState.animId = 14;
                GameState.tileIndexC = 1;
                GameState.tileIndexD = 13;
                GameState.tileIndexE = 0;
                if (GameState.menuSpacing == 0) {
                    GameState.tileIndexH = 3;
                    return;
                }
                GameState.tileIndexH = 4;
                return;
            case 8:
                GameState.effectVisible = 1;
                GameState.animId = 11;
                GameState.tileIndexC = 1;
                GameState.tileIndexD = 9;
                GameState.tileIndexE = 0;
                GameState.tileIndexH = 3;
                if (Draw.stepCycle != 2 && Draw.stepCycle != 3) {
                    GameState.tileIndexC = 0;
                    GameState.effectVisible = 0;
                    return;
                }
                GameState.effectFrame = Draw.stepCycle + 2;
                return;
            case 9:
                GameState.effectVisible = 1;
                GameState.animId = 0;
                GameState.effectFrame = Draw.frameCycle + 22;
                GameState.tileIndexC = Draw.blink;
                GameState.tileIndexD = 7;
                GameState.tileIndexE = 0;
                GameState.tileIndexH = 0;
                if (Draw.frameCycle == 2) {
                    GameState.effectVisible = 0;
                    return;
                }
                return;
            case 10:
                GameState.effectVisible = 0;
                GameState.tileIndexC = 0;
                GameState.tileIndexD = 13;
                GameState.tileIndexE = 0;
                GameState.tileIndexH = 1;
                GameState.animId = 15;
                return;
            case 11:
                GameState.effectVisible = 1;
                GameState.animId = 6;
                GameState.tileIndexC = 0;
                GameState.tileIndexD = 13;
                GameState.tileIndexE = 0;
                GameState.tileIndexH = 4;
                if (GameState.b2bCount >= 7) {
                    GameState.effectFrame = 16;
                    return;
                }
                GameState.effectFrame = 17;
                return;
            case 12:
                GameState.effectVisible = 1;
                GameState.animId = 7;
                GameState.tileIndexC = 0;
                GameState.tileIndexD = 13;
                GameState.tileIndexE = 0;
                GameState.tileIndexH = 2;
                if (Draw.stepCycle != 2 && Draw.stepCycle != 3) {
                    if (Draw.stepCycle != 4 && Draw.stepCycle != 5) {
                        GameState.effectVisible = 0;
                        return;
                    }
                    GameState.effectFrame = 13;
                    return;
                }
                GameState.effectFrame = 12;
                return;
            case 13:
                GameState.effectVisible = 1;
                GameState.animId = 1;
                GameState.tileIndexC = Draw.blink;
                GameState.tileIndexD = Draw.blink + 7;
                GameState.tileIndexE = 0;
                GameState.tileIndexH = 0;
                GameState.effectFrame = Draw.blink + 6;
                return;
            case 14:
                GameState.effectVisible = 1;
                GameState.animId = 5;
                GameState.tileIndexC = Draw.blink;
                GameState.tileIndexE = 0;
                GameState.tileIndexH = 0;
                if (Draw.stepCycle != 2 && Draw.stepCycle != 3) {
                    GameState.effectVisible = 0;
                    return;
                }
                GameState.effectFrame = Draw.stepCycle + 18;
                return;
            case 15:
                GameState.effectVisible = 1;
                GameState.animId = 9;
                GameState.tileIndexD = 13;
                GameState.tileIndexE = 0;
                GameState.tileIndexH = 1;
                if (Draw.stepCycle != 2 && Draw.stepCycle != 3) {
                    GameState.tileIndexC = 1;
                    GameState.effectVisible = 0;
                    return;
                }
                GameState.tileIndexC = 0;
                GameState.effectFrame = 2;
                return;
            case 16:
                GameState.effectVisible = 0;
                GameState.animId = 2;
                GameState.tileIndexC = Draw.blink;
                GameState.tileIndexD = Draw.blink + 9;
                GameState.tileIndexE = 0;
                GameState.tileIndexH = 2;
                return;
            case 17:
                GameState.effectVisible = 0;
                GameState.animId = 3;
                GameState.tileIndexC = Draw.blink;
                GameState.tileIndexD = Draw.frameCycle + 9;
                GameState.tileIndexE = 0;
                GameState.tileIndexH = 2;
                return;
            case 18:
                GameState.effectVisible = 1;
                GameState.animId = 8;
                GameState.tileIndexD = 13;
                GameState.tileIndexE = 0;
                GameState.tileIndexH = 1;
                if (Draw.stepCycle != 2 && Draw.stepCycle != 3) {
                    GameState.effectVisible = 0;
                    GameState.tileIndexC = 1;
                    return;
                }
                GameState.effectFrame = Draw.stepCycle + 8;
                GameState.tileIndexC = 0;
                return;
            case 19:
                GameState.effectVisible = 1;
                GameState.animId = 4;
                GameState.effectFrame = Draw.blink + 2;
                GameState.tileIndexC = Draw.blink;
                GameState.tileIndexD = Draw.blink + 10;
                break;
            case 20:
                GameState.effectVisible = 1;
                GameState.animId = 10;
                GameState.tileIndexD = 13;
                GameState.tileIndexE = 0;
                if (Draw.stepCycle != 2 && Draw.stepCycle != 3) {
                    GameState.effectVisible = 0;
                    GameState.tileIndexC = 0;
                    GameState.tileIndexH = 1;
                    return;
                }
                GameState.effectFrame = Draw.stepCycle + 6;
                GameState.tileIndexC = 1;
                GameState.tileIndexH = 0;
                return;
            case 21:
                GameState.effectVisible = 1;
                GameState.animId = 0;
                GameState.effectFrame = Draw.frameCycle + 18;
                GameState.tileIndexC = 0;
                GameState.tileIndexD = 13;
                GameState.tileIndexE = 0;
                GameState.tileIndexH = 1;
                if (Draw.frameCycle == 2) {
                    GameState.effectVisible = 0;
                    return;
                }
                return;
            case 22:
                GameState.effectVisible = 1;
                GameState.animId = 0;
                GameState.effectFrame = Draw.frameCycle + 18;
                GameState.tileIndexC = Draw.blink;
                GameState.tileIndexD = 10 + (Draw.blink << 2);
                GameState.tileIndexE = 0;
                GameState.tileIndexH = 0;
                if (Draw.frameCycle == 2) {
                    GameState.effectVisible = 0;
                }
                GameState.tileIndexC = Draw.blink;
                GameState.tileIndexD = Draw.blink + 10;
                break;
            case 23:
                GameState.effectVisible = 0;
                GameState.animId = 12;
                GameState.tileIndexC = 1;
                GameState.tileIndexD = 13;
                GameState.tileIndexE = 0;
                if (Draw.stepCycle == 0) {
                    GameState.tileIndexH = 3;
                    return;
                }
                GameState.tileIndexH = 4;
                return;
            case 24:
                GameState.animId = 2;
                GameState.tileIndexC = Draw.blink;
                if (GameState.spawnCount < 5) {
                    GameState.tileIndexD = 13;
                }
                if (GameState.spawnCount >= 5) {
                    GameState.tileIndexD = 7;
                }
                GameState.tileIndexE = 0;
                GameState.tileIndexH = 2;
                return;
            case 25:
                GameState.animId = 2;
                GameState.tileIndexC = Draw.blink;
                if (GameState.spawnCount < 5) {
                    GameState.tileIndexD = 14;
                }
                if (GameState.spawnCount >= 5) {
                    GameState.tileIndexD = 15;
                }
                GameState.tileIndexE = 0;
                if (Draw.stepCycle == 0) {
                    GameState.tileIndexH = 3;
                    return;
                }
                GameState.tileIndexH = 4;
                return;
            case 26:
                GameState.animId = 2;
                GameState.tileIndexC = Draw.blink;
                if (GameState.spawnCount < 5) {
                    GameState.tileIndexD = 14;
                }
                if (GameState.spawnCount >= 5) {
                    GameState.tileIndexD = 15;
                }
                GameState.tileIndexE = 0;
                if (Draw.stepCycle == 0) {
                    GameState.tileIndexH = 3;
                    return;
                }
                GameState.tileIndexH = 4;
                return;
            case 27:
                GameState.effectVisible = 0;
                GameState.animId = 0;
                GameState.tileIndexC = Draw.blink;
                if (Draw.blink == 1) {
                    GameState.tileIndexD = 10;
                    break;
                }
                GameState.tileIndexD = 13;
                break;
            default:
                return;
        }
        GameState.tileIndexE = 0;
        GameState.tileIndexH = 0;
    }

    final void drawHud() {
        Draw.setRgb(188, 181, 167);
        Draw.fillRect(37 + GameState.lockCount, GameState.dropCount - 28, GameState.levelCount - 2, GameState.dropCount - 2);
        for (int i = 0; i < 3; i++) {
            Draw.drawSprite(GameState.lockCount, GameState.dropCount - 34, GameState.hudSprites[i]);
        }
        Draw.drawSprite(GameState.levelCount, GameState.dropCount, GameState.hudSprites[3]);
        if (GameState.musicFlag == 2 && GameState.tileHeightA != 5) {
            for (int button = 0; button <= 3; button++) {
                // Tutorial stages (9 and below) raise the button to press by 1 px on blink frames.
                // This is off when statD or statG is 1, an event is up, or tileHeightA is set.
                if (GameState.statE <= 9) {
                    int offset = button;
                    GameState.hintOffset = 0;
                    if (Draw.blink == 1 && GameState.statD != 1 && GameState.statG != 1 && GameState.previewY == 0 && GameState.tileHeightA == 0) {
                        switch (GameState.statE) {
                            case 1:
                                if (GameState.barPage >= 6 && GameState.barPage + offset >= 9) {
                                    GameState.hintOffset++;
                                }
                                break;
                            case 2:
                                if (GameState.popupOpen == 0 && GameState.barPage >= 5 && GameState.barPage + offset == 8) {
                                    GameState.hintOffset++;
                                }
                                break;
                            case 3:
                                if (GameState.barPage <= 4 && GameState.barPage + offset == 1) {
                                    GameState.hintOffset++;
                                }
                                break;
                            case 4:
                            case 5:
                            case 6:
                                if (GameState.statH == 0 && GameState.barPage <= 2 && GameState.barPage + offset == 2) {
                                    GameState.hintOffset++;
                                }
                                break;
                            case 7:
                            case 8:
                                if (GameState.statH == 0 && GameState.barPage <= 3 && GameState.barPage + offset == 3) {
                                    GameState.hintOffset++;
                                }
                                break;
                            case 9:
                                if (GameState.statH == 0 && GameState.barPage >= 3 && GameState.barPage <= 7 && GameState.barPage + offset == 4) {
                                    GameState.hintOffset++;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Button sprites are offset by barPage; the highlighted set starts 10 later.
                if (GameState.barColumn == button) {
                    Draw.drawSprite(40 + GameState.lockCount + button * 19, GameState.dropCount - GameState.hintOffset - 26, button + 448 + GameState.barPage);
                } else {
                    Draw.drawSprite(40 + GameState.lockCount + button * 19, GameState.dropCount - GameState.hintOffset - 26, button + 438 + GameState.barPage);
                }
            }
            Draw.setRgb(148, 140, 123);
            Draw.setTextColor(3);
            Draw.drawTextBox(1 + GameState.lockCount + 40, 1 + GameState.clearCount + 135 + 4, 40, 766 + GameState.barColumn + GameState.barPage, 2, 21);
            Draw.setTextColor(0);
            Draw.drawTextBox(GameState.lockCount + 40, GameState.clearCount + 135 + 4, 40, 766 + GameState.barColumn + GameState.barPage, 2, 21);
            if (GameState.statE <= 9) {
                GameState.hintOffset = 0;
                if (Draw.blink == 1 && GameState.statD != 1 && GameState.statG != 1 && GameState.previewY == 0 && GameState.tileHeightA == 0) {
                    switch (GameState.statE) {
                        case 3:
                            if (GameState.barPage > 1) {
                                GameState.hintOffset++;
                            }
                            break;
                        case 4:
                        case 5:
                        case 6:
                            if (GameState.statH == 0 && GameState.barPage > 2) {
                                GameState.hintOffset++;
                            }
                            break;
                        case 7:
                        case 8:
                            if (GameState.statH == 0 && GameState.barPage > 3) {
                                GameState.hintOffset++;
                            }
                            break;
                        case 9:
                            if (GameState.tileStartA < 1 && GameState.statH == 0 && GameState.barPage == 6) {
                                GameState.hintOffset++;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            Draw.drawSprite(34 + GameState.lockCount - GameState.hintOffset, GameState.dropCount - 29, 492);
            if (GameState.statE <= 9) {
                GameState.hintOffset = 0;
                if (Draw.blink == 0 && GameState.statD != 1 && GameState.statG != 1 && GameState.previewY == 0 && GameState.tileHeightA == 0) {
                    switch (GameState.statE) {
                        case 0:
                            GameState.hintOffset++;
                            break;
                        case 1:
                            if (GameState.barPage < 6) {
                                GameState.hintOffset++;
                            }
                            break;
                        case 2:
                            if (GameState.barPage < 5) {
                                GameState.hintOffset++;
                            }
                            break;
                        case 9:
                            if (GameState.statH == 0 && GameState.barPage == 0) {
                                GameState.hintOffset++;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            Draw.drawSprite(118 + GameState.lockCount + GameState.hintOffset, GameState.dropCount - 29, 493);
            String money = String.valueOf(GameState.boardRight);
            // The money box fits the string, with 3 px of padding on each side.
            int boxW = Draw.moneyFont.stringWidth(money) + 6;
            int boxH = Draw.moneyFont.lineHeight() + 3;
            int boxX = GameState.lockCount + 3;
            int boxY = GameState.dropCount - 30 - boxH;
            drawBorderBox(boxX, boxY, boxX + boxW, boxY + boxH, 0, 3);
            Draw.moneyFont.drawString(Draw.graphics, money, boxX + 5, boxY + 2, 20);
            if (GameState.popupOpen > 0) {
                Draw.setTextColor(3);
                BitmapFont font;
                int lineH = (font = Draw.currentFont()).lineHeight();
                int firstW = font.stringWidth(Texts.get(776));
                int secondW = font.stringWidth(Texts.get(777));
                if (firstW > secondW) {
                    secondW = firstW;
                }
                // The popup is as wide as the wider option plus 16 px and ends at popupY. It is
                // pushed left to stay 3 px inside levelCount.
                int popupW = secondW + 16;
                int popupX = GameState.lockCount + GameState.popupX - popupW / 2;
                int popupY = GameState.clearCount + GameState.popupY - lineH * 2 - 8;
                if (popupX + popupW > GameState.levelCount - 3) {
                    popupX = GameState.levelCount - 3 - popupW;
                }
                Draw.setColorValue(16314843);
                Draw.fillRect(popupX, popupY, popupX + popupW, GameState.clearCount + GameState.popupY);
                Draw.setColorValue(0);
                Draw.drawRect(popupX, popupY, popupX + popupW, GameState.clearCount + GameState.popupY);
                popupX += 4;
                popupW -= 8;
                popupY += 4;
                for (int option = 0; option < 2; option++) {
                    if (option == GameState.popupCursor) {
                        Draw.setColorValue(12104091);
                        Draw.fillRect(popupX, popupY, popupX + popupW, popupY + lineH);
                    }
                    Draw.drawTextId(popupX + popupW / 2, popupY, option + 776, 17);
                    popupY += lineH;
                }
            }
        } else if (GameState.musicFlag == 2 && GameState.tileHeightA == 5) {
            int textId;
            // Same disable tests as drawCategoryMenu. Tabs disabled by item or stage show 427 +
            // tab; other locked tabs show 435 + tab; the rest show 422 + tab.
            if (GameState.cellGap == 2 && GameState.moveSound == 0 || GameState.cellGap == 3 && GameState.menuSound == 0 || GameState.cellGap == 4 && GameState.gameOverSound == 0 || GameState.cellGap == 0 && GameState.statE <= 9) {
                textId = 422 + (GameState.cellGap + 5);
            } else if (GameState.miniGameLocked[GameState.cellGap] == 0) {
                textId = 422 + GameState.cellGap;
            } else {
                textId = 422 + (GameState.cellGap + 13);
            }
            drawBottomText(textId, 0);
            GameState.lastIndexA = 765;
            GameState.lastIndexB = 762;
        } else {
            GameScreen screen = this;
            int unusedIndex = 0;
            switch (GameState.musicFlag) {
                case 3:
                    {
                        int textId;
                        if (GameState.sfxEndB == 4) {
                            textId = 456;
                        } else {
                            textId = 440 + GameState.padPatternB;
                        }
                        drawBottomText(textId, 0);
                        break;
                    }
                case 4:
                    if (GameState.sfxEndB == 4) {
                        drawBottomText(457 + GameState.padPatternB, 0);
                        break;
                    }
                    drawBottomText(475 + GameState.padPatternB, 2);
                    drawMiniHud();
                    break;
                case 5:
                    if (GameState.sfxEndB == 0) {
                        drawBottomText(457 + GameState.padPatternB, 0);
                        break;
                    }
                    drawBottomText(475 + GameState.padPatternB, 2);
                    drawMiniHud();
                    break;
                case 6:
                    {
                        if (GameState.sfxEndB == 0) {
                            drawBottomText(GameState.padPatternB, 0);
                            break;
                        }
                        drawBottomText(475 + GameState.padPatternB, 2);
                        Draw.drawSprite(37 + GameState.lockCount, GameState.dropCount - 35, GameState.miniHudSprites[7]);
                        Draw.setColor(21);
                        Draw.fillRect(58 + GameState.lockCount, GameState.dropCount - 29, 58 + GameState.musicBar + GameState.lockCount, GameState.dropCount - 29 - 1 + SpriteSizes.spriteHeight(517));
                        Draw.drawSprite(58 + GameState.lockCount, GameState.dropCount - 29, GameState.miniHudSprites[4]);
                        Draw.drawSprite(75 + GameState.lockCount, GameState.clearCount + 2 + 10, GameState.miniHudSprites[2]);
                        Draw.numberFont.drawString(Draw.graphics, String.valueOf(GameState.voiceVolume), GameState.levelCount - 5, GameState.clearCount + 12, 24);
                        Draw.drawSprite(75 + GameState.lockCount, GameState.clearCount + 2, GameState.miniHudSprites[9]);
                        Draw.numberFont.drawString(Draw.graphics, String.valueOf(GameState.statBuffer[5]), GameState.levelCount - 5, GameState.clearCount + 2, 24);
                        break;
                    }
                case 7:
                    {
                        if (GameState.sfxEndB == 0) {
                            drawBottomText(GameState.padPatternB, 0);
                            break;
                        }
                        drawBottomText(475 + GameState.padPatternB, 2);
                        Draw.drawSprite(90 + GameState.lockCount, GameState.dropCount - 27, GameState.miniHudSprites[0]);
                        Draw.drawSprite(40 + GameState.lockCount, GameState.dropCount - 35, GameState.miniHudSprites[8]);
                        Draw.drawSprite(75 + GameState.lockCount, GameState.clearCount + 2, GameState.miniHudSprites[9]);
                        Draw.numberFont.drawString(Draw.graphics, String.valueOf(GameState.musicTempo), GameState.levelCount - 5, GameState.dropCount - 27, 24);
                        Draw.numberFont.drawString(Draw.graphics, String.valueOf(GameState.sfxEndD), GameState.lockCount + 70, GameState.dropCount - 27, 24);
                        Draw.numberFont.drawString(Draw.graphics, String.valueOf(GameState.statBuffer[6]), GameState.levelCount - 5, GameState.clearCount + 2, 24);
                        break;
                    }
                default:
                    break;
            }
        }
        // From menuX 6 on, a fixed sprite replaces the face.
        if (GameState.menuX >= 6) {
            Draw.drawSprite(0 + GameState.lockCount, GameState.dropCount - 60, GameState.hudSprites[6]);
        } else {
            if (GameState.optionIndex != 1) {
                GameScreen screen = this;
                Draw.drawSprite(5 + GameState.lockCount, GameState.dropCount - 24, GameState.faceSprites[0]);
                if (GameState.tileIndexC == 0) {
                    Draw.drawSprite(5 + GameState.lockCount, GameState.dropCount - 24, GameState.faceSprites[1]);
                }
                if (GameState.tileIndexC == 1) {
                    Draw.drawSprite(5 + GameState.lockCount, GameState.dropCount - 24, GameState.faceSprites[2]);
                }
                // tileIndexD 255 draws no face layer.
                if (GameState.tileIndexD < 255) {
                    Draw.drawSprite(5 + GameState.lockCount, GameState.dropCount - 24, GameState.faceSprites[GameState.tileIndexD]);
                }
                if (GameState.effectVisible == 1 && GameState.menuX != 3) {
                    if (GameState.effectVisible == 1 && GameState.effectFrame != 22 && GameState.effectFrame != 23) {
                        Draw.drawSprite(5 + GameState.petShiftX + GameState.lockCount + 25, GameState.dropCount - 24, GameState.petEffectSprites[GameState.effectFrame]);
                    }
                    if (GameState.effectFrame != 2 && GameState.effectFrame != 22 && GameState.effectFrame != 23 && (GameState.menuY == 23 || GameState.menuY == 11 || GameState.menuY == 12 || GameState.menuY == 26)
                            && GameState.spawnCount <= 3) {
                        Draw.drawSprite(5 + GameState.lockCount, GameState.dropCount - 24 + (GameState.spawnCount << 2), GameState.faceSprites[12]);
                    }
                }
                Draw.drawSprite(5 + GameState.lockCount, 0 + GameState.dropCount - 24, GameState.faceSprites[3]);
                if (GameState.tileIndexF == 1) {
                    Draw.drawSprite(5 + GameState.lockCount, GameState.dropCount - 24, GameState.faceSprites[4]);
                }
                if (GameState.tileIndexG == 1) {
                    Draw.drawSprite(5 + GameState.lockCount, GameState.dropCount - 24, GameState.faceSprites[5]);
                }
                if (GameState.tileIndexG == 2) {
                    Draw.drawSprite(5 + GameState.lockCount, GameState.dropCount - 24, GameState.faceSprites[6]);
                }
                switch (GameState.statA) {
                    case 0:
                        for (int i = 0; i <= 3; i++) {
                            Draw.drawSprite(5 + GameState.lockCount, GameState.dropCount - 24, GameState.accessorySprites[i]);
                        }
                        break;
                    case 1:
                        for (int i = 0; i <= 3; i++) {
                            Draw.drawSprite(5 + GameState.lockCount, GameState.dropCount - 24, GameState.accessorySprites[i + 4]);
                        }
                        break;
                    case 3:
                        Draw.drawSprite(5 + GameState.lockCount, GameState.dropCount - 24, GameState.accessorySprites[8]);
                        break;
                    case 4:
                        Draw.drawSprite(5 + GameState.lockCount, GameState.dropCount - 24, GameState.accessorySprites[9]);
                        Draw.drawSpriteFlipped(5 + GameState.lockCount, GameState.dropCount - 24, GameState.accessorySprites[9], 1);
                        break;
                    case 5:
                        Draw.drawSprite(5 + GameState.lockCount, GameState.dropCount - 24, GameState.accessorySprites[10]);
                        Draw.drawSpriteFlipped(5 + GameState.lockCount, GameState.dropCount - 24, GameState.accessorySprites[10], 1);
                        break;
                    default:
                        break;
                }
            }
            // hiScoreC runs to 60 and then rests at -1.
            if (GameState.hiScoreC != -1 && ++GameState.hiScoreC >= 60) {
                GameState.hiScoreC = -1;
            }
        }
        // Right soft key 760 unless a menu, dialog or popup is open, or tileHeightA is 1, 5, or 10
        // and up.
        if (GameState.tileHeightA != 1 && GameState.tileHeightA != 5 && GameState.tileHeightA < 10 && GameState.menuScroll == 0 && GameState.sfxPitchD == 0 && GameState.optionIndex == 0) {
            GameState.lastIndexB = 760;
        }
    }

    final void drawStoryIntro() {
        GameState.replayIndex += 2;
        // replayIndex grows by 2 per frame; the label appears once drawTextReveal returns true.
        if (Draw.drawTextReveal(GameState.softDropCount, GameState.clearCount + 3, 732, GameState.replayIndex, 17)) {
            Draw.setTextStyle(3, 20);
            drawLabel(Texts.get(737), GameState.softDropCount - 47, GameState.clearCount + 10, 94, Draw.pageFont);
        }
        GameState.lastIndexA = 758;
        GameState.lastIndexB = -1;
    }

    static void drawStory() {
        Draw.drawSprite(GameState.lockCount, GameState.clearCount, 732 + GameState.undoCount);
        if (GameState.redoCount == 738 || GameState.redoCount == 739 || GameState.redoCount == 740) {
            Draw.drawSprite(GameState.lockCount, GameState.clearCount, 735);
        }
        if (GameState.redoCount == 738 || GameState.redoCount == 740) {
            Draw.drawSprite(GameState.lockCount, GameState.clearCount, 736);
        }
        if (GameState.redoCount == 740) {
            Draw.drawSprite(GameState.lockCount, GameState.clearCount, 737);
        }
        int boxY = GameState.clearCount + Draw.blink + 86;
        drawPanel(GameState.lockCount + 15, boxY, GameState.lockCount + 110, boxY + 18);
        Draw.setTextStyle(3, 20);
        Draw.drawTextBox(GameState.lockCount + 15 + 10, boxY + 9, 75, GameState.redoCount, 1, 16);
        if (--GameState.replayIndex < 0) {
            GameState.replayIndex = 0;
        }
        if (GameState.redoCount == 738) {
            GameState.lastIndexA = 763;
            GameState.lastIndexB = 764;
            return;
        }
        GameState.lastIndexA = 757;
    }

    static void drawStoryEnd() {
        if (GameState.redoCount != 744) {
            Draw.drawSprite(GameState.lockCount, GameState.clearCount, 732 + GameState.undoCount);
            if (GameState.redoCount == 742 || GameState.redoCount == 743) {
                Draw.drawSprite(GameState.softDropCount, GameState.clearCount, 741);
            }
            if (GameState.redoCount == 745) {
                Draw.drawSprite(GameState.softDropCount, GameState.clearCount, 739);
            }
            if (GameState.redoCount == 746) {
                Draw.drawSprite(GameState.softDropCount, GameState.clearCount, 740);
            }
            int boxY = GameState.clearCount + Draw.blink + 86;
            drawPanel(GameState.lockCount + 15, boxY, GameState.lockCount + 110, boxY + 18);
            Draw.setTextStyle(3, 20);
            Draw.drawTextBox(GameState.lockCount + 15 + 10, boxY + 9, 75, GameState.redoCount, 1, 16);
            if (--GameState.replayIndex < 0) {
                GameState.replayIndex = 0;
            }
        } else {
            // Text 744 flies a sprite 3 px right and 6 px up per frame until it is past x 90 and
            // above y 55. Then the next text starts with replayIndex 3.
            if (GameState.tileWidthA > 90 && GameState.tileWidthB < 55) {
                GameState.redoCount++;
                GameState.replayIndex = 3;
            } else {
                GameState.tileWidthA += 3;
                GameState.tileWidthB -= 6;
            }
            Draw.drawSprite(GameState.tileWidthA + GameState.lockCount, GameState.tileWidthB + GameState.clearCount, 742);
        }
        if (GameState.redoCount == 742) {
            GameState.lastIndexA = 763;
            GameState.lastIndexB = 764;
            return;
        }
        GameState.lastIndexA = 757;
    }

    /**
     * loading 1 makes drawOptions show a confirmation instead of the list.
     */
    static int loading = 0;
    /**
     * 600 shorts hold up to 300 lines of start and end.
     */
    static short[] pageSegs = new short[600];
    static int pageSegCount;
    static String pageText;
    static int pageCount;
    static int pageIndex;
    private static int pageLines;

}
