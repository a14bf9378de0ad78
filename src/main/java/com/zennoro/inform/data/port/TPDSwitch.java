/*
 * Describes a switch as a mutable bean: identifying strings, a translated type, a port count and
 * an ordered list of TPDSwitchPort entries. setPortConnections numbers each port by its list index
 * as it stores the list, so the order in the list becomes part of each port's compared state.
 * There are two comparisons. equalProperties treats a null list through the getter and checks
 * ports by their properties. equals and hashCode require the exact same class and use the stored
 * fields directly.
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
public class TPDSwitch extends TPDBaseObject
{
   // ============================================================================================
   // Fields
   // ============================================================================================
   
   /**
    * Logical name of the switch.
    */
   private String logicalName;
   
   /**
    * TPDXlatType of the switch type.
    */
   private TPDXlatType type;

   /**
    * Name of the vendor of the switch.
    */
   private String vendor;
   
   /**
    * Name of the model of the switch.
    */
   private String model;

   /**
    * Release of the switch.
    */
   private String release;

   /**
    * Number of ports on the switch.
    */
   private int portCount;
   
   /**
    * List of port connections on the switch.
    */
   private List<TPDSwitchPort> switchPorts = new ArrayList<>();

   // ============================================================================================
   // Methods
   // ============================================================================================
   
   public String getLogicalName() {
      return logicalName;
   }
   public void setLogicalName(String logicalName) {
      this.logicalName = logicalName;
   }
   public TPDXlatType getType() {
      return type;
   }
   public void setType(TPDXlatType type) {
      this.type = type;
   }
   public String getVendor() {
      return vendor;
   }
   public void setVendor(String vendor) {
      this.vendor = vendor;
   }
   public String getModel() {
      return model;
   }
   public void setModel(String model) {
      this.model = model;
   }
   public String getRelease() {
      return release;
   }
   public void setRelease(String release) {
      this.release = release;
   }
   public int getPortCount() {
      return portCount;
   }
   /**
    * Stored as given; nothing keeps it in step with the size of the port list.
    */
   public void setPortCount(int portCount) {
      this.portCount = portCount;
   }

   /**
    * Never returns null: a null field yields the shared immutable empty list, which throws on add,
    * while a stored list is returned itself, so changes made through it alter this switch.
    */
   public List<TPDSwitchPort> getPortConnections()
   {
      if (switchPorts != null)
      {
         return switchPorts;
      }
      else
      {
         return Collections.EMPTY_LIST;
      }
   }

   /**
    * A null argument is ignored and the current list is kept. Otherwise every port's position is
    * overwritten; for example, a list of three ports gets positions 0, 1 and 2 whatever they held
    * before. The list itself is kept, not copied, so later changes by the caller show through
    * here.
    */
   public void setPortConnections(List<TPDSwitchPort> portConnections)
   {
      if (portConnections != null)
      {
         // each port's position is its index in the list
         int i = 0;
         for (TPDSwitchPort p : portConnections)
         {
            p.setPosition(i++);
         }
         this.switchPorts = portConnections;
      }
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
      if (!(obj instanceof TPDSwitch))
      {
         return false;
      }

      if (!super.equalProperties(obj))
      {
         return false;
      }
      
      TPDSwitch other = (TPDSwitch) obj;
      
      //Check equality on all port Connections
      if (!TPDCompareUtil.equalProperties(this.getPortConnections(), other.getPortConnections()))
      {
         return false;
      }
      
      if (!StringUtils.equals(this.logicalName, other.logicalName))
      {
         return false;
      }
      
      if (!StringUtils.equals(this.model, other.model))
      {
         return false;
      }

      if (!StringUtils.equals(this.vendor, other.vendor))
      {
         return false;
      }

      if (!TPDCompareUtil.equalProperties(this.type, other.type))
      {
         return false;
      }

      if (!StringUtils.equals(this.release, other.release))
      {
         return false;
      }

      if (this.portCount != other.portCount)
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
       // Exact class match, so a subclass instance is never equal to a plain TPDSwitch even when
       // the fields match.
       if (o.getClass() != getClass())
       {
           return false;
       }

       TPDSwitch rhs = (TPDSwitch) o;

       // Compares the raw switchPorts field, so here a null list and an empty list are unequal;
       // the list is compared using the ports' own equals.
       return new EqualsBuilder()
               .appendSuper(super.equals(rhs))
               .append(this.portCount, rhs.portCount)
               .append(this.logicalName, rhs.logicalName)
               .append(this.type, rhs.type)
               .append(this.vendor, rhs.vendor)
               .append(this.model, rhs.model)
               .append(this.release, rhs.release)
               .append(this.switchPorts, rhs.switchPorts)
               .isEquals();
   }

   @Override
   public int hashCode()
   {
      // Uses the same fields as equals, so equal switches hash alike.
      return Objects.hash(super.hashCode(), logicalName, type, vendor, model, release, portCount, switchPorts);
   }

   @Override
   public String toString() {
      return "TPDSwitch{" +
          "logicalName='" + logicalName + '\'' +
          ", type='" + type + '\'' +
          ", vendor='" + vendor + '\'' +
          ", model='" + model + '\'' +
          ", release='" + release + '\'' +
          ", portCount=" + portCount +
          ", switchPorts=" + switchPorts +
          '}';
   }

}
