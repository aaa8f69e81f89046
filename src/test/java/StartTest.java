/*
 * Checks the first start: loading progress, the language choice, splash and title, then a main
 * menu whose first label reads "1 Player". A second start with file stores must never show choice
 * screen 13. deleteTree first clears the emulator's folder so records from earlier runs cannot
 * skip the choice.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;

import org.junit.Test;

/** Job 1: the loading screen, the first-start choice, splash, title and menu; a second start skips the choice. */
public class StartTest {
    @Test
    public void firstStartAsksThenSecondStartGoesToSplash() throws Exception {
        deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
        Phone phone = Phone.start(true);
        phone.waitUntil("the loading progress", () -> phone.num("screenState") == 0 && phone.num("progressPercent") > 0);
        phone.toMenu();
        assertEquals("1 Player", ((String[][]) phone.get("menuLabels"))[0][0]);
        phone.stop();
        Phone again = Phone.start(true);
        again.waitUntil("splash or title", () -> {
            // The assertion inside the check fails the test at once if screen 13 appears on any
            // poll.
            assertNotEquals(13, again.num("screenState"));
            return again.num("screenState") == 11 || again.num("screenState") == 6;
        });
        again.stop();
    }

    static void deleteTree(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion
        // there.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteTree(children[i]);
        }
        file.delete();
    }
}
