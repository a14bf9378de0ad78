/*
 * Holds the reported properties of one remote copy target: link type, state, node WWN, counts,
 * system and remote identities, throughput and quorum fields, all filled in through setters and
 * read back through getters. isIP, isFC, isReady and the quorum checks turn TPDXlatType
 * descriptions into booleans, and isAutomatic is derived from bufferSize. getComponentState merges
 * this target's state with the inherited overallState, and equalProperties extends the parent's
 * comparison field by field.
 */
package com.zennoro.inform.data.rc;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDComponentState;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDStringUtil;

import java.math.BigInteger;

import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDRemoteCopyTarget extends TPDRemoteCopyComponent {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The fields from here through isautomatic start at -1, false or null, so a number that was
	 * never set by the data source can be told apart from a reported zero.
	 */
	private BigInteger nodeWWN = null;
	private TPDXlatType type = null;
	private boolean polMirrorConfig = false;
	private TPDXlatType state = null;
	private int version = -1;
	private int sockets = -1;
	private int bufferSize = -1;
	private String systemName = null;
	private long systemID = -1;
	private String remoteName = null;
	private long remoteID = -1;
	private long throughput = -1;
	private boolean isautomatic = false;
	
	/**
	 * The quorum fields below have no explicit initial value, so the numbers start at 0 and the
	 * strings and the status start at null.
	 */
	private String qwIp;
	private int qaNum;
	private int qwUpdInterval;
	
	private TPDXlatType quorumStatus;
	private String quorumStatusQual;
	
	public TPDRemoteCopyTarget() {
	}

	public void setNodeWWN(BigInteger nodeWWN) {
		this.nodeWWN = nodeWWN;
	}

	public void setType(TPDXlatType type) {
		this.type = type;
	}

	public void setPolMirrorConfig(boolean polMirrorConfig) {
		this.polMirrorConfig = polMirrorConfig;
	}

	public void setState(TPDXlatType state) {
		this.state = state;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setSockets(int sockets) {
		this.sockets = sockets;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public void setSystemID(long systemID) {
		this.systemID = systemID;
	}

	public void setRemoteName(String remoteName) {
		this.remoteName = remoteName;
	}

	public void setRemoteID(long remoteID) {
		this.remoteID = remoteID;
	}

	public void setThroughput(long throughput) {
		this.throughput = throughput;
	}

	public BigInteger getNodeWWN() {
		return nodeWWN;
	}

	public TPDXlatType getType() {
		return type;
	}

	public boolean getPolMirrorConfig() {
		return polMirrorConfig;
	}

	public TPDXlatType getState() {
		return state;
	}

	public int getVersion() {
		return version;
	}

	public int getSockets() {
		return sockets;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public String getSystemName() {
		return systemName;
	}

	public long getSystemID() {
		return systemID;
	}

	public String getRemoteName() {
		return remoteName;
	}

	public long getRemoteID() {
		return remoteID;
	}

	public long getThroughput() {
		return throughput;
	}

	public String getQwIp() {
		return qwIp;
	}

	public void setQwIp(String qwIp) {
		this.qwIp = qwIp;
	}

	public int getQaNum() {
		return qaNum;
	}

	public void setQaNum(int qaNum) {
		this.qaNum = qaNum;
	}

	public int getQuorumUpdateInterval() {
		return qwUpdInterval;
	}

	public void setQuorumUpdateInterval(int qwUpdInterval) {
		this.qwUpdInterval = qwUpdInterval;
	}
	
	public TPDXlatType getQuorumStatus() {
		return quorumStatus;
	}

	public void setQuorumStatus(TPDXlatType quorumStatus) {
		this.quorumStatus = quorumStatus;
	}

	/**
	 * Matches the type's description exactly against "IP", and a null type gives false rather than
	 * an exception; isFC follows the same pattern with "FC".
	 */
	public boolean isIP() {
		if (this.type == null) {
			return false;
		}

		if (TPDStringUtil.nonNullEquals(type.getDescription(), "IP")) {
			return true;
		}

		return false;
	}

	public boolean isFC() {
		if (this.type == null) {
			return false;
		}

		if (TPDStringUtil.nonNullEquals(type.getDescription(), "FC")) {
			return true;
		}

		return false;
	}

	/**
	 * Only a state whose description is "Ready" counts, and a null state is treated as not ready.
	 */
	public boolean isReady() {
		if (this.state == null) {
			return false;
		}

		if (TPDStringUtil.nonNullEquals(state.getDescription(), "Ready")) {
			return true;
		}

		return false;
	}
	
	/**
	 * Compares the short description, not the full description used by isIP and isReady. With no
	 * quorum status, both this method and isQuorumWitnessNotStarted return false, so a target can
	 * be neither.
	 */
	public boolean isQuorumWitnessStarted() {
		if (this.getQuorumStatus() == null) {
			return false;
		}
		
		return TPDStringUtil.nonNullEquals("started", this.getQuorumStatus().getShortDescription());
	}
	
	public boolean isQuorumWitnessNotStarted() {
		if (this.getQuorumStatus() == null) {
			return false;
		}
		
		return TPDStringUtil.nonNullEquals("not-started", this.getQuorumStatus().getShortDescription());
	}
	
	/**
	 * Example: bufferSize left at its initial -1 or set to 0 gives true, while 4096 gives false.
	 */
	public boolean isAutomatic() {
		// a configured buffer size means the target is not automatic
		if(getBufferSize() > 0)
			return false;

		else
			return true;
		
	}

	/**
	 * Combines the target's own state with overallState inherited from the parent component; how
	 * the two are merged is decided by TPDComponentState.build.
	 */
	@Override
	public TPDComponentState getComponentState() {
		TPDComponentState compState = TPDComponentState.build(state,
				overallState);
		return compState;
	}
	
	/**
	 * Returns false on null, on a different class, or when the inherited properties differ, all
	 * before the cast. Fields are then checked one at a time, and the first mismatch returns
	 * false.
	 */
	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null) {
			return false;
		}
		
		if (!(obj instanceof TPDRemoteCopyTarget)) {
			return false;
		}
		
		if (!super.equalProperties(obj)) {
			return false;
		}
		
		TPDRemoteCopyTarget other = (TPDRemoteCopyTarget)obj;
		
		// StringUtils.equals, used below for the strings, treats two nulls as equal; the WWN and
		// the TPDXlatType values are compared through TPDCompareUtil instead.
		if (!TPDCompareUtil.equals(nodeWWN, other.nodeWWN)) {
			return false;
		}
		
		if (!TPDCompareUtil.equalProperties(type, other.type)) {
			return false;
		}
		
		if (polMirrorConfig != other.polMirrorConfig) {
			return false;
		}
		
		if (!TPDCompareUtil.equalProperties(state, other.state)) {
			return false;
		}
		
		if (version != other.version) {
			return false;
		}
		
		if (sockets != other.sockets) {
			return false;
		}
		
		if (bufferSize != other.bufferSize) {
			return false;
		}
		
		if (!StringUtils.equals(systemName, other.systemName)) {
			return false;
		}
		
		if (systemID != other.systemID) {
			return false;
		}
		
		if (!StringUtils.equals(remoteName, other.remoteName)) {
			return false;
		}
		
		if (remoteID != other.remoteID) {
			return false;
		}
		
		if (throughput != other.throughput) {
			return false;
		}
		
		if (qaNum != other.qaNum) {
			return false;
		}
		
		if (!StringUtils.equals(qwIp, other.qwIp)) {
			return false;
		}
		
		if (qwUpdInterval != other.qwUpdInterval) {
			return false;
		}
		
		if (!TPDCompareUtil.equalProperties(quorumStatus, other.quorumStatus)) {
			return false;
		}
		
		if (!StringUtils.equals(quorumStatusQual, other.quorumStatusQual)) {
			return false;
		}
		
		return true;
	}

	public String getQuorumStatusQual() {
		return quorumStatusQual;
	}

	public void setQuorumStatusQual(String quorumStatusQual) {
		this.quorumStatusQual = quorumStatusQual;
	}
	
}
