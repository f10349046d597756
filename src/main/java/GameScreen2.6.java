import javax.microedition.midlet.MIDlet;

/**
 * Input handling for the game screen. All state lives in static GameState fields, and the key for
 * this call is read from Draw.keyCode. The key codes come in pairs that always act the same: 2/18,
 * 8/19, 4/16, 6/17 and 5/20, with 13 as the back or soft key.
 */
final class GameScreen2 extends GameScreen {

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
        if (GameState.questCleared[GameState.quest] != 1) {
            // Checks only run while questState is none of 0, 1 or 3. Each completion sets
            // questState to 1, so at most one quest can finish per call. No further check runs
            // until questState moves on.
            if (GameState.questCleared[GameState.quest] == 0 && GameState.questState != 0 && GameState.questState != 3
                    && GameState.questState != 1) {
                switch (GameState.quest) {
                    case 0:
                        // barColumn + barPage is the index of the bar entry under the cursor.
                        // Index 9 is the entry that toggles viewMode in the bar dispatch further
                        // down. So quest 0 finishes when the cursor rests on it, and quest 1
                        // finishes once it has been used.
                        if (GameState.gameMode == 2 && GameState.roomMode == 0
                                && GameState.barColumn + GameState.barPage == 9) {
                            // Completion pattern shared by quests 0 to 3 and 9. The current index
                            // is stored in lastQuest and marked cleared, quest moves to the next
                            // index, and questState 1 pauses further checks.
                            GameState.lastQuest = GameState.quest;
                            GameState.questCleared[GameState.quest] = 1;
                            GameState.quest++;
                            GameState.questState = 1;
                            GameState.hintId = 3;
                            // Only quest 0 sets a hint id on completion. updateHint runs after
                            // quest has already been advanced.
                            updateHint();
                        }
                        break;
                    case 1:
                        // viewMode becomes 1 after the first press on bar entry 9, which wraps
                        // viewMode between 0 and 1.
                        if (GameState.viewMode == 1) {
                            // roomMode is forced back to the main room so the next quest starts
                            // from there.
                            GameState.roomMode = 0;
                            GameState.lastQuest = GameState.quest;
                            GameState.questCleared[GameState.quest] = 1;
                            GameState.quest++;
                            GameState.questState = 1;
                        }
                        break;
                    case 2:
                        // roomMode 1 is entered from the bar popup (cursor 0) or with key 12 in
                        // the main room.
                        if (GameState.gameMode == 2 && GameState.roomMode == 1) {
                            GameState.lastQuest = GameState.quest;
                            GameState.questCleared[GameState.quest] = 1;
                            GameState.quest++;
                            GameState.questState = 1;
                        }
                        break;
                    case 3:
                        // gameMode 3 to 7 are the five mini-games, so starting any of them clears
                        // quest 3.
                        if (GameState.gameMode >= 3 && GameState.gameMode <= 7) {
                            GameState.lastQuest = GameState.quest;
                            GameState.questCleared[GameState.quest] = 1;
                            GameState.quest++;
                            GameState.questState = 1;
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
                        // confirm key. As a result, the item in selectedSlot is still the one
                        // being placed. Cases 7 and 8 share the test and differ only in the
                        // required item id.
                        if (GameState.roomMode == 4 && (Draw.keyCode == 20 || Draw.keyCode == 5)) {
                            if (GameState.quest == 7 && GameState.itemIds[GameState.selectedSlot] == 31) {
                                GameState.questProgress++;
                            }
                            if (GameState.quest == 8 && GameState.itemIds[GameState.selectedSlot] == 19) {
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
                            GameState.questState = 1;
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
                            GameState.questState = 1;
                            GameState.questNotice = 2;
                        }
                        break;
                    case 32:
                        // The score check must run here, at the top of the call. The dialog 47
                        // handler further down resets miniScore to 0 on this same confirm key. Key
                        // 13 counts as well as confirm, so leaving the dialog still completes the
                        // quest.
                        if (GameState.dialogActive == 1 && GameState.dialogId == 47
                                && (Draw.keyCode == 5 || Draw.keyCode == 20 || Draw.keyCode == 13)
                                && GameState.miniScore >= GameState.questGoals[GameState.quest]) {
                            GameState.questProgress = 0;
                            GameState.lastQuest = GameState.quest;
                            GameState.questCleared[GameState.quest] = 1;
                            GameState.questState = 1;
                            GameState.questNotice = 2;
                            GameState.questCleared[GameState.quest] = 1;
                        }
                        break;
                    case 33:
                        // Same pattern as quest 32, tied to dialog 39, whose handler below also
                        // clears miniScore on confirm.
                        if (GameState.dialogActive == 1 && GameState.dialogId == 39
                                && (Draw.keyCode == 5 || Draw.keyCode == 20 || Draw.keyCode == 13)
                                && GameState.miniScore >= GameState.questGoals[GameState.quest]) {
                            GameState.questProgress = 0;
                            GameState.lastQuest = GameState.quest;
                            GameState.questCleared[GameState.quest] = 1;
                            GameState.questState = 1;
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
        // While a random event is open, key 13 closes it. eventStage is -1 when no event is
        // running.
        if (GameState.eventStage != -1) {
            inputAllowed = 0;
        }
        // An open dialog takes key 13 for itself, except during storyStep 1.
        if (GameState.dialogActive == 1 && GameState.storyStep != 1) {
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
                    && GameState.orderMenuOpen == 0 && GameState.storyStep == 0 && Draw.keyCode == 13) {
                GameState.pauseMenu = 1;
                GameState.pausePage = 0;
                GameState.pauseCursor = 0;
                // The action is reset and the call returns at once, so this same key 13 is not
                // also handled as back by the mode handlers below.
                GameScreen.resetAction();
                return 0;
            }
            // The second shortcut covers the mini-games in any room. gameMode 2 is handled only by
            // the first check.
            if (GameState.gameMode >= 3 && GameState.gameMode <= 7 && GameState.pauseMenu == 0 && GameState.popup == 0
                    && Draw.keyCode == 13) {
                GameState.pauseMenu = 1;
                GameState.pausePage = 0;
                GameState.pauseCursor = 0;
                GameScreen.resetAction();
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
                            GameScreen.setAction(787);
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
                                            if (((MIDlet) Session.midlet).platformRequest(GameState.hyperLink)) {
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
                                                if (((MIDlet) Session.midlet).platformRequest(GameState.hyperLink)) {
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
                                                GameScreen.setAction(788);
                                                openGallery();
                                                GameState.gameMode = 8;
                                                GameState.galleryIndex = -1;
                                            }
                                            // daysAway starts at 1 for a new game. Loading a game
                                            // overwrites it with the computed gap further down.
                                            GameState.daysAway = 1;
                                            break keys;
                                        case 1:
                                            if (GameState.saveExists != 0) {
                                                // Save, items and clock are loaded before anything
                                                // below reads helperState, hour, itemIds or the
                                                // dates.
                                                loadGame();
                                                loadItems();
                                                loadClock();
                                                // If loading left popup 66 open, the game stays in
                                                // the menu mode and all of the restore steps are
                                                // skipped.
                                                if (GameState.popup != 66) {
                                                    GameState.gameMode = 2;
                                                    // helperState 7 resumes the visitor that was pending
                                                    // when the game was saved.
                                                    if (GameState.helperState == 7) {
                                                        GameState.visitorTimer = 0;
                                                        GameState.visitorId = GameState.nextVisitorId;
                                                        startVisitor();
                                                    }
                                                    // States up to 7 are reset to 0. Larger values keep
                                                    // the helper at its standard spot (114, 84).
                                                    if (GameState.helperState <= 7) {
                                                        GameState.helperState = 0;
                                                        // Between hours 22 and 6 inclusive, the helper
                                                        // starts job 1 on load and says a night line.
                                                        if (GameState.hour >= 22 || GameState.hour <= 6) {
                                                            GameState.helperJob = 1;
                                                            GameScreen.startHelper();
                                                            if (GameState.helperState == 1) {
                                                                GameState.animState = 8;
                                                                GameState.helperFrame = 0;
                                                                GameState.helperDirection = -1;
                                                                GameState.helperSpeed = 5;
                                                                GameState.helperStep = 0;
                                                            } else {
                                                                GameState.helperDirection = -1;
                                                                GameState.helperState = 4;
                                                                GameState.helperTarget = GameState.helperSlot;
                                                                // moveHelper runs with the helper offset by (3, 16)
                                                                // from its item. The position is then snapped back
                                                                // onto the item itself.
                                                                GameState.helperX = GameState.itemX[GameState.helperSlot] + 3;
                                                                GameState.helperY = GameState.itemY[GameState.helperSlot] + 16;
                                                                moveHelper();
                                                                GameState.helperX = GameState.itemX[GameState.helperSlot];
                                                                GameState.helperY = GameState.itemY[GameState.helperSlot];
                                                                GameState.helperFrame = 6;
                                                            }
                                                            GameState.speechType = 4;
                                                            GameState.speechId = Draw.randomInRange(53, 56);
                                                        }
                                                    } else {
                                                        GameState.helperX = 114;
                                                        GameState.helperY = 84;
                                                        GameState.flags[5] = 0;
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
                                                    Draw.copyData(GameState.today);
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
                                                    updateHint();
                                                    GameScreen.resetAction();
                                                    // The morning greeting is shown for clock hours 7
                                                    // and 8, noon for 12 and evening for 18. Each of
                                                    // these is shown once while its decimal digit of
                                                    // greetingFlags is still 0: ones for morning, tens
                                                    // for noon and hundreds for evening. The night line
                                                    // for hours 20 to 6 has no such flag and is shown on
                                                    // every load.
                                                    if (GameState.clock[0] != 7 && GameState.clock[0] != 8) {
                                                        if (GameState.clock[0] == 12) {
                                                            if (GameState.greetingFlags / 10 % 10 == 0) {
                                                                GameState.speechType = 4;
                                                                GameState.speechId = Draw.randomInRange(47, 50);
                                                                GameState.greetingFlags += 10;
                                                            }
                                                        } else if (GameState.clock[0] == 18) {
                                                            if (GameState.greetingFlags / 100 % 10 == 0) {
                                                                GameState.speechType = 4;
                                                                GameState.speechId = Draw.randomInRange(50, 53);
                                                                GameState.greetingFlags += 100;
                                                            }
                                                        } else if (GameState.clock[0] >= 20 || GameState.clock[0] <= 6) {
                                                            GameState.speechType = 4;
                                                            GameState.speechId = Draw.randomInRange(53, 56);
                                                        }
                                                    } else if (GameState.greetingFlags % 10 == 0) {
                                                        GameState.speechType = 4;
                                                        GameState.speechId = Draw.randomInRange(44, 47);
                                                        GameState.greetingFlags++;
                                                    }
                                                    // Unlock flags are rebuilt from the owned items.
                                                    // This scan only ever sets them to 1, and only
                                                    // selling clears them.
                                                    for (int i = 0; i < GameState.itemCapacity; i++) {
                                                        if (GameState.itemIds[i] == 32 && GameState.itemPlacement[i] == 1) {
                                                            GameState.specialItemActive = 1;
                                                        }
                                                        if (GameState.itemIds[i] == 35) {
                                                            GameState.miniGame2Unlocked = 1;
                                                        }
                                                        if (GameState.itemIds[i] == 33) {
                                                            GameState.orderUnlocked = 1;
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
                                                    if (GameState.records[0] >= GameState.firstRecordLimit) {
                                                        GameState.itemRequiredLevel[37] = 0;
                                                    }
                                                    if (GameState.records[1] >= GameState.secondRecordLimit) {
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
                                                    GameState.levelProgress = (GameState.money + GameState.assetValue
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
                                        GameScreen.setAction(787);
                                    }
                                    if (GameState.subMenu == 5) {
                                        GameState.menuCursor = GameState.hyperLink != null ? 5 : 4;
                                    }
                                    if (GameState.subMenu == 6) {
                                        try {
                                            ((MIDlet) Session.midlet).platformRequest(null);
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
                        // A storyStep from 1 to 3 takes over all keys in the main game and skips
                        // the room handlers.
                        if (GameState.storyStep >= 1) {
                            if (GameState.storyStep == 3) {
                                if (Draw.keyCode != 20 && Draw.keyCode != 5) {
                                    break;
                                }
                                GameState.questNotice = 1;
                                GameState.dialogId = 112;
                                GameState.storyStep = 0;
                                GameState.helperState = 0;
                                GameState.dialogActive = 0;
                                break;
                            }
                            // In step 1, each confirm moves the dialog on by 5 ids. Once dialogId
                            // reaches 30 the key is rewritten to 13, so the block below ends the
                            // sequence in this same call. Steps 1 to 3 move from the dialog to
                            // storyStep 3 and finally clear it.
                            if (Draw.keyCode == 20 || Draw.keyCode == 5) {
                                if (GameState.storyStep == 1) {
                                    GameState.dialogId += 5;
                                }
                                if (GameState.dialogId >= 30) {
                                    // The rewritten key stays in Draw.keyCode for the rest of this
                                    // call.
                                    Draw.keyCode = 13;
                                }
                                if (GameState.storyStep == 2) {
                                    GameState.storyStep = 0;
                                }
                            }
                            if (Draw.keyCode == 13) {
                                if (GameState.storyStep == 2) {
                                    GameState.storyStep = 0;
                                    break;
                                }
                                if (GameState.storyStep == 1) {
                                    GameState.storyStep = 3;
                                    GameState.dialogId = 1;
                                }
                            }
                            break;
                        }
                        switch (GameState.roomMode) {
                            case 0:
                                // An open message or notice swallows every key until it is
                                // confirmed.
                                if (GameState.messageOpen != 0) {
                                    switch (Draw.keyCode) {
                                        case 5:
                                        case 20:
                                            GameState.messageOpen = 0;
                                            break keys;
                                        default:
                                            break keys;
                                    }
                                }
                                if (GameState.noticeOpen == 1) {
                                    switch (Draw.keyCode) {
                                        case 5:
                                        case 20:
                                            GameState.noticeOpen = 0;
                                            break keys;
                                        default:
                                            break keys;
                                    }
                                }
                                if (GameState.dialogActive != 1) {
                                    if (GameState.visitorId == -1) {
                                        if (GameState.eventStage == -1) {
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
                                                    GameScreen.setAction(798);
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
                                                    GameScreen.setAction(798);
                                                    break keys;
                                                case 5:
                                                case 20:
                                                    // Confirm first acknowledges a pending quest state:
                                                    // 1 becomes 3, 2 becomes 4, 5 becomes 7 and 6
                                                    // becomes 8. Each of these consumes the key.
                                                    if (GameState.questState == 1) {
                                                        GameState.questState = 3;
                                                        GameState.questNotice = 1;
                                                        showQuestIntro();
                                                        GameState.questOffer = 0;
                                                        break keys;
                                                    }
                                                    if (GameState.questState == 2) {
                                                        GameState.questState = 4;
                                                        GameState.questNotice = 1;
                                                        GameState.questOffer = 0;
                                                        break keys;
                                                    }
                                                    if (GameState.questState == 5) {
                                                        GameState.questState = 7;
                                                        GameState.questNotice = 1;
                                                        GameState.questOffer = 0;
                                                        break keys;
                                                    }
                                                    if (GameState.questState == 6) {
                                                        GameState.questState = 8;
                                                        GameState.questNotice = 1;
                                                        GameState.questOffer = 0;
                                                        break keys;
                                                    }
                                                    if (GameState.roomMode == 0) {
                                                        // The values 248, 247, 254 and 255 in helperSlot
                                                        // mark special states rather than item slots. 254 is
                                                        // set when the helper walks to the mini-game spot,
                                                        // and 248 by popup 71. With 248 or 254, confirm
                                                        // sends the helper back to its standard spot. With
                                                        // 247 or 255, confirm does nothing.
                                                        if (GameState.helperSlot == 248) {
                                                            GameState.helperX = 114;
                                                            GameState.helperY = 84;
                                                            GameState.helperAction = 3;
                                                        } else if (GameState.helperSlot != 247) {
                                                            if (GameState.helperSlot == 254) {
                                                                GameState.helperX = 114;
                                                                GameState.helperY = 84;
                                                                GameState.helperAction = 3;
                                                            } else if (GameState.helperSlot != 255) {
                                                                if (GameState.orderMenuOpen == 1) {
                                                                    // Order prices sit at itemPrices[42 + subCursor],
                                                                    // and money must be strictly greater than the price.
                                                                    // Money is not deducted here.
                                                                    if (GameState.itemPrices[42 + GameState.subCursor] < GameState.money) {
                                                                        GameState.orderState = 1;
                                                                        GameState.orderMenuOpen = 0;
                                                                        GameState.orderPending = 1;
                                                                        GameState.effectX = 114;
                                                                        GameState.effectY = 84;
                                                                        GameScreen.setAction(791);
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
                                                                        if (GameState.helperState != 4
                                                                                && (GameState.helperJob == 0 || GameState.helperJob == 3)) {
                                                                            GameState.helperState = 3;
                                                                            GameScreen.startHelper();
                                                                        }
                                                                    }
                                                                } else if (GameState.popupOpen == 1) {
                                                                    // Popup cursor 0 opens roomMode 1. Cursor 1 opens
                                                                    // the collection view (roomMode 10) only when at
                                                                    // least one ticket is held, and otherwise shows
                                                                    // popup 9.
                                                                    if (GameState.popupCursor == 0) {
                                                                        GameState.roomMode = 1;
                                                                        GameScreen.setAction(794);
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
                                                                    // helperState of 6 or more blocks entries 0, 1 and 4
                                                                    // with popup 31.
                                                                    switch (GameState.barColumn + GameState.barPage) {
                                                                        case 0:
                                                                            if (GameState.helperState < 6) {
                                                                                GameState.roomMode = 12;
                                                                                if (GameState.questState == 1) {
                                                                                    showQuestIntro();
                                                                                }
                                                                                GameScreen.setAction(795);
                                                                                // Once the current quest is cleared, each visit
                                                                                // moves tutorialPage through 0 to 4 and back to 0.
                                                                                if (GameState.questCleared[GameState.quest] == 1
                                                                                        && ++GameState.tutorialPage >= 5) {
                                                                                    GameState.tutorialPage = 0;
                                                                                }
                                                                                break;
                                                                            }
                                                                            GameState.popup = 31;
                                                                            break;
                                                                        case 1:
                                                                            if (GameState.helperState < 6) {
                                                                                // While quest 22 is active with an order placed,
                                                                                // entry 1 starts the quest scene instead of the
                                                                                // mini-games.
                                                                                if (GameState.quest == 22 && GameState.orderState >= 1) {
                                                                                    GameState.popupOpen = 0;
                                                                                    startQuestScene();
                                                                                    GameState.popup = 37;
                                                                                    break;
                                                                                }
                                                                                GameState.miniCursor = 0;
                                                                                // The helper first walks to (107, 96), and arrival
                                                                                // is tracked with helperSlot 254. If the helper is
                                                                                // busy with an item (state 4), popup 37 is shown
                                                                                // instead.
                                                                                if (GameState.helperState != 4) {
                                                                                    GameState.helperState = 3;
                                                                                    GameState.helperDestX = 107;
                                                                                    GameState.helperDestY = 96;
                                                                                    GameState.helperSlot = 254;
                                                                                    break;
                                                                                }
                                                                                GameState.popup = 37;
                                                                                break;
                                                                            }
                                                                            GameState.popup = 31;
                                                                            break;
                                                                        case 2:
                                                                            GameScreen.setAction(791);
                                                                            GameState.tabIndex = 0;
                                                                            GameState.listRow = 0;
                                                                            GameState.listOffset = 0;
                                                                            GameState.scrollAnim = -20;
                                                                            GameState.roomMode = 2;
                                                                            // shopVisits cycles through 0 to 14.
                                                                            if (++GameState.shopVisits >= 15) {
                                                                                GameState.shopVisits = 0;
                                                                            }
                                                                            GameState.statIndex = 4;
                                                                            GameState.randomRoll = Draw.randomInRange(0, 10);
                                                                            // statValue is 30 percent of pet stat 4, rounded
                                                                            // down. For example, a stat of 80 gives 24.
                                                                            GameState.statValue = GameState.petStats[GameState.statIndex] * 30 / 100;
                                                                            // The offer in dialog 80 needs more than 200000
                                                                            // money, randomRoll 0, eventsDone[5] still 0 and a
                                                                            // second random pass. Its handler charges exactly
                                                                            // 200000.
                                                                            if (GameState.money > 200000 && GameState.randomRoll == 0
                                                                                    && GameState.eventsDone[5] == 0
                                                                                    && Draw.randomInRange(0, 1) == 0) {
                                                                                openDialog(0, 1, 80);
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
                                                                            GameState.miniCursor = 1;
                                                                            GameState.menuAnim = 0;
                                                                            GameScreen.setAction(791);
                                                                            break;
                                                                        case 4:
                                                                            // Entry 4 is blocked with popup 37 while the helper
                                                                            // is busy with an item (state 4), and with popup 31
                                                                            // at states 6 and above. Otherwise it opens the
                                                                            // two-choice popup 1 and sets helperState 5.
                                                                            if (GameState.helperState != 4) {
                                                                                if (GameState.helperState < 6) {
                                                                                    GameState.popup = 1;
                                                                                    GameState.choiceCursor = 0;
                                                                                    GameState.helperState = 5;
                                                                                } else {
                                                                                    GameState.popup = 31;
                                                                                }
                                                                            } else {
                                                                                GameState.popup = 37;
                                                                            }
                                                                            GameScreen.setAction(795);
                                                                            break;
                                                                        case 5:
                                                                            // The order menu needs the item that sets
                                                                            // orderUnlocked, and it opens only when no order is
                                                                            // already running (orderState 0).
                                                                            if (GameState.orderUnlocked > 0) {
                                                                                if (GameState.orderState == 0) {
                                                                                    GameScreen.setAction(797);
                                                                                    GameState.orderIndex = 0;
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
                                                                                GameScreen.setAction(796);
                                                                                GameState.storageOpen = 1;
                                                                                GameState.subCursor = 0;
                                                                                GameScreen.assignSlots();
                                                                                break;
                                                                            }
                                                                            GameState.popup = 3;
                                                                            break;
                                                                        case 7:
                                                                            GameState.roomMode = 13;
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
                                                                            // viewMode wraps between 0 and 1, and viewTimer
                                                                            // restarts on each change.
                                                                            GameState.viewMode++;
                                                                            GameState.viewTimer = 0;
                                                                            if (GameState.viewMode > 1) {
                                                                                GameState.viewMode = 0;
                                                                            }
                                                                            updateHint();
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
                                                    GameScreen.setAction(798);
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
                                                    GameScreen.setAction(798);
                                                    break keys;
                                                case 10:
                                                    // Key 10 is a shortcut to roomMode 13, the same as
                                                    // bar entry 7. It does nothing while a story step,
                                                    // the order menu or storage is open.
                                                    if (GameState.storyStep == 0 && GameState.orderMenuOpen == 0
                                                            && GameState.storageOpen == 0) {
                                                        GameState.roomMode = 13;
                                                        GameScreen.setAction(794);
                                                    }
                                                    break keys;
                                                case 11:
                                                    // Saving with key 11 is refused while an order or
                                                    // delivery is running, or while an overlay or story
                                                    // step is active.
                                                    if (GameState.orderMenuOpen == 0 && GameState.storageOpen == 0
                                                            && GameState.orderState == 0 && GameState.deliveryState == 0
                                                            && GameState.storyStep == 0) {
                                                        saveGame();
                                                    }
                                                    break keys;
                                                case 12:
                                                    if (GameState.storyStep == 0 && GameState.orderMenuOpen == 0
                                                            && GameState.storageOpen == 0) {
                                                        // Key 12 is a shortcut to roomMode 1, the same as
                                                        // popup cursor 0.
                                                        GameState.roomMode = 1;
                                                        GameScreen.setAction(794);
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
                                        if (GameState.eventStage == 0) {
                                            if (GameState.eventStep == -1) {
                                                switch (Draw.keyCode) {
                                                    case 5:
                                                    case 20:
                                                        GameState.eventStage = 1;
                                                        // A zero eventAmount means there is nothing pending
                                                        // from an earlier event, so a new event is rolled.
                                                        // eventChances[0] and eventChances[1] are cumulative
                                                        // bands per level. For example, with values 4 and 3,
                                                        // rolls of 4 or less give a plain message, rolls of
                                                        // 7 or less give a quest offer (types 0 to 2), and
                                                        // higher rolls give a payment event (types 3 to 5).
                                                        if (GameState.eventAmount == 0) {
                                                            if ((GameState.eventRoll = Draw.randomInRange(1, 11))
                                                                    <= GameState.eventChances[0][GameState.level]) {
                                                                // eventMessage cycles through 0 to 12.
                                                                if (++GameState.eventMessage >= 13) {
                                                                    GameState.eventMessage = 0;
                                                                }
                                                            } else if (GameState.eventRoll <= GameState.eventChances[0][GameState.level]
                                                                    + GameState.eventChances[1][GameState.level]) {
                                                                GameState.eventType = Draw.randomInRange(0, 3);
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
                                                                GameState.eventType = Draw.randomInRange(3, 5);
                                                                GameState.eventStep = 0;
                                                                GameState.statIndex = 4;
                                                                GameState.statValue = GameState.petStats[GameState.statIndex] * 30 / 100;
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
                                                            showMoneyGain();
                                                        } else {
                                                            GameState.money += GameState.eventAmount << 1;
                                                            GameState.eventType = 12;
                                                            showMoneyGain();
                                                        }
                                                        GameState.eventStep = 3;
                                                        GameState.eventAmount = 0;
                                                        break;
                                                    case 13:
                                                        GameState.eventStage = -1;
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
                                                        GameState.eventStage = -1;
                                                        GameState.eventStep = -1;
                                                        GameState.questOffer = 0;
                                                        GameState.playLog = 100000;
                                                        break keys;
                                                    }
                                                    // A payment event takes the step 2 path with
                                                    // eventAmount -10, which in step 2 means half of the
                                                    // money is at stake. Type 4 replaces the -10 with a
                                                    // level-based amount.
                                                    if (Draw.randomInRange(0, 5) == 0) {
                                                        GameState.eventStep = 2;
                                                        GameState.eventAmount = -10;
                                                        if (GameState.eventType == 4) {
                                                            // The bounds scale with the level. For example, at
                                                            // level 1 the bounds are 4 and 9, counted in units
                                                            // of 10000.
                                                            GameState.eventAmount = Draw.randomInRange(2 * (GameState.level + 1),
                                                                    4 * (GameState.level + 1) + 1);
                                                        }
                                                        break keys;
                                                    }
                                                    GameState.eventAmount = Draw.randomInRange(2 * (GameState.level + 1),
                                                            4 * (GameState.level + 1) + 1);
                                                    GameState.eventStep = 2;
                                                    break keys;
                                                case 13:
                                                    // Declining a quest offer simply closes the event.
                                                    // Declining type 3 turns it into type 6. Declining
                                                    // type 4 turns it into type 7 and lowers the
                                                    // selected pet stat by 5.
                                                    if (GameState.eventType <= 2) {
                                                        GameState.eventStage = -1;
                                                        GameState.eventStep = -1;
                                                        break keys;
                                                    }
                                                    if (GameState.eventType == 3) {
                                                        GameState.eventType = 6;
                                                    } else if (GameState.eventType == 4) {
                                                        GameState.eventType = 7;
                                                        GameState.petStats[GameState.statIndex] -= 5;
                                                        GameState.statTimer = 0;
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
                                            GameState.eventStage = -1;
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
                                                                if (Draw.randomInRange(0, 2) == 0) {
                                                                    GameState.eventAmount = -1;
                                                                }
                                                                GameState.eventType = 8;
                                                            } else if (GameState.eventType == 4) {
                                                                GameState.money -= GameState.eventAmount * 10000;
                                                                // Type 4 always replaces the amount with a negative
                                                                // follow-up marker and refills the selected stat to
                                                                // 100.
                                                                GameState.eventAmount = -2 - Draw.randomInRange(0, 2);
                                                                GameState.petStats[GameState.statIndex] = 100;
                                                                GameState.statTimer = 0;
                                                                GameState.eventType = 9;
                                                            }
                                                        } else {
                                                            if (GameState.eventType == 3) {
                                                                GameState.eventType = 10;
                                                            } else if (GameState.eventType == 4) {
                                                                GameState.eventType = 11;
                                                                GameState.petStats[GameState.statIndex] -= 15;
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
                                                        if (Draw.randomInRange(0, 5) <= 2) {
                                                            GameState.eventAmount = -1;
                                                        }
                                                        GameState.eventType = 8;
                                                    } else if (GameState.eventType == 4) {
                                                        GameState.eventAmount = GameState.money / 2;
                                                        GameState.money -= GameState.eventAmount;
                                                        GameState.eventAmount = -2 - Draw.randomInRange(0, 2);
                                                        GameState.eventType = 9;
                                                        GameState.petStats[GameState.statIndex] = 100;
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
                                                        GameState.petStats[GameState.statIndex] -= 10;
                                                        GameState.statTimer = 0;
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
                                                    GameState.eventStage = -1;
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
                                                GameState.eventStage = -1;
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
                                if (GameState.dialogActive != 1) {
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
                                                GameState.questState = -1;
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
                                                GameScreen.setAction(798);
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
                                                GameState.scrollAnim = 0;
                                                break;
                                            case 4:
                                            case 16:
                                                GameScreen.setAction(798);
                                                // Shop tabs run from 0 to 4 and wrap. Changing the
                                                // tab resets the scroll.
                                                if (--GameState.tabIndex < 0) {
                                                    GameState.tabIndex = 4;
                                                }
                                                GameState.listRow = 0;
                                                GameState.listOffset = 0;
                                                GameState.scrollAnim = 0;
                                                break;
                                            case 5:
                                            case 20:
                                                // The player's level must reach the item's required
                                                // level. Otherwise confirm does nothing.
                                                if (GameState.playerLevel >= GameState.itemRequiredLevel[GameState.listRow
                                                        + GameState.subMenu + GameState.listOffset]) {
                                                    GameState.alreadyOwned = 0;
                                                    int i = 0;
                                                    // Stops at the first 255 entry, which ends the used
                                                    // part of the inventory. Items with an index below 5
                                                    // are never flagged as already owned, so they can be
                                                    // bought again.
                                                    while (i <= GameState.itemCapacity - 1) {
                                                        i++;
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
                                                GameScreen.setAction(798);
                                                if (++GameState.tabIndex > 4) {
                                                    GameState.tabIndex = 0;
                                                }
                                                GameState.listRow = 0;
                                                GameState.listOffset = 0;
                                                GameState.scrollAnim = 0;
                                                break;
                                            case 8:
                                            case 19:
                                                GameScreen.setAction(798);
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
                                                GameState.scrollAnim = 0;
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
                                        int count = GameScreen.countListItems();
                                        switch (Draw.keyCode) {
                                            case 2:
                                            case 18:
                                                GameScreen.setAction(798);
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
                                                GameScreen.setAction(798);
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
                                                    if (GameState.itemPlacement[GameState.selectedSlot] == 0) {
                                                        GameState.popup = 11;
                                                        if (GameState.itemIds[GameState.selectedSlot] == 33
                                                                || GameState.itemIds[GameState.selectedSlot] == 35
                                                                || GameState.itemIds[GameState.selectedSlot] == 36) {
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
                                                GameScreen.setAction(798);
                                                break;
                                            case 8:
                                            case 19:
                                                GameScreen.setAction(798);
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
                                    // lastKey -1.
                                    if (Draw.keyCode == 255) {
                                        GameState.lastKey = -1;
                                    } else {
                                        GameState.lastKey = Draw.keyCode;
                                    }
                                    switch (GameState.lastKey) {
                                        case 5:
                                        case 20:
                                            if (GameState.itemIds[GameState.selectedSlot] == 29
                                                    || GameState.itemIds[GameState.selectedSlot] == 30) {
                                                toggleLight();
                                            }
                                            if (GameState.itemIds[GameState.selectedSlot] == 25
                                                    || GameState.itemIds[GameState.selectedSlot] == 26) {
                                                updateDecorations();
                                            }
                                            // itemJobs packs the job in its hundreds. For example,
                                            // 230 gives requiredJob 2.
                                            GameState.requiredJob = GameState.itemJobs[GameState.itemIds[GameState.selectedSlot]] / 100;
                                            // Keep placed items ordered by their bottom edge for drawing
                                            for (int i = 0; i <= GameState.itemCapacity - 2; i++) {
                                                // One pass that keeps placed items ordered by their
                                                // bottom edge, where the bottom edge is y + height -
                                                // baseOffset. For example, y 40, height 30 and
                                                // offset 4 give 66. Slot i is only compared with
                                                // later slots that hold placed items with id 1 or
                                                // more and itemLayer above 0. The scan stops at the
                                                // first empty (255) slot.
                                                if (GameState.itemIds[i] < 255 && GameState.itemPlacement[i] == 1) {
                                                    int height = SpriteData.height(GameState.itemSprites[GameState.itemIds[i]]);
                                                    int offset = SpriteData.baseOffset(GameState.itemSprites[GameState.itemIds[i]]);
                                                    for (int j = i + 1; j < GameState.itemCapacity && GameState.itemIds[j] != 255; j++) {
                                                        if (GameState.itemIds[j] >= 1 && GameState.itemPlacement[j] == 1
                                                                && GameState.itemLayer[GameState.itemIds[j]] > 0) {
                                                            int otherHeight = SpriteData.height(GameState.itemSprites[GameState.itemIds[j]]);
                                                            int otherOffset = SpriteData.baseOffset(GameState.itemSprites[GameState.itemIds[j]]);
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
                                                                height = SpriteData.height(GameState.itemSprites[GameState.itemIds[i]]);
                                                                offset = SpriteData.baseOffset(GameState.itemSprites[GameState.itemIds[i]]);
                                                                // helperSlot follows its item when that item moves
                                                                // from slot j to slot i.
                                                                if (GameState.helperSlot == j) {
                                                                    GameState.helperSlot = i;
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
                                            if (GameState.helperState <= 3 && GameState.helperJob + 1 == GameState.requiredJob) {
                                                GameState.helperState = 3;
                                                GameScreen.startHelper();
                                            }
                                            break keys;
                                        case 13:
                                            GameState.roomMode = 3;
                                            // Back cancels placement and returns the item to
                                            // storage at (0, 0). A light item (29 or 30) is
                                            // switched off as well.
                                            GameState.itemPlacement[GameState.selectedSlot] = 0;
                                            GameState.itemX[GameState.selectedSlot] = 0;
                                            GameState.itemY[GameState.selectedSlot] = 0;
                                            if (GameState.itemIds[GameState.selectedSlot] != 29
                                                    && GameState.itemIds[GameState.selectedSlot] != 30) {
                                                break keys;
                                            }
                                            GameState.itemPlacement[GameState.selectedSlot] = 0;
                                            toggleLight();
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
                                                GameState.questState = -1;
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
                                            GameScreen.setAction(799);
                                            break keys;
                                        case 5:
                                        case 20:
                                            switch (GameState.tabIndex) {
                                                case 0:
                                                    // Mini-game 0 is only available after quest 9. Every
                                                    // mini-game can also be blocked through
                                                    // miniGameLocked.
                                                    if (GameState.quest > 9 && GameState.miniGameLocked[0] == 0) {
                                                        // miniTime is 30 percent of stamina, rounded down.
                                                        // For example, a stamina of 70 gives 21.
                                                        GameState.miniTime = GameState.stamina * 30 / 100;
                                                        GameState.miniTargetX = 50;
                                                        GameState.miniTargetY = 11;
                                                        GameState.miniX = 15;
                                                        GameState.miniY = 31;
                                                        GameState.miniCursor = 2;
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
                                                            openDialog(0, 3, 0);
                                                            GameState.resultTimer = 0;
                                                        }
                                                        GameState.miniPos = Draw.randomInRange(0, 4);
                                                        GameState.miniCount = 0;
                                                        GameState.miniTicks = 0;
                                                        GameState.miniFacing = 0;
                                                        for (int i = 0; i < GameState.miniSlots.length; i++) {
                                                            GameState.miniSlots[i] = -1;
                                                        }
                                                        GameState.firstPick = 255;
                                                        GameState.secondPick = 255;
                                                        GameState.miniMessage = Draw.randomInRange(0, 8);
                                                        // The catch limit depends on the player's level.
                                                        GameState.miniCatch = Draw.randomInRange(0, GameState.catchLimits[0][GameState.level]);
                                                        GameState.miniCombo = Draw.randomInRange(0, 10);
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
                                                        loadMiniGameAssets();
                                                        prepareMiniGame();
                                                        enterMiniGame();
                                                    }
                                                    break keys;
                                                case 1:
                                                    if (GameState.miniGameLocked[1] == 0) {
                                                        GameState.miniTime = GameState.stamina * 30 / 100;
                                                        GameState.miniState = 4;
                                                        if ((GameState.tutorialSeen & 0xf0) == 0) {
                                                            GameState.tutorialSeen += 16;
                                                        } else {
                                                            GameState.miniState = 10;
                                                            openDialog(0, 3, 0);
                                                            GameState.resultTimer = 0;
                                                        }
                                                        GameState.miniMessage = 0;
                                                        GameState.miniScore = 0;
                                                        GameState.miniRound = 0;
                                                        GameState.speechType = 0;
                                                        GameState.openCard = 255;
                                                        dealCards();
                                                        GameState.gameMode = 4;
                                                        GameState.playLog += 10;
                                                        loadMiniGameAssets();
                                                        prepareMiniGame();
                                                        enterMiniGame();
                                                    }
                                                    break keys;
                                                case 2:
                                                    if (GameState.miniGame2Unlocked >= 1 && GameState.miniGameLocked[2] == 0) {
                                                        GameState.miniTime = GameState.stamina * 30 / 100;
                                                        GameState.miniCursor = 0;
                                                        GameState.miniCombo = 0;
                                                        GameState.miniState = 0;
                                                        if ((GameState.tutorialSeen & 0xf00) == 0) {
                                                            GameState.tutorialSeen += 256;
                                                        } else {
                                                            GameState.miniState = 10;
                                                            openDialog(0, 3, 0);
                                                            GameState.resultTimer = 0;
                                                        }
                                                        // The three sprite colour sets each receive a random
                                                        // preset from colorPresets.
                                                        for (int i = 0; i < 3; i++) {
                                                            Draw.applyColors(GameState.spriteColors[i],
                                                                    GameState.colorPresets[Draw.randomInRange(0, 7)]);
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
                                                            GameState.cardHidden[i] = 255;
                                                            GameState.cardMatch[i] = 255;
                                                            GameState.cardState[i] = 255;
                                                            GameState.cardFrame[i] = 255;
                                                            GameState.cardDelay[i] = 255;
                                                        }
                                                        GameState.miniRound = 0;
                                                        GameState.lastPick = -1;
                                                        GameState.gameMode = 5;
                                                        GameState.playLog += 100;
                                                        loadMiniGameAssets();
                                                        prepareMiniGame();
                                                        enterMiniGame();
                                                    }
                                                    break keys;
                                                case 3:
                                                    if (GameState.miniGame3Unlocked >= 1 && GameState.miniGameLocked[3] == 0) {
                                                        GameState.miniTime = GameState.stamina * 30 / 100;
                                                        GameState.animState = 1;
                                                        GameState.miniSpeedY = 0;
                                                        GameState.miniX = 98;
                                                        GameState.miniY = 75;
                                                        GameState.miniCount = 2;
                                                        GameState.miniFacing = 1;
                                                        GameState.miniJump = 0;
                                                        GameState.miniPos = 2;
                                                        GameState.miniRound = 0;
                                                        GameState.miniFall = 0;
                                                        GameState.miniTilt = 0;
                                                        GameState.miniState = 0;
                                                        if ((GameState.tutorialSeen & 0xf000) == 0) {
                                                            GameState.tutorialSeen += 4096;
                                                            // The tutorial starts at message 461. The game 3 key
                                                            // handler advances through 462 to 467 and starts
                                                            // play once it reaches 468.
                                                            GameState.miniMessage = 461;
                                                        } else {
                                                            GameState.miniState = 10;
                                                            openDialog(0, 3, 0);
                                                            GameState.resultTimer = 0;
                                                            GameState.miniMessage = 29;
                                                        }
                                                        GameState.miniPower = 62;
                                                        GameState.miniPowerTick = 0;
                                                        GameState.miniElapsed = 0;
                                                        GameState.miniRow = 0;
                                                        GameState.miniSpeedY = 0;
                                                        GameState.miniSpeedX = 0;
                                                        GameState.miniTargetX = 33;
                                                        GameState.miniTargetY = 105;
                                                        GameState.gameMode = 6;
                                                        GameState.playLog += 1000;
                                                        loadMiniGameAssets();
                                                        prepareMiniGame();
                                                        enterMiniGame();
                                                    }
                                                    break keys;
                                                case 4:
                                                    if (GameState.miniGame4Unlocked >= 1 && GameState.miniGameLocked[4] == 0) {
                                                        GameState.miniTime = GameState.stamina * 30 / 100;
                                                        GameState.animState = 1;
                                                        GameState.miniDirection = 4;
                                                        GameState.miniX = 60;
                                                        GameState.miniY = 60;
                                                        GameState.miniCursor = 6;
                                                        for (int i = 0; i <= GameState.objectCapacity - 1; i++) {
                                                            GameState.miniObjects[i] = 255;
                                                        }
                                                        GameState.miniState = 0;
                                                        if ((GameState.tutorialSeen & 0xf0000) == 0) {
                                                            GameState.tutorialSeen += 65536;
                                                            // The tutorial starts at message 469. The game 4
                                                            // handler starts play once it reaches 474.
                                                            GameState.miniMessage = 469;
                                                        } else {
                                                            GameState.miniState = 10;
                                                            openDialog(0, 3, 0);
                                                            GameState.resultTimer = 0;
                                                            GameState.miniMessage = Draw.randomInRange(46, 63);
                                                        }
                                                        GameState.miniCount = 0;
                                                        GameState.miniElapsed = 0;
                                                        GameState.miniScore = 0;
                                                        GameState.gameMode = 7;
                                                        GameState.playLog += 10000;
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
                                            if (++GameState.tabIndex >= 5) {
                                                GameState.tabIndex = 0;
                                            }
                                            GameScreen.setAction(799);
                                            break keys;
                                        case 13:
                                            GameState.roomMode = 0;
                                            // Leaving the mini-game selection also cancels any
                                            // order in progress and puts the helper back at its
                                            // standard spot, in slot 0.
                                            GameState.helperState = 0;
                                            GameState.orderPending = 0;
                                            GameState.helperX = 114;
                                            GameState.helperY = 84;
                                            GameState.helperSlot = 0;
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
                                                GameScreen.resetAction();
                                                quitGame();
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
                                                    GameScreen.resetAction();
                                                    GameState.storyMode = 0;
                                                    break keys;
                                                }
                                                if (GameState.storyPage == 741) {
                                                    GameState.roomMode = 0;
                                                    GameState.storyPage = 32;
                                                    GameScreen.resetAction();
                                                    GameState.storyMode = 0;
                                                    GameState.helperX = 114;
                                                    GameState.helperY = 84;
                                                    GameState.flags[5] = 0;
                                                    GameState.helperState = 8;
                                                    GameState.reputation++;
                                                    // The reward fills all six pet stats to 100.
                                                    for (int i = 0; i <= 5; i++) {
                                                        GameState.petStats[i] = 100;
                                                    }
                                                }
                                                if (GameState.storyPage == 740) {
                                                    GameState.storyImage = 2;
                                                    GameState.storyImageCount = 3;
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
                                                    GameScreen.resetAction();
                                                    GameState.storyMode = 0;
                                                    break;
                                                }
                                                if (GameState.storyPage >= 746) {
                                                    GameState.roomMode = 0;
                                                    GameScreen.resetAction();
                                                    GameState.storyPage = 46;
                                                    GameState.storyMode = 0;
                                                    GameState.helperX = 114;
                                                    GameState.helperY = 84;
                                                    GameState.flags[5] = 0;
                                                    GameState.helperState = 9;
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
                                                    GameState.effectX = 60;
                                                    GameState.effectY = 110;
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
                                if (GameState.dialogActive != 1) {
                                    // Number keys 1-9 pick a cell of a 3x3 grid
                                    if ((GameState.miniHit / 100 == 0 || GameState.miniHit / 100 >= 4)
                                            && Draw.keyCode >= 1 && Draw.keyCode <= 9) {
                                        // Keys 1 to 9 map to a 3 by 3 grid. For example, key 6
                                        // gives column 2 (stored here as 3) and row 1.
                                        GameState.miniCursor = 1 + (Draw.keyCode - 1) % 3;
                                        GameState.miniRow = (Draw.keyCode - 1) / 3;
                                        if (GameState.miniCursor != 0) {
                                            GameState.miniCursor--;
                                            // Cell centres are 20 + 40 * column across and 35 + 30
                                            // * row down. For example, key 6 gives (100, 65). A
                                            // hit needs the ball within 22 pixels across and 15
                                            // down of the centre.
                                            int cellX = (40 + (GameState.miniCursor * 40 << 1)) / 2;
                                            int cellY = 20 + (30 + (GameState.miniRow * 30 << 1)) / 2;
                                            if (cellX - 22 < GameState.miniX && cellX + 22 > GameState.miniX
                                                    && cellY - 15 < GameState.miniY && cellY + 15 > GameState.miniY) {
                                                GameScreen.setAction(793);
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
                                            GameState.miniCursor++;
                                        }
                                        // The hit is recorded as 1 followed by the row + 1 and the
                                        // column + 1. For example, key 6 gives 123.
                                        GameState.miniHit = 100 + (GameState.miniRow + 1) * 10 + GameState.miniCursor;
                                    }
                                }
                                break keys;
                            case 9:
                                if (GameState.dialogActive != 1 && (Draw.keyCode == 5 || Draw.keyCode == 20)) {
                                    // Confirm toggles miniCursor between 0 and 1.
                                    GameState.miniCursor = ++GameState.miniCursor & 1;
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
                                                            GameScreen.setAction(790);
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
                                        if (GameState.questState == 1) {
                                            GameState.questState = 0;
                                        } else {
                                            GameState.questNotice = 0;
                                            GameState.questState = -1;
                                        }
                                        GameScreen.closeLesson();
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
                                        if (GameState.noticeOpen == 0) {
                                            GameState.roomMode = 0;
                                            break keys;
                                        }
                                        GameState.noticeOpen = 0;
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
                                    openDialog(0, 3, 0);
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
                                    GameState.miniCursor = 1;
                                    // The player moves in steps of 30 between x = 15 and x = 105,
                                    // so it can stand at 15, 45, 75 or 105.
                                    if (GameState.miniX > 15) {
                                        GameState.miniX -= 30;
                                    }
                                    GameState.miniMessage = Draw.randomInRange(0, 8);
                                    break keys;
                                case 5:
                                case 20:
                                    GameState.miniCursor = 2;
                                    GameState.miniState = 1;
                                    GameState.animState = 2;
                                    GameScreen.setAction(807);
                                    break keys;
                                case 6:
                                case 17:
                                    GameState.miniCursor = 0;
                                    if (GameState.miniX < 105) {
                                        GameState.miniX += 30;
                                    }
                                    GameState.miniMessage = Draw.randomInRange(0, 8);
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
                                    // 5 otherwise, and cardMatch points back to the first card.
                                    if (GameState.cardHidden[GameState.miniY] == 0 && GameState.cardState[GameState.miniY] == 1) {
                                        GameState.cardState[GameState.miniY] = 0;
                                        if (GameState.openCard == 255) {
                                            GameScreen.setAction(799);
                                            GameState.openCard = GameState.miniY;
                                        } else {
                                            GameScreen.setAction(799);
                                            if (GameState.cardValues[GameState.openCard] == GameState.cardValues[GameState.miniY]) {
                                                GameState.cardState[GameState.miniY] = 3;
                                            } else {
                                                GameState.cardState[GameState.miniY] = 5;
                                            }
                                            GameState.cardMatch[GameState.miniY] = GameState.openCard;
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
                            openDialog(0, 3, 0);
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
                                        openDialog(0, 3, 0);
                                        GameState.resultTimer = 0;
                                        GameState.miniMessage = Draw.randomInRange(18, 22);
                                    }
                                    break keys;
                                default:
                                    break keys;
                            }
                        }
                        if (GameState.miniState == 1) {
                            // While miniCursor is 0, keys 1, 4 and 16 choose side 1, and keys 3, 6
                            // and 17 choose side 2. Only the first choice is taken.
                            if (GameState.miniCursor == 0) {
                                switch (Draw.keyCode) {
                                    case 1:
                                    case 4:
                                    case 16:
                                        GameState.miniCount = 0;
                                        GameState.miniCursor = 1;
                                        GameState.animState = 2;
                                        GameState.miniMessage = Draw.randomInRange(22, 25);
                                        GameScreen.setAction(800);
                                        break;
                                    case 3:
                                    case 6:
                                    case 17:
                                        GameState.miniCount = 0;
                                        GameState.miniCursor = 2;
                                        GameState.animState = 2;
                                        GameState.miniMessage = Draw.randomInRange(22, 25);
                                        GameScreen.setAction(800);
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
                                    GameState.miniFacing = 0;
                                    // miniPos runs from 0 to 4. Hitting either edge sets animState
                                    // 2 and miniRow 1. Each move left lowers the vertical speed by
                                    // 3, and each move right raises it by 5.
                                    GameState.miniPos--;
                                    if (--GameState.miniTilt < 0) {
                                        GameState.miniTilt = 0;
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
                                    GameState.miniTilt = 0;
                                    // Each tutorial message from 462 to 467 sets up its own
                                    // demonstration state. At 468 and beyond, the tutorial falls
                                    // through to start play.
                                    switch (GameState.miniMessage) {
                                        case 462:
                                            GameState.miniSpeedX = 4;
                                            GameState.miniJump = 1;
                                            GameState.miniPos = 2;
                                            break;
                                        case 463:
                                            GameState.miniSpeedX = 5;
                                            GameState.miniJump = 1;
                                            GameState.miniPos = 2;
                                            break;
                                        case 464:
                                            GameState.miniSpeedX = 4;
                                            GameState.miniJump = 1;
                                            GameState.miniPos = 2;
                                            break;
                                        case 465:
                                            GameState.miniSpeedX = 0;
                                            GameState.miniJump = 1;
                                            GameState.miniPos = 2;
                                            break;
                                        case 466:
                                            GameState.miniSpeedX = 4;
                                            GameState.miniTilt = 4;
                                            GameState.miniJump = 1;
                                            break;
                                        case 467:
                                            GameState.miniTilt = 5;
                                            GameState.miniJump = 1;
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
                                    GameState.miniFacing = 4;
                                    GameState.miniPos++;
                                    if (GameState.miniSpeedX == 4 || GameState.miniSpeedX == 5) {
                                        GameState.miniTilt++;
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
                            openDialog(0, 3, 0);
                            GameState.resultTimer = 0;
                            GameState.miniMessage = 29;
                            GameState.miniRound = 0;
                            GameState.miniSpeedX = 0;
                            GameState.miniSpeedY = 0;
                            GameState.miniTilt = 0;
                            GameState.miniTargetX = 33;
                            GameState.miniTargetY = 105;
                            break;
                        }
                        if (GameState.miniState == 2) {
                            switch (Draw.keyCode) {
                                case 4:
                                case 16:
                                    GameState.miniCount = 0;
                                    GameState.miniFacing = 0;
                                    GameState.miniPos--;
                                    if (--GameState.miniTilt < 0) {
                                        GameState.miniTilt = 0;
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
                                    GameState.miniFacing = 4;
                                    GameState.miniPos++;
                                    if (GameState.miniSpeedX == 4 || GameState.miniSpeedX == 5) {
                                        GameState.miniTilt++;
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
                                    if (GameState.powerSteps[GameState.miniRound] > 0) {
                                        GameState.miniPower -= GameState.powerSteps[GameState.miniRound];
                                        break keys;
                                    }
                                    if (GameState.miniPowerTick >= -GameState.powerSteps[GameState.miniRound]) {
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
                                GameState.miniMessage = Draw.randomInRange(48, 63);
                                GameState.miniState = 10;
                                openDialog(0, 3, 0);
                                GameState.resultTimer = 0;
                                break keys;
                            case 2:
                                switch (Draw.keyCode) {
                                    case 4:
                                    case 16:
                                        // miniCursor cycles through 1 to 8. Confirm jumps to the
                                        // opposite position, so 3 goes to 7 and 6 goes to 2.
                                        if (--GameState.miniCursor == 0) {
                                            GameState.miniCursor = 8;
                                        }
                                        GameScreen.setAction(801);
                                        break keys;
                                    case 5:
                                    case 20:
                                        if (GameState.miniCursor <= 4) {
                                            GameState.miniCursor += 4;
                                        } else {
                                            GameState.miniCursor -= 4;
                                        }
                                        GameScreen.setAction(801);
                                        break keys;
                                    case 6:
                                    case 17:
                                        if (++GameState.miniCursor == 9) {
                                            GameState.miniCursor = 1;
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
                                GameState.resultTimer += 6;
                                break keys;
                            default:
                                break keys;
                        }
                    }
                case 8:
                    // The gallery mode only records the key, except that back starts scrolling at
                    // the negative of galleryScrollSpeed.
                    if (Draw.keyCode == 255) {
                        GameState.lastKey = -1;
                    } else {
                        GameState.lastKey = Draw.keyCode;
                    }
                    if (Draw.keyCode == 13) {
                        GameState.galleryScroll = -GameState.galleryScrollSpeed;
                    }
                    break;
                default:
                    break;
            }
            // Dialog keys are read in the same call after the mode handlers above, so a confirm
            // key used there is seen here too. Keys are ignored until dialogTimer passes 5.
            if (GameState.dialogActive == 1 && GameState.dialogTimer > 5 && GameState.storyStep != 1) {
                dialogKeys: switch (Draw.keyCode) {
                    case 5:
                    case 20:
                        {
                            // Only dialog 2 and the dialogs in the 11 to 35 group below continue
                            // to the quest checks and record updates. Every other case ends here.
                            switch (GameState.dialogId) {
                                case 2:
                                    nextDialog();
                                    break;
                                case 5:
                                    nextDialog();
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
                                    GameState.dialogActive = 0;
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
                                    GameState.dialogActive = 0;
                                    break dialogKeys;
                                default:
                                    break dialogKeys;
                            }
                            // Quest goals reached through mini-game results
                            if (GameState.quest >= 10 && GameState.questCleared[GameState.quest] == 0) {
                                switch (GameState.quest) {
                                    case 11:
                                        if (GameState.dialogId == 2 && GameState.miniCatch >= GameState.questGoals[GameState.quest]) {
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
                                        if (GameState.dialogId == 26 && GameState.miniRound >= GameState.questGoals[GameState.quest]) {
                                            completeQuest();
                                        }
                                        break;
                                    case 18:
                                        if (GameState.dialogId == 35 && GameState.miniCount >= GameState.questGoals[GameState.quest]) {
                                            completeQuest();
                                        }
                                        break;
                                    case 19:
                                        if (GameState.dialogId == 26 && GameState.miniRound >= GameState.questGoals[GameState.quest]) {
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
                                        if (GameState.gameMode == 3 && (GameState.questScore += GameState.miniCatch * 100)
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
                                        if (GameState.gameMode == 6 && (GameState.questScore += (GameState.miniRound + 1) * 100)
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
                                        // Quest 26 adds the bonus from miniGameBonus whatever the
                                        // mini-game was.
                                        if ((GameState.questScore += miniGameBonus()) >= GameState.questGoals[GameState.quest]) {
                                            completeQuest();
                                        }
                                        break;
                                    case 27:
                                        // Quests 27 to 30 need a new best. They must run before
                                        // the record update below, or the new score would be
                                        // compared with itself.
                                        if (GameState.gameMode == 4 && GameState.records[3] < GameState.miniScore) {
                                            completeQuest();
                                        }
                                        break;
                                    case 28:
                                        if (GameState.gameMode == 5 && GameState.records[4] < GameState.miniScore) {
                                            completeQuest();
                                        }
                                        break;
                                    case 29:
                                        if (GameState.gameMode == 6 && GameState.records[5] < GameState.miniRound + 1) {
                                            completeQuest();
                                        }
                                        break;
                                    case 30:
                                        if (GameState.gameMode == 7 && GameState.records[6] < GameState.miniCount) {
                                            completeQuest();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // records 3 to 6 keep the best result for mini-games 4 to 7. Game 6
                            // stores miniRound + 1.
                            switch (GameState.gameMode) {
                                case 4:
                                    if (GameState.records[3] < GameState.miniScore) {
                                        GameState.records[3] = GameState.miniScore;
                                    }
                                    break;
                                case 5:
                                    if (GameState.records[4] < GameState.miniScore) {
                                        GameState.records[4] = GameState.miniScore;
                                    }
                                    break;
                                case 6:
                                    if (GameState.records[5] < GameState.miniRound + 1) {
                                        GameState.records[5] = GameState.miniRound + 1;
                                    }
                                    break;
                                case 7:
                                    if (GameState.records[6] < GameState.miniCount) {
                                        GameState.records[6] = GameState.miniCount;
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
                                        if ((GameState.randomRoll = Draw.randomInRange(0, 2)) == 1) {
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
                                        if (GameState.miniRound >= 9) {
                                            if ((GameState.randomRoll = Draw.randomInRange(0, 2)) == 1) {
                                                if (GameState.ticketCount >= 1) {
                                                    GameState.dialogId = 53;
                                                } else {
                                                    GameState.dialogId = 68;
                                                }
                                            }
                                            break dialogKeys;
                                        }
                                        endMiniGame();
                                        break dialogKeys;
                                    }
                                    endMiniGame();
                                    break dialogKeys;
                                case 5:
                                    if (GameState.eventsDone[2] == 0 && (GameState.dialogId == 17 || GameState.dialogId == 20)) {
                                        if (GameState.miniScore > 50) {
                                            if ((GameState.randomRoll = Draw.randomInRange(0, 2)) == 1) {
                                                if (GameState.ticketCount >= 1) {
                                                    GameState.dialogId = 56;
                                                } else {
                                                    GameState.dialogId = 71;
                                                }
                                            }
                                            break dialogKeys;
                                        }
                                        endMiniGame();
                                        break dialogKeys;
                                    }
                                    endMiniGame();
                                    break dialogKeys;
                                case 6:
                                    if (GameState.eventsDone[3] == 0 && GameState.dialogId == 26) {
                                        if (GameState.miniRound >= 7) {
                                            if ((GameState.randomRoll = Draw.randomInRange(0, 2)) == 1) {
                                                if (GameState.ticketCount >= 1) {
                                                    GameState.dialogId = 59;
                                                } else {
                                                    GameState.dialogId = 74;
                                                }
                                            }
                                            break dialogKeys;
                                        }
                                        endMiniGame();
                                        break dialogKeys;
                                    }
                                    endMiniGame();
                                    break dialogKeys;
                                case 7:
                                    if (GameState.eventsDone[4] == 0 && GameState.dialogId == 35) {
                                        if (GameState.miniCount >= 50) {
                                            if ((GameState.randomRoll = Draw.randomInRange(0, 2)) == 1) {
                                                if (GameState.ticketCount >= 1) {
                                                    GameState.dialogId = 62;
                                                } else {
                                                    GameState.dialogId = 77;
                                                }
                                            }
                                            break dialogKeys;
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
                            GameState.miniRound++;
                            dealCards();
                            GameState.miniState = 10;
                            openDialog(0, 3, 0);
                            break;
                        case 13:
                            GameState.dialogId = 11;
                            nextDialog();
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
                            GameState.miniRound++;
                            GameState.miniTilt = 0;
                            GameState.miniSpeedY = 0;
                            GameState.miniFall = 0;
                            GameState.miniElapsed = 0;
                            GameState.miniSpeedX = 8;
                            GameState.miniState = 10;
                            openDialog(0, 3, 0);
                            GameState.resultTimer = 0;
                            GameState.miniMessage = 0;
                            GameState.miniSpeedX = 0;
                            GameState.miniTargetX = 33;
                            GameState.miniTargetY = 105;
                            break;
                        case 13:
                            GameState.dialogId = 26;
                            nextDialog();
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
                            resetMiniGame();
                            GameState.dialogActive = 0;
                            GameState.miniElapsed = 0;
                            GameState.miniScore = 0;
                            GameState.miniState = 0;
                            GameState.miniCursor = -1;
                            GameState.miniX = 30 + Draw.randomInRange(0, 30);
                            GameState.miniY = 10;
                            GameState.miniSpeedY = 0;
                            GameState.miniSpeedX = Draw.randomInRange(-12, 12);
                            break;
                        case 13:
                            GameState.dialogActive = 0;
                            GameState.popup = 0;
                            GameState.roomMode = 0;
                            GameState.helperState = 0;
                            resetMiniGame();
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
                            resetMiniGame();
                            GameState.dialogActive = 0;
                            GameState.miniElapsed = 0;
                            GameState.miniScore = 0;
                            GameState.miniState = 0;
                            GameState.miniCursor = 0;
                            for (int i = 0; i <= GameState.objectCapacity - 1; i++) {
                                GameState.miniObjects[i] = 255;
                            }
                            break;
                        case 13:
                            GameState.dialogActive = 0;
                            GameState.roomMode = 0;
                            GameState.helperState = 0;
                            resetMiniGame();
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
                            GameState.dialogActive = 0;
                            GameScreen.quitConfirm = 0;
                            quitGame();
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
                                                GameScreen.setAction(794);
                                            }
                                            saveSettings();
                                            break;
                                        }
                                        GameState.pauseMenu = 0;
                                        saveGame();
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
                                GameState.helperTarget = -1;
                                GameState.helperState = 5;
                                GameState.roomMode = 9;
                                GameState.miniElapsed = 0;
                                GameState.miniCursor = 0;
                                GameState.miniScore = 0;
                                GameState.miniState = 4;
                                GameState.popup = 0;
                                openDialog(0, 7, 44);
                                GameState.miniX = 60;
                                GameState.miniY = 70;
                                GameState.miniDirection = 0;
                                GameState.miniCursor = 0;
                                for (int i = 0; i <= GameState.objectCapacity - 1; i++) {
                                    GameState.miniObjects[i] = 255;
                                }
                                GameState.statValue = GameState.petStats[4] * 30 / 100;
                                break;
                            }
                            if (GameState.choiceCursor == 1) {
                                GameState.helperTarget = -1;
                                GameState.roomMode = 8;
                                GameState.helperState = 5;
                                GameState.miniElapsed = 0;
                                GameState.miniCursor = -1;
                                GameState.miniScore = 0;
                                GameState.miniState = 4;
                                GameState.miniX = 30 + Draw.randomInRange(0, 30);
                                GameState.miniY = 10;
                                GameState.miniCursor = 0;
                                GameState.miniRow = 0;
                                GameState.miniSpeedX = Draw.randomInRange(-12, 12);
                                GameState.miniSpeedY = 0;
                                GameState.miniTargetX = 0;
                                GameState.miniTargetY = 0;
                                GameState.popup = 0;
                                openDialog(0, 7, 41);
                                GameState.statValue = GameState.petStats[4] * 30 / 100;
                            }
                            break;
                        default:
                            break;
                    }
                } else if (GameState.popup == 15) {
                    switch (Draw.keyCode) {
                        case 5:
                        case 20:
                            GameScreen.setAction(788);
                            openGallery();
                            GameState.gameMode = 8;
                            GameState.galleryIndex = -1;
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
                                    GameState.orderState = 3;
                                    GameState.eventAmount = GameState.money / 2;
                                    GameState.questProgress = GameState.money / 2;
                                    GameState.money -= GameState.money / 2;
                                    GameState.helperState = 0;
                                    break;
                                }
                                GameState.eventAmount = 1;
                                GameState.popup = 43;
                                GameState.orderState = 3;
                                GameState.questProgress = 0;
                                GameState.helperState = 0;
                                break;
                            default:
                                break;
                        }
                    } else if (GameState.popup == 45) {
                        switch (Draw.keyCode) {
                            case 5:
                            case 20:
                                GameState.popup = 53;
                                GameState.orderState = 3;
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
                                GameState.orderState = 3;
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
                                    // tracked with helperSlot 248.
                                    GameState.helperState = 3;
                                    GameState.helperDestX = 107;
                                    GameState.helperDestY = 96;
                                    GameState.helperSlot = 248;
                                    GameState.popup = 0;
                                    break;
                                case 13:
                                    GameState.helperState = 0;
                                    // Declining lowers pet stat 4 by 6 and stat 5 by 3, then
                                    // refreshes the stat display.
                                    GameState.statTimer = 0;
                                    GameState.statIndex = 4;
                                    GameState.statValue = GameState.petStats[4] * 30 / 100;
                                    GameState.petStats[4] -= 6;
                                    GameState.petStats[5] -= 3;
                                    refreshStats();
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
                                        if (GameState.itemCategory[GameState.itemIds[GameState.selectedSlot]] > 1
                                                && GameState.itemCategory[GameState.itemIds[GameState.selectedSlot]] < 10) {
                                            GameState.popup = 65;
                                        } else {
                                            GameState.popup = 0;
                                        }
                                    } else {
                                        GameState.popup = 0;
                                    }
                                    // Category 255 marks an item that cannot be used from this
                                    // menu.
                                    if (GameState.itemCategory[GameState.itemIds[GameState.selectedSlot]] != 255) {
                                        if (GameState.itemPlaceable[GameState.itemIds[GameState.selectedSlot]] >= 1) {
                                            // The item the helper is walking to or working at
                                            // (state 3 or 4) cannot be moved, and popup 29
                                            // explains why.
                                            if (GameState.selectedSlot == GameState.helperSlot
                                                    && (GameState.helperState == 3 || GameState.helperState == 4)) {
                                                GameState.popup = 29;
                                            } else {
                                                // An item is first placed at (60, 95) in free
                                                // placement. Categories with a fixed spot override
                                                // that position below.
                                                GameState.roomMode = 4;
                                                GameState.itemPlacement[GameState.selectedSlot] = 1;
                                                GameState.itemX[GameState.selectedSlot] = 60;
                                                GameState.itemY[GameState.selectedSlot] = 95;
                                                // Only one item of some categories may stand in the room
                                                switch (GameState.itemCategory[GameState.itemIds[GameState.selectedSlot]]) {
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
                                                        GameState.itemPlacement[GameState.selectedSlot] = 1;
                                                        GameState.itemX[GameState.selectedSlot] = 115;
                                                        GameState.itemY[GameState.selectedSlot] = 83;
                                                        break;
                                                    case 3:
                                                        for (int i = 0; i < GameState.itemCapacity; i++) {
                                                            if (GameState.itemIds[i] == 6 || GameState.itemIds[i] == 10
                                                                    || GameState.itemIds[i] == 11) {
                                                                GameState.itemPlacement[i] = 0;
                                                            }
                                                        }
                                                        GameState.itemPlacement[GameState.selectedSlot] = 1;
                                                        GameState.itemX[GameState.selectedSlot] = 87;
                                                        GameState.itemY[GameState.selectedSlot] = 45;
                                                        break;
                                                    case 4:
                                                        for (int i = 0; i < GameState.itemCapacity; i++) {
                                                            if (GameState.itemIds[i] == 12 || GameState.itemIds[i] == 13) {
                                                                GameState.itemPlacement[i] = 0;
                                                            }
                                                        }
                                                        GameState.itemPlacement[GameState.selectedSlot] = 1;
                                                        GameState.itemX[GameState.selectedSlot] = 87;
                                                        GameState.itemY[GameState.selectedSlot] = 45;
                                                        // A category 4 item exchanges ids with the first
                                                        // later placed 6, 10 or 11, so that it occupies the
                                                        // later slot. Coordinates stay with the slots, and
                                                        // both hold (87, 45) when placed through this menu.
                                                        for (int i = GameState.selectedSlot + 1; i < GameState.itemCapacity
                                                                && GameState.itemIds[i] != 255; i++) {
                                                            if ((GameState.itemIds[i] == 6 || GameState.itemIds[i] == 10
                                                                    || GameState.itemIds[i] == 11) && GameState.itemPlacement[i] == 1) {
                                                                GameState.swapId = GameState.itemIds[i];
                                                                GameState.itemIds[i] = GameState.itemIds[GameState.selectedSlot];
                                                                GameState.itemIds[GameState.selectedSlot] = GameState.swapId;
                                                                break;
                                                            }
                                                        }
                                                        break;
                                                    case 6:
                                                        GameState.itemPlacement[GameState.selectedSlot] = 1;
                                                        GameState.itemX[GameState.selectedSlot] = 56;
                                                        GameState.itemY[GameState.selectedSlot] = 48;
                                                        break;
                                                    case 7:
                                                        GameState.itemPlacement[GameState.selectedSlot] = 1;
                                                        GameState.itemX[GameState.selectedSlot] = 22;
                                                        GameState.itemY[GameState.selectedSlot] = 42;
                                                        break;
                                                    case 8:
                                                        GameState.itemPlacement[GameState.selectedSlot] = 1;
                                                        GameState.itemX[GameState.selectedSlot] = 77;
                                                        GameState.itemY[GameState.selectedSlot] = 25;
                                                        GameState.specialItemActive = 1;
                                                        break;
                                                    // Category 9 items are used without staying in the
                                                    // room.
                                                    case 9:
                                                        GameState.itemPlacement[GameState.selectedSlot] = 0;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                // Items with a fixed spot return to the storage list
                                                // at once. Category 0 stays in roomMode 4 so the
                                                // player can position it.
                                                if (GameState.itemCategory[GameState.itemIds[GameState.selectedSlot]] > 0) {
                                                    GameState.roomMode = 3;
                                                    GameState.menuAnim = 0;
                                                }
                                            }
                                        } else if (GameState.itemIds[GameState.selectedSlot] >= 14
                                                && GameState.itemIds[GameState.selectedSlot] <= 16) {
                                            // Food items 14 to 16 become foodType 1 to 3 and are
                                            // consumed.
                                            GameState.foodType = GameState.itemIds[GameState.selectedSlot] - 13;
                                            GameState.petAction = -1;
                                            GameState.petTimer = 0;
                                            GameState.itemIds[GameState.selectedSlot] = 255;
                                            GameScreen.refreshInventory();
                                        }
                                    }
                                } else {
                                    GameState.popup = 0;
                                    if (GameState.selectedSlot == GameState.helperSlot
                                            && (GameState.helperState == 3 || GameState.helperState == 4)) {
                                        GameState.popup = 29;
                                    } else {
                                        // A placed item goes back to storage. Ids 6 to 11 stay
                                        // placed and show popup 25 instead.
                                        if (GameState.itemPlacement[GameState.selectedSlot] == 1) {
                                            if (GameState.itemIds[GameState.selectedSlot] == 29
                                                    || GameState.itemIds[GameState.selectedSlot] == 30) {
                                                GameState.itemPlacement[GameState.selectedSlot] = 0;
                                                toggleLight();
                                            }
                                            if (GameState.itemIds[GameState.selectedSlot] >= 6
                                                    && GameState.itemIds[GameState.selectedSlot] <= 11) {
                                                GameState.popup = 25;
                                            } else {
                                                GameState.itemPlacement[GameState.selectedSlot] = 0;
                                            }
                                            if (GameState.itemIds[GameState.selectedSlot] == 25
                                                    || GameState.itemIds[GameState.selectedSlot] == 26) {
                                                updateDecorations();
                                            }
                                            if (GameState.itemIds[GameState.selectedSlot] == 32) {
                                                GameState.specialItemActive = 0;
                                            }
                                        } else {
                                            // Selling refunds three quarters of the price
                                            GameState.money += GameState.itemPrices[GameState.itemIds[GameState.selectedSlot]] / 2
                                                    + GameState.itemPrices[GameState.itemIds[GameState.selectedSlot]] / 2 / 2;
                                            // An unplaced item is sold. For example, a price of
                                            // 250 refunds 125 + 62 = 187, because each half is
                                            // rounded down separately. Selling an item that
                                            // unlocked a feature clears the matching flag.
                                            if (GameState.itemIds[GameState.selectedSlot] == 35) {
                                                GameState.miniGame2Unlocked = 0;
                                            }
                                            if (GameState.itemIds[GameState.selectedSlot] == 40) {
                                                GameState.miniGame3Unlocked = 0;
                                            }
                                            if (GameState.itemIds[GameState.selectedSlot] == 34) {
                                                GameState.miniGame4Unlocked = 0;
                                            }
                                            if (GameState.itemIds[GameState.selectedSlot] == 33) {
                                                GameState.orderUnlocked = 0;
                                            }
                                            // The slot is emptied first, then the inventory is
                                            // repacked so that 255 entries stay at the end.
                                            GameState.itemIds[GameState.selectedSlot] = 255;
                                            GameScreen.sortInventory();
                                            GameScreen.refreshInventory();
                                        }
                                        GameState.menuAnim = 0;
                                    }
                                }
                                int count = GameScreen.countListItems();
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
                        GameState.orderState = 3;
                        GameState.helperState = 0;
                    }
                    if (GameState.popup < 45) {
                        GameState.popup = 0;
                    }
                    if (GameState.popup == 41 || GameState.popup == 43) {
                        GameState.quest++;
                        GameState.questState = 1;
                        GameState.questNotice = 2;
                        GameState.questScore = 0;
                    }
                    if ((GameState.popup == 11 || GameState.popup == 13)
                            && GameState.itemPlacement[GameState.selectedSlot] == 1
                            && (GameState.itemIds[GameState.selectedSlot] == 29 || GameState.itemIds[GameState.selectedSlot] == 30)) {
                        GameState.itemPlacement[GameState.selectedSlot] = 0;
                        toggleLight();
                    }
                }
            }
        }
        return 0;
    }
}
