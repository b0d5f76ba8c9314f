/*
 * Settings screen that loads stored preferences into its views when created, lets buttons change
 * them on screen, and stores text size, list order and default display time through Dao when
 * paused. The saiyusen on/off state and the chosen memo are instead written at once from the
 * dialogs. Those dialogs are built in onCreateDialog, keyed by three int IDs. onResume reloads the
 * chosen memo's summary each time the screen returns. A Unity Ads banner is added at the bottom,
 * and an AdMob banner is loaded if Unity initialization or the banner load fails.
 */
package jp.co.lannenia.memo.toremember;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Settings screen. Every value shown here is written back in onPause, and
 * setResult(Util.RESULT_CODE_RELOAD) asks the calling screen to redraw.
 */
public class SettingActivity extends  Activity{
	
	/**
	 * Dialog IDs passed to showDialog; onCreateDialog compares against them to decide which layout
	 * and listeners the new Dialog gets.
	 */
	private final int DIALOG_ID_SET_ALL_NO_DISP = 1;
	private final int DIALOG_ID_SAIYUSEN = 2;
	private final int DIALOG_ID_SELECT_SAIYUSEN = 3;
	
	/**
	 * Created on the main thread in onCreate so tapReact can post view changes back to it from its
	 * Timer thread.
	 */
	private Handler handler;
	/**
	 * Sequence number of the memo shown in tv_saiyusen_memo, set only by setSaiyusenInfo and sent
	 * to MemoActivity when that text is tapped; it stays 0 until a non-empty stored value is
	 * parsed.
	 */
	private int saiyusenSeqNum;
	/**
	 * Normal background of the saiyusen memo text; tapReact switches to the tapped colour below
	 * for 300 ms and then back to this one.
	 */
	private	int BG_COLOR_TV_SAIYUSEN = Color.rgb(255, 240, 240);
	private	int BG_COLOR_TAPPED_TV_SAIYUSEN = Color.rgb(255, 180, 180);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Must exist before any tap reaches tapReact, which posts to it.
		handler = new Handler();
		//最初はキーボードを表示しない
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		

		// Fills the views from storage and attaches listeners; onPause later reads these same
		// views back, so each view must hold a parseable value.
		loadInfo();
		setBtn();
		setEditText();
		setSaiyusenFunction();
		setListOrderFunction();

		TextView tvViewPrivacyPolicy = (TextView)findViewById(R.id.view_privacy_policy);
		// OR-ing in UNDERLINE_TEXT_FLAG keeps the view's other paint flags.
		tvViewPrivacyPolicy.setPaintFlags(tvViewPrivacyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		tvViewPrivacyPolicy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://memo-app.example/hp/pp.php");    
				// ACTION_VIEW on the policy URI lets whichever app handles web addresses open it.
				Intent i = new Intent(Intent.ACTION_VIEW,uri);    
				startActivity(i);
			}
		});
		
		dispUnityAd();
	}

	/**
	 * Loads the AdMob banner declared in the layout; it is reached only from the two Unity failure
	 * callbacks in dispUnityAd.
	 */
	private void initAdmobBanner(){
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
	private void dispUnityAd(){
		boolean testMode = false;
		// testMode is false, so live ads are requested; failed initialization falls back to the
		// AdMob banner.
		UnityAds.initialize(getApplicationContext(), "YOUR_UNITY_GAME_ID", testMode, new IUnityAdsInitializationListener() {
			@Override
			public void onInitializationComplete() {
			}

			@Override
			public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {
				//初期化に失敗したらAdmobを表示させる
				initAdmobBanner();
			}
		});
		//ここで広告のサイズを指定します。
		BannerView bottomBanner = new BannerView(this, "Banner_Android", new UnityBannerSize(320, 50));
		//読み込み関連のリスナー
		bottomBanner.setListener(new BannerView.IListener() {
			@Override
			public void onBannerLoaded(BannerView bannerAdView) {
			};
			@Override
			public void onBannerClick(BannerView bannerAdView) {
			};

			@Override
			public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
				//ロードに失敗した際に行う処理
				//つまりこのタイミングでAdmob表示
				initAdmobBanner();
			};
			@Override
			public void onBannerLeftApplication(BannerView bannerView) {
			}
		});
		//広告のロード開始
		bottomBanner.load();
		//作った広告をレイアウトに追加
		FrameLayout fl = (FrameLayout)findViewById(R.id.fl_ad);
		// The Unity banner fills the width of fl_ad and wraps its height; it is attached after
		// load() has been called.
		fl.addView(bottomBanner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * デフォルトの表示時間の設定
	 */
	private void setEditText() {
		// Shows the stored default display time as text in et_seconds, where the ± buttons and
		// saveDefaultDispTime read it back.
		int defaultDispTime = Dao.getDefaultDispTime(this);
		EditText etSeconds = (EditText)findViewById(R.id.et_seconds);
		etSeconds.setText(String.valueOf(defaultDispTime));
	}

	
	/**
	 * 並び順設定時の初期表示を反映
	 */
	private void setListOrderFunction() {
		int listOrder = Dao.getListOrder(this);
		RadioButton rb;
		// Any stored value other than LIST_ORDER_NAME checks the modified-date button, so an
		// unknown value shows as date order.
		if (listOrder == Util.LIST_ORDER_NAME) {
			rb = (RadioButton) findViewById(R.id.rbOrderName);
		} else {
			rb = (RadioButton) findViewById(R.id.rbOrderModifiedDate);
		}
		rb.setChecked(true);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, e.g. after returning from MemoActivity, so an edited summary is
		// shown; an empty stored value leaves the text as it was.
		String saiyusenSeqNumTxt = Dao.loadInfo(this, Dao.SAVE_KEY_SAIYUSEN_SEQ_NUM);
		setSaiyusenInfo(saiyusenSeqNumTxt);
	}
	

	private void setSaiyusenFunction() {
		Button btnSaiyusen = (Button)findViewById(R.id.btn_saiyusen);
		//最優先機能ON or OFFの設定
		btnSaiyusen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_ID_SAIYUSEN);
			}
		});
		// The label must match the stored on/off state before the screen is shown.
		setSaiyusenBtnTxt(); 
		final Button btnSelectSaiyusen = (Button)findViewById(R.id.btn_saiyusen_sentaku);
		final TextView tvSaiyusenMemo = (TextView)findViewById(R.id.tv_saiyusen_memo); 
		// Memo text and select button are shown only while the feature is on; the dialogs change
		// this visibility directly afterwards.
		if (Util.isSaiyusenOn(this)) {
			tvSaiyusenMemo.setVisibility(View.VISIBLE);
			btnSelectSaiyusen.setVisibility(View.VISIBLE);
		} else {
			tvSaiyusenMemo.setVisibility(View.GONE);
			btnSelectSaiyusen.setVisibility(View.GONE);
		}
		btnSelectSaiyusen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_ID_SELECT_SAIYUSEN);
			}
		});
		tvSaiyusenMemo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, MemoActivity.class);
				// The memo opens in MemoActivity with request code 0.
				intent.putExtra(Util.EXTRA_SEQ_NUM, saiyusenSeqNum); //選択したメモの連番を、次画面に渡す
				startActivityForResult(intent, 0);
				//親画面も再描画
				setResult(Util.RESULT_CODE_RELOAD);
				//キャスト
				tapReact((TextView)v);
			}
		});
		// Sets the starting colour that tapReact later restores.
		tvSaiyusenMemo.setBackgroundColor(BG_COLOR_TV_SAIYUSEN);
	}
	/**
	 * Builds the toggle label as "<saiyusen_kinou> : <on or off>" from the stored state; each
	 * dialog action that changes the state calls this again.
	 */
	private void setSaiyusenBtnTxt() {
		String strOn = getString(R.string.on);
		String strOff = getString(R.string.off);
		StringBuffer buff = new StringBuffer();
		buff.append(getString(R.string.saiyusen_kinou));
		buff.append(" : ");
		if (Util.isSaiyusenOn(this)) {
			buff.append(strOn);
		} else {
			buff.append(strOff);
		}
		Button btnSaiyusen = (Button)findViewById(R.id.btn_saiyusen);
		btnSaiyusen.setText(buff.toString());
	}
	
	/**
	 * 保存されている値をロードして反映する
	 */
	private void loadInfo() {
		// 文字サイズ
		TextView tvSize = (TextView)findViewById(R.id.text_view_size);
		// The stored size is applied both to the sample text and to the number label the size
		// buttons read.
		int size = Dao.getSize(this);
		setTextSize(size);
		tvSize.setText(String.valueOf(size));
	}
	

	private void setBtn() {
		// Four buttons change the size by -3, -1, +1 and +3.
		setSizeBtnListener(R.id.btn_minus_minus_minus, -3);
		setSizeBtnListener(R.id.btn_minus, -1);
		setSizeBtnListener(R.id.btn_plus, 1);
		setSizeBtnListener(R.id.btn_plus_plus_plus, 3);
		Button btnAllNotDisp = (Button)findViewById(R.id.btn_all_not_disp);
		btnAllNotDisp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_ID_SET_ALL_NO_DISP);
			}
		});
		
		final EditText et = (EditText) findViewById(R.id.et_seconds);
		//以下、デフォルト表示時間の+,-の処理
		Button btnDefaultTimePlus = (Button) findViewById(R.id.btn_default_time_plus);
		// Both time buttons share one listener factory, differing only in the step of +1 or -1.
		btnDefaultTimePlus.setOnClickListener(getSecondsUpDownBtnOnClickListener(1, et));
		Button btnDefaultTimeMinus = (Button) findViewById(R.id.btn_default_time_minus);
		btnDefaultTimeMinus.setOnClickListener(getSecondsUpDownBtnOnClickListener(-1, et));
		
		//個別設定 イベント
		Button btnToastSetting = (Button) findViewById(R.id.btn_toast_setting);
		btnToastSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, ToastSettingActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 秒数増減ボタンのリスナー（デフォルト表示時間）
	 */
	private OnClickListener getSecondsUpDownBtnOnClickListener(final int upDown, final EditText et) {
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String etSeconds = et.getText().toString();
					// An empty field counts as 1 and is then stepped and clamped to 1..99: empty
					// with +1 gives 2, "99" with +1 gives 99, "1" with -1 gives 1.
					int seconds = etSeconds.equals("") ? 1 : Integer.parseInt(etSeconds);
					seconds += upDown;
					//1以下にはしない 空で0 やマイナスもはじく
					seconds = (seconds < 1) ? 1 : seconds;
					//99より大きいのははじく
					seconds = (seconds > 99) ? 99 : seconds;
					et.setText(String.valueOf(seconds));
				} catch (Exception e) {
					// Text that is not a number leaves the field as it is.
				}
			}
		};
		return listener;
	}

	/**
	 * サイズボタンの押下時リスナー設定
	 * @param buttonId
	 * @param amountOfChange
	 */
	private void setSizeBtnListener(int buttonId, final int amountOfChange) {
		Button btn = (Button)findViewById(buttonId);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tvSize = (TextView)findViewById(R.id.text_view_size);
				
				String oldStrNum = tvSize.getText().toString();
				int oldNum = oldStrNum.equals("") ? 1 : Integer.parseInt(oldStrNum);
				
				int num = oldNum + amountOfChange;
				num = num <= 0 ? 1 : num;
				tvSize.setText(String.valueOf(num));
				
				// Previews the new size on the sample text right away; it is stored only in
				// onPause.
				setTextSize(num);
			}
		});
	}

	/**
	 * サンプルテキストにサイズを反映
	 * @param size
	 */
	private void setTextSize(int size) {
		EditText etSample = (EditText)findViewById(R.id.edit_text_sample);
		// SP units scale with the user's system font size setting.
		etSample.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	@Override
	protected void onPause() {
		// Writes the three on-screen values each time the screen leaves the foreground; the
		// saiyusen values are not here because the dialogs store them when chosen.
		super.onPause();
		saveTextSize();
		saveListOrder();
		saveDefaultDispTime();
	}
	
	/**
	 * デフォルトの表示時間を保存
	 * TODO 1-99のチェック書いとく
	 */
	private void saveDefaultDispTime() {
		EditText et = (EditText) findViewById(R.id.et_seconds);
		String s = et.getText().toString();
		// An empty field is stored as 1.
		int seconds = s.equals("") ? 1 : Integer.valueOf(s);
		Dao.saveDefaultDispTime(this, seconds);
	}

	/**
	 * 並び順設定を保存
	 */
	private void saveListOrder() {
		RadioButton rb = (RadioButton) findViewById(R.id.rbOrderName);
		// Only the name button decides: if it is unchecked, modified-date order is stored.
		Dao.saveListOrder(this, rb.isChecked() ? Util.LIST_ORDER_NAME : Util.LIST_ORDER_MODIFIED_DATE);
	}

	/**
	 * テキストサイズを保存
	 */
	private void saveTextSize() {
		TextView tvSize = (TextView)findViewById(R.id.text_view_size);
		String strNum = tvSize.getText().toString();
		// Same handling as the size buttons: empty or 0 and below are stored as 1.
		int num = strNum.equals("") ? 1 : Integer.parseInt(strNum);
		num = num <= 0 ? 1 : num;
		saveInfo(Dao.SAVE_KEY_TEXT_SIZE, num);
	}
	
	private void saveInfo(String key, int infoNum) {
		// Values are stored as text under the given key.
		Dao.saveInfo(this, key, String.valueOf(infoNum));
	}
	
	
    @Override
    protected Dialog onCreateDialog(int id) {
        // The Activity calls this the first time each ID is shown and reuses the returned dialog
        // afterwards; an unknown ID gets an empty Dialog.
        Dialog dialog = new Dialog(this);
		if (id == DIALOG_ID_SET_ALL_NO_DISP) {
			// 全て非表示にするダイアログ
			setAllNoDispDialog(dialog);
		} else if (id == DIALOG_ID_SAIYUSEN) {
			// 最優先機能のONとOFFを選択
			setSaiyusenDialog(dialog);
		} else if (id == DIALOG_ID_SELECT_SAIYUSEN) {
			// 最優先表示するメモを選択
			setSelectSaiyusenDialog(dialog);
		}
        return dialog;
    }

	/**
	 * Lists every memo summary from Dao; tapping one turns the feature on, stores that memo's
	 * number, updates this screen and closes the dialog.
	 */
	private void setSelectSaiyusenDialog(final Dialog dialog) {
		dialog.setContentView(R.layout.dialog_select_saiyusen);
        dialog.setTitle(R.string.select_memo);
        
        //リストボックス
        List<SheetInfo> summaryList = Dao.getSummaryList(this);
        // Rows are drawn by SelectSaiyusenListAdapter below, one per SheetInfo.
        final ListAdapter adapter = new SelectSaiyusenListAdapter(this, summaryList);
        final ListView lv = (ListView)dialog.findViewById(R.id.lv);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//選択されたメモを最優先表示するように設定
				//ON OFFの設定
				Dao.saveInfo(SettingActivity.this, Dao.SAVE_KEY_SAIYUSEN_ON_OFF, Dao.SAIYUSEN_ON);
				//メモの設定
				SheetInfo si = (SheetInfo)parent.getItemAtPosition(position);
				int seqNum = si.seqNum;
				
				String seqNumTxt = String.valueOf(seqNum);
				// Stored as text; setSaiyusenInfo parses it back to an int.
				Dao.saveInfo(SettingActivity.this, Dao.SAVE_KEY_SAIYUSEN_SEQ_NUM, seqNumTxt); 
				
				// Updates saiyusenSeqNum and the shown summary without waiting for onResume.
				setSaiyusenInfo(seqNumTxt);
				
				// 選択されたメモ表示
				final TextView tvSaiyusenMemo = (TextView)findViewById(R.id.tv_saiyusen_memo); 
				final Button btnSelectSaiyusen = (Button)findViewById(R.id.btn_saiyusen_sentaku);
				// Shown without checking, since a selection has just stored the ON state.
				tvSaiyusenMemo.setVisibility(View.VISIBLE);
				btnSelectSaiyusen.setVisibility(View.VISIBLE);
				//ボタンのテキスト変更
				setSaiyusenBtnTxt();
				//ダイアログ閉じる
				dialog.dismiss();
			}
		});
	}

	/**
	 * An empty string means no memo is stored, so saiyusenSeqNum and the shown text keep their
	 * values; otherwise the number is parsed and that sheet's summary is shown.
	 */
	private void setSaiyusenInfo(String seqNumTxt) {
		if (!seqNumTxt.equals("")) {
			//最優先のSheetInfoを取得
			saiyusenSeqNum = Integer.parseInt(seqNumTxt);
			SheetInfo saiyusenInfo = Dao.getSheet(this, saiyusenSeqNum);
			//メモ内容をセットする
			TextView tvSaiyusenMemo = (TextView)findViewById(R.id.tv_saiyusen_memo); 
			tvSaiyusenMemo.setText(saiyusenInfo.summary);		
		}
	}

	/**
	 * ON stores nothing itself: it opens the memo selection dialog, and ON is stored only once a
	 * memo is picked there. OFF stores OFF at once and hides the memo views, leaving the stored
	 * memo number in place.
	 */
	private void setSaiyusenDialog(final Dialog dialog) {
		dialog.setContentView(R.layout.dialog_saiyusen);
        dialog.setTitle(R.string.saiyusen_kinou);
        
        Button btnOn = (Button) dialog.findViewById(R.id.btn_on);
        btnOn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//メモ選択ダイアログを出してDialog閉じる
				showDialog(DIALOG_ID_SELECT_SAIYUSEN);
				dialog.dismiss();
			}
		});
        Button btnOff = (Button) dialog.findViewById(R.id.btn_off);
        btnOff.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//選択後表示変更
				Dao.saveInfo(SettingActivity.this, Dao.SAVE_KEY_SAIYUSEN_ON_OFF, Dao.SAIYUSEN_OFF);
		        final TextView tvSaiyusenMemo = (TextView)findViewById(R.id.tv_saiyusen_memo); 
		        final Button btnSelectSaiyusen = (Button)findViewById(R.id.btn_saiyusen_sentaku);
				tvSaiyusenMemo.setVisibility(View.GONE);
				btnSelectSaiyusen.setVisibility(View.GONE);
				setSaiyusenBtnTxt();
				//ダイアログ閉じる
				dialog.dismiss();
			}
		});
	}

	/**
	 * After Dao.setAllNoDisp, setResult(Util.RESULT_CODE_RELOAD) makes the calling screen reload
	 * its list.
	 */
	private void setAllNoDispDialog(final Dialog dialog) {
		dialog.setContentView(R.layout.dialog_set_all_no_display);
        dialog.setTitle(getString(R.string.dialog_title_all_not_disp));
        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Applies to every memo at once; the Toast confirms it once Dao.setAllNoDisp
				// returns.
				Dao.setAllNoDisp(SettingActivity.this);
				// 親Activityを更新
				setResult(Util.RESULT_CODE_RELOAD);
				Toast.makeText(SettingActivity.this, R.string.set_done, Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}
		});
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the dialog without storing anything.
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * タップ時のフィードバック（背景色を一時的に変える）
	 */
	private void tapReact(final TextView tv) {
		//色変更
		tv.setBackgroundColor(BG_COLOR_TAPPED_TV_SAIYUSEN);
		
		//元に戻す
		final Timer timer = new Timer();
		// After 300 ms the Timer thread cancels its own Timer, so no further tasks run, and posts
		// the colour restore to the main-thread handler.
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				handler.post(new Runnable() {
					public void run() {
						tv.setBackgroundColor(BG_COLOR_TV_SAIYUSEN);
					}
				});
			}
		}, 300);	

	}
	
	/**
	 * Draws each memo as one row of select_saiyusen_list_row showing its summary.
	 */
	private class SelectSaiyusenListAdapter extends ArrayAdapter<SheetInfo>{
        private LayoutInflater mInflater;
        
		public SelectSaiyusenListAdapter(Context context,
				List<SheetInfo> objects) {
			// Resource ID 0 is passed because getView inflates each row itself.
			super(context, 0, objects);
	        this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
            // A recycled row view is reused; only a missing one is inflated.
            if (view == null) {
                view = mInflater.inflate(R.layout.select_saiyusen_list_row, null);
            }
            
            final TextView tvSummary = (TextView)view.findViewById(R.id.list_row_text_view_summary);

            SheetInfo item = getItem(position);
            if (item != null){
                String summary = item.summary;
                // A null summary is shown as empty text, so a reused row does not keep the
                // previous memo's text.
                tvSummary.setText(summary == null ? "" : summary);
            }
	        return view;
		}
	}
}
