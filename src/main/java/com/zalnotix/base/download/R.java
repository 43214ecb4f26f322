package com.zalnotix.base.download;

public final class R {

  public static final class attr {

    private attr() {}

    public static final int xm_mesure_type = 0x7f040270;

    public static final int xm_surface_type = 0x7f040271;
  }

  public static final class string {

    private string() {}

    public static final int app_name = 0x7f0e0088;

    public static final int zalnotix_http_brkl = 0x7f0e033e;

    public static final int zalnotix_http_brkl_vc = 0x7f0e033f;

    public static final int zalnotix_http_broffline = 0x7f0e0340;
  }

  public static final class styleable {

    private styleable() {}

    public static final int[] XMVideoView = {
            0x7f040270, 0x7f040271};

    public static final int XMVideoView_xm_mesure_type = 0;

    public static final int XMVideoView_xm_surface_type = 1;
  }

  public static final class xml {

    private xml() {}

    public static final int filepaths = 0x7f110000;
  }
}
