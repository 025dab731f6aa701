// Stand-in for the camera device SDK's signalling client (CAS): description of the stream to pull: the signalling
// server, the access token (ticket), the device and its channel and stream.
package com.hik.CASClient;

public class ST_STREAM_INFO {

	public String szServerIP;

	public int nServerPort;

	public String szTicket;

	public String szDevSerial;

	public int iChannelNo;

	public int iStreamType;
}
