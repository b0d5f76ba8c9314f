/*
 * Shows the memos and subfolders of one folder at a time, and lets the user check rows to delete,
 * move or rename them, reorder folders, search by summary, and walk back through visited folders.
 * The current folder number is kept in stored settings through Dao: share and shortcut intents
 * write it in onCreate, moveFolder writes it on navigation, and loadCurrentFolderInfo reads it
 * back. onResume runs a fresh query, compares it with the shown list, and rebuilds the list only
 * when something differs. onPause and moveFolder save the current folder and the folder order
 * numbers. The field list is shared by the adapter and the row listeners; the checkbox and order
 * listeners find their item through hidden type and number text views in each row rather than by
 * position.
 */
package jp.co.lannenia.memo.toremember;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.ArrayList;
import java.util.List;

import jp.co.lannenia.memo.toremember.dialog.BackOrFinishDialogFragment;
import jp.co.lannenia.memo.toremember.dialog.CreateFolderShortcutDialogFragment;
import jp.co.lannenia.memo.toremember.dialog.CreateNewFolderDialogFragment;
import jp.co.lannenia.memo.toremember.dialog.EditFolderNameDialogFragment;
import jp.co.lannenia.memo.toremember.dialog.ListMenuDialogFragment;

public class MemoListActivity extends ListActivity {
    /**
     * Id given to showDialog for the review request; onCreateDialog fills in the dialog's content
     * only for this id.
     */
    private final int DIALOG_ID_DISP_PLEASE_RATE = 1;
    /**
     * Text and background colors for the remember label: the green pair marks a sheet that is not
     * remembered, and the red background goes with a remembered one. Both getView and the toggle
     * listener use these colors, so a toggled row and a redrawn row look the same.
     */
    private int COLOR_LIGHT_GREEN = Color.rgb(0, 150, 0);
    private int COLOR_BG_BRIGHT_GREEN = Color.rgb(245, 255, 245);
    private int COLOR_BG_BRIGHT_RED = Color.rgb(255, 245, 245);
    private Bitmap folderBmp;
    private Bitmap memoBmp;
    /**
     * Row font size in sp. loadInfo reads it from Dao in onResume, and getView applies it to the
     * summary and remember texts on every bind.
     */
    private int textSize;
    private InputMethodManager imm;
    private LinearLayout llRoot;
    /**
     * Search words of the list now shown. shouldUpdateList queries with the same words, so a
     * filtered list is compared with an equally filtered query and not with the whole folder.
     */
    private String searchWordsToCompare = "";
    /**
     * When true, getView shows up and down buttons on movable folder rows. The order button sets
     * it, and initializeFolderOrderBtnVisibility clears it on every createList.
     */
    private boolean dispUpDownBtnFlg = false;
    /**
     * Stack of visited folder numbers held as strings, newest last. moveFolder pushes onto it,
     * backToThePreFolder pops from it, and onBackPressed prunes it before choosing between the
     * back-or-finish dialog and leaving.
     */
    private List<String> folderMoveKiokuList = new ArrayList<String>();
    /**
     * getView writes one of these two values into each row's hidden type text view, and the row
     * listeners compare against them to tell sheet rows from folder rows.
     */
    final private String ITEM_FLG_SHEET = "ITEM_FLG_SHEET";
    final private String ITEM_FLG_FOLDER = "ITEM_FLG_FOLDER";
    // 設定画面からこの画面に戻ったときにデータを読み込ませる必要があればtrueにする。
    private boolean shouldNextUpdate = false;
    /**
     * Request code for the overlay settings screen. The memo and settings screens are started with
     * 0, so onActivityResult can tell this result apart from theirs.
     */
    final private int REQUEST_SYSTEM_OVERLAY = 1;

    /**
     * Folder whose contents are listed. It is reloaded from the stored folder number after each
     * change of that number, and saved back by saveCurrentFolder.
     */
    private FolderInfo currentFolderInfo;
    private MemoListAdapter adapter;
    /**
     * The adapter is built on this very list object, so check marks and order changes made here
     * show on the next redraw without a new adapter. createList replaces it together with the
     * adapter.
     */
    private List<SheetOrFolderInfo> list;

    /**
     * Listeners built once in onCreate and attached to each row view when it is inflated, so they
     * have to exist before the first getView runs.
     */
    private View.OnClickListener tvRememberOnClickListener;
    private View.OnClickListener chkBoxOnClickListener;
    private View.OnTouchListener chkBoxOnTouchListener;
    private View.OnTouchListener iconIvOnTouchListener;
    private View.OnTouchListener listRowRootLlOnTouchListener;
    private View.OnClickListener btnUpOnClickListener;
    private View.OnClickListener btnDownOnClickListener;
    /**
     * Kept so checkAndDispControlBtns and the footer handlers can reach the footer buttons after
     * the footer is added to the list.
     */
    private View footerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Overlay check first: without the permission, the main content stays hidden behind the
        // permission panel, although setup below still runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        checkOverlayPermission();

        // Both intent handlers run before loadCurrentFolderInfo below, so the folder number they
        // save decides which folder this launch opens. A shared text is stored on the first
        // creation alone, not again when the system recreates the screen.
        if (savedInstanceState == null) shareProcess();
        startFromShortCutProcess();
        createBmp();
        // All row listeners are created here, before the adapter is set in onResume, because
        // getView attaches these fields to each new row.
        chkBoxOnClickListener = getCheckBoxOnClickListener();
        chkBoxOnTouchListener = getCheckBoxOnTouchListener();
        iconIvOnTouchListener = getIconIvOnTouchListener();
        listRowRootLlOnTouchListener = getListRowRootLlOnTouchListener();
        btnUpOnClickListener = getChangeFolderOrderBtnOnClickListener(-1);
        btnDownOnClickListener = getChangeFolderOrderBtnOnClickListener(1);
        tvRememberOnClickListener = getTvRememberOnClickListener();
        ListView lv = (ListView) findViewById(android.R.id.list);
        lv.setOnItemClickListener(getListViewOnItemClickListener());
        lv.setOnItemLongClickListener(getListViewOnItemLongClickListener());
        // The footer is no item, so a tap or long press on it reaches only its own views.
        lv.addFooterView(getFooterView(), null, false);
        setBtn();

        // On first run the root folder is created before the current folder is loaded, so the load
        // below has a stored folder to read.
        boolean isFirstRun = Dao.isFirstRun(MemoListActivity.this);
        if (isFirstRun) {
            makeRootFolder();
        }
        // The list itself is not built here. On the first onResume, shouldUpdateList finds list
        // null and returns true, and createList fills the screen.
        currentFolderInfo = Dao.loadCurrentFolderInfo(this);
        llRoot = (LinearLayout) findViewById(R.id.root);
        // Lets the root layout hold focus; hideSoftwareKeyboard requests focus here to take it
        // away from the search field.
        llRoot.setFocusableInTouchMode(true);
        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        dispUnityAd();
    }

    /**
     * Fallback banner loaded from the layout's AdView with a default request. Both failure
     * callbacks in dispUnityAd call it.
     */
    private void initAdmobBanner() {
        // In this case, we fill in the AdView object with an AdRequest and then
        // call the loadAd() method.
        AdView adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void dispUnityAd() {
        boolean testMode = false;
        // If the SDK fails to initialize, the fallback banner is loaded; a successful start needs
        // no action here.
        UnityAds.initialize(getApplicationContext(), "YOUR_UNITY_GAME_ID", testMode, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
            }
            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                MemoListActivity.this.initAdmobBanner();
            }
        });

        // The 320 by 50 banner is created, loaded and added to the layout whatever the
        // initialization outcome. Its own load failure falls back to the same banner as a failed
        // initialization.
        BannerView bottomBanner = new BannerView(this, "Banner_Android", new UnityBannerSize(320, 50));

        // Set the listener to handle callbacks and errors
        bottomBanner.setListener(new BannerView.IListener() {
            @Override
            public void onBannerLoaded(BannerView bannerAdView) {}

            @Override
            public void onBannerClick(BannerView bannerAdView) {}
            @Override
            public void onBannerLeftApplication(BannerView bannerView) {}
            @Override
            public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
                MemoListActivity.this.initAdmobBanner();
            }
        });

        bottomBanner.load();

        // The banner is placed in the fl_ad container, taking its full width and its own height.
        FrameLayout layout = (FrameLayout) findViewById(R.id.fl_ad);
        layout.addView(bottomBanner, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the main content only when the overlay permission is held, and the permission panel
     * otherwise; the toast service is started only in the permitted case.
     */
    private void checkOverlayPermission() {
        LinearLayout llMain = (LinearLayout) findViewById(R.id.ll_main);
        LinearLayout llSetOverlayPermission = (LinearLayout) findViewById(R.id.ll_overlay_permission);
        if (Util.isOverLayPermission(this)) {
            llMain.setVisibility(View.VISIBLE);
            llSetOverlayPermission.setVisibility(View.GONE);
            Util.startUnlockServiceToDispToast(this);
        }else{
            llMain.setVisibility(View.GONE);
            llSetOverlayPermission.setVisibility(View.VISIBLE);
        }

        Button btnGoToSetOverlayPermission = (Button) findViewById(R.id.btn_give_overlay_permission);
        btnGoToSetOverlayPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system page where the user can grant the overlay permission to this
                // package; the outcome is read again in onActivityResult.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + MemoListActivity.this.getPackageName()));
                startActivityForResult(intent, REQUEST_SYSTEM_OVERLAY);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the settings page repeats the check from checkOverlayPermission, because
        // the user may have granted or refused the permission there.
        if (requestCode == REQUEST_SYSTEM_OVERLAY) {
            LinearLayout llMain = (LinearLayout) findViewById(R.id.ll_main);
            LinearLayout llSetOverlayPermission = (LinearLayout) findViewById(R.id.ll_overlay_permission);
            if (Util.isOverLayPermission(this)) {
                llMain.setVisibility(View.VISIBLE);
                llSetOverlayPermission.setVisibility(View.GONE);
                Util.startUnlockServiceToDispToast(this);
            } else {
                llMain.setVisibility(View.GONE);
                llSetOverlayPermission.setVisibility(View.VISIBLE);
            }
        }

        // Results for the memo and settings screens, request code 0, pass through here with no
        // handling of their own.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void shareProcess() {
        Intent intent = getIntent();
        String action = intent.getAction();

        // Only ACTION_SEND intents create a memo; any other launch leaves the stored data
        // untouched.
        if (action == null) return;
        if (!action.equals(Intent.ACTION_SEND)) return;

        // デフォルトのフォルダ番号を保存
        Dao.saveInfo(MemoListActivity.this, Dao.SAVE_KEY_FOLDER_NUM, String.valueOf(Util.FOLDER_NUM_ROOT));

        // The subject becomes the memo summary and the text becomes its detail. A missing extra is
        // saved as an empty string rather than null.
        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);

        if (subject == null) subject = "";
        if (text == null) text = "";

        SheetInfo infoSave = new SheetInfo();
        infoSave.summary = subject;
        infoSave.detail = text;
        infoSave.folderNum = Util.FOLDER_NUM_ROOT;
        // Stamped with the current time; shouldUpdateList later uses updatedatetime to notice
        // changed sheets.
        infoSave.updatedatetime = Util.getNowInLong();
        Dao.saveSheet(MemoListActivity.this, infoSave);
    }

    private OnClickListener getTvRememberOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the listener is only attached to the row's SheetInfoHoldingTv,
                // which getView does. The sheet it toggles is the one getView last stored in that
                // view.
                SheetInfoHoldingTv tvRemember = (SheetInfoHoldingTv) v;
                SheetInfo sheetInfo = tvRemember.sheetInfo;
                if (sheetInfo == null) return;
                // REMEMBER_FLG_YES means "remember", and any other value is treated as "not
                // remember" and toggled to REMEMBER_FLG_YES. The stored flag and the in-memory
                // sheetInfo are both updated, so a later redraw in getView keeps the same text and
                // colors without a reload.
                if (sheetInfo.rememberFlg == SheetInfo.REMEMBER_FLG_YES) {
                    Dao.saveRememberFlg(MemoListActivity.this, sheetInfo.seqNum, SheetInfo.REMEMBER_FLG_NO);
                    sheetInfo.rememberFlg = SheetInfo.REMEMBER_FLG_NO;
                    tvRemember.setText(R.string.not_remember_str);
                    tvRemember.setTextColor(COLOR_LIGHT_GREEN);
                    tvRemember.setBackgroundColor(COLOR_BG_BRIGHT_GREEN);
                } else {
                    Dao.saveRememberFlg(MemoListActivity.this, sheetInfo.seqNum, SheetInfo.REMEMBER_FLG_YES);
                    sheetInfo.rememberFlg = SheetInfo.REMEMBER_FLG_YES;
                    tvRemember.setText(R.string.remember_str);
                    tvRemember.setTextColor(Color.RED);
                    tvRemember.setBackgroundColor(COLOR_BG_BRIGHT_RED);
                }
            }
        };
    }

    /**
     * Builds the footer and wires its search field and action buttons. The footer is kept in
     * footerView so button visibility can be updated later.
     */
    private View getFooterView() {
        footerView = getLayoutInflater().inflate(
                R.layout.footer_memo_list, null);
        final EditText etSearch = (EditText) footerView.findViewById(R.id.footer_edit_text_search);

        etSearch.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // Only the keyboard's search action rebuilds the list, filtered by the typed
                // words. Returning false leaves the event to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchWords = etSearch.getText().toString();
                    MemoListActivity.this.createList(searchWords);
                    hideSoftwareKeyboard();
                }
                return false;
            }

            private void hideSoftwareKeyboard() {
                // Focus moves to the root layout before the keyboard is hidden, so the search
                // field no longer holds it.
                llRoot.requestFocus();
                imm.hideSoftInputFromWindow(llRoot.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });


        Button btnEditFolderName = (Button) footerView.findViewById(R.id.footer_btn_edit_folder_name);
        btnEditFolderName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EditFolderNameDialogFragment dialog = new EditFolderNameDialogFragment();
                dialog.setMemoListActivity(MemoListActivity.this);
                List<SheetOrFolderInfo> checkedList = getCheckedList();
                // The rename dialog opens only when exactly one row is checked and that row is a
                // folder; otherwise the click does nothing.
                if (checkedList.size() != 1) return;
                SheetOrFolderInfo sofi = checkedList.get(0);
                if (sofi.isFolder) {
                    dialog.setFolderInfo(sofi.folderInfo);
                    dialog.show(getFragmentManager(), "edit_folder_name");
                } else {
                    return;
                }
            }
        });

        Button btnMoveFolder = (Button) footerView.findViewById(R.id.footer_btn_change_folder);
        btnMoveFolder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<SheetOrFolderInfo> checkedList = getCheckedList();
                // Passes the checked rows to the folder-choice dialog. The false flag and the list
                // set this call apart from the header move button, which passes true and null.
                Util.dispFolderMappingDialog(MemoListActivity.this, false, checkedList);
            }
        });

        Button btnDelete = (Button) footerView.findViewById(R.id.footer_btn_delete);
        btnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<SheetOrFolderInfo> checkedList = getCheckedList();
                Util.dispDelDialog(MemoListActivity.this, checkedList);
            }
        });

        final Button btnFunction = (Button) footerView.findViewById(R.id.footer_btn_function);
        btnFunction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The function button hides itself and reveals the rest of the footer controls in
                // its place.
                btnFunction.setVisibility(View.GONE);
                LinearLayout llFooterRoot = (LinearLayout)footerView.findViewById(R.id.ll_footer_root);
                llFooterRoot.setVisibility(View.VISIBLE);
            }
        });

        return footerView;
    }

    /**
     * changeVal is -1 for the up button and +1 for the down button. The clicked folder swaps
     * places with its neighbor, and then order numbers are made ascending in display order.
     */
    private OnClickListener getChangeFolderOrderBtnOnClickListener(final int changeVal) {
        return new OnClickListener() {
            @Override
            public void onClick(View buttonView) {
                // The row root is taken as three parents above the button, so this depends on that
                // nesting in the row layout.
                LinearLayout llRowRoot = (LinearLayout) buttonView.getParent().getParent().getParent();
                TextView tvSeqNumOrFolderNum = (TextView) llRowRoot.findViewById(R.id.list_row_text_view_seq_num_or_folder_num);
                // The folder number comes from the row's hidden number text view, which getView
                // rewrites on each bind, so recycled rows report their current folder.
                int folderNum = Integer.parseInt(tvSeqNumOrFolderNum.getText().toString());
                int nowPos = -1;
                int changePos = -1;
                for (int i = 0; i < list.size(); i++) {
                    SheetOrFolderInfo sof = MemoListActivity.this.list.get(i);
                    if (!sof.isFolder) continue;
                    if (sof.folderInfo.folderNum == folderNum) {
                        nowPos = i;
                        break;
                    }
                }
                if (nowPos >= 0) {
                    changePos = nowPos + changeVal;
                    // Example: a folder at index 2 moving up gives changePos 1. A move past either
                    // end of the list is ignored.
                    if (changePos < 0 || changePos >= list.size()) return;

                    SheetOrFolderInfo sofiChange = list.get(changePos);
                    if (!sofiChange.isFolder) return;
                    // The swap is refused when the neighbor is a sheet or the parent folder entry.
                    // addUeheFolder puts that entry at index 0, so the first real folder cannot
                    // move above it.
                    if (sofiChange.folderInfo.isUehe) return;

                    // Removing the neighbor and reinserting it at nowPos swaps the two. Example
                    // with nowPos 2, changePos 1: after the removal the clicked folder slides to
                    // index 1, and the neighbor is inserted at 2.
                    list.remove(sofiChange);
                    list.add(nowPos, sofiChange);
                }

                // 表示順に並ぶよう、フォルダの順番番号を昇順に振り直す
                int preOrderNum = -1;
                // Example: order numbers 5, 3, 7 in display order. 5 stays; 3 is not above 5, so
                // it becomes 6; 7 is above 6 and stays. The result is 5, 6, 7, while numbers
                // already ascending stay as they are.
                for (int i = 0; i < list.size(); i++) {
                    SheetOrFolderInfo sof = list.get(i);
                    if (!sof.isFolder || sof.folderInfo.isUehe) continue;
                    FolderInfo folderInfo = sof.folderInfo;
                    if (preOrderNum >= folderInfo.orderNum) {
                        preOrderNum++;
                        folderInfo.orderNum = preOrderNum;
                    }
                    preOrderNum = folderInfo.orderNum;
                }

                // Only the views are redrawn here; the new order numbers are stored by
                // updateFolderOrderNum in onPause or moveFolder.
                MemoListActivity.this.getListView().invalidateViews();
            }
        };
    }

    private OnTouchListener getListRowRootLlOnTouchListener() {
        return new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LinearLayout llRowRoot = (LinearLayout) v;
                TextView tvSummary = (TextView)llRowRoot.findViewById(R.id.list_row_text_view_summary);
                // A touch to the left of the summary text is consumed here and goes no further as
                // a tap on the row; touches at or right of the summary pass on.
                return event.getX() < tvSummary.getLeft();
            }
        };
    }

    private OnTouchListener getIconIvOnTouchListener() {
        return new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The row root is two parents above the icon, and that is where the row's checkbox
                // is found.
                ViewGroup r = (ViewGroup) v.getParent();
                ViewGroup llRoot = (ViewGroup) r.getParent();
                CheckBox chk = (CheckBox)llRoot.findViewById(R.id.list_row_chkbox);
                // Every touch on the icon is handed to the checkbox, so a tap on a folder icon
                // toggles its check as a tap on the box would. Returning true keeps the icon from
                // handling the touch itself.
                chk.onTouchEvent(event);
                return true;
            }
        };
    }

    private OnTouchListener getCheckBoxOnTouchListener() {
        return new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the checkbox's own handling, which ends in
                // the click listener below.
                return false;
            }
        };
    }

    private OnClickListener getCheckBoxOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the order buttons, the row root is three parents above the checkbox.
                LinearLayout parent = (LinearLayout) v.getParent().getParent().getParent();
                TextView tvSheetOrFolder = (TextView)parent.findViewById(R.id.list_row_text_view_sheet_or_folder);
                // Sheet sequence numbers and folder numbers can share values, so the hidden type
                // flag is needed to pick the right kind of entry along with the number.
                boolean isFolderCheckbox = tvSheetOrFolder.getText().toString().equals(ITEM_FLG_FOLDER);
                TextView tvSeqNumOrFolderNum = (TextView)parent.findViewById(R.id.list_row_text_view_seq_num_or_folder_num);
                int targetNum = Integer.parseInt(tvSeqNumOrFolderNum.getText().toString());
                // Every entry matching both the kind and the number takes the box's new state; the
                // loop does not stop at the first match.
                for (int i = 0; i < MemoListActivity.this.list.size(); i++) {
                    SheetOrFolderInfo sofi = MemoListActivity.this.list.get(i);
                    if (sofi.isFolder && isFolderCheckbox && sofi.folderInfo.folderNum == targetNum) {
                        sofi.isChecked = ((CheckBox) v).isChecked();
                    } else if (!sofi.isFolder && !isFolderCheckbox && sofi.sheetInfo.seqNum == targetNum) {
                        sofi.isChecked = ((CheckBox) v).isChecked();
                    }
                }
                // Check marks decide which footer buttons show, so the footer is refreshed after
                // each change.
                checkAndDispControlBtns();
            }
        };
    }

    private void createBmp() {
        float fontSize = ((TextView) findViewById(R.id.btn_create_new)).getTextSize();
        // The create button's text size is passed to the image factory, and the folder and memo
        // bitmaps are built once here for reuse by all rows.
        ImageFactoryBase imgfct = new ImgFctQm(this, 0, 0, fontSize);
        this.folderBmp = imgfct.getBmp(ImgFctQm.FOLDER);
        this.memoBmp = imgfct.getBmp(ImgFctQm.MEMO);
    }

    private void startFromShortCutProcess() {
        Intent intent = getIntent();
        String action = intent.getAction();
        // Only ACTION_VIEW intents, such as the folder shortcuts, are handled here.
        if (action == null || !action.equals(Intent.ACTION_VIEW)) return;

        // FOLDER_NUM_SHORTCUT_DEFAULT marks a shortcut intent that carries no folder number.
        int folderNum = intent.getIntExtra(Util.EXTRA_FOLDER_NUM, Util.FOLDER_NUM_SHORTCUT_DEFAULT);
        if (folderNum == Util.FOLDER_NUM_SHORTCUT_DEFAULT) return;

        // The folder number is stored only if that folder still exists; otherwise the previously
        // stored folder opens.
        if (!Dao.existFolder(this, folderNum)) return;

        // フォルダ番号を保存
        Dao.saveInfo(MemoListActivity.this, Dao.SAVE_KEY_FOLDER_NUM, String.valueOf(folderNum));
    }

    /**
     * Creates and saves the root folder with its localized name and the root folder number.
     * onCreate calls it only on first run.
     */
    private void makeRootFolder() {
        FolderInfo sofRoot = new FolderInfo();
        sofRoot.folderName = getString(R.string.folder_name_root);
        sofRoot.folderNum = Util.FOLDER_NUM_ROOT;
        Dao.saveFolder(this, sofRoot);
    }

    private OnItemClickListener getListViewOnItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are handled from the row view rather than from position, using the same
                // hidden fields as the other row listeners.
                itemClickProcess(view);
            }
        };
    }

    protected void itemClickProcess(View view) {
        boolean isFolder = ((TextView)view.findViewById(R.id.list_row_text_view_sheet_or_folder))
                            .getText().toString().equals(ITEM_FLG_FOLDER);
        TextView tvSeqNumOrFolderNum = (TextView)view.findViewById(R.id.list_row_text_view_seq_num_or_folder_num);
        // A folder row opens that folder and records the current one in the back history; a sheet
        // row opens the memo screen for its sequence number.
        if (isFolder) {
            moveFolder(tvSeqNumOrFolderNum.getText().toString(), true);
        } else {
            if (tvSeqNumOrFolderNum == null) return;
            startMemoActivity(Integer.parseInt(tvSeqNumOrFolderNum.getText().toString()));
        }
    }

    private void startMemoActivity(int seqNum) {
        Intent intent = new Intent(this, MemoActivity.class);
        // The memo screen receives the sheet number, or SEQ_NUM_NEW from createNew, and the folder
        // now shown. On return, onResume decides whether the list must be rebuilt.
        intent.putExtra(Util.EXTRA_SEQ_NUM, seqNum);
        intent.putExtra(Util.EXTRA_FOLDER_NUM, currentFolderInfo.folderNum);
        startActivityForResult(intent, 0);
    }

    private OnItemLongClickListener getListViewOnItemLongClickListener() {
        return new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                    int position, long id) {
                SheetOrFolderInfo sofi = MemoListActivity.this.adapter.getItem(position);
                // The parent folder entry has no menu. Returning false leaves the long press
                // unhandled.
                if (sofi.isFolder && sofi.folderInfo.isUehe) return false;
                ListMenuDialogFragment dialog = new ListMenuDialogFragment();
                dialog.setMemoListActivity(MemoListActivity.this);
                dialog.setSheetOrFolderInfo(sofi);
                dialog.show(getFragmentManager(), "menu");

              return true;
            }
        };
    }

    /**
     * Wires the header and footer buttons that act on the current folder rather than on checked
     * rows.
     */
    private void setBtn() {
        Button btnCreateNew = (Button) findViewById(R.id.btn_create_new);
        btnCreateNew.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MemoListActivity.this.createNew();
            }
        });

        Button btnMoveFolder = (Button) findViewById(R.id.btn_move);
        btnMoveFolder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the folder-choice dialog with true and no checked rows, unlike the footer
                // move button, which passes false and the checked rows.
                Util.dispFolderMappingDialog(MemoListActivity.this, true, null);
            }
        });

        Button btnCreateNewFolder = (Button) findViewById(R.id.btn_create_new_folder);
        btnCreateNewFolder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateNewFolderDialogFragment dialog = new CreateNewFolderDialogFragment();
                dialog.setMemoListActivity(MemoListActivity.this);
                dialog.setParentFolderInfo(MemoListActivity.this.currentFolderInfo);
                dialog.show(getFragmentManager(), "create_new_folder");
            }
        });

        Button btnChangeFolderOrder = (Button) findViewById(R.id.footer_btn_change_folder_order);
        btnChangeFolderOrder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns on the up and down buttons and disables itself until the next createList
                // re-enables it through initializeFolderOrderBtnVisibility.
                dispUpDownBtnFlg = true;
                v.setEnabled(false);
                MemoListActivity.this.getListView().invalidateViews();
            }
        });

        Button btnCreateFolderShortcut = (Button) findViewById(R.id.footer_btn_create_folder_shortcut);
        btnCreateFolderShortcut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateFolderShortcutDialogFragment dialog = new CreateFolderShortcutDialogFragment();
                dialog.setActivity(MemoListActivity.this);
                // The shortcut dialog receives the folder read from storage, that is, the stored
                // current folder number.
                FolderInfo folderInfo = Dao.loadCurrentFolderInfo(MemoListActivity.this);
                dialog.setFolderInfo(folderInfo);
                dialog.show(getFragmentManager(), "create_folder_shortcut");
            }
        });

        Button btnSetting = (Button) findViewById(R.id.footer_btn_setting);
        btnSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forces the next onResume to rebuild the list, since settings such as list order
                // can change without any memo changing.
                MemoListActivity.this.shouldNextUpdate = true;
                Intent intent = new Intent(MemoListActivity.this, SettingActivity.class);
                startActivityForResult(intent, 0);
            }
        });

    }

    private void createNew() {
        startMemoActivity(Util.SEQ_NUM_NEW);
    }

    /**
     * Rebuilds the list from storage for the current folder, filtered by summaryQ, in the stored
     * list order. An empty string is passed for the unfiltered list.
     */
    public void createList(String summaryQ) {
        searchWordsToCompare = summaryQ;
        int listOrder = Dao.getListOrder(MemoListActivity.this);
        list = Dao.getMemoAndFolderList(MemoListActivity.this,
                currentFolderInfo.folderNum, summaryQ, listOrder);
        // The parent folder entry is put first; it is the only entry marked isUehe.
        addUeheFolder(list);
        // Resets order mode, so a rebuilt list shows no up or down buttons until the order button
        // is pressed again.
        initializeFolderOrderBtnVisibility();
        adapter = new MemoListAdapter(this, list);
        // A new adapter replaces the old one because list is a new object here.
        setListAdapter(adapter);
        checkAndDispControlBtns();
    }

    /**
     * Sets the footer buttons from the check marks: delete shows when any row is checked, rename
     * only when exactly one folder is checked, and move when rows are checked and more than one
     * folder exists.
     */
    private void checkAndDispControlBtns() {
        int value = View.GONE;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isChecked) {
                value = View.VISIBLE;
                break;
            }
        }

        Button btnDelete = ((Button) footerView.findViewById(R.id.footer_btn_delete));
        btnDelete.setVisibility(value);

        List<SheetOrFolderInfo> checkedList = getCheckedList();
        int valueForFolderNameBtn = View.GONE;
        // Example: one folder and one sheet checked give a size of 2, so rename stays hidden even
        // though delete and move show.
        if (checkedList.size() == 1) {
            valueForFolderNameBtn = checkedList.get(0).isFolder ? View.VISIBLE : View.GONE;
        }
        ((Button) footerView.findViewById(R.id.footer_btn_edit_folder_name)).setVisibility(valueForFolderNameBtn);

        int valueForMoveFolderBtn = View.VISIBLE;
        // With a single folder in storage there is nowhere to move to, so move is hidden even when
        // rows are checked.
        if (Dao.getNumOfFolder(this) == 1 || value != View.VISIBLE) {
            valueForMoveFolderBtn = View.GONE;
        }
        Button btnMoveFolder = ((Button) footerView.findViewById(R.id.footer_btn_change_folder));
        btnMoveFolder.setVisibility(valueForMoveFolderBtn);
    }

    /**
     * Returns the checked entries in display order, as the same objects held in list.
     */
    private List<SheetOrFolderInfo> getCheckedList() {
        List<SheetOrFolderInfo> checkedList = new ArrayList<SheetOrFolderInfo>();
        for (int i = 0; i < list.size(); i++) {
            SheetOrFolderInfo sof = list.get(i);
            if (sof.isChecked) {
                checkedList.add(sof);
            }
        }

        return checkedList;
    }

    /**
     * The order button shows only when the list holds more than one real folder, not counting the
     * parent entry.
     */
    private void initializeFolderOrderBtnVisibility() {
        int numOfFolder = 0;
        for (int i = 0; i < list.size(); i++) {
            SheetOrFolderInfo sofi = list.get(i);
            if (!sofi.isFolder) continue;
            if (!sofi.folderInfo.isUehe) numOfFolder++;
        }
        int dispBtnVal = View.GONE;
        if (numOfFolder > 1) dispBtnVal = View.VISIBLE;
        Button btn = (Button) findViewById(R.id.footer_btn_change_folder_order);
        btn.setVisibility(dispBtnVal);
        // Re-enabled here because the order button disables itself when pressed.
        btn.setEnabled(true);
        dispUpDownBtnFlg = false;
    }

    private OnClickListener getDeleteBtnOnClickListener(final SheetInfo sheetInfo) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }

    private void addUeheFolder(List<SheetOrFolderInfo> sofList) {
        // ルートフォルダでは実行しない。ルートフォルダは上部関連フォルダは存在しない。
        if (currentFolderInfo.folderNum == Util.FOLDER_NUM_ROOT) return;
        SheetOrFolderInfo sof = new SheetOrFolderInfo();
        FolderInfo folderInfo = Dao.loadFolderInfo(this, currentFolderInfo.parentFolderNum);
        // The display name overwrites folderName on the loaded object. updateFolderOrderNum skips
        // isUehe entries, so that path does not write the name back.
        String ueheFolderDispName = String.format(getString(R.string.uehe), folderInfo.folderName);
        folderInfo.folderName = ueheFolderDispName;
        folderInfo.isUehe = true;
        sof.folderInfo = folderInfo;
        sof.isFolder = true;
        // Inserted at index 0, which the order buttons rely on to keep real folders below it.
        sofList.add(0, sof);
    }

    /**
     * Tells onResume whether to rebuild. It returns true once after the settings screen, when the
     * stored folder differs from the shown one, or when a fresh query differs in size, folders or
     * sheet update times.
     */
    private boolean shouldUpdateList() {
        // The flag is cleared as it is used, so only the first resume after the settings screen
        // forces a rebuild.
        if (this.shouldNextUpdate == true) {
            shouldNextUpdate = false;
            return true;
        }

        // フォルダが切り替わった場合は、必ずリストを新規作成する。
        FolderInfo currentFolderInfo = Dao.loadCurrentFolderInfo(this);
        // The local currentFolderInfo read from storage hides the field here; any difference from
        // the shown folder forces a rebuild.
        if (!currentFolderInfo.isSameFolderInfo(this.currentFolderInfo)) return true;

        int folderNum = currentFolderInfo.folderNum;
        int listOrder = Dao.getListOrder(MemoListActivity.this);
        List<SheetOrFolderInfo> tmpList = Dao.getMemoAndFolderList(MemoListActivity.this,
                folderNum, searchWordsToCompare, listOrder);
        // addUeheFolder reads the field, which the check above has just shown matches the stored
        // folder, so both lists start with the same parent entry.
        addUeheFolder(tmpList);
        if (list == null || tmpList == null) return true;
        if (list.size() != tmpList.size()) return true;

        // Entries are compared index by index. Folders are compared through isSameFolderInfo, and
        // sheets only by update time, so a change that keeps size, folders and times counts as no
        // change.
        for (int i = 0; i < list.size(); i++) {
            // フォルダの場合
            if (list.get(i).isFolder) {
                if (!list.get(i).folderInfo.isSameFolderInfo(tmpList.get(i).folderInfo)) {
                    return true;
                }
            } else {
                SheetInfo preSheetInfo = list.get(i).sheetInfo;
                SheetInfo currentSheetInfo = tmpList.get(i).sheetInfo;
                if (preSheetInfo.updatedatetime != currentSheetInfo.updatedatetime){
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // currentFolderInfo is reloaded before createList so the list follows a folder change made
        // elsewhere, such as by a dialog. The filter is cleared on every rebuild.
        if (shouldUpdateList()) {
            currentFolderInfo = Dao.loadCurrentFolderInfo(MemoListActivity.this);
            createList(""); // データが変わった場合はリスト作成処理相当の処理を実行
        }
        setNowFolderName();
        loadInfo();
        // Redraws so each row picks up the textSize just loaded by loadInfo.
        setTextSize();
        // The header move button is hidden while only one folder exists.
        checkNumOfFolderAndSetVisibility();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the current folder and stores order numbers changed with the up and down buttons,
        // which up to now lived only in list.
        saveCurrentFolder();
        updateFolderOrderNum();
    }

    /**
     * Stores the order number of each real folder in list. The parent entry is skipped because it
     * belongs to another level and carries a changed display name.
     */
    public void updateFolderOrderNum() {
        for (int i = 0; i < list.size(); i++) {
            SheetOrFolderInfo sofi = list.get(i);
            if (!sofi.isFolder) continue;
            if (sofi.folderInfo.isUehe) continue;
            Dao.updateFolderOrderNum(this, sofi.folderInfo);
        }
    }

    public void checkNumOfFolderAndSetVisibility() {
        int visibility = View.VISIBLE;
        if (Dao.getNumOfFolder(this) == 1) visibility = View.GONE;
        (((Button) findViewById(R.id.btn_move))).setVisibility(visibility);
    }

    private void loadInfo() {
        textSize = Dao.getSize(this);
    }

    /**
     * invalidateViews makes every row go through getView again, which applies textSize.
     */
    private void setTextSize() {
        // 強引に再描画させる
        getListView().invalidateViews();
    }

    @Override
    public void onBackPressed() {
        // The history is pruned first, so entries for deleted folders or for the folder already
        // shown never trigger the back-or-finish dialog.
        seiriFolderMoveKiokuList();
        if (folderMoveKiokuList.size() > 0) {
            BackOrFinishDialogFragment dialog = new BackOrFinishDialogFragment();
            dialog.setMemoListActivity(MemoListActivity.this);
            dialog.show(getFragmentManager(), "back_or_finish");
        } else {
            checkRuntimeAndDispReviewDialog();
        }
    }

    private void seiriFolderMoveKiokuList() {
        // Walks from the newest entry and drops entries whose folder is gone or equals the current
        // one, stopping at the first entry that exists and differs. Example: history 1, 4, 7 with
        // current 7 and folder 4 deleted leaves 1.
        for (int i = folderMoveKiokuList.size() - 1; i >= 0; i--) {
            int folderNum = Integer.parseInt(folderMoveKiokuList.get(i));
            if (Dao.existFolder(this, folderNum)) {
                if (folderNum != currentFolderInfo.folderNum) {
                    break;
                }
            }
            folderMoveKiokuList.remove(i);
        }
    }

    public void checkRuntimeAndDispReviewDialog() {
        // The stored count is raised on every call. The review dialog appears only when the count
        // read was exactly 10; any other count finishes as the back key would.
        int runtimes = Dao.getRunTimes(this);
        Dao.saveInfo(this, Dao.SAVE_KEY_RUN_TIME, String.valueOf(runtimes + 1));
        if (runtimes == 10) {
            showDialog(DIALOG_ID_DISP_PLEASE_RATE);
        } else {
            //BackKeyを押したかんじで終了
            super.onBackPressed();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // A plain Dialog is returned for any id, and it is filled with the review layout only for
        // DIALOG_ID_DISP_PLEASE_RATE.
        Dialog dialog = new Dialog(this);
        if (id == DIALOG_ID_DISP_PLEASE_RATE) {
            dialog.setContentView(R.layout.dialog_review);
            dialog.setTitle(R.string.review_title);
            dialog.setCancelable(false);
            Button btnReview = (Button) dialog.findViewById(R.id.btnReview);
            btnReview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri
                            .parse("https://play.google.com/store/apps/details?id=com.example.notesapp");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    MemoListActivity.this.startActivity(intent);
                    // Opens the store page in whatever app handles the link, then finishes this
                    // screen.
                    MemoListActivity.this.finish();
                }
            });
            Button btnNotReview = (Button) dialog
                    .findViewById(R.id.btnNotReview);
            btnNotReview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining the review also finishes the screen; it will not be asked again
                    // unless the count is 10 once more.
                    MemoListActivity.this.finish();
                }
            });
            dialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    MemoListActivity.this.finish();
                }
            });
        }
        return dialog;
    }

    public void saveCurrentFolder() {
        // Stores the folder now shown through Dao; onPause and moveFolder call it before the
        // folder is left.
        Dao.saveFolder(MemoListActivity.this, currentFolderInfo);
    }

    /*
     * newFolderNum: New Folder Num to move.
     * rirekiKiokuFlg: Whether to save the current folder in the history. backToThePreFolder() passes false.
     * */
    public void moveFolder(String newFolderNum, boolean rirekiKiokuFlg) {
        // newFolderNum is a decimal string, as written in the row's hidden number view or taken
        // from the history.
        int newFolderNumInt = Integer.parseInt(newFolderNum);
        if (rirekiKiokuFlg) {
            int nowFolderNum = currentFolderInfo.folderNum;

            // Re-opening the folder already shown adds no history entry.
            if (nowFolderNum != newFolderNumInt) {
                String nowFolderNumStr = String.valueOf(nowFolderNum);
                folderMoveKiokuList.add(nowFolderNumStr);
            }
        }
        // A folder that no longer exists stops the move here, before anything is saved or rebuilt.
        if (!Dao.existFolder(this, newFolderNumInt)) return;

        // The old folder and its order numbers are saved before createList replaces list, which
        // would otherwise lose unsaved reordering.
        saveCurrentFolder();
        updateFolderOrderNum();

        // フォルダ番号を保存
        Dao.saveInfo(MemoListActivity.this, Dao.SAVE_KEY_FOLDER_NUM, newFolderNum);
        // The new folder is read back from the stored number so currentFolderInfo matches what
        // shouldUpdateList will compare later.
        currentFolderInfo = Dao.loadCurrentFolderInfo(MemoListActivity.this);
        // The list is rebuilt unfiltered, and order mode is reset for the new folder.
        createList(""); // リストを作成
        setNowFolderName();
    }

    /**
     * Shows the name of currentFolderInfo in the header; it has to be called again after each
     * change of that field.
     */
    private void setNowFolderName() {
        TextView tvNowFolderName = (TextView) findViewById(R.id.tv_now_folder);
        tvNowFolderName.setText(currentFolderInfo.folderName);
    }

    public void backToThePreFolder() {
        if (folderMoveKiokuList.size() > 0) {
            int lastIndex = folderMoveKiokuList.size() - 1;
            String preNum = folderMoveKiokuList.get(lastIndex);
            folderMoveKiokuList.remove(lastIndex);
            // Passing false keeps the folder being left out of the history, so repeated back steps
            // walk down the stack.
            moveFolder(preNum, false);
        }
    }

    /**
     * Binds SheetOrFolderInfo entries to rows through a holder stored in each row's tag. Listeners
     * are attached once when a row is inflated, and the data and visibility are set on every bind.
     */
    private class MemoListAdapter extends ArrayAdapter<SheetOrFolderInfo> {
        private LayoutInflater mInflater;

        public MemoListAdapter(Context context, List<SheetOrFolderInfo> objects) {
            // Resource 0 is passed because getView inflates sheet_list_row itself and never uses
            // the adapter's default views.
            super(context, 0, objects);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            //Viewの使い回しができる場合は使う。convertViewがnullの場合のみ、新しいViewを生成。
            SheetOrFolderHolder holder = null;
            // Only a new row gets listeners and a holder; a recycled row keeps both and is simply
            // rebound below.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.sheet_list_row, null);
                holder = new SheetOrFolderHolder();
                LinearLayout llRowRoot =
                        (LinearLayout) convertView.findViewById(R.id.list_row_linear_layout_root);
                llRowRoot.setOnTouchListener(listRowRootLlOnTouchListener);
                holder.llRowRoot = llRowRoot;
                SheetInfoHoldingTv tvRemember =
                        (SheetInfoHoldingTv) convertView.findViewById(R.id.list_row_text_view_remember);
                tvRemember.setOnClickListener(tvRememberOnClickListener);
                holder.tvRemember = tvRemember;
                TextView tvSummary = (TextView) convertView.findViewById(R.id.list_row_text_view_summary);
                holder.tvSummary = tvSummary;
                TextView tvSeqNumOrFolderNum =
                        (TextView) convertView.findViewById(R.id.list_row_text_view_seq_num_or_folder_num);
                holder.tvSeqNumOrFolderNum = tvSeqNumOrFolderNum;
                TextView tvSheetOrFolder =
                        (TextView) convertView.findViewById(R.id.list_row_text_view_sheet_or_folder);
                holder.tvSheetOrFolder = tvSheetOrFolder;
                CheckBox chkbox = (CheckBox) convertView.findViewById(R.id.list_row_chkbox);
                chkbox.setOnClickListener(chkBoxOnClickListener);
                chkbox.setOnTouchListener(chkBoxOnTouchListener);
                holder.chkbox = chkbox;
                ImageView ivIcon = (ImageView) convertView.findViewById(R.id.list_row_iv);
                ivIcon.setOnTouchListener(iconIvOnTouchListener);
                holder.ivIcon = ivIcon;

                // The same up and down listeners serve every row, locating their folder through
                // the hidden number view at click time.
                Button btnUp = (Button) convertView.findViewById(R.id.list_row_btn_up);
                btnUp.setOnClickListener(btnUpOnClickListener);
                holder.btnUp = btnUp;
                Button btnDown = (Button) convertView.findViewById(R.id.list_row_btn_down);
                btnDown.setOnClickListener(btnDownOnClickListener);
                holder.btnDown = btnDown;
                convertView.setTag(holder);
            } else {
                holder = (SheetOrFolderHolder)convertView.getTag();
            }
            //項目のデータを元に、holderの各Viewにデータをセットする。
            int dispUpDownBtnVal = View.GONE;
            // Every visibility that the sheet and folder branches change is set in both branches,
            // so a recycled row never keeps state from the item it showed before.
            SheetOrFolderInfo sofi = getItem(position);
            if (sofi != null) {
                String rememberStr = getString(R.string.not_remember_str);
                if (sofi.isFolder) {
                    holder.tvSheetOrFolder.setText(ITEM_FLG_FOLDER);
                    FolderInfo folderInfo = sofi.folderInfo;
                    String folderNum = String.valueOf(folderInfo.folderNum);
                    holder.tvSeqNumOrFolderNum.setText(folderNum);
                    holder.tvSummary.setText(folderInfo.folderName);
                    holder.tvSummary.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    // The parent entry has no checkbox and no order buttons; the remember label is
                    // hidden on every folder row.
                    if (folderInfo.isUehe) {
                        holder.chkbox.setVisibility(View.INVISIBLE);
                    }else{
                        holder.chkbox.setVisibility(View.VISIBLE);
                        // Up and down show only in order mode and only on real folders; for sheet
                        // rows they stay GONE.
                        if (dispUpDownBtnFlg) dispUpDownBtnVal = View.VISIBLE;
                    }
                    holder.ivIcon.setImageBitmap(folderBmp);
                    holder.tvRemember.setVisibility(View.INVISIBLE);
                    holder.ivIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.tvSheetOrFolder.setText(ITEM_FLG_SHEET);
                    SheetInfo sheetInfo = sofi.sheetInfo;
                    String seqNum = String.valueOf(sheetInfo.seqNum);
                    holder.tvSeqNumOrFolderNum.setText(seqNum);
                    int textColor = COLOR_LIGHT_GREEN;
                    int bgColor = COLOR_BG_BRIGHT_GREEN;
                    // Example: rememberFlg equal to REMEMBER_FLG_YES gives red text on the red
                    // background with remember_str; any other value keeps the green pair and
                    // not_remember_str.
                    if (sheetInfo.rememberFlg == SheetInfo.REMEMBER_FLG_YES) {
                        textColor = Color.RED;
                        rememberStr = getString(R.string.remember_str);
                        bgColor = COLOR_BG_BRIGHT_RED;
                    }
                    holder.tvRemember.setTextColor(textColor);
                    holder.tvRemember.setBackgroundColor(bgColor);
                    // The label keeps this row's sheet so its toggle listener changes the right
                    // record.
                    holder.tvRemember.sheetInfo = sheetInfo;
                    String summaryWords = sheetInfo.summary;
                    if (summaryWords == null) {
                        summaryWords = "";
                    }
                    holder.tvSummary.setText(summaryWords);
                    holder.tvSummary.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    holder.tvRemember.setVisibility(View.VISIBLE);
                    holder.ivIcon.setVisibility(View.INVISIBLE);
                    holder.chkbox.setVisibility(View.VISIBLE);
                }
                holder.tvRemember.setText(rememberStr);
                holder.tvRemember.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                holder.btnUp.setVisibility(dispUpDownBtnVal);
                holder.btnDown.setVisibility(dispUpDownBtnVal);
                // The box mirrors isChecked from the list, so check marks survive scrolling and
                // row recycling.
                holder.chkbox.setChecked(sofi.isChecked);
            }

            return convertView;
        }
    }

}
