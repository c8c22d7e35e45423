/*
 * Computes short hashes of this app's own signing certificates. getSignatureHashes asks
 * PackageManager for the certificates of the wrapped context's package, and hashSignature turns
 * each one, joined with the package name, into an 11-character Base64 string. A hash that cannot
 * be computed is skipped, and a failed package lookup gives back an empty list.
 */
package com.jalravo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Extends ContextWrapper so that getPackageName and getPackageManager come from the wrapped
 * context.
 */
public class SignatureHelper extends ContextWrapper {

    public SignatureHelper(Context base) {
        super(base);
    }

    // Given a package name and a single signing certificate's char string, return the app hash
    private static String hashSignature(String packageName, String signature) {
        // The package name and certificate string are joined by one space before hashing, so both
        // must match to get the same hash.
        String appSignature = packageName + " " + signature;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                messageDigest.update(appSignature.getBytes(StandardCharsets.UTF_8));
            }

            byte[] digest = messageDigest.digest();

            // trim to 9 bytes.
            digest = Arrays.copyOfRange(digest, 0, 9);

            // Nine bytes are 72 bits, which Base64 encodes as exactly 12 characters with no
            // padding; substring keeps the first 11.
            return (Base64.encodeToString(digest, Base64.NO_PADDING | Base64.NO_WRAP).substring(0, 11));
        } catch (NoSuchAlgorithmException e) {
        }
        // Reached only when SHA-256 is unavailable; getSignatureHashes skips the null result.
        return null;
    }

    // get app hash code
    @SuppressLint("PackageManagerGetSignatures")
    public ArrayList getSignatureHashes() {
        ArrayList signatureHashes = new ArrayList();
        try {
            String packageName = getPackageName();
            PackageManager packageManager = getPackageManager();
            Signature[] signatures = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                String hash = hashSignature(packageName, signature.toCharsString());

                if (hash != null) {
                    // Formatting with "%s" yields the hash string unchanged.
                    signatureHashes.add(String.format("%s", hash));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // return whatever is available.
        }
        // A raw list whose elements are Strings; it is empty when the package lookup fails.
        return signatureHashes;
    }
}
