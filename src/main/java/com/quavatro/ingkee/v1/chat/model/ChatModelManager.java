package com.quavatro.ingkee.v1.chat.model;

/**
 * Entry point for the chat models around account changes.
 */
public class ChatModelManager {

    private static final ChatModelManager instance = new ChatModelManager();

    private ChatModelManager() {
    }

    public static ChatModelManager getInstance() {
        return instance;
    }

    /**
     * Reopens the chat store for the account now logged in and fetches its messages again.
     */
    public void reload() {
        ModelLocator.getChatController().resetChat();
    }
}
