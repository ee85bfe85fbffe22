/*
 * Describes one download job (display name, URL, target file name, an int argument and a
 * notification id), plus three flags for showing a notification, installing and broadcasting. Two
 * convenience constructors pick opposite flag presets and delegate to the full constructor. After
 * construction, notificationId is the only field with a setter. equals, hashCode and toString
 * cover all eight instance fields.
 */
package com.valrotec.data.model;

import java.io.Serializable;

public class DownloadTaskModel implements Serializable {

	private static final long serialVersionUID = 1148971083312327253L;

	/**
	 * These status codes are not stored in any field of this class.
	 */
	public static final int DOWNLOAD_WAITING = 0;

	public static final int DOWNLOAD_RUNNING = 1;

	public static final int DOWNLOAD_CANCELED = 2;

	public static final int DOWNLOAD_FAILED = 3;

	private boolean needInstall;

	private boolean needBroadcast;

	private boolean needShowNotification;

	private String taskName;

	private String taskUrl;

	private String fileName;

	private int arg;

	private int notificationId;

	/**
	 * Leaves every field at its default: null strings, false flags, and 0 for both arg and
	 * notificationId.
	 */
	public DownloadTaskModel() {
		super();
	}

	/**
	 * Preset: the notification is shown and install is requested, there is no broadcast, and arg
	 * is set to -1.
	 */
	public DownloadTaskModel(String taskName, String taskUrl, String fileName) {
		this(taskName, taskUrl, fileName, true, true, false, -1);
	}

	/**
	 * Opposite preset: no notification and no install, broadcast on, and the caller supplies arg.
	 */
	public DownloadTaskModel(String taskName, String taskUrl, String fileName, int arg) {
		this(taskName, taskUrl, fileName, false, false, true, arg);
	}

	/**
	 * notificationId is not a parameter, so it stays 0 until setNotificationId is called.
	 */
	public DownloadTaskModel(String taskName, String taskUrl, String fileName, boolean needShowNotification, boolean needInstall, boolean needBroadcast, int arg) {
		super();
		this.taskName = taskName;
		this.taskUrl = taskUrl;
		this.fileName = fileName;
		this.needShowNotification = needShowNotification;
		this.needInstall = needInstall;
		this.needBroadcast = needBroadcast;
		this.arg = arg;
	}

	/**
	 * notificationId takes part in equality, so two tasks with identical settings compare unequal
	 * once one of them gets a different notification id.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		DownloadTaskModel other = (DownloadTaskModel) obj;
		if (arg != other.arg) return false;
		if (fileName == null) {
			if (other.fileName != null) return false;
		} else if (!fileName.equals(other.fileName)) return false;
		if (needBroadcast != other.needBroadcast) return false;
		if (needInstall != other.needInstall) return false;
		if (needShowNotification != other.needShowNotification) return false;
		if (notificationId != other.notificationId) return false;
		if (taskName == null) {
			if (other.taskName != null) return false;
		} else if (!taskName.equals(other.taskName)) return false;
		if (taskUrl == null) {
			if (other.taskUrl != null) return false;
		} else if (!taskUrl.equals(other.taskUrl)) return false;
		return true;
	}

	public int getArg() {
		return arg;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean getNeedBroadcast() {
		return needBroadcast;
	}

	public boolean getNeedInstall() {
		return needInstall;
	}

	public boolean getNeedShowNotification() {
		return needShowNotification;
	}

	public int getNotificationId() {
		return notificationId;
	}

	public String getTaskName() {
		return taskName;
	}

	public String getTaskUrl() {
		return taskUrl;
	}

	/**
	 * Mixes the same eight fields as equals. Since setNotificationId changes the hash, set it
	 * before putting the task into a hashed collection.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + arg;
		result = prime * result + ((fileName == null) ? 0 : fileName.hashCode());
		result = prime * result + (needBroadcast ? 1231 : 1237);
		result = prime * result + (needInstall ? 1231 : 1237);
		result = prime * result + (needShowNotification ? 1231 : 1237);
		result = prime * result + notificationId;
		result = prime * result + ((taskName == null) ? 0 : taskName.hashCode());
		result = prime * result + ((taskUrl == null) ? 0 : taskUrl.hashCode());
		return result;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	@Override
	public String toString() {
		return "DownloadTaskModel [taskName=" + taskName + ", taskUrl=" + taskUrl + ", fileName=" + fileName + ", arg=" + arg + ", notificationId=" + notificationId + ", needInstall=" + needInstall + ", needBroadcast=" + needBroadcast + ", needShowNotification=" + needShowNotification + "]";
	}
}
