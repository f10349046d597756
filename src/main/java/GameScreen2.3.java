final class GameScreen2 extends GameScreen {

    /**
     * Runs once per update as a state machine on GameData.menuX. The values it handles are 0 to 9,
     * and anything above 9 is reset to 0 first. All state lives in static GameData fields, so the
     * order of steps within one call decides which write wins.
     */
    private void updateBattle() {
        if(GameData.menuX>9)
            GameData.menuX=0;
        if(GameData.sfxPitchC==1&&GameData.tileRowsA[0]==12)
        {
            GameData.piecePointsA=1;
            GameData.clearSound=1;
            GameData.tileWidthA=114;
            GameData.tileWidthB=84;
            GameData.boardRight+=GameData.panelData[42];
            GameData.tileSpacingC=0;
        }
        // hiScoreE grows by sfxVolumeC on every call, and every keyRepeat re-pick and the event
        // below reset it to 0.
        GameData.hiScoreE+=GameData.sfxVolumeC;
        if(GameData.sfxVolumeF==1&&GameData.screenWidth>=1)
            GameData.boardRight-=GameData.scoreStep;
        if(GameData.piecePointsA==0&&GameData.tileHeightA==0&&GameData.clearSound==1&&GameData.menuX<=4)
            GameData.clearSound=0;
        GameData.tileWidthC=0;
        // Find the indices of the lowest and highest of the six values
        for(int i1=0;i1<=5;i1++)
        {
            // tileIndexI, J and K are not reset here, so they start from the previous call's picks
            // and must already lie in 0–5. The comparisons are strict, so a tie keeps the index
            // already held.
            for(int i2=0;i2<=5;i2++)
                if(GameData.tileOffsets[i1]<GameData.tileOffsets[i2])
                {
                    if(GameData.tileOffsets[i2]>GameData.tileOffsets[GameData.tileIndexJ])
                        GameData.tileIndexJ=i2;
                    // tileIndexK is the highest value outside index 3: a pair where either loop
                    // index is 3 never moves it. The timer branch near the end of the method
                    // relies on this.
                    if(GameData.tileOffsets[i2]>GameData.tileOffsets[GameData.tileIndexK]&&i1!=3&&i2!=3)
                        GameData.tileIndexK=i2;
                } else
                if(GameData.tileOffsets[i2]<GameData.tileOffsets[GameData.tileIndexI])
                    GameData.tileIndexI=i2;

        }

        // Integer mean of the six values, truncated. For example, 10+20+30+40+50+61 = 211, and
        // 211/6 = 35.
        GameData.tileWidthC=(GameData.tileOffsets[0]+GameData.tileOffsets[1]+GameData.tileOffsets[2]+GameData.tileOffsets[3]+GameData.tileOffsets[4]+GameData.tileOffsets[5])/6;
        // Picks whichever extreme sits closer to its end of a 0–100 scale. For example, lowest 15
        // and highest 90 gives 15 < 10, which is false, so the highest index is used. A tie also
        // goes to the highest.
        if(GameData.tileOffsets[GameData.tileIndexI]<100-GameData.tileOffsets[GameData.tileIndexJ])
            GameData.tileIndexL=GameData.tileIndexI;
        else
            GameData.tileIndexL=GameData.tileIndexJ;
        // menuY is left alone while menuX is 1. For index 0, a value above 10 keeps the previous
        // menuY.
        if(GameData.menuX!=1) {
            if(GameData.tileIndexL==0)
            {
                if(GameData.tileOffsets[0]<=10)
                    GameData.menuY=0;
            } else
            if(GameData.tileIndexL==1)
            {
                if(GameData.tileOffsets[1]<=10)
                    GameData.menuY=8;
                else
                if(GameData.tileOffsets[1]<=20)
                    GameData.menuY=6;
                else
                if(GameData.tileOffsets[1]<=30)
                    GameData.menuY=5;
                else
                    GameData.menuY=0;
            } else
            if(GameData.tileIndexL==2)
            {
                if(GameData.tileOffsets[2]<=10)
                    GameData.menuY=10;
                else
                if(GameData.tileOffsets[2]>=90)
                    GameData.menuY=9;
                else
                    GameData.menuY=0;
            } else
            if(GameData.tileIndexL==3)
            {
                if(GameData.tileOffsets[3]<=10)
                    GameData.menuY=11;
                else
                if(GameData.tileOffsets[3]<=20)
                    GameData.menuY=10;
                else
                    GameData.menuY=0;
            } else
            if(GameData.tileIndexL==4)
            {
                // The order matters here: the 90 test must come before the 80 test, and values
                // from 31 to 79 give 0.
                if(GameData.tileOffsets[4]<=10)
                    GameData.menuY=12;
                else
                if(GameData.tileOffsets[4]<=30)
                    GameData.menuY=15;
                else
                if(GameData.tileOffsets[4]>=90)
                    GameData.menuY=14;
                else
                if(GameData.tileOffsets[4]>=80)
                    GameData.menuY=3;
                else
                    GameData.menuY=0;
            } else
            if(GameData.tileIndexL==5)
                if(GameData.tileOffsets[5]<=10)
                    GameData.menuY=21;
                else
                if(GameData.tileOffsets[5]<=30)
                    GameData.menuY=18;
                else
                if(GameData.tileOffsets[5]<=40)
                    GameData.menuY=1;
                else
                if(GameData.tileOffsets[5]>=90)
                    GameData.menuY=13;
                else
                if(GameData.tileOffsets[5]>=70)
                    GameData.menuY=3;
                else
                    GameData.menuY=0;
        }
        // Counts each change of tileRowsA[2] in either direction, and timeY remembers the last
        // value seen.
        if(GameData.tileRowsA[2]>GameData.timeY||GameData.tileRowsA[2]<GameData.timeY)
        {
            GameData.previewSize++;
            GameData.timeY=GameData.tileRowsA[2];
        }
        // For example, tileOffsets[2] = 70 gives boardLeft 35.
        GameData.boardLeft=GameData.tileOffsets[2]/2;
        // These reverts run on every call, so charSetSize 2 or 4 falls back to 1 on every call
        // while the row stays a multiple of 10.
        if(GameData.charSetSize==2&&GameData.tileRowsA[2]%10==0)
            GameData.charSetSize=1;
        if(GameData.charSetSize==3&&GameData.tileRowsA[2]>20)
            GameData.charSetSize=1;
        if(GameData.charSetSize==4&&GameData.tileRowsA[2]%10==0)
            GameData.charSetSize=1;
        if(GameData.charSetSize==0&&GameData.menuX==0&&Engine.chance(30)==1)
        {
            if(Engine.randomRange(1,3)==0)
            {
                GameData.charSetSize=1;
                // 6 stands for no tile index. The charSetSize 1 block checks for it before
                // indexing tileOffsets.
                GameData.keyRepeat=GameData.tileIndexI;
                if(GameData.fontSize>=2&&GameData.screenWidth==0)
                    GameData.keyRepeat=6;
            } else
            {
                GameData.charSetSize=2;
                if(GameData.tileOffsets[GameData.tileIndexI]<50)
                    updateStage();
                else
                    GameData.keyRepeat=Engine.randomRange(40,43);
                // These overrides run in this order, so the last one that matches decides
                // keyRepeat, even after updateStage.
                if(GameData.sfxVolumeC==1 && GameData.fontSize >= 2 && GameData.screenWidth == 0)
                    GameData.keyRepeat=Engine.randomRange(36,39);
                if(GameData.fontSize<=1 && GameData.screenWidth == 1)
                    GameData.keyRepeat=39;
                if(GameData.sfxVolumeC==1 && GameData.tileWidthC<=19)
                    GameData.keyRepeat=Engine.randomRange(56, 61);                
                GameData.hiScoreE=0;
            }
        }        
        if(GameData.charSetSize==2)
        {
            // While keyRepeat is 18–35, a re-pick happens only on rows that are multiples of 5.
            // Outside that range it happens only when sfxVolumeC is 1. hiScoreE is cleared with
            // every re-pick.
            if(GameData.keyRepeat>=18&&GameData.keyRepeat<=35)
            {
                if(GameData.tileRowsA[2]%5==0)
                    if(GameData.tileOffsets[GameData.tileIndexI]<50){
                        updateStage();
                        GameData.hiScoreE=0;
                    }
                    else{
                        GameData.keyRepeat=Engine.randomRange(40,43);
                        GameData.hiScoreE=0;
                    }
            } else
            if(GameData.sfxVolumeC==1)
                if(GameData.tileOffsets[GameData.tileIndexI]<50){
                    updateStage();
                    GameData.hiScoreE=0;
                }else{
                    GameData.keyRepeat=Engine.randomRange(40,43);
                    GameData.hiScoreE=0;
                }
            if(GameData.sfxVolumeC==1 && GameData.fontSize >= 2&& GameData.screenWidth == 0)
                GameData.keyRepeat=Engine.randomRange(36,39);
            if(GameData.fontSize<=1&& GameData.screenWidth == 1)
                GameData.keyRepeat=39;
            if(GameData.sfxVolumeC==1&& GameData.tileWidthC<=19)
                GameData.keyRepeat=Engine.randomRange(56,61);
        }
        if(GameData.charSetSize==1)
        {
            GameData.charSetSize=1;
            // Re-aims at the current lowest index on every call, and drops back to 0 once that
            // value passes 50.
            GameData.keyRepeat=GameData.tileIndexI;
            if(GameData.fontSize>=2&&GameData.screenWidth==0)
                GameData.keyRepeat=6;
            if(GameData.keyRepeat!=6&&GameData.tileOffsets[GameData.keyRepeat]>50)
                GameData.charSetSize=0;
        }
        // Outside menuX 0–2, charSetSize is forced to 0 unless it is 4.
        if(GameData.menuX!=0&&GameData.menuX!=2&&GameData.charSetSize!=4&&GameData.menuX!=1)
            GameData.charSetSize=0;
        // After timeX changes of tileRowsA[2], menuX alternates: 0 becomes 1 with a period of 8,
        // and 1 becomes 0 with a period of 35. timeY is set one below the current row, so the next
        // call already counts one change if the row has not moved.
        if(GameData.previewSize>=GameData.timeX)
        {
            GameData.timeY=GameData.tileRowsA[2]-1;
            GameData.previewSize=0;
            switch(GameData.menuX)
            {
            case 0:
                GameData.charSetSize=0;
                GameData.menuX=1;
                GameData.timeX=8;
                break;

            case 1:
                GameData.menuX=1;
                if(GameData.menuY==18&&GameData.tileOffsets[GameData.tileIndexI]<50)
                {
                    GameData.charSetSize=2;
                    updateStage();
                }
                GameData.menuX=0;
                GameData.timeX=35;
                setTierFromScore();
                GameData.menuSpacing=0;
                break;

            default:
                break;
            }
        }
        if(GameData.menuX==0&&GameData.moveSound==1&&Engine.chance(15)==1)
        {
            if(GameData.charSetSize==1)
                GameData.charSetSize=0;
            GameData.menuX=2;
            // Builds a profile from cellGap = boardLeft with integer division. For example, 40
            // gives 0, 10, 30, 40, 30, 10. Only entries 0–3 are later read, by scoreY.
            GameData.cellGap=GameData.boardLeft;
            GameData.boardColors[0]=0;
            GameData.boardColors[1]=GameData.cellGap/2/2;
            GameData.boardColors[2]=(GameData.cellGap+GameData.cellGap/2)/2;
            GameData.boardColors[3]=GameData.cellGap;
            GameData.boardColors[4]=(GameData.cellGap+GameData.cellGap/2)/2;
            GameData.boardColors[5]=GameData.cellGap/2/2;
        }
        if(GameData.menuX==0)
            if(GameData.tileOffsets[GameData.tileIndexI]>50)
            {
                // The chance argument depends on the lowest value: 5 above 50, 10 above 30, 15
                // above 15, and 20 otherwise.
                if(Engine.chance(5)==1)
                {
                    GameData.menuX=3;
                    GameScreen.startWalk();
                }
            } else
            if(GameData.tileOffsets[GameData.tileIndexI]>30)
            {
                if(Engine.chance(10)==1)
                {
                    GameData.menuX=3;
                    GameScreen.startWalk();
                }
            } else
            if(GameData.tileOffsets[GameData.tileIndexI]>15)
            {
                if(Engine.chance(15)==1)
                {
                    GameData.menuX=3;
                    GameScreen.startWalk();
                }
            } else
            if(Engine.chance(20)==1)
            {
                GameData.menuX=3;
                GameScreen.startWalk();
            }
        if(GameData.timeX==5&&GameData.menuX==1&&GameData.charSetSize!=4)
            GameData.keyRepeat=GameData.tileIndexI;
        // rowBuffer[0..6] are the timers checked below. They advance only while sfxVolumeC is 1
        // and statG is 2.
        if(GameData.sfxVolumeC==1 && GameData.statG==2)
            for(int i1=0;i1<=6;i1++)
                GameData.rowBuffer[i1]++;

        // Only the first due timer in the order 1, 0, 2, 6 is handled per call, and the others
        // wait. Each handled timer is reset even when its action is skipped.
        if(GameData.phase==-1 && GameData.menuScroll!=1&&GameData.optionIndex!=1&&(GameData.menuX==0||GameData.menuX==1))
        {
            if(GameData.rowBuffer[1]>=GameData.clearBonus+GameData.speedTable[GameData.statA])
            {
                // This start condition, and the ones for the other timers, run only while cursorY
                // and nextPiece are both -1 and holdX is not 247 or 248, so a new action never
                // overlaps a pending one.
                if(GameData.cursorY==-1&&GameData.nextPiece==-1&&GameData.holdX!=247&&GameData.holdX!=248&&GameData.dropSound==1)
                {
                    GameData.cursorY=0;
                    GameData.pieceY=0;
                }
                GameData.rowBuffer[1]=0;
            } else
            if(GameData.rowBuffer[0]>=GameData.levelBonus+GameData.dropTable[GameData.statA])
            {
                if(GameData.combo>=10)
                {
                    if(GameData.cursorY==-1&&GameData.nextPiece==-1&&GameData.holdX!=247&&GameData.holdX!=248&&Engine.randomRange(0,3)==0&&(GameData.menuX==0||GameData.menuX==1))
                    {
                        GameData.menuX=3;
                        GameData.levelY=60;
                        GameData.linesX=106;
                        // holdX 249 with target (60,106). It is handled by the holdX chain in
                        // menuX 3.
                        GameData.holdX=249;
                    }
                    GameData.rowBuffer[0]=0;
                } else
                {
                    GameData.rowBuffer[0]=0;
                }
            } else
            if(GameData.rowBuffer[2]>=GameData.dangerLine+GameData.gravityTable[GameData.statA])
            {
                if(GameData.cursorY==-1&&GameData.nextPiece==-1&&GameData.holdX!=247&&GameData.holdX!=248)
                {
                    // cellGap is reused here as a tile index. It holds the highest index outside 3
                    // when that value lies further above 100 than the lowest lies above 0. For
                    // example, lowest 20 and highest 85 gives 80 < 85, so the highest index is
                    // used.
                    if(100-GameData.tileOffsets[GameData.tileIndexI]<GameData.tileOffsets[GameData.tileIndexK])
                        GameData.cellGap=GameData.tileIndexK;
                    else
                        GameData.cellGap=GameData.tileIndexI;
                    GameData.pieceRot=0;
                    // Values of 70 or more map index 0,1,2,4,5 to pieces 0–4, and values of 30 or
                    // less map them to pieces 5–9. Values from 31 to 69 leave nextPiece at -1.
                    // Index 3 has only the low branch.
                    switch(GameData.cellGap)
                    {
                    case 0:
                        if(GameData.tileOffsets[GameData.cellGap]>=70)
                            GameData.nextPiece=0;
                        else
                        if(GameData.tileOffsets[GameData.cellGap]<=30)
                            GameData.nextPiece=5;
                        break;

                    case 1:
                        if(GameData.tileOffsets[GameData.cellGap]>=70)
                            GameData.nextPiece=1;
                        else
                        if(GameData.tileOffsets[GameData.cellGap]<=30)
                            GameData.nextPiece=6;
                        break;

                    case 2:
                        if(GameData.tileOffsets[GameData.cellGap]>=70)
                            GameData.nextPiece=2;
                        else
                        if(GameData.tileOffsets[GameData.cellGap]<=30)
                            GameData.nextPiece=7;
                        break;

                    case 3:
                        if(GameData.tileOffsets[GameData.cellGap]<=30)
                            GameData.nextPiece=Engine.randomRange(5,8);
                        break;

                    case 4:
                        if(GameData.tileOffsets[GameData.cellGap]>=70)
                            GameData.nextPiece=3;
                        else
                        if(GameData.tileOffsets[GameData.cellGap]<=30)
                            GameData.nextPiece=8;
                        break;

                    case 5:
                        if(GameData.tileOffsets[GameData.cellGap]>=70)
                            GameData.nextPiece=4;
                        else
                        if(GameData.tileOffsets[GameData.cellGap]<=30)
                            GameData.nextPiece=9;
                        break;
                    }
                }
                GameData.rowBuffer[2]=0;
            } else                                                                                       
            if(GameData.rowBuffer[6]>=GameData.idleLimit)
            {
                if(GameData.cursorY==-1&&GameData.nextPiece==-1&&GameData.holdX!=247&&GameData.holdX!=248&&GameData.statA>=1)
                    if(GameData.cellSize==0)
                    {
                        if(Engine.randomRange(0, 1)==0)
                        {
                            GameData.pieceRot=-1;
                            GameData.nextPiece=20;
                            applyStageBonus();
                        }
                    } else
                    {
                        GameData.boardBottom=2;
                    }
                GameData.rowBuffer[6]=0;
            }
        }
        // The pre-increment runs only when every earlier condition holds, because of short-circuit
        // evaluation. pieceY starts at 0 when cursorY is set to 0, so cursorY goes back to -1 on
        // the tenth qualifying call.
        if(GameData.sfxVolumeC==1&&GameData.cursorY==0&&GameData.menuScroll==0&&GameData.dropSound==1&&++GameData.pieceY==10)
            GameData.cursorY=-1;
        // For example, jitterX 1 gives 5+3 = 8.
        if(GameData.holdX==254)
            GameData.panelY=5+Engine.jitterX*3;
        switch(GameData.menuX)
        {
        default:
            break;

        case 3:
            GameData.tileIndexC=Engine.jitterX;
            GameData.tileIndexD=13;
            GameData.tileIndexE=0;
            GameData.tileIndexH=0;
            // titleX is picked from where (titleY, subtitleX) lies relative to the target (levelY,
            // linesX), with a ±2 dead zone on each axis. Near the target row the choice is 2 or 6,
            // near its column 8 or 4, and otherwise 1, 3, 7 or 5 by quadrant.
            if(GameData.titleY>=GameData.levelY-2&&GameData.titleY<=GameData.levelY+2)
            {
                if(GameData.subtitleX>GameData.linesX)
                    GameData.titleX=2;
                else
                    GameData.titleX=6;
            } else
            if(GameData.subtitleX>=GameData.linesX-2&&GameData.subtitleX<=GameData.linesX+2)
            {
                if(GameData.titleY>GameData.levelY)
                    GameData.titleX=8;
                else
                    GameData.titleX=4;
            } else
            if(GameData.subtitleX>GameData.linesX)
            {
                if(GameData.titleY>GameData.levelY)
                    GameData.titleX=1;
                else
                    GameData.titleX=3;
            } else
            if(GameData.titleY>GameData.levelY)
                GameData.titleX=7;
            else
                GameData.titleX=5;
            updatePlayer();
            // holdX values from 246 to 255 are fixed step codes and are not item slots. Only other
            // values index waveSamples.
            if(GameData.holdX==254)
            {
                // 254 leads to 255, and 248 leads to 247. Each retargets to (116,85) and stays in
                // menuX 3 for another walk.
                if(isNear(GameData.levelY,GameData.linesX,GameData.titleY,GameData.subtitleX,5))
                {
                    GameScreen.playSound(791);
                    GameData.clearSound=1;
                    GameData.levelY=116;
                    GameData.linesX=85;
                    GameData.holdX=255;
                    GameData.menuX=3;
                }
            } else
            if(GameData.holdX==253)
            {
                if(isNear(GameData.levelY,GameData.linesX,GameData.titleY,GameData.subtitleX,5))
                    GameData.menuX=5;
            } else
            if(GameData.holdX==255)
            {
                if(isNear(GameData.levelY,GameData.linesX,GameData.titleY,GameData.subtitleX,5))
                {
                    GameData.cellGap=0;
                    GameData.tileHeightA=5;
                }
            } else
            if(GameData.holdX==250)
            {
                if(isNear(GameData.levelY,GameData.linesX,GameData.titleY,GameData.subtitleX,5))
                    GameData.menuX=5;
            } else
            if(GameData.holdX==249)
            {
                if(isNear(GameData.levelY,GameData.linesX,GameData.titleY,GameData.subtitleX,5))
                    GameData.tileStartA=71;
            } else
            if(GameData.holdX==248)
            {
                if(isNear(GameData.levelY,GameData.linesX,GameData.titleY,GameData.subtitleX,5))
                {
                    GameScreen.playSound(791);
                    GameData.clearSound=1;
                    GameData.levelY=116;
                    GameData.linesX=85;
                    GameData.holdX=247;
                    GameData.menuX=3;
                }
            } else
            if(GameData.holdX==247)
            {
                if(isNear(GameData.levelY,GameData.linesX,GameData.titleY,GameData.subtitleX,5))
                {
                    // rowBuffer[4] is cleared here because menuX 7 waits on it against fadeSteps.
                    // holdPiece is then copied into nextPiece.
                    GameData.rowBuffer[4]=0;
                    GameData.menuX=7;
                    GameData.holdPiece=Engine.randomRange(10,15);
                    GameScreen.playSound(791);
                    GameData.holdX=246;
                }
            } else
            if(GameData.waveSamples[GameData.holdX]<=5||GameData.waveSamples[GameData.holdX]>=42)
            {
                if(isNear(GameData.levelY,GameData.linesX,GameData.titleY,GameData.subtitleX,10))
                {
                    GameData.menuX=4;
                    GameData.scoreY=0;
                    GameData.levelX=-1;
                    // levelUpSound keeps the item slot just reached, and every ending branch in
                    // menuX 4 sets it back to -1.
                    GameData.levelUpSound=GameData.holdX;
                }
            } else
            if(GameData.levelY-GameData.endingData[GameData.waveSamples[GameData.holdX]]<=GameData.titleY&&GameData.levelY+GameData.endingData[GameData.waveSamples[GameData.holdX]]>=GameData.titleY&&GameData.linesX-6<=GameData.subtitleX&&GameData.linesX+10>=GameData.subtitleX)
            {
                GameData.menuX=4;
                GameData.levelUpSound=GameData.holdX;
                GameData.scoreY=0;
                GameData.levelX=-1;
                if(GameData.waveSamples[GameData.holdX]>=19&&GameData.waveSamples[GameData.holdX]<=24)
                {
                    // Samples 19–24 and 41 call computeBounds here. restoreBounds runs at step 75
                    // of the 19–21 and 23–24 sequences.
                    computeBounds();
                    GameData.boardTop=0;
                }
                if(GameData.waveSamples[GameData.holdX]==41)
                {
                    computeBounds();
                    GameData.boardTop=0;
                }
            }
            break;

        case 2:
            // menuX 2 lasts six calls, then returns to 0 and resets boardTop.
            if(++GameData.boardTop>=6)
            {
                GameData.boardTop=0;
                GameData.menuX=0;
            }
            setTierFromScore();
            updatePlayer();
            break;

        case 0:
            setTierFromScore();
            updatePlayer();
            break;

        case 4:
            if(GameData.holdX<=240)
            {
                switch(GameData.waveSamples[GameData.holdX])
                {
                default:
                    if(GameData.scoreY>=50)
                    {
                        GameData.menuX=2;
                        GameData.levelUpSound=-1;
                        GameScreen.resetPose();
                    }
                    break;

                case 44:
                case 43:
                case 42:
                    if(GameData.scoreY==1)
                        GameScreen.playSound(804);
                    if(GameData.tileOffsets[0]>50)
                        GameData.menuY=16;
                    else
                        GameData.menuY=17;
                    if(GameData.scoreY==15)
                    {
                        // Each sample 42–44 gets three levelX frames. For example, sample 43 gives
                        // 21 at step 15, 22 at step 25 and 23 at step 30.
                        GameData.levelX=18+(GameData.waveSamples[GameData.holdX]-42)*3;
                        GameData.waveBuffer[GameData.holdX]=2;
                    } else
                    if(GameData.scoreY==25)
                        GameData.levelX=19+(GameData.waveSamples[GameData.holdX]-42)*3;
                    else
                    if(GameData.scoreY==30)
                        GameData.levelX=20+(GameData.waveSamples[GameData.holdX]-42)*3;
                    else
                    if(GameData.scoreY==40)
                    {
                        GameData.levelX=-1;
                        GameData.menuX=0;
                        // 255 marks the item slot as used up, and waveBuffer is cleared with it.
                        GameData.waveSamples[GameData.holdX]=255;
                        GameData.waveBuffer[GameData.holdX]=0;
                        GameScreen.removeItem();
                        GameData.levelUpSound=-1;
                        boostStat();
                        GameScreen.endAction();
                        GameScreen.playSound(804);
                        tryBonus();
                    }
                    break;

                case 41:
                    if(GameData.scoreY==3)
                        GameScreen.playSound(805);
                    if(GameData.scoreY>3)
                    {
                        GameData.menuY=13;
                        GameData.levelX=41;
                        if(Engine.jitterX==0)
                            GameData.subtitleX-=3;
                        else
                            GameData.subtitleX=GameData.blinkPhase;
                    } else
                    {
                        GameData.titleY=GameData.tileRowsB[GameData.scoreY];
                        // blinkPhase keeps the position from step 3, so later steps can snap
                        // subtitleX back to it.
                        GameData.blinkPhase=GameData.subtitleX=GameData.boardColors[GameData.scoreY];
                    }
                    if(GameData.scoreY==50)
                    {
                        GameData.menuX=0;
                        GameData.levelUpSound=-1;
                        GameData.levelX=-1;
                        GameScreen.endAction();
                        GameScreen.resetPose();
                        tryBonus();
                    }
                    break;

                case 39:
                case 38:
                case 37:
                    GameData.levelX=32+Engine.jitterY;
                    GameData.menuY=14;
                    if(GameData.scoreY==50)
                    {
                        GameData.menuX=0;
                        GameData.levelUpSound=-1;
                        GameScreen.endAction();
                        GameScreen.resetPose();
                        tryBonus();
                    }
                    break;

                case 36:
                    GameData.menuY=2;
                    if(GameData.scoreY==50)
                    {
                        GameData.menuX=0;
                        GameData.levelUpSound=-1;
                        GameScreen.endAction();
                        GameScreen.resetPose();
                        tryBonus();
                    }
                    break;

                case 34:
                    GameData.levelX=19+Engine.jitterX;
                    GameData.menuY=13;
                    if(GameData.scoreY==1)
                        GameScreen.playSound(806);
                    // fixedLine is assigned only at step 5, because the && short-circuits. When it
                    // draws 0 and piecePointsA is 0, a walk to (60,100) starts with holdX 253,
                    // which leads to menuX 5 on arrival.
                    if(GameData.scoreY==5 && (GameData.fixedLine = Engine.randomRange(0, 3))==0 &&GameData.piecePointsA==0)
                    {
                        GameData.piecePointsB=1;
                        GameData.cellGap=0;
                        GameData.tileWidthB=0;
                        GameData.tileWidthA=0;
                        GameData.tileHeightA=6;
                        GameData.menuX=3;
                        GameData.levelY=60;
                        GameData.linesX=100;
                        GameData.holdX=253;
                    }
                    if(GameData.scoreY==50)
                    {
                        GameData.menuX=0;
                        GameData.levelUpSound=-1;
                        GameScreen.endAction();
                        GameScreen.resetPose();
                        tryBonus();
                    }
                    break;

                case 32:
                    if(GameData.scoreY==1)
                        GameScreen.playSound(805);
                    GameData.menuY=13;
                    GameData.levelX=17+Engine.jitterX;
                    if(GameData.scoreY>=50)
                    {
                        GameData.menuX=0;
                        GameData.levelUpSound=-1;
                        GameScreen.endAction();
                        GameScreen.resetPose();
                        tryBonus();
                    }
                    break;

                case 31:
                    if(GameData.scoreY==1)
                        GameScreen.playSound(805);
                    GameData.menuY=13;
                    if(Engine.jitterX==1)
                        GameData.levelX=15;
                    else
                        GameData.levelX=-1;
                    if(GameData.scoreY>=50)
                    {
                        GameData.menuX=0;
                        GameData.levelUpSound=-1;
                        GameScreen.endAction();
                        GameScreen.resetPose();
                        tryBonus();
                    }
                    break;

                case 29:
                case 30:
                    if(GameData.scoreY==0)
                    {
                        GameScreen.refreshItems();
                        GameScreen.playSound(796);
                        if(GameData.waveSamples[GameData.holdX]==29)
                            GameData.levelX=13;
                        if(GameData.waveSamples[GameData.holdX]==30)
                            GameData.levelX=14;
                        if(GameData.tileOffsets[0]>50)
                            GameData.menuY=16;
                        else
                            GameData.menuY=17;
                        // Scans tileFlags from 0 to 2+(rotateSound-1)*5; for example, rotateSound
                        // 2 gives 0–7. 255 marks an empty entry, and soundFlag becomes 1 at the
                        // first filled one.
                        for(int i1=0;i1<=2+(GameData.rotateSound-1)*5;i1++)
                        {
                            if(i1==2+(GameData.rotateSound-1)*5 && GameData.tileFlags[i1]==255 )
                                GameData.soundFlag=0;
                            if(GameData.tileFlags[i1]!=255)
                            {
                                GameData.soundFlag=1;
                                break;
                            }
                        }

                    }
                    if(GameData.scoreY==4)
                    {
                        for(int i1=0;i1<=2+(GameData.rotateSound-1)*5;i1++)
                        {
                            if(GameData.tileIndexI==3)
                            {
                                if(GameData.tileFlags[i1]!=255) {
                                    // While tileIndexI is 3, only an entry whose bannerData
                                    // hundreds digit is 4 is taken.
                                    if(GameData.bannerData[GameData.waveSamples[GameData.tileFlags[i1]]]/100==4) {
                                        GameData.waveBuffer[GameData.tileFlags[i1]]=1;
                                        GameData.waveMix[GameData.tileFlags[i1]]=GameData.titleY;
                                        GameData.waveEnvelope[GameData.tileFlags[i1]]=GameData.subtitleX;
                                        // Splits bannerData into holdY (value mod 100) and scoreX
                                        // (value / 100). For example, 437 gives holdY 37 and
                                        // scoreX 4.
                                        GameData.holdY=GameData.bannerData[GameData.waveSamples[GameData.tileFlags[i1]]]-(GameData.bannerData[GameData.waveSamples[GameData.tileFlags[i1]]]/100)*100;
                                        GameData.scoreX=GameData.bannerData[GameData.waveSamples[GameData.tileFlags[i1]]]/100;
                                        GameData.soundFlag=1;
                                        break;
                                    } else {
                                        GameData.levelX=-1;
                                        GameData.soundFlag=0;
                                    }
                                }
                            } else {
                                if(GameData.tileFlags[i1]!=255) {
                                    GameData.waveBuffer[GameData.tileFlags[i1]]=1;
                                    GameData.waveMix[GameData.tileFlags[i1]]=GameData.titleY;
                                    GameData.waveEnvelope[GameData.tileFlags[i1]]=GameData.subtitleX;
                                    GameData.holdY=GameData.bannerData[GameData.waveSamples[GameData.tileFlags[i1]]]-(GameData.bannerData[GameData.waveSamples[GameData.tileFlags[i1]]]/100)*100;
                                    GameData.scoreX=GameData.bannerData[GameData.waveSamples[GameData.tileFlags[i1]]]/100;
                                    GameData.soundFlag=1;
                                    break;
                                }
                            }
                        }
                    }else if(GameData.scoreY == 6) {
                        if(GameData.soundFlag==1) {
                            // Switches to the item held in tileFlags[0] and empties that entry.
                            // The increment after the switch makes the next step 1.
                            GameData.holdX=GameData.tileFlags[0];
                            GameData.scoreY=0;
                            GameData.levelX=-1;
                            GameData.soundFlag=0;
                            GameData.tileFlags[0]=255;
                        }else {
                            GameData.levelX=-1;
                            GameData.soundFlag=0;
                            GameData.menuY=21;
                        }
                    } else
                        GameData.menuY=21;
                    if(GameData.scoreY==50)
                    {
                        GameData.menuX=0;
                        GameData.menuY=21;
                        GameData.levelUpSound=-1;
                        GameScreen.endAction();
                        GameScreen.resetPose();
                    }
                    break;

                case 27:
                case 28:
                    GameData.menuY=13;
                    if(GameData.scoreY<4)
                    {
                        // Each sample 27/28 uses a block of three frames. For example, sample 28
                        // at step 2 with jitterX 1 gives 35+3+1 = 39.
                        GameData.levelX=35+(GameData.waveSamples[GameData.holdX]-27)*3+Engine.jitterX;
                    } else if(GameData.scoreY<8)
                    {
                        GameData.levelX=7+(GameData.waveSamples[GameData.holdX]-27)*3+Engine.jitterX;
                        GameData.blinkPhase=8;
                    } else
                    {
                        // A new blinkPhase from 8 to 12 is drawn only when jitterZ is 0. 10 is
                        // remapped to 35 and 11 to 37, and only 35 adds the jitter.
                        if(Engine.jitterZ==0)
                            GameData.blinkPhase=Engine.randomRange(8,12);
                        if(GameData.blinkPhase==10)
                            GameData.blinkPhase=35;
                        if(GameData.blinkPhase==11)
                            GameData.blinkPhase=37;
                        if(GameData.blinkPhase==35)
                            GameData.levelX=GameData.blinkPhase+(GameData.waveSamples[GameData.holdX]-27)*3+Engine.jitterX;
                        else
                            GameData.levelX=GameData.blinkPhase+(GameData.waveSamples[GameData.holdX]-27)*3;
                    }
                    if(GameData.scoreY==50)
                    {
                        GameData.menuX=0;
                        GameData.menuSpacing=0;
                        GameData.levelUpSound=-1;
                        GameScreen.endAction();
                        GameScreen.resetPose();
                        tryBonus();
                    }
                    break;

                case 23:
                case 24:
                    if(GameData.scoreY==3)
                        GameScreen.playSound(802);
                    // Sound 802 plays at step 3 and on every later multiple of 20.
                    if(GameData.scoreY!=0&&GameData.scoreY%20==0)
                        GameScreen.playSound(802);
                    if(GameData.scoreY==35&&Engine.randomRange(0,4)==1)
                        GameScreen.playSound(793);
                    if(GameData.scoreY==70&&Engine.randomRange(0,4)==1)
                        GameScreen.playSound(803);
                    if(GameData.scoreY<=3)
                    {
                        GameData.levelX=-1;
                        GameData.menuY=0;
                        GameData.titleY=GameData.tileRowsB[GameData.scoreY];
                        GameData.subtitleX=GameData.boardColors[GameData.scoreY];
                    } else
                    if(GameData.scoreY>3&&GameData.scoreY<=74)
                    {
                        GameData.menuY=8;
                        // For example, sample 24 with jitterX 0 gives (24-23)*2+3 = 5.
                        GameData.levelX=(GameData.waveSamples[GameData.holdX]-23)*2+3+Engine.jitterX;
                    } else
                    if(GameData.scoreY==75)
                        restoreBounds();
                    else
                    if(GameData.scoreY>=76&&GameData.scoreY<=79)
                    {
                        GameData.levelX=-1;
                        GameData.menuY=0;
                        // Steps 76–79 replay the first four positions from steps 0–3.
                        GameData.titleY=GameData.tileRowsB[GameData.scoreY-76];
                        GameData.subtitleX=GameData.boardColors[GameData.scoreY-76];
                    }
                    if(GameData.scoreY==80)
                    {
                        GameData.menuX=0;
                        GameData.levelUpSound=-1;
                        GameScreen.endAction();
                        GameScreen.playSound(803);
                        tryBonus();
                    }
                    break;

                case 22:
                    if(GameData.scoreY==3)
                        GameScreen.playSound(802);
                    if(GameData.scoreY!=0&&GameData.scoreY%20==0)
                        GameScreen.playSound(802);
                    if(GameData.scoreY==35&&Engine.randomRange(0,4)==1)
                        GameScreen.playSound(793);
                    if(GameData.scoreY==70&&Engine.randomRange(0,4)==1)
                        GameScreen.playSound(803);
                    if(GameData.scoreY<=3)
                    {
                        GameData.levelX=-1;
                        GameData.menuY=0;
                        GameData.titleY=GameData.tileRowsB[GameData.scoreY];
                        GameData.subtitleX=GameData.boardColors[GameData.scoreY];
                        GameData.menuSpacing=0;
                        GameData.menuSpacing=0;
                    }
                    if(GameData.scoreY>3&&GameData.scoreY<=74)
                    {
                        // For sample 22 this gives 3-2+jitterX, so 1 or more.
                        GameData.levelX=3+(GameData.waveSamples[GameData.holdX]-23)*2+Engine.jitterX;
                        GameData.menuY=8;
                    } else
                    if(GameData.scoreY<=79)
                        GameData.levelX=-1;
                    else
                    if(GameData.scoreY==80)
                    {
                        GameData.menuX=0;
                        GameData.levelUpSound=-1;
                        GameScreen.endAction();
                        GameScreen.playSound(803);
                        tryBonus();
                    }
                    break;

                case 19:
                case 20:
                case 21:
                    if(GameData.scoreY==3)
                        GameScreen.playSound(802);
                    if(GameData.scoreY!=0&&GameData.scoreY%20==0)
                        GameScreen.playSound(802);
                    if(GameData.scoreY==35&&Engine.randomRange(0,4)==1)
                        GameScreen.playSound(793);
                    if(GameData.scoreY==70&&Engine.randomRange(0,4)==1)
                        GameScreen.playSound(803);
                    if(GameData.scoreY<=3)
                    {
                        GameData.menuY=0;
                        GameData.titleY=GameData.tileRowsB[GameData.scoreY];
                        GameData.subtitleX=GameData.boardColors[GameData.scoreY];
                    } else
                    if(GameData.scoreY>3&&GameData.scoreY<=74)
                        GameData.menuY=8;
                    else
                    if(GameData.scoreY==75)
                        restoreBounds();
                    else
                    if(GameData.scoreY>=76&&GameData.scoreY<=79)
                    {
                        GameData.menuY=0;
                        GameData.titleY=GameData.tileRowsB[GameData.scoreY-76];
                        GameData.subtitleX=GameData.boardColors[GameData.scoreY-76];
                    }
                    if(GameData.scoreY==80)
                    {
                        GameData.menuX=0;
                        GameData.levelUpSound=-1;
                        GameScreen.endAction();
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
                    if(GameData.scoreY==1)
                    {
                        if(GameData.waveSamples[GameData.holdX]!=1&&GameData.waveSamples[GameData.holdX]<4)
                            GameScreen.playSound(804);
                        else
                            GameScreen.playSound(804);
                    }
                    if(GameData.tileOffsets[0]>50)
                        GameData.menuY=16;
                    else
                        GameData.menuY=17;
                    if(GameData.scoreY==15)
                    {
                        // Samples 0–5 use three frames each. For example, sample 2 gives 6, 7 and
                        // 8.
                        GameData.levelX=GameData.waveSamples[GameData.holdX]*3;
                        GameData.waveBuffer[GameData.holdX]=2;
                    } else
                    if(GameData.scoreY==25)
                        GameData.levelX=1+GameData.waveSamples[GameData.holdX]*3;
                    else
                    if(GameData.scoreY==30)
                        GameData.levelX=2+GameData.waveSamples[GameData.holdX]*3;
                    else
                    if(GameData.scoreY==40)
                    {
                        GameData.levelX=-1;
                        GameData.menuX=0;
                        GameData.waveSamples[GameData.holdX]=255;
                        GameData.waveBuffer[GameData.holdX]=0;
                        GameScreen.removeItem();
                        GameData.levelUpSound=-1;
                        boostStat();
                        GameScreen.endAction();
                        GameScreen.refreshItems();
                        GameScreen.playSound(804);
                        tryBonus();
                    }
                    break;
                }
                // The increment comes after the switch, so each sequence sees scoreY 0 on its
                // first step. A case that sets scoreY to 0 resumes at step 1 on the next call.
                GameData.scoreY++;
            }
            // Backstop: while holdX is 240 or below, any menuX 4 sequence that has not ended
            // itself by step 115 returns to 0.
            if(GameData.scoreY>=115)
                GameData.menuX=0;
            break;
        }
        if(GameData.menuX==6)
        {
            if(GameData.rowBuffer[3]>=GameData.penaltyPoints)
            {
                GameData.tileHeightA=0;
                GameData.menuX=0;
                GameData.clearSound=1;
                // 114 and 84 are the same pair written to tileWidthA and tileWidthB at the start
                // of the method.
                GameData.titleY=114;
                GameData.subtitleX=84;
                GameData.menuX=0;
                GameData.holdX=0;
                GameScreen.playSound(791);
                // colCounts[6] becomes 1 on the setCounters(0,0,95) path, so that path runs at
                // most once. The other path leaves it 0.
                if(GameData.colCounts[6]==0&&Engine.randomRange(0, 1)==0)
                    if(GameData.lockSound>=1)
                    {
                        setCounters(0, 0, 95);
                        GameData.rowCounts[6]=1;
                        GameData.colCounts[6]=1;
                    } else
                    {
                        setCounters(0, 1, 98);
                    }
            }
        } else
        if(GameData.menuX==7)
        {
            if(GameData.rowBuffer[4]>=GameData.fadeSteps)
            {
                GameData.tileHeightA=0;
                GameData.menuX=0;
                GameScreen.playSound(791);
                GameData.clearSound=1;
                GameData.titleY=114;
                GameData.subtitleX=84;
                GameData.menuX=0;
                GameData.holdX=0;
                GameData.pieceRot=0;
                GameData.nextPiece=GameData.holdPiece;
                applyStageBonus();
            }
        } else if(GameData.menuX==8)
        {
            if(GameData.rowBuffer[5]>=GameData.flashFrames)
            {
                GameData.tileHeightA=0;
                GameData.menuX=0;
                GameScreen.playSound(791);
                GameData.clearSound=1;
                GameData.titleY=114;
                GameData.subtitleX=84;
                GameData.menuX=0;
                GameData.holdX=0;
            }
        }else if(GameData.menuX==9)
        {
            // menuX 8 and 9 both wait on rowBuffer[5] against flashFrames.
            if(GameData.rowBuffer[5]>=GameData.flashFrames)
            {
                GameData.tileHeightA=0;
                GameData.menuX=0;
                GameScreen.playSound(791);
                GameData.clearSound=1;
                GameData.titleY=114;
                GameData.subtitleX=84;
                GameData.menuX=0;
                GameData.holdX=0;
            }
        }
        // This runs on every call while the mean stays at 5 or below, so sound 789 repeats each
        // call.
        if(GameData.tileWidthC<=5)
        {
            GameData.tipIndex=737;
            GameData.replayLength=1;
            GameData.replayIndex=0;
            GameData.tileHeightA=7;
            GameScreen.playSound(789);
        }
        if(GameData.holdX==255)
            GameData.clearSound=1;
        if(GameData.holdX==247)
            GameData.clearSound=1;
        // Checked last, so menuX 7 overrides the holdX-based sets just above.
        if(GameData.menuX==7)
            GameData.clearSound=0;
        clampStats();
        if(GameData.menuX==0 && GameData.tileRowsA[2] % 20 == 0 && GameData.eventFlag==0 && GameData.phase!=0 && GameData.phase!=1 && GameData.phase!=2)
        {
            // eventFlag 1 stops this from firing again until something clears it. The row test
            // also has to hit a multiple of 20.
            GameData.eventFlag=1;
            GameData.phase=9;
            if(Engine.randomRange(0, 2)==0)
                GameData.eventValue=Engine.randomRange(6, 24);
            else
                GameData.eventValue=Engine.randomRange(0, 6);
            GameData.hiScoreE=0;
        }
    }
}
