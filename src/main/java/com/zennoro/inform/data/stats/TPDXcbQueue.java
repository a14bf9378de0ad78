/*
 * Holds one XCB queue value together with the IDs of the node and ASIC it is linked to, filled in
 * through setters and compared by value over all three fields.
 */
package com.zennoro.inform.data.stats;

import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;

/**
 * Container for a single XCB queue value by node, with links to its node and ASIC.
 *
 * @see com.zennoro.inform.data.stats.TPDNodeXcbQueue
 */
public class TPDXcbQueue {

    private TPDXlatType queue        = null;
    /**
     * -1 marks a link that has not been set; equals treats it like any other ID, so two unlinked
     * entries with equal queues match.
     */
    private long        linkToNodeID = -1;
    private long        linkToAsicID = -1;

    public void setQueue(TPDXlatType val) {
        queue = val;
    }

    public void setLinkToNodeID(long val) {
        linkToNodeID = val;
    }

    public void setLinkToAsicID(long val) {
        linkToAsicID = val;
    }

    public TPDXlatType getQueue() {
        return queue;
    }

    public long getLinkToNodeID() {
        return linkToNodeID;
    }

    public long getLinkToAsicID() {
        return linkToAsicID;
    }

    @Override
    public int hashCode() {
        int result = queue != null ? queue.hashCode() : 0;
        // XORs the high 32 bits into the low 32 before the int cast, so the whole long affects the
        // hash; for the default -1 this yields 0.
        result = 31 * result + (int) (linkToNodeID ^ (linkToNodeID >>> 32));
        result = 31 * result + (int) (linkToAsicID ^ (linkToAsicID >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (!(obj instanceof TPDXcbQueue))
            return false;

        TPDXcbQueue other = (TPDXcbQueue) obj;

        if (!TPDCompareUtil.equalProperties(queue, other.queue))
            return false;

        if (linkToNodeID != other.linkToNodeID)
            return false;

        if (linkToAsicID != other.linkToAsicID)
            return false;

        return true;
    }
}
