/*
 * Serializable holder for upgrade data: an int mode plus desc, version and url strings.
 */
package com.quavatro.ingkee.entity.serviceinfo;

import java.io.Serializable;

public class UpgradeModel implements Serializable{
	public int mode;
	public String desc;
	public String version;
	public String url;	
}
