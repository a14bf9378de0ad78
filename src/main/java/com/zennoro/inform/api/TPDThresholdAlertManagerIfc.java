package com.zennoro.inform.api;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.sysreporter.alerts.TPDThresholdAlert;
import com.zennoro.inform.data.sysreporter.alerts.op.TPDModifyThresholdAlertStateOp;
import com.zennoro.inform.data.sysreporter.alerts.op.TPDThresholdAlertOp;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.List;

/**
 * Contains all operations to perform in a {@link TPDEntityType#THRESHOLD_ALERT}.
 * 
 */
public interface TPDThresholdAlertManagerIfc extends TPDNotificationManagerIfc {

    /**
     * Starts creation of a threshold alert on given array.
     * 
     * @param array
     * @param opThresholdAlert
     * @throws TPDException
     */
    void createThresholdAlert(TPDStorageArray array, TPDThresholdAlertOp opThresholdAlert) throws TPDException;

    /**
     * We have to start creation process <b>but</b> will receive a task back assigned to created alert.<br>
     * This might be a task-less operation, if we do not keep task type in API implementation
     * 
     * @param array
     * @param opThresholdAlert
     * @return
     */
    TPDThresholdAlert createAndGetThresholdAlert(TPDStorageArray array, TPDThresholdAlertOp opThresholdAlert) throws TPDException;

    /**
     * Threshold alerts gathered across all managed arrays; no TPDException is declared, so the
     * lookup does not surface connection errors to the caller.
     */
    IList<TPDThresholdAlert> getThresholdAlerts();

    /**
     * Same as the no-argument form, restricted to one array.
     */
    IList<TPDThresholdAlert> getThresholdAlerts(TPDStorageArray array);

    /**
     * Looks up a single alert by UID alone, with no array argument.
     */
    TPDThresholdAlert getSingleThresholdAlert(String UID);

    /**
     * Changes only the alert state, using a separate operation object from the one used for
     * editing the alert definition.
     */
    void modifyThresholdAlertState(TPDThresholdAlert alert, TPDModifyThresholdAlertStateOp modifyAlertState) throws TPDException;

    /**
     * Edits the alert definition with the same operation type that is used for creating alerts.
     */
    void editThresholdAlert(TPDThresholdAlert thresholdAlert, TPDThresholdAlertOp editAlert) throws TPDException;

    /**
     * Removes a single alert; for several alerts, see removeThresholdAlerts.
     */
    void removeThresholdAlert(TPDThresholdAlert thresholdAlert) throws TPDException;

    /**
     * Special method for performing multiselected operations.<br>
     * This is testing only first selected object.
     * 
     * @param alerts
     * @throws TPDException
     */
    void removeThresholdAlerts(List<TPDThresholdAlert> alerts) throws TPDException;

    /**
     * Testing if given name is used for alert.<br>
     * Critical for Add operation, where user can select invalid name.
     * 
     * @param array
     * @param name
     * @return
     * @throws TPDException
     *             to pass user connection error;
     */
    boolean isAlertExists(TPDStorageArray array, String name) throws TPDException;

}
