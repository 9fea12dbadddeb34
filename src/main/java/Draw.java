/*
 * Static helpers shared by the drawing, game and save code. The random and angle helpers work in
 * whole numbers on the 256-step circle. The box tests treat every box as half-open, so edges that
 * only touch do not overlap. The text helpers wrap lines and clip them to a box, then reset the
 * clip to the full 176 by 208 screen. The stream helpers write arrays with a short length prefix
 * that their matching readers use, with -1 standing for null.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing, geometry, chance and stream helpers. Boxes are {x0, y0, x1, y1}; angles run 0..255 with
 * 64 pointing down the screen.
 */
public final class Draw {
    private static final Random random = new Random();

    /**
     * Percent chance: randomInt(100) gives 0 to 99, so chance(30) is true for the 30 values 0 to
     * 29.
     */
    public static final boolean chance(int percent) {
        return randomInt(100) < percent;
    }

    public static final boolean chanceIn(int count, int outOf) {
        return randomInt(outOf) < count;
    }

    /**
     * The unsigned shift drops the sign bit, so the modulus is never negative. n of 0 or less
     * gives 0 instead of dividing by zero.
     */
    public static final int randomInt(int n) {
        return n > 0 ? (random.nextInt() >>> 1) % n : 0;
    }

    /**
     * Both ends are included: randomRange(2, 5) is 2 plus randomInt(4), so 2 to 5.
     */
    public static final int randomRange(int low, int high) {
        return low + randomInt(high - low + 1);
    }

    /**
     * The angle times pi/128 maps 256 steps onto a full turn, and floor of value plus 0.5 rounds.
     * For example, projectX(10, 64) is 0 and projectY(10, 64) is 10.
     */
    public static final int projectX(int distance, int angle) {
        return (int) Math.floor(distance * Math.cos(angle * Math.PI / 128) + 0.5);
    }

    public static final int projectY(int distance, int angle) {
        return (int) Math.floor(distance * Math.sin(angle * Math.PI / 128) + 0.5);
    }

    /**
     * The angle 0..255 of a vector, the one whose step best matches it.
     */
    public static final int angleOf(int dx, int dy) {
        // A zero vector skips the loop and gives angle 0. Otherwise each of the 256 angles is
        // scored by its dot product with (dx, dy), and the first highest score wins, so angleOf(0,
        // 5) gives 64.
        int best = 0;
        double bestDot = -1e9;
        double length = Math.sqrt(dx * dx + dy * dy);
        for (int angle = 0; angle < 256 && length > 0; angle++) {
            double dot = dx * Math.cos(angle * Math.PI / 128) + dy * Math.sin(angle * Math.PI / 128);
            if (dot > bestDot) {
                bestDot = dot;
                best = angle;
            }
        }
        return best;
    }

    /**
     * Shifts the box in place. Callers pass a box they own, as Action.boxOf does with the box from
     * getBox.
     */
    public static final void translate(short[] box, int x, int y) {
        box[0] += x;
        box[1] += y;
        box[2] += x;
        box[3] += y;
    }

    /**
     * Strict comparisons make touching boxes miss: {0,0,10,10} and {10,0,20,10} fail on 10 < 10.
     */
    public static final boolean intersects(short[] a, short[] b) {
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    /**
     * x1 and y1 are excluded, matching intersects.
     */
    public static final boolean contains(int x, int y, int x0, int y0, int x1, int y1) {
        return x >= x0 && x < x1 && y >= y0 && y < y1;
    }

    public static final boolean inRange(int x, int y, short[] box) {
        return contains(x, y, box[0], box[1], box[2], box[3]);
    }

    /**
     * Whether (px, py) lies in front of (x, y) along the direction vector, at most length ahead and
     * width to either side.
     */
    public static final boolean inArea(short[] direction, int x, int y, int length, int width, int px, int py) {
        int dx = px - x;
        int dy = py - y;
        // ahead is the dot product with the direction and side the cross product. From (0, 0) with
        // direction {1, 0}, the point (5, -3) gives ahead 5 and side 3, so it passes with length
        // 10 and width 3.
        int ahead = dx * direction[0] + dy * direction[1];
        int side = Math.abs(dx * direction[1] - dy * direction[0]);
        return ahead >= 0 && ahead <= length && side <= width;
    }

    public static final InputStream openResource(String name) {
        // The leading slash resolves the name from the root of the jar, not relative to this
        // class's package.
        return Draw.class.getResourceAsStream("/" + name);
    }

    /**
     * The image /name.png, or null when it cannot be loaded.
     */
    public static final Image loadImage(String name) {
        // Any failure gives null, so callers must handle a missing image, as drawDigits does.
        try {
            return Image.createImage("/" + name + ".png");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A fill in ARGB: the alpha byte makes it see-through.
     */
    public static final void fillRect(Graphics g, int x, int y, int width, int height, int argb) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // drawRGB takes a pixel array, so a solid fill needs width times height ints. processAlpha
        // true makes the top byte blend.
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        g.drawRGB(pixels, 0, width, x, y, width, height, true);
    }

    public static final void fillRect(Graphics g, short[] rect, int argb) {
        fillRect(g, rect[0], rect[1], rect[2], rect[3], argb);
    }

    public static final void fillRectArea(Graphics g, short[] rect, int color) {
        g.setColor(color);
        g.fillRect(rect[0], rect[1], rect[2], rect[3]);
    }

    public static final void drawBackdrop(Graphics g, int color) {
        g.setColor(color);
        // Covers the whole 176 by 208 screen.
        g.fillRect(0, 0, 176, 208);
    }

    public static final void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int color, int outline) {
        // Four copies shifted one pixel left, right, up and down make the outline, and the main
        // colour is drawn last, over them.
        g.setColor(outline);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    public static final void drawShadowText(Graphics g, String text, int x, int y, int anchor, int color, int shadow) {
        g.setColor(shadow);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Digits from a strip of eleven cells ("-" then 0 to 9) into the box {0, x, y, width, height}.
     */
    public static final void drawDigits(Graphics g, Image strip, String digits, int[] box) {
        if (strip == null) {
            return;
        }
        // The strip holds eleven equal cells. A strip 88 pixels wide gives 8-pixel cells.
        int cell = strip.getWidth() / 11;
        for (int i = 0; i < digits.length(); i++) {
            char c = digits.charAt(i);
            // A '-' maps to cell 0 and a digit d to cell d + 1. For example, '3' is cell 4.
            int index = c == '-' ? 0 : c - '0' + 1;
            int x = box[1] + i * cell;
            // The clip shows one cell, and the strip is drawn shifted left by index times cell, so
            // only the wanted glyph appears. With 8-pixel cells, '3' is drawn 32 pixels left of x.
            g.setClip(x, box[2], cell, box[4]);
            g.drawImage(strip, x - index * cell, box[2], Graphics.TOP | Graphics.LEFT);
        }
        // Resets to the full screen, not to the clip the caller had.
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Text cut into lines ('&' starts a new one) that fit the width, drawn from scrollY inside the
     * box. Returns the height of all the lines.
     */
    public static final int drawTextBlock(Graphics g, String text, int scrollY, int x, int y, int width, int height, int anchor) {
        return drawLines(g, text, scrollY, x, y, width, height, anchor, g.getColor(), -1);
    }

    public static final int drawColoredTextBlock(Graphics g, String text, int scrollY, int x, int y, int width, int height,
            int anchor, int shadow, int color) {
        return drawLines(g, text, scrollY, x, y, width, height, anchor, color, shadow);
    }

    private static int drawLines(Graphics g, String text, int scrollY, int x, int y, int width, int height, int anchor,
            int color, int shadow) {
        Font font = g.getFont();
        Vector lines = new Vector();
        int start = 0;
        // Runs one past the end, so the last segment is closed like one ended by '&'. Adjacent
        // '&'s give an empty line, so "a&&b" makes three lines.
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == '&') {
                String part = text.substring(start, i);
                // Breaks on characters, not words. Each pass keeps the longest prefix of at least
                // two characters that fits, then wraps the rest, and a single character is kept
                // even if it is too wide.
                while (part.length() > 1 && font.stringWidth(part) > width) {
                    int cut = part.length() - 1;
                    while (cut > 1 && font.stringWidth(part.substring(0, cut)) > width) {
                        cut--;
                    }
                    lines.addElement(part.substring(0, cut));
                    part = part.substring(cut);
                }
                lines.addElement(part);
                start = i + 1;
            }
        }
        // Two pixels of gap between lines. The return value uses the same height, so callers can
        // measure scrolling.
        int lineHeight = font.getHeight() + 2;
        // With a centring anchor the lines are centred in the box.
        int lineX = (anchor & Graphics.HCENTER) != 0 ? x + (width >> 1) : x;
        g.setClip(x, y, width, height);
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            // scrollY shifts every line, so a negative value moves the text up through the clipped
            // box.
            int lineY = y + scrollY + i * lineHeight;
            // drawTextBlock passes -1 as the shadow, which draws plain text in the colour the
            // Graphics already had.
            if (shadow >= 0) {
                drawShadowText(g, line, lineX, lineY, anchor, color, shadow);
            } else {
                g.setColor(color);
                g.drawString(line, lineX, lineY, anchor);
            }
        }
        g.setClip(0, 0, 176, 208);
        // The total height of all lines, including those clipped out of view.
        return lines.size() * lineHeight;
    }

    public static final void writeShorts(short[] values, DataOutputStream out) throws Exception {
        // The length goes out as a short, with -1 for null, and readShorts turns a negative length
        // back into null.
        out.writeShort(values == null ? -1 : values.length);
        for (int i = 0; values != null && i < values.length; i++) {
            out.writeShort(values[i]);
        }
    }

    public static final short[] readShorts(DataInputStream in) throws Exception {
        int length = in.readShort();
        if (length < 0) {
            return null;
        }
        short[] values = new short[length];
        for (int i = 0; i < length; i++) {
            values[i] = in.readShort();
        }
        return values;
    }

    public static final void writeInts(int[] values, DataOutputStream out) throws Exception {
        // Same length prefix as writeShorts, but each value is written as a full int.
        out.writeShort(values == null ? -1 : values.length);
        for (int i = 0; values != null && i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }

    public static final int[] readInts(DataInputStream in) throws Exception {
        int length = in.readShort();
        if (length < 0) {
            return null;
        }
        int[] values = new int[length];
        for (int i = 0; i < length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    public static final void writeShortGrid(short[][] grid, DataOutputStream out) throws Exception {
        // The grid itself must not be null, though rows may be, since each row goes through
        // writeShorts.
        out.writeShort(grid.length);
        for (int i = 0; i < grid.length; i++) {
            writeShorts(grid[i], out);
        }
    }

    public static final short[][] readShortGrid(DataInputStream in) throws Exception {
        short[][] grid = new short[in.readShort()][];
        for (int i = 0; i < grid.length; i++) {
            grid[i] = readShorts(in);
        }
        return grid;
    }
}
