/*
 * Drives the game through the Phone helper to check the main menu and its exit confirmation, the
 * language setting and how it carries over to a restart, the help and about pages, the two
 * high-score tables, and multi-tap name entry. Each test starts its own emulated game and moves
 * between screens by picking entries and waiting on screenState. It then asserts GameCanvas fields
 * read back by reflection. The language test uses file record stores and first clears the emulator
 * folder, so the first-start choice appears and the chosen language must survive a second start.
 * The text helper reads expected strings from the texts resource files.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.junit.Test;

/** Jobs 2 to 5: the main menu and exit, settings, help and about, the high scores. */
public class MenuTest {
    @Test
    public void menuWrapsAndExitAsksFirst() throws Exception {
        Phone p = Phone.start(false);
        p.toMenu();
        // At entry 0, UP wraps to the last entry, 6, and DOWN from there wraps back to 0.
        p.press(Phone.UP);
        assertEquals(6, p.num("menuSelection"));
        p.press(Phone.DOWN);
        assertEquals(0, p.num("menuSelection"));
        // Entry 6 opens the exit confirmation on screen 10, and BACK there returns to the main
        // menu on screen 2.
        p.pick(6);
        p.screen(10);
        p.press(Phone.BACK);
        p.screen(2);
        p.pick(6);
        p.screen(10);
        p.press(Phone.SELECT);
        // Confirming moves the loop to screen 4, and the wait also requires that an options record
        // was written.
        p.waitUntil("the options saved at exit", () -> p.num("screenState") == 4 && p.flag("hasOptionsRecord"));
    }

    @Test
    public void languageTakesEffectAndIsKeptAtExit() throws Exception {
        // Removing the emulator's folder drops every stored record, so the first-start language
        // choice (screen 13) is shown again.
        StartTest.deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
        Phone p = Phone.start(true);
        p.screen(13);
        p.pick(2);
        p.waitUntil("the splash", () -> p.num("screenState") == 11 || p.num("screenState") == 6);
        assertEquals(text(2, 4), ((String[]) p.get("messageTexts"))[3]);
        p.pressUntil(Phone.FIRE, () -> p.num("screenState") == 2);
        p.pick(2);
        p.waitUntil("the options", () -> p.num("menuPage") == 3);
        p.press(Phone.FIRE);
        p.waitUntil("the language list", () -> p.num("menuPage") == 5);
        p.pick(1);
        assertEquals(text(1, 4), ((String[]) p.get("messageTexts"))[3]);
        assertEquals(text(1, 30) + " 1", p.get("playerOneLabel"));
        p.press(Phone.BACK);
        p.pick(6);
        p.screen(10);
        p.press(Phone.SELECT);
        p.screen(4);
        // The pause gives the first run time to finish writing before a second emulator starts on
        // the same files.
        Thread.sleep(300);
        Phone again = Phone.start(true);
        again.waitUntil("the splash", () -> again.num("screenState") == 11 || again.num("screenState") == 6);
        assertEquals(1, again.num("languageIndex"));
        assertEquals(text(1, 60), ((String[][]) again.get("menuLabels"))[0][0]);
        again.stop();
    }

    /** Line of the texts file of a language. */
    static String text(int language, int line) throws Exception {
        // The loop skips line - 1 lines so the next readLine returns the 1-based line; it returns
        // null if the file has fewer lines.
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream("src/main/resources/texts" + language + ".txt"), "UTF-8"));
        for (int i = 1; i < line; i++) {
            in.readLine();
        }
        String text = in.readLine();
        in.close();
        return text;
    }

    @Test
    public void helpPagesAndAboutShowsTheDescriptor() throws Exception {
        Phone p = Phone.start(false);
        p.toMenu();
        // Entry 4 opens help on screen 7, whose cached text begins as the first help page.
        p.pick(4);
        p.screen(7);
        assertEquals(((String[]) p.get("helpTexts"))[0], p.get("cachedText"));
        // DOWN scrolls the page so that lineStart is past 0, and UP brings it back to the top.
        p.press(Phone.DOWN);
        assertTrue(p.num("lineStart") > 0);
        p.press(Phone.UP);
        assertEquals(0, p.num("lineStart"));
        p.press(Phone.BACK);
        p.screen(2);
        p.pick(5);
        p.screen(8);
        String about = (String) p.get("cachedText");
        // The Java string holds a single backslash, which wrapText treats as a line break.
        assertTrue(about, about.startsWith("Naval Battle\\version: 1.0.0"));
        assertTrue(about.contains(((String[]) p.get("messageTexts"))[47]));
        p.press(Phone.BACK);
        p.screen(2);
        p.stop();
    }

    @Test
    public void highScoresShowBothDefaultTables() throws Exception {
        Phone p = Phone.start(false);
        p.toMenu();
        // Entry 3 opens screen 12, which holds two tables of ten default entries; table 1 is
        // ordered highest first.
        p.pick(3);
        p.screen(12);
        String[][] names = (String[][]) p.get("scoreNames");
        int[][] scores = (int[][]) p.get("scoreValues");
        assertEquals("C. Nimitz", names[0][0]);
        assertEquals("K.Puttkammer", names[1][9]);
        assertTrue(scores[1][0] > scores[1][9]);
        // The first SELECT turns to the second table (scorePage 1), and the second returns to the
        // menu.
        p.press(Phone.SELECT);
        assertEquals(1, p.num("scorePage"));
        p.press(Phone.SELECT);
        p.screen(2);
        p.stop();
    }

    @Test
    public void nameIsTypedWithMultiTapAndNeedsThreeLetters() throws Exception {
        Phone p = Phone.start(false);
        p.toMenu();
        p.toNames(false, false);
        p.pick(0);
        p.screen(9);
        // Six BACK presses leave the buffer empty before typing starts.
        for (int i = 0; i < 6; i++) {
            p.press(Phone.BACK);
        }
        assertEquals("", p.get("inputBuffer").toString());
        // Multi-tap: '2' pressed twice gives B, and pressing a different key, '3', keeps B and
        // starts D.
        p.press('2');
        p.press('2');
        p.press('3');
        assertEquals("BD", p.get("inputBuffer").toString());
        // With only two letters, FIRE shows message 34 on screen 5 instead of accepting the name;
        // the loop dismisses it back to the editor.
        p.press(Phone.FIRE);
        p.screen(5);
        assertEquals(((String[]) p.get("messageTexts"))[34], ((String[]) p.get("messages"))[0]);
        p.pressUntil(Phone.FIRE, () -> p.num("screenState") == 9);
        // Each key pressed once adds its first letter (G, M, P, T, W, D), bringing the name to
        // eight letters.
        for (char key : "467893".toCharArray()) {
            p.press(key);
        }
        // the name is full: a key pressed twice after the caret moved changes no letter
        p.press(Phone.LEFT);
        p.press('2');
        p.press('2');
        assertEquals("BDGMPTWD", p.get("inputBuffer").toString());
        p.press(Phone.FIRE);
        // The accepted name leads to screen 0 and is stored in playerName.
        p.screen(0);
        assertEquals("BDGMPTWD", p.get("playerName"));
        p.stop();
    }
}
