/*
 * Listener extending AHListener that receives an AdReportResultInfo through onAdReported.
 */
package com.mibefen.sdk.engine.features.rbu;

import com.mibefen.sdk.engine.listeners.AHListener;

public interface MibeFenAdReportListener extends AHListener {
  void onAdReported(AdReportResultInfo adReportResultInfo);
}
