// Stand-in for the AdMob SDK's banner view: ad services are not rebuilt here. It is an empty
// FrameLayout that a layout can hold; loadAd fetches nothing, as there is no ad network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
