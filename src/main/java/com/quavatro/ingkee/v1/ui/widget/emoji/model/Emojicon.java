package com.quavatro.ingkee.v1.ui.widget.emoji.model;

/**
 * One emoji of the emoji panel, kept as the text it inserts. An entry with isDelete set is the
 * panel's delete key and has no text.
 */
public class Emojicon {

    public boolean isDelete;
    private String emoji;

    public static Emojicon fromCodePoint(int codePoint) {
        Emojicon emojicon = new Emojicon();
        emojicon.emoji = new String(Character.toChars(codePoint));
        return emojicon;
    }

    public static Emojicon fromChar(char ch) {
        Emojicon emojicon = new Emojicon();
        emojicon.emoji = Character.toString(ch);
        return emojicon;
    }

    public String getEmoji() {
        return emoji;
    }
}
