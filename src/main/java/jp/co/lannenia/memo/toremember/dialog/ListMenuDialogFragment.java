/*
 * Shows a menu for one sheet or folder, headed by its name, with these actions: move it, delete
 * it, rename it if it is a folder, or cancel. Move and delete wrap the single item in a list for
 * the dialogs opened through Util. Each action dismisses this menu after opening the next dialog.
 * setMemoListActivity and setSheetOrFolderInfo must be called before the dialog is created.
 */
package jp.co.lannenia.memo.toremember.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.lannenia.memo.toremember.Dao;
import jp.co.lannenia.memo.toremember.MemoListActivity;
import jp.co.lannenia.memo.toremember.R;
import jp.co.lannenia.memo.toremember.SheetOrFolderInfo;
import jp.co.lannenia.memo.toremember.Util;

public class ListMenuDialogFragment extends UnrestorableDialogFragment {
	
	private MemoListActivity memoListActivity;
	private SheetOrFolderInfo sofInfo;

	public void setMemoListActivity(MemoListActivity memoListActivity) {
		this.memoListActivity = memoListActivity;
	}
	
	public void setSheetOrFolderInfo(SheetOrFolderInfo sofInfo) {
		this.sofInfo = sofInfo;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Declared final so the button listeners can dismiss it.
		final Dialog d = new Dialog(memoListActivity);
		d.setContentView(R.layout.dialog_list_menu);
		d.setTitle(getString(R.string.menu));
		// A folder shows its folder name and a sheet shows its summary; sheetInfo is read only
		// when isFolder is false.
		String name = sofInfo.isFolder ?  sofInfo.folderInfo.folderName : sofInfo.sheetInfo.summary;
		((TextView)d.findViewById(R.id.dialog_text_view_sheet_name)).setText(name);
		Button btnChangeFolder = (Button)d.findViewById(R.id.dialog_btn_change_folder);
		btnChangeFolder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<SheetOrFolderInfo> sofList = new ArrayList<SheetOrFolderInfo>();
				sofList.add(sofInfo);
				Util.dispFolderMappingDialog(memoListActivity, false, sofList);
				d.dismiss();
			}
		});
		// With a single folder there is nowhere else to move to, so the move button is removed
		// from the layout.
		boolean isFolderOne = (Dao.getNumOfFolder(memoListActivity) == 1);
		btnChangeFolder.setVisibility(isFolderOne ? View.GONE : View.VISIBLE);
		Button btnDelete = (Button)d.findViewById(R.id.dialog_btn_delete);
		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<SheetOrFolderInfo> sofList = new ArrayList<SheetOrFolderInfo>();
				sofList.add(sofInfo);
				Util.dispDelDialog(memoListActivity, sofList);
				d.dismiss();
			}
		});
		Button btnEditName = (Button)d.findViewById(R.id.dialog_btn_edit_folder_name);
		// Renaming applies only to folders; for sheets the button is removed from the layout.
		if(sofInfo.isFolder) {
			btnEditName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					EditFolderNameDialogFragment ef = new EditFolderNameDialogFragment();
					ef.setMemoListActivity(memoListActivity);
					ef.setFolderInfo(sofInfo.folderInfo);
					// The rename dialog is shown through this fragment's manager before the menu
					// is dismissed.
					ef.show(getFragmentManager(), "edit_folder_name");
					d.dismiss();
				}
			});
		} else btnEditName.setVisibility(View.GONE);
		Button btnCancel = (Button)d.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		return d;
	}
}
