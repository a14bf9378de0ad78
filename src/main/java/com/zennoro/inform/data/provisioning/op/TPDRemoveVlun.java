/*
 * Carries the volume name, LUN ID, port, host name and noVCN flag of a VLUN removal, all fixed at
 * construction. The short constructor copies them from a TPDVlun, and the long one stores them as
 * given.
 */
package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.provisioning.TPDVlun;

/**
 * <b>
 * The TPDRemoveVlun operation defines the set of entities for a vlun remove operation.
 * </b>
 * 
 * @see com.zennoro.inform.data.base.op.TPDBaseOp
 */

public class TPDRemoveVlun extends TPDBaseOp {
    private static final long serialVersionUID = 5718495691113115664L;

    /*
     * Attributes
     */

    private long lunID = -1;
    private String portLpid = null;
    private String hostName = null;
    private boolean noVCN = false;

    /*
     * Constructor
     */

    public TPDRemoveVlun(TPDVlun vlun, boolean noVCN) {
        // The port is converted with toString only when getLpid is not null, so a VLUN without a
        // port gives a null portLpid instead of a NullPointerException.
        this(vlun.getVolumeName(), vlun.getID(), (vlun.getLpid() == null) ? null
                : vlun.getLpid().toString(), vlun.getHostName(), noVCN);
    }

    public TPDRemoveVlun(String volName, long lunID, String portLpid, String hostName,
            boolean noVCN) {
        super(volName);

        this.lunID = lunID;
        this.portLpid = portLpid;
        this.hostName = hostName;
        this.noVCN = noVCN;
    }

    /*
     * Getters
     */

    public long getLunID() {
        return lunID;
    }

    public String getPortLpid() {
        return portLpid;
    }

    public String getHostName() {
        return hostName;
    }

    public boolean isNoVCN() {
        return noVCN;
    }
}
