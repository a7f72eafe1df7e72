/*
 * What one load request records for its analytics event: format, session, the network's state when
 * the load started, and each adapter's result.
 */
package com.drateno.mas.analytics.model;

import java.util.ArrayList;
import java.util.List;

public class Yodo1MasAdRequestTrackData {

    public String adType;
    public String adSessionId;
    public String networkConnectivity;
    public final List<Yodo1MasAdRequestResultInfo> resultInfos = new ArrayList<>();
}
