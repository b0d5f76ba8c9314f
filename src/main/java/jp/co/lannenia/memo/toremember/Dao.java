/*
 * Static data-access layer over one SQLite database reached through DbOpenHelper. It stores memo
 * sheets (sheet table), folders (folder table), per-sheet toast timing rows (toastInfo) and string
 * settings keyed by name (saveInfo). Each method that touches the database builds its own helper
 * from the Context, opens a connection, runs one or a few statements with bound parameters and
 * closes everything in a finally block, so no connection survives between calls and callers need
 * no open/close order. The typed settings getters and setters are thin wrappers over loadInfo and
 * saveInfo, which treat an absent key as the empty string. Database errors are caught inside the
 * method that opened the connection, so callers see a default value, null or an unchanged table
 * instead of an exception.
 */
package jp.co.lannenia.memo.toremember;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state; every member is static, and the SAVE_KEY constants are the saveKey
 * values used as row keys in the saveInfo table.
 */
public class Dao {
	// 表示フラグ
	public static final String SAIYUSEN_ON = "SAYUSEN_ON";
	public static final String SAIYUSEN_OFF = "SAYUSEN_OFF";
	// 保存時に使う
	public static final String SAVE_KEY_TEXT_SIZE = "SAVE_KEY_TEXT_SIZE";

	/**
	 * Private because isFirstRun is the only reader and writer of this key; any non-empty stored
	 * value means a run has already happened.
	 */
	private static final String SAVE_KEY_FIRST_RUN_FLG = "SAVE_KEY_FIRST_RUN_FLG";
	/**
	 * Read by getRunTimes, where a missing value counts as 0.
	 */
	public static final String SAVE_KEY_RUN_TIME = "SAVE_KEY_RUN_TIME";
	/**
	 * Read by getFirstCursorPosition, where a missing value gives position 0.
	 */
	public static final String SAVE_KEY_FIRST_CURSOR_POSITION = "SAVE_KEY_FIRST_CURSOR_POSITION";

	public static final String SAVE_KEY_SAIYUSEN_ON_OFF = "SAVE_KEY_SAIYUSEN_ON_OFF";
	public static final String SAVE_KEY_SAIYUSEN_SEQ_NUM = "SAVE_KEY_SAIYUSEN_SEQ_NUM";
	public static final String SAVE_KEY_TOAST_DISP_TIME_IN_LONG = "SAVE_KEY_TOAST_DISP_TIME_IN_LONG";

	/**
	 * Holds the number of the folder loaded by loadFolderNum and loadCurrentFolderInfo.
	 */
	public static final String SAVE_KEY_FOLDER_NUM = "SAVE_KEY_FOLDER_NUM";
	public static final String SAVE_KEY_FOLDER_ICON_NUM = "SAVE_KEY_FOLDER_ICON_NUM";
	public static final String SAVE_KEY_MEMO_ICON_NUM = "SAVE_KEY_MEMO_ICON_NUM";

	/**
	 * Private because only getListOrder and saveListOrder use it; the same holds for
	 * SAVE_KEY_DEFAULT_DISP_TIME with its own getter and setter.
	 */
	private static final String SAVE_KEY_LIST_ORDER = "SAVE_KEY_LIST_ORDER";
	private static final String SAVE_KEY_DEFAULT_DISP_TIME = "SAVE_KEY_DEFAULT_DISP_TIME";

	///////////////////////////////////////////////////////

	/**
	 * 優先表示フラグを更新する。
	 * @param context
	 * @param seqNum
	 * @param rememberFlg
	 */
	public static void saveRememberFlg(Context context, int seqNum, int rememberFlg) {
		// Overwrites rememberFlg for the one sheet whose seqnum matches; an unknown seqNum updates
		// zero rows and nothing reports it.
		DbOpenHelper helper = new DbOpenHelper(context);
		SQLiteStatement insReg = null;
		SQLiteDatabase db = null;

		try {
			db = helper.getWritableDatabase();

			String sql = "update sheet set rememberFlg = ? where seqnum = ?";
			insReg = db.compileStatement(sql);
			insReg.bindLong(1, rememberFlg);
			insReg.bindLong(2, seqNum);
			insReg.execute();

		} catch (Exception e) {
		} finally {
			// Both are null-checked because getWritableDatabase or compileStatement may throw
			// before the variable is assigned; the statement is closed before its database.
			if (insReg != null) {
				insReg.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	// preferenceフラグを解除
	public static void setAllNoDisp(Context context) {

		DbOpenHelper helper = new DbOpenHelper(context);
		SQLiteStatement insReg = null;
		SQLiteDatabase db = null;

		try {
			db = helper.getWritableDatabase();

			// No WHERE clause, so every sheet gets REMEMBER_FLG_YES.
			String sql = "update sheet set rememberFlg = ?";
			insReg = db.compileStatement(sql);
			// The single placeholder receives the flag as a long; the other columns and every
			// seqnum are left as stored.
			insReg.bindLong(1, SheetInfo.REMEMBER_FLG_YES);
			insReg.execute();

		} catch (Exception e) {
		} finally {
			if (insReg != null) {
				insReg.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Returns the seconds stored for one sheet and title flag, one ToastSecondsInfo per row in
	 * toastnum order, with only seconds filled in; toastNum keeps its constructed value. On an
	 * exception the list holds the rows read so far, and it is never null.
	 */
	public static List<ToastSecondsInfo> getToastSecondsInfo(Context context, int seqNum, int titleFlg) {

		DbOpenHelper helper = new DbOpenHelper(context);
		List<ToastSecondsInfo> toastSecondsInfoList = new ArrayList<ToastSecondsInfo>();

		// レコードを検索する
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// A writable connection is opened even though this method only reads.
			db = helper.getWritableDatabase();

			String sql = "select seconds from toastInfo where seqnum = ? and titleflg = ? order by toastnum";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(seqNum), String.valueOf(titleFlg) });

			if (cursor.moveToFirst()) { // データ取得実行

				while (!cursor.isAfterLast()) {
					ToastSecondsInfo toastSecondsInfo = new ToastSecondsInfo();
					toastSecondsInfo.seconds = cursor.getInt(0);
					toastSecondsInfoList.add(toastSecondsInfo);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
			if (cursor != null)
				cursor.close();
		}

		return toastSecondsInfoList;
	}

	/**
	 * Replaces the toast rows of one sheet/title pair: it deletes every row for that pair, then
	 * inserts one row per list element. An empty list therefore leaves the pair with no rows. The
	 * delete and the inserts are separate statements, so an exception mid-loop leaves the delete
	 * applied and only the earlier inserts present; the message is printed to standard output.
	 */
	public static void saveToastSecondsInfo(Context context, int seqNum, int titleFlg, List<ToastSecondsInfo> toastSecondsInfoList) {

		DbOpenHelper helper = new DbOpenHelper(context);
		SQLiteDatabase db = null;
		SQLiteStatement insReg = null;

		try {
			db = helper.getWritableDatabase();

			// 削除
			String sql = "delete from toastInfo where seqnum = ? and titleflg = ?";
			insReg = db.compileStatement(sql);
			insReg.bindLong(1, seqNum);
			insReg.bindLong(2, titleFlg);
			insReg.execute();
			// Closed right here because insReg is reassigned for each insert and the finally block
			// closes only db.
			insReg.close();

			// toastNum comes from each element, not from the loop index, so the read-back order in
			// getToastSecondsInfo follows those values: elements with toastNum 2 then 1 are read
			// back with the toastNum 1 element first.
			for (int i = 0; i < toastSecondsInfoList.size(); i++) {
				ToastSecondsInfo toastSecondsInfo = toastSecondsInfoList.get(i);
				sql = "insert into toastInfo (seqnum, titleflg, toastnum, seconds) values (?,?,?,?)";
				insReg = db.compileStatement(sql);
				insReg.bindLong(1, seqNum);
				insReg.bindLong(2, titleFlg);
				insReg.bindLong(3, toastSecondsInfo.toastNum);
				insReg.bindLong(4, toastSecondsInfo.seconds);
				insReg.executeInsert();
				insReg.close();
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * シートを保存する。
	 * 存在しなければ追加し、存在すれば更新する。
	 * @param sheetInfo
	 */
	public static void saveSheet(Context context, SheetInfo sheetInfo) {

		DbOpenHelper helper = new DbOpenHelper(context);
		SQLiteStatement insReg = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = helper.getWritableDatabase();

			// Starts as an insert; only a non-new seqNum that already has a row switches to
			// update. A non-new seqNum with no row is inserted under a database-assigned seqnum,
			// not the one given.
			boolean isInsert = true;

			// seqNumがSEQ_NUM_NEWのときは常に新規追加
			if (sheetInfo.seqNum != Util.SEQ_NUM_NEW) {
				String sql = "select seqnum from sheet where seqnum = ?";
				cursor = db.rawQuery(sql, new String[] { String.valueOf(sheetInfo.seqNum) });

				if (cursor.moveToFirst()) {
					// データ取得実行
					isInsert = false;
				} else {
					isInsert = true;
				}
			}

			if (isInsert) {
				// seqnum is not bound, so the database assigns it; numeric fields are bound as
				// decimal strings, for example rememberFlg 1 becomes "1".
				String sql = "insert into sheet (updatedatetime,summary,detail,rememberFlg,dispPreference,foldernum) values (?,?,?,?,?,?)";
				insReg = db.compileStatement(sql);
				insReg.bindString(1, String.valueOf(sheetInfo.updatedatetime));
				insReg.bindString(2, sheetInfo.summary);
				insReg.bindString(3, sheetInfo.detail);
				insReg.bindString(4, String.valueOf(sheetInfo.rememberFlg));
				insReg.bindString(5, String.valueOf(sheetInfo.dispPref));
				insReg.bindString(6, String.valueOf(sheetInfo.folderNum));
				insReg.executeInsert();// insert実行

				// seqNumを取得する
				sql = "select max(seqnum) from sheet";
				// Closes the existence-check cursor, if any, before the variable is reused so the
				// finally block closes the newest one. The new key is read as max(seqnum), taking
				// the row just inserted as the largest, and is written back into sheetInfo so the
				// caller sees the assigned number.
				if (cursor != null) cursor.close();
				cursor = db.rawQuery(sql, new String[] {});
				if (cursor.moveToFirst()) {
					// データ取得実行
					sheetInfo.seqNum = cursor.getInt(0);
				}
			} else {
				// seqNum is bound last to match the where placeholder; the six data columns are
				// all overwritten from sheetInfo.
				String sql = "update sheet set updatedatetime = ?,summary = ?,detail = ?,rememberFlg = ?,dispPreference = ?,foldernum = ? where seqnum = ?";
				insReg = db.compileStatement(sql);
				insReg.bindString(1, String.valueOf(sheetInfo.updatedatetime));
				insReg.bindString(2, sheetInfo.summary);
				insReg.bindString(3, sheetInfo.detail);
				insReg.bindString(4, String.valueOf(sheetInfo.rememberFlg));
				insReg.bindString(5, String.valueOf(sheetInfo.dispPref));
				insReg.bindString(6, String.valueOf(sheetInfo.folderNum));
				insReg.bindString(7, String.valueOf(sheetInfo.seqNum));
				insReg.execute();// update実行
			}
		} catch (Exception e) {
		} finally {
			if (insReg != null) {
				insReg.close();
			}
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * シートを削除する。
	 * 
	 * @param seqNum
	 */
	public static void deleteSheet(Context context, int seqNum) {
		DbOpenHelper helper = new DbOpenHelper(context);
		SQLiteStatement insReg = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = helper.getWritableDatabase();

			// Deletes only after the select finds the row, so a missing seqNum is a silent no-op;
			// the steps match deleteSheetWithSeqNum.
			String sql = "select seqnum from sheet where seqnum = ?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(seqNum) });

			if (cursor.moveToFirst()) {
				// 削除
				sql = "delete from sheet where seqnum = ?";
				insReg = db.compileStatement(sql);
				insReg.bindString(1, String.valueOf(seqNum));
				insReg.execute();// delete実行
			}

		} catch (Exception e) {
		} finally {
			if (insReg != null) {
				insReg.close();
			}
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 指定フォルダ番号のフォルダ、シートリストを取得する。
	 * 
	 * @param folderNum
	 * @param searchWords
	 * @param memoListOrder
	 * @return
	 */
	public static List<SheetOrFolderInfo> getMemoAndFolderList(Context context, int folderNum, String searchWords, int memoListOrder) {

		DbOpenHelper helper = new DbOpenHelper(context);
		// Builds one mixed list: the direct child folders of folderNum first, in folder order,
		// then the sheets chosen by getSheetInfoCursor. Folder entries have isFolder set true;
		// sheet entries keep its constructed value. Any exception drops the partial list and
		// returns null, so callers must handle null.
		List<SheetOrFolderInfo> sheetOrFolderInfoList = new ArrayList<SheetOrFolderInfo>();

		// レコードを検索する
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();

			// フォルダ情報取得
			cursor = getChildsFolderInfoCursor(db, folderNum);

			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					FolderInfo folderInfo = new FolderInfo();
					folderInfo.folderNum = cursor.getInt(0);
					// Taken from the argument rather than a column because every row matched
					// parentfoldernum = folderNum.
					folderInfo.parentFolderNum = folderNum;
					String folderName = cursor.getString(1);
					if (folderName == null) {
						folderName = "";
					}
					folderInfo.folderName = folderName;
					folderInfo.orderNum = cursor.getInt(2);
					folderInfo.oritatamiFlg = cursor.getInt(3);

					SheetOrFolderInfo sheetOrFolderInfo = new SheetOrFolderInfo();
					sheetOrFolderInfo.folderInfo = folderInfo;
					sheetOrFolderInfo.isFolder = true;
					sheetOrFolderInfoList.add(sheetOrFolderInfo);

					cursor.moveToNext();
				}
			}
			// The folder cursor is closed here because the variable is reused for sheets and the
			// finally block only sees the second cursor.
			cursor.close();

			// メモ情報取得
			cursor = getSheetInfoCursor(db, folderNum, searchWords, memoListOrder);

			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					SheetInfo sheetInfo = new SheetInfo();
					// Only seqNum, summary, rememberFlg and updatedatetime are filled; detail,
					// dispPref and folderNum keep their constructed values.
					sheetInfo.seqNum = cursor.getInt(0);
					String summary = cursor.getString(1);
					if (summary == null) {
						summary = "";
					}
					sheetInfo.summary = summary;
					sheetInfo.rememberFlg = cursor.getInt(2);
					sheetInfo.updatedatetime = cursor.getLong(3);

					SheetOrFolderInfo sheetOrFolderInfo = new SheetOrFolderInfo();
					sheetOrFolderInfo.sheetInfo = sheetInfo;
					sheetOrFolderInfoList.add(sheetOrFolderInfo);

					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}

		return sheetOrFolderInfoList;
	}

	/**
	 * Returns an open cursor over the direct children of folderNum only, with columns foldernum,
	 * foldername, ordernum, oritatamiflg in the index order getMemoAndFolderList reads. Ties in
	 * ordernum fall back to foldernum. The caller owns and closes the cursor.
	 */
	private static Cursor getChildsFolderInfoCursor(SQLiteDatabase db, int folderNum) {
		StringBuilder sb = new StringBuilder();
		sb.append(" select foldernum,foldername,ordernum,oritatamiflg from folder");
		sb.append(" where parentfoldernum = ? order by ordernum asc,foldernum asc");

		String sql = sb.toString();
		String[] selectionArgs = { String.valueOf(folderNum) };

		return db.rawQuery(sql, selectionArgs);
	}

	/**
	 * Builds the sheet query. An empty searchWords filters by folderNum alone; any other text
	 * ignores the folder and searches every sheet. Each non-empty word adds a summary-or-detail
	 * LIKE group, joined with and, so every word must appear in summary or detail. searchWords
	 * must not be null, since equals and split are called on it.
	 */
	private static Cursor getSheetInfoCursor(SQLiteDatabase db, int folderNum, String searchWords, int memoListOrder) {
		// 共通(SQL)
		StringBuilder sb = new StringBuilder();
		sb.append("select ");
		sb.append(" seqnum,summary,rememberFlg,updatedatetime ");
		sb.append(" from sheet ");

		// 共通はwhereすぐ後の部分
		StringBuilder whereWords = new StringBuilder();
		// argsは配列で持ちたいけど、いちいち
		// ＋1して再構成するのもなんか無駄かなと
		// で、String[]型へのlistのtoArrayを使おうと
		// それでlistにしてるー
		List<String> argsList = new ArrayList<String>();

		// The folder filter and the word filter never both apply, so whereWords never needs an and
		// between them.
		if (searchWords.equals("")) {
			// 親フォルダ番号で取得
			whereWords.append(" foldernum = ? ");
			argsList.add(String.valueOf(folderNum));
		}

		StringBuilder sbjoinSearchQueryWords = new StringBuilder();

		String[] originalQueryWords = searchWords.split(" ");

		List<String> queryWordList = new ArrayList<String>();

		for (int i = 0; i < originalQueryWords.length; i++) {
			String[] queryWords = originalQueryWords[i].split("　");
			for (int j = 0; j < queryWords.length; j++) {
				queryWordList.add(queryWords[j]);
			}
		}

		for (int i = 0; i < queryWordList.size(); i++) {
			String searchWord = queryWordList.get(i);
			if (!searchWord.equals("")) {
				// An and is added only when a group already exists, so the first group has no
				// leading connector.
				if (sbjoinSearchQueryWords.toString().equals("") == false) {
					sbjoinSearchQueryWords.append(" and ");
				}
				sbjoinSearchQueryWords.append(" ( summary like ? or detail like ? ) ");
				argsList.add("%" + searchWord + "%");
				argsList.add("%" + searchWord + "%");
			}
		}

		whereWords.append(sbjoinSearchQueryWords);

		// Argument order matches placeholder order: the folder number when present, then two
		// copies of each wrapped word.
		String[] args = argsList.toArray(new String[argsList.size()]);

		// where is emitted only when a condition exists; text made only of spaces yields no words
		// and so returns every sheet in every folder.
		if (whereWords.toString().equals("") == false) {
			sb.append(" where ");
		}
		sb.append(whereWords);
		sb.append(" order by ");
		// Any value other than LIST_ORDER_NAME sorts by newest update first.
		if (memoListOrder == Util.LIST_ORDER_NAME) {
			sb.append(" summary asc ");
		} else {
			sb.append(" updatedatetime desc ");
		}

		String sql = sb.toString();

		return db.rawQuery(sql, args);
	}

	/**
	 * 全シートのSummaryリストを取得する。
	 *
	 * @return
	 */
	public static List<SheetInfo> getSummaryList(Context context) {

		DbOpenHelper helper = new DbOpenHelper(context);
		List<SheetInfo> sheetInfoList = new ArrayList<SheetInfo>();

		// レコードを検索する
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();

			// Reads every sheet across all folders, newest update first; summary is taken as
			// stored and may be null, unlike in getMemoAndFolderList. Returns null on any
			// exception.
			String sql = "select seqnum,summary,rememberFlg,dispPreference from sheet order by updatedatetime desc";
			cursor = db.rawQuery(sql, new String[] {});

			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					SheetInfo sheetInfo = new SheetInfo();
					sheetInfo.seqNum = cursor.getInt(0);
					sheetInfo.summary = cursor.getString(1);
					sheetInfo.rememberFlg = cursor.getInt(2);
					sheetInfo.dispPref = cursor.getInt(3);
					sheetInfoList.add(sheetInfo);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}

		return sheetInfoList;
	}

	/**
	 * 指定シート番号のシートを取得する。
	 * @param context
	 * @param seqNum
	 * @return
	 */
	public static SheetInfo getSheet(Context context, int seqNum) {

		DbOpenHelper helper = new DbOpenHelper(context);
		// A fresh SheetInfo is returned even on no match or an error, so callers never get null
		// but may get constructed values.
		SheetInfo sheetInfo = new SheetInfo();

		// レコードを検索する
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();

			String sql = "select summary,detail,rememberFlg,dispPreference,updatedatetime,foldernum from sheet where seqnum = ?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(seqNum) });

			if (cursor.moveToFirst()) {
				String summary = cursor.getString(0);
				// Null summary and detail columns are turned into empty strings.
				if (summary == null) {
					summary = "";
				}
				sheetInfo.summary = summary;

				String detail = cursor.getString(1);
				if (detail == null) {
					detail = "";
				}
				sheetInfo.detail = detail;

				sheetInfo.rememberFlg = cursor.getInt(2);
				sheetInfo.dispPref = cursor.getInt(3);
				sheetInfo.updatedatetime = cursor.getLong(4);
				sheetInfo.folderNum = cursor.getInt(5);
				// seqNum is set only when a row was found.
				sheetInfo.seqNum = seqNum;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}

		return sheetInfo;
	}

	/**
	 * 設定を保存する。
	 * @param context
	 * @param saveKey
	 * @param saveValue
	 */
	public static void saveInfo(Context context, String saveKey, String saveValue) {
		DbOpenHelper helper = new DbOpenHelper(context);
		SQLiteStatement insReg = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = helper.getWritableDatabase();

			// A select decides between insert and update for the key. A null saveValue makes
			// bindString throw, which is swallowed, so nothing is stored.
			String sql = "select saveValue from saveInfo where saveKey = ?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(saveKey) });

			if (cursor.moveToFirst() == false) {
				sql = "insert into saveInfo (saveKey,saveValue) values (?,?)";
				insReg = db.compileStatement(sql);
				insReg.bindString(1, saveKey);
				insReg.bindString(2, saveValue);
				insReg.executeInsert(); // insert実行
			} else {
				sql = "update saveInfo set saveValue = ? where saveKey = ?";
				insReg = db.compileStatement(sql);
				insReg.bindString(1, saveValue);
				insReg.bindString(2, saveKey);
				insReg.execute();// update実行
			}

		} catch (Exception e) {
		} finally {
			if (insReg != null) {
				insReg.close();
			}
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns the stored value for saveKey, or the empty string when the key is absent or the read
	 * fails, so a stored empty value looks the same as a missing one. The early return still runs
	 * the finally block after the value is copied out of the cursor.
	 */
	public static String loadInfo(Context context, String saveKey) {
		DbOpenHelper helper = new DbOpenHelper(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = helper.getWritableDatabase();

			String sql = "select saveValue from saveInfo where saveKey = ?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(saveKey) });

			if (cursor.moveToFirst()) { // データ取得実行
				return cursor.getString(0);
			}
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
			if (cursor != null)
				cursor.close();
		}
		return "";
	}

	/**
	 * Text size falls back to 20 when nothing is stored or the stored value is not positive: "0"
	 * or "-5" gives 20, "18" gives 18. A non-numeric stored value makes parseInt throw
	 * NumberFormatException to the caller.
	 */
	public static int getSize(Context context) {
		int size = 0;

		String sizeStr = Dao.loadInfo(context, SAVE_KEY_TEXT_SIZE);

		if (sizeStr.equals("")) {
			size = 20;
		} else {
			size = Integer.parseInt(sizeStr);
		}

		if (size <= 0) {
			size = 20;
		}
		return size;
	}

	/**
	 * This class only reads the key; any non-numeric stored value throws from parseInt.
	 */
	public static int getRunTimes(Context context) {
		int runTimes = 0;

		String strRunTimes = Dao.loadInfo(context, SAVE_KEY_RUN_TIME);
		if (!strRunTimes.equals("")) {
			runTimes = Integer.parseInt(strRunTimes);
		}

		return runTimes;
	}

	/**
	 * Returns true only on the call that finds the key missing, and that same call stores a
	 * non-empty marker, so every later call returns false. The read and the write use two separate
	 * connections.
	 */
	public static boolean isFirstRun(Context context) {
		boolean isFirstRun = false;

		String firstRunFlg = Dao.loadInfo(context, SAVE_KEY_FIRST_RUN_FLG);

		if (firstRunFlg.equals("")) {
			isFirstRun = true;
			Dao.saveInfo(context, SAVE_KEY_FIRST_RUN_FLG, "MOHAYA_SYOKAIDEHA_NAI");
		}
		return isFirstRun;
	}

	public static int getFirstCursorPosition(Context context) {
		int position = 0;
		String positionStr = Dao.loadInfo(context, SAVE_KEY_FIRST_CURSOR_POSITION);
		if (!positionStr.equals("")) {
			position = Integer.parseInt(positionStr);
		}
		return position;
	}

	/**
	 * 優先表示しないシート番号のリストを取得する。
	 * rememberFlgが2のデータを取得して返す
	 *
	 * @return
	 */
	public static ArrayList<Integer> getSeqNumListNotRemember(Context context) {

		DbOpenHelper helper = new DbOpenHelper(context);
		// Collects seqnum values in whatever order the database yields them, as there is no order
		// by; returns null on any exception.
		ArrayList<Integer> seqNumList = new ArrayList<Integer>();

		// レコードを検索する
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();

			// REMEMBER_FLG_NO marks the sheets returned here. setAllNoDisp writes REMEMBER_FLG_YES
			// to every sheet.
			String sql = "select seqnum from sheet where rememberFlg = ?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(SheetInfo.REMEMBER_FLG_NO) });

			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					int seqNum = cursor.getInt(0);
					seqNumList.add(seqNum);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return seqNumList;
	}

	/**
	 * フォルダ一覧を取得する。
	 *
	 * @return
	 */
	public static List<FolderInfo> getFolderList(Context context) {
		DbOpenHelper helper = new DbOpenHelper(context);
		List<FolderInfo> folderInfoList = new ArrayList<FolderInfo>();

		// レコードを検索する
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// Reads every folder regardless of parent, sorted by ordernum then foldernum; null
			// names become empty strings and any exception returns null.
			db = helper.getReadableDatabase();

			StringBuilder sb = new StringBuilder();
			sb.append(" select foldernum,foldername,parentfoldernum,ordernum,oritatamiflg from folder");
			sb.append(" order by ordernum asc,foldernum asc");

			String sql = sb.toString();
			String[] selectionArgs = {};

			cursor = db.rawQuery(sql, selectionArgs);

			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					FolderInfo folderInfo = new FolderInfo();
					folderInfo.folderNum = cursor.getInt(0);
					String folderName = cursor.getString(1);
					if (folderName == null) {
						folderName = "";
					}
					folderInfo.folderName = folderName;
					folderInfo.parentFolderNum = cursor.getInt(2);
					folderInfo.orderNum = cursor.getInt(3);
					folderInfo.oritatamiFlg = cursor.getInt(4);
					folderInfoList.add(folderInfo);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return folderInfoList;
	}

	/**
	 * フォルダ情報を保存する。
	 * 存在すれば更新し、存在しなければ追加する。
	 * @param context
	 * @param folderInfo
	 */
	public static void saveFolder(final Context context, final FolderInfo folderInfo) {

		DbOpenHelper helper = new DbOpenHelper(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {

			db = helper.getWritableDatabase();

			// The existence check by folderNum chooses update or insert; a folderNum with no row
			// inserts a new folder under a database-assigned number, not the given one. Exceptions
			// from either helper reach this catch.
			String sql = "select foldernum from folder where foldernum = ?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(folderInfo.folderNum) });

			if (cursor.moveToFirst()) {
				updateFolderInfo(db, folderInfo);
			} else {
				insertFolderInfo(db, folderInfo);
			}
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * フォルダ情報を更新する。
	 * @param db
	 * @param folderInfo
	 */
	private static void updateFolderInfo(SQLiteDatabase db, FolderInfo folderInfo) {

		// 更新
		StringBuilder insSb = new StringBuilder();
		// Changes parent and name only; ordernum and oritatamiflg keep their stored values and are
		// written by updateFolderOrderNum and updateOritatamiFlg.
		insSb.append("update folder set");
		insSb.append("	parentfoldernum = ?,foldername = ?");
		insSb.append("	where foldernum = ?");
		String sql = insSb.toString();
		SQLiteStatement insReg = db.compileStatement(sql);
		insReg.bindString(1, String.valueOf(folderInfo.parentFolderNum));
		insReg.bindString(2, folderInfo.folderName);
		insReg.bindString(3, String.valueOf(folderInfo.folderNum));
		insReg.execute();// update実行
		insReg.close();
	}

	/**
	 * フォルダ情報を作成する。
	 * （追加する）
	 * @param db
	 * @param folderInfo
	 */
	private static void insertFolderInfo(SQLiteDatabase db, FolderInfo folderInfo) {
		// スクラッチでInsert
		StringBuilder insSb = new StringBuilder();
		// Inserts only parent and name; the new number is read back as max(foldernum) and written
		// into folderInfo, the same way saveSheet fills seqNum.
		insSb.append("insert into folder (");
		insSb.append("	parentfoldernum,foldername)");
		insSb.append("	values (?,?)");
		String sql = insSb.toString();
		SQLiteStatement insReg = db.compileStatement(sql);
		insReg.bindString(1, String.valueOf(folderInfo.parentFolderNum));
		insReg.bindString(2, folderInfo.folderName);
		insReg.executeInsert();// insert実行
		insReg.close();

		// フォルダ番号を取得する
		StringBuilder sb = new StringBuilder();
		sb.append("select max(foldernum) from folder");
		sql = sb.toString();

		Cursor cursor = db.rawQuery(sql, new String[] {});

		if (cursor.moveToFirst()) {
			folderInfo.folderNum = cursor.getInt(0);
		}
		// Closed here because this cursor is local; the finally in saveFolder closes only its own
		// cursor.
		cursor.close();
	}

	/**
	 * フォルダ名を更新する。
	 * @param context
	 * @param folderInfo
	 */
	public static void editFolderName(Context context, FolderInfo folderInfo) {

		DbOpenHelper helper = new DbOpenHelper(context);
		SQLiteStatement insReg = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = helper.getWritableDatabase();

			StringBuilder sb = new StringBuilder();
			sb.append("select foldernum from folder where foldernum = ?");
			String sql = sb.toString();
			String[] selectionArgs = { String.valueOf(folderInfo.folderNum) };

			cursor = db.rawQuery(sql, selectionArgs);

			// Updates only the name and only for an existing folder; a missing folder stays
			// missing, whereas saveFolder would insert it.
			if (cursor.moveToFirst()) {

				// 更新
				StringBuilder insSb = new StringBuilder();
				insSb.append("update folder set");
				insSb.append("	foldername = ?");
				insSb.append("	where foldernum = ?");
				sql = insSb.toString();
				insReg = db.compileStatement(sql);
				insReg.bindString(1, folderInfo.folderName);
				insReg.bindString(2, String.valueOf(folderInfo.folderNum));
				insReg.execute();// update実行
			}

		} catch (Exception e) {
		} finally {
			if (insReg != null) {
				insReg.close();
			}
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * フォルダを削除する。
	 * @param context 
	 * @param folderNum
	 */
	public static void deleteFolder(Context context, int folderNum) {

		DbOpenHelper helper = new DbOpenHelper(context);
		SQLiteDatabase db = null;
		SQLiteStatement insReg = null;
		Cursor cursor = null;

		try {
			db = helper.getWritableDatabase();

			String sql = "select foldernum from folder where foldernum = ?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(folderNum) });

			// Issues a delete for the folder row only; no statement here removes its sheets or
			// child folders, and deleteSheetWithFolderNum is the separate call for the sheets.
			if (cursor.moveToFirst()) {
				// 削除
				sql = "delete from folder where foldernum = ?";
				insReg = db.compileStatement(sql);
				insReg.bindString(1, String.valueOf(folderNum));
				insReg.execute();// delete実行
			}

		} catch (Exception e) {
		} finally {
			if (insReg != null) {
				insReg.close();
			}
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * フォルダが存在しているか。
	 * @param context
	 * @param folderNum
	 * @return
	 */
	public static boolean existFolder(Context context, int folderNum) {

		DbOpenHelper helper = new DbOpenHelper(context);
		boolean isSuccess = false;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = helper.getWritableDatabase();
			String sql = "select foldernum from folder where foldernum = ?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(folderNum) });

			// True only when a row exists; a missing folder and an error both give false.
			if (cursor.moveToFirst()) {
				isSuccess = true;
			}
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
			if (cursor != null)
				cursor.close();
		}

		return isSuccess;
	}

	/**
	 * フォルダの数を取得する。
	 * 取得できなかった場合は2を返す。
	 * 
	 * @return
	 */
	public static int getNumOfFolder(Context context) {
		DbOpenHelper helper = new DbOpenHelper(context);
		int num = 2;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = helper.getReadableDatabase();

			StringBuilder sb = new StringBuilder();
			sb.append("select count(*) from folder");
			String sql = sb.toString();
			String[] selectionArgs = {};

			cursor = db.rawQuery(sql, selectionArgs);

			// count(*) always returns one row, so the fallback value survives only when the query
			// throws.
			if (cursor.moveToFirst()) {
				num = cursor.getInt(0);
			}
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
			if (cursor != null)
				cursor.close();
		}

		return num;
	}

	public static int loadFolderNum(Context context) {
		// Falls back to the root folder when no folder number was saved.
		int folderNum = Util.FOLDER_NUM_ROOT;

		String folderNumStr = Dao.loadInfo(context, SAVE_KEY_FOLDER_NUM);

		// A stored non-numeric value throws NumberFormatException to the caller.
		if (!folderNumStr.equals("")) {
			folderNum = Integer.parseInt(folderNumStr);
		}
		return folderNum;
	}

	/**
	 * Combines loadFolderNum and loadFolderInfo; the number check runs on the loaded object, so
	 * only the returned folderNum is replaced and the saved setting is unchanged.
	 */
	public static FolderInfo loadCurrentFolderInfo(Context context) {
		FolderInfo folderInfo = loadFolderInfo(context, loadFolderNum(context));
		// フォルダ番号が-997のときは1に置き換える
		if (folderInfo.folderNum == Util.FOLDER_NUM_DEFAULT) {
			folderInfo.folderNum = Util.FOLDER_NUM_ROOT;
		}
		return folderInfo;
	}

	/**
	 * Fills folderNum, parent, name and ordernum only when the row exists; oritatamiFlg is not
	 * read. On a miss or error the freshly constructed FolderInfo is returned, and folderName may
	 * be null, unlike in getFolderList.
	 */
	public static FolderInfo loadFolderInfo(Context context, int folderNum) {
		DbOpenHelper helper = new DbOpenHelper(context);
		FolderInfo folderInfo = new FolderInfo();
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = helper.getReadableDatabase();

			String sql = "select parentfoldernum,foldername,ordernum from folder where foldernum = ?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(folderNum) });

			if (cursor.moveToFirst()) {
				folderInfo.folderNum = folderNum;
				folderInfo.parentFolderNum = cursor.getInt(0);
				folderInfo.folderName = cursor.getString(1);
				folderInfo.orderNum = cursor.getInt(2);
			}
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
			if (cursor != null)
				cursor.close();
		}

		return folderInfo;
	}

	/**
	 * Writes only ordernum, and only for an existing folder; getChildsFolderInfoCursor and
	 * getFolderList sort by this value, then by foldernum.
	 */
	public static void updateFolderOrderNum(Context context, FolderInfo folderInfo) {

		DbOpenHelper helper = new DbOpenHelper(context);
		SQLiteStatement insReg = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = helper.getWritableDatabase();

			StringBuilder sb = new StringBuilder();
			sb.append("select foldernum from folder where foldernum = ?");
			String sql = sb.toString();
			String[] selectionArgs = new String[] { String.valueOf(folderInfo.folderNum) };

			cursor = db.rawQuery(sql, selectionArgs);

			if (cursor.moveToFirst()) {

				// 更新
				StringBuilder insSb = new StringBuilder();
				insSb.append("update folder set");
				insSb.append("	ordernum = ?");
				insSb.append("	where foldernum = ?");
				sql = insSb.toString();
				insReg = db.compileStatement(sql);
				insReg.bindString(1, String.valueOf(folderInfo.orderNum));
				insReg.bindString(2, String.valueOf(folderInfo.folderNum));
				insReg.execute();// update実行
			}

		} catch (Exception e) {
		} finally {
			if (insReg != null) {
				insReg.close();
			}
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Writes only oritatamiflg, and only for an existing folder; getMemoAndFolderList and
	 * getFolderList read it back.
	 */
	public static void updateOritatamiFlg(Context context, FolderInfo folderInfo) {

		DbOpenHelper helper = new DbOpenHelper(context);
		SQLiteStatement insReg = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = helper.getWritableDatabase();

			StringBuilder sb = new StringBuilder();
			sb.append("select foldernum from folder where foldernum = ?");
			String sql = sb.toString();
			String[] selectionArgs = { String.valueOf(folderInfo.folderNum) };

			cursor = db.rawQuery(sql, selectionArgs);

			if (cursor.moveToFirst()) {

				// 更新
				StringBuilder insSb = new StringBuilder();
				insSb.append("update folder set");
				insSb.append("	oritatamiflg = ?");
				insSb.append("	where foldernum = ?");
				sql = insSb.toString();
				insReg = db.compileStatement(sql);
				insReg.bindString(1, String.valueOf(folderInfo.oritatamiFlg));
				insReg.bindString(2, String.valueOf(folderInfo.folderNum));
				insReg.execute();// update実行
			}

		} catch (Exception e) {
		} finally {
			if (insReg != null) {
				insReg.close();
			}
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Runs the same steps as deleteSheet: removes one sheet by seqnum if it exists.
	 */
	public static void deleteSheetWithSeqNum(Context context, int seqNum) {

		DbOpenHelper helper = new DbOpenHelper(context);
		SQLiteDatabase db = null;
		SQLiteStatement insReg = null;
		Cursor cursor = null;

		try {
			db = helper.getWritableDatabase();

			String sql = "select seqnum from sheet where seqnum = ?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(seqNum) });

			if (cursor.moveToFirst()) {
				// 削除
				sql = "delete from sheet where seqnum = ?";
				insReg = db.compileStatement(sql);
				insReg.bindString(1, String.valueOf(seqNum));
				insReg.execute();// delete実行
			}

		} catch (Exception e) {
		} finally {
			if (insReg != null) {
				insReg.close();
			}
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 指定フォルダ内のシート全削除で使う。
	 * @param context
	 * @param folderNum
	 */
	public static void deleteSheetWithFolderNum(Context context, int folderNum) {

		DbOpenHelper helper = new DbOpenHelper(context);
		SQLiteDatabase db = null;
		SQLiteStatement insReg = null;
		Cursor cursor = null;

		try {
			db = helper.getWritableDatabase();

			// The select only checks whether the folder holds any sheet; when it does, one delete
			// removes every sheet with that foldernum. Sheets in child folders have other
			// foldernum values and are not matched.
			String sql = "select seqnum from sheet where foldernum = ?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(folderNum) });

			if (cursor.moveToFirst()) {
				// 削除
				sql = "delete from sheet where foldernum = ?";
				insReg = db.compileStatement(sql);
				insReg.bindString(1, String.valueOf(folderNum));
				insReg.execute();// delete実行
			}

		} catch (Exception e) {
		} finally {
			if (insReg != null) {
				insReg.close();
			}
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Moves an existing sheet by writing folderNum as given; a missing seqNum leaves the table
	 * unchanged.
	 */
	public static void changeSheetFolder(Context context, int seqNum, int folderNum) {

		DbOpenHelper helper = new DbOpenHelper(context);
		SQLiteStatement insReg = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = helper.getWritableDatabase();

			StringBuilder sb = new StringBuilder();
			sb.append("select seqnum from sheet where seqnum = ?");
			String sql = sb.toString();
			String[] selectionArgs = { String.valueOf(seqNum) };

			cursor = db.rawQuery(sql, selectionArgs);

			if (cursor.moveToFirst()) {
				// 更新
				StringBuilder insSb = new StringBuilder();
				insSb.append("update sheet set");
				insSb.append("	foldernum = ?");
				insSb.append("	where seqnum = ?");
				sql = insSb.toString();

				insReg = db.compileStatement(sql);
				insReg.bindString(1, String.valueOf(folderNum));
				insReg.bindString(2, String.valueOf(seqNum));
				insReg.execute();// update実行
			}

		} catch (Exception e) {
		} finally {
			if (insReg != null) {
				insReg.close();
			}
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * A missing value reads as 0; saveFolderIconNum stores it back as a decimal string.
	 */
	public static int getFolderIconNum(Context context) {
		int folderIconNum = 0;
		String folderIconNumStr = Dao.loadInfo(context, SAVE_KEY_FOLDER_ICON_NUM);
		if (!folderIconNumStr.equals("")) {
			folderIconNum = Integer.parseInt(folderIconNumStr);
		}
		return folderIconNum;
	}

	public static void saveFolderIconNum(Context context, int folderIconNum) {
		Dao.saveInfo(context, SAVE_KEY_FOLDER_ICON_NUM, String.valueOf(folderIconNum));
	}

	/**
	 * A missing value reads as 0; saveMemoIconNum stores it back as a decimal string.
	 */
	public static int getMemoIconNum(Context context) {
		int memoIconNum = 0;
		String memoIconNumStr = Dao.loadInfo(context, SAVE_KEY_MEMO_ICON_NUM);
		if (!memoIconNumStr.equals("")) {
			memoIconNum = Integer.parseInt(memoIconNumStr);
		}
		return memoIconNum;
	}

	public static void saveMemoIconNum(Context context, int memoIconNum) {
		Dao.saveInfo(context, SAVE_KEY_MEMO_ICON_NUM, String.valueOf(memoIconNum));
	}

	/**
	 * Defaults to LIST_ORDER_MODIFIED_DATE; getSheetInfoCursor treats any value but
	 * LIST_ORDER_NAME as update-time order.
	 */
	public static int getListOrder(Context context) {
		int listOrder = Util.LIST_ORDER_MODIFIED_DATE;
		String listOrderStr = Dao.loadInfo(context, SAVE_KEY_LIST_ORDER);
		if (!listOrderStr.equals("")) {
			listOrder = Integer.parseInt(listOrderStr);
		}
		return listOrder;
	}

	public static void saveListOrder(Context context, int listOrder) {
		Dao.saveInfo(context, SAVE_KEY_LIST_ORDER, String.valueOf(listOrder));
	}

	/**
	 * Defaults to DEFAULT_DISP_TIME_ORIGINAL_VAL when nothing is stored; a non-numeric stored
	 * value throws from parseInt.
	 */
	public static int getDefaultDispTime(Context context) {
		int defaultDispTime = Util.DEFAULT_DISP_TIME_ORIGINAL_VAL;
		String defaultDispTimeStr = Dao.loadInfo(context, SAVE_KEY_DEFAULT_DISP_TIME);
		if (!defaultDispTimeStr.equals("")) {
			defaultDispTime = Integer.parseInt(defaultDispTimeStr);
		}
		return defaultDispTime;
	}

	public static void saveDefaultDispTime(Context context, int defaultDispTime) {
		Dao.saveInfo(context, SAVE_KEY_DEFAULT_DISP_TIME, String.valueOf(defaultDispTime));
	}

	/**
	 * 指定シートが存在しているか。
	 * @param context
	 * @param seqNum
	 */
	public static boolean existSheet(Context context, int seqNum) {

		DbOpenHelper helper = new DbOpenHelper(context);
		boolean isSuccess = false;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = helper.getWritableDatabase();
			String sql = "select seqnum from sheet where seqnum = ?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(seqNum) });

			// Same pattern as existFolder: true only when a row exists, false on a miss or an
			// error.
			if (cursor.moveToFirst()) {
				isSuccess = true;
			}
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
			if (cursor != null)
				cursor.close();
		}

		return isSuccess;
	}
}
