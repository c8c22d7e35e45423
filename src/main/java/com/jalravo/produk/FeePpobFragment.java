package com.jalravo.produk;

/** Price tab of TabHargaProduk over the cached "ppob" list. */
public class FeePpobFragment extends CachedPriceFragment {

    public FeePpobFragment() {
        super("ppob");
    }
}
