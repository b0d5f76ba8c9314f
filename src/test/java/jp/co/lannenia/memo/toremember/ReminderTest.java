/*
 * Drives the unlock reminder under Robolectric. UnLockService runs in the foreground and registers
 * UnlockReciever2 for ACTION_USER_PRESENT, and on each unlock one memo's lines appear one after
 * another in an overlay. Boot starts the service only when overlays may be drawn, and old
 * databases are upgraded on first access. The unlock helper sends the broadcast and then samples
 * the overlay while it advances the main looper in real time, recording each new text until the
 * overlay stays hidden.
 */
package jp.co.lannenia.memo.toremember;

import static jp.co.lannenia.memo.toremember.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

/** The unlock reminder. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private UnLockService startService() {
		// create then startCommand, with flags 0 and startId 1, runs onCreate and onStartCommand,
		// after which the tests expect the notification and the receiver to be in place.
		return Robolectric.buildService(UnLockService.class).create().startCommand(0, 1).get();
	}

	@Test
	public void serviceRunsInTheForegroundAndListensForTheUnlock() {
		UnLockService service = startService();

		assertNotNull(shadowOf(service).getLastForegroundNotification());
		// The foreground notification is expected on a channel whose id is
		// memotoremember_channel_id.
		assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("memotoremember_channel_id"));
		boolean listens = false;
		// Any registered receiver that is an UnlockReciever2 with ACTION_USER_PRESENT in its
		// filter counts.
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			listens |= wrapper.broadcastReceiver instanceof UnlockReciever2
					&& wrapper.intentFilter.hasAction(Intent.ACTION_USER_PRESENT);
		}
		assertTrue(listens);
	}

	/** Unlocks the phone and returns each line the overlay showed, until it hid again. */
	private List<String> unlock(Context context) throws InterruptedException {
		context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		List<String> shown = new ArrayList<String>();
		TextView tvToast = overlayText(context);
		// Without an overlay text view nothing was shown, so the result is an empty list.
		if (tvToast == null) return shown;
		// The text view's parent is the overlay root, and its visibility marks when each line is
		// up.
		View root = (View) tvToast.getParent();
		// Each line fades out and the overlay hides before the next one shows; hidden for longer than
		// a line lasts means the memo is over.
		long end = System.currentTimeMillis() + 8000;
		// hiddenSince starts at now, so an overlay that never becomes visible ends the loop after
		// 1.5 seconds.
		long hiddenSince = System.currentTimeMillis();
		// The loop ends after 8 seconds or once the overlay has stayed hidden for 1.5 seconds.
		// Both limits are wall-clock time, while the lines themselves advance with the main looper
		// in 50 ms steps.
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - hiddenSince < 1500) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (root.getVisibility() == View.VISIBLE) {
				hiddenSince = System.currentTimeMillis();
				String text = tvToast.getText().toString();
				// Only a text that differs from the last one recorded is added, so a line seen
				// over many samples counts once.
				if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text)) shown.add(text);
			}
			// The sleep lets wall-clock time pass between samples so that either limit is reached.
			Thread.sleep(50);
		}
		// An overlay still visible when the loop ends fails here.
		assertEquals(View.GONE, root.getVisibility());
		return shown;
	}

	private void twoMemosOfTwoLines() {
		// Stores a default display time of 1 before the memos are made, so their lines take it.
		Dao.saveDefaultDispTime(app, 1);
		memo(app, "A1", "A2", 1);
		memo(app, "B1", "B2", 1);
	}

	@Test
	public void unlockShowsOneNotRememberedMemoLineByLineThenHides() throws Exception {
		ShadowSettings.setCanDrawOverlays(true);
		twoMemosOfTwoLines();
		UnLockService service = startService();

		List<String> shown = unlock(service);
		// Either memo may be picked, but its two lines arrive in order, the summary and then the
		// detail.
		assertTrue(shown.toString(), shown.equals(Arrays.asList("A1", "A2")) || shown.equals(Arrays.asList("B1", "B2")));
	}

	@Test
	public void unlockShowsTheTopPriorityMemoWhenThatIsOn() throws Exception {
		ShadowSettings.setCanDrawOverlays(true);
		twoMemosOfTwoLines();
		int top = memo(app, "Top1", "Top2", 1);
		// The memo is marked remembered, yet it still plays because saiyusen is on and points at
		// it.
		Dao.saveRememberFlg(app, top, SheetInfo.REMEMBER_FLG_YES);
		Dao.saveInfo(app, Dao.SAVE_KEY_SAIYUSEN_ON_OFF, Dao.SAIYUSEN_ON);
		Dao.saveInfo(app, Dao.SAVE_KEY_SAIYUSEN_SEQ_NUM, String.valueOf(top));

		assertEquals(Arrays.asList("Top1", "Top2"), unlock(startService()));
	}

	@Test
	public void unlockShowsNothingWhenAllAreRememberedOrWithoutPermission() throws Exception {
		ShadowSettings.setCanDrawOverlays(true);
		twoMemosOfTwoLines();
		// After setAllNoDisp, an unlock shows nothing.
		Dao.setAllNoDisp(app);
		UnLockService service = startService();
		assertEquals(new ArrayList<String>(), unlock(service));

		// New memos that could be shown are added, but without overlay permission the same service
		// shows nothing.
		twoMemosOfTwoLines();
		ShadowSettings.setCanDrawOverlays(false);
		assertEquals(new ArrayList<String>(), unlock(service));
	}

	@Test
	public void bootStartsTheServiceOnlyWithThePermission() {
		ShadowSettings.setCanDrawOverlays(false);
		// Boot starts UnLockService only when overlays may be drawn.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertNull(shadowOf(app).getNextStartedService());

		ShadowSettings.setCanDrawOverlays(true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(UnLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/**
	 * Writes the database as the app's version 1 or 2 left it after its first run: no folders, no
	 * folder column.
	 */
	private void oldDatabase(int version) {
		// Writes the database file the app opens directly with SQLiteDatabase, so the app later
		// finds the old schema there.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("memo_to_remember_db"), null);
		db.execSQL("create table sheet (seqnum integer primary key autoincrement,updatedatetime integer,"
				+ "summary text, detail text, rememberFlg integer, dispPreference integer)");
		db.execSQL("create table saveInfo (saveKey text,saveValue text)");
		if (version == 2) {
			db.execSQL("create table toastInfo (seqnum integer, titleflg integer, toastnum integer, seconds integer,"
					+ " primary key(seqnum, titleflg, toastnum))");
		}
		// Seeds the first-run key the app reads, as an earlier run would have left it.
		db.execSQL("insert into saveInfo (saveKey,saveValue) values ('SAVE_KEY_FIRST_RUN_FLG','MOHAYA_SYOKAIDEHA_NAI')");
		// One memo with rememberFlg 2 and dispPreference 1, which must survive the upgrade.
		db.execSQL("insert into sheet (updatedatetime,summary,detail,rememberFlg,dispPreference) values (1,'old memo','kept',2,1)");
		// setVersion sets SQLite's user_version, the number the upgrade starts from.
		db.setVersion(version);
		db.close();
	}

	@Test
	public void versionOneAndTwoDatabasesUpgradeKeepingTheirMemosInTheRootFolder() {
		for (int version = 1; version <= 2; version++) {
			// Deleting first gives each version a fresh file.
			app.deleteDatabase("memo_to_remember_db");
			oldDatabase(version);
			// The first Dao read opens and upgrades the database, and the old memo is found in the
			// root folder.
			List<SheetOrFolderInfo> root = Dao.getMemoAndFolderList(app, Util.FOLDER_NUM_ROOT, "", Util.LIST_ORDER_MODIFIED_DATE);
			assertEquals(1, root.size());
			assertEquals("old memo", root.get(0).sheetInfo.summary);
			assertEquals("kept", Dao.getSheet(app, root.get(0).sheetInfo.seqNum).detail);
			// Version 1 has no toastInfo table and version 2 has an empty one; both give the first
			// line the original default seconds.
			assertEquals(Util.DEFAULT_DISP_TIME_ORIGINAL_VAL,
					Util.getDispToastInfo(app, root.get(0).sheetInfo.seqNum).toastSecondsList.get(0).seconds);
			MemoListActivity list = startList();
			assertEquals("old memo", label(list, 0));
			assertEquals("Top", ((TextView) list.findViewById(R.id.tv_now_folder)).getText().toString());
			// Making a folder works after the upgrade and gives a number different from the
			// root's.
			assertTrue(folder(app, "new", Util.FOLDER_NUM_ROOT) != Util.FOLDER_NUM_ROOT);
		}
	}
}
