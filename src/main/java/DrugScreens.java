/*
 * Runs the logo, credits, splash, exit, advert and paged help/about screens as one static state
 * machine keyed by screenState. Callers pick a screen with switchScreen or switchScreenWithText,
 * which store a code and call setScreen. setScreen frees the resources of the screen being left
 * and loads those of the screen being entered. setKey records the last key, and paint, called
 * every frame, first lets the current screen react to that key or advance its timer, then draws it
 * if the state is unchanged. Entering state -1 ends the sequence and hands the stored code to
 * Game.applyCode.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrugScreens {
	private static final String[] exitDialogText = { "连接网络", "并退出游戏？" };
	private static final String[] adLabels = { "更多精彩游戏", "尽在游戏频道", "wap.gamechannel.example" };
	private static final String[] imagePaths = { "/bin/hand.png", "/bin/spLogo.png", "/bin/cpLogo.png" };
	private static String lastImagePath = "/bin/last.png";
	/**
	 * Tick limits of the splash frames, one for each image in imagePaths order.
	 */
	private static final short[] frameDelays = { 30, 60, 90 };
	private static Image[] frames = null;
	private static Image currentFrame = null;
	private static byte frameIndex = 0;
	private static short frameTick = 0;
	private static Image gameLogoImage = null;
	private static Image handImage = null;
	private static Image[] logoImages = null;
	private static Image bgImage = null;
	private static Image logo51Image = null;
	private static Image logo52Image = null;
	/**
	 * -1 means no screen is shown; any other value selects the branch taken in paint and
	 * setScreen.
	 */
	private static int screenState = -1;
	private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static final short lineHeight = (short) (smallFont.getHeight() + 2);
	/**
	 * Width of one wide glyph, used as the per-character width when wrapping and to space the page
	 * arrows.
	 */
	private static final short yesWidth = (short) smallFont.stringWidth("是");
	private static Image lastImage = null;
	/**
	 * Code handed to Game.applyCode when the screens return to state -1.
	 */
	private static int pendingCode = -1;
	private static boolean requestFlag = false;
	/**
	 * Last key stored by setKey, or -1 after a handler consumes it or the screen changes.
	 */
	private static int pendingKey = -1;
	private static String[][] pages = null;
	private static short lastPageRows;
	/**
	 * Characters per wrapped line, two fewer than fit across 176 pixels: with a 12-pixel glyph,
	 * 176 / 12 = 14, giving 12.
	 */
	private static short lineWidth = (short) (176 / yesWidth - 2);
	private static short pageCount = 0;
	private static short pageIndex = 0;
	/**
	 * Text rows per page after reserving four rows of the 208-pixel height for title and bottom
	 * labels: with lineHeight 14, (208 - 56) / 14 = 10.
	 */
	private static short linesPerPage = (short) ((208 - 4 * lineHeight) / lineHeight);
	private static boolean hasNextPage = false;
	private static boolean hasPrevPage = false;
	/**
	 * Rows drawPagedText draws on the current page; smaller than linesPerPage only on a short last
	 * page.
	 */
	private static short visibleLines = 0;
	private static short idleCounter = 0;
	private static int creditIndex = 0;
	private static int defaultDelay = 40;
	private static int[] columnX = { 35, 88, 140 };
	private static int[] xOffsets = { 16, 14, 5, 1, -3, -2, 2 };
	private static int[] yOffsets = { 18, 15, -2, 0 };
	/**
	 * Top of the credit area; drawCredits adds 24 plus each row's offset to it.
	 */
	private static int baseY = 71;
	/**
	 * Index 6 of each row is the pause in milliseconds before the next row, so the second row
	 * holds for 800 and the last for 1000. An image value of -1 leaves that column empty.
	 */
	private static int[][] creditSteps = {
			{
					2,
					xOffsets[6],
					0,
					xOffsets[6],
					1,
					xOffsets[6],
					defaultDelay },
			{
					2,
					xOffsets[2],
					0,
					xOffsets[2],
					1,
					xOffsets[2],
					800 },
			{
					2,
					xOffsets[1],
					0,
					xOffsets[1],
					1,
					xOffsets[1],
					defaultDelay },
			{
					2,
					xOffsets[0],
					0,
					xOffsets[0],
					1,
					xOffsets[0],
					defaultDelay,
					2 },
			{
					-1,
					yOffsets[0],
					-1,
					yOffsets[0],
					-1,
					yOffsets[0],
					defaultDelay },
			{
					-1,
					yOffsets[0],
					5,
					yOffsets[0],
					-1,
					yOffsets[0],
					defaultDelay },
			{
					-1,
					yOffsets[0],
					5,
					yOffsets[1],
					-1,
					yOffsets[0],
					defaultDelay },
			{
					-1,
					yOffsets[0],
					5,
					yOffsets[2],
					-1,
					yOffsets[0],
					defaultDelay },
			{
					-1,
					yOffsets[0],
					5,
					yOffsets[3],
					-1,
					yOffsets[0],
					defaultDelay },
			{
					-1,
					yOffsets[0],
					5,
					yOffsets[0],
					-1,
					yOffsets[0],
					defaultDelay },
			{
					-1,
					yOffsets[0],
					5,
					yOffsets[1],
					5,
					yOffsets[0],
					defaultDelay,
					1 },
			{
					-1,
					yOffsets[0],
					5,
					yOffsets[2],
					5,
					yOffsets[1],
					defaultDelay },
			{
					5,
					yOffsets[0],
					5,
					yOffsets[3],
					5,
					yOffsets[2],
					defaultDelay },
			{
					5,
					yOffsets[1],
					5,
					yOffsets[0],
					5,
					yOffsets[3],
					defaultDelay },
			{
					5,
					yOffsets[2],
					5,
					yOffsets[1],
					5,
					yOffsets[0],
					defaultDelay },
			{
					5,
					yOffsets[3],
					5,
					yOffsets[2],
					5,
					yOffsets[1],
					defaultDelay },
			{
					5,
					yOffsets[0],
					5,
					yOffsets[3],
					5,
					yOffsets[2],
					defaultDelay },
			{
					5,
					yOffsets[1],
					5,
					yOffsets[0],
					5,
					yOffsets[3],
					defaultDelay },
			{
					5,
					yOffsets[2],
					2,
					xOffsets[0],
					5,
					yOffsets[0],
					defaultDelay },
			{
					5,
					yOffsets[3],
					2,
					xOffsets[1],
					5,
					yOffsets[1],
					defaultDelay },
			{
					5,
					yOffsets[0],
					2,
					xOffsets[2],
					5,
					yOffsets[2],
					defaultDelay },
			{
					5,
					yOffsets[1],
					2,
					xOffsets[3],
					5,
					yOffsets[3],
					defaultDelay },
			{
					5,
					yOffsets[2],
					2,
					xOffsets[4],
					5,
					yOffsets[0],
					defaultDelay },
			{
					5,
					yOffsets[3],
					2,
					xOffsets[5],
					5,
					yOffsets[1],
					defaultDelay },
			{
					3,
					xOffsets[0],
					2,
					xOffsets[6],
					5,
					yOffsets[2],
					defaultDelay },
			{
					3,
					xOffsets[1],
					2,
					xOffsets[6],
					5,
					yOffsets[3],
					defaultDelay },
			{
					3,
					xOffsets[2],
					2,
					xOffsets[6],
					5,
					yOffsets[0],
					defaultDelay },
			{
					3,
					xOffsets[3],
					2,
					xOffsets[6],
					5,
					yOffsets[1],
					defaultDelay },
			{
					3,
					xOffsets[4],
					2,
					xOffsets[6],
					5,
					yOffsets[2],
					defaultDelay },
			{
					3,
					xOffsets[5],
					2,
					xOffsets[6],
					5,
					yOffsets[3],
					defaultDelay },
			{
					4,
					xOffsets[0],
					2,
					xOffsets[6],
					3,
					xOffsets[6],
					defaultDelay },
			{
					4,
					xOffsets[1],
					2,
					xOffsets[6],
					3,
					xOffsets[6],
					defaultDelay },
			{
					4,
					xOffsets[2],
					2,
					xOffsets[6],
					3,
					xOffsets[6],
					defaultDelay },
			{
					4,
					xOffsets[6],
					2,
					xOffsets[6],
					3,
					xOffsets[6],
					1000 }
	};

	private DrugScreens() {
	}

	private static void setPendingCode(int code) {
		pendingCode = code;
	}

	public static final void switchScreen(int screen, int code) {
		// The code is stored before the switch, so that setScreen(-1) already passes the new code
		// to Game.
		setPendingCode(code);
		setScreen(screen);
	}

	public static final void switchScreenWithText(int screen, int code, String text) {
		setPendingCode(code);
		// Only help (9) and about (10) use the text, wrapping it into pages before the switch;
		// other screens ignore it.
		switch (screen) {
		case 9:
		case 10:
			splitIntoPages(text);
			break;
		default:
			break;
		}
		setScreen(screen);
	}

	// Releases the resources of the current screen, then loads those of the new one
	private static void setScreen(int screen) {
		switch (screenState) {
		case 2:
			releaseImages();
			break;
		case 9:
		case 10:
			clearPages();
			break;
		case 11:
			releaseFrames();
			break;
		default:
			break;
		}
		screenState = screen;
		// Drops any key pressed on the old screen so that it cannot act on the new one.
		clearKeyPress();
		// Credits (2) load nothing here. They draw with the images loaded on entering 0, which are
		// released only when leaving 2, so state 0 has to come first.
		switch (screenState) {
		case -1:
			applyPendingCode();
			break;
		case 0:
			loadImages();
			break;
		case 4:
			loadLastImage();
			break;
		case 11:
			loadFrames();
			break;
		default:
			break;
		}
	}

	private static void openGameUrl() {
		// Asks the platform to open the portal address. Any exception from platformRequest is
		// swallowed, so a failed request changes nothing.
		try {
			CMIDlet.instance
					.platformRequest("http://games.example/go/portal");
		} catch (Exception ex) {
		}
	}

	private static void handleExitConfirm() {
		// States 5 to 8 set requestFlag. The method then opens the address and unpauses the game
		// through resetFlags, and screenState is not changed here.
		switch (screenState) {
		case 5:
		case 8:
			requestFlag = true;
			break;
		case 6:
		case 7:
			requestFlag = true;
			break;
		default:
			break;
		}
		openGameUrl();
		if (requestFlag) {
			resetFlags();
		}
	}

	private static void clearKeyPress() {
		pendingKey = -1;
	}

	private static boolean isKeyPressed(int key) {
		return (pendingKey == key);
	}

	public static final void setKey(int key) {
		// Stores the absolute value, so a negative key code matches the same positive constants
		// the handlers test.
		pendingKey = Math.abs(key);
	}

	private static void handleExitInput() {
		// Key 6 leaves through state -1, which applies the stored code. Key 7 goes on to advert
		// screen 4. Any other key keeps this screen.
		if (isKeyPressed(6)) {
			setScreen(-1);
		} else if (isKeyPressed(7)) {
			setScreen(4);
		}
	}

	private static void drawExitConfirm(Graphics g) {
		clearBackground(g);
		// Colors are 0xRRGGBB written in decimal: 16777215 is white, 16711680 red and 65280 green.
		g.setColor(16777215);
		g.drawString("确认退出", 88, 104, Graphics.BOTTOM | Graphics.HCENTER);
		g.setColor(16711680);
		g.drawString("是", 171, 203, Graphics.BOTTOM | Graphics.RIGHT);
		g.setColor(65280);
		g.drawString("否", 5, 203, Graphics.BOTTOM | Graphics.LEFT);
	}

	private static void loadLastImage() {
		lastImage = loadImage(lastImagePath);
	}

	private static void handleLastInput() {
		// Key 6 opens the portal and unpauses, and key 7 only unpauses; neither one changes
		// screenState.
		if (isKeyPressed(6)) {
			openGameUrl();
			resetFlags();
		} else if (isKeyPressed(7)) {
			resetFlags();
		}
	}

	private static void drawLastScreen(Graphics g) {
		clearBackground(g);
		g.drawImage(lastImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
		g.setColor(16777215);
		// The three advert lines are stacked around y 104: with lineHeight 14, the first ends at
		// 92, the second starts at 97 and the third at 108.
		g.drawString(adLabels[0], 88, 104 - (lineHeight >> 1) - 5, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawString(adLabels[1], 88, 104 - (lineHeight >> 1), Graphics.TOP | Graphics.HCENTER);
		g.drawString(adLabels[2], 88, 104 - (lineHeight >> 1) + lineHeight - 3, Graphics.TOP | Graphics.HCENTER);
		g.setColor(16711680);
		g.drawString("确认", 5, 203, Graphics.BOTTOM | Graphics.LEFT);
		g.setColor(65280);
		g.drawString("退出", 171, 203, Graphics.BOTTOM | Graphics.RIGHT);
	}

	private static void drawExitDialog(Graphics g) {
		clearBackground(g);
		g.setColor(16777215);
		g.drawString(exitDialogText[0], 88, 104 - (lineHeight >> 1), Graphics.BOTTOM | Graphics.HCENTER);
		g.drawString(exitDialogText[1], 88, 104 + (lineHeight >> 1), Graphics.TOP | Graphics.HCENTER);
		g.setColor(16711680);
		g.drawString("是", 171, 203, Graphics.BOTTOM | Graphics.RIGHT);
		g.setColor(65280);
		g.drawString("否", 5, 203, Graphics.BOTTOM | Graphics.LEFT);
	}

	// Loads the splash frames, skipping images that are missing
	private static void loadFrames() {
		int pathIndex = 0;
		Image[] loaded = new Image[3];
		int count = 0;
		// Only images that load fill a slot, so the entries end up packed at the front in path
		// order and count says how many there are.
		while ((count < 3) && (pathIndex <= 2)) {
			loaded[count] = loadImage(imagePaths[pathIndex]);
			if (loaded[count] == null) {
				pathIndex++;
			} else {
				count++;
				pathIndex++;
			}
		}
		// At least one image must load: with none, frames is empty and reading frames[0] throws.
		frames = new Image[count];
		for (int i = 0; i < count; i = (i + 1)) {
			frames[i] = loaded[i];
		}
		currentFrame = frames[0];
	}

	private static void advanceFrame() {
		// Ends the splash once frameTick passes the delay of the frame shown; otherwise it
		// switches to frame i + 1 when the tick equals frameDelays[i]. With three frames, tick 30
		// shows frame 1, tick 60 shows frame 2 and tick 91 exits. With one frame the loop never
		// runs and tick 31 exits.
		frameTick++;
		if (frameTick > frameDelays[frameIndex]) {
			setScreen(-1);
			return;
		}
		int i = 0;
		for (i = 0; i < (frames.length - 1); i = (i + 1)) {
			if (frameTick == frameDelays[i]) {
				currentFrame = frames[(i + 1)];
				frameIndex = (byte) (i + 1);
				break;
			}
		}
		if (frames[frameIndex] == null) {
			setScreen(-1);
		}
	}

	private static void drawFrame(Graphics g) {
		clearBackground(g);
		g.drawImage(currentFrame, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
	}

	private static void releaseFrames() {
		frames = null;
		currentFrame = null;
	}

	private static void clearBackground(Graphics g) {
		fillScreen(g, 0);
	}

	private static void fillScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, 176, 208);
	}

	// Splits '&'-separated text into wrapped lines and pages; segments containing '@' or '-' wrap at double width
	private static void splitIntoPages(String text) {
		int start = 0;
		short savedWidth = lineWidth;
		pageIndex = 0;
		Vector lines = new Vector();
		boolean lastSegment = false;
		while (true) {
			// 38 is '&'. Each pass takes the text before it as one segment and keeps the rest for
			// later passes.
			int ampIndex = text.indexOf(38);
			// Restores the normal width, so that a doubling applies only to the segment that asked
			// for it.
			lineWidth = savedWidth;
			String segment = null;
			if (ampIndex < 0) {
				// The previous pass handled the final segment, so the gathered lines are now cut
				// into pages: 23 lines at 10 per page give 2 full pages plus 3 rows, so pageCount
				// is 3 and lastPageRows is 3.
				if (lastSegment) {
					pageCount = (short) (lines.size() / linesPerPage);
					lastPageRows = (short) (lines.size() % linesPerPage);
					if (lastPageRows > 0) {
						pageCount++;
					}
					pages = null;
					pages = new String[pageCount][linesPerPage];
					int lineIndex = 0;
					for (int page = 0; page < pageCount; page++) {
						for (int row = 0; (row < linesPerPage) && (lineIndex < lines.size()); row++, lineIndex++) {
							pages[page][row] = (String) lines.elementAt(lineIndex);
						}
					}
					// A single page gets no arrows and shows only its own rows; with more pages,
					// page 0 starts full with only the next arrow.
					if (pageCount < 2) {
						hasNextPage = false;
						hasPrevPage = false;
						updatePageSize();
						return;
					} else {
						hasNextPage = true;
						hasPrevPage = false;
						visibleLines = linesPerPage;
						return;
					}
				} else {
					segment = text;
					lastSegment = true;
				}
			} else {
				segment = text.substring(0, text.length() - (text.length() - ampIndex));
				text = text.substring(ampIndex + 1);
			}
			int length = segment.length();
			// 64 is '@' and 45 is '-'; a marker at index 0 does not count.
			if ((segment.indexOf(64) > 0) || (segment.indexOf(45) > 0)) {
				savedWidth = lineWidth;
				lineWidth = (short) (2 * lineWidth);
			}
			if (length <= lineWidth) {
				lines.addElement(segment);
				continue;
			}
			// Longer segments are cut into chunks of lineWidth characters: 30 characters at width
			// 12 give 0-12, 12-24 and 24-30.
			int end = lineWidth;
			do {
				lines.addElement(segment.substring(start, end));
				end += lineWidth;
				start += lineWidth;
				if (end > length) {
					end = length;
				}
			} while (start < length);
			start = 0;
		}
	}

	private static void updatePageSize() {
		// When the lines fill the pages exactly, lastPageRows is 0 and the last page is full.
		if (lastPageRows > 0) {
			visibleLines = lastPageRows;
		} else {
			visibleLines = linesPerPage;
		}
	}

	private static void handleHelpInput() {
		// Key 7 returns through state -1. With two or more pages, keys 4 and 2 and number keys 6
		// and 8 (codes 54, 56) go forward, and keys 3 and 1 and number keys 4 and 2 (codes 52, 50)
		// go back. pageIndex is clamped to the first and last page, and the arrows and
		// visibleLines follow it.
		if (isKeyPressed(7)) {
			setScreen(-1);
		} else if (pageCount >= 2) {
			if (isKeyPressed(4) || isKeyPressed(2) || isKeyPressed(54) || isKeyPressed(56)) {
				pageIndex++;
				if (pageIndex >= (pageCount - 1)) {
					hasNextPage = false;
					hasPrevPage = true;
					pageIndex = (short) (pageCount - 1);
					updatePageSize();
				} else {
					hasNextPage = true;
					hasPrevPage = true;
					visibleLines = linesPerPage;
				}
				clearKeyPress();
			} else if (isKeyPressed(3) || isKeyPressed(1) || isKeyPressed(52) || isKeyPressed(50)) {
				pageIndex--;
				if (pageIndex <= 0) {
					hasNextPage = true;
					hasPrevPage = false;
					pageIndex = 0;
					visibleLines = linesPerPage;
				} else {
					hasNextPage = true;
					hasPrevPage = true;
					visibleLines = linesPerPage;
				}
				clearKeyPress();
			}
		}
	}

	private static void drawPagedText(Graphics g, String title) {
		clearBackground(g);
		g.setColor(16763904);
		g.drawString(title, 88, 10, Graphics.TOP | Graphics.HCENTER);
		g.setColor(16764023);
		// Row i is drawn at (i + 2) * lineHeight, leaving the first two rows to the title. Only
		// visibleLines rows are read, so the null slots of a short last page are skipped.
		for (int i = 0; i < visibleLines; i++) {
			g.drawString(pages[pageIndex][i], 15, (i + 2) * lineHeight, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(16777215);
		if (hasNextPage) {
			g.drawString(">>", 88 + yesWidth, 203, Graphics.BOTTOM | Graphics.HCENTER);
		}
		if (hasPrevPage) {
			g.drawString("<<", 88 - yesWidth, 203, Graphics.BOTTOM | Graphics.HCENTER);
		}
		g.setColor(16763904);
		g.drawString("返回", 171, 203, Graphics.BOTTOM | Graphics.RIGHT);
		g.setColor(4211247);
		g.drawRect(2, 2, 171, 203);
	}

	private static void clearPages() {
		pages = null;
		hasNextPage = false;
		hasPrevPage = false;
	}

	public static final void paint(Graphics g) {
		g.setFont(smallFont);
		// Each state first runs its input or timer step and draws only if screenState is
		// unchanged, because that step may switch screens and release what the drawing needs.
		// States 6 and 8 share the exit dialog, while 5 and 7 react without drawing.
		switch (screenState) {
		case 0:
			tickIdle();
			if (screenState == 0) {
				drawLogoScreen(g);
			}
			break;
		case 2:
			stepCredits();
			if (screenState == 2) {
				drawCredits(g);
			}
			break;
		case 3:
			handleExitInput();
			if (screenState == 3) {
				drawExitConfirm(g);
			}
			break;
		case 4:
			handleLastInput();
			if (screenState == 4) {
				drawLastScreen(g);
			}
			break;
		case 5:
			handleExitConfirm();
			break;
		case 6:
			handleExitInput();
			if ((screenState == 8) || (screenState == 6)) {
				drawExitDialog(g);
			}
			break;
		case 7:
			handleExitConfirm();
			break;
		case 8:
			handleExitInput();
			if ((screenState == 8) || (screenState == 6)) {
				drawExitDialog(g);
			}
			break;
		case 9:
		case 10:
			handleHelpInput();
			if (screenState == 9) {
				drawPagedText(g, "帮助");
			} else if (screenState == 10) {
				drawPagedText(g, "关于");
			}
			break;
		case 11:
			advanceFrame();
			if (screenState == 11) {
				drawFrame(g);
			}
			break;
		default:
			break;
		}
	}

	private static Image loadImage(String path) {
		// Stays null when the image cannot be created, so callers get null for a missing picture.
		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (Exception ex) {
		}
		return image;
	}

	private static void loadImages() {
		gameLogoImage = loadImage("/bin/gameLogo.png");
		handImage = loadImage("/bin/hand.png");
		bgImage = loadImage("/bin/bg.png");
		logoImages = new Image[6];
		for (int i = 0; i < 6; i++) {
			// logo0 to logo5 are indexed by the image numbers stored in creditSteps.
			logoImages[i] = loadImage((new StringBuffer()).append("/bin/logo").append(i).append(".png").toString());
		}
		logo51Image = loadImage("/bin/logo51.png");
		logo52Image = loadImage("/bin/logo52.png");
	}

	private static void tickIdle() {
		// Post-increment means counts 0 to 30 pass, so the 32nd paint in state 0 moves on to the
		// credits.
		if (idleCounter++ > 30) {
			setScreen(2);
		}
	}

	private static void drawLogoScreen(Graphics g) {
		clearBackground(g);
		g.drawImage(gameLogoImage, 88, 52, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(handImage, 88, 145, Graphics.HCENTER | Graphics.VCENTER);
	}

	private static void stepCredits() {
		try {
			// Sleeps on the painting thread for the current row's delay, then advances. Past the
			// last row the screens end through state -1, and paint then skips drawCredits, so the
			// out-of-range row is never drawn.
			Thread.sleep(creditSteps[creditIndex][6]);
			creditIndex++;
			if (creditIndex >= creditSteps.length) {
				setScreen(-1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Each credit step holds an (image, offset) pair per column; image 5 is the animated logo
	private static void drawCredits(Graphics g) {
		clearBackground(g);
		g.drawImage(bgImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
		for (int i = 0; i < 3; i++) {
			if (creditSteps[creditIndex][i * 2] != -1) {
				int x = columnX[i];
				// Image numbers 3 and 4 are drawn at the first and third column whatever column
				// they sit in.
				if (creditSteps[creditIndex][i * 2] == 3) {
					x = columnX[0];
				} else if (creditSteps[creditIndex][i * 2] == 4) {
					x = columnX[2];
				}
				// Image 5 picks its picture from the offset: yOffsets[0] gives logo51, [1] gives
				// logoImages[5], [2] gives logo52, and [3] draws nothing. Its logo pictures are
				// anchored TOP|HCENTER at baseY, other images centered.
				if (creditSteps[creditIndex][i * 2] == 5) {
					int[] logoShiftX = { 0, -1, -1 };
					if (creditSteps[creditIndex][i * 2 + 1] == yOffsets[0]) {
						g.drawImage(logo51Image, x + logoShiftX[i], baseY, Graphics.TOP | Graphics.HCENTER);
					} else if (creditSteps[creditIndex][i * 2 + 1] == yOffsets[1]) {
						g.drawImage(logoImages[creditSteps[creditIndex][i * 2]], x, 24 + baseY, Graphics.HCENTER | Graphics.VCENTER);
					} else if (creditSteps[creditIndex][i * 2 + 1] == yOffsets[2]) {
						g.drawImage(logo52Image, x + logoShiftX[i], baseY, Graphics.TOP | Graphics.HCENTER);
					}
				} else {
					g.drawImage(logoImages[creditSteps[creditIndex][i * 2]], x, creditSteps[creditIndex][i * 2 + 1]
							+ baseY + 24, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
		}
	}

	private static void applyPendingCode() {
		// Only the low 8 bits of the code reach Game.
		Game.applyCode((byte) pendingCode);
	}

	private static void releaseImages() {
		// Drops the pictures loaded on entering 0 once the credits are left.
		gameLogoImage = null;
		handImage = null;
		bgImage = null;
		logoImages = null;
		logo51Image = null;
		logo52Image = null;
	}

	private static void resetFlags() {
		// Clears the pending key and sets Game.paused to false.
		clearKeyPress();
		Game.paused = false;
	}
}
