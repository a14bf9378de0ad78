package com.zennoro.inform.data.file;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.file.op.TPDSetFsAuditSMBAuditOperation;
import com.zennoro.inform.data.file.op.TPDSetFsAuditSMBAuditOperationValue;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDFsAuditSmb extends TPDBaseObject
{
	
	private static final long serialVersionUID = 1L;
	private String fpgName = null;
	private String vfsName = null;
	private String audit = null;
	private Map<TPDSetFsAuditSMBAuditOperation, TPDSetFsAuditSMBAuditOperationValue> auditOperationsMap = null;
	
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
	 * Gets the audit.
	 *
	 * @return the audit
	 */
	public String getAudit()
	{
		return audit;
	}

	/**
	 * Sets the audit.
	 *
	 * @param audit the new audit
	 */
	public void setAudit(String audit)
	{
		// The order matters: audit is stored first, then the map is rebuilt from it. A null audit
		// leaves the previous map in place.
		this.audit = audit;
		setAuditOperationsMap(audit);
	}
	
	/**
	 * Gets the audit operations map.
	 *
	 * @return the audit operations map
	 */
	public Map<TPDSetFsAuditSMBAuditOperation, TPDSetFsAuditSMBAuditOperationValue> getAuditOperationsMap()
	{
		return auditOperationsMap;
	}
	
	/**
	 * Sets the audit operations map.
	 *
	 * @param auditOperationsMap the audit operations map
	 */
	public void setAuditOperationsMap(Map<TPDSetFsAuditSMBAuditOperation, TPDSetFsAuditSMBAuditOperationValue> auditOperationsMap)
	{
		this.auditOperationsMap = auditOperationsMap;
	}
	
	/**
	 * Sets the audit operations map.
	 *
	 * @param audit the new audit operations map
	 */
	public void setAuditOperationsMap(String audit)
	{
		// Parses comma-separated "operation=value" pairs. The value "success:failure" maps to all.
		// Any other value, and every operation name, must match an enum constant name exactly. An
		// unknown name throws IllegalArgumentException, and a pair without "=" throws
		// ArrayIndexOutOfBoundsException. A repeated operation makes Collectors.toMap throw
		// IllegalStateException.
		if (audit != null)
		{
			Stream<String> auditOptions = Stream.of(audit.split(","));
			
			auditOperationsMap = auditOptions
					.map(auditOption -> auditOption.split("="))
					.collect(Collectors.toMap(
							auditOption -> TPDSetFsAuditSMBAuditOperation.valueOf(auditOption[0]),
							auditOption -> (auditOption[1].toString().equals("success:failure") ?
									TPDSetFsAuditSMBAuditOperationValue.all : TPDSetFsAuditSMBAuditOperationValue.valueOf(auditOption[1]))
					));
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		
		buf.append("\nFsAuditSmb {");
		
		buf.append("fpg=" + getFpgName() + "; vfs=" + getVfsName() + "; audit=" + getAudit());
		
		buf.append("; ID=" + getID() + "; UID=" + getUID() + "; parentUID=" + getParentUID() + "; arrayUID=" + getArrayUID());
		buf.append("}");
		
		return buf.append("\n").toString();
	}
	
	public boolean equalProperties(final Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		
		if (!(obj instanceof TPDFsAuditSmb))
		{
			return false;
		}
		
		final TPDFsAuditSmb other = (TPDFsAuditSmb) obj;
		
		
		// The operations map is not compared, only the audit string it is parsed from.
		return new EqualsBuilder()
				
				.appendSuper(super.equalProperties(obj))
				.append(this.fpgName, other.fpgName)
				.append(this.vfsName, other.vfsName)
				.append(this.audit, other.audit)
				.isEquals();
	}
	@Override
	public boolean equals(Object o)
	{
		if (o == null)
		{
			return false;
		}
		if (o == this)
		{
			return true;
		}
		
		if (o.getClass() != getClass())
		{
			return false;
		}
		if (!super.equals(o))
		{
			return false;
		}
		
		TPDFsAuditSmb other = (TPDFsAuditSmb) o;
		
		return Objects.equals(this.audit, other.audit) &&
				Objects.equals(this.vfsName, other.vfsName) &&
				Objects.equals(this.fpgName, other.fpgName);
	}
	
	@Override
	public int hashCode()
	{
		// Hashes the same fields that equals compares.
		return Objects.hash(super.hashCode(), this.audit, this.vfsName, this.fpgName);
	}
}
