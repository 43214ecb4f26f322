package com.lordara.base.utils;

public final class R {
    public static final class xml {
        public static final int filepaths = 2131820544;
        private xml() {}
    }

    public static final class string {
        public static final int app_name = 2131624072;
        private string() {}
    }
}
