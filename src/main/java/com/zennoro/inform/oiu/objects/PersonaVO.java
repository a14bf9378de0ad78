/*
 * Bundles an OS mode name, a firmware version and a host OS persona string into one value whose
 * equality and hash cover all three fields, with null allowed in each.
 */
package com.zennoro.inform.oiu.objects;

public class PersonaVO {
	private String osModeName;
	private String firmWareVersion;
	private String hostOS_persona;
	
	/**
	 * Stores the three strings as given, nulls included; each can be replaced later through its
	 * setter.
	 */
	public PersonaVO(String osModeName,String firmWareVersion,String hostOS_persona){
		this.osModeName=osModeName;
		this.firmWareVersion=firmWareVersion;
		this.hostOS_persona=hostOS_persona;
	}
	
	public String getOsModeName() {
		return osModeName;
	}
	public void setOsModeName(String osModeName) {
		this.osModeName = osModeName;
	}
	public String getFirmWareVersion() {
		return firmWareVersion;
	}
	public void setFirmWareVersion(String firmWareVersion) {
		this.firmWareVersion = firmWareVersion;
	}
	public String getHostOS_persona() {
		return hostOS_persona;
	}
	public void setHostOS_persona(String hostOS_persona) {
		this.hostOS_persona = hostOS_persona;
	}

	@Override
	public String toString() {
		return "PersonaVO [osModeName=" + osModeName + ", firmWareVersion=" + firmWareVersion + ", hostOS_persona="
				+ hostOS_persona + "]";
	}

	/**
	 * Each null field adds 0, so with all three fields null the result goes 1, 31, 961, 29791.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((firmWareVersion == null) ? 0 : firmWareVersion.hashCode());
		result = prime * result + ((hostOS_persona == null) ? 0 : hostOS_persona.hashCode());
		result = prime * result + ((osModeName == null) ? 0 : osModeName.hashCode());
		return result;
	}

	/**
	 * Two instances are equal only when each of the three fields is either null in both or equal
	 * by String.equals; the order of the checks does not change the result.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PersonaVO other = (PersonaVO) obj;
		if (firmWareVersion == null) {
			if (other.firmWareVersion != null)
				return false;
		} else if (!firmWareVersion.equals(other.firmWareVersion))
			return false;
		if (hostOS_persona == null) {
			if (other.hostOS_persona != null)
				return false;
		} else if (!hostOS_persona.equals(other.hostOS_persona))
			return false;
		if (osModeName == null) {
			if (other.osModeName != null)
				return false;
		} else if (!osModeName.equals(other.osModeName))
			return false;
		return true;
	}

	
	
	
}
