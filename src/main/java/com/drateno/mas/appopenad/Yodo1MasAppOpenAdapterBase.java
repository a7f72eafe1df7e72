/*
 * Base of a network's app open ad adapter.
 */
package com.drateno.mas.appopenad;

import com.drateno.mas.ad.Yodo1MasAdAdapterBase;

public abstract class Yodo1MasAppOpenAdapterBase extends Yodo1MasAdAdapterBase {
}
