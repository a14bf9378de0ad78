/*
 * Binds one extension to notcl mode: both overloads forward to makeListNotcl, which only copies
 * the response into the extension and returns an empty list, or null when there is no input.
 */
package com.zennoro.inform.comm.tcl.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

public class TPDTclParserNotcl implements TPDTclParser {
    TPDTclParserExt ext = null;

    @Override
    public ArrayList<Object> makeList(String text) throws IOException {
        return TPDTclListMaker2.makeListNotcl(ext, text);
    }

    @Override
    public ArrayList<Object> makeList(BufferedReader reader, int level, boolean start) throws IOException {
        return TPDTclListMaker2.makeListNotcl(ext, reader, level, start);
    }

    public TPDTclParserNotcl(TPDTclParserExt ext) {
        this.ext = ext;
    }

    @Override
    public TPDTclParserExt getParserExt() {
        return (ext);
    }
}
