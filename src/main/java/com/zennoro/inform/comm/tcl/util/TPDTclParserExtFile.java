/*
 * Keeps an in-memory copy of each character like the buffer extension, and also prints each one to
 * a file opened at construction. setFinished closes and drops the writer, which flushes the file;
 * after that, writeToFile ignores characters, so it should be called once the response is
 * complete.
 */
package com.zennoro.inform.comm.tcl.util;

import com.hp.tpd.share.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class TPDTclParserExtFile implements TPDTclParserExt {
    private StringBuilder rawResponse;
    private PrintWriter printWriter = null;
    private Logger logger;
    String fileName = null;

    public TPDTclParserExtFile(String fileName) {
        logger = Logger.getLogger(TPDTclParserExtFile.class);
        rawResponse = new StringBuilder();
        createResponseFile(fileName);
    }

    @Override
    public void setFinished() {
        if (printWriter != null) {
            printWriter.close();
            printWriter = null;
        }
    }

    @Override
    public void addToBuffer(char ch) {
        rawResponse.append(ch);
    }

    @Override
    public String getBuffer() {
        return (rawResponse.toString());
    }

    @Override
    public void writeToFile(char ch) {
        // The writer is missing if the file could not be created or is already finished
        if (printWriter != null) {
            printWriter.print(ch);
        }
    }

    /**
     * Missing parent directories are created first. If the file cannot be opened, the error is
     * only logged and printWriter stays null, so characters still reach the in-memory buffer but
     * never the file.
     */
    public void createResponseFile(String fileName) {
        try {
            File file = new File(fileName);
            File dir = file.getParentFile();
            if (dir != null) // for files in the current directory, dir is null
            {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
            printWriter = new PrintWriter(fileName);
        } catch (IOException e) {
            logger.error(e.getMessage());
        }
    }
}
