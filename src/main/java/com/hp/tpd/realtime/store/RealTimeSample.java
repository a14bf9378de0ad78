package com.hp.tpd.realtime.store;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class is used as POJO to store the response and to be used.
 *
 */
public class RealTimeSample implements Serializable {

    /**
     * Result of the processed response.
     */
    private ArrayList data;

    /**
     * The data also can be added from more than one responses for the component
     * and sub-components.
     *
     * @param data
     *            instance of ArrayList<TPDSysReporterData>
     */
    public RealTimeSample(ArrayList data) {
        // The list is held as given, not copied, so later addData calls change the caller's list.
        this.data = data;
    }

    /**
     *
     * @return ArrayList data.
     */
    public ArrayList getData() {
        return data;
    }

    /**
     * The data also can be added from more than one responses for the component
     * and sub-components. need to append the data for the same component and
     * sub-component.
     *
     * @param data
     *            instance of ArrayList<TPDSysReporterData>
     */
    public void addData(ArrayList data) {
        // The appended data goes into the first list passed in, so that list must be mutable.
        this.data.addAll(data);
    }
}
