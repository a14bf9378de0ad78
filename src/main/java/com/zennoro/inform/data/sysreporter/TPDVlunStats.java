/*
 * Adds identifying fields to the inherited I/O statistics, namely a volume name, LUN id, host
 * name, lpid and host WWN. The setters store values as given, with no checks. Reference fields
 * stay null and lunId stays 0 until they are set, so a LUN id of 0 looks the same as one that was
 * never set.
 */
package com.zennoro.inform.data.sysreporter;

import com.zennoro.inform.data.base.TPDLpid;

public class TPDVlunStats extends TPDSysReporterStats
{
   private static final long serialVersionUID = -5998346957486381310L;

   private String volumeName = null;

   private long lunId;

   private String hostName = null;

   private TPDLpid lpid = null;

   private String hostWWN = null;

   public long getLunId()
   {
      return lunId;
   }

   public void setLunId(long lunId)
   {
      this.lunId = lunId;
   }

   public String getVolumeName()
   {
      return volumeName;
   }

   public void setVolumeName(String volumeName)
   {
      this.volumeName = volumeName;
   }

   public String getHostName()
   {
      return hostName;
   }

   public void setHostName(String hostName)
   {
      this.hostName = hostName;
   }

   public TPDLpid getLpid()
   {
      return lpid;
   }

   public void setLpid(TPDLpid lpid)
   {
      this.lpid = lpid;
   }

   public String getHostWWN()
   {
      return hostWWN;
   }

   public void setHostWWN(String hostWWN)
   {
      this.hostWWN = hostWWN;
   }

}
