/*
 * Simulates an array processing upgrade files. Each server loads the files recorded for an IP
 * address and timestamp, creates one blocking queue per file type, and registers itself in a
 * static map by id. Tasks leave the head of the list one at a time, each going into the queue for
 * its type. Clients call queueNextTask after each file they handle, so files are handed out in
 * list order. The task-list methods synchronize on the server itself.
 */
package com.zennoro.inform.data.upgrade.adaptor;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeFile;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class TPDArrayUpgradeSimServer {

	private static final Object lockServerObjects = new Object();
	private static volatile long serverIdSeq = 0;
	private static Logger logger = Logger.getLogger(TPDArrayUpgradeSimServer.class);
	/**
	 * Keyed by server id. add and remove also hold lockServerObjects, so their check-then-act
	 * steps cannot interleave, while get reads without that lock.
	 */
	private static Map<Long, TPDArrayUpgradeSimServer> serverMap = Collections.synchronizedMap(new HashMap<Long, TPDArrayUpgradeSimServer>());

	private Object lockQ = new Object();
	private String timestamp = null;
	private String ipAddress = null;
	private long id = 0;
	private Map<TPDArrayUpgradeUtils.OpFileType,BlockingQueue<TPDArrayUpgradeFile>> queueMap = Collections.synchronizedMap(new HashMap<TPDArrayUpgradeUtils.OpFileType,BlockingQueue<TPDArrayUpgradeFile>>());
	private List<TPDArrayUpgradeFile> taskList = null;



	public  TPDArrayUpgradeSimServer(String ipAddress, String timestamp) {
		this.ipAddress = ipAddress;
		this.timestamp = timestamp;
		this.id = ++serverIdSeq;
		setupQ();
	}



	//  Add a new TPDArrayUpgradeSimServer  indexed by its id
	public static boolean add(TPDArrayUpgradeSimServer server) {
		// Returns false and leaves the map unchanged when a server with the same id is already
		// registered.
		synchronized (lockServerObjects) {

			TPDArrayUpgradeSimServer obj = serverMap.get(server.getId());
			if (obj == null) {
				serverMap.put(server.getId(), server);
				logger.info("server id = "+ server.getId()  + "  added to map");
				return true;
			} else {
				logger.error("server id = "+ server.getId()  + "  already in map");
				return false;
			}
		}
	}

	//  Remove a TPDArrayUpgradeSimServer from the serverMap
	public static boolean remove(TPDArrayUpgradeSimServer server) {
		synchronized (lockServerObjects) {

			TPDArrayUpgradeSimServer obj = serverMap.get(server.getId());
			if (obj != null) {
				serverMap.remove(server.getId());
				logger.info("server id = "+ server.getId()  + "  rm from map");
				return true;
			} else {
				logger.error("server id = "+ server.getId()  + "  NOT in map");
				return false;
			}
		}
	}

	//  Getter of a TPDArrayUpgradeSimServer from the serverMap
	public static TPDArrayUpgradeSimServer get(long id) {
		return serverMap.get(id);
	}



	public Object getLockQ() {
		return lockQ;
	}


	public long getId() {
		return id;
	}


	public String getTimestamp() {
		return timestamp;
	}


	public String getIpAddress() {
		return ipAddress;
	}


	public BlockingQueue<TPDArrayUpgradeFile> getQueue(TPDArrayUpgradeUtils.OpFileType type) {
		return queueMap.get(type);
	}

	/**
	 * Moves the head of the task list into the queue for its type. That queue must already exist,
	 * which setupQ ensures for every type in the list.
	 */
	public synchronized boolean queueNextTask() {
		if (this.taskList.size() > 0) {
			TPDArrayUpgradeFile upFile = this.taskList.remove(0);
			getQueue(upFile.getFileType()).add(upFile);
			return true;
		} else {
			return false;
		}
	}



	/**
	 * Gives one more than the number of tasks still waiting; for example, 3 waiting gives 4.
	 */
	public synchronized int getTaskCount() {
		return this.taskList.size() + 1;
	}


	/**
	 * True when no waiting task has the given type. For example, a waiting list of types A and B
	 * gives false for B and true for C.
	 */
	public synchronized boolean amIDone(TPDArrayUpgradeUtils.OpFileType opFileType) {

		if (this.taskList.size() == 0) return true;

		for (TPDArrayUpgradeFile upFile: taskList) {
			if  (upFile.getFileType() == opFileType) return false;
		}
		return true;
	}


	private void setupQ() {

		// The server is registered before its tasks are loaded, so get(id) finds it even if
		// loading fails.
		TPDArrayUpgradeSimServer.add(this);


		try {
			// The timestamp must parse as a long; otherwise the NumberFormatException is caught
			// below and only logged.
			taskList = TPDArrayUpgradeUtils.getListByTimestamp(getIpAddress(), Long.parseLong(getTimestamp()));
			int i = 1;
			for (TPDArrayUpgradeFile upFile : taskList) {

				BlockingQueue<TPDArrayUpgradeFile> queue2 = queueMap.get(upFile.getFileType());
				if (queue2 == null) {
					queueMap.put(upFile.getFileType(), new LinkedBlockingQueue<TPDArrayUpgradeFile>());
					logger.info("Adding to queueMap: " + upFile.getFileType().toString());
				}

				logger.info(upFile.toStringDetail(getIpAddress(), i));
				i++;

			}

			// Releases the first task so its consumer can start; every later release comes from
			// the clients.
			queueNextTask();

		} catch (Exception e) {
			logger.error("setupQ: ExceptionStack", e);
		}
	}
}
