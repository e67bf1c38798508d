/*
 * Carries an int error id and an error text. It extends CmdCommandParameter directly rather than
 * CmdOnlineStatusResult, so it has none of the online-status fields the other results share.
 */
package com.rallador.rec.netlib.result;

import com.rallador.rec.netlib.param.CmdCommandParameter;

/**
 * Exception result for error
 */
public class CmdExceptionResult extends CmdCommandParameter {

	/**
	 * Stays 0 and the text stays null until their setters run.
	 */
	private int exceptionId;
	
	private String exceptionSrting;

	public int getExceptionId() {
		return exceptionId;
	}

	public void setExceptionId(int exceptionId) {
		this.exceptionId = exceptionId;
	}

	public String getExceptionSrting() {
		return exceptionSrting;
	}

	public void setExceptionSrting(String exceptionSrting) {
		this.exceptionSrting = exceptionSrting;
	}
}
