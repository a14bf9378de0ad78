/*
 * Describes a request for region I/O density data, aimed at either an AO configuration or a single
 * CPG, with optional virtual-volume filters, a time window in seconds, a percent flag and a
 * with-VV flag. Each constructor sets only one of the two targets, and getArrayUID reads the
 * parent UID from whichever target is present. equals, hashCode and toString all cover the same
 * set of fields.
 */
package com.zennoro.inform.data.ao.op;

import com.zennoro.inform.data.ao.TPDAOConfiguration;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.provisioning.TPDCpg;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.builder.EqualsBuilder;

public class TPDGetRegionIODensity extends TPDBaseOp {
	
	/**
	 * Only one constructor argument is stored, so at most one of aoCfg and cpg is non-null; the
	 * result is null only if that argument was null.
	 */
	@Override
	public String getArrayUID() {
		// we might have the aoCfg or CPG passed in as a parameter
		if ( aoCfg != null ) return aoCfg.getParentUID();
		else if ( cpg != null ) return cpg.getParentUID(); 
		else return null;
	}

	private static final long serialVersionUID = -312152846713619726L;

	private TPDCpg cpg = null;
	private TPDAOConfiguration aoCfg = null;
	/**
	 * Null means no filter list was given; the list reference is stored as passed.
	 */
	private List<String> filterByVVList = null;
	/**
	 * Boxed so that null can mean no bound was set, as distinct from 0.
	 */
	private Long beginTimeSeconds = null;
	private Long endTimeSeconds = null;
	private boolean percentCalc;
	private boolean m_isWithVV;

	public TPDGetRegionIODensity(TPDAOConfiguration anAOCfg ) {
		aoCfg = anAOCfg;
	}

	public TPDGetRegionIODensity(TPDCpg aCPG) {
		cpg = aCPG;
	}

	public String getAoCfgName() {
		return aoCfg != null ? aoCfg.getName() : null;
	}

	public String getCpgName() {
		return cpg != null ? cpg.getName() : null;
	}

	public List<String> getFilterByVVList() {
		return filterByVVList;
	}

	public void setFilterByVVList(List<String> filterByVVList) {
		this.filterByVVList = filterByVVList;
	}

	public Long getBeginTimeSeconds() {
		return beginTimeSeconds;
	}

	public void setBeginTimeSeconds(Long beginTimeSeconds) {
		this.beginTimeSeconds = beginTimeSeconds;
	}

	public Long getEndTimeSeconds() {
		return endTimeSeconds;
	}

	public void setEndTimeSeconds(Long endTimeSeconds) {
		this.endTimeSeconds = endTimeSeconds;
	}

	public boolean isPercentCalc() {
		return percentCalc;
	}

	public void setPercentCalc(boolean percentCalc) {
		this.percentCalc = percentCalc;
	}

	public boolean isWithVVEnable() {
		return m_isWithVV;
	}

	public void setWithVVEnable(boolean isWithVV) {
		this.m_isWithVV = isWithVV;
	}


    @Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("TPDGetRegionIODensity{");
		if ( cpg != null ) sb.append("cpg=").append(cpg.getName());
		if ( aoCfg != null ) sb.append(", aoCfg=").append(aoCfg.getName());
		sb.append(", beginTimeSeconds=").append(beginTimeSeconds);
		sb.append(", endTimeSeconds=").append(endTimeSeconds);
		sb.append(", percentCalc=").append(percentCalc);
		sb.append(", m_isWithVV=").append(m_isWithVV);
		sb.append('}');
		// The superclass text is appended after the closing brace, outside this class's braces.
		sb.append(super.toString());
		return sb.toString();
	}

	@Override
	public int hashCode() {

		// Hashes the same fields that equals compares, together with the superclass hash, so equal
		// objects hash alike.
		return Objects.hash(super.hashCode(), cpg, aoCfg, filterByVVList, beginTimeSeconds, endTimeSeconds, percentCalc, m_isWithVV);
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Requires the exact same runtime class, so an instance of a subclass never equals an
		// instance of this class.
		if (obj.getClass() != getClass()) {
			return false;
		}
		final TPDGetRegionIODensity rhs = (TPDGetRegionIODensity) obj;
		return new EqualsBuilder().appendSuper(super.equals(rhs))
				.append(cpg, rhs.cpg)
				.append(aoCfg, rhs.aoCfg)
				.append(filterByVVList, rhs.filterByVVList)
				.append(beginTimeSeconds, rhs.beginTimeSeconds)
				.append(endTimeSeconds, rhs.endTimeSeconds)
				.append(percentCalc, rhs.percentCalc)
				.append(m_isWithVV, rhs.m_isWithVV)
				.isEquals();
	}
}
