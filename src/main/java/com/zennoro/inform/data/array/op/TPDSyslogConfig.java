package com.zennoro.inform.data.array.op;

/**
 * Both fields may be null, and isEmpty reports the case where neither was supplied.
 */
public final class TPDSyslogConfig {

    private Boolean isRemSyslog = null;
    private String remSyslogHost = null;
    public TPDSyslogConfig(Boolean isRemSyslog, String remSyslogHost) {
        this.isRemSyslog = isRemSyslog;
        this.remSyslogHost = remSyslogHost;
    }

    /**
     * If the toggle and host fields are all null the config is empty
     * @return True if all null
     */
    public boolean isEmpty(){
        return  isRemSyslog==null && remSyslogHost==null;
    }

    /**
     * Unboxes the toggle, so calling this on a config with a null toggle throws
     * NullPointerException.
     */
    public boolean isRemSyslog() {
        return isRemSyslog;
    }

    public String getRemSyslogHost() {
        return remSyslogHost;
    }
}
