/*
 * Builds the physical-disk filter for a threshold alert from three optional lists, always in this
 * order: disk speeds as -rpm, disk types as -disk_type and drives as -pd. Each null list becomes
 * an empty-quoted option only when no alert type is set. The -pd form depends on the storage array
 * that TPDDataStore returns for arrayUID: arrays at or above the version in the code get one
 * comma-joined option, older ones get one option per drive.
 */
package com.zennoro.inform.data.sysreporter.alerts.op;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.datastore.TPDDataStore;

import java.util.List;

public class TPDCreatePdThresholdAlertOp extends TPDThresholdAlertOp {

    private static final long serialVersionUID = -4154326921561821080L;


    private List<String> diskSpeeds;

    private List<String> diskTypes;

    private List<String> physicalDrives;


    public List<String> getDiskSpeeds() {
        return diskSpeeds;
    }


    public void setDiskSpeeds(List<String> diskSpeeds) {
        this.diskSpeeds = diskSpeeds;
    }


    public List<String> getDiskTypes() {
        return diskTypes;
    }


    public void setDiskTypes(List<String> diskTypes) {
        this.diskTypes = diskTypes;
    }


    public List<String> getPhysicalDrives() {
        return physicalDrives;
    }


    public void setPhysicalDrives(List<String> physicalDrives) {
        this.physicalDrives = physicalDrives;
    }


    @Override
    public String makeFilterOptionArgs() {
        StringBuilder filtersArgBuilder = new StringBuilder();

        if (diskSpeeds != null) {
            filtersArgBuilder.append(TPDCreateThresholdUtil.makeOptionArgs("-rpm", diskSpeeds));
        }
        // Without a type, we still have to append -rpm # "" #.
        if (getType() == null && diskSpeeds == null) {
            filtersArgBuilder.append("-rpm").append(TPDTCL_DELIMITER).append("\"\"").append(
                    TPDTCL_DELIMITER);
        }

        if (diskTypes != null) {
            filtersArgBuilder
                    .append(TPDCreateThresholdUtil.makeOptionArgs("-disk_type", diskTypes));
        }

        // Without a type, we still have to append -disk_type # "" #.
        if (getType() == null && diskTypes == null) {
            filtersArgBuilder.append("-disk_type").append(TPDTCL_DELIMITER).append("\"\"").append(
                    TPDTCL_DELIMITER);
        }

        if (physicalDrives != null) {
            // Reads the array's version to choose the -pd syntax; the lookup uses the arrayUID
            // field inherited from the base op.
            TPDStorageArray tpdStorageArray = TPDDataStore.getInstance().get(arrayUID);
            if (tpdStorageArray.getVersion()
                    .greaterThanEquals(TPDCalculateUtil.makeTpdVersion("3.2.2.226"))) {
                // At or above that version, drives [1, 2] give -pd#1,2#.
                filtersArgBuilder.append(TPDCreateThresholdUtil.makeOptionArgs("-pd",
                        physicalDrives));
            } else {
                // Below it, the same drives give -pd#1#-pd#2#, one option per drive.
                filtersArgBuilder.append(makePdFilterOptionArgs("-pd", physicalDrives));
            }
        }

        // Without a type, we still have to append -pd # "" #.
        if (getType() == null && physicalDrives == null) {
            filtersArgBuilder.append("-pd").append(TPDTCL_DELIMITER).append("\"\"").append(
                    TPDTCL_DELIMITER);
        }

        return filtersArgBuilder.toString();
    }


    /**
     * Repeats the option once per object, each followed by its value and a delimiter; an empty
     * list yields an empty string, whereas the shared makeOptionArgs would yield option##.
     */
    private String makePdFilterOptionArgs(String option, List<String> objects) {
        StringBuilder optionBuilder = new StringBuilder();
        for (String object : objects) {
            optionBuilder.append(option).append(TPDTCL_DELIMITER).append(object).append(
                    TPDTCL_DELIMITER);
        }
        return optionBuilder.toString();
    }
}
