package jp.co.lannenia.memo.toremember.dialog;

import android.app.DialogFragment;
import android.os.Bundle;

/**
 * A dialog that gets what it shows through setters. The system recreates it without those values,
 * so a recreated one closes instead of showing.
 */
public class UnrestorableDialogFragment extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			setShowsDialog(false);
			dismiss();
		}
	}
}
