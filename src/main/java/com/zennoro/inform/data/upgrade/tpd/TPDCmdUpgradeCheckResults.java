package com.zennoro.inform.data.upgrade.tpd;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeTimeFrame;

/**
 *  store the result of a single upgrade check.
 */
public class TPDCmdUpgradeCheckResults extends TPDBaseObject {

    // test outcome return status.
    public static final int RC_INIT = -99; // initialize test status
    /**
     * These codes are plain ints, and setTestReturn does not check them against this list. Any
     * value other than RC_INIT means some result was stored.
     */
    public static final int RC_PASS = 0; // passed
    public static final int RC_FAILPERM = 1; // permanent failure code
    public static final int RC_FAILTEMP = 2; // temp failure code
    public static final int RC_FAILWARN = 3; // warning failure code
    public static final int RC_FAILNOTRUN = 4; // test didn't run due to other test failures
    public static final int RC_FAILNA = 5; // not applicable to this cluster

    private TPDArrayUpgradeTimeFrame timeFrame;
    private String testName; // test name
    /**
     * RC_INIT is -99, outside the 0 to 5 result range, so a check that never reported cannot be
     * mistaken for a pass, which is 0.
     */
    private int testReturn = RC_INIT; // test return code- initialize to RC_INIT
    /**
     * Kept as text as received, with no date parsing, so ordering by start time needs conversion
     * first.
     */
    private String testStart; //start of test as string.
    private String testEnd; //end of test as string.
    private String workAroundCode; //starts with W_.
    /**
     * Defaults to 0, so a result that never sets it counts as having no workaround.
     */
    private int workAroundness; // 0 = not workaroundable. #=work around number
    private String percentComplete;
    private int retryWaitSecs;
    private int totalWaitSecs;
    private String testText;

    public TPDCmdUpgradeCheckResults() {

    }

    public TPDCmdUpgradeCheckResults(String UID, String parentUID) {
        super(UID, parentUID);
    }

    /**
     * @return the timeFrame
     */
    public TPDArrayUpgradeTimeFrame getTimeFrame() {
        return timeFrame;
    }

    /**
     * @param timeFrame the timeFrame to set
     */
    public void setTimeFrame(TPDArrayUpgradeTimeFrame timeFrame) {
        this.timeFrame = timeFrame;
    }

    /**
     * @return the testName
     */
    public String getTestName() {
        return testName;
    }

    /**
     * @param testName the testName to set
     */
    public void setTestName(String testName) {
        this.testName = testName;
    }

    /**
     * @return the testReturn
     */
    public int getTestReturn() {
        return testReturn;
    }

    /**
     * @param testReturn the testReturn to set
     */
    public void setTestReturn(int testReturn) {
        this.testReturn = testReturn;
    }

    /**
     * @return the testStart
     */
    public String getTestStart() {
        return testStart;
    }

    /**
     * @param testStart the testStart to set
     */
    public void setTestStart(String testStart) {
        this.testStart = testStart;
    }

    /**
     * @return the testEnd
     */
    public String getTestEnd() {
        return testEnd;
    }

    /**
     * @param testEnd the testEnd to set
     */
    public void setTestEnd(String testEnd) {
        this.testEnd = testEnd;
    }

    /**
     * @return the workAroundCode
     */
    public String getWorkAroundCode() {
        return workAroundCode;
    }

    /**
     * @param workAroundCode the workAroundCode to set
     */
    public void setWorkAroundCode(String workAroundCode) {
        this.workAroundCode = workAroundCode;
    }

    /**
     * @return the workAroundness
     */
    public int getWorkAroundness() {
        return workAroundness;
    }

    /**
     * @param workAroundness the workAroundness to set
     */
    public void setWorkAroundness(int workAroundness) {
        this.workAroundness = workAroundness;
    }

    /**
     * @return the percentComplete
     */
    public String getPercentComplete() {
        return percentComplete;
    }

    /**
     * @param percentComplete the percentComplete to set
     */
    public void setPercentComplete(String percentComplete) {
        this.percentComplete = percentComplete;
    }

    /**
     * @return the retryWaitSecs
     */
    public int getRetryWaitSecs() {
        return retryWaitSecs;
    }

    /**
     * @param retryWaitSecs the retryWaitSecs to set
     */
    public void setRetryWaitSecs(int retryWaitSecs) {
        this.retryWaitSecs = retryWaitSecs;
    }

    /**
     * @return the totalWaitSecs
     */
    public int getTotalWaitSecs() {
        return totalWaitSecs;
    }

    /**
     * @param totalWaitSecs the totalWaitSecs to set
     */
    public void setTotalWaitSecs(int totalWaitSecs) {
        this.totalWaitSecs = totalWaitSecs;
    }

    /**
     * @return the testText
     */
    public String getTestText() {
        return testText;
    }

    /**
     * @param testText the testText to set
     */
    public void setTestText(String testText) {
        this.testText = testText;
    }
}
