package jp.co.lannenia.memo.toremember;

/**
 * トーストの表示秒数を保持するためのクラス
 */
public class ToastSecondsInfo {
	/**
	 * メモだったらシートのシーケンス番号、デフォルトだったら何番目のトーストかを表す
	 */
	public int toastNum;
	/**
	 * トーストの表示秒数のデフォルト値
	 */
	public int seconds = 4;
}
