/*
 * Holds a flash cache's status, policy, simulation flag, and its total and used sizes. Callers
 * pass the sizes in as block counts, and the class stores them as whole MiB. Status and policy can
 * be set from enum values directly or from strings parsed by enumOf; an unrecognised string leaves
 * the current value in place. There are two kinds of equality. equals and hashCode cover every
 * field plus the superclass state. equalProperties skips the simulation flag and the superclass.
 */
package com.zennoro.inform.data.base;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDFlashCacheSysConfig extends TPDNoStateNoIdBaseObject implements TPDUpdateable {
    private static final long serialVersionUID = -2648152343218330466L;

    /**
     * Status and policy default to UNKNOWN and NONE, so a new config has non-null values before
     * any setter runs.
     */
    private TPDFlashCacheStatus status = TPDFlashCacheStatus.UNKNOWN;
    private TPDFlashCachePolicy policy = TPDFlashCachePolicy.NONE;
    private boolean simulation = false;
    /**
     * The sizes have no direct setter and are written only through the block-count setters, which
     * clamp and divide.
     */
    private long sizeInMiB = 0;
    private long usedInMiB = 0;
    
    private final long BLOCKS_IN_MiB = 2048L;

    /**
     * @return the policy
     */
    public TPDFlashCachePolicy getPolicy() {
        return policy;
    }

    /**
     * @param policy the policy to set
     */
    public void setPolicy(TPDFlashCachePolicy policy) {
        this.policy = policy;
    }
    
    public void setPolicyStr(final String s) {
        // A null from enumOf means the string was not recognised and is treated as no change, so a
        // bad string never overwrites an earlier policy.
        final TPDFlashCachePolicy pol = TPDFlashCachePolicy.enumOf(s);
        if (pol != null) {
            this.policy = pol;
        }
    }

    public void setPolicyXlat(final TPDFlashCachePolicy pol) {
        this.policy = pol;
    }
    
    /**
     * @return the sizeInMiB
     */
    public long getSizeInMiB() {
        return sizeInMiB;
    }

    /**
     * @param sizeInBlocks the size in blocks to set
     */
    public void setSizeInBlocks(long sizeInBlocks) {
        // A negative count is stored as 0. Other counts are divided with integer truncation: 4096
        // blocks give 2 MiB, and 3000 blocks give 1 MiB.
        this.sizeInMiB = (sizeInBlocks < 0) ? 0 : (sizeInBlocks / BLOCKS_IN_MiB);
    }
    
    /**
     * @return the status
     */
    public TPDFlashCacheStatus getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(TPDFlashCacheStatus status) {
        this.status = status;
    }
    
    public void setStatusStr(final String s) {
        // Same rule as setPolicyStr: a null from enumOf keeps the current status.
        final TPDFlashCacheStatus st = TPDFlashCacheStatus.enumOf(s);
        if (st != null) {
            this.status = st;
        }
    }

    public void setStatusXlat(final TPDFlashCacheStatus st) {
        this.status = st;
    }
    
    /**
     * @return the simulation
     */
    public boolean isSimulation() {
        return simulation;
    }

    /**
     * @param simulation the simulation to set
     */
    public void setSimulation(boolean simulation) {
        this.simulation = simulation;
    }
    
    /**
     * @return the usedInMiB
     */
    public long getUsedInMiB() {
        return usedInMiB;
    }

    /**
     * @param usedInBlocks the used size in blocks to set
     */
    public void setUsedInBlocks(long usedInBlocks) {
        // Same clamping and truncation as setSizeInBlocks: -5 blocks give 0 MiB, and 2048 give 1
        // MiB.
        this.usedInMiB = (usedInBlocks < 0) ? 0 : (usedInBlocks / BLOCKS_IN_MiB);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares with getClass rather than instanceof, so a subclass instance never equals a
        // plain TPDFlashCacheSysConfig.
        if (o == null || getClass() != o.getClass()) return false;

        TPDFlashCacheSysConfig that = (TPDFlashCacheSysConfig) o;

        return new EqualsBuilder()
        		.appendSuper(super.equals(o))
        		.append(simulation, that.simulation)
                .append(sizeInMiB, that.sizeInMiB)
                .append(usedInMiB, that.usedInMiB)
                .append(status, that.status)
                .append(policy, that.policy)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields plus super.hashCode() that equals compares, so equal objects
        // get equal hashes; keep both lists in step when adding a field.
        return new HashCodeBuilder(17, 37)
        		.appendSuper(super.hashCode())
                .append(status)
                .append(policy)
                .append(simulation)
                .append(sizeInMiB)
                .append(usedInMiB)
                .toHashCode();
    }
    
	@Override
	public boolean equalProperties(Object obj) {
		if (obj instanceof TPDFlashCacheSysConfig) {
			TPDFlashCacheSysConfig other = (TPDFlashCacheSysConfig) obj;
			// Two configs that differ only in the simulation flag count as equal here; instanceof
			// also lets subclass instances match.
			if (status.equals(other.status) && policy.equals(other.policy)
			        && sizeInMiB == other.sizeInMiB && usedInMiB == other.usedInMiB) {
				return true;
			}
		}
		return false;
	}
	
}
