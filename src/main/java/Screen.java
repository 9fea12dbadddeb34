import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen Canvas and its loop: every Game.frameMs milliseconds it reads the keys, runs the
 * game's tick and repaints. It holds the camera: the view's offset on the map and its box.
 */
public final class Screen extends Canvas implements Runnable {
    public static Screen current;
    /**
     * The view box {x0, y0, x1, y1} on the map.
     */
    public static short[] range = new short[4];
    private static int cameraX;
    private static int cameraY;
    private int releasedKeys;
    private int seenKeys;
    public boolean running = true;

    public Screen() {
        setFullScreenMode(true);
        current = this;
        refresh();
    }

    public static final int offsetX() {
        return cameraX;
    }

    public static final int offsetY() {
        return cameraY;
    }

    /**
     * Centres the camera on the player, held inside the map.
     */
    public final void refresh() {
        if (Game.player != null && GameMap.getWidth() > 0) {
            cameraX = Math.max(0, Math.min(Game.player.attrs[8] - 88, GameMap.getWidth() - 176));
            cameraY = Math.max(0, Math.min(Game.player.attrs[9] - 104, GameMap.getHeight() - 208));
        }
        range[0] = (short) cameraX;
        range[1] = (short) cameraY;
        range[2] = (short) (cameraX + 176);
        range[3] = (short) (cameraY + 208);
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            step();
            repaint();
            serviceRepaints();
            long left = Game.frameMs - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 0 ? left : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * One tick: the keys, then the game.
     */
    public final synchronized void step() {
        KeyInput.update();
        // A key pressed and released between two ticks is still seen for one tick.
        KeyInput.keyState &= ~releasedKeys;
        releasedKeys = 0;
        seenKeys = KeyInput.keyState;
        Game.tick();
    }

    protected void paint(Graphics g) {
        synchronized (this) {
            Game.paint(g);
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        int bit = KeyInput.mapKeyCode(Math.abs(keyCode));
        KeyInput.keyState |= bit;
        releasedKeys &= ~bit;
        seenKeys &= ~bit;
        DrugScreens.setKey(keyCode);
    }

    protected synchronized void keyReleased(int keyCode) {
        int bit = KeyInput.mapKeyCode(Math.abs(keyCode));
        if ((seenKeys & bit) != 0) {
            KeyInput.keyState &= ~bit;
        } else {
            releasedKeys |= bit;
        }
    }
}
