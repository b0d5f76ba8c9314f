/*
 * Shows a dialog, with the soft keyboard forced open, for renaming one folder; the field starts
 * with the folder's current name. On confirm it writes the new name through Dao under the same
 * folder number and rebuilds the list with an empty string. The watcher is attached before the
 * name is filled in, so the rename button's state matches the field from the start and is enabled
 * only while the field is not empty. Both setters must be called before showing.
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

public class EditFolderNameDialogFragment extends UnrestorableDialogFragment {

	private MemoListActivity memoListActivity;
	private FolderInfo folderInfo;

	/** MemoListActivityセット */
	public void setMemoListActivity(MemoListActivity memoListActivity) {
		this.memoListActivity = memoListActivity;
	}

	/** 変更するFolderInfoセット */
	public void setFolderInfo(FolderInfo folderInfo) {
		this.folderInfo = folderInfo;
	}

	/** ダイアログ作成 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(memoListActivity);

		// レイアウトを設定
		dialog.setContentView(R.layout.dialog_edit_folder_name);

		// タイトルを設定
		dialog.setTitle(getString(R.string.edit_folder_name));

		// ソフトウェアキーボードを表示する
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		final EditText etFolderName = (EditText) dialog.findViewById(R.id.dialog_edit_text_folder_name);

		// 変更ボタン
		final Button btnEditFolderName = (Button) dialog.findViewById(R.id.dialog_btn_edit_folder_name);
		btnEditFolderName.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// フォルダ名変更
				FolderInfo folderInfoTemp = new FolderInfo();
				// A new FolderInfo carrying only the number and the new name is sent to Dao. The
				// folderInfo given by the caller is left unchanged and keeps its old name.
				folderInfoTemp.folderNum = folderInfo.folderNum;
				folderInfoTemp.folderName = etFolderName.getText().toString();
				Dao.editFolderName(memoListActivity, folderInfoTemp);

				// 再表示
				memoListActivity.createList("");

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

			public void afterTextChanged(Editable s) {
				String folderName = s.toString();
				btnEditFolderName.setEnabled(!folderName.equals(""));
			}
		});

		// フォルダ名セット
		etFolderName.setText(folderInfo.folderName);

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
