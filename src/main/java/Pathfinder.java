/**
 * A breadth-first search over the map's collision layer, in tiles. The start is given relative to
 * the view; the goal (goalX, goalY) is a tile. build() returns the route from the start as a Path
 * of tile pairs, which follow() then walks; the walker has arrived when a route built from where
 * it stands begins at the goal.
 */
public final class Pathfinder {
    public int goalX;
    public int goalY;
    private int startX;
    private int startY;
    private Path path;
    private int step;

    public final void setStart(int viewX, int viewY) {
        startX = (viewX + Screen.offsetX()) / GameMap.getTileWidth();
        startY = (viewY + Screen.offsetY()) / GameMap.getTileHeight();
    }

    public final short[] getGoal() {
        return new short[]{(short) goalX, (short) goalY};
    }

    /**
     * The shortest route to the goal, or to the reached tile nearest to it when the goal cannot be
     * reached.
     */
    public final Path build() {
        int columns = GameMap.getWidth() / GameMap.getTileWidth();
        int rows = GameMap.getHeight() / GameMap.getTileHeight();
        int[] from = new int[columns * rows];
        for (int i = 0; i < from.length; i++) {
            from[i] = -2;
        }
        int[] queue = new int[from.length];
        int head = 0;
        int tail = 0;
        int start = startY * columns + startX;
        int best = start;
        from[start] = -1;
        queue[tail++] = start;
        while (head < tail) {
            int cell = queue[head++];
            if (distance(cell, columns) < distance(best, columns)) {
                best = cell;
            }
            for (int d = 0; d < 4; d++) {
                short[] v = MathUtil.dirVector(d);
                int x = cell % columns + v[0];
                int y = cell / columns + v[1];
                if (x >= 0 && y >= 0 && x < columns && y < rows && from[y * columns + x] == -2
                        && GameMap.getCell((byte) 1, x * GameMap.getTileWidth(), y * GameMap.getTileHeight()) == 0) {
                    from[y * columns + x] = cell;
                    queue[tail++] = y * columns + x;
                }
            }
        }
        int length = 0;
        for (int cell = best; cell != -1; cell = from[cell]) {
            length++;
        }
        short[] route = new short[length << 1];
        for (int cell = best, i = length - 1; cell != -1; cell = from[cell], i--) {
            route[i << 1] = (short) (cell % columns);
            route[(i << 1) + 1] = (short) (cell / columns);
        }
        // The walk starts at the tile after the one the unit stands on.
        step = route.length > 2 ? 2 : 0;
        return path = new Path(route);
    }

    private int distance(int cell, int columns) {
        return Math.abs(cell % columns - goalX) + Math.abs(cell / columns - goalY);
    }

    /**
     * One step of the actor along the built route, towards the centre of its next tile.
     */
    public final void follow(BaseActor actor) {
        if (path == null || step >= path.route.length) {
            return;
        }
        int x = path.route[step] * GameMap.getTileWidth() + (GameMap.getTileWidth() >> 1);
        int y = path.route[step + 1] * GameMap.getTileHeight() + (GameMap.getTileHeight() >> 1);
        if (Math.abs(x - actor.attrs[8]) < actor.stats[11] && Math.abs(y - actor.attrs[9]) < actor.stats[11]) {
            step += 2;
            return;
        }
        short direction = (short) actor.bearingTo(x, y, 0);
        if (direction != actor.attrs[15]) {
            actor.setDirection(direction);
        }
        actor.moveInDirection(direction);
    }
}
