/*
 * Holds antivirus vendor settings as text: name, address, port and status. Two nested enums check
 * raw strings. VSE_VENDOR tests a name against its listed constants, and VSE_STATUS decides
 * whether a status means up, which isActiveVse applies to the stored status. equalProperties
 * combines the inherited properties with the four fields.
 */
package com.zennoro.inform.data.file;

import com.zennoro.inform.data.base.TPDBaseObject;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDFsAntivirusGlobal extends TPDBaseObject {
	
	private static final long serialVersionUID = 1;
		
	private String vendorName = null; 	
	private String vendorIPAddr = null;
	private String vendorPort = null;
	private String vendorStatus = null;
	
	/**
	 * Enum class that defines the supported AntiVirus Vendors.
	 */	
	public enum VSE_VENDOR {
		MCAFEE, SYMANTEC, TRENDMICRO, SOPHOS;
		
		/**
		 * Case-insensitive match against each constant's default toString, which is its name; null
		 * and any other text give false.
		 */
		public static boolean validValue(String val) {
			return ( val != null &&
					( val.equalsIgnoreCase(MCAFEE.toString()) ||
					  val.equalsIgnoreCase(SYMANTEC.toString()) ||
					  val.equalsIgnoreCase(TRENDMICRO.toString()) ||
					  val.equalsIgnoreCase(SOPHOS.toString()) ));
		}
	}
	
	/**
	 * Enum class that defines the supported AntiVirus status
	 */	
	public enum VSE_STATUS {
	  UP, DOWN;
		/**
		 * True only for "UP" in any case, such as "up" or "Up"; "DOWN", null and any other text
		 * give false.
		 */
		public static boolean isActiveStatus(String val) {
			return ( val != null &&
					   val.equalsIgnoreCase(UP.toString()) );
		}
	}
	
	public String getVendorName() {
		return vendorName;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}
	
	public String getVendorIPAddr() {
		return vendorIPAddr;
	}

	public void setVendorIPAddr(String vendorIPAddr) {
		this.vendorIPAddr = vendorIPAddr;
	}
	
	public String getVendorPort() {
		return vendorPort;
	}

	public void setVendorPort(String vendorPort) {
		this.vendorPort = vendorPort;
	}
	
	public String getVendorStatus() {
		return vendorStatus;
	}

	public void setVendorStatus(String vendorStatus) {
		this.vendorStatus = vendorStatus;
	}
	
	/**
	 * A null or unrecognized vendorStatus counts as inactive.
	 */
	public boolean isActiveVse() {
		return VSE_STATUS.isActiveStatus(vendorStatus);
	}
	
	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null) {
			return false;
		}	
		if (this == obj) {
			return true;
		}	
		if (getClass() != obj.getClass()) {
			return false;
		}	
		
		TPDFsAntivirusGlobal other = (TPDFsAntivirusGlobal) obj;
		
		return new EqualsBuilder()
		.appendSuper(super.equalProperties(obj))
		.append(vendorName, other.vendorName)
		.append(vendorIPAddr, other.vendorIPAddr)
		.append(vendorPort, other.vendorPort)
		.append(vendorStatus, other.vendorStatus)
		.isEquals();
	}
	
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("\nFsAntivirusGlobal{name=" + getName() + "; vendorName=" + getVendorName() + "; vendorIPAddr=" + getVendorIPAddr());
		buf.append("; vendorPort=" + getVendorPort() + "; vendorStatus=" + getVendorStatus() + "}\n");
		buf.append("; ID=" + getID() + "; UID=" + getUID() + "; parentUID=" + getParentUID() + "; arrayUID=" + getArrayUID() + "}\n");
		return buf.toString();
	}
}
