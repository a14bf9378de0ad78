package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * Defines the data necessary to set or delete the file system gateway.
 *
 */
public class TPDSetFsGateway extends TPDBaseOp{

  /**
   * generated serial version id
   */
  private static final long serialVersionUID = -6286238322922616208L;

  /**
   * Gateway address to set (-gateway_address)
   */
  private String gatewayAddress=null;

  /**
   * Delete the gateway (-delete_gateway) (optional)
   */
  private Boolean deleteGateway=null;

  /**
   * No-argument form leaves both the address and the delete flag null, so neither option is set
   * until a setter is called.
   */
  public TPDSetFsGateway()
  {
    super();
  }

  /**
   * Sets only the address; the delete flag stays null, which reads as not requested.
   */
  public TPDSetFsGateway(String gwaddress)
  {
    super();
    this.gatewayAddress=gwaddress;
  }

  public String getGatewayAddress()
  {
    return gatewayAddress;
  }

  public void setGatewayAddress(String gatewayaddress)
  {
    this.gatewayAddress = gatewayaddress;
  }

  /**
   * Returns the wrapper, so it may be null; unboxing it directly would throw.
   */
  public Boolean isDeleteGateway()
  {
    return deleteGateway;
  }

  public void setDeleteGateway(Boolean deleteGateway)
  {
    this.deleteGateway = deleteGateway;
  }

  
}
