/*
 * Collects a title and, when the done button is pressed, hands the product code, menu, menu name
 * and session token to DownlineViewModel.loadList as one parameter map, then shows a toast. The
 * view model comes from a ViewModelProvider on the owning activity, so the dialog shares the
 * instance held for that activity. Saving happens only when the dialog was built with a null
 * judul.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.jalravo.utils.AppConstants;
import com.jalravo.utils.UserSessionHelper;

import java.util.HashMap;

import app.product2.DownlineViewModel;
import app.resources2.IdsA;
import app.resources2.IdsD;
import app.resources2.ResourceIds;

public class SaveFavoriteDialog extends Dialog {

    private Activity activity;
    private String judul,tujuan,kodeProduk,menu,aksi, token, namaMenu;
    UserSessionHelper session;

    DownlineViewModel favoriteRepository;

    public SaveFavoriteDialog(Activity a, String judul, String tujuan, String kodeProduk, String menu, String aksi, String namaMenu) {
        super(a, IdsD.b);
        this.judul = judul;
        this.tujuan = tujuan;
        this.kodeProduk = kodeProduk;
        this.menu = menu;
        this.namaMenu = namaMenu;
        this.aksi = aksi;
        this.activity = a;
    }

    private void showToast(String message) {
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(IdsA.h2);
        TextView textJudul = (TextView) findViewById(ResourceIds.Xg);
        final EditText edJudul = (EditText) findViewById(ResourceIds.E2);

        session = new UserSessionHelper(activity);
        // The token is read once, when the dialog is created, and is reused for every press of the
        // done button.
        token = session.getAcUpper();

        ImageView close = findViewById(ResourceIds.H1);

        // The activity is cast to ViewModelStoreOwner, so it must implement that interface or
        // onCreate throws ClassCastException.
        favoriteRepository = new ViewModelProvider((ViewModelStoreOwner) activity)
                .get(DownlineViewModel.class);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button done = findViewById(ResourceIds.u0);

        textJudul.setText("Simpan favorit");

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String judulFav = edJudul.getText().toString();

                // An empty title becomes "Tanpa Judul"; a title made only of spaces is kept as
                // typed.
                if (judulFav.equals("")) {
                    judulFav = "Tanpa Judul";
                }

                // A missing menu name is filled from menu. The field itself is changed, so the
                // fallback persists for later presses.
                if (namaMenu == null) {
                    namaMenu = menu;
                }

                // With a non-null judul nothing is sent and no toast is shown, but the dialog is
                // still dismissed.
                if (judul == null) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("a", token);
                    params.put("judul", judulFav);
                    params.put("tujuan", aksi);
                    params.put("kodeProduk", kodeProduk);
                    params.put("menu", menu);
                    params.put("namaMenu", namaMenu);
                    params.put("aksi", AppConstants.sync_u_favorit_v3);
                    favoriteRepository.loadList(params);
                    showToast("Transaksi disimpan");
                }

                dismiss();
            }
        });
    }

}
