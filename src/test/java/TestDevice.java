import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Installs MicroEmulator's device without a window, once per JVM, and runs the game the way the
 * Screen's loop does: a tick, then a paint into a 176x208 image.
 */
public final class TestDevice {
    public static Screen screen;
    public static Image image;
    public static Graphics graphics;
    private static boolean installed;

    public static synchronized void install() throws Exception {
        if (installed) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent display = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return display;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                return TestDevice.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        new Common(context).setRecordStoreManager(new MemoryRecordStoreManager());
        DeviceFactory.setDevice(DeviceImpl.create(context, TestDevice.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION,
                J2SEDevice.class));
        MIDletBridge.setCurrentMIDlet(new CMIDlet());
        launch();
        image = Image.createImage(176, 208);
        graphics = image.getGraphics();
        installed = true;
    }

    /**
     * Starts the game as MicroEmulator does, through CMIDlet.startApp, and stops the Screen's own
     * loop so that the tests run its ticks.
     */
    public static void launch() throws Exception {
        resetMenus();
        Screen.current = null;
        CMIDlet.instance.startApp();
        screen = Screen.current;
        screen.running = false;
        // MicroEmulator shows the Screen and paints it on its event thread: wait for that paint,
        // which is queued behind the showing.
        CountDownLatch painted = new CountDownLatch(1);
        Display display = Display.getDisplay(CMIDlet.instance);
        display.callSerially(() -> display.callSerially(painted::countDown));
        painted.await(5, TimeUnit.SECONDS);
    }

    private static void resetMenus() throws Exception {
        // The title's cursor outlives a test: put it back on 开始游戏.
        java.lang.reflect.Field title = Game.class.getDeclaredField("titleState");
        title.setAccessible(true);
        ((byte[]) title.get(null))[GameMenu.cursor] = 0;
        GameMenu.dialogActive = false;
    }

    /**
     * Installs the device and starts the game at the given state.
     */
    public static void start(int state) throws Exception {
        install();
        resetMenus();
        Game.resetGame();
        Game.setState((byte) state);
    }

    /**
     * Starts a new game from the title menu and plays until the script hands over to play.
     */
    public static void startLevel() throws Exception {
        start(2);
        press(-5);
        frames(20);
    }

    /**
     * Moves a unit to (x, y) with its own layer-2 mark, facing direction.
     */
    public static void place(CombatUnit unit, int x, int y, int direction) {
        unit.moveBy((short) x, (short) y);
        unit.setDirection((short) direction);
    }

    /**
     * The hero at (56, 168) facing right and enemy 1 at (x, 168) facing it, stunned so that it
     * stands still, never evading, alone with the hero.
     */
    public static EnemyAI duel(int x) {
        EnemyAI enemy = (EnemyAI) Game.actors[1];
        place(Game.player, 56, 168, 1);
        place(enemy, x, 168, 0);
        enemy.stats[53] = 0;
        enemy.applySlot((byte) 2, 60, (short) 0);
        only(enemy);
        return enemy;
    }

    /**
     * Takes every actor but the hero and the given ones out of the level.
     */
    public static void only(Action... kept) {
        for (int i = 1; i < Game.actorCount; i++) {
            boolean keep = false;
            for (Action actor : kept) {
                keep |= actor == Game.actors[i];
            }
            if (!keep) {
                Game.actors[i].setFlag(Action.FLAG_REMOVED);
                GameMap.setCell((byte) 2, Game.actors[i].attrs[8], Game.actors[i].attrs[9], (byte) -1);
            }
        }
    }

    public static boolean hasText(CombatUnit unit, String text) {
        for (int i = 0; i < unit.floatTexts.size(); i++) {
            if (((String[]) unit.floatTexts.elementAt(i))[0].equals(text)) {
                return true;
            }
        }
        return false;
    }

    public static void frame() {
        screen.step();
        screen.paint(graphics);
    }

    public static void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /**
     * A key pressed for one tick, then released.
     */
    public static void press(int keyCode) {
        screen.keyPressed(keyCode);
        frame();
        screen.keyReleased(keyCode);
        frame();
    }

    public static void hold(int keyCode, int ticks) {
        screen.keyPressed(keyCode);
        frames(ticks);
        screen.keyReleased(keyCode);
        frame();
    }
}
