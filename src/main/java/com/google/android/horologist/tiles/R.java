package com.google.android.horologist.tiles;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int ic_nordic = 2131230927;
  }
}
