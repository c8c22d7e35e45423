/*
 * Activity for buying regular phone credit for up to five phone numbers in one order. Typing or
 * picking a number looks up its first four digits in a local SQLite table to fill that row's
 * denomination spinner. Choosing a denomination starts a price service, and showTotalPrice writes
 * per-row prices and a grand total. The check button reveals rows one at a time and sets mode,
 * which tells the buy handler how many rows to join into one comma-separated order string. That
 * string is sent with the PIN to Kirim and recorded through DatabaseHelper2; rows are identified
 * everywhere by the strings "1" to "5".
 */
package com.jalravo.gsm;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravo.Favorit.Aksi_Favorite;
import com.jalravo.R;
import com.jalravo.SessionStore;
import com.jalravo.database.DatabaseHelper2;
import com.jalravo.device.DeviceIdProvider;
import com.jalravo.koneksi.Kirim;
import com.jalravo.util.AppUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Activity that also acts as the item-selected listener for all five denomination spinners;
 * onItemSelected tells them apart by view id.
 */
@SuppressWarnings("deprecation")
public class MainGsmNew extends AppCompatActivity implements
		OnItemSelectedListener {
	/**
	 * User settings read from SessionStore in onCreate; only the "online" entry is used here.
	 */
	HashMap<String, String> settingsMap;
	SessionStore session;
	/**
	 * Public static, so the total can be read or updated without a reference to this activity;
	 * showTotalPrice hides it whenever any row price contains "-".
	 */
	public static Button totalButton;
	/**
	 * Value of the launching intent's "x" extra. "favorit" switches the screen to save-only mode
	 * and changes what openFavorite and onItemSelected do.
	 */
	String origin;
	Button saveButton;
	Button buyButton;
	Button pickButton1;
	Button pickButton2;
	Button pickButton3;
	Button pickButton4;
	Button pickButton5;
	Button checkButton;
	EditText phoneInput1;
	EditText phoneInput2;
	EditText phoneInput3;
	EditText phoneInput4;
	EditText phoneInput5;
	EditText pinInput;
	ArrayList<String> nominalList;
	public static String lastNominal;
	/**
	 * Local database and table queried by queryNominals; each row is matched on its hlr column,
	 * and column 5 holds a comma-separated list of denominations.
	 */
	private final static String databaseName = "dbRegulerDetail";
	private final static String tableName = "tblregulerdetail";
	/**
	 * Per-row price labels. showTotalPrice parses their text back into integers, so they must keep
	 * the form "Rp. " followed by digits and optional dots.
	 */
	public static TextView priceText1;
	public static TextView priceText2;
	public static TextView priceText3;
	public static TextView priceText4;
	public static TextView priceText5;
	public static TextView pointText1;
	public static TextView pointText2;
	public static TextView pointText3;
	public static TextView pointText4;
	public static TextView pointText5;
	/**
	 * Containers for the point labels; onCreate shows or hides all five together.
	 */
	RelativeLayout layoutPoint1, layoutPoint2, layoutPoint3,layoutPoint4,layoutPoint5;
	/**
	 * Raw spinner text last chosen for each row. Rows never used stay "", which keeps the "/"
	 * check in the buy handler from failing on them.
	 */
	String selectedNominal1 = "";
	String selectedNominal2 = "";
	String selectedNominal3 = "";
	String selectedNominal4 = "";
	String selectedNominal5 = "";
	Cursor cursor;
	SQLiteDatabase database;
	static String pendingCode;
	/**
	 * Number of active rows, "1" to "5", set by the check button and read by the buy handler.
	 */
	String mode = "1";
	/**
	 * Spinner most recently bound by populateNominalSpinner; it is reassigned on every call.
	 */
	Spinner nominalSpinner = null;
    /**
     * Running totals for two to five rows, computed in showTotalPrice.
     */
    public static int total2;
    public static int total3;
    public static int total4;
    public static int total5;
	/**
	 * Rows 2 to 5, revealed one at a time by the check button.
	 */
	LinearLayout rowLayout2;
	LinearLayout rowLayout3;
	LinearLayout rowLayout4;
	LinearLayout rowLayout5;
	
	/**
	 * Starts ServiceGSMHarga for one row: the phone number goes in "hlr", the product code in
	 * "hsl" and the row number in "urutan". The code may be null when rows 2 to 5 have an entry
	 * containing "(".
	 */
	private void requestPriceService(String code, String data, String urutan) {
		Intent service = new Intent(MainGsmNew.this, ServiceGSMHarga.class);
		service.putExtra("hlr", data);
		service.putExtra("hsl", code);
		service.putExtra("urutan", urutan);
		startService(service);
	}

	/**
	 * Called on every text change and after a contact pick. Only the first four characters count,
	 * so "0812345" and "0812999" give the same spinner contents.
	 */
	private void onPhoneNumberChanged(String phoneNumber,
			String position) {
		String prefix = "";
		int phoneLength = 0;
		phoneLength = 4;
		try {
			// Numbers shorter than four characters make substring throw. The row price is then
			// reset and prefix stays "", so the else branch below runs.
			prefix = phoneNumber.substring(0, phoneLength);
		} catch (Exception e1) {
			if (position.equals("1")) {
				priceText1.setText("Rp. 0");
			} else if (position.equals("2")) {
				priceText2.setText("Rp. 0");
			} else if (position.equals("3")) {
				priceText3.setText("Rp. 0");
			} else if (position.equals("4")) {
				priceText4.setText("Rp. 0");
			} else if (position.equals("5")) {
				priceText5.setText("Rp. 0");
			}
		}
		// With four characters the table is queried and the check button shown. Otherwise the
		// spinner holds only "Pilih Nominal", for example while "081" is being typed.
		if (prefix.length() >= 4) {
			nominalList = queryNominals(prefix, position);
			checkButton.setVisibility(View.VISIBLE);
		} else {
			populateNominalSpinner("Pilih Nominal", position);
		}
	}

	/**
	 * Fills the row's spinner from every table row whose hlr contains the prefix. Each matching
	 * row rebuilds the spinner, so the last row read decides what is shown. The returned list is
	 * created empty here and never filled.
	 */
	public ArrayList<String> queryNominals(String prefix, String position) {
		ArrayList<String> nominalList = new ArrayList<String>();
		String singleDenom = null;
		cursor = null;
		database = null;
		try {
			// Opened and closed on every call, because the finally block closes whatever cursor
			// and database are current.
			database = this.openOrCreateDatabase(databaseName,
					SQLiteDatabase.OPEN_READWRITE, null);
			// The prefix is bound as a parameter wrapped in "%", so "0812" matches any hlr value
			// containing it.
			cursor = database.rawQuery("SELECT * FROM " + tableName
					+ " WHERE hlr LIKE ? ", new String[] { "%" + prefix
					+ "%" });
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						prefix = cursor.getString(6);
						singleDenom = cursor.getString(5);
						populateNominalSpinner(singleDenom, position);
					} while (cursor.moveToNext());
				}
			} else {
				// When nothing matches, a number starting with "08" gets a fixed list of twelve
				// choices, "Pilih Nominal" plus Rp 1.000 to Rp 100.000. Any other prefix, such as
				// "6281", falls back to the rows for "0881".
				if (prefix.substring(0, 2).equals("08")) {
					singleDenom = "Pilih Nominal, Rp 1.000, Rp 2.000, Rp 3.000, Rp 4.000, Rp 5.000, "
							+ "Rp 10.000, Rp 15.000, Rp 20.000, Rp 25.000, Rp 30.000, Rp 50.000, Rp 100.000";
					populateNominalSpinner(singleDenom, position);
				} else {
					// The first cursor and database are closed before reopening, so that only the
					// second pair is left for the finally block to close.
					cursor.close();
					database.close();
					cursor = null;
					database = this.openOrCreateDatabase(databaseName,
							SQLiteDatabase.OPEN_READWRITE, null);
					cursor = database.rawQuery("SELECT * FROM " + tableName
							+ " WHERE hlr LIKE ? ",
							new String[] { "%0881%" });
					if (cursor.getCount() > 0) {
						if (cursor.moveToFirst()) {
							do {
								prefix = cursor.getString(6);
								singleDenom = cursor.getString(5);
								populateNominalSpinner(singleDenom, position);
								
							} while (cursor.moveToNext());
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including a prefix shorter than two characters in the substring above,
			// ends with this toast; the spinner keeps what it had.
			Toast.makeText(getApplicationContext(), "Error encountered.", Toast.LENGTH_LONG).show();
		} finally {
			// Runs on success and on failure alike, so no cursor or database stays open between
			// keystrokes.
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return nominalList;
	}

	/**
	 * Turns a comma-separated denomination string into the adapter of the row's spinner. It then
	 * re-registers the buy and save click listeners; setOnClickListener replaces the old ones, and
	 * both read the fields at click time.
	 */
	private void populateNominalSpinner(String nominals, final String position) {
		String[] nominalArray = null;
		List<String> denominasi = null;
		denominasi = new ArrayList<String>();
		// Splitting happens on commas only, after trimming the whole string. Entries keep their
		// own leading spaces, for example " Rp 1.000"; the StringTokenizer parsing later skips
		// them.
		if (nominals.contains(",")) {
			if (position.equals("1")) {
				nominals = nominals.replace("( )", "");
				nominalArray = nominals.trim().split(",");
				for (String nominal : nominalArray) {
					denominasi.add(nominal);
				}
			} else {
				nominals = nominals.replace("( )", "");
				nominalArray = nominals.trim().split(",");
				for (String nominal : nominalArray) {
					if (!nominal.contains("(")) {
						denominasi.add(nominal);
					}
				}
			}
		} else {
			// A value without commas, such as "Pilih Nominal", becomes a one-item list.
			denominasi.add(nominals);
		}
		if (position.equals("1")) {
			nominalSpinner = (Spinner) findViewById(R.id.pilihNominal);
		} else if (position.equals("2")) {
			nominalSpinner = (Spinner) findViewById(R.id.pilihNominal2);
		} else if (position.equals("3")) {
			nominalSpinner = (Spinner) findViewById(R.id.pilihNominal3);
		} else if (position.equals("4")) {
			nominalSpinner = (Spinner) findViewById(R.id.pilihNominal4);
		} else if (position.equals("5")) {
			nominalSpinner = (Spinner) findViewById(R.id.pilihNominal5);
		}
		nominalSpinner.setOnItemSelectedListener(this);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, denominasi);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		nominalSpinner.setAdapter(spinnerArrayAdapter);
		// Builds the order string. Each row becomes "code.number", rows are joined with commas,
		// and ".pin" is appended. For example, two rows with "Rp 5.000" for 0812111 and "Rp
		// 10.000" for 0813222 give "5.0812111,10.0813222.pin".
		buyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String product = null;
				String hp1 = phoneInput1.getText().toString();
				String pin = pinInput.getText().toString();
				if (mode.equals("1")) {
					product = parseProductCode(selectedNominal1, ".", " ");
					product = product + "." + hp1;
				} else if (mode.equals("2")) {
					String hp2 = "";
					String productKode1 = "";
					String productKode2 = "";
					productKode1 = parseProductCode(selectedNominal1, ".",
							" ");
					productKode2 = parseProductCode(selectedNominal2, ".",
							" ");
					hp2 = phoneInput2.getText().toString();
					// In modes 2 to 5, every pair of numbers must differ: 1 pair for two rows, 3
					// for three, 6 for four and 10 for five. If any pair is equal, product stays
					// null and nothing is sent.
					if (!hp1.equals(hp2)) {
						productKode1 = productKode1 + "." + hp1;
						productKode2 = productKode2 + "." + hp2;
						product = productKode1 + "," + productKode2;
					}
				} else if (mode.equals("3")) {
					String hp2 = "";
					String hp3 = "";
					String productKode1 = "";
					String productKode2 = "";
					String productKode3 = "";
					productKode1 = parseProductCode(selectedNominal1, ".",
							" ");
					productKode2 = parseProductCode(selectedNominal2, ".",
							" ");
					productKode3 = parseProductCode(selectedNominal3, ".",
							" ");
					hp2 = phoneInput2.getText().toString();
					hp3 = phoneInput3.getText().toString();
					if (!hp3.equals(hp2) && !hp1.equals(hp2) && !hp1.equals(hp3)) {
						productKode1 = productKode1 + "." + hp1;
						productKode2 = productKode2 + "." + hp2;
						productKode3 = productKode3 + "." + hp3;
						product = productKode1 + "," + productKode2 + ","
								+ productKode3;
					}
				} else if (mode.equals("4")) {
					String hp2 = "";
					String hp3 = "";
					String hp4 = "";
					String productKode1 = "";
					String productKode2 = "";
					String productKode3 = "";
					String productKode4 = "";
					productKode1 = parseProductCode(selectedNominal1, ".",
							" ");
					productKode2 = parseProductCode(selectedNominal2, ".",
							" ");
					productKode3 = parseProductCode(selectedNominal3, ".",
							" ");
					productKode4 = parseProductCode(selectedNominal4, ".",
							" ");
					hp2 = phoneInput2.getText().toString();
					hp3 = phoneInput3.getText().toString();
					hp4 = phoneInput4.getText().toString();
					if (!hp3.equals(hp2) && !hp1.equals(hp2) && !hp3.equals(hp4)
							&& !hp2.equals(hp4) && !hp1.equals(hp3)
							&& !hp1.equals(hp4)) {
						productKode1 = productKode1 + "." + hp1;
						productKode2 = productKode2 + "." + hp2;
						productKode3 = productKode3 + "." + hp3;
						productKode4 = productKode4 + "." + hp4;
						product = productKode1 + "," + productKode2 + ","
								+ productKode3 + "," + productKode4;
					}
				} else if (mode.equals("5")) {
					String hp2 = "";
					String hp3 = "";
					String hp4 = "";
					String hp5 = "";
					String productKode1 = "";
					String productKode2 = "";
					String productKode3 = "";
					String productKode4 = "";
					String productKode5 = "";
					productKode1 = parseProductCode(selectedNominal1, ".",
							" ");
					productKode2 = parseProductCode(selectedNominal2, ".",
							" ");
					productKode3 = parseProductCode(selectedNominal3, ".",
							" ");
					productKode4 = parseProductCode(selectedNominal4, ".",
							" ");
					productKode5 = parseProductCode(selectedNominal5, ".",
							" ");
					hp2 = phoneInput2.getText().toString();
					hp3 = phoneInput3.getText().toString();
					hp4 = phoneInput4.getText().toString();
					hp5 = phoneInput5.getText().toString();
					if (!hp3.equals(hp2) && !hp1.equals(hp2) && !hp3.equals(hp4)
							&& !hp2.equals(hp4) && !hp5.equals(hp4)
							&& !hp5.equals(hp3) && !hp5.equals(hp2)
							&& !hp5.equals(hp1) && !hp1.equals(hp3)
							&& !hp1.equals(hp4)) {
						productKode1 = productKode1 + "." + hp1;
						productKode2 = productKode2 + "." + hp2;
						productKode3 = productKode3 + "." + hp3;
						productKode4 = productKode4 + "." + hp4;
						productKode5 = productKode5 + "." + hp5;
						product = productKode1 + "," + productKode2 + ","
								+ productKode3 + "," + productKode4 + ","
								+ productKode5;
					}
				}
				// A null product with a non-empty PIN does nothing. An empty PIN always shows the
				// PIN toast, whatever the product.
				if (product != null && pin.length() > 0) {
					// parseProductCode returns the placeholder unchanged, so a row still on "Pilih
					// Nominal" blocks the order here.
					if (!product.contains("Pilih Nominal")) {
						if (Integer.parseInt(mode) > 1) {
							// In any multi-row mode, a "/" in any stored selection blocks the
							// whole order. Unused rows hold "" and never block it.
							if (selectedNominal1.contains("/")
									|| selectedNominal2.contains("/")
									|| selectedNominal3.contains("/")
									|| selectedNominal4.contains("/")
									|| selectedNominal5.contains("/")) {
								Toast.makeText(
										getApplicationContext(),
										"Produk SMS/TELEPON Tidak Bisa Multi Transaksi",
										Toast.LENGTH_LONG).show();
							} else {
								// The order is sent first and then recorded locally without the
								// PIN. saveProducts pairs each comma-separated part with the
								// matching row's price label.
								openKirim(product + "." + pin);
								saveProducts(product);
							}
						} else {
							openKirim(product + "." + pin);
							saveProducts(product);
						}
					} else {
						Toast.makeText(getApplicationContext(),
								" Pilih Nominal ", Toast.LENGTH_LONG).show();
					}
				} else if (pin.length() < 1) {
					Toast.makeText(getApplicationContext(),
							" Masukan PIN Transaksi ", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		// Saves only row 1 as a favourite, in the form "code.number." with a trailing dot.
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String product = "";
				product = selectedNominal1;
				// An entry with "(" uses the text inside the parentheses, so "Nelpon (TLP10)"
				// gives "TLP10". Other entries use the second space-separated word before the
				// first dot, so "Rp 5.000" gives "5".
				if (product.toLowerCase().contains("(")) {
					StringTokenizer pterm = new StringTokenizer(product, "(");
					pterm.nextToken();
					product = pterm.nextToken().replace(")", "");
					String tujuan = phoneInput1.getText().toString();
					if (product.length() > 0 && tujuan.length() > 0) {
						openFavorite(product + "." + tujuan + ".");
					} else {
						Toast.makeText(getBaseContext(),
								"Mohon Data Dilengkapi", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					StringTokenizer pterm = new StringTokenizer(product, ".");
					product = pterm.nextToken();
					pterm = new StringTokenizer(product, " ");
					pterm.nextToken();
					product = pterm.nextToken();
					String tujuan = phoneInput1.getText().toString();
					if (product.length() > 0 && tujuan.length() > 0) {
						openFavorite(product + "." + tujuan + ".");
					} else {
						Toast.makeText(getBaseContext(),
								"Mohon Data Dilengkapi", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});

	}

	/**
	 * Handles contact picks. The request code is the row number, and each case writes the cleaned
	 * number into that row and refreshes its denominations.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		String number = "", id = "";
		Cursor phones = null;
		try {

			// Request codes 1-5 are the row numbers passed by the pick buttons, and the picked
			// URI's last segment is the Phone._ID. "+62" becomes "0" and dashes are dropped, e.g.
			// "+62812-3456" gives "08123456". Spaces are also stripped.
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case 1:
					id = data.getData().getLastPathSegment();
					// Looks up the picked data row by _ID to read its number from Phone.DATA.
					phones = getContentResolver().query(Phone.CONTENT_URI,
							null, Phone._ID + "=?", new String[] { id }, null);

					int numberIdx1 = phones.getColumnIndex(Phone.DATA);
					if (phones.moveToFirst()) {
						number = phones.getString(numberIdx1);
						number = number.replace("+62", "0");
						number = number.replace("-", "");
						number = number.replace(" ", "");
						((EditText) findViewById(R.id.nomorHP))
								.setText(number);
						// Refreshes the row's denominations from the cleaned number.
						onPhoneNumberChanged(number, "1");
					} else {
						Toast.makeText(this, "error", Toast.LENGTH_LONG).show();
					}
					break;
				case 2:
					id = data.getData().getLastPathSegment();
					phones = getContentResolver().query(Phone.CONTENT_URI,
							null, Phone._ID + "=?", new String[] { id }, null);

					int numberIdx2 = phones.getColumnIndex(Phone.DATA);
					if (phones.moveToFirst()) {
						number = phones.getString(numberIdx2);
						number = number.replace("+62", "0");
						number = number.replace("-", "");
						number = number.replace(" ", "");
						((EditText) findViewById(R.id.nomorHP2))
								.setText(number);
						onPhoneNumberChanged(number, "2");
					} else {
						Toast.makeText(this, "error", Toast.LENGTH_LONG).show();
					}
					break;
				case 3:
					id = data.getData().getLastPathSegment();
					phones = getContentResolver().query(Phone.CONTENT_URI,
							null, Phone._ID + "=?", new String[] { id }, null);

					int numberIdx3 = phones.getColumnIndex(Phone.DATA);
					if (phones.moveToFirst()) {
						number = phones.getString(numberIdx3);
						number = number.replace("+62", "0");
						number = number.replace("-", "");
						number = number.replace(" ", "");
						((EditText) findViewById(R.id.nomorHP3))
								.setText(number);
						onPhoneNumberChanged(number, "3");
					} else {
						Toast.makeText(this, "error", Toast.LENGTH_LONG).show();
					}
					break;
				case 4:
					id = data.getData().getLastPathSegment();
					phones = getContentResolver().query(Phone.CONTENT_URI,
							null, Phone._ID + "=?", new String[] { id }, null);

					int numberIdx4 = phones.getColumnIndex(Phone.DATA);
					if (phones.moveToFirst()) {
						number = phones.getString(numberIdx4);
						number = number.replace("+62", "0");
						number = number.replace("-", "");
						number = number.replace(" ", "");
						((EditText) findViewById(R.id.nomorHP4))
								.setText(number);
						onPhoneNumberChanged(number, "4");
					} else {
						Toast.makeText(this, "error", Toast.LENGTH_LONG).show();
					}
					break;
				case 5:
					id = data.getData().getLastPathSegment();
					phones = getContentResolver().query(Phone.CONTENT_URI,
							null, Phone._ID + "=?", new String[] { id }, null);

					int numberIdx5 = phones.getColumnIndex(Phone.DATA);
					if (phones.moveToFirst()) {
						number = phones.getString(numberIdx5);
						number = number.replace("+62", "0");
						number = number.replace("-", "");
						number = number.replace(" ", "");
						((EditText) findViewById(R.id.nomorHP5))
								.setText(number);
						onPhoneNumberChanged(number, "5");
					} else {
						Toast.makeText(this, "error", Toast.LENGTH_LONG).show();
					}
					break;
				}
			} else {
				// Any result other than RESULT_OK, such as a cancelled picker, only shows a toast.
				Toast.makeText(getApplicationContext(),
						R.string.belumdipilih, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Failures such as a null intent or cursor show the exception message. The finally
			// block still closes the cursor.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		} finally {
			if (phones != null) {
				phones.close();
			}
		}
	}

	/**
	 * Binds the views, decides point and button visibility, and wires the text watchers, pick
	 * buttons and check button. The launching intent must carry an "x" extra, because getExtras()
	 * is used without a null check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kontak);
		ActionBar act = getSupportActionBar();
	    act.setDisplayHomeAsUpEnabled(true);
		setTitle("Pulsa Reguler");
		String urlOnline;
		session = new SessionStore(getApplicationContext());
		settingsMap = session.getUserDetails();
		// A null or "online" setting lets the device reward flag decide point visibility. Any
		// other value leaves the layouts as the layout file defines them.
		urlOnline = settingsMap.get("online");
		totalButton = (Button) findViewById(R.id.total_harga);
		rowLayout2 = (LinearLayout)findViewById(R.id.R2);
		rowLayout3 = (LinearLayout)findViewById(R.id.R3);
		rowLayout4 = (LinearLayout)findViewById(R.id.R4);
		rowLayout5 = (LinearLayout)findViewById(R.id.R5);
		buyButton = (Button) findViewById(R.id.button1);
		checkButton = (Button) findViewById(R.id.button2);
		pickButton1 = (Button) findViewById(R.id.pick);
		pickButton2 = (Button) findViewById(R.id.pick2);
		pickButton3 = (Button) findViewById(R.id.pick3);
		pickButton4 = (Button) findViewById(R.id.pick4);
		pickButton5 = (Button) findViewById(R.id.pick5);
		phoneInput1 = (EditText) findViewById(R.id.nomorHP);
		phoneInput2 = (EditText) findViewById(R.id.nomorHP2);
		phoneInput3 = (EditText) findViewById(R.id.nomorHP3);
		phoneInput4 = (EditText) findViewById(R.id.nomorHP4);
		phoneInput5 = (EditText) findViewById(R.id.nomorHP5);
		pinInput = (EditText) findViewById(R.id.pinAnda);
		priceText1 = (TextView) findViewById(R.id.h1);
		priceText2 = (TextView) findViewById(R.id.h2);
		priceText3 = (TextView) findViewById(R.id.h3);
		priceText4 = (TextView) findViewById(R.id.h4);
		priceText5 = (TextView) findViewById(R.id.h5);
		pointText1 = (TextView) findViewById(R.id.poin1);
		pointText2 = (TextView) findViewById(R.id.poin2);
		pointText3 = (TextView) findViewById(R.id.poin3);
		pointText4 = (TextView) findViewById(R.id.poin4);
		pointText5 = (TextView) findViewById(R.id.poin5);
		layoutPoint1 = (RelativeLayout)findViewById(R.id.relativeLayoutPoint1);
		layoutPoint2 = (RelativeLayout)findViewById(R.id.relativeLayoutPoint2);
		layoutPoint3 = (RelativeLayout)findViewById(R.id.relativeLayoutPoint3);	
		layoutPoint4 = (RelativeLayout)findViewById(R.id.relativeLayoutPoint4);	
		layoutPoint5 = (RelativeLayout)findViewById(R.id.relativeLayoutPoint5);	

		if(urlOnline==null || urlOnline.equalsIgnoreCase("online")){
			DeviceIdProvider deviceManager = new DeviceIdProvider(
					getApplicationContext());
			String status = deviceManager.getRewardFlag();
			// "tampil" shows all five point areas; any other flag hides all five.
			if (status.equalsIgnoreCase("tampil")) {
			    
				layoutPoint1.setVisibility(View.VISIBLE);
				layoutPoint2.setVisibility(View.VISIBLE);
				layoutPoint3.setVisibility(View.VISIBLE);
				layoutPoint4.setVisibility(View.VISIBLE);
				layoutPoint5.setVisibility(View.VISIBLE);
			}else{
				layoutPoint1.setVisibility(View.GONE);
				layoutPoint2.setVisibility(View.GONE);
				layoutPoint3.setVisibility(View.GONE);	
				layoutPoint4.setVisibility(View.GONE);
				layoutPoint5.setVisibility(View.GONE);
			}
		}
		
		// Every price starts as "Rp. 0" so that showTotalPrice can parse every row, including rows
		// not yet in use, as zero.
		priceText1.setText("Rp. 0");
        priceText2.setText("Rp. 0");
        priceText3.setText("Rp. 0");
        priceText4.setText("Rp. 0");
        priceText5.setText("Rp. 0");
		saveButton = (Button) findViewById(R.id.simpan);
		origin = this.getIntent().getExtras().getString("x");
		// In favourite mode only the save button remains, because there is no PIN or purchase. In
		// the normal flow, save and buy are both visible.
		if (origin.equals("favorit")) {
			pinInput.setVisibility(View.GONE);
			buyButton.setVisibility(View.GONE);
			saveButton.setVisibility(View.VISIBLE);
			try {
				checkButton.setVisibility(View.GONE);
			} catch (Exception e) {
			}
		} else {
			saveButton.setVisibility(View.VISIBLE);
		}
		// Each keystroke re-runs the prefix lookup. Once four characters are present, that means a
		// database query on every change.
		phoneInput1.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable arg0) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String number = s.toString();
				onPhoneNumberChanged(number, "1");
			}
		});
		phoneInput2.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable arg0) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String number = s.toString();
				onPhoneNumberChanged(number, "2");
			}
		});
		phoneInput3.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable arg0) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String number = s.toString();
				onPhoneNumberChanged(number, "3");
			}
		});
		phoneInput4.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable arg0) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String number = s.toString();
				onPhoneNumberChanged(number, "4");
			}
		});
		phoneInput5.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable arg0) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String number = s.toString();
				onPhoneNumberChanged(number, "5");
			}
		});
		// The request code 1 to 5 equals the row number and selects the case in onActivityResult.
		// Without the contacts permission, the first tap only asks for it, and the user must tap
		// again to open the picker.
		pickButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (!hasContactsPermission()) {
					requestContactsPermission();
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_PICK,
								Phone.CONTENT_URI);
						startActivityForResult(intent, 1);
					} catch (Exception e) {
						Toast.makeText(getApplication(), "PIC 1",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		pickButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (!hasContactsPermission()) {
					requestContactsPermission();
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_PICK,
								Phone.CONTENT_URI);
						startActivityForResult(intent, 2);
					} catch (Exception e) {
						Toast.makeText(getApplication(), "PIC 1",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		pickButton3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (!hasContactsPermission()) {
					requestContactsPermission();
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_PICK,
								Phone.CONTENT_URI);
						startActivityForResult(intent, 3);
					} catch (Exception e) {
						Toast.makeText(getApplication(), "PIC 1",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		pickButton4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (!hasContactsPermission()) {
					requestContactsPermission();
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_PICK,
								Phone.CONTENT_URI);
						startActivityForResult(intent, 4);
					} catch (Exception e) {
						Toast.makeText(getApplication(), "PIC 1",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		pickButton5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (!hasContactsPermission()) {
					requestContactsPermission();
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_PICK,
								Phone.CONTENT_URI);
						startActivityForResult(intent, 5);
					} catch (Exception e) {
						Toast.makeText(getApplication(), "PIC 1",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		// Each tap reveals the next row once every visible number has at least four characters and
		// the next one is still empty. For example, 0812 in row 1 with row 2 empty shows row 2 and
		// sets mode to "2". A multi-row order cannot be saved as a favourite, so the save button
		// is hidden.
		checkButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				pendingCode = "";
				saveButton.setVisibility(View.GONE);
				if (phoneInput1.length() > 3 && phoneInput2.length() == 0) {
					rowLayout2.setVisibility(View.VISIBLE);
					mode = "2";
				} else if ((phoneInput2.length() > 3)
						&& (phoneInput1.length() > 3)
						&& phoneInput3.length() == 0) {
					rowLayout3.setVisibility(View.VISIBLE);
					mode = "3";
				} else if (phoneInput3.length() > 3 && phoneInput1.length() > 3
						&& phoneInput2.length() > 3 && phoneInput4.length() == 0) {
					rowLayout4.setVisibility(View.VISIBLE);
					mode = "4";
				} else if (phoneInput4.length() > 3) {
					rowLayout5.setVisibility(View.VISIBLE);
					checkButton.setVisibility(View.GONE);
					mode = "5";
				} else {
					Toast.makeText(getApplicationContext(),
							"Mohon data dilengkapi terlebih dahulu",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Shares the value 1 with the row-1 pick code without conflict, because permission results
	 * arrive in onRequestPermissionsResult and not in onActivityResult.
	 */
	private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 1;
	
	private boolean hasContactsPermission() {
	    return ContextCompat.checkSelfPermission(this,
	                            Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
	}

	private void requestContactsPermission() {
	    // Request the permission. The result will be received in onRequestPermissionsResult().
	    ActivityCompat.requestPermissions(this,
	            new String[]{Manifest.permission.READ_CONTACTS},
	            PERMISSIONS_REQUEST_READ_CONTACTS);
	}
	
	/**
	 * Only a denial is reported. A grant does not reopen the picker; the pick button must be
	 * tapped again.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
            	if (grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(),"Tidak dapat mengakses kontak",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

	/**
	 * Writes one row's price and points, then recomputes the total. Each label is parsed by
	 * stripping "Rp. " and the dots, so "Rp. 12.500" gives 12500.
	 */
	public void showTotalPrice(final String totalPrice,String position,final String point) {
		DecimalFormat formatter = null;
		try {
			if (position.equals("1")) {
				priceText1.setText("Rp. " + totalPrice);
				pointText1.setText(point);
			} else if (position.equals("2")) {
				// The total button appears only once a row other than the first has a price.
				totalButton.setVisibility(View.VISIBLE);
				priceText2.setText("Rp. " + totalPrice);
				pointText2.setText(point);
			} else if (position.equals("3")) {
				totalButton.setVisibility(View.VISIBLE);
				priceText3.setText("Rp. " + totalPrice);
				pointText3.setText(point);
			} else if (position.equals("4")) {
				totalButton.setVisibility(View.VISIBLE);
				priceText4.setText("Rp. " + totalPrice);
				pointText4.setText(point);
			} else if (position.equals("5")) {
				totalButton.setVisibility(View.VISIBLE);
				priceText5.setText("Rp. " + totalPrice);
				pointText5.setText(point);
			}
			// Four blocks total rows 1 to 2, 1 to 3, 1 to 4 and 1 to 5, and each overwrites the
			// previous text. The five-row block runs last, so a "-" in any of the five prices
			// leaves the button hidden. Otherwise its text is the sum of all five.
			if (!priceText2.getText().toString().contains("-") && !priceText1.getText().toString().contains("-")){
			if(!priceText2.equals(null)){
				total2 = Integer.parseInt(priceText1.getText().toString().replace("Rp. ", "").replace(".", "").trim());
				total2 = total2 + Integer.parseInt(priceText2.getText().toString().replace("Rp. ", "").replace(".", "").trim());
				String total = String.valueOf(total2);
				double nominalTotal = Double.parseDouble(total);
				if (total != null && !total.equals(""))
                    formatter = new DecimalFormat("#,###"); //format pembulatan
                // Example: prices 5.500 and 10.250, with the rest at 0, give 15750, shown as
                // "TOTAL : RP. 15,750" with the default locale's grouping separator.
                totalButton.setText(String.valueOf("TOTAL : RP. "+ formatter.format(nominalTotal)));
			}
			}else{
				totalButton.setVisibility(View.GONE);
			}
			if (!priceText2.getText().toString().contains("-") && !priceText1.getText().toString().contains("-") && !priceText3.getText().toString().contains("-")){
			if(!priceText3.equals(null)){
				total3 = Integer.parseInt(priceText1.getText().toString().replace("Rp. ", "").replace(".", "").trim());
				total3 = total3 + Integer.parseInt(priceText2.getText().toString().replace("Rp. ", "").replace(".", "").trim());
				total3 = total3 + Integer.parseInt(priceText3.getText().toString().replace("Rp. ", "").replace(".", "").trim());
				String total = String.valueOf(total3);
				double nominalTotal = Double.parseDouble(total);
				if (total != null && !total.equals(""))
                    formatter = new DecimalFormat("#,###"); //format pembulatan
                totalButton.setText(String.valueOf("TOTAL : RP. "+ formatter.format(nominalTotal)));
			}
			}else{
				totalButton.setVisibility(View.GONE);
			}
			if (!priceText2.getText().toString().contains("-") && !priceText1.getText().toString().contains("-") && !priceText3.getText().toString().contains("-") && !priceText4.getText().toString().contains("-")){
			if(!priceText4.equals(null)){
				total4 = Integer.parseInt(priceText1.getText().toString().replace("Rp. ", "").replace(".", "").trim());
				total4 = total4 + Integer.parseInt(priceText2.getText().toString().replace("Rp. ", "").replace(".", "").trim());
				total4 = total4 + Integer.parseInt(priceText3.getText().toString().replace("Rp. ", "").replace(".", "").trim());
				total4 = total4 + Integer.parseInt(priceText4.getText().toString().replace("Rp. ", "").replace(".", "").trim());
				String total = String.valueOf(total4);
				double nominalTotal = Double.parseDouble(total);
				if (total != null && !total.equals(""))
                    formatter = new DecimalFormat("#,###"); //format pembulatan
                totalButton.setText(String.valueOf("TOTAL : RP. "+ formatter.format(nominalTotal)));
			}
			}else{
				totalButton.setVisibility(View.GONE);
			}
			if (!priceText2.getText().toString().contains("-") && !priceText1.getText().toString().contains("-") && !priceText3.getText().toString().contains("-") && !priceText4.getText().toString().contains("-") && !priceText5.getText().toString().contains("-")){
			if(!priceText5.equals(null)){
				total5 = Integer.parseInt(priceText1.getText().toString().replace("Rp. ", "").replace(".", "").trim());
				total5 = total5 + Integer.parseInt(priceText2.getText().toString().replace("Rp. ", "").replace(".", "").trim());
				total5 = total5 + Integer.parseInt(priceText3.getText().toString().replace("Rp. ", "").replace(".", "").trim());
				total5 = total5 + Integer.parseInt(priceText4.getText().toString().replace("Rp. ", "").replace(".", "").trim());
				total5 = total5 + Integer.parseInt(priceText5.getText().toString().replace("Rp. ", "").replace(".", "").trim());
				String total = String.valueOf(total5);
				double nominalTotal = Double.parseDouble(total);
				if (total != null && !total.equals(""))
                    formatter = new DecimalFormat("#,###"); //format pembulatan
                totalButton.setText(String.valueOf("TOTAL : RP. "+ formatter.format(nominalTotal)));
			}
			}else{
				totalButton.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			if (position.equals("1")) {
				priceText1.setText("Rp. 0");
			} else if (position.equals("2")) {
				priceText2.setText("Rp. 0");
			} else if (position.equals("3")) {
				priceText3.setText("Rp. 0");
			} else if (position.equals("4")) {
				priceText4.setText("Rp. 0");
			} else if (position.equals("5")) {
				priceText5.setText("Rp. 0");
			}
		}
	}

	/**
	 * Every menu item, including the up arrow enabled in onCreate, acts as back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}

	/**
	 * Stores the chosen entry for the row and asks the price service for its code. The code comes
	 * from the text inside parentheses for row 1, and otherwise from the second space-separated
	 * word before the first dot, so " Rp 10.000" gives "10".
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		String product = null;
		String tujuan = "";
		Spinner spinner = (Spinner) parent;
		if (spinner.getId() == R.id.pilihNominal) {
			this.selectedNominal1 = String.valueOf(parent.getSelectedItem());
			// Row 1 with a parenthesised product, or favourite mode, cannot grow into a multi-row
			// order, so the check button is hidden.
			if (selectedNominal1.contains("(") || origin.equals("favorit")) {
				checkButton.setVisibility(View.GONE);
			} else {
				checkButton.setVisibility(View.VISIBLE);
			}
			product = selectedNominal1;

			if (product.toLowerCase().contains("(")) {
				StringTokenizer pterm = new StringTokenizer(product, "(");
				pterm.nextToken();
				product = pterm.nextToken();
				product = product.replace(")", "");
			} else {
				StringTokenizer pterm = new StringTokenizer(product, ".");
				product = pterm.nextToken();
				pterm = new StringTokenizer(product, " ");
				pterm.nextToken();
				product = pterm.nextToken();
			}
			tujuan = phoneInput1.getText().toString();

			requestPriceService(product, tujuan, "1");
		} else if (spinner.getId() == R.id.pilihNominal2) {
			this.selectedNominal2 = String.valueOf(parent.getSelectedItem());
			checkButton.setVisibility(View.VISIBLE);
			product = selectedNominal2;

			// Rows 2 to 5 accept only plain entries. A "(" entry hides buy and check and sends a
			// null code to the price service.
			if (!product.toLowerCase().contains("(")) {
				StringTokenizer pterm = new StringTokenizer(product, ".");
				product = pterm.nextToken();
				pterm = new StringTokenizer(product, " ");
				pterm.nextToken();
				product = pterm.nextToken();
			} else if (selectedNominal2.contains("(")) {
				buyButton.setVisibility(View.GONE);
				checkButton.setVisibility(View.GONE);
				product = null;
				Toast.makeText(
						getApplicationContext(),
						"Produk SMS/TELEPON Tidak Bisa Multi Transaksi",
						Toast.LENGTH_LONG).show();
			} else {
				buyButton.setVisibility(View.VISIBLE);
				checkButton.setVisibility(View.VISIBLE);
				product = null;
			}
			tujuan = phoneInput2.getText().toString();

			requestPriceService(product, tujuan, "2");
		} else if (spinner.getId() == R.id.pilihNominal3) {
			this.selectedNominal3 = String.valueOf(parent.getSelectedItem());
			checkButton.setVisibility(View.VISIBLE);
			product = selectedNominal3;

			if (!product.toLowerCase().contains("(")) {
				StringTokenizer pterm = new StringTokenizer(product, ".");
				product = pterm.nextToken();
				pterm = new StringTokenizer(product, " ");
				pterm.nextToken();
				product = pterm.nextToken();
			} else if (selectedNominal3.contains("(")) {
				buyButton.setVisibility(View.GONE);
				checkButton.setVisibility(View.GONE);
				product = null;
				Toast.makeText(
						getApplicationContext(),
						"Produk SMS/TELEPON Tidak Bisa Multi Transaksi",
						Toast.LENGTH_LONG).show();
			} else {
				buyButton.setVisibility(View.VISIBLE);
				checkButton.setVisibility(View.VISIBLE);
				product = null;
			}
			tujuan = phoneInput3.getText().toString();

			requestPriceService(product, tujuan, "3");
		} else if (spinner.getId() == R.id.pilihNominal4) {
			this.selectedNominal4 = String.valueOf(parent.getSelectedItem());
			checkButton.setVisibility(View.VISIBLE);
			product = selectedNominal4;

			if (!product.toLowerCase().contains("(")) {
				StringTokenizer pterm = new StringTokenizer(product, ".");
				product = pterm.nextToken();
				pterm = new StringTokenizer(product, " ");
				pterm.nextToken();
				product = pterm.nextToken();
			} else if (selectedNominal4.contains("(")) {
				buyButton.setVisibility(View.GONE);
				checkButton.setVisibility(View.GONE);
				product = null;
				Toast.makeText(
						getApplicationContext(),
						"Produk SMS/TELEPON Tidak Bisa Multi Transaksi",
						Toast.LENGTH_LONG).show();
			} else {
				buyButton.setVisibility(View.VISIBLE);
				checkButton.setVisibility(View.VISIBLE);
				product = null;
			}
			tujuan = phoneInput4.getText().toString();

			requestPriceService(product, tujuan, "4");
		} else if (spinner.getId() == R.id.pilihNominal5) {
			this.selectedNominal5 = String.valueOf(parent.getSelectedItem());
			// Row 5 is the last row, so the check button is hidden even for a plain entry.
			checkButton.setVisibility(View.GONE);
			product = selectedNominal5;

			if (!product.toLowerCase().contains("(")) {
				StringTokenizer pterm = new StringTokenizer(product, ".");
				product = pterm.nextToken();
				pterm = new StringTokenizer(product, " ");
				pterm.nextToken();
				product = pterm.nextToken();
			} else if (selectedNominal5.contains("(")) {
				buyButton.setVisibility(View.GONE);
				checkButton.setVisibility(View.GONE);
				product = null;
				Toast.makeText(
						getApplicationContext(),
						"Produk SMS/TELEPON Tidak Bisa Multi Transaksi",
						Toast.LENGTH_LONG).show();
			} else {
				buyButton.setVisibility(View.VISIBLE);
				checkButton.setVisibility(View.VISIBLE);
				product = null;
			}
			tujuan = phoneInput5.getText().toString();

			requestPriceService(product, tujuan, "5");
		}
	}

	/**
	 * Extracts a product code from spinner text. "" gives null, and any text containing "nominal"
	 * without "(" is returned unchanged. Text with "(" gives the part after the first "(" minus
	 * ")". Anything else gives the second secondDelimiter-separated token of the part before the
	 * first firstDelimiter.
	 */
	public String parseProductCode(String product, String firstDelimiter,
			String secondDelimiter) {
		if (product.length() > 0) {
			if (product.toLowerCase().contains("nominal")
					|| product.toLowerCase().contains("(")) {
				if (product.contains("(")) {
					StringTokenizer pterm = new StringTokenizer(product, "(");
					pterm.nextToken();
					product = pterm.nextToken();
					product = product.replace(")", "");
					return product;
				} else {
					return product;
				}
			} else {
				StringTokenizer pterm = new StringTokenizer(product,
						firstDelimiter);
				product = pterm.nextToken();
				pterm = new StringTokenizer(product, secondDelimiter);
				pterm.nextToken();
				product = pterm.nextToken();
				return product;
			}
		}
		return null;
	}

	/**
	 * Passes "code.number." to Aksi_Favorite in the "simpan" extra. In favourite mode this screen
	 * is finished, so back does not return to it.
	 */
	private void openFavorite(String format) {
		Intent favorit = new Intent(getApplicationContext(),
				Aksi_Favorite.class);
		favorit.putExtra("simpan", format);
		startActivity(favorit);
		if (origin.equals("favorit")) {
			finish();
		}
	}

	/**
	 * Sends the order string with the PIN to Kirim in the "formats" extra. This activity stays
	 * open underneath.
	 */
	private void openKirim(String format) {
		Intent kirim = new Intent(getApplicationContext(), Kirim.class);
		kirim.putExtra("formats", format);
		startActivity(kirim);
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Records each part of an order as a "pulsa" transaction with one shared timestamp. Part i is
	 * paired with row i's price label, so "5.0812111,10.0813222" stores two rows with the prices
	 * of rows 1 and 2. At most five parts are stored.
	 */
	private void saveProducts(String product) {
		DatabaseHelper2 dbHelper = new DatabaseHelper2(getApplicationContext());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String tanggal = AppUtil.getTimestamp();
		if (product.contains(",")) {
			String[] products = product.split(",");
			int i = 0;
			for (String prod : products) {
				if (i == 0) {
					dbHelper.insertTransaction(
							prod,
							"", "pulsa",
							tanggal, priceText1.getText().toString());
				} else if (i == 1) {
					dbHelper.insertTransaction(
							prod,
							"", "pulsa", tanggal,
							priceText2.getText().toString());
				} else if (i == 2) {
					dbHelper.insertTransaction(
							prod,
							"", "pulsa", tanggal,
							priceText3.getText().toString());
				} else if (i == 3) {
					dbHelper.insertTransaction(
							prod,
							"", "pulsa", tanggal,
							priceText4.getText().toString());
				} else if (i == 4) {
					dbHelper.insertTransaction(
							prod,
							"", "pulsa", tanggal,
							priceText5.getText().toString());
				}
				i = i + 1;
			}
		} else {
			dbHelper.insertTransaction(
					product,
					"", "pulsa", tanggal,
					priceText1.getText().toString());
		}
	}

}
