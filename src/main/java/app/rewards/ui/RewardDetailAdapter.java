/*
 * Lists reward entries in a RecyclerView using the detail item layout. The diff callback matches
 * items by id and compares contents with equals, so submitted lists update only the changed rows.
 * Each bind loads the reward image with Glide, fills in the points, the name and four fields cut
 * from the description, and wires the redeem button to pass its item to the callback set by
 * setOnItemClickCallback.
 */
package app.rewards.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalravo.menu_akun.poinReward.data.RewardDetails;
import com.jalravo.utils.CurrencyFormatter;

import kotlin.text.StringsKt;

import java.util.List;
import java.util.Objects;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds;
import app.resources2.ResourceIds;
import app.resources2.StringIds;

public final class RewardDetailAdapter extends ListAdapter<RewardDetails, RewardDetailAdapter.RewardDetailViewHolder> {
    /**
     * Read at click time, not at bind time, so it must be set before the first redeem click; if it
     * is null there, a NullPointerException is thrown.
     */
    private onItemClickCallbackReward onItemClickCallback;

    public interface onItemClickCallbackReward {
        void onItemClick(RewardDetails rewardDetails);
    }

    public final class RewardDetailViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView pointLabel;
        private final TextView nominalText;
        private final TextView codeText;
        private final TextView usageText;
        private final TextView expiryText;
        private final TextView descriptionText;
        private final Button redeemButton;
        private final TextView titleText;

        public RewardDetailViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(ResourceIds.iv_tukar_saldo);
            this.pointLabel = (TextView) view.findViewById(ResourceIds.tv_poin_tukar);
            this.nominalText = (TextView) view.findViewById(ResourceIds.tv_poin_tukar_nominal);
            this.codeText = (TextView) view.findViewById(ResourceIds.tv_kode_paket);
            this.usageText = (TextView) view.findViewById(ResourceIds.tv_usage);
            this.expiryText = (TextView) view.findViewById(ResourceIds.tv_masa_aktif);
            this.descriptionText = (TextView) view.findViewById(ResourceIds.tv_keterangan_paket);
            this.redeemButton = (Button) view.findViewById(ResourceIds.btn_tukar_poin);
            this.titleText = (TextView) view.findViewById(ResourceIds.tv_title_banner);
        }

        public final void bind(RewardDetails rewardDetails) {
            // Image URL: the base from the system property, or the built-in default when the
            // property is unset, followed by the fixed images path and the reward's image name.
            String imageUrl = System.getProperty(app.network.ApiClient2.BASE_URL_PROPERTY, "https://api.rewards-app.example/addons/") + "reward/v2/public/images/" + rewardDetails.getImage();
            Glide.with(this.itemView.getContext()).load(imageUrl).into(this.image);
            new StringBuilder().append("bind: ").append(imageUrl);
            // Only the background follows isActive; the button's enabled state isn't changed here.
            if (rewardDetails.isActive()) {
                this.redeemButton.setBackground(ContextCompat.getDrawable(this.itemView.getContext(), DrawableRes.bg_redeem_active));
            } else if (!rewardDetails.isActive()) {
                this.redeemButton.setBackground(ContextCompat.getDrawable(this.itemView.getContext(), DrawableRes.bg_redeem_inactive));
            }
            String formattedPoin = CurrencyFormatter.formatNumber(rewardDetails.getPoin());
            // Points go through CurrencyFormatter before filling the point_label_format resource.
            this.pointLabel.setText(this.itemView.getResources().getString(StringIds.point_label_format, formattedPoin));
            this.nominalText.setText(rewardDetails.getName());
            this.titleText.setText(rewardDetails.getName());
            // Deskripsi dipisah dengan '|': kode paket, pemakaian, masa aktif, keterangan
            List parts = StringsKt.split(rewardDetails.getDescription(), new String[]{"|"}, false, 0);
            this.codeText.setText(StringsKt.trim((String) parts.get(0)).toString());
            this.usageText.setText(StringsKt.trim((String) parts.get(1)).toString());
            this.expiryText.setText(this.itemView.getResources().getString(StringIds.expiry_format, StringsKt.trim((String) parts.get(2)).toString()));
            this.descriptionText.setText(this.itemView.getResources().getString(StringIds.description_format, StringsKt.trim((String) parts.get(3)).toString()));
            final RewardDetailAdapter rewardDetailAdapter = RewardDetailAdapter.this;
            // The outer adapter is passed in so the listener reads the adapter's current callback
            // when tapped; a re-bind replaces the listener with one that holds the new item.
            this.redeemButton.setOnClickListener(view -> onRedeemClick(rewardDetailAdapter, rewardDetails, view));
        }

        private final void onRedeemClick(RewardDetailAdapter adapter, RewardDetails rewardDetails, View view) {
            onItemClickCallbackReward callback = adapter.onItemClickCallback;
            callback.onItemClick(rewardDetails);
        }
    }

    /**
     * areItemsTheSame decides identity by id with ==; areContentsTheSame uses RewardDetails.equals
     * to decide whether a matched row needs re-binding.
     */
    private static final class RewardDetailDiffCallback extends DiffUtil.ItemCallback<RewardDetails> {
        public RewardDetailDiffCallback() {
            super();
        }

        @Override
        public boolean areContentsTheSame(RewardDetails oldItem, RewardDetails newItem) {
            return Objects.equals(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(RewardDetails oldItem, RewardDetails newItem) {
            return oldItem.getId() == newItem.getId();
        }
    }

    public RewardDetailAdapter() {
        // The list itself is supplied later through ListAdapter's submitList.
        super(new RewardDetailDiffCallback());
    }

    @Override
    public RewardDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_reward_detail, parent, false);
        return new RewardDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RewardDetailViewHolder holder, int position) {
        // getItem reads from the adapter's current list.
        RewardDetails rewardDetails = getItem(position);
        holder.bind(rewardDetails);
    }

    public final void setOnItemClickCallback(onItemClickCallbackReward onItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback;
    }
}
