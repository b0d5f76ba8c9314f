/*
 * Shows a Toast for a caller-chosen number of milliseconds instead of the platform's fixed
 * lengths. The factory methods build a LENGTH_LONG Toast and store the duration, and show() picks
 * a path from it. Up to 4000 ms, the object runs as an AsyncTask whose onPreExecute shows the
 * toast and whose doInBackground sleeps and then cancels it. Longer times post the object as a
 * Runnable, so run() re-shows the toast until a final posted task cancels it.
 */
package jp.co.lannenia.memo.toremember;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

public class CustomToast extends AsyncTask<String, Integer, Integer> implements Runnable{

	private Toast toast = null;
	private long duration = 0;
	/**
	 * new Handler() binds to the looper of the thread that builds the object, so the posted shows
	 * and cancel run on that thread.
	 */
	private Handler handler = new Handler();

	public static CustomToast makeText(Context context, int resId, long duration){
		CustomToast customToast = new CustomToast();
		customToast.toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
		customToast.duration = duration;
		return customToast;
	}

	public static CustomToast makeText(Context context, CharSequence text, long duration){
		CustomToast customToast = new CustomToast();
		customToast.toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		customToast.duration = duration;
		return customToast;
	}

	public void show() {
		// Above 4000 ms the toast is re-shown every 1000 ms and cancelled at the end; e.g. 6500
		// posts shows at 0 through 6000, seven in all, and the cancel at 6500.
		if(duration > 4000) {
			for(int idx = 0; idx < duration; idx += 1000) {
				handler.postDelayed(this, idx);
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					toast.cancel();
				}
			}, duration);
		} else {
			// An AsyncTask instance executes only once, so this short path works a single time per
			// CustomToast.
			super.execute();
		}
	}

	@Override
	protected Integer doInBackground(String... params) {
		try {
			Thread.sleep(duration);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		toast.cancel();
		return 0;
	}

	@Override
	protected void onPreExecute() {
		toast.show();
	}

	@Override
	protected void onPostExecute(final Integer result) {
	}
	
	@Override
	public void run() {
		toast.show();
	}
}
