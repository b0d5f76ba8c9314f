/*
 * One list entry, a folder or a sheet as isFolder says, plus its checked state.
 */
package jp.co.lannenia.memo.toremember;

public class SheetOrFolderInfo {
	public boolean isFolder;
	public boolean isChecked;
	public FolderInfo folderInfo;
	public SheetInfo sheetInfo;
}
