/*
 * Turns the text of a 'checkupgrade precheck' run into a list holding one string list per check,
 * and tags the translator with the pre-check file type through the superclass constructor. The
 * parsing matches getCheckupgradePreCheckFormat in the base class.
 */
package com.zennoro.inform.data.upgrade.translate;

import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;

import java.util.ArrayList;

/**
 * This class contains methods for translating String data containing results based on precheck meaning the 'checkupgrade precheck' command from CLI
 */
public class TPDArrayUpgradeDataTranslatorPreChecks extends TPDArrayUpgradeDataTranslator {

    /**
     * Default constructor for the TPDArrayUpgradeDataTranslatorPreChecks
     */
    public TPDArrayUpgradeDataTranslatorPreChecks() {
        super(TPDArrayUpgradeUtils.OpFileType.PRE_CHECK_GETLOG);
    }

    @Override
    public ArrayList stringToArrayList(String str) {
        String findStr = "==== precheck begin:";
        String findStr2 = "==== precheck end:";
        String findStr3 = "====";
        String findStr4 = ",";
        // When the text starts with the begin marker, the first piece is empty and the length test
        // below skips it. For example, '==== precheck begin: chk1, t0 ==== ok ==== precheck end:
        // t1' yields the single entry [chk1, t0, ok, t1].
        String[] parts = str.split(findStr);
        ArrayList<ArrayList> checkList = new ArrayList<>();
        for (String s1 : parts) {
            if (s1.length() > 0) {
                ArrayList<String> checkSingle = new ArrayList<>();
                String[] parts2 = s1.split(findStr2);
                for (String s2 : parts2) {
                    String[] parts3 = s2.split(findStr3);
                    for (String s3 : parts3) {
                        String[] parts4 = s3.split(findStr4);
                        for (String s4 : parts4) {
                            String finalStr = s4.trim();
                            // Empty tokens are kept until six fields exist, so the field positions
                            // stay fixed, because dumpChecks reads only entries of exactly six.
                            // After that, only non-empty tokens are added.
                            if (checkSingle.size() == 6) {
                                if (finalStr.length() > 0) {
                                    checkSingle.add(finalStr);
                                }
                            } else {
                                checkSingle.add(finalStr);
                            }
                        }
                    }
                }
                checkList.add(checkSingle);
            }
        }
        return checkList;
    }
}
