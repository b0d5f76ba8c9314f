// Stand-in for the Unity Ads SDK: ad services are not rebuilt here. There is no ad network, so
// initialisation always reports that it failed, and the app falls back to its AdMob banner.
package com.unity3d.ads;

import android.content.Context;

public class UnityAds {
    public enum UnityAdsInitializationError {
        INTERNAL_ERROR
    }

    public static void initialize(Context context, String gameId, boolean testMode,
            IUnityAdsInitializationListener listener) {
        listener.onInitializationFailed(UnityAdsInitializationError.INTERNAL_ERROR,
                "stand-in: no ad network");
    }
}
