package com.landicorp.mpos.reader.model;

/**
 * The data object lists of the EMV kernel that configDOL sets and getDOLData reads; sent as the
 * ordinal.
 */
public enum DOLType {
	ONLINE_DOL, CONFIRM_DOL, REVERSAL_DOL
}
