package com.b;

/**
 * Stand-in for PRDownloader's configuration (the library is not served here), under the
 * obfuscated names the app calls: aYh() makes a builder, nt/nu set the read and connect timeouts
 * in milliseconds, aYi() builds.
 */
public class h {
    final int readTimeout;
    final int connectTimeout;

    private h(int readTimeout, int connectTimeout) {
        this.readTimeout = readTimeout;
        this.connectTimeout = connectTimeout;
    }

    public static Builder aYh() {
        return new Builder();
    }

    public static class Builder {
        private int readTimeout = 20_000;
        private int connectTimeout = 20_000;

        public Builder nt(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder nu(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public h aYi() {
            return new h(readTimeout, connectTimeout);
        }
    }
}
