/*
 * Connector variant that adds nothing to TPDCliConnectorUpgrades and inherits all of its
 * behaviour.
 */
package com.zennoro.inform.data.upgrade.adaptor;

public class TPDCliConnectorUpgradesSim extends TPDCliConnectorUpgrades {

    public TPDCliConnectorUpgradesSim(TPDArrayUpgradeConnector conn) {
        super(conn);
    }


}
