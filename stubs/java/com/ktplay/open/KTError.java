/*
 * 替身（stand-in）：KTPlay 社交 SDK 的错误描述。
 */
package com.ktplay.open;

public class KTError {
	public String failureReason;

	public KTError(String failureReason) {
		this.failureReason = failureReason;
	}
}
