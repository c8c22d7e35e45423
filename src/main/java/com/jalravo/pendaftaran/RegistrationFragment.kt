/*
 * Runs a sign-up screen that collects name, phone, Google email, PIN and, for premium sessions, a
 * referral code, sends them to the server, and on success logs the new agent in and opens token
 * verification. onCreateView binds the views and registers one local broadcast receiver for three
 * actions. Google sign-in results and contact picks return through onActivityResult and reach the
 * fields either directly or through a refresh broadcast. submitForm validates in stages and may
 * re-enter itself through the referral-source dialog before submitAccountRegistration runs, whose
 * success path calls loginAgent. Both network steps run in AsyncTasks that share loadingDialog,
 * which dismissDialogs closes together with the sign-in progress dialog.
 */
package com.jalravo.pendaftaran

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.jalravo.d.AppController
import com.jalravo.koneksi.myDialog
import com.jalravo.menu_akun.akunHubungiKami
import com.jalravo.utils.AppConstants
import com.jalravo.utils.CacheFiles
import com.jalravo.utils.SessionManager
import com.jalravo.utils.ShareHelper
import com.jalravo.utils.UserSessionHelper
import com.jalravo.webview.webview_url

import app.permission.PermissionRationaleDialog
import app.dialog.InfoDialog
import app.dialog.SingleActionDialog
import app.dialog.TermsBottomSheet
import app.network.ApiClient2
import com.jalravo.R

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own click listener: onClick dispatches on view id for the register button, contact
 * picker, terms icon and terms text. The terms_checkbox id is matched there too, though
 * onCreateView does not register the checkbox with this listener.
 */
class RegistrationFragment : Fragment(), View.OnClickListener {

    private var nameInput: EditText? = null
    /**
     * Readable from outside but assigned only in onCreateView; both the receiver and the
     * contact-pick result write into it.
     */
    var phoneInput: EditText? = null
        private set
    private var googleEmailInput: EditText? = null
    /**
     * Prefilled and locked from referalUpline for premium sessions. Whether it is empty decides if
     * showReferralDialog asks for a source.
     */
    var referralInput: EditText? = null
        private set
    private var pinInput: EditText? = null
    /**
     * Declared lateinit, so reading it before onCreateView assigns it throws.
     */
    lateinit var privacyEmailView: TextView
    /**
     * Built-in referral sources as a JSON array of objects: "title" is shown in the dialog and
     * "value" is sent as "dari". showReferralDialog uses it when the application supplies no list
     * or its list fails to parse.
     */
    private var referralOptionsJson =
        "[{\"title\":\"Pencarian Google\",\"value\":\"Google Search\"},{\"title\":\"Google Play\",\"value\":\"Playstore\"},{\"title\":\"Video Youtube\",\"value\":\"Youtube\"},{\"title\":\"Outlet Sentrapulsa\",\"value\":\"Lokasi\"},{\"title\":\"Brosur/Pamflet/Baliho\",\"value\":\"Brosur\"},{\"title\":\"Sosial Media\",\"value\":\"Sosial Media\"},{\"title\":\"Event/Pameran\",\"value\":\"Event\"},{\"title\":\"Referensi Teman/Keluarga\",\"value\":\"Referensi Teman/Keluarga\"},{\"title\":\"Lain-lain\",\"value\":\"Lain-lain\"}]"
    /**
     * The chosen source value. Null means no choice yet, which makes submitForm open
     * showReferralDialog. It is reset to null after every registration reply, so each attempt asks
     * again.
     */
    var referralChoice: String? = null
    /**
     * Shared by both AsyncTasks: each onPreExecute replaces it, and dismissDialogs closes it and
     * clears it.
     */
    var loadingDialog: ProgressDialog? = null
    private var termsCheckBox: CheckBox? = null
    /**
     * Shown while Google sign-in runs and closed by dismissDialogs at the end of onActivityResult.
     */
    private var signInDialog: ProgressDialog? = null
    /**
     * Built in onCreateView. A failure there is swallowed, which leaves it null.
     */
    var googleSignInClient: GoogleSignInClient? = null
        private set
    /**
     * Shown only after loadSavedEmail finds a stored email. Tapping it reopens the Google access
     * dialog so another account can be chosen.
     */
    private var clearEmailButton: ImageView? = null

    /**
     * One receiver serves three local actions, matched case-insensitively.
     * SET_NOMOR_HP_PENDAFTARAN writes the "hp_daftar" extra into the phone field as it is, even
     * when that extra is absent. Both referral actions return early, leaving the field untouched,
     * when "referral" is missing. Any exception, such as a field not yet bound, is dropped.
     */
    private val resultReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                if (intent.action != null) {
                    var value: String?
                    var target: TextView
                    when {
                        intent.action.equals(
                            AppConstants.SET_NOMOR_HP_PENDAFTARAN,
                            true
                        ) -> {
                            value = intent.getStringExtra("hp_daftar")
                            target = phoneInput!!
                        }
                        intent.action.equals(
                            AppConstants.UPDATE_REFERRAL_PENDAFTARAN,
                            true
                        ) -> {
                            value = intent.getStringExtra("referral") ?: return
                            target = referralInput!!
                        }
                        intent.action.equals(
                            AppConstants.REFRESH_HALAMAN_PENDAFTARAN,
                            true
                        ) -> {
                            // Runs before the extra check, so the email field is refreshed even
                            // though the post-sign-in broadcast carries no referral and returns on
                            // the next line.
                            loadSavedEmail()
                            value = intent.getStringExtra("referral") ?: return
                            target = referralInput!!
                        }
                        else -> return
                    }
                    // Reached only by the three matched actions, since every other action returns
                    // in the else branch.
                    target.setText(value)
                }
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Registers the same receiver once per action. onDestroy unregisters it once, which removes
     * all three filters. After the views are bound, the saved email is loaded, then the premium
     * referral setup runs, then the sign-in client is built, and finally the legal text is set.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreate(savedInstanceState)
        LocalBroadcastManager.getInstance(requireActivity())
            .registerReceiver(resultReceiver, IntentFilter(AppConstants.UPDATE_REFERRAL_PENDAFTARAN))
        LocalBroadcastManager.getInstance(requireActivity())
            .registerReceiver(resultReceiver, IntentFilter(AppConstants.REFRESH_HALAMAN_PENDAFTARAN))
        LocalBroadcastManager.getInstance(requireActivity())
            .registerReceiver(resultReceiver, IntentFilter(AppConstants.SET_NOMOR_HP_PENDAFTARAN))
        val rootView = inflater.inflate(R.layout.fragment_registration, container, false)

        termsCheckBox = rootView.findViewById(R.id.terms_checkbox)
        privacyEmailView = rootView.findViewById(R.id.kebijakanprivasiemail)
        // Starts unchecked each time the view is created, so submitForm shows the terms sheet
        // until the user agrees.
        termsCheckBox?.isChecked = false

        val registerButton = rootView.findViewById<Button>(R.id.register_button)
        val referralLayout = rootView.findViewById<RelativeLayout>(R.id.referral_layout)
        val termsIcon = rootView.findViewById<ImageView>(R.id.terms_icon)
        val termsText = rootView.findViewById<TextView>(R.id.terms_text)

        referralInput = rootView.findViewById(R.id.referral_input)
        googleEmailInput = rootView.findViewById(R.id.google_email_input)
        nameInput = rootView.findViewById(R.id.name_input)
        phoneInput = rootView.findViewById(R.id.phone_input)
        // contentView lives in the companion object, so it is shared by every instance of this
        // fragment; onDestroy clears it.
        contentView = rootView.findViewById(R.id.content_view)
        pinInput = rootView.findViewById(R.id.pin_input)
        clearEmailButton = rootView.findViewById(R.id.clear_email_button)
        val contactPicker = rootView.findViewById<ImageView>(R.id.contact_picker)

        val emailPrivacyText =
            "Informasi akun Email Anda akan digunakan untuk validasi akun. Kami menghargai privasi Anda dan akan menjaga kerahasiaan informasi akun Email Anda sesuai dengan <a href=\"" +
                    "https://provider.example/kebijakan-privasi-2/" +
                    "\">Kebijakan Privasi</a>."

        // Html.fromHtml turns the anchor into a URL span. The LinkMovementMethod set on the next
        // line is what makes that span respond to taps.
        privacyEmailView.text = Html.fromHtml(emailPrivacyText)
        privacyEmailView.movementMethod = LinkMovementMethod.getInstance()

        contactPicker.setOnClickListener(this)
        registerButton.setOnClickListener(this)
        termsIcon.setOnClickListener(this)
        termsText.setOnClickListener(this)

        val contactsButton = rootView.findViewById<RelativeLayout>(R.id.contact_us_button)
        // Logs the tap through ShareHelper before opening the contact screen.
        contactsButton.setOnClickListener {
            ShareHelper.shareTextWithContext(
                "Klik Hubungi Kami",
                "Lihat Hubungi Kami",
                "Pendaftaran",
                activity
            )
            val intent = Intent(activity, akunHubungiKami::class.java)
            startActivity(intent)
        }

        // Opens the access dialog when the finger lifts. Returning false lets the field still
        // handle the touch itself.
        googleEmailInput?.setOnTouchListener { v, event ->
            if (MotionEvent.ACTION_UP == event.action) {
                showGoogleAccessDialog()
            }
            false
        }

        // Fills the email field from the session when an earlier sign-in stored one.
        loadSavedEmail()

        val sessionHelper = UserSessionHelper(activity)
        "${sessionHelper.isParameterMenuPremium}"
        // Only premium sessions see the referral field; for others submitForm sends "-" as the
        // referral code. An upline already stored in the session is shown in the field and locked
        // against editing.
        if (sessionHelper.isParameterMenuPremium) {
            referralLayout.visibility = View.VISIBLE
            if (sessionHelper.referalUpline.isNotEmpty()) {
                referralInput?.setText(sessionHelper.referalUpline)
                referralInput?.isEnabled = false
            } else {
                referralInput?.isEnabled = true
            }
        } else {
            referralLayout.visibility = View.GONE
        }

        // A failure from getClient is swallowed, but startGoogleSignIn later uses this client with
        // a non-null assertion.
        try {
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
            googleSignInClient = GoogleSignIn.getClient(requireActivity(), gso)
        } catch (ignored: Exception) {
        }

        //Legal terms text
        val spannable = SpannableStringBuilder("")
        // The sentence is built piece by piece so each clickable label gets its span exactly where
        // it was appended.
        spannable.append("Dengan masuk atau daftar, kamu sudah setuju dengan ")
        appendClickableLink(spannable, spannable.length, "Ketentuan Layanan", "Ketentuan Layanan")
        spannable.append(" dan ")
        appendClickableLink(spannable, spannable.length, "Kebijakan Privasi", "Kebijakan Privasi")
        spannable.append(" KIOSKU.")
        // Without LinkMovementMethod, the ClickableLink spans would be drawn but would not receive
        // taps.
        termsText.movementMethod = LinkMovementMethod.getInstance()
        termsText.text = spannable

        return rootView
    }

    /**
     * startIndex must equal the builder length before the append, so the span covers exactly the
     * appended text. Example: with 10 characters already present, "Ketentuan Layanan" (17
     * characters) gets a span from 10 to 27. SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later
     * outside the link.
     */
    private fun appendClickableLink(
        spannableBuilder: SpannableStringBuilder,
        startIndex: Int,
        formattedText: String,
        trackingLabel: String
    ) {
        spannableBuilder.append(formattedText)
        spannableBuilder.setSpan(
            ClickableLink(trackingLabel),
            startIndex,
            spannableBuilder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * Routes by its label, ignoring case: "Ketentuan Layanan" opens mainTerm, and "Kebijakan
     * Privasi" opens webview_url with a link and a title. Any other label does nothing. Each
     * handled tap is logged through ShareHelper first.
     */
    private inner class ClickableLink(private val linkText: String) : ClickableSpan() {
        override fun onClick(textView: View) {
            val intent: Intent
            if (linkText.equals("Ketentuan Layanan", true)) {
                ShareHelper.shareTextWithContext(
                    "Klik Syarat dan Ketentuan",
                    "Syarat dan Ketentuan",
                    "login",
                    activity
                )
                intent = Intent(activity, mainTerm::class.java)
            } else if (linkText.equals("Kebijakan Privasi", true)) {
                ShareHelper.shareTextWithContext(
                    "Klik Kebijakan privasi",
                    "Lihat Kebijakan privasi",
                    "login",
                    activity
                )
                intent = Intent(activity, webview_url::class.java)
                intent.putExtra("link", "https://provider.example/kebijakan-privasi-2/")
                intent.putExtra("title", "Kebijakan privasi")
            } else {
                return
            }
            startActivity(intent)
        }

        /**
         * Overrides the default link style so the label is drawn red and without an underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
            ds.color = Color.RED
        }
    }

    /**
     * Returns a JSON object with MCC, MNC, LAC and CID all set to empty strings, or an empty
     * string if building it throws. loginAgent sends the result as "lok".
     */
    private fun buildCellInfoJson(): String {
        var result = ""
        try {
            try {
                result =
                    JSONObject().put("MCC", "").put("MNC", "").put("LAC", "").put("CID", "")
                        .toString()
            } catch (ignored: JSONException) {
                ignored.printStackTrace()
            }
        } catch (ignored: Exception) {
        }
        return result
    }

    /**
     * Handles two request codes. A contact pick fills the phone field directly. A Google sign-in
     * result is only captured here and read after the first try block, so its failure gets its own
     * dialog. Any exception in the first block, such as null data after a cancelled pick, is
     * dropped. dismissDialogs runs for every result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        var signInTask: Task<GoogleSignInAccount>? = null
        try {
            if (requestCode == REQUEST_CODE_CONTACTS) {
                // The picked row's last path segment is its Phone._ID, which is used to query the
                // number again.
                val uri = data!!.data
                val id = uri!!.lastPathSegment
                val cursor: Cursor = requireActivity().contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone._ID + "=?",
                    arrayOf(id),
                    null
                )!!
                // "data1" is the column that holds the number in CommonDataKinds.Phone rows.
                val numberIndex = cursor.getColumnIndex("data1")
                if (cursor.moveToFirst()) {
                    val rawNumber = cursor.getString(numberIndex)
                    // Converts the number to the local form. Example: "+62 812-3456-789" becomes
                    // "0 812-3456-789", then "0 8123456789", then "08123456789".
                    var formatted =
                        rawNumber.replace("+62", "0")
                    formatted = formatted.replace("-", "")
                    formatted = formatted.replace(" ", "").trim { it <= ' ' }
                    "$formatted***"
                    phoneInput!!.setText(formatted)
                } else {
                    Toast.makeText(activity, "error", Toast.LENGTH_LONG).show()
                }
                cursor.close()
            } else if (requestCode != REQUEST_CODE_RESERVED && requestCode == REQUEST_CODE_GOOGLE_SIGN_IN) {
                signInTask = GoogleSignIn.getSignedInAccountFromIntent(data)
            }
        } catch (ignored: Exception) {
        }

        if (signInTask != null) {
            try {
                // getResult throws ApiException when sign-in failed or was cancelled, which sends
                // control to the error dialog.
                val account = signInTask.getResult(ApiException::class.java)
                if (account!!.email != null) {
                    // The email is stored in the session and in a cache file named "gMail". The
                    // broadcast below makes the receiver reload the field through loadSavedEmail.
                    UserSessionHelper(activity).setEmail(account.email)
                    CacheFiles.writeFile(activity, account.email, "gMail")
                }
                val intent = Intent(AppConstants.REFRESH_HALAMAN_PENDAFTARAN)
                LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(intent)
            } catch (error: Exception) {
                try {
                    "$error!"
                    // Shown without a title and cannot be cancelled.
                    val dialog: Dialog? = SingleActionDialog(activity, true)
                    dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setCancelable(false)
                    dialog.show()
                } catch (ignored: Exception) {
                }
            }
        }

        dismissDialogs()
    }

    /**
     * Reads emailFirebase from the session. When present, it fills and locks the email field and
     * shows the clear button, whose tap restarts account selection. When absent, nothing changes,
     * so any earlier value stays.
     */
    private fun loadSavedEmail() {
        val sessionHelper = UserSessionHelper(activity)
        if (sessionHelper.emailFirebase != null) {
            googleEmailInput!!.setText(sessionHelper.emailFirebase)
            googleEmailInput!!.isClickable = false
            googleEmailInput!!.isEnabled = false
            clearEmailButton!!.visibility = View.VISIBLE
            clearEmailButton!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    showGoogleAccessDialog()
                }
            })
        }
    }

    /**
     * The terms text toggles the box; the register button starts validation; the contact picker
     * either asks for READ_CONTACTS or opens the phone picker; the terms icon opens mainTerm.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.register_button) {
            submitForm()
        } else if (v.id == R.id.terms_checkbox || v.id == R.id.terms_text) {
            termsCheckBox!!.isChecked = !termsCheckBox!!.isChecked
        } else if (v.id == R.id.contact_picker) {
            // Without permission, the system request and the rationale sheet appear together.
            // After a grant the user must tap the picker again, because onRequestPermissionsResult
            // only reports denials.
            if (!hasContactsPermission()) {
                requestContactsPermission()
                PermissionRationaleDialog(
                    "Aplikasi ini membutuhkan izin",
                    "Aplikasi membutuhkan akses Kontak supaya mempermudah kamu mengisi data", requireContext()
                )
                    .show(childFragmentManager, "bottomSheatGlobal")
            } else {
                try {
                    // Picks from phone rows, so the returned URI points at a Phone entry that
                    // onActivityResult resolves.
                    startActivityForResult(
                        Intent(
                            "android.intent.action.PICK",
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                        ),
                        REQUEST_CODE_CONTACTS
                    )
                } catch (ignored: Exception) {
                    // Covers devices that have no activity for the pick intent.
                    Toast.makeText(activity, "Ups :(", Toast.LENGTH_LONG).show()
                }
            }
        } else if (v.id == R.id.terms_icon) {
            val intent = Intent(activity, mainTerm::class.java)
            startActivity(intent)
        }
    }

    /**
     * Checked against the host activity on every tap.
     */
    private fun hasContactsPermission(): Boolean {
        val permission = Manifest.permission.READ_CONTACTS
        return ContextCompat.checkSelfPermission(
            requireActivity(),
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Uses the contacts request code, which onRequestPermissionsResult matches.
     */
    private fun requestContactsPermission() {
        requestPermissions(
            arrayOf(Manifest.permission.READ_CONTACTS),
            REQUEST_CODE_CONTACTS
        )
    }

    /**
     * Checks run in this order: terms box, email present, then a non-empty name with a phone of at
     * least 6 characters and an email of at least 5, then a PIN of at least 6, then a referral
     * source. A missing email opens the Google access dialog. A missing source opens
     * showReferralDialog, which calls submitForm again, so one tap can run this method several
     * times.
     */
    private fun submitForm() {
        if (termsCheckBox?.isChecked == true) {
            val name = nameInput!!.text.toString().trim { it <= ' ' }
            val email = googleEmailInput!!.text.toString()
            val phone = phoneInput!!.text.toString().trim { it <= ' ' }
            val pin = pinInput!!.text.toString().trim { it <= ' ' }
            // Non-premium users send "-" because their referral field is hidden.
            val referral = (if (UserSessionHelper(activity).isParameterMenuPremium) referralInput!!.text.toString() else "-").trim { it <= ' ' }
            if (email.isEmpty()) {
                showGoogleAccessDialog()
                return
            }
            // Example: a 5-character phone fails this test, so even a valid 6-digit PIN falls
            // through to the "Mohon Di isi" toast below.
            if (name.isNotEmpty() && phone.length >= 6 && email.length >= 5) {
                if (pin.length >= 6) {
                    val choiceLabel = "-".lowercase(Locale.getDefault())
                    if (!choiceLabel.startsWith("pilih")) {
                        if (referralChoice == null) {
                            showReferralDialog()
                            return
                        }
                        // Bank and account are sent as "-"; the request maps them to "kab" and
                        // "prov".
                        submitAccountRegistration(
                            name,
                            "-",
                            "-",
                            phone,
                            email.trim { it <= ' ' },
                            referralChoice!!,
                            referral,
                            pin
                        )
                        return
                    }

                    Toast.makeText(activity, "Mohon Di isi Dengan Lengkap.", Toast.LENGTH_SHORT).show()
                    return
                }
            }
            // Reached when the field group or the PIN check fails. A short PIN gets its own
            // message even when other fields are also missing.
            if (pin.length < 6) Toast.makeText(
                activity,
                "PIN Transaksi minimal 6 angka",
                Toast.LENGTH_SHORT
            ).show()
            else Toast.makeText(activity, "Mohon Di isi Dengan Lengkap.", Toast.LENGTH_SHORT).show()
        } else {
            // The sheet receives the checkbox itself.
            val termsSheet = TermsBottomSheet(requireContext(), termsCheckBox!!)
            termsSheet.show(requireActivity().supportFragmentManager, termsSheet.tag)
        }
    }

    /**
     * The eight arguments reach the task in this order, and requestRegistration reads them by
     * index 0 to 7. phone is also captured by the task for the login step.
     */
    private fun submitAccountRegistration(
        name: String,
        bank: String,
        rekening: String,
        phone: String,
        email: String,
        qnaReason: String,
        referralCode: String,
        pin: String
    ) {
        referralCode + "referral"

        // A local AsyncTask: it shows a blocking progress dialog, posts the form on a worker
        // thread, and handles the JSON reply on the main thread.
        class submitRequest : AsyncTask<String, Any?, String>() {
            override fun onPreExecute() {
                super.onPreExecute()
                loadingDialog = ProgressDialog.show(
                    activity,
                    "",
                    "Mohon tunggu",
                    false,
                    false
                )
            }

            override fun doInBackground(vararg params: String): String {
                return requestRegistration(*params)
            }

            fun requestRegistration(vararg forms: String): String {
                // Defaults to "Pribadi" when the session has no user type.
                var tipeUser = UserSessionHelper(activity).tipeUser
                if (tipeUser == null) {
                    tipeUser = "Pribadi"
                }
                // Starts from Build.SERIAL. On API 26 and above getSerial is tried, and if it
                // throws the older value is kept. A null value becomes "unknown".
                var serialId = Build.SERIAL
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        serialId = Build.getSerial()
                    }
                } catch (ignored: Exception) {
                }

                if (serialId == null) {
                    serialId = "unknown"
                }

                // "kosong" remains if reading ANDROID_ID throws.
                var deviceId = "kosong"
                try {
                    deviceId = android.provider.Settings.Secure.getString(
                        context!!.contentResolver,
                        "android_id"
                    )
                } catch (ignored: Exception) {
                }

                val post = HashMap<String, String>()
                post["alias"] = forms[0]
                post["kab"] = forms[1]
                post["prov"] = forms[2]
                // Keeps only letters and digits; for example, "0812-345 67" becomes "081234567".
                // The serial below also keeps spaces.
                post["tlp"] = Regex("[^A-Za-z0-9]").replace(forms[3], "")
                post["email"] = forms[4]
                post["dari"] = forms[5]
                post["ref"] = Regex("[^A-Za-z0-9]").replace(forms[6], "")
                post["tipeuser"] = tipeUser
                post["pin"] = forms[7]
                post["sr"] = Regex("[^A-Za-z0-9 ]").replace(serialId, "")
                post["deviceId"] = deviceId
                post["aksi"] = AppConstants.dtf_new

                // A blocking call that runs on the worker thread.
                return ApiClient2().request(post, activity)
            }

            override fun onPostExecute(data: String) {
                handleRegistrationResponse(data)
            }

            /**
             * Runs on the main thread. Dialogs and the chosen source are reset before the isAdded
             * check, so this happens even if the fragment has left. The reply's "status" picks the
             * branch and "keterangan" holds the message.
             */
            fun handleRegistrationResponse(response: String) {
                super.onPostExecute(response)
                dismissDialogs()
                referralChoice = null
                if (!isAdded) return
                try {
                    val json = JSONObject(response)
                    val status = json.getString("status")
                    val data = json.getString("keterangan")
                    // "tunggu" shows the message in the myDialog activity, launched in a new task.
                    if (status.equals("tunggu", true)) {
                        val intent = Intent()
                        intent
                            .setClass(
                                requireActivity(),
                                myDialog::class.java
                            )
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                            .putExtra("kirim", data)
                        startActivity(intent)
                    } else if (status.equals("sukses", true)) {
                        // The time is taken in the Asia/Jakarta zone and encoded by swapping "-"
                        // for "b" and ":" for "a", so the pattern yyyy-MM-dd HH:mm:ss comes out
                        // shaped as yyyybMMbdd HHammass.
                        val calendar = Calendar.getInstance()
                        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        format.timeZone = TimeZone.getTimeZone("Asia/Jakarta")

                        // Convert Date to String
                        val currentDateAndTime: String = format.format(calendar.time)
                        var tgl = currentDateAndTime
                            .replace("-", "b")
                        tgl = tgl
                            .replace(":", "a")
                        // Passes the whole reply text, lowercased and trimmed, as the agent id,
                        // together with the phone typed in the form.
                        loginAgent(
                            response.lowercase(Locale.getDefault()).trim { it <= ' ' },
                            phone,
                            tgl,
                            "Mobile"
                        )
                    } else {
                        // Any other status shows "keterangan" in an InfoDialog titled "Laporan".
                        val dialog: Dialog? = data.let {
                            InfoDialog(
                                activity,
                                it,
                                "Laporan"
                            )
                        }
                        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.show()
                    }
                } catch (ignored: Exception) {
                    "$ignored !"
                    // A reply that is not valid JSON, or lacks "status" or "keterangan", is shown
                    // raw in myDialog.
                    val intent = Intent()
                    intent
                        .setClass(
                            requireActivity(),
                            myDialog::class.java
                        )
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                        .putExtra("kirim", response)
                    startActivity(intent)
                }
            }
        }

        // Started from the main thread, as AsyncTask requires, so onPreExecute can show the
        // dialog.
        submitRequest().execute(
            name,
            bank,
            rekening,
            phone,
            email,
            qnaReason,
            referralCode,
            pin
        )
    }

    /**
     * The execute arguments map by position to "us", "nm", "tgl" and "sa". The outer timestamp and
     * platform parameters are also reused in onPostExecute for the session.
     */
    private fun loginAgent(agentId: String, phone: String, timestamp: String, platform: String) {
        // Same shape as the registration task: a progress dialog, a post on a worker thread, and
        // reply handling on the main thread.
        class LoginRequest : AsyncTask<String, Any?, String>() {
            override fun onPreExecute() {
                super.onPreExecute()
                loadingDialog = ProgressDialog.show(
                    activity,
                    "",
                    "Login aplikasi",
                    false,
                    false
                )
            }

            override fun doInBackground(vararg params: String): String {
                return requestLogin(*params)
            }

            fun requestLogin(vararg forms: String): String {
                val sessionHelper = UserSessionHelper(activity)
                // A new five-character random key is made for each request.
                val deviceKey = sessionHelper.randomCode(5)
                var serialId = Build.SERIAL
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        serialId = Build.getSerial()
                    }
                } catch (ignored: Exception) {
                }

                var deviceId = "kosong"
                try {
                    deviceId = android.provider.Settings.Secure.getString(
                        context?.contentResolver,
                        "android_id"
                    )
                } catch (ignored: Exception) {
                }

                // The "hp", "sim", "op1", "op2" and "mail" fields are sent as fixed strings.
                val operatorName = "Nomorhp"
                val post = HashMap<String, String>()
                post["us"] = forms[0]
                post["nm"] = forms[1]
                post["sr"] = Regex("[^A-Za-z0-9 ]").replace(serialId, "")
                post["mail"] = ""
                post["sim"] = "simid"
                post["op1"] = "operator"
                post["op2"] = "operator2"
                post["hp"] = operatorName
                post["tgl"] = forms[2]
                post["sa"] = forms[3]
                // Always the empty-field object from buildCellInfoJson, or an empty string if
                // building it failed.
                post["lok"] = buildCellInfoJson()
                // Uses the same action name as "aksi" below, together with a fresh five-character
                // key from randomCode(5). Both calls happen inside this one request.
                post["ky"] = sessionHelper.hashConcat(
                    "aktifasi_new2",
                    deviceKey
                )
                post["isRoot"] = "tidak"
                post["deviceId"] = deviceId
                post["aksi"] = "aktifasi_new2"

                return ApiClient2().request(post, activity)
            }

            /**
             * Branches on the "data" field. "success" clears the stored session, saves the
             * platform and timestamp, and opens TokenVerifyFragment for SMS verification with the
             * reply's kodeAgen. "salah" and "gagal" show toasts, and any other value appears in a
             * closable alert. Each failure branch logs through ShareHelper first.
             */
            override fun onPostExecute(serverResponse: String) {
                super.onPostExecute(serverResponse)
                val rawData = serverResponse.toString()
                dismissDialogs()
                try {
                    val json = JSONObject(rawData)
                    val result = json.getString("data")
                    if (result.equals("success", true)) {
                        ShareHelper.shareTextWithContext(
                            "Login Sukses2",
                            "Proses login2",
                            "Token",
                            activity
                        )
                        val kodeAgen = json.getString("kodeAgen")
                        val session = SessionManager(activity)
                        try {
                            // A failure while clearing is ignored so the new session can still be
                            // written.
                            session.clear()
                        } catch (ignored: Exception) {
                        }

                        try {
                            // Stores the platform and encoded timestamp that were passed into
                            // loginAgent.
                            session.createTglSession(platform, timestamp)
                            val dialog =
                                TokenVerifyFragment.newInstance(
                                    activity,
                                    mainPendaftaranLogin.fcmToken,
                                    kodeAgen,
                                    phone,
                                    "sms"
                                )
                            // Back presses and outside taps cannot close the verification sheet.
                            dialog.isCancelable = false
                            dialog.show(
                                requireActivity().supportFragmentManager,
                                "ActionBottomDialog"
                            )
                        } catch (ignored: Exception) {
                            // Reached if saving the session, building the sheet or showing it
                            // throws.
                            ShareHelper.shareTextWithContext(
                                "Login Gagal",
                                "Error Respon Api",
                                "Login",
                                activity
                            )
                            Toast.makeText(
                                activity,
                                "Gagal Periksa Koneksi Internet Anda |$rawData",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else if (result.equals("salah", true)) {
                        ShareHelper.shareTextWithContext(
                            "Login Gagal",
                            "Proses login",
                            "Login",
                            activity
                        )
                        Toast.makeText(
                            activity,
                            "Kode agen atau nomor tidak valid",
                            Toast.LENGTH_LONG
                        ).show()
                    } else if (result.equals("gagal", true)) {
                        ShareHelper.shareTextWithContext(
                            "Login Gagal",
                            "Proses login",
                            "Login",
                            activity
                        )
                        Toast.makeText(
                            activity,
                            "Tidak dapat melanjutkan, silakan klik menu bantuan",
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        ShareHelper.shareTextWithContext(
                            "Login Gagal",
                            "Proses login",
                            "Login",
                            activity
                        )
                        // Shows the server's own text.
                        val builder = AlertDialog.Builder(activity)
                        builder.setMessage(result)
                        builder.setPositiveButton(
                            "Tutup"
                        ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                        builder.show()
                    }
                } catch (ignored: Exception) {
                    // Catches parse failures, a missing "data", and a missing "kodeAgen" on
                    // success, then shows the raw reply.
                    ShareHelper.shareTextWithContext(
                        "Login Gagal",
                        "Error Respon Api",
                        "Login",
                        activity
                    )
                    Toast.makeText(
                        activity,
                        "Gagal Periksa Koneksi Internet Anda |$rawData",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }

        LoginRequest().execute(agentId, phone, timestamp, platform)
    }

    /**
     * Asks for a source only when the referral field is empty. With a code entered, the source is
     * fixed to "Referensi Teman/Keluarga" and submitForm runs again at once. The option list comes
     * from the application when it is set, otherwise from referralOptionsJson.
     */
    private fun showReferralDialog() {
        if (referralInput?.text.toString().isEmpty()) {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle("Dari mana anda tahu Kiosku ?")
            val options: String
            val optionsJson = (requireActivity().application as AppController).infoPendaftaran
            options = if (optionsJson != null) {
                optionsJson
            } else {
                referralOptionsJson
            }
            val labels = ArrayList<String>()
            val values = ArrayList<String>()
            try {
                val arr = JSONArray(options)
                // Labels and values are kept in parallel lists, so the tapped index maps straight
                // to the value that is sent.
                for (i in 0 until arr.length()) {
                    val `object` = arr.getJSONObject(i)
                    val title = `object`.getString("title")
                    val value = `object`.getString("value")
                    labels.add(title)
                    values.add(value)
                }
            } catch (ignored: Exception) {
                // Entries parsed before a failure stay in the lists, and the built-in list is
                // appended after them. If that also fails, four fixed entries are added.
                try {
                    val json = JSONArray(referralOptionsJson)
                    for (i in 0 until json.length()) {
                        val obj = json.getJSONObject(i)
                        val title = obj.getString("title")
                        val value = obj.getString("value")
                        labels.add(title)
                        values.add(value)
                    }
                } catch (ignoredToo: Exception) {
                    labels.add("Pencarian Google")
                    values.add("Google Search")
                    labels.add("Google Play")
                    values.add("Playstore")
                    labels.add("Referensi Teman/Keluarga")
                    values.add("Referensi Teman/Keluarga")
                    labels.add("Lain-lain")
                    values.add("Lain-lain")
                }
            }

            // -1 starts with nothing selected. Each tap stores the value, not the label.
            builder.setSingleChoiceItems(
                labels.toTypedArray<CharSequence?>(),
                -1
            ) { dialog: DialogInterface?, which: Int ->
                referralChoice = values[which]
            }
            // OK with a choice resubmits. Without one, the toast appears and the dialog still
            // closes, as AlertDialog buttons do by default, so the user must press register again.
            builder.setPositiveButton(
                "OK"
            ) { dialog: DialogInterface?, which: Int ->
                if (referralChoice != null) {
                    submitForm()
                } else {
                    Toast.makeText(activity, "Pilih salah satu", Toast.LENGTH_SHORT).show()
                }
            }

            val referralDialog: Dialog? = builder.create()
            // Cannot be cancelled, so a back press does not close it.
            referralDialog!!.setCancelable(false)
            referralDialog.show()
        } else {
            referralChoice = "Referensi Teman/Keluarga"
            submitForm()
        }
    }

    /**
     * Public, and also reached from the email field's touch listener and the clear button.
     * "Setuju" shows a progress dialog and starts sign-in; "Tidak Setuju" shows a toast and clears
     * focus from the email field.
     */
    fun showGoogleAccessDialog() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Izin Akses")
        val appName = getString(R.string.app_name)
        builder.setMessage(
            "Aplikasi " + appName
                    + " membutuhkan akses ke informasi akun Google Anda untuk validasi akun. Apakah Anda setuju?"
        )
        builder.setPositiveButton("Setuju") { dialog: DialogInterface, which: Int ->
            signInDialog = ProgressDialog(activity)
            signInDialog!!.setMessage("loading")
            signInDialog!!.setCancelable(false)
            signInDialog!!.show()
            startGoogleSignIn()
        }
        builder.setNegativeButton("Tidak Setuju") { dialog: DialogInterface, which: Int ->
            Toast.makeText(
                context,
                "Akses ke informasi akun Google tidak tersedia",
                Toast.LENGTH_SHORT
            ).show()
            googleEmailInput?.clearFocus()
        }
        builder.show()
    }

    /**
     * If an account is already signed in, its access is revoked first and the sign-in intent is
     * launched from the revoke callback, so the user picks an account again. Otherwise the intent
     * is launched directly. Both paths use REQUEST_CODE_GOOGLE_SIGN_IN, which onActivityResult
     * handles.
     */
    private fun startGoogleSignIn() {
        val account = GoogleSignIn.getLastSignedInAccount(requireActivity())
        if (account != null) {
            val token = account.email
            if (token != null) {
                "$token*"
            }

            val statusPending = Auth.GoogleSignInApi.revokeAccess(googleSignInClient!!.asGoogleApiClient())
            statusPending.setResultCallback(object : ResultCallback<Status> {
                override fun onResult(status: Status) {
                    val revocationIntent = googleSignInClient!!.signInIntent
                    startActivityForResult(revocationIntent, REQUEST_CODE_GOOGLE_SIGN_IN)
                }
            })
        } else {
            val intent = googleSignInClient!!.signInIntent
            startActivityForResult(intent, REQUEST_CODE_GOOGLE_SIGN_IN)
        }
    }

    /**
     * Only a denied contacts request is reported; a grant triggers nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_CODE_CONTACTS && (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(activity, "Tidak dapat mengakses kontak", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Can be called repeatedly, since the null checks skip dialogs that are already cleared.
     */
    private fun dismissDialogs() {
        signInDialog?.dismiss()
        signInDialog = null
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /**
     * Clears the shared contentView and removes the receiver from all three actions.
     */
    override fun onDestroy() {
        super.onDestroy()
        dismissDialogs()
        contentView = null
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(resultReceiver)
    }

    companion object {
        /**
         * Serves as both the contacts permission request code and the contact-pick activity
         * request code; the two arrive in different callbacks.
         */
        private const val REQUEST_CODE_CONTACTS = 1
        private const val REQUEST_CODE_GOOGLE_SIGN_IN = 2021
        private var contentView: View? = null
        /**
         * Differs from the sign-in code and is excluded explicitly in onActivityResult.
         */
        private const val REQUEST_CODE_RESERVED = 2020
    }
}
