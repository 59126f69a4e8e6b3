/*
 * Tells Gson to leave out any field whose bare name is in the list, in every class it visits,
 * nested ones included; no class is ever skipped whole.
 */
package com.dallanix.mkcontroller.common;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.util.List;

/**
 * Skips the fields of the given names.
 */
public class FieldNamesExclusionStrategy implements ExclusionStrategy
{
  private final List<String> fields;

  public FieldNamesExclusionStrategy(List<String> fields)
  {
    this.fields = fields;
  }

  @Override
  public boolean shouldSkipField(FieldAttributes f)
  {
    return this.fields.contains(f.getName());
  }

  @Override
  public boolean shouldSkipClass(Class<?> clazz)
  {
    return false;
  }
}
