/*
 * Declares setters for a shadow flag, name, domain, array name and UID, overall state and creation
 * time, plus a UID getter.
 */
package com.zennoro.inform.data.base;

import java.util.Calendar;

public interface Shadowable {

	void setShadowObject(boolean shadowObject);

	void setName(String name);

	void setDomain(String domain);
	
	void setArrayName(String arrayName);
	
	void setOverallState(TPDOverallState overallState);
	
	void setArrayUID(String arrayUID);
	
	void setAtlasCreated(Calendar atlasCreated);
	
	String getUID();

}
