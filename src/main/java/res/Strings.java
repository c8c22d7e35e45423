/*
 * Copies four string resource ids from R into static fields when the class is initialized, keeping
 * the msg_ names unchanged.
 */
package res;


// String resource ids.
public abstract class Strings {

    public static int msg_cancelled = com.jalravo.R.string.msg_cancelled;
    public static int msg_enip_failed = com.jalravo.R.string.msg_enip_failed;
    public static int msg_enip_on = com.jalravo.R.string.msg_enip_on;
    public static int msg_gangguan = com.jalravo.R.string.msg_gangguan;
}
