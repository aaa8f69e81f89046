import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public static int offsetX = 153;
    public static int offsetY = 416;
    public static final int[] animDelta = {3, 6, -2, 4, 4};
    /**
     * stepDelays is the per-hit score and animThresholds the sink bonus, both indexed by ship
     * type.
     */
    public static final int[] stepDelays = {12, 10, 8, 6, 4};
    public static final int[] animThresholds = {150, 100, 75, 50, 25};
    public static int screenState;
    public static long blinkTimer = 0L;
    public static int frameDelay = 20;
    public static int blinkCounter = 0;
    public static int gameMode;
    public static int highlight;
    public static int errorCode;
    public static int gameProgress;
    /**
     * Ship lengths by type; ship type is also the index into every per-ship array.
     */
    public static final int[] shipLengths = {2, 3, 3, 4, 5};
    public static int hitCount = 0;
    public static int sunkCount = 0;
    public static int shotsFired = 0;
    public static int hitStreak = 0;
    public static int roundNumber = 1;
    public static int bestScore = 0;
    public static int gamesPlayed = 0;
    public static int bestCount = 0;
    public static int aiLevel = 0;
    public static int bombCount = 0;
    public static int lives = 0;
    public static int bonus2 = 0;
    public static int bonus = 0;
    public static int enemyMultiplier = 1;
    public static int baseCount = 0;
    public static Image boardImage;
    public static Graphics screenGraphics;
    public static int cursorRow;
    public static int cursorCol;
    public static int[] enemyHits;
    public static int[] enemyMisses;
    public static int[] hitCounts;
    public static boolean[] shipHorizontal;
    public static boolean gameStarted;
    public static boolean hasUnsunk;
    public static short difficulty;
    public static int[] placedRows;
    public static int[] placedCols;
    public static int[] enemyShipCol;
    public static boolean[] flags;
    public static boolean enemyShipSunk;
    public static boolean enemyFired;
    public static boolean allSunkFlag;
    /**
     * Boards are indexed [x][y], 10 by 10, using the cell values listed in fireAt.
     */
    public static short[][] playerBoard = new short[10][10];
    public static short[][] enemyBoard = new short[10][10];
    public static int[] menuXs = new int[17];
    public static int[] menuYs = new int[17];
    public static int menuOffset = 0;
    public static int[] enemyShotX = new int[17];
    public static int[] enemyShotY = new int[17];
    public static int aiTurns = 0;
    public static int[] historyX = new int[27];
    public static int[] historyY = new int[27];
    public static int historyCount = 0;
    public static int cursorX = 0;
    public static int cursorY = 0;
    public static int cursorMaxX = 5;
    public static int cursorMaxY = 5;
    public static boolean aiTurnReady = false;
    public static String[] messages = new String[5];
    public static int inputBits = 0;
    public static int energy;
    public static boolean needsRedraw = false;
    public static String leftSoftLabel = "";
    public static String message = "";
    public static int lastPanelWidth;
    public static int lastPanelHeight;
    public static Image panelSideImage;
    public static Image panelTopImage;
    public static int bonusX;
    public static int bonusY;
    public static int[] bonusHits;
    public static int phaseOne;
    public static int aiMode;
    public static int[] altCellValues;
    public static boolean canContinue;
    public static final char[][] fontGlyphs;
    public static String playerName;
    public static String enemyName;
    public static String[][] menuLabels;
    public static String[] messageTexts;
    public static boolean hideLabels;
    public static boolean demoMode;
    public static boolean needsRedraw2;
    public static boolean twoPlayer;
    public static int activeSide;
    public static boolean boardComplete;
    public static boolean needsScreenClear;
    public static final int[] aiHitChance;
    public static final int[] aiMissChance;
    public static int extraCountB;
    public static int enemyPhaseTimer;
    public static int currentLevel;
    public static short[][] boardState;
    public static boolean aiHuntMode;
    public static int aiAction;
    public static int animationCount;
    public static int[] animationShips;
    public static boolean[] hasHint;
    public static int progressPercent;
    public static int progressBarWidth;
    public static Image helpImage;
    public static Image okImage;
    public static Graphics leftBufferGraphics;
    public static Graphics rightBufferGraphics;
    public static boolean hasLeftLabel;
    public static boolean hasRightLabel;
    public static int boardOffsetX;
    public static int cameraTargetX;
    public static int boardOffsetY;
    public static int cameraTargetY;
    public static boolean[] colorPresent;

    private static void
    startAiTurn() {
        chooseAiAction();
        Random random = new Random(System.currentTimeMillis());
        // Any special action starts a two-turn cooldown; action 5 first places the remaining
        // ships.
        if (aiAction >= 1 && aiAction <= 5) {
            if (aiAction == 5) {
                placeRemainingShips();
            }

            extraCountB = 2;
        }

        if (aiAction == 0) {
            // The roll is 0..99; a roll above the level's chance uses the weighted target,
            // otherwise a random cell, so a higher chance value means more random play.
            if (Math.abs(random.nextInt() % 100)
                    > (aiHuntMode ? aiHitChance : aiMissChance)[currentLevel]) {
                updateTargetWeights(boardState);
                pickMaxTarget();
            } else {
                pickRandomTarget();
            }
        }

        aiTurnReady = true;
    }

    // Slot in the weapon arrays that belongs to a ship type.
    private static int mapShipIndex(int shipType) {
        int result = 0;
        int mapped;
        // Ship types 0..4 map to slots 5, 2, 3, 4, 1; any other value gives slot 0, the plain
        // shot.
        switch (shipType) {
            case 0:
                mapped = 5;
                break;
            case 1:
                mapped = 2;
                break;
            case 2:
                mapped = 3;
                break;
            case 3:
                mapped = 4;
                break;
            case 4:
                mapped = 1;
                break;
            default:
                return result;
        }

        result = mapped;
        return result;
    }

    private static void fireAt(Graphics gfx, short[][] board, int tx, int ty) {
        int[] hitLengths;
        int[] shipIndices;
        int[] shipRows;
        boolean[] shipH;
        int[] hitLengths2;
        int[] shipIndices2;
        int[] shipRows2;
        boolean[] shipH2;
        // Mode 2 shoots at the fleet in enemyShipCol/placedRows/placedCols/flags; every other mode
        // shoots at the fleet in hitCounts/enemyHits/enemyMisses/shipHorizontal.
        if (gameMode == 2) {
            hitLengths2 = enemyShipCol;
            shipIndices2 = placedRows;
            shipRows2 = placedCols;
            shipH2 = flags;
        } else {
            hitLengths2 = hitCounts;
            shipIndices2 = enemyHits;
            shipRows2 = enemyMisses;
            shipH2 = shipHorizontal;
        }

        hitLengths = hitLengths2;
        shipIndices = shipIndices2;
        shipRows = shipRows2;
        shipH = shipH2;
        // Two-player games log every shot target, including the misses.
        if (twoPlayer) {
            historyX[historyCount] = tx;
            historyY[historyCount] = ty;
            ++historyCount;
        }

        short cell;
        // Board cells hold -1 for open water, 0..4 for the index of the ship there, -100 for a
        // miss and -101 for a hit; cells already at -100 or -101 fall through both branches, so
        // shooting them again changes nothing.
        if ((cell = board[tx][ty]) == -1) {
            board[tx][ty] = -100;
            drawAnimationFrame(gfx, 14, 2, screenX(tx, ty) + 2, screenY(tx, ty) + 6);
            if (gameMode == 3 && !twoPlayer) {
                markHit(tx, ty);
            }

            // A miss ends both streaks and resets both multipliers to 1.
            hitStreak = 0;
            roundNumber = 1;
            bonus = 0;
            enemyMultiplier = 1;
        } else {
            short shipId;
            if (cell >= 0 && cell <= 4) {
                board[tx][ty] = -101;
                if (gameMode == 2) {
                    hasUnsunk = true;
                    menuXs[menuOffset] = tx;
                    menuYs[menuOffset] = ty;
                    ++menuOffset;
                    ++hitStreak;
                    baseCount += 5;
                    // The multiplier grows from the second hit in a row, up to 5, and only with
                    // the plain shot (phaseOne 0); a special weapon drops it back to 1, and a miss
                    // resets it.
                    if (roundNumber < 5 && phaseOne == 0 && hitStreak > 1 && canContinue) {
                        ++roundNumber;
                    } else if (phaseOne != 0) {
                        roundNumber = 1;
                    }
                } else {
                    enemyFired = true;
                    enemyShotX[aiTurns] = tx;
                    enemyShotY[aiTurns] = ty;
                    ++aiTurns;
                    ++bonus;
                    bestScore += 5;
                    // Same streak rule for this side, but it grows only in two-player games.
                    if (enemyMultiplier < 5
                            && aiAction == 0
                            && bonus > 1
                            && canContinue
                            && twoPlayer) {
                        ++enemyMultiplier;
                    } else if (aiAction != 0) {
                        enemyMultiplier = 1;
                    }

                    if (!twoPlayer) {
                        markSunk(tx, ty);
                    }
                }

                // hitLengths starts each ship at its length and counts down one per hit; zero
                // means sunk, and a sinking hit earns the sink bonus instead of the per-hit score.
                --hitLengths[cell];
                if (hitLengths[cell] == 0) {
                    shipId = cell;
                    difficulty = cell;
                    // Each ship is tied to one weapon slot; sinking the ship takes that weapon
                    // away from the fleet's owner.
                    int slot = mapShipIndex(cell);
                    if (gameMode == 2) {
                        gameStarted = true;
                        altCellValues[slot] = 0;
                        // Sink score is animThresholds[cell] plus stepDelays[cell] times the
                        // multiplier; sinking ship 4 at multiplier 3 gives 25 + 4 * 3 = 37.
                        sunkCount = sunkCount + animThresholds[cell] + stepDelays[cell] * roundNumber;
                        ++shotsFired;
                    } else {
                        ++bonus2;
                        enemyShipSunk = true;
                        // hasHint keeps whether the weapon still had ammunition at the moment its
                        // ship sank.
                        hasHint[slot] = bonusHits[slot] > 0;
                        bonusHits[slot] = 0;
                        if (twoPlayer) {
                            bombCount = bombCount + animThresholds[cell] + stepDelays[cell] * enemyMultiplier;
                            lives = lives + animThresholds[cell] + stepDelays[cell] * enemyMultiplier;
                        } else {
                            placeShip(cell);
                        }
                    }

                    animationShips[animationCount] = shipId;
                    ++animationCount;
                    drawBlocks(gfx, cell, shipIndices[cell], shipRows[cell], shipH[cell], false);
                } else {
                    shipId = cell;
                    difficulty = cell;
                    if (gameMode == 2) {
                        // A hit that does not sink scores stepDelays[cell] times the multiplier;
                        // hitting ship 0 at multiplier 2 gives 12 * 2 = 24.
                        sunkCount += stepDelays[cell] * roundNumber;
                        hitCount += stepDelays[cell] * roundNumber;
                    } else if (gameMode == 3) {
                        bombCount += stepDelays[cell] * enemyMultiplier;
                        lives += stepDelays[cell] * enemyMultiplier;
                    }
                }
            }
        }
    }

    private static void fireWithPattern(Graphics gfx, short[][] board, int tx, int ty, int mode) {
        int i;
        int j;
        int k;
        switch (mode) {
            case 0:
                fireAt(gfx, board, tx, ty);
                break;
            case 1:
                // The area shot covers the 3x3 block centred on the target, so it reaches one cell
                // past the target on every side.
                for (i = tx - 1; i <= tx + 1; ++i) {
                    for (j = ty - 1; j <= ty + 1; ++j) {
                        fireAt(gfx, board, i, j);
                    }
                }
                break;
            case 2:
                // Line shots cover every cell from index 0 up to and including the target.
                for (i = 0; i <= tx; ++i) {
                    fireAt(gfx, board, i, ty);
                }
                break;
            case 3:
                if (gameMode == 2) {
                    for (j = 0; j <= ty; ++j) {
                        fireAt(gfx, board, tx, j);
                    }
                } else {
                    // In this mode the column is swept from 9 down to the target instead.
                    for (j = 9; j >= ty; --j) {
                        fireAt(gfx, board, tx, j);
                    }
                }
                break;
            case 4:
                // Mode 4 fires nothing; in two-player mode 3 it flags every cell of each ship
                // found near the target with 100 and leaves hunt mode.
                if (gameMode == 3 && twoPlayer) {
                    markNeighborTypes(board, tx, ty);

                    for (i = 0; i <= 4; ++i) {
                        if (colorPresent[i]) {
                            j = shipLengths[i];
                            k = enemyHits[i];

                            // A horizontal ship advances along the first index, a vertical one
                            // along the second.
                            for (int pos = enemyMisses[i];
                                 j > 0;
                                 --j) {
                                if (shipHorizontal[i]) {
                                    // Cells already shot (-100, -101) keep their marker.
                                    if (boardState[k][pos] > -100) {
                                        boardState[k][pos] = 100;
                                    }

                                    ++k;
                                } else {
                                    if (boardState[k][pos] > -100) {
                                        boardState[k][pos] = 100;
                                    }

                                    ++pos;
                                }
                            }

                            aiHuntMode = false;
                        }
                    }
                }
        }
    }

    private static boolean checkAllSunk() {
        boolean all1 = true;
        boolean all2 = true;

        // Stops early once neither fleet can still be fully sunk.
        for (int i = 0; i <= 4 && (all1 || all2); ++i) {
            all1 = all1 && hitCounts[i] == 0;
            all2 = all2 && enemyShipCol[i] == 0;
        }

        // allSunkFlag reports only the fleet counted in enemyShipCol.
        allSunkFlag = all2;
        return all1 || all2;
    }

    private static boolean spendEnergy(boolean flag) {
        // Each call costs 10; while energy lasts frames run with no delay, and running out
        // restores the 20 ms delay.
        energy -= 10;
        if (energy <= 0) {
            energy = 0;
            frameDelay = 20;
            return false;
        } else {
            frameDelay = 0;
            return true;
        }
    }

    private static void drawShips(Graphics gfx, boolean sunkOnly) {
        // These locals shadow the static fields of the same names, so the statics are reached
        // through the class name.
        int[] placedRows = enemyHits;
        int[] placedCols = enemyMisses;
        int[] shipCols = hitCounts;
        boolean[] flags = shipHorizontal;
        if ((!twoPlayer && gameMode != 3 || twoPlayer && activeSide == 1)
                && (twoPlayer || gameMode != 0)
                && (twoPlayer || gameMode != 2 || sunkOnly)) {
            placedRows = GameCanvas.placedRows;
            placedCols = GameCanvas.placedCols;
            shipCols = enemyShipCol;
            flags = GameCanvas.flags;
        }

        for (int ship = 0; ship <= 4; ++ship) {
            // A row of -1 marks a ship not yet placed; with sunkOnly only ships with no hits left
            // are drawn.
            if (placedRows[ship] != -1
                    && (!sunkOnly || shipCols[ship] == 0)) {
                drawBlocks(gfx, ship, placedRows[ship], placedCols[ship], flags[ship], false);
            }
        }
    }

    private static void drawMarkedCells(Graphics gfx) {
        short[][] board = (short[][]) null;
        short[][] chosen;
        if (!twoPlayer) {
            if (gameMode != 3 && gameMode != 8 && gameMode != 0) {
                if (gameMode != 2) {
                    return;
                }

                chosen = enemyBoard;
            } else {
                chosen = playerBoard;
            }

            board = chosen;
        } else if (gameMode != 8 && (gameMode != 0 || needsScreenClear)) {
            if (activeSide == 0) {
                chosen = enemyBoard;
                board = chosen;
            } else if (activeSide == 1) {
                chosen = playerBoard;
                board = chosen;
            }
        } else {
            if (activeSide == 0) {
                chosen = playerBoard;
                board = chosen;
            } else if (activeSide == 1) {
                chosen = enemyBoard;
                board = chosen;
            }
        }

        for (int row = 0; row < 10; ++row) {
            for (int col = 0; col < 10; ++col) {
                // Only misses are drawn here.
                if (board[row][col] == -100) {
                    drawAnimationFrame(gfx, 14, 2, screenX(row, col) + 2, screenY(row, col) + 6);
                }
            }
        }
    }

    private static void drawLoadingScreen(Graphics gfx, String text) {
        gfx.setColor(0);
        gfx.fillRect(0, 0, 352, 416);
        if (!hideLabels) {
            drawAlignedText(gfx, 0, text, 176, 386, 17);
        }

        gfx.setColor(0);
        gfx.drawRect(151, 409, progressBarWidth + 2, 4);
        gfx.setColor(16730112);
        gfx.drawRect(152, 410, progressBarWidth, 2);
        gfx.setColor(16777215);
        // The fill width is percent times bar width / 100, minus 1; a 50 px bar at 40% fills 19
        // px, and at 0% the width is -1 so nothing is filled.
        gfx.fillRect(153, 411,
                progressPercent * progressBarWidth / 100 - 1, 1);
    }

    private static void drawSoftKeys(Graphics gfx) {
        if (!needsRedraw || screenState == 1) {
            if (hasLeftLabel) {
                if (screenState != 3 && screenState != 1) {
                    drawAlignedText(gfx, 0, leftSoftLabel, 47, 398, 20);
                } else {
                    gfx.drawImage(helpImage, 10, 393, 0);
                }
            }

            if (hasRightLabel) {
                if (screenState == 3 || screenState == 1) {
                    gfx.drawImage(okImage, 243, 393, 0);
                } else {
                    drawAlignedText(gfx, 0, message, 283, 398, 24);
                }
            }
        }
    }

    private static void setSoftKeyLabels(String left, String right) {
        // An empty label hides that soft key.
        hasLeftLabel = left.length() > 0;
        hasRightLabel = right.length() > 0;
        if (screenState == 3 || screenState == 1) {
            if (hasLeftLabel) {
                drawAnimationFrame(leftBufferGraphics, 14, 1, 0, 0);
                drawAlignedText(leftBufferGraphics, 1, left,
                        getFrameValue(14, 1, 3) / 2, 6, 17);
            }

            if (hasRightLabel) {
                drawAnimationFrame(rightBufferGraphics, 14, 1, 0, 0);
                drawAlignedText(rightBufferGraphics, 1, right,
                        getFrameValue(14, 1, 3) / 2, 6, 17);
            }
        }

        leftSoftLabel = left;
        message = right;
    }

    private static void drawScorePanel(Graphics gfx, int[] shipStates) {
        int panelHeight = getFrameValue(14, 7, 4);
        drawAnimationFrame(gfx, 14, 7, 2, 393 - panelHeight - 2);

        for (int ship = 0; ship < 5; ++ship) {
            // Draws shipLengths minus shipStates segments per ship; a length-4 ship with state 1
            // gets three.
            for (int segment = 0; segment < shipLengths[ship] - shipStates[ship]; ++segment) {
                drawAnimationFrame(gfx, 16, 0, 5 + 15 * segment,
                        ship * 18 + 393 - panelHeight - 4);
            }
        }

        drawAnimationFrame(gfx, 12, gameMode == 2 ? bonusX : bonusY, 352 - (getFrameValue(12, 0, 3) + 2), 1);
        String scoreText = "";
        if (gameMode == 2) {
            String playerScore = new String("" + sunkCount);
            scoreText = playerScore;
        } else if (twoPlayer && gameMode == 3) {
            String enemyScore = new String("" + bombCount);
            scoreText = enemyScore;
        }

        drawAlignedText(gfx, 0, scoreText, 349, 40, 24);
        if (demoMode) {
            // With a non-negative timer the text shows for 5 of every 10 ticks.
            if (blinkTimer % 10L >= 0L && blinkTimer % 10L <= 4L) {
                drawAlignedText(gfx, 0, messageTexts[48], 349, 55, 24);
            }
        }
    }

    private static void drawBlinkCursor(Graphics gfx, int x, int y) {
        if (screenState == 2 || screenState == 9 || screenState == 13) {
            // The cursor is hidden while the counter is 0..4; the counter stops at 11.
            if (blinkCounter < 0 || blinkCounter > 4) {
                drawAnimationFrame(gfx, 9, 2, x, y);
            }

            if (blinkCounter > 10) {
                return;
            }

            ++blinkCounter;
        } else if (screenState == 2 || screenState == 3 || screenState == 9) {
            drawAnimationFrame(gfx, 9, 1, x, y);
        }
    }

    private static void drawTitle(Graphics gfx) {
        drawSpriteFrame(gfx, 9, 0, 0, 0);
        drawBlinkCursor(gfx, 42, 121);
    }

    private static void drawTitleWithHighlight(Graphics gfx) {
        drawTitle(gfx);
        drawSpriteFrame(gfx, 9, 1, 7, 0);
    }

    private static void drawFramedBox(Graphics gfx, int type, int x, int y, int w, int h) {
        int cornerWidth = getFrameValue(type, 0, 3);
        int cornerHeight = getFrameValue(type, 0, 4);
        int edgeHeight = getFrameValue(type, 4, 4);
        int edgeWidth = getFrameValue(type, 5, 3);
        // The edge strips are rebuilt only when width or height changes, so two boxes of the same
        // size share them even with a different type.
        if (lastPanelWidth != w || lastPanelHeight != h || lastPanelWidth == 0 || lastPanelHeight == 0) {
            lastPanelWidth = w;
            lastPanelHeight = h;
            int topTiles = (w - cornerWidth * 2) / 10;
            int topRest = (w - cornerWidth * 2) % 10;
            int topX = 0;
            int sideTiles = (h - cornerHeight * 2) / 10;
            int sideRest = (h - cornerHeight * 2) % 10;
            int sideY = 0;
            panelSideImage = Image.createImage(edgeWidth, h - cornerHeight * 2);
            panelTopImage = Image.createImage(w - cornerWidth * 2, edgeHeight);
            Graphics sideGfx = panelSideImage.getGraphics();
            Graphics topGfx = panelTopImage.getGraphics();

            for (int tile = 0; tile < topTiles; ++tile) {
                drawAnimationFrame(topGfx, type, 4, topX, 0);
                topX += 10;
            }

            if (topRest != 0) {
                // The last partial tile is shifted back so it ends exactly at the edge; an inner
                // width of 47 gives four tiles to 40 and one more at 37.
                drawAnimationFrame(topGfx, type, 4, topX - (10 - topRest), 0);
            }

            for (int tile = 0; tile < sideTiles; ++tile) {
                drawAnimationFrame(sideGfx, type, 5, 0, sideY);
                sideY += 10;
            }

            if (sideRest != 0) {
                drawAnimationFrame(sideGfx, type, 5, 0, sideY - (10 - sideRest));
            }
        }

        drawAnimationFrame(gfx, type, 0, x, y);
        drawAnimationFrame(gfx, type, 1, x + w - cornerWidth, y);
        drawAnimationFrame(gfx, type, 2, x + w - cornerWidth, y + h - cornerHeight);
        drawAnimationFrame(gfx, type, 3, x, y + h - cornerHeight);
        gfx.drawImage(panelTopImage, x + cornerWidth, y, 0);
        gfx.drawImage(panelTopImage, x + cornerWidth, y + h - edgeHeight, 0);
        gfx.drawImage(panelSideImage, x, y + cornerHeight, 0);
        gfx.drawImage(panelSideImage, x + w - edgeWidth, y + cornerHeight, 0);
    }

    private static void clampCamera() {
        switch (gameMode) {
            case 0:
            case 8:
                // Aims to put the focused cell at the screen centre, half of 352 by 416.
                cameraTargetX = easeToward(cameraTargetX, -screenX(cursorX + 3, cursorY) + 176);
                cameraTargetY = easeToward(cameraTargetY, -screenY(cursorX, cursorY + 0) + 208);
                break;
            case 2:
                cameraTargetX = easeToward(cameraTargetX, -screenX(cursorMaxX, cursorMaxY) + 176);
                cameraTargetY = easeToward(cameraTargetY, -screenY(cursorMaxX, cursorMaxY) + 208);
                break;
            case 3:
                cameraTargetX = easeToward(cameraTargetX, -screenX(cursorRow, cursorCol) + 176);
                cameraTargetY = easeToward(cameraTargetY, -screenY(cursorRow, cursorCol) + 208);
                break;
            default:
                return;
        }

        // The eased values carry 10 fraction bits, so shifting by 10 gives whole pixels (1024
        // units per pixel).
        boardOffsetX = cameraTargetX >> 10;
        boardOffsetY = cameraTargetY >> 10;
        // Horizontal scrolling stays between -188 and 0.
        if (boardOffsetX <= -188) {
            boardOffsetX = -188;
        }

        if (boardOffsetX >= 0) {
            boardOffsetX = 0;
        }

        if (boardOffsetY <= 89) {
            boardOffsetY = 89;
        }

        if (boardOffsetY >= 0) {
            boardOffsetY = 0;
        }
    }

    private static void drawMap(Graphics gfx, int baseX, int baseY, boolean clampCamera) {
        if (clampCamera) {
            clampCamera();
        }

        baseY += boardOffsetY;
        // A positive offset leaves a gap above the board; in normal play it is painted black,
        // otherwise the board snaps to the top.
        if (baseY > 0) {
            if (screenState != 1 && gameMode != 4
                    && (gameMode != 2 || !boardComplete)
                    && canContinue) {
                gfx.setColor(0);
                gfx.fillRect(0, 0, 352, baseY);
            } else {
                baseY = 0;
                boardOffsetY = 0;
            }
        }

        gfx.drawImage(boardImage, baseX + boardOffsetX, baseY, 0);
    }

    private static int countShipsAlive() {
        int count = 0;
        int[] rows = twoPlayer && activeSide == 1 ? placedRows : enemyHits;

        for (int ship = 0; ship <= 4; ++ship) {
            // This counts placed ships, not ships still afloat.
            if (rows[ship] != -1) {
                ++count;
            }
        }

        return count;
    }

    private static boolean processInput() {
        boolean fired = false;
        int weapon;
        if (inputBits != 0) {
            int[] ammo;
            int selected;
            int cooldown;
            short[][] board;
            if (gameMode == 2) {
                ammo = bonusHits;
                selected = phaseOne;
                cooldown = enemyPhaseTimer;
                board = enemyBoard;
            } else {
                ammo = altCellValues;
                selected = aiAction;
                cooldown = extraCountB;
                board = playerBoard;
            }

            weapon = selected;
            handleKey(weapon);
            if ((inputBits & 8192) != 0 || (inputBits & 256) != 0) {
                // The plain shot (weapon 0) ignores the cooldown; every other weapon needs it at
                // zero, and all need ammo above zero.
                if (ammo[weapon] > 0 && (weapon == 0 || cooldown <= 0)) {
                    short cell;
                    switch (weapon) {
                        case 0:
                            // The plain shot is only taken on a cell not yet shot; otherwise the
                            // key press is consumed without a shot.
                            if ((cell = board[cursorMaxX][cursorMaxY]) != -101 && cell != -100) {
                                fired = true;
                            }
                            break;
                        case 1:
                            fired = true;
                            break;
                        case 2:
                            // The line weapon moves the aim to the row countEmptyRows returns, so
                            // the shot runs from index 0 up to that row.
                            cursorMaxX = countEmptyRows(board, cursorMaxY);
                            cursorRow = cursorMaxX;
                            fired = true;
                            break;
                        case 3:
                            cursorMaxY = findOpenRow();
                            if (gameMode == 3) {
                                cursorCol = cursorMaxY;
                            }

                            fired = true;
                            break;
                        case 4:
                            markNeighborTypes(board, cursorMaxX, cursorMaxY);
                            fired = true;
                            break;
                        case 5:
                            difficulty = 0;
                            if (gameMode == 2) {
                                drawSpriteFrame(screenGraphics, 20, 0, 0, 0);
                                drawShips(screenGraphics, false);
                                highlight = 3;
                                enemyPhaseTimer = 2;
                            } else {
                                drawSpriteFrame(screenGraphics, 20, 0, 0, 0);
                                drawShips(screenGraphics, false);
                                highlight = 2;
                                extraCountB = 2;
                            }

                            setGameMode(8);
                            drawMarkedCells(screenGraphics);
                    }

                    // Weapons 1 to 4 start a two-turn cooldown here; weapon 5 sets its own above.
                    if (weapon != 0 && weapon != 5) {
                        if (gameMode == 2) {
                            enemyPhaseTimer = 2;
                        } else {
                            extraCountB = 2;
                        }
                    }

                    // Ammunition for the plain shot is never spent.
                    if (weapon != 0) {
                        --ammo[weapon];
                    }

                    if (gameMode == 2) {
                        aiMode = weapon;
                    }
                }

                inputBits = 0;
            } else if ((inputBits & 32768) != 0 && canContinue) {
                // While a weapon is cooling down, switching falls back to the plain shot and opens
                // message screen 4 showing the turns left.
                if (cooldown > 0) {
                    if (gameMode == 2) {
                        phaseOne = 0;
                    } else {
                        aiAction = 0;
                    }

                    errorCode = gameMode;
                    messages[0] = new StringBuffer().append(messageTexts[21]).append(cooldown).append(messageTexts[22]).toString();
                    setGameMode(4);
                } else {
                    // Cycle to the next weapon that still has ammunition.
                    do {
                        // This only ends once a slot has ammunition; slot 0 is never decremented
                        // and mapShipIndex never yields 0, so it ends whenever slot 0 starts above
                        // zero.
                        if (gameMode == 2) {
                            weapon = (selected + 1) % 6;
                            phaseOne = weapon;
                        } else {
                            weapon = (selected + 1) % 6;
                            aiAction = weapon;
                        }

                        selected = weapon;
                    } while (ammo[selected] <= 0);

                    needsRedraw2 = true;
                    // A newly chosen weapon starts aiming from the board centre.
                    cursorMaxY = 5;
                    cursorMaxX = 5;
                }

                inputBits = 0;
            }
        }

        return fired;
    }

    private static void showNameEntry() {
        messages[0] = new StringBuffer().append(messageTexts[30]).append(": ").toString();
        String[] target;
        int index;
        StringBuffer buffer;
        String name;
        if (gameMode == 2) {
            target = messages;
            index = 0;
            buffer = new StringBuffer().append(messages[0]);
            name = playerName;
        } else {
            target = messages;
            index = 0;
            buffer = new StringBuffer().append(messages[0]);
            name = enemyName;
        }

        String text = buffer.append(name).toString();
        target[index] = text;
        // errorCode keeps the mode that was active when message screen 4 opened.
        errorCode = gameMode;
        needsScreenClear = false;
        boardComplete = true;
        setGameMode(4);
    }
}
