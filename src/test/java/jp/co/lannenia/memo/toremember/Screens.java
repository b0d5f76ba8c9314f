/*
 * Helpers that drive the app's screens under Robolectric the way a user would, and seed the
 * database directly for tests. Most actions end with idle, which runs queued main-looper work so
 * dialogs, fragments and posted updates exist before a test asserts. The row helpers ask the
 * list's adapter for a new row view on each call. The seeding helpers save through Dao and return
 * the number it assigns.
 */
package jp.co.lannenia.memo.toremember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Drives the app's screens the way a user does: rows, dialogs and buttons. */
final class Screens {
	private Screens() {
	}

	static ActivityController<MemoListActivity> startList(Intent intent) {
		// Granting the overlay permission first makes the list open its main layout instead of the
		// permission panel.
		ShadowSettings.setCanDrawOverlays(true);
		// setup takes the activity through create, start and resume, so callers get a screen that
		// is already showing.
		return Robolectric.buildActivity(MemoListActivity.class, intent).setup();
	}

	static MemoListActivity startList() {
		return startList(null).get();
	}

	/** Turns the phone the way Android does: the activity is recreated unless its manifest entry handles the change. */
	static void turn(ActivityController<?> controller) {
		Configuration now = controller.get().getResources().getConfiguration();
		Configuration landscape = new Configuration(now);
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Width and height in dp are swapped, so a 400×700 portrait screen becomes 700×400.
		landscape.screenWidthDp = now.screenHeightDp;
		landscape.screenHeightDp = now.screenWidthDp;
		controller.configurationChange(landscape);
		// Runs whatever the recreation or change posted before the caller inspects the activity.
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row view the list shows at position. */
	static View row(MemoListActivity activity, int position) {
		ListView lv = activity.getListView();
		// Passing null as the recycled view makes the adapter inflate a new row on every call, so
		// rows from separate calls are distinct objects.
		return lv.getAdapter().getView(position, null, lv);
	}

	static int rowCount(MemoListActivity activity) {
		return activity.getListAdapter().getCount();
	}

	static String label(MemoListActivity activity, int position) {
		return ((TextView) row(activity, position).findViewById(R.id.list_row_text_view_summary)).getText().toString();
	}

	static void tapRow(MemoListActivity activity, int position) {
		// The position is also passed as the item id.
		activity.getListView().performItemClick(row(activity, position), position, position);
		idle();
	}

	static void longPressRow(MemoListActivity activity, int position) {
		ListView lv = activity.getListView();
		// Calls the long-click listener directly rather than going through a touch event.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(activity, position), position, position);
		idle();
	}

	static void check(MemoListActivity activity, int position) {
		// Unlike the other actions, this one does not idle afterwards.
		row(activity, position).findViewById(R.id.list_row_chkbox).performClick();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	static Dialog dialog(Activity activity, String tag) {
		// Idling first lets a pending fragment transaction commit, so the dialog fragment can be
		// found by its tag.
		idle();
		return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	/** Checks that the field starts as prefilled and that the button is off while the field is empty, then types text. */
	static void retype(Dialog dialog, int field, String prefilled, int button, String text) {
		EditText edit = (EditText) dialog.findViewById(field);
		assertEquals(prefilled, edit.getText().toString());
		// Clearing the field lets the next check see the button state for empty input before the
		// new text goes in.
		edit.setText("");
		assertFalse(dialog.findViewById(button).isEnabled());
		edit.setText(text);
	}

	/** Taps the icon at row and column of the open icon picker. */
	static void pickIcon(Activity activity, int row, int column) {
		TableLayout icons = (TableLayout) dialog(activity, "select_icon").findViewById(R.id.dialog_tl_select_icon);
		((ViewGroup) icons.getChildAt(row)).getChildAt(column).performClick();
		idle();
	}

	/** The text view of the newest overlay window the app added, or null when there is none. */
	static TextView overlayText(android.content.Context context) {
		ShadowWindowManagerImpl windowManager = Shadow.extract(context.getSystemService(android.content.Context.WINDOW_SERVICE));
		TextView found = null;
		for (View view : windowManager.getViews()) {
			// Each matching window overwrites found, so the last one in getViews order wins.
			if (view.findViewById(R.id.tv_toast) != null) found = (TextView) view.findViewById(R.id.tv_toast);
		}
		return found;
	}

	static int folder(android.content.Context context, String name, int parent) {
		FolderInfo folderInfo = new FolderInfo();
		folderInfo.folderName = name;
		folderInfo.parentFolderNum = parent;
		Dao.saveFolder(context, folderInfo);
		// Read only after saving, because the save fills in folderNum.
		return folderInfo.folderNum;
	}

	static int memo(android.content.Context context, String summary, String detail, int folderNum) {
		SheetInfo sheetInfo = new SheetInfo();
		sheetInfo.summary = summary;
		sheetInfo.detail = detail;
		sheetInfo.folderNum = folderNum;
		// The timestamp is the current time, so memos seeded later count as newer.
		sheetInfo.updatedatetime = Util.getNowInLong();
		Dao.saveSheet(context, sheetInfo);
		// Read only after saving, because the save fills in seqNum.
		return sheetInfo.seqNum;
	}
}
