// Stand-in for the Unity Ads SDK's initialisation listener: ad services are not rebuilt here.
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
