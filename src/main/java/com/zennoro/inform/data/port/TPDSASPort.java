/*
 * Holds the state of one SAS port as a mutable bean on top of TPDPort, with an optional SFP as its
 * only child object. Plain setters and getters carry the scalar settings. isPartOf and
 * findComponent search downward through the SFP, so a caller holding the port can find or test for
 * any component below it by UID. equalProperties compares the base properties first, then each
 * setting, and finally the SFP itself.
 */
package com.zennoro.inform.data.port;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDStringUtil;

import java.math.BigInteger;

public class TPDSASPort extends TPDPort
{
   private static final long serialVersionUID = 1L;

   // relationships
   protected TPDFCPortSFP sfp = null;
   
   // non-relationship params
   private BigInteger portWWN = null;
   private TPDXlatType topology = null;
   private boolean invalidConfig = false;
   /**
    * Left protected, like configMode and sfp, so subclasses can read and assign it directly
    * without going through the setters.
    */
   protected TPDXlatType connectionType = null;
   private TPDXlatType interruptCoalesce = null;
   private boolean modeChangeAllowed = false;
   protected TPDXlatType configMode = null;

   public TPDSASPort()
   {
      super();
   }
   
   public TPDSASPort(String uid, String parentUid)
   {
      super(uid, parentUid);
   }
   
   public void setPortWWN(BigInteger portWWN)
   {
      this.portWWN = portWWN;
   }
   
   public void setTopology(TPDXlatType topology)
   {
      this.topology = topology;
   }
   
   public void setInvalidConfig(boolean invalidConfig)
   {
      this.invalidConfig = invalidConfig;
   }
   
   public void setConnectionType(TPDXlatType connectionType)
   {
      this.connectionType = connectionType;
   }
   
   public void setInterruptCoalesce(TPDXlatType interruptCoalesce)
   {
      this.interruptCoalesce = interruptCoalesce;
   }
   
   public void setModeChangeAllowed(boolean modeChangeAllowed)
   {
      this.modeChangeAllowed = modeChangeAllowed;
   }
   
   public void setConfigMode(TPDXlatType configMode)
   {
      this.configMode = configMode;
   }

   public BigInteger getPortWWN()
   {
      return portWWN;
   }
   
   public TPDXlatType getTopology()
   {
      return topology;
   }
   
   public boolean getInvalidConfig()
   {
      return invalidConfig;
   }
   
   public TPDXlatType getConnectionType()
   {
      return connectionType;
   }

   public TPDXlatType getInterruptCoalesce()
   {
      return interruptCoalesce;
   }
   
   public boolean isModeChangeAllowed()
   {
      return modeChangeAllowed;
   }
   
   public TPDXlatType getConfigMode()
   {
      return configMode;
   }

   /**
    * Sets the SFP that is on this port.
    * @param sfp - The SFP that is on this port.
    */
   public void setSFP(TPDFCPortSFP sfp)
   {
      this.sfp = sfp;
   }

   /**
    * Gets the SFP that is on this port.
    * @return The SFP that is on this port.
    */
   public TPDFCPortSFP getSFP()
   {
      return sfp;
   }
   
   /**
    * True when compUID names the SFP itself or anything the SFP reports as part of it; a port with
    * no SFP contains nothing, so it returns false for every UID.
    */
   public boolean isPartOf(String compUID)
   {
      if (sfp != null)
      {
         if (TPDStringUtil.nonNullEquals(sfp.getUID(), compUID))
         {
            return true;
         }
         else if (sfp.isPartOf(compUID))
         {
            return true;
         }
      }
      return false;
   }

   /**
    * The cast is unchecked: T is whatever type the caller assigns the result to, so asking for the
    * wrong type fails with a ClassCastException at the caller, not here.
    */
   @SuppressWarnings("unchecked")
   public <T extends TPDBaseObject> T findComponent(String compUID)
   {
      if (sfp != null)
      {
         if (TPDStringUtil.nonNullEquals(sfp.getUID(), compUID))
         {
            return (T) sfp;
         }
         // The UID is not the SFP itself, so the search continues inside it; whatever that
         // returns, including null, is passed straight back.
         return sfp.findComponent(compUID);
      }
      return null;
   }
   
   @Override
   public boolean equalProperties(Object obj)
   {
      if (obj == null)
      {
         return false;
      }
      if (! (obj instanceof TPDSASPort))
      {
         return false;
      }

      if (! super.equalProperties(obj))
      {
         return false;
      }

      TPDSASPort other = (TPDSASPort) obj;
      // Only the WWN goes through equals; the translated types and the SFP use equalProperties, so
      // the SFP is compared by its own properties rather than by identity.
      if (! TPDCompareUtil.equals(portWWN, other.portWWN))
      {
         return false;
      }
      if (! TPDCompareUtil.equalProperties(topology, other.topology))
      {
         return false;
      }
      if (invalidConfig != other.invalidConfig)
      {
         return false;
      }
      if (! TPDCompareUtil.equalProperties(connectionType, other.connectionType))
      {
         return false;
      }
      if (! TPDCompareUtil.equalProperties(interruptCoalesce, other.interruptCoalesce))
      {
         return false;
      }
      if (modeChangeAllowed != other.modeChangeAllowed)
      {
         return false;
      }
      if (! TPDCompareUtil.equalProperties(configMode, other.configMode))
      {
         return false;
      }
      if (! TPDCompareUtil.equalProperties(sfp, other.sfp))
      {
         return false;
      }

      return true;
   }
}
