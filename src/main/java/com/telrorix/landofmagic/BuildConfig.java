package com.telrorix.landofmagic;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
