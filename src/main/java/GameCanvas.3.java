import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameCanvas extends Canvas implements Runnable {
    public static int defaultX = 153;
    public static int defaultY = 416;
    public static final int[] stepTable = {12, 10, 8, 6, 4};
    public static int screenState;
    public static long startTime = 0L;
    public static long lastTime = 0L;
    public static int frameCounter = 0;
    public static int gameMode;
    public static int highlight;
    public static int returnScreen;
    public static int gameProgress;
    /**
     * Ship sizes by ship index; together they cover 17 cells (2+3+3+4+5).
     */
    public static final int[] shipLengths = {2, 3, 3, 4, 5};
    public static int playerOneScore = 0;
    public static int hitCount = 0;
    public static int missCount = 0;
    public static int enemyHitCount = 0;
    public static int enemyMissCount = 0;
    public static int roundCount = 0;
    public static int turnNumber = 1;
    public static int bestScore = 0;
    public static int playerTwoScore = 0;
    public static int difficulty = 0;
    public static int comboCount = 0;
    public static int streakCount = 0;
    public static int bonus2 = 0;
    public static int bonus = 0;
    public static int bonus1 = 1;
    public static int aiMakePair = 0;
    public static short bobmDamage;
    public static short playerSunk;
    public static Image bufferImage;
    public static Graphics bufferGraphics;
    public static int[] playerShipRow;
    public static int[] playerShipCol;
    public static int[] playerShipHits;
    public static boolean[] playerShipVertical;
    public static int[] enemyShipRow;
    public static int[] enemyShipCol;
    public static int[] enemyShipHits;
    public static boolean[] enemyShipVertical;
    /**
     * 10x10, matching the bounds checked in canBeEnemePlace; -1 marks an empty cell.
     */
    public static short[][] playerGrid = new short[10][10];
    public static short[][] enemyGrid = new short[10][10];
    /**
     * 17 entries, the same as the total ship cells in shipLengths; each entry is saved as one
     * byte.
     */
    public static int[] playerShotRow = new int[17];
    public static int[] playerShotCol = new int[17];
    public static int playerShotCount = 0;
    public static int[] enemyShotRow = new int[17];
    public static int[] enemyShotCol = new int[17];
    public static int enemyShotCount = 0;
    public static String[] messageLines = new String[5];
    public static int keyState = 0;
    public static int menuState;
    public static int menuIndex;
    public static int playerOneNameIndex;
    public static int playerTwoNameIndex;
    public static boolean hasLevelProgress;
    public static int[] salvoShotRow;
    public static int[] salvoShotCol;
    public static boolean salvoMode;
    public static String playerOneName;
    public static String playerTwoName;
    public static StringBuffer nameInput;
    public static int inputCursor;
    public static String[][] textGroups;
    public static String[] menuTexts;
    public static boolean resumeGame;
    public static boolean salvoLocked;
    public static boolean repaintNeeded;
    public static String[] menuItems;
    public static boolean sameNameWarning;
    public static int selectedLevel;
    public static boolean subMenuActive;
    public static boolean twoPlayer;
    public static int player;
    public static int salvoShotIndex;
    public static int salvoShotsLeft;
    public static int actualLevel;
    public static boolean hasSalvoLevel;
    public static boolean hasClassicLevel;
    public static boolean hasSalvoSave;
    public static boolean hasClassicSave;
    public static boolean hasSalvoMultiSave;
    public static boolean hasClassicMultiSave;
    public static boolean hasOptions;
    public static boolean startFromLevel;
    public static RecordStore recordStore;
    public static boolean saveState;
    public static int bytesWritten;
    public static int totalBytes;
    public static int saveMode;
    public static int readRecordId;
    public static int actualLevelC;
    public static int actualLevelS;
    public static short[][] toxinT1;
    public static short[][] toxinT;
    public static boolean toxinFlag;
    public static int progressPercent;
    public static boolean lockedMessageShown;
    private static int internalCounter;

    /**
     * Handles one menu key press from the bits in keyState. The three select bits take precedence,
     * then previous, next and back. keyState is cleared at the end so a press is handled once.
     */
    private static void chillOut() {
        if ((keyState & 0x2000) == 0 && (keyState & 0x8000) == 0 && (keyState & 0x100) == 0) {
            if ((keyState & 1) != 0 || (keyState & 0x20) != 0) {
                // Previous entry
                if (menuState == 6) {
                    if (twoPlayer) {
                        selectedLevel = 10;
                    } else if (salvoMode && hasSalvoLevel && selectedLevel < actualLevelS) {
                        selectedLevel++;
                    } else if (!salvoMode && hasClassicLevel && selectedLevel < actualLevelC) {
                        selectedLevel++;
                    } else if (salvoMode && hasSalvoSave && selectedLevel != actualLevelS + 1) {
                        selectedLevel = actualLevelS + 1;
                    } else if (!salvoMode && hasClassicSave && selectedLevel != actualLevelC + 1) {
                        selectedLevel = actualLevelC + 1;
                    }
                    menuIndex = 1;
                } else {
                    // Wraps from the first item to the last: with 5 items, 0 goes to 4.
                    menuIndex = (menuIndex > 0 ? menuIndex : menuItems.length) - 1;
                }
            } else if ((keyState & 2) != 0 || (keyState & 0x800) != 0) {
                // Next entry
                if (menuState == 6) {
                    // Next counts selectedLevel down to -1, which the select branch treats as a
                    // new game; in two player it sets 9.
                    if (twoPlayer) {
                        selectedLevel = 9;
                    } else if (selectedLevel >= 0) {
                        selectedLevel--;
                    }
                    menuIndex = 1;
                } else {
                    // Wraps from the last item back to 0.
                    menuIndex = menuIndex < menuItems.length - 1 ? menuIndex + 1 : 0;
                }
            } else {
                // Back
                if ((keyState & 0x4000) == 0 || menuState == 0 || screenState == 13) {
                    return;
                }
                frameCounter = 0;
                repaintNeeded = true;
                if (subMenuActive) {
                    if (menuState == 5) {
                        menuState = 3;
                    } else {
                        subMenuActive = false;
                        menuState = 0;
                        setSoftKeyLabels("", menuTexts[3]);
                    }
                    gameMode = 6;
                } else {
                    switch (menuState) {
                        case 1:
                            menuState = 6;
                            break;
                        case 2:
                            // With a two-player classic save, backing out of player two's name
                            // choice reopens player one's name input, filled in with the cursor at
                            // the end. From player one it goes to the level screen.
                            if (hasClassicMultiSave && twoPlayer) {
                                if (player != 0) {
                                    nameInput = new StringBuffer(playerOneName);
                                    inputCursor = nameInput.length();
                                    setScreen(9);
                                } else {
                                    menuState = 6;
                                }
                            } else if (!twoPlayer && salvoMode && (hasSalvoSave || hasSalvoLevel)) {
                                menuState = 6;
                            } else if (!twoPlayer && !salvoMode && (hasClassicSave || hasClassicLevel)) {
                                menuState = 6;
                            } else if (twoPlayer && player == 1) {
                                nameInput = new StringBuffer(playerOneName);
                                inputCursor = nameInput.length();
                                setScreen(9);
                            } else {
                                menuState = 4;
                            }
                            player = 0;
                            break;
                        case 3:
                            menuState = 0;
                            setSoftKeyLabels("", menuTexts[3]);
                            break;
                        case 4:
                            menuState = 0;
                            setSoftKeyLabels("", menuTexts[3]);
                            break;
                        case 5:
                            menuState = 3;
                            break;
                        case 6:
                            menuState = 4;
                            setSoftKeyLabels(menuTexts[4], menuTexts[3]);
                            break;
                        default:
                            break;
                    }
                }
                menuIndex = 0;
            }
        } else {
            // Select
            if (menuState == 2) {
                // Replaces the text being edited with the chosen entry of textGroups[2]; nameInput
                // must already exist.
                nameInput.delete(0, nameInput.length());
                if (twoPlayer && player != 0) {
                    // Player two may not pick player one's entry. keyState is cleared here because
                    // this return skips the clear at the end.
                    if (menuIndex == playerOneNameIndex) {
                        sameNameWarning = true;
                        messageLines[0] = menuTexts[53];
                        setScreen(5);
                        keyState = 0;
                        return;
                    }
                    playerTwoNameIndex = menuIndex;
                    nameInput.append(textGroups[2][playerTwoNameIndex]);
                } else {
                    playerOneNameIndex = menuIndex;
                    nameInput.append(textGroups[2][playerOneNameIndex]);
                }
                inputCursor = nameInput.length();
                setScreen(9);
                menuIndex = 0;
            } else if (menuState == 6 && isContinueSelected()) {
                setScreen(14);
            } else if (menuState != 8 && (menuState != 6 || isContinueSelected())) {
                switch (menuIndex) {
                    case 0:
                        switch (menuState) {
                            case 0:
                                menuState = 4;
                                twoPlayer = false;
                                setSoftKeyLabels(menuTexts[4], menuTexts[3]);
                                break;
                            case 3:
                                menuState = 5;
                                menuIndex = 0;
                                break;
                            case 4:
                                salvoMode = false;
                                // The level screen starts at -1 in single player without level
                                // progress, otherwise at 9.
                                selectedLevel = !hasLevelProgress && !twoPlayer ? -1 : 9;
                                if (twoPlayer && hasClassicMultiSave || !twoPlayer && (hasClassicSave || hasClassicLevel)) {
                                    menuState = 6;
                                } else {
                                    player = 0;
                                    menuState = 2;
                                }
                                menuIndex = 0;
                                break;
                            case 5:
                                applyMenuOption(0);
                                setSoftKeyLabels(menuTexts[4], menuTexts[3]);
                                menuState = 3;
                                menuIndex = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        switch (menuState) {
                            case 0:
                                menuState = 4;
                                setSoftKeyLabels(menuTexts[4], menuTexts[3]);
                                twoPlayer = true;
                                menuIndex = 0;
                                break;
                            case 4:
                                if (!salvoLocked) {
                                    salvoMode = true;
                                    selectedLevel = !hasLevelProgress && !twoPlayer ? -1 : 9;
                                    if (twoPlayer && hasSalvoMultiSave || !twoPlayer && (hasSalvoSave || hasSalvoLevel)) {
                                        menuState = 6;
                                    } else {
                                        player = 0;
                                        menuState = 2;
                                    }
                                    menuIndex = 0;
                                } else {
                                    // Salvo is locked, so the message screen returns to the
                                    // current screen.
                                    returnScreen = screenState;
                                    messageLines[0] = menuTexts[51];
                                    lockedMessageShown = true;
                                    setScreen(5);
                                }
                                break;
                            case 5:
                                applyMenuOption(1);
                                menuState = 3;
                                setSoftKeyLabels(menuTexts[4], menuTexts[3]);
                                menuIndex = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (menuState) {
                            case 0:
                                menuState = 3;
                                setSoftKeyLabels(menuTexts[4], menuTexts[3]);
                                menuIndex = 0;
                                break;
                            case 5:
                                applyMenuOption(2);
                                menuState = 3;
                                setSoftKeyLabels(menuTexts[4], menuTexts[3]);
                                menuIndex = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        switch (menuState) {
                            case 0:
                                setScreen(12);
                                break;
                            case 5:
                                applyMenuOption(3);
                                setSoftKeyLabels(menuTexts[4], menuTexts[3]);
                                menuState = 3;
                                menuIndex = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        switch (menuState) {
                            case 0:
                                setScreen(7);
                                break;
                            case 5:
                                applyMenuOption(4);
                                setSoftKeyLabels(menuTexts[4], menuTexts[3]);
                                menuState = 3;
                                menuIndex = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        switch (menuState) {
                            case 0:
                                setScreen(8);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 6:
                        messageLines[0] = menuTexts[19];
                        setScreen(10);
                        break;
                    default:
                        break;
                }
            } else if (selectedLevel == -1 && !twoPlayer || selectedLevel == 9 && twoPlayer) {
                if (selectedLevel == -1) {
                    selectedLevel = 0;
                }
                player = 0;
                menuState = 2;
                startFromLevel = false;
            } else {
                // Any other level resumes play from the selected level.
                resumeGame = true;
                startFromLevel = true;
                menuState = 0;
                setScreen(0);
            }
            // A select on screen 13 moves on to screen 11.
            if (screenState == 13) {
                setScreen(11);
            }
            repaintNeeded = true;
            frameCounter = 0;
        }
        keyState = 0;
    }

    /**
     * Tells whether the level screen selection continues a saved game of the current mode. In two
     * player that is 9 with a multi save; in single player it is any level below actualLevelS + 1
     * (or actualLevelC + 1) with a save. Without a matching save it returns false.
     */
    private static boolean isContinueSelected() {
        if (twoPlayer) {
            if (salvoMode && hasSalvoMultiSave || !salvoMode && hasClassicMultiSave) {
                return selectedLevel == 9;
            }
        } else {
            if (salvoMode && hasSalvoSave) {
                return selectedLevel < actualLevelS + 1;
            }
            if (!salvoMode && hasClassicSave) {
                return selectedLevel < actualLevelC + 1;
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
     * Sets one flag per store: level stores LS and LC, single-player saves GS and GC, two-player
     * saves GSM and GCM, and Op.
     */
    private static void initBool() {
        hasSalvoLevel = recordStoreExists("LS");
        hasClassicLevel = recordStoreExists("LC");
        hasSalvoSave = recordStoreExists("GS");
        hasClassicSave = recordStoreExists("GC");
        hasSalvoMultiSave = recordStoreExists("GSM");
        hasClassicMultiSave = recordStoreExists("GCM");
        hasOptions = recordStoreExists("Op");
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
     * Deletes the saved game of the current mode, chosen by salvoMode and twoPlayer the same way
     * as in the save thread. A missing store is ignored.
     */
    private static void Xcanel() {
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
     * Writes the header records in a fixed order: flag, actualLevel, player one's name index, name
     * and score. Then comes either player two's score, name index and name, or toxinT in single
     * player. Readers walk the records through readRecordId, so any change in order or count here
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
        writeInt(actualLevel);
        writeInt(playerOneNameIndex);
        writeString(playerOneName);
        writeInt(playerOneScore);
        if (twoPlayer) {
            writeInt(playerTwoScore);
            writeInt(playerTwoNameIndex);
            writeString(playerTwoName);
        } else {
            writeShortArray(toxinT);
        }
        writeSaveFlag(false);
        recordStore.closeRecordStore();
    }

    /**
     * Appends the game state after the header saveGame wrote to the same store, so it must run
     * after saveGame. The tail depends on the mode: toxinT1 and toxinFlag are written only in
     * single player, and the salvo arrays and counters only in salvo mode. A reader therefore
     * needs the same twoPlayer and salvoMode.
     */
    public static void saveGameState(String recStoreName) throws RecordStoreFullException, RecordStoreNotFoundException, RecordStoreException {
        recordStore = RecordStore.openRecordStore(recStoreName, true);
        writeSaveFlag(true);
        writeShortArray(playerGrid);
        writeShortArray(enemyGrid);
        writeIntArray(playerShipRow);
        writeIntArray(playerShipCol);
        writeIntArray(enemyShipRow);
        writeIntArray(enemyShipCol);
        writeIntArray(enemyShipHits);
        writeIntArray(playerShipHits);
        writeBooleanArray(playerShipVertical);
        writeBooleanArray(enemyShipVertical);
        writeIntArray(playerShotRow);
        writeIntArray(playerShotCol);
        writeIntArray(enemyShotRow);
        writeIntArray(enemyShotCol);
        writeInt(playerShotCount);
        writeInt(enemyShotCount);
        writeInt(gameProgress);
        writeInt(player);
        writeInt(hitCount);
        writeInt(missCount);
        writeInt(enemyHitCount);
        writeInt(enemyMissCount);
        writeInt(roundCount);
        writeInt(turnNumber);
        writeInt(bestScore);
        writeInt(difficulty);
        writeInt(comboCount);
        writeInt(streakCount);
        writeInt(bonus2);
        writeInt(bonus);
        writeInt(bonus1);
        writeInt(aiMakePair);
        writeInt(playerSunk);
        writeInt(bobmDamage);
        if (!twoPlayer) {
            writeShortArray(toxinT1);
            writeBoolean(toxinFlag);
        }
        if (salvoMode) {
            writeIntArray(salvoShotRow);
            writeIntArray(salvoShotCol);
            writeInt(salvoShotsLeft);
            writeInt(salvoShotIndex);
        }
        writeSaveFlag(false);
        recordStore.closeRecordStore();
    }

    /**
     * Saves on its own thread. saveState stays true until the save ends, and progressPercent is
     * forced to 100 whether or not it worked. saveMode 0 saves level progress; 1 saves the full
     * game.
     */
    private static void startSaveThread() {
        saveState = true;
        bytesWritten = 0;
        new Thread() {
            @Override
            public final void run() {
                System.gc();
                try {
                    switch (saveMode) {
                        case 0:
                            if (salvoMode) {
                                // Level progress is rewritten only when the reached level beats
                                // the stored one; the score is submitted either way.
                                if (actualLevelS < actualLevel) {
                                    actualLevelS = actualLevel;
                                    saveGame("LS");
                                }
                                submitScore(1);
                            } else {
                                if (actualLevelC < actualLevel) {
                                    actualLevelC = actualLevel;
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
                    // When the save came from screen 3 in gameMode 9, the game is not resumed and
                    // the message returns to screen 0. Otherwise it returns to the screen that was
                    // showing.
                    if (screenState == 3 && gameMode == 9) {
                        resumeGame = false;
                        returnScreen = 0;
                    } else {
                        returnScreen = screenState;
                    }
                    messageLines[0] = "Memory full. Game could not be saved.";
                    setScreen(5);
                } catch (RecordStoreNotFoundException rnfe) {
                } catch (RecordStoreException ex) {
                }
                progressPercent
                        = 100;
                saveState = false;
            }
        }.start();
    }

    /**
     * Reads the record at readRecordId and advances it, so the reads must follow the write order
     * exactly. recordStore must be open and readRecordId set first. A record that is not decimal
     * text throws NumberFormatException.
     */
    private static int readInt2() throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
        byte[] dataHolder = new byte[recordStore.getRecordSize(readRecordId)];
        int bytesR = recordStore.getRecord(readRecordId, dataHolder, 0);
        readRecordId++;
        return Integer.parseInt(new String(dataHolder, 0, bytesR));
    }

    /**
     * Only a stored 1 reads as true; any other first byte reads as false.
     */
    private static boolean readBoolean() throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
        byte[] dataHolder = new byte[recordStore.getRecordSize(readRecordId)];
        recordStore.getRecord(readRecordId, dataHolder, 0);
        readRecordId++;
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
        byte[] dataHolder = new byte[recordStore.getRecordSize(readRecordId)];
        int bytesR = recordStore.getRecord(readRecordId, dataHolder, 0);
        readRecordId++;
        return new String(dataHolder, 0, bytesR);
    }

    /**
     * Sign-extends each byte into an int, mirroring writeIntArray; the result is as long as the
     * record.
     */
    private static int[] readIntArray() throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
        byte[] dataHolder = new byte[recordStore.getRecordSize(readRecordId)];
        int bytesR = recordStore.getRecord(readRecordId, dataHolder, 0);
        int[] iArray = new int[bytesR];
        for (int x = 0; x < bytesR; x++) {
            iArray[x] = dataHolder[x];
        }
        readRecordId++;
        return iArray;
    }

}
