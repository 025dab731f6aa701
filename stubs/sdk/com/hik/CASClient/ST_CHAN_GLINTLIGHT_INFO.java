// Stand-in for the camera device SDK's signalling client (CAS): a channel's fill-light setting.
package com.hik.CASClient;

public class ST_CHAN_GLINTLIGHT_INFO {

	public int iChannelIndex;

	public int iLightValue;

	public String szRes;
}
