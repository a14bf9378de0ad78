/*
 * Describes flash cache settings for one node: its state, node id, whether it runs in simulation
 * mode, and its size and used space in MiB. setStateStr and setModeStr turn API text into field
 * values. Sizes arrive in blocks and are converted to MiB on entry, so only the MiB figures are
 * stored. equalProperties compares all five fields and none from the base class.
 */
package com.zennoro.inform.data.array;

import com.zennoro.inform.data.base.TPDFlashCacheStatus;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.base.TPDUpdateable;

import org.apache.commons.lang3.StringUtils;

public class TPDFlashCacheNodeConfig
    extends TPDNoStateNoIdBaseObject
    implements TPDUpdateable
{
    private static final long      serialVersionUID = 2390918736521279180L;

    private TPDFlashCacheStatus    state            = TPDFlashCacheStatus.UNKNOWN;

    private String                 nodeId;
    private boolean                simulation       = false;

    private long                   sizeInMiB        = 0L;
    private long                   usedInMiB        = 0L;

    /**
     * 2048 blocks per MiB implies 512-byte blocks, since 1048576 / 2048 = 512.
     */
    private final long             BLOCKS_IN_MiB    = 2 * 1024; // blocks

    // ----------

    public TPDFlashCacheStatus getState()
    {
        return state;
    }

    public void setState(final TPDFlashCacheStatus state)
    {
        this.state = state;
    }

    // 3PAR API String items
    public void setStateStr(String s)
    {
        // enumOf returns null for unknown text, which leaves the current state untouched, so a bad
        // value keeps the earlier state (UNKNOWN by default).
        TPDFlashCacheStatus st = TPDFlashCacheStatus.enumOf(s);
        if (st != null)
        {
            this.state = st;
        }
    }

    public void setStateXlat(final TPDFlashCacheStatus st)
    {
        this.state = st;
    }

    // ----------

    public String getNodeId()
    {
        return nodeId;
    }

    public void setNodeId(final String nodeId)
    {
        this.nodeId = nodeId;
    }

    public boolean isSimulation()
    {
        return simulation;
    }

    public void setSimulation(final boolean simulation)
    {
        this.simulation = simulation;
    }

    // 3PAR API String items
    public void setModeStr(String s)
    {
        // Only the exact, case-sensitive text SIM turns simulation on; any other value, including
        // null or "sim", turns it off.
        if ("SIM".equals(s))
        {
            simulation = true;
        }
        else
        {
            simulation = false;
        }
    }

    public void setModeXlat(final boolean b)
    {
        this.simulation = b;
    }

    // ----------

    public long getSizeInMiB()
    {
        return sizeInMiB;
    }

    public void setSizeInBlocks(final long sizeInBlocks)
    {
        // Negative input is stored as 0. Otherwise integer division truncates: 10000 blocks gives
        // 10000 / 2048 = 4 MiB, and the 1808-block remainder is dropped.
        this.sizeInMiB = (sizeInBlocks < 0L ? 0L : (sizeInBlocks / BLOCKS_IN_MiB));
    }

    // ----------

    public long getUsedInMiB()
    {
        return usedInMiB;
    }

    public void setUsedInBlocks(final long usedInBlocks)
    {
        // Uses the same conversion as setSizeInBlocks: 4096 blocks gives 2 MiB, and -1 gives 0.
        this.usedInMiB = (usedInBlocks < 0L ? 0L : (usedInBlocks / BLOCKS_IN_MiB));
    }

    // ----------

    @Override
    public boolean equalProperties(final Object obj)
    {
        // instanceof is false for null, so null input returns false without a separate check.
        if (obj instanceof TPDFlashCacheNodeConfig)
        {
            final TPDFlashCacheNodeConfig other = (TPDFlashCacheNodeConfig) obj;

            // nodeId is compared with StringUtils.equals, so two null ids match.
            return (state.equals(other.state) && simulation == other.simulation
                && StringUtils.equals(nodeId, other.nodeId) && sizeInMiB == other.sizeInMiB && usedInMiB == other.usedInMiB);
        }

        return false;
    }

}
