/*
 * Holds the game's global state and drives it by number. setState switches state and prepares the
 * matching screen, and tick and paint dispatch each frame on state, with an active GameMenu dialog
 * taking over both. A new game runs resetGame then buildLevel, which creates actors from the
 * level's anchors. Actors below levelActorCount are the level's own and keep their indices for map
 * layer 2 marks and for saves, while actors added later are dropped once removed. Saves write the
 * globals, the player and the level actors to a record store in a fixed order that loadGame reads
 * back after rebuilding the level.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game's static state and its state machine. States: 0 splash, 1 logos and credits, 2 title
 * menu, 3 exit screens, 4 play, 8 the scripted start of a new game, 13 load menu, 17 in-game
 * menu, 40 help, 111 save prompt.
 */
public final class Game {
    public static final int frameMs = 80;
    /**
     * -1 until CMIDlet.startApp calls setState(0).
     */
    public static byte state = -1;
    /**
     * The first byte of a save. updatePlay sets it to 4 before opening the save prompt.
     */
    public static byte returnState = 4;
    public static byte savedState = 4;
    public static boolean paused;
    public static boolean showHints;
    public static boolean soundOn;
    public static byte viewMode;
    public static int reviveTimer;
    public static long idleTime;

    public static Hero player;
    /**
     * The units that enemies can hit; [0] is the player.
     */
    public static CombatUnit[] units;
    /**
     * actors and actorOrder always have the same length. actorOrder holds indices into actors in
     * draw order, and only the first actorCount entries of each are in use.
     */
    public static Action[] actors = new Action[0];
    public static int[] actorOrder = new int[0];
    public static int actorCount;
    /**
     * Actors at indices below this came from buildLevel. Their indices are fixed, since placeMarks
     * and the save loops rely on them.
     */
    private static int levelActorCount;

    /**
     * Per unit type (attrs[0]): 0 hero, 1 enemy, 2 shooter, 3 switch, 4 turning unit, 5 still unit,
     * 6 drop, 7 projectile.
     */
    public static final byte[] unitKindFlags = {32, 2, 4, 0, 0, 0, 0, 0};
    public static final byte[] teamOf = {0, 1, 1, 1, 0, 0, 0, 0};
    public static final short[] unitKinds = {0, 98, 97, 96, 95, 95, 0, 0};

    public static int[] killCounts = new int[8];
    public static int[] questCounts = new int[8];
    public static int[] switchStates = new int[8];
    public static int[] eventFlags = new int[64];
    /**
     * Entry i stands for record i + 1 of the save store, as record ids start at 1.
     */
    public static boolean[] slotUsed = new boolean[2];
    private static int saveSlot = 1;

    public static Image missImage;
    public static Image digitsSmall;
    public static Image digitsLarge;
    public static Image menuBackground;

    private static final String[] titleItems = {"开始游戏", "读取进度", "退出"};
    private static byte[] titleState = new byte[3];
    /**
     * The key script of a new game's start: groups of key code, mode, frame count, repeat count.
     */
    private static final int[] introScript = {54, 1, 6, 0, 54, 2, 0, 0, 56, 1, 4, 0, 56, 2, 0, 0};

    /**
     * Loads the data tables, builds the sprites and prepares images and menu state once at
     * startup. The title menu's bounds are set here for its three items.
     */
    public static final void init() {
        DataLoader.load();
        Assets.load();
        Hero.loadSkillRects();
        GameMenu.loadImages();
        GameMenu.saveMenuState = new byte[3];
        digitsSmall = Draw.loadImage("digits_s");
        digitsLarge = Draw.loadImage("digits_l");
        GameMenu.setBounds(titleState, titleItems.length, 1);
    }

    public static final void applyCode(byte code) {
        setState(code);
    }

    /**
     * paused is true only for state 3, which holds off the exit in tick. Keys are reset last, so a
     * press that caused the switch is not read again by the new state.
     */
    public static final void setState(byte newState) {
        byte previous = state;
        state = newState;
        paused = newState == 3;
        switch (newState) {
            case 0:
                DrugScreens.switchScreen(11, 1);
                break;
            case 1:
                DrugScreens.switchScreen(0, 2);
                break;
            case 3:
                DrugScreens.switchScreen(3, 2);
                break;
            case 8:
                // The script's end enters state 8 again, which hands over to play.
                if (previous == 8) {
                    setState((byte) 4);
                } else {
                    KeyInput.loadScript(introScript);
                }
                break;
            case 13:
            case 111:
                GameMenu.switchTo(newState);
                break;
            case 17:
                GameMenu.switchTo(15);
                break;
        }
        KeyInput.reset();
    }

    public static final void tick() {
        // While a dialog is up it takes every tick, and the current state does not advance.
        if (GameMenu.dialogActive) {
            GameMenu.updateDialog();
            return;
        }
        switch (state) {
            case 2:
                updateTitle();
                break;
            case 3:
                // setState(3) sets paused, so the exit waits until paused has been cleared.
                if (!paused) {
                    CMIDlet.instance.exit();
                }
                break;
            case 4:
            case 8:
                // The scripted start of a new game (state 8) runs the same play update as state 4.
                // Only state 4 reacts to the menu keys, as updatePlay checks.
                updatePlay();
                break;
            case 13:
            case 17:
            case 111:
                GameMenu.processCurrent();
                break;
        }
    }

    public static final void paint(Graphics g) {
        // The clip is reset before and after the state's paint, so one screen's clip cannot cut
        // into the next or into the dialog drawn on top.
        g.setClip(0, 0, 176, 208);
        switch (state) {
            case 0:
            case 1:
            case 3:
            case 40:
                DrugScreens.paint(g);
                break;
            case 2:
                paintTitle(g);
                break;
            case 4:
            case 8:
                paintPlay(g);
                break;
            case 13:
            case 17:
            case 111:
                GameMenu.paintCurrent(g);
                break;
        }
        g.setClip(0, 0, 176, 208);
        if (GameMenu.dialogActive) {
            GameMenu.paintDialog(g);
        }
    }

    private static void updateTitle() {
        // navigate returns -1 only when an item is chosen. Any other value means the menu is still
        // being moved through.
        if (GameMenu.navigate(titleState) != -1) {
            return;
        }
        switch (titleState[GameMenu.cursor]) {
            case 0:
                newGame();
                break;
            case 1:
                setState((byte) 13);
                break;
            case 2:
                setState((byte) 3);
                break;
        }
    }

    private static void paintTitle(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        int lineSpace = g.getFont().getHeight();
        for (int i = 0; i < titleItems.length; i++) {
            // Items are spaced two font heights apart. The chosen item is red and the others
            // white, each with a dark shadow.
            Draw.drawShadowText(g, titleItems[i], 88, 40 + 2 * lineSpace * i, Graphics.TOP | Graphics.HCENTER, titleState[GameMenu.cursor] == i ? 16711680 : 16777215, 4211247);
        }
        g.setColor(16777215);
        g.drawString("确定", 20, 188, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The level is built before state 8 starts its key script, so the script plays on a level that
     * is already in place.
     */
    public static final void newGame() {
        resetGame();
        buildLevel();
        setState((byte) 8);
    }

    /**
     * Forgets the level, the hero's bags and the game's tables.
     */
    public static final void resetGame() {
        if (player != null) {
            // Drug effects are cleared while the old player still exists, before the reference is
            // dropped.
            player.clearDrugEffects();
        }
        player = null;
        units = null;
        actors = new Action[0];
        actorOrder = new int[0];
        actorCount = 0;
        levelActorCount = 0;
        clear(Hero.bagEquips);
        clear(Hero.bagDrugs);
        clear(Hero.bagMisc);
        for (int i = 0; i < Hero.quickSlots.length; i++) {
            // Empty quick slots, each bound back to its own key index.
            Hero.quickSlots[i] = -1;
            Hero.quickSlotKeys[i] = i;
        }
        killCounts = new int[8];
        questCounts = new int[8];
        switchStates = new int[8];
        for (int i = 0; i < switchStates.length; i++) {
            // Switch states start at -1, not 0.
            switchStates[i] = -1;
        }
        eventFlags = new int[64];
        viewMode = 0;
        reviveTimer = 0;
        DrugTable.reset();
        KeyInput.reset();
    }

    private static void clear(Object[] slots) {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = null;
        }
    }

    /**
     * Creates the level's actors from the anchors of resource f and the templates of GameMap.
     */
    public static final void buildLevel() {
        GameMap.load();
        short[][] places = DataLoader.anchors[0];
        actors = new Action[places.length];
        actorOrder = new int[places.length];
        actorCount = 0;
        for (int i = 0; i < places.length; i++) {
            // Each anchor is {template index, tile column, tile row}. The template is a list of
            // (attrs index, value) pairs.
            short[] template = GameMap.templates[places[i][0]];
            Action actor;
            // template[1], the value of the first pair, picks the class. Type 0 also becomes the
            // player, and unknown types become IdleUnit.
            switch (template[1]) {
                case 0:
                    actor = player = new Hero();
                    break;
                case 1:
                    actor = new EnemyAI();
                    break;
                case 2:
                    actor = new HeroSprite();
                    break;
                case 3:
                    actor = new AttackSprite(0);
                    break;
                case 4:
                    actor = new SyncUnit();
                    break;
                default:
                    actor = new IdleUnit();
                    break;
            }
            for (int j = 0; j < template.length; j += 2) {
                // The pairs are copied before setPosition and init, so init sees the template's
                // unit type and phase.
                actor.attrs[template[j]] = template[j + 1];
            }
            // Places the actor at the centre of its tile. With 16-pixel tiles, column 3 gives x =
            // 48 + 8 = 56.
            actor.setPosition(places[i][1] * GameMap.getTileWidth() + (GameMap.getTileWidth() >> 1),
                    places[i][2] * GameMap.getTileHeight() + (GameMap.getTileHeight() >> 1));
            addActor(actor);
            actor.init();
        }
        // Everything created so far is the level's own, and later additions are temporary.
        levelActorCount = actorCount;
        // Enemies can hit only the player.
        units = new CombatUnit[]{player};
        placeMarks();
        Screen.current.refresh();
    }

    /**
     * Writes each live level actor's index into map layer 2 at its place.
     */
    private static void placeMarks() {
        // The layer is cleared first, so marks of moved or removed actors do not remain.
        GameMap.clearLayer((byte) 2);
        for (int i = 0; i < levelActorCount; i++) {
            if (!actors[i].hasFlag(Action.FLAG_REMOVED)) {
                GameMap.setCell((byte) 2, actors[i].attrs[8], actors[i].attrs[9], (byte) i);
            }
        }
    }

    public static final void addActor(Action actor) {
        // Grows both parallel arrays by 16 at once, keeping the entries in use.
        if (actorCount == actors.length) {
            Action[] grown = new Action[actorCount + 16];
            System.arraycopy(actors, 0, grown, 0, actorCount);
            actors = grown;
            int[] order = new int[grown.length];
            System.arraycopy(actorOrder, 0, order, 0, actorCount);
            actorOrder = order;
        }
        // Until the next sort, a new actor is drawn in creation order.
        actorOrder[actorCount] = actorCount;
        actors[actorCount++] = actor;
    }

    public static final Action findEntity(int id) {
        return id >= 0 && id < actorCount ? actors[id] : null;
    }

    private static void updatePlay() {
        // actorCount is read on every pass, so actors added during this loop are updated in the
        // same frame.
        for (int i = 0; i < actorCount; i++) {
            Action actor = actors[i];
            if (!actor.hasFlag(Action.FLAG_REMOVED)) {
                actor.update();
                actor.postUpdate();
            }
        }
        player.tickDrugEffects();
        // Removed drops and projectiles leave the list.
        int kept = levelActorCount;
        for (int i = levelActorCount; i < actorCount; i++) {
            if (!actors[i].hasFlag(Action.FLAG_REMOVED)) {
                actors[kept++] = actors[i];
            }
        }
        for (int i = kept; i < actorCount; i++) {
            actors[i] = null;
        }
        actorCount = kept;
        // The draw order is rebuilt after compaction, since the indices in actorOrder refer to the
        // compacted list.
        sortActors();
        Screen.current.refresh();
        if (player.hasFlag(Action.FLAG_REMOVED)) {
            // When the player is removed, everything is reset and the game returns to the title
            // menu.
            resetGame();
            setState((byte) 2);
        } else if (state == 4 && KeyInput.isPressed(4096)) {
            setState((byte) 17);
        } else if (state == 4 && KeyInput.isPressed(2048)) {
            returnState = 4;
            setState((byte) 111);
        }
    }

    /**
     * The draw order: actors further up the map first.
     */
    private static void sortActors() {
        for (int i = 0; i < actorCount; i++) {
            int j = i;
            // An insertion sort rebuilt from scratch every frame. Each index i is placed after
            // every entry whose y is not greater than its own, so actors with equal y keep their
            // index order.
            while (j > 0 && actors[actorOrder[j - 1]].attrs[9] > actors[i].attrs[9]) {
                actorOrder[j] = actorOrder[j - 1];
                j--;
            }
            actorOrder[j] = i;
        }
    }

    private static void paintPlay(Graphics g) {
        // The camera offset turns map coordinates into screen coordinates for the map and every
        // actor.
        int ox = Screen.offsetX();
        int oy = Screen.offsetY();
        GameMap.draw(g, ox, oy);
        for (int i = 0; i < actorCount; i++) {
            Action actor = actors[actorOrder[i]];
            if (actor.hasFlag(Action.FLAG_VISIBLE) && !actor.hasFlag(Action.FLAG_REMOVED)) {
                actor.render(g, actor.attrs[8] - ox, actor.attrs[9] - oy);
            }
        }
        g.setClip(0, 0, 176, 208);
        GameMenu.paintStatus(g, 0);
        player.drawQuickSlots(g);
        g.setClip(0, 0, 176, 208);
    }

    public static final void drawBackground(Graphics g, Image image) {
        GameMenu.paintBackground(g);
        if (image != null) {
            // Centred on the 176 by 208 screen.
            g.drawImage(image, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public static final void initLoadMenu() {
        if (menuBackground == null) {
            menuBackground = Draw.loadImage("menubg");
        }
    }

    public static final void setSaveSlot(int slot) {
        saveSlot = slot;
    }

    /**
     * Marks which of the two records of the save store hold a save.
     */
    public static final void refreshSlots() {
        for (int i = 0; i < slotUsed.length; i++) {
            slotUsed[i] = false;
        }
        try {
            // Opening with true creates the store if it does not exist, so a first run finds no
            // used slots and no error.
            RecordStore store = RecordStore.openRecordStore("XY3_RMS_GAME", true);
            // Record i + 1 counts as used only when it is non-empty. The empty records that
            // saveGame adds as padding read as free.
            for (int i = 0; i < slotUsed.length && i < store.getNumRecords(); i++) {
                slotUsed[i] = store.getRecordSize(i + 1) > 0;
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final boolean saveGame(String name, int slot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // This order must match loadGame exactly: the state byte, four int tables, the
            // player's two blocks, then the level actors from index 1 up.
            out.writeByte(returnState);
            Draw.writeInts(eventFlags, out);
            Draw.writeInts(killCounts, out);
            Draw.writeInts(questCounts, out);
            Draw.writeInts(switchStates, out);
            player.save(out);
            player.saveQuick(out);
            for (int i = 1; i < levelActorCount; i++) {
                actors[i].write(out);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(name, true);
            // setRecord needs the id to exist, so empty records are added until slot is a valid
            // id.
            while (store.getNumRecords() < slot) {
                store.addRecord(new byte[0], 0, 0);
            }
            store.setRecord(slot, data, 0, data.length);
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the level afresh, then reads the saved state over it. False when the record is
     * missing or broken.
     */
    public static final boolean loadGame(String name, int slot) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            // A missing record throws here, before any game state has been changed.
            byte[] data = store.getRecord(slot);
            store.closeRecordStore();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // The level is rebuilt first, so every actor object exists with its template before
            // the saved values overwrite it.
            resetGame();
            buildLevel();
            // The first byte goes to savedState, not returnState.
            savedState = in.readByte();
            eventFlags = Draw.readInts(in);
            killCounts = Draw.readInts(in);
            questCounts = Draw.readInts(in);
            switchStates = Draw.readInts(in);
            player.load(in);
            player.loadQuick(in);
            for (int i = 1; i < levelActorCount; i++) {
                actors[i].read(in);
            }
            for (int i = 0; i < levelActorCount; i++) {
                // read replaces attrs with the saved array, so refresh picks the animation again
                // from the loaded phase and direction.
                if (actors[i] instanceof BaseActor) {
                    ((BaseActor) actors[i]).refresh();
                }
            }
            // The map marks are rebuilt from the loaded positions, and actors saved as removed get
            // no mark.
            placeMarks();
            Screen.current.refresh();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // After a failed read the half-loaded level is thrown away, so no mixed state is left
            // behind.
            resetGame();
            return false;
        }
    }
}
