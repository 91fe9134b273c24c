package com.b;

/** Stand-in for PRDownloader's Error: why a download failed. */
public class a {
    private final String message;

    public a(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
