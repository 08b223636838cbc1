/*
 * Event carrying a topic name; TopicHomeView receives it on the main thread and switches to that
 * topic.
 */
package com.quavatro.ingkee.v1.chat.ui.topic;

public class TopicEvent {
	private String name;

	public TopicEvent(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
