/*
 * Tests hero control through simulated keys on the level from TestDevice.startLevel, with an
 * EnemyAI placed by TestDevice.duel(72). TestDevice.press taps a key, while Screen.keyPressed and
 * keyReleased hold one over several frames. The tests cover walking into walls, the double-press
 * jump, the held-fire combo and the rewards for a kill, the skill keys with their MP, rage and
 * cooldown checks, death, and the view-mode key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class HeroTest {
    private Hero hero;
    private EnemyAI enemy;

    @Before
    public void level() throws Exception {
        TestDevice.startLevel();
        hero = Game.player;
        enemy = TestDevice.duel(72);
    }

    @Test
    public void heldArrowWalksUntilAWall() {
        TestDevice.place(hero, 24, 168, 0);
        // Holding left ten ticks from x 24 stops it in the tile [16, 24), facing 0.
        TestDevice.hold(-3, 10);
        assertEquals(0, hero.attrs[15]);
        assertTrue(hero.attrs[8] >= 16 && hero.attrs[8] < 24);
        TestDevice.hold(-2, 5);
        // Holding -2 moves it 16 pixels down, from 168 to 184.
        assertEquals(184, hero.attrs[9]);
    }

    @Test
    public void doublePressJumps() {
        TestDevice.place(hero, 56, 120, 1);
        TestDevice.press(-1);
        TestDevice.press(-1);
        // Two quick presses of up start phase 9 facing 2.
        assertEquals(9, hero.attrs[3]);
        assertEquals(2, hero.attrs[15]);
        TestDevice.frames(10);
        assertEquals(0, hero.attrs[3]);
        // After 10 frames it stands in phase 0 more than 20 pixels above where it jumped.
        assertTrue(hero.attrs[9] < 120 - 20);
    }

    @Test
    public void heldFireChainsTheComboAndKillsForExpAndLevels() {
        // 10000 HP lets the enemy survive the whole combo.
        enemy.stats[4] = 10000;
        int maxHit = 0;
        TestDevice.screen.keyPressed(-5);
        for (int i = 0; i < 40; i++) {
            TestDevice.frame();
            maxHit = Math.max(maxHit, hero.attackType);
        }
        TestDevice.screen.keyReleased(-5);
        // Held fire chains the combo up to attack move 4.
        assertEquals(4, maxHit);
        assertTrue(enemy.stats[4] < 10000);
        TestDevice.frames(20);
        // Both wait here until they are back in phase 0 before the killing hit.
        for (int i = 0; i < 60 && (enemy.attrs[3] != 0 || hero.attrs[3] != 0); i++) {
            TestDevice.frame();
        }
        // The next hit kills: 25 exp from level 1 (needs 10) carries over to level 3 with 0 left.
        TestDevice.place(enemy, 72, 168, 0);
        TestDevice.place(hero, 56, 168, 1);
        enemy.stats[4] = 1;
        // stats[9] is the exp the kill gives: 25 − 10 = 15 into level 2, and those 15 reach level
        // 3 with 0 left.
        enemy.stats[9] = 25;
        TestDevice.press(-5);
        for (int i = 0; i < 10 && !enemy.hasFlag(Action.FLAG_DEAD); i++) {
            TestDevice.frame();
        }
        assertTrue(TestDevice.hasText(hero, "升至3级"));
        TestDevice.frames(30);
        assertTrue(enemy.hasFlag(Action.FLAG_REMOVED));
        assertEquals(1, Game.killCounts[0]);
        assertEquals(3, hero.stats[8]);
        assertEquals(0, hero.stats[9]);
        assertEquals(20, hero.stats[37]);
        assertEquals(40, hero.stats[12]);
        // The map cell on layer 2 under the dead enemy reads -1 afterwards.
        assertEquals(-1, GameMap.getCell((byte) 2, 72, 168));
    }

    @Test
    public void skillKeysUseSkillsOrSayWhyNot() {
        TestDevice.place(enemy, 200, 200, 0);
        TestDevice.press(49);
        assertEquals(5, hero.attrs[3]);
        assertEquals(6, hero.attackType);
        // Skill 1 costs 30 MP; the last press below takes 165 to 135.
        assertEquals(170, hero.stats[6]);
        // While skill 1 cools down, skill 9's icon is still drawn.
        int[] icon = new int[1];
        TestDevice.image.getRGB(icon, 0, 1, 158, 190, 1, 1);
        assertEquals(0xe0e0ff, icon[0] & 0xffffff);
        TestDevice.frames(3);
        int shots = 0;
        for (int i = 0; i < Game.actorCount; i++) {
            shots += Game.actors[i] instanceof Painter ? 1 : 0;
        }
        // The skill sends out three shots.
        assertEquals(3, shots);
        TestDevice.frames(10);
        TestDevice.press(49);
        // Pressed again during its cooldown, skill 1 is refused with a message.
        assertTrue(TestDevice.hasText(hero, "技能未就绪"));
        hero.stats[6] = 0;
        // With 0 MP skill 3 (key 51) is refused, and with rage 50 skill 9 (key 57) is refused.
        TestDevice.press(51);
        assertTrue(TestDevice.hasText(hero, "魔法不足"));
        hero.stats[55] = 50;
        TestDevice.press(57);
        assertTrue(TestDevice.hasText(hero, "怒气不足"));
        hero.stats[6] = 200;
        TestDevice.press(55);
        assertEquals(8, hero.attackType);
        // Skill 7 (key 55) gives attack move 8 and costs 35: 200 becomes 165.
        assertEquals(165, hero.stats[6]);
        TestDevice.frames(10);
        // Skill 9 with a full rage bar: attack move 5, during which a held arrow shifts the hero.
        TestDevice.place(hero, 56, 120, 1);
        hero.stats[55] = 100;
        TestDevice.press(57);
        assertEquals(5, hero.attackType);
        // A full bar of 100 is spent, leaving 1.
        assertEquals(1, hero.stats[55]);
        TestDevice.screen.keyPressed(-1);
        TestDevice.frame();
        // One frame of up moves it by its stats[11] in pixels.
        assertEquals(120 - hero.stats[11], hero.attrs[9]);
        TestDevice.screen.keyReleased(-1);
        // Skill 1's cooldown of 3 s has run out.
        TestDevice.frames(20);
        TestDevice.press(49);
        assertEquals(6, hero.attackType);
        assertEquals(135, hero.stats[6]);
    }

    /**
     * Facing right, skill 1's first shots grow the actor list in the tick that its hit lands, and
     * its attack outline stands on the right, where the hit is.
     */
    @Test
    public void skillHitLandsInTheTickItsShotsAreAdded() {
        // Beyond the first step of the shots, within the reach of the hit.
        TestDevice.place(enemy, 84, 168, 0);
        int hp = enemy.stats[4];
        // The actor count before the press shows the tick in which the shots are added.
        int added = Game.actorCount;
        TestDevice.screen.keyPressed(49);
        for (int i = 0; i < 10 && Game.actorCount == added; i++) {
            TestDevice.frame();
        }
        TestDevice.screen.keyReleased(49);
        assertTrue(Game.actorCount > added);
        assertTrue(enemy.stats[4] < hp);
        int[] pixel = new int[1];
        // The point 29 right of and 28 above the hero, turned into screen coordinates through the
        // camera offsets, is drawn white.
        TestDevice.image.getRGB(pixel, 0, 1, hero.attrs[8] + 29 - Screen.offsetX(), hero.attrs[9] - 28 - Screen.offsetY(), 1, 1);
        assertEquals(0xffffff, pixel[0] & 0xffffff);
    }

    @Test
    public void heroKilledGoesBackToTheTitle() {
        hero.stats[4] = 1;
        enemy.stats[12] = 100;
        // With 1 HP, an attack of 100 kills: phase 8, then Game.state 2.
        assertTrue(hero.takeHit(enemy));
        assertEquals(8, hero.attrs[3]);
        TestDevice.frames(30);
        assertEquals(2, Game.state);
    }

    @Test
    public void viewModeKeyToggles() {
        TestDevice.press(48);
        // Key 48 switches viewMode between 0 and 1.
        assertEquals(1, Game.viewMode);
        TestDevice.press(48);
        assertEquals(0, Game.viewMode);
    }
}
