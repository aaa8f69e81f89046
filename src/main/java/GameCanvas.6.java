import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * Runs once per frame: draws the state selected by gameMode, reads inputBits and may switch
	 * mode. A new mode is handled on the next call.
	 */
	private static void paintState(Graphics g) {
		if (demoMode) {
			// the demo session ends after six minutes
			if (demoStartTime + 360000L < System.currentTimeMillis()) {
				loaded = false;
				errorCode = 0;
				messages[0] = messageTexts[52];
				setScreen(5);
			}
			// Shows the text on counts 0 to 4 of every ten ticks of blinkTimer, so it blinks half
			// on, half off.
			if (blinkTimer % 10L >= 0L && blinkTimer % 10L <= 4L)
				drawAlignedText(g, 0, messageTexts[48], 349, 30, 24);
		}
		int i;
		switch (gameMode) {
		case 0:
			drawMap(g, energy, baseY, true);
			if (twoPlayer && needsRedraw) {
				// spendEnergy is called once per frame and returns whether the transition needs
				// more frames. Placement input is ignored until it returns false.
				needsRedraw = spendEnergy(activeSide == 1);
			} else {
				if (twoPlayer && activeSide == 1)
					drawSprites(g, menuXs, menuYs, menuOffset);
				else
					drawSprites(g, enemyShotX, enemyShotY, aiTurns);
				// The first three tips are shown before placement in level 0 or in two-player.
				// Each one returns to mode 0 through errorCode 0.
				if (tipIndex < 3 && (currentLevel == 0 || twoPlayer)) {
					errorCode = 0;
					messages[0] = labelsD[tipIndex];
					tipIndex++;
					setGameMode(4);
				} else
				if (countShipsAlive() == 5) {
					if (highlight == 1) {
						// Level 0 adds tips 3 and 4 once countShipsAlive() reports all five ships.
						if (tipIndex < 5 && currentLevel == 0) {
							errorCode = 0;
							messages[0] = labelsD[tipIndex];
							tipIndex++;
							setGameMode(4);
						} else
						if (levelIndex > 5 || currentLevel == 0 || !canContinue) {
							setSoftKeyLabels(messageTexts[8], messageTexts[9]);
							if ((inputBits & 0x8000) != 0 || (inputBits & 0x2000) != 0 || (inputBits & 0x100) != 0) {
								levelIndex = 1;
								if (twoPlayer && activeSide == 0) {
									activeSide = 1;
									cursorX = cursorY = 0;
									currentFlag = true;
									drawSpriteFrame(screenGraphics, 20, 0, 0, 0);
									// Tips are replayed for the second player only while neither
									// match counter has been raised, that is, before any match has
									// reached mode 5.
									if (bombDamage == 0 && bonusDamage == 0)
										tipIndex = 0;
									difficulty = 0;
									needsRedraw = true;
									setSoftKeyLabels("", messageTexts[3]);
								} else {
									if (twoPlayer)
										drawSpriteFrame(screenGraphics, 20, 0, 0, 0);
									setGameMode(1);
								}
								// Clearing inputBits consumes the press so it is not handled again
								// on the next frame.
								inputBits = 0;
							} else
							if ((inputBits & 0x4000) != 0) {
								difficulty = 4;
								setGameMode(8);
								inputBits = 0;
							}
						} else {
							advanceLevel();
						}
					} else
					if (highlight == 3) {
						if (twoPlayer) {
							drawSpriteFrame(screenGraphics, 20, 0, 0, 0);
							needsScreenClear = true;
							drawMarkedCells(screenGraphics);
						}
						setGameMode(3);
						needsRedraw = true;
						highlight = 1;
					} else
					if (highlight == 2) {
						if (twoPlayer) {
							drawSpriteFrame(screenGraphics, 20, 0, 0, 0);
							needsScreenClear = true;
							drawMarkedCells(screenGraphics);
						}
						setGameMode(2);
						needsRedraw = true;
						highlight = 1;
					}
				} else {
					if (highlight == 1 && !hasSeenTutorial)
						hasSeenTutorial = true;
					drawShipPreview(g, difficulty);
					moveCursor();
					if ((inputBits & 0x2000) != 0 || (inputBits & 0x100) != 0 || (inputBits & 0x8000) != 0) {
						if (twoPlayer && activeSide == 1) {
							// In two-player, side 1 keeps its ships in enemyBoard and
							// placedRows/placedCols/flags; otherwise they go in playerBoard and
							// enemyHits/enemyMisses/shipHorizontal. A successful placement moves
							// on to the next ship index.
							if (placeShip(enemyBoard, placedRows, placedCols, flags, cursorX, cursorY, shipLengths, difficulty, currentFlag)) {
								drawBlocks(screenGraphics, difficulty, placedRows[difficulty], placedCols[difficulty], flags[difficulty], false);
								difficulty++;
							}
						} else
						if (placeShip(playerBoard, enemyHits, enemyMisses, shipHorizontal, cursorX, cursorY, shipLengths, difficulty, currentFlag)) {
							drawBlocks(screenGraphics, difficulty, enemyHits[difficulty], enemyMisses[difficulty], shipHorizontal[difficulty], false);
							difficulty++;
						}
						inputBits = 0;
					}
				}
			}
			drawSoftKeys(g);
			break;

		case 2:
			drawMap(g, energy, baseY, !needsScreenClear);
			if (needsRedraw) {
				needsRedraw = spendEnergy(true);
			} else
			if (needsScreenClear) {
				showNameEntry();
			} else
			if (boardComplete) {
				drawSprites(g, enemyShotX, enemyShotY, aiTurns);
				try {
				// Outlines are drawn on counts 1 to 4 of every ten ticks. Any exception while
				// drawing them is dropped so the rest of the frame still runs.
				if (blinkTimer % 10L > 0L && blinkTimer % 10L < 5L) {
					for (i = 0; i < historyCount; i++)
						drawCellOutline(g, historyX[i], historyY[i], 0, 0xee0000);

				}
				} catch (Exception exception) { }
				if ((inputBits & 0x2000) != 0 || (inputBits & 0x8000) != 0) {
					historyCount = 0;
					drawSpriteFrame(screenGraphics, 20, 0, 0, 0);
					energy = 540;
					drawMarkedCells(screenGraphics);
					// activeSide is switched only for the drawShips call, so that it draws the
					// other side's ships, and is then restored to 0.
					activeSide = 1;
					drawShips(screenGraphics, true);
					activeSide = 0;
					cursorMaxY = cursorMaxX = 5;
					boardComplete = false;
					needsRedraw = true;
					if (canContinue && anyPositive(bonusHits) && enemyPhaseTimer <= 0)
						setSoftKeyLabels(messageTexts[10], messageTexts[20]);
					else
						setSoftKeyLabels(messageTexts[10], "");
					inputBits = 0;
				} else {
					handleKey(phaseOne);
				}
			} else
			if (hasShownMenuTip || !canContinue || currentLevel != 0 && !twoPlayer) {
				drawSprites(g, menuXs, menuYs, menuOffset);
				if (!locked) {
					locked = processInput();
					if (locked) {
						setSoftKeyLabels("", "");
						introFrames = 10;
					}
					drawBoardMode(g, true);
				} else {
					locked = drawAnimationFrame(g, cursorMaxX, cursorMaxY, phaseOne);
					if (!locked) {
						if (canContinue && anyPositive(bonusHits) && enemyPhaseTimer <= 0)
							setSoftKeyLabels(messageTexts[10], messageTexts[20]);
						else
							setSoftKeyLabels(messageTexts[10], "");
						fireWithPattern(screenGraphics, enemyBoard, cursorMaxX, cursorMaxY, phaseOne);
						if (hasUnsunk && gameStarted) {
							for (i = 0; i < animationCount; i++) {
								messages[i] = (new StringBuffer()).append(" ").append(messageTexts[23]).append(labelsA[animationShips[i]]).append(messageTexts[24]).toString();
								messageIndex++;
							}

							// Each sunk ship added one message and one to messageIndex, so this
							// leaves it on the last one. Mode 4 shows messages[messageIndex] and
							// counts down, so messages appear last to first and messages[0] is
							// seen last. messages holds five entries, so animationCount must not
							// exceed five.
							messageIndex--;
							if (checkAllSunk()) {
								setGameMode(5);
								errorCode = 5;
								messages[0] = (new StringBuffer()).append(messages[0]).append(messageTexts[25]).toString();
							} else
							if (phaseOne == 0) {
								errorCode = 2;
							} else {
								if (twoPlayer)
									needsScreenClear = true;
								errorCode = 3;
								isTimeout = true;
							}
							setGameMode(4);
						}
						// Same turn rule for this side: a plain shot with hasUnsunk keeps the
						// turn, anything else hands over to mode 3, and only plain shots decrement
						// enemyPhaseTimer.
						if ((!hasUnsunk || phaseOne != 0) && gameMode != 4) {
							if (phaseOne == 0)
								enemyPhaseTimer--;
							if (gameMode == 2)
								missCount++;
							if (twoPlayer)
								needsScreenClear = true;
							setGameMode(3);
						}
						if (hasUnsunk)
							hasUnsunk = false;
					}
				}
			} else {
				hasShownMenuTip = true;
				errorCode = 2;
				messages[0] = labelsD[6];
				setGameMode(4);
			}
			if (canContinue && !locked && gameMode == 2 && !needsRedraw)
				drawCounter(g, phaseOne);
			// gameProgress records the mode the pause menu returns to. While a transition is
			// running, the mode is kept and only the press is consumed.
			if ((inputBits & 0x4000) != 0 && !locked && gameMode == 2) {
				gameProgress = gameMode;
				if (!needsRedraw)
					setGameMode(6);
				drawMap(g, energy, baseY, false);
				inputBits = 0;
			}
			if (!needsRedraw)
				drawScorePanel(g, hitCounts);
			drawSoftKeys(g);
			break;

		case 3:
			drawMap(g, energy, baseY, !needsScreenClear);
			if (needsRedraw) {
				needsRedraw = spendEnergy(false);
			} else
			if (needsScreenClear) {
				showNameEntry();
			} else
			if (boardComplete) {
				drawSprites(g, menuXs, menuYs, menuOffset);
				try {
				if (blinkTimer % 10L > 0L && blinkTimer % 10L < 5L) {
					for (i = 0; i < historyCount; i++)
						drawCellOutline(g, historyX[i], historyY[i], 0, 0xee0000);

				}
				} catch (Exception exception1) { }
				if ((inputBits & 0x2000) != 0 || (inputBits & 0x8000) != 0) {
					historyCount = 0;
					drawSpriteFrame(screenGraphics, 20, 0, 0, 0);
					energy = 540;
					drawMarkedCells(screenGraphics);
					// Mirror of the mode 2 sequence: draw side 0's ships, then leave activeSide at
					// 1.
					activeSide = 0;
					drawShips(screenGraphics, true);
					activeSide = 1;
					cursorMaxY = cursorMaxX = 5;
					boardComplete = false;
					needsRedraw = true;
					if (twoPlayer) {
						handleKey(aiAction);
						finishTurn();
					}
					if (canContinue && anyPositive(altCellValues) && extraCountB <= 0)
						setSoftKeyLabels(messageTexts[10], messageTexts[20]);
					else
						setSoftKeyLabels(messageTexts[10], "");
					inputBits = 0;
				} else {
					handleKey(aiAction);
				}
			} else
			if (hasShownWinTip || !canContinue || !twoPlayer) {
				if (!twoPlayer && !hasShownDefeatTip) {
					errorCode = 3;
					messages[0] = labelsD[7];
					hasShownDefeatTip = true;
					setGameMode(4);
				} else {
					drawSprites(g, enemyShotX, enemyShotY, aiTurns);
					if (!locked) {
						if (twoPlayer) {
							locked = processInput();
							drawBoardMode(g, true);
						} else
						if (!aiTurnReady) {
							startAiTurn();
						} else {
							aiTurnReady = false;
							locked = true;
						}
						if (locked) {
							setSoftKeyLabels("", "");
							introFrames = 10;
						}
					} else {
						// drawAnimationFrame returns true while the shot animation is still
						// playing. The shot is applied only on the frame it returns false.
						locked = drawAnimationFrame(g, cursorRow, cursorCol, aiAction);
						if (!locked) {
							fireWithPattern(screenGraphics, playerBoard, cursorRow, cursorCol, aiAction);
							if (twoPlayer) {
								if (canContinue && anyPositive(altCellValues) && extraCountB <= 0)
									setSoftKeyLabels(messageTexts[10], messageTexts[20]);
								else
									setSoftKeyLabels(messageTexts[10], "");
							}
							if (enemyFired && enemyShipSunk) {
								if (twoPlayer) {
									for (int j = 0; j < animationCount; j++) {
										messages[j] = (new StringBuffer()).append(messageTexts[23]).append(labelsA[animationShips[j]]).append(messageTexts[24]).toString();
										messageIndex++;
									}

								} else {
									for (int k = 0; k < animationCount; k++) {
										messages[k] = (new StringBuffer()).append(" ").append(messageTexts[26]).append(labelsA[animationShips[k]]).toString();
										// The hint is appended only in single-player, with
										// canContinue set and hasHint true for the ship's mapped
										// index.
										if (!twoPlayer && canContinue && hasHint[mapShipIndex(animationShips[k])])
											messages[k] = (new StringBuffer()).append(messages[k]).append(messageTexts[31]).append(hintTexts[mapShipIndex(animationShips[k])]).toString();
										messageIndex++;
									}

								}
								messageIndex--;
								if (checkAllSunk()) {
									errorCode = 5;
									if (twoPlayer)
										messages[0] = (new StringBuffer()).append(messages[0]).append(messageTexts[25]).toString();
									else
										messages[0] = (new StringBuffer()).append(messages[0]).append(messageTexts[27]).toString();
								} else
								if (aiAction == 0) {
									errorCode = 3;
								} else {
									if (twoPlayer)
										needsScreenClear = true;
									errorCode = 2;
									isTimeout = true;
								}
								setGameMode(4);
							} else
							if (aiAction == 4 && !twoPlayer) {
								messages[0] = messageTexts[28];
								errorCode = 2;
								setGameMode(4);
							} else
							if (aiAction == 5) {
								messages[0] = messageTexts[32];
								errorCode = 2;
								setGameMode(4);
							}
							// A plain shot (action 0) that set enemyFired keeps the turn. A miss
							// or any other action passes it to mode 2, unless a message is already
							// queued in mode 4. Only plain shots count down extraCountB.
							if ((!enemyFired || aiAction != 0) && gameMode != 4) {
								if (aiAction == 0)
									extraCountB--;
								if (twoPlayer)
									needsScreenClear = true;
								setGameMode(2);
							}
							if (enemyFired)
								enemyFired = false;
							if (aiAction != 0) {
								if (!twoPlayer)
									altCellValues[aiAction]--;
								aiAction = 0;
							}
							// A pending transition restarts from 540.
							if (needsRedraw)
								energy = 540;
						}
					}
				}
			} else {
				hasShownWinTip = true;
				errorCode = 3;
				messages[0] = labelsD[6];
				setGameMode(4);
			}
			if (canContinue && twoPlayer && !locked && gameMode == 3 && !needsRedraw)
				drawCounter(g, aiAction);
			if ((inputBits & 0x4000) != 0 && !locked && gameMode == 3) {
				gameProgress = gameMode;
				if (!needsRedraw)
					setGameMode(6);
				inputBits = 0;
			}
			if (twoPlayer) {
				if (!needsRedraw)
					drawScorePanel(g, enemyShipCol);
			} else
			if (!needsRedraw)
				drawScorePanel(g, hitCounts);
			drawSoftKeys(g);
			break;

		// One-shot setup. Outside two-player the opponent's ships are placed now, and isFirstRun
		// chooses whether mode 2 or mode 3 opens the match. The board is then drawn into
		// screenGraphics.
		case 1:
			loadingScreen = false;
			baseY = energy = 0;
			if (!twoPlayer)
				placeShipsRandomly();
			else
				needsScreenClear = true;
			if (isFirstRun) {
				setGameMode(2);
			} else {
				setGameMode(3);
				needsRedraw = true;
			}
			drawSpriteFrame(screenGraphics, 20, 0, 0, 0);
			drawShips(screenGraphics, false);
			drawMarkedCells(screenGraphics);
			break;

		case 4:
			drawMap(g, energy, baseY, false);
			drawNameBox(g, messages[messageIndex]);
			if ((inputBits & 0x2000) != 0 || (inputBits & 0x8000) != 0 || (inputBits & 0x100) != 0) {
				if (messageIndex > 0) {
					messageIndex--;
				} else {
					isTimeout = false;
					messageIndex = animationCount = 0;
					if (errorCode == 0) {
						levelIndex++;
						hasAlert = false;
					}
					// errorCode holds the mode to enter once the last message is dismissed, so
					// every path that sets it before switching to mode 4 picks where play resumes.
					// A value of 0 also counts as a finished tip and bumps levelIndex.
					setGameMode(errorCode);
					if (gameStarted)
						gameStarted = false;
					if (enemyShipSunk)
						enemyShipSunk = false;
				}
				inputBits = 0;
			}
			drawSoftKeys(g);
			break;

		case 10:
			drawInfoPanel(g);
			drawSoftKeys(g);
			if ((inputBits & 0x100) != 0 || (inputBits & 0x2000) != 0 || (inputBits & 0x8000) != 0) {
				// A single-player win below level 9 moves on a level (except in demo mode), resets
				// the round counters and saves with saveMode 0. Two-player goes to the continue
				// prompt. Otherwise the save record is deleted and play returns to screen 0.
				if (!twoPlayer && allSunkFlag && currentLevel < 9) {
					if (!demoMode)
						currentLevel++;
					bestScore = baseCount = 0;
					roundNumber = enemyMultiplier = 1;
					saveMode = 0;
					startSaveThread();
					if (demoMode) {
						errorCode = 1;
						messages[0] = messageTexts[49];
						setScreen(5);
					} else {
						setScreen(1);
					}
				} else
				if (twoPlayer) {
					setGameMode(11);
				} else {
					deleteSaveRecord();
					loaded = false;
					setScreen(0);
				}
				inputBits = 0;
			}
			break;

		case 9:
			if (demoMode) {
				isSaving = false;
				progressPercent = 100;
			} else {
				drawLoadingScreen(g, messageTexts[33]);
				// The save thread starts only once: when progress is 0 and no save is running.
				// Demo mode skips saving and reports 100 at once.
				if (progressPercent == 0 && !isSaving) {
					saveMode = 1;
					startSaveThread();
				}
			}
			// Leaves only after saving has finished. menuIndex 2 goes to screen 0 and 3 to screen
			// 4; other values stay in this mode.
			if (progressPercent == 100 && !isSaving) {
				if (menuIndex == 2) {
					loaded = false;
					setScreen(0);
				} else
				if (menuIndex == 3)
					setScreen(4);
			}
			break;

		// Records the outcome in bonusDamage when allSunkFlag is set, or in bombDamage for a
		// two-player loss, then moves to mode 10.
		case 5:
			if (allSunkFlag)
				bonusDamage++;
			else
			if (twoPlayer)
				bombDamage++;
			setGameMode(10);
			break;

		case 6:
			drawMap(g, energy, baseY, false);
			drawMenuScreen(g);
			drawSoftKeys(g);
			break;

		case 7:
			drawNameBox(g, messages[0]);
			drawSoftKeys(g);
			if ((inputBits & 0x4000) != 0) {
				setGameMode(6);
				inputBits = 0;
			} else
			if ((inputBits & 0x8000) != 0 || (inputBits & 0x2000) != 0) {
				setGameMode(9);
				inputBits = 0;
			}
			break;

		case 12:
			endingPhase = 3;
			endingActive = true;
			break;

		case 8:
			drawMap(g, energy, baseY, true);
			if (needsRedraw) {
				if (twoPlayer)
					needsRedraw = spendEnergy(activeSide == 1);
				else
					needsRedraw = spendEnergy(false);
			} else {
				if (twoPlayer && activeSide == 1) {
					drawSprites(g, menuXs, menuYs, menuOffset);
					// Editing starts from the chosen ship's stored position and orientation.
					cursorX = placedRows[difficulty];
					cursorY = placedCols[difficulty];
					currentFlag = flags[difficulty];
				} else {
					drawSprites(g, enemyShotX, enemyShotY, aiTurns);
					cursorX = enemyHits[difficulty];
					cursorY = enemyMisses[difficulty];
					currentFlag = shipHorizontal[difficulty];
				}
				drawShipPreview(g, difficulty);
				if (highlight == 1 && !hasSeenTutorial)
					hasSeenTutorial = true;
				if (!hasShownFirstHint && activeSide == 0) {
					errorCode = 8;
					messages[0] = labelsD[5];
					tipIndex = 5;
					hasShownFirstHint = true;
					setGameMode(4);
				} else
				if (!hasShownSecondHint && activeSide == 1) {
					errorCode = 8;
					messages[0] = labelsD[5];
					tipIndex = 5;
					hasShownSecondHint = true;
					setGameMode(4);
				} else
				if ((inputBits & 4) != 0 || (inputBits & 0x80) != 0) {
					// Ship selection wraps around the five ships: 0 back to 4, and 4 on to 0.
					difficulty--;
					if (difficulty < 0)
						difficulty = 4;
					inputBits = 0;
				} else
				if ((inputBits & 8) != 0 || (inputBits & 0x200) != 0) {
					difficulty++;
					if (difficulty > 4)
						difficulty = 0;
					inputBits = 0;
				} else
				if ((inputBits & 0x2000) != 0 || (inputBits & 0x100) != 0 || (inputBits & 0x8000) != 0) {
					if (twoPlayer && activeSide == 1) {
						if (enemyShipCol[difficulty] == shipLengths[difficulty]) {
							removeShip(enemyBoard, placedRows[difficulty], placedCols[difficulty], flags[difficulty]);
							// -1 marks the ship as unplaced so that mode 0 lets it be placed
							// again.
							placedRows[difficulty] = -1;
							placedCols[difficulty] = -1;
							setGameMode(0);
							drawSpriteFrame(screenGraphics, 20, 0, 0, 0);
						}
					} else {
						if (hitCounts[difficulty] == shipLengths[difficulty]) {
							removeShip(playerBoard, enemyHits[difficulty], enemyMisses[difficulty], shipHorizontal[difficulty]);
							enemyHits[difficulty] = -1;
							enemyMisses[difficulty] = -1;
							setGameMode(0);
							drawSpriteFrame(screenGraphics, 20, 0, 0, 0);
						}
					}
					if (twoPlayer || hitCounts[difficulty] == shipLengths[difficulty]) {
						drawSpriteFrame(screenGraphics, 20, 0, 0, 0);
						drawShips(screenGraphics, false);
						drawMarkedCells(screenGraphics);
					}
					inputBits = 0;
				} else
				if ((inputBits & 0x4000) != 0) {
					if (twoPlayer && activeSide == 1) {
						if (aiAction == 5) {
							altCellValues[5]++;
							extraCountB = 0;
						}
						if (highlight == 1) {
							tipIndex = 5;
							setGameMode(0);
						} else {
							historyCount = 0;
							boardComplete = true;
							setGameMode(3);
						}
					} else {
						// Backing out with action 5 selected adds one back to bonusHits[5] and
						// clears enemyPhaseTimer.
						if (phaseOne == 5) {
							bonusHits[5]++;
							enemyPhaseTimer = 0;
						}
						if (!twoPlayer && highlight == 1) {
							tipIndex = 5;
							setGameMode(1);
						} else
						if (twoPlayer && highlight == 1) {
							tipIndex = 5;
							setGameMode(0);
						} else {
							historyCount = 0;
							if (twoPlayer)
								boardComplete = true;
							setGameMode(2);
						}
					}
					needsRedraw = true;
					inputBits = 0;
				}
			}
			drawSoftKeys(g);
			break;

		case 11:
			drawNameBox(g, messageTexts[35]);
			drawSoftKeys(g);
			if ((inputBits & 0x4000) != 0) {
				loaded = false;
				setScreen(0);
			} else
			if ((inputBits & 0x8000) != 0 || (inputBits & 0x2000) != 0 || (inputBits & 0x100) != 0) {
				currentLevel++;
				bestScore = baseCount = 0;
				roundNumber = enemyMultiplier = 1;
				setScreen(1);
			} else {
				// With no key pressed the prompt stays up and inputBits is left as it is.
				break;
			}
			inputBits = 0;
			break;
		}
	}
	public static int offsetX = 153;
	public static int offsetY = 416;
	public static final int[] animDelta = {
		3, 6, -2, 4, 4
	};
	public static final int[] stepDelays = {
		12, 10, 8, 6, 4
	};
	public static final int[] animThresholds = {
		150, 100, 75, 50, 25
	};
	public static long blinkTimer = 0L;
	public static int frameDelay = 20;
	public static int gameMode;
	public static int highlight;
	public static int errorCode;
	public static int gameProgress;
	/**
	 * The lengths sum to 17 cells (2+3+3+4+5), the size of menuXs, menuYs, enemyShotX and
	 * enemyShotY. difficulty indexes this table and wraps within 0..4.
	 */
	public static final int[] shipLengths = {
		2, 3, 3, 4, 5
	};
	public static int missCount = 0;
	public static int lastScore = 0;
	public static int roundNumber = 1;
	public static int bestScore = 0;
	public static int gamesPlayed = 0;
	public static int bestCount = 0;
	public static int aiLevel = 0;
	public static int enemyMultiplier = 1;
	public static int baseCount = 0;
	public static short bonusDamage;
	public static short bombDamage;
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
	public static boolean isFirstRun;
	public static boolean allSunkFlag;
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
	public static boolean currentFlag = true;
	public static int cursorMaxX = 5;
	public static int cursorMaxY = 5;
	public static boolean locked = false;
	public static boolean aiTurnReady = false;
	public static String[] messages = new String[5];
	public static int messageIndex = 0;
	public static int inputBits = 0;
	public static int energy;
	public static int baseY;
	public static boolean needsRedraw = false;
	public static int endingPhase;
	public static int menuIndex;
	public static int[] bonusHits;
	public static int phaseOne;
	public static int[] altCellValues;
	public static int introFrames;
	public static boolean canContinue;
	public static final char[][] fontGlyphs;
	public static String currentText;
	public static String[] labelsA;
	public static String[] hintTexts;
	public static String[] labelsD;
	public static String[] messageTexts;
	public static boolean loaded;
	public static boolean demoMode;
	public static long demoStartTime;
	public static boolean isTimeout;
	public static boolean hasAlert;
	public static short levelIndex;
	public static boolean endingActive;
	public static boolean twoPlayer;
	public static int activeSide;
	public static boolean boardComplete;
	public static boolean needsScreenClear;
	public static int extraCountB;
	public static int enemyPhaseTimer;
	public static int currentLevel;
	public static boolean isSaving;
	public static int saveMode;
	public static int aiAction;
	public static int animationCount;
	public static int[] animationShips;
	public static boolean[] hasHint;
	public static int progressPercent;
	public static boolean hasShownFirstHint;
	public static boolean hasShownSecondHint;
	public static boolean hasShownDefeatTip;
	public static boolean hasShownMenuTip;
	public static boolean hasShownWinTip;
	public static int tipIndex;
	public static boolean hasSeenTutorial;
	private static boolean loadingScreen;
}
