/*
 * Six random alphanumeric characters, fixed when this class initializes.
 */
package com.hp.tpd.share.server;

import org.apache.commons.lang3.RandomStringUtils;

public class ServerRunInstanceId {

    public final static String instanceId = RandomStringUtils.randomAlphanumeric(6);
}
