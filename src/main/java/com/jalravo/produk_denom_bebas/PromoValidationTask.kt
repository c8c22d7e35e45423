/*
 * Checks a promo voucher code against the server in the background and updates the free-nominal
 * purchase screen with the outcome. onPreExecute shows a progress dialog the user cannot cancel.
 * doInBackground sends the voucher, product, destination and account to ApiClient2, and
 * onPostExecute passes the raw response to handleResult. When the voucher is accepted,
 * handleResult writes into static views and the useVoucher flag on AksiNominalBebas; otherwise it
 * shows the server's message. The progress dialog and the PIN dialog are closed after every
 * response, whether it succeeds or fails.
 */
package com.jalravo.produk_denom_bebas

import android.app.Activity
import android.app.ProgressDialog
import android.graphics.PorterDuff
import android.os.AsyncTask
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.jalravo.utils.AppConstants
import com.jalravo.utils.UserSessionHelper

import app.dialog.InfoDialog

import java.util.HashMap

import org.json.JSONArray

import app.network.ApiClient2

import app.resources2.ColorIds
import app.resources2.DrawableRes
import app.resources2.ResourceIds

class PromoValidationTask(
    private val context: Activity,
    private val kodeVoucher: String?,
    private val kodeProduk: String?,
    private val tujuan: String,
    private val aksi: AksiNominalBebas,
    private val pinDialog: AksiNominalBebas.PinInputDialog
) : AsyncTask<String, Void, String>() {

    /**
     * Shown in onPreExecute and dismissed at the end of handleResult, so the user waits for the
     * response with no way to cancel it.
     */
    private val progressDialog = ProgressDialog(context)

    override fun onPreExecute() {
        super.onPreExecute()
        progressDialog.setMessage("Validasi kode promo")
        progressDialog.setCancelable(false)
        progressDialog.show()
    }

    override fun doInBackground(vararg params: String?): String? {
        return validateVoucher(params)
    }

    override fun onPostExecute(result: String?) {
        handleResult(result)
    }

    private fun validateVoucher(params: Array<out String?>): String? {
        val data: HashMap<String, String> = HashMap()
        // A null voucher or product code is sent as an empty string through orEmpty, so every key
        // in the request always has a value.
        data["a"] = UserSessionHelper(context).acUpper
        data["kodeVoucher"] = kodeVoucher.orEmpty()
        data["kodeProduk"] = kodeProduk.orEmpty()
        data["tujuan"] = tujuan
        data["aksi"] = AppConstants.cekVoucher
        return ApiClient2().request(data, context)
    }

    private fun handleResult(response: String?) {
        super.onPostExecute(response)
        try {
            // A response that is not a JSON array makes this throw and falls through to the
            // generic error dialog. An empty array runs no iterations, so no message is shown and
            // only the dialogs close.
            val responseArray = JSONArray(response)
            for (i in 0 until responseArray.length()) {
                val responseObject = responseArray.getJSONObject(i)
                val status = responseObject.getString("status")
                val pesan = responseObject.getString("pesan")
                val statusLowerCase = status.lowercase()
                // The match ignores case and looks for a substring, so a status of "True" becomes
                // "true" and is accepted. Each array entry is handled in turn, so several entries
                // can each update the views or each open a dialog.
                if (statusLowerCase.contains("true")) {
                    AksiNominalBebas.subtitleView?.text = kodeVoucher
                    AksiNominalBebas.titleView?.text = pesan
                    AksiNominalBebas.titleView?.visibility = View.VISIBLE
                    AksiNominalBebas.useVoucher = true
                    // Highlight the promo section once the voucher is accepted
                    try {
                        val imageview = aksi.findViewById<ImageView>(ResourceIds.promo_icon)
                        val relativeLayout = aksi.findViewById<RelativeLayout>(ResourceIds.promo_container)
                        imageview.setColorFilter(
                            ContextCompat.getColor(context, ColorIds.promo_applied),
                            PorterDuff.Mode.SRC_IN
                        )
                        relativeLayout.background = ContextCompat.getDrawable(context, DrawableRes.bg_promo_applied)
                    } catch (e: Exception) {
                    }
                } else {
                    val dialog = InfoDialog(context, pesan, "Laporan")
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.show()
                }
            }
        } catch (e: Exception) {
            val dialog = InfoDialog(context, "Terjadi kesalahan, silakan coba lagi", "Laporan")
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.show()
        }
        progressDialog.dismiss()
        // The PIN dialog is closed only when its builder has been set.
        if (pinDialog.builder != null) {
            pinDialog.dialog?.dismiss()
        }
    }
}
