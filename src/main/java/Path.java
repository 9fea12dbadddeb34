import javax.microedition.lcdui.Graphics;

/**
 * A sprite: animations of frames, each frame with its duration in ticks, knockback, param, move
 * speed, flags and boxes of kinds 0 (body), 1 (bounds) and 2 (attack), drawn as a placeholder
 * block of one colour. A Path built by Pathfinder holds a route of points instead.
 */
public final class Path {
    public static final int DURATION = 0;
    public static final int KNOCKBACK = 1;
    public static final int PARAM = 2;
    public static final int SPEED = 3;
    public static final int FLAGS = 4;
    public static final int BOXES = 5;

    public short[] frameCounts;
    private short[][][] data;
    private int color;
    public short[] route;

    public Path(short[][][] data, int color) {
        this.data = data;
        this.color = color;
        frameCounts = new short[data.length];
        for (int i = 0; i < data.length; i++) {
            frameCounts[i] = (short) data[i].length;
        }
    }

    public Path(short[] route) {
        this.route = route;
    }

    private short value(int animation, int frame, int column) {
        if (animation < 0 || animation >= data.length || frame < 0 || frame >= data[animation].length) {
            return 0;
        }
        return data[animation][frame][column];
    }

    public final short[] getBox(byte kind, int animation, int frame) {
        short[] box = new short[4];
        for (int i = 0; i < 4; i++) {
            box[i] = value(animation, frame, BOXES + (kind << 2) + i);
        }
        return box;
    }

    public final int getKnockback(int animation, int frame) {
        return value(animation, frame, KNOCKBACK);
    }

    public final int getFrameParam(int animation, int frame) {
        return value(animation, frame, PARAM);
    }

    public final int getMoveSpeed(int animation, int frame) {
        return value(animation, frame, SPEED);
    }

    public final int getFrameFlags(int animation, int frame) {
        return value(animation, frame, FLAGS);
    }

    /**
     * Steps an animation state {frame, tick}; past the last tick of the last frame it wraps to {0, 0}.
     */
    public final void advanceFrame(short animation, short[] state) {
        if (++state[1] >= value(animation, state[0], DURATION)) {
            state[1] = 0;
            if (++state[0] >= frameCounts[animation]) {
                state[0] = 0;
            }
        }
    }

    /**
     * For a sprite: the state stands on the last tick of the animation. For a route: it starts at
     * the point (state[0], y), so its walker has arrived there.
     */
    public final boolean reaches(int animationOrY, short[] state) {
        if (route != null) {
            return route[0] == state[0] && route[1] == animationOrY;
        }
        return state[0] >= frameCounts[animationOrY] - 1 && state[1] >= value(animationOrY, state[0], DURATION) - 1;
    }

    /**
     * Draws the frame's body box as a block at (x, y), with the attack box outlined on hit frames,
     * mirrored when flip is true.
     */
    public final void drawFrame(Graphics g, int animation, int frame, int x, int y, boolean flip) {
        short[] box = getBox((byte) 0, animation, frame);
        g.setColor(color);
        g.fillRect(x + box[0], y + box[1], box[2] - box[0], box[3] - box[1]);
        g.setColor(0);
        g.drawRect(x + box[0], y + box[1], box[2] - box[0] - 1, box[3] - box[1] - 1);
        if ((getFrameFlags(animation, frame) & 1) != 0) {
            box = getBox((byte) 2, animation, frame);
            if (flip) {
                short left = box[0];
                box[0] = (short) -box[2];
                box[2] = (short) -left;
            }
            g.setColor(16777215);
            g.drawRect(x + box[0], y + box[1], box[2] - box[0], box[3] - box[1]);
        }
    }

    /**
     * A trail image: the frame's block drawn see-through.
     */
    public final void drawSprite(Graphics g, int animation, int frame, int x, int y, boolean flip, short[] extra) {
        short[] box = getBox((byte) 0, animation, frame);
        Draw.fillRect(g, x + box[0], y + box[1], box[2] - box[0], box[3] - box[1], 0x60000000 | color);
    }
}
