import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class CombatRulesTest {
    private Hero hero;
    private EnemyAI enemy;

    @Before
    public void level() throws Exception {
        TestDevice.startLevel();
        hero = Game.player;
        enemy = TestDevice.duel(72);
    }

    /**
     * The victim's stats[16] picks the formula and the attacker's stats[14] its variant; a hit
     * that would heal costs 1, and a zero is the attacker's miss.
     */
    @Test
    public void calcDamageFormulas() {
        enemy.stats[5] = 200;
        for (int i = 0; i < 20; i++) {
            enemy.stats[4] = 200;
            int damage = enemy.calcDamage(50, 20, hero);
            assertTrue(damage >= 25 && damage <= 35);
            assertEquals(200 - damage, enemy.stats[4]);
        }
        hero.stats[14] = 1;
        assertEquals(50, enemy.calcDamage(50, 20, hero));
        hero.stats[14] = 2;
        assertEquals(100, enemy.calcDamage(50, 20, hero));
        enemy.stats[16] = 1;
        assertEquals(10, enemy.calcDamage(50, 20, hero));
        enemy.stats[16] = 2;
        hero.stats[14] = 1;
        assertEquals(36, enemy.calcDamage(40, 20, hero));
        hero.stats[14] = 2;
        assertEquals(160, enemy.calcDamage(100, 20, hero));
        enemy.stats[16] = 0;
        hero.stats[14] = 1;
        enemy.stats[4] = 200;
        assertEquals(1, enemy.calcDamage(-5, 20, hero));
        assertEquals(199, enemy.stats[4]);
        enemy.stats[16] = 3;
        assertEquals(0, enemy.calcDamage(50, 20, hero));
        assertTrue(TestDevice.hasText(hero, "0"));
        enemy.stats[4] = 1;
        enemy.stats[16] = 0;
        enemy.calcDamage(50, 0, hero);
        assertTrue(enemy.hasFlag(Action.FLAG_DEAD));
        assertEquals(0, enemy.stats[4]);
    }

    @Test
    public void levelsStopAtTheCap() {
        hero.setLevel((short) 45, false);
        hero.stats[9] = hero.stats[37];
        assertEquals(45, hero.checkLevelUp());
        assertEquals(45, hero.stats[8]);
        assertTrue(TestDevice.hasText(hero, "已升至最高45等级"));
        hero.stats[9] = 5;
        assertEquals(-1, hero.checkLevelUp());
    }

    /**
     * Slow keeps the old speed and gives it back; poison pulses every 12 steps; stun stops the
     * hero's keys until it runs out.
     */
    @Test
    public void statusSlots() {
        enemy.stats[11] = 10;
        enemy.applySlot((byte) 0, 2, (short) 30);
        assertEquals(7, enemy.stats[11]);
        assertEquals(25, enemy.slotTimer[0]);
        TestDevice.frames(30);
        assertFalse(enemy.slotActive[0]);
        assertEquals(10, enemy.stats[11]);

        enemy.stats[4] = 100;
        enemy.applySlot((byte) 1, 3, (short) 7);
        TestDevice.frame();
        assertEquals(93, enemy.stats[4]);
        TestDevice.frames(12);
        assertEquals(86, enemy.stats[4]);

        int x = hero.attrs[8];
        hero.applySlot((byte) 2, 1, (short) 0);
        TestDevice.hold(-4, 5);
        assertEquals(x, hero.attrs[8]);
        TestDevice.frames(15);
        TestDevice.hold(-4, 5);
        assertTrue(hero.attrs[8] > x);
    }

    /**
     * A hit on the hero fills the rage bar up to its maximum and costs HP unless the shield is
     * up; the hero also gets back HP and MP every 12th tick.
     */
    @Test
    public void rageShieldAndRegeneration() {
        hero.stats[55] = 99;
        enemy.stats[12] = 40;
        enemy.stats[25] = enemy.stats[26] = 0;
        hero.takeHit(enemy);
        assertEquals(100, hero.stats[55]);
        assertTrue(hero.stats[4] < 500);
        hero.takeHit(enemy);
        assertEquals(100, hero.stats[55]);
        TestDevice.frames(20);
        hero.stats[4] = 500;
        hero.setFlag(Hero.FLAG_SHIELD);
        hero.takeHit(enemy);
        assertEquals(500, hero.stats[4]);
        hero.clearEffect(Hero.shieldEffect);
        assertFalse(hero.hasFlag(Hero.FLAG_SHIELD));
        assertTrue(TestDevice.hasText(hero, "无敌效果结束"));
        hero.stats[4] = 100;
        hero.stats[45] = 5;
        TestDevice.frames(12);
        assertEquals(105, hero.stats[4]);
    }
}
