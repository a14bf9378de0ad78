/*
 * Carries a volume-to-LUN map together with three sets of exported host names for one view, with
 * no logic of its own. Setters store the passed references directly and getters return those same
 * objects, so a change a caller makes to a returned map or set is seen by every other holder of
 * this object.
 */
package com.zennoro.inform.oiu.objects;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class VolumeDetailsViewVO {

    /**
     * Keys are SrcVolumeVO objects, so lookups depend on that class's equals and hashCode.
     */
    private Map<SrcVolumeVO, List<SrcLUNVO>> volumeVOListMap;
    private Set<String>                      exportedHosts;
    private Set<String>                      exportedHostSets;
    private Set<String>                      exportedHostsAndHostSets;

    public Map<SrcVolumeVO, List<SrcLUNVO>> getVolumeVOListMap() {
        return volumeVOListMap;
    }

    public void setVolumeVOListMap(Map<SrcVolumeVO, List<SrcLUNVO>> volumeVOListMap) {
        this.volumeVOListMap = volumeVOListMap;
    }

    public Set<String> getExportedHosts() {
        return exportedHosts;
    }

    public void setExportedHosts(Set<String> exportedHosts) {
        this.exportedHosts = exportedHosts;
    }

    public Set<String> getExportedHostSets() {
        return exportedHostSets;
    }

    public void setExportedHostSets(Set<String> exportedHostSets) {
        this.exportedHostSets = exportedHostSets;
    }

    public Set<String> getExportedHostsAndHostSets() {
        return exportedHostsAndHostSets;
    }

    public void setExportedHostsAndHostSets(Set<String> exportedHostsAndHostSets) {
        this.exportedHostsAndHostSets = exportedHostsAndHostSets;
    }

}
