import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {

    public static int offsetX = 153;
    public static int offsetY = 416;

    public static final int[] animStepX = {5, 5, 5, 0, 2};
    public static final int[] animStepY = {-2, -7, -4, -10, -7};

    public static final int[] xOffsetsB = {6, 6, 4, 6, 6};

    public static final int[] animDelta = {3, 6, -2, 4, 4};
    public static final int[] stepDelays = {12, 10, 8, 6, 4};
    public static final int[] animThresholds = {150, 100, 75, 50, 25};

    public static int screenState;

    public static int effectTimer = 0;
    public static boolean paused = false;

    public static long blinkTimer = 0;

    public static long frameTime = 0;
    public static int frameDelay = 20;

    public static int blinkCounter = 0;

    public static int gameMode;

    public static int highlight;

    public static int errorCode;

    public static int gameProgress;

    /**
     * There are five ships, and per-ship arrays elsewhere have five entries in this order.
     */
    public static final int[] shipLengths = {2, 3, 3, 4, 5};

    public static int cursorRow2 = 0;

    public static int missCount = 0;
    public static int hitCount = 0;
    public static int sunkCount = 0;

    public static int lastScore = 0;
    public static int shotsFired = 0;
    public static int hitStreak = 0;
    public static int roundNumber = 1;
    public static int bestScore = 0;
    public static int gamesPlayed = 0;

    public static int bestCount = 0;

    public static int aiLevel = 0;
    public static int bombCount = 0;
    public static int enemyScore = 0;

    public static int lives = 0;

    public static int bonus2 = 0;
    public static int bonus = 0;

    public static int enemyMultiplier = 1;

    public static int baseCount = 0;

    public static short bonusDamage;
    public static short bombDamage;

    public static Image boardImage;
    public static Graphics screenGraphics;

    public static int cursorRow;
    public static int cursorCol;

    public static int[] enemyHits;
    public static int[] enemyMisses;
    public static int[] hitCounts;

    public static boolean[] shipHorizontal;

    public static boolean gameStarted;
    public static boolean hasUnsunk;

    public static short difficulty;

    public static int[] placedRows;
    public static int[] placedCols;

    public static int[] enemyShipCol;

    public static boolean[] flags;

    public static boolean enemyShipSunk;
    public static boolean enemyFired;
    public static boolean isFirstRun;
    public static boolean allSunkFlag;

    public static short[][] playerBoard = new short[10][10];
    public static short[][] enemyBoard = new short[10][10];

    public static int[] menuXs = new int[17];
    public static int[] menuYs = new int[17];

    public static int menuOffset = 0;

    public static int[] enemyShotX = new int[17];
    public static int[] enemyShotY = new int[17];

    public static int aiTurns = 0;

    public static int[] historyX = new int[27];
    public static int[] historyY = new int[27];

    public static int historyCount = 0;

    public static int cursorX = 0;
    public static int cursorY = 0;

    public static boolean currentFlag = true;

    public static int cursorMaxX = 5;
    public static int cursorMaxY = 5;

    public static boolean locked = false;
    public static boolean aiTurnReady = false;

    public static long elapsedTicks = 0;

    public static String[] messages = new String[5];
    public static int messageIndex = 0;

    public static int inputBits = 0;

    public static int energy;
    public static int baseY;
    public static boolean needsRedraw = false;

    public static String leftSoftLabel = "", message = "";

    public static final String[] admiralNames = {
        "C. Nimitz", "I. Yamamoto", "K. Dönitz", "B. Ramsay", "E. King",
        "F. Darlan", "W. Leahy", "C. Lockwood", "L.Mountbatten", "K.Puttkammer"
    };
    public static int selectionIndex = 0;
    public static int previousSelection = -1;
    public static boolean selectionChanged = false;
    public static Display display;
    public static int stateTimer = 0;
    public static int endingPhase = 0;
    public static int menuTop = 0;
    public static int menuCursor = 0;
    public static int menuCount = 0;
    public static Image splashImage;
    public static Image logoImage;
    public static int bonusX = 0;
    public static int bonusY = 0;
    public static boolean paintPending = false;
    /**
     * Entry 0 is fixed at 9; entries 1..5 come from winLines.
     */
    public static int[] bonusHits = new int[6];
    public static int bonusCount = 0;
    public static int bonusTotal;
    public static int[] altCellValues = new int[6];
    public static int bonusIndex = 0;
    public static int posX;
    public static int posY;
    public static boolean redrawAll = true;
    /**
     * Multi-tap characters, indexed by keypad digit; the last entry is the space key.
     */
    public static final char[][] fontGlyphs = {
        {'0'}, {'1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'}, {'G', 'H', 'I', '4'},
        {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'}, {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'},
        {'W', 'X', 'Y', 'Z', '9'}, {' '}
    };
    public static String playerName;
    public static String enemyName;
    /**
     * Capacity 8 matches the name length cap in drawNameEntry.
     */
    public static StringBuffer inputBuffer = new StringBuffer(8);
    public static int inputLength = 0;
    public static boolean showCursor = false;
    public static int charIndex = 0;
    public static int keyIndex;
    public static int lastKeyIndex = -1;
    public static long lastKeyTime;
    public static String[] menuItems = new String[5];
    public static String[][] menuLabels = {
        new String[7], new String[1], new String[4], new String[3], new String[2], new String[5]
    };
    public static String[] optionLabels = new String[4];
    public static String[] rankNames = new String[6];
    public static String[] statusLabels = new String[8];
    public static String[] extraLabels = new String[1];
    public static String[] messageTexts = new String[54];
    public static boolean pendingLoad = false;
    public static boolean firstPass = true;
    public static boolean loaded = false;
    public static boolean fromMenu = true;
    public static boolean hideLabels = false;
    public static boolean demoMode = false;
    public static long demoStartTime;
    public static Image menuImage;
    public static Image frameImage;
    public static long lastTimeStamp;
    public static String[][] scoreNames = new String[2][10];
    public static int[][] intTable = new int[2][10];
    public static int menuIndex2 = 0;
    public static boolean isTimeout = false;
    public static boolean hasAlert = false;
    public static short levelIndex = 1;
    public static Image bannerImage = null;
    public static Graphics bannerGraphics;
    public static boolean needsRedraw2 = true;
    public static int scrollX = 0;
    public static int[][] blockLayout = {
        {4, 28, 37, 10}, {6, 28, 41, 9},
        {6, 28, 44, 14}, {6, 37, 46, 17},
        {8, 35, 48, 19}
    };

    public static boolean levelDone = true;
    public static Image backgroundImage;
    public static Graphics backGraphics;
    public static int scrollY = 212992;
    public static String[] textLines;
    public static boolean editing = false;
    public static boolean isGameOverScreen = false;
    public static int cursorPos = 0;
    public static boolean exitPending = false;
    public static String labelOn = messageTexts[29] + " 1";
    public static String labelOff = messageTexts[29] + " 2";
    public static boolean twoPlayer = false;
    public static int activeSide = 0;
    public static boolean boardComplete = false;
    public static boolean needsScreenClear = false;
    /**
     * The per-level tables here have ten entries, indexed by currentLevel 0..9.
     */
    public static final int[] aiHitChance = {60, 50, 40, 20, 10, 5, 0, 0, 0, 0};
    public static final int[] aiMissChance = {15, 15, 10, 10, 5, 5, 0, 0, 0, 0};
    public static final boolean[] hasBonusRound = {false, false, false, false, true, true, true, true, true, true};
    /**
     * Five rows, one per bonus entry 1..5, each with ten level columns.
     */
    public static int[][] winLines = {
        {0, 0, 0, 0, 1, 1, 1, 1, 2, 2},
        {1, 1, 1, 1, 1, 1, 2, 2, 2, 2},
        {1, 1, 1, 1, 1, 1, 2, 2, 2, 2},
        {0, 0, 1, 1, 1, 1, 1, 1, 1, 1},
        {0, 0, 1, 1, 1, 1, 2, 2, 2, 2}
    };
    public static final int[] aiChances = {10, 15, 20, 25, 35, 50, 60, 70, 80, 100};
    public static int extraCountB;
    public static int enemyPhaseTimer;
    public static int currentLevel = 0;
    public static boolean flagF = false;
    public static boolean flagG = false;
    public static boolean flagH = false;
    public static boolean flagI = false;
    public static boolean flagJ = false;
    public static boolean flagK = false;
    public static boolean hasOptionsRecord = false;
    public static boolean isMenuShown = false;
    public static boolean gameWon = false;
    public static RecordStore recordStore = null;
    public static boolean isSaving = false;
    public static int bytesWritten = 0, totalBytes = 100;
    public static int saveMode = 0;
    public static int readPosition = 1;

    public static int bestRoundsP1 = 0;
    public static int bestRoundsP2 = 0;
    public static int gsScore = 0, gcScore = 0;
    public static final int[] shipPoints = {30, 20, 20, 30};
    public static short[][] boardState = new short[10][10];
    public static short[][] hitHeatmap = new short[10][10];
    public static int maxValue = 0, maxCount = 0;
    public static boolean aiHuntMode = true;
    public static int aiAction;
    public static int animationCount = 0;
    public static int[] animationShips = new int[5];
    public static boolean[] hasHint = new boolean[6];
    public static int progressPercent = 0;
    public static int progressBarWidth = 35;
    public static Image leftImage;
    public static Image rightImage;
    public static Graphics leftGraphics;
    public static Graphics rightGraphics;
    public static boolean hasLeftLabel = false;
    public static boolean hasRightLabel = false;
    public static int boardOffsetX = 0;
    public static int cameraTargetX = 0;
    public static int boardOffsetY = 0;
    public static int cameraTargetY = 0;
    public static boolean hasShownFirstHint = false;
    public static boolean hasShownSecondHint = false;
    public static boolean hasShownDefeatTip = false;
    public static boolean hasShownMenuTip = false;
    public static boolean hasShownWinTip = false;
    public static int tipIndex = 0;
    public static boolean hasSeenTutorial = false;
    public static boolean[] effectFlags;
    public static boolean effectActive = false;
    public static int animCount = 0;
    public static boolean frameStarted = false;
    public static final int[] shapeX1 = {13, 27, 42, 54, 70};
    public static final int[] shapeY1 = {-40, -31, -22, -15, -7};
    public static final int[] shapeX2 = {146, 132, 118, 105, 88};
    public static final int[] shapeY2 = {40, 31, 22, 15, 7};
    public static int shapeFrame = 0, jitterX = 0, jitterY = 0;
    /**
     * zigzagDx and zigzagDy are read in pairs and both hold 32 entries, so their lengths must stay
     * equal.
     */
    public static final int[] zigzagDx = {-55, -43, -30, -16, -4, 11, 25, 37, 49, 60, 70, 78, 82, 80, 71, 60, 49, 36, 23, 9, -4, -16, -30, -43, -55, -66, -75, -83, -85, -82, -73, -65};
    public static final int[] zigzagDy = {-30, -34, -37, -40, -40, -40, -37, -35, -31, -26, -20, -12, 0, 10, 20, 27, 32, 36, 38, 41, 41, 41, 37, 35, 31, 26, 20, 10, 0, -13, -20, -26};
    public static int zigzagFrame = 1;
    public static int reelTopDigit = 0, pendingA = 2, pendingB = 1, reelOffset = 0, shakeX = 0, shakeY = 0;
    public static boolean toggleState = false, confirmed = false;
    private static boolean loadingScreen = false;
    public static int lineStart = 0;
    public static boolean menuDirty = false;
    public static int lineCount = 0;
    public static String cachedText = "";
    public static int cachedWidth = 0;
    public static boolean layoutDone = false;

    private static String basePath;
    private static String[] imageNames;
    private static Image[] images;
    private static int[][][] animations;
    private static int[] animationIds;
    private static int[] frameIndex;
    private static int[] repeatCounts;

    private static boolean uppercaseOnly;
    private static int baseFontSize;
    private static int baseline;
    private static int lowerSpacing;
    private static int upperSpacing;
    private static int bitState;
    private static Image[] fontImages = null;
    private static short[] advanceTable;
    private static short[] widthTable;
    private static short[] altWidths;
    private static short[] altOffsets;
    private static short[] codeTable;

    public static int sceneStep = 0;
    public static int sceneTimer = 0;
    public static int sceneX = 0;
    public static int sceneY = 0;
    public static int sceneWidth;
    public static int sceneHeight = 0;
    public static int sceneFrame = 0;
    public static int sceneDelay = 0;
    public static int sceneCount = 0;
    public static String sceneText = "";
    public static boolean sceneFirstFrame = true;
    public static int tickerX = 0;
    public static int tickerY = 0;
    public static int tickerWidth = 0;
    public static int tickerOffset = 0;
    public static int tickerSpeed;
    public static int tickerStep = 0;
    public static int tickerFrame = 0;
    public static int tickerLength = 0;

    static {
        String[] soundFiles = {"/shot.mid", "/flyingplane.mid", "/torpedo.mid", "/missile.mid", "/radar.mid", "/splash.mid",
                "/hit.mid", "/missed.mid", "/messagebox.mid", "/ingamemenu.mid", "/menorcut.mid",
                "/mxpearlharborcut.mid"};
        new Object();
    }

    /**
     * Offsets along a parabola for the given step; the horizontal direction is mirrored in mode 3.
     */
    private static void computeStartPosition(int scale) {
        // This is a parabola with its vertex at step 70. Step 70 gives posY = 5*4900 - 24450 = 50
        // and posX = 0. Step 0 gives posY = -24450 / 100 = -244 (integer division truncates toward
        // zero) and posX = -210.
        posY = 5 * scale * scale - 24450;

        if(GameCanvas.gameMode == 3) {
            // Mode 3 mirrors x, so step 0 lands at +210, and it flattens the arc by dividing by
            // 450 instead of 100.
            posX = (-((scale * 6) - (70 * 6))) / 2;
            posY = posY / 450;
        } else {
            posX = (((scale * 6) - (70 * 6))) / 2;
            posY = posY / 100;
        }
    }
    private static void drawNameEntry(Graphics g) {

	drawPanel(g, 91, 223, 170, 27, true, true);
	drawAlignedText(g, 0, inputBuffer.toString(), 176, 230, 17);

	// The caret shows on even blinkTimer ticks and stays visible while a multi-tap character is
	// pending.
	if (blinkTimer % 2 == 0 || showCursor) {
	    int caretAdvance = measureText(inputBuffer.toString().substring(0, inputLength).toUpperCase());
	    // The name is drawn centred on x 176 (anchor 17 is HCENTER|TOP), so the caret x is the
	    // left edge (176 minus half the full width) plus the width of the text before the caret.
	    // Both widths are measured in upper case.
	    int startX = 176 + caretAdvance - measureText(inputBuffer.toString().toUpperCase()) / 2;
	    g.setColor(0x00FFFFFF);
	    g.drawLine(startX, 228, startX, 244);
	}
	// After two seconds without a key, the pending character is committed. The caret highlight
	// drops and lastKeyIndex is cleared, so the next press of the same key inserts a new character
	// instead of cycling.
	if (lastKeyTime + 2000 < System.currentTimeMillis()) {
	    if (showCursor) {
		showCursor = false;
		lastKeyIndex = -1;
	    }
	}
	// Clear deletes the character left of the caret. On an empty name it leaves name entry for
	// screen 2 instead.
	if ((inputBits & 0x4000) != 0) {
	    if (inputLength > 0) {
		inputBuffer.deleteCharAt(inputLength - 1);
		if (inputBuffer.length() == 0) {
		    setSoftKeyLabels(messageTexts[4], "");
		}
		showCursor = false;
		lastKeyIndex = -1;
		inputLength--;
	    } else {
		setScreen(2);
		setSoftKeyLabels(messageTexts[4], messageTexts[3]);
		endingPhase = 2;
	    }
	    inputBits = 0;
	} else if ((inputBits & 4) != 0) {
	    if ((inputLength) > 0) {
		inputLength--;
		showCursor = false;
		lastKeyIndex = -1;
	    }
	    inputBits = 0;
	} else if ((inputBits & 8) != 0) {
	    if ((inputLength) < inputBuffer.length()) {
		inputLength++;
		showCursor = false;
		lastKeyIndex = -1;
	    }
	    inputBits = 0;
	} else if ((inputBits & 0x10000) != 0) {
	    // Bit 0x10000 is key 0; bits 0x10 through 0x1000 are keys 1 to 9 in order.
	    keyIndex = 0;
	} else if ((inputBits & 0x10) != 0) {
	    keyIndex = 1;
	} else if ((inputBits & 0x20) != 0) {
	    keyIndex = 2;
	} else if ((inputBits & 0x40) != 0) {
	    keyIndex = 3;
	} else if ((inputBits & 0x80) != 0) {
	    keyIndex = 4;
	} else if ((inputBits & 0x100) != 0) {
	    keyIndex = 5;
	} else if ((inputBits & 0x200) != 0) {
	    keyIndex = 6;
	} else if ((inputBits & 0x400) != 0) {
	    keyIndex = 7;
	} else if ((inputBits & 0x800) != 0) {
	    keyIndex = 8;
	} else if ((inputBits & 0x1000) != 0) {
	    keyIndex = 9;
	} else {
	    // Any other input returns here with inputBits left as it is.
	    return;
	}
	showCursor = true;
	lastKeyTime = System.currentTimeMillis();
	// Multi-tap: a different key starts a new character at the caret. Pressing the same key again
	// within two seconds replaces that character with the key's next glyph.
	if (lastKeyIndex != keyIndex) {
	    lastKeyIndex = keyIndex;
	    charIndex = 0;

	    // Names are capped at 8 characters. When the buffer is full, a new key is still remembered
	    // but nothing is inserted.
	    if (inputBuffer.length() < 8) {
		inputLength++;
		inputBuffer.insert(inputLength - 1, fontGlyphs[keyIndex][charIndex]);

		// The first character switches the soft keys. Deleting the last one in the clear branch
		// switches them back.
		if (inputBuffer.length() == 1) {
		    setSoftKeyLabels(messageTexts[2], messageTexts[3]);
		}
	    }
	} else {
	    // Same key pressed again: cycle through its characters
	    charIndex = (charIndex == (fontGlyphs[keyIndex].length - 1)) ? 0 : charIndex + 1;
	    // Key 2, for example, cycles A, B, C, 2 and back to A. The character just left of the
	    // caret is overwritten.
	    inputBuffer.setCharAt(inputLength - 1, fontGlyphs[keyIndex][charIndex]);
	}
	inputBits = 0;
    }

    /**
     * Any exception from vibration is swallowed so it never interrupts the caller.
     */
    private static void vibrateDevice(int ms) {
	try {
	    display.vibrate(ms);
	} catch (Exception e) {
	}
    }

    private static void startIntroAnimations() {
	// An exception skips the remaining starts, with no error reported.
	try {
	    startAnimation(1, 1, 1);
	    for (int i = 60; i <= 69; i++) {
		startAnimation(i, 1, 1);
	    }
	    startAnimation(0, 0, 1);
	    for (int i = 43; i <= 51; i++) {
		startAnimation(i, 0, 1);
	    }
	} catch (Exception e) {
	}
    }

    /**
     * Sets up the opponent name and the per-level bonus values before a round. currentLevel must
     * be 0..9, since it indexes the ten-entry level tables.
     */
    private static void configureLevel() {
		if(!GameCanvas.twoPlayer) {
			// In single player, bonusX 0 or 1 picks label 3 before level 5 and label 2 from level
			// 5 on; any other value picks 1 or 0. bonusY indexes menuLabels[2], which has four
			// entries.
			if(GameCanvas.bonusX == 1 || GameCanvas.bonusX == 0) {
				GameCanvas.bonusY = GameCanvas.currentLevel < 5 ? 3 : 2;
		    } else {
		    	GameCanvas.bonusY = GameCanvas.currentLevel < 5 ? 1 : 0;
		    }

			GameCanvas.enemyName = GameCanvas.menuLabels[2][GameCanvas.bonusY];
		}

		// The won flag is consumed here: it is cleared, and the bonus values from the previous
		// round are kept.
		if(!GameCanvas.gameWon) {
			// Levels 4 to 9 have a bonus round and need the heatmap built first.
			if (hasBonusRound[GameCanvas.currentLevel]) {
				buildHeatmap();
			}

			// Column currentLevel of winLines fills entries 1..5 of both arrays; for example,
			// level 0 gives 0, 1, 1, 0, 0.
			for (int i = 1; i <= 5; i++) {
				GameCanvas.bonusHits[i] = GameCanvas.altCellValues[i] = winLines[i - 1][GameCanvas.currentLevel];
			}
		} else {
			GameCanvas.gameWon = false;
		}

		// Entry 0 is always 9, whether or not the round was won.
		GameCanvas.bonusHits[0] = GameCanvas.altCellValues[0] = 9;
    }

    /**
     * Prepares the next round. With gameWon set, the boards, ships and counters are kept and only
     * the mode is restored from gameProgress; otherwise everything is rebuilt.
     */
    private static void resetGame() {
	GameCanvas.drawSpriteFrame(screenGraphics, 20, 0, 0, 0);
	if (!GameCanvas.gameWon) {
	    GameCanvas.hasShownFirstHint = false;
	    GameCanvas.hasShownSecondHint = false;
	    setGameMode(0);
	    GameCanvas.highlight = 1;
	    activeSide = 0;

	    for (int x = 0; x < 10; x++) {
		for (int y = 0; y < 10; y++) {
		    // -1 marks an empty cell on both boards; boardState starts at 0.
		    GameCanvas.playerBoard[x][y] = -1;
		    GameCanvas.enemyBoard[x][y] = -1;
		    GameCanvas.boardState[x][y] = 0;
		}
	    }

	    GameCanvas.enemyHits = new int[5];
	    GameCanvas.enemyMisses = new int[5];

	    GameCanvas.placedRows = new int[5];
	    GameCanvas.placedCols = new int[5];

	    GameCanvas.enemyShipCol = new int[5];

	    GameCanvas.hitCounts = new int[5];

	    GameCanvas.shipHorizontal = new boolean[5];
	    GameCanvas.flags = new boolean[5];

	    for (int count = 0; count <= 4; count++) {
		// Both counters start at the ship's length (2, 3, 3, 4, 5), and positions start at -1
		// until set.
		GameCanvas.enemyShipCol[count] = GameCanvas.hitCounts[count] = shipLengths[count];

		GameCanvas.enemyHits[count] = GameCanvas.enemyMisses[count] = GameCanvas.placedRows[count] = GameCanvas.placedCols[count] = -1;

		GameCanvas.flags[count] = true;
		GameCanvas.shipHorizontal[count] = true;
	    }

	    GameCanvas.difficulty = 0;

	    GameCanvas.aiHuntMode = true;
	    extraCountB = 0;
	    enemyPhaseTimer = 0;

	    GameCanvas.menuOffset = 0;
	    GameCanvas.aiTurns = 0;

	    GameCanvas.hitCount = 0;
	    GameCanvas.lives = 0;
	    GameCanvas.missCount = 0;
	    GameCanvas.aiLevel = 0;
	    // These two are restored from cursorRow2 and bestCount rather than zeroed.
	    GameCanvas.sunkCount = GameCanvas.cursorRow2;
	    GameCanvas.bombCount = GameCanvas.bestCount;
	} else {
	    setGameMode(GameCanvas.gameProgress);
	}
	// Tips reset unless this is a two-player round in which bombDamage or bonusDamage is nonzero.
	if (!twoPlayer || (GameCanvas.bombDamage == 0 && GameCanvas.bonusDamage == 0)) {
	    GameCanvas.tipIndex = 0;
	    GameCanvas.hasShownFirstHint = false;
	    GameCanvas.hasShownSecondHint = false;
	}

	GameCanvas.cursorMaxX = 5;
	GameCanvas.cursorMaxY = 5;

	// The cursor starts at row 5, column 5, matching the limits just set.
	GameCanvas.cursorRow = GameCanvas.cursorMaxX;
	GameCanvas.cursorCol = GameCanvas.cursorMaxY;

	GameCanvas.hasSeenTutorial = false;
	GameCanvas.cursorY = 0;
	GameCanvas.cursorX = 0;
	GameCanvas.posX = 1000;
	GameCanvas.posY = 0;
	GameCanvas.locked = false;
	GameCanvas.gameStarted = false;
	GameCanvas.needsRedraw2 = true;
	GameCanvas.inputBits = 0;
	GameCanvas.historyCount = 0;
	boardComplete = false;

	needsScreenClear = twoPlayer;
	// Two-player rounds always use level 9, the last entry of the per-level tables.
	if (twoPlayer) {
	    currentLevel = 9;
	}
	// Requests collection of the per-ship arrays replaced above when a fresh game starts.
	System.gc();
    }

}
