/*
 * Shows a receipt popup for a transaction reply message. onCreate fills a status header, a date, a
 * balance line and the user id from three sources: the message text, the user session, and a regex
 * config loaded for the key passed to the constructor. The status comes from keywords in the
 * message and falls back to the caller's failure status. The date tries the config's "tgl"
 * pattern, then a generic pattern, then today's date. Closing the popup also finishes the host
 * activity.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.parser.RegexParser;
import app.resources2.LayoutIds;
import com.jalravo.R;
import app.resources2.ResourceIds;

import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.NumberValidator;
import com.jalravo.utils.UserSessionHelper;

import java.util.Map;

public class ReceiptDialog extends Dialog {
	private String messageText, failureStatus;
	RegexParser receiptStore = new RegexParser();
	private Activity activity;
	public ReceiptDialog(Activity activity, String message, String failureStatus, String regexCode) {
		super(activity, R.style.CustomDialog);
		messageText = message;
		this.failureStatus = failureStatus;
		this.activity = activity;
		// Stored only to pick the regex config that onCreate loads through loadRegexConfig.
		cacheKey = regexCode;
	}
	TextView messageView;
	String receiptDate;
	private String cacheKey;
	Map receiptData;
	// Extracts the balance from a "sal:" or "saldo:" field of the message.
	private String parseBalance(String message){
		try{
			if(message.toLowerCase().contains("sal:")) {
				// For "sal:" the amount ends at the first comma after the label, then everything
				// except digits and minus signs is dropped, e.g. "sal: 1.250.000, ref" becomes
				// "1250000" before formatting.
				String komisix = message.toLowerCase().split("sal:")[1].split(",")[0].replaceAll("[^0-9-]", "");
				if(NumberValidator.isNumeric(komisix))
					return CurrencyFormatter.formatAmountString(komisix);
				else
					return null;
			}
			else if(message.toLowerCase().contains("saldo:")) {
				// For "saldo:" there is no comma cut, so every digit or minus sign in the rest of
				// the message is kept, e.g. "saldo: 75.000" becomes "75000".
				String komisix = message.toLowerCase().split("saldo:")[1].replaceAll("[^0-9-]", "");
				if(NumberValidator.isNumeric(komisix))
					return CurrencyFormatter.formatAmountString(komisix);
				else
					return null;
			}
			else
				return null;
		}catch(Exception e){
			// Any exception, such as a null message, gives null, the same result as a message with
			// neither label.
			return null;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.dialog_receipt);
		UserSessionHelper session = new UserSessionHelper(activity);
		TextView headerView = (TextView) findViewById(ResourceIds.tv_header);
		TextView dateView = (TextView) findViewById(ResourceIds.tv_date);
		messageView = (TextView) findViewById(ResourceIds.tv_message);
		TextView balanceView = (TextView) findViewById(ResourceIds.tv_balance);
		TextView userIdView = (TextView) findViewById(ResourceIds.tv_user_id);
		ImageView closeButton = (ImageView) findViewById(ResourceIds.iv_close);
		closeButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v)
					{
                        activity.finish();
						dismiss();
					}
				});
		// Everything that can throw runs inside this block, so a failure at any step leaves only
		// the raw message text set.
		try {
			String balance = parseBalance(messageText);
			String userId = session.getAcUpper();
			// "SDH PERNAH" is tested second and so wins, e.g. a message containing both "SUKSES"
			// and "SDH PERNAH" gets the header "TRANSAKSI GAGAL".
			String status = (messageText.toUpperCase().contains("SUKSES")) ? "SUKSES" : failureStatus;
			status = (messageText.toUpperCase().contains("SDH PERNAH")) ? "TRANSAKSI GAGAL" : status;
			// The parsed balance only decides whether a value is shown; the text itself is the
			// session commission in rupiah format, or "-" when no balance was found.
			String textValue = (balance != null) ? CurrencyFormatter.formatRupiah(session.getKomisi()) : "-";
			balanceView.setText(textValue);
			receiptData = receiptStore.loadRegexConfig(activity, cacheKey);
			receiptDate = (String) receiptData.get("tgl");
			// Date lookup order is the config's "tgl" pattern, then the "[TGL@]" group, then the
			// current date, each used only when the one before it returned null.
			String dateTextValue = RegexParser.extractFirstGroup(messageText, receiptDate);
			dateTextValue = (dateTextValue != null) ? dateTextValue : receiptStore.extractGroup(messageText, "[TGL@]");
			dateTextValue = (dateTextValue != null) ? dateTextValue : DateUtils.formatDateSlashed();
			// A CEKTRF reply that is not "segera diproses" is treated as a failed check. "Tujuan
			// Salah" keeps the full text. Otherwise the header becomes failureStatus and the body
			// becomes the config's "pesan" group plus a retry note, or the full text when that
			// group is missing.
			if (messageText.toUpperCase().contains("CEKTRF") && !messageText.toLowerCase().contains("segera diproses")) {
				if (messageText.contains("Tujuan Salah")) {
						messageView.setText(messageText);
				} else {
					status = failureStatus;
					String pesanPattern = (String) receiptData.get("pesan");
					String extractedText = RegexParser.extractFirstGroup(messageText, pesanPattern);
					if (extractedText != null) {
						messageView.setText(extractedText + " \n \nSilakan coba kembali !");
					} else {
						messageView.setText(messageText);
					}
				}
			} else {
				messageView.setText(messageText);
			}
			// Header, date and user id are set only after every earlier step has succeeded.
			headerView.setText(status);
			dateView.setText(dateTextValue);
			userIdView.setText(userId);

		} catch (Exception ex) {
			messageView.setText(messageText);
		}

	}
}
