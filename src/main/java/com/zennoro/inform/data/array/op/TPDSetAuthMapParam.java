package com.zennoro.inform.data.array.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

import java.util.List;

/**
 * Sets an authentication parameter that takes a list of values; the parameter name is held by the
 * base op.
 */
public class TPDSetAuthMapParam extends TPDBaseOp {

	private static final long serialVersionUID = 1L;

	private List<String> values = null;

	public TPDSetAuthMapParam(String name, List<String> values) {
		super(name);
		// The list is kept as given and may be null.
		this.values = values;
	}

	public List<String> getValues() {
		return values;
	}
}
