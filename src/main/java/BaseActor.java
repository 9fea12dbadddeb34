import javax.microedition.lcdui.Graphics;

/**
 * An actor with phases, animation and movement. update() runs the phase handlers 0 to 4 and
 * returns true only for a removed actor, whose tick nothing else handles.
 */
public abstract class BaseActor extends Action {
    public int actionCount;
    public int actTick;
    public int idleTimer;
    public byte attackDelay;
    public short wantedDirection = -1;
    public int goalX;
    public int goalY;
    public short[] extraData;
    public String name;
    public Path drawnSprite;
    public Pathfinder pathfinder;
    public BaseActor blocker;
    public short moveX;
    public short moveY;
    private short animRate = 50;

    public boolean update() {
        if (hasFlag(Action.FLAG_REMOVED)) {
            return true;
        }
        if (attackDelay > 0) {
            attackDelay--;
        }
        switch (attrs[3]) {
            case 0:
                onIdle();
                break;
            case 1:
                onLeave();
                break;
            case 3:
                onWalk();
                break;
        }
        return false;
    }

    /**
     * Steps the animation, then the script's waypoint and the walk along its path.
     */
    public void postUpdate() {
        tickAnim();
        updateWaypoint();
        if (pathfinder != null) {
            pathfinder.follow(this);
        }
    }

    /**
     * Draws the actor and keeps the sprite drawn as drawnSprite.
     */
    public Path render(Graphics g, int x, int y) {
        return drawnSprite = super.render(g, x, y);
    }

    public void init() {
        super.init();
        name = "unit" + attrs[0];
        onPhase(attrs[3]);
    }

    public void onIdle() {
    }

    public void onLeave() {
    }

    public void onWalk() {
    }

    public void updateWaypoint() {
    }

    public void refresh() {
        updateFrame();
    }

    public void onPhase(short phase) {
        super.onPhase(phase);
        actionCount = 0;
        actTick = 0;
        if (phase == 8) {
            setFlag(Action.FLAG_DYING);
        }
        updateFrame();
    }

    /**
     * Picks attrs[7] from frames[phase] by direction; a phase without frames keeps its animation.
     */
    public void updateFrame() {
        short[] row;
        if (frames != null && attrs[3] < frames.length && (row = frames[attrs[3]]).length > 0) {
            setAnimFrame(row[attrs[15] % row.length]);
        }
    }

    public void setAnimFrame(short animation) {
        attrs[7] = animation;
        anim[0] = 0;
        anim[1] = 0;
    }

    public final void setFrame(short frame) {
        anim[0] = frame;
        anim[1] = 0;
    }

    /**
     * The rate 0 holds the animation on its frame; any other rate plays it.
     */
    public final void setAnimRate(short rate) {
        animRate = rate;
    }

    public void tickAnim() {
        if (animRate != 0) {
            Assets.sprites[attrs[6]].advanceFrame(attrs[7], anim);
        }
    }

    public final boolean isAnimDone() {
        return Assets.sprites[attrs[6]].reaches(attrs[7], anim);
    }

    public final boolean isHitFrame() {
        return anim[1] == 0;
    }

    /**
     * A 20-pixel bar of HP over max HP centred on x, its top at y.
     */
    public final void drawHpBar(Graphics g, int x, int y) {
        drawBar(g, x, y, stats[4], stats[5], 0xe02020);
    }

    /**
     * The MP bar, under the HP bar; units without MP have none.
     */
    public final void drawMpBar(Graphics g, int x, int y) {
        if (stats[7] > 0) {
            drawBar(g, x, y + 3, stats[6], stats[7], 0x2040e0);
        }
    }

    private static void drawBar(Graphics g, int x, int y, int value, int max, int color) {
        if (max <= 0) {
            return;
        }
        g.setColor(0);
        g.fillRect(x - 10, y, 20, 3);
        g.setColor(color);
        g.fillRect(x - 10, y, 20 * Math.max(0, value) / max, 3);
    }

    public final boolean hasKindFlag(int flag) {
        return (Game.unitKindFlags[attrs[0]] & flag) == flag;
    }

    public final void setAlive(boolean alive) {
        if (alive) {
            clearFlag(Action.FLAG_DEAD);
            stats[4] = stats[5];
            onPhase((short) 0);
        } else {
            setFlag(Action.FLAG_DEAD);
        }
    }

    public final void setDirection(short direction) {
        attrs[15] = direction;
        updateFrame();
    }

    public final int getDirection() {
        return attrs[15];
    }

    public final int backDirection() {
        return attrs[15] ^ 1;
    }

    /**
     * One step of stats[11] pixels in a direction, held inside the map; false when blocked.
     */
    public final boolean moveInDirection(int direction) {
        if (direction < 0 || direction > 3) {
            return false;
        }
        short[] v = MathUtil.dirVector(direction);
        int x = attrs[8] + v[0] * stats[11];
        int y = attrs[9] + v[1] * stats[11];
        int mark = GameMap.getCell((byte) 2, attrs[8], attrs[9]);
        GameMap.setCell((byte) 2, attrs[8], attrs[9], (byte) -1);
        boolean free = x > 0 && y > 0 && x < GameMap.getWidth() && y < GameMap.getHeight()
                && GameMap.getBlock(x, y) == 0 && (blocker == null || blocker.allowsMove(this, x, y));
        if (free) {
            setPosition(x, y);
        }
        GameMap.setCell((byte) 2, attrs[8], attrs[9], (byte) mark);
        return free;
    }

    /**
     * Moves up to distance pixels towards (x, y) along direction, stopping at a wall.
     */
    public final void moveToward(int direction, int distance, int x, int y) {
        int saved = stats[11];
        int left = Math.abs(direction < 2 ? x - attrs[8] : y - attrs[9]);
        stats[11] = Math.min(distance, left);
        if (stats[11] > 0) {
            moveInDirection(direction);
        }
        stats[11] = saved;
    }

    public final boolean allowsMove(BaseActor mover, int x, int y) {
        short[] box = getBounds();
        return mover == this || !Draw.contains(x, y, box[0], box[1], box[2], box[3]);
    }

    public final int bearingTo(Action target, int mode) {
        return bearingTo(target.attrs[8], target.attrs[9], mode);
    }

    /**
     * Direction 0..3 towards a point along the longer axis, or 15 for the unit's own place.
     */
    public final int bearingTo(int x, int y, int mode) {
        int dx = x - attrs[8];
        int dy = y - attrs[9];
        if (dx == 0 && dy == 0) {
            return 15;
        }
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx < 0 ? 0 : 1;
        }
        return dy < 0 ? 2 : 3;
    }

    /**
     * The distance that an animation of a sprite moves over all its frames.
     */
    public static final int animationDistance(short sprite, int animation) {
        Path path = Assets.sprites[sprite];
        int distance = 0;
        for (int frame = 0; frame < path.frameCounts[animation]; frame++) {
            distance += path.getMoveSpeed(animation, frame);
        }
        return distance;
    }

    /**
     * The farthest free point up to distance pixels from (x, y) in a direction.
     */
    public static final int[] resolveGoal(short direction, short x, short y, int distance) {
        short[] v = MathUtil.dirVector(direction);
        int[] goal = {x, y};
        for (int step = 1; step <= distance; step++) {
            int px = x + v[0] * step;
            int py = y + v[1] * step;
            if (px <= 0 || py <= 0 || px >= GameMap.getWidth() || py >= GameMap.getHeight() || GameMap.getBlock(px, py) != 0
                    && GameMap.getCell((byte) 2, px, py) != GameMap.getCell((byte) 2, x, y)) {
                break;
            }
            goal[0] = px;
            goal[1] = py;
        }
        return goal;
    }
}
