/*
 * Lists native ad sizes, each carrying a string value, and maps such a string back to its
 * constant.
 */
package com.drateno.mas.nativeads;

import com.unity3d.player.UnityPlayerActivity;

public enum Yodo1MasNativeSize {
    /**
     * Each constant's value is produced by adjustValue when the enum class initializes.
     */
    SMALL(UnityPlayerActivity.adjustValue("1D1D0C0D02")),
    MEDIUM(UnityPlayerActivity.adjustValue("031509081B0C"));

    private final String value;

    Yodo1MasNativeSize(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Linear scan with a case-insensitive match; a null or unknown value matches no constant and
     * raises IllegalArgumentException with the value appended to the message.
     */
    public static Yodo1MasNativeSize fromValue(String value) {
        for (Yodo1MasNativeSize size : Yodo1MasNativeSize.values()) {
            if (size.getValue().equalsIgnoreCase(value)) {
                return size;
            }
        }
        throw new IllegalArgumentException(UnityPlayerActivity.adjustValue("3B1E060F011609452B011402502300142B131A191B043D081D0052181101140B5B47") + value);
    }
}
