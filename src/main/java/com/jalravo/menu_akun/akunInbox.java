/*
 * Shows a paged inbox of stored transaction replies in a list. Messages come from InboxDatabase
 * one page at a time, and each time scrolling stops the next page is appended. A local broadcast
 * puts newer messages at the top. Long-pressing rows builds a selection of message ids; that
 * selection switches the action bar between search/refresh and delete. Tapping a row opens one of
 * two popups or a detail screen, depending on the message text. Each delete or refresh rebuilds
 * the list from page 1 through loadInbox.
 */
package com.jalravo.menu_akun;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.database.InboxDatabase;
import app.resources2.ColorIds;
import app.resources2.DrawableRes;
import resources.LayoutIds;
import resources.MenuIds;
import app.resources2.ResourceIds;

import com.jalravo.koneksi.popUpCekHarga;
import com.jalravo.koneksi.popUpSuksesBayar;
import com.jalravo.menu_akun.inbox.akunDetailInbox;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.ProductItem2;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;

public class akunInbox extends AppCompatActivity {
	/**
	 * Full loaded list: the scroll listener appends pages to it, and updateReceiver inserts newer
	 * messages at index 0.
	 */
	private List items;
    /**
     * Result of the most recent page fetch in the scroll listener; it is appended to items only
     * when non-empty.
     */
    private List pageItems;
   /**
    * Number of the next page to fetch. loadInbox fetches this page and then increments it, so it
    * must be reset to 1 before a full reload.
    */
   int page = 1;
   InboxDatabase repository;
    ItemAdapter itemAdapter;
    private ListView listView;
    private SearchView.OnQueryTextListener queryListener;
	 LinearLayout emptyLayout;
	 ImageView emptyImage;
	 TextView  emptyTitle;
	 TextView emptyMessage;
	
	 /**
	  * Ids of selected messages, stored as strings from ProductItem2.getId(); being non-empty is
	  * what defines selection mode.
	  */
	 List selectedIds = new ArrayList();
	 /**
	  * Kept from onCreateOptionsMenu so loadInbox can collapse an open search before replacing the
	  * list.
	  */
	 SearchView searchView=null;
	
	 /**
	  * Mirrors whether selectedIds is non-empty. updateSelectionMode sets it, and it is passed to
	  * every page query.
	  */
	 boolean selectionMode = false;

	/**
	 * Builds the delete menu; "Hapus Pesan Yang Ditandai" is offered only while at least one
	 * message is selected.
	 */
	private void showOptionsDialog() {
		  
		  List selectTmp = new ArrayList();
		  
		  if (selectedIds.size()>0) {
			  selectTmp.add("Hapus Pesan Yang Ditandai");
		  }
		  
		  
		  selectTmp.add("Hapus Semua Pesan");
		  selectTmp.add("Tutup");
		  
		  
	      final CharSequence[] options = (CharSequence[]) selectTmp.toArray(new String[selectTmp.size()]);
		  
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(options, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// The action is chosen by comparing label text, so these strings must stay
					// identical to the ones added above.
					String choice = options[which].toString();

					if (choice.equals("Hapus Pesan Yang Ditandai")) {
						
						if (selectedIds.size() >0) {
							boolean show=false;
							
							// Deletes each selected id from the database; the show flag limits the
							// success toast to one per batch.
							for (String id : (List<String>)selectedIds) {
								repository.deleteMessageById(id);
								
								 try
								 {
									
									itemAdapter.notifyDataSetChanged();
								        
									
									if (show==false) {
										show = true;
										  Toast.makeText(akunInbox.this, "Berhasil menghapus", Toast.LENGTH_SHORT).show();
									}

					            } catch(Exception e) {
					                
					            	Toast.makeText(akunInbox.this, "Gagal menghapus pesan", Toast.LENGTH_SHORT).show();
					            }
									
							}
						}

						
						// Empties the selection and reloads from page 1 so the list matches the
						// database after deletion.
						selectedIds.removeAll(selectedIds);
						updateSelectionMode();
						page=1;
	                    loadInbox();

					} else if (choice.equals("Hapus Semua Pesan")) {
						 // Deleting everything needs a second confirmation; "Batal" closes that
						 // dialog without changes.
						 final AlertDialog.Builder alertDialog=new AlertDialog.Builder(akunInbox.this);
					       
					        alertDialog.setMessage("Apakah anda yakin menghapus semua pesan ?");
					      
					        alertDialog.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog,int which) {
					            	
					                  try 
					                  {
					                      
					                	       repository.clearTable();
					                      
					                   } catch(Exception e) {
					            
					            	      Toast.makeText(akunInbox.this, "Gagal menghapus pesan", Toast.LENGTH_SHORT).show();
					                     }
					                  
					                  // Runs even if clearTable threw, so the selection and the
					                  // list are always reset after confirmation.
					                  selectedIds.removeAll(selectedIds);
					                  updateSelectionMode();
										page=1;
					                   loadInbox();
					                
					            }
					          });
					      
					        alertDialog.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
					            
								@Override
					            public void onClick(DialogInterface dialog, int which) {
					            }
					      });
					        
					        alertDialog.create().show();

					}

					dialog.dismiss();

				}
			});
			AlertDialog optionsDialog = builder.create();
			optionsDialog.show();
		  
	  }


       

       /**
        * Rebuilds the list from scratch: fetches the page in page, advances page, installs a new
        * adapter and reattaches all listeners. Callers set page=1 first for a true reload.
        */
       private void loadInbox()
       {
    	   
    	   // Collapsing the search view keeps its filter from showing over the freshly loaded
    	   // list.
    	   if (searchView!=null) {
    		   
    		   if (!searchView.isIconified()) {
    			   searchView.setIconified(true);
    		   }
    		   
    	   }
    	   
    	   
    	    items = new ArrayList();
		    items.clear(); 
		    
		    repository  = new InboxDatabase(akunInbox.this);
		    
		    
		    
		    if(items.size()==0)
		    {

		          // With page=1, page 1 is loaded here and page becomes 2, so the first idle
		          // scroll asks for page 2.
		          items=repository.getMessagesPage(page,selectionMode);
		          page++;
		        
		          // The empty-state panel is shown only when the first fetched page has no rows.
		          if(items.size()==0)
		          {
					 emptyTitle.setText("Inbox Kosong");
					 emptyMessage.setText("Semua reply transaksi yang kamu lakukan akan tersimpan di menu Inbox");
					 emptyLayout.setVisibility(View.VISIBLE);
				  }else  
					 emptyLayout.setVisibility(View.GONE);
				     
		    }

		   
		     itemAdapter = new ItemAdapter(akunInbox.this, items);
		     listView.setAdapter(itemAdapter);
		     itemAdapter.notifyDataSetChanged();
		     
		     listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Load the next page whenever scrolling stops
					if(scrollState==SCROLL_STATE_IDLE)
					{


						// An empty result leaves page unchanged, so a later idle scroll asks for
						// the same page again and picks up rows added since.
						pageItems = repository.getMessagesPage(page,selectionMode);

					  if(pageItems.size()>0)
					  {
						   items.addAll(pageItems);
						   itemAdapter.notifyDataSetChanged();

						   page++;
					   }
					}
				
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,  int visibleItemCount, int totalItemCount){}
			});
		  

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					
					   // Rows are read from the adapter's list, which may be a filtered copy.
					   List items = itemAdapter.items;
					
					   // While a selection exists, a tap toggles the row's selection instead of
					   // opening it.
					   if (selectedIds.size()>0) {

						   CheckBox checkBox =(CheckBox) view.findViewById(ResourceIds.messageCheckbox);
						   checkBox.setVisibility(View.VISIBLE);
						   
						   if (((ProductItem2)items.get(position)).isSelected()==true) {

							     ((ProductItem2)items.get(position)).setSelected(false);
							     checkBox.setVisibility(View.INVISIBLE);
							     
							     // Removing by the string form of the id matches how it was added,
							     // so ids act as values in selectedIds.
							     selectedIds.remove(String.valueOf(((ProductItem2)items.get(position)).getId()));
							     
						    }else {
						    	
						    	 ((ProductItem2)items.get(position)).setSelected(true);

							     selectedIds.add(String.valueOf(((ProductItem2)items.get(position)).getId()));
							     
						    }

							updateSelectionMode();
				  
							
						}else {

							    String isi = ((ProductItem2)items.get(position)).getIsi();
							  
							    // A reply containing TESTCEK and none of the listed progress or
							    // failure phrases opens the price-check popup with the full text.
							    if (isi.toUpperCase().contains("TESTCEK")==true && 
							    	isi.toUpperCase().contains("SDH PERNAH")==false && 
							    	isi.toUpperCase().contains("MOHON DITUNGGU")==false && 
							    	isi.toUpperCase().contains("SEGERA DIPROSES")==false && 
							    	isi.toUpperCase().contains("GAGAL")==false) 
							    {
							    	
	   				                   Intent popupIntent = new Intent(akunInbox.this,popUpCekHarga.class);

	   				                   popupIntent.putExtra("hasil", ((ProductItem2)items.get(position)).getIsi());

	   				                   popupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	   				                   startActivity(popupIntent);
	   				                   
	   				                    return;
							    }
							    
							    // A reply containing TESTBAYAR and SUKSES, without the progress
							    // phrases, opens the payment-success popup instead.
							    if (isi.toUpperCase().contains("TESTBAYAR")==true && 
								    	isi.toUpperCase().contains("SDH PERNAH")==false && 
								    	isi.toUpperCase().contains("MOHON DITUNGGU")==false && 
								    	isi.toUpperCase().contains("SEGERA DIPROSES")==false &&
								    	isi.toUpperCase().contains("SUKSES")==true ) 
								   {
								    	
		   				                   Intent popupIntent = new Intent(akunInbox.this,popUpSuksesBayar.class);

		   				                   popupIntent.putExtra("hasil", ((ProductItem2)items.get(position)).getIsi());

		   				                   popupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		   				                   startActivity(popupIntent);
		   				                   
		   				                    return;
								    }

							
						    ((ProductItem2)items.get(position)).setStatus("1");
                            
						     Intent detailIntent = new Intent(akunInbox.this,akunDetailInbox.class);
				             detailIntent.putExtra("id", ((ProductItem2)items.get(position)).getId());
				             detailIntent.putExtra("tanggal", ((ProductItem2)items.get(position)).getTgl());
				             detailIntent.putExtra("IdPesan", ((ProductItem2)items.get(position)).getIdPesan());
				             detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				             startActivity(detailIntent);

						}


					itemAdapter.notifyDataSetChanged();
				
				}
				 
			});
			
			
			
			// A long press always toggles selection, whether or not selection mode is active;
			// returning true keeps a normal click from also firing.
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			    @Override
			    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			    	List items = itemAdapter.items;

			    	CheckBox checkBox =(CheckBox) view.findViewById(ResourceIds.messageCheckbox);
				    checkBox.setVisibility(View.VISIBLE);
				    
				    if (((ProductItem2)items.get(position)).isSelected()==true) {
						  
						((ProductItem2)items.get(position)).setSelected(false);
						 checkBox.setVisibility(View.INVISIBLE);
						 
						 selectedIds.remove(String.valueOf(((ProductItem2)items.get(position)).getId()));
						 
					}else {

						 ((ProductItem2)items.get(position)).setSelected(true);

						 selectedIds.add(String.valueOf(((ProductItem2)items.get(position)).getId()));

					}
					
					updateSelectionMode();
					itemAdapter.notifyDataSetChanged();


					return true;
			    }
			}); 

       }



	/**
	 * Filters the full items list case-insensitively on message text. The filtered list holds the
	 * same ProductItem2 objects, so selection flags set through it also appear in items. An empty
	 * query matches every row.
	 */
	private void filterInbox(String query) {
		
		
		try {
			List filterList = new ArrayList();
			
			for (Object entry : items)
			{
			    ProductItem2 item = (ProductItem2)entry;
			    if (item.getIsi().toUpperCase().contains(query.toUpperCase())) 
			    {
			    	filterList.add(item);
			    }
			}
			
			
			// The filtered list becomes the adapter's list, which is why the click handlers read
			// itemAdapter.items rather than items.
			itemAdapter = new ItemAdapter(akunInbox.this, filterList);
		    listView.setAdapter(itemAdapter);
		    
		}catch(EmptyStackException e){
			
		}
		
	}



	/**
	 * Derives selectionMode from selectedIds, swaps the home icon, redraws the menu and sets
	 * checkbox visibility on every loaded item. Any exception thrown inside is swallowed.
	 */
	private void updateSelectionMode() {


        try {

			if(selectedIds.size()<=0){
			 selectionMode=false;
			 
			 try {
			 
			 getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(DrawableRes.homeIconDefault));
			 
			 }catch( Exception e ) {

			 }

			}else{
			  selectionMode=true;
			  
			  // Vibrates for 50 ms on every change that leaves at least one message selected, not
			  // only on entering selection mode.
			  Vibrator vibrator = (Vibrator) getSystemService(akunInbox.this.VIBRATOR_SERVICE);
	          vibrator.vibrate(50);
			  
			  try {
				   getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(DrawableRes.homeIconSelection));
				}catch( Exception e ) {

				}
		
			}
        // Makes onCreateOptionsMenu run again so the delete, refresh and search items follow the
        // new mode.
        invalidateOptionsMenu();
		
		for(int i=0;i<items.size();i++){

		    ProductItem2 item = (ProductItem2)items.get(i);
		   

		    if(selectionMode == true ){
		       item.setShowCheckbox(true);
		   }else{
		       item.setShowCheckbox(false);
		   }


		  }

        }catch(Exception e ) {

        }
		
	}

    
    @Override
protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    
    
    if (getSupportActionBar()!=null) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);  //Back Button in ToolBar
	
	}
    
    // The layout must be set before the findViewById calls below, or they return null.
    setContentView(LayoutIds.inboxActivity);
    
    String val = getIntent().getStringExtra("title");
    if(val!=null){
       setTitle(val);
    }


	emptyLayout = (LinearLayout) findViewById(ResourceIds.emptyLayout);
	emptyImage= (ImageView) findViewById(ResourceIds.emptyImage);
	emptyTitle = (TextView) findViewById(ResourceIds.emptyTitle);
    emptyMessage = (TextView) findViewById(ResourceIds.emptyMessage);
    emptyImage.setImageResource(DrawableRes.emptyInbox);
    emptyLayout.setVisibility(View.GONE); 
    listView = (ListView) findViewById(ResourceIds.inboxList);
    
    // loadInbox runs before the receiver is registered, so items, repository and itemAdapter
    // already exist when the first broadcast arrives.
    loadInbox();
    
    LocalBroadcastManager.getInstance(akunInbox.this).registerReceiver(updateReceiver, new IntentFilter(AppConstants.UPDATE_INBOX_ACTIVITY));
    

}



   @Override
   public boolean onCreateOptionsMenu(Menu menu) {

	  // Called again after each invalidateOptionsMenu, so visibility is recomputed from the
	  // current selection every time.
	  getMenuInflater().inflate(MenuIds.inboxMenu, menu);

	  int  selectedCount = selectedIds.size();
	  
	  MenuItem itemSearch = menu.findItem(ResourceIds.searchItem);
	  MenuItem dlt = menu.findItem(ResourceIds.deleteItem);
	  MenuItem refresh = menu.findItem(ResourceIds.refreshItem);
	  
	  dlt.setVisible(true);

	  // Selection mode shows delete and hides refresh; otherwise the reverse.
	  if (selectionMode==true) {

		  dlt.setVisible(true);
		  refresh.setVisible(false);
	}else {

		  dlt.setVisible(false);
		  refresh.setVisible(true);

	}

	  
	  // Search is offered only with an empty selection, and its listener is attached again each
	  // time the menu is rebuilt.
	  if (selectedCount==0) {
	  
	  itemSearch.setVisible(true);
	    
	
	  SearchManager sm = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
	  searchView = (SearchView)itemSearch.getActionView();
	  
	  if(searchView!=null)
	  {
	  searchView.setSearchableInfo(sm.getSearchableInfo(getComponentName()));

	  queryListener = new SearchView.OnQueryTextListener() {
	    
	      @Override
	      public boolean onQueryTextChange(String query) {
             
	    	  // Filters on every keystroke rather than on submit.
	    	  filterInbox(query);
	         return true;
	       }

	      @Override
	      public boolean onQueryTextSubmit(String query) {

               query.length();

	          return true;
	         }

	      };
	      
	      
	  	searchView.setOnQueryTextListener(queryListener);

	  }

		}else {
			
			itemSearch.setVisible(false);
		}
      

	  return true;

   }
  

   @Override
   protected void onDestroy() {

       	super.onDestroy();
        try {

        // Restores the default home icon in case the activity is destroyed while in selection
        // mode.
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(DrawableRes.homeIconDefault));

        }catch( Exception e ) {

          }


       	// Unregisters the receiver registered in onCreate.
       	LocalBroadcastManager.getInstance(akunInbox.this).unregisterReceiver(updateReceiver);

   }

   
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
	  
	  if (item.getItemId() == ResourceIds.searchItem) {
	        SearchView v = (SearchView)item.getActionView();
	        if (v != null) {
	            v.clearFocus();
	            View focusedChild = v.getFocusedChild();
	            if (focusedChild != null) {
	                focusedChild.clearFocus();
	            }
	        }
	      

	    }else if (item.getItemId() ==ResourceIds.refreshItem) {

	    	// Refresh marks all messages read in the database, then reloads from page 1.
	    	page=1;
	    	repository.markAllRead();
	    	loadInbox();
	    	
	    }else if (item.getItemId() ==ResourceIds.deleteItem) {
	    	
	    	showOptionsDialog();
	    	
	    }else {
	        // Any other item, including the home/back button, finishes the screen the same way as
	        // the back key.
	        onBackPressed();
	        return super.onOptionsItemSelected(item);
		}

		
	  return true;
		
   }

   
   // Prepends messages newer than the newest one shown
   private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	        if (intent.getAction()!= null && intent.getAction().equalsIgnoreCase(AppConstants.UPDATE_INBOX_ACTIVITY)) {

	        	if(pageItems!=null)
					pageItems.clear();

		            String lastID ="0";
		            if(items.size()>0)
		            lastID=String.valueOf(((ProductItem2)items.get(0)).getId());
		            
		      
		            List itemsNew = repository.getMessagesAfter(Integer.parseInt(lastID));
		            items.addAll(0, itemsNew);

					itemAdapter.notifyDataSetChanged();
					
					// Posting the scroll delays it until the list has laid out the inserted rows.
					listView.post(new Runnable() {
						public void run() {
							// Scroll to the top so the new messages are in view
							 listView.smoothScrollToPosition(0);
						}
					});

		             // The empty-state check is repeated because a broadcast can fill a list that
		             // was previously empty.
		             if(items.size()==0)
		             {
		            	 emptyTitle.setText("Inbox Kosong");
		          	     emptyMessage.setText("Semua reply transaksi yang kamu lakukan akan tersimpan di menu Inbox");
		    		     emptyLayout.setVisibility(View.VISIBLE);
		             }else emptyLayout.setVisibility(View.GONE);
					
			}
	        
	    }
	};
	
	
	
	/**
	 * Renders rows of ProductItem2 from the list it is given, which may be the full inbox or a
	 * filtered copy. The public items field lets the activity's click handlers read the rows
	 * currently shown.
	 */
	public static class ItemAdapter  extends ArrayAdapter {

		
		private LayoutInflater inflater;
		private Context context;
		public List items;
		
		
		
		public ItemAdapter (akunInbox context, List objects)
		{
			super(context, LayoutIds.inboxRow, objects);
			this.context=context;
			items = objects;
			
		}
		
		
		/**
		 * Caches a row's child views so a recycled row skips findViewById.
		 */
		static class ViewHolder 
        {
			
			TextView  titleView;
			TextView  detailView;
			TextView  idView;
			TextView  dateView;
			TextView  badgeView;
			TextView  subtitleView;
			TextView  statusView;
			CheckBox checkBox;
			
			RelativeLayout container;
			LinearLayout backgroundView;
		}
	
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			View rowView = convertView;
			
			// A new row is inflated and its views cached only when no recycled view is supplied.
			if (rowView == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(LayoutIds.inboxRow, null);

				viewHolder = new ViewHolder();
				
				viewHolder.titleView = (TextView) rowView.findViewById(ResourceIds.messageText);
				viewHolder.subtitleView =  (TextView) rowView.findViewById(ResourceIds.messageSubtitle);
				viewHolder.container = (RelativeLayout) rowView.findViewById(ResourceIds.dateHeader);
				viewHolder.badgeView = (TextView) rowView.findViewById(ResourceIds.dateHeaderText);
				viewHolder.detailView = (TextView) rowView.findViewById(ResourceIds.messageDetail);
				viewHolder.dateView = (TextView) rowView.findViewById(ResourceIds.messageTime);
				viewHolder.idView = (TextView) rowView.findViewById(ResourceIds.messageId);
				viewHolder.checkBox=(CheckBox) rowView.findViewById(ResourceIds.messageCheckbox);
				
				viewHolder.backgroundView=(LinearLayout) rowView.findViewById(ResourceIds.messageBackground);
				viewHolder.statusView =  (TextView) rowView.findViewById(ResourceIds.unreadIndicator);

				// The holder is stored as the row's default tag, which the else branch reads back;
				// the keyed tags below also expose single views by id.
				rowView.setTag(viewHolder);
				
				rowView.setTag(ResourceIds.messageText, viewHolder.titleView);
				rowView.setTag(ResourceIds.dateHeader, viewHolder.container);
				rowView.setTag(ResourceIds.dateHeaderText, viewHolder.badgeView);
				rowView.setTag(ResourceIds.messageId, viewHolder.idView);
				rowView.setTag(ResourceIds.messageSubtitle, viewHolder.subtitleView);
				rowView.setTag(ResourceIds.messageDetail, viewHolder.detailView);
				rowView.setTag(ResourceIds.messageTime, viewHolder.dateView);

				rowView.setTag(ResourceIds.messageCheckbox, viewHolder.checkBox);
				
			}else {
				viewHolder = (ViewHolder) rowView.getTag();
			}
			
		
			// Every visual state below is set in both branches, so a recycled row never keeps a
			// previous item's header, unread mark, selection color or checkbox.
			final ProductItem2 item = (ProductItem2) items.get(position);
		    
			final String strId = String.valueOf(item.getId());
	    	
			 viewHolder.idView.setText(strId);
			 
			 
			 try {
			  // Show only the time part of the timestamp
			  String tmp = DateUtils.formatClock(item.getTgl().substring(item.getTgl().indexOf(' ')+1));
			  viewHolder.dateView.setText(tmp);
			  
			 }catch(Exception ie)
	            {                   
	                
	            }
				
			  // A date title of "0" means no date header above this row; any other value is shown
			  // as the header text.
			  if(item.getDateTitle().equalsIgnoreCase("0"))
				 viewHolder.container.setVisibility(View.GONE);
			  else
			  {
				viewHolder.container.setVisibility(View.VISIBLE);
				
				 try {
			      viewHolder.badgeView.setText(item.getDateTitle());
				 }catch(Exception E){
					 
				 }
			  }
			  
			  // Status "0" marks the message unread and shows the indicator; the tap handler sets
			  // "1" to hide it.
			  if(item.getStatus().equalsIgnoreCase("0"))
				  viewHolder.statusView.setVisibility(View.VISIBLE);
			  else
				  viewHolder.statusView.setVisibility(View.INVISIBLE);

			  // The position is stored on the checkbox so it can be matched back to its row.
			  viewHolder.checkBox.setTag(position);
			  viewHolder.checkBox.setChecked(item.isSelected());

			    if(item.isSelected()) {
			        viewHolder.backgroundView.setBackgroundColor(context.getResources().getColor(ColorIds.selectedRowBackground));
			    } else {
			        viewHolder.backgroundView.setBackgroundColor(context.getResources().getColor(ColorIds.rowBackground));
			    }
			  
			// showCheckbox is set for all loaded items by updateSelectionMode, so checkboxes
			// appear on every row in selection mode.
			if(item.isShowCheckbox()) {
	            viewHolder.checkBox.setVisibility(View.VISIBLE);
	        } else {
	            viewHolder.checkBox.setVisibility(View.INVISIBLE);
	        }
			 
				viewHolder.titleView.setText(item.getIsi());
				viewHolder.subtitleView.setText(item.getJudul());
			
			return rowView;
			
		}

	}
	
}
