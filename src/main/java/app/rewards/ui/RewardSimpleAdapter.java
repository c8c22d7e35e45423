/*
 * Lists reward entries in a RecyclerView using the simple item layout and shows each description
 * whole. Rows are diffed by id for identity and by equals for contents. Each bind loads the image
 * with Glide, sets the points and name, enables or disables the redeem button according to
 * isActive, and on click sends the bound item to the callback given to setOnItemClickCallback.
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

import java.util.Objects;

import app.resources2.DrawableRes;
import app.resources2.StringIds;
import app.resources2.LayoutIds;
import app.resources2.ResourceIds;

public final class RewardSimpleAdapter extends ListAdapter<RewardDetails, RewardSimpleAdapter.RewardSimpleViewHolder> {
    /**
     * Looked up only when clicked; it must be set before any click on an enabled button, since a
     * null callback throws NullPointerException.
     */
    private onItemClickCallbackRewardSimple onItemClickCallback;

    public interface onItemClickCallbackRewardSimple {
        void onItemClick(RewardDetails rewardDetails);
    }

    public final class RewardSimpleViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView pointLabel;
        private final TextView nominalText;
        private final TextView descriptionText;
        private final Button redeemButton;

        public RewardSimpleViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(ResourceIds.iv_tukar_saldo);
            this.pointLabel = (TextView) view.findViewById(ResourceIds.tv_poin_tukar);
            this.nominalText = (TextView) view.findViewById(ResourceIds.tv_poin_tukar_nominal);
            this.descriptionText = (TextView) view.findViewById(ResourceIds.tv_poin_tukar_desc);
            this.redeemButton = (Button) view.findViewById(ResourceIds.btn_tukar_poin);
        }

        public final void bind(RewardDetails rewardDetails) {
            // The base from the system property, or the default when the property is unset, plus
            // the images path and the image name.
            String imageUrl = System.getProperty(app.network.ApiClient2.BASE_URL_PROPERTY, "https://api.rewards-app.example/addons/") + "reward/v2/public/images/" + rewardDetails.getImage();
            Glide.with(this.itemView.getContext()).load(imageUrl).into(this.image);
            // Inactive rewards get a disabled button as well as the inactive background, so their
            // click listener doesn't fire.
            if (rewardDetails.isActive()) {
                this.redeemButton.setEnabled(true);
                this.redeemButton.setBackground(ContextCompat.getDrawable(this.itemView.getContext(), DrawableRes.bg_redeem_active));
            } else if (!rewardDetails.isActive()) {
                this.redeemButton.setEnabled(false);
                this.redeemButton.setBackground(ContextCompat.getDrawable(this.itemView.getContext(), DrawableRes.bg_redeem_inactive));
            }
            // Points are formatted by CurrencyFormatter, then placed into point_label_format.
            String formattedPoin = CurrencyFormatter.formatNumber(rewardDetails.getPoin());
            this.pointLabel.setText(this.itemView.getResources().getString(StringIds.point_label_format, formattedPoin));
            this.nominalText.setText(rewardDetails.getName());
            // The full description string is shown, with no splitting.
            this.descriptionText.setText(rewardDetails.getDescription());
            final RewardSimpleAdapter rewardSimpleAdapter = RewardSimpleAdapter.this;
            // The listener is reset on every bind so it carries the item this recycled holder now
            // shows.
            this.redeemButton.setOnClickListener(view -> onRedeemClick(rewardSimpleAdapter, rewardDetails, view));
        }

        /**
         * Uses the adapter passed in and reads its callback at the moment of the click.
         */
        private final void onRedeemClick(RewardSimpleAdapter adapter, RewardDetails rewardDetails, View view) {
            onItemClickCallbackRewardSimple callback = adapter.onItemClickCallback;
            callback.onItemClick(rewardDetails);
        }
    }

    /**
     * The same id (compared with ==) means the same row; equals on RewardDetails decides whether
     * that row needs re-binding.
     */
    private static final class RewardSimpleDiffCallback extends DiffUtil.ItemCallback<RewardDetails> {
        public RewardSimpleDiffCallback() {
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

    public RewardSimpleAdapter() {
        // Rows come from the lists passed to submitList.
        super(new RewardSimpleDiffCallback());
    }

    @Override
    public RewardSimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached to the parent, because RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_reward_simple, parent, false);
        return new RewardSimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RewardSimpleViewHolder holder, int position) {
        // getItem reads from the adapter's current list.
        RewardDetails rewardDetails = getItem(position);
        holder.bind(rewardDetails);
    }

    public final void setOnItemClickCallback(onItemClickCallbackRewardSimple onItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback;
    }
}
