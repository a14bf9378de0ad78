/*
 * Pairs an array WWN string with a WWN64 port value and builds equality, hash and text from both;
 * either may be null.
 */
package com.zennoro.inform.oiu.objects;

import com.zennoro.inform.oiu.utils.WWN64;

public class RemotePortVO {
	private String arrayWWN;
	private WWN64 portwwn64;

	public RemotePortVO(String arrayWWN,WWN64 portwwn64){
		this.arrayWWN=arrayWWN;
		this.portwwn64=portwwn64;
	}
	
	public String getArrayWWN() {
		return arrayWWN;
	}

	public void setArrayWWN(String arrayWWN) {
		this.arrayWWN = arrayWWN;
	}

	public WWN64 getPortwwn64() {
		return portwwn64;
	}

	public void setPortwwn64(WWN64 portwwn64) {
		this.portwwn64 = portwwn64;
	}

	/**
	 * Folds in WWN64's own hashCode, and equals below uses WWN64's equals, so two ports match here
	 * only as far as those two methods agree.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((arrayWWN == null) ? 0 : arrayWWN.hashCode());
		result = prime * result + ((portwwn64 == null) ? 0 : portwwn64.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RemotePortVO other = (RemotePortVO) obj;
		if (arrayWWN == null) {
			if (other.arrayWWN != null)
				return false;
		} else if (!arrayWWN.equals(other.arrayWWN))
			return false;
		if (portwwn64 == null) {
			if (other.portwwn64 != null)
				return false;
		} else if (!portwwn64.equals(other.portwwn64))
			return false;
		return true;
	}

	/**
	 * portwwn64 appears through WWN64's own toString.
	 */
	@Override
	public String toString() {
		return "RemotePortVO [arrayWWN=" + arrayWWN + ", portwwn64=" + portwwn64 + "]";
	}

}
