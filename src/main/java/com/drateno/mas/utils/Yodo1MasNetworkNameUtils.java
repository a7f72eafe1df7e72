/*
 * Normalizes a network identifier given in either form to a canonical code or a display name. Both
 * methods walk an ordered chain of substring tests of the lowercased input against adjusted
 * pattern strings; the first pattern found picks the result, and input that matches nothing is
 * returned unchanged. The two chains share most patterns, so a value can be turned into a code and
 * then into a name, but their branch sets and order are not identical.
 */
package com.drateno.mas.utils;

import android.text.TextUtils;

import com.unity3d.player.UnityPlayerActivity;

public class Yodo1MasNetworkNameUtils {

    /**
     * Null or empty input is returned as is; TextUtils.isEmpty covers both, and the later
     * toLowerCase call would throw on null. Otherwise the input is lowercased before each
     * contains() test, so a longer label that embeds a pattern still resolves to that pattern's
     * code.
     */
    public static String getNetworkCode(String networkNameOrCode){
        if(TextUtils.isEmpty(networkNameOrCode)) {
            return networkNameOrCode;
        }
        // The empty default is never returned: every branch, including the final else, assigns
        // networkCode.
        String networkCode = "";
        // Order matters: an input containing more than one pattern takes the first branch that
        // matches, so moving a branch can change the result for such inputs.
        if(networkNameOrCode.toLowerCase().contains(UnityPlayerActivity.adjustValue("0F14000E0C"))){
            networkCode = UnityPlayerActivity.adjustValue("0F14000E0C");
        }else if(networkNameOrCode.toLowerCase().contains(UnityPlayerActivity.adjustValue("0F144D0C0F0F0602171C"))){
            // Unlike most branches, the code returned here is a different adjusted string from the
            // pattern tested, so the output is not just the matched substring.
            networkCode = UnityPlayerActivity.adjustValue("0911003E090E08021E0B");
        }else if(networkNameOrCode.toLowerCase().contains(UnityPlayerActivity.adjustValue("0F1D0C1B010F"))){
            networkCode = UnityPlayerActivity.adjustValue("0F1D0C1B010F");
        }else if(networkNameOrCode.toLowerCase().contains(UnityPlayerActivity.adjustValue("0F001D0D01170E0B"))){
            networkCode = UnityPlayerActivity.adjustValue("0F001D0D01170E0B");
        }else if(networkNameOrCode.toLowerCase().contains(UnityPlayerActivity.adjustValue("0C19090C0F020F0C1C0B"))){
            networkCode = UnityPlayerActivity.adjustValue("0C19090C0F020F0C1C0B");
        }else if(networkNameOrCode.toLowerCase().contains(UnityPlayerActivity.adjustValue("0C190A0E"))){
            networkCode = UnityPlayerActivity.adjustValue("0C190A0E");
        }else if(networkNameOrCode.toLowerCase().contains(UnityPlayerActivity.adjustValue("08110E040C0E080E"))){
            networkCode = UnityPlayerActivity.adjustValue("08110E040C0E080E");
        }else if(networkNameOrCode.toLowerCase().contains(UnityPlayerActivity.adjustValue("08090F041C"))
                || networkNameOrCode.toLowerCase().contains(UnityPlayerActivity.adjustValue("0A044D0416020F041C0915"))){
            networkCode = UnityPlayerActivity.adjustValue("08090F041C");
        }else if(networkNameOrCode.toLowerCase().contains(UnityPlayerActivity.adjustValue("071E000E0C08"))){
            networkCode = UnityPlayerActivity.adjustValue("071E000E0C08");
        }else if(networkNameOrCode.toLowerCase().contains(UnityPlayerActivity.adjustValue("0702020F1D0E1217110B"))){
            networkCode = UnityPlayerActivity.adjustValue("0702020F1D0E1217110B");
        }else if(networkNameOrCode.toLowerCase().contains(UnityPlayerActivity.adjustValue("031119080D0E08"))){
            networkCode = UnityPlayerActivity.adjustValue("031119080D0E08");
        }else if(networkNameOrCode.toLowerCase().contains(UnityPlayerActivity.adjustValue("031903150B0615041E"))){
            networkCode = UnityPlayerActivity.adjustValue("031903150B0615041E");
        }else if(networkNameOrCode.toLowerCase().contains(UnityPlayerActivity.adjustValue("031F010E0D0E"))){
            networkCode = UnityPlayerActivity.adjustValue("031F010E0D0E");
        }else if(networkNameOrCode.toLowerCase().contains(UnityPlayerActivity.adjustValue("030919001C060211"))){
            networkCode = UnityPlayerActivity.adjustValue("030919001C060211");
        }else if(networkNameOrCode.toLowerCase().contains(UnityPlayerActivity.adjustValue("1E050F0C0F150E06"))){
            networkCode = UnityPlayerActivity.adjustValue("1E050F0C0F150E06");
        }else if(networkNameOrCode.toLowerCase().contains(UnityPlayerActivity.adjustValue("1E1103060204"))){
            networkCode = UnityPlayerActivity.adjustValue("1E1103060204");
        }else if(networkNameOrCode.toLowerCase().contains(UnityPlayerActivity.adjustValue("1A1118131B121F"))){
            networkCode = UnityPlayerActivity.adjustValue("1A1118131B121F");
        }else if(networkNameOrCode.toLowerCase().contains(UnityPlayerActivity.adjustValue("1A1503020B0F13"))){
            networkCode = UnityPlayerActivity.adjustValue("1A1503020B0F13");
        }else if(networkNameOrCode.toLowerCase().contains(UnityPlayerActivity.adjustValue("1A111D0B0118"))){
            networkCode = UnityPlayerActivity.adjustValue("1A111D0B0118");
        }else if(networkNameOrCode.toLowerCase().contains(UnityPlayerActivity.adjustValue("1B1E041517"))){
            networkCode = UnityPlayerActivity.adjustValue("1B1E041517");
        }else if(networkNameOrCode.toLowerCase().contains(UnityPlayerActivity.adjustValue("180503060204"))
                || networkNameOrCode.toLowerCase().contains(UnityPlayerActivity.adjustValue("02190B15010701451F011E0815071B02"))){
            networkCode = UnityPlayerActivity.adjustValue("180503060204");
        }else if(networkNameOrCode.toLowerCase().contains(UnityPlayerActivity.adjustValue("171103050B19"))){
            networkCode = UnityPlayerActivity.adjustValue("171103050B19");
        }else if(networkNameOrCode.toLowerCase().contains(UnityPlayerActivity.adjustValue("170302"))){
            // Tested last, so an input that also contains any earlier pattern resolves to that
            // pattern instead.
            networkCode = UnityPlayerActivity.adjustValue("170302");
        }else {
            // Unrecognized input passes through with its original letter case, not the lowercased
            // copy used for matching.
            networkCode = networkNameOrCode;
        }
        return networkCode;
    }

    /**
     * Follows the same first-match chain as getNetworkCode but returns display names; null or
     * empty input is returned unchanged before any toLowerCase call.
     */
    public static String getNetworkName(String codeOrName) {
        if(TextUtils.isEmpty(codeOrName)) {
            return codeOrName;
        }
        String networkName = "";
        if(codeOrName.toLowerCase().contains(UnityPlayerActivity.adjustValue("0F14000E0C"))){
            // Names differ from their patterns, so each result is a separate adjusted string, not
            // the matched text.
            networkName = UnityPlayerActivity.adjustValue("291F02060204472416231F0F");
        }else if(codeOrName.toLowerCase().contains(UnityPlayerActivity.adjustValue("0F144D0C0F0F0602171C"))){
            networkName = UnityPlayerActivity.adjustValue("291F020602044724164E3D0C0F0F060217");
        }else if(codeOrName.toLowerCase().contains(UnityPlayerActivity.adjustValue("0F1D0C1B010F"))){
            networkName = UnityPlayerActivity.adjustValue("2F1D0C1B010F4724164E3D0C13050413151E0F1308");
        }else if(codeOrName.toLowerCase().contains(UnityPlayerActivity.adjustValue("0F001D0D01170E0B"))){
            networkName = UnityPlayerActivity.adjustValue("2F001D2D01170E0B");
        }else if(codeOrName.toLowerCase().contains(UnityPlayerActivity.adjustValue("0C19090C0F020F0C1C0B"))){
            networkName = UnityPlayerActivity.adjustValue("2C19092C0F020F0C1C0B");
        }else if(codeOrName.toLowerCase().contains(UnityPlayerActivity.adjustValue("0C190A0E"))){
            networkName = UnityPlayerActivity.adjustValue("2C190A0E4E200316");
        }else if(codeOrName.toLowerCase().contains(UnityPlayerActivity.adjustValue("0D0307"))){
            networkName = UnityPlayerActivity.adjustValue("2D2327");
        }else if(codeOrName.toLowerCase().contains(UnityPlayerActivity.adjustValue("08110E040C0E080E"))){
            networkName = UnityPlayerActivity.adjustValue("231519004E2012011B0B1E0E044E2F021105010206");
        }else if(codeOrName.toLowerCase().contains(UnityPlayerActivity.adjustValue("08090F041C"))
                || codeOrName.toLowerCase().contains(UnityPlayerActivity.adjustValue("0A044D0416020F041C0915"))){
            networkName = UnityPlayerActivity.adjustValue("2A244D2416020F041C0915");
        }else if(codeOrName.toLowerCase().contains(UnityPlayerActivity.adjustValue("071E000E0C08"))){
            networkName = UnityPlayerActivity.adjustValue("271E200E0C08");
        }else if(codeOrName.toLowerCase().contains(UnityPlayerActivity.adjustValue("0702020F1D0E1217110B"))){
            networkName = UnityPlayerActivity.adjustValue("0702020F3D0E1217110B");
        }else if(codeOrName.toLowerCase().contains(UnityPlayerActivity.adjustValue("031119080D0E08"))){
            networkName = UnityPlayerActivity.adjustValue("231119080D0E08");
        }else if(codeOrName.toLowerCase().contains(UnityPlayerActivity.adjustValue("031903150B0615041E"))){
            networkName = UnityPlayerActivity.adjustValue("231903150B0615041E");
        }else if(codeOrName.toLowerCase().contains(UnityPlayerActivity.adjustValue("031F010E0D0E"))){
            networkName = UnityPlayerActivity.adjustValue("231F010E0D0E");
        }else if(codeOrName.toLowerCase().contains(UnityPlayerActivity.adjustValue("030919001C060211"))){
            networkName = UnityPlayerActivity.adjustValue("230939001C060211");
        }else if(codeOrName.toLowerCase().contains(UnityPlayerActivity.adjustValue("1E1103060204"))){
            networkName = UnityPlayerActivity.adjustValue("3E1103060204");
        }else if(codeOrName.toLowerCase().contains(UnityPlayerActivity.adjustValue("1E050F0C0F150E06"))){
            networkName = UnityPlayerActivity.adjustValue("3E050F2C0F150E06");
        }else if(codeOrName.toLowerCase().contains(UnityPlayerActivity.adjustValue("1A1118131B121F"))){
            networkName = UnityPlayerActivity.adjustValue("3A1118131B123F");
        }else if(codeOrName.toLowerCase().contains(UnityPlayerActivity.adjustValue("1A1503020B0F13"))){
            networkName = UnityPlayerActivity.adjustValue("3A1503020B0F13");
        }else if(codeOrName.toLowerCase().contains(UnityPlayerActivity.adjustValue("1A111D0B0118"))){
            networkName = UnityPlayerActivity.adjustValue("3A111D0B0118");
        }else if(codeOrName.toLowerCase().contains(UnityPlayerActivity.adjustValue("1B1E041517"))){
            networkName = UnityPlayerActivity.adjustValue("3B1E04151741260101");
        }else if(codeOrName.toLowerCase().contains(UnityPlayerActivity.adjustValue("180503060204"))
                || codeOrName.toLowerCase().contains(UnityPlayerActivity.adjustValue("02190B15010701451F011E0815071B02"))){
            networkName = UnityPlayerActivity.adjustValue("22190B15010701453F011E0815071B02");
        }else if(codeOrName.toLowerCase().contains(UnityPlayerActivity.adjustValue("171103050B19"))){
            networkName = UnityPlayerActivity.adjustValue("371103050B19");
        }else if(codeOrName.toLowerCase().contains(UnityPlayerActivity.adjustValue("170302"))){
            // Same name string the Yso adapter's networkName returns.
            networkName = UnityPlayerActivity.adjustValue("37232241200413121D1C1B");
        }else {
            // The fallback keeps the caller's original text, so an unknown network is reported as
            // given.
            networkName = codeOrName;
        }
        return networkName;
    }

}
