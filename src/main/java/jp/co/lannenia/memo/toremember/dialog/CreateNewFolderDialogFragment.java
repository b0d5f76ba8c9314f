/*
 * Shows a dialog, with the soft keyboard forced open, for naming a new folder inside a given
 * parent. On create it builds a FolderInfo, saves it and updates its order through Dao. It then
 * rebuilds the activity's list with an empty string and rechecks folder visibility before
 * dismissing. Both setters must be called before showing, because the click handler reads the
 * parent folder's number and uses the activity.
 */
package jp.co.lannenia.memo.toremember.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import jp.co.lannenia.memo.toremember.Dao;
import jp.co.lannenia.memo.toremember.FolderInfo;
import jp.co.lannenia.memo.toremember.MemoListActivity;
import jp.co.lannenia.memo.toremember.R;
import jp.co.lannenia.memo.toremember.Util;

public class CreateNewFolderDialogFragment extends UnrestorableDialogFragment {

	private MemoListActivity memoListActivity;
	/**
	 * Stays null until setParentFolderInfo is called. The create handler dereferences it, so it
	 * must be set before the button can be pressed.
	 */
	private FolderInfo parentFolderInfo = null;

	/** MemoListActivityセット */
	public void setMemoListActivity(MemoListActivity memoListActivity) {
		this.memoListActivity = memoListActivity;
	}

	/** 親フォルダ情報セット */
	public void setParentFolderInfo(FolderInfo parentFolderInfo) {
		this.parentFolderInfo = parentFolderInfo;
	}

	/** ダイアログ作成 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(memoListActivity);

		// レイアウトを設定
		dialog.setContentView(R.layout.dialog_create_new_folder);

		// タイトルを設定
		dialog.setTitle(getString(R.string.create_new_folder));

		// ソフトウェアキーボードを表示する
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		final EditText etFolderName = (EditText) dialog.findViewById(R.id.dialog_edit_text_new_folder_name);

		// 作成ボタン
		final Button btnCreateNewFolder = (Button) dialog.findViewById(R.id.dialog_btn_create_new_folder);
		btnCreateNewFolder.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// DBに保存
				FolderInfo folderInfo = new FolderInfo();
				// The same object is passed to saveFolder and then to updateFolderOrderNum, in
				// that order. Its folder number starts at FOLDER_NUM_DEFAULT.
				folderInfo.folderNum = Util.FOLDER_NUM_DEFAULT;
				// The new folder is placed under the parent's number and takes the typed name
				// exactly as entered, with no trimming.
				folderInfo.parentFolderNum = parentFolderInfo.folderNum;
				folderInfo.folderName = etFolderName.getText().toString();
				Dao.saveFolder(memoListActivity, folderInfo);
				Dao.updateFolderOrderNum(memoListActivity, folderInfo);

				// 再表示
				memoListActivity.createList("");
				memoListActivity.checkNumOfFolderAndSetVisibility();

				// ダイアログ破棄
				dialog.dismiss();
			}
		});

		// フォルダ名入力
		etFolderName.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// No initial text is set in this dialog, so this runs only after the first edit. Until
			// then the create button keeps whatever enabled state the layout gives it.
			public void afterTextChanged(Editable s) {
				String folderName = s.toString();
				btnCreateNewFolder.setEnabled(!folderName.equals(""));
			}
		});

		// キャンセルボタン
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// ダイアログ破棄
				dialog.dismiss();
			}
		});

		return dialog;
	}
}
