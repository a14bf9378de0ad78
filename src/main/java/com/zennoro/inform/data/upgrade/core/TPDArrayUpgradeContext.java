/*
 * Carries one TPDArrayUpgradeState as a TPDBaseObject; the state is null until set.
 */
package com.zennoro.inform.data.upgrade.core;

import com.zennoro.inform.data.base.TPDBaseObject;

public class TPDArrayUpgradeContext extends TPDBaseObject {
    private TPDArrayUpgradeState upgradeState = null;

    public TPDArrayUpgradeState getUpgradeState() {
        return upgradeState;
    }

    public void setUpgradeState(TPDArrayUpgradeState upgradeState) {
        this.upgradeState = upgradeState;
    }

}
