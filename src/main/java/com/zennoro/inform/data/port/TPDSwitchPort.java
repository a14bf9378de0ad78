/*
 * Describes one port on a switch as a mutable bean: its WWN text, translated type, connection
 * state and speed, its position, and the list of ports attached to it. The position is normally
 * assigned by TPDSwitch.setPortConnections from the port's list index, though setPosition is
 * public. As in TPDSwitch, equalProperties reads the attached list through its null-safe getter
 * and compares by properties, while equals and hashCode need the exact same class and use the raw
 * fields.
 */
package com.zennoro.inform.data.port;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDSwitchPort extends TPDBaseObject
{
   // ============================================================================================
   // Fields
   // ============================================================================================

   /**
    * String of the Port WWN on the switch port.
    */
   private String switchPortWWN;
   
   /**
    * TPDXlatType of the Switch Port Type.
    */
   private TPDXlatType switchPortType;
   
   /**
    * The list of ports attached to the switch port.
    */
   private List<TPDAttachedPort> attachedPorts = new ArrayList<>();
   
   /**
    * The TPDXlatType of the Switch Port Connection State.
    */
   private TPDXlatType connectionState;

   /**
    * The TPDXlatType of the Switch Port Connection Speed.
    */
   private TPDXlatType connectionSpeed;
   
   /**
    * The position of the switch port.
    */
   private int position;

   // ============================================================================================
   // Methods
   // ============================================================================================

   public String getSwitchPortWWN()
   {
      return switchPortWWN;
   }

   public void setSwitchPortWWN(String switchPortWWN)
   {
      this.switchPortWWN = switchPortWWN;
   }

   public TPDXlatType getSwitchPortType()
   {
      return switchPortType;
   }

   public void setSwitchPortType(TPDXlatType switchPortType)
   {
      this.switchPortType = switchPortType;
   }

   public TPDXlatType getConnectionState()
   {
      return connectionState;
   }

   public void setConnectionState(TPDXlatType connectionState)
   {
      this.connectionState = connectionState;
   }

   public TPDXlatType getConnectionSpeed()
   {
      return connectionSpeed;
   }

   public void setConnectionSpeed(TPDXlatType connectionSpeed)
   {
      this.connectionSpeed = connectionSpeed;
   }

   public int getPosition()
   {
      return position;
   }

   /**
    * Overwritten whenever the owning list is passed to TPDSwitch.setPortConnections, so a value
    * set here before that call is lost.
    */
   public void setPosition(int position)
   {
      this.position = position;
   }

   /**
    * A null list comes back as the shared immutable empty list, so callers never see null but
    * cannot add to it; a stored list is returned itself.
    */
   public List<TPDAttachedPort> getAttachedPorts()
   {
      if (attachedPorts != null)
      {
         return attachedPorts;
      }
      else
      {
         return Collections.EMPTY_LIST;
      }
   }

   /**
    * Unlike TPDSwitch.setPortConnections, this stores null as given and does not number the
    * entries; the list is kept, not copied.
    */
   public void setAttachedPorts(List<TPDAttachedPort> portConnections)
   {
      this.attachedPorts = portConnections; 
   }
   
   // ============================================================================================
   // equals/hashCode/toString Methods
   // ============================================================================================
   @Override
   public boolean equalProperties(Object obj)
   {
      if (obj == null)
      {
         return false;
      }
      if (!(obj instanceof TPDSwitchPort))
      {
         return false;
      }

      if (!super.equalProperties(obj))
      {
         return false;
      }

      TPDSwitchPort other = (TPDSwitchPort) obj;

      //Check equality on all port Connections
      if (!TPDCompareUtil.equalProperties(this.getAttachedPorts(), other.getAttachedPorts()))
      {
         return false;
      }
      if (!TPDCompareUtil.equalProperties(this.switchPortType, other.switchPortType))
      {
         return false;
      }

      if (!StringUtils.equals(this.switchPortWWN, other.switchPortWWN))
      {
         return false;
      }

      if (!TPDCompareUtil.equalProperties(this.connectionSpeed, other.connectionSpeed))
      {
         return false;
      }

      if (!TPDCompareUtil.equalProperties(this.connectionState, other.connectionState))
      {
         return false;
      }

      // Position takes part in equality, so the same port at a different index of its switch's
      // list is not property-equal.
      if (this.position != other.position)
      {
         return false;
      }

      return true;
   }

   @Override
   public boolean equals(Object o)
   {
       if (o == null)
       {
           return false;
       }
       // check for reference equality.
       if (o == this)
       {
           return true;
       }
       // Exact class match; a subclass instance is never equal to a plain TPDSwitchPort.
       if (o.getClass() != getClass())
       {
           return false;
       }

       TPDSwitchPort rhs = (TPDSwitchPort) o;

       // Uses the raw attachedPorts field, so a null list and an empty list are unequal here.
       return new EqualsBuilder()
               .appendSuper(super.equals(rhs))
               .append(this.switchPortWWN, rhs.switchPortWWN)
               .append(this.switchPortType, rhs.switchPortType)
               .append(this.connectionState, rhs.connectionState)
               .append(this.connectionSpeed, rhs.connectionSpeed)
               .append(this.position, rhs.position)
               .append(this.attachedPorts, rhs.attachedPorts)
               .isEquals();
   }

   @Override
   public int hashCode()
   {
      // Hashes the same fields that equals compares, so equal ports hash alike.
      return Objects.hash(super.hashCode(), switchPortWWN, switchPortType, connectionState, connectionSpeed, position,
          attachedPorts);
   }

   @Override
   public String toString()
   {
      // Prints the scalar fields only; attached ports are left out of the text.
      return "TPDSwitchPort{" +
          "switchPortWWN='" + switchPortWWN + '\'' +
          ", switchPortType='" + switchPortType + '\'' +
          ", connectionState='" + connectionState + '\'' +
          ", connectionSpeed='" + connectionSpeed + '\'' +
          ", position=" + position +
          '}';
   }

}
