/*
 * Validation helpers for remote copy creation requests, shared by subclasses. validateSystem
 * rejects a null array, and an array with no remote copy ports or no remote copy license.
 * validateVolumes checks that each group has exactly one target, or exactly two when isSld is set.
 * It also checks that every paired local volume has the source system as its parent. The array
 * overload only passes the array's UID to the string overload, and every failure throws a
 * RuntimeException naming the system, group or volume.
 */
package com.zennoro.inform.data.rc.op;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.provisioning.TPDVolume;

import java.util.List;

public abstract class TPDCreateRCopyBase 
{ 
   protected void validateSystem(TPDStorageArray sourceSystem)
   {
      // The null check must come first because the later messages call getName on the array.
      if (sourceSystem == null)
      {
         throw new RuntimeException("System must not be null!");
      }

      if (!sourceSystem.hasRemoteCopyPorts())
      {
         throw new RuntimeException("System " + sourceSystem.getName() + " has no remote copy ports!");
      }

      if (!sourceSystem.hasRemoteCopyLicense())
      {
         throw new RuntimeException("System " + sourceSystem.getName() + " has no remote copy license!");
      }
   }
   
   /**
    * Precondition: sourceSystem is non-null, since getUID is called before any check.
    */
   protected void validateVolumes(TPDStorageArray sourceSystem, List<TPDCreateRCopyGroup> groups, boolean isSld)
   {
      validateVolumes(sourceSystem.getUID(), groups, isSld);
   }

   protected void validateVolumes(String sourceSystemUID, List<TPDCreateRCopyGroup> groups, boolean isSld)
   {
      // A null group list passes without error, and so does an empty one.
      if (groups == null)
      {
         return;
      }

      for (TPDCreateRCopyGroup group: groups)
      {
         String groupName = group.getName();
         List<TPDCreateGroupTarget> targets = group.getTargets();
         // For example, with isSld true, a group holding one target throws "must have 2 target!".
         if (!isSld)
         {
            if (targets == null || targets.size() != 1)
            {
               throw new RuntimeException("Group " + groupName + " must have 1 target!");
            }
         }
         else
         {
            if (targets == null || targets.size() != 2)
            {
               throw new RuntimeException("Group " + groupName + " must have 2 target!");
            }
         }

         for (TPDCreateGroupTarget target: targets)
         {
            List<TPDVolumePair> pairs = target.getVolumePairs();
            // Targets without pairs are skipped, so a group with no volumes still passes.
            if (pairs == null || pairs.size() == 0)
            {
               continue;
            }

            for (TPDVolumePair pair: pairs)
            {
               TPDVolume localVolume = pair.getLocal();
               String parentUID = localVolume.getParentUID();
               // Each pair must have a local volume with a parent UID. The first volume found on
               // another system stops the whole validation.
               if (!parentUID.equals(sourceSystemUID))
               {
                  throw new RuntimeException("Group " + groupName +" Volume " + localVolume.getName() + " is not on local system!");
               }
            }
         }
      }
   }
}
