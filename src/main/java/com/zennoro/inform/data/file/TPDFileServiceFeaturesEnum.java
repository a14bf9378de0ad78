/*
 * Names of the file-service features an array can report. hasFeature looks for these exact
 * constant names in the array's feature list.
 */
package com.zennoro.inform.data.file;

public enum TPDFileServiceFeaturesEnum {

    SecurityModeNTFS, SecurityModePOSIX, FileLockEnterpriseMode, OnlineFSCK, OnDiskUpgradeMinor, ObjectAccessStats, FTPShares, AntivirusScanEngineSophos,
    UserMap, FileAccessAuditing, FileLockComplianceMode, PushButtonFailover
  
}
