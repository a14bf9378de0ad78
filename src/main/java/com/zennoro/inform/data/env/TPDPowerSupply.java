/*
 * Abstract base for power supplies that owns the fan list and the locate and safe-to-remove flags.
 * It gives subclasses lookup by UID over the fans through isPartOf and findComponent. Changing
 * either flag through its setter also records a modification time, which subclasses inherit.
 */
package com.zennoro.inform.data.env;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDHpSaleableMfgObject;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class TPDPowerSupply extends TPDHpSaleableMfgObject {

	private static final long serialVersionUID = 1L;

	protected List<TPDFan> fans = null;


	public TPDPowerSupply() { super(); }

	public TPDPowerSupply(final String UID, final String parentUID) { super(UID, parentUID); }

	public void setFans(final List<TPDFan> fans) {
		this.fans = fans;
		if(this.fans != null) {
			// Copies only TPDCageFan entries into a new list, so other fan types are dropped and
			// later changes to the caller's list are not seen; null stays null.
			final List<TPDFan> validFans = new ArrayList<TPDFan>(fans.size());
			for(final TPDFan fan : fans) {
				if(fan instanceof TPDCageFan) {
					validFans.add(fan);
				}
			}
			this.fans = validFans;
		}
	}

	@Override
	public void setLocateON(final boolean locateON) {
		// The modification time is stamped before the flag is stored, on every call, even when the
		// value does not change.
		setAtlasModified(Calendar.getInstance());
		this.locateON = locateON;
	}

	public List<TPDFan> getFans() {
		return fans;
	}

	public int getFansCount() {
		return this.fans == null?0:this.fans.size();
	}

	@Override
	public void setSafeToRemove(final boolean safeToRemove) {
		setAtlasModified(Calendar.getInstance());
		this.safeToRemove = safeToRemove;
	}

	@Override
	public boolean getLocateON() {
		return this.locateON;
	}

	@Override
	public boolean getSafeToRemove() {
		return this.safeToRemove;
	}

	public boolean isPartOf(final String compUID) {
		if(this.fans != null) {
			for(final TPDBaseObject obj : this.fans) {
				if(TPDStringUtil.nonNullEquals(obj.getUID(), compUID)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns the first fan whose UID matches, or null; the cast to T is unchecked.
	 */
	public <T extends TPDBaseObject> T findComponent(final String compUID) {
		if(this.fans != null) {
			for(final TPDFan fan : this.fans) {
				if(TPDStringUtil.nonNullEquals(fan.getUID(), compUID)) {
					return (T) fan;
				}
			}
		}
		return null;
	}

	@Override
	public boolean equalProperties(final Object obj) {
		if(obj == null) {
			return false;
		}
		if(!(obj instanceof TPDPowerSupply)) {
			return false;
		}

		if(!super.equalProperties(obj)) {
			return false;
		}

		final TPDPowerSupply other = (TPDPowerSupply) obj;

		// Compares the fans through TPDCompareUtil, then both flags by value.
		if(!TPDCompareUtil.equalProperties(fans, other.fans)) {
			return false;
		}

		if(this.locateON != other.locateON) {
			return false;
		}

		if(this.safeToRemove != other.safeToRemove) {
			return false;
		}

		return true;
	}

}
