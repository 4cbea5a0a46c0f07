package com.torrazo.sbtgui.core.commandline;

/**
 * Collect standard out/error, return value of a running process.
 *
 * Usage:<br>
 *    ResultCollector rc = new ResultCollector(...);
 *    rc.setReturnCode(DEFAULT_FAILED_RETURN_CODE);
 *    rc.setProcess(p);
 *    rc.setReturnCode(p.waitFor());
 *    rc.waitForResults();
 */
public interface IResultCollector extends IResult {

	/**
	 * Set the process's return code.
	 *
	 * @param code
	 */
    void setReturnCode(int code);


}
