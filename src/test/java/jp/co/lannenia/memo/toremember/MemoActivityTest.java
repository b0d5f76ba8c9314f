/*
 * Drives MemoActivity through Robolectric activity controllers and checks what Dao and Util read
 * back after the screen is left. The screen is started either from the intent the memo list fires
 * or from a hand-built intent. The open helper runs the full start-up, and leave finishes the
 * activity before pausing it, which is the path onPause takes when the screen really goes away.
 * Each test seeds folders and memos with the Screens helpers through a first list activity and
 * reads storage through that same context.
 */
package jp.co.lannenia.memo.toremember;

import static jp.co.lannenia.memo.toremember.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The memo screen, each part started the way the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class MemoActivityTest {

	/**
	 * setup() takes the activity through create, start, resume and visible, so onCreate has loaded
	 * the sheet and built one seconds row per line before a test touches any view.
	 */
	private static ActivityController<MemoActivity> open(Intent intent) {
		return Robolectric.buildActivity(MemoActivity.class, intent).setup();
	}

	/**
	 * finish() comes before pause so that onPause sees isFinishing() as true and calls
	 * saveText(true): the memo is stored, but the seconds rows of a closing screen are not
	 * rebuilt.
	 */
	private static void leave(ActivityController<MemoActivity> controller) {
		controller.get().finish();
		controller.pause().stop().destroy();
	}

	private static EditText field(ActivityController<MemoActivity> controller, int id) {
		return (EditText) controller.get().findViewById(id);
	}

	/**
	 * Rows follow the saved display order. With summary then detail, a summary of lines s1 and s2
	 * and a detail d1 give rows s1, s2 and d1 at 0, 1 and 2.
	 */
	private static EditText secondsOfRow(ActivityController<MemoActivity> controller, int row) {
		LinearLayout rows = (LinearLayout) controller.get().findViewById(R.id.ll_toast_setting_list);
		return (EditText) rows.getChildAt(row).findViewById(R.id.list_row_edit_text_seconds);
	}

	@Test
	public void newMemoIsSavedInTheCurrentFolderAndListedButAnEmptyOneIsNot() {
		MemoListActivity first = startList();
		int work = folder(first, "Work", 1);
		Dao.saveInfo(first, Dao.SAVE_KEY_FOLDER_NUM, String.valueOf(work));
		ActivityController<MemoListActivity> list = startList(null);

		click(list.get(), R.id.btn_create_new);
		// Leaving with both fields empty stores nothing: saveText returns before any save while
		// seqNum is still SEQ_NUM_NEW and both texts are empty.
		ActivityController<MemoActivity> empty = open(shadowOf(list.get()).getNextStartedActivity());
		leave(empty);
		assertEquals(0, Dao.getSummaryList(first).size());

		click(list.get(), R.id.btn_create_new);
		Intent intent = shadowOf(list.get()).getNextStartedActivity();
		// The create button passes SEQ_NUM_NEW, so onCreate opens a blank sheet and takes its
		// folder from EXTRA_FOLDER_NUM; the folder check at the end shows the intent carries Work,
		// the current folder.
		assertEquals(Util.SEQ_NUM_NEW, intent.getIntExtra(Util.EXTRA_SEQ_NUM, 0));
		list.pause();
		ActivityController<MemoActivity> memo = open(intent);
		field(memo, R.id.et_summary).setText("Buy milk");
		field(memo, R.id.et_detail).setText("two bottles");
		// The single memo asserted below relies on MemoActivity reopening by seqNum: a pause
		// before any recreation saves the sheet and gives it a seqNum, onSaveInstanceState stores
		// that number, and onCreate reads it back instead of opening another blank sheet.
		turn(memo);
		leave(memo);
		list.resume();

		assertEquals(1, Dao.getSummaryList(first).size());
		// Inside a folder, row 0 leads back up to Top, so the new memo is the row at 1.
		assertEquals("Buy milk", label(list.get(), 1));
		SheetInfo saved = Dao.getSheet(first, Dao.getSummaryList(first).get(0).seqNum);
		assertEquals("two bottles", saved.detail);
		assertEquals(work, saved.folderNum);
	}

	@Test
	public void tappingAMemoRowEditsThatMemoAndTheListShowsTheChange() {
		MemoListActivity first = startList();
		int seq = memo(first, "old summary", "detail", 1);
		ActivityController<MemoListActivity> list = startList(null);

		// Tapping a memo row starts the memo screen with that sheet's seqNum in EXTRA_SEQ_NUM.
		tapRow(list.get(), 0);
		Intent intent = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(seq, intent.getIntExtra(Util.EXTRA_SEQ_NUM, 0));
		list.pause();
		ActivityController<MemoActivity> memo = open(intent);
		assertEquals("old summary", field(memo, R.id.et_summary).getText().toString());
		field(memo, R.id.et_summary).setText("new summary");
		leave(memo);
		list.resume();

		assertEquals("new summary", label(list.get(), 0));
		// There is still one row, because editing an existing sheet updates it in place instead of
		// adding another.
		assertEquals(1, rowCount(list.get()));
	}

	@Test
	public void displayOrderAndEachLinesSecondsAreWhatTheReminderPlays() {
		MemoListActivity first = startList();
		// Each line of the summary and the detail gets its own row, so the two-line summary and
		// the one-line detail give three rows.
		int seq = memo(first, "s1\ns2", "d1", 1);
		ActivityController<MemoActivity> memo = open(new Intent().putExtra(Util.EXTRA_SEQ_NUM, seq));
		LinearLayout rows = (LinearLayout) memo.get().findViewById(R.id.ll_toast_setting_list);
		assertEquals(3, rows.getChildCount());
		assertEquals("s2", ((TextView) rows.getChildAt(1).findViewById(R.id.list_row_text_view_summary)).getText().toString());
		assertEquals("4", secondsOfRow(memo, 1).getText().toString());

		// Clicking the detail-first radio calls saveText(false). The 5 typed into the s2 row is
		// saved under the old order first, and the rows are then rebuilt as d1, s1, s2, so s2 and
		// its 5 move from row 1 to row 2.
		secondsOfRow(memo, 1).setText("5");
		((RadioButton) memo.get().findViewById(R.id.rb_disp_pref_detail_summary)).performClick();
		assertEquals("d1", ((TextView) rows.getChildAt(0).findViewById(R.id.list_row_text_view_summary)).getText().toString());
		assertEquals("5", secondsOfRow(memo, 2).getText().toString());
		// Row 0 is now d1; its 7 is stored only by the save that leave triggers.
		secondsOfRow(memo, 0).setText("7");
		leave(memo);

		// Reading back through Util checks the stored order and seconds that the reminder plays.
		DispToastInfo info = Util.getDispToastInfo(first, seq);
		assertEquals(Arrays.asList("d1", "s1", "s2"), info.dispStrList);
		assertEquals(7, info.toastSecondsList.get(0).seconds);
		assertEquals(4, info.toastSecondsList.get(1).seconds);
		assertEquals(5, info.toastSecondsList.get(2).seconds);

		// Reopening and choosing detail only leaves d1 as the single line, and its 7 seconds
		// survive the change of order.
		memo = open(new Intent().putExtra(Util.EXTRA_SEQ_NUM, seq));
		((RadioButton) memo.get().findViewById(R.id.rb_disp_pref_detail_only)).performClick();
		leave(memo);
		info = Util.getDispToastInfo(first, seq);
		assertEquals(SheetInfo.DISP_PREF_DETAIL_ONLY, Dao.getSheet(first, seq).dispPref);
		assertEquals(Arrays.asList("d1"), info.dispStrList);
		assertEquals(7, info.toastSecondsList.get(0).seconds);
	}

	@Test
	public void shortcutDialogPinsAShortcutThatOpensTheSavedMemo() {
		MemoListActivity first = startList();
		// Opened with SEQ_NUM_NEW and no folder extra, the blank sheet falls back to
		// FOLDER_NUM_ROOT.
		ActivityController<MemoActivity> memo = open(new Intent().putExtra(Util.EXTRA_SEQ_NUM, Util.SEQ_NUM_NEW));
		field(memo, R.id.et_summary).setText("Call mum");
		click(memo.get(), R.id.btn_shortcut);
		click(dialog(memo.get(), "create_shortcut"), R.id.dialog_btn_select_icon);
		dialog(memo.get(), "select_icon");
		// The icon picker open at recreation must not come back, so the lookup by its tag expects
		// no fragment afterwards.
		memo.recreate();
		assertNull(memo.get().getFragmentManager().findFragmentByTag("select_icon"));

		click(memo.get(), R.id.btn_shortcut);
		Dialog dialog = dialog(memo.get(), "create_shortcut");
		// The caption field starts as the typed summary, Call mum, and the create button is
		// enabled once the caption has been changed to Mum.
		retype(dialog, R.id.dialog_edit_text_shortcut_caption, "Call mum", R.id.btn_create_shortcut, "Mum");
		assertTrue(dialog.findViewById(R.id.btn_create_shortcut).isEnabled());
		click(dialog, R.id.dialog_btn_select_icon);
		// The icon chosen here is stored as memo icon number 2 and is drawn as memo_2_72 on the
		// pinned shortcut.
		pickIcon(memo.get(), 0, 2);
		click(dialog, R.id.btn_create_shortcut);

		// By this point the sheet has been stored once, under the real seqNum that the activity
		// holds in info.
		int seq = memo.get().info.seqNum;
		assertEquals(1, Dao.getSummaryList(first).size());
		assertEquals("Call mum", Dao.getSheet(first, seq).summary);
		List<ShortcutInfo> pinned = first.getSystemService(ShortcutManager.class).getPinnedShortcuts();
		assertEquals("Mum", pinned.get(0).getShortLabel().toString());
		assertEquals(R.drawable.memo_2_72, pinned.get(0).getIcon().getResId());
		assertEquals(2, Dao.getMemoIconNum(first));
		Intent shortcut = pinned.get(0).getIntent();
		// The pinned intent targets MemoActivity. Opened as it is, it loads the same sheet by its
		// seqNum.
		assertEquals(MemoActivity.class.getName(), shortcut.getComponent().getClassName());

		ActivityController<MemoActivity> opened = open(shortcut);
		assertEquals("Call mum", field(opened, R.id.et_summary).getText().toString());
		assertEquals(seq, opened.get().info.seqNum);
	}
}
