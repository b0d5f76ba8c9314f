/*
 * Shows a dialog listing the folders as an indented tree so the user can pick a destination,
 * either for the current folder or for a list of sheets and folders. onCreateDialog puts the
 * folders from Dao into depth-first order, then derives depths, indents names and marks folders
 * that have children. Those later steps rely on a parent always coming before its descendants.
 * Folded folders hide their descendants: checkVisibility writes this into each FolderInfo, and the
 * adapter draws hidden entries with an empty row layout. Fold changes are collected while the
 * dialog is open and written through Dao only in onDismiss.
 */
package jp.co.lannenia.memo.toremember.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.lannenia.memo.toremember.Dao;
import jp.co.lannenia.memo.toremember.FolderInfo;
import jp.co.lannenia.memo.toremember.FolderInfoHolderView;
import jp.co.lannenia.memo.toremember.MemoListActivity;
import jp.co.lannenia.memo.toremember.R;
import jp.co.lannenia.memo.toremember.SheetInfo;
import jp.co.lannenia.memo.toremember.SheetOrFolderInfo;
import jp.co.lannenia.memo.toremember.Util;

public class FolderMappingDialogFragment extends UnrestorableDialogFragment {
	
	private MemoListActivity memoListActivity;
	private FolderListAdapter folderListAdapter;
	/**
	 * When true, a tap moves the current folder through the activity; when false, the entries of
	 * sofList are moved into the tapped folder.
	 */
	private boolean isCurrentFolderMoving;
	private List<SheetOrFolderInfo> sofList;
	/**
	 * Folders whose fold flag may have changed while the dialog is open; each is added once, and
	 * each is saved by saveOritatami on dismissal.
	 */
	private List<FolderInfo> shouldUpdateOritatamiFlgFolderList;
	/**
	 * One listener is shared by the fold buttons of all rows; it finds the row's folder through
	 * the row view, not through the list position.
	 */
	private OnClickListener btnOritatamiOnClickListener;
	
	public void setMemoListActivity(MemoListActivity memoListActivity) {
		this.memoListActivity = memoListActivity;
	}
	
	public void setIsCurrentFolderMoving(boolean isCurrentFolderMoving) {
		this.isCurrentFolderMoving = isCurrentFolderMoving;
	}
	
	public void setSofList(List<SheetOrFolderInfo> sofList) {
		this.sofList = sofList;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		this.shouldUpdateOritatamiFlgFolderList = new ArrayList<FolderInfo>();
		memoListActivity.saveCurrentFolder();
		memoListActivity.updateFolderOrderNum();

		btnOritatamiOnClickListener = getBtnOritatamiOnClickListener();
		Dialog d = new Dialog(memoListActivity);
		d.setContentView(R.layout.dialog_folder_mapping);
		d.setTitle(getString(R.string.select_folder));

		// Precondition: Dao returns at least one folder, and the first one is treated as the tree
		// root; folders that cannot be reached from it by parent links are left out of the list.
		List<FolderInfo> folderList = makeMappingFolderInfoList(Dao.getFolderList(memoListActivity));
		// This must follow the reordering, because each depth is taken from the parent's depth,
		// which is only set when the parent comes earlier in the list.
		addSpaceInFolderName(folderList);
		checkHavingChilds(folderList);
		// The adapter must exist before checkVisibility, which reads folders through it, and
		// before getFooterView, which scans it to decide whether the expand and collapse buttons
		// appear.
		this.folderListAdapter = new FolderListAdapter(memoListActivity, folderList);
		checkVisibility();	
		ListView lv = (ListView)d.findViewById(R.id.dialog_folder_mapping_list_view);
		// The footer is added before setAdapter, which older platform versions require. It is no
		// item, so a tap on it reaches only its buttons.
		lv.addFooterView(getFooterView(), null, false);
		lv.setOnItemClickListener(getListViewOnItemClickListener());
		lv.setAdapter(this.folderListAdapter);
		
		return d;
	}
	
	private OnClickListener getBtnOritatamiOnClickListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fold button and the FolderInfoHolderView sit in the same row view, so the
				// folder is looked up through the button's parent.
				View parentView = (View)v.getParent();
				FolderInfoHolderView fihv = (FolderInfoHolderView)parentView.findViewById(R.id.dialog_mapping_fihv);
				FolderInfo folderInfo = fihv.folderInfo;
				if(folderInfo == null) return;
				if(folderInfo.isOritatami()) {
					folderInfo.openOritatami();
				} else {
					folderInfo.closeOritatami();
				}
				// A folder is recorded once even if it is toggled several times; the value saved
				// is whatever state it has at dismissal.
				if(!shouldUpdateOritatamiFlgFolderList.contains(folderInfo)) {
					shouldUpdateOritatamiFlgFolderList.add(folderInfo);
				}
				checkVisibility();
				ListView lv = (ListView)getDialog().findViewById(R.id.dialog_folder_mapping_list_view);
				// invalidateViews makes getView run again for the rows, so they switch between the
				// full and the empty layout and the buttons show the new sign.
				lv.invalidateViews();
			}
		};
	}
	
	private void checkVisibility() {
		// Hide every folder that has a folded ancestor
		for(int i = 0; i < this.folderListAdapter.getCount(); i++) {
			FolderInfo folderInfo = this.folderListAdapter.getItem(i);
			if(isUpperParentOritatamiFlgTrue(folderInfo)) {
				folderInfo.visibilityOnFolderMappingList = View.GONE;
			} else {
				folderInfo.visibilityOnFolderMappingList = View.VISIBLE;
			}
		}
	}
	
	/**
	 * Walks up the parent chain, searching the adapter for the parent's folderNum at each step. It
	 * returns true at the first folded ancestor and false on reaching the root or a parent missing
	 * from the list; the folder's own flag is not checked. Example: with root 0, folder 4 under 0
	 * and folder 9 under 4, folding 4 makes the call for 9 find 4 and return true, while the call
	 * for 4 reaches root 0 and returns false.
	 */
	private boolean isUpperParentOritatamiFlgTrue(FolderInfo childInfo) {
		if(childInfo.folderNum == Util.FOLDER_NUM_ROOT) return false;
		
		for(int i = 0; i < this.folderListAdapter.getCount(); i++) {
			FolderInfo folderInfo = this.folderListAdapter.getItem(i);
			if(folderInfo.folderNum != childInfo.parentFolderNum) continue;
			if(folderInfo.isOritatami()) return true;
			else return isUpperParentOritatamiFlgTrue(folderInfo);
		}
		return false;
	}
	
	/**
	 * Relies on depth-first order, so only later entries can be children, and each folder stops at
	 * the first child it finds. The flag is only ever set to true here, never cleared.
	 */
	private void checkHavingChilds(List<FolderInfo> folderList) {
		for(int i = 0; i < folderList.size(); i++) {
			FolderInfo fromFolderInfo = folderList.get(i);
			for(int u = i + 1; u < folderList.size(); u++) {
				FolderInfo toFolderInfo = folderList.get(u);
				if(toFolderInfo.parentFolderNum == fromFolderInfo.folderNum) {
					fromFolderInfo.isHavingChilds = true;
					break;
				}
			}
		}
	}
	
	/**
	 * Builds depth-first order: the first folder, then each child right after its parent, with
	 * that child's own subtree placed before the next sibling.
	 */
	private List<FolderInfo> makeMappingFolderInfoList(List<FolderInfo> folderList) {
		List<FolderInfo> newList = new ArrayList<FolderInfo>();
		FolderInfo firstFolderInfo = folderList.get(0);
		newList.add(firstFolderInfo);
		addChilds(folderList, newList, firstFolderInfo.folderNum);
		return newList;
	}
	
	/**
	 * parentIndex is the position of folderNum in newList. Each child is inserted after the parent
	 * and after the siblings already placed, so siblings keep their order from folderList.
	 * Recursion starts only once all siblings are in place, so each subtree lands right after its
	 * parent. Example: root 0 with children 1 and 2, and folder 3 under 1, gives 0, 1, 2 and then
	 * 0, 1, 3, 2.
	 */
	private void addChilds(List<FolderInfo> folderList, List<FolderInfo> newList, int folderNum) {
		List<FolderInfo> childList = new ArrayList<FolderInfo>();
		int parentIndex = 0;
		for(int i = 0; i < newList.size(); i++) {
			if(folderNum == newList.get(i).folderNum) { parentIndex = i; }
		}
		for(int i = 0; i < folderList.size(); i++) {
			FolderInfo folderInfo = folderList.get(i);
			if(folderInfo.parentFolderNum == folderNum) {
				int insertPoint = parentIndex + 1;
				for(int u = 0; u < newList.size(); u++) {
					if(newList.get(u).parentFolderNum == folderNum) {
						insertPoint++;
					}
				}
				newList.add(insertPoint, folderInfo);
				childList.add(folderInfo);
			}
		}
		for(int i = 0; i < childList.size(); i++) {
			FolderInfo childFolderInfo = childList.get(i);
			addChilds(folderList, newList, childFolderInfo.folderNum);
		}
	}
	
	/**
	 * Sets kaiso to the parent's kaiso plus one and prefixes two spaces per level, changing the
	 * name in place on the FolderInfo. Example: if the root's kaiso is 0, a child gets kaiso 1 and
	 * two spaces, and a grandchild gets kaiso 2 and four spaces.
	 */
	private void addSpaceInFolderName(List<FolderInfo> folderList) {
		for(int i = 0; i < folderList.size(); i++) {
			FolderInfo folderInfo = folderList.get(i);
			if(folderInfo.folderNum != Util.FOLDER_NUM_ROOT) {
				int parentKaiso = getParentKaiso(folderInfo.parentFolderNum, folderList);
				folderInfo.kaiso = parentKaiso + 1;
				for(int u = 0; u < folderInfo.kaiso; u++) {
					folderInfo.folderName = "  " + folderInfo.folderName;
				}
			}
		}
	}
	
	/**
	 * Returns 0 when the parent is not in the list, so such a folder is placed one level deep.
	 */
	private int getParentKaiso(int parentFolderNum, List<FolderInfo> folderList) {
		for(int i = 0; i < folderList.size(); i++) {
			FolderInfo folderInfo = folderList.get(i);
			if(folderInfo.folderNum == parentFolderNum) {
				return folderInfo.kaiso;
			}
		}
		return 0;
	}
	
	private View getFooterView() {
		View footerView = memoListActivity.getLayoutInflater().inflate(R.layout.dialog_folder_mapping_footer, null);
		Button plplplBtn = (Button)footerView.findViewById(R.id.dialog_folder_mapping_btn_plplpl);
		plplplBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens every folder that has a fold button; every folder, with or without a
				// button, is queued for saving.
				for(int i = 0; i < folderListAdapter.getCount(); i++) {
					FolderInfo fi = folderListAdapter.getItem(i);
					if(isOritatamiBtnVisible(fi)) {
						fi.openOritatami();
					}
					if(!shouldUpdateOritatamiFlgFolderList.contains(fi)) {
						shouldUpdateOritatamiFlgFolderList.add(fi);
					}
				}
				checkVisibility();
				ListView lv = (ListView)getDialog().findViewById(R.id.dialog_folder_mapping_list_view);
				lv.invalidateViews();
			}
		});
		Button mimimiBtn = (Button)footerView.findViewById(R.id.dialog_folder_mapping_btn_mimimi);
		mimimiBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the expand button, but it folds the folders instead; the root and
				// childless folders keep their flags.
				for(int i = 0; i < folderListAdapter.getCount(); i++) {
					FolderInfo fi = folderListAdapter.getItem(i);
					if(isOritatamiBtnVisible(fi)) {
						fi.closeOritatami();
					}
					if(!shouldUpdateOritatamiFlgFolderList.contains(fi)) {
						shouldUpdateOritatamiFlgFolderList.add(fi);
					}
				}
				checkVisibility();
				ListView lv = (ListView)getDialog().findViewById(R.id.dialog_folder_mapping_list_view);
				lv.invalidateViews();
			}
		});
		// Both buttons appear only when at least one folder has a fold button; this is decided
		// once, when the footer is built.
		boolean isBtnVisible = false;
		for(int i = 0; i < folderListAdapter.getCount(); i++) {
			FolderInfo fi = folderListAdapter.getItem(i);
			if(isOritatamiBtnVisible(fi)) {
				isBtnVisible = true;
				break;
			}
		}
		int visibility = isBtnVisible ? View.VISIBLE : View.GONE;
		plplplBtn.setVisibility(visibility);
		mimimiBtn.setVisibility(visibility);
		Button cancelBtn = (Button)footerView.findViewById(R.id.dialog_folder_mapping_btn_cancel);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing still triggers onDismiss, so fold changes are saved on cancel too.
				getDialog().dismiss();
			}
		});
		return footerView;
	}
	
	private AdapterView.OnItemClickListener getListViewOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position maps straight to an adapter index, because the footer is no item and
				// hidden folders still occupy a row.
				FolderInfo destFolderInfo = folderListAdapter.getItem(position);
				if(isCurrentFolderMoving) {
					String movingFolderNum = String.valueOf(destFolderInfo.folderNum);
					memoListActivity.moveFolder(movingFolderNum, true);
				} else {
					for(int i = 0; i < sofList.size(); i++) {
						SheetOrFolderInfo sofInfo = sofList.get(i);
						if(sofInfo.isFolder) {
							FolderInfo from_folderInfo = sofInfo.folderInfo;
							boolean isSameFolder = from_folderInfo.folderNum == destFolderInfo.folderNum;
							// A folder is never moved into itself or into one of its own
							// descendants, which would make its parent chain loop; such entries
							// are skipped silently.
							boolean isHaikaFolder = getIsHaikaFolder(from_folderInfo.folderNum, destFolderInfo.folderNum);
							if(!isSameFolder && !isHaikaFolder) {
								from_folderInfo.parentFolderNum = destFolderInfo.folderNum;
								Dao.saveFolder(memoListActivity, from_folderInfo);
							}
						} else {
							SheetInfo si = sofInfo.sheetInfo;
							Dao.changeSheetFolder(memoListActivity, si.seqNum, destFolderInfo.folderNum);
						}
					}
					// The activity's list is rebuilt once, after all entries have been moved.
					memoListActivity.createList("");
				}
				getDialog().dismiss();
			}
			
			// Depth-first search over the adapter's entries: it returns true when folderNumDest is
			// a child of folderNumToCheck or lies anywhere below one. Example: with 5 under 3 and
			// 8 under 5, checking 3 against 8 finds child 5, recurses into 5 and finds 8.
			private boolean getIsHaikaFolder(int folderNumToCheck,  int folderNumDest) {
				for(int i = 0; i < folderListAdapter.getCount(); i++) {
					FolderInfo folderInfo = folderListAdapter.getItem(i);
					if(folderInfo.parentFolderNum == folderNumToCheck) {
						if(folderInfo.folderNum == folderNumDest) return true;
						else {
							if(getIsHaikaFolder(folderInfo.folderNum, folderNumDest)) return true;
						}
					}
				}
				return false;
			}
		};
	}
	
	/**
	 * The root never gets a fold button, so it cannot be folded; only folders marked by
	 * checkHavingChilds can.
	 */
	private boolean isOritatamiBtnVisible(FolderInfo folderInfo) {
		return folderInfo.isHavingChilds && folderInfo.folderNum != Util.FOLDER_NUM_ROOT;
	}
	
	/**
	 * A folded folder shows plus, which opens it; an open folder shows minus.
	 */
	private void setBtnOritatamiTxt(Button btnOritatami, FolderInfo folderInfo) {
		if(folderInfo.isOritatami()) {
			btnOritatami.setText(getString(R.string.plus));
		} else {
			btnOritatami.setText(getString(R.string.minus));
		}
		
	}	
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Fold flags are written here, after the base dismissal, for each folder that was
		// recorded.
		saveOritatami();
	}
	
	private void saveOritatami() {
		for(int i = 0; i < shouldUpdateOritatamiFlgFolderList.size(); i++) {
			FolderInfo folderInfo = shouldUpdateOritatamiFlgFolderList.get(i);
			Dao.updateOritatamiFlg(memoListActivity, folderInfo);
		}
	}
	
	private class FolderListAdapter extends ArrayAdapter<FolderInfo> {
		private LayoutInflater mInflater;
		public FolderListAdapter(Context context, List<FolderInfo> objects) {
			super(context, 0, objects);
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			FolderInfo folderInfo = getItem(position);
			if(folderInfo != null) {
				if( folderInfo.visibilityOnFolderMappingList!=View.VISIBLE ) {
					// Hidden folders still get a row from a separate empty layout, so row
					// positions stay equal to adapter indexes.
					convertView = mInflater.inflate(R.layout.dialog_folder_mapping_list_row_null, null);
					return convertView;
				} else {
					//visibleの時は普通にやる
					convertView = mInflater.inflate(R.layout.dialog_folder_mapping_list_row, null);
					TextView tv = (TextView)convertView.findViewById(R.id.dialog_mapping_text_view_folder_name);
					View tableRow = convertView.findViewById(R.id.dialog_mapping_tr);
					Button btnOritatami = (Button)convertView.findViewById(R.id.dialog_mapping_btn_oritatami);
					btnOritatami.setOnClickListener(btnOritatamiOnClickListener);
					FolderInfoHolderView fihv = (FolderInfoHolderView)convertView.findViewById(R.id.dialog_mapping_fihv);
					tv.setText(folderInfo.folderName);
					int visibility = View.INVISIBLE;
					// Without a button the width drops to 1, so the invisible button takes almost
					// no room.
					int width = 1;
					if(isOritatamiBtnVisible(folderInfo)) {
						visibility = View.VISIBLE;
						width = LayoutParams.WRAP_CONTENT;
					}
					btnOritatami.setVisibility(visibility); //invisible means only space
					btnOritatami.getLayoutParams().width = width;
					setBtnOritatamiTxt(btnOritatami, folderInfo);
					// Links the row to its folder, which the shared fold button listener reads.
					fihv.folderInfo = folderInfo;
				}
				return convertView;
			}
			return convertView;
		}
	}
}
