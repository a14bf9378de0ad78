package com.zennoro.inform.comm.tcl.processor;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Interface for creating TPD Objects from TclObjects.
 */
public interface TPDObjectProcessor
{
    /**
     * @return <tt>true</tt> if this processor is currently processing objects.
     */
    boolean isBusy();

    /**
     * @param processingClass       the <tt>Class</tt> we are processing.
     */
    void setBusy(Class processingClass);

    /**
     * @return the <tt>Class</tt> associated with the TPD objects we are working with.
     */
    Class getProcessingClass();

    /**
     * Update the identifies for the object processor.
     *
     * @param ipAddress   the IP address of the array.
     * @param version     the version of the array.
     * @param timeZone    the timezone.
     */
    void updateIdentifiers(String ipAddress, TPDVersion version, TimeZone timeZone);

    /**
     * Force the translation for objects to be done single threaded.
     * Only use this if you have to, like when working with NamedObjects.
     */
    void forceSingleThread();

    /**
     * Use this method when we have a <tt>List</tt> of object data that belongs to the same, main class type.
     *
     * @param cls          The TPDBaseObject class to create.
     * @param objectsList  The <tt>List</tt> TconList objects list of object data.
     * @param <T>          The {@code class} block of the class type specified by the first
     *                     parameter.  This means that T will always match the runtime class of
     *                     the first parameter.
     * @return the objects.
     */
    <T extends TPDBaseObject> List<T> createTPDObjects(Class<T> cls, ArrayList objectsList);

    /**
     * @param cls           The TPDBaseObject class to create.
     * @param objectList    The <tt>List</tt> TconList objects list that defines one object.
     * @param multi         {@code true} if this is creating multiple objects with Attributes info.
     * @return the objects.
     */
    List<TPDBaseObject> createTPDObjects(Class cls, ArrayList objectList, boolean multi);

    /**
     * Use this method when we have a <tt>List</tt> of object data that belongs to the same, main class type.
     *
     * @param cls           The TPDBaseObject class to create.
     * @param objectsList   The <tt>List</tt> TconList objects list that defines one object.
     * @param parentUID     The parent ifc uid (along with the final getter name).
     * @param <T>          The {@code class} block of the class type specified by the first
     *                     parameter.  This means that T will always match the runtime class of
     *                     the first parameter.
     * @return the objects.
     */
    <T extends TPDBaseObject> List<T> createTPDObjects(Class<T> cls, ArrayList objectsList, String parentUID);

    /**
     * @param cls           The TPDBaseObject class to create.
     * @param objectsList   The <tt>List</tt> TconList objects list that defines one object.
     * @param parentUID     The parent ifc uid (along with the final getter name).
     * @param multi         {@code true} if this is creating multiple objects with Attributes info.
     * @param <T>          The {@code class} block of the class type specified by the first
     *                     parameter.  This means that T will always match the runtime class of
     *                     the first parameter.
     * @return the objects.
     */
    <T extends TPDBaseObject> List<T> createTPDObjects(Class<T> cls, ArrayList objectsList, String parentUID, boolean multi);

    /**
     * @param cls           The TPDBaseObject class to create.
     * @param objectList    The <tt>List</tt> TconList objects list that defines one object.
     * @param <T>          The {@code class} block of the class type specified by the first
     *                     parameter.  This means that T will always match the runtime class of
     *                     the first parameter.
     * @return the object.
     * @see #createTPDObject(Class, java.util.ArrayList, boolean)
     */
    <T extends TPDBaseObject> T createTPDObject(Class<T> cls, ArrayList objectList);

    /**
     * @param cls           The TPDBaseObject class to create.
     * @param objectList    The <tt>List</tt> TconList objects list that defines one object.
     * @param multi         {@code true} if this is creating multiple objects with Attributes info.
     * @return the object.
     */
    TPDBaseObject createTPDObject(Class cls, ArrayList objectList, boolean multi);

    /**
     * @param cls           The TPDBaseObject class to create.
     * @param objectList    The <tt>List</tt> TconList objects list that defines one object.
     * @param parentUID     The parent ifc uid (along with the final getter name).
     * @return the object.
     */
    TPDBaseObject createTPDObject(Class cls, ArrayList objectList, String parentUID);

    /**
     * @param cls           The TPDBaseObject class to create.
     * @param objectList    The <tt>List</tt> TconList objects list that defines one object.
     * @param parentUID     The parent ifc uid (along with the final getter name).
     * @param multi         {@code true} if this is creating multiple objects with Attributes info.
     * @return the object.
     */
    TPDBaseObject createTPDObject(Class cls, ArrayList objectList, String parentUID, boolean multi);
}
