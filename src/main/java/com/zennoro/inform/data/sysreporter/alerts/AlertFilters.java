/*
 * Declares a public class in the alerts package with no fields, constructors or methods.
 */
package com.zennoro.inform.data.sysreporter.alerts;

public class AlertFilters {
}
