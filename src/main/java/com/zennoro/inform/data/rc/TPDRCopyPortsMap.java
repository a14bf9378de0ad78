package com.zennoro.inform.data.rc;

import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDRCIPPort;

import java.util.List;
import java.util.Map;

/**
 * Data class holding configuration for used, available and allowed RCFC and RCIP
 * ports.
 */
public class TPDRCopyPortsMap {
    // Map available RC-FC ports
    private Map<String, List<TPDFCPort>> availRcfcPorts = null;
    // Map available RC-IP ports
    private Map<String, List<TPDRCIPPort>> availRcipPorts = null;

    /**
     * FC pairing is one-to-one, while IP pairing maps one local port to a list of remote ports.
     */
    private Map<TPDFCPort, TPDFCPort> allowedRcfcMapping = null;
    private Map<TPDRCIPPort, List<TPDRCIPPort>> allowedRcipMapping = null;

    // Map existing RC-FC ports and remote copies
    private Map<String, List<TPDFCPort>> usedRcfcPorts = null;
    // Map existing RC-IP ports and remote copies
    private Map<String, List<TPDRCIPPort>> usedRcipPorts = null;

    private Map<TPDFCPort, TPDFCPort> usedRcfcMapping = null;
    private Map<TPDRCIPPort, List<TPDRCIPPort>> usedRcipMapping = null;

    /**
     * Stores the given maps by reference with no checks, so any of them may be null.
     */
    public TPDRCopyPortsMap(Map<String, List<TPDFCPort>> availRcfcPorts, Map<String, List<TPDRCIPPort>> availRcipPorts,
            Map<TPDFCPort, TPDFCPort> allowedRcfcMapping, Map<TPDRCIPPort, List<TPDRCIPPort>> allowedRcipMapping,
            Map<String, List<TPDFCPort>> usedRcfcPorts, Map<String, List<TPDRCIPPort>> usedRcipPorts,
            Map<TPDFCPort, TPDFCPort> usedRcfcMapping, Map<TPDRCIPPort, List<TPDRCIPPort>> usedRcipMapping) {
        super();
        this.availRcfcPorts = availRcfcPorts;
        this.availRcipPorts = availRcipPorts;
        this.allowedRcfcMapping = allowedRcfcMapping;
        this.allowedRcipMapping = allowedRcipMapping;
        this.usedRcfcPorts = usedRcfcPorts;
        this.usedRcipPorts = usedRcipPorts;
        this.usedRcfcMapping = usedRcfcMapping;
        this.usedRcipMapping = usedRcipMapping;
    }

    public Map<String, List<TPDFCPort>> getAvailRcfcPorts() {
        return availRcfcPorts;
    }

    public Map<String, List<TPDRCIPPort>> getAvailRcipPorts() {
        return availRcipPorts;
    }

    public Map<TPDFCPort, TPDFCPort> getAllowedRcfcMapping() {
        return allowedRcfcMapping;
    }

    /**
     * @param port
     *            Local RCFC port for which pair port is returned
     * @return RC-FC port paired with the given port in the allowed mapping, or
     *         null if there is none
     */
    public TPDFCPort getAllowedRcfcPort(TPDFCPort port) {
        // Guards against a null allowed FC mapping and returns null, same as when the port has no
        // pair.
        if (allowedRcfcMapping != null) {
            return allowedRcfcMapping.get(port);
        }

        return null;
    }

    /**
     * @param port
     *            Local RCIP port for which pair port is returned
     * @return RC-IP ports paired with the given port in the allowed mapping
     */
    public List<TPDRCIPPort> getAllowedRcipPorts(TPDRCIPPort port) {
        // Has no null guard, unlike the FC lookup; a null allowed IP mapping throws
        // NullPointerException here.
        return allowedRcipMapping.get(port);
    }

    /**
     * @param port1
     *            local RCFC port
     * @param port2
     *            remote RC-FC port
     * @return true if port2 is the allowed pair of port1, false otherwise
     */
    public boolean isAllowedRcfcMapping(TPDFCPort port1, TPDFCPort port2) {
        TPDFCPort mapped = null;
        if (allowedRcfcMapping != null) {
            mapped = allowedRcfcMapping.get(port1);
        }

        // Uses equals on the mapped port, so a null port2 or a missing pair both give false.
        return mapped != null && mapped.equals(port2);
    }

    /**
     * @param port1
     *            local RC-IP port
     * @param port2
     *            remote RC-IP port
     * @return true if port2 is among the allowed pairs of port1, false otherwise
     */
    public boolean isAllowedRcipMapping(TPDRCIPPort port1, TPDRCIPPort port2) {
        List<TPDRCIPPort> mapped = null;
        if (allowedRcipMapping != null) {
            mapped = allowedRcipMapping.get(port1);
        }

        // A remote port counts as allowed if it appears anywhere in the local port's list; an
        // empty list gives false.
        return mapped != null && mapped.contains(port2);
    }

    public Map<String, List<TPDFCPort>> getUsedRcfcPorts() {
        return usedRcfcPorts;
    }

    public Map<String, List<TPDRCIPPort>> getUsedRcipPorts() {
        return usedRcipPorts;
    }

    public Map<TPDFCPort, TPDFCPort> getUsedRcfcPortsMap() {
        return usedRcfcMapping;
    }

    public Map<TPDRCIPPort, List<TPDRCIPPort>> getUsedRcipPortsMap() {
        return usedRcipMapping;
    }

    /**
     * @param port
     *            Local RC-FC port
     * @return null if port doesn't have any existing remote copy
     */
    public TPDFCPort getUsedRcfcPort(TPDFCPort port) {
        // Does not check for a null mapping, so this throws NullPointerException if none was
        // supplied.
        return usedRcfcMapping.get(port);
    }

    /**
     * @param port
     *            Local RC-IP port
     * @return null if port doesn't have any remote copy created
     */
    public List<TPDRCIPPort> getUsedRcipPorts(TPDRCIPPort port) {
        // Same as the FC lookup: a null used IP mapping throws rather than returning null.
        return usedRcipMapping.get(port);
    }
}
