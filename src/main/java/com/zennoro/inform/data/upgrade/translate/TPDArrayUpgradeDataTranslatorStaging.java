/*
 * Splits text on single spaces and wraps each non-empty token in its own one-element list,
 * matching getStagedPkgFormat in the base class. No operation file type is set.
 */
package com.zennoro.inform.data.upgrade.translate;

import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;

import java.util.ArrayList;

public class TPDArrayUpgradeDataTranslatorStaging extends TPDArrayUpgradeDataTranslator {

    public TPDArrayUpgradeDataTranslatorStaging() {
        super(TPDArrayUpgradeUtils.OpFileType.NA);
    }

    @Override
    public ArrayList stringToArrayList(String str) {
        String findStr = " ";
        // Runs of spaces give empty tokens, which are dropped, so 'a  b' gives [[a], [b]].
        String[] parts = str.split(findStr);
        ArrayList<ArrayList> finalList = new ArrayList<>();
        for (String s1 : parts) {
            if (s1.length() > 0) {
                ArrayList<String> subList = new ArrayList<>();
                subList.add(s1);
                finalList.add(subList);
            }
        }
        return finalList;
    }
}
