// Stand-in for the camera device SDK's signalling client (CAS): address of a signalling server.
package com.hik.CASClient;

public class ST_SERVER_INFO {

	public String szServerIP;

	public int nServerPort;
}
