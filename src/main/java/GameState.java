/**
 * Holds the game's shared state in package-private static fields, with no instance data. The
 * static initializer sets the tuning numbers and sizes the working arrays, in textual order.
 * loadTables then fills the colour palette and the item tables from numbered resources. The
 * constructor rewrites several palette-index arrays into packed RGB colours through that palette,
 * so loadTables must run before a GameState is built. shiftRight and shiftLeft move a coordinate
 * by a fixed step that a direction code selects.
 */
class GameState {

    static boolean cheatMode;
    static String hyperLink;
    /**
     * A flat table of ints. Being final fixes only the reference, so its elements can still be
     * overwritten. It is filled by its own initializer, which runs before the static block below
     * because static initializers run in textual order.
     */
    static final int[] rectTable = new int[]{1, 1, 119, 110, 1, 114, 119, 143, 37, 114, 53, 131, 5, 3, 11, 10, 16777198, 0, 0, 110,
            100, 16769152, 3, 2, 47, 38, 16764040, 3, 55, 107, 63, 16764040, 3, 64, 59, 97, 16777164, 64, 64, 107, 97,
            0, 3, 10, 105, 10, 8947848, 48, 19, 105, 19, 8947848, 48, 28, 105, 28, 8947848, 48, 37, 105, 37, 16744448,
            3, 63, 63, 63, 16744448, 3, 72, 63, 72, 16744448, 3, 81, 63, 81, 16744448, 3, 90, 63, 90, 16744448, 59, 63,
            59, 97, 16764057, 64, 63, 107, 63, 16764057, 64, 72, 107, 72, 16764057, 64, 81, 107, 81, 16764057, 64, 90,
            107, 90, 12632256, 8, 0, 116, 6, 12632256, 0, 7, 11, 97, 12632256, 112, 8, 120, 97};
    /**
     * Holds 256 packed RGB colours that loadTables builds from three bytes each: red in bits 16 to
     * 23, green in bits 8 to 15 and blue in bits 0 to 7. It stays null until loadTables runs, so
     * remapColors, and with it the constructor, throws NullPointerException if called earlier.
     */
    static int[] colorPalette;
    static int normalFontSet;
    static int menuFontSet;
    static int lineCount;
    /**
     * The distance that shiftRight and shiftLeft add or subtract for each direction code they
     * match. The static block sets it to 4.
     */
    private static int shiftStep;

    static int itemCapacity;

    /**
     * Starting values for the six entries of decayTimers row 0. That array copies them when the
     * static block runs, so assigning these fields afterwards does not change decayTimers.
     */
    private static int decayPeriod0;
    private static int decayPeriod1;
    private static int decayPeriod2;
    private static int decayPeriod3;
    private static int decayPeriod4;
    private static int decayPeriod5;

    static int targetCapacity;
    static int lightCost;
    static int firstRecordLimit;
    static int secondRecordLimit;
    static int questTipTime;
    static int outingInterval;
    static int phoneInterval;
    static int visitorInterval;
    static int carriedAwayTime;
    static int outingTime;
    static int storyAwayTime;
    static int thiefInterval;
    static int decayLevelPeriod;
    static int[] eventTimers;
    static int[] phoneDelays;
    static int[] visitorDelays;
    static int[] outingDelays;
    static int[][] eventChances;
    static int hiScoreA, hiScoreB, levelUpTimer, reputation, messageTimer, questOffer;
    static int[] bestScores;
    static int level, levelUpNotice, bonusDivisor, questNotice, quest, questScore, noticeState;
    static int questProgress, roomTipIndex, statJ, milestonesShown, lastQuest;
    static byte[] playCounters;
    static int playLog;
    /**
     * Starts at -1 instead of Java's default 0. selectedSlot, lastSound, pendingSound, both soft
     * keys, animBase and eventStep start at -1 as well. Code that tests these against 0 must allow
     * for the negative start.
     */
    static int phoneState = -1;
    static int pieceX;
    static int ringTime;
    static int visitorTimer;
    static int visitorId;
    static int nextVisitorId;
    static int firstTheftDone;
    static int viewLeft;
    static int viewTop;
    static int viewRight;
    static int viewBottom;
    static int centerX;
    static int centerY;
    static int frameCycle5;
    static int frameCycle9;
    static int frameCycle10;
    static int frameCycle12;
    static int frameCycle15;
    static int frameCycle18;
    static int heldKey;
    static int frameCounter;
    static int inputDelay;
    static int repeatDelay;
    static int repeatRate;
    static int[][] decayTimers;
    static int[] growthItems;
    static int[] growthStarts;
    static int roomTheme;
    static int orderMenuOpen;
    static int storageOpen;
    static int foodInStorage;
    static int gameMode;
    static int effectVolume;
    static int darkness;
    static int dayPhase;
    static int lightOn;
    static int screenHeight;
    static int viewOffsetX;
    static int viewOffsetY;
    static int actionFrameBase;
    static int animPhase;
    /**
     * Being volatile, a write from one thread is seen by reads on another. It is the only volatile
     * field here, and compound updates such as ++ on it are still not atomic.
     */
    static volatile int gameSpeed;
    static int volume;
    static int flashLevel;

    static int selectedSlot = -1;
    static int slotCount;
    static int saveExists;

    static int lastSound = -1;
    static int pendingSound = -1;
    static boolean musicLooping = false;
    static int hiScoreSlot;
    static int nameIndex;
    static int crawlHeight;
    static int crawlScroll;
    static int crawlWindow;
    static int crawlState;
    static int speechType;
    static int speechId;
    static int bubbleX;
    static int bubbleY;
    static int storyImage;
    static int storyPage;
    static int revealCount;
    static int storyMode;
    static int[] collection;
    static int[] eventsDone;
    static int slotIndex;
    static int deliveryStep;
    static int bathStep;
    static int doorOpen;
    static int miniGame2Unlocked;
    static int storageSize;
    static int phoneOwned;
    static int miniGame3Unlocked;
    static int miniGame4Unlocked;
    static int actionSlot;
    static int walkDirection;
    static int petX;
    static int petY;
    static int subtitleY;
    static int petState;
    static int animState;
    static int frameIndex;
    static int panelX;
    static int panelY;
    static int dayPhaseTimer;
    static int assetValue;
    static int eventTimerGate;
    static int tourStep;
    static int idleCounter;
    static int targetSlot;
    static int bonusPoints;
    static int targetCategory;
    static int actionStep;
    static int actionFrame;
    static int walkTargetX;
    static int walkTargetY;
    static int linesY;
    static int idlePeriod;
    static int idleSecond;
    static int messageX;
    static int messageY;
    static int[] waypointsY;
    static int jumpStep;
    static int jumpHeight;
    static int[] waypointsX;
    static int money;
    static int eventResult;

    static int theftGuard;
    static int tabIndex;
    static int menuItemMax;
    static int subMenu;
    static int menuCursor;
    static int listRow;
    static int highlightColor;
    static int textColor;
    static int menuColor;
    static int moveSpan;
    static int returnY;
    static int returnX;
    static int flashColor;
    static int expShown;
    static int borderColor;
    static int frameColor;
    static int barIndex;
    static int strokeWidth;

    static int barTimer;
    static int tipIndex;
    static int shopHint;
    static int zoomLevel;
    static int zoomTarget;
    static int rotationAngle;
    static int meterTimer;
    static int tweenTime;
    static int listOffset;
    static String formatted;
    static int[] clockValues;
    static int[] startDate;
    static int[] lastPlayed;
    static int resultTimer;
    static int selectedItem;
    static int faceState;
    static int faceFrame;
    static int faceExtra;
    static int faceMark;
    static int faceStyle;
    static int faceMood;
    static int lowestStat;
    static int highestStat;
    static int highestStatExcept3;
    static int extremeStat;
    static int[] petStats;
    static int popup;
    static int pauseMenu;
    static int tileStartC;
    static int tileStartD;
    static int[] storageSlots;
    static int animX;
    static int animY;
    static int statAverage;
    static int roomMode;
    static int tileHeightB;
    static int tileHeightC;
    static int tileSpacingA;
    static int tileSpacingB;
    static int subCursor;
    static int tileSpacingD;
    static int tileSpacingE;
    static int tileSpacingF;
    static int tileSpacingG;

    static int[] itemIds;
    static int[] itemPlacement;
    static int[] itemX;
    static int[] itemY;
    static int lastSecond, second, secondChanged, lastMinute, minute, minuteChanged;
    static int lastHour, hour, hourChanged, dialogOpen, dialogTimer, dialogId;
    static int decayLevel, decayLevelTimer, growthClock, miniSpeed, miniX, miniY;
    static int miniDirection, miniHit, miniTargetX, miniTargetY, sfxStartE, sfxStartF;
    static int sfxEndA, miniState, miniPos, miniCount, miniTicks, miniPetFrame, swingTimer;
    static int[] cardValues;
    static int[] cardPartners;
    static int[] cardFrames;
    static int[] cardStates;
    static int[] conveyorVariants;
    static int[] conveyorItems;
    static int[] conveyorWanted;
    /**
     * The element types bound what these arrays hold: -32768 to 32767 for the two coordinate
     * arrays and -128 to 127 for the frames. Larger values wrap when cast down. All three arrays
     * get 400 entries in the static block.
     */
    static short[] trailX;
    static short[] trailY;

    static byte[] trailFrames;

    static int[] targetPosX;
    static int[] targetPosY;
    static int[] targetStates;
    static int[] targetSpeeds;
    static int[] targetTurnTimers;
    static int[] targetAges;

    static int runnerTurn;
    static int miniPick;
    static int miniLevel;
    static int levelUpCount;
    static int miniScore;
    static int cardsLeft;
    static int miniSeconds;
    static int lineTension;
    static int miniPower;
    static int lateSpawnCount;

    static int[] cardShowTimes;
    static int[] cardPlayTimes;
    static int[] conveyorSpeeds;
    static int[] conveyorSpawnPeriods;
    static int[] obstacleChances;
    static int[] conveyorLevelGoals;
    static int[] conveyorStartX;
    static int[] obstacleStartShifts;
    static int[] poseRollPeriods;
    static int[] swingPeriods;
    static int[] powerColors;
    static int[] powerSteps;

    static int leadPatternA;
    static int leadPatternB;
    static int padPatternA;
    static int miniMessage;
    static int firstPrize;
    static int secondPrize;

    static String saveFileName;
    static String configFileName;
    static int[][] pointTable;
    static int[][] bonusTable;
    static int[] statColors;
    static int[][] barColors;
    static int[][] scenePalettes;
    static int[][] colorPresets;
    static int[] albumPalette;
    static int[][] categoryPalettes;
    static int[][] bgColors;
    static int[][] chapterPalettes;
    static int[] questCleared;
    static int[] questRewards;
    static int[] offerConditions;
    static int[] offerHeadings;
    static int[] offerLevels;
    static int[] itemLayer;
    static int[] levelThresholds;

    /**
     * These item tables are filled by loadTables from resources 773 to 781, one int array each.
     * They stay null until it runs.
     */
    static int[] itemCategory;
    static int[] itemPlaceable;
    static int[] itemPrices;
    static int[] itemRequiredLevel;
    static int[] itemFootOffsets;
    static int[] itemHalfWidths;
    static int[] itemJobs;
    static int[] itemStandOffsets;
    static int[] itemReachRanges;
    static int leftSoftKey = -1;
    static int rightSoftKey = -1;

    static int[] itemSprites;
    static int[] itemAnimSprites;
    static int[] itemOverlaySprites;
    static int[] itemShadowSprites;
    static int[] petActionSprites;
    static int[] bathSprites;
    static int[] petSprites;
    static int[] faceSprites;
    static int[] petEffectSprites;
    static int[] petSpecialSprites;
    static int[] accessorySprites;
    static int[] eventBodySprites;
    static int[] eventFrameSprites;
    static int[] eventFaceSprites;
    static int[] eventDetailSprites;
    static int[] eventPropSprites;
    static int[] eventEffectSprites;
    static int[] cutsceneSprites;
    static int[] endingSprites;
    static int[] hudSprites;
    static int[] leftFrameSprites;
    static int[] rightFrameSprites;
    static int[] topFrameSprites;

    static int[] bubbleSprites;
    static int[] overlaySprites;
    static int[] categorySprites;

    static int[] tabIcons;
    static int[] miniHudSprites;
    static int[] dialogSprites;
    static int[] deliverySprites;

    static int[] shopSprites;
    static int[] barIcons;

    static int[] albumSprites;

    static int[] categoryIcons;

    static int[] cornerSprites;

    static int[] raceSprites;

    static int[] runnerSprites;
    static int[] trailSprites;

    static int[] cardFaceSprites;

    static int[] cardSprites, fieldSprites, catcherSprites, conveyorSprites, conveyorItemSprites, fallSprites, sceneSprites, reelTargetSprites;

    static int[] shooterSprites;

    static int[] cloudSprites;

    static int[] playerSprites, targetSprites, splashSprites;

    /**
     * The screens' own cursors, timers, flags and counters, one name each; prizeCaps holds the
     * prize caps per player level.
     */
    static int alreadyOwned;
    static int animBase = -1;
    static int animId;
    static int animTimer;
    static int backgroundType;
    static int barColumn;
    static int barPage;
    static int blinkCount;
    static int blinkOn;
    /**
     * Only row 0 exists, so any other row index throws ArrayIndexOutOfBoundsException. Its six
     * columns run from 1000 to 6000 in steps of 1000.
     */
    static int[][] prizeCaps = {{1000, 2000, 3000, 4000, 5000, 6000}};
    static int choiceCursor;
    static int clock;
    static int clockMark;
    static int colorCount;
    static int corners;
    static int daysAway;
    static int deliveryState;
    static int diplomaFlag;
    static int effectFrame;
    static int effectVisible;
    static int eventAmount;
    static int eventMessage;
    static int eventRoll;
    static int eventStep = -1;
    static int eventType;
    static int expTimer;
    static int fixedLine;
    static int foodType;
    static int frameTimer;
    static int fuelLevel;
    static int gameTime;
    static int gas;
    static int gemCount;
    static int ghostMode;
    static int glowStyle;
    static int greetingFlags;
    static int helpMessage;
    static int helpOpen;
    static int helperAction;
    static int helperPose;
    static int highlightIndex;
    static int highlightType;
    static int hintOffset;
    static int hitFlag;
    static int introMarkStep;
    static int introStep;
    static int introTimer;
    static int levelClearX;
    static int linkCount;
    static int menuAnim;
    static int miniFall;
    static int[] miniGameLocked = new int[5];
    static int miniPowerTick;
    static int miniRow;
    static int miniSpeedX;
    static int miniSpeedY;
    static int miniTime;
    static int motionMode;
    static int noteLength2;
    /**
     * Created with length 0, so any indexed access throws until code assigns longer arrays.
     * objectCount also starts at 0.
     */
    static int[] objSprites = new int[0];
    static int[] objType = new int[0];
    static int[] objX = new int[0];
    static int[] objY = new int[0];
    static int objectCount;
    /**
     * Starts at 255 instead of 0. The card arrays have only 20 slots, indexes 0 to 19, so 255 lies
     * outside their index range.
     */
    static int openCard = 255;
    static int bounceStep;
    static int pauseCursor;
    static int pausePage;
    static int petAction;
    static int petFrame;
    static int petShiftX;
    static int petTimer;
    static int popupCursor;
    static int popupOpen;
    static int popupX;
    /**
     * popupY starts at 112, while popupX keeps the default 0.
     */
    static int popupY = 112;
    static int[] questGoals;
    static int randomRoll;
    static int requiredJob;
    static int rotorCount;
    static int score;
    static int shopTimer;
    static int sessionsRemaining;
    static int spawnCooldown;
    static int starCount;
    static int startLevel;
    static int barShown;
    static int swapId;
    static int swapX;
    static int swapY;
    static int ticketCount;
    static int timer;
    static int tutorialSeen;
    static int type;
    static int upgrade;
    static int[] today;
    static int[][] spriteColors;

    /**
     * Reads colorPalette, so loadTables must have run first. The arrays are static and rewritten
     * in place, so construction must happen once per load. A second pass would look up RGB values
     * as indexes, and most of them exceed 255 and throw ArrayIndexOutOfBoundsException.
     */
    GameState() {
        // turn palette indexes in the layout tables into RGB colours
        remapColors(albumPalette);
        remapColors(chapterPalettes[0]);
        remapColors(chapterPalettes[1]);
        remapColors(chapterPalettes[2]);
        remapColors(chapterPalettes[3]);
        remapColors(chapterPalettes[4]);
        remapColors(scenePalettes[0]);
        remapColors(scenePalettes[1]);
        remapColors(scenePalettes[2]);
        remapColors(categoryPalettes[0]);
        remapColors(categoryPalettes[1]);
        remapColors(categoryPalettes[2]);
        remapColors(categoryPalettes[3]);
        remapColors(categoryPalettes[4]);
        remapColors(categoryPalettes[5]);
    }

    /**
     * Replaces each element with the palette entry at that index; for example 86 becomes
     * colorPalette[86]. Every element must be in 0..255. Otherwise ArrayIndexOutOfBoundsException
     * is thrown after the earlier elements have already changed, leaving the array half converted.
     * An empty array is left as it is.
     */
    private static void remapColors(int[] arr) {
        for (int index = 0; index < arr.length; ++index) {
            arr[index] = GameState.colorPalette[arr[index]];
        }
    }

    /**
     * Returns the coordinate moved by shiftStep according to direction. Codes 3, 4 and 5 add it,
     * codes 1, 7 and 8 subtract it, and any other code, such as 0, 2 or 6, returns the coordinate
     * unchanged. With shiftStep 4, shiftRight(3, 10) gives 14 and shiftRight(7, 10) gives 6. Only
     * one branch applies per call, so the move is at most one step.
     */
    static int shiftRight(int direction, int coordinate) {
        if (direction == 4) coordinate += shiftStep;
        else if (direction == 8) coordinate -= shiftStep;
        else if (direction == 1) coordinate -= shiftStep;
        else if (direction == 3) coordinate += shiftStep;
        else if (direction == 5) coordinate += shiftStep;
        else if (direction == 7) coordinate -= shiftStep;
        return coordinate;
    }

    /**
     * Uses the same scheme as shiftRight with a different code set. Codes 5, 6 and 7 add
     * shiftStep, codes 1, 2 and 3 subtract it, and other codes leave the value. Codes 1 and 5 move
     * the same way in both methods, while codes 3 and 7 move in opposite directions: shiftRight(3,
     * 20) is 24, but shiftLeft(3, 20) is 16. Codes 4 and 8 move only in shiftRight, and codes 2
     * and 6 only here.
     */
    static int shiftLeft(int direction, int coordinate) {
        if (direction == 2) coordinate -= shiftStep;
        else if (direction == 6) coordinate += shiftStep;
        else if (direction == 1) coordinate -= shiftStep;
        else if (direction == 3) coordinate -= shiftStep;
        else if (direction == 5) coordinate += shiftStep;
        else if (direction == 7) coordinate += shiftStep;
        return coordinate;
    }

    /**
     * Must run before the constructor, since the constructor reads colorPalette. Each field gets a
     * new array, so calling it again replaces the earlier tables rather than merging with them.
     */
    static void loadTables() {
        byte[] raw = ResourceReader.readBytes(766, null, 0, 0, -1);
        GameState.colorPalette = new int[0x100];
        // palette entries are 3-byte RGB triples following a 5-byte header
        for (int index = 0; index < GameState.colorPalette.length * 3; index += 3) {
            // Entry i reads bytes 5+3i, 6+3i and 7+3i, so raw needs at least 773 bytes or this
            // throws ArrayIndexOutOfBoundsException. The & 0xFF turns each signed byte into 0..255
            // before shifting; without it, a byte such as -1 would sign-extend into the higher
            // bits. The two shifts by 8 equal one shift by 16. For example, bytes 0x12, 0x34 and
            // 0x56 give 0x123456.
            GameState.colorPalette[index / 3] = ((raw[index + 5] & 0xFF) << 8 << 8) + ((raw[index + 6] & 0xFF) << 8) + (raw[index + 7] & 0xFF);
        }
        // Fifteen int tables follow, one for each resource id from 767 to 781. None of these calls
        // reads another table, so their order here carries no dependency.
        GameState.questRewards = ResourceReader.readInts(767);
        GameState.questGoals = ResourceReader.readInts(768);
        GameState.offerConditions = ResourceReader.readInts(769);
        GameState.offerHeadings = ResourceReader.readInts(770);
        GameState.offerLevels = ResourceReader.readInts(771);
        GameState.itemLayer = ResourceReader.readInts(772);
        GameState.itemCategory = ResourceReader.readInts(773);
        GameState.itemPlaceable = ResourceReader.readInts(774);
        GameState.itemPrices = ResourceReader.readInts(775);
        GameState.itemRequiredLevel = ResourceReader.readInts(776);
        GameState.itemFootOffsets = ResourceReader.readInts(777);
        GameState.itemHalfWidths = ResourceReader.readInts(778);
        GameState.itemJobs = ResourceReader.readInts(779);
        GameState.itemStandOffsets = ResourceReader.readInts(780);
        GameState.itemReachRanges = ResourceReader.readInts(781);
        // This asks the JVM to run garbage collection. Java does not guarantee that a collection
        // actually happens.
        System.gc();
    }

    static {
        // Runs once, when the class initializes, after the field initializers declared above it
        // such as phoneState = -1 and prizeCaps. Setting cheatMode to false matches its default.
        GameState.cheatMode = false;
        GameState.normalFontSet = 1;
        GameState.menuFontSet = 2;
        GameState.lineCount = 0;
        shiftStep = 4;
        GameState.itemCapacity = 45;
        decayPeriod0 = 45;
        // Copies the value decayPeriod0 holds at this point (45), so this line must stay after the
        // one above. Later changes to decayPeriod0 do not reach decayPeriod1.
        decayPeriod1 = decayPeriod0;
        decayPeriod2 = 55;
        GameState.decayPeriod3 = 50;
        GameState.decayPeriod4 = 30;
        GameState.decayPeriod5 = 45;
        GameState.targetCapacity = 50;
        GameState.lightCost = 5;
        GameState.firstRecordLimit = 30;
        GameState.secondRecordLimit = 60;
        GameState.questTipTime = 3;
        GameState.outingInterval = 40;
        GameState.phoneInterval = 50;
        GameState.visitorInterval = 40;
        GameState.carriedAwayTime = 15;
        GameState.outingTime = 5;
        GameState.storyAwayTime = 60;
        GameState.thiefInterval = 90;
        GameState.decayLevelPeriod = 750;
        GameState.eventTimers = new int[]{0, 0, 0, 0, 0, 0, 0};
        // All three delay tables and each eventChances row have six entries, so one index from 0
        // to 5 reaches any of them. Each delay table is ascending, ending at 50, 30 and 25.
        GameState.phoneDelays = new int[]{1, 5, 10, 20, 40, 50};
        GameState.visitorDelays = new int[]{1, 5, 10, 15, 20, 30};
        GameState.outingDelays = new int[]{1, 5, 10, 15, 20, 25};
        // In each column the three rows sum to 10: column 0 is 6+3+1 and column 5 is 1+3+6. Row 0
        // falls, row 1 stays at 3 and row 2 rises across the columns.
        GameState.eventChances = new int[][]{{6, 5, 4, 3, 2, 1}, {3, 3, 3, 3, 3, 3}, {1, 2, 3, 4, 5, 6}};
        GameState.bestScores = new int[]{0, 0, 0, 0, 0, 0, 0};
        GameState.playCounters = new byte[10];
        // Reads the six decayPeriod fields at this moment. Row 0 therefore starts as 45, 45, 55,
        // 50, 30, 45, and row 1 as six zeros.
        decayTimers = new int[][]{{decayPeriod0, decayPeriod1, decayPeriod2, decayPeriod3, decayPeriod4, decayPeriod5}, {0, 0, 0, 0, 0, 0}};
        growthItems = new int[]{0, 0, 0, 0, 0};
        growthStarts = new int[]{0, 0, 0, 0, 0};
        collection = new int[]{0, 0, 0, 0, 0, 0, 0};
        eventsDone = new int[]{0, 0, 0, 0, 0, 0, 0};
        waypointsY = new int[]{0, 0, 0, 0, 0, 0};
        waypointsX = new int[]{0, 0, 0, 0, 0, 0};

        int[] zeros9 = {0, 0, 0, 0, 0, 0, 0, 0, 0};
        clockValues = new int[]{0, 0, 0, 0};
        startDate = new int[]{0, 0, 0, 0};
        lastPlayed = new int[]{0, 0, 0, 0};
        today = new int[]{0, 0, 0, 0};
        int[] zeros4b = {0, 0, 0, 0};
        petStats = new int[]{0, 0, 0, 0, 0, 0};
        storageSlots = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
        // These arrays are sized from itemCapacity (45), so itemCapacity must be assigned before
        // this point. Until then the field is 0 and the arrays would be empty.
        itemIds = new int[itemCapacity];
        itemPlacement = new int[itemCapacity];
        itemX = new int[itemCapacity];
        itemY = new int[itemCapacity];
        // The card and conveyor arrays all have length 20, so their valid indexes run from 0 to
        // 19.
        cardValues = new int[20];
        cardPartners = new int[20];
        cardFrames = new int[20];
        cardStates = new int[20];
        conveyorVariants = new int[20];
        conveyorItems = new int[20];
        conveyorWanted = new int[20];
        trailX = new short[400];
        trailY = new short[400];
        trailFrames = new byte[400];
        // The same ordering rule applies here: targetCapacity must already be 50, or these arrays get
        // length 0.
        targetPosX = new int[targetCapacity];
        targetPosY = new int[targetCapacity];
        targetStates = new int[targetCapacity];
        targetSpeeds = new int[targetCapacity];
        targetTurnTimers = new int[targetCapacity];
        targetAges = new int[targetCapacity];
        // cardShowTimes and cardPlayTimes hold 15 entries each, as do poseRollPeriods,
        // swingPeriods and powerSteps below, so an index into them must stay in 0..14.
        cardShowTimes = new int[]{2, 4, 4, 7, 11, 11, 10, 10, 9, 9, 8, 8, 7, 7, 6};
        cardPlayTimes = new int[]{11, 16, 17, 25, 52, 47, 45, 42, 40, 38, 36, 32, 31, 30, 29};
        // The conveyor tables below hold 25 entries each, indexes 0 to 24. Along the index, speed
        // rises from 2 to 16 while the spawn period falls from 17 to 2; for example, index 10
        // gives speed 7 and period 5.
        conveyorSpeeds = new int[]{2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 12, 12, 14, 14, 15, 15, 16, 16};
        conveyorSpawnPeriods = new int[]{17, 12, 12, 9, 9, 7, 7, 6, 6, 5, 5, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3, 3, 3, 2, 2};
        obstacleChances = new int[]{0, 35, 37, 39, 39, 39, 39, 41, 41, 41, 41, 41, 50, 41, 39, 39, 39, 35, 35, 34, 30, 27, 25, 25,
                25};
        // Ascending goals that step by 5 up to 70 at index 14, then by 10 from 80, ending at 170
        // at index 24.
        conveyorLevelGoals = new int[]{0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65, 70, 80, 90, 100, 110, 120, 130, 140, 150,
                160, 170};
        conveyorStartX = new int[]{150, 150, 150, 152, 152, 152, 152, 150, 150, 152, 152, 156, 156, 156, 156, 152, 152, 156, 156,
                152, 152, 147, 147, 156, 156};
        // Every entry is 0 or 1.
        obstacleStartShifts = new int[]{0, 1, 1, 0, 0, 0, 0, 1, 1, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1};
        poseRollPeriods = new int[]{5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        swingPeriods = new int[]{5, 5, 5, 5, 4, 3, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        powerColors = new int[]{3, 47, 51, 109, 132, 141};
        // Falls from 7 to -8 over 15 entries. Indexes 6 and 7 both hold 1, and no entry is 0 or
        // -1, so the sign flips between index 7 (1) and index 8 (-2).
        powerSteps = new int[]{7, 6, 5, 4, 3, 2, 1, 1, -2, -3, -4, -5, -6, -7, -8};
        int[] stepValues = {30, 40, 45, 40, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140};
        // Bare file names with no directory part.
        saveFileName = "jack.sav";
        configFileName = "jack.cfg";
        // pointTable and bonusTable are five rows of six each, and every row is non-decreasing
        // from left to right; for example, pointTable row 0 grows from 200 to 1500.
        pointTable = new int[][]{{200, 300, 500, 700, 1000, 1500}, {200, 300, 400, 400, 400, 500},
                {500, 500, 600, 650, 700, 750}, {3000, 3000, 3000, 4000, 5000, 6000},
                {1000, 1000, 1000, 1000, 1100, 1200}};
        bonusTable = new int[][]{{0, 0, 0, 0, 0, 0}, {0, 0, 100, 200, 300, 400}, {0, 25, 50, 100, 150, 200},
                {100, 200, 300, 400, 500, 600}, {30, 30, 40, 50, 70, 100}};
        // statColors and both barColors rows have six entries, the same count as petStats.
        statColors = new int[]{30, 92, 1, 64, 122, 129};
        barColors = new int[][]{{26, 84, 2, 28, 118, 125}, {108, 127, 92, 99, 127, 131}};
        // Like albumPalette, these three rows of two hold palette indexes until the constructor
        // remaps them, so each value must be in 0..255.
        scenePalettes = new int[][]{{3, 3}, {3, 0}, {3, 2}};
        int[][] layoutIndexes = {{0, 3, 4}, {0, 0, 4}, {0, 2, 4}};
        int[] accentColors = {16711680, 12632256};
        // Seven rows, each made of -1 followed by a value that grows by the same 1052688 from one
        // row to the next. The constructor does not remap these.
        colorPresets = new int[][]{{-1, 5263440}, {-1, 6316128}, {-1, 7368816}, {-1, 8421504}, {-1, 9474192}, {-1, 10526880},
                {-1, 11579568}};
        // This array, and the rows of categoryPalettes and chapterPalettes that the constructor passes
        // to remapColors, hold palette indexes until construction. Each value must be in 0..255,
        // and each array holds RGB values after construction.
        albumPalette = new int[]{86, 133, 51, 129, 121, 138};
        // Seven rows of eight. The even positions hold 0, 1, 107 and 118 in every row, and in row
        // 0 each of these is repeated in the odd position that follows it.
        categoryPalettes = new int[][]{{0, 0, 1, 1, 107, 107, 118, 118}, {0, 82, 1, 108, 107, 25, 118, 89},
                {0, 25, 1, 137, 107, 24, 118, 47}, {0, 92, 1, 0, 107, 82, 118, 118}, {0, 24, 1, 19, 107, 84, 118, 53},
                {0, 82, 1, 51, 107, 22, 118, 25}, {0, 25, 1, 21, 107, 45, 118, 69}};
        // Not passed to the constructor, so these values stay as written.
        bgColors = new int[][]{{0, 134, 107, 126, 108}, {1, 126, 72, 122, 69}};
        // Five rows of fourteen, with 0, 1, 2, 47, 51, 86 and 131 at the even positions of each
        // row. Row 0 repeats each of them, so after remapping each of its pairs holds two equal
        // colours.
        chapterPalettes = new int[][]{{0, 0, 1, 1, 2, 2, 47, 47, 51, 51, 86, 86, 131, 131},
                {0, 134, 1, 126, 2, 121, 47, 82, 51, 86, 86, 122, 131, 130},
                {0, 107, 1, 72, 2, 28, 47, 3, 51, 19, 86, 32, 131, 103},
                {0, 126, 1, 122, 2, 83, 47, 47, 51, 82, 86, 118, 131, 132},
                {0, 108, 1, 69, 2, 22, 47, 16, 51, 17, 86, 25, 131, 104}};
        // The rows differ in length, three of four entries and three of two, so code must check
        // the row before reading its third or fourth column. The constructor leaves these values
        // unchanged.
        spriteColors = new int[][]{{10921638, 10921638, 14277081, 14277081}, {10921638, 13733958, 14277081, 16756566},
                {10921638, 7315618, 14277081, 9882059}, {6579300, 6579300}, {6579300, 10776629}, {6579300, 28024}};
        int[] valueRowA = {166, 217, 209, 255, 111, 150, 100, 164, 0};
        int[] valueRowB = {166, 217, 144, 175, 160, 201, 100, 112, 109};
        int[] valueRowC = {166, 217, 70, 86, 162, 203, 100, 53, 120};
        // Thirty-eight entries, all zero at creation.
        questCleared = new int[38];
        // Seven ascending thresholds from 0 to 100000000. For example, 600000 falls between index
        // 2 (500000) and index 3 (1500000).
        levelThresholds = new int[]{0, 200000, 500000, 1500000, 3000000, 5000000, 100000000};
        // Each sprite array is a run of consecutive ids in ascending order, starting where the
        // previous run stopped. A few ids, such as 475 to 484, fall in no field.
        itemSprites = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26,
                27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44};
        itemAnimSprites = new int[]{45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62};
        int[] idRange71 = {71, 72, 73};
        itemOverlaySprites = new int[]{74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97,
                98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115};
        itemShadowSprites = new int[]{116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126, 127, 128, 129, 130, 131, 132, 133};
        petActionSprites = new int[]{134, 135, 136, 137, 138, 139, 140, 141, 142, 143, 144, 145, 146, 147, 148, 149, 150, 151, 152,
                153, 154, 155, 156, 157, 158, 159, 160};
        bathSprites = new int[]{161, 162, 163, 164, 165, 166, 167, 168, 169, 170, 171, 172, 173, 174};
        petSprites = new int[]{175, 176, 177, 178, 179, 180, 181, 182, 183, 184, 185, 186, 187};
        faceSprites = new int[]{188, 189, 190, 191, 192, 193, 194, 195, 196, 197, 198, 199, 200, 201, 202, 203};
        petEffectSprites = new int[]{204, 205, 206, 207, 208, 209, 210, 211, 212, 213, 214, 215, 216, 217, 218, 219, 220, 221, 222,
                223, 224, 225, 226, 227};
        petSpecialSprites = new int[]{228, 229, 230, 231, 232};
        accessorySprites = new int[]{233, 234, 235, 236, 237, 238, 239, 240, 241, 242, 243};
        eventBodySprites = new int[]{244, 245, 246, 247, 248, 249, 250, 251, 252, 253};
        eventFrameSprites = new int[]{254, 255, 256, 257, 258};
        eventFaceSprites = new int[]{259, 260, 261, 262, 263, 264, 265, 266, 267, 268, 269, 270, 271, 272, 273, 274, 275, 276, 277,
                278, 279, 280};
        eventDetailSprites = new int[]{281, 282, 283, 284, 285, 286, 287, 288, 289, 290, 291, 292, 293, 294, 295, 296, 297, 298, 299,
                300, 301, 302, 303, 304, 305, 306, 307};
        eventPropSprites = new int[]{308, 309, 310, 311, 312, 313, 314, 315, 316, 317, 318, 319, 320, 321, 322, 323, 324, 325, 326,
                327, 328, 329, 330, 331, 332, 333, 334, 335, 336, 337, 338, 339, 340, 341, 342, 343, 344, 345};
        eventEffectSprites = new int[]{346, 347, 348, 349, 350, 351, 352, 353, 354, 355, 356, 357, 358};
        cutsceneSprites = new int[]{359, 360, 361, 362, 363, 364, 365, 366, 367, 368, 369, 370, 371, 372, 373, 374, 375, 376, 377,
                378, 379, 380, 381, 382, 383, 384, 385, 386, 387, 388, 389, 390, 391, 392, 393, 394, 395, 396, 397, 398,
                399, 400, 401, 402, 403, 404, 405, 406, 407, 408, 409, 410, 411, 412, 413, 414, 415, 416, 417, 418, 419};
        endingSprites = new int[]{420, 421, 422};
        hudSprites = new int[]{423, 424, 425, 426, 427, 428, 429, 430, 431, 432, 433, 434, 435, 436, 437};
        int[] idRange438 = {438, 439, 440, 441, 442, 443, 444, 445, 446, 447, 448, 449, 450, 451, 452, 453, 454, 455, 456,
                457, 458, 459};
        leftFrameSprites = new int[]{460, 461, 462, 463};
        rightFrameSprites = new int[]{464, 465, 466, 467};
        topFrameSprites = new int[]{468, 469, 470, 471, 472, 473, 474};
        bubbleSprites = new int[]{485, 486, 487, 488, 489, 490, 491, 492, 493};
        overlaySprites = new int[]{500, 501, 502};
        categorySprites = new int[]{503, 504, 505, 506, 507};
        tabIcons = new int[]{508, 509, 510, 511, 512};
        miniHudSprites = new int[]{513, 514, 515, 516, 517, 518, 519, 520, 521, 522};
        dialogSprites = new int[]{523, 524, 525, 526, 527, 528, 529, 530, 531, 532, 533, 534, 535};
        deliverySprites = new int[]{536, 537, 538, 539};
        shopSprites = new int[]{540, 541, 542, 543, 544, 545, 546};
        barIcons = new int[]{547, 548, 549, 550, 551, 552, 553, 554, 555, 556, 557, 558};
        albumSprites = new int[]{561, 562, 563, 564};
        categoryIcons = new int[]{565, 566, 567, 568, 569, 570, 571, 572};
        cornerSprites = new int[]{573, 574};
        raceSprites = new int[]{576, 577, 578, 579, 580, 581, 582, 583, 584, 585, 586, 587, 588, 589};
        runnerSprites = new int[]{590, 591, 592};
        trailSprites = new int[]{593, 594, 595, 596, 597, 598, 599, 600, 601, 602, 603, 604, 605, 606, 607, 608, 609, 610, 611,
                612, 613, 614};
        cardFaceSprites = new int[]{615, 616, 617, 618, 619, 620, 621, 622};
        cardSprites = new int[]{623, 624, 625, 626, 627, 628, 629, 630, 631, 632, 633};
        fieldSprites = new int[]{634, 635, 636, 637, 638, 639, 640, 641, 642};
        catcherSprites = new int[]{643, 644, 645, 646, 647, 648, 649};
        conveyorSprites = new int[]{650, 651, 652};
        conveyorItemSprites = new int[]{653, 654, 655, 656, 657};
        fallSprites = new int[]{658, 659, 660, 661, 662, 663, 664};
        sceneSprites = new int[]{665, 666, 667, 668, 669, 670};
        reelTargetSprites = new int[]{671, 672, 673, 674, 675, 676};
        int[] idRange677 = {677, 678, 679, 680, 681};
        shooterSprites = new int[]{682, 683, 684, 685, 686, 687};
        cloudSprites = new int[]{688, 689};
        playerSprites = new int[]{690, 691, 692, 693, 694, 695, 696, 697, 698, 699, 700, 701, 702, 703, 704, 705, 706, 707};
        targetSprites = new int[]{708, 709, 710, 711, 712, 713, 714, 715, 716, 717, 718, 719, 720, 721, 722, 723, 724, 725};
        int[] idRange726 = {726, 727, 728};
        int[] idRange729 = {729, 730, 731};
        int[] idRange732 = {732, 733, 734, 735, 736, 737, 738, 739, 740, 741, 742};
        // The last run of ids, 743 to 750.
        splashSprites = new int[]{743, 744, 745, 746, 747, 748, 749, 750};
    }

}
