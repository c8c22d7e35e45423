/*
 * Fills each transaction-history row from a DataHistory item and turns a tap on the row's chat
 * area into a complaint chat. onCreateViewHolder inflates LayoutIds.historyItem and wraps it in a
 * HistoryViewHolder that caches its views. onBindViewHolder hands that holder to bindItem, which
 * writes the item's fields, the status colours and the point visibility, and installs the click
 * listener. The listener reads topic, message and category from the historiTrxChat activity, sends
 * a local FINISH_PAGE broadcast, starts AksiChatKomplain and finishes the activity.
 */
package adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalravo.layananPelangganChat.liveChat.AksiChatKomplain;
import com.jalravo.layananPelangganChat.page.historiTrxChat;
import com.jalravo.menu_historitrx.model.DataHistory;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CurrencyFormatter;

import java.util.ArrayList;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import transaction.TransactionHistoryHelper;

import app.resources2.ColorIds;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds;
import app.resources2.ResourceIds;

public class HistoryAdapter extends RecyclerView.Adapter
{
    /**
     * Looks up each row view once when the row is inflated, so rebinding a recycled row only sets
     * values on the cached views.
     */
    static class HistoryViewHolder extends RecyclerView.ViewHolder
    {

        ImageView image;
        TextView menuName;
        TextView status;
        TextView destination;
        TextView productName;
        TextView points;
        TextView price;
        TextView date;
        TextView time;
        Button actionButton;
        LinearLayout chatContainer;


        HistoryViewHolder(View view)
        {
            super(view);
            image = (ImageView)view.findViewById(ResourceIds.image);
            menuName = (TextView)view.findViewById(ResourceIds.menuName);
            status = (TextView)view.findViewById(ResourceIds.status);
            destination = (TextView)view.findViewById(ResourceIds.destination);
            productName = (TextView)view.findViewById(ResourceIds.productName);
            points = (TextView)view.findViewById(ResourceIds.points);
            price = (TextView)view.findViewById(ResourceIds.price);
            date = (TextView)view.findViewById(ResourceIds.date);
            time = (TextView)view.findViewById(ResourceIds.time);
            actionButton = (Button)view.findViewById(ResourceIds.actionButton);
            chatContainer = (LinearLayout)view.findViewById(ResourceIds.chatContainer);
        }
    }


    /**
     * Keeps the given list reference instead of making a copy, so getItemCount and bindItem read
     * whatever the list holds at that moment. bindItem casts every element to DataHistory.
     */
    public HistoryAdapter(historiTrxChat historitrxchat, ArrayList arraylist, TransactionHistoryHelper transactionhistoryhelper)
    {
        items = arraylist;
        activity = historitrxchat;
        pointFormatter = transactionhistoryhelper;
    }

    public void bindItem(HistoryViewHolder historyviewholder, int i)
    {

            // An exception stops binding at that step and is dropped here, and the row's click
            // listener is cleared. Other views not yet reached keep their previous contents.
            try
            {
                // The cast assumes every element is a DataHistory; any other type raises
                // ClassCastException, which the catch below handles.
                final DataHistory item = (DataHistory)items.get(i);

                historyviewholder.menuName.setText(item.getNamaMenu());
                historyviewholder.date.setText(item.getTgl());
                historyviewholder.time.setText(item.getJam());
                // getTgl() is always written into date, but date is shown only when
                // isShowTitleTgl() is true; GONE also removes its space, so the row closes up.
                if(item.isShowTitleTgl())
                    historyviewholder.date.setVisibility(View.VISIBLE);
                else
                    historyviewholder.date.setVisibility(View.GONE);
                Glide.with(activity).load(item.getImage()).apply((new RequestOptions()).placeholder(activity.getResources().getDrawable(DrawableRes.defaultImage))).into(historyviewholder.image);
                historyviewholder.status.setText(item.getStatus());
                historyviewholder.destination.setText(item.getTujuan());
                historyviewholder.productName.setText(item.getNamaProduk());
                // Points are formatted by the helper passed to the constructor, while the sale
                // price is turned into a string and passed to CurrencyFormatter.formatRupiah.
                historyviewholder.points.setText(pointFormatter.formatPoints(item.getPoin()));
                historyviewholder.price.setText(CurrencyFormatter.formatRupiah(String.valueOf(item.getHargaJual())));
                // Case is ignored, so 'SUKSES' also counts as success. Any other status, including
                // an empty one, gets the failed styling and hides the points. A null status throws
                // here and is handled by the catch below.
                if(item.getStatus().equalsIgnoreCase("sukses"))
                {
                    historyviewholder.status.setBackgroundResource(DrawableRes.statusSuccessBackground);
                    historyviewholder.status.setTextColor(activity.getResources().getColor(ColorIds.statusSuccess));
                    historyviewholder.points.setVisibility(View.VISIBLE);
                } else
                {
                    historyviewholder.status.setBackgroundResource(DrawableRes.statusFailedBackground);
                    historyviewholder.status.setTextColor(activity.getResources().getColor(ColorIds.statusFailed));
                    historyviewholder.points.setVisibility(View.GONE);
                }
                // INVISIBLE keeps the button's space in the layout while hiding it for every item.
                historyviewholder.actionButton.setVisibility(View.INVISIBLE);
                // A new listener is attached on every bind and captures this row's item, so a
                // recycled row never acts on the item it showed before.
                historyviewholder.chatContainer.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {
                        String kodeProduk = item.getKodeProduk();
                        String tgl = item.getTgl();
                        String tujuan = item.getTujuan();
                        // Worked example: kodeProduk 'AB-10', tujuan '08-12' and message 'no-data'
                        // give 'Kode : AB_10.08_12', then the Tanggal line with getTgl()'s dashes
                        // turned into slashes, then 'Keterangan : no_data'. After these
                        // replacements pesan holds no hyphen, so the dash added after topic is the
                        // last one in the list entry.
                        kodeProduk = kodeProduk.replace("-", "_");
                        tujuan = tujuan.replace("-", "_");
                        tgl = tgl.replace("-", "/");
                        String pesan = (new StringBuilder()).append("Kode : ").append(kodeProduk).append(".").append(tujuan).append("\nTanggal : ").append(tgl).append("\nKeterangan : ").append(activity.message.replace("-", "_")).toString();
                        ArrayList arraylist = new ArrayList();
                        arraylist.add(activity.topic + "-" + pesan);
                        // The FINISH_PAGE intent is broadcast locally before the chat starts and
                        // this activity finishes.
                        Intent finishIntent = new Intent(AppConstants.FINISH_PAGE);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(finishIntent);
                        // The chat screen receives topic, the hyphen-free message as subtopik, the
                        // one-entry list as pesanArray, the category, and live_chat set to true.
                        Intent chatIntent = new Intent(activity, AksiChatKomplain.class);
                        chatIntent.putExtra("topik", activity.topic);
                        chatIntent.putExtra("subtopik", activity.message.replace("-", "_"));
                        chatIntent.putExtra("pesanArray", arraylist);
                        chatIntent.putExtra("kategori", activity.category);
                        chatIntent.putExtra("live_chat", true);
                        activity.startActivity(chatIntent);
                        activity.finish();
                    }

                });
            }
            catch (Exception e)
            {
                (new StringBuilder()).append(e).append("!");
                historyviewholder.chatContainer.setOnClickListener(null);
            }


    }

    /**
     * The view type is ignored because every row uses the same layout. attachToRoot is false
     * because RecyclerView adds the view itself.
     */
    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup viewgroup, int i)
    {
        View view = LayoutInflater.from(viewgroup.getContext()).inflate(LayoutIds.historyItem, viewgroup, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public int getItemCount()
    {
        // Throws if the constructor was given a null list.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int i)
    {
        // The cast holds because onCreateViewHolder only ever creates HistoryViewHolder.
        bindItem((HistoryViewHolder)viewholder, i);
    }

    /**
     * Read when the row is tapped, not when it is bound, so the listener uses the activity's
     * topic, message and category at the moment of the tap.
     */
    historiTrxChat activity;
    private ArrayList items;
    TransactionHistoryHelper pointFormatter;
}
