package androidx.wear.watchface.complications;

public final class R {
  private R() {}

  public static final class attr {
    public static int bottom = 0x7f04004f;

    public static int center_x = 0x7f04005f;

    public static int center_y = 0x7f040060;

    public static int complicationType = 0x7f04007e;

    public static int left = 0x7f0400f1;

    public static int marginBottom = 0x7f040104;

    public static int marginLeft = 0x7f040105;

    public static int marginRight = 0x7f040106;

    public static int marginTop = 0x7f040107;

    public static int right = 0x7f040152;

    public static int size_x = 0x7f040169;

    public static int size_y = 0x7f04016a;

    public static int top = 0x7f0401b6;

    private attr() {}
  }

  public static final class styleable {
    /**
     * Includes the following declarations:
     *
     * <ul>
     *   <li>{@link androidx.wear.watchface.complications.R.attr#bottom bottom}
     *   <li>{@link androidx.wear.watchface.complications.R.attr#center_x center_x}
     *   <li>{@link androidx.wear.watchface.complications.R.attr#center_y center_y}
     *   <li>{@link androidx.wear.watchface.complications.R.attr#complicationType complicationType}
     *   <li>{@link androidx.wear.watchface.complications.R.attr#left left}
     *   <li>{@link androidx.wear.watchface.complications.R.attr#marginBottom marginBottom}
     *   <li>{@link androidx.wear.watchface.complications.R.attr#marginLeft marginLeft}
     *   <li>{@link androidx.wear.watchface.complications.R.attr#marginRight marginRight}
     *   <li>{@link androidx.wear.watchface.complications.R.attr#marginTop marginTop}
     *   <li>{@link androidx.wear.watchface.complications.R.attr#right right}
     *   <li>{@link androidx.wear.watchface.complications.R.attr#size_x size_x}
     *   <li>{@link androidx.wear.watchface.complications.R.attr#size_y size_y}
     *   <li>{@link androidx.wear.watchface.complications.R.attr#top top}
     * </ul>
     */
    public static int[] ComplicationSlotBounds = {
      0x7f04004f, 0x7f04005f, 0x7f040060, 0x7f04007e, 0x7f0400f1, 0x7f040104, 0x7f040105,
      0x7f040106, 0x7f040107, 0x7f040152, 0x7f040169, 0x7f04016a, 0x7f0401b6
    };

    public static int ComplicationSlotBounds_bottom = 0;

    public static int ComplicationSlotBounds_center_x = 0x00000001;

    public static int ComplicationSlotBounds_center_y = 0x00000002;

    public static int ComplicationSlotBounds_complicationType = 0x00000003;

    public static int ComplicationSlotBounds_left = 0x00000004;

    public static int ComplicationSlotBounds_marginBottom = 0x00000005;

    public static int ComplicationSlotBounds_marginLeft = 0x00000006;

    public static int ComplicationSlotBounds_marginRight = 0x00000007;

    public static int ComplicationSlotBounds_marginTop = 0x00000008;

    public static int ComplicationSlotBounds_right = 0x00000009;

    public static int ComplicationSlotBounds_size_x = 0x0000000a;

    public static int ComplicationSlotBounds_size_y = 0x0000000b;

    public static int ComplicationSlotBounds_top = 0x0000000c;

    private styleable() {}
  }
}
