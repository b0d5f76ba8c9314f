/*
 * Runs as a foreground service that reacts to the user unlocking the device. onCreate registers an
 * UnlockReciever2 for ACTION_USER_PRESENT and promotes the service to the foreground with a
 * notification; onDestroy unregisters that same receiver. getDispSeqNum picks which entry to show:
 * the stored Saiyusen seq number when that mode is on, or else a random one from the
 * not-remembered list.
 */
package jp.co.lannenia.memo.toremember;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import java.util.List;

public class UnLockService  extends Service {
	private Handler handler = new Handler(); 
	private UnlockReciever2 unlockReciever;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);    	
		unlockReciever = new UnlockReciever2();
		// Registered at runtime, so unlock broadcasts reach it only while this service lives.
		registerReceiver(unlockReciever, intentFilter);
		
		startForegroundToDispToast();
	}	

	
	private void startForegroundToDispToast(){				
		String channelName = getString(R.string.notification_title_ready_to_disp);
		final NotificationManager manager = ( NotificationManager )getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);    
		// NotificationChannel needs API 26 or later; the builder below uses the same channel id.
		NotificationChannel channel = new NotificationChannel("memotoremember_channel_id", channelName, NotificationManager.IMPORTANCE_DEFAULT);
		
		if (manager != null) {
		    manager.createNotificationChannel(channel);
	
		    Notification notification = new Notification.Builder(getApplicationContext(), "memotoremember_channel_id")
		        .setContentTitle(channelName)
		        .setSmallIcon(R.drawable.icon72)
		        .setContentText(getString(R.string.notification_text_how_to_hide))
		        .build();
		    // Id 1 names the ongoing notification; if manager is null the service is never put in
		    // the foreground.
		    startForeground(1, notification);
		}  
	}									        
	
	private class UnLockReciever extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String timeTextInSettings = Dao.loadInfo(context, Dao.SAVE_KEY_TOAST_DISP_TIME_IN_LONG);
			// An empty stored value counts as time 0, so the toast is not held back.
			long timeInSettings = timeTextInSettings.equals("") ? 0 : Long.valueOf(timeTextInSettings);
			long now = Util.getNowInLong();
			
			if(now < timeInSettings) return;
			
			// Holds off further toasts for 2000 ms from now, so quick repeated unlocks show only
			// one.
			Dao.saveInfo(context, Dao.SAVE_KEY_TOAST_DISP_TIME_IN_LONG, String.valueOf(now + 2000));
						
			int dispSeqNum = getDispSeqNum(context);
			if(dispSeqNum == -1){
				return;
			}
			
			DispToastInfo dispToastInfo = Util.getDispToastInfo(context, dispSeqNum);			
			Util.showToast(context, dispToastInfo, handler);
		}
	}
		
	public int getDispSeqNum(Context context){
		if(Util.isSaiyusenOn(context)){
			return Integer.parseInt(Dao.loadInfo(context, Dao.SAVE_KEY_SAIYUSEN_SEQ_NUM));
		}
		else{
			List<Integer> seqNumListNotRemember = Dao.getSeqNumListNotRemember(context);			
			if(seqNumListNotRemember.size() == 0) return -1;
			
			float randomNum = Util.getRandom4();
						
			//0<=randomNum<10000に収束せよ。
			float randomNumNormal = randomNum / 10000;
			
			int size = seqNumListNotRemember.size();
			
			// Scales to an index, e.g. size 4 and randomNum 6000 give 0.6, then 2.4, truncated to
			// 2; the clamps keep any stray value within 0..size-1.
			int idx = (int)(size * randomNumNormal);						
			if(idx >= size) idx = size - 1;
			if(idx < 0) idx = 0;
					
			return seqNumListNotRemember.get(idx);
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY has the system recreate the service after killing it.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {     
		unregisterReceiver(unlockReciever);
		super.onDestroy();
	}
}
