/*
 * Runs the in-game menu, load and save screens plus a shared modal dialog on a 176x208 canvas. A
 * caller picks a screen with switchTo, which records the previous id and runs that screen's enter
 * hook, then calls processCurrent and paintCurrent each frame; both dispatch on curMenu, and
 * popState sets it to -1 so neither does anything. Menus keep their selection in small byte tables
 * that navigate reads, turning key presses into negative action codes. showDialog opens a dialog,
 * updateDialog grows and answers it, and paintDialog draws it; the answer is left in dialogResult
 * for the screen update methods to poll through their shown flags.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu {
    /**
     * Counts paints of a mode 6 dialog; showDialog zeroes it and paintDialog clears the text once
     * it passes 15.
     */
    public static short timer = 0;
    /**
     * navigate and the paint methods read table[cursor] as the selected index, so with cursor at 0
     * the first byte of each table holds the selection.
     */
    public static byte cursor = 0;
    public static boolean dialogActive = false;
    private static int dialogWidth;
    private static int dialogHeight;
    /**
     * 0 while a dialog is open, 1 for the left label, 2 for the right label, 3 when a mode 6
     * dialog closes on its own.
     */
    public static int dialogResult;
    /**
     * Target size chosen by the dialog mode; updateDialog grows the dialog toward it and
     * paintDialog holds back text until it is reached.
     */
    private static int minWidth, minHeight;
    private static String title;
    private static String leftText, rightText;
    /**
     * Zero or negative text offset; each scroll step is one font height plus 2, and updateDialog
     * keeps it at or below 0.
     */
    private static int scrollY;
    /**
     * Text height returned by the last paintDialog draw, which updateDialog uses to decide whether
     * scrolling is possible.
     */
    private static int contentHeight;
    public static int dialogMode = 0;
    public static int prevMenu;
    public static int curMenu;
    private static short[] rect;
    /**
     * Cycles through 0 to 6, one step per onUpdate call.
     */
    private static int frameCounter = 0;
    private static byte[] tabState = new byte[3];
    private static byte[][] stateRows = new byte[1][];
    private static String[] menuLabels = {"升级", "快捷键"};
    private static byte[] sliderState;
    /**
     * Two 9-byte tables, large enough for the layout that initTable writes.
     */
    public static byte[][] slotStates = new byte[2][];
    public static boolean noSaveShown;
    public static boolean errorShown;
    public static final String[] menuItems = {"继续游戏", "帮助", "返回主菜单"};
    public static byte[] menuState;
    /**
     * Selection table for screen 15; initSettings writes into it, but this class never allocates
     * it.
     */
    public static byte[] saveMenuState;
    private static boolean confirmShown;
    public static boolean pending = false;
    public static Image rangeImage;
    public static Image brangeImage;
    private static boolean loadErrorShown;
    private static boolean saveFullShown;
    private static boolean saveDone;
    /**
     * 0 or 1; load and save use selectedSlot + 1 as the record number.
     */
    public static int selectedSlot;
    public static boolean ready = false;
    /**
     * Shifts every string drawn by paintConfirm left of the panel's own x.
     */
    public static int textMargin = 12;

    static {
        // Nine bytes per slot matches indices 0 to 8 written by initTable.
        slotStates[0] = new byte[9];
        slotStates[1] = new byte[9];
        // Layout rectangles and menu labels that are built here but never kept
        short[] fullScreenRect = {0, 0, 176, 208};
        String[] detailMenu = {"装备", "属性", "丢弃"};
        String[] equipMenu = {"卸下", "属性", "丢弃"};
        String[] equipPositionMenu = {"左手", "右手"};
        String[] gmMenu = {"替换", "卸下", "查看"};
        String[] detailMenuOnly = {"装备"};
        String[] mapMenu = {"小地图", "返回主菜单"};
        String[] shopMenu = {"买入", "卖出"};
        String[] tradeMenu = {"买入", "卖出"};
        byte[] tabIndex = {0, 0};
        short[] itemIconRect = {3, 118, 81, 74};
        short[] pageOverlayRect = {155, 122, 81, 74};
        short[] arrowLeftRect = {191, 133, 9, 9};
        short[] arrowRightRect = {191, 195, 9, 9};
        short[] descPanelRect = {0, 150, 40, 170};
        short[] descTextRect = {200, 150, 40, 170};
        short[] tipIconRect = {2, 154, 74, 37};
        short[] tipActionRect = {152, 154, 87, 37};
        short[] tipTextRect = {84, 154, 61, 37};
        String[] bagTabs = {"道 具", "任务物品"};
        String[] gmDetail = {"使用", "快捷", "丢弃"};
        String[] gmDetailAll = {"使用", "合并", "登录", "详细", "丢弃"};
        String[] gmDetailB = {"使用", "详细", "丢弃"};
        String[] gmDetailExtra = {"使用", "合并", "详细", "丢弃"};
        String[] gmDetailJunk = {"详细", "丢弃"};
    }

    /**
     * Fills a 9-byte paging table: [0] page, [1] current item, [2] page count, [3] page size, [4]
     * items on the last page, [5] and [6] the two byte arguments, [7] style, [8] page again.
     * pageSize must not be 0, or the divisions throw ArithmeticException.
     */
    public static final void initTable(byte[] table, int total, int pageSize, byte arg3, byte arg4, int style) {
        int page = 0;
        int cur = 0;

        table[0] = (byte) page;
        table[1] = (byte) cur;
        table[7] = (byte) style;
        // The page count rounds up: 10 items at 4 per page gives 10/4 = 2, plus 1 for the
        // remainder, so 3.
        byte pages = (byte) (total / pageSize);
        if (total % pageSize != 0) {
            pages += 1;
        }
        table[2] = pages;
        table[3] = (byte) pageSize;
        // The last page holds the remainder, e.g. 10 % 4 = 2; an exact multiple such as 8 gives a
        // full page of 4 instead of 0, while total 0 leaves 0 pages and 0 items.
        byte lastPage = (byte) (total % pageSize);
        if (total != 0 && total % pageSize == 0) {
            lastPage = table[3];
        }
        table[4] = lastPage;
        table[5] = arg3;
        table[6] = arg4;
        table[8] = (byte) page;
    }

    /**
     * Writes the item count to [1] and a second value to [2]; navigate treats [2] as the axis, 0
     * for keys 4/8 and 1 for keys 1/2.
     */
    public static final void setBounds(byte[] table, int max, int min) {
        table[1] = (byte) max;
        table[2] = (byte) min;
    }

    /**
     * Returns -3 for no input. Each direction key always maps to the same code (1 to -4, 2 to -5,
     * 4 to -7, 8 to -6), but only the pair on the table's axis moves the selection. Confirm then
     * overrides with -1, and back with -2.
     */
    public static final int navigate(byte[] table) {
        int action = -3;
        if ((table[2] == 0 && KeyInput.isPressed(4)) || (table[2] == 1 && KeyInput.isPressed(1))) {
            // Wraps around: with a count of 3, moving back from 0 gives -1, which becomes 2, and
            // moving forward from 2 gives 3, which becomes 0.
            table[cursor] = --table[cursor] < 0 ? (byte) (table[1] - 1) : table[cursor];
            if (table[2] == 0) {
                action = -7;
            }
            if (table[2] == 1) {
                action = -4;
            }
        }
        if ((table[2] == 0 && KeyInput.isPressed(8)) || (table[2] == 1 && KeyInput.isPressed(2))) {
            table[cursor] = ++table[cursor] > table[1] - 1 ? (byte) 0 : table[cursor];
            if (table[2] == 0) {
                action = -6;
            }
            if (table[2] == 1) {
                action = -5;
            }
        }
        // Keys off the table's axis only report a code and leave the selection unchanged.
        if ((table[2] == 0 && KeyInput.isPressed(1)) || (table[2] == 1 && KeyInput.isPressed(4))) {
            if (table[2] == 0) {
                action = -4;
            }
            if (table[2] == 1) {
                action = -7;
            }
        }
        if ((table[2] == 0 && KeyInput.isPressed(2)) || (table[2] == 1 && KeyInput.isPressed(8))) {
            if (table[2] == 0) {
                action = -5;
            }
            if (table[2] == 1) {
                action = -6;
            }
        }
        // Checked last, so confirm or back replaces any direction code set in the same frame.
        if (KeyInput.isPressed(20480)) {
            action = -1;
        } else if (KeyInput.isPressed(8192) || KeyInput.isPressed(32768)) {
            action = -2;
        }
        return action;
    }

    /**
     * Stores the labels and opens the dialog at size 0, so updateDialog animates it from nothing.
     * A null label hides that button, and updateDialog ignores it.
     */
    public static final void showDialog(String text, String leftLabel, String rightLabel, int mode) {
        title = text;
        leftText = leftLabel;
        rightText = rightLabel;
        dialogHeight = 0;
        dialogWidth = 0;
        dialogResult = 0;
        dialogActive = true;
        scrollY = 0;
        dialogMode = mode;
        // Each mode sets the final size; modes without a case, such as 2, keep whatever size the
        // previous dialog used.
        switch (mode) {
            case 0:
                minHeight = FontMetrics.fontHeight * 3 + 3;
                minWidth = 130;
                break;
            case 1:
            case 4:
                minWidth = 130;
                minHeight = 145;
                break;
            default:
                break;
            case 5:
                minWidth = 176;
                minHeight = 208;
                break;
            case 3:
                minWidth = 174;
                minHeight = 206;
                break;
            case 6:
                // Restarts the auto-close count for a mode 6 dialog.
                timer = 0;
                minHeight = FontMetrics.fontHeight * 3 + 3;
                minWidth = 146;
                break;
        }
    }

    /**
     * Draws the dialog centred on screen with its current animated size, and draws text and labels
     * only once it has reached full size.
     */
    public static final void paintDialog(Graphics graphics) {
        // Centres the box: a width of 130 gives x = (176 - 130) >> 1 = 23.
        int x = 176 - dialogWidth >> 1;
        int y = 208 - dialogHeight >> 1;
        // A full-screen mode 5 dialog first repaints the backdrop and the plain background, so
        // nothing from the previous screen shows through.
        if (dialogMode == 5) {
            fillArea(graphics, x - 1, y - 1, dialogWidth + 2, dialogHeight + 2, 0);
            graphics.setColor(16777215);
            graphics.drawRect(x, y, dialogWidth - 1, dialogHeight - 1);
            Draw.drawBackdrop(graphics, 0);
            paintBackground(graphics);
        }
        fillArea(graphics, x - 1, y - 1, dialogWidth + 2, dialogHeight + 2, 3487777);
        graphics.setColor(16777215);
        graphics.drawRect(x, y, dialogWidth - 1, dialogHeight - 1);
        // Mode 6 keeps only the single white outline and skips the inner fill and the three
        // coloured frames.
        if (dialogMode != 6) {
            fillArea(graphics, x + 3, y + 3, dialogWidth - 4, dialogHeight - 4, 1521496);
            drawFrame(graphics, x, y, dialogWidth, dialogHeight, 11355136);
            drawFrame(graphics, x + 1, y + 1, dialogWidth - 2, dialogHeight - 2, 14920704);
            drawFrame(graphics, x + 2, y + 2, dialogWidth - 4, dialogHeight - 4, 11355136);
        }
        if (dialogWidth >= minWidth && dialogHeight >= minHeight) {
            graphics.setColor(15132164);
            if (title != null) {
                int textTop = 0;
                if (dialogMode == 3) {
                    textTop += 12;
                }
                // Mode 4 draws left-aligned single-colour text; the other modes centre it and pass
                // two colours to the coloured text routine.
                if (dialogMode == 4) {
                    contentHeight = Draw.drawTextBlock(graphics, title, scrollY, x + 3, y + textTop + 5, dialogWidth - 8, dialogHeight - 22 - textTop,
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    contentHeight = Draw.drawColoredTextBlock(graphics, title, scrollY, x + 3, y + textTop + 5, dialogWidth - 8, dialogHeight - 22 - textTop,
                            Graphics.TOP | Graphics.HCENTER, 16711680, 16777215);
                }
                // The post-increment lets timer values 0 to 15 pass, so the 17th paint clears the
                // text; updateDialog then sees the null title and closes the dialog.
                if (dialogMode == 6 && timer++ > 15) {
                    title = null;
                    leftText = null;
                    rightText = null;
                }
                // The top arrow means the text has been scrolled down; the bottom arrow means more
                // text lies below the visible area of dialogHeight - 22.
                if (scrollY < 0) {
                    Hud.drawSprite(graphics, 4000, x + (dialogWidth >> 1), y + 5);
                }
                if (scrollY > dialogHeight - 22 - contentHeight) {
                    Hud.drawSprite(graphics, 4000, x + (dialogWidth >> 1), y + dialogHeight - 3);
                }
            }
            if (leftText != null) {
                Draw.drawOutlinedText(graphics, leftText, x + 4, y + dialogHeight - 2, Graphics.BOTTOM | Graphics.LEFT, 16777215, 0);
            }
            if (rightText != null) {
                Draw.drawOutlinedText(graphics, rightText, x + dialogWidth - 4, y + dialogHeight - 2, Graphics.BOTTOM | Graphics.RIGHT, 16777215, 0);
            }
        }
    }

    /**
     * Each call grows the size by 50 per side until it reaches the target; e.g. 130x145 takes
     * three calls (50, 100, 130 and 50, 100, 145). Only after that does it handle buttons or
     * scrolling.
     */
    public static final void updateDialog() {
        if (dialogWidth < minWidth || dialogHeight < minHeight) {
            if ((dialogWidth += 50) > minWidth) {
                dialogWidth = minWidth;
            }
            if ((dialogHeight += 50) > minHeight) {
                dialogHeight = minHeight;
            }
            // Clears input during growth so that a key pressed while the dialog opens is not taken
            // as an answer.
            KeyInput.reset();
            return;
        }
        // Compares by reference, so a left label given as the literal " " (as updateLoad does)
        // shows as blank and cannot be chosen.
        if (KeyInput.isPressed(4096) && leftText != null && leftText != " ") {
            dialogResult = 1;
            dialogActive = false;
            KeyInput.reset();
            return;
        }
        // Answering with the right label also switches the game to state 2, unless the menu's
        // return-to-main confirmation is showing, in which case updateMain handles the result.
        if (KeyInput.isPressed(8192) && rightText != null && rightText != "") {
            dialogResult = 2;
            dialogActive = false;
            if (!confirmShown) {
                Game.setState((byte) 2);
            }
            KeyInput.reset();
            return;
        }
        if (KeyInput.isPressed(1)) {
            // Scrolls up by one line only when the text overflows, and clamps at 0: with a font
            // height of 12, scrollY -14 becomes 0, and -28 becomes -14.
            if (contentHeight < dialogHeight - 22 || (scrollY += FontMetrics.fontHeight + 2) <= 0) {
                return;
            }
            scrollY = 0;
            return;
        } else if (KeyInput.isPressed(2)) {
            if (contentHeight < dialogHeight - 22) {
                return;
            }
            // Scrolls down only while the distance already scrolled plus the visible height is
            // still less than the text height.
            if (Math.abs(scrollY) + (dialogHeight - 22) < contentHeight) {
                scrollY -= FontMetrics.fontHeight + 2;
            }
        } else if (dialogMode == 6 && title == null) {
            dialogResult = 3;
            dialogActive = false;
            KeyInput.reset();
        }
    }

    public static final void processCurrent() {
        onUpdate(curMenu);
    }

    public static final void paintCurrent(Graphics graphics) {
        onPaint(graphics, curMenu);
    }

    /**
     * Runs the enter hook for the new id, so that screen's tables and flags are reset before its
     * first update.
     */
    public static final void switchTo(int newMenu) {
        prevMenu = curMenu;
        curMenu = newMenu;
        onEnter(curMenu);
    }

    /**
     * Leaves curMenu at -1, which every dispatch switch treats as a no-op.
     */
    public static final void popState() {
        prevMenu = curMenu;
        curMenu = -1;
    }

    public static final void fillArea(Graphics graphics, int x, int y, int width, int height, int color) {
        int currentColor = graphics.getColor();
        graphics.setColor(color);
        // Adds 1 to each side so the fill covers the same pixels as drawRect with the same size;
        // the caller's colour is restored afterwards.
        graphics.fillRect(x, y, width + 1, height + 1);
        graphics.setColor(currentColor);
    }

    public static final void drawFrame(Graphics graphics, int x, int y, int width, int height, int color) {
        int currentColor = graphics.getColor();
        graphics.setColor(color);
        graphics.drawRect(x, y, width, height);
        graphics.setColor(currentColor);
    }

    /**
     * Sets up screen 6: a row table of 4 items at 4 per page, with the font height as style, and a
     * 2-entry table on the 4/8 key axis.
     */
    private static final void initSaveData() {
        setBounds(tabState, 1, 0);
        for (int i = 0; i < stateRows.length; i++) {
            stateRows[i] = new byte[9];
            initTable(stateRows[i], 4, 4, (byte) -1, (byte) 1, FontMetrics.fontHeight);
        }
        sliderState = new byte[3];
        setBounds(sliderState, menuLabels.length, 0);
    }

    public static final void resetState() {
        noSaveShown = false;
        errorShown = false;
        selectedSlot = 0;
        Game.initLoadMenu();
        Game.refreshSlots();
    }

    /**
     * While a no-save or error dialog is shown, this only waits for a non-zero dialogResult.
     * Otherwise keys 4 and 8 pick slot 0 or 1, confirm loads, and back leaves.
     */
    public static final void updateLoad() {
        if (noSaveShown) {
            if (dialogResult > 0) {
                noSaveShown = false;
            }
            return;
        }
        if (errorShown) {
            if (dialogResult > 0) {
                errorShown = false;
            }
            return;
        }
        if (KeyInput.isPressed(20480)) {
            if (Game.slotUsed[selectedSlot]) {
                // On a successful load, leaves the menu and returns to the state the game saved.
                if (!Game.loadGame("XY3_RMS_GAME", selectedSlot + 1)) {
                    errorShown = true;
                    showDialog("存档读取错误！", "确认", null, 0);
                } else {
                    popState();
                    Game.setState(Game.savedState);
                }
            } else {
                noSaveShown = true;
                // The " " left label leaves only the right label to dismiss this dialog.
                showDialog("没有有效存档", " ", "返回", 0);
                Game.setState((byte) 2);
            }
            KeyInput.reset();
            return;
        } else if (KeyInput.isPressed(8192)) {
            popState();
            Game.setState((byte) 2);
            KeyInput.reset();
            return;
        } else if (KeyInput.isPressed(8)) {
            selectedSlot = 1;
            KeyInput.reset();
            return;
        } else if (KeyInput.isPressed(4)) {
            selectedSlot = 0;
            KeyInput.reset();
            return;
        }
    }

    public static final void paintLoadPrompt(Graphics graphics) {
        paintConfirm(graphics, "是否读取存档");
    }

    /**
     * Lists menuItems two line heights apart starting at y 40, drawing the row at saveMenuState's
     * selection in red.
     */
    public static final void paintSettings(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        // With a font height of 14, rows sit at y 40, 68 and 96.
        int lineSpace = graphics.getFont().getHeight();
        for (int i = 0; i < menuItems.length; i++) {
            int color;
            if (saveMenuState[cursor] == i) {
                color = 16711680;
            } else {
                color = 16777215;
            }
            if (i == 3) {
                Draw.drawShadowText(graphics, menuItems[i] + (Game.soundOn ? "开" : "关"), 88, 40 + 2 * lineSpace * i, Graphics.TOP | Graphics.HCENTER, color, 4211247);
            } else {
                Draw.drawShadowText(graphics, menuItems[i], 88, 40 + 2 * lineSpace * i, Graphics.TOP | Graphics.HCENTER, color, 4211247);
            }
        }
        graphics.setColor(16777215);
        graphics.drawString("确定", 20, 188, Graphics.TOP | Graphics.LEFT);
    }

    public static final void initMenuData() {
        confirmShown = false;
        menuState = new byte[3];
        // Three items on the up/down axis (keys 1 and 2).
        setBounds(menuState, menuItems.length, 1);
    }

    public static final void initSettings() {
        confirmShown = false;
        // Expects saveMenuState to already hold an array of at least three bytes, because this
        // method only writes into it.
        setBounds(saveMenuState, menuItems.length, 1);
    }

    /**
     * Moves the selection in menuState; on confirm with nothing pending it clears input.
     */
    public static final void updateSlots() {
        int action = navigate(menuState);
        if (action != -1) {
            return;
        }
        if (!pending) {
            KeyInput.reset();
            return;
        }
    }

    /**
     * While the return-to-main confirmation is open, this polls dialogResult. 1 or 3 resets the
     * game and goes to state 2, and 2 goes to state 17. Otherwise it navigates the menu and acts
     * on confirm.
     */
    public static final void updateMain() {
        if (confirmShown) {
            if (dialogResult == 1 || dialogResult == 3) {
                Game.resetGame();
                popState();
                Game.setState((byte) 2);
                confirmShown = false;
                return;
            }
            if (dialogResult == 2) {
                Game.setState((byte) 17);
                confirmShown = false;
                return;
            }
            return;
        }
        int action = navigate(saveMenuState);
        if (action != -1) {
            return;
        }
        // Index 0 continues the game, 1 opens the help text screen, and 2 asks for confirmation in
        // a full-screen mode 5 dialog.
        switch (saveMenuState[cursor]) {
            case 0:
                Game.setState((byte) 4);
                break;
            case 2:
                confirmShown = true;
                showDialog("是否返回主菜单？&(未保存的游戏将丢失)", "确定", "取消", 5);
                break;
            case 1:
                Game.setState((byte) 40);
                DrugScreens.switchScreenWithText(9, 17, "<游戏介绍>&孙悟空去东海换了根新的如意棒，随后护送唐僧远嫁女儿国，不料途中被妖怪算计，险些成了妖怪的美食。悟空在观音菩萨的指点下重新走向了拯救唐僧之路！&方向键左/数字键4:向左移动&方向键右/数字键6:向右移动&方向键上/数字键2:向上移动&方向键下/数字键8:向下移动&双击数字键2或方向键上：向上跳跃攻击&双击数字键8或方向键下：向下跳跃攻击&双击数字键4或方向键左：向左跳跃攻击&双击数字键6或方向键右：向右跳跃攻击&数字键1，3，7，9:释放技能 &导航键中键/数字键5:攻击/对话  &左软键:确定/中途菜单 &右软键:取消/返回 ");
                break;
        }
        KeyInput.reset();
    }

    /**
     * Draws the three items on black, the selected one in red, at the same two-line spacing as
     * paintSettings.
     */
    public static final void paintMenu(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        int lineSpace = graphics.getFont().getHeight();
        for (int i = 0; i < menuItems.length; i++) {
            if (menuState[cursor] == i) {
                graphics.setColor(16711680);
                if (menuState[cursor] == 1) {
                    graphics.drawString(menuItems[menuState[cursor]], 88, 40 + menuState[cursor] * lineSpace * 2, Graphics.TOP | Graphics.HCENTER);
                } else {
                    graphics.drawString(menuItems[menuState[cursor]], 88, 40 + menuState[cursor] * lineSpace * 2, Graphics.TOP | Graphics.HCENTER);
                }
            } else {
                graphics.setColor(16777215);
                graphics.drawString(menuItems[i], 88, 40 + i * lineSpace * 2, Graphics.TOP | Graphics.HCENTER);
            }
        }
        graphics.setColor(16777215);
        graphics.drawString("确定", 136, 188, Graphics.TOP | Graphics.LEFT);
        // Leaves the clip at the left 146 pixels, so later drawing this frame stops short of the
        // right edge.
        graphics.setClip(0, 0, 146, 208);
    }

    /**
     * Loads each image once and reuses it on later calls.
     */
    public static final void loadImages() {
        if (rangeImage == null) {
            rangeImage = Draw.loadImage("range");
        }
        if (brangeImage == null) {
            brangeImage = Draw.loadImage("brange");
        }
    }

    /**
     * Draws the status panel: level text, health, mana, rage and experience bars. Each bar width
     * is the rect width scaled by current over maximum, e.g. 60 * 30 / 120 = 15; a maximum of 0
     * would throw.
     */
    public static final void paintStatus(Graphics graphics, int panelId) {
        Hud.drawPart(graphics, 3, 2);
        rect = Hud.getRect((short) 3, (short) 12);
        rect[0] += 3;
        Hud.drawText(graphics, String.valueOf(Game.player.stats[8]), rect, 3, Graphics.TOP | Graphics.LEFT);
        rect = Hud.getRect((short) 3, (short) 10);
        Hud.drawBar(graphics, 3, 10, rect[2] * Game.player.stats[4] / Game.player.stats[5], -1);
        rect = Hud.getRect((short) 3, (short) 11);
        Hud.drawBar(graphics, 3, 11, rect[2] * Game.player.stats[6] / Game.player.stats[7], -1);
        rect = Hud.getRect((short) 3, (short) 13);
        int rageWidth = rect[2] * Game.player.stats[55] / Game.player.stats[56];
        // Once rage reaches its maximum, the bar switches to its full style.
        if (Game.player.stats[55] < Game.player.stats[56]) {
            Hud.drawBar(graphics, 3, 13, rageWidth, -1);
        } else {
            Hud.drawFullBar(graphics, 3, 13, rageWidth, -1);
        }
        graphics.setClip(0, 0, 176, 208);
        Hud.drawPart(graphics, 3, 1);
        Game.player.paint(graphics);
        rect = Hud.getRect((short) 3, (short) 8);
        // Multiplies before dividing, so a value 30 of 120 on a 60-pixel rect gives 1800 / 120 =
        // 15 rather than truncating to 0.
        int expWidth = Game.player.stats[9] * rect[2] / Game.player.stats[37];
        rect[2] = (short) expWidth;
        Draw.fillRectArea(graphics, rect, 4198144);
    }

    public static final void paintBackground(Graphics graphics) {
        graphics.setColor(5920312);
        graphics.fillRect(0, 0, 176, 208);
    }

    /**
     * Draws two panel parts picked by panelId: part 3 with action part 8 or 5, or part 10 or 12
     * with action part 0. Unknown ids draw parts 3 and 0.
     */
    public static final void setupPanel(Graphics graphics, int panelId) {
        int actionId = 0;
        int opt = 3;
        if (panelId == 131584) {
            actionId = 8;
            rect = Hud.getRect((short) 2, (short) 3);
        } else if (panelId == 131585) {
            actionId = 5;
            rect = Hud.getRect((short) 2, (short) 3);
        } else if (panelId == 131587) {
            opt = 10;
            rect = Hud.getRect((short) 2, (short) 10);
        } else if (panelId == 131586) {
            opt = 12;
            rect = Hud.getRect((short) 2, (short) 12);
        }
        Hud.drawPart(graphics, 2, opt);
        Hud.drawPart(graphics, 2, actionId);
    }

    /**
     * Runs the setup for screens 6, 13, 14, 15 and 111; other ids need none.
     */
    private static void onEnter(int stateId) {
        switch (stateId) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            case 6:
                initSaveData();
                return;
            case 13:
                resetState();
                return;
            case 14:
                initMenuData();
                return;
            case 111:
                reset();
                return;
            case 15:
                initSettings();
                return;
            default:
                return;
        }
    }

    /**
     * Advances frameCounter on every call, even for ids that do nothing, then runs the current
     * screen's update.
     */
    private static void onUpdate(int stateId) {
        if (++frameCounter > 6) {
            frameCounter = 0;
        }
        switch (stateId) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            case 13:
                updateLoad();
                return;
            case 14:
                updateSlots();
                return;
            case 111:
                updateSave();
                return;
            case 15:
                updateMain();
                return;
            default:
                return;
        }
    }

    /**
     * Paints screens 13, 14, 15 and 111; screen 6 and every other id draw nothing here.
     */
    private static void onPaint(Graphics graphics, int stateId) {
        switch (stateId) {
            case 13:
                paintLoadPrompt(graphics);
                break;
            case 14:
                paintMenu(graphics);
                return;
            case 111:
                paintSavePrompt(graphics);
                return;
            case 15:
                paintSettings(graphics);
                return;
            default:
                return;
        }
    }

    /**
     * Sets up the save screen with all dialog flags cleared and record 1 selected.
     */
    public static final void reset() {
        selectedSlot = 0;
        loadErrorShown = false;
        saveFullShown = false;
        saveDone = false;
        selectSlot(1);
    }

    public static final void selectSlot(int slot) {
        Game.setSaveSlot(slot);
        Game.refreshSlots();
    }

    /**
     * Waits on any open result dialog first. Otherwise keys 4 and 8 pick the slot, confirm saves
     * unless event flag 60 is set, and back returns to Game.returnState.
     */
    public static final void updateSave() {
        if (saveDone) {
            if (dialogResult > 0) {
                saveDone = false;
            }
            return;
        }
        if (saveFullShown) {
            if (dialogResult > 0) {
                saveFullShown = false;
            }
            return;
        }
        if (loadErrorShown) {
            if (dialogResult > 0) {
                loadErrorShown = false;
            }
            return;
        }
        if (KeyInput.isPressed(8)) {
            selectedSlot = 1;
            KeyInput.reset();
        }
        if (KeyInput.isPressed(4)) {
            selectedSlot = 0;
            KeyInput.reset();
        }
        if (KeyInput.isPressed(20480)) {
            if (Game.eventFlags[60] == 0) {
                if (Game.saveGame("XY3_RMS_GAME", selectedSlot + 1)) {
                    selectSlot(selectedSlot + 1);
                    saveDone = true;
                    // A mode 6 dialog without labels can only close itself through the paint
                    // timer.
                    showDialog("保存成功", null, null, 6);
                    Game.setState(Game.returnState);
                } else {
                    loadErrorShown = true;
                    showDialog("保存时出现错误！", "确认", null, 6);
                }
            } else {
                saveFullShown = true;
                showDialog("当前无法保存记录！", "确认", null, 6);
            }
            KeyInput.reset();
            return;
        } else if (KeyInput.isPressed(8192) || KeyInput.isPressed(32768)) {
            popState();
            Game.setState(Game.returnState);
        }
    }

    public static final void paintSavePrompt(Graphics graphics) {
        paintConfirm(graphics, "是否覆盖存档？");
    }

    /**
     * Centres text over the panel rect, shifted left by textMargin, e.g. width 100 and text 40
     * gives x = rect[0] - 12 + 30. The yes and no labels sit 60 pixels above the rect's bottom
     * edge.
     */
    public static final void paintConfirm(Graphics graphics, String text) {
        setupPanel(graphics, 131587);
        rect = Hud.getRect((short) 2, (short) 10);
        Game.drawBackground(graphics, Game.menuBackground);
        Hud.drawPart(graphics, 2, 10);
        Draw.drawOutlinedText(graphics, text, rect[0] - textMargin + (rect[2] - graphics.getFont().stringWidth(text) >> 1), rect[1] + 20, Graphics.TOP | Graphics.LEFT, 16777215, 0);
        int y = rect[1] + rect[3] - 60;
        Draw.drawOutlinedText(graphics, "是", rect[0] - textMargin + 15, y, Graphics.TOP | Graphics.LEFT, 16777215, 0);
        Draw.drawOutlinedText(graphics, "否", rect[0] - textMargin + rect[2] - 20, y, Graphics.TOP | Graphics.RIGHT, 16777215, 0);
    }
}
