/*
 * Extends a host path with an iSCSI name, an IP address and agent info, and widens property
 * equality to cover them. These fields start null and change only through their setters. The
 * two-argument constructor passes the UID and parent UID to the base path.
 */
package com.zennoro.inform.data.host;

import com.zennoro.inform.data.util.TPDCompareUtil;

import org.apache.commons.lang3.StringUtils;

public class TPDISCSIHostPath extends TPDHostPath {

    private static final long serialVersionUID = 1L;

    private String iscsiName = null;
    private String ipAddress = null;
    private TPDAgentInfo agentInfo = null;

    public TPDISCSIHostPath() {

    }

    public TPDISCSIHostPath(String UID, String parentUID) {
        super(UID, parentUID);
    }

    public void setISCSIName(String iscsiName) {
        this.iscsiName = iscsiName;
    }

    public void setIPAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setAgentInfo(TPDAgentInfo agentInfo) {
        this.agentInfo = agentInfo;
    }

    public String getISCSIName() {
        return iscsiName;
    }

    public String getIPAddress() {
        return ipAddress;
    }

    public TPDAgentInfo getAgentInfo() {
        return agentInfo;
    }

    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) {
            return false;
        } else if (!(obj instanceof TPDISCSIHostPath)) {
            return false;
        } else if (!super.equalProperties(obj)) {
            return false;
        } else {
            TPDISCSIHostPath o = (TPDISCSIHostPath) obj;
            if (!StringUtils.equals(this.iscsiName, o.iscsiName)) {
                return false;
            }
            if (!StringUtils.equals(this.ipAddress, o.ipAddress)) {
                return false;
            }
            if (!TPDCompareUtil.equalProperties(this.agentInfo, o.agentInfo)) {
                return false;
            }

            return true;
        }
    }

}
