/*
 * Groups a total byte count with three TPDData sub-areas named copy, admin and user, with
 * operations to overwrite them from another instance or subtract another instance field by field.
 * TPDData is immutable, so every change builds and stores a new TPDData instead of modifying one
 * in place. A fresh instance has total -1 and null sub-areas, while makeInitial gives 0 and the
 * shared TPDData.INITIAL.
 */
package com.zennoro.inform.data.capacity;

import com.zennoro.inform.data.base.TPDUpdateable;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDCapacityUnit;

public class TPDCpgs
		implements TPDUpdateable {

	private static final long serialVersionUID = 1L;

	private long total = -1; // total (bytes)

	private TPDData copy = null;
	private TPDData admin = null;
	private TPDData user = null;

	public TPDCpgs() {
		super();
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public void addTotal(long addValue) {
		this.total += addValue;
	}

	public void setCopy(TPDData copy) {
		this.copy = copy;
	}

	public void setAdmin(TPDData admin) {
		this.admin = admin;
	}

	public void setUser(TPDData user) {
		this.user = user;
	}

	public long getTotal() {
		return total;
	}

	public TPDData getCopy() {
		return copy;
	}

	public TPDData getAdmin() {
		return admin;
	}

	public TPDData getUser() {
		return user;
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null) {
			return false;
		}

		if (!(obj instanceof TPDCpgs)) {
			return false;
		}

		TPDCpgs other = (TPDCpgs)obj;

		if (total != other.total) {
			return false;
		}
		if (!TPDCompareUtil.equalProperties(copy, other.copy)) {
			return false;
		}
		if (!TPDCompareUtil.equalProperties(admin, other.admin)) {
			return false;
		}
		if (!TPDCompareUtil.equalProperties(user, other.user)) {
			return false;
		}

		return (true);
	}

	static TPDCpgs makeInitial() {
		TPDCpgs instance = new TPDCpgs();
		instance.total = 0;

		instance.copy = TPDData.makeInitial();
		instance.admin = TPDData.makeInitial();
		instance.user = TPDData.makeInitial();
		return instance;
	}

	/**
	 * Builder.add(TPDData) copies rather than sums, so each sub-area ends up with the other's
	 * values and total is overwritten as well. A null sub-area on this side is first replaced by
	 * the initial one so the builder has a source.
	 */
	public void set(TPDCpgs other) {
		total = other.total;
		copy = TPDData.newBuilder(copy != null ? copy : TPDData.makeInitial()).add(other.copy).build();
		admin = TPDData.newBuilder(admin != null ? admin : TPDData.makeInitial()).add(other.admin).build();
		user = TPDData.newBuilder(user != null ? user : TPDData.makeInitial()).add(other.user).build();
	}

	public void subtract(TPDCpgs other) {
		// Each field becomes this minus other; for example, total 500 minus 200 leaves 300. Unlike
		// set, null sub-areas are not replaced here.
		total -= other.total;
		copy = TPDData.newBuilder(copy).subtract(other.copy).build();
		admin = TPDData.newBuilder(admin).subtract(other.admin).build();
		user = TPDData.newBuilder(user).subtract(other.user).build();
	}

	/**
	 * for LOG and test
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();

		buf.append("total=" + TPDCapacityUnit.MB.valueOf(total, TPDCapacityUnit.B));

		buf.append("\n").append("Copy: ").append(String.valueOf(copy));
		buf.append("\n").append("Admin: ").append(String.valueOf(admin));
		buf.append("\n").append("User: ").append(String.valueOf(user));

		return buf.toString();

	}

}
