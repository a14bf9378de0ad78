/*
 * Adds two separate stats records to the base port stats, one for data and one for control. Each
 * is null until set, so readers must check both.
 */
package com.zennoro.inform.data.stats;

public class TPDPortStatsRecord extends TPDBasePortStatsRecord
{
  private static final long serialVersionUID = 1L;

  private TPDStatsRecord    dataRecord       = null;

  private TPDStatsRecord    ctlRecord        = null;

  public void setDataRecord(TPDStatsRecord dataRecord)
  {
    this.dataRecord = dataRecord;
  }

  public void setCtlRecord(TPDStatsRecord ctlRecord)
  {
    this.ctlRecord = ctlRecord;
  }

  public TPDStatsRecord getDataRecord()
  {
    return dataRecord;
  }

  public TPDStatsRecord getCtlRecord()
  {
    return ctlRecord;
  }
}
