package com.zennoro.inform.comm.mimicker;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.BeanUtilsBean;

/**
 * The bean copier the Recorder copies objects into its proxies with: one shared instance.
 */
public class BeanUtilsBeanEx extends BeanUtilsBean {
    private static final BeanUtilsBeanEx INSTANCE = new BeanUtilsBeanEx();

    public static BeanUtilsBeanEx getInstance() {
        return INSTANCE;
    }

    /**
     * Copies each property whose getter answers; one whose getter refuses (getID's "Not Supported")
     * is passed over instead of ending the copy.
     */
    @Override
    public void copyProperties(final Object dest, final Object orig)
            throws IllegalAccessException, InvocationTargetException {
        // The "class" property has no setter on dest, so the writable check skips it.
        for (PropertyDescriptor descriptor : getPropertyUtils().getPropertyDescriptors(orig)) {
            final String name = descriptor.getName();
            if (getPropertyUtils().isReadable(orig, name) && getPropertyUtils().isWriteable(dest, name)) {
                final Object value;
                try {
                    value = getPropertyUtils().getSimpleProperty(orig, name);
                } catch (NoSuchMethodException | InvocationTargetException e) {
                    continue;
                }
                // copyProperty converts the value to the dest type, and its failures still end the
                // copy.
                copyProperty(dest, name, value);
            }
        }
    }
}
