final class GameScreen2 extends GameScreen {

    private void applyStep() {
        int item = GameData.fontData[GameData.statL];

        if (item < 1000) {
            // Values up to 10, and 945 to 999, skip placement and only try to advance.
            if (item <= 10 || item >= 945) {
                tryAdvanceLevel();
                return;
            }
            GameData.gridOriginY = 0;
            // This is an offset from 900: an item of 912 gives shadowColor 12 and panelData index
            // 12.
            GameData.shadowColor = item - 900;

            if (item >= 900) {
                GameData.boardRight += GameData.panelData[item - 900];
            }

            placeItem();
        } else {
            if (GameData.statL == 10) {
                GameData.previewY = 2;
                GameScreen.setAction(808);
            }

            // re-read: setAction may have changed the entry
            GameData.boardRight += GameData.fontData[GameData.statL];
        }

        tryAdvanceLevel();
    }

    private static void resolveItemValue() {
        int value;
        for (int i = 0; i < GameData.sampleCount; i++) {
            if (GameData.waveSamples[i] == GameData.fontData[GameData.statL] - 900) {
                value = GameData.panelData[GameData.fontData[GameData.statL] - 900];
                // The break is required: the entry has just been rewritten, so later passes would
                // compare against the new value.
                GameData.fontData[GameData.statL] = value;
                break;
            }
        }
    }

    private static void resetGame2() {
        GameData.statH = 0;
        // statL takes statR before statR is reset to 10 below, so these lines must keep their
        // order; fontGlyphs is indexed by the old statR.
        GameData.statL = GameData.statR;
        GameData.statG = 1;
        GameData.statD = 2;
        GameData.hiScoreF = 0;
        GameData.cursorX = 100_000;
        GameData.statF = 0;
        GameData.statR = 10;
        GameData.fontGlyphs[GameData.statL] = 1;
    }

    private static int computePayout() {
        int total = 0;

        switch(GameData.musicFlag) {
            case 3:
                // Any other sfxPitchF, or a musicFlag outside 3 to 7, pays 0.
                if (GameData.sfxPitchF == 2) {
                    total = GameData.arpPatternA * 100;
                }

                if (GameData.sfxPitchF == 5) {
                    total = GameData.arpPatternB * 100;
                }
                break;
            case 4:
                for (int i = 1; i < GameData.voiceVolume + 1; i++) {
                    // This runs voiceVolume times, adding voiceVolume squared times the score:
                    // volume 3 and score 50 give 450.
                    total += GameData.voiceVolume * GameData.levelScores[1][GameData.levelIndex];
                }

                total += GameData.voiceTimer * GameData.levelSpeeds[1][GameData.levelIndex];


                break;
            case 5:
                for (int i = 5; i <= GameData.voiceTimer; i++) {
                    // Integer division raises the weight every five ticks: voiceTimer 12 adds 5×1
                    // + 3×2 = 11 times the score.
                    total += i / 5 * GameData.levelScores[2][GameData.levelIndex];
                }

                // This truncates to a multiple of ten, so 347 becomes 340.
                total = total / 10;
                total *= 10;

                total += GameData.voiceTimer * GameData.levelSpeeds[2][GameData.levelIndex];
                break;
            case 6:
                total = GameData.levelScores[3][GameData.levelIndex];

                for (int i = 1; i < GameData.voiceVolume + 1; i++) {
                    // The score is doubled voiceVolume times, so volume 3 multiplies it by 8.
                    total <<= 1;
                }

                total += GameData.voiceVolume * GameData.levelSpeeds[3][GameData.levelIndex];
                break;
            case 7:
                for (int i = 10; i <= GameData.voiceTimer; i++) {
                    // Nothing accrues until voiceTimer reaches 10.
                    total += i / 10 * GameData.levelScores[4][GameData.levelIndex];
                }

                total = total / 10;
                total *= 10;

                total += GameData.sfxEndD * GameData.levelSpeeds[4][GameData.levelIndex];
                break;
        }

        return total;
    }

    private static void initRandomSlot() {
        int i = 0;

        while (true) {
            if (i <= GameData.boardWidth - 1) {
                // 255 marks a free slot; only the first free slot below boardWidth is filled, and
                // nothing changes when none is free.
                if (GameData.envelopeC[i] == 255) {
                    GameData.envelopeC[i] = Renderer.randomRange(0, 16);

                    if (GameData.envelopeC[i] <= 4) {
                        // r*120/15 is exactly r*8, so a draw of 3 gives 9; envelopeC must be read
                        // here before it is overwritten with a code.
                        GameData.envelopeA[i] = -15 + GameData.envelopeC[i] * 120 / 15;
                        GameData.envelopeB[i] = 0;
                        GameData.envelopeC[i] = 6;
                    } else if (GameData.envelopeC[i] <= 9 && GameData.envelopeC[i] >= 5) {
                        GameData.envelopeA[i] = -15 + GameData.envelopeC[i] * 120 / 15;
                        GameData.envelopeB[i] = 140;
                        GameData.envelopeC[i] = 2;
                    } else if (GameData.envelopeC[i] <= 12 && GameData.envelopeC[i] >= 10) {
                        GameData.envelopeA[i] = -5;
                        GameData.envelopeB[i] = 0 + GameData.envelopeC[i] * 120 / 15;
                        GameData.envelopeC[i] = 4;
                    } else {
                        GameData.envelopeA[i] = 125;
                        GameData.envelopeB[i] = 0 + GameData.envelopeC[i] * 120 / 15;
                        GameData.envelopeC[i] = 8;
                    }

                    GameData.envelopeE[i] = 0;
                    GameData.envelopeD[i] = Renderer.randomRange(1, 4);
                    GameData.envelopeF[i] = 0;

                    return;
                }

                i++;
                continue;
            }
            return;
        }
    }

    private void updateTimerScreen() {
        BitmapFont font = Renderer.fontImage;
        int glyphWidth = font.getGlyphSize();

        // -1 marks the first frame, which wraps text 736 to width 84 and starts the scroll.
        if (GameData.charSet == -1) {
            GameData.charSet = 0;
            GameData.undoCount = 0;
            GameScreen.pageText = Texts.getText(736);
            GameScreen.pageSegCount = GameScreen.wrapText(GameScreen.pageText, font, 84, GameScreen.pageSegs, 1);
            GameData.charIndex = glyphWidth * 4;
            GameData.nameCursor = GameData.charIndex;
            GameData.nameLength = GameScreen.pageSegCount * glyphWidth;
        }

        if (GameData.timerTicks == 20 || GameData.timerTicks == 5 || GameData.timerTicks == 19) {
            GameData.nameCursor -= 4;
        }

        int progress;

        // nameCursor starts at charIndex and drops by one per frame, four more on ticks 5, 19 and
        // 20, so progress reaches 100 once the cursor is at -nameLength.
        if ((progress = -GameData.nameCursor * 100 / GameData.nameLength) >= 100) {
            GameData.charSet++;
            GameData.sfxPitchF = 0;
            GameData.menuIndex = 0;
            copyAuxValue();
            drawFrameA();

            GameData.musicFlag = 2;

            Renderer.prepareScreen(GameData.tileRowsB);

            GameData.previewY = 1;

            GameScreen.resetAction();
            return;
        }

        Renderer.clearScreen(0);
        Renderer.drawBackground(0, 17);

        int y = GameData.clearCount + 80 + GameData.nameCursor;

        for (int i = 0; i < GameScreen.pageSegCount; i++) {
            Renderer.fillBand(0, GameData.clearCount + 80, Renderer.textColor, GameData.charIndex);

            // Each segment takes three entries: start index, end index, and an offset that is
            // halved to center the line on amount.
            int startX = GameScreen.pageSegs[i * 3];
            int w = GameScreen.pageSegs[i * 3 + 1] - startX;
            int offset = GameScreen.pageSegs[i * 3 + 2];
            int x = GameData.amount - offset / 2;

            font.drawSubstring(GameScreen.pageText, x, y, startX, w);

            y += glyphWidth;
        }

        GameData.nameCursor--;

        Renderer.setColor(3);

        final int barWidth = 1;
        int marks = 2;
        int top = GameData.clearCount + 80 + barWidth;

        Renderer.fillRect(GameData.lockCount, top, GameData.levelCount, top + marks);

        top = GameData.clearCount + 80 + barWidth + 5;
        Renderer.fillRect(GameData.lockCount, top, GameData.levelCount, top + 1);

        top = GameData.clearCount + 80 + barWidth + (GameData.charIndex - 6) + 3;
        Renderer.fillRect(GameData.lockCount, top - marks, GameData.levelCount, top);

        top = GameData.clearCount + 80 + barWidth + (GameData.charIndex - 6) + 3 - 4;
        Renderer.fillRect(GameData.lockCount, top - marks, GameData.levelCount, top - 1);

        // undoCount is raised after drawing, so the sprite change shows on the next frame; it
        // stays within 0 to 2.
        Renderer.drawSprite(GameData.lockCount, GameData.clearCount + 20, 729 + GameData.undoCount);

        if (progress > 30) {
            GameData.undoCount = 1;
        }

        if (progress > 60) {
            GameData.undoCount = 2;
        }

        GameData.lastIndexA = -1;
        GameData.lastIndexB = 759;
    }

}
