package com.zaltedex.mpos.sdk.modle;

import java.io.Serializable;

/**
 * Base of the SDK's data models.
 */
public class BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
}
