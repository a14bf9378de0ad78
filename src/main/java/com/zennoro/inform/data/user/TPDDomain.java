/*
 * Holds a domain's creation date, creator, comments and maximum volume retention, and provides a
 * factory for the placeholder "none" domain. The creation date is kept as a TPDCalendar and
 * converted on each set and get. It also serves as the object's created time for Shadowable, whose
 * setter discards its input. equalProperties checks the superclass properties first and then each
 * field in turn, returning false at the first difference.
 */
package com.zennoro.inform.data.user;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.Shadowable;
import com.zennoro.inform.data.base.TPDBaseSetObject;
import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDI18N;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDDomain extends TPDBaseSetObject implements Shadowable {

	private static final long serialVersionUID = 1L;

	/**
	 * The ID and name given to the placeholder domain built by makeNoneDomain.
	 */
	public static final long ID_NONE = 0;
	public static final String NAME_NONE = TPDI18N.NONE();
	public static final String ALL = "all";

	private TPDCalendar createDate = null;
	private String createdBy = null;
	private String comments = null;
	/**
	 * Stays at -1 until setMaxVolumeRetention is called, and equalProperties compares it exactly.
	 */
	private long maxVolumeRetention = -1;

	public TPDDomain() {
	}

	public TPDDomain(String UID, String parentUID) {
		super(UID, parentUID);
	}

	public void setCreateDate(Calendar createDate) {
		this.createDate = TPDCalendar.create(createDate);
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setMaxVolumeRetention(long maxVolumeRetention) {
		this.maxVolumeRetention = maxVolumeRetention;
	}

	public Calendar getCreateDate() {
		return TPDCalendar.toCalendar(createDate);
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public String getComments() {
		return comments;
	}

	public long getMaxVolumeRetention() {
		return maxVolumeRetention;
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof TPDDomain)) {
			return false;
		}
		if (!super.equalProperties(obj)) {
			return false;
		}
		TPDDomain other = (TPDDomain) obj;
		if (!TPDCompareUtil.equals(createDate, other.createDate)) {
			return false;
		}
		if (!StringUtils.equals(createdBy, other.createdBy)) {
			return false;
		}
		if (!StringUtils.equals(comments, other.comments)) {
			return false;
		}
		if (maxVolumeRetention != other.maxVolumeRetention) {
			return false;
		}
		return true;
	}

	/**
	 * Builds the per-array placeholder domain with ID 0, the localized none name, the array UID as
	 * parent, and a UID made by appending a suffix to that array UID, so "A1" gives
	 * "A1-domain-none". Each call creates a new object, but calls with the same array UID produce
	 * the same UID.
	 */
	public static TPDDomain makeNoneDomain(String arrayUID) {
		TPDDomain noneDomain = new TPDDomain();
		noneDomain.setID(ID_NONE);
		noneDomain.setName(NAME_NONE);
		noneDomain.setParentUID(arrayUID);
		noneDomain.setUID(arrayUID + "-domain-none");
		return noneDomain;
	}

	@Override
	public Calendar getAtlasCreated() {
		return getCreateDate();
	}

	@Override
	public void setAtlasCreated(Calendar created) {
		// Ignored; the created time comes from createDate
	}
}
