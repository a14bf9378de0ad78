/*
 * LD-creation operation that extends the shared LD settings with size, CPG name, CPG space and
 * domain. Size is stored raw and converted through TPDCapacityUnit on read, and the CPG space is
 * reported only while a CPG name is set.
 */
package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.provisioning.TPDSettingValue;
import com.zennoro.inform.data.provisioning.TPDVolSpaceUsage;
import com.zennoro.inform.util.TPDCapacityUnit;

public class TPDCreateLd extends TPDLdSettingsOp {
	private static final long serialVersionUID = 3966749180300376900L;
	
	private long size = -1;
	private String cpgName = null;
	private TPDVolSpaceUsage cpgSpace = null;
	private String domainName = null;
	
	public TPDCreateLd() {
	}
	
	public TPDCreateLd(String name, long size, TPDSettingValue raid, TPDSettingValue avail, TPDSettingValue setSize, TPDSettingValue stepSize, TPDSettingValue prefCh, TPDSettingValue rowSize, String domainName, String cpgName, TPDVolSpaceUsage cpgSpace, String diskPattern) {
		super(name, raid, avail, setSize, stepSize, prefCh, rowSize, diskPattern);
		
		this.size = size;
		this.cpgName = cpgName;
		this.cpgSpace = cpgSpace;
		this.domainName = domainName;
	}
	
	public void setSize(long size) {
		this.size = size;
	}
	
	public void setCpgName(String cpgName) {
		this.cpgName = cpgName;
	}

	public void setCpgSpace(TPDVolSpaceUsage cpgSpace) {
		this.cpgSpace = cpgSpace;
	}
	
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public long getSize() {
		// Converted on every call; the field keeps the value exactly as given.
		return TPDCapacityUnit.MB.valueOf(size, TPDCapacityUnit.B);
	}
	
	public String getCpgName() {
		return cpgName;
	}
	
	public TPDVolSpaceUsage getCpgSpace() {
		// Without a CPG name there is no CPG for the space to refer to, so null is returned even
		// if setCpgSpace was called.
		if (cpgName == null) {
			return null;
		} else {
			return cpgSpace;
		}
	}
	
	public String getDomainName() {
		return domainName;
	}
}
