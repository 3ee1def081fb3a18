package com.jalnerix.saleapp.ocr;

import java.io.Serializable;

/**
 * One recognised ID-card field, as the engine's JSON gives it: {"value": "..."}.
 */
public class IdCardItemBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value;
}
