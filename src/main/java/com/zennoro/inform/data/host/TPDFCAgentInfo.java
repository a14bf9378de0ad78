/*
 * Extends the adapter details with a speed value and a multiple-adapter flag. The property
 * comparison is widened to cover both, after the inherited string checks.
 */
package com.zennoro.inform.data.host;

import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;

/**
 * Class for holding FC Host Agent information
 * 
 *
 */
public class TPDFCAgentInfo extends TPDAgentInfo {

	private static final long serialVersionUID = 1L;
	
	private TPDXlatType speed = null;
	private boolean multiple = false;
	
	public void setSpeed(TPDXlatType speed) {
		this.speed = speed;
	}
	
	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}
	
	public TPDXlatType getSpeed() {
		return this.speed;
	}
	
	public boolean isMultiple() {
		return this.multiple;
	}

	/**
	 * Requires the other object to be a TPDFCAgentInfo, so a plain TPDAgentInfo never matches even
	 * with equal strings. Speed is compared through TPDCompareUtil.equalProperties, then the flag
	 * directly.
	 */
	@Override
	public boolean equalProperties(Object object) {
		if (object == null) {
			return false;
		}
		if (!(object instanceof TPDFCAgentInfo)) {
			return false;
		}
		if (!super.equalProperties(object)) {
			return false;
		}
		TPDFCAgentInfo other = (TPDFCAgentInfo)object;
		
		if (!TPDCompareUtil.equalProperties(speed, other.speed)) {
			return false;
		}
		if (multiple != other.multiple) {
			return false;
		}
		return true;
	}
}
