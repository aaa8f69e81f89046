import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {

    private static final int MODE_TWO_PLAYER = 2;
    /**
     * 0xff00 is pure green in 0xRRGGBB form.
     */
    private static final int CELL_OUTLINE_HOVER = 0xff00;

    public static int offsetX = 0x99;
    public static int offsetY = 0x1a0;
    public static final int[] animDelta = new int[] { 3, 6, -2, 4, 4 };
    public static final int[] stepDelays = new int[] { 12, 10, 8, 6, 4 };
    public static int effectTimer = 0;
    public static long blinkTimer = 0L;
    public static int gameMode;
    public static int bestScore = 0;
    public static int cursorRow;
    public static int[] enemyHits;
    public static int[] enemyMisses;
    public static boolean[] shipHorizontal;
    public static int[] placedRows;
    public static int[] placedCols;
    public static boolean[] flags;
    public static boolean enemyFired;
    /**
     * 10x10 grids. The code treats -1 and -100 as empty and checks -101 and -100 when choosing the
     * cursor sprite.
     */
    public static short[][] playerBoard = new short[0x0a][0x0a];
    public static short[][] enemyBoard = new short[0x0a][0x0a];
    public static int cursorMaxX = 0x05;
    public static int cursorMaxY = 0x05;
    public static long elapsedTicks = 0L;
    public static int baseY;
    public static boolean soundEnabled;
    public static int phaseOne;
    public static int introFrames;
    public static int posX;
    public static int posY;
    public static StringBuffer inputBuffer;
    public static boolean twoPlayer;
    public static int activeSide;
    public static int aiAction;
    public static int boardOffsetX;
    public static int boardOffsetY;
    public static boolean[] colorPresent;
    public static boolean effectActive;
    public static int animCount;
    public static boolean frameStarted;
    public static final int[] shapeX1;
    public static final int[] shapeY1;
    public static final int[] shapeX2;
    public static final int[] shapeY2;
    public static int shapeFrame;
    public static int jitterX;
    public static int jitterY;
    public static final int[] zigzagDx;
    public static final int[] zigzagDy;
    public static int zigzagFrame;
    public static int reelTopDigit;
    public static int pendingA;
    public static int pendingB;
    public static int reelOffset;
    public static int shakeX;
    public static int shakeY;
    /**
     * Returns the index of the first occupied cell along the cursor's line, scanning forward in
     * two-player mode and backward otherwise.
     */
    private static int findOpenRow() {
        int index;
        // The scan stops at the end index without testing it. An all -1 line returns 9 going
        // forward or 0 going backward, the same as when only that end cell is occupied. The result
        // is always 0..9.
        if (gameMode == MODE_TWO_PLAYER) {
          for (index = 0; index < 9 && enemyBoard[cursorMaxX][index] == -1; index++)
            ;
        } else {
          for (index = 9; index > 0 && playerBoard[cursorRow][index] == -1; index--)
            ;
        }

        return index;
    }
    /**
     * Counts the number of empty cells starting from the top row in a single column.
     */
    private static int countEmptyRows(short[][] board, int col) {
        int row;
        // Row 9 is never tested, so the result is 9 both when rows 0-8 are all -1 and when only
        // row 9 differs.
        for (row = 0; row < 9 && board[row][col] == -1; row++)
          ;
        return row;
    }
    /**
     * Marks which cell values 0 to 4 occur in the 4x4 block around the given cell.
     */
    private static void markNeighborTypes(short[][] board, int row, int col) {
        // A fresh array on each call, so types found around an earlier cell never carry over.
        colorPresent = new boolean[5];
        // The block spans row - 2 to row + 1 and col - 2 to col + 1, so it is off-centre. row and
        // col must lie in 2..9 to stay inside the 10x10 board; for example, row 2, col 5 covers
        // rows 0-3 and cols 3-6.
        for (int r = row - 2; r < row - 2 + 4; r++)
          for (int c = col - 2; c < col - 2 + 4; c++) {
            short value = board[r][c];
            if (value >= 0 && value <= 4) {
              colorPresent[value] = true;
            }
          };
    }
    /**
     * Draws one animation frame on the cell at the given offset from a board cell, using the
     * occupied or the empty variant depending on the cell's content.
     */
    private static void drawCell(Graphics graphics, int frame, int row, int col, int dRow, int dCol) {
        short[][] board;
        int emptyDx;
        int emptyDy;
        int occupiedDx;
        int occupiedDy;
        if (gameMode == 2) {
            board = enemyBoard;
            emptyDx = 2;
            emptyDy = -37;
            occupiedDx = 3;
            occupiedDy = -4;
        } else {
            board = playerBoard;
            emptyDx = 5;
            emptyDy = -34;
            occupiedDx = 4;
            occupiedDy = -9;
        }

        int cellRow = row + dRow;
        int cellCol = col + dCol;
        short value = board[cellRow][cellCol];
        // -1 and -100 both count as empty. Occupied cells use frame + 17 and their own offsets.
        if (value != -1 && value != -100) {
          drawAnimationStep(graphics, frame + 17, screenX(cellRow, cellCol) + occupiedDx, screenY(cellRow, cellCol) + occupiedDy);
        } else {
          drawAnimationStep(graphics, frame, screenX(cellRow, cellCol) + emptyDx, screenY(cellRow, cellCol) + emptyDy);
        }
    }
    /**
     * Plays the impact animation on a board cell, or with spread set the staggered animation on
     * the 3x3 block around it; returns false once the animation has finished.
     */
    private static boolean processCellTurn(Graphics graphics, int row, int col, boolean spread) {
        int x = screenX(row, col);
        int y = screenY(row, col);
        if (!spread) {
            int emptyDx = 2;
            int emptyDy = -37;
            int occupiedDx = 3;
            int occupiedDy = -4;
            int occupied;
            if (gameMode == 2) {
                // In mode 2 occupancy is read at the cursor cell, not at row and col. As in
                // drawCell, both -1 and -100 count as empty.
                occupied = enemyBoard[cursorMaxX][cursorMaxY] != -1 && enemyBoard[cursorMaxX][cursorMaxY] != -100 ? 1 : 0;
            } else {
                occupied = playerBoard[row][col] != -1 && playerBoard[row][col] != -100 ? 1 : 0;
                emptyDx += 3;
                emptyDy += 3;
                occupiedDx++;
                occupiedDy -= 5;
            }

            // Once drawAnimationStep reports the step finished, the final mark is drawn. An
            // occupied cell gets sprite id 0x50 + row * 10 + col (80 to 179 on a 10x10 board); an
            // empty one gets sprite 0x0e, frame 2.
            if (!drawAnimationStep(graphics, occupied, x + (occupied == 0 ? emptyDx : occupiedDx), y + (occupied == 0 ? emptyDy : occupiedDy))) {
                if (occupied == 1) {
                    drawSprite(graphics, 0x50 + row * 0x0a + col, new Random(System.currentTimeMillis())
                            .nextInt()
                            % 2 + 2, screenX(row, col) + 13, screenY(row, col) - 15);
                } else {
                    drawSprite(graphics, 0x0e, 2, screenX(row, col) + 2, screenY(row, col) + 6);
                }

                effectActive = false;
                return false;
            }

            // effectActive limits the sound or the collection request to the first frame of an
            // effect. It is cleared whenever the effect ends, so the next effect triggers again.
            if (!effectActive) {
                if (occupied == 1) {
                    if (soundEnabled) {
                        playSound(0x12c);
                    }
                } else if (gameMode == 2) {
                    (new Thread() {
                        public final void run() {
                            try {
                                sleep(0x4b0L);
                            } catch (InterruptedException e) {
                            }

                            System.gc();
                        }
                    }).start();
                }

                effectActive = true;
            }

            return true;
        } else {
            // effectTimer only advances here; the caller zeroes it. Step 0 (the top-left cell) has
            // delay 1013904223 % 18 = 7, so it appears from tick 8. All nine seeds fit in an int,
            // so the cast never wraps.
            effectTimer++;
            int step = 0;

            for (int dRow = -1; dRow <= 1; dRow++) {
                for (int dCol = -1; dCol <= 1; dCol++) {
                    // each cell starts after its own pseudo-random delay of up to 17 ticks
                    if (effectTimer > Math.abs((int) (1664525L * step + 1013904223L) % 18)) {
                        drawCell(graphics, 0x2b + step, row, col, dRow, dCol);
                    }

                    step++;
                }
            }

            if (effectTimer > 30) {
                effectActive = false;
                return false;
            } else {
                if (!effectActive) {
                    if (soundEnabled) {
                        playSound(0x12c);
                    }

                    effectActive = true;
                }

                return true;
            }
        }
    }
    /**
     * Advances and draws the attack animation of the given kind for a board cell; returns false
     * once it has finished and resets the animation state.
     */
    private static boolean drawAnimationFrame(Graphics graphics, int row, int col, int kind) {
        boolean running = true;
        if (!frameStarted) {
            frameStarted = true;
        }

        // Every path must reach the matching translate at the end; an early return would leave the
        // Graphics shifted by the board offset.
        graphics.translate(boardOffsetX, boardOffsetY);
        // Redraws the aiming indicator on even ticks, at most five times per animation. animCount
        // is zeroed only by the reset below.
        if ((kind == 0 || kind == 1) && animCount < 5 && (gameMode == 2 || twoPlayer)) {
            if (blinkTimer % 2L == 0L) {
                drawBoardMode(graphics, false);
                animCount++;
            }
        }

        switch (kind) {
            case 0:
                if (introFrames < 70) {
                    advanceIntro(introFrames);
                    posY += screenY(row, col);
                    posX += screenX(row, col);
                    // Ticks 0-23 use frame 0, 24-46 frame 1 and 47-69 frame 2.
                    int frame = introFrames > 46 ? 2 : (introFrames > 23 ? 1 : 0);
                    int sprite;
                    int shadowFrame;
                    int spriteDx;
                    int spriteDy;
                    int shadowDx;
                    int baseShadowDy;
                    if (gameMode == 3) {
                        sprite = 3;
                        shadowFrame = 5;
                        spriteDx = 12;
                        spriteDy = -10;
                        shadowDx = 15;
                        baseShadowDy = -44;
                    } else {
                        sprite = 4;
                        shadowFrame = 6;
                        spriteDx = 4;
                        spriteDy = -18;
                        shadowDx = 5;
                        baseShadowDy = -49;
                    }

                    int shadowDy = baseShadowDy;
                    drawSprite(graphics, sprite, frame, posX + spriteDx, posY + spriteDy);
                    // With the initial offsetY of 416 this adds (416 - 327) / 2 = 44, so the
                    // default -49 becomes -5.
                    if (offsetY > 333) {
                        shadowDy += (offsetY - 327) / 2;
                    }

                    // The shadow's y uses the slope 327/540, the same ratio as the per-tick step
                    // of kinds 2 and 3, plus (10 - row) * 327 / 10 per row. For row 0, posX 0 and
                    // shadowDy -49 this gives 0 - 163 + 327 - 49 + 40 = 155.
                    drawSprite(graphics, 0x0e, shadowFrame, posX + shadowDx, 327 * posX
                            / 540
                            - 163
                            + (10 - row)
                            * 327
                            / 10
                            + shadowDy
                            + 40);
                    introFrames++;
                } else {
                    running = processCellTurn(graphics, row, col, false);
                }
                break;
            case 1:
                // 1000 is the not-started marker set by the reset below. The first tick places the
                // shot at column 16, and each tick then moves it 8 px left and 4 px up.
                if (posX == 1000) {
                    posX = screenX(row, 0x10);
                    posY = screenY(row, 0x10);
                }

                posX -= 8;
                posY -= 4;
                // Until the shot passes the column left of the target, effectTimer is held at 0,
                // so the staggered impact counts from arrival. processCellTurn's result is ignored
                // here; the animation ends only when the shot passes column -14.
                if (posX < screenX(row, col - 1)) {
                    processCellTurn(graphics, row, col, true);
                } else {
                    effectTimer = 0;
                }

                if (posX < screenX(row, -14)) {
                    running = false;
                } else {
                    drawSprite(graphics, 0x0e, 3, posX, posY - 50);
                }
                break;
            case 2:
                // posX and posY are kept in hundredths of a pixel here. Each tick moves 5.40 px
                // right and 3.27 px up, and the values are divided by 100 only when drawing.
                if (posX == 1000) {
                    posX = screenX(0, col) * 100;
                    posY = screenY(0, col) * 100;
                }

                posX += 540;
                posY -= 327;
                if (posX > screenX(row, col) * 100) {
                    running = processCellTurn(graphics, row, col, false);
                } else {
                    drawAnimationStep(graphics, 7, posX / 100, posY / 100 + 16);
                }
                break;
            case 3:
                // In mode 2 the shot starts 12 columns to the left and moves right. Otherwise it
                // starts 12 columns to the right and moves left.
                if (posX == 1000) {
                    int startCol = gameMode == 2 ? -12 : 12;
                    posX = screenX(row, startCol) * 100;
                    posY = screenY(row, startCol) * 100;
                }

                posX += 540 * (gameMode == 2 ? 1 : -1);
                posY += 327 * (gameMode == 2 ? 1 : -1);
                if ((gameMode != 2 || posX <= screenX(row, col - 1) * 100) && (gameMode != 3 || posX >= screenX(row, col + 1) * 100)) {
                    drawAnimationStep(graphics, gameMode == 2 ? 6 : 5, posX / 100 + 2 - 10, posY / 100 + 1);
                } else {
                    running = processCellTurn(graphics, row, col, false);
                }
                break;
            case 4:
                // colorPresent must already be filled by markNeighborTypes. Types found there are
                // drawn during ticks 0-4 of each 10-tick cycle and the outline during ticks 5-9.
                // The animation ends after 30 block-drawing ticks.
                if ((gameMode == 2 || twoPlayer) && animCount < 0x1e) {
                    if (blinkTimer % 10L >= 0L && blinkTimer % 10L < 5L) {
                        for (int type = 0; type <= 4; type++) {
                            if (colorPresent[type]) {
                                if (gameMode == 2) {
                                    drawBlocks(graphics, type, placedRows[type], placedCols[type], flags[type], false);
                                } else {
                                    drawBlocks(graphics, type, enemyHits[type], enemyMisses[type], shipHorizontal[type], false);
                                }
                            }
                        }

                        animCount++;
                    } else {
                        drawCellOutline(graphics, cursorMaxX, cursorMaxY, 4, CELL_OUTLINE_HOVER);
                    }
                } else {
                    running = false;
                }
                break;
            case 5:
                running = false;
                break;
            default:
                break;
        }

        // Setting posX and posY back to 1000 makes cases 1-3 recompute their start point next
        // time. introFrames 0 restarts case 0's 70-tick intro.
        if (!running) {
            animCount = 0;
            posY = 1000;
            posX = 1000;
            introFrames = 0;
            clearEffects();
            frameStarted = false;
        }

        graphics.translate(-boardOffsetX, -boardOffsetY);
        return running;
    }
    /**
     * Draws a double-stroked chevron beside a board cell, pointing in the given direction (0, 1 or 2).
     */
    private static void drawArrow(Graphics graphics, int row, int col, int color, int direction) {
        int tipX = screenX(row, col + 1) - 4;
        int tipY = screenY(row, col + 1) + 5 - 3;
        int firstX = tipX;
        int firstY = tipY;
        int secondX = tipX;
        int secondY = tipY;
        if (direction == 0) {
            firstX = tipX - 14;
            secondY = tipY + 9;
          } else if (direction == 1) {
            firstX = tipX - 14;
            secondY = tipY - 9;
          } else if (direction == 2) {
            firstY = tipY + 9;
            secondX = tipX + 14;
        }

        graphics.setColor(color);
        graphics.drawLine(tipX, tipY, firstX, firstY);
        graphics.drawLine(tipX + 1, tipY - 1, firstX + 1, firstY - 1);
        graphics.drawLine(tipX, tipY, secondX, secondY);
        graphics.drawLine(tipX + 1, tipY - 1, secondX + 1, direction == 0 ? secondY + 1 : secondY - 1);
    }
    /**
     * Draws the outline of a block of cells around a board cell; the style selects the block size
     * and, for style 0, the screen offset.
     */
    private static void drawCellOutline(Graphics graphics, int row, int col, int style, int color) {
        int before = 0;
        int after = 0;
        int dx = -5;
        int dy = -21;
        // Style 0 outlines 2x2 cells (row..row+1), style 1 4x4 (row-1..row+2) and style 4 5x5
        // (row-2..row+2). Any other style puts all four corners on one point. Only style 0 adds
        // the board offset and baseY.
        switch (style) {
            case 0:
                before = 0;
                after = 1;
                dx = -5 + boardOffsetX;
                dy = -21 + (baseY - boardOffsetY);
                break;
            case 1:
                before = 1;
                after = 2;
                break;
            case 4:
                before = 2;
                after = 2;
                break;
            default:
                break;
        }

        int firstRow = row - before;
        int firstCol = col - before;
        int lastRow = row + after;
        int lastCol = col + after;
        int x1 = screenX(firstRow, firstCol) + dx;
        int x2 = screenX(lastRow, firstCol) + dx;
        int x3 = screenX(firstRow, lastCol) + dx;
        int x4 = screenX(lastRow, lastCol) + dx;
        // dy is subtracted, so the default -21 puts the outline 21 px below the cell's screen y.
        // Corners may lie off the board; only screen positions are computed, and no cells are
        // read.
        int y1 = screenY(firstRow, firstCol) - dy;
        int y2 = screenY(lastRow, firstCol) - dy;
        int y3 = screenY(firstRow, lastCol) - dy;
        int y4 = screenY(lastRow, lastCol) - dy;
        graphics.setColor(color);
        graphics.drawLine(x1, y1, x2, y2);
        graphics.drawLine(x1, y1, x3, y3);
        graphics.drawLine(x3, y3, x4, y4);
        graphics.drawLine(x2, y2, x4, y4);
    }
    /**
     * Draws an animated four-sided shape with a thickened outline, advancing its frame every other tick.
     */
    private static void drawSpinningShape(Graphics graphics, int x, int y) {
        // Four passes, each shifted one pixel left, right, down or up and then undone, thicken
        // every edge.
        for (int i = 0; i < 4; i++) {
          if (i == 0) {
            jitterX = 1;
            jitterY = 0;
          } else if (i == 1) {
            jitterX = -1;
            jitterY = 0;
          } else if (i == 2) {
            jitterX = 0;
            jitterY = 1;
          } else if (i == 3) {
            jitterX = 0;
            jitterY = -1;
          }
      
          graphics.translate(jitterX, jitterY);
          graphics.drawLine(x + shapeX1[shapeFrame], y, x + 79, y + shapeY1[shapeFrame]);
          graphics.drawLine(x + 79, y + shapeY1[shapeFrame], x + shapeX2[shapeFrame], y);
          graphics.drawLine(x + shapeX2[shapeFrame], y, x + 78, y + shapeY2[shapeFrame]);
          graphics.drawLine(x + shapeX1[shapeFrame], y, x + 78, y + shapeY2[shapeFrame]);
          graphics.translate(-jitterX, -jitterY);
        }

        // The frame advances on even ticks only. All four shape arrays must be at least as long as
        // shapeX1.
        if (blinkTimer % 2L == 0L) {
            shapeFrame = (shapeFrame + 1) % shapeX1.length;
        }
    }
    /**
     * Draws a fan of green lines fading out from beside the cursor cell; it moves on every
     * given number of ticks.
     */
    private static void drawZigzagBeam(Graphics graphics, int steps, int period) {
        int startX = screenX(cursorMaxX, cursorMaxY + 1) - 16 - 18;
        int startY = screenY(cursorMaxX, cursorMaxY + 1) + 4;
        // Each line ends between this frame's zigzag point and the one two frames on. zigzagDy
        // must be as long as zigzagDx, because the frame index wraps on zigzagDx's length.
        int spanX = zigzagDx[(zigzagFrame + 2) % zigzagDx.length] - zigzagDx[zigzagFrame];
        int spanY = zigzagDy[(zigzagFrame + 2) % zigzagDy.length] - zigzagDy[zigzagFrame];
        // steps must be positive because it is a divisor here and below. steps + 1 lines are
        // drawn, each with less green: for 20 steps, fade is 7 and the last line has green 115.
        int fade = 140 / steps;
        for (int step = 0; step <= steps; step++) {
            graphics.setColor(0, 255 - fade * step, 0);
            graphics.drawLine(startX, startY, startX + zigzagDx[zigzagFrame] + spanX * step / steps, startY + zigzagDy[zigzagFrame] + spanY * step / steps);
          }

        // A period of 0 or less stops the beam from moving.
        if (period > 0 && blinkTimer % period == 0L) {
            zigzagFrame = (zigzagFrame + 1) % zigzagDx.length;
        }
    }
    /**
     * Draws the aiming indicator for the current aiming mode, optionally within the board's translation.
     */
    private static void drawBoardMode(Graphics graphics, boolean translate) {
        // Pass false only when the caller has already translated by the board offset, as
        // drawAnimationFrame does.
        if (translate) {
            graphics.translate(boardOffsetX, boardOffsetY);
        }

        int mode;
        if (gameMode == 2) {
            mode = phaseOne;
        } else {
            mode = aiAction;
        }

        switch (mode) {
            case 0:
                // Shown during ticks 0-4 of each 10-tick cycle, and all the time while
                // elapsedTicks is at most 30.
                if (blinkTimer % 10L >= 0L && blinkTimer % 10L <= 4L || elapsedTicks <= 30L) {
                    // Here reelTopDigit and reelOffset hold eased positions, drawn shifted right
                    // by 10. In modes 2 and 3 the same fields hold indices 0..9.
                    reelTopDigit = easeToward(reelTopDigit, screenX(cursorMaxX, cursorMaxY) - 4);
                    reelOffset = easeToward(reelOffset, screenY(cursorMaxX, cursorMaxY) + 5);
                    if (gameMode == 2 && (enemyBoard[cursorMaxX][cursorMaxY] == -101 || enemyBoard[cursorMaxX][cursorMaxY] == -100)
                            || gameMode == 3
                            && (playerBoard[cursorMaxX][cursorMaxY] == -101 || playerBoard[cursorMaxX][cursorMaxY] == -100)) {
                        drawSprite(graphics, 0x0e, 9, reelTopDigit >> 10, reelOffset >> 10);
                    } else {
                        drawSprite(graphics, 0x0e, 8, reelTopDigit >> 10, reelOffset >> 10);
                    }
                }
                break;
            case 1:
                graphics.setColor(3706645);
                drawSpinningShape(graphics, screenX(cursorMaxX - 1, cursorMaxY - 1) - 4 - 0, 30 + screenY(cursorMaxX - 1, cursorMaxY - 1)
                    - 5);

                for (int i = 0; i < 4; i++) {
                    if (i == 0) {
                        shakeX = 1;
                        shakeY = 0;
                    } else if (i == 1) {
                        shakeX = -1;
                        shakeY = 0;
                    } else if (i == 2) {
                        shakeX = 0;
                        shakeY = 1;
                    } else if (i == 3) {
                        shakeX = 0;
                        shakeY = -1;
                    }

                    graphics.translate(shakeX, shakeY);
                    drawCellOutline(graphics, cursorMaxX, cursorMaxY, 1, 2939160);
                    graphics.translate(-shakeX, -shakeY);
                }
                break;
            case 2:
                if (blinkTimer % 2L == 0L) {
                    // On even ticks reelTopDigit takes pendingA + 2 before pendingA advances. With
                    // pendingA 3, the first two arrows land on rows 5 and 4. pendingB advances on
                    // its own.
                    reelTopDigit = (pendingA + 2) % 10;
                    pendingA = (pendingA + 1) % 10;
                    pendingB = (pendingB + 1) % 10;
                }

                drawArrow(graphics, reelTopDigit, cursorMaxY, 60159, 0);
                drawArrow(graphics, pendingA, cursorMaxY, 2293660, 0);
                drawArrow(graphics, pendingB, cursorMaxY, 491541, 0);
                break;
            case 3:
                if (activeSide == 0) {
                    if (blinkTimer % 2L == 0L) {
                        if (blinkTimer % 2L == 0L) {
                            reelOffset = (pendingA + 2) % 10;
                            pendingA = (pendingA + 1) % 10;
                            pendingB = (pendingB + 1) % 10;
                        }
                    }

                    drawArrow(graphics, cursorMaxX, reelOffset, 60159, 1);
                    drawArrow(graphics, cursorMaxX, pendingA, 2293660, 1);
                    drawArrow(graphics, cursorMaxX, pendingB, 491541, 1);
                } else {
                    if (blinkTimer % 2L == 0L) {
                        if (blinkTimer % 2L == 0L) {
                            // Java's % keeps the sign, so without this reset the countdown would
                            // go below 0. From pendingB 0 the next values are reelOffset 6,
                            // pendingB 7 and pendingA 8.
                            if (pendingB == 0) {
                                pendingA = 9;
                                pendingB = 8;
                            }

                            reelOffset = (pendingB - 2) % 10;
                            pendingB = (pendingB - 1) % 10;
                            pendingA = (pendingA - 1) % 10;
                        }
                    }

                    drawArrow(graphics, cursorMaxX, reelOffset + 1, 60159, 2);
                    drawArrow(graphics, cursorMaxX, pendingB + 1, 2293660, 2);
                    drawArrow(graphics, cursorMaxX, pendingA + 1, 491541, 2);
                }
                break;
            case 4:
                drawZigzagBeam(graphics, 20, 1);
                if (blinkTimer % 10L >= 0L && blinkTimer % 10L <= 4L || elapsedTicks <= 30L) {
                    for (int i = 0; i < 4; i++) {
                        if (i == 0) {
                            shakeX = 1;
                            shakeY = 0;
                        } else if (i == 1) {
                            shakeX = -1;
                            shakeY = 0;
                        } else if (i == 2) {
                            shakeX = 0;
                            shakeY = 1;
                        } else if (i == 3) {
                            shakeX = 0;
                            shakeY = -1;
                        }

                        graphics.translate(shakeX, shakeY);
                        drawCellOutline(graphics, cursorMaxX, cursorMaxY, 4, CELL_OUTLINE_HOVER);
                        graphics.translate(-shakeX, -shakeY);
                    }
                }
                break;
            default:
                break;
        }

        if (translate) {
            graphics.translate(-boardOffsetX, -boardOffsetY);
        }
    }
}
