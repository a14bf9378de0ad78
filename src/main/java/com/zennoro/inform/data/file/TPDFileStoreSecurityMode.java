package com.zennoro.inform.data.file;

import com.zennoro.inform.util.TPDI18N;

/**
 * Enum class that defines the possible security modes of a file store.
 */
public enum TPDFileStoreSecurityMode {
	/**
	 * The declaration order and the constant names are the keys used for localization, so renaming
	 * a constant means changing its resource key too.
	 */
	NTFS,LEGACY,POSIX;
	
	/**
	 * The result is the localized text stored under "API" with a key such as
	 * "TPDFileStoreSecurityMode.NTFS", not the constant name. Any code that parses modes has to
	 * compare against this text.
	 */
	@Override
	public String toString() {
		String key = getClass().getSimpleName() + "." + super.toString();
		return TPDI18N.getString("API", key);
	}
}
