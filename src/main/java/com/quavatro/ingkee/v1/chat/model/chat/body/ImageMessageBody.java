/*
 * A message body type that adds nothing to the inherited id and type fields.
 */
package com.quavatro.ingkee.v1.chat.model.chat.body;

public class ImageMessageBody extends MessageBody{

}
