package com.zennoro.inform.comm.mimicker;

import org.apache.commons.beanutils.BeanUtilsBean;

/**
 * The bean copier the Recorder copies objects into its proxies with: one shared instance.
 */
public class BeanUtilsBeanEx extends BeanUtilsBean {
    private static final BeanUtilsBeanEx INSTANCE = new BeanUtilsBeanEx();

    public static BeanUtilsBeanEx getInstance() {
        return INSTANCE;
    }
}
