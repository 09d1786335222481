package io.dcloud.uni_modules.aliyunRtcCohost;

/** Application class holding resources. */
public final class R {
  private R() {}
}
