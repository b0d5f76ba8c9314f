/*
 * Shows a grid of selectable icons for folders or memos, chosen by iconKind. Tapping an icon
 * stores its index in the given IconInfo, shows the icon in IconInfo's image view, saves the index
 * through Dao and closes the dialog. setParams must be called before the dialog is created.
 */
package jp.co.lannenia.memo.toremember.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;

import jp.co.lannenia.memo.toremember.Dao;
import jp.co.lannenia.memo.toremember.IconInfo;
import jp.co.lannenia.memo.toremember.R;
import jp.co.lannenia.memo.toremember.Util;

public class SelectShortcutIconDialogFragment extends UnrestorableDialogFragment {

	private int iconKind;
	private IconInfo iconInfo;
	private Activity act;
	
	public void setParams(Activity act, IconInfo iconInfo, int iconKind) {
		this.act = act;
		this.iconInfo = iconInfo;
		this.iconKind = iconKind;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = new Dialog(act);
		d.setContentView(R.layout.dialog_select_shortcut_icon);
		d.setTitle(getString(R.string.select_icon));
		createTable(d);
		return d;
	}
	
	private void createTable(Dialog d) {
		TableLayout tl = (TableLayout)d.findViewById(R.id.dialog_tl_select_icon);
		// Any other iconKind leaves the array empty, so the table gets no rows.
		int[] iconResList = new int[]{};
		if(this.iconKind == Util.ICON_KIND_FOLDER) {
			iconResList = Util.FOLDER_ICONS;
		} else if(this.iconKind == Util.ICON_KIND_MEMO) {
			iconResList = Util.MEMO_ICONS;
		}
		TableRow tableRow = null;
		// Example: seven icons give rows of 3, 3 and 1.
		for(int i = 0; i < iconResList.length; i++) {
			// Three icons per row
			if(i % 3 == 0) {
				tableRow = new TableRow(this.act);
				tableRow.setLayoutParams(new TableLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ));
				tl.addView(tableRow);
			}
			ImageButton iconBtn = getImageBtn(d, iconResList[i], i);
			if(tableRow != null) tableRow.addView(iconBtn);
		}
	}
	
	private ImageButton getImageBtn(final Dialog d, final int res, final int iconNum) {
		final ImageButton imageBtn = new ImageButton(this.act);
		imageBtn.setPadding(5, 10, 5, 10);
		imageBtn.setBackgroundResource(R.drawable.icon_select_btn);
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams( 0, LayoutParams.WRAP_CONTENT );
		layoutParams.setMargins(1, 1, 1, 1);
		imageBtn.setLayoutParams(layoutParams);
		imageBtn.setImageResource(res);
		imageBtn.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value stored and saved is the icon's index in FOLDER_ICONS or MEMO_ICONS,
				// not its drawable resource id.
				iconInfo.iconNum = iconNum;
				iconInfo.iv.setImageResource(res);
				if(iconKind == Util.ICON_KIND_FOLDER) {
					Dao.saveFolderIconNum(SelectShortcutIconDialogFragment.this.act, iconNum);
				} else if (iconKind == Util.ICON_KIND_MEMO) {
					Dao.saveMemoIconNum(SelectShortcutIconDialogFragment.this.act, iconNum);
				}
				d.dismiss();
			}
		});
		return imageBtn;
	}
}
