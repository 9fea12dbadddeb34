/*
 * Drives the in-play menu, its help pages, the confirm dialog and GameMenu.navigate, each test
 * starting in a fresh level with only the hero left. Most tests press MIDP key codes through
 * TestDevice and check Game.state, GameMenu fields or the painted image, while navigate sets
 * KeyInput bits for a single tick.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    @Before
    public void play() throws Exception {
        TestDevice.startLevel();
        TestDevice.only();
        // saveMenuState is static and keeps its selection between tests, so it is put back on the
        // first entry.
        GameMenu.saveMenuState[GameMenu.cursor] = 0;
    }

    /**
     * Copies the whole 176x208 image so two frames can be compared pixel by pixel.
     */
    private static int[] screen() {
        int[] pixels = new int[176 * 208];
        TestDevice.image.getRGB(pixels, 0, 176, 0, 0, 176, 208);
        return pixels;
    }

    // navigate in a tick with the given key bits pressed: {result, selection}
    private static int[] navigate(byte[] table, int keys) {
        // KeyInput is cleared before the bits are set and again after the call, so each call sees
        // only its own keys in one update.
        KeyInput.reset();
        KeyInput.keyState = keys;
        KeyInput.update();
        int result = GameMenu.navigate(table);
        KeyInput.reset();
        return new int[]{result, table[GameMenu.cursor]};
    }

    /**
     * The left soft key opens the menu: 继续游戏 resumes, 帮助 shows the help until the right soft
     * key, 返回主菜单 asks (取消 stays) and resets to the title; a new game then starts afresh.
     */
    @Test
    public void menuHelpAndReturnToTitle() {
        Hero old = Game.player;
        old.addGold(50);
        old.addDrug(0, 1);
        TestDevice.press(-6);
        assertEquals(17, Game.state);
        assertEquals(15, GameMenu.curMenu);
        TestDevice.press(-5);
        assertEquals(4, Game.state);
        TestDevice.hold(-4, 5);
        assertTrue(old.attrs[8] > 56);
        TestDevice.press(-6);
        TestDevice.press(-2);
        TestDevice.press(-5);
        assertEquals(40, Game.state);
        TestDevice.press(-7);
        assertEquals(17, Game.state);
        assertEquals(15, GameMenu.curMenu);
        // The menu still has 帮助 selected, so one more down reaches 返回主菜单, whose fire opens dialog
        // mode 5.
        TestDevice.press(-2);
        TestDevice.press(-5);
        assertTrue(GameMenu.dialogActive);
        assertEquals(5, GameMenu.dialogMode);
        // Five frames let the dialog finish growing, since a growing dialog ignores keys; 取消 then
        // keeps the menu and the same hero.
        TestDevice.frames(5);
        TestDevice.press(-7);
        assertFalse(GameMenu.dialogActive);
        assertEquals(17, Game.state);
        assertEquals(old, Game.player);
        TestDevice.press(-5);
        TestDevice.frames(5);
        TestDevice.press(-6);
        assertEquals(2, Game.state);
        assertNull(Game.player);
        TestDevice.press(-5);
        TestDevice.frames(20);
        assertEquals(4, Game.state);
        assertTrue(Game.player != old);
        // The new hero is back at x 56 with none of the old hero's gold or drug.
        assertEquals(56, Game.player.attrs[8]);
        assertEquals(0, Game.player.getGold());
        assertEquals(0, Game.player.countDrugs(0));
    }

    /**
     * Up/down (table[2] 1) or left/right (0) move and wrap; the other axis only reports; fire and
     * the left soft key confirm, the right soft key cancels.
     */
    @Test
    public void navigateWrapsOnItsAxisAndReportsKeys() {
        byte[] table = new byte[3];
        // Three items on the up/down axis with the selection at 0: bit 1 moves back and wraps 0 to
        // 2, bit 2 moves forward, 2 to 0 and then to 1, and bits 4 and 8 on the other axis only
        // report -7 and -6.
        GameMenu.setBounds(table, 3, 1);
        assertArrayEquals(new int[]{-3, 0}, navigate(table, 0));
        assertArrayEquals(new int[]{-4, 2}, navigate(table, 1));
        assertArrayEquals(new int[]{-5, 0}, navigate(table, 2));
        assertArrayEquals(new int[]{-5, 1}, navigate(table, 2));
        assertArrayEquals(new int[]{-7, 1}, navigate(table, 4));
        assertArrayEquals(new int[]{-6, 1}, navigate(table, 8));
        // 16384 and 4096 both confirm with -1 and 8192 cancels with -2, and none of them moves the
        // selection.
        assertArrayEquals(new int[]{-1, 1}, navigate(table, 16384));
        assertArrayEquals(new int[]{-1, 1}, navigate(table, 4096));
        assertArrayEquals(new int[]{-2, 1}, navigate(table, 8192));
        // With two items across, bits 4 and 8 now move the selection, 0 to 1 and back to 0, while
        // bits 1 and 2 only report.
        GameMenu.setBounds(table, 2, 0);
        table[GameMenu.cursor] = 0;
        assertArrayEquals(new int[]{-7, 1}, navigate(table, 4));
        assertArrayEquals(new int[]{-6, 0}, navigate(table, 8));
        assertArrayEquals(new int[]{-4, 0}, navigate(table, 1));
        assertArrayEquals(new int[]{-5, 0}, navigate(table, 2));
        // Confirm wins over a move in the same tick.
        assertArrayEquals(new int[]{-1, 1}, navigate(table, 8 | 16384));
    }

    /**
     * A growing dialog ignores keys.
     */
    @Test
    public void growingDialogIgnoresKeys() throws Exception {
        TestDevice.start(2);
        GameMenu.showDialog("?", "确定", "取消", 0);
        // Pressed at once, the left soft key is ignored while the dialog grows; after three more
        // frames the same key closes it.
        TestDevice.press(-6);
        assertTrue(GameMenu.dialogActive);
        TestDevice.frames(3);
        TestDevice.press(-6);
        assertFalse(GameMenu.dialogActive);
    }

    /**
     * The help's arrow and number keys turn one page a press, stopping at both ends.
     */
    @Test
    public void helpPagesTurnAndStopAtTheEnds() {
        TestDevice.press(-6);
        TestDevice.press(-2);
        TestDevice.press(-5);
        int[] first = screen();
        // Each forward key (right, down, 6, 8) must change the page, and its partner (left, up, 4,
        // 2) must bring back the first page exactly.
        int[] forward = {-4, -2, 54, 56};
        int[] back = {-3, -1, 52, 50};
        for (int i = 0; i < forward.length; i++) {
            TestDevice.press(forward[i]);
            assertFalse(Arrays.equals(first, screen()));
            TestDevice.press(back[i]);
            assertArrayEquals(first, screen());
        }
        TestDevice.press(-1);
        assertArrayEquals(first, screen());
        int[] last = first;
        int pages = 0;
        // Right is pressed until a press leaves the screen unchanged; pages counts the presses
        // that turned a page, and the cap of 20 ends the loop if the help never stops.
        for (TestDevice.press(-4); !Arrays.equals(last, screen()) && pages < 20; TestDevice.press(-4)) {
            last = screen();
            pages++;
        }
        assertTrue(pages >= 1 && pages < 20);
        // Left from the last page changes the image, so the stop came from the end of the help
        // while the help is still shown.
        TestDevice.press(-3);
        assertFalse(Arrays.equals(last, screen()));
        assertEquals(40, Game.state);
        TestDevice.press(-7);
        assertEquals(17, Game.state);
    }
}
