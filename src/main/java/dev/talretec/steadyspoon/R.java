package dev.talretec.steadyspoon;

public final class R {

  private R() {}

  public static final class color {
    public static int ic_launcher_background = 0x7f030017;

    private color() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f090000;
    public static int ic_launcher_foreground = 0x7f090001;
    public static int ic_launcher_round = 0x7f090002;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f0a0003;
    public static int recipe_endpoint = 0x7f0a0004;

    private string() {}
  }

  public static final class style {
    public static int Theme_SteadySpoon = 0x7f0b000b;

    private style() {}
  }

  public static final class xml {
    public static int file_paths = 0x7f0d0000;

    private xml() {}
  }
}
