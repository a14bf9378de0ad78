/*
 * Groups storage array model strings into named types, each holding one or more model-name
 * fragments. containsArrayType reports whether a given model string contains any of a type's
 * fragments as a substring, so matching is by containment rather than equality.
 */
package com.zennoro.inform.data.base;

import java.util.Arrays;
import java.util.List;

public enum TPDArrayType {

	INSERV_V("InServ V"),
	INSERV_O("HP_3PAR OR", "HPE_3PAR OR"),
	INSERV_O_5xxx("HP_3PAR 5", "HPE_3PAR 5"),
	INSERV_X_CHxxx("HP_3PAR CH", "HPE_3PAR CH"),
	INSERV_X_20xxx("HP_3PAR 20", "HPE_3PAR 20"),
	INSERV_X_20xxx_R2("HPE_3PAR 20800_R2","HPE_3PAR 20840_R2","HPE_3PAR 20850_R2"),
	INSERV_X_9xxx("HP_3PAR 9", "HPE_3PAR 9"),
	INSERV_A_52xx("HP_3PAR 52", "HPE_3PAR 52"),
	INSERV_A_7xxx("HP_3PAR 7", "HPE_3PAR 7"),
	INSERV_A_72xx("HP_3PAR 72", "HPE_3PAR 72"),
	INSERV_A_74xx("HP_3PAR 74", "HPE_3PAR 74"),
	INSERV_A_744x("HP_3PAR 744", "HPE_3PAR 744"),
	INSERV_A_745x("HP_3PAR 745", "HPE_3PAR 745"),
	INSERV_A_8xxx("HP_3PAR 8", "HPE_3PAR 8"),
	INSERV_A_10xxx("HP_3PAR 10", "HPE_3PAR 10"),
	INSERV_A_84xx("HP_3PAR 84", "HPE_3PAR 84"),
	INSERV_A_104xx("HP_3PAR 104", "HPE_3PAR 104"),
	INSERV_A_108xx("HP_3PAR 108", "HPE_3PAR 108"),
	INSERV_A_208xx("HP_3PAR 208", "HPE_3PAR 208"),
	INSERV_F("InServ F"),
	INSERV_G("InServ G"),
	INSERV_E("InServ E"),
	INSERV_S("InServ S"),
	INSERV_T("InServ T");
	
	private List<String> arrayModels;
	
	TPDArrayType(String... arrayModels){
		// Arrays.asList gives a fixed-size list backed by the constructor's varargs array, and
		// getArrayModels hands out that same list.
		this.arrayModels = Arrays.asList(arrayModels);
	}

	public List<String> getArrayModels() {
		return arrayModels;
	}
	
	/**
	 * Substring matching lets one model match several types: a model containing "HP_3PAR 744" also
	 * contains "HP_3PAR 74" and "HP_3PAR 7". A null model returns false.
	 */
	public boolean containsArrayType(String model) {
		for(String arrayModel : arrayModels) {
			if (model != null && model.contains(arrayModel)) {
				return true;
			}
		}
		return false;
	}
}
