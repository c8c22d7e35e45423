/*
 * Builds the account screen and keeps it current. onCreateView fills the name, id, balance,
 * cashback, commission and point views from values cached in UserSessionHelper. It also decides
 * from the session's flags which tier, referral, reward and cashback views are shown, and routes
 * taps through onClick to other activities. A pull on the swipe layout, or the refresh posted from
 * onCreateView, calls onRefresh, which runs one ApiClient2 request on an IO thread; the observer
 * from createBalanceObserver then rewrites the views and stores the values back into the session,
 * which onResume reads again. checkForAppUpdate queries the Play in-app update service, and
 * AppUpdateCallback shows a banner, starts the update flow or offers installation.
 */
package com.jalravo.menu_akun

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

import com.facebook.shimmer.ShimmerFrameLayout
import com.jalravo.R
import com.jalravo.head_deposit.MainDeposit
import com.jalravo.layananPelangganChat.liveChat.MainKategoriChatKomplain
import com.jalravo.menu_akun.hapus_akun.HapusAkun
import com.jalravo.menu_akun.mutasi.akunMutasiv2
import com.jalravo.menu_akun.reset_pin.Reset_pin
import com.jalravo.menu_akun.upgradePro.proUser
import com.jalravo.qris_static.MutasiSaldoQRIS
import com.jalravo.utils.AppConstants
import com.jalravo.utils.CurrencyFormatter
import com.jalravo.utils.ShareHelper
import com.jalravo.utils.UserSessionHelper
import com.jalravo.verifikasiktp.benefit.BenefitVerifkyc
import com.jalravo.webview.webview_url

import app.dialog.CacheClearDialog
import app.dialog.LogoutDialog
import app.dialog.RateAppDialog
import app.dialog.ReferralDialog
import app.dialog.SessionExpiredDialog

import app.network.ApiClient2

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

/**
 * The fragment is its own click and refresh listener: every view registered with
 * setOnClickListener(this) ends in onClick, and the SwipeRefreshLayout calls onRefresh. View
 * fields stay null until onCreateView assigns them, which is why most code reaches them through ?.
 * or a null check.
 */
class MenuAkunFragment : Fragment(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Benefit view; hideLoading makes it visible once a balance request ends with onError or
     * onComplete.
     */
    private var rl_benefit: RelativeLayout? = null
    private var rl_qris: RelativeLayout? = null
    /**
     * Loading overlay, hidden by hideLoading.
     */
    private var rl_loading: RelativeLayout? = null

    /**
     * Message of the update banner, written by AppUpdateCallback when an automatic check finds an
     * update.
     */
    var updateText: TextView? = null
    /**
     * Update banner. onCreateView hides it, an automatic check that finds an update shows it, and
     * a manual check hides it again. Tapping it runs a manual check.
     */
    var rl_update: RelativeLayout? = null
    private var layout_sk: RelativeLayout? = null

    /**
     * Created in onCreateView from the host activity. It holds the cached account values shown
     * before the network answers, and createBalanceObserver overwrites them.
     */
    var userSession: UserSessionHelper? = null

    /**
     * Holds each balance subscription made by fetchBalanceInBackground; onDestroy disposes it, so
     * a response that arrives later no longer reaches the observer.
     */
    private val disposables = CompositeDisposable()

    private var swipeRefresh: SwipeRefreshLayout? = null
    var nameText: TextView? = null
    private var idText: TextView? = null
    var balanceText: TextView? = null
    var cashbackText: TextView? = null
    var pointText: TextView? = null
    var commissionText: TextView? = null
    private var referralText: TextView? = null
    private var upgradeText: TextView? = null

    /**
     * Set from the "isVerified" field of each element of the response array, so the last element
     * decides. It keeps its previous value when the array is empty or the request fails.
     */
    var verified = false
    /**
     * Read from "keteranganVerifikasi" of each response element in the same way as verified;
     * nothing in this class displays it.
     */
    var verificationInfo: String = ""

    /**
     * Shimmer placeholder, started by fetchBalanceInBackground and stopped by hideLoading.
     */
    private var shimmerLayout: ShimmerFrameLayout? = null
    var verifiedText: TextView? = null
    var pendingText: TextView? = null
    var verifyText: TextView? = null
    var messageText: TextView? = null
    private var exitLayout: RelativeLayout? = null
    private var resetPinLayout: RelativeLayout? = null
    private var menuLayout: RelativeLayout? = null

    private var profileImage: ImageView? = null
    private var proBadge: ImageView? = null
    private var pro_Layout: LinearLayout? = null
    private var upgrade_Layout: RelativeLayout? = null
    private var cashbackLayout: RelativeLayout? = null
    private var komisiLayout: RelativeLayout? = null
    private var rewardLayout: RelativeLayout? = null
    /**
     * Assigned in onCreateView; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var hapusAkunLayout: RelativeLayout

    /**
     * Replaced by a new manager on each checkForAppUpdate call. The update flow and the install
     * dialog use whichever manager was stored last, and the field stays null when the activity was
     * gone.
     */
    var manager: AppUpdateManager? = null

    /**
     * Called by the SwipeRefreshLayout on a pull, and once from onCreateView through
     * swipeRefresh.post. It resets the toolbar title and starts a new balance request, which may
     * overlap one still running since each request adds its own subscription.
     */
    override fun onRefresh() {
        setToolbarTitle("Akun")
        fetchBalanceInBackground()
    }

    /**
     * Picks a target activity by the tapped view's id, first calling
     * ShareHelper.shareTextWithContext with a label for that item. The logout and rating branches
     * open dialogs and leave intent null. An id that matches no branch, such as textViewKomisi or
     * textViewCashback, which onCreateView also registers, only shows the toast. startActivity
     * runs only when an intent was chosen.
     */
    override fun onClick(view: View) {
        val hostActivity = activity
        val id = view.id
        var intent: Intent? = null
        if (id == R.id.layoutMenuMutasi) {
            ShareHelper.shareTextWithContext("Klik Mutasi", "Lihat Mutasi", "Akun App", hostActivity)
            intent = Intent(hostActivity, akunMutasiv2::class.java)
        } else if (id == R.id.layoutReward || id == R.id.rewardPoint) {
            ShareHelper.shareTextWithContext("Klik Reward", "Lihat Reward", "Akun App", hostActivity)
            intent = Intent(hostActivity, PoinRewardActivity::class.java)
        } else if (id == R.id.layanan_pelanggan) {
            ShareHelper.shareTextWithContext(
                "Klik Chat",
                "Lihat Layanan Pelanggan",
                "Akun App",
                hostActivity
            )
            intent = Intent(hostActivity, MainKategoriChatKomplain::class.java)
        } else if (id == R.id.layoutMenuDownline) {
            ShareHelper.shareTextWithContext("Klik Downline", "Lihat Downline", "Akun App", hostActivity)
            intent = Intent(hostActivity, akunDownline::class.java)
        } else if (id == R.id.layoutMenuHarga) {
            ShareHelper.shareTextWithContext("Klik Harga", "Lihat Daftar Harga", "Akun App", hostActivity)
            intent = Intent(hostActivity, akunDaftarHargaProdukNew::class.java)
        } else if (id == R.id.layoutMenuWebReport) {
            ShareHelper.shareTextWithContext("Klik Webreport", "Lihat Webreport", "Akun App", hostActivity)
            intent = Intent(hostActivity, akunWebreport::class.java)
        } else if (id == R.id.layoutMenuSettings) {
            ShareHelper.shareTextWithContext("Klik Setting", "Lihat Setting", "Akun App", hostActivity)
            intent = Intent(hostActivity, akunSettingApp::class.java)
        } else if (id == R.id.layoutMenuPanduan) {
            ShareHelper.shareTextWithContext(
                "Klik Panduan", "Lihat Panduan Aplikasi",
                "Akun App",
                hostActivity
            )
            intent = Intent(hostActivity, akunPanduanApp::class.java)
        } else if (id == R.id.layoutMenuHubungiKami) {
            ShareHelper.shareTextWithContext(
                "Klik Hubungi Kami",
                "Lihat Hubungi Kami",
                "Akun App",
                hostActivity
            )
            intent = Intent(hostActivity, akunHubungiKami::class.java)
        } else if (id == R.id.layoutMenuFAQ) {
            ShareHelper.shareTextWithContext("Klik FAQ", "Lihat FAQ", "Akun App", hostActivity)
            intent = Intent(hostActivity, akunFAQ::class.java)
        } else if (id == R.id.profileImage || id == R.id.textViewNamaReseller || id == R.id.textViewIDReseller) {
            ShareHelper.shareTextWithContext("Klik Profile", "Lihat Profile", "Akun App", hostActivity)
            intent = Intent(hostActivity, akunSettingApp::class.java)
        } else if (id == R.id.rl_keluar) {
            showLoadingDialog()
        } else if (id == R.id.rl_rate) {
            ShareHelper.shareTextWithContext("Klik Rating", "Rating App", "Akun App", hostActivity)
            showRatingDialog()
        } else if (id == R.id.layoutKomisi) {
            ShareHelper.shareTextWithContext("Klik Komisi", "Lihat Komisi", "Akun App", hostActivity)
            intent = Intent(hostActivity, akunTukarKomisi::class.java)
        } else if (id == R.id.layoutCashback) {
            ShareHelper.shareTextWithContext("Klik Cashback", "Lihat Cashback", "Akun App", hostActivity)
            intent = Intent(hostActivity, akunCashback::class.java)
        } else if (id == R.id.layoutMenuTopUp) {
            ShareHelper.shareTextWithContext("Klik Top Up", "Akun app", "Akun App", hostActivity)
            intent = Intent(hostActivity, MainDeposit::class.java)
        } else if (id == R.id.layoutMenuUserPro) {
            ShareHelper.shareTextWithContext("Klik Menu Userpro", "Akun app", "Akun App", hostActivity)
            intent = Intent(hostActivity, proUser::class.java)
        } else if (id == R.id.layoutMenuResetPin) {
            ShareHelper.shareTextWithContext("Klik Menu Reset pib", "Akun app", "Akun App", hostActivity)
            intent = Intent(hostActivity, Reset_pin::class.java)
        } else {
            showToast("Menu belum dibuat")
        }
        if (intent != null) startActivity(intent)
    }

    /**
     * Runs only because onCreateView calls setHasOptionsMenu(true). Both menu items must declare a
     * FrameLayout action view holding btnChat and btnLogout; otherwise the lookup, the cast or
     * findViewById throws here. The icons are set only while the fragment is attached, because a
     * null activity leaves the drawable null.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu, menu)

        val chatMenu = menu.findItem(R.id.layanan_pelanggan)
        val logoutMenu = menu.findItem(R.id.logout)

        val chatLayout = chatMenu.actionView as FrameLayout
        val logoutLayout = logoutMenu.actionView as FrameLayout
        val chatButton = chatLayout.findViewById<ImageView>(R.id.btnChat)
        val logoutButton = logoutLayout.findViewById<ImageView>(R.id.btnLogout)
        chatButton.setImageDrawable(activity?.let { ContextCompat.getDrawable(it, R.drawable.img_chat) })
        logoutButton.setImageDrawable(activity?.let { ContextCompat.getDrawable(it, R.drawable.img_logout) })
        chatMenu.isVisible = true
        logoutMenu.isVisible = true
        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_menu_akun, container, false)

        // Needed for onCreateOptionsMenu to be called; invalidateOptionsMenu below makes the host
        // rebuild its menu so the chat and logout actions appear at once.
        setHasOptionsMenu(true)
        // Created before any view is filled, since the cached values and all visibility flags
        // below read from it.
        userSession = UserSessionHelper(activity)
        activity?.invalidateOptionsMenu()

        (activity as AppCompatActivity?)?.supportActionBar?.setElevation(0f)

        val layoutChat = view.findViewById<RelativeLayout>(R.id.layanan_pelanggan)
        rl_update = view.findViewById(R.id.rl_update)
        rl_qris = view.findViewById(R.id.rl_qris)
        hapusAkunLayout = view.findViewById(R.id.hapuskaun)

        messageText = view.findViewById(R.id.tvMessage)
        verifyText = view.findViewById(R.id.btnAction)

        layout_sk = view.findViewById(R.id.rl_sk)
        layout_sk?.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            // The page address is the ApiClient2.BASE_URL_PROPERTY system property, or a fixed
            // default when that property is unset, followed by the terms path. It opens in
            // whatever app handles ACTION_VIEW.
            intent.data = Uri.parse(System.getProperty(ApiClient2.BASE_URL_PROPERTY, "https://portal.example/") + "syarat-dan-ketentuan-2/")
            startActivity(intent)
        }

        rl_qris?.setOnClickListener {
            val intent = Intent(activity, MutasiSaldoQRIS::class.java)
            startActivity(intent)
        }

        // Starts hidden; only an automatic update check in AppUpdateCallback shows it.
        rl_update?.visibility = View.GONE

        val layoutMenuDownline = view.findViewById<RelativeLayout>(R.id.layoutMenuDownline)
        val layoutMenuHarga = view.findViewById<RelativeLayout>(R.id.layoutMenuHarga)
        val layoutMenuWebReport = view.findViewById<RelativeLayout>(R.id.layoutMenuWebReport)
        updateText = view.findViewById(R.id.belumverifikasi)
        menuLayout = view.findViewById(R.id.menuLayout)
        // Hidden, although it still receives the click listener further down.
        layoutMenuWebReport.visibility = View.GONE
        val layoutMenuSettings = view.findViewById<RelativeLayout>(R.id.layoutMenuSettings)
        val layoutMenuPanduan = view.findViewById<RelativeLayout>(R.id.layoutMenuPanduan)
        val layoutMenuHubungiKami = view.findViewById<RelativeLayout>(R.id.layoutMenuHubungiKami)
        val layoutMenuFAQ = view.findViewById<RelativeLayout>(R.id.layoutMenuFAQ)
        val rl_privasi = view.findViewById<RelativeLayout>(R.id.rl_privasi)
        rl_privasi.setOnClickListener {
            val intent = Intent(activity, webview_url::class.java)
            // Uses the same base address rule as the terms link, but the page is shown in the
            // in-app web view, with a title passed as an extra.
            intent.putExtra("link", System.getProperty(ApiClient2.BASE_URL_PROPERTY, "https://portal.example/") + "kebijakan-privasi-2/")
            intent.putExtra("title", "Kebijakan privasi")
            startActivity(intent)
        }
        val layoutRate = view.findViewById<RelativeLayout>(R.id.rl_rate)
        exitLayout = view.findViewById(R.id.rl_keluar)
        val rl_clearcache: RelativeLayout = view.findViewById(R.id.rl_clear_data)
        rl_benefit = view.findViewById(R.id.benefit_Layout)
        rl_loading = view.findViewById(R.id.rl_loading)
        shimmerLayout = view.findViewById(R.id.shimmerLayout)

        verifiedText = view.findViewById(R.id.verifiedText)
        pendingText = view.findViewById(R.id.txtPendingVerify)


        rl_clearcache.setOnClickListener {
            // Opens a cancelable CacheClearDialog as a bottom dialog through the activity's
            // fragment manager; nothing is shown when the fragment is not attached.
            val dialog = CacheClearDialog(activity, "Aplikasi akan menutup biar cache-nya bersih semua. Nanti buka tokoku lagi ya!", "Bersihkan Cache", "Bersihkan Cache")
            dialog.setCancelable(true)
            val fragmentActivity = activity
            fragmentActivity?.supportFragmentManager?.let { manager -> dialog.show(manager, "ActionBottomDialog") }
        }

        rl_benefit?.setOnClickListener {
            val intent = Intent(activity, BenefitVerifkyc::class.java)
            startActivity(intent)
        }

        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout)

        val versionText: TextView = view.findViewById(R.id.versionText)
        versionText.text = "versi (4.9.5_1269)"

        nameText = view.findViewById(R.id.textViewNamaReseller)
        idText = view.findViewById(R.id.textViewIDReseller)
        val referralLayout = view.findViewById<RelativeLayout>(R.id.textIDReseller)
        referralText = view.findViewById(R.id.referralText)
        cashbackLayout = view.findViewById(R.id.layoutCashback)
        komisiLayout = view.findViewById(R.id.layoutKomisi)
        rewardLayout = view.findViewById(R.id.layoutReward)
        val centerView = view.findViewById<View>(R.id.cashbackLayout)
        commissionText = view.findViewById(R.id.textViewKomisi)
        pointText = view.findViewById(R.id.textViewPoin)
        cashbackText = view.findViewById(R.id.textViewCashback)
        val layoutMenuTopUp = view.findViewById<RelativeLayout>(R.id.layoutMenuTopUp)
        val mutasi_Layout = view.findViewById<RelativeLayout>(R.id.layoutMenuMutasi)
        balanceText = view.findViewById(R.id.textViewSaldo)
        profileImage = view.findViewById(R.id.profileImage)
        proBadge = view.findViewById(R.id.btn_pro)
        pro_Layout = view.findViewById(R.id.tipe_user)
        upgrade_Layout = view.findViewById(R.id.layoutMenuUserPro)
        upgradeText = view.findViewById(R.id.tipe_user_text)
        resetPinLayout = view.findViewById(R.id.layoutMenuResetPin)

        // The reward, commission and cashback tiles and the center view start hidden; the session
        // checks further down decide which of them come back.
        rewardLayout?.visibility = View.GONE
        komisiLayout?.visibility = View.GONE
        cashbackLayout?.visibility = View.GONE
        centerView.visibility = View.GONE
        referralLayout.visibility = View.VISIBLE

        // Cached session values fill the screen at once, before the network request started by
        // onRefresh replaces them.
        if (commissionText != null) {
            commissionText!!.text = CurrencyFormatter.formatRupiah(userSession?.komisi)
        }
        if (cashbackText != null) {
            cashbackText!!.text = CurrencyFormatter.formatRupiah(userSession?.cashback)
        }
        if (balanceText != null) {
            // Every "Rp" in the formatted text is removed, so a formatted value of "Rp5.000" would
            // show as "5.000". updateBalanceText and createBalanceObserver strip it the same way.
            val st = CurrencyFormatter.formatRupiah(userSession?.saldo).replace("Rp", "")
            balanceText!!.text = st
        }
        if (pointText != null) {
            pointText!!.text = "${userSession?.rewardApp} Poin"
        }
        if (nameText != null) {
            nameText!!.text = userSession?.nama
        }

        if (referralText != null) {
            referralText!!.text = userSession?.referal
        }
        if (idText != null) {
            idText!!.text = userSession?.acUpper
        }

        // The badge, tier layout and upgrade entry are reset to hidden, so only the tier branches
        // below can show them.
        proBadge?.visibility = View.GONE
        pro_Layout?.visibility = View.GONE
        upgrade_Layout?.visibility = View.GONE
        setToolbarTitle("Akun")

        // Tier layout. The isUserReferal block further down runs after this one and can
        // re-show pro_Layout and referralLayout even where a branch here hid them.
        if (userSession?.isUplineV1 == true) {
            if (userSession?.isUserReferal == false) {
                referralLayout.visibility = View.GONE
            }
            // Compared with true: a null session skips this branch
            // and falls to the tipeUser checks. A null tipeUser matches neither "pm1" nor "pm2"
            // and lands in the last else.
            if (userSession?.isUpgradePremium == true) {
                proBadge?.visibility = View.VISIBLE
                setToolbarTitle("User Pro")
                pro_Layout?.visibility = View.VISIBLE
                referralLayout.visibility = View.VISIBLE
                upgrade_Layout?.visibility = View.VISIBLE
                upgradeText?.text = "Benefit Pro"
            } else if (userSession?.tipeUser.equals("pm1", ignoreCase = true)) {
                setToolbarTitle("User Pro")
                proBadge?.visibility = View.VISIBLE
                pro_Layout?.visibility = View.VISIBLE
                upgrade_Layout?.visibility = View.VISIBLE
                referralLayout.visibility = View.VISIBLE
                upgradeText?.text = "Benefit Pro"
            } else if (userSession?.tipeUser.equals("pm2", ignoreCase = true)) {
                setToolbarTitle("User Reguler")
                pro_Layout?.visibility = View.VISIBLE
                referralLayout.visibility = View.VISIBLE
                upgrade_Layout?.visibility = View.VISIBLE
                upgradeText?.text = "Upgrade Pro"
            } else {
                setToolbarTitle("Akun")
                pro_Layout?.visibility = View.GONE
                referralLayout.visibility = View.GONE
                upgrade_Layout?.visibility = View.GONE
                upgradeText?.text = "Upgrade"
            }
        } else {
            setToolbarTitle("Akun")
            pro_Layout?.visibility = View.GONE
            referralLayout.visibility = View.GONE
            upgrade_Layout?.visibility = View.GONE
            upgradeText?.text = "Upgrade"
        }

        // When the session's isTampilReward flag is true, showCenterView brings back both the
        // reward tile and the center view hidden earlier.
        if (userSession?.isTampilReward == true) {
            showCenterView(centerView)
        }
        // Referral accounts get the tier layout and the referral row whatever the tier branches
        // set. Tapping the row opens the share dialog with the code currently shown in
        // referralText.
        if (userSession?.isUserReferal == true) {
            pro_Layout?.visibility = View.VISIBLE
            referralLayout.visibility = View.VISIBLE
            referralLayout.setOnClickListener { showReferralDialog(referralText?.text.toString()) }
        }

        // Referral accounts see the cashback tile and no commission tile. Other accounts see the
        // commission tile; their cashback tile stays hidden from the reset above, and only the
        // cashback text is hidden here. createBalanceObserver follows the same split when updating
        // the amounts.
        if (userSession?.isUserReferal == true) {
            cashbackLayout?.visibility = View.VISIBLE
            komisiLayout?.visibility = View.GONE
        } else {
            cashbackText?.visibility = View.GONE
            komisiLayout?.visibility = View.VISIBLE
        }
        // Starts HapusAkun through the fragment's context; when the fragment is detached the call
        // does nothing.
        hapusAkunLayout.setOnClickListener {
            val intent = Intent(context, HapusAkun::class.java)
            context?.startActivity(intent)
        }
        // Each view registered from here on is handled by onClick, which dispatches on the view
        // id.
        cashbackLayout?.setOnClickListener(this)
        komisiLayout?.setOnClickListener(this)
        rewardLayout?.setOnClickListener(this)
        upgrade_Layout?.setOnClickListener(this)

        layoutMenuTopUp.setOnClickListener(this)
        mutasi_Layout.setOnClickListener(this)
        commissionText?.setOnClickListener(this)
        cashbackText?.setOnClickListener(this)
        layoutChat.setOnClickListener(this)
        layoutMenuDownline.setOnClickListener(this)
        layoutMenuHarga.setOnClickListener(this)
        layoutMenuWebReport.setOnClickListener(this)
        layoutMenuSettings.setOnClickListener(this)
        layoutMenuPanduan.setOnClickListener(this)
        layoutMenuHubungiKami.setOnClickListener(this)
        layoutMenuFAQ.setOnClickListener(this)
        layoutRate.setOnClickListener(this)
        if (exitLayout != null) {
            exitLayout!!.setOnClickListener(this)
        }
        if (profileImage != null) {
            profileImage!!.setOnClickListener(this)
        }
        if (nameText != null) {
            nameText!!.setOnClickListener(this)
        }
        if (idText != null) {
            idText!!.setOnClickListener(this)
        }
        resetPinLayout?.setOnClickListener(this)

        swipeRefresh?.setOnRefreshListener(this)
        // post defers the first refresh until the view is attached and laid out, so the first
        // request starts without a pull.
        swipeRefresh?.post { onRefresh() }

        // A tap runs a manual check, which reports the result in a toast and starts the update
        // flow when an update is available.
        rl_update?.setOnClickListener {
            checkForAppUpdate(true)
        }

        // An automatic check runs on every view creation; it only shows the banner when an update
        // exists.
        checkForAppUpdate(false)

        return view
    }

    /**
     * Ends the loading state: it shows the benefit view, hides and stops the shimmer and hides the
     * loading overlay. It is called from the observer's onError and onComplete, so it also runs
     * after a failed request.
     */
    fun hideLoading() {
        rl_benefit?.visibility = View.VISIBLE
        shimmerLayout?.let {
            it.visibility = View.GONE
            it.stopShimmer()
        }
        rl_loading?.visibility = View.GONE
    }

    /**
     * Disposing here keeps pending balance responses from reaching the observer after the fragment
     * is gone. A CompositeDisposable disposed this way also disposes anything added to it later
     * instead of keeping it.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopRefreshing()
        disposables.dispose()
    }

    /**
     * Clears the swipe spinner when the fragment leaves the foreground. It uses the same steps as
     * stopRefreshing, and any exception is ignored.
     */
    override fun onPause() {
        super.onPause()
        try {
            if (swipeRefresh != null) {
                swipeRefresh!!.isRefreshing = false
                swipeRefresh!!.destroyDrawingCache()
                swipeRefresh!!.clearAnimation()
            }
        } catch (ignored: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()

        try {
            // Applied on every resume; any exception from this step is ignored.
            val actionBar = (activity as AppCompatActivity?)?.supportActionBar

            // set background
            if (actionBar != null) actionBar.setBackgroundDrawable(
                ResourcesCompat.getDrawable(
                    resources, R.color.toolbar_background, context?.theme
                )
            )
        } catch (err: java.lang.Exception) {
        }

        // Rereads the balance held by userSession, so a value stored there since the view was
        // filled, for example by createBalanceObserver, is shown again on resume.
        updateBalanceText()
    }

    // Handles the result of the in-app update check; a manual check starts the update flow
    private inner class AppUpdateCallback(private val isManualCheck: Boolean) :
        (AppUpdateInfo) -> Unit {
        /**
         * Delegates to handleUpdateInfo, so an instance can serve as the success callback of the
         * update info task.
         */
        override fun invoke(p1: AppUpdateInfo) {
            handleUpdateInfo(p1)
        }

        /**
         * A manual check hides the banner, then either starts an IMMEDIATE update with request
         * code 0 or reports that none exists. An automatic check only shows the banner with its
         * message. In both cases an update already in the DOWNLOADED state opens the install
         * dialog.
         */
        private fun handleUpdateInfo(info: AppUpdateInfo) {
            if (isManualCheck) {
                rl_update?.visibility = View.GONE
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    showToast("Sedang mengunduh aplikasi versi terbaru")
                    try {
                        // Does nothing when the fragment is detached or manager is null;
                        // exceptions from starting the flow are ignored.
                        activity?.let { activity ->
                            manager?.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE,
                                activity, 0)
                        }
                    } catch (ignored: Exception) {
                    }
                } else {
                    showToast("Tidak ada pembaruan aplikasi")
                }
            } else {
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    updateText?.text = "Aplikasi versi terbaru sudah tersedia, silahkan update aplikasi Anda sekarang!"
                    rl_update?.visibility = View.VISIBLE
                }
            }

            if (info.installStatus() == InstallStatus.DOWNLOADED) {
                showInstallDialog()
            }
        }
    }

    /**
     * Shows a LogoutDialog that back presses and outside taps cannot dismiss. The title feature is
     * requested before show, as Android requires window features to be requested before the
     * content is set.
     */
    private fun showLoadingDialog() {
        val dialog: Dialog = LogoutDialog(activity, true)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Each call returns a new observer, so every request from fetchBalanceInBackground has its own
     * subscription, and all three callbacks run on the main thread.
     */
    private fun createBalanceObserver(): DisposableObserver<String> {
        return object : DisposableObserver<String>() {
            override fun onNext(s: String) {
                try {
                    // A response equal to this text, in any case, is treated as no connection:
                    // balance, cashback and points show "-", and nothing is parsed or stored.
                    if (s.equals("no internet connections", ignoreCase = true)) {
                        if (balanceText != null) {
                            balanceText!!.text = "-"
                        }
                        if (cashbackText != null) {
                            cashbackText!!.text = "-"
                        }
                        if (pointText != null) {
                            pointText!!.text = "-"
                        }
                    } else {
                        // Expects an object with a "data" array whose elements carry nama, saldo,
                        // komisi, reward, cashback, isVerified and keteranganVerifikasi. A missing
                        // key or malformed JSON throws into the catch below. Views and session
                        // values already updated stay in place, and the spinner still stops. With
                        // several elements the last one wins; an empty array changes nothing but
                        // still runs the verification block with the previous verified value.
                        val da = JSONObject(s).getJSONArray("data")
                        for (j in 0 until da.length()) {
                            val c = da.getJSONObject(j)
                            val nama = c.getString("nama")
                            val saldo = c.getString("saldo")
                            val komisi = c.getString("komisi")
                            val reward = c.getString("reward")
                            val cashback = c.getString("cashback")
                            verified = c.getBoolean("isVerified")
                            verificationInfo = c.getString("keteranganVerifikasi")

                            if (nameText != null) {
                                nameText!!.text = nama
                            }
                            if (balanceText != null) {
                                balanceText!!.text =
                                    CurrencyFormatter.formatRupiah(saldo).replace("Rp", "")
                            }
                            // Same tile rule as onCreateView. Referral accounts update cashback,
                            // and other accounts update commission.
                            if (userSession?.isUserReferal == true) {
                                if (cashbackText != null) {
                                    cashbackText!!.text =
                                        CurrencyFormatter.formatRupiah(cashback)
                                }
                            } else {
                                if (commissionText != null) {
                                    commissionText!!.text =
                                        CurrencyFormatter.formatRupiah(komisi)
                                }
                            }
                            if (pointText != null) {
                                pointText!!.text = "$reward Poin"
                            }
                            // Values are written back to the session, so onResume and the next
                            // onCreateView show them without a new request.
                            if (userSession != null) {
                                userSession!!.setSesiNama(nama)
                            }
                            if (userSession != null) {
                                userSession!!.setSaldo(saldo, "akun")
                            }
                            if (userSession != null) {
                                userSession!!.setSesiKomisi(komisi)
                            }
                            if (userSession != null) {
                                userSession!!.applyCashBack(cashback)
                            }
                            if (userSession != null) {
                                userSession!!.setReward(reward)
                            }
                        }

                        // The verified flag chooses between the verified label and the pending
                        // label and sets the matching message with the app name. Both branches
                        // give the action button the same text.
                        val appName = getString(R.string.app_name)
                        if (verified) {
                            if (verifiedText != null) {
                                verifiedText!!.visibility = View.VISIBLE
                            }
                            if (pendingText != null) {
                                pendingText!!.visibility = View.GONE
                            }
                            if (verifyText != null) {
                                verifyText!!.text = "Verifikasi"
                            }
                            if (messageText != null) {
                                messageText!!.text =
                                    "Yey, kini sobat sudah bisa akses semua menu dan produk " + appName + " !"
                            }
                        } else {
                            if (pendingText != null) {
                                pendingText!!.visibility = View.VISIBLE
                            }
                            if (verifiedText != null) {
                                verifiedText!!.visibility = View.GONE
                            }
                            if (verifyText != null) {
                                verifyText!!.text = "Verifikasi"
                            }
                            if (messageText != null) {
                                messageText!!.text =
                                    "Verifikasi akun yuk, agar bisa akses semua menu dan produk $appName"
                            }
                        }
                    }
                } catch (e: Exception) {
                }
                // Runs after success, the offline case and parse failures alike; a null title
                // makes setToolbarTitle show "Akun".
                stopRefreshing()
                setToolbarTitle(null)
            }

            /**
             * Hides the shimmer and stops the swipe spinner.
             */
            override fun onError(e1: Throwable) {
                stopRefreshing()
                try {
                    hideLoading()
                } catch (e: Exception) {
                }
            }

            /**
             * Hides the shimmer only; the spinner was already stopped in onNext. If the request
             * threw, onError runs instead and onComplete does not.
             */
            override fun onComplete() {
                try {
                    hideLoading()
                } catch (e: Exception) {
                }
            }
        }
    }


    /**
     * Shows the shimmer, then runs ApiClient2().request with the account code and the c_sal2
     * action on an IO thread and delivers the response text to the observer on the main thread.
     * RxJava passes an exception thrown inside the create block to onError, so a failed request
     * still ends through hideLoading and stopRefreshing.
     */
    private fun fetchBalanceInBackground() {
        shimmerLayout?.visibility = View.VISIBLE
        shimmerLayout?.startShimmer()

        val observable = Observable.create { emitter: ObservableEmitter<String> ->
            val params: MutableMap<String, String> = HashMap()
            // A null session or account code sends an empty string instead of failing.
            params["a"] = userSession?.acUpper ?: ""
            params["aksi"] = AppConstants.c_sal2

            val response = ApiClient2().request(params, activity)
            emitter.onNext(response)
            // onComplete is skipped when the subscription has already been disposed, for example
            // after onDestroy.
            if (!emitter.isDisposed) {
                emitter.onComplete()
            }
        }

        // The subscription joins disposables so that onDestroy can cancel it.
        disposables.add(
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(createBalanceObserver())
        )
    }


    /**
     * Shows a RateAppDialog that cannot be cancelled, with the title feature removed before show.
     */
    private fun showRatingDialog() {
        val dialog: Dialog = RateAppDialog(activity, false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Offers to install a downloaded update through a SessionExpiredDialog that receives manager.
     * The dialog cannot be cancelled, nothing is shown when the fragment is detached, and any
     * exception is ignored.
     */
    fun showInstallDialog() {
        try {
            val activity: Activity? = getActivity()
            var dialog: Dialog? = null

            if (activity != null) {
                dialog = SessionExpiredDialog(
                    activity,
                    manager,
                    "Pembaruan aplikasi telah diunduh. Silakan instal untuk mendapatkan fitur terbaru."
                )
            }

            if (dialog != null) {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            }
            if (dialog != null) {
                dialog.setCancelable(false)
            }
            if (dialog != null) {
                dialog.show()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Turns the swipe spinner off. It is called from the observer's onNext and onError and from
     * onDestroy, and exceptions are ignored so that none of those callers fails here.
     */
    fun stopRefreshing() {
        try {
            if (swipeRefresh != null) {
                swipeRefresh!!.isRefreshing = false
                swipeRefresh!!.destroyDrawingCache()
                swipeRefresh!!.clearAnimation()
            }
        } catch (ignored: Exception) {
        }
    }


    /**
     * Each call switches the action bar to custom-view mode, sets custom_toolbar again, and writes
     * the title into its trx view; a null argument shows "Akun". The title gets the toolbar_title
     * color when the fragment is attached, and trx_type is hidden. Every step goes through ?. on
     * the activity, so a detached fragment changes nothing, and any exception is ignored.
     */
    private fun setToolbarTitle(title_string: String?) {
        try {
            (activity as AppCompatActivity?)?.supportActionBar?.setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM
            )

            (activity as AppCompatActivity?)?.supportActionBar?.setDisplayShowCustomEnabled(true)
            (activity as AppCompatActivity?)?.supportActionBar?.setCustomView(
                R.layout.custom_toolbar
            )

            val cv = (activity as AppCompatActivity?)?.supportActionBar?.customView
            val title: TextView? = cv?.findViewById(R.id.trx)
            val typeText: TextView? = cv?.findViewById(R.id.trx_type)

            if (title_string == null) {
                if (title != null) {
                    title.text = "Akun"
                }
            } else {
                if (title != null) {
                    title.text = title_string
                }
            }

            val tColor = activity?.let {
                ContextCompat.getColor(
                    it, R.color.toolbar_title
                )
            }
            if (tColor != null) if (title != null) {
                title.setTextColor(tColor)
            }
            if (typeText != null) {
                typeText.visibility = View.GONE
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Shows the reward tile together with the given view; onCreateView passes the center view when
     * isTampilReward is true.
     */
    private fun showCenterView(layoutToShow: View) {
        rewardLayout?.visibility = View.VISIBLE
        layoutToShow.visibility = View.VISIBLE
    }

    private fun showToast(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Reformats the cached session balance into balanceText with "Rp" removed. It is skipped when
     * the fragment is detached or the session holds no balance.
     */
    private fun updateBalanceText() {
        if (activity != null) {
            try {
                if (userSession?.saldo != null) {
                    if (balanceText != null) {
                        val updatedBalance = CurrencyFormatter.formatRupiah(userSession?.saldo)
                            .replace("Rp", "")
                        balanceText!!.text = updatedBalance
                    }
                }
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * The default share text inserts referralCode into the download path. A non-null defaultRefKet
     * from the session replaces the whole text, so the code then appears only if that text already
     * carries it. The dialog cannot be cancelled.
     */
    private fun showReferralDialog(referralCode: String) {
        ShareHelper.shareTextWithContext("Klik Referral", "Bagikan Referral", "Akun App", activity)
        var defaultMessage =
            "Mau isi pulsa, paket data dan bayar tagihan? Dapatkan cashbak seumur hidup dan poin reward hingga jutaan rupiah. Unduh sekarang juga di https://store.example/GetApp/" + referralCode + "/"
        val text = userSession?.defaultRefKet
        if (text != null) {
            defaultMessage = text
        }
        val title = "Bagikan Referral"
        val dialog: Dialog = ReferralDialog(activity, defaultMessage, title)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.show()
    }


    /**
     * Creates a new AppUpdateManager for the current activity and asks it for update info. When
     * the fragment is detached, manager stays null, the !! throws, and the catch returns without a
     * check. The result goes to an AppUpdateCallback built for this kind of check.
     */
    fun checkForAppUpdate(manuallyRequested: Boolean) {

        val normalAppUpdateInfoTask = try {
            manager = activity?.let { AppUpdateManagerFactory.create(it) }
            manager!!.appUpdateInfo
        } catch (e: Exception) {
            return
        }

        try {
            val updateListener = AppUpdateCallback(manuallyRequested)
            normalAppUpdateInfoTask.addOnSuccessListener { result ->
                updateListener.invoke(result)
            }
        } catch (ignored: java.lang.Exception) {
        }
    }
}
