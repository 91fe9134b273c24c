package com.freshchat.consumer.sdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for Freshchat's FAQ options (the SDK is not served here): keeps what was asked for.
 */
public class FaqOptions {

    public enum FilterType { ARTICLE, CATEGORY }

    private final List<String> tags = new ArrayList<>();
    private boolean contactUsOnAppBar, contactUsOnFaqScreens, contactUsOnFaqNotHelpful;

    public FaqOptions showContactUsOnAppBar(boolean show) {
        contactUsOnAppBar = show;
        return this;
    }

    public FaqOptions showContactUsOnFaqScreens(boolean show) {
        contactUsOnFaqScreens = show;
        return this;
    }

    public FaqOptions showContactUsOnFaqNotHelpful(boolean show) {
        contactUsOnFaqNotHelpful = show;
        return this;
    }

    public FaqOptions filterByTags(Collection<String> tags, String title, FilterType type) {
        // Title and type are dropped, unlike Freshchat's FaqOptions, which keeps both.
        this.tags.addAll(tags);
        return this;
    }
}
