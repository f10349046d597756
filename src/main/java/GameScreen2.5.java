final class GameScreen2 extends GameScreen {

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
            Draw.clear(0);
            Draw.selectBuffer(0);
            Draw.drawResource(GameState.loadingX, GameState.loadingY, 878, 3);
            // Returning here skips beginFrame and all updates, so nothing advances on the
            // switching frame.
            return;
        }
        beginFrame();
        // frameCount is pre-incremented once per frame. Every counter below is a remainder of that
        // one value, so they stay in phase. For example, frame 36 gives comboCount 1, b2bCount 0,
        // holdCount 0, flagX 0, flagY 0 and flagZ 0. flagX alternates 0/1 and flagY runs 0, 1, 2.
        GameState.comboCount = ++Draw.frameCount % 5;
        GameState.b2bCount = Draw.frameCount % 9;
        GameState.spawnCount = Draw.frameCount % 10;
        GameState.rotateCount = Draw.frameCount % 12;
        GameState.moveCount = Draw.frameCount % 15;
        GameState.holdCount = Draw.frameCount % 18;
        Draw.flagX = Draw.frameCount % 2;
        Draw.flagY = Draw.frameCount % 3;
        Draw.flagZ = Draw.frameCount % 6;
        Draw.updateTiles(GameState.tileRowsA);
        // updateTiles fills tileRowsA. Index 2 feeds sfxVolumeC, index 1 feeds sfxVolumeF and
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
        if (GameState.fontGlyphs[GameState.stageIndex] != 1) {
            // Stages advance only while phase is not 0, 1 or 3, menuX is 4 and musicFlag is 2.
            // holdX must be at most 240 before it indexes waveSamples.
            if (GameState.fontGlyphs[GameState.stageIndex] == 0 && GameState.phase != 0 && GameState.phase != 3 && GameState.phase != 1 && GameState.menuX == 4 && GameState.musicFlag == 2 && GameState.holdX <= 240) {
                // Each stage from 4 to 8 needs one waveSamples value at holdX plus a scoreY
                // threshold (35 for stage 4, 40 for the rest). On success the previous stage's
                // tileOffsets entry becomes 50 and the next one becomes 1, in the chain [2], [0],
                // [5], [1], [4].
                switch (GameState.stageIndex) {
                    case 4:
                        if (GameState.waveSamples[GameState.holdX] == 1 && GameState.scoreY >= 35) {
                            GameState.pendingHint = 0;
                            GameState.tileOffsets[2] = 1;
                            // slotIndex must be taken before stageIndex++ so that it names the
                            // stage just finished. The phase 1 dialog reads fontData[slotIndex].
                            GameState.slotIndex = GameState.stageIndex;
                            GameState.fontGlyphs[GameState.stageIndex] = 1;
                            GameState.stageIndex++;
                            GameState.phase = 1;
                            GameState.dialogMode = 2;
                        }
                        break;
                    case 5:
                        if (GameState.waveSamples[GameState.holdX] == 36 && GameState.scoreY >= 40) {
                            GameState.pendingHint = 0;
                            GameState.tileOffsets[2] = 50;
                            GameState.slotIndex = GameState.stageIndex;
                            GameState.fontGlyphs[GameState.stageIndex] = 1;
                            GameState.stageIndex++;
                            GameState.phase = 1;
                            GameState.dialogMode = 2;
                            GameState.tileOffsets[0] = 1;
                        }
                        break;
                    case 6:
                        if (GameState.waveSamples[GameState.holdX] == 0 && GameState.scoreY >= 40) {
                            GameState.pendingHint = 0;
                            GameState.tileOffsets[0] = 50;
                            GameState.slotIndex = GameState.stageIndex;
                            GameState.fontGlyphs[GameState.stageIndex] = 1;
                            GameState.stageIndex++;
                            GameState.phase = 1;
                            GameState.dialogMode = 2;
                            GameState.tileOffsets[5] = 1;
                            resolveFeValue();
                        }
                        break;
                    case 7:
                        if (GameState.waveSamples[GameState.holdX] == 31 && GameState.scoreY >= 40) {
                            GameState.pendingHint = 0;
                            GameState.tileOffsets[5] = 50;
                            GameState.slotIndex = GameState.stageIndex;
                            GameState.fontGlyphs[GameState.stageIndex] = 1;
                            GameState.stageIndex++;
                            GameState.phase = 1;
                            GameState.dialogMode = 2;
                            GameState.tileOffsets[1] = 1;
                            resolveFeValue();
                        }
                        break;
                    case 8:
                        if (GameState.waveSamples[GameState.holdX] == 19 && GameState.scoreY >= 40) {
                            GameState.pendingHint = 0;
                            GameState.tileOffsets[1] = 50;
                            GameState.slotIndex = GameState.stageIndex;
                            GameState.fontGlyphs[GameState.stageIndex] = 1;
                            GameState.stageIndex++;
                            GameState.phase = 1;
                            GameState.dialogMode = 2;
                            GameState.tileOffsets[4] = 1;
                        }
                        break;
                    default:
                        break;
                }
            }
            // statK steps from 0 to 4, one step per milestone. Step n needs statA >= n + 1 and
            // tileRowsA[2] a multiple of 10. Once statK is 4 no branch matches. The phase 2 dialog
            // then shows string 177 + statK - 1, that is 177 to 180.
            if (GameState.phase != 0 && GameState.phase != 3 && GameState.phase != 1 && GameState.tileHeightA == 0) {
                if (GameState.statK == 0) {
                    if (GameState.statA >= 1 && GameState.tileRowsA[2] % 10 == 0) {
                        GameState.phase = 2;
                        GameState.statK++;
                        setAction(797);
                    }
                } else if (GameState.statK == 1) {
                    if (GameState.statA >= 2 && GameState.tileRowsA[2] % 10 == 0) {
                        GameState.phase = 2;
                        GameState.statK++;
                        setAction(797);
                    }
                } else if (GameState.statK == 2) {
                    if (GameState.statA >= 3 && GameState.tileRowsA[2] % 10 == 0) {
                        GameState.phase = 2;
                        GameState.statK++;
                        setAction(797);
                    }
                } else if (GameState.statK == 3 && GameState.statA >= 4 && GameState.tileRowsA[2] % 10 == 0) {
                    GameState.phase = 2;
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
                drawLoading();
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
                            drawHud();
                            if (GameState.tileStartB == 0) {
                                if (GameState.previewY == 0) {
                                    updateBattle();
                                }
                                updateMode();
                                applyAction();
                                updateCursor();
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
                            drawStatusBar();
                            if (GameState.tileStartB == 0 && GameState.tileStartA == 0) {
                                if (GameState.phase != 1 && GameState.phase != 2 && GameState.phase != 5 && GameState.phase != 6) {
                                    if (GameState.nextPiece == -1) {
                                        if (GameState.charSetSize == 1) {
                                            drawBanner();
                                        }
                                        if (GameState.menuX < 6) {
                                            if (GameState.charSetSize >= 2 && GameState.charSetSize <= 4) {
                                                drawTip();
                                            }
                                            if (GameState.dialogMode == 1) {
                                                int textId = 0;
                                                Draw.setTiming(3, 20);
                                                if (GameState.phase == 0) {
                                                    // holdCount is 1 on one frame in every 18, so an
                                                    // idle tip changes at most that often.
                                                    if (GameState.holdCount == 1) {
                                                        GameState.variant = Draw.randomRange(0, 6);
                                                    }
                                                    // menuY 5, 7 or 8 together with menuX 1 or 4 pins
                                                    // the tip to variant 6. This overrides the roll just
                                                    // made.
                                                    if (GameState.menuY >= 5 && GameState.menuY <= 8 && GameState.menuY != 6 && (GameState.menuX == 1 || GameState.menuX == 4)) {
                                                        GameState.variant = 6;
                                                    }
                                                    textId = 169 + GameState.variant;
                                                } else if (GameState.phase == 3) {
                                                    textId = 133 + GameState.slotIndex;
                                                } else if (GameState.phase == 4) {
                                                    // By the time phase 4 is shown, statK has already
                                                    // been incremented, so the -1 points at the
                                                    // milestone just reached.
                                                    textId = 186 + GameState.statK - 1;
                                                } else if (GameState.phase == 7) {
                                                    textId = 190;
                                                } else if (GameState.phase == 8) {
                                                    textId = 191;
                                                } else if (GameState.phase == 9) {
                                                    textId = 192 + GameState.variant;
                                                    // The phase 9 text ends once rowsCleared passes
                                                    // rowGoal. phase -1 and dialogMode 0 stop it from
                                                    // being chosen again.
                                                    if (GameState.rowsCleared > GameState.rowGoal) {
                                                        GameState.dialogMode = 0;
                                                        GameState.phase = -1;
                                                    }
                                                }
                                                drawMessage(TextTable.getString(textId));
                                            }
                                        }
                                    }
                                } else {
                                    clearText();
                                    if (GameState.phase == 1) {
                                        // The heading depends on fontData[slotIndex]: 854 above
                                        // 10, 855 at exactly 10, 856 below. Values below 10 other
                                        // than 1, 2, 3, 4 and 9 add no second line.
                                        if (GameState.fontData[GameState.slotIndex] > 10) {
                                            appendLine(854);
                                        } else if (GameState.fontData[GameState.slotIndex] == 10) {
                                            appendLine(855);
                                        } else {
                                            appendLine(856);
                                        }
                                        // Values of 1000 and up are printed as a number through
                                        // format 864. Values 900 to 999 name string 318 + (value -
                                        // 900). For example, 915 selects string 333.
                                        if (GameState.fontData[GameState.slotIndex] < 1000) {
                                            if (GameState.fontData[GameState.slotIndex] == 10) {
                                                if (GameState.pendingHint > 0) {
                                                    appendString(857);
                                                }
                                                if (GameState.pendingHint == 0) {
                                                    appendString(858);
                                                }
                                            } else if (GameState.fontData[GameState.slotIndex] < 10) {
                                                switch (GameState.fontData[GameState.slotIndex]) {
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
                                            } else if (GameState.fontData[GameState.slotIndex] == 917) {
                                                if (GameState.tileRowsC[1] >= 3 && GameState.tileRowsC[1] <= 5) {
                                                    GameState.fontData[GameState.slotIndex] = 914;
                                                } else if (GameState.tileRowsC[1] >= 6 && GameState.tileRowsC[1] <= 8) {
                                                    GameState.fontData[GameState.slotIndex] = 915;
                                                } else if (GameState.tileRowsC[1] >= 9 && GameState.tileRowsC[1] <= 11) {
                                                    GameState.fontData[GameState.slotIndex] = 916;
                                                } else {
                                                    GameState.fontData[GameState.slotIndex] = 917;
                                                }
                                                resolveFeValue();
                                                if (GameState.fontData[GameState.slotIndex] >= 1000) {
                                                    appendText(GameState.titleText = Draw.formatString(864, GameState.fontData[GameState.slotIndex]));
                                                } else {
                                                    appendString(318 + (GameState.fontData[GameState.slotIndex] - 900));
                                                    appendText(" ");
                                                    appendString(865);
                                                }
                                            } else {
                                                appendString(318 + (GameState.fontData[GameState.slotIndex] - 900));
                                                if (GameState.fontData[GameState.slotIndex] - 900 != 0 && GameState.fontData[GameState.slotIndex] - 900 != 19
                                                        && GameState.fontData[GameState.slotIndex] - 900 != 20 && GameState.fontData[GameState.slotIndex] - 900 != 18
                                                        && GameState.fontData[GameState.slotIndex] - 900 != 47 && GameState.fontData[GameState.slotIndex] - 900 != 48
                                                        && GameState.fontData[GameState.slotIndex] - 900 != 49 && GameState.fontData[GameState.slotIndex] - 900 != 45) {
                                                    appendText(" ");
                                                    appendString(865);
                                                } else {
                                                    appendText(" ");
                                                    appendString(865);
                                                }
                                            }
                                        } else {
                                            appendText(GameState.titleText = Draw.formatString(864, GameState.fontData[GameState.slotIndex]));
                                        }
                                    } else if (GameState.phase == 2) {
                                        appendLine(869);
                                        appendString(177 + GameState.statK - 1);
                                    } else if (GameState.phase == 5) {
                                        appendLine(869);
                                        appendString(181);
                                    } else if (GameState.phase == 6) {
                                        appendLine(869);
                                        appendString(182);
                                    }
                                    // The right label is cleared and the left one set, so the
                                    // dialog shows only label 758.
                                    showDialog(Draw.messageBuffer.toString(), null, -1);
                                    GameState.lastIndexA = 758;
                                    GameState.lastIndexB = -1;
                                }
                            }
                            // Finishing phase 3 at stage 10 or later moves on to phase 9. Its
                            // variant roll has two ranges, so it can reach texts 192 to 215.
                            // rowsCleared is zeroed so phase 9 runs for a full rowGoal again.
                            // Earlier stages go back to phase 0 with a new variant.
                            if (GameState.phase == 3 && GameState.rowsCleared > GameState.rowGoal) {
                                if (GameState.stageIndex >= 10) {
                                    GameState.dialogMode = 1;
                                    GameState.phase = 9;
                                    if (Draw.randomRange(0, 2) == 0) {
                                        GameState.variant = Draw.randomRange(6, 24);
                                    } else {
                                        GameState.variant = Draw.randomRange(0, 6);
                                    }
                                    GameState.rowsCleared = 0;
                                } else {
                                    GameState.variant = Draw.randomRange(0, 6);
                                    GameState.phase = 0;
                                }
                            }
                            if ((GameState.phase == 4 || GameState.phase == 7 || GameState.phase == 8) && GameState.rowsCleared > GameState.rowGoal) {
                                GameState.phase = -1;
                                GameState.dialogMode = 0;
                            }
                            drawExpBar();
                            // The gauge appears only for stages 21 to 26 not yet marked done in
                            // fontGlyphs.
                            if (GameState.stageIndex >= 21 && GameState.stageIndex <= 26 && GameState.fontGlyphs[GameState.stageIndex] == 0) {
                                drawTimerGauge();
                            }
                            if (GameState.cursorY >= 0) {
                                drawBottomBar();
                            }
                            if (GameState.glowRadius < 15) {
                                drawHealthBar();
                            }
                            if (GameState.rotationTarget < 15) {
                                drawPowerBar();
                            }
                            break;
                        case 1:
                            drawHud();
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
                            drawStatusBar();
                            drawDetails();
                            break;
                        case 2:
                            drawShop();
                            if (GameState.levelTick > 10) {
                                drawResult();
                            }
                            break;
                        case 3:
                            drawInventory();
                            break;
                        case 4:
                            drawHud();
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
                            drawStatusBar();
                            drawCursorItem();
                            break;
                        case 5:
                            drawSlotGrid();
                            GameState.menuY = 0;
                            updateMode();
                            applyAction();
                            if (GameState.levelTick >= 1 && GameState.levelTick <= 10) {
                                drawResult();
                            }
                            drawStatusBar();
                            break;
                        case 6:
                            updateBattle();
                            applyAction();
                            updateMode();
                            updateCursor();
                            drawHud();
                            if (GameState.fontSize != 2 || GameState.screenWidth == 1) {
                                drawSprites();
                            }
                            drawEffects();
                            drawObjects();
                            drawIntro();
                            if (GameState.musicVolume > 3) {
                                drawTiledImage(751, GameState.lockCount, GameState.clearCount, 120, 144);
                            }
                            drawStatusBar();
                            drawActor();
                            break;
                        case 7:
                            drawHud();
                            if (GameState.fontSize != 3 || GameState.screenWidth == 1) {
                                drawSprites();
                            }
                            drawEffects();
                            drawObjects();
                            drawTiledImage(751, GameState.lockCount, GameState.clearCount, 120, 144);
                            updateMode();
                            applyAction();
                            if (GameState.popupType == 1) {
                                drawTutorial();
                            }
                            if (GameState.popupType == 2) {
                                GameState.menuY = 13;
                                drawPopupA();
                            }
                            if (GameState.popupType == 3) {
                                GameState.menuY = 27;
                                drawPopupB();
                            }
                            drawStatusBar();
                            break;
                        case 8:
                            if (GameState.tileStartB == 0 && GameState.tileStartA != 63 && GameState.busy != 1) {
                                if (GameState.sfxEndB == 0) {
                                    // voiceTimer goes up once per change of tileRowsA[2] and
                                    // raises the speed cap. For example, voiceTimer 8 gives a cap
                                    // of 14.
                                    GameState.voiceTimer += GameState.sfxVolumeC;
                                    GameState.velY += 2;
                                    int maxSpeed = 10 + GameState.voiceTimer / 2;
                                    if (GameState.velX > maxSpeed) {
                                        GameState.velX = maxSpeed;
                                    }
                                    if (GameState.velX < -maxSpeed) {
                                        GameState.velX = -maxSpeed;
                                    }
                                    // Only the downward speed is capped. A large upward speed from
                                    // a bounce is left as it is.
                                    if (GameState.velY > maxSpeed) {
                                        GameState.velY = maxSpeed;
                                    }
                                    // Integer division by 3 means a speed of 14 moves 4 pixels and
                                    // speeds from -2 to 2 do not move at all.
                                    GameState.posX += GameState.velX / 3;
                                    GameState.posY += GameState.velY / 3;
                                    // The sides at 0 and 120 and the top at 0 reflect the speed.
                                    // Reaching 105 on y ends the round instead (sfxEndB 2).
                                    if (GameState.posX < 0) {
                                        GameState.posX = 0;
                                        GameState.velX = -GameState.velX;
                                    }
                                    if (GameState.posX > 120) {
                                        GameState.posX = 120;
                                        GameState.velX = -GameState.velX;
                                    }
                                    if (GameState.posY < 0) {
                                        GameState.posY = 0;
                                        GameState.velY = -GameState.velY;
                                    }
                                    if (GameState.posY >= 105) {
                                        GameState.posY = 105;
                                        GameState.sfxEndB = 2;
                                        setCounters(0, 7, 39);
                                        setAction(808);
                                        // bonusFlags[38] is cleared when used, so this bonus fires
                                        // at most once until something sets it again.
                                        // statBuffer[1] keeps the best voiceTimer.
                                        if (GameState.bonusFlags[38] != 0 && GameState.stageIndex != 33 && GameState.voiceTimer > GameState.pauseFrames) {
                                            GameState.bonusFlags[38] = 0;
                                            GameState.phase = 6;
                                        }
                                        if (GameState.statBuffer[1] < GameState.voiceTimer) {
                                            GameState.statBuffer[1] = GameState.voiceTimer;
                                        }
                                    }
                                }
                            }
                            drawMenu();
                            GameState.menuY = 0;
                            updateMode();
                            applyAction();
                            drawStatusBar();
                            break;
                        case 9:
                            if (GameState.tileStartB == 0 && GameState.tileStartA != 63 && GameState.busy == 0) {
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
                                    if ((GameState.posX += GameState.sfxLengthD) < 0) {
                                        GameState.posX = 120;
                                    } else if (GameState.posX > 120) {
                                        GameState.posX = 0;
                                    }
                                    // The loop runs over boardWidth slots, 0 to boardWidth - 1
                                    // inclusive.
                                    for (int i = 0; i <= GameState.boardWidth - 1; i++) {
                                        // Falling items speed up by 2 per frame up to 12. A catch
                                        // needs envelopeB of at least 100 and x strictly within 6
                                        // of posX. Type 1 scores. Any other type ends the round
                                        // and records the best voiceTimer in statBuffer[0]. A slot
                                        // is freed on a catch or once it passes 110.
                                        if (GameState.envelopeC[i] != 255) {
                                            GameState.envelopeB[i] += GameState.envelopeD[i];
                                            GameState.envelopeD[i] += 2;
                                            if (GameState.envelopeD[i] >= 12) {
                                                GameState.envelopeD[i] = 12;
                                            }
                                            if (GameState.envelopeB[i] >= 100 && GameState.envelopeA[i] + 6 > GameState.posX && GameState.envelopeA[i] - 6 < GameState.posX) {
                                                if (GameState.envelopeC[i] == 1) {
                                                    GameState.voiceTimer++;
                                                    GameState.noteNoneTimer = 0;
                                                    setAction(792);
                                                    GameState.menuY = 3;
                                                } else {
                                                    GameState.sfxEndB = 4;
                                                    setCounters(0, 7, 47);
                                                    setAction(803);
                                                    // bonusFlags[37] is consumed on first use, so this
                                                    // phase 5 bonus fires at most once.
                                                    if (GameState.bonusFlags[37] != 0 && GameState.stageIndex != 32 && GameState.voiceTimer > GameState.bonusGoal) {
                                                        GameState.bonusFlags[37] = 0;
                                                        GameState.phase = 5;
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
                                    if (Draw.flagY == 1) {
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
                            drawPanel();
                            drawStatusBar();
                            break;
                        case 10:
                            drawHud();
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
                            drawStatusBar();
                            drawSegments();
                            break;
                        case 12:
                            {
                                drawHud();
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
                                drawStatusBar();
                                if (GameState.fontGlyphs[GameState.stageIndex] == 1) {
                                    TextTable.getString(276 + GameState.shakeAmount);
                                    break;
                                }
                                // The text fields are separated by "|". Stages 11 and up add
                                // string 874. Earlier stages show right label 762 instead.
                                String text = TextTable.getString(872) + TextTable.getString(0 + GameState.stageIndex) + "|"
                                        + TextTable.getString(873) + TextTable.getString(36 + GameState.stageIndex) + "|";
                                if (GameState.stageIndex >= 11) {
                                    text = text + TextTable.getString(874);
                                } else {
                                    GameState.lastIndexA = -1;
                                    GameState.lastIndexB = 762;
                                }
                                drawMessage(text);
                                break;
                            }
                        case 13:
                            drawHud();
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
                            drawStatusBar();
                            break;
                        default:
                            break;
                    }
                    if (GameState.optionIndex == 1) {
                        drawItemSelector();
                    }
                    if (GameState.piecePointsA >= 1 && (GameState.tileHeightA == 0 || GameState.tileHeightA == 6)) {
                        drawTransition();
                    }
                    if (GameState.menuScroll == 1) {
                        drawOverlay();
                    }
                    if (GameState.tileStartA >= 1) {
                        drawEventBox();
                    }
                    if (GameState.nextPiece >= 0) {
                        drawAvatar();
                    }
                    if (GameState.statB == 1) {
                        drawScore();
                    }
                    if (GameState.boardBottom != 0) {
                        drawMessageBox();
                    }
                    Draw.drawRows(GameState.tileRowsC);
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
                    // This runs on even frames only, while transitionStep is 5 to 20. Each 5-step
                    // band picks the next 4 ints of tileLayout: steps 5–9 use index 0, 10–14 use
                    // 4, 15–19 use 8 and 20 uses 12. So tileLayout needs at least 16 entries.
                    if (GameState.previewY == 1 && Draw.flagX == 0 && GameState.transitionStep >= 5 && GameState.transitionStep <= 20) {
                        Draw.setColor(0);
                        int layoutIndex = 0 + ((GameState.transitionStep - 5) / 5 << 2);
                        Draw.drawRegion(GameState.lockCount + GameState.tileLayout[layoutIndex], GameState.clearCount + GameState.tileLayout[layoutIndex + 1], GameState.lockCount + GameState.tileLayout[layoutIndex + 2], GameState.clearCount + GameState.tileLayout[layoutIndex + 3]);
                    }
                    if (GameState.previewY >= 1) {
                        drawPieces();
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
                            GameState.transitionStep = 1;
                            GameState.sfxEndB = 11;
                            GameState.tileIndexA -= 4;
                        }
                        if (GameState.sfxEndB == 11 && (GameState.tileIndexA += GameState.sfxVolumeC) >= 2) {
                            GameState.sfxEndB = 0;
                            GameState.tileIndexA = 0;
                            GameState.busy = 0;
                        }
                    }
                    if (GameState.tileStartB == 0 && GameState.tileStartA != 63 && GameState.busy == 0 && GameState.sfxEndB == 1) {
                        GameState.sfxEndD++;
                        // sfxEndD counts frames within the current segment. It is incremented
                        // before the switch, so a segment ends when the count reaches 15
                        // (horizontal) or 6 (vertical). The reset to 0 then happens in that same
                        // frame, before the trail is recorded.
                        switch (GameState.sfxStartA) {
                            case 0:
                                GameState.posX += 2;
                                // At frame 13 a turn into vertical movement (voiceCount 3) is
                                // either rolled or forced. It is forced once posX + 15 reaches
                                // 105, that is from posX 90, so the run cannot go past the right
                                // side.
                                if (GameState.sfxEndD == 13) {
                                    if ((GameState.voiceIndex = Draw.randomRange(0, 2)) == 0) {
                                        GameState.voiceCount = 3;
                                    } else {
                                        GameState.voiceCount = 255;
                                    }
                                    if (GameState.posX + 15 >= 105) {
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
                                GameState.posX -= 2;
                                if (GameState.sfxEndD == 13) {
                                    if ((GameState.voiceIndex = Draw.randomRange(0, 2)) == 0) {
                                        GameState.voiceCount = 2;
                                    } else {
                                        GameState.voiceCount = 255;
                                    }
                                    // The turn is forced from posX 30 down (posX - 15 <= 15),
                                    // which mirrors the right-hand limit.
                                    if (GameState.posX - 15 <= 15) {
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
                                GameState.posY += 2;
                                // At frame 4 a vertical segment may pick the next horizontal
                                // direction (0 or 1). Otherwise voiceCount becomes 255 and the
                                // vertical run continues. Positions at or beyond 15 and 105 force
                                // the direction that points back inward.
                                if (GameState.sfxEndD == 4) {
                                    if ((GameState.voiceIndex = Draw.randomRange(0, 3)) <= 1) {
                                        GameState.voiceCount = GameState.voiceIndex;
                                        if (GameState.posX <= 15) {
                                            GameState.voiceCount = 0;
                                            GameState.voiceIndex = 0;
                                        }
                                        if (GameState.posX >= 105) {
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
                        if (GameState.posY >= 100) {
                            GameState.sfxEndB = 2;
                            // (posX - 15) / 30 truncates toward zero. posX 0 to 44 all map to
                            // column 0, 45 to 74 to column 1 and 75 to 104 to column 2. A match
                            // with sfxEndC gives the 808 result and a miss gives 809.
                            if (GameState.sfxEndC == (GameState.posX - 15) / 30) {
                                GameState.padPatternB = 13;
                                if (GameState.busy == 0) {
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
                                GameState.shortWaveA[GameState.sfxEndE] = (short) GameState.posX;
                                GameState.shortWaveB[GameState.sfxEndE] = (short) GameState.posY;
                                if (GameState.voiceCount == 255) {
                                    GameState.byteWave[GameState.sfxEndE] = (byte) (Draw.flagY + 3);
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
                                GameState.shortWaveA[GameState.sfxEndE] = (short) GameState.posX;
                                GameState.shortWaveB[GameState.sfxEndE] = (short) GameState.posY;
                                if (GameState.voiceCount == 255) {
                                    GameState.byteWave[GameState.sfxEndE] = (byte) (Draw.flagY + 3);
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
                                GameState.shortWaveA[GameState.sfxEndE] = (short) GameState.posX;
                                GameState.shortWaveB[GameState.sfxEndE] = (short) GameState.posY;
                                if (GameState.voiceCount == 255) {
                                    GameState.byteWave[GameState.sfxEndE] = (byte) Draw.flagY;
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
                    drawBackground();
                    drawTrail();
                    drawSpinner();
                    drawSwipe();
                    if (GameState.tileStartB == 0 && GameState.tileStartA != 63 && GameState.busy != 1) {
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
                    drawStatusBar();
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
                    Draw.clear(0);
                    if (GameState.tileStartB == 0 && GameState.tileStartA != 63 && GameState.busy != 1) {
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
                        drawCourse();
                        if (GameState.sfxEndB == 10) {
                            drawLabel();
                            if ((GameState.tileIndexA += GameState.sfxVolumeC) >= 4) {
                                GameState.transitionStep = 1;
                                GameState.sfxEndB = 11;
                                GameState.tileIndexA -= 4;
                            }
                        }
                        if (GameState.sfxEndB == 11 && (GameState.tileIndexA += GameState.sfxVolumeC) >= 2) {
                            GameState.sfxEndB = 5;
                            GameState.tileIndexA = 0;
                            GameState.busy = 0;
                            // Clearing noteStart before returning to state 5 starts the next run
                            // with no leftover positions.
                            for (int i = 0; i <= 19; i++) {
                                GameState.noteStart[i] = 0;
                            }
                        }
                    }
                    applyAction();
                    updateMode();
                    drawStatusBar();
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
                    drawTitleScreen();
                    if (GameState.tileStartB == 0 && GameState.tileStartA != 63 && GameState.busy != 1) {
                        switch (GameState.sfxEndB) {
                            case 1:
                                {
                                    // voicePitch -1 means idle. Reaching the next threshold in
                                    // musicNotesE starts a 4-spawn countdown. The voiceVolume < 24
                                    // test keeps the index voiceVolume + 1 at most 24.
                                    if (GameState.voiceVolume < 24 && GameState.voicePitch == -1 && GameState.voiceTimer >= GameState.musicNotesE[GameState.voiceVolume + 1]) {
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
                                                    if (GameState.busy == 0) {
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
                                                    if (Draw.flagX == 0) {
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
                                                        if ((GameState.voiceIndex = Draw.rollChance(GameState.musicNotesD[GameState.voiceVolume])) == 1) {
                                                            assignCell();
                                                        }
                                                        break;
                                                    }
                                                    if (++GameState.musicTrack >= 1 && (GameState.voiceIndex = Draw.rollChance(GameState.musicNotesD[GameState.voiceVolume])) == 1) {
                                                        assignCell();
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    // sfxEndE runs 1 to spawnPeriods[voiceVolume] and the spawn
                                    // happens at 1. A period of 8 therefore spawns once every 8
                                    // frames.
                                    if (GameState.sfxEndE >= GameState.spawnPeriods[GameState.voiceVolume]) {
                                        GameState.sfxEndE = 0;
                                    }
                                    GameState.sfxEndE++;
                                    if (GameState.sfxStartA == 2 && GameState.sfxEndD == 2) {
                                        for (int i = 0; i <= 19; i++) {
                                            // The window is ±16 inclusive. A caught note of
                                            // instrument 1 is parked at 300, which is too far from
                                            // any posX up to 120 to be caught again. Any other
                                            // instrument ends the run.
                                            if (GameState.noteChannel[i] != 255 && GameState.noteStart[i] - 16 <= GameState.posX && GameState.noteStart[i] + 16 >= GameState.posX) {
                                                if (GameState.noteInstrument[i] == 1) {
                                                    GameState.voiceTimer++;
                                                    GameState.noteStart[i] = 300;
                                                    break;
                                                }
                                                GameState.sfxEndB = 3;
                                                GameState.padPatternB = Draw.randomRange(25, 27);
                                                GameState.menuY = 19;
                                                if (GameState.busy == 0) {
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
                                            if (GameState.noteLength[i] != 255 && GameState.noteTable[i] - 5 <= GameState.posX && GameState.noteTable[i] + 5 >= GameState.posX) {
                                                GameState.padPatternB = Draw.randomRange(27, 29);
                                                GameState.menuY = 19;
                                                GameState.sfxEndB = 3;
                                                if (GameState.busy == 0) {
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
                    drawEnemies();
                    drawScroller();
                    drawAnimation();
                    drawBlocks();
                    if (GameState.tileStartB == 0 && GameState.tileStartA != 63) {
                        if (GameState.sfxEndB == 10 && (GameState.tileIndexA += GameState.sfxVolumeC) >= 4) {
                            GameState.transitionStep = 1;
                            GameState.sfxEndB = 11;
                            GameState.tileIndexA -= 4;
                        }
                        if (GameState.sfxEndB == 11 && (GameState.tileIndexA += GameState.sfxVolumeC) >= 2) {
                            GameState.sfxEndB = 1;
                            GameState.tileIndexA = 0;
                            GameState.busy = 0;
                        }
                    }
                    applyAction();
                    updateMode();
                    drawStatusBar();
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
                    if (GameState.tileStartB == 0 && GameState.tileStartA != 63 && GameState.busy != 1) {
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
                                        GameState.sfxEndG = Draw.flagX;
                                        GameState.velX = Draw.randomRange(4, 6);
                                        break;
                                    case 467:
                                        GameState.sfxEndG = Draw.flagX;
                                        GameState.velX = Draw.randomRange(4, 6);
                                        break;
                                    default:
                                        break;
                                }
                                // In state 0, velY is held between -80 and 30.
                                if (GameState.velY > 30) {
                                    GameState.velY = 30;
                                }
                                if (GameState.velY < -80) {
                                    GameState.velY = -80;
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
                                    GameState.noteNoneTimer += GameState.sfxVolumeC;
                                    // Reaching 5 on musicBeat, or going below -80 on velY, ends as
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
                                    if (GameState.velY > 30) {
                                        GameState.velY = 30;
                                    }
                                    if (GameState.velY < -80) {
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
                        if (GameState.sfxEndB >= 0 || GameState.sfxEndB <= 2) {
                            // Pose: sprite position and frame for the current state
                            switch (GameState.velX) {
                                case 0:
                                    GameState.sfxStartC = 33;
                                    GameState.sfxStartD = 105;
                                    GameState.voiceIndex = 0;
                                    break;
                                case 1:
                                    GameState.sfxStartC = 39;
                                    GameState.sfxStartD = 90;
                                    GameState.voiceIndex = 0;
                                    GameState.velX = GameState.sfxEndE;
                                    break;
                                case 2:
                                    GameState.sfxStartC = 44;
                                    GameState.sfxStartD = 80;
                                    GameState.voiceIndex = 0;
                                    GameState.velX = 4;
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
                                    GameState.velX = 5;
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
                                    GameState.sfxStartD = 80 - Draw.flagX * 5;
                                    GameState.voiceIndex = 1;
                                    // On each swing wrap, poses 4 and 5 spend one sfxEndC and move
                                    // velY by -5. Running out sets sfxStartB.
                                    if (GameState.sfxEndG == 0) {
                                        GameState.voiceIndex = 2;
                                        GameState.sfxStartC = 40;
                                        GameState.sfxEndC--;
                                        GameState.musicBeat++;
                                        GameState.velY -= 5;
                                        if (GameState.sfxEndC < 0) {
                                            GameState.sfxStartB = 1;
                                            GameState.sfxEndC = 0;
                                        }
                                    }
                                    break;
                                case 5:
                                    GameState.sfxStartC = 48;
                                    GameState.sfxStartD = 65 + Draw.flagX * 5;
                                    GameState.voiceIndex = 3;
                                    if (GameState.sfxEndG == 0) {
                                        GameState.musicBeat++;
                                        GameState.voiceIndex = 4;
                                        GameState.sfxStartD = 60 + Draw.flagX * 5;
                                        GameState.sfxEndC--;
                                        GameState.velY -= 5;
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
                                    GameState.velX = 7;
                                    break;
                                case 7:
                                    GameState.sfxStartC = 47;
                                    GameState.sfxStartD = 110;
                                    GameState.voiceIndex = 5;
                                    GameState.velX = 8;
                                    break;
                                case 8:
                                    GameState.sfxStartC = 36;
                                    GameState.sfxStartD = 135;
                                    GameState.voiceIndex = 5;
                                    GameState.velX = 0;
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
                            switch (GameState.velX) {
                                case 0:
                                    // Pose 0 rolls sfxEndE and, on 2 or more, moves to pose 1. The
                                    // next frame pose 1 copies sfxEndE into velX. For example, a
                                    // roll of 3 leads to pose 3.
                                    if ((GameState.sfxEndE = Draw.randomRange(0, 4)) >= 2) {
                                        GameState.velX++;
                                    }
                                    break;
                                case 4:
                                    // Every drumPatternA[voiceVolume] frames, poses 4 and 5
                                    // reroll. A 1 switches to pose 6 with action 810. A 2 goes
                                    // through pose 9 to the other pose: sfxEndE is set to 5 from
                                    // pose 4 and to 4 from pose 5, and pose 9 copies it into velX.
                                    if (++GameState.noteLength2 >= GameState.drumPatternA[GameState.voiceVolume]) {
                                        GameState.sfxEndE = Draw.randomRange(0, 3);
                                        GameState.noteLength2 = 0;
                                    }
                                    if (GameState.sfxEndE == 1) {
                                        setAction(810);
                                        GameState.velX = 6;
                                        GameState.sfxEndD = 2;
                                        GameState.sfxEndF = 1;
                                        break;
                                    }
                                    if (GameState.sfxEndE == 2) {
                                        GameState.sfxEndE = 5;
                                        GameState.velX = 9;
                                    }
                                    break;
                                case 5:
                                    if (++GameState.noteLength2 >= GameState.drumPatternA[GameState.voiceVolume]) {
                                        GameState.sfxEndE = Draw.randomRange(0, 3);
                                        GameState.noteLength2 = 0;
                                    }
                                    if (GameState.sfxEndE == 1) {
                                        setAction(810);
                                        GameState.velX = 6;
                                        GameState.sfxEndD = 2;
                                        GameState.sfxEndF = 1;
                                        break;
                                    }
                                    if (GameState.sfxEndE == 2) {
                                        GameState.sfxEndE = 4;
                                        GameState.velX = 9;
                                    }
                                    break;
                                case 9:
                                    GameState.velX = GameState.sfxEndE;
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
                                GameState.transitionStep = 1;
                                GameState.sfxEndB = 11;
                                GameState.tileIndexA -= 4;
                            }
                        }
                        if (GameState.sfxEndB == 11 && (GameState.tileIndexA += GameState.sfxVolumeC) >= 2) {
                            GameState.sfxEndB = 2;
                            GameState.tileIndexA = 0;
                            GameState.busy = 0;
                        }
                    }
                    drawArena();
                    // In this mode velY shifts the sprite along the first coordinate together with
                    // the pose offset in sfxStartC.
                    Draw.drawImage(GameState.sfxStartC + GameState.lockCount + GameState.velY, GameState.sfxStartD + GameState.clearCount, GameState.keyCodesAu[GameState.voiceIndex]);
                    drawSide();
                    drawCursor();
                    drawPointer();
                    drawSlide();
                    if (GameState.sfxEndB == 0) {
                        // flagX << 1 alternates 0 and 2, so the matching pad image jitters by 2 on
                        // alternate frames.
                        int leftShake = GameState.padPatternB != 463 && GameState.padPatternB != 466 ? 0 : Draw.flagX << 1;
                        Draw.drawImage(95 + GameState.lockCount + leftShake, GameState.clearCount + 35, 492);
                        int rightShake = GameState.padPatternB != 462 && GameState.padPatternB != 464 ? 0 : Draw.flagX << 1;
                        Draw.drawImage(110 + GameState.lockCount + rightShake, GameState.clearCount + 35, 493);
                    }
                    // On one frame in three musicBeat drops by 1, and it never goes below 0. Only
                    // state 0 with padPatternB above 466 skips the drop.
                    if (Draw.flagY == 0) {
                        if (GameState.sfxEndB != 0 || GameState.padPatternB <= 466) {
                            GameState.musicBeat--;
                        }
                        if (GameState.musicBeat <= 0) {
                            GameState.musicBeat = 0;
                        }
                    }
                    applyAction();
                    updateMode();
                    drawStatusBar();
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
                    if (GameState.tileStartB == 0 && GameState.tileStartA != 63 && GameState.busy != 1) {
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
                                                    if (GameState.posY > GameState.envelopeB[GameState.pieceCount] && GameState.posX > GameState.envelopeA[GameState.pieceCount]) {
                                                        if (GameState.envelopeC[GameState.pieceCount] != 5) {
                                                            if (GameState.envelopeC[GameState.pieceCount] > 5) {
                                                                GameState.envelopeC[GameState.pieceCount]--;
                                                            } else {
                                                                GameState.envelopeC[GameState.pieceCount]++;
                                                            }
                                                        }
                                                    } else if (GameState.posY > GameState.envelopeB[GameState.pieceCount] && GameState.posX < GameState.envelopeA[GameState.pieceCount]) {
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
                                                    } else if (GameState.posY < GameState.envelopeB[GameState.pieceCount] && GameState.posX > GameState.envelopeA[GameState.pieceCount]) {
                                                        if (GameState.envelopeC[GameState.pieceCount] != 3) {
                                                            if (GameState.envelopeC[GameState.pieceCount] < 3) {
                                                                GameState.envelopeC[GameState.pieceCount]++;
                                                            } else if (GameState.envelopeC[GameState.pieceCount] > 7) {
                                                                GameState.envelopeC[GameState.pieceCount]++;
                                                                if (GameState.envelopeC[GameState.pieceCount] == 9) {
                                                                    GameState.envelopeC[GameState.pieceCount] = 0;
                                                                }
                                                            } else {
                                                                GameState.envelopeC[GameState.pieceCount]--;
                                                            }
                                                        }
                                                    } else if (GameState.posY < GameState.envelopeB[GameState.pieceCount] && GameState.posX < GameState.envelopeA[GameState.pieceCount] && GameState.envelopeC[GameState.pieceCount] != 1) {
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
                                        if (GameState.envelopeC[x] != 255 && GameState.envelopeA[x] - 4 <= GameState.posX && GameState.envelopeA[x] + 4 >= GameState.posX
                                                && GameState.envelopeB[x] - 5 <= GameState.posY && GameState.envelopeB[x] + 5 >= GameState.posY) {
                                            GameState.musicBeat = 5;
                                            GameState.sfxEndB = 3;
                                            if (GameState.busy == 0) {
                                                drawBaseFrame();
                                            }
                                            setCounters(0, 0, 35);
                                            GameState.tileIndexA = 0;
                                            GameState.menuY = 11;
                                            // voiceTimer takes the escape count so the result
                                            // screen can show it.
                                            setAction(GameState.sfxEndD <= 10 ? 809 : 808);
                                            GameState.voiceTimer = GameState.sfxEndD;
                                        }
                                    }
                                    if (GameState.sfxVolumeC == 1) {
                                        if (++GameState.animTimer > 2) {
                                            GameState.animTimer = 0;
                                            GameState.padPatternB = Draw.randomRange(46, 63);
                                        }
                                        // noteNoneTimer counts changes of tileRowsA[2] while the
                                        // chase runs.
                                        GameState.noteNoneTimer++;
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                    if (GameState.tileStartB == 0 && GameState.tileStartA != 63) {
                        if (GameState.sfxEndB == 10 && (GameState.tileIndexA += GameState.sfxVolumeC) >= 4) {
                            GameState.transitionStep = 1;
                            GameState.sfxEndB = 11;
                            GameState.tileIndexA -= 4;
                        }
                        if (GameState.sfxEndB == 11 && (GameState.tileIndexA += GameState.sfxVolumeC) >= 2) {
                            GameState.sfxEndB = 2;
                            GameState.tileIndexA = 0;
                            GameState.busy = 0;
                        }
                    }
                    drawWave();
                    drawFlash();
                    drawEffectList();
                    applyAction();
                    updateMode();
                    drawStatusBar();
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
        if (GameState.busy == 1 && GameState.overlayMode != 1) {
            drawDialog();
        }
        if (GameState.tileStartA >= 1) {
            drawEventBox();
        }
        if (GameState.tileStartB == 1) {
            drawPrompt();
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
        Draw.drawColor = GameState.startSpeed;
        int fontHeight = Draw.font.getHeight();
        // Each label is drawn once and reset to -1, so a screen must set it again every frame to
        // keep it on screen.
        if (GameState.lastIndexA != -1) {
            String label = TextTable.getString(GameState.lastIndexA);
            int labelWidth = Draw.font.getWidth(label);
            Draw.setColor(3);
            // The backing box covers the label's width and fontHeight rows ending just above
            // dropCount. The right label's box ends at levelCount - 1.
            Draw.fillRect(GameState.lockCount, GameState.dropCount - fontHeight, GameState.lockCount + labelWidth - 1, GameState.dropCount - 1);
            Draw.font.drawString(Draw.fontColor, label, GameState.lockCount, GameState.dropCount, 36);
            GameState.lastIndexA = -1;
        }
        if (GameState.lastIndexB != -1) {
            String label = TextTable.getString(GameState.lastIndexB);
            int labelWidth = 1 + Draw.font.getWidth(label);
            Draw.setColor(3);
            Draw.fillRect(GameState.levelCount - labelWidth, GameState.dropCount - fontHeight, GameState.levelCount - 1, GameState.dropCount - 1);
            Draw.font.drawString(Draw.fontColor, label, GameState.levelCount, GameState.dropCount, 40);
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
}
