/*
 * Runs one full-screen ad load cycle across two groups of adapters. Waterfall adapters are tried
 * one at a time in list order, while every bidder adapter is requested at once, and each attempt
 * is tagged with a fresh session id. Adapter callbacks arrive in handleAdapterLoad and
 * handleAdapterLoadError, which mark each group done and call checkAdRequestProcess. Once both
 * groups are done, or the timeout timer fires first, the loaded adapter with the highest eCPM
 * becomes winAdapter. Failures reach the listener on the main thread after an exponential backoff
 * kept in retryAttempt, which only a successful load clears. reset() rewinds the per-cycle state,
 * including the waterfall position.
 */
package com.drateno.mas.ad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.adprotection.Yodo1MasAdQualityHelper;
import com.drateno.mas.analytics.Yodo1MasAnalyticsDedup;
import com.drateno.mas.analytics.Yodo1MasEventBuilder;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestTrackData;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.utils.Yodo1MasAdUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public abstract class Yodo1MasFullScreenAd<A extends Yodo1MasAdAdapterBase> extends Yodo1MasAdBase {
    /**
     * Carried by the -600206 error that loadErrorForDenyReason returns for the "AdServingLimited"
     * deny reason.
     */
    private static final String AD_SERVING_LIMITED_MESSAGE =
            "The ad serving is limited due to more than 20 consecutive failed requests during this session. " +
            "Please relaunch the application to initiate the ad request again.";

    // 指数退避：连续失败达到该次数后标记投放受限
    private static final int MAX_RETRY_COUNT = 20;
    private static final int MAX_RETRY_DELAY_EXPONENT = 5; // 2^5 = 32s

    /**
     * Uses the runtime subclass name, so log lines name the concrete ad format.
     */
    protected final String TAG = this.getClass().getSimpleName();
    /**
     * Bound to the main looper, so every delayed failure and listener notification posted through
     * it runs on the UI thread.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Tried one at a time starting at curWaterfallIndex; a failure moves the load to the next
     * entry.
     */
    protected final List<A> waterfallAdapters = new ArrayList<>();
    /**
     * All requested in parallel; the group counts as done when bidderResponsedNum reaches this
     * list's size.
     */
    protected final List<A> bidderAdapters = new ArrayList<>();

    protected Activity activity;
    protected String adPlacement;
    /**
     * Index into waterfallAdapters of the adapter currently loading; reset() and the start of
     * each load cycle put it back to 0.
     */
    protected int curWaterfallIndex = 0;
    /**
     * Counts bidder responses, both successes and errors, for the current cycle; the increments
     * are made inside synchronized (this).
     */
    protected volatile int bidderResponsedNum = 0;

    /**
     * Chosen by getWinAdapterLogic when a cycle finishes or times out; hasCachedAd depends on it.
     */
    protected volatile A winAdapter;
    /**
     * Highest positive bid price seen this cycle; waterfall entries at or below it are skipped.
     */
    protected double bidderPrice;
    /**
     * Set by loadAd and cleared by reset(); determineDenyReasonForReady uses it to report
     * "LoadNotTriggered".
     */
    protected volatile boolean loadTriggered;
    /**
     * True from resetLoadCycleState until reset(); handleTimeout does nothing once it is false.
     */
    protected volatile boolean isLoading;
    protected volatile boolean autoLoad;
    protected boolean autoShow;
    protected boolean isWaterfallAdRequestDone;
    protected boolean isBidderAdRequestDone;
    /**
     * Set when the timeout fires; after that, load callbacks are ignored and no further waterfall
     * adapter is requested, until the next load cycle starts.
     */
    protected boolean isRequstTimeout;
    protected boolean hasShow;

    // 指数退避计数
    protected int retryAttempt = 0;

    /**
     * Becomes true on the 20th counted failure; recordLoadSuccess clears it, reset() does not.
     */
    protected boolean isAdServingLimited = false;  // 广告服务限制标志

    /**
     * Kept across reset(), so a ready check still reports the last deny reason until the next
     * loadAd clears it.
     */
    protected String lastLoadFailureReason = null;

    /**
     * When true, a cycle that ends without a winner reports its failure after the backoff delay
     * instead of at once.
     */
    public boolean autoDelayIfLoadFail = true;

    /**
     * Holds the loaded notification until the ad quality verdict for the current load.
     */
    private final Yodo1MasAdQualityCoordinator qualityCoordinator = new Yodo1MasAdQualityCoordinator();

    private TimerTask timeoutCheckTimerTask;
    private Timer timer;

    /**
     * 由 {@link #stopTimeoutTimer()} 递增；Timer 线程仅在本值与启动时捕获的 generation 一致、且 {@link #isLoading} 为 true 时处理超时。
     * 换新 session 后旧 Timer 的 handleTimeout 因 generation 不匹配而失效。
     */
    private volatile int timeoutGeneration = 0;

    /**
     * Besides answering, each call feeds the adReadyChecked analytics event, which is deduplicated
     * per ad type, session and result.
     */
    public boolean isLoaded() {
        boolean isReady = this.hasCachedAd();
        this.trackAdReadyChecked(isReady);
        return isReady;
    }

    /**
     * Any exception while building or sending the event is swallowed, so isLoaded still returns
     * its answer.
     */
    private void trackAdReadyChecked(boolean hasCachedAd) {
        try {
            String adTypeName = this.getAdType().getName();
            if (!Yodo1MasAnalyticsDedup.shouldReportAdReadyForAdType(adTypeName, this.adSessionId, hasCachedAd)) {
                return;
            }
            String adResult = hasCachedAd ? "success" : "fail";
            String denyReason = hasCachedAd ? null : this.determineDenyReasonForReady();
            Yodo1MasEventBuilder.create("adReadyChecked")
                    .setString("adType", adTypeName)
                    .setString("adSessionId", this.adSessionId)
                    .setBool("hasCachedAd", hasCachedAd)
                    .setString("adResult", adResult)
                    .setString("denyReason", denyReason)
                    .track();
        } catch (Exception ignored) {
        }
    }

    /**
     * 内部缓存命中判定。子类可覆写。
     */
    public boolean hasCachedAd() {
        // A winner is chosen even when no adapter loaded, so the loaded state of the adapter
        // itself must be checked as well.
        return winAdapter != null && isAdapterLoaded(winAdapter);
    }

    /**
     * 返回首个非空 denyReason，无缓存时根据是否 loadTriggered 与 isLoading 给出区分。
     * 调用方在 hasCachedAd() == false 时使用。
     */
    public String determineDenyReasonForReady() {
        // The checks run in priority order. For example, after a "NoNetwork" denial the delayed
        // failure calls reset(), which clears loadTriggered, yet this method still returns
        // "NoNetwork" because lastLoadFailureReason is checked before loadTriggered.
        if (winAdapter != null && isAdapterLoaded(winAdapter)) {
            // 理论上不会走到这里，由 hasCachedAd=true 兜底，但保留分支避免 nil
            return "NoCachedAd";
        }
        if (this.lastLoadFailureReason != null) {
            return this.lastLoadFailureReason;
        }
        if (!loadTriggered) {
            return "LoadNotTriggered";
        }
        if (isLoading) {
            return "Loading";
        }
        return "NoCachedAd";
    }

    @Deprecated
    public void loadAndShowAd(Activity activity) {
        loadAndShowAd(activity, null);
    }

    @Deprecated
    public void loadAndShowAd(Activity activity, String placement) {
        // Sets the placement and autoShow, so checkAdRequestProcess calls showAd once the load
        // succeeds.
        adPlacement = placement;
        autoShow = true;
        loadAd(activity);
    }

    public void loadAd(Activity activity) {
        // The activity is stored before the null check; a null activity aborts without sending any
        // callback to the listener.
        this.activity = activity;
        if (activity == null) {
            Yodo1MasLog.e(TAG, "object reference not exist, do not load ad");
            return;
        }
        // Clears the previous session id, failure reason and timeout flag and marks loading
        // before the deny checks, so a denial is logged with session "(nil)".
        resetLoadCycleState();
        loadTriggered = true;
        qualityCoordinator.prepareForNewLoad(activity);
        Yodo1MasAdQualityHelper.getInstance().setAdQualityCallback(qualityCoordinator.buildCallback(
                new Yodo1MasAdQualityCoordinator.AdQualityGateActions() {
                    @Override public void onReload(Activity reloadActivity) {
                        // The blocked winner and this cycle's counters are dropped before the
                        // replacement load.
                        reset();
                        loadAd(reloadActivity);
                    }

                    @Override public void onBlockedTerminal(String message) {
                        handleAdFailedToLoadEvent(winAdapter, new Yodo1MasError(-600202, message));
                    }

                    @Override public void onGateTimedOut(long gateWaitMs) {
                        Yodo1MasLog.d(TAG, "ad quality verdict timed out after " + gateWaitMs + " ms");
                    }

                    @Override public void onGateAnalyzed() {
                        Yodo1MasLog.d(TAG, "ad quality verdict: analyzed");
                    }
                }));
        if (waterfallAdapters.isEmpty() && bidderAdapters.isEmpty()) {
            createFormatAdapters();
        }
        String denyReason = isAdServingLimited ? "AdServingLimited" : onPreLoadCheck();
        if (denyReason == null && waterfallAdapters.isEmpty() && bidderAdapters.isEmpty()) {
            denyReason = "NoAdapter";
        }
        if (denyReason != null) {
            handleLoadDenyFailure(hasCachedAd(), denyReason);
            return;
        }
        // hasCachedAd is sampled before the new request starts and is passed along only for
        // analytics.
        loadAdInternal(this, hasCachedAd(), activity, Yodo1MasAdUtil.NetworkConnectivityChecker.checkConnectivityForLoad());
    }

    /**
     * One format adapter per ad id of each network adapter, in the order given; bidders and
     * waterfall adapters go to their own list.
     */
    private void createFormatAdapters() {
        for (Yodo1MasAdapterBase networkAdapter : getNetworkAdapters()) {
            for (Yodo1MasAdapterBase.AdId adId : getAdIds(networkAdapter)) {
                A adapter = createFormatAdapter(networkAdapter, adId);
                if (adapter != null) {
                    setAdapterCallback(adapter);
                    (isAdapterBidder(adapter) ? bidderAdapters : waterfallAdapters).add(adapter);
                }
            }
        }
    }

    public void showAd(Activity activity) {
        showAd(activity, null);
    }

    public void showAd(Activity activity, String placement) {
        showAd(activity, placement, null);
    }

    /**
     * The shorter overloads and the auto-show in checkAdRequestProcess all end here. Shows the
     * loaded winner unless onPreShowCheck denies it; with nothing to show the listener hears
     * show failed.
     */
    public void showAd(Activity activity, String placement, String scene) {
        this.activity = activity;
        this.adPlacement = placement;
        boolean hasCachedAd = hasCachedAd();
        String denyReason = onPreShowCheck();
        if (denyReason == null && !hasCachedAd) {
            denyReason = determineDenyReasonForReady();
        }
        trackAdShowCalled(hasCachedAd, denyReason == null, denyReason);
        if (denyReason != null) {
            notifyListenerShowFailed(new Yodo1MasError(-600202, "Ad show denied: " + denyReason));
            return;
        }
        hasShow = true;
        showAdapter(winAdapter, activity);
        onShowSuccess();
    }

    public abstract Yodo1Mas.AdType getAdType();

    public abstract List<Yodo1MasAdapterBase> getNetworkAdapters();

    public abstract void setAdapterCallback(A adapter);

    public abstract A createFormatAdapter(Yodo1MasAdapterBase networkAdapter, Yodo1MasAdapterBase.AdId item);

    public abstract List<Yodo1MasAdapterBase.AdId> getAdIds(Yodo1MasAdapterBase networkAdapter);

    public abstract long getTimeoutMs();

    public abstract boolean isAdapterLoaded(final A adapter);

    public abstract void loadAdapter(A adapter, Activity activity);

    public abstract void setAdapterSessionId(A adapter, String adSessionId);

    public abstract void showAdapter(A adapter, Activity activity);

    public abstract void notifyListenerLoaded();

    public abstract void notifyListenerOpened();

    public abstract void notifyListenerClicked();

    public abstract void notifyListenerClosed();

    public abstract void notifyListenerLoadFailed(Yodo1MasError error);

    public abstract void notifyListenerShowFailed(Yodo1MasError error);

    public abstract boolean isAdapterBidder(final A adapter);

    /**
     * Maps deny reasons to load errors; both capping reasons share one error, and an unlisted
     * reason gets -600202 with its text appended, e.g. "Foo" gives "Ad load denied: Foo".
     */
    private Yodo1MasError loadErrorForDenyReason(String denyReason) {
        if ("AdServingLimited".equals(denyReason)) {
            return new Yodo1MasError(-600206, AD_SERVING_LIMITED_MESSAGE);
        }
        if ("NoAdapter".equals(denyReason)) {
            return new Yodo1MasError(-600001, "ad adapters is null");
        }
        if ("NoAdConfig".equals(denyReason)) {
            return new Yodo1MasError(-600001, "Ad config error. Please clear the config cache or contact MAS support team to update it.");
        }
        if ("DailyCapped".equals(denyReason) || "FrequencyCapped".equals(denyReason)) {
            return new Yodo1MasError(-600205, "Ad requests are blocked by MAS capping/pacing feature");
        }
        if ("NoNetwork".equals(denyReason)) {
            return new Yodo1MasError(-100000, "No network available");
        }
        return new Yodo1MasError(-600202, "Ad load denied: " + denyReason);
    }

    /**
     * Records the reason for later ready checks and sends adLoadCalled with isRequestTriggered
     * false, before the failure is scheduled.
     */
    private void handleLoadDenyFailure(boolean hasCachedAd, String denyReason) {
        logLoadDenied(denyReason);
        this.lastLoadFailureReason = denyReason;
        trackAdLoadCalledIfNeeded(hasCachedAd, false, denyReason);
        Yodo1MasError loadError = loadErrorForDenyReason(denyReason);
        if (loadError != null) {
            scheduleFailWithDenyReason(denyReason, loadError);
        }
    }

    /**
     * The failure is counted before the delay is computed. For example, the first "NoNetwork"
     * denial raises retryAttempt from 0 to 1, so the listener hears about it after 2^1 = 2000 ms.
     */
    private void scheduleFailWithDenyReason(String denyReason, Yodo1MasError error) {
        if (shouldRecordFailureForDenyReason(denyReason)) {
            recordLoadFailure();
        }
        long delayMillis = currentRetryDelayMs();
        handler.postDelayed(() -> handleAdFailedToLoadEventNoTrack(error), delayMillis);
    }

    // 仅这些拒绝原因消耗指数退避的重试额度；AdServingLimited 及其他原因不计入
    private boolean shouldRecordFailureForDenyReason(String denyReason) {
        return "NoAdapter".equals(denyReason)
                || "NoAdConfig".equals(denyReason)
                || "NoNetwork".equals(denyReason)
                || "DailyCapped".equals(denyReason)
                || "FrequencyCapped".equals(denyReason);
    }

    /**
     * @param networkConnectivity 网络连通性结论："available" / "unreachable" / "timeout"
     *   - "unreachable"：直接拒绝（无网）
     *   - "available" / "timeout"：放行
     */
    public static <A extends Yodo1MasAdAdapterBase> void loadAdInternal(Yodo1MasFullScreenAd<A> ad, boolean hasCachedAd, Activity activity, String networkConnectivity) {
        // Only "unreachable" stops the load; any other value, including "timeout", proceeds to a
        // real request.
        if ("unreachable".equals(networkConnectivity)) {
            Yodo1MasLog.w(ad.TAG, "loadAd aborted \u2014 no network available");
            ad.handleLoadDenyFailure(hasCachedAd, "NoNetwork");
            return;
        } else if ("timeout".equals(networkConnectivity)) {
            Yodo1MasLog.d(ad.TAG, "connectivity check timed out, proceeding anyway");
        }

        // A new session id is made for each attempt; adapters carry it through
        // requestLoadOnAdapter, and callbacks carrying an older id are dropped.
        ad.adSessionId = UUID.randomUUID().toString();
        ad.trackAdLoadCalledIfNeeded(hasCachedAd, true, null);
        ad.initAdRequestTrackData(ad.getAdType(), ad.adSessionId);
        Yodo1MasAdRequestTrackData adRequestTrackData = ad.adRequestTrackData;
        if (adRequestTrackData != null) {
            // Connectivity is attached after initAdRequestTrackData, so the fresh track data
            // object receives it.
            adRequestTrackData.networkConnectivity = networkConnectivity;
        }
        // Each cycle walks the waterfall from its first entry and counts bidder responses from
        // zero. An empty group is marked done up front, so checkAdRequestProcess can finish as
        // soon as the other group is done.
        ad.curWaterfallIndex = 0;
        ad.bidderResponsedNum = 0;
        ad.isWaterfallAdRequestDone = ad.waterfallAdapters.size() == 0;
        ad.isBidderAdRequestDone = ad.bidderAdapters.size() == 0;
        long timeoutMs = ad.getTimeoutMs();
        // A timeout of zero or less means no timer, and the cycle ends only through adapter
        // callbacks.
        if (timeoutMs > 0) {
            ad.startTimeoutTimer(timeoutMs);
        }
        // Only one waterfall adapter is requested here; the rest follow through
        // handleAdapterLoadError.
        if (ad.waterfallAdapters.size() > 0) {
            A adapter = ad.waterfallAdapters.get(ad.curWaterfallIndex);
            if (adapter != null) {
                ad.requestLoadOnAdapter(adapter, activity);
            }
        }
        for (A adapter : ad.bidderAdapters) {
            if (adapter != null) {
                ad.requestLoadOnAdapter(adapter, activity);
            }
        }
    }

    /**
     * The session id must be set before loading so that isAdapterInCurrentLoadSession matches this
     * adapter's callbacks.
     */
    public void requestLoadOnAdapter(A adapter, Activity activity) {
        setAdapterSessionId(adapter, adSessionId);
        loadAdapter(adapter, activity);
    }

    public void nextNetworkAdapterLoad(int currentAdapterIndex) {
        if (waterfallAdapters.size() == 0) {
            return;
        }

        A adapter = waterfallAdapters.get(currentAdapterIndex);
        if (adapter == null) {
            return;
        }
        // Waterfall pricing cannot beat the best bid. For example, with bidderPrice 2.0, an
        // adapter with eCPM 1.5 ends the waterfall; handleAdapterLoadError then calls
        // checkAdRequestProcess to settle the cycle.
        if (bidderPrice > 0 && adapter.getEcpm() <= bidderPrice) {
            isWaterfallAdRequestDone = true;
            return;
        }

        if (isRequstTimeout) {
            return;
        }

        // Adapters are loaded on the main thread; off the main thread the load goes through the
        // activity's UI thread, and with no activity nothing is requested.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            requestLoadOnAdapter(adapter, activity);
        } else {
            if (activity != null) {
                activity.runOnUiThread(() -> requestLoadOnAdapter(adapter, activity));
            }
        }
    }

    /**
     * retryAttempt counts consecutive counted failures. For example, the 20th in a row sets
     * isAdServingLimited.
     */
    private void recordLoadFailure() {
        retryAttempt++;
        if (retryAttempt >= MAX_RETRY_COUNT) {
            isAdServingLimited = true;
        }
    }

    /**
     * 按当前重试次数计算的指数退避延迟（毫秒），上限 2^5 秒。
     */
    private long currentRetryDelayMs() {
        // Exponent is capped at 5. Examples: retryAttempt 0 gives 1000 ms, 3 gives 8000 ms, and 7
        // is capped to 5, giving 32000 ms.
        int exponent = Math.min(MAX_RETRY_DELAY_EXPONENT, retryAttempt);
        long delaySeconds = (long) Math.pow(2, exponent);
        return TimeUnit.SECONDS.toMillis(delaySeconds);
    }

    /**
     * The only place in this class where retryAttempt returns to 0.
     */
    private void recordLoadSuccess() {
        retryAttempt = 0;
        isAdServingLimited = false;
    }

    /**
     * isLoading becomes true here even if the load is then denied; it stays true until reset()
     * runs from the delayed failure.
     */
    private void resetLoadCycleState() {
        lastLoadFailureReason = null;
        isRequstTimeout = false;
        isLoading = true;
        adSessionId = null;
    }

    private void startTimeoutTimer(long delayMilliseconds) {
        // Stopping first raises the generation, so the captured value is newer than any earlier
        // timer. For example, if start leaves it at 1, a later stop makes it 2 and the old task
        // then returns without effect.
        stopTimeoutTimer();
        final int generation = timeoutGeneration;
        timeoutCheckTimerTask = new TimerTask() {
            @Override public void run() {
                handleTimeout(generation);
            }
        };
        // A fresh Timer thread is created for each cycle and cancelled in stopTimeoutTimer.
        timer = new Timer("mas-fullscreen-load-timeout");
        timer.schedule(timeoutCheckTimerTask, delayMilliseconds);
    }

    private void stopTimeoutTimer() {
        // Raised even when no timer is running, which invalidates any timeout task already running
        // or queued on the main handler.
        timeoutGeneration++;
        if (timeoutCheckTimerTask != null) {
            timeoutCheckTimerTask.cancel();
            timeoutCheckTimerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Runs on the Timer thread. The generation and isLoading checks are repeated inside the
     * runnable because state may change before the main thread runs it.
     */
    private void handleTimeout(int generation) {
        if (generation != timeoutGeneration) {
            return;
        }
        if (!isLoading) {
            stopTimeoutTimer();
            return;
        }
        Runnable runnable = () -> {
            // handler.post 到主线程执行时，可能已 stopTimeoutTimer / reset / 新一轮加载递增了 generation
            if (generation != timeoutGeneration) {
                return;
            }
            if (!isLoading) {
                return;
            }
            isRequstTimeout = true;
            stopTimeoutTimer();
            // On timeout, whatever has loaded so far may still win; only an empty result becomes
            // an immediate failure, without backoff and without counting toward retryAttempt.
            winAdapter = getWinAdapterLogic(bidderAdapters, waterfallAdapters);
            if (winAdapter != null) {
                handleAdLoadedEvent();
            } else {
                handleAdFailedToLoadEvent(winAdapter, new Yodo1MasError(-600202, "Ad load timeout"));
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Bidders are collected before waterfall adapters, and Collections.sort is stable, so on equal
     * eCPM a bidder stays ahead. Example: eCPMs 3.0, 2.5 and 1.0 pick 3.0, which gets
     * notifyWin(2.5); the other two get notifyLoss with 3.0.
     */
    private A getWinAdapterLogic(List<A> bidderList, List<A> waterfallList) {
        List<A> loadedAdapters = new ArrayList<>();

        for (A bidderAdapter : bidderList) {
            if (bidderAdapter != null && isAdapterLoaded(bidderAdapter)) {
                loadedAdapters.add(bidderAdapter);
            }
        }

        for (A waterfallAdapter : waterfallList) {
            if (waterfallAdapter != null && isAdapterLoaded(waterfallAdapter)) {
                loadedAdapters.add(waterfallAdapter);
            }
        }

        if (loadedAdapters.size() > 1) {
            Collections.sort(loadedAdapters, (a1, a2) -> Double.compare(a2.getEcpm(), a1.getEcpm()));
            A bestAdapter = loadedAdapters.get(0);
            A secondAdapter = (loadedAdapters.size() > 1) ? loadedAdapters.get(1) : null;

            for (int index = 1; index < loadedAdapters.size(); index++) {
                A loseAdapter = loadedAdapters.get(index);
                loseAdapter.notifyLoss(bestAdapter.getEcpm(), bestAdapter.advertCode, 102);
            }

            if (secondAdapter != null) {
                bestAdapter.notifyWin(secondAdapter.getEcpm(), secondAdapter.advertCode);
            }

            return bestAdapter;
        } else if (loadedAdapters.size() == 1) {
            return loadedAdapters.get(0);
        } else {
            return null;
        }
    }

    /**
     * Keeps the running maximum. For example, prices 1.2 then 0.8 leave 1.2, and zero or negative
     * prices are ignored.
     */
    private void updateBidderPrice(double price) {
        if (price <= 0) {
            return;
        }
        if (price > bidderPrice) {
            bidderPrice = price;
        }
    }

    /**
     * Track data is updated on every callback, but a winner is chosen only once both groups are
     * done.
     */
    private void checkAdRequestProcess(Yodo1MasAdRequestResultInfo resultInfo) {
        updateAdRequestTrackData(resultInfo);
        if (isWaterfallAdRequestDone && isBidderAdRequestDone) {
            stopTimeoutTimer();
            winAdapter = getWinAdapterLogic(bidderAdapters, waterfallAdapters);
            if (winAdapter != null) {
                handleAdLoadedEvent();
                // Auto-show runs once: the flag is cleared even when there is no activity to show
                // on.
                if (autoShow) {
                    if (this.activity != null) {
                        showAd(this.activity, adPlacement);
                    }
                    autoShow = false;
                }
            } else {
                if (autoDelayIfLoadFail) {
                    delayHandleAdFailedToLoadEvent(winAdapter, new Yodo1MasError(-600202, "Ad load failed"));
                } else {
                    handleAdFailedToLoadEvent(winAdapter, new Yodo1MasError(-600202, "Ad load failed"));
                }
            }
        }
    }

    /**
     * A success clears the backoff counter and the serving limit; the listener hears "loaded" once
     * the ad quality gate lets the ad through.
     */
    private void handleAdLoadedEvent() {
        recordLoadSuccess();
        qualityCoordinator.awaitQualityResult(this::notifyListenerLoaded);
    }

    /**
     * Counts the failure first. For example, the third consecutive failure raises retryAttempt to
     * 3 and waits 8000 ms before notifying.
     */
    private void delayHandleAdFailedToLoadEvent(A adapter, Yodo1MasError error) {
        trackAdRequestV2(adapter, error);
        recordLoadFailure();
        long delayMillis = currentRetryDelayMs();
        handler.postDelayed(() -> handleAdFailedToLoadEventNoTrack(error), delayMillis);
    }

    private void handleAdFailedToLoadEvent(A adapter, Yodo1MasError error) {
        trackAdRequestV2(adapter, error);
        handleAdFailedToLoadEventNoTrack(error);
    }

    /**
     * reset() clears the session id, so late adapter callbacks from this cycle fail the session
     * check. The listener is called through the main handler.
     */
    private void handleAdFailedToLoadEventNoTrack(final Yodo1MasError error) {
        stopTimeoutTimer();
        reset();
        handler.post(() -> notifyListenerLoadFailed(error));
    }

    private boolean isAdapterInCurrentLoadSession(A adapter) {
        // A null or empty id on either side counts as a mismatch, for example after reset() has
        // cleared this.adSessionId.
        if (adapter == null || TextUtils.isEmpty(this.adSessionId) || TextUtils.isEmpty(adapter.adSessionId)) {
            return false;
        }
        return TextUtils.equals(this.adSessionId, adapter.adSessionId);
    }

    private void logLoadDenied(String denyReason) {
        String sessionId = this.adSessionId != null ? this.adSessionId : "(nil)";
        Yodo1MasLog.w(TAG, String.format(
                "loadAd denied — %s (session=%s)", denyReason, sessionId));
    }

    /**
     * Returns whether the event was sent; the dedup check covers ad type, session id and deny
     * reason together.
     */
    private boolean trackAdLoadCalledIfNeeded(boolean hasCachedAd, boolean isRequestTriggered, String denyReason) {
        if (!Yodo1MasAnalyticsDedup.shouldTrackAdLoadCalled(this.getAdType(), this.adSessionId, denyReason)) {
            return false;
        }
        trackAdLoadCalled(hasCachedAd, isRequestTriggered, denyReason);
        return true;
    }

    private void trackAdLoadCalled(boolean hasCachedAd, boolean isRequestTriggered, String denyReason) {
        try {
            Yodo1MasEventBuilder.create("adLoadCalled")
                    .setString("adType", this.getAdType().getName())
                    .setString("adSessionId", this.adSessionId)
                    .setBool("hasCachedAd", hasCachedAd)
                    .setBool("isRequestTriggered", isRequestTriggered)
                    .setString("denyReason", denyReason)
                    .track();
        } catch (Exception e) {
            Yodo1MasLog.e(TAG, "trackAdLoadCalled error: " + e.getMessage());
        }
    }

    /**
     * Null parts are replaced by placeholders so one debug line always describes the dropped
     * callback.
     */
    private void logIgnoredAdapterCallback(A adapter, boolean eventSuccess, Yodo1MasError error, String eventType) {
        String adapterName = adapter != null ? adapter.getClass().getSimpleName() : "(null)";
        String adUnitId = adapter != null && adapter.getAdUnitId() != null ? adapter.getAdUnitId() : "(nil)";
        String formatSessionId = this.adSessionId != null ? this.adSessionId : "(nil)";
        String adapterSessionId = (adapter != null && adapter.adSessionId != null) ? adapter.adSessionId : "(nil)";
        String errorCode = error != null ? String.valueOf(error.getCode()) : "nil";
        Yodo1MasLog.d(TAG, String.format(
                "%s: ignoring adapter callback — %s (adapter=%s unit=%s formatSession=%s adapterSession=%s success=%s err=%s)",
                TAG, eventType, adapterName, adUnitId, formatSessionId, adapterSessionId, eventSuccess, errorCode));
    }

    /**
     * Same pattern as trackAdLoadCalled for the adShowCalled event; failures are logged, not
     * thrown.
     */
    private void trackAdShowCalled(boolean hasCachedAd, boolean isShowTriggered, String denyReason) {
        try {
            Yodo1MasEventBuilder.create("adShowCalled")
                    .setString("adType", this.getAdType().getName())
                    .setString("adSessionId", this.adSessionId)
                    .setBool("hasCachedAd", hasCachedAd)
                    .setBool("isShowTriggered", isShowTriggered)
                    .setString("denyReason", denyReason)
                    .track();
        } catch (Exception e) {
            Yodo1MasLog.e(TAG, "trackAdShowCalled error: " + e.getMessage());
        }
    }

    // ======================
    // Ad Callback
    // ======================

    public boolean shouldCallbackPayRevenueBeforeShow(A adapter) {
        // The decision depends only on the adapter's advertCode.
        return Yodo1MasAdUtil.shouldCallbackPayRevenueBeforeShow(adapter.advertCode);
    }

    /**
     * show 前置门禁：返回非空表示拒绝展示，与 load 前置校验对称。
     */
    public String onPreShowCheck() {
        return null;
    }

    /**
     * load 前置校验：返回非空表示拒绝加载。
     * 子类可 override。
     */
    public String onPreLoadCheck() {
        return null;
    }

    /** 展示成功钩子，子类按需覆写。 */
    public void onShowSuccess() { }

    /**
     * Empty hooks in this class. The handleAdapter* methods call them after the shared
     * bookkeeping.
     */
    public void onAdRewardEarned(A adapter) {
    }

    public void onAdOpened(A adapter) {
    }

    public void onAdClosed(A adapter) {
    }

    public void onAdPayRevenue(A adapter) {
    }

    public void handleAdapterLoad(A adapter) {
        // Nothing is logged when hasShow is set; the callback is simply dropped.
        if (hasShow) {
            return;
        }
        if (isRequstTimeout) {
            logIgnoredAdapterCallback(adapter, true, null, "load timed out first");
            return;
        }
        if (!isAdapterInCurrentLoadSession(adapter)) {
            logIgnoredAdapterCallback(adapter, true, null, "adSession mismatch");
            return;
        }
        // Bidder responses are counted and priced under the instance lock, so concurrent callbacks
        // cannot lose an increment. For example, with three bidders the third response marks the
        // group done.
        if (isAdapterBidder(adapter)) {
            synchronized (this) {
                bidderResponsedNum++;
                if (bidderResponsedNum == bidderAdapters.size()) {
                    isBidderAdRequestDone = true;
                }
                updateBidderPrice(adapter.getEcpm());
            }
        } else {
            // Any waterfall success ends the waterfall, because only one waterfall adapter is in
            // flight at a time.
            isWaterfallAdRequestDone = true;
        }
        checkAdRequestProcess(adapter.adRequestResult);
    }

    public void handleAdapterLoadError(A adapter, Yodo1MasError error) {
        if (isRequstTimeout) {
            logIgnoredAdapterCallback(adapter, false, error, "load timed out first");
            return;
        }
        if (!isAdapterInCurrentLoadSession(adapter)) {
            logIgnoredAdapterCallback(adapter, false, error, "adSession mismatch");
            return;
        }
        // A bidder error counts as a response so the group can finish, but it does not change
        // bidderPrice.
        if (isAdapterBidder(adapter)) {
            synchronized (this) {
                bidderResponsedNum++;
                if (bidderResponsedNum == bidderAdapters.size()) {
                    isBidderAdRequestDone = true;
                }
            }
        } else {
            // Moves to the next entry. For example, with three waterfall adapters, a failure at
            // index 2 makes the index 3, which is past the end and marks the waterfall done.
            curWaterfallIndex++;
            if (curWaterfallIndex <= waterfallAdapters.size() - 1) {
                nextNetworkAdapterLoad(curWaterfallIndex);
            } else {
                isWaterfallAdRequestDone = true;
            }
        }
        checkAdRequestProcess(adapter.adRequestResult);
    }

    public void handleAdapterShowError(Yodo1MasError error) {
        // State is cleared before the listener is told, so a load started from inside the callback
        // begins from a fresh cycle.
        reset();
        notifyListenerShowFailed(error);
        // Reports to the helper that the full-screen ad is no longer showing; handleAdapterOpened
        // reports true.
        Yodo1MasHelper.getInstance().updateFullScreenAdState(activity, false);
    }

    public void handleAdapterClosed(A adapter) {
        reset();
        notifyListenerClosed();
        Yodo1MasHelper.getInstance().updateFullScreenAdState(activity, false);
        onAdClosed(adapter);
    }

    public void handleAdapterOpened(A adapter) {
        notifyListenerOpened();
        Yodo1MasHelper.getInstance().updateFullScreenAdState(activity, true);
        onAdOpened(adapter);
    }

    public void handleAdapterClicked(A adapter) {
        if (adapter == null) {
            return;
        }
        // Once a winner exists, only its clicks reach the listener.
        if (winAdapter != null && adapter != winAdapter) {
            logIgnoredAdapterCallback(adapter, true, null, "click from non-showing adapter");
            return;
        }
        // Before a winner is chosen, a click must come from an adapter in the current session.
        if (winAdapter == null && !isAdapterInCurrentLoadSession(adapter)) {
            logIgnoredAdapterCallback(adapter, true, null, "click adSession mismatch");
            return;
        }
        Runnable runnable = this::notifyListenerClicked;
        // The listener runs on the UI thread when an activity is known, and otherwise on the
        // calling thread.
        if (this.activity != null) {
            this.activity.runOnUiThread(runnable);
        } else {
            runnable.run();
        }
    }

    public void handleAdapterRewardEarned(A adapter) {
        onAdRewardEarned(adapter);
    }

    public void handleAdapterPayRevenue(A adapter) {
        onAdPayRevenue(adapter);
    }

    public void reset() {
        // The receiver is unregistered only while autoLoad is set, and inside a try so that a
        // failure there does not stop the reset.
        if (autoLoad && this.activity != null) {
            try {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
            }
        }
        // Backoff state (retryAttempt, isAdServingLimited), lastLoadFailureReason and the timeout
        // timer are not touched here; destroy() also stops the timer.
        loadTriggered = false;
        isLoading = false;
        curWaterfallIndex = 0;
        bidderResponsedNum = 0;
        isWaterfallAdRequestDone = false;
        isBidderAdRequestDone = false;
        winAdapter = null;
        bidderPrice = 0;
        autoLoad = false;
        autoShow = false;
        adSessionId = null;

        hasShow = false;
    }

    public void destroy() {
        // The timer is stopped in addition to the reset, then every adapter in both lists is
        // destroyed; the lists themselves keep their entries.
        reset();
        stopTimeoutTimer();
        qualityCoordinator.destroy();

        for (A adapter : waterfallAdapters) {
            adapter.destroy();
        }

        for (A adapter : bidderAdapters) {
            adapter.destroy();
        }
    }

    /**
     * Fires at most one automatic reload: loadAd runs first, then autoLoad is cleared and the
     * receiver unregisters itself, the same call reset() makes.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (autoLoad) {
                loadAd(activity);
                autoLoad = false;
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            }
        }
    };
}
