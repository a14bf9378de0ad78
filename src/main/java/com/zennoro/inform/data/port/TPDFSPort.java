/*
 * Mutable model of an Ethernet-based port with duplex and auto-sense flags and three free-text
 * descriptive fields. update copies state from another port of this type, and equalProperties
 * compares two of them. Both cover only the parent's fields and the two flags, leaving otherType,
 * cardmfg and cardtype out.
 */
package com.zennoro.inform.data.port;

public class TPDFSPort extends TPDEthPort {
	private static final long serialVersionUID = 1L;

	protected boolean fullDuplex = false;
	protected boolean autoSense = false;
	protected String otherType;
	protected String cardmfg;
	protected String cardtype;

	public TPDFSPort () {
		super();
	}
	
	public TPDFSPort (String uid, String parentUID) {
		super(uid, parentUID);
	}

	public void setFullDuplex (final boolean fullDuplex) {
		this.fullDuplex = fullDuplex;
	}

	public void setAutoSense (final boolean autoSense) {
		this.autoSense = autoSense;
	}

	public void setOtherType (final String type) {
		this.otherType = type;
	}

	public String getOtherType () {
		return otherType;
	}

	public void setCardtype (final String type) {
		this.cardtype = type;
	}

	public String getCardtype () {
		return cardtype;
	}

	public void setCardmfg (final String mfg) {
		this.cardmfg = mfg;
	}

	public String getCardmfg () {
		return cardmfg;
	}

	public boolean isFullDuplex () {
		return fullDuplex;
	}

	public boolean isAutoSense () {
		return autoSense;
	}

	@Override
	public void update(final Object obj) {
		// A null source is ignored; a source of another type throws IllegalArgumentException
		// before any field changes.
		if (obj == null) {
			return;
		}

		if (!(obj instanceof TPDFSPort)) {
			throw new IllegalArgumentException("Invalid object " + obj.getClass().getName()); 
		}

		// Parent fields are copied first, then only the two flags; the three string fields keep
		// their current values.
		super.update(obj);

		final TPDFSPort other = (TPDFSPort) obj;

		this.fullDuplex = other.fullDuplex;
		this.autoSense = other.autoSense;
	}			

	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null) {
			return false;
		}

		if (!(obj instanceof TPDFSPort)) {
			return false;
		}

		if (!super.equalProperties(obj)) {
			return false;
		}

		final TPDFSPort other = (TPDFSPort) obj;

		if (fullDuplex != other.fullDuplex) {
			return false;
		}

		if (autoSense != other.autoSense) {
			return false;
		}

		return true;
	}
}
