/*
 * Shows a screen that lets the user set an app lock key, and meanwhile downloads the menu list and
 * each menu's data into the file cache before handing over to MainActivity. onCreate clears
 * launcher shortcuts and starts fetchProducts. Its response is cached, then MenuLoadTask reads the
 * cache back and passes it to parseProducts, which starts one ProductSyncer per menu row. Each
 * sync advances the progress display, and the one whose index equals totalItems publishes the
 * collected shortcuts and opens MainActivity. Separately, the key dialog checks a new lock key,
 * stores it and switches the lock status on.
 */
package com.jalravo.pendaftaran;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalravo.MainActivity;
import com.jalravo.kunciApp.kunciAppNew;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.UserSessionHelper;

import app.database.DatabaseHelper2;
import app.network.ApiClient2;
import app.resources2.DrawableRes;
import resources.LayoutIds;
import app.resources2.ResourceIds;
import resources.StringIds;
import resources.StyleIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class settingKunciApp extends AppCompatActivity {

   ProgressBar progressBar;
   TextView progressText;
   DatabaseHelper2 database;
   /**
    * Number of rows in the latest parsed menu list, set by both fetchProducts and parseProducts.
    * Sync progress is computed against it, and the sync whose index reaches it finishes the
    * screen.
    */
   int totalItems = 0;
   /**
    * Raw list of ShortcutInfo objects gathered by addSaldoShortcut and addShortcut. It is handed
    * to ShortcutManager only when the final sync completes, so nothing is published if that sync
    * never runs.
    */
   List shortcuts = new ArrayList();

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Registered before any fetch starts and unregistered in onDestroy. Each
      // LOAD_ALL_PRODUK_ACTION broadcast restarts the whole fetch and sync cycle.
      LocalBroadcastManager.getInstance(this).registerReceiver(produkReceiver,new IntentFilter(AppConstants.LOAD_ALL_PRODUK_ACTION));
      setContentView(LayoutIds.activitySettingKunci);
      getSupportActionBar().hide();

      database = new DatabaseHelper2(this);

      progressBar = (ProgressBar)findViewById(ResourceIds.progressBar);
      TextView forceSetting= (TextView) findViewById(ResourceIds.forceSetting);
      progressText = (TextView) findViewById(ResourceIds.progressText);

      forceSetting.setText(CacheFiles.readFile(this, "tag_line"));

      try {
         // ShortcutManager exists only from API 25 (N_MR1). Older devices go straight to
         // addSaldoShortcut, which checks the same level itself.
         if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
               // Existing dynamic shortcuts are cleared so that the set published after syncing
               // holds only what this activity collects.
               shortcutManager.removeAllDynamicShortcuts();
            }
         }
         addSaldoShortcut();
      } catch (Exception ignored) {
      }

      RelativeLayout buatKunci = findViewById(ResourceIds.buatKunci);
      RelativeLayout getKunci = findViewById(ResourceIds.getKunci);
      LinearLayout halamanSetKunci = findViewById(ResourceIds.halamanSetKunci);

      // Both branches end in fetchProducts, so the "masuk" extra does not change what is loaded.
      boolean isReloadFirst = getIntent().getBooleanExtra("masuk", false);

      halamanSetKunci.setVisibility(View.VISIBLE);

      if (isReloadFirst){
         reloadOnStart();
      } else {
         reloadData();
      }

      buatKunci.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            showChangeKeyDialog();
         }
      });

      getKunci.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
         }
      });

   }

   @Override
   protected void onDestroy() {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(produkReceiver);
      super.onDestroy();
   }

   /**
    * Saving requires, in this order: matching new and confirm fields, the correct old key, no
    * three identical or three ascending digits, and a trimmed length of at least 6. Only then is
    * the key stored, the lock status set to "1" and MainActivity opened. The first rule that fails
    * shows its own toast and leaves the dialog open.
    */
   private void showChangeKeyDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(this, StyleIds.alertDialogTheme);
      LayoutInflater inflater = getLayoutInflater();
      final View alertLayout = inflater.inflate(LayoutIds.dialogUbahKunci, null);
      builder.setView(alertLayout);

      final EditText passLama = (EditText) alertLayout.findViewById(ResourceIds.passLama);
      final EditText passBaru = (EditText) alertLayout.findViewById(ResourceIds.passBaru);
      final EditText konfirmPass = (EditText) alertLayout.findViewById(ResourceIds.konfirmPass);
      final Button simpan = (Button) alertLayout.findViewById(ResourceIds.simpan);
      Button batal = (Button) alertLayout.findViewById(ResourceIds.batal);

      // Read once when the dialog opens, so the save check compares against this value even if the
      // stored key changes while the dialog is shown.
      final String savedKey = database.getPassword();

      // The default key "1234" is filled in and hidden, so only a new key is asked for
      if (savedKey.equalsIgnoreCase("1234")) {
         passLama.setText("1234");
         passLama.setVisibility(View.GONE);
      }

      final AlertDialog dialog = builder.create();
      dialog.show();

      simpan.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            String lama = passLama.getText().toString();
            String baru = passBaru.getText().toString();
            String konfir = konfirmPass.getText().toString();

            if (baru.equals(konfir)) {
               if (savedKey.equals(lama)) {
                  // Both pattern checks run on the untrimmed text, while the length check and the
                  // stored value use the trimmed text. hasAscendingSequence runs only when no
                  // repeated triple was found.
                  if (hasRepeatedChars(konfir) || hasAscendingSequence(konfir)) {
                     showToast("Karakter tidak boleh berulang dan urut");
                  } else if (konfir.trim().length() > 5) {
                     ContentValues nilai = new ContentValues();
                     nilai.put("password", konfir.trim());
                     // The condition "1 = 1" is true for every row, so as an SQL where clause it
                     // makes the update apply to all rows.
                     String whereClause = "1" + " = 1";
                     database.updatePassword(nilai, whereClause);

                     showToast("Kunci Aplikasi Aktif");
                     ContentValues nilai2 = new ContentValues();
                     nilai2.put("status", "1");
                     // Status "1" is written after every successful save. The cancel button writes
                     // "0" only while the default key is still stored.
                     database.updateStatus(nilai2);

                     Intent intent = new Intent(settingKunciApp.this, MainActivity.class);
                     // CLEAR_TOP removes any activities above an existing MainActivity in this
                     // task before it is shown.
                     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                     startActivity(intent);
                     settingKunciApp.this.finish();
                     dialog.dismiss();
                  } else {
                     showToast("Gagal, minimal 6 karakter");
                  }
               } else {
                  showToast("Kode kunci lama salah");
               }
            } else {
               showToast("Kode kunci baru tidak sama");
            }
         }
      });

      batal.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Compared case-sensitively here, unlike the case-insensitive default-key check above.
            // When another key is stored, cancelling leaves the status as it is.
            if (database.getPassword().equals("1234")) {
               ContentValues nilai2 = new ContentValues();
               nilai2.put("status", "0");
               database.updateStatus(nilai2);
            }
            dialog.dismiss();
         }
      });
   }

   /**
    * Returns true when any three consecutive characters are equal, e.g. "41112"; "1122" returns
    * false. split("") yields one single-character string per character (no leading empty element
    * on Java 8 and later), and strings shorter than three characters return false.
    */
   public static boolean hasRepeatedChars(String key) {
      String[] arr = key.split("");
      for (int i = 0; i < arr.length - 2; i++) {
         if (arr[i].equals(arr[i+1]) && arr[i+1].equals(arr[i+2])) {
            return true;
         }
      }
      return false;
   }

   /**
    * Returns true when three consecutive digits each rise by one, e.g. "5789"; descending runs
    * like "321" and wrap-arounds like "890" do not count. Each examined character goes through
    * Integer.parseInt, so a non-digit in any triple reached before a match throws
    * NumberFormatException. Keys shorter than three characters return false without parsing.
    */
   public static boolean hasAscendingSequence(String key) {
      // Every triple, from index 0 up to length-3, is examined.
      for (int i = 0; i + 2 < key.length(); i++) {
         int n1 = Integer.parseInt(key.substring(i, i+1)) + 1;
         int n2 = Integer.parseInt(key.substring(i+1, i+2));
         int n3 = Integer.parseInt(key.substring(i+2, i+3));
         if (n1 == n2 && n1 + 1 == n3) { // Cek urutan
            return true;
         }
      }
      return false;
   }

   private void reloadData(){
      fetchProducts();
   }

   private void reloadOnStart(){
      fetchProducts();
   }


   ArrayList<String> pesan = new ArrayList<>();


   /**
    * Delivered through LocalBroadcastManager, so only broadcasts sent inside this app process
    * reach it.
    */
   private final BroadcastReceiver produkReceiver=new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {

         if(intent.getAction()!=null){
            if(intent.getAction().equalsIgnoreCase(AppConstants.LOAD_ALL_PRODUK_ACTION)){
               reloadData();
            }
         }
      }
   };

   /**
    * Called from MenuLoadTask.doInBackground with the cached menu JSON: an object whose "data"
    * array holds rows with "nama2" and "isShortCutMenu". A missing key or bad JSON stops parsing
    * at that point and the exception is swallowed, so rows before it still get their sync. An
    * empty array starts no sync, so this run never opens MainActivity.
    */
   private void parseProducts(String json){
      pesan.add("DARMAWAN");
      try {
         JSONObject obj = new JSONObject(json);
         JSONArray array = obj.getJSONArray("data");
         // totalItems and the bar maximum are set before any sync starts, so each sync's 1-based
         // index maps directly onto the bar.
         totalItems = array.length();
         progressBar.setMax(totalItems);

         if(array.length() > 0){
            // Writes the same JSON back under menuApp, but only when it lists at least one menu.
            CacheFiles.writeFile(getApplicationContext(), json, AppConstants.menuApp);
            for (int i = 0; i < array.length(); i++) {
               JSONObject row = array.optJSONObject(i);
               String menuName = row.getString("nama2");

               if (row.getBoolean("isShortCutMenu")) {
                  addShortcut(menuName);
               }

               // Indexes start at 1, so the row at i = n-1 gets index n, the value that triggers
               // completion.
               int menuIndex = (i + 1);
               // The constructor starts the sync task itself, so the object needs no reference.
               new ProductSyncer(menuName, menuIndex);
            }
         }
      }
      catch(Exception e){
         String p = e.getMessage();
      }
   }

   private void showToast(String msg) {
      Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
   }

   /**
    * Requests the menu list for the session's account and level, caches it, then always continues
    * from the cache through MenuLoadTask.
    */
   private void fetchProducts() {
      class FetchProducts extends AsyncTask<String, Void, String> {
         @Override
         protected void onPreExecute() {
            super.onPreExecute();
         }

         @Override
         protected String doInBackground(String... strings) {
            HashMap<String, String> params = new HashMap<>();
            final UserSessionHelper sessionHelper = new UserSessionHelper(settingKunciApp.this);
            params.put("a", sessionHelper.getAcUpper());
            params.put("level", sessionHelper.getKodeLevel());
            params.put("aksi", AppConstants.menuApp);

            return new ApiClient2().request(params, getApplicationContext());
         }

         @Override
         protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
               JSONObject obj = new JSONObject(s);
               JSONArray array = obj.getJSONArray("data");

               // The cache is overwritten only when the response parses and has a "data" array;
               // otherwise the previously cached list stays.
               CacheFiles.writeFile(settingKunciApp.this, s, AppConstants.menuApp);
               totalItems = array.length();
            } catch (final Exception e) {
               String pp = e.getMessage() + "*";
            }

            // Runs even when the response failed to parse, so a menu list cached by an earlier run
            // is still synced.
            new MenuLoadTask().execute("oke");
         }
      }

      new FetchProducts().execute();
   }

    /**
     * Builds a shortcut with id "saldo" that opens kunciAppNew with halaman "saldo". NEW_TASK with
     * CLEAR_TASK discards that task's existing activities first. The shortcut is only appended to
     * the list here, not published.
     */
    void addSaldoShortcut() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
                Intent shortcutIntent = new Intent(this,kunciAppNew.class);
                shortcutIntent.putExtra("sortcut",true);
                shortcutIntent.putExtra("halaman","saldo");
                shortcutIntent.setAction(Intent.ACTION_VIEW);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                ShortcutInfo pinShortcutInfo =
                        new ShortcutInfo.Builder(this, "saldo").setShortLabel(getString(StringIds.shortcutSaldo)).setLongLabel(getString(StringIds.shortcutSaldo))
                                .setIcon(Icon.createWithResource(this, DrawableRes.icSaldo))
                                .setIntent(shortcutIntent).build();

                shortcuts.add(pinShortcutInfo);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The id, both labels and the halaman extra are all the menu name, so two rows with the same
     * name yield the same id. The icon is picked by a case-insensitive name match, e.g. "Paket
     * Data" gets icNorlaTec and an unlisted name gets icMenuDefault.
     */
    void addShortcut(String menu) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
                Intent shortcutIntent = new Intent(this,kunciAppNew.class);
                shortcutIntent.putExtra("sortcut",true);
                shortcutIntent.putExtra("halaman",menu);
                shortcutIntent.setAction(Intent.ACTION_VIEW);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                Icon icon;

                if (menu.equalsIgnoreCase("pulsa")) {
                    icon = Icon.createWithResource(this, DrawableRes.icPulsa);
                } else if (menu.equalsIgnoreCase("data") || menu.equalsIgnoreCase("paket data") || menu.equalsIgnoreCase("paket internet")) {
                    icon = Icon.createWithResource(this, DrawableRes.icNorlaTec);
                } else if (menu.equalsIgnoreCase("kereta") || menu.equalsIgnoreCase("tiket kai")) {
                    icon = Icon.createWithResource(this, DrawableRes.icKereta);
                } else if (menu.equalsIgnoreCase("Voucher Game")) {
                    icon = Icon.createWithResource(this, DrawableRes.icVoucherGame);
                } else {
                    icon = Icon.createWithResource(this, DrawableRes.icMenuDefault);
                }

                ShortcutInfo pinShortcutInfo =
                        new ShortcutInfo.Builder(this, menu).setShortLabel(menu).setLongLabel(menu).setIcon(icon).setIntent(shortcutIntent).build();

                shortcuts.add(pinShortcutInfo);
            }
        } catch (Exception e) {
        }
    }

   // Downloads and caches the data of one menu; the last one to finish opens MainActivity
   class ProductSyncer {

      /**
       * Starts the request at once. index is the row's 1-based position, while totalItems is read
       * when the response arrives rather than captured here.
       */
      public ProductSyncer(final String productName, final int index) {
         class SyncProducts extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
               super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
               UserSessionHelper sessionHelper=new UserSessionHelper(settingKunciApp.this);
               HashMap<String, String> params = new HashMap<>();
               params.put("a", sessionHelper.getAcUpper());
               // The request action is the menu name lowercased with "&" replaced by "dan", e.g.
               // "Pulsa & Data" becomes "pulsa dan data". The cache file, however, is named with
               // the unchanged menu name.
               params.put("aksi", productName.toLowerCase().replace("&", "dan"));
               ApiClient2 requestHandler = new ApiClient2();
               return requestHandler.request(params, getApplicationContext());
            }

            @Override
            protected void onPostExecute(String s) {
               super.onPostExecute(s);

               // This uses integer division of index * 100 by the menu count: with 7 menus, index 3
               // shows 42 and the last shows 100.
               progressText.setText(String.valueOf((100 * index) / totalItems));


               String pp2 = progressText.getText().toString() + "*";

               progressBar.setProgress(index);

               // A response is cached under the menu name when "data" is a non-empty array (this
               // block) or a non-empty object (next block). getJSONArray and getJSONObject each
               // throw on the other type, so at most one write happens, and empty or unparsable
               // responses leave the old cache.
               try{
                  JSONObject obj = new JSONObject(s);
                  JSONArray arr = obj.getJSONArray("data");
                  if (arr.length() > 0) {
                     CacheFiles.writeFile(settingKunciApp.this, s, productName);
                  }
               }
               catch(Exception e){}
               try{
                  JSONObject obj = new JSONObject(s);
                  if (obj.getJSONObject("data").length() > 0) {
                     CacheFiles.writeFile(settingKunciApp.this, s, productName);
                  }
               }
               catch (Exception e) {}

               // Completion depends on index, not on how many tasks have finished. The sync
               // created for the last row triggers it even if other responses were empty or
               // failed.
               if (index >= totalItems) {
                  try {
                     UserSessionHelper sessionHelper = new UserSessionHelper(settingKunciApp.this);
                     sessionHelper.setVersi(String.valueOf(1270));
                  } catch (Exception e) {
                  }
                  progressText.setText(String.valueOf(100));
                  progressBar.setProgress(totalItems);

                  try {
                     if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {

                        ShortcutManager shortcutManager =
                                getSystemService(ShortcutManager.class);
                        if (shortcutManager != null) {
                           // Publishes the saldo shortcut plus every menu marked isShortCutMenu in
                           // this run.
                           shortcutManager.setDynamicShortcuts(shortcuts);
                        }
                     }
                  } catch (Exception e) {
                  }

                  Intent i = new Intent(settingKunciApp.this, MainActivity.class);
                  // Forwards the "sortcut" and "halaman" extras this activity was started with;
                  // they arrive as false and null when absent.
                  i.putExtra("sortcut", getIntent().getBooleanExtra("sortcut", false));
                  i.putExtra("halaman", getIntent().getStringExtra("halaman"));
                  // CLEAR_TASK together with NEW_TASK discards the task's existing activities
                  // before MainActivity starts.
                  i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                  i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  startActivity(i);
                  settingKunciApp.this.finish();
               }
            }
         }

         SyncProducts syncProductsTask = new SyncProducts();
         syncProductsTask.execute();
      }

   }

   /**
    * Resets the bar to 0 of 100 on the main thread, then reads the cached menu list in the
    * background.
    */
   private class MenuLoadTask extends AsyncTask<String, Void, String> {
      @Override
      protected void onPreExecute() {
         progressBar.setMax(100);
         progressText.setText(String.valueOf(0));
         progressBar.setProgress(0);
      }

      @Override
      protected String doInBackground(String... strings) {
         String data = CacheFiles.readFile(settingKunciApp.this, AppConstants.menuApp);
         if(data == null){
            // With nothing cached, a new fetch starts, and its onPostExecute runs this task again.
            fetchProducts();
         } else{
            parseProducts(data);
         }

         return "oke";
      }
   }

}
