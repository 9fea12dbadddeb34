import javax.microedition.lcdui.Graphics;

/**
 * The HUD's and the menus' layout: panels of parts, each part a rect {x, y, width, height} with a
 * fill and a border colour (-1 for none). Panel 2 is the menu panel, panel 3 the status HUD.
 */
public final class Hud {
    private static final int[][][] parts = {
            {},
            {},
            {{8, 30, 160, 150, 0x283048, 0xd0b060}, {}, {}, {12, 40, 152, 24, 0x384068, -1}, {}, {12, 70, 152, 24, 0x384068, -1},
                    {}, {}, {12, 100, 152, 24, 0x384068, -1}, {}, {20, 60, 136, 100, 0x283048, 0xd0b060}, {},
                    {12, 130, 152, 24, 0x384068, -1}},
            {{}, {0, 0, 92, 34, -1, 0xd0b060}, {0, 0, 92, 34, 0x202030, -1}, {}, {110, 184, 15, 15, 0x404050, 0xd0b060},
                    {126, 184, 15, 15, 0x404050, 0xd0b060}, {142, 184, 15, 15, 0x404050, 0xd0b060},
                    {158, 184, 15, 15, 0x404050, 0xd0b060}, {0, 205, 176, 3, 0x101010, -1}, {2, 2, 22, 30, 0x101018, -1},
                    {28, 3, 60, 6, 0xe02020, -1}, {28, 11, 60, 6, 0x2040e0, -1}, {26, 20, 24, 12, -1, -1},
                    {52, 24, 36, 5, 0xe0a000, -1}}};
    private static final int[] textColors = {0, 16777215, 16776960, 16763904};

    /**
     * A copy of a part's rect, which the caller may change.
     */
    public static final short[] getRect(short panel, short part) {
        int[] p = parts[panel][part];
        return new short[]{(short) p[0], (short) p[1], (short) p[2], (short) p[3]};
    }

    public static final short[] slotRect(int panel, int part) {
        return getRect((short) panel, (short) part);
    }

    public static final void drawPart(Graphics g, int panel, int part) {
        int[] p = parts[panel][part];
        if (p.length == 0) {
            return;
        }
        if (p[4] >= 0) {
            g.setColor(p[4]);
            g.fillRect(p[0], p[1], p[2], p[3]);
        }
        if (p[5] >= 0) {
            g.setColor(p[5]);
            g.drawRect(p[0], p[1], p[2] - 1, p[3] - 1);
        }
    }

    /**
     * A bar of the given width in the part's rect, in the part's colour when color is -1.
     */
    public static final void drawBar(Graphics g, int panel, int part, int width, int color) {
        int[] p = parts[panel][part];
        g.setColor(0x101010);
        g.fillRect(p[0], p[1], p[2], p[3]);
        g.setColor(color == -1 ? p[4] : color);
        g.fillRect(p[0], p[1], Math.max(0, Math.min(width, p[2])), p[3]);
    }

    /**
     * A full bar, blinking white every other tick of the hero.
     */
    public static final void drawFullBar(Graphics g, int panel, int part, int width, int color) {
        drawBar(g, panel, part, width, (Game.player.tickCounter & 2) == 0 ? 16777215 : color);
    }

    public static final void drawText(Graphics g, String text, short[] rect, int style, int anchor) {
        g.setColor(textColors[style & 3]);
        g.drawString(text, rect[0], rect[1], anchor);
    }

    /**
     * Sprite 4000 is the scroll arrow, a small triangle under (x, y).
     */
    public static final void drawSprite(Graphics g, int id, int x, int y) {
        g.setColor(16776960);
        g.fillTriangle(x - 3, y - 3, x + 3, y - 3, x, y);
    }

    /**
     * A drug's icon: its rect filled in the icon's colour.
     */
    public static final void drawItemIcon(Graphics g, int icon, short[] rect) {
        g.setColor(0x40c0ff * (icon + 1) & 0xffffff | 0x404040);
        g.fillRect(rect[0] + 1, rect[1] + 1, rect[2] - 2, rect[3] - 2);
    }

    /**
     * A skill's icon (2500 + skill): a small square with the skill's key in the rect's corner.
     */
    public static final void drawIcon(Graphics g, int id, short[] rect) {
        g.setColor(0xe0e0ff);
        g.fillRect(rect[0], rect[1], 7, 7);
        g.setColor(0);
        g.drawString(String.valueOf(id - 2500 + 1), rect[0] + 1, rect[1] - 2, Graphics.TOP | Graphics.LEFT);
    }
}
