/*
 * Queries the connected reader for its serial numbers, status flags and capabilities, then reports
 * them. If autoLinkDevice fails it calls onFailure and stops. Otherwise it asks for device info
 * and then for capability, copies the results onto the shared DeviceManager model, and passes the
 * ID, PSAM number and two flags to onDeviceInfo.
 */
package com.zaltedex.mpos.sdk.device.command.handler;

import android.os.Bundle;

import com.landicorp.mpos.reader.zaltedex.sync.MPosManagerResult;
import com.zaltedex.mpos.sdk.device.DeviceManager;
import com.zaltedex.mpos.sdk.device.command.CommandCallback;
import com.zaltedex.mpos.sdk.modle.DeviceAttribute;
import com.zaltedex.mpos.sdk.modle.DeviceModel;
import com.zaltedex.mpos.sdk.modle.DeviceStatus;
import com.zaltedex.mpos.sdk.utils.Logger2;

/**
 * 获取设备当前状态
 */
public final class DeviceInfoQuery extends AbstractDeviceCommand {

	@Override
	public final void execute(Bundle args, CommandCallback cb) throws Exception {
		Logger2.logDebug(this.logTag, "device queryDeviceInfo");
		if (!autoLinkDevice()) {
			cb.onFailure();
			return;
		}
		String version = this.posManager.getLibVersion();
		Logger2.logDebug(this.logTag, "device queryDeviceInfo version:" + version);
		DeviceModel devi = null;
		DeviceStatus ds = null;
		MPosManagerResult infoRes = this.posManager.getDeviceInfo();
		// devi and ds stay null unless the info call returns 0; devi only carries values to the
		// steps below and is never stored itself.
		if (infoRes.result == 0) {
			devi = new DeviceModel();
			devi.setDeviceID(infoRes.deviceSN);
			devi.setPsamNo(infoRes.pinpadSN);

			ds = new DeviceStatus();
			ds.isElecSignFileFull = infoRes.isElecSignFileFull;
			ds.isKeyDownload = infoRes.isKeyDownload;
			Logger2.logDebug(this.logTag, "QUERY_DEVICE_INFO 中~~~~~~isKeyDownload: " + ds.isKeyDownload);
		}
		
		MPosManagerResult r = this.posManager.getDeviceCapability(60);
		
		// Stays null unless the capability call returns 0 and carries a capability object.
		DeviceAttribute deviceAttribute = null;
		if(r.result == 0 && r != null) {
			if(null!=r.capability) {
				deviceAttribute = new DeviceAttribute();
				deviceAttribute.supportAudio = r.capability.isSupportAudio;
				deviceAttribute.supportBlueTooth = r.capability.isSupportBlueTooth;
				deviceAttribute.supportUSB = r.capability.isSupportUSB;
				deviceAttribute.supportMagCard = r.capability.isSupportMagCard;
				deviceAttribute.supportICCard = r.capability.isSupportICCard;
				deviceAttribute.supportRFCard = r.capability.isSupportRFCard;
				deviceAttribute.supportPrint = r.capability.isSupportPrint;
				deviceAttribute.supportElecSign = r.capability.isSupportElecSign;
			}
		}
		// The shared model is overwritten even when the queries failed, so its IDs, attributes and
		// status become null rather than keeping older values.
		if (DeviceManager.getInstance() != null && DeviceManager.getInstance().getDeviceModel() != null) {
			DeviceModel devi_local = DeviceManager.getInstance().getDeviceModel();
			devi_local.setPsamNo(devi != null ? devi.getPsamNo() : null);
			devi_local.setDeviceID(devi != null ? devi.getDeviceID() : null);

			devi_local.setDeviceAttributes(deviceAttribute);
            devi_local.setDeviceStatus(ds);

        }

		// Missing info is reported as null IDs and false for both flags.
		cb.onDeviceInfo(
				devi == null ? null : devi.getDeviceID(),
				devi == null ? null : devi.getPsamNo(),
				ds == null ? false : ds.isElecSignFileFull,
				ds == null ? false : ds.isKeyDownload);
	}
}
