/*
 * Keeps an in-memory copy of each character given to addToBuffer. File writing and setFinished do
 * nothing.
 */
package com.zennoro.inform.comm.tcl.util;

public class TPDTclParserExtBuffer implements TPDTclParserExt {

    private StringBuilder rawResponse;

    public TPDTclParserExtBuffer() {
        this.rawResponse = new StringBuilder();
    }

    @Override
    public void addToBuffer(char ch) {
        rawResponse.append(ch);
    }

    @Override
    public String getBuffer() {
        // Builds a new String from all characters so far on each call.
        return (rawResponse.toString());
    }

    @Override
    public void writeToFile(char ch) {
        //Does nothing	
    }

    @Override
    public void setFinished() {
        //Does nothing
    }
}
