package com.quavatro.ingkee.v1.chat.model.black;

import com.google.gson.a.c;

public class BlackStateItem {
    @c(a = "stat")
    public String stat;
}
