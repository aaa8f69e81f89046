import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game as the phone runs it: cMIDlet started in MicroEmulator's headless host, keys pressed
 * through the canvas, GameCanvas's state read back.
 */
public class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -6, SELECT = -7;

    public interface Check {
        boolean ok() throws Exception;
    }

    final Class game;
    final Object canvas;

    private Phone(Class game, Object canvas) {
        this.game = game;
        this.canvas = canvas;
    }

    /** Starts the game; fileStores keeps the record stores in files under user.home, else in memory. */
    public static Phone start(boolean fileStores) throws Exception {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(fileStores
                ? new String[] {"--rms", "file", "--device", "device352/device.xml", "--propertiesjad", "src/main/jad/game.jad", "cMIDlet"}
                : new String[] {"--device", "device352/device.xml", "--propertiesjad", "src/main/jad/game.jad", "cMIDlet"});
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            Object task = midlet == null || midlet == before ? null : midlet.getClass().getField("task").get(null);
            if (task != null) {
                return new Phone(midlet.getClass().getClassLoader().loadClass("GameCanvas"), task);
            }
            assertTrue("the MIDlet did not start", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Ends the run loop as the exit entry does: the options are saved and the MIDlet destroyed. */
    public void stop() throws Exception {
        set("screenState", 4);
        Thread.sleep(300);
    }

    public Object get(String name) throws Exception {
        Field field = game.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    public int num(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    public boolean flag(String name) throws Exception {
        return ((Boolean) get(name)).booleanValue();
    }

    public void set(String name, Object value) throws Exception {
        Field field = game.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Calls a GameCanvas method by name and argument count. */
    public Object call(String name, Object... args) throws Exception {
        for (Method method : game.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                return method.invoke(canvas, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    public void waitUntil(String what, Check check) throws Exception {
        waitUntil(what, check, 20000);
    }

    public void waitUntil(String what, Check check, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!check.ok()) {
            assertTrue("timed out waiting for " + what + state(), System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    String state() throws Exception {
        return " (screen " + num("screenState") + ", mode " + num("gameMode") + ", phase " + num("menuPage") + ")";
    }

    /** Presses a key until a screen has taken it, then releases it. */
    public void press(int key) throws Exception {
        call("keyPressed", key);
        long end = System.currentTimeMillis() + 1500;
        while (num("inputBits") != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        call("keyReleased", key);
    }

    /** Presses key again until check holds (a press can land in the paint that switches screens). */
    public void pressUntil(int key, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            assertTrue("no effect of key " + key + state(), System.currentTimeMillis() < end);
            press(key);
            Thread.sleep(60);
        }
    }

    public void screen(final int state) throws Exception {
        waitUntil("screen " + state, () -> num("screenState") == state);
    }

    public void mode(final int mode) throws Exception {
        waitUntil("mode " + mode, () -> num("screenState") == 3 && num("gameMode") == mode);
    }

    /** From a first start: the language choice, the title, then the main menu. */
    public void toMenu() throws Exception {
        screen(13);
        pressUntil(FIRE, () -> num("screenState") == 6);
        pressUntil(FIRE, () -> num("screenState") == 2);
    }

    /** Picks entry index of the menu shown. */
    public void pick(int index) throws Exception {
        while (num("menuSelection") != index) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Main menu to the name list: players, type, new game on the level list. */
    public void toNames(boolean two, boolean salvo) throws Exception {
        pick(two ? 1 : 0);
        pick(salvo ? 1 : 0);
        if (num("menuPage") == 6) {
            press(FIRE);
        }
        waitUntil("the name list", () -> num("menuPage") == 2);
    }

    /** Main menu to the board: the name list, a name for each side, the intro. */
    public void newGame(boolean two, boolean salvo) throws Exception {
        toNames(two, salvo);
        for (int side = 0; side < (two ? 2 : 1); side++) {
            waitUntil("the name list", () -> num("menuPage") == 2);
            pick(side);
            screen(9);
            press(FIRE);
        }
        screen(1);
        pressUntil(FIRE, () -> num("screenState") == 3);
    }

    /** Mode 0: the tips, five ships side by side from row 0, the tips, start; for each side in two players. */
    public void placeFleets() throws Exception {
        for (int side = 0; side < (flag("twoPlayer") ? 2 : 1); side++) {
            final int s = side;
            for (int ship = 0; ship < 5; ship++) {
                final int placed = ship + 1;
                dismissUntil(() -> num("gameMode") == 0 && num("activeSide") == s && !flag("boardSliding")
                        && (num("tipIndex") >= 3 || num("currentLevel") != 0 && !flag("twoPlayer")));
                press(FIRE);
                waitUntil("ship placed " + num("currentShip") + " " + num("cursorX") + "," + num("cursorY") + " tip " + num("tipIndex"), () -> num("currentShip") == placed);
                press(RIGHT);
                press(RIGHT);
            }
            dismissUntil(() -> num("gameMode") == 0 && num("tipIndex") >= (num("currentLevel") == 0 ? 5 : 3));
            press(SELECT);
        }
    }

    /** Dismisses message boxes (mode 4) until check holds. */
    public void dismissUntil(Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            assertTrue("timed out" + state(), System.currentTimeMillis() < end);
            if (num("screenState") == 3 && num("gameMode") == 4) {
                press(FIRE);
            }
            Thread.sleep(10);
        }
    }

    /** Plays on to the player's own turn, ready to aim (past the first-turn tip of salvo). */
    public void toPlayerTurn() throws Exception {
        dismissUntil(() -> num("gameMode") == 2 && !flag("boardSliding") && !flag("locked")
                && (flag("hasShownFireTipOne") || !flag("salvoMode") || num("currentLevel") != 0));
    }

    /** Moves the aim (aimX, aimY) with the arrow keys. */
    public void aim(int row, int col) throws Exception {
        while (num("aimX") != row) {
            press(num("aimX") < row ? UP : DOWN);
        }
        while (num("aimY") != col) {
            press(num("aimY") < col ? RIGHT : LEFT);
        }
    }

    /** The next cell of a ship not yet hit on board, or null. */
    public static int[] shipCell(short[][] board) {
        for (int row = 0; row < 10; row++) {
            for (int col = 0; col < 10; col++) {
                if (board[row][col] >= 0 && board[row][col] <= 4) {
                    return new int[] {row, col};
                }
            }
        }
        return null;
    }

    /** Plays on: messages dismissed, reviews closed, every human shot a hit, until mode 10. */
    public void playToResult() throws Exception {
        long end = System.currentTimeMillis() + 240000;
        while (!(num("screenState") == 3 && num("gameMode") == 10)) {
            assertTrue("the match did not end", System.currentTimeMillis() < end);
            int mode = num("gameMode");
            boolean human = mode == 2 || mode == 3 && flag("twoPlayer");
            if (num("screenState") == 3 && (mode == 4 || human && flag("reviewingShots") && !flag("boardSliding"))) {
                press(FIRE);
            } else if (num("screenState") == 3 && human && !flag("locked") && !flag("boardSliding") && !flag("needsScreenClear")) {
                int[] cell = shipCell((short[][]) get(mode == 2 ? "enemyBoard" : "playerBoard"));
                aim(cell[0], cell[1]);
                if (num("gameMode") == mode && !flag("locked")) {
                    press(FIRE);
                    waitUntil("the shot", () -> !flag("locked") || num("gameMode") != mode, 10000);
                }
            }
            Thread.sleep(10);
        }
    }
}
