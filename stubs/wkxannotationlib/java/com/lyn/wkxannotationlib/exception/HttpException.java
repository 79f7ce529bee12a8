/*
 * Stand-in for the library com.lyn.wkxannotationlib, the app maker's own library, which no
 * registry serves. Only the members the app calls, written from its callers.
 */
package com.lyn.wkxannotationlib.exception;

public class HttpException extends BaseException {
	private static final long serialVersionUID = 1L;
}
