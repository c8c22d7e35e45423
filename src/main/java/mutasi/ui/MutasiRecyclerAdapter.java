/*
 * Adapts the ModelconfigMutasi list for a RecyclerView. Each item is inflated from
 * listview_mutasi, and its title view and check box are found once in the view holder. Every bind
 * writes the entry's title to both of them.
 */
package mutasi.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalravo.R;

import com.jalravo.menu_akun.mutasi.data.ModelconfigMutasi;

import java.util.List;

public class MutasiRecyclerAdapter extends RecyclerView.Adapter {

    private List items;
    Activity activity;
    public MutasiRecyclerAdapter(Activity activity, List data) {
        this.items = data;
        this.activity = activity;
    }
    public void bindMutasi(MutasiViewHolder holder, int position){
        // Every element must be a ModelconfigMutasi, or this cast throws ClassCastException.
        ModelconfigMutasi mutasi = (ModelconfigMutasi) items.get(position);
        String p = mutasi.getTitle()+"!";

        holder.titleView.setText(mutasi.getTitle());
        holder.checkBox.setText(mutasi.getTitle());

    }


    static class MutasiViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        CheckBox checkBox;

        MutasiViewHolder(View itemView) {
            super(itemView);

            // Looked up once per inflated item view and reused on each later bind of this holder.
            titleView = (TextView) itemView.findViewById(R.id.txt_title);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_pulsa);


        }
    }

    @Override
    public MutasiRecyclerAdapter.MutasiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the item the parent's layout params and
        // leaves attaching it to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listview_mutasi, parent, false);

        return new MutasiViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates MutasiViewHolder instances.
        bindMutasi((MutasiRecyclerAdapter.MutasiViewHolder) holder, position);
    }
}
