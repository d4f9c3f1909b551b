// Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): one local
// account, made on first use, signs in; dialogs complete at once and answer through the
// activity result, as the SDK does.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class GameRequestContent {

    public enum Filters {
        APP_USERS, APP_NON_USERS
    }

    private final String title;
    private final String message;
    private final List<String> recipients;
    private final Filters filters;

    private GameRequestContent(Builder b) {
        title = b.title;
        message = b.message;
        recipients = b.recipients == null ? new ArrayList<>() : new ArrayList<>(b.recipients);
        filters = b.filters;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public Filters getFilters() {
        return filters;
    }

    public static class Builder {
        String title;
        String message;
        List<String> recipients;
        Filters filters;

        public Builder setTitle(String t) {
            title = t;
            return this;
        }

        public Builder setMessage(String m) {
            message = m;
            return this;
        }

        public Builder setRecipients(List<String> r) {
            recipients = r;
            return this;
        }

        public Builder setFilters(Filters f) {
            filters = f;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
