/*
 * Empty abstract base for upgrade connection details; TPDArrayUpgradeCommInfoReal adds a
 * TPDCommInfo.
 */
package com.zennoro.inform.data.upgrade.adaptor;

public abstract class TPDArrayUpgradeCommInfo {
}
