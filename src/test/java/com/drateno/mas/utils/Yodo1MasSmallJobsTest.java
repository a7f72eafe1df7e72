package com.drateno.mas.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.mediation.pubmatic.Yodo1MasPubMaticAdapter;
import com.drateno.mas.mediation.taurusx.Yodo1MasTaurusXAdapter;
import com.drateno.mas.mediation.yso.Yodo1MasYsoAdapter;
import com.drateno.mas.nativeads.Yodo1MasNativeSize;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.features.rbu.AdReportResultInfo;
import com.mibefen.sdk.engine.features.rbu.MibeFenAdReportListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Yodo1MasSmallJobsTest {

    private static String identity(Yodo1MasAdapterBase adapter) {
        return adapter.getAdvertCode() + "|" + adapter.networkName() + "|" + adapter.getSDKVersion() + "|"
                + adapter.getMediationVersion() + "|" + adapter.interstitialAdapterClass() + adapter.bannerAdapterClass()
                + adapter.rewardAdapterClass() + adapter.rewardedInterstitialAdapterClass()
                + adapter.appOpenAdapterClass() + adapter.nativeAdapterClass();
    }

    @Test
    public void adaptersAnswerTheirIdentity() {
        String noFormats = "nullnullnullnullnullnull";
        assertEquals("pubmatic|PubMatic|0.0.0-stub|4.15.1|" + noFormats, identity(new Yodo1MasPubMaticAdapter()));
        assertEquals("1A1118131B121F|3A1118131B123F|0.0.0-stub|5A5E5C544050|" + noFormats, identity(new Yodo1MasTaurusXAdapter()));
        assertEquals("170302|37232241200413121D1C1B|5F5E5F4F59|5A5E5C544050|" + noFormats, identity(new Yodo1MasYsoAdapter()));
    }

    @Test
    public void networkNamesNormalizeByFirstMatchingPattern() {
        assertEquals("170302", Yodo1MasNetworkNameUtils.getNetworkCode("net-170302"));
        assertEquals("37232241200413121D1C1B", Yodo1MasNetworkNameUtils.getNetworkName("170302"));
        // An earlier pattern wins when the input holds two.
        assertEquals("180503060204", Yodo1MasNetworkNameUtils.getNetworkCode("170302-180503060204"));
        assertEquals("Other", Yodo1MasNetworkNameUtils.getNetworkCode("Other"));
        assertEquals("Other", Yodo1MasNetworkNameUtils.getNetworkName("Other"));
        assertNull(Yodo1MasNetworkNameUtils.getNetworkName(null));
        assertEquals("", Yodo1MasNetworkNameUtils.getNetworkCode(""));
    }

    @Test
    public void nativeSizeMapsValuesIgnoringCase() {
        assertEquals(Yodo1MasNativeSize.MEDIUM, Yodo1MasNativeSize.fromValue("031509081b0c"));
        assertEquals("1D1D0C0D02", Yodo1MasNativeSize.SMALL.getValue());
        assertThrows(IllegalArgumentException.class, () -> Yodo1MasNativeSize.fromValue("huge"));
    }

    @Test
    public void extraFieldsDropNullKeysAndSerialize() {
        Map<String, Object> extras = new LinkedHashMap<>();
        extras.put(null, 1);
        extras.put("b", 2);
        extras.put("a", "x");
        assertEquals("{\"b\":2,\"a\":\"x\"}", Yodo1MasExtraFieldsUtil.serializeToJsonString(extras));
        extras.remove("a");
        extras.remove("b");
        assertNull(Yodo1MasExtraFieldsUtil.serializeToJsonString(extras));
        assertNull(Yodo1MasExtraFieldsUtil.serializeToJsonString(new LinkedHashMap<>()));
    }

    @Test
    public void hashHelpersFallBackWhenTheAlgorithmNameIsHidden() {
        // The algorithm names stay undecoded, so no digest is found.
        assertEquals("abc", Yodo1MasSHA1Util.MD5Encode("abc"));
        assertNull(Yodo1MasSHA1Util.MD5Encode(null));
        assertNull(Yodo1MasSHA1Util.getSHA1(RuntimeEnvironment.getApplication()));
        assertNull(Yodo1MasSHA1Util.getSHA1(null));
    }

    @Test
    public void adDataTypesAndReportListenerCanBeUsed() {
        assertEquals(-1, AdDataType.getAllTypes()[0].getId());
        assertEquals(3, AdDataType.MRAID.id);
        List<AdReportResultInfo> reports = new ArrayList<>();
        MibeFenAdReportListener listener = reports::add;
        listener.onAdReported(new AdReportResultInfo());
        assertEquals(1, reports.size());
    }
}
