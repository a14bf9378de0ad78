/*
 * Holds a three-system remote copy setup of one primary and two secondary system/target pairs,
 * together with the groups to create on the primary. The constructor validates everything before
 * storing anything. All three pairs must be non-null, and each system must pass validateSystem.
 * Every primary group must have exactly two targets whose local volumes sit on the primary system.
 */
package com.zennoro.inform.data.rc.op;

import java.util.List;

public final class TPDCreateRCopySLD extends TPDCreateRCopyBase
{
   private SystemTargetPair primarySystemTarget = null;
   private SystemTargetPair secondarySystemTarget1 = null;
   private SystemTargetPair secondarySystemTarget2 = null;

   private List<TPDCreateRCopyGroup> primaryGroups = null;

   public TPDCreateRCopySLD(SystemTargetPair primarySystemTarget, SystemTargetPair secondarySystemTarget1,
         SystemTargetPair secondarySystemTarget2, List<TPDCreateRCopyGroup> primaryGroups)
   {
      if (primarySystemTarget == null)
      {
         throw new RuntimeException("Primary targets and links are required!");
      }

      if (secondarySystemTarget1 == null)
      {
         throw new RuntimeException("Secondary 1 targets and links are required!");
      }

      if (secondarySystemTarget2 == null)
      {
         throw new RuntimeException("Secondary 2 targets and links are required!");
      }

      // Null pairs are rejected first because .system is read from each pair here.
      validateSystem(primarySystemTarget.system);
      validateSystem(secondarySystemTarget1.system);
      validateSystem(secondarySystemTarget2.system);
 
      // isSld true requires two targets per group; a null group list passes and is stored as null.
      validateVolumes(primarySystemTarget.system, primaryGroups, true);

      this.primarySystemTarget = primarySystemTarget;
      this.secondarySystemTarget1 = secondarySystemTarget1;
      this.secondarySystemTarget2 = secondarySystemTarget2;

      this.primaryGroups = primaryGroups;
   }

   public SystemTargetPair getPrimarySystemTarget()
   {
      return primarySystemTarget;
   }

   public SystemTargetPair getSecondarySystemTarget1()
   {
      return secondarySystemTarget1;
   }

   public SystemTargetPair getSecondarySystemTarget2()
   {
      return secondarySystemTarget2;
   }

   public List<TPDCreateRCopyGroup> getPrimaryGroups()
   {
      return primaryGroups;
   }
}
