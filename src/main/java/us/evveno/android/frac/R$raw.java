package us.evveno.android.frac;

/**
 * Holds int IDs for the raw resources, one constant per resource name, for lookups through the
 * resource system. The values are fixed constants and are used only by reference.
 */
public final class R$raw {
  /**
   * The private constructor means the class is never instantiated; only its static fields are
   * used.
   */
  private R$raw() {}

  public static final int ads = 0x7f110000;

  public static final int ads_test = 0x7f110001;

  public static final int firebase_common_keep = 0x7f110002;

  public static final int firebase_crashlytics_keep = 0x7f110003;

  public static final int help = 0x7f110004;

  public static final int help_css = 0x7f110005;

  public static final int library = 0x7f110006;

  public static final int screen_abs = 0x7f110007;

  public static final int screen_clear = 0x7f110008;

  public static final int screen_complex = 0x7f110009;

  public static final int screen_cursor = 0x7f11000a;

  public static final int screen_delete = 0x7f11000b;

  public static final int screen_division = 0x7f11000c;

  public static final int screen_enter = 0x7f11000d;

  public static final int screen_entry = 0x7f11000e;

  public static final int screen_factorial = 0x7f11000f;

  public static final int screen_factorial2 = 0x7f110010;

  public static final int screen_fractions = 0x7f110011;

  public static final int screen_linear_eq = 0x7f110012;

  public static final int screen_move = 0x7f110013;

  public static final int screen_multitap1_2 = 0x7f110014;

  public static final int screen_multitap2_2 = 0x7f110015;

  public static final int screen_multitap3_2 = 0x7f110016;

  public static final int screen_poly_division = 0x7f110017;

  public static final int screen_poly_expansion = 0x7f110018;

  public static final int screen_poly_factoring = 0x7f110019;

  public static final int screen_popup1_2 = 0x7f11001a;

  public static final int screen_popup2_2 = 0x7f11001b;

  public static final int screen_popup3_2 = 0x7f11001c;

  public static final int screen_power = 0x7f11001d;

  public static final int screen_power2 = 0x7f11001e;

  public static final int screen_quadratic_eq = 0x7f11001f;

  public static final int screen_quartic_eq = 0x7f110020;

  public static final int screen_select = 0x7f110021;

  public static final int screen_variables = 0x7f110022;
}
