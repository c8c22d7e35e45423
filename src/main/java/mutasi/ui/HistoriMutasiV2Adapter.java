/*
 * Shows one row per ModelhistoriMutasiv2 in the same row layout as the older adapter. It formats
 * the amount and the balance through CurrencyFormatter.formatRupiah and picks a background colour
 * from keywords in the description. Unlike the older adapter, transfers and deposits get bg_masuk
 * whatever the amount's sign. Because convertView is recycled, each bind first puts the amount
 * back to the layout's original text colour before any branch changes it.
 */
package mutasi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalravo.R;

import com.jalravo.menu_akun.mutasi.data.ModelhistoriMutasiv2;
import com.jalravo.utils.CurrencyFormatter;

import java.util.List;

public class HistoriMutasiV2Adapter  extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List items;

    public HistoriMutasiV2Adapter(Activity activity, List data) {
        this.activity = activity;
        this.items = data;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int location) {
        return items.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null)
            convertView = inflater.inflate(R.layout.listview_histori_mutasi, null);
        int colorid = 0;
        RelativeLayout rl_bg = (RelativeLayout) convertView.findViewById(R.id.rl_bg_mutasi);
        TextView txt_ket = (TextView) convertView.findViewById(R.id.txt_keterangan);
        TextView txt_harga = (TextView) convertView.findViewById(R.id.txt_harga);
        // The tag is null only the first time a freshly inflated view is bound. At that point it
        // captures the layout's own colours before anything here changes them, and later binds
        // reuse that stored ColorStateList.
        if (txt_harga.getTag() == null)
            txt_harga.setTag(txt_harga.getTextColors());
        txt_harga.setTextColor((ColorStateList) txt_harga.getTag());
        TextView txt_rtgl = (TextView) convertView.findViewById(R.id.txt_rtgl);
        TextView txt_saldo = (TextView) convertView.findViewById(R.id.txt_saldo);


        // Every element must be a ModelhistoriMutasiv2, or the cast throws ClassCastException.
        ModelhistoriMutasiv2 mutasi = (ModelhistoriMutasiv2) items.get(position);

        txt_ket.setText(mutasi.getKeterangan());
        // Amount and balance go through formatRupiah, while the date text is shown exactly as the
        // model returns it.
        txt_harga.setText(CurrencyFormatter.formatRupiah(mutasi.getJumlah()));
        txt_rtgl.setText(mutasi.getTgl());
        txt_saldo.setText(CurrencyFormatter.formatRupiah(mutasi.getSaldo()));



        //warna latar sesuai jenis mutasi pada keterangan
        if (mutasi.getKeterangan().toLowerCase().contains("gagal")) {
            // Tested first, so a failed entry gets bg_gagal even when its description also names a
            // transfer, commission or deposit.
            colorid = R.color.bg_gagal;

        } else if (mutasi.getKeterangan().toLowerCase().contains("trx")) {
            colorid = R.color.bg_default;
        }else if (mutasi.getKeterangan().toLowerCase().contains("transfer ke")) {


             colorid = R.color.bg_masuk;
                // This is the only text colour set in this adapter; other rows get the
                // layout's original colour restored above.
                txt_harga.setTextColor(activity.getResources().getColor(R.color.text_masuk));


        }
        else if (mutasi.getKeterangan().toLowerCase().contains("transfer dari")) {


                colorid = R.color.bg_masuk;


        }else if (mutasi.getKeterangan().toLowerCase().contains("komisi")) {
            colorid = R.color.bg_komisi;
        }
        else if (mutasi.getKeterangan().toLowerCase().contains("deposit")) {


                colorid = R.color.bg_masuk;


        }
        else

        {

            colorid = R.color.bg_default;

        }

        // One branch above always assigns colorid, so its starting value of 0 never reaches this
        // call.
        rl_bg.setBackgroundResource(colorid);

        return convertView;
    }
}
