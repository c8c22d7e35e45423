package com.jalravo.produk;

/** Price tab of TabHargaProduk over the cached "voucher_game" list. */
public class VoucherGameFragment extends CachedPriceFragment {

    public VoucherGameFragment() {
        super("voucher_game");
    }
}
