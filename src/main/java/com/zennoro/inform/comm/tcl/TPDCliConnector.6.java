package com.zennoro.inform.comm.tcl;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TPDCliSocket;
import com.zennoro.inform.comm.tcl.socket.TclDynamicCommands;
import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.translator.XmlObjectTranslator;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.stats.TPDDiskStatsRecord;
import com.zennoro.inform.data.stats.TPDLdStatsRecord;
import com.zennoro.inform.data.stats.TPDNodeCmpStatsRecord;
import com.zennoro.inform.data.stats.TPDNodeCpuMemStatsRecord;
import com.zennoro.inform.data.stats.TPDNodeCpuStatsRecord;
import com.zennoro.inform.data.stats.TPDNodeLinksStatsRecord;
import com.zennoro.inform.data.stats.TPDNodeXcbQueue;
import com.zennoro.inform.data.stats.TPDPortStatsRecord;
import com.zennoro.inform.data.stats.TPDRcipStatsRecord;
import com.zennoro.inform.data.stats.TPDVlunStatsRecord;
import com.zennoro.inform.data.stats.TPDVolumeStatsRecord;
import com.zennoro.inform.data.stats.TPDVolumesCmpStatsRecord;
import com.zennoro.inform.data.stats.TPDXcbQueueStatsRecord;
import com.zennoro.inform.data.task.TPDArrayTask;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * CLI Connector
 */
public final class TPDCliConnector extends TPDCliDataTranslator implements TPDConnector {

	@Override
	public List<TPDPortStatsRecord> getPortsStats() {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) return null;
		TPDCliResponse response = null;
		// The socket is closed before translation because port records need no further lookups on
		// it.
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket();) {
			response = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_STAT_PORT.build());
		}

		// A null response, a failed state or an empty object list all give null rather than an
		// empty list.
		if (response != null && response.isStateOK() && !response.isEmpty()) {
			final List<TPDPortStatsRecord> objects = XmlObjectTranslator.makeObjects(arrayUID,
					TPDPortStatsRecord.class, response.getObjectsList(), getXlatMetaData());
			for (final TPDPortStatsRecord record : objects) {
				TPDUidUtil.setUID(arrayUID, record);
			}
			return objects;
		}
		return null;
	}

	@Override
	public TPDPortStatsRecord getPortStats(TPDLpid lpid) {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		// Only the first object of the response is translated, even if the port mask matches
		// several ports.
		final TPDCliResponse response = sendCommandQuiet(
				TclDynamicCommands.GET_STAT_PORT.get().portMasks(getXlatMetaData(), lpid).build());
		if (response != null && response.isStateOK() && !response.isEmpty()) {
			final TPDPortStatsRecord record = XmlObjectTranslator.makeObject(arrayUID, TPDPortStatsRecord.class,
					response.getObjectList(0), getXlatMetaData());
			// A null translated record is returned as null without setting a UID.
			if (record != null) {
				TPDUidUtil.setUID(arrayUID, record);
			}
			return record;
		} else {
			return null;
		}
	}

	@Override
	public List<TPDPortStatsRecord> getPeerPortStats() {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		final TPDCliResponse response = sendCommandQuiet(
				TclDynamicCommands.GET_STAT_PORT.get().parameter("-peer").build());
		if (response != null && response.isStateOK() && !response.isEmpty()) {
			final List<TPDPortStatsRecord> portStatsRecords = XmlObjectTranslator.makeObjects(arrayUID,
					TPDPortStatsRecord.class, response.getObjectsList(), getXlatMetaData());
			for (final TPDPortStatsRecord portStatsRecord : portStatsRecords) {
				TPDUidUtil.setUID(arrayUID, portStatsRecord);
			}
			return portStatsRecords;
		} else {
			return null;
		}
	}

	@Override
	public List<TPDRcipStatsRecord> getRcipPortsStats() {
		final List<TPDRcipStatsRecord> rcipStatsRecords = getStatsForPort("rcip", null);
		return rcipStatsRecords;
	}

	@Override
	public List<TPDRcipStatsRecord> getFsPortsStats() {
		final List<TPDRcipStatsRecord> rcipStatsRecords = getStatsForPort("fs", null);
		return rcipStatsRecords;
	}

	// portType: rcip | fs.
	private List<TPDRcipStatsRecord> getStatsForPort(String portType, TPDLpid lpid) {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		final TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_STAT_PORT.get()
				.portMasks(getXlatMetaData(), lpid).parameter("-" + portType).build());
		if (response != null && response.isStateOK() && !response.isEmpty()) {
			final List<TPDRcipStatsRecord> tpdRcipStatsRecords = XmlObjectTranslator.makeObjects(arrayUID,
					TPDRcipStatsRecord.class, response.getObjectsList(), getXlatMetaData());
			for (final TPDRcipStatsRecord rcipStatsRecord : tpdRcipStatsRecords) {
				TPDUidUtil.setUID(arrayUID, rcipStatsRecord);
			}
			return tpdRcipStatsRecords;
		} else {
			return null;
		}
	}

	@Override
	public TPDRcipStatsRecord getRcipPortStats(TPDLpid lpid) {
		final List<TPDRcipStatsRecord> rcipStatsRecords = getStatsForPort("rcip", lpid);
		// Only the first record is returned even if the mask matches several ports; an empty list
		// gives null.
		if (rcipStatsRecords != null && rcipStatsRecords.size() != 0) {
			return rcipStatsRecords.get(0);
		}
		return null;
	}

	@Override
	public TPDRcipStatsRecord getFsPortStats(TPDLpid lpid) {
		final List<TPDRcipStatsRecord> rcipStatsRecords = getStatsForPort("fs", lpid);
		if (rcipStatsRecords != null && rcipStatsRecords.size() != 0) {
			return rcipStatsRecords.get(0);
		}
		return null;
	}

	@Override
	public List<TPDDiskStatsRecord> getDisksStats() {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		TPDCliResponse response = null;
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket();) {

			response = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_STAT_PD.build());
		}
		if (response != null && response.isStateOK() && !response.isEmpty()) {
			final List<TPDDiskStatsRecord> diskStatsRecords = XmlObjectTranslator.makeObjects(arrayUID,
					TPDDiskStatsRecord.class, response.getObjectsList(), getXlatMetaData());
			for (final TPDDiskStatsRecord diskStatsRecord : diskStatsRecords) {
				TPDUidUtil.setUID(arrayUID, diskStatsRecord);
			}
			return diskStatsRecords;
		}
		return null;
	}

	@Override
	public TPDDiskStatsRecord getDiskStats(long diskID) {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		final TPDCliResponse response = sendCommandQuiet(
				TclDynamicCommands.GET_STAT_PD.get().objectName(diskID).parameter("-i").build());
		if (response != null && response.isStateOK() && !response.isEmpty()) {
			final TPDDiskStatsRecord statsRecord = XmlObjectTranslator.makeObject(arrayUID, TPDDiskStatsRecord.class,
					response.getObjectList(0), getXlatMetaData());
			if (statsRecord != null) {
				TPDUidUtil.setUID(arrayUID, statsRecord);
			}
			return statsRecord;
		} else {
			return null;
		}
	}

	@Override
	public List<TPDVolumeStatsRecord> getVolumesStats() {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		TPDCliResponse response = null;
		// The socket stays open after the stats command because every record needs a further
		// volume UID lookup on it.
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket();) {
			response = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_STAT_VV.build());

			// Returning inside the try block still closes the socket through try-with-resources.
			if (response == null || !response.isStateOK() || response.isEmpty()) {
				return null;
			}

			final List<TPDVolumeStatsRecord> volumeStatsRecords = XmlObjectTranslator.makeObjects(arrayUID,
					TPDVolumeStatsRecord.class, response.getObjectsList(), getXlatMetaData());
			for (final TPDVolumeStatsRecord record : volumeStatsRecords) {
				// The volume UID is looked up by the record's volume name, giving one lookup per
				// record on the shared socket.
				TPDUidUtil.setUID(arrayUID, record, getVolumeUID(cliSocket, record.getVolumeName()));
			}
			return volumeStatsRecords;
		}
	}

	@Override
	public TPDVolumeStatsRecord getVolumeStats(String volName) {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		TPDCliResponse response = null;
		// A named volume query can still return several objects; only the first is used.
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket();) {
			response = cliSocket.sendCommandQuiet(
					TclDynamicCommands.GET_STAT_VV.get().objectName(volName).build());
			if (response == null || !response.isStateOK() || response.isEmpty()) {
				return null;
			}

			final List<TPDVolumeStatsRecord> objects = XmlObjectTranslator.makeObjects(arrayUID,
					TPDVolumeStatsRecord.class, response.getObjectsList(), getXlatMetaData());
			// An empty translation yields null, so callers cannot tell "no such volume" from a
			// failed command.
			if (objects == null || objects.size() == 0) {
				return null;
			}

			final TPDVolumeStatsRecord volumeStatsRecord = objects.get(0);
			if (volumeStatsRecord != null) {
				TPDUidUtil.setUID(arrayUID, volumeStatsRecord, getVolumeUID(cliSocket, volumeStatsRecord.getVolumeName()));
			}
			return volumeStatsRecord;
		}
	}

	@Override
	public List<TPDLdStatsRecord> getLdsStats() {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		final TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_STAT_LD.build());

		if (response != null && response.isStateOK() && !response.isEmpty()) {
			final List<TPDLdStatsRecord> ldStatsRecords = XmlObjectTranslator.makeObjects(arrayUID,
					TPDLdStatsRecord.class, response.getObjectsList(), getXlatMetaData());
			for (final TPDLdStatsRecord ldStatsRecord : ldStatsRecords) {
				TPDUidUtil.setUID(arrayUID, ldStatsRecord);
			}
			return ldStatsRecords;
		}

		return null;
	}

	@Override
	public TPDLdStatsRecord getLdStats(String ldName) {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		final TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_STAT_LD.get().objectName(ldName).build());
		if (response != null && response.isStateOK() && !response.isEmpty()) {
			final TPDLdStatsRecord ldStatsRecord = XmlObjectTranslator.makeObject(arrayUID, TPDLdStatsRecord.class,
					response.getObjectList(0), getXlatMetaData());
			if (ldStatsRecord != null) {
				TPDUidUtil.setUID(arrayUID, ldStatsRecord);
			}
			return ldStatsRecord;
		}
		return null;
	}

	@Override
	public List<TPDVlunStatsRecord> getVlunsStats() {

		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		TPDCliResponse response = null;
		// One socket serves the stats command and the volume and host UID lookups for every
		// record.
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket();) {

			response = cliSocket.sendCommandQuiet(
					TclDynamicCommands.GET_STAT_VLUN.get().portMasks(getXlatMetaData(), null).build());

			if (response == null || !response.isStateOK() || response.isEmpty()) return null;

			final List<TPDVlunStatsRecord> vlunStatsRecords = XmlObjectTranslator.makeObjects(arrayUID,
					TPDVlunStatsRecord.class, response.getObjectsList(), getXlatMetaData());
			for (final TPDVlunStatsRecord record : vlunStatsRecords) {
				// Each VLUN record gets both a volume UID and a host UID, resolved by name on the
				// same socket.
				TPDUidUtil.setUID(arrayUID, record, getVlunVolumeUID(cliSocket, record.getVolumeName()),
						getVlunHostUID(cliSocket, record.getHostName()));
			}
			return vlunStatsRecords;
		}
	}

	@Override
	public TPDVlunStatsRecord getVlunStats(TPDLpid lpid, String hostName, String volumeName) {

		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		TPDCliResponse response = null;
		// The same socket is passed to the UID lookups, so the stats command and the name lookups
		// share one connection.
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket();) {

			response = cliSocket.sendCommandQuiet(
					TclDynamicCommands.GET_STAT_VLUN.get().portMasks(getXlatMetaData(), lpid).build());

			if (response != null && response.isStateOK() && !response.isEmpty()) {
				final List<TPDVlunStatsRecord> vlunStatsRecords = XmlObjectTranslator.makeObjects(arrayUID,
						TPDVlunStatsRecord.class, response.getObjectsList(), getXlatMetaData());

				if (vlunStatsRecords == null || vlunStatsRecords.size() == 0) {
					return null;
				}

				// first record matching both host and volume name
				for (final TPDVlunStatsRecord record : vlunStatsRecords) {

					final String recordHost = record.getHostName();

					final String recordVolume = record.getVolumeName();

					if (StringUtils.equals(hostName, recordHost) && StringUtils.equals(volumeName, recordVolume)) {
						// UIDs are resolved only for the matching record, so lookups for the other
						// records are skipped.
						TPDUidUtil.setUID(arrayUID, record, getVlunVolumeUID(cliSocket, record.getVolumeName()),
								getVlunHostUID(cliSocket, record.getHostName()));
						return record;
					}
				}
			} else {
				return null;
			}
		}

		// Also reached when the response is valid but no record matches both names, so null means
		// both "no data" and "no match".
		return null;
	}

	@Override
	public List<TPDNodeLinksStatsRecord> getNodesLinksStats() {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		final TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.GET_STAT_LINK);
		if (response != null && response.isStateOK() && !response.isEmpty()) {
			final List<TPDNodeLinksStatsRecord> nodeLinksStatsRecords = XmlObjectTranslator.makeObjects(arrayUID,
					TPDNodeLinksStatsRecord.class, response.getObjectsList(), getXlatMetaData());

			// Link records get fix() instead of TPDUidUtil.setUID, unlike the other stats lists in
			// this class.
			nodeLinksStatsRecords.forEach(record -> {
				fix(record);
			});

			return nodeLinksStatsRecords;
		}
		return null;
	}

	@Override
	public List<TPDNodeXcbQueue> getXcbQueue(long nodeID) {
		// get node link stats for all available nodes
		List<TPDNodeLinksStatsRecord> stats = TPDCliConnector.this.getNodesLinksStats();

		// Null link stats mean the array UID was missing or the command failed, and the caller
		// sees the same null.
		if (stats == null) return null;

		// iterate over all available nodes and get cross-bar queues for specified nodeID
		List<TPDNodeXcbQueue> list = new ArrayList<>();
		for (TPDNodeLinksStatsRecord stat : stats) {
			if (stat.getID() != nodeID) continue;

			// Each queue record becomes a TPDNodeXcbQueue carrying the requested nodeID rather
			// than a value read from the queue.
			final List<TPDXcbQueueStatsRecord> queues = stat.getQueueStats();
			// populate list of TPDNodeXcbQueue entries for each queue stats record
			for (TPDXcbQueueStatsRecord queue : queues) {
				final TPDNodeXcbQueue temp = new TPDNodeXcbQueue();
				temp.setQueue(queue.getQueue());
				temp.setNodeID(nodeID);
				temp.setLinkToNodeID(queue.getLinkToNodeID());
				temp.setAsicID(queue.getAsicID());
				temp.setLinkToAsicID(queue.getLinkToAsicID());
				list.add(temp);
			}
			// Only the first record whose ID equals nodeID is used; later records with the same ID
			// are ignored.
			break;
		}
		return list;
	}

	@Override
	public List<TPDVolumesCmpStatsRecord> getVolumesCmpStats() {

		final String arrayUID = getArrayUID();

		if (arrayUID == null) {
			return null;
		}

		final TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_STAT_VV_CMP.build());
		if (response != null && response.isStateOK() && !response.isEmpty()) {

			final List<TPDVolumesCmpStatsRecord> objects = XmlObjectTranslator.makeObjects(arrayUID,
					TPDVolumesCmpStatsRecord.class, response.getObjectsList(), getXlatMetaData());

			for (final TPDVolumesCmpStatsRecord object : objects) {
				TPDUidUtil.setUID(arrayUID, object);
			}

			return objects;

		}

		return null;

	}

	@Override
	public TPDVolumesCmpStatsRecord getVolumeCmpStats(String volName) {

		final String arrayUID = getArrayUID();

		if (arrayUID == null) {
			return null;
		}

		final TPDCliResponse response = sendCommandQuiet(
				TclDynamicCommands.GET_STAT_VV_CMP.get().objectName(volName).parameter("-n").build());

		if (response != null && response.isStateOK() && !response.isEmpty()) {

			final List<TPDVolumesCmpStatsRecord> objects = XmlObjectTranslator.makeObjects(arrayUID,
					TPDVolumesCmpStatsRecord.class, response.getObjectsList(), getXlatMetaData());

			if (objects == null || objects.size() == 0) {
				return null;
			}

			final TPDVolumesCmpStatsRecord volumesCmpStatsRecord = objects.get(0);
			if (volumesCmpStatsRecord != null) {
				// Compression records take only the array UID, with no per-volume UID lookup.
				TPDUidUtil.setUID(arrayUID, volumesCmpStatsRecord);
			}
			return volumesCmpStatsRecord;
		} else {

			return null;
		}
	}

	@Override
	public List<TPDNodeCmpStatsRecord> getNodesCmpStats() {

		final String arrayUID = getArrayUID();

		if (arrayUID == null) {
			return null;
		}

		final TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.GET_STAT_NODES_CMP);

		if (response != null && response.isStateOK() && !response.isEmpty()) {

			final List<TPDNodeCmpStatsRecord> cmpStatsRecords = XmlObjectTranslator.makeObjects(arrayUID,
					TPDNodeCmpStatsRecord.class, response.getObjectsList(), getXlatMetaData());

			for (final TPDNodeCmpStatsRecord nodeCmpStatsRecord : cmpStatsRecords) {
				TPDUidUtil.setUID(arrayUID, nodeCmpStatsRecord);
			}

			return cmpStatsRecords;
		}
		return null;
	}

	@Override
	public List<TPDNodeCpuStatsRecord> getNodesCpuStats() {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		final TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.GET_STAT_CPU);

		if (response != null && response.isStateOK() && !response.isEmpty()) {

			final List<TPDNodeCpuStatsRecord> cpuStatsRecords = XmlObjectTranslator.makeObjects(arrayUID,
					TPDNodeCpuStatsRecord.class, response.getObjectsList(), getXlatMetaData());

			for (final TPDNodeCpuStatsRecord cpuStatsRecord : cpuStatsRecords) {
				TPDUidUtil.setUID(arrayUID, cpuStatsRecord);
			}

			return cpuStatsRecords;
		}
		return null;
	}

	@Override
	public List<TPDNodeCpuMemStatsRecord> getNodesCpuMemoryStats() {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		// get_stat_cpu_mem is only supported if the version is 2.3.1 or later
		if (!isValidVersion("2.3.1", null)) return null;

		final TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.GET_STAT_CPU_MEM);

		if (response != null && response.isStateOK() && !response.isEmpty()) {

			final List<TPDNodeCpuMemStatsRecord> cpuMemStatsRecords = XmlObjectTranslator.makeObjects(arrayUID,
					TPDNodeCpuMemStatsRecord.class, response.getObjectsList(), getXlatMetaData());

			for (final TPDNodeCpuMemStatsRecord cpuMemStatsRecord : cpuMemStatsRecords) {
				TPDUidUtil.setUID(arrayUID, cpuMemStatsRecord);
			}

			return cpuMemStatsRecords;
		}

		return null;
	}

	@Override
	public List<TPDArrayTask> getTasks() {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		final TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_TASK.build());
		if (response != null && response.isStateOK() && !response.isEmpty()) {
			final List<TPDArrayTask> arrayTasks = XmlObjectTranslator.makeObjects(arrayUID, TPDArrayTask.class,
					response.getObjectList(0).getLists(), getXlatMetaData());

			// Each task goes through fix() rather than TPDUidUtil.setUID.
			arrayTasks.forEach(arrayTask -> {
				fix(arrayTask);
			});
			return arrayTasks;
		}

		return null;
	}

	@Override
	public List<TPDArrayTask> getTasks(long hours) {
		// The public variant leaves out system tasks; getTasksIncludeSystem passes true to include
		// them.
		return getTasks(hours, false);
	}

	@Override
	public List<TPDArrayTask> getTasksIncludeSystem(long hours) {
		return getTasks(hours, true);
	}

}
