package com.jalravo.produk;

/** Price tab of TabHargaProduk over the cached "pln" list. */
public class PlnFragment extends CachedPriceFragment {

    public PlnFragment() {
        super("pln");
    }
}
