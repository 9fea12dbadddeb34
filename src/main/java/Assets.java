/**
 * The loaded sprites. Each sprite has 70 animations of placeholder frames; the attack box of an
 * animation points the way that its actor's frame table uses it (left, mirrored for right, up,
 * down).
 */
public final class Assets {
    public static Path[] sprites;

    /**
     * Per sprite: colour, half width, height, attack reach, frame table (0 Hero, 1 EnemyAI, -1 none).
     */
    private static final int[][] spriteTable = {
            {0x3060ff, 8, 28, 22, 0}, {0xffff00, 5, 10, 0, -1}, {0xc02020, 8, 26, 18, 1}, {0x20a020, 10, 30, 0, -1},
            {0xa0a0a0, 10, 12, 0, -1}, {0xffc000, 4, 8, 0, -1}, {0x806040, 8, 28, 0, -1}, {0x808080, 8, 16, 0, -1},
            {0x808080, 8, 16, 0, -1}, {0x808080, 8, 16, 0, -1}, {0x808080, 8, 16, 0, -1}, {0x808080, 8, 16, 0, -1},
            {0x808080, 8, 16, 0, -1}, {0x808080, 8, 16, 0, -1}, {0x808080, 8, 16, 0, -1}, {0x808080, 8, 16, 0, -1},
            {0x40c0c0, 8, 28, 0, -1}};

    public static final void load() {
        sprites = new Path[spriteTable.length];
        for (int s = 0; s < sprites.length; s++) {
            int[] spec = spriteTable[s];
            short[][] table = spec[4] == 0 ? Hero.ACTION_FRAMES : spec[4] == 1 ? EnemyAI.stateFrameTable : new short[0][];
            // The direction of each animation: entry 2 of a group of four is up, entry 3 down. The
            // attacks (phase 5, and the hero's jump, phase 9) hit on their second frame.
            byte[] dir = new byte[70];
            boolean[] hits = new boolean[70];
            for (int row = 0; row < table.length; row++) {
                for (int i = 0; i < table[row].length; i++) {
                    if ((i & 3) >= 2) {
                        dir[table[row][i]] = (byte) (i & 3);
                    }
                    hits[table[row][i]] |= row == 5 || row == 9 && spec[4] == 0;
                }
            }
            short[][][] data = new short[70][][];
            for (int a = 0; a < 70; a++) {
                boolean dying = spec[4] == 0 && a >= 43 && a <= 45 || spec[4] == 1 && a >= 30 && a <= 32;
                data[a] = new short[3][];
                for (int f = 0; f < 3; f++) {
                    int w = spec[1];
                    int h = spec[2];
                    int r = spec[3];
                    short[] attack = dir[a] == 2 ? new short[]{(short) -w, (short) (-h - r), (short) w, (short) (-h / 2)}
                            : dir[a] == 3 ? new short[]{(short) -w, (short) (-h / 2), (short) w, (short) r}
                            : new short[]{(short) (-w - r), (short) -h, 0, 0};
                    data[a][f] = new short[]{
                            (short) (dying ? 4 : 2),
                            (short) (spec[4] == 0 && a >= 18 && a <= 20 ? 2 : 1),
                            0,
                            (short) (spec[4] == 0 && a >= 6 && a <= 8 ? 12 : 2),
                            (short) (f == 1 && hits[a] ? 1 : 0),
                            (short) -w, (short) -h, (short) w, 0,
                            (short) (-w - 8), (short) (-h - 8), (short) (w + 8), 8,
                            attack[0], attack[1], attack[2], attack[3]};
                }
            }
            sprites[s] = new Path(data, spec[0]);
        }
    }
}
