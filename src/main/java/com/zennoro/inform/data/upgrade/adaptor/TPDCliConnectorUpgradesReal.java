/*
 * Connector variant that inherits all behaviour from TPDCliConnectorUpgrades unchanged.
 */
package com.zennoro.inform.data.upgrade.adaptor;

public class TPDCliConnectorUpgradesReal extends TPDCliConnectorUpgrades {

    public TPDCliConnectorUpgradesReal(TPDArrayUpgradeConnector conn) {
        super(conn);
    }



}
