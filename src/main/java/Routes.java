/**
 * Routes for ScriptedSprite.beginMove/stepMove. routes[route][segment] is {offset table, repeat
 * count, walking animation}; offsets[table] holds (x, y) steps, each from the centre of the tile
 * that the unit reached last; pair 0 is never walked.
 */
public final class Routes {
    public static final short[][][] routes = {
            {{0, 2, 3}, {1, 1, 4}}};
    public static final short[][] offsets = {
            {0, 0, -32, 0, 0, -32, 32, 0, 0, 32},
            {0, 0, 0, 32, 0, 0}};
}
