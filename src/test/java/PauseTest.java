/*
 * Checks the pause menu, saving when a quit entry is chosen, restoring a saved game in a fresh
 * emulator run, and the pause triggered when the canvas is hidden. toFirstTurn brings a one-player
 * classic game to the player's aiming turn. quitAndSave then opens the pause menu (mode 6), picks
 * a quit entry, and confirms at mode 7, which leaves a record store named GC. The restore test
 * clears the emulator folder and uses file stores, so the save outlives the first run. Boards are
 * snapshotted with copy before quitting and compared afterwards.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Jobs 9, 10 and 11: the pause menu, saving, continuing a saved game, and the interrupt. */
public class PauseTest {
    /** A classic game to the first turn of the player. */
    static void toFirstTurn(Phone p) throws Exception {
        p.toMenu();
        p.newGame(false, false);
        p.placeFleets();
        p.toPlayerTurn();
    }

    /** The pause menu's entry 2 (quit to menu) or 3 (quit game), confirmed: the game is saved. */
    static void quitAndSave(Phone p, int entry) throws Exception {
        // BACK during the player's turn opens the pause menu as game mode 6.
        p.press(Phone.BACK);
        p.mode(6);
        p.pick(entry);
        p.mode(7);
        p.press(Phone.SELECT);
    }

    @Test
    public void pauseMenuResumesAndSavesOnQuitToMenu() throws Exception {
        Phone p = Phone.start(false);
        toFirstTurn(p);
        p.press(Phone.BACK);
        p.mode(6);
        // FIRE on the first pause entry resumes, and play returns to the player's turn.
        p.press(Phone.FIRE);
        p.toPlayerTurn();
        quitAndSave(p, 2);
        p.screen(2);
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("GC"));
        p.stop();
    }

    static short[][] copy(Phone p, String board) throws Exception {
        short[][] rows = (short[][]) p.get(board);
        // Each row is cloned, because cloning the outer array alone would share rows that later
        // play changes.
        short[][] copy = new short[10][];
        for (int row = 0; row < 10; row++) {
            copy[row] = rows[row].clone();
        }
        return copy;
    }

    /** A hit, then quit game with the save; a new start continues it from the level list, then a new salvo game. */
    @Test
    public void continueRestoresTheSavedGame() throws Exception {
        StartTest.deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
        Phone p = Phone.start(true);
        toFirstTurn(p);
        // shipCell scans in row-major order for an unhit ship cell, so this shot is a hit and
        // earns points.
        int[] cell = Phone.shipCell((short[][]) p.get("enemyBoard"));
        p.aim(cell[0], cell[1]);
        p.press(Phone.FIRE);
        p.waitUntil("the hit", () -> p.num("playerPoints") > 0);
        p.toPlayerTurn();
        short[][] mine = copy(p, "playerBoard"), enemy = copy(p, "enemyBoard");
        int score = p.num("playerPoints");
        quitAndSave(p, 3);
        p.screen(4);
        // The pause lets the first run finish writing before the second start reads the files.
        Thread.sleep(300);

        Phone again = Phone.start(true);
        again.waitUntil("the splash", () -> again.num("screenState") == 11 || again.num("screenState") == 6);
        again.pressUntil(Phone.FIRE, () -> again.num("screenState") == 2);
        // Entry 0 twice chooses one player and classic, which leads to the level list (menuPage
        // 6).
        again.pick(0);
        again.pick(0);
        again.waitUntil("the level list", () -> again.num("menuPage") == 6);
        // The saved game is listed at index bestClassicLevel + 1, and UP is pressed until the
        // cursor reaches it.
        again.pressUntil(Phone.UP, () -> again.num("cursorPos") == again.num("bestClassicLevel") + 1);
        again.press(Phone.FIRE);
        again.screen(1);
        again.pressUntil(Phone.FIRE, () -> again.num("screenState") == 3);
        again.mode(2);
        // Both boards and the points must match the snapshots taken before quitting.
        assertArrayEquals(mine, copy(again, "playerBoard"));
        assertArrayEquals(enemy, copy(again, "enemyBoard"));
        assertEquals(score, again.num("playerPoints"));
        quitAndSave(again, 2);
        again.screen(2);
        // A new salvo game after the restored one starts at level 0.
        again.newGame(false, true);
        again.placeFleets();
        again.toPlayerTurn();
        assertEquals(0, again.num("currentLevel"));
        again.stop();
    }

    @Test
    public void hiddenCanvasPausesUntilAKey() throws Exception {
        Phone p = Phone.start(false);
        p.toMenu();
        // Calling hideNotify directly sets paused; any key resumes, and the same menu screen stays
        // up.
        p.call("hideNotify");
        assertTrue(p.flag("paused"));
        p.press(Phone.FIRE);
        p.waitUntil("resume", () -> !p.flag("paused"));
        assertEquals(2, p.num("screenState"));
        p.stop();
    }
}
