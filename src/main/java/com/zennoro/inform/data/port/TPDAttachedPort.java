package com.zennoro.inform.data.port;

import com.zennoro.inform.data.base.TPDBaseObject;

/**
 * A port attached to a switch port.
 */
public class TPDAttachedPort extends TPDBaseObject
{
   /**
    * No fields of its own; everything it holds comes from the base object.
    */
   private static final long serialVersionUID = 1L;
}
