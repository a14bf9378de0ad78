/*
 * Contract for enums that expose a numeric value and a key used to look up localized text.
 */
package com.zennoro.inform.data.base;

import com.zennoro.inform.util.TPDI18N;

public interface TPDEnumInterface {

  int getStateValue();

  String getKey();

  default String toLocalizedString() {
    return TPDI18N.getLocalizedString(getKey());
  }
}
