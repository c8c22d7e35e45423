/*
 * Shows the pending complaint chats in a RecyclerView and turns a tap on a row into a launch of
 * AksiChatKomplain. onBindViewHolder fills the four texts from a Modellayananchatpending and
 * attaches a click listener that holds that same item, whose fields become the intent extras.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalravo.R;
import com.jalravo.layananPelangganChat.data.Modellayananchatpending;
import com.jalravo.layananPelangganChat.liveChat.AksiChatKomplain;

import java.util.ArrayList;

/**
 * Rows of PendingChat: topic, sub-topic, remaining time and unread count of each pending complaint
 * chat. A tap opens the chat of that session with its stored messages.
 */
public class PendingChatAdapter extends RecyclerView.Adapter<PendingChatAdapter.PendingViewHolder> {

    /**
     * Keeps the four text views of one row, so rebinding skips the lookups.
     */
    static class PendingViewHolder extends RecyclerView.ViewHolder {
        TextView topik, subTopik, sisaWaktu, belumDibaca;

        PendingViewHolder(View view) {
            super(view);
            topik = view.findViewById(R.id.tvPendingTopik);
            subTopik = view.findViewById(R.id.tvPendingSubTopik);
            sisaWaktu = view.findViewById(R.id.tvPendingSisaWaktu);
            belumDibaca = view.findViewById(R.id.tvPendingBelumDibaca);
        }
    }

    private final Context context;
    /**
     * Untyped list; each element is cast to Modellayananchatpending when its row is bound.
     */
    private final ArrayList items;

    public PendingChatAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public PendingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pending_chat, parent, false);
        return new PendingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PendingViewHolder holder, int position) {
        final Modellayananchatpending item = (Modellayananchatpending) items.get(position);
        holder.topik.setText(item.getTopik());
        holder.subTopik.setText(item.getSubTopik());
        holder.sisaWaktu.setText(item.getSisa_waktu());
        holder.belumDibaca.setText(String.valueOf(item.getBelum_dibaca()));
        // The count is always written, but the badge is hidden when it is 0 or less: 0 unread
        // leaves no badge, while 3 shows "3".
        holder.belumDibaca.setVisibility(item.getBelum_dibaca() > 0 ? View.VISIBLE : View.GONE);
        // Set again on every bind, so a recycled row's listener is replaced and always opens the
        // item now shown.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, AksiChatKomplain.class);
            intent.putExtra("detail_js_pending", item.getDetail());
            intent.putExtra("sessi_id", item.getSessiID());
            intent.putExtra("topik", item.getTopik());
            intent.putExtra("subtopik", item.getSubTopik());
            // The extras carry the stored messages (detail_js_pending), the session id and both
            // topics, and live_chat is passed as false.
            intent.putExtra("live_chat", false);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
