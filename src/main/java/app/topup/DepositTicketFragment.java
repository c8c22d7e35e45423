/*
 * Shows the deposit tickets stored in TicketDatabase in a one-column RecyclerView and cancels a
 * chosen ticket through CancelTicketSender. onCreateView wires the views, TopUpManager, Gson and
 * the adapter. The adapter shares the deposits list by reference, so reloadDeposits only refills
 * that list and notifies. Confirming the cancel dialog runs processDeposit, which stores the
 * deposit id, channel, amount and bank code in fields and hands off to a sender built on the
 * host's ResultCallback. A reply passed to onCancelResponse reads the stored depositId to delete
 * the row and reload.
 */
package app.topup;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalravo.R;
import app.chat.ResultCallback;
import app.chat.CancelTicketSender;
import app.database.TicketDatabase;
import app.support.SupportData;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalravo.head_deposit.model.DataDeposit;
import com.jalravo.head_deposit.model.ModelResponTiketVA;
import com.jalravo.utils.UserSessionHelper;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Lists the stored deposit tickets and lets the user cancel one. The cancel request goes out
 * through CancelTicketSender, and the result comes back via onCancelResponse.
 */
public final class DepositTicketFragment extends Fragment implements ActionDialog {
   /**
    * Shared with DepositAdapter by reference, so it is cleared and refilled in place rather than
    * replaced; a new list object would leave the adapter showing stale rows.
    */
   private ArrayList<DataDeposit> deposits = new ArrayList();
   private RecyclerView recyclerView;
   private DepositAdapter adapter;
   private TicketDatabase depositData;
   private TextView statusText;
   public TopUpManager viewModel;
   private Context context;
   private RelativeLayout progressLayout;
   private Gson gson;
   private CancelTicketSender paymentHelper;
   private ImageView emptyImage;
   private TextView emptyTitleText;
   private TextView emptyMessageText;
   private LinearLayout emptyLayout;
   private ResultCallback listener;
   private UserSessionHelper sessionPrefs;
   private SupportData supportData = new SupportData();
   /**
    * paymentCategory, bankCode and amount are set by processDeposit and read when the cancel
    * request is built, so they hold the values of the most recently processed ticket.
    */
   private String paymentCategory;
   private String bankCode;
   /**
    * Not reassigned for a qris category, so such a ticket leaves the value set by an earlier call,
    * or "0" on the first call.
    */
   private String amount = "0";
   /**
    * Kept so that onCancelResponse knows which database row to delete when the reply for this
    * ticket arrives.
    */
   private String depositId;

   /**
    * Returns the TopUpManager set in onCreateView; calling it before then throws through Kotlin's
    * uninitialized-property check instead of returning null.
    */
   public final TopUpManager getViewModel() {
      TopUpManager current = this.viewModel;
      if (current != null) {
         return current;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("vm");
         return null;
      }
   }

   public final void setViewModel(TopUpManager viewModel) {
      this.viewModel = viewModel;
   }

   /**
    * Appends the database rows to deposits without clearing first, so any caller that reloads must
    * clear the list beforehand, as onResume and onCancelResponse do. The null check on depositData
    * means it can run only after onCreateView. With zero rows the empty-state panel is filled and
    * shown; otherwise it is hidden. The adapter is notified in both cases.
    */
   private final void reloadDeposits() {
      ArrayList<DataDeposit> list = this.deposits;
      TicketDatabase database = this.depositData;
      Intrinsics.checkNotNull(database);
      list.addAll(database.getDeposits());
      int size = this.deposits.size();
      if (size <= 0) {
         TextView text = this.emptyTitleText;
         if (text != null) {
            text.setText("Status Tiket Kosong");
         }

         text = this.emptyMessageText;
         if (text != null) {
            text.setText(this.getResources().getString(R.string.empty_ticket_message));
         }

         LinearLayout layout = this.emptyLayout;
         if (layout != null) {
            layout.setVisibility(View.VISIBLE);
         }
      } else {
         LinearLayout layout = this.emptyLayout;
         if (layout != null) {
            layout.setVisibility(View.GONE);
         }
      }

      DepositAdapter currentAdapter = this.adapter;
      if (currentAdapter != null) {
         currentAdapter.notifyDataSetChanged();
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_deposit_ticket, container, false);
      // A missing context fails fast in the Kotlin null check; the same context backs TopUpManager
      // here and the session helper below.
      Context currentContext = this.getContext();
      Intrinsics.checkNotNull(currentContext);
      this.context = currentContext;
      Intrinsics.checkNotNull(currentContext);
      this.setViewModel(new TopUpManager(currentContext));
      this.emptyLayout = (LinearLayout)view.findViewById(R.id.empty_layout);
      this.emptyImage = (ImageView)view.findViewById(R.id.empty_image);
      this.emptyTitleText = (TextView)view.findViewById(R.id.empty_title);
      this.emptyMessageText = (TextView)view.findViewById(R.id.empty_message);
      ImageView image = this.emptyImage;
      if (image != null) {
         image.setImageResource(R.drawable.empty_ticket);
      }

      this.progressLayout = (RelativeLayout)view.findViewById(R.id.progress_layout);
      LinearLayout layout = this.emptyLayout;
      if (layout != null) {
         layout.setVisibility(View.GONE);
      }

      // Created only if absent; processDeposit has the same lazy fallback, using the activity
      // instead.
      if (this.sessionPrefs == null) {
         currentContext = this.context;
         this.sessionPrefs = new UserSessionHelper(currentContext);
      }

      this.depositData = new TicketDatabase(this.getActivity());
      this.gson = new Gson();
      this.recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
      this.statusText = (TextView)view.findViewById(R.id.status_text);
      // A grid with a span count of 1 lays the tickets out as a single vertical column.
      GridLayoutManager layoutManager = new GridLayoutManager(this.getActivity(), 1);
      RecyclerView list = this.recyclerView;
      if (list != null) {
         list.setLayoutManager(layoutManager);
      }

      list = this.recyclerView;
      if (list != null) {
         list.setItemAnimator(new DefaultItemAnimator());
      }

      // The adapter gets the live deposits list and this fragment as its ActionDialog, through
      // which a row can ask for the cancel dialog.
      DepositAdapter newAdapter = new DepositAdapter(this.getActivity(), this.deposits, this);
      this.adapter = newAdapter;
      list = this.recyclerView;
      if (list != null) {
         list.setAdapter(newAdapter);
      }

      list = this.recyclerView;
      if (list != null) {
         // The cache size is read before reloadDeposits runs below, so it reflects the list's size
         // at this moment, which is zero for a list not yet filled.
         list.setItemViewCacheSize(this.deposits.size());
      }

      list = this.recyclerView;
      if (list != null) {
         list.setHasFixedSize(true);
      }

      this.reloadDeposits();
      return view;
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      // A host that does not implement the listener fails here, at attach time. processDeposit
      // relies on listener being set when it builds CancelTicketSender.
      if (context instanceof ResultCallback) {
         this.listener = (ResultCallback)context;
      } else {
         StringBuilder message = new StringBuilder();
         message.append(context);
         message.append(" must implement ResultCallback");
         throw new RuntimeException(message.toString());
      }
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      DepositAdapter.cancelAllTimers();
   }

   @Override
   public void onResume() {
      super.onResume();
      // Clearing is required because reloadDeposits appends; without it every resume would add
      // each ticket again.
      this.deposits.clear();
      this.reloadDeposits();
   }

   @Override
   public void onPause() {
      super.onPause();
      // Pausing stops the adapter's timers, and onResume then rebuilds the list from the database,
      // so the screen shows fresh rows after each return.
      DepositAdapter.cancelAllTimers();
   }

   /**
    * Positive-button handler: starts the cancel flow for the chosen deposit, then closes the
    * dialog.
    */
   private static final void onConfirmCancel(DepositTicketFragment fragment, DataDeposit dataDeposit, DialogInterface dialog, int which) {
      fragment.processDeposit(dataDeposit);
      dialog.dismiss();
   }

   private static final void onDeclineCancel(DialogInterface dialog, int which) {
      dialog.dismiss();
   }

   /**
    * Asks for confirmation before any request is sent. Only the positive button reaches
    * processDeposit; the negative one just dismisses.
    */
   public final void showCancelDialog(final DataDeposit dataDeposit) {
      Context currentContext = this.getContext();
      Intrinsics.checkNotNull(currentContext);
      AlertDialog.Builder builder = new AlertDialog.Builder(currentContext);
      builder.setTitle("Batalkan Tiket Deposit");
      builder.setMessage("Apa Anda ingin membatalkan tiket deposit?");
      final DepositTicketFragment fragment = this;
      builder.setPositiveButton("Iya", (dialog, which) -> onConfirmCancel(fragment, dataDeposit, dialog, which));
      builder.setNegativeButton("Tidak", (dialog, which) -> onDeclineCancel(dialog, which));

      final AlertDialog dialog = builder.create();
      dialog.show();
   }

   /**
    * Works in three stages. First it shows the progress overlay and derives the channel, amount
    * and bank code from the ticket. Next it lazily creates the sender and session helper. Finally
    * it sends a transaction-based cancel when the merchant id is qris, or a channel-based cancel
    * otherwise. Any Throwable escaping these stages is rethrown unchecked through sneakyThrow.
    */
   public final void processDeposit(DataDeposit dataDeposit) {
      try {
        try {
           RelativeLayout progress = this.progressLayout;
           Intrinsics.checkNotNull(progress);
           // The progress overlay shown here is hidden in onCancelResponse, or here when no
           // request is sent.
           progress.setVisibility(View.VISIBLE);
           this.depositId = dataDeposit.getIddeposit();
           // Map the deposit category to the payment channel name
           String category = dataDeposit.getKategori();
           // The tests run in order on the lowercased category, and the first match wins. For
           // example, "Alfamart2|X" gives alfamart, "VA|BNI" falls through to va, and "Tiket"
           // gives transfer bank. A category with none of these keys leaves paymentCategory as it
           // was.
           Locale locale = Locale.getDefault();
           String lowered = category.toLowerCase(locale);
           if (lowered.contains("alfamart2")) {
              this.paymentCategory = "alfamart";
           } else {
              category = dataDeposit.getKategori();
              locale = Locale.getDefault();
              lowered = category.toLowerCase(locale);
              if (lowered.contains("alfamart2|")) {
                 this.paymentCategory = "alfamart";
              } else {
                 category = dataDeposit.getKategori();
                 locale = Locale.getDefault();
                 lowered = category.toLowerCase(locale);
                 if (lowered.contains("alfa|")) {
                    this.paymentCategory = "alfamart";
                 } else {
                    category = dataDeposit.getKategori();
                    locale = Locale.getDefault();
                    lowered = category.toLowerCase(locale);
                    if (lowered.contains("indomaret")) {
                       this.paymentCategory = "indomaret";
                    } else {
                       category = dataDeposit.getKategori();
                       locale = Locale.getDefault();
                       lowered = category.toLowerCase(locale);
                       if (lowered.contains("va|")) {
                          this.paymentCategory = "va";
                       } else {
                          category = dataDeposit.getKategori();
                          locale = Locale.getDefault();
                          lowered = category.toLowerCase(locale);
                          if (lowered.contains("tiket")) {
                             this.paymentCategory = "transfer bank";
                          }
                       }
                    }
                 }
              }
           }

           // The amount comes from a different place per category. A plain tiket ticket uses its
           // nominal field. A qris ticket sets neither value here. Every other category parses amt
           // and bankCd from JSON inside the ticket content.
           if ("tiket".equalsIgnoreCase(dataDeposit.getKategori())) {
              this.amount = dataDeposit.getNominal();
           } else if (!"qris".equalsIgnoreCase(dataDeposit.getKategori())) {
              // The ticket content carries a JSON object between the first '{' and the last '}'
              String isi = dataDeposit.getIsi();
              String isiForStart = dataDeposit.getIsi();
              int startIndex = isiForStart.indexOf("{");
              String isiForEnd = dataDeposit.getIsi();
              // The JSON runs from the first '{' to the last '}', so "x {"amt":"5"} y" yields
              // {"amt":"5"}. If the content has no '{', indexOf returns -1 and substring throws
              // StringIndexOutOfBoundsException, which is handled with the JSON errors below.
              String json = isi.substring(startIndex, isiForEnd.lastIndexOf("}") + 1);
              Gson parser = this.gson;
              Intrinsics.checkNotNull(parser);
              // Malformed JSON raises JsonSyntaxException, which the catch below handles like a
              // missing brace.
              ModelResponTiketVA response = parser.fromJson(json, ModelResponTiketVA.class);
              this.amount = response.amt;
              this.bankCode = response.bankCd;
           }
        } catch (JsonSyntaxException | StringIndexOutOfBoundsException error) {
           // Bad ticket content ends the flow here: the overlay is hidden, a toast is shown and no
           // request is sent.
           StringBuilder message = new StringBuilder();
           message.append(error);
           message.append("");
           RelativeLayout progress = this.progressLayout;
           if (progress != null) {
              progress.setVisibility(View.GONE);
           }
           Toast.makeText(this.getActivity(), "Data tiket tidak valid", Toast.LENGTH_SHORT).show();
           return;
        }

        // The sender is built once and reused for later cancels; it needs the listener captured in
        // onAttach, so this path requires the fragment to be attached.
        if (this.paymentHelper == null) {
           ResultCallback currentListener = this.listener;
           Intrinsics.checkNotNull(currentListener);
           this.paymentHelper = new CancelTicketSender(currentListener);
        }

        if (this.sessionPrefs == null) {
           this.sessionPrefs = new UserSessionHelper(this.getActivity());
        }

        // This branch depends on the merchant id, not on the category mapped above. For qris, the
        // cancel is keyed by the payment method's kode plus the sn and tagihan values, which
        // TopUpManager extracts from the ticket content.
        if ("qris".equalsIgnoreCase(dataDeposit.getIdMerchant())) {
           TopUpManager manager = this.getViewModel();
           String idMerchant = dataDeposit.getIdMerchant();
           JSONObject paymentMethod = manager.findMethod(idMerchant);
           if (paymentMethod != null) {
              String kode = paymentMethod.getString("kode");
              TopUpManager snManager = this.getViewModel();
              String isiForSn = dataDeposit.getIsi();
              String sn = snManager.extractConfigValue(isiForSn, "sn");
              TopUpManager billManager = this.getViewModel();
              String isiForBill = dataDeposit.getIsi();
              String tagihan = billManager.extractConfigValue(isiForBill, "tagihan");
              StringBuilder message = new StringBuilder();
              message.append("kode:");
              message.append(kode);
              message.append(" sn:");
              message.append(sn);
              CancelTicketSender helper = this.paymentHelper;
              Intrinsics.checkNotNull(helper);
              UserSessionHelper session = this.sessionPrefs;
              Intrinsics.checkNotNull(session);
              String account = session.getAcUpper();
              Context currentContext = this.context;
              Intrinsics.checkNotNull(currentContext);
              Intrinsics.checkNotNull(sn);
              Intrinsics.checkNotNull(tagihan);
              helper.cancelTicketByTrx(account, currentContext, kode, sn, tagihan);
           } else {
              // No payment method matches the merchant id, so no request goes out; the overlay is
              // hidden here because onCancelResponse will not be reached for this attempt.
              RelativeLayout progress = this.progressLayout;
              if (progress != null) {
                 progress.setVisibility(View.GONE);
              }
              Toast.makeText(this.getActivity(), "Metode pembayaran tidak ditemukan", Toast.LENGTH_SHORT).show();
           }
        } else {
           // The channel-based cancel uses the fields filled above. paymentCategory must have been
           // set, or the null check throws. bankCode is passed as is, even when null.
           CancelTicketSender helper = this.paymentHelper;
           Intrinsics.checkNotNull(helper);
           String currentAmount = this.amount;
           String category = this.paymentCategory;
           Intrinsics.checkNotNull(category);
           String currentBankCode = this.bankCode;
           UserSessionHelper session = this.sessionPrefs;
           Intrinsics.checkNotNull(session);
           String account = session.getAcUpper();
           Context currentContext = this.context;
           Intrinsics.checkNotNull(currentContext);
           helper.cancelTicket(currentAmount, category, currentBankCode, account, currentContext);
        }

      } catch (Throwable error) {
        // Wrapping the whole body lets checked exceptions, such as JSONException from getString in
        // the qris branch, leave this method without a throws clause.
        throw sneakyThrow(error);
      }
   }

   /**
    * Treats the reply as JSON with rc and rd fields. Success requires rc equal to "00" and rd
    * equal to "sukses", ignoring case; the stored depositId row is then deleted, timers are
    * stopped and the list is rebuilt from the database. Any other reply shows rd as a toast. A
    * reply that is not JSON or lacks either field lands in the catch and shows a generic failure
    * toast.
    */
   public final void onCancelResponse(String response) {
      try {
         JSONObject result = new JSONObject(response);
         String rc = result.getString("rc");
         String rd = result.getString("rd");
         Toast toast;
         if ("00".equalsIgnoreCase(rc) && "sukses".equalsIgnoreCase(rd)) {
            TicketDatabase database = this.depositData;
            if (database != null) {
               database.deleteById(this.depositId);
            }

            // Timers are stopped before the list is cleared and refilled from the database, which
            // no longer holds the cancelled row.
            DepositAdapter.cancelAllTimers();
            this.deposits.clear();
            this.reloadDeposits();
            toast = Toast.makeText(this.getActivity(), "Deposit dibatalkan", Toast.LENGTH_SHORT);
         } else {
            toast = Toast.makeText(this.getActivity(), rd, Toast.LENGTH_SHORT);
         }
         toast.show();
      } catch (Exception error) {
         StringBuilder message = new StringBuilder();
         message.append(error);
         message.append("");
         Toast.makeText(this.getActivity(), "Gagal membatalkan tiket", Toast.LENGTH_SHORT).show();
      }

      // Reached after success, an error reply or a parse failure alike, so the overlay that
      // processDeposit showed is hidden once the reply is handled.
      RelativeLayout progress = this.progressLayout;
      if (progress != null) {
         progress.setVisibility(View.GONE);
      }

   }

   // Rethrows checked exceptions without declaring them
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the original Throwable is thrown unchanged. The
      // RuntimeException return type only lets callers write throw sneakyThrow(error), and nothing
      // is ever returned.
      throw (T) thrown;
   }
}
