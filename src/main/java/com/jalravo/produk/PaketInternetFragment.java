package com.jalravo.produk;

/** Price tab of TabHargaProduk over the cached "paket_data" list. */
public class PaketInternetFragment extends CachedPriceFragment {

    public PaketInternetFragment() {
        super("paket_data");
    }
}
