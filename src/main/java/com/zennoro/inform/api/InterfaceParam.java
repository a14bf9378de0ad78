package com.zennoro.inform.api;

/**
 * This class is used to keep a list of interfaces that must be in order to
 * perform an operation.
 *
 */
class InterfaceParam
{
    /**
     * Plain pair of an interface name and a property name. Both may be null.
     */
    String interfaceName = null;
    String interfaceProp = null;

    InterfaceParam(String interfaceName, String interfaceProp)
    {
        this.interfaceName = interfaceName;
        this.interfaceProp = interfaceProp;
    }
}
