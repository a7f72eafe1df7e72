/*
 * README example, run with: mvn -B test -Dtest=FullScreenAdExample
 * Plays the caller's part: an interstitial-style ad format over two example networks that answer
 * from their own eCPM (a bidder and a waterfall network), driven from an Activity under
 * Robolectric. It prints each callback that the listener receives.
 */
package com.drateno.mas.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.appopenad.Yodo1MasAppOpenAdapterBase;
import com.drateno.mas.banner.Yodo1MasBannerAdapterBase;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.interstitial.Yodo1MasInterstitialAdapterBase;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.nativeads.Yodo1MasNativeAdapterBase;
import com.drateno.mas.reward.Yodo1MasRewardAdapterBase;
import com.drateno.mas.rewardedinterstitial.Yodo1MasRewardedInterstitialAdapterBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdExample {

    /** An example network with one ad unit; answer is "fill", "error" or "none" (no answer). */
    public static class ExampleNetwork extends Yodo1MasAdapterBase {
        final String code;
        final double ecpm;
        final boolean bidder;
        String answer = "fill";

        public ExampleNetwork(String code, double ecpm, boolean bidder) {
            this.code = code;
            this.ecpm = ecpm;
            this.bidder = bidder;
        }

        @Override public String getAdvertCode() { return code; }
        @Override public String networkName() { return code; }
        @Override public String getSDKVersion() { return "1.0"; }
        @Override public String getMediationVersion() { return "1.0"; }
        @Override public Class<? extends Yodo1MasInterstitialAdapterBase> interstitialAdapterClass() { return ExampleFormatAdapter.class; }
        @Override public Class<? extends Yodo1MasBannerAdapterBase> bannerAdapterClass() { return null; }
        @Override public Class<? extends Yodo1MasRewardAdapterBase> rewardAdapterClass() { return null; }
        @Override public Class<? extends Yodo1MasRewardedInterstitialAdapterBase> rewardedInterstitialAdapterClass() { return null; }
        @Override public Class<? extends Yodo1MasAppOpenAdapterBase> appOpenAdapterClass() { return null; }
        @Override public Class<? extends Yodo1MasNativeAdapterBase> nativeAdapterClass() { return null; }
    }

    /** The network's interstitial: it answers a load later on the main thread, as an SDK would. */
    public static class ExampleFormatAdapter extends Yodo1MasInterstitialAdapterBase {
        final ExampleNetwork network;
        final String adUnitId;
        final List<String> notices = new ArrayList<>();
        ExampleInterstitialAd ad;
        boolean loaded;

        ExampleFormatAdapter(ExampleNetwork network, String adUnitId) {
            this.network = network;
            this.adUnitId = adUnitId;
            this.advertCode = network.code;
        }

        @Override public double getEcpm() { return network.ecpm; }
        @Override public String getAdUnitId() { return adUnitId; }
        @Override public void notifyWin(double secondPrice, String secondAdvertCode) { notices.add("win over " + secondAdvertCode); }
        @Override public void notifyLoss(double winnerPrice, String winnerAdvertCode, int reason) { notices.add("loss to " + winnerAdvertCode); }

        void load() {
            if ("fill".equals(network.answer)) {
                loaded = true;
                ad.handleAdapterLoad(this);
            } else if ("error".equals(network.answer)) {
                ad.handleAdapterLoadError(this, new Yodo1MasError(-1, "no fill"));
            }
        }

        /** The ad opens and the user closes it. */
        void show() {
            ad.handleAdapterOpened(this);
            loaded = false;
            ad.handleAdapterClosed(this);
        }
    }

    /** The caller's ad format: it joins the networks to the mediation cycle and records callbacks. */
    public static class ExampleInterstitialAd extends Yodo1MasFullScreenAd<ExampleFormatAdapter> {
        final List<ExampleNetwork> networks;
        final List<String> callbacks = new ArrayList<>();
        long timeoutMs;
        ExampleFormatAdapter shown;

        public ExampleInterstitialAd(ExampleNetwork... networks) {
            this.networks = Arrays.asList(networks);
        }

        @Override public Yodo1Mas.AdType getAdType() { return Yodo1Mas.AdType.Interstitial; }
        @Override public List<Yodo1MasAdapterBase> getNetworkAdapters() { return new ArrayList<>(networks); }
        @Override public void setAdapterCallback(ExampleFormatAdapter adapter) { adapter.ad = this; }
        @Override public ExampleFormatAdapter createFormatAdapter(Yodo1MasAdapterBase network, Yodo1MasAdapterBase.AdId item) {
            return new ExampleFormatAdapter((ExampleNetwork) network, item.adUnitId);
        }
        @Override public List<Yodo1MasAdapterBase.AdId> getAdIds(Yodo1MasAdapterBase network) {
            return Collections.singletonList(new Yodo1MasAdapterBase.AdId(network.getAdvertCode() + "-unit"));
        }
        @Override public long getTimeoutMs() { return timeoutMs; }
        @Override public boolean isAdapterLoaded(ExampleFormatAdapter adapter) { return adapter.loaded; }
        @Override public void loadAdapter(ExampleFormatAdapter adapter, Activity activity) { handler.post(adapter::load); }
        @Override public void setAdapterSessionId(ExampleFormatAdapter adapter, String adSessionId) { adapter.adSessionId = adSessionId; }
        @Override public void showAdapter(ExampleFormatAdapter adapter, Activity activity) {
            shown = adapter;
            adapter.show();
        }
        @Override public boolean isAdapterBidder(ExampleFormatAdapter adapter) { return adapter.network.bidder; }
        @Override public void notifyListenerLoaded() { record("loaded"); }
        @Override public void notifyListenerOpened() { record("opened"); }
        @Override public void notifyListenerClicked() { record("clicked"); }
        @Override public void notifyListenerClosed() { record("closed"); }
        @Override public void notifyListenerLoadFailed(Yodo1MasError error) { record("loadFailed " + error.getCode() + " " + error.getMessage()); }
        @Override public void notifyListenerShowFailed(Yodo1MasError error) { record("showFailed " + error.getCode() + " " + error.getMessage()); }

        private void record(String callback) {
            callbacks.add(callback);
            System.out.println("callback: " + callback);
        }
    }

    @Test
    public void loadShowAndCloseAnInterstitial() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExampleInterstitialAd ad = new ExampleInterstitialAd(
                new ExampleNetwork("bidnet", 2.0, true), new ExampleNetwork("fallnet", 1.0, false));

        ad.loadAd(activity);
        // The networks answer, then the ad quality gate lets the ad through after 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        boolean loaded = ad.isLoaded();
        System.out.println("isLoaded: " + loaded);
        assertTrue(loaded);

        ad.showAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("shown: " + ad.shown.network.code);
        assertEquals("bidnet", ad.shown.network.code);
        assertEquals(Arrays.asList("loaded", "opened", "closed"), ad.callbacks);
    }
}
