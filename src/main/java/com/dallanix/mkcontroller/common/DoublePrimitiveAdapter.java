package com.dallanix.mkcontroller.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a whole Double as a whole number (5.0 as 5), as DefaultDeserializer reads it back.
 */
public class DoublePrimitiveAdapter implements JsonSerializer<Double>
{
  @Override
  public JsonElement serialize(Double src, Type type, JsonSerializationContext context)
  {
    if (src == Math.rint(src) && !src.isInfinite()) {
      return new JsonPrimitive(src.longValue());
    }
    return new JsonPrimitive(src);
  }
}
