package com.zennoro.inform.data.cage;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDPortType;

import java.util.Collections;
import java.util.List;

/**
 *
 * Contains the port and -orderedList- of drive cages that are part of the daisy
 * chain.
 */
public class TPDDaisyChain extends TPDBaseObject {

    private static final long serialVersionUID = 1L;

    private List<TPDBaseObject> cages = null;

    private Integer maxAllowedLength = null;
    private TPDPort port = null;

    public TPDDaisyChain(final TPDPort port, final List<TPDBaseObject> cages, Integer maxAllowedLength) {
        this.port = port;
        this.cages = cages;
        this.maxAllowedLength = maxAllowedLength;
    }

    public List<TPDBaseObject> getCages() {
        // The view is read-only, but it still follows later changes to the list given to the
        // constructor; a null list makes this call throw.
        return Collections.unmodifiableList(cages);
    }

    public TPDPort getPort() {
        return port;
    }

    public int getLength() {
        return cages.size();
    }
    
    /**
     * Will be non-null value if the max length is known.
     * 
     * @return the maximum allowed chain length, or null if unknown
     */
    public Integer getMaxAllowedLength() {
        return maxAllowedLength;
    }

    public TPDPortType getPortType() {
        return getPort().getType();
    }

    @Override
    public TPDOverallState getOverallState() {
        // Without a known maximum the chain cannot be judged, so its state is UNKNOWN instead of
        // NORMAL.
        if (maxAllowedLength == null) {
            return TPDOverallState.UNKNOWN;
        } else {
            // A chain exactly at the maximum is still NORMAL; for example, 4 cages with a maximum
            // of 4 is NORMAL and 5 is DEGRADED.
            return (cages.size() <= maxAllowedLength) ? TPDOverallState.NORMAL : TPDOverallState.DEGRADED;
        }
    }

    @Override
    public String getName() {
        // The chain is named after its port's LPID, so a null port makes this throw.
        return getPort().getLpid().toString();
    }
}
