/*
 * 替身（stand-in）：KTPlay 社交 SDK 派发的奖励项。
 */
package com.ktplay.open;

public class KTRewardItem {
	private final String typeId;
	private final String name;
	private final long value;

	public KTRewardItem(String typeId, String name, long value) {
		this.typeId = typeId;
		this.name = name;
		this.value = value;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getName() {
		return name;
	}

	public long getValue() {
		return value;
	}
}
