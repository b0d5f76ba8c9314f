/*
 * Holds the child views of one list row for a sheet or folder: type and number labels, summary,
 * icon, remember text, root layout, checkbox and up/down buttons.
 */
package jp.co.lannenia.memo.toremember;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SheetOrFolderHolder {
    public TextView tvSheetOrFolder;
    public TextView tvSeqNumOrFolderNum;
    public TextView tvSummary;
    public ImageView ivIcon;
    public SheetInfoHoldingTv tvRemember;
    public LinearLayout llRowRoot;
    public CheckBox chkbox;
    public Button btnUp;
    public Button btnDown; 
}
