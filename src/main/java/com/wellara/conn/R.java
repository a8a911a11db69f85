package com.wellara.conn;

public final class R {

    public final static class string {
        public static final int app_name = 2131755050;

        public string() {
        }
    }
}
