/*
 * Runs a turn-based naval grid game on a 352x416 MIDP canvas. The run loop repaints and then waits
 * out frameDelay, and paint dispatches on screenState to the loading, menu, name-entry, score,
 * message and play screens; paintState splits play further by gameMode. Almost all state is static
 * and shared: keyPressed and keyReleased keep key bits in inputBits through keyToBit, and each
 * screen handler acts on those bits and clears them. Each side's ships sit on a 10x10 short grid
 * where -1 is empty, 0..4 a ship index, -100 a miss and -101 a hit, and the computer picks targets
 * from its own valuation grid, aiTargetMap. Drawing uses an animation table and a bitmap font
 * loaded at startup, and progress, saved games, options and score tables go to RMS record stores
 * whose records must be read in the order they were written.
 */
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

    /**
     * Value of gameMode while side 0 aims at enemyBoard; findShipInRow compares against it to
     * choose which board to scan.
     */
    private static final int MODE_PLAYER_TURN = 2;
    /**
     * Colour passed to drawCellOutline for the weapon-4 block, both in the aiming indicator and
     * during that weapon's shot animation.
     */
    private static final int CELL_OUTLINE_HOVER = 0xff00;


    public static int offsetX = 153;
    /**
     * offsetY is read only by the plain-shot shadow in drawShotAnimation: any value above 333
     * pushes the shadow down by (offsetY - 327) / 2, which is 44 pixels at the default 416.
     */
    public static int offsetY = 416;

    /**
     * Per ship index, the pixel offset of a ship's first sprite block from its cell when drawShip
     * draws it vertical; the entries line up with shipLengths and blockLayout.
     */
    public static final int[] verticalDx = {5, 5, 5, 0, 2};
    public static final int[] verticalDy = {-2, -7, -4, -10, -7};

    /**
     * The same offsets for the horizontal case; drawShip picks between the two tables by its
     * vertical flag.
     */
    public static final int[] horizontalDx = {6, 6, 4, 6, 6};

    public static final int[] horizontalDy = {3, 6, -2, 4, 4};
    /**
     * Points per hit on ship index i, multiplied by the shooter's multiplier; a non-sinking hit on
     * ship 0 at multiplier 1 is worth 12.
     */
    public static final int[] hitPoints = {12, 10, 8, 6, 4};
    /**
     * Bonus added once when ship index i sinks, on top of the hit points for that final hit.
     */
    public static final int[] sinkPoints = {150, 100, 75, 50, 25};

    /**
     * Selects the branch paint runs each frame; the run loop stops when it becomes 4, and 3 is the
     * game itself, where gameMode picks the sub-state.
     */
    public static int screenState;

    /**
     * Tick counter for the staggered 3x3 impact in drawImpact; the weapon-1 animation holds it at
     * 0 until the shot reaches the target.
     */
    public static int effectTimer = 0;
    /**
     * Set by hideNotify; while it is true, paint shows only the pause notice, and the next key
     * press clears it.
     */
    public static boolean paused = false;

    /**
     * Incremented once per run-loop pass and read modulo 2 or 10 to blink cursors, labels and
     * indicators, so blink rates follow the frame rate.
     */
    public static long blinkTimer = 0;

    /**
     * System time at the end of the last loop pass; run subtracts it from the current time to pace
     * frames, and the loading screen compares it with lastTimeStamp.
     */
    public static long frameTime = 0;
    /**
     * Minimum milliseconds between frames; stepBoardSlide sets it to 0 during a board slide and
     * back to 20 when the slide ends.
     */
    public static int frameDelay = 20;

    /**
     * Counts frames after a menu is entered. drawMenuPanel raises it to at most 11; the title
     * shows while it is 4 or less, and the list image is rebuilt while it is below 10.
     */
    public static int blinkCounter = 0;

    /**
     * Sub-state of screen 3 that paintState dispatches on; setGameMode also sets soft keys and
     * board state when it changes.
     */
    public static int gameMode;

    /**
     * 1 during the opening placement. A weapon-5 relocation sets 3 or 2 as the mode to enter once
     * the lifted ship is placed again, after which the value returns to 1.
     */
    public static int afterPlacementMode;

    /**
     * Where to go once a message is dismissed: a gameMode value when the message is mode 4, a
     * screenState value when it is screen 5.
     */
    public static int returnState;

    /**
     * The mode the pause menu resumes; it is also written to and read from the full save.
     */
    public static int resumeMode;

    /**
     * Ship lengths by index; they sum to 17, the size of the hit-coordinate arrays below.
     */
    public static final int[] shipLengths = {2, 3, 3, 4, 5};

    /**
     * The player's running total, carried between rounds; resetGame seeds playerPoints from it,
     * and setGameMode(10) raises it at the end of a round.
     */
    public static int playerTotal = 0;

    /**
     * Counts mode-2 turns that passed to the other side; it is saved with the game.
     */
    public static int missCount = 0;
    /**
     * Points from non-sinking hits in the current round; resetGame zeroes it.
     */
    public static int playerHitPoints = 0;
    /**
     * The player's score for the current round, starting from playerTotal; fireAt adds hit and
     * sink points to it.
     */
    public static int playerPoints = 0;

    /**
     * Points gained in the last finished round: playerPoints minus playerTotal, as computed in
     * setGameMode(10).
     */
    public static int playerMatchScore = 0;
    public static int playerSinks = 0;
    /**
     * Consecutive player hits. A miss by either side resets it, and from the second hit on it can
     * raise playerMultiplier.
     */
    public static int hitStreak = 0;
    /**
     * Multiplier for the player's hit points, from 1 to 5.
     */
    public static int playerMultiplier = 1;
    /**
     * Grows by 5 each time the player's fleet takes a hit; setGameMode(10) subtracts it from
     * playerPoints before comparing the result with playerTotal.
     */
    public static int playerPenalty = 0;
    /**
     * Incremented once per finished round in setGameMode(10).
     */
    public static int gamesPlayed = 0;

    /**
     * The opponent's running total, the counterpart of playerTotal.
     */
    public static int enemyTotal = 0;

    /**
     * Saved and restored with the game, and zeroed by resetGame and after a two-player round.
     */
    public static int aiLevel = 0;
    /**
     * The opponent's score for the current round, seeded from enemyTotal.
     */
    public static int enemyPoints = 0;
    public static int enemyMatchScore = 0;

    /**
     * The opponent's points from this round only; resetGame zeroes it, while enemyPoints restarts
     * from enemyTotal.
     */
    public static int enemyRoundPoints = 0;

    /**
     * Number of player ships the opponent has sunk.
     */
    public static int enemySinks = 0;
    public static int enemyHitStreak = 0;

    /**
     * The opponent's hit multiplier; fireAt raises it only in two-player salvo games.
     */
    public static int enemyMultiplier = 1;

    /**
     * Grows by 5 for each player hit on the opponent's fleet.
     */
    public static int enemyPenalty = 0;

    /**
     * Rounds won by each side in a two-player series; loadGameStep resets both when a new game
     * starts.
     */
    public static short playerWins;
    public static short enemyWins;

    /**
     * Off-screen 540x505 image holding the drawn board, ships and miss markers. drawMap blits it
     * with the camera offset, so board changes are drawn into it once rather than every frame.
     */
    public static Image boardImage;
    public static Graphics boardGraphics;

    /**
     * The cell targeted by the side shooting in mode 3, the computer or player two; it is also the
     * camera target in mode 3.
     */
    public static int enemyTargetRow;
    public static int enemyTargetCol;

    /**
     * Per ship index, the placed start cell (-1 while unplaced), remaining health and orientation
     * of the fleet on playerBoard; the enemy arrays below mirror them for enemyBoard.
     */
    public static int[] playerShipRows;
    public static int[] playerShipCols;
    public static int[] playerShipHealth;

    public static boolean[] playerShipVertical;

    /**
     * Set by fireAt when a player shot sinks a ship; the message box shows the sunk ship's badge
     * while this or enemySankShip is set.
     */
    public static boolean playerSankShip;
    /**
     * Set by fireAt on a player hit and cleared once the shot is resolved; a hit with the plain
     * shot keeps the turn.
     */
    public static boolean playerShotHit;

    /**
     * Index of the ship being placed or lifted, or of the ship last hit; drawMessageBox uses it
     * for the badge.
     */
    public static short currentShip;

    public static int[] enemyShipRows;
    public static int[] enemyShipCols;

    public static int[] enemyShipHealth;

    public static boolean[] enemyShipVertical;

    /**
     * Opponent counterparts of playerSankShip and playerShotHit.
     */
    public static boolean enemySankShip;
    public static boolean enemyShotHit;
    /**
     * Read when mode 1 sets up a round: true opens with mode 2, false with mode 3.
     */
    public static boolean playerFirst;
    /**
     * Set by checkAllSunk when every ship counted in enemyShipHealth has sunk; the result and
     * summary screens read it as a player win.
     */
    public static boolean enemyFleetSunk;

    /**
     * Boards indexed [row][col]: -1 empty, 0..4 a ship index, -100 a miss, -101 a hit. Side 0's
     * ships are on playerBoard and side 1's on enemyBoard.
     */
    public static short[][] playerBoard = new short[10][10];
    public static short[][] enemyBoard = new short[10][10];

    /**
     * Cells the player hit, in order. fireAt records a cell only while it still holds a ship index
     * and then marks it -101, so there can be no more entries than the 17 ship cells.
     */
    public static int[] playerHitX = new int[17];
    public static int[] playerHitY = new int[17];

    /**
     * Number of entries used in playerHitX and playerHitY.
     */
    public static int playerHitCount = 0;

    /**
     * Cells the opponent hit; the counterpart of playerHitX.
     */
    public static int[] enemyHitX = new int[17];
    public static int[] enemyHitY = new int[17];

    public static int enemyHitCount = 0;

    /**
     * Two-player log of the current turn's shots, drawn as red outlines during the other side's
     * review; it is cleared when the review ends.
     */
    public static int[] historyX = new int[27];
    public static int[] historyY = new int[27];

    public static int historyCount = 0;

    /**
     * Placement cursor: the start cell of the ship being placed, with cursorX as row and cursorY
     * as column.
     */
    public static int cursorX = 0;
    public static int cursorY = 0;

    /**
     * Orientation of the ship being placed, passed to tryPlaceShip as its vertical flag.
     */
    public static boolean placingVertical = true;

    /**
     * Aim cell of the side that is shooting, with aimX as row and aimY as column; reset to 5, 5 at
     * each turn.
     */
    public static int aimX = 5;
    public static int aimY = 5;

    /**
     * True while a shot animation runs; aiming and the pause key are ignored until
     * drawShotAnimation finishes.
     */
    public static boolean locked = false;
    /**
     * Lets the computer spend one frame choosing its action before the next frame locks and
     * animates the shot.
     */
    public static boolean aiTurnReady = false;

    /**
     * Ticks since the aim last moved; the weapon-0 and weapon-4 indicators stay solid for the
     * first 30 ticks and then blink.
     */
    public static long elapsedTicks = 0;

    /**
     * Queue of message-box texts; mode 4 shows messages[messageIndex] and counts messageIndex down
     * to 0.
     */
    public static String[] messages = new String[5];
    public static int messageIndex = 0;

    /**
     * Key bits set by keyPressed through keyToBit and cleared by keyReleased; handlers zero the
     * field after acting, so a held key acts once.
     */
    public static int inputBits = 0;

    /**
     * Horizontal slide offset of the board on a turn change; stepBoardSlide counts it down by 10 a
     * frame.
     */
    public static int slideX;
    /**
     * Vertical base of the board passed to drawMap; mode 1 resets it to 0.
     */
    public static int baseY;
    /**
     * True while a board slide runs; soft keys, the score panel and aiming wait until it ends.
     */
    public static boolean boardSliding = false;

    /**
     * Soft-key texts; an empty string hides that key.
     */
    public static String leftSoftLabel = "", rightSoftLabel = "";

    /**
     * Default names for the ten rows of a high-score table, used by syncScoreStore when a table
     * cannot be read.
     */
    public static final String[] admiralNames = {
        "C. Nimitz", "I. Yamamoto", "K. Dönitz", "B. Ramsay", "E. King",
        "F. Darlan", "W. Leahy", "C. Lockwood", "L.Mountbatten", "K.Puttkammer"
    };
    public static int selectionIndex = 0;
    public static int previousSelection = -1;
    /**
     * Whether a hit vibrates the device; stored in the options record.
     */
    public static boolean vibrationOn = false;
    /**
     * Display used for vibration; vibrateDevice ignores any failure from it.
     */
    public static Display display;
    /**
     * Selects /texts<n>.txt in loadTexts and the matching entry of menuLabels[5]; stored in the
     * options record.
     */
    public static int languageIndex = 0;
    /**
     * Menu page: an index into menuLabels, except 6, the level list, and 8, which draws nothing
     * and only handles input.
     */
    public static int menuPage = 0;
    /**
     * Highlighted row on the current menu page.
     */
    public static int menuSelection = 0;
    /**
     * Size the cached framed-box edges were built for; drawFramedBox rebuilds them when the size
     * differs.
     */
    public static int framedBoxWidth = 0;
    public static int framedBoxHeight = 0;
    /**
     * Cached vertical and horizontal edge strips of the framed box.
     */
    public static Image boxSideImage;
    public static Image boxTopImage;
    /**
     * Admiral picked by each side: an index into menuLabels[2] and into the frames of animation
     * slot 12.
     */
    public static int playerAdmiral = 0;
    public static int enemyAdmiral = 0;
    public static boolean hasLevelProgress = false;
    /**
     * Ammunition per weapon slot. Slot 0 is the plain shot, which configureLevel sets to 9 and the
     * panel shows as '@'; slots 1..5 come from winLines.
     */
    public static int[] playerAmmo = new int[6];
    /**
     * Weapon the player has selected; setGameMode(2) resets it to 0 each turn.
     */
    public static int playerWeapon = 0;
    /**
     * Last weapon the player fired; the computer answers a weapon-4 shot with action 5 when it has
     * that ammunition.
     */
    public static int lastPlayerWeapon;
    public static int[] enemyAmmo = new int[6];
    /**
     * Tick of the plain shot's arc; paintState sets it to 10 when a shot is launched, and the arc
     * runs until 70.
     */
    public static int shotTick = 0;
    /**
     * Position of the shot sprite; 1000 means the next animation frame must compute its start
     * point.
     */
    public static int posX;
    public static int posY;
    /**
     * Salvo games allow special weapons and cooldowns; classic games cannot switch away from the
     * plain shot.
     */
    public static boolean salvoMode = true;
    /**
     * Multi-tap characters, indexed by keypad digit; the last entry is the space key.
     */
    public static final char[][] fontGlyphs = {
        {'0'}, {'1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'}, {'G', 'H', 'I', '4'},
        {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'}, {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'},
        {'W', 'X', 'Y', 'Z', '9'}, {' '}
    };
    /**
     * Names shown for each side; name entry accepts a name only once it has at least 3 characters.
     */
    public static String playerName;
    public static String enemyName;
    /**
     * Text being edited on the name screen, capped at 8 characters by drawNameEntry.
     */
    public static StringBuffer inputBuffer = new StringBuffer(8);
    /**
     * Insertion point in inputBuffer; the character just before it is the one a repeated key press
     * cycles.
     */
    public static int caretPos = 0;
    /**
     * True while a multi-tap character is still pending; the caret is then drawn steadily.
     */
    public static boolean showCursor = false;
    /**
     * Position of the pending character within fontGlyphs[keyIndex].
     */
    public static int charIndex = 0;
    public static int keyIndex;
    /**
     * Key of the pending character, or -1 when none is pending, so that the next press of any key
     * inserts a new character.
     */
    public static int lastKeyIndex = -1;
    /**
     * Time of the last letter key; 2000 ms later the pending character is committed.
     */
    public static long lastKeyTime;
    /**
     * Ship names indexed by ship index, read by loadTexts.
     */
    public static String[] shipNames = new String[5];
    /**
     * Menu label pages with 7, 1, 4, 3, 2 and 5 entries; loadTexts fills them in this order.
     */
    public static String[][] menuLabels = {
        new String[7], new String[1], new String[4], new String[3], new String[2], new String[5]
    };
    /**
     * Pause menu entries: 0 resumes, 1 opens options, and 2 and 3 save and then leave to the menu
     * or quit.
     */
    public static String[] pauseLabels = new String[4];
    /**
     * Weapon names by slot 0 to 5, shown in the weapon banner.
     */
    public static String[] weaponNames = new String[6];
    /**
     * Tips shown through mode 4 during placement and at the first shots.
     */
    public static String[] tipTexts = new String[8];
    public static String[] helpTexts = new String[1];
    /**
     * All other localised texts, the first group loadTexts reads.
     */
    public static String[] messageTexts = new String[54];
    /**
     * When set, run waits an extra 200 ms once.
     */
    public static boolean pendingLoad = false;
    /**
     * True until the first menu load finishes; the one-time loading in loadMenuStep runs only
     * while it is set.
     */
    public static boolean firstPass = true;
    /**
     * True once a game has been started; screen 0 then loads game resources instead of the menu.
     */
    public static boolean inGame = false;
    /**
     * True during the first load, which shows the title image and then leads to the options or
     * language screen.
     */
    public static boolean startingUp = true;
    /**
     * Hides the loading-screen caption when set.
     */
    public static boolean hideLabels = false;
    /**
     * Demo builds refuse salvo mode, do not advance levels and blink a label over most screens.
     */
    public static boolean demoMode = false;
    /**
     * Set by setScreen(1) at the start of each round.
     */
    public static long demoStartTime;
    public static Image titleImage;
    public static Image loadingImage;
    /**
     * Compared with frameTime on screen 0; loading steps run only when the difference is at least
     * 3000.
     */
    public static long lastTimeStamp;
    /**
     * High-score tables: page 0 classic and page 1 salvo, ten rows each with the highest score
     * first.
     */
    public static String[][] scoreNames = new String[2][10];
    public static int[][] scoreValues = new int[2][10];
    /**
     * Page of the score table shown on screen 12.
     */
    public static int scorePage = 0;
    /**
     * Set when a sink with a special weapon ends the turn; the message box then takes its title
     * from the side that sank, and mode 4 clears the flag.
     */
    public static boolean sinkEndsTurn = false;
    public static boolean hasAlert = false;
    /**
     * Next weapon slot whose unlock alert may show before a round; values above 5 mean every slot
     * has been checked.
     */
    public static short newWeaponIndex = 1;
    /**
     * Cached banner with the selected weapon's name, redrawn only while bannerDirty is set.
     */
    public static Image bannerImage = null;
    public static Graphics bannerGraphics;
    public static boolean bannerDirty = true;
    /**
     * Vertical slide of the weapon panel in 10-bit fixed point, eased between 0 and fully above
     * the screen.
     */
    public static int weaponPanelY = 0;
    /**
     * Per ship: [0] is the sprite frame count, [1] the x step per frame and [3] the y step per
     * frame; drawShip does not read [2].
     */
    public static int[][] blockLayout = {
        {4, 28, 37, 10}, {6, 28, 41, 9},
        {6, 28, 44, 14}, {6, 37, 46, 17},
        {8, 35, 48, 19}
    };

    /**
     * When set, the next drawMenuScreen redraws the list into backgroundImage.
     */
    public static boolean listDirty = true;
    /**
     * Cache of the menu list, blitted at 42, 121 each frame.
     */
    public static Image backgroundImage;
    public static Graphics backGraphics;
    /**
     * Eased selector position in 10-bit fixed point; 212992 is 208 shifted left by 10.
     */
    public static int selectorY = 212992;
    /**
     * Labels of the list shown now; drawMenuScreen assigns it whenever it rebuilds the list.
     */
    public static String[] textLines;
    /**
     * True while player two chooses an admiral; player one's row then shows player one's name.
     */
    public static boolean pickingSecondName = false;
    /**
     * Set when player two picks player one's admiral; the message that follows returns to the
     * admiral page.
     */
    public static boolean nameTaken = false;
    /**
     * Level-list position: -1 for a new game, 0..9 for a level, the best level plus one for the
     * saved game; two-player uses 9 and 10.
     */
    public static int cursorPos = 0;
    public static boolean pauseOptionsOpen = false;
    public static String playerOneLabel = messageTexts[29] + " 1";
    public static String playerTwoLabel = messageTexts[29] + " 2";
    /**
     * Two people share the device and take turns; player two uses the enemy arrays and mode 3.
     */
    public static boolean twoPlayer = false;
    /**
     * Side whose turn or placement it is: 0 for player one, 1 for the other side. setGameMode sets
     * it for modes 2 and 3.
     */
    public static int activeSide = 0;
    /**
     * True while a side reviews the other side's last shots after a handover; the aim moves
     * diagonally during the review.
     */
    public static boolean reviewingShots = false;
    /**
     * In two-player, a pending handover: the next frame of mode 2 or 3 shows the turn message
     * instead of the board.
     */
    public static boolean needsScreenClear = false;
    /**
     * Chance in percent, per level, that the computer's plain shot ignores aiTargetMap and picks a
     * random cell; hunt mode uses the first table and chasing a hit the second.
     */
    public static final int[] huntRandomChance = {60, 50, 40, 20, 10, 5, 0, 0, 0, 0};
    public static final int[] chaseRandomChance = {15, 15, 10, 10, 5, 5, 0, 0, 0, 0};
    /**
     * Levels whose single-player rounds seed aiTargetMap from hitHeatmap.
     */
    public static final boolean[] usesHeatmap = {false, false, false, false, true, true, true, true, true, true};
    /**
     * Five rows, one per weapon 1..5, each with ten level columns.
     */
    public static int[][] winLines = {
        {0, 0, 0, 0, 1, 1, 1, 1, 2, 2},
        {1, 1, 1, 1, 1, 1, 2, 2, 2, 2},
        {1, 1, 1, 1, 1, 1, 2, 2, 2, 2},
        {0, 0, 1, 1, 1, 1, 1, 1, 1, 1},
        {0, 0, 1, 1, 1, 1, 2, 2, 2, 2}
    };
    /**
     * Chance in percent, per level, that the computer tries a special weapon when one is allowed.
     */
    public static final int[] aiChances = {10, 15, 20, 25, 35, 50, 60, 70, 80, 100};
    /**
     * Turns before a side may use a special weapon again; set to 2 on use and lowered by one for
     * each plain-shot turn that passes play on.
     */
    public static int enemyCooldown;
    public static int playerCooldown;
    /**
     * Level 0..9, which indexes the per-level tables; two-player rounds use 9.
     */
    public static int currentLevel = 0;
    /**
     * Set by checkSavedStores from whether each record store exists.
     */
    public static boolean hasSalvoLevels = false;
    public static boolean hasClassicLevels = false;
    public static boolean hasSalvoSave = false;
    public static boolean hasClassicSave = false;
    public static boolean hasTwoPlayerSalvoSave = false;
    public static boolean hasTwoPlayerClassicSave = false;
    public static boolean hasOptionsRecord = false;
    /**
     * True when the game was started by picking a reached level on the level list.
     */
    public static boolean fromLevelList = false;
    /**
     * Set when a full save was loaded, so that resetGame and configureLevel keep the loaded state;
     * configureLevel clears it.
     */
    public static boolean resumingSave = false;
    /**
     * The one record store in use; each RMS helper reads or writes whatever store is open here.
     */
    public static RecordStore recordStore = null;
    /**
     * True while the save thread runs.
     */
    public static boolean isSaving = false;
    /**
     * Progress units written so far, and the divisor that turns them into progressPercent.
     */
    public static int bytesWritten = 0, totalBytes = 100;
    /**
     * 0 saves level progress and scores; 1 saves the full game.
     */
    public static int saveMode = 0;
    /**
     * Record id the next read uses; RMS record ids start at 1, and each read helper advances it.
     */
    public static int readPosition = 1;

    /**
     * Highest level reached in each mode, read from record 2 of LC and LS, or -1 when the store
     * does not exist.
     */
    public static int bestClassicLevel = 0;
    public static int bestSalvoLevel = 0;
    /**
     * Level stored in each single-player full save, shown on the continue entry.
     */
    public static int savedSalvoLevel = 0, savedClassicLevel = 0;
    /**
     * Base weights of the computer's special actions 1..4 in chooseAiAction.
     */
    public static final int[] shipPoints = {30, 20, 20, 30};
    /**
     * The computer's valuation of each player cell: positive values attract shots, -100 is a miss,
     * -101 a hit, -102 sunk, and 100 marks cells found by weapon 4.
     */
    public static short[][] aiTargetMap = new short[10][10];
    /**
     * Counts, per cell, the computer's hits on the player across rounds; saveGame writes it, and
     * levels that use it scale it into aiTargetMap.
     */
    public static short[][] hitHeatmap = new short[10][10];
    /**
     * The largest value and the number of cells holding it, as left by findMaxValue.
     */
    public static int maxValue = 0, maxCount = 0;
    /**
     * True while the computer has no hit to follow. A hit clears it; a sink, or a miss with
     * anything other than weapon 1, sets it.
     */
    public static boolean aiHuntMode = true;
    /**
     * Weapon or action of the side shooting in mode 3; 0 is the plain shot.
     */
    public static int enemyWeapon;
    /**
     * Ships sunk by the current shot, queued for messages.
     */
    public static int newlySunkCount = 0;
    public static int[] newlySunk = new int[5];
    /**
     * Per weapon slot, whether the slot still had ammunition when the ship carrying it sank.
     */
    public static boolean[] weaponLost = new boolean[6];
    /**
     * Loading or saving progress, from 0 to 100.
     */
    public static int progressPercent = 0;
    /**
     * Width in pixels of the progress bar's fill area.
     */
    public static int progressBarWidth = 35;
    /**
     * Pre-rendered soft-key buttons for screens 1 and 3, drawn by setSoftKeyLabels.
     */
    public static Image leftImage;
    public static Image rightImage;
    public static Graphics leftGraphics;
    public static Graphics rightGraphics;
    /**
     * Whether the left and right soft keys have text.
     */
    public static boolean hasLeftLabel = false;
    public static boolean hasRightLabel = false;
    /**
     * Camera: board offsets in pixels, clamped to the board image, and the eased 10-bit
     * fixed-point values they come from.
     */
    public static int boardOffsetX = 0;
    public static int cameraX = 0;
    public static int boardOffsetY = 0;
    public static int cameraY = 0;
    /**
     * Flags that let each of these tips show once; resetGame clears the lift tips.
     */
    public static boolean hasShownLiftTipOne = false;
    public static boolean hasShownLiftTipTwo = false;
    public static boolean hasShownEnemyTurnTip = false;
    public static boolean hasShownFireTipOne = false;
    public static boolean hasShownFireTipTwo = false;
    /**
     * Next entry of tipTexts for the placement tips.
     */
    public static int tipIndex = 0;
    /**
     * Set on the first placement frame; mode 4 clears it when a message returns to mode 0 or 8.
     */
    public static boolean hasSeenTutorial = false;
    /**
     * Ship types found by the last markNeighborTypes call.
     */
    public static boolean[] radarShips;
    /**
     * True after an impact's first frame, so that its vibration or collection thread starts only
     * once.
     */
    public static boolean effectActive = false;
    /**
     * Frame counter within the shot animation; the flashing aim indicator and the weapon-4 reveal
     * both count with it.
     */
    public static int animCount = 0;
    /**
     * Set when a shot animation starts and cleared when it ends.
     */
    public static boolean frameStarted = false;
    /**
     * Five frames of the spinning shape's corner offsets, advanced by drawSpinningShape.
     */
    public static final int[] shapeX1 = {13, 27, 42, 54, 70};
    public static final int[] shapeY1 = {-40, -31, -22, -15, -7};
    public static final int[] shapeX2 = {146, 132, 118, 105, 88};
    public static final int[] shapeY2 = {40, 31, 22, 15, 7};
    /**
     * Current shape frame, and the one-pixel offsets used to thicken its outline.
     */
    public static int shapeFrame = 0, jitterX = 0, jitterY = 0;
    /**
     * beamDx and beamDy are read in pairs and both hold 32 entries, so their lengths must stay
     * equal.
     */
    public static final int[] beamDx = {-55, -43, -30, -16, -4, 11, 25, 37, 49, 60, 70, 78, 82, 80, 71, 60, 49, 36, 23, 9, -4, -16, -30, -43, -55, -66, -75, -83, -85, -82, -73, -65};
    public static final int[] beamDy = {-30, -34, -37, -40, -40, -40, -37, -35, -31, -26, -20, -12, 0, 10, 20, 27, 32, 36, 38, 41, 41, 41, 37, 35, 31, 26, 20, 10, 0, -13, -20, -26};
    /**
     * Current frame of the beam, wrapping over the 32 entries of beamDx.
     */
    public static int beamFrame = 1;
    /**
     * State of the aim indicators: eased marker positions for weapon 0, arrow rows for weapons 2
     * and 3, and the outline offsets.
     */
    public static int markerX = 0, trailHigh = 2, trailLow = 1, markerY = 0, shakeX = 0, shakeY = 0;
    /**
     * toggleState keeps screen 11 up for one more frame; confirmed marks the demo's message as
     * acknowledged.
     */
    public static boolean toggleState = false, confirmed = false;
    /**
     * Set when the menu or the title screen is entered; cleared when loading starts and when a
     * round's setup runs.
     */
    private static boolean loadingScreen = false;
    /**
     * First text line shown on a scrolling page.
     */
    public static int lineStart = 0;
    /**
     * True while the current page is already on screen.
     */
    public static boolean pageDrawn = false;
    /**
     * Number of wrapped lines in cachedText.
     */
    public static int lineCount = 0;
    /**
     * Text of the scrolling screens.
     */
    public static String cachedText = "";
    /**
     * Y at which the scrolling text starts.
     */
    public static int textTop = 0;
    /**
     * drawScrollingText clears it on leaving keys, so that drawText lays out scrolling text again
     * the next time.
     */
    public static boolean layoutDone = false;

    /**
     * Animation data from /anim.bin: the image path prefix and file names, lazily loaded images,
     * frames of five values each, and per slot the animation, frame position and remaining
     * repeats.
     */
    private static String basePath;
    private static String[] imageNames;
    private static Image[] images;
    private static int[][][] animations;
    private static int[] animationIds;
    private static int[] frameIndex;
    private static int[] repeatCounts;

    /**
     * Font metrics and glyph tables read from /font.bin.
     */
    private static boolean hasLowercase;
    private static int baseFontSize;
    private static int baseline;
    private static int lowerAccentShift;
    private static int upperAccentShift;
    private static int lineHeight;
    private static Image[] fontImages = null;
    private static short[] offsetTable;
    private static short[] widthTable;
    private static short[] altWidths;
    private static short[] altOffsets;
    private static short[] codeTable;

    /**
     * Scratch state of wrapText and drawAlignedText, kept in fields across calls.
     */
    public static int lineNumber = 0;
    public static int segmentStart = 0;
    public static int lastSpace = 0;
    public static int lineWidth = 0;
    public static int currentChar;
    public static int textLength = 0;
    public static int spaceIndex = 0;
    public static int backslashIndex = 0;
    public static int breakIndex = 0;
    public static String lineText = "";
    public static boolean lineVisible = true;
    public static int savedClipX = 0;
    public static int savedClipY = 0;
    public static int savedClipWidth = 0;
    public static int savedClipHeight = 0;
    public static int glyphCode;
    public static int penX = 0;
    public static int textWidth = 0;
    public static int glyphWidth = 0;

    /**
     * Offsets along a parabola for the given step; the horizontal direction is mirrored in mode 3.
     */
    private static void computeArcOffset(int step) {
        // The parabola has its vertex at step 70, and the offsets are computed in hundredths. Step
        // 10 gives posY -23950 / 100 = -239 and posX -180; step 70 gives posX 0 and posY 0.
        posY = 5 * step * step - 24450;

        // Mode 3 mirrors x and divides by 450, which flattens the arc: step 10 gives posX 180 and
        // posY -53.
        if(gameMode == 3) {
            posX = (-((step * 6) - (70 * 6))) / 2;
            posY = posY / 450;
        } else {
            posX = (((step * 6) - (70 * 6))) / 2;
            posY = posY / 100;
        }
    }
    /**
     * Handles one key per frame. Bits 14, 2 and 3 delete or move the caret and return at once, the
     * digit bits pick a row of fontGlyphs, and any other key leaves the buffer alone.
     */
    private static void drawNameEntry(Graphics g) {

	drawPanel(g, 91, 223, 170, 27, true, true);
	drawAlignedText(g, 0, inputBuffer.toString(), 176, 230, 17);

	// The caret blinks with blinkTimer but stays on while a character is pending.
	if (blinkTimer % 2 == 0 || showCursor) {
	    // The name is drawn centred on 176, so its left edge is at 176 minus half its width; the
	    // caret sits the width of the first caretPos characters to the right of that edge.
	    int caretAdvance = measureText(inputBuffer.toString().substring(0, caretPos).toUpperCase());
	    int startX = 176 + caretAdvance - measureText(inputBuffer.toString().toUpperCase()) / 2;
	    g.setColor(0x00FFFFFF);
	    g.drawLine(startX, 228, startX, 244);
	}
	// After 2000 ms without a letter key the pending character is committed, so the same key then
	// starts a new character.
	if (lastKeyTime + 2000 < System.currentTimeMillis()) {
	    if (showCursor) {
		showCursor = false;
		lastKeyIndex = -1;
	    }
	}
	if ((inputBits & 0x4000) != 0) {
	    // Deleting with nothing before the caret leaves name entry for the admiral page.
	    if (caretPos > 0) {
		inputBuffer.deleteCharAt(caretPos - 1);
		if (inputBuffer.length() == 0) {
		    // Emptying the buffer switches the soft keys to messageTexts[4] alone; the first new
		    // character switches them back.
		    setSoftKeyLabels(messageTexts[4], "");
		}
		showCursor = false;
		lastKeyIndex = -1;
		caretPos--;
	    } else {
		setScreen(2);
		setSoftKeyLabels(messageTexts[4], messageTexts[3]);
		menuPage = 2;
	    }
	    inputBits = 0;
	    return;
	} else if ((inputBits & 4) != 0) {
	    if ((caretPos) > 0) {
		caretPos--;
		showCursor = false;
		lastKeyIndex = -1;
	    }
	    inputBits = 0;
	    return;
	} else if ((inputBits & 8) != 0) {
	    if ((caretPos) < inputBuffer.length()) {
		caretPos++;
		showCursor = false;
		lastKeyIndex = -1;
	    }
	    inputBits = 0;
	    return;
	} else if ((inputBits & 0x10000) != 0) {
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
	    return;
	}
	showCursor = true;
	lastKeyTime = System.currentTimeMillis();
	// A different key starts a new character after the caret; the same key pressed again cycles
	// the pending one.
	if (lastKeyIndex != keyIndex) {
	    lastKeyIndex = keyIndex;
	    charIndex = 0;

	    // Names are capped at 8 characters. When the buffer is full, nothing is inserted and no
	    // character is pending, so pressing the key again overwrites nothing.
	    if (inputBuffer.length() < 8) {
		caretPos++;
		inputBuffer.insert(caretPos - 1, fontGlyphs[keyIndex][charIndex]);

		if (inputBuffer.length() == 1) {
		    setSoftKeyLabels(messageTexts[2], messageTexts[3]);
		}
	    } else {
		lastKeyIndex = -1;
	    }
	} else {
	    // Same key pressed again: cycle through its characters
	    charIndex = (charIndex == (fontGlyphs[keyIndex].length - 1)) ? 0 : charIndex + 1;
	    inputBuffer.setCharAt(caretPos - 1, fontGlyphs[keyIndex][charIndex]);
	}
	inputBits = 0;
    }

    /**
     * Vibrates for ms milliseconds; any exception is swallowed, so a device without vibration
     * keeps running.
     */
    private static void vibrateDevice(int ms) {
	try {
	    display.vibrate(ms);
	} catch (Exception e) {
	}
    }

    /**
     * Rewinds the impact slots to play once: slot 1 and slots 60..69 use animation 1, slot 0 and
     * slots 43..51 animation 0. drawImpact draws slot 0 or 1 and drawCell draws slots 43..51 or
     * 60..68, so each shot's impact starts from the first frame.
     */
    private static void resetImpactAnimations() {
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
     * Sets up the opponent name and the per-level ammunition before a round. currentLevel must
     * be 0..9, since it indexes the ten-entry level tables.
     */
    private static void configureLevel() {
		if(!twoPlayer) {
			// In single player, playerAdmiral 0 or 1 picks label 3 before level 5 and label 2 from level
			// 5 on; any other value picks 1 or 0. enemyAdmiral indexes menuLabels[2], which has four
			// entries.
			if(playerAdmiral == 1 || playerAdmiral == 0) {
				enemyAdmiral = currentLevel < 5 ? 3 : 2;
		    } else {
		    	enemyAdmiral = currentLevel < 5 ? 1 : 0;
		    }

			// Player two types their own name, so only single player takes the opponent's name
			// from the label table.
			enemyName = menuLabels[2][enemyAdmiral];
		}

		// The resume flag is consumed here: it is cleared, and the ammunition read from the save
		// is kept.
		if(!resumingSave) {
			// Levels 4 to 9 build the heatmap first.
			if (usesHeatmap[currentLevel]) {
				buildHeatmap();
			}

			for (int i = 1; i <= 5; i++) {
				// Row i - 1 of winLines gives weapon i's ammunition at this level; at level 0,
				// weapons 2 and 3 get one round each and the others none.
				playerAmmo[i] = enemyAmmo[i] = winLines[i - 1][currentLevel];
			}
		} else {
			resumingSave = false;
		}

		// Entry 0 is always 9, whether or not a save is resumed.
		playerAmmo[0] = enemyAmmo[0] = 9;
    }

    /**
     * Prepares the next round. With resumingSave set, the boards, ships and counters are kept and only
     * the mode is restored from resumeMode; otherwise everything is rebuilt.
     */
    private static void resetGame() {
	// Clears the board image by drawing the first frame of sprite 20 over it.
	drawSpriteFrame(boardGraphics, 20, 0, 0, 0);
	if (!resumingSave) {
	    hasShownLiftTipOne = false;
	    hasShownLiftTipTwo = false;
	    setGameMode(0);
	    afterPlacementMode = 1;
	    activeSide = 0;

	    for (int x = 0; x < 10; x++) {
		for (int y = 0; y < 10; y++) {
		    // -1 marks an empty cell on both boards; aiTargetMap starts at 0.
		    playerBoard[x][y] = -1;
		    enemyBoard[x][y] = -1;
		    aiTargetMap[x][y] = 0;
		}
	    }

	    // New arrays are created each round, so arrays loaded from an earlier save are no longer
	    // used.
	    playerShipRows = new int[5];
	    playerShipCols = new int[5];

	    enemyShipRows = new int[5];
	    enemyShipCols = new int[5];

	    enemyShipHealth = new int[5];

	    playerShipHealth = new int[5];

	    playerShipVertical = new boolean[5];
	    enemyShipVertical = new boolean[5];

	    // Every ship restarts at full health and unplaced; drawShips and countPlacedShips detect
	    // an unplaced ship by its -1 row.
	    for (int ship = 0; ship <= 4; ship++) {
		enemyShipHealth[ship] = playerShipHealth[ship] = shipLengths[ship];

		playerShipRows[ship] = playerShipCols[ship] = enemyShipRows[ship] = enemyShipCols[ship] = -1;

		enemyShipVertical[ship] = true;
		playerShipVertical[ship] = true;
	    }

	    currentShip = 0;

	    aiHuntMode = true;
	    enemyCooldown = 0;
	    playerCooldown = 0;

	    playerHitCount = 0;
	    enemyHitCount = 0;

	    playerHitPoints = 0;
	    enemyRoundPoints = 0;
	    missCount = 0;
	    aiLevel = 0;
	    // These two are restored from playerTotal and enemyTotal rather than zeroed.
	    playerPoints = playerTotal;
	    enemyPoints = enemyTotal;
	} else {
	    setGameMode(resumeMode);
	}
	// Tips reset unless this is a two-player round in which enemyWins or playerWins is nonzero.
	if (!twoPlayer || (enemyWins == 0 && playerWins == 0)) {
	    tipIndex = 0;
	    hasShownLiftTipOne = false;
	    hasShownLiftTipTwo = false;
	}

	// The aim restarts in the middle of the board.
	aimX = 5;
	aimY = 5;

	// The enemy's target starts at row 5, column 5, the cell the aim was just set to.
	enemyTargetRow = aimX;
	enemyTargetCol = aimY;

	hasSeenTutorial = false;
	cursorY = 0;
	cursorX = 0;
	posX = 1000;
	posY = 0;
	locked = false;
	playerSankShip = false;
	bannerDirty = true;
	inputBits = 0;
	historyCount = 0;
	reviewingShots = false;

	// In two-player the first turn starts with a handover message.
	needsScreenClear = twoPlayer;
	if (twoPlayer) {
	    // Two-player uses level 9's tables, so configureLevel, which runs after this, gives
	    // weapons 1..5 the ammunition 2, 2, 2, 1 and 2.
	    currentLevel = 9;
	}
	// Requests a collection now that the old arrays are discarded.
	System.gc();
    }


   /**
    * Draws a dialog centred on the 416-pixel screen, with a titled avatar, a ship badge or
    * level icon, and the wrapped message.
    */
   private static void drawMessageBox(final Graphics g, String message) {
      // box height grows with the number of wrapped text lines
      int boxHeight = 150 + drawText(null, 1, message.toUpperCase(), 0, 0, 300, 4, false) * lineHeight + 5;
      // Example: two wrapped lines at lineHeight 20 give boxHeight 150 + 40 + 5 = 195 and boxTop
      // (416 - 195) / 2 - 10 = 100.
      int boxTop = (416 - boxHeight) / 2 - 10;
      String title;
      int avatar;
      // Side 1 uses avatar playerAdmiral, side 2 uses enemyAdmiral. With sinkEndsTurn set, playerSankShip picks the side.
      // Otherwise side 2 is possible only in two-player mode with returnState not 2 and not (0 with
      // activeSide 0), and returnState 5 picks by enemyFleetSunk.
      if(sinkEndsTurn) {
         if(playerSankShip) {
            title = new StringBuffer().append(messageTexts[29].charAt(0)).append("1: ").append(playerName).toString();
            avatar = playerAdmiral;
         } else {
            title = new StringBuffer().append(messageTexts[29].charAt(0)).append("2: ").append(enemyName).toString();
            avatar = enemyAdmiral;
         }
      } else if(twoPlayer && returnState != 2 && (returnState != 0 || activeSide != 0)) {
         if(returnState == 5) {
            if(enemyFleetSunk) {
               if(twoPlayer) {
                  title = new StringBuffer().append(messageTexts[29].charAt(0)).append("1: ").append(playerName).toString();
               } else {
                  title = playerName;
               }

               avatar = playerAdmiral;
            } else {
               title = new StringBuffer().append(messageTexts[29].charAt(0)).append("2: ").append(enemyName).toString();
               avatar = enemyAdmiral;
            }
         } else if(twoPlayer && activeSide == 0) {
            title = new StringBuffer().append(messageTexts[29].charAt(0)).append("1: ").append(playerName).toString();
            avatar = playerAdmiral;
         } else {
            title = new StringBuffer().append(messageTexts[29].charAt(0)).append("2: ").append(enemyName).toString();
            avatar = enemyAdmiral;
         }
      } else {
         if(twoPlayer) {
            title = new StringBuffer().append(messageTexts[29].charAt(0)).append("1: ").append(playerName).toString();
         } else {
            title = playerName;
         }

         avatar = playerAdmiral;
      }

      // The clip limits the fill, which runs to the bottom of the screen, to the box and its
      // 10-pixel margin.
      g.setClip(15, boxTop, 330, boxHeight + 10);
      g.fillRect(15, boxTop, 352, 416);
      drawSpriteFrame(g, 21, 0, 20, boxTop + 5);
      drawAnimationFrame(g, 17, avatar, 57, boxTop + 8 + 5 + 11);
      // The badge shows only once playerSankShip or enemySankShip is set. Before that, the level icon
      // shows only with an alert pending and returnState 0.
      if (!playerSankShip && !enemySankShip) {
         if (hasAlert && returnState == 0) {
            g.setClip(247, 58 + boxTop, 44, 30);
            drawSpriteFrame(g, 14, 0, 247, 58 + boxTop);
            drawAnimationFrame(g, 15, newWeaponIndex, 247, 58 + boxTop);
         }
      } else {
         int badgeX = 0;
         int badgeY = 0;

         // currentShip 0..4 matches shipLengths. Any other value draws at zero offsets.
         switch(currentShip) {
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

         drawAnimationFrame(g, 18, currentShip, 15 + badgeX + 5, 5 + boxTop + badgeY);
      }

      // The text is drawn with the full-screen clip restored.
      g.setClip(0, 0, 352, 416);
      drawAlignedText(g, 1, title.toUpperCase(), 185, 8 + boxTop, 17);
      drawText(g, 1, message, 35, boxTop + 125, 300, 4, false);
      // The frame goes on last, so it overlaps the edges of the box.
      drawFramedBox(g, 11, 15, boxTop - 1, 332, boxHeight + 12);
   }

   /**
    * Called from the placement screen in salvo rounds until newWeaponIndex passes 5. When the
    * alert is dismissed, mode 4 sees returnState 0 and increments newWeaponIndex itself.
    */
   private static void announceNewWeapon() {
      // Levels 1..5 advance only when this level's winLines entry equals the previous one.
      // Otherwise the hint alert is shown, the current mode is saved in returnState and newWeaponIndex
      // stays put. currentLevel must be at least 1. Any other newWeaponIndex advances unconditionally.
      if(newWeaponIndex >= 1 && newWeaponIndex <= 5 && winLines[newWeaponIndex - 1][currentLevel] != winLines[newWeaponIndex - 1][currentLevel - 1]) {
         messages[0] = messageTexts[44];
         messages[0] = new StringBuffer().append(messages[0]).append(weaponNames[newWeaponIndex]).toString();
         returnState = gameMode;
         setGameMode(4);
         hasAlert = true;
         return;
      }

      ++newWeaponIndex;
   }

   /**
    * Reads one placement key. Bit 4 (key '1') rotates; bits 2 or 7 move cursorY back and bits 3 or
    * 9 move it forward; bits 1 or 11 move cursorX back and bits 0 or 5 move it forward.
    */
   private static void moveCursor() {
      int nextX = cursorX;
      int nextY = cursorY;
      if((inputBits & 0x10) != 0) {
         // rotate, pulling the ship back inside the board if needed
         if(placingVertical && cursorY + shipLengths[currentShip] > 10) {
            // The clamp uses the orientation before the flip. A vertical ship turning horizontal
            // must fit cursorY + length <= 10, e.g. length 4 at cursorY 8 moves to 6. The ordinary
            // move check below accepts the smaller value.
            nextY = 10 - shipLengths[currentShip];
         } else if(!placingVertical && cursorX + shipLengths[currentShip] > 10) {
            nextX = 10 - shipLengths[currentShip];
         }

         placingVertical = !placingVertical;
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

      // Clearing the bits makes one press move one cell, however long the key is held.
      inputBits = 0;
      int spanX = 1;
      int spanY = 1;
      // placingVertical true lays the ship along X, false along Y. The flip has already happened, so
      // the spans use the new orientation.
      if(placingVertical) {
         spanX = shipLengths[currentShip];
      } else {
         spanY = shipLengths[currentShip];
      }

      // Only one axis changes per call, X first. A forward move keeps the far end on the 10-cell
      // board, so a 5-cell vertical ship stops at cursorX 5. A backward move only needs the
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
    * Steps the aimX/aimY selection for the first pending direction pair, using the
    * same bits as moveCursor. weapon sets the bound: 1 and 4 are tighter than the default 0..9.
    * 3 (X keys) and 2 (Y keys) also set trailHigh and trailLow.
    */
   private static void moveAimCursor(int weapon) {
      boolean canMove = false;
      if((inputBits & 4) == 0 && (inputBits & 0x80) == 0) {
         if((inputBits & 8) == 0 && (inputBits & 0x200) == 0) {
            if((inputBits & 2) == 0 && (inputBits & 0x800) == 0) {
               if((inputBits & 1) != 0 || (inputBits & 0x20) != 0) {
                  switch(weapon) {
                  case 1:
                     // Weapon 1 keeps the aim in 1..8 so that its 3x3 block stays on the board;
                     // the default range is 0..9.
                     canMove = aimX + 1 < 9;
                     break;
                  case 3:
                     trailHigh = 1;
                     trailLow = 0;
                     // falls through
                  default:
                     canMove = aimX < 9;
                     break;
                  // Weapon 4 ranges over 2..8, matching the block markNeighborTypes reads, which
                  // runs from two cells before the aim to one cell after it.
                  case 4:
                     canMove = aimX + 1 < 9;
                     break;
                  }
                  if(canMove) {
                     // With reviewingShots every step is diagonal. X keys move X and Y in opposite
                     // directions, Y keys move both the same way.
                     if(reviewingShots) {
                        ++aimX;
                        --aimY;
                     } else {
                        ++aimX;
                     }
                  }
                  inputBits = 0;
               }
            } else {
               switch(weapon) {
               case 1:
                  canMove = aimX - 1 > 0;
                  break;
               case 3:
                  trailHigh = 1;
                  trailLow = 0;
                  // falls through
               default:
                  canMove = aimX > 0;
                  break;
               case 4:
                  canMove = aimX - 2 > 0;
                  break;
               }
               if(canMove) {
                  if(reviewingShots) {
                     --aimX;
                     ++aimY;
                  } else {
                     --aimX;
                  }
               }
               inputBits = 0;
            }
         } else {
            switch(weapon) {
            case 1:
               canMove = aimY + 1 < 9;
               break;
            case 2:
               trailHigh = 1;
               trailLow = 0;
               // falls through
            default:
               if(reviewingShots) {
                  canMove = aimX < 9;
               } else {
                  canMove = aimY < 9;
               }
               break;
            case 4:
               canMove = aimY + 1 < 9;
               break;
            }
            if(canMove) {
               if(reviewingShots) {
                  ++aimX;
               }
               ++aimY;
            }
            inputBits = 0;
         }
      } else {
         switch(weapon) {
         case 1:
            canMove = aimY - 1 > 0;
            break;
         case 2:
            trailHigh = 1;
            trailLow = 0;
            // falls through
         default:
            if(reviewingShots) {
               canMove = aimX > 0;
            } else {
               canMove = aimY > 0;
            }
            break;
         case 4:
            canMove = aimY - 2 > 0;
            break;
         }
         if(canMove) {
            if(reviewingShots) {
               --aimX;
            }
            --aimY;
         }
         inputBits = 0;
      }

      // Only after a move with reviewingShots are both coordinates clamped to 2..8. Any move
      // restarts elapsedTicks.
      if(canMove) {
         if(reviewingShots) {
            if(aimX < 2) {
               aimX = 2;
            } else if(aimX > 8) {
               aimX = 8;
            }
            if(aimY < 2) {
               aimY = 2;
            } else if(aimY > 8) {
               aimY = 8;
            }
         }
         elapsedTicks = 0L;
      }

      // In gameMode 3 the selection is copied to enemyTargetRow/enemyTargetCol on every call, even without a
      // move.
      if(gameMode == 3) {
         enemyTargetRow = aimX;
         enemyTargetCol = aimY;
      }
   }

   private static void drawWeaponPanel(final Graphics g, int weapon) {
      // The banner text is drawn into the cached 161x28 image only when bannerDirty is set; other
      // frames just draw the image.
      if(bannerDirty) {
         bannerGraphics.setColor(0);
         bannerGraphics.fillRect(0, 0, 161, 28);
         drawAlignedText(bannerGraphics, 1, weaponNames[weapon], 80, 7, 17);
         bannerDirty = false;
      }

      // slide the counter off screen while it would cover the cursor
      boolean hidden = locked || reviewingShots || (aimX == 9 || aimX == 8) && aimY == 0 || aimX == 9 && aimY == 1;
      // The target lies the panel frame's height plus one pixel above the top edge, which hides
      // the panel; getFrameValue field 4 is a frame's height.
      int offset = easeTowards(weaponPanelY, hidden? -getFrameValue(14, 0, 4) - 1 : 0);
      weaponPanelY = offset;
      // Shifting right by 10 turns the fixed-point offset into pixels.
      drawAnimationFrame(g, 14, 0, 2, 2 + (offset >> 10));
      drawAnimationFrame(g, 15, weapon, 9, 9 + (offset >> 10));
      g.drawImage(bannerImage, 64, 5 + (offset >> 10), 0);
      int textY = 54 + (offset >> 10);
      String value;
      // A value of 9 shows as "@". gameMode 2 reads playerAmmo, other modes enemyAmmo, both
      // indexed by weapon.
      if(gameMode == 2) {
         if(playerAmmo[weapon] != 9) {
            value = "" + playerAmmo[weapon];
         } else {
            value = "@";
         }
      } else if(enemyAmmo[weapon] != 9) {
         value = "" + enemyAmmo[weapon];
      } else {
         value = "@";
      }

      drawAlignedText(g, 1, value, 8, textY, 20);
   }

   /**
    * True when any special weapon (slots 1..5) has ammunition; slot 0, the plain shot, is skipped.
    */
   private static boolean anyPositive(int[] values) {
      boolean any = false;

      for(int i = 1; i <= 5; ++i) {
         any = any || values[i] > 0;
      }

      return any;
   }

   /**
    * blockLayout[ship][0] is the frame count. The first half (rounded down) uses
    * verticalDx/verticalDy and steps Y by -[3]. The rest uses horizontalDx/horizontalDy and steps Y by
    * +[3]. Example: 5 frames split into 0–1 and 2–4, and each half's step restarts at its own
    * first frame.
    */
   private static void drawShip(final Graphics g, int ship, int row, int col, boolean vertical, boolean onBoard) {
      int sign = -1;
      int start = 0;
      int end = blockLayout[ship][0] / 2;
      // Ship i uses sprite slot 23 + i, with one frame per block.
      int sprite = 23 + ship;
      int dx = verticalDx[ship];
      int dy = verticalDy[ship];
      if(!vertical) {
         sign = 1;
         dx = horizontalDx[ship];
         dy = horizontalDy[ship];
         start = blockLayout[ship][0] / 2;
         end = blockLayout[ship][0];
      }

      // Previews are drawn straight to the screen, so they need the camera offset; ships drawn
      // into boardImage get the offset when the image is blitted.
      if(onBoard) {
         dx += boardOffsetX;
         dy += boardOffsetY;
      }

      for(int frame = start; frame < end; ++frame) {
         // Each frame lands blockLayout[ship][1] pixels further right than the one before: ship 4
         // drawn horizontal uses frames 4..7 at x offsets 0, 35, 70 and 105.
         drawAnimationFrame(g, sprite, frame, screenX(row, col) + dx + blockLayout[ship][1] * (frame - start), screenY(row, col) + dy + blockLayout[ship][3] * (frame - start) * sign);
      }

   }

   /**
    * Each hit cell has its own animation slot, so every hit mark keeps its own frame position.
    */
   private static void drawHitMarks(Graphics g, int[] rows, int[] cols, int count) {
      for(int i = 0; i < count; ++i) {
         int row = rows[i];
         int col = cols[i];
         // The id 80 + row*10 + col stays distinct only while col is 0..9.
         drawAnimationStep(g, 80 + row * 10 + col, screenX(row, col) + 13 + boardOffsetX, screenY(row, col) - 15 + boardOffsetY);
      }

   }

   /**
    * top centres the list around y 210, at 21 pixels per label. rowBase subtracts 121 because the
    * list is drawn into backgroundImage, which is blitted at y 121.
    */
   private static void drawMenuItems(Graphics g, String[] labels, boolean withIcons) {
      int top = 200 - labels.length * 21 / 2 + 10;
      int rowBase = top - 121;

      for(int index = 0; index < labels.length; ++index) {
         if(labels[index] != null) {
            String label = labels[index];
            // Labels are right-aligned (anchor 24); with icons, the right edge moves left by the
            // icon width.
            int right = 352 - (withIcons? getFrameValue(12, index, 3) + 2 + 65 : 65);
            int textX = right - 42 - 20;
            // In two-player mode with side 1 active, row playerAdmiral shows playerName while pickingSecondName.
            // Its icon is always covered by a black box marked with the side-1 tag.
            if(twoPlayer && pickingSecondName && activeSide == 1 && index == playerAdmiral) {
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
               // Each icon is raised by a quarter of its height.
               int iconY = index * 31 + (rowBase - 10) - getFrameValue(12, index, 4) / 4;
               drawAnimationFrame(g, 12, index, iconX, iconY);
               if(twoPlayer && activeSide == 1 && index == playerAdmiral) {
                  g.setColor(0);
                  g.fillRect(iconX, iconY, getFrameValue(12, index, 3), getFrameValue(12, index, 4));
                  drawAlignedText(g, 0, new StringBuffer().append(messageTexts[29].charAt(0)).append("1").toString(),
                        iconX + getFrameValue(12, index, 3) / 2, iconY + 6, 17);
               }
            }
         }
      }

   }

   /**
    * Pause-menu input: bits 13, 15 and 8 select, bits 0 or 5 move up and bits 1 or 11 move down,
    * wrapping over the four pauseLabels.
    */
   private static void selectMenuItem() {
      if((inputBits & 0x2000) == 0 && (inputBits & 0x8000) == 0 && (inputBits & 0x100) == 0) {
         if((inputBits & 1) == 0 && (inputBits & 0x20) == 0) {
            if((inputBits & 2) == 0 && (inputBits & 0x800) == 0) {
               return;
            }
            menuSelection = menuSelection < pauseLabels.length - 1? menuSelection + 1 : 0;
         } else {
            menuSelection = (menuSelection > 0? menuSelection : pauseLabels.length) - 1;
         }
      } else {
         // Setting listDirty makes the next drawMenuScreen rebuild the list image.
         listDirty = true;
         switch(menuSelection) {
         // Resume returns to the mode saved when the pause began.
         case 0:
            setGameMode(resumeMode);
            break;
         case 1:
            menuPage = 3;
            pauseOptionsOpen = true;
            setSoftKeyLabels(messageTexts[4], messageTexts[3]);
            break;
         // Entries 2 and 3 open the confirm box of mode 7, which saves in mode 9; mode 9 then
         // reads menuSelection to go to the menu or to quit.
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

   /**
    * Draws one menu frame and handles its input. The title animates for the first frames; after
    * that the cached list, selector, two-player label and level-list caption are drawn.
    */
   private static void drawMenuScreen(Graphics g) {
      // menuPage 8 draws nothing, soft keys included, and only handles input.
      if(menuPage == 8) {
         handleMenuInput();
         return;
      }

      // Admiral icons appear only on page 2 and not on the pause screen.
      boolean withIcons = menuPage == 2 && screenState != 3;
      boolean paused = screenState == 3;
      if(blinkCounter <= 4 && !paused) {
         drawTitle(g);
      } else {
         if(listDirty) {
            if(paused) {
               if(!pauseOptionsOpen) {
                  textLines = pauseLabels;
               } else if(menuPage != 6) {
                  if(menuPage == 3) {
                     textLines = new String[1];
                     // menuPage 3 shows only the third entry of its menu, so the selection is
                     // pinned to 0.
                     textLines[0] = menuLabels[menuPage][2];
                     menuSelection = 0;
                  } else {
                     textLines = menuLabels[menuPage];
                  }
               } else {
                  textLines = new String[1];
               }
            } else if(menuPage != 6) {
               if(menuPage == 3) {
                  textLines = new String[1];
                  textLines[0] = menuLabels[menuPage][2];
                  menuSelection = 0;
               } else {
                  textLines = menuLabels[menuPage];
               }
            } else {
               // menuPage 6 gets one null slot: no label is drawn, but the layout is computed
               // for one row.
               textLines = new String[1];
            }

            drawAnimationFrame(backGraphics, 9, 2, 0, 0);
            if(textLines != null) {
               drawMenuItems(backGraphics, textLines, withIcons);
            }

            // The list is rebuilt every frame while screenState is 2 and blinkCounter is below 10.
            // After that the cached image is reused until listDirty is set again.
            listDirty = screenState == 2 && blinkCounter < 10;
         }

         // The cached list is drawn at 42, 121, the origin that drawMenuItems compensated for.
         g.drawImage(backgroundImage, 42, 121, 0);
         drawFramedBox(g, 10, 41, 116, 273, 184);
         // textLines is only assigned while listDirty is true, so an earlier frame must have
         // rebuilt the list. This uses the same top formula as drawMenuItems so the selector lines
         // up, e.g. 4 labels: 200 - 42 + 10 = 168.
         int listTop = 200 - textLines.length * 21 / 2 + 10;
         if(withIcons) {
            // The selector eases towards its row in fixed point, at 31 pixels per row with icons
            // and 21 without.
            selectorY = easeTowards(selectorY, menuSelection * 31 + (listTop - 10));
         } else {
            selectorY = easeTowards(selectorY, menuSelection * 21 + (listTop - 5));
         }

         if(menuPage != 6) {
            if(withIcons) {
               drawAnimationStep(g, 8, 282, selectorY >> 10);
            } else {
               drawAnimationStep(g, 8, 272, selectorY >> 10);
            }
         }

         if(withIcons && twoPlayer) {
            drawAlignedText(g, 0, activeSide == 0? playerOneLabel : playerTwoLabel, 176, 131, 17);
         }

         // Each backslash ends a line in wrapText, so quote puts the caption on its own line with
         // empty lines around it; newline and highlight are plain characters drawn from the font.
         String quote = "\\\\";
         String newline = "&";
         String highlight = "$";
         // The level-list caption depends on cursorPos: new game, continue with the saved level,
         // or the level number. It gets the highlight prefix when a store of the current mode
         // exists or the level is below the best one, as the conditions below spell out.
         if(menuPage == 6 && gameMode != 6) {
            String text = "";
            if(twoPlayer) {
               if(cursorPos != 9) {
                  if(cursorPos == 10 && twoPlayer) {
                     text = new StringBuffer().append(quote).append(messageTexts[43]).append(quote).append(newline).toString();
                  }
               } else {
                  text = new StringBuffer().append(quote).append(messageTexts[42]).append(quote).toString();
                  if(hasTwoPlayerClassicSave && !salvoMode || hasTwoPlayerSalvoSave && salvoMode) {
                     text = new StringBuffer().append(highlight).append(text).toString();
                  }
               }
            } else if(cursorPos == -1) {
               text = new StringBuffer().append(quote).append(messageTexts[42]).append(quote).toString();
               if((hasClassicSave || hasClassicLevels) && !salvoMode || (hasSalvoSave || hasSalvoLevels) && salvoMode) {
                  text = new StringBuffer().append(highlight).append(text).toString();
               }
            } else if(cursorPos == bestSalvoLevel + 1 && salvoMode && hasSalvoSave) {
               text = new StringBuffer().append(quote).append(messageTexts[43]).append(": ").append(savedSalvoLevel + 1).append(quote).append(newline).toString();
            } else if(cursorPos == bestClassicLevel + 1 && !salvoMode && hasClassicSave) {
               text = new StringBuffer().append(quote).append(messageTexts[43]).append(": ").append(savedClassicLevel + 1).append(quote).append(newline).toString();
            } else if(hasClassicLevels && !salvoMode || hasSalvoLevels && salvoMode) {
               text = new StringBuffer().append(quote).append(messageTexts[37]).append(": ").append(cursorPos + 1).append(quote).append(newline).toString();
               if((cursorPos < bestClassicLevel || hasClassicSave) && !salvoMode || (cursorPos < bestSalvoLevel || hasSalvoSave) && salvoMode) {
                  text = new StringBuffer().append(highlight).append(text).toString();
               }
            }

            drawText(g, 0, text, 187, 158, 150, 1, false);
         }
      }

      // The pause menu's input goes to selectMenuItem; every other page's input goes to
      // handleMenuInput.
      drawSoftKeys(g);
      if(paused && !pauseOptionsOpen) {
         selectMenuItem();
         return;
      }

      handleMenuInput();
   }

    /**
     * Handles one menu key press from the bits in inputBits. The three select bits take precedence,
     * then previous, next and back. inputBits is cleared at the end so a press is handled once.
     */
    private static void handleMenuInput() {
        if ((inputBits & 0x2000) == 0 && (inputBits & 0x8000) == 0 && (inputBits & 0x100) == 0) {
            if ((inputBits & 1) != 0 || (inputBits & 0x20) != 0) {
                // Previous entry
                if (menuPage == 6) {
                    if (twoPlayer) {
                        // On the level list, previous moves cursorPos up: two-player jumps to 10,
                        // and single player steps up through reached levels and then to the
                        // saved-game entry at the best level plus one.
                        cursorPos = 10;
                    } else if (salvoMode && hasSalvoLevels && cursorPos < bestSalvoLevel) {
                        cursorPos++;
                    } else if (!salvoMode && hasClassicLevels && cursorPos < bestClassicLevel) {
                        cursorPos++;
                    } else if (salvoMode && hasSalvoSave && cursorPos != bestSalvoLevel + 1) {
                        cursorPos = bestSalvoLevel + 1;
                    } else if (!salvoMode && hasClassicSave && cursorPos != bestClassicLevel + 1) {
                        cursorPos = bestClassicLevel + 1;
                    }
                    menuSelection = 1;
                } else {
                    // From row 0 this wraps to the last row.
                    menuSelection = (menuSelection > 0 ? menuSelection : textLines.length) - 1;
                }
            } else if ((inputBits & 2) != 0 || (inputBits & 0x800) != 0) {
                // Next entry
                if (menuPage == 6) {
                    // Next counts cursorPos down to -1, which the select branch treats as a
                    // new game; in two-player mode it sets 9.
                    if (twoPlayer) {
                        cursorPos = 9;
                    } else if (cursorPos >= 0) {
                        cursorPos--;
                    }
                    menuSelection = 1;
                } else {
                    menuSelection = menuSelection < textLines.length - 1 ? menuSelection + 1 : 0;
                }
            } else {
                // Back
                if ((inputBits & 0x4000) == 0 || menuPage == 0 || screenState == 13) {
                    return;
                }
                blinkCounter = 0;
                listDirty = true;
                if (pauseOptionsOpen) {
                    if (menuPage == 5) {
                        menuPage = 3;
                    } else {
                        pauseOptionsOpen = false;
                        menuPage = 0;
                        setSoftKeyLabels("", messageTexts[3]);
                    }
                    // Back inside the pause options returns to the pause menu, mode 6.
                    gameMode = 6;
                } else {
                    switch (menuPage) {
                        case 1:
                            menuPage = 6;
                            break;
                        case 2:
                            // On the admiral page, back goes to name entry while player two is
                            // choosing, to the level list when a store of the mode exists, and
                            // otherwise to the mode page 4.
                            if (hasTwoPlayerClassicSave && twoPlayer) {
                                if (activeSide != 0) {
                                    inputBuffer = new StringBuffer(playerName);
                                    caretPos = inputBuffer.length();
                                    setScreen(9);
                                } else {
                                    menuPage = 6;
                                }
                            } else if (!twoPlayer && salvoMode && (hasSalvoSave || hasSalvoLevels)) {
                                menuPage = 6;
                            } else if (!twoPlayer && !salvoMode && (hasClassicSave || hasClassicLevels)) {
                                menuPage = 6;
                            } else if (twoPlayer && activeSide == 1) {
                                inputBuffer = new StringBuffer(playerName);
                                caretPos = inputBuffer.length();
                                setScreen(9);
                            } else {
                                menuPage = 4;
                            }
                            // activeSide returns to 0, so the next admiral choice is player one's.
                            activeSide = 0;
                            break;
                        case 3:
                            menuPage = 0;
                            setSoftKeyLabels("", messageTexts[3]);
                            break;
                        case 4:
                            menuPage = 0;
                            setSoftKeyLabels("", messageTexts[3]);
                            break;
                        case 5:
                            menuPage = 3;
                            break;
                        case 6:
                            menuPage = 4;
                            setSoftKeyLabels(messageTexts[4], messageTexts[3]);
                            break;
                        default:
                            break;
                    }
                }
                menuSelection = 0;
            }
        } else {
            // Select
            if (menuPage == 2) {
                // Replaces the text being edited with the chosen entry of menuLabels[2]; inputBuffer
                // must already exist.
                inputBuffer.delete(0, inputBuffer.length());
                if (twoPlayer && activeSide != 0) {
                    // Player two may not pick player one's entry. inputBits is cleared here because
                    // this return skips the clear at the end.
                    if (menuSelection == playerAdmiral) {
                        nameTaken = true;
                        messages[0] = messageTexts[53];
                        setScreen(5);
                        inputBits = 0;
                        return;
                    }
                    enemyAdmiral = menuSelection;
                    inputBuffer.append(menuLabels[2][enemyAdmiral]);
                } else {
                    playerAdmiral = menuSelection;
                    inputBuffer.append(menuLabels[2][playerAdmiral]);
                }
                // The caret starts after the chosen name, so the name can be edited.
                caretPos = inputBuffer.length();
                setScreen(9);
                menuSelection = 0;
            } else if (menuPage == 6 && isContinueSelected()) {
                setScreen(14);
            } else if (menuPage != 8 && (menuPage != 6 || isContinueSelected())) {
                switch (menuSelection) {
                    case 0:
                        switch (menuPage) {
                            case 0:
                                menuPage = 4;
                                twoPlayer = false;
                                setSoftKeyLabels(messageTexts[4], messageTexts[3]);
                                break;
                            case 3:
                                menuPage = 5;
                                menuSelection = 0;
                                break;
                            case 4:
                                salvoMode = false;
                                // The level list starts at the new-game entry -1 in single player,
                                // or at 9 when hasLevelProgress is set or in two-player.
                                cursorPos = !hasLevelProgress && !twoPlayer ? -1 : 9;
                                // Without a store of the mode, the level list is skipped and the
                                // admiral page opens for player one.
                                if (twoPlayer && hasTwoPlayerClassicSave || !twoPlayer && (hasClassicSave || hasClassicLevels)) {
                                    menuPage = 6;
                                } else {
                                    activeSide = 0;
                                    menuPage = 2;
                                    fromLevelList = false;
                                }
                                menuSelection = 0;
                                break;
                            case 5:
                                selectLanguage(0);
                                setSoftKeyLabels(messageTexts[4], messageTexts[3]);
                                menuPage = 3;
                                menuSelection = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        switch (menuPage) {
                            case 0:
                                menuPage = 4;
                                setSoftKeyLabels(messageTexts[4], messageTexts[3]);
                                twoPlayer = true;
                                menuSelection = 0;
                                break;
                            case 4:
                                if (!demoMode) {
                                    salvoMode = true;
                                    cursorPos = !hasLevelProgress && !twoPlayer ? -1 : 9;
                                    if (twoPlayer && hasTwoPlayerSalvoSave || !twoPlayer && (hasSalvoSave || hasSalvoLevels)) {
                                        menuPage = 6;
                                    } else {
                                        activeSide = 0;
                                        menuPage = 2;
                                        fromLevelList = false;
                                    }
                                    menuSelection = 0;
                                } else {
                                    // Demo builds refuse salvo mode with a message that returns to
                                    // this screen.
                                    returnState = screenState;
                                    messages[0] = messageTexts[51];
                                    confirmed = true;
                                    setScreen(5);
                                }
                                break;
                            case 5:
                                selectLanguage(1);
                                menuPage = 3;
                                setSoftKeyLabels(messageTexts[4], messageTexts[3]);
                                menuSelection = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (menuPage) {
                            case 0:
                                menuPage = 3;
                                setSoftKeyLabels(messageTexts[4], messageTexts[3]);
                                menuSelection = 0;
                                break;
                            case 5:
                                selectLanguage(2);
                                menuPage = 3;
                                setSoftKeyLabels(messageTexts[4], messageTexts[3]);
                                menuSelection = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        switch (menuPage) {
                            case 0:
                                setScreen(12);
                                break;
                            case 5:
                                selectLanguage(3);
                                setSoftKeyLabels(messageTexts[4], messageTexts[3]);
                                menuPage = 3;
                                menuSelection = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        switch (menuPage) {
                            case 0:
                                setScreen(7);
                                break;
                            case 5:
                                selectLanguage(4);
                                setSoftKeyLabels(messageTexts[4], messageTexts[3]);
                                menuPage = 3;
                                menuSelection = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        switch (menuPage) {
                            case 0:
                                setScreen(8);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 6:
                        // Row 6 of the main page opens screen 10 with messageTexts[19]; its back
                        // key returns to the menu.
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
                menuPage = 2;
                fromLevelList = false;
            } else {
                // Any other level-list entry starts loading; loadGameStep reads cursorPos to
                // decide what to load.
                inGame = true;
                fromLevelList = true;
                menuPage = 0;
                setScreen(0);
            }
            // After the language is picked on the first-run page, screen 11 shows the title.
            if (screenState == 13) {
                setScreen(11);
            }
            listDirty = true;
            blinkCounter = 0;
        }
        inputBits = 0;
    }

    /**
     * Tells whether the level screen selection continues a saved game of the current mode. In two
     * players that is 9 with a multi save; in single player it is any level below bestSalvoLevel + 1
     * (or bestClassicLevel + 1) with a save. Without a matching save it returns false.
     */
    private static boolean isContinueSelected() {
        if (twoPlayer) {
            if (salvoMode && hasTwoPlayerSalvoSave || !salvoMode && hasTwoPlayerClassicSave) {
                return cursorPos == 9;
            }
        } else {
            if (salvoMode && hasSalvoSave) {
                return cursorPos < bestSalvoLevel + 1;
            }
            if (!salvoMode && hasClassicSave) {
                return cursorPos < bestClassicLevel + 1;
            }
        }
        return false;
    }

    /**
     * Checks every cell before writing any, so a failed placement leaves the grid and the ship
     * arrays untouched. vertical advances the first index: a ship of length 5 at row 6 fails,
     * because 6 + 4 is not below 10.
     */
    private static boolean tryPlaceShip(short[][] grid, int[] shipRows, int[] shipCols, boolean[] shipVertical, int row, int col, int[] lengths, short ship, boolean vertical) {
        // The ship has to stay inside the 10x10 grid and cover only empty cells
        boolean fits;
        if (vertical) {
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
        // Only a successful placement records the start cell and orientation.
        if (fits) {
            shipRows[ship] = row;
            shipCols[ship] = col;
            shipVertical[ship] = vertical;
        }
        return fits;
    }

    /**
     * The length comes from the ship index stored in the start cell, so this must run while that
     * cell still holds it; relocateShip can rely on this because tryPlaceShip never places over
     * occupied cells.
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
     * Opens the store without creating it, so a missing store throws and reports false; an
     * existing one is closed again at once.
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
     * LS and LC hold level progress, GS and GC single-player games, GSM and GCM two-player games,
     * and Op the options.
     */
    private static void checkSavedStores() {
        hasSalvoLevels = recordStoreExists("LS");
        hasClassicLevels = recordStoreExists("LC");
        hasSalvoSave = recordStoreExists("GS");
        hasClassicSave = recordStoreExists("GC");
        hasTwoPlayerSalvoSave = recordStoreExists("GSM");
        hasTwoPlayerClassicSave = recordStoreExists("GCM");
        hasOptionsRecord = recordStoreExists("Op");
        System.gc();
    }

    /**
     * Writes one record of one byte per cell, row by row, using grid.length for both dimensions.
     * The byte cast keeps the values -102..100 intact, and readBoardRecord reads them back
     * sign-extended.
     */
    private static void writeShortArray(short[][] grid) throws RecordStoreNotOpenException, RecordStoreFullException, RecordStoreException {
        byte[] bytes = new byte[grid.length * grid.length];
        int counter = 0;

        for (int x = 0; x < grid.length; x++) {
            for (int y = 0; y < grid.length; y++) {
                bytes[counter++] = (byte) grid[x][y];
                // Each cell adds one progress unit; a 100-cell board is 100 of 540 units, about 18
                // percent.
                progressPercent = (100 * (++bytesWritten)) / totalBytes;
            }
        }
        recordStore
                .addRecord(bytes, 0, bytes.length);
    }

    /**
     * One byte per value, so only values from -128 to 127 survive; positions, health, hit cells
     * and ammunition are stored this way.
     */
    private static void writeIntArray(int[] values) throws RecordStoreNotOpenException, RecordStoreFullException, RecordStoreException {
        byte[] bytes = new byte[values.length];

        for (int x = 0; x < values.length; x++) {
            bytes[x] = (byte) values[x];
            progressPercent = (100 * (++bytesWritten)) / totalBytes;
        }
        recordStore
                .addRecord(bytes, 0, bytes.length);
    }

    /**
     * Stored as decimal text, so any int fits: 1234 becomes the 4 bytes "1234", and readInt
     * parses it back. It still counts as one unit of progress.
     */
    private static void writeInt(int value) throws RecordStoreNotOpenException, RecordStoreFullException, RecordStoreException {
        // Convert the value to a byte array:
        byte[] bytes = Integer.toString(value).getBytes();
        // Store record:
        progressPercent = (100 * (++bytesWritten)) / totalBytes;
        recordStore
                .addRecord(bytes, 0, bytes.length);
    }

    /**
     * One record of one byte, 1 or 0, read back by readBoolean.
     */
    private static void writeBoolean(boolean value) throws RecordStoreNotOpenException, RecordStoreFullException, RecordStoreException {
        // Convert the value to a byte array:
        byte[] bytes = new byte[1];
        if (value) {
            bytes[0] = 1;
        } else {
            bytes[0] = 0;
        }
        progressPercent = (100 * (++bytesWritten)) / totalBytes;
        // Store record:
        recordStore
                .addRecord(bytes, 0, bytes.length);

    }

    /**
     * One byte per flag; readBoolArray reads it back using the record's length as the array
     * length.
     */
    private static void writeBooleanArray(boolean[] values) throws RecordStoreNotOpenException, RecordStoreFullException, RecordStoreException {
        // Convert the values to a byte array:
        byte[] bytes = new byte[values.length];
        for (int x = 0; x < values.length; x++) {
            if (values[x]) {
                bytes[x] = 1;
            } else {
                bytes[x] = 0;
            }
            progressPercent = (100 * (++bytesWritten)) / totalBytes;
        }
        // Store record:
        recordStore
                .addRecord(bytes, 0, bytes.length);
    }

    /**
     * Uses the platform's default encoding, as readString does, so a name round-trips on the same
     * device.
     */
    private static void writeString(String text) throws RecordStoreNotOpenException, RecordStoreFullException, RecordStoreException {

        byte[] bytes = text.getBytes();
        // Store record:
        progressPercent = (100 * (++bytesWritten)) / totalBytes;
        recordStore
                .addRecord(bytes, 0, bytes.length);
    }

    /**
     * Deletes the full save of the current mode and player count; a missing store is ignored.
     */
    private static void deleteSavedGame() {
        String recStoreName = "";
        if (salvoMode) {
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
     * Record 1 is a busy flag: 1 while a save is being written and 0 when it is done.
     * isStoreComplete treats a store left at 1 as interrupted, and deleteIncompleteStores removes
     * it.
     */
    private static void writeSaveFlag(boolean busy) throws RecordStoreNotOpenException, RecordStoreFullException, RecordStoreException {

        byte[] bytes = new byte[1];
        if (busy) {
            bytes[0] = 1;
        } else {
            bytes[0] = 0;
        }
        // The first call on a fresh store adds record 1; later calls overwrite it.
        if (recordStore.getNumRecords() > 0) {
            recordStore.setRecord(1, bytes, 0, bytes.length);
        } else {
            recordStore.addRecord(bytes, 0, bytes.length);
        }
    }

    /**
     * Writes the header records in a fixed order: flag, currentLevel, player one's name index, name
     * and score. Then comes either player two's score, name index and name, or hitHeatmap in single
     * player. Readers walk the records through readPosition, so any change in order or count here
     * must be matched where the save is read.
     */
    public static void saveGame(String recStoreName) throws RecordStoreFullException, RecordStoreNotFoundException, RecordStoreException {
        recordStore = RecordStore.openRecordStore(recStoreName, true);
        if (recordStore.getNumRecords() > 0) { // Record already exists, delete it and create it again
            recordStore.closeRecordStore();
            RecordStore.deleteRecordStore(recStoreName);
            recordStore = RecordStore.openRecordStore(recStoreName, true);
        }
        writeSaveFlag(true);
        writeInt(currentLevel);
        writeInt(playerAdmiral);
        writeString(playerName);
        writeInt(playerTotal);
        if (twoPlayer) {
            writeInt(enemyTotal);
            writeInt(enemyAdmiral);
            writeString(enemyName);
        } else {
            writeShortArray(hitHeatmap);
        }
        writeSaveFlag(false);
        recordStore.closeRecordStore();
    }

    /**
     * Appends the game state after the header saveGame wrote to the same store, so it must run
     * after saveGame. The tail depends on the mode: aiTargetMap and aiHuntMode are written only in
     * single player, and the salvo arrays and counters only in salvo mode. A reader therefore
     * needs the same twoPlayer and salvoMode.
     */
    public static void saveGameState(String recStoreName) throws RecordStoreFullException, RecordStoreNotFoundException, RecordStoreException {
        recordStore = RecordStore.openRecordStore(recStoreName, true);
        writeSaveFlag(true);
        writeShortArray(playerBoard);
        writeShortArray(enemyBoard);
        writeIntArray(playerShipRows);
        writeIntArray(playerShipCols);
        writeIntArray(enemyShipRows);
        writeIntArray(enemyShipCols);
        writeIntArray(enemyShipHealth);
        writeIntArray(playerShipHealth);
        writeBooleanArray(playerShipVertical);
        writeBooleanArray(enemyShipVertical);
        writeIntArray(playerHitX);
        writeIntArray(playerHitY);
        writeIntArray(enemyHitX);
        writeIntArray(enemyHitY);
        writeInt(playerHitCount);
        writeInt(enemyHitCount);
        writeInt(resumeMode);
        writeInt(activeSide);
        writeInt(missCount);
        writeInt(playerHitPoints);
        writeInt(playerPoints);
        writeInt(playerSinks);
        writeInt(hitStreak);
        writeInt(playerMultiplier);
        writeInt(playerPenalty);
        writeInt(aiLevel);
        writeInt(enemyPoints);
        writeInt(enemyRoundPoints);
        writeInt(enemySinks);
        writeInt(enemyHitStreak);
        writeInt(enemyMultiplier);
        writeInt(enemyPenalty);
        writeInt(enemyWins);
        writeInt(playerWins);
        if (!twoPlayer) {
            writeShortArray(aiTargetMap);
            writeBoolean(aiHuntMode);
        }
        if (salvoMode) {
            writeIntArray(playerAmmo);
            writeIntArray(enemyAmmo);
            writeInt(playerCooldown);
            writeInt(enemyCooldown);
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
                            if (salvoMode) {
                                // Level progress is written only when a new best level was
                                // reached; the score table is updated either way.
                                if (bestSalvoLevel < currentLevel) {
                                    bestSalvoLevel = currentLevel;
                                    saveGame("LS");
                                }
                                submitScore(1);
                            } else {
                                if (bestClassicLevel < currentLevel) {
                                    bestClassicLevel = currentLevel;
                                    saveGame("LC");
                                }
                                submitScore(0);
                            }
                            break;

                        case 1:
                            String recStoreName;
                            if (salvoMode) {
                                if (twoPlayer) {
                                    recStoreName = "GSM";
                                    // totalBytes is the divisor for progressPercent for the store
                                    // chosen here.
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
                    // Closes the store so it can be reopened or deleted later.
                    closeRecordStore();
                    // A full store while saving from the pause menu ends the game, and the message
                    // leads to screen 0; otherwise the message returns to the current screen.
                    if (screenState == 3 && gameMode == 9) {
                        inGame = false;
                        returnState = 0;
                    } else {
                        returnState = screenState;
                    }
                    messages[0] = "Memory full. Game could not be saved.";
                    setScreen(5);
                } catch (RecordStoreNotFoundException rnfe) {
                } catch (RecordStoreException ex) {
                }
                // This is also reached after a failure, so mode 9 sees the save end.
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
    private static int readInt() throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
        byte[] dataHolder = new byte[recordStore.getRecordSize(readPosition)];
        int bytesRead = recordStore.getRecord(readPosition, dataHolder, 0);
        readPosition++;
        return Integer.parseInt(new String(dataHolder, 0, bytesRead));
    }

    /**
     * Only a byte of 1 reads as true.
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
     * Reads the record at readPosition as text and advances readPosition.
     */
    private static String readString() throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
        byte[] dataHolder = new byte[recordStore.getRecordSize(readPosition)];
        int bytesRead = recordStore.getRecord(readPosition, dataHolder, 0);
        readPosition++;
        return new String(dataHolder, 0, bytesRead);
    }

    /**
     * The record's length sets the array length, and bytes are sign-extended, so -1 comes back as
     * -1.
     */
    private static int[] readIntArray() throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
        byte[] dataHolder = new byte[recordStore.getRecordSize(readPosition)];
        int bytesRead = recordStore.getRecord(readPosition, dataHolder, 0);
        int[] values = new int[bytesRead];
        for (int x = 0; x < bytesRead; x++) {
            values[x] = dataHolder[x];
        }
        readPosition++;
        return values;
    }
    /**
     * Loads a save into the static fields: slot 1 loads the header and game state of the current
     * mode's full save, slot 0 the header of its level store. Fields read before an RMS failure
     * keep their new values.
     */
    private static void openSaveSlot(int saveSlot)
    {
        try
        {
            // Record 1 holds the flag byte that isStoreComplete checks, so the saved game data
            // starts at record 2.
            readPosition = 2;
            switch (saveSlot)
            {
                case 1:
                    // Store names are G plus S when salvoMode or C otherwise, with an M suffix
                    // in two-player mode. Slot 0 uses LS or LC and loads no boards.
                    loadGame(salvoMode ? (twoPlayer ? "GSM" : "GS") : (twoPlayer ? "GCM" : "GC"));
                    // loadGame does not reset readPosition, so loadGameState reads on from the record
                    // where loadGame stopped in the same store. These two calls must stay in this
                    // order.
                    loadGameState(salvoMode ? (twoPlayer ? "GSM" : "GS") : twoPlayer ? "GCM" : "GC");
                    break;
                case 0:
                    loadGame(salvoMode ? "LS" : "LC");
                    break;
            }
            return;
        }
        catch (RecordStoreException exception)
        {
            closeRecordStore();
            return;
        }
    }
    /**
     * Recreates the options store with two records, the vibration flag and then the language
     * index, in the order loadOptions reads them.
     */
    private static void saveOptions()
    {
        try
        {
            recordStore = RecordStore.openRecordStore("Op", true);
            if (recordStore.getNumRecords() > 0)
            {
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore("Op");
                recordStore = RecordStore.openRecordStore("Op", true);
            }
            writeBoolean(vibrationOn);
            writeInt(languageIndex);
            recordStore.closeRecordStore();
            hasOptionsRecord = true;
            return;
        }
        catch (RecordStoreFullException exception)
        {
            // The flag is set even when the write fails. A full store also reports returnState 11 on
            // screen 13 and returnState 2 elsewhere.
            closeRecordStore();
            hasOptionsRecord = true;
            returnState = screenState != 13 ? 2 : 11;
            return;
        }
        catch (Exception exception)
        {
            closeRecordStore();
            hasOptionsRecord = true;
            return;
        }
    }
    /**
     * A missing store leaves the defaults in place; other failures close the store.
     */
    private static void loadOptions()
    {
        try
        {
            readPosition = 1;
            recordStore = RecordStore.openRecordStore("Op", false);
            vibrationOn = readBoolean();
            languageIndex = readInt();
            recordStore.closeRecordStore();
        }
        catch (RecordStoreNotFoundException _ex) { }
        catch (RecordStoreException _ex) { closeRecordStore(); }
    }
    /**
     * Counterpart of writeBooleanArray; only a byte of 1 becomes true.
     */
    private static boolean[] readBoolArray() throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException
    {
        byte bytes[] = new byte[recordStore.getRecordSize(readPosition)];
        int length = recordStore.getRecord(readPosition, bytes, 0);
        boolean values[] = new boolean[length];
        for(int j = 0; j < length; j++)
            values[j] = bytes[j] == 1;

        readPosition++;
        return values;
    }
    /**
     * Returns a new 10x10 board built from the first 100 bytes of the record, row by row as
     * writeShortArray wrote them.
     */
    private static short[][] readBoardRecord() throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException
    {
        byte bytes[] = new byte[recordStore.getRecordSize(readPosition)];
        recordStore.getRecord(readPosition, bytes, 0);
        int offset = 0;
        byte rows = 10;
        byte cols = 10;
        short board[][] = new short[10][10];
        for(int row = 0; row < rows; row++)
        {
            for(int col = 0; col < cols; col++)
            {
                board[row][col] = bytes[offset];
                offset++;
            }

        }
        readPosition++;
        return board;
    }
    /**
     * Reads the header in saveGame's order; readPosition must already point past the flag record.
     */
    private static void loadGame(String storeName) throws RecordStoreFullException, RecordStoreNotFoundException, RecordStoreException
    {
        recordStore = RecordStore.openRecordStore(storeName, false);
        currentLevel = readInt();
        playerAdmiral = readInt();
        playerName = readString();
        playerTotal = readInt();
        if(twoPlayer)
        {
            enemyTotal = readInt();
            enemyAdmiral = readInt();
            enemyName = readString();
        } else
        {
            hitHeatmap = readBoardRecord();
        }
        recordStore.closeRecordStore();
    }
    /**
     * Reads the game state in saveGameState's order, continuing at readPosition; twoPlayer and
     * salvoMode must match those of the save, or the records shift.
     */
    private static void loadGameState(String storeName) throws RecordStoreFullException, RecordStoreNotFoundException, RecordStoreException
    {
        recordStore = RecordStore.openRecordStore(storeName, false);
        playerBoard = readBoardRecord();
        enemyBoard = readBoardRecord();
        playerShipRows = readIntArray();
        playerShipCols = readIntArray();
        enemyShipRows = readIntArray();
        enemyShipCols = readIntArray();
        enemyShipHealth = readIntArray();
        playerShipHealth = readIntArray();
        playerShipVertical = readBoolArray();
        enemyShipVertical = readBoolArray();
        playerHitX = readIntArray();
        playerHitY = readIntArray();
        enemyHitX = readIntArray();
        enemyHitY = readIntArray();
        playerHitCount = readInt();
        enemyHitCount = readInt();
        resumeMode = readInt();
        activeSide = readInt();
        missCount = readInt();
        playerHitPoints = readInt();
        playerPoints = readInt();
        playerSinks = readInt();
        hitStreak = readInt();
        playerMultiplier = readInt();
        playerPenalty = readInt();
        aiLevel = readInt();
        enemyPoints = readInt();
        enemyRoundPoints = readInt();
        enemySinks = readInt();
        enemyHitStreak = readInt();
        enemyMultiplier = readInt();
        enemyPenalty = readInt();
        enemyWins = (short)readInt();
        playerWins = (short)readInt();
        if (!twoPlayer)
        {
            aiTargetMap = readBoardRecord();
            aiHuntMode = readBoolean();
        }
        if (salvoMode)
        {
            playerAmmo = readIntArray();
            enemyAmmo = readIntArray();
            playerCooldown = readInt();
            enemyCooldown = readInt();
        }
        recordStore.closeRecordStore();
    }
    /**
     * Places the five enemy ships at random, retrying each until tryPlaceShip accepts it;
     * enemyBoard must otherwise be empty, as resetGame leaves it.
     */
    private static void placeShipsRandomly()
    {
        Random random = new Random(System.currentTimeMillis());
        short ship = 0;
        do
        {
            if(ship > 4)
                break;
            int row;
            int col;
            boolean vertical;
            do
            {
                // Java's % keeps the sign, so Math.abs folds the result into 0..9.
                row = Math.abs(random.nextInt() % 10);
                col = Math.abs(random.nextInt() % 10);
                vertical = random.nextInt() % 2 == 0;
                random.setSeed(System.currentTimeMillis());
            } while(tryPlaceShip(enemyBoard, enemyShipRows, enemyShipCols, enemyShipVertical, row, col, shipLengths, ship, vertical) != true);
            ship++;
        } while(true);
    }
    /**
     * This picks at random one ship whose enemyShipHealth entry equals its length and moves it on
     * enemyBoard. It stops after the first successful move and returns false if no ship qualified
     * or none could be moved.
     */
    private static boolean relocateShip()
    {
        Random random = new Random(System.currentTimeMillis());
        short candidates[] = new short[5];
        byte candidateCount = 0;
        boolean placed = false;
        byte ship = 0;
        do
        {
            if(ship > 4)
                break;
            if(enemyShipHealth[ship] == shipLengths[ship])
            {
                candidates[candidateCount] = ship;
                candidateCount++;
            }
            ship++;
        } while(true);
        while(!placed && candidateCount > 0)
        {
            int pick = Math.abs(random.nextInt() % candidateCount);
            short movedShip = candidates[pick];
            int j = pick + 1;
            do
            {
                if(j >= candidateCount)
                    break;
                candidates[j - 1] = candidates[j];
                j++;
            } while(true);
            candidateCount--;
            // The old position is read before tryPlaceShip is handed these arrays. clearShip runs
            // only after a new placement succeeds, so the ship is never removed without being
            // placed again.
            int oldRow = enemyShipRows[movedShip];
            int oldCol = enemyShipCols[movedShip];
            boolean oldVertical = enemyShipVertical[movedShip];
            int col = Math.abs(random.nextInt() % 10);
            boolean vertical = random.nextInt() % 2 == 0;
            int triesLeft = 100;
            // Each row try costs one of the 100 tries, so the loop covers all ten columns once,
            // starting at a random one, and tries both orientations at every cell.
            while(triesLeft > 0 && !placed)
            {
                byte row = 0;
                while(row < 10 && !placed)
                {
                    placed = tryPlaceShip(enemyBoard, enemyShipRows, enemyShipCols, enemyShipVertical, row, col, shipLengths, movedShip, vertical);
                    if(!placed)
                        placed = tryPlaceShip(enemyBoard, enemyShipRows, enemyShipCols, enemyShipVertical, row, col, shipLengths, movedShip, !vertical);
                    row++;
                    triesLeft--;
                }
                col = (col + 1) % 10;
            }
            if(placed)
                clearShip(enemyBoard, oldRow, oldCol, oldVertical);
        }
        return placed;
    }
    /**
     * Scans all 100 cells. Because the search starts at -100, the -101 and -102 markers never
     * count; a board whose best value is -100 reports that value and the number of miss cells.
     */
    private static void findMaxValue(short grid[][])
    {
        maxValue = -100;
        maxCount = 0;
        byte row = 0;
        do
        {
            if(row >= 10)
                break;
            for(byte col = 0; col < 10; col++)
                if(grid[row][col] > maxValue)
                {
                    maxValue = grid[row][col];
                    maxCount = 1;
                } else
                if(grid[row][col] == maxValue)
                    maxCount++;

            row++;
        } while(true);
    }
    private static void pickMaxTarget()
    {
        boolean found = false;
        Random random = new Random(System.currentTimeMillis());
        int row;
        int col = 0;
        // maxCount and maxValue must come from findMaxValue(aiTargetMap). buildHeatmap overwrites
        // both with hitHeatmap results, so the aiTargetMap call has to happen after it. maxCount
        // must be above zero or the modulo throws ArithmeticException. i counts down over the
        // matching cells, and the cell reached at i == 0 is picked.
        int i = Math.abs(random.nextInt() % maxCount);
        for(row = 0; row < 10 && !found; row++)
        {
            for(col = 0; col < 10 && !found; col++)
                if(aiTargetMap[row][col] == maxValue)
                {
                    found = i == 0;
                    i--;
                }
        }

        // both loop counters are one past the chosen cell here
        enemyTargetRow = row - 1;
        enemyTargetCol = col - 1;
    }
    /**
     * Draws random cells until one is not a miss, hit or sunk marker.
     */
    private static void pickRandomTarget()
    {
        boolean found = false;
        Random random = new Random(System.currentTimeMillis());
        int col;
        short value;
        do
        {
            int row = Math.abs(random.nextInt() % 10);
            col = Math.abs(random.nextInt() % 10);
            if((value = aiTargetMap[row][col]) != -100 && value != -101 && value != -102)
            {
                found = true;
                enemyTargetRow = row;
                enemyTargetCol = col;
            }
        } while(!found);
    }
    /**
     * Callers may pass cells off the board; those cells, the markers and radar-marked 100 cells
     * are left unchanged.
     */
    private static void addToCell(int row, int col, int delta)
    {
        if(row >= 0 && row < 10 && col >= 0 && col < 10)
        {
            short value;
            if((value = aiTargetMap[row][col]) != -100 && value != -101 && value != -102 && value != 100)
                aiTargetMap[row][col] += delta;
        }
    }
    private static void markAiMiss(int row, int col)
    {
        // Missing on a cell valued 100 resets every 100 on the board to 0 first.
        if(aiTargetMap[row][col] == 100)
        {
            for(byte i = 0; i < 10; i++)
            {
                for(int j = 0; j < 10; j++)
                    if(aiTargetMap[i][j] == 100)
                        aiTargetMap[i][j] = 0;

            }

        }
        // Cells one step away along the row and column lose 2 and cells two steps away lose 1,
        // making the area around a miss less attractive.
        addToCell(row - 1, col, -2);
        addToCell(row + 1, col, -2);
        addToCell(row - 2, col, -1);
        addToCell(row + 2, col, -1);
        addToCell(row, col + 1, -2);
        addToCell(row, col - 1, -2);
        addToCell(row, col + 2, -1);
        addToCell(row, col - 2, -1);
        // enemyWeapon 1 leaves hunt mode as it was, and any other action switches it on.
        if(enemyWeapon == 1)
            aiHuntMode = aiHuntMode;
        else
            aiHuntMode = true;
        // The missed cell itself is marked last, which overwrites any value it had.
        aiTargetMap[row][col] = -100;
    }
    private static void markAiHit(int row, int col)
    {
        // Cells 1, 2 and 3 steps away in the four directions gain 5, 4 and 3: a hit at 4, 4 adds 5
        // at 3, 4, then 4 at 2, 4 and 3 at 1, 4.
        for(byte distance = 1; distance <= 3; distance++)
        {
            addToCell(row - distance, col, 6 - distance);
            addToCell(row + distance, col, 6 - distance);
            addToCell(row, col - distance, 6 - distance);
            addToCell(row, col + distance, 6 - distance);
        }

        aiTargetMap[row][col] = -101;
        aiHuntMode = false;
        // hitHeatmap keeps the hit across rounds for the levels that use it.
        hitHeatmap[row][col]++;
    }
    /**
     * Subtracts around the cell the same 5, 4 and 3 a hit added, so a sunk ship stops drawing
     * shots to its neighbours.
     */
    private static void markAiSunkCell(int row, int col)
    {
        aiTargetMap[row][col] = -102;
        for(byte distance = 1; distance <= 3; distance++)
        {
            addToCell(row - distance, col, distance - 6);
            addToCell(row + distance, col, distance - 6);
            addToCell(row, col - distance, distance - 6);
            addToCell(row, col + distance, distance - 6);
        }

    }
    private static void markAiSunkShip(int ship)
    {
        int row = playerShipRows[ship];
        int col = playerShipCols[ship];
        // Every cell the ship covers is marked as sunk, starting at playerShipRows[ship], playerShipCols[ship]
        // and stepping along the axis that playerShipVertical sets.
        for(byte i = 0; i < shipLengths[ship]; i++)
        {
            markAiSunkCell(row, col);
            if(playerShipVertical[ship])
                row++;
            else
                col++;
        }

        aiHuntMode = true;
    }
    /**
     * Overwrites aiTargetMap from hitHeatmap, and leaves findMaxValue's results for hitHeatmap
     * behind.
     */
    private static void buildHeatmap()
    {
        findMaxValue(hitHeatmap);
        // Counts are scaled to 0..6 by integer division. For example, with maxValue 4 a count of 1
        // gives 6*1/4 = 1. With no positive count, aiTargetMap is left unchanged.
        if(maxValue > 0)
        {
            for(byte row = 0; row < 10; row++)
            {
                for(int col = 0; col < 10; col++)
                    aiTargetMap[row][col] = (short)(6 * hitHeatmap[row][col] / maxValue);

            }

        }
    }
    /**
     * Reads the flag in record 1; only a 1 marks the store incomplete, and any RMS failure reports
     * the store as complete.
     */
    private static boolean isStoreComplete(String storeName)
    {
        boolean complete = true;
        try
        {
            recordStore = RecordStore.openRecordStore(storeName, false);
            byte bytes[] = new byte[recordStore.getRecordSize(1)];
            recordStore.getRecord(1, bytes, 0);
            if(bytes[0] == 1)
                complete = false;
            recordStore.closeRecordStore();
            return complete;
        }
        catch (RecordStoreFullException exception)
        {
            return complete;
        }
        catch (RecordStoreNotFoundException exception)
        {
            return complete;
        }
        catch (RecordStoreException exception)
        {
            return complete;
        }
    }
    /**
     * All deletions share one try, so an exception skips the stores after it.
     */
    private static void deleteIncompleteStores()
    {
        try
        {
            if(hasClassicLevels && !isStoreComplete("LC"))
            {
                RecordStore.deleteRecordStore("LC");
                hasClassicLevels = false;
            }
            if(hasSalvoLevels && !isStoreComplete("LS"))
            {
                RecordStore.deleteRecordStore("LS");
                hasSalvoLevels = false;
            }
            if(hasSalvoSave && !isStoreComplete("GS"))
            {
                RecordStore.deleteRecordStore("GS");
                hasSalvoSave = false;
            }
            if(hasClassicSave && !isStoreComplete("GC"))
            {
                RecordStore.deleteRecordStore("GC");
                hasClassicSave = false;
            }
            if(hasTwoPlayerSalvoSave && !isStoreComplete("GSM"))
            {
                RecordStore.deleteRecordStore("GSM");
                hasTwoPlayerSalvoSave = false;
            }
            if(hasTwoPlayerClassicSave && !isStoreComplete("GCM"))
            {
                RecordStore.deleteRecordStore("GCM");
                hasTwoPlayerClassicSave = false;
            }
        }
        catch (RecordStoreNotFoundException exception) {
        }
        catch (RecordStoreException exception) {
        }
    }
    /**
     * This returns -1 when exists is false and 0 when reading fails. Otherwise it returns the
     * first value read from record 2.
     */
    private static int readStoreInt(String storeName, boolean exists)
    {
        // In saveGame's layout, record 2 holds currentLevel.
        if(exists)
        {
            readPosition = 2;
            int value = 0;
            try
            {
                recordStore = RecordStore.openRecordStore(storeName, false);
                value = readInt();
                recordStore.closeRecordStore();
                return value;
            }
            catch (RecordStoreNotOpenException exception)
            {
                return value;
            }
            catch (InvalidRecordIDException exception)
            {
                return value;
            }
            catch (RecordStoreException exception)
            {
                return value;
            }
        } else
        {
            return -1;
        }
    }
    /**
     * The two-player stores are read, but their values are not kept.
     */
    private static void loadSavedLevels()
    {
        bestClassicLevel = readStoreInt("LC", hasClassicLevels);
        bestSalvoLevel = readStoreInt("LS", hasSalvoLevels);
        savedClassicLevel = readStoreInt("GC", hasClassicSave);
        savedSalvoLevel = readStoreInt("GS", hasSalvoSave);
        readStoreInt("GCM", hasTwoPlayerClassicSave);
        readStoreInt("GSM", hasTwoPlayerSalvoSave);
    }
    /**
     * Sets enemyWeapon for the computer's turn and, for special actions, also enemyTargetRow and
     * enemyTargetCol; startAiTurn calls it.
     */
    private static void chooseAiAction()
    {
        int action;
        Random chanceRandom = new Random(System.currentTimeMillis());
        // The special action is tried only with salvoMode set, no -101 cell on the board,
        // enemyCooldown at or below 0, and a roll of 0..99 below aiChances[currentLevel].
        if(salvoMode && !hasCellValue(-101) && enemyCooldown <= 0 && Math.abs(chanceRandom.nextInt() % 100) < aiChances[currentLevel])
        {
            // With lastPlayerWeapon 4 and a positive enemyAmmo[5], action 5 is chosen directly.
            if(lastPlayerWeapon != 4 || enemyAmmo[5] <= 0)
            {
                byte candidateCount = 0;
                int candidates[] = new int[6];
                int weights[] = new int[6];
                // Types 1..4 become candidates when their enemyAmmo count is positive. Each
                // one starts with the weight shipPoints[type - 1].
                for(byte type = 1; type <= 4; type++)
                    if(enemyAmmo[type] > 0)
                    {
                        candidates[candidateCount] = type;
                        weights[candidateCount] = shipPoints[type - 1];
                        candidateCount++;
                    }

                if(candidateCount > 0)
                {
                    int totalWeight = 0;
                    int targetRows[] = new int[6];
                    int targetCols[] = new int[6];
                    byte ship = 0;
                    int score = 0;
                    int j;
                    int runningWeight;
                    for(j = 0; j < candidateCount; j++)
                    {
                        // Action types map to the ship that carries them, the reverse of
                        // weaponOfShip: 1 to ship 4 with a 3x3 area, 2 to ship 1 and 3 to ship 2
                        // with lines, and 4 to ship 3 with a 5x5 area.
                        switch(candidates[j])
                        {
                        case 1:
                            score = findBestArea(3, 3);
                            ship = 4;
                            break;

                        case 2:
                            score = findBestLine(2);
                            ship = 1;
                            break;

                        case 3:
                            score = findBestLine(3);
                            ship = 2;
                            break;

                        case 4:
                            score = findBestArea(5, 5);
                            ship = 3;
                            break;
                        }
                        // When an evaluation returns 0 the candidate is dropped by shifting the
                        // others down, and j is stepped back so the shifted entry is evaluated
                        // next.
                        if(score == 0)
                        {
                            for(int k = j + 1; k < candidateCount; k++)
                            {
                                candidates[k - 1] = candidates[k];
                                weights[k - 1] = weights[k];
                            }

                            candidateCount--;
                            j--;
                        } else
                        {
                            // The bonus is 150 times shipLengths minus enemyShipHealth for the mapped
                            // ship. For example, ship index 4 with enemyShipHealth 2 adds (5 - 2) *
                            // 150 = 450.
                            weights[j] += score + (shipLengths[ship] - enemyShipHealth[ship]) * 150;
                            targetRows[j] = enemyTargetRow;
                            targetCols[j] = enemyTargetCol;
                            totalWeight += weights[j];
                        }
                    }

                    Random random = new Random(System.currentTimeMillis());
                    // This is a weighted pick. The roll is 1..totalWeight; the first candidate
                    // whose running weight total reaches the roll wins and takes the cursor cell saved
                    // for it. With every candidate dropped the roll is 0 and nothing is picked.
                    int roll = candidateCount > 0 ? Math.abs(random.nextInt() % totalWeight) + 1 : 0;
                    runningWeight = 0;
                    for(int i = 0; i < candidateCount && roll > runningWeight; i++)
                    {
                        runningWeight += weights[i];
                        if(roll <= runningWeight)
                        {
                            enemyWeapon = candidates[i];
                            enemyTargetRow = targetRows[i];
                            enemyTargetCol = targetCols[i];
                        }
                    }
                }
                if(candidateCount <= 0)
                    enemyWeapon = 0;
                return;
            }
            action = 5;
        } else
        {
            // 0 is the plain shot; startAiTurn then picks its cell.
            action = 0;
        }
        enemyWeapon = action;
    }
    private static int cellScore(int row, int col)
    {
        // Values -9 and above score value + 9, so -9 gives 0 and 0 gives 9. Anything lower, the
        // markers included, scores 0.
        short value = aiTargetMap[row][col];
        int score = 0;
        if(value >= -9)
            score = value + 9;
        return score;
    }
    /**
     * Tries every centre where the block fits, sums cellScore over the block and picks at random
     * among the best sums. A 3x3 block has 64 centres and a 5x5 block 36; an untouched board
     * scores 9 per cell, so 81 for 3x3.
     */
    private static int findBestArea(int height, int width)
    {
        int bestScore = -100;
        int halfHeight = height / 2;
        int halfWidth = width / 2;
        int rowEnd = 10 - halfHeight;
        int colEnd = 10 - halfWidth;
        int candidateRows[] = new int[rowEnd * colEnd];
        int candidateCols[] = new int[rowEnd * colEnd];
        byte candidateCount = 0;
        int centreRow = halfHeight;
        Random random = new Random(System.currentTimeMillis());
        do
        {
            if(centreRow >= rowEnd)
                break;
            for(int centreCol = halfWidth; centreCol < colEnd; centreCol++)
            {
                int sum = 0;
                int col = centreCol - halfWidth;
                do
                {
                    if(col > centreCol + halfWidth)
                        break;
                    int row = centreRow - halfHeight;
                    do
                    {
                        if(row > centreRow + halfHeight)
                            break;
                        sum += cellScore(row, col);
                        row++;
                    } while(true);
                    col++;
                } while(true);
                if(sum > bestScore)
                {
                    candidateRows[0] = centreRow;
                    candidateCols[0] = centreCol;
                    candidateCount = 1;
                    bestScore = sum;
                } else
                if(sum == bestScore)
                {
                    candidateRows[candidateCount] = centreRow;
                    candidateCols[candidateCount] = centreCol;
                    candidateCount++;
                }
            }

            centreRow++;
        } while(true);
        // The first centre's sum is at least 0, which beats -100, so there is at least one
        // candidate here.
        int pick = Math.abs(random.nextInt());
        pick %= candidateCount;
        enemyTargetRow = candidateRows[pick];
        enemyTargetCol = candidateCols[pick];
        return bestScore;
    }
    private static int findBestLine(int weapon)
    {
        int bestLength = 0;
        int bestLines[] = new int[10];
        byte bestCount = 0;
        int bestScore = 0;
        byte line = 0;
        do
        {
            if(line >= 10)
                break;
            int length = 0;
            int score = 0;
            // With weapon == 3 each row is scanned from column 9 leftwards until a -101 or -100 cell.
            // Otherwise each column is scanned from row 0 down. The longest run wins, then the
            // higher score, and full ties are collected.
            if(weapon == 3)
            {
                short rowCells[] = aiTargetMap[line];
                for(int col = 9; col >= 0 && (rowCells[col] != -101 && rowCells[col] != -100); col--)
                {
                    score += cellScore(line, col);
                    // With enemyAmmo[2] above 0, each cell adds line - 9: nothing on row 9 and -9
                    // per cell on row 0.
                    if(enemyAmmo[2] > 0)
                        score += line - 9;
                    length++;
                }

            } else
            {
                for(int row = 0; row < 10 && (aiTargetMap[row][line] != -101 && aiTargetMap[row][line] != -100); row++)
                {
                    score += cellScore(row, line);
                    // With enemyAmmo[3] above 0, each cell subtracts the column index, which
                    // favours low columns.
                    if(enemyAmmo[3] > 0)
                        score -= line;
                    length++;
                }

            }
            if(length > bestLength)
            {
                bestLength = length;
                bestScore = score;
                bestLines[0] = line;
                bestCount = 1;
            } else
            if(length == bestLength)
            {
                if(score > bestScore)
                {
                    bestScore = score;
                    bestLines[0] = line;
                    bestCount = 1;
                } else
                if(score == bestScore)
                {
                    bestLines[bestCount] = line;
                    bestCount++;
                }
            }
            line++;
        } while(true);
        if(bestLength > 0)
        {
            Random random = new Random(System.currentTimeMillis());
            int pick = Math.abs(random.nextInt() % bestCount);
            if(weapon == 3)
            {
                if(bestCount == 1)
                    enemyTargetRow = bestLines[0];
                else
                if(bestCount > 1)
                    enemyTargetRow = bestLines[pick];
                // The column comes from findShipInRow, which in mode 3 scans playerBoard on the
                // row just chosen.
                enemyTargetCol = findShipInRow();
            } else
            {
                if(bestCount == 1)
                    enemyTargetCol = bestLines[0];
                else
                if(bestCount > 1)
                    enemyTargetCol = bestLines[pick];
                // The row is the first occupied cell of the column, where the column shot will
                // stop.
                enemyTargetRow = countEmptyRows(playerBoard, enemyTargetCol);
            }
            return bestScore;
        } else
        {
            return 0;
        }
    }
    private static boolean hasCellValue(int value)
    {
        for(int row = 0; row < 10; row++)
        {
            for(int col = 0; col < 10; col++)
                if(aiTargetMap[row][col] == value)
                    return true;
        }
        return false;
    }

    /**
     * Prepares the computer's shot: chooseAiAction picks the action, and a plain shot then takes
     * its cell from aiTargetMap.
     */
    private static void
    startAiTurn() {
        chooseAiAction();
        Random random = new Random(System.currentTimeMillis());
        // Any special action starts a two-turn cooldown; action 5 first moves one unhit ship.
        if (enemyWeapon >= 1 && enemyWeapon <= 5) {
            if (enemyWeapon == 5) {
                relocateShip();
            }

            enemyCooldown = 2;
        }

        // A roll of 0..99 above the level's random chance picks the best-valued cell; at level 0
        // in hunt mode, rolls 61..99 do so.
        if (enemyWeapon == 0) {
            if (Math.abs(random.nextInt() % 100)
                    > (aiHuntMode ? huntRandomChance : chaseRandomChance)[currentLevel]) {
                findMaxValue(aiTargetMap);
                pickMaxTarget();
            } else {
                pickRandomTarget();
            }
        }

        aiTurnReady = true;
    }

    // Slot in the weapon arrays that belongs to a ship type.
    private static int weaponOfShip(int shipType) {
        int mapped;
        // Ship 0 (length 2) carries slot 5 and ship 4 (length 5) carries slot 1; any other value
        // returns slot 0.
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
                return 0;
        }

        return mapped;
    }

    /**
     * Resolves one shot on one cell. It marks the board, records hits, updates streaks,
     * multipliers, scores and health, and draws misses and sunk ships into the graphics passed in.
     */
    private static void fireAt(Graphics gfx, short[][] board, int tx, int ty) {
        int[] hitLengths;
        int[] rows;
        int[] cols;
        boolean[] vertical;
        // Mode 2 shoots at the fleet in enemyShipHealth/enemyShipRows/enemyShipCols/enemyShipVertical; every other mode
        // shoots at the fleet in playerShipHealth/playerShipRows/playerShipCols/playerShipVertical.
        if (gameMode == 2) {
            hitLengths = enemyShipHealth;
            rows = enemyShipRows;
            cols = enemyShipCols;
            vertical = enemyShipVertical;
        } else {
            hitLengths = playerShipHealth;
            rows = playerShipRows;
            cols = playerShipCols;
            vertical = playerShipVertical;
        }

        // Two-player shots are logged for the other side's review.
        if (twoPlayer) {
            historyX[historyCount] = tx;
            historyY[historyCount] = ty;
            ++historyCount;
        }

        short cell;
        // An empty cell becomes a miss; a cell already shot (-100 or -101) changes nothing.
        if ((cell = board[tx][ty]) == -1) {
            board[tx][ty] = -100;
            drawAnimationFrame(gfx, 14, 2, screenX(tx, ty) + 2, screenY(tx, ty) + 6);
            // Only the computer learns from its misses.
            if (gameMode == 3 && !twoPlayer) {
                markAiMiss(tx, ty);
            }

            hitStreak = 0;
            playerMultiplier = 1;
            enemyHitStreak = 0;
            enemyMultiplier = 1;
        } else {
            if (cell >= 0 && cell <= 4) {
                board[tx][ty] = -101;
                if (gameMode == 2) {
                    playerShotHit = true;
                    playerHitX[playerHitCount] = tx;
                    playerHitY[playerHitCount] = ty;
                    ++playerHitCount;
                    ++hitStreak;
                    enemyPenalty += 5;
                    // The multiplier grows from the second hit in a row, up to 5, and only with
                    // the plain shot (playerWeapon 0); a special weapon drops it back to 1, and a miss
                    // resets it.
                    if (playerMultiplier < 5 && playerWeapon == 0 && hitStreak > 1 && salvoMode) {
                        ++playerMultiplier;
                    } else if (playerWeapon != 0) {
                        playerMultiplier = 1;
                    }
                } else {
                    enemyShotHit = true;
                    enemyHitX[enemyHitCount] = tx;
                    enemyHitY[enemyHitCount] = ty;
                    ++enemyHitCount;
                    ++enemyHitStreak;
                    playerPenalty += 5;
                    if (enemyMultiplier < 5
                            && enemyWeapon == 0
                            && enemyHitStreak > 1
                            && salvoMode
                            && twoPlayer) {
                        ++enemyMultiplier;
                    } else if (enemyWeapon != 0) {
                        enemyMultiplier = 1;
                    }

                    if (!twoPlayer) {
                        markAiHit(tx, ty);
                    }
                }

                // hitLengths is the targeted fleet's health; at 0 the ship has sunk.
                --hitLengths[cell];
                if (hitLengths[cell] == 0) {
                    currentShip = cell;
                    int slot = weaponOfShip(cell);
                    if (gameMode == 2) {
                        playerSankShip = true;
                        // Sinking a ship takes away the weapon that ship carried from its side.
                        enemyAmmo[slot] = 0;
                        // Sink score is sinkPoints[cell] plus hitPoints[cell] times the
                        // multiplier; sinking ship 4 at multiplier 3 gives 25 + 4 * 3 = 37.
                        playerPoints = playerPoints + sinkPoints[cell] + hitPoints[cell] * playerMultiplier;
                        ++playerSinks;
                    } else {
                        ++enemySinks;
                        enemySankShip = true;
                        // weaponLost keeps whether the weapon still had ammunition at the moment its
                        // ship sank.
                        weaponLost[slot] = playerAmmo[slot] > 0;
                        playerAmmo[slot] = 0;
                        if (twoPlayer) {
                            enemyPoints = enemyPoints + sinkPoints[cell] + hitPoints[cell] * enemyMultiplier;
                            enemyRoundPoints = enemyRoundPoints + sinkPoints[cell] + hitPoints[cell] * enemyMultiplier;
                        } else {
                            markAiSunkShip(cell);
                        }
                    }

                    newlySunk[newlySunkCount] = cell;
                    ++newlySunkCount;
                    drawShip(gfx, cell, rows[cell], cols[cell], vertical[cell], false);
                } else {
                    currentShip = cell;
                    if (gameMode == 2) {
                        // A hit that does not sink scores hitPoints[cell] times the multiplier;
                        // hitting ship 0 at multiplier 2 gives 12 * 2 = 24.
                        playerPoints += hitPoints[cell] * playerMultiplier;
                        playerHitPoints += hitPoints[cell] * playerMultiplier;
                    } else if (gameMode == 3) {
                        enemyPoints += hitPoints[cell] * enemyMultiplier;
                        enemyRoundPoints += hitPoints[cell] * enemyMultiplier;
                    }
                }
            }
        }
    }

    private static void fireWithPattern(Graphics gfx, short[][] board, int tx, int ty, int weapon) {
        int i;
        int j;
        int row;
        switch (weapon) {
            case 0:
                fireAt(gfx, board, tx, ty);
                break;
            case 1:
                for (i = tx - 1; i <= tx + 1; ++i) {
                    for (j = ty - 1; j <= ty + 1; ++j) {
                        fireAt(gfx, board, i, j);
                    }
                }
                break;
            case 2:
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
                    for (j = 9; j >= ty; --j) {
                        fireAt(gfx, board, tx, j);
                    }
                }
                break;
            case 4:
                // Weapon 4 fires nothing; in two-player mode 3 it flags every cell of each ship
                // found near the target with 100 and leaves hunt mode.
                if (gameMode == 3 && twoPlayer) {
                    markNeighborTypes(board, tx, ty);

                    for (i = 0; i <= 4; ++i) {
                        if (radarShips[i]) {
                            j = shipLengths[i];
                            row = playerShipRows[i];

                            // A vertical ship advances along the first index, a horizontal one
                            // along the second.
                            for (int pos = playerShipCols[i];
                                 j > 0;
                                 --j) {
                                if (playerShipVertical[i]) {
                                    if (aiTargetMap[row][pos] > -100) {
                                        aiTargetMap[row][pos] = 100;
                                    }

                                    ++row;
                                } else {
                                    if (aiTargetMap[row][pos] > -100) {
                                        aiTargetMap[row][pos] = 100;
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
        boolean playerAllSunk = true;
        boolean enemyAllSunk = true;

        for (int i = 0; i <= 4 && (playerAllSunk || enemyAllSunk); ++i) {
            playerAllSunk = playerAllSunk && playerShipHealth[i] == 0;
            enemyAllSunk = enemyAllSunk && enemyShipHealth[i] == 0;
        }

        // enemyFleetSunk reports only the fleet counted in enemyShipHealth.
        enemyFleetSunk = enemyAllSunk;
        return playerAllSunk || enemyAllSunk;
    }

    private static boolean stepBoardSlide(boolean unused) {
        // Each call costs 10; while the slide lasts frames run with no delay, and running out
        // restores the 20 ms delay.
        slideX -= 10;
        if (slideX <= 0) {
            slideX = 0;
            frameDelay = 20;
            return false;
        } else {
            frameDelay = 0;
            return true;
        }
    }

    private static void drawShips(Graphics gfx, boolean sunkOnly) {
        int[] rows = playerShipRows;
        int[] cols = playerShipCols;
        int[] health = playerShipHealth;
        boolean[] vertical = playerShipVertical;
        if ((!twoPlayer && gameMode != 3 || twoPlayer && activeSide == 1)
                && (twoPlayer || gameMode != 0)
                && (twoPlayer || gameMode != 2 || sunkOnly)) {
            rows = enemyShipRows;
            cols = enemyShipCols;
            health = enemyShipHealth;
            vertical = enemyShipVertical;
        }

        for (int ship = 0; ship <= 4; ++ship) {
            if (rows[ship] != -1
                    && (!sunkOnly || health[ship] == 0)) {
                drawShip(gfx, ship, rows[ship], cols[ship], vertical[ship], false);
            }
        }
    }

    private static void drawMarkedCells(Graphics gfx) {
        short[][] board = null;
        if (!twoPlayer) {
            if (gameMode != 3 && gameMode != 8 && gameMode != 0) {
                if (gameMode != 2) {
                    return;
                }

                board = enemyBoard;
            } else {
                board = playerBoard;
            }
        } else if (gameMode != 8 && (gameMode != 0 || needsScreenClear)) {
            if (activeSide == 0) {
                board = enemyBoard;
            } else if (activeSide == 1) {
                board = playerBoard;
            }
        } else {
            if (activeSide == 0) {
                board = playerBoard;
            } else if (activeSide == 1) {
                board = enemyBoard;
            }
        }

        for (int row = 0; row < 10; ++row) {
            for (int col = 0; col < 10; ++col) {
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
        gfx.fillRect(153, 411,
                progressPercent * progressBarWidth / 100 - 1, 1);
    }

    private static void drawSoftKeys(Graphics gfx) {
        if (!boardSliding || screenState == 1) {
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
                    drawAlignedText(gfx, 0, rightSoftLabel, 283, 398, 24);
                }
            }
        }
    }

    private static void setSoftKeyLabels(String left, String right) {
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
        rightSoftLabel = right;
    }

    private static void drawScorePanel(Graphics gfx, int[] shipStates) {
        int panelHeight = getFrameValue(14, 7, 4);
        drawAnimationFrame(gfx, 14, 7, 2, 393 - panelHeight - 2);

        for (int ship = 0; ship < 5; ++ship) {
            for (int segment = 0; segment < shipLengths[ship] - shipStates[ship]; ++segment) {
                drawAnimationFrame(gfx, 16, 0, 5 + 15 * segment,
                        ship * 18 + 393 - panelHeight - 4);
            }
        }

        drawAnimationFrame(gfx, 12, gameMode == 2 ? playerAdmiral : enemyAdmiral, 352 - (getFrameValue(12, 0, 3) + 2), 1);
        String scoreText = "";
        if (gameMode == 2) {
            scoreText = "" + playerPoints;
        } else if (twoPlayer && gameMode == 3) {
            scoreText = "" + enemyPoints;
        }

        drawAlignedText(gfx, 0, scoreText, 349, 40, 24);
        if (demoMode) {
            if (blinkTimer % 10L >= 0L && blinkTimer % 10L <= 4L) {
                drawAlignedText(gfx, 0, messageTexts[48], 349, 55, 24);
            }
        }
    }

    private static void drawMenuPanel(Graphics gfx, int x, int y) {
        if (screenState == 2 || screenState == 9 || screenState == 13) {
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
        drawMenuPanel(gfx, 42, 121);
    }

    private static void drawTitleWithLogo(Graphics gfx) {
        drawTitle(gfx);
        drawSpriteFrame(gfx, 9, 1, 7, 0);
    }

    private static void drawFramedBox(Graphics gfx, int type, int x, int y, int w, int h) {
        int cornerWidth = getFrameValue(type, 0, 3);
        int cornerHeight = getFrameValue(type, 0, 4);
        int edgeHeight = getFrameValue(type, 4, 4);
        int edgeWidth = getFrameValue(type, 5, 3);
        if (framedBoxWidth != w || framedBoxHeight != h || framedBoxWidth == 0 || framedBoxHeight == 0) {
            framedBoxWidth = w;
            framedBoxHeight = h;
            int topTiles = (w - cornerWidth * 2) / 10;
            int topRest = (w - cornerWidth * 2) % 10;
            int topX = 0;
            int sideTiles = (h - cornerHeight * 2) / 10;
            int sideRest = (h - cornerHeight * 2) % 10;
            int sideY = 0;
            boxSideImage = Image.createImage(edgeWidth, h - cornerHeight * 2);
            boxTopImage = Image.createImage(w - cornerWidth * 2, edgeHeight);
            Graphics sideGfx = boxSideImage.getGraphics();
            Graphics topGfx = boxTopImage.getGraphics();

            for (int tile = 0; tile < topTiles; ++tile) {
                drawAnimationFrame(topGfx, type, 4, topX, 0);
                topX += 10;
            }

            if (topRest != 0) {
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
        gfx.drawImage(boxTopImage, x + cornerWidth, y, 0);
        gfx.drawImage(boxTopImage, x + cornerWidth, y + h - edgeHeight, 0);
        gfx.drawImage(boxSideImage, x, y + cornerHeight, 0);
        gfx.drawImage(boxSideImage, x + w - edgeWidth, y + cornerHeight, 0);
    }

    private static void clampCamera() {
        switch (gameMode) {
            case 0:
            case 8:
                cameraX = easeTowards(cameraX, -screenX(cursorX + 3, cursorY) + 176);
                cameraY = easeTowards(cameraY, -screenY(cursorX, cursorY + 0) + 208);
                break;
            case 2:
                cameraX = easeTowards(cameraX, -screenX(aimX, aimY) + 176);
                cameraY = easeTowards(cameraY, -screenY(aimX, aimY) + 208);
                break;
            case 3:
                cameraX = easeTowards(cameraX, -screenX(enemyTargetRow, enemyTargetCol) + 176);
                cameraY = easeTowards(cameraY, -screenY(enemyTargetRow, enemyTargetCol) + 208);
                break;
            default:
                return;
        }

        boardOffsetX = cameraX >> 10;
        boardOffsetY = cameraY >> 10;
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
        if (baseY > 0) {
            if (screenState != 1 && gameMode != 4
                    && (gameMode != 2 || !reviewingShots)
                    && salvoMode) {
                gfx.setColor(0);
                gfx.fillRect(0, 0, 352, baseY);
            } else {
                baseY = 0;
                boardOffsetY = 0;
            }
        }

        gfx.drawImage(boardImage, baseX + boardOffsetX, baseY, 0);
    }

    private static int countPlacedShips() {
        int count = 0;
        int[] rows = twoPlayer && activeSide == 1 ? enemyShipRows : playerShipRows;

        for (int ship = 0; ship <= 4; ++ship) {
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
                ammo = playerAmmo;
                selected = playerWeapon;
                cooldown = playerCooldown;
                board = enemyBoard;
            } else {
                ammo = enemyAmmo;
                selected = enemyWeapon;
                cooldown = enemyCooldown;
                board = playerBoard;
            }

            weapon = selected;
            moveAimCursor(weapon);
            if ((inputBits & 8192) != 0 || (inputBits & 256) != 0) {
                if (ammo[weapon] > 0 && (weapon == 0 || cooldown <= 0)) {
                    short cell;
                    switch (weapon) {
                        case 0:
                            if ((cell = board[aimX][aimY]) != -101 && cell != -100) {
                                fired = true;
                            }
                            break;
                        case 1:
                            fired = true;
                            break;
                        case 2:
                            aimX = countEmptyRows(board, aimY);
                            enemyTargetRow = aimX;
                            fired = true;
                            break;
                        case 3:
                            aimY = findShipInRow();
                            if (gameMode == 3) {
                                enemyTargetCol = aimY;
                            }

                            fired = true;
                            break;
                        case 4:
                            markNeighborTypes(board, aimX, aimY);
                            fired = true;
                            break;
                        case 5:
                            currentShip = 0;
                            if (gameMode == 2) {
                                drawSpriteFrame(boardGraphics, 20, 0, 0, 0);
                                drawShips(boardGraphics, false);
                                afterPlacementMode = 3;
                                playerCooldown = 2;
                            } else {
                                drawSpriteFrame(boardGraphics, 20, 0, 0, 0);
                                drawShips(boardGraphics, false);
                                afterPlacementMode = 2;
                                enemyCooldown = 2;
                            }

                            setGameMode(8);
                            drawMarkedCells(boardGraphics);
                    }

                    if (weapon != 0 && weapon != 5) {
                        if (gameMode == 2) {
                            playerCooldown = 2;
                        } else {
                            enemyCooldown = 2;
                        }
                    }

                    if (weapon != 0) {
                        --ammo[weapon];
                    }

                    if (gameMode == 2) {
                        lastPlayerWeapon = weapon;
                    }
                }

                inputBits = 0;
            } else if ((inputBits & 32768) != 0 && salvoMode) {
                if (cooldown > 0) {
                    if (gameMode == 2) {
                        playerWeapon = 0;
                    } else {
                        enemyWeapon = 0;
                    }

                    returnState = gameMode;
                    messages[0] = new StringBuffer().append(messageTexts[21]).append(cooldown).append(messageTexts[22]).toString();
                    setGameMode(4);
                } else {
                    // Cycle to the next weapon that still has ammunition.
                    do {
                        // This only ends once a slot has ammunition; slot 0 is never decremented
                        // and weaponOfShip never yields 0, so it ends whenever slot 0 starts above
                        // zero.
                        if (gameMode == 2) {
                            weapon = (selected + 1) % 6;
                            playerWeapon = weapon;
                        } else {
                            weapon = (selected + 1) % 6;
                            enemyWeapon = weapon;
                        }

                        selected = weapon;
                    } while (ammo[selected] <= 0);

                    bannerDirty = true;
                    aimY = 5;
                    aimX = 5;
                }

                inputBits = 0;
            }
        }

        return fired;
    }

    private static void showTurnMessage() {
        messages[0] = new StringBuffer().append(messageTexts[30]).append(": ").toString();
        String name;
        if (gameMode == 2) {
            name = playerName;
        } else {
            name = enemyName;
        }

        messages[0] = new StringBuffer().append(messages[0]).append(name).toString();
        // returnState keeps the mode that was active when message screen 4 opened.
        returnState = gameMode;
        needsScreenClear = false;
        reviewingShots = true;
        setGameMode(4);
    }
	private static void paintState(Graphics g) {
		if (demoMode) {
			// the demo session ends after six minutes
			if (demoStartTime + 360000L < System.currentTimeMillis()) {
				inGame = false;
				returnState = 0;
				messages[0] = messageTexts[52];
				setScreen(5);
			}
			if (blinkTimer % 10L >= 0L && blinkTimer % 10L <= 4L)
				drawAlignedText(g, 0, messageTexts[48], 349, 30, 24);
		}
		int i;
		switch (gameMode) {
		case 0:
			drawMap(g, slideX, baseY, true);
			if (twoPlayer && boardSliding) {
				// stepBoardSlide is called once per frame and returns whether the transition needs
				// more frames. Placement input is ignored until it returns false.
				boardSliding = stepBoardSlide(activeSide == 1);
			} else {
				if (twoPlayer && activeSide == 1)
					drawHitMarks(g, playerHitX, playerHitY, playerHitCount);
				else
					drawHitMarks(g, enemyHitX, enemyHitY, enemyHitCount);
				// The first three tips are shown before placement in level 0 or in two-player.
				// Each one returns to mode 0 through returnState 0.
				if (tipIndex < 3 && (currentLevel == 0 || twoPlayer)) {
					returnState = 0;
					messages[0] = tipTexts[tipIndex];
					tipIndex++;
					setGameMode(4);
				} else
				if (countPlacedShips() == 5) {
					if (afterPlacementMode == 1) {
						// Level 0 adds tips 3 and 4 once countPlacedShips() reports all five ships.
						if (tipIndex < 5 && currentLevel == 0) {
							returnState = 0;
							messages[0] = tipTexts[tipIndex];
							tipIndex++;
							setGameMode(4);
						} else
						if (newWeaponIndex > 5 || currentLevel == 0 || !salvoMode) {
							setSoftKeyLabels(messageTexts[8], messageTexts[9]);
							if ((inputBits & 0x8000) != 0 || (inputBits & 0x2000) != 0 || (inputBits & 0x100) != 0) {
								newWeaponIndex = 1;
								if (twoPlayer && activeSide == 0) {
									activeSide = 1;
									cursorX = cursorY = 0;
									placingVertical = true;
									drawSpriteFrame(boardGraphics, 20, 0, 0, 0);
									if (enemyWins == 0 && playerWins == 0)
										tipIndex = 0;
									currentShip = 0;
									boardSliding = true;
									setSoftKeyLabels("", messageTexts[3]);
								} else {
									if (twoPlayer)
										drawSpriteFrame(boardGraphics, 20, 0, 0, 0);
									setGameMode(1);
								}
								inputBits = 0;
							} else
							if ((inputBits & 0x4000) != 0) {
								currentShip = 4;
								setGameMode(8);
								inputBits = 0;
							}
						} else {
							announceNewWeapon();
						}
					} else
					if (afterPlacementMode == 3) {
						if (twoPlayer) {
							drawSpriteFrame(boardGraphics, 20, 0, 0, 0);
							needsScreenClear = true;
							drawMarkedCells(boardGraphics);
						}
						setGameMode(3);
						boardSliding = true;
						afterPlacementMode = 1;
					} else
					if (afterPlacementMode == 2) {
						if (twoPlayer) {
							drawSpriteFrame(boardGraphics, 20, 0, 0, 0);
							needsScreenClear = true;
							drawMarkedCells(boardGraphics);
						}
						setGameMode(2);
						boardSliding = true;
						afterPlacementMode = 1;
					}
				} else {
					if (afterPlacementMode == 1 && !hasSeenTutorial)
						hasSeenTutorial = true;
					drawShipPreview(g, currentShip);
					moveCursor();
					if ((inputBits & 0x2000) != 0 || (inputBits & 0x100) != 0 || (inputBits & 0x8000) != 0) {
						if (twoPlayer && activeSide == 1) {
							// In two-player, side 1 keeps its ships in enemyBoard and
							// enemyShipRows/enemyShipCols/enemyShipVertical; otherwise they go in playerBoard and
							// playerShipRows/playerShipCols/playerShipVertical. A successful placement moves
							// on to the next ship index.
							if (tryPlaceShip(enemyBoard, enemyShipRows, enemyShipCols, enemyShipVertical, cursorX, cursorY, shipLengths, currentShip, placingVertical)) {
								drawShip(boardGraphics, currentShip, enemyShipRows[currentShip], enemyShipCols[currentShip], enemyShipVertical[currentShip], false);
								currentShip++;
							}
						} else
						if (tryPlaceShip(playerBoard, playerShipRows, playerShipCols, playerShipVertical, cursorX, cursorY, shipLengths, currentShip, placingVertical)) {
							drawShip(boardGraphics, currentShip, playerShipRows[currentShip], playerShipCols[currentShip], playerShipVertical[currentShip], false);
							currentShip++;
						}
						inputBits = 0;
					}
				}
			}
			drawSoftKeys(g);
			break;

		case 2:
			drawMap(g, slideX, baseY, !needsScreenClear);
			if (boardSliding) {
				boardSliding = stepBoardSlide(true);
			} else
			if (needsScreenClear) {
				showTurnMessage();
			} else
			if (reviewingShots) {
				drawHitMarks(g, enemyHitX, enemyHitY, enemyHitCount);
				try {
				if (blinkTimer % 10L > 0L && blinkTimer % 10L < 5L) {
					for (i = 0; i < historyCount; i++)
						drawCellOutline(g, historyX[i], historyY[i], 0, 0xee0000);

				}
				} catch (Exception exception) { }
				if ((inputBits & 0x2000) != 0 || (inputBits & 0x8000) != 0) {
					historyCount = 0;
					drawSpriteFrame(boardGraphics, 20, 0, 0, 0);
					slideX = 540;
					drawMarkedCells(boardGraphics);
					activeSide = 1;
					drawShips(boardGraphics, true);
					activeSide = 0;
					aimY = aimX = 5;
					reviewingShots = false;
					boardSliding = true;
					if (salvoMode && anyPositive(playerAmmo) && playerCooldown <= 0)
						setSoftKeyLabels(messageTexts[10], messageTexts[20]);
					else
						setSoftKeyLabels(messageTexts[10], "");
					inputBits = 0;
				} else {
					moveAimCursor(playerWeapon);
				}
			} else
			if (hasShownFireTipOne || !salvoMode || currentLevel != 0 && !twoPlayer) {
				drawHitMarks(g, playerHitX, playerHitY, playerHitCount);
				if (!locked) {
					locked = processInput();
					if (locked) {
						setSoftKeyLabels("", "");
						shotTick = 10;
					}
					drawAimIndicator(g, true);
				} else {
					locked = drawShotAnimation(g, aimX, aimY, playerWeapon);
					if (!locked) {
						if (salvoMode && anyPositive(playerAmmo) && playerCooldown <= 0)
							setSoftKeyLabels(messageTexts[10], messageTexts[20]);
						else
							setSoftKeyLabels(messageTexts[10], "");
						fireWithPattern(boardGraphics, enemyBoard, aimX, aimY, playerWeapon);
						if (playerShotHit && playerSankShip) {
							for (i = 0; i < newlySunkCount; i++) {
								messages[i] = (new StringBuffer()).append(" ").append(messageTexts[23]).append(shipNames[newlySunk[i]]).append(messageTexts[24]).toString();
								messageIndex++;
							}

							// Each sunk ship added one message and one to messageIndex, so this
							// leaves it on the last one. Mode 4 shows messages[messageIndex] and
							// counts down, so messages appear last to first and messages[0] is
							// seen last. messages holds five entries, so newlySunkCount must not
							// exceed five.
							messageIndex--;
							if (checkAllSunk()) {
								setGameMode(5);
								returnState = 5;
								messages[0] = (new StringBuffer()).append(messages[0]).append(messageTexts[25]).toString();
							} else
							if (playerWeapon == 0) {
								returnState = 2;
							} else {
								if (twoPlayer)
									needsScreenClear = true;
								returnState = 3;
								sinkEndsTurn = true;
							}
							setGameMode(4);
						}
						// Same turn rule for this side: a plain shot with playerShotHit keeps the
						// turn, anything else hands over to mode 3, and only plain shots decrement
						// playerCooldown.
						if ((!playerShotHit || playerWeapon != 0) && gameMode != 4) {
							if (playerWeapon == 0)
								playerCooldown--;
							if (gameMode == 2)
								missCount++;
							if (twoPlayer)
								needsScreenClear = true;
							setGameMode(3);
						}
						if (playerShotHit)
							playerShotHit = false;
					}
				}
			} else {
				hasShownFireTipOne = true;
				returnState = 2;
				messages[0] = tipTexts[6];
				setGameMode(4);
			}
			if (salvoMode && !locked && gameMode == 2 && !boardSliding)
				drawWeaponPanel(g, playerWeapon);
			// resumeMode records the mode the pause menu returns to. While a transition is
			// running, the mode is kept and only the press is consumed.
			if ((inputBits & 0x4000) != 0 && !locked && gameMode == 2) {
				resumeMode = gameMode;
				if (!boardSliding)
					setGameMode(6);
				drawMap(g, slideX, baseY, false);
				inputBits = 0;
			}
			if (!boardSliding)
				drawScorePanel(g, playerShipHealth);
			drawSoftKeys(g);
			break;

		case 3:
			drawMap(g, slideX, baseY, !needsScreenClear);
			if (boardSliding) {
				boardSliding = stepBoardSlide(false);
			} else
			if (needsScreenClear) {
				showTurnMessage();
			} else
			if (reviewingShots) {
				drawHitMarks(g, playerHitX, playerHitY, playerHitCount);
				try {
				if (blinkTimer % 10L > 0L && blinkTimer % 10L < 5L) {
					for (i = 0; i < historyCount; i++)
						drawCellOutline(g, historyX[i], historyY[i], 0, 0xee0000);

				}
				} catch (Exception exception) { }
				if ((inputBits & 0x2000) != 0 || (inputBits & 0x8000) != 0) {
					historyCount = 0;
					drawSpriteFrame(boardGraphics, 20, 0, 0, 0);
					slideX = 540;
					drawMarkedCells(boardGraphics);
					activeSide = 0;
					drawShips(boardGraphics, true);
					activeSide = 1;
					aimY = aimX = 5;
					reviewingShots = false;
					boardSliding = true;
					if (twoPlayer) {
						moveAimCursor(enemyWeapon);
						clampCamera();
					}
					if (salvoMode && anyPositive(enemyAmmo) && enemyCooldown <= 0)
						setSoftKeyLabels(messageTexts[10], messageTexts[20]);
					else
						setSoftKeyLabels(messageTexts[10], "");
					inputBits = 0;
				} else {
					moveAimCursor(enemyWeapon);
				}
			} else
			if (hasShownFireTipTwo || !salvoMode || !twoPlayer) {
				if (!twoPlayer && !hasShownEnemyTurnTip) {
					returnState = 3;
					messages[0] = tipTexts[7];
					hasShownEnemyTurnTip = true;
					setGameMode(4);
				} else {
					drawHitMarks(g, enemyHitX, enemyHitY, enemyHitCount);
					if (!locked) {
						if (twoPlayer) {
							locked = processInput();
							drawAimIndicator(g, true);
						} else
						if (!aiTurnReady) {
							startAiTurn();
						} else {
							aiTurnReady = false;
							locked = true;
						}
						if (locked) {
							setSoftKeyLabels("", "");
							shotTick = 10;
						}
					} else {
						// drawShotAnimation returns true while the shot animation is still
						// playing. The shot is applied only on the frame it returns false.
						locked = drawShotAnimation(g, enemyTargetRow, enemyTargetCol, enemyWeapon);
						if (!locked) {
							fireWithPattern(boardGraphics, playerBoard, enemyTargetRow, enemyTargetCol, enemyWeapon);
							if (twoPlayer) {
								if (salvoMode && anyPositive(enemyAmmo) && enemyCooldown <= 0)
									setSoftKeyLabels(messageTexts[10], messageTexts[20]);
								else
									setSoftKeyLabels(messageTexts[10], "");
							}
							if (enemyShotHit && enemySankShip) {
								if (twoPlayer) {
									for (int j = 0; j < newlySunkCount; j++) {
										messages[j] = (new StringBuffer()).append(messageTexts[23]).append(shipNames[newlySunk[j]]).append(messageTexts[24]).toString();
										messageIndex++;
									}

								} else {
									for (int k = 0; k < newlySunkCount; k++) {
										messages[k] = (new StringBuffer()).append(" ").append(messageTexts[26]).append(shipNames[newlySunk[k]]).toString();
										// The hint is appended only in single-player, with
										// salvoMode set and weaponLost true for the ship's mapped
										// index.
										if (!twoPlayer && salvoMode && weaponLost[weaponOfShip(newlySunk[k])])
											messages[k] = (new StringBuffer()).append(messages[k]).append(messageTexts[31]).append(weaponNames[weaponOfShip(newlySunk[k])]).toString();
										messageIndex++;
									}

								}
								messageIndex--;
								if (checkAllSunk()) {
									returnState = 5;
									if (twoPlayer)
										messages[0] = (new StringBuffer()).append(messages[0]).append(messageTexts[25]).toString();
									else
										messages[0] = (new StringBuffer()).append(messages[0]).append(messageTexts[27]).toString();
								} else
								if (enemyWeapon == 0) {
									returnState = 3;
								} else {
									if (twoPlayer)
										needsScreenClear = true;
									returnState = 2;
									sinkEndsTurn = true;
								}
								setGameMode(4);
							} else
							if (enemyWeapon == 4 && !twoPlayer) {
								messages[0] = messageTexts[28];
								returnState = 2;
								setGameMode(4);
							} else
							if (enemyWeapon == 5) {
								messages[0] = messageTexts[32];
								returnState = 2;
								setGameMode(4);
							}
							// A plain shot (action 0) that set enemyShotHit keeps the turn. A miss
							// or any other action passes it to mode 2, unless a message is already
							// queued in mode 4. Only plain shots count down enemyCooldown.
							if ((!enemyShotHit || enemyWeapon != 0) && gameMode != 4) {
								if (enemyWeapon == 0)
									enemyCooldown--;
								if (twoPlayer)
									needsScreenClear = true;
								setGameMode(2);
							}
							if (enemyShotHit)
								enemyShotHit = false;
							if (enemyWeapon != 0) {
								if (!twoPlayer)
									enemyAmmo[enemyWeapon]--;
								enemyWeapon = 0;
							}
							if (boardSliding)
								slideX = 540;
						}
					}
				}
			} else {
				hasShownFireTipTwo = true;
				returnState = 3;
				messages[0] = tipTexts[6];
				setGameMode(4);
			}
			if (salvoMode && twoPlayer && !locked && gameMode == 3 && !boardSliding)
				drawWeaponPanel(g, enemyWeapon);
			if ((inputBits & 0x4000) != 0 && !locked && gameMode == 3) {
				resumeMode = gameMode;
				if (!boardSliding)
					setGameMode(6);
				inputBits = 0;
			}
			if (twoPlayer) {
				if (!boardSliding)
					drawScorePanel(g, enemyShipHealth);
			} else
			if (!boardSliding)
				drawScorePanel(g, playerShipHealth);
			drawSoftKeys(g);
			break;

		// One-shot setup. Outside two-player the opponent's ships are placed now, and playerFirst
		// chooses whether mode 2 or mode 3 opens the match. The board is then drawn into
		// boardGraphics.
		case 1:
			loadingScreen = false;
			baseY = slideX = 0;
			if (!twoPlayer)
				placeShipsRandomly();
			else
				needsScreenClear = true;
			if (playerFirst) {
				setGameMode(2);
			} else {
				setGameMode(3);
				boardSliding = true;
			}
			drawSpriteFrame(boardGraphics, 20, 0, 0, 0);
			drawShips(boardGraphics, false);
			drawMarkedCells(boardGraphics);
			break;

		case 4:
			drawMap(g, slideX, baseY, false);
			drawMessageBox(g, messages[messageIndex]);
			if ((inputBits & 0x2000) != 0 || (inputBits & 0x8000) != 0 || (inputBits & 0x100) != 0) {
				if (messageIndex > 0) {
					messageIndex--;
				} else {
					sinkEndsTurn = false;
					messageIndex = newlySunkCount = 0;
					if (returnState == 0) {
						newWeaponIndex++;
						hasAlert = false;
					}
					// returnState holds the mode to enter once the last message is dismissed, so
					// every path that sets it before switching to mode 4 picks where play resumes.
					// A value of 0 also counts as a finished tip and bumps newWeaponIndex.
					setGameMode(returnState);
					if (playerSankShip)
						playerSankShip = false;
					if (enemySankShip)
						enemySankShip = false;
				}
				inputBits = 0;
			}
			drawSoftKeys(g);
			break;

		case 10:
			drawInfoPanel(g);
			drawSoftKeys(g);
			if ((inputBits & 0x100) != 0 || (inputBits & 0x2000) != 0 || (inputBits & 0x8000) != 0) {
				if (!twoPlayer && enemyFleetSunk && currentLevel < 9) {
					if (!demoMode)
						currentLevel++;
					playerPenalty = enemyPenalty = 0;
					playerMultiplier = enemyMultiplier = 1;
					saveMode = 0;
					startSaveThread();
					if (demoMode) {
						returnState = 1;
						messages[0] = messageTexts[49];
						setScreen(5);
					} else {
						setScreen(1);
					}
				} else
				if (twoPlayer) {
					setGameMode(11);
				} else {
					deleteSavedGame();
					inGame = false;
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
				if (progressPercent == 0 && !isSaving) {
					saveMode = 1;
					startSaveThread();
				}
			}
			// Leaves only after saving has finished. menuSelection 2 goes to screen 0 and 3 to screen
			// 4; other values stay in this mode.
			if (progressPercent == 100 && !isSaving) {
				if (menuSelection == 2) {
					inGame = false;
					setScreen(0);
				} else
				if (menuSelection == 3)
					setScreen(4);
			}
			break;

		// Records the outcome in playerWins when enemyFleetSunk is set, or in enemyWins for a
		// two-player loss, then moves to mode 10.
		case 5:
			if (enemyFleetSunk)
				playerWins++;
			else
			if (twoPlayer)
				enemyWins++;
			setGameMode(10);
			break;

		case 6:
			drawMap(g, slideX, baseY, false);
			drawMenuScreen(g);
			drawSoftKeys(g);
			break;

		case 7:
			drawMessageBox(g, messages[0]);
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
			menuPage = 3;
			pauseOptionsOpen = true;
			break;

		case 8:
			drawMap(g, slideX, baseY, true);
			if (boardSliding) {
				if (twoPlayer)
					boardSliding = stepBoardSlide(activeSide == 1);
				else
					boardSliding = stepBoardSlide(false);
			} else {
				if (twoPlayer && activeSide == 1) {
					drawHitMarks(g, playerHitX, playerHitY, playerHitCount);
					cursorX = enemyShipRows[currentShip];
					cursorY = enemyShipCols[currentShip];
					placingVertical = enemyShipVertical[currentShip];
				} else {
					drawHitMarks(g, enemyHitX, enemyHitY, enemyHitCount);
					cursorX = playerShipRows[currentShip];
					cursorY = playerShipCols[currentShip];
					placingVertical = playerShipVertical[currentShip];
				}
				drawShipPreview(g, currentShip);
				if (afterPlacementMode == 1 && !hasSeenTutorial)
					hasSeenTutorial = true;
				if (!hasShownLiftTipOne && activeSide == 0) {
					returnState = 8;
					messages[0] = tipTexts[5];
					tipIndex = 5;
					hasShownLiftTipOne = true;
					setGameMode(4);
				} else
				if (!hasShownLiftTipTwo && activeSide == 1) {
					returnState = 8;
					messages[0] = tipTexts[5];
					tipIndex = 5;
					hasShownLiftTipTwo = true;
					setGameMode(4);
				} else
				if ((inputBits & 4) != 0 || (inputBits & 0x80) != 0) {
					currentShip--;
					if (currentShip < 0)
						currentShip = 4;
					inputBits = 0;
				} else
				if ((inputBits & 8) != 0 || (inputBits & 0x200) != 0) {
					currentShip++;
					if (currentShip > 4)
						currentShip = 0;
					inputBits = 0;
				} else
				if ((inputBits & 0x2000) != 0 || (inputBits & 0x100) != 0 || (inputBits & 0x8000) != 0) {
					if (twoPlayer && activeSide == 1) {
						if (enemyShipHealth[currentShip] == shipLengths[currentShip]) {
							clearShip(enemyBoard, enemyShipRows[currentShip], enemyShipCols[currentShip], enemyShipVertical[currentShip]);
							enemyShipRows[currentShip] = -1;
							enemyShipCols[currentShip] = -1;
							setGameMode(0);
							drawSpriteFrame(boardGraphics, 20, 0, 0, 0);
						}
					} else {
						if (playerShipHealth[currentShip] == shipLengths[currentShip]) {
							clearShip(playerBoard, playerShipRows[currentShip], playerShipCols[currentShip], playerShipVertical[currentShip]);
							playerShipRows[currentShip] = -1;
							playerShipCols[currentShip] = -1;
							setGameMode(0);
							drawSpriteFrame(boardGraphics, 20, 0, 0, 0);
						}
					}
					if (twoPlayer || playerShipHealth[currentShip] == shipLengths[currentShip]) {
						drawSpriteFrame(boardGraphics, 20, 0, 0, 0);
						drawShips(boardGraphics, false);
						drawMarkedCells(boardGraphics);
					}
					inputBits = 0;
				} else
				if ((inputBits & 0x4000) != 0) {
					if (twoPlayer && activeSide == 1) {
						if (enemyWeapon == 5) {
							enemyAmmo[5]++;
							enemyCooldown = 0;
						}
						if (afterPlacementMode == 1) {
							tipIndex = 5;
							setGameMode(0);
						} else {
							historyCount = 0;
							reviewingShots = true;
							setGameMode(3);
						}
					} else {
						// Backing out with action 5 selected adds one back to playerAmmo[5] and
						// clears playerCooldown.
						if (playerWeapon == 5) {
							playerAmmo[5]++;
							playerCooldown = 0;
						}
						if (!twoPlayer && afterPlacementMode == 1) {
							tipIndex = 5;
							setGameMode(1);
						} else
						if (twoPlayer && afterPlacementMode == 1) {
							tipIndex = 5;
							setGameMode(0);
						} else {
							historyCount = 0;
							if (twoPlayer)
								reviewingShots = true;
							setGameMode(2);
						}
					}
					boardSliding = true;
					inputBits = 0;
				}
			}
			drawSoftKeys(g);
			break;

		case 11:
			drawMessageBox(g, messageTexts[35]);
			drawSoftKeys(g);
			if ((inputBits & 0x4000) != 0) {
				inGame = false;
				setScreen(0);
			} else
			if ((inputBits & 0x8000) != 0 || (inputBits & 0x2000) != 0 || (inputBits & 0x100) != 0) {
				currentLevel++;
				playerPenalty = enemyPenalty = 0;
				playerMultiplier = enemyMultiplier = 1;
				setScreen(1);
			} else {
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
    private static int findShipInRow() {
        int index;
        if (gameMode == MODE_PLAYER_TURN) {
          for (index = 0; index < 9 && enemyBoard[aimX][index] == -1; index++)
            ;
        } else {
          for (index = 9; index > 0 && playerBoard[enemyTargetRow][index] == -1; index--)
            ;
        }

        return index;
    }
    /**
     * Counts the number of empty cells starting from the top row in a single column.
     */
    private static int countEmptyRows(short[][] board, int col) {
        int row;
        for (row = 0; row < 9 && board[row][col] == -1; row++)
          ;
        return row;
    }
    /**
     * Marks which cell values 0 to 4 occur in the 4x4 block around the given cell.
     */
    private static void markNeighborTypes(short[][] board, int row, int col) {
        radarShips = new boolean[5];
        for (int r = row - 2; r < row - 2 + 4; r++)
          for (int c = col - 2; c < col - 2 + 4; c++) {
            short value = board[r][c];
            if (value >= 0 && value <= 4) {
              radarShips[value] = true;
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
    private static boolean drawImpact(Graphics graphics, int row, int col, boolean spread) {
        int x = screenX(row, col);
        int y = screenY(row, col);
        if (!spread) {
            int emptyDx = 2;
            int emptyDy = -37;
            int occupiedDx = 3;
            int occupiedDy = -4;
            int occupied;
            if (gameMode == 2) {
                occupied = enemyBoard[aimX][aimY] != -1 && enemyBoard[aimX][aimY] != -100 ? 1 : 0;
            } else {
                occupied = playerBoard[row][col] != -1 && playerBoard[row][col] != -100 ? 1 : 0;
                emptyDx += 3;
                emptyDy += 3;
                occupiedDx++;
                occupiedDy -= 5;
            }

            // Once drawAnimationStep reports the step finished, the final mark is drawn. An
            // occupied cell gets sprite id 80 + row * 10 + col (80 to 179 on a 10x10 board); an
            // empty one gets sprite 14, frame 2.
            if (!drawAnimationStep(graphics, occupied, x + (occupied == 0 ? emptyDx : occupiedDx), y + (occupied == 0 ? emptyDy : occupiedDy))) {
                if (occupied == 1) {
                    drawAnimationFrame(graphics, 80 + row * 10 + col, Math.abs(new Random(System.currentTimeMillis())
                            .nextInt()
                            % 2) + 2, screenX(row, col) + 13, screenY(row, col) - 15);
                } else {
                    drawAnimationFrame(graphics, 14, 2, screenX(row, col) + 2, screenY(row, col) + 6);
                }

                effectActive = false;
                return false;
            }

            if (!effectActive) {
                if (occupied == 1) {
                    if (vibrationOn) {
                        vibrateDevice(300);
                    }
                } else if (gameMode == 2) {
                    (new Thread() {
                        public final void run() {
                            try {
                                sleep(1200L);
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
            effectTimer++;
            int step = 0;

            for (int dRow = -1; dRow <= 1; dRow++) {
                for (int dCol = -1; dCol <= 1; dCol++) {
                    // each cell starts after its own pseudo-random delay of up to 17 ticks
                    if (effectTimer > Math.abs((int) (1664525L * step + 1013904223L) % 18)) {
                        drawCell(graphics, 43 + step, row, col, dRow, dCol);
                    }

                    step++;
                }
            }

            if (effectTimer > 30) {
                effectActive = false;
                return false;
            } else {
                if (!effectActive) {
                    if (vibrationOn) {
                        vibrateDevice(300);
                    }

                    effectActive = true;
                }

                return true;
            }
        }
    }
    /**
     * Advances and draws the attack animation of the given weapon for a board cell; returns false
     * once it has finished and resets the animation state.
     */
    private static boolean drawShotAnimation(Graphics graphics, int row, int col, int weapon) {
        boolean running = true;
        if (!frameStarted) {
            frameStarted = true;
        }

        graphics.translate(boardOffsetX, boardOffsetY);
        if ((weapon == 0 || weapon == 1) && animCount < 5 && (gameMode == 2 || twoPlayer)) {
            if (blinkTimer % 2L == 0L) {
                drawAimIndicator(graphics, false);
                animCount++;
            }
        }

        switch (weapon) {
            case 0:
                if (shotTick < 70) {
                    computeArcOffset(shotTick);
                    posY += screenY(row, col);
                    posX += screenX(row, col);
                    int frame = shotTick > 46 ? 2 : (shotTick > 23 ? 1 : 0);
                    int sprite;
                    int shadowFrame;
                    int spriteDx;
                    int spriteDy;
                    int shadowDx;
                    int shadowDy;
                    if (gameMode == 3) {
                        sprite = 3;
                        shadowFrame = 5;
                        spriteDx = 12;
                        spriteDy = -10;
                        shadowDx = 15;
                        shadowDy = -44;
                    } else {
                        sprite = 4;
                        shadowFrame = 6;
                        spriteDx = 4;
                        spriteDy = -18;
                        shadowDx = 5;
                        shadowDy = -49;
                    }

                    drawAnimationFrame(graphics, sprite, frame, posX + spriteDx, posY + spriteDy);
                    if (offsetY > 333) {
                        shadowDy += (offsetY - 327) / 2;
                    }

                    // The shadow's y uses the slope 327/540, the same ratio as the per-tick step
                    // of weapons 2 and 3, plus (10 - row) * 327 / 10 per row. For row 0, posX 0 and
                    // shadowDy -49 this gives 0 - 163 + 327 - 49 + 40 = 155.
                    drawAnimationFrame(graphics, 14, shadowFrame, posX + shadowDx, 327 * posX
                            / 540
                            - 163
                            + (10 - row)
                            * 327
                            / 10
                            + shadowDy
                            + 40);
                    shotTick++;
                } else {
                    running = drawImpact(graphics, row, col, false);
                }
                break;
            case 1:
                if (posX == 1000) {
                    posX = screenX(row, 16);
                    posY = screenY(row, 16);
                }

                posX -= 8;
                posY -= 4;
                // Until the shot passes the column left of the target, effectTimer is held at 0,
                // so the staggered impact counts from arrival. drawImpact's result is ignored
                // here; the animation ends only when the shot passes column -14.
                if (posX < screenX(row, col - 1)) {
                    drawImpact(graphics, row, col, true);
                } else {
                    effectTimer = 0;
                }

                if (posX < screenX(row, -14)) {
                    running = false;
                } else {
                    drawAnimationFrame(graphics, 14, 3, posX, posY - 50);
                }
                break;
            case 2:
                if (posX == 1000) {
                    posX = screenX(0, col) * 100;
                    posY = screenY(0, col) * 100;
                }

                posX += 540;
                posY -= 327;
                if (posX > screenX(row, col) * 100) {
                    running = drawImpact(graphics, row, col, false);
                } else {
                    drawAnimationStep(graphics, 7, posX / 100, posY / 100 + 16);
                }
                break;
            case 3:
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
                    running = drawImpact(graphics, row, col, false);
                }
                break;
            case 4:
                // radarShips must already be filled by markNeighborTypes. Types found there are
                // drawn during ticks 0-4 of each 10-tick cycle and the outline during ticks 5-9.
                // The animation ends after 30 block-drawing ticks.
                if ((gameMode == 2 || twoPlayer) && animCount < 30) {
                    if (blinkTimer % 10L >= 0L && blinkTimer % 10L < 5L) {
                        for (int type = 0; type <= 4; type++) {
                            if (radarShips[type]) {
                                if (gameMode == 2) {
                                    drawShip(graphics, type, enemyShipRows[type], enemyShipCols[type], enemyShipVertical[type], false);
                                } else {
                                    drawShip(graphics, type, playerShipRows[type], playerShipCols[type], playerShipVertical[type], false);
                                }
                            }
                        }

                        animCount++;
                    } else {
                        drawCellOutline(graphics, aimX, aimY, 4, CELL_OUTLINE_HOVER);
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
        // time. shotTick 0 restarts case 0's 70-tick intro.
        if (!running) {
            animCount = 0;
            posY = 1000;
            posX = 1000;
            shotTick = 0;
            resetImpactAnimations();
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

        if (blinkTimer % 2L == 0L) {
            shapeFrame = (shapeFrame + 1) % shapeX1.length;
        }
    }
    /**
     * Draws a fan of green lines fading out from beside the cursor cell; it moves on every
     * given number of ticks.
     */
    private static void drawBeam(Graphics graphics, int steps, int period) {
        int startX = screenX(aimX, aimY + 1) - 16 - 18;
        int startY = screenY(aimX, aimY + 1) + 4;
        // Each line ends between this frame's beam point and the one two frames on. beamDy
        // must be as long as beamDx, because the frame index wraps on beamDx's length.
        int spanX = beamDx[(beamFrame + 2) % beamDx.length] - beamDx[beamFrame];
        int spanY = beamDy[(beamFrame + 2) % beamDy.length] - beamDy[beamFrame];
        int fade = 140 / steps;
        for (int step = 0; step <= steps; step++) {
            graphics.setColor(0, 255 - fade * step, 0);
            graphics.drawLine(startX, startY, startX + beamDx[beamFrame] + spanX * step / steps, startY + beamDy[beamFrame] + spanY * step / steps);
          }

        if (period > 0 && blinkTimer % period == 0L) {
            beamFrame = (beamFrame + 1) % beamDx.length;
        }
    }
    /**
     * Draws the aiming indicator for the current aiming mode, optionally within the board's translation.
     */
    private static void drawAimIndicator(Graphics graphics, boolean translate) {
        // Pass false only when the caller has already translated by the board offset, as
        // drawShotAnimation does.
        if (translate) {
            graphics.translate(boardOffsetX, boardOffsetY);
        }

        int mode;
        if (gameMode == 2) {
            mode = playerWeapon;
        } else {
            mode = enemyWeapon;
        }

        switch (mode) {
            case 0:
                if (blinkTimer % 10L >= 0L && blinkTimer % 10L <= 4L || elapsedTicks <= 30L) {
                    // Here markerX and markerY hold eased positions, drawn shifted right
                    // by 10. In modes 2 and 3 the same fields hold indices 0..9.
                    markerX = easeTowards(markerX, screenX(aimX, aimY) - 4);
                    markerY = easeTowards(markerY, screenY(aimX, aimY) + 5);
                    if (gameMode == 2 && (enemyBoard[aimX][aimY] == -101 || enemyBoard[aimX][aimY] == -100)
                            || gameMode == 3
                            && (playerBoard[aimX][aimY] == -101 || playerBoard[aimX][aimY] == -100)) {
                        drawAnimationFrame(graphics, 14, 9, markerX >> 10, markerY >> 10);
                    } else {
                        drawAnimationFrame(graphics, 14, 8, markerX >> 10, markerY >> 10);
                    }
                }
                break;
            case 1:
                graphics.setColor(3706645);
                drawSpinningShape(graphics, screenX(aimX - 1, aimY - 1) - 4 - 0, 30 + screenY(aimX - 1, aimY - 1)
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
                    drawCellOutline(graphics, aimX, aimY, 1, 2939160);
                    graphics.translate(-shakeX, -shakeY);
                }
                break;
            case 2:
                if (blinkTimer % 2L == 0L) {
                    // On even ticks markerX takes trailHigh + 2 before trailHigh advances. With
                    // trailHigh 3, the first two arrows land on rows 5 and 4. trailLow advances on
                    // its own.
                    markerX = (trailHigh + 2) % 10;
                    trailHigh = (trailHigh + 1) % 10;
                    trailLow = (trailLow + 1) % 10;
                }

                drawArrow(graphics, markerX, aimY, 60159, 0);
                drawArrow(graphics, trailHigh, aimY, 2293660, 0);
                drawArrow(graphics, trailLow, aimY, 491541, 0);
                break;
            case 3:
                if (activeSide == 0) {
                    if (blinkTimer % 2L == 0L) {
                        if (blinkTimer % 2L == 0L) {
                            markerY = (trailHigh + 2) % 10;
                            trailHigh = (trailHigh + 1) % 10;
                            trailLow = (trailLow + 1) % 10;
                        }
                    }

                    drawArrow(graphics, aimX, markerY, 60159, 1);
                    drawArrow(graphics, aimX, trailHigh, 2293660, 1);
                    drawArrow(graphics, aimX, trailLow, 491541, 1);
                } else {
                    if (blinkTimer % 2L == 0L) {
                        if (blinkTimer % 2L == 0L) {
                            // Java's % keeps the sign, so without this reset the countdown would
                            // go below 0. From trailLow 0 the next values are markerY 6,
                            // trailLow 7 and trailHigh 8.
                            if (trailLow == 0) {
                                trailHigh = 9;
                                trailLow = 8;
                            }

                            markerY = (trailLow - 2) % 10;
                            trailLow = (trailLow - 1) % 10;
                            trailHigh = (trailHigh - 1) % 10;
                        }
                    }

                    drawArrow(graphics, aimX, markerY + 1, 60159, 2);
                    drawArrow(graphics, aimX, trailLow + 1, 2293660, 2);
                    drawArrow(graphics, aimX, trailHigh + 1, 491541, 2);
                }
                break;
            case 4:
                drawBeam(graphics, 20, 1);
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
                        drawCellOutline(graphics, aimX, aimY, 4, CELL_OUTLINE_HOVER);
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
        // the background, clears pageDrawn so a scrolling text page is fully repainted, and
        // resumes.
        if (paused) {
            // draw background
            graphics.setClip(0, 0, 352, 416);
            try {
                drawSpriteFrame(graphics, 9, 0, 0, 0);
            } catch (Exception exception) {
                graphics.fillRect(0, 0, 352, 416);
            }
            lineStart = 0;
            drawCenteredMessage(graphics, messageTexts[11]);
            if (inputBits != 0) {
                try {
                    drawSpriteFrame(graphics, 9, 0, 0, 0);
                } catch (Exception exception) {
                    graphics.fillRect(0, 0, 352, 416);
                }
                inputBits = 0;
                paused = false;
                pageDrawn = false;
                drawSoftKeys(graphics);
            }
            return;
        }

        graphics.setClip(0, 0, 352, 416);
        switch (screenState) {

            case 8:
            case 7:
                drawScrollingText(graphics, 4);
                break;

            case 0:
                // Loading is finished at 100 percent. The next screen depends on inGame: not
                // in game leads to the options or menu screens, and in game leads to screen 1 after
                // an optional save.
                if (progressPercent == 100) {
                    progressPercent = 0;
                    if (!inGame) {
                        if (startingUp) {
                            startingUp = false;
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
                            // flag matching the current salvoMode value is not yet set.
                            if (salvoMode && !hasSalvoLevels || !salvoMode && !hasClassicLevels) {
                                saveMode = 0;
                                startSaveThread();
                            }
                        }
                        setScreen(1);
                    }
                } else {
                    if (frameTime - lastTimeStamp >= 3000L) {
                        if (progressPercent > 0) {
                            drawLoadingScreen(graphics, messageTexts[16]);
                        }
                        try {
                            if (!inGame) {
                                progressPercent = loadMenuStep();
                            } else {
                                progressPercent = loadGameStep();
                            }
                        } catch (Exception exception) {
                            /* ignore progress errors */
                        }
                    } else {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 352, 416);
                    }
                    if (startingUp) {
                        if (progressPercent < 40 || loadingImage == null) {
                            graphics.drawImage(titleImage, (352 - titleImage.getWidth()) / 2, 176, 0);
                        } else {
                            graphics.drawImage(loadingImage, (352 - loadingImage.getWidth()) / 2, 176, 0);
                        }
                    }
                }
                break;
            case 9:
                drawTitle(graphics);
                if (blinkCounter > 4) {
                    if (twoPlayer) {
                        drawAlignedText(graphics, 0, activeSide == 0 ? playerOneLabel : playerTwoLabel, 176, 136, 17);
                    }
                    drawNameEntry(graphics);
                    drawSoftKeys(graphics);
                    if (blinkTimer % 10L >= 0L && blinkTimer % 10L <= 4L) {
                        drawText(graphics, 0, messageTexts[13], 176, 228 - lineHeight * 2 - 20, 160, 17, false);
                    }
                    if (inputBuffer.length() > 0 && ((inputBits & 1 << 13) != 0 || (inputBits & 1 << 15) != 0)) {
                        // Names need at least 3 characters. Shorter names open message screen 5
                        // with returnState 9, and screen 5 later switches to returnState, which brings
                        // the player back to this name screen.
                        if (inputBuffer.length() >= 3) {
                            if (twoPlayer && (!twoPlayer || activeSide != 0)) {
                                enemyName = inputBuffer.toString();
                            } else {
                                playerName = inputBuffer.toString();
                            }
                            if (twoPlayer && activeSide == 0) {
                                pickingSecondName = true;
                                activeSide = 1;
                                setScreen(2);
                                setSoftKeyLabels(messageTexts[4], messageTexts[3]);
                                menuPage = 2;
                            } else {
                                pickingSecondName = false;
                                inGame = true;
                                setScreen(0);
                            }
                        } else {
                            messages[0] = messageTexts[34];
                            returnState = 9;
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
                drawScoreTable(graphics, scorePage);
                drawSoftKeys(graphics);
                if ((inputBits & 1 << 15) != 0 || (inputBits & 1 << 13) != 0) {
                    if (scorePage != 1) {
                        scorePage = 1;
                    } else {
                        scorePage = 0;
                        setScreen(2);
                    }
                    inputBits = 0;
                } else {
                    if ((inputBits & 1 << 14) != 0) {
                        if (scorePage == 1) {
                            scorePage = 0;
                        } else {
                            setScreen(2);
                        }
                        inputBits = 0;
                    }
                }
                break;
            case 10:
                drawTitle(graphics);
            case 5:
                if (menuPage == 2 || demoMode && confirmed) {
                    graphics.setClip(10, 393, 176, 416);
                    drawSpriteFrame(graphics, 9, 0, 0, 0);
                    graphics.setClip(0, 0, 352, 416);
                }
                drawCenteredMessage(graphics, messages[0]);

                if (demoMode && confirmed) {
                    setSoftKeyLabels("", messageTexts[3]);
                }
                drawSoftKeys(graphics);
                if ((inputBits & 1 << 13) != 0 || (inputBits & 1 << 15) != 0 || (inputBits & 1 << 8) != 0) {

                    if (pickingSecondName && nameTaken) {
                        nameTaken = false;
                        setScreen(2);
                        setSoftKeyLabels(messageTexts[4], messageTexts[3]);
                        menuPage = 2;
                    } else {
                        if (demoMode && !confirmed) {
                            returnState = 4;
                            messages[0] = messageTexts[49];
                            setSoftKeyLabels("", messageTexts[3]);
                            drawSoftKeys(graphics);
                            confirmed = true;
                        } else if (demoMode && confirmed) {
                            // On screen 5, returnState holds the state to switch to after the
                            // message. Screen 10 always goes to state 4, which ends the main loop.
                            setScreen(screenState == 5 ? returnState : 4);
                        } else if (!demoMode) {
                            setScreen(screenState == 5 ? returnState : 4);
                        }
                    }
                    inputBits = 0;
                } else if (screenState == 10 && (inputBits & 1 << 14) != 0) {
                    setScreen(2);
                    inputBits = 0;
                }
                break;
            case 6:
                drawTitleWithLogo(graphics);
                if (blinkTimer % 10L >= 0L && blinkTimer % 10L <= 4L) {
                    graphics.setColor(16777215);
                    drawText(graphics, 0, messageTexts[11], 176, 416 - lineHeight * 4, 346, 1, false);
                }
                if (inputBits != 0) {
                    setScreen(2);
                    inputBits = 0;
                }
                break;
            case 11:
                drawTitleWithLogo(graphics);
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
                drawAnimationFrame(graphics, 12, playerAdmiral, 176 - animations[12][0][3] / 2, 37 + lineHeight * 4 - 4);
                drawAnimationFrame(graphics, 12, enemyAdmiral, 176 - animations[12][0][3] / 2, 37 + lineHeight * 11 - 4);
                drawText(graphics, 0, menuLabel + playerName + "\\\\ " + messageTexts[12] + "\\\\\\\\\\ " + enemyName,
                        176, 41, 346, 1, false);
                if ((inputBits & 1 << 15) != 0 || (inputBits & 1 << 13) != 0 || (inputBits & 1 << 8) != 0) {
                    inputBits = 0;
                    setScreen(3);
                }
                progressPercent = 0;
                break;
            }
            case 14:
                drawCenteredMessage(graphics, messageTexts[46]);
                if ((inputBits & 1 << 15) != 0) {
                    menuPage = 8;
                    screenState = 2;
                    break;
                }
                if ((inputBits & 1 << 14) != 0) {
                    menuPage = 6;
                    screenState = 2;
                }
                inputBits = 0;
                break;
        }
        if (demoMode
                && screenState != 7
                && screenState != 8
                && screenState != 12) {
            long phase = blinkTimer % 10L;
            if (phase >= 0L && phase <= 4L) {
                drawAlignedText(graphics, 0, messageTexts[48], 349, 30, 24);
            }
        }
    }

    /**
     * The page is drawn only while pageDrawn is false. Scrolling, resuming from pause and entering
     * screens 7 or 8 clear it, so an unchanged page is not repainted every frame.
     */
    private static void drawScrollingText(Graphics graphics, int style) {
        textTop = 5;
        // lineHeight is the line height here and must not be 0. Example: with lineHeight 20, (416 - 5)
        // / 20 - 1 = 19 lines fit on a page.
        int visibleLines = (416 - textTop) / lineHeight - 1;
        if ((inputBits & 1 << 0) != 0 || (inputBits & 1 << 5) != 0) {
            inputBits = 0;
            pageDrawn = false;
            lineStart -= visibleLines;
            if (lineStart <= 0) {
                lineStart = 0;
            }
        } else if ((inputBits & 1 << 1) != 0 || (inputBits & 1 << 11) != 0) {
            inputBits = 0;
            pageDrawn = false;
            if (lineCount - lineStart > visibleLines) {
                lineStart += visibleLines;
            }
        }
        if (!pageDrawn) {
            if (screenState == 7 || screenState == 8) {
                pageDrawn = true;
                drawPanel(graphics, 0, 0, 352, textTop + visibleLines * lineHeight, false, true);
            }
            if ((style & 1) != 0) {
                // The text starts at y = 5 - lineStart * lineHeight, so earlier lines fall above the
                // screen. Style bit 1 centers the text on x = 176, otherwise it starts at x = 5.
                wrapText(graphics, 0, cachedText, 176, textTop + lineStart * -lineHeight, 352 - 12, style);
            } else {
                wrapText(graphics, 0, cachedText, 5, textTop + lineStart * -lineHeight, 352 - 12, style);
            }
            if (screenState == 7 || screenState == 8) {
                drawPanel(graphics, 0, 0, 352, textTop + visibleLines * lineHeight, true, false);
            }
            graphics.setColor(11792);
            graphics.fillRect(0, textTop + visibleLines * lineHeight, 352, 416);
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
        screenState = state;
        switch (state) {
            case 5:
                setSoftKeyLabels("", messageTexts[3]);
                break;
            case 9:
                if (inputBuffer.length() > 0) {
                    setSoftKeyLabels(messageTexts[2], messageTexts[3]);
                }
                break;
            case 2:
                blinkCounter = 0;
                if (nameTaken) {
                    menuPage = 2;
                    setSoftKeyLabels(messageTexts[4], messageTexts[3]);
                    returnState = 0;
                } else {
                    menuPage = 0;
                    setSoftKeyLabels("", messageTexts[3]);
                }
                menuSelection = 0;
                loadSavedLevels();
                if (!loadingScreen) {
                    loadingScreen = true;
                }
                // After the saved levels are loaded, a collection is requested so memory freed by
                // the previous screen can be reclaimed.
                System.gc();
                break;
            case 0:
                loadingScreen = false;
                progressPercent = 0;
                if (inGame) {
                    return;
                }
                break;
            case 1:
                resetGame();
                configureLevel();
                setSoftKeyLabels("", messageTexts[3]);
                demoStartTime = System.currentTimeMillis();
                System.gc();
                break;
            case 3:
                if (gameMode != 0) {
                    setGameMode(gameMode);
                } else {
                    setSoftKeyLabels("", messageTexts[3]);
                }
                break;
            case 6:
                loadingScreen = true;
                titleImage = null;
                loadingImage = null;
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
                        : helpTexts[0];
                lineStart = 0;
                pageDrawn = false;
                layoutDone = false;
                // lineCount comes from a drawText call with no Graphics and is used only to limit
                // paging down in drawScrollingText.
                lineCount = drawText(null, 0, cachedText, 5, baseFontSize, 340, 4, false);
                setSoftKeyLabels(messageTexts[4], "");
                break;
            }
            case 13:
                menuPage = 5;
                menuSelection = 0;
                listDirty = true;
                blinkCounter = 0;
                setSoftKeyLabels("", messageTexts[3]);
                break;

            case 12:
                syncScoreStore(0, false);
                syncScoreStore(1, false);
                setSoftKeyLabels(messageTexts[4], messageTexts[3]);
                break;
            case 10:
            case 11:
                setSoftKeyLabels(messageTexts[6], messageTexts[7]);
                break;
        }
    }

    /**
     * @param mode - the game mode
     *             Sets the game mode and its soft keys, and redraws the boards when a side takes its turn.
     */
    private static void setGameMode(int mode) {
        int previousMode = gameMode;
        gameMode = mode;
        switch (gameMode) {

            case 4:
                if (returnState == 0 || returnState == 8) {
                    hasSeenTutorial = false;
                }
                setSoftKeyLabels("", messageTexts[3]);
                break;

            case 6:
                blinkCounter = 0;
                menuSelection = 0;
                setSoftKeyLabels("", messageTexts[3]);
                break;
            case 0:
                setSoftKeyLabels("", messageTexts[3]);
                break;
            case 2: {
                activeSide = 0;
                // slideX is reset at the start of a turn unless play is returning from mode 4, in
                // which case the current value is kept.
                if (previousMode != 4) {
                    slideX = 540;
                }
                playerWeapon = 0;
                if (!reviewingShots && anyPositive(playerAmmo) && playerCooldown <= 0) {
                    setSoftKeyLabels(messageTexts[10], salvoMode ? messageTexts[20] : "");
                } else if (!twoPlayer || !reviewingShots) {
                    setSoftKeyLabels(messageTexts[10], "");
                } else {
                    setSoftKeyLabels(messageTexts[10], messageTexts[3]);
                }
                break;
            }
            case 3: {
                activeSide = 1;
                if (previousMode != 4) {
                    // Side 1's slideX grows with the board offset. For example, a boardOffsetX of
                    // -20 gives 352 + 20 = 372.
                    slideX = 352 + Math.abs(boardOffsetX);
                }
                enemyWeapon = 0;
                if (!twoPlayer) {
                    setSoftKeyLabels("", "");
                } else if (!reviewingShots && anyPositive(enemyAmmo) && enemyCooldown <= 0) {
                    setSoftKeyLabels(messageTexts[10], salvoMode ? messageTexts[20] : "");
                } else if (!reviewingShots) {
                    setSoftKeyLabels(messageTexts[10], "");
                } else {
                    setSoftKeyLabels(messageTexts[10], messageTexts[3]);
                }
                break;
            }
            case 9:
                progressPercent = 0;
                break;
            case 8: {
                setSoftKeyLabels(twoPlayer ? messageTexts[4] : messageTexts[9], messageTexts[3]);
                boardSliding = true;
                break;
            }
            case 7:
            case 10:
            case 11: {
                if (gameMode == 10) {
                    // Example: playerPoints 30, playerTotal 12 and playerPenalty 10 give playerMatchScore 18. The
                    // difference 20 is greater than 12, so playerTotal and playerPoints both become 20.
                    playerMatchScore = playerPoints - playerTotal;
                    int personalDiff = playerPoints - playerPenalty;
                    if (personalDiff > playerTotal) {
                        playerTotal = personalDiff;
                        playerPoints = personalDiff;
                    }
                    gamesPlayed++;
                    if (twoPlayer) {
                        enemyMatchScore = enemyPoints - enemyTotal;
                        int enemyDiff = enemyPoints - enemyPenalty;
                        if (enemyDiff > enemyTotal) {
                            enemyTotal = enemyDiff;
                            enemyPoints = enemyDiff;
                        }
                        aiLevel = 0;
                    }
                    resumeMode = 0;
                    setSoftKeyLabels("", messageTexts[3]);
                    break;
                }
                setSoftKeyLabels(messageTexts[6], messageTexts[7]);
            }


        }
        if (gameMode == 3 || gameMode == 2) {
            if (twoPlayer) {
                if (reviewingShots) {
                    if (activeSide == 0) {
                        activeSide = 1;
                    } else if (activeSide == 1) {
                        activeSide = 0;
                    }
                    drawMarkedCells(boardGraphics);
                    if (activeSide == 0) {
                        activeSide = 1;
                    } else if (activeSide == 1) {
                        activeSide = 0;
                    }
                    drawShips(boardGraphics, false);
                }
                if (previousMode != 4) {
                    boardSliding = true;
                }
            } else {
                drawSpriteFrame(boardGraphics, 20, 0, 0, 0);
                drawShips(boardGraphics, gameMode == 2);
                drawMarkedCells(boardGraphics);
                boardSliding = true;
            }
            if (!locked) {
                aimX = 5;
                aimY = 5;
                bannerDirty = true;
            }
        }
    }

    // Maps a key code to its bit in inputBits.
    private static int keyToBit(int key) {
        switch (key) {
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

        switch (key) {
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
        inputBits &= ~keyToBit(key);
    }

    /**
     * convert the key to a bit representation
     */
    public final void keyPressed(int key) {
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

        try {
            while (screenState != 4) {

                // Render the current state if the canvas is visible
                if (isShown()) {
                    repaint();
                    this.serviceRepaints();
                }

                if (pendingLoad) {
                    pendingLoad = false;
                    synchronized (this) {
                        this.wait(200);
                    }
                }

                long elapsed = System.currentTimeMillis() - frameTime;
                if (elapsed < frameDelay) {
                    synchronized (this) {
                        this.wait(frameDelay - elapsed);

                    }
                }

                frameTime = System.currentTimeMillis();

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
        images[idx] = null;
        System.gc();
    }

    private static void loadAnimations(String path) throws Exception {
        DataInputStream stream = new DataInputStream(path.getClass().getResourceAsStream(path));
        animationIds = new int[300];
        frameIndex = new int[300];
        repeatCounts = new int[300];
        for(int slot = 0; slot < frameIndex.length; ++slot) {
            frameIndex[slot] = 0;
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
        if (frameIndex[slot] >= animations[animationIds[slot]].length) {
            frameIndex[slot] = 0;
            if (repeatCounts[slot] > 0) {
                --repeatCounts[slot];
            }
        }

        if (repeatCounts[slot] == 0) {
            return false;
        } else {
            int frameX = animations[animationIds[slot]][frameIndex[slot]][1];
            int frameY = animations[animationIds[slot]][frameIndex[slot]][2];
            int frameWidth = animations[animationIds[slot]][frameIndex[slot]][3];
            int frameHeight = animations[animationIds[slot]][frameIndex[slot]][4];
            graphics.setClip(x, y, frameWidth, frameHeight);
            graphics.drawImage(images[animations[animationIds[slot]][frameIndex[slot]][0]], x - frameX, y - frameY, 0);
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
        int frameX = animations[animationIds[slot]][frame][1];
        int frameY = animations[animationIds[slot]][frame][2];
        int frameWidth = animations[animationIds[slot]][frame][3];
        int frameHeight = animations[animationIds[slot]][frame][4];
        graphics.setClip(x, y, frameWidth, frameHeight);
        graphics.drawImage(images[animations[animationIds[slot]][frame][0]], x - frameX, y - frameY, 0);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private static void drawSpriteFrame(Graphics graphics, int slot, int frame, int x, int y) {
        graphics.drawImage(images[animations[animationIds[slot]][frame][0]], x, y, 0);
    }

    private static int getFrameValue(int slot, int frame, int field) {
        return animations[animationIds[slot]][frame][field];
    }

    private static boolean isAccent(int glyph) {
        boolean result;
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
        if (glyph < offsetTable.length && glyph >= 0) {
            offset = offsetTable[glyph];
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
        if (graphics == null) {
            return wrapText(graphics, font, text, x, y, maxWidth, anchor);
        } else {
            if (!scrolling) {
                wrapText(graphics, font, text, x, y, maxWidth, anchor);
            } else {
                if (!layoutDone) {
                    layoutDone = true;
                    lineStart = 0;
                    pageDrawn = false;
                    lineCount = wrapText(null, font, text, x, y, maxWidth, anchor);
                    cachedText = text;
                    textTop = y;
                }

                drawScrollingText(graphics, anchor);
            }

            return 0;
        }
    }

    // Splits text into lines at spaces, at '\' and where the width is exceeded; draws them when graphics is set.
    private static int wrapText(Graphics graphics, int font, String text, int x, int y, int maxWidth, int anchor) {
        lineNumber = 0;
        segmentStart = 0;
        lastSpace = 0;
        lineWidth = 0;
        textLength = 0;
        spaceIndex = 0;
        backslashIndex = 0;
        breakIndex = 0;
        lineText = "";
        lineVisible = true;

        int index = 0;
        while (index < text.length()) {
            currentChar = text.charAt(index);
            if (lineWidth < maxWidth && currentChar != 92 && index != text.length() - 1) {
                if (currentChar == 32) {
                    lastSpace = index;
                }

                currentChar = normalizeChar(currentChar);
                if (!isAccent(currentChar)) {
                    lineWidth += getGlyphWidth(currentChar);
                }
                ++index;
                continue;
            }

            lineText = "";
            if (currentChar == 92) {
                lineText = text.substring(segmentStart, index);
                segmentStart = index + 1;
            } else if (lineWidth >= maxWidth && lastSpace < segmentStart) {
                textLength = text.length();
                spaceIndex = text.indexOf(" ", segmentStart);
                backslashIndex = text.indexOf("\\", segmentStart);
                if (spaceIndex == -1) {
                    spaceIndex = textLength;
                }

                if (backslashIndex == -1) {
                    backslashIndex = textLength;
                }

                breakIndex = backslashIndex < spaceIndex ? backslashIndex : spaceIndex;
                breakIndex = breakIndex < textLength ? breakIndex : textLength;
                lineText = text.substring(segmentStart, breakIndex);
                segmentStart = breakIndex;
            } else if (lineWidth >= maxWidth) {
                lineText = text.substring(segmentStart, lastSpace);
                segmentStart = lastSpace + 1;
            } else {
                lineText = text.substring(segmentStart, index + 1);
                segmentStart = index + 1;
            }

            if (graphics != null) {
                if (screenState == 7 || screenState == 8) {
                    // Only screens 7 and 8 limit drawing to a window starting at lineStart.
                    // Example: y 100 and line height 20 give 316 / 20 = 15, so lines lineStart
                    // through lineStart + 13 draw. textTop holds the y given to drawText.
                    lineVisible = lineNumber > lineStart - 1 && lineNumber < lineStart + (416 - textTop) / lineHeight - 1;
                }

                if (lineVisible) {
                    if (lineText.length() != 0 && lineText.charAt(0) == ' ') {
                        lineText = lineText.substring(1, lineText.length());
                    }

                    drawAlignedText(graphics, font, lineText, x, y + lineNumber * lineHeight, anchor);
                }
            }

            lineWidth = 0;
            index = segmentStart;
            ++lineNumber;
        }

        return lineNumber;
    }

    private static void drawAlignedText(Graphics graphics, int font, String text, int x, int y, int anchor) {
        savedClipX = graphics.getClipX();
        savedClipY = graphics.getClipY();
        savedClipWidth = graphics.getClipWidth();
        savedClipHeight = graphics.getClipHeight();
        penX = x;
        textWidth = 0;
        glyphWidth = 0;
        textWidth = measureText(text);
        if ((anchor & 4) == 0) {
            if ((anchor & 8) != 0) {
                penX = x - textWidth;
            } else if ((anchor & 1) != 0) {
                penX = x - textWidth / 2;
            } else {
                penX = x;
            }
        } else {
            penX = x;
        }

        for(int index = 0; index < text.length(); ++index) {
            glyphCode = normalizeChar(text.charAt(index));
            glyphWidth = getGlyphWidth(glyphCode);
            boolean accent = isAccent(glyphCode);
            int glyphY = y - baseline;
            // The accent lookahead reads the next character, so an accent must not be the last
            // character of a lineText.
            if (accent) {
                // accent marks sit at a height that depends on the following letter's case
                glyphY += Character.isLowerCase(text.charAt(index + 1)) ? lowerAccentShift : upperAccentShift;
            }

            if (glyphCode != 0) {
                graphics.setClip(penX, glyphY - 1, glyphWidth, baseFontSize);
                graphics.drawImage(fontImages[font], penX - getGlyphOffset(glyphCode), glyphY, 0);
            }

            if (!accent) {
                penX += glyphWidth;
            }
        }

        graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    private static int measureText(String text) {
        int width = 0;
        int glyph = 0;

        for(int index = 0; index < text.length(); ++index) {
            if (!isAccent(glyph = normalizeChar(text.charAt(index)))) {
                width += getGlyphWidth(glyph);
            }
        }

        return width;
    }

    private static int normalizeChar(int ch) {
        if ((ch < 32 || ch > 90) && ch > 96 && ch < 123 && !hasLowercase) {
            ch -= 32;
        }

        return ch - 32;
    }

    private static void loadFontData() {
        try {
            DataInputStream stream;
            hasLowercase = (stream = new DataInputStream("/font.bin".getClass().getResourceAsStream("/font.bin"))).readInt() == 0;
            baseFontSize = stream.readInt();
            baseline = stream.readInt();
            lowerAccentShift = stream.readInt();
            upperAccentShift = stream.readInt();
            lineHeight = stream.readInt();
            int count;
            widthTable = new short[count = stream.readInt()];

            int index;
            for(index = 0; index < count; ++index) {
                widthTable[index] = (short)stream.readInt();
            }

            short offset = 0;
            offsetTable = new short[count];
            offsetTable[0] = 18;
            offsetTable[1] = 0;

            for(index = 2; index < widthTable.length; ++index) {
                offsetTable[index] = (offset = (short)(offset + widthTable[index - 1]));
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
        if ((next = current + (targetFixed - current << 10) / 3072) >> 10 == targetFixed >> 10 && next - targetFixed > -2560 && next - targetFixed < 2560) {
            next = targetFixed;
        }
        return next;
    }

    public GameCanvas() {
        // The title image shows from the very first loading paint, before loadMenuStep has run.
        try {
            titleImage = Image.createImage("/title.png");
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
    private static int loadMenuStep() throws Exception {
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
                resetImpactAnimations();
                return 50;
            case 50:
                checkSavedStores();
                deleteIncompleteStores();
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
     * is read from its save and keeps it through resumingSave; a reached level reads the level store.
     */
    private static int loadGameStep() {
        if (progressPercent == 0) {
            if (twoPlayer ? cursorPos == 10 : fromLevelList && cursorPos == (salvoMode ? bestSalvoLevel : bestClassicLevel) + 1) {
                openSaveSlot(1);
                resumingSave = true;
            } else if (fromLevelList && !twoPlayer) {
                openSaveSlot(0);
                currentLevel = cursorPos;
            } else {
                // a new game starts at the level chosen on the level list (-1: none shown)
                currentLevel = Math.max(cursorPos, 0);
                playerTotal = enemyTotal = 0;
                playerWins = enemyWins = 0;
            }
            return 50;
        }
        if (boardImage == null) {
            boardImage = Image.createImage(540, 505);
            boardGraphics = boardImage.getGraphics();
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
     * Reads the texts of language languageIndex from /textsN.txt: one entry a line, in the order of
     * the arrays below.
     */
    private static void loadTexts() throws Exception {
        InputStreamReader reader = new InputStreamReader("".getClass().getResourceAsStream("/texts" + languageIndex + ".txt"), "UTF-8");
        String[][] groups = {messageTexts, shipNames, menuLabels[0], menuLabels[1], menuLabels[2], menuLabels[3],
                menuLabels[4], menuLabels[5], pauseLabels, weaponNames, tipTexts, helpTexts};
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
        playerOneLabel = new StringBuffer(messageTexts[29]).append(" 1").toString();
        playerTwoLabel = new StringBuffer(messageTexts[29]).append(" 2").toString();
    }

    /**
     * Picks entry language of menuLabels[5]; its texts are read at once, and saveOptions
     * keeps it in the "Op" record.
     */
    private static void selectLanguage(int language) {
        int previous = languageIndex;
        languageIndex = language;
        try {
            loadTexts();
        } catch (Exception e) {
            languageIndex = previous;
        }
        listDirty = true;
    }

    // A message box in the middle of the 352x416 screen.
    private static void drawCenteredMessage(Graphics g, String text) {
        int height = drawText(null, 1, text, 0, 0, 270, 1, false) * lineHeight + 30;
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
        drawShip(g, ship, cursorX, cursorY, placingVertical, true);
    }

    // The end of a match (mode 10): who won, the names and the scores setGameMode(10) worked out.
    private static void drawInfoPanel(Graphics g) {
        drawSpriteFrame(g, 9, 0, 0, 0);
        StringBuffer text = new StringBuffer();
        if (twoPlayer) {
            text.append(enemyFleetSunk ? playerName : enemyName).append(": ").append(messageTexts[38]).append("\\\\").append(playerName)
                    .append("\\").append(messageTexts[40]).append(": ").append(playerMatchScore).append("  ").append(messageTexts[41]).append(": ").append(playerTotal)
                    .append("\\").append(enemyName)
                    .append("\\").append(messageTexts[40]).append(": ").append(enemyMatchScore).append("  ").append(messageTexts[41]).append(": ").append(enemyTotal)
                    .append("\\\\").append(messageTexts[45]).append(": ").append(playerWins).append(" - ").append(enemyWins);
        } else {
            text.append(messageTexts[enemyFleetSunk ? 38 : 39]).append("\\\\").append(playerName)
                    .append("\\").append(messageTexts[40]).append(": ").append(playerMatchScore)
                    .append("\\").append(messageTexts[41]).append(": ").append(playerTotal);
        }
        drawCenteredMessage(g, text.toString());
    }

    // Screen 12: the names and scores of table page (0 classic, 1 salvo).
    private static void drawScoreTable(Graphics g, int page) {
        drawSpriteFrame(g, 9, 0, 0, 0);
        drawAlignedText(g, 1, new StringBuffer(messageTexts[50]).append(": ").append(menuLabels[4][page]).toString(), 176, 40, 17);
        for (int i = 0; i < 10; i++) {
            drawAlignedText(g, 0, new StringBuffer().append(i + 1).append(". ").append(scoreNames[page][i]).toString(), 40, 90 + i * 28, 20);
            drawAlignedText(g, 0, String.valueOf(scoreValues[page][i]), 312, 90 + i * 28, 24);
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
                    writeInt(scoreValues[table][i]);
                }
            } else {
                readPosition = 1;
                recordStore = RecordStore.openRecordStore(storeName, false);
                for (int i = 0; i < 10; i++) {
                    scoreNames[table][i] = readString();
                    scoreValues[table][i] = readInt();
                }
            }
            recordStore.closeRecordStore();
        } catch (RecordStoreException ex) {
            closeRecordStore();
            if (!save) {
                for (int i = 0; i < 10; i++) {
                    scoreNames[table][i] = admiralNames[i];
                    scoreValues[table][i] = (10 - i) * 100;
                }
            }
        }
    }

    // Puts the player's score into table (0 classic, 1 salvo) at its rank and saves it.
    private static void submitScore(int table) {
        syncScoreStore(table, false);
        int rank = 10;
        while (rank > 0 && scoreValues[table][rank - 1] < playerTotal) {
            rank--;
        }
        if (rank < 10) {
            for (int i = 9; i > rank; i--) {
                scoreNames[table][i] = scoreNames[table][i - 1];
                scoreValues[table][i] = scoreValues[table][i - 1];
            }
            scoreNames[table][rank] = playerName;
            scoreValues[table][rank] = playerTotal;
            syncScoreStore(table, true);
        }
    }
}
