/*
 * A blank View that carries a FolderInfo in a public field; its three constructors pass straight
 * to View, so it can be built in code or inflated from layout XML.
 */
package jp.co.lannenia.memo.toremember;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * FolderInfoを保持するView
 */
public class FolderInfoHolderView extends View {

	public FolderInfo folderInfo;

	public FolderInfoHolderView(Context context) {
		super(context);
	}

	public FolderInfoHolderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FolderInfoHolderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
