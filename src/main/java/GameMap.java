import javax.microedition.lcdui.Graphics;

/**
 * The level map: cells of 16x16 pixels in three layers, 0 the tile, 1 the collision and 2 the
 * unit marks (the index of the actor standing there, -1 for none). Its rows come from
 * DataLoader.tileIds, two bytes a cell: tile and collision.
 */
public final class GameMap {
    private static final int TILE = 16;
    private static byte[][][] layers = new byte[3][0][0];
    private static int columns;
    private static int rows;
    private static final int[] tileColors = {0x4a7a30, 0x9a8a5a, 0x505058, 0x3050a0};

    /**
     * The level's actors: pairs of (attrs index, value); index 1 picks the class (0 Hero, 1 EnemyAI,
     * 2 HeroSprite, 3 AttackSprite, 4 SyncUnit, 5 IdleUnit), which is not an attrs value.
     */
    public static final short[][] templates = {
            // the hero: speed 4
            {1, 0, 0, 0, 6, 0, 15, 1, 16, 4, 20, 0},
            // an enemy that walks, attacks, guards and drops a drug, equipment and gold
            {1, 1, 0, 1, 6, 2, 15, 0, 16, 0, 17, 0, 18, 0, 19, -1, 20, -1, 21, -1, 22, -1, 23, -1, 24, -1,
                    25, 2, 26, 120, 27, 6, 29, 0, 30, 0, 31, 0, 32, 0, 33, -1, 34, 25, 35, 5, 36, 12, 37, 10,
                    38, 16, 39, 56, 40, 12, 41, 30, 42, 0, 43, 20, 44, 0, 45, 30, 46, 2, 47, 100, 48, 0, 49, 60,
                    50, 0, 51, 10, 52, 40, 53, 96, 54, 30, 55, 15, 56, 1, 57, 20, 58, 1, 59, 10, 60, 0, 61, 0},
            // an enemy that waits until it is in view, then walks its waypoint
            {1, 1, 0, 1, 6, 2, 15, 1, 16, 2, 17, 1, 19, -1, 20, -1, 21, -1, 22, 14, 23, 13, 24, -1,
                    25, 2, 26, 80, 27, 4, 33, -1, 34, 20, 35, 4, 36, 12, 37, 10, 38, 16, 39, 56, 40, 12, 41, 30,
                    42, 1, 43, 30, 46, 1, 47, 100, 48, -1, 49, 0, 52, 40, 53, 96, 54, 20, 55, 15},
            // a shooter that fires its fan when the hero comes near
            {1, 2, 0, 2, 6, 3, 15, 0, 16, 0, 17, 0, 19, -1, 20, -1, 21, -1, 22, -1, 23, -1, 24, -1,
                    26, 200, 27, 10, 32, -1, 33, -1, 34, 15, 35, 0, 40, 1, 42, -1, 44, 3, 45, 100, 46, -1},
            // a switch that 5 triggers twice
            {1, 3, 0, 3, 6, 4, 15, 0, 16, -1, 18, 0, 20, -1, 22, 1, 23, 2, 24, -1, 25, -1},
            // a unit that turns to face the hero
            {1, 4, 0, 4, 6, 16, 7, 3, 15, 0},
            // a unit that stands still
            {1, 5, 0, 5, 6, 6, 15, 0},
            // an enemy that waits for the second enemy's script, then walks route 0
            {1, 1, 0, 1, 6, 2, 15, 0, 16, 3, 17, 1, 19, 2, 20, -1, 21, -1, 22, -1, 23, -1, 24, 0,
                    25, 2, 26, 80, 27, 4, 33, -1, 34, 20, 35, 4, 36, 12, 37, 10, 38, 16, 39, 56, 40, 12, 41, 30,
                    46, 1, 47, 100, 48, -1, 52, 40, 53, 96, 54, 20, 55, 15}};

    public static final void load() {
        short[][] source = DataLoader.tileIds;
        rows = source.length;
        columns = source[0].length >> 1;
        layers = new byte[3][rows][columns];
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                layers[0][y][x] = (byte) source[y][x << 1];
                layers[1][y][x] = (byte) source[y][(x << 1) + 1];
            }
        }
        clearLayer((byte) 2);
    }

    public static final void clearLayer(byte layer) {
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                layers[layer][y][x] = -1;
            }
        }
    }

    public static final int getWidth() {
        return columns * TILE;
    }

    public static final int getHeight() {
        return rows * TILE;
    }

    public static final int getTileWidth() {
        return TILE;
    }

    public static final int getTileHeight() {
        return TILE;
    }

    /**
     * The value of a layer at a pixel position; -1 outside the map.
     */
    public static final int getCell(byte layer, int x, int y) {
        if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
            return -1;
        }
        return layers[layer][y / TILE][x / TILE];
    }

    public static final void setCell(byte layer, int x, int y, byte value) {
        if (x >= 0 && y >= 0 && x < getWidth() && y < getHeight()) {
            layers[layer][y / TILE][x / TILE] = value;
        }
    }

    /**
     * The collision layer's value at a pixel position; -1 outside the map.
     */
    public static final int tileAt(int x, int y) {
        return getCell((byte) 1, x, y);
    }

    /**
     * The collision at a pixel position: 0 is free; a wall, a unit's mark or the outside is not.
     */
    public static final int getBlock(int x, int y) {
        if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
            return 1;
        }
        if (layers[1][y / TILE][x / TILE] != 0) {
            return layers[1][y / TILE][x / TILE];
        }
        return layers[2][y / TILE][x / TILE] != -1 ? 2 : 0;
    }

    public static final void draw(Graphics g, int offsetX, int offsetY) {
        for (int y = Math.max(0, offsetY / TILE); y < rows && y * TILE < offsetY + 208; y++) {
            for (int x = Math.max(0, offsetX / TILE); x < columns && x * TILE < offsetX + 176; x++) {
                g.setColor(tileColors[layers[0][y][x] & 3]);
                g.fillRect(x * TILE - offsetX, y * TILE - offsetY, TILE, TILE);
            }
        }
    }
}
