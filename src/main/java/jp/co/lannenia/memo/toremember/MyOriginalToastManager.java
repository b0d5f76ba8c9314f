/*
 * Shows a list of text messages one at a time in a full-screen overlay window; each fades in,
 * stays for its own time, then fades out. A background thread walks the list and waits on the
 * clock and on a visibility flag. All view changes are posted through a Handler to the thread that
 * built the manager. The overlay view is inflated and added to the WindowManager once, in the
 * constructor, then only shown, hidden and restyled by the setters and the setting-mode preview. A
 * busy flag stops a second list from starting while one is running.
 */
package jp.co.lannenia.memo.toremember;

import android.app.Service;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class MyOriginalToastManager {
    private Context ctx;

    private View myToastRoot;
    /**
     * Handler() binds to the Looper of the constructing thread, so the manager must be built on a
     * thread with a Looper, normally the main thread, for the posted view updates to run there.
     */
    private Handler handler = new Handler();
    private DataManagerForMyToast dataManagerForMyToast;

    /**
     * Set by startToast before the worker starts and cleared only when the worker has gone through
     * the whole list; while it is true, further startToast calls return at once.
     */
    private volatile boolean isDisplayingToast;
    private long tenmetsuTime;
    /**
     * Raised by the worker before it posts the fade-out and cleared by the fade-out's end
     * callback; the worker waits on it so the next message starts only after the view is gone.
     */
    private volatile boolean toastVisibleFlg = false;

    /**
     * Loop condition of the preview thread; finishPreviewForSettingMode clears it and the thread
     * stops within about 100 ms.
     */
    private volatile boolean isSettingMode = false;

    public MyOriginalToastManager(Context ctx){
        this.ctx = ctx;

        dataManagerForMyToast = new DataManagerForMyToast(ctx);

        // The view is attached here, so every later method can rely on myToastRoot being non-null.
        prepareMyToastRoot();
    }

    public void startToast(UnlockReciever2 ur2){
        if(isDisplayingToast){
            return;
        }

        int dispSeqNum = ur2.getDispSeqNum(ctx);
        // -1 means there is nothing to show; the sheet must also still exist before the busy flag
        // is set, so a missing sheet leaves the manager free.
        if(dispSeqNum != -1 && Dao.existSheet(ctx, dispSeqNum)){
            isDisplayingToast = true;
            startToastThread(Util.getDispToastInfo(ctx, dispSeqNum));
        }

    }



    /**
     * Runs on a new thread because dispMyToast blocks for each message's full display time;
     * messages are shown in list order. This method does not set isDisplayingToast itself.
     */
    public void startToastThread(final DispToastInfo dispToastInfo){
        new Thread(new Runnable() {
            @Override
            public void run() {
                int defaultDispTime = Dao.getDefaultDispTime(ctx);

                List<String> dispStrList = dispToastInfo.dispStrList;
                List<ToastSecondsInfo> toastSecondsList = dispToastInfo.toastSecondsList;

                for(int i=0; i<dispStrList.size(); i++) {
                    String dispStr = dispStrList.get(i);
                    // The i-th time comes from Util.getToastSeconds, with the Dao default passed
                    // as fallback; seconds become ms, for example 3 s gives 3000 ms.
                    long milliSecondsToDisp = Util.getToastSeconds(toastSecondsList, i, defaultDispTime) * 1000;
                    dispMyToast(dispStr, milliSecondsToDisp);
                }

                isDisplayingToast = false;
            }
        }).start();

    }


    /**
     * Blocks the calling thread: it posts the fade-in, waits, posts the fade-out, then waits until
     * the end callback hides the view. It must not run on the handler's thread, because the waits
     * would stall the posted animations.
     */
    private void dispMyToast(final String dispStr, long milliSecondsToDisp){
        handler.post(new Runnable() {
            @Override
            public void run() {

                myToastRoot.setVisibility(View.VISIBLE);

                TextView tvToast = (TextView) myToastRoot.findViewById(R.id.tv_toast);
                tvToast.setText(dispStr);

                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setDuration(500);
                tvToast.startAnimation(alphaAnimation);

            }
        });


        // フェードアウト時間 (500ms) 分を差し引いて待つ
        long finishTime = System.currentTimeMillis() + milliSecondsToDisp - 500;
        // Example: a 3000 ms display gives finishTime = now + 2500, so the fade-out starts about
        // 2.5 s in and ends near 3 s. Times of 500 ms or less skip the wait.
        while(System.currentTimeMillis() < finishTime){   // memo: 0.1秒単位しか指定できないけど気にしない
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // 何もしない
            }
        }

        // Set before posting, so the wait loop below cannot see a stale false before this fade-out
        // has even started.
        toastVisibleFlg = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                final TextView tvToast = (TextView) myToastRoot.findViewById(R.id.tv_toast);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(500);
                tvToast.startAnimation(alphaAnimation);

                // The listener is set in the same posted runnable, before the next frame draws the
                // animation, so onAnimationEnd is still delivered.
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Hides the whole overlay and releases the worker's wait loop below.
                        myToastRoot.setVisibility(View.GONE);
                        toastVisibleFlg = false;
                    }
                });

            }
        });

        // Returns once onAnimationEnd has cleared the flag, about 500 ms after the fade-out was
        // posted.
        while (toastVisibleFlg){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {

            }
        }

    }

    //================================================================================
    // ここから先はWindowManager 関連
    // ================================================================================

    private void prepareMyToastRoot(){
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // WindowManager のパラメータ
        int windowParamType;
        int windowParamFlag;
        // From API 26 overlays must use TYPE_APPLICATION_OVERLAY; older versions use TYPE_TOAST.
        // Both flag sets include FLAG_NOT_TOUCHABLE, so touches pass through the full-screen
        // window to whatever is underneath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            windowParamType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            windowParamFlag = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        } else {
            windowParamType = WindowManager.LayoutParams.TYPE_TOAST;
            windowParamFlag = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }

        WindowManager.LayoutParams wmp =
                new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,                    // 幅と高さを画面全体にする
                        WindowManager.LayoutParams.MATCH_PARENT,
                        windowParamType,
                        windowParamFlag,
                        PixelFormat.TRANSLUCENT);


        WindowManager windowManager = (WindowManager) ctx.getSystemService(Service.WINDOW_SERVICE);

        // Inflated with no parent; the window manager holds it as a root view, hidden until a
        // message is shown.
        myToastRoot = inflater.inflate(R.layout.my_overlay_toast, null);
        myToastRoot.setVisibility(View.GONE);

        windowManager.addView(myToastRoot, wmp);

        TextView tvToast = (TextView) myToastRoot.findViewById(R.id.tv_toast);
        // The initial text size, position, margins and padding come from the saved settings in
        // DataManagerForMyToast.
        tvToast.setTextSize(dataManagerForMyToast.getTextSize());
        setPositionAndMargin(dataManagerForMyToast.getPosition(), dataManagerForMyToast.getMargin(), dataManagerForMyToast.getRlMargin());
        int padding = dataManagerForMyToast.getPadding();
        tvToast.setPadding(padding, padding, padding, padding);

    }


    /**
     * Position 0 pins the text to the top with margin as its top margin, 1 centres it with no
     * vertical margin, and 2 pins it to the bottom with margin as its bottom margin; rlMargin is
     * the left and right margin in all three. Any other value leaves all three rules removed and
     * the margins unchanged.
     */
    public void setPositionAndMargin(int position, int margin, int rlMargin){
        TextView tv = (TextView) myToastRoot.findViewById(R.id.tv_toast);
        RelativeLayout.LayoutParams rlParam = (RelativeLayout.LayoutParams) tv.getLayoutParams();
        // Clears the old rules first so that switching positions never leaves two vertical rules
        // active.
        rlParam.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlParam.removeRule(RelativeLayout.CENTER_IN_PARENT);
        rlParam.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        switch (position){
            case 0:
                rlParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                rlParam.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                rlParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                rlParam.setMargins(rlMargin, margin, rlMargin, 0);
                break;
            case 1:
                rlParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                rlParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                rlParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                rlParam.setMargins(rlMargin, 0, rlMargin, 0);
                break;
            case 2:
                rlParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                rlParam.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                rlParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                rlParam.setMargins(rlMargin, 0, rlMargin, margin);
                break;
        }

        // Setting the params again makes the view lay out with the new rules.
        tv.setLayoutParams(rlParam);
    }

    public void setText(String text){
        ((TextView) myToastRoot.findViewById(R.id.tv_toast)).setText(text);
    }


    /**
     * Changes visibility directly, so callers must be on the thread that owns the overlay view.
     */
    public void hideToast(){
        myToastRoot.setVisibility(View.GONE);
    }

    public void dispToast(){
        myToastRoot.setVisibility(View.VISIBLE);
    }

    public void setTextSize(int textSize){
        ((TextView) myToastRoot.findViewById(R.id.tv_toast)).setTextSize(textSize);
    }

    public void setPadding(int padding){
        ((TextView) myToastRoot.findViewById(R.id.tv_toast)).setPadding(padding,padding,padding,padding);
    }


    /**
     * The first fade cycle starts about 1 s after the call. The thread checks every 100 ms and,
     * once that time has passed, posts a 500 ms fade-out followed by a 500 ms fade-in. It does not
     * change visibility itself.
     */
    public void startPreviewForSettingMode(){
        tenmetsuTime = System.currentTimeMillis() + 1 * 1000;
        isSettingMode = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isSettingMode){
                    if(tenmetsuTime < System.currentTimeMillis()){

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                final TextView tv = (TextView) myToastRoot.findViewById(R.id.tv_toast);
                                AlphaAnimation alphaAnimationFadeOut = new AlphaAnimation(1, 0);
                                alphaAnimationFadeOut.setDuration(500);
                                tv.startAnimation(alphaAnimationFadeOut);
                                alphaAnimationFadeOut.setAnimationListener(new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        AlphaAnimation alphaAnimationFadeIn = new AlphaAnimation(0, 1);
                                        alphaAnimationFadeIn.setDuration(500);
                                        tv.startAnimation(alphaAnimationFadeIn);
                                    }
                                });
                            }
                        });

                        // The next cycle is 2 s later, so with 1 s of animation the text stays
                        // fully visible for about 1 s between cycles.
                        tenmetsuTime = System.currentTimeMillis() + 2 * 1000;
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // 何もしない
                    }
                }
            }
        }).start();

    }

    public void finishPreviewForSettingMode(){
        isSettingMode = false;
    }

}
