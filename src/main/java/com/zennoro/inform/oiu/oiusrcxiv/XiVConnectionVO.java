/*
 * Pairs a source array value object with a connected flag; the constructor sets both.
 */
package com.zennoro.inform.oiu.oiusrcxiv;

import com.zennoro.inform.oiu.objects.SrcArrayVO;

public class XiVConnectionVO 
{
	
	private SrcArrayVO srcVO;
	
	boolean isConnected;
	
	public SrcArrayVO getSrcVO() {
		return srcVO;
	}

	/**
	 * Replaces the same srcVO field that getSrcVO returns.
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
	
	public XiVConnectionVO(SrcArrayVO srcVO, boolean isConnected)
	{
		this.srcVO = srcVO;
		this.isConnected = isConnected;
	}

}
