/*
 * Drives MemoListActivity through the Screens helpers and Robolectric. It covers folder browsing
 * and the remembered current folder, the remember toggle, search, and the creating, renaming,
 * deleting, moving and ordering of folders. It also covers the folder tree and its fold state,
 * folder shortcuts, shared text and the back key. Each test seeds data through a first list
 * activity and then starts a fresh list that loads it. It acts on rows, footer buttons and dialogs
 * found by their fragment tag, then checks both the views and what Dao reads back. The tree
 * helpers turn a folder number into an adapter position, because the last row of the tree's
 * adapter is a footer and not a folder.
 */
package jp.co.lannenia.memo.toremember;

import static jp.co.lannenia.memo.toremember.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The memo list: its memos and folders, search, moves, order, shortcuts, sharing and back key. */
@RunWith(RobolectricTestRunner.class)
public class MemoListTest {

	/**
	 * Each adapter item is a SheetOrFolderInfo; isFolder tells whether the row carries folderInfo
	 * or sheetInfo.
	 */
	private static SheetOrFolderInfo item(MemoListActivity activity, int position) {
		return (SheetOrFolderInfo) activity.getListAdapter().getItem(position);
	}

	/**
	 * tv_now_folder holds the current folder's name, and the root folder shows as Top.
	 */
	private static String folderName(MemoListActivity activity) {
		return ((TextView) activity.findViewById(R.id.tv_now_folder)).getText().toString();
	}

	@Test
	public void browseListsFoldersFirstGoesInAndUpAndKeepsTheFolderAfterARestart() {
		MemoListActivity first = startList();
		memo(first, "root memo", "", 1);
		int work = folder(first, "Work", 1);
		memo(first, "work memo", "", work);
		ActivityController<MemoListActivity> controller = startList(null);
		MemoListActivity activity = controller.get();

		assertEquals("Top", folderName(activity));
		// Folders are listed before memos, so Work is at 0 ahead of root memo at 1.
		assertTrue(item(activity, 0).isFolder);
		assertEquals("Work", label(activity, 0));
		assertEquals("root memo", label(activity, 1));

		tapRow(activity, 0);
		assertEquals("Work", folderName(activity));
		// Inside a folder, row 0 leads up to the parent and is labelled with an arrow and the
		// parent's name.
		assertEquals("↑ Top", label(activity, 0));
		assertEquals("work memo", label(activity, 1));

		// After the list is destroyed, a new list reopens Work, the last folder browsed. Its up
		// row returns to Top, where the folder and the root memo make two rows.
		controller.pause().stop().destroy();
		MemoListActivity restarted = startList();
		assertEquals("Work", folderName(restarted));
		tapRow(restarted, 0);
		assertEquals("Top", folderName(restarted));
		assertEquals(2, rowCount(restarted));
	}

	@Test
	public void rememberLabelTogglesTextColoursAndTheStoredFlag() {
		MemoListActivity first = startList();
		int seq = memo(first, "to learn", "", 1);
		MemoListActivity activity = startList();
		TextView remember = (TextView) row(activity, 0).findViewById(R.id.list_row_text_view_remember);
		assertEquals("Not yet", remember.getText().toString());

		// Each click flips the label, its colour and the stored rememberFlg together: Not yet in
		// green (0, 150, 0) becomes Remembered in red, and back again.
		remember.performClick();
		assertEquals("Remembered", remember.getText().toString());
		assertEquals(Color.RED, remember.getCurrentTextColor());
		assertEquals(SheetInfo.REMEMBER_FLG_YES, Dao.getSheet(activity, seq).rememberFlg);

		remember.performClick();
		assertEquals("Not yet", remember.getText().toString());
		assertEquals(Color.rgb(0, 150, 0), remember.getCurrentTextColor());
		assertEquals(SheetInfo.REMEMBER_FLG_NO, Dao.getSheet(activity, seq).rememberFlg);
	}

	@Test
	public void searchFindsMemosHoldingEveryTermInAnyFolder() {
		MemoListActivity first = startList();
		int other = folder(first, "Other", 1);
		memo(first, "apple pie", "", 1);
		memo(first, "banana", "apple", other);
		memo(first, "apple only", "", other);
		MemoListActivity activity = startList();

		EditText search = (EditText) activity.getListView().findViewById(R.id.footer_edit_text_search);
		// The terms are split by an ideographic space. Only banana holds both apple and banana
		// across its summary and detail, and it is found even though it lives in Other while the
		// list is at the root.
		search.setText("apple\u3000banana");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

		List<String> summaries = new java.util.ArrayList<String>();
		// Folder rows are skipped, so only the matching memos are compared.
		for (int i = 0; i < rowCount(activity); i++) {
			if (!item(activity, i).isFolder) summaries.add(item(activity, i).sheetInfo.summary);
		}
		assertEquals(java.util.Arrays.asList("banana"), summaries);
	}

	@Test
	public void newFolderNeedsANameAndIsMadeInTheCurrentFolder() {
		MemoListActivity activity = startList();
		click(activity, R.id.btn_create_new_folder);
		Dialog dialog = dialog(activity, "create_new_folder");
		View create = dialog.findViewById(R.id.dialog_btn_create_new_folder);
		// The create button follows the name field: it is disabled while the field is empty and
		// enabled while it holds text, also after the field is cleared and filled again.
		assertFalse(create.isEnabled());
		EditText name = (EditText) dialog.findViewById(R.id.dialog_edit_text_new_folder_name);
		name.setText("Ideas");
		assertTrue(create.isEnabled());
		name.setText("");
		assertFalse(create.isEnabled());
		name.setText("Ideas");
		click(dialog, R.id.dialog_btn_create_new_folder);

		// The new folder is made in the current folder, the root numbered 1, and it is listed
		// first.
		assertEquals("Ideas", label(activity, 0));
		assertEquals(1, item(activity, 0).folderInfo.parentFolderNum);
		assertTrue(Dao.existFolder(activity, item(activity, 0).folderInfo.folderNum));
	}

	@Test
	public void renameFromTheFooterWithOneFolderCheckedAndFromTheLongPressMenu() {
		MemoListActivity first = startList();
		int a = folder(first, "A", 1);
		memo(first, "memo", "", 1);
		ActivityController<MemoListActivity> list = startList(null);
		MemoListActivity activity = list.get();
		View footerRename = activity.getListView().findViewById(R.id.footer_btn_edit_folder_name);
		// The footer rename shows only while a single folder is the only checked row. It stays
		// hidden with the memo alone and with the memo and the folder together. The third check
		// takes the memo off again, which leaves the folder alone and shows the button.
		assertEquals(View.GONE, footerRename.getVisibility());
		check(activity, 1);
		assertEquals(View.GONE, footerRename.getVisibility());
		check(activity, 0);
		assertEquals(View.GONE, footerRename.getVisibility());
		check(activity, 1);
		assertEquals(View.VISIBLE, footerRename.getVisibility());

		footerRename.performClick();
		Dialog dialog = dialog(activity, "edit_folder_name");
		// The rename field starts with the current name A; renaming stores B and relabels the row.
		retype(dialog, R.id.dialog_edit_text_folder_name, "A", R.id.dialog_btn_edit_folder_name, "B");
		click(dialog, R.id.dialog_btn_edit_folder_name);
		assertEquals("B", Dao.loadFolderInfo(activity, a).folderName);
		assertEquals("B", label(activity, 0));

		longPressRow(activity, 0);
		dialog(activity, "menu");
		// A long-press menu that is open during recreation does not come back, so the lookup by
		// its tag finds nothing.
		list.recreate();
		activity = list.get();
		assertNull(activity.getFragmentManager().findFragmentByTag("menu"));
		// A new long press on the recreated activity gives a working menu, whose rename button
		// opens the same rename dialog.
		longPressRow(activity, 0);
		Dialog menu = dialog(activity, "menu");
		click(menu, R.id.dialog_btn_edit_folder_name);
		Dialog rename = dialog(activity, "edit_folder_name");
		((EditText) rename.findViewById(R.id.dialog_edit_text_folder_name)).setText("C");
		click(rename, R.id.dialog_btn_edit_folder_name);
		assertEquals("C", label(activity, 0));
	}

	@Test
	public void deletingAFolderTakesItsMemosAndSubfoldersAfterConfirmation() {
		MemoListActivity first = startList();
		int parent = folder(first, "Parent", 1);
		int child = folder(first, "Child", parent);
		int inParent = memo(first, "in parent", "", parent);
		int inChild = memo(first, "in child", "", child);
		int kept = memo(first, "kept", "", 1);
		MemoListActivity activity = startList();

		check(activity, 0);
		activity.getListView().findViewById(R.id.footer_btn_delete).performClick();
		idle();
		// Delete asks for confirmation first, and the negative button leaves the folder in place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();
		assertTrue(Dao.existFolder(activity, parent));

		longPressRow(activity, 0);
		click(dialog(activity, "menu"), R.id.dialog_btn_delete);
		// Confirming from the long-press menu deletes the folder, its subfolder and the memos in
		// both. Only the root memo kept remains, as the single row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();

		assertFalse(Dao.existFolder(activity, parent));
		assertFalse(Dao.existFolder(activity, child));
		assertFalse(Dao.existSheet(activity, inParent));
		assertFalse(Dao.existSheet(activity, inChild));
		assertTrue(Dao.existSheet(activity, kept));
		assertEquals(1, rowCount(activity));
	}

	private static ListView treeList(Dialog tree) {
		return (ListView) tree.findViewById(R.id.dialog_folder_mapping_list_view);
	}

	/** The folder tree's position of folderNum; the footer, last, is never one. */
	private static int treePosition(Dialog tree, int folderNum) {
		ListView lv = treeList(tree);
		// The loop stops before the last position, the footer, so casting each item to FolderInfo
		// only ever meets folder rows.
		for (int i = 0; i < lv.getAdapter().getCount() - 1; i++) {
			if (((FolderInfo) lv.getAdapter().getItem(i)).folderNum == folderNum) return i;
		}
		// The AssertionError names the missing folder instead of returning an unusable position.
		throw new AssertionError("folder " + folderNum + " is not in the tree");
	}

	private static View treeRow(Dialog tree, int folderNum) {
		ListView lv = treeList(tree);
		// Asks the adapter for a new view of the folder's position, so the test sees the row as
		// the tree currently builds it.
		return lv.getAdapter().getView(treePosition(tree, folderNum), null, lv);
	}

	private static void pickFolder(Dialog tree, int folderNum) {
		int position = treePosition(tree, folderNum);
		// Clicks with the folder's own row, passing the position as the id too, then idles so the
		// move or the change of folder has run before the checks.
		treeList(tree).performItemClick(treeRow(tree, folderNum), position, position);
		idle();
	}

	@Test
	public void moveTakesMemosAndFoldersButNeverAFolderIntoItselfOrBelowIt() {
		MemoListActivity first = startList();
		int a = folder(first, "A", 1);
		int b = folder(first, "B", 1);
		int aChild = folder(first, "A child", a);
		int seq = memo(first, "memo", "", 1);
		MemoListActivity activity = startList();

		// Rows 0 and 2 are folder A and the memo. Moving both into B leaves only B at the root.
		check(activity, 0);
		check(activity, 2);
		activity.getListView().findViewById(R.id.footer_btn_change_folder).performClick();
		pickFolder(dialog(activity, "change_folder"), b);
		assertEquals(b, Dao.loadFolderInfo(activity, a).parentFolderNum);
		assertEquals(b, Dao.getSheet(activity, seq).folderNum);
		assertEquals(1, rowCount(activity));

		tapRow(activity, 0);
		// Inside B, row 0 is the up row, so row 1 is A. Picking A itself, and then A child below
		// it, both leave A's parent as B.
		longPressRow(activity, 1);
		click(dialog(activity, "menu"), R.id.dialog_btn_change_folder);
		pickFolder(dialog(activity, "change_folder"), a);
		assertEquals(b, Dao.loadFolderInfo(activity, a).parentFolderNum);
		longPressRow(activity, 1);
		click(dialog(activity, "menu"), R.id.dialog_btn_change_folder);
		pickFolder(dialog(activity, "change_folder"), aChild);
		assertEquals(b, Dao.loadFolderInfo(activity, a).parentFolderNum);
	}

	private static boolean shownInTree(Dialog tree, int folderNum) {
		// A row built for a folded-away folder has no folder-name view, which is how this helper
		// tells a shown folder from a hidden one.
		return treeRow(tree, folderNum).findViewById(R.id.dialog_mapping_text_view_folder_name) != null;
	}

	private static void foldInTree(Dialog tree, int folderNum) {
		// Presses the row's oritatami button, which folds the branch below that folder.
		treeRow(tree, folderNum).findViewById(R.id.dialog_mapping_btn_oritatami).performClick();
	}

	private static int foldFlag(MemoListActivity activity, int folderNum) {
		for (FolderInfo folderInfo : Dao.getFolderList(activity)) {
			// Reads oritatamiFlg straight from Dao's folder list; -1 means the folder was not
			// found.
			if (folderInfo.folderNum == folderNum) return folderInfo.oritatamiFlg;
		}
		return -1;
	}

	@Test
	public void folderTreeOpensThePickedFolderAndFoldsBranchesStoringTheirState() {
		MemoListActivity first = startList();
		int a = folder(first, "A", 1);
		int aChild = folder(first, "A child", a);
		folder(first, "B", 1);
		MemoListActivity activity = startList();

		click(activity, R.id.btn_move);
		Dialog tree = dialog(activity, "change_folder");
		assertTrue(shownInTree(tree, aChild));
		// Folding A hides A child but not A, and the fold is stored as ORITATAMI_CLOSE even though
		// the dialog is then cancelled.
		foldInTree(tree, a);
		assertFalse(shownInTree(tree, aChild));
		assertTrue(shownInTree(tree, a));
		click(tree, R.id.dialog_folder_mapping_btn_cancel);
		assertEquals(FolderInfo.ORITATAMI_CLOSE, foldFlag(activity, a));

		click(activity, R.id.btn_move);
		tree = dialog(activity, "change_folder");
		// The reopened tree starts folded as stored. The plplpl button brings A child back, and
		// the mimimi button hides it again.
		assertFalse(shownInTree(tree, aChild));
		click(tree, R.id.dialog_folder_mapping_btn_plplpl);
		assertTrue(shownInTree(tree, aChild));
		click(tree, R.id.dialog_folder_mapping_btn_mimimi);
		assertFalse(shownInTree(tree, aChild));
		// Picking a folder in the tree opened by btn_move browses into it. A's stored fold is
		// still closed after the last mimimi press.
		pickFolder(tree, a);
		assertEquals("A", folderName(activity));
		assertEquals(FolderInfo.ORITATAMI_CLOSE, foldFlag(activity, a));
	}

	@Test
	public void reorderedFoldersAreStoredWhenLeavingTheScreen() {
		MemoListActivity first = startList();
		folder(first, "A", 1);
		folder(first, "B", 1);
		memo(first, "memo", "", 1);
		ActivityController<MemoListActivity> controller = startList(null);
		MemoListActivity activity = controller.get();
		View orderButton = activity.findViewById(R.id.footer_btn_change_folder_order);
		assertEquals(View.VISIBLE, orderButton.getVisibility());
		// Down arrows stay hidden until the order button turns ordering on.
		assertEquals(View.GONE, row(activity, 0).findViewById(R.id.list_row_btn_down).getVisibility());

		orderButton.performClick();
		assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.list_row_btn_down).getVisibility());
		// In order mode the folders get a down arrow, but the memo at row 2 does not.
		assertEquals(View.GONE, row(activity, 2).findViewById(R.id.list_row_btn_down).getVisibility());
		// Down on A at row 0 swaps it below B. Down on A again, now at row 1 and the last folder,
		// leaves it where it is instead of moving it below the memo.
		row(activity, 0).findViewById(R.id.list_row_btn_down).performClick();
		assertEquals("B", label(activity, 0));
		row(activity, 1).findViewById(R.id.list_row_btn_down).performClick();
		assertEquals("A", label(activity, 1));
		// Pausing alone stores the order, so a list started afterwards shows B before A.
		controller.pause();

		MemoListActivity restarted = startList();
		assertEquals("B", label(restarted, 0));
		assertEquals("A", label(restarted, 1));
	}

	@Test
	public void folderShortcutIsPinnedWithItsCaptionAndIconAndOpensItsFolder() {
		MemoListActivity first = startList();
		int work = folder(first, "Work", 1);
		int gone = folder(first, "Gone", 1);
		MemoListActivity activity = startList();
		tapRow(activity, 0);

		// After the tap the list is inside Work, and the folder shortcut button works on that
		// current folder.
		click(activity, R.id.footer_btn_create_folder_shortcut);
		Dialog dialog = dialog(activity, "create_folder_shortcut");
		// The caption starts as the folder name Work and is changed to My work.
		retype(dialog, R.id.dialog_edit_text_shortcut_caption, "Work", R.id.btn_create_shortcut, "My work");
		click(dialog, R.id.dialog_btn_select_icon);
		pickIcon(activity, 1, 0);
		// The icon chosen here is stored as folder icon number 3 and is drawn as folder_3_72 on
		// the shortcut.
		assertEquals(3, Dao.getFolderIconNum(activity));
		click(dialog, R.id.btn_create_shortcut);

		List<ShortcutInfo> pinned = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
		assertEquals(1, pinned.size());
		assertEquals("My work", pinned.get(0).getShortLabel().toString());
		assertEquals(R.drawable.folder_3_72, pinned.get(0).getIcon().getResId());
		Intent shortcut = pinned.get(0).getIntent();
		// The shortcut's intent carries the folder's number in EXTRA_FOLDER_NUM.
		assertEquals(work, shortcut.getIntExtra(Util.EXTRA_FOLDER_NUM, 0));

		// The current folder is reset to the root, so the Work heading can only come from the
		// intent.
		Dao.saveInfo(activity, Dao.SAVE_KEY_FOLDER_NUM, "1");
		assertEquals("Work", folderName(startList(shortcut).get()));
		Intent toGone = new Intent(shortcut).putExtra(Util.EXTRA_FOLDER_NUM, gone);
		Dao.deleteFolder(activity, gone);
		// An intent that names the deleted Gone folder does not open it; the list shows Work, the
		// folder the previous launch left it on.
		assertEquals("Work", folderName(startList(toGone).get()));
	}

	@Test
	public void sharedTextBecomesAMemoInTheRootFolderWhichOpens() {
		MemoListActivity first = startList();
		int work = folder(first, "Work", 1);
		Dao.saveInfo(first, Dao.SAVE_KEY_FOLDER_NUM, String.valueOf(work));
		// Although Work is current, the shared text is stored in the root folder, which the list
		// then shows. The subject becomes the summary and the text becomes the detail.
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, "Subject").putExtra(Intent.EXTRA_TEXT, "Shared text");
		ActivityController<MemoListActivity> list = startList(share);
		turn(list);
		list.recreate();
		MemoListActivity activity = list.get();

		// The turn and the recreation do not store the shared text again, so exactly one memo
		// exists.
		assertEquals(1, Dao.getSummaryList(activity).size());
		assertEquals("Top", folderName(activity));
		// Row 0 is the Work folder, so the shared memo is the row at 1.
		assertEquals("Subject", label(activity, 1));
		SheetInfo shared = Dao.getSheet(activity, item(activity, 1).sheetInfo.seqNum);
		assertEquals("Shared text", shared.detail);
		assertEquals(1, shared.folderNum);
	}

	@Test
	public void backKeyOffersThePreviousFolderAndTheEleventhExitAsksForAReview() {
		MemoListActivity first = startList();
		folder(first, "Work", 1);
		MemoListActivity activity = startList();
		tapRow(activity, 0);
		activity.onBackPressed();
		// Inside a folder, back opens a dialog whose back-folder button returns the list to Top
		// instead of finishing it.
		click(dialog(activity, "back_or_finish"), R.id.dialog_btn_back_folder);
		assertEquals("Top", folderName(activity));

		// With SAVE_KEY_RUN_TIME stored as 9, back at the root finishes at once without the review
		// dialog.
		Dao.saveInfo(activity, Dao.SAVE_KEY_RUN_TIME, "9");
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		MemoListActivity eleventh = startList();
		eleventh.onBackPressed();
		Dialog review = ShadowDialog.getLatestDialog();
		assertTrue(review.isShowing());
		// The review button starts an ACTION_VIEW intent and finishes the list.
		click(review, R.id.btnReview);
		assertEquals(Intent.ACTION_VIEW, shadowOf(eleventh).getNextStartedActivity().getAction());
		assertTrue(eleventh.isFinishing());
	}
}
