import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The base of every actor. attrs is the actor's record ([0] unit type, [2] flag bits, [3] phase,
 * [6] sprite, [7] animation, [8]/[9] x/y, [15] direction, [16..67] start values), stats its
 * numbers and anim its animation state {frame index, tick}.
 */
public abstract class Action {
    public static final int FLAG_DEAD = 1;
    public static final int FLAG_REMOVED = 2;
    public static final int FLAG_ACTIVE = 4;
    public static final int FLAG_DYING = 8;
    public static final int FLAG_MOVE = 16;
    public static final int FLAG_SCRIPT_DONE = 32;
    /**
     * A unit whose script is done is the trigger that type 3 scripts of other units wait for.
     */
    public static final int FLAG_TRIGGER = FLAG_SCRIPT_DONE;
    public static final int FLAG_VISIBLE = 64;
    public static final int DONE = 128;
    public static final int END = 256;
    public static final int KILL = 512;
    /**
     * Subclasses put their own flags from this bit up.
     */
    public static final int FLAG_SHIFT = 10;

    public short[] attrs = new short[68];
    public int[] stats;
    public short[][] frames;
    public short[] anim = new short[2];

    public abstract boolean update();

    public void postUpdate() {
    }

    public void init() {
        setFlag(FLAG_ACTIVE | FLAG_VISIBLE);
    }

    public void onPhase(short phase) {
        attrs[3] = phase;
    }

    public final boolean hasFlag(int flag) {
        return (attrs[2] & flag) == flag;
    }

    public final void setFlag(int flag) {
        attrs[2] |= flag;
    }

    public final void clearFlag(int flag) {
        attrs[2] &= ~flag;
    }

    public final boolean isActive() {
        return hasFlag(FLAG_ACTIVE);
    }

    /**
     * Draws the current frame at the screen position (x, y) and returns the sprite drawn.
     */
    public Path render(Graphics g, int x, int y) {
        Path path = Assets.sprites[attrs[6]];
        path.drawFrame(g, attrs[7], anim[0], x, y, attrs[15] == 1);
        return path;
    }

    /**
     * The actor's portrait in the HUD.
     */
    public final void paint(Graphics g) {
        short[] rect = Hud.getRect((short) 3, (short) 9);
        Assets.sprites[attrs[6]].drawFrame(g, attrs[7], 0, rect[0] + (rect[2] >> 1), rect[1] + rect[3] - 2, false);
    }

    public void write(DataOutputStream out) throws Exception {
        Draw.writeShorts(attrs, out);
        Draw.writeInts(stats, out);
    }

    public void read(DataInputStream in) throws Exception {
        attrs = Draw.readShorts(in);
        stats = Draw.readInts(in);
    }

    public final short getX() {
        return attrs[8];
    }

    public final short getY() {
        return attrs[9];
    }

    public final int getCenterX() {
        short[] box = getHitBox();
        return box[0] + box[2] >> 1;
    }

    public final int getCenterY() {
        short[] box = getHitBox();
        return box[1] + box[3] >> 1;
    }

    /**
     * The box that hits land on, {x0, y0, x1, y1} on the map.
     */
    public final short[] getHitBox() {
        return boxOf((byte) 0);
    }

    public final short[] getBounds() {
        return boxOf((byte) 1);
    }

    private short[] boxOf(byte kind) {
        short[] box = Assets.sprites[attrs[6]].getBox(kind, attrs[7], anim[0]);
        Draw.translate(box, attrs[8], attrs[9]);
        return box;
    }

    public final void setPosition(int x, int y) {
        attrs[8] = (short) x;
        attrs[9] = (short) y;
    }
}
