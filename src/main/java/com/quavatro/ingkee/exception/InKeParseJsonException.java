/*
 * Checked exception for JSON parsing failures, a subclass of InKeException whose three
 * constructors forward message and cause unchanged; getMessage adds nothing.
 */
package com.quavatro.ingkee.exception;

public class InKeParseJsonException
 extends InKeException
{
  public InKeParseJsonException(String detailMessage)
  {
    super(detailMessage);
  }
  
  public InKeParseJsonException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }
  
  public InKeParseJsonException(Throwable throwable) {
    super(throwable);
  }
  
  @Override
  public String getMessage()
  {
    return super.getMessage();
  }
}
