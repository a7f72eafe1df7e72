/*
 * Registers the TaurusX network with the mediation layer through the Yodo1MasAdapterBase hooks.
 * The code, display name and adapter version are kept as adjusted strings and passed through
 * UnityPlayerActivity.adjustValue on each call, while the SDK version is read from TaurusXAds. All
 * six ad-format class hooks return null.
 */
package com.drateno.mas.mediation.taurusx;

import com.taurusx.tax.api.TaurusXAds;
import com.unity3d.player.UnityPlayerActivity;
import com.drateno.mas.appopenad.Yodo1MasAppOpenAdapterBase;
import com.drateno.mas.banner.Yodo1MasBannerAdapterBase;
import com.drateno.mas.interstitial.Yodo1MasInterstitialAdapterBase;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.nativeads.Yodo1MasNativeAdapterBase;
import com.drateno.mas.reward.Yodo1MasRewardAdapterBase;
import com.drateno.mas.rewardedinterstitial.Yodo1MasRewardedInterstitialAdapterBase;

public class Yodo1MasTaurusXAdapter extends Yodo1MasAdapterBase {

    @Override
    public String getAdvertCode() {
        // The same adjusted string appears as both pattern and result in
        // Yodo1MasNetworkNameUtils.getNetworkCode, so the two must be kept in step if either is
        // changed.
        return UnityPlayerActivity.adjustValue("1A1118131B121F");
    }

    @Override
    public String networkName() {
        // Same adjusted string that Yodo1MasNetworkNameUtils.getNetworkName returns for this
        // network's pattern.
        return UnityPlayerActivity.adjustValue("3A1118131B123F");
    }

    @Override
    public String getSDKVersion() {
        // Read from the linked TaurusX library at call time.
        return TaurusXAds.getSdkVersion();
    }

    @Override
    public String getMediationVersion() {
        // Identical adjusted string to the Yso adapter's mediation version, so both adapters
        // report the same value.
        return UnityPlayerActivity.adjustValue("5A5E5C544050");
    }

    @Override
    public Class<? extends Yodo1MasInterstitialAdapterBase> interstitialAdapterClass() {
        return null;
    }

    @Override
    public Class<? extends Yodo1MasBannerAdapterBase> bannerAdapterClass() {
        return null;
    }

    @Override
    public Class<? extends Yodo1MasRewardAdapterBase> rewardAdapterClass() {
        return null;
    }

    @Override
    public Class<? extends Yodo1MasRewardedInterstitialAdapterBase> rewardedInterstitialAdapterClass() {
        return null;
    }

    @Override
    public Class<? extends Yodo1MasAppOpenAdapterBase> appOpenAdapterClass() {
        return null;
    }

    @Override
    public Class<? extends Yodo1MasNativeAdapterBase> nativeAdapterClass() {
        return null;
    }
}
