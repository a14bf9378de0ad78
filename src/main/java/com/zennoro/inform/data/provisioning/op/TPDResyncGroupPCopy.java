package com.zennoro.inform.data.provisioning.op;

import java.util.List;

/**
 * <b>
 * The TPDResyncGroupPCopy is a container for parameters of group copied volumes resync.
 * </b>
 * 
 * @see com.zennoro.inform.data.provisioning.op.TPDResyncPCopy
 */

public class TPDResyncGroupPCopy extends TPDResyncPCopy {
    private static final long serialVersionUID = -2408119757536867159L;

    /*
     * Attributes
     */

    private List<String> names = null;

    /*
     * Constructor
     */

    public TPDResyncGroupPCopy(List<String> names, boolean saveSnapshot) {
        // A group resync has no single name, so the base name is null and the volumes are given in
        // names instead.
        super(null, saveSnapshot);
        // The list reference is stored without a copy, so later changes made by the caller are
        // visible here.
        this.names = names;
    }

    /*
     * Getters
     */

    public List<String> getNames() {
        return names;
    }

}
