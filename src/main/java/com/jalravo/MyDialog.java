/*
 * Turns a reply string, passed as the "kirim" extra, into a dialog whose buttons depend on
 * keywords in the text. Branches are tested in order: a CEKTKN/SUKSES/NAMA reply offers payment
 * through Prabayar_PLN, a KET:/HRG:/CEK reply offers payment through RepalyByrPPOB, "update" links
 * to the store listing, "sdh" with "sukses" offers to repeat a transaction, and anything else is a
 * plain report that feeds a rating counter. The repeat path chains showPinDialog,
 * showRepeatConfirm and startRepeatTask; the task calls the API and hands the built message to
 * Kirim. Most buttons finish the activity once the user leaves.
 */
package com.jalravo;

import app.network.ApiClient2;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.Toast;

import com.jalravo.PLN.Prabayar_PLN;
import com.jalravo.database.DatabaseHelper2;
import com.jalravo.data.RatingCounter;
import com.jalravo.device.DeviceIdProvider;
import com.jalravo.koneksi.DialogRating;
import com.jalravo.koneksi.Kirim;
import com.jalravo.sms.ActionCodes;
import com.jalravo.v2_ppob.RepalyByrPPOB;

import java.util.HashMap;
import java.util.StringTokenizer;

public class MyDialog extends Activity{

	
	@Override
	public void onBackPressed() {
		finish();
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		finish();
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The window feature is requested before any content exists, as Android requires.
		// setLayout stretches the window to the full screen.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		super.onCreate(savedInstanceState);  
		Bundle extras = getIntent().getExtras();
		// The "kirim" extra must be present. A missing extras bundle or null value throws before
		// any dialog appears.
		final String kirim = extras.getString("kirim");
		
		// Matching is case-insensitive, and the first matching branch wins. So a reply containing
		// both "update" and "sdh ... sukses" gets the update dialog, not the repeat dialog.
		if (kirim.toUpperCase().contains("CEKTKN") && kirim.toUpperCase().contains("SUKSES") && kirim.toUpperCase().contains("NAMA")) {
			
			AlertDialog.Builder builder;
 	        // Below Lollipop (API 21) the default dialog theme is used. From API 21 the AppCompat
 	        // style is used with the dialog layout as its view; every dialog in this class repeats
 	        // this pattern.
 	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
 	            builder = new AlertDialog.Builder(MyDialog.this);
 	        } else {
 	        	builder = new AlertDialog.Builder(MyDialog.this, R.style.AppCompatAlertDialogStyle);
 	        	View view = this.getLayoutInflater().inflate(R.layout.dialog, null);
 				builder.setView(view);
 	        }
			String rekening = "";
			// The split pattern "CEKTKN." is a regex whose dot matches any character. For example
			// "CEKTKN.12345 SUKSES NAMA X" gives prefix "CEKTKN.12345" and rekening "12345". If
			// parsing fails, rekening stays empty and BAYAR passes an empty "rek".
			try {
				 String[] separated = kirim.split("SUKSES");
				 String prefix		= separated[0].trim();
				 String[] separated2 = prefix.split("CEKTKN.");
				 rekening = separated2[1].trim();
			} catch (Exception e) {
			}
			
			builder.setTitle("Laporan");
			// The "|bayar|" marker is stripped from the displayed text only.
			builder.setMessage(kirim.replace("|bayar|", ""));	
			final String nomorRekening = rekening;
			builder.setPositiveButton("BAYAR",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent bayar = new Intent(MyDialog.this, Prabayar_PLN.class);
							bayar.putExtra("x", "jabber");
							// Inner spaces are removed as well, so "12 345" is sent as "12345".
							bayar.putExtra("rek", nomorRekening.trim().replace(" ", ""));
							startActivity(bayar);
				            dialog.dismiss();
							MyDialog.this.finish();
						}
					});
			builder.setNegativeButton("KELUAR", new DialogInterface.OnClickListener() {
	    	        public void onClick(DialogInterface dialog, int which) {
	    	            dialog.dismiss();
	    	            MyDialog.this.finish();
	    	        }
	    	    });		        
			builder.setCancelable(false);
			builder.show();
			
		}else if(kirim.toUpperCase().contains("KET:") && kirim.toUpperCase().contains("HRG:") && kirim.toUpperCase().contains("CEK")){
			AlertDialog.Builder builder;
 	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
 	            builder = new AlertDialog.Builder(MyDialog.this);
 	        } else {
 	        	builder = new AlertDialog.Builder(MyDialog.this, R.style.AppCompatAlertDialogStyle);
 	        	View view = this.getLayoutInflater().inflate(R.layout.dialog, null);
 				builder.setView(view);
 	        }
			String rekening = "";
			// Example: "CEK PLN.123 SUKSES KET: HRG:" gives prefix "CEK PLN.123". Splitting on
			// "CEK" yields "PLN.123", which becomes "PLN/123" after the dot replacement. Without
			// "SUKSES", the whole text is split, and the part up to a second "CEK" is taken.
			try {
				 String[] separated = kirim.split("SUKSES");
				 String prefix		= separated[0].trim();
				 String[] separated2 = prefix.split("CEK");
				 rekening = separated2[1].trim();
			} catch (Exception e) {
			}
			
			builder.setTitle("Laporan");
			builder.setMessage(kirim.replace("|bayar|", ""));	
			final String nomorRekening = rekening.replace(".", "/").trim().replace(" ", "");
			builder.setPositiveButton("BAYAR",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent bayar = new Intent(MyDialog.this, RepalyByrPPOB.class);
							bayar.putExtra("x", "jabber");
							bayar.putExtra("rek", nomorRekening);
							startActivity(bayar);
				            dialog.dismiss();
							MyDialog.this.finish();
						}
					});
			builder.setNegativeButton("KELUAR", new DialogInterface.OnClickListener() {
	    	        public void onClick(DialogInterface dialog, int which) {
	    	            dialog.dismiss();
	    	            MyDialog.this.finish();
	    	        }
	    	    });		        
			builder.setCancelable(false);
			builder.show();
			
			
			
		}else if(kirim.toLowerCase().contains("update")){
			
			AlertDialog.Builder builder;
 	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
 	            builder = new AlertDialog.Builder(MyDialog.this);
 	        } else {
 	        	builder = new AlertDialog.Builder(MyDialog.this, R.style.AppCompatAlertDialogStyle);
 	        	View view = this.getLayoutInflater().inflate(R.layout.dialog, null);
 				builder.setView(view);
 	        }
			
			builder.setTitle("Peringatan");
			builder.setMessage(kirim);	
			builder.setPositiveButton("UPDATE",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// First tries the Play Store app via a market: URI. If no activity can
							// handle it, startActivity throws and the web listing is opened
							// instead.
							Intent dialIntent = new Intent(Intent.ACTION_VIEW);
				            try {
				            	dialIntent.setData(Uri.parse("market://details?id=com.jalravo"));
								startActivity(dialIntent);
							} catch (Exception e) {
								dialIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.jalravo"));
								startActivity(dialIntent);
							}
				            
				            dialog.dismiss();
							MyDialog.this.finish();
						}
					});
			builder.setNegativeButton("TUTUP", new DialogInterface.OnClickListener() {
	    	        public void onClick(DialogInterface dialog, int which) {
	    	            dialog.dismiss();
	    	            MyDialog.this.finish();
	    	        }
			
	    	  	});		        
			// Unlike the other dialogs this one is cancelable. Back closes it without running
			// either button, so finish() is not called.
			builder.setCancelable(true);
			builder.show();
			
		}else if(kirim.toLowerCase().contains("sdh") && kirim.toLowerCase().contains("sukses")){
			AlertDialog.Builder builder;
 	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
 	            builder = new AlertDialog.Builder(MyDialog.this);
 	        } else {
 	        	builder = new AlertDialog.Builder(MyDialog.this, R.style.AppCompatAlertDialogStyle);
 	        	View view = this.getLayoutInflater().inflate(R.layout.dialog, null);
 				builder.setView(view);
 	        }
			String id = "";
			String amount = "";
			String keterangan = "";
			
			// Example: "Trx 5. 0812-34 sdh sukses" gives trx "5" and phone "081234", so the lookup
			// code is "5.081234". findFormat's result is split on dots into id and amount. Any
			// failure leaves all three values empty.
			try {
				 String[] separated = kirim.split("sdh");
				 String prefix		= separated[0].trim();
				 StringTokenizer tokenizer = new StringTokenizer(prefix, ".");
				 String trx 	  = tokenizer.nextToken().toLowerCase().replace("trx", "").trim();
				 String phone = tokenizer.nextToken().replaceAll("[^0-9]", "");
				 String code	  = trx.replaceAll("[^0-9]", "")+"."+phone;
				 DatabaseHelper2 dbs = new DatabaseHelper2(getApplicationContext());
				 keterangan 	= dbs.findFormat(code);
				 StringTokenizer tk = new StringTokenizer(keterangan, ".");
				 id = tk.nextToken();
				 amount = tk.nextToken();
				 
			} catch (Exception e) {
			}
			
			builder.setTitle("Transaksi Double");
			builder.setMessage(kirim+"\n\nKlik Tombol 'Proses' Untuk Melakukan Transaksi Perulangan dengan Format : "+keterangan);
			final String produk = id;
			final String tujuan  = amount;
			// PROSES does not finish the activity, because the flow continues in the PIN dialog.
			builder.setPositiveButton("PROSES",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							showPinDialog(produk, tujuan);
				            dialog.dismiss();
						}
					});
			builder.setNegativeButton("TUTUP", new DialogInterface.OnClickListener() {
	    	        public void onClick(DialogInterface dialog, int which) {
	    	            dialog.dismiss();
	    	            MyDialog.this.finish();
	    	        }
			
	    	  	});		        
			builder.setCancelable(false);
			builder.show();
			
		} else {
			
			AlertDialog.Builder builder;
 	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
 	            builder = new AlertDialog.Builder(MyDialog.this);
 	        } else {
 	        	builder = new AlertDialog.Builder(MyDialog.this, R.style.AppCompatAlertDialogStyle);
 	        	View view = this.getLayoutInflater().inflate(R.layout.dialog, null);
 				builder.setView(view);
 	        }
			
			builder.setTitle("Laporan");
			builder.setMessage(kirim);
			
			
			builder.setPositiveButton("TUTUP", new DialogInterface.OnClickListener() {
	    	        public void onClick(DialogInterface dialog, int which) {
	    	            
	    	            // While the count is below 5, each close increments it. Once it equals 5,
	    	            // every close opens DialogRating, and this method no longer changes the
	    	            // count.
	    	            RatingCounter ratingCounter = new RatingCounter(getApplicationContext());
	    	            if (ratingCounter.getCount() == 5) {
	    	            	Intent i = new Intent().setClass(getApplicationContext(), DialogRating.class);
	    	                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
	    	                // from the application context rather than from an Activity.
	    	                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	                startActivity(i);
	    	            } else if (ratingCounter.getCount() < 5) {
	    	            	ratingCounter.increment();
	    	            }
	    	            dialog.dismiss();
	    	            MyDialog.this.finish();
	    	        }
			
	    	  	});		        
			builder.setCancelable(false);
			builder.show();
			
		}
		 
	}
	
	/**
	 * On API 21 and up, the later setView with dialog_pin2 replaces the dialog layout set just
	 * above, so only the PIN field is shown.
	 */
	public void showPinDialog(String product, String destination){
		AlertDialog.Builder builder;
 	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
 	        builder = new AlertDialog.Builder(MyDialog.this);
 	    } else {
 	       	builder = new AlertDialog.Builder(MyDialog.this, R.style.AppCompatAlertDialogStyle);
 	       	View view = this.getLayoutInflater().inflate(R.layout.dialog, null);
 			builder.setView(view);
 	    }
		
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_pin2, null);
		final EditText pinInput = (EditText) dialogView.findViewById(R.id.edit1);
		builder.setView(dialogView);
		final String productCode  = product;
		final String destinationCode= destination;
		builder.setTitle("Perulangan Transaksi");
		builder.setMessage("Produk : "+productCode.toUpperCase()+"\nTujuan : "+destinationCode+"\nIsikan pin kemudian klik tombol Kirim");
		
		builder.setPositiveButton("Kirim", new OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which) {
		
				String pin 			= pinInput.getText().toString();
				// AlertDialog buttons dismiss the dialog on click, so an empty PIN reopens a fresh
				// PIN dialog after the toast. A non-empty PIN moves on to confirmation.
				if (pin.length()>0) {
					showRepeatConfirm(productCode, destinationCode, pin);
					pinInput.setText("");
					dialog.dismiss();	
					
				}else {
					Toast.makeText(MyDialog.this, "Mohon Data Dilengkapi", Toast.LENGTH_SHORT).show();
					showPinDialog(productCode, destinationCode);
				}
				
			}
		});
		
		builder.setNegativeButton("BATAL", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MyDialog.this.finish();
			}
		});
		
		AlertDialog pinDialog = builder.create();	
	    pinDialog.setCancelable(false);
        pinDialog.show();
	};
	
	/**
	 * YA starts the network request without finishing the activity. BATAL shows a toast and
	 * finishes.
	 */
	private void showRepeatConfirm(final String product, final String destination, final String pin) {
		AlertDialog.Builder builder;
 	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
 	        builder = new AlertDialog.Builder(MyDialog.this);
 	    } else {
 	        builder = new AlertDialog.Builder(MyDialog.this, R.style.AppCompatAlertDialogStyle);
 	        	View view = this.getLayoutInflater().inflate(R.layout.dialog, null);
 				builder.setView(view);
 	    }
		builder.setMessage("Transaksi sebelumnya telah sukses. Apa anda yakin ingin mengulang transaksi "+product.toUpperCase()+" ?");
		builder.setPositiveButton("YA", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            // The task finishes the activity once its result has been handled.
	            startRepeatTask(product, destination, pin);
	            dialog.dismiss();
	        }
		});
		builder.setNegativeButton("BATAL", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	Toast.makeText(MyDialog.this, "Transaksi dibatalkan", Toast.LENGTH_SHORT).show();
	            dialog.dismiss();
	            MyDialog.this.finish();
	        }
		});
		builder.setCancelable(false);
        builder.show();
	}
	
	/**
	 * params arrive as product, destination, pin. Only params[1], the destination, is sent as "p",
	 * together with the device id as "a" and the REPEAT_TRANSACTION action.
	 */
	protected void startRepeatTask(final String product, final String destination, final String pin) {
		AsyncTask<String, Void, String> repeatTask = new AsyncTask<String, Void, String>() {

			protected String sendRepeatRequest(String... params) {
				HashMap<String, String> request = new HashMap<String, String>();
				DeviceIdProvider deviceIdProvider = new DeviceIdProvider(MyDialog.this);
				request.put("a", deviceIdProvider.getDeviceId());
				request.put("p", params[1]);
				request.put("aksi", ActionCodes.REPEAT_TRANSACTION);
				return (new ApiClient2()).request(request, getApplicationContext());
			}
			
			// A reply containing "oke" in any case is accepted; its digits become the message
			// prefix. For example reply "OKE 77" with product "pls", destination "0812" and PIN
			// "9999" sends "77.pls.0812.9999" to Kirim. Any other reply is shown in a "Gagal"
			// dialog.
			protected void showRepeatResult(String result) {
				super.onPostExecute(result);
				if (result.toLowerCase().contains("oke")) {
					String pesan = result.replaceAll("[^0-9]", "")+"."+product+"."+destination+"."+pin;
					Intent kirim			= new Intent(getApplicationContext(), Kirim.class);
                    kirim.putExtra("formats", pesan);
                    startActivity(kirim);
                    MyDialog.this.finish();
				} else {
					AlertDialog.Builder builder;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
		 	            builder = new AlertDialog.Builder(MyDialog.this);
		 	        } else {
		 	            builder = new AlertDialog.Builder(MyDialog.this, R.style.AppCompatAlertDialogStyle);
		 	        	View view = MyDialog.this.getLayoutInflater().inflate(R.layout.dialog, null);
		 				builder.setView(view);
		 	        }

					builder.setTitle("Gagal");
					builder.setMessage(result);
					builder.setNegativeButton("TUTUP", new DialogInterface.OnClickListener() {
	    	            public void onClick(DialogInterface dialog, int which) {
	    	                dialog.dismiss();
	    	                MyDialog.this.finish();
	    	            }
	    	    	});	
					builder.setCancelable(true);	        
					builder.show();
					
				}
			}

			@Override
			protected String doInBackground(String... params) {
				return sendRepeatRequest(params);
			}

			@Override
			protected void onPostExecute(String result) {
				showRepeatResult(result);
			}

			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the request and replaces the activity content with
				// the loading layout while the call is in progress.
				setTheme(R.style.AppTheme);
	            setContentView(R.layout.loading);
			}
			
		};
		
		repeatTask.execute(product, destination, pin);
	}	
}
