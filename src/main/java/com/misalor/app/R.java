package com.misalor.app;

/** Application class holding resources. */
public final class R {
  private R() {}

  public static final class drawable {
    public static int icon = 2131165489;
    public static int splash = 2131165794;
    public static int splash_for_android11 = 2131165795;
    private drawable() {}
  }

  public static final class string {
    public static int app_name = 2131820572;
    private string() {}
  }

  public static final class style {
    public static int DCloudActivityTheme = 2131886377;
    public static int DCloudActivityWithSPlashTheme = 2131886378;
    public static int DCloudSplashTheme = 2131886379;
    public static int DCloudTranslucentTheme = 2131886382;
    private style() {}
  }
}
