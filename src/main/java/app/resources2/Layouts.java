/*
 * Holds layout ids from R in non-final static fields, read once when the class initializes. It
 * shares its simple name with app.res.Layouts, which holds other layouts, so the import decides
 * which one a caller gets.
 */
package app.resources2;


// Layout resource ids.
public abstract class Layouts {

    public static int activity_addon_poin_reward = com.jalravo.R.layout.activity_addon_poin_reward;
    public static int activity_detail_panduan_app = com.jalravo.R.layout.activity_detail_panduan_app;
    /**
     * Camel-case names map to snake-case files: dialogFinishChat reads dialog_finish_chat.
     */
    public static int dialogFinishChat = com.jalravo.R.layout.dialog_finish_chat;
    public static int dialog_product_picker = com.jalravo.R.layout.dialog_product_picker;
    public static int fragmentTopUp = com.jalravo.R.layout.fragment_top_up;
    public static int fragment_tukar_paket_data = com.jalravo.R.layout.fragment_tukar_paket_data;
    public static int itemChatClosed = com.jalravo.R.layout.item_chat_closed;
    /**
     * itemChatMine, itemChatMineImage and itemChatMineSplit are three separate layouts, as are the
     * two itemChatOther layouts.
     */
    public static int itemChatMine = com.jalravo.R.layout.item_chat_mine;
    public static int itemChatMineImage = com.jalravo.R.layout.item_chat_mine_image;
    public static int itemChatMineSplit = com.jalravo.R.layout.item_chat_mine_split;
    public static int itemChatOther = com.jalravo.R.layout.item_chat_other;
    public static int itemChatOtherImage = com.jalravo.R.layout.item_chat_other_image;
    public static int itemSpinnerMethod = com.jalravo.R.layout.item_spinner_method;
    public static int item_deposit = com.jalravo.R.layout.item_deposit;
    public static int item_product = com.jalravo.R.layout.item_product;
    public static int item_product_list = com.jalravo.R.layout.item_product_list;
}
