package com.zennoro.inform.data.federation.v2;

import java.util.Collections;
import java.util.List;

/**
 * The federation receiver system;
 * zero or more migration systems can be associated with a Federation cluster.
 */
public class TPDMigrationSystemV2 extends TPDFederatedSystemV2 {
    
    
    private List<String> dstArrayUIDs = null;
    

    public TPDMigrationSystemV2() {
    }
    
    /**
     * Never returns null: an unset list yields an immutable empty list, so callers must not add to
     * that result.
     */
    public List<String> getDestinationSystems() {
        if ( dstArrayUIDs == null ) {
            return Collections.emptyList();
        }
        return dstArrayUIDs;
    }
    
    /**
     * Null is accepted and read back as an empty list.
     */
    public void setDestinationSystems(List<String> dstArrayUIDs) {
        this.dstArrayUIDs = dstArrayUIDs;
    }
    
}
