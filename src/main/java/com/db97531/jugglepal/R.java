package com.db97531.jugglepal;

public final class R {
  private R() {
  }

  public static final class color {
    public static int ic_launcher_jugglerpal_background = 2131099717;
    private color() {
    }
  }

  public static final class drawable {
    public static int add = 2131230857;
    public static int add0 = 2131230858;
    public static int audio_volume_high = 2131230859;
    public static int audio_volume_muted = 2131230860;
    public static int audio_volume_vibrate = 2131230861;
    public static int bar_chart1 = 2131230863;
    public static int broken_arrow = 2131230864;
    public static int calendar1 = 2131230873;
    public static int camera_remote = 2131230874;
    public static int chronometer = 2131230875;
    public static int chronometer_v2 = 2131230876;
    public static int clear = 2131230879;
    public static int club = 2131230880;
    public static int club2 = 2131230881;
    public static int club_add = 2131230882;
    public static int club_sub = 2131230883;
    public static int del_all = 2131230906;
    public static int del_select = 2131230907;
    public static int delete_left = 2131230908;
    public static int edit_content = 2131230909;
    public static int edit_content_svgrepo_com = 2131230910;
    public static int emoji_dizzy = 2131230911;
    public static int emoji_frown = 2131230912;
    public static int emoji_laughing = 2131230913;
    public static int emoji_neutral = 2131230914;
    public static int emoji_smile = 2131230915;
    public static int finger_counting = 2131230917;
    public static int ic_splash_logo = 2131230928;
    public static int info = 2131230930;
    public static int jp_camera = 2131230931;
    public static int jp_game = 2131230932;
    public static int jp_history = 2131230933;
    public static int jp_routine = 2131230934;
    public static int jp_settings = 2131230935;
    public static int jp_start = 2131230936;
    public static int jp_trick = 2131230937;
    public static int jp_workout = 2131230938;
    public static int line_chart1 = 2131230939;
    public static int list = 2131230940;
    public static int metronome = 2131230941;
    public static int metronome_off = 2131230942;
    public static int metronome_on = 2131230943;
    public static int reset = 2131230961;
    public static int save02 = 2131230962;
    public static int save_all = 2131230963;
    public static int save_arrow = 2131230964;
    public static int save_select = 2131230965;
    public static int settings = 2131230966;
    public static int settings02 = 2131230967;
    public static int sliders_options = 2131230968;
    public static int splash_icon = 2131230969;
    public static int stats = 2131230970;
    public static int subtract = 2131230971;
    public static int subtract0 = 2131230972;
    public static int sum = 2131230973;
    public static int tile_preview = 2131230976;
    public static int timer = 2131230977;
    public static int topspeed = 2131230980;
    public static int trash = 2131230981;
    public static int watchswap = 2131230982;
    public static int wos_attempts = 2131230983;
    public static int wos_histogram = 2131230984;
    public static int wos_progress = 2131230985;
    private drawable() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 2131623936;
    public static int ic_launcher_jugglerpal = 2131623937;
    public static int ic_launcher_jugglerpal_foreground = 2131623938;
    public static int ic_launcher_jugglerpal_round = 2131623939;
    private mipmap() {
    }
  }

  public static final class raw {
    public static int gouveia = 2131755008;
    public static int tick = 2131755009;
    private raw() {
    }
  }

  public static final class string {
    public static int app_name = 2131820575;
    public static int complication_label = 2131820603;
    public static int default_web_client_id = 2131820576;
    public static int hello_world = 2131820612;
    public static int tile_label = 2131820631;
    private string() {
    }
  }

  public static final class style {
    public static int MainActivityTheme_Starting = 2131886252;
    private style() {
    }
  }
}
