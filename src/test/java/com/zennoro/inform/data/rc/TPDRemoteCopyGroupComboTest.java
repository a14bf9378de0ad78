/*
 * Checks that a remote copy combo with no primary group, whose secondary group has two targets,
 * does not allow switchover.
 */
package com.zennoro.inform.data.rc;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

class TPDRemoteCopyGroupComboTest {

    @Test
    void synchronousLongDistanceComboWithoutPrimaryAllowsNoSwitchover() {
        TPDRemoteCopyGroup secondary = new TPDRemoteCopyGroup();
        secondary.setTargets(List.of(new TPDRemoteCopyGroupTarget(), new TPDRemoteCopyGroupTarget())); // two targets: SLD
        // null is passed for the primary group, leaving only the secondary group.
        assertFalse(new TPDRemoteCopyGroupCombo("cluster", null, secondary).isSwitchoverAllowed());
    }
}
