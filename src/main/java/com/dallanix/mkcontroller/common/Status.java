/*
 * Pairs each status with its HTTP code; CommonTest expects 404 for a not-found cause, 500
 * otherwise.
 */
package com.dallanix.mkcontroller.common;

/**
 * HTTP statuses that ServiceExceptionHelper reports.
 */
public enum Status
{
  NOT_FOUND(404),
  INTERNAL_SERVER_ERROR(500);

  private final int statusCode;

  private Status(int statusCode)
  {
    this.statusCode = statusCode;
  }

  public int getStatusCode()
  {
    return this.statusCode;
  }
}
