/*
 * A concrete fan that node power supplies hold, adding no fields, so its equality adds only a type
 * check to TPDFan's.
 */
package com.zennoro.inform.data.env;

public class TPDNodeFan extends TPDFan {

	private static final long serialVersionUID = 1L;


	public TPDNodeFan() { super(); }

	public TPDNodeFan(final String UID, final String parentUID) { super(UID, parentUID); }

	@Override
	public boolean equalProperties(final Object obj) {
		if(obj == null) {
			return false;
		}
		if(!(obj instanceof TPDNodeFan)) {
			return false;
		}

		if(!super.equalProperties(obj)) {
			return false;
		}

		return true;
	}

}
