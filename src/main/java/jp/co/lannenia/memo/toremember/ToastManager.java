package jp.co.lannenia.memo.toremember;

import android.widget.Toast;

/**
 * トーストの表示&表示の順番を管理するためのクラス
 */
public class ToastManager {
	/**
	 * トーストのインスタンス
	 */
	public Toast toast = null;
	/**
	 * 次のトーストへ進めるかどうか
	 */
	public boolean canGotoNext;
	/**
	 * トーストの表示終了日時（=次のトーストの入り時間）
	 */
	public long endTime = -1;

}
