/*
 * Keeps one lifetime-value record per ad: create() starts an LtvAd with a session id, and the
 * event callbacks registered in fillEventsData fill in its params, load, display, revenue, click,
 * block and close data. Most callbacks end with performAction from gc, and prepareAction writes a
 * copy of the record through zi.a on ltvDispatcher. Block and close pass test and finish to
 * performAction, and a banner with no recorded close is closed on release. The callbacks that
 * touch ltvAd are @Synchronized on this object, and each does nothing to the record until create
 * has set it.
 */
package com.mibefen.sdk.engine.features.ltv

import O1.L_2
import O1.x_2

import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.adformat.AdFormat

import k2.g0

import m2.J_2
import m2.b0_2
import m2.d

import org.json.JSONObject

import p.haeg.w.ab
import p.haeg.w.bb
import p.haeg.w.gc
import p.haeg.w.h_2
import p.haeg.w.hc
import p.haeg.w.i_2
import p.haeg.w.lw
import p.haeg.w.mq
import p.haeg.w.sf
import p.haeg.w.v0_2
import p.haeg.w.ye
import p.haeg.w.za
import p.haeg.w.zi

class LtvAdFlow(private val adFormat: AdFormat? = null) : gc() {

    /**
     * Both the record write in updateRecordInDB and the imp_id call in onAdFilterDataExtracted are
     * posted to this dispatcher.
     */
    private val ltvDispatcher: J_2 = b0_2.b().l0(1)

    private var ltvAd: LtvAd? = null
    /**
     * The same bb instance that was added to the event bus is kept here so that
     * unregisterParamsForNativeAds can remove it.
     */
    private var nativeAdParamsEvent: bb<mq>? = null

    @Synchronized
    override fun onAdFilterDataExtracted(filterData: v0_2?) {
        // zi.a.a gets the imp_id only when filterData.l() is true, a record exists and g0() is
        // false for its imp_id. super is called in every case.
        if (filterData != null && filterData.l()) {
            ltvAd?.let { adRecord ->
                val record = adRecord.takeUnless { it.imp_id.g0() }
                record?.let {
                    i_2.a_5.d().d(ltvDispatcher) {
                        zi.a.a(it.imp_id)
                    }
                }
            }
        }
        super.onAdFilterDataExtracted(filterData)
    }

    @Synchronized
    fun onParamsReady(params: mq?) {
        params?.let {
            ltvAd?.let { ltvAd ->
                ltvAd.imp_id = params.q().toString()
                ltvAd.creative_id = params.c0
                ltvAd.padf = params.v().id
                ltvAd.mediation = params.s().id.toInt()
                ltvAd.mediation_ver = sf.d().b(params.s())
                ltvAd.ad_network = params.f().id.toInt()
                ltvAd.ad_network_ver = sf.d().b(params.f())
                // Revenue is overwritten only when params.T is non-null; otherwise any revenue
                // already on the record stays.
                params.T?.let { revenueData -> ltvAd.revenue = revenueData.optDouble("revenue", 0.0) }
            }
            // Banner and native records take their load time as their display time, so
            // ad_loaded_ts 1000 gives ad_display_ts 1000.
            if (ltvAd?.padf == AdFormat.BANNER.id || ltvAd?.padf == AdFormat.NATIVE.id) {
                ltvAd?.let {
                    val adLoadTs = it.ad_loaded_ts
                    it.ad_display_ts = adLoadTs
                }
            }
            performAction()
        }
    }

    @Synchronized
    fun onRevenueExtracted(revenues: JSONObject?) {
        // With no record, or with null revenues, nothing changes and performAction is not called.
        if (ltvAd == null) return
        revenues?.let {
            ltvAd!!.revenue = revenues.optDouble("revenue", 0.0)
            ltvAd!!.precision = revenues.optString("precision")

            performAction()
        }
    }

    @Synchronized
    private fun onAdDisplayed(ignore: Any?) {
        ltvAd?.ad_display_ts = System.currentTimeMillis()
        performAction()
    }

    @Synchronized
    private fun onFeatureDataPrepared(data: hc?) {
        data?.let {
            ltvAd?.ad_loaded_ts = data.a()
            performAction()
        }
    }

    fun onAdLoaded(ignore: Any?) {
    }

    @Synchronized
    fun onAdBlocked(adBlockReasons: Array<AdBlockReason>?) {
        if (adBlockReasons == null) return
        ltvAd?.let {
            // Block reasons are reduced to a set of ids, so duplicate reasons count once.
            val blockTriggers: MutableSet<Int> =
                adBlockReasons.map { it.id }.toMutableSet()
            it.padf?.let { padf ->
                val rewardedFormat = AdFormat.REWARDED.id
                // For rewarded ads, the two app-experience reasons are swapped for lw codes. For
                // example, {FORCE_CLOSE id, other id} becomes {REWARDED_TIME_LIMIT.b(), other id},
                // and reasons not in the map stay.
                if (padf == rewardedFormat) {
                    val replacementrules = mapOf(
                        AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD.id to lw.REWARDED_TIME_LIMIT.b(),
                        AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD.id to lw.REWARDED_CLICKS_THRESHOLD_BLOCKING.b()
                    )
                    replacementrules.forEach { (k, v) ->
                        if (blockTriggers.remove(k)) {
                            blockTriggers.add(v)
                        }
                    }
                }
            }
            it.blocked_triggers = blockTriggers
            it.ad_close_ts = System.currentTimeMillis()
        }
        // This runs even when ltvAd is null or the reasons change nothing, and it ends the flow.
        performAction { test(true); finish() }
    }

    @Synchronized
    private fun onAdClosed(ignore: Any?) {
        ltvAd?.let {
            it.ad_close_ts = System.currentTimeMillis()
        }
        performAction { test(false); finish() }
    }

    @Synchronized
    private fun onAdClicked(ignore: Any?) {
        ltvAd?.let {
            it.ad_clicks++
            performAction()
        }
    }

    override fun <T> prepareAction(obj: T, onDone: ((Unit) -> Unit)?) {
        updateRecordInDB { onDone?.invoke(Unit) }
    }

    private fun updateRecordInDB(onDbUpdate: (() -> Unit)? = null): LtvAd? {
        ltvAd?.let { ltvAd ->
            ltvAd.imp_id.takeIf { it.g0() }?.let { return ltvAd }
            val cloned = ltvAd.copy(blocked_triggers = HashSet(ltvAd.blocked_triggers))
            cloned.let {
                // Clone prevents concurrency issues
                i_2.a_5.d().d(ltvDispatcher) {
                    zi.a.a(it)
                }.V { onDbUpdate?.invoke() }
            }
            return ltvAd
        }
        return null
    }

    override fun fillEventsData() {
        getEventsData().apply {
            // Native Ads processed separately
            if (adFormat != AdFormat.NATIVE) {
                // Native ads skip these two events, so their display time comes only from
                // onParamsReady.
                add(bb(za.ON_AD_DISPLAYED, ::onAdDisplayed))
                add(bb(za.ON_FEATURE_DATA_PREPARED, ::onFeatureDataPrepared))
            }
            add(bb(za.ON_AD_LOADED, ::onAdLoaded))
            add(bb(za.ON_AD_BLOCKED, ::onAdBlocked))
            add(bb(za.ON_AD_CLOSED, ::onAdClosed))
            add(bb(za.ON_PARAMS_READY, ::onParamsReady))
            add(bb(za.ON_REVENUE_EXTRACTED, ::onRevenueExtracted))
            add(bb(za.ON_AD_CLICKED, ::onAdClicked))
        }
    }

    fun registerParamsForNativeAds(eventBus: ab) {
        // Uses the same gate as create, so nothing is registered when create would return null.
        if (!h_2.a.f().f0()) return
        bb(za.ON_PARAMS_READY, ::onParamsReady).let {
            nativeAdParamsEvent = it
            eventBus.a(it)
        }
    }

    fun unregisterParamsForNativeAds(eventBus: ab) {
        if (!h_2.a.f().f0()) return
        nativeAdParamsEvent?.let {
            eventBus.b(it)
            nativeAdParamsEvent = null
        }
    }

    override fun create(onDoneCallback: () -> Unit): gc? {
        // When the gate fails, no record is made and every callback leaves the record unset.
        if (!h_2.a.f().f0()) return null
        val sessionUUID = ye.a.h().toString()
        ltvAd = LtvAd(sessionUUID)
        return super.create(onDoneCallback)
    }

    override fun stop() {
        releaseResources()
    }

    override fun releaseResources() {
        // A banner that was never closed gets its close recorded before finishing
        ltvAd?.let { ltvAd ->
            ltvAd.padf?.let { padf ->
                if (padf == AdFormat.BANNER.id) {
                    // onAdClosed already calls finish, and the return keeps finish from running a
                    // second time.
                    ltvAd.ad_close_ts.takeIf { it == -1L }?.let { onAdClosed(null); return }
                }
            }
        }

        finish()
    }

    fun test(ignore: Boolean) {}
}
