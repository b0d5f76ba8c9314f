/*
 * Builds a dialog over the memo list that offers two choices when the back button is pressed:
 * return to the previous folder, or finish. Each button first calls into the activity and then
 * dismisses the dialog. setMemoListActivity must be called before the dialog is shown, because
 * onCreateDialog and both handlers use that activity directly.
 */
package jp.co.lannenia.memo.toremember.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jp.co.lannenia.memo.toremember.MemoListActivity;
import jp.co.lannenia.memo.toremember.R;

public class BackOrFinishDialogFragment extends UnrestorableDialogFragment {

	private MemoListActivity memoListActivity;

	/** MemoListActivityセット */
	public void setMemoListActivity(MemoListActivity memoListActivity) {
		this.memoListActivity = memoListActivity;
	}

	/** ダイアログ作成 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(memoListActivity);

		// レイアウトを設定
		dialog.setContentView(R.layout.dialog_back_or_finish);

		// タイトルを設定
		dialog.setTitle(R.string.back_btn_pressed);

		// キャンセルできない
		dialog.setCancelable(false);

		// 戻るボタン押下
		Button btnBackToParentFolder = (Button) dialog.findViewById(R.id.dialog_btn_back_folder);
		// Cancel is off, so the back key and outside touches cannot close this dialog and these
		// two buttons are the only way out. Each one dismisses only after its activity call
		// returns.
		btnBackToParentFolder.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 前のフォルダに戻る
				memoListActivity.backToThePreFolder();

				// ダイアログ破棄
				dialog.dismiss();
			}
		});

		// 終了ボタン押下
		Button btnFinish = (Button) dialog.findViewById(R.id.dialog_btn_finish);
		btnFinish.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// レビューダイアログ表示チェック
				memoListActivity.checkRuntimeAndDispReviewDialog();

				// ダイアログ破棄
				dialog.dismiss();
			}
		});

		return dialog;
	}
}
