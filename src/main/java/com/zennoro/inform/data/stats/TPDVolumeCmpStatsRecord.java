package com.zennoro.inform.data.stats;

import com.zennoro.inform.data.base.TPDNoStateBaseObject;

/**
 * Cache memory statistics of one volume, an element of TPDVolumesCmpStatsRecord.
 */
public class TPDVolumeCmpStatsRecord extends TPDNoStateBaseObject
{
  /**
   * Declares no fields; all its data is held by the base object.
   */
  private static final long serialVersionUID = 1L;
}
