package com.zennoro.inform.data.port;

import com.zennoro.inform.data.base.TPDLpid;

/**
 * Pairs a logical path ID with the WWN of a target port.
 */
public class TPDControlPortIdentifier {
	
	/**
	   * The Logical Path ID of an rc port ( Lpid link). 
	   */
	  private TPDLpid lpid = null/* NULL allowed */;
	  
	  /**
	   * The port WWN of target port. 
	   */
	  private String     portWWN = null /* NULL allowed */;

	/**
	 * @return the lpid
	 */
	public String getLpid() {
		// Returns null when no lpid has been set, as the field is declared
		// nullable.
		return lpid == null ? null : lpid.toString();
	}

	/**
	 * @param lpid the lpid to set
	 */
	public void setLpid(TPDLpid lpid) {
		this.lpid = lpid;
	}

	/**
	 * @return the portWWN
	 */
	public String getPortWWN() {
		return portWWN;
	}

	/**
	 * @param portWWN the portWWN to set
	 */
	public void setPortWWN(String portWWN) {
		this.portWWN = portWWN;
	}

}
