/*
 * Describes the PubMatic OpenWrap network to the mediation layer by overriding the identity and
 * version hooks of Yodo1MasAdapterBase. The code string, display name and adapter version are
 * plain literals, while the SDK version is read from OpenWrapSDK. Every ad-format class hook
 * returns null, so no format is bound to a class here.
 */
package com.drateno.mas.mediation.pubmatic;

import com.pubmatic.sdk.common.OpenWrapSDK;
import com.drateno.mas.appopenad.Yodo1MasAppOpenAdapterBase;
import com.drateno.mas.banner.Yodo1MasBannerAdapterBase;
import com.drateno.mas.interstitial.Yodo1MasInterstitialAdapterBase;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.nativeads.Yodo1MasNativeAdapterBase;
import com.drateno.mas.reward.Yodo1MasRewardAdapterBase;
import com.drateno.mas.rewardedinterstitial.Yodo1MasRewardedInterstitialAdapterBase;

public class Yodo1MasPubMaticAdapter extends Yodo1MasAdapterBase {

    @Override
    public String getAdvertCode() {
        return "pubmatic";
    }

    @Override
    public String networkName() {
        return "PubMatic";
    }

    @Override
    public String getSDKVersion() {
        // Queried at call time, so it reports whichever OpenWrap SDK is linked into the build
        // instead of a stored value.
        return OpenWrapSDK.getVersion();
    }

    @Override
    public String getMediationVersion() {
        // A fixed literal, separate from the SDK version above, so changing the bundled SDK does
        // not change it; it must be edited by hand.
        return "4.15.1";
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
