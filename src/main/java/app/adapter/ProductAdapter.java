/*
 * Binds each DataDetail in the supplied list to a product row inflated from
 * LayoutIds.PRODUCT_ITEM. getView inflates a new row only when no recycled view is passed in. It
 * caches that row's child views in a ViewHolder stored as the view's tag, and on reuse reads the
 * holder back. Each call then fills the text, formats the price and sets icon visibility from the
 * item. It also reads the user session's online mode and reward flag to decide whether the points
 * text stays shown.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.DataDetail;
import com.jalravo.utils.UserSessionHelper;

import java.util.List;

import app.resources2.DrawableRes;
import resources.LayoutIds;
import app.resources2.ResourceIds;

public class ProductAdapter extends ArrayAdapter {
	private Activity activity;
	private List details;
	private LayoutInflater inflater;
	
	public ProductAdapter(Activity activity, List details) {
		super(activity, LayoutIds.PRODUCT_ITEM, details);
		this.activity = activity;
		this.details = details;
	}
	
	/**
	 * Most visibilities are set in both branches of their check, so a recycled row does not keep
	 * an icon from the item it showed before.
	 */
	@Override
	public View getView(int i, View view, ViewGroup parent) {
		ViewHolder holder;
		
		if (view == null) {
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(LayoutIds.PRODUCT_ITEM, null);
			
			holder = new ViewHolder();
			holder.nameText = view.findViewById(ResourceIds.NAME);
			holder.descriptionText = view.findViewById(ResourceIds.DESCRIPTION);
			holder.priceText = view.findViewById(ResourceIds.PRICE);
			
			holder.pointsText = view.findViewById(ResourceIds.POINTS);
			holder.trendIcon = view.findViewById(ResourceIds.TREND_ICON);
			holder.flashSaleIcon = view.findViewById(ResourceIds.FLASH_SALE_ICON);
			holder.lovesIcon = view.findViewById(ResourceIds.LOVES_ICON);

			holder.validityText = view.findViewById(ResourceIds.VALIDITY);


			// This unkeyed tag is the one read back by getTag() when the view is recycled; the
			// keyed tags below are separate entries and do not replace it.
			view.setTag(holder);
			
			view.setTag(ResourceIds.TAG_NAME, holder.nameText);
			view.setTag(ResourceIds.DESCRIPTION, holder.descriptionText);
			view.setTag(ResourceIds.PRICE, holder.priceText);
			
			view.setTag(ResourceIds.POINTS, holder.pointsText);
			view.setTag(ResourceIds.TREND_ICON, holder.trendIcon);
			view.setTag(ResourceIds.FLASH_SALE_ICON, holder.flashSaleIcon);
			view.setTag(ResourceIds.LOVES_ICON, holder.lovesIcon);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// The cast requires the list to hold DataDetail objects, and i indexes the same list that
		// was passed to the superclass.
		DataDetail item = (DataDetail) details.get(i);
		if(item.getHidenFlashsale()){
			holder.flashSaleIcon.setVisibility(View.GONE);
		} else {
			holder.flashSaleIcon.setVisibility(View.VISIBLE);
		}

		// getPosisiHarga() must not return null here, since the comparison is called on it;
		// "Tetap" hides the arrow, while "Naik" and "Turun" show the up and down drawables.
		if(item.getPosisiHarga().equalsIgnoreCase("Tetap")){
			holder.trendIcon.setVisibility(View.GONE);
		} else {
			if(item.getPosisiHarga().equalsIgnoreCase("Naik")){
				holder.trendIcon.setImageResource(DrawableRes.ARROW_UP);
				holder.trendIcon.setVisibility(View.VISIBLE);
			} else if(item.getPosisiHarga().equalsIgnoreCase("Turun")){
				holder.trendIcon.setImageResource(DrawableRes.ARROW_DOWN);
				holder.trendIcon.setVisibility(View.VISIBLE);
			}
		}

		holder.nameText.setText(item.getNamaPaket());
		holder.descriptionText.setText(item.getKeterangan());
		holder.validityText.setText(item.getMasaAktif());

		// Items with operator code "PPOBBYR" show the komisi value in the price field instead of
		// the selling price; the null check sends items without an operator code to the
		// selling-price branch.
		if(item.getKodeOperator()!=null && item.getKodeOperator().equalsIgnoreCase("PPOBBYR")){
			holder.priceText.setText(CurrencyFormatter.valueOrEmpty(item.getKomisi()));
		}else{
			// A selling price containing "-" skips formatRupiah and is shown raw with a prefix, so
			// "1000-2000" is displayed as "Rp 1000-2000".
			if (item.getHargaJual().contains("-")) {
				holder.priceText.setText("Rp " + item.getHargaJual());
			}
			else {
				holder.priceText.setText(CurrencyFormatter.formatRupiah(item.getHargaJual()));
			}
		}

		// A new session helper is built on every getView call, and the mode read here drives the
		// final points check below.
		UserSessionHelper user = new UserSessionHelper(activity);
		String mode = user.getOnlineMode();

		//GONE IF POIN 0
		if(item.getPoin().equalsIgnoreCase("0")) {
			holder.pointsText.setVisibility(View.GONE);
		} else {
			holder.pointsText.setVisibility(View.VISIBLE);
			// The text is filled in here whenever poin is not "0", but the visibility is decided
			// again by the mode check below, which overrides this one.
			holder.pointsText.setText(CurrencyFormatter.valueIfNonZero(item.getPoin()));
		}

		if (item.getLoves()) {
			holder.lovesIcon.setVisibility(View.VISIBLE);
		} else {
			holder.lovesIcon.setVisibility(View.GONE);
		}

		// Points are only shown in the "online" or "online2" modes when rewards are enabled
		if(mode!=null && !mode.equalsIgnoreCase("online")){
			// Any non-null mode other than "online" or "online2" hides the points whatever the
			// reward flag says.
			if(mode.equalsIgnoreCase("online2")){
				if(user.isTampilReward() && !item.getPoin().equalsIgnoreCase("0")) {
					holder.pointsText.setVisibility(View.VISIBLE);
				}
				else
					holder.pointsText.setVisibility(View.GONE);
			}
			else
				holder.pointsText.setVisibility(View.GONE);
		}else{
			// This branch is reached when the mode is null or "online", so a missing mode behaves
			// like "online": points show only if rewards are enabled and poin is not "0".
			if(user.isTampilReward() && !item.getPoin().equalsIgnoreCase("0")) {
				holder.pointsText.setVisibility(View.VISIBLE);
			}else
				holder.pointsText.setVisibility(View.GONE);
		}
		return view;
	}
	
	/**
	 * Holds one row's child views so that a recycled row skips the findViewById lookups; there is
	 * one instance per inflated row, fetched through getTag().
	 */
	static class ViewHolder {
		TextView nameText;
		TextView descriptionText, validityText;
		TextView priceText;
		TextView pointsText;
		ImageView trendIcon, flashSaleIcon, lovesIcon;

	}
	
}
