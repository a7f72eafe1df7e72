/*
 * Base of a network's native ad adapter.
 */
package com.drateno.mas.nativeads;

import com.drateno.mas.ad.Yodo1MasAdAdapterBase;

public abstract class Yodo1MasNativeAdapterBase extends Yodo1MasAdAdapterBase {
}
