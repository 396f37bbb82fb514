/*
 * Converts java.util.Date to and from JSON text through Joda's LocalDateTime, so the text holds
 * the device's local wall-clock time and no zone. The same format is reused for URL parameters, so
 * JSON and URLs share one text form.
 */
package com.zendavio.iwla.tools;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.joda.time.LocalDateTime;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Writes and reads a Date as local time without offset, e.g. "2015-03-02T10:00:00". Reading also
 * accepts fractional seconds.
 */
public class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

	/**
	 * The pattern has no fraction and no offset, so milliseconds are dropped on writing.
	 */
	private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

	/**
	 * The text of a Date in JSON and in URL parameters.
	 */
	public static String format(Date date) {
		return new LocalDateTime(date).toString(PATTERN);
	}

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(format(src));
	}

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		// LocalDateTime.parse reads the ISO local form and toDate places it in the default time
		// zone, so a round trip keeps the wall-clock time but not the milliseconds.
		return LocalDateTime.parse(json.getAsString()).toDate();
	}

}
