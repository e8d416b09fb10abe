/*
 * A bean with a remote id and the message-size and target-count limits of one alias, which
 * SmsMmmOffloader.sendSms reads and compares.
 */
package com.ibm.mds.comm;

/**
 * The limits of one network alias.
 */
public class NetworkConfigInfo {
	private String remoteID;
	private Integer maxMessageSize;
	private Integer maxTargetsSize;

	public String getRemoteID() {
		return remoteID;
	}

	public void setRemoteID(String remoteID) {
		this.remoteID = remoteID;
	}

	public Integer getMaxMessageSize() {
		return maxMessageSize;
	}

	public void setMaxMessageSize(Integer maxMessageSize) {
		this.maxMessageSize = maxMessageSize;
	}

	public Integer getMaxTargetsSize() {
		return maxTargetsSize;
	}

	public void setMaxTargetsSize(Integer maxTargetsSize) {
		this.maxTargetsSize = maxTargetsSize;
	}
}
