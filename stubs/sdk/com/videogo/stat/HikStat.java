// Stand-in for the camera cloud SDK's statistics reporter. The stand-in keeps no statistics: events are dropped.
package com.videogo.stat;

public class HikStat {

	public static void onNetEvent(int eventType, int errorCode, long beginTime, long endTime) {
	}
}
