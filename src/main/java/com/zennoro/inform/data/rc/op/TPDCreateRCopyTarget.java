/*
 * Describes a remote copy target to create, either from a remote system WWN alone or from a list
 * of port pairs turned into link operations. The WWN path gives an IP target for the NONE_WWN
 * sentinel and an FC target with the stored WWN for any other value. The port-pair path needs at
 * least two pairs of one port type, takes the FC WWN from the first pair, and builds one
 * TPDRCopyLinkOp per pair. setNoPrefixIP forwards to every link, and getRemoteSystemWWN renders
 * the WWN as uppercase hex.
 */
package com.zennoro.inform.data.rc.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.base.op.TPDOpUtil;
import com.zennoro.inform.data.port.TPDPortType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class TPDCreateRCopyTarget extends TPDBaseOp
{
   /**
    * The constructor matches this by reference (==), not by value.
    */
   private static final BigInteger NONE_WWN = BigInteger.valueOf(-1);
   private static final long serialVersionUID = -5803914261398976261L;

   private boolean disabled = false;
   private List<TPDRCopyLinkOp> links = null;
   private TPDPortType portType = TPDPortType.UNKNOWN;
   private BigInteger remoteSystemWWN = null;    //required for FC


   /**
    * Passes the sentinel, giving an RCIP target with a null WWN and no links.
    */
   public TPDCreateRCopyTarget(String name, boolean disabled)
   {
      this(name, disabled, NONE_WWN);
   }
   
   public TPDCreateRCopyTarget(String name, boolean disabled, BigInteger remoteSystemWWN)
   {
      super(name);

      if (name == null)
      {
         throw new RuntimeException("Name is required");
      }

      if (remoteSystemWWN == null)
      {
         throw new RuntimeException("Remote system node WWN is required");
      }

      this.disabled = disabled;

      // For example, a WWN of 255 gives an RCFC target whose getRemoteSystemWWN returns "FF".
      if (remoteSystemWWN == NONE_WWN)
      {
         this.portType = TPDPortType.RCIP;
      }
      else
      {
         this.portType = TPDPortType.RCFC;
         this.remoteSystemWWN = remoteSystemWWN;
      }
   }

   public TPDCreateRCopyTarget(String name, boolean disabled, List<TPDPortPair> portPairs)
   {
      super(name);
     
      if (name == null)
      {
         throw new RuntimeException("Target name is required");
      }

      this.disabled = disabled;

      if (portPairs != null)
      {
         //MUST have at least 2 port pairs
         if (portPairs.size() < 2)
         {
            throw new RuntimeException("Target " + this.name + " MUST have at least 2 port pairs!");
         }
         
         //All pairs must share the port type of the first pair
         for (TPDPortPair pair : portPairs)
         {
            // The first pair fixes the type and, for RCFC, the WWN, and later pairs are only
            // compared. For example, RCFC, RCFC, RCIP throws on the third pair.
            if (portType == TPDPortType.UNKNOWN)
            {
               portType = pair.getPortType();
               if (portType == TPDPortType.RCFC)
               {
                  remoteSystemWWN = pair.getRemoteSystemWWN();
               }
            }
            else if (portType != pair.getPortType())
            {
               throw new RuntimeException("Pairs in the list MUST be of the same port type");
            }
         }

         // The links are built in a second pass, only after every pair has passed the type check.
         links = new ArrayList<>();

         for (TPDPortPair pair : portPairs)
         {
            TPDRCopyLinkOp linkOp = new TPDRCopyLinkOp(this.name, pair.getLocal(), pair.getRemote());
            linkOp.setUseNodeOnly(pair.isUseNodeOnly());
            links.add(linkOp);
         }
      }
      else
      {
         throw new RuntimeException("Target " + this.name + " has no port pairs!");
      }
   }

   /**
    * Does nothing for targets built from a WWN alone, since those have no links.
    */
   public void setNoPrefixIP(boolean noPrefixIP)
   {
      if (links == null)
      {
         return;
      }
      
      for (TPDRCopyLinkOp link : links)
      {
         link.setNoPrefixIP(noPrefixIP);
      }
   }
   
   public boolean isFC()
   {
      return portType == TPDPortType.RCFC;
   }

   public boolean isDisabled()
   {
      return disabled;
   }

   /**
    * Returns null for IP targets, whose WWN is never stored.
    */
   public String getRemoteSystemWWN()
   {
      if (remoteSystemWWN == null)
      {
         return null;
      }

      return remoteSystemWWN.toString(16).toUpperCase();
   }
   
   public List<TPDRCopyLinkOp> getLinks()
   {
      return links;
   }

   /**
    * Formatting of the links is left to TPDOpUtil.convert.
    */
   public String getLinksListAsString()
   {
      return TPDOpUtil.convert(links);
   }

   public void setDisabled(boolean disabled)
   {
      this.disabled = disabled;
   }
}
