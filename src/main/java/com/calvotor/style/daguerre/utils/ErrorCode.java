/*
 * Four integer error codes, 700 to 703, named for storage failures.
 */
package com.calvotor.style.daguerre.utils;

public class ErrorCode {
	public static final int CANT_WRITE = 700;
	public static final int SD_ERROR = 701;
	public static final int NO_SPACE = 702;
	public static final int SD_UNMOUNT = 703;
}
