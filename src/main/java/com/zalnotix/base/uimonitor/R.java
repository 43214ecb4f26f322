package com.zalnotix.base.uimonitor;

public final class R {
    public static final class xml {
        private xml() {
        }

        public static final int filepaths = 2131820544;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131624072;
    }
}
