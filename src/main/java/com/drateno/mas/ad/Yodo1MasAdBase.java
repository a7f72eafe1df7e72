/*
 * Base of an ad format: the current load session and the track data of its request, sent as the
 * adRequest analytics event when the request ends.
 */
package com.drateno.mas.ad;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.analytics.Yodo1MasEventBuilder;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestTrackData;
import com.drateno.mas.error.Yodo1MasError;

public abstract class Yodo1MasAdBase {

    protected volatile String adSessionId;
    protected Yodo1MasAdRequestTrackData adRequestTrackData;

    protected void initAdRequestTrackData(Yodo1Mas.AdType adType, String adSessionId) {
        adRequestTrackData = new Yodo1MasAdRequestTrackData();
        adRequestTrackData.adType = adType.getName();
        adRequestTrackData.adSessionId = adSessionId;
    }

    protected void updateAdRequestTrackData(Yodo1MasAdRequestResultInfo resultInfo) {
        if (adRequestTrackData != null && resultInfo != null) {
            adRequestTrackData.resultInfos.add(resultInfo);
        }
    }

    /**
     * A null error records a filled request; the adapter, when known, names the network.
     */
    protected void trackAdRequestV2(Yodo1MasAdAdapterBase adapter, Yodo1MasError error) {
        Yodo1MasAdRequestTrackData trackData = adRequestTrackData;
        if (trackData == null) {
            return;
        }
        Yodo1MasEventBuilder.create("adRequest")
                .setString("adType", trackData.adType)
                .setString("adSessionId", trackData.adSessionId)
                .setString("networkConnectivity", trackData.networkConnectivity)
                .setString("advertCode", adapter != null ? adapter.advertCode : null)
                .setString("adResult", error == null ? "success" : "fail")
                .setString("errorCode", error != null ? String.valueOf(error.getCode()) : null)
                .setString("resultCount", String.valueOf(trackData.resultInfos.size()))
                .track();
    }
}
