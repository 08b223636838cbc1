/*
 * Holds one public, mutable String value that is set in the constructor.
 */
package com.quavatro.ingkee.v1.chat.ui.room.bean;

public class TextHolder {
    public String value;
    
    public TextHolder(String value) {
        this.value = value;
    }
}
