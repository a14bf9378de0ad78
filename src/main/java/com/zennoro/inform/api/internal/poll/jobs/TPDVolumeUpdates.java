/*
 * Holds a TPDPollUtil result: a set of ID strings and the complete volume list.
 */
package com.zennoro.inform.api.internal.poll.jobs;

import com.zennoro.inform.data.provisioning.TPDVolume;

import java.util.List;
import java.util.Set;

public class TPDVolumeUpdates {
	public Set<String> updatedIds;
	public List<TPDVolume> allVolumeList;
}
