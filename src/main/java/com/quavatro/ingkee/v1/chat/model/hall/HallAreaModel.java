/*
 * Area entry for the hall, read by Gson from the name, num and zip keys; HallManagerImpl orders
 * its area list by zip.
 */
package com.quavatro.ingkee.v1.chat.model.hall;

import com.google.gson.annotations.SerializedName;

public class HallAreaModel {
    
    @SerializedName("name")
    public String name;
    
    @SerializedName("num")
    public int num;
    
    @SerializedName("zip")
    public int zip;
    
    /**
     * Not annotated; HallManagerImpl sets it true on the area it moves to the front and false on
     * areas whose zip does not match.
     */
    public boolean isChoice = false;

    @Override
    public String toString() {
        return "HallAreaModel [name=" + name + ", " +
                "num=" + num + ", zip=" + zip + ", isChoice=" + isChoice + "]";
    }
    
    
}
