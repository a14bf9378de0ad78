/*
 * Lists the share protocols with a numeric code each, gives localized display names, and maps each
 * protocol to its concrete share class.
 */
package com.zennoro.inform.data.file;

import com.zennoro.inform.util.TPDI18N;

public enum TPDFileShareProtocol
{
	NFS(0), SMB(1), OBJECT(2), FTP(3);
	private int value;

	private TPDFileShareProtocol(int value)
	{
		this.value = value;
	}

	/**
	 * Returns the localized name of this protocol.
	 */
	@Override
	public String toString()
	{
		// The lookup key joins the enum's simple class name and the constant name, for example
		// "TPDFileShareProtocol.SMB" in the "API" bundle.
		String key = this.getClass().getSimpleName() + "." + super.toString();
		return TPDI18N.getString("API", key);
	}

	public Class getShareClass()
	{
		switch (this)
		{
			case NFS:
				return TPDNfsShare.class;
			case SMB:
				return TPDSmbShare.class;
			case OBJECT:
				return TPDObjectShare.class;
			case FTP:
				return TPDFtpShare.class;
			default:
			// Do nothing

		}
		return null;
	}
}
