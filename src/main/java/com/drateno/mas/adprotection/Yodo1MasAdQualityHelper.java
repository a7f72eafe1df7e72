/*
 * Keeps the ad quality callback of the latest load, so that the source of quality verdicts can
 * report an analyzed or blocked ad and ask how long the load-success gate has waited.
 */
package com.drateno.mas.adprotection;

public class Yodo1MasAdQualityHelper {

    private static final Yodo1MasAdQualityHelper INSTANCE = new Yodo1MasAdQualityHelper();

    private volatile AdQualityCallback adQualityCallback;

    public static Yodo1MasAdQualityHelper getInstance() {
        return INSTANCE;
    }

    public void setAdQualityCallback(AdQualityCallback callback) {
        adQualityCallback = callback;
    }

    public AdQualityCallback getAdQualityCallback() {
        return adQualityCallback;
    }

    public interface AdQualityCallback {
        long getGateWaitMs();

        long getGateWaitMs(boolean consumeClearEpoch);

        void onAdAnalyzed();

        void onAdBlocked(boolean shouldLoadNewAd);
    }
}
