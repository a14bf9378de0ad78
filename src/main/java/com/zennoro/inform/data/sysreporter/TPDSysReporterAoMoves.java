/*
 * Holds one sysreporter AO moves row: the AO config ID, source and destination tier numbers, a VV
 * space string and the moved byte count. Only movedBytes has a sentinel default; the other numeric
 * fields start at 0.
 */
package com.zennoro.inform.data.sysreporter;

import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;

/**
 * Java object which stores sysreporter AO moves data
 *
 */
public class TPDSysReporterAoMoves extends TPDNoStateNoIdBaseObject {
    private static final long serialVersionUID = 1L;

	private long aoCfgId;
	private int srcTier;
	private int dstTier;
	private String vvSpace;
	private double movedBytes = -1.0;	//less than zero indicates unreported value

	public TPDSysReporterAoMoves() {
    }

    /**
     * Passes the UID and parent UID to the base object; the no-arg constructor leaves them at
     * whatever the base class sets.
     */
    public TPDSysReporterAoMoves(String UID, String parentUID) {
        super(UID, parentUID);
    }

	public long getAoCfgId() {
		return aoCfgId;
	}

	public void setAoCfgId(long aoCfgId) {
		this.aoCfgId = aoCfgId;
	}
	public int getSrcTier() {
		return srcTier;
	}

	public void setSrcTier(int srcTier) {
		this.srcTier = srcTier;
	}

	public int getDstTier() {
		return dstTier;
	}

	public void setDstTier(int dstTier) {
		this.dstTier = dstTier;
	}

	public String getVvSpace() {
		return vvSpace;
	}

	public void setVvSpace(String vvSpace) {
		this.vvSpace = vvSpace;
	}

	public double getMovedBytes() {

		return movedBytes;
	}

	public void setMovedBytes(double movedBytes) {
		this.movedBytes = movedBytes;
	}

}
