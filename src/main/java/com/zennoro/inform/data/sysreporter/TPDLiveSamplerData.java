package com.zennoro.inform.data.sysreporter;

import java.io.Serializable;

/**
 * Base of the data that a live sampler hands out for one sample.
 */
public class TPDLiveSamplerData implements Serializable {
  /**
   * No fields here; each kind of sample adds its own in a subclass.
   */
  private static final long serialVersionUID = 1L;
}
