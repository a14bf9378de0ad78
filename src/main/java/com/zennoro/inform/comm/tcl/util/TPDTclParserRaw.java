/*
 * Binds one extension to raw parsing: both overloads forward to makeListRaw, which keeps spaces
 * and escapes inside words. If the extension is null, checkNotNull throws NullPointerException.
 */
package com.zennoro.inform.comm.tcl.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

public class TPDTclParserRaw implements TPDTclParser {
    TPDTclParserExt ext = null;

    @Override
    public ArrayList<Object> makeList(String text) throws IOException {
        return TPDTclListMaker2.makeListRaw(ext, text);
    }

    @Override
    public ArrayList<Object> makeList(BufferedReader reader, int level, boolean start) throws IOException {
        return TPDTclListMaker2.makeListRaw(ext, reader, level, start);
    }

    public TPDTclParserRaw(TPDTclParserExt ext) {
        this.ext = ext;
    }

    @Override
    public TPDTclParserExt getParserExt() {
        return ext;
    }
}
