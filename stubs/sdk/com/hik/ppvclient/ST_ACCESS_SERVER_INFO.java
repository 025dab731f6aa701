// Stand-in for the camera device SDK's P2P client: address and login of an access server.
package com.hik.ppvclient;

public class ST_ACCESS_SERVER_INFO {

	public String szAcessServerIP;

	public int nAcessServerPort;

	public String szUserName;

	public String szUserPwd;
}
