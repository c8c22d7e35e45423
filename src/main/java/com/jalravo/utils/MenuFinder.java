/*
 * Looks up a transaction code in the cached menu files and returns a PindahMenu describing the
 * matching entry, or null. findMenu stores the Context and then calls searchMenu, which reads the
 * top-level menu cache. Each "data" entry there names, through nama2, a second cache file, and
 * matchMenuItem opens that file and scans its items with rules chosen by the entry's groupMenu.
 * The Context field is shared state, so findMenu must run before searchMenu or matchMenuItem is
 * called directly. Parse failures are absorbed and end in null or in the last match found.
 */
package com.jalravo.utils;

import android.content.Context;

import com.jalravo.produk_menu_grid.data.PindahMenu;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuFinder {
    /**
     * Set only by findMenu; both cache reads go through it.
     */
    Context context;

    public PindahMenu findMenu(String fKode, Context ctx){
        context = ctx;
        PindahMenu pm = new PindahMenu();
        pm = searchMenu(fKode);
        return pm;
    }

    public PindahMenu searchMenu(String fKode){
        PindahMenu pm = null;
        // The file name comes from AppConstants.menuApp; when that file cannot be read there is
        // nothing to search and null is returned.
        String menuApp = CacheFiles.readFile(context, AppConstants.menuApp);
        if (menuApp==null) return pm;

        try {
            JSONObject menuApps = new JSONObject(menuApp);
            JSONArray dataArr = menuApps.getJSONArray("data");

            // Entries are tried in order, and the first whose own file yields a match wins; later
            // entries are not read. Any exception ends the search with null, e.g. a missing nama2,
            // keterangan or groupMenu key, or a non-object element making optJSONObject return
            // null.
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject mainMenu = dataArr.optJSONObject(i);
                String nama2 = mainMenu.getString("nama2");
                String keterangan = mainMenu.getString("keterangan");
                String groupMenu = mainMenu.getString("groupMenu");
                pm = matchMenuItem(nama2, groupMenu, fKode, keterangan);
                if (pm != null) {
                    String hasil = mainMenu + "*";
                    hasil = hasil + nama2 + "=>" + pm.getOperator() + "*";
                    hasil = hasil + "=>" + pm.getAksiMenu() + "*";
                    return pm;
                }
            }
        } catch (Exception e) {
            String hasil = e.getMessage() + "*";
            return pm;
        }
        return pm;
    }

    public PindahMenu matchMenuItem(String nama2, String groupMenu, String fKode, String keterangan){
        String hasil  = "";
        hasil = groupMenu + " groupMenugetAllProdukMenuApp";
        hasil = fKode + " kodegetAllProdukMenuApp";
        hasil = nama2 + " judulgetAllProdukMenuApp";
        // nama2 doubles as the name of the entry's item file in the same cache directory; a
        // missing file means no match in this entry.
        String menuItems = CacheFiles.readFile(context, nama2);
        PindahMenu menu = null;
        if (menuItems==null) return menu;
        try {
            JSONObject mItems  = new JSONObject(menuItems);
            JSONArray dataItems = mItems.getJSONArray("data");

            // Each item builds a fresh PindahMenu. A match stores it in menu but leaves only the
            // inner loop, so the item scan goes on and a later matching item replaces an earlier
            // one; only the detail2 match in the fallback branch returns at once.
            for (int i = 0; i < dataItems.length(); i++) {
                JSONObject dmItem = dataItems.getJSONObject(i);
                // Group names are compared ignoring case, so "PLN" and "pln" take the same branch.
                if (groupMenu.equalsIgnoreCase("pln")){
                    PindahMenu pm = new PindahMenu();
                    pm.setHomeMenu(nama2);
                    pm.setKeterangan(keterangan);
                    String namaProduk = dmItem.getString("namaProduk");
                    // kesalahan pada daftar detail diabaikan, lanjut ke item berikutnya
                    try {
                        boolean counter = false;
                        // Only this branch guards its detail list. Elsewhere a missing detail or
                        // kodeTransaksi leaves through the outer catch and returns whatever menu
                        // already holds.
                        JSONArray detailArr = dmItem.getJSONArray("detail");
                        for (int ii = 0; ii < detailArr.length(); ii++) {
                            JSONObject details = detailArr.getJSONObject(ii);
                            String kodeTrx = details.getString("kodeTransaksi");
                            if (kodeTrx.equalsIgnoreCase(fKode)){
                                pm.setKode(fKode);
                                pm.setOperator(namaProduk);
                                pm.setGroupMenu(groupMenu);
                                pm.setJudulMenu(nama2);
                                counter = true;
                            }
                            // counter is set in the same pass it is tested, so the first detail
                            // whose kodeTransaksi equals fKode, ignoring case, ends the scan of
                            // this item.
                            if (counter){
                                hasil = namaProduk + "*";
                                menu = pm;
                                break;
                            }
                        }
                    } catch (Exception e) {}
                }else if (groupMenu.equalsIgnoreCase("bpjs")){
                    PindahMenu pm = new PindahMenu();
                    pm.setHomeMenu(nama2);
                    pm.setKeterangan(keterangan);
                    // Here the item's operator field becomes the operator name, where the PLN
                    // branch uses namaProduk.
                    String namaProduk = dmItem.getString("operator");
                    JSONArray detailArr = dmItem.getJSONArray("detail");
                    boolean counter = false;
                    for (int ii = 0; ii < detailArr.length(); ii++) {
                        JSONObject details = detailArr.getJSONObject(ii);
                        String kodeTrx = details.getString("kodeTransaksi");
                        if (kodeTrx.equalsIgnoreCase(fKode)){
                            pm.setKode(fKode);
                            pm.setOperator(namaProduk);
                            pm.setGroupMenu(groupMenu);
                            pm.setJudulMenu(nama2);
                            counter = true;
                        }
                        if (counter){
                            hasil = namaProduk + "*";
                            menu = pm;
                            break;
                        }
                    }
                }else if (groupMenu.equalsIgnoreCase("autocomplete")){
                    PindahMenu pm = new PindahMenu();
                    pm.setHomeMenu(nama2);
                    pm.setKeterangan(keterangan);
                    // gambar2 is read before the scan, so an item without it throws and ends the
                    // whole lookup even when fKode is not among its details.
                    String gambar = dmItem.getString("gambar2");
                    JSONArray details = dmItem.getJSONArray("detail");
                    boolean counter = false;
                    for (int ii = 0; ii < details.length(); ii++) {
                        JSONObject detail = details.getJSONObject(ii);
                        String kodeTrx = detail.getString("kodeTransaksi");
                        if (kodeTrx.equalsIgnoreCase(fKode)){
                            pm.setKode(kodeTrx);
                            pm.setGambar(gambar);
                            pm.setGroupMenu(groupMenu);
                            pm.setJudulMenu(nama2);
                            counter = true;
                        }
                        if (counter){
                            hasil = nama2 + "*";
                            menu = pm;
                            break;
                        }
                    }
                }else if (groupMenu.equalsIgnoreCase("transfer uang")){
                    PindahMenu pm = new PindahMenu();
                    pm.setHomeMenu(nama2);
                    pm.setKeterangan(keterangan);
                    boolean counter = false;
                    // This branch scans the top-level items themselves rather than a detail list,
                    // matching fKode against kodeTransaksi or kodeCek. The stored code is always
                    // kodeTransaksi, so an fKode equal to an item's kodeCek still yields that
                    // item's kodeTransaksi. The operator is set to an empty string.
                    for (int ii = 0 ; ii < dataItems.length(); ii++){
                        JSONObject detail = dataItems.getJSONObject(ii);
                        String kodeTrx = detail.getString("kodeTransaksi");
                        String kodeCek = detail.getString("kodeCek");
                        if (kodeTrx.equalsIgnoreCase(fKode) || kodeCek.equalsIgnoreCase(fKode)){
                            pm.setKode(kodeTrx);
                            pm.setJudulMenu(nama2);
                            pm.setGroupMenu(groupMenu);
                            pm.setOperator("");
                            counter = true;
                        }
                        if (counter){
                            hasil = nama2 + "*";
                            menu = pm;
                            break;
                        }
                    }
                }else if (groupMenu.equalsIgnoreCase("pulsa")){
                    PindahMenu pm = new PindahMenu();
                    pm.setHomeMenu(nama2);
                    pm.setKeterangan(keterangan);
                    String operator = dmItem.getString("nama");
                    // detail is fetched as text and parsed again into an array.
                    String detail = dmItem.getString("detail");
                    JSONArray detailArr = new JSONArray(detail);
                    boolean counter = false;
                    for (int ii = 0; ii < detailArr.length(); ii++) {
                        JSONObject details = detailArr.getJSONObject(ii);
                        String kodeTrx = details.getString("kodeTransaksi");
                        String kodeTrx2 = details.getString("kodeTransaksi2");
                        // Either code may match, but setKode always stores kodeTransaksi.
                        if (kodeTrx.equalsIgnoreCase(fKode) || kodeTrx2.equalsIgnoreCase(fKode)){
                            pm.setKode(kodeTrx);
                            pm.setJudulMenu(nama2);
                            pm.setGroupMenu(groupMenu);
                            pm.setOperator(operator);
                            counter = true;
                        }
                        if (counter){
                            hasil = nama2 + "*";
                            menu = pm;
                            break;
                        }
                    }
                }else if (groupMenu.equalsIgnoreCase("data")){
                    PindahMenu pm = new PindahMenu();
                    pm.setHomeMenu(nama2);
                    pm.setKeterangan(keterangan);
                    String detail = dmItem.getString("detail");
                    String operator = dmItem.getString("operator");
                    JSONArray detailArr = new JSONArray(detail);
                    boolean counter = false;
                    // Unlike the other branches, title, group, operator and the raw detail text
                    // are set on every pass, though the object is kept only on a match. The ID is
                    // the matching index, e.g. a match in the third detail sets 2.
                    for (int ii = 0; ii < detailArr.length(); ii++){
                        JSONObject details = detailArr.getJSONObject(ii);
                        String kodeTrx = details.getString("kode");
                        if (kodeTrx.equalsIgnoreCase(fKode)){
                            hasil = fKode + "*";
                            pm.setKode(fKode);
                            pm.setID(ii);
                            counter = true;
                        }

                        pm.setJudulMenu(operator);
                        pm.setGroupMenu(groupMenu);
                        pm.setOperator(operator);
                        pm.setDetail(detail);

                        if (counter){
                          hasil = operator + "*";
                            menu = pm;
                            break;
                        }
                    }
                }else{
                    PindahMenu pm = new PindahMenu();
                    pm.setHomeMenu(nama2);
                    pm.setKeterangan(keterangan);
                    // Fallback for every other group. Item-level fields are read and set before
                    // the scan, and getString throws for any missing one; detail2, keterangan_new
                    // and formatTrx are read through JsonHelper.getJsonString instead.
                    String detail = dmItem.getString("detail");
                    String detailJS = JsonHelper.getJsonString("detail2", dmItem);
                    String operator = dmItem.getString("operator");
                    String keterangans = dmItem.getString("keterangan");
                    String keterangan_new = JsonHelper.getJsonString("keterangan_new", dmItem);
                    String formatTrx = JsonHelper.getJsonString("formatTrx", dmItem);
                    String aksiMenu = dmItem.getString("aksiMenu");
                    String textFile = dmItem.getString("textField");
                    pm.setFormatTrx(formatTrx);
                    pm.setJudulMenu(nama2);
                    pm.setGroupMenu(groupMenu);
                    pm.setOperator(operator);
                    pm.setTextFile(textFile);
                    pm.setKeteranganProduk(keterangans);
                    pm.setKeterangan_new(keterangan_new);
                    pm.setDetail(detail);
                    pm.setAksiMenu(aksiMenu);

                    JSONArray detailArr = new JSONArray(detail);
                    boolean counter = false;
                    for (int ii = 0; ii < detailArr.length(); ii++){
                        JSONObject details = detailArr.getJSONObject(ii);
                        // Every listed key is read from each detail before the code comparison. A
                        // detail missing any of them throws and ends the lookup through the outer
                        // catch, even when it is not the wanted code.
                        String nama = details.getString("nama");
                        String kategoriProduk = details.getString("kategoriOperator");
                        String kodeTrx = details.getString("kodeTransaksi");
                        String kodeCek = details.getString("kodeCek");
                        boolean cekHarga = details.getBoolean("cekHarga");
                        String kodeOperator = details.getString("kode_operator");
                        String quota = details.getString("quota");
                        String masaAktif = details.getString("masa_aktif");
                        String aturanPakai = details.getString("aturan_pakai");
                        String keteranganDetail = details.getString("keterangan");
                        String harga = details.getString("harga");
                        String komisi = details.getString("fee");
                        String gambar = details.getString("gambar2");
                        String poin = details.getString("poin");
                        boolean cekLink = details.getBoolean("cek_link");
                        String linkDetail = details.getString("link_detail");
                        if (kodeTrx.equalsIgnoreCase(fKode)){
                            pm.setNamaPaket(nama);
                            pm.setKode(fKode);
                            pm.setKategori(kategoriProduk);
                            pm.setKodeCek(kodeCek);
                            pm.setCekharga(cekHarga);
                            pm.setKodeOperator(kodeOperator);
                            pm.setQuota(quota);
                            pm.setMasaAktif(masaAktif);
                            pm.setAturanPakai(aturanPakai);
                            pm.setKeterangan(keteranganDetail);
                            pm.setHarga(harga);
                            pm.setKomisi(komisi);
                            pm.setGambar(gambar);
                            pm.setPoin(poin);
                            pm.setCekLink(cekLink);
                            pm.setLinkDetail(linkDetail);
                            pm.setID(ii);
                            counter = true;
                        }
                        if (counter){
                            menu = pm;
                            break;
                        }
                    }
                    // Reached only when no detail matched. detail2 holds one object whose
                    // kodeTransaksi is compared with the part of fKode before its first dot, e.g.
                    // fKode "ABC.5" is checked as "ABC". On a match the detail field takes the
                    // detail2 text, and the object returns at once.
                    if (detailJS.length() > 0 && !counter){
                        try {
                           JSONObject detailJSarr = new JSONObject(detailJS);
                           String kodeTrx = detailJSarr.getString("kodeTransaksi");
                           if (fKode.split("\\.")[0].equalsIgnoreCase(kodeTrx)){
                               pm.setJudulMenu(nama2);
                               pm.setGroupMenu(groupMenu);
                               pm.setOperator(operator);
                               pm.setTextFile(textFile);
                               pm.setKeteranganProduk(keterangans);
                               pm.setKeterangan_new(keterangan_new);
                               pm.setDetail(detailJS);
                               pm.setAksiMenu(aksiMenu);
                               return pm;
                           }
                        }catch (Exception e){
                            // A malformed detail2 is absorbed here, and the scan moves on to the
                            // next item.
                            String hasil2 = e + "!";
                        }
                    }
                }

            }

        } catch (Exception e){
            // Any parse failure returns the last match found before it, or null.
            hasil  = e.getMessage() + "*";
            return menu;
        }
        return menu;
    }
}
