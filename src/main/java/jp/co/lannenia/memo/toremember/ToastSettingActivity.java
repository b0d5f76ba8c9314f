/*
 * Lets the user tune a preview toast's text, text size, screen position, two margins and padding,
 * with each change kept in a field and pushed straight to a MyOriginalToastManager preview.
 * onCreate builds the two managers, then initProcess loads the stored values through loadDatas
 * before attaching any listener, so that first setText and setChecked fire no handlers. Each step
 * button adds a fixed amount to one field, clamps it, updates the matching label and then the
 * preview. onPause writes every field back through DataManagerForMyToast and stops the preview,
 * and onResume shows it again. resetAllSettings stores the defaults and reloads them the same way.
 */
package jp.co.lannenia.memo.toremember;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import jp.co.lannenia.memo.toremember.dialog.ResetToastSettingDialogFragment;

public class ToastSettingActivity extends Activity {       
	/**
	 * Reads and writes the stored settings; created in onCreate before initProcess needs it.
	 */
	private DataManagerForMyToast dataManagerForMyToast;
	private MyOriginalToastManager myOriginalToastManager;
	
	/**
	 * Working copies of the settings: filled by loadDatas, changed by the listeners, written back
	 * in onPause.
	 */
	private int textSize;
	private int pos;
	private int margin;
	private int rlMargin;
	private int padding;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toast_setting);
		
		dataManagerForMyToast = new DataManagerForMyToast(this);
		myOriginalToastManager = new MyOriginalToastManager(this);
		
		initProcess();
	}
	
	private void initProcess(){
		loadDatas();
		
		((EditText) findViewById(R.id.et_toast_test)).addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {				
				// Runs on every edit, including the setText in loadDatas once this watcher is
				// attached (as during resetAllSettings), so the preview text follows the field.
				myOriginalToastManager.setText(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}			
		});
		
		// Four buttons with steps -5, -1, +1 and +5 all change the one textSize field, so presses
		// add up, e.g. +5 then -1 moves 12 to 16.
		setBtnTxtSizeOnClickListener(-5, R.id.btn_size_of_text_minus_minus_minus);
		setBtnTxtSizeOnClickListener(-1, R.id.btn_size_of_text_minus);
		setBtnTxtSizeOnClickListener(+1, R.id.btn_size_of_text_plus);
		setBtnTxtSizeOnClickListener(+5, R.id.btn_size_of_text_plus_plus_plus);
		
		// position index: 0 = top, 1 = center, 2 = bottom
		setRdoBtnPosOnCheckedChangeListener(0, R.id.rdobtn_disp_pos_top);
		setRdoBtnPosOnCheckedChangeListener(1, R.id.rdobtn_disp_pos_center);
		setRdoBtnPosOnCheckedChangeListener(2, R.id.rdobtn_disp_pos_bottom);
		
		setBtnMarginOnClickListener(-5, R.id.btn_margin_of_disp_minus_minus_minus);
		setBtnMarginOnClickListener(-1, R.id.btn_margin_of_disp_minus);
		setBtnMarginOnClickListener(+1, R.id.btn_margin_of_disp_plus);
		setBtnMarginOnClickListener(+5, R.id.btn_margin_of_disp_plus_plus_plus);
		
		setBtnRlMarginOnClickListener(-5, R.id.btn_rl_margin_of_disp_minus_minus_minus);
		setBtnRlMarginOnClickListener(-1, R.id.btn_rl_margin_of_disp_minus);
		setBtnRlMarginOnClickListener(+1, R.id.btn_rl_margin_of_disp_plus);
		setBtnRlMarginOnClickListener(+5, R.id.btn_rl_margin_of_disp_plus_plus_plus);
		
		setBtnPaddingOnClickListener(-5, R.id.btn_padding_of_disp_minus_minus_minus);
		setBtnPaddingOnClickListener(-1, R.id.btn_padding_of_disp_minus);
		setBtnPaddingOnClickListener(+1, R.id.btn_padding_of_disp_plus);
		setBtnPaddingOnClickListener(+5, R.id.btn_padding_of_disp_plus_plus_plus);
		
		((Button) findViewById(R.id.btn_reset_all_toast_setting)).setOnClickListener(new View.OnClickListener(){					
			@Override
			public void onClick(View v) {								
				ResetToastSettingDialogFragment dialogFragment = new ResetToastSettingDialogFragment();								
				// Only shows the dialog under this tag; the defaults are applied later, when
				// resetAllSettings runs.
				dialogFragment.show(getFragmentManager(), "reset_toast_setting");	
			}			
		});
		
		// Shows the preview only after the fields and all listeners are set.
		myOriginalToastManager.dispToast();
	}
	
	private void loadDatas(){		
		EditText editText = ((EditText) findViewById(R.id.et_toast_test));
		String loadText = dataManagerForMyToast.getToastTestText();
		editText.setText(loadText);
		// Set directly because on the first call, from initProcess, the watcher is not attached
		// yet.
		myOriginalToastManager.setText(loadText);
		
		textSize = dataManagerForMyToast.getTextSize();
		((TextView) findViewById(R.id.tv_size_of_text)).setText(String.valueOf(textSize));
		
		pos = dataManagerForMyToast.getPosition();
		
		CompoundButton compoundButton = null;
		// A stored index outside 0..2 checks the top button, e.g. 5 shows top selected.
		switch(pos){
		case 0: compoundButton = (CompoundButton) findViewById(R.id.rdobtn_disp_pos_top); break;
		case 1: compoundButton = (CompoundButton) findViewById(R.id.rdobtn_disp_pos_center); break;
		case 2: compoundButton = (CompoundButton) findViewById(R.id.rdobtn_disp_pos_bottom); break;
		default: compoundButton = (CompoundButton) findViewById(R.id.rdobtn_disp_pos_top); break;
		}
		// When reached from resetAllSettings the position listeners are attached, so a change in
		// check state also runs their handler, updating pos and the preview.
		compoundButton.setChecked(true);
		
		margin = dataManagerForMyToast.getMargin();
		((TextView) findViewById(R.id.tv_margin)).setText(String.valueOf(margin));
		
		rlMargin = dataManagerForMyToast.getRlMargin();
		((TextView) findViewById(R.id.tv_rl_margin)).setText(String.valueOf(rlMargin));
		
		padding =  dataManagerForMyToast.getPadding();
		((TextView) findViewById(R.id.tv_padding)).setText(String.valueOf(padding));
	}
	
	private void setBtnPaddingOnClickListener(final int changeVal, int buttonId){		
		Button btn = (Button) findViewById(buttonId);		
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Padding floors at 0 with no upper bound, e.g. 3 with a -5 press gives -2, stored
				// as 0.
				padding += changeVal;
				if(padding < 0){
					padding = 0;
				}
				
				((TextView)findViewById(R.id.tv_padding)).setText(String.valueOf(padding));
			
				myOriginalToastManager.setPadding(padding);
			}
		});
	}
	
	private void setBtnRlMarginOnClickListener(final int changeVal, int buttonId){		
		Button btn = (Button) findViewById(buttonId);		
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Floors at 0 like padding; pos and margin are sent again because
				// setPositionAndMargin takes all three values together.
				rlMargin += changeVal;
				if(rlMargin < 0){
					rlMargin = 0;
				}
				((TextView)findViewById(R.id.tv_rl_margin)).setText(String.valueOf(rlMargin));
			
				myOriginalToastManager.setPositionAndMargin(pos, margin, rlMargin);
			}
		});
	}
	
	private void setBtnMarginOnClickListener(final int changeVal, int buttonId){		
		Button btn = (Button) findViewById(buttonId);		
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Same floor at 0, e.g. 1 with -5 becomes 0; rlMargin and pos are resent
				// unchanged.
				margin += changeVal;
				if(margin < 0){
					margin = 0;
				}
				((TextView)findViewById(R.id.tv_margin)).setText(String.valueOf(margin));
			
				myOriginalToastManager.setPositionAndMargin(pos, margin, rlMargin);
			}
		});
	}
	
	private void setBtnTxtSizeOnClickListener(final int changeVal, int buttonId){		
		Button btn = (Button) findViewById(buttonId);		
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Text size floors at 1 rather than 0, e.g. 2 with a -5 press gives 1.
				textSize += changeVal;
				if(textSize < 1){
					textSize = 1;
				}

				((TextView)findViewById(R.id.tv_size_of_text)).setText(String.valueOf(textSize));
			
				myOriginalToastManager.setTextSize(textSize);
			}
		});
	}
	
	private void setRdoBtnPosOnCheckedChangeListener(final int posIdx, int radioButtonId){
		RadioButton radioButton = (RadioButton) findViewById(radioButtonId);		
		radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking is ignored, so only the newly selected index is applied.
				if(!isChecked){
					return;
				}
				
				pos = posIdx;							
								
				myOriginalToastManager.setPositionAndMargin(pos, margin, rlMargin);
			}		
		});
	}
	
	/**
	 * Writes the defaults to storage first; loadDatas then reads them back into the fields and
	 * labels, and the three calls after it push size, padding and layout to the preview, since
	 * loadDatas itself only sends the text.
	 */
	public void resetAllSettings(){
		String toastTestTextDefault = dataManagerForMyToast.toastTestTextDefault;		
		dataManagerForMyToast.setToastTestText(toastTestTextDefault);
		
		dataManagerForMyToast.setTextSize(dataManagerForMyToast.textSizeDefault);
		dataManagerForMyToast.setPosition(dataManagerForMyToast.posIdxDefault);
		dataManagerForMyToast.setMargin(dataManagerForMyToast.marginDefault);
		dataManagerForMyToast.setRlMargin(dataManagerForMyToast.marginDefault);
		dataManagerForMyToast.setPadding(dataManagerForMyToast.paddingDefault);
		
		loadDatas();
		myOriginalToastManager.setTextSize(textSize);		
		myOriginalToastManager.setPadding(padding);
		myOriginalToastManager.setPositionAndMargin(pos, margin, rlMargin);		
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// The text is read from the field because no member holds it; the other settings come from
		// the fields kept by the listeners.
		String editTextToastText = ((EditText) findViewById(R.id.et_toast_test)).getText().toString();				
		dataManagerForMyToast.setToastTestText(editTextToastText);
		dataManagerForMyToast.setTextSize(textSize);
		dataManagerForMyToast.setPosition(pos);
		dataManagerForMyToast.setMargin(margin);
		dataManagerForMyToast.setRlMargin(rlMargin);
		dataManagerForMyToast.setPadding(padding);
		
		// Pairs with onResume, which shows the preview and starts the setting mode again.
		if(myOriginalToastManager != null){
			myOriginalToastManager.hideToast();
			myOriginalToastManager.finishPreviewForSettingMode();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(myOriginalToastManager != null){
			myOriginalToastManager.dispToast();
			myOriginalToastManager.startPreviewForSettingMode();
		}
	}
}
