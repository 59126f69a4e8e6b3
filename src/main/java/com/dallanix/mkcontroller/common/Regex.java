/*
 * Fixed set of regular expressions, each compiled once when the enum loads. get looks up a
 * constant by its exact pattern text and returns null for unknown patterns.
 */
package com.dallanix.mkcontroller.common;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum Regex
{
  NONE(""), 
  ALPHANUMERIC("^[a-zA-Z0-9]*$"), 
  ALPHANUMERIC_UNDERSCORE("^[a-zA-Z0-9_]*$"), 
  RULE_FUNCTION_VARIABLE("^@[a-zA-Z0-9_]*$"), 
  /**
   * Every pattern is anchored with ^ and $, so the find call in matched tests the whole string.
   * For example, "ab_1" fails ALPHANUMERIC but passes ALPHANUMERIC_UNDERSCORE. The * patterns also
   * accept an empty string.
   */
  EMAIL("^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+$");

  private String pattern;
  private Pattern compiledPattern;
  private static final Map<String, Regex> lookup = new LinkedHashMap<>();

  static
  {
    for (Regex s : EnumSet.allOf(Regex.class))
      lookup.put(s.value(), s);
  }

  public static Regex get(String pattern)
  {
    return lookup.get(pattern);
  }

  private Regex(String pattern)
  {
    this.pattern = pattern;
    this.compiledPattern = Pattern.compile(pattern);
  }

  public String value() {
    return this.pattern;
  }

  public Matcher matcher(String searchString) {
    return this.compiledPattern.matcher(searchString);
  }

  public boolean matched(String searchString) {
    return this.compiledPattern.matcher(searchString).find();
  }
}
