/*
 * Receives Firebase Cloud Messaging data messages and routes each one by its "sender" entry.
 * Customer-service chat messages are checked against ChatDatabase by message id, then notified,
 * stored and announced with a local broadcast. "center" messages go through InboxParser into
 * InboxDatabase, update the stored balance, and open a pop-up activity or the ServiceDialog
 * service chosen by keywords in the text. "reward", "info", "promo" and "ratecs" items raise an
 * info notification and are saved in InfoAppNewDatabase. onMessageReceived sets the shared gson
 * field before handleDataMessage runs, and onNewToken passes a refreshed token to the session
 * helper when an account value is stored.
 */
package com.jalravo.zplugin_firebase;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.Gson;
import com.jalravo.MainActivity;
import com.jalravo.head_deposit.transferBank.DetailTopUpTransferBank;
import com.jalravo.head_infoApp.detailInfoApp;
import com.jalravo.kodeVoucher.mainKodeVoucher;
import com.jalravo.koneksi.ServiceDialog;
import com.jalravo.koneksi.myDialog;
import com.jalravo.koneksi.pinTransaksiSalah;
import com.jalravo.koneksi.popUpCekHarga;
import com.jalravo.koneksi.popUpSuksesBayar;
import com.jalravo.koneksi.saldoTidakCukup;
import com.jalravo.kunciApp.kunciAppNew;
import com.jalravo.MessageReceivedActivity;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.ChatMessage;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.Dataset_inbox;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.NotificationHelper;
import com.jalravo.utils.UserSessionHelper;

import app.database.ChatDatabase;
import app.database.InboxDatabase;
import app.database.InfoAppNewDatabase;
import app.inbox.InboxParser;

import java.util.Map;

import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Set anew at the start of each onMessageReceived call, before handleDataMessage uses it to
     * turn chat bodies into ChatMessage objects.
     */
    Gson gson;

    /**
     * Processes balance update from server messages.
     */
    private void processBalanceUpdate(String messageBody) {
        // The whole text is lowercased, so both markers match in any case; "sal:" is tried first,
        // so a text holding both markers only uses the first branch.
        if (messageBody.toLowerCase().contains("sal:")) {
            try {
                // Takes the text between the first "sal:" and the next comma, then drops every
                // character except digits and minus. For example, "Sal:12.500,00" becomes "12.500"
                // and then "12500".
                String balance = messageBody.toLowerCase().split("sal:")[1].split(",")[0];
                balance = balance.replaceAll("[^0-9-]", "");
                UserSessionHelper sessionHelper = new UserSessionHelper(this);
                // Only a value that Double.parseDouble accepts is saved. An empty result, as from
                // "Sal:,", fails the check, and the stored balance stays as it was.
                if (isNumeric(balance)) {
                    // This branch stores "Rp." with no space, while the "saldo:" branch stores
                    // "Rp. " with one. Each branch passes its own tag string as the second
                    // argument.
                    sessionHelper.setSaldo("Rp." + CurrencyFormatter.formatAmountString(balance), "fungsiUpdateSaldo1");
                    balance = balance + " oke";
                } else {
                    balance = balance + " not oke";
                }
            } catch (Exception e) {
                e.getMessage();
            }
        } else if (messageBody.toLowerCase().contains("saldo:")) {
            try {
                // Only the first number after the marker is kept, up to its decimal comma.
                String balance = CurrencyFormatter.firstNumberDigits(messageBody.toLowerCase().split("saldo:")[1]);
                UserSessionHelper sessionHelper = new UserSessionHelper(this);
                if (isNumeric(balance)) {
                    sessionHelper.setSaldo("Rp. " + CurrencyFormatter.formatAmountString(balance), "fungsiUpdateSaldo2");
                    balance = balance + " oke";
                } else {
                    balance = balance + " not oke";
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
        // The update broadcast goes out whether or not a balance was found and saved, so receivers
        // get it for every text passed in.
        Intent intent = new Intent(AppConstants.UPDATE_SALDO_APP);
        LocalBroadcastManager.getInstance(MyFirebaseMessagingService.this).sendBroadcast(intent);
    }

    /**
     * Handles incoming data message from FCM based on sender type.
     */
    private void handleDataMessage(Map data) {
        try {
            // A message with no "sender" entry is ignored. A sender that matches none of the names
            // below also has no effect here.
            if (data.get("sender") == null) {
                return;
            }

            String sender = (String) data.get("sender");
            String messageData, messageID, messageContent, customerServiceStatus, messageTimestamp, messageType;

            if (sender.equalsIgnoreCase("cs_komplain")) {
                // Handle customer service chat message
                try {
                    messageData = (String) data.get("body");
                    // "body" holds a JSON ChatMessage. If "body" is missing, fromJson returns
                    // null, the next call throws, and the inner catch logs the error.
                    ChatMessage chatMessage = gson.fromJson(messageData, ChatMessage.class);

                    if (chatMessage.getBody().length() > 0) {
                        // A chat sender containing "BANK" in any case is stored with type
                        // "deposit"; every other sender is stored as "transaksi".
                        if (chatMessage.sender.toUpperCase().contains("BANK")) {
                            messageType = "deposit";
                        } else {
                            messageType = "transaksi";
                        }

                        messageContent = chatMessage.getBody();
                        customerServiceStatus = chatMessage.getTutup();
                        ChatDatabase chatDatabase = new ChatDatabase(this);

                        // Messages marked as the user's own are skipped. Only incoming messages
                        // whose msgid is not yet in ChatDatabase go on, so a message delivered
                        // twice is neither notified nor stored a second time.
                        if (!chatMessage.isMine) {
                            int messageExists = chatDatabase.countByMessageId(chatMessage.getMsgid());

                            if (messageExists == 0) {
                                boolean csClosed = customerServiceStatus.equalsIgnoreCase("Æ");

                                // A closed chat only notifies when chat messages are already stored
                                if (!csClosed || chatDatabase.getAllChats().size() > 0) {
                                    // In the background, tapping opens kunciAppNew with
                                    // pindahServer false; in the foreground it opens MainActivity.
                                    // Both paths skip a body of exactly one space.
                                    if (NotificationHelper.isAppInBackground(this)) {
                                        if (!chatMessage.getBody().equalsIgnoreCase(" ")) {
                                            Intent lockIntent = new Intent(MyFirebaseMessagingService.this, kunciAppNew.class);
                                            lockIntent.putExtra("isi", messageData);
                                            lockIntent.putExtra("From", "notify");
                                            lockIntent.putExtra("pindahServer", false);
                                            showCustomerServiceNotification("customer service",
                                                    "Layanan Pelanggan",
                                                    messageContent,
                                                    DateUtils.formatIsoDateTime(),
                                                    lockIntent);
                                        }
                                    } else if (!chatMessage.getBody().equalsIgnoreCase(" ")) {
                                        Intent mainIntent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
                                        // showCustomerServiceNotification calls setFlags on this
                                        // intent, which replaces the flags added here.
                                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        mainIntent.putExtra("isi", messageData);
                                        mainIntent.putExtra("From", "notify");
                                        showCustomerServiceNotification("customer service",
                                                "Layanan Pelanggan",
                                                messageContent,
                                                DateUtils.formatIsoDateTime(),
                                                mainIntent);
                                    }
                                }

                                // A closed-status message that arrives while ChatDatabase holds no
                                // chats stops here. It may not be stored, and no refresh broadcast
                                // is sent.
                                if (csClosed && chatDatabase.countChats() == 0) {
                                    return;
                                }

                                // Save message to database
                                if (!customerServiceStatus.equalsIgnoreCase("\u0152")) {
                                    chatDatabase.insertChat(messageData,
                                            chatMessage.getTime(),
                                            "0",
                                            messageType,
                                            "fcm-" + chatMessage.getMsgid(),
                                            chatMessage.getMsgid(),
                                            "1");
                                }

                                // The broadcast carries the raw chat JSON and the same "fcm-"
                                // stanza id stored in the row. The "tutup" flag is added only when
                                // csClosed is true.
                                Intent refreshIntent = new Intent(AppConstants.KIRIM_CHAT_REFRSEH_03);
                                if (csClosed) {
                                    refreshIntent.putExtra("tutup", true);
                                }
                                refreshIntent.putExtra("isi", messageData);
                                refreshIntent.putExtra("stanzaID", "fcm-" + chatMessage.getMsgid());
                                LocalBroadcastManager.getInstance(MyFirebaseMessagingService.this).sendBroadcast(refreshIntent);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("MyFirebaseMsgService", "Failed to handle chat message", e);
                }
            } else if (sender.equalsIgnoreCase("center") ||
                    sender.equalsIgnoreCase("reward") ||
                    sender.equalsIgnoreCase("info") ||
                    sender.equalsIgnoreCase("promo") ||
                    sender.equalsIgnoreCase("ratecs")) {

                if (sender.equalsIgnoreCase("center")) {
                    // The "header" entry becomes the title passed to handleTransactionMessage and
                    // then to any notification or dialog it shows.
                    messageData = (String) data.get("header");
                    try {
                        // Wraps the whole data map. getString throws when "body" or "subHeader" is
                        // missing, and the outer catch then logs and drops the message.
                        JSONObject jsonObject = new JSONObject(data);
                        messageContent = jsonObject.getString("body");
                        messageID = jsonObject.getString("subHeader");
                        messageTimestamp = jsonObject.getString("body");
                        String idMessage = null;
                        String parsedMessage;

                        // For a JSON body, InboxParser extracts the text and the id. If
                        // InboxDatabase already holds that id under "fcm", handling stops before
                        // any broadcast, save, pop-up or balance update. For plain text, idMessage
                        // stays null and no duplicate check runs.
                        if (AppConstants.isValidJson(messageContent)) {
                            InboxDatabase inboxDatabase = new InboxDatabase(this);
                            parsedMessage = InboxParser.parsePesan(messageContent);
                            idMessage = InboxParser.parseIdPesan(messageContent);
                            int idMessageExists = inboxDatabase.countByMessageId(idMessage, "fcm");

                            if (idMessageExists != 0) {
                                return;
                            }
                        } else {
                            parsedMessage = messageContent;
                        }

                        try {
                            // The inbox refresh is broadcast before handleTransactionMessage saves
                            // the message, and any failure to send it is ignored.
                            Intent intent = new Intent(AppConstants.UPDATE_INBOX_ACTIVITY);
                            LocalBroadcastManager.getInstance(MyFirebaseMessagingService.this).sendBroadcast(intent);
                        } catch (Exception e) {
                        }

                        // Handle the inbox message
                        if (AppConstants.isValidJson(messageContent)) {
                            handleTransactionMessage(messageData, messageID, messageContent, idMessage, messageTimestamp);
                        } else {
                            handleTransactionMessage(messageData, messageID, parsedMessage, idMessage, messageTimestamp);
                        }

                        try {
                            // The balance is read from the parsed text. For JSON bodies, the
                            // marker search therefore runs on InboxParser's output, not on the raw
                            // JSON.
                            processBalanceUpdate(parsedMessage);
                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                        Log.e("MyFirebaseMsgService", "Failed to handle center message", e);
                    }
                } else {
                    // This branch has no inner try. A missing "subHeader" or "Datetime" throws
                    // into the outer catch, which drops the message silently.
                    messageData = (String) data.get("header");
                    JSONObject json;
                    Intent intent;
                    String isiJson;
                    boolean isPromo;

                    json = new JSONObject(data);
                    // "reward" opens mainKodeVoucher with no extras. The other senders open
                    // detailInfoApp with the whole data map as JSON under "isi".
                    if (data.get("sender") != null) {
                        if (((String) data.get("sender")).equalsIgnoreCase("reward")) {
                            intent = new Intent(MyFirebaseMessagingService.this, mainKodeVoucher.class);
                        } else {
                            intent = new Intent(MyFirebaseMessagingService.this, detailInfoApp.class);
                            isiJson = json.toString();
                            intent.putExtra("isi", isiJson);
                        }
                    } else {
                        intent = new Intent(MyFirebaseMessagingService.this, detailInfoApp.class);
                        isiJson = json.toString();
                        intent.putExtra("isi", isiJson);
                    }

                    messageID = json.getString("subHeader");
                    String imageJson;
                    // "image" is optional; without it, null is passed and the notification is
                    // built without an image URL.
                    try {
                        imageJson = json.getString("image");
                    } catch (Exception e) {
                        imageJson = null;
                    }

                    // Only "promo" and "info" count as promo here; "reward" and "ratecs" are
                    // passed as false.
                    try {
                        isPromo = (((String) data.get("sender")).equalsIgnoreCase("promo") ||
                                ((String) data.get("sender")).equalsIgnoreCase("info"));
                    } catch (Exception e) {
                        isPromo = false;
                    }

                    // The notification is shown before the database insert. If "Datetime" is
                    // missing, the notification still appears but no row is stored.
                    showInfoNotification("Info",
                            messageData,
                            messageID,
                            imageJson, DateUtils.formatIsoDateTime(),
                            intent,
                            isPromo);

                    InfoAppNewDatabase infoAppDatabase = new InfoAppNewDatabase(this);
                    // The row keeps the full JSON, the "Datetime" value, "0", the sender, the
                    // header, the subHeader, the image URL and the raw "msgid" entry.
                    infoAppDatabase.insertInfo(json.toString(),
                            json.getString("Datetime"),
                            "0",
                            (String) data.get("sender"),
                            messageData,
                            messageID,
                            imageJson,
                            (String) data.get("msgid"));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true if the given text parses as a number.
     */
    public static boolean isNumeric(String value) {
        // Double.parseDouble also accepts forms such as "-5", "1e3", "NaN" and "Infinity", and
        // trims surrounding whitespace. A null argument throws NullPointerException, which this
        // catch does not handle.
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void onMessageReceived(com.google.firebase.messaging.RemoteMessage remoteMessage) {
        gson = new Gson();
        // Messages with an empty data map, such as notification-only messages, are ignored here
        // and send no broadcast.
        if (remoteMessage.getData().size() > 0) {
            Map data = remoteMessage.getData();
            data.toString();
            // handleDataMessage catches its own exceptions, so the CHAT_NEW_ACTION broadcast below
            // is sent after every non-empty data message, whatever its sender.
            handleDataMessage(data);

            try {
                Intent intent = new Intent(AppConstants.CHAT_NEW_ACTION);
                LocalBroadcastManager.getInstance(MyFirebaseMessagingService.this).sendBroadcast(intent);
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        UserSessionHelper sessionHelper = new UserSessionHelper(this);
        // The token is passed on only when getAcUpper returns a value longer than one character.
        // Otherwise this method does not record the token.
        if (sessionHelper.getAcUpper() != null && sessionHelper.getAcUpper().length() > 1) {
            sessionHelper.isIdFcmChanged(token);
        }
    }

    /**
     * Shows a notification that opens the given intent.
     */
    private void showInfoNotification(String channelName, String title, String message,
                                      String imageUrl, String data, Intent intent, boolean isPromo) {

        NotificationHelper notificationHelper = new NotificationHelper(this);
        // setFlags replaces any flags the caller set. CLEAR_TASK together with NEW_TASK clears the
        // existing task when the notification is opened.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.sendNotificationWithImage(channelName, title, message, imageUrl, data, intent, isPromo);
    }

    private void showCustomerServiceNotification(String channelName, String title, String message,
                                                 String data, Intent intent) {
        NotificationHelper notificationHelper = new NotificationHelper(this);
        // Same flags as the info notification, plus SINGLE_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.sendNotification(channelName, title, message, data, intent);
    }

    private void handleTransactionMessage(String title, String subHeader, String messageBody,
                                          String messageId, String timestamp) {

        // Both PIN texts clear the stored value with saveEnip("") and set its status to true. The
        // wrong-PIN phrase is checked again after parsing, so a JSON body whose parsed text
        // carries the phrase is also caught.
        if (messageBody.toLowerCase().contains("pin anda") && messageBody.toLowerCase().contains("berhasil diubah")) {
            UserSessionHelper sessionHelper = new UserSessionHelper(this);
            sessionHelper.saveEnip("");
            sessionHelper.setEnipStatus(true);
        }

        if (messageBody.toLowerCase().contains("pin yang anda masukkan salah")) {
            UserSessionHelper sessionHelper = new UserSessionHelper(this);
            sessionHelper.saveEnip("");
            sessionHelper.setEnipStatus(true);
        }

        InboxDatabase database = new InboxDatabase(this);
        // Opens or creates the writable database before either save call.
        database.getWritableDatabase();

        // A JSON body is saved through Dataset_inbox with "schedule". If saveIncomingMessage
        // returns false, all further handling stops, so no pop-up, dialog or notification is
        // shown.
        if (AppConstants.isValidJson(messageBody)) {
            Dataset_inbox inbox = null;
            try {
                JSONObject jsonObject = new JSONObject(messageBody);
                inbox = new Gson().fromJson(jsonObject.toString(), Dataset_inbox.class);
                // From here on, messageBody is the parsed text, so every keyword check below runs
                // on readable text and not on JSON.
                messageBody = InboxParser.parsePesan(messageBody);
            } catch (Exception e) {
            }

            boolean isInserted = database.saveIncomingMessage(inbox, "fcm", inbox.getPesan(), "schedule");
            if (!isInserted) {
                return;
            }
        } else {
            // Plain text is saved with "0". The result is not checked, and no duplicate test is
            // made on this path.
            database.saveMessage("fcm", messageBody, "0");
        }

        if (messageBody.toLowerCase().contains("pin yang anda masukkan salah")) {
            UserSessionHelper sessionHelper = new UserSessionHelper(this);
            sessionHelper.saveEnip("");
            sessionHelper.setEnipStatus(true);
        }

        // Only the first matching case runs, in this order: "admin qris", "trf rp", "saldo tidak
        // cukup", a wrong-PIN phrase, "TESTCEK", "SUKSES" with "TEST", and "SUSPECT" with "TEST".
        // Any other text goes to showServiceDialog. All checks ignore case.
        if (messageBody.toLowerCase().contains("admin qris")) {
            // myDialog starts directly, with no notification and no background check.
            Intent mIntent = new Intent(MyFirebaseMessagingService.this, myDialog.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            mIntent.putExtra("kirim", messageBody);
            mIntent.putExtra("ResponBodyJson", messageBody);
            MyFirebaseMessagingService.this.startActivity(mIntent);
        } else {
            if (messageBody.toLowerCase().contains("trf rp")) {
                try {
                    // "tgl" carries the string that DateUtils.formatIsoDateTimePlusHours(6)
                    // returns. Any failure in this block drops the top-up screen silently.
                    String tglNotif = DateUtils.formatIsoDateTimePlusHours(6);

                    Intent mIntent = new Intent(MyFirebaseMessagingService.this, DetailTopUpTransferBank.class);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mIntent.putExtra("isi", messageBody);
                    mIntent.putExtra("tgl", tglNotif);
                    startActivity(mIntent);
                } catch (Exception e) {
                    // Ignore
                }
            } else {
                if (messageBody.toLowerCase().contains("saldo tidak cukup")) {
                    // The pop-up opens only in the foreground; in the background the text goes to
                    // showServiceDialog.
                    if (!NotificationHelper.isAppInBackground(this)) {
                        try {
                            // Unlike processBalanceUpdate, this split is case-sensitive. "…Sal:
                            // 5.000, Trx" gives "5.000". A text with only lowercase "sal:" throws,
                            // and the catch falls back to showServiceDialog.
                            String sldhp = messageBody.split("Sal:")[1].trim().split(",")[0].trim();
                            Intent mIntent = new Intent(MyFirebaseMessagingService.this, saldoTidakCukup.class);
                            mIntent.putExtra("hasil", sldhp);
                            // This notification shows subHeader as its message and passes the body
                            // as its data string.
                            showInfoNotification("Transaksi", title, subHeader, null, messageBody, mIntent, false);

                            Intent intent = new Intent(this, saldoTidakCukup.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("hasil", sldhp);
                            this.startActivity(intent);
                        } catch (Exception e) {
                            showServiceDialog(title, messageBody, messageId, timestamp);
                        }
                    } else {
                        showServiceDialog(title, messageBody, messageId, timestamp);
                    }
                } else {
                    // Both spellings, "masukkan" and "masukan", are accepted.
                    if (messageBody.toLowerCase().contains("pin yang anda masukkan salah") ||
                            messageBody.toLowerCase().contains("pin yang anda masukan salah")) {

                        if (!NotificationHelper.isAppInBackground(this)) {
                            try {
                                Intent mIntent = new Intent(MyFirebaseMessagingService.this, pinTransaksiSalah.class);
                                mIntent.putExtra("hasil", messageBody);
                                showInfoNotification("Transaksi",
                                        "Transaksi",
                                        messageBody,
                                        null, messageBody,
                                        mIntent, false);

                                Intent intent = new Intent(this, pinTransaksiSalah.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("hasil", messageBody);
                                this.startActivity(intent);
                            } catch (Exception e) {
                                showServiceDialog(title, messageBody, messageId, timestamp);
                            }
                        } else {
                            showServiceDialog(title, messageBody, messageId, timestamp);
                        }
                    } else {
                        // "TESTCEK" applies only when none of the three exclusion phrases appear.
                        // For example, "TESTCEK … GAGAL" skips this case and moves on to the
                        // checks below.
                        if (messageBody.toUpperCase().contains("TESTCEK") &&
                                !messageBody.toUpperCase().contains("SDH PERNAH") &&
                                !messageBody.toUpperCase().contains("SEGERA DIPROSES") &&
                                !messageBody.toUpperCase().contains("GAGAL")) {

                            Intent mIntent = new Intent(MyFirebaseMessagingService.this, popUpCekHarga.class);
                            mIntent.putExtra("hasil", messageBody);
                            showInfoNotification("Transaksi", title, messageBody, null, DateUtils.formatIsoDateTime(), mIntent, false);

                            Intent intent = new Intent(this, popUpCekHarga.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("hasil", messageBody);
                            this.startActivity(intent);
                        } else {
                            // Texts skipped by the "TESTCEK" rule can still land here. "TESTCEK
                            // GAGAL SUKSES" contains "TEST" and "SUKSES", so it opens
                            // popUpSuksesBayar.
                            if (messageBody.toUpperCase().contains("SUKSES") &&
                                    !messageBody.toUpperCase().contains("SDH PERNAH") &&
                                    !messageBody.toUpperCase().contains("MOHON DITUNGGU") &&
                                    messageBody.toUpperCase().contains("TEST")) {

                                Intent mIntent = new Intent(MyFirebaseMessagingService.this, popUpSuksesBayar.class);
                                mIntent.putExtra("hasil", messageBody);
                                showInfoNotification("Transaksi", title, messageBody, null, DateUtils.formatIsoDateTime(), mIntent, false);

                                Intent intent = new Intent(this, popUpSuksesBayar.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("hasil", messageBody);
                                this.startActivity(intent);
                            } else {
                                // "SUSPECT" opens the same popUpSuksesBayar screen. Here the
                                // activity starts before the notification is shown.
                                if (messageBody.toUpperCase().contains("SUSPECT") &&
                                        !messageBody.toUpperCase().contains("SDH PERNAH") &&
                                        !messageBody.toUpperCase().contains("MOHON DITUNGGU") &&
                                        messageBody.toUpperCase().contains("TEST")) {

                                    Intent mIntent = new Intent(MyFirebaseMessagingService.this, popUpSuksesBayar.class);
                                    mIntent.putExtra("hasil", messageBody);

                                    Intent intent = new Intent(this, popUpSuksesBayar.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("hasil", messageBody);
                                    this.startActivity(intent);
                                    showInfoNotification("Transaksi", title, messageBody, null, DateUtils.formatIsoDateTime(), mIntent, false);
                                } else {
                                    showServiceDialog(title, messageBody, messageId, timestamp);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Callers send the title, message text, message id and timestamp.
     */
    public void showServiceDialog(String title, String messageBody, String messageId,
                                  String timestamp) {

        // In the foreground, the timestamp goes under "ResponBodyJson"; the background intent
        // leaves it out.
        if (!NotificationHelper.isAppInBackground(this)) {
            Intent mIntent = new Intent(MyFirebaseMessagingService.this, ServiceDialog.class);
            mIntent.putExtra("notif", messageBody);
            mIntent.putExtra("idPesan", messageId);
            mIntent.putExtra("ResponBodyJson", timestamp);
            mIntent.putExtra("notif_dari", "fcm");
            startService(mIntent);
        } else {
            // Android can refuse to start a service while the app is in the background and throw
            // IllegalStateException. In that case the fallback below runs.
            try {
                Intent mIntent = new Intent(MyFirebaseMessagingService.this, ServiceDialog.class);
                mIntent.putExtra("notif", messageBody);
                mIntent.putExtra("idPesan", messageId);
                mIntent.putExtra("notif_dari", "fcm");
                startService(mIntent);
            } catch (Exception e) {
                e.getMessage();

                // The fallback broadcasts the text under "kirim" and raises a notification that
                // opens MessageReceivedActivity with the text under "pesan".
                Intent mIntent = new Intent(AppConstants.SHOW_DIALOG_MESSAGE);
                mIntent.putExtra("kirim", messageBody);
                LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);

                Intent intent = new Intent(this, MessageReceivedActivity.class);
                intent.putExtra("pesan", messageBody);
                showInfoNotification("Transaksi", "Example App", messageBody, null, DateUtils.formatIsoDateTime(), intent, false);
            }
        }
    }
}
