/*
 * Shows a dialog that puts a home-screen shortcut for a folder, and that shortcut opens
 * MemoListActivity on the folder's number. The caption starts as the folder name, and the create
 * button is enabled only while the caption is not empty. An IconInfo is shared with the
 * icon-selection dialog and seeded from the folder icon number saved in Dao. The create button
 * reads its number when clicked. setActivity and setFolderInfo must both be called before showing,
 * because onCreateDialog reads them at once.
 */
package jp.co.lannenia.memo.toremember.dialog;

import android.app.Activity;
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
import jp.co.lannenia.memo.toremember.FolderInfo;
import jp.co.lannenia.memo.toremember.IconInfo;
import jp.co.lannenia.memo.toremember.MemoListActivity;
import jp.co.lannenia.memo.toremember.R;
import jp.co.lannenia.memo.toremember.Util;

public class CreateFolderShortcutDialogFragment extends UnrestorableDialogFragment {

	private Activity act;
	private FolderInfo folderInfo;
	/**
	 * Created with the fragment and passed by reference to SelectShortcutIconDialogFragment, so
	 * both dialogs work on the same iconNum and preview image view.
	 */
	private IconInfo iconInfo = new IconInfo();

	/** Activityセット */
	public void setActivity(Activity act) {
		this.act = act;
	}

	/** フォルダ情報セット */
	public void setFolderInfo(FolderInfo folderInfo) {
		this.folderInfo = folderInfo;
	}

	/** ダイアログ作成 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(act);

		// レイアウトを設定
		dialog.setContentView(R.layout.dialog_create_folder_shortcut);

		// タイトルを設定
		dialog.setTitle(getString(R.string.folder_shortcut));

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
		// The watcher is attached first, so setting the folder name here runs afterTextChanged and
		// sets the create button's initial state. An empty folder name leaves the button disabled.
		etDialog.setText(folderInfo.folderName);

		// 作成ボタン押下
		Button btnCreateShortcut = (Button) dialog.findViewById(R.id.btn_create_shortcut);
		btnCreateShortcut.setOnClickListener(new View.OnClickListener() {

			// The icon is looked up in Util.FOLDER_ICONS with whatever iconNum the shared IconInfo
			// holds at click time, and the caption is taken from the field as it is now. The
			// shortcut id gets a System.currentTimeMillis() suffix, so shortcuts made in different
			// milliseconds get different ids.
			public void onClick(View v) {
				// フォルダ表示用のショートカットを作成
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClass(act, MemoListActivity.class);
				// The shortcut points to the folder only by its number, stored under the
				// Util.EXTRA_FOLDER_NUM key.
				intent.putExtra(Util.EXTRA_FOLDER_NUM, folderInfo.folderNum);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);  // 既存のタスクをクリアして起動
		        
				// ショートカットの画像を、ユーザ選択の画像に変更
				int iconRes = Util.FOLDER_ICONS[iconInfo.iconNum];

		        // ショートカット作成
		        Util.makeShortCut(act, intent, etDialog.getText().toString(), iconRes, "SHORTCUT_ID_FOLDER_" + String.valueOf(System.currentTimeMillis()));

		        // 作成メッセージ
				Toast.makeText(act, R.string.toast_shortcut_create, Toast.LENGTH_SHORT).show();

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
				// Opened on top of this dialog with the shared iconInfo and Util.ICON_KIND_FOLDER,
				// where the memo shortcut dialog passes the memo kind instead.
				SelectShortcutIconDialogFragment newFragment = new SelectShortcutIconDialogFragment();
				newFragment.setParams(act, iconInfo, Util.ICON_KIND_FOLDER);
				newFragment.show(getFragmentManager(), "select_icon");
			}
		});
		
		// 保存している画像番号を取得
		iconInfo.iconNum = Dao.getFolderIconNum(act);
		// The saved number is used as an index into Util.FOLDER_ICONS here and again on create, so
		// it must lie within that array's bounds. Storing iv makes the shared IconInfo also carry
		// the preview image view.
		iconInfo.iv = (ImageView) dialog.findViewById(R.id.dialog_iv_icon);
		iconInfo.iv.setImageResource(Util.FOLDER_ICONS[iconInfo.iconNum]);

		return dialog;
	}
}
