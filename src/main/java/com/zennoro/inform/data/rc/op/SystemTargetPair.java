/*
 * Bundles one storage array with two remote copy target create operations. The constructor sets
 * all three and only getters are offered, though the package-private fields can still be written
 * from the same package.
 */
package com.zennoro.inform.data.rc.op;

import com.zennoro.inform.data.array.TPDStorageArray;

public class SystemTargetPair  {

	TPDStorageArray system = null;
	TPDCreateRCopyTarget createTarget1 = null;
	TPDCreateRCopyTarget createTarget2 = null;

	public SystemTargetPair(TPDStorageArray system,
			TPDCreateRCopyTarget createTarget1, TPDCreateRCopyTarget createTarget2) {
		super();
		this.system = system;
		this.createTarget1 = createTarget1;
		this.createTarget2 = createTarget2;
	}

	public TPDStorageArray getSystem() {
		return system;
	}

	public TPDCreateRCopyTarget getCreateTarget1() {
		return createTarget1;
	}

	public TPDCreateRCopyTarget getCreateTarget2() {
		return createTarget2;
	}


}
