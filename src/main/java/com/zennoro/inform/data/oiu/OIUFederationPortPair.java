/*
 * Pairs two ports and, when built, takes a UID and array identity from the first port and a
 * display name from both; a null port throws NullPointerException.
 */
package com.zennoro.inform.data.oiu;

public class OIUFederationPortPair
{

	private static final long serialVersionUID = 1L;
	
	private String UID = null;
	private String name = null;
	private String arrayUID = null;
	private String arrayName = null;
	private OIUPort port = null;
	private OIUPort pairedPort = null;
	
	public OIUFederationPortPair( OIUPort port, OIUPort pairedPort )
	{
		this.UID = port.getPortWWN();
		// Example: port names "A" and "B" give the name "A, B".
		this.name = port.getName() + ", " + pairedPort.getName();
		this.port = port;
		this.pairedPort = pairedPort;
		this.arrayUID = port.getNodeWWN();
		this.arrayName = port.getNodeName();
	}

	public OIUPort getPort() {
		return port;
	}

	public OIUPort getPairedPort() {
		return pairedPort;
	}

}
