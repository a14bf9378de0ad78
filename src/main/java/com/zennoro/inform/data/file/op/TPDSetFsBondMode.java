package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * This class is used to set the bonding policy for two selected network interfaces. The
 * policy's effect depends on the capabilities of the switch and cabling. Note: the
 * network interfaces have to be compatible, that is, have the same interface speed
 * (<.>Mb/s or Gb/s<./>) and support features, for example: jumbo frames or TCP
 * offloading. NOTE:- Changes made using this command are persistent and thus survive a
 * server restart. Command Syntax: <code>
 * setfsbondmode <0, 1, 4, 5, 6> <interface 1> <interface 2>
 * </code>
 */
public class TPDSetFsBondMode extends
    TPDBaseOp {

  private static final long serialVersionUID = 406462329018595289L;

  /**
   * private variable to store the BondMode parameter
   */
  private Integer bondMode = null;

  /**
   * Default constructor
   */
  public TPDSetFsBondMode() {
  }

  /**
   * Basic constructor to set the bondmode setting for the interfaces
   *
   * @param bondmode the mode for bonding the interfaces
   */
  public TPDSetFsBondMode(final Integer bondmode) {
    // The value is not checked against the modes the command accepts: 0, 1, 4, 5 and 6.
    bondMode = bondmode;
  }

  /**
   * @return Integer object that holds the bondmode setting
   */
  public Integer getBondMode() {
    return bondMode;
  }

  /**
   * @param bondMode the BondMode Integer object that holds the bond mode setting
   */
  public void setBondMode(final Integer bondMode) {
    this.bondMode = bondMode;
  }

}
