/*
 * Adds an optional size and device type to the journal volume name passed to the parent
 * constructor. Either value stays -1 when no constructor or setter supplies it.
 */
package com.zennoro.inform.data.rc.op;

public class TPDCreateRCopyJournal extends TPDRemoveRCopyJournal
{
   private long size = -1;
   private int devType = -1;     

   public TPDCreateRCopyJournal(String volumeName)
   {
      super(volumeName);
   }

   public TPDCreateRCopyJournal(String volumeName, long size)
   {
      super(volumeName);
      this.size = size;
   }

   public TPDCreateRCopyJournal(String volumeName, long size, int devType)
   {
      super(volumeName);
      this.size = size;
      this.devType = devType;
   }
   
   public long getSize()
   {
      return size;
   }
   
   public int getDevType()
   {
      return devType;
   }
   
   public void setSize(long size)
   {
      this.size = size;
   }

   public void setDevType(int devType)
   {
      this.devType = devType;
   }
   
}
