package com.zennoro.inform.api;

/**
 * This class is used to keep a list of features that must be in order to
 * perform an operation.
 *
 */
class FeatureParam
{
    /**
     * Any of these may be null. Each convenience constructor sets exactly one of interfaceParam,
     * versionParam or systemType and leaves the other two null.
     */
    TPDFeature feature = null;
    InterfaceParam interfaceParam = null;
    VersionParam versionParam = null;
    TypeParam systemType = null;

    FeatureParam(TPDFeature feature, InterfaceParam interfaceParam)
    {
        this(feature, interfaceParam, null, null);
    }

    FeatureParam(TPDFeature feature, VersionParam versionParam)
    {
        this(feature, null, versionParam, null);
    }

    FeatureParam(TPDFeature feature, TypeParam systemType)
    {
        this(feature, null, null, systemType);
    }

    /**
     * Full constructor. The narrower constructors all delegate here.
     */
    FeatureParam(TPDFeature feature, InterfaceParam interfaceParam,
                 VersionParam versionParam, TypeParam systemType)
    {
        this.feature = feature;
        this.interfaceParam = interfaceParam;
        this.versionParam = versionParam;
        this.systemType = systemType;
    }
}
