/*
 * Base of a network's rewarded ad adapter.
 */
package com.drateno.mas.reward;

import com.drateno.mas.ad.Yodo1MasAdAdapterBase;

public abstract class Yodo1MasRewardAdapterBase extends Yodo1MasAdAdapterBase {
}
