package com.zennoro.inform.data.rc.op;

/**
 * Operation changing a Remote Copy journal (name and/or size).
 * 
 */
public class TPDSetRCopyJournal extends TPDRCopyJournalOp {

  /**
   * Null means the journal keeps its name.
   */
  private String newJournalName = null;

  /**
   * -1 means no size was given, so only the name changes.
   */
  private long size = -1L;

  public TPDSetRCopyJournal() {
  }

  public TPDSetRCopyJournal(String name) {
    super(name);
  }

  /**
   * Leaves newJournalName null, so only the size is changed.
   */
  public TPDSetRCopyJournal(String name, long size) {
    super(name);
    this.size = size;
  }

  /**
   * Leaves size at -1, so only the name is changed.
   */
  public TPDSetRCopyJournal(String name, String newName) {
    super(name);
    this.newJournalName = newName;
  }

  public TPDSetRCopyJournal(String name, String newName, long size) {
    super(name);
    this.newJournalName = newName;
    this.size = size;
  }

  /**
   * returns the newJournalName.
   * 
   * @return String
   */
  public String getNewJournalName() {
    return newJournalName;
  }

  /**
   * sets the newJournalName.
   * 
   * @param newJournalName the new value.
   */
  public void setNewJournalName(String newJournalName) {
    this.newJournalName = newJournalName;
  }

  /**
   * returns the size.
   * 
   * @return long
   */
  public long getSize() {
    return size;
  }

  /**
   * sets the size.
   * 
   * @param size the new value.
   */
  public void setSize(long size) {
    this.size = size;
  }

}
