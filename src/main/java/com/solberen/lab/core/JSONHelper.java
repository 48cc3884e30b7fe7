package com.solberen.lab.core;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {
	/**
	 * The object's public fields as one JSON object, named as declared. A null field is
	 * written as JSON null, so every key is present.
	 */
	public static String toJSON(Object object)
	{
		JSONObject json = new JSONObject();
		try {
			for (Field field : object.getClass().getFields()) {
				Object value = field.get(object);
				json.put(field.getName(), value == null ? JSONObject.NULL : value);
			}
		} catch (IllegalAccessException | JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return json.toString();
	}
}
