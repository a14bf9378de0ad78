package com.zennoro.inform.api;

import com.zennoro.inform.data.base.TPDFlashCacheState;
import com.zennoro.inform.data.base.op.TPDFlashCacheCapability;
import com.zennoro.inform.data.base.op.TPDFlashCacheCreateOp;
import com.zennoro.inform.data.base.op.TPDFlashCachePolicyOp;
import com.zennoro.inform.data.exception.TPDException;

/**
 * Service interface for Flash Cache manager.
 */
public interface TPDFlashCacheManagerIfc extends TPDNotificationManagerIfc {

    /**
     * Unlike the other getters in this interface, this one declares no TPDException.
     */
    public TPDFlashCacheCapability getFlashCacheCapability(String arrayUID);

    /**
     * Obtain Flash Cache state.
     *
     * @param arrayUID Array ID
     * @return Flash Cache state
     */
    public TPDFlashCacheState getFlashCacheState(String arrayUID) throws TPDException;

    /**
     * Obtain Flash Cache state directly from array.
     *
     * @param arrayUID Array ID
     * @return Flash Cache state
     */
    public TPDFlashCacheState getFlashCacheStateDirectFromArray(String arrayUID) throws TPDException;

    /**
     * Create flash cache.
     *
     * @param arrayUID Array ID
     * @param createOp create operation parameters
     * @throws TPDException on failure
     */
    public void createFlashCache(String arrayUID, TPDFlashCacheCreateOp createOp) throws TPDException;

    /**
     * Remove flash cache.
     *
     * @param arrayUID Array ID
     * @throws TPDException on failure
     */
    public void removeFlashCache(String arrayUID) throws TPDException;

    /**
     * Set flash cache policy.
     *
     * @param arrayUID Array ID
     * @param policyOp policy operation parameters
     * @throws TPDException on failure
     */
    public void setFlashCachePolicy(String arrayUID, TPDFlashCachePolicyOp policyOp) throws TPDException;

    /**
     * Gets maximum size of flash cache.
     *
     * @param arrayUID Array ID
     * @return maximum flash cache size
     * @throws TPDException on failure
     */
    public long getMaxFlashCacheSize(String arrayUID) throws TPDException;

    /**
     * Get unsupported flash cache state.
     *
     * @param arrayUID Array ID
     * @return unsupported flash cache state
     */
    public TPDFlashCacheState getUnsupportedState(String arrayUID);
}
