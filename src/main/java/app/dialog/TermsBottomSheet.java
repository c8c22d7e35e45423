/*
 * Shows the terms text with two tappable links and a checkbox, and copies every change of that
 * checkbox to a checkbox owned by the caller. The caller passes its context and checkbox to the
 * constructor. onViewCreated closes a sheet that lacks them and then calls bindViews to wire the
 * close icon, agree button, links and checkbox. Link taps go through LinkSpan, which uses the
 * stored context to start the mainTerm screen or a webview_url page.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalravo.pendaftaran.mainTerm;
import com.jalravo.utils.ShareHelper;
import com.jalravo.webview.webview_url;

import kotlin.text.StringsKt;
import app.resources2.IdsA;
import app.resources2.IdsC;
import app.resources2.IdsD;
import app.resources2.ResourceIds;

/**
 * This class holds the implementation of bottomsheet for terms and services
 */

final public class TermsBottomSheet extends BottomSheetDialogFragment {

    /**
     * Matches its label case-insensitively against the two known link texts; a tap on any other
     * label does nothing.
     */
    private static final class LinkSpan extends ClickableSpan {

        private final Context context;

        private String linkText;

        public LinkSpan(String text, Context cntx) {
            super();

            this.linkText = text;
            this.context = cntx;
        }

        public void onClick(View view) {
            if (StringsKt.equals(this.linkText, "Ketentuan Layanan", true)) {
                ShareHelper.shareTextWithContext("Klik Syarat dan Ketentuan", "Syarat dan Ketentuan", "login", this.context);
                Intent termsIntent = new Intent(this.context, mainTerm.class);
                this.context.startActivity(termsIntent);
            }else if (StringsKt.equals(this.linkText, "Kebijakan Privasi", true)) {
                ShareHelper.shareTextWithContext("Klik Kebijakan privasi", "Lihat Kebijakan privasi", "login", this.context);
                Intent privacyIntent = new Intent(this.context, webview_url.class);
                privacyIntent.putExtra("link", "https://sampleapp.example/kebijakan-privasi-2/");
                privacyIntent.putExtra("title", "Kebijakan privasi");
                this.context.startActivity(privacyIntent);
            }
        }

        /**
         * Draws the link red without an underline, in place of the default link styling.
         */
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            ds.setColor(Color.RED);
        }
    }

    /**
     * Holds the view bound from ResourceIds.H1; tapping it closes the sheet.
     */
    private ImageView logoView;
    private CheckBox termsCheckBox;
    private Button agreeButton;
    private Context context;
    private final CheckBox checkBox;

    /**
     * Either argument is null only through the no-argument constructor, and a null checkbox makes
     * onViewCreated dismiss the sheet.
     */
    public TermsBottomSheet(Context context, CheckBox checkBox) {
        super();

        this.checkBox = checkBox;
        this.context = context;
    }

    public TermsBottomSheet() {
        this(null, null);
    }

    /**
     * size must be the builder's length before the append, so the span covers exactly the appended
     * text. With the 51-character opening sentence, "Ketentuan Layanan" occupies 51 to 68 and,
     * after " dan ", "Kebijakan Privasi" occupies 73 to 90. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
     * added at either edge out of the span.
     */
    private void appendLink(SpannableStringBuilder builder, int size, String linkText, String text) {
       builder.append(linkText);
       builder.setSpan(new LinkSpan(text, this.context), size, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Closing and agreeing both only dismiss the sheet; the checkbox is synced by its own
     * listener, not by these buttons.
     */
    private static final void onCloseClick(TermsBottomSheet sheet, View it) {
        sheet.dismiss();

    }

    private static final void onAgreeClick(TermsBottomSheet sheet, View it) {
        sheet.dismiss();
    }

    /**
     * Every change to the sheet's checkbox is copied to the caller's checkbox. After a
     * configuration change the caller shows a new checkbox with the same id, so it is looked up.
     */
    private static final void onTermsCheckedChanged(TermsBottomSheet sheet, CompoundButton buttonView, boolean isChecked) {
        CheckBox shown = sheet.requireActivity().findViewById(sheet.checkBox.getId());
        (shown != null ? shown : sheet.checkBox).setChecked(isChecked);
    }

    public final void bindViews(View view) {
        TextView termsTextView;
        this.logoView = (ImageView)view.findViewById(ResourceIds.H1);
        termsTextView = (TextView)view.findViewById(ResourceIds.of);
        this.termsCheckBox = (CheckBox)view.findViewById(ResourceIds.B1);
        String text = this.getResources().getString(IdsC.a);
        termsTextView.setText(Html.fromHtml(text));

        SpannableStringBuilder sb = new SpannableStringBuilder("");
        sb.append("Dengan masuk atau daftar, kamu sudah setuju dengan ");
        this.appendLink(sb, sb.length(), "Ketentuan Layanan", "Ketentuan Layanan");
        sb.append(" dan ");
        this.appendLink(sb, sb.length(), "Kebijakan Privasi", "Kebijakan Privasi");
        sb.append(" SAMPLEAPP.");
        // LinkMovementMethod makes the TextView pass taps to the ClickableSpans; without it the
        // links render but do nothing.
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        termsTextView.setText(sb);
        this.agreeButton = (Button)view.findViewById(ResourceIds.Wg);

        // findViewById returns null for a view missing from the layout, so each listener is
        // attached only when its view was found.
        View clickTarget = this.logoView;
        if (clickTarget != null) {
            clickTarget.setOnClickListener(v -> onCloseClick(this, v));
        }

        clickTarget = this.agreeButton;
        if (clickTarget != null) {
            clickTarget.setOnClickListener(v -> onAgreeClick(this, v));
        }

        CompoundButton checkView = this.termsCheckBox;
        if (checkView != null) {
            checkView.setOnCheckedChangeListener((buttonView, isChecked) -> onTermsCheckedChanged(this, buttonView, isChecked));
        }
    }

    @Override
    public int getTheme()
    {
        return IdsD.i;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(IdsA.J2, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A sheet re-created by the system has no caller's checkbox, so it is closed.
        if (checkBox == null) {
            dismiss();
            return;
        }
        // Retaining the instance keeps the constructor-supplied context and checkbox across
        // configuration changes; the checkbox's id finds the caller's new one.
        this.setRetainInstance(true);
        this.bindViews(view);
    }

}
