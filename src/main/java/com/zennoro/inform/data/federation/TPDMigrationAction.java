/*
 * Lists the migration actions with their int codes and turns a code back into an action.
 */
package com.zennoro.inform.data.federation;

import com.zennoro.inform.util.TPDI18N;

public enum TPDMigrationAction
{
  UNKNOWN(0), // 0
  START(1), // 1
  RESUME(2), // 2
  STOP(3), // 3
  CANCEL(4), // 4
  DELETE(5), // 5
  TAKEOVER(6); //6

  private int action;

  private TPDMigrationAction(int action)
  {
    this.action = action;
  }

  public int getActionValue()
  {
    return this.action;
  }

  /**
   * Codes with no matching action, such as 9, fall back to UNKNOWN.
   */
  public static TPDMigrationAction getAction(int inAction)
  {
    for (TPDMigrationAction e : TPDMigrationAction.values()) {
      if (e.action == inAction) {
        return e;
      }
    }

    return UNKNOWN;
  }

  @Override
  public String toString()
  {
    // The lookup key is the simple class name plus the constant name, for example
    // TPDMigrationAction.START, and TPDI18N uses it to find a localized label.
    String name = TPDMigrationAction.class.getSimpleName() + "." + super.toString();
    return TPDI18N.getLocalizedString(name);
  }
}
