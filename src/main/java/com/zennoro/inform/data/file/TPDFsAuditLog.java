package com.zennoro.inform.data.file;

import com.zennoro.inform.data.base.TPDBaseObject;

import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDFsAuditLog extends TPDBaseObject
{
	
	private static final long serialVersionUID = 1L;
	private String logFile = null;
	private String vfsName = null;
	private String fpgName = null;
	
	/**
	 * Gets the log file.
	 *
	 * @return the log file
	 */
	public String getLogFile()
	{
		return logFile;
	}
	
	/**
	 * Sets the log file.
	 *
	 * @param logFile the new log file
	 */
	public void setLogFile(String logFile)
	{
		this.logFile = logFile;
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
	 * @param fpgName the new fpg name
	 */
	public void setFpgName(String fpgName)
	{
		this.fpgName = fpgName;
	}
	
	/**
	 * Equality is strict here: the class must match exactly and the base-class equals must hold
	 * before the three strings are compared.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		TPDFsAuditLog that = (TPDFsAuditLog) o;
		return Objects.equals(getLogFile(), that.getLogFile()) &&
				Objects.equals(getVfsName(), that.getVfsName()) &&
				Objects.equals(getFpgName(), that.getFpgName());
	}
	
	/**
	 * Hashes the same fields that equals compares, so equal objects always hash alike.
	 */
	@Override
	public int hashCode()
	{
		return Objects.hash(super.hashCode(), getLogFile(), getVfsName(), getFpgName());
	}
	
	@Override
	public boolean equalProperties(Object obj)
	{
		
		if (obj == null)
		{
			return false;
		}
		
		// Unlike equals, instanceof lets a subclass instance pass. Fields are read through getters
		// after the base-class properties are compared.
		if (!(obj instanceof TPDFsAuditLog))
		{
			return false;
		}
		
		final TPDFsAuditLog other = (TPDFsAuditLog) obj;
		
		
		return new EqualsBuilder()
				
				.appendSuper(super.equalProperties(obj))
				.append(this.getLogFile(), other.getLogFile())
				.append(this.getFpgName(), other.getFpgName())
				.append(this.getVfsName(), other.getVfsName())
				.isEquals();
		
		
	}
	
	@Override
	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		
		buf.append("\nFsAuditLog {");
		
		buf.append("fpg=" + getFpgName() + "; vfs=" + getVfsName() + "; logFile=" + getLogFile());
		
		buf.append("; ID=" + getID() + "; UID=" + getUID() + "; parentUID=" + getParentUID() + "; arrayUID=" + getArrayUID());
		buf.append("}");
		
		return buf.append("\n").toString();
	}
	
}
