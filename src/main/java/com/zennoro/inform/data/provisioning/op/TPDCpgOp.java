/*
 * Abstract base for CPG operations that adds warning and growth settings to the LD settings
 * handled by TPDLdSettingsOp. Growth values are stored as given and converted through
 * TPDCapacityUnit on read, with -1 passed through as the unset marker. getDevTypePattern extracts
 * a device-type option from the inherited disk pattern.
 */
package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.provisioning.TPDSettingValue;
import com.zennoro.inform.util.TPDCapacityUnit;

public abstract class TPDCpgOp extends TPDLdSettingsOp {
	private static final long serialVersionUID = -3149286401672029371L;
	
	/**
	 * -1 in any of these four fields marks the value as not given.
	 */
	private int warnAlert = -1;
	private long growthIncrement = -1;
	private long growthWarn = -1;
	private long growthLimit = -1;
	
	public TPDCpgOp() {
	}

	public TPDCpgOp(String name, int warnAlert, long growthIncrement, long growthWarn, long growthLimit,
		TPDSettingValue raid, TPDSettingValue avail, TPDSettingValue setSize, TPDSettingValue stepSize, TPDSettingValue prefCh, TPDSettingValue rowSize, String diskPattern) {
		super(name, raid, avail, setSize, stepSize, prefCh, rowSize, diskPattern);
		
		this.warnAlert = warnAlert;
		this.growthIncrement = growthIncrement;
		this.growthWarn = growthWarn;
		this.growthLimit = growthLimit;
	}
	
	public void setWarnAlert(int warnAlert) {
		this.warnAlert = warnAlert;
	}

	public void setGrowthIncrement(long growthIncrement) {
		this.growthIncrement = growthIncrement;
	}

	public void setGrowthWarn(long growthWarn) {
		this.growthWarn = growthWarn;
	}

	public void setGrowthLimit(long growthLimit) {
		this.growthLimit = growthLimit;
	}

	public int getWarnAlert() {
		return warnAlert;
	}
	
	public long getGrowthIncrement() {
		// The -1 check keeps the unset marker from being run through the unit conversion.
		if (growthIncrement == -1) {
			return -1;
		} else {
			return TPDCapacityUnit.MB.valueOf(growthIncrement, TPDCapacityUnit.B);
		}
	}
	
	public long getGrowthWarning() {
		// Same -1 passthrough as getGrowthIncrement.
		if (growthWarn == -1) {
			return -1;
		} else {
			return TPDCapacityUnit.MB.valueOf(growthWarn, TPDCapacityUnit.B);
		}
	}
	
	public long getGrowthLimit() {
		// Same -1 passthrough as getGrowthIncrement.
		if (growthLimit == -1) {
			return -1;
		} else {
			return TPDCapacityUnit.MB.valueOf(growthLimit, TPDCapacityUnit.B);
		}
	}
	
	public String getDevTypePattern() {
		String diskPattern = getDiskPattern();
		if (diskPattern != null) {
			// Tokens are split on single spaces, so the flag must stand as its own token, and only
			// the first -devtype is used. Example: "-devtype SSD -nd 1" returns "-p -devtype SSD".
			String[] patterns = diskPattern.split(" ");
			for (int i = 0; i < patterns.length; i++) {
				if (patterns[i].equals("-devtype")) {
					StringBuilder buf = new StringBuilder("-p ");
					buf.append(patterns[i]).append(" ").append(patterns[i + 1]); // -p -devtype <value>
					return buf.toString();
				}
			}
		}
		// null when there is no disk pattern or it contains no -devtype token.
		return null;
	}
}
