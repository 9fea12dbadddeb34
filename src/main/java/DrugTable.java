/**
 * The tables of drugs, status effects and skills.
 */
public final class DrugTable {
    /**
     * Drug columns: 0 type, 1 qi fragment, 2 attack+, 3 defence+, 4 HP+, 5 MP+, 6 exp+, 7 skill up,
     * 8 duration, 9 amount, 10 icon, 11 quest item (1 goes to the misc bag), 12 blood fragment.
     */
    public static final short[][] stats = {
            {0, 0, 0, 0, 100, 0, 0, 0, 0, 1, 0, 0, 0},
            {0, 0, 0, 0, 0, 50, 0, 0, 0, 1, 1, 0, 0},
            {1, 0, 5, 0, 0, 0, 0, 0, 0, 1, 2, 0, 0},
            {7, 0, 0, 0, 0, 0, 0, 0, 0, 1, 3, 0, 1},
            {8, 0, 0, 0, 0, 0, 0, 0, 0, 1, 4, 1, 0}};
    public static final String[] names = {"金创药", "回气丹", "大力丸", "血之碎片", "信物"};
    /**
     * The stats index that each drug column adds to, -1 for none.
     */
    public static final short[] statTypes = {-1, 58, 12, 13, 4, 6, 9, -1, -1, -1, -1, -1, 57};
    /**
     * Per status slot and level: {power, duration in seconds}. Slots 0 slow, 1 poison, 2 stun; rows
     * 3 to 5 are what a victim's levels add to them.
     */
    public static final short[][][] statusTable = {
            {{30, 2}, {40, 3}, {50, 4}},
            {{5, 3}, {8, 4}, {12, 5}},
            {{0, 1}, {0, 2}, {0, 3}},
            {{5, 1}, {10, 1}, {15, 2}},
            {{2, 1}, {4, 1}, {6, 2}},
            {{0, 1}, {0, 1}, {0, 2}}};
    /**
     * The hero's status levels, as statusTable's first three rows.
     */
    public static final short[][][] levelValues = {
            {{20, 2}, {30, 3}, {40, 4}},
            {{6, 3}, {10, 4}, {14, 5}},
            {{0, 1}, {0, 2}, {0, 2}}};
    /**
     * Per skill: column 11 power, 12 MP cost, 13 cooldown in seconds.
     */
    private static final short[][] skills = {
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 40, 30, 3},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 60, 40, 4},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 50, 35, 5},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 90, 0, 8}};
    /**
     * Per skill: {level from 0, unlocked}. Saved with the hero.
     */
    public static short[][] levelData;

    static {
        reset();
    }

    public static final void reset() {
        levelData = new short[][]{{0, 1}, {0, 1}, {0, 1}, {0, 1}};
    }

    public static final boolean skillUnlocked(int skill) {
        return levelData[skill][1] != 0;
    }

    public static final int skillLevel(int skill) {
        return levelData[skill][0];
    }

    public static final int skillCost(int skill) {
        return skills[skill][12];
    }

    public static final int skillValue(int skill, int column) {
        return skills[skill][column];
    }
}
