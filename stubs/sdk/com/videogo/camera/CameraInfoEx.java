// Stand-in for the camera cloud SDK's extended camera record.
package com.videogo.camera;

public class CameraInfoEx {

	private String adUrl;

	public String getAdUrl() {
		return adUrl;
	}
}
