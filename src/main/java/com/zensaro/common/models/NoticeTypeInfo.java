package com.zensaro.common.models;

/**
 * The kind of a notice: TrunkType 1 notice, 0 alert.
 */
public class NoticeTypeInfo {
	private int trunkType;

	public int getTrunkType() {
		return trunkType;
	}

	public void setTrunkType(int trunkType) {
		this.trunkType = trunkType;
	}
}
