package androidx.wear.tiles.renderer;

public final class R {
  private R() {}

  public static final class attr {
    public static int anchorAngleDegrees = 0x7f040031;

    public static int anchorPosition = 0x7f040032;

    public static int clockwise = 0x7f04006b;

    public static int color = 0x7f040070;

    public static int sweepAngleDegrees = 0x7f040181;

    public static int thickness = 0x7f040198;

    public static int tilesBodyFont = 0x7f04019f;

    public static int tilesBoldFont = 0x7f0401a0;

    public static int tilesFallbackTextAppearance = 0x7f0401a1;

    public static int tilesMediumFont = 0x7f0401a2;

    public static int tilesNormalFont = 0x7f0401a3;

    public static int tilesTitleFont = 0x7f0401a4;

    private attr() {}
  }

  public static final class id {
    public static int center = 0x7f0a0053;

    public static int end = 0x7f0a0068;

    public static int start = 0x7f0a00c0;

    private id() {}
  }

  public static final class style {
    public static int TilesBaseFont = 0x7f120145;

    public static int TilesBaseTheme = 0x7f120146;

    public static int TilesFallbackTextAppearance = 0x7f120147;

    private style() {}
  }

  public static final class styleable {
    public static int TextAppearance_android_fontFamily = 0x0000000a;

    public static int TextAppearance_android_fontFeatureSettings = 0x0000000c;

    public static int TextAppearance_android_fontVariationSettings = 0x0000000d;

    public static int TextAppearance_android_letterSpacing = 0x0000000b;

    public static int TextAppearance_android_shadowColor = 0x00000006;

    public static int TextAppearance_android_shadowDx = 0x00000007;

    public static int TextAppearance_android_shadowDy = 0x00000008;

    public static int TextAppearance_android_shadowRadius = 0x00000009;

    public static int TextAppearance_android_textColor = 0x00000003;

    public static int TextAppearance_android_textColorHint = 0x00000004;

    public static int TextAppearance_android_textColorLink = 0x00000005;

    public static int TextAppearance_android_textFontWeight = 0x0000000e;

    public static int TextAppearance_android_textSize = 0;

    public static int TextAppearance_android_textStyle = 0x00000002;

    public static int TextAppearance_android_typeface = 0x00000001;

    public static int TextAppearance_fontFamily = 0x0000000f;

    public static int TextAppearance_fontVariationSettings = 0x00000010;

    public static int TextAppearance_textAllCaps = 0x00000011;

    public static int TextAppearance_textLocale = 0x00000012;

    public static int TextViewAppearance_android_textAppearance = 0;

    public static int TilesFontSet_tilesBoldFont = 0x00000000;

    public static int TilesFontSet_tilesMediumFont = 0x00000001;

    public static int TilesFontSet_tilesNormalFont = 0x00000002;

    public static int TilesTheme_tilesBodyFont = 0x00000000;

    public static int TilesTheme_tilesFallbackTextAppearance = 0x00000001;

    public static int TilesTheme_tilesTitleFont = 0x00000002;

    public static int WearCurvedLineView_color = 0x00000000;

    public static int WearCurvedLineView_maxSweepAngleDegrees = 0x00000001;

    public static int WearCurvedLineView_strokeCap = 0x00000002;

    public static int WearCurvedLineView_sweepAngleDegrees = 0x00000003;

    public static int WearCurvedLineView_thickness = 0x00000004;

    public static int WearCurvedSpacer_sweepAngleDegrees = 0;

    public static int WearCurvedSpacer_thickness = 0x00000001;

    public static int[] TextAppearance = {
      0x1010095, 0x1010096, 0x1010097, 0x1010098, 0x101009a, 0x101009b, 0x1010161,
      0x1010162, 0x1010163, 0x1010164, 0x10103ac, 0x10104b6, 0x10104b7, 0x1010570,
      0x1010585, 0x7f0400c0, 0x7f0400ca, 0x7f04018b, 0x7f040196
    };

    public static int[] TextViewAppearance = {0x1010034};

    public static int[] TilesFontSet = {0x7f0401a0, 0x7f0401a2, 0x7f0401a3};

    public static int[] TilesTheme = {0x7f04019f, 0x7f0401a1, 0x7f0401a4};

    public static int[] WearCurvedLineView = {
      0x7f040070, 0x7f04010a, 0x7f040175, 0x7f040181, 0x7f040198
    };

    public static int[] WearCurvedSpacer = {0x7f040181, 0x7f040198};

    private styleable() {}
  }
}
