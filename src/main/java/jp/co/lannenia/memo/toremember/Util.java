/*
 * Static helpers shared across the memo app: constants for intent extras, sentinel numbers and
 * icon tables, plus the path that turns a sheet's title and body into a timed sequence of toasts.
 * getDispToastInfo loads a sheet through Dao, splits title and body into non-empty lines, pads or
 * trims the stored per-line seconds to match, and orders both by the sheet's dispPref. showToast
 * then plays that list on a background thread, while longToastProcess creates, re-shows and
 * cancels each Toast on the Handler's thread. Rows of a LinearLayout of seconds fields are read
 * back in the same dispPref order by getToastSecondsList and saveToastSecondsInfo. The remaining
 * helpers open dialogs, pin launcher shortcuts, check overlay permission and start UnLockService.
 */
package jp.co.lannenia.memo.toremember;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.lannenia.memo.toremember.dialog.DeleteDialogFragment;
import jp.co.lannenia.memo.toremember.dialog.FolderMappingDialogFragment;

public class Util {
	
	
	public final static String EXTRA_FOLDER_NUM = "EXTRA_FOLDER_NUM";
	public final static String EXTRA_SEQ_NUM = "EXTRA_SEQ_NUM";
	public final static String EXTRA_CHANGE_FLAG = "EXTRA_CHANGE_FLAG";
	public final static int FOLDER_NUM_DEFAULT = -997;
	public final static int FOLDER_NUM_SHORTCUT_DEFAULT = -9999;
	public final static int SEQ_NUM_NEW = -999;
	public final static int BAD_SEQ_NUM = -500;
	public final static int BAD_FOLDER_NUM = -501;
	/**
	 * Derived from BAD_FOLDER_NUM, so it equals -502 and is widened to long.
	 */
	public final static long BAD_UPDATE_DATETIME = BAD_FOLDER_NUM - 1;
	public final static int FOLDER_NUM_ROOT = 1;

	public static int ICON_KIND_FOLDER = 0;
	public static int ICON_KIND_MEMO = 1;
	
	public final static int TITLE_FLG_NO = 0;
	public final static int TITLE_FLG_YES = 1;

	
	public final static int FIRST_CURSOR_POSITION_HEAD_FIRST = 0;
	public final static int FIRST_CURSOR_POSITION_HEAD_SECOND = 1;
	public final static int FIRST_CURSOR_POSITION_END = 2;

	public final static int RESULT_CODE_CHANGED = 1;
	public final static int RESULT_CODE_NOT_CHANGED = 2;
	
	public final static int RESULT_CODE_RELOAD = 1;

	/**
	 * Both icon arrays start with the same icon72 drawable at index 0; FOLDER_ICONS holds 9
	 * entries and MEMO_ICONS 6.
	 */
	public final static int[] FOLDER_ICONS = { R.drawable.icon72, R.drawable.folder_1_72, R.drawable.folder_2_72, R.drawable.folder_3_72,
		R.drawable.folder_4_72, R.drawable.folder_5_72, R.drawable.folder_6_72, R.drawable.folder_7_72, R.drawable.folder_8_72};
	public final static int[] MEMO_ICONS = { R.drawable.icon72, R.drawable.memo_1_72, R.drawable.memo_2_72, R.drawable.memo_3_72,
		R.drawable.memo_4_72, R.drawable.memo_5_72};
	
	public static int LIST_ORDER_MODIFIED_DATE = 0;
	public static int LIST_ORDER_NAME = 1;
	
	public static int DEFAULT_DISP_TIME_ORIGINAL_VAL = 4;

	/**
	 * Returns the text before the first occurrence of br, or the whole text when br is absent; for
	 * example "ab\ncd" with "\n" gives "ab".
	 */
	private static String getPreBreak(String txt, String br) {
		int breakStartPosition = txt.indexOf(br);
		if (breakStartPosition < 0) {
			return txt;
		} else {
			return txt.substring(0, breakStartPosition);
		}		
	}	

	/**
	 * Middle-square style number in 0..9999: keep the last 6 digits of the current millis, square
	 * them (at most 10^12, fits a long), keep the last 8 digits and drop the last 4. For millis
	 * ending 123456: 15241383936 becomes 41383936, then 4138.
	 */
	public static int getRandom4() {
		Calendar cal = Calendar.getInstance();
		long timRaw = cal.getTimeInMillis() % 1000000;
		timRaw = timRaw * timRaw;
		timRaw = timRaw % 100000000;
		return (int)(timRaw / 10000);
	}
	
	public static long getNowInLong() {
		Calendar cal = Calendar.getInstance();
		return cal.getTimeInMillis();
	}
	
	/**
	 * Reads the seconds rows back in display order, so the title and body slices follow dispPref.
	 * toastNum restarts at 0 in each slice, and a dispPref matching none of the four cases returns
	 * null.
	 */
	public static List<ToastSecondsInfo> getToastSecondsList(Context context, int dispSeqNum, LinearLayout llToastSettingList, int dispItemNumTitle, int dispItemNumBody) {
		SheetInfo si = Dao.getSheet(context, dispSeqNum);
		List<ToastSecondsInfo> toastSecondsList = null;
		switch(si.dispPref) {
		case SheetInfo.DISP_PREF_SUMMARY_DETAIL:	// タイトル優先(タイトル)
			toastSecondsList = Util.getToastSecondsList(llToastSettingList, 0, dispItemNumTitle);
			toastSecondsList.addAll(Util.getToastSecondsList(llToastSettingList, dispItemNumTitle, dispItemNumTitle + dispItemNumBody));
			break;
		case SheetInfo.DISP_PREF_DETAIL_SUMMARY:	// 本文優先(タイトル)
			toastSecondsList = Util.getToastSecondsList(llToastSettingList, 0, dispItemNumBody);
			toastSecondsList.addAll(Util.getToastSecondsList(llToastSettingList, dispItemNumBody, dispItemNumTitle + dispItemNumBody));
			break;
		case SheetInfo.DISP_PREF_SUMMARY_ONLY:	// タイトルのみ
			toastSecondsList = Util.getToastSecondsList(llToastSettingList, 0, dispItemNumTitle);
			break;
		case SheetInfo.DISP_PREF_DETAIL_ONLY:	// 本文のみ
			toastSecondsList = Util.getToastSecondsList(llToastSettingList, 0, dispItemNumBody);
			break;
		}
		return toastSecondsList;
	}	
	
	/**
	 * Builds the display lines and their seconds in matching order. Title seconds are loaded with
	 * TITLE_FLG_YES and body seconds with TITLE_FLG_NO, and the part shown first comes first in
	 * both lists.
	 */
	public static DispToastInfo getDispToastInfo(Context context, int dispSeqNum) {
		SheetInfo si = Dao.getSheet(context, dispSeqNum);
		List<String> dispStrList = new ArrayList<String>();
		List<String> titleList = Util.getSplitByBreakList(si.summary);
		List<String> bodyList = Util.getSplitByBreakList(si.detail);
		List<ToastSecondsInfo> toastSecondsList = new ArrayList<ToastSecondsInfo>();
		// The last argument selects the part, title or body, matching the saves below.
		List<ToastSecondsInfo> titleToastSecondsList = 
				Dao.getToastSecondsInfo(context, dispSeqNum, TITLE_FLG_YES);
		List<ToastSecondsInfo> bodyToastSecondsList = 
				Dao.getToastSecondsInfo(context, dispSeqNum, TITLE_FLG_NO);

		int defaultDispTime = Dao.getDefaultDispTime(context);
		// After this, each line has exactly one seconds entry, so index i of toastSecondsList
		// pairs with index i of dispStrList once both are concatenated in the same order.
		Util.makeSameListSize(titleList, titleToastSecondsList, defaultDispTime);
		Util.makeSameListSize(bodyList, bodyToastSecondsList, defaultDispTime);
		DispToastInfo out = new DispToastInfo();
		switch(si.dispPref) {
		case SheetInfo.DISP_PREF_SUMMARY_DETAIL:	// タイトル優先(タイトル)
			dispStrList.addAll(titleList);
			dispStrList.addAll(bodyList);
			toastSecondsList.addAll(titleToastSecondsList);
			toastSecondsList.addAll(bodyToastSecondsList);
			// The title and body counts are kept so the row list can later be sliced back into its
			// two parts.
			out.dispItemNumTitle = titleList.size();
			out.dispItemNumBody = bodyList.size();
			break;
		case SheetInfo.DISP_PREF_DETAIL_SUMMARY:	// 本文優先(タイトル)
			dispStrList.addAll(bodyList);
			dispStrList.addAll(titleList);
			toastSecondsList.addAll(bodyToastSecondsList);
			toastSecondsList.addAll(titleToastSecondsList);
			out.dispItemNumTitle = titleList.size();
			out.dispItemNumBody = bodyList.size();
			break;
		case SheetInfo.DISP_PREF_SUMMARY_ONLY:	// タイトルのみ
			dispStrList.addAll(titleList);
			toastSecondsList.addAll(titleToastSecondsList);
			out.dispItemNumTitle = titleList.size();
			out.dispItemNumBody = 0;
			break;
		case SheetInfo.DISP_PREF_DETAIL_ONLY:	// 本文のみ
			dispStrList.addAll(bodyList);
			toastSecondsList.addAll(bodyToastSecondsList);
			out.dispItemNumTitle = 0;
			out.dispItemNumBody = bodyList.size();
			break;
		}
		out.dispStrList = dispStrList;
		out.toastSecondsList = toastSecondsList;
		return out;
	}
	
	/**
	 * Trims surplus seconds entries from the end, or appends entries carrying defaultDispTime.
	 * With 3 lines and 5 stored entries, indexes 4 and 3 are removed; with 3 lines and 1 entry,
	 * two default entries are added.
	 */
	private static void makeSameListSize(List<String> strList, List<ToastSecondsInfo> toastSecondsList, int defaultDispTime){
		int strListSize = strList.size();
		int toastSecondsListSize = toastSecondsList.size();
		if (strListSize < toastSecondsListSize) {
			// Removing from the highest index downward keeps the remaining indexes to remove from
			// shifting.
			for(int i = toastSecondsListSize - 1; i > strListSize - 1; i--) {
				toastSecondsList.remove(i);
			}			
		} else if (strListSize > toastSecondsListSize) {
			for(int i = 0; i < strListSize - toastSecondsListSize; i++){
				ToastSecondsInfo tsi = new ToastSecondsInfo();
				tsi.seconds = defaultDispTime;
				toastSecondsList.add(tsi);
			}			
		}

	}

	/**
	 * Splits successively on "\r\n", "\n", "\r" and the system line separator, so any mix of line
	 * endings yields one entry per non-empty line; "a\r\n\r\nb" gives ["a", "b"].
	 */
	private static List<String> getSplitByBreakList(String src) {
		List<String> result = new ArrayList<String>();
		String breaker = System.getProperty("line.separator");
		Object[] splStrArr = (new Object[]{src});
		splStrArr = getSplitByBreakList(splStrArr, "\r\n").toArray();
		splStrArr = getSplitByBreakList(splStrArr, "\n").toArray();
		splStrArr = getSplitByBreakList(splStrArr, "\r").toArray();
		return getSplitByBreakList(splStrArr, breaker);
	}
	
	/**
	 * split takes a regex, and these separators contain no regex metacharacters. Empty pieces are
	 * filtered out, so blank lines and leading breaks produce no entries.
	 */
	private static List<String> getSplitByBreakList(Object[] srcArray, String spliter) {
		List<String> workList = new ArrayList<String>();
		for(int i = 0; i < srcArray.length; i++) {
			String strSource = (String) srcArray[i];
			String[] tgtArr = strSource.split(spliter);
			for(int sai = 0; sai <tgtArr.length; sai++) {
				if (!tgtArr[sai].equals("")) {
					workList.add(tgtArr[sai]);
				}
			}
		}
		return workList;
	}
	
	
	/**
	 * Runs the sequence on a new thread so the sleeps and polling never block the Handler's
	 * thread. For each line, it stores the expected end time under
	 * SAVE_KEY_TOAST_DISP_TIME_IN_LONG, then blocks in longToastProcess until that toast is
	 * finished.
	 */
	public static void showToast(final Context context, final DispToastInfo dispToastInfo, final Handler handler) {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				int defaultDispTime = Dao.getDefaultDispTime(context);

				List<String> dispStrList = dispToastInfo.dispStrList;
				List<ToastSecondsInfo> toastSecondsList = dispToastInfo.toastSecondsList;
				for(int i = 0; i < dispStrList.size(); i++ ) {
					String tMsg = dispStrList.get(i);
					// Seconds become milliseconds; for 7 seconds that is 7000 ms, and the saved
					// time is now + 7500.
					long milliSeconds = Util.getToastSeconds(toastSecondsList, i, defaultDispTime) * 1000;
					String dispTime = String.valueOf(Util.getNowInLong() + milliSeconds + 500);
					Dao.saveInfo(context, Dao.SAVE_KEY_TOAST_DISP_TIME_IN_LONG, dispTime);
					ToastManager toastMaster = new ToastManager();
					longToastProcess(context, tMsg, milliSeconds, handler, toastMaster);
					long loopCount = 0;
					// 750 checks at 200 ms each give the 150 s limit; reaching it ends the whole
					// sequence, not only the current line.
					while(!toastMaster.canGotoNext) {
						loopCount++;
						if (loopCount > 750) {
							// loop over 150s, just break;
							return;
						}
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							;
						}
					}
				}
			}

			
		});
		thread.start();
	}
	
	/**
	 * Blocks the calling thread until the toast has been shown for about milliSeconds, so it must
	 * not run on the Handler's thread. Every Toast call is posted to the handler, and only timing
	 * and polling happen here.
	 */
	protected static void longToastProcess(
			final Context context, final String msg, final long milliSeconds, 
			final Handler handler, final ToastManager toastManager) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				toastManager.toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);	
			}
		});

		// The toast field is assigned by the posted runnable, and this loop waits for that post to
		// run before the field is used below.
		while(toastManager.toast == null) {
			try {
				Thread.sleep(100);
			} catch(InterruptedException e) {
			}
		}
		long loopCount = 0;
		while(!toastManager.canGotoNext) {
			// With 200 ms sleeps, show() is posted again on every tenth pass, about every 2 s, so
			// the same toast keeps showing for durations longer than one LENGTH_LONG.
			if (loopCount % 10 == 0) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						toastManager.toast.show();	
					}
				});
			}
			
			try {
				Thread.sleep(200);
			} catch(InterruptedException e) {
				// ignoring
			}
			// toastManager.endTimeがセットされているか判定する。
			if (toastManager.toast.getView().isShown() && 
					toastManager.endTime == -1) {
				// Timing starts when the view is first seen shown, not when it was posted. 4000 ms
				// is subtracted because the wait below adds it back: for 10 s, canGotoNext is set
				// at shown + 6000 and the toast is cancelled at shown + 10000. Below 4000 ms, the
				// next check advances at once.
				toastManager.endTime = Util.getNowInLong() + milliSeconds - 4000;
			}			
			long now = Util.getNowInLong();
			// 停止時刻を過ぎたらトーストを次に進める。
			if (toastManager.endTime != -1 &&
					now > toastManager.endTime) {
				toastManager.canGotoNext = true;
			}
			loopCount++;
		}
		// 停止時刻とトーストが消える時刻とのギャップを埋める。
		// （トーストが正しく消えることを期待し、4秒は表示されているものとする。）
		long endStop = toastManager.endTime + 4000;
		// Sleeps in 200 ms steps until endStop, so cancel runs no earlier than endTime + 4000.
		while(endStop > Util.getNowInLong()) {
			try {
				Thread.sleep(200);
			} catch(InterruptedException e) { // ignoring
			}
		}

		// トーストを消す
		handler.post(new Runnable() {
			@Override
			public void run() {
				// cancel is posted last, after the final wait, so the toast is removed only at the
				// computed stop time.
				toastManager.toast.cancel();	
			}
		});
		
	}

	/**
	 * Falls back to the default when the index is past the list; with 2 entries, index 3 yields
	 * defaultDispTime.
	 */
	public static int getToastSeconds(List<ToastSecondsInfo> toastSecondsList, int thisStrPos, int defaultDispTime) {
		if (thisStrPos < toastSecondsList.size()) {
			return toastSecondsList.get(thisStrPos).seconds;
		}
		return defaultDispTime;
	}
	
	/**
	 * Mirror of getToastSecondsList: the first slice of rows is saved under the flag of whichever
	 * part is shown first. For DISP_PREF_DETAIL_SUMMARY, rows 0 to body-1 are saved as body and
	 * the rest as title. An unmatched dispPref saves nothing.
	 */
	public static void saveToastSecondsInfo(Context context, int dispSeqNum, LinearLayout llToastSettingList, int dispItemNumTitle, int dispItemNumBody) {
		SheetInfo si = Dao.getSheet(context, dispSeqNum);
		List<ToastSecondsInfo> listDisp;
		switch(si.dispPref) {
		case SheetInfo.DISP_PREF_SUMMARY_DETAIL: // タイトル優先
			listDisp = Util.getToastSecondsList(llToastSettingList, 0, dispItemNumTitle);
			Dao.saveToastSecondsInfo(context, dispSeqNum, TITLE_FLG_YES, listDisp);
			listDisp = Util.getToastSecondsList(llToastSettingList, dispItemNumTitle, dispItemNumTitle + dispItemNumBody);
			Dao.saveToastSecondsInfo(context, dispSeqNum, TITLE_FLG_NO, listDisp);
			break;			
		case SheetInfo.DISP_PREF_DETAIL_SUMMARY: // 本文優先
			listDisp = Util.getToastSecondsList(llToastSettingList, 0, dispItemNumBody);
			Dao.saveToastSecondsInfo(context, dispSeqNum, TITLE_FLG_NO, listDisp);
			listDisp = Util.getToastSecondsList(llToastSettingList, dispItemNumBody, dispItemNumTitle + dispItemNumBody);
			Dao.saveToastSecondsInfo(context, dispSeqNum, TITLE_FLG_YES, listDisp);
			break;			
		case SheetInfo.DISP_PREF_SUMMARY_ONLY: // タイトルのみ
			listDisp = Util.getToastSecondsList(llToastSettingList, 0, dispItemNumTitle);
			Dao.saveToastSecondsInfo(context, dispSeqNum, TITLE_FLG_YES, listDisp);
			break;			
		case SheetInfo.DISP_PREF_DETAIL_ONLY: // 本文のみ
			listDisp = Util.getToastSecondsList(llToastSettingList, 0, dispItemNumBody);
			Dao.saveToastSecondsInfo(context, dispSeqNum, TITLE_FLG_NO, listDisp);
			break;			
		}
	}

	
	
	/**
	 * itemCount is an exclusive end index, not a count. Rows past the layout's child count are
	 * skipped, and an empty or unparsable field becomes 1 second. With start 2, end 5 and 4
	 * children, only rows 2 and 3 are read, with toastNum 0 and 1.
	 */
	private static List<ToastSecondsInfo> getToastSecondsList(
			LinearLayout llToastSettingList, int start, int itemCount) {
		int viewListItemCount = llToastSettingList.getChildCount();
		List<ToastSecondsInfo> dispInfoList = new ArrayList<ToastSecondsInfo>();
		for(int posNo = start; posNo < itemCount; posNo++) {
			if (posNo < viewListItemCount) {
				View llListRow = llToastSettingList.getChildAt(posNo);
				EditText etSeconds = (EditText) llListRow.findViewById(R.id.list_row_edit_text_seconds);
				String secondsStr = etSeconds.getText().toString();
				ToastSecondsInfo tsi = new ToastSecondsInfo();
				
				try {
					if (secondsStr.equals("")) {
						tsi.seconds = 1;
					} else {
						tsi.seconds = Integer.parseInt(secondsStr);
					}
				} catch(Exception ex) {
					tsi.seconds = 1;
				}
				
				tsi.toastNum = dispInfoList.size();
				dispInfoList.add(tsi);
			}
		}
		return dispInfoList;
	}

	public static boolean isSaiyusenOn(Context context) {
		// The saved setting counts as on only when it equals Dao.SAIYUSEN_ON exactly; any other
		// stored value counts as off.
		return Dao.loadInfo(context, Dao.SAVE_KEY_SAIYUSEN_ON_OFF).equals(Dao.SAIYUSEN_ON);
	}

	/**
	 * The activity and the items to delete are handed to the fragment before show, and the
	 * fragment is added under the tag "delete_folder".
	 */
	public static void dispDelDialog(MemoListActivity memoListActivity, List<SheetOrFolderInfo> listToDel) {
		FragmentManager fm = memoListActivity.getFragmentManager();
		DeleteDialogFragment dlg = new DeleteDialogFragment();
		dlg.setMemoListActivity(memoListActivity);
		dlg.setSheetOrFolderInfoToDel(listToDel);
		dlg.show(fm, "delete_folder");
		
	}

	/**
	 * Same pattern as the delete dialog, adding a flag for moving the current folder; the fragment
	 * uses the tag "change_folder".
	 */
	public static void dispFolderMappingDialog(MemoListActivity memoListActivity,
			boolean isCurrentFolderMoving, List<SheetOrFolderInfo> listToMove) {
		
		FragmentManager fm = memoListActivity.getFragmentManager();
		FolderMappingDialogFragment dlg = new FolderMappingDialogFragment();
		dlg.setMemoListActivity(memoListActivity);
		dlg.setIsCurrentFolderMoving(isCurrentFolderMoving);
		dlg.setSofList(listToMove);
		dlg.show(fm, "change_folder");
	}
	
	
	/**
	 * From Android O, it asks ShortcutManager to pin a shortcut identified by shortCutId, with no
	 * result callback. Earlier versions broadcast the launcher INSTALL_SHORTCUT intent with the
	 * name, icon resource and launch intent instead, and shortCutId is not used there.
	 */
	public static void makeShortCut(Context context, Intent splashIntent, String title, int icon, String shortCutId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
			ShortcutInfo shortcutInfo =	new ShortcutInfo.Builder(context, shortCutId)
					.setShortLabel(title)
					.setIcon(android.graphics.drawable.Icon.createWithResource(context, icon))
					.setIntent(splashIntent)
					.build();
			shortcutManager.requestPinShortcut(shortcutInfo, null);
		} else {
        	Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        	shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, splashIntent);
        	shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, 
        			Intent.ShortcutIconResource.fromContext(context, icon));
        	shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        	context.sendBroadcast(shortcut);
		}
	}

	/**
	 * Before Android M, overlay permission is granted at install, so it is treated as held.
	 */
	static public boolean isOverLayPermission(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		} else {
			return Settings.canDrawOverlays(context);
		}
	}

	/**
	 * Started with startForegroundService, which requires UnLockService to call startForeground
	 * soon after it starts.
	 */
	static public void startUnlockServiceToDispToast(Context context) {
		Intent unlockServiceIntent = new Intent(context, UnLockService.class);
		context.startForegroundService(unlockServiceIntent);
	}
		
}
