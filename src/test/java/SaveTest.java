/*
 * Saves to and loads from the game's record store, which MicroEmulator keeps in memory for the
 * whole JVM, so each test first deletes it. saveInto and loadFrom reach the save and load menus by
 * key presses. dialogText reads GameMenu's private title to check the message a dialog shows.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class SaveTest {
    private static final String STORE = "XY3_RMS_GAME";

    @Before
    public void emptyStore() throws Exception {
        // The device must be installed before RecordStore can be used; deleting a store that does
        // not exist yet throws, and that is ignored.
        TestDevice.install();
        try {
            RecordStore.deleteRecordStore(STORE);
        } catch (Exception missing) {
            // none yet
        }
    }

    private static String dialogText() throws Exception {
        Field title = GameMenu.class.getDeclaredField("title");
        title.setAccessible(true);
        return (String) title.get(null);
    }

    private static void openLoadMenu() throws Exception {
        TestDevice.start(2);
        TestDevice.press(-2);
        TestDevice.press(-5);
        assertEquals(13, Game.state);
        assertEquals(13, GameMenu.curMenu);
    }

    /** # in play, then the slot's arrow and fire, saves into that slot and closes by itself. */
    private static void saveInto(int arrow) throws Exception {
        TestDevice.press(35);
        assertEquals(111, Game.state);
        assertEquals(111, GameMenu.curMenu);
        TestDevice.press(arrow);
        TestDevice.press(-5);
        assertEquals(4, Game.state);
        assertTrue(GameMenu.dialogActive);
        assertEquals(6, GameMenu.dialogMode);
        assertEquals("保存成功", dialogText());
        TestDevice.frames(25);
        assertFalse(GameMenu.dialogActive);
    }

    /** Fire in the load menu on the slot of the arrow; the checks run before the loaded game's first tick. */
    private static void loadFrom(int arrow) throws Exception {
        openLoadMenu();
        TestDevice.press(arrow);
        // Fire is pressed by hand, with one frame before the release and none after it, unlike
        // TestDevice.press.
        TestDevice.screen.keyPressed(-5);
        TestDevice.frame();
        TestDevice.screen.keyReleased(-5);
        assertEquals(4, Game.state);
    }

    /**
     * # in play saves into the chosen slot; loading each slot from the title gives back its game:
     * the hero, its bags and quick keys and the other actors as they were.
     */
    @Test
    public void saveThenLoadGivesTheGameBack() throws Exception {
        TestDevice.startLevel();
        Hero hero = Game.player;
        EnemyAI enemy = (EnemyAI) Game.actors[1];
        // Stunned and alone with the hero, as in TestDevice.duel, the enemy stands still while the
        // two saves are made.
        enemy.stats[53] = 0;
        enemy.applySlot((byte) 2, 60, (short) 0);
        TestDevice.only(enemy);
        TestDevice.place(hero, 88, 168, 3);
        TestDevice.place(enemy, 150, 168, 0);
        // With stats[9] at 25, checkLevelUp leaves stats[8] at 3, which the loaded hero must
        // match.
        hero.stats[9] = 25;
        hero.checkLevelUp();
        hero.stats[4] = 123;
        hero.addGold(321);
        hero.addDrug(2, 1);
        hero.addDrug(4, 1);
        hero.addEquipment(1);
        Hero.quickSlots[1] = 2;
        Hero.quickSlotKeys[0] = 3;
        enemy.stats[4] = 33;
        Game.killCounts[0] = 2;
        // These copies are taken right before the first save, and the loaded arrays must equal
        // them.
        short[] heroAttrs = hero.attrs.clone();
        int[] heroStats = hero.stats.clone();
        short[] enemyAttrs = enemy.attrs.clone();
        int[] enemyStats = enemy.stats.clone();
        saveInto(-4);
        // A moved hero with stats[4] at 77 goes into the other slot, so the two slots hold
        // different games.
        TestDevice.place(hero, 120, 168, 0);
        hero.stats[4] = 77;
        short[] firstAttrs = hero.attrs.clone();
        saveInto(-3);

        // The slot chosen with -3 gives back the second game, then the slot chosen with -4 the
        // first, so each load replaces the game in play.
        loadFrom(-3);
        assertTrue(Game.slotUsed[0] && Game.slotUsed[1]);
        assertEquals(77, Game.player.stats[4]);
        assertArrayEquals(firstAttrs, Game.player.attrs);

        loadFrom(-4);
        hero = Game.player;
        enemy = (EnemyAI) Game.actors[1];
        assertArrayEquals(heroAttrs, hero.attrs);
        assertArrayEquals(heroStats, hero.stats);
        assertEquals(3, hero.stats[8]);
        assertEquals(321, hero.getGold());
        assertEquals(1, hero.countDrugs(2));
        assertEquals(1, hero.getMiscOfType(4).length);
        assertEquals(1, Hero.bagEquips[0].equipId);
        assertEquals(2, Hero.quickSlots[1]);
        assertEquals(3, Hero.quickSlotKeys[0]);
        assertEquals(2, Game.killCounts[0]);
        assertArrayEquals(enemyAttrs, enemy.attrs);
        assertArrayEquals(enemyStats, enemy.stats);
        // Actors removed before saving stay removed, and the enemy's layer-2 cell holds 1 again.
        assertTrue(Game.actors[2].hasFlag(Action.FLAG_REMOVED));
        assertEquals(1, GameMap.getCell((byte) 2, 150, 168));
        // Holding down moves the loaded hero, so play goes on from the loaded state.
        TestDevice.hold(-2, 3);
        assertTrue(hero.attrs[9] > 168);
    }

    /**
     * Loading an empty slot says so and goes back to the title; a broken record says so and stays.
     */
    @Test
    public void emptyOrBrokenSlotsDoNotLoad() throws Exception {
        openLoadMenu();
        // With an empty store, fire on the first slot goes back to the title with a dialog.
        TestDevice.press(-5);
        assertEquals(2, Game.state);
        assertTrue(GameMenu.dialogActive);
        assertEquals("没有有效存档", dialogText());
        // Three frames let the dialog finish growing before the right soft key closes it.
        TestDevice.frames(3);
        TestDevice.press(-7);
        assertFalse(GameMenu.dialogActive);
        assertEquals(2, Game.state);

        // Adds one short 3-byte record, creating the store if it is missing.
        RecordStore store = RecordStore.openRecordStore(STORE, true);
        store.addRecord(new byte[]{4, 0, 0}, 0, 3);
        store.closeRecordStore();
        // The title still has the load item selected, so fire opens the load menu again.
        TestDevice.press(-5);
        assertEquals(13, Game.state);
        // Loading this record fails: the load menu stays, the error text shows and Game.player
        // stays null.
        TestDevice.press(-5);
        assertEquals(13, Game.state);
        assertEquals("存档读取错误！", dialogText());
        assertNull(Game.player);
        TestDevice.frames(3);
        // The left soft key closes this dialog, and the right soft key then leaves the load menu
        // for the title.
        TestDevice.press(-6);
        assertFalse(GameMenu.dialogActive);
        TestDevice.press(-7);
        assertEquals(2, Game.state);
    }

    /**
     * While event flag 60 is set, saving is refused with its text and nothing is written.
     */
    @Test
    public void saveIsRefusedWhileFlag60IsSet() throws Exception {
        TestDevice.startLevel();
        Game.eventFlags[60] = 1;
        TestDevice.press(35);
        // Confirming in the save menu is refused, and the menu stays open with the refusal text.
        TestDevice.press(-6);
        assertEquals(111, Game.state);
        assertEquals("当前无法保存记录！", dialogText());
        TestDevice.frames(25);
        TestDevice.press(-7);
        assertEquals(4, Game.state);
        // refreshSlots reads the store again, so both slots being unused shows that nothing was
        // written.
        Game.refreshSlots();
        assertFalse(Game.slotUsed[0] || Game.slotUsed[1]);
    }
}
