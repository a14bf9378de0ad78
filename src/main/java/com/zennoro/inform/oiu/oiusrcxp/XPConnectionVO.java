/*
 * Pairs a source array value object with a connected flag; the constructor sets both and setters
 * can change them.
 */
package com.zennoro.inform.oiu.oiusrcxp;

import com.zennoro.inform.oiu.objects.SrcArrayVO;

public class XPConnectionVO {
	
	private SrcArrayVO srcVO;
	boolean isConnected;
	
	public SrcArrayVO getSrcVO() {
		return srcVO;
	}
	/**
	 * setDstVO is the only setter for the field that getSrcVO returns.
	 */
	public void setDstVO(SrcArrayVO srcVO) {
		this.srcVO = srcVO;
	}
	public boolean isConnected() {
		return isConnected;
	}
	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}
	
	public XPConnectionVO(SrcArrayVO srvo, boolean isv) {
		srcVO = srvo;
		isConnected = isv;
	}
}
