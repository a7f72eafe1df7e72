/*
 * The result of an ad report, handed to MibeFenAdReportListener.onAdReported.
 */
package com.mibefen.sdk.engine.features.rbu;

public class AdReportResultInfo {
}
