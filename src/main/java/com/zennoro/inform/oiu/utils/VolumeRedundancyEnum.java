package com.zennoro.inform.oiu.utils;

/**
 * getRedundancyEnum returns only RAID0, RAID1, RAID5, RAID6 or UNKNOWN.
 */
public enum VolumeRedundancyEnum {
	RAID0,
	RAID1,
	RAID3,
	RAID5,
	RAID6,
	RAID10,
	RAID50,
	//UNKNOWN for un-handled Redundancy
	UNKNOWN
}
