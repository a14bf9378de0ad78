/*
 * Lists the encryption control modes; enable, backup and rekey each come as separate start and
 * finish steps.
 */
package com.zennoro.inform.data.array.op;

public enum TPDControlEncryptionMode {

	ENABLE_START,
	ENABLE_START_EKM,
	ENABLE_FINISH,
	ENABLE_FINISH_EKM,
	BACKUP_START,
	BACKUP_FINISH,
	RESTORE,
	REKEY_START,
	REKEY_FINISH,
	STATUS;

}
