/*
 * Contract for a chat socket connection: give it a server list, start it, join a room, send JSON
 * messages with or without an acknowledgement, then leave the room, stop and check whether it is
 * online.
 */
package com.quavatro.ingkee.v1.socket;

import com.quavatro.infrastructure.socketio.http.socketio.Acknowledge;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract interface ChatConnection {

	public abstract void start();

	public abstract void join(String liveId,String from);

	public abstract void setServers(ArrayList list);
		

	public abstract void send(JSONObject json);

	public abstract void sendWithAck(JSONObject json, Acknowledge callback);

	public abstract void stop();

	public abstract boolean isOnline();

	public abstract void leaveRoom(); 
}
