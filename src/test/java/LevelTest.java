import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;

import org.junit.Test;

public class LevelTest {
    /**
     * 开始游戏 opens the scripted start (state 8), which hands over to play with every actor class
     * created on a free cell and drawn under the status panel, the camera following the hero.
     */
    @Test
    public void newGameReachesPlayWithTheLevelsActorsDrawn() throws Exception {
        TestDevice.start(2);
        TestDevice.press(-5);
        assertEquals(8, Game.state);
        TestDevice.frames(20);
        assertEquals(4, Game.state);
        assertSame(Game.player, Game.units[0]);
        String names = "";
        for (int i = 0; i < Game.actorCount; i++) {
            Action actor = Game.actors[i];
            names += actor.getClass().getName() + " ";
            assertEquals(0, GameMap.getCell((byte) 1, actor.attrs[8], actor.attrs[9]));
            assertTrue(actor.isActive());
        }
        assertTrue(names.matches(".*Hero .*EnemyAI .*EnemyAI .*"));
        for (String name : new String[]{"HeroSprite", "AttackSprite", "SyncUnit", "IdleUnit"}) {
            assertTrue(names.contains(name + " "));
        }
        Hero hero = Game.player;
        int[] pixel = new int[1];
        TestDevice.image.getRGB(pixel, 0, 1, hero.attrs[8] - Screen.offsetX(), hero.attrs[9] - 5 - Screen.offsetY(), 1, 1);
        assertEquals(0x3060ff, pixel[0] & 0xffffff);
        // The status panel: the full HP bar.
        TestDevice.image.getRGB(pixel, 0, 1, 30, 5, 1, 1);
        assertEquals(0xe02020, pixel[0] & 0xffffff);
        int offset = Screen.offsetX();
        TestDevice.hold(-4, 20);
        assertTrue(Screen.offsetX() > offset);
        assertEquals(hero.attrs[8] - 88, Screen.offsetX());
    }

    /**
     * A row of resource f's tile section whose stored count is zero is read as an empty row.
     */
    @Test
    public void tileRowWithCountZeroIsReadEmpty() throws Exception {
        Method read = DataLoader.class.getDeclaredMethod("readTileRows", DataInputStream.class);
        read.setAccessible(true);
        short[][] rows = (short[][]) read.invoke(null, new DataInputStream(new ByteArrayInputStream(new byte[]{0, 2, 0, 0, 0, 1, 5, -6})));
        assertEquals(0, rows[0].length);
        assertArrayEquals(new short[]{5, -6}, rows[1]);
    }
}
