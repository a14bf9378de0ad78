/*
 * Discards every character. getBuffer returns null, so callers using this extension get no raw
 * copy of the response.
 */
package com.zennoro.inform.comm.tcl.util;

public class TPDTclParserExtNone implements TPDTclParserExt {

    public void TPDTclParserExtNone() {
        //Does nothing
    }

    @Override
    public void addToBuffer(char ch) {
    }

    @Override
    public String getBuffer() {
        return (null);
    }

    @Override
    public void writeToFile(char ch) {
    }

    @Override
    public void setFinished() {
        //Does nothing		
    }
}
