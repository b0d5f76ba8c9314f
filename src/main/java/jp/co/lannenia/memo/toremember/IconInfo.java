/*
 * Pairs an icon number with the ImageView that shows it.
 */
package jp.co.lannenia.memo.toremember;

import android.widget.ImageView;

public class IconInfo {
	public int iconNum;
	public ImageView iv;
}
