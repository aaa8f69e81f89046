import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameCanvas extends Canvas implements Runnable{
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
                    // Store names are G plus S when canContinue or C otherwise, with an M suffix
                    // in two-player mode. Slot 0 uses LS or LC and loads no boards.
                    loadGame(canContinue ? (twoPlayer ? "GSM" : "GS") : (twoPlayer ? "GCM" : "GC"));
                    // loadGame does not reset readPosition, so loadBoards reads on from the record
                    // where loadGame stopped in the same store. These two calls must stay in this
                    // order.
                    loadBoards(canContinue ? (twoPlayer ? "GSM" : "GS") : twoPlayer ? "GCM" : "GC");
                    break;
                case 0:
                    loadGame(canContinue ? "LS" : "LC");
                    break;
            }
            return;
        }
        catch (RecordStoreException exception)
        {
            // A failed load is swallowed, and any fields read before the failure keep their new
            // values.
            return;
        }
    }  
    public static int offsetX = 153,   offsetY = 416;
    public static final int[] animDelta = { 3, 6, -2, 4, 4 };
    public static final int[] stepDelays = {12, 10, 8, 6, 4 };
    public static int screenState;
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
            writeBoolean(soundEnabled);
            writeInt(savedDifficulty);
            recordStore.closeRecordStore();
            hasOptionsRecord = true;
            return;
        }
        catch (RecordStoreFullException recordstorefullexception)
        {
            // The flag is set even when the write fails. A full store also reports errorCode 11 on
            // screen 13 and errorCode 2 elsewhere.
            hasOptionsRecord = true;
            errorCode = screenState != 13 ? 2 : 11;
            return;
        }
        catch (Exception exception)
        {
            hasOptionsRecord = true;
            return;
        }
    }
    public static int effectTimer = 0;
    public static long frameTime = 0L;
    private static void loadOptions()
    {
        try
        {
            // Options are read from record 1, with no flag record before them.
            readPosition = 1;
            recordStore = RecordStore.openRecordStore("Op", false);
            soundEnabled = readBoolean();
            savedDifficulty = readInt2();
            recordStore.closeRecordStore();
        }
        catch (RecordStoreNotFoundException _ex) { }
        catch (RecordStoreException _ex) { }
    }
    public static int gameMode;
    public static int highlight;
    public static int errorCode;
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
    public static int gameProgress;
    /**
     * The lengths add up to 2+3+3+4+5 = 17, which is the size of the menuXs, menuYs, enemyShotX
     * and enemyShotY arrays.
     */
    public static final int shipLengths[] = {
        2, 3, 3, 4, 5
    };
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
        if (canContinue)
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
            } while(placeShip(enemyBoard, placedRows, placedCols, flags, i, j, shipLengths, ship, flag) != true);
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
                    flag = placeShip(enemyBoard, placedRows, placedCols, flags, byte2, j1, shipLengths, word0, flag2);
                    if(!flag)
                        flag = placeShip(enemyBoard, placedRows, placedCols, flags, byte2, j1, shipLengths, word0, !flag2);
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
    public static int cursorRow2 = 0;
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
    public static int missCount = 0, hitCount = 0, sunkCount = 0, lastScore = 0, shotsFired = 0, hitStreak = 0, roundNumber = 1, bestScore = 0, bestCount = 0, aiLevel = 0;
    public static int bombCount = 0;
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
    public static int enemyMultiplier = 1, baseCount = 0;
    public static int bonus = 0;
    public static short bonusDamage, bombDamage;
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
    public static boolean hasOptionsRecord;
    public static RecordStore recordStore;
    public static short[][] playerBoard = new short[10][10];
    public static short[][] enemyBoard = new short[10][10];
    public static int[] menuXs = new int[17];
    public static int[] menuYs = new int[17];
    public static int menuOffset = 0;
    public static int[] enemyShotX = new int[17];
    public static int[] enemyShotY = new int[17];
    public static int aiTurns = 0;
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
    public static int readPosition, bestRoundsP1, bestRoundsP2, gsScore, gcScore;
    public static int activeSide;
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
    public static boolean twoPlayer;
    private static void deleteClearedStores()
    {
        // One exception ends the whole pass, so the stores after it are not checked.
        try
        {
            if(hasSaveLC && !isStoreCleared("LC"))
            {
                RecordStore.deleteRecordStore("LC");
                hasSaveLC = false;
            }
            if(hasSaveLS && !isStoreCleared("LS"))
            {
                RecordStore.deleteRecordStore("LS");
                hasSaveLS = false;
            }
            if(hasSaveGS && !isStoreCleared("GS"))
            {
                RecordStore.deleteRecordStore("GS");
                hasSaveGS = false;
            }
            if(hasSaveGC && !isStoreCleared("GC"))
            {
                RecordStore.deleteRecordStore("GC");
                hasSaveGC = false;
            }
            if(hasSaveGSM && !isStoreCleared("GSM"))
            {
                RecordStore.deleteRecordStore("GSM");
                hasSaveGSM = false;
            }
            if(hasSaveGCM && !isStoreCleared("GCM"))
            {
                RecordStore.deleteRecordStore("GCM");
                hasSaveGCM = false;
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
    public static short[][] boardState;
    public static short[][] hitHeatmap;
    public static int maxValue, maxCount, lives = 0, bonusX, bonus2 = 0;
    public static int bonusY;
    private static void loadRecordCounts()
    {
        bestRoundsP1 = readStoreInt("LC", hasSaveLC);
        bestRoundsP2 = readStoreInt("LS", hasSaveLS);
        gcScore = readStoreInt("GC", hasSaveGC);
        gsScore = readStoreInt("GS", hasSaveGS);
        // These two reads still run, but their results are not kept.
        readStoreInt("GCM", hasSaveGCM);
        readStoreInt("GSM", hasSaveGSM);
    }
    private static void chooseAiAction()
    {
        int i;
        long l2 = System.currentTimeMillis();
        Random random2 = new Random(l2);
        // The special action is tried only with canContinue set, no -101 cell on the board,
        // extraCountB at or below 0, and a roll of 0..99 below aiChances[currentLevel].
        if(canContinue && !hasCellValue(-101) && extraCountB <= 0 && Math.abs(random2.nextInt() % 100) < aiChances[currentLevel])
        {
            // With aiMode 4 and a positive altCellValues[5], action 5 is chosen directly.
            if(aiMode != 4 || altCellValues[5] <= 0)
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
                    // This is a weighted pick. The first candidate whose running weight total
                    // reaches j1 wins and takes the cursor cell saved for it.
                    j1 = Math.abs(random.nextInt() % totalWeight);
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
    public static int aiMode;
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
                    j1 += cellScore(byte1, l1);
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
    private static int bitState;
    public static int aiAction, cursorRow, cursorCol;

    public static Graphics bufferGraphics;
    public static int[] enemyHits;
    public static int[] enemyMisses;
    public static int[] hitCounts;
    public static boolean[] shipHorizontal;
    public static boolean redrawNeeded;
    public static boolean inputLocked;
    public static short selectedShip;
    public static int[] placedRows;
    public static int[] placedCols;
    public static int[] enemyShipCol;
    public static boolean[] flags;
    public static boolean gameOver;
    public static String[] messageLines = new String[5];
    public static String statusText = "";
    public static boolean soundEnabled;
    public static Display display;
    public static int savedDifficulty;
    public static int[] bonusHits;
    public static int[] altCellValues;
    public static boolean canContinue;
    public static String playerName;
    public static String enemyName;
    public static final int[] aiChances;
    public static int extraCountB;
    public static int enemyPhaseTimer;
    public static int currentLevel;
    public static boolean hasSaveLS;
    public static boolean hasSaveLC;
    public static boolean hasSaveGS;
    public static boolean hasSaveGC;
    public static boolean hasSaveGSM;
    public static boolean hasSaveGCM;
    public static final int[] shipPoints;
    public static boolean aiHuntMode;

}
