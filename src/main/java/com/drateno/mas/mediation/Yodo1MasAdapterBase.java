/*
 * A network adapter: names its network and versions, and gives the class of its adapter for each
 * ad format, or null where the network serves none.
 */
package com.drateno.mas.mediation;

import com.drateno.mas.appopenad.Yodo1MasAppOpenAdapterBase;
import com.drateno.mas.banner.Yodo1MasBannerAdapterBase;
import com.drateno.mas.interstitial.Yodo1MasInterstitialAdapterBase;
import com.drateno.mas.nativeads.Yodo1MasNativeAdapterBase;
import com.drateno.mas.reward.Yodo1MasRewardAdapterBase;
import com.drateno.mas.rewardedinterstitial.Yodo1MasRewardedInterstitialAdapterBase;

public abstract class Yodo1MasAdapterBase {

    public abstract String getAdvertCode();

    public abstract String networkName();

    public abstract String getSDKVersion();

    public abstract String getMediationVersion();

    public abstract Class<? extends Yodo1MasInterstitialAdapterBase> interstitialAdapterClass();

    public abstract Class<? extends Yodo1MasBannerAdapterBase> bannerAdapterClass();

    public abstract Class<? extends Yodo1MasRewardAdapterBase> rewardAdapterClass();

    public abstract Class<? extends Yodo1MasRewardedInterstitialAdapterBase> rewardedInterstitialAdapterClass();

    public abstract Class<? extends Yodo1MasAppOpenAdapterBase> appOpenAdapterClass();

    public abstract Class<? extends Yodo1MasNativeAdapterBase> nativeAdapterClass();

    /**
     * One ad unit of the network; each gives one format adapter.
     */
    public static class AdId {
        public final String adUnitId;

        public AdId(String adUnitId) {
            this.adUnitId = adUnitId;
        }
    }
}
