package com.jalravo.produk;

/** Price tab of TabHargaProduk over the cached "pulsa_reg" list. */
public class PulsaFragment extends CachedPriceFragment {

    public PulsaFragment() {
        super("pulsa_reg");
    }
}
