package com.teltador.zdbxd.mi;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
