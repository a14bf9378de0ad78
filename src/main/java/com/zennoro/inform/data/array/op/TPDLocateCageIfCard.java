/*
 * Asks to locate one interface card in the named cage. The constructor's ifID argument is stored
 * as the card ID.
 */
package com.zennoro.inform.data.array.op;

public class TPDLocateCageIfCard extends TPDLocateCage {

	
	private static final long serialVersionUID = 4503859080986358511L;
	private long cardID=-1l;
	
	public TPDLocateCageIfCard(int timer, String name, long ifID) {
		super(timer, name);
		this.cardID = ifID;
	}
	
	public long getCardID() {
		return cardID;
	}

}
