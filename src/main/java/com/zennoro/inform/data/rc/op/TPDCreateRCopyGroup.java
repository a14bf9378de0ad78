/*
 * Describes a request to create a remote copy group with one or two targets, per-target autostart
 * and no-initial-sync flags, an optional CPG setting and journals to add. The constructors all
 * funnel into the ten-argument one, which requires a name and a first target and builds the target
 * list in order, so index 0 is target 1 and index 1 is target 2. The string accessors derive mode
 * labels from each target's periodic, sync and async flags. getAddVolumes turns the targets'
 * volume pairs into TPDAddRCopyVolume operations, matching pairs across two targets by local
 * volume name through findPair.
 */
package com.zennoro.inform.data.rc.op;

import com.zennoro.inform.data.base.op.TPDDomainOp;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.ArrayList;
import java.util.List;

public class TPDCreateRCopyGroup extends TPDDomainOp
{
   
   private static final long serialVersionUID = -7209566286869693455L;

   /**
    * Fields suffixed 1 and 2 belong to the first and second entries of targets, by position.
    */
   private boolean autoStart1 = false;
   private boolean autoStart2 = false;
   private boolean noInitialSync1 = false;
   private boolean noInitialSync2 = false;
   private boolean autoSetRemoteVolumeWWN = false; //whether to set the remote volume WWN to the local one. 
   /**
    * Stays null after the no-argument constructor until setTargets runs. getTargetsList,
    * getTargetMode, the target filters and isSingleTarget iterate it directly and need it set.
    */
   private List<TPDCreateGroupTarget> targets = null;
   private TPDRCopyGroupCpg rcCpg = null;
   private TPDModifyRCopyAllJournals addJournals = null;   

   /**
    * Leaves name, domain and targets unset; setTargets creates the list on first use.
    */
   public TPDCreateRCopyGroup()
   {
      super(null, null);
   }

   public TPDCreateRCopyGroup(String name, String domain, TPDCreateGroupTarget target)
   {
      this(name, domain, false, false, false, false, false, target, null, null);
   }
   
   public TPDCreateRCopyGroup(String name, String domain, TPDCreateGroupTarget target, TPDRCopyGroupCpg rcCpg)
   {
      this(name, domain, false, false, false, false, false, target, null, rcCpg);
   }

   public TPDCreateRCopyGroup(String name, String domain, boolean autoStart1, boolean noInitialSync1, TPDCreateGroupTarget target)
   {
      this(name, domain, autoStart1, false, noInitialSync1, false, false, target, null, null);
   }

   public TPDCreateRCopyGroup(String name, String domain, boolean autoStart1, boolean noInitialSync1, boolean autoSetRemoteVolumeWWN, TPDCreateGroupTarget target)
   {
      this(name, domain, autoStart1, false, noInitialSync1, false, autoSetRemoteVolumeWWN, target, null, null);
   }

   public TPDCreateRCopyGroup(String name, String domain, TPDCreateGroupTarget target1, TPDCreateGroupTarget target2)
   {
      this(name, domain, false, false, false, false, false, target1, target2, null);
   }

   public TPDCreateRCopyGroup(String name, String domain, boolean autoStart1, boolean autoStart2,
         boolean noInitialSync1, boolean noInitialSync2, TPDCreateGroupTarget target1,
         TPDCreateGroupTarget target2)
   {
      this(name, domain, autoStart1, autoStart2, noInitialSync1, noInitialSync2, false, target1, target2, null);
   }
   
   public TPDCreateRCopyGroup(String name, String domain, boolean autoStart1, boolean autoStart2,boolean noInitialSync1, boolean noInitialSync2, 
         boolean autoSetRemoteVolumeWWN, TPDCreateGroupTarget target1, TPDCreateGroupTarget target2, TPDRCopyGroupCpg rcCpg)
   {
      // Java requires super first, so the null name has already reached the parent when this check
      // throws.
      super(name, domain);
      if (name == null)
      {
         throw new RuntimeException("Name is required");
      }

      this.autoStart1 = autoStart1;
      this.autoStart2 = autoStart2;
      this.noInitialSync1 = noInitialSync1;
      this.noInitialSync2 = noInitialSync2;
      this.autoSetRemoteVolumeWWN = autoSetRemoteVolumeWWN;

      // target2 is appended only when non-null, so the list has one or two entries after
      // construction.
      targets = new ArrayList<>();
      if (target1 == null)
      {
         throw new RuntimeException("At least one target is required");
      }

      targets.add(target1);
      if (target2 != null)
      {
         targets.add(target2);
      }
      
      if (rcCpg != null)
      {
         this.rcCpg = rcCpg;
      }

   }

   public void setAutoStart1(boolean autoStart1)
   {
      this.autoStart1 = autoStart1;
   }

   public void setAutoStart2(boolean autoStart2)
   {
      this.autoStart2 = autoStart2;
   }
   
   public void setNoInitialSync1(boolean noInitialSync1)
   {
      this.noInitialSync1 = noInitialSync1;
   }

   public void setNoInitialSync2(boolean noInitialSync2)
   {
      this.noInitialSync2 = noInitialSync2;
   }
   
   public void setRemoteVolumeWWN(boolean autoSetRemoteVolumeWWN)
   {
      this.autoSetRemoteVolumeWWN = autoSetRemoteVolumeWWN;
   }
   
   /**
    * Appends rather than replaces, so on a constructed group the new targets follow target1 and
    * target2 and can push the size past two.
    */
   public void setTargets(List<TPDCreateGroupTarget> targets)
   {
      if (this.targets == null)
      {
         this.targets = new ArrayList<>();
      }

      this.targets.addAll(targets);
   }   

   public boolean isAutoStart1()
   {
      return autoStart1;
   }

   public boolean isAutoStart2()
   {
      return autoStart2;
   }
   
   public boolean isNoInitialSync1()
   {
      return noInitialSync1;
   }

   public boolean isNoInitialSync2()
   {
      return noInitialSync2;
   }

   public boolean isAutoSetRemoteVolumeWWN()
   {
      return autoSetRemoteVolumeWWN;
   }

   /**
    * Gives the name and mode of each target, space-separated. For example, "t1" sync and "t2"
    * periodic give "t1 sync t2 periodic". Periodic is tested before sync and async, so a target
    * reporting several modes is labelled periodic, and a target with no mode adds only its name.
    */
   public String getTargetsList()
   {
      StringBuilder buf = new StringBuilder();
      for (TPDCreateGroupTarget target : targets)
      {
         buf.append(target.getName()).append(" ");
         if (target.isPeriodic())
         {
            buf.append("periodic").append(" ");
         }
         else if (target.isSync())
         {
            buf.append("sync").append(" ");
         }        
         else if (target.isAsync())
         {
            buf.append("async").append(" ");
         }
      }

      return buf.toString().trim();      
   }
   
   public List<TPDCreateGroupTarget> getTargets()
   {
      return targets;
   }
   
   public TPDRCopyGroupCpg getRcCpg() {
	   return rcCpg;
   }
   
   /**
    * Returns a new list holding only targets whose isAsync is true; getPeriodicAsyncTargets also
    * includes periodic ones.
    */
   public List<TPDCreateGroupTarget> getAsyncTargets()
   {
      List<TPDCreateGroupTarget> asyncList = new ArrayList<>();
      for (TPDCreateGroupTarget target : targets)
      {
         if (target.isAsync())
         {
            asyncList.add(target);
         }
      }

      return asyncList;
   }
   
   public List<TPDCreateGroupTarget> getPeriodicAsyncTargets()
   {
      List<TPDCreateGroupTarget> asyncList = new ArrayList<>();
      for (TPDCreateGroupTarget target : targets)
      {
         if (target.isPeriodic() || target.isAsync())
         {
            asyncList.add(target);
         }
      }

      return asyncList;
   }   

   /**
    * Also false for zero targets, not only for two.
    */
   public boolean isSingleTarget()
   {
      return targets.size() == 1;
   }

   /**
    * Returns null when there are no targets.
    */
   public String getTargetName1()
   {
      if (targets== null || targets.isEmpty())
      {
         return null;
      }

      return targets.get(0).getName();
   }

   /**
    * Returns null unless there are exactly two targets.
    */
   public String getTargetName2()
   {
      if (targets== null || targets.isEmpty())
      {
         return null;
      }

      if (targets.size() != 2)
      {
         return null;
      }

      return targets.get(1).getName();
   }
   
   public TPDModifyRCopyAllJournals getAddJournals()
   {
      return addJournals;
   }
   
   public void setRcCpg(TPDRCopyGroupCpg rcCpg) {
	   this.rcCpg = rcCpg;
   }
   
   public void setAddJournals(TPDModifyRCopyAllJournals addJournals)
   {
      this.addJournals = addJournals;
   }
   
   /**
    * Returns an empty list when targets is null, when the only target has null pairs, or when the
    * target count is neither 1 nor 2.
    */
   public List<TPDAddRCopyVolume> getAddVolumes()
   {
      List<TPDAddRCopyVolume> addList = new ArrayList<>();
      if (targets == null)
      {
         return addList;
      }

      String groupName = name;
      if (targets.size() == 1)
      {
         TPDCreateGroupTarget target = targets.get(0);

         List<TPDVolumePair> pairs = target.getVolumePairs();
         if (pairs == null)
         {
            return addList;
         }         
         
         String targetName = target.getName();

         for (TPDVolumePair pair : pairs)
         {
            String localVolumeName = pair.getLocalName();
            // Each pair must carry a local volume, since its ID is read directly.
            long localVolID = pair.getLocal().getID();
            String targetVolumeName1 = pair.getRemoteName();
            String localSystemUID = pair.getLocalArrayUID();
            String targetSystemUID1 = pair.getRemoteArrayUID();

            TPDAddRCopyVolume op = new TPDAddRCopyVolume(groupName, localVolumeName, localVolID, localSystemUID,
                  targetName, targetVolumeName1, targetSystemUID1, pair.isAutoCreate(), pair.isNoSync());
            addList.add(op);
         }         
      }//if (targets.size() == 1)
      else if (targets.size() == 2)
      {
         TPDCreateGroupTarget target1 = targets.get(0);
         TPDCreateGroupTarget target2 = targets.get(1);

         List<TPDVolumePair> pairs1 = target1.getVolumePairs();
         List<TPDVolumePair> pairs2 = target2.getVolumePairs();

         // Both pair lists null means nothing to add, but exactly one null is an error, because
         // every local volume needs a remote on both targets.
         if (pairs1 == null && pairs2 == null)
         {
            return addList;
         }
         
         if ((pairs1 == null && pairs2 != null) || (pairs1 != null && pairs2 == null))
         {
            throw new RuntimeException("Volume pairs for both targets required");
         }
         
         String targetName1 = target1.getName();
         String targetName2 = target2.getName();

         // Driven by target1's pairs, so pairs in pairs2 with no match in pairs1 are ignored, and
         // autoCreate and noSync come from target1's pair only. For example, pairs1 holding A and
         // B with pairs2 holding B and A gives two ops, each matched by name. If pairs2 holds only
         // A, it throws for B.
         for (TPDVolumePair target1PairInfo : pairs1)
         {
            TPDVolumePair target2PairInfo = findPair(target1PairInfo, pairs2);
            if (target2PairInfo == null)
            {
               throw new RuntimeException("Volume pairs for both targets required for " + target1PairInfo.getLocalName());
            }

            String localVolumeName = target1PairInfo.getLocalName();
            long localVolID = target1PairInfo.getLocal().getID();
            String targetVolumeName1 = target1PairInfo.getRemoteName();
            String targetVolumeName2 = target2PairInfo.getRemoteName();
            String localSystemUID = target1PairInfo.getLocalArrayUID();
            String targetSystemUID1 = target1PairInfo.getRemoteArrayUID();
            String targetSystemUID2 = target2PairInfo.getRemoteArrayUID();
           
            TPDAddRCopyVolume op = new TPDAddRCopyVolume(groupName, localVolumeName, localVolID,
                  localSystemUID, targetName1, targetVolumeName1, targetSystemUID1, targetName2,
                  targetVolumeName2, targetSystemUID2, target1PairInfo.isAutoCreate(), target1PairInfo.isNoSync());

            addList.add(op);
         }
      }// if targets.size() == 2
      
      return addList;
   }

   /**
    * Linear scan returning the first pair in pairs2 whose local name matches by
    * TPDStringUtil.nonNullEquals, or null when none does.
    */
   private TPDVolumePair findPair(TPDVolumePair info1, List<TPDVolumePair> pairs2)
   {
      String localVolumeName1 = info1.getLocalName();
      for (TPDVolumePair info2 : pairs2)
      {
         String localVolumeName2 = info2.getLocalName();
         if (TPDStringUtil.nonNullEquals(localVolumeName1, localVolumeName2))
         {
            return info2;
         }
      }
      
      return null;
   }
   
   /**
    * The comma is appended once, after the first target, and only when there is not exactly one
    * target. For example, sync then periodic gives "Sync,Periodic", and a single async target
    * gives "Async".
    */
   public String getTargetMode()
   {
      StringBuilder buf = new StringBuilder();
      boolean commaNeeded = true;
      for (TPDCreateGroupTarget target : targets)
      {
         if (target.isPeriodic())
         {
            buf.append("Periodic");
         }
         else if (target.isSync())
         {
            buf.append("Sync");
         }
         else if(target.isAsync())
         {
            buf.append("Async");
         }
         if (!isSingleTarget() && commaNeeded)
         {
            buf.append(",");
            commaNeeded = false;
         }
      }
     
      return buf.toString().trim();      
   }
}
