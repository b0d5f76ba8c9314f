/*
 * Covers the settings screen and the toast settings screen, reached through the intents each
 * earlier screen starts. Values changed there are checked against what Dao or
 * DataManagerForMyToast return after a pause, and against what a newly built list or screen shows.
 * Robolectric does not launch started activities itself, so each test builds the next screen from
 * the intent the previous screen started.
 */
package jp.co.lannenia.memo.toremember;

import static jp.co.lannenia.memo.toremember.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The settings screens, reached from the list's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	private static ActivityController<SettingActivity> openSettings(MemoListActivity list) {
		click(list, R.id.footer_btn_setting);
		// The click only records the intent; building the activity from it mirrors what Android
		// would start.
		return Robolectric.buildActivity(SettingActivity.class, shadowOf(list).getNextStartedActivity()).setup();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int memoAt(Context context, String summary, long updatedatetime) {
		SheetInfo sheetInfo = new SheetInfo();
		sheetInfo.summary = summary;
		sheetInfo.folderNum = 1;
		// The caller chooses the timestamp so the default order is known: here the larger value
		// comes first.
		sheetInfo.updatedatetime = updatedatetime;
		Dao.saveSheet(context, sheetInfo);
		return sheetInfo.seqNum;
	}

	@Test
	public void textSizeListOrderAndDefaultSecondsAreStoredOnLeavingAndUsedByTheList() {
		// This first list exists only to provide a context; it was created before the memos, so it
		// would not show them.
		MemoListActivity first = startList();
		memoAt(first, "apple", 1000);
		memoAt(first, "banana", 2000);
		// A second list started after seeding loads both memos; banana, with time 2000, is above
		// apple, with time 1000.
		ActivityController<MemoListActivity> list = startList(null);
		assertEquals("banana", label(list.get(), 0));
		ActivityController<SettingActivity> settings = openSettings(list.get());
		SettingActivity activity = settings.get();

		assertEquals("20", text(activity, R.id.text_view_size));
		// Seven presses are enough to reach the floor of 1 from 20.
		for (int i = 0; i < 7; i++) click(activity, R.id.btn_minus_minus_minus);
		assertEquals("1", text(activity, R.id.text_view_size));
		click(activity, R.id.btn_plus_plus_plus);
		click(activity, R.id.btn_plus);
		click(activity, R.id.btn_minus);
		assertEquals("4", text(activity, R.id.text_view_size));
		float fourSp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4, activity.getResources().getDisplayMetrics());
		// The sample field is compared in pixels, so 4 sp is converted with the screen's display
		// metrics.
		assertEquals(fourSp, ((EditText) activity.findViewById(R.id.edit_text_sample)).getTextSize(), 0.01);

		((RadioButton) activity.findViewById(R.id.rbOrderName)).performClick();

		EditText seconds = (EditText) activity.findViewById(R.id.et_seconds);
		assertEquals("4", seconds.getText().toString());
		for (int i = 0; i < 5; i++) click(activity, R.id.btn_default_time_minus);
		// Starting from 4, the fifth press leaves the value at its floor of 1.
		assertEquals("1", seconds.getText().toString());
		seconds.setText("98");
		click(activity, R.id.btn_default_time_plus);
		click(activity, R.id.btn_default_time_plus);
		// From 98, the second press stays at the ceiling of 99.
		assertEquals("99", seconds.getText().toString());
		seconds.setText("");
		click(activity, R.id.btn_default_time_plus);
		// An empty field followed by one press gives 2.
		assertEquals("2", seconds.getText().toString());
		seconds.setText("10");

		// Settings are checked only after SettingActivity pauses; the list then resumes and reads
		// the new order and text size.
		list.pause();
		settings.pause();
		list.resume();
		assertEquals(4, Dao.getSize(activity));
		assertEquals(10, Dao.getDefaultDispTime(activity));
		assertEquals(Util.LIST_ORDER_NAME, Dao.getListOrder(activity));
		// Sorted by name, apple now comes before banana, reversing the order seen at 199.
		assertEquals("apple", label(list.get(), 0));
		TextView summary = (TextView) row(list.get(), 0).findViewById(R.id.list_row_text_view_summary);
		assertEquals(fourSp, summary.getTextSize(), 0.01);
	}

	@Test
	public void markAllRememberedAfterConfirmationLeavesNothingForTheReminder() {
		MemoListActivity first = startList();
		memo(first, "one", "", 1);
		memo(first, "two", "", 1);
		SettingActivity activity = openSettings(first).get();

		click(activity, R.id.btn_all_not_disp);
		// Cancelling the confirmation leaves both memos still due.
		click(ShadowDialog.getLatestDialog(), R.id.btn_cancel);
		assertEquals(2, Dao.getSeqNumListNotRemember(activity).size());

		click(activity, R.id.btn_all_not_disp);
		click(ShadowDialog.getLatestDialog(), R.id.btn_ok);
		assertTrue(Dao.getSeqNumListNotRemember(activity).isEmpty());
	}

	@Test
	public void topPriorityMemoIsAlwaysTheOneShownUntilTurnedOff() {
		MemoListActivity first = startList();
		int plain = memo(first, "plain", "", 1);
		int top = memo(first, "top", "", 1);
		// With top marked as remembered, the reminder would pick plain, so the next asserts show
		// that the top-priority setting overrides that flag.
		Dao.saveRememberFlg(first, top, SheetInfo.REMEMBER_FLG_YES);
		SettingActivity activity = openSettings(first).get();
		View memoLabel = activity.findViewById(R.id.tv_saiyusen_memo);
		assertEquals(View.GONE, memoLabel.getVisibility());

		click(activity, R.id.btn_saiyusen);
		click(ShadowDialog.getLatestDialog(), R.id.btn_on);
		ListView memos = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		// The dialog's order is not assumed; the row whose memo number is top is searched for.
		for (int i = 0; i < memos.getAdapter().getCount(); i++) {
			if (((SheetInfo) memos.getAdapter().getItem(i)).seqNum == top) {
				memos.performItemClick(memos.getAdapter().getView(i, null, memos), i, i);
			}
		}
		assertEquals(top, new UnlockReciever2().getDispSeqNum(activity));
		assertEquals(View.VISIBLE, memoLabel.getVisibility());
		assertEquals("top", text(activity, R.id.tv_saiyusen_memo));
		assertEquals("Top-priority memo : ON", text(activity, R.id.btn_saiyusen));

		// Tapping the shown memo opens the edit screen for that memo number.
		memoLabel.performClick();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(MemoActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(top, edit.getIntExtra(Util.EXTRA_SEQ_NUM, 0));

		click(activity, R.id.btn_saiyusen);
		click(ShadowDialog.getLatestDialog(), R.id.btn_off);
		// Once the setting is off, plain is picked again.
		assertEquals(plain, new UnlockReciever2().getDispSeqNum(activity));
		assertEquals(View.GONE, memoLabel.getVisibility());

		click(activity, R.id.view_privacy_policy);
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void toastSettingsShowInThePreviewAreStoredAndCanAllBeReset() {
		MemoListActivity first = startList();
		SettingActivity settings = openSettings(first).get();
		click(settings, R.id.btn_toast_setting);
		ActivityController<ToastSettingActivity> controller =
				Robolectric.buildActivity(ToastSettingActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
		ToastSettingActivity activity = controller.get();
		TextView preview = overlayText(activity);
		// The preview is a window in the window manager, not a view of the activity, so it is
		// found through overlayText.
		assertEquals(View.VISIBLE, ((View) preview.getParent()).getVisibility());
		// Size of 1 sp in pixels, so 21 sp becomes 21 * sp.
		float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, activity.getResources().getDisplayMetrics());

		((EditText) activity.findViewById(R.id.et_toast_test)).setText("hello");
		assertEquals("hello", preview.getText().toString());
		click(activity, R.id.btn_size_of_text_plus);
		assertEquals("21", text(activity, R.id.tv_size_of_text));
		assertEquals(21 * sp, preview.getTextSize(), 0.01);
		((RadioButton) activity.findViewById(R.id.rdobtn_disp_pos_top)).performClick();
		click(activity, R.id.btn_margin_of_disp_plus_plus_plus);
		click(activity, R.id.btn_rl_margin_of_disp_minus);
		click(activity, R.id.btn_padding_of_disp_minus_minus_minus);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) preview.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(0, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(25, params.topMargin);
		assertEquals(19, params.leftMargin);
		assertEquals(15, preview.getPaddingLeft());
		// Tearing the screen down fully and building a new one without an intent shows that the
		// values are restored from storage.
		controller.pause().stop().destroy();

		controller = Robolectric.buildActivity(ToastSettingActivity.class).setup();
		activity = controller.get();
		assertEquals("hello", ((EditText) activity.findViewById(R.id.et_toast_test)).getText().toString());
		assertEquals("21", text(activity, R.id.tv_size_of_text));
		assertEquals("25", text(activity, R.id.tv_margin));
		assertEquals("19", text(activity, R.id.tv_rl_margin));
		assertEquals("15", text(activity, R.id.tv_padding));
		assertTrue(((RadioButton) activity.findViewById(R.id.rdobtn_disp_pos_top)).isChecked());

		click(activity, R.id.btn_reset_all_toast_setting);
		// The confirm button in the reset dialog uses the same id as the screen's reset button.
		click(dialog(activity, "reset_toast_setting"), R.id.btn_reset_all_toast_setting);
		assertEquals("20", text(activity, R.id.tv_size_of_text));
		assertEquals("20", text(activity, R.id.tv_padding));
		assertTrue(((RadioButton) activity.findViewById(R.id.rdobtn_disp_pos_bottom)).isChecked());
		assertEquals(activity.getString(R.string.toast_setting_test_string),
				((EditText) activity.findViewById(R.id.et_toast_test)).getText().toString());
		// The preview is looked up again so the check uses the newest overlay window.
		params = (RelativeLayout.LayoutParams) overlayText(activity).getLayoutParams();
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(20, params.bottomMargin);
		// The stored size is checked after the pause, which is when the screen writes it.
		controller.pause();
		assertEquals(20, new DataManagerForMyToast(activity).getTextSize());
	}
}
