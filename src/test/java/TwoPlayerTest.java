import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 8: two players on one phone, from both names to the result and the continue prompt. */
public class TwoPlayerTest {
    @Test
    public void matchIsPlayedInTurnsToTheContinuePrompt() throws Exception {
        Phone p = Phone.start(false);
        p.toMenu();
        p.toNames(true, false);
        p.pick(0);
        p.screen(9);
        p.press(Phone.FIRE);
        p.waitUntil("the second name list", () -> p.num("screenState") == 2 && p.num("activeSide") == 1);
        // the second player may not take the first player's name
        p.pick(0);
        p.screen(5);
        assertEquals(((String[]) p.get("messageTexts"))[53], ((String[]) p.get("messages"))[0]);
        p.pressUntil(Phone.FIRE, () -> p.num("screenState") == 2);
        p.pick(1);
        p.screen(9);
        p.press(Phone.FIRE);
        p.screen(1);
        p.pressUntil(Phone.FIRE, () -> p.num("screenState") == 3);
        p.placeFleets();
        p.playToResult();
        assertEquals(1, p.num("playerWins") + p.num("enemyWins"));
        p.press(Phone.FIRE);
        p.mode(11);
        p.press(Phone.FIRE);
        p.screen(1);
        p.stop();
    }
}
