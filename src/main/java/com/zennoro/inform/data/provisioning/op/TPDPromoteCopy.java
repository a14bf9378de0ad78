package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.provisioning.TPDVolume;

/**
 * <b>
 * The TPDPromoteCopy is a container for copy promote parameters.
 * </b>
 * 
 * @see com.zennoro.inform.data.base.op.TPDBaseOp
 */

public class TPDPromoteCopy extends TPDBaseOp {

    private static final long serialVersionUID = 6312120193467758337L;

    private TPDVolume volume;
    private String target = null;
    private TPDOpXlatType priority = null;
    private boolean rcp = false;

    /**
     * Constructor
     * 
     * @param volume
     */
    public TPDPromoteCopy(TPDVolume volume) {
        // The volume must be non-null, because its name becomes the operation name and a null
        // volume throws here.
        super(volume.getName());
        this.volume = volume;
    }

    /**
     * Target\Destination for a promote operation
     * 
     * @param target
     */
    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * Promote job priority setter
     * 
     * @param priority
     */
    public void setPriority(TPDOpXlatType priority) {
        this.priority = priority;
    }

    /**
     * For remote copy flag; only set when the volume is a virtual copy
     */
    public void setRcp() {
        // For a volume that is not a virtual copy this call does nothing, and the flag stays
        // false. It can never be reset to false once set.
        if (volume.isVirtualCopy()) {
            rcp = true;
        }
    }

    /**
     * Target\Destination getter
     * 
     * @return
     */
    public String getTarget() {
        return target;
    }

    /**
     * Priority getter
     * 
     * @return
     */
    public TPDOpXlatType getPriority() {
        return priority;
    }

    /**
     * Volume getter
     * 
     * @return
     */
    public TPDVolume getVolume() {
        return volume;
    }

    /**
     * RCP getter
     * 
     * @return
     */
    public Boolean isRCP() {
        return rcp;
    }

}
