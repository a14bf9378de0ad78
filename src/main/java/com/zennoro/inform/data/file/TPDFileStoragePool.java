/*
 * Holds the reported state of one file storage pool: names, uuid, generation, mount path and
 * state, hosts and volumes, capacity and file counts, node numbers, status texts and a segment
 * list. Setters store values as given, except the two string lists, which are copied. Getters
 * return stored fields, except segments and mount state, which substitute a fallback for null.
 * equalProperties checks segments through TPDCompareUtil and then most other fields plus the
 * inherited ones, and toString renders them for logging.
 */
package com.zennoro.inform.data.file;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.Shadowable;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDFileStoragePool extends TPDBaseObject implements Shadowable {
	
	private static final long serialVersionUID = 1;	
	
	private String fspName = null;
	private String uuid = null;
	/**
	 * The numeric fields start at -1, and the getters return that until a setter runs, so a -1
	 * from a getter means the setter was never called or was given -1.
	 */
	private int generation = -1;
	private String mountpath = null;
	private List<String> hosts = null;
	private TPDCalendar createTime = null;
	private long fspNum = -1;
	private long avail = -1;
	private long free = -1;
	private long capacity = -1;
	private long fFree = -1;
	private long files = -1;
	private long usedFiles = -1;
  /**
   * Null both when never set and when set to an empty list; see setVvs.
   */
  private List<String> vvs = null;
  private String defaultCpg = null;
	/**
	 * May stay null internally; getSegments hides that from callers.
	 */
	private List<TPDFileSegment> segments = null;  
	/**
	 * Starts as "UNKNOWN", the same text getMountState returns if null is later set.
	 */
	private String mountstate = "UNKNOWN";
	private int primaryNode = -1;  
	private int alternateNode = -1;
	private int currentNode = -1;
  private String comment = null;
  private String freezeState = null;
  private String isolationState = null;
  
  private String compIdAsString = null;
  private String associatedMessage = null;
  private String correctiveAction = null;
  private String remoteCopyGroup = null;

	public String getFspName() {
		return fspName;
	}
	
	public void setFspName(String fspname) {
		this.fspName = fspname;
	}	
		
	public String getUuid() {
		return uuid;
	}
	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
		
	public int getGeneration() {
		return generation;
	}
	
	public void setGeneration(int generation) {
		this.generation = generation;
	}
		
	public String getMountpath() {
		return mountpath;
	}
	
	public void setMountpath(String mountpath) {
		this.mountpath = mountpath;
	}
			
	public List<String> getHosts() {
		return hosts;
	}
	
	/**
	 * Copies the elements into a new ArrayList, so later changes to the caller's list do not reach
	 * this object; a null or empty argument stores null, so both cases read back as null from
	 * getHosts.
	 */
	public void setHosts(List<String> hosts) {
		if (hosts == null || hosts.isEmpty()) {
			this.hosts = null;
		} else {
			this.hosts = new ArrayList<String>();
			for (String host : hosts) {
				this.hosts.add(host);
			}
		}
	}
		
	public TPDCalendar getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(TPDCalendar createTime) {
		this.createTime = createTime;
	}
		
	public long getFspNum() {
		return fspNum;
	}
	
	public void setFspNum(long fspNum) {
		this.fspNum = fspNum;
	}
		
	public long getAvailCapacity() {
		return avail;
	}
	
	public void setAvailCapacity(long avail) {
		this.avail = avail;
	}
		
	public long getFreeCapacity() {
		return free;
	}
	
	public void setFreeCapacity(long free) {
		this.free = free;
	}
		
	public long getCapacity() {
		return capacity;
	}
	
	public void setCapacity(long capacity) {
		this.capacity = capacity;
	}
			
	public long getFreeFiles() {
		return fFree;
	}

	public void setFreeFiles(long fFree) {
		this.fFree = fFree;
	}
		
	public long getFiles() {
		return files;
	}

	public void setFiles(long files) {
		this.files = files;
	}
	
	public List<String> getVvs() {
		return vvs;
	}

	/**
	 * Same copy rule as setHosts: for example, passing an empty list leaves vvs null, so
	 * equalProperties treats it like a pool whose volumes were never set.
	 */
	public void setVvs(List<String> vvs) {
		if (vvs == null || vvs.isEmpty()) {
			this.vvs = null;
		} else {
			this.vvs = new ArrayList<String>();
			for (String vv : vvs) {
				this.vvs.add(vv);
			}
		}
	}
		
	public String getDefaultCpg() {
		return defaultCpg;
	}
	
	public void setDefaultCpg(String defaultCpg) {
		this.defaultCpg = defaultCpg;
	}
		
	/**
	 * Returns an immutable empty list in place of null, so callers can iterate without a null
	 * check; a non-null list is the same instance setSegments stored, so changes made through it
	 * alter this pool.
	 */
	public List<TPDFileSegment> getSegments() {
		if (segments == null) {
			return Collections.emptyList();
		}
		return segments;
	}
	
	public void setSegments(List<TPDFileSegment> segments) {
		this.segments = segments;
	}

	/**
	 * Falls back to "UNKNOWN" only for null; the state checks below and equalProperties read the
	 * raw field instead.
	 */
	public String getMountState() {
		return ((mountstate != null) ? mountstate : "UNKNOWN");
	}

	public void setMountState(String mountstate) {
		this.mountstate = mountstate;
	}

	/**
	 * Each of the four state checks compares the raw field case-sensitively with one fixed word,
	 * so null or a differently cased value such as "activated" makes all four false.
	 */
	public boolean isActivated() {
		if ("ACTIVATED".equals(mountstate)) {
			return true;
		}
		
		return false;
	}

	public boolean isDeactivated() {
		if ("DEACTIVATED".equals(mountstate)) {
			return true;
		}
		
		return false;
	}

	public boolean isMounting() {
		if ("MOUNTING".equals(mountstate)) {
			return true;
		}
		
		return false;
	}

	public boolean isDismounting() {
		if ("DISMOUNTING".equals(mountstate)) {
			return true;
		}
		
		return false;
	}
	
	public String getComment() {
		return comment;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public int getPrimaryNode() {
		return primaryNode;
	}
	
	public void setPrimaryNode(int primaryNode) {
		this.primaryNode = primaryNode;
	}
	
	public int getCurrentNode() {
		return currentNode;
	}
	
	public void setCurrentNode(int currentNode) {
		this.currentNode = currentNode;
	}
	
	public int getAlternateNode() {
		return alternateNode;
	}
	
	public void setAlternateNode(int alternateNode) {
		this.alternateNode = alternateNode;
	}
	
	public long getUsedFiles() {
		return usedFiles;
	}

	public void setUsedFiles(long usedFiles) {
		this.usedFiles = usedFiles;
	}
	
  public String getFreezeState() {
    return freezeState;
  }

  public void setFreezeState(String freezeState) {
    this.freezeState = freezeState;
  }

  public String getIsolationState() {
    return isolationState;
  }

  public void setIsolationState(String isolationState) {
    this.isolationState = isolationState;
  }

  public String getAssociatedMessage() {
		return associatedMessage;
	}

	public void setAssociatedMessage(String associatedMessage) {
		this.associatedMessage = associatedMessage;
	}

	public String getCorrectiveAction() {
		return correctiveAction;
	}

	public void setCorrectiveAction(String correctiveAction) {
		this.correctiveAction = correctiveAction;
	}
	
	@Override
	public String getDisplayName() {
		return fspName;
	}

	public String getCompIdAsString() {
		return compIdAsString;
	}

	public void setCompIdAsString(String compIdAsString) {
		this.compIdAsString = compIdAsString;
	}

  public String getRemoteCopyGroup() {
    return remoteCopyGroup;
  }

  public void setRemoteCopyGroup(String remoteCopyGroup) {
    this.remoteCopyGroup = remoteCopyGroup;
  }

  @Override
	public boolean equalProperties(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		
		TPDFileStoragePool other = (TPDFileStoragePool) obj;
		
		if (!TPDCompareUtil.equalProperties(segments, other.segments)) {
			return false;
		}
				
		// The chain includes the inherited properties through appendSuper; hosts and vvs compare
		// element by element in order, and mountstate is compared raw, so null and "UNKNOWN"
		// differ although getMountState shows both as "UNKNOWN".
		return new EqualsBuilder()
			.appendSuper(super.equalProperties(obj))
			.append(fspName, other.fspName)
			.append(uuid, other.uuid)
			.append(generation, other.generation)
			.append(mountpath, other.mountpath)
      .append(hosts, other.hosts)
			.append(createTime, other.createTime)
			.append(fspNum, other.fspNum)
			.append(avail, other.avail)
			.append(free, other.free)
			.append(capacity, other.capacity)
			.append(fFree, other.fFree)	
			.append(usedFiles, other.usedFiles)
			.append(vvs, other.vvs)
			.append(defaultCpg, other.defaultCpg)
			.append(mountstate, other.mountstate)
			.append(primaryNode, other.primaryNode)
			.append(alternateNode, other.alternateNode)
			.append(currentNode, other.currentNode)
	    .append(comment, other.comment)
	    .append(freezeState, other.freezeState)
	    .append(isolationState, other.isolationState)
	    .append(associatedMessage, other.associatedMessage)
	    .append(correctiveAction, other.correctiveAction)
      .append(remoteCopyGroup, other.remoteCopyGroup)
			.isEquals();
	}
	
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		// If the conversion yields null the date prints as "?"; otherwise Date.toString renders it
		// in the JVM default time zone.
		Calendar cal = TPDCalendar.toCalendar(getCreateTime());
		String sdate = "?";
		if (cal != null ){
		    Date date = cal.getTime();
		    sdate = date.toString();
		}
		buf.append("\nFileStoragePool{name=" + getName() + "; fsp=" + getFspName() + "; uuid=" + getUuid());
		buf.append("; gen=" + getGeneration() + "; mountpath=" + getMountpath() + "; hosts=" + getHosts());
		buf.append("; createTime=" + sdate + "; fspNum=" + getFspNum());
		buf.append("; avail=" + getAvailCapacity() + "; free=" + getFreeCapacity() + "; capacity=" + getCapacity());
		buf.append("; fFree=" + getFreeFiles() + "; usedFiles=" + getUsedFiles());
		buf.append("; vvs=" + getVvs() + "; cpg=" + getDefaultCpg() + "; mtState=" + getMountState());
		buf.append("; pNode=" + getPrimaryNode() + "; aNode=" + getAlternateNode() + "; cNode=" + getCurrentNode());
		// health is the name of the inherited overall state constant, and segments print as "[]"
		// when none are set, because getSegments supplies the empty list.
		buf.append("; comment=" + getComment() + "; health=" + getOverallState().name() + "; segments=" + getSegments());
	  buf.append("; freeze=" + getFreezeState() + "; isolate=" + getIsolationState());
	  buf.append("; AssocMsg=" + getAssociatedMessage() + "; correct=" + getCorrectiveAction());
    buf.append("; RemoteCopyGroup=" + getRemoteCopyGroup());
		buf.append("; ID=" + getID() + "; UID=" + getUID() + "; parentUID=" + getParentUID() + "; arrayUID=" + getArrayUID() + "}\n");
		return buf.toString();
	}
}
