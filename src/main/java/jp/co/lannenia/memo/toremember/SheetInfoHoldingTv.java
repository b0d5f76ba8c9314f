/*
 * TextView that also carries a SheetInfo in its public field, so code holding the view can reach
 * that memo. All three constructors only pass through to TextView.
 */
package jp.co.lannenia.memo.toremember;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SheetInfoHoldingTv extends TextView {
	public SheetInfo sheetInfo;
	public SheetInfoHoldingTv(Context context) {
		super(context);
	}
	public SheetInfoHoldingTv(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SheetInfoHoldingTv(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
