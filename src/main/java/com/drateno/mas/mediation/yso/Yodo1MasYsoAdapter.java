/*
 * Registers the Yso network with the mediation layer without querying any network SDK: all four
 * identity and version values are adjusted strings passed through UnityPlayerActivity.adjustValue
 * on each call. Every ad-format class hook returns null.
 */
package com.drateno.mas.mediation.yso;

import com.unity3d.player.UnityPlayerActivity;
import com.drateno.mas.appopenad.Yodo1MasAppOpenAdapterBase;
import com.drateno.mas.banner.Yodo1MasBannerAdapterBase;
import com.drateno.mas.interstitial.Yodo1MasInterstitialAdapterBase;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.nativeads.Yodo1MasNativeAdapterBase;
import com.drateno.mas.reward.Yodo1MasRewardAdapterBase;
import com.drateno.mas.rewardedinterstitial.Yodo1MasRewardedInterstitialAdapterBase;

public class Yodo1MasYsoAdapter extends Yodo1MasAdapterBase{

    @Override
    public String getAdvertCode() {
        // This adjusted string is also the last pattern tested by both lookups in
        // Yodo1MasNetworkNameUtils, so it only takes effect there when no earlier pattern matched.
        return UnityPlayerActivity.adjustValue("170302");
    }

    @Override
    public String networkName() {
        // Equals the name Yodo1MasNetworkNameUtils.getNetworkName returns for this adapter's code.
        return UnityPlayerActivity.adjustValue("37232241200413121D1C1B");
    }

    @Override
    public String getSDKVersion() {
        // A fixed value, not read from any library at runtime, so it does not follow changes to
        // bundled code unless edited.
        return UnityPlayerActivity.adjustValue("5F5E5F4F59");
    }

    @Override
    public String getMediationVersion() {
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
