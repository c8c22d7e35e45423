/*
 * Fills one list row per HistoriMutasi with its description, amount, date and balance. It colours
 * each row from keywords in the description and from the amount's sign. The inflater is fetched
 * from the activity on the first getView call and then reused. Rows arrive recycled through
 * convertView, so every bind sets the text and both colours afresh.
 */
package mutasi.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalravo.R;

import com.jalravo.menu_akun.mutasi.data.HistoriMutasi;

import java.util.List;

public class HistoriMutasiAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List items;

    public HistoriMutasiAdapter(Activity activity, List data) {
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
        // Ids are plain positions, so they shift whenever the list is reordered.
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
        TextView txt_rtgl = (TextView) convertView.findViewById(R.id.txt_rtgl);
        TextView txt_saldo = (TextView) convertView.findViewById(R.id.txt_saldo);


        // The cast needs every list element to be a HistoriMutasi; any other type throws
        // ClassCastException.
        HistoriMutasi mutasi = (HistoriMutasi) items.get(position);

        txt_ket.setText(mutasi.getKeterangan());
        txt_harga.setText(mutasi.getHarga());
        txt_rtgl.setText(mutasi.getTanggal());
        txt_saldo.setText(mutasi.getSaldo());



        //warna latar sesuai jenis mutasi pada keterangan
        if (mutasi.getKeterangan().toLowerCase().contains("gagal")) {
            // Keywords are matched in lower case and in this order, so a description containing
            // both 'gagal' and 'transfer ke' gets bg_gagal.
            colorid = R.color.bg_gagal;

        } else if (mutasi.getKeterangan().toLowerCase().contains("trx")) {
            colorid = R.color.bg_default;
        }else if (mutasi.getKeterangan().toLowerCase().contains("transfer ke")) {
            // The sign is read from the raw amount text: any '-' in it counts as outgoing, so
            // '-10.000' gives bg_keluar.
            if (!mutasi.getHarga().contains("-")) {

                colorid = R.color.bg_masuk;
                txt_harga.setTextColor(activity.getResources().getColor(R.color.text_masuk));
            }else{
                colorid = R.color.bg_keluar;
                txt_harga.setTextColor(activity.getResources().getColor(R.color.text_keluar));
            }

        }
        else if (mutasi.getKeterangan().toLowerCase().contains("transfer dari")) {
            if (!mutasi.getHarga().contains("-")) {

                colorid = R.color.bg_masuk;
            }else{
                colorid = R.color.bg_keluar;
            }

        }else if (mutasi.getKeterangan().toLowerCase().contains("komisi")) {
            colorid = R.color.bg_komisi;
        }
        else if (mutasi.getKeterangan().toLowerCase().contains("deposit")) {
            if (!mutasi.getHarga().contains("-")) {

                colorid = R.color.bg_masuk;
            }else{
                colorid = R.color.bg_keluar;
            }

        }
        else

        {

            colorid = R.color.bg_default;

        }

        rl_bg.setBackgroundResource(colorid);
        // For every row the amount colour is set last, here, from the same '-' test. This decides
        // the final text colour, and a recycled view never keeps the previous row's colour.
        if(mutasi.getHarga().contains("-")){
            txt_harga.setTextColor(activity.getResources().getColor(R.color.text_keluar));
        }else{
            txt_harga.setTextColor(activity.getResources().getColor(R.color.text_masuk));
        }

        return convertView;
    }



}
