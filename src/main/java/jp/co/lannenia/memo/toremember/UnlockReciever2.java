/*
 * Handles the unlock broadcast: without overlay permission it does nothing, otherwise it hands a
 * new MyOriginalToastManager the job of showing the toast. mukashiNoProcess and getDispSeqNum form
 * a direct path that checks a stored wait time, picks an entry and shows it through
 * Util.showToast.
 */
package jp.co.lannenia.memo.toremember;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.List;

public class UnlockReciever2 extends BroadcastReceiver {
	private MyOriginalToastManager myOriginalToastManager;
	
	@Override
	public void onReceive(Context context, Intent intent) {
        if(!Util.isOverLayPermission(context)){
        	return;
        }
        
	    // A new manager is built on each broadcast; the field keeps only the latest.
	    myOriginalToastManager = new MyOriginalToastManager(context);
		myOriginalToastManager.startToast(this);
	}
	
	private void mukashiNoProcess(Context context){
		String timeTextInSettings = Dao.loadInfo(context, Dao.SAVE_KEY_TOAST_DISP_TIME_IN_LONG);
		long timeInSettings = timeTextInSettings.equals("") ? 0 : Long.valueOf(timeTextInSettings);
		long now = Util.getNowInLong();
		
		if(now < timeInSettings) return;
		
		int dispSeqNum = getDispSeqNum(context);
		if(dispSeqNum == -1){
			return;
		}
		
		DispToastInfo dispToastInfo = Util.getDispToastInfo(context, dispSeqNum);
		
		// The wait spans the toast's full length plus one second, e.g. 5 seconds total gives 6000
		// ms.
		long timeToDisp = (dispToastInfo.getTotalToastSeconds() + 1) * 1000; 

		Dao.saveInfo(context, Dao.SAVE_KEY_TOAST_DISP_TIME_IN_LONG, String.valueOf(now + timeToDisp));
					
		Util.showToast(context, dispToastInfo, new Handler());
	}
	
	public int getDispSeqNum(Context context){
		if(Util.isSaiyusenOn(context)){
			return Integer.parseInt(Dao.loadInfo(context, Dao.SAVE_KEY_SAIYUSEN_SEQ_NUM));
		}
		else{
			List<Integer> seqNumListNotRemember = Dao.getSeqNumListNotRemember(context);			
			// Returns -1 for an empty list, which the caller treats as nothing to show.
			if(seqNumListNotRemember.size() == 0) return -1;
			
			float randomNum = Util.getRandom4();
						
			//0<=randomNum<10000に収束せよ。
			float randomNumNormal = randomNum / 10000;
			
			int size = seqNumListNotRemember.size();
			
			int idx = (int)(size * randomNumNormal);						
			if(idx >= size) idx = size - 1;
			if(idx < 0) idx = 0;
					
			return seqNumListNotRemember.get(idx);
		}
	}
}
