/*
 * Holds an operation, its command string and optional extras: a pass-through string, a feature, a
 * domain flag and a license feature. Each non-private constructor fills a subset of these and
 * delegates to the private six-argument constructor. Fields that a constructor does not set stay
 * null, false or -1.
 */
package com.zennoro.inform.api;

/**
 * This class is used to keep a list of permitted operations on the TPDApi
 * object.
 *
 */
class OperationParam
{
    TPDOperation operation = null;
    String command = null;
    String passThrough = null;
    TPDFeature feature = null;
    boolean noneDomain = false;
    /**
     * -1 is what every constructor without a licenseFeature argument stores.
     */
    long licenseFeature = -1;

    OperationParam(TPDOperation operation, String command)
    {
        this(operation, command, null, null, false, -1);
    }

    /**
     * An int literal such as 5 widens to long and selects this overload. A boolean third argument
     * selects the next one instead.
     */
    OperationParam(TPDOperation operation, String command, long licenseFeature)
    {
        this(operation, command, null, null, false, licenseFeature);
    }

    OperationParam(TPDOperation operation, String command, boolean noneDomain)
    {
        this(operation, command, null, null, noneDomain, -1);
    }

    OperationParam(TPDOperation operation, String command, boolean noneDomain,
                   long licenseFeature)
    {
        this(operation, command, null, null, noneDomain, licenseFeature);
    }

    /**
     * A bare null as the third argument matches both this overload and the TPDFeature one, so the
     * call needs a cast to compile.
     */
    OperationParam(TPDOperation operation, String command, String passThrough)
    {
        this(operation, command, passThrough, null, false, -1);
    }

    OperationParam(TPDOperation operation, String command, TPDFeature feature)
    {
        this(operation, command, null, feature, false, -1);
    }

    OperationParam(TPDOperation operation, String command, TPDFeature feature,
                   long licenseFeature)
    {
        this(operation, command, null, feature, false, licenseFeature);
    }

    private OperationParam(TPDOperation operation, String command,
                           String passThrough, TPDFeature feature,
                           boolean noneDomain, long licenseFeature)
    {
        this.operation = operation;
        this.command = command;
        this.passThrough = passThrough;
        this.feature = feature;
        this.noneDomain = noneDomain;
        this.licenseFeature = licenseFeature;
    }
}
