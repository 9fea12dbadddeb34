/*
 * Tests EnemyAI and the other scripted actors of the level that TestDevice.startLevel loads,
 * mostly by running frames and reading each actor's phase in attrs[3] and its pixel position in
 * attrs[8] and attrs[9]. The setup makes actor 1 the enemy, puts the hero at (56, 168), and zeroes
 * the enemy's evade and dash chances. The helpers trace, until and ready drive TestDevice.frame
 * and record what changes. The tests rely on the level's fixed actor order: 2 and 3 scripted
 * walkers, 4 a HeroSprite, 5 an AttackSprite, 6 and 7 plain units, 8 another EnemyAI.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;

public class EnemyTest {
    private Hero hero;
    private EnemyAI enemy;

    @Before
    public void level() throws Exception {
        TestDevice.startLevel();
        hero = Game.player;
        // Index 1 is taken on trust from the level layout; a different map order would break every
        // test here.
        enemy = (EnemyAI) Game.actors[1];
        TestDevice.place(hero, 56, 168, 1);
        // No evading and no dash unless a test asks for them.
        enemy.stats[53] = 0;
        enemy.stats[57] = 0;
    }

    /** The phases the actor goes through in up to limit frames, until phase end. */
    private static String trace(BaseActor actor, int end, int limit) {
        String seen = "" + actor.attrs[3];
        // The i == 0 term forces at least one frame, so a trace that starts on the end phase still
        // waits for it to be left and entered again.
        for (int i = 0; i < limit && (i == 0 || actor.attrs[3] != end); i++) {
            int before = actor.attrs[3];
            TestDevice.frame();
            // Only changes are appended: an enemy at 0 that moves through 10 and then 5 yields
            // "0,10,5", however many frames each phase lasts.
            seen += actor.attrs[3] != before ? "," + actor.attrs[3] : "";
        }
        return seen;
    }

    private static boolean until(BooleanSupplier condition, int limit) {
        // The condition is checked before each frame, so one that already holds costs no frames;
        // the result is the last check, not a timeout flag.
        for (int i = 0; i < limit && !condition.getAsBoolean(); i++) {
            TestDevice.frame();
        }
        return condition.getAsBoolean();
    }

    /** Stunned, an EnemyAI stands still and never evades. */
    private static void stun(CombatUnit unit) {
        unit.applySlot((byte) 2, 60, (short) 0);
    }

    private static boolean gone(Action actor) {
        return actor.hasFlag(Action.FLAG_REMOVED);
    }

    private static int painters() {
        // Each live shot is a Painter actor, so this count shows shots appearing and disappearing.
        int count = 0;
        for (int i = 0; i < Game.actorCount; i++) {
            count += Game.actors[i] instanceof Painter ? 1 : 0;
        }
        return count;
    }

    private void ready(int x) {
        // The enemy is left as the only actor that runs, then moved to (x, 168) facing 0 and reset
        // to phase 0 with no idle time left.
        TestDevice.only(enemy);
        TestDevice.place(enemy, x, 168, 0);
        enemy.idleTimer = 0;
        enemy.onPhase((short) 0);
    }

    @Test
    public void enemyWalksThenClosesInAndStrikesTheHero() {
        ready(200);
        // From x 200, three frames put it in phase 3 and 4 pixels nearer the hero, at 196.
        TestDevice.frames(3);
        assertEquals(3, enemy.attrs[3]);
        assertEquals(196, enemy.attrs[8]);
        // In attack range it closes in (10) until in reach, then strikes (5, variant 0 or 1).
        enemy.stats[51] = 0;
        ready(110);
        assertEquals("0,10,5", trace(enemy, 5, 30));
        assertTrue(enemy.attackType < 2);
        // 30 pixels is the width of the reach range that threeRangesReachAheadOfTheEnemy checks.
        assertTrue(enemy.attrs[8] - hero.attrs[8] <= 30);
        // The hero's phase 6 is its hit reaction; its HP starts at 500.
        assertTrue(until(() -> hero.attrs[3] == 6, 10));
        assertTrue(hero.stats[4] < 500);
        assertEquals("5,0", trace(enemy, 0, 20));
        // Back in phase 0, the cooldown is reloaded from stats[52].
        assertEquals(enemy.stats[52], enemy.actionCooldown);
    }

    @Test
    public void shooterFiresItsThirdAttackAsAProjectile() {
        // Together these three stats make the strike attackType 2 and send it out as a shot.
        enemy.stats[47] = 100;
        enemy.stats[51] = 100;
        enemy.stats[60] = 1;
        ready(150);
        assertEquals("0,10,5", trace(enemy, 5, 30));
        assertEquals(2, enemy.attackType);
        assertTrue(until(() -> painters() == 1, 5));
        // While the shot is still flying the hero keeps all 500 HP; the damage lands only as the
        // shot disappears.
        assertEquals(500, hero.stats[4]);
        assertTrue(until(() -> painters() == 0, 6));
        assertTrue(hero.stats[4] < 500);
    }

    @Test
    public void enemyIsHitAndFallsOnlyOnTheHeavyHit() {
        ready(76);
        // Stunned, it cannot evade, so takeHit always connects; 1000 HP keeps both hits from
        // killing it.
        stun(enemy);
        enemy.stats[4] = enemy.stats[5] = 1000;
        assertTrue(enemy.takeHit(hero));
        assertEquals(1, enemy.comboCount);
        assertTrue(enemy.stats[4] < 1000);
        assertEquals("6,0", trace(enemy, 0, 30));
        // The hero's fourth combo frame knocks down: 6, then falling 12 and 13.
        hero.setAnimFrame((short) 18);
        assertTrue(enemy.takeHit(hero));
        assertEquals("6,12,13,0", trace(enemy, 0, 60));
    }

    @Test
    public void enemyGuardsAndCountersThenDashes() {
        ready(76);
        // A large idleTimer keeps it from starting an attack of its own, so the press of -5, the
        // fire key, meets a guard.
        enemy.idleTimer = 100;
        enemy.stats[53] = 100;
        enemy.stats[54] = 100;
        TestDevice.press(-5);
        TestDevice.frames(3);
        // The guarded hit costs nothing: HP stays at its 120.
        assertEquals(120, enemy.stats[4]);
        assertTrue(TestDevice.hasText(enemy, "防御"));
        assertEquals("7,5", trace(enemy, 5, 20));
        // The counter after guarding (7, then 5) moves it right, away from the hero at 56.
        assertTrue(enemy.attrs[8] > 76);
        assertEquals(0, enemy.attackType);
        // Seen but not in reach, stats[57] of 100 picks the dash (14) at the hero.
        enemy.stats[57] = 100;
        // At 106 it is 50 pixels away: outside the 30-pixel reach, inside the 96-pixel sight.
        ready(106);
        assertEquals("0,14", trace(enemy, 14, 10));
        int x = enemy.attrs[8];
        assertEquals("14,0", trace(enemy, 0, 20));
        // The dash moves it left, toward the hero.
        assertTrue(enemy.attrs[8] < x);
        assertEquals(2, enemy.stats[11]);
    }

    @Test
    public void heroProjectileHitSendsTheEnemyToDying() {
        ready(136);
        stun(enemy);
        enemy.stats[4] = 1;
        // A shot from the hero that the stunned enemy with 1 HP cannot dodge; phase 8 is dying.
        Painter.emit(null, 20, (short) 0, 7, 6, (short) 72, (short) 160, 0, 0, 0, 8, 50, hero, false);
        assertTrue(until(() -> enemy.attrs[3] == 8, 10));
    }

    @Test
    public void heroSpriteFiresItsFanWhileTheHeroStandsInItsBounds() {
        HeroSprite shooter = (HeroSprite) Game.actors[4];
        TestDevice.only(shooter);
        TestDevice.frames(3);
        // With the hero outside its bounds it stays in phase 0.
        assertEquals(0, shooter.attrs[3]);
        // Without stats[51] it attacks (5) but fires nothing.
        shooter.stats[51] = 0;
        TestDevice.place(hero, 340, 152, 0);
        TestDevice.frames(4);
        assertEquals(5, shooter.attrs[3]);
        assertEquals(0, painters());
        shooter.stats[51] = 1;
        assertTrue(until(() -> painters() > 0, 4));
        assertEquals(3, painters());
        // Fanned around its facing (left): one down, one level, one up.
        int n = Game.actorCount;
        // The newest three actors are the shots, added in order of falling y.
        assertTrue(Game.actors[n - 3].attrs[9] > Game.actors[n - 2].attrs[9]);
        assertTrue(Game.actors[n - 2].attrs[9] > Game.actors[n - 1].attrs[9]);
    }

    @Test
    public void switchTriggersOnFiveInsideItsBoundsThenEndsWithKill() {
        AttackSprite trigger = (AttackSprite) Game.actors[5];
        TestDevice.only(trigger);
        // Key 53 does nothing while the hero is outside the trigger's bounds.
        TestDevice.press(53);
        assertEquals(0, trigger.attrs[3]);
        TestDevice.place(hero, 60, 264, 0);
        TestDevice.press(53);
        assertEquals("6,8", trace(trigger, 8, 20));
        assertTrue(until(() -> gone(trigger), 20));
        // It ends removed with KILL set and DONE clear.
        assertTrue(trigger.hasFlag(Action.KILL));
        assertFalse(trigger.hasFlag(Action.DONE));
    }

    @Test
    public void syncUnitFacesTheHeroAndIdleUnitStandsStill() {
        Action sync = Game.actors[6];
        short[] still = Game.actors[7].attrs.clone();
        TestDevice.place(hero, 200, 168, 0);
        TestDevice.frame();
        // attrs[7] turns to 3 with the hero to the right at 200 and to 4 with the hero back at 56.
        assertEquals(3, sync.attrs[7]);
        TestDevice.place(hero, 56, 168, 0);
        TestDevice.frame();
        assertEquals(4, sync.attrs[7]);
        TestDevice.frames(10);
        // Over these eleven frames actor 7's attrs do not change at all.
        assertArrayEquals(still, Game.actors[7].attrs);
    }

    @Test
    public void scriptedUnitsWaitForViewThenForEachOther() {
        EnemyAI walker = (EnemyAI) Game.actors[2];
        EnemyAI follower = (EnemyAI) Game.actors[3];
        TestDevice.only(walker, follower);
        TestDevice.place(walker, 296, 72, 0);
        TestDevice.place(follower, 296, 248, 0);
        stun(walker);
        stun(follower);
        // With the hero out of view neither script finishes.
        TestDevice.frames(5);
        assertFalse(walker.finished || follower.finished);
        // In view, the walker walks its path to tile (14, 13); once it is there, the follower its route (9).
        TestDevice.place(hero, 344, 150, 0);
        // followed stays true once set, so from the first frame the follower is in phase 9 the
        // walker must already be done and on tile (14, 13); a shift of 4 turns a pixel coordinate
        // into a 16-pixel tile index.
        boolean followed = false;
        for (int i = 0; i < 200; i++) {
            TestDevice.frame();
            followed |= follower.attrs[3] == 9;
            assertTrue(!followed || walker.hasFlag(Action.FLAG_SCRIPT_DONE) && walker.attrs[8] >> 4 == 14 && walker.attrs[9] >> 4 == 13);
        }
        assertEquals(14, walker.attrs[8] >> 4);
        assertEquals(13, walker.attrs[9] >> 4);
        assertTrue(followed);
    }

    @Test
    public void evadeChanceDependsOnWhereTheHeroStands() {
        // 32 pixels right of the hero; direction 0 faces the hero and 1 turns the back.
        TestDevice.place(enemy, 88, 168, 0);
        // Facing the hero: stats[53]; back turned: a third; side on: two thirds. An evade faces the hero.
        assertTrue(evades(0, 100));
        // Under the fractions above, 300 for the back and 150 for the side both work out to 100,
        // while 2 for the back falls short.
        assertTrue(evades(1, 300));
        assertEquals(0, enemy.attrs[15]);
        assertFalse(evades(1, 2));
        assertTrue(evades(2, 150));
        assertFalse(evades(3, 1));
        stun(enemy);
        // Even facing the hero with 100, a stunned enemy takes the hit.
        assertFalse(evades(0, 100));
    }

    private boolean evades(int direction, int chance) {
        enemy.onPhase((short) 0);
        enemy.setDirection((short) direction);
        enemy.stats[53] = chance;
        // An evade is a refused hit with the enemy in phase 7; the phase is reset first so an
        // earlier evade does not count.
        return !enemy.takeHit(hero) && enemy.attrs[3] == 7;
    }

    @Test
    public void threeRangesReachAheadOfTheEnemy() {
        // Facing 0 (left), so all ranges lie on the negative-x side.
        TestDevice.place(enemy, 200, 168, 0);
        // {dx, dy, attack (56 x 16), reach (30 x 12), sight (96 x 40)}
        int[][] cases = {{-30, 0, 1, 1, 1}, {-31, 0, 1, 0, 1}, {-20, -13, 1, 0, 1}, {-56, 16, 1, 0, 1},
                {-57, 0, 0, 0, 1}, {-40, 17, 0, 0, 1}, {-97, 0, 0, 0, 0}, {-60, 41, 0, 0, 0},
                {10, 0, 0, 0, 0}, {0, 0, 1, 1, 1}};
        for (int[] c : cases) {
            hero.setPosition(200 + c[0], 168 + c[1]);
            String where = c[0] + "," + c[1];
            assertEquals(where, c[2] == 1, enemy.inAttackRange());
            assertEquals(where, c[3] == 1, enemy.inReachRange());
            assertEquals(where, c[4] == 1, enemy.inSightRange());
        }
    }

    @Test
    public void triggerTypesStartTheScript() {
        assertEquals(1, finishedAfter(0, 0, 0, 1));
        // 1: once unit 1 (an EnemyAI, kind 98) walks, after stats[39] ticks.
        Game.actors[1].onPhase((short) 0);
        // Unit 1 idling in phase 0 never meets trigger 1; in phase 3 the trigger fires, and with
        // delay 2 the script finishes on call 3.
        assertEquals(-1, finishedAfter(1, 2, 1, 5));
        Game.actors[1].onPhase((short) 3);
        assertEquals(3, finishedAfter(1, 2, 1, 5));
        // 2: in view; 3: once unit 2 is done; 4: after stats[39] ticks, 0 never; 5: once switch 3 is set; 6: never.
        assertEquals(1, finishedAfter(2, 0, 0, 1));
        assertEquals(-1, finishedAfter(3, 0, 2, 5));
        Game.actors[2].setFlag(Action.FLAG_TRIGGER);
        assertEquals(1, finishedAfter(3, 0, 2, 1));
        // A delay of 3 finishes on call 4, one call after the delay ends.
        assertEquals(4, finishedAfter(4, 3, 0, 10));
        // The delay's end starts the move: with nothing to walk, the script is done a call later.
        EnemyAI delayed = copy(4, 3, 0);
        for (int i = 0; i < 5; i++) {
            delayed.updateScript();
        }
        assertTrue(delayed.hasFlag(Action.FLAG_SCRIPT_DONE));
        assertEquals(-1, finishedAfter(4, 0, 0, 10));
        assertEquals(-1, finishedAfter(5, 3, 0, 5));
        // Trigger 5 waits until switchStates[3] is 0 and then finishes on the first call.
        Game.switchStates[3] = 0;
        assertEquals(1, finishedAfter(5, 3, 0, 1));
        assertEquals(-1, finishedAfter(6, 0, 0, 10));
        // A pending animation (stats[42]) ends once drawn to its last tick; then, stats[38] being 1, the script is done.
        EnemyAI unit = copy(0, 0, 0);
        unit.stats[42] = 9;
        for (int i = 0; i < 10; i++) {
            unit.postUpdate();
        }
        // Without render calls the pending animation never reaches its last tick, so the unit is
        // left moving and the script stays open.
        assertTrue(unit.hasFlag(Action.FLAG_MOVE));
        assertFalse(unit.hasFlag(Action.FLAG_SCRIPT_DONE));
        // Rendering from frame 0 lets the animation advance; it takes at least five ticks.
        unit.setFrame((short) 0);
        int ticks = 0;
        for (; ticks < 10 && !unit.hasFlag(Action.FLAG_SCRIPT_DONE); ticks++) {
            unit.render(TestDevice.graphics, 0, 0);
            unit.postUpdate();
        }
        assertTrue(unit.hasFlag(Action.FLAG_SCRIPT_DONE));
        assertTrue(ticks >= 5);
    }

    /** A fresh copy of unit 3 with the given trigger and no route. */
    private static EnemyAI copy(int type, int delay, int other) {
        EnemyAI unit = new EnemyAI();
        unit.attrs = Game.actors[3].attrs.clone();
        // Only trigger 2, the one that waits to be in view, gets the x nearer the hero's side of
        // the map.
        unit.setPosition(type == 2 ? 100 : 300, 100);
        unit.init();
        unit.stats[37] = type;
        unit.stats[39] = delay;
        unit.stats[40] = other;
        unit.stats[45] = -1;
        return unit;
    }

    /** The updateScript call that finished the copy, or -1. */
    private static int finishedAfter(int type, int delay, int other, int calls) {
        EnemyAI unit = copy(type, delay, other);
        for (int i = 1; i <= calls; i++) {
            unit.updateScript();
            if (unit.finished) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each segment of the route is walked as many times as its repeat count: the square three
     * times, then the two tiles down twice.
     */
    @Test
    public void routeGoesRoundItsSquareThenOnAsOftenAsItsCountsSay() {
        EnemyAI unit = (EnemyAI) Game.actors[3];
        TestDevice.only(unit);
        TestDevice.place(unit, 296, 200, 0);
        stun(unit);
        unit.stats[37] = 0;
        // The route tables are static and shared with every other test, so the counts are put back
        // in finally.
        Routes.routes[0][0][1] = 3;
        Routes.routes[0][1][1] = 2;
        String tiles = "";
        try {
            TestDevice.frame();
            for (int i = 0; i < 400 && unit.attrs[3] == 9; i++) {
                String tile = (unit.attrs[8] >> 4) + "," + (unit.attrs[9] >> 4) + " ";
                // A tile is written only when it differs from the last one written.
                tiles += tiles.endsWith(tile) ? "" : tile;
                TestDevice.frame();
            }
        } finally {
            Routes.routes[0][0][1] = 2;
            Routes.routes[0][1][1] = 1;
        }
        // From tile (18, 12), offset table 0 walks two tiles left, up, right and down, back to
        // (18, 12); table 1 then adds two tiles down each time: three laps and then 13 to 16.
        String lap = "17,12 16,12 16,11 16,10 17,10 18,10 18,11 18,12 ";
        assertEquals("18,12 " + lap + lap + lap + "18,13 18,14 18,15 18,16 ", tiles);
        assertEquals(-1, unit.stats[45]);
    }

    @Test
    public void projectileSparesItsSideAndEndsAtAWallOffTheMapOrWithItsLife() {
        EnemyAI other = (EnemyAI) Game.actors[8];
        TestDevice.only(other);
        TestDevice.place(other, 184, 104, 0);
        stun(other);
        // Shot own is the enemy's, so it passes the other EnemyAI in its way; shots wall and off
        // are the hero's.
        Painter own = Painter.emit(null, 6, (short) 2, 47, -1, (short) 152, (short) 96, 0, 0, 0, 8, 50, enemy, false);
        Painter wall = Painter.emit(null, 20, (short) 0, 7, 6, (short) 40, (short) 100, 0, 0, 128, 8, 50, hero, false);
        Painter off = Painter.emit(null, 20, (short) 0, 7, 6, (short) 20, (short) 60, 0, 0, 128, 24, 50, hero, false);
        TestDevice.frame();
        // Shot off, fired at the map edge, is gone after one frame.
        assertTrue(gone(off));
        TestDevice.frames(2);
        assertFalse(gone(wall));
        TestDevice.frame();
        // Shot wall lasts three frames and is gone on the fourth.
        assertTrue(gone(wall));
        TestDevice.frame();
        assertFalse(gone(own));
        TestDevice.frame();
        assertTrue(gone(own));
        assertEquals(200, own.attrs[8]);
        // Shot own ends on the fifth frame at x 200, and the other unit keeps its 120 HP.
        assertEquals(120, other.stats[4]);
    }
}
