/*
 * Mutable record of one upgrade command as it passes through a connector. It holds the Tcl
 * response or the response read from disk, the raw text and its MD5, and parent and child
 * timestamps. It also holds an operation count, a status and a parsed response value. Connector
 * code fills it in, as the hybrid connector does when it sets raw data, response or an error
 * status.
 */
package com.zennoro.inform.data.upgrade.core;

import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.data.base.TPDBaseObject;

import java.util.ArrayList;
import java.util.List;

public class TPDArrayUpgradeCmdHdr extends TPDBaseObject {


	ArrayList<Object> respDisk = null;


	/**
	 * False until a caller marks the data as read from disk.
	 */
	private boolean    dataFromDiskFlag = false;

	private TPDCliResponse resp = null;

	private String rawDataMD5 = null;

	public String getRawDataMD5() {
		return rawDataMD5;
	}

	public void setRawDataMD5(String rawDataMD5) {
		this.rawDataMD5 = rawDataMD5;
	}

	private String rawData = null;

	/**
	 * Timestamp of the parent operation; stays 0 until set.
	 */
	private long timestamp = 0;

	private List<TPDBaseObject> dataList = null;

	private TPDBaseObject dataElement = null;

	public String getDataString() {
		return dataString;
	}

	public void setDataString(String dataString) {
		this.dataString = dataString;
	}




	private String dataString = null;

	/**
	 * Starts as OK; connector code overwrites it when a step fails.
	 */
	private Status status = Status.OK;

	// Timestamp of each child operation of a parent; getTimestamp() is the
	// timestamp of the parent operation
	private long timestampChild = 0L;

	private long   operationCount = 0L;

	public long getOperationCount() {return operationCount;}

	public void setOperationCount(long operationCount) {this.operationCount = operationCount;}

	public long getTimestampChild() {return timestampChild;}

	public void setTimestampChild(long timestampChild) {this.timestampChild = timestampChild;}

	public boolean isDataFromDiskFlag() {return dataFromDiskFlag;}

	public void setDataFromDiskFlag(boolean dataFromDiskFlag) {this.dataFromDiskFlag = dataFromDiskFlag;}

	public TPDCliResponse getResp() {return resp;}

	public void setResp(TPDCliResponse resp) {this.resp = resp;}

	public ArrayList<Object> getRespDisk() {return respDisk;}

	public void setRespDisk(ArrayList<Object> respDisk) {this.respDisk = respDisk;}


	public String getRawData() {
		return rawData;
	}

	public void setRawData(String rawData) {
		this.rawData = rawData;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@SuppressWarnings("unchecked")
	public <X extends TPDBaseObject> List<X> getDataList() {
		return (List<X>) dataList;
	}

	/**
	 * Null drops the list; otherwise the entries are copied into a list owned by this header. They
	 * go through a temporary copy first, so passing this header's own list back in survives the
	 * clear() below.
	 */
	public <T extends TPDBaseObject> void setDataList(List<T> dataList) {
		if ( dataList == null ) {
			this.dataList = null;
		} else {
			if ( this.dataList == null ) {
				this.dataList = new ArrayList<>();
			}
			List<TPDBaseObject> entries = new ArrayList<>( dataList );
			this.dataList.clear();
			this.dataList.addAll( entries );
		}
	}

	public TPDBaseObject getDataElement() {
		return dataElement;
	}

	public void setDataElement(TPDBaseObject dataElement) {
		this.dataElement = dataElement;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	/*
		OK,
		PING_FAIL - cannot reach array IP
		RESPONSE_NULL - tcl reported error or didn't report
		RESPONSE_STATE_NOT_OK -- tcl response state set to error
		RESPONSE_SIZE_ZERO -- tcl response size set to 0
		EXCEPTION_ERROR -- tcl call threw exception
		RESPONSE_NOT_STRING - tcl reported state ok, but data not string
		DATALIST_SIZE_ZERO - tcl reported state ok, but data list is empty
		DATALIST_SIZE_NOT_ONE
		RESPONSE_FORMAT_ERROR
		START

	 */
	public enum Status {
		/**
		 * The trailing numbers match ordinal(): START is ordinal 11, and from SKIP_START_CMD on
		 * the values run 23 to 25, so adding a constant in the middle shifts every later ordinal.
		 */
		OK, //        0
		ARRAY_UID_NULL, //     001
		PING_FAIL, //   002
		RESPONSE_NULL, // 003
		RESPONSE_STATE_NOT_OK, // 004
		RESPONSE_SIZE_ZERO, // 005
		EXCEPTION_ERROR, // 006
		RESPONSE_NOT_STRING, // 007
		DATALIST_SIZE_ZERO, // 008
		DATALIST_SIZE_NOT_ONE, // 009
		RESPONSE_FORMAT_ERROR, // 010
		START,
		TPD_CMD_ALREADY_IN_PROGRESS, // 012
		STOPPING, // 013
		TPD_UPGRADE_DATA_NOT_ON_DISK, // 014
		TPD_UPGRADE_DATA_ON_DISK, // 015
		SSMC_CMD_STARTED, // 016
		TPD_CMD_NOT_STARTED, // 017
		TPD_BAD_RC, // 018
		SSMC_CMD_FINISHED, // 019
		DATA_FROM_DISK, // 020
		DATA_FROM_DISK_ERROR, //021
		INTERNAL_ERROR, // 022 Internal Error in code
		SKIP_START_CMD,
		UNSUPPORTED_FORMAT_MANCHESTER, //  for manchester, an upgrade check that returns unsupported format
		TCL_OK_APP_ERR_FROM_SS
	};


	/**
	 * Yes/no answers, a state where all nodes are on the new version, invalid or not-set markers,
	 * and node numbers 0 to 7.
	 */
	public enum RespVal {
		RESP_VAL_TRUE,
		RESP_VAL_FALSE,
		RESP_VAL_ALL_NODES_AT_NEW,
		RESP_VAL_INVALID,
		RESP_VAL_NOT_SET,
		RESP_VAL_NODE_0,
		RESP_VAL_NODE_1,
		RESP_VAL_NODE_2,
		RESP_VAL_NODE_3,
		RESP_VAL_NODE_4,
		RESP_VAL_NODE_5,
		RESP_VAL_NODE_6,
		RESP_VAL_NODE_7
	};


	/**
	 * Only the exact strings "0" to "7" map to node values; null, padded text such as " 1", or "8"
	 * give RESP_VAL_INVALID. The result is returned but not stored in respVal.
	 */
	public RespVal convertNodeNumToRespVal(String val) {
		if (val == null)
			return RespVal.RESP_VAL_INVALID;

		if (val.equalsIgnoreCase("0")) {
			return RespVal.RESP_VAL_NODE_0;
		} else if (val.equalsIgnoreCase("1")) {
			return RespVal.RESP_VAL_NODE_1;
		}  else if (val.equalsIgnoreCase("2")) {
			return RespVal.RESP_VAL_NODE_2;
		}  else if (val.equalsIgnoreCase("3")) {
			return RespVal.RESP_VAL_NODE_3;
		}  else if (val.equalsIgnoreCase("4")) {
			return RespVal.RESP_VAL_NODE_4;
		}  else if (val.equalsIgnoreCase("5")) {
			return RespVal.RESP_VAL_NODE_5;
		}  else if (val.equalsIgnoreCase("6")) {
			return RespVal.RESP_VAL_NODE_6;
		}  else if (val.equalsIgnoreCase("7")) {
			return RespVal.RESP_VAL_NODE_7;
		}
		return RespVal.RESP_VAL_INVALID;
	}


	/**
	 * RESP_VAL_NOT_SET until setRespVal is called.
	 */
	private RespVal respVal = RespVal.RESP_VAL_NOT_SET;

	public RespVal getRespVal() {
		return respVal;
	}

	public void setRespVal(RespVal respVal) {
		this.respVal = respVal;
	}

	private boolean started = false;

	public boolean isStarted() {
		return started;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}

}
