import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state shown is static, so every instance shares it.
 */
public final class GameCanvas extends Canvas implements Runnable {

   public static       int offsetX       = 153;
   public static       int offsetY       = 416;

   public static final int[] animStepX   = { 5,  5,  5,  0,  2 };
   public static final int[] animStepY   = {-2, -7, -4, -10, -7 };
   public static final int[] xOffsetsB   = { 6,  6,  4,  6,  6 };
   public static final int[] animDelta   = { 3,  6, -2,  4,  4 };
   public static final int[] stepDelays  = {12, 10,  8,  6,  4 };
   public static final int[] animThresholds = { 150, 100, 75, 50, 25 };

    public static int screenState;
   public static int blinkCounter = 0;
    public static int gameMode;
   public static int errorCode;
    public static int gameProgress;
   /**
    * Indexed by difficulty 0..4. The board is 10 cells wide, so each length must be at most 10.
    */
   public static final int[] shipLengths = {
      2,
      3,
      3,
      4,
      5
   };
    public static int bestScore = 0;
    public static int cursorRow;
    public static int cursorCol;
   public static boolean gameStarted;
    public static short difficulty;
    public static boolean enemyShipSunk;
    public static boolean allSunkFlag;
   public static int cursorX = 0;
   public static int cursorY = 0;
   public static boolean currentFlag = true;
    /**
     * Normally 0..9; clamped to 2..8 after any move while boardComplete.
     */
    public static int cursorMaxX = 5;
    public static int cursorMaxY = 5;
   public static boolean locked = false;
   public static long elapsedTicks = 0L;
   public static String[] messages = new String[5];
   /**
    * Pending key bits, cleared by whichever handler consumes them.
    */
   public static int inputBits = 0;
    public static int endingPhase;
    public static int menuIndex;
    public static int bonusX;

    public static int bonusY;

    public static int[] bonusHits;
   public static int[] altCellValues;
    public static boolean canContinue;
    public static String playerName;
    public static String enemyName;
    public static String[][] menuLabels;

    public static String[] labelsB;
   public static String[] hintTexts;
   public static String[] messageTexts;
    public static boolean isTimeout;
    public static boolean hasAlert;
    public static short levelIndex;
    public static Image bannerImage;
    public static Graphics bannerGraphics;

    public static boolean needsRedraw2;
    public static int scrollX;
    public static int[][] blockLayout;

    public static boolean levelDone;
    public static Image backgroundImage;
    public static Graphics backGraphics;

    public static int scrollY;
    public static String[] optionLabels;

    public static boolean editing;
    public static int cursorPos;
    public static boolean exitPending;
    public static String labelOn;
    public static String labelOff;
    public static boolean twoPlayer;
    public static int activeSide;
    public static boolean boardComplete;
    public static int[][] winLines;
    public static int currentLevel;
    public static boolean flagF;
    public static boolean flagG;
    public static boolean flagH;

    public static boolean flagI;

    public static boolean flagJ;
    public static boolean flagK;
    public static int bestRoundsP1;
    public static int bestRoundsP2;
    public static int gsScore;
    public static int gcScore;
   public static int boardOffsetX;
   public static int boardOffsetY;
    public static int pendingA;
    public static int pendingB;
   private static int bitState;

   /**
    * Draws a dialog centred on the 416-pixel screen, with a titled avatar, a difficulty badge or
    * level icon, and the wrapped message.
    */
   private static void drawNameBox(final Graphics g, String message) {
      // box height grows with the number of wrapped text lines
      int boxHeight = 150 + drawText(null, 1, message.toUpperCase(), 0, 0, 300, 4, false) * bitState + 5;
      // E.g. boxHeight 200 gives boxTop (416 - 200) / 2 - 10 = 98.
      int boxTop = (416 - boxHeight) / 2 - 10;
      String title;
      int avatar;
      // Side 1 uses avatar bonusX, side 2 uses bonusY. A timeout picks the side by gameStarted.
      // Otherwise side 2 is possible only in two-player mode with errorCode not 2 and not (0 with
      // activeSide 0), and errorCode 5 picks by allSunkFlag.
      if(isTimeout) {
         if(gameStarted) {
            // The two-player title is the first character of messageTexts[29], then the side
            // number and name.
            title = new StringBuffer().append(messageTexts[29].charAt(0)).append("1: ").append(playerName).toString();
            avatar = bonusX;
         } else {
            title = new StringBuffer().append(messageTexts[29].charAt(0)).append("2: ").append(enemyName).toString();
            avatar = bonusY;
         }
      } else if(twoPlayer && errorCode != 2 && (errorCode != 0 || activeSide != 0)) {
         if(errorCode == 5) {
            if(allSunkFlag) {
               if(twoPlayer) {
                  title = new StringBuffer().append(messageTexts[29].charAt(0)).append("1: ").append(playerName).toString();
               } else {
                  title = playerName;
               }

               avatar = bonusX;
            } else {
               title = new StringBuffer().append(messageTexts[29].charAt(0)).append("2: ").append(enemyName).toString();
               avatar = bonusY;
            }
         } else if(twoPlayer && activeSide == 0) {
            title = new StringBuffer().append(messageTexts[29].charAt(0)).append("1: ").append(playerName).toString();
            avatar = bonusX;
         } else {
            title = new StringBuffer().append(messageTexts[29].charAt(0)).append("2: ").append(enemyName).toString();
            avatar = bonusY;
         }
      } else {
         if(twoPlayer) {
            title = new StringBuffer().append(messageTexts[29].charAt(0)).append("1: ").append(playerName).toString();
         } else {
            title = playerName;
         }

         avatar = bonusX;
      }

      g.setClip(15, boxTop, 330, boxHeight + 10);
      // The fill runs past the box but is trimmed by the clip above, and it uses whatever colour
      // is current.
      g.fillRect(15, boxTop, 352, 416);
      drawSpriteFrame(g, 21, 0, 20, boxTop + 5);
      drawAnimationFrame(g, 17, avatar, 57, boxTop + 8 + 5 + 11);
      // The badge shows only once gameStarted or enemyShipSunk is set. Before that, the level icon
      // shows only with an alert pending and errorCode 0.
      if (!gameStarted && !enemyShipSunk) {
         if (hasAlert && errorCode == 0) {
            g.setClip(247, 58 + boxTop, 44, 30);
            drawSpriteFrame(g, 14, 0, 247, 58 + boxTop);
            drawAnimationFrame(g, 15, levelIndex, 247, 58 + boxTop);
         }
      } else {
         int badgeX = 0;
         int badgeY = 0;

         // difficulty 0..4 matches shipLengths. Any other value draws at zero offsets.
         switch(difficulty) {
         case 0:
            badgeX = 238;
            badgeY = 51;
            break;
         case 1:
            badgeX = 230;
            badgeY = 48;
            break;
         case 2:
            badgeX = 230;
            badgeY = 49;
            break;
         case 3:
            badgeX = 224;
            badgeY = 47;
            break;
         case 4:
            badgeX = 217;
            badgeY = 46;
            break;
         default:
            break;
         }

         drawAnimationFrame(g, 18, difficulty, 15 + badgeX + 5, 5 + boxTop + badgeY);
      }

      // The clip is reset to the full 352x416; the 44x30 icon clip would otherwise cut off the
      // title and text.
      g.setClip(0, 0, 352, 416);
      drawLabel(g, 1, title.toUpperCase(), 185, 8 + boxTop, 17);
      drawText(g, 1, message, 35, boxTop + 125, 300, 4, false);
      drawFramedBox(g, 11, 15, boxTop - 1, 332, boxHeight + 12);
   }

   private static void advanceLevel() {
      // Levels 1..5 advance only when this level's winLines entry equals the previous one.
      // Otherwise the hint alert is shown, the current mode is saved in errorCode and levelIndex
      // stays put. currentLevel must be at least 1. Any other levelIndex advances unconditionally.
      if(levelIndex >= 1 && levelIndex <= 5 && winLines[levelIndex - 1][currentLevel] != winLines[levelIndex - 1][currentLevel - 1]) {
         messages[0] = messageTexts[44];
         messages[0] = new StringBuffer().append(messages[0]).append(hintTexts[levelIndex]).toString();
         errorCode = gameMode;
         setGameMode(4);
         hasAlert = true;
         return;
      }

      ++levelIndex;
   }

   private static void moveCursor() {
      int nextX = cursorX;
      int nextY = cursorY;
      // Bit pairs: 0x10 rotates, 4/0x80 lowers Y, 8/0x200 raises Y, 2/0x800 lowers X, 1/0x20
      // raises X. They are checked in that order, so one action per call.
      if((inputBits & 0x10) != 0) {
         // rotate, pulling the ship back inside the board if needed
         if(currentFlag && cursorY + shipLengths[difficulty] > 10) {
            // The clamp uses the orientation before the flip. A horizontal ship turning vertical
            // must fit cursorY + length <= 10, e.g. length 4 at cursorY 8 moves to 6. The ordinary
            // move check below accepts the smaller value.
            nextY = 10 - shipLengths[difficulty];
         } else if(!currentFlag && cursorX + shipLengths[difficulty] > 10) {
            nextX = 10 - shipLengths[difficulty];
         }

         currentFlag = !currentFlag;
      } else if((inputBits & 4) == 0 && (inputBits & 0x80) == 0) {
         if((inputBits & 8) == 0 && (inputBits & 0x200) == 0) {
            if((inputBits & 2) == 0 && (inputBits & 0x800) == 0) {
               if((inputBits & 1) == 0 && (inputBits & 0x20) == 0) {
                  return;
               }
               nextX = cursorX + 1;
            } else {
               nextX = cursorX - 1;
            }
         } else {
            nextY = cursorY + 1;
         }
      } else {
         nextY = cursorY - 1;
      }

      // Input is cleared only after a key matched; with no recognised bit the method returns
      // earlier and leaves inputBits as is.
      inputBits = 0;
      int spanX = 1;
      int spanY = 1;
      // currentFlag true lays the ship along X, false along Y. The flip has already happened, so
      // the spans use the new orientation.
      if(currentFlag) {
         spanX = shipLengths[difficulty];
      } else {
         spanY = shipLengths[difficulty];
      }

      // Only one axis changes per call, X first. A forward move keeps the far end on the 10-cell
      // board, so a 5-cell horizontal ship stops at cursorX 5. A backward move only needs the
      // origin at 0 or more.
      if(cursorX < nextX && nextX + spanX <= 10 || cursorX > nextX && nextX >= 0) {
         cursorX = nextX;
         return;
      }

      if(cursorY < nextY && nextY + spanY <= 10 || cursorY > nextY && nextY >= 0) {
         cursorY = nextY;
      }
   }

   /**
    * Steps the cursorMaxX/cursorMaxY selection for the first pending direction pair, using the
    * same bits as moveCursor. direction sets the bound: 1 and 4 are tighter than the default 0..9.
    * 3 (X keys) and 2 (Y keys) also set pendingA and pendingB.
    */
   private static void handleKey(int direction) {
      boolean canMove = false;
      if((inputBits & 4) == 0 && (inputBits & 0x80) == 0) {
         if((inputBits & 8) == 0 && (inputBits & 0x200) == 0) {
            if((inputBits & 2) == 0 && (inputBits & 0x800) == 0) {
               if((inputBits & 1) != 0 || (inputBits & 0x20) != 0) {
                  switch(direction) {
                  case 1:
                     canMove = cursorMaxX + 1 < 9;
                     break;
                  case 3:
                     pendingA = 1;
                     pendingB = 0;
                     // falls through
                  default:
                     canMove = cursorMaxX < 9;
                     break;
                  case 4:
                     canMove = cursorMaxX + 1 < 9;
                     break;
                  }
                  if(canMove) {
                     // With boardComplete every step is diagonal. X keys move X and Y in opposite
                     // directions, Y keys move both the same way.
                     if(boardComplete) {
                        ++cursorMaxX;
                        --cursorMaxY;
                     } else {
                        ++cursorMaxX;
                     }
                  }
                  inputBits = 0;
               }
            } else {
               switch(direction) {
               case 1:
                  canMove = cursorMaxX - 1 > 0;
                  break;
               case 3:
                  pendingA = 1;
                  pendingB = 0;
                  // falls through
               default:
                  canMove = cursorMaxX > 0;
                  break;
               case 4:
                  canMove = cursorMaxX - 2 > 0;
                  break;
               }
               if(canMove) {
                  if(boardComplete) {
                     --cursorMaxX;
                     ++cursorMaxY;
                  } else {
                     --cursorMaxX;
                  }
               }
               inputBits = 0;
            }
         } else {
            switch(direction) {
            case 1:
               canMove = cursorMaxY + 1 < 9;
               break;
            case 2:
               pendingA = 1;
               pendingB = 0;
               // falls through
            default:
               if(boardComplete) {
                  canMove = cursorMaxX < 9;
               } else {
                  canMove = cursorMaxY < 9;
               }
               break;
            case 4:
               canMove = cursorMaxY + 1 < 9;
               break;
            }
            if(canMove) {
               if(boardComplete) {
                  ++cursorMaxX;
               }
               ++cursorMaxY;
            }
            inputBits = 0;
         }
      } else {
         switch(direction) {
         case 1:
            canMove = cursorMaxY - 1 > 0;
            break;
         case 2:
            pendingA = 1;
            pendingB = 0;
            // falls through
         default:
            if(boardComplete) {
               canMove = cursorMaxX > 0;
            } else {
               canMove = cursorMaxY > 0;
            }
            break;
         case 4:
            canMove = cursorMaxY - 2 > 0;
            break;
         }
         if(canMove) {
            if(boardComplete) {
               --cursorMaxX;
            }
            --cursorMaxY;
         }
         inputBits = 0;
      }

      // Only after a move with boardComplete are both coordinates clamped to 2..8. Any move
      // restarts elapsedTicks.
      if(canMove) {
         if(boardComplete) {
            if(cursorMaxX < 2) {
               cursorMaxX = 2;
            } else if(cursorMaxX > 8) {
               cursorMaxX = 8;
            }
            if(cursorMaxY < 2) {
               cursorMaxY = 2;
            } else if(cursorMaxY > 8) {
               cursorMaxY = 8;
            }
         }
         elapsedTicks = 0L;
      }

      // In gameMode 3 the selection is copied to cursorRow/cursorCol on every call, even without a
      // move.
      if(gameMode == 3) {
         cursorRow = cursorMaxX;
         cursorCol = cursorMaxY;
      }
   }

   private static void drawCounter(final Graphics g, int sign) {
      // The banner text is drawn into the cached 161x28 image only when needsRedraw2 is set; other
      // frames just draw the image.
      if(needsRedraw2) {
         bannerGraphics.setColor(0);
         bannerGraphics.fillRect(0, 0, 161, 28);
         drawLabel(bannerGraphics, 1, hintTexts[sign], 80, 7, 17);
         needsRedraw2 = false;
      }

      // slide the counter off screen while it would cover the cursor
      boolean hidden = locked || boardComplete || (cursorMaxX == 9 || cursorMaxX == 8) && cursorMaxY == 0 || cursorMaxX == 9 && cursorMaxY == 1;
      // The hidden target is one pixel beyond the height of frame 0 of sprite 14, since index 4 of
      // getFrameValue is used as height. The eased value carries 10 fraction bits, hence the >>
      // 10.
      int offset = easeToward(scrollX, hidden? -getFrameValue(14, 0, 4) - 1 : 0);
      scrollX = offset;
      drawAnimationFrame(g, 14, 0, 2, 2 + (offset >> 10));
      drawAnimationFrame(g, 15, sign, 9, 9 + (offset >> 10));
      g.drawImage(bannerImage, 64, 5 + (offset >> 10), 0);
      int textY = 54 + (offset >> 10);
      String value;
      // A value of 9 shows as "@". gameMode 2 reads bonusHits, other modes altCellValues, both
      // indexed by sign.
      if(gameMode == 2) {
         if(bonusHits[sign] != 9) {
            value = new StringBuffer().append("").append(bonusHits[sign]).toString();
         } else {
            value = "@";
         }
      } else if(altCellValues[sign] != 9) {
         value = new StringBuffer().append("").append(altCellValues[sign]).toString();
      } else {
         value = "@";
      }

      drawLabel(g, 1, new StringBuffer().append("").append(value).toString(), 8, textY, 20);
   }

   /**
    * Only indices 1..5 are checked, so index 0 is ignored and the array needs at least 6 entries.
    * With no positive value the result is false.
    */
   private static boolean anyPositive(int[] values) {
      boolean any = false;

      for(int i = 1; i <= 5; ++i) {
         any = any || values[i] > 0;
      }

      return any;
   }

   /**
    * blockLayout[kind][0] is the frame count. The first half (rounded down) uses
    * animStepX/animStepY and steps Y by -[3]. The rest uses xOffsetsB/animDelta and steps Y by
    * +[3]. Example: 5 frames split into 0–1 and 2–4, and each half's step restarts at its own
    * first frame.
    */
   private static void drawBlocks(final Graphics g, int kind, int line, int moduleIndex, boolean firstHalf, boolean onBoard) {
      int sign = -1;
      int start = 0;
      int end = blockLayout[kind][0] / 2;
      int sprite = 23 + kind;
      int dx = animStepX[kind];
      int dy = animStepY[kind];
      if(!firstHalf) {
         sign = 1;
         dx = xOffsetsB[kind];
         dy = animDelta[kind];
         start = blockLayout[kind][0] / 2;
         end = blockLayout[kind][0];
      }

      if(onBoard) {
         dx += boardOffsetX;
         dy += boardOffsetY;
      }

      for(int frame = start; frame < end; ++frame) {
         drawAnimationFrame(g, sprite, frame, screenX(line, moduleIndex) + dx + blockLayout[kind][1] * (frame - start), screenY(line, moduleIndex) + dy + blockLayout[kind][3] * (frame - start) * sign);
      }

   }

   private static void drawSprites(Graphics g, int[] lines, int[] modules, int count) {
      for(int i = 0; i < count; ++i) {
         int line = lines[i];
         int module = modules[i];
         // The id 80 + line*10 + module stays distinct only while module is 0..9.
         drawAnimationStep(g, 80 + line * 10 + module, screenX(line, module) + 13 + boardOffsetX, screenY(line, module) - 15 + boardOffsetY);
      }

   }

   private static void drawMenuItems(Graphics g, String[] labels, boolean withIcons) {
      int top = 200 - labels.length * 21 / 2 + 10;
      // Labels go into the background image, which is drawn at y 121, so subtracting 121 turns
      // screen rows into image rows. With 4 labels, top is 168 and rowBase is 47.
      int rowBase = top - 121;

      for(int index = 0; index < labels.length; ++index) {
         if(labels[index] != null) {
            String label = labels[index];
            int right = 352 - (withIcons? getFrameValue(12, index, 3) + 2 + 65 : 65);
            int textX = right - 42 - 20;
            // In two-player mode with side 1 active, row bonusX shows playerName while editing.
            // Its icon is always covered by a black box marked with the side-1 tag.
            if(twoPlayer && editing && activeSide == 1 && index == bonusX) {
               label = playerName;
            }

            if(withIcons) {
               drawLabel(g, 0, label, textX + 10, index * 31 + (rowBase - 5), 24);
            } else {
               drawLabel(g, 0, label, textX, index * 21 + rowBase, 24);
            }

            if(withIcons) {
               int iconRight = 287 - getFrameValue(12, 0, 3);
               int iconX = iconRight - 42 - 10;
               int iconY = index * 31 + (rowBase - 10) - getFrameValue(12, index, 4) / 4;
               drawAnimationFrame(g, 12, index, iconX, iconY);
               if(twoPlayer && activeSide == 1 && index == bonusX) {
                  g.setColor(0);
                  g.fillRect(iconX, iconY, getFrameValue(12, index, 3), getFrameValue(12, index, 4));
                  drawLabel(g, 0, new StringBuffer().append(messageTexts[29].charAt(0)).append("1").toString(),
                        iconX + getFrameValue(12, index, 3) / 2, iconY + 6, 17);
               }
            }
         }
      }

   }

   private static void selectMenuItem() {
      if((inputBits & 0x2000) == 0 && (inputBits & 0x8000) == 0 && (inputBits & 0x100) == 0) {
         if((inputBits & 1) == 0 && (inputBits & 0x20) == 0) {
            if((inputBits & 2) == 0 && (inputBits & 0x800) == 0) {
               return;
            }
            // Selection wraps both ways: with 4 entries, next from 3 gives 0 and previous from 0
            // gives 3.
            menuIndex = menuIndex < labelsB.length - 1? menuIndex + 1 : 0;
         } else {
            menuIndex = (menuIndex > 0? menuIndex : labelsB.length) - 1;
         }
      } else {
         // Setting levelDone makes the next drawMenuScreen rebuild the list image.
         levelDone = true;
         switch(menuIndex) {
         case 0:
            setGameMode(gameProgress);
            break;
         case 1:
            endingPhase = 3;
            exitPending = true;
            setSoftKeyLabels(messageTexts[4], messageTexts[3]);
            break;
         case 2:
            setGameMode(7);
            messages[0] = messageTexts[17];
            break;
         case 3:
            setGameMode(7);
            messages[0] = messageTexts[18];
            break;
         default:
            break;
         }
      }

      inputBits = 0;
   }

   private static void drawMenuScreen(Graphics g) {
      // endingPhase 8 draws nothing, soft keys included, and only handles input.
      if(endingPhase == 8) {
         handleInput();
         return;
      }

      boolean withIcons = endingPhase == 2 && screenState != 3;
      boolean paused = screenState == 3;
      if(blinkCounter <= 4 && !paused) {
         drawIntro(g);
      } else {
         if(levelDone) {
            if(paused) {
               if(!exitPending) {
                  optionLabels = labelsB;
               } else if(endingPhase != 6) {
                  if(endingPhase == 3) {
                     optionLabels = new String[1];
                     // endingPhase 3 shows only the third entry of its menu, so the selection is
                     // pinned to 0.
                     optionLabels[0] = menuLabels[endingPhase][2];
                     menuIndex = 0;
                  } else {
                     optionLabels = menuLabels[endingPhase];
                  }
               } else {
                  optionLabels = new String[1];
               }
            } else if(endingPhase != 6) {
               if(endingPhase == 3) {
                  optionLabels = new String[1];
                  optionLabels[0] = menuLabels[endingPhase][2];
                  menuIndex = 0;
               } else {
                  optionLabels = menuLabels[endingPhase];
               }
            } else {
               // endingPhase 6 gets one null slot: no label is drawn, but the layout is computed
               // for one row.
               optionLabels = new String[1];
            }

            drawAnimationFrame(backGraphics, 9, 2, 0, 0);
            if(optionLabels != null) {
               drawMenuItems(backGraphics, optionLabels, withIcons);
            }

            // The list is rebuilt every frame while screenState is 2 and blinkCounter is below 10.
            // After that the cached image is reused until levelDone is set again.
            levelDone = screenState == 2 && blinkCounter < 10;
         }

         g.drawImage(backgroundImage, 42, 121, 0);
         drawFramedBox(g, 10, 41, 116, 273, 184);
         // optionLabels is only assigned while levelDone is true, so an earlier frame must have
         // rebuilt the list. This uses the same top formula as drawMenuItems so the selector lines
         // up, e.g. 4 labels: 200 - 42 + 10 = 168.
         int listTop = 200 - optionLabels.length * 21 / 2 + 10;
         if(withIcons) {
            scrollY = easeToward(scrollY, menuIndex * 31 + (listTop - 10));
         } else {
            scrollY = easeToward(scrollY, menuIndex * 21 + (listTop - 5));
         }

         if(endingPhase != 6) {
            if(withIcons) {
               drawAnimationStep(g, 8, 282, scrollY >> 10);
            } else {
               drawAnimationStep(g, 8, 272, scrollY >> 10);
            }
         }

         if(withIcons && twoPlayer) {
            drawLabel(g, 0, activeSide == 0? labelOn : labelOff, 176, 131, 17);
         }

         String quote = "\\\\";
         String newline = "&";
         String highlight = "$";
         if(endingPhase == 6 && gameMode != 6) {
            String text = "";
            if(twoPlayer) {
               if(cursorPos != 9) {
                  if(cursorPos == 10 && twoPlayer) {
                     text = new StringBuffer().append(quote).append(messageTexts[43]).append(quote).append(newline).toString();
                  }
               } else {
                  text = new StringBuffer().append(quote).append(messageTexts[42]).append(quote).toString();
                  if(flagK && !canContinue || flagJ && canContinue) {
                     text = new StringBuffer().append(highlight).append(text).toString();
                  }
               }
            } else if(cursorPos == -1) {
               text = new StringBuffer().append(quote).append(messageTexts[42]).append(quote).toString();
               if((flagI || flagG) && !canContinue || (flagH || flagF) && canContinue) {
                  text = new StringBuffer().append(highlight).append(text).toString();
               }
            } else if(cursorPos == bestRoundsP2 + 1 && canContinue && flagH) {
               text = new StringBuffer().append(quote).append(messageTexts[43]).append(": ").append(gsScore + 1).append(quote).append(newline).toString();
            } else if(cursorPos == bestRoundsP1 + 1 && !canContinue && flagI) {
               text = new StringBuffer().append(quote).append(messageTexts[43]).append(": ").append(gcScore + 1).append(quote).append(newline).toString();
            } else if(flagG && !canContinue || flagF && canContinue) {
               text = new StringBuffer().append(quote).append(messageTexts[37]).append(": ").append(cursorPos + 1).append(quote).append(newline).toString();
               if((cursorPos < bestRoundsP1 || flagI) && !canContinue || (cursorPos < bestRoundsP2 || flagH) && canContinue) {
                  text = new StringBuffer().append(highlight).append(text).toString();
               }
            }

            drawText(g, 0, text, 187, 158, 150, 1, false);
         }
      }

      drawSoftKeys(g);
      // When paused with no exit pending, selectMenuItem takes the input instead of handleInput,
      // so one handler runs per frame.
      if(paused && !exitPending) {
         selectMenuItem();
         return;
      }

      handleInput();
   }
}
