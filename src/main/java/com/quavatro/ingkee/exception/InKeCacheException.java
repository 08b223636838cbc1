/*
 * Checked exception for cache failures, built on InKeException with the same three constructor
 * forms; getMessage only defers to the parent.
 */
package com.quavatro.ingkee.exception;

public class InKeCacheException
  extends InKeException
{
  public InKeCacheException(String detailMessage)
  {
    super(detailMessage);
  }
  
  public InKeCacheException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }
  
  public InKeCacheException(Throwable throwable) {
    super(throwable);
  }
  
  @Override
  public String getMessage()
  {
    return super.getMessage();
  }
}
