/*
 * Converts a Date to and from a JSON string through JsonHelper.DATE_FORMAT_PARSER, by way of epoch
 * milliseconds both ways, so a value round-trips to the millisecond: CommonTest writes new
 * Date(1500) as "1970-01-01T00:00:01.500Z" and reads it back equal.
 */
package com.dallanix.mkcontroller.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Writes and reads a Date in JsonHelper.DATE_FORMAT_PARSER's form, in UTC.
 */
public class UTCDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date>
{
  @Override
  public JsonElement serialize(Date src, Type type, JsonSerializationContext context)
  {
    return new JsonPrimitive(JsonHelper.DATE_FORMAT_PARSER.print(src.getTime()));
  }

  @Override
  public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context)
  {
    return new Date(JsonHelper.DATE_FORMAT_PARSER.parseMillis(json.getAsString()));
  }
}
