import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameCanvas extends Canvas implements Runnable {

    private static final int MODE_TWO_PLAYER = 2;
    /**
     * 0xff00 is pure green in 0xRRGGBB form.
     */
    private static final int CELL_OUTLINE_HOVER = 0xff00;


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
	    return;
	} else if ((inputBits & 4) != 0) {
	    if ((inputLength) > 0) {
		inputLength--;
		showCursor = false;
		lastKeyIndex = -1;
	    }
	    inputBits = 0;
	    return;
	} else if ((inputBits & 8) != 0) {
	    if ((inputLength) < inputBuffer.length()) {
		inputLength++;
		showCursor = false;
		lastKeyIndex = -1;
	    }
	    inputBits = 0;
	    return;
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

	    // Names are capped at 8 characters. When the buffer is full, nothing is inserted and no
	    // character is pending, so pressing the key again overwrites nothing.
	    if (inputBuffer.length() < 8) {
		inputLength++;
		inputBuffer.insert(inputLength - 1, fontGlyphs[keyIndex][charIndex]);

		// The first character switches the soft keys. Deleting the last one in the clear branch
		// switches them back.
		if (inputBuffer.length() == 1) {
		    setSoftKeyLabels(messageTexts[2], messageTexts[3]);
		}
	    } else {
		lastKeyIndex = -1;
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


   /**
    * Draws a dialog centred on the 416-pixel screen, with a titled avatar, a difficulty badge or
    * level icon, and the wrapped message.
    */
   private static void drawNameBox(final Graphics g, String message) {
      // box height grows with the number of wrapped text lines
      int boxHeight = 150 + drawText(null, 1, message.toUpperCase(), 0, 0, 300, 4, false) * bitState + 5;
      // E.g. boxHeight 200 gives boxTop (416 - 200) / 2 - 10 = 98.
      int boxTop = (416 - boxHeight) / 2 - 10;
      String title;
      int avatar;
      // Side 1 uses avatar bonusX, side 2 uses bonusY. A timeout picks the side by gameStarted.
      // Otherwise side 2 is possible only in two-player mode with errorCode not 2 and not (0 with
      // activeSide 0), and errorCode 5 picks by allSunkFlag.
      if(isTimeout) {
         if(gameStarted) {
            // The two-player title is the first character of messageTexts[29], then the side
            // number and name.
            title = new StringBuffer().append(messageTexts[29].charAt(0)).append("1: ").append(playerName).toString();
            avatar = bonusX;
         } else {
            title = new StringBuffer().append(messageTexts[29].charAt(0)).append("2: ").append(enemyName).toString();
            avatar = bonusY;
         }
      } else if(twoPlayer && errorCode != 2 && (errorCode != 0 || activeSide != 0)) {
         if(errorCode == 5) {
            if(allSunkFlag) {
               if(twoPlayer) {
                  title = new StringBuffer().append(messageTexts[29].charAt(0)).append("1: ").append(playerName).toString();
               } else {
                  title = playerName;
               }

               avatar = bonusX;
            } else {
               title = new StringBuffer().append(messageTexts[29].charAt(0)).append("2: ").append(enemyName).toString();
               avatar = bonusY;
            }
         } else if(twoPlayer && activeSide == 0) {
            title = new StringBuffer().append(messageTexts[29].charAt(0)).append("1: ").append(playerName).toString();
            avatar = bonusX;
         } else {
            title = new StringBuffer().append(messageTexts[29].charAt(0)).append("2: ").append(enemyName).toString();
            avatar = bonusY;
         }
      } else {
         if(twoPlayer) {
            title = new StringBuffer().append(messageTexts[29].charAt(0)).append("1: ").append(playerName).toString();
         } else {
            title = playerName;
         }

         avatar = bonusX;
      }

      g.setClip(15, boxTop, 330, boxHeight + 10);
      // The fill runs past the box but is trimmed by the clip above, and it uses whatever colour
      // is current.
      g.fillRect(15, boxTop, 352, 416);
      drawSpriteFrame(g, 21, 0, 20, boxTop + 5);
      drawAnimationFrame(g, 17, avatar, 57, boxTop + 8 + 5 + 11);
      // The badge shows only once gameStarted or enemyShipSunk is set. Before that, the level icon
      // shows only with an alert pending and errorCode 0.
      if (!gameStarted && !enemyShipSunk) {
         if (hasAlert && errorCode == 0) {
            g.setClip(247, 58 + boxTop, 44, 30);
            drawSpriteFrame(g, 14, 0, 247, 58 + boxTop);
            drawAnimationFrame(g, 15, levelIndex, 247, 58 + boxTop);
         }
      } else {
         int badgeX = 0;
         int badgeY = 0;

         // difficulty 0..4 matches shipLengths. Any other value draws at zero offsets.
         switch(difficulty) {
         case 0:
            badgeX = 238;
            badgeY = 51;
            break;
         case 1:
            badgeX = 230;
            badgeY = 48;
            break;
         case 2:
            badgeX = 230;
            badgeY = 49;
            break;
         case 3:
            badgeX = 224;
            badgeY = 47;
            break;
         case 4:
            badgeX = 217;
            badgeY = 46;
            break;
         default:
            break;
         }

         drawAnimationFrame(g, 18, difficulty, 15 + badgeX + 5, 5 + boxTop + badgeY);
      }

      // The clip is reset to the full 352x416; the 44x30 icon clip would otherwise cut off the
      // title and text.
      g.setClip(0, 0, 352, 416);
      drawAlignedText(g, 1, title.toUpperCase(), 185, 8 + boxTop, 17);
      drawText(g, 1, message, 35, boxTop + 125, 300, 4, false);
      drawFramedBox(g, 11, 15, boxTop - 1, 332, boxHeight + 12);
   }

   private static void advanceLevel() {
      // Levels 1..5 advance only when this level's winLines entry equals the previous one.
      // Otherwise the hint alert is shown, the current mode is saved in errorCode and levelIndex
      // stays put. currentLevel must be at least 1. Any other levelIndex advances unconditionally.
      if(levelIndex >= 1 && levelIndex <= 5 && winLines[levelIndex - 1][currentLevel] != winLines[levelIndex - 1][currentLevel - 1]) {
         messages[0] = messageTexts[44];
         messages[0] = new StringBuffer().append(messages[0]).append(rankNames[levelIndex]).toString();
         errorCode = gameMode;
         setGameMode(4);
         hasAlert = true;
         return;
      }

      ++levelIndex;
   }

   private static void moveCursor() {
      int nextX = cursorX;
      int nextY = cursorY;
      // Bit pairs: 0x10 rotates, 4/0x80 lowers Y, 8/0x200 raises Y, 2/0x800 lowers X, 1/0x20
      // raises X. They are checked in that order, so one action per call.
      if((inputBits & 0x10) != 0) {
         // rotate, pulling the ship back inside the board if needed
         if(currentFlag && cursorY + shipLengths[difficulty] > 10) {
            // The clamp uses the orientation before the flip. A horizontal ship turning vertical
            // must fit cursorY + length <= 10, e.g. length 4 at cursorY 8 moves to 6. The ordinary
            // move check below accepts the smaller value.
            nextY = 10 - shipLengths[difficulty];
         } else if(!currentFlag && cursorX + shipLengths[difficulty] > 10) {
            nextX = 10 - shipLengths[difficulty];
         }

         currentFlag = !currentFlag;
      } else if((inputBits & 4) == 0 && (inputBits & 0x80) == 0) {
         if((inputBits & 8) == 0 && (inputBits & 0x200) == 0) {
            if((inputBits & 2) == 0 && (inputBits & 0x800) == 0) {
               if((inputBits & 1) == 0 && (inputBits & 0x20) == 0) {
                  return;
               }
               nextX = cursorX + 1;
            } else {
               nextX = cursorX - 1;
            }
         } else {
            nextY = cursorY + 1;
         }
      } else {
         nextY = cursorY - 1;
      }

      // Input is cleared only after a key matched; with no recognised bit the method returns
      // earlier and leaves inputBits as is.
      inputBits = 0;
      int spanX = 1;
      int spanY = 1;
      // currentFlag true lays the ship along X, false along Y. The flip has already happened, so
      // the spans use the new orientation.
      if(currentFlag) {
         spanX = shipLengths[difficulty];
      } else {
         spanY = shipLengths[difficulty];
      }

      // Only one axis changes per call, X first. A forward move keeps the far end on the 10-cell
      // board, so a 5-cell horizontal ship stops at cursorX 5. A backward move only needs the
      // origin at 0 or more.
      if(cursorX < nextX && nextX + spanX <= 10 || cursorX > nextX && nextX >= 0) {
         cursorX = nextX;
         return;
      }

      if(cursorY < nextY && nextY + spanY <= 10 || cursorY > nextY && nextY >= 0) {
         cursorY = nextY;
      }
   }

   /**
    * Steps the cursorMaxX/cursorMaxY selection for the first pending direction pair, using the
    * same bits as moveCursor. direction sets the bound: 1 and 4 are tighter than the default 0..9.
    * 3 (X keys) and 2 (Y keys) also set pendingA and pendingB.
    */
   private static void handleKey(int direction) {
      boolean canMove = false;
      if((inputBits & 4) == 0 && (inputBits & 0x80) == 0) {
         if((inputBits & 8) == 0 && (inputBits & 0x200) == 0) {
            if((inputBits & 2) == 0 && (inputBits & 0x800) == 0) {
               if((inputBits & 1) != 0 || (inputBits & 0x20) != 0) {
                  switch(direction) {
                  case 1:
                     canMove = cursorMaxX + 1 < 9;
                     break;
                  case 3:
                     pendingA = 1;
                     pendingB = 0;
                     // falls through
                  default:
                     canMove = cursorMaxX < 9;
                     break;
                  case 4:
                     canMove = cursorMaxX + 1 < 9;
                     break;
                  }
                  if(canMove) {
                     // With boardComplete every step is diagonal. X keys move X and Y in opposite
                     // directions, Y keys move both the same way.
                     if(boardComplete) {
                        ++cursorMaxX;
                        --cursorMaxY;
                     } else {
                        ++cursorMaxX;
                     }
                  }
                  inputBits = 0;
               }
            } else {
               switch(direction) {
               case 1:
                  canMove = cursorMaxX - 1 > 0;
                  break;
               case 3:
                  pendingA = 1;
                  pendingB = 0;
                  // falls through
               default:
                  canMove = cursorMaxX > 0;
                  break;
               case 4:
                  canMove = cursorMaxX - 2 > 0;
                  break;
               }
               if(canMove) {
                  if(boardComplete) {
                     --cursorMaxX;
                     ++cursorMaxY;
                  } else {
                     --cursorMaxX;
                  }
               }
               inputBits = 0;
            }
         } else {
            switch(direction) {
            case 1:
               canMove = cursorMaxY + 1 < 9;
               break;
            case 2:
               pendingA = 1;
               pendingB = 0;
               // falls through
            default:
               if(boardComplete) {
                  canMove = cursorMaxX < 9;
               } else {
                  canMove = cursorMaxY < 9;
               }
               break;
            case 4:
               canMove = cursorMaxY + 1 < 9;
               break;
            }
            if(canMove) {
               if(boardComplete) {
                  ++cursorMaxX;
               }
               ++cursorMaxY;
            }
            inputBits = 0;
         }
      } else {
         switch(direction) {
         case 1:
            canMove = cursorMaxY - 1 > 0;
            break;
         case 2:
            pendingA = 1;
            pendingB = 0;
            // falls through
         default:
            if(boardComplete) {
               canMove = cursorMaxX > 0;
            } else {
               canMove = cursorMaxY > 0;
            }
            break;
         case 4:
            canMove = cursorMaxY - 2 > 0;
            break;
         }
         if(canMove) {
            if(boardComplete) {
               --cursorMaxX;
            }
            --cursorMaxY;
         }
         inputBits = 0;
      }

      // Only after a move with boardComplete are both coordinates clamped to 2..8. Any move
      // restarts elapsedTicks.
      if(canMove) {
         if(boardComplete) {
            if(cursorMaxX < 2) {
               cursorMaxX = 2;
            } else if(cursorMaxX > 8) {
               cursorMaxX = 8;
            }
            if(cursorMaxY < 2) {
               cursorMaxY = 2;
            } else if(cursorMaxY > 8) {
               cursorMaxY = 8;
            }
         }
         elapsedTicks = 0L;
      }

      // In gameMode 3 the selection is copied to cursorRow/cursorCol on every call, even without a
      // move.
      if(gameMode == 3) {
         cursorRow = cursorMaxX;
         cursorCol = cursorMaxY;
      }
   }

   private static void drawCounter(final Graphics g, int sign) {
      // The banner text is drawn into the cached 161x28 image only when needsRedraw2 is set; other
      // frames just draw the image.
      if(needsRedraw2) {
         bannerGraphics.setColor(0);
         bannerGraphics.fillRect(0, 0, 161, 28);
         drawAlignedText(bannerGraphics, 1, rankNames[sign], 80, 7, 17);
         needsRedraw2 = false;
      }

      // slide the counter off screen while it would cover the cursor
      boolean hidden = locked || boardComplete || (cursorMaxX == 9 || cursorMaxX == 8) && cursorMaxY == 0 || cursorMaxX == 9 && cursorMaxY == 1;
      // The hidden target is one pixel beyond the height of frame 0 of sprite 14, since index 4 of
      // getFrameValue is used as height. The eased value carries 10 fraction bits, hence the >>
      // 10.
      int offset = easeTowards(scrollX, hidden? -getFrameValue(14, 0, 4) - 1 : 0);
      scrollX = offset;
      drawAnimationFrame(g, 14, 0, 2, 2 + (offset >> 10));
      drawAnimationFrame(g, 15, sign, 9, 9 + (offset >> 10));
      g.drawImage(bannerImage, 64, 5 + (offset >> 10), 0);
      int textY = 54 + (offset >> 10);
      String value;
      // A value of 9 shows as "@". gameMode 2 reads bonusHits, other modes altCellValues, both
      // indexed by sign.
      if(gameMode == 2) {
         if(bonusHits[sign] != 9) {
            value = new StringBuffer().append("").append(bonusHits[sign]).toString();
         } else {
            value = "@";
         }
      } else if(altCellValues[sign] != 9) {
         value = new StringBuffer().append("").append(altCellValues[sign]).toString();
      } else {
         value = "@";
      }

      drawAlignedText(g, 1, new StringBuffer().append("").append(value).toString(), 8, textY, 20);
   }

   /**
    * Only indices 1..5 are checked, so index 0 is ignored and the array needs at least 6 entries.
    * With no positive value the result is false.
    */
   private static boolean anyPositive(int[] values) {
      boolean any = false;

      for(int i = 1; i <= 5; ++i) {
         any = any || values[i] > 0;
      }

      return any;
   }

   /**
    * blockLayout[kind][0] is the frame count. The first half (rounded down) uses
    * animStepX/animStepY and steps Y by -[3]. The rest uses xOffsetsB/animDelta and steps Y by
    * +[3]. Example: 5 frames split into 0–1 and 2–4, and each half's step restarts at its own
    * first frame.
    */
   private static void drawBlocks(final Graphics g, int kind, int line, int moduleIndex, boolean firstHalf, boolean onBoard) {
      int sign = -1;
      int start = 0;
      int end = blockLayout[kind][0] / 2;
      int sprite = 23 + kind;
      int dx = animStepX[kind];
      int dy = animStepY[kind];
      if(!firstHalf) {
         sign = 1;
         dx = xOffsetsB[kind];
         dy = animDelta[kind];
         start = blockLayout[kind][0] / 2;
         end = blockLayout[kind][0];
      }

      if(onBoard) {
         dx += boardOffsetX;
         dy += boardOffsetY;
      }

      for(int frame = start; frame < end; ++frame) {
         drawAnimationFrame(g, sprite, frame, screenX(line, moduleIndex) + dx + blockLayout[kind][1] * (frame - start), screenY(line, moduleIndex) + dy + blockLayout[kind][3] * (frame - start) * sign);
      }

   }

   private static void drawSprites(Graphics g, int[] lines, int[] modules, int count) {
      for(int i = 0; i < count; ++i) {
         int line = lines[i];
         int module = modules[i];
         // The id 80 + line*10 + module stays distinct only while module is 0..9.
         drawAnimationStep(g, 80 + line * 10 + module, screenX(line, module) + 13 + boardOffsetX, screenY(line, module) - 15 + boardOffsetY);
      }

   }

   private static void drawMenuItems(Graphics g, String[] labels, boolean withIcons) {
      int top = 200 - labels.length * 21 / 2 + 10;
      // Labels go into the background image, which is drawn at y 121, so subtracting 121 turns
      // screen rows into image rows. With 4 labels, top is 168 and rowBase is 47.
      int rowBase = top - 121;

      for(int index = 0; index < labels.length; ++index) {
         if(labels[index] != null) {
            String label = labels[index];
            int right = 352 - (withIcons? getFrameValue(12, index, 3) + 2 + 65 : 65);
            int textX = right - 42 - 20;
            // In two-player mode with side 1 active, row bonusX shows playerName while editing.
            // Its icon is always covered by a black box marked with the side-1 tag.
            if(twoPlayer && editing && activeSide == 1 && index == bonusX) {
               label = playerName;
            }

            if(withIcons) {
               drawAlignedText(g, 0, label, textX + 10, index * 31 + (rowBase - 5), 24);
            } else {
               drawAlignedText(g, 0, label, textX, index * 21 + rowBase, 24);
            }

            if(withIcons) {
               int iconRight = 287 - getFrameValue(12, 0, 3);
               int iconX = iconRight - 42 - 10;
               int iconY = index * 31 + (rowBase - 10) - getFrameValue(12, index, 4) / 4;
               drawAnimationFrame(g, 12, index, iconX, iconY);
               if(twoPlayer && activeSide == 1 && index == bonusX) {
                  g.setColor(0);
                  g.fillRect(iconX, iconY, getFrameValue(12, index, 3), getFrameValue(12, index, 4));
                  drawAlignedText(g, 0, new StringBuffer().append(messageTexts[29].charAt(0)).append("1").toString(),
                        iconX + getFrameValue(12, index, 3) / 2, iconY + 6, 17);
               }
            }
         }
      }

   }

   private static void selectMenuItem() {
      if((inputBits & 0x2000) == 0 && (inputBits & 0x8000) == 0 && (inputBits & 0x100) == 0) {
         if((inputBits & 1) == 0 && (inputBits & 0x20) == 0) {
            if((inputBits & 2) == 0 && (inputBits & 0x800) == 0) {
               return;
            }
            // Selection wraps both ways: with 4 entries, next from 3 gives 0 and previous from 0
            // gives 3.
            menuTop = menuTop < optionLabels.length - 1? menuTop + 1 : 0;
         } else {
            menuTop = (menuTop > 0? menuTop : optionLabels.length) - 1;
         }
      } else {
         // Setting levelDone makes the next drawMenuScreen rebuild the list image.
         levelDone = true;
         switch(menuTop) {
         case 0:
            setGameMode(gameProgress);
            break;
         case 1:
            endingPhase = 3;
            exitPending = true;
            setSoftKeyLabels(messageTexts[4], messageTexts[3]);
            break;
         case 2:
            setGameMode(7);
            messages[0] = messageTexts[17];
            break;
         case 3:
            setGameMode(7);
            messages[0] = messageTexts[18];
            break;
         default:
            break;
         }
      }

      inputBits = 0;
   }

   private static void drawMenuScreen(Graphics g) {
      // endingPhase 8 draws nothing, soft keys included, and only handles input.
      if(endingPhase == 8) {
         chillOut();
         return;
      }

      boolean withIcons = endingPhase == 2 && screenState != 3;
      boolean paused = screenState == 3;
      if(blinkCounter <= 4 && !paused) {
         drawTitle(g);
      } else {
         if(levelDone) {
            if(paused) {
               if(!exitPending) {
                  textLines = optionLabels;
               } else if(endingPhase != 6) {
                  if(endingPhase == 3) {
                     textLines = new String[1];
                     // endingPhase 3 shows only the third entry of its menu, so the selection is
                     // pinned to 0.
                     textLines[0] = menuLabels[endingPhase][2];
                     menuTop = 0;
                  } else {
                     textLines = menuLabels[endingPhase];
                  }
               } else {
                  textLines = new String[1];
               }
            } else if(endingPhase != 6) {
               if(endingPhase == 3) {
                  textLines = new String[1];
                  textLines[0] = menuLabels[endingPhase][2];
                  menuTop = 0;
               } else {
                  textLines = menuLabels[endingPhase];
               }
            } else {
               // endingPhase 6 gets one null slot: no label is drawn, but the layout is computed
               // for one row.
               textLines = new String[1];
            }

            drawAnimationFrame(backGraphics, 9, 2, 0, 0);
            if(textLines != null) {
               drawMenuItems(backGraphics, textLines, withIcons);
            }

            // The list is rebuilt every frame while screenState is 2 and blinkCounter is below 10.
            // After that the cached image is reused until levelDone is set again.
            levelDone = screenState == 2 && blinkCounter < 10;
         }

         g.drawImage(backgroundImage, 42, 121, 0);
         drawFramedBox(g, 10, 41, 116, 273, 184);
         // textLines is only assigned while levelDone is true, so an earlier frame must have
         // rebuilt the list. This uses the same top formula as drawMenuItems so the selector lines
         // up, e.g. 4 labels: 200 - 42 + 10 = 168.
         int listTop = 200 - textLines.length * 21 / 2 + 10;
         if(withIcons) {
            scrollY = easeTowards(scrollY, menuTop * 31 + (listTop - 10));
         } else {
            scrollY = easeTowards(scrollY, menuTop * 21 + (listTop - 5));
         }

         if(endingPhase != 6) {
            if(withIcons) {
               drawAnimationStep(g, 8, 282, scrollY >> 10);
            } else {
               drawAnimationStep(g, 8, 272, scrollY >> 10);
            }
         }

         if(withIcons && twoPlayer) {
            drawAlignedText(g, 0, activeSide == 0? labelOn : labelOff, 176, 131, 17);
         }

         String quote = "\\\\";
         String newline = "&";
         String highlight = "$";
         if(endingPhase == 6 && gameMode != 6) {
            String text = "";
            if(twoPlayer) {
               if(cursorPos != 9) {
                  if(cursorPos == 10 && twoPlayer) {
                     text = new StringBuffer().append(quote).append(messageTexts[43]).append(quote).append(newline).toString();
                  }
               } else {
                  text = new StringBuffer().append(quote).append(messageTexts[42]).append(quote).toString();
                  if(flagK && !redrawAll || flagJ && redrawAll) {
                     text = new StringBuffer().append(highlight).append(text).toString();
                  }
               }
            } else if(cursorPos == -1) {
               text = new StringBuffer().append(quote).append(messageTexts[42]).append(quote).toString();
               if((flagI || flagG) && !redrawAll || (flagH || flagF) && redrawAll) {
                  text = new StringBuffer().append(highlight).append(text).toString();
               }
            } else if(cursorPos == bestRoundsP2 + 1 && redrawAll && flagH) {
               text = new StringBuffer().append(quote).append(messageTexts[43]).append(": ").append(gsScore + 1).append(quote).append(newline).toString();
            } else if(cursorPos == bestRoundsP1 + 1 && !redrawAll && flagI) {
               text = new StringBuffer().append(quote).append(messageTexts[43]).append(": ").append(gcScore + 1).append(quote).append(newline).toString();
            } else if(flagG && !redrawAll || flagF && redrawAll) {
               text = new StringBuffer().append(quote).append(messageTexts[37]).append(": ").append(cursorPos + 1).append(quote).append(newline).toString();
               if((cursorPos < bestRoundsP1 || flagI) && !redrawAll || (cursorPos < bestRoundsP2 || flagH) && redrawAll) {
                  text = new StringBuffer().append(highlight).append(text).toString();
               }
            }

            drawText(g, 0, text, 187, 158, 150, 1, false);
         }
      }

      drawSoftKeys(g);
      // When paused with no exit pending, selectMenuItem takes the input instead of handleInput,
      // so one handler runs per frame.
      if(paused && !exitPending) {
         selectMenuItem();
         return;
      }

      chillOut();
   }

    /**
     * Handles one menu key press from the bits in inputBits. The three select bits take precedence,
     * then previous, next and back. inputBits is cleared at the end so a press is handled once.
     */
    private static void chillOut() {
        if ((inputBits & 0x2000) == 0 && (inputBits & 0x8000) == 0 && (inputBits & 0x100) == 0) {
            if ((inputBits & 1) != 0 || (inputBits & 0x20) != 0) {
                // Previous entry
                if (endingPhase == 6) {
                    if (twoPlayer) {
                        cursorPos = 10;
                    } else if (redrawAll && flagF && cursorPos < bestRoundsP2) {
                        cursorPos++;
                    } else if (!redrawAll && flagG && cursorPos < bestRoundsP1) {
                        cursorPos++;
                    } else if (redrawAll && flagH && cursorPos != bestRoundsP2 + 1) {
                        cursorPos = bestRoundsP2 + 1;
                    } else if (!redrawAll && flagI && cursorPos != bestRoundsP1 + 1) {
                        cursorPos = bestRoundsP1 + 1;
                    }
                    menuTop = 1;
                } else {
                    // Wraps from the first item to the last: with 5 items, 0 goes to 4.
                    menuTop = (menuTop > 0 ? menuTop : textLines.length) - 1;
                }
            } else if ((inputBits & 2) != 0 || (inputBits & 0x800) != 0) {
                // Next entry
                if (endingPhase == 6) {
                    // Next counts cursorPos down to -1, which the select branch treats as a
                    // new game; in two activeSide it sets 9.
                    if (twoPlayer) {
                        cursorPos = 9;
                    } else if (cursorPos >= 0) {
                        cursorPos--;
                    }
                    menuTop = 1;
                } else {
                    // Wraps from the last item back to 0.
                    menuTop = menuTop < textLines.length - 1 ? menuTop + 1 : 0;
                }
            } else {
                // Back
                if ((inputBits & 0x4000) == 0 || endingPhase == 0 || screenState == 13) {
                    return;
                }
                blinkCounter = 0;
                levelDone = true;
                if (exitPending) {
                    if (endingPhase == 5) {
                        endingPhase = 3;
                    } else {
                        exitPending = false;
                        endingPhase = 0;
                        setSoftKeyLabels("", messageTexts[3]);
                    }
                    gameMode = 6;
                } else {
                    switch (endingPhase) {
                        case 1:
                            endingPhase = 6;
                            break;
                        case 2:
                            // With a two-activeSide classic save, backing out of activeSide two's name
                            // choice reopens activeSide one's name input, filled in with the cursor at
                            // the end. From activeSide one it goes to the level screen.
                            if (flagK && twoPlayer) {
                                if (activeSide != 0) {
                                    inputBuffer = new StringBuffer(playerName);
                                    inputLength = inputBuffer.length();
                                    setScreen(9);
                                } else {
                                    endingPhase = 6;
                                }
                            } else if (!twoPlayer && redrawAll && (flagH || flagF)) {
                                endingPhase = 6;
                            } else if (!twoPlayer && !redrawAll && (flagI || flagG)) {
                                endingPhase = 6;
                            } else if (twoPlayer && activeSide == 1) {
                                inputBuffer = new StringBuffer(playerName);
                                inputLength = inputBuffer.length();
                                setScreen(9);
                            } else {
                                endingPhase = 4;
                            }
                            activeSide = 0;
                            break;
                        case 3:
                            endingPhase = 0;
                            setSoftKeyLabels("", messageTexts[3]);
                            break;
                        case 4:
                            endingPhase = 0;
                            setSoftKeyLabels("", messageTexts[3]);
                            break;
                        case 5:
                            endingPhase = 3;
                            break;
                        case 6:
                            endingPhase = 4;
                            setSoftKeyLabels(messageTexts[4], messageTexts[3]);
                            break;
                        default:
                            break;
                    }
                }
                menuTop = 0;
            }
        } else {
            // Select
            if (endingPhase == 2) {
                // Replaces the text being edited with the chosen entry of menuLabels[2]; inputBuffer
                // must already exist.
                inputBuffer.delete(0, inputBuffer.length());
                if (twoPlayer && activeSide != 0) {
                    // Player two may not pick activeSide one's entry. inputBits is cleared here because
                    // this return skips the clear at the end.
                    if (menuTop == bonusX) {
                        isGameOverScreen = true;
                        messages[0] = messageTexts[53];
                        setScreen(5);
                        inputBits = 0;
                        return;
                    }
                    bonusY = menuTop;
                    inputBuffer.append(menuLabels[2][bonusY]);
                } else {
                    bonusX = menuTop;
                    inputBuffer.append(menuLabels[2][bonusX]);
                }
                inputLength = inputBuffer.length();
                setScreen(9);
                menuTop = 0;
            } else if (endingPhase == 6 && isContinueSelected()) {
                setScreen(14);
            } else if (endingPhase != 8 && (endingPhase != 6 || isContinueSelected())) {
                switch (menuTop) {
                    case 0:
                        switch (endingPhase) {
                            case 0:
                                endingPhase = 4;
                                twoPlayer = false;
                                setSoftKeyLabels(messageTexts[4], messageTexts[3]);
                                break;
                            case 3:
                                endingPhase = 5;
                                menuTop = 0;
                                break;
                            case 4:
                                redrawAll = false;
                                // The level screen starts at -1 in single activeSide without level
                                // progress, otherwise at 9.
                                cursorPos = !paintPending && !twoPlayer ? -1 : 9;
                                if (twoPlayer && flagK || !twoPlayer && (flagI || flagG)) {
                                    endingPhase = 6;
                                } else {
                                    activeSide = 0;
                                    endingPhase = 2;
                                }
                                menuTop = 0;
                                break;
                            case 5:
                                applyMenuOption(0);
                                setSoftKeyLabels(messageTexts[4], messageTexts[3]);
                                endingPhase = 3;
                                menuTop = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        switch (endingPhase) {
                            case 0:
                                endingPhase = 4;
                                setSoftKeyLabels(messageTexts[4], messageTexts[3]);
                                twoPlayer = true;
                                menuTop = 0;
                                break;
                            case 4:
                                if (!demoMode) {
                                    redrawAll = true;
                                    cursorPos = !paintPending && !twoPlayer ? -1 : 9;
                                    if (twoPlayer && flagJ || !twoPlayer && (flagH || flagF)) {
                                        endingPhase = 6;
                                    } else {
                                        activeSide = 0;
                                        endingPhase = 2;
                                    }
                                    menuTop = 0;
                                } else {
                                    // Salvo is locked, so the message screen returns to the
                                    // current screen.
                                    errorCode = screenState;
                                    messages[0] = messageTexts[51];
                                    confirmed = true;
                                    setScreen(5);
                                }
                                break;
                            case 5:
                                applyMenuOption(1);
                                endingPhase = 3;
                                setSoftKeyLabels(messageTexts[4], messageTexts[3]);
                                menuTop = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (endingPhase) {
                            case 0:
                                endingPhase = 3;
                                setSoftKeyLabels(messageTexts[4], messageTexts[3]);
                                menuTop = 0;
                                break;
                            case 5:
                                applyMenuOption(2);
                                endingPhase = 3;
                                setSoftKeyLabels(messageTexts[4], messageTexts[3]);
                                menuTop = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        switch (endingPhase) {
                            case 0:
                                setScreen(12);
                                break;
                            case 5:
                                applyMenuOption(3);
                                setSoftKeyLabels(messageTexts[4], messageTexts[3]);
                                endingPhase = 3;
                                menuTop = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        switch (endingPhase) {
                            case 0:
                                setScreen(7);
                                break;
                            case 5:
                                applyMenuOption(4);
                                setSoftKeyLabels(messageTexts[4], messageTexts[3]);
                                endingPhase = 3;
                                menuTop = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        switch (endingPhase) {
                            case 0:
                                setScreen(8);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 6:
                        messages[0] = messageTexts[19];
                        setScreen(10);
                        break;
                    default:
                        break;
                }
            } else if (cursorPos == -1 && !twoPlayer || cursorPos == 9 && twoPlayer) {
                if (cursorPos == -1) {
                    cursorPos = 0;
                }
                activeSide = 0;
                endingPhase = 2;
                isMenuShown = false;
            } else {
                // Any other level resumes play from the selected level.
                loaded = true;
                isMenuShown = true;
                endingPhase = 0;
                setScreen(0);
            }
            // A select on screen 13 moves on to screen 11.
            if (screenState == 13) {
                setScreen(11);
            }
            levelDone = true;
            blinkCounter = 0;
        }
        inputBits = 0;
    }

    /**
     * Tells whether the level screen selection continues a saved game of the current mode. In two
     * activeSide that is 9 with a multi save; in single activeSide it is any level below bestRoundsP2 + 1
     * (or bestRoundsP1 + 1) with a save. Without a matching save it returns false.
     */
    private static boolean isContinueSelected() {
        if (twoPlayer) {
            if (redrawAll && flagJ || !redrawAll && flagK) {
                return cursorPos == 9;
            }
        } else {
            if (redrawAll && flagH) {
                return cursorPos < bestRoundsP2 + 1;
            }
            if (!redrawAll && flagI) {
                return cursorPos < bestRoundsP1 + 1;
            }
        }
        return false;
    }

    /**
     * Places ship number ship with its first cell at (row, col). Cells hold -1 when empty and a
     * ship index when taken. On success it fills the cells and records the row, column and
     * orientation; on failure nothing changes. A length-5 ship placed vertically at row 6 would
     * end at row 10 and is rejected; at row 5 it ends at row 9 and fits.
     */
    private static boolean canBeEnemePlace(short[][] grid, int[] shipRows, int[] shipCols, boolean[] shipVertical, int row, int col, int[] lengths, short ship, boolean vertical) {
        // The ship has to stay inside the 10x10 grid and cover only empty cells
        boolean fits;
        if (vertical) {
            // The bounds check runs before the cell loop, so the loop never indexes outside the
            // grid; the loop stops at the first taken cell.
            fits = row + lengths[ship] - 1 < 10;
            for (int r = row; fits && r < row + lengths[ship]; r++) {
                fits = grid[r][col] == -1;
            }

            if (fits) {
                for (int r = row; r < row + lengths[ship]; r++) {
                    grid[r][col] = ship;
                }

            }
        } else {
            fits = col + lengths[ship] - 1 < 10;
            for (int c = col; fits && c < col + lengths[ship]; c++) {
                fits = grid[row][c] == -1;
            }

            if (fits) {
                for (int c = col; c < col + lengths[ship]; c++) {
                    grid[row][c] = ship;
                }

            }
        }
        if (fits) {
            shipRows[ship] = row;
            shipCols[ship] = col;
            shipVertical[ship] = vertical;
        }
        return fits;
    }

    /**
     * (row, col) should be the ship's first cell. The length comes from the ship index stored
     * there, looked up in shipLengths, and cells are reset to -1 going forward from it.
     */
    private static void clearShip(short[][] grid, int row, int col, boolean vertical) {
        int length = shipLengths[grid[row][col]];
        if (vertical) {
            for (int r = row; r < row + length; r++) {
                grid[r][col] = -1;
            }

        } else {
            for (int c = col; c < col + length; c++) {
                grid[row][c] = -1;
            }

        }
    }

    /**
     * Opening without creating succeeds only when the store exists. The store is closed right away
     * and recordStore set back to null. Any RecordStoreException counts as absent.
     */
    private static boolean recordStoreExists(String storeName) {
        // Open record store
        boolean recStoreExists = false;
        try {
            recordStore = RecordStore.openRecordStore(storeName, false);
            recStoreExists = true;
            recordStore.closeRecordStore();
            recordStore = null;
        } catch (RecordStoreNotFoundException rnfe) {
        } catch (RecordStoreException ex) {
        }

        return recStoreExists;
    }

    /**
     * Closes recordStore after a read or write failed on it, so that it can be opened or deleted
     * again. A store that is not open is left as it is.
     */
    private static void closeRecordStore() {
        try {
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Sets one flag per store: level stores LS and LC, single-activeSide saves GS and GC, two-activeSide
     * saves GSM and GCM, and Op.
     */
    private static void initBool() {
        flagF = recordStoreExists("LS");
        flagG = recordStoreExists("LC");
        flagH = recordStoreExists("GS");
        flagI = recordStoreExists("GC");
        flagJ = recordStoreExists("GSM");
        flagK = recordStoreExists("GCM");
        hasOptionsRecord = recordStoreExists("Op");
        System.gc();
    }

    /**
     * Assumes a square array, because the row count is used for both dimensions. A 10x10 grid
     * becomes a 100-byte record, row by row. Cells are cut to one byte, which keeps -1 and the
     * ship indices intact.
     */
    private static void writeShortArray(short[][] wArray) throws RecordStoreNotOpenException, RecordStoreFullException, RecordStoreException {
        byte[] bArray = new byte[wArray.length * wArray.length];
        int counter = 0;

        for (int x = 0; x < wArray.length; x++) {
            for (int y = 0; y < wArray.length; y++) {
                bArray[counter++] = (byte) wArray[x][y];
                // progressPercent is the share of counted units written so far out of totalBytes;
                // 263 of 526 gives 50. totalBytes must be nonzero before any write helper runs.
                progressPercent = (100 * (++bytesWritten)) / totalBytes;
            }
        }
        recordStore
                .addRecord(bArray, 0, bArray.length);
    }

    /**
     * Each int is cut to one byte, so only values in -128..127 survive. readIntArray sign-extends
     * them back: -1 returns as -1, but 200 would return as -56. The record length equals the array
     * length.
     */
    private static void writeIntArray(int[] iArray) throws RecordStoreNotOpenException, RecordStoreFullException, RecordStoreException {
        byte[] bla = new byte[iArray.length];

        for (int x = 0; x < iArray.length; x++) {
            bla[x] = (byte) iArray[x];
            progressPercent = (100 * (++bytesWritten)) / totalBytes;
        }
        recordStore
                .addRecord(bla, 0, bla.length);
    }

    /**
     * Stored as decimal text, so any int fits: 1234 becomes the 4 bytes "1234", and readInt2
     * parses it back. It still counts as one unit of progress.
     */
    private static void writeInt(int iNTtoSave) throws RecordStoreNotOpenException, RecordStoreFullException, RecordStoreException {
        // Convert the value to a byte array:
        byte[] bArray = Integer.toString(iNTtoSave).getBytes();
        // Store record:
        progressPercent = (100 * (++bytesWritten)) / totalBytes;
        recordStore
                .addRecord(bArray, 0, bArray.length);
    }

    private static void writeBoolean(boolean bOOLtoSave) throws RecordStoreNotOpenException, RecordStoreFullException, RecordStoreException {
        // Convert the value to a byte array:
        byte[] bArray = new byte[1];
        if (bOOLtoSave) {
            bArray[0] = 1;
        } else {
            bArray[0] = 0;
        }
        progressPercent = (100 * (++bytesWritten)) / totalBytes;
        // Store record:
        recordStore
                .addRecord(bArray, 0, bArray.length);

    }

    private static void writeBooleanArray(boolean[] bOOLtoSave) throws RecordStoreNotOpenException, RecordStoreFullException, RecordStoreException {
        // Convert the values to a byte array:
        byte[] bArray = new byte[bOOLtoSave.length];
        for (int x = 0; x < bOOLtoSave.length; x++) {
            if (bOOLtoSave[x]) {
                bArray[x] = 1;
            } else {
                bArray[x] = 0;
            }
            progressPercent = (100 * (++bytesWritten)) / totalBytes;
        }
        // Store record:
        recordStore
                .addRecord(bArray, 0, bArray.length);
    }

    private static void writeString(String strINGToSave) throws RecordStoreNotOpenException, RecordStoreFullException, RecordStoreException {

        byte[] bArray = strINGToSave.getBytes();
        // Store record:
        progressPercent = (100 * (++bytesWritten)) / totalBytes;
        recordStore
                .addRecord(bArray, 0, bArray.length);
    }

    /**
     * Deletes the saved game of the current mode, chosen by redrawAll and twoPlayer the same way
     * as in the save thread. A missing store is ignored.
     */
    private static void Xcanel() {
        String recStoreName = "";
        if (redrawAll) {
            if (twoPlayer) {
                recStoreName = "GSM";
            } else {
                recStoreName = "GS";
            }
        } else {
            if (twoPlayer) {
                recStoreName = "GCM";
            } else {
                recStoreName = "GC";
            }
        }

        // Delete the saved game
        try {
            RecordStore.deleteRecordStore(recStoreName);
        } catch (RecordStoreNotFoundException rnfe) {
        } catch (RecordStoreException ex) {
        }

    }

    /**
     * Record 1 of every save store is a busy flag. saveGame and saveGameState set it to 1 before
     * writing and back to 0 after, so a store whose first record still reads 1 was left mid-write.
     * On an empty store the flag is added as record 1; otherwise record 1 is overwritten in place.
     */
    private static void writeSaveFlag(boolean bOOLtoSave) throws RecordStoreNotOpenException, RecordStoreFullException, RecordStoreException {

        byte[] bArray = new byte[1];
        if (bOOLtoSave) {
            bArray[0] = 1;
        } else {
            bArray[0] = 0;
        }
        if (recordStore.getNumRecords() > 0) {
            recordStore.setRecord(1, bArray, 0, bArray.length);
        } else {
            recordStore.addRecord(bArray, 0, bArray.length);
        }
    }

    /**
     * Writes the header records in a fixed order: flag, currentLevel, activeSide one's name index, name
     * and score. Then comes either activeSide two's score, name index and name, or hitHeatmap in single
     * activeSide. Readers walk the records through readPosition, so any change in order or count here
     * must be matched where the save is read.
     */
    public static void saveGame(String recStoreName) throws RecordStoreFullException, RecordStoreNotFoundException, RecordStoreException {
        recordStore = RecordStore.openRecordStore(recStoreName, true);
        if (recordStore.getNumRecords() > 0) { // Record already exists, delete it and create it again
            recordStore.closeRecordStore();
            RecordStore.deleteRecordStore(recStoreName);
            // A recreated store starts its record IDs at 1 again, which writeSaveFlag relies on.
            recordStore = RecordStore.openRecordStore(recStoreName, true);
        }
        writeSaveFlag(true);
        writeInt(currentLevel);
        writeInt(bonusX);
        writeString(playerName);
        writeInt(cursorRow2);
        if (twoPlayer) {
            writeInt(bestCount);
            writeInt(bonusY);
            writeString(enemyName);
        } else {
            writeShortArray(hitHeatmap);
        }
        writeSaveFlag(false);
        recordStore.closeRecordStore();
    }

    /**
     * Appends the game state after the header saveGame wrote to the same store, so it must run
     * after saveGame. The tail depends on the mode: boardState and aiHuntMode are written only in
     * single activeSide, and the salvo arrays and counters only in salvo mode. A reader therefore
     * needs the same twoPlayer and redrawAll.
     */
    public static void saveGameState(String recStoreName) throws RecordStoreFullException, RecordStoreNotFoundException, RecordStoreException {
        recordStore = RecordStore.openRecordStore(recStoreName, true);
        writeSaveFlag(true);
        writeShortArray(playerBoard);
        writeShortArray(enemyBoard);
        writeIntArray(enemyHits);
        writeIntArray(enemyMisses);
        writeIntArray(placedRows);
        writeIntArray(placedCols);
        writeIntArray(enemyShipCol);
        writeIntArray(hitCounts);
        writeBooleanArray(shipHorizontal);
        writeBooleanArray(flags);
        writeIntArray(menuXs);
        writeIntArray(menuYs);
        writeIntArray(enemyShotX);
        writeIntArray(enemyShotY);
        writeInt(menuOffset);
        writeInt(aiTurns);
        writeInt(gameProgress);
        writeInt(activeSide);
        writeInt(missCount);
        writeInt(hitCount);
        writeInt(sunkCount);
        writeInt(shotsFired);
        writeInt(hitStreak);
        writeInt(roundNumber);
        writeInt(bestScore);
        writeInt(aiLevel);
        writeInt(bombCount);
        writeInt(lives);
        writeInt(bonus2);
        writeInt(bonus);
        writeInt(enemyMultiplier);
        writeInt(baseCount);
        writeInt(bombDamage);
        writeInt(bonusDamage);
        if (!twoPlayer) {
            writeShortArray(boardState);
            writeBoolean(aiHuntMode);
        }
        if (redrawAll) {
            writeIntArray(bonusHits);
            writeIntArray(altCellValues);
            writeInt(enemyPhaseTimer);
            writeInt(extraCountB);
        }
        writeSaveFlag(false);
        recordStore.closeRecordStore();
    }

    /**
     * Saves on its own thread. isSaving stays true until the save ends, and progressPercent is
     * forced to 100 whether or not it worked. saveMode 0 saves level progress; 1 saves the full
     * game.
     */
    private static void startSaveThread() {
        isSaving = true;
        bytesWritten = 0;
        new Thread() {
            @Override
            public final void run() {
                System.gc();
                try {
                    switch (saveMode) {
                        case 0:
                            if (redrawAll) {
                                // Level progress is rewritten only when the reached level beats
                                // the stored one; the score is submitted either way.
                                if (bestRoundsP2 < currentLevel) {
                                    bestRoundsP2 = currentLevel;
                                    saveGame("LS");
                                }
                                submitScore(1);
                            } else {
                                if (bestRoundsP1 < currentLevel) {
                                    bestRoundsP1 = currentLevel;
                                    saveGame("LC");
                                }
                                submitScore(0);
                            }
                            break;

                        case 1:
                            String recStoreName;
                            if (redrawAll) {
                                if (twoPlayer) {
                                    recStoreName = "GSM";
                                    // The expected number of counted units for this mode, used as
                                    // the divisor for progressPercent.
                                    totalBytes = 350;
                                } else {
                                    recStoreName = "GS";
                                    totalBytes = 540;
                                }
                            } else {
                                if (twoPlayer) {
                                    recStoreName = "GCM";
                                    totalBytes = 336;
                                } else {
                                    recStoreName = "GC";
                                    totalBytes = 526;
                                }
                            }

                            saveGame(recStoreName);
                            saveGameState(recStoreName);
                            break;

                        default:
                            break;
                    }
                } catch (RecordStoreFullException rsfe) {
                    closeRecordStore();
                    // When the save came from screen 3 in gameMode 9, the game is not resumed and
                    // the message returns to screen 0. Otherwise it returns to the screen that was
                    // showing.
                    if (screenState == 3 && gameMode == 9) {
                        loaded = false;
                        errorCode = 0;
                    } else {
                        errorCode = screenState;
                    }
                    messages[0] = "Memory full. Game could not be saved.";
                    setScreen(5);
                } catch (RecordStoreNotFoundException rnfe) {
                } catch (RecordStoreException ex) {
                }
                progressPercent
                        = 100;
                isSaving = false;
            }
        }.start();
    }

    /**
     * Reads the record at readPosition and advances it, so the reads must follow the write order
     * exactly. recordStore must be open and readPosition set first. A record that is not decimal
     * text throws NumberFormatException.
     */
    private static int readInt2() throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
        byte[] dataHolder = new byte[recordStore.getRecordSize(readPosition)];
        int bytesR = recordStore.getRecord(readPosition, dataHolder, 0);
        readPosition++;
        return Integer.parseInt(new String(dataHolder, 0, bytesR));
    }

    /**
     * Only a stored 1 reads as true; any other first byte reads as false.
     */
    private static boolean readBoolean() throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
        byte[] dataHolder = new byte[recordStore.getRecordSize(readPosition)];
        recordStore.getRecord(readPosition, dataHolder, 0);
        readPosition++;
        if (dataHolder[0] == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decodes with the platform default encoding, the same one writeString used through getBytes.
     */
    private static String readString() throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
        byte[] dataHolder = new byte[recordStore.getRecordSize(readPosition)];
        int bytesR = recordStore.getRecord(readPosition, dataHolder, 0);
        readPosition++;
        return new String(dataHolder, 0, bytesR);
    }

    /**
     * Sign-extends each byte into an int, mirroring writeIntArray; the result is as long as the
     * record.
     */
    private static int[] readIntArray() throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
        byte[] dataHolder = new byte[recordStore.getRecordSize(readPosition)];
        int bytesR = recordStore.getRecord(readPosition, dataHolder, 0);
        int[] iArray = new int[bytesR];
        for (int x = 0; x < bytesR; x++) {
            iArray[x] = dataHolder[x];
        }
        readPosition++;
        return iArray;
    }
    private static void openSaveSlot(int saveSlot)
    {
        try
        {
            // Record 1 holds the flag byte that isStoreCleared checks, so the saved game data
            // starts at record 2.
            readPosition = 2;
            switch (saveSlot)
            {
                case 1:
                    // Store names are G plus S when redrawAll or C otherwise, with an M suffix
                    // in two-player mode. Slot 0 uses LS or LC and loads no boards.
                    loadGame(redrawAll ? (twoPlayer ? "GSM" : "GS") : (twoPlayer ? "GCM" : "GC"));
                    // loadGame does not reset readPosition, so loadBoards reads on from the record
                    // where loadGame stopped in the same store. These two calls must stay in this
                    // order.
                    loadBoards(redrawAll ? (twoPlayer ? "GSM" : "GS") : twoPlayer ? "GCM" : "GC");
                    break;
                case 0:
                    loadGame(redrawAll ? "LS" : "LC");
                    break;
            }
            return;
        }
        catch (RecordStoreException exception)
        {
            // A failed load is swallowed, and any fields read before the failure keep their new
            // values.
            closeRecordStore();
            return;
        }
    }
    private static void saveOptions()
    {
        try
        {
            recordStore = RecordStore.openRecordStore("Op", true);
            // The store is deleted and recreated so the writes below start in an empty store,
            // which matches loadOptions reading from record 1.
            if (recordStore.getNumRecords() > 0)
            {
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore("Op");
                recordStore = RecordStore.openRecordStore("Op", true);
            }
            writeBoolean(selectionChanged);
            writeInt(stateTimer);
            recordStore.closeRecordStore();
            hasOptionsRecord = true;
            return;
        }
        catch (RecordStoreFullException recordstorefullexception)
        {
            // The flag is set even when the write fails. A full store also reports errorCode 11 on
            // screen 13 and errorCode 2 elsewhere.
            closeRecordStore();
            hasOptionsRecord = true;
            errorCode = screenState != 13 ? 2 : 11;
            return;
        }
        catch (Exception exception)
        {
            closeRecordStore();
            hasOptionsRecord = true;
            return;
        }
    }
    private static void loadOptions()
    {
        try
        {
            // Options are read from record 1, with no flag record before them.
            readPosition = 1;
            recordStore = RecordStore.openRecordStore("Op", false);
            selectionChanged = readBoolean();
            stateTimer = readInt2();
            recordStore.closeRecordStore();
        }
        catch (RecordStoreNotFoundException _ex) { }
        catch (RecordStoreException _ex) { closeRecordStore(); }
    }
    private static boolean[] readBoolArray() throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException
    {
        byte abyte0[] = new byte[recordStore.getRecordSize(readPosition)];
        int i = recordStore.getRecord(readPosition, abyte0, 0);
        boolean aflag[] = new boolean[i];
        for(int j = 0; j < i; j++)
            aflag[j] = abyte0[j] == 1;

        readPosition++;
        return aflag;
    }
    private static short[][] readBoardRecord() throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException
    {
        // The record must hold at least 100 bytes, stored row by row. Each byte is sign-extended
        // into a short, so the -100, -101 and -102 markers fit.
        byte abyte0[] = new byte[recordStore.getRecordSize(readPosition)];
        recordStore.getRecord(readPosition, abyte0, 0);
        int i = 0;
        byte byte0 = 10;
        byte byte1 = 10;
        short aword0[][] = new short[10][10];
        for(int j = 0; j < byte0; j++)
        {
            for(int k = 0; k < byte1; k++)
            {
                aword0[j][k] = abyte0[i];
                i++;
            }

        }
        readPosition++;
        return aword0;
    }
    private static void loadGame(String s) throws RecordStoreFullException, RecordStoreNotFoundException, RecordStoreException
    {
        recordStore = RecordStore.openRecordStore(s, false);
        currentLevel = readInt2();
        bonusX = readInt2();
        playerName = readString();
        cursorRow2 = readInt2();
        if(twoPlayer)
        {
            bestCount = readInt2();
            bonusY = readInt2();
            enemyName = readString();
        } else
        {
            hitHeatmap = readBoardRecord();
        }
        recordStore.closeRecordStore();
    }
    private static void loadBoards(String s) throws RecordStoreFullException, RecordStoreNotFoundException, RecordStoreException
    {
        recordStore = RecordStore.openRecordStore(s, false);
        playerBoard = readBoardRecord();
        enemyBoard = readBoardRecord();
        enemyHits = readIntArray();
        enemyMisses = readIntArray();
        placedRows = readIntArray();
        placedCols = readIntArray();
        enemyShipCol = readIntArray();
        hitCounts = readIntArray();
        shipHorizontal = readBoolArray();
        flags = readBoolArray();
        menuXs = readIntArray();
        menuYs = readIntArray();
        enemyShotX = readIntArray();
        enemyShotY = readIntArray();
        menuOffset = readInt2();
        aiTurns = readInt2();
        gameProgress = readInt2();
        activeSide = readInt2();
        missCount = readInt2();
        hitCount = readInt2();
        sunkCount = readInt2();
        shotsFired = readInt2();
        hitStreak = readInt2();
        roundNumber = readInt2();
        bestScore = readInt2();
        aiLevel = readInt2();
        bombCount = readInt2();
        lives = readInt2();
        bonus2 = readInt2();
        bonus = readInt2();
        enemyMultiplier = readInt2();
        baseCount = readInt2();
        bombDamage = (short)readInt2();
        bonusDamage = (short)readInt2();
        if (!twoPlayer)
        {
            boardState = readBoardRecord();
            aiHuntMode = readBoolean();
        }
        if (redrawAll)
        {
            bonusHits = readIntArray();
            altCellValues = readIntArray();
            enemyPhaseTimer = readInt2();
            extraCountB = readInt2();
        }
        recordStore.closeRecordStore();
    }
    private static void placeShipsRandomly()
    {
        // Math.abs of a remainder by 10 gives 0..9. After each failed try the generator is
        // reseeded from the clock, so tries within the same millisecond repeat the same candidate.
        long l = System.currentTimeMillis();
        Random random = new Random(l);
        short ship = 0;
        do
        {
            if(ship > 4)
                break;
            int i;
            int j;
            boolean flag;
            do
            {
                i = Math.abs(random.nextInt() % 10);
                j = Math.abs(random.nextInt() % 10);
                flag = random.nextInt() % 2 == 0;
                long l1 = System.currentTimeMillis();
                random.setSeed(l1);
            } while(canBeEnemePlace(enemyBoard, placedRows, placedCols, flags, i, j, shipLengths, ship, flag) != true);
            ship++;
        } while(true);
    }
    /**
     * This picks at random one ship whose enemyShipCol entry equals its length and moves it on
     * enemyBoard. It stops after the first successful move and returns false if no ship qualified
     * or none could be moved.
     */
    private static boolean placeRemainingShips()
    {
        long l0 = System.currentTimeMillis();
        Random random = new Random(l0);
        short aword0[] = new short[5];
        byte byte1 = 0;
        boolean flag = false;
        byte byte0 = 0;
        do
        {
            if(byte0 > 4)
                break;
            if(enemyShipCol[byte0] == shipLengths[byte0])
            {
                aword0[byte1] = byte0;
                byte1++;
            }
            byte0++;
        } while(true);
        while(!flag && byte1 > 0)
        {
            int i = Math.abs(random.nextInt() % byte1);
            short word0 = aword0[i];
            int j = i + 1;
            do
            {
                if(j >= byte1)
                    break;
                // The chosen index is removed from the candidate list by shifting the rest down
                // one place.
                aword0[j - 1] = aword0[j];
                j++;
            } while(true);
            byte1--;
            // The old position is read before placeShip is handed these arrays. clearShip runs
            // only after a new placement succeeds, so the ship is never removed without being
            // placed again.
            int k = placedRows[word0];
            int l = placedCols[word0];
            boolean flag1 = flags[word0];
            int i1 = Math.abs(random.nextInt() % 10);
            boolean flag2 = random.nextInt() % 2 == 0;
            int j1 = i1;
            // 100 tries give 10 rows for each of 10 columns, starting at a random column and
            // wrapping round once. Both orientations are tried at every cell.
            int k1 = 100;
            while(k1 > 0 && !flag)
            {
                byte byte2 = 0;
                while(byte2 < 10 && !flag)
                {
                    flag = canBeEnemePlace(enemyBoard, placedRows, placedCols, flags, byte2, j1, shipLengths, word0, flag2);
                    if(!flag)
                        flag = canBeEnemePlace(enemyBoard, placedRows, placedCols, flags, byte2, j1, shipLengths, word0, !flag2);
                    byte2++;
                    k1--;
                }
                j1 = (j1 + 1) % 10;
            }
            if(flag)
                clearShip(enemyBoard, k, l, flag1);
        }
        return flag;
    }
    private static void findMaxValue(short aword0[][])
    {
        // The search starts at -100, so cells below -100 are never counted. For example, a board
        // of all -100 gives maxValue -100 and maxCount 100.
        maxValue = -100;
        maxCount = 0;
        byte byte0 = 0;
        do
        {
            if(byte0 >= 10)
                break;
            for(byte byte1 = 0; byte1 < 10; byte1++)
                if(aword0[byte0][byte1] > maxValue)
                {
                    maxValue = aword0[byte0][byte1];
                    maxCount = 1;
                } else
                if(aword0[byte0][byte1] == maxValue)
                    maxCount++;

            byte0++;
        } while(true);
    }
    private static void pickMaxTarget()
    {
        boolean found = false;
        long l = System.currentTimeMillis();
        Random random = new Random(l);
        int row;
        int col = 0;
        // maxCount and maxValue must come from findMaxValue(boardState). buildHeatmap overwrites
        // both with hitHeatmap results, so the boardState call has to happen after it. maxCount
        // must be above zero or the modulo throws ArithmeticException. i counts down over the
        // matching cells, and the cell reached at i == 0 is picked.
        int i = Math.abs(random.nextInt() % maxCount);
        for(row = 0; row < 10 && !found; row++)
        {
            for(col = 0; col < 10 && !found; col++)
                if(boardState[row][col] == maxValue)
                {
                    found = i == 0;
                    i--;
                }
        }

        // both loop counters are one past the chosen cell here
        cursorRow = row - 1;
        cursorCol = col - 1;
    }
    /**
     * This loops until it hits a cell that is not -100, -101 or -102, so at least one such cell
     * must exist.
     */
    private static void pickRandomTarget()
    {
        boolean flag = false;
        long l = System.currentTimeMillis();
        Random random = new Random(l);
        char c;
        short c1;
        do
        {
            int i = Math.abs(random.nextInt() % 10);
            c = (char)Math.abs(random.nextInt() % 10);
            if((c1 = boardState[i][c]) != -100 && c1 != -101 && c1 != -102)
            {
                flag = true;
                cursorRow = i;
                cursorCol = c;
            }
        } while(!flag);
    }
    /**
     * Out-of-board cells and the marker values -100, -101, -102 and 100 are left unchanged.
     */
    private static void addToCell(int i, int j, int k)
    {
        if(i >= 0 && i < 10 && j >= 0 && j < 10)
        {
            short c;
            if((c = boardState[i][j]) != -100 && c != -101 && c != -102 && c != 100)
                boardState[i][j] += k;
        }
    }
    private static void markHit(int i, int j)
    {
        // Hitting a cell valued 100 resets every 100 on the board to 0 first.
        if(boardState[i][j] == 100)
        {
            for(byte byte0 = 0; byte0 < 10; byte0++)
            {
                for(char c1 = '\0'; c1 < '\n'; c1++)
                    if(boardState[byte0][c1] == 100)
                        boardState[byte0][c1] = 0;

            }

        }
        // Cells at distance 1 lose 2 and cells at distance 2 lose 1, along the row and the column.
        addToCell(i - 1, j, -2);
        addToCell(i + 1, j, -2);
        addToCell(i - 2, j, -1);
        addToCell(i + 2, j, -1);
        addToCell(i, j + 1, -2);
        addToCell(i, j - 1, -2);
        addToCell(i, j + 2, -1);
        addToCell(i, j - 2, -1);
        // aiAction 1 leaves hunt mode as it was, and any other action switches it on.
        if(aiAction == 1)
            aiHuntMode = aiHuntMode;
        else
            aiHuntMode = true;
        boardState[i][j] = -100;
    }
    private static void markSunk(int i, int j)
    {
        // Cells at distance d along row and column gain 6 - d, that is 5, 4 and 3.
        for(byte byte0 = 1; byte0 <= 3; byte0++)
        {
            addToCell(i - byte0, j, 6 - byte0);
            addToCell(i + byte0, j, 6 - byte0);
            addToCell(i, j - byte0, 6 - byte0);
            addToCell(i, j + byte0, 6 - byte0);
        }

        boardState[i][j] = -101;
        aiHuntMode = false;
        // hitHeatmap must already be allocated before this runs.
        hitHeatmap[i][j]++;
    }
    private static void markMiss(int i, int j)
    {
        boardState[i][j] = -102;
        // Cells at distance d lose 6 - d, that is -5, -4 and -3.
        for(byte byte0 = 1; byte0 <= 3; byte0++)
        {
            addToCell(i - byte0, j, byte0 - 6);
            addToCell(i + byte0, j, byte0 - 6);
            addToCell(i, j - byte0, byte0 - 6);
            addToCell(i, j + byte0, byte0 - 6);
        }

    }
    private static void markShipCells(int i)
    {
        int j = enemyHits[i];
        int k = enemyMisses[i];
        // Every cell the ship covers is marked as a miss, starting at enemyHits[i], enemyMisses[i]
        // and stepping along the axis that shipHorizontal sets.
        for(byte byte0 = 0; byte0 < shipLengths[i]; byte0++)
        {
            markMiss(j, k);
            if(shipHorizontal[i])
                j++;
            else
                k++;
        }

        aiHuntMode = true;
    }
    private static void buildHeatmap()
    {
        findMaxValue(hitHeatmap);
        // Counts are scaled to 0..6 by integer division. For example, with maxValue 4 a count of 1
        // gives 6*1/4 = 1. With no positive count, boardState is left unchanged.
        if(maxValue > 0)
        {
            for(byte byte0 = 0; byte0 < 10; byte0++)
            {
                for(char c = '\0'; c < '\n'; c++)
                    boardState[byte0][c] = (short)(6 * hitHeatmap[byte0][c] / maxValue);

            }

        }
    }
    /**
     * This returns false only when byte 0 of record 1 is 1. A missing or unreadable store counts
     * as cleared.
     */
    private static boolean isStoreCleared(String s)
    {
        boolean flag = true;
        try
        {
            recordStore = RecordStore.openRecordStore(s, false);
            byte abyte0[] = new byte[recordStore.getRecordSize(1)];
            recordStore.getRecord(1, abyte0, 0);
            if(abyte0[0] == 1)
                flag = false;
            recordStore.closeRecordStore();
            return flag;
        }
        catch (RecordStoreFullException recordstorefullexception)
        {
            return flag;
        }
        catch (RecordStoreNotFoundException recordstorenotfoundexception)
        {
            return flag;
        }
        catch (RecordStoreException recordstoreexception)
        {
            return flag;
        }
    }
    private static void deleteClearedStores()
    {
        // One exception ends the whole pass, so the stores after it are not checked.
        try
        {
            if(flagG && !isStoreCleared("LC"))
            {
                RecordStore.deleteRecordStore("LC");
                flagG = false;
            }
            if(flagF && !isStoreCleared("LS"))
            {
                RecordStore.deleteRecordStore("LS");
                flagF = false;
            }
            if(flagH && !isStoreCleared("GS"))
            {
                RecordStore.deleteRecordStore("GS");
                flagH = false;
            }
            if(flagI && !isStoreCleared("GC"))
            {
                RecordStore.deleteRecordStore("GC");
                flagI = false;
            }
            if(flagJ && !isStoreCleared("GSM"))
            {
                RecordStore.deleteRecordStore("GSM");
                flagJ = false;
            }
            if(flagK && !isStoreCleared("GCM"))
            {
                RecordStore.deleteRecordStore("GCM");
                flagK = false;
            }
        }
        catch (RecordStoreNotFoundException exception) {
        }
        catch (RecordStoreException exception) {
        }
    }
    /**
     * This returns -1 when the flag is false and 0 when reading fails. Otherwise it returns the
     * first value read from record 2.
     */
    private static int readStoreInt(String s, boolean flag)
    {
        if(flag)
        {
            readPosition = 2;
            int i = 0;
            try
            {
                recordStore = RecordStore.openRecordStore(s, false);
                i = readInt2();
                recordStore.closeRecordStore();
                return i;
            }
            catch (RecordStoreNotOpenException recordstorenotopenexception)
            {
                return i;
            }
            catch (InvalidRecordIDException invalidrecordidexception)
            {
                return i;
            }
            catch (RecordStoreException recordstorenotfoundexception)
            {
                return i;
            }
        } else
        {
            return -1;
        }
    }
    private static void loadRecordCounts()
    {
        bestRoundsP1 = readStoreInt("LC", flagG);
        bestRoundsP2 = readStoreInt("LS", flagF);
        gcScore = readStoreInt("GC", flagI);
        gsScore = readStoreInt("GS", flagH);
        // These two reads still run, but their results are not kept.
        readStoreInt("GCM", flagK);
        readStoreInt("GSM", flagJ);
    }
    private static void chooseAiAction()
    {
        int i;
        long l2 = System.currentTimeMillis();
        Random random2 = new Random(l2);
        // The special action is tried only with redrawAll set, no -101 cell on the board,
        // extraCountB at or below 0, and a roll of 0..99 below aiChances[currentLevel].
        if(redrawAll && !hasCellValue(-101) && extraCountB <= 0 && Math.abs(random2.nextInt() % 100) < aiChances[currentLevel])
        {
            // With bonusTotal 4 and a positive altCellValues[5], action 5 is chosen directly.
            if(bonusTotal != 4 || altCellValues[5] <= 0)
            {
                byte byte0 = 0;
                int ai[] = new int[6];
                int ai1[] = new int[6];
                // Types 1..4 become candidates when their altCellValues count is positive. Each
                // one starts with the weight shipPoints[type - 1].
                for(byte byte2 = 1; byte2 <= 4; byte2++)
                    if(altCellValues[byte2] > 0)
                    {
                        ai[byte0] = byte2;
                        ai1[byte0] = shipPoints[byte2 - 1];
                        byte0++;
                    }

                if(byte0 > 0)
                {
                    int totalWeight = 0;
                    int ai2[] = new int[6];
                    int ai4[] = new int[6];
                    byte byte3 = 0;
                    int i1 = 0;
                    int j1;
                    int k1;
                    for(j1 = 0; j1 < byte0; j1++)
                    {
                    	byte myswitch = (byte) ai[j1];
                    	switch(myswitch)
                        {
                        case 1:
                            i1 = findBestArea(3, 3);
                            byte3 = 4;
                            break;

                        case 2:
                            i1 = findBestLine(2);
                            byte3 = 1;
                            break;

                        case 3:
                            i1 = findBestLine(3);
                            byte3 = 2;
                            break;

                        case 4:
                            i1 = findBestArea(5, 5);
                            byte3 = 3;
                            break;
                        }
                        // When an evaluation returns 0 the candidate is dropped by shifting the
                        // others down, and j1 is stepped back so the shifted entry is evaluated
                        // next.
                        if(i1 == 0)
                        {
                            for(int k = j1 + 1; k < byte0; k++)
                            {
                                ai[k - 1] = ai[k];
                                ai1[k - 1] = ai1[k];
                            }

                            byte0--;
                            j1--;
                        } else
                        {
                            // The bonus is 150 times shipLengths minus enemyShipCol for the mapped
                            // ship. For example, ship index 4 with enemyShipCol 2 adds (5 - 2) *
                            // 150 = 450.
                            ai1[j1] += i1 + (shipLengths[byte3] - enemyShipCol[byte3]) * 150;
                            ai2[j1] = cursorRow;
                            ai4[j1] = cursorCol;
                            totalWeight += ai1[j1];
                        }
                    }

                    long l1 = System.currentTimeMillis();
                    Random random = new Random(l1);
                    // This is a weighted pick. The roll j1 is 1..totalWeight; the first candidate
                    // whose running weight total reaches j1 wins and takes the cursor cell saved
                    // for it. With every candidate dropped the roll is 0 and nothing is picked.
                    j1 = byte0 > 0 ? Math.abs(random.nextInt() % totalWeight) + 1 : 0;
                    k1 = 0;
                    for(int l1x = 0; l1x < byte0 && j1 > k1; l1x++)
                    {
                        k1 += ai1[l1x];
                        if(j1 <= k1)
                        {
                            aiAction = ai[l1x];
                            cursorRow = ai2[l1x];
                            cursorCol = ai4[l1x];
                        }
                    }
                }
                if(byte0 <= 0)
                    aiAction = 0;
                return;
            }
            i = 5;
        } else
        {
            i = 0;
        }
        aiAction = i;
    }
    private static int cellScore(int i, int j)
    {
        // Values -9 and above score c + 9, so -9 gives 0 and 0 gives 9. Anything lower, the
        // markers included, scores 0.
        short c = boardState[i][j];
        int score = 0;
        if(c >= -9)
            score = c + 9;
        return score;
    }
    private static int findBestArea(int i, int j)
    {
        int k = -100;
        // Centres stay at least half the window size from each edge. For a 5x5 window the half is
        // 2, centres run 2..7 and windows cover rows 0..9. The (10 - half)^2 arrays are enough to
        // hold every tied centre.
        byte byte0 = (byte)(i / 2);
        byte byte1 = (byte)(j / 2);
        int byte2 = 10 - byte0;
        int byte3 = 10 - byte1;
        int ai[] = new int[byte2 * byte3];
        int ai1[] = new int[byte2 * byte3];
        byte byte4 = 0;
        byte byte5 = byte0;
        long l = System.currentTimeMillis();
        Random random = new Random(l);
        do
        {
            if(byte5 >= byte2)
                break;
            for(byte byte6 = byte1; byte6 < byte3; byte6++)
            {
                int i4 = 0;
                int j4 = byte6 - byte1;
                do
                {
                    if(j4 > byte6 + byte1)
                        break;
                    int j1 = byte5 - byte0;
                    do
                    {
                        if(j1 > byte5 + byte0)
                            break;
                        i4 += cellScore(j1, j4);
                        j1++;
                    } while(true);
                    j4++;
                } while(true);
                if(i4 > k)
                {
                    ai[0] = byte5;
                    ai1[0] = byte6;
                    byte4 = 1;
                    // Sums are never negative, so the first centre always beats -100 and at least
                    // one candidate exists for the pick below.
                    k = i4;
                } else
                if(i4 == k)
                {
                    ai[byte4] = byte5;
                    ai1[byte4] = byte6;
                    byte4++;
                }
            }

            byte5++;
        } while(true);
        int k1;
        k1 = Math.abs(random.nextInt());
        k1 %= byte4;
        cursorRow = ai[k1];
        cursorCol = ai1[k1];
        return k;
    }
    private static int findBestLine(int i)
    {
        int l = 0;
        int ai[] = new int[10];
        byte byte0 = 0;
        int k = 0;
        byte byte1 = 0;
        do
        {
            if(byte1 >= 10)
                break;
            int i1 = 0;
            int j1 = 0;
            // With i == 3 each row is scanned from column 9 leftwards until a -101 or -100 cell.
            // Otherwise each column is scanned from row 0 down. The longest run wins, then the
            // higher score, and full ties are collected.
            if(i == 3)
            {
                short aword0[] = boardState[byte1];
                for(int k1 = 9; k1 >= 0 && (aword0[k1] != -101 && aword0[k1] != -100); k1--)
                {
                    j1 += cellScore(byte1, k1);
                    if(altCellValues[2] > 0)
                        j1 += byte1 - 9;
                    i1++;
                }

            } else
            {
                short aword1[][] = boardState;
                for(int l1 = 0; l1 < 10 && (aword1[l1][byte1] != -101 && aword1[l1][byte1] != -100); l1++)
                {
                    j1 += cellScore(l1, byte1);
                    if(altCellValues[3] > 0)
                        j1 -= byte1;
                    i1++;
                }

            }
            if(i1 > l)
            {
                l = i1;
                k = j1;
                ai[0] = byte1;
                byte0 = 1;
            } else
            if(i1 == l)
            {
                if(j1 > k)
                {
                    k = j1;
                    ai[0] = byte1;
                    byte0 = 1;
                } else
                if(j1 == k)
                {
                    ai[byte0] = byte1;
                    byte0++;
                }
            }
            byte1++;
        } while(true);
        if(l > 0)
        {
            long l1 = System.currentTimeMillis();
            Random random = new Random(l1);
            int j = Math.abs(random.nextInt() % byte0);
            if(i == 3)
            {
                if(byte0 == 1)
                    cursorRow = ai[0];
                else
                if(byte0 > 1)
                    cursorRow = ai[j];
                cursorCol = findOpenRow();
            } else
            {
                if(byte0 == 1)
                    cursorCol = ai[0];
                else
                if(byte0 > 1)
                    cursorCol = ai[j];
                cursorRow = countEmptyRows(playerBoard, cursorCol);
            }
            // chooseAiAction drops the option when this returns 0, so a run whose total score is 0
            // counts the same as no run.
            return k;
        } else
        {
            return 0;
        }
    }
    private static boolean hasCellValue(int i)
    {
        for(int i1 = 0; i1 < 10; i1++)
        {
            for(int i2 = 0; i2 < 10; i2++)
                if(boardState[i1][i2] == i)
                    return true;
        }
        return false;
    }

    private static void
    startAiTurn() {
        chooseAiAction();
        Random random = new Random(System.currentTimeMillis());
        // Any special action starts a two-turn cooldown; action 5 first places the remaining
        // ships.
        if (aiAction >= 1 && aiAction <= 5) {
            if (aiAction == 5) {
                placeRemainingShips();
            }

            extraCountB = 2;
        }

        if (aiAction == 0) {
            // The roll is 0..99; a roll above the level's chance uses the weighted target,
            // otherwise a random cell, so a higher chance value means more random play.
            if (Math.abs(random.nextInt() % 100)
                    > (aiHuntMode ? aiHitChance : aiMissChance)[currentLevel]) {
                findMaxValue(boardState);
                pickMaxTarget();
            } else {
                pickRandomTarget();
            }
        }

        aiTurnReady = true;
    }

    // Slot in the weapon arrays that belongs to a ship type.
    private static int mapShipIndex(int shipType) {
        int result = 0;
        int mapped;
        // Ship types 0..4 map to slots 5, 2, 3, 4, 1; any other value gives slot 0, the plain
        // shot.
        switch (shipType) {
            case 0:
                mapped = 5;
                break;
            case 1:
                mapped = 2;
                break;
            case 2:
                mapped = 3;
                break;
            case 3:
                mapped = 4;
                break;
            case 4:
                mapped = 1;
                break;
            default:
                return result;
        }

        result = mapped;
        return result;
    }

    private static void fireAt(Graphics gfx, short[][] board, int tx, int ty) {
        int[] hitLengths;
        int[] shipIndices;
        int[] shipRows;
        boolean[] shipH;
        int[] hitLengths2;
        int[] shipIndices2;
        int[] shipRows2;
        boolean[] shipH2;
        // Mode 2 shoots at the fleet in enemyShipCol/placedRows/placedCols/flags; every other mode
        // shoots at the fleet in hitCounts/enemyHits/enemyMisses/shipHorizontal.
        if (gameMode == 2) {
            hitLengths2 = enemyShipCol;
            shipIndices2 = placedRows;
            shipRows2 = placedCols;
            shipH2 = flags;
        } else {
            hitLengths2 = hitCounts;
            shipIndices2 = enemyHits;
            shipRows2 = enemyMisses;
            shipH2 = shipHorizontal;
        }

        hitLengths = hitLengths2;
        shipIndices = shipIndices2;
        shipRows = shipRows2;
        shipH = shipH2;
        // Two-player games log every shot target, including the misses.
        if (twoPlayer) {
            historyX[historyCount] = tx;
            historyY[historyCount] = ty;
            ++historyCount;
        }

        short cell;
        // Board cells hold -1 for open water, 0..4 for the index of the ship there, -100 for a
        // miss and -101 for a hit; cells already at -100 or -101 fall through both branches, so
        // shooting them again changes nothing.
        if ((cell = board[tx][ty]) == -1) {
            board[tx][ty] = -100;
            drawAnimationFrame(gfx, 14, 2, screenX(tx, ty) + 2, screenY(tx, ty) + 6);
            if (gameMode == 3 && !twoPlayer) {
                markHit(tx, ty);
            }

            // A miss ends both streaks and resets both multipliers to 1.
            hitStreak = 0;
            roundNumber = 1;
            bonus = 0;
            enemyMultiplier = 1;
        } else {
            short shipId;
            if (cell >= 0 && cell <= 4) {
                board[tx][ty] = -101;
                if (gameMode == 2) {
                    hasUnsunk = true;
                    menuXs[menuOffset] = tx;
                    menuYs[menuOffset] = ty;
                    ++menuOffset;
                    ++hitStreak;
                    baseCount += 5;
                    // The multiplier grows from the second hit in a row, up to 5, and only with
                    // the plain shot (bonusCount 0); a special weapon drops it back to 1, and a miss
                    // resets it.
                    if (roundNumber < 5 && bonusCount == 0 && hitStreak > 1 && redrawAll) {
                        ++roundNumber;
                    } else if (bonusCount != 0) {
                        roundNumber = 1;
                    }
                } else {
                    enemyFired = true;
                    enemyShotX[aiTurns] = tx;
                    enemyShotY[aiTurns] = ty;
                    ++aiTurns;
                    ++bonus;
                    bestScore += 5;
                    // Same streak rule for this side, but it grows only in two-player games.
                    if (enemyMultiplier < 5
                            && aiAction == 0
                            && bonus > 1
                            && redrawAll
                            && twoPlayer) {
                        ++enemyMultiplier;
                    } else if (aiAction != 0) {
                        enemyMultiplier = 1;
                    }

                    if (!twoPlayer) {
                        markSunk(tx, ty);
                    }
                }

                // hitLengths starts each ship at its length and counts down one per hit; zero
                // means sunk, and a sinking hit earns the sink bonus instead of the per-hit score.
                --hitLengths[cell];
                if (hitLengths[cell] == 0) {
                    shipId = cell;
                    difficulty = cell;
                    // Each ship is tied to one weapon slot; sinking the ship takes that weapon
                    // away from the fleet's owner.
                    int slot = mapShipIndex(cell);
                    if (gameMode == 2) {
                        gameStarted = true;
                        altCellValues[slot] = 0;
                        // Sink score is animThresholds[cell] plus stepDelays[cell] times the
                        // multiplier; sinking ship 4 at multiplier 3 gives 25 + 4 * 3 = 37.
                        sunkCount = sunkCount + animThresholds[cell] + stepDelays[cell] * roundNumber;
                        ++shotsFired;
                    } else {
                        ++bonus2;
                        enemyShipSunk = true;
                        // hasHint keeps whether the weapon still had ammunition at the moment its
                        // ship sank.
                        hasHint[slot] = bonusHits[slot] > 0;
                        bonusHits[slot] = 0;
                        if (twoPlayer) {
                            bombCount = bombCount + animThresholds[cell] + stepDelays[cell] * enemyMultiplier;
                            lives = lives + animThresholds[cell] + stepDelays[cell] * enemyMultiplier;
                        } else {
                            markShipCells(cell);
                        }
                    }

                    animationShips[animationCount] = shipId;
                    ++animationCount;
                    drawBlocks(gfx, cell, shipIndices[cell], shipRows[cell], shipH[cell], false);
                } else {
                    shipId = cell;
                    difficulty = cell;
                    if (gameMode == 2) {
                        // A hit that does not sink scores stepDelays[cell] times the multiplier;
                        // hitting ship 0 at multiplier 2 gives 12 * 2 = 24.
                        sunkCount += stepDelays[cell] * roundNumber;
                        hitCount += stepDelays[cell] * roundNumber;
                    } else if (gameMode == 3) {
                        bombCount += stepDelays[cell] * enemyMultiplier;
                        lives += stepDelays[cell] * enemyMultiplier;
                    }
                }
            }
        }
    }

    private static void fireWithPattern(Graphics gfx, short[][] board, int tx, int ty, int mode) {
        int i;
        int j;
        int k;
        switch (mode) {
            case 0:
                fireAt(gfx, board, tx, ty);
                break;
            case 1:
                // The area shot covers the 3x3 block centred on the target, so it reaches one cell
                // past the target on every side.
                for (i = tx - 1; i <= tx + 1; ++i) {
                    for (j = ty - 1; j <= ty + 1; ++j) {
                        fireAt(gfx, board, i, j);
                    }
                }
                break;
            case 2:
                // Line shots cover every cell from index 0 up to and including the target.
                for (i = 0; i <= tx; ++i) {
                    fireAt(gfx, board, i, ty);
                }
                break;
            case 3:
                if (gameMode == 2) {
                    for (j = 0; j <= ty; ++j) {
                        fireAt(gfx, board, tx, j);
                    }
                } else {
                    // In this mode the column is swept from 9 down to the target instead.
                    for (j = 9; j >= ty; --j) {
                        fireAt(gfx, board, tx, j);
                    }
                }
                break;
            case 4:
                // Mode 4 fires nothing; in two-player mode 3 it flags every cell of each ship
                // found near the target with 100 and leaves hunt mode.
                if (gameMode == 3 && twoPlayer) {
                    markNeighborTypes(board, tx, ty);

                    for (i = 0; i <= 4; ++i) {
                        if (effectFlags[i]) {
                            j = shipLengths[i];
                            k = enemyHits[i];

                            // A horizontal ship advances along the first index, a vertical one
                            // along the second.
                            for (int pos = enemyMisses[i];
                                 j > 0;
                                 --j) {
                                if (shipHorizontal[i]) {
                                    // Cells already shot (-100, -101) keep their marker.
                                    if (boardState[k][pos] > -100) {
                                        boardState[k][pos] = 100;
                                    }

                                    ++k;
                                } else {
                                    if (boardState[k][pos] > -100) {
                                        boardState[k][pos] = 100;
                                    }

                                    ++pos;
                                }
                            }

                            aiHuntMode = false;
                        }
                    }
                }
        }
    }

    private static boolean checkAllSunk() {
        boolean all1 = true;
        boolean all2 = true;

        // Stops early once neither fleet can still be fully sunk.
        for (int i = 0; i <= 4 && (all1 || all2); ++i) {
            all1 = all1 && hitCounts[i] == 0;
            all2 = all2 && enemyShipCol[i] == 0;
        }

        // allSunkFlag reports only the fleet counted in enemyShipCol.
        allSunkFlag = all2;
        return all1 || all2;
    }

    private static boolean spendEnergy(boolean flag) {
        // Each call costs 10; while energy lasts frames run with no delay, and running out
        // restores the 20 ms delay.
        energy -= 10;
        if (energy <= 0) {
            energy = 0;
            frameDelay = 20;
            return false;
        } else {
            frameDelay = 0;
            return true;
        }
    }

    private static void drawShips(Graphics gfx, boolean sunkOnly) {
        // These locals shadow the static fields of the same names, so the statics are reached
        // through the class name.
        int[] placedRows = enemyHits;
        int[] placedCols = enemyMisses;
        int[] shipCols = hitCounts;
        boolean[] flags = shipHorizontal;
        if ((!twoPlayer && gameMode != 3 || twoPlayer && activeSide == 1)
                && (twoPlayer || gameMode != 0)
                && (twoPlayer || gameMode != 2 || sunkOnly)) {
            placedRows = GameCanvas.placedRows;
            placedCols = GameCanvas.placedCols;
            shipCols = enemyShipCol;
            flags = GameCanvas.flags;
        }

        for (int ship = 0; ship <= 4; ++ship) {
            // A row of -1 marks a ship not yet placed; with sunkOnly only ships with no hits left
            // are drawn.
            if (placedRows[ship] != -1
                    && (!sunkOnly || shipCols[ship] == 0)) {
                drawBlocks(gfx, ship, placedRows[ship], placedCols[ship], flags[ship], false);
            }
        }
    }

    private static void drawMarkedCells(Graphics gfx) {
        short[][] board = (short[][]) null;
        short[][] chosen;
        if (!twoPlayer) {
            if (gameMode != 3 && gameMode != 8 && gameMode != 0) {
                if (gameMode != 2) {
                    return;
                }

                chosen = enemyBoard;
            } else {
                chosen = playerBoard;
            }

            board = chosen;
        } else if (gameMode != 8 && (gameMode != 0 || needsScreenClear)) {
            if (activeSide == 0) {
                chosen = enemyBoard;
                board = chosen;
            } else if (activeSide == 1) {
                chosen = playerBoard;
                board = chosen;
            }
        } else {
            if (activeSide == 0) {
                chosen = playerBoard;
                board = chosen;
            } else if (activeSide == 1) {
                chosen = enemyBoard;
                board = chosen;
            }
        }

        for (int row = 0; row < 10; ++row) {
            for (int col = 0; col < 10; ++col) {
                // Only misses are drawn here.
                if (board[row][col] == -100) {
                    drawAnimationFrame(gfx, 14, 2, screenX(row, col) + 2, screenY(row, col) + 6);
                }
            }
        }
    }

    private static void drawLoadingScreen(Graphics gfx, String text) {
        gfx.setColor(0);
        gfx.fillRect(0, 0, 352, 416);
        if (!hideLabels) {
            drawAlignedText(gfx, 0, text, 176, 386, 17);
        }

        gfx.setColor(0);
        gfx.drawRect(151, 409, progressBarWidth + 2, 4);
        gfx.setColor(16730112);
        gfx.drawRect(152, 410, progressBarWidth, 2);
        gfx.setColor(16777215);
        // The fill width is percent times bar width / 100, minus 1; a 50 px bar at 40% fills 19
        // px, and at 0% the width is -1 so nothing is filled.
        gfx.fillRect(153, 411,
                progressPercent * progressBarWidth / 100 - 1, 1);
    }

    private static void drawSoftKeys(Graphics gfx) {
        if (!needsRedraw || screenState == 1) {
            if (hasLeftLabel) {
                if (screenState != 3 && screenState != 1) {
                    drawAlignedText(gfx, 0, leftSoftLabel, 47, 398, 20);
                } else {
                    gfx.drawImage(leftImage, 10, 393, 0);
                }
            }

            if (hasRightLabel) {
                if (screenState == 3 || screenState == 1) {
                    gfx.drawImage(rightImage, 243, 393, 0);
                } else {
                    drawAlignedText(gfx, 0, message, 283, 398, 24);
                }
            }
        }
    }

    private static void setSoftKeyLabels(String left, String right) {
        // An empty label hides that soft key.
        hasLeftLabel = left.length() > 0;
        hasRightLabel = right.length() > 0;
        if (screenState == 3 || screenState == 1) {
            if (hasLeftLabel) {
                drawAnimationFrame(leftGraphics, 14, 1, 0, 0);
                drawAlignedText(leftGraphics, 1, left,
                        getFrameValue(14, 1, 3) / 2, 6, 17);
            }

            if (hasRightLabel) {
                drawAnimationFrame(rightGraphics, 14, 1, 0, 0);
                drawAlignedText(rightGraphics, 1, right,
                        getFrameValue(14, 1, 3) / 2, 6, 17);
            }
        }

        leftSoftLabel = left;
        message = right;
    }

    private static void drawScorePanel(Graphics gfx, int[] shipStates) {
        int panelHeight = getFrameValue(14, 7, 4);
        drawAnimationFrame(gfx, 14, 7, 2, 393 - panelHeight - 2);

        for (int ship = 0; ship < 5; ++ship) {
            // Draws shipLengths minus shipStates segments per ship; a length-4 ship with state 1
            // gets three.
            for (int segment = 0; segment < shipLengths[ship] - shipStates[ship]; ++segment) {
                drawAnimationFrame(gfx, 16, 0, 5 + 15 * segment,
                        ship * 18 + 393 - panelHeight - 4);
            }
        }

        drawAnimationFrame(gfx, 12, gameMode == 2 ? bonusX : bonusY, 352 - (getFrameValue(12, 0, 3) + 2), 1);
        String scoreText = "";
        if (gameMode == 2) {
            String playerScore = new String("" + sunkCount);
            scoreText = playerScore;
        } else if (twoPlayer && gameMode == 3) {
            String enemyScore = new String("" + bombCount);
            scoreText = enemyScore;
        }

        drawAlignedText(gfx, 0, scoreText, 349, 40, 24);
        if (demoMode) {
            // With a non-negative timer the text shows for 5 of every 10 ticks.
            if (blinkTimer % 10L >= 0L && blinkTimer % 10L <= 4L) {
                drawAlignedText(gfx, 0, messageTexts[48], 349, 55, 24);
            }
        }
    }

    private static void drawBlinkCursor(Graphics gfx, int x, int y) {
        if (screenState == 2 || screenState == 9 || screenState == 13) {
            // The cursor is hidden while the counter is 0..4; the counter stops at 11.
            if (blinkCounter < 0 || blinkCounter > 4) {
                drawAnimationFrame(gfx, 9, 2, x, y);
            }

            if (blinkCounter > 10) {
                return;
            }

            ++blinkCounter;
        } else if (screenState == 2 || screenState == 3 || screenState == 9) {
            drawAnimationFrame(gfx, 9, 1, x, y);
        }
    }

    private static void drawTitle(Graphics gfx) {
        drawSpriteFrame(gfx, 9, 0, 0, 0);
        drawBlinkCursor(gfx, 42, 121);
    }

    private static void drawTitleWithHighlight(Graphics gfx) {
        drawTitle(gfx);
        drawSpriteFrame(gfx, 9, 1, 7, 0);
    }

    private static void drawFramedBox(Graphics gfx, int type, int x, int y, int w, int h) {
        int cornerWidth = getFrameValue(type, 0, 3);
        int cornerHeight = getFrameValue(type, 0, 4);
        int edgeHeight = getFrameValue(type, 4, 4);
        int edgeWidth = getFrameValue(type, 5, 3);
        // The edge strips are rebuilt only when width or height changes, so two boxes of the same
        // size share them even with a different type.
        if (menuCursor != w || menuCount != h || menuCursor == 0 || menuCount == 0) {
            menuCursor = w;
            menuCount = h;
            int topTiles = (w - cornerWidth * 2) / 10;
            int topRest = (w - cornerWidth * 2) % 10;
            int topX = 0;
            int sideTiles = (h - cornerHeight * 2) / 10;
            int sideRest = (h - cornerHeight * 2) % 10;
            int sideY = 0;
            splashImage = Image.createImage(edgeWidth, h - cornerHeight * 2);
            logoImage = Image.createImage(w - cornerWidth * 2, edgeHeight);
            Graphics sideGfx = splashImage.getGraphics();
            Graphics topGfx = logoImage.getGraphics();

            for (int tile = 0; tile < topTiles; ++tile) {
                drawAnimationFrame(topGfx, type, 4, topX, 0);
                topX += 10;
            }

            if (topRest != 0) {
                // The last partial tile is shifted back so it ends exactly at the edge; an inner
                // width of 47 gives four tiles to 40 and one more at 37.
                drawAnimationFrame(topGfx, type, 4, topX - (10 - topRest), 0);
            }

            for (int tile = 0; tile < sideTiles; ++tile) {
                drawAnimationFrame(sideGfx, type, 5, 0, sideY);
                sideY += 10;
            }

            if (sideRest != 0) {
                drawAnimationFrame(sideGfx, type, 5, 0, sideY - (10 - sideRest));
            }
        }

        drawAnimationFrame(gfx, type, 0, x, y);
        drawAnimationFrame(gfx, type, 1, x + w - cornerWidth, y);
        drawAnimationFrame(gfx, type, 2, x + w - cornerWidth, y + h - cornerHeight);
        drawAnimationFrame(gfx, type, 3, x, y + h - cornerHeight);
        gfx.drawImage(logoImage, x + cornerWidth, y, 0);
        gfx.drawImage(logoImage, x + cornerWidth, y + h - edgeHeight, 0);
        gfx.drawImage(splashImage, x, y + cornerHeight, 0);
        gfx.drawImage(splashImage, x + w - edgeWidth, y + cornerHeight, 0);
    }

    private static void clampCamera() {
        switch (gameMode) {
            case 0:
            case 8:
                // Aims to put the focused cell at the screen centre, half of 352 by 416.
                cameraTargetX = easeTowards(cameraTargetX, -screenX(cursorX + 3, cursorY) + 176);
                cameraTargetY = easeTowards(cameraTargetY, -screenY(cursorX, cursorY + 0) + 208);
                break;
            case 2:
                cameraTargetX = easeTowards(cameraTargetX, -screenX(cursorMaxX, cursorMaxY) + 176);
                cameraTargetY = easeTowards(cameraTargetY, -screenY(cursorMaxX, cursorMaxY) + 208);
                break;
            case 3:
                cameraTargetX = easeTowards(cameraTargetX, -screenX(cursorRow, cursorCol) + 176);
                cameraTargetY = easeTowards(cameraTargetY, -screenY(cursorRow, cursorCol) + 208);
                break;
            default:
                return;
        }

        // The eased values carry 10 fraction bits, so shifting by 10 gives whole pixels (1024
        // units per pixel).
        boardOffsetX = cameraTargetX >> 10;
        boardOffsetY = cameraTargetY >> 10;
        // Horizontal scrolling stays between -188 and 0.
        if (boardOffsetX <= -188) {
            boardOffsetX = -188;
        }

        if (boardOffsetX >= 0) {
            boardOffsetX = 0;
        }

        if (boardOffsetY <= -89) {
            boardOffsetY = -89;
        }

        if (boardOffsetY >= 0) {
            boardOffsetY = 0;
        }
    }

    private static void drawMap(Graphics gfx, int baseX, int baseY, boolean clampCamera) {
        if (clampCamera) {
            clampCamera();
        }

        baseY += boardOffsetY;
        // A positive offset leaves a gap above the board; in normal play it is painted black,
        // otherwise the board snaps to the top.
        if (baseY > 0) {
            if (screenState != 1 && gameMode != 4
                    && (gameMode != 2 || !boardComplete)
                    && redrawAll) {
                gfx.setColor(0);
                gfx.fillRect(0, 0, 352, baseY);
            } else {
                baseY = 0;
                boardOffsetY = 0;
            }
        }

        gfx.drawImage(boardImage, baseX + boardOffsetX, baseY, 0);
    }

    private static int countShipsAlive() {
        int count = 0;
        int[] rows = twoPlayer && activeSide == 1 ? placedRows : enemyHits;

        for (int ship = 0; ship <= 4; ++ship) {
            // This counts placed ships, not ships still afloat.
            if (rows[ship] != -1) {
                ++count;
            }
        }

        return count;
    }

    private static boolean processInput() {
        boolean fired = false;
        int weapon;
        if (inputBits != 0) {
            int[] ammo;
            int selected;
            int cooldown;
            short[][] board;
            if (gameMode == 2) {
                ammo = bonusHits;
                selected = bonusCount;
                cooldown = enemyPhaseTimer;
                board = enemyBoard;
            } else {
                ammo = altCellValues;
                selected = aiAction;
                cooldown = extraCountB;
                board = playerBoard;
            }

            weapon = selected;
            handleKey(weapon);
            if ((inputBits & 8192) != 0 || (inputBits & 256) != 0) {
                // The plain shot (weapon 0) ignores the cooldown; every other weapon needs it at
                // zero, and all need ammo above zero.
                if (ammo[weapon] > 0 && (weapon == 0 || cooldown <= 0)) {
                    short cell;
                    switch (weapon) {
                        case 0:
                            // The plain shot is only taken on a cell not yet shot; otherwise the
                            // key press is consumed without a shot.
                            if ((cell = board[cursorMaxX][cursorMaxY]) != -101 && cell != -100) {
                                fired = true;
                            }
                            break;
                        case 1:
                            fired = true;
                            break;
                        case 2:
                            // The line weapon moves the aim to the row countEmptyRows returns, so
                            // the shot runs from index 0 up to that row.
                            cursorMaxX = countEmptyRows(board, cursorMaxY);
                            cursorRow = cursorMaxX;
                            fired = true;
                            break;
                        case 3:
                            cursorMaxY = findOpenRow();
                            if (gameMode == 3) {
                                cursorCol = cursorMaxY;
                            }

                            fired = true;
                            break;
                        case 4:
                            markNeighborTypes(board, cursorMaxX, cursorMaxY);
                            fired = true;
                            break;
                        case 5:
                            difficulty = 0;
                            if (gameMode == 2) {
                                drawSpriteFrame(screenGraphics, 20, 0, 0, 0);
                                drawShips(screenGraphics, false);
                                highlight = 3;
                                enemyPhaseTimer = 2;
                            } else {
                                drawSpriteFrame(screenGraphics, 20, 0, 0, 0);
                                drawShips(screenGraphics, false);
                                highlight = 2;
                                extraCountB = 2;
                            }

                            setGameMode(8);
                            drawMarkedCells(screenGraphics);
                    }

                    // Weapons 1 to 4 start a two-turn cooldown here; weapon 5 sets its own above.
                    if (weapon != 0 && weapon != 5) {
                        if (gameMode == 2) {
                            enemyPhaseTimer = 2;
                        } else {
                            extraCountB = 2;
                        }
                    }

                    // Ammunition for the plain shot is never spent.
                    if (weapon != 0) {
                        --ammo[weapon];
                    }

                    if (gameMode == 2) {
                        bonusTotal = weapon;
                    }
                }

                inputBits = 0;
            } else if ((inputBits & 32768) != 0 && redrawAll) {
                // While a weapon is cooling down, switching falls back to the plain shot and opens
                // message screen 4 showing the turns left.
                if (cooldown > 0) {
                    if (gameMode == 2) {
                        bonusCount = 0;
                    } else {
                        aiAction = 0;
                    }

                    errorCode = gameMode;
                    messages[0] = new StringBuffer().append(messageTexts[21]).append(cooldown).append(messageTexts[22]).toString();
                    setGameMode(4);
                } else {
                    // Cycle to the next weapon that still has ammunition.
                    do {
                        // This only ends once a slot has ammunition; slot 0 is never decremented
                        // and mapShipIndex never yields 0, so it ends whenever slot 0 starts above
                        // zero.
                        if (gameMode == 2) {
                            weapon = (selected + 1) % 6;
                            bonusCount = weapon;
                        } else {
                            weapon = (selected + 1) % 6;
                            aiAction = weapon;
                        }

                        selected = weapon;
                    } while (ammo[selected] <= 0);

                    needsRedraw2 = true;
                    // A newly chosen weapon starts aiming from the board centre.
                    cursorMaxY = 5;
                    cursorMaxX = 5;
                }

                inputBits = 0;
            }
        }

        return fired;
    }

    private static void showNameEntry() {
        messages[0] = new StringBuffer().append(messageTexts[30]).append(": ").toString();
        String[] target;
        int index;
        StringBuffer buffer;
        String name;
        if (gameMode == 2) {
            target = messages;
            index = 0;
            buffer = new StringBuffer().append(messages[0]);
            name = playerName;
        } else {
            target = messages;
            index = 0;
            buffer = new StringBuffer().append(messages[0]);
            name = enemyName;
        }

        String text = buffer.append(name).toString();
        target[index] = text;
        // errorCode keeps the mode that was active when message screen 4 opened.
        errorCode = gameMode;
        needsScreenClear = false;
        boardComplete = true;
        setGameMode(4);
    }
	/**
	 * Runs once per frame: draws the state selected by gameMode, reads inputBits and may switch
	 * mode. A new mode is handled on the next call.
	 */
	private static void paintState(Graphics g) {
		if (demoMode) {
			// the demo session ends after six minutes
			if (demoStartTime + 360000L < System.currentTimeMillis()) {
				loaded = false;
				errorCode = 0;
				messages[0] = messageTexts[52];
				setScreen(5);
			}
			// Shows the text on counts 0 to 4 of every ten ticks of blinkTimer, so it blinks half
			// on, half off.
			if (blinkTimer % 10L >= 0L && blinkTimer % 10L <= 4L)
				drawAlignedText(g, 0, messageTexts[48], 349, 30, 24);
		}
		int i;
		switch (gameMode) {
		case 0:
			drawMap(g, energy, baseY, true);
			if (twoPlayer && needsRedraw) {
				// spendEnergy is called once per frame and returns whether the transition needs
				// more frames. Placement input is ignored until it returns false.
				needsRedraw = spendEnergy(activeSide == 1);
			} else {
				if (twoPlayer && activeSide == 1)
					drawSprites(g, menuXs, menuYs, menuOffset);
				else
					drawSprites(g, enemyShotX, enemyShotY, aiTurns);
				// The first three tips are shown before placement in level 0 or in two-player.
				// Each one returns to mode 0 through errorCode 0.
				if (tipIndex < 3 && (currentLevel == 0 || twoPlayer)) {
					errorCode = 0;
					messages[0] = statusLabels[tipIndex];
					tipIndex++;
					setGameMode(4);
				} else
				if (countShipsAlive() == 5) {
					if (highlight == 1) {
						// Level 0 adds tips 3 and 4 once countShipsAlive() reports all five ships.
						if (tipIndex < 5 && currentLevel == 0) {
							errorCode = 0;
							messages[0] = statusLabels[tipIndex];
							tipIndex++;
							setGameMode(4);
						} else
						if (levelIndex > 5 || currentLevel == 0 || !redrawAll) {
							setSoftKeyLabels(messageTexts[8], messageTexts[9]);
							if ((inputBits & 0x8000) != 0 || (inputBits & 0x2000) != 0 || (inputBits & 0x100) != 0) {
								levelIndex = 1;
								if (twoPlayer && activeSide == 0) {
									activeSide = 1;
									cursorX = cursorY = 0;
									currentFlag = true;
									drawSpriteFrame(screenGraphics, 20, 0, 0, 0);
									// Tips are replayed for the second player only while neither
									// match counter has been raised, that is, before any match has
									// reached mode 5.
									if (bombDamage == 0 && bonusDamage == 0)
										tipIndex = 0;
									difficulty = 0;
									needsRedraw = true;
									setSoftKeyLabels("", messageTexts[3]);
								} else {
									if (twoPlayer)
										drawSpriteFrame(screenGraphics, 20, 0, 0, 0);
									setGameMode(1);
								}
								// Clearing inputBits consumes the press so it is not handled again
								// on the next frame.
								inputBits = 0;
							} else
							if ((inputBits & 0x4000) != 0) {
								difficulty = 4;
								setGameMode(8);
								inputBits = 0;
							}
						} else {
							advanceLevel();
						}
					} else
					if (highlight == 3) {
						if (twoPlayer) {
							drawSpriteFrame(screenGraphics, 20, 0, 0, 0);
							needsScreenClear = true;
							drawMarkedCells(screenGraphics);
						}
						setGameMode(3);
						needsRedraw = true;
						highlight = 1;
					} else
					if (highlight == 2) {
						if (twoPlayer) {
							drawSpriteFrame(screenGraphics, 20, 0, 0, 0);
							needsScreenClear = true;
							drawMarkedCells(screenGraphics);
						}
						setGameMode(2);
						needsRedraw = true;
						highlight = 1;
					}
				} else {
					if (highlight == 1 && !hasSeenTutorial)
						hasSeenTutorial = true;
					drawShipPreview(g, difficulty);
					moveCursor();
					if ((inputBits & 0x2000) != 0 || (inputBits & 0x100) != 0 || (inputBits & 0x8000) != 0) {
						if (twoPlayer && activeSide == 1) {
							// In two-player, side 1 keeps its ships in enemyBoard and
							// placedRows/placedCols/flags; otherwise they go in playerBoard and
							// enemyHits/enemyMisses/shipHorizontal. A successful placement moves
							// on to the next ship index.
							if (canBeEnemePlace(enemyBoard, placedRows, placedCols, flags, cursorX, cursorY, shipLengths, difficulty, currentFlag)) {
								drawBlocks(screenGraphics, difficulty, placedRows[difficulty], placedCols[difficulty], flags[difficulty], false);
								difficulty++;
							}
						} else
						if (canBeEnemePlace(playerBoard, enemyHits, enemyMisses, shipHorizontal, cursorX, cursorY, shipLengths, difficulty, currentFlag)) {
							drawBlocks(screenGraphics, difficulty, enemyHits[difficulty], enemyMisses[difficulty], shipHorizontal[difficulty], false);
							difficulty++;
						}
						inputBits = 0;
					}
				}
			}
			drawSoftKeys(g);
			break;

		case 2:
			drawMap(g, energy, baseY, !needsScreenClear);
			if (needsRedraw) {
				needsRedraw = spendEnergy(true);
			} else
			if (needsScreenClear) {
				showNameEntry();
			} else
			if (boardComplete) {
				drawSprites(g, enemyShotX, enemyShotY, aiTurns);
				try {
				// Outlines are drawn on counts 1 to 4 of every ten ticks. Any exception while
				// drawing them is dropped so the rest of the frame still runs.
				if (blinkTimer % 10L > 0L && blinkTimer % 10L < 5L) {
					for (i = 0; i < historyCount; i++)
						drawCellOutline(g, historyX[i], historyY[i], 0, 0xee0000);

				}
				} catch (Exception exception) { }
				if ((inputBits & 0x2000) != 0 || (inputBits & 0x8000) != 0) {
					historyCount = 0;
					drawSpriteFrame(screenGraphics, 20, 0, 0, 0);
					energy = 540;
					drawMarkedCells(screenGraphics);
					// activeSide is switched only for the drawShips call, so that it draws the
					// other side's ships, and is then restored to 0.
					activeSide = 1;
					drawShips(screenGraphics, true);
					activeSide = 0;
					cursorMaxY = cursorMaxX = 5;
					boardComplete = false;
					needsRedraw = true;
					if (redrawAll && anyPositive(bonusHits) && enemyPhaseTimer <= 0)
						setSoftKeyLabels(messageTexts[10], messageTexts[20]);
					else
						setSoftKeyLabels(messageTexts[10], "");
					inputBits = 0;
				} else {
					handleKey(bonusCount);
				}
			} else
			if (hasShownMenuTip || !redrawAll || currentLevel != 0 && !twoPlayer) {
				drawSprites(g, menuXs, menuYs, menuOffset);
				if (!locked) {
					locked = processInput();
					if (locked) {
						setSoftKeyLabels("", "");
						bonusIndex = 10;
					}
					drawBoardMode(g, true);
				} else {
					locked = drawAnimationFrame(g, cursorMaxX, cursorMaxY, bonusCount);
					if (!locked) {
						if (redrawAll && anyPositive(bonusHits) && enemyPhaseTimer <= 0)
							setSoftKeyLabels(messageTexts[10], messageTexts[20]);
						else
							setSoftKeyLabels(messageTexts[10], "");
						fireWithPattern(screenGraphics, enemyBoard, cursorMaxX, cursorMaxY, bonusCount);
						if (hasUnsunk && gameStarted) {
							for (i = 0; i < animationCount; i++) {
								messages[i] = (new StringBuffer()).append(" ").append(messageTexts[23]).append(menuItems[animationShips[i]]).append(messageTexts[24]).toString();
								messageIndex++;
							}

							// Each sunk ship added one message and one to messageIndex, so this
							// leaves it on the last one. Mode 4 shows messages[messageIndex] and
							// counts down, so messages appear last to first and messages[0] is
							// seen last. messages holds five entries, so animationCount must not
							// exceed five.
							messageIndex--;
							if (checkAllSunk()) {
								setGameMode(5);
								errorCode = 5;
								messages[0] = (new StringBuffer()).append(messages[0]).append(messageTexts[25]).toString();
							} else
							if (bonusCount == 0) {
								errorCode = 2;
							} else {
								if (twoPlayer)
									needsScreenClear = true;
								errorCode = 3;
								isTimeout = true;
							}
							setGameMode(4);
						}
						// Same turn rule for this side: a plain shot with hasUnsunk keeps the
						// turn, anything else hands over to mode 3, and only plain shots decrement
						// enemyPhaseTimer.
						if ((!hasUnsunk || bonusCount != 0) && gameMode != 4) {
							if (bonusCount == 0)
								enemyPhaseTimer--;
							if (gameMode == 2)
								missCount++;
							if (twoPlayer)
								needsScreenClear = true;
							setGameMode(3);
						}
						if (hasUnsunk)
							hasUnsunk = false;
					}
				}
			} else {
				hasShownMenuTip = true;
				errorCode = 2;
				messages[0] = statusLabels[6];
				setGameMode(4);
			}
			if (redrawAll && !locked && gameMode == 2 && !needsRedraw)
				drawCounter(g, bonusCount);
			// gameProgress records the mode the pause menu returns to. While a transition is
			// running, the mode is kept and only the press is consumed.
			if ((inputBits & 0x4000) != 0 && !locked && gameMode == 2) {
				gameProgress = gameMode;
				if (!needsRedraw)
					setGameMode(6);
				drawMap(g, energy, baseY, false);
				inputBits = 0;
			}
			if (!needsRedraw)
				drawScorePanel(g, hitCounts);
			drawSoftKeys(g);
			break;

		case 3:
			drawMap(g, energy, baseY, !needsScreenClear);
			if (needsRedraw) {
				needsRedraw = spendEnergy(false);
			} else
			if (needsScreenClear) {
				showNameEntry();
			} else
			if (boardComplete) {
				drawSprites(g, menuXs, menuYs, menuOffset);
				try {
				if (blinkTimer % 10L > 0L && blinkTimer % 10L < 5L) {
					for (i = 0; i < historyCount; i++)
						drawCellOutline(g, historyX[i], historyY[i], 0, 0xee0000);

				}
				} catch (Exception exception1) { }
				if ((inputBits & 0x2000) != 0 || (inputBits & 0x8000) != 0) {
					historyCount = 0;
					drawSpriteFrame(screenGraphics, 20, 0, 0, 0);
					energy = 540;
					drawMarkedCells(screenGraphics);
					// Mirror of the mode 2 sequence: draw side 0's ships, then leave activeSide at
					// 1.
					activeSide = 0;
					drawShips(screenGraphics, true);
					activeSide = 1;
					cursorMaxY = cursorMaxX = 5;
					boardComplete = false;
					needsRedraw = true;
					if (twoPlayer) {
						handleKey(aiAction);
						clampCamera();
					}
					if (redrawAll && anyPositive(altCellValues) && extraCountB <= 0)
						setSoftKeyLabels(messageTexts[10], messageTexts[20]);
					else
						setSoftKeyLabels(messageTexts[10], "");
					inputBits = 0;
				} else {
					handleKey(aiAction);
				}
			} else
			if (hasShownWinTip || !redrawAll || !twoPlayer) {
				if (!twoPlayer && !hasShownDefeatTip) {
					errorCode = 3;
					messages[0] = statusLabels[7];
					hasShownDefeatTip = true;
					setGameMode(4);
				} else {
					drawSprites(g, enemyShotX, enemyShotY, aiTurns);
					if (!locked) {
						if (twoPlayer) {
							locked = processInput();
							drawBoardMode(g, true);
						} else
						if (!aiTurnReady) {
							startAiTurn();
						} else {
							aiTurnReady = false;
							locked = true;
						}
						if (locked) {
							setSoftKeyLabels("", "");
							bonusIndex = 10;
						}
					} else {
						// drawAnimationFrame returns true while the shot animation is still
						// playing. The shot is applied only on the frame it returns false.
						locked = drawAnimationFrame(g, cursorRow, cursorCol, aiAction);
						if (!locked) {
							fireWithPattern(screenGraphics, playerBoard, cursorRow, cursorCol, aiAction);
							if (twoPlayer) {
								if (redrawAll && anyPositive(altCellValues) && extraCountB <= 0)
									setSoftKeyLabels(messageTexts[10], messageTexts[20]);
								else
									setSoftKeyLabels(messageTexts[10], "");
							}
							if (enemyFired && enemyShipSunk) {
								if (twoPlayer) {
									for (int j = 0; j < animationCount; j++) {
										messages[j] = (new StringBuffer()).append(messageTexts[23]).append(menuItems[animationShips[j]]).append(messageTexts[24]).toString();
										messageIndex++;
									}

								} else {
									for (int k = 0; k < animationCount; k++) {
										messages[k] = (new StringBuffer()).append(" ").append(messageTexts[26]).append(menuItems[animationShips[k]]).toString();
										// The hint is appended only in single-player, with
										// redrawAll set and hasHint true for the ship's mapped
										// index.
										if (!twoPlayer && redrawAll && hasHint[mapShipIndex(animationShips[k])])
											messages[k] = (new StringBuffer()).append(messages[k]).append(messageTexts[31]).append(rankNames[mapShipIndex(animationShips[k])]).toString();
										messageIndex++;
									}

								}
								messageIndex--;
								if (checkAllSunk()) {
									errorCode = 5;
									if (twoPlayer)
										messages[0] = (new StringBuffer()).append(messages[0]).append(messageTexts[25]).toString();
									else
										messages[0] = (new StringBuffer()).append(messages[0]).append(messageTexts[27]).toString();
								} else
								if (aiAction == 0) {
									errorCode = 3;
								} else {
									if (twoPlayer)
										needsScreenClear = true;
									errorCode = 2;
									isTimeout = true;
								}
								setGameMode(4);
							} else
							if (aiAction == 4 && !twoPlayer) {
								messages[0] = messageTexts[28];
								errorCode = 2;
								setGameMode(4);
							} else
							if (aiAction == 5) {
								messages[0] = messageTexts[32];
								errorCode = 2;
								setGameMode(4);
							}
							// A plain shot (action 0) that set enemyFired keeps the turn. A miss
							// or any other action passes it to mode 2, unless a message is already
							// queued in mode 4. Only plain shots count down extraCountB.
							if ((!enemyFired || aiAction != 0) && gameMode != 4) {
								if (aiAction == 0)
									extraCountB--;
								if (twoPlayer)
									needsScreenClear = true;
								setGameMode(2);
							}
							if (enemyFired)
								enemyFired = false;
							if (aiAction != 0) {
								if (!twoPlayer)
									altCellValues[aiAction]--;
								aiAction = 0;
							}
							// A pending transition restarts from 540.
							if (needsRedraw)
								energy = 540;
						}
					}
				}
			} else {
				hasShownWinTip = true;
				errorCode = 3;
				messages[0] = statusLabels[6];
				setGameMode(4);
			}
			if (redrawAll && twoPlayer && !locked && gameMode == 3 && !needsRedraw)
				drawCounter(g, aiAction);
			if ((inputBits & 0x4000) != 0 && !locked && gameMode == 3) {
				gameProgress = gameMode;
				if (!needsRedraw)
					setGameMode(6);
				inputBits = 0;
			}
			if (twoPlayer) {
				if (!needsRedraw)
					drawScorePanel(g, enemyShipCol);
			} else
			if (!needsRedraw)
				drawScorePanel(g, hitCounts);
			drawSoftKeys(g);
			break;

		// One-shot setup. Outside two-player the opponent's ships are placed now, and isFirstRun
		// chooses whether mode 2 or mode 3 opens the match. The board is then drawn into
		// screenGraphics.
		case 1:
			loadingScreen = false;
			baseY = energy = 0;
			if (!twoPlayer)
				placeShipsRandomly();
			else
				needsScreenClear = true;
			if (isFirstRun) {
				setGameMode(2);
			} else {
				setGameMode(3);
				needsRedraw = true;
			}
			drawSpriteFrame(screenGraphics, 20, 0, 0, 0);
			drawShips(screenGraphics, false);
			drawMarkedCells(screenGraphics);
			break;

		case 4:
			drawMap(g, energy, baseY, false);
			drawNameBox(g, messages[messageIndex]);
			if ((inputBits & 0x2000) != 0 || (inputBits & 0x8000) != 0 || (inputBits & 0x100) != 0) {
				if (messageIndex > 0) {
					messageIndex--;
				} else {
					isTimeout = false;
					messageIndex = animationCount = 0;
					if (errorCode == 0) {
						levelIndex++;
						hasAlert = false;
					}
					// errorCode holds the mode to enter once the last message is dismissed, so
					// every path that sets it before switching to mode 4 picks where play resumes.
					// A value of 0 also counts as a finished tip and bumps levelIndex.
					setGameMode(errorCode);
					if (gameStarted)
						gameStarted = false;
					if (enemyShipSunk)
						enemyShipSunk = false;
				}
				inputBits = 0;
			}
			drawSoftKeys(g);
			break;

		case 10:
			drawInfoPanel(g);
			drawSoftKeys(g);
			if ((inputBits & 0x100) != 0 || (inputBits & 0x2000) != 0 || (inputBits & 0x8000) != 0) {
				// A single-player win below level 9 moves on a level (except in demo mode), resets
				// the round counters and saves with saveMode 0. Two-player goes to the continue
				// prompt. Otherwise the save record is deleted and play returns to screen 0.
				if (!twoPlayer && allSunkFlag && currentLevel < 9) {
					if (!demoMode)
						currentLevel++;
					bestScore = baseCount = 0;
					roundNumber = enemyMultiplier = 1;
					saveMode = 0;
					startSaveThread();
					if (demoMode) {
						errorCode = 1;
						messages[0] = messageTexts[49];
						setScreen(5);
					} else {
						setScreen(1);
					}
				} else
				if (twoPlayer) {
					setGameMode(11);
				} else {
					Xcanel();
					loaded = false;
					setScreen(0);
				}
				inputBits = 0;
			}
			break;

		case 9:
			if (demoMode) {
				isSaving = false;
				progressPercent = 100;
			} else {
				drawLoadingScreen(g, messageTexts[33]);
				// The save thread starts only once: when progress is 0 and no save is running.
				// Demo mode skips saving and reports 100 at once.
				if (progressPercent == 0 && !isSaving) {
					saveMode = 1;
					startSaveThread();
				}
			}
			// Leaves only after saving has finished. menuTop 2 goes to screen 0 and 3 to screen
			// 4; other values stay in this mode.
			if (progressPercent == 100 && !isSaving) {
				if (menuTop == 2) {
					loaded = false;
					setScreen(0);
				} else
				if (menuTop == 3)
					setScreen(4);
			}
			break;

		// Records the outcome in bonusDamage when allSunkFlag is set, or in bombDamage for a
		// two-player loss, then moves to mode 10.
		case 5:
			if (allSunkFlag)
				bonusDamage++;
			else
			if (twoPlayer)
				bombDamage++;
			setGameMode(10);
			break;

		case 6:
			drawMap(g, energy, baseY, false);
			drawMenuScreen(g);
			drawSoftKeys(g);
			break;

		case 7:
			drawNameBox(g, messages[0]);
			drawSoftKeys(g);
			if ((inputBits & 0x4000) != 0) {
				setGameMode(6);
				inputBits = 0;
			} else
			if ((inputBits & 0x8000) != 0 || (inputBits & 0x2000) != 0) {
				setGameMode(9);
				inputBits = 0;
			}
			break;

		case 12:
			endingPhase = 3;
			exitPending = true;
			break;

		case 8:
			drawMap(g, energy, baseY, true);
			if (needsRedraw) {
				if (twoPlayer)
					needsRedraw = spendEnergy(activeSide == 1);
				else
					needsRedraw = spendEnergy(false);
			} else {
				if (twoPlayer && activeSide == 1) {
					drawSprites(g, menuXs, menuYs, menuOffset);
					// Editing starts from the chosen ship's stored position and orientation.
					cursorX = placedRows[difficulty];
					cursorY = placedCols[difficulty];
					currentFlag = flags[difficulty];
				} else {
					drawSprites(g, enemyShotX, enemyShotY, aiTurns);
					cursorX = enemyHits[difficulty];
					cursorY = enemyMisses[difficulty];
					currentFlag = shipHorizontal[difficulty];
				}
				drawShipPreview(g, difficulty);
				if (highlight == 1 && !hasSeenTutorial)
					hasSeenTutorial = true;
				if (!hasShownFirstHint && activeSide == 0) {
					errorCode = 8;
					messages[0] = statusLabels[5];
					tipIndex = 5;
					hasShownFirstHint = true;
					setGameMode(4);
				} else
				if (!hasShownSecondHint && activeSide == 1) {
					errorCode = 8;
					messages[0] = statusLabels[5];
					tipIndex = 5;
					hasShownSecondHint = true;
					setGameMode(4);
				} else
				if ((inputBits & 4) != 0 || (inputBits & 0x80) != 0) {
					// Ship selection wraps around the five ships: 0 back to 4, and 4 on to 0.
					difficulty--;
					if (difficulty < 0)
						difficulty = 4;
					inputBits = 0;
				} else
				if ((inputBits & 8) != 0 || (inputBits & 0x200) != 0) {
					difficulty++;
					if (difficulty > 4)
						difficulty = 0;
					inputBits = 0;
				} else
				if ((inputBits & 0x2000) != 0 || (inputBits & 0x100) != 0 || (inputBits & 0x8000) != 0) {
					if (twoPlayer && activeSide == 1) {
						if (enemyShipCol[difficulty] == shipLengths[difficulty]) {
							clearShip(enemyBoard, placedRows[difficulty], placedCols[difficulty], flags[difficulty]);
							// -1 marks the ship as unplaced so that mode 0 lets it be placed
							// again.
							placedRows[difficulty] = -1;
							placedCols[difficulty] = -1;
							setGameMode(0);
							drawSpriteFrame(screenGraphics, 20, 0, 0, 0);
						}
					} else {
						if (hitCounts[difficulty] == shipLengths[difficulty]) {
							clearShip(playerBoard, enemyHits[difficulty], enemyMisses[difficulty], shipHorizontal[difficulty]);
							enemyHits[difficulty] = -1;
							enemyMisses[difficulty] = -1;
							setGameMode(0);
							drawSpriteFrame(screenGraphics, 20, 0, 0, 0);
						}
					}
					if (twoPlayer || hitCounts[difficulty] == shipLengths[difficulty]) {
						drawSpriteFrame(screenGraphics, 20, 0, 0, 0);
						drawShips(screenGraphics, false);
						drawMarkedCells(screenGraphics);
					}
					inputBits = 0;
				} else
				if ((inputBits & 0x4000) != 0) {
					if (twoPlayer && activeSide == 1) {
						if (aiAction == 5) {
							altCellValues[5]++;
							extraCountB = 0;
						}
						if (highlight == 1) {
							tipIndex = 5;
							setGameMode(0);
						} else {
							historyCount = 0;
							boardComplete = true;
							setGameMode(3);
						}
					} else {
						// Backing out with action 5 selected adds one back to bonusHits[5] and
						// clears enemyPhaseTimer.
						if (bonusCount == 5) {
							bonusHits[5]++;
							enemyPhaseTimer = 0;
						}
						if (!twoPlayer && highlight == 1) {
							tipIndex = 5;
							setGameMode(1);
						} else
						if (twoPlayer && highlight == 1) {
							tipIndex = 5;
							setGameMode(0);
						} else {
							historyCount = 0;
							if (twoPlayer)
								boardComplete = true;
							setGameMode(2);
						}
					}
					needsRedraw = true;
					inputBits = 0;
				}
			}
			drawSoftKeys(g);
			break;

		case 11:
			drawNameBox(g, messageTexts[35]);
			drawSoftKeys(g);
			if ((inputBits & 0x4000) != 0) {
				loaded = false;
				setScreen(0);
			} else
			if ((inputBits & 0x8000) != 0 || (inputBits & 0x2000) != 0 || (inputBits & 0x100) != 0) {
				currentLevel++;
				bestScore = baseCount = 0;
				roundNumber = enemyMultiplier = 1;
				setScreen(1);
			} else {
				// With no key pressed the prompt stays up and inputBits is left as it is.
				break;
			}
			inputBits = 0;
			break;
		}
	}
    /**
     * Returns the index of the first occupied cell along the cursor's line, scanning forward in
     * two-player mode and backward otherwise.
     */
    private static int findOpenRow() {
        int index;
        // The scan stops at the end index without testing it. An all -1 line returns 9 going
        // forward or 0 going backward, the same as when only that end cell is occupied. The result
        // is always 0..9.
        if (gameMode == MODE_TWO_PLAYER) {
          for (index = 0; index < 9 && enemyBoard[cursorMaxX][index] == -1; index++)
            ;
        } else {
          for (index = 9; index > 0 && playerBoard[cursorRow][index] == -1; index--)
            ;
        }

        return index;
    }
    /**
     * Counts the number of empty cells starting from the top row in a single column.
     */
    private static int countEmptyRows(short[][] board, int col) {
        int row;
        // Row 9 is never tested, so the result is 9 both when rows 0-8 are all -1 and when only
        // row 9 differs.
        for (row = 0; row < 9 && board[row][col] == -1; row++)
          ;
        return row;
    }
    /**
     * Marks which cell values 0 to 4 occur in the 4x4 block around the given cell.
     */
    private static void markNeighborTypes(short[][] board, int row, int col) {
        // A fresh array on each call, so types found around an earlier cell never carry over.
        effectFlags = new boolean[5];
        // The block spans row - 2 to row + 1 and col - 2 to col + 1, so it is off-centre. row and
        // col must lie in 2..9 to stay inside the 10x10 board; for example, row 2, col 5 covers
        // rows 0-3 and cols 3-6.
        for (int r = row - 2; r < row - 2 + 4; r++)
          for (int c = col - 2; c < col - 2 + 4; c++) {
            short value = board[r][c];
            if (value >= 0 && value <= 4) {
              effectFlags[value] = true;
            }
          };
    }
    /**
     * Draws one animation frame on the cell at the given offset from a board cell, using the
     * occupied or the empty variant depending on the cell's content.
     */
    private static void drawCell(Graphics graphics, int frame, int row, int col, int dRow, int dCol) {
        short[][] board;
        int emptyDx;
        int emptyDy;
        int occupiedDx;
        int occupiedDy;
        if (gameMode == 2) {
            board = enemyBoard;
            emptyDx = 2;
            emptyDy = -37;
            occupiedDx = 3;
            occupiedDy = -4;
        } else {
            board = playerBoard;
            emptyDx = 5;
            emptyDy = -34;
            occupiedDx = 4;
            occupiedDy = -9;
        }

        int cellRow = row + dRow;
        int cellCol = col + dCol;
        short value = board[cellRow][cellCol];
        // -1 and -100 both count as empty. Occupied cells use frame + 17 and their own offsets.
        if (value != -1 && value != -100) {
          drawAnimationStep(graphics, frame + 17, screenX(cellRow, cellCol) + occupiedDx, screenY(cellRow, cellCol) + occupiedDy);
        } else {
          drawAnimationStep(graphics, frame, screenX(cellRow, cellCol) + emptyDx, screenY(cellRow, cellCol) + emptyDy);
        }
    }
    /**
     * Plays the impact animation on a board cell, or with spread set the staggered animation on
     * the 3x3 block around it; returns false once the animation has finished.
     */
    private static boolean processCellTurn(Graphics graphics, int row, int col, boolean spread) {
        int x = screenX(row, col);
        int y = screenY(row, col);
        if (!spread) {
            int emptyDx = 2;
            int emptyDy = -37;
            int occupiedDx = 3;
            int occupiedDy = -4;
            int occupied;
            if (gameMode == 2) {
                // In mode 2 occupancy is read at the cursor cell, not at row and col. As in
                // drawCell, both -1 and -100 count as empty.
                occupied = enemyBoard[cursorMaxX][cursorMaxY] != -1 && enemyBoard[cursorMaxX][cursorMaxY] != -100 ? 1 : 0;
            } else {
                occupied = playerBoard[row][col] != -1 && playerBoard[row][col] != -100 ? 1 : 0;
                emptyDx += 3;
                emptyDy += 3;
                occupiedDx++;
                occupiedDy -= 5;
            }

            // Once drawAnimationStep reports the step finished, the final mark is drawn. An
            // occupied cell gets sprite id 0x50 + row * 10 + col (80 to 179 on a 10x10 board); an
            // empty one gets sprite 0x0e, frame 2.
            if (!drawAnimationStep(graphics, occupied, x + (occupied == 0 ? emptyDx : occupiedDx), y + (occupied == 0 ? emptyDy : occupiedDy))) {
                if (occupied == 1) {
                    drawAnimationFrame(graphics, 0x50 + row * 0x0a + col, Math.abs(new Random(System.currentTimeMillis())
                            .nextInt()
                            % 2) + 2, screenX(row, col) + 13, screenY(row, col) - 15);
                } else {
                    drawAnimationFrame(graphics, 0x0e, 2, screenX(row, col) + 2, screenY(row, col) + 6);
                }

                effectActive = false;
                return false;
            }

            // effectActive limits the sound or the collection request to the first frame of an
            // effect. It is cleared whenever the effect ends, so the next effect triggers again.
            if (!effectActive) {
                if (occupied == 1) {
                    if (selectionChanged) {
                        vibrateDevice(0x12c);
                    }
                } else if (gameMode == 2) {
                    (new Thread() {
                        public final void run() {
                            try {
                                sleep(0x4b0L);
                            } catch (InterruptedException e) {
                            }

                            System.gc();
                        }
                    }).start();
                }

                effectActive = true;
            }

            return true;
        } else {
            // effectTimer only advances here; the caller zeroes it. Step 0 (the top-left cell) has
            // delay 1013904223 % 18 = 7, so it appears from tick 8. All nine seeds fit in an int,
            // so the cast never wraps.
            effectTimer++;
            int step = 0;

            for (int dRow = -1; dRow <= 1; dRow++) {
                for (int dCol = -1; dCol <= 1; dCol++) {
                    // each cell starts after its own pseudo-random delay of up to 17 ticks
                    if (effectTimer > Math.abs((int) (1664525L * step + 1013904223L) % 18)) {
                        drawCell(graphics, 0x2b + step, row, col, dRow, dCol);
                    }

                    step++;
                }
            }

            if (effectTimer > 30) {
                effectActive = false;
                return false;
            } else {
                if (!effectActive) {
                    if (selectionChanged) {
                        vibrateDevice(0x12c);
                    }

                    effectActive = true;
                }

                return true;
            }
        }
    }
    /**
     * Advances and draws the attack animation of the given kind for a board cell; returns false
     * once it has finished and resets the animation state.
     */
    private static boolean drawAnimationFrame(Graphics graphics, int row, int col, int kind) {
        boolean running = true;
        if (!frameStarted) {
            frameStarted = true;
        }

        // Every path must reach the matching translate at the end; an early return would leave the
        // Graphics shifted by the board offset.
        graphics.translate(boardOffsetX, boardOffsetY);
        // Redraws the aiming indicator on even ticks, at most five times per animation. animCount
        // is zeroed only by the reset below.
        if ((kind == 0 || kind == 1) && animCount < 5 && (gameMode == 2 || twoPlayer)) {
            if (blinkTimer % 2L == 0L) {
                drawBoardMode(graphics, false);
                animCount++;
            }
        }

        switch (kind) {
            case 0:
                if (bonusIndex < 70) {
                    computeStartPosition(bonusIndex);
                    posY += screenY(row, col);
                    posX += screenX(row, col);
                    // Ticks 0-23 use frame 0, 24-46 frame 1 and 47-69 frame 2.
                    int frame = bonusIndex > 46 ? 2 : (bonusIndex > 23 ? 1 : 0);
                    int sprite;
                    int shadowFrame;
                    int spriteDx;
                    int spriteDy;
                    int shadowDx;
                    int baseShadowDy;
                    if (gameMode == 3) {
                        sprite = 3;
                        shadowFrame = 5;
                        spriteDx = 12;
                        spriteDy = -10;
                        shadowDx = 15;
                        baseShadowDy = -44;
                    } else {
                        sprite = 4;
                        shadowFrame = 6;
                        spriteDx = 4;
                        spriteDy = -18;
                        shadowDx = 5;
                        baseShadowDy = -49;
                    }

                    int shadowDy = baseShadowDy;
                    drawAnimationFrame(graphics, sprite, frame, posX + spriteDx, posY + spriteDy);
                    // With the initial offsetY of 416 this adds (416 - 327) / 2 = 44, so the
                    // default -49 becomes -5.
                    if (offsetY > 333) {
                        shadowDy += (offsetY - 327) / 2;
                    }

                    // The shadow's y uses the slope 327/540, the same ratio as the per-tick step
                    // of kinds 2 and 3, plus (10 - row) * 327 / 10 per row. For row 0, posX 0 and
                    // shadowDy -49 this gives 0 - 163 + 327 - 49 + 40 = 155.
                    drawAnimationFrame(graphics, 0x0e, shadowFrame, posX + shadowDx, 327 * posX
                            / 540
                            - 163
                            + (10 - row)
                            * 327
                            / 10
                            + shadowDy
                            + 40);
                    bonusIndex++;
                } else {
                    running = processCellTurn(graphics, row, col, false);
                }
                break;
            case 1:
                // 1000 is the not-started marker set by the reset below. The first tick places the
                // shot at column 16, and each tick then moves it 8 px left and 4 px up.
                if (posX == 1000) {
                    posX = screenX(row, 0x10);
                    posY = screenY(row, 0x10);
                }

                posX -= 8;
                posY -= 4;
                // Until the shot passes the column left of the target, effectTimer is held at 0,
                // so the staggered impact counts from arrival. processCellTurn's result is ignored
                // here; the animation ends only when the shot passes column -14.
                if (posX < screenX(row, col - 1)) {
                    processCellTurn(graphics, row, col, true);
                } else {
                    effectTimer = 0;
                }

                if (posX < screenX(row, -14)) {
                    running = false;
                } else {
                    drawAnimationFrame(graphics, 0x0e, 3, posX, posY - 50);
                }
                break;
            case 2:
                // posX and posY are kept in hundredths of a pixel here. Each tick moves 5.40 px
                // right and 3.27 px up, and the values are divided by 100 only when drawing.
                if (posX == 1000) {
                    posX = screenX(0, col) * 100;
                    posY = screenY(0, col) * 100;
                }

                posX += 540;
                posY -= 327;
                if (posX > screenX(row, col) * 100) {
                    running = processCellTurn(graphics, row, col, false);
                } else {
                    drawAnimationStep(graphics, 7, posX / 100, posY / 100 + 16);
                }
                break;
            case 3:
                // In mode 2 the shot starts 12 columns to the left and moves right. Otherwise it
                // starts 12 columns to the right and moves left.
                if (posX == 1000) {
                    int startCol = gameMode == 2 ? -12 : 12;
                    posX = screenX(row, startCol) * 100;
                    posY = screenY(row, startCol) * 100;
                }

                posX += 540 * (gameMode == 2 ? 1 : -1);
                posY += 327 * (gameMode == 2 ? 1 : -1);
                if ((gameMode != 2 || posX <= screenX(row, col - 1) * 100) && (gameMode != 3 || posX >= screenX(row, col + 1) * 100)) {
                    drawAnimationStep(graphics, gameMode == 2 ? 6 : 5, posX / 100 + 2 - 10, posY / 100 + 1);
                } else {
                    running = processCellTurn(graphics, row, col, false);
                }
                break;
            case 4:
                // effectFlags must already be filled by markNeighborTypes. Types found there are
                // drawn during ticks 0-4 of each 10-tick cycle and the outline during ticks 5-9.
                // The animation ends after 30 block-drawing ticks.
                if ((gameMode == 2 || twoPlayer) && animCount < 0x1e) {
                    if (blinkTimer % 10L >= 0L && blinkTimer % 10L < 5L) {
                        for (int type = 0; type <= 4; type++) {
                            if (effectFlags[type]) {
                                if (gameMode == 2) {
                                    drawBlocks(graphics, type, placedRows[type], placedCols[type], flags[type], false);
                                } else {
                                    drawBlocks(graphics, type, enemyHits[type], enemyMisses[type], shipHorizontal[type], false);
                                }
                            }
                        }

                        animCount++;
                    } else {
                        drawCellOutline(graphics, cursorMaxX, cursorMaxY, 4, CELL_OUTLINE_HOVER);
                    }
                } else {
                    running = false;
                }
                break;
            case 5:
                running = false;
                break;
            default:
                break;
        }

        // Setting posX and posY back to 1000 makes cases 1-3 recompute their start point next
        // time. bonusIndex 0 restarts case 0's 70-tick intro.
        if (!running) {
            animCount = 0;
            posY = 1000;
            posX = 1000;
            bonusIndex = 0;
            startIntroAnimations();
            frameStarted = false;
        }

        graphics.translate(-boardOffsetX, -boardOffsetY);
        return running;
    }
    /**
     * Draws a double-stroked chevron beside a board cell, pointing in the given direction (0, 1 or 2).
     */
    private static void drawArrow(Graphics graphics, int row, int col, int color, int direction) {
        int tipX = screenX(row, col + 1) - 4;
        int tipY = screenY(row, col + 1) + 5 - 3;
        int firstX = tipX;
        int firstY = tipY;
        int secondX = tipX;
        int secondY = tipY;
        if (direction == 0) {
            firstX = tipX - 14;
            secondY = tipY + 9;
          } else if (direction == 1) {
            firstX = tipX - 14;
            secondY = tipY - 9;
          } else if (direction == 2) {
            firstY = tipY + 9;
            secondX = tipX + 14;
        }

        graphics.setColor(color);
        graphics.drawLine(tipX, tipY, firstX, firstY);
        graphics.drawLine(tipX + 1, tipY - 1, firstX + 1, firstY - 1);
        graphics.drawLine(tipX, tipY, secondX, secondY);
        graphics.drawLine(tipX + 1, tipY - 1, secondX + 1, direction == 0 ? secondY + 1 : secondY - 1);
    }
    /**
     * Draws the outline of a block of cells around a board cell; the style selects the block size
     * and, for style 0, the screen offset.
     */
    private static void drawCellOutline(Graphics graphics, int row, int col, int style, int color) {
        int before = 0;
        int after = 0;
        int dx = -5;
        int dy = -21;
        // Style 0 outlines 2x2 cells (row..row+1), style 1 4x4 (row-1..row+2) and style 4 5x5
        // (row-2..row+2). Any other style puts all four corners on one point. Only style 0 adds
        // the board offset and baseY.
        switch (style) {
            case 0:
                before = 0;
                after = 1;
                dx = -5 + boardOffsetX;
                dy = -21 + (baseY - boardOffsetY);
                break;
            case 1:
                before = 1;
                after = 2;
                break;
            case 4:
                before = 2;
                after = 2;
                break;
            default:
                break;
        }

        int firstRow = row - before;
        int firstCol = col - before;
        int lastRow = row + after;
        int lastCol = col + after;
        int x1 = screenX(firstRow, firstCol) + dx;
        int x2 = screenX(lastRow, firstCol) + dx;
        int x3 = screenX(firstRow, lastCol) + dx;
        int x4 = screenX(lastRow, lastCol) + dx;
        // dy is subtracted, so the default -21 puts the outline 21 px below the cell's screen y.
        // Corners may lie off the board; only screen positions are computed, and no cells are
        // read.
        int y1 = screenY(firstRow, firstCol) - dy;
        int y2 = screenY(lastRow, firstCol) - dy;
        int y3 = screenY(firstRow, lastCol) - dy;
        int y4 = screenY(lastRow, lastCol) - dy;
        graphics.setColor(color);
        graphics.drawLine(x1, y1, x2, y2);
        graphics.drawLine(x1, y1, x3, y3);
        graphics.drawLine(x3, y3, x4, y4);
        graphics.drawLine(x2, y2, x4, y4);
    }
    /**
     * Draws an animated four-sided shape with a thickened outline, advancing its frame every other tick.
     */
    private static void drawSpinningShape(Graphics graphics, int x, int y) {
        // Four passes, each shifted one pixel left, right, down or up and then undone, thicken
        // every edge.
        for (int i = 0; i < 4; i++) {
          if (i == 0) {
            jitterX = 1;
            jitterY = 0;
          } else if (i == 1) {
            jitterX = -1;
            jitterY = 0;
          } else if (i == 2) {
            jitterX = 0;
            jitterY = 1;
          } else if (i == 3) {
            jitterX = 0;
            jitterY = -1;
          }
      
          graphics.translate(jitterX, jitterY);
          graphics.drawLine(x + shapeX1[shapeFrame], y, x + 79, y + shapeY1[shapeFrame]);
          graphics.drawLine(x + 79, y + shapeY1[shapeFrame], x + shapeX2[shapeFrame], y);
          graphics.drawLine(x + shapeX2[shapeFrame], y, x + 78, y + shapeY2[shapeFrame]);
          graphics.drawLine(x + shapeX1[shapeFrame], y, x + 78, y + shapeY2[shapeFrame]);
          graphics.translate(-jitterX, -jitterY);
        }

        // The frame advances on even ticks only. All four shape arrays must be at least as long as
        // shapeX1.
        if (blinkTimer % 2L == 0L) {
            shapeFrame = (shapeFrame + 1) % shapeX1.length;
        }
    }
    /**
     * Draws a fan of green lines fading out from beside the cursor cell; it moves on every
     * given number of ticks.
     */
    private static void drawZigzagBeam(Graphics graphics, int steps, int period) {
        int startX = screenX(cursorMaxX, cursorMaxY + 1) - 16 - 18;
        int startY = screenY(cursorMaxX, cursorMaxY + 1) + 4;
        // Each line ends between this frame's zigzag point and the one two frames on. zigzagDy
        // must be as long as zigzagDx, because the frame index wraps on zigzagDx's length.
        int spanX = zigzagDx[(zigzagFrame + 2) % zigzagDx.length] - zigzagDx[zigzagFrame];
        int spanY = zigzagDy[(zigzagFrame + 2) % zigzagDy.length] - zigzagDy[zigzagFrame];
        // steps must be positive because it is a divisor here and below. steps + 1 lines are
        // drawn, each with less green: for 20 steps, fade is 7 and the last line has green 115.
        int fade = 140 / steps;
        for (int step = 0; step <= steps; step++) {
            graphics.setColor(0, 255 - fade * step, 0);
            graphics.drawLine(startX, startY, startX + zigzagDx[zigzagFrame] + spanX * step / steps, startY + zigzagDy[zigzagFrame] + spanY * step / steps);
          }

        // A period of 0 or less stops the beam from moving.
        if (period > 0 && blinkTimer % period == 0L) {
            zigzagFrame = (zigzagFrame + 1) % zigzagDx.length;
        }
    }
    /**
     * Draws the aiming indicator for the current aiming mode, optionally within the board's translation.
     */
    private static void drawBoardMode(Graphics graphics, boolean translate) {
        // Pass false only when the caller has already translated by the board offset, as
        // drawAnimationFrame does.
        if (translate) {
            graphics.translate(boardOffsetX, boardOffsetY);
        }

        int mode;
        if (gameMode == 2) {
            mode = bonusCount;
        } else {
            mode = aiAction;
        }

        switch (mode) {
            case 0:
                // Shown during ticks 0-4 of each 10-tick cycle, and all the time while
                // elapsedTicks is at most 30.
                if (blinkTimer % 10L >= 0L && blinkTimer % 10L <= 4L || elapsedTicks <= 30L) {
                    // Here reelTopDigit and reelOffset hold eased positions, drawn shifted right
                    // by 10. In modes 2 and 3 the same fields hold indices 0..9.
                    reelTopDigit = easeTowards(reelTopDigit, screenX(cursorMaxX, cursorMaxY) - 4);
                    reelOffset = easeTowards(reelOffset, screenY(cursorMaxX, cursorMaxY) + 5);
                    if (gameMode == 2 && (enemyBoard[cursorMaxX][cursorMaxY] == -101 || enemyBoard[cursorMaxX][cursorMaxY] == -100)
                            || gameMode == 3
                            && (playerBoard[cursorMaxX][cursorMaxY] == -101 || playerBoard[cursorMaxX][cursorMaxY] == -100)) {
                        drawAnimationFrame(graphics, 0x0e, 9, reelTopDigit >> 10, reelOffset >> 10);
                    } else {
                        drawAnimationFrame(graphics, 0x0e, 8, reelTopDigit >> 10, reelOffset >> 10);
                    }
                }
                break;
            case 1:
                graphics.setColor(3706645);
                drawSpinningShape(graphics, screenX(cursorMaxX - 1, cursorMaxY - 1) - 4 - 0, 30 + screenY(cursorMaxX - 1, cursorMaxY - 1)
                    - 5);

                for (int i = 0; i < 4; i++) {
                    if (i == 0) {
                        shakeX = 1;
                        shakeY = 0;
                    } else if (i == 1) {
                        shakeX = -1;
                        shakeY = 0;
                    } else if (i == 2) {
                        shakeX = 0;
                        shakeY = 1;
                    } else if (i == 3) {
                        shakeX = 0;
                        shakeY = -1;
                    }

                    graphics.translate(shakeX, shakeY);
                    drawCellOutline(graphics, cursorMaxX, cursorMaxY, 1, 2939160);
                    graphics.translate(-shakeX, -shakeY);
                }
                break;
            case 2:
                if (blinkTimer % 2L == 0L) {
                    // On even ticks reelTopDigit takes pendingA + 2 before pendingA advances. With
                    // pendingA 3, the first two arrows land on rows 5 and 4. pendingB advances on
                    // its own.
                    reelTopDigit = (pendingA + 2) % 10;
                    pendingA = (pendingA + 1) % 10;
                    pendingB = (pendingB + 1) % 10;
                }

                drawArrow(graphics, reelTopDigit, cursorMaxY, 60159, 0);
                drawArrow(graphics, pendingA, cursorMaxY, 2293660, 0);
                drawArrow(graphics, pendingB, cursorMaxY, 491541, 0);
                break;
            case 3:
                if (activeSide == 0) {
                    if (blinkTimer % 2L == 0L) {
                        if (blinkTimer % 2L == 0L) {
                            reelOffset = (pendingA + 2) % 10;
                            pendingA = (pendingA + 1) % 10;
                            pendingB = (pendingB + 1) % 10;
                        }
                    }

                    drawArrow(graphics, cursorMaxX, reelOffset, 60159, 1);
                    drawArrow(graphics, cursorMaxX, pendingA, 2293660, 1);
                    drawArrow(graphics, cursorMaxX, pendingB, 491541, 1);
                } else {
                    if (blinkTimer % 2L == 0L) {
                        if (blinkTimer % 2L == 0L) {
                            // Java's % keeps the sign, so without this reset the countdown would
                            // go below 0. From pendingB 0 the next values are reelOffset 6,
                            // pendingB 7 and pendingA 8.
                            if (pendingB == 0) {
                                pendingA = 9;
                                pendingB = 8;
                            }

                            reelOffset = (pendingB - 2) % 10;
                            pendingB = (pendingB - 1) % 10;
                            pendingA = (pendingA - 1) % 10;
                        }
                    }

                    drawArrow(graphics, cursorMaxX, reelOffset + 1, 60159, 2);
                    drawArrow(graphics, cursorMaxX, pendingB + 1, 2293660, 2);
                    drawArrow(graphics, cursorMaxX, pendingA + 1, 491541, 2);
                }
                break;
            case 4:
                drawZigzagBeam(graphics, 20, 1);
                if (blinkTimer % 10L >= 0L && blinkTimer % 10L <= 4L || elapsedTicks <= 30L) {
                    for (int i = 0; i < 4; i++) {
                        if (i == 0) {
                            shakeX = 1;
                            shakeY = 0;
                        } else if (i == 1) {
                            shakeX = -1;
                            shakeY = 0;
                        } else if (i == 2) {
                            shakeX = 0;
                            shakeY = 1;
                        } else if (i == 3) {
                            shakeX = 0;
                            shakeY = -1;
                        }

                        graphics.translate(shakeX, shakeY);
                        drawCellOutline(graphics, cursorMaxX, cursorMaxY, 4, CELL_OUTLINE_HOVER);
                        graphics.translate(-shakeX, -shakeY);
                    }
                }
                break;
            default:
                break;
        }

        if (translate) {
            graphics.translate(-boardOffsetX, -boardOffsetY);
        }
    }

    /**
     * paint the game screen
     */
    public final void paint(Graphics graphics) {

        // Pause screen: it draws the background and the pause title. The first key press redraws
        // the background, clears menuDirty so a scrolling text page is fully repainted, and
        // resumes.
        if (paused) {
            // draw background
            graphics.setClip(0, 0, 352, 416);
            try {
                drawSpriteFrame(graphics, 9, 0, 0, 0);
            } catch (Exception exception) {
                // If the background sprite cannot be drawn, a plain filled rectangle of the full
                // 352x416 screen is used instead.
                graphics.fillRect(0, 0, 352, 416);
            }
            lineStart = 0;
            drawCenteredTitle(graphics, messageTexts[11]);
            if (inputBits != 0) {
                try {
                    drawSpriteFrame(graphics, 9, 0, 0, 0);
                } catch (Exception exception) {
                    graphics.fillRect(0, 0, 352, 416);
                }
                inputBits = 0;
                paused = false;
                menuDirty = false;
                drawSoftKeys(graphics);
            }
            return;
        }

        graphics.setClip(0, 0, 352, 416);
        int screenState2 = screenState;
        switch (screenState2) {

            case 8:
            case 7:
                drawScrollingMenu(graphics, 4);
                break;

            case 0:
                // Loading is finished at 100 percent. The next screen depends on loaded: not
                // loaded leads to the options or menu screens, and loaded leads to screen 1 after
                // an optional save.
                if (progressPercent == 100) {
                    progressPercent = 0;
                    if (!loaded) {
                        if (fromMenu) {
                            fromMenu = false;
                            if (hasOptionsRecord) {
                                setScreen(11);
                            } else {
                                setScreen(13);
                            }
                        } else {
                            setScreen(2);
                        }
                    } else {
                        if (currentLevel == 0 && !twoPlayer) {
                            // The save runs only at level 0 in single-player, and only when the
                            // flag matching the current redrawAll value is not yet set.
                            if (redrawAll && !flagF || !redrawAll && !flagG) {
                                saveMode = 0;
                                startSaveThread();
                            }
                        }
                        setScreen(1);
                    }
                } else {
                    // For the first 3000 ms after lastTimeStamp the screen stays black. After
                    // that, each paint runs one more loading step and stores the percentage it
                    // returns.
                    if (frameTime - lastTimeStamp >= 3000L) {
                        if (progressPercent > 0) {
                            drawLoadingScreen(graphics, messageTexts[16]);
                        }
                        try {
                            if (!loaded) {
                                progressPercent = runStageB();
                            } else {
                                progressPercent = runStageA();
                            }
                        } catch (Exception exception) {
                            /* ignore progress errors */
                        }
                    } else {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 352, 416);
                    }
                    if (fromMenu) {
                        // The title image is shown below 40 percent, or whenever frameImage is
                        // absent. Centering example: an image 200 pixels wide is drawn at x = (352
                        // - 200) / 2 = 76.
                        if (progressPercent < 40 || frameImage == null) {
                            graphics.drawImage(menuImage, (352 - menuImage.getWidth()) / 2, 176, 0);
                        } else {
                            graphics.drawImage(frameImage, (352 - frameImage.getWidth()) / 2, 176, 0);
                        }
                    }
                }
                break;
            case 9:
                drawTitle(graphics);
                if (blinkCounter > 4) {
                    if (twoPlayer) {
                        drawAlignedText(graphics, 0, activeSide == 0 ? labelOn : labelOff, 176, 136, 17);
                    }
                    drawNameEntry(graphics);
                    drawSoftKeys(graphics);
                    if (blinkTimer % 10L >= 0L && blinkTimer % 10L <= 4L) {
                        drawText(graphics, 0, messageTexts[13], 176, 228 - bitState * 2 - 20, 160, 17, false);
                    }
                    // Keys with bit 13 or 15 confirm the name, and only when some text has been
                    // typed.
                    if (inputBuffer.length() > 0 && ((inputBits & 1 << 13) != 0 || (inputBits & 1 << 15) != 0)) {
                        // Names need at least 3 characters. Shorter names open message screen 5
                        // with errorCode 9, and screen 5 later switches to errorCode, which brings
                        // the player back to this name screen.
                        if (inputBuffer.length() >= 3) {
                            if (twoPlayer && (!twoPlayer || activeSide != 0)) {
                                enemyName = inputBuffer.toString();
                            } else {
                                playerName = inputBuffer.toString();
                            }
                            // In two-player mode the first name belongs to side 0. activeSide then
                            // moves to 1 and the menu reopens so the second name can be entered.
                            if (twoPlayer && activeSide == 0) {
                                editing = true;
                                activeSide = 1;
                                setScreen(2);
                                setSoftKeyLabels(messageTexts[4], messageTexts[3]);
                                endingPhase = 2;
                            } else {
                                editing = false;
                                loaded = true;
                                setScreen(0);
                            }
                        } else {
                            messages[0] = messageTexts[34];
                            errorCode = 9;
                            setSoftKeyLabels("", messageTexts[3]);
                            setScreen(5);
                        }
                        inputBits = 0;
                    }
                }
                drawFramedBox(graphics, 10, 41, 116, 273, 184);
                break;
            case 3:
                paintState(graphics);
                break;
            case 13:
            case 2:
                drawMenuScreen(graphics);
                break;

            case 12:
                drawScoreTable(graphics, menuIndex2);
                drawSoftKeys(graphics);
                // Confirm moves from page 0 to page 1, and on page 1 it returns to the menu. Bit
                // 14 steps back a page, or returns to the menu from page 0.
                if ((inputBits & 1 << 15) != 0 || (inputBits & 1 << 13) != 0) {
                    if (menuIndex2 != 1) {
                        menuIndex2 = 1;
                    } else {
                        menuIndex2 = 0;
                        setScreen(2);
                    }
                    inputBits = 0;
                } else {
                    if ((inputBits & 1 << 14) != 0) {
                        if (menuIndex2 == 1) {
                            menuIndex2 = 0;
                        } else {
                            setScreen(2);
                        }
                        inputBits = 0;
                    }
                }
                break;
            case 10:
                // Screen 10 draws the title and then runs on into the screen 5 message handling
                // below.
                drawTitle(graphics);
            case 5:
                if (endingPhase == 2 || demoMode && confirmed) {
                    graphics.setClip(10, 393, 176, 416);
                    drawSpriteFrame(graphics, 9, 0, 0, 0);
                    graphics.setClip(0, 0, 352, 416);
                }
                drawCenteredTitle(graphics, messages[0]);

                if (demoMode && confirmed) {
                    setSoftKeyLabels("", messageTexts[3]);
                }
                drawSoftKeys(graphics);
                if ((inputBits & 1 << 13) != 0 || (inputBits & 1 << 15) != 0 || (inputBits & 1 << 8) != 0) {

                    if (editing && isGameOverScreen) {
                        isGameOverScreen = false;
                        setScreen(2);
                        setSoftKeyLabels(messageTexts[4], messageTexts[3]);
                        endingPhase = 2;
                    } else {
                        // The first confirm in demo mode does not leave the screen. It replaces
                        // the message and sets confirmed, and only a second confirm moves on.
                        if (demoMode && !confirmed) {
                            errorCode = 4;
                            messages[0] = messageTexts[49];
                            setSoftKeyLabels("", messageTexts[3]);
                            drawSoftKeys(graphics);
                            confirmed = true;
                        } else if (demoMode && confirmed) {
                            // On screen 5, errorCode holds the state to switch to after the
                            // message. Screen 10 always goes to state 4, which ends the main loop.
                            int nextScreen = screenState == 5 ? errorCode : 4;
                            setScreen(nextScreen);
                        } else if (!demoMode) {
                            int nextScreen = screenState == 5 ? errorCode : 4;
                            setScreen(nextScreen);
                        }
                    }
                    inputBits = 0;
                } else if (screenState == 10 && (inputBits & 1 << 14) != 0) {
                    setScreen(2);
                    inputBits = 0;
                }
                break;
            case 6:
                drawTitleWithHighlight(graphics);
                if (blinkTimer % 10L >= 0L && blinkTimer % 10L <= 4L) {
                    graphics.setColor(16777215);
                    drawText(graphics, 0, messageTexts[11], 176, 416 - bitState * 4, 346, 1, false);
                }
                if (inputBits != 0) {
                    setScreen(2);
                    inputBits = 0;
                }
                break;
            case 11:
                drawTitleWithHighlight(graphics);
                // Screen 11 stays up for two paints: the first one sets toggleState, and the
                // second one clears it and moves to screen 6.
                if (!toggleState) {
                    toggleState = true;
                    setScreen(11);
                } else {
                    toggleState = false;
                    setScreen(6);
                }
                inputBits = 0;
                break;
            case 1: {
                drawMap(graphics, 0, 0, false);
                String menuLabel = !twoPlayer ? ("\\" + messageTexts[37] + " " + (currentLevel + 1) + "\\\\\\\\\\") : "\\\\\\\\\\\\";
                drawSoftKeys(graphics);
                // Each frame is centered on x = 176 using half of the width value stored at
                // animations[12][0][3].
                drawAnimationFrame(graphics, 12, bonusX, 176 - animations[12][0][3] / 2, 37 + bitState * 4 - 4);
                drawAnimationFrame(graphics, 12, bonusY, 176 - animations[12][0][3] / 2, 37 + bitState * 11 - 4);
                drawText(graphics, 0, menuLabel + playerName + "\\\\ " + messageTexts[12] + "\\\\\\\\\\ " + enemyName,
                        176, 41, 346, 1, false);
                if ((inputBits & 1 << 15) != 0 || (inputBits & 1 << 13) != 0 || (inputBits & 1 << 8) != 0) {
                    inputBits = 0;
                    setScreen(3);
                }
                // Reset here so that the next visit to loading screen 0 starts from 0 percent.
                progressPercent = 0;
                break;
            }
            case 14:
                drawCenteredTitle(graphics, messageTexts[46]);
                if ((inputBits & 1 << 15) != 0) {
                    endingPhase = 8;
                    // screenState is assigned directly rather than through setScreen, so none of
                    // the setup that setScreen does for state 2 runs.
                    screenState = 2;
                    break;
                }
                if ((inputBits & 1 << 14) != 0) {
                    endingPhase = 6;
                    screenState = 2;
                }
                inputBits = 0;
                break;
        }
        // The demo notice blinks on every screen except the scrolling text pages (7, 8) and the
        // score table (12).
        if (demoMode
                && screenState != 7
                && screenState != 8
                && screenState != 12) {
            long egg = blinkTimer % 10L;
            if (egg >= 0L && egg <= 4L) {
                drawAlignedText(graphics, 0, messageTexts[48], 349, 30, 24);
            }
        }
    }

    /**
     * The page is drawn only while menuDirty is false. Scrolling, resuming from pause and entering
     * screens 7 or 8 clear it, so an unchanged page is not repainted every frame.
     */
    private static void drawScrollingMenu(Graphics graphics, int style) {
        cachedWidth = 5;
        // bitState is the line height here and must not be 0. Example: with bitState 20, (416 - 5)
        // / 20 - 1 = 19 lines fit on a page.
        int visibleLines = (416 - cachedWidth) / bitState - 1;
        if ((inputBits & 1 << 0) != 0 || (inputBits & 1 << 5) != 0) {
            inputBits = 0;
            menuDirty = false;
            // Paging up moves back a whole page and stops at line 0.
            lineStart -= visibleLines;
            if (lineStart <= 0) {
                lineStart = 0;
            }
        } else if ((inputBits & 1 << 1) != 0 || (inputBits & 1 << 11) != 0) {
            inputBits = 0;
            menuDirty = false;
            // Paging down happens only while more than one page of lines is left below lineStart.
            if (lineCount - lineStart > visibleLines) {
                lineStart += visibleLines;
            }
        }
        if (!menuDirty) {
            if (screenState == 7 || screenState == 8) {
                menuDirty = true;
                drawPanel(graphics, 0, 0, 352, cachedWidth + visibleLines * bitState, false, true);
            }
            if ((style & 1) != 0) {
                // The text starts at y = 5 - lineStart * bitState, so earlier lines fall above the
                // screen. Style bit 1 centers the text on x = 176, otherwise it starts at x = 5.
                wrapText(graphics, 0, cachedText, 176, cachedWidth + lineStart * -bitState, 352 - 12, style);
            } else {
                wrapText(graphics, 0, cachedText, 5, cachedWidth + lineStart * -bitState, 352 - 12, style);
            }
            if (screenState == 7 || screenState == 8) {
                drawPanel(graphics, 0, 0, 352, cachedWidth + visibleLines * bitState, true, false);
            }
            graphics.setColor(11792);
            // This fills the band below the last full line, so wrapped text past the page does not
            // show through.
            graphics.fillRect(0, cachedWidth + visibleLines * bitState, 352, 416);
            // The "$" and "&" markers show only when there is more text above or below the current
            // page.
            if (lineStart > 0) {
                drawAlignedText(graphics, 0, "$", 176 - getGlyphWidth(normalizeChar(36) - 3), 396, 1);
            }
            if (lineCount - lineStart > visibleLines) {
                drawAlignedText(graphics, 0, "&", 176 + getGlyphWidth(normalizeChar(38) + 3), 396, 1);
            }
        }
        drawSoftKeys(graphics);
        if ((screenState == 7 || screenState == 8) && (inputBits & 1 << 14) != 0) {
            setScreen(2);
            inputBits = 0;
        }
        if ((inputBits & 1 << 14) != 0 || (inputBits & 1 << 7) != 0
                || (inputBits & 1 << 13) != 0 || (inputBits & 1 << 15) != 0
                || (inputBits & 1 << 9) != 0 || (inputBits & 1 << 8) != 0) {
            layoutDone = false;
        }
    }



    /**
     * Switches to the given screen state and sets up its soft keys.
     */
    public static void setScreen(int state) {
        String leftKey = "";
        String rightKey = "";
        // screenState is set before the switch so that calls made from the cases already see the
        // new state.
        screenState = state;
        switch (state) {
            case 5:
                leftKey = "";
                rightKey = messageTexts[3];
                setSoftKeyLabels(leftKey, rightKey);
                break;
            case 9:
                if (inputBuffer.length() > 0) {
                    leftKey = messageTexts[2];
                    rightKey = messageTexts[3];
                    setSoftKeyLabels(leftKey, rightKey);
                }
                break;
            case 2:
                blinkCounter = 0;
                if (isGameOverScreen) {
                    endingPhase = 2;
                    setSoftKeyLabels(messageTexts[4], messageTexts[3]);
                    errorCode = 0;
                } else {
                    endingPhase = 0;
                    leftKey = "";
                    rightKey = messageTexts[3];
                    setSoftKeyLabels(leftKey, rightKey);
                }
                menuTop = 0;
                loadRecordCounts();
                if (!loadingScreen) {
                    loadingScreen = true;
                }
                // After the record counts are loaded, a collection is requested so memory freed by
                // the previous screen can be reclaimed.
                System.gc();
                break;
            case 0:
                loadingScreen = false;
                progressPercent = 0;
                if (loaded) {
                    return;
                }
                break;
            case 1:
                resetGame();
                configureLevel();
                leftKey = "";
                rightKey = messageTexts[3];
                setSoftKeyLabels(leftKey, rightKey);
                demoStartTime = System.currentTimeMillis();
                System.gc();
                break;
            case 3:
                if (gameMode != 0) {
                    setGameMode(gameMode);
                } else {
                    leftKey = "";
                    rightKey = messageTexts[3];
                    setSoftKeyLabels(leftKey, rightKey);
                }
                break;
            case 6:
                loadingScreen = true;
                // Dropping both loading images lets them be collected, and the loading screen
                // falls back to menuImage when frameImage is null.
                menuImage = null;
                frameImage = null;
                System.gc();
                break;
            case 8:
            case 7: {
                String jarSize = cMIDlet.app.getAppProperty("MIDlet-Jar-Size");
                String jarInfo = jarSize != null ? "\\Jar Size: " + jarSize : "";
                cachedText = state == 8
                        ? cMIDlet.app.getAppProperty("MIDlet-Name") + "\\version: "
                        + cMIDlet.app.getAppProperty("MIDlet-Version") + jarInfo + "\\\\"
                        + messageTexts[47]
                        + "\\\\Sample Studio:\\\\Alex Moore, Blake Turner, Casey Reed, Dana Fox, Eli Stone, Frankie Lane, Gale (Gus) Hart, Harper Cole, Indy Shaw, Jordan Pike, Kit Vale"
                        : extraLabels[0];
                lineStart = 0;
                menuDirty = false;
                layoutDone = false;
                // lineCount comes from a drawText call with no Graphics and is used only to limit
                // paging down in drawScrollingMenu.
                lineCount = drawText(null, 0, cachedText, 5, baseFontSize, 340, 4, false);
                leftKey = messageTexts[4];
                rightKey = "";
                setSoftKeyLabels(leftKey, rightKey);
                break;
            }
            case 13:
                endingPhase = 5;
                menuTop = 0;
                levelDone = true;
                blinkCounter = 0;
                leftKey = "";
                rightKey = messageTexts[3];
                setSoftKeyLabels(leftKey, rightKey);
                break;

            case 12:
                syncScoreStore(0, false);
                syncScoreStore(1, false);
                leftKey = messageTexts[4];
                rightKey = messageTexts[3];
                setSoftKeyLabels(leftKey, rightKey);
                break;
            case 10:
            case 11:
                leftKey = messageTexts[6];
                rightKey = messageTexts[7];
                setSoftKeyLabels(leftKey, rightKey);
                break;
        }
    }

    /**
     * @param mode - the game mode
     *             Sets the game mode and its soft keys, and redraws the boards when a side takes its turn.
     */
    private static void setGameMode(int mode) {
        // previousMode is saved first so the turn modes can tell whether they were entered from
        // mode 4.
        int previousMode = gameMode;
        String leftKey = "";
        String rightKey = "";
        gameMode = mode;
        switch (gameMode) {

            case 4:
                if (errorCode == 0 || errorCode == 8) {
                    hasSeenTutorial = false;
                }
                leftKey = "";
                rightKey = messageTexts[3];
                setSoftKeyLabels(leftKey, rightKey);
                break;

            case 6:
                blinkCounter = 0;
                menuTop = 0;
                leftKey = "";
                rightKey = messageTexts[3];
                setSoftKeyLabels(leftKey, rightKey);
                break;
            case 0:
                leftKey = "";
                rightKey = messageTexts[3];
                setSoftKeyLabels(leftKey, rightKey);
                break;
            case 2: {
                activeSide = 0;
                // Energy is reset at the start of a turn unless play is returning from mode 4, in
                // which case the current value is kept.
                if (previousMode != 4) {
                    energy = 540;
                }
                bonusCount = 0;
                if (!boardComplete && anyPositive(bonusHits) && enemyPhaseTimer <= 0) {
                    leftKey = messageTexts[10];
                    rightKey = redrawAll ? messageTexts[20] : "";
                    setSoftKeyLabels(leftKey, rightKey);
                } else if (!twoPlayer || !boardComplete) {
                    leftKey = messageTexts[10];
                    rightKey = "";
                    setSoftKeyLabels(leftKey, rightKey);
                } else {
                    leftKey = messageTexts[10];
                    rightKey = messageTexts[3];
                    setSoftKeyLabels(leftKey, rightKey);
                }
                break;
            }
            case 3: {
                activeSide = 1;
                if (previousMode != 4) {
                    // Side 1's energy grows with the board offset. For example, a boardOffsetX of
                    // -20 gives 352 + 20 = 372.
                    energy = 352 + Math.abs(boardOffsetX);
                }
                aiAction = 0;
                if (!twoPlayer) {
                    leftKey = "";
                    rightKey = "";
                    setSoftKeyLabels(leftKey, rightKey);
                } else if (!boardComplete && anyPositive(altCellValues) && extraCountB <= 0) {
                    setSoftKeyLabels(messageTexts[10], redrawAll ? messageTexts[20] : "");
                } else if (!boardComplete) {
                    leftKey = messageTexts[10];
                    rightKey = "";
                    setSoftKeyLabels(leftKey, rightKey);
                } else {
                    leftKey = messageTexts[10];
                    rightKey = messageTexts[3];
                    setSoftKeyLabels(leftKey, rightKey);
                }
                break;
            }
            case 9:
                progressPercent = 0;
                break;
            case 8: {
                leftKey = twoPlayer ? messageTexts[4] : messageTexts[9];
                rightKey = messageTexts[3];
                setSoftKeyLabels(leftKey, rightKey);
                needsRedraw = true;
                break;
            }
            case 7:
            case 10:
            case 11: {
                if (gameMode == 10) {
                    // Example: sunkCount 30, cursorRow2 12 and bestScore 10 give lastScore 18. The
                    // difference 20 is greater than 12, so cursorRow2 and sunkCount both become 20.
                    lastScore = sunkCount - cursorRow2;
                    int personalDiff = sunkCount - bestScore;
                    if (personalDiff > cursorRow2) {
                        cursorRow2 = personalDiff;
                        sunkCount = personalDiff;
                    }
                    gamesPlayed++;
                    if (twoPlayer) {
                        enemyScore = bombCount - bestCount;
                        int twoBestDiff = bombCount - baseCount;
                        if (twoBestDiff > bestCount) {
                            bestCount = twoBestDiff;
                            bombCount = twoBestDiff;
                        }
                        aiLevel = 0;
                    }
                    gameProgress = 0;
                    leftKey = "";
                    rightKey = messageTexts[3];
                    setSoftKeyLabels(leftKey, rightKey);
                    break;
                }
                leftKey = messageTexts[6];
                rightKey = messageTexts[7];
                setSoftKeyLabels(leftKey, rightKey);
            }


        }
        if (gameMode == 3 || gameMode == 2) {
            if (twoPlayer) {
                if (boardComplete) {
                    // activeSide is flipped so the marked cells are drawn for the other side, then
                    // flipped back before drawing ships. After the two flips activeSide is
                    // unchanged.
                    if (activeSide == 0) {
                        activeSide = 1;
                    } else if (activeSide == 1) {
                        activeSide = 0;
                    }
                    drawMarkedCells(screenGraphics);
                    if (activeSide == 0) {
                        activeSide = 1;
                    } else if (activeSide == 1) {
                        activeSide = 0;
                    }
                    drawShips(screenGraphics, false);
                }
                if (previousMode != 4) {
                    needsRedraw = true;
                }
            } else {
                drawSpriteFrame(screenGraphics, 20, 0, 0, 0);
                // In single-player the ships are drawn visibly only in mode 2, which is side 0's
                // turn.
                drawShips(screenGraphics, gameMode == 2);
                drawMarkedCells(screenGraphics);
                needsRedraw = true;
            }
            // The cursor limits reset to 5 only while play is not locked.
            if (!locked) {
                cursorMaxX = 5;
                cursorMaxY = 5;
                needsRedraw2 = true;
            }
        }
    }

    // Maps a key code to its bit in inputBits.
    private static int keyToBit(int i) {
        switch (i) {
            case 49:
                return 1 << 4;
            case 50:
                return 1 << 5;
            case 51:
                return 1 << 6;
            case 52:
                return 1 << 7;
            case 53:
                return 1 << 8;
            case 54:
                return 1 << 9;
            case 55:
                return 1 << 10;
            case 56:
                return 1 << 11;
            case 57:
                return 1 << 12;
            case 48:
                return 1 << 16;
            case 42:
                return 1 << 18;
            case 35:
                return 1 << 17;
        }

        switch (i) {
            case (-7):
                return 1 << 15;
            case (-6):
                return 1 << 14;
            case (-5):
                return 1 << 13;
            case (-4):
                return 1 << 3;
            case (-3):
                return 1 << 2;
            case (-2):
                return 1 << 1;
            case (-1):
                return 1 << 0;
        }
        return 0;
    }

    public final void keyReleased(int key) {
        // Clears only this key's bit, so other keys that are still held stay set. Unknown keys map
        // to 0 and change nothing.
        inputBits &= ~keyToBit(key);
    }

    /**
     * convert the key to a bit representation
     */
    public final void keyPressed(int key) {
        // Presses collect as a bitmask in inputBits. Screens clear all of inputBits after acting
        // on a key, so a held key triggers an action only once.
        inputBits |= keyToBit(key);
    }

    public final void showNotify() {
    }

    /**
     * hideNotify
     * performs garbage collection and pause the game
     */
    public final void hideNotify() {
        System.gc();
        paused = true;
    }

    /**
     * the game's main loop
     */
    public final void run() {

        long clock;
        try {
            while (screenState != 4) {

                // Render the current state if the canvas is visible
                if (isShown()) {
                    repaint();
                    this.serviceRepaints();
                }

                // A pending load asks for one extra 200 ms pause, and the flag is cleared first so
                // the pause happens only once per request.
                if (pendingLoad) {
                    pendingLoad = false;
                    synchronized (this) {
                        this.wait(200);
                    }
                }

                clock = System.currentTimeMillis();
                // Frame pacing: with frameDelay 20 and 7 ms since the last frame, the loop waits
                // 13 ms. A frame that already took 20 ms or more is not delayed.
                long each = clock - frameTime;
                if (each < frameDelay) {
                    // Object.wait needs the canvas monitor, so the wait sits inside
                    // synchronized(this).
                    synchronized (this) {
                        this.wait(frameDelay - each);

                    }
                }
                clock = System.currentTimeMillis();

                // frameTime is stamped after the wait, so the next frame's delay counts from here.
                // The loading screen in paint also measures its 3000 ms from this value.
                frameTime = clock;

                // blinkTimer drives the blink checks in paint, which show text during ticks 0 to 4
                // of every 10.
                blinkTimer++;
                elapsedTicks++;
            }
            saveOptions();
        } catch (Exception exception) {
            /* exit cleanly */
        }
        cMIDlet.app.destroyApp(true);
    }

    private static void releaseSprite(int idx) {
        // Dropping the reference lets the image memory be reclaimed, and the slot stays null until
        // something assigns it again.
        images[idx] = null;
        System.gc();
    }

    private static void loadAnimations(String path) throws Exception {
        // Lookup goes through String.class, so the path must start with '/'. The file holds a base
        // path and image names, then an unused short, then animations whose frames are 5 shorts:
        // image index, source x, source y, width, height.
        DataInputStream stream = new DataInputStream(path.getClass().getResourceAsStream(path));
        animationIds = new int[300];
        frameIndex = new int[300];
        repeatCounts = new int[300];
        for(int slot = 0; slot < frameIndex.length; ++slot) {
            frameIndex[slot] = 0;
            // A count of -1 loops forever, because it only drops while positive and playback stops
            // only at 0.
            repeatCounts[slot] = -1;
        }

        basePath = stream.readUTF();
        imageNames = new String[stream.readShort()];
        images = new Image[imageNames.length];

        for(int index = 0; index < imageNames.length; ++index) {
            imageNames[index] = stream.readUTF();
        }

        stream.readShort();
        animations = new int[stream.readShort()][][];

        for(int anim = 0; anim < animations.length; ++anim) {
            animations[anim] = new int[stream.readShort()][5];

            for(int frame = 0; frame < animations[anim].length; ++frame) {
                for(int field = 0; field < 5; ++field) {
                    animations[anim][frame][field] = stream.readShort();
                }
            }
        }

        stream.close();
    }

    private static void startAnimation(int slot, int animationId, int repeats) throws Exception {
        for(int frame = 0; frame < animations[animationId].length; ++frame) {
            // Images load on first use and stay cached. An index of -1 is skipped.
            if (animations[animationId][frame][0] != -1 && images[animations[animationId][frame][0]] == null) {
                try {
                    images[animations[animationId][frame][0]] = Image.createImage(basePath + imageNames[animations[animationId][frame][0]]);
                } catch (Exception e) {
                    throw new Exception("Loading img: " + imageNames[animations[animationId][frame][0]]);
                }
            }
        }

        frameIndex[slot] = 0;
        animationIds[slot] = animationId;
        repeatCounts[slot] = repeats;
    }

    private static boolean drawAnimationStep(Graphics graphics, int slot, int x, int y) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Passing the last frame wraps to frame 0 and spends one repeat. Example: with repeats 2,
        // the call after the second pass returns false without drawing. With repeats 0 nothing is
        // ever drawn.
        if (frameIndex[slot] >= animations[animationIds[slot]].length) {
            frameIndex[slot] = 0;
            if (repeatCounts[slot] > 0) {
                --repeatCounts[slot];
            }
        }

        if (repeatCounts[slot] == 0) {
            return false;
        } else {
            int spareX = 0;
            int spareY = 0;
            int frameX = animations[animationIds[slot]][frameIndex[slot]][1];
            int frameY = animations[animationIds[slot]][frameIndex[slot]][2];
            int frameWidth = animations[animationIds[slot]][frameIndex[slot]][3];
            int frameHeight = animations[animationIds[slot]][frameIndex[slot]][4];
            // The sheet is drawn shifted by the source offset so only the frame's cell shows. The
            // caller's clip is restored afterwards.
            graphics.setClip(x, y, frameWidth, frameHeight);
            graphics.drawImage(images[animations[animationIds[slot]][frameIndex[slot]][0]], x - frameX, y - frameY, 0);
            // One frame advances per call, so playback speed follows the draw rate.
            ++frameIndex[slot];
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            return true;
        }
    }

    private static void drawAnimationFrame(Graphics graphics, int slot, int frame, int x, int y) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int spareX = 0;
        int spareY = 0;
        int frameX = animations[animationIds[slot]][frame][1];
        int frameY = animations[animationIds[slot]][frame][2];
        int frameWidth = animations[animationIds[slot]][frame][3];
        int frameHeight = animations[animationIds[slot]][frame][4];
        graphics.setClip(x, y, frameWidth, frameHeight);
        graphics.drawImage(images[animations[animationIds[slot]][frame][0]], x - frameX, y - frameY, 0);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private static void drawSpriteFrame(Graphics graphics, int slot, int frame, int x, int y) {
        // Draws the whole image, with no clip and no source offset.
        graphics.drawImage(images[animations[animationIds[slot]][frame][0]], x, y, 0);
    }

    private static int getFrameValue(int slot, int frame, int field) {
        return animations[animationIds[slot]][frame][field];
    }

    private static boolean isControlChar(int glyph) {
        boolean result;
        // Glyph codes are the char minus 32, so this matches '^', '`', '¨' and '´'. These accents
        // add no width and never move the pen.
        switch(glyph + 32) {
            case 94:
            case 96:
            case 168:
            case 180:
                result = true;
                break;
            default:
                result = false;
        }

        return result;
    }

    private static short getGlyphWidth(int glyph) {
        short width = 0;
        int index;
        // Codes outside the main table, including negatives from chars below 32, are looked up by
        // their char code. Unknown codes get 0.
        if (glyph < widthTable.length && glyph >= 0) {
            width = widthTable[glyph];
        } else {
            for(index = 0; index < codeTable.length; ++index) {
                if (codeTable[index] == glyph + 32) {
                    return altWidths[index];
                }
            }
        }

        return width;
    }

    private static short getGlyphOffset(int glyph) {
        short offset = 0;
        int index;
        if (glyph < advanceTable.length && glyph >= 0) {
            offset = advanceTable[glyph];
        } else {
            for(index = 0; index < codeTable.length; ++index) {
                if (codeTable[index] == glyph + 32) {
                    return altOffsets[index];
                }
            }
        }

        return offset;
    }

    private static int drawText(Graphics graphics, int font, String text, int x, int y, int maxWidth, int anchor, boolean scrolling) {
        // With null graphics nothing is drawn and the line count is returned. Every drawing call
        // returns 0.
        if (graphics == null) {
            return wrapText(graphics, font, text, x, y, maxWidth, anchor);
        } else {
            if (!scrolling) {
                wrapText(graphics, font, text, x, y, maxWidth, anchor);
            } else {
                // Layout is counted once with null graphics and then cached. layoutDone must be
                // cleared before new text or a new y takes effect.
                if (!layoutDone) {
                    layoutDone = true;
                    lineStart = 0;
                    menuDirty = false;
                    lineCount = wrapText(null, font, text, x, y, maxWidth, anchor);
                    cachedText = text;
                    cachedWidth = y;
                }

                drawScrollingMenu(graphics, anchor);
            }

            return 0;
        }
    }

    // Splits text into lines at spaces, at '\' and where the width is exceeded; draws them when graphics is set.
    private static int wrapText(Graphics graphics, int font, String text, int x, int y, int maxWidth, int anchor) {
        sceneStep = 0;
        sceneTimer = 0;
        sceneX = 0;
        sceneY = 0;
        sceneHeight = 0;
        sceneFrame = 0;
        sceneDelay = 0;
        sceneCount = 0;
        sceneText = "";
        sceneFirstFrame = true;

        int index = 0;
        while (index < text.length()) {
            sceneWidth = text.charAt(index);
            // Width is checked before the current glyph is added, so a line can run one glyph past
            // maxWidth. A line also ends at '\' and at the final character.
            if (sceneY < maxWidth && sceneWidth != 92 && index != text.length() - 1) {
                if (sceneWidth == 32) {
                    sceneX = index;
                }

                sceneWidth = normalizeChar(sceneWidth);
                if (!isControlChar(sceneWidth)) {
                    sceneY += getGlyphWidth(sceneWidth);
                }
                ++index;
                continue;
            }

            sceneText = "";
            if (sceneWidth == 92) {
                sceneText = text.substring(sceneTimer, index);
                sceneTimer = index + 1;
            } else if (sceneY >= maxWidth && sceneX < sceneTimer) {
                sceneHeight = text.length();
                sceneFrame = text.indexOf(" ", sceneTimer);
                sceneDelay = text.indexOf("\\", sceneTimer);
                if (sceneFrame == -1) {
                    sceneFrame = sceneHeight;
                }

                if (sceneDelay == -1) {
                    sceneDelay = sceneHeight;
                }

                sceneCount = sceneDelay < sceneFrame ? sceneDelay : sceneFrame;
                sceneCount = sceneCount < sceneHeight ? sceneCount : sceneHeight;
                sceneText = text.substring(sceneTimer, sceneCount);
                sceneTimer = sceneCount;
            } else if (sceneY >= maxWidth) {
                sceneText = text.substring(sceneTimer, sceneX);
                sceneTimer = sceneX + 1;
            } else {
                sceneText = text.substring(sceneTimer, index + 1);
                sceneTimer = index + 1;
            }

            if (graphics != null) {
                if (screenState == 7 || screenState == 8) {
                    // Only screens 7 and 8 limit drawing to a window starting at lineStart.
                    // Example: y 100 and line height 20 give 316 / 20 = 15, so lines lineStart
                    // through lineStart + 13 draw. cachedWidth holds the y given to drawText.
                    sceneFirstFrame = sceneStep > lineStart - 1 && sceneStep < lineStart + (416 - cachedWidth) / bitState - 1;
                }

                if (sceneFirstFrame) {
                    if (sceneText.length() != 0 && sceneText.charAt(0) == ' ') {
                        sceneText = sceneText.substring(1, sceneText.length());
                    }

                    drawAlignedText(graphics, font, sceneText, x, y + sceneStep * bitState, anchor);
                }
            }

            sceneY = 0;
            index = sceneTimer;
            ++sceneStep;
        }

        return sceneStep;
    }

    private static void drawAlignedText(Graphics graphics, int font, String text, int x, int y, int anchor) {
        tickerX = graphics.getClipX();
        tickerY = graphics.getClipY();
        tickerWidth = graphics.getClipWidth();
        tickerOffset = graphics.getClipHeight();
        tickerStep = x;
        tickerFrame = 0;
        tickerLength = 0;
        tickerFrame = measureText(text);
        // These bits are Graphics.LEFT (4), RIGHT (8) and HCENTER (1). LEFT wins when bits are
        // combined, and with none set the text starts at x.
        if ((anchor & 4) == 0) {
            if ((anchor & 8) != 0) {
                tickerStep = x - tickerFrame;
            } else if ((anchor & 1) != 0) {
                tickerStep = x - tickerFrame / 2;
            } else {
                tickerStep = x;
            }
        } else {
            tickerStep = x;
        }

        int spareX = 0;
        int spareY = 0;

        for(int index = 0; index < text.length(); ++index) {
            tickerSpeed = normalizeChar(text.charAt(index));
            tickerLength = getGlyphWidth(tickerSpeed);
            boolean control = isControlChar(tickerSpeed);
            int glyphY = y - baseline;
            // The accent lookahead reads the next character, so an accent must not be the last
            // character of a sceneText.
            if (control) {
                // accent marks sit at a height that depends on the following letter's case
                glyphY += Character.isLowerCase(text.charAt(index + 1)) ? lowerSpacing : upperSpacing;
            }

            if (tickerSpeed != 0) {
                // The clip exposes one glyph cell of the font strip, which is drawn shifted left
                // by that glyph's offset.
                graphics.setClip(tickerStep, glyphY - 1, tickerLength, baseFontSize);
                graphics.drawImage(fontImages[font], tickerStep - getGlyphOffset(tickerSpeed), glyphY, 0);
            }

            if (!control) {
                tickerStep += tickerLength;
            }
        }

        graphics.setClip(tickerX, tickerY, tickerWidth, tickerOffset);
    }

    private static int measureText(String text) {
        int width = 0;
        int glyph = 0;

        for(int index = 0; index < text.length(); ++index) {
            if (!isControlChar(glyph = normalizeChar(text.charAt(index)))) {
                width += getGlyphWidth(glyph);
            }
        }

        return width;
    }

    private static int normalizeChar(int ch) {
        // When the first int of font.bin is nonzero, lowercase a–z folds onto uppercase. Every
        // code then drops by 32, so space becomes glyph 0. Example: 'a' (97) becomes 65 and then
        // 33, the same glyph as 'A'.
        if ((ch < 32 || ch > 90) && ch > 96 && ch < 123 && !uppercaseOnly) {
            ch -= 32;
        }

        return ch - 32;
    }

    private static void loadFontData() {
        // Any failure is swallowed. Fields set before the failure keep their values and the rest
        // stay as they were.
        try {
            DataInputStream stream;
            // font.bin holds a flag, then glyph clip height, baseline, lower and upper accent
            // shifts and line height. After that come a width count with that many widths, then a
            // count of (char code, width, strip offset) triples for codes outside the main table.
            // Every value is an int, narrowed to short in the tables.
            uppercaseOnly = (stream = new DataInputStream("/font.bin".getClass().getResourceAsStream("/font.bin"))).readInt() == 0;
            baseFontSize = stream.readInt();
            baseline = stream.readInt();
            lowerSpacing = stream.readInt();
            upperSpacing = stream.readInt();
            bitState = stream.readInt();
            int count;
            widthTable = new short[count = stream.readInt()];

            int index;
            for(index = 0; index < count; ++index) {
                widthTable[index] = (short)stream.readInt();
            }

            short offset = 0;
            advanceTable = new short[count];
            // Each offset into the font strip is the running sum of earlier widths, starting at
            // glyph 1. Example: widths 4, 5 and 7 for glyphs 1–3 give offsets 0, 4 and 9. Glyph 0
            // is never drawn, so its 18 is not read when drawing. The font needs at least two
            // glyphs.
            advanceTable[0] = 18;
            advanceTable[1] = 0;

            for(index = 2; index < widthTable.length; ++index) {
                advanceTable[index] = (offset = (short)(offset + widthTable[index - 1]));
            }

            altWidths = new short[count = stream.readInt()];
            altOffsets = new short[count];
            codeTable = new short[count];

            for(index = 0; index < count; ++index) {
                codeTable[index] = (short)stream.readInt();
                altWidths[index] = (short)stream.readInt();
                altOffsets[index] = (short)stream.readInt();
            }

            stream.close();
            fontImages = new Image[2];
            fontImages[0] = Image.createImage("/font.png");
            fontImages[1] = Image.createImage("/font2.png");
        } catch (Exception e) {
        }
    }

    // Moves a 10-bit fixed-point value a third of the way to the target, snapping once close enough.
    private static int easeTowards(int current, int target) {
        int targetFixed = target << 10;
        int next;
        // Shifting the gap left by 10 and dividing by 3072 moves one third of the way while
        // staying in 10-bit fixed point. Example: current 0 and target 3 give a target of 3072 and
        // a next value of 1024, which is 1.0. It snaps only when the whole part already matches
        // and the gap is under 2.5 units. Gaps of 2048 whole units or more overflow the shift.
        if ((next = current + (targetFixed - current << 10) / 3072) >> 10 == targetFixed >> 10 && next - targetFixed > -2560 && next - targetFixed < 2560) {
            next = targetFixed;
        }
        return next;
    }

    public GameCanvas() {
        // The title image shows from the very first loading paint, before runStageB has run.
        try {
            menuImage = Image.createImage("/title.png");
        } catch (Exception e) {
        }
    }

    // Isometric board: the pixel position of a cell in the 540x327 board image.
    private static int screenX(int row, int col) {
        return 27 * (row + col) + 5;
    }

    private static int screenY(int row, int col) {
        return 187 + (col - row) * 327 / 20;
    }

    /**
     * One loading step a paint, at start and at each return to the menu; returns the percentage
     * done. One-time work runs only on the first pass.
     */
    private static int runStageB() throws Exception {
        switch (progressPercent) {
            case 0:
                if (firstPass) {
                    loadOptions();
                    loadTexts();
                    loadFontData();
                }
                return 25;
            case 25:
                if (firstPass) {
                    loadAnimations("/anim.bin");
                    // paint reads animations[12] directly, so slot k plays animation k.
                    for (int slot = 0; slot < 180; slot++) {
                        startAnimation(slot, slot, -1);
                    }
                }
                startIntroAnimations();
                return 50;
            case 50:
                initBool();
                deleteClearedStores();
                return 75;
            default:
                if (firstPass) {
                    backgroundImage = Image.createImage(getFrameValue(9, 2, 3), getFrameValue(9, 2, 4));
                    backGraphics = backgroundImage.getGraphics();
                    firstPass = false;
                }
                return 100;
        }
    }

    /**
     * One loading step a paint when a game starts; returns the percentage done. A continued game
     * is read from its save and keeps it through gameWon; a reached level reads the level store.
     */
    private static int runStageA() {
        if (progressPercent == 0) {
            if (twoPlayer ? cursorPos == 10 : isMenuShown && cursorPos == (redrawAll ? bestRoundsP2 : bestRoundsP1) + 1) {
                openSaveSlot(1);
                gameWon = true;
            } else if (isMenuShown && !twoPlayer) {
                openSaveSlot(0);
                currentLevel = cursorPos;
            } else {
                // a new game starts at the level chosen on the level list (-1: none shown)
                currentLevel = Math.max(cursorPos, 0);
                cursorRow2 = bestCount = 0;
                bonusDamage = bombDamage = 0;
            }
            return 50;
        }
        if (boardImage == null) {
            boardImage = Image.createImage(540, 505);
            screenGraphics = boardImage.getGraphics();
            bannerImage = Image.createImage(161, 28);
            bannerGraphics = bannerImage.getGraphics();
            leftImage = Image.createImage(getFrameValue(14, 1, 3), getFrameValue(14, 1, 4));
            rightImage = Image.createImage(getFrameValue(14, 1, 3), getFrameValue(14, 1, 4));
            leftGraphics = leftImage.getGraphics();
            rightGraphics = rightImage.getGraphics();
        }
        return 100;
    }

    /**
     * Reads the texts of language stateTimer from /textsN.txt: one entry a line, in the order of
     * the arrays below.
     */
    private static void loadTexts() throws Exception {
        InputStreamReader reader = new InputStreamReader("".getClass().getResourceAsStream("/texts" + stateTimer + ".txt"), "UTF-8");
        String[][] groups = {messageTexts, menuItems, menuLabels[0], menuLabels[1], menuLabels[2], menuLabels[3],
                menuLabels[4], menuLabels[5], optionLabels, rankNames, statusLabels, extraLabels};
        StringBuffer line = new StringBuffer();
        for (int group = 0; group < groups.length; group++) {
            for (int entry = 0; entry < groups[group].length; entry++) {
                line.setLength(0);
                for (int c = reader.read(); c != -1 && c != '\n'; c = reader.read()) {
                    line.append((char) c);
                }
                groups[group][entry] = line.toString();
            }
        }
        reader.close();
        labelOn = new StringBuffer(messageTexts[29]).append(" 1").toString();
        labelOff = new StringBuffer(messageTexts[29]).append(" 2").toString();
    }

    /**
     * Entry i of menuLabels[5] picks the language; its texts are read at once, and saveOptions
     * keeps it in the "Op" record.
     */
    private static void applyMenuOption(int i) {
        int previous = stateTimer;
        stateTimer = i;
        try {
            loadTexts();
        } catch (Exception e) {
            stateTimer = previous;
        }
        levelDone = true;
    }

    // A message box in the middle of the 352x416 screen.
    private static void drawCenteredTitle(Graphics g, String text) {
        int height = drawText(null, 1, text, 0, 0, 270, 1, false) * bitState + 30;
        int top = (416 - height) / 2;
        g.setColor(0);
        g.fillRect(31, top, 290, height);
        drawText(g, 1, text, 176, top + 15, 270, 1, false);
        drawFramedBox(g, 11, 31, top, 290, height);
    }

    // fill paints the panel, border outlines it.
    private static void drawPanel(Graphics g, int x, int y, int w, int h, boolean border, boolean fill) {
        if (fill) {
            g.setColor(11792);
            g.fillRect(x, y, w, h);
        }
        if (border) {
            g.setColor(16777215);
            g.drawRect(x, y, w - 1, h - 1);
        }
    }

    // The ship being placed or picked, at the cursor on the board.
    private static void drawShipPreview(Graphics g, int ship) {
        drawBlocks(g, ship, cursorX, cursorY, currentFlag, true);
    }

    // The end of a match (mode 10): who won, the names and the scores setGameMode(10) worked out.
    private static void drawInfoPanel(Graphics g) {
        drawSpriteFrame(g, 9, 0, 0, 0);
        StringBuffer text = new StringBuffer();
        if (twoPlayer) {
            text.append(allSunkFlag ? playerName : enemyName).append(": ").append(messageTexts[38]).append("\\\\").append(playerName)
                    .append("\\").append(messageTexts[40]).append(": ").append(lastScore).append("  ").append(messageTexts[41]).append(": ").append(cursorRow2)
                    .append("\\").append(enemyName)
                    .append("\\").append(messageTexts[40]).append(": ").append(enemyScore).append("  ").append(messageTexts[41]).append(": ").append(bestCount)
                    .append("\\\\").append(messageTexts[45]).append(": ").append(bonusDamage).append(" - ").append(bombDamage);
        } else {
            text.append(messageTexts[allSunkFlag ? 38 : 39]).append("\\\\").append(playerName)
                    .append("\\").append(messageTexts[40]).append(": ").append(lastScore)
                    .append("\\").append(messageTexts[41]).append(": ").append(cursorRow2);
        }
        drawCenteredTitle(g, text.toString());
    }

    // Screen 12: the names and scores of table page (0 classic, 1 salvo).
    private static void drawScoreTable(Graphics g, int page) {
        drawSpriteFrame(g, 9, 0, 0, 0);
        drawAlignedText(g, 1, new StringBuffer(messageTexts[50]).append(": ").append(menuLabels[4][page]).toString(), 176, 40, 17);
        for (int i = 0; i < 10; i++) {
            drawAlignedText(g, 0, new StringBuffer().append(i + 1).append(". ").append(scoreNames[page][i]).toString(), 40, 90 + i * 28, 20);
            drawAlignedText(g, 0, String.valueOf(intTable[page][i]), 312, 90 + i * 28, 24);
        }
    }

    /**
     * Reads (save false) or writes (save true) high-score table 0 (classic, store "HC") or 1
     * (salvo, "HS"); a table never saved holds the admirals.
     */
    private static void syncScoreStore(int table, boolean save) {
        String storeName = table == 0 ? "HC" : "HS";
        try {
            if (save) {
                try {
                    RecordStore.deleteRecordStore(storeName);
                } catch (RecordStoreNotFoundException rnfe) {
                }
                recordStore = RecordStore.openRecordStore(storeName, true);
                for (int i = 0; i < 10; i++) {
                    writeString(scoreNames[table][i]);
                    writeInt(intTable[table][i]);
                }
            } else {
                readPosition = 1;
                recordStore = RecordStore.openRecordStore(storeName, false);
                for (int i = 0; i < 10; i++) {
                    scoreNames[table][i] = readString();
                    intTable[table][i] = readInt2();
                }
            }
            recordStore.closeRecordStore();
        } catch (RecordStoreException ex) {
            closeRecordStore();
            if (!save) {
                for (int i = 0; i < 10; i++) {
                    scoreNames[table][i] = admiralNames[i];
                    intTable[table][i] = (10 - i) * 100;
                }
            }
        }
    }

    // Puts the player's score into table mode (0 classic, 1 salvo) at its rank and saves it.
    private static void submitScore(int mode) {
        syncScoreStore(mode, false);
        int rank = 10;
        while (rank > 0 && intTable[mode][rank - 1] < cursorRow2) {
            rank--;
        }
        if (rank < 10) {
            for (int i = 9; i > rank; i--) {
                scoreNames[mode][i] = scoreNames[mode][i - 1];
                intTable[mode][i] = intTable[mode][i - 1];
            }
            scoreNames[mode][rank] = playerName;
            intTable[mode][rank] = cursorRow2;
            syncScoreStore(mode, true);
        }
    }
}
