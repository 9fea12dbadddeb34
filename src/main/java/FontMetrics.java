/*
 * Creates three system fonts once and, at class load, derives metrics of the small font: its
 * height minus one, the width of one wide glyph, its baseline, and centerY, the baseline raised by
 * half that height.
 */
import javax.microedition.lcdui.Font;

public final class FontMetrics {
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static final Font titleFont = Font.getFont(
			Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	public static final short fontHeight;
	public static final short charWidth;
	private static final short baseline;
	public static final short centerY;
	static {
		short[] screenRect = { 0, 0, 176, 208 };
		fontHeight = (short) (smallFont.getHeight() - 1);
		charWidth = (short) smallFont.stringWidth("宽");
		baseline = (short) smallFont.getBaselinePosition();
		// With a baseline of 12 and a fontHeight of 13, centerY is 12 - 6 = 6.
		centerY = (short) (baseline - (fontHeight >> 1));
	}
}
