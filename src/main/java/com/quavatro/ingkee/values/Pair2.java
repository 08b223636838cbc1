/*
 * Plain holder pairing an int code with a message string.
 */
package com.quavatro.ingkee.values;

public class Pair2 {

	public int code;
	public String message;

}
