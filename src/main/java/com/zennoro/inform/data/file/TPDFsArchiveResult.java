package com.zennoro.inform.data.file;

import com.zennoro.inform.data.base.TPDBaseObject;

public class TPDFsArchiveResult extends TPDBaseObject
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * -1 marks a task id that was never set; the setter accepts any value without checking it.
	 */
	private long taskid = -1;
	private String resultfilename = null;
	
	/**
	 * Output begins and ends with a newline, so consecutive objects print on separate lines.
	 */
	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		
		buf.append("\nFsArchiveResult{");
		buf.append("taskid="+getTaskId()+"; resultsfile="+getResultFileName());
		buf.append("}");
		
		return buf.append("\n").toString();
	}

	/**
	 * Gets the task id.
	 *
	 * @return the task id
	 */
	public long getTaskId()
	{
		return taskid;
	}

	/**
	 * Sets the task id.
	 *
	 * @param taskid the new task id
	 */
	public void setTaskId(long taskid)
	{
		this.taskid = taskid;
	}

	/**
	 * Gets the result file name.
	 *
	 * @return the result file name
	 */
	public String getResultFileName()
	{
		return resultfilename;
	}

	/**
	 * Sets the result file name.
	 *
	 * @param resultfilename the new result file name
	 */
	public void setResultFileName(String resultfilename)
	{
		this.resultfilename = resultfilename;
	}
	
	
}
