/*
 * Pairs a source array value object with a connected flag; the constructor sets both and each
 * accessor reads or replaces one.
 */
package com.zennoro.inform.oiu.oiusrctpar;

import com.zennoro.inform.oiu.objects.SrcArrayVO;

public class TParConnectionVO 
{
	
	private SrcArrayVO srcVO;
	
	/**
	 * Package-private, so code in this package may change it without calling setConnected.
	 */
	boolean isConnected;
	
	public SrcArrayVO getSrcVO() {
		return srcVO;
	}

	public void setSrcVO(SrcArrayVO srcVO) {
		this.srcVO = srcVO;
	}

	
	public boolean isConnected() {
		return isConnected;
	}

	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}
	
	public TParConnectionVO(SrcArrayVO srcVO, boolean isConnected)
	{
		this.srcVO = srcVO;
		this.isConnected = isConnected;
	}

}
