package androidx.wear.tiles.material;

public final class R {
  private R() {}

  public static final class drawable {
    public static int avatar = 0x7f08008e;

    public static int tile_icon = 0x7f0800ff;

    private drawable() {}
  }
}
