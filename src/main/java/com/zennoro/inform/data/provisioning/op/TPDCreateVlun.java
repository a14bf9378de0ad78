package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * <code>TPDCreateVlun</code> represents a VLUN.
 */
public class TPDCreateVlun extends TPDBaseOp implements Cloneable {

	private static final long serialVersionUID = 7464628087320489798L;

	/**
	 * -1 means no count was given.
	 */
	private int count = -1;
	private String lunID = null;
	private String portLpid = null;
	private String hostName = null;
	private boolean override = false;
	private boolean noVCN = false;

	/**
	 * Constructs a <code>TPDCreateVlun</code> command.
	 * 
	 * @param targetVolume
	 *            The volume which should be added to a VLUN.
	 * @param count
	 *            The number of systems to which the VLUN(s) should be exported.
	 * @param lunID
	 *            The LUN ID which the exported volume(s) should be given on the
	 *            systems.
	 * @param portLpid
	 *            The LPID of port to which the volume should be exported.
	 * @param hostName
	 *            The name of the host to which the volume should be exported.
	 * @param override
	 *            Makes it possible to create VLUN(s) which does not match a set
	 *            of requirements.
	 * @param noVCN
	 *            Disables a warning on the disk system.
	 */
	public TPDCreateVlun(String targetVolume, int count, String lunID,
			String portLpid, String hostName, boolean override, boolean noVCN) {
		// The target volume name is passed to the base op as its name.
		super(targetVolume);

		this.count = count;
		this.lunID = lunID;
		this.portLpid = portLpid;
		this.hostName = hostName;
		this.override = override;
		this.noVCN = noVCN;
	}

	/**
	 * Sets the LUN ID which the exported volume(s) should be given on the
	 * systems.
	 * 
	 * @param lunID
	 *            The LUN ID that should be used.
	 */
	public void setLunID(String lunID) {
		this.lunID = lunID;
	}

	/**
	 * Returns the number of systems to which the VLUN(s) should be exported.
	 * 
	 * @return The wanted system count.
	 */
	public int getCount() {
		return count;
	}

	/**
	 * Returns the LUN ID.
	 * 
	 * @return The LUN ID.
	 */
	public String getLunID() {
		return lunID;
	}

	/**
	 * Gets the LPID of port to which the volume should be exported.
	 * 
	 * @return LPID of the port.
	 */
	public String getPortLpid() {
		return portLpid;
	}

	/**
	 * Gets the name of the host to which this VLUN should be exported.
	 * 
	 * @return Hostname.
	 */
	public String getHostName() {
		return hostName;
	}

	/**
	 * Indicates if VLUN(s) should be created even if they do not match the
	 * requirements.
	 * 
	 * @return Indicates if override is activated.
	 */
	public boolean isOverride() {
		return override;
	}

	/**
	 * Indicates if warning should be disabled.
	 * 
	 * @return Indicates if warning is disabled.
	 */
	public boolean isNoVCN() {
		return noVCN;
	}

	/**
	 * Public clone delegates to Object.clone, a shallow copy; all fields are primitives or
	 * Strings, so copies share nothing mutable.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
