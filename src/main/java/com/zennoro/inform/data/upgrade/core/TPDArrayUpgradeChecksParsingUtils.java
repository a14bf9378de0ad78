/*
 * Turns the text of pre-upgrade and upgrade check output into a list of per-check string lists.
 * Two layouts are handled. One method cuts a flat string on begin, end and "====" markers and then
 * on commas. The other walks an already-parsed nested list and picks fixed positions from it.
 * Private helpers do null-tolerant indexing, trim text at a comma or at "====", and pull the
 * status and end time from one trailer string. That trailer string can take either of two
 * delimiter styles.
 */
package com.zennoro.inform.data.upgrade.core;

import com.hp.tpd.share.logger.Logger;

import java.util.ArrayList;

/*
    Utility class to parse the data received from TCL and organize it in a common format
    for handler to process.
 */
public class TPDArrayUpgradeChecksParsingUtils {

    private static Logger logger = Logger.getLogger(TPDArrayUpgradeChecksParsingUtils.class);

    /**
     * Splits on the begin marker, and each non-empty chunk becomes one entry, so any non-blank
     * text before the first marker also yields an entry. Items are counted across all pieces of a
     * chunk. Until six items are kept, the fifth is kept only when it starts with "status=", while
     * any other item is kept even when empty. After six, only non-empty items are added. Example:
     * "a, b, c, d, status=PASS, e" gives [a, b, c, d, PASS, e]. The markers are used as regular
     * expressions, built from checkType's string form.
     */
    public static ArrayList buildArrayListForPreAndUpgradeChecksChelsea(String data, TPDArrayUpgradeTimeFrame checkType) {

        String checksBeginStr = String.format("==== %s begin:", checkType);
        String checksEndStr = String.format("==== %s end:", checkType);
        String checksSepStr = "====";
        String csv = ",";




              String[] checksBegins = data.split(checksBeginStr);
              ArrayList<ArrayList> checkList= new ArrayList<ArrayList>();
              for ( String chBegin : checksBegins) {
                if (chBegin.length() <= 0)
                    continue;
                int i = 0;
                ArrayList<String> checkSingle = new ArrayList<String>();
                String[] checksEndsNext = chBegin.split(checksEndStr);

                // parse individual blocks comma separated
                for (String chEnd : checksEndsNext) {

                    String[] checksTokens = chEnd.split(checksSepStr);


                    for (String token : checksTokens) {
                        String[] items = token.split(csv);
                        for (String item : items) {
                            String itemFinal = item.trim();
                            if (checkSingle.size() >= 6) {
                                if (itemFinal.length() > 0) {

                                    ++i;
                                    checkSingle.add(itemFinal);
                                }
                            } else {
                                // the fifth item holds "status=..."; only its value is kept
                                if (++i == 5) {
                                    if (itemFinal.startsWith("status=")) {
                                        String status = itemFinal.replace("status=", "");
                                        checkSingle.add(status);
                                    }
                                } else {
                                    checkSingle.add(itemFinal);
                                }
                            }
                        }
                    }
                }
                checkList.add(checkSingle);
            }
        return checkList;
    }

    /**
     * Returns null (and logs) for a null or empty list, so a chain of these calls yields null once
     * any level is missing; a non-empty list with too few elements still throws on get.
     */
    private static ArrayList mygetArrayList (ArrayList arrayList, int indx) {
        if (arrayList == null || arrayList.size() == 0) {
            logger.error("arrayList: null. Index: " +indx );
            return null;
        } else {
            return (ArrayList)(arrayList.get(indx));
        }

    }

    /**
     * Same null handling as mygetArrayList, but casts the element to String.
     */
    private static String mygetArrayListString (ArrayList arrayList, int indx) {
        if (arrayList == null || arrayList.size() == 0) {
            logger.error("arrayList: null. Index: " +indx );
            return null;
        } else {
            return (String)(arrayList.get(indx));
        }

    }

    /**
     * Keeps the text before the first comma, trimmed; e.g. "PASS, extra" gives "PASS".
     */
    private static String cleanseTrailingComma(String dataStr) {
        if (dataStr == null)
            return null;
        String[] splitter = dataStr.split(",");
        if (splitter == null)
            return null;
        else
            return splitter[0].trim();
    }

    /**
     * Keeps the text before the first "====", trimmed; e.g. "name ====" gives "name".
     */
    private static String cleanseTrailingDashes(String dataStr) {
        if (dataStr == null)
            return null;
        String[] splitter = dataStr.split("====");
        if (splitter == null)
            return null;
        else
            return splitter[0].trim();
    }

    /**
     * The value must split on delim into exactly two parts, and the first part must start with
     * "status=". Example: "status=PASS, 13:07:45 ====" split on "," gives "PASS". Any other shape
     * returns null, which the caller uses to try the other format.
     */
    private static String getStatus(String val, String delim) {
        if (val == null)
            return null;

        String[] splitter = val.split(delim);
        if (splitter.length != 2) {
            logger.error("parse error: data = " +val);
            return null;
        }
        String splitStr = splitter[0];
        if (splitStr.startsWith("status=")) {
            String status = splitStr.replace("status=", "").trim();
            return status;
        } else {
            return null;
        }
    }


    /**
     * Takes the second of exactly two parts, removes "====" and trims. Example: with the
     * new-format delimiter, "status=PASS check=EE  endtime= 13:07:45 ====" gives "13:07:45".
     */
    private static String getEndtime(String val, String delim) {
        if (val == null)
            return null;

        String[] splitter = val.split(delim);
        if (splitter.length != 2) {
            logger.error("parse error: data = " +val);
            return null;
        }
        final String checksSepStr = "====";
        String splitStr = splitter[1];
        String endtime = splitStr.replace(checksSepStr, "").trim();
        return endtime;

    }

    /**
     * Each element must be a nested list; positions [0][1][0], [0][2], [1][0][0] and [2][1][0]
     * supply the first four fields, and [2][2] supplies status and end time. When both formats
     * fail for status or end time, that field is left out, so the entry is shorter and later
     * fields shift position.
     */
    public static ArrayList buildArrayListForPreAndUpgradeChecksManchester(ArrayList array) {


        ArrayList<ArrayList> checkList= new ArrayList<ArrayList>();
        for (int i = 0; i < array.size(); i++) {
            ArrayList<String> checkSingle = new ArrayList<String>();
            ArrayList tmp = (ArrayList)array.get(i);
            logger.trace("(tmp,0,0,0): " + mygetArrayListString(mygetArrayList(mygetArrayList(tmp, 0), 0), 0) );
            logger.trace("(tmp,0,1,0): " + mygetArrayListString(mygetArrayList(mygetArrayList(tmp, 0), 1), 0) );
            logger.trace("(tmp,0,2): " + mygetArrayListString(mygetArrayList(tmp, 0), 2) );
            logger.trace("(tmp,1,0,0): " + mygetArrayListString(mygetArrayList(mygetArrayList(tmp, 1), 0), 0) );
            logger.trace("(tmp,2,0,0): " + mygetArrayListString(mygetArrayList(mygetArrayList(tmp, 2), 0), 0) );
            logger.trace("(tmp,2,1,0): " + mygetArrayListString(mygetArrayList(mygetArrayList(tmp, 2), 1), 0) );
            logger.trace("(tmp,2,2): " + mygetArrayListString(mygetArrayList(tmp, 2), 2) );
            checkSingle.add(cleanseTrailingComma(mygetArrayListString(mygetArrayList(mygetArrayList(tmp, 0), 1), 0)) );
            checkSingle.add(cleanseTrailingDashes(mygetArrayListString(mygetArrayList(tmp, 0), 2)));
            checkSingle.add(mygetArrayListString(mygetArrayList(mygetArrayList(tmp, 1), 0), 0) );
            checkSingle.add(mygetArrayListString(mygetArrayList(mygetArrayList(tmp, 2), 1), 0) );

            // status=PASS check=EE  endtime= 13:07:45 ====

            String delimOldManchester = ",";
            String delimNewManchester = "\\s+check=.*endtime=";
            // The comma delimiter is tried first and the new-format delimiter only when that
            // yields null.
            String val = getStatus(mygetArrayListString(mygetArrayList(tmp, 2), 2), delimOldManchester);
            if (val == null) {
                logger.info("getStatus: null. Try new manchester format. Eventually obsolete this one");
                val = getStatus(mygetArrayListString(mygetArrayList(tmp, 2), 2), delimNewManchester);
                if (val == null) {
                    logger.fatal("getStatusNewFormat: null. Internal Error");
                } else {
                    checkSingle.add(val);
                }
            } else {
                checkSingle.add(val);
            }


            // End time follows the same two-step fallback as status, on the same trailer string.
            val = getEndtime(mygetArrayListString(mygetArrayList(tmp, 2), 2), delimOldManchester);
            if (val == null) {
                logger.info("getStatus: null. Try new manchester format. Eventually obsolete this one");
                val = getEndtime(mygetArrayListString(mygetArrayList(tmp, 2), 2), delimNewManchester);
                if (val == null) {
                    logger.fatal("getStatusNewFormat: null. Internal Error");
                } else {
                    checkSingle.add(val);
                }
            } else {
                checkSingle.add(val);
            }
            checkList.add(checkSingle);


        }
        return checkList;
    }



}
