/*
 * Shows a dialog that saves the open memo and puts a home-screen shortcut that opens MemoActivity
 * on that memo's sequence number. The caption starts as the activity's summary text, and the
 * create button is enabled only while the caption is not empty. The shortcut icon comes from an
 * IconInfo shared with the icon-selection dialog and seeded from the saved memo icon number.
 * setMemoActivity must be called before showing, because onCreateDialog reads its summary and
 * handlers use it.
 */
package jp.co.lannenia.memo.toremember.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import jp.co.lannenia.memo.toremember.Dao;
import jp.co.lannenia.memo.toremember.IconInfo;
import jp.co.lannenia.memo.toremember.MemoActivity;
import jp.co.lannenia.memo.toremember.R;
import jp.co.lannenia.memo.toremember.Util;

public class CreateShortcutDialogFragment extends UnrestorableDialogFragment {

	private MemoActivity memoActivity;
	private IconInfo iconInfo = new IconInfo();

	/** MemoActivityセット */
	public void setMemoActivity(MemoActivity memoActivity) {
		this.memoActivity = memoActivity;
	}

	/** ダイアログ作成 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(memoActivity);

		// レイアウトを設定
		dialog.setContentView(R.layout.dialog_create_shortcut_new);

		// タイトルを設定
		dialog.setTitle(getString(R.string.create_shortcut));

		// ショートカット登録ダイアログ
		final EditText etDialog = (EditText) dialog.findViewById(R.id.dialog_edit_text_shortcut_caption);
		etDialog.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				String str = s.toString();
				Button btnCreateShortcut = (Button) dialog.findViewById(R.id.btn_create_shortcut);
				btnCreateShortcut.setEnabled(!str.equals(""));
			}
		});
		// This is set after the watcher is attached, so the button state follows the summary. An
		// empty summary leaves create disabled until the user types.
		etDialog.setText(memoActivity.etSummary.getText().toString());

		// 作成ボタン押下
		Button btnCreateShortcut = (Button) dialog.findViewById(R.id.btn_create_shortcut);
		btnCreateShortcut.setOnClickListener(new View.OnClickListener() {

			// The memo is saved first, and only then is info.seqNum read for the intent, so the
			// shortcut uses the number held after saving.
			public void onClick(View v) {
				// メモを保存
				memoActivity.saveText(false);

				// メモ表示用のショートカットを作成
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The intent names MemoActivity explicitly and carries only the sequence number.
				// Below, the icon is read from Util.MEMO_ICONS at the shared iconNum as it stands
				// at click time, and the id gets a millisecond suffix so shortcuts made at
				// different moments get different ids.
				intent.setClass(memoActivity, MemoActivity.class);
				intent.putExtra(Util.EXTRA_SEQ_NUM, memoActivity.info.seqNum);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);  // 既存のタスクをクリアして起動
		        
				// ショートカットの画像を、ユーザ選択の画像に変更
				int iconRes = Util.MEMO_ICONS[iconInfo.iconNum];

		        // ショートカット作成
		        Util.makeShortCut(memoActivity, intent, etDialog.getText().toString(), iconRes, "SHORTCUT_ID_MEMO_" + String.valueOf(System.currentTimeMillis()));

		        // 作成メッセージ
				Toast.makeText(memoActivity, R.string.toast_shortcut_create, Toast.LENGTH_SHORT).show();

				// ダイアログ破棄
				dialog.dismiss();
			}
		});

		// キャンセルボタン押下
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// ダイアログ破棄
				dialog.dismiss();
			}
		});
		
		// 画像を選択ボタン押下
		Button btnSelectIcon = (Button) dialog.findViewById(R.id.dialog_btn_select_icon);
		btnSelectIcon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SelectShortcutIconDialogFragment newFragment = new SelectShortcutIconDialogFragment();
				// Passes the same iconInfo object, so whatever the picker leaves in iconNum is
				// what the create button reads. Util.ICON_KIND_MEMO is passed here where the
				// folder dialog passes the folder kind.
				newFragment.setParams(memoActivity, iconInfo, Util.ICON_KIND_MEMO);
				newFragment.show(getFragmentManager(), "select_icon");
			}
		});
		
		// 保存している画像番号を取得
		iconInfo.iconNum = Dao.getMemoIconNum(memoActivity);
		// The saved number is used as an index into Util.MEMO_ICONS here and again on create, so
		// it must stay within that array's bounds.
		iconInfo.iv = (ImageView) dialog.findViewById(R.id.dialog_iv_icon);
		iconInfo.iv.setImageResource(Util.MEMO_ICONS[iconInfo.iconNum]);

		return dialog;
	}
}
