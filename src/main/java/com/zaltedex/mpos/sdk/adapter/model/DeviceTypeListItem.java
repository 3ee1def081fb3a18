package com.zaltedex.mpos.sdk.adapter.model;

import android.content.Context;

import com.zaltedex.mpos.sdk.enums.DeviceTypeEnum;
import com.zaltedex.mpos.sdk.utils.ResourceUtils;

/**
 * pos类型列表项
 */
public class DeviceTypeListItem extends BaseListItem<DeviceTypeEnum> {

	Context mCxt;

	public DeviceTypeListItem(Context ctx, DeviceTypeEnum data) {
		mCxt = ctx;

		// With null data only the context is stored, and icon and title stay unassigned.
		if (data == null) {
			return;
		}
		this.data = data;

		if (DeviceTypeEnum.I.equals(this.data)) {
			icoId = ResourceUtils.getDrawableId(mCxt, "sdk_pos_1");
		} else if (DeviceTypeEnum.II.equals(this.data)) {
			icoId = ResourceUtils.getDrawableId(mCxt, "sdk_pos_2");
		} else if (DeviceTypeEnum.III.equals(this.data)) {
			icoId = ResourceUtils.getDrawableId(mCxt, "sdk_pos_3");
		} else if (DeviceTypeEnum.IV.equals(this.data)) {
			icoId = ResourceUtils.getDrawableId(mCxt, "sdk_pos_4");
		} else if (DeviceTypeEnum.V.equals(this.data)) {
			icoId = ResourceUtils.getDrawableId(mCxt, "sdk_pos_5");
		} else if (DeviceTypeEnum.VI.equals(this.data)) {
			icoId = ResourceUtils.getDrawableId(mCxt, "sdk_pos_6");
		}
		title = this.data.getDesc();
	}
}
