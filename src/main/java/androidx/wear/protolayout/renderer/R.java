package androidx.wear.protolayout.renderer;

public final class R {
  private R() {}

  public static final class attr {
    public static int anchorAngleDegrees = 0x7f040031;

    public static int anchorPosition = 0x7f040032;

    public static int angularAlignment = 0x7f040033;

    public static int clockwise = 0x7f04006b;

    public static int color = 0x7f040070;

    public static int maxSweepAngleDegrees = 0x7f04010a;

    public static int protoLayoutBodyFont = 0x7f04013e;

    public static int protoLayoutBoldFont = 0x7f04013f;

    public static int protoLayoutDefaultSystemFont = 0x7f040140;

    public static int protoLayoutFallbackTextAppearance = 0x7f040141;

    public static int protoLayoutMediumFont = 0x7f040142;

    public static int protoLayoutNormalFont = 0x7f040143;

    public static int protoLayoutRobotoFlexFont = 0x7f040144;

    public static int protoLayoutRobotoFont = 0x7f040145;

    public static int protoLayoutTitleFont = 0x7f040146;

    public static int strokeCap = 0x7f040175;

    public static int sweepAngleDegrees = 0x7f040181;

    public static int thickness = 0x7f040198;

    private attr() {}
  }

  public static final class id {
    public static int butt = 0x7f0a0051;

    public static int center = 0x7f0a0053;

    public static int clickable_id_tag = 0x7f0a0058;

    public static int end = 0x7f0a0068;

    public static int rendered_metadata_tag = 0x7f0a009a;

    public static int round = 0x7f0a009f;

    public static int square = 0x7f0a00bb;

    public static int start = 0x7f0a00c0;

    private id() {}
  }

  public static final class style {
    public static int ProtoLayoutBaseFont = 0x7f1200d6;

    public static int ProtoLayoutBaseTheme = 0x7f1200d7;

    public static int ProtoLayoutFallbackTextAppearance = 0x7f1200d8;

    public static int ProtoLayoutRobotoFont = 0x7f1200d9;

    private style() {}
  }

  public static final class styleable {
    public static int ProtoLayoutFontSet_protoLayoutBoldFont = 0x00000000;

    public static int ProtoLayoutFontSet_protoLayoutMediumFont = 0x00000001;

    public static int ProtoLayoutFontSet_protoLayoutNormalFont = 0x00000002;

    public static int ProtoLayoutTheme_protoLayoutBodyFont = 0x00000000;

    public static int ProtoLayoutTheme_protoLayoutDefaultSystemFont = 0x00000001;

    public static int ProtoLayoutTheme_protoLayoutFallbackTextAppearance = 0x00000002;

    public static int ProtoLayoutTheme_protoLayoutRobotoFlexFont = 0x00000003;

    public static int ProtoLayoutTheme_protoLayoutRobotoFont = 0x00000004;

    public static int ProtoLayoutTheme_protoLayoutTitleFont = 0x00000005;

    public static int SizedArcContainer_Layout_angularAlignment = 0x00000000;

    public static int SizedArcContainer_sweepAngleDegrees = 0;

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

    public static int WearCurvedLineView_color = 0x00000000;

    public static int WearCurvedLineView_maxSweepAngleDegrees = 0x00000001;

    public static int WearCurvedLineView_strokeCap = 0x00000002;

    public static int WearCurvedLineView_sweepAngleDegrees = 0x00000003;

    public static int WearCurvedLineView_thickness = 0x00000004;

    public static int WearCurvedSpacer_sweepAngleDegrees = 0;

    public static int WearCurvedSpacer_thickness = 0x00000001;

    public static int[] ProtoLayoutFontSet = {
      0x7f04013f, 0x7f040142, 0x7f040143
    };

    public static int[] ProtoLayoutTheme = {
      0x7f04013e, 0x7f040140, 0x7f040141, 0x7f040144, 0x7f040145, 0x7f040146
    };

    public static int[] SizedArcContainer = {0x7f040181};

    public static int[] SizedArcContainer_Layout = {0x7f040033};

    public static int[] TextAppearance = {
      0x1010095, 0x1010096, 0x1010097, 0x1010098, 0x101009a, 0x101009b, 0x1010161,
      0x1010162, 0x1010163, 0x1010164, 0x10103ac, 0x10104b6, 0x10104b7, 0x1010570,
      0x1010585, 0x7f0400c0, 0x7f0400ca, 0x7f04018b, 0x7f040196
    };

    public static int[] TextViewAppearance = {0x1010034};

    public static int[] WearCurvedLineView = {
      0x7f040070, 0x7f04010a, 0x7f040175, 0x7f040181, 0x7f040198
    };

    public static int[] WearCurvedSpacer = {0x7f040181, 0x7f040198};

    private styleable() {}
  }
}
