/*
 * Builds the VLUN filter of a threshold alert in a fixed order: hosts and host sets as -host,
 * volumes and volume sets as -vv, LUNs as -l and ports as -port. Hosts and volumes are each merged
 * with their sets through TPDCreateThresholdUtil.addUpObjectsAndObjectSets, so set names carry a
 * set: prefix. With no alert type, every option whose sources are all null is still written with
 * an empty-quoted value.
 */
package com.zennoro.inform.data.sysreporter.alerts.op;

import java.util.List;

public class TPDCreateVlunThresholdAlertOp extends TPDThresholdAlertOp {

    private static final long serialVersionUID = 1232064664351844803L;


    private List<String> volumes;

    private List<String> luns;

    private List<String> hosts;

    private List<String> volumeSets;

    private List<String> hostSets;

    private List<String> ports;


    public List<String> getVolumes() {
        return volumes;
    }


    public void setVolumes(List<String> volumes) {
        this.volumes = volumes;
    }


    public List<String> getLuns() {
        return luns;
    }


    public void setLuns(List<String> luns) {
        this.luns = luns;
    }


    public List<String> getHosts() {
        return hosts;
    }


    public void setHosts(List<String> hosts) {
        this.hosts = hosts;
    }


    public List<String> getVolumeSets() {
        return volumeSets;
    }


    public void setVolumeSets(List<String> volumeSets) {
        this.volumeSets = volumeSets;
    }


    public List<String> getHostSets() {
        return hostSets;
    }


    public void setHostSets(List<String> hostSets) {
        this.hostSets = hostSets;
    }


    public List<String> getPorts() {
        return ports;
    }


    public void setPorts(List<String> ports) {
        this.ports = ports;
    }


    @Override
    public String makeFilterOptionArgs() {
        StringBuilder filtersArgBuilder = new StringBuilder();

        // Both merges run before any appending, and each returns an empty list rather than null
        // when its inputs are null.
        List<String> hostsAndHostSets =
                TPDCreateThresholdUtil.addUpObjectsAndObjectSets(hosts, hostSets);
        List<String> volumesAndVolumeSets =
                TPDCreateThresholdUtil.addUpObjectsAndObjectSets(volumes, volumeSets);

        // Hosts [h1] and host sets [hs] give -host#h1,set:hs#.
        if (!hostsAndHostSets.isEmpty()) {
            filtersArgBuilder.append(TPDCreateThresholdUtil.makeOptionArgs("-host", hostsAndHostSets));
        }

        /*
         * Without a type, we still have to append -host # "" #.
         */
        if (getType() == null && hosts == null && hostSets == null) {
            // Requires both host lists to be null; if one is an empty list and the other is null,
            // -host is omitted even without a type.
            filtersArgBuilder.append("-host").append(TPDTCL_DELIMITER).append("\"\"").append(
                    TPDTCL_DELIMITER);
        }

        if (!volumesAndVolumeSets.isEmpty()) {
            filtersArgBuilder
                    .append(TPDCreateThresholdUtil.makeOptionArgs("-vv", volumesAndVolumeSets));
        }

        /*
         * Without a type, we still have to append -vv # "" #.
         */
        if (getType() == null && volumes == null && volumeSets == null) {
            // Follows the same rule as -host, applied to volumes and volume sets.
            filtersArgBuilder.append("-vv").append(TPDTCL_DELIMITER).append("\"\"").append(
                    TPDTCL_DELIMITER);
        }

        // Unlike the merged options, an empty luns list still adds -l## here, because only null is
        // tested.
        if (luns != null) {
            filtersArgBuilder.append(TPDCreateThresholdUtil.makeOptionArgs("-l", luns));

        }
        // Without a type, we still have to append -l # "" #.
        if (getType() == null && luns == null) {
            filtersArgBuilder.append("-l").append(TPDTCL_DELIMITER).append("\"\"").append(
                    TPDTCL_DELIMITER);
        }

        // Ports come last; the base class strips the single trailing # that this option or an
        // earlier one leaves.
        if (ports != null) {
            filtersArgBuilder.append(TPDCreateThresholdUtil.makeOptionArgs("-port", ports));
        }
        // Without a type, we still have to append -port # "" #.
        if (getType() == null && ports == null) {
            filtersArgBuilder.append("-port").append(TPDTCL_DELIMITER).append("\"\"").append(
                    TPDTCL_DELIMITER);
        }
        return filtersArgBuilder.toString();
    }

}
