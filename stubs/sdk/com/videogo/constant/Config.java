// Stand-in for the camera cloud SDK's configuration constants.
package com.videogo.constant;

public class Config {

	public static boolean LOGGING = false;
}
