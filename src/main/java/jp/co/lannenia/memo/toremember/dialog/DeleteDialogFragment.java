/*
 * Asks for confirmation before deleting a mixed list of sheets and folders from the memo list. The
 * message shows each folder name or sheet summary on its own line, and adds a warning when any
 * folder is included. The title depends on how many of each kind there are. On delete, sheets are
 * removed by sequence number, while folders go through deleteFolder, which also removes their
 * sheets and descends into subfolders. The list is rebuilt once at the end.
 */
package jp.co.lannenia.memo.toremember.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.List;

import jp.co.lannenia.memo.toremember.Dao;
import jp.co.lannenia.memo.toremember.MemoListActivity;
import jp.co.lannenia.memo.toremember.R;
import jp.co.lannenia.memo.toremember.SheetOrFolderInfo;
import jp.co.lannenia.memo.toremember.Util;

public class DeleteDialogFragment extends UnrestorableDialogFragment {

	private MemoListActivity memoListActivity;
	private List<SheetOrFolderInfo> sofInfoList;

	/** MemoListActivityセット */
	public void setMemoListActivity(MemoListActivity memoListActivity) {
		this.memoListActivity = memoListActivity;
	}

	/** 削除するシートまたはフォルダ情報セット */
	public void setSheetOrFolderInfoToDel(List<SheetOrFolderInfo> sofInfoList) {
		this.sofInfoList = sofInfoList;
	}

	/** ダイアログ作成 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(memoListActivity);

		// 改行コード
		String lineSeparator = System.getProperty("line.separator");
		
		// 削除する件数でダイアログメッセージを変える
		StringBuilder sb = new StringBuilder();
		int numOfFolder = 0; // フォルダの数
		int numOfSheet = 0;  // シートの数
		for (int i=0; i<sofInfoList.size(); i++) {
			SheetOrFolderInfo sofi = sofInfoList.get(i);
			// A separator goes before every item except the first, so the message never starts
			// with a blank line.
			if (sb.length() > 0) {
				sb.append(lineSeparator); // 改行追加
			}
			if (sofi.isFolder) {
				numOfFolder++;
				sb.append(sofi.folderInfo.folderName);  // フォルダ名を追加
			} else {
				numOfSheet++;
				sb.append(sofi.sheetInfo.summary);  // シートのサマリーを追加
			}
		}
		
		// フォルダを削除する可能性がある場合は注意書きを追加
		if (numOfFolder > 0) {
			// Two separators leave one blank line between the list of items and the folder
			// warning.
			sb.append(lineSeparator).append(lineSeparator).append(memoListActivity.getString(R.string.delete_folder_attention));
		}
		
		// メッセージセット
		builder.setMessage(sb.toString());
		
		// For example, one folder and no sheets gets the folder title, and one sheet alone gets
		// the sheet title. One folder plus one sheet, or two sheets, falls through to the general
		// title.
		if (numOfFolder == 1 && numOfSheet == 0) {
			// フォルダ1件
			builder.setTitle(R.string.delete_folder_title);
		} else if (numOfFolder == 0 && numOfSheet == 1) {
			// シート1件
			builder.setTitle(R.string.delete_title);
		} else {
			// 複数件、または両方が1件以上
			builder.setTitle(R.string.delete_general);
		}

		// 削除ボタン
		builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				for (int i=0; i<sofInfoList.size(); i++) {
					SheetOrFolderInfo sofInfo = sofInfoList.get(i);
					if (sofInfo.isFolder) {
						// フォルダ削除
						int folderNum = sofInfo.folderInfo.folderNum;
						deleteFolder(folderNum);
						// This runs after each folder is deleted rather than once after the loop,
						// while createList runs only once, after every item is handled.
						memoListActivity.checkNumOfFolderAndSetVisibility();
					} else {
						// シート削除
						Dao.deleteSheetWithSeqNum(memoListActivity, sofInfo.sheetInfo.seqNum);
					}
				}

				// 再表示
				memoListActivity.createList("");
			}
		});

		// キャンセルボタン
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// なにもしない
			}
		});
		// Unlike the custom dialogs in this package, this one can be closed with the back key.
		// Closing it that way deletes nothing, just like the cancel button.
		builder.setCancelable(true);

		AlertDialog alert = builder.create();

		return alert;
	}
	
	/**
	 * Deletes depth-first. The folder row and its sheets go first, then the folder's listing is
	 * fetched with an empty string and modified-date order. Only folder entries whose
	 * parentFolderNum equals folderNum are deleted the same way in turn.
	 */
	private void deleteFolder(int folderNum) {
		// フォルダ削除
		Dao.deleteFolder(memoListActivity, folderNum);

		// フォルダ内のシートすべて削除
		Dao.deleteSheetWithFolderNum(memoListActivity, folderNum);

		// サブフォルダを探す
		List<SheetOrFolderInfo> sofInfoList;
		sofInfoList = Dao.getMemoAndFolderList(memoListActivity, folderNum, "", Util.LIST_ORDER_MODIFIED_DATE);
		for (int i=0; i<sofInfoList.size(); i++) {
			SheetOrFolderInfo sofInfo = sofInfoList.get(i);
			if (sofInfo.isFolder && sofInfo.folderInfo.parentFolderNum == folderNum) {
				deleteFolder(sofInfo.folderInfo.folderNum);
			}
		}
	}
}
