/*
 * Renders complaint topics as rows, each a title plus a container of child question TextViews, and
 * routes a tap on a question to a matching screen. Each view holder builds as many child TextViews
 * as the largest topic needs; bindParent then shows, hides and labels them per row and tags each
 * with the topic's parent name. On a tap, that name and the question text are looked up in items,
 * and the child's tipe decides between the live complaint chat, a VIEW intent on the solusi URI,
 * and an HTML detail screen. The shared clickLocked flag blocks further question taps until one
 * second after a launch.
 */
package chat.complaint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ColorIds;
import app.resources2.DrawableRes;
import app.resources2.FontIds;
import app.resources2.IdsA;
import app.resources2.ResourceIds;

import com.jalravo.head_infoApp.detailInfoApp;
import com.jalravo.layananPelangganChat.data.ChildDataItem;
import com.jalravo.layananPelangganChat.data.ParentDataItem;
import com.jalravo.layananPelangganChat.liveChat.AksiChatKomplain;

import java.util.ArrayList;
import java.util.Iterator;

import androidx.core.content.res.ResourcesCompat;

class ComplaintAdapter extends RecyclerView.Adapter {
   private ArrayList items;
   private String kategori;
   /**
    * Shared by every holder of this adapter: set by the first accepted question tap and cleared by
    * resetClickLockDelayed, so any other question tap during that window is ignored.
    */
   private boolean clickLocked = false;

   private Activity activity;

   ComplaintAdapter(Activity activity, ArrayList items, String kategori, Context context) {
      this.items    = items;
      this.kategori = kategori;
      this.activity = activity;
   }
   
   /**
    * Clears clickLocked after 1000 ms through a Handler built without arguments, which binds to
    * the calling thread's Looper; this is called from click handling on the main thread. If
    * posting throws, the exception is swallowed and the flag stays true.
    */
   private void resetClickLockDelayed() {
      new StringBuilder().append(clickLocked).append("*").toString();
      try {
         new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               clickLocked = false;
               new StringBuilder().append(clickLocked).append("*").toString();
            }
         }, 1000L);
      } catch (Exception e) {
      }
   }



	/**
	 * Inner, non-static class, so it reads the adapter's items and clickLocked directly.
	 */
	class ParentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private LinearLayout childContainer;
		private TextView parentView;
		private Context context;




		/**
		 * Builds the child views once per holder, sized to the largest child list over all items
		 * at creation time, so the holder can be rebound to any topic without adding views.
		 * Example: topics with 2, 5 and 3 questions give every holder 5 TextViews with ids 0 to 4.
		 * items must not later gain a longer child list, or bindParent would read a child index
		 * that does not exist.
		 */
		ParentViewHolder(View container) {
			super(container);
			context = container.getContext();
			parentView = (TextView) container.findViewById(IdsA.parentTitle);
			childContainer = (LinearLayout) container.findViewById(IdsA.childContainer);
			childContainer.setVisibility(View.VISIBLE);
			int childCount = 0;
			for (int j = 0; j < items.size(); j++) {
				ParentDataItem k = (ParentDataItem) items.get(j);
				int temp = k.getChildDataItems().size();
				if (temp > childCount) {
					childCount = temp;
				}
			}
			for (int i = 0; i < childCount; i++) {
				TextView txt = new TextView(context);
				txt.setId(i);
				txt.setPadding(0,20,0,20);
				txt.setGravity(Gravity.LEFT);
				txt.setTextColor(context.getResources().getColor(ColorIds.childText));
				// Every child except the first gets the separator background drawable.
				if (i > 0) {
					txt.setBackground (ContextCompat.getDrawable(context, DrawableRes.childBackground));
				}
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);


				// The title and all children share this holder as their listener; onClick tells
				// them apart by view id.
				txt.setOnClickListener(ParentViewHolder.this);
				txt.setTypeface(ResourcesCompat.getFont(context, FontIds.childFont));
				childContainer.addView(txt, layoutParams);
			}
			parentView.setOnClickListener(this);


		}




		@Override
		public void onClick(View v) {
			// A title tap only forces the child container visible, and the constructor already
			// made it visible, so rows never collapse.
			if (v.getId() == IdsA.parentTitle) {
				childContainer.getVisibility();
				childContainer.setVisibility(View.VISIBLE);
			} else if (!clickLocked) {
				clickLocked = true;
				TextView clicked = (TextView) v;
				Object tag = clicked.getTag();
				CharSequence pesan = clicked.getText();
				String topik = null, subtopik = null, solusi = null;
				String tipe = null;
				Iterator parentIterator = items.iterator();

				// only the first parent named like the tag is searched; its first child with the clicked text wins
				while (parentIterator.hasNext()) {
					ParentDataItem parentDataItem = (ParentDataItem) parentIterator.next();
					// The tag is the parent name set by bindParent. If that parent has no child
					// with the clicked text, the outer break still stops the search, and topik,
					// subtopik, solusi and tipe stay null.
					if (parentDataItem.getParentName().equalsIgnoreCase(tag.toString())) {
						Iterator childIterator = parentDataItem.getChildDataItems().iterator();

						while (childIterator.hasNext()) {
							ChildDataItem childDataItem = (ChildDataItem) childIterator.next();
							if (pesan.toString().equalsIgnoreCase(childDataItem.getChildName())) {
								topik = parentDataItem.getParentName();
								subtopik = childDataItem.getChildName();
								solusi = childDataItem.getChildSolusi();
								tipe = childDataItem.getTipe();
								break;
							}
						}
						break;
					}
				}

				if (tag != null && pesan != null) {
					new StringBuilder().append(topik).append("-").append(subtopik).append("*").toString();
					new StringBuilder().append(topik).append("KIRIMAKSICHAT*").toString();
					new StringBuilder().append(kategori).append("KIRIMAKSICHAT*").toString();
					new StringBuilder().append(subtopik).append("KIRIMAKSICHAT*").toString();
					try {
						// A null tipe, which is also what an unmatched lookup leaves, opens the
						// live complaint chat. Its pesanArray has the single entry
						// "topik-subtopik", e.g. topik "Saldo" and subtopik "Gagal" give
						// "Saldo-Gagal".
						if (tipe == null) {
							Intent i;
							i = new Intent(context, AksiChatKomplain.class);
							ArrayList detail = new ArrayList();

							detail.add(topik + "-" + subtopik);

							i.putExtra("topik", topik);
							i.putExtra("subtopik", subtopik);
							i.putExtra("pesanArray", detail);
							i.putExtra("kategori", kategori);
							i.putExtra("finishPage", true);
							i.putExtra("live_chat", true);
							activity.startActivity(i);
							resetClickLockDelayed();
						} else if (tipe.equalsIgnoreCase("schema")) {
							String uri = solusi;
							Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
							intent.putExtra("topik", topik);
							intent.putExtra("kategori", kategori);
							intent.putExtra("stringPesan", subtopik);
							intent.putExtra("finishPage", true);
							context.startActivity(intent);
							resetClickLockDelayed();
						} else if (tipe.equalsIgnoreCase("html")) {
							Intent intent;
							intent = new Intent(context, detailInfoApp.class);
							intent.putExtra("html", solusi);
							intent.putExtra("createLog", false);
							intent.putExtra("isKategoriChat", true);
							ArrayList detail = new ArrayList();
							detail.add(topik + "-" + subtopik);
							intent.putExtra("pesanArray", detail);
							intent.putExtra("topik", topik);
							intent.putExtra("kategori", kategori);
							intent.putExtra("stringPesan", subtopik);
							intent.putExtra("finishPage", true);
							activity.startActivity(intent);
							resetClickLockDelayed();
						} else {
							Intent intent;
							intent = new Intent(context, AksiChatKomplain.class);
							ArrayList detail = new ArrayList();
							detail.add(topik + "-" + subtopik);
							intent.putExtra("topik", topik);
							intent.putExtra("subtopik", subtopik);
							intent.putExtra("pesanArray", detail);
							intent.putExtra("kategori", kategori);
							intent.putExtra("live_chat", true);
							intent.putExtra("finishPage", true);
							new StringBuilder().append(kategori).append("cari_penerima*").toString();
							activity.startActivity(intent);
							resetClickLockDelayed();
						}
					} catch (Exception e) {
						new StringBuilder().append(e).append("Exception_chat").toString();
						Intent intent;
						intent = new Intent(context, AksiChatKomplain.class);
						ArrayList detail = new ArrayList();
						detail.add(topik + "-" + subtopik);
						intent.putExtra("topik", topik);
						intent.putExtra("subtopik", subtopik);
						intent.putExtra("live_chat", true);
						intent.putExtra("pesanArray", detail);
						intent.putExtra("kategori", kategori);
						intent.putExtra("finishPage", true);
						activity.startActivity(intent);
						resetClickLockDelayed();
					}
				} else {
					resetClickLockDelayed();
				}
			}
		}
	}







   /**
    * Every row inflates the same parent layout; the holder constructor then adds the child views
    * to it.
    */
   @Override
   public ParentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.parentItem, parent, false);
      return new ParentViewHolder(view);
   }


   @Override
   public int getItemCount() {
      return items.size();
   }


   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindParent((ParentViewHolder) holder, position);
   }


   /**
    * Rebinds a possibly recycled holder in three passes. First it makes every child visible again,
    * undoing GONE from an earlier bind; then it hides the children past this topic's count; then
    * it tags and labels the rest. Example: a holder with 5 children bound to a topic with 3
    * questions shows children 0 to 2 and hides 3 and 4.
    */
   public void bindParent(ParentViewHolder holder, int parentPosition) {
      ParentDataItem temp = (ParentDataItem) items.get(parentPosition);
      holder.parentView.setText(temp.getParentName());
      int maxChildCount = holder.childContainer.getChildCount();

      int i;
      for(i = 0; i < maxChildCount; ++i) {
         TextView v = (TextView) holder.childContainer.getChildAt(i);
         v.setVisibility(View.VISIBLE);
      }

      maxChildCount = temp.getChildDataItems().size();
      if (maxChildCount < holder.childContainer.getChildCount()) {
         for (i = maxChildCount; i < holder.childContainer.getChildCount(); ++i) {
            TextView hidden = (TextView) holder.childContainer.getChildAt(i);
            hidden.setVisibility(View.GONE);
         }
      }

      for (i = 0; i < maxChildCount; ++i) {
         TextView txt = (TextView) holder.childContainer.getChildAt(i);
         // The tag carries the parent name that onClick uses to find this topic again.
         txt.setTag(temp.getParentName());
         ChildDataItem temp1 = (ChildDataItem) temp.getChildDataItems().get(i);
         txt.setText(temp1.getChildName());
      }
   }
}
