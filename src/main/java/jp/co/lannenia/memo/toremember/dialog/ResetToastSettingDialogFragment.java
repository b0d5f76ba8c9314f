/*
 * Confirmation dialog that resets all toast settings of its host activity. The host must be a
 * ToastSettingActivity, since getActivity is cast to it. The reset button calls resetAllSettings
 * and then dismisses; cancel only dismisses.
 */
package jp.co.lannenia.memo.toremember.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import jp.co.lannenia.memo.toremember.R;
import jp.co.lannenia.memo.toremember.ToastSettingActivity;

public class ResetToastSettingDialogFragment extends DialogFragment {

	private ToastSettingActivity act;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		this.act = (ToastSettingActivity)getActivity();
		Dialog d = new Dialog(act);
		d.setContentView(R.layout.dialog_reset_toast_settings);
		d.setTitle(R.string.reset_all_toast_setting);
		// A back press closes the dialog without resetting.
		d.setCancelable(true);
		Button btnResetAllToastSettings = (Button)d.findViewById(R.id.btn_reset_all_toast_setting);
		btnResetAllToastSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				act.resetAllSettings();
				dismiss();
			}
		});
		Button btnCancel = (Button)d.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return d;
	}
}
