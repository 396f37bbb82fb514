/*
 * Serializable record of what one device supports: a list of VscAction values and whether it can
 * unlock a smartcard. The record is identified by deviceId alone.
 */
package com.zendavio.iwla.entities;

import com.zendavio.iwla.enums.VscAction;

import java.io.Serializable;
import java.util.ArrayList;

public class DeviceCapabilities implements Serializable{

	private static final long serialVersionUID = -4457665500158280632L;

	private int deviceId;
	private ArrayList<VscAction> supportedVscActions;
	private boolean canUnlockSmartcard;
	
	public DeviceCapabilities() {};
	
	public int getDeviceId() {
		return deviceId;
	}
	public ArrayList<VscAction> getSupportedVscActions() {
		return supportedVscActions;
	}
	
	public boolean isCanUnlockSmartcard() {
		return canUnlockSmartcard;
	}

	@Override
	public int hashCode() {
		// The hash is the id plus 31; for example, deviceId 5 gives 36. This matches equals, which
		// compares only deviceId, so the action list and the smartcard flag never affect identity.
		return deviceId + 31;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DeviceCapabilities other = (DeviceCapabilities) obj;
		if (deviceId != other.deviceId)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "DeviceCapabilities [deviceId=" + deviceId
				+ ", supportedVscActions=" + supportedVscActions
				+ ", canUnlockSmartcard=" + canUnlockSmartcard + "]";
	}
	
	
	
}
