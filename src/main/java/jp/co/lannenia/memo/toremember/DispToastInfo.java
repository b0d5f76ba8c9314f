/*
 * Holds the text lines and per-toast seconds for one reminder display; getTotalToastSeconds sums
 * the seconds, giving 0 for an empty list.
 */
package jp.co.lannenia.memo.toremember;

import java.util.List;

public class DispToastInfo {
	public int dispItemNumTitle; // 表示要求アイテム数：タイトル部分
	public int dispItemNumBody; // 表示要求アイテム数：本文部分
	public List<String> dispStrList; // 表示文字列
	public List<ToastSecondsInfo> toastSecondsList;
	
	public int getTotalToastSeconds() {
		int totalSeconds = 0;
		for (ToastSecondsInfo ts : toastSecondsList) {
			totalSeconds += ts.seconds;
		}
		return(totalSeconds);
	}
}
