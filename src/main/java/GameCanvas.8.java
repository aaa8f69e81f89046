import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// GameCanvas — MIDlet game canvas
public final class GameCanvas extends Canvas implements Runnable {

    public static int panelWidth = 153;
    public static int panelHeight = 416;
    public static final int[] animStepX = {5, 5, 5, 0, 2};
    public static final int[] animStepY = {-2, -7, -4, -10, -7};
    public static final int[] animDelta = {3, 6, -2, 4, 4};
    public static final int[] stepDelays = {12, 10, 8, 6, 4};
    public static final int[] animThresholds = {150, 100, 75, 50, 25};

    // Game state fields
    public static int screenState;
    public static boolean paused = false;
    public static long blinkTimer = 0L;
    public static long frameTime = 0L;
    public static int frameDelay = 20;
    public static int blinkCounter = 0;
    public static int gameMode;
    public static int highlight;
    public static int errorCode;
    public static int gameProgress;
    public static int hitCount = 0;
    public static int sunkCount = 0;
    public static int enemyScore = 0;
    public static int lastScore = 0;
    public static int bestScore = 0;
    public static int gamesPlayed = 0;
    public static int bonusY = 0;
    public static int bombCount = 0;
    public static int baseCount = 0;
    public static int bestCount = 0;
    public static int bestScoreB = 0;
    public static Graphics screenGraphics;
    public static boolean[] stateFlags;
    public static int cursorMaxX = 5;
    public static int cursorMaxY = 5;
    public static boolean locked = false;
    public static long elapsedTicks = 0L;
    public static String[] messages = new String[5];
    public static int inputBits = 0;
    public static int energy;
    public static boolean needsRedraw = false;
    public static int endingPhase;
    public static int menuIndex;
    public static int spotValueA;
    public static int spotValueB;
    public static int[] leftShipCounts;
    public static int phaseOne;
    public static int[] rightShipCounts;
    public static boolean canContinue;
    public static String playerName;
    public static String enemyName;
    public static StringBuffer inputBuffer;
    public static long lastActivityTime;
    public static String[] creditLines;
    public static String[] messageTexts;
    public static boolean pendingLoad;
    public static boolean loaded;
    public static boolean fromMenu;
    public static boolean demoMode;
    public static long startTime;
    public static Image titleImage;
    public static Image loadingImage;
    public static long lastTimeStamp;
    public static int[][] intTable;
    public static int menuIndex2;
    public static boolean needsRedraw2;
    public static boolean levelDone;
    public static boolean editing;
    public static boolean isGameOverScreen;
    public static String labelOn;
    public static String labelOff;
    public static boolean twoPlayer;
    public static int activeSide;
    public static boolean boardComplete;
    public static int extraCountB;
    public static int enemyPhaseTimer;
    public static int currentLevel;
    public static boolean flagF;
    public static boolean flagG;
    public static boolean hasOptionsRecord;
    public static int saveMode;
    public static int aiAction;
    public static int progressPercent;
    public static int boardOffsetX;
    public static boolean hasSeenTutorial;
    public static boolean toggleState;
    public static boolean confirmed;
    private static boolean loadingScreen;

    // Fields used by drawScrollingMenu()
    public static int lineStart;
    public static boolean menuDirty;
    public static int lineCount;
    public static String cachedText;
    public static int cachedWidth;
    public static boolean layoutDone;

    private static Image[] images;
    private static int[][][] animations;
    private static int baseFontSize;
    private static int bitState;

    /**
     * paint the game screen
     */
    public final void paint(Graphics graphics) {

        // Pause screen: it draws the background and the pause title. The first key press redraws
        // the background, clears menuDirty so a scrolling text page is fully repainted, and
        // resumes.
        if (paused) {
            // draw background
            graphics.setClip(0, 0, 352, 416);
            try {
                drawSpriteFrame(graphics, 9, 0, 0, 0);
            } catch (Exception exception) {
                // If the background sprite cannot be drawn, a plain filled rectangle of the full
                // 352x416 screen is used instead.
                graphics.fillRect(0, 0, 352, 416);
            }
            lineStart = 0;
            drawCenteredTitle(graphics, messageTexts[11]);
            if (inputBits != 0) {
                try {
                    drawSpriteFrame(graphics, 9, 0, 0, 0);
                } catch (Exception exception) {
                    graphics.fillRect(0, 0, 352, 416);
                }
                inputBits = 0;
                paused = false;
                menuDirty = false;
                drawSoftKeys(graphics);
            }
            return;
        }

        graphics.setClip(0, 0, 352, 416);
        int screenState2 = screenState;
        switch (screenState2) {

            case 8:
            case 7:
                drawScrollingMenu(graphics, 4);
                break;

            case 0:
                // Loading is finished at 100 percent. The next screen depends on loaded: not
                // loaded leads to the options or menu screens, and loaded leads to screen 1 after
                // an optional save.
                if (progressPercent == 100) {
                    progressPercent = 0;
                    if (!loaded) {
                        if (fromMenu) {
                            fromMenu = false;
                            if (hasOptionsRecord) {
                                setScreen(11);
                            } else {
                                setScreen(13);
                            }
                        } else {
                            setScreen(2);
                        }
                    } else {
                        if (currentLevel == 0 && !twoPlayer) {
                            // The save runs only at level 0 in single-player, and only when the
                            // flag matching the current canContinue value is not yet set.
                            if (canContinue && !flagF || !canContinue && !flagG) {
                                saveMode = 0;
                                startSaveThread();
                            }
                        }
                        setScreen(1);
                    }
                } else {
                    // For the first 3000 ms after lastTimeStamp the screen stays black. After
                    // that, each paint runs one more loading step and stores the percentage it
                    // returns.
                    if (frameTime - lastTimeStamp >= 3000L) {
                        if (progressPercent > 0) {
                            drawLoadingText(graphics, messageTexts[16]);
                        }
                        try {
                            if (!loaded) {
                                progressPercent = runStageB();
                            } else {
                                progressPercent = runStageA();
                            }
                        } catch (Exception exception) {
                            /* ignore progress errors */
                        }
                    } else {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 352, 416);
                    }
                    if (fromMenu) {
                        // The title image is shown below 40 percent, or whenever loadingImage is
                        // absent. Centering example: an image 200 pixels wide is drawn at x = (352
                        // - 200) / 2 = 76.
                        if (progressPercent < 40 || loadingImage == null) {
                            graphics.drawImage(titleImage, (352 - titleImage.getWidth()) / 2, 176, 0);
                        } else {
                            graphics.drawImage(loadingImage, (352 - loadingImage.getWidth()) / 2, 176, 0);
                        }
                    }
                }
                break;
            case 9:
                drawTitle(graphics);
                if (blinkCounter > 4) {
                    if (twoPlayer) {
                        drawAlignedText(graphics, 0, activeSide == 0 ? labelOn : labelOff, 176, 136, 17);
                    }
                    drawStatusBar(graphics);
                    drawSoftKeys(graphics);
                    if (blinkTimer % 10L >= 0L && blinkTimer % 10L <= 4L) {
                        drawText(graphics, 0, messageTexts[13], 176, 228 - bitState * 2 - 20, 160, 17, false);
                    }
                    // Keys with bit 13 or 15 confirm the name, and only when some text has been
                    // typed.
                    if (inputBuffer.length() > 0 && ((inputBits & 1 << 13) != 0 || (inputBits & 1 << 15) != 0)) {
                        // Names need at least 3 characters. Shorter names open message screen 5
                        // with errorCode 9, and screen 5 later switches to errorCode, which brings
                        // the player back to this name screen.
                        if (inputBuffer.length() >= 3) {
                            if (twoPlayer && (!twoPlayer || activeSide != 0)) {
                                enemyName = inputBuffer.toString();
                            } else {
                                playerName = inputBuffer.toString();
                            }
                            // In two-player mode the first name belongs to side 0. activeSide then
                            // moves to 1 and the menu reopens so the second name can be entered.
                            if (twoPlayer && activeSide == 0) {
                                editing = true;
                                activeSide = 1;
                                setScreen(2);
                                setSoftKeyLabels(messageTexts[4], messageTexts[3]);
                                endingPhase = 2;
                            } else {
                                editing = false;
                                loaded = true;
                                setScreen(0);
                            }
                        } else {
                            messages[0] = messageTexts[34];
                            errorCode = 9;
                            setSoftKeyLabels("", messageTexts[3]);
                            setScreen(5);
                        }
                        inputBits = 0;
                    }
                }
                drawFramedBox(graphics, 10, 41, 116, 273, 184);
                break;
            case 3:
                paintState(graphics);
                break;
            case 13:
            case 2:
                drawMenuScreen(graphics);
                break;

            case 12:
                drawScoreTable(graphics, menuIndex2);
                drawSoftKeys(graphics);
                // Confirm moves from page 0 to page 1, and on page 1 it returns to the menu. Bit
                // 14 steps back a page, or returns to the menu from page 0.
                if ((inputBits & 1 << 15) != 0 || (inputBits & 1 << 13) != 0) {
                    if (menuIndex2 != 1) {
                        menuIndex2 = 1;
                    } else {
                        menuIndex2 = 0;
                        setScreen(2);
                    }
                    inputBits = 0;
                } else {
                    if ((inputBits & 1 << 14) != 0) {
                        if (menuIndex2 == 1) {
                            menuIndex2 = 0;
                        } else {
                            setScreen(2);
                        }
                        inputBits = 0;
                    }
                }
                break;
            case 10:
                // Screen 10 draws the title and then runs on into the screen 5 message handling
                // below.
                drawTitle(graphics);
            case 5:
                if (endingPhase == 2 || demoMode && confirmed) {
                    graphics.setClip(10, 393, 176, 416);
                    drawSpriteFrame(graphics, 9, 0, 0, 0);
                    graphics.setClip(0, 0, 352, 416);
                }
                drawCenteredTitle(graphics, messages[0]);

                if (demoMode && confirmed) {
                    setSoftKeyLabels("", messageTexts[3]);
                }
                drawSoftKeys(graphics);
                if ((inputBits & 1 << 13) != 0 || (inputBits & 1 << 15) != 0 || (inputBits & 1 << 8) != 0) {

                    if (editing && isGameOverScreen) {
                        isGameOverScreen = false;
                        setScreen(2);
                        setSoftKeyLabels(messageTexts[4], messageTexts[3]);
                        endingPhase = 2;
                    } else {
                        // The first confirm in demo mode does not leave the screen. It replaces
                        // the message and sets confirmed, and only a second confirm moves on.
                        if (demoMode && !confirmed) {
                            errorCode = 4;
                            messages[0] = messageTexts[49];
                            setSoftKeyLabels("", messageTexts[3]);
                            drawSoftKeys(graphics);
                            confirmed = true;
                        } else if (demoMode && confirmed) {
                            // On screen 5, errorCode holds the state to switch to after the
                            // message. Screen 10 always goes to state 4, which ends the main loop.
                            int nextScreen = screenState == 5 ? errorCode : 4;
                            setScreen(nextScreen);
                        } else if (!demoMode) {
                            int nextScreen = screenState == 5 ? errorCode : 4;
                            setScreen(nextScreen);
                        }
                    }
                    inputBits = 0;
                } else if (screenState == 10 && (inputBits & 1 << 14) != 0) {
                    setScreen(2);
                    inputBits = 0;
                }
                break;
            case 6:
                drawTitleWithHighlight(graphics);
                if (blinkTimer % 10L >= 0L && blinkTimer % 10L <= 4L) {
                    graphics.setColor(16777215);
                    drawText(graphics, 0, messageTexts[11], 176, 416 - bitState * 4, 346, 1, false);
                }
                if (inputBits != 0) {
                    setScreen(2);
                    inputBits = 0;
                }
                break;
            case 11:
                drawTitleWithHighlight(graphics);
                // Screen 11 stays up for two paints: the first one sets toggleState, and the
                // second one clears it and moves to screen 6.
                if (!toggleState) {
                    toggleState = true;
                    setScreen(11);
                } else {
                    toggleState = false;
                    setScreen(6);
                }
                inputBits = 0;
                break;
            case 1: {
                drawMap(graphics, 0, 0, false);
                String menuLabel = !twoPlayer ? ("\\" + messageTexts[37] + " " + (currentLevel + 1) + "\\\\\\\\\\") : "\\\\\\\\\\\\";
                drawSoftKeys(graphics);
                // Each frame is centered on x = 176 using half of the width value stored at
                // animations[12][0][3].
                drawAnimationFrame(graphics, 12, spotValueA, 176 - animations[12][0][3] / 2, 37 + bitState * 4 - 4);
                drawAnimationFrame(graphics, 12, spotValueB, 176 - animations[12][0][3] / 2, 37 + bitState * 11 - 4);
                drawText(graphics, 0, menuLabel + playerName + "\\\\ " + messageTexts[12] + "\\\\\\\\\\ " + enemyName,
                        176, 41, 346, 1, false);
                if ((inputBits & 1 << 15) != 0 || (inputBits & 1 << 13) != 0 || (inputBits & 1 << 8) != 0) {
                    inputBits = 0;
                    setScreen(3);
                }
                // Reset here so that the next visit to loading screen 0 starts from 0 percent.
                progressPercent = 0;
                break;
            }
            case 14:
                drawCenteredTitle(graphics, messageTexts[46]);
                if ((inputBits & 1 << 15) != 0) {
                    endingPhase = 8;
                    // screenState is assigned directly rather than through setScreen, so none of
                    // the setup that setScreen does for state 2 runs.
                    screenState = 2;
                    break;
                }
                if ((inputBits & 1 << 14) != 0) {
                    endingPhase = 6;
                    screenState = 2;
                }
                inputBits = 0;
                break;
        }
        // The demo notice blinks on every screen except the scrolling text pages (7, 8) and the
        // score table (12).
        if (demoMode
                && screenState != 7
                && screenState != 8
                && screenState != 12) {
            long egg = blinkTimer % 10L;
            if (egg >= 0L && egg <= 4L) {
                drawAlignedText(graphics, 0, messageTexts[48], 349, 30, 24);
            }
        }
    }

    /**
     * The page is drawn only while menuDirty is false. Scrolling, resuming from pause and entering
     * screens 7 or 8 clear it, so an unchanged page is not repainted every frame.
     */
    private static void drawScrollingMenu(Graphics graphics, int style) {
        cachedWidth = 5;
        // bitState is the line height here and must not be 0. Example: with bitState 20, (416 - 5)
        // / 20 - 1 = 19 lines fit on a page.
        int visibleLines = (416 - cachedWidth) / bitState - 1;
        if ((inputBits & 1 << 0) != 0 || (inputBits & 1 << 5) != 0) {
            inputBits = 0;
            menuDirty = false;
            // Paging up moves back a whole page and stops at line 0.
            lineStart -= visibleLines;
            if (lineStart <= 0) {
                lineStart = 0;
            }
        } else if ((inputBits & 1 << 1) != 0 || (inputBits & 1 << 11) != 0) {
            inputBits = 0;
            menuDirty = false;
            // Paging down happens only while more than one page of lines is left below lineStart.
            if (lineCount - lineStart > visibleLines) {
                lineStart += visibleLines;
            }
        }
        if (!menuDirty) {
            if (screenState == 7 || screenState == 8) {
                menuDirty = true;
                drawPanel(graphics, 0, 0, 352, cachedWidth + visibleLines * bitState, false, true);
            }
            if ((style & 1) != 0) {
                // The text starts at y = 5 - lineStart * bitState, so earlier lines fall above the
                // screen. Style bit 1 centers the text on x = 176, otherwise it starts at x = 5.
                wrapText(graphics, 0, cachedText, 176, cachedWidth + lineStart * -bitState, 352 - 12, style);
            } else {
                wrapText(graphics, 0, cachedText, 5, cachedWidth + lineStart * -bitState, 352 - 12, style);
            }
            if (screenState == 7 || screenState == 8) {
                drawPanel(graphics, 0, 0, 352, cachedWidth + visibleLines * bitState, true, false);
            }
            graphics.setColor(11792);
            // This fills the band below the last full line, so wrapped text past the page does not
            // show through.
            graphics.fillRect(0, cachedWidth + visibleLines * bitState, 352, 416);
            // The "$" and "&" markers show only when there is more text above or below the current
            // page.
            if (lineStart > 0) {
                drawAlignedText(graphics, 0, "$", 176 - getGlyphWidth(normalizeChar(36) - 3), 396, 1);
            }
            if (lineCount - lineStart > visibleLines) {
                drawAlignedText(graphics, 0, "&", 176 + getGlyphWidth(normalizeChar(38) + 3), 396, 1);
            }
        }
        drawSoftKeys(graphics);
        if ((screenState == 7 || screenState == 8) && (inputBits & 1 << 14) != 0) {
            setScreen(2);
            inputBits = 0;
        }
        if ((inputBits & 1 << 14) != 0 || (inputBits & 1 << 7) != 0
                || (inputBits & 1 << 13) != 0 || (inputBits & 1 << 15) != 0
                || (inputBits & 1 << 9) != 0 || (inputBits & 1 << 8) != 0) {
            layoutDone = false;
        }
    }



    /**
     * Switches to the given screen state and sets up its soft keys.
     */
    public static void setScreen(int state) {
        String leftKey = "";
        String rightKey = "";
        // screenState is set before the switch so that calls made from the cases already see the
        // new state.
        screenState = state;
        switch (state) {
            case 5:
                leftKey = "";
                rightKey = messageTexts[3];
                setSoftKeyLabels(leftKey, rightKey);
                break;
            case 9:
                if (inputBuffer.length() > 0) {
                    leftKey = messageTexts[2];
                    rightKey = messageTexts[3];
                    setSoftKeyLabels(leftKey, rightKey);
                }
                break;
            case 2:
                blinkCounter = 0;
                if (isGameOverScreen) {
                    endingPhase = 2;
                    setSoftKeyLabels(messageTexts[4], messageTexts[3]);
                    errorCode = 0;
                } else {
                    endingPhase = 0;
                    leftKey = "";
                    rightKey = messageTexts[3];
                    setSoftKeyLabels(leftKey, rightKey);
                }
                menuIndex = 0;
                loadRecordCounts();
                if (!loadingScreen) {
                    loadingScreen = true;
                }
                // After the record counts are loaded, a collection is requested so memory freed by
                // the previous screen can be reclaimed.
                System.gc();
                break;
            case 0:
                loadingScreen = false;
                progressPercent = 0;
                if (loaded) {
                    return;
                }
                break;
            case 1:
                resetGame();
                initRound();
                leftKey = "";
                rightKey = messageTexts[3];
                setSoftKeyLabels(leftKey, rightKey);
                startTime = System.currentTimeMillis();
                System.gc();
                break;
            case 3:
                if (gameMode != 0) {
                    setGameMode(gameMode);
                } else {
                    leftKey = "";
                    rightKey = messageTexts[3];
                    setSoftKeyLabels(leftKey, rightKey);
                }
                break;
            case 6:
                loadingScreen = true;
                // Dropping both loading images lets them be collected, and the loading screen
                // falls back to titleImage when loadingImage is null.
                titleImage = null;
                loadingImage = null;
                System.gc();
                break;
            case 8:
            case 7: {
                String jarSize = GameMIDlet.instance.getAppProperty("MIDlet-Jar-Size");
                String jarInfo = jarSize != null ? "\\Jar Size: " + jarSize : "";
                cachedText = state == 8
                        ? GameMIDlet.instance.getAppProperty("MIDlet-Name") + "\\version: "
                        + GameMIDlet.instance.getAppProperty("MIDlet-Version") + jarInfo + "\\\\"
                        + messageTexts[47]
                        + "\\\\Sample Studio:\\\\Alex Moore, Blake Turner, Casey Reed, Dana Fox, Eli Stone, Frankie Lane, Gale (Gus) Hart, Harper Cole, Indy Shaw, Jordan Pike, Kit Vale"
                        : creditLines[0];
                lineStart = 0;
                menuDirty = false;
                layoutDone = false;
                // lineCount comes from a drawText call with no Graphics and is used only to limit
                // paging down in drawScrollingMenu.
                lineCount = drawText(null, 0, cachedText, 5, baseFontSize, 340, 4, false);
                leftKey = messageTexts[4];
                rightKey = "";
                setSoftKeyLabels(leftKey, rightKey);
                break;
            }
            case 13:
                endingPhase = 5;
                menuIndex = 0;
                levelDone = true;
                blinkCounter = 0;
                leftKey = "";
                rightKey = messageTexts[3];
                setSoftKeyLabels(leftKey, rightKey);
                break;

            case 12:
                syncScoreStore(0, false);
                syncScoreStore(1, false);
                leftKey = messageTexts[4];
                rightKey = messageTexts[3];
                setSoftKeyLabels(leftKey, rightKey);
                break;
            case 10:
            case 11:
                leftKey = messageTexts[6];
                rightKey = messageTexts[7];
                setSoftKeyLabels(leftKey, rightKey);
                break;
        }
    }

    /**
     * @param mode - the game mode
     *             Sets the game mode and its soft keys, and redraws the boards when a side takes its turn.
     */
    private static void setGameMode(int mode) {
        // previousMode is saved first so the turn modes can tell whether they were entered from
        // mode 4.
        int previousMode = gameMode;
        String leftKey = "";
        String rightKey = "";
        gameMode = mode;
        switch (gameMode) {

            case 4:
                if (errorCode == 0 || errorCode == 8) {
                    hasSeenTutorial = false;
                }
                leftKey = "";
                rightKey = messageTexts[3];
                setSoftKeyLabels(leftKey, rightKey);
                break;

            case 6:
                blinkCounter = 0;
                menuIndex = 0;
                leftKey = "";
                rightKey = messageTexts[3];
                setSoftKeyLabels(leftKey, rightKey);
                break;
            case 0:
                leftKey = "";
                rightKey = messageTexts[3];
                setSoftKeyLabels(leftKey, rightKey);
                break;
            case 2: {
                activeSide = 0;
                // Energy is reset at the start of a turn unless play is returning from mode 4, in
                // which case the current value is kept.
                if (previousMode != 4) {
                    energy = 540;
                }
                phaseOne = 0;
                if (!boardComplete && anyPositive(leftShipCounts) && enemyPhaseTimer <= 0) {
                    leftKey = messageTexts[10];
                    rightKey = canContinue ? messageTexts[20] : "";
                    setSoftKeyLabels(leftKey, rightKey);
                } else if (!twoPlayer || !boardComplete) {
                    leftKey = messageTexts[10];
                    rightKey = "";
                    setSoftKeyLabels(leftKey, rightKey);
                } else {
                    leftKey = messageTexts[10];
                    rightKey = messageTexts[3];
                    setSoftKeyLabels(leftKey, rightKey);
                }
                break;
            }
            case 3: {
                activeSide = 1;
                if (previousMode != 4) {
                    // Side 1's energy grows with the board offset. For example, a boardOffsetX of
                    // -20 gives 352 + 20 = 372.
                    energy = 352 + Math.abs(boardOffsetX);
                }
                aiAction = 0;
                if (!twoPlayer) {
                    leftKey = "";
                    rightKey = "";
                    setSoftKeyLabels(leftKey, rightKey);
                } else if (!boardComplete && anyPositive(rightShipCounts) && extraCountB <= 0) {
                    setSoftKeyLabels(messageTexts[10], canContinue ? messageTexts[20] : "");
                } else if (!boardComplete) {
                    leftKey = messageTexts[10];
                    rightKey = "";
                    setSoftKeyLabels(leftKey, rightKey);
                } else {
                    leftKey = messageTexts[10];
                    rightKey = messageTexts[3];
                    setSoftKeyLabels(leftKey, rightKey);
                }
                break;
            }
            case 9:
                progressPercent = 0;
                break;
            case 8: {
                leftKey = twoPlayer ? messageTexts[4] : messageTexts[9];
                rightKey = messageTexts[3];
                setSoftKeyLabels(leftKey, rightKey);
                needsRedraw = true;
                break;
            }
            case 7:
            case 10:
            case 11: {
                if (gameMode == 10) {
                    // Example: enemyScore 30, hitCount 12 and bestScore 10 give lastScore 18. The
                    // difference 20 is greater than 12, so hitCount and enemyScore both become 20.
                    lastScore = enemyScore - hitCount;
                    int personalDiff = enemyScore - bestScore;
                    if (personalDiff > hitCount) {
                        hitCount = personalDiff;
                        enemyScore = personalDiff;
                    }
                    gamesPlayed++;
                    if (twoPlayer) {
                        bestCount = baseCount - bonusY;
                        int twoBestDiff = baseCount - bestScoreB;
                        if (twoBestDiff > bonusY) {
                            bonusY = twoBestDiff;
                            baseCount = twoBestDiff;
                        }
                        bombCount = 0;
                    }
                    gameProgress = 0;
                    leftKey = "";
                    rightKey = messageTexts[3];
                    setSoftKeyLabels(leftKey, rightKey);
                    break;
                }
                leftKey = messageTexts[6];
                rightKey = messageTexts[7];
                setSoftKeyLabels(leftKey, rightKey);
            }


        }
        if (gameMode == 3 || gameMode == 2) {
            if (twoPlayer) {
                if (boardComplete) {
                    // activeSide is flipped so the marked cells are drawn for the other side, then
                    // flipped back before drawing ships. After the two flips activeSide is
                    // unchanged.
                    if (activeSide == 0) {
                        activeSide = 1;
                    } else if (activeSide == 1) {
                        activeSide = 0;
                    }
                    drawMarkedCells(screenGraphics);
                    if (activeSide == 0) {
                        activeSide = 1;
                    } else if (activeSide == 1) {
                        activeSide = 0;
                    }
                    drawShips(screenGraphics, false);
                }
                if (previousMode != 4) {
                    needsRedraw = true;
                }
            } else {
                drawSpriteFrame(screenGraphics, 20, 0, 0, 0);
                // In single-player the ships are drawn visibly only in mode 2, which is side 0's
                // turn.
                drawShips(screenGraphics, gameMode == 2);
                drawMarkedCells(screenGraphics);
                needsRedraw = true;
            }
            // The cursor limits reset to 5 only while play is not locked.
            if (!locked) {
                cursorMaxX = 5;
                cursorMaxY = 5;
                needsRedraw2 = true;
            }
        }
    }

    // Maps a key code to its bit in inputBits.
    private static int keyToBit(int i) {
        switch (i) {
            case 49:
                return 1 << 4;
            case 50:
                return 1 << 5;
            case 51:
                return 1 << 6;
            case 52:
                return 1 << 7;
            case 53:
                return 1 << 8;
            case 54:
                return 1 << 9;
            case 55:
                return 1 << 10;
            case 56:
                return 1 << 11;
            case 57:
                return 1 << 12;
            case 48:
                return 1 << 16;
            case 42:
                return 1 << 18;
            case 35:
                return 1 << 17;
        }

        switch (i) {
            case (-7):
                return 1 << 15;
            case (-6):
                return 1 << 14;
            case (-5):
                return 1 << 13;
            case (-4):
                return 1 << 3;
            case (-3):
                return 1 << 2;
            case (-2):
                return 1 << 1;
            case (-1):
                return 1 << 0;
        }
        return 0;
    }

    public final void keyReleased(int key) {
        // Clears only this key's bit, so other keys that are still held stay set. Unknown keys map
        // to 0 and change nothing.
        inputBits &= ~keyToBit(key);
    }

    /**
     * convert the key to a bit representation
     */
    public final void keyPressed(int key) {
        // Presses collect as a bitmask in inputBits. Screens clear all of inputBits after acting
        // on a key, so a held key triggers an action only once.
        inputBits |= keyToBit(key);
    }

    public final void showNotify() {
    }

    /**
     * hideNotify
     * performs garbage collection and pause the game
     */
    public final void hideNotify() {
        System.gc();
        paused = true;
    }

    /**
     * the game's main loop
     */
    public final void run() {

        long clock;
        try {
            while (screenState != 4) {

                // Render the current state if the canvas is visible
                if (isShown()) {
                    repaint();
                    this.serviceRepaints();
                }

                // A pending load asks for one extra 200 ms pause, and the flag is cleared first so
                // the pause happens only once per request.
                if (pendingLoad) {
                    pendingLoad = false;
                    synchronized (this) {
                        this.wait(200);
                    }
                }

                clock = System.currentTimeMillis();
                // Frame pacing: with frameDelay 20 and 7 ms since the last frame, the loop waits
                // 13 ms. A frame that already took 20 ms or more is not delayed.
                long each = clock - frameTime;
                if (each < frameDelay) {
                    // Object.wait needs the canvas monitor, so the wait sits inside
                    // synchronized(this).
                    synchronized (this) {
                        this.wait(frameDelay - each);

                    }
                }
                clock = System.currentTimeMillis();

                // frameTime is stamped after the wait, so the next frame's delay counts from here.
                // The loading screen in paint also measures its 3000 ms from this value.
                frameTime = clock;

                // blinkTimer drives the blink checks in paint, which show text during ticks 0 to 4
                // of every 10.
                blinkTimer++;
                elapsedTicks++;
            }
            saveOptions();
        } catch (Exception exception) {
            /* exit cleanly */
        }
        GameMIDlet.instance.destroyApp(true);
    }

    private static void releaseSprite(int idx) {
        // Dropping the reference lets the image memory be reclaimed, and the slot stays null until
        // something assigns it again.
        images[idx] = null;
        System.gc();
    }

}
