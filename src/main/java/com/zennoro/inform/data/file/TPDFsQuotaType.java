/*
 * Three quota kinds whose toString returns TPDI18N text keyed by class and constant name, such as
 * TPDFsQuotaType.USER.
 */
package com.zennoro.inform.data.file;

import com.zennoro.inform.util.TPDI18N;

public enum TPDFsQuotaType 
    {
    USER,
    GROUP,
    FSTORE;
    
    public String toString()
		{
		String key=getClass().getSimpleName()+"."+super.toString();
		return TPDI18N.getString("API", key); 
		}
    }
