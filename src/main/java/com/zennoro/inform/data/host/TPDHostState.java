package com.zennoro.inform.data.host;

/**
 * These are reasons a host's connectivity can be judged unhealthy. UNKNOWN is the fallback when no
 * check has classified the host.
 */
public enum TPDHostState {

      UNKNOWN
    , NO_ACTIVE_PORT_ON_PATH // There's no path from this host to any active ports.
    , NO_PATH_ON_PARTNER_PORT // Given a path, there is no partner path.
    , HOST_ARRAY_PATH_COUNT_NO_MATCH // Paths from a Host don't match paths from the Array.
    , PORTS_ABNORMAL_FAILOVER // At least one of a host's ports has failed over abnormally.
    , PORTS_NOT_SYMETRICAL
    , NO_FC_SWITCH // FC is used, but no switch is found. No switch port is mapped to given port in this host.
    , VIRTUAL_PORT_SUPPORT_NOT_CONFIGURED // The virtual port support is not configured in the array.
    , NOT_SEEN_BY_MULTIPLE_NODES // The host is attached to the array but not seen on multiple nodes.

}
