/*
 * Pairs the role strings "1" and "2" with their head icon drawables.
 */
package com.zaltedex.mpos.sdk.enums;

import com.zaltedex.mpos.sdk.R;

public enum UserEnum {
	ADMIN("1", R.drawable.sdk_head_admin), OPERATOR("2", R.drawable.sdk_head_operator);
	
	String role;
	
	int iconRes;
	
	private UserEnum(String role0, int iconRes0) {
		this.role=role0;
		this.iconRes=iconRes0;
	}
	
	/**
	 * Any other role, including null, gets the admin icon, since equals on a role string returns
	 * false for null.
	 */
	public static int getUserIcon(String role0) {
		int iconRes0= R.drawable.sdk_head_admin;
		if (UserEnum.ADMIN.getRole().equals(role0)) {
			iconRes0=UserEnum.ADMIN.getIconRes();
		} else if (UserEnum.OPERATOR.getRole().equals(role0)) {
			iconRes0=UserEnum.OPERATOR.getIconRes();
		}
		return iconRes0;
	}

	public String getRole() {
		return role;
	}

	public int getIconRes() {
		return iconRes;
	}
	
	
}
