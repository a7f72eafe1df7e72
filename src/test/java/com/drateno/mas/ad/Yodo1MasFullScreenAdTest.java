package com.drateno.mas.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.drateno.mas.ad.FullScreenAdExample.ExampleInterstitialAd;
import com.drateno.mas.ad.FullScreenAdExample.ExampleNetwork;
import com.drateno.mas.adprotection.Yodo1MasAdQualityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class Yodo1MasFullScreenAdTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void loadAndShowAdShowsTheWinner() {
        ExampleInterstitialAd ad = new ExampleInterstitialAd(new ExampleNetwork("net", 1.0, false));
        ad.loadAndShowAd(activity);
        advance(1000);
        assertEquals("net", ad.shown.network.code);
        assertEquals(Arrays.asList("opened", "closed"), ad.callbacks.subList(0, 2));
    }

    @Test
    public void highestEcpmWinsAndEveryOtherLoadedAdapterHearsTheLoss() {
        ExampleNetwork low = new ExampleNetwork("low", 2.0, true);
        ExampleNetwork high = new ExampleNetwork("high", 3.0, true);
        ExampleInterstitialAd ad = new ExampleInterstitialAd(low, high, new ExampleNetwork("fall", 1.0, false));
        ad.loadAd(activity);
        advance(1000);
        assertEquals("high", ad.winAdapter.network.code);
        assertEquals(Collections.singletonList("win over low"), ad.winAdapter.notices);
        assertEquals(Collections.singletonList("loss to high"), ad.bidderAdapters.get(0).notices);
        assertEquals(Collections.singletonList("loss to high"), ad.waterfallAdapters.get(0).notices);
    }

    @Test
    public void waterfallFallsToTheNextAdapterOnError() {
        ExampleNetwork first = new ExampleNetwork("first", 2.0, false);
        first.answer = "error";
        ExampleInterstitialAd ad = new ExampleInterstitialAd(first, new ExampleNetwork("second", 1.0, false));
        ad.loadAd(activity);
        advance(1000);
        assertSame(ad.waterfallAdapters.get(1), ad.winAdapter);
        assertEquals(Collections.singletonList("loaded"), ad.callbacks);
    }

    @Test
    public void loadingAgainBeforeShowRunsAFullCycle() {
        ExampleNetwork fall = new ExampleNetwork("fall", 1.0, false);
        fall.answer = "error";
        ExampleInterstitialAd ad = new ExampleInterstitialAd(new ExampleNetwork("bid", 2.0, true), fall);
        ad.loadAd(activity);
        advance(1000);
        ad.loadAd(activity);
        advance(1000);
        assertEquals(Arrays.asList("loaded", "loaded"), ad.callbacks);
    }

    @Test
    public void failuresBackOffUpTo32SecondsAndTheTwentiethLimitsServing() {
        ExampleNetwork net = new ExampleNetwork("net", 1.0, false);
        net.answer = "error";
        ExampleInterstitialAd ad = new ExampleInterstitialAd(net);
        long[] delays = {2000, 4000, 8000, 16000, 32000, 32000};
        for (int i = 0; i < 20; i++) {
            ad.loadAd(activity);
            long delay = delays[Math.min(i, 5)];
            advance(delay - 1);
            assertEquals(i, ad.callbacks.size());
            advance(1);
            assertEquals("loadFailed -600202 Ad load failed", ad.callbacks.get(i));
        }
        ad.loadAd(activity);
        advance(32000);
        assertEquals(-600206, Integer.parseInt(ad.callbacks.get(20).split(" ")[1]));
    }

    @Test
    public void eachDenyReasonGivesItsErrorCode() {
        ExampleInterstitialAd offline = new ExampleInterstitialAd(new ExampleNetwork("net", 1.0, false));
        Yodo1MasFullScreenAd.loadAdInternal(offline, false, activity, "unreachable");
        advance(2000);
        assertEquals(Collections.singletonList("loadFailed -100000 No network available"), offline.callbacks);
        assertEquals("NoNetwork", offline.determineDenyReasonForReady());

        ExampleInterstitialAd empty = new ExampleInterstitialAd();
        empty.loadAd(activity);
        advance(2000);
        assertEquals(Collections.singletonList("loadFailed -600001 ad adapters is null"), empty.callbacks);

        ExampleInterstitialAd paused = new ExampleInterstitialAd(new ExampleNetwork("net", 1.0, false)) {
            @Override public String onPreLoadCheck() { return "Paused"; }
        };
        paused.loadAd(activity);
        advance(1000);
        assertEquals(Collections.singletonList("loadFailed -600202 Ad load denied: Paused"), paused.callbacks);
    }

    @Test
    public void timeoutWithNothingLoadedFailsAndALaterLoadSucceeds() {
        ExampleNetwork net = new ExampleNetwork("net", 1.0, false);
        net.answer = "none";
        ExampleInterstitialAd ad = new ExampleInterstitialAd(net);
        ad.timeoutMs = 20;
        ad.loadAd(activity);
        assertEquals("Loading", ad.determineDenyReasonForReady());
        // The timeout runs on a Timer thread and posts to the main looper.
        long end = System.currentTimeMillis() + 5000;
        while (ad.callbacks.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Collections.singletonList("loadFailed -600202 Ad load timeout"), ad.callbacks);

        net.answer = "fill";
        ad.timeoutMs = 0;
        ad.loadAd(activity);
        advance(1000);
        assertEquals("loaded", ad.callbacks.get(1));
    }

    @Test
    public void qualityVerdictsPassOrBlockTheLoadedAd() {
        ExampleInterstitialAd analyzed = new ExampleInterstitialAd(new ExampleNetwork("net", 1.0, false));
        analyzed.loadAd(activity);
        advance(10);
        Yodo1MasAdQualityHelper.getInstance().getAdQualityCallback().onAdAnalyzed();
        assertEquals(Collections.singletonList("loaded"), analyzed.callbacks);

        ExampleInterstitialAd blocked = new ExampleInterstitialAd(new ExampleNetwork("net", 1.0, false));
        blocked.loadAd(activity);
        advance(10);
        Yodo1MasAdQualityHelper.getInstance().getAdQualityCallback().onAdBlocked(false);
        advance(1000);
        assertEquals(Collections.singletonList("loadFailed -600202 Ad quality blocked (replacement load not requested)"), blocked.callbacks);
    }

    @Test
    public void blockedAdsAreReloadedTwiceThenTheLoadFails() {
        ExampleInterstitialAd ad = new ExampleInterstitialAd(new ExampleNetwork("bid", 1.0, true));
        ad.loadAd(activity);
        for (int i = 0; i < 3; i++) {
            advance(10);
            Yodo1MasAdQualityHelper.getInstance().getAdQualityCallback().onAdBlocked(true);
        }
        advance(1000);
        assertEquals(Collections.singletonList("loadFailed -600202 Ad quality blocked (max automatic reloads exceeded)"), ad.callbacks);
    }

    @Test
    public void showWithNothingLoadedFails() {
        ExampleInterstitialAd ad = new ExampleInterstitialAd(new ExampleNetwork("net", 1.0, false));
        assertFalse(ad.isLoaded());
        ad.showAd(activity);
        assertEquals(Collections.singletonList("showFailed -600202 Ad show denied: LoadNotTriggered"), ad.callbacks);
    }

    @Test
    public void callbacksFromAnOldSessionAreDropped() {
        ExampleNetwork net = new ExampleNetwork("net", 1.0, false);
        net.answer = "none";
        ExampleInterstitialAd ad = new ExampleInterstitialAd(net);
        ad.loadAd(activity);
        advance(10);
        FullScreenAdExample.ExampleFormatAdapter adapter = ad.waterfallAdapters.get(0);
        adapter.adSessionId = "old-session";
        adapter.loaded = true;
        ad.handleAdapterLoad(adapter);
        advance(2000);
        assertEquals(Collections.emptyList(), ad.callbacks);
        assertFalse(ad.isLoaded());
    }
}
