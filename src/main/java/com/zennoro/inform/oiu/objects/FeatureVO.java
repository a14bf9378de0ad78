/*
 * Pairs a destination array ID with a property string; both fields stay null until set.
 */
package com.zennoro.inform.oiu.objects;

public class FeatureVO {

	private String destArrayID;
	private String property;

	public String getDestArrayID() {
		return destArrayID;
	}

	public void setDestArrayID(String destArrayID) {
		this.destArrayID = destArrayID;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}
}
