/*
 * Base of a network's rewarded interstitial ad adapter.
 */
package com.drateno.mas.rewardedinterstitial;

import com.drateno.mas.ad.Yodo1MasAdAdapterBase;

public abstract class Yodo1MasRewardedInterstitialAdapterBase extends Yodo1MasAdAdapterBase {
}
