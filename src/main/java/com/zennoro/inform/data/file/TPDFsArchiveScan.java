package com.zennoro.inform.data.file;

import com.zennoro.inform.data.base.TPDBaseObject;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Holds one archive scan job's names, status, times and counters as plain values; nothing here
 * parses or validates them.
 */
public class TPDFsArchiveScan extends TPDBaseObject
{
	private static final long serialVersionUID = 1L;

	private String fpgName = null;
	private String vfsName = null;
	private String fstoreName = null;
	private String jobStatus = null;
	/**
	 * Start and stop times are kept as the strings supplied, so any comparison of them is textual.
	 */
	private String startTime = null;
	private String stopTime = null;
	/**
	 * The counters start at -1 so that an unset count can be told apart from a real count of zero.
	 */
	private long nfValidated = -1;
	private long nfSkipped = -1;
	private long nContInconsistent = -1;
	private long nMetaInconsistent = -1;
	private long nJobError = -1;
	
	private String jobPath = null;
	/**
	 * Unlike the counters, jobId defaults to 0.
	 */
	private long jobId = 0;

	/**
	 * Gets the fpg name.
	 *
	 * @return the fpg name
	 */
	public String getFpgName()
	{
		return fpgName;
	}

	/**
	 * Sets the fpg name.
	 *
	 * @param fpgname the new fpg name
	 */
	public void setFpgName(String fpgname)
	{
		this.fpgName = fpgname;
	}

	/**
	 * Gets the vfs name.
	 *
	 * @return the vfs name
	 */
	public String getVfsName()
	{
		return vfsName;
	}

	/**
	 * Sets the vfs name.
	 *
	 * @param vfsName the new vfs name
	 */
	public void setVfsName(String vfsName)
	{
		this.vfsName = vfsName;
	}

	/**
	 * Gets the fstore name.
	 *
	 * @return the fstore name
	 */
	public String getFstoreName()
	{
		return fstoreName;
	}

	/**
	 * Sets the fstore name.
	 *
	 * @param fstorename the new fstore name
	 */
	public void setFstoreName(String fstorename)
	{
		this.fstoreName = fstorename;
	}

	/**
	 * Gets the job status.
	 *
	 * @return the job status
	 */
	public String getJobStatus()
	{
		return jobStatus;
	}

	/**
	 * Sets the job status.
	 *
	 * @param jobstatus the new job status
	 */
	public void setJobStatus(String jobstatus)
	{
		this.jobStatus = jobstatus;
	}

	/**
	 * Gets the start time.
	 *
	 * @return the start time
	 */
	public String getStartTime()
	{
		return startTime;
	}

	/**
	 * Sets the start time.
	 *
	 * @param starttime the new start time
	 */
	public void setStartTime(String starttime)
	{
		this.startTime = starttime;
	}

	/**
	 * Gets the stop time.
	 *
	 * @return the stop time
	 */
	public String getStopTime()
	{
		return stopTime;
	}

	/**
	 * Sets the stop time.
	 *
	 * @param stoptime the new stop time
	 */
	public void setStopTime(String stoptime)
	{
		this.stopTime = stoptime;
	}

	/**
	 * Gets the nf validated.
	 *
	 * @return the nf validated
	 */
	public long getNfValidated()
	{
		return nfValidated;
	}

	/**
	 * Sets the nf validated.
	 *
	 * @param nfvalidated the new nf validated
	 */
	public void setNfValidated(long nfvalidated)
	{
		this.nfValidated = nfvalidated;
	}

	/**
	 * Gets the nf skipped.
	 *
	 * @return the nf skipped
	 */
	public long getNfSkipped()
	{
		return nfSkipped;
	}

	/**
	 * Sets the nf skipped.
	 *
	 * @param nfskipped the new nf skipped
	 */
	public void setNfSkipped(long nfskipped)
	{
		this.nfSkipped = nfskipped;
	}

	/**
	 * Gets the n cont inconsistent.
	 *
	 * @return the n cont inconsistent
	 */
	public long getNContInconsistent()
	{
		return nContInconsistent;
	}

	/**
	 * Sets the n cont inconsistent.
	 *
	 * @param ncontinconsistent the new n cont inconsistent
	 */
	public void setNContInconsistent(long ncontinconsistent)
	{
		this.nContInconsistent = ncontinconsistent;
	}

	/**
	 * Gets the n meta inconsistent.
	 *
	 * @return the n meta inconsistent
	 */
	public long getNMetaInconsistent()
	{
		return nMetaInconsistent;
	}

	/**
	 * Sets the n meta inconsistent.
	 *
	 * @param nmetainconsistent the new n meta inconsistent
	 */
	public void setNMetaInconsistent(long nmetainconsistent)
	{
		this.nMetaInconsistent = nmetainconsistent;
	}

	/**
	 * Gets the n job error.
	 *
	 * @return the n job error
	 */
	public long getNJobError()
	{
		return nJobError;
	}

	/**
	 * Sets the n job error.
	 *
	 * @param njoberror the new n job error
	 */
	public void setNJobError(long njoberror)
	{
		this.nJobError = njoberror;
	}

	/**
	 * Gets the job path.
	 *
	 * @return the job path
	 */
	public String getJobPath()
	{
		return jobPath;
	}

	/**
	 * Sets the job path.
	 *
	 * @param jobpath the new job path
	 */
	public void setJobPath(String jobpath)
	{
		this.jobPath = jobpath;
	}

	/**
	 * Gets the job id.
	 *
	 * @return the job id
	 */
	public long getJobId()
	{
		return jobId;
	}

	/**
	 * Sets the job id.
	 *
	 * @param jobId the new job id
	 */
	public void setJobId(long jobId)
	{
		this.jobId = jobId;
	}

	/**
	 * Equal properties.
	 *
	 * @param obj the obj
	 * @return true, if successful
	 */
	public boolean equalProperties(final Object obj)
	{   
		if (obj == null) 
		{
			return false;
		}
		if (this == obj) 
		{
			return true;
		}

		// The exact class comparison means a subclass instance never matches. TPDFsAuditLog and
		// TPDFsAuditSmb use instanceof here instead.
		if (getClass() != obj.getClass()) 
		{
			return false;
		}
		
		final TPDFsArchiveScan other = (TPDFsArchiveScan) obj;
		
		
		// Base-class properties are compared first through appendSuper. After that, every field of
		// this class must match, including jobPath and jobId. A null string matches only null.
		return new EqualsBuilder()
		
				.appendSuper(super.equalProperties(obj))
				
				.append(this.fpgName, other.fpgName)
				.append(this.vfsName, other.vfsName)
				.append(this.fstoreName, other.fstoreName)
				.append(this.jobStatus, other.jobStatus)
				.append(this.startTime, other.startTime)
				.append(this.stopTime, other.stopTime)
				
				.append(this.nfValidated, other.nfValidated)
				.append(this.nfSkipped, other.nfSkipped)
				.append(this.nContInconsistent, other.nContInconsistent)
				.append(this.nMetaInconsistent, other.nMetaInconsistent)
				.append(this.nJobError, other.nJobError)
				.append(this.jobPath, other.jobPath)
				.append(this.jobId, other.jobId)
				
				.isEquals();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// Lists every field plus the base identifiers, and starts and ends with a newline.
		StringBuilder buf = new StringBuilder();
		
		buf.append("\nFsArchiveScan{");
		buf.append("vfsName="+getVfsName()+"; fstoreName="+getFstoreName());
		buf.append("; fpgname="+getFpgName()+"; path="+getJobPath()+"; status="+getJobStatus()+"; jobId="+getJobId());
		buf.append("; start="+getStartTime()+"; stop="+getStopTime()+"; valid="+getNfValidated()+"; skip="+getNfSkipped());
		buf.append("; contin"+getNContInconsistent()+"; metain="+getNMetaInconsistent()+"; error="+getNJobError());
		buf.append("; ID="+getID()+"; UID="+getUID()+"; parentUID="+getParentUID()+"; arrayUID="+getArrayUID());
		buf.append("}");
		
		return buf.append("\n").toString();
	}
}
