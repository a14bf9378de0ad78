/*
 * Shared helpers for the filter builders: one merges object and set names into one list, the other
 * renders a list as an option with comma-joined values.
 */
package com.zennoro.inform.data.sysreporter.alerts.op;

import java.util.ArrayList;
import java.util.List;

public class TPDCreateThresholdUtil {

    /**
     * Produces option#v1,v2#; for example, -vv with [a, b] gives -vv#a,b# and an empty list gives
     * -vv##. The objects list must be non-null.
     */
    public static String makeOptionArgs(String option, List<String> objects) {
        StringBuilder optionBuilder = new StringBuilder();
        String separator = "";
        optionBuilder.append(option).append(TPDThresholdAlertOp.TPDTCL_DELIMITER);
        for (String object : objects) {
            optionBuilder.append(separator).append(object);
            separator = ",";
        }
        optionBuilder.append(TPDThresholdAlertOp.TPDTCL_DELIMITER);
        return optionBuilder.toString();
    }


    /**
     * Plain objects come first, then each set as set:name; a null input is skipped.
     */
    public static List<String> addUpObjectsAndObjectSets(List<String> objects,
            List<String> objectSets) {
        List<String> objectAndObjectSets = new ArrayList<String>();
        if (objects != null) {
            objectAndObjectSets.addAll(objects);
        }
        if (objectSets != null) {
            for (String set : objectSets) {
                StringBuilder setBuilder = new StringBuilder();
                setBuilder.append("set:").append(set);
                objectAndObjectSets.add(setBuilder.toString());
            }
        }
        return objectAndObjectSets;
    }

}
