package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

import java.util.List;

/**
 * This class is used to set the NTP servers of the file services.
 *
 */
public class TPDSetFsNtp extends
    TPDBaseOp {

  private static final long serialVersionUID = 1L;

  /**
   * List containing the NTP server addresses to use.
   */
  private List<String> servers = null;

  public TPDSetFsNtp() {
  }

  /**
   * The list is kept by reference, not copied; an empty list and null stay distinct values.
   */
  public TPDSetFsNtp(final List<String> servers) {
    this.servers = servers;
  }

  public List<String> getServers() {
    return servers;
  }

  public void setServers(final List<String> servers) {
    this.servers = servers;
  }

}
