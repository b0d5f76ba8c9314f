package jp.co.lannenia.memo.toremember;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import jp.co.lannenia.memo.toremember.dialog.CreateShortcutDialogFragment;

/**
 * Memo screen. It edits one sheet: its summary, detail, display order and the seconds each line
 * is shown for by the unlock reminder. The memo is saved whenever the screen is left.
 */
public class MemoActivity extends Activity {

	/**
	 * Radio buttons for the display orders, in SheetInfo.DISP_PREF_* order (1 to 4).
	 */
	private final int[] DISP_PREF_RADIO_IDS = { R.id.rb_disp_pref_summary_detail, R.id.rb_disp_pref_detail_summary,
			R.id.rb_disp_pref_summary_only, R.id.rb_disp_pref_detail_only };

	public EditText etSummary;
	private EditText etDetail;
	private RadioGroup rgDispPref;
	/**
	 * One row per line of the saved memo, in the saved display order.
	 */
	private LinearLayout llToastSettingList;
	private DispToastInfo dispToastInfo;
	public SheetInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memo);

		// An unknown or new sequence number gives a blank sheet whose seqNum is SEQ_NUM_NEW. A
		// screen that the system recreates opens the sheet that it saved when it paused.
		info = Dao.getSheet(this, savedInstanceState != null ? savedInstanceState.getInt(Util.EXTRA_SEQ_NUM)
				: getIntent().getIntExtra(Util.EXTRA_SEQ_NUM, Util.SEQ_NUM_NEW));
		if (info.seqNum == Util.SEQ_NUM_NEW) {
			info.folderNum = getIntent().getIntExtra(Util.EXTRA_FOLDER_NUM, Util.FOLDER_NUM_ROOT);
		}

		etSummary = (EditText) findViewById(R.id.et_summary);
		etSummary.setText(info.summary);
		etDetail = (EditText) findViewById(R.id.et_detail);
		etDetail.setText(info.detail);
		llToastSettingList = (LinearLayout) findViewById(R.id.ll_toast_setting_list);
		rgDispPref = (RadioGroup) findViewById(R.id.rg_disp_pref);
		rgDispPref.check(DISP_PREF_RADIO_IDS[info.dispPref - 1]);
		// A new order is saved at once, so the rows are rebuilt in the order they will play.
		rgDispPref.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				saveText(false);
			}
		});
		setToastSecondsList();

		Button btnShortcut = (Button) findViewById(R.id.btn_shortcut);
		btnShortcut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CreateShortcutDialogFragment dialog = new CreateShortcutDialogFragment();
				dialog.setMemoActivity(MemoActivity.this);
				dialog.show(getFragmentManager(), "create_shortcut");
			}
		});
	}

	/**
	 * Builds one row per line of the saved memo, each with its line and its seconds.
	 */
	private void setToastSecondsList() {
		dispToastInfo = Util.getDispToastInfo(this, info.seqNum);
		llToastSettingList.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < dispToastInfo.dispStrList.size(); i++) {
			View row = inflater.inflate(R.layout.memo_toast_seconds_row, llToastSettingList, false);
			((TextView) row.findViewById(R.id.list_row_text_view_summary)).setText(dispToastInfo.dispStrList.get(i));
			((EditText) row.findViewById(R.id.list_row_edit_text_seconds))
					.setText(String.valueOf(dispToastInfo.toastSecondsList.get(i).seconds));
			llToastSettingList.addView(row);
		}
	}

	/**
	 * Saves the rows' seconds, then the memo, which gets its seqNum here when it is new. isLeaving is
	 * true when the screen is going away, so the rows are not rebuilt; otherwise they are rebuilt
	 * from the saved memo.
	 */
	public void saveText(boolean isLeaving) {
		String summary = etSummary.getText().toString();
		String detail = etDetail.getText().toString();
		// An empty new memo is never stored.
		if (info.seqNum == Util.SEQ_NUM_NEW && summary.equals("") && detail.equals("")) return;

		// The seconds go first: saveToastSecondsInfo reads the saved display order, which is the
		// order the rows were built in.
		Util.saveToastSecondsInfo(this, info.seqNum, llToastSettingList,
				dispToastInfo.dispItemNumTitle, dispToastInfo.dispItemNumBody);

		info.summary = summary;
		info.detail = detail;
		for (int i = 0; i < DISP_PREF_RADIO_IDS.length; i++) {
			if (DISP_PREF_RADIO_IDS[i] == rgDispPref.getCheckedRadioButtonId()) info.dispPref = i + 1;
		}
		info.updatedatetime = Util.getNowInLong();
		Dao.saveSheet(this, info);

		if (!isLeaving) setToastSecondsList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		saveText(isFinishing());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(Util.EXTRA_SEQ_NUM, info.seqNum);
	}
}
