/*
 * Converts UTCDate to JSON as an instant written in UTC and back. Unlike DateTypeAdapter, no local
 * wall-clock time is involved.
 */
package com.zendavio.iwla.tools;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.zendavio.iwla.entities.UTCDate;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;

import java.lang.reflect.Type;

/**
 * Writes a UTCDate in UTC, e.g. "2015-03-02T09:00:00Z", and reads it back as a UTCDate. Reading
 * also accepts fractional seconds and other offsets; text without offset counts as UTC.
 */
public class UTCDateTypeAdapter implements JsonSerializer<UTCDate>, JsonDeserializer<UTCDate> {

	/**
	 * The 'Z' is a quoted literal, correct only because serialize always formats in
	 * DateTimeZone.UTC; milliseconds are dropped.
	 */
	private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	@Override
	public JsonElement serialize(UTCDate src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(new DateTime(src, DateTimeZone.UTC).toString(PATTERN));
	}

	@Override
	public UTCDate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		UTCDate date = new UTCDate();
		// dateTimeParser accepts ISO date-times with an optional fraction and offset. withZoneUTC
		// only supplies the zone for text that lacks one, so "...T10:00:00+01:00" and
		// "...T09:00:00" give the same millis.
		date.setTime(ISODateTimeFormat.dateTimeParser().withZoneUTC().parseMillis(json.getAsString()));
		return date;
	}

}
