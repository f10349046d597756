class GameScreen extends Draw {

    /**
     * Cached wrap result of drawMessage as start/end index pairs, so 20 shorts hold at most 10
     * lines; wrapText stops writing once the array is full, and text past that point is not shown.
     */
    private static short[] msgSegments = new short[20];
    /**
     * Number of lines in msgSegments, as returned by wrapText; drawMessage sizes its panel from it
     * even when msgText is null.
     */
    private static int msgLineCount;
    /**
     * The string last wrapped by drawMessage, compared by reference: an equal but distinct String
     * object is wrapped again, while the same object reuses the cached segments.
     */
    private static String msgText;

    /**
     * Text last passed to drawLabel; the instance method rewraps on every call, so this only holds
     * the string that labelSegments index into while the lines are drawn.
     */
    private String labelText;
    /**
     * Line count from the last wrapText call made by drawLabel.
     */
    private int labelLines;
    /**
     * Start/end pairs for drawLabel, room for 10 lines of text.
     */
    private short[] labelSegments = new short[20];

    /**
     * Records of 4 shorts: x, y, next cardStates and hitFlag, picked by cardStates 300..302 in
     * drawConveyor.
     */
    private static short[] hitZones = new short[] {
        10, 10, 301, 1, 6, 6, 302, 1, 0, -3, 302, 0
    };
    /**
     * 2 bytes per frame (sprite index, y offset) and 4 frames per miniDirection, read by
     * drawCatcherAnim.
     */
    private static byte[] frameTable = new byte[] {
        0, -5, 1, 0, 2, 0, 1, 0, 2, 0,
        0, -15, 3, -28, 3, -15, 2, 0, 0, -20, 3, -43, 3, -20
    };
    /**
     * An x, y pair per miniPos, read by drawAimLine.
     */
    private static byte[] cursorOffsets = new byte[] {
        -21, -3, -16, -15, -12, -23, -6, -22, -2, -23
    };

    /**
     * Title segments for drawMenuDialog, written with flags 1, so each line takes three shorts
     * (start, end, pixel width) and 30 shorts hold 10 lines.
     */
    private static short[] menuSegments = new short[30];
    /**
     * Lines in menuSegments; kept between calls together with menuTitle and reused while the same
     * title object is passed.
     */
    private static int menuLineCount;
    /**
     * Title whose wrapping is cached; compared by reference, so a newly built String with the same
     * text is wrapped again and the box width recomputed.
     */
    private static String menuTitle;
    /**
     * Box width worked out when the title was last wrapped; it is 100 unless a selectable title
     * has a line wider than 80 px.
     */
    private static int menuWidth;

    /**
     * Segments for the detail text under the title, rewrapped on every drawMenuDialog call as
     * start, end and width triples at the cached box width less 20.
     */
    private static short[] subSegments = new short[30];
    /**
     * Detail line count; drawMenuDialog zeroes it each call before wrapping, so a null detail
     * draws no second block and no divider.
     */
    private static int subLineCount;
    /**
     * Detail text that the subSegments indices refer to while its lines are drawn.
     */
    private static String subText;

    /**
     * Applies the gain bonusPoints to bar targetCategory - 1 (targetCategory is the 1-based category chosen by
     * chooseTarget) and starts the status bar animation.
     */
    static void applyItemGain() {
        // The bar shown is the one for the category just used; targetCategory must be at least 1
        // here, or every index below would be -1.
        GameState.barIndex = GameState.targetCategory - 1;
        // barShown keeps the pre-gain length in pixels, e.g. a stat of 40 gives 40 * 30 / 100 =
        // 12, so drawStatusBar can draw the growth from 12 px up to the new length.
        GameState.barShown = GameState.petStats[GameState.targetCategory - 1] * 30 / 100;
        GameState.barTimer = 0;
        // The gain is added only after barShown is taken, so the difference between the two
        // lengths is exactly what drawStatusBar highlights. Example: 95 plus bonusPoints 10 is
        // 105, and the check below stores 100.
        GameState.petStats[GameState.targetCategory - 1] += GameState.bonusPoints;
        if (GameState.petStats[GameState.targetCategory - 1] > 100) {
            GameState.petStats[GameState.targetCategory - 1] = 100;
        }
        // animState 0 is read by applyAction, whose case 0 sets animId 0 and hides the effect
        // sprite, ending whatever action animation was running.
        GameState.animState = 0;
    }

    /**
     * Picks the floor item the pet goes for next. itemJobs packs an item id's category and
     * weight as category * 100 + weight; for example 305 is category 3, weight 5. The pick is left
     * in targetSlot (entry index), bonusPoints (weight) and targetCategory (category).
     */
    static void chooseTarget() {
        // Nothing happens, and no field changes, while petState is 4, 6 or 7.
        if (GameState.petState != 7 && GameState.petState != 6 && GameState.petState != 4) {
            // bonusPoints 0 means nothing chosen. An item of weight 0 can never be chosen, because every
            // test below is strictly less than.
            GameState.targetSlot = 0;
            GameState.bonusPoints = 0;
            // The scan ends at the first 255 entry as well as at itemCapacity, so entries after an
            // empty one are never looked at.
            for (int i = 0; i < GameState.itemCapacity && GameState.itemIds[i] != 255; i++) {
                // Only entries with itemPlacement 1 are considered here. The id 36 branch further
                // down is the one case taken with itemPlacement 0.
                if (GameState.itemPlacement[i] == 1) {
                    // Main rule: the category must be lowestStat + 1. A heavier item replaces the
                    // current pick. A lighter one still takes over when randomInt(50) returns 1,
                    // and that also ends the scan.
                    if (GameState.itemJobs[GameState.itemIds[i]] / 100 == GameState.lowestStat + 1) {
                        // The weight is the packed value minus its hundreds: 305 - 300 = 5. The
                        // test is strictly less than, so when two items weigh the same the earlier
                        // entry stays picked.
                        if (GameState.bonusPoints < GameState.itemJobs[GameState.itemIds[i]] - GameState.itemJobs[GameState.itemIds[i]] / 100 * 100) {
                            GameState.targetSlot = i;
                            GameState.bonusPoints = GameState.itemJobs[GameState.itemIds[i]] - GameState.itemJobs[GameState.itemIds[i]] / 100 * 100;
                            GameState.targetCategory = GameState.itemJobs[GameState.itemIds[i]] / 100;
                            // A heavier pick can also end the scan on the same random test, but
                            // never while lowestStat is 0. At lowestStat 0 the scan goes on, so category 4
                            // items below are still seen.
                            if (Draw.randomInt(50) == 1 && GameState.lowestStat != 0) {
                                break;
                            }
                        } else if (Draw.randomInt(50) == 1) {
                            // A lighter or equally heavy item still takes over when randomInt(50)
                            // returns 1, and the scan then stops, so later entries are not looked
                            // at even if they are heavier.
                            GameState.targetSlot = i;
                            GameState.bonusPoints = GameState.itemJobs[GameState.itemIds[i]] - GameState.itemJobs[GameState.itemIds[i]] / 100 * 100;
                            GameState.targetCategory = GameState.itemJobs[GameState.itemIds[i]] / 100;
                            break;
                        }
                    }
                    // At lowestStat 0, category 4 items are eligible too, but only against a quarter
                    // of their weight. For example, weight 40 replaces the current pick only when
                    // that pick weighs under 10. The full weight is then stored.
                    if (GameState.lowestStat == 0 && GameState.itemJobs[GameState.itemIds[i]] / 100 == 4) {
                        // With integer division a weight below 4 gives 0 here, and bonusPoints is
                        // never below 0, so such a category 4 item can only be picked through the
                        // random branch.
                        if (GameState.bonusPoints < (GameState.itemJobs[GameState.itemIds[i]] - GameState.itemJobs[GameState.itemIds[i]] / 100 * 100) / 4) {
                            GameState.targetSlot = i;
                            GameState.bonusPoints = GameState.itemJobs[GameState.itemIds[i]] - GameState.itemJobs[GameState.itemIds[i]] / 100 * 100;
                            // The stored category is 4 even though lowestStat is 0, so
                            // applyItemGain later raises bar 3 (category 4 minus 1), not bar 0.
                            GameState.targetCategory = GameState.itemJobs[GameState.itemIds[i]] / 100;
                            if (Draw.randomInt(50) == 1 && GameState.lowestStat != 0) {
                                break;
                            }
                        } else if (Draw.randomInt(50) == 1) {
                            GameState.targetSlot = i;
                            GameState.bonusPoints = GameState.itemJobs[GameState.itemIds[i]] - GameState.itemJobs[GameState.itemIds[i]] / 100 * 100;
                            GameState.targetCategory = GameState.itemJobs[GameState.itemIds[i]] / 100;
                            break;
                        }
                    }
                    // At lowestStat 3 the same quarter-weight rule lets ids 29 and 30 compete,
                    // whatever their category.
                    if (GameState.lowestStat == 3 && (GameState.itemIds[i] == 29 || GameState.itemIds[i] == 30)) {
                        // Ids 29 and 30 are tested by id, so their own packed category is what
                        // ends up in targetCategory and decides which bar applyItemGain raises.
                        if (GameState.bonusPoints < (GameState.itemJobs[GameState.itemIds[i]] - GameState.itemJobs[GameState.itemIds[i]] / 100 * 100) / 4) {
                            GameState.targetSlot = i;
                            GameState.bonusPoints = GameState.itemJobs[GameState.itemIds[i]] - GameState.itemJobs[GameState.itemIds[i]] / 100 * 100;
                            GameState.targetCategory = GameState.itemJobs[GameState.itemIds[i]] / 100;
                            if (Draw.randomInt(50) == 1 && GameState.lowestStat != 0) {
                                break;
                            }
                        } else if (Draw.randomInt(50) == 1) {
                            GameState.targetSlot = i;
                            GameState.bonusPoints = GameState.itemJobs[GameState.itemIds[i]] - GameState.itemJobs[GameState.itemIds[i]] / 100 * 100;
                            GameState.targetCategory = GameState.itemJobs[GameState.itemIds[i]] / 100;
                            break;
                        }
                    }
                } else if (GameState.itemPlacement[i] == 0 && GameState.itemIds[i] == 36 && GameState.lowestStat == 2) {
                    // Id 36 competes at full weight, but only while it is not placed
                    // (itemPlacement 0) and only when lowestStat is 2.
                    if (GameState.bonusPoints < GameState.itemJobs[GameState.itemIds[i]] - GameState.itemJobs[GameState.itemIds[i]] / 100 * 100) {
                        GameState.targetSlot = i;
                        GameState.bonusPoints = GameState.itemJobs[GameState.itemIds[i]] - GameState.itemJobs[GameState.itemIds[i]] / 100 * 100;
                        GameState.targetCategory = GameState.itemJobs[GameState.itemIds[i]] / 100;
                        // Unlike the floor branches, the random stop after a heavier id 36 pick
                        // has no lowestStat condition, so it can end the scan at any lowestStat 2
                        // pass.
                        if (Draw.randomInt(50) == 1) {
                            break;
                        }
                    } else if (Draw.randomInt(50) == 1) {
                        GameState.targetSlot = i;
                        GameState.bonusPoints = GameState.itemJobs[GameState.itemIds[i]] - GameState.itemJobs[GameState.itemIds[i]] / 100 * 100;
                        GameState.targetCategory = GameState.itemJobs[GameState.itemIds[i]] / 100;
                        break;
                    }
                }
            }
            // targetSlot starts at 0, so targetSlot >= 0 always holds here. A pick is detected only by bonusPoints
            // > 0.
            if (GameState.targetSlot >= 0 && GameState.bonusPoints > 0) {
                // Id 36 needs no walk. The pet goes straight to petState 4 with actionStep 0 and actionFrame
                // -1; drawItemOverlay draws no action frame while actionFrame is -1.
                if (GameState.itemIds[GameState.targetSlot] == 36) {
                    GameState.petState = 4;
                    GameState.actionStep = 0;
                    GameState.actionFrame = -1;
                    return;
                } else {
                    // Otherwise the walk target is the item's spot: x from itemX, and y from
                    // itemY plus that id's itemStandOffsets offset.
                    GameState.walkTargetX = GameState.itemX[GameState.targetSlot];
                    GameState.walkTargetY = GameState.itemY[GameState.targetSlot] + GameState.itemStandOffsets[GameState.itemIds[GameState.targetSlot]];
                    return;
                }
            } else if (GameState.statAverage > 75) {
                // Nothing was picked and the stat average is above 75: petState 0 is set, which
                // drawActor draws with the idle jitter and the mood effect for high averages.
                GameState.petState = 0;
                return;
            } else {
                // With nothing picked and an average of 75 or less, the pet enters petState 1 with
                // animState 18, whose applyAction case drives the face and effect fields, and the
                // idle period and counter restart.
                GameState.petState = 1;
                GameState.animState = 18;
                GameState.actionStep = 0;
                GameState.actionFrame = -1;
                GameState.idlePeriod = 5;
                GameState.idleCounter = 0;
                // speechType is set to 1 alongside speechId, the field drawWish and drawBubble
                // read to choose what is shown.
                GameState.speechType = 1;
                // speechId keeps the lowestStat that found nothing. drawWish picks text 72 +
                // speechId and drawBubble picks its sprite from it.
                GameState.speechId = GameState.lowestStat;
                return;
            }
        }
    }

    /**
     * Buys the shop's selected id: the category's first id (subMenu), plus the highlighted row
     * (listRow), plus the scroll offset (listOffset). drawShop and drawMessageBox build the
     * same id the same way.
     */
    final void buyItem() {
        // The sum must be a valid index of itemPrices; drawShop and drawMessageBox compute the
        // same id from the same three fields, so what is shown is what is bought.
        int itemId = GameState.subMenu + GameState.listRow + GameState.listOffset;
        // Placement happens only when money, the number the HUD shows in its money box,
        // covers itemPrices[itemId].
        if (GameState.money >= GameState.itemPrices[itemId]) {
            // Compacting and rebuilding storage first makes the arrays and storageSlots agree before
            // a new entry is added, and moves holes toward the front.
            compactSlots();
            assignSlots();
            // slotIndex is the shared GameState field, not a local; after the loop it still points
            // at the entry that got the new id, which the placement code below indexes.
            GameState.slotIndex = 0;
            // The search stops with nothing placed once itemCapacity is reached. For ids above 5 it
            // also stops at an existing copy, so those ids are held at most once; ids 0 to 5 may
            // repeat. The price is taken only when an entry is placed.
            while (GameState.slotIndex < GameState.itemCapacity
                    && (GameState.itemIds[GameState.slotIndex] != itemId || itemId <= 5)) {
                // After compactSlots every hole sits after the last owned entry, so the first 255
                // found is the first free entry and the new id is appended after the items already
                // held.
                if (GameState.itemIds[GameState.slotIndex] == 255) {
                    GameState.itemIds[GameState.slotIndex] = itemId;
                    // The price is paid only here, once per placed entry, so a purchase that finds
                    // no free entry, or meets an existing copy of an id above 5, costs nothing.
                    GameState.money -= GameState.itemPrices[itemId];
                    // Owning 35, 40 and 34 sets the flags that drawCategoryMenu and drawHud test
                    // to enable tabs 2, 3 and 4. Owning 33 sets phoneOwned, which checkPhoneQuest tests
                    // for stage 10.
                    if (itemId == 35) {
                        GameState.miniGame2Unlocked = 1;
                    }
                    if (itemId == 33) {
                        GameState.phoneOwned = 1;
                    }
                    if (itemId == 40) {
                        GameState.miniGame3Unlocked = 1;
                    }
                    if (itemId == 37) {
                        // Ids 37 and 38 record growthClock at purchase. drawEffects draws their
                        // growth overlay from (growthClock - that value) / 3, capped at 3.
                        GameState.growthItems[0] = 37;
                        GameState.growthStarts[0] = GameState.growthClock;
                    }
                    if (itemId == 38) {
                        GameState.growthItems[1] = 38;
                        GameState.growthStarts[1] = GameState.growthClock;
                    }
                    if (itemId == 34) {
                        GameState.miniGame4Unlocked = 1;
                    }
                    // Ids 0 to 5 go into storage when storageSize is above 0, and straight onto
                    // the floor otherwise.
                    if (itemId <= 5) {
                        if (GameState.storageSize > 0) {
                            // slot walks storageSlots from 0 looking for the first empty (255)
                            // place for the new entry's index.
                            int slot = 0;
                            while (true) {
                                // Slots 0 to 2 + (storageSize - 1) * 6 are tried, so
                                // storageSize 1 tries slots 0..2 and storageSize 2 slots 0..8, as
                                // in assignSlots.
                                if (slot > 2 + (GameState.storageSize - 1) * 6) {
                                    break;
                                }
                                // Reaching the last usable slot while it is still occupied means
                                // storage is full, so the new item is put on the floor at 42,105;
                                // the next pass goes past the bound and ends the loop.
                                if (slot == 2 + (GameState.storageSize - 1) * 6 && GameState.storageSlots[slot] != 255) {
                                    GameState.itemPlacement[GameState.slotIndex] = 1;
                                    GameState.itemX[GameState.slotIndex] = 42;
                                    GameState.itemY[GameState.slotIndex] = 105;
                                }
                                // The first empty slot receives the entry index and the loop ends;
                                // this branch does not write itemPlacement.
                                if (GameState.storageSlots[slot] == 255) {
                                    if (GameState.itemIds[GameState.slotIndex] <= 5) {
                                        GameState.storageSlots[slot] = GameState.slotIndex;
                                    }
                                    break;
                                }
                                slot++;
                            }
                        } else {
                            // With no storage the item lands on the floor at 42,105. When petState is
                            // below 6 and lowestStat is 0 or 3, the pet re-picks a target at once, so
                            // it can go for the new item.
                            GameState.itemPlacement[GameState.slotIndex] = 1;
                            GameState.itemX[GameState.slotIndex] = 42;
                            GameState.itemY[GameState.slotIndex] = 105;
                            if (GameState.petState < 6 && (GameState.lowestStat == 0 || GameState.lowestStat == 3)) {
                                GameState.petState = 3;
                                chooseTarget();
                            }
                        }
                    } else if (itemId >= 42 && itemId <= 44) {
                        // Ids 42 to 44, the ones drawDelivery buys, go straight onto the floor at
                        // 84,108. Ids 6 to 41 keep the itemPlacement and position their entry
                        // already had.
                        GameState.itemPlacement[GameState.slotIndex] = 1;
                        GameState.itemX[GameState.slotIndex] = 84;
                        GameState.itemY[GameState.slotIndex] = 108;
                    }
                    // These petStats[4] gains come with a placed purchase only, capped at
                    // 100. Id 18 matches this first branch, so the 14..18 branch below only
                    // takes 14 to 17.
                    if (itemId == 8 || itemId == 10 || itemId == 12 || itemId == 18) {
                        // barTimer 0 restarts drawStatusBar's 8-frame window before barShown
                        // snaps.
                        GameState.petStats[4] += 5;
                        GameState.barTimer = 0;
                    } else if (itemId == 9 || itemId == 11 || itemId == 13) {
                        GameState.petStats[4] += 8;
                        GameState.barTimer = 0;
                    } else if (itemId >= 14 && itemId <= 18) {
                        GameState.petStats[4] += 3;
                        GameState.barTimer = 0;
                    }
                    // Example: 97 plus 5 for id 8 is 102, which is stored as 100. The cap runs on
                    // every placed purchase, even when no gain was added.
                    if (GameState.petStats[4] > 100) {
                        GameState.petStats[4] = 100;
                    }
                    // The recount runs after the id is written, so levelClearX and assetValue
                    // already include the new item when drawStats, drawProfile or drawExpBar next
                    // read them.
                    recountItems();
                    // One entry per purchase. Without this break, ids 0 to 5, which the loop
                    // condition lets repeat, would also fill the next free entry and be paid for
                    // again.
                    break;
                }
                // Advance the shared index; for ids above 5 the loop condition stops as soon as it
                // reaches an entry that already holds the id.
                GameState.slotIndex++;
            }
        }
        // This checks the stage 10 unlock, which depends on the phoneOwned flag set above for id
        // 33.
        checkPhoneQuest();
    }

    /**
     * Fills each 255 hole from the first later entry that is not 255. That entry is then set
     * to 255, with its position and buffer values cleared, so the hole moves toward the end.
     * Entries keep their relative order.
     */
    static void compactSlots() {
        // The last entry has no later entry to pull from, so i stops one short of itemCapacity.
        // Example: ids 3,255,7,255,9 become 3,7,9,255,255 after two moves.
        for (int i = 0; i < GameState.itemCapacity - 1; i++) {
            if (GameState.itemIds[i] == 255) {
                for (int j = i + 1; j < GameState.itemCapacity; j++) {
                    // The first later non-empty entry is moved down and the inner loop ends, so
                    // each hole takes at most one move, and the hole it leaves behind is filled
                    // when i reaches it.
                    if (GameState.itemIds[j] != 255) {
                        // While the pet is going to or using an item (petState 3 or 4), targetSlot must
                        // follow its entry to the new index. Otherwise the pet would aim at
                        // whatever later fills the old index.
                        if ((GameState.petState == 3 || GameState.petState == 4) && GameState.targetSlot == j) {
                            GameState.targetSlot = i;
                        }
                        // Only id, placement and position move. storageSlots still holds the old
                        // entry indices afterwards, which is why buyItem runs assignSlots right
                        // after this.
                        GameState.itemIds[i] = GameState.itemIds[j];
                        GameState.itemPlacement[i] = GameState.itemPlacement[j];
                        GameState.itemX[i] = GameState.itemX[j];
                        GameState.itemY[i] = GameState.itemY[j];
                        GameState.itemIds[j] = 255;
                        GameState.itemPlacement[j] = 0;
                        GameState.itemX[j] = 0;
                        GameState.itemY[j] = 0;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the storage map storageSlots[0..8] from the arrays. storageSize 1 uses the first 3
     * slots and storageSize 2 all 9. Ids 0 to 5 that do not fit are put on the floor at 42,105.
     */
    static void assignSlots() {
        // All nine slots start empty (255), so with storageSize 0 storage stays empty and nothing
        // else changes.
        for (int i = 0; i <= 8; i++) {
            GameState.storageSlots[i] = 255;
        }
        if (GameState.storageSize > 0) {
            int item = 0;
            // Example with storageSize 1 and small ids at entries 0, 2, 4 and 5: slots 0, 1 and 2
            // take entries 0, 2 and 4, then slot 3 reaches the limit and entry 5 goes to the
            // floor.
            for (int slot = 0; slot <= 8; slot++) {
                // 3 + (storageSize - 1) * 6 gives 3 or 9 usable slots. Reaching that slot sends
                // every remaining small item to the floor, and slot = 9 then ends the outer loop.
                if (slot >= 3 + (GameState.storageSize - 1) * 6) {
                    for (; item < GameState.itemCapacity; item++) {
                        // Empty entries and ids above 5 are never stored; only ids 0 to 5 take
                        // part in storage.
                        if (GameState.itemIds[item] == 255 || GameState.itemIds[item] > 5) {
                            continue;
                        }
                        // Outside petState 3 and 4 no entry is reserved. In those two states the
                        // pet's target targetSlot is passed over, so it keeps its current place and
                        // itemPlacement.
                        if (GameState.petState != 3 && GameState.petState != 4) {
                            GameState.itemPlacement[item] = 1;
                            GameState.itemX[item] = 42;
                            GameState.itemY[item] = 105;
                            continue;
                        }
                        // The pet's target keeps its current place and is not moved to the floor
                        // either, so its position stays where the pet is heading.
                        if (GameState.targetSlot == item) {
                            continue;
                        }
                        GameState.itemPlacement[item] = 1;
                        GameState.itemX[item] = 42;
                        GameState.itemY[item] = 105;
                    }
                    slot = 9;
                } else {
                    if (GameState.storageSlots[slot] == 255) {
                        // Searches on from the cursor for the next small entry. itemPlacement is
                        // not checked, so a small item already lying on the floor is pulled back
                        // into storage whenever a slot is free; if none is left the slot stays
                        // 255.
                        for (; item < GameState.itemCapacity; item++) {
                            if (GameState.itemIds[item] == 255 || GameState.itemIds[item] > 5) {
                                continue;
                            }
                            if (GameState.petState != 3 && GameState.petState != 4) {
                                GameState.storageSlots[slot] = item;
                                // itemPlacement 0 takes the stored item off the floor. drawEffects
                                // and drawWallItems only draw entries with itemPlacement 1 or more.
                                GameState.itemPlacement[item] = 0;
                                // Moving the cursor past the stored entry keeps the next slot from
                                // taking the same entry again.
                                item++;
                                break;
                            }
                            // While the pet is going to or using an item, its target is never put
                            // in storage, so the floor item it walks to is not taken away from
                            // under it.
                            if (GameState.targetSlot != item) {
                                GameState.storageSlots[slot] = item;
                                GameState.itemPlacement[item] = 0;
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
     * Recomputes levelClearX as the number of owned ids 6 to 41, and assetValue as their total
     * resale value. drawStats, drawProfile and drawExpBar add assetValue to money.
     */
    static void recountItems() {
        // Both totals are rebuilt from scratch, so calling this twice in a row gives the same
        // result.
        GameState.levelClearX = 0;
        GameState.assetValue = 0;
        for (int i = 0; i < GameState.itemCapacity; i++) {
            // Ids 0 to 5 and ids above 41 are not counted, so the repeatable small items and the
            // delivery ids 42 to 44 add neither to levelClearX nor to assetValue.
            if (GameState.itemIds[i] == 255 || GameState.itemIds[i] < 6 || GameState.itemIds[i] > 41) {
                continue;
            }
            GameState.levelClearX++;
            // Resale is half the price plus half of that half, each step in integers: price 1000
            // gives 500 + 250 = 750, and price 7 gives 3 + 1 = 4. drawSell and drawMessageBox show
            // the same formula.
            GameState.assetValue = GameState.assetValue + GameState.itemPrices[GameState.itemIds[i]] / 2 + GameState.itemPrices[GameState.itemIds[i]] / 2 / 2;
        }
    }

    /**
     * questCleared[quest] marks a stage as done, so each unlock runs once. Only stage 10 has a rule
     * here: owning id 33 (phoneOwned).
     */
    static void checkPhoneQuest() {
        // quest must be a valid index of questCleared; a stage already marked done is never
        // checked again.
        if (GameState.questCleared[GameState.quest] == 0) {
            switch (GameState.quest) {
                case 10:
                    // Only ownership is tested, so the stage clears on the first call after id 33
                    // is bought, whichever screen makes that call.
                    if (GameState.phoneOwned >= 1) {
                        // questProgress restarts at 0 and lastQuest records the stage just
                        // cleared. noticeState 1 also turns off drawHud's tutorial hint nudges
                        // while it stays 1.
                        GameState.questProgress = 0;
                        GameState.lastQuest = GameState.quest;
                        GameState.questCleared[GameState.quest] = 1;
                        GameState.noticeState = 1;
                        GameState.questNotice = 2;
                        GameState.questCleared[GameState.quest] = 1;
                        GameState.playLog = 100000;
                    }
                    break;

                default:
            }
        }
    }

    /**
     * Nothing is played here; the request is only left in pendingSound for the code that reads
     * that field.
     */
    static void stopSound() {
        // -2 is also the value drawBath writes to pendingSound when it finishes.
        GameState.pendingSound = -2;
    }

    /**
     * Same mechanism as stopSound: the sound id is stored in pendingSound and nothing else
     * changes.
     */
    static void playSound(int sound) {
        GameState.pendingSound = sound;
    }

    /**
     * Sets subMenu and menuCursor to the inclusive id range of category tab tabIndex, then
     * counts owned entries in that range. For example, tab 2 is 19..26. An unknown tab keeps the
     * previous range.
     */
    static int countSlotsInRange() {
        // subMenu and menuCursor receive the first and last id of the tab's range, and drawShop
        // and drawSell read them right after calling this.
        switch (GameState.tabIndex) {
            case 0:
                GameState.subMenu = 0;
                GameState.menuCursor = 5;
                break;
            case 1:
                GameState.subMenu = 6;
                GameState.menuCursor = 18;
                // With roomMode 2, tab 1 starts at 8 instead of 6.
                if (GameState.roomMode == 2) {
                    // Ids 6 and 7 drop out of tab 1 in that mode, both from the count and from the
                    // shop list, which starts at subMenu.
                    GameState.subMenu = 8;
                }
                break;
            case 2:
                GameState.subMenu = 19;
                GameState.menuCursor = 26;
                break;
            case 3:
                GameState.subMenu = 27;
                GameState.menuCursor = 34;
                break;
            case 4:
                GameState.subMenu = 35;
                GameState.menuCursor = 41;
                break;
            default:
                break;
        }
        int count = 0;
        for (int i = 0; i < GameState.itemCapacity; i++) {
            // Empty entries (255) lie above every range and never count; ids 0 to 5 may be held
            // more than once, and each copy counts.
            if (GameState.itemIds[i] >= GameState.subMenu && GameState.itemIds[i] <= GameState.menuCursor) {
                count++;
            }
        }
        // Returns owned entries, not the range size; drawShop and drawSell ignore the return value
        // and use the range fields.
        return count;
    }

    /**
     * Repeats a sprite across the rectangle x, y, width, height; the clip trims tiles that cross
     * the right or bottom edge. The sprite must have a positive width and height, since the loops
     * step by them. Example: a 17 px square with 5 px tiles draws 4 by 4 tiles, the last row and
     * column cut to 2 px.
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
        // The clip is reset so that later drawing is not limited to this rectangle.
        Draw.resetClip();
    }


    /**
     * Dark panel behind messages and dialogs: filled in color 0, then outlined in color 3 with the
     * same rounded corners. The arguments are two corners, as callers pass x + width, not a width.
     */
    private static void drawPanel(int x1, int y1, int x2, int y2) {
        Draw.setColor(0);
        Draw.fillRoundRect(x1, y1, x2, y2, 10);
        Draw.setColor(3);
        Draw.drawRoundRect(x1, y1, x2, y2, 10);
    }

    /**
     * Fill, then outline, over the same two corners. The outline color stays set afterwards, which
     * drawFramedBox and drawEventScene rely on for the next rectangle they draw.
     */
    private static void drawBorderBox(int x1, int y1, int x2, int y2, int fillColor, int borderColor) {
        Draw.setColor(fillColor);
        Draw.fillRect(x1, y1, x2, y2);
        Draw.setColor(borderColor);
        Draw.drawRect(x1, y1, x2, y2);
    }

    /**
     * rectTable is read in records of five: a color value, then left, top, right and bottom
     * offsets from x1, y1. drawProfile passes base 16 with 18 records (entries 16 to 105),
     * drawField base 106 with 3 records.
     */
    private static void drawSegments(int x1, int y1, int baseIndex, int count) {
        while (count-- > 0) {
            Draw.setColorValue(GameState.rectTable[baseIndex]);
            Draw.fillRect(x1 + GameState.rectTable[baseIndex + 1], y1 + GameState.rectTable[baseIndex + 2],
                   x1 + GameState.rectTable[baseIndex + 3], y1 + GameState.rectTable[baseIndex + 4]);
            // Step to the next five-entry record.
            baseIndex += 5;
        }
    }

    // Splits text into lines no wider than maxWidth; '|' forces a line break.
    public static int wrapText(String text, BitmapFont font, int maxWidth, short[] output, int flags) {
        int len = text.length();
        boolean inSpace = false;
        int wrapPos = 0;
        int i = 0;
        int segIdx = 0;
        int lineWidth = 0;
        char ch = 0;

        // The loop also stops once output is full, so text beyond the array's capacity is dropped;
        // in pair mode an array of 20 holds 10 lines.
        while (i < len && segIdx < output.length) {
            // skip spaces
            while (i < len && (ch = text.charAt(i)) == ' ') i++;
            int lineStart = i;
            lineWidth = 0;
            // inSpace true means the previous character was not a space, so the next space marks
            // the start of a space run; wrapPos keeps the start of the last such run, the latest
            // place the line can end without splitting a word.
            inSpace = true;
            // Characters are counted until the width passes maxWidth, the text ends or a '|' is
            // reached; the character that crosses the limit has already been counted when the loop
            // stops.
            while (lineWidth <= maxWidth && i < len && (ch = text.charAt(i)) != '|') {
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
            // Worked example with 5 px characters, maxWidth 20 and "aa bb cc": the first scan
            // counts "aa b", the second b crosses 20, so the line breaks at the space as 0..2; the
            // next lines are 3..5 and 6..8, and the call returns 3.
            if (lineWidth > maxWidth) {
                // No space inside this line, so the word is split: the crossing character is
                // pushed back to start the next line and the segment ends just before it.
                if (wrapPos <= lineStart) {
                    i--;
                    wrapPos = i;
                } else {
                    // Resume at the space run; the skip at the top of the loop then drops it, so
                    // the next line starts at the next word.
                    i = wrapPos;
                }
            } else {
                // Ended by '|' or the end of the text: the segment ends here and i steps over the
                // '|'.
                wrapPos = i;
                i++;
            }
            // Empty segments are dropped, except one ended by '|', so "a||b" gives the lines "a",
            // an empty line and "b". Trailing spaces at the end of the text produce no line.
            if (wrapPos <= lineStart && ch != '|') continue;
            output[segIdx++] = (short) lineStart;
            output[segIdx++] = (short) wrapPos;
            if ((flags & 1) != 0) {
                // The width is measured on the finished segment; drawMenuDialog uses it to widen
                // its box to the longest line.
                int w = font.substringWidth(text, lineStart, wrapPos - lineStart);
                output[segIdx++] = (short) w;
            }
        }
        // Segment entries divided by entries per line gives the number of lines written.
        if ((flags & 1) != 0) return segIdx / 3;
        return segIdx / 2;
    }

    /**
     * Draws text in a 100 px panel near the bottom-left of the view, wrapping it at 92 px and
     * reusing the cached wrap while the same String object is passed.
     */
    static void drawMessage(String text) {
        // Reference comparison: only a different String object triggers rewrapping, so a text
        // built anew each frame is rewrapped every frame.
        if (msgText != text) {
            msgText = text;
            // A null text clears msgText but leaves msgLineCount, so the panel keeps its last
            // height and no lines are drawn in it.
            if (text != null) {
                // 92 px leaves 4 px of padding on each side of the 100 px panel.
                msgLineCount = wrapText(text, textFont, 92, msgSegments, 0);
            }
        }
        int lineH = textFont.lineHeight();
        // 4 px of padding above and below: 3 lines at line height 10 give a 38 px panel, whose
        // bottom sits 30 px above viewBottom.
        int panelH = msgLineCount * lineH + 8;
        // The panel sits 2 px from the left edge of the view and grows upward from 30 px above its
        // bottom, so longer text pushes its top higher.
        int panelX = 2 + GameState.viewLeft;
        int panelY = GameState.viewBottom - 30 - panelH;
        drawPanel(panelX, panelY, panelX + 100, panelY + panelH);
        if (msgText != null) {
            panelX += 4;
            panelY += 4;
            for (int i = 0; i < msgLineCount; i++) {
                int idx = i * 2;
                short segStart = msgSegments[idx];
                short segEnd = msgSegments[idx + 1];
                // segEnd - segStart is the segment length, drawn from the cached text the segments
                // index into.
                textFont.drawSubstring(graphics, msgText, panelX, panelY, segStart, segEnd - segStart);
                panelY += lineH;
            }
        }
    }

    /**
     * Wraps and draws text in lines of the given font's height, rewrapping on every call. A
     * maxWidth of 100 leaves 94 px for text, 3 px of margin on each side.
     */
    private void drawLabel(String text, int x, int y, int maxWidth, BitmapFont font) {
        labelText = text;
        labelLines = wrapText(labelText, font, maxWidth - 6, labelSegments, 0);
        int h = font.lineHeight();
        // Box height is the lines plus 6 px: 3 lines of 10 px give 36, and with y -1 the box top
        // is centerY minus 18.
        int panelH = labelLines * h + 6;
        int hAlign = 20;
        // x == -1 centres the label on centerX inside a bordered box (anchor 17), and y ==
        // -1 also centres it vertically on centerY. With an explicit x no box is drawn and
        // lines start at x (anchor 20).
        if (x == -1) {
            x = GameState.centerX;
            if (y == -1) y = GameState.centerY - panelH / 2;
            hAlign = 17;
            int halfW = maxWidth / 2;
            // Outer box in fill 126 with border 86, then a second outline in color 121 one pixel
            // inside it.
            drawBorderBox(GameState.centerX - halfW, y, GameState.centerX + halfW, y + panelH, 126, 86);
            Draw.setColor(121);
            Draw.drawRect(GameState.centerX + 1 - halfW, y + 1, GameState.centerX - 1 + halfW, y - 1 + panelH);
        }
        // The first line starts 3 px below the top, half of the 6 px added to panelH.
        y += 3;
        for (int i = 0; i < labelLines; i++) {
            int idx = i * 2;
            short segStart = labelSegments[idx];
            int w = labelSegments[idx + 1] - segStart;
            font.drawSubstringAnchored(graphics, labelText, x, y, segStart, w, hAlign);
            y += h;
        }
    }

    /**
     * Repaints the room's background and frame from scratch. It clears the screen first, so
     * anything drawn earlier in the frame is wiped, and the room's items and pet have to be drawn
     * after it.
     */
    static void drawRoomFrame() {
        // Background colors, frame palettes and the top sprite all follow roomTheme.
        Draw.clearScreen(GameState.bgColors[0][GameState.roomTheme]);
        Draw.setColor(GameState.bgColors[1][GameState.roomTheme]);
        // Three wall strips in the theme's second background color: along the top and down both
        // sides.
        Draw.fillRect(GameState.viewLeft + 8, GameState.viewTop + 3, GameState.viewLeft + 109, GameState.viewTop + 10);
        Draw.fillRect(GameState.viewLeft + 2, GameState.viewTop + 14, GameState.viewLeft + 7, GameState.viewTop + 82);
        Draw.fillRect(GameState.viewLeft + 110, GameState.viewTop + 14, GameState.viewLeft + 118, GameState.viewTop + 82);
        Draw.setColor(130);
        // A band in color 130 across the lower part of the view, from 66 to 20 px above its
        // bottom.
        Draw.fillRect(0 + GameState.viewLeft, GameState.viewBottom - 66, GameState.viewRight, GameState.viewBottom - 20);
        // Frame pieces are recoloured with the theme's palette: the left set anchored at viewLeft,
        // the right set at viewRight, the last piece of each 70 px above the bottom.
        Draw.drawSpritePalette(GameState.viewLeft, GameState.viewTop, GameState.leftFrameSprites[0], GameState.chapterPalettes[GameState.roomTheme]);
        Draw.drawSpritePalette(GameState.viewLeft, GameState.viewTop, GameState.leftFrameSprites[1], GameState.chapterPalettes[GameState.roomTheme]);
        Draw.drawSpritePalette(GameState.viewLeft, GameState.viewTop, GameState.leftFrameSprites[2], GameState.chapterPalettes[GameState.roomTheme]);
        Draw.drawSpritePalette(GameState.viewLeft, GameState.viewBottom - 70, GameState.leftFrameSprites[3], GameState.chapterPalettes[GameState.roomTheme]);
        Draw.drawSpritePalette(GameState.viewRight, GameState.viewTop, GameState.rightFrameSprites[0], GameState.chapterPalettes[GameState.roomTheme]);
        Draw.drawSpritePalette(GameState.viewRight, GameState.viewTop, GameState.rightFrameSprites[1], GameState.chapterPalettes[GameState.roomTheme]);
        Draw.drawSpritePalette(GameState.viewRight, GameState.viewTop, GameState.rightFrameSprites[2], GameState.chapterPalettes[GameState.roomTheme]);
        Draw.drawSpritePalette(GameState.viewRight, GameState.viewBottom - 70, GameState.rightFrameSprites[3], GameState.chapterPalettes[GameState.roomTheme]);
        Draw.drawSpritePalette(GameState.viewLeft, GameState.viewTop, GameState.topFrameSprites[0], GameState.chapterPalettes[GameState.roomTheme]);
        Draw.drawSpritePalette(GameState.viewLeft, GameState.viewTop, GameState.topFrameSprites[1], GameState.chapterPalettes[GameState.roomTheme]);
        // topFrameSprites entries 0 and 1 are the palette-drawn top pieces; from entry 2 on there
        // is one sprite per roomTheme, drawn without recolouring.
        Draw.drawSprite(GameState.viewLeft + 12, GameState.viewBottom - 70, GameState.topFrameSprites[GameState.roomTheme + 2]);
        // Two HUD sprites anchored 42 px above the view bottom finish the frame.
        Draw.drawSprite(GameState.viewLeft, GameState.viewBottom - 42, GameState.hudSprites[4]);
        Draw.drawSprite(GameState.viewLeft, GameState.viewBottom - 42, GameState.hudSprites[5]);
        // Overlay sprites need lightOn 1, dayPhase 2 or more, and roomMode other than 7.
        if (GameState.lightOn == 1 && GameState.dayPhase >= 2 && GameState.roomMode != 7) {
            for (int i = 0; i <= 2; i++) {
                Draw.drawSprite(GameState.centerX, GameState.viewTop, GameState.overlaySprites[i]);
            }
        }
    }

    /**
     * Draws the dialog figure and its caption, choosing the caption and soft keys from phoneState
     * and eventStep. Each sprite is drawn once, then again mirrored at the same point, so one
     * half-sprite forms the whole figure.
     */
    final void drawDialog() {
        if (GameState.phoneState == 0) {
            // pendingSound becomes 797 on odd clockValues[2] frames, only when pauseMenu is not 1 and
            // secondChanged is 1. Odd frames also bob the back sprite by blink * 4.
            if (GameState.pauseMenu != 1 && GameState.clockValues[2] % 2 != 0 && GameState.secondChanged == 1) {
                GameState.pendingSound = 797;
            }
            if (GameState.clockValues[2] % 2 == 0) {
                // Even frames keep the back sprite still at 30 px above centre.
                Draw.drawSprite(GameState.centerX, GameState.centerY - 30, GameState.dialogSprites[8]);
                Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 30, GameState.dialogSprites[8], 1);
            } else {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 30 - (Draw.blink << 2), GameState.dialogSprites[8]);
                Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 30 - (Draw.blink << 2), GameState.dialogSprites[8], 1);
            }
        } else {
            // Once phoneState is non-zero the back sprite stays fixed 45 px above centre.
            Draw.drawSprite(GameState.centerX, GameState.centerY - 45, GameState.dialogSprites[8]);
            Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 45, GameState.dialogSprites[8], 1);
        }
        // The front sprite and the label are lifted 10 px for each phoneState step.
        Draw.drawSprite(GameState.centerX, GameState.centerY - 30 - GameState.phoneState * 10, GameState.dialogSprites[0]);
        Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 30 - GameState.phoneState * 10, GameState.dialogSprites[0], 1);
        // Stays empty if no branch sets it, for example eventStep 2 with an eventType other than 3
        // or 4.
        String text = "";
        if (GameState.phoneState == 0) {
            text = Texts.get(802);
            GameState.leftSoftKey = 763;
            GameState.rightSoftKey = 764;
        } else if (GameState.eventStep == -1) {
            // eventStep -1 shows message 247 + eventMessage with the single-key pair 758 and -1.
            text = Texts.get(247 + GameState.eventMessage);
            GameState.leftSoftKey = 758;
            GameState.rightSoftKey = -1;
        } else if (GameState.eventStep == 0) {
            // Text 260 + eventType, the same id eventStep 3 shows later with a single key.
            text = Texts.get(247 + GameState.eventType + 13);
            GameState.leftSoftKey = 763;
            GameState.rightSoftKey = 764;
        } else if (GameState.eventStep == 1) {
            text = Texts.get(265);
            GameState.leftSoftKey = 763;
            GameState.rightSoftKey = 764;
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
                    // Example: eventAmount 3 formats 30000 into text 805.
                    text = Draw.formatText(805, GameState.eventAmount * 10000);
                }
                if (GameState.eventType == 4) {
                    text = Draw.formatText(806, GameState.eventAmount * 10000);
                }
            }
            GameState.leftSoftKey = 763;
            GameState.rightSoftKey = 764;
        } else if (GameState.eventStep == 3) {
            text = Texts.get(247 + GameState.eventType + 13);
            GameState.leftSoftKey = 758;
            GameState.rightSoftKey = -1;
        }
        // Centred label (x -1), 100 px wide, whose top rises 10 px with each phoneState step, like
        // the sprites above.
        drawLabel(text, -1, GameState.centerY - GameState.phoneState * 10 - 10, 100, Draw.textFont);
    }

    /**
     * Draws a 4-row bar: a black background from x + 1 to x + 31, then length px in color and
     * overlay px in overlayColor on top. Rows 0 and 2 start one pixel right of rows 1 and 3,
     * giving slanted ends. A length or overlay of 0 or less draws nothing for that part.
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
        // The overlay is drawn after the main bar, so where both cover the same pixels
        // overlayColor wins.
        if (overlay > 0) {
            Draw.setColor(overlayColor);
            Draw.drawHLine(x + 1, x + 1 + overlay, y);
            Draw.drawHLine(x, x + overlay, y + 1);
            Draw.drawHLine(x + 1, x + 1 + overlay, y + 2);
            Draw.drawHLine(x, x + overlay, y + 3);
        }
    }

    /**
     * Shows petStats[barIndex], 0..100, as 0..30 px; 50 gives 15. After a change, applyItemGain
     * leaves the old length in barShown. For 8 frames the difference is drawn in a second color,
     * then barShown snaps to the target.
     */
    final void drawStatusBar() {
        // Example: a stat of 73 gives 73 * 30 / 100 = 21 px.
        int target = GameState.petStats[GameState.barIndex] * 30 / 100;
        // barTimer counts up every frame. applyItemGain and buyItem reset it to 0 to start a new
        // window.
        if (++GameState.barTimer > 8) {
            GameState.barShown = target;
        }
        // Growing: the bar is drawn to the target in color 1 with the old length overlaid in color
        // 0, so only the gained part shows color 1.
        if (GameState.barShown < target) {
            drawBar(GameState.viewLeft + 10, GameState.viewTop + 15, target, GameState.barShown, GameState.barColors[1][GameState.barIndex], GameState.barColors[0][GameState.barIndex]);
        } else if (GameState.barShown > target) {
            drawBar(GameState.viewLeft + 10, GameState.viewTop + 15, GameState.barShown, target, GameState.barColors[1][GameState.barIndex], GameState.barColors[0][GameState.barIndex]);
        } else {
            // Steady: the whole bar in color 0; the 1 px overlay uses the same color and changes
            // nothing visible.
            drawBar(GameState.viewLeft + 10, GameState.viewTop + 15, GameState.barShown, 1, GameState.barColors[0][GameState.barIndex], GameState.barColors[0][GameState.barIndex]);
        }
        // The category icon sits 10 px left of the bar.
        Draw.drawSprite(GameState.viewLeft + 10 - 10, GameState.viewTop + 15, GameState.barIcons[GameState.barIndex]);
    }

    /**
     * Same bar mechanism as drawStatusBar, but for statAverage, with meterTimer as its timer,
     * miniTime as the shown length, fixed colors 115 and 117, and a marker sprite at the bar's
     * end.
     */
    final void drawMeter() {
        // Scaled by 30 / 100, as the stat bars: statAverage 70 gives 21 px. miniTime snaps to this
        // once meterTimer passes 8.
        int target = GameState.statAverage * 30 / 100;
        // meterTimer is not reset in this method; once above 8, miniTime follows the target on
        // every frame.
        if (++GameState.meterTimer > 8) {
            GameState.miniTime = target;
        }
        if (GameState.miniTime < target) {
            drawBar(GameState.viewLeft + 10, GameState.viewTop + 15, target, GameState.miniTime, 115, 117);
            // The marker sits one pixel past the longer of the two lengths: the target while
            // rising, miniTime while falling.
            Draw.drawSprite(GameState.viewLeft + 10 + 1 + target, GameState.viewTop + 15, GameState.hudSprites[14]);
        } else if (GameState.miniTime > target) {
            drawBar(GameState.viewLeft + 10, GameState.viewTop + 15, target, GameState.miniTime, 115, 117);
            Draw.drawSprite(GameState.viewLeft + 10 + 1 + GameState.miniTime, GameState.viewTop + 15, GameState.hudSprites[14]);
        } else {
            // A low average of 15 or less draws the steady bar in color 181 instead of 117.
            int color = GameState.statAverage <= 15 ? 181 : 117;
            drawBar(GameState.viewLeft + 10, GameState.viewTop + 15, GameState.miniTime, 1, color, color);
            Draw.drawSprite(GameState.viewLeft + 10 + 1 + GameState.miniTime, GameState.viewTop + 15, GameState.hudSprites[14]);
        }
        Draw.drawSprite(GameState.viewLeft + 10 - 10, GameState.viewTop + 15, GameState.hudSprites[13]);
    }

    /**
     * The text object comes from Texts.get on each call; drawMessage rewraps only if that object
     * differs from the one it cached.
     */
    final void drawWish() {
        drawMessage(Texts.get(72 + GameState.speechId));
    }

    /**
     * Stats page: six stat bars, a five-heart average and a wealth bar, each up to 50 px long
     * starting at centerX.
     */
    static void drawStats() {
        Draw.setRgb(192, 160, 128);
        // Panel 110 px wide, from 5 to 100 px below the view top, with divider lines at 12 and 77.
        Draw.fillRect(GameState.centerX - 55, 5 + GameState.viewTop, GameState.centerX + 55, 100 + GameState.viewTop);
        Draw.drawRect(GameState.centerX - 55, 5 + GameState.viewTop, GameState.centerX + 55, 100 + GameState.viewTop);
        Draw.setRgb(192, 128, 0);
        Draw.fillRect(GameState.centerX - 55, GameState.viewTop + 12, GameState.centerX + 55, GameState.viewTop + 12 + 1);
        Draw.fillRect(GameState.centerX - 55, GameState.viewTop + 77, GameState.centerX + 55, GameState.viewTop + 77 + 1);
        int y = GameState.viewTop + 20;
        for (int i = 0; i <= 5; i++) {
            Draw.setTextColor(3);
            // Labels are texts 783 to 788, one per petStats entry, 10 px apart.
            Draw.drawTextId(GameState.centerX - 52, y, i + 783, 6);
            Draw.setColor(0);
            // A black 50 px background goes first, then the filled part in that stat's color over
            // it.
            Draw.fillRect(GameState.centerX, y - 2, GameState.centerX + 50, y + 2);
            Draw.setColor(GameState.statColors[i]);
            // petStats values 0..100 map onto 50 px; 60 gives 30 px.
            Draw.fillRect(GameState.centerX, y - 2, GameState.centerX + 50 * GameState.petStats[i] / 100, y + 2);
            y += 10;
        }
        Draw.drawTextId(GameState.centerX - 52, GameState.viewTop + 85, 789, 6);
        // Empty heart sprite 560 is drawn for all five hearts, then filled heart 559 over each,
        // under the clip.
        int heartW = SpriteSizes.spriteWidth(560);
        for (int i = 0; i < 5; i++) {
            Draw.drawSpriteAnchored(GameState.centerX - 2 + i * heartW, 85 + GameState.viewTop, 560, 6);
            if (GameState.statAverage < 100) {
                // The clip shows the filled heart sprites across all five hearts in proportion.
                // With hearts 10 px wide, statAverage 60 exposes 30 px, three hearts. At 100 or
                // more no clip is set and all five are full.
                Draw.setClip(GameState.centerX - 2, 0, heartW * 5 * GameState.statAverage / 100, Draw.screenHeight);
            }
            Draw.drawSpriteAnchored(GameState.centerX - 2 + i * heartW, 85 + GameState.viewTop, 559, 6);
            Draw.resetClip();
        }
        // Text 790 labels the wealth bar.
        Draw.drawTextId(GameState.centerX - 52, GameState.viewTop + 95, 790, 6);
        Draw.setColor(0);
        Draw.fillRect(GameState.centerX, GameState.viewTop + 95 - 2, GameState.centerX + 50, GameState.viewTop + 95 + 2);
        Draw.setRgb(255, 0, 0);
        int wealth;
        // Integer steps of 50000: each full 100000 of money + assetValue adds 1 px, so 250000
        // gives 50 * 5 / 100 = 2 px. The 50 px cap is reached at 5000000.
        if ((wealth = 50 * ((GameState.money + GameState.assetValue) / 50000) / 100) > 50) {
            wealth = 50;
        }
        // Red fill of wealth px, framed by an outer rectangle and an inner one in color 3.
        Draw.fillRect(GameState.centerX, GameState.viewTop + 95 - 2, GameState.centerX + wealth, GameState.viewTop + 95 + 2);
        Draw.setRgb(192, 128, 0);
        Draw.drawRect(GameState.centerX, GameState.viewTop + 95 - 2, GameState.centerX + 50, GameState.viewTop + 95 + 2);
        Draw.setColor(3);
        Draw.drawRect(GameState.centerX + 1, GameState.viewTop + 95 - 2 + 1, GameState.centerX + 50 - 1, GameState.viewTop + 95 + 2 - 1);
        GameState.leftSoftKey = 758;
        GameState.rightSoftKey = -1;
    }

    /**
     * Draws shadows only: one per placed floor item, chosen by its id, then the pet's own shadow.
     */
    static void drawSprites() {
        for (int i = 0; i < GameState.itemCapacity; i++) {
            // Only placed floor items (itemLayer 0). With roomMode 4 the selected slot is
            // skipped, because drawSelectedItem draws that one.
            if (GameState.itemPlacement[i] >= 1 && GameState.itemLayer[GameState.itemIds[i]] == 0 && (GameState.selectedItem != i || GameState.roomMode != 4)) {
                // Shadow index by id: 19 to 27 give 0 to 8, 29 to 32 give 9 to 12, 34 gives 13, 37
                // to 39 give 14 to 16, 41 gives 17, and any other id uses 0.
                int shadow = 0;
                if (GameState.itemIds[i] >= 19 && GameState.itemIds[i] <= 27) {
                    shadow = GameState.itemIds[i] - 19;
                } else if (GameState.itemIds[i] >= 29 && GameState.itemIds[i] <= 32) {
                    shadow = GameState.itemIds[i] - 20;
                } else if (GameState.itemIds[i] >= 37 && GameState.itemIds[i] <= 39) {
                    shadow = GameState.itemIds[i] - 23;
                } else if (GameState.itemIds[i] == 34) {
                    shadow = 13;
                } else if (GameState.itemIds[i] == 41) {
                    shadow = 17;
                }
                Draw.drawSprite(GameState.itemX[i] + GameState.viewLeft, GameState.itemY[i] + GameState.viewTop, GameState.itemShadowSprites[shadow]);
            }
        }
        // Pet shadow: none with roomMode 7. Sprite 12 during jump steps 2 and 3 of petState 2. In
        // petState 4 it is drawn only while the held item is 22 and actionStep is 3 or less.
        if (7 != GameState.roomMode) {
            if (GameState.petState != 4) {
                if (GameState.petState == 2 && GameState.jumpStep >= 2 && GameState.jumpStep < 4) {
                    // Sprite 12 replaces the normal shadow only for those two jump steps.
                    Draw.drawSprite(GameState.petX + GameState.viewLeft, GameState.petY + GameState.viewTop, GameState.petSprites[12]);
                    return;
                }
                Draw.drawSprite(GameState.petX + GameState.viewLeft, GameState.petY + GameState.viewTop, GameState.petSprites[11]);
                return;
            }
            // In petState 4 the item being used is itemIds[targetSlot]; for any other id no pet
            // shadow is drawn.
            if (GameState.itemIds[GameState.targetSlot] == 22 && GameState.actionStep <= 3) {
                Draw.drawSprite(GameState.petX + GameState.viewLeft, GameState.petY + GameState.viewTop, GameState.petSprites[11]);
            }
        }
    }

    /**
     * Order screen with three choices and the price of id 42 + subCursor above them; the choice
     * made here is what drawDelivery later buys.
     */
    static void drawShopOrder() {
        // bounceStep counts the bob frames: the back sprite bobs with blink for 7 calls, then
        // stays still; it is not reset in this method.
        if (GameState.bounceStep <= 6) {
            Draw.drawSprite(GameState.centerX, GameState.centerY - 30 - Draw.blink, GameState.dialogSprites[8]);
            Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 30 - Draw.blink, GameState.dialogSprites[8], 1);
            GameState.bounceStep++;
        } else {
            Draw.drawSprite(GameState.centerX, GameState.centerY - 30, GameState.dialogSprites[8]);
            Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 30, GameState.dialogSprites[8], 1);
        }
        Draw.drawSprite(GameState.centerX, GameState.centerY - 30, GameState.dialogSprites[0]);
        Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 30, GameState.dialogSprites[0], 1);
        Draw.setTextColor(3);
        int x = GameState.centerX - 30;
        // Three choices 30 px apart, centred on centerX; the selected one is raised 21 px.
        for (int i = 0; i <= 2; i++) {
            if (GameState.subCursor == i) {
                Draw.drawSpriteAnchored(x, GameState.centerY, 524, 3);
                // Choice labels are texts 432 to 434, each on sprite 524.
                Draw.drawTextId(x, GameState.centerY, i + 432, 3);
            } else {
                Draw.drawSpriteAnchored(x, GameState.centerY + 21, 524, 3);
                Draw.drawTextId(x, GameState.centerY + 21, i + 432, 3);
            }
            x += 30;
        }
        int y = GameState.centerY - 65;
        drawPanel(GameState.centerX - 30, y, GameState.centerX + 30, y + 12);
        // The price shown is for id 42 + subCursor, the id that drawDelivery later buys.
        GameState.formatted = Draw.formatText(807, GameState.itemPrices[GameState.subCursor + 42]);
        Draw.drawTextAnchored(GameState.centerX, y + 6, GameState.formatted, 3);
        GameState.leftSoftKey = 765;
        GameState.rightSoftKey = 762;
    }

    static void drawStorage() {
        // storageSize 2 shows three rows of three slots, otherwise one row. This matches the 9 or
        // 3 slots that assignSlots fills.
        if (GameState.storageSize == 2) {
            drawPanel(GameState.centerX - 43, 4 + GameState.viewTop, GameState.centerX + 43, 106 + GameState.viewTop);
        } else {
            drawPanel(GameState.centerX - 43, 4 + GameState.viewTop, GameState.centerX + 43, 38 + GameState.viewTop);
        }
        for (int row = 0; row <= 2; row++) {
            if (row == 0 || GameState.storageSize == 2) {
                // Each visible row gets three slot-frame sprites at 33 px spacing.
                Draw.drawSprite(GameState.centerX, 26 + row * 33 + GameState.viewTop, GameState.dialogSprites[2]);
                Draw.drawSprite(GameState.centerX, 26 + row * 33 + GameState.viewTop, GameState.dialogSprites[6]);
                Draw.drawSprite(GameState.centerX, 26 + row * 33 + GameState.viewTop, GameState.dialogSprites[7]);
            }
        }
        if (GameState.storageSize == 2) {
            for (int row = 0; row <= 1; row++) {
                // With 9 slots, divider sprites sit between the three rows.
                Draw.drawSpriteAnchored(GameState.centerX + 21, 29 + row * 33 + GameState.viewTop, GameState.dialogSprites[5], 17);
                Draw.drawSpriteAnchored(GameState.centerX - 21, 29 + row * 33 + GameState.viewTop, GameState.dialogSprites[5], 17);
                Draw.drawSpriteAnchored(GameState.centerX, 29 + row * 33 + GameState.viewTop, GameState.dialogSprites[4], 17);
            }
        }
        for (int row = 0; row <= 2; row++) {
            for (int col = 0; col <= 2; col++) {
                // storageSlots holds an entry index, which gives the item id through itemIds.
                if (GameState.storageSlots[row * 3 + col] != 255) {
                    Draw.drawSprite(GameState.centerX + (col - 1) * 21, 14 + row * 33 + GameState.viewTop, GameState.itemSprites[GameState.itemIds[GameState.storageSlots[row * 3 + col]]]);
                }
                if (row * 3 + col == GameState.subCursor) {
                    // Cursor sprite 458 marks slot subCursor, counted row by row: subCursor 4 is
                    // the middle of the second row.
                    Draw.drawSprite(GameState.centerX + (col - 1) * 21, 14 + row * 33 + GameState.viewTop, 458);
                }
            }
        }
        GameState.leftSoftKey = 765;
        GameState.rightSoftKey = 762;
    }

    /**
     * Bath steps, one per frame: 1 fills and lowers, 2 lifts out, 3 drains, 4 resets and applies
     * the gain through applyItemGain. pauseMenu freezes the sprite movement.
     */
    final void drawBath() {
        // bathStep 0 or any other value draws nothing here.
        switch (GameState.bathStep) {
            case 1:
                // Twenty strips 5 px apart cover 100 px; animX picks the frame and rises by one
                // per frame up to 5, so the fill takes five frames.
                for (int i = 0; i < 20; i++) {
                    Draw.drawSprite(GameState.centerX, GameState.viewTop + i * 5, GameState.bathSprites[3 + GameState.animX]);
                }
                if (GameState.animX > 0) {
                    Draw.drawSprite(GameState.centerX, 100 + GameState.viewTop, GameState.bathSprites[8 + GameState.animX]);
                }
                if (GameState.animX == 5) {
                    if (GameState.animY < 100) {
                        // While still falling the pet uses bath sprite 0; at the bottom it cycles
                        // through the frameCycle sprites.
                        Draw.drawSpriteAnchored(GameState.centerX, GameState.viewTop + GameState.animY, GameState.bathSprites[0], 33);
                    } else {
                        Draw.drawSpriteAnchored(GameState.centerX, GameState.viewTop + GameState.animY, GameState.bathSprites[Draw.frameCycle], 33);
                    }
                    if (GameState.pauseMenu == 0) {
                        // At 16 px per frame from 0 the values run 0, 16, ..., 96, 112, and 112 is
                        // clamped to 100 below.
                        GameState.animY += 16;
                    }
                }
                if (GameState.animX < 5) {
                    GameState.animX++;
                }
                if (GameState.animY >= 100) {
                    // 100 is the bottom of the tub. tabIndex serves as the hold counter and is not
                    // reset in this method, so it has to start at a low value for the hold to
                    // last.
                    GameState.animY = 100;
                    // It holds at the bottom until the secondChanged added each frame reaches 7.
                    if ((GameState.tabIndex += GameState.secondChanged) >= 7) {
                        GameState.bathStep++;
                        if (GameState.pauseMenu == 0) {
                            // petY drops 16 px as the pet leaves the bottom, unless the game is
                            // paused.
                            GameState.petY += 16;
                            return;
                        }
                    }
                }
                break;
            case 2:
                for (int i = 0; i < 20; i++) {
                    Draw.drawSprite(GameState.centerX, 0 + i * 5 + GameState.viewTop, GameState.bathSprites[3 + GameState.animX]);
                }
                Draw.drawSprite(GameState.centerX, 100 + GameState.viewTop, GameState.bathSprites[8 + GameState.animX]);
                Draw.drawSpriteAnchored(GameState.centerX, GameState.animY + GameState.viewTop, GameState.bathSprites[0], 33);
                if (GameState.pauseMenu == 0) {
                    // petY follows animY plus 8. From 100 the values go 84, 68, ... 4, -12, -28,
                    // and -28 is the first at or below -15.
                    GameState.petY = (GameState.animY -= 16) + 8;
                }
                if (GameState.animY <= -15) {
                    GameState.bathStep++;
                    // petState 6 and eventTimers[3] 0 are set here, and again in step 4.
                    GameState.petState = 6;
                    GameState.eventTimers[3] = 0;
                    return;
                }
                break;
            case 3:
                for (int i = 0; i < 20; i++) {
                    Draw.drawSprite(GameState.centerX, 0 + i * 5 + GameState.viewTop, GameState.bathSprites[3 + GameState.animX]);
                }
                if (GameState.animX > 0) {
                    Draw.drawSprite(GameState.centerX, 100 + GameState.viewTop, GameState.bathSprites[8 + GameState.animX]);
                }
                if (GameState.pauseMenu == 0) {
                    // animX counts down by one per frame from 5; reaching -1 ends the drain, and a
                    // pause holds it where it is.
                    GameState.animX--;
                }
                if (GameState.animX == -1) {
                    GameState.animX = 0;
                    GameState.bathStep++;
                    return;
                }
                break;
            case 4:
                GameState.bathStep = 0;
                GameState.pendingSound = -2;
                GameState.roomMode = 0;
                GameState.petState = 6;
                GameState.eventTimers[3] = 0;
                // applyItemGain runs after petState 6 is set. drawRoomFrame repaints the room that the
                // bath drawing covered.
                applyItemGain();
                drawRoomFrame();
                break;
            default:
                break;
        }
    }

    /**
     * Delivery walk in steps chosen by deliveryStep; each unpaused frame moves the sprite 3 px and
     * checks that step's own end position. Step 2 buys the ordered item through buyItem.
     */
    final void drawDelivery() {
        switch (GameState.deliveryStep) {
            case 1:
                Draw.drawSprite(GameState.animX + GameState.viewLeft, GameState.animY + GameState.viewTop, GameState.deliverySprites[Draw.frameCycle]);
                Draw.drawSprite(GameState.animX + GameState.viewLeft, GameState.animY + GameState.viewTop, GameState.deliverySprites[3]);
                if (GameState.pauseMenu == 0) {
                    // Down and to the left on a diagonal until animY reaches 109.
                    GameState.animY += 3;
                    GameState.animX -= 3;
                }
                // doorOpen 1 makes drawWallItems leave out layers 13, 15 and 17 and the base
                // sprites of ids 7 to 9. Step 2 clears it, and step 3 keeps whatever was last set.
                GameState.doorOpen = 1;
                if (GameState.animY >= 109) {
                    if (GameState.pauseMenu == 0) {
                        // The last move is undone, so the sprite stops where it was before
                        // crossing 109.
                        GameState.animX += 3;
                        GameState.animY -= 3;
                    }
                    GameState.deliveryStep = 2;
                    return;
                }
                break;
            case 2:
                Draw.drawSprite(GameState.animX + GameState.viewLeft, GameState.animY + GameState.viewTop, GameState.deliverySprites[Draw.frameCycle]);
                Draw.drawSprite(GameState.animX + GameState.viewLeft, GameState.animY + GameState.viewTop, GameState.deliverySprites[3]);
                if (GameState.pauseMenu == 0) {
                    // Step 2 walks left until animX is 84 or less.
                    GameState.animX -= 3;
                }
                // Writes the shop id 42 + subCursor into the fields that buyItem reads, then
                // buys it. subMenu keeps the value 42 afterwards.
                if (GameState.animX <= 84) {
                    GameState.listOffset = 0;
                    GameState.subMenu = 42;
                    GameState.listRow = GameState.subCursor;
                    // buyItem applies its usual money check, so with too little money nothing is
                    // placed, yet deliveryStep still moves on to 3.
                    buyItem();
                    GameState.deliveryStep = 3;
                }
                GameState.doorOpen = 0;
                return;
            case 3:
                Draw.drawSpriteFlipped(GameState.animX + GameState.viewLeft, GameState.animY + GameState.viewTop, GameState.deliverySprites[Draw.frameCycle], 1);
                if (GameState.pauseMenu == 0) {
                    // Step 3 walks back right, flipped, until animX reaches 94.
                    GameState.animX += 3;
                }
                if (GameState.animX >= 94) {
                    GameState.deliveryStep = 4;
                    return;
                }
                break;
            case 4:
                Draw.drawSpriteFlipped(GameState.animX + GameState.viewLeft, GameState.animY + GameState.viewTop, GameState.deliverySprites[Draw.frameCycle], 1);
                if (GameState.pauseMenu == 0) {
                    // Step 4 goes up and to the right until animY is 84 or less, with doorOpen
                    // set.
                    GameState.animX += 3;
                    GameState.animY -= 3;
                }
                if (GameState.animY <= 84) {
                    GameState.deliveryStep = 5;
                }
                GameState.doorOpen = 1;
                return;
            case 5:
                GameState.deliveryStep = 0;
                GameState.doorOpen = 1;
                // Only in petState 0, 1 or 2 does the pet re-pick a target, so it can go for the
                // delivered item.
                if (GameState.petState != 0 && GameState.petState != 1 && GameState.petState != 2) {
                    break;
                }
                chooseTarget();
                break;
            default:
                break;
        }
    }

    /**
     * Level bar: 30 px span the wealth range of the current level, with the same rising and
     * falling highlight as drawStatusBar, snapping after eight frames through expTimer.
     */
    final void drawExpBar() {
        int shown = 0;
        int target = 0;
        // Pixels into the current level: thresholds 1000 and 4000 with wealth 2500 give 1500 /
        // (3000 / 30) = 15. The gap between thresholds must be at least 30 or the divisor is 0,
        // and levelThresholds needs an entry at level + 1.
        int progress = (GameState.money + GameState.assetValue - GameState.levelThresholds[GameState.level]) / ((GameState.levelThresholds[GameState.level + 1] - GameState.levelThresholds[GameState.level]) / 30);
        if (GameState.expShown < (GameState.money + GameState.assetValue) / (GameState.levelThresholds[GameState.level + 1] / 30)) {
            if (progress > 0) {
                target = progress;
                shown = GameState.expShown;
            }
            // expTimer counts frames while the shown value differs; on the eighth count it resets
            // and expShown jumps to progress.
            if (++GameState.expTimer > 7) {
                GameState.expTimer = 0;
                GameState.expShown = progress;
            }
        } else if (GameState.expShown > (GameState.money + GameState.assetValue) / (GameState.levelThresholds[GameState.level + 1] / 30)) {
            if (progress > 0) {
                target = GameState.expShown;
                shown = progress;
            }
            if (++GameState.expTimer > 7) {
                GameState.expTimer = 0;
                GameState.expShown = progress;
            }
        } else if (progress > 0) {
            shown = GameState.expShown;
        }
        // When no branch set them, target and shown stay 0 and drawBar draws only the black
        // background.
        drawBar(GameState.viewLeft + 10, GameState.viewTop + 5, target, shown, 121, 109);
        Draw.drawSprite(GameState.viewLeft + 10 - 12, GameState.viewTop + 5 - 2, GameState.hudSprites[11]);
    }

    private static void drawBottomText(int textId, int style) {
        int left = GameState.viewLeft + 37;
        int top;
        int bottom = (top = GameState.viewBottom - 26) + 16;
        // Style 2 is a 9 px box at viewBottom - 19; otherwise the box is 16 px at viewBottom - 26.
        // Ids of 0 or less draw the box with no text.
        if (style == 2) {
            bottom = (top = GameState.viewBottom - 19) + 9;
        }
        drawPanel(left, top, left + 77, bottom);
        // Sprite hudSprites[8] hangs on the box's bottom-left corner.
        Draw.drawSprite(left, bottom, GameState.hudSprites[8]);
        if (textId > 0) {
            Draw.setTextStyle(3, 20);
            // Text starts 5 px in and is vertically centred in the box, within 67 px.
            Draw.drawTextBox(left + 5, top + (bottom - top) / 2, 67, textId, 1, 16);
        }
    }

    /**
     * Draws the pet for its petState; state 3 shares state 0's drawing, and states without a case
     * draw nothing.
     */
    static void drawActor() {
        switch (GameState.petState) {
            case 0:
            case 3:
                if (GameState.roomMode == 4) {
                    // roomMode 4 draws the pet still, with no mood effect.
                    Draw.drawSprite(GameState.petX + GameState.viewLeft, GameState.petY + GameState.viewTop, GameState.petSprites[GameState.petFrame]);
                    return;
                }
                // Idle jitter: x shifts by +1 or -1 with blink, except with roomMode 4.
                Draw.drawSprite(GameState.petX + 1 + Draw.blink * -2 + GameState.viewLeft, GameState.petY + GameState.viewTop, GameState.petSprites[GameState.petFrame]);
                // Mood effects by statAverage: 90 and up, 80 to 89, 10 and below, 11 to 20;
                // averages from 21 to 79 draw no effect.
                if (GameState.statAverage >= 90) {
                    Draw.drawSprite(GameState.petX + GameState.viewLeft, GameState.petY + GameState.viewTop, GameState.petEffectSprites[Draw.blink + 6]);
                    return;
                }
                if (GameState.statAverage >= 80) {
                    Draw.drawSprite(GameState.petX + GameState.viewLeft, GameState.petY + GameState.viewTop, GameState.petEffectSprites[Draw.blink + 20]);
                    return;
                }
                if (GameState.statAverage <= 10) {
                    Draw.drawSprite(GameState.petX + GameState.viewLeft, GameState.petY + GameState.viewTop, GameState.petEffectSprites[Draw.blink + 2]);
                    return;
                }
                if (GameState.statAverage <= 20) {
                    Draw.drawSprite(GameState.petX + GameState.viewLeft, GameState.petY + GameState.viewTop, GameState.petEffectSprites[Draw.blink + 10]);
                    return;
                }
                break;
            case 1:
                if (22 == GameState.animState) {
                    // animState 22 replaces the whole pet with the special animation.
                    Draw.drawSprite(GameState.petX + GameState.viewLeft, GameState.petY + GameState.viewTop, GameState.petSpecialSprites[GameState.frameCycle5]);
                    return;
                }
                // petShiftX, set by updatePetFrame for animId 17, nudges the pet sideways.
                Draw.drawSprite(GameState.petX + GameState.petShiftX + GameState.viewLeft, GameState.petY + GameState.viewTop, GameState.petSprites[GameState.petFrame]);
                if (GameState.effectVisible == 1) {
                    Draw.drawSprite(GameState.petX + GameState.petShiftX + GameState.viewLeft, GameState.petY + GameState.viewTop, GameState.petEffectSprites[GameState.effectFrame]);
                    return;
                }
                break;
            case 2:
                // Jump: the pet is lifted by waypointsY[jumpStep]; steps 2 and 4 use sprite 2,
                // step 3 sprite 9, other steps sprite 1.
                if (GameState.jumpStep != 2 && GameState.jumpStep != 4) {
                    if (GameState.jumpStep == 3) {
                        Draw.drawSprite(GameState.petX + GameState.viewLeft, GameState.petY - GameState.waypointsY[GameState.jumpStep] + GameState.viewTop, GameState.petSprites[9]);
                        return;
                    }
                    Draw.drawSprite(GameState.petX + GameState.viewLeft, GameState.petY - GameState.waypointsY[GameState.jumpStep] + GameState.viewTop, GameState.petSprites[1]);
                    break;
                }
                Draw.drawSprite(GameState.petX + GameState.viewLeft, GameState.petY - GameState.waypointsY[GameState.jumpStep] + GameState.viewTop, GameState.petSprites[2]);
                return;
            case 4:
                // targetSlot is bounded before it is used to index itemIds.
                if (GameState.targetSlot <= 240) {
                    // Using id 36 shows the same special animation as animState 22.
                    if (GameState.itemIds[GameState.targetSlot] == 36) {
                        Draw.drawSprite(GameState.petX + GameState.viewLeft, GameState.petY + GameState.viewTop, GameState.petSpecialSprites[GameState.frameCycle5]);
                        return;
                    }
                    if (GameState.itemIds[GameState.targetSlot] >= 22 && GameState.itemIds[GameState.targetSlot] <= 24) {
                        // Ids 22 to 24 hide the pet while actionStep is between 4 and 75.
                        if (GameState.actionStep <= 3 || GameState.actionStep >= 76) {
                            Draw.drawSprite(GameState.petX + GameState.viewLeft, GameState.petY + GameState.viewTop, GameState.petSprites[GameState.petFrame]);
                        }
                    } else {
                        Draw.drawSprite(GameState.petX + GameState.viewLeft, GameState.petY + GameState.viewTop, GameState.petSprites[GameState.petFrame]);
                    }
                    if (GameState.effectVisible == 1) {
                        Draw.drawSprite(GameState.petX + GameState.petShiftX + GameState.viewLeft, GameState.petY + GameState.viewTop, GameState.petEffectSprites[GameState.effectFrame]);
                        return;
                    }
                }
                break;
            case 5:
            case 11:
                Draw.drawSprite(GameState.petX + GameState.viewLeft, GameState.petY + GameState.viewTop, GameState.petSprites[Draw.frameCycle]);
                Draw.drawSprite(GameState.petX + GameState.viewLeft, GameState.petY + GameState.viewTop, GameState.petSprites[Draw.frameCycle]);
                return;
            default:
                break;
        }
    }

    /**
     * Profile page built from rectTable records, labels, two date lines and four money figures;
     * the first record's rectangle is also outlined.
     */
    static void drawProfile() {
        int x = GameState.viewLeft + 5;
        int y = GameState.viewTop + 5;
        drawSegments(x, y, 16, 18);
        Draw.setColorValue(0);
        // rectTable[17..20] are the offsets of the record at base 16, so the outline traces the
        // first rectangle drawSegments filled.
        Draw.drawRect(x + GameState.rectTable[17], y + GameState.rectTable[18], x + GameState.rectTable[19], y + GameState.rectTable[20]);
        Draw.setTextStyle(3, 24);
        for (int i = 0; i < 4; i++) {
            // Labels 792 to 795 at the top and 798 to 801 lower down, 9 px apart.
            Draw.drawTextId(x + 5, y + 2 + i * 9, i + 792, 20);
            Draw.drawTextId(x + 5, y + 64 + i * 9, i + 798, 20);
        }
        Draw.drawTextId(GameState.centerX, y + 55, 797, 17);
        int nameY = y + 2;
        Draw.setTextColor(109);
        // Text 791 is drawn four times shifted 1 px in color 109, then once in color 3 on top,
        // giving it an outline.
        Draw.drawTextId(x + 78 + 1, nameY, 791, 17);
        Draw.drawTextId(x + 78 - 1, nameY, 791, 17);
        Draw.drawTextId(x + 78, nameY - 1, 791, 17);
        Draw.drawTextId(x + 78, nameY + 1, 791, 17);
        Draw.setTextColor(3);
        Draw.drawTextId(x + 78, nameY, 791, 17);
        Draw.drawTextId(x + 78, nameY + 9, 808, 17);
        // startDate is shown twice in two orders through texts 809 and 810; its middle element is
        // shown one higher in both.
        GameState.formatted = Draw.formatTriple(809, GameState.startDate[1] + 1, GameState.startDate[2], GameState.startDate[0]);
        Draw.drawTextAnchored(x + 78, nameY + 18, GameState.formatted, 17);
        GameState.formatted = Draw.formatTriple(810, GameState.startDate[0], GameState.startDate[1] + 1, GameState.startDate[2]);
        Draw.drawTextAnchored(x + 78, nameY + 27, GameState.formatted, 17);
        // Text 730 + level names the current level.
        Draw.drawTextId(x + 3, y + 45, 730 + GameState.level, 20);
        int valueY = y + 64;
        // Right-hand values: money, assetValue, the owned-item count levelClearX, and money plus
        // assetValue.
        GameState.formatted = Draw.formatText(807, GameState.money);
        Draw.drawText(x + 108, valueY, GameState.formatted);
        GameState.formatted = Draw.formatText(807, GameState.assetValue);
        Draw.drawText(x + 108, valueY + 9, GameState.formatted);
        GameState.formatted = Draw.formatText(813, GameState.levelClearX);
        Draw.drawText(x + 108, valueY + 18, GameState.formatted);
        GameState.formatted = Draw.formatText(807, GameState.money + GameState.assetValue);
        Draw.drawText(x + 108, valueY + 27, GameState.formatted);
        GameState.leftSoftKey = 758;
        GameState.rightSoftKey = -1;
    }

    static void drawAlbum() {
        // ticketCount above 1 recolours the album with albumPalette. A null palette draws the sprites
        // unchanged.
        int[] palette = GameState.ticketCount > 1 ? GameState.albumPalette : null;
        for (int i = 0; i < 4; i++) {
            Draw.drawSpritePalette(GameState.centerX, 5 + GameState.viewTop, GameState.albumSprites[i], palette);
        }
        Draw.setColor(3);
        Draw.drawHLine(26 + GameState.viewLeft, 94 + GameState.viewLeft, 5 + GameState.viewTop);
        // ticketCount 1 uses the darker fills; any other count uses the brighter ones.
        if (GameState.ticketCount == 1) {
            Draw.setRgb(128, 64, 0);
        } else {
            Draw.setRgb(255, 224, 0);
        }
        Draw.fillRect(26 + GameState.viewLeft, 6 + GameState.viewTop, 94 + GameState.viewLeft, 40 + GameState.viewTop);
        if (GameState.ticketCount == 1) {
            Draw.setRgb(192, 128, 0);
        } else {
            Draw.setRgb(255, 240, 0);
        }
        Draw.fillRect(26 + GameState.viewLeft, 47 + GameState.viewTop, 94 + GameState.viewLeft, 62 + GameState.viewTop);
        drawPanel(GameState.centerX - 55, GameState.viewTop + 84, GameState.centerX + 55, GameState.viewTop + 84 + 12);
        Draw.setTextColor(3);
        // Locked categories show placeholder text 817 instead of 415 + subMenu.
        Draw.drawTextBox(GameState.centerX - 55 + 20, 90 + GameState.viewTop, 70, GameState.collection[GameState.subMenu] == 1 ? 415 + GameState.subMenu : 817, 0, 21);
        Draw.drawTextId(GameState.centerX - 55 + 3, 90 + GameState.viewTop, 815, 6);
        // Texts 815 and 816 sit at the panel's left and right ends.
        Draw.drawTextId(GameState.centerX + 55 - 3, 90 + GameState.viewTop, 816, 10);
        GameState.leftSoftKey = -1;
        GameState.rightSoftKey = 762;
        for (int i = 0; i <= 6; i++) {
            // Categories with collection 1 are drawn in their own colors; the others are
            // recoloured with that category's palette.
            int[] tint = GameState.collection[i] == 1 ? null : GameState.categoryPalettes[i];
            // The selected category bobs 2 px with blink.
            int lift = GameState.subMenu == i ? Draw.blink << 1 : 0;
            Draw.drawSpritePalette(58 + GameState.viewLeft, 37 + GameState.viewTop + lift, GameState.categoryIcons[i], tint);
            if (i == 4) {
                // Category 4 also gets categoryIcons[7] as an extra layer at the same spot.
                Draw.drawSpritePalette(58 + GameState.viewLeft, 37 + GameState.viewTop + lift, GameState.categoryIcons[7], tint);
            }
        }
    }

    /**
     * Draws placed floor items (itemLayer 0) in entry order with their growth and action overlays,
     * interleaving the pet so it can appear in front of items; higher layers are drawn by
     * drawWallItems.
     */
    final void drawEffects() {
        // The shared slotIndex is the loop index because drawItemOverlay reads it. A local index
        // would put the overlay on the wrong entry.
        GameState.slotIndex = 0;
        while (GameState.slotIndex < GameState.itemCapacity) {
            if (GameState.itemPlacement[GameState.slotIndex] >= 1 && GameState.itemLayer[GameState.itemIds[GameState.slotIndex]] == 0) {
                // itemPlacement 2 hides the item sprite, but its overlays and the pet are still
                // drawn.
                if (GameState.itemPlacement[GameState.slotIndex] != 2) {
                    if (GameState.itemIds[GameState.slotIndex] == 34) {
                        // Id 34 bobs 2 px with blink and carries an animated overlay starting at
                        // frame 27.
                        Draw.drawSprite(GameState.itemX[GameState.slotIndex] + GameState.viewLeft, GameState.itemY[GameState.slotIndex] + (Draw.blink << 1) + GameState.viewTop, GameState.itemSprites[GameState.itemIds[GameState.slotIndex]]);
                        Draw.drawSprite(GameState.itemX[GameState.slotIndex] + GameState.viewLeft, GameState.itemY[GameState.slotIndex] + (Draw.blink << 1) + GameState.viewTop, GameState.itemOverlaySprites[Draw.frameCycle + 27]);
                    } else {
                        Draw.drawSprite(GameState.itemX[GameState.slotIndex] + GameState.viewLeft, GameState.itemY[GameState.slotIndex] + GameState.viewTop, GameState.itemSprites[GameState.itemIds[GameState.slotIndex]]);
                    }
                }
                if (GameState.itemIds[GameState.slotIndex] == 37 || GameState.itemIds[GameState.slotIndex] == 38) {
                    int growth;
                    // growthStarts is indexed 0 for id 37 and 1 for id 38. Example: growthClock 10
                    // and a start of 2 give 8 / 3 = 2.
                    if ((growth = (GameState.growthClock - GameState.growthStarts[0 + (GameState.itemIds[GameState.slotIndex] - 37)]) / 3) > 3) {
                        growth = 3;
                    }
                    if (growth > 0) {
                        // Overlay index is 20 + growth, plus 3 for id 38: growth 2 gives 22 for id
                        // 37 and 25 for id 38. Growth 0 draws nothing.
                        Draw.drawSprite(GameState.itemX[GameState.slotIndex] + GameState.viewLeft, GameState.itemY[GameState.slotIndex] + GameState.viewTop, GameState.itemOverlaySprites[growth + 20 + (GameState.itemIds[GameState.slotIndex] - 37) * 3]);
                    }
                }
                drawItemOverlay();
                // Item 28 is skipped here; drawWallItems draws the pet after it in petState 4.
                if (GameState.actionSlot >= 0 && GameState.itemIds[GameState.slotIndex] != 28) {
                    // The pet is drawn again after each such item, so its final copy covers every
                    // floor item drawn before it.
                    drawActor();
                }
                int height = SpriteSizes.spriteHeight(GameState.itemSprites[GameState.itemIds[GameState.slotIndex]]);
                int pivotY = SpriteSizes.spritePivotY(GameState.itemSprites[GameState.itemIds[GameState.slotIndex]]);
                // During a jump (petState 2) the pet is drawn again after any item whose bottom, y +
                // height - pivot, lies above the pet's y, so the pet stays in front of it.
                if (GameState.itemY[GameState.slotIndex] + height - pivotY < GameState.petY && GameState.petState == 2) {
                    drawActor();
                }
            }
            GameState.slotIndex++;
        }
    }

    /**
     * Draws placed items with itemLayer above 0 and their animation layers, then the light sprites
     * and a start marker.
     */
    final void drawWallItems() {
        // Sprite 63 + blink + dayPhase * 2: two blink frames for each dayPhase.
        Draw.drawSprite(87 + GameState.viewLeft, 44 + GameState.viewTop, 63 + Draw.blink + (GameState.dayPhase << 1));
        GameState.slotIndex = 0;
        while (GameState.slotIndex < GameState.itemCapacity) {
            if (GameState.itemPlacement[GameState.slotIndex] >= 1 && GameState.itemLayer[GameState.itemIds[GameState.slotIndex]] > 0) {
                // Ids 6, 10 and 11 get four layers from itemAnimSprites, starting at 0, 4 and 8.
                GameState.animBase = -1;
                if (GameState.itemIds[GameState.slotIndex] == 6) {
                    GameState.animBase = 0;
                }
                if (GameState.itemIds[GameState.slotIndex] == 10) {
                    GameState.animBase = 4;
                }
                if (GameState.itemIds[GameState.slotIndex] == 11) {
                    GameState.animBase = 8;
                }
                if (GameState.animBase >= 0) {
                    for (int i = 0; i <= 3; i++) {
                        Draw.drawSprite(GameState.itemX[GameState.slotIndex] + GameState.viewLeft, GameState.itemY[GameState.slotIndex] + GameState.viewTop, GameState.itemAnimSprites[i + GameState.animBase]);
                    }
                }
                GameState.animBase = -1;
                // Ids 7, 8 and 9 get two layers, starting at 12, 14 and 16.
                if (GameState.itemIds[GameState.slotIndex] == 7) {
                    GameState.animBase = 12;
                }
                if (GameState.itemIds[GameState.slotIndex] == 8) {
                    GameState.animBase = 14;
                }
                if (GameState.itemIds[GameState.slotIndex] == 9) {
                    GameState.animBase = 16;
                }
                if (GameState.animBase > 0) {
                    for (int i = 0; i <= 1; i++) {
                        // While doorOpen is 1 the second layer (13, 15 or 17) is left out.
                        if (GameState.doorOpen != 1 || GameState.animBase + i != 13 && GameState.animBase + i != 15 && GameState.animBase + i != 17) {
                            Draw.drawSprite(GameState.itemX[GameState.slotIndex] + GameState.viewLeft, GameState.itemY[GameState.slotIndex] + GameState.viewTop, GameState.itemAnimSprites[i + GameState.animBase]);
                        }
                    }
                }
                if (GameState.doorOpen == 1) {
                    if (GameState.itemIds[GameState.slotIndex] != 7 && GameState.itemIds[GameState.slotIndex] != 8 && GameState.itemIds[GameState.slotIndex] != 9) {
                        // With doorOpen 1, ids 7 to 9 show only their first layer and no base
                        // sprite.
                        Draw.drawSprite(GameState.itemX[GameState.slotIndex] + GameState.viewLeft, GameState.itemY[GameState.slotIndex] + GameState.viewTop, GameState.itemSprites[GameState.itemIds[GameState.slotIndex]]);
                        // reputation 110 or more adds sprite 45 over item 18.
                        if (GameState.reputation - 100 >= 10 && GameState.itemIds[GameState.slotIndex] == 18) {
                            Draw.drawSprite(GameState.itemX[GameState.slotIndex] + GameState.viewLeft, GameState.itemY[GameState.slotIndex] + GameState.viewTop, GameState.itemSprites[45]);
                        }
                    }
                } else {
                    Draw.drawSprite(GameState.itemX[GameState.slotIndex] + GameState.viewLeft, GameState.itemY[GameState.slotIndex] + GameState.viewTop, GameState.itemSprites[GameState.itemIds[GameState.slotIndex]]);
                    if (GameState.reputation - 100 >= 10 && GameState.itemIds[GameState.slotIndex] == 18) {
                        Draw.drawSprite(GameState.itemX[GameState.slotIndex] + GameState.viewLeft, GameState.itemY[GameState.slotIndex] + GameState.viewTop, GameState.itemSprites[45]);
                    }
                }
                drawItemOverlay();
                // Item 28 gets the pet drawn right after it here, in place of drawEffects.
                if (GameState.itemIds[GameState.slotIndex] == 28 && GameState.petState == 4) {
                    drawActor();
                }
            }
            GameState.slotIndex++;
        }
        // Light sprite 72 + lightOn, then 71 over it, both at the top centre.
        Draw.drawSprite(GameState.centerX, GameState.viewTop, 72 + GameState.lightOn);
        Draw.drawSprite(GameState.centerX, GameState.viewTop, 71);
        // introMarkStep counts calls; the marker shows only on the first two.
        if (GameState.introMarkStep <= 1) {
            Draw.drawSprite(GameState.centerX + 5, GameState.viewTop + 7, 458 + GameState.introMarkStep);
        }
        GameState.introMarkStep++;
    }

    /**
     * Reads the slotIndex set by the calling loop. actionFrame -1 means there is no action frame to
     * draw.
     */
    private static void drawItemOverlay() {
        // Only the target entry while the pet is using it, and only once an action frame is set.
        if (GameState.targetSlot == GameState.slotIndex && GameState.petState == 4 && GameState.actionFrame != -1) {
            // Ids 6 to 41 use item overlay frames; ids 0 to 5 and 42 and up use pet action frames.
            if (GameState.itemIds[GameState.slotIndex] > 5 && GameState.itemIds[GameState.slotIndex] < 42) {
                Draw.drawSprite(GameState.itemX[GameState.slotIndex] + GameState.viewLeft, GameState.itemY[GameState.slotIndex] + GameState.viewTop, GameState.itemOverlaySprites[GameState.actionFrame]);
            } else {
                Draw.drawSprite(GameState.itemX[GameState.slotIndex] + GameState.viewLeft, GameState.itemY[GameState.slotIndex] + GameState.viewTop, GameState.petActionSprites[GameState.actionFrame]);
            }
        }
        // With foodInStorage, ids 29 and 30 get overlays 30 and 31.
        if (GameState.foodInStorage == 1 && (GameState.itemIds[GameState.slotIndex] == 29 || GameState.itemIds[GameState.slotIndex] == 30)) {
            Draw.drawSprite(GameState.itemX[GameState.slotIndex] + GameState.viewLeft, GameState.itemY[GameState.slotIndex] + GameState.viewTop, GameState.itemOverlaySprites[GameState.itemIds[GameState.slotIndex] + 1]);
        }
    }

    /**
     * Draws the entry selectedItem the way drawEffects does, with marker 459 on top; drawSprites
     * skips this entry's shadow in roomMode 4.
     */
    static void drawSelectedItem() {
        if (GameState.itemIds[GameState.selectedItem] == 34) {
            Draw.drawSprite(GameState.itemX[GameState.selectedItem] + GameState.viewLeft, GameState.itemY[GameState.selectedItem] + (Draw.blink << 1) + GameState.viewTop, GameState.itemSprites[GameState.itemIds[GameState.selectedItem]]);
            Draw.drawSprite(GameState.itemX[GameState.selectedItem] + GameState.viewLeft, GameState.itemY[GameState.selectedItem] + (Draw.blink << 1) + GameState.viewTop, GameState.itemOverlaySprites[Draw.frameCycle + 27]);
        } else {
            Draw.drawSprite(GameState.itemX[GameState.selectedItem] + GameState.viewLeft, GameState.itemY[GameState.selectedItem] + GameState.viewTop, GameState.itemSprites[GameState.itemIds[GameState.selectedItem]]);
        }
        Draw.drawSprite(GameState.itemX[GameState.selectedItem] + GameState.viewLeft, GameState.itemY[GameState.selectedItem] + GameState.viewTop, 459);
    }

    /**
     * Bubble box 30 px wide at bubbleX, bubbleY; its content sprite is picked by speechId and bobs
     * 1 px with blink.
     */
    static void drawBubble() {
        Draw.setRgb(232, 225, 203);
        Draw.fillRect(GameState.bubbleX + 1 + GameState.viewLeft, GameState.bubbleY + 3 + GameState.viewTop, GameState.bubbleX + 31 + GameState.viewLeft, GameState.bubbleY + 26 + GameState.viewTop);
        Draw.setColor(3);
        Draw.drawRect(GameState.bubbleX + 1 + GameState.viewLeft, GameState.bubbleY + 3 + GameState.viewTop, GameState.bubbleX + 31 + GameState.viewLeft, GameState.bubbleY + 26 + GameState.viewTop);
        Draw.drawSprite(GameState.bubbleX + GameState.viewLeft, GameState.bubbleY + Draw.blink + GameState.viewTop, GameState.bubbleSprites[GameState.speechId]);
    }

    /**
     * Shop list: up to five rows of the current tab's id range from listOffset, with names, prices
     * and owned marks, plus a description and preview of the highlighted id.
     */
    final void drawShop() {
        drawShopBackground();
        for (int i = 0; i <= 2; i++) {
            Draw.drawSprite(44 + GameState.viewLeft, 6 + GameState.viewTop, GameState.shopSprites[i]);
        }
        Draw.drawSprite(74 + GameState.viewLeft, 2 + GameState.viewTop, GameState.shopSprites[3]);
        // While shopTimer is below 10 the shopkeeper sprite alternates with blink; afterwards
        // sprite 5 stays.
        if (GameState.shopTimer < 10) {
            if (Draw.blink == 0) {
                Draw.drawSprite(44 + GameState.viewLeft, 6 + GameState.viewTop, GameState.shopSprites[4]);
            }
            Draw.drawSprite(44 + GameState.viewLeft, 6 + GameState.viewTop, GameState.shopSprites[5 + Draw.blink]);
        } else {
            Draw.drawSprite(44 + GameState.viewLeft, 6 + GameState.viewTop, GameState.shopSprites[5]);
        }
        GameState.shopTimer++;
        // Called for its effect on subMenu and menuCursor; the returned count is not used.
        countSlotsInRange();
        int lastRow;
        // lastRow is the last visible row. The range holds menuCursor - subMenu + 1 ids, less
        // the scroll, and at most 5 rows are shown. Example: range 19..26 scrolled by 3 gives rows
        // 0..4 for ids 22..26.
        if ((lastRow = GameState.menuCursor - GameState.subMenu - GameState.listOffset) >= 5) {
            lastRow = 4;
        }
        for (int row = 0; row <= lastRow; row++) {
            int x = 8 + GameState.viewLeft;
            int y = 56 + row * 15 + GameState.viewTop;
            int textId = 817;
            // Ids that need a higher level show placeholder 817 and no price.
            if (GameState.level >= GameState.itemRequiredLevel[row + GameState.subMenu + GameState.listOffset]) {
                textId = row + 318 + GameState.subMenu + GameState.listOffset;
            }
            // The highlighted row is drawn in color 109 through drawTextBox; other rows are
            // clipped to 68 px so long names stop before the price column.
            if (row == GameState.listRow) {
                Draw.setTextColor(109);
                Draw.drawTextBox(x, y, 68, textId, 0, 4);
            } else {
                Draw.setTextColor(0);
                Draw.setClip(x, GameState.viewTop, 68, GameState.viewBottom);
                Draw.drawTextClipped(x, y, textId, 0);
            }
        }
        int itemId = GameState.subMenu + GameState.listRow + GameState.listOffset;
        for (int row = 0; row <= lastRow; row++) {
            Draw.setTextColor(row == GameState.listRow ? 109 : 3);
            if (GameState.level >= GameState.itemRequiredLevel[row + GameState.subMenu + GameState.listOffset]) {
                GameState.formatted = String.valueOf(GameState.itemPrices[row + GameState.subMenu + GameState.listOffset]);
                int priceX = 119 + GameState.viewLeft;
                int priceY = 56 + row * 15 + GameState.viewTop;
                Draw.drawTextAnchored(priceX, priceY, GameState.formatted, 24);
                // The owned scan stops at the first empty entry, which after compactSlots is the
                // end of the owned list.
                for (int i = 0; i < GameState.itemCapacity && GameState.itemIds[i] != 255; i++) {
                    // In tab 0 the selected id lies in 0 to 5, so ids 0 to 5, which can be bought
                    // more than once, never get the owned mark.
                    if (GameState.itemIds[i] == GameState.subMenu + row + GameState.listOffset && itemId > 5) {
                        Draw.drawSprite(124 + GameState.viewLeft, priceY - 1, 495);
                        Draw.drawTextId(priceX, priceY, 879, 24);
                    }
                }
            }
        }
        Draw.setTextColor(3);
        if (GameState.shopTimer < 0) {
            // Negative shopTimer shows hint 301 + shopHint. The ++ above runs every frame, so on
            // frames where this decrement also runs shopTimer holds; otherwise it climbs toward 0
            // and the id description returns.
            if (Draw.drawTextBox(GameState.viewLeft + 10, 42 + GameState.viewTop, 100, 301 + GameState.shopHint, 1, 3) > 0 && GameState.shopTimer > -7) {
                GameState.shopTimer--;
            }
        } else {
            int textId = 819;
            if (GameState.level >= GameState.itemRequiredLevel[itemId]) {
                // Description 370 + id when the level allows it, 819 otherwise.
                textId = itemId + 370;
            }
            Draw.drawTextBox(GameState.viewLeft + 10, 42 + GameState.viewTop, 100, textId, 1, 5);
        }
        if (GameState.level >= GameState.itemRequiredLevel[itemId]) {
            GameState.animBase = 0;
            if (itemId == 10) {
                GameState.animBase = 4;
            }
            if (itemId == 11) {
                GameState.animBase = 8;
            }
            // Preview of the highlighted id; ids 10 and 11 add four animation layers starting at 4
            // and 8.
            Draw.drawSprite(100 + GameState.viewLeft, 22 + GameState.viewTop, GameState.itemSprites[itemId]);
            if (GameState.animBase > 0) {
                for (int i = 0; i <= 3; i++) {
                    Draw.drawSprite(100 + GameState.viewLeft, 22 + GameState.viewTop, GameState.itemAnimSprites[GameState.animBase + i]);
                }
            }
        }
    }

    private static void drawShopBackground() {
        Draw.setRgb(44, 29, 0);
        Draw.fillRect(GameState.viewLeft, GameState.viewTop, GameState.viewRight, GameState.viewBottom);
        if (GameState.roomMode == 2) {
            // roomMode 2 adds a panel across the view, 38 px from the top.
            drawPanel(GameState.viewLeft + 3, GameState.viewTop + 38, GameState.viewRight - 3, GameState.viewTop + 38 + 15);
        }
        for (int x = GameState.viewLeft; x <= GameState.viewRight; x += 24) {
            // Floor strip every 24 px: sprite 496 for the first tile, 497 for the rest.
            Draw.drawSprite(x, GameState.viewBottom, x == GameState.viewLeft ? 496 : 497);
        }
        for (int i = 0; i < 5; i++) {
            // Five row backgrounds 15 px apart, matching the list rows drawn by drawShop and
            // drawSell.
            Draw.drawSprite(64 + GameState.viewLeft, 55 + i * 15 + GameState.viewTop, 494);
        }
        // Centring assumes 5 tabs with roomMode 2 and 4 otherwise, 12 px each. The loop draws
        // tabs roomMode - 2 through 4.
        int tabX = GameState.centerX - 12 * (GameState.roomMode == 2 ? 5 : 4) / 2;
        for (int tab = GameState.roomMode - 2; tab <= 4; tab++) {
            int lift = 0;
            // Tutorial hint: on stages 4 to 8 one tab bobs 1 px on blink frames while questProgress is
            // 0.
            if (GameState.questProgress == 0 && Draw.blink == 1 && (GameState.quest == 4 && tab == 0 || GameState.quest == 5 && tab == 4 || GameState.quest == 6 && tab == 0
                    || GameState.quest == 7 && tab == 3 || GameState.quest == 8 && tab == 2)) {
                lift++;
            }
            // A tab's sprite is 475 + tab, or 475 + tab + 5 when selected; selected tab 2 draws
            // 482.
            Draw.drawSprite(tabX, lift + GameState.viewBottom - 11, 475 + (GameState.tabIndex == tab ? tab + 5 : tab));
            tabX += 12;
        }
        GameState.leftSoftKey = 765;
        GameState.rightSoftKey = 762;
    }

    /**
     * Sell list: the owned entries in the tab's range, scrolled by listOffset, each with its
     * resale price; the highlighted one becomes selectedItem.
     */
    final void drawSell() {
        drawShopBackground();
        Draw.drawSprite(35 + GameState.viewLeft, 17 + GameState.viewTop, GameState.shopSprites[3]);
        Draw.setColor(0);
        // A line from y 22 down to miniY, with sprite 499 at its end, swings on each frame.
        Draw.drawVLine(5 + GameState.viewLeft, 22 + GameState.viewTop, GameState.miniY + GameState.viewTop);
        Draw.drawSprite(0 + GameState.viewLeft, 0 + GameState.viewTop, 498);
        Draw.drawSprite(5 + GameState.viewLeft, GameState.miniY + GameState.viewTop, 499);
        // miniDirection is the swing step here. miniY moves by it, and the sign flips once miniY
        // leaves 22..47.
        if ((GameState.miniY += GameState.miniDirection) < 22 || GameState.miniY > 47) {
            GameState.miniDirection = -GameState.miniDirection;
        }
        countSlotsInRange();
        int lastRow;
        // lastRow comes from the size of the id range, not from how many are owned; rows past the
        // last owned entry advance without drawing anything.
        if ((lastRow = GameState.menuCursor - GameState.subMenu - GameState.listOffset) >= 5) {
            lastRow = 4;
        }
        // skip consumes the scroll offset: the first listOffset owned items in the range are
        // passed over.
        int skip = GameState.listOffset;
        int slot = -1;
        int row = 0;
        while (row <= lastRow) {
            int y = 56 + row * 15 + GameState.viewTop;
            // The inner loop finds the next owned entry in range after the skipped ones. Once slot
            // passes itemCapacity, row still advances, so leftover rows stay empty.
            while (true) {
                slot++;
                if (slot < GameState.itemCapacity) {
                    // --skip runs only for entries in range, because || stops early, so listOffset
                    // 2 passes over exactly the first two owned matches.
                    if (GameState.itemIds[slot] < GameState.subMenu || GameState.itemIds[slot] > GameState.menuCursor || --skip >= 0) {
                        continue;
                    }
                    if (row == GameState.listRow) {
                        Draw.setTextColor(109);
                        Draw.drawTextBox(8 + GameState.viewLeft, y, 68, 318 + GameState.itemIds[slot], 0, 4);
                        // The preview at 61,37 shows the highlighted entry, with four animation
                        // layers for ids 6, 10 and 11.
                        Draw.drawSprite(61 + GameState.viewLeft, 37 + GameState.viewTop, GameState.itemSprites[GameState.itemIds[slot]]);
                        // The highlighted row's entry becomes selectedItem, which drawMessageBox
                        // and drawSelectedItem read.
                        GameState.selectedItem = slot;
                        switch (GameState.itemIds[slot]) {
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
                        if (GameState.animBase >= 0) {
                            for (int i = 0; i <= 3; i++) {
                                Draw.drawSprite(61 + GameState.viewLeft, 37 + GameState.viewTop, GameState.itemAnimSprites[GameState.animBase + i]);
                            }
                        }
                    } else {
                        Draw.setTextColor(0);
                        Draw.setClip(8 + GameState.viewLeft, GameState.viewTop, 68, GameState.viewBottom);
                        Draw.drawTextClipped(8 + GameState.viewLeft, y, 318 + GameState.itemIds[slot], 0);
                    }
                    Draw.setTextColor(GameState.listRow == row ? 109 : 3);
                    // Same resale formula as recountItems: price 1000 shows 750.
                    GameState.formatted = String.valueOf(GameState.itemPrices[GameState.itemIds[slot]] / 2 + GameState.itemPrices[GameState.itemIds[slot]] / 2 / 2);
                    Draw.drawTextAnchored(119 + GameState.viewLeft, y, GameState.formatted, 24);
                    int markX = 124 + GameState.viewLeft;
                    int markY = 55 + row * 15 + GameState.viewTop;
                    // Placed items (itemPlacement 1) and items with itemLayer 254 or 255 get the mark
                    // and text 881. 255 also gets 880 at the same spot.
                    if (GameState.itemPlacement[slot] == 1 || GameState.itemLayer[GameState.itemIds[slot]] >= 254) {
                        Draw.drawSprite(markX, markY, 495);
                        Draw.drawTextId(119 + GameState.viewLeft, y, 881, 24);
                    }
                    if (GameState.itemLayer[GameState.itemIds[slot]] >= 254) {
                        Draw.drawSprite(markX, markY, 495);
                    }
                    if (GameState.itemLayer[GameState.itemIds[slot]] == 255) {
                        Draw.drawTextId(119 + GameState.viewLeft, y, 880, 24);
                    }
                }
                row++;
                break;
            }
        }
    }

    final void drawCategoryMenu() {
        Draw.clearScreen(1);
        Draw.drawSpriteAnchored(GameState.centerX, GameState.viewTop + 15, GameState.categorySprites[0], 3);
        Draw.drawSpriteAnchored(GameState.viewLeft + 11, 32 + GameState.viewTop, GameState.categorySprites[4], 17);
        Draw.drawSpriteAnchored(GameState.viewLeft + 107, 13 + GameState.viewTop, GameState.categorySprites[3], 17);
        Draw.drawSpriteAnchored(GameState.viewLeft + 107, 28 + GameState.viewTop, GameState.categorySprites[1], 17);
        Draw.drawSpriteAnchored(GameState.viewLeft + 107, 82 + GameState.viewTop, GameState.categorySprites[2], 17);
        // The menu font set is active only inside this method and is restored at its end.
        Draw.activeFontSet = GameState.menuFontSet;
        for (int tab = 0; tab <= 4; tab++) {
            // A tab is disabled before quest 10 for tab 0, while its unlock flag is 0 for tabs 2
            // to 4, or whenever its miniGameLocked entry is non-zero.
            int disabled = tab == 0 && GameState.quest <= 9 || tab == 2 && GameState.miniGame2Unlocked == 0 || tab == 3 && GameState.miniGame3Unlocked == 0 || tab == 4 && GameState.miniGame4Unlocked == 0
                    || GameState.miniGameLocked[tab] != 0 ? 1 : 0;
            int inset = 1;
            int iconFill = 0;
            int labelFill = 1;
            // The selected tab is drawn flush (inset 0) with fills of 121; the others are inset 1
            // px, with icon fill 0 and label fill 1.
            if (GameState.tabIndex == tab) {
                inset = 0;
                labelFill = 121;
                iconFill = 121;
            }
            int iconX = GameState.viewLeft + 21;
            int rowY = GameState.viewTop + 27 + tab * 17;
            drawBorderBox(iconX + inset, rowY + inset, iconX + 17 - inset, rowY + 17 - inset, iconFill, 3);
            Draw.drawSpriteAnchored(iconX + 8, rowY + 8, GameState.tabIcons[tab], 3);
            if (disabled != 0) {
                // Disabled tabs get sprite 751 tiled over the icon box, and again over the label
                // box below.
                drawTiledImage(751, iconX + inset, rowY + inset, 17 - inset * 2, 17 - inset * 2);
            }
            int labelX;
            drawBorderBox((labelX = GameState.viewLeft + 41) + inset, rowY + inset, labelX + 56 - inset, rowY + 17 - inset, labelFill, 3);
            if (GameState.tabIndex == tab) {
                Draw.drawTextBox(labelX + 5, rowY + 8, 46, tab + 778, 0, 20);
            } else {
                // Unselected labels are clipped to the box less 5 px on each side.
                Draw.setClip(labelX + inset + 5, 0, 56 - inset * 2 - 10, Draw.screenHeight);
                Draw.drawTextClipped(labelX + inset + 5, rowY + 8, tab + 778, 2);
            }
            if (disabled != 0) {
                drawTiledImage(751, labelX + inset, rowY + inset, 56 - inset * 2, 17 - inset * 2);
            }
        }
        Draw.activeFontSet = GameState.normalFontSet;
    }

    /**
     * Race mini-game background: a tiled ground, a dark road band with edges, four numbered lanes
     * and fixed track sprites.
     */
    static void drawRaceTrack() {
        int tileSize = SpriteSizes.spriteWidth(576);
        int tileIndex = 0;
        // tileIndex runs across the whole grid, so sprites 576 and 577 alternate along rows, and
        // whether rows shift depends on whether each row has an odd number of tiles.
        for (int y = GameState.viewTop; y < GameState.viewBottom; y += tileSize) {
            for (int x = GameState.viewLeft; x < GameState.viewRight; x += tileSize) {
                tileIndex++;
                Draw.drawSprite(x, y, 576 + (tileIndex & 1));
            }
        }
        Draw.setRgb(40, 40, 40);
        // A dark band from 15 to 30 px below the top, edged above and below by sprites 578 and
        // 579.
        Draw.fillRect(0 + GameState.viewLeft, 15 + GameState.viewTop, GameState.viewRight, 30 + GameState.viewTop);
        int edgeW = SpriteSizes.spriteWidth(578);
        for (int x = GameState.viewLeft; x < GameState.viewRight; x += edgeW) {
            Draw.drawSpriteAnchored(x, GameState.viewTop + 15, 578, 36);
            Draw.drawSpriteAnchored(x, GameState.viewTop + 30, 579, 20);
        }
        int laneX = GameState.viewLeft + 15;
        // Four lanes 30 px apart from viewLeft + 15, numbered 1 to 4; the lane equal to miniPos
        // gets marker sprite 6.
        for (int lane = 0; lane <= 3; lane++) {
            Draw.drawSprite(laneX, 20 + GameState.viewTop, GameState.raceSprites[4]);
            Draw.drawSprite(laneX, 105 + GameState.viewTop, GameState.raceSprites[5]);
            Draw.labelFont.drawString(Draw.graphics, String.valueOf(lane + 1), laneX, 20 + GameState.viewTop, 17);
            if (GameState.miniPos == lane) {
                Draw.drawSprite(laneX, 105 + GameState.viewTop, GameState.raceSprites[6]);
            }
            laneX += 30;
        }
        Draw.drawSpriteAnchored(27 + GameState.viewLeft, 13 + GameState.viewTop, GameState.raceSprites[8], 17);
        Draw.drawSpriteAnchored(83 + GameState.viewLeft, 13 + GameState.viewTop, GameState.raceSprites[7], 17);
        Draw.drawSpriteAnchored(115 + GameState.viewLeft, 13 + GameState.viewTop, GameState.raceSprites[7], 17);
        Draw.drawSpriteAnchored(27 + GameState.viewLeft, 32 + GameState.viewTop, GameState.raceSprites[9], 33);
        Draw.drawSpriteAnchored(83 + GameState.viewLeft, 32 + GameState.viewTop, GameState.raceSprites[9], 33);
        Draw.drawSpriteAnchored(115 + GameState.viewLeft, 32 + GameState.viewTop, GameState.raceSprites[9], 33);
    }

    /**
     * For miniDirection 0 or 1 the value itself is the flip flag and blink picks between runner
     * frames 0 and 1; 2 flips frame 2 with blink; other values draw nothing.
     */
    static void drawRunner() {
        switch (GameState.miniDirection) {
            case 0:
            case 1:
                Draw.drawSpriteFlipped(GameState.miniX + GameState.viewLeft, GameState.miniY + GameState.viewTop, GameState.runnerSprites[0 + Draw.blink], GameState.miniDirection);
                return;
            case 2:
                Draw.drawSpriteFlipped(GameState.miniX + GameState.viewLeft, GameState.miniY + GameState.viewTop, GameState.runnerSprites[2], Draw.blink);
                break;
            default:
                break;
        }
    }

    static void drawRaceProps() {
        // Three props at x 27, 83 and 115 appear while their counters are 0 to 2, stepping down 2,
        // 5 and 5 px per count.
        if (GameState.frameCycle9 <= 2) {
            Draw.drawSprite(27 + GameState.viewLeft, 25 + 2 * GameState.frameCycle9 + GameState.viewTop, GameState.raceSprites[10]);
        }
        if (GameState.frameCycle18 <= 2) {
            Draw.drawSprite(83 + GameState.viewLeft, 21 + 5 * GameState.frameCycle18 + GameState.viewTop, GameState.raceSprites[10]);
        }
        if (GameState.frameCycle15 <= 2) {
            Draw.drawSprite(115 + GameState.viewLeft, 21 + 5 * GameState.frameCycle15 + GameState.viewTop, GameState.raceSprites[10]);
        }
        // A new mode is rolled whenever frameCycle15 is 0. Mode 1 runs left 3 px a frame down to 0 and
        // mode 2 runs right to 120, each handing over to the other. Mode 0 stands still on frame
        // 13.
        if (GameState.frameCycle15 == 0) {
            GameState.miniSpeedX = Draw.randomRange(0, 3);
        }
        if (GameState.miniSpeedX == 0) {
            // miniTargetY is used here as the sprite index within raceSprites, not as a y
            // position.
            GameState.miniTargetY = 13;
        } else if (GameState.miniSpeedX == 1) {
            if ((GameState.miniTargetX -= 3) <= 0) {
                GameState.miniTargetX = 0;
                GameState.miniSpeedX = 2;
            }
            GameState.miniTargetY = Draw.frameCycle + 11;
        } else if (GameState.miniSpeedX == 2) {
            GameState.miniTargetX += 3;
            GameState.miniTargetY = Draw.frameCycle + 11;
            if (GameState.miniTargetX >= 120) {
                // The right-running mode wraps back to 0 rather than stopping at 120.
                GameState.miniTargetX = 0;
                GameState.miniSpeedX = 1;
            }
        }
        Draw.drawSprite(GameState.miniTargetX + GameState.viewLeft, 15 + GameState.viewTop, GameState.raceSprites[GameState.miniTargetY]);
    }

    /**
     * Draws the first objectCount objects at their positions; objType 255 marks an empty object
     * slot.
     */
    static void drawObjects() {
        for (int i = 0; i < GameState.objectCount; i++) {
            if (GameState.objType[i] != 255) {
                Draw.drawSprite(GameState.objX[i] + GameState.viewLeft, GameState.objY[i] + GameState.viewTop, GameState.objSprites[GameState.objType[i]]);
            }
        }
    }

    /**
     * Draws 16 cards in a 4 by 4 grid, 27 px apart across and 28 down, in card index order row by
     * row.
     */
    static void drawCardGrid() {
        int card = 0;
        Draw.resetClip();
        for (int row = 0; row <= 3; row++) {
            int y = GameState.viewTop + 3 + row * 28;
            for (int col = 0; col <= 3; col++) {
                int x = GameState.viewLeft + 6 + col * 27;
                // Frames 7 to 10 first draw a face under the frame drawn below it.
                if (GameState.cardFrames[card] <= 10 && GameState.cardFrames[card] >= 7) {
                    Draw.drawSprite(x, y, GameState.cardSprites[6]);
                    Draw.drawSprite(x, y, GameState.cardFaceSprites[GameState.cardValues[card]]);
                }
                // State 6 keeps the face showing regardless of frame.
                if (GameState.cardStates[card] == 6) {
                    Draw.drawSprite(x, y, GameState.cardSprites[6]);
                    Draw.drawSprite(x, y, GameState.cardFaceSprites[GameState.cardValues[card]]);
                } else {
                    // Frame 255 draws no card sprite.
                    if (GameState.cardFrames[card] != 255) {
                        Draw.drawSprite(x, y, GameState.cardSprites[GameState.cardFrames[card]]);
                    }
                    if (GameState.cardFrames[card] == 6) {
                        Draw.drawSprite(x, y, GameState.cardFaceSprites[GameState.cardValues[card]]);
                    }
                }
                // miniY is reused as the cursor card index while miniState is 2; two nested
                // outlines mark that card.
                if (GameState.miniState == 2 && card == GameState.miniY) {
                    Draw.setColor(141);
                    Draw.drawRect(x - 1, y - 1, x + 27 - 3, y + 28 - 3);
                    Draw.setColor(145);
                    Draw.drawRect(x - 2, y - 2, x + 27 - 2, y + 28 - 2);
                }
                card++;
            }
        }
    }

    /**
     * Shared mini-game HUD: a label sprite at the top, mode-specific sprites, and miniScore at the
     * bottom right. gameMode 4 also shows miniSeconds, with a leading zero below 10, and
     * bestScores[3]; gameMode 5 shows bestScores[4].
     */
    private static void drawMiniHud() {
        Draw.drawSprite(75 + GameState.viewLeft, 2 + GameState.viewTop, GameState.miniHudSprites[9]);
        if (GameState.gameMode == 4) {
            Draw.drawSprite(43 + GameState.viewLeft, GameState.viewBottom - 29, GameState.miniHudSprites[0]);
            Draw.drawSprite(54 + GameState.viewLeft, GameState.viewBottom - 29, GameState.miniHudSprites[1]);
            Draw.drawSprite(85 + GameState.viewLeft, GameState.viewBottom - 35, GameState.miniHudSprites[5]);
            // miniSeconds below 10 gets a leading zero.
            Draw.timerFont.drawString(Draw.graphics,
                    GameState.miniSeconds < 10 ? new StringBuffer().append("0").append(String.valueOf(GameState.miniSeconds)).toString()
                    : String.valueOf(GameState.miniSeconds), 80 + GameState.viewLeft, GameState.viewBottom - 27, 24);
            Draw.numberFont.drawString(Draw.graphics, String.valueOf(GameState.bestScores[3]), GameState.viewRight - 5, GameState.viewTop + 2, 24);
        }
        if (GameState.gameMode == 5) {
            Draw.drawSprite(40 + GameState.viewLeft, GameState.viewBottom - 35, GameState.miniHudSprites[6]);
            Draw.numberFont.drawString(Draw.graphics, String.valueOf(GameState.bestScores[4]), GameState.viewRight - 5, GameState.viewTop + 2, 24);
        }
        Draw.numberFont.drawString(Draw.graphics, String.valueOf(GameState.miniScore), GameState.viewLeft + 114, GameState.viewBottom - 28, 24);
    }

    /**
     * Background for a mini-game field: three rectTable records from base 106, then fixed sprites.
     */
    static void drawField() {
        Draw.fillScreen(16777215);
        drawSegments(GameState.viewLeft, GameState.viewTop, 106, 3);
        Draw.drawSprite(GameState.viewLeft, GameState.viewTop, GameState.fieldSprites[0]);
        Draw.drawSprite(GameState.viewLeft, GameState.viewTop, GameState.fieldSprites[2]);
        Draw.drawSprite(GameState.viewLeft, GameState.viewTop, GameState.fieldSprites[3]);
        Draw.drawSprite(GameState.viewRight, GameState.viewTop, GameState.fieldSprites[1]);
        Draw.drawSprite(GameState.viewRight, GameState.viewTop, GameState.fieldSprites[4]);
        Draw.drawSprite(GameState.viewLeft, GameState.viewTop, GameState.fieldSprites[5]);
        Draw.drawSprite(87 + GameState.viewLeft, 72 + GameState.viewTop, GameState.fieldSprites[6]);
        Draw.drawSprite(26 + GameState.viewLeft, 73 + GameState.viewTop, GameState.fieldSprites[6]);
        Draw.drawSprite(59 + GameState.viewLeft, 84 + GameState.viewTop, GameState.fieldSprites[7]);
    }

    /**
     * Draws the catcher in one of three poses, then the falling items.
     */
    static void drawCatcher() {
        if (GameState.miniDirection == 0) {
            // In state 0, sprite 5 shows for miniCount 0 and 1. Other states show sprite 5 only
            // at 0.
            if (GameState.miniCount <= 1) {
                Draw.drawSprite(GameState.miniX + GameState.viewLeft, GameState.miniY + GameState.viewTop, GameState.catcherSprites[5]);
            } else {
                Draw.drawSprite(GameState.miniX + GameState.viewLeft, GameState.miniY + GameState.viewTop, GameState.catcherSprites[4]);
            }
        } else if (GameState.miniCount == 0) {
            Draw.drawSprite(GameState.miniX + GameState.viewLeft, GameState.miniY + GameState.viewTop, GameState.catcherSprites[5]);
        } else {
            Draw.drawSprite(GameState.miniX + GameState.viewLeft, GameState.miniY + GameState.viewTop, GameState.catcherSprites[6]);
        }
        // Up to 20 falling items: cardFrames 255 marks an empty slot and cardValues holds the x;
        // all sit at y 105.
        for (int i = 0; i <= 19; i++) {
            if (GameState.cardFrames[i] != 255) {
                Draw.drawSprite(GameState.cardValues[i] + GameState.viewLeft, 105 + GameState.viewTop, 664);
            }
        }
    }

    /**
     * Conveyor mini-game: the belt, items moving along it or through the three catch records of
     * hitZones, and a hit sprite.
     */
    static void drawConveyor() {
        int beltW = SpriteSizes.spriteWidth(650);
        // Belt tiles are drawn in pairs, so each step covers twice the tile width.
        for (int x = GameState.viewLeft; x < GameState.viewRight; x += beltW * 2) {
            Draw.drawSprite(x, 12 + GameState.viewTop, GameState.conveyorSprites[0]);
            Draw.drawSprite(x + beltW, 12 + GameState.viewTop, GameState.conveyorSprites[0]);
        }
        for (int i = 0; i <= 19; i++) {
            // Below 300, cardStates is the item's x on the belt. Values 300, 301 and 302 pick
            // record 0, 1 or 2 of hitZones: x, y, next cardStates and hitFlag.
            if (GameState.conveyorItems[i] != 255 && GameState.cardStates[i] < 300) {
                Draw.drawSprite(GameState.cardStates[i] + GameState.viewLeft, 17 + GameState.viewTop, GameState.conveyorItemSprites[GameState.conveyorItems[i]]);
                Draw.drawSprite(GameState.cardStates[i] - 5 + GameState.viewLeft, 17 + GameState.viewTop, GameState.conveyorSprites[2]);
                Draw.drawSprite(GameState.cardStates[i] + 5 + GameState.viewLeft, 17 + GameState.viewTop, GameState.conveyorSprites[2]);
                // Wanted items get an extra marker: 3 for item kinds 0 and 1, 4 for the others.
                if (GameState.conveyorWanted[i] != 0) {
                    if (GameState.conveyorItems[i] != 0 && GameState.conveyorItems[i] != 1) {
                        Draw.drawSprite(GameState.cardStates[i] + GameState.viewLeft, 17 + GameState.viewTop, GameState.conveyorItemSprites[4]);
                    } else {
                        Draw.drawSprite(GameState.cardStates[i] + GameState.viewLeft, 17 + GameState.viewTop, GameState.conveyorItemSprites[3]);
                    }
                }
            } else if (GameState.conveyorItems[i] != 255 && GameState.cardStates[i] >= 300 && GameState.cardStates[i] <= 302) {
                int zone = 4 * (GameState.cardStates[i] - 300);
                Draw.drawSprite(GameState.viewLeft + hitZones[zone], GameState.viewTop + hitZones[zone + 1], GameState.conveyorItemSprites[GameState.conveyorItems[i]]);
                Draw.drawSprite(GameState.viewLeft + hitZones[zone], GameState.viewTop + hitZones[zone + 1], GameState.conveyorItemSprites[GameState.conveyorItems[i] == 2 ? 4 : 3]);
                // Trace: 300 draws at record 0 and moves to 301 with hitFlag 1; 301 moves to 302;
                // 302 removes the item and clears hitFlag, so a caught item shows for three
                // frames.
                if (GameState.cardStates[i] == 302) {
                    GameState.conveyorItems[i] = 255;
                }
                GameState.cardStates[i] = hitZones[zone + 2];
                GameState.hitFlag = hitZones[zone + 3];
            }
        }
        // hitFlag is not cleared by this method; the last record applied decides whether sprite 8
        // shows.
        if (GameState.hitFlag == 1) {
            Draw.drawSprite(26 + GameState.viewLeft, 73 + GameState.viewTop, GameState.fieldSprites[8]);
        }
    }

    static void drawCatcherAnim() {
        // frameTable holds 2 bytes per frame (sprite index, then y offset) and 4 frames per
        // miniDirection, so the index is miniDirection * 8 + miniCount * 2. Its 24 bytes cover miniDirection
        // 0 to 2.
        byte frame = frameTable[(GameState.miniDirection << 3) + (GameState.miniCount << 1)];
        byte offsetY = frameTable[(GameState.miniDirection << 3) + (GameState.miniCount << 1) + 1];
        // Example: miniDirection 1 with miniCount 2 reads bytes 12 and 13.
        Draw.drawSprite(GameState.miniX + GameState.viewLeft, GameState.miniY + GameState.viewTop + offsetY, GameState.catcherSprites[frame]);
        // After four frames the animation returns to state 0 at frame 0, so each other state plays
        // once per trigger.
        if (++GameState.miniCount >= 4) {
            GameState.miniDirection = 0;
            GameState.miniCount = 0;
        }
    }

    /**
     * Same slots and x positions as drawCatcher's falling items, each drawn as two fallSprites
     * layers that cycle with frameCycle.
     */
    static void drawFallingItems() {
        for (int i = 0; i <= 19; i++) {
            if (GameState.cardFrames[i] != 255) {
                Draw.drawSprite(GameState.cardValues[i] + GameState.viewLeft, 105 + GameState.viewTop, GameState.fallSprites[3 + Draw.frameCycle]);
                Draw.drawSprite(GameState.cardValues[i] + GameState.viewLeft, 105 + GameState.viewTop, GameState.fallSprites[Draw.frameCycle]);
            }
        }
    }

    /**
     * Result box for mini-games and tours: it opens over five frames, then shows a heading and,
     * for some dialogs, a reward computed from per-mode tables.
     */
    final void drawResult() {
        // dialogId 0 or 1 only shows a bobbing sprite.
        if (GameState.dialogId > 1) {
            // The box opens 14 px per frame: dialogTimer 0 gives 14 px and 4 gives the full 70.
            int height = 70;
            if (GameState.dialogTimer < 5) {
                height = 70 * (GameState.dialogTimer + 1) / 5;
            }
            int top = GameState.viewTop + 48 - height / 2;
            Draw.setColor(2);
            Draw.fillRect(GameState.viewLeft, top, GameState.viewRight, top + height);
            drawPanel(GameState.centerX - 52, top + 2, GameState.centerX + 52, top + height - 2);
            if (GameState.dialogTimer != 5 && GameState.dialogTimer > 5) {
                // Text appears from dialogTimer 6 on, after the box is fully open.
                Draw.textBuffer.setLength(0);
                if (GameState.tourStep == 0) {
                    // Outside a tour (tourStep 0) heading 538 + dialogId starts the text, followed
                    // by '|' for a new line.
                    appendLine(538 + GameState.dialogId);
                }
                // -1 means no reward line is added.
                int reward = -1;
                switch (GameState.gameMode) {
                    case 3:
                        if (GameState.dialogId == 2) {
                            // Mode 3 rewards are a prize times 100, on dialogs 2 and 5 only.
                            reward = GameState.firstPrize * 100;
                        }
                        if (GameState.dialogId == 5) {
                            reward = GameState.secondPrize * 100;
                        }
                        break;
                    case 4:
                        if (GameState.dialogId == 11) {
                            int sum = 0;
                            // The loop adds miniLevel * bonus once per level, so the bonus is
                            // miniLevel squared times the table value: miniLevel 3 with bonus 10
                            // gives 90.
                            for (int n = 1; n < GameState.miniLevel + 1; n++) {
                                sum += GameState.miniLevel * GameState.bonusTable[1][GameState.level];
                            }
                            reward = sum + GameState.miniScore * GameState.pointTable[1][GameState.level];
                        }
                        break;
                    case 5:
                        {
                            if (GameState.dialogId != 17 && GameState.dialogId != 20) {
                                break;
                            }
                            int sum = 0;
                            // Each score from 5 up adds score / 5 times the bonus: miniScore 12
                            // gives five 1s and three 2s, 11 times the bonus; with bonus 3 that is
                            // 33, rounded down to 30.
                            for (int n = 5; n <= GameState.miniScore; n++) {
                                sum += n / 5 * GameState.bonusTable[2][GameState.level];
                            }
                            int rounded;
                            reward = (rounded = sum / 10 * 10) + GameState.miniScore * GameState.pointTable[2][GameState.level];
                            break;
                        }
                    case 6:
                        if (GameState.dialogId == 26) {
                            // The bonus doubles once per level: bonus 5 with miniLevel 3 gives 40,
                            // plus miniLevel times the point value.
                            int sum = GameState.bonusTable[3][GameState.level];
                            for (int n = 1; n < GameState.miniLevel + 1; n++) {
                                sum <<= 1;
                            }
                            reward = sum + GameState.miniLevel * GameState.pointTable[3][GameState.level];
                        }
                        break;
                    case 7:
                        if (GameState.dialogId == 35) {
                            int sum = 0;
                            // As in mode 5 but in steps of 10, and the point part uses miniCount
                            // instead of miniScore.
                            for (int n = 10; n <= GameState.miniScore; n++) {
                                sum += n / 10 * GameState.bonusTable[4][GameState.level];
                            }
                            int rounded;
                            reward = (rounded = sum / 10 * 10) + GameState.miniCount * GameState.pointTable[4][GameState.level];
                        }
                        break;
                    default:
                        break;
                }
                if (reward >= 0) {
                    GameState.formatted = Draw.formatText(882, reward);
                    // The reward goes after a '|' so wrapText puts it on its own line.
                    Draw.textBuffer.append("|");
                    Draw.textBuffer.append(GameState.formatted);
                }
                // Label with an explicit x, so no extra box: lines start 3 px inside the panel.
                drawLabel(Draw.textBuffer.toString(), GameState.centerX - 52 + 3, top + 3 + 3, 98, Draw.textFont);
                if (GameState.dialogId != 8 && GameState.dialogId != 23 && GameState.dialogId != 39 && GameState.dialogId != 47 && GameState.dialogId != 80) {
                    // Dialogs 8, 23, 39, 47 and 80 get the two-key pair 763 and 764; all others
                    // get only 757.
                    GameState.leftSoftKey = 757;
                    GameState.rightSoftKey = -1;
                } else {
                    GameState.leftSoftKey = 763;
                    GameState.rightSoftKey = 764;
                }
            }
            // dialogTimer is not reset here, so the box stays open once it has grown.
            GameState.dialogTimer++;
            return;
        }
        Draw.drawSprite(GameState.centerX, 48 + GameState.viewTop + Draw.blink, GameState.hudSprites[9 + GameState.dialogId]);
    }

    /**
     * Sky backdrop: a scene frame cycling from sprite 3, and two cloud layers moving in opposite
     * directions with blink.
     */
    static void drawSkyScene() {
        Draw.clearScreen(30);
        Draw.drawSprite(GameState.viewLeft, GameState.viewTop, GameState.sceneSprites[Draw.frameCycle + 3]);
        Draw.drawSprite(GameState.viewLeft, GameState.viewTop + (Draw.blink << 1), GameState.cloudSprites[0]);
        Draw.drawSprite(GameState.viewLeft, GameState.viewTop - (Draw.blink << 1), GameState.cloudSprites[1]);
    }

    /**
     * Ground band in color 38 from 90 to 120 px below the top, with a cycling scene sprite.
     */
    static void drawGroundScene() {
        Draw.setColor(38);
        Draw.fillRect(GameState.viewLeft, 90 + GameState.viewTop, GameState.viewRight, 120 + GameState.viewTop);
        Draw.drawSprite(GameState.viewLeft, GameState.viewTop, GameState.sceneSprites[Draw.frameCycle]);
    }

    /**
     * Three layers at miniX, miniY bobbing with blink: sprite 677 + miniCount, the pet frame
     * miniPetFrame, and the shooter pose for miniPos.
     */
    static void drawShooter() {
        Draw.drawSprite(GameState.miniX + GameState.viewLeft, GameState.miniY + Draw.blink + GameState.viewTop, 677 + GameState.miniCount);
        Draw.drawSprite(GameState.miniX + GameState.viewLeft, GameState.miniY + Draw.blink + GameState.viewTop, GameState.petSprites[GameState.miniPetFrame]);
        Draw.drawSprite(GameState.miniX + GameState.viewLeft, GameState.miniY + Draw.blink + GameState.viewTop, GameState.shooterSprites[GameState.miniPos]);
    }

    static void drawAimLine() {
        int powerLevel;
        // lineTension is clamped to 0..5 before it indexes powerColors.
        if ((powerLevel = GameState.lineTension) < 0) {
            powerLevel = 0;
        }
        if (powerLevel > 5) {
            powerLevel = 5;
        }
        // The line runs from the target point, shifted by miniSpeedY, to the shooter's aim point
        // for miniPos, which bobs with blink like drawShooter.
        Draw.setColor(GameState.powerColors[powerLevel]);
        // cursorOffsets holds an x, y pair per miniPos.
        Draw.drawLine(GameState.miniTargetX + GameState.viewLeft + GameState.miniSpeedY, GameState.miniTargetY + GameState.viewTop, GameState.miniX + GameState.viewLeft + cursorOffsets[GameState.miniPos << 1], GameState.miniY + Draw.blink + cursorOffsets[(GameState.miniPos << 1) + 1] + GameState.viewTop);
    }

    static void drawHitMark() {
        if (GameState.miniHit == 1) {
            // The mark is drawn at the same target point as the far end of drawAimLine's line.
            Draw.drawSprite(GameState.miniTargetX + GameState.viewLeft + GameState.miniSpeedY, GameState.viewTop + GameState.miniTargetY, GameState.shooterSprites[5]);
        }
        // miniHit is cleared after every call, so the mark lasts one frame per hit.
        GameState.miniHit = 0;
    }

    /**
     * Player and live targets from frame 15 of their sprite sets; targetStates 255 marks an empty
     * target.
     */
    static void drawPlayerAndTargets() {
        Draw.drawSprite(GameState.miniX + GameState.viewLeft, GameState.miniY + GameState.viewTop, GameState.playerSprites[Draw.frameCycle + 15]);
        for (int i = 0; i <= GameState.targetCapacity - 1; i++) {
            if (GameState.targetStates[i] != 255) {
                Draw.drawSprite(GameState.targetPosX[i] + GameState.viewLeft, GameState.targetPosY[i] + GameState.viewTop, GameState.targetSprites[Draw.frameCycle + 15]);
            }
        }
    }

    static void drawPlayerPose() {
        // Values 1 and 3, 4 and 8, and 5 and 7 share a frame set; the second of each pair is
        // mirrored, since dividing by 3, 8 or 7 gives 1 only for it. 2 and 6 are never mirrored,
        // and other values draw nothing.
        switch (GameState.miniDirection) {
            case 1:
            case 3:
                Draw.drawSpriteFlipped(GameState.miniX + GameState.viewLeft, GameState.miniY + GameState.viewTop, GameState.playerSprites[Draw.frameCycle + 9], GameState.miniDirection / 3);
                return;
            case 2:
                Draw.drawSprite(GameState.miniX + GameState.viewLeft, GameState.miniY + GameState.viewTop, GameState.playerSprites[Draw.frameCycle + 12]);
                return;
            case 4:
            case 8:
                Draw.drawSpriteFlipped(GameState.miniX + GameState.viewLeft, GameState.miniY + GameState.viewTop, GameState.playerSprites[Draw.frameCycle + 3], GameState.miniDirection / 8);
                return;
            case 5:
            case 7:
                Draw.drawSpriteFlipped(GameState.miniX + GameState.viewLeft, GameState.miniY + GameState.viewTop, GameState.playerSprites[Draw.frameCycle + 6], GameState.miniDirection / 7);
                break;
            case 6:
                Draw.drawSprite(GameState.miniX + GameState.viewLeft, GameState.miniY + GameState.viewTop, GameState.playerSprites[Draw.frameCycle]);
                return;
            default:
                break;
        }
    }

    static void drawTargets() {
        for (int i = 0; i <= GameState.targetCapacity - 1; i++) {
            if (GameState.targetStates[i] != 255) {
                // Same pose table as drawPlayerPose, driven by each target's state.
                switch (GameState.targetStates[i]) {
                    case 1:
                    case 3:
                        Draw.drawSpriteFlipped(GameState.targetPosX[i] + GameState.viewLeft, GameState.targetPosY[i] + GameState.viewTop, GameState.targetSprites[Draw.frameCycle + 9], GameState.targetStates[i] / 3);
                        break;
                    case 2:
                        Draw.drawSprite(GameState.targetPosX[i] + GameState.viewLeft, GameState.targetPosY[i] + GameState.viewTop, GameState.targetSprites[Draw.frameCycle + 12]);
                        break;
                    case 4:
                    case 8:
                        Draw.drawSpriteFlipped(GameState.targetPosX[i] + GameState.viewLeft, GameState.targetPosY[i] + GameState.viewTop, GameState.targetSprites[Draw.frameCycle + 3], GameState.targetStates[i] / 8);
                        break;
                    case 5:
                    case 7:
                        Draw.drawSpriteFlipped(GameState.targetPosX[i] + GameState.viewLeft, GameState.targetPosY[i] + GameState.viewTop, GameState.targetSprites[Draw.frameCycle + 6], GameState.targetStates[i] / 7);
                        break;
                    case 6:
                        Draw.drawSprite(GameState.targetPosX[i] + GameState.viewLeft, GameState.targetPosY[i] + GameState.viewTop, GameState.targetSprites[Draw.frameCycle]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Box with a black fill and four nested outlines: color 3 at the edge and 3 px in, color 1 at
     * 4 and 5 px in. corners adds corner sprites, mirrored on the right side.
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
        // Rows are 2 px taller than the font's line height.
        int lineH = 2 + font.lineHeight();
        int width = 100;
        // Wrapping and box width are cached by title identity. The width used (1000 with a
        // selection, 80 without) depends on selected at the moment the title changes.
        if (menuTitle != title) {
            menuTitle = title;
            if (selected >= 0) {
                // With a selection the title is wrapped at 1000 px, so in practice only '|' breaks
                // lines, and the box widens to fit the widest line.
                menuLineCount = wrapText(title, font, 1000, menuSegments, 1);
                short widest = 0;
                for (int i = 0; i < menuLineCount; i++) {
                    if (menuSegments[i * 3 + 2] > widest) {
                        widest = menuSegments[i * 3 + 2];
                    }
                }
                // The box is the widest line plus 20 px, never under 100: widest 95 gives 115.
                if (100 < widest + 20) {
                    width = widest + 20;
                }
            } else {
                // Without a selection the title wraps at 80 px inside the 100 px box.
                menuLineCount = wrapText(title, font, 80, menuSegments, 1);
            }
            menuWidth = width;
        }
        width = menuWidth;
        // 10 px of margin above and below the title lines.
        int height = 20 + lineH * menuLineCount;
        subLineCount = 0;
        if (detail != null) {
            subText = detail;
            subLineCount = wrapText(detail, font, width - 20, subSegments, 1);
            // Detail lines plus 8 px for the gap around the divider.
            height += lineH * subLineCount + 8;
        }
        int left = GameState.centerX - width / 2;
        int y = GameState.centerY - height / 2;
        drawFramedBox(left, y, left + width, y + height, true);
        if (subLineCount > 0) {
            Draw.setColor(3);
            // The divider is drawn on the screen's centre line, not at the end of the title block.
            Draw.drawRect(left + 3, GameState.centerY, left + width - 3, GameState.centerY + 1);
        }
        y += 10;
        for (int i = 0; i < menuLineCount; i++) {
            short start = menuSegments[i * 3];
            short end = menuSegments[i * 3 + 1];
            if (selected == i) {
                Draw.setColor(1);
                // The selected title row gets a color 1 background from 10 px inside each side.
                Draw.fillRect(left + 10, y - 1, left + width - 10, y + lineH - 2);
            }
            font.drawSubstringAnchored(Draw.graphics, menuTitle, GameState.centerX, y, start, end - start, 17);
            y += lineH;
        }
        // 8 px gap before the detail block.
        y += 8;
        for (int i = 0; i < subLineCount; i++) {
            short start = subSegments[i * 3];
            short end = subSegments[i * 3 + 1];
            font.drawSubstringAnchored(Draw.graphics, subText, GameState.centerX, y, start, end - start, 17);
            y += lineH;
        }
    }

    /**
     * All four helpers share Draw.textBuffer; clearText or setLength(0) has to come before
     * building a new text, or the old one stays in front.
     */
    static void appendText(String text) {
        Draw.textBuffer.append(text);
    }

    static void appendString(int textId) {
        Draw.textBuffer.append(Texts.get(textId));
    }

    /**
     * The '|' it appends makes wrapText start a new line after this text.
     */
    static void appendLine(int textId) {
        Draw.textBuffer.append(Texts.get(textId));
        Draw.textBuffer.append("|");
    }

    static void clearText() {
        Draw.textBuffer.setLength(0);
    }

    final void drawMessageBox() {
        // popup 19 is the info dialog for the shop's selected id.
        if (GameState.popup == 19) {
            // Popup texts are 638 + popup, so popup 19 uses 657.
            String title = Texts.get(639 + GameState.popup - 1);
            Object unusedValue = null;
            Draw.textBuffer.setLength(0);
            int itemId = GameState.subMenu + GameState.listRow + GameState.listOffset;
            // itemJobs values 0 to 4 have fixed texts. Larger values pack category * 100 +
            // weight, and the category picks text 724 + category - 1.
            if (GameState.itemJobs[itemId] == 0) {
                if (itemId == 40) {
                    appendLine(820);
                    appendString(821);
                } else {
                    appendLine(822);
                    appendString(823);
                }
            } else if (GameState.itemJobs[itemId] == 1) {
                appendLine(824);
                appendString(825);
            } else if (GameState.itemJobs[itemId] == 2) {
                appendLine(826);
            } else if (GameState.itemJobs[itemId] == 3) {
                appendLine(828);
                appendString(829);
            } else if (GameState.itemJobs[itemId] == 4) {
                appendLine(830);
                appendString(831);
            } else if (itemId != 29 && itemId != 30) {
                if (itemId != 40 && itemId != 34) {
                    if (itemId == 35) {
                        appendLine(820);
                        appendString(821);
                    } else {
                        appendLine(840);
                        appendString(724 + GameState.itemJobs[itemId] / 100 - 1);
                    }
                } else {
                    appendLine(820);
                    appendString(821);
                }
            } else {
                appendLine(832);
                appendString(833);
            }
            // choiceCursor highlights a title row in drawMenuDialog, and the title is wrapped by
            // the selection-width rule.
            drawMenuDialog(title, Draw.textBuffer.toString(), GameState.choiceCursor);
            // A box below the dialog shows text 877 and the current money.
            drawBorderBox(GameState.centerX - 35, GameState.centerY + 40, GameState.centerX + 35, GameState.centerY + 40 + 16, 0, 3);
            Draw.setTextStyle(3, 17);
            Draw.drawTextId(GameState.centerX, GameState.centerY + 40 + 4, 877, 3);
            GameState.formatted = String.valueOf(GameState.money);
            Draw.drawTextAnchored(GameState.centerX, GameState.centerY + 40 + 8 + 4, GameState.formatted, 3);
            GameState.leftSoftKey = 758;
            GameState.rightSoftKey = 761;
            return;
        }
        // Sell confirmations show the resale price of selectedItem, using the recountItems
        // formula.
        if (GameState.popup == 11 || GameState.popup == 57) {
            drawFramedBox(GameState.centerX - 30, GameState.centerY - 20, GameState.centerX + 30, GameState.centerY - 20 + 20, false);
            Draw.setTextStyle(3, 24);
            // Price 1000 shows 750, the amount the sale is shown to give back.
            GameState.formatted = Draw.formatText(807, GameState.itemPrices[GameState.itemIds[GameState.selectedItem]] / 2 + GameState.itemPrices[GameState.itemIds[GameState.selectedItem]] / 2 / 2);
            Draw.drawTextAnchored(GameState.centerX, GameState.centerY - 20 + 10, GameState.formatted, 3);
        }
        int selectable = 0;
        // These popups show a movable highlight; the others pass -1 and draw none.
        if (GameState.popup == 1 || GameState.popup == 11 || GameState.popup == 13 || GameState.popup == 19 || GameState.popup == 57 || GameState.popup == 39 || GameState.popup == 69) {
            selectable = 1;
        }
        int textId = 639 + GameState.popup - 1;
        // Popup 11 uses text 650 in place of 649 when the selected id is 14 to 17.
        if (GameState.popup == 11 && GameState.itemIds[GameState.selectedItem] >= 14 && GameState.itemIds[GameState.selectedItem] <= 17) {
            textId = 650;
        }
        drawMenuDialog(Texts.get(textId), null, selectable != 0 ? GameState.choiceCursor : -1);
        // Soft keys: popups 15 and 71 get 763 and 764; the selectable popups other than 39 get 758
        // and 761; the rest get 758 alone.
        if (GameState.popup != 15 && GameState.popup != 71) {
            if (GameState.popup != 1 && GameState.popup != 11 && GameState.popup != 13 && GameState.popup != 19 && GameState.popup != 57 && GameState.popup != 69) {
                GameState.leftSoftKey = 758;
                GameState.rightSoftKey = -1;
                return;
            }
            GameState.leftSoftKey = 758;
            GameState.rightSoftKey = 761;
            return;
        }
        GameState.leftSoftKey = 763;
        GameState.rightSoftKey = 764;
    }

    /**
     * Order of checks: the help page first, then the quit confirmation, then the pause list; only
     * one of them is drawn.
     */
    final void drawOptions() {
        if (GameState.helpOpen == 1) {
            drawPage();
            return;
        }
        if (quitConfirm == 1) {
            drawMenuDialog(Texts.get(883), null, -1);
            GameState.leftSoftKey = 763;
            GameState.rightSoftKey = 764;
            return;
        }
        // pausePage 0 shows list 3; otherwise list 2, which has the sound and vibra bars.
        drawMenuList(GameState.pausePage == 0 ? 3 : 2, GameState.pauseCursor);
    }

    static void drawNumberGrid() {
        Draw.fillScreen(16769925);
        for (int col = 0; col <= 2; col++) {
            // A 3 by 3 grid of digits 1 to 9, 40 px apart across and 30 down; the highlighted
            // digit uses highlightFont.
            int x = GameState.viewLeft + 20 + col * 40;
            for (int row = 0; row <= 2; row++) {
                int y = 20 + GameState.viewTop + 15 + row * 30;
                // miniDirection 1..3 selects the column and miniRow the row. miniDirection is cleared
                // after drawing.
                if (GameState.miniDirection - 1 == col && GameState.miniRow == row) {
                    Draw.highlightFont.drawString(Draw.graphics, String.valueOf(col + 1 + row * 3), x, y, 3);
                } else {
                    Draw.numberFont.drawString(Draw.graphics, String.valueOf(col + 1 + row * 3), x, y, 3);
                }
                // miniHit packs stage * 100 + row * 10 + column, with row and column 1-based: 123
                // is stage 1 at row index 1, column index 2, the cell showing 6. Stages 1 and 2
                // draw a splash and each moves on one stage per frame. Stage 3 moves on without
                // drawing, and stages from 4 up draw nothing.
                if ((GameState.miniHit - GameState.miniHit / 100 * 100) / 10 - 1 == row && GameState.miniHit - GameState.miniHit / 10 * 10 - 1 == col) {
                    if (GameState.miniHit / 100 == 1) {
                        for (int i = 0; i <= 3; i++) {
                            Draw.drawSprite(x, y, GameState.splashSprites[i]);
                        }
                        GameState.miniHit += 100;
                    } else if (GameState.miniHit / 100 == 2) {
                        for (int i = 0; i <= 3; i++) {
                            Draw.drawSprite(x, y, GameState.splashSprites[i + 4]);
                        }
                        GameState.miniHit += 100;
                    } else if (GameState.miniHit / 100 == 3) {
                        GameState.miniHit += 100;
                    }
                }
            }
        }
        GameState.miniDirection = 0;
        // Positive miniSpeedX uses pet frames from 3, otherwise frames from 6.
        if (GameState.miniSpeedX > 0) {
            Draw.drawSprite(GameState.miniX + GameState.viewLeft, GameState.miniY + GameState.viewTop, GameState.petSprites[3 + Draw.frameCycle]);
        } else {
            Draw.drawSprite(GameState.miniX + GameState.viewLeft, GameState.miniY + GameState.viewTop, GameState.petSprites[6 + Draw.frameCycle]);
        }
        Draw.drawSprite(GameState.miniX + GameState.viewLeft, 105 + GameState.viewTop, GameState.petSprites[12]);
        Draw.drawSprite(5 + GameState.viewLeft, GameState.viewTop + 2, GameState.miniHudSprites[0]);
        Draw.drawSprite(75 + GameState.viewLeft, GameState.viewTop + 2, GameState.miniHudSprites[9]);
        // miniScore on the left, bestScores[1] on the right.
        Draw.numberFont.drawString(Draw.graphics, String.valueOf(GameState.miniScore), GameState.viewLeft + 45, GameState.viewTop + 2, 24);
        Draw.numberFont.drawString(Draw.graphics, String.valueOf(GameState.bestScores[1]), GameState.viewRight - 5, GameState.viewTop + 2, 24);
    }

    static void drawBasket() {
        Draw.fillScreen(16769925);
        // The player faces normally when miniSpeed agrees with miniDirection (0 with positive
        // speed, 1 with negative); otherwise frames from 3 are mirrored by 1 - miniDirection.
        if (GameState.miniDirection == 0 && GameState.miniSpeed > 0) {
            Draw.drawSprite(GameState.miniX + GameState.viewLeft, GameState.viewBottom - 42, GameState.playerSprites[Draw.frameCycle]);
        } else if (GameState.miniDirection == 1 && GameState.miniSpeed < 0) {
            Draw.drawSprite(GameState.miniX + GameState.viewLeft, GameState.viewBottom - 42, GameState.playerSprites[Draw.frameCycle]);
        } else {
            Draw.drawSpriteFlipped(GameState.miniX + GameState.viewLeft, GameState.viewBottom - 42, GameState.playerSprites[3 + Draw.frameCycle], 1 - GameState.miniDirection);
        }
        for (int i = 0; i <= GameState.targetCapacity - 1; i++) {
            if (GameState.targetStates[i] != 255) {
                // Falling targets: state 0 draws sprite 575, any other state 559.
                Draw.drawSprite(GameState.targetPosX[i] + GameState.viewLeft, GameState.viewTop + GameState.targetPosY[i], GameState.targetStates[i] == 0 ? 575 : 559);
            }
        }
        Draw.drawSprite(75 + GameState.viewLeft, GameState.viewTop + 2, GameState.miniHudSprites[9]);
        // bestScores[0] on the right, miniScore on the left.
        Draw.numberFont.drawString(Draw.graphics, String.valueOf(GameState.bestScores[0]), GameState.viewRight - 5, GameState.viewTop + 2, 24);
        Draw.drawSprite(5 + GameState.viewLeft, GameState.viewTop + 2, GameState.miniHudSprites[2]);
        Draw.numberFont.drawString(Draw.graphics, String.valueOf(GameState.miniScore), GameState.viewLeft + 45, GameState.viewTop + 2, 24);
    }

    final void drawEventNotice() {
        GameState.leftSoftKey = 758;
        GameState.rightSoftKey = 759;
        int textId = 716;
        // tourStep 1 picks one of several texts by dialogId / 5; tourStep 3 also removes the
        // right soft key.
        if (GameState.tourStep == 1) {
            // Example: dialogId 12 gives 716 + 2 = 718.
            textId = 716 + GameState.dialogId / 5;
        } else if (GameState.tourStep == 2) {
            textId = 722;
        } else if (GameState.tourStep == 3) {
            textId = 723;
            GameState.rightSoftKey = -1;
        }
        drawMessage(Texts.get(textId));
    }

    final void drawRank() {
        Draw.textBuffer.setLength(0);
        // questOffer must be at least 1; above 9 a single shared text is used.
        if (GameState.questOffer > 9) {
            appendLine(846);
        } else {
            // The heading is 242 plus offerHeadings[questOffer - 1], and the body 222 + questOffer
            // - 1 follows after a '|'.
            appendLine(242 + GameState.offerHeadings[GameState.questOffer - 1]);
        }
        appendString(222 + GameState.questOffer - 1);
        drawMenuDialog(Draw.textBuffer.toString(), null, -1);
        GameState.leftSoftKey = 763;
        GameState.rightSoftKey = 764;
    }

    final void drawStageBar() {
        int length = 30;
        // questScore 0 leaves the bar full at 30 px. Otherwise the length is progress / (goal /
        // 30), capped at 30: goal 3000 and progress 1500 give 15.
        if (GameState.questScore != 0 && (length = GameState.questScore / (GameState.questGoals[GameState.quest] / 30)) > 30) {
            length = 30;
        }
        // Both lengths are equal, so the bar is one solid color 109.
        drawBar(GameState.viewLeft + 70, GameState.viewTop + 5, length, length, 109, 109);
        // Icon index is quest - 15.
        Draw.drawSprite(GameState.viewLeft + 70 - 12, GameState.viewTop + 5, GameState.barIcons[GameState.quest - 21 + 6]);
    }

    /**
     * Plays one of the visitor scenes chosen by visitorId, each built from layered sprites timed
     * by visitorTimer, which is incremented on every call. Ids below 20 show caption 281 +
     * visitorId and end themselves at timer 45; id 20 ends at 32 and sets eventResult 1.
     */
    final void drawEventScene() {
        // Ids 0 to 14 get a filled backdrop with a mirrored frame; higher ids only an outline 90
        // px square.
        if (GameState.visitorId <= 14) {
            Draw.setColor(130);
            Draw.fillRect(GameState.centerX - 41, GameState.centerY - 44, GameState.centerX + 41, GameState.centerY + 43);
            for (int i = 0; i <= 4; i++) {
                Draw.drawSprite(GameState.centerX, GameState.centerY, GameState.eventFrameSprites[i]);
                Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY, GameState.eventFrameSprites[i], 1);
            }
        } else {
            Draw.setColor(3);
            Draw.drawRect(GameState.centerX - 45, GameState.centerY - 45, GameState.centerX + 45, GameState.centerY + 45);
        }
        if (GameState.visitorId == 0) {
            drawEventBaseShifted();
            Draw.drawSprite(GameState.centerX + 5, GameState.centerY - 48, GameState.eventBodySprites[6]);
            // The face switches after frame 15; from frame 17 a second prop joins the first.
            if (GameState.visitorTimer <= 15) {
                Draw.drawSprite(GameState.centerX + 5, GameState.centerY - 48, GameState.eventFaceSprites[0]);
            } else {
                Draw.drawSprite(GameState.centerX + 5, GameState.centerY - 48, GameState.eventFaceSprites[1]);
                if (GameState.visitorTimer <= 16) {
                    Draw.drawSprite(GameState.centerX + 5, GameState.centerY - 48, GameState.eventPropSprites[0]);
                } else {
                    Draw.drawSprite(GameState.centerX + 5, GameState.centerY - 48, GameState.eventPropSprites[0]);
                    Draw.drawSprite(GameState.centerX + 5, GameState.centerY - 48, GameState.eventPropSprites[1]);
                }
            }
            // Sparkle pair every fourth frame, offset 5 px like the shifted base.
            drawEventSparkle(5, -48);
            for (int i = 0; i <= 3; i++) {
                Draw.drawSprite(GameState.centerX + 5, GameState.centerY - 48 + Draw.blink, GameState.eventDetailSprites[i]);
            }
        } else if (GameState.visitorId == 1) {
            drawEventBase();
            Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventFaceSprites[2]);
            Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 48, GameState.eventFaceSprites[2], 1);
            Draw.drawSprite(GameState.centerX, GameState.centerY - 48 + Draw.blink, GameState.eventDetailSprites[4]);
            Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 48 + Draw.blink, GameState.eventDetailSprites[4], 1);
            for (int i = 0; i <= 1; i++) {
                Draw.drawSprite(GameState.centerX - 12 + i * 24, GameState.centerY - 48, GameState.eventPropSprites[2]);
                Draw.drawSpriteFlipped(GameState.centerX - 12 + i * 24, GameState.centerY - 48, GameState.eventPropSprites[2], 1);
                // On blink 0 frames an extra prop layer is added to both mirrored props.
                if (Draw.blink == 0) {
                    Draw.drawSprite(GameState.centerX - 12 + i * 24, GameState.centerY - 48, GameState.eventPropSprites[3]);
                    Draw.drawSpriteFlipped(GameState.centerX - 12 + i * 24, GameState.centerY - 48, GameState.eventPropSprites[3], 1);
                }
            }
        } else if (GameState.visitorId == 2) {
            drawEventBase();
            Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventFaceSprites[2]);
            Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 48, GameState.eventFaceSprites[2], 1);
            // stepCycle below 3 uses detail 4, otherwise detail 5.
            if (Draw.stepCycle < 3) {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 48 + Draw.blink, GameState.eventDetailSprites[4]);
                Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 48 + Draw.blink, GameState.eventDetailSprites[4], 1);
            } else {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 48 + Draw.blink, GameState.eventDetailSprites[5]);
                Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 48 + Draw.blink, GameState.eventDetailSprites[5], 1);
            }
            // The effect pair flashes on every eighth frame.
            if (GameState.visitorTimer % 8 == 0) {
                for (int i = 0; i <= 1; i++) {
                    Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventEffectSprites[i]);
                    Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 48, GameState.eventEffectSprites[i], 1);
                }
            }
        } else if (GameState.visitorId == 3) {
            drawEventBase();
            Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventFaceSprites[3]);
            // Between frames 12 and 18 the effect jitters 1 px with the frame's parity.
            if (GameState.visitorTimer >= 12 && GameState.visitorTimer <= 18) {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 48 - GameState.visitorTimer % 2, GameState.eventEffectSprites[2]);
                Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 48 - GameState.visitorTimer % 2, GameState.eventEffectSprites[2], 1);
            } else {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventEffectSprites[2]);
                Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 48, GameState.eventEffectSprites[2], 1);
            }
            if (GameState.visitorTimer <= 12) {
                drawEventSparkle(0, -48);
            }
            // Frame 17 draws effect 0 and a mirrored effect 3 once.
            if (GameState.visitorTimer == 17) {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventEffectSprites[0]);
                Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 48, GameState.eventEffectSprites[3], 1);
            }
            if (GameState.visitorTimer >= 17) {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventPropSprites[4]);
            }
            for (int i = 0; i <= 3; i++) {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventDetailSprites[i + 6]);
            }
        } else if (GameState.visitorId == 4) {
            drawEventBase();
            for (int i = 0; i <= 1; i++) {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventDetailSprites[i + 10]);
                Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 48, GameState.eventDetailSprites[i + 10], 1);
            }
            drawEventSparkle(0, -48);
            Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventFaceSprites[4]);
            Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 48, GameState.eventFaceSprites[4], 1);
            Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventFaceSprites[5]);
            Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 48, GameState.eventFaceSprites[5], 1);
            // From frame 16 effects 0 and 4 are added, and face 5 is drawn again bobbing with
            // blink.
            if (GameState.visitorTimer >= 16) {
                for (int i = 0; i <= 1; i++) {
                    Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventEffectSprites[i << 2]);
                    Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 48, GameState.eventEffectSprites[i << 2], 1);
                }
                Draw.drawSprite(GameState.centerX, GameState.centerY - 48 + Draw.blink, GameState.eventFaceSprites[5]);
                Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 48 + Draw.blink, GameState.eventFaceSprites[5], 1);
            }
        } else if (GameState.visitorId == 5) {
            drawEventBaseLow();
            for (int i = 0; i <= 1; i++) {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 43, GameState.eventEffectSprites[i + 9]);
                Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 43, GameState.eventEffectSprites[i + 9], 1);
            }
            drawEventSparkle(0, -43);
            for (int i = 0; i <= 1; i++) {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 43, GameState.eventDetailSprites[i + 12]);
                Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 43, GameState.eventDetailSprites[i + 12], 1);
            }
            Draw.drawSprite(GameState.centerX, GameState.centerY - 43, GameState.eventBodySprites[9]);
            Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 43, GameState.eventBodySprites[9], 1);
            Draw.drawSprite(GameState.centerX, GameState.centerY - 43, GameState.eventFaceSprites[6]);
            // Face layers 7 and 8 show on four of every six frames.
            if (GameState.visitorTimer % 6 <= 3) {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 43, GameState.eventFaceSprites[7]);
                Draw.drawSprite(GameState.centerX, GameState.centerY - 43, GameState.eventFaceSprites[8]);
            }
        } else if (GameState.visitorId == 6) {
            drawEventBase();
            for (int i = 0; i <= 3; i++) {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventEffectSprites[i + 5]);
            }
            drawEventSparkle(0, -48);
            Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventPropSprites[5]);
            Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 48, GameState.eventPropSprites[5], 1);
            Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventFaceSprites[9]);
            Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 48, GameState.eventFaceSprites[9], 1);
            Draw.drawSprite(GameState.centerX, GameState.centerY - 48 + Draw.blink, GameState.eventFaceSprites[10]);
            Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 48 + Draw.blink, GameState.eventFaceSprites[10], 1);
            Draw.drawSprite(GameState.centerX, GameState.centerY - 48 + Draw.blink, GameState.eventDetailSprites[4]);
            Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 48 + Draw.blink, GameState.eventDetailSprites[4], 1);
        } else if (GameState.visitorId == 7) {
            drawEventBaseLow();
            for (int i = 0; i <= 3; i++) {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 45, GameState.eventEffectSprites[i + 5]);
            }
            drawEventSparkle(0, -43);
            Draw.drawSprite(GameState.centerX, GameState.centerY - 43, GameState.eventDetailSprites[14]);
            Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 43, GameState.eventDetailSprites[14], 1);
            Draw.drawSprite(GameState.centerX, GameState.centerY - 43 - Draw.blink, GameState.eventFaceSprites[11]);
            // On four of every six frames three props drop 0 to 3 px.
            if (GameState.visitorTimer % 6 <= 3) {
                for (int i = 0; i <= 2; i++) {
                    Draw.drawSprite(GameState.centerX, GameState.centerY - 43 + GameState.visitorTimer % 6, GameState.eventPropSprites[i + 6]);
                }
            }
        } else if (GameState.visitorId == 8) {
            drawEventBase();
            for (int i = 0; i <= 1; i++) {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventEffectSprites[i * 11]);
                Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 48, GameState.eventEffectSprites[i * 11], 1);
            }
            Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventFaceSprites[12 + Draw.blink]);
            Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 48, GameState.eventFaceSprites[12 + Draw.blink], 1);
            // timer % 4 of 0, 1 or 2 draws one, two or three props; 3 draws none.
            if (GameState.visitorTimer % 4 != 3) {
                for (int i = 0; i <= GameState.visitorTimer % 4; i++) {
                    Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventPropSprites[i + 9]);
                    Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 48, GameState.eventPropSprites[i + 9], 1);
                }
            }
            Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventPropSprites[12]);
            Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 48, GameState.eventPropSprites[12], 1);
            for (int i = 0; i <= 2; i++) {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventDetailSprites[i + 15]);
                Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 48, GameState.eventDetailSprites[i + 15], 1);
            }
        } else if (GameState.visitorId == 9) {
            drawEventBase();
            for (int i = 0; i <= 3; i++) {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventEffectSprites[i + 5]);
            }
            drawEventSparkle(0, -48);
            // From frame 13 effects 0 and 12 are added.
            if (GameState.visitorTimer >= 13) {
                for (int i = 0; i <= 1; i++) {
                    Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventEffectSprites[i * 12]);
                    Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 48, GameState.eventEffectSprites[i * 12], 1);
                }
            }
            if (GameState.visitorTimer >= 10) {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventFaceSprites[15]);
                // Prop 13 slides down 1 px per frame from frame 10.
                Draw.drawSprite(GameState.centerX, GameState.centerY - 48 + GameState.visitorTimer - 10, GameState.eventPropSprites[13]);
            } else {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventFaceSprites[14]);
            }
            Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventDetailSprites[4]);
            Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 48, GameState.eventDetailSprites[4], 1);
        } else if (GameState.visitorId == 10) {
            drawEventBaseShifted();
            drawEventSparkle(5, -48);
            for (int i = 0; i <= 4; i++) {
                Draw.drawSprite(GameState.centerX + 5, GameState.centerY - 48, GameState.eventPropSprites[i + 14]);
            }
            Draw.drawSprite(GameState.centerX + 5, GameState.centerY - 48, GameState.eventFaceSprites[17]);
            Draw.drawSprite(GameState.centerX + 5, GameState.centerY - 48, GameState.eventDetailSprites[18]);
            Draw.drawSprite(GameState.centerX + 5, GameState.centerY - 48, GameState.eventDetailSprites[19]);
            Draw.drawSprite(GameState.centerX + 5, GameState.centerY - 48 + Draw.blink, GameState.eventPropSprites[19]);
        } else if (GameState.visitorId == 11) {
            drawEventBaseShifted();
            drawEventSparkle(5, -48);
            Draw.drawSprite(GameState.centerX + 5, GameState.centerY - 48, GameState.eventFaceSprites[18 + Draw.blink]);
            for (int i = 0; i <= 4; i++) {
                Draw.drawSprite(GameState.centerX + 5, GameState.centerY - 48, GameState.eventDetailSprites[i + 20]);
            }
            Draw.drawSprite(GameState.centerX + 5, GameState.centerY - 48, GameState.eventPropSprites[20]);
        } else if (GameState.visitorId == 12) {
            drawEventBaseShifted();
            drawEventSparkle(5, -48);
            Draw.drawSprite(GameState.centerX + 5, GameState.centerY - 48, GameState.eventFaceSprites[18 + Draw.blink]);
            for (int i = 0; i <= 4; i++) {
                Draw.drawSprite(GameState.centerX + 5, GameState.centerY - 48, GameState.eventDetailSprites[i + 20]);
            }
            Draw.drawSprite(GameState.centerX + 5, GameState.centerY - 48, GameState.eventPropSprites[21]);
            Draw.setTextStyle(0, 17);
            // A number in "+%d" form with menuItemMax rises 1 px per frame over the first nine
            // frames, on a strip of color 3.
            if (GameState.visitorTimer <= 8) {
                Draw.setColor(3);
                Draw.fillRect(GameState.centerX - 40, GameState.centerY - GameState.visitorTimer - 1 + 10, GameState.centerX, GameState.centerY - GameState.visitorTimer + 8 + 10);
                GameState.formatted = Draw.formatValue("+%d", GameState.menuItemMax);
                Draw.drawText(GameState.centerX - 20, GameState.centerY - GameState.visitorTimer + 10, GameState.formatted);
            }
        } else if (GameState.visitorId == 13) {
            drawEventBase();
            if (GameState.visitorTimer <= 15) {
                drawEventSparkle(0, -48);
            }
            Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventDetailSprites[25]);
            Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 48, GameState.eventDetailSprites[25], 1);
            for (int i = 0; i <= 6; i++) {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventPropSprites[i + 22]);
            }
            if (GameState.visitorTimer <= 15) {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventFaceSprites[17]);
            } else {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventFaceSprites[16]);
                Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventPropSprites[29]);
                Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 48, GameState.eventPropSprites[29], 1);
            }
            if (GameState.visitorTimer >= 10) {
                Draw.setColor(109);
                // Two vertical lines grow from frame 10, the left at half the rate of the right:
                // frame 14 gives 2 and 4 px.
                Draw.drawVLine(GameState.centerX - 1, GameState.centerY - 3, GameState.centerY - 3 + (GameState.visitorTimer - 10) / 2);
                Draw.drawVLine(GameState.centerX + 1, GameState.centerY - 3, GameState.centerY - 3 + (GameState.visitorTimer - 10));
            }
        } else if (GameState.visitorId == 14) {
            drawEventBase();
            Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventEffectSprites[3]);
            drawEventSparkle(0, -48);
            Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventDetailSprites[26]);
            Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventDetailSprites[4]);
            if (GameState.visitorTimer <= 10) {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventFaceSprites[21]);
            } else {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventFaceSprites[20]);
                Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventPropSprites[37]);
            }
            for (int i = 0; i <= 6; i++) {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventPropSprites[i + 30]);
            }
            Draw.setTextStyle(0, 17);
            if (GameState.visitorTimer <= 8) {
                Draw.setColor(3);
                Draw.fillRect(GameState.centerX - 40, GameState.centerY - GameState.visitorTimer - 1 + 10, GameState.centerX, GameState.centerY - GameState.visitorTimer + 8 + 10);
                // Same rising number as visitor 12, formatted "-%d".
                GameState.formatted = Draw.formatValue("-%d", GameState.menuItemMax);
                Draw.drawText(GameState.centerX - 20, GameState.centerY - GameState.visitorTimer + 10, GameState.formatted);
            }
        } else if (GameState.visitorId == 15) {
            Draw.setColor(1);
            Draw.fillRect(GameState.centerX - 44, GameState.centerY - 44, GameState.centerX + 44, GameState.centerY + 44);
            if (Draw.blink == 0) {
                Draw.drawSprite(GameState.centerX - 22, GameState.centerY - 50, GameState.cutsceneSprites[59]);
                Draw.drawSprite(GameState.centerX + 22, GameState.centerY - 50, GameState.cutsceneSprites[60]);
            } else {
                Draw.drawSprite(GameState.centerX - 22, GameState.centerY - 50, GameState.cutsceneSprites[60]);
                Draw.drawSprite(GameState.centerX + 22, GameState.centerY - 50, GameState.cutsceneSprites[59]);
            }
            Draw.setColor(3);
            Draw.fillRect(GameState.centerX - 45, GameState.centerY - 45, GameState.centerX + 45, GameState.centerY - 35);
            Draw.fillRect(GameState.centerX - 45, GameState.centerY + 15, GameState.centerX + 45, GameState.centerY + 45);
            for (int i = 0; i <= 11; i++) {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 60, GameState.cutsceneSprites[i]);
            }
            if (Draw.stepCycle == 0) {
                for (int i = 0; i <= 4; i++) {
                    Draw.drawSprite(GameState.centerX, GameState.centerY - 60, GameState.cutsceneSprites[i + 12]);
                }
            }
            // Frame 15 adds sprite 25; frames up to 15 show the first pose, 16 to 18 one pose
            // each, then sprite 26 from 19.
            if (GameState.visitorTimer == 15) {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 60, GameState.cutsceneSprites[25]);
            }
            if (GameState.visitorTimer <= 15) {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 60, GameState.cutsceneSprites[17]);
                Draw.drawSprite(GameState.centerX + 24, GameState.centerY - 60, GameState.cutsceneSprites[19]);
                Draw.drawSpriteFlipped(GameState.centerX + 24, GameState.centerY - 60, GameState.cutsceneSprites[19], 1);
                Draw.drawSprite(GameState.centerX, GameState.centerY - 60, GameState.cutsceneSprites[18]);
            } else if (GameState.visitorTimer == 16) {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 60, GameState.cutsceneSprites[20]);
                Draw.drawSprite(GameState.centerX, GameState.centerY - 60, GameState.cutsceneSprites[21]);
            } else if (GameState.visitorTimer == 17) {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 60, GameState.cutsceneSprites[22]);
                Draw.drawSprite(GameState.centerX, GameState.centerY - 60, GameState.cutsceneSprites[23]);
            } else if (GameState.visitorTimer == 18) {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 60, GameState.cutsceneSprites[24]);
            } else {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 60, GameState.cutsceneSprites[26]);
            }
        } else if (GameState.visitorId != 16 && GameState.visitorId != 17) {
            if (GameState.visitorId == 18) {
                Draw.setColor(1);
                Draw.fillRect(GameState.centerX - 44, GameState.centerY - 44, GameState.centerX + 44, GameState.centerY + 44);
                if (Draw.blink == 0) {
                    Draw.drawSprite(GameState.centerX - 22, GameState.centerY - 50, GameState.cutsceneSprites[59]);
                    Draw.drawSprite(GameState.centerX + 22, GameState.centerY - 50, GameState.cutsceneSprites[60]);
                } else {
                    Draw.drawSprite(GameState.centerX - 22, GameState.centerY - 50, GameState.cutsceneSprites[60]);
                    Draw.drawSprite(GameState.centerX + 22, GameState.centerY - 50, GameState.cutsceneSprites[59]);
                }
                Draw.setColor(2);
                Draw.fillRect(GameState.centerX - 44, GameState.centerY - 44, GameState.centerX + 44, GameState.centerY - 35);
                for (int i = 0; i <= 3; i++) {
                    Draw.drawSpritePalette(GameState.centerX, GameState.centerY - 60, GameState.cutsceneSprites[i], GameState.scenePalettes[2]);
                }
                if (Draw.stepCycle == 0) {
                    for (int i = 0; i <= 4; i++) {
                        Draw.drawSprite(GameState.centerX, GameState.centerY - 60, GameState.cutsceneSprites[i + 12]);
                    }
                }
                // Sprites 49 and 48 rise 1 px per frame with visitorTimer.
                Draw.drawSprite(GameState.centerX, GameState.centerY - 35 + Draw.blink - GameState.visitorTimer, GameState.cutsceneSprites[49]);
                Draw.drawSprite(GameState.centerX, GameState.centerY - 65, GameState.cutsceneSprites[50]);
                Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 60, GameState.cutsceneSprites[50], 1);
                if (Draw.blink == 0) {
                    Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 50 - GameState.visitorTimer, GameState.cutsceneSprites[48], 0);
                } else {
                    Draw.drawSpriteFlipped(GameState.centerX + 1, GameState.centerY - 50 - GameState.visitorTimer, GameState.cutsceneSprites[48], 1);
                }
                Draw.setColor(69);
                // A band in color 69 rises from the bottom 1 px per frame.
                Draw.fillRect(GameState.centerX - 44, GameState.centerY + 40 - GameState.visitorTimer, GameState.centerX + 44, GameState.centerY + 44);
            } else if (GameState.visitorId == 19) {
                Draw.setColor(69);
                Draw.fillRect(GameState.centerX - 44, GameState.centerY - 44, GameState.centerX + 44, GameState.centerY + 44);
                Draw.setColor(0);
                Draw.fillRect(GameState.centerX - 44, GameState.centerY - 44, GameState.centerX + 44, GameState.centerY - 35);
                Draw.setColor(23);
                Draw.fillRect(GameState.centerX - 44, GameState.centerY + 15, GameState.centerX + 44, GameState.centerY + 44);
                for (int i = 0; i <= 3; i++) {
                    Draw.drawSpritePalette(GameState.centerX, GameState.centerY - 60, GameState.cutsceneSprites[i], GameState.scenePalettes[1]);
                }
                for (int i = 0; i <= 2; i++) {
                    Draw.drawSprite(GameState.centerX, GameState.centerY - 50, GameState.cutsceneSprites[i + 51]);
                }
                if (GameState.visitorTimer <= 13) {
                    Draw.drawSprite(GameState.centerX, GameState.centerY - 50, GameState.cutsceneSprites[54 + Draw.blink]);
                } else {
                    Draw.drawSprite(GameState.centerX, GameState.centerY - 50, GameState.cutsceneSprites[57]);
                    Draw.drawSprite(GameState.centerX, GameState.centerY - 50, GameState.cutsceneSprites[58]);
                }
                // Frames 10 to 12 draw a vertical beam that widens each frame, in three nested
                // colors.
                if (GameState.visitorTimer == 10) {
                    Draw.setColor(139);
                    Draw.fillRect(GameState.centerX - 5, GameState.centerY - 44, GameState.centerX + 5, GameState.centerY + 14);
                    Draw.setColor(129);
                    Draw.fillRect(GameState.centerX - 2, GameState.centerY - 44, GameState.centerX + 2, GameState.centerY + 14);
                } else if (GameState.visitorTimer == 11) {
                    Draw.setColor(134);
                    Draw.fillRect(GameState.centerX - 17, GameState.centerY - 44, GameState.centerX + 17, GameState.centerY + 14);
                    Draw.setColor(139);
                    Draw.fillRect(GameState.centerX - 8, GameState.centerY - 44, GameState.centerX + 8, GameState.centerY + 14);
                    Draw.setColor(129);
                    Draw.fillRect(GameState.centerX - 4, GameState.centerY - 44, GameState.centerX + 4, GameState.centerY + 14);
                } else if (GameState.visitorTimer == 12) {
                    Draw.setColor(134);
                    Draw.fillRect(GameState.centerX - 32, GameState.centerY - 44, GameState.centerX + 32, GameState.centerY + 14);
                    Draw.setColor(139);
                    Draw.fillRect(GameState.centerX - 16, GameState.centerY - 44, GameState.centerX + 16, GameState.centerY + 14);
                    Draw.setColor(129);
                    Draw.fillRect(GameState.centerX - 8, GameState.centerY - 44, GameState.centerX + 8, GameState.centerY + 14);
                }
                Draw.drawSprite(GameState.centerX, GameState.centerY - 60, GameState.cutsceneSprites[7]);
                if (GameState.visitorTimer >= 16) {
                    Draw.drawSprite(GameState.centerX, GameState.centerY - 60 + Draw.blink, GameState.cutsceneSprites[26]);
                    if (GameState.visitorTimer <= 17) {
                        Draw.drawSprite(GameState.centerX - Draw.blink, GameState.centerY - 50 - Draw.blink, GameState.cutsceneSprites[56]);
                    }
                }
                // Frame 13 covers the scene with a black box for that frame.
                if (GameState.visitorTimer == 13) {
                    Draw.setColor(0);
                    Draw.fillRect(GameState.centerX - 44, GameState.centerY - 44, GameState.centerX + 44, GameState.centerY + 44);
                }
            } else if (GameState.visitorId == 20) {
                Draw.setColor(3);
                Draw.fillRect(GameState.viewLeft, GameState.viewTop, GameState.viewRight, GameState.viewBottom);
                // Before frame 16 the ending sprites flash on blink frames; from 16 they stay and
                // sprite 2 bobs.
                if (GameState.visitorTimer < 16) {
                    if (Draw.blink == 1) {
                        for (int i = 0; i <= 1; i++) {
                            Draw.drawSprite(GameState.centerX, GameState.centerY, GameState.endingSprites[i]);
                            Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY, GameState.endingSprites[i], 1);
                        }
                    }
                } else {
                    for (int i = 0; i <= 1; i++) {
                        Draw.drawSprite(GameState.centerX, GameState.centerY, GameState.endingSprites[i]);
                        Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY, GameState.endingSprites[i], 1);
                    }
                    Draw.drawSprite(GameState.centerX, GameState.centerY + Draw.blink, GameState.endingSprites[2]);
                }
                // From frame 32 the scene ends, and eventResult 1 makes drawEventResult show
                // menuItemMax.
                if (GameState.visitorTimer >= 32) {
                    GameState.visitorId = -1;
                    GameState.eventResult = 1;
                }
            }
        } else {
            Draw.setColor(69);
            Draw.fillRect(GameState.centerX - 44, GameState.centerY - 44, GameState.centerX + 44, GameState.centerY + 44);
            Draw.setColor(0);
            Draw.fillRect(GameState.centerX - 44, GameState.centerY - 44, GameState.centerX + 44, GameState.centerY - 35);
            Draw.setColor(2);
            Draw.fillRect(GameState.centerX - 44, GameState.centerY + 15, GameState.centerX + 44, GameState.centerY + 44);
            drawBorderBox(GameState.centerX + 1, GameState.centerY - 12, GameState.centerX + 42, GameState.centerY + 15, 0, 3);
            Draw.drawHLine(GameState.centerX - 44, GameState.centerX + 44, GameState.centerY + 15);
            for (int i = 0; i <= 3; i++) {
                Draw.drawSpritePalette(GameState.centerX, GameState.centerY - 60, GameState.cutsceneSprites[i], GameState.scenePalettes[1]);
            }
            for (int i = 0; i <= 4; i++) {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 50, GameState.cutsceneSprites[i + 27]);
            }
            if (GameState.visitorId == 17) {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 50, GameState.cutsceneSprites[35]);
            }
            if (GameState.visitorId == 16) {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 50, GameState.cutsceneSprites[34]);
            }
            Draw.drawSprite(GameState.centerX, GameState.centerY - 60, GameState.cutsceneSprites[7]);
            // Six empty markers in two rows of three, 10 px apart.
            for (int i = 0; i <= 5; i++) {
                if (i <= 2) {
                    Draw.drawSprite(GameState.centerX + i * 10, GameState.centerY - 50, GameState.cutsceneSprites[32]);
                } else {
                    Draw.drawSprite(GameState.centerX + (i - 3) * 10, GameState.centerY - 42, GameState.cutsceneSprites[32]);
                }
            }
            if (GameState.visitorTimer >= 3) {
                if (GameState.visitorTimer <= 8) {
                    // Frames 3 to 8 fill the markers one per frame; from 9 all six stay filled and
                    // shake with blink.
                    for (int i = 0; i <= GameState.visitorTimer - 3; i++) {
                        if (i <= 2) {
                            Draw.drawSprite(GameState.centerX + i * 10, GameState.centerY - 50, GameState.cutsceneSprites[33]);
                        } else {
                            Draw.drawSprite(GameState.centerX + (i - 3) * 10, GameState.centerY - 42, GameState.cutsceneSprites[33]);
                        }
                    }
                } else {
                    for (int i = 0; i <= 5; i++) {
                        if (i <= 2) {
                            Draw.drawSprite(GameState.centerX + i * 10 + Draw.blink, GameState.centerY - 50, GameState.cutsceneSprites[33]);
                        } else {
                            Draw.drawSprite(GameState.centerX + (i - 3) * 10 + Draw.blink, GameState.centerY - 42, GameState.cutsceneSprites[33]);
                        }
                    }
                }
            }
            if (GameState.visitorTimer >= 9) {
                for (int i = 0; i <= 5; i++) {
                    Draw.drawSprite(GameState.centerX, GameState.centerY - 50, GameState.cutsceneSprites[i + 36]);
                }
            }
            if (GameState.visitorTimer >= 10) {
                for (int i = 0; i <= 2; i++) {
                    Draw.drawSpriteFlipped(GameState.centerX + 7 + i * 15, GameState.centerY - 50, GameState.cutsceneSprites[42], Draw.blink);
                }
                if (GameState.visitorTimer <= 13) {
                    // Frames 10 to 13 add sprites 43 to 46 one per frame; from 14 all four plus 47
                    // show.
                    for (int i = 0; i <= GameState.visitorTimer - 10; i++) {
                        Draw.drawSprite(GameState.centerX, GameState.centerY - 50, GameState.cutsceneSprites[i + 43]);
                    }
                } else {
                    for (int i = 0; i <= 3; i++) {
                        Draw.drawSprite(GameState.centerX, GameState.centerY - 50, GameState.cutsceneSprites[i + 43]);
                    }
                    Draw.drawSprite(GameState.centerX, GameState.centerY - 50, GameState.cutsceneSprites[47]);
                }
            }
            if (GameState.visitorTimer >= 12) {
                Draw.drawSprite(GameState.centerX, GameState.centerY - 50, GameState.cutsceneSprites[26]);
            }
        }
        // Caption for ids 0 to 19; id -1, set when a scene ends, draws no caption.
        if (GameState.visitorId < 20 && GameState.visitorId != -1) {
            Draw.setTextStyle(3, 17);
            if (GameState.visitorId >= 15) {
                // Ids 15 and up put the caption in a framed box above the scene.
                drawBorderBox(GameState.centerX - 50, GameState.centerY - 67, GameState.centerX + 50, GameState.centerY - 46, 0, 3);
                Draw.drawRect(GameState.centerX - 47, GameState.centerY - 64, GameState.centerX + 47, GameState.centerY - 49);
                Draw.setColor(1);
                Draw.drawRect(GameState.centerX - 46, GameState.centerY - 63, GameState.centerX + 46, GameState.centerY - 50);
                Draw.drawRect(GameState.centerX - 45, GameState.centerY - 62, GameState.centerX + 45, GameState.centerY - 51);
                Draw.drawTextBox(GameState.centerX - 40, GameState.centerY - 62, 80, 281 + GameState.visitorId, 0, 4);
            } else {
                Draw.drawTextBox(GameState.centerX - 40, GameState.centerY - 44, 80, 281 + GameState.visitorId, 0, 4);
            }
            if (GameState.visitorId >= 15) {
                // Ids 15 and up get their single soft key only from frame 30; all of them end at
                // 45.
                if (GameState.visitorTimer >= 30) {
                    GameState.leftSoftKey = 758;
                    GameState.rightSoftKey = -1;
                }
                if (GameState.visitorTimer >= 45) {
                    GameState.visitorId = -1;
                }
            } else {
                GameState.leftSoftKey = 758;
                GameState.rightSoftKey = -1;
                if (GameState.visitorTimer >= 45) {
                    GameState.visitorId = -1;
                }
            }
        }
        // visitorTimer keeps counting even once visitorId is -1.
        GameState.visitorTimer++;
    }

    /**
     * Draws the mirrored sparkle pair at an offset from the centre on every fourth visitorTimer
     * frame.
     */
    private static void drawEventSparkle(int offsetX, int offsetY) {
        if (GameState.visitorTimer % 4 == 0) {
            for (int i = 0; i <= 1; i++) {
                Draw.drawSprite(GameState.centerX + offsetX, GameState.centerY + offsetY, GameState.eventEffectSprites[i]);
                Draw.drawSpriteFlipped(GameState.centerX + offsetX, GameState.centerY + offsetY, GameState.eventEffectSprites[i], 1);
            }
        }
    }

    /**
     * Common visitor base 48 px above centre: three mirrored body layers, then three unmirrored
     * ones.
     */
    private static void drawEventBase() {
        for (int i = 0; i <= 2; i++) {
            Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventBodySprites[i]);
            Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 48, GameState.eventBodySprites[i], 1);
        }
        for (int i = 0; i <= 2; i++) {
            Draw.drawSprite(GameState.centerX, GameState.centerY - 48, GameState.eventBodySprites[i + 3]);
        }
    }

    /**
     * Lower base for visitors 5 and 7: body layers 7 and 8 at 46 px, then layer 2 at 45 px, all
     * mirrored.
     */
    private static void drawEventBaseLow() {
        for (int i = 7; i <= 8; i++) {
            Draw.drawSprite(GameState.centerX, GameState.centerY - 46, GameState.eventBodySprites[i]);
            Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 46, GameState.eventBodySprites[i], 1);
        }
        Draw.drawSprite(GameState.centerX, GameState.centerY - 45, GameState.eventBodySprites[2]);
        Draw.drawSpriteFlipped(GameState.centerX, GameState.centerY - 45, GameState.eventBodySprites[2], 1);
    }

    /**
     * Same as drawEventBase moved 5 px right, for visitors drawn off centre.
     */
    private static void drawEventBaseShifted() {
        for (int i = 0; i <= 2; i++) {
            Draw.drawSprite(GameState.centerX + 5, GameState.centerY - 48, GameState.eventBodySprites[i]);
            Draw.drawSpriteFlipped(GameState.centerX + 5, GameState.centerY - 48, GameState.eventBodySprites[i], 1);
        }
        for (int i = 0; i <= 2; i++) {
            Draw.drawSprite(GameState.centerX + 5, GameState.centerY - 48, GameState.eventBodySprites[i + 3]);
        }
    }

    /**
     * Level info dialog: the level name 730 + level, a space and text 849, a line break, then the
     * score line.
     */
    final void drawLevelInfo() {
        Draw.textBuffer.setLength(0);
        appendString(730 + GameState.level);
        appendText(" ");
        appendLine(849);
        // Score shown is (money + assetValue) / bonusDivisor, so bonusDivisor must not be 0.
        appendText(GameState.formatted = Draw.formatText(850, (GameState.money + GameState.assetValue) / GameState.bonusDivisor));
        drawMenuDialog(Draw.textBuffer.toString(), null, -1);
        GameState.leftSoftKey = 758;
        GameState.rightSoftKey = -1;
    }

    /**
     * The round caption of mini-games 1 and 3 while a round starts: its number, centred.
     */
    final void drawLabel() {
        // Text 811 gets miniLevel + 1, so level 0 is shown as 1.
        drawLabel(Draw.formatText(811, GameState.miniLevel + 1), -1, -1, 100, Draw.textFont);
    }

    final void drawEventResult() {
        if (GameState.eventResult == 1) {
            // eventResult 1 shows menuItemMax, 2 a fixed text; other values only set the soft
            // keys.
            drawLabel(Draw.formatText(316, GameState.menuItemMax), -1, -1, 100, Draw.textFont);
        } else if (GameState.eventResult == 2) {
            drawLabel(Texts.get(317), -1, -1, 100, Draw.textFont);
        }
        GameState.leftSoftKey = 758;
        GameState.rightSoftKey = -1;
    }

    static void drawLogo() {
        // revealCount grows 2 per frame and restarts at 0 with each new step, so each logo is
        // revealed over its 25 frames, up to 48.
        GameState.revealCount += 2;
        // Steps 0 to 2 each last 25 frames; from step 3 on the timer no longer advances the step.
        if (++GameState.introTimer >= 25 && GameState.introStep < 3) {
            GameState.introTimer = 0;
            GameState.revealCount = 0;
            GameState.introStep++;
        }
        Draw.fillScreen(GameState.introStep == 3 ? 0 : 16777215);
        // Any step without a case uses introStep itself as the image id.
        int image = GameState.introStep;
        switch (GameState.introStep) {
            case 0:
                // Steps 0 to 2 show images 784 to 786; step 3 shows image 31 fully revealed with
                // text 885 and the two-key pair; step 4 shows image 782 anchored at the top.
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
                GameState.revealCount = 100;
                Draw.setTextColor(0);
                Draw.drawTextId(GameState.centerX, GameState.centerY + 40, 885, 33);
                GameState.leftSoftKey = 763;
                GameState.rightSoftKey = 764;
                break;
            case 4:
                image = 782;
                break;
            default:
                break;
        }
        if (image == 782) {
            Draw.drawImageReveal(GameState.centerX, GameState.viewTop, image, GameState.revealCount, 17);
        } else {
            Draw.drawImageReveal(GameState.centerX, GameState.centerY, image, GameState.revealCount, 3);
        }
        // The prompt blinks with bit 1 of frameCount, and is drawn twice with a 1 px offset for a
        // shadow.
        if (image == 782 && (Draw.frameCount & 2) == 0) {
            Draw.setTextColor(3);
            Draw.drawTextId(GameState.centerX + 1, GameState.viewBottom - 9, 747, 33);
            Draw.setTextColor(0);
            Draw.drawTextId(GameState.centerX, GameState.viewBottom - 10, 747, 33);
        }
    }

    /**
     * Title screen: background sprite, then either the help page, a confirmation dialog or the
     * menu list.
     */
    final void drawTitle() {
        Draw.fillScreen(16777215);
        Draw.drawSpriteAnchored(GameState.centerX, GameState.viewBottom, 783, 33);
        if (GameState.helpOpen == 1) {
            drawPage();
            return;
        }
        // Here subMenu is the menu id and menuCursor the selected row. 5 and 6 are confirmation
        // states.
        if (GameState.subMenu != 5 && GameState.subMenu != 6) {
            drawMenuList(GameState.subMenu, GameState.menuCursor);
            return;
        }
        drawMenuDialog(Texts.get(884), null, -1);
        GameState.leftSoftKey = 763;
        GameState.rightSoftKey = 764;
    }

    /**
     * Resets to the title state: gameMode 1, main menu row 0, and the room's popups and pause
     * closed.
     */
    final void returnToTitle() {
        // tabIndex is also the bath hold counter in drawBath, so this clears it too.
        GameState.tabIndex = 0;
        GameState.gameMode = 1;
        GameState.pendingSound = 787;
        // menuItemMax is 5 when hyperLink exists, else 4.
        GameState.menuItemMax = GameState.hyperLink != null ? 5 : 4;
        GameState.subMenu = 0;
        GameState.menuCursor = 0;
        // Both fields were just zeroed, so only case 0 runs and animState becomes 13.
        if (GameState.subMenu == 0) {
            switch (GameState.menuCursor) {
                case 0:
                    GameState.animState = 13;
                    break;
                case 1:
                    GameState.animState = 2;
                    break;
                case 2:
                    GameState.animState = 8;
                    break;
                case 3:
                    GameState.animState = 17;
                    break;
                case 4:
                    GameState.animState = 19;
                    break;
                default:
                    break;
            }
        }
        GameState.storageOpen = 0;
        GameState.popup = 0;
        GameState.pauseMenu = 0;
        GameState.popupOpen = 0;
        GameState.popupCursor = 0;
    }

    /**
     * Draws a vertical text menu: menu 0 from text 748 with five rows (six with hyperLink), menus
     * 1 and 2 from 753 and 755 with two rows, menu 3 from 711 with five rows.
     */
    private void drawMenuList(int menu, int selected) {
        int textId = 748;
        int count = 5;
        if (GameState.hyperLink != null) {
            count++;
        }
        GameState.leftSoftKey = 765;
        GameState.rightSoftKey = 762;
        if (menu == 0) {
            // The main menu has no right key.
            GameState.rightSoftKey = -1;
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
        int y = GameState.viewTop + 8;
        // Outside gameMode 1 the list sits in a framed box 70 px tall.
        if (GameState.gameMode != 1) {
            drawFramedBox(GameState.centerX - 45, y, GameState.centerX + 45, y + 70, true);
            y += 10;
        }
        // The menu font set is used only for the rows; the normal set is restored at the end.
        Draw.activeFontSet = GameState.menuFontSet;
        for (int row = 0; row < count; row++) {
            int x = GameState.centerX;
            if (row == selected) {
                x += shake;
            }
            // In the main menu with hyperLink, row 4 shows text 886 and textId does not advance,
            // so row 5 shows what row 4 would have shown.
            if (row == 4 && GameState.hyperLink != null && menu == 0) {
                Draw.drawTextId(x, y, 886, 17);
            } else {
                Draw.drawTextId(x, y, textId++, 17);
            }
            y += 10;
            if (menu == 2) {
                if (row == 0) {
                    int barX = GameState.centerX - 30;
                    Draw.setRgb(128, 64, 0);
                    // gameSpeed 0 to 2 fills 20, 40 or 60 px of the 60 px box.
                    Draw.fillRect(barX, y, barX + 20 * (GameState.gameSpeed + 1), y + 6);
                    Draw.setRgb(64, 32, 0);
                    Draw.drawRect(barX, y, barX + 60, y + 6);
                }
                if (row == 1) {
                    int barX = GameState.centerX - 30;
                    Draw.setRgb(128, 64, 0);
                    // volume fills 20 px per step in the same 60 px box.
                    Draw.fillRect(barX, y, barX + 20 * GameState.volume, y + 6);
                    Draw.setRgb(64, 32, 0);
                    Draw.drawRect(barX, y, barX + 60, y + 6);
                }
                // Menu 2 adds 10 px under each row for its bar.
                y += 10;
            }
        }
        Draw.activeFontSet = GameState.normalFontSet;
    }

    /**
     * Draws page pageIndex of the text set up by openPage in a 110 px square, with a slider and
     * arrows when there is more than one page.
     */
    private void drawPage() {
        int left = GameState.centerX - 55;
        int top = GameState.centerY - 55;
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
            Draw.drawHLine(GameState.centerX - 27, GameState.centerX + 27, y);
            int knobX;
            // Knob x: with 3 pages, page 1 gives (55 - 3) / 2 = 26 and page 2 gives (110 - 3) / 2
            // = 53 px along the track.
            Draw.drawSprite(knobX = 2 + GameState.centerX - 27 + (pageIndex * 110 / 2 - 3) / (pageCount - 1), y, GameState.petSprites[Draw.frameCycle]);
            // The arrows wobble with bit 1 of frameCount.
            Draw.drawTextId(GameState.centerX - 27 - 2 - (Draw.frameCount >> 1 & 1), y, 852, 10);
            Draw.drawTextId(GameState.centerX + 27 + 3 + (Draw.frameCount >> 1 & 1), y, 853, 6);
        }
        y += 8;
        // Segments from pageLines * pageIndex on are this page's lines; any past pageSegCount are
        // not drawn.
        int segment = pageLines * pageIndex;
        for (int i = 0; i < pageLines; i++) {
            if (segment < pageSegCount) {
                short start = pageSegs[segment * 2];
                int length = pageSegs[segment * 2 + 1] - start;
                font.drawSubstringAnchored(Draw.graphics, pageText, GameState.centerX, y, start, length, 17);
                y += lineH;
            }
            segment++;
        }
        // subMenu 6 is one of drawTitle's confirmation states, which keeps the two-key pair.
        if (GameState.subMenu == 6) {
            GameState.leftSoftKey = 763;
            GameState.rightSoftKey = 764;
            return;
        }
        GameState.leftSoftKey = -1;
        GameState.rightSoftKey = 762;
    }

    /**
     * Wraps text textId for drawPage and resets to page 0; text 875 is built with
     * AppInfo.versionText between 875 and 876.
     */
    static void openPage(int textId) {
        BitmapFont font = Draw.pageFont;
        if (textId == 875) {
            Draw.textBuffer.setLength(0);
            appendString(875);
            appendText(AppInfo.versionText);
            appendString(876);
            pageText = Draw.textBuffer.toString();
        } else {
            pageText = Texts.get(textId);
        }
        // 98 px leaves 6 px in the 110 px box; pageSegs holds up to 300 lines.
        pageSegCount = wrapText(pageText, font, 98, pageSegs, 0);
        // Lines per page fill 90 px: a line height of 10 gives 9. A font taller than 90 px would
        // give 0 and the next division would fail.
        pageLines = 90 / font.lineHeight();
        // Rounds up: 20 lines at 9 per page gives 2, and 18 is not 20, so 3 pages. Empty text
        // gives 0 pages, and drawPage then shows no slider.
        if ((pageCount = pageSegCount / pageLines) * pageLines != pageSegCount) {
            pageCount++;
        }
        pageIndex = 0;
        // helpOpen 1 makes drawOptions and drawTitle show the page.
        GameState.helpOpen = 1;
    }

    /**
     * Picks petFrame from petState and, in states 1 and 4, from the animId set by applyAction;
     * cases that only break out of the inner switch end with petFrame 1.
     */
    static void updatePetFrame() {
        select: switch (GameState.petState) {
            case 0:
                GameState.petFrame = 1;
                return;
            case 1:
            case 4:
                switch (GameState.animId) {
                    case 0:
                        GameState.petFrame = Draw.blink + 1;
                        // The labeled break skips the final petFrame = 1.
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
                        // With stepCycle 0, animIds 8, 9 and 12 fall through to petFrame 1.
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
                        // frameIndex runs 0, 1, 2, each held for three calls.
                        if (++GameState.frameTimer >= 3) {
                            GameState.frameTimer = 0;
                            GameState.frameIndex++;
                        }
                        if (GameState.frameIndex >= 3) {
                            GameState.frameIndex = 0;
                        }
                        GameState.petFrame = GameState.frameIndex;
                        break select;
                    case 15:
                        if (GameState.frameTimer > 0) {
                            if (GameState.frameIndex > 9) {
                                GameState.frameTimer = -1;
                            }
                        } else if (GameState.frameIndex < 3) {
                            GameState.frameTimer = 1;
                        }
                        // frameIndex stays within 3 to 9, moving by frameTimer only on blink
                        // frames; a value outside that range is reset to 3.
                        if ((GameState.frameIndex += GameState.frameTimer * Draw.blink) < 3 || GameState.frameIndex > 9) {
                            GameState.frameIndex = 3;
                        }
                        GameState.petFrame = GameState.frameIndex;
                        break select;
                    case 16:
                        if (GameState.frameCycle12 != 0 && GameState.frameCycle12 != 1 && GameState.frameCycle12 != 2 && GameState.frameCycle12 != 4 && GameState.frameCycle12 != 5 && GameState.frameCycle12 != 6 && GameState.frameCycle12 != 7) {
                            if (GameState.frameCycle12 != 3 && GameState.frameCycle12 != 8) {
                                if (GameState.frameCycle12 != 9 && GameState.frameCycle12 != 10) {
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
                        if (GameState.frameCycle15 != 0 && GameState.frameCycle18 != 5 && GameState.frameCycle18 != 10 && GameState.frameCycle18 != 14 && GameState.frameCycle18 != 15 && GameState.frameCycle18 != 16) {
                            if (GameState.frameCycle15 != 1 && GameState.frameCycle18 != 2 && GameState.frameCycle18 != 3 && GameState.frameCycle18 != 11 && GameState.frameCycle18 != 12 && GameState.frameCycle18 != 13) {
                                if (GameState.frameCycle15 != 6 && GameState.frameCycle18 != 7 && GameState.frameCycle18 != 8 && GameState.frameCycle18 != 9) {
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
        // Sets the face and effect fields from animState each frame. Cases that end with break also
        // get faceExtra and faceMood 0 after the switch; cases that return keep the values set
        // here. An unknown animState changes nothing.
        switch (GameState.animState) {
            case 0:
                GameState.effectVisible = 0;
                GameState.animId = 0;
                // blink alternates the face state between frames.
                GameState.faceState = Draw.blink;
                GameState.faceFrame = 13;
                break;
            case 1:
                GameState.effectVisible = 1;
                GameState.animId = 17;
                GameState.faceState = 1;
                GameState.faceFrame = 13;
                GameState.faceExtra = 0;
                GameState.faceMood = 1;
                // For frameCycle18 up to 6 the effect is hidden; from 7 the effect frame is 5 +
                // frameCycle18, so 7 gives 12.
                if (GameState.frameCycle18 <= 6) {
                    GameState.effectVisible = 0;
                    GameState.faceState = 0;
                    return;
                }
                GameState.effectFrame = 5 + GameState.frameCycle18;
                return;
            case 2:
                GameState.effectVisible = 1;
                GameState.animId = 2;
                GameState.effectFrame = Draw.frameCycle;
                GameState.faceState = Draw.blink;
                GameState.faceFrame = 10 + (Draw.blink << 2);
                GameState.faceExtra = 0;
                GameState.faceMood = 0;
                if (Draw.frameCycle == 2) {
                    GameState.effectVisible = 0;
                }
                // These second assignments win, so faceFrame ends as 10 or 11.
                GameState.faceState = Draw.blink;
                GameState.faceFrame = Draw.blink + 10;
                break;
            case 3:
                GameState.effectVisible = 0;
                GameState.animId = 1;
                GameState.faceState = Draw.blink;
                GameState.faceFrame = Draw.blink + 7;
                break;
            case 4:
                GameState.effectVisible = 1;
                GameState.animId = 13;
                GameState.effectFrame = Draw.frameCycle + 13;
                GameState.faceState = 1;
                GameState.faceFrame = 10;
                GameState.faceExtra = 0;
                GameState.faceMood = 2;
                if (Draw.frameCycle == 0) {
                    GameState.faceFrame = 13;
                    GameState.faceState = 0;
                    GameState.effectVisible = 0;
                    return;
                }
                return;
            case 5:
                GameState.effectVisible = 1;
                GameState.animId = 16;
                GameState.faceState = 1;
                GameState.faceFrame = 13;
                GameState.faceExtra = 0;
                GameState.faceMood = 4;
                // frameCycle12 values 0, 2, 4, 6 and 7 give effect 4; 1 and 5 give effect 5; 9
                // gives effect 15 with face changes; others keep the effect visible with the
                // previous effectFrame.
                if (GameState.frameCycle12 != 0 && GameState.frameCycle12 != 2 && GameState.frameCycle12 != 4 && GameState.frameCycle12 != 6 && GameState.frameCycle12 != 7) {
                    if (GameState.frameCycle12 != 1 && GameState.frameCycle12 != 5) {
                        if (GameState.frameCycle12 == 9) {
                            GameState.faceState = 0;
                            GameState.faceFrame = 10;
                            GameState.faceMood = 1;
                            GameState.effectFrame = 15;
                            return;
                        }
                        GameState.effectVisible = 1;
                        return;
                    }
                    GameState.faceMood = 3;
                    GameState.effectFrame = 5;
                    return;
                }
                GameState.faceMood = 3;
                GameState.effectFrame = 4;
                return;
            case 6:
                GameState.effectVisible = 0;
                GameState.animId = 12;
                GameState.faceState = 1;
                GameState.faceFrame = 13;
                GameState.faceExtra = 0;
                if (Draw.stepCycle == 0) {
                    GameState.faceMood = 3;
                    return;
                }
                GameState.faceMood = 4;
                return;
            case 7:
                GameState.effectVisible = 0;
                GameState.animId = 14;
                GameState.faceState = 1;
                GameState.faceFrame = 13;
                GameState.faceExtra = 0;
                if (GameState.frameIndex == 0) {
                    GameState.faceMood = 3;
                    return;
                }
                GameState.faceMood = 4;
                return;
            case 8:
                GameState.effectVisible = 1;
                GameState.animId = 11;
                GameState.faceState = 1;
                GameState.faceFrame = 9;
                GameState.faceExtra = 0;
                GameState.faceMood = 3;
                if (Draw.stepCycle != 2 && Draw.stepCycle != 3) {
                    GameState.faceState = 0;
                    GameState.effectVisible = 0;
                    return;
                }
                // stepCycle 2 or 3 gives effect 4 or 5.
                GameState.effectFrame = Draw.stepCycle + 2;
                return;
            case 9:
                GameState.effectVisible = 1;
                GameState.animId = 0;
                GameState.effectFrame = Draw.frameCycle + 22;
                GameState.faceState = Draw.blink;
                GameState.faceFrame = 7;
                GameState.faceExtra = 0;
                GameState.faceMood = 0;
                if (Draw.frameCycle == 2) {
                    GameState.effectVisible = 0;
                    return;
                }
                return;
            case 10:
                GameState.effectVisible = 0;
                GameState.faceState = 0;
                GameState.faceFrame = 13;
                GameState.faceExtra = 0;
                GameState.faceMood = 1;
                GameState.animId = 15;
                return;
            case 11:
                GameState.effectVisible = 1;
                GameState.animId = 6;
                GameState.faceState = 0;
                GameState.faceFrame = 13;
                GameState.faceExtra = 0;
                GameState.faceMood = 4;
                if (GameState.frameCycle9 >= 7) {
                    GameState.effectFrame = 16;
                    return;
                }
                GameState.effectFrame = 17;
                return;
            case 12:
                GameState.effectVisible = 1;
                GameState.animId = 7;
                GameState.faceState = 0;
                GameState.faceFrame = 13;
                GameState.faceExtra = 0;
                GameState.faceMood = 2;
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
                GameState.faceState = Draw.blink;
                GameState.faceFrame = Draw.blink + 7;
                GameState.faceExtra = 0;
                GameState.faceMood = 0;
                GameState.effectFrame = Draw.blink + 6;
                return;
            case 14:
                GameState.effectVisible = 1;
                GameState.animId = 5;
                GameState.faceState = Draw.blink;
                GameState.faceExtra = 0;
                GameState.faceMood = 0;
                if (Draw.stepCycle != 2 && Draw.stepCycle != 3) {
                    GameState.effectVisible = 0;
                    return;
                }
                // stepCycle 2 or 3 gives effect 20 or 21.
                GameState.effectFrame = Draw.stepCycle + 18;
                return;
            case 15:
                GameState.effectVisible = 1;
                GameState.animId = 9;
                GameState.faceFrame = 13;
                GameState.faceExtra = 0;
                GameState.faceMood = 1;
                if (Draw.stepCycle != 2 && Draw.stepCycle != 3) {
                    GameState.faceState = 1;
                    GameState.effectVisible = 0;
                    return;
                }
                GameState.faceState = 0;
                GameState.effectFrame = 2;
                return;
            case 16:
                GameState.effectVisible = 0;
                GameState.animId = 2;
                GameState.faceState = Draw.blink;
                GameState.faceFrame = Draw.blink + 9;
                GameState.faceExtra = 0;
                GameState.faceMood = 2;
                return;
            case 17:
                GameState.effectVisible = 0;
                GameState.animId = 3;
                GameState.faceState = Draw.blink;
                GameState.faceFrame = Draw.frameCycle + 9;
                GameState.faceExtra = 0;
                GameState.faceMood = 2;
                return;
            case 18:
                GameState.effectVisible = 1;
                GameState.animId = 8;
                GameState.faceFrame = 13;
                GameState.faceExtra = 0;
                GameState.faceMood = 1;
                if (Draw.stepCycle != 2 && Draw.stepCycle != 3) {
                    GameState.effectVisible = 0;
                    GameState.faceState = 1;
                    return;
                }
                // Effect 10 or 11.
                GameState.effectFrame = Draw.stepCycle + 8;
                GameState.faceState = 0;
                return;
            case 19:
                GameState.effectVisible = 1;
                GameState.animId = 4;
                GameState.effectFrame = Draw.blink + 2;
                GameState.faceState = Draw.blink;
                GameState.faceFrame = Draw.blink + 10;
                break;
            case 20:
                GameState.effectVisible = 1;
                GameState.animId = 10;
                GameState.faceFrame = 13;
                GameState.faceExtra = 0;
                if (Draw.stepCycle != 2 && Draw.stepCycle != 3) {
                    GameState.effectVisible = 0;
                    GameState.faceState = 0;
                    GameState.faceMood = 1;
                    return;
                }
                // Effect 8 or 9.
                GameState.effectFrame = Draw.stepCycle + 6;
                GameState.faceState = 1;
                GameState.faceMood = 0;
                return;
            case 21:
                GameState.effectVisible = 1;
                GameState.animId = 0;
                GameState.effectFrame = Draw.frameCycle + 18;
                GameState.faceState = 0;
                GameState.faceFrame = 13;
                GameState.faceExtra = 0;
                GameState.faceMood = 1;
                if (Draw.frameCycle == 2) {
                    GameState.effectVisible = 0;
                    return;
                }
                return;
            case 22:
                GameState.effectVisible = 1;
                GameState.animId = 0;
                GameState.effectFrame = Draw.frameCycle + 18;
                GameState.faceState = Draw.blink;
                GameState.faceFrame = 10 + (Draw.blink << 2);
                GameState.faceExtra = 0;
                GameState.faceMood = 0;
                if (Draw.frameCycle == 2) {
                    GameState.effectVisible = 0;
                }
                GameState.faceState = Draw.blink;
                // As in case 2, faceFrame ends as 10 or 11.
                GameState.faceFrame = Draw.blink + 10;
                break;
            case 23:
                GameState.effectVisible = 0;
                GameState.animId = 12;
                GameState.faceState = 1;
                GameState.faceFrame = 13;
                GameState.faceExtra = 0;
                if (Draw.stepCycle == 0) {
                    GameState.faceMood = 3;
                    return;
                }
                GameState.faceMood = 4;
                return;
            case 24:
                GameState.animId = 2;
                GameState.faceState = Draw.blink;
                // faceFrame 13 for the first half of the 10-frame cycle, 7 for the second.
                if (GameState.frameCycle10 < 5) {
                    GameState.faceFrame = 13;
                }
                if (GameState.frameCycle10 >= 5) {
                    GameState.faceFrame = 7;
                }
                GameState.faceExtra = 0;
                GameState.faceMood = 2;
                return;
            case 25:
                GameState.animId = 2;
                GameState.faceState = Draw.blink;
                if (GameState.frameCycle10 < 5) {
                    GameState.faceFrame = 14;
                }
                if (GameState.frameCycle10 >= 5) {
                    GameState.faceFrame = 15;
                }
                GameState.faceExtra = 0;
                if (Draw.stepCycle == 0) {
                    GameState.faceMood = 3;
                    return;
                }
                GameState.faceMood = 4;
                return;
            case 26:
                GameState.animId = 2;
                GameState.faceState = Draw.blink;
                if (GameState.frameCycle10 < 5) {
                    GameState.faceFrame = 14;
                }
                if (GameState.frameCycle10 >= 5) {
                    GameState.faceFrame = 15;
                }
                GameState.faceExtra = 0;
                if (Draw.stepCycle == 0) {
                    GameState.faceMood = 3;
                    return;
                }
                GameState.faceMood = 4;
                return;
            case 27:
                GameState.effectVisible = 0;
                GameState.animId = 0;
                GameState.faceState = Draw.blink;
                if (Draw.blink == 1) {
                    GameState.faceFrame = 10;
                    break;
                }
                GameState.faceFrame = 13;
                break;
            default:
                return;
        }
        // Reached only by the cases that break: 0, 2, 3, 19, 22 and 27.
        GameState.faceExtra = 0;
        GameState.faceMood = 0;
    }

    /**
     * Bottom HUD. In the room it draws four action buttons, their label, scroll arrows, money and
     * an optional two-option popup; in roomMode 5 a tab description; in mini-games a status line.
     * It then draws the pet face, sets rightSoftKey 760 in plain room states and runs
     * levelUpTimer.
     */
    final void drawHud() {
        Draw.setRgb(188, 181, 167);
        Draw.fillRect(37 + GameState.viewLeft, GameState.viewBottom - 28, GameState.viewRight - 2, GameState.viewBottom - 2);
        for (int i = 0; i < 3; i++) {
            Draw.drawSprite(GameState.viewLeft, GameState.viewBottom - 34, GameState.hudSprites[i]);
        }
        Draw.drawSprite(GameState.viewRight, GameState.viewBottom, GameState.hudSprites[3]);
        if (GameState.gameMode == 2 && GameState.roomMode != 5) {
            for (int button = 0; button <= 3; button++) {
                // Tutorial stages (9 and below) raise the button to press by 1 px on blink frames.
                // This is off when questNotice or noticeState is 1, an event is up, or roomMode is set.
                if (GameState.quest <= 9) {
                    int offset = button;
                    GameState.hintOffset = 0;
                    if (Draw.blink == 1 && GameState.questNotice != 1 && GameState.noticeState != 1 && GameState.tourStep == 0 && GameState.roomMode == 0) {
                        switch (GameState.quest) {
                            case 1:
                                // The hint tests compare barPage + button with a fixed index to
                                // pick the button to nudge; for example, quest 3 nudges the button
                                // whose barPage + button is 1.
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
                                if (GameState.questProgress == 0 && GameState.barPage <= 2 && GameState.barPage + offset == 2) {
                                    GameState.hintOffset++;
                                }
                                break;
                            case 7:
                            case 8:
                                if (GameState.questProgress == 0 && GameState.barPage <= 3 && GameState.barPage + offset == 3) {
                                    GameState.hintOffset++;
                                }
                                break;
                            case 9:
                                if (GameState.questProgress == 0 && GameState.barPage >= 3 && GameState.barPage <= 7 && GameState.barPage + offset == 4) {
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
                    // Highlighted buttons use sprite 448 + index, others 438 + index, where index
                    // is barPage + button.
                    Draw.drawSprite(40 + GameState.viewLeft + button * 19, GameState.viewBottom - GameState.hintOffset - 26, button + 448 + GameState.barPage);
                } else {
                    Draw.drawSprite(40 + GameState.viewLeft + button * 19, GameState.viewBottom - GameState.hintOffset - 26, button + 438 + GameState.barPage);
                }
            }
            Draw.setRgb(148, 140, 123);
            Draw.setTextColor(3);
            // The label is drawn twice, 1 px apart, in color 3 and then color 0, as a shadow.
            Draw.drawTextBox(1 + GameState.viewLeft + 40, 1 + GameState.viewTop + 135 + 4, 40, 766 + GameState.barColumn + GameState.barPage, 2, 21);
            Draw.setTextColor(0);
            Draw.drawTextBox(GameState.viewLeft + 40, GameState.viewTop + 135 + 4, 40, 766 + GameState.barColumn + GameState.barPage, 2, 21);
            if (GameState.quest <= 9) {
                // Second hint pass: nudges the left arrow sprite 492 left by 1 px.
                GameState.hintOffset = 0;
                if (Draw.blink == 1 && GameState.questNotice != 1 && GameState.noticeState != 1 && GameState.tourStep == 0 && GameState.roomMode == 0) {
                    switch (GameState.quest) {
                        case 3:
                            if (GameState.barPage > 1) {
                                GameState.hintOffset++;
                            }
                            break;
                        case 4:
                        case 5:
                        case 6:
                            if (GameState.questProgress == 0 && GameState.barPage > 2) {
                                GameState.hintOffset++;
                            }
                            break;
                        case 7:
                        case 8:
                            if (GameState.questProgress == 0 && GameState.barPage > 3) {
                                GameState.hintOffset++;
                            }
                            break;
                        case 9:
                            if (GameState.popup < 1 && GameState.questProgress == 0 && GameState.barPage == 6) {
                                GameState.hintOffset++;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            Draw.drawSprite(34 + GameState.viewLeft - GameState.hintOffset, GameState.viewBottom - 29, 492);
            if (GameState.quest <= 9) {
                // Third hint pass, on blink 0 frames: nudges the right arrow sprite 493 right.
                GameState.hintOffset = 0;
                if (Draw.blink == 0 && GameState.questNotice != 1 && GameState.noticeState != 1 && GameState.tourStep == 0 && GameState.roomMode == 0) {
                    switch (GameState.quest) {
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
                            if (GameState.questProgress == 0 && GameState.barPage == 0) {
                                GameState.hintOffset++;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            Draw.drawSprite(118 + GameState.viewLeft + GameState.hintOffset, GameState.viewBottom - 29, 493);
            String money = String.valueOf(GameState.money);
            // The money box fits the text: string width plus 6 and line height plus 3, its bottom
            // 30 px above the view bottom.
            int boxW = Draw.moneyFont.stringWidth(money) + 6;
            int boxH = Draw.moneyFont.lineHeight() + 3;
            int boxX = GameState.viewLeft + 3;
            int boxY = GameState.viewBottom - 30 - boxH;
            drawBorderBox(boxX, boxY, boxX + boxW, boxY + boxH, 0, 3);
            Draw.moneyFont.drawString(Draw.graphics, money, boxX + 5, boxY + 2, 20);
            if (GameState.popupOpen > 0) {
                Draw.setTextColor(3);
                BitmapFont font;
                int lineH = (font = Draw.currentFont()).lineHeight();
                // Popup width is the wider of texts 776 and 777 plus 16 px, centred on popupX and
                // ending at popupY.
                int firstW = font.stringWidth(Texts.get(776));
                int secondW = font.stringWidth(Texts.get(777));
                if (firstW > secondW) {
                    secondW = firstW;
                }
                int popupW = secondW + 16;
                int popupX = GameState.viewLeft + GameState.popupX - popupW / 2;
                int popupY = GameState.viewTop + GameState.popupY - lineH * 2 - 8;
                // Pushed left to stay 3 px inside the right edge of the view.
                if (popupX + popupW > GameState.viewRight - 3) {
                    popupX = GameState.viewRight - 3 - popupW;
                }
                Draw.setColorValue(16314843);
                Draw.fillRect(popupX, popupY, popupX + popupW, GameState.viewTop + GameState.popupY);
                Draw.setColorValue(0);
                Draw.drawRect(popupX, popupY, popupX + popupW, GameState.viewTop + GameState.popupY);
                popupX += 4;
                popupW -= 8;
                popupY += 4;
                for (int option = 0; option < 2; option++) {
                    if (option == GameState.popupCursor) {
                        Draw.setColorValue(12104091);
                        // The popupCursor row gets a highlight band behind its text.
                        Draw.fillRect(popupX, popupY, popupX + popupW, popupY + lineH);
                    }
                    Draw.drawTextId(popupX + popupW / 2, popupY, option + 776, 17);
                    popupY += lineH;
                }
            }
        } else if (GameState.gameMode == 2 && GameState.roomMode == 5) {
            int textId;
            // Locked tabs show 427 + tab, open tabs 422 + tab, tabs with miniGameLocked set 435 +
            // tab: tab 2 still locked shows 429.
            if (GameState.tabIndex == 2 && GameState.miniGame2Unlocked == 0 || GameState.tabIndex == 3 && GameState.miniGame3Unlocked == 0 || GameState.tabIndex == 4 && GameState.miniGame4Unlocked == 0 || GameState.tabIndex == 0 && GameState.quest <= 9) {
                textId = 422 + (GameState.tabIndex + 5);
            } else if (GameState.miniGameLocked[GameState.tabIndex] == 0) {
                textId = 422 + GameState.tabIndex;
            } else {
                textId = 422 + (GameState.tabIndex + 13);
            }
            drawBottomText(textId, 0);
            GameState.leftSoftKey = 765;
            GameState.rightSoftKey = 762;
        } else {
            switch (GameState.gameMode) {
                case 3:
                    {
                        int textId;
                        if (GameState.miniState == 4) {
                            textId = 456;
                        } else {
                            // Mode 3 shows 440 + miniMessage, or 456 in miniState 4.
                            textId = 440 + GameState.miniMessage;
                        }
                        drawBottomText(textId, 0);
                        break;
                    }
                case 4:
                    if (GameState.miniState == 4) {
                        drawBottomText(457 + GameState.miniMessage, 0);
                        break;
                    }
                    drawBottomText(475 + GameState.miniMessage, 2);
                    drawMiniHud();
                    break;
                case 5:
                    if (GameState.miniState == 0) {
                        drawBottomText(457 + GameState.miniMessage, 0);
                        break;
                    }
                    drawBottomText(475 + GameState.miniMessage, 2);
                    drawMiniHud();
                    break;
                case 6:
                    {
                        if (GameState.miniState == 0) {
                            drawBottomText(GameState.miniMessage, 0);
                            break;
                        }
                        drawBottomText(475 + GameState.miniMessage, 2);
                        Draw.drawSprite(37 + GameState.viewLeft, GameState.viewBottom - 35, GameState.miniHudSprites[7]);
                        Draw.setColor(21);
                        // Power bar width is miniPower px, height that of sprite 517 less 1.
                        Draw.fillRect(58 + GameState.viewLeft, GameState.viewBottom - 29, 58 + GameState.miniPower + GameState.viewLeft, GameState.viewBottom - 29 - 1 + SpriteSizes.spriteHeight(517));
                        Draw.drawSprite(58 + GameState.viewLeft, GameState.viewBottom - 29, GameState.miniHudSprites[4]);
                        Draw.drawSprite(75 + GameState.viewLeft, GameState.viewTop + 2 + 10, GameState.miniHudSprites[2]);
                        Draw.numberFont.drawString(Draw.graphics, String.valueOf(GameState.miniLevel), GameState.viewRight - 5, GameState.viewTop + 12, 24);
                        Draw.drawSprite(75 + GameState.viewLeft, GameState.viewTop + 2, GameState.miniHudSprites[9]);
                        Draw.numberFont.drawString(Draw.graphics, String.valueOf(GameState.bestScores[5]), GameState.viewRight - 5, GameState.viewTop + 2, 24);
                        break;
                    }
                case 7:
                    {
                        if (GameState.miniState == 0) {
                            drawBottomText(GameState.miniMessage, 0);
                            break;
                        }
                        drawBottomText(475 + GameState.miniMessage, 2);
                        Draw.drawSprite(90 + GameState.viewLeft, GameState.viewBottom - 27, GameState.miniHudSprites[0]);
                        Draw.drawSprite(40 + GameState.viewLeft, GameState.viewBottom - 35, GameState.miniHudSprites[8]);
                        Draw.drawSprite(75 + GameState.viewLeft, GameState.viewTop + 2, GameState.miniHudSprites[9]);
                        // miniSeconds and miniCount at the bottom, bestScores[6] at the top.
                        Draw.numberFont.drawString(Draw.graphics, String.valueOf(GameState.miniSeconds), GameState.viewRight - 5, GameState.viewBottom - 27, 24);
                        Draw.numberFont.drawString(Draw.graphics, String.valueOf(GameState.miniCount), GameState.viewLeft + 70, GameState.viewBottom - 27, 24);
                        Draw.numberFont.drawString(Draw.graphics, String.valueOf(GameState.bestScores[6]), GameState.viewRight - 5, GameState.viewTop + 2, 24);
                        break;
                    }
                default:
                    break;
            }
        }
        // From petState 6 on, a fixed sprite replaces the face.
        if (GameState.petState >= 6) {
            Draw.drawSprite(0 + GameState.viewLeft, GameState.viewBottom - 60, GameState.hudSprites[6]);
        } else {
            if (GameState.storageOpen != 1) {
                // Face built in layers: base, then the state 0 or 1 overlay, then faceFrame unless
                // it is 255 or more.
                Draw.drawSprite(5 + GameState.viewLeft, GameState.viewBottom - 24, GameState.faceSprites[0]);
                if (GameState.faceState == 0) {
                    Draw.drawSprite(5 + GameState.viewLeft, GameState.viewBottom - 24, GameState.faceSprites[1]);
                }
                if (GameState.faceState == 1) {
                    Draw.drawSprite(5 + GameState.viewLeft, GameState.viewBottom - 24, GameState.faceSprites[2]);
                }
                if (GameState.faceFrame < 255) {
                    Draw.drawSprite(5 + GameState.viewLeft, GameState.viewBottom - 24, GameState.faceSprites[GameState.faceFrame]);
                }
                // Effects are skipped while walking (petState 3); effects 22 and 23 are never
                // drawn on the face.
                if (GameState.effectVisible == 1 && GameState.petState != 3) {
                    if (GameState.effectVisible == 1 && GameState.effectFrame != 22 && GameState.effectFrame != 23) {
                        Draw.drawSprite(5 + GameState.petShiftX + GameState.viewLeft + 25, GameState.viewBottom - 24, GameState.petEffectSprites[GameState.effectFrame]);
                    }
                    if (GameState.effectFrame != 2 && GameState.effectFrame != 22 && GameState.effectFrame != 23 && (GameState.animState == 23 || GameState.animState == 11 || GameState.animState == 12 || GameState.animState == 26)
                            && GameState.frameCycle10 <= 3) {
                        // For animStates 11, 12, 23 and 26, face sprite 12 falls 4 px per frame
                        // over the first four frames of the 10-frame cycle.
                        Draw.drawSprite(5 + GameState.viewLeft, GameState.viewBottom - 24 + (GameState.frameCycle10 << 2), GameState.faceSprites[12]);
                    }
                }
                Draw.drawSprite(5 + GameState.viewLeft, 0 + GameState.viewBottom - 24, GameState.faceSprites[3]);
                if (GameState.faceMark == 1) {
                    Draw.drawSprite(5 + GameState.viewLeft, GameState.viewBottom - 24, GameState.faceSprites[4]);
                }
                if (GameState.faceStyle == 1) {
                    Draw.drawSprite(5 + GameState.viewLeft, GameState.viewBottom - 24, GameState.faceSprites[5]);
                }
                if (GameState.faceStyle == 2) {
                    Draw.drawSprite(5 + GameState.viewLeft, GameState.viewBottom - 24, GameState.faceSprites[6]);
                }
                // Level accessories: levels 0 and 1 four layers each, level 3 one layer, levels 4
                // and 5 one layer mirrored; level 2 and others none.
                switch (GameState.level) {
                    case 0:
                        for (int i = 0; i <= 3; i++) {
                            Draw.drawSprite(5 + GameState.viewLeft, GameState.viewBottom - 24, GameState.accessorySprites[i]);
                        }
                        break;
                    case 1:
                        for (int i = 0; i <= 3; i++) {
                            Draw.drawSprite(5 + GameState.viewLeft, GameState.viewBottom - 24, GameState.accessorySprites[i + 4]);
                        }
                        break;
                    case 3:
                        Draw.drawSprite(5 + GameState.viewLeft, GameState.viewBottom - 24, GameState.accessorySprites[8]);
                        break;
                    case 4:
                        Draw.drawSprite(5 + GameState.viewLeft, GameState.viewBottom - 24, GameState.accessorySprites[9]);
                        Draw.drawSpriteFlipped(5 + GameState.viewLeft, GameState.viewBottom - 24, GameState.accessorySprites[9], 1);
                        break;
                    case 5:
                        Draw.drawSprite(5 + GameState.viewLeft, GameState.viewBottom - 24, GameState.accessorySprites[10]);
                        Draw.drawSpriteFlipped(5 + GameState.viewLeft, GameState.viewBottom - 24, GameState.accessorySprites[10], 1);
                        break;
                    default:
                        break;
                }
            }
            // levelUpTimer runs to 60 and then rests at -1.
            if (GameState.levelUpTimer != -1 && ++GameState.levelUpTimer >= 60) {
                GameState.levelUpTimer = -1;
            }
        }
        // Right soft key 760 unless a menu, dialog or popup is open, or roomMode is 1, 5, or 10
        // and up.
        if (GameState.roomMode != 1 && GameState.roomMode != 5 && GameState.roomMode < 10 && GameState.orderMenuOpen == 0 && GameState.dialogOpen == 0 && GameState.storageOpen == 0) {
            GameState.rightSoftKey = 760;
        }
    }

    final void drawStoryIntro() {
        GameState.revealCount += 2;
        // revealCount grows by 2 per frame; the label appears once drawImageReveal returns true.
        if (Draw.drawImageReveal(GameState.centerX, GameState.viewTop + 3, 732, GameState.revealCount, 17)) {
            Draw.setTextStyle(3, 20);
            // Label at an explicit x, so no box, 94 px wide in the page font.
            drawLabel(Texts.get(737), GameState.centerX - 47, GameState.viewTop + 10, 94, Draw.pageFont);
        }
        GameState.leftSoftKey = 758;
        GameState.rightSoftKey = -1;
    }

    static void drawStory() {
        // Background 732 + storyImage, with overlays 735 to 737 added on pages 738 to 740.
        Draw.drawSprite(GameState.viewLeft, GameState.viewTop, 732 + GameState.storyImage);
        if (GameState.storyPage == 738 || GameState.storyPage == 739 || GameState.storyPage == 740) {
            Draw.drawSprite(GameState.viewLeft, GameState.viewTop, 735);
        }
        if (GameState.storyPage == 738 || GameState.storyPage == 740) {
            Draw.drawSprite(GameState.viewLeft, GameState.viewTop, 736);
        }
        if (GameState.storyPage == 740) {
            Draw.drawSprite(GameState.viewLeft, GameState.viewTop, 737);
        }
        int boxY = GameState.viewTop + Draw.blink + 86;
        drawPanel(GameState.viewLeft + 15, boxY, GameState.viewLeft + 110, boxY + 18);
        Draw.setTextStyle(3, 20);
        Draw.drawTextBox(GameState.viewLeft + 15 + 10, boxY + 9, 75, GameState.storyPage, 1, 16);
        // revealCount counts down to 0 and stays there.
        if (--GameState.revealCount < 0) {
            GameState.revealCount = 0;
        }
        if (GameState.storyPage == 738) {
            GameState.leftSoftKey = 763;
            GameState.rightSoftKey = 764;
            return;
        }
        // Other pages set only the left key; rightSoftKey keeps its last value.
        GameState.leftSoftKey = 757;
    }

    static void drawStoryEnd() {
        // Page 744 is a flight: sprite 742 moves 3 px right and 6 px up per frame until it passes
        // x 90 and y 55, then the page turns to 745 with revealCount 3.
        if (GameState.storyPage != 744) {
            Draw.drawSprite(GameState.viewLeft, GameState.viewTop, 732 + GameState.storyImage);
            // Pages 742 and 743 add sprite 741, 745 adds 739, and 746 adds 740.
            if (GameState.storyPage == 742 || GameState.storyPage == 743) {
                Draw.drawSprite(GameState.centerX, GameState.viewTop, 741);
            }
            if (GameState.storyPage == 745) {
                Draw.drawSprite(GameState.centerX, GameState.viewTop, 739);
            }
            if (GameState.storyPage == 746) {
                Draw.drawSprite(GameState.centerX, GameState.viewTop, 740);
            }
            int boxY = GameState.viewTop + Draw.blink + 86;
            drawPanel(GameState.viewLeft + 15, boxY, GameState.viewLeft + 110, boxY + 18);
            Draw.setTextStyle(3, 20);
            Draw.drawTextBox(GameState.viewLeft + 15 + 10, boxY + 9, 75, GameState.storyPage, 1, 16);
            if (--GameState.revealCount < 0) {
                GameState.revealCount = 0;
            }
        } else {
            if (GameState.animX > 90 && GameState.animY < 55) {
                GameState.storyPage++;
                GameState.revealCount = 3;
            } else {
                GameState.animX += 3;
                GameState.animY -= 6;
            }
            Draw.drawSprite(GameState.animX + GameState.viewLeft, GameState.animY + GameState.viewTop, 742);
        }
        if (GameState.storyPage == 742) {
            GameState.leftSoftKey = 763;
            GameState.rightSoftKey = 764;
            return;
        }
        GameState.leftSoftKey = 757;
    }

    /**
     * quitConfirm 1 makes drawOptions show a confirmation instead of the list.
     */
    static int quitConfirm = 0;
    /**
     * Wrapped page text as start/end pairs, room for 300 lines.
     */
    static short[] pageSegs = new short[600];
    /**
     * Lines in pageSegs, from wrapText in openPage.
     */
    static int pageSegCount;
    /**
     * Text that the page segments index into.
     */
    static String pageText;
    /**
     * Number of pages, rounded up by openPage; 0 for empty text.
     */
    static int pageCount;
    /**
     * Current page, reset to 0 by openPage; drawPage shows lines from pageLines * pageIndex on.
     */
    static int pageIndex;
    /**
     * Lines per page: 90 px divided by the page font's line height.
     */
    private static int pageLines;

}
