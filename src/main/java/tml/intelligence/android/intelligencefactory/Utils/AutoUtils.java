package tml.intelligence.android.intelligencefactory.Utils;

public class AutoUtils {
	/** Width and height, in pixels, of a dialog without a title. */
	public static final int DialogNoTitleW2 = 600;
	public static final int DialogNoTitleH2 = 400;
}
