package com.zennoro.inform.comm.tcl.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Turns TCL-style text into nested lists of strings and lists, feeding every character read to a
 * parser extension.
 */
public interface TPDTclParser {
    enum ParserType {
        NATIVE, RAW, NOTCL
    };

    // Convenience overload that parses the given text from its start
    public ArrayList<Object> makeList(String text) throws IOException;

    /**
     * level is the brace depth, 0 for the outer list; start allows one leading newline to be
     * skipped.
     */
    public ArrayList<Object> makeList(BufferedReader reader, int level, boolean start) throws IOException;

    public TPDTclParserExt getParserExt();
}
