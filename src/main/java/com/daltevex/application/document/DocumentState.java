package com.daltevex.application.document;

/* Where a document comes from */
public class DocumentState {
    private final String url;

    public DocumentState(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /* The last part of the url */
    public String getName() {
        // Without a slash the whole url is the name; "file:/d/a.csv" gives "a.csv".
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
