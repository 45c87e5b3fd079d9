/*
 * Callback for NetworkClient.request: either onFailure, or onSuccess with the response body.
 */
package com.teltador.lib.protocol.http;

public abstract interface ResponseCallback {
	public abstract void onFailure();

	public abstract void onSuccess(byte[] data);
}
