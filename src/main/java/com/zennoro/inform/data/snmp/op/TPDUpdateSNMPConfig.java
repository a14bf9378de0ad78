/*
 * An SNMP configuration type for update requests that adds nothing of its own. Its copy
 * constructor reuses the parent's copy of the managers and passwords.
 */
package com.zennoro.inform.data.snmp.op;

import com.zennoro.inform.data.snmp.TPDSNMPConfig;

public class TPDUpdateSNMPConfig extends TPDSNMPConfig {
    private static final long serialVersionUID = 1L;


	public TPDUpdateSNMPConfig() {}
	
    public TPDUpdateSNMPConfig(TPDSNMPConfig config) {
    	super(config);
    }

}
