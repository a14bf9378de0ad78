/*
 * Asks to locate a cage port, which it stores as one label string built from a side flag and a
 * number.
 */
package com.zennoro.inform.data.array.op;

public class TPDLocateCagePort extends TPDLocateCage {

	
	private static final long serialVersionUID = -6846527056198276777L;
	private String port=null;
	
	public TPDLocateCagePort(int timer, String name, boolean portA, int portNo) {
		super(timer, name);
		// The label is 'A' when portA is true and 'B' otherwise, followed by the number as decimal
		// text. For example, portA true with portNo 2 gives "A2", and portA false with portNo -1
		// gives "B-1".
		StringBuilder portStr=new StringBuilder();
		
		if (portA)
			portStr.append('A');
		else
			portStr.append('B');
		
		portStr.append(portNo);
		this.port=portStr.toString();
	}
	
	public String getPort() {
		return port;
	}

}
