/*
 * Names the ad formats that the mediation layer serves; each format carries the name used in logs
 * and analytics events.
 */
package com.drateno.mas;

public class Yodo1Mas {

    public enum AdType {
        Interstitial("interstitial"),
        Banner("banner"),
        Reward("reward"),
        RewardedInterstitial("rewardedInterstitial"),
        AppOpen("appOpen"),
        Native("native");

        private final String name;

        AdType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
