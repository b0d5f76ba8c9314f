/*
 * Builds the quick-menu folder and memo icons as soon as it is constructed, each scaled to the
 * given height. FOLDER and MEMO are the saved file names to pass to getBmp.
 */
package jp.co.lannenia.memo.toremember;

import android.content.Context;

//=====================================================
// QuickMenu用ImageFactory
//=====================================================
public class ImgFctQm extends ImageFactoryBase {
	/**
	 * Changing a name makes the next construction build a new file under it.
	 */
	public static String FOLDER = "FOLDER2";
	public static String MEMO = "MEMO2";

	/**
	 * Because the base skips names that already have a file, a later call with a different
	 * topFooterHeight keeps the icons at their first size.
	 */
	public ImgFctQm(Context ctx, float screenWidth, float screenHeight, float topFooterHeight) {
		super(ctx, screenWidth, screenHeight);
		createResizeBitmap(topFooterHeight);
	}
	//-----------------------------------------------------
	private void createResizeBitmap(float topFooterHeight) {
		// Width 0 scales each icon to topFooterHeight in height, its width following the aspect
		// ratio.
		// -------------------- フォルダアイコン --------------------
		createResizeBitmap(R.drawable.folder, FOLDER, 0.0f, topFooterHeight);
		// -------------------- 付箋アイコン --------------------
		createResizeBitmap(R.drawable.paper2, MEMO, 0.0f, topFooterHeight); 
	}
}
