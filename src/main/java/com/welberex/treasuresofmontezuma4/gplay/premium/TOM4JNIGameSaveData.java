/*
 * Holds a snapshot name and its bytes for the save task.
 */
package com.welberex.treasuresofmontezuma4.gplay.premium;

public class TOM4JNIGameSaveData {

    public String name;
    public byte[] data = null;
}
