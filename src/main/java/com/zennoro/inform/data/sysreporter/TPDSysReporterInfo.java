/*
 * Holds one node's reported capacity figures (percentage used, total and used, all kept as
 * strings), its per-file-type breakdown and a state that starts as NORMAL, and compares instances
 * field by field.
 */
package com.zennoro.inform.data.sysreporter;

import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.base.TPDOverallState;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDSysReporterInfo extends TPDNoStateNoIdBaseObject
{
	private static final long serialVersionUID = 6505359478336505462L;
	
	private String node;
	private String pctUsed;
	private String total;
	private String used;
	private List<TPDSysReporterFileTypeInfo> fileTypeInfo;
	private TPDOverallState onNodeState = TPDOverallState.NORMAL;
	
	public String getNode()
	{
		return node;
	}
	public void setNode(String node)
	{
		this.node = node;
	}
	public String getPctUsed()
	{
		return pctUsed;
	}
	public void setPctUsed(String pctUsed)
	{
		this.pctUsed = pctUsed;
	}
	public String getTotal()
	{
		return total;
	}
	public void setTotal(String total)
	{
		this.total = total;
	}
	public String getUsed()
	{
		return used;
	}
	public void setUsed(String used)
	{
		this.used = used;
	}
	public List<TPDSysReporterFileTypeInfo> getFileTypeInfo()
	{
		return fileTypeInfo;
	}
	public void setFileTypeInfo(
	        List<TPDSysReporterFileTypeInfo> fileTypeInfo)
	{
		this.fileTypeInfo = fileTypeInfo;
	}
	public TPDOverallState getOnNodeState()
	{
		return onNodeState;
	}
	public void setOnNodeState(TPDOverallState onNodeState)
	{
		this.onNodeState = onNodeState;
	}
	@Override
	public boolean equalProperties(Object obj)
	{
		if (this == obj) return true;
		// Requires exactly the same runtime class, so an instance of a subclass never compares
		// equal to this class, even with identical fields.
		if (obj == null || getClass() != obj.getClass())
		{
			return false;
		}
		
		TPDSysReporterInfo that = (TPDSysReporterInfo) obj;
		
		// Compares all six fields by equals. The fileTypeInfo lists match only when they hold
		// equal elements in the same order, and two nulls count as equal.
		return new EqualsBuilder()
		        .append(node, that.node)
		        .append(pctUsed, that.pctUsed)
		        .append(total, that.total)
		        .append(used, that.used)
		        .append(fileTypeInfo, that.fileTypeInfo)
		        .append(onNodeState, that.onNodeState)
		        .isEquals();
	}
}
