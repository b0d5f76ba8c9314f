/*
 * Creates and upgrades the SQLite database, now at version 3. It holds memos in sheet, key/value
 * pairs in saveInfo, per-memo toast timings in toastInfo and a folder tree in folder. onCreate
 * builds all four tables. onUpgrade adds toastInfo if it is missing, and coming from below version
 * 3 adds the folder table, sheet's foldernum column, indexes and a root folder row.
 */
package jp.co.lannenia.memo.toremember;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "memo_to_remember_db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the old number on the next
	 * open of an existing database.
	 */
	private static final int DB_VERSION = 3;

	private Context context;

	public DbOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		// 付箋
		sb.append("create table IF NOT EXISTS sheet (")
			.append("\tseqnum integer primary key autoincrement,updatedatetime integer,")
			.append("\tsummary text, detail text,")
			.append("\trememberFlg integer, dispPreference integer")
			.append(")");
		db.execSQL(sb.toString());
		// 保存情報
		createSaveInfoTable(db);
		// トースト情報
		createToastInfoTable(db);
		// フォルダ
		createFolderInfoTable(db);
	}

	private void createSaveInfoTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("create table IF NOT EXISTS saveInfo (")
			.append("\tsaveKey text,saveValue text")
			.append(")");
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs on every upgrade; IF NOT EXISTS makes it do nothing when the table is already
		// there.
		createToastInfoTable(db); // ない場合のみ作成
		
		// version 3へのアップグレード時にはfolderテーブルを作成する
		if (oldVersion < 3) {
			createFolderInfoTable(db);
			// The old memos are now in folder 1, so the root folder itself is made here: the first
			// run that would make it may be long past.
			db.execSQL("insert into folder (foldernum, parentfoldernum, foldername) values (?, ?, ?)",
					new Object[] { Util.FOLDER_NUM_ROOT, Util.FOLDER_NUM_DEFAULT, context.getString(R.string.folder_name_root) });
		}
	}
	
	private void createToastInfoTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		// トーストに向けてリマインド表示する情報
		sb.append("create table IF NOT EXISTS toastInfo (")
			.append("\tseqnum integer, titleflg integer, toastnum integer, seconds integer,")
			.append("\tprimary key(seqnum, titleflg, toastnum)")
			.append(")");
		db.execSQL(sb.toString());
	}

	/**
	 * Must run at most once per database: unlike the other statements here, the alter table has no
	 * existence check and fails if sheet already has foldernum.
	 */
	private void createFolderInfoTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		// フォルダーのテーブル
		sb.append("create table IF NOT EXISTS folder (")
			.append("\tfoldernum integer primary key autoincrement,")
			.append("\tparentfoldernum integer,")
			.append("\tordernum integer,")
			.append("\toritatamiflg integer,")
			.append("\tfoldername text")
			.append(")");
		db.execSQL(sb.toString());

		// 付箋テーブルに項目追加
		sb = new StringBuilder();
		// The default puts every existing memo row, and any row inserted without a folder, into
		// folder 1.
		sb.append("alter table sheet add column foldernum integer default 1");
		db.execSQL(sb.toString());
		// INDEX作成(foldernum)
		sb = new StringBuilder();
		sb.append("create index if not exists idx_sheet_foldernum on sheet(foldernum)");
		db.execSQL(sb.toString());
		// INDEX作成(summary)
		sb = new StringBuilder();
		sb.append("create index if not exists idx_sheet_summary on sheet(summary)");
		db.execSQL(sb.toString());
		// INDEX作成(updatedatetime)
		sb = new StringBuilder();
		sb.append("create index if not exists idx_sheet_updatedatetime on sheet(updatedatetime)");
		db.execSQL(sb.toString());
		// INDEX作成(parentfoldernum)
		sb = new StringBuilder();
		sb.append("create index if not exists idx_folder_parentfoldernum on folder(parentfoldernum)");
		db.execSQL(sb.toString());
	}
}
