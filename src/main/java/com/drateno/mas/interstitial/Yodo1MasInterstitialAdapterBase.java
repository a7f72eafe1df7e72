/*
 * Base of a network's interstitial ad adapter.
 */
package com.drateno.mas.interstitial;

import com.drateno.mas.ad.Yodo1MasAdAdapterBase;

public abstract class Yodo1MasInterstitialAdapterBase extends Yodo1MasAdAdapterBase {
}
