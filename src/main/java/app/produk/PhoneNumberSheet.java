/*
 * Collects a phone number in a bottom sheet. On submit it opens a ProdukBottomSheet with that
 * number, the sheet's title and a request map, then closes itself. The number can be typed or
 * filled from a contact: the contact icon checks READ_CONTACTS and, when it is missing, requests
 * it and shows a rationale dialog; otherwise it starts the system phone picker, and
 * onActivityResult normalizes the picked number into the field. onViewCreated binds the views,
 * creates the session helper that submit reads and wires every click listener, so none of them is
 * ready before it runs.
 */
package app.produk;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.jalravo.utils.UserSessionHelper;

import java.util.HashMap;
import java.util.Objects;

import app.permission.PermissionRationaleDialog;
import app.resources2.LayoutIds;
import app.resources2.ResourceIds;
import app.resources2.StyleIds;

import kotlin.text.StringsKt;

public final class PhoneNumberSheet extends BottomSheetDialogFragment {
    /**
     * Shown in the title view and passed on to ProdukBottomSheet; null when built with the
     * no-argument constructor.
     */
    private final String title;
    private final String description;
    /**
     * Request code for the READ_CONTACTS permission request, fixed at 200 and matched in
     * onRequestPermissionsResult; the contact pick itself uses 666, so the two results cannot be
     * confused.
     */
    private final int contactRequestCode;

    private Gson gson;
    private TextView titleView;
    private TextView descriptionView;
    private EditText phoneField;
    private Button cancelButton;
    private Button submitButton;
    private ImageView contactIcon;
    /**
     * Created in onViewCreated; onSubmitClick reads the AC value from it and falls back to an
     * empty string when the helper or the value is null.
     */
    private UserSessionHelper sessionStore;

    public PhoneNumberSheet(String title, String description) {
        this.title = title;
        this.description = description;
        this.gson = new Gson();
        this.contactRequestCode = 200;
    }

    /**
     * Leaves title and description null.
     */
    public PhoneNumberSheet() {
        this(null, null);
    }

    private final boolean hasContactPermission() {
        FragmentActivity activity = getActivity();
        // Throws when the fragment is not attached to an activity.
        Objects.requireNonNull(activity);
        return ContextCompat.checkSelfPermission(activity, "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED;
    }

    private final void pickContact() {
        try {
            Uri contentUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            Intent pickIntent = new Intent("android.intent.action.PICK", contentUri);
            // 666 is the request code onActivityResult matches; any failure to start the picker,
            // such as no app handling the intent, only shows a toast.
            startActivityForResult(pickIntent, 666);
        } catch (Exception e) {
            Toast toast = Toast.makeText(this.getActivity(), "Ups :(", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Bound to the cancel button by bindViews; onViewCreated later replaces that listener with
     * onCancelClick, which also only dismisses.
     */
    private static final void onCloseClick(PhoneNumberSheet sheet, View view) {
        sheet.dismiss();
    }

    private static final void onCancelClick(PhoneNumberSheet sheet, View view) {
        sheet.dismiss();
    }

    private static final void onSubmitClick(PhoneNumberSheet sheet, View view) {
        EditText editText = sheet.phoneField;
        String phoneNumber = String.valueOf(editText != null ? editText.getText() : null);

        // Any non-empty text is accepted; no format check is made here, so a typed number goes on
        // exactly as entered.
        if (phoneNumber.length() > 0) {
            // Request parameters for ProdukBottomSheet: a fixed action value, the number under
            // "hp" and the session's AC value under "a".
            HashMap extras = new HashMap<String, String>();
            extras.put("aksi", "list_cuan");
            extras.put("hp", phoneNumber);

            UserSessionHelper helper = sheet.sessionStore;
            String ac = helper != null ? helper.getAcUpper() : null;
            if (ac == null) {
                ac = "";
            }
            extras.put("a", ac);

            EditText input = sheet.phoneField;
            // The number is read from the field a second time, so it matches phoneNumber.
            ProdukBottomSheet produkSheet = new ProdukBottomSheet(String.valueOf(input != null ? input.getText() : null), sheet.title, extras);
            FragmentActivity activity = sheet.getActivity();

            if (activity != null) {
                FragmentManager manager = activity.getSupportFragmentManager();
                if (manager != null) {
                    // The new fragment has not been added yet, so getTag returns null and it is
                    // shown without a tag.
                    String tag = produkSheet.getTag();
                    produkSheet.show(manager, tag);
                }
            }

            // The sheet closes even when no activity was available to show the next one.
            sheet.dismiss();
        } else {
            Toast toast = Toast.makeText(sheet.getContext(), "Isi nomor HP", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    private static final void onContactIconClick(PhoneNumberSheet sheet, View view) {
        // With permission missing, the system request and the rationale dialog both appear and the
        // picker does not open; onRequestPermissionsResult does not start it either, so the icon
        // must be tapped again once permission is granted.
        if (!sheet.hasContactPermission()) {
            sheet.requestContactPermission();
            Context context = sheet.getContext();
            Objects.requireNonNull(context);
            DialogFragment dialog = new PermissionRationaleDialog("Aplikasi ini membutuhkan izin", "Aplikasi membutuhkan akses Kontak supaya mempermudah kamu mengisi data untuk tujuan transaksi", context);
            if (sheet.getFragmentManager() != null) {
                FragmentManager fragmentManager = sheet.getFragmentManager();
                Objects.requireNonNull(fragmentManager);
                dialog.show(fragmentManager, "bottomSheatGlobal");
            }
        } else {
            sheet.pickContact();
        }
    }

    private final void requestContactPermission() {
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_CONTACTS"}, this.contactRequestCode);
    }

    public final void bindViews(View view) {
        titleView = (TextView) view.findViewById(ResourceIds.title);
        this.cancelButton = (Button) view.findViewById(ResourceIds.cancel_button);
        submitButton = (Button) view.findViewById(ResourceIds.next_button);
        phoneField = (EditText) view.findViewById(ResourceIds.destination);
        descriptionView = (TextView) view.findViewById(ResourceIds.sheet_description);
        contactIcon = (ImageView) view.findViewById(ResourceIds.contact_button);

        View cancel = this.cancelButton;
        if (cancel != null) {
            cancel.setOnClickListener((v) -> {
                onCloseClick(PhoneNumberSheet.this, v);
            });
        }
    }

    @Override
    public int getTheme() {
        return StyleIds.BottomSheetTheme;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results of the picker started by pickContact are handled; a cancelled pick is
        // ignored.
        if (requestCode == 666 && resultCode == Activity.RESULT_OK) {
            Objects.requireNonNull(data);
            Uri uri = data.getData();
            Objects.requireNonNull(uri);
            // The picked URI ends with the Phone row id, which is then looked up by _id in the
            // same Phone table.
            String contactId = uri.getLastPathSegment();

            Cursor cursor = null;
            Context ctx = this.getActivity();
            if (ctx != null) {
                ContentResolver resolver = ctx.getContentResolver();
                if (resolver != null) {
                    Uri contentUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    cursor = resolver.query(contentUri, null, "_id=?", new String[]{contactId}, null);
                }
            }

            // Throws when no activity or resolver was available or the query returned null.
            Objects.requireNonNull(cursor);
            // data1 is the Phone table column that holds the number.
            int column = cursor.getColumnIndex("data1");
            if (cursor.moveToFirst()) {
                String rawNumber = cursor.getString(column);
                // Country prefix and separators are removed in turn: "+62 812-3456-789" becomes "0
                // 812-3456-789", then "0 8123456789", then "08123456789".
                String normalized = StringsKt.replace(rawNumber, "+62", "0", false);

                String cleaned = StringsKt.replace(normalized, "-", "", false);
                cleaned = StringsKt.replace(cleaned, " ", "", false);

                // Strip leading and trailing characters up to and including the space character
                int start = 0;
                int end = cleaned.length() - 1;
                boolean startFound = false;
                // Spaces are already gone, so this only drops control characters such as tabs or
                // newlines at either end; start walks forward until a visible character, then end
                // walks back.
                while (start <= end) {
                    boolean isBlank = cleaned.charAt(!startFound ? start : end) <= ' ';
                    if (!startFound) {
                        if (!isBlank) {
                            startFound = true;
                        } else {
                            start++;
                        }
                    } else {
                        if (!isBlank) {
                            break;
                        }
                        end--;
                    }
                }
                // For an all-blank string start passes end and the result is empty.
                CharSequence trimmed = cleaned.subSequence(start, end + 1);
                String finalNumber = trimmed.toString();

                // Results shorter than four characters leave the field unchanged; a number still
                // starting with 62 and no plus, such as "62812345", becomes "0812345".
                if (finalNumber.length() >= 4) {
                    if (StringsKt.startsWith(finalNumber, "62", false)) {
                        String suffix = finalNumber.substring(2);
                        finalNumber = "0" + suffix;
                    }

                    EditText input = this.phoneField;
                    if (input != null) {
                        input.setText(finalNumber);
                    }
                }
            }
            // Reached whether or not a row was found.
            cursor.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.phone_number_sheet, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // XOR with 1 flips the emptiness flag, so the branch runs only when grantResults has at
        // least one entry, which guards the read of index 0.
        if (requestCode == this.contactRequestCode && ((grantResults.length == 0 ? 1 : 0) ^ 1) != 0) {
            int contactGranted = grantResults[0];
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A sheet re-created by the system has lost its title and description, so it is closed.
        if (savedInstanceState != null) {
            dismiss();
            return;
        }
        this.bindViews(view);

        // Created after binding; only onSubmitClick reads it.
        this.sessionStore = new UserSessionHelper(getContext());

        TextView titleLabel = this.titleView;
        if (titleLabel != null) {
            titleLabel.setText(title);
        }
        TextView descLabel = this.descriptionView;
        if (descLabel != null) {
            descLabel.setText(description);
        }

        View cancel = this.cancelButton;
        if (cancel != null) {
            cancel.setOnClickListener((v) -> {
                onCancelClick(PhoneNumberSheet.this, v);
            });
        }

        View submit = this.submitButton;
        if (submit != null) {
            submit.setOnClickListener((v) -> {
                onSubmitClick(PhoneNumberSheet.this, v);
            });
        }

        View contact = this.contactIcon;
        if (contact != null) {
            contact.setOnClickListener((v) -> {
                onContactIconClick(PhoneNumberSheet.this, v);
            });
        }
    }
}
