/*
 * One folder row (number, name, parent, order, collapse flag) plus fields used only when laying
 * out the folder tree.
 */
package jp.co.lannenia.memo.toremember;

public class FolderInfo {
	public static int ORITATAMI_OPEN = 0;
	public static int ORITATAMI_CLOSE = 1;
	
	public int folderNum = Util.FOLDER_NUM_DEFAULT;
	public String folderName = "";
	
	public int parentFolderNum = Util.FOLDER_NUM_DEFAULT;
	public int orderNum = 0;
	public int oritatamiFlg = ORITATAMI_OPEN;
	
	public int kaiso = 0;
	public boolean isUehe = false; // 表示に際しての上辺か否か
	public boolean isHavingChilds = false;
	public int visibilityOnFolderMappingList = 0;
	
	/**
	 * Ignores order, collapse flag and layout fields; folderName must not be null.
	 */
	public boolean isSameFolderInfo(FolderInfo compFi) {
		return(
			this.folderName.equals(compFi.folderName)
			&& this.folderNum == compFi.folderNum
			&& this.parentFolderNum == compFi.parentFolderNum
		);
	}
	
	/**
	 * Any flag value other than ORITATAMI_CLOSE counts as open.
	 */
	public boolean isOritatami() {
		if (oritatamiFlg == FolderInfo.ORITATAMI_CLOSE) {
			return(true);
		} else {
			return(false);
		}
	}
	
	public void closeOritatami() {
		oritatamiFlg = ORITATAMI_CLOSE;
	}
	
	public void openOritatami() {
		oritatamiFlg = ORITATAMI_OPEN;
	}
	
}
