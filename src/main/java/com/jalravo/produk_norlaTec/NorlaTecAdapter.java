/*
 * RecyclerView adapter that lists NorlaTec entries. Each row shows the operator name and an image
 * loaded with Glide. onCreateViewHolder inflates paket_data_item, and onBindViewHolder hands the
 * work to bindItem. A tap on a row goes to the listener given to setClickListener, so that must be
 * set before rows can be tapped.
 */
package com.jalravo.produk_norlaTec;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.jalravo.produk_norlaTec.data.NorlaTec;
import com.jalravo.utils.DateUtils;

import java.util.List;

import app.resources2.LayoutIds;
import app.resources2.ResourceIds;

/**
 * Every entry in items must be a NorlaTec, because binding casts without checking.
 */
public class NorlaTecAdapter extends RecyclerView.Adapter  {

	private Context context;
	private String label;
	private NorlaTecAdapter.ClickListener clickListener;


	/**
	 * The caller's list is held by reference, so changes to it appear here once the adapter is
	 * notified.
	 */
	private List items;

	public NorlaTecAdapter(Activity context, List items, String label) {
		this.items = items;
		this.context = context;
		this.label = label;
	}

	@Override
	public NorlaTecAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row view itself.
		View myView = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.paket_data_item, viewGroup, false);





		return new NorlaTecAdapter.ViewHolder(myView);
	}




	public class ViewHolder extends RecyclerView.ViewHolder {

		private RelativeLayout itemLayout;
		private TextView operatorName;
		private ImageView operatorImage,extraImage;

		public ViewHolder(View itemView) {
			super(itemView);

			itemLayout = (RelativeLayout) itemView.findViewById(ResourceIds.item_layout);
			operatorName = (TextView) itemView.findViewById(ResourceIds.operator_name);
			operatorImage = (ImageView) itemView.findViewById(ResourceIds.operator_image);
			extraImage = (ImageView) itemView.findViewById(ResourceIds.extra_image);


		}
	}

	public void bindItem(final NorlaTecAdapter.ViewHolder holder, final int position) {

		holder.operatorName.setText(((NorlaTec) items.get(position)).getOperator());

		// The Glide cache key includes the string from DateUtils.formatYearMonth(). A cached image
		// is reused while that string stays the same and is fetched again when it changes.
		Glide.with(context).load(((NorlaTec) items.get(position)).getGambar()).apply(RequestOptions.signatureOf(new ObjectKey(DateUtils.formatYearMonth()))).into(holder.operatorImage);

		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener receives only the tapped view, not the position or the item.
				clickListener.onItemClick(view);

			}
		});
	}

	public void setClickListener(NorlaTecAdapter.ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public interface ClickListener {
		void onItemClick(View v);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder creates only NorlaTecAdapter.ViewHolder.
		bindItem((NorlaTecAdapter.ViewHolder) holder, position);
	}
}
