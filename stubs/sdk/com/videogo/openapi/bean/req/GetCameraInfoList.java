// Stand-in for the camera cloud SDK's camera-list request: which page (PageStart counts pages) of the account's cameras to fetch.
package com.videogo.openapi.bean.req;

public class GetCameraInfoList {

	private int pageSize;
	private int pageStart;

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageStart() {
		return pageStart;
	}

	public void setPageStart(int pageStart) {
		this.pageStart = pageStart;
	}
}
