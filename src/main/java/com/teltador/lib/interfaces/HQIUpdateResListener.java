/*
 * Receives progress reports and the success or failure of a resource update.
 */
package com.teltador.lib.interfaces;

public interface HQIUpdateResListener {

	public void onUpdateSuccess();

	public void onUpdateProgress(float progress);

	public void onUpdateFail();
}
