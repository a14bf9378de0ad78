/*
 * Builds the -vv filter of a threshold alert from volume names and volume-set names, merged by
 * TPDCreateThresholdUtil.addUpObjectsAndObjectSets so that the sets follow the plain volumes with
 * a set: prefix.
 */
package com.zennoro.inform.data.sysreporter.alerts.op;

import java.util.List;

public class TPDCreateRemoteCopyVolumeThresholdAlertOp extends TPDThresholdAlertOp {


    private static final long serialVersionUID = -6954585036323823197L;


    List<String> volumes;

    List<String> volumeSets;


    public List<String> getVolumes() {
        return volumes;
    }


    public void setVolumes(List<String> volumes) {
        this.volumes = volumes;
    }


    public List<String> getVolumeSets() {
        return volumeSets;
    }


    public void setVolumeSets(List<String> volumeSets) {
        this.volumeSets = volumeSets;
    }


    @Override
    public String makeFilterOptionArgs() {
        StringBuilder filtersArgBuilder = new StringBuilder();

        List<String> volumesAndVolumeSets =
                TPDCreateThresholdUtil.addUpObjectsAndObjectSets(volumes, volumeSets);
        // Volumes [v1] and sets [s1] give -vv#v1,set:s1#; if the merged list is empty, nothing is
        // added here.
        if (!volumesAndVolumeSets.isEmpty()) {
            filtersArgBuilder
                    .append(TPDCreateThresholdUtil.makeOptionArgs("-vv", volumesAndVolumeSets));
        }

        /*
         * Without a type, we still have to append -vv # "" #.
         */
        if (getType() == null && volumes == null && volumeSets == null) {
            // Reached only when both lists are null; if either list is non-null but empty, the
            // option is omitted entirely.
            filtersArgBuilder.append("-vv").append(TPDTCL_DELIMITER).append("\"\"").append(
                    TPDTCL_DELIMITER);
        }

        return filtersArgBuilder.toString();
    }
}
