/*
 * Names the three compaction choices that TPDStartAOConfiguration carries in its compactMode
 * field.
 */
package com.zennoro.inform.data.ao.op;

public enum TPDCompactCpgMode {
	
	AUTO,
	TRIM_ONLY,
	NO;

}
