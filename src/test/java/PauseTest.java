import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Jobs 9, 10 and 11: the pause menu, saving, continuing a saved game, and the interrupt. */
public class PauseTest {
    /** A classic game to the first turn of the player; then pause, quit to the menu and save. */
    static short[][] playAndSave(Phone p) throws Exception {
        p.toMenu();
        p.newGame(false, false);
        p.placeFleets();
        p.toPlayerTurn();
        p.press(Phone.BACK);
        p.mode(6);
        p.press(Phone.FIRE);
        p.toPlayerTurn();
        short[][] board = (short[][]) p.get("playerBoard");
        p.press(Phone.BACK);
        p.mode(6);
        p.pick(2);
        p.mode(7);
        p.press(Phone.SELECT);
        p.screen(2);
        return board;
    }

    @Test
    public void pauseMenuResumesAndSavesOnQuit() throws Exception {
        Phone p = Phone.start(false);
        playAndSave(p);
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("GC"));
        p.stop();
    }

    @Test
    public void continueRestoresTheSavedGame() throws Exception {
        Phone p = Phone.start(false);
        short[][] board = playAndSave(p);
        int score = p.num("sunkCount");
        p.pick(0);
        p.pick(0);
        p.waitUntil("the level list", () -> p.num("endingPhase") == 6);
        p.pressUntil(Phone.UP, () -> p.num("cursorPos") == p.num("bestRoundsP1") + 1);
        p.press(Phone.FIRE);
        p.screen(1);
        p.pressUntil(Phone.FIRE, () -> p.num("screenState") == 3);
        p.mode(2);
        for (int row = 0; row < 10; row++) {
            assertArrayEquals(board[row], ((short[][]) p.get("playerBoard"))[row]);
        }
        assertEquals(score, p.num("sunkCount"));
        p.stop();
    }

    @Test
    public void hiddenCanvasPausesUntilAKey() throws Exception {
        Phone p = Phone.start(false);
        p.toMenu();
        p.call("hideNotify");
        assertTrue(p.flag("paused"));
        p.press(Phone.FIRE);
        p.waitUntil("resume", () -> !p.flag("paused"));
        assertEquals(2, p.num("screenState"));
        p.stop();
    }
}
