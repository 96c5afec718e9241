/*
 * Builds one ACTION_SEND e-mail intent and launches it through a system chooser. Composer gathers
 * the values, and build hands it to the private constructor, which copies them into the intent
 * once, so setter calls made after build do not change that sender.
 */
package com.galsario.utils.mail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands an e-mail to the mail app the user picks: recipient, subject, body and an optional
 * attachment shared through a FileProvider.
 */
public class MailSender {
    private final Activity activity;
    private final Intent intent;
    private final String chooserTitle;

    private MailSender(Composer composer) {
        activity = composer.activity;
        chooserTitle = composer.chooserTitle;
        intent = new Intent(Intent.ACTION_SEND);
        // The chooser lists only apps that accept this MIME type.
        intent.setType("message/rfc822");
        // EXTRA_EMAIL takes an array of addresses and is left out when no recipient is set; a null
        // subject or body is still put, as a null extra.
        if (composer.recipient != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{composer.recipient});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, composer.subject);
        intent.putExtra(Intent.EXTRA_TEXT, composer.body);
        if (composer.attachment != null) {
            intent.putExtra(Intent.EXTRA_STREAM, composer.attachment);
            // A FileProvider content URI is unreadable by other apps until this flag grants read
            // access along with the intent.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * Throws ActivityNotFoundException when no app can send it.
     */
    public void send() {
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    public static class Composer {
        private final Activity activity;
        private String recipient;
        private String subject;
        private String body;
        private String chooserTitle;
        private Uri attachment;

        public Composer(Activity activity) {
            this.activity = activity;
        }

        public Composer setRecipient(String recipient) {
            this.recipient = recipient;
            return this;
        }

        public Composer setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Composer setBody(String body) {
            this.body = body;
            return this;
        }

        public Composer setChooserTitle(String chooserTitle) {
            this.chooserTitle = chooserTitle;
            return this;
        }

        /**
         * The authority names the app's FileProvider; the file must lie under one of its paths.
         */
        public Composer addAttachment(File file, String authority) {
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // configured paths; a second call replaces the first attachment, since only one URI is
            // kept.
            this.attachment = FileProvider.getUriForFile(activity, authority, file);
            return this;
        }

        public MailSender build() {
            return new MailSender(this);
        }
    }
}
