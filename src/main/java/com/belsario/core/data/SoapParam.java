package com.belsario.core.data;

/**
 * One request parameter: the element name and its value.
 */
public class SoapParam {
	private final String key;
	private final String value;

	public SoapParam(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
