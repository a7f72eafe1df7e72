/*
 * The result of one adapter's ad request, collected into the load's request track data.
 */
package com.drateno.mas.analytics.model;

public class Yodo1MasAdRequestResultInfo {
}
