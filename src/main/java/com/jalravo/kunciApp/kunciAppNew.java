/*
 * Gates app start behind a lock screen. It plays a splash animation and starts background
 * services, then after 1.5 seconds reads the lock settings and the last-activity time to decide
 * whether to ask for a PIN or fingerprint or to go straight on. Keypad presses build pinInput
 * while the entry field shows only asterisks, and a full-length PIN is checked against pinStore. A
 * correct PIN, a fingerprint match or a skipped lock all lead to openNextScreen, which sends a
 * session with a member code to MainActivity and anyone else to the registration login screen. A
 * wrong PIN locks the keypad for about 400 ms through PinResetTask.
 */
package com.jalravo.kunciApp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import com.bumptech.glide.Glide;
import com.jalravo.MainActivity;
import com.jalravo.allServiceIntent.get_regex;
import com.jalravo.allServiceIntent.serviceLevel;
import com.jalravo.allServiceIntent.serviceMenuApp;
import com.jalravo.allServiceIntent.serviceRss;
import com.jalravo.allServiceIntent.serviceUpdateLoaksi;
import com.jalravo.head_deposit.sync_sql.sync_get_list_bank;
import com.jalravo.menu_home.slider.sliderHomeApp;
import com.jalravo.pendaftaran.mainPendaftaranLogin;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.PinEntryEditText;
import com.jalravo.utils.SessionManager;
import com.jalravo.utils.ShareHelper;
import com.jalravo.utils.UserSessionHelper;

import app.database.DatabaseHelper2;
import app.database.UserDatabase;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.dialog.ActionDialog;
import app.dialog.InfoDialog;

import app.network.ApiClient2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import app.resources2.DrawableRes;
import app.resources2.LayoutRes;
import app.resources2.ResourceIds;

public class kunciAppNew extends AppCompatActivity {
	RelativeLayout lockLayout, homeLayout, pinLayout;
	UserDatabase pinStore;
	DatabaseHelper2 configStore;
	LinearLayout loadingLayout;
	AnimationDrawable splashAnimation;
	UserSessionHelper userPrefs;
	/**
	 * Digits typed so far, kept apart from pinEntry, which only ever shows asterisks; it is
	 * emptied on clear, on a wrong PIN and again by PinResetTask.
	 */
	String pinInput;
	Context appContext;
	LinearLayout key0Layout, key1Layout, key2Layout, key3Layout, key4Layout, key5Layout, key6Layout, key7Layout, key8Layout, key9Layout, fingerprintLayout;
	TextView forgotPinText;
	LinearLayout clearLayout;
	PinEntryEditText pinEntry;
	/**
	 * Default only: onCreate replaces it with the length stored in pinStore before any key can be
	 * pressed, and the keypad checks the PIN once pinInput reaches exactly this many digits.
	 */
	int pinLength = 6;
	/**
	 * Set from a wrong PIN until PinResetTask finishes; while it is set, digit and clear presses
	 * are ignored, though digit presses still vibrate.
	 */
	boolean inputLocked = false;
	private CancellationSignal cancellationSignal = null;
	/**
	 * Holds the executor of the latest BiometricPrompt, so setupBiometric can shut the previous
	 * one down and onDestroy can release it.
	 */
	private ExecutorService biometricExecutor = null;

	/**
	 * Starts the member-only services, then the bank-list and RSS services for everyone; each
	 * startService is wrapped so that one failing does not stop the rest. It is called only when
	 * the cached menu file is missing or not dated today.
	 */
	private void startBackgroundServices() {
		// Member work needs a member code longer than two characters; a null or shorter code skips
		// straight to the shared services.
		if (userPrefs.getAcUpper() != null && userPrefs.getAcUpper().length() > 2) {
			// A null file date means the marker file does not exist yet, so it is written once and
			// then left alone.
			if (CacheFiles.fileDate(this, AppConstants.jejakInstalasi) == null) {
				CacheFiles.writeFile(this, "user", AppConstants.jejakInstalasi);
			}

			// The slider and menu services start here only when the stored version string equals
			// 1270, compared ignoring case.
			if (userPrefs.getVersiApp().equalsIgnoreCase(String.valueOf(1270))) {
				try {
					startService(new Intent(this, sliderHomeApp.class));
				} catch (Exception ignored) {
				}

				try {
					startService(new Intent(this, serviceMenuApp.class));
				} catch (Exception ignored) {
				}

			}
		}

		try {
			startService(new Intent(this, sync_get_list_bank.class));
		} catch (Exception ignored) {
		}

		try {
			startService(new Intent(this, serviceRss.class));
		} catch (Exception ignored) {
		}
	}

	/**
	 * Sends a broadcast to any receiver registered for this action, then starts the service chain.
	 * onCreate calls it before the lock decision, so services run even while the PIN screen is
	 * showing.
	 */
	private void sendReferralBroadcast() {
		Intent referralIntent = new Intent();
		referralIntent.setAction("com.jalravo.referral.oke");
		sendBroadcast(referralIntent);
		startAppServices();
	}

	/**
	 * Shared exit after unlocking, used by a correct PIN, a fingerprint match and the no-lock
	 * path. It writes a default tag_line cache file only when none exists. A member code longer
	 * than one character then opens the main screen; otherwise openLoginOrMain sends the user to
	 * registration.
	 */
	private void openNextScreen(){
		if (CacheFiles.readFile(this, "tag_line") == null) {
			CacheFiles.writeFile(this, "Selamat datang di aplikasi Unitedpay, mohon tunggu sampai proses sinkronisasi data selesai", "tag_line");
		}

		String kodeMember = userPrefs.getAcUpper() + "*";
		if (userPrefs.getAcUpper() != null && userPrefs.getAcUpper().length() > 1) {
			openMainScreen();
		} else {
			openLoginOrMain();
		}
	}

	/**
	 * Only the navigation waits 310 ms; the layout switch and the start of the update service
	 * below happen at once.
	 */
	private void openMainScreen(){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
			// When the stored version differs from 1270, the image disk cache is wiped and the
			// menu is fetched again before MainActivity opens; otherwise MainActivity opens
			// directly.
			if (!userPrefs.getVersiApp().equalsIgnoreCase(String.valueOf(1270))) {
				// Glide's clearDiskCache must run off the main thread, hence the separate thread;
				// nothing waits for it, so the menu load starts alongside it.
				new Thread(new Runnable() {
					public void run() {
						Glide.get(kunciAppNew.this).clearDiskCache();
					}
				}).start();

				loadMenuData();
			} else {
				ShareHelper.shareTextWithContext("Open Aplikasi", "Masuk Home", "Slider App" , kunciAppNew.this);
				Intent intent = new Intent(kunciAppNew.this, MainActivity.class);

				// Launch extras are passed on so MainActivity sees what opened this screen;
				// missing extras arrive as null, or false for sortcut.
				intent.putExtra("From", getIntent().getStringExtra("From"));
				intent.putExtra("sortcut", getIntent().getBooleanExtra("sortcut", false));
				intent.putExtra("halaman", getIntent().getStringExtra("halaman"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

				startActivity(intent);
				// Finishing drops the lock screen from the back stack, so Back from MainActivity
				// does not return here.
				finish();
			}
			}
		}, 310);

		pinLayout.setVisibility(View.GONE);
		homeLayout.setVisibility(View.VISIBLE);
		startUpdateService();
	}

	/**
	 * Checks the member code again, which matters when the lock-settings runnable calls it
	 * directly for the 1234 password: a member goes to the main screen, anyone else to the
	 * registration login screen.
	 */
	private void openLoginOrMain(){
		if (userPrefs.getAcUpper() != null && userPrefs.getAcUpper().length() > 1) {
			openMainScreen();
		} else {
			Intent intent = new Intent(kunciAppNew.this, mainPendaftaranLogin.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * The level, menu and regex services always start; the rest depends on whether the cached menu
	 * file, dated before any service starts, is from today.
	 */
	private void startAppServices() {
		String menuCacheDate = CacheFiles.fileDate(this, AppConstants.menuApp);

		try {
			startService(new Intent(this, serviceLevel.class));
		} catch (Exception ignored) {
		}

		try {
			startService(new Intent(this, serviceMenuApp.class));
		} catch (Exception ignored) {
		}

		try {
			startService(new Intent(this, get_regex.class));
		} catch (Exception ignored) {
		}

		// Example: a cache file dated yesterday, or no file at all, fails the match with
		// DateUtils.formatCompactDate() and runs startBackgroundServices. A file dated today
		// starts only the slider service, and only when the version string is not 1270.
		if (menuCacheDate == null || !menuCacheDate.equalsIgnoreCase(DateUtils.formatCompactDate())) {
			startBackgroundServices();
		} else {
			if (!userPrefs.getVersiApp().equalsIgnoreCase(String.valueOf(1270))) {
				try {
					startService(new Intent(this, sliderHomeApp.class));
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * Short toast centred on screen, used for the fingerprint-not-set message.
	 */
	private void showToast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0); // X dan Y offset ke tengah
		toast.show();
	}

	/**
	 * Fetches the menu on a background thread, caches it, then opens MainActivity. onPreExecute
	 * shows the loading layout, which stays up until this activity finishes.
	 */
	private class MenuLoadTask extends AsyncTask<String, Void, String> {
		/**
		 * With an empty member code, "baru" is sent for both the code and the level; otherwise the
		 * stored code and its level are sent. The blocking ApiClient2 call runs from
		 * doInBackground.
		 */
		protected String requestMenuData(String... params) {
			HashMap<String, String> requestData = new HashMap<>();
			String levelKode = "baru";
			if (userPrefs.getAcUpper().equalsIgnoreCase("")) {
				levelKode = "baru";
				requestData.put("a", "baru");
			} else {
				requestData.put("a", userPrefs.getAcUpper());
				levelKode = userPrefs.getKodeLevel();
			}
			requestData.put("level", levelKode);
			requestData.put("aksi", AppConstants.menuApp);
			ApiClient2 apiClient2 = new ApiClient2();
			return apiClient2.request(requestData, getApplicationContext());
		}

		/**
		 * Runs on the main thread. Only a response that parses as JSON and has a non-empty "data"
		 * array replaces the cached menu; bad JSON, a missing field or an empty array leaves the
		 * old cache in place and is ignored.
		 */
		protected void handleMenuResponse(String response) {
			super.onPostExecute(response);

			try {
				JSONObject jsonResponse = new JSONObject(response);
				JSONArray categoryArray = jsonResponse.getJSONArray("data");
				if (categoryArray.length() > 0) {
					CacheFiles.writeFile(getApplicationContext(), response, AppConstants.menuApp);
				}
			} catch (Exception e) {
			}

			// Navigation follows whether or not the response was cached.
			ShareHelper.shareTextWithContext("Open Aplikasi", "Masuk Home", "Slider App" , kunciAppNew.this);
			Intent intent = new Intent(kunciAppNew.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			// Zero for both animations, together with the no-animation flag, suppresses the
			// transition.
			overridePendingTransition(0, 0);
			finish();
		}

		@Override
		protected String doInBackground(String... params) {
			return requestMenuData(params);
		}

		@Override
		protected void onPostExecute(String response) {
			handleMenuResponse(response);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * An AsyncTask instance can run only once, so each call creates a new one.
	 */
	private void loadMenuData() {
		MenuLoadTask task = new MenuLoadTask();
		task.execute();
	}

	private void startUpdateService() {
		try {
			Intent serviceIntent = new Intent(this, serviceUpdateLoaksi.class);
			startService(serviceIntent);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Used for Back, the back arrow and forgot-PIN. Because the dialog is not cancelable, Back and
	 * outside taps do not close it; only its own controls do.
	 */
	private void showWarningDialog() {
		Dialog dialog = new ActionDialog(this, true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Builds a BiometricPrompt on a new single-thread executor, wires the fingerprint button to it
	 * and, when the fingerprint lock is enabled, shows the prompt at once. A repeat call first
	 * shuts down the previous executor.
	 */
	public void setupBiometric() {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		if (biometricExecutor != null) {
			biometricExecutor.shutdown();
		}
		biometricExecutor = executor;

		BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
			// Errors (including the user pressing Batal) and failed matches change nothing here,
			// so the PIN keypad remains the fallback.
			@Override
			public void onAuthenticationError(int errorCode, CharSequence errString) {
				super.onAuthenticationError(errorCode, errString);
			}

			@Override
			public void onAuthenticationFailed() {
				super.onAuthenticationFailed();
			}

			@Override
			public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
				super.onAuthenticationSucceeded(result);
				// Callbacks arrive on the executor's worker thread, so navigation and view changes
				// are posted back to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						openNextScreen();
					}
				});
			}
		});

		BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
				.setTitle("Validasi Sidik Jari")
				.setDescription("Tempelkan sidik jari kamu pada sensor untuk membuka aplikasi")
				.setNegativeButtonText("Batal")
				.build();

		findViewById(ResourceIds.btn_fingerprint).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				biometricPrompt.authenticate(promptInfo);
			}
		});

		// onCreate calls this only when the flag is set, so there the prompt opens automatically;
		// the button lets the user retry after cancelling.
		if (userPrefs.isKunciSidikJari()) {
			biometricPrompt.authenticate(promptInfo);
		}
	}

	/**
	 * Everything after the posted runnable, including the keypad wiring and the assignment of
	 * pinLayout, finishes within onCreate, well before the runnable fires 1.5 seconds later.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_kunci_app);

		userPrefs = new UserSessionHelper(this);
		// DISPLAY_SHOW_CUSTOM is needed for the custom view set below.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(LayoutRes.action_bar_custom);
		getSupportActionBar().hide();
		new SessionManager(this).create_id_youtube(null, "kunciAppNew");
		loadingLayout = (LinearLayout) findViewById(ResourceIds.layout_loading);
		final ImageView imageOverlay = (ImageView) findViewById(ResourceIds.img_splash);
		final ImageView homeIcon = (ImageView) findViewById(ResourceIds.img_home_logo);
		homeLayout = (RelativeLayout) findViewById(ResourceIds.layout_home);
		// The splash frames are the image's background. Starting them on a separate thread means
		// any exception from start is swallowed instead of ending onCreate.
		imageOverlay.setBackgroundResource(DrawableRes.splash_animation);
		splashAnimation = (AnimationDrawable) imageOverlay.getBackground();
		new Thread() {
			public void run() {
				try {
					splashAnimation.start();
				} catch (Exception ignored) {
				}
			}
		}.start();
		Glide.with(this).load(DrawableRes.home_logo).into(homeIcon);
		// Home stays hidden until openMainScreen shows it.
		homeLayout.setVisibility(View.GONE);
		sendReferralBroadcast();

		// The "+" extra defaults to true, so the server URL setting is reset to "1" unless the
		// launching intent passes false.
		if ((getIntent().getBooleanExtra("+", true))) userPrefs.setServerUrl("1");
		lockLayout = (RelativeLayout) findViewById(ResourceIds.layout_lock);
		TextView versionText = (TextView) findViewById(ResourceIds.txt_version);
		TextView hintText = (TextView) findViewById(ResourceIds.txt_hint);
		versionText.setText("4.9.5_1270");
		pinStore = new UserDatabase(this);
		pinStore.open();
		appContext = this;
		pinInput = "";
		// The stored PIN length replaces the default 6.
		pinLength = pinStore.getPasswordLength();
		configStore = new DatabaseHelper2(kunciAppNew.this);
		// Lock settings are read once here; the runnable uses the status, password and waktu
		// entries from this map.
		final HashMap<String, String> locationData = configStore.getLockSettings();
		ShareHelper.shareTextWithContext("Open Aplikasi", "Slider App", "Slider App" , kunciAppNew.this);
		// The delay lets the splash play first. The runnable relies on pinLayout and the keypad,
		// which onCreate sets up further down.
		new android.os.Handler().postDelayed(
				new Runnable() {
					public void run() {
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date lastActivityDate = null;
						Date currentDate = null;
						try {
							lastActivityDate = format.parse(userPrefs.getLastActivity());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A missing or unparsable last-activity time falls back to the epoch, so
						// the elapsed time is huge and any timeout has passed.
						if (lastActivityDate == null) {
							lastActivityDate = new Date(0);
						}
						try {
							currentDate = format.parse(DateUtils.formatIsoDateTime());
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// The absolute value keeps the gap positive even if the clock was set
						// back.
						long diffMs = Math.abs(currentDate.getTime() - lastActivityDate.getTime());
						long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diffMs);
						String securityStatus = locationData.get("status");
						String pinPassword = locationData.get("password");
						// A missing waktu parses as 0 seconds.
						String timeoutSetting = (locationData.get("waktu") != null) ? locationData.get("waktu") : "0";
						long timeoutSeconds = Long.parseLong(timeoutSetting);
						boolean showKunci = false;
						// Only status "1" turns the lock on; any other value goes straight to
						// openNextScreen.
						if (securityStatus.equals("1")) {
							// A stored password equal to the literal 1234 skips the PIN screen and
							// goes to openLoginOrMain.
							if (pinPassword.equals("1234")) {
								openLoginOrMain();
								return;
							} else {
								// Example: waktu 60 with the last activity 90 seconds ago gives 60
								// < 90, so the PIN screen shows; after 30 seconds it does not, and
								// openNextScreen runs. A waktu of "0" always shows it.
								if (timeoutSeconds < diffSeconds || locationData.get("waktu").equalsIgnoreCase("0")) {
									pinLayout.setVisibility(View.VISIBLE);
									getSupportActionBar().show();
									lockLayout.setVisibility(View.GONE);
									// Fingerprint is offered only when the device can
									// authenticate; if it can but the user has not turned it on,
									// the button only shows a toast.
									if (BiometricManager.from(kunciAppNew.this).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
										if (userPrefs.isKunciSidikJari()) {
											hintText.setText("Gunakan sidik jadi atau kode kunci");
											setupBiometric();
										} else {
											hintText.setText("Gunakan kode kunci");
											findViewById(ResourceIds.btn_fingerprint).setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													showToast("Sidik jari belum diatur");
												}
											});
										}
									} else {
										hintText.setText("Gunakan kode kunci");
									}
									// Marks the lock as shown, so the check below does not move on
									// behind it.
									showKunci = true;
								}
							}
						} else {
							showKunci = false;
						}

						if (!showKunci) {
							openNextScreen();
						}
					}
				},
				1500
		);

		final Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		pinEntry = (PinEntryEditText) findViewById(ResourceIds.pin_entry);
		forgotPinText = (TextView) findViewById(ResourceIds.txt_forgot_pin);
		homeLayout = (RelativeLayout) findViewById(ResourceIds.layout_home);
		pinLayout = (RelativeLayout) findViewById(ResourceIds.layout_pin);
		((ImageView) findViewById(ResourceIds.btn_back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showWarningDialog();
			}
		});
		forgotPinText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showWarningDialog();
			}
		});
		clearLayout = (LinearLayout) findViewById(ResourceIds.btn_clear);
		clearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Clear is ignored during the wrong-PIN pause so it cannot interfere with
				// PinResetTask's reset.
				if (inputLocked) {
					return;
				}
				if (pinInput.length() > 0) {
					pinInput = "";
					pinEntry.setText("");
				}
			}
		});

		View.OnClickListener pinClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Every press vibrates, even while input is locked.
				vibe.vibrate(30);
				if (inputLocked) {
					return;
				}

				LinearLayout pinButton = (LinearLayout) view;
				// Below pinLength, the pressed digit is appended and one asterisk is added, so the
				// digits and the display stay the same length.
				if (pinInput.length() < pinLength) {
					if (pinButton.getId() == ResourceIds.btn_key_1) {
						pinInput = pinInput + "1";
					} else if (pinButton.getId() == ResourceIds.btn_key_2) {
						pinInput = pinInput + "2";
					} else if (pinButton.getId() == ResourceIds.btn_key_3) {
						pinInput = pinInput + "3";
					} else if (pinButton.getId() == ResourceIds.btn_key_4) {
						pinInput = pinInput + "4";
					} else if (pinButton.getId() == ResourceIds.btn_key_5) {
						pinInput = pinInput + "5";
					} else if (pinButton.getId() == ResourceIds.btn_key_6) {
						pinInput = pinInput + "6";
					} else if (pinButton.getId() == ResourceIds.btn_key_7) {
						pinInput = pinInput + "7";
					} else if (pinButton.getId() == ResourceIds.btn_key_8) {
						pinInput = pinInput + "8";
					} else if (pinButton.getId() == ResourceIds.btn_key_9) {
						pinInput = pinInput + "9";
					} else if (pinButton.getId() == ResourceIds.btn_key_0) {
						pinInput = pinInput + "0";
					}

					pinEntry.setText(pinEntry.getText().toString() + "*");
					// Keeps the cursor at the end of the masked text.
					pinEntry.setSelection(pinEntry.getText().toString().length());

					// Checked right after the digit that completes the PIN, for example the sixth
					// press when pinLength is 6.
					if (pinInput.length() == pinLength) {
						try {
							// Non-digits are stripped before the lookup in pinStore.
							boolean isValid = pinStore.checkLogin("united", pinInput.replaceAll("[^0-9]", ""));
							if (isValid) {
								openNextScreen();
							} else {
								// On a wrong PIN the digits are cleared at once, but the asterisks
								// stay until PinResetTask clears them about 400 ms later;
								// inputLocked blocks presses in the meantime.
								pinInput = "";
								inputLocked = true;
								vibe.vibrate(100);
								pinLayout.setVisibility(View.VISIBLE);
								homeLayout.setVisibility(View.GONE);

								new PinResetTask().execute("");
								Dialog errorDialog = new InfoDialog(
										kunciAppNew.this,
										"Kode kunci yang anda masukkan salah",
										"Upss");
								errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								errorDialog.show();
							}
						} catch (Exception e) {
							// An exception from the check shows the home layout and an error toast
							// instead of crashing. pinInput keeps its full length, so the next
							// press lands in the restart branch below.
							homeLayout.setVisibility(View.VISIBLE);
							pinLayout.setVisibility(View.GONE);
							Toast.makeText(kunciAppNew.this, "Apps Error", Toast.LENGTH_LONG).show();
						}
					}
				} else {
					// Reached when pinInput is already full: entry restarts with just the pressed
					// digit. For example, a full six-digit input followed by a press of 3 leaves
					// pinInput as "3" and one asterisk.
					pinEntry.setText("");
					pinInput = "";
					if (pinButton.getId() == ResourceIds.btn_key_1) {
						pinInput = pinInput + "1";
					} else if (pinButton.getId() == ResourceIds.btn_key_2) {
						pinInput = pinInput + "2";
					} else if (pinButton.getId() == ResourceIds.btn_key_3) {
						pinInput = pinInput + "3";
					} else if (pinButton.getId() == ResourceIds.btn_key_4) {
						pinInput = pinInput + "4";
					} else if (pinButton.getId() == ResourceIds.btn_key_5) {
						pinInput = pinInput + "5";
					} else if (pinButton.getId() == ResourceIds.btn_key_6) {
						pinInput = pinInput + "6";
					} else if (pinButton.getId() == ResourceIds.btn_key_7) {
						pinInput = pinInput + "7";
					} else if (pinButton.getId() == ResourceIds.btn_key_8) {
						pinInput = pinInput + "8";
					} else if (pinButton.getId() == ResourceIds.btn_key_9) {
						pinInput = pinInput + "9";
					} else if (pinButton.getId() == ResourceIds.btn_key_0) {
						pinInput = pinInput + "0";
					}

					pinEntry.setText("*");
				}
			}
		};

		key0Layout = (LinearLayout) findViewById(ResourceIds.btn_key_0);
		key0Layout.setOnClickListener(pinClickListener);
		key1Layout = (LinearLayout) findViewById(ResourceIds.btn_key_1);
		key1Layout.setOnClickListener(pinClickListener);
		key2Layout = (LinearLayout) findViewById(ResourceIds.btn_key_2);
		key2Layout.setOnClickListener(pinClickListener);
		key3Layout = (LinearLayout) findViewById(ResourceIds.btn_key_3);
		key3Layout.setOnClickListener(pinClickListener);
		key4Layout = (LinearLayout) findViewById(ResourceIds.btn_key_4);
		key4Layout.setOnClickListener(pinClickListener);
		key5Layout = (LinearLayout) findViewById(ResourceIds.btn_key_5);
		key5Layout.setOnClickListener(pinClickListener);
		key6Layout = (LinearLayout) findViewById(ResourceIds.btn_key_6);
		key6Layout.setOnClickListener(pinClickListener);
		key7Layout = (LinearLayout) findViewById(ResourceIds.btn_key_7);
		key7Layout.setOnClickListener(pinClickListener);
		key8Layout = (LinearLayout) findViewById(ResourceIds.btn_key_8);
		key8Layout.setOnClickListener(pinClickListener);
		key9Layout = (LinearLayout) findViewById(ResourceIds.btn_key_9);
		key9Layout.setOnClickListener(pinClickListener);
		fingerprintLayout = (LinearLayout) findViewById(ResourceIds.btn_fingerprint);
		// INVISIBLE rather than GONE keeps the keypad grid in place when fingerprint is
		// unavailable.
		fingerprintLayout.setVisibility(BiometricManager.from(this).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS ? View.VISIBLE : View.INVISIBLE);
		clearLayout = (LinearLayout) findViewById(ResourceIds.btn_clear);
	}

	/**
	 * Back opens the warning dialog instead of leaving; because super is not called for Back, the
	 * default back handling in this method is skipped. Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showWarningDialog();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops the splash animation while the screen is in the background; onResume starts it again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (cancellationSignal != null) {
				cancellationSignal.cancel();
			}
		}

		if (splashAnimation != null) {
			splashAnimation.stop();
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				}
			}
		}
	}

	/**
	 * Releases the biometric executor's thread when the activity ends.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (biometricExecutor != null) {
			biometricExecutor.shutdown();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the animation stopped in onPause, on a separate thread with exceptions
		// swallowed as in onCreate.
		if (splashAnimation != null) {
			new Thread() {
				public void run() {
					try {
						splashAnimation.start();
					} catch (Exception ignored) {
					}
				}
			}.start();
		}
	}

	/**
	 * Waits off the main thread, then clears the masked entry and the digits and unlocks the
	 * keypad on the main thread.
	 */
	private class PinResetTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
		}

		protected String waitBeforeReset(String... params) {
			// Two 200 ms sleeps give a pause of about 400 ms; an interrupt just shortens it.
			for (int i = 0; i < 2; i++) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException ignored) {
				}
			}
			return "Executed";
		}

		/**
		 * Runs on the main thread through onPostExecute, so it can touch pinEntry; the result
		 * string is not used.
		 */
		protected void resetPinState(String result) {
			pinEntry.setText("");
			pinInput = "";
			inputLocked = false;
		}

		protected void onProgress(Void... progress) {
		}


		@Override
		protected String doInBackground(String... params) {
			return waitBeforeReset(params);
		}

		@Override
		protected void onPostExecute(String result) {
			resetPinState(result);
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
			onProgress(progress);
		}
	}
}
