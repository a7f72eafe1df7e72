/*
 * Holds a load-success action until an ad quality verdict arrives for the current load, or until a
 * 1000 ms watchdog on the main looper fires, then proceeds or runs the block flow. Each
 * prepareForNewLoad bumps an epoch; buildCallback captures the epoch at build time, so it must
 * follow prepareForNewLoad, and verdicts from an older epoch or from a timed-out one are dropped.
 * A verdict arriving before awaitQualityResult is held in mPendingQualityVerdict and applied when
 * the gate closes. Blocked verdicts can start up to MAX_RETRIES reloads through onReload, with
 * mReloadInProgress carrying the count across the next prepareForNewLoad.
 */
package com.drateno.mas.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.adprotection.Yodo1MasAdQualityHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @noinspection ALL
 */
final class Yodo1MasAdQualityCoordinator {

    private static final String TAG = "Yodo1MasAdQualityCoordinator";
    /**
     * With 2, the third consecutive blocked verdict in a reload chain ends in onBlockedTerminal
     * instead of another reload.
     */
    static final int MAX_RETRIES = 2;
    /**
     * trimArmedEpochMap keeps only epochs at most 64 behind the current one; at epoch 100, keys
     * below 36 are dropped.
     */
    private static final int MAX_RETAINED_ARMED_EPOCHS = 64;

    /**
     * Shared by the watchdog and by dispatchToMain, so verdict handling and timeouts run in order
     * on one thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * True only between arming in awaitQualityResult and resolution by verdict, timeout or reset;
     * decides whether a verdict resolves now or is held.
     */
    private boolean mWaiting = false;
    private Runnable mTimeoutRunnable;
    /**
     * Cleared before it is run, so the load-success action runs at most once; a blocked verdict
     * discards it unrun.
     */
    private Runnable mPendingProceedAction;
    /**
     * Reset by prepareForNewLoad unless that call follows a reload started in
     * applyBlockedDecision.
     */
    private int mRetryCount = 0;

    private AdQualityGateActions mGateActions;

    /**
     * Reload needs this to be non-null and not finishing; otherwise the block becomes terminal.
     */
    private WeakReference<Activity> mLastActivity;
    private boolean mReloadInProgress = false;

    /** Monotonic clock time when the verdict gate armed for the current load; -1 when cleared. */
    private volatile long mGateOpenMs = -1L;

    /**
     * Bumped on {@code prepareForNewLoad} and {@code destroy}. Each load-success gate stores its own armed time
     * under this epoch.
     */
    private volatile int mQualityEpoch = 0;

    /** When equal to {@link #mQualityEpoch}, the gate timed out for this load; late analyzed/blocked verdicts are ignored. */
    private volatile int mTimedOutSuppressEpoch = -1;

    /**
     * Lets a callback report the wait for its own load even after mGateOpenMs was cleared or later
     * loads moved the epoch; read outside dispatchToMain, hence concurrent.
     */
    private final ConcurrentHashMap<Integer, Long> mGateArmedAtByEpoch = new ConcurrentHashMap<>();

    /**
     * Only the first early verdict per load is kept, since both handlers store only when this is
     * NONE.
     */
    private PendingQualityVerdict mPendingQualityVerdict = PendingQualityVerdict.NONE;

    /**
     * A callback built at epoch 3 is ignored once prepareForNewLoad moves to 4, or once epoch 3
     * timed out; checked before the post and again on main, as the epoch can change in between.
     */
    final boolean shouldIgnoreLateVerdict(int currentEpoch) {
        if (currentEpoch != mQualityEpoch) {
            return true;
        }
        return mTimedOutSuppressEpoch == currentEpoch;
    }
    /**
     * Holds shouldLoadNewAd from an early blocked verdict until awaitQualityResult applies it.
     */
    private boolean mEarlyBlockedShouldLoadNewAd = false;

    public Yodo1MasAdQualityCoordinator() {
    }

    /**
     * onReload and onBlockedTerminal come from the block flow; onGateTimedOut and onGateAnalyzed
     * come from closing the gate.
     */
    public interface AdQualityGateActions {
        void onReload(Activity activity);

        void onBlockedTerminal(String message);

        void onGateTimedOut(long gateWaitMs);

        void onGateAnalyzed();
    }

    public void prepareForNewLoad(Activity activity) {
        // Cancelled first so a watchdog from the previous load cannot run the old action after the
        // reset.
        cancelTimeout();
        if (!mReloadInProgress) {
            mRetryCount = 0;
        }
        mReloadInProgress = false;
        mWaiting = false;
        mPendingProceedAction = null;
        mGateOpenMs = -1L;
        // Invalidates every callback built before this call and any verdict already posted for the
        // old epoch.
        mQualityEpoch++;
        mTimedOutSuppressEpoch = -1;
        mPendingQualityVerdict = PendingQualityVerdict.NONE;
        mEarlyBlockedShouldLoadNewAd = false;
        trimArmedEpochMap();
        mLastActivity = new WeakReference<>(activity);
    }

    /**
     * Runs {@code action} once the quality verdict arrives, or after a 1000 ms timeout.
     */
    public void awaitQualityResult(Runnable action) {
        // Captured so the watchdog marks the epoch it was armed for, not whatever epoch is current
        // when it fires.
        int epoch = mQualityEpoch;
        // A held verdict resolves at once: no armed time is stored and no watchdog is posted.
        if (mPendingQualityVerdict == PendingQualityVerdict.ANALYZED) {
            mPendingQualityVerdict = PendingQualityVerdict.NONE;
            if (mGateActions != null) {
                mGateActions.onGateAnalyzed();
            }
            Yodo1MasLog.d(TAG, "AdQuality: gate closed with prior analyzed verdict — proceeding (no watchdog)");
            action.run();
            return;
        }
        // The action is never run here; the block flow reloads or ends terminally, and with no
        // gate actions set the verdict is just consumed.
        if (mPendingQualityVerdict == PendingQualityVerdict.BLOCKED) {
            boolean shouldLoadNewAd = mEarlyBlockedShouldLoadNewAd;
            mPendingQualityVerdict = PendingQualityVerdict.NONE;
            mEarlyBlockedShouldLoadNewAd = false;
            Yodo1MasLog.d(TAG, "AdQuality: gate closed with prior blocked verdict — applying block flow (no watchdog)");
            if (mGateActions != null) {
                applyBlockedDecision(shouldLoadNewAd, mGateActions);
            }
            return;
        }
        // elapsedRealtime is monotonic, so wait durations are unaffected by wall-clock changes.
        long armedAt = SystemClock.elapsedRealtime();
        mGateArmedAtByEpoch.put(epoch, armedAt);
        trimArmedEpochMap();
        mGateOpenMs = armedAt;
        mWaiting = true;
        mPendingProceedAction = action;
        mTimeoutRunnable = () -> {
            if (mWaiting) {
                long start = mGateOpenMs;
                // If the gate open time was cleared, 1000 ms is reported as the nominal wait.
                long elapsed = start >= 0 ? SystemClock.elapsedRealtime() - start : 1000L;
                // Set before the callbacks so verdicts for this epoch arriving afterwards are
                // ignored.
                mTimedOutSuppressEpoch = epoch;
                AdQualityGateActions gateActions = mGateActions;
                if (gateActions != null) {
                    gateActions.onGateTimedOut(elapsed);
                }
                mWaiting = false;
                Runnable proceed = mPendingProceedAction;
                mPendingProceedAction = null;
                mGateOpenMs = -1L;
                Yodo1MasLog.w(TAG, "AdQuality verdict timed out after 1000 ms — falling back to normal load-success flow");
                if (proceed != null) proceed.run();
            }
        };
        MAIN.postDelayed(mTimeoutRunnable, 1000L);
    }

    /**
     * Returns the time since the gate armed for {@code armEpoch}, or -1 if it is unknown.
     *
     * @param consumeClearEpoch {@code true} removes the stored armed time for that epoch.
     */
    final long gateWaitDurationForEpoch(int armEpoch, boolean consumeClearEpoch) {
        // Armed at 5000 and queried at 5350 gives 350; the two-argument remove deletes only if the
        // stored time is unchanged.
        Long armedAt = mGateArmedAtByEpoch.get(armEpoch);
        if (armedAt != null) {
            long elapsed = SystemClock.elapsedRealtime() - armedAt;
            if (consumeClearEpoch) {
                mGateArmedAtByEpoch.remove(armEpoch, armedAt);
            }
            return elapsed;
        }
        // Falls back to mGateOpenMs only for the current epoch; otherwise -1 means unknown.
        if (armEpoch == mQualityEpoch && mGateOpenMs >= 0L) {
            return SystemClock.elapsedRealtime() - mGateOpenMs;
        }
        return -1L;
    }

    /**
     * Bridges {@link Yodo1MasAdQualityHelper} callbacks to the coordinator on the main thread.
     */
    public Yodo1MasAdQualityHelper.AdQualityCallback buildCallback(AdQualityGateActions gateActions) {
        // Replaces any earlier gate actions; onAdBlocked later uses the gateActions passed here,
        // not the field.
        mGateActions = gateActions;
        final int epochAtBuild = mQualityEpoch;
        return new Yodo1MasAdQualityHelper.AdQualityCallback() {
            @Override
            public long getGateWaitMs() {
                return getGateWaitMs(false);
            }

            @Override
            public long getGateWaitMs(boolean consumeClearEpoch) {
                return gateWaitDurationForEpoch(epochAtBuild, consumeClearEpoch);
            }

            @Override
            public void onAdAnalyzed() {
                // Cheap filter on the calling thread; onAdAnalyzedMain repeats the checks on main.
                if (shouldIgnoreLateVerdict(epochAtBuild)) {
                    return;
                }
                dispatchToMain(() -> onAdAnalyzedMain(epochAtBuild));
            }

            @Override
            public void onAdBlocked(boolean shouldLoadNewAd) {
                if (shouldIgnoreLateVerdict(epochAtBuild)) {
                    return;
                }
                dispatchToMain(() -> onAdBlockedMain(epochAtBuild, shouldLoadNewAd, gateActions));
            }
        };
    }

    /**
     * Cancels timers and clears bridge callbacks. Safe to call from any thread.
     */
    public void destroy() {
        // Posted to main so it runs in order with pending verdict handlers; the epoch bump makes
        // them return. mRetryCount and mReloadInProgress are left as they are.
        dispatchToMain(() -> {
            cancelTimeout();
            mWaiting = false;
            mPendingProceedAction = null;
            mGateOpenMs = -1L;
            mLastActivity = null;
            mGateActions = null;
            mQualityEpoch++;
            mTimedOutSuppressEpoch = -1;
            mPendingQualityVerdict = PendingQualityVerdict.NONE;
            mEarlyBlockedShouldLoadNewAd = false;
            mGateArmedAtByEpoch.clear();
        });
    }

    /**
     * If the gate is armed the verdict resolves it; otherwise it is held for awaitQualityResult.
     */
    final void onAdAnalyzedMain(int verdictEpoch) {
        if (verdictEpoch != mQualityEpoch) {
            return;
        }
        if (mTimedOutSuppressEpoch == verdictEpoch) {
            return;
        }
        if (mWaiting) {
            handleAnalyzed();
            return;
        }
        if (mPendingQualityVerdict == PendingQualityVerdict.NONE) {
            mPendingQualityVerdict = PendingQualityVerdict.ANALYZED;
            Yodo1MasLog.d(TAG, "AdQuality: analyzed before load-success gate — holding verdict until onAdLoaded");
        }
    }

    /**
     * Mirrors onAdAnalyzedMain but also saves shouldLoadNewAd when holding the verdict.
     */
    final void onAdBlockedMain(int verdictEpoch, boolean shouldLoadNewAd, AdQualityGateActions gateActions) {
        if (verdictEpoch != mQualityEpoch) {
            return;
        }
        if (mTimedOutSuppressEpoch == verdictEpoch) {
            return;
        }
        if (mWaiting) {
            handleBlocked(shouldLoadNewAd, gateActions);
            return;
        }
        if (mPendingQualityVerdict == PendingQualityVerdict.NONE) {
            mPendingQualityVerdict = PendingQualityVerdict.BLOCKED;
            mEarlyBlockedShouldLoadNewAd = shouldLoadNewAd;
            Yodo1MasLog.d(TAG, "AdQuality: blocked before load-success gate — holding verdict until onAdLoaded");
        }
    }

    public static void dispatchToMain(Runnable action) {
        // Already on main, the action runs inline and in order with the caller; otherwise it runs
        // later from the queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            MAIN.post(action);
        }
    }

    private void handleAnalyzed() {
        if (mWaiting) {
            // Removing the watchdog before running the action stops a timeout from running it a
            // second time.
            cancelTimeout();
            mWaiting = false;
            mGateOpenMs = -1L;
            Runnable proceed = mPendingProceedAction;
            mPendingProceedAction = null;
            if (mGateActions != null) {
                mGateActions.onGateAnalyzed();
            }
            Yodo1MasLog.d(TAG, "AdQuality: ad analyzed — proceeding with load-success");
            if (proceed != null) proceed.run();
        }
    }

    private void handleBlocked(boolean shouldLoadNewAd, AdQualityGateActions gateActions) {
        if (!mWaiting) return;
        cancelTimeout();
        mWaiting = false;
        mGateOpenMs = -1L;
        // A blocked ad never gets its load-success action.
        mPendingProceedAction = null;
        applyBlockedDecision(shouldLoadNewAd, gateActions);
    }

    private void applyBlockedDecision(boolean shouldLoadNewAd, AdQualityGateActions gateActions) {
        Yodo1MasLog.d(TAG, "AdQuality: ad blocked, shouldLoadNewAd=" + shouldLoadNewAd
                + ", retryCount=" + mRetryCount + "/" + MAX_RETRIES);
        // With shouldLoadNewAd true and mRetryCount 1, a live activity gets a reload and the count
        // becomes 2; at 2 the block is terminal.
        if (!shouldLoadNewAd) {
            gateActions.onBlockedTerminal("Ad quality blocked (replacement load not requested)");
            return;
        }
        if (mRetryCount < MAX_RETRIES) {
            Activity activity = mLastActivity != null ? mLastActivity.get() : null;
            if (activity != null && !activity.isFinishing()) {
                // Set before onReload so a prepareForNewLoad reached from it keeps the retry
                // count.
                mReloadInProgress = true;
                mRetryCount++;
                gateActions.onReload(activity);
            } else {
                Yodo1MasLog.w(TAG, "AdQuality: reload skipped — activity unavailable");
                gateActions.onBlockedTerminal("Ad quality blocked (activity unavailable for reload)");
            }
        } else {
            Yodo1MasLog.w(TAG, "AdQuality: max retries (" + MAX_RETRIES + ") reached — giving up reload");
            gateActions.onBlockedTerminal("Ad quality blocked (max automatic reloads exceeded)");
        }
    }

    /**
     * Verdict received before the gate armed; NONE means nothing is held.
     */
    public enum PendingQualityVerdict {
        NONE,
        ANALYZED,
        BLOCKED
    }

    private void cancelTimeout() {
        if (mTimeoutRunnable != null) {
            MAIN.removeCallbacks(mTimeoutRunnable);
            // Nulled so that later calls do nothing until a new watchdog is posted.
            mTimeoutRunnable = null;
        }
    }

    private void trimArmedEpochMap() {
        int oldestKeptEpoch = mQualityEpoch - MAX_RETAINED_ARMED_EPOCHS;
        // Removing during iteration is allowed here because ConcurrentHashMap iterators tolerate
        // concurrent changes.
        for (Integer key : mGateArmedAtByEpoch.keySet()) {
            if (key < oldestKeptEpoch) {
                mGateArmedAtByEpoch.remove(key);
            }
        }
    }
}
