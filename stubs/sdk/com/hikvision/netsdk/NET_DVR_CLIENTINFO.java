// Stand-in for the camera device SDK's network SDK: which channel and link a live view asks for.
package com.hikvision.netsdk;

public class NET_DVR_CLIENTINFO {

	public int lChannel;

	public int lLinkMode;

	public String sMultiCastIP;
}
