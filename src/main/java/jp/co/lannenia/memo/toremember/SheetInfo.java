/*
 * One memo record: sequence number, folder number, summary and detail text, display preference,
 * update time and remember flag. The constructor gives a new memo Util.SEQ_NUM_NEW, empty texts,
 * summary-then-detail display and remember flag NO.
 */
package jp.co.lannenia.memo.toremember;

public class SheetInfo {
	public static final int DISP_PREF_SUMMARY_DETAIL = 1;
	public static final int DISP_PREF_DETAIL_SUMMARY = 2;
	public static final int DISP_PREF_SUMMARY_ONLY = 3;
	public static final int DISP_PREF_DETAIL_ONLY = 4;
	
	public int seqNum;
	public int folderNum;
	public String summary;
	public String detail;
	/**
	 *  表示優先度。<br>
	 *  1:概要詳細 2:詳細概要 3:概要のみ 4:詳細のみ
	 */
	public int dispPref;
	public long updatedatetime;

	public static final int REMEMBER_FLG_YES = 1;
	public static final int REMEMBER_FLG_NO = 2;
	public int rememberFlg;
	
	public SheetInfo() {
		seqNum = Util.SEQ_NUM_NEW;
		summary = "";
		detail = "";
		dispPref = DISP_PREF_SUMMARY_DETAIL;
		rememberFlg = REMEMBER_FLG_NO;
	}
}
