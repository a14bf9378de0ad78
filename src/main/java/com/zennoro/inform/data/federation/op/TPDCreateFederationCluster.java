/*
 * Gathers what is needed to create a federation cluster: its name, the member list, comments,
 * location, the validateZone and useSmartSan flags, and a creation timestamp taken at
 * construction. Only the name is checked. Everything else is stored as given and can be replaced
 * through setters.
 */
package com.zennoro.inform.data.federation.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

import java.util.Calendar;
import java.util.List;

/**
 * Operation to perform the creation of a TPD Federation Cluster. <br>
 */
public class TPDCreateFederationCluster extends TPDBaseOp {

    private static final long serialVersionUID = 1L;

    private List<TPDCreateClusterMember> clusterMembers = null;
    private String comments;
    private String location;
    private boolean useSmartSan = false;
    private boolean validateZone = false;

    private Calendar createdDateTime;

    public TPDCreateFederationCluster(String clusterName, String comments, String location, boolean validateZone, boolean useSmartSan,
            List<TPDCreateClusterMember> clusterMembers) {
        // Java requires the base constructor to run first, so it receives the name before the null
        // check. A null name then aborts construction with a RuntimeException.
        super(clusterName);

        if (clusterName == null) {
            throw new RuntimeException("Federation name is required");
        }

        // The list is kept by reference and may be null. getClusterMembers returns it unchanged,
        // with no empty-list fallback.
        this.clusterMembers = clusterMembers;
        this.comments = comments;
        this.location = location;
        this.validateZone = validateZone;
        this.useSmartSan = useSmartSan;
        // Calendar.getInstance gives the current moment in the default time zone and locale.
        // setCreatedDateTime can overwrite it.
        this.createdDateTime = Calendar.getInstance();
    }

    public List<TPDCreateClusterMember> getClusterMembers() {
        return clusterMembers;
    }

    public void setClusterMembers(List<TPDCreateClusterMember> clusterMembers) {
        this.clusterMembers = clusterMembers;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getComments() {
        return comments;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public boolean getValidateZone() {
        return validateZone;
    }

    public void setValidateZone(boolean validateZone) {
        this.validateZone = validateZone;
    }

    public void setUseSmartSan(boolean useSmartSan) {
        this.useSmartSan = useSmartSan;
    }

    public boolean getUseSmartSan() {
        return useSmartSan;
    }

    public void setCreatedDateTime(Calendar createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public Calendar getCreatedDateTime() {
        return createdDateTime;
    }
}
