/*
 * Base of a network's banner ad adapter.
 */
package com.drateno.mas.banner;

import com.drateno.mas.ad.Yodo1MasAdAdapterBase;

public abstract class Yodo1MasBannerAdapterBase extends Yodo1MasAdAdapterBase {
}
