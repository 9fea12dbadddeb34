import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class DropTest {
    private Hero hero;
    private EnemyAI enemy;

    @Before
    public void level() throws Exception {
        TestDevice.startLevel();
        hero = Game.player;
        enemy = TestDevice.duel(120);
    }

    private static int[] pixels(int x, int y, int width, int height) {
        int[] pixels = new int[width * height];
        TestDevice.image.getRGB(pixels, 0, width, x, y, width, height);
        return pixels;
    }

    /**
     * A killed enemy leaves its drops on its tile; walking onto them fills the bag.
     */
    @Test
    public void killedEnemyDropsWhatTheHeroWalksOnto() {
        enemy.stats[34] = 100;
        enemy.stats[36] = 100;
        enemy.stats[4] = 1;
        hero.stats[12] = 1000;
        assertTrue(enemy.takeHit(hero));
        for (int i = 0; i < 40 && !enemy.hasFlag(Action.FLAG_REMOVED); i++) {
            TestDevice.frame();
        }
        int[] kinds = new int[3];
        for (int i = 0; i < Game.actorCount; i++) {
            if (Game.actors[i] instanceof Spawner) {
                kinds[Game.actors[i].attrs[7]]++;
                assertEquals(113, Game.actors[i].attrs[8]);
                assertEquals(161, Game.actors[i].attrs[9]);
            }
        }
        assertEquals(Arrays.toString(new int[]{1, 1, enemy.stats[31]}), Arrays.toString(kinds));
        assertEquals(0, hero.countDrugs(enemy.stats[35]));
        TestDevice.hold(-4, 20);
        assertEquals(1, hero.countDrugs(enemy.stats[35]));
        assertEquals(enemy.stats[33], Hero.bagEquips[0].equipId);
        assertTrue(hero.getGold() > 0);
        for (int i = 0; i < Game.actorCount; i++) {
            assertFalse(Game.actors[i] instanceof Spawner);
        }
    }

    /**
     * A quick slot shows its drug's icon with the bag's count, shaded while the count is 0.
     */
    @Test
    public void quickSlotsShowBagCountsShadedAtZero() {
        // A new game's quick slots hold no drug until one is set.
        TestDevice.frame();
        int[] empty = pixels(120, 194, 1, 1);
        Hero.quickSlots[0] = 0;
        TestDevice.frame();
        assertFalse(Arrays.equals(empty, pixels(120, 194, 1, 1)));
        assertTrue((pixels(120, 194, 1, 1)[0] & 0xff) < 0x80);
        hero.addDrug(0, 1);
        TestDevice.frame();
        assertEquals(0x40c0ff, pixels(120, 194, 1, 1)[0] & 0xffffff);
        int[] one = pixels(106, 189, 18, 10);
        hero.addDrug(0, 1);
        TestDevice.frame();
        assertFalse(Arrays.equals(one, pixels(106, 189, 18, 10)));
    }

    /**
     * useDrug raises HP (up to its maximum), MP or attack and counts blood fragments: the fourth
     * adds 100 to the maximum HP and refills it. A type it does not use changes nothing.
     */
    @Test
    public void useDrugAppliesEachStatTypeAndFragments() {
        hero.stats[4] = 300;
        hero.stats[6] = 0;
        hero.useDrug(Drug.produceDrug(0));
        hero.useDrug(Drug.produceDrug(1));
        assertEquals(400, hero.stats[4]);
        assertEquals(50, hero.stats[6]);
        assertTrue(TestDevice.hasText(hero, "气血+ 100") && TestDevice.hasText(hero, "魔法+ 50"));
        hero.stats[4] = 480;
        hero.useDrug(Drug.produceDrug(0));
        assertEquals(500, hero.stats[4]);
        int attack = hero.stats[12];
        hero.useDrug(Drug.produceDrug(2));
        assertEquals(attack + 5, hero.stats[12]);
        assertTrue(TestDevice.hasText(hero, "攻击+ 5"));
        hero.stats[4] = 100;
        for (int i = 1; i <= 3; i++) {
            hero.useDrug(Drug.produceDrug(3));
            assertEquals(i, hero.stats[57]);
        }
        assertTrue(TestDevice.hasText(hero, "血之碎片+ 3/4"));
        assertEquals(100, hero.stats[4]);
        hero.useDrug(Drug.produceDrug(3));
        assertEquals(0, hero.stats[57]);
        assertEquals(600, hero.stats[5]);
        assertEquals(600, hero.stats[4]);
        assertEquals(2, hero.useDrug(Drug.produceDrug(4)));
        assertEquals(600, hero.stats[4]);
    }

    /**
     * Drugs go into bagDrugs, quest items into bagMisc; a full bag refuses with 没有空间了!, and its
     * drop lies until the hero steps onto it again with room.
     */
    @Test
    public void bagsSortDrugsAndRefuseWhenFull() {
        assertTrue(hero.addDrug(0, 1));
        assertTrue(hero.addDrug(4, 1));
        assertEquals(0, Hero.bagDrugs[0].drugId);
        assertEquals(0, Hero.bagDrugs[0].bagIndex);
        assertNull(Hero.bagDrugs[1]);
        assertEquals(1, hero.getMiscOfType(4).length);
        assertEquals(0, hero.countDrugs(4));
        // A full drug bag still takes quest items into bagMisc.
        while (hero.countFreeSlots(Hero.bagDrugs) > 0) {
            hero.addDrug(0, 1);
        }
        for (int i = 1; i < Hero.bagMisc.length; i++) {
            assertTrue(hero.addDrug(4, 1));
        }
        assertFalse(hero.addDrug(4, 1));
        assertTrue(TestDevice.hasText(hero, "没有空间了!"));
        for (int i = 0; i < Hero.bagEquips.length; i++) {
            assertTrue(hero.addEquipment(i % Equipment.names.length));
        }
        hero.floatTexts.removeAllElements();
        Spawner drop = Spawner.create((byte) 1, 2);
        drop.setPosition(80, 168);
        TestDevice.hold(-4, 3);
        assertTrue(TestDevice.hasText(hero, "没有空间了!"));
        assertFalse(drop.hasFlag(Action.FLAG_REMOVED));
        Hero.bagEquips[5] = null;
        TestDevice.hold(-3, 6);
        TestDevice.hold(-4, 6);
        assertTrue(drop.hasFlag(Action.FLAG_REMOVED));
        assertEquals(2, Hero.bagEquips[5].equipId);
        assertEquals(5, Hero.bagEquips[5].slot);
    }

    @Test
    public void goldStaysWithin0And999999() {
        assertTrue(hero.addGold(999990));
        hero.addGold(50);
        assertEquals(999999, hero.getGold());
        hero.addGold(-2000000);
        assertEquals(0, hero.getGold());
    }
}
