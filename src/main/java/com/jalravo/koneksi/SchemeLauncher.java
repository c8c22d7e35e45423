/*
 * Searches the cached menu JSON for an entry whose "nama2" equals the given name, ignoring spaces
 * and case, and opens its "scheme" URI with the other arguments as extras. It returns an empty
 * string when it started an activity. It returns null when the cache is missing, nothing matches
 * or parsing fails.
 */
package com.jalravo.koneksi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;

import org.json.JSONArray;
import org.json.JSONObject;

class SchemeLauncher {
    public String launchSchemeShortcut(String nama, String title, String kode, String voucher, Context context) {
        // A null result, meaning no cached menu is available, skips straight to returning null.
        String queryJson = CacheFiles.readFile(context, AppConstants.menuApp);
        if (queryJson != null) {
            try {
                JSONObject jsonObject = new JSONObject(queryJson);
                JSONArray found = jsonObject.getJSONArray("data");
                for (int j = 0; j < found.length(); j++) {
                    // A non-object entry gives null here, and getString then throws, as it also
                    // does for a missing "nama2" or "scheme"; the catch ends the whole search with
                    // null.
                    JSONObject layanan = found.optJSONObject(j);
                    String judul = layanan.getString("nama2");
                    String tujuan = layanan.getString("scheme");
                    // Entries with an empty scheme are skipped.
                    if ((tujuan.isEmpty())) continue;
                    // Example: name "Voucher Game" matches nama2 "vouchergame", since both become
                    // "VoucherGame"/"vouchergame" without spaces and the comparison ignores case.
                    if (!(nama.replace(" ","").equalsIgnoreCase(judul.replace(" ","")))) continue; // ada server yg sama dengan judul ini
                    Intent viewIntent =
                            new Intent("android.intent.action.VIEW",
                                    Uri.parse(tujuan));
                    viewIntent.putExtra("isShortcut", true);
                    viewIntent.putExtra("judul",judul);
                    viewIntent.putExtra("operator", title);
                    viewIntent.putExtra("kode", kode);
                    viewIntent.putExtra("voucher", voucher);
                    // Only the first matching entry is launched.
                    context.startActivity(viewIntent);
                    return "";
                }
            } catch (Exception ex) {
                new StringBuilder().append(ex.getMessage()).append("*");
            }
        }
        return null;
    }
}
