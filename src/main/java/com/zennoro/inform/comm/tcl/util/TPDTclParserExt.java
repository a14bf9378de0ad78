/*
 * Callbacks that receive every raw character the list makers read.
 */
package com.zennoro.inform.comm.tcl.util;

public interface TPDTclParserExt {
    public void addToBuffer(char ch);

    public String getBuffer();

    public void writeToFile(char ch);

    public void setFinished();
}
