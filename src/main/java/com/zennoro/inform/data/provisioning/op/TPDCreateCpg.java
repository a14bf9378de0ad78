/*
 * CPG-creation operation that adds a domain name to the TPDCpgOp settings. It overrides
 * getDevTypePattern to collect every -devtype option in the disk pattern instead of only the first
 * one.
 */
package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.provisioning.TPDSettingValue;

public class TPDCreateCpg extends TPDCpgOp {
	private static final long serialVersionUID = 7890904319708084872L;
	
	private String domainName = null;

	public TPDCreateCpg() {
	}
	
	public TPDCreateCpg(String name, int warnAlert, long growthIncrement, long growthWarn, long growthLimit, 
		TPDSettingValue raid, TPDSettingValue avail, TPDSettingValue setSize, TPDSettingValue stepSize, TPDSettingValue prefCh, TPDSettingValue rowSize, String domainName, String diskPattern) {
		super(name, warnAlert, growthIncrement, growthWarn, growthLimit, raid, avail, setSize, stepSize, prefCh, rowSize, diskPattern);
		
		this.domainName = domainName;
	}
	
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getDomainName() {
		return domainName;
	}
	
	@Override
	public String getDevTypePattern() {
		String diskPattern = getDiskPattern();
		if (diskPattern != null) {
			String[] patterns = diskPattern.split(" ");
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < patterns.length; i++) {
				// Each match appends its own "-p -devtype <value>" segment, separated by a space.
				// Example: "-devtype FC -devtype SSD" yields "-p -devtype FC -p -devtype SSD".
				if (patterns[i].equals("-devtype")) {
					if (buf.length() != 0) {
						buf.append(" ");
					}
					buf.append("-p -devtype ").append(patterns[i + 1]); // -p -devtype <value>
					
					// skip next token..
					i++;
				}
			}
			
			// An empty buffer means no -devtype was found, so null is returned instead of an empty
			// string, matching the parent.
			if (buf.length() != 0) {
				return buf.toString();
			}
		}
		
		return null;
	}
}
