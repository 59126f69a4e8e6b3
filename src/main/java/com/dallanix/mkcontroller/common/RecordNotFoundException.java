package com.dallanix.mkcontroller.common;

/**
 * A record that was asked for does not exist; ServiceExceptionHelper maps it to NOT_FOUND.
 */
public class RecordNotFoundException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public RecordNotFoundException(String message)
  {
    super(message);
  }
}
