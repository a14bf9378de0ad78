/*
 * Carries a password change as an operation: the base operation gets the user name and this class
 * keeps the new password.
 */
package com.zennoro.inform.data.user.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

public class TPDSetPassword extends TPDBaseOp {
	private static final long serialVersionUID = 1L;
	private String password = null;

	public TPDSetPassword(String userName, String password) {
		super(userName);
		this.password = password;
	}

	public String getPassword() {
		return password;
	}
}
