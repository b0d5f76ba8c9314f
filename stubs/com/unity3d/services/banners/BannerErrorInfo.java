// Stand-in for the Unity Ads SDK's banner error: ad services are not rebuilt here.
package com.unity3d.services.banners;

public class BannerErrorInfo {
    public BannerErrorInfo(String errorMessage) {
    }
}
