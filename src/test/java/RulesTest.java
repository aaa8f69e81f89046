/*
 * Calls GameCanvas rule methods directly by reflection inside a single running game that all tests
 * share through p and an off-screen Graphics g. startGame parks screenState at 15 so that no
 * screen consumes the input bits the tests set. Each test sets the fields a method reads, calls
 * the method, and checks the fields or boards it writes. On the boards, -1 is water, 0 to 4 are
 * ship indices, -100 is a miss and -101 a hit. The computer's target map marks sunk cells -102.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, called in a running game once it is loaded. */
public class RulesTest {
    /**
     * Started once before all tests and stopped after them, so field values carry over between
     * tests.
     */
    static Phone p;
    /**
     * Drawing target for the methods under test, sized 540 by 416.
     */
    static Graphics g;

    @BeforeClass
    public static void startGame() throws Exception {
        p = Phone.start(false);
        p.toMenu();
        // a screen paint has no case for, so no screen takes the keys the tests set
        p.set("screenState", 15);
        g = Image.createImage(540, 416).getGraphics();
    }

    @AfterClass
    public static void stopGame() throws Exception {
        p.stop();
    }

    static short[][] board(int value) {
        short[][] board = new short[10][10];
        for (int row = 0; row < 10; row++) {
            for (int col = 0; col < 10; col++) {
                board[row][col] = (short) value;
            }
        }
        return board;
    }

    /** Ship s of length cells from (row, col) along the second index, as in a placed fleet. */
    static void ship(short[][] board, int s, int row, int col, int cells) {
        for (int i = 0; i < cells; i++) {
            board[row][col + i] = (short) s;
        }
    }

    /**
     * Fresh position, orientation and flag arrays are passed on each call, so only the grid
     * remembers earlier placements; the lengths come from the game's shipLengths.
     */
    boolean place(short[][] grid, int row, int col, int ship, boolean alongFirst) throws Exception {
        return (Boolean) p.call("tryPlaceShip", grid, new int[5], new int[5], new boolean[5], row, col,
                p.get("shipLengths"), (short) ship, alongFirst);
    }

    @Test
    public void shipsStayOnTheBoardAndOffEachOther() throws Exception {
        short[][] grid = board(-1);
        // Ship 4 has five cells along the first index: from row 5 it ends at row 9, as the next
        // check shows, but from row 6 it would leave the board.
        assertFalse(place(grid, 6, 0, 4, true));
        assertTrue(place(grid, 5, 0, 4, true));
        assertEquals(4, grid[9][0]);
        // Ship 3 at (7,0) would overlap ship 4 in column 0; it has four cells, so it fits from
        // column 6 but not from column 7.
        assertFalse(place(grid, 7, 0, 3, false));
        assertFalse(place(grid, 0, 7, 3, false));
        assertTrue(place(grid, 0, 6, 3, false));
        // clearShip writes -1 back over the cells of the ship starting at (5,0) along the first
        // index.
        p.call("clearShip", grid, 5, 0, true);
        assertEquals(-1, grid[9][0]);
        // turning a ship pulls it back inside the board
        p.set("cursorX", 0);
        p.set("cursorY", 8);
        p.set("placingVertical", true);
        p.set("currentShip", (short) 3);
        // After moveCursor handles this input, the four-cell ship lies along the second index, and
        // from column 8 it would end past column 9, so cursorY is pulled back to 6.
        p.set("inputBits", 0x10);
        p.call("moveCursor");
        assertFalse(p.flag("placingVertical"));
        assertEquals(6, p.num("cursorY"));
    }

    @Test
    public void shotsScoreHitsSinkingsAndMisses() throws Exception {
        // Ship 0 has two cells, at (0,0) and (0,1).
        short[][] enemy = board(-1);
        ship(enemy, 0, 0, 0, 2);
        p.set("gameMode", 2);
        p.set("twoPlayer", false);
        p.set("salvoMode", true);
        p.set("playerWeapon", 0);
        p.set("enemyShipHealth", new int[] {2, 3, 3, 4, 5});
        p.set("enemyShipRows", new int[] {0, -1, -1, -1, -1});
        p.set("enemyShipCols", new int[] {0, -1, -1, -1, -1});
        p.set("enemyShipVertical", new boolean[] {false, true, true, true, true});
        p.set("enemyAmmo", new int[] {9, 1, 1, 1, 1, 1});
        p.set("playerPoints", 0);
        p.set("hitStreak", 0);
        p.set("playerMultiplier", 1);
        p.set("playerHitCount", 0);
        p.set("newlySunkCount", 0);
        // The first hit marks the cell -101 and scores 12 at multiplier 1.
        p.call("fireAt", g, enemy, 0, 0);
        assertEquals(-101, enemy[0][0]);
        assertEquals(12, p.num("playerPoints"));
        p.call("fireAt", g, enemy, 0, 1);
        // the second hit in a row doubles, and the sinking adds the ship's bonus
        assertEquals(2, p.num("playerMultiplier"));
        // 12 + 150 + 24 = 186.
        assertEquals(12 + 150 + 12 * 2, p.num("playerPoints"));
        // Sinking the ship also empties enemyAmmo slot 5, which held 1.
        assertEquals(0, ((int[]) p.get("enemyAmmo"))[5]);
        p.call("fireAt", g, enemy, 5, 5);
        // A miss marks the cell -100 and resets both the streak and the multiplier.
        assertEquals(-100, enemy[5][5]);
        assertEquals(0, p.num("hitStreak"));
        assertEquals(1, p.num("playerMultiplier"));

        // the computer's sinking marks the sunk ship's cells for its targeting
        short[][] mine = board(-1);
        ship(mine, 0, 3, 3, 2);
        p.set("gameMode", 3);
        p.set("playerShipHealth", new int[] {2, 3, 3, 4, 5});
        p.set("playerShipRows", new int[] {3, -1, -1, -1, -1});
        p.set("playerShipCols", new int[] {3, -1, -1, -1, -1});
        p.set("playerShipVertical", new boolean[] {false, true, true, true, true});
        p.set("playerAmmo", new int[] {9, 1, 1, 1, 1, 1});
        // With a map of zeros, the only marks left are the ones the sinking writes.
        p.set("aiTargetMap", board(0));
        p.call("fireAt", g, mine, 3, 3);
        p.call("fireAt", g, mine, 3, 4);
        assertTrue(p.flag("enemySankShip"));
        assertEquals(0, ((int[]) p.get("playerAmmo"))[5]);
        assertEquals(-102, ((short[][]) p.get("aiTargetMap"))[3][4]);
    }

    @Test
    public void weaponsCoverTheirPatternAndCoolDown() throws Exception {
        p.set("gameMode", 2);
        short[][] enemy = board(-1);
        // Pattern 1 marks the 3 by 3 block around (5,5) as misses on an empty board and nothing
        // else.
        p.call("fireWithPattern", g, enemy, 5, 5, 1);
        for (int row = 0; row < 10; row++) {
            for (int col = 0; col < 10; col++) {
                boolean area = row >= 4 && row <= 6 && col >= 4 && col <= 6;
                assertEquals(area ? -100 : -1, enemy[row][col]);
            }
        }
        enemy = board(-1);
        // Pattern 2 aimed at (3,7) marks column 7 from row 0 through row 3, leaving row 4
        // untouched.
        p.call("fireWithPattern", g, enemy, 3, 7, 2);
        assertEquals(-100, enemy[0][7]);
        assertEquals(-100, enemy[3][7]);
        assertEquals(-1, enemy[4][7]);

        p.set("enemyBoard", board(-1));
        p.set("salvoMode", true);
        p.set("playerWeapon", 1);
        p.set("playerAmmo", new int[] {9, 1, 0, 0, 0, 0});
        // While playerCooldown is 1 the fire input is refused; at 0 the shot is taken, spends the
        // single round of weapon 1, and sets the cooldown to 2.
        p.set("playerCooldown", 1);
        p.set("inputBits", 0x2000);
        assertFalse((Boolean) p.call("processInput"));
        p.set("playerCooldown", 0);
        p.set("inputBits", 0x2000);
        assertTrue((Boolean) p.call("processInput"));
        assertEquals(0, ((int[]) p.get("playerAmmo"))[1]);
        assertEquals(2, p.num("playerCooldown"));
        // switching weapons while one cools down falls back to the cannon with a message
        p.set("inputBits", 0x8000);
        p.call("processInput");
        assertEquals(0, p.num("playerWeapon"));
        // Mode 4 is the message box that Phone.dismissUntil clears.
        assertEquals(4, p.num("gameMode"));
    }

    @Test
    public void computerAimsAtTheHottestCells() throws Exception {
        p.set("aiTargetMap", board(0));
        // The sunk cell becomes -102 and its neighbour (5,6) drops to -5.
        p.call("markAiSunkCell", 5, 5);
        short[][] state = (short[][]) p.get("aiTargetMap");
        assertEquals(-102, state[5][5]);
        assertEquals(-5, state[5][6]);
        // A hit at (2,2) raises its neighbours, and pickMaxTarget chooses one of them: a cell of
        // value 5, one step from the hit.
        p.call("markAiHit", 2, 2);
        p.call("findMaxValue", p.get("aiTargetMap"));
        p.call("pickMaxTarget");
        int row = p.num("enemyTargetRow"), col = p.num("enemyTargetCol");
        assertEquals(5, state[row][col]);
        assertEquals(1, Math.abs(row - 2) + Math.abs(col - 2));

        // the torpedo lane: the open column with the best cells down it
        state = board(0);
        // Only columns 4 and 7 are unshot in row 0. Column 4 is 0 all the way down, while column 7
        // sums 9 × 3 = 27, so column 7 wins over the 6s in row 4 that lie in columns already shot
        // at the top.
        for (int c = 0; c < 10; c++) {
            state[0][c] = (short) (c == 4 || c == 7 ? 0 : -100);
            state[4][c] = (short) (c == 4 || c == 7 ? 0 : 6);
        }
        for (int r = 1; r < 10; r++) {
            state[r][7] = 3;
        }
        p.set("aiTargetMap", state);
        p.set("enemyAmmo", new int[6]);
        p.set("playerBoard", board(-1));
        p.call("findBestLine", 2);
        assertEquals(7, p.num("enemyTargetCol"));

        // with every cell shot, no special weapon finds a target and the plain shot is taken
        p.set("aiTargetMap", board(-100));
        p.set("salvoMode", true);
        p.set("enemyCooldown", 0);
        // Level 9 with ammo in slots 1 to 4 makes every special weapon available, yet the full map
        // of -100 leaves nothing to aim at.
        p.set("currentLevel", 9);
        p.set("lastPlayerWeapon", 0);
        p.set("enemyAmmo", new int[] {9, 1, 1, 1, 1, 0});
        p.set("enemyWeapon", 3);
        p.call("chooseAiAction");
        assertEquals(0, p.num("enemyWeapon"));

        state = board(-100);
        // Only (8,1) is unshot, so the random pick can land only there.
        state[8][1] = 0;
        p.set("aiTargetMap", state);
        p.call("pickRandomTarget");
        assertEquals(8, p.num("enemyTargetRow"));
        assertEquals(1, p.num("enemyTargetCol"));
    }

    @Test
    public void savedGameReadsBackAsWrittenAndIsDeleted() throws Exception {
        short[][] mine = board(-1);
        // Ship 2 covers (4,1) to (4,3), with one miss at (7,7).
        ship(mine, 2, 4, 1, 3);
        mine[7][7] = -100;
        for (String name : new String[] {"playerShipRows", "playerShipCols", "enemyShipRows", "enemyShipCols", "enemyShipHealth", "playerShipHealth"}) {
            p.set(name, new int[] {1, 2, 3, 4, 5});
        }
        p.set("playerShipVertical", new boolean[5]);
        p.set("enemyShipVertical", new boolean[5]);
        p.set("twoPlayer", false);
        p.set("salvoMode", false);
        p.set("playerBoard", mine);
        p.set("enemyBoard", board(-1));
        p.set("currentLevel", 3);
        p.set("playerName", "ADA");
        p.set("playerTotal", 120);
        p.set("playerPoints", 77);
        p.set("resumeMode", 3);
        // After writing both records, the fields are cleared so that openSaveSlot(1) has to
        // restore each value from the store.
        p.call("saveGame", "GC");
        p.call("saveGameState", "GC");
        p.set("playerBoard", board(-1));
        p.set("currentLevel", 0);
        p.set("playerName", "");
        p.set("playerPoints", 0);
        p.set("resumeMode", 0);
        p.call("openSaveSlot", 1);
        assertEquals(2, ((short[][]) p.get("playerBoard"))[4][3]);
        assertEquals(-100, ((short[][]) p.get("playerBoard"))[7][7]);
        assertEquals(3, p.num("currentLevel"));
        assertEquals("ADA", p.get("playerName"));
        assertEquals(120, p.num("playerTotal"));
        assertEquals(77, p.num("playerPoints"));
        assertEquals(3, p.num("resumeMode"));
        p.call("deleteSavedGame");
        // Once the save is deleted, rechecking the stores clears hasClassicSave.
        p.call("checkSavedStores");
        assertFalse(p.flag("hasClassicSave"));
    }

    @Test
    public void highScoresKeepRankOrder() throws Exception {
        // The first sync loads table 0 from the store before any scores are submitted.
        p.call("syncScoreStore", 0, false);
        p.set("playerName", "ZED");
        p.set("playerTotal", 550);
        p.call("submitScore", 0);
        p.set("playerTotal", 50);
        // 50 is below the lowest default, 200, so it does not enter the ten kept entries.
        p.call("submitScore", 0);
        // Replacing the names forces the next sync to read the table back from the store, where
        // 550 ranks sixth, above 500.
        p.set("scoreNames", new String[2][10]);
        p.call("syncScoreStore", 0, false);
        String[] names = ((String[][]) p.get("scoreNames"))[0];
        int[] scores = ((int[][]) p.get("scoreValues"))[0];
        assertEquals("ZED", names[5]);
        assertEquals(550, scores[5]);
        assertEquals(500, scores[6]);
        assertEquals(200, scores[9]);
        assertEquals("C. Nimitz", names[0]);
    }

    @Test
    public void textWrapsAtBreaksAndAtTheWidth() throws Exception {
        // wrapText returns a line count: the backslash forces 2 lines at width 300, three words
        // give 3 lines at width 50, and they fit on 1 line at width 300.
        assertEquals(2, p.call("wrapText", null, 0, "AB\\CD", 0, 0, 300, 1));
        assertEquals(3, p.call("wrapText", null, 0, "AAAA AAAA AAAA", 0, 0, 50, 1));
        assertEquals(1, p.call("wrapText", null, 0, "AAAA AAAA AAAA", 0, 0, 300, 1));
    }
}
