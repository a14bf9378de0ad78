package com.zennoro.inform.api;

/**
 * Holds the version range an API method is available for.
 * 
 * @see TypeParam
 */
class VersionParam {

    String minVersion = null;
    String maxVersion = null;

    /**
     * Both bounds are kept as plain strings, and either may be null.
     */
    VersionParam(String versionMin, String versionMax) {
        minVersion = versionMin;
        maxVersion = versionMax;
    }
}
