/*
 * Copies view and menu item ids from many screens into one flat class of static ints; each field
 * name matches its id exactly, mixed styles included, such as AkunAktifitas, batalBTN and
 * image_decor1, so the field name can be used to search the layout XML.
 */
package resources;


// View and menu item ids.
public abstract class Ids {

    public static int AkunAktifitas = com.jalravo.R.id.AkunAktifitas;
    public static int action_search = com.jalravo.R.id.action_search;
    public static int agreeCheckBox = com.jalravo.R.id.agreeCheckBox;
    public static int batalBTN = com.jalravo.R.id.batalBTN;
    public static int contactButton = com.jalravo.R.id.contactButton;
    public static int helpButton = com.jalravo.R.id.helpButton;
    /**
     * image_decor1 to image_decor3 are three separate fields rather than an array, so code that
     * handles all three must name each one.
     */
    public static int image_decor1 = com.jalravo.R.id.image_decor1;
    public static int image_decor2 = com.jalravo.R.id.image_decor2;
    public static int image_decor3 = com.jalravo.R.id.image_decor3;
    public static int image_favorit = com.jalravo.R.id.image_favorit;
    public static int image_icon = com.jalravo.R.id.image_icon;
    public static int layout_container = com.jalravo.R.id.layout_container;
    public static int no_send_dest = com.jalravo.R.id.no_send_dest;
    public static int no_send_self = com.jalravo.R.id.no_send_self;
    public static int phoneBookButton = com.jalravo.R.id.phoneBookButton;
    public static int phoneInput = com.jalravo.R.id.phoneInput;
    public static int recycler_paket_data = com.jalravo.R.id.recycler_paket_data;
    /**
     * This field spells out sec_send_destination, while no_send_dest and send_dest use the short
     * form, so the dest ids do not share one spelling.
     */
    public static int sec_send_destination = com.jalravo.R.id.sec_send_destination;
    public static int sec_send_self = com.jalravo.R.id.sec_send_self;
    public static int selBTN = com.jalravo.R.id.selBTN;
    public static int send_dest = com.jalravo.R.id.send_dest;
    public static int send_self = com.jalravo.R.id.send_self;
    public static int shimmer_layout = com.jalravo.R.id.shimmer_layout;
    public static int smsButton = com.jalravo.R.id.smsButton;
    public static int tabs = com.jalravo.R.id.tabs;
    public static int termsButton = com.jalravo.R.id.termsButton;
    public static int termsText = com.jalravo.R.id.termsText;
    /**
     * The text_ fields, from text_harga to text_title, are seven separate ids; text_harga,
     * text_harga_discount and text_ket_harga differ only in a suffix or an infix.
     */
    public static int text_harga = com.jalravo.R.id.text_harga;
    public static int text_harga_discount = com.jalravo.R.id.text_harga_discount;
    public static int text_ket_harga = com.jalravo.R.id.text_ket_harga;
    public static int text_kode = com.jalravo.R.id.text_kode;
    public static int text_poin = com.jalravo.R.id.text_poin;
    public static int text_sub_title = com.jalravo.R.id.text_sub_title;
    public static int text_title = com.jalravo.R.id.text_title;
    public static int txtLihatNoHp = com.jalravo.R.id.txtLihatNoHp;
    public static int viewpager = com.jalravo.R.id.viewpager;
    public static int waButton = com.jalravo.R.id.waButton;
    /**
     * webView2 keeps its digit, and this class has no webView field.
     */
    public static int webView2 = com.jalravo.R.id.webView2;
}
