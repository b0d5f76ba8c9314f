/*
 * Restarts the unlock service that shows the toasts when its broadcast arrives, but only if the
 * app may currently draw overlays.
 */
package jp.co.lannenia.memo.toremember;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ResetReceiever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if(Util.isOverLayPermission(context)){
            // サービスを起動するだけ
            Util.startUnlockServiceToDispToast(context);
        }

    }
}
