package com.zennoro.inform.data.upgrade.translate;

import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdUpgradeCheckResults;

import java.util.ArrayList;

/**
 * This abstract is used to define the methods used to translate string data tp array list data
 *
 *
 */
public abstract class TPDArrayUpgradeDataTranslator {
    private TPDArrayUpgradeUtils.OpFileType opFileType = null;

    /**
     * Constructor for the abstract
     *
     * @param opFileType
     */
    public TPDArrayUpgradeDataTranslator(TPDArrayUpgradeUtils.OpFileType opFileType) {
        this.opFileType = opFileType;
    }

    /**
     * Returns the operation file type we are working with
     *
     * @return opFileType
     */
    public TPDArrayUpgradeUtils.OpFileType getFileType() {
        return opFileType;
    }

    /**
     * Prints the test name of each pre-check result in the provided list
     *
     * @param objs
     */
    public void dumpTPDArrayPreChecks(Object objs) {
        if (objs != null && objs instanceof ArrayList) {
            for (Object myObj : (ArrayList) objs) {
                TPDCmdUpgradeCheckResults chk = (TPDCmdUpgradeCheckResults) myObj;
                System.out.println(chk.getTestName());

            }
        }
    }

    /**
     * Hook for subclasses to drop unwanted parsed checks; this base version returns the same list
     * unchanged.
     */
    protected ArrayList pruneParsedChecks(ArrayList checks) {
        return checks;
    }

    protected void dumpChecks(ArrayList checks) {
        boolean formatErrorFlag = false;
        if (checks != null && checks instanceof ArrayList) {
            for (Object chk : checks) {
                if (chk != null && chk instanceof ArrayList) {
                    ArrayList chkSingle = (ArrayList) chk;
                    // Only entries of exactly six fields are printed; any other size sets the flag
                    // and is skipped, so one malformed check does not stop the rest.
                    if (chkSingle.size() != 6) {
                        formatErrorFlag = true;
                        continue;
                    }
                    // Field order follows the parsers below: name, start time, message, then
                    // status at index 4 and end time at index 5; index 3 is not read here.
                    String checkName = (String) chkSingle.get(0);
                    String startTime = (String) chkSingle.get(1);
                    String checkMessage = (String) chkSingle.get(2);
                    String checkStatus = (String) chkSingle.get(4);
                    String endTime = (String) chkSingle.get(5);

                    System.out.println(checkName);
                }
            }
        }
    }

    /**
     * Default returns null, so callers must check for null unless a subclass overrides it.
     */
    protected ArrayList genCheckObjects(ArrayList checks) {
        return null;
    }

    /**
     * Pre-check schema output is split the same way as staged package output, one token per
     * sub-list.
     */
    public ArrayList getPreChecksSchemaFormat(String str) {
        return getStagedPkgFormat(str);
    }

    public ArrayList getStagedPkgFormat(String str) {
        String findStr = " ";
        // Splitting on a single space leaves empty strings where spaces repeat; those are dropped
        // below, so "a  b" gives [[a], [b]]. A null string throws.
        String[] parts = str.split(findStr);
        ArrayList<ArrayList> finalList = new ArrayList<>();
        for (String s1 : parts) {
            if (s1.length() > 0) {
                ArrayList<String> subList = new ArrayList<>();
                subList.add(s1);
                finalList.add(subList);
            }
        }
        return finalList;
    }

    /**
     * This method will translate a checkupgrade upgradecheck String into an ArrayList which will be parsed for further usage
     *
     * @param str
     * @return preCheckArrayList
     */
    public ArrayList getCheckupgradeUpgradeCheckFormat(String str) {
        String findStr = "==== upgradecheck begin: ";
        String findStr2 = "==== upgradecheck end: ";
        String findStr3 = "====";
        String findStr4 = ",";
        // split takes a regex, but these markers hold no special characters, so they match
        // literally. Text before the first begin marker becomes its own entry if it is not empty.
        String[] parts = str.split(findStr);
        ArrayList<ArrayList> checkList = new ArrayList<>();
        for (String s1 : parts) {
            if (s1.length() > 0) {
                ArrayList<String> checkSingle = new ArrayList<>();
                String[] parts2 = s1.split(findStr2);
                for (String s2 : parts2) {
                    String[] parts3 = s2.split(findStr3);
                    for (String s3 : parts3) {
                        String[] parts4 = s3.split(findStr4);
                        for (String s4 : parts4) {
                            String finalStr = s4.trim();
                            // Up to six fields, blanks are kept so positions stay aligned; after
                            // the sixth, blank pieces are dropped and only non-empty ones are
                            // appended.
                            if (checkSingle.size() == 6) {
                                if (finalStr.length() > 0) {
                                    checkSingle.add(finalStr);
                                }
                            } else {
                                checkSingle.add(finalStr);
                            }
                        }
                    }
                }
                // Each chunk is added whatever its size, so entries may have fewer or more than
                // six fields; dumpChecks skips those.
                checkList.add(checkSingle);
            }
        }
        return checkList;
    }

    /**
     * This method will receive a valid TPDCliResponse object containing the output from the CLI command 'upgradesys status' and translate it into an ArrayList format for further processing
     *
     * @param resp
     *            : a TPDCliResponse object that needs to be translated.
     * @return upgradesysStatusArrayList
     */
    public ArrayList processUpgradesysStatus(TPDCliResponse resp) {
        ArrayList array0 = new ArrayList();
        // go through list get each element and process
        for (int i = 0; i < resp.getDataList().size(); i++) {
            ArrayList array1 = new ArrayList();
            Object tmp = resp.getDataList().get(i);
            // The cast comes before the null and instanceof checks, so a non-ArrayList element
            // throws ClassCastException rather than being skipped.
            ArrayList tmpArray = (ArrayList) tmp;
            if (tmp != null) {
                if (tmp instanceof ArrayList) {
                    // Only single-string rows are split; anything else still adds an empty row, so
                    // the output has one row per input row.
                    if (tmpArray.size() == 1) {
                        if (tmpArray.get(0) != null) {
                            if (tmpArray.get(0) instanceof String) {
                                String dataVal = (String) tmpArray.get(0);
                                // Unlike the staged parser, empty tokens from repeated spaces are
                                // kept.
                                String[] parts = dataVal.split(" ");
                                ArrayList array2 = new ArrayList();
                                for (String s1 : parts) {
                                    array1.add(s1);
                                }
                                // An empty list is appended after the tokens, so each parsed row
                                // ends with one extra element.
                                array1.add(array2);
                            }
                        }
                    }
                }
            }
            array0.add(array1);
        }
        return array0;
    }

    /**
     * This method will translate provided String to ArrayList format if provided String is based on the output of a CLI 'checkupgrade precheck' command
     *
     * @param str
     *            : String to translate
     * @return preCheckArrayList
     */
    public ArrayList getCheckupgradePreCheckFormat(String str) {
        // Markers here carry no trailing space, unlike the upgradecheck ones, so the first field
        // usually starts with a space that trim removes.
        String findStr = "==== precheck begin:";
        String findStr2 = "==== precheck end:";
        String findStr3 = "====";
        String findStr4 = ",";
        String[] parts = str.split(findStr);
        ArrayList<ArrayList> checkList = new ArrayList<>();
        for (String s1 : parts) {
            if (s1.length() > 0) {
                ArrayList<String> checkSingle = new ArrayList<>();
                String[] parts2 = s1.split(findStr2);
                for (String s2 : parts2) {
                    String[] parts3 = s2.split(findStr3);
                    for (String s3 : parts3) {
                        String[] parts4 = s3.split(findStr4);
                        for (String s4 : parts4) {
                            String finalStr = s4.trim();
                            if (checkSingle.size() == 6) {
                                if (finalStr.length() > 0) {
                                    checkSingle.add(finalStr);
                                }
                            } else {
                                checkSingle.add(finalStr);
                            }
                        }
                    }
                }
                checkList.add(checkSingle);
            }
        }
        return checkList;
    }

    /**
     * Generically (I use this term rather loosely) translate a provided String into an ArrayList
     *
     * @param str
     *            : String to translate
     * @return resultsList
     */
    public abstract ArrayList stringToArrayList(String str);

    /**
     * Generically (I use this term rather loosely) translate a provided TPCliResponse object that has been flagged as a valid response into an ArrayList
     *
     * @param resp
     *            : TPDCliResponse to translate
     * @return resultsList
     */
    public ArrayList stringToArrayList(TPDCliResponse resp) {
        return null;
    }
}
