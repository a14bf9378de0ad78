/*
 * Pairs a new extension of the chosen kind with a parser of the requested type, so each parser
 * gets its own extension and its own buffer or file.
 */
package com.zennoro.inform.comm.tcl.util;

import com.hp.tpd.share.logger.Logger;

/**
 * The Parser Factory is responsible for instantiating the parser of the
 * requested type, paired with the requested parser extension.
 */
public class TPDTclParserFactory {

    private static Logger logger = Logger.getLogger(TPDTclParserFactory.class);

    /**
     * Every ParserType constant has a case, so the default branch is reached only by a constant
     * without one; it closes the extension before throwing. A null parserType makes the switch
     * throw NullPointerException.
     */
    private static TPDTclParser getParser(TPDTclParser.ParserType parserType, TPDTclParserExt ext) {
        TPDTclParser parser = null;
        switch (parserType) {
            case NATIVE:
                parser = new TPDTclParserNative(ext);
                break;
            case RAW:
                parser = new TPDTclParserRaw(ext);
                break;
            case NOTCL:
                parser = new TPDTclParserNotcl(ext);
                break;
            default:
                ext.setFinished();
                logger.error("Unsupported Option: " + parserType.toString());
                throw new RuntimeException("Invalid parser type " + parserType.toString());
        }
        return parser;
    }

    public static TPDTclParser getParserExtNone(TPDTclParser.ParserType parserType) {
        TPDTclParserExt ext = new TPDTclParserExtNone();
        TPDTclParser parser = getParser(parserType, ext);

        return (parser);
    }

    public static TPDTclParser getParserExtBuffer(TPDTclParser.ParserType parserType) {
        TPDTclParserExt ext = new TPDTclParserExtBuffer();
        TPDTclParser parser = getParser(parserType, ext);

        return (parser);
    }

    /**
     * The output file is created, or emptied if it already exists, when the extension is built,
     * which happens before the parser type is checked.
     */
    public static TPDTclParser getParserExtFile(TPDTclParser.ParserType parserType, String fileName) {
        TPDTclParserExt ext = new TPDTclParserExtFile(fileName);
        TPDTclParser parser = getParser(parserType, ext);

        return (parser);
    }
}
