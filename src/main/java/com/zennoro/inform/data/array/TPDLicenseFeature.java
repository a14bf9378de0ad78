/*
 * Holds the expiry date of a license feature as a TPDCalendar and hands it to callers as a plain
 * Calendar. equalProperties adds the date to the inherited property check. update copies only the
 * date from another feature, and only after checking that both have the same UID, parent UID and
 * array UID.
 */
package com.zennoro.inform.data.array;

import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

public class TPDLicenseFeature extends TPDNoStateNoIdBaseObject {
	

	private static final long serialVersionUID = 1L;
	/**
	 * Null until setExpDate is called; getExpDate converts it back with TPDCalendar.toCalendar.
	 */
	private TPDCalendar expDate = null;
	
	public void setExpDate(final Calendar expDate) {
		this.expDate = TPDCalendar.create(expDate);
	}
	
	public Calendar getExpDate(){
		return TPDCalendar.toCalendar(expDate);		
	}
	

	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj instanceof TPDLicenseFeature == false) {
			return false;
		}
		if (!super.equalProperties(obj)) {
			return false;
		}
		final TPDLicenseFeature other = (TPDLicenseFeature) obj;

		if (!TPDCompareUtil.equals(expDate, other.expDate)) {
			return false;
		}

		return true;
	}

	@Override
	public void update(Object obj) {
		if (obj == null) {
			return;
		}
		if (obj instanceof TPDLicenseFeature == false) {
			throw new IllegalArgumentException("Invalid object " + obj.getClass().getName());
		}
		TPDLicenseFeature other = (TPDLicenseFeature) obj;

		if (!TPDStringUtil.nonNullEquals(UID, other.UID)) {
			throw new UnsupportedOperationException("License feature do not match " + other.getName());
		}

		if (!StringUtils.equals(parentUID, other.parentUID)) {
			throw new UnsupportedOperationException("License feature parent UID do not match " + other.getParentUID());
		}

		if (!StringUtils.equals(arrayUID, other.arrayUID)) {
			throw new UnsupportedOperationException("License feature array do not match " + other.getArrayName());
		}

		expDate = other.expDate;

	}

}
