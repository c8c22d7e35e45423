/*
 * Collects a rating for a complaint chat session identified by the "id" query parameter of the
 * launching URI. If an id is present, the server's history for that session is fetched first. The
 * history supplies the aspect list shown as chips, and either a description text (status "0") or,
 * for any other status, the returned rate preselected along with a message dialog. Submitting
 * needs a rating (preselected to 4), a chosen aspect, a custom text longer than 3 characters for
 * the "lain-lain" aspect, and a comment that is either empty or at least 50 characters. The
 * activity finishes as soon as the submit task starts, and it ignores the server's reply.
 */
package com.jalravo.layananPelangganChat.rateChat;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.vectordrawable.graphics.drawable.ArgbEvaluator;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.UserSessionHelper;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.MessageDialog3;
import app.network.ApiClient2;
import app.resources2.ColorIds;
import app.resources2.DrawableRes;
import app.resources2.IdsA;
import app.resources2.ResourceIds;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.content.res.ResourcesCompat;

public class RateChatKomplain extends AppCompatActivity {
    /**
     * token comes from getAcUpper; ratingValue holds "1" to "4" once a radio is checked; chatId
     * comes from the URI and is sent as sessiID.
     */
    String token = null, ratingValue = null, chatId = null, csName = null;
    TextView ratingLabel, descriptionText;
    Button submitButton;
    ChipGroup aspectGroup;
    EditText otherAspectInput;
    ProgressDialog progressDialog;
    /**
     * Aspect names in chip order; chip i has view id i, so the id from the chip listener indexes
     * straight into this list.
     */
    ArrayList<String> aspects = new ArrayList<>();
    /**
     * Non-null once blinking has been started; the submit handler starts blinking only while this
     * is null.
     */
    ObjectAnimator blinkAnimator;
    /**
     * Name of the checked chip, or null when none is checked.
     */
    String selectedAspect = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(IdsA.activity_rate_chat_komplain);
        setTitle("Rate Pelayanan");
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without a URI, chatId stays null, so no history is loaded and the aspect list stays
        // empty.
        Uri deepLink = getIntent().getData();
        if (deepLink != null) {
            chatId = deepLink.getQueryParameter("id");
            csName = deepLink.getQueryParameter("cs");
            new StringBuilder().append(chatId).append("*");
            new StringBuilder().append(csName).append("*");
        }
        RelativeLayout charCountLayout = findViewById(ResourceIds.comment_layout);
        RadioGroup ratingGroup = findViewById(ResourceIds.rating_group);
        EditText commentInput = findViewById(ResourceIds.comment_input);
        TextView charCounter = findViewById(ResourceIds.char_counter);
        submitButton = findViewById(ResourceIds.submit_button);
        ratingLabel = findViewById(ResourceIds.rating_label);
        descriptionText = findViewById(ResourceIds.description_text);
        otherAspectInput = findViewById(ResourceIds.other_aspect_input);
        token = new UserSessionHelper(getApplicationContext()).getAcUpper();
        if (chatId != null) loadChatHistory(chatId);
        // Maps each radio to the string value sent to the server and updates the label text and
        // colour; only the four rating ids are handled.
        ratingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ResourceIds.rating_1) {
                    ratingValue = "1";
                    ratingLabel.setTextColor(getResources().getColor(ColorIds.rating_tidak_puas));
                    ratingLabel.setText("Tidak Puas");
                } else if (checkedId == ResourceIds.rating_2) {
                    ratingValue = "2";
                    ratingLabel.setTextColor(getResources().getColor(ColorIds.rating_kurang_puas));
                    ratingLabel.setText("Kurang Puas");
                } else if (checkedId == ResourceIds.rating_3) {
                    ratingValue = "3";
                    ratingLabel.setTextColor(getResources().getColor(ColorIds.rating_puas));
                    ratingLabel.setText("Puas");
                } else if (checkedId == ResourceIds.rating_4) {
                    ratingValue = "4";
                    ratingLabel.setTextColor(getResources().getColor(ColorIds.rating_sangat_puas));
                    ratingLabel.setText("Sangat Puas");
                }
            }
        });
        // Only onTextChanged does work; the counter is measured against 50, the same minimum the
        // submit handler applies to a non-empty comment.
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String inputText = commentInput.getText().toString();
                if (inputText != null) {
                    charCounter.setText(inputText.length() + "/50");
                    // count is the number of characters just inserted, so typing sets the active
                    // background, and a deletion restores the default only while the text is under
                    // 50; for example, deleting from 12 to 11 characters restores the default.
                    if (inputText.length() >= 50 || count != 0) {
                        charCountLayout.setBackground(ResourcesCompat.getDrawable(getResources(), DrawableRes.bg_comment_active, null));
                    } else {
                        charCountLayout.setBackground(ResourcesCompat.getDrawable(getResources(), DrawableRes.bg_comment_default, null));
                    }
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String feedbackText = commentInput.getText().toString();
                // Checks run in order: rating, aspect, custom aspect text, then comment length;
                // the first failure shows its toast and nothing is sent.
                if (ratingValue == null) {
                    showToast("Beri Nilai");
                } else if (selectedAspect != null) {
                    if (selectedAspect.equalsIgnoreCase("lain-lain")) {
                        String customAspect = otherAspectInput.getText().toString();
                        // Needs more than 3 characters, so "abc" is rejected and "abcd" passes;
                        // the custom text is then sent as the aspect in place of "lain-lain".
                        if (customAspect.length() > 3) {
                            // An empty comment is allowed; otherwise it needs 50 or more
                            // characters, so 49 is rejected and 50 is sent.
                            if (feedbackText.length() == 0 || feedbackText.length() >= 50) {
                                submitRating(ratingValue, chatId, feedbackText, customAspect);
                            } else {
                                showToast("Minimal 50 karakter");
                            }
                        } else {
                            showToast("Isi form Lainnya");
                        }
                    } else {
                        if (feedbackText.length() == 0 || feedbackText.length() >= 50) {
                            submitRating(ratingValue, chatId, feedbackText, selectedAspect);
                        } else {
                            showToast("Minimal 50 karakter");
                        }
                    }
                } else {
                    // Blinking starts only on the first failed attempt; later attempts only show
                    // the toast.
                    if (blinkAnimator == null) startBlinking();
                    showToast("Pilih aspek");
                }
            }
        });
        // Checked after the rating listener is attached, so the listener fires and ratingValue
        // starts as "4" with its label.
        RadioButton defaultRatingRadio = findViewById(ResourceIds.rating_4);
        defaultRatingRadio.setChecked(true);
        aspectGroup = findViewById(ResourceIds.aspect_group);
        aspectGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int selectedChipId) {
                // NO_ID means the check was cleared, so the aspect is reset and the custom input
                // is hidden.
                if (selectedChipId == View.NO_ID) {
                    selectedAspect = null;
                    otherAspectInput.setVisibility(View.GONE);
                    return;
                }
                selectedAspect = aspects.get(selectedChipId);
                new StringBuilder().append(selectedAspect).append("*");
                if (selectedAspect.equalsIgnoreCase("lain-lain")) {
                    otherAspectInput.setVisibility(View.VISIBLE);
                } else {
                    otherAspectInput.setVisibility(View.GONE);
                }
                // Stops the blinking once an aspect is picked; the animator built and cancelled
                // after it keeps blinkAnimator non-null, so the submit handler does not call
                // startBlinking again.
                if (blinkAnimator != null) {
                    blinkAnimator.cancel();
                    blinkAnimator = ObjectAnimator.ofInt(aspectGroup, "backgroundColor", new int[]{Color.WHITE, Color.WHITE, Color.WHITE});
                    blinkAnimator.setDuration(60000L);
                    blinkAnimator.setEvaluator(new ArgbEvaluator());
                    blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
                    blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    blinkAnimator.start();
                    blinkAnimator.cancel();
                }
            }
        });
    }

    /**
     * The dialog is shown in onPreExecute on the UI thread and is dismissed in showHistory on
     * every path.
     */
    private void loadChatHistory(String chatIdParam) {
        class LoadChatHistoryTask extends AsyncTask {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(RateChatKomplain.this);
                progressDialog.setMessage("Load data chat");
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                return requestHistory((String[]) objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                showHistory((String) o);
            }

            /**
             * Sends the session id, token and history action; strings[0] is the chatIdParam passed
             * to execute.
             */
            protected String requestHistory(String... strings) {
                HashMap<String, String> params = new HashMap<>();
                params.put("id", strings[0]);
                params.put("a", token);
                params.put("aksi", AppConstants.historiChat);
                return new ApiClient2().request(params, getApplicationContext());
            }

            protected void showHistory(String jsonResponse) {
                super.onPostExecute(jsonResponse);
                try {
                    // All five keys are read before any branch, so a reply missing any one of them
                    // goes to the catch and shows the generic error dialog.
                    JSONObject response = new JSONObject(jsonResponse);
                    String status = response.getString("status");
                    JSONArray aspekArray = response.getJSONArray("aspek");
                    String keterangan = response.getString("keterangan");
                    String keterangan2 = response.getString("keterangan2");
                    String rate = response.getString("rate");
                    // Status "0" only fills the description; any other status checks the returned
                    // rate's radio, which through the rating listener also sets ratingValue and
                    // the label, then shows keterangan2 in a non-cancelable dialog.
                    if (status.equalsIgnoreCase("0")) {
                        descriptionText.setText(keterangan);
                    } else {
                        RadioButton radio1 = findViewById(ResourceIds.rating_1);
                        RadioButton radio2 = findViewById(ResourceIds.rating_2);
                        RadioButton radio3 = findViewById(ResourceIds.rating_3);
                        RadioButton radio4 = findViewById(ResourceIds.rating_4);
                        if (rate.equalsIgnoreCase("1")) {
                            radio1.setChecked(true);
                        } else if (rate.equalsIgnoreCase("2")) {
                            radio2.setChecked(true);
                        } else if (rate.equalsIgnoreCase("3")) {
                            radio3.setChecked(true);
                        } else if (rate.equalsIgnoreCase("4")) {
                            radio4.setChecked(true);
                        }
                        progressDialog.dismiss();
                        MessageDialog3 msgDialog = new MessageDialog3(RateChatKomplain.this, keterangan2, "Rate CS", true);
                        msgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        msgDialog.setCancelable(false);
                        msgDialog.show();
                    }
                    // Runs for every status; each chip's id is its index, so the chip listener can
                    // look its name up in aspects.
                    for (int i = 0; i < aspekArray.length(); i++) {
                        aspects.add(aspekArray.getString(i));
                        Chip chip = new Chip(RateChatKomplain.this);
                        chip.setId(i);
                        chip.setText(aspekArray.getString(i));
                        chip.setCheckable(true);
                        chip.setTextColor(getResources().getColor(ColorIds.chip_text));
                        chip.setChipBackgroundColorResource(ColorIds.chip_background);
                        chip.setCheckedIcon(ResourcesCompat.getDrawable(getResources(), DrawableRes.ic_chip_checked, null));
                        chip.setCloseIconVisible(false);
                        aspectGroup.addView(chip);
                    }
                    progressDialog.dismiss();
                } catch (Exception e) {
                    new StringBuilder().append(e.getMessage()).append("*");
                    // Any parse or view error ends here with a generic message; aspects and chips
                    // added before the failure remain.
                    MessageDialog3 msgDialog = new MessageDialog3(RateChatKomplain.this, "Terjadi kesalahan, coba beberapa saat lagi", "Rate CS", true);
                    msgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    msgDialog.setCancelable(false);
                    msgDialog.show();
                    progressDialog.dismiss();
                }
            }
        }
        new LoadChatHistoryTask().execute(new String[]{chatIdParam});
    }

    /**
     * Called from the submit handler when no aspect is chosen; the chip listener cancels it once
     * one is picked.
     */
    private void startBlinking() {
        // Animates from white to red and back over 1500 ms, reversing forever.
        blinkAnimator = ObjectAnimator.ofInt(aspectGroup, "backgroundColor", new int[]{Color.WHITE, Color.RED, Color.WHITE});
        blinkAnimator.setDuration(1500L);
        blinkAnimator.setEvaluator(new ArgbEvaluator());
        blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
        blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
        blinkAnimator.start();
    }

    /**
     * The arguments reach the background task in the order nilai, sessiID, pesan, aspek.
     */
    private void submitRating(String ratingValue, String chatId, String feedback, String aspect) {
        class SubmitRatingTask extends AsyncTask {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showToast("mengirim rating");
                // The activity finishes before the request is sent; the request still runs in the
                // background and its reply is not shown.
                finish();
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                return sendRating((String[]) objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((String) o);
            }

            protected String sendRating(String... strings) {
                HashMap<String, String> params = new HashMap<>();
                params.put("nilai", strings[0]);
                params.put("sessiID", strings[1]);
                params.put("pesan", strings[2]);
                params.put("aspek", strings[3]);
                params.put("a", token);
                params.put("aksi", AppConstants.rate_complain);
                return new ApiClient2().request(params, getApplicationContext());
            }

            /**
             * The reply goes only to AsyncTask's default handling, so a failed submit gives the
             * user no feedback.
             */
            protected void handleResult(String jsonResponse) {
                super.onPostExecute(jsonResponse);
            }
        }
        new SubmitRatingTask().execute(new String[]{ratingValue, chatId, feedback, aspect});
    }

    /**
     * A long toast centred on the screen, used for validation messages and the sending notice.
     */
    public void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every item except menu_action, including the Up arrow, acts as Back; all items are
        // reported as handled.
        if (menuItem.getItemId() != ResourceIds.menu_action) onBackPressed();
        return true;
    }
}
