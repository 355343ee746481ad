package com.taldatec.szr.lk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
