// Stand-in for the camera cloud SDK's camera record, as returned in the camera list and passed to the play screen.
package com.videogo.openapi.bean.resp;

import android.os.Parcel;
import android.os.Parcelable;

public class CameraInfo implements Parcelable {

	private String cameraId;
	private String cameraName;
	private String deviceId;
	private int isShared;
	private int status;

	public CameraInfo() {
	}

	private CameraInfo(Parcel in) {
		cameraId = in.readString();
		cameraName = in.readString();
		deviceId = in.readString();
		isShared = in.readInt();
		status = in.readInt();
	}

	public String getCameraId() {
		return cameraId;
	}

	public void setCameraId(String cameraId) {
		this.cameraId = cameraId;
	}

	public String getCameraName() {
		return cameraName;
	}

	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setIsShared(int isShared) {
		this.isShared = isShared;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cameraId);
		dest.writeString(cameraName);
		dest.writeString(deviceId);
		dest.writeInt(isShared);
		dest.writeInt(status);
	}

	public static final Parcelable.Creator<CameraInfo> CREATOR = new Parcelable.Creator<CameraInfo>() {
		@Override
		public CameraInfo createFromParcel(Parcel in) {
			return new CameraInfo(in);
		}

		@Override
		public CameraInfo[] newArray(int size) {
			return new CameraInfo[size];
		}
	};
}
