/*
 * Holds the service URL table that ServiceInfoLoader fills from server entries and that lookups
 * read through a ConfigUrl's key.
 */
package com.quavatro.ingkee.config;

import java.util.HashMap;

public class ConfigStore {
	private static ConfigStore instance = null;
	private HashMap<String, String> urlMap = new HashMap<String, String>();
	private ConfigStore(){
		
	}
	
	private static class ConfigStoreHolder {
		private final static ConfigStore instance = new ConfigStore();
	}
	
	/**
	 * instance is never assigned, so the holder class always supplies the one object, created on
	 * the first call.
	 */
	public static ConfigStore getInstance() {
		if( instance == null ) {
			return ConfigStoreHolder.instance;
		} else {
			return instance;
		}
	}
	
	/**
	 * Returns "" for a null key, but null for a key that has no entry.
	 */
	public String getUrl( ConfigUrl key ) {
		String url = "";
		if( urlMap == null || key == null ) {
			return url;
		}
		url = urlMap.get( key.getKey() );
		return url;
	}
	
	public void put( String key, String url ) {
		if( urlMap != null ) {
			urlMap.put( key, url );
		}
	}
	
	public void clear() {
		if( urlMap != null ) {
			urlMap.clear();
		}
	}
	
}
