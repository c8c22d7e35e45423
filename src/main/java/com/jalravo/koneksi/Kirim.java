/*
 * Reads the account code, id, server and connection mode from SessionStore, then takes one of two
 * routes for the lowercased "formats" text. In online mode sendTransaction runs a background "cek"
 * request, and its reply decides whether showNotice sends the text, the user is logged out, a
 * server message is shown, or a time-out dialog appears. A missing or unready connection delays
 * the check by 2000 ms, and a failed send binds NotifyService and retries once. The SMS route ends
 * when Service_Kirim_SMS broadcasts the close action.
 */
package com.jalravo.koneksi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.jalravo.R;
import com.jalravo.SessionStore;
import app.chat2.ChatConnection;
import com.jalravo.util.AppUtil;
import com.jalravo.utils.ChatMessage;
import app.database.DatabaseHelper2;
import app.network.ApiClient2;

import java.util.HashMap;

/**
 * Loading screen for one transaction. The "formats" extra is either checked against the server and
 * sent to center over XMPP (ChatConnection), or handed to Service_Kirim_SMS.
 */
public class Kirim extends Activity {

	/**
	 * Static copies of the session's account code and id; accountCode becomes both sender and
	 * senderName of every message built by toCenter.
	 */
	public static String fbId, accountCode;
	SessionStore session;
	SQLiteDatabase database;
	DatabaseHelper2 dbHelper;
	private static String formats;
	private NotifyService notifyService;
	private boolean serviceBound;
	private CloseReceiver closeReceiver;

	/**
	 * Ends this screen when the close action arrives; Service_Kirim_SMS broadcasts that action
	 * just before it sends the SMS.
	 */
	class CloseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loading);
		session = new SessionStore(getApplicationContext());
		HashMap<String, String> data = session.getUserDetails();

		String server = data.get("server");
		accountCode = data.get("ac");
		fbId= data.get("fb");

		String ac, fb;
		ac = accountCode;
		fb = fbId;
		// Requires a "formats" string extra; without extras or that key this line throws and
		// onCreate stops here.
		formats = getIntent().getExtras().getString("formats").toLowerCase();

		try {
			// The action string must match the one Service_Kirim_SMS broadcasts, or this screen
			// stays open after the SMS hand-off.
			IntentFilter filter = new IntentFilter("yourPackageName.ACTION_CLOSE"); // Define your custom action
			closeReceiver = new CloseReceiver();
			registerReceiver(closeReceiver, filter);
		} catch (Exception e) {

		}

		String koneksi = data.get("online");
		// A missing "online" value counts as online; any other stored value sends the text by SMS
		// instead.
		if (koneksi == null || koneksi.equalsIgnoreCase("online")) {
			try {
				// A null ChatConnection.instance throws here, and the outer catch stops the service
				// and retries after the same delay.
				if (ChatConnection.instance.isConnectionReady()) {
					sendTransaction(ac, fb);
				} else {
					// The check runs once, 2000 ms after this broadcast, without asking isConnectionReady
					// again.
					Intent intent = new Intent();
					intent.setAction("com.jalravo.koneksi.MyBroadcastReceiver");
					sendBroadcast(intent);

					try {
						final String delayedAc, delayedFb;
						delayedAc = ac;
						delayedFb = fb;
						// The Handler is created on the UI thread, so the delayed sendTransaction
						// also runs there, where its AsyncTask is started.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								sendTransaction(delayedAc, delayedFb);
							}
						}, 2000);
					} catch (Exception ae) {

					}
				}

			} catch (Exception e) {
				try {
					stopService(new Intent(getApplicationContext(), NotifyService.class));
					final String delayedAc, delayedFb;
					delayedAc = ac;
					delayedFb = fb;
					new Handler().postDelayed(new Runnable() {
						public void run() {
							sendTransaction(delayedAc, delayedFb);
						}
					}, 2000);
				} catch (Exception ex) {

				}
			}

		} else {
			// The SMS route skips the server check; the service gets the text as "format" together
			// with the stored server, which may be null.
			Intent intent = new Intent(Kirim.this, Service_Kirim_SMS.class);
			String formes = formats;
			intent.putExtra("format", formes);
			intent.putExtra("server", server);
			startService(intent);
		}


	}

	/**
	 * Back is ignored, so the screen ends only through finish in the result handlers or the close
	 * broadcast.
	 */
	public void onBackPressed() {
	}

	/**
	 * Strips every "?" before sending the text to center over XMPP. Trimming happens only when none
	 * of "info", "*" or "dep" appear. A null connection instance throws to the caller, which starts
	 * the bind-and-retry path. Center's answer comes back as a report (ChatConnection).
	 */
	private void showNotice(String b) {
		b = b.replace("?","");
		if (b.toLowerCase().contains("info") || b.toLowerCase().contains("*")
				|| b.toLowerCase().contains("dep")) {
			b = b.replace("?","");
			ChatConnection.instance.sendChatMessage(toCenter(b));
		} else {
			b = b.replace("?","");
			b = b.trim();
			ChatConnection.instance.sendChatMessage(toCenter(b));
		}

	}

	/**
	 * msgid is the current time in milliseconds, so two messages built in the same millisecond get
	 * the same id.
	 */
	private ChatMessage toCenter(String b) {
		ChatMessage message = new ChatMessage();
		message.sender = accountCode;
		message.receiver = "center";
		message.isMine = true;
		message.msgid = String.valueOf(System.currentTimeMillis());
		message.body = b;
		message.Date = AppUtil.getDate();
		message.Time = AppUtil.getTime();
		message.senderName = accountCode;
		message.tutup = "";
		return message;
	}

	/**
	 * pin and uid carry the account code and id from onCreate; they are posted as "a" and "f"
	 * together with aksi=cek.
	 */
	protected void sendTransaction(String pin, String uid) {

		class CheckBalance extends AsyncTask<String, Void, String> {

			@Override
			protected void onPreExecute() {
			}

			/**
			 * Runs off the UI thread; the reply string from ApiClient2.request goes unchanged to
			 * onPostExecute.
			 */
			protected String doInBackground(String... arg0) {

				String result = null;

				HashMap<String, String> data = new HashMap<String, String>();
				data.put("a", arg0[0]);
				data.put("f", arg0[1]);
				data.put("aksi", "cek");

				ApiClient2 sh = new ApiClient2();
				result = sh.request(data, getApplicationContext());

				return result;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Replies are tested in order: "success" in any case, then "gagal", then any reply
				// containing "terimakasih"; everything else, including an empty reply, is handled
				// as a time-out. A null reply would throw at this comparison.
				if (result.equalsIgnoreCase("success")) {

					try {
						showNotice(formats);
					} catch (Exception e) {
						// showNotice throws when ChatConnection.instance is null; NotifyService is
						// then bound with auto-create, and a single retry follows after 1000 ms.
						bindNotifyService();
						Handler h2 = new Handler();
						h2.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									showNotice(formats);
								} catch (Exception b) {
									// On the second failure this sends the same broadcast used
									// when the connection was not ready, tells the user to try
									// again, and closes the screen.
									Intent intent = new Intent();
									intent.setAction("com.jalravo.koneksi.MyBroadcastReceiver");
									sendBroadcast(intent);

									Toast.makeText(
											getApplication(),
											"Transaksi gagal. Silahkan coba lagi",
											Toast.LENGTH_LONG).show();
									finish();
								}
							}
						}, 1000);
					}

				} else if (result.equalsIgnoreCase("gagal")) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							Kirim.this);
					dialog.setTitle("Transaksi Gagal");
					dialog.setMessage("Anda telah login di tempat lain, silahkan aktifasi ulang");
					dialog.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// Each reset step has its own try, so a failure in one does
									// not skip the rest. The where clause is built as "1 = 1",
									// which matches every row of dbuser.
									try {
										dbHelper = new DatabaseHelper2(Kirim.this);
										database = dbHelper.getWritableDatabase();
										ContentValues cv = new ContentValues();
										cv.put("password", "1234");
										database.update("dbuser", cv, 1 +
												" = 1", null);
									} catch (Exception e) {
									}

									try {
										session.clear();
									} catch (Exception e) {
									}
									try {
										session.save(null,null);
										try {
											stopService(new Intent(getApplicationContext(), NotifyService.class));
										} catch (Exception e) {
										}

										session.save(null,null);
									} catch (Exception e) {
									}
									dialog.dismiss();
									finish();
								}
							});
					dialog.setCancelable(false);
					dialog.show();

				} else if (result.toLowerCase().contains("terimakasih")) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							Kirim.this);
					dialog.setMessage(result);
					dialog.setPositiveButton("Tutup",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();
								}
							});

					// setPositiveButton replaces the "Tutup" button set above, so this dialog
					// shows only OK, which runs the same reset as the "gagal" branch.
					dialog.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										dbHelper = new DatabaseHelper2(Kirim.this);
										database = dbHelper.getWritableDatabase();
										ContentValues cv = new ContentValues();
										cv.put("password", "1234");
										database.update("dbuser", cv, 1 +
												" = 1", null);
									} catch (Exception e) {
									}

									try {
										session.clear();
									} catch (Exception e) {
									}
									try {
										session.save(null,null);
										try {
											stopService(new Intent(getApplicationContext(), NotifyService.class));
										} catch (Exception e) {
										}

										session.save(null,null);
									} catch (Exception e) {
									}
									dialog.dismiss();
									finish();
								}
							});
					dialog.setCancelable(false);
					dialog.show();
				} else {

					try {
						// NotifyService is stopped before the time-out dialog appears; closing the
						// dialog then ends the screen.
						stopService(new Intent(getApplicationContext(), NotifyService.class));
					} catch (Exception e) {
					}
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							Kirim.this);
					dialog.setTitle("Time Out");
					dialog.setMessage("Silahkan cek koneksi internet anda");
					dialog.setPositiveButton("Tutup",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();
								}
							});
					dialog.setCancelable(false);
					dialog.show();
				}
			}
		}

		CheckBalance userLoginAsyncTask = new CheckBalance();
		userLoginAsyncTask.execute(pin, uid);
	}

	/**
	 * Holds the bound service in notifyService. showNotice uses ChatConnection.instance, not this
	 * field.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LocalBinder binder = (LocalBinder) service;
			notifyService = (NotifyService) binder.getService();
			serviceBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			notifyService = null;
		}
	};

	/**
	 * BIND_AUTO_CREATE creates NotifyService if it is not running; the bound instance arrives
	 * later in serviceConnection.
	 */
	void bindNotifyService() {
		Intent intent = new Intent(this, NotifyService.class);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
	}
}
