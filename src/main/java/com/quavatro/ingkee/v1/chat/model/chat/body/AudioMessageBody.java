/*
 * A message body type that adds nothing to the id and type it inherits.
 */
package com.quavatro.ingkee.v1.chat.model.chat.body;

public class AudioMessageBody extends MessageBody{
}
