import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Jobs 6 and 7: a single-player level against the computer, classic and salvo, won to the next level. */
public class SinglePlayerTest {
    @Test
    public void classicLevelIsWonSavedAndScored() throws Exception {
        Phone p = Phone.start(false);
        p.toMenu();
        p.newGame(false, false);
        p.placeFleets();
        p.toPlayerTurn();
        // aiming at the lowest cell scrolls the board up as far as it goes
        p.aim(0, 9);
        p.waitUntil("the board scrolled to the aim", () -> p.num("boardOffsetY") == -89);
        p.playToResult();
        assertTrue(p.flag("enemyFleetSunk"));
        int score = p.num("playerTotal");
        assertTrue(score > 0);
        p.press(Phone.FIRE);
        p.screen(1);
        assertEquals(1, p.num("currentLevel"));
        p.waitUntil("the level save", () -> !p.flag("isSaving"));
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("LC"));
        p.call("syncScoreStore", 0, false);
        assertTrue(Arrays.asList(((String[][]) p.get("scoreNames"))[0]).contains(p.get("playerName")));
        p.stop();
    }

    @Test
    public void salvoWeaponIsSpentAndLevelIsWon() throws Exception {
        Phone p = Phone.start(false);
        p.toMenu();
        p.newGame(false, true);
        p.placeFleets();
        p.toPlayerTurn();
        // level 1 carries one torpedo (slot 2) and one missile (slot 3)
        p.press(Phone.SELECT);
        assertEquals(2, p.num("playerWeapon"));
        p.press(Phone.FIRE);
        p.waitUntil("the torpedo", () -> !p.flag("locked"));
        assertEquals(0, ((int[]) p.get("playerAmmo"))[2]);
        p.playToResult();
        assertTrue(p.flag("enemyFleetSunk"));
        p.press(Phone.FIRE);
        p.screen(1);
        p.waitUntil("the level save", () -> !p.flag("isSaving"));
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("LS"));
        p.stop();
    }
}
