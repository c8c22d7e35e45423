/*
 * Copies layout ids from R into static ints, and every field name here is identical to its layout
 * name.
 */
package resources;


// Layout resource ids.
public abstract class ResourceLayouts {

    /**
     * Holds the same id as resources.Layouts.actionBarCustom; both read
     * R.layout.action_bar_custom.
     */
    public static int action_bar_custom = com.jalravo.R.layout.action_bar_custom;
    public static int activity_cannot_connect = com.jalravo.R.layout.activity_cannot_connect;
    public static int activity_device_list = com.jalravo.R.layout.activity_device_list;
    public static int activity_hapus_nomor_sukses = com.jalravo.R.layout.activity_hapus_nomor_sukses;
    public static int activity_message_error = com.jalravo.R.layout.activity_message_error;
    public static int activity_pindah_halaman = com.jalravo.R.layout.activity_pindah_halaman;
    /**
     * activity_print_google and activity_start_print are separate layouts.
     */
    public static int activity_print_google = com.jalravo.R.layout.activity_print_google;
    public static int activity_start_print = com.jalravo.R.layout.activity_start_print;
    public static int device_name_item = com.jalravo.R.layout.device_name_item;
    public static int item_selling_price = com.jalravo.R.layout.item_selling_price;
}
