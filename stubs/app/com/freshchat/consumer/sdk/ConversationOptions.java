package com.freshchat.consumer.sdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for Freshchat's conversation filter (the SDK is not served here): keeps the tags and
 * title asked for.
 */
public class ConversationOptions {

    private final List<String> tags = new ArrayList<>();
    private String title;

    public ConversationOptions filterByTags(Collection<String> tags, String title) {
        this.tags.addAll(tags);
        this.title = title;
        return this;
    }
}
