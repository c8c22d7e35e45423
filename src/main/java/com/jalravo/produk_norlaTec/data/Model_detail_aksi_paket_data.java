package com.jalravo.produk_norlaTec.data;

import androidx.annotation.Keep;

/**
 * One detail row of a data package: a key/value pair with an icon url and a detail text, read
 * from the JSON keys "key", "val", "url" and "detail".
 */
@Keep
public class Model_detail_aksi_paket_data {
    String key;
    String val;
    String url;
    String detail;

    public String getKey() {
        return key;
    }

    public String getVal() {
        return val;
    }

    public String getUrl() {
        return url;
    }

    public String getDetail() {
        return detail;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
