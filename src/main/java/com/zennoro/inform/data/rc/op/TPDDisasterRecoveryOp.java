/*
 * Describes a disaster recovery action on one or more remote copy groups. It carries the group
 * names, noStart and noSync flags, and an optional new target name passed to the parent
 * constructor. The single-group constructors wrap the group in a list with
 * TPDCollectionUtil.create and delegate to the list constructors. Those record the names through
 * makeNames and resolve one shared array UID, which getArrayUID returns in place of the parent's.
 */
package com.zennoro.inform.data.rc.op;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.rc.TPDRemoteCopyComponent;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.util.TPDCollectionUtil;

import java.util.Collection;
import java.util.List;

public class TPDDisasterRecoveryOp extends TPDRCopyGroupOp
{
   private static final long serialVersionUID = 6043249261368084065L;

   private boolean noStart = false;
   private boolean noSync = false;
   private List<String> groupNames = null;
   private String arrayUID  = null;
   
   public TPDDisasterRecoveryOp(TPDRemoteCopyGroup group, boolean noStart, boolean noSync)
   {
      this(TPDCollectionUtil.<TPDBaseObject>create(group), noStart, noSync);
   }

   public TPDDisasterRecoveryOp(TPDRemoteCopyGroup group, String newTargetName, boolean noStart, boolean noSync)
   {
      this(TPDCollectionUtil.<TPDBaseObject>create(group), newTargetName, noStart, noSync);
   }
   
   public TPDDisasterRecoveryOp(List<TPDBaseObject> groups, boolean noStart, boolean noSync)
   {
      super(null, null);
      groupNames = TPDCollectionUtil.makeNames((Collection) groups);
      this.noStart = noStart;
      this.noSync = noSync;
      arrayUID = findArrayUID(groups);
   }
   
   public TPDDisasterRecoveryOp(List<TPDBaseObject> groups, String newTargetName, boolean noStart, boolean noSync)
   {
      // newTargetName goes to the parent's second constructor argument; the other list constructor
      // passes null there.
      super(null, newTargetName);
      groupNames = TPDCollectionUtil.makeNames((Collection) groups);
      this.noStart = noStart;
      this.noSync = noSync;
      arrayUID = findArrayUID(groups);
   }
   
   /**
    * Replaces only the names; arrayUID keeps the value found from the original groups.
    */
   public void setGroupNames(List<String> groupNames)
   {
      this.groupNames = groupNames;
   }
   
   public boolean isNoStart()
   {
      return noStart;
   }
   
   public boolean isNoSync()
   {
      return noSync;
   }
   
   public List<String> getGroupNames()
   {
      return groupNames;
   }
   
   @Override
   public String getArrayUID()
   {
      return arrayUID;
   }
   
   /**
    * Each element is cast to TPDRemoteCopyComponent, so any other type throws ClassCastException.
    * The first UID is kept and every later one must equal it, so groups on arrays A, A, B throw at
    * the third. An empty list returns null.
    */
   private String findArrayUID(List<TPDBaseObject> groups)
   {
      String arrayUID = null;
      for (TPDBaseObject obj: groups)
      {
         TPDRemoteCopyComponent group = (TPDRemoteCopyComponent) obj;
         String groupArrayUID = group.getArrayUID();
         if (arrayUID == null)
         {
            arrayUID = groupArrayUID;
         }
         else
         {
            if (!arrayUID.equals(groupArrayUID))
            {
               throw new RuntimeException("Only conmponents from same system are allowed.");
            }
         }
      }
      
      return arrayUID;
   }
}
