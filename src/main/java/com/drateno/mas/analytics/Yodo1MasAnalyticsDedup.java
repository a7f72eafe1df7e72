/*
 * Lets each analytics event through once per key: adReadyChecked per ad type, session and result,
 * adLoadCalled per ad type, session and deny reason.
 */
package com.drateno.mas.analytics;

import com.drateno.mas.Yodo1Mas;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Yodo1MasAnalyticsDedup {

    private static final Set<String> reportedKeys = Collections.synchronizedSet(new HashSet<>());

    public static boolean shouldReportAdReadyForAdType(String adTypeName, String adSessionId, boolean hasCachedAd) {
        return reportedKeys.add("adReadyChecked|" + adTypeName + "|" + adSessionId + "|" + hasCachedAd);
    }

    public static boolean shouldTrackAdLoadCalled(Yodo1Mas.AdType adType, String adSessionId, String denyReason) {
        return reportedKeys.add("adLoadCalled|" + adType.getName() + "|" + adSessionId + "|" + denyReason);
    }
}
