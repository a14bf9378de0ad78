/*
 * Describes one volume in a remote copy group: the group name and role, the target's name and
 * mode, the link node and type, and stats records for the local and remote side. The role is kept
 * as a boolean and turned into an enum when read. The link node getter returns a different type
 * depending on the port value.
 */
package com.zennoro.inform.data.stats;

import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.rc.TPDRCopyGroupRole;

public class TPDRCopyVolumeStatsRecord extends TPDNoStateNoIdBaseObject
{
  private static final long   serialVersionUID = 1L;

  private String              groupName        = null;

  /**
   * Defaults to false, so a record whose role was never set reports SECONDARY.
   */
  private boolean             groupRolePrimary = false;

  private String              targetName       = null;

  private TPDXlatType         targetMode       = null;

  private TPDLpid             linkNode         = null;

  private TPDXlatType         linkType         = null;

  /**
   * The local and remote sides are stored separately, and either may be null.
   */
  private TPDStatsRecord      localRecord      = null;

  private TPDStatsRecord      remoteRecord     = null;

  public void setGroupName(String groupName)
  {
    this.groupName = groupName;
  }

  public void setGroupRolePrimary(boolean groupRolePrimary)
  {
    this.groupRolePrimary = groupRolePrimary;
  }

  public void setTargetName(String targetName)
  {
    this.targetName = targetName;
  }

  public void setTargetMode(TPDXlatType targetMode)
  {
    this.targetMode = targetMode;
  }

  public void setLinkNode(TPDLpid linkNode)
  {
    this.linkNode = linkNode;
  }

  public void setLinkType(TPDXlatType linkType)
  {
    this.linkType = linkType;
  }

  public void setLocalRecord(TPDStatsRecord localRecord)
  {
    this.localRecord = localRecord;
  }

  public void setRemoteRecord(TPDStatsRecord remoteRecord)
  {
    this.remoteRecord = remoteRecord;
  }

  public String getGroupName()
  {
    return groupName;
  }

  public TPDRCopyGroupRole getGroupRole()
  {
    if (groupRolePrimary) return TPDRCopyGroupRole.PRIMARY;
    return TPDRCopyGroupRole.SECONDARY;
  }

  public String getTargetName()
  {
    return targetName;
  }

  public TPDXlatType getTargetMode()
  {
    return targetMode;
  }

  /**
   * Returns only the node part of the id when its port is -1. Otherwise it returns the id object
   * itself, or null, so callers must check the runtime type of the result.
   */
  public Object getLinkNode()
  {
    if (linkNode != null && linkNode.getPort() == -1L) return linkNode.getNode();

    return linkNode;
  }

  public TPDXlatType getLinkType()
  {
    return linkType;
  }

  public TPDStatsRecord getLocalRecord()
  {
    return localRecord;
  }

  public TPDStatsRecord getRemoteRecord()
  {
    return remoteRecord;
  }

}
