/*
 * Starts the screen for a menu shortcut. It picks the target activity first by the PindahMenu's
 * groupMenu and, when none of six groups matches, by its aksiMenu, comparing case-insensitively.
 * Each branch builds an Intent with the shortcut flag, destination, transaction code, menu titles
 * and voucher state, then starts it on the given Context. launchVoucherShortcut first URL-decodes
 * a voucher into instance fields and launchShortcut does not. Because launchShortcut leaves those
 * fields as they are, a later launchShortcut on the same instance still sends the last decoded
 * voucher.
 */
package com.jalravo.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalravo.produk_bpjs.aksiBPJS;
import com.jalravo.produk_denom_bebas.AksiNominalBebas;
import com.jalravo.produk_gsm.aksiGSM;
import com.jalravo.produk_lainlain.aksiSpiner;
import com.jalravo.produk_menu_grid.data.PindahMenu;
import com.jalravo.produk_norlaTec.aksi.aksiNorlaTec_2021;
import com.jalravo.produk_norlaTec.aksiListProduk;
import com.jalravo.produk_pdam.menuAutocomplete;
import com.jalravo.produk_pln.AksiPLNNew;
import com.jalravo.produk_transfer_uang.MainTransferUang;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class ShortcutLauncher {
    /**
     * voucher holds the decoded code and isVoucher says whether one was set; they stay "" and
     * false until launchVoucherShortcut decodes a value.
     */
    private String voucher = "";
    private boolean isVoucher = false;
    /**
     * groupMenu must be non-null, since equalsIgnoreCase is called on it; aksiMenu must also be
     * non-null when no group matches.
     */
    private void startMenuActivity(PindahMenu data, String kode_trx, String tujuan, Context ctx) {
        Intent intent;
        String groupMenu = data.getGroupMenu();
        String homeMenu = data.getHomeMenu();
        // Every branch sends isSrotcut as true along with tujuan, kode, judul, the voucher extras
        // and the menu names; among the group branches only this Pulsa one also sends keterangan.
        if (groupMenu.equalsIgnoreCase("Pulsa")){
            intent = new Intent(ctx, aksiGSM.class);
            intent.putExtra("isSrotcut", true);
            intent.putExtra("tujuan", tujuan);
            intent.putExtra("kode", kode_trx);
            intent.putExtra("groupMenu", groupMenu);
            intent.putExtra("judul", data.getJudul());
            intent.putExtra("operator", data.getOperator());
            intent.putExtra("keterangan", data.getKeterangan());
            intent.putExtra("isVoucher", isVoucher);
            intent.putExtra("voucher", voucher);
            intent.putExtra("groupMenu", groupMenu);
            intent.putExtra("homeMenu", homeMenu);
            ctx.startActivity(intent);
        }else if (groupMenu.equalsIgnoreCase("PLN")){
            intent = new Intent(ctx, AksiPLNNew.class);
            intent.putExtra("isSrotcut", true);
            intent.putExtra("tujuan", tujuan);
            intent.putExtra("isVoucher", isVoucher);
            intent.putExtra("voucher", voucher);
            intent.putExtra("kode", kode_trx);
            intent.putExtra("judul", data.getJudul());
            intent.putExtra("operator", data.getOperator());
            intent.putExtra("groupMenu", groupMenu);
            intent.putExtra("homeMenu", homeMenu);
            ctx.startActivity(intent);
        }else if (groupMenu.equalsIgnoreCase("transfer uang")) {
            intent = new Intent(ctx, MainTransferUang.class);
            intent.putExtra("isSrotcut", true);
            intent.putExtra("tujuan", tujuan);
            intent.putExtra("isVoucher", isVoucher);
            intent.putExtra("voucher", voucher);
            intent.putExtra("kode", kode_trx);
            intent.putExtra("judul", data.getJudul());
            intent.putExtra("operator", data.getOperator());
            intent.putExtra("groupMenu", groupMenu);
            intent.putExtra("homeMenu", homeMenu);
            ctx.startActivity(intent);
        }else if (groupMenu.equalsIgnoreCase("bpjs")) {
            intent = new Intent(ctx, aksiBPJS.class);
            intent.putExtra("isSrotcut", true);
            intent.putExtra("tujuan", tujuan);
            intent.putExtra("isVoucher", isVoucher);
            intent.putExtra("voucher", voucher);
            intent.putExtra("kode", kode_trx);
            intent.putExtra("judul", data.getJudul());
            intent.putExtra("operator", data.getOperator());
            intent.putExtra("groupMenu", groupMenu);
            intent.putExtra("homeMenu", homeMenu);
            ctx.startActivity(intent);
        }else if (groupMenu.equalsIgnoreCase("autocomplete")){
            intent = new Intent(ctx, menuAutocomplete.class);
            intent.putExtra("isSrotcut", true);
            intent.putExtra("tujuan", tujuan);
            intent.putExtra("isVoucher", isVoucher);
            intent.putExtra("voucher", voucher);
            intent.putExtra("kode", kode_trx);
            intent.putExtra("judul", data.getJudul());
            intent.putExtra("operator", data.getOperator());
            intent.putExtra("groupMenu", groupMenu);
            intent.putExtra("homeMenu", homeMenu);
            ctx.startActivity(intent);
        }else if (groupMenu.equalsIgnoreCase("data")){
            intent = new Intent(ctx, aksiNorlaTec_2021.class);
            intent.putExtra("isSrotcut", true);
            intent.putExtra("tujuan", tujuan);
            intent.putExtra("isVoucher", isVoucher);
            intent.putExtra("voucher", voucher);
            intent.putExtra("kode", kode_trx);
            intent.putExtra("judul", data.getJudul());
            intent.putExtra("groupMenu", groupMenu);
            intent.putExtra("homeMenu", homeMenu);
            ctx.startActivity(intent);
        }else {
            // With no group match, the choice falls to aksiMenu; if aksiMenu matches none of the
            // checks below, no activity starts and the method returns silently.
            String aksi = data.getAksiMenu();
            // The list screen gets the full product record: the price goes under both "harga" and
            // "hj", the operator under "nama", komisi under "fee", and status is always "lancar".
            if (aksi.equalsIgnoreCase("list")){
                intent = new Intent(ctx, aksiListProduk.class);
                intent.putExtra("isSrotcut", true);
                intent.putExtra("formatTrx", data.getFormatTrx());
                intent.putExtra("tujuan", tujuan);
                intent.putExtra("isVoucher", isVoucher);
                intent.putExtra("voucher", voucher);
                intent.putExtra("kode", kode_trx);
                intent.putExtra("judul", data.getJudul());
                intent.putExtra("nama_paket", data.getNamaPaket());
                intent.putExtra("quota", data.getQuota());
                intent.putExtra("aturanpakai", data.getAturanPakai());
                intent.putExtra("masaaktif", data.getMasaAktif());
                intent.putExtra("aksiCek", data.getCekharga());
                intent.putExtra("gambar", data.getGambar());
                intent.putExtra("harga", data.getHarga());
                intent.putExtra("hj", data.getHarga());
                intent.putExtra("poin", data.getPoin());
                intent.putExtra("kodecek", data.getKodeCek());
                intent.putExtra("cek_link", data.getCekLink());
                intent.putExtra("detailLink", data.getLinkDetail());
                intent.putExtra("tujuan", tujuan);
                intent.putExtra("nama", data.getOperator());
                intent.putExtra("keterangan", data.getKeterangan());
                intent.putExtra("kode_operator", data.getKodeOperator());
                intent.putExtra("fee", data.getKomisi());
                intent.putExtra("textField", data.getTextField());
                intent.putExtra("status", "lancar");
                intent.putExtra("groupMenu", groupMenu);
                intent.putExtra("homeMenu", homeMenu);
                ctx.startActivity(intent);
            }else if (aksi.equalsIgnoreCase("custom_nominal")){
                intent = new Intent(ctx, AksiNominalBebas.class);
                intent.putExtra("isSrotcut", true);
                intent.putExtra("formatTrx", data.getFormatTrx());
                intent.putExtra("tujuan", tujuan);
                intent.putExtra("isVoucher", isVoucher);
                intent.putExtra("voucher", voucher);
                intent.putExtra("kode", kode_trx);
                intent.putExtra("operator", data.getOperator());
                intent.putExtra("kategoriOperator", data.getKategori());
                intent.putExtra("tujuan", tujuan);
                intent.putExtra("judul", data.getJudul());
                intent.putExtra("imgOperator", data.getGambar());
                intent.putExtra("detail", data.getDetail());
                intent.putExtra("textField", data.getTextField());
                intent.putExtra("keteranganProduk", data.getKeteranganProduk());
                intent.putExtra("groupMenu", groupMenu);
                intent.putExtra("homeMenu", homeMenu);
                ctx.startActivity(intent);
            }else if (aksi.equalsIgnoreCase("spin") || aksi.toLowerCase().contains("spin") || aksi.equalsIgnoreCase("harga")){
                intent = new Intent(ctx, aksiSpiner.class);
                intent.putExtra("isSrotcut", true);
                intent.putExtra("tujuan", tujuan);
                intent.putExtra("isVoucher", isVoucher);
                intent.putExtra("voucher", voucher);
                intent.putExtra("kode", kode_trx);
                intent.putExtra("operator", data.getOperator());
                intent.putExtra("kategoriOperator", data.getKategori());
                intent.putExtra("tujuan", tujuan);
                intent.putExtra("judul", data.getJudul());
                intent.putExtra("imgOperator", data.getGambar());
                intent.putExtra("detail", data.getDetail());
                intent.putExtra("textField", data.getTextField());
                intent.putExtra("keteranganProduk", data.getKeteranganProduk());
                intent.putExtra("keteranganProduk_new", data.getKeterangan_new());
                intent.putExtra("groupMenu", groupMenu);
                intent.putExtra("homeMenu", homeMenu);
                ctx.startActivity(intent);
            }
        }
    }

    /**
     * launchShortcut sends whatever voucher state this instance already holds, which is "" and
     * false on a fresh instance.
     */
    public void launchShortcut(PindahMenu data, String kode_trx, String tujuan, Context ctx) {
        startMenuActivity(data, kode_trx, tujuan, ctx);
    }

    public void launchVoucherShortcut(PindahMenu data, String kode_trx, String tujuan, String voucher, Context ctx) {
        // A voucher of "null" in any case, or an empty one, is skipped and leaves the earlier
        // voucher state in place; a null argument throws NullPointerException here.
        if (!voucher.equalsIgnoreCase("null") && !voucher.equalsIgnoreCase("")){
            try {
                // On KITKAT and later StandardCharsets.UTF_8.name() returns "UTF-8", so both
                // branches decode with the same charset; for example "AB%20C+D" decodes to "AB C
                // D".
                this.voucher = URLDecoder.decode(voucher, Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? StandardCharsets.UTF_8.name() : "UTF-8");
                // isVoucher is set only after decoding succeeds; on a malformed escape such as
                // "%G1" the catch clears the voucher to "" and the flag to false.
                isVoucher = true;
            }catch (Exception ex){ this.voucher = ""; isVoucher = false; }
        }
        // Dispatch runs whether or not a voucher was decoded.
        startMenuActivity(data, kode_trx, tujuan, ctx);
    }
}
