/*
 * Translates the data rows of a CLI response, which the base class describes as 'upgradesys
 * status' output, into one list per row. The output keeps one entry per input row, in order. The
 * String overload is not supported: it logs an error and returns null.
 */
package com.zennoro.inform.data.upgrade.translate;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;

import java.util.ArrayList;

public class TPDArrayUpgradeDataTranslatorUpgradesys extends TPDArrayUpgradeDataTranslator {
    private Logger logger = Logger.getLogger(TPDArrayUpgradeDataTranslatorUpgradesys.class);

    public TPDArrayUpgradeDataTranslatorUpgradesys() {
        super(TPDArrayUpgradeUtils.OpFileType.NA);
    }

    @Override
    public ArrayList stringToArrayList(TPDCliResponse resp) {
        ArrayList array0 = new ArrayList();
        // go through list get each element and process
        for (int i = 0; i < resp.getDataList().size(); i++) {
            ArrayList array1 = new ArrayList();
            Object tmp = resp.getDataList().get(i);
            ArrayList tmpArray = (ArrayList) tmp;
            if (tmp != null) {
                if (tmp instanceof ArrayList) {
                    // Only a row holding exactly one String is split on spaces. Any other row is
                    // added as an empty list, while the row ['A B'] becomes [A, B, []].
                    if (tmpArray.size() == 1) {
                        if (tmpArray.get(0) != null) {
                            if (tmpArray.get(0) instanceof String) {
                                String dataVal = (String) tmpArray.get(0);
                                String[] parts = dataVal.split(" ");
                                ArrayList array2 = new ArrayList();
                                for (String s1 : parts) {
                                    array1.add(s1);
                                }
                                // An empty list is always appended after the tokens, so a split
                                // row has one more element than it has space-separated parts.
                                array1.add(array2);
                            }
                        }
                    }
                }
            }
            array0.add(array1);
        }
        return array0;
    }

    @Override
    public ArrayList stringToArrayList(String str) {
        logger.error("stringToArrayList: not supported");
        return null;
    }
}
