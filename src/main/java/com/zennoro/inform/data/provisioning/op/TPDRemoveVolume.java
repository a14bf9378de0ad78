package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * <b>
 * The TPDRemoveVolume operation defines the parameters for a volume remove operation.
 * </b>
 * 
 * @see com.zennoro.inform.data.base.op.TPDBaseOp
 */

public class TPDRemoveVolume extends TPDBaseOp {
    private static final long serialVersionUID = 871889074937093898L;

    /*
     * Attributes
     */

    private boolean removeLds = false;

    /*
     * Constructor
     */

    public TPDRemoveVolume(String name, boolean removeLds) {
        super(name);

        this.removeLds = removeLds;
    }

    /*
     * Getters are named viceversa in order to a "keep" semantic for the real operand
     */

    public boolean isKeepLds() {
        // The stored flag is inverted so that callers read a keep flag. For example,
        // removeLds=true makes isKeepLds() return false.
        return (!removeLds);
    }
}
