/*
 * Reads customer and per-transaction values out of the static map DebtPaymentView.debtCache and
 * writes a fee back into it. The key "pelanggan" holds a customer map, and each transaction code
 * keys its own map of strings. Every method first copies the shared map reference into the static
 * cache field, then checks each level for null. Any missing level, or any exception such as a
 * failed cast, gives null. updateFee also pushes the whole map to the view model's debt data.
 */
package com.jalravo.hutang;

import viewmodel.CartStore;

import java.util.HashMap;

public class DebtDataReader {
    /**
     * Static, so it holds whatever map the most recent call of any instance fetched.
     */
    public static HashMap cache;

    public String readCustomerId() {
        try {
            cache = DebtPaymentView.debtCache;
            if (cache == null) return null;
            if (cache.get("pelanggan") == null) return null;
            if (((HashMap) cache.get("pelanggan")).get("idPelanggan") == null) return null;
            return (String) ((HashMap) cache.get("pelanggan")).get("idPelanggan");
        } catch (Exception e) {
            new StringBuilder().append(e).append("!");
        }
        return null;
    }

    public String readCustomerName() {
        try {
            cache = DebtPaymentView.debtCache;
            if (cache == null) return null;
            if (cache.get("pelanggan") == null) return null;
            if (((HashMap) cache.get("pelanggan")).get("nama") == null) return null;
            return (String) ((HashMap) cache.get("pelanggan")).get("nama");
        } catch (Exception e) {
            new StringBuilder().append(e).append("!");
        }
        return null;
    }

    public String readTotalDebt(String kode_trx) {
        try {
            cache = DebtPaymentView.debtCache;
            if (cache == null) return null;
            if (cache.get(kode_trx) == null) return null;
            if (((HashMap) cache.get(kode_trx)).get("total_hutang") == null) return null;
            return (String) ((HashMap) cache.get(kode_trx)).get("total_hutang");
        } catch (Exception e) {
            new StringBuilder().append(e).append("!");
        }
        return null;
    }

    public String readReceivedAmount(String kode_trx) {
        try {
            cache = DebtPaymentView.debtCache;
            if (cache == null) return null;
            if (cache.get(kode_trx) == null) return null;
            if (((HashMap) cache.get(kode_trx)).get("uang_terima") == null) return null;
            // Strips every non-digit character before returning, so "Rp 1.500" becomes "1500" and
            // a value with no digits becomes "".
            return ((String) ((HashMap) cache.get(kode_trx)).get("uang_terima")).replaceAll("[^0-9]", "").trim();
        } catch (Exception e) {
            new StringBuilder().append(e).append("!");
        }
        return null;
    }

    /**
     * Works like readReceivedAmount but on the "fee" key; the digit stripping applies here too.
     */
    public String readFee(String kode_trx) {
        try {
            cache = DebtPaymentView.debtCache;
            if (cache == null) return null;
            if (cache.get(kode_trx) == null) return null;
            if (((HashMap) cache.get(kode_trx)).get("fee") == null) return null;
            return ((String) ((HashMap) cache.get(kode_trx)).get("fee")).replaceAll("[^0-9]", "").trim();
        } catch (Exception e) {
            new StringBuilder().append(e).append("!");
        }
        return null;
    }

    public String updateFee(CartStore viewModel, String kode_trx, String value) {
        try {
            cache = DebtPaymentView.debtCache;
            if (cache == null) return null;
            if (cache.get(kode_trx) == null) return null;
            // Only overwrites a fee that is already present and non-null; a missing fee key leaves
            // the map untouched and returns null.
            if (((HashMap) cache.get(kode_trx)).get("fee") == null) return null;
            ((HashMap) cache.get(kode_trx)).put("fee", value);
            // The map is sent as a whole, so observers of this debt data, such as the one
            // registered in DebtPaymentView.bind, receive every entry again rather than only the
            // changed fee.
            viewModel.getDebtData().setValue(cache);
            // "sukses" is the only non-null result; callers can test for null to detect failure.
            return "sukses";
        } catch (Exception e) {
            new StringBuilder().append(e).append("!");
        }
        return null;
    }
}
