/*
 * Bottom sheet that asks the user to confirm wiping the app's cache directory. The four-argument
 * constructor supplies the host activity and the title, message and action label. onCreateView
 * inflates the layout, and onViewCreated fills it and wires two buttons. The action button runs
 * clearCache on the stored activity, which walks the cache directory through deleteRecursive, then
 * dismisses and shows a toast; the cancel button only dismisses. The static helpers need no dialog
 * instance and can be called on their own.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravo.utils.FontLoader;

import java.io.File;

import app.resources2.LayoutIds;
import app.resources2.ResourceIds;
import app.resources2.StyleIds;

public class CacheClearDialog extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {

    /**
     * Used to clear the cache and to load the title font; it is null when the no-argument
     * constructor was used, and onViewCreated then dismisses the sheet.
     */
    private Activity activity;
    private String title;
    private String message;
    private String buttonLabel;

    public CacheClearDialog(Activity activity, String title, String message, String buttonLabel) {
        this.title = title;
        this.message = message;
        this.activity = activity;
        this.buttonLabel = buttonLabel;
    }

    /**
     * Gives the fragment framework a way to re-create the sheet; every field stays null, so
     * onViewCreated closes such an instance at once.
     */
    public CacheClearDialog() {
        this(null, null, null, null);
    }

    /**
     * Any exception from getting or deleting the directory is printed and swallowed, and the
     * boolean from deleteRecursive is discarded, so the caller gets no signal of failure.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteRecursive(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first delete: each child is removed before its parent, since File.delete fails on a
     * non-empty directory. It returns false at the first child that cannot be deleted, leaving
     * later siblings and the parent in place. For null, or a path that is neither file nor
     * directory (such as one that no longer exists), it returns false. The directory passed in is
     * deleted as well once it is empty.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(fileOrDirectory, children[i]));
                if (!success) {
                    return false;
                }
            }
            return fileOrDirectory.delete();
        } else if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        } else {
            return false;
        }
    }

    @Override
    public int getTheme() {
        return StyleIds.i; // Mengatur Custom Dialog
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The show listener does nothing, so the dialog looks and acts like the base bottom-sheet
        // dialog.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
            }
        });
        return dialog; // Untuk membuat Custom Bottom Sheet
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Dapatkan View dari layout
        return inflater.inflate((LayoutIds.w2), container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // Mendapatkan dan mengatur elemen-elemen dari layout
        super.onViewCreated(view, savedInstanceState);
        // A sheet re-created by the system has no activity or texts, so it is closed.
        if (activity == null) {
            dismiss();
            return;
        }
        TextView titleView = (TextView) view.findViewById(ResourceIds.P5);
        TextView messageView = (TextView) view.findViewById(ResourceIds.Cg);

        titleView.setText(title);
        messageView.setText(message);

        Button actionButton = (Button) view.findViewById(ResourceIds.w6);
        actionButton.setText(buttonLabel);
        Button cancelButton = (Button) view.findViewById(ResourceIds.Wg);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity given at construction is the context, and its getCacheDir is the
                // app's cache directory.
                CacheClearDialog.clearCache(activity);
                dismiss();
                Toast.makeText(getContext(), "Berhasil hapus cache", Toast.LENGTH_LONG).show();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel action, dismiss dialog
                dismiss();
            }
        });

        // Untuk merubah Font (TextView)
        titleView.setTypeface(FontLoader.loadRoboto(activity));
    }
}
