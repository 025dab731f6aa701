/*
 * A plain bean for one notice type. typeID and typeName start empty, and trunkType and newMsgCnt
 * start at 0, so an unset type reads as an alert type with nothing unread.
 */
package com.zensaro.common.models;

/**
 * The kind of a notice: TrunkType 1 notice, 0 alert; its type (NoticeTypeID, name) and how many of the type are
 * unread.
 */
public class NoticeTypeInfo {
	private int trunkType;
	private String typeID = "";
	private String typeName = "";
	/**
	 * Count of unread notices of this type; nothing here keeps it from going negative.
	 */
	private int newMsgCnt;

	public int getTrunkType() {
		return trunkType;
	}

	public void setTrunkType(int trunkType) {
		this.trunkType = trunkType;
	}

	public String getTypeID() {
		return typeID;
	}

	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getNewMsgCnt() {
		return newMsgCnt;
	}

	public void setNewMsgCnt(int newMsgCnt) {
		this.newMsgCnt = newMsgCnt;
	}
}
