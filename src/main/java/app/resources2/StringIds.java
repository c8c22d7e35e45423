/*
 * Keeps string resource ids for other code to read by name. Seventy-three literal fields under
 * short names come first, with values that rise down the list, followed by readable names that
 * copy com.jalravo.R.string entries when the class is initialized. Every field is a non-final
 * public static int, so a reassignment anywhere changes what later reads return, and none of them
 * can serve as a switch case label.
 */
package app.resources2;


// String resource ids.
public abstract class StringIds {

    /**
     * Gaps between neighbours vary widely. The largest, from J at 2131886367 to K at 2131886437,
     * is 70, so ids cannot be stepped through by counting up from a.
     */
    public static int a = 2131886088;
    public static int b = 2131886093;
    public static int c = 2131886126;
    public static int d = 2131886131;
    public static int e = 2131886134;
    public static int f = 2131886138;
    public static int g = 2131886149;
    public static int h = 2131886206;
    public static int i = 2131886212;
    public static int j = 2131886213;
    public static int k = 2131886218;
    public static int l = 2131886219;
    public static int m = 2131886220;
    public static int n = 2131886228;
    public static int o = 2131886245;
    public static int p = 2131886260;
    public static int q = 2131886263;
    public static int r = 2131886274;
    public static int s = 2131886280;
    public static int t = 2131886288;
    public static int u = 2131886293;
    public static int v = 2131886296;
    public static int w = 2131886299;
    public static int x = 2131886301;
    public static int y = 2131886304;
    public static int z = 2131886306;
    public static int A = 2131886313;
    public static int B = 2131886314;
    public static int C = 2131886315;
    public static int D = 2131886320;
    public static int E = 2131886344;
    public static int F = 2131886345;
    public static int G = 2131886364;
    public static int H = 2131886365;
    public static int I = 2131886366;
    public static int J = 2131886367;
    public static int K = 2131886437;
    public static int L = 2131886451;
    public static int M = 2131886461;
    public static int N = 2131886468;
    public static int O = 2131886476;
    public static int P = 2131886484;
    public static int Q = 2131886486;
    public static int R = 2131886487;
    public static int S = 2131886488;
    public static int T = 2131886489;
    public static int U = 2131886495;
    public static int V = 2131886501;
    public static int W = 2131886505;
    public static int X = 2131886506;
    public static int Y = 2131886508;
    public static int Z = 2131886509;
    public static int a0 = 2131886510;
    public static int b0 = 2131886513;
    public static int c0 = 2131886514;
    public static int d0 = 2131886515;
    public static int e0 = 2131886516;
    public static int f0 = 2131886517;
    public static int g0 = 2131886521;
    public static int h0 = 2131886531;
    public static int i0 = 2131886532;
    public static int j0 = 2131886534;
    public static int k0 = 2131886535;
    public static int l0 = 2131886544;
    public static int m0 = 2131886548;
    public static int n0 = 2131886550;
    public static int o0 = 2131886552;
    public static int p0 = 2131886553;
    public static int q0 = 2131886554;
    public static int r0 = 2131886560;
    public static int s0 = 2131886585;
    public static int t0 = 2131886586;
    /**
     * u0 holds the largest literal value, 2131886587, and closes the rising run.
     */
    public static int u0 = 2131886587;

    // Names the code reads, aliases of R.
    public static int auto_pin_failed = com.jalravo.R.string.auto_pin_failed;
    /**
     * auto_pin_on and auto_pin_failed are set once, when StringIds is initialized, from the R
     * fields of the same names. These references also mean this class compiles only while those
     * strings exist in R.
     */
    public static int auto_pin_on = com.jalravo.R.string.auto_pin_on;
    public static int connection_timeout_message = com.jalravo.R.string.connection_timeout_message;
    public static int defaultEmptyMessage = com.jalravo.R.string.defaultEmptyMessage;
    public static int description_format = com.jalravo.R.string.description_format;
    public static int enip_failed_message = com.jalravo.R.string.enip_failed_message;
    public static int enip_on_message = com.jalravo.R.string.enip_on_message;
    public static int expiry_format = com.jalravo.R.string.expiry_format;
    public static int loadFailedMessage = com.jalravo.R.string.loadFailedMessage;
    public static int maintenance = com.jalravo.R.string.maintenance;
    public static int message_disruption = com.jalravo.R.string.message_disruption;
    public static int message_pin_failed = com.jalravo.R.string.message_pin_failed;
    public static int message_pin_saved = com.jalravo.R.string.message_pin_saved;
    public static int message_slow_process = com.jalravo.R.string.message_slow_process;
    public static int noDataMessage = com.jalravo.R.string.noDataMessage;
    public static int noDataTitle = com.jalravo.R.string.noDataTitle;
    public static int noInternetMessage = com.jalravo.R.string.noInternetMessage;
    public static int noInternetTitle = com.jalravo.R.string.noInternetTitle;
    /**
     * no_internet_message reads R.string.no_internet_message, a separate field from
     * R.string.noInternetMessage, which noInternetMessage reads. The names differ only in spelling
     * but are not interchangeable.
     */
    public static int no_internet_message = com.jalravo.R.string.no_internet_message;
    public static int pinSaved = com.jalravo.R.string.pinSaved;
    public static int pinTooShort = com.jalravo.R.string.pinTooShort;
    public static int pin_invalid_message = com.jalravo.R.string.pin_invalid_message;
    /**
     * pin_saved_message, pinSaved and message_pin_saved each copy a different R field, so editing
     * one of those string resources leaves the other two as they were.
     */
    public static int pin_saved_message = com.jalravo.R.string.pin_saved_message;
    public static int point_label_format = com.jalravo.R.string.point_label_format;
    public static int productDisrupted = com.jalravo.R.string.productDisrupted;
    /**
     * product_disrupted and productDisrupted likewise read separate R fields, as do
     * slowTransaction, server_slow and message_slow_process.
     */
    public static int product_disrupted = com.jalravo.R.string.product_disrupted;
    public static int server_slow = com.jalravo.R.string.server_slow;
    public static int slowTransaction = com.jalravo.R.string.slowTransaction;
    /**
     * timeoutMessage copies R.string.timeoutMessage, not R.string.connection_timeout_message, so
     * the two names follow different R fields.
     */
    public static int timeoutMessage = com.jalravo.R.string.timeoutMessage;
    public static int timeoutTitle = com.jalravo.R.string.timeoutTitle;
    public static int unknown_error = com.jalravo.R.string.unknown_error;
}
