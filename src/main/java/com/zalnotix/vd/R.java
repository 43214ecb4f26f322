package com.zalnotix.vd;

public final class R {

    public static final class id {
        public static final int begin_play = 2131296313;
        public static final int play_msg = 2131296774;
        public static final int degree_item = 2131296398;
        public static final int activity_main = 2131296290;
        public static final int check_box = 2131296367;
        public static final int buffer_msg = 2131296322;
        public static final int tv_error = 2131296990;
        public static final int name_item = 2131296679;
        public static final int position_msg = 2131296788;
        public static final int container = 2131296378;
        private id() {
        }

        public static final int buffered_msg = 2131296323;
        public static final int stage_msg = 2131296904;
        public static final int config_msg = 2131296377;
        public static final int play_msg2 = 2131296775;
        /**
         * hostItem
         */
        public static final int host_item = 2131296547;
        public static final int host_rate = 2131296549;
        public static final int host_state = 2131296550;
        public static final int host_downloaded = 2131296546;
        public static final int host_name = 2131296548;
        public static final int cost_item = 2131296388;
        public static final int ll_msg = 2131296647;
        public static final int size_item = 2131296877;
        public static final int ts_download_duration = 2131296972;
        /**
         * tsItem
         */
        public static final int ts_layout = 2131296974;
        public static final int ts_downloaded = 2131296973;
        public static final int ts_size = 2131296976;
        public static final int ts_name = 2131296975;

    }

    public static final class string {
        public static final int zalnotix_http_brkl = 2131624766;
        public static final int app_name = 2131624072;
        public static final int zalnotix_http_brkl_vc = 2131624767;
        public static final int zalnotix_http_broffline = 2131624768;

        private string() {
        }
    }

    public static final class layout {
        /**
         * hostItem
         */
        public static final int item_host = 2131493028;
        public static final int item_ts = 2131493030;

        /**
         * 面板 VIEW 布局
         */
        public static final int debug_dialog_play = 2131492968;

        private layout() {
        }
    }

    public static final class xml {
        public static final int filepaths = 2131820544;

        private xml() {
        }
    }

    public static final class dimen {
        public static final int ts_width = 2131165543;
        public static final int ts_height = 2131165542;

        private dimen() {
        }
    }

    public static final class color {
        /**
         * 弹窗背景
         */
        public static final int dialog_bg = 2131099736;

        private color() {
        }
    }

    public static final class style {
        public static final int DialogStyle = 2131689674;

        private style() {
        }
    }

    public static final class attr {
        public static final int xm_mesure_type = 2130969200;
        public static final int xm_surface_type = 2130969201;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int[] XMVideoView = {R.attr.xm_mesure_type, R.attr.xm_surface_type};
        public static final int XMVideoView_xm_mesure_type = 0;
        public static final int XMVideoView_xm_surface_type = 1;

        private styleable() {
        }
    }
}
