/*
 * Runs a customer-service chat screen that loads either a pending conversation passed in as JSON
 * or the stored live chats, lists them in a RecyclerView, and sends typed text or uploaded image
 * links to the current CS over an XMPP connection. Outgoing text becomes ChatMessage objects in
 * sendMessages, goes through queueMessages into pendingMessages and is drained by
 * sendQueuedMessages when the connection is ready; otherwise showOfflineState asks for a
 * connection restart by broadcast. Incoming messages, delivery updates, connection replies and
 * typing events arrive at chatReceiver as local broadcasts and are filtered against the static
 * sessionId. The tutup field of each message drives the screen: "Æ" ends the session and leads to
 * rating dialogs, "$" switches a live chat to the pending view, and "&" and "Œ" lead to CS-offline
 * dialogs. The CS list fetched by loadCsList, together with the CS id saved in UserSessionHelper,
 * decides who receives each message.
 */
package com.jalravo.layananPelangganChat.liveChat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalravo.dialog.Act_open_image;
import com.jalravo.koneksi.ActivityCannotConnect;
import com.jalravo.koneksi.MessageReceivedActivityError;
import com.jalravo.layananPelangganChat.pendingChat.PendingChat;
import com.jalravo.layananPelangganChat.zoomImage;
import com.jalravo.menu_home.rss.ItemTouchListener;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.ChatMessage;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.ImageUploader;
import com.jalravo.utils.InfoItem;
import com.jalravo.utils.JsonHelper;
import com.jalravo.utils.NetworkChecker;
import com.jalravo.utils.ProductItem2;
import com.jalravo.utils.SessionManager;
import com.jalravo.utils.UserSessionHelper;

import chat.ChatAdapter;
import chat.ChatFinishDialog;
import app.database.ChatDatabase;
import app.dialog.FinishDialog;
import app.dialog.InfoDialog;
import app.network.ApiClient2;
import app.resources2.DrawableRes;
import resources.LayoutRes;
import app.resources2.ResourceIds;
import resources.StringRes;
import resources.StyleRes;
import app.chat2.ChatConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.ReconnectionManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AdapterView.OnItemClickListener so onItemClick can route a tapped row to
 * onMessageClick; the RecyclerView itself uses an ItemTouchListener set up in onCreate for the
 * same purpose, plus the rating branch.
 */
public class AksiChatKomplain extends AppCompatActivity implements AdapterView.OnItemClickListener {

    TextView statusText;
    LinearLayout statusLayout;
    ImageView csAvatar;
    TextView csNameText;
    TextView headerText;

    ReconnectionManager reconnectionManager;

    RelativeLayout sendLayout;
    /**
     * Request code for the gallery pick started in openGallery and checked in onActivityResult.
     * The READ_EXTERNAL_STORAGE permission request in pickImage uses the same number 1, and that
     * is the only code onRequestPermissionsResult reacts to.
     */
    private static int pickImageRequest = 1;
    Timer pollTimer;
    RelativeLayout pendingLayout;
    RelativeLayout liveLayout;
    RelativeLayout endedLayout;
    RelativeLayout liveButton;
    RelativeLayout infoLayout;
    RelativeLayout inputPanel;
    ChatConnection xmppClient;
    ChatFinishDialog sessionDialog;

    UserSessionHelper userSession;
    SessionManager sessionManager;
    public TextView typingText;
    LinearLayout typingLayout;
    ImageView loadingImage;
    AnimationDrawable loadingAnimation;

    public ChatAdapter chatAdapter;
    public RecyclerView chatList;
    /**
     * Rows are ProductItem2 objects whose getIsi holds a ChatMessage as JSON; the same list
     * instance is handed to ChatAdapter, so every add or status change here must be followed by
     * notifyDataSetChanged for the screen to match.
     */
    public List chatItems;
    public ChatDatabase chatDb;
    ChatFinishDialog backConfirmDialog;
    public EditText messageInput;

    AlertDialog rateAlertDialog;

    ProgressDialog uploadProgress;
    String imageBase64;
    String imagePath;
    String imageFileName;

    Gson gson;

    public LinearLayout offlinePanel;
    public ImageView offlineIcon;
    public TextView offlineTitle;
    public TextView offlineMessage;

    RelativeLayout loadingLayout;
    RelativeLayout waitingLayout;

    ImageView attachButton;

    /**
     * Holds only the InfoItem entries whose category matches this chat; loadCsList clears and
     * refills it, and refreshCsDisplay reads a copy of it to choose the CS.
     */
    ArrayList csList = new ArrayList();
    String topic = null;
    String category = null;
    String subtopic = null;
    boolean sessionEnded = false;
    /**
     * Set to true while the CS list loads or the screen is offline or waiting for an error screen,
     * and back to false once loading ends or any broadcast about a message or the connection
     * arrives.
     */
    boolean busy = false;
    /**
     * FIFO queue of outgoing ChatMessage objects; sendQueuedMessages sends and removes from the
     * head, and chatReceiver checks whether it is empty to decide how to treat
     * KIRIM_CHATTRANSAKSI_ACTION replies.
     */
    ArrayList pendingMessages = new ArrayList();
    /**
     * Strings to send once a CS is chosen, taken from the "pesanArray" extra or set to the single
     * value "LIVE" by liveButton; refreshCsDisplay sends them and sendMessages clears them after
     * queueing so they go out once.
     */
    ArrayList presetMessages = null;
    /**
     * Cleared by every call to sendMessages; showRateDialog offers the new-chat layout only while
     * this is still true and the chat is live.
     */
    boolean isFirstSend = true;
    boolean csAvailable = true;
    boolean isLiveChat = false;
    /**
     * Static, so every instance of this activity shares one value and it outlives the instance;
     * chatReceiver drops incoming messages and typing events whose sessiID differs from it.
     */
    public static String sessionId = "";

    boolean isTyping = false;
    /**
     * A single Timer field serves both the outgoing typing timeout in the TextWatcher and the
     * incoming indicator hide in showTypingIndicator; each path cancels the current Timer and
     * creates a new one, so scheduling on one path discards the other's pending task.
     */
    private Timer typingTimer = new Timer();
    /**
     * Milliseconds of no further edits after which the TextWatcher sends "sendTypingStop".
     */
    private final long typingTimeoutMs = 5000;
    /**
     * msgid values already drawn; chatReceiver adds a row for a KIRIM_CHAT_REFRSEH_03 message only
     * when its msgid is not yet here, so a repeated broadcast of the same message is shown once.
     */
    ArrayList processedStanzas = new ArrayList();


    /**
     * Sets up the views, registers chatReceiver, fills chatItems from either the pending JSON
     * extra or the stored live chats, derives the session id and the CS, wires the input controls,
     * and starts loadCsList, which later enables the input. Sending stays disabled until then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.chatLayout);
        sessionManager = new SessionManager(this);
        userSession = new UserSessionHelper(this);

        // The connection object is created from the application context so it is not tied to this
        // activity; later code only checks isConnectionReady before sending.
        xmppClient = ChatConnection.createInstance(getApplicationContext());



        if(this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        this.setTitle("Customer Service");

        // All five actions go to the same receiver instance, so the single unregisterReceiver call
        // in onDestroy removes every one of them.
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, new IntentFilter(AppConstants.KIRIM_RESPON_KONEKSI_XMPP));
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, new IntentFilter(AppConstants.KIRIM_CHAT_REFRSEH_03));
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, new IntentFilter(AppConstants.UPDATE_CHAT_STATUS_ACTION_01));
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, new IntentFilter(AppConstants.KIRIM_CHATTRANSAKSI_ACTION));
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, new IntentFilter(AppConstants.KIRIM_IS_TYPING));

        // This activity does not register for FINISH_PAGE, so the broadcast it sends right after
        // registering reaches only other listeners.
        Intent finishIntent = new Intent(AppConstants.FINISH_PAGE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(finishIntent);

        gson = new Gson();
        Intent launchIntent = getIntent();
        // "detail_js_pending" carries a JSON array of ChatMessage objects for a pending chat,
        // "live_chat" picks the live mode, and "pesanArray" supplies preset messages that
        // refreshCsDisplay sends once a CS is chosen.
        String pendingJson = launchIntent.getStringExtra("detail_js_pending");
        isLiveChat = launchIntent.getBooleanExtra("live_chat", false);
        presetMessages = launchIntent.getStringArrayListExtra("pesanArray");

        endedLayout = (RelativeLayout) findViewById(ResourceIds.endedLayoutId);
        typingText = (TextView) findViewById(ResourceIds.typingTextId);
        typingLayout = (LinearLayout) findViewById(ResourceIds.typingLayoutId);

        loadingImage = (ImageView) findViewById(ResourceIds.loadingImageId);
        loadingImage.setBackgroundResource(DrawableRes.loadingFrames);
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        // Starts the frame animation from a background thread and swallows any exception it
        // throws, so a failed start leaves the screen usable.
        new Thread() {
            public void run() {
                try {
                    loadingAnimation.start();
                } catch (Exception ex) {

                }
            }
        }.start();
        inputPanel = (RelativeLayout) findViewById(ResourceIds.inputPanelId);
        liveButton = (RelativeLayout) findViewById(ResourceIds.liveButtonId);
        infoLayout = (RelativeLayout) findViewById(ResourceIds.infoLayoutId);
        csAvatar = (ImageView) findViewById(ResourceIds.csAvatarId);
        csNameText = (TextView) findViewById(ResourceIds.csNameId);
        headerText = (TextView) findViewById(ResourceIds.headerId);
        sendLayout = (RelativeLayout) findViewById(ResourceIds.sendLayoutId);
        offlinePanel = (LinearLayout) findViewById(ResourceIds.offlinePanelId);
        offlineIcon = (ImageView) findViewById(ResourceIds.offlineIconId);
        offlineTitle = (TextView) findViewById(ResourceIds.offlineTitleId);
        offlineMessage = (TextView) findViewById(ResourceIds.offlineMessageId);
        pendingLayout = (RelativeLayout) findViewById(ResourceIds.pendingLayoutId);
        liveLayout = (RelativeLayout) findViewById(ResourceIds.liveLayoutId);
        offlineIcon.setImageResource(DrawableRes.offlineIconRes);
        offlinePanel.setVisibility(View.GONE);
        chatDb = new ChatDatabase(this);

        attachButton = (ImageView) findViewById(ResourceIds.attachButtonId);
        loadingLayout = (RelativeLayout) findViewById(ResourceIds.loadingLayoutId);
        waitingLayout = (RelativeLayout) findViewById(ResourceIds.waitingLayoutId);
        loadingLayout.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);


        messageInput = (EditText) findViewById(ResourceIds.messageInputId);
        chatList = (RecyclerView) findViewById(ResourceIds.chatListId);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
        statusText = (TextView) findViewById(ResourceIds.statusTextId);
        statusLayout = (LinearLayout) findViewById(ResourceIds.statusLayoutId);

        // Tapping the pending banner sets the pending-chat refresh flag, reopens PendingChat in
        // pending mode with an empty detail and closes this screen, so the user continues in the
        // pending list.
        pendingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionManager.createrefresh_pending_chat("1");
                Intent in = new Intent(AksiChatKomplain.this, PendingChat.class);
                in.putExtra("live_chat", false);
                in.putExtra("detail_js_pending", "");
                startActivity(in);
                finish();
            }
        });

        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();


            }
        });

        chatItems = new ArrayList<>();

        ChatMessage chatMessage = new ChatMessage();

        new StringBuilder().append(this.isLiveChat).append("*");
        // The pending path runs only when the chat is not live and a JSON array was passed; every
        // other launch, including a pending launch without JSON, takes the live path and forces
        // isLiveChat to true.
        if (!this.isLiveChat && pendingJson != null) {
            // This first value from "sessi_id" is replaced a few lines later by the sessiID of the
            // last element of the array, and stays in effect only if parsing fails before that
            // point.
            sessionId = launchIntent.getStringExtra("sessi_id");
            try {

                JSONArray pendingArray = new JSONArray(pendingJson);

                // An empty array makes getJSONObject(0) throw JSONException, which is caught
                // below; chatMessage then keeps its default state and category, topic and subtopic
                // stay null.
                JSONObject firstMessage = pendingArray.getJSONObject(0);

                new StringBuilder().append(pendingArray).append(" 1*");
                new StringBuilder().append(firstMessage).append(" 2*");

                chatMessage = gson.fromJson(firstMessage.toString(), ChatMessage.class);


                // When the first pending message did not come from this user, its receiver is
                // saved as the transaction CS; the loop below can change chatMessage but not this
                // choice.
                if (!chatMessage.isMine()) {
                    userSession.setSesiCsTransaksi(chatMessage.getReceiver());
                }

                new StringBuilder().append(pendingArray.length()).append(" 3*");
                new StringBuilder().append(pendingArray).append(" 4*");
                // Every message is stored as read, with stanza id "fcm-" plus its msgid. After the
                // loop, chatMessage holds the last element. The session, category, topic and subtopic
                // below therefore come from the last message.
                for (int i = 0; i < pendingArray.length(); i++) {

                    JSONObject messageJson = pendingArray.getJSONObject(i);
                    chatMessage = gson.fromJson(messageJson.toString(), ChatMessage.class);

                    new StringBuilder().append(messageJson).append("*");

                    // Each array element is written to the database with its raw JSON, so rows
                    // read back through getChatsBySession carry the same JSON that gson parses
                    // later.
                    chatDb.insertChat(messageJson.toString(),
                            chatMessage.getSender(), "1", chatMessage.getKategori(),
                            "fcm-" + chatMessage.getMsgid(), chatMessage.getMsgid(), "1");
                }


                this.sessionManager.SET_SESSION_MESSAGE(
                        chatMessage.getSessiID()
                );
                sessionId = chatMessage.getSessiID();


                this.category = chatMessage.getKategori();
                this.topic = chatMessage.getTopik();
                this.subtopic = chatMessage.getSubtopik();

            } catch (JSONException e) {
                new StringBuilder().append(e).append("");
            }


            // Marks the session read and loads its rows after the loop, so the list shows the
            // stored messages of the last element's session rather than the raw array.
            chatDb.markSessionRead("1", chatMessage.getSessiID());

            this.chatItems.addAll(
                    chatDb.getChatsBySession(chatMessage.getSessiID())
            );
        } else {

            // In the live path the category, topic and subtopic come straight from the launch
            // extras, and every outgoing message and the CS filter in loadCsList use them.
            this.isLiveChat = true;
            this.category = launchIntent.getStringExtra("kategori");
            this.topic = launchIntent.getStringExtra("topik");
            this.subtopic = launchIntent.getStringExtra("subtopik");
            chatItems = new ArrayList<>();
            chatItems.addAll(chatDb.getLiveChats());
            if (chatItems.size() > 0) {
                // The first stored live row decides the session; its JSON is parsed once only to
                // read sessiID.
                String firstJson = ((ProductItem2) this.chatItems.get(0)).getIsi();

                ChatMessage firstChat = gson.fromJson(firstJson, ChatMessage.class);
                sessionId = firstChat.getSessiID();

                // A row without a session id gets a new one made of the account code, a hyphen and
                // a compact timestamp; for account "ABC" this yields "ABC-" followed by the
                // timestamp. The session manager receives a second build of the same expression.
                if (sessionId == null) {
                    sessionId = userSession.getAcUpper() + "-" + DateUtils.formatCompactDateTimeSeconds();

                    this.sessionManager.SET_SESSION_MESSAGE(
                            userSession.getAcUpper() + "-" + DateUtils.formatCompactDateTimeSeconds()
                    );
                }
            } else {
                sessionId = userSession.getAcUpper() + "-" + DateUtils.formatCompactDateTimeSeconds();
                this.sessionManager.SET_SESSION_MESSAGE(
                        userSession.getAcUpper() + "-" + DateUtils.formatCompactDateTimeSeconds()
                );
            }


            chatDb.markSessionRead("1", chatMessage.getSessiID());


            // Walks the rows from the newest backwards and stops at the first one not sent by this
            // user, so its sender becomes the saved CS; if every row is the user's own, last_user
            // stays the empty string it started with.
            if (this.chatItems != null && this.chatItems.size() > 0) {
                String last_user = "";
                for (int i = this.chatItems.size(); i > 0; i--) {
                    ProductItem2 lastItem = (ProductItem2) this.chatItems.get(i - 1);
                    ChatMessage cs = gson.fromJson(lastItem.getIsi(), ChatMessage.class);
                    if (!cs.isMine) {
                        last_user = cs.getSender();
                        break;
                    }
                }

                // Deposit chats store the CS under the deposit slot and every other category under
                // the transaction slot, matching the "cs deposit" and "cs transaksi" filter in
                // loadCsList.
                if (category.equalsIgnoreCase("deposit")) {
                    this.userSession.setSesiCsDeposit(last_user);
                } else {
                    this.userSession.setSesiCsTransaksi(last_user);
                }
            }
        }


        // setStackFromEnd keeps short lists anchored to the bottom, and the scroll moves to the
        // end so the newest message is visible on entry.
        chatAdapter = new ChatAdapter(this, this.chatItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        chatList.setLayoutManager(layoutManager);
        chatList.setAdapter(chatAdapter);
        chatList.smoothScrollToPosition(this.chatItems.size());
        // A tap on a row whose tutup is "Æ" opens the rating dialog; for the last such row with an
        // empty body, a default prompt is used as the text. Any other row goes to onMessageClick
        // with its "body" field. Exceptions from parsing are caught and ignored, so a malformed
        // row does nothing.
        chatList.addOnItemTouchListener(new ItemTouchListener(this,
                new ItemTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        try {
                            if (((ProductItem2) AksiChatKomplain.this.chatItems.get(position)).getIsi() != null) {
                                try {

                                    String body = "";

                                    ProductItem2 item = (ProductItem2) AksiChatKomplain.this.chatItems.get(position);
                                    String messageText = item.getIsi();
                                    String fromPhone = item.getKategori();
                                    String messageId = String.valueOf(item.getId());
                                    String stanzaID = item.getStanzaId();

                                    JSONObject messageJson = new JSONObject(messageText);
                                    body = messageJson.getString("body");



                                    ChatMessage tappedMessage = gson.fromJson(item.getIsi(), ChatMessage.class);
                                    String tutupChat = tappedMessage.getTutup();

                                    if (tutupChat.equalsIgnoreCase("Æ")) {
                                        String text = tappedMessage.getBody();
                                        int itemCount = AksiChatKomplain.this.chatItems.size();

                                        if (text.equalsIgnoreCase("")) {
                                            // only the last closing message gets the default rating prompt
                                            if (position + 1 == itemCount) {
                                                text = "Bantu kami meningkatkan pelayanan dengan memberi Rate terhadap percakapan ini";
                                                AksiChatKomplain.this.showRateDialog(text, tappedMessage);
                                            } else {
                                                AksiChatKomplain.this.showRateDialog(text, tappedMessage);
                                            }

                                        } else {


                                            if (position + 1 == itemCount) {
                                                AksiChatKomplain.this.showRateDialog(text, tappedMessage);
                                            } else {
                                                AksiChatKomplain.this.showRateDialog(text, tappedMessage);

                                            }

                                        }

                                    } else {
                                        onMessageClick(body, item);

                                    }

                                } catch (Exception e) {
                                    new StringBuilder().append(e.getMessage()).append("*");
                                }
                            }

                        } catch (Exception e) {
                            new StringBuilder().append(e.getMessage()).append("*");

                        }

                    }
                }
        ));

        // Handles only the keyboard's send action; the return value is true for every send action,
        // even when nothing is sent.
        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // (char) 34 is the double-quote character; each one is replaced by two single
                    // quotes before sending, so typing say "hi" sends say ''hi''. Empty text after
                    // that is not sent.
                    String unXss = String.valueOf((char) 34);

                    String msg = messageInput.getEditableText().toString().replace(unXss, "''");
                    if (!msg.equalsIgnoreCase("")) {
                        ArrayList messages = new ArrayList();
                        messages.add(msg);
                        AksiChatKomplain.this.sendMessages(messages, false);
                    }
                    handled = true;
                }
                return handled;
            }
        });
        // The send button applies the same quote replacement and empty check as the keyboard
        // action; the input is cleared later in sendQueuedMessages, only when a message actually
        // goes out.
        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String unXss2 = String.valueOf((char) 34);
                String msg = messageInput.getEditableText().toString().replace(unXss2, "''");
                if (!msg.equalsIgnoreCase("")) {
                    ArrayList messages = new ArrayList();
                    messages.add(msg);
                    AksiChatKomplain.this.sendMessages(messages, false);
                }
            }
        });


        // Without a ready connection, the newest row's status is processed with pesanFailedTampil
        // true, which ends in showOfflineState; with no rows at all the offline state is shown
        // directly. In both branches loadCsList runs first.
        if (xmppClient == null || !xmppClient.isConnectionReady()) {
            loadCsList();

            if(AksiChatKomplain.this.chatItems!=null&&AksiChatKomplain.this.chatItems.size()>0) {
                int i = AksiChatKomplain.this.chatItems.size() - 1;
                ProductItem2 chat = (ProductItem2) AksiChatKomplain.this.chatItems.get(i);
                ChatMessage chatItem = gson.fromJson(chat.getIsi(), ChatMessage.class);
                handleChatStatus(chatItem.getTutup(), chatItem, true,"0");
            } else {
                showOfflineState();
            }

        } else {
            // With a ready connection the newest row's status is processed without the offline
            // step; a second loadCsList is started in the non-empty case.
            loadCsList();

            if(AksiChatKomplain.this.chatItems!=null&&AksiChatKomplain.this.chatItems.size()>0) {
                int i = AksiChatKomplain.this.chatItems.size() - 1;
                ProductItem2 chat = (ProductItem2) AksiChatKomplain.this.chatItems.get(i);
                ChatMessage chatItem = gson.fromJson(chat.getIsi(), ChatMessage.class);
                String chatTutup = chatItem.getTutup();
                loadCsList();
                handleChatStatus(chatTutup, chatItem, false,"0");

            }
        }

        // Re-shows and enables the input, then sets the presets to the single string "LIVE".
        // Because refreshCsDisplay skips the saved CS when the first preset is "LIVE", the first
        // listed CS is chosen and "LIVE" is sent to it.
        liveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputPanel.setVisibility(View.VISIBLE);
                sendLayout.setVisibility(View.VISIBLE);
                endedLayout.setVisibility(View.GONE);
                messageInput.setEnabled(true);
                attachButton.setEnabled(true);
                sendLayout.setEnabled(true);
                messageInput.setVisibility(View.VISIBLE);

                String unXss2 = String.valueOf((char) 34);
                String msg = "LIVE".replace(unXss2, "''");
                if (!msg.equalsIgnoreCase("")) {

                    if (AksiChatKomplain.this.presetMessages == null) {
                        AksiChatKomplain.this.presetMessages = new ArrayList();
                    }
                    AksiChatKomplain.this.presetMessages.clear();

                    AksiChatKomplain.this.presetMessages.add(msg);

                    AksiChatKomplain.this.refreshCsDisplay();
                }
            }
        });
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Input starts disabled; loadCsList's onPostExecute enables it unless the last message
        // ended the session.
        sendLayout.setBackground(ContextCompat.getDrawable(this, DrawableRes.sendDisabledBackground));
        messageInput.setEnabled(false);
        attachButton.setEnabled(false);
        sendLayout.setEnabled(false);

        messageInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The typing timeout TimerTask runs on the Timer's own thread, so sendTypingState is
            // called from that thread rather than the UI thread.
            public void afterTextChanged(Editable s) {
                try {
                    String text = s.toString();

                    // Only send sendtyping if it's not already true
                    if (!isTyping) {
                        isTyping = true;
                        sendTypingState("sendtyping");
                    }

                    // Reset the timer
                    typingTimer.cancel();
                    typingTimer = new Timer();
                    typingTimer.schedule(new TimerTask() {
                        public void run() {
                            if (isTyping) {
                                isTyping = false;
                                sendTypingState("sendTypingStop");
                            }
                        }
                    }, typingTimeoutMs);

                    // Immediately send typing stop if input is cleared
                    if (text.length() == 0 && isTyping) {
                        isTyping = false;
                        sendTypingState("sendTypingStop");
                    }
                } catch (Exception ignored) {

                }
            }
        });

    }

    /**
     * Sends every queued message in order while the connection is ready; nothing happens on an
     * empty queue. If the connection is not ready or a send throws, the remaining messages stay
     * queued and the offline state is shown, so a later drain can resend them.
     */
    private void sendQueuedMessages() {
        if (pendingMessages.size() > 0) {
            try {
                if (xmppClient != null && xmppClient.isConnectionReady()) {
                    while (pendingMessages.size() > 0) {
                        messageInput.setText("");
                        waitingLayout.setVisibility(View.GONE);
                        // The head is removed only after sendChatMessage returns, so a message
                        // whose send throws stays at the front of the queue.
                        xmppClient.sendChatMessage((ChatMessage) pendingMessages.get(0));
                        pendingMessages.remove(0);
                    }
                    // Pending chats set the pending-list refresh flag after sending so that screen
                    // reloads when the user returns to it.
                    if (!isLiveChat) {
                        sessionManager.createrefresh_pending_chat("1");

                    }

                } else {
                    showOfflineState();
                }


            } catch (Exception e) {

                new StringBuilder().append(e.getMessage()).append("*");
                showOfflineState();


            }


        }
    }

    /**
     * A non-empty isi is a new message and is appended and scrolled to; an empty isi is matched by
     * stanza id against existing rows and changes only that row's status. cancel sets "2" and
     * terkirim then sets "1", so when both are true the row ends with "1". With no matching stanza
     * id, nothing changes.
     */
    private void updateChatMessage(ProductItem2 item, boolean terkirim, boolean cancel) {
        if (!item.getIsi().equalsIgnoreCase("")) {
            new StringBuilder().append(item.getIsi()).append("*");

            AksiChatKomplain.this.chatItems.add(item);
            AksiChatKomplain.this.chatAdapter.notifyDataSetChanged();
            AksiChatKomplain.this.chatList.scrollToPosition(AksiChatKomplain.this.chatItems.size() - 1);
        } else {
            // an empty body is a delivery status update for an existing message
            for (int n = 0; n < AksiChatKomplain.this.chatItems.size(); n++) {
                ProductItem2 row = (ProductItem2) AksiChatKomplain.this.chatItems.get(n);
                String rowStanzaId = row.getStanzaId();
                if (!item.getStanzaId().equalsIgnoreCase(rowStanzaId)) {
                    new StringBuilder().append(row.getStanzaId()).append("*");
                } else {
                    if (cancel) {
                        row.setStatus("2");
                    }
                    if (terkirim) {
                        row.setStatus("1");
                    }
                    AksiChatKomplain.this.chatAdapter.notifyDataSetChanged();
                    AksiChatKomplain.this.chatList.scrollToPosition(AksiChatKomplain.this.chatItems.size() - 1);
                    new StringBuilder().append(terkirim).append("");
                    new StringBuilder().append(cancel).append("");
                    break;
                }
            }
        }
    }


    /**
     * Blocks sending and shows the waiting layout. With network, a RESTART_CONNECTION_APP
     * broadcast asks for the connection to be rebuilt and a later KIRIM_RESPON_KONEKSI_XMPP
     * broadcast hides the waiting layout again; without network, the offline panel explains the
     * problem.
     */
    private void showOfflineState() {
        busy = true;
        sendLayout.setEnabled(false);
        attachButton.setEnabled(false);
        waitingLayout.setVisibility(View.VISIBLE);


        if (new NetworkChecker(this).isConnected()) {
            Intent mIntent = new Intent(AppConstants.RESTART_CONNECTION_APP);
            LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
        } else {
            // Device is not connected to the internet
            offlinePanel.setVisibility(View.VISIBLE);
            offlineMessage.setText(getResources().getString(StringRes.noInternetMessage));
        }
    }


    /**
     * Places the text in the input and moves the cursor after its last character, used by the
     * forward action of the message menu.
     */
    private void fillMessageInput(String message) {
        messageInput.setText(message);
        int pos = messageInput.getText().length();
        messageInput.setSelection(pos);
    }

    /**
     * Fetches the CS roster in the background and keeps the input disabled until it is done.
     * Connection failures replace this screen with ActivityCannotConnect; otherwise matching CS
     * entries fill csList and refreshCsDisplay chooses one and sends any presets and queued
     * messages. Finally input is enabled, unless the last message ended the session.
     */
    private void loadCsList() {
        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                AksiChatKomplain.this.csList.clear();
                AksiChatKomplain.this.busy = true;
                AksiChatKomplain.this.messageInput.setEnabled(false);
                AksiChatKomplain.this.sendLayout.setEnabled(false);
                AksiChatKomplain.this.attachButton.setEnabled(false);
                AksiChatKomplain.this.loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... parm) {
                HashMap params = new HashMap();
                params.put("aksi", AppConstants.userKomplainv4);
                params.put("a", AksiChatKomplain.this.userSession.getAcUpper());
                params.put("v", "4.9.5");
                return new ApiClient2().request(params, AksiChatKomplain.this);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // ApiClient2 signals connection problems with these fixed strings instead of JSON;
                // both lead to ActivityCannotConnect with a matching message and close this
                // screen.
                if (result.equalsIgnoreCase("no internet connections")) {
                    Intent i = new Intent(AksiChatKomplain.this, ActivityCannotConnect.class);
                    i.putExtra("pesan", AksiChatKomplain.this.getResources().getString(StringRes.noInternetMessage));
                    AksiChatKomplain.this.startActivity(i);
                    AksiChatKomplain.this.finish();
                } else if (result.equalsIgnoreCase("connection time out")) {
                    Intent j = new Intent(AksiChatKomplain.this, ActivityCannotConnect.class);
                    j.putExtra("pesan", AksiChatKomplain.this.getResources().getString(StringRes.timeoutMessage));
                    AksiChatKomplain.this.startActivity(j);
                    AksiChatKomplain.this.finish();
                } else {
                    try {
                        JSONArray csArray = new JSONObject(result).getJSONArray("data");
                        if (csArray.length() < 0) {
                            AksiChatKomplain.this.csAvailable = false;
                            sendLayout.setBackground(ContextCompat.getDrawable(AksiChatKomplain.this, DrawableRes.sendDisabledBackground));
                            AksiChatKomplain.this.refreshCsDisplay();
                        } else {
                            InfoItem info;
                            if (AksiChatKomplain.this.csList == null) {
                                AksiChatKomplain.this.csList = new ArrayList();
                            }

                            for (int i = 0; i < csArray.length(); i++) {
                                JSONObject csJson = csArray.getJSONObject(i);
                                String user = csJson.getString("user");
                                String nama = csJson.getString("nama");
                                String trafik = csJson.getString("trafik");
                                String kategori = csJson.getString("kategori");
                                String image = csJson.getString("image");
                                // Only "deposit" keeps its own pool; any other category is
                                // compared as "transaksi". With category "Pulsa", only entries
                                // whose kategori is "cs transaksi", in any letter case, are kept.
                                String csCategory = category;
                                if (!csCategory.equalsIgnoreCase("deposit")) {
                                    csCategory = "transaksi";
                                }
                                if (kategori.equalsIgnoreCase("cs " + csCategory)) {
                                    info = new InfoItem();
                                    info.setUser(user);
                                    info.setNama(nama);
                                    info.setTrafik(trafik);
                                    info.setKategori(kategori);
                                    info.setImage(image);
                                    AksiChatKomplain.this.csList.add(info);

                                }
                            }
                            ArrayList csFiltered = AksiChatKomplain.this.csList;
                            // No matching CS leaves sending visually disabled and shows the
                            // offline panel with "CS " plus the upper-cased category, for example
                            // "CS DEPOSIT Sedang Offline".
                            if (AksiChatKomplain.this.csList.size() == 0) {
                                AksiChatKomplain.this.csAvailable = false;

                                sendLayout.setBackground(ContextCompat.getDrawable(AksiChatKomplain.this, DrawableRes.sendDisabledBackground));
                                AksiChatKomplain.this.offlinePanel.setVisibility(View.VISIBLE);
                                AksiChatKomplain.this.offlineMessage.setText("CS " + AksiChatKomplain.this.category.toUpperCase() + " Sedang Offline");
                            } else {
                                sendLayout.setBackground(ContextCompat.getDrawable(AksiChatKomplain.this, DrawableRes.sendEnabledBackground));
                                AksiChatKomplain.this.refreshCsDisplay();
                            }
                        }

                        // These broadcasts are sent after every successful parse, whether or not a
                        // CS was found.
                        Intent setUserCsIntent = new Intent(AppConstants.SET_USER_CS);
                        LocalBroadcastManager.getInstance(AksiChatKomplain.this.getApplicationContext()).sendBroadcast(setUserCsIntent);


                        Intent cek_service_runn = new Intent(AppConstants.CEK_SERVICE_RUNNING);
                        LocalBroadcastManager.getInstance(AksiChatKomplain.this).sendBroadcast(cek_service_runn);

                    } catch (Exception e) {
                        new StringBuilder().append(e).append("YOOOI");
                        AksiChatKomplain.this.csAvailable = false;
                        if (AksiChatKomplain.this.pollTimer != null) {
                            AksiChatKomplain.this.pollTimer.cancel();
                        }
                    }
                }
                // Runs after every outcome, including the cannot-connect branches that have
                // already called finish; an ended session keeps input disabled and shows the ended
                // banner instead of enabling it.
                if (AksiChatKomplain.this.isLastMessageEnded()) {
                    AksiChatKomplain.this.loadingLayout.setVisibility(View.GONE);
                    AksiChatKomplain.this.showSessionEnded(true, "Sesi chat berakhir");
                } else {
                    AksiChatKomplain.this.loadingLayout.setVisibility(View.GONE);
                    AksiChatKomplain.this.messageInput.setEnabled(true);
                    AksiChatKomplain.this.sendLayout.setEnabled(true);
                    AksiChatKomplain.this.attachButton.setEnabled(true);
                    AksiChatKomplain.this.busy = false;
                }
            }
        }.execute(new String[0]);
    }

    /**
     * Sends imageBase64 to ImageUploader under a file name made of the transaction CS, a compact
     * timestamp, the account code and the original file name, with spaces and apostrophes removed.
     * The "url" from the JSON reply is sent as a normal chat message; any failure shows a toast.
     * The progress dialog is dismissed either way.
     */
    private void uploadImage() {
        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... parm) {
                String fileTimestamp = DateUtils.formatCompactDateTimeSeconds();
                HashMap params = new HashMap();
                params.put("image", AksiChatKomplain.this.imageBase64);
                params.put("filename", (AksiChatKomplain.this.userSession.getCsTransaksi() + fileTimestamp + AksiChatKomplain.this.userSession.getAcUpper() + AksiChatKomplain.this.imageFileName).replace(" ", "").replace("'", "").trim());
                return new ImageUploader().upload(params, AksiChatKomplain.this);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    String url = new JSONObject(result).getString("url");
                    ArrayList messages = new ArrayList();
                    // Spaces are stripped from the URL so onMessageClick later sees text without
                    // spaces and treats an "id/images/" link as an image.
                    messages.add(url.trim().replace(" ", ""));
                    AksiChatKomplain.this.sendMessages(messages, false);
                } catch (Exception e) {
                    Toast.makeText(AksiChatKomplain.this, "Gagal Upload Gambar", Toast.LENGTH_LONG).show();
                }
                AksiChatKomplain.this.dismissUploadProgress();
            }
        }.execute(new String[0]);
    }

    /**
     * Chooses the CS to talk to, then sends pending presets and the queue. The saved transaction
     * CS is kept if it appears in the list, unless the first preset is "LIVE". Otherwise the first
     * listed CS is saved and shown; with no CS listed the saved one stays.
     * Send is enabled at the end.
     */
    private void refreshCsDisplay() {
        // Works on a copy of csList so the loop sees a fixed list even if loadCsList starts
        // clearing the original.
        ArrayList clonedCs = new ArrayList(this.csList);
        ArrayList availableCs = new ArrayList();
        boolean csFound = false;
        int i = 0;
        while (true) {
            if (i >= clonedCs.size()) {
                break;
            }
            // Only a non-"LIVE" first preset, or no presets at all, lets the saved transaction CS
            // be kept; every CS checked before a match is added to availableCs, so its first
            // element is the first listed CS.
            if ((this.presetMessages == null || this.presetMessages.size() <= 0 || !((String) this.presetMessages.get(0)).equalsIgnoreCase("LIVE")) && this.userSession.getCsTransaksi().equalsIgnoreCase(((InfoItem) clonedCs.get(i)).getUser())) {
                this.csNameText.setText(((InfoItem) clonedCs.get(i)).getNama());
                Glide.with(this).load(((InfoItem) clonedCs.get(i)).getImage()).into(this.csAvatar);
                csFound = true;
                break;
            }
            availableCs.add(((InfoItem) clonedCs.get(i)).getUser());
            i++;
        }
        if (!csFound && !availableCs.isEmpty()) {
            new StringBuilder().append((String) availableCs.get(0)).append("");
            this.userSession.setSesiCsTransaksi((String) availableCs.get(0));
            for (int j = 0; j < clonedCs.size(); j++) {
                if (((InfoItem) clonedCs.get(j)).getUser().equalsIgnoreCase((String) availableCs.get(0))) {
                    this.csNameText.setText(((InfoItem) clonedCs.get(j)).getNama());
                    Glide.with(this).load(((InfoItem) clonedCs.get(j)).getImage()).into(this.csAvatar);
                    break;
                }
            }
        }
        // Presets are queued and sent before the general queue is drained; sendMessages clears
        // them after queueing, so the same presets are not sent again on the next refresh.
        if (this.presetMessages != null) {
            sendMessages(this.presetMessages, false);
        }
        sendQueuedMessages();

        // Only the enabled state is changed here; the send background is set by loadCsList.
        sendLayout.setEnabled(true);
    }

    /**
     * Adds the new messages to the end of the queue, so they go out after any older queued ones,
     * and drains immediately when connected.
     */
    private void queueMessages(ArrayList pendingChats) {
        this.pendingMessages.addAll(pendingChats);


        if (xmppClient != null && xmppClient.isConnectionReady()) {
            sendQueuedMessages();
        } else {
            showOfflineState();
        }
    }

    /**
     * Picks a tap action from the text. An image link (containing "id/images/" and no spaces)
     * opens the image screen. A valid URL is opened outside the app, its scheme lowercased.
     * Anything else gets a menu.
     */
    private void onMessageClick(final String message, final ProductItem2 item) {
        new StringBuilder().append(message).append("");


        // The image test is done on the lowercased text: a text containing "id/images/" and no
        // space opens Act_open_image with the text as its "imagebitmap" extra.
        boolean isImage = message.toLowerCase().contains("id/images/") && !message.toLowerCase().contains(" ");
        Intent intent;
        if (isImage) {
            intent = new Intent(AksiChatKomplain.this, Act_open_image.class);
            intent.putExtra("imagebitmap", message);
            startActivity(intent);
        } else {
            // The validity check uses the lowercased text but the Intent uses the original text,
            // with only its scheme normalised to lowercase by normalizeScheme.
            if (URLUtil.isValidUrl(message.toLowerCase())) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message).normalizeScheme());
                startActivity(intent);
            } else {

                ArrayList menuLabels = new ArrayList();
                if (isImage) {
                    menuLabels.add("Lihat Gambar");
                }
                menuLabels.add("Kirim Ulang");
                menuLabels.add("Teruskan");
                menuLabels.add("Salin");


                // The menu labels are the only link between a click and its action, because the
                // switch below compares against the same strings.
                final CharSequence[] items = (CharSequence[]) menuLabels.toArray(new String[menuLabels.size()]);

                AlertDialog.Builder builder = new AlertDialog.Builder(AksiChatKomplain.this);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (items[which].toString()) {
                            case "Teruskan": {
                                fillMessageInput(message);
                                break;
                            }
                            case "Lihat Gambar": {
                                Intent zoomIntent = new Intent(AksiChatKomplain.this, zoomImage.class);
                                zoomIntent.putExtra("imagebitmap", message);
                                startActivity(zoomIntent);
                                break;
                            }
                            // Resend parses the stored row back into a ChatMessage with its
                            // original msgid and session and puts it on the queue, so it is sent
                            // as the same message again.
                            case "Kirim Ulang": {
                                ChatMessage resendMessage = gson.fromJson(item.getIsi(), ChatMessage.class);
                                AksiChatKomplain.this.pendingMessages.add(resendMessage);
                                sendQueuedMessages();
                                break;
                            }
                            case "Salin": {
                                try {
                                    AksiChatKomplain.this.copyToClipboard(message);
                                    Toast.makeText(AksiChatKomplain.this, "Pesan disalin", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    Toast.makeText(AksiChatKomplain.this, "Gagal mengsalin pesan", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            }
                            default:
                                Toast.makeText(AksiChatKomplain.this, "Aksi belum di buat", Toast.LENGTH_SHORT).show();
                                break;
                        }
                        dialog.dismiss();
                    }
                });

                AlertDialog menuDialog = builder.create();
                menuDialog.show();

            }
        }
    }


    /**
     * Disables input, shows the ended banner, then builds one of two dialogs. The new-chat variant
     * appears only before anything is sent in a live chat: its Rate button opens the rating link
     * directly without a server call, and NEW CHAT goes through submitSessionAction. The other
     * variant is not cancelable and sends "rate" or "lainkali" through submitSessionAction.
     */
    private void showRateDialog(String text, final ChatMessage cs) {
        sendLayout.setBackground(ContextCompat.getDrawable(this, DrawableRes.sendDisabledBackground));
        messageInput.setEnabled(false);
        sendLayout.setEnabled(false);
        attachButton.setEnabled(false);
        showSessionEnded(true, "Sesi chat berakhir");
        AlertDialog.Builder builder = new AlertDialog.Builder(this, StyleRes.dialogTheme);


        if (isFirstSend && AksiChatKomplain.this.isLiveChat) {
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(LayoutRes.rateNewChatLayout, null);
            builder.setView(dialogView);
            TextView title = (TextView) dialogView.findViewById(ResourceIds.dialogTitleId);
            TextView message = (TextView) dialogView.findViewById(ResourceIds.dialogMessageId);
            ImageView tombol_silang = (ImageView) dialogView.findViewById(ResourceIds.dialogCloseId);
            Button newChat = (Button) dialogView.findViewById(ResourceIds.newChatButtonId);
            Button rate = (Button) dialogView.findViewById(ResourceIds.rateButtonId);

            title.setText("Sesi Chat Berakhir");

            message.setText("Sesi chat komplain sebelumnya telah berakhir, silakan pilih RATE atau NEW CHAT untuk memulai sesi baru");

            rateAlertDialog = builder.create();
            rateAlertDialog.setCancelable(true);


            tombol_silang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rateAlertDialog.dismiss();
                }
            });

            rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The direct rating path clears both saved CS ids and deletes this session's
                    // rows before opening the rating link, so reopening the chat starts with no
                    // history or CS for the session.
                    sessionManager.createrefresh_pending_chat("1");

                    // The rating link carries the static sessionId as "id" and, when the closing
                    // message is known, its sender as "cs".
                    String detailPesan = "com.jalravo://ratecs?id=" + sessionId;
                    if (cs != null) {
                        detailPesan += "&cs=" + cs.getSender();
                    }

                    userSession.setSesiCsDeposit(null);
                    userSession.setSesiCsTransaksi(null);
                    chatDb.deleteBySession(sessionId);
                    Uri uri = Uri.parse(detailPesan);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    finish();
                }
            });

            newChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AksiChatKomplain.this.submitSessionAction(sessionId, cs, "newChat");
                }
            });

            if (!rateAlertDialog.isShowing()) {
                rateAlertDialog.show();
            }
        } else {
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(LayoutRes.rateLayout, null);
            builder.setView(dialogView);
            TextView title = (TextView) dialogView.findViewById(ResourceIds.dialogTitleId);
            TextView message = (TextView) dialogView.findViewById(ResourceIds.dialogMessageId);
            ImageView tombol_silang = (ImageView) dialogView.findViewById(ResourceIds.dialogCloseId);
            Button rateNanti = (Button) dialogView.findViewById(ResourceIds.laterButtonId);
            Button rate2 = (Button) dialogView.findViewById(ResourceIds.rateButtonId);

            title.setText("Rate");
            message.setText(text);

            rateAlertDialog = builder.create();
            // Not cancelable, so the back key cannot dismiss it; only the close icon, which
            // cancels it, or one of the two buttons leaves it.
            rateAlertDialog.setCancelable(false);

            tombol_silang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rateAlertDialog.cancel();
                }
            });

            rate2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AksiChatKomplain.this.submitSessionAction(sessionId, cs, "rate");
                }
            });
            rateNanti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AksiChatKomplain.this.submitSessionAction(sessionId, cs, "lainkali");
                }
            });

            if (!rateAlertDialog.isShowing()) {
                rateAlertDialog.show();
            }
        }
        rateAlertDialog.show();

    }

    /**
     * Decodes the picked file, fits it into a 612 by 816 box, applies the EXIF rotation and shows
     * it in a dialog whose send button calls sendImage; cancel only dismisses and leaves imagePath
     * set for the next pick.
     */
    private void showImagePreview() {
        int inWidth = 0;
        int inHeight = 0;
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap decodedBitmap = BitmapFactory.decodeFile(this.imagePath, options);
        inHeight = options.outHeight;
        inWidth = options.outWidth;
        // inWidth / inHeight divides two ints, so a 1600-wide, 1200-high photo gives 1 and a
        // 1200-wide, 1600-high one gives 0 before conversion to float.
        float aspectRatio = inWidth / inHeight;
        // fit the image into a 612x816 box
        if (((float) inHeight) > 816.0f || ((float) inWidth) > 612.0f) {
            // For 1600 wide and 1200 high the ratio 1 is above 0.75, so the height becomes
            // 612/1600*1200 = 459 and the width 612; for 1200 wide and 1600 high the ratio 0 is
            // below 0.75, so the width becomes 816/1600*1200 = 612 and the height 816.
            if (aspectRatio < 0.75f) {
                inWidth = (int) (816.0f / ((float) inHeight) * ((float) inWidth));
                inHeight = (int) 816.0f;
            } else if (aspectRatio > 0.75f) {
                inHeight = (int) (612.0f / ((float) inWidth) * ((float) inHeight));
                inWidth = (int) 612.0f;
            } else {
                inHeight = (int) 816.0f;
                inWidth = (int) 612.0f;
            }
        }
        // The sample size reduces memory for the full decode; the exact target size is then
        // reached by drawing through the scale matrix below.
        options.inSampleSize = calculateSampleSize(options, inWidth, inHeight);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16384];
        try {
            decodedBitmap = BitmapFactory.decodeFile(this.imagePath, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        Bitmap scaledBitmap = null;
        try {
            scaledBitmap = Bitmap.createBitmap(inWidth, inHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // After the second decode, outWidth and outHeight describe the decoded bitmap, so these
        // ratios scale that bitmap to the target size about its centre.
        float ratioX = ((float) inWidth) / ((float) options.outWidth);
        float ratioY = ((float) inHeight) / ((float) options.outHeight);
        float middleX = ((float) inWidth) / 2.0f;
        float middleY = ((float) inHeight) / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);


        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // The bitmap is drawn centred on the target's midpoint, and the matrix scales about that
        // same point, so the result fills the target. FILTER_BITMAP_FLAG smooths the scaled
        // pixels.
        canvas.drawBitmap(decodedBitmap, middleX - ((float) (decodedBitmap.getWidth() / 2)), middleY - ((float) (decodedBitmap.getHeight() / 2)), new Paint(Paint.FILTER_BITMAP_FLAG));


        try {
            ExifInterface exif = new ExifInterface(this.imagePath);
            // The three rotated orientations are turned clockwise by their angle. Any other
            // value leaves the image unrotated. If the EXIF data cannot be
            // read, the scaled bitmap is kept as it is.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90.0f);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180.0f);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270.0f);
            }
            // createBitmap with the rotation matrix returns a new bitmap; for 90 or 270 degrees
            // its width and height are swapped compared with the target box.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);

        } catch (IOException e) {
            e.printStackTrace();
        }


        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(LayoutRes.imagePreviewLayout, null);
        dialog.setView(view);
        ImageView imagePreview = (ImageView) view.findViewById(ResourceIds.previewImageId);
        Button sendButton = (Button) view.findViewById(ResourceIds.sendImageButtonId);
        Button cancelButton = (Button) view.findViewById(ResourceIds.cancelButtonId);
        imagePreview.setImageBitmap(scaledBitmap);
        final AlertDialog previewDialog = dialog.show();
        // The window background is transparent, so only the inflated layout is visible.
        previewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Sending starts prepareImage through sendImage, which encodes and uploads the same file
        // again from imagePath rather than reusing this preview bitmap.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previewDialog.dismiss();
                AksiChatKomplain.this.sendImage();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previewDialog.dismiss();
            }
        });
    }

    /**
     * Sets sessionEnded and disables every input; the status banner is shown only when message is
     * true.
     */
    private void showSessionEnded(boolean message, String text) {
        sessionEnded = true;
        if (message) {
            statusLayout.setVisibility(View.VISIBLE);
            statusText.setText(text);
        }
        sendLayout.setBackground(ContextCompat.getDrawable(this, DrawableRes.sendDisabledBackground));
        messageInput.setEnabled(false);
        attachButton.setEnabled(false);
        sendLayout.setEnabled(false);
    }

    /**
     * Null-checked and reset, so it can be called again safely after the dialog has gone, as
     * uploadImage does after each attempt.
     */
    private void dismissUploadProgress() {
        if (this.uploadProgress != null) {
            this.uploadProgress.dismiss();
            this.uploadProgress = null;
        }
    }

    /**
     * Checks the saved transaction CS first. With none saved, the CS list is reloaded and nothing
     * is sent. "-" or an empty id shows a "chat berakhir" toast and reloads. Any other id builds
     * one ChatMessage per string and queues them all, then clears the presets. An empty or null
     * list does nothing beyond clearing isFirstSend.
     */
    private void sendMessages(ArrayList messages, boolean tutup) {
        this.isFirstSend = false;
        if (messages != null && messages.size() > 0 && this.userSession.getCsTransaksi() == null) {
            loadCsList();
            return;
        }

        if (messages != null && messages.size() > 0 && this.userSession.getCsTransaksi() != null && (this.userSession.getCsTransaksi().equalsIgnoreCase("-") || this.userSession.getCsTransaksi().equalsIgnoreCase(""))) {


            Toast.makeText(this, "chat berakhir", Toast.LENGTH_SHORT).show();
            loadCsList();
            return;
        }

        if (messages != null && messages.size() > 0 && this.userSession.getCsTransaksi() != null && !this.userSession.getCsTransaksi().equalsIgnoreCase("-") && !this.userSession.getCsTransaksi().equalsIgnoreCase("")) {
            String toCs = this.userSession.getCsTransaksi();
            String tutupStatus = "";
            // A closing message carries "Æ" in tutup, which is the value handleChatStatus and
            // isLastMessageEnded treat as an ended session.
            if (tutup) {
                tutupStatus = "Æ";
            }
            new StringBuilder().append(toCs).append("*");
            ArrayList pendingChats = new ArrayList();
            if (messages.size() > 0) {
                for (int i = 0; i < messages.size(); i++) {
                    new StringBuilder().append(AksiChatKomplain.sessionId).append("*");
                    new StringBuilder().append(this.topic).append("*");
                    new StringBuilder().append(this.subtopic).append("*");

                    // The index suffix keeps ids distinct within one call: two messages sent in
                    // the same second by account "ABC" get "ABC-" plus the timestamp followed by 0
                    // and by 1.
                    String messageId = this.userSession.getAcUpper() + "-" + DateUtils.formatCompactDateTimeSeconds() + i;

                    ChatMessage chatMessage = new ChatMessage();


                    chatMessage.setTopik(this.topic);
                    chatMessage.setSubtopik(this.subtopic);
                    chatMessage.setMsgid(messageId);
                    chatMessage.setSessiID(sessionId);
                    chatMessage.setBody((String) messages.get(i));
                    chatMessage.setReceiver(toCs);
                    chatMessage.setDate(DateUtils.formatDateSpaced());
                    chatMessage.setTime(DateUtils.formatClockTime());
                    chatMessage.setTag("ups");
                    chatMessage.setMine(true);
                    chatMessage.setSender(this.userSession.getAcUpper());
                    chatMessage.setSenderName(this.userSession.getAcUpper());
                    chatMessage.setTutup(tutupStatus);
                    chatMessage.setApp("Android");
                    chatMessage.setVersi("4.9.5");
                    chatMessage.setKategori(this.category);
                    chatMessage.setFcm(this.userSession.getIdFcm());
                    // The chat type tells the receiving side whether the message belongs to a live
                    // or a pending chat, taken from isLiveChat at send time.
                    chatMessage.setTipeChat(this.isLiveChat ? "liveChat" : "pendingChat");

                    pendingChats.add(chatMessage);

                }
                new StringBuilder().append(pendingChats.size()).append("*");
                this.queueMessages(pendingChats);

                if (this.presetMessages != null && this.presetMessages.size() > 0) {
                    this.presetMessages.clear();
                }
            }
        }
    }

    /**
     * Builds a body-less ChatMessage with the current session, topic and category and sends it as
     * a typing or typing-stopped notice to the saved transaction CS. CS ids containing "bot" get
     * no notices. Any jenis other than "sendtyping" is sent as a stop.
     */
    private void sendTypingState(String jenis) {
        String kategori;

        kategori = this.category;


        String toCs = this.userSession.getCsTransaksi();
        String messageId = this.userSession.getAcUpper() + "-" + DateUtils.formatCompactDateTimeSeconds();


        ChatMessage typingMessage = new ChatMessage();

        typingMessage.setTopik(this.topic);
        typingMessage.setSubtopik(this.subtopic);
        typingMessage.setMsgid(messageId);
        typingMessage.setSessiID(sessionId);
        typingMessage.setReceiver(toCs);
        typingMessage.setDate(DateUtils.formatDateSpaced());
        typingMessage.setTime(DateUtils.formatClockTime());
        typingMessage.setTag("");
        typingMessage.setSender(this.userSession.getAcUpper());
        typingMessage.setSenderName(this.userSession.getAcUpper());
        typingMessage.setTutup("");
        typingMessage.setApp("Android");
        typingMessage.setVersi("4.9.5");
        typingMessage.setKategori(kategori);
        typingMessage.setFcm(this.userSession.getIdFcm());

        String jsonBody = gson.toJson(typingMessage);

        new StringBuilder().append(jsonBody).append("->json_body");


        if (!this.userSession.getCsTransaksi().contains("bot")) {
            if (jenis.equalsIgnoreCase("sendtyping")) {
                xmppClient.sendTyping(this.userSession.getCsTransaksi(), jsonBody);
            } else {
                xmppClient.sendTypingStop(this.userSession.getCsTransaksi(), jsonBody);
            }
        }


    }


    /**
     * Posts the finish action for the session, then acts on the reply. rc "00" sets the pending
     * refresh flag and: "newChat" clears both CS ids and closes, "rate" clears them, deletes the
     * session rows and opens the rating link, "lainkali" just closes, and "cs_offline" shows a
     * non-cancelable offline dialog. Any other rc shows rd in an InfoDialog, and an unreadable
     * reply shows the request-failed message.
     */
    private void submitSessionAction(final String sessiID, final ChatMessage chatItem, final String aksi) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                new StringBuilder().append("GAS").append(aksi);
            }

            @Override
            protected String doInBackground(String... parm) {
                HashMap params = new HashMap();
                params.put("a", AksiChatKomplain.this.userSession.getAcUpper());
                params.put("sessiID", sessiID);
                params.put("aksi", AppConstants.layanan_pelanggan_v1_finish);
                return new ApiClient2().request(params, AksiChatKomplain.this);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Dialog dialog;
                Uri rateUri;
                Intent i;
                // The rating dialog is cancelled before the reply is examined, so it closes even
                // when the server reports an error.
                if (AksiChatKomplain.this.rateAlertDialog != null) {
                    AksiChatKomplain.this.rateAlertDialog.cancel();
                }
                try {
                    JSONObject json = new JSONObject(result);
                    String rc = json.getString("rc");
                    String rd = json.getString("rd");
                    if (rc.equalsIgnoreCase("00")) {
                        AksiChatKomplain.this.sessionManager.createrefresh_pending_chat("1");

                        if (aksi.equalsIgnoreCase("newChat")) {
                            new StringBuilder().append("newChat").append(aksi);
                            try {
                                AksiChatKomplain.this.userSession.setSesiCsDeposit(null);
                                AksiChatKomplain.this.userSession.setSesiCsTransaksi(null);

                                AksiChatKomplain.this.finish();

                            } catch (Exception e) {
                                new StringBuilder().append("Exception").append(e);
                            }
                        } else if (aksi.equalsIgnoreCase("rate")) {


                            // Uses the static sessionId rather than the sessiID parameter; every
                            // call site in this class passes sessionId, so both hold the same
                            // value.
                            String detailPesan = "com.jalravo://ratecs?id=" + sessionId;
                            if (chatItem.getSender() != null) {
                                detailPesan += "&cs=" + chatItem.getSender();
                            }


                            AksiChatKomplain.this.userSession.setSesiCsDeposit(null);
                            AksiChatKomplain.this.userSession.setSesiCsTransaksi(null);
                            AksiChatKomplain.this.chatDb.deleteBySession(sessionId);


                            rateUri = Uri.parse(detailPesan);
                            i = new Intent(Intent.ACTION_VIEW, rateUri);
                            startActivity(i);
                            finish();
                        } else if (aksi.equalsIgnoreCase("lainkali")) {
                            finish();
                        } else if (aksi.equalsIgnoreCase("cs_offline")) {
                            sendLayout.setBackground(ContextCompat.getDrawable(AksiChatKomplain.this, DrawableRes.sendDisabledBackground));
                            dialog = new FinishDialog(AksiChatKomplain.this, "CS KAMI SEDANG OFFLINE", "CS Offline");
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCancelable(false);

                            dialog.show();
                        }
                    } else {
                        dialog = new InfoDialog(AksiChatKomplain.this, rd, "Laporan");
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    }
                } catch (Exception e) {
                    dialog = new InfoDialog(AksiChatKomplain.this, AksiChatKomplain.this.getResources().getString(StringRes.requestFailedMessage), "Laporan");
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.show();
                }
            }
        }.execute(new String[0]);
    }

    /**
     * Opens the system picker for images in external storage; the chosen item comes back to
     * onActivityResult under pickImageRequest.
     */
    private void openGallery() {
        startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), pickImageRequest);
    }

    /**
     * Hides the waiting layout and, only when the newest row is a closing message, opens the
     * rating dialog using that message's body as the prompt text.
     */
    private void showRateFromLastMessage() {
        waitingLayout.setVisibility(View.GONE);
        if (isLastMessageEnded()) {
            int lastIndex = this.chatItems.size() - 1;
            ProductItem2 lastMessage = (ProductItem2) this.chatItems.get(lastIndex);
            ChatMessage chatMessage = gson.fromJson(lastMessage.getIsi(), ChatMessage.class);
            String message = chatMessage.getBody();

            showRateDialog(message, chatMessage);
        }
    }


    public void copyToClipboard(String text) {
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text label", text));
    }


    /**
     * Reacts to the tutup value of a message: "Æ" with pakaiBenalu "1" opens the rating dialog;
     * "$" on a live chat marks the session pending, shows the ended banner and switches to the
     * pending view; "&" reports CS offline through submitSessionAction; "Æ" otherwise only hides
     * the ended layout and disables input. The branches are checked in this order, so the first
     * "Æ" case takes precedence. pesanFailedTampil adds the offline state afterwards.
     */
    public void handleChatStatus(final String tutupstatus, final ChatMessage chatItem,boolean pesanFailedTampil,
                                 String pakaiBenalu


    ) {

    if (tutupstatus.equalsIgnoreCase("Æ")&&pakaiBenalu.equalsIgnoreCase("1")) {//Operator Menutup Chat
        showRateFromLastMessage();

    } else if (tutupstatus.equalsIgnoreCase("$") && AksiChatKomplain.this.isLiveChat) {//Pindah Pending

        this.chatDb.markPending(chatItem.getSessiID());
        showSessionEnded(true, "Chat di pindah ke pending");
        switchToPending(tutupstatus);
    } else if (tutupstatus.equalsIgnoreCase("&")) {
        submitSessionAction(sessionId, chatItem, "cs_offline");
    } else if (tutupstatus.equalsIgnoreCase("Æ")) {
        AksiChatKomplain.this.endedLayout.setVisibility(View.GONE);
        sendLayout.setBackground(ContextCompat.getDrawable(this, DrawableRes.sendDisabledBackground));
        messageInput.setEnabled(false);
        sendLayout.setEnabled(false);
        attachButton.setEnabled(false);
    }

    if(pesanFailedTampil) {
        showOfflineState();
    }
}

/**
 * Shows the CS name in the typing bar and hides it 2500 ms after the latest true event; each new
 * event cancels the previous Timer so the countdown restarts. The hide runs through runOnUiThread
 * because TimerTask runs on the Timer's own thread. A false event hides the bar at once.
 */
public void showTypingIndicator(boolean isTyping, String namaCst) {

    try {


        if (isTyping) {
            this.typingLayout.setVisibility(View.VISIBLE);
            this.typingText.setText(namaCst);


            try {

                if (!typingHideScheduled) {
                    typingHideScheduled = true;
                }

                typingTimer.cancel();
            typingTimer = new Timer();
            typingTimer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            typingHideScheduled = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideTypingIndicator();
                                }
                            });
                        }
                    },
                    2500
            );


            }  catch (Exception e) {
                    new StringBuilder().append(e).append("!");
                    hideTypingIndicator();
            }



        } else {
            hideTypingIndicator();
        }

    } catch (Exception e) {
        new StringBuilder().append(e).append("!2");
        hideTypingIndicator();
    }
}

    /**
     * True from the moment the typing bar is shown until its scheduled hide task starts.
     */
    boolean typingHideScheduled =false;

    /**
     * Guards against a null layout and swallows exceptions, because it is also called from error
     * paths and from the Timer callback.
     */
    public void hideTypingIndicator() {
            try {
                if (this.typingLayout != null) {
                    this.typingLayout.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                new StringBuilder().append(ex).append("!2");
            }
    }

/**
 * Repeats the "$" and live-chat test from handleChatStatus, so calling it with any other status or
 * on a pending chat changes nothing.
 */
public void switchToPending(String tutupstatus) {
    if (tutupstatus.equalsIgnoreCase("$") && AksiChatKomplain.this.isLiveChat) {//Pindah Pending
        pendingLayout.setVisibility(View.VISIBLE);
        sendLayout.setVisibility(View.GONE);
        liveLayout.setVisibility(View.GONE);
    }
}

/**
 * False for an empty list; otherwise true only when the newest row's tutup is "Æ" in any letter
 * case. loadCsList and showRateFromLastMessage use it to decide whether the session has ended.
 */
public boolean isLastMessageEnded() {
    boolean canRating = false;
    if (this.chatItems != null && this.chatItems.size() > 0) {
        int lastIndex = this.chatItems.size() - 1;
        ProductItem2 lastMessage = (ProductItem2) this.chatItems.get(lastIndex);
        if (gson.fromJson(lastMessage.getIsi(), ChatMessage.class).getTutup().equalsIgnoreCase("Æ")) {
            canRating = true;
        }
    }
    return canRating;
}

/**
 * Below Android 13 the legacy storage permission is requested with code 1; from Android 13 on
 * READ_MEDIA_IMAGES is requested with code 2. While the permission is missing the method returns
 * after the request without opening the gallery, so the user has to tap the attach button again
 * after granting.
 */
public void pickImage() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1);
            return;
        }
    } else if (ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES") != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_MEDIA_IMAGES"}, 2);
        return;
    }
    openGallery();
 }

/**
 * Does nothing without a picked path; otherwise closes any leftover progress dialog before
 * prepareImage opens a new one.
 */
public void sendImage() {
        if (this.imagePath != null && !this.imagePath.isEmpty()) {
        dismissUploadProgress();
        prepareImage();
        }
 }

// Scales the selected image, stores it as Base64 and starts the upload.
public void prepareImage() {
    // Same fitting, sampling and rotation as showImagePreview, done in the background; here
    // inJustDecodeBounds is set first, so the first decode only reads the dimensions. The JPEG at
    // quality 100 is stored Base64-encoded in imageBase64, and onPostExecute then shows the
    // progress dialog and starts uploadImage, which reads that field.
    new AsyncTask<Void, Void, String>() {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Bitmap decodedBitmap = BitmapFactory.decodeFile(AksiChatKomplain.this.imagePath, options);
            int inHeight = options.outHeight;
            int inWidth = options.outWidth;
            float aspectRatio = inWidth / inHeight;
            if (((float) inHeight) > 816.0f || ((float) inWidth) > 612.0f) {
                if (aspectRatio < 0.75f) {
                    inWidth = (int) (816.0f / ((float) inHeight) * ((float) inWidth));
                    inHeight = (int) 816.0f;
                } else if (aspectRatio > 0.75f) {
                    inHeight = (int) (612.0f / ((float) inWidth) * ((float) inHeight));
                    inWidth = (int) 612.0f;
                } else {
                    inHeight = (int) 816.0f;
                    inWidth = (int) 612.0f;
                }
            }
            options.inSampleSize = AksiChatKomplain.this.calculateSampleSize(options, inWidth, inHeight);
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16384];
            try {
                decodedBitmap = BitmapFactory.decodeFile(AksiChatKomplain.this.imagePath, options);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            Bitmap scaledBitmap = null;
            try {
                scaledBitmap = Bitmap.createBitmap(inWidth, inHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            float ratioX = ((float) inWidth) / ((float) options.outWidth);
            float ratioY = ((float) inHeight) / ((float) options.outHeight);
            float middleX = ((float) inWidth) / 2.0f;
            float middleY = ((float) inHeight) / 2.0f;

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(decodedBitmap, middleX - ((float) (decodedBitmap.getWidth() / 2)), middleY - ((float) (decodedBitmap.getHeight() / 2)), new Paint(Paint.FILTER_BITMAP_FLAG));

            try {
                ExifInterface exif = new ExifInterface(AksiChatKomplain.this.imagePath);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                Matrix matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90.0f);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180.0f);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270.0f);
                }
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            } catch (IOException e) {
                e.printStackTrace();
            }

            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] bytes = stream.toByteArray();
            // Base64.DEFAULT output contains line breaks, and it is sent to ImageUploader as is.
            AksiChatKomplain.this.imageBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            AksiChatKomplain.this.uploadProgress = new ProgressDialog(AksiChatKomplain.this);
            AksiChatKomplain.this.uploadProgress.setCancelable(false);
            AksiChatKomplain.this.uploadProgress.setMessage("Mengupload file");
            AksiChatKomplain.this.uploadProgress.show();
            AksiChatKomplain.this.uploadImage();
        }
    }.execute(new Void[]{null, null, null});
}

/**
 * Cancels pollTimer, removes all five receiver registrations at once and dismisses dialogs that
 * would otherwise outlive the window. Disabling automatic reconnection is wrapped in a try so a
 * failure there does not stop the remaining cleanup.
 */
@Override
public void onDestroy() {

    super.onDestroy();
    if (this.pollTimer != null) {
        this.pollTimer.cancel();
    }
    LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);

    try {
        if (this.reconnectionManager != null) {
            this.reconnectionManager.disableAutomaticReconnection();
        }
    } catch (Exception ex) {

    }

    if (this.backConfirmDialog != null) {
        this.backConfirmDialog.dismiss();
    }
    if (this.sessionDialog != null) {
        this.sessionDialog.dismiss();
    }
}

/**
 * Starts from the smaller of the two rounded size ratios, then increases it until the sampled
 * pixel count is at most twice the target area. For 1600 by 1200 into 612 by 459 both ratios round
 * to 3; 1,920,000 / 9 = 213,333 is below 612*459*2 = 561,816, so 3 is returned. Images already
 * within the target start from 1.
 */
public int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;


        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round(((float) height) / ((float) reqHeight));
            int widthRatio = Math.round(((float) width) / ((float) reqWidth));
            if (heightRatio >= widthRatio) {
                heightRatio = widthRatio;
            }
            inSampleSize = heightRatio;
        }

        // Without this loop a rounded-down ratio could leave the decoded image much larger than
        // needed; the loop stops as soon as the pixel count is at most twice the target area.
        float totalPixels = width * height;
        float totalReqPixels = (reqWidth * reqHeight) * 2;
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixels) {
            inSampleSize++;
        }


        return inSampleSize;
}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
        // The path comes from the "_data" column and the name from
        // "_display_name". Without a cursor, the URI path and a timestamp name are used, and the
        // URI is shown in a toast.
        if (requestCode == pickImageRequest && resultCode == RESULT_OK && data != null) {
        Uri uri = data.getData();
        String[] selectedColumn = new String[]{"_data", "_display_name"};
        Cursor cursor = getContentResolver().query(uri, selectedColumn, null, null, null);

        // With a cursor, the preview is shown even when moveToFirst fails, in which case imagePath
        // and imageFileName keep their previous values.
        if (cursor != null) {

        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(selectedColumn[0]);
            int nameIndex = cursor.getColumnIndex(selectedColumn[1]);
            this.imagePath = cursor.getString(columnIndex);
            this.imageFileName = cursor.getString(nameIndex);

        }
        showImagePreview();

        cursor.close();


        } else {
        try {

            imagePath = uri.getPath();
            imageFileName = DateUtils.formatCompactDateTimeSeconds();
            showImagePreview();

        } catch (Exception ex) {
            Toast.makeText(this, uri.toString(), Toast.LENGTH_LONG).show();
        }
        Toast.makeText(this, uri.toString(), Toast.LENGTH_LONG).show();
        }
        }

        } catch (Exception e) {
        Toast.makeText(this, "Please try again" + e.getMessage(), Toast.LENGTH_LONG)
        .show();
        }
}

/**
 * When the newest row is a closing message, back shows ChatFinishDialog for the session instead of
 * leaving; otherwise the normal back behaviour applies. The toolbar up arrow also ends up here
 * through onOptionsItemSelected.
 */
@Override
public void onBackPressed() {
        if (this.chatItems != null && this.chatItems.size() > 0) {
        int i = this.chatItems.size() - 1;
        ProductItem2 chat = (ProductItem2) this.chatItems.get(i);
        ChatMessage chatItem = gson.fromJson(chat.getIsi(), ChatMessage.class);
        if (chatItem.getTutup().equalsIgnoreCase("Æ")) {
        backConfirmDialog = new ChatFinishDialog(this,
        sessionId
        );
        backConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        backConfirmDialog.show();
        return;
        }

        }
        super.onBackPressed();
        }

/**
 * Passes the row's "body" field to onMessageClick; unlike the RecyclerView touch listener it has
 * no rating branch, and parse errors are ignored.
 */
@Override
public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            ProductItem2 item = (ProductItem2) this.chatItems.get(position);
            String messageText = item.getIsi();
            item.getKategori();
            String.valueOf(item.getId());
            item.getStanzaId();
            onMessageClick(new JSONObject(messageText).getString("body"), item);
        } catch (Exception e) {
            new StringBuilder().append(e.getMessage()).append("*");
        }
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
}

/**
 * Only a denied or empty result for request code 1 shows the access-denied toast; neither code
 * reopens the gallery.
 */
@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, "Akses tidak di izinkan", Toast.LENGTH_SHORT).show();
        }
}



/**
 * Dispatches on the broadcast action: new messages, delivery status updates, connection replies,
 * connection or send errors, and CS typing events. Each branch runs on the main thread, so it may
 * touch views directly.
 */
private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {

@Override
public void onReceive(Context context, Intent intent) {

        if (intent.getAction() != null) {

        // Accepts only messages carrying a sessiID equal to the static sessionId. It updates the
        // saved CS, marks the message read, runs the status handling, and appends the row once per
        // msgid, ending the session when tutup is "Æ" or the "tutup" extra is set. A "Œ" message
        // shows an offline dialog and returns before any row is added.
        if (intent.getAction().equalsIgnoreCase(AppConstants.KIRIM_CHAT_REFRSEH_03)) {

            ProductItem2 chatRow;


            String isi = intent.getStringExtra("isi");
            ChatMessage receivedMessage = gson.fromJson(isi, ChatMessage.class);
            String uidSesi = receivedMessage.getSessiID();
            new StringBuilder().append(receivedMessage.getSessiID()).append(" SESI_DEV !!");
            new StringBuilder().append(AksiChatKomplain.sessionId).append(" SESIKU !!");

            new StringBuilder().append(receivedMessage.getTutup()).append("gettutup!!");
            new StringBuilder().append(receivedMessage.getBody()).append("getBody!!");

            if (uidSesi == null) {
                return;
            }

                if (!uidSesi.equalsIgnoreCase(AksiChatKomplain.sessionId)) {
                    return;
                }


                if(!receivedMessage.isMine()) {
                    userSession.setSesiCsTransaksi(receivedMessage.getSender());
                }


                waitingLayout.setVisibility(View.GONE);


                String stanzaID = intent.getStringExtra("stanzaID");
                boolean terkirim = intent.getBooleanExtra("terkirim", false);
                boolean cancel = intent.getBooleanExtra("cancel", false);
                boolean tutup = intent.getBooleanExtra("tutup", false);
                boolean tutupChat = intent.getBooleanExtra("aksirate", false);

                // A missing stanza id becomes "-" so the database call and the row always get a
                // non-null stanza id.
                stanzaID = stanzaID == null ? "-" : stanzaID;


                chatDb.markReadBySessionOrStanza("1", AksiChatKomplain.sessionId, stanzaID);


                chatRow = new ProductItem2();
                chatRow.setStanzaId(stanzaID);
                chatRow.setIsi(isi);

                ChatMessage chatMessage = gson.fromJson(isi, ChatMessage.class);

                String msgid = chatMessage.getMsgid();

                if (!chatMessage.isMine()) {
                    userSession.setSesiCsTransaksi(chatMessage.getSender());
                }


                // Runs before the duplicate check, so a repeated message still triggers its status
                // effects such as the pending switch or the offline action.
                handleChatStatus(chatMessage.getTutup(), chatMessage,false,"0");

                // A closing message forces both flags on, so the row is drawn with the ended
                // banner and sending stays disabled, whatever the extras said.
                if (chatMessage.getTutup().equalsIgnoreCase("Æ")) {
                    sessionManager.createrefresh_pending_chat("1");
                    tutupChat =   true;
                    tutup = true;
                }


                if (chatMessage.getTutup().equalsIgnoreCase("Œ")) {
                    sendLayout.setBackground(ContextCompat.getDrawable(context, DrawableRes.sendDisabledBackground));
                    Dialog offlineDialog = new FinishDialog(AksiChatKomplain.this, chatMessage.getBody(), "CS Offline");
                    offlineDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    offlineDialog.setCancelable(false);
                    offlineDialog.show();
                    return;
                }


                // each message is shown only once
                if (!AksiChatKomplain.this.processedStanzas.contains(msgid)) {


                    AksiChatKomplain.this.processedStanzas.add(msgid);


                    if (tutup) {
                        AksiChatKomplain.this.updateChatMessage(chatRow, terkirim, cancel);

                        // Builds the banner text from the message's own date, with spaces turned
                        // into slashes, and its time.
                        String sesi_chat = "Sesi chat " + chatMessage.getDate().replace(" ", "/") + " " + chatMessage.getTime() + " berakhir";


                        AksiChatKomplain.this.showSessionEnded(true, sesi_chat);
                        AksiChatKomplain.this.sessionEnded = true;
                    } else {

                        if (!chatMessage.isMine) {
                            AksiChatKomplain.this.csNameText.setText(chatMessage.getSenderName());
                        }

                        AksiChatKomplain.this.updateChatMessage(chatRow, terkirim, cancel);
                    }

                }

                // busy is cleared even when the message was a duplicate, and is skipped only by
                // the early returns above.
                AksiChatKomplain.this.busy = false;


                try {
                    // An ended session keeps only the disabled background; otherwise the button is
                    // also re-enabled, which undoes a disable from showOfflineState.
                    if (tutupChat) {
                        sendLayout.setBackground(ContextCompat.getDrawable(context, DrawableRes.sendDisabledBackground));
                    } else {
                        sendLayout.setBackground(ContextCompat.getDrawable(context, DrawableRes.sendEnabledBackground));
                        sendLayout.setEnabled(true);
                    }
                } catch (Exception e) {

                    }



    } else if (intent.getAction().equalsIgnoreCase(AppConstants.UPDATE_CHAT_STATUS_ACTION_01)) {

            // Delivery status update for a sent message: isi is usually empty, so
            // updateChatMessage changes the status of the row with this stanza id; a non-empty isi
            // would instead be appended. No session check is done on this path.
            String isi = intent.getStringExtra("isi");
            String stanzaID = intent.getStringExtra("stanzaID");
            boolean terkirim = intent.getBooleanExtra("terkirim", false);
            boolean cancel = intent.getBooleanExtra("cancel", false);
            boolean tutup = intent.getBooleanExtra("tutup", false);

            ProductItem2 chatRow = new ProductItem2();
            chatRow.setStanzaId(stanzaID);
            chatRow.setIsi(isi);


            chatDb.markReadBySessionOrStanza(
                    "1",
                    AksiChatKomplain.sessionId,
                    stanzaID
            );
            AksiChatKomplain.this.updateChatMessage(chatRow, terkirim, cancel);

            AksiChatKomplain.this.busy = false;


} else if (intent.getAction().equalsIgnoreCase(AppConstants.KIRIM_RESPON_KONEKSI_XMPP)) {

            // A connection reply only hides the waiting layout and clears busy; queued messages
            // are sent later, when refreshCsDisplay or another send drains the queue.
            waitingLayout.setVisibility(View.GONE);

            AksiChatKomplain.this.busy = false;


        } else if (intent.getAction().equalsIgnoreCase(AppConstants.KIRIM_CHATTRANSAKSI_ACTION)) {



            // Reacts to the "msg" extra. "kirimLagiLangsungChat" reloads the CS list, which ends
            // in refreshCsDisplay draining the queue when a CS is found. "not-autorized" replaces
            // the task with an error screen for code 401. With messages still queued,
            // "gagalcoyChat" does the same for code 128; with an empty queue that value is
            // ignored.
            waitingLayout.setVisibility(View.GONE);

            if (intent.getStringExtra("msg") != null) {

                if (AksiChatKomplain.this.pendingMessages != null && AksiChatKomplain.this.pendingMessages.size() > 0) {
                    String msg = intent.getStringExtra("msg");
                    if (msg != null) {
                        if (msg.equalsIgnoreCase("kirimLagiLangsungChat")) {

                            loadCsList();

                        } else if (msg.equalsIgnoreCase("not-autorized")) {

                            busy = true;
                            Intent i = new Intent(context, MessageReceivedActivityError.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            i.putExtra("pesan", "Silakan logout dan login kembali\nError code : 401");
                            startActivity(i);
                            finish();


                        } else if (msg.equalsIgnoreCase("gagalcoyChat")) {

                            busy = true;

                            Intent i = new Intent(context, MessageReceivedActivityError.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            i.putExtra("pesan", "Aplikasi tidak terhubung dengan server. Silakan gunakan mode sms atau reconnecting \nError code : 128");
                            startActivity(i);
                            finish();


                        }
                    }
                } else {

                    String msg = intent.getStringExtra("msg");


                    waitingLayout.setVisibility(View.GONE);

                    if (msg != null) {
                        if (msg.equalsIgnoreCase("kirimLagiLangsungChat")) {

                            loadCsList();

                        } else if (msg.equalsIgnoreCase("not-autorized")) {

                            busy = true;
                            Intent i = new Intent(context, MessageReceivedActivityError.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            i.putExtra("pesan", "Silakan logout dan login kembali\nError code : 401");
                            startActivity(i);
                            finish();


                        }
                    }


                }

            }

        } else if (intent.getAction().equalsIgnoreCase(AppConstants.KIRIM_IS_TYPING)) {

            // The typing JSON carries "sessiID", "isTyping" and "text", where text is the CS name
            // shown in the bar. A parse failure leaves the defaults, and the event is acted on
            // only when its session equals the static sessionId.
            String isi = intent.getStringExtra("isi");
            new StringBuilder().append(isi).append("!isi");

            boolean isTyping = false;
            String namaCST = "";
            String uidSesi = "";

            try {
                JSONObject typingJson = new JSONObject(isi);
                uidSesi = JsonHelper.getJsonString("sessiID", typingJson);
                isTyping = JsonHelper.getJsonBoolean("isTyping", typingJson);
                namaCST = JsonHelper.getJsonString("text", typingJson);
            } catch (Exception ex) {
                new StringBuilder().append(ex).append("!");
            }


            if(!uidSesi.equalsIgnoreCase(AksiChatKomplain.sessionId)){
                return;
            }


            showTypingIndicator(isTyping,namaCST);


        }


    }


    }
    };
}
