/*
 * Base of a network format adapter: the load session it answers for, its network code and the
 * result of its last request. A network's adapter gives its bid price and ad unit, and passes win,
 * loss and destroy on to its SDK by overriding the hooks below.
 */
package com.drateno.mas.ad;

import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;

public abstract class Yodo1MasAdAdapterBase {

    public String adSessionId;
    public String advertCode;
    public Yodo1MasAdRequestResultInfo adRequestResult;

    public abstract double getEcpm();

    public abstract String getAdUnitId();

    /**
     * This adapter won the auction; the runner-up's price and network are passed on.
     */
    public void notifyWin(double secondPrice, String secondAdvertCode) {
    }

    /**
     * This adapter lost to the winner's price and network, with the loss reason code.
     */
    public void notifyLoss(double winnerPrice, String winnerAdvertCode, int reason) {
    }

    public void destroy() {
    }
}
