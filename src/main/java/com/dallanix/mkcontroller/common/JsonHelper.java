/*
 * Central JSON conversion built on two shared Gson instances with the same adapters and date
 * format. gson pretty-prints output, while gsonStore writes compact output. Conversions between
 * objects, maps and types work by serializing to a JSON string with gsonStore and parsing it back
 * into the target type. A String input is treated as JSON text that is already serialized.
 */
package com.dallanix.mkcontroller.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class JsonHelper
{
  public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
  public static final String DEFAULT_DATE_ONLY_FORMAT = "yyyy-MM-dd";
  /**
   * Unlike DEFAULT_DATE_FORMAT, which writes a literal Z, this pattern's Z is a zone offset field.
   */
  public static final String OPTIONAL_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

  /**
   * The parser is fixed to UTC, so it matches the literal Z in DEFAULT_DATE_FORMAT.
   */
  public static final DateTimeFormatter DATE_FORMAT_PARSER = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZoneUTC();

  private static final Gson gson = new GsonBuilder()
          .registerTypeAdapter(Object.class, new DefaultDeserializer())
          .registerTypeAdapter(java.util.Date.class, new UTCDateAdapter())
          .registerTypeAdapter(Double.class, new DoublePrimitiveAdapter())
          .setDateFormat(DEFAULT_DATE_FORMAT).disableHtmlEscaping().setPrettyPrinting()
          .create();

  private static final Gson gsonStore = new GsonBuilder()
          .registerTypeAdapter(Object.class, new DefaultDeserializer())
          .registerTypeAdapter(java.util.Date.class, new UTCDateAdapter())
          .registerTypeAdapter(Double.class, new DoublePrimitiveAdapter())
          .setDateFormat(DEFAULT_DATE_FORMAT)
          .disableHtmlEscaping()
          .create();

  public static final Type _obj_map_type = new TypeToken<LinkedHashMap<String, Object>>() {
  }.getType();
  public static final Type _long_map_type = new TypeToken<LinkedHashMap<String, Long>>() {
  }.getType();
  public static final Type _int_map_type = new TypeToken<LinkedHashMap<String, Integer>>() {
  }.getType();
  public static final Type _list_obj_map_type = new TypeToken<List<LinkedHashMap<String, Object>>>() {
  }.getType();
  public static final Type _list_int_map_type = new TypeToken<List<LinkedHashMap<String, Integer>>>() {
  }.getType();
  public static final Type _string_map_type = new TypeToken<LinkedHashMap<String, String>>() {
  }.getType();

  /**
   * Builds a new Gson on every call with the given exclusion strategy. The output is compact and,
   * unlike the shared instances, keeps Gson's default HTML escaping.
   */
  public static String toJsonIgnoreFields(Object src, List<String> fields)
  {
    Gson gsonLocal = new GsonBuilder().addSerializationExclusionStrategy(new FieldNamesExclusionStrategy(fields))
            .registerTypeAdapter(Object.class, new DefaultDeserializer())
            .registerTypeAdapter(java.util.Date.class, new UTCDateAdapter())
            .registerTypeAdapter(Double.class, new DoublePrimitiveAdapter())
            .setDateFormat(DEFAULT_DATE_FORMAT).create();
    return gsonLocal.toJson(src);
  }

  public static String toJson(Object src)
  {
    // A String is first parsed as a JSON object and re-serialized, so the result is reformatted
    // JSON rather than a quoted string. The string must therefore hold a JSON object.
    if (src instanceof String) {
      src = toMap(src);
    }

    return gson.toJson(src);
  }

  public static String toJsonStore(Object src)
  {
    if (src instanceof String) {
      src = toMap(src);
    }

    return gsonStore.toJson(src);
  }

  public static <T> T fromJson(String json, Type type) {
    // A null input returns null without calling Gson. Other input is parsed with the
    // pretty-printing instance, which reads the same way as gsonStore.
    if (json == null) return null;

    return gson.fromJson(json, type);
  }

  public static Map<String, Object> toMap(Object src)
  {
    String json = (src instanceof String) ? (String)src : gsonStore.toJson(src);

    return gsonStore.fromJson(json, _obj_map_type);
  }

  public static List<Map<String, Object>> toMapList(Object src)
  {
    String json = (src instanceof String) ? (String)src : gsonStore.toJson(src);

    return gsonStore.fromJson(json, _list_obj_map_type);
  }

  public static <T> T toType(Object src, Type type)
  {
    String json = (src instanceof String) ? (String)src : gsonStore.toJson(src);

    return gsonStore.fromJson(json, type);
  }

  /**
   * Unlike toType, this always serializes src first, so a String argument becomes a JSON string
   * literal before parsing.
   */
  public static <T> T toMap(Object src, Type type)
  {
    String tStr = gsonStore.toJson(src);
    return gsonStore.fromJson(tStr, type);
  }

  public static String toOneLine(String json)
  {
    // Parsing into a map and writing it back with the compact gsonStore strips the indentation and
    // line breaks.
    Map m = fromJson(json, _obj_map_type);

    return toJsonStore(m);
  }
}
