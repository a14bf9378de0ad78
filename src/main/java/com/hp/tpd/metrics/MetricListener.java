/*
 * Callback notified once after sampling a stat subscribed on its thread.
 */
package com.hp.tpd.metrics;

public interface MetricListener {


    public void metricChanged();

     public boolean isThisThreadTheOneToWatch();


}
