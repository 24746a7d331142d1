package org.ksoap2.serialization;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for ksoap2's SoapObject: the called method, with its parameters in order.
 */
public class SoapObject {
	final String namespace;
	final String name;
	final List<Map.Entry<String, Object>> properties = new ArrayList<>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		properties.add(new AbstractMap.SimpleEntry<>(name, value));
		return this;
	}
}
