import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    public static int offsetX = 153;
    public static int offsetY = 416;
    public static final int[] animDelta = new int[]{3, 6, -2, 4, 4};
    public static final int[] stepDelays = new int[]{12, 10, 8, 6, 4};
    public static final int[] animThresholds = new int[]{150, 100, 75, 50, 25};
    public static int screenState = 0;
    public static int errorCode = 0;
    public static int bestScore = 0;
    public static int bombCount = 0;
    public static short[][] enemyBoard = new short[10][10];
    public static String message = "";
    public static long startTime;
    public static String[][] menuLabels;
    public static int[][] intTable;
    public static RecordStore recordStore;
    public static int lineStart = 0;
    public static boolean menuDirty = false;
    public static int lineCount = 0;
    public static String cachedText;
    public static int cachedWidth;
    public static boolean layoutDone = false;
    private static String basePath;
    private static String[] imageNames;
    private static Image[] images;
    private static int[][][] animations;
    private static int[] animationIds;
    private static int[] frameIndex;
    private static int[] repeatCounts;
    private static boolean uppercaseOnly;
    private static int baseFontSize;
    private static int baseline;
    private static int lowerSpacing;
    private static int upperSpacing;
    private static int bitState;
    private static Image[] fontImages;
    private static short[] advanceTable;
    private static short[] widthTable;
    private static short[] altWidths;
    private static short[] altOffsets;
    private static short[] codeTable;
    public static int lineNumber;
    public static int segmentStart;
    public static int lastSpace;
    public static int lineWidth;
    public static int currentChar;
    public static int textLength;
    public static int spaceIndex;
    public static int backslashIndex;
    public static int breakIndex;
    public static String segment;
    public static boolean visible;
    public static int savedClipX;
    public static int savedClipY;
    public static int savedClipWidth;
    public static int savedClipHeight;
    public static int glyphCode;
    public static int penX;
    public static int textWidth;
    public static int glyphWidth;

    private static void loadAnimations(String path) throws Exception {
        // Lookup goes through String.class, so the path must start with '/'. The file holds a base
        // path and image names, then an unused short, then animations whose frames are 5 shorts:
        // image index, source x, source y, width, height.
        DataInputStream stream = new DataInputStream(path.getClass().getResourceAsStream(path));
        animationIds = new int[300];
        frameIndex = new int[300];
        repeatCounts = new int[300];
        for(int slot = 0; slot < frameIndex.length; ++slot) {
            frameIndex[slot] = 0;
            // A count of -1 loops forever, because it only drops while positive and playback stops
            // only at 0.
            repeatCounts[slot] = -1;
        }

        basePath = stream.readUTF();
        imageNames = new String[stream.readShort()];
        images = new Image[imageNames.length];

        for(int index = 0; index < imageNames.length; ++index) {
            imageNames[index] = stream.readUTF();
        }

        stream.readShort();
        animations = new int[stream.readShort()][][];

        for(int anim = 0; anim < animations.length; ++anim) {
            animations[anim] = new int[stream.readShort()][5];

            for(int frame = 0; frame < animations[anim].length; ++frame) {
                for(int field = 0; field < 5; ++field) {
                    animations[anim][frame][field] = stream.readShort();
                }
            }
        }

        stream.close();
    }

    private static void startAnimation(int slot, int animationId, int repeats) throws Exception {
        for(int frame = 0; frame < animations[animationId].length; ++frame) {
            // Images load on first use and stay cached. An index of -1 is skipped.
            if (animations[animationId][frame][0] != -1 && images[animations[animationId][frame][0]] == null) {
                try {
                    images[animations[animationId][frame][0]] = Image.createImage(basePath + imageNames[animations[animationId][frame][0]]);
                } catch (Exception e) {
                    throw new Exception("Loading img: " + imageNames[animations[animationId][frame][0]]);
                }
            }
        }

        frameIndex[slot] = 0;
        animationIds[slot] = animationId;
        repeatCounts[slot] = repeats;
    }

    private static boolean drawAnimationStep(Graphics graphics, int slot, int x, int y) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Passing the last frame wraps to frame 0 and spends one repeat. Example: with repeats 2,
        // the call after the second pass returns false without drawing. With repeats 0 nothing is
        // ever drawn.
        if (frameIndex[slot] >= animations[animationIds[slot]].length) {
            frameIndex[slot] = 0;
            if (repeatCounts[slot] > 0) {
                --repeatCounts[slot];
            }
        }

        if (repeatCounts[slot] == 0) {
            return false;
        } else {
            int spareX = 0;
            int spareY = 0;
            int frameX = animations[animationIds[slot]][frameIndex[slot]][1];
            int frameY = animations[animationIds[slot]][frameIndex[slot]][2];
            int frameWidth = animations[animationIds[slot]][frameIndex[slot]][3];
            int frameHeight = animations[animationIds[slot]][frameIndex[slot]][4];
            // The sheet is drawn shifted by the source offset so only the frame's cell shows. The
            // caller's clip is restored afterwards.
            graphics.setClip(x, y, frameWidth, frameHeight);
            graphics.drawImage(images[animations[animationIds[slot]][frameIndex[slot]][0]], x - frameX, y - frameY, 0);
            // One frame advances per call, so playback speed follows the draw rate.
            ++frameIndex[slot];
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            return true;
        }
    }

    private static void drawAnimationFrame(Graphics graphics, int slot, int frame, int x, int y) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int spareX = 0;
        int spareY = 0;
        int frameX = animations[animationIds[slot]][frame][1];
        int frameY = animations[animationIds[slot]][frame][2];
        int frameWidth = animations[animationIds[slot]][frame][3];
        int frameHeight = animations[animationIds[slot]][frame][4];
        graphics.setClip(x, y, frameWidth, frameHeight);
        graphics.drawImage(images[animations[animationIds[slot]][frame][0]], x - frameX, y - frameY, 0);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private static void drawSpriteFrame(Graphics graphics, int slot, int frame, int x, int y) {
        // Draws the whole image, with no clip and no source offset.
        graphics.drawImage(images[animations[animationIds[slot]][frame][0]], x, y, 0);
    }

    private static int getFrameValue(int slot, int frame, int field) {
        return animations[animationIds[slot]][frame][field];
    }

    private static boolean isControlChar(int glyph) {
        boolean result;
        // Glyph codes are the char minus 32, so this matches '^', '`', '¨' and '´'. These accents
        // add no width and never move the pen.
        switch(glyph + 32) {
            case 94:
            case 96:
            case 168:
            case 180:
                result = true;
                break;
            default:
                result = false;
        }

        return result;
    }

    private static short getGlyphWidth(int glyph) {
        short width = 0;
        int index;
        // Codes outside the main table, including negatives from chars below 32, are looked up by
        // their char code. Unknown codes get 0.
        if (glyph < widthTable.length && glyph >= 0) {
            width = widthTable[glyph];
        } else {
            for(index = 0; index < codeTable.length; ++index) {
                if (codeTable[index] == glyph + 32) {
                    return altWidths[index];
                }
            }
        }

        return width;
    }

    private static short getGlyphOffset(int glyph) {
        short offset = 0;
        int index;
        if (glyph < advanceTable.length && glyph >= 0) {
            offset = advanceTable[glyph];
        } else {
            for(index = 0; index < codeTable.length; ++index) {
                if (codeTable[index] == glyph + 32) {
                    return altOffsets[index];
                }
            }
        }

        return offset;
    }

    private static int drawText(Graphics graphics, int font, String text, int x, int y, int maxWidth, int anchor, boolean scrolling) {
        // With null graphics nothing is drawn and the line count is returned. Every drawing call
        // returns 0.
        if (graphics == null) {
            return wrapText(graphics, font, text, x, y, maxWidth, anchor);
        } else {
            if (!scrolling) {
                wrapText(graphics, font, text, x, y, maxWidth, anchor);
            } else {
                // Layout is counted once with null graphics and then cached. layoutDone must be
                // cleared before new text or a new y takes effect.
                if (!layoutDone) {
                    layoutDone = true;
                    lineStart = 0;
                    menuDirty = false;
                    lineCount = wrapText(null, font, text, x, y, maxWidth, anchor);
                    cachedText = text;
                    cachedWidth = y;
                }

                drawScrollingMenu(graphics, anchor);
            }

            return 0;
        }
    }

    // Splits text into lines at spaces, at '\' and where the width is exceeded; draws them when graphics is set.
    private static int wrapText(Graphics graphics, int font, String text, int x, int y, int maxWidth, int anchor) {
        lineNumber = 0;
        segmentStart = 0;
        lastSpace = 0;
        lineWidth = 0;
        textLength = 0;
        spaceIndex = 0;
        backslashIndex = 0;
        breakIndex = 0;
        segment = "";
        visible = true;

        int index = 0;
        while (index < text.length()) {
            currentChar = text.charAt(index);
            // Width is checked before the current glyph is added, so a line can run one glyph past
            // maxWidth. A line also ends at '\' and at the final character.
            if (lineWidth < maxWidth && currentChar != 92 && index != text.length() - 1) {
                if (currentChar == 32) {
                    lastSpace = index;
                }

                currentChar = normalizeChar(currentChar);
                if (!isControlChar(currentChar)) {
                    lineWidth += getGlyphWidth(currentChar);
                }
                ++index;
                continue;
            }

            segment = "";
            if (currentChar == 92) {
                segment = text.substring(segmentStart, index);
                segmentStart = index + 1;
            } else if (lineWidth >= maxWidth && lastSpace < segmentStart) {
                textLength = text.length();
                spaceIndex = text.indexOf(" ", segmentStart);
                backslashIndex = text.indexOf("\\", segmentStart);
                if (spaceIndex == -1) {
                    spaceIndex = textLength;
                }

                if (backslashIndex == -1) {
                    backslashIndex = textLength;
                }

                breakIndex = backslashIndex < spaceIndex ? backslashIndex : spaceIndex;
                breakIndex = breakIndex < textLength ? breakIndex : textLength;
                segment = text.substring(segmentStart, breakIndex);
                segmentStart = breakIndex;
            } else if (lineWidth >= maxWidth) {
                segment = text.substring(segmentStart, lastSpace);
                segmentStart = lastSpace + 1;
            } else {
                segment = text.substring(segmentStart, index + 1);
                segmentStart = index + 1;
            }

            if (graphics != null) {
                if (screenState == 7 || screenState == 8) {
                    // Only screens 7 and 8 limit drawing to a window starting at lineStart.
                    // Example: y 100 and line height 20 give 316 / 20 = 15, so lines lineStart
                    // through lineStart + 13 draw. cachedWidth holds the y given to drawText.
                    visible = lineNumber > lineStart - 1 && lineNumber < lineStart + (416 - cachedWidth) / bitState - 1;
                }

                if (visible) {
                    if (segment.length() != 0 && segment.charAt(0) == ' ') {
                        segment = segment.substring(1, segment.length());
                    }

                    drawAlignedText(graphics, font, segment, x, y + lineNumber * bitState, anchor);
                }
            }

            lineWidth = 0;
            index = segmentStart;
            ++lineNumber;
        }

        return lineNumber;
    }

    private static void drawAlignedText(Graphics graphics, int font, String text, int x, int y, int anchor) {
        savedClipX = graphics.getClipX();
        savedClipY = graphics.getClipY();
        savedClipWidth = graphics.getClipWidth();
        savedClipHeight = graphics.getClipHeight();
        penX = x;
        textWidth = 0;
        glyphWidth = 0;
        textWidth = measureText(text);
        // These bits are Graphics.LEFT (4), RIGHT (8) and HCENTER (1). LEFT wins when bits are
        // combined, and with none set the text starts at x.
        if ((anchor & 4) == 0) {
            if ((anchor & 8) != 0) {
                penX = x - textWidth;
            } else if ((anchor & 1) != 0) {
                penX = x - textWidth / 2;
            } else {
                penX = x;
            }
        } else {
            penX = x;
        }

        int spareX = 0;
        int spareY = 0;

        for(int index = 0; index < text.length(); ++index) {
            glyphCode = normalizeChar(text.charAt(index));
            glyphWidth = getGlyphWidth(glyphCode);
            boolean control = isControlChar(glyphCode);
            int glyphY = y - baseline;
            // The accent lookahead reads the next character, so an accent must not be the last
            // character of a segment.
            if (control) {
                // accent marks sit at a height that depends on the following letter's case
                glyphY += Character.isLowerCase(text.charAt(index + 1)) ? lowerSpacing : upperSpacing;
            }

            if (glyphCode != 0) {
                // The clip exposes one glyph cell of the font strip, which is drawn shifted left
                // by that glyph's offset.
                graphics.setClip(penX, glyphY - 1, glyphWidth, baseFontSize);
                graphics.drawImage(fontImages[font], penX - getGlyphOffset(glyphCode), glyphY, 0);
            }

            if (!control) {
                penX += glyphWidth;
            }
        }

        graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    private static int measureText(String text) {
        int width = 0;
        int glyph = 0;

        for(int index = 0; index < text.length(); ++index) {
            if (!isControlChar(glyph = normalizeChar(text.charAt(index)))) {
                width += getGlyphWidth(glyph);
            }
        }

        return width;
    }

    private static int normalizeChar(int ch) {
        // When the first int of font.bin is nonzero, lowercase a–z folds onto uppercase. Every
        // code then drops by 32, so space becomes glyph 0. Example: 'a' (97) becomes 65 and then
        // 33, the same glyph as 'A'.
        if ((ch < 32 || ch > 90) && ch > 96 && ch < 123 && !uppercaseOnly) {
            ch -= 32;
        }

        return ch - 32;
    }

    private static void loadFontData() {
        // Any failure is swallowed. Fields set before the failure keep their values and the rest
        // stay as they were.
        try {
            DataInputStream stream;
            // font.bin holds a flag, then glyph clip height, baseline, lower and upper accent
            // shifts and line height. After that come a width count with that many widths, then a
            // count of (char code, width, strip offset) triples for codes outside the main table.
            // Every value is an int, narrowed to short in the tables.
            uppercaseOnly = (stream = new DataInputStream("/font.bin".getClass().getResourceAsStream("/font.bin"))).readInt() == 0;
            baseFontSize = stream.readInt();
            baseline = stream.readInt();
            lowerSpacing = stream.readInt();
            upperSpacing = stream.readInt();
            bitState = stream.readInt();
            int count;
            widthTable = new short[count = stream.readInt()];

            int index;
            for(index = 0; index < count; ++index) {
                widthTable[index] = (short)stream.readInt();
            }

            short offset = 0;
            advanceTable = new short[count];
            // Each offset into the font strip is the running sum of earlier widths, starting at
            // glyph 1. Example: widths 4, 5 and 7 for glyphs 1–3 give offsets 0, 4 and 9. Glyph 0
            // is never drawn, so its 18 is not read when drawing. The font needs at least two
            // glyphs.
            advanceTable[0] = 18;
            advanceTable[1] = 0;

            for(index = 2; index < widthTable.length; ++index) {
                advanceTable[index] = (offset = (short)(offset + widthTable[index - 1]));
            }

            altWidths = new short[count = stream.readInt()];
            altOffsets = new short[count];
            codeTable = new short[count];

            for(index = 0; index < count; ++index) {
                codeTable[index] = (short)stream.readInt();
                altWidths[index] = (short)stream.readInt();
                altOffsets[index] = (short)stream.readInt();
            }

            stream.close();
            fontImages = new Image[2];
            fontImages[0] = Image.createImage("/font.png");
            fontImages[1] = Image.createImage("/font2.png");
        } catch (Exception e) {
        }
    }

    // Moves a 10-bit fixed-point value a third of the way to the target, snapping once close enough.
    private static int easeTowards(int current, int target) {
        int targetFixed = target << 10;
        int next;
        // Shifting the gap left by 10 and dividing by 3072 moves one third of the way while
        // staying in 10-bit fixed point. Example: current 0 and target 3 give a target of 3072 and
        // a next value of 1024, which is 1.0. It snaps only when the whole part already matches
        // and the gap is under 2.5 units. Gaps of 2048 whole units or more overflow the shift.
        if ((next = current + (targetFixed - current << 10) / 3072) >> 10 == targetFixed >> 10 && next - targetFixed > -2560 && next - targetFixed < 2560) {
            next = targetFixed;
        }
        return next;
    }
}
