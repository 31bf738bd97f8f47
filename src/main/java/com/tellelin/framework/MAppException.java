/*
 * A checked exception whose message is meant to be shown to the user; HttpUtils_2 throws it for
 * any reply other than 200.
 */
package com.tellelin.framework;

/**
 * An application error with a message for the user: the server's msg, or a failed request.
 */
public class MAppException extends Exception {
	private static final long serialVersionUID = 1L;

	public MAppException(String msg) {
		super(msg);
	}
}
