/*
 * Composes a feedback email through MailSender with a subject, a body and an optional file
 * attachment, and shows a toast if anything fails. Depending on addContent and addInfo, the body
 * is the caller's text, a device and account summary built by buildDeviceInfo, or both. The
 * application context is cast to RmmApp to get the host name, the recipient and the current
 * account.
 */
package com.galsario.remote;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.galsario.remote.rmm.RmmApp;
import com.galsario.utils.mail.MailSender;

import java.io.File;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import resources.AppResources;

public class SupportMailHelper {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    public static void sendFeedbackEmail(Activity activity, String addContent, boolean addInfo, String subject, File file) {
        try {
            String hostName = ((RmmApp) activity.getApplicationContext()).getHostName();

            // A null or empty subject is replaced by the feedback subject format filled with the
            // host name.
            if (TextUtils.isEmpty(subject)) {
                subject = String.format(activity.getResources().getString(AppResources.StringIds.feedback_subject_format), hostName);
            }
            String content = addContent;

            // Text with addInfo gives the summary, a blank line, then the text. Text without
            // addInfo gives the text alone. Empty or null text gives the summary alone.
            if (!TextUtils.isEmpty(addContent) && addInfo) {
                content = buildDeviceInfo(activity) + "\n\n";
                content = content + addContent;
            } else if (TextUtils.isEmpty(addContent)) {
                content = "";
            }
            if (TextUtils.isEmpty(content)) {
                content = buildDeviceInfo(activity);
            }
            MailSender.Composer composer = new MailSender.Composer(activity)
                    .setRecipient(((RmmApp) activity.getApplicationContext()).getDeviceName())
                    .setBody(content)
                    .setChooserTitle(activity.getString(AppResources.StringIds.feedback_chooser_title))
                    .setSubject(subject);

            // Only an existing regular file is attached, shared through the provider whose
            // authority is the package name plus ".provider".
            if (file != null && file.exists() && file.isFile()) {
                composer.addAttachment(file, activity.getApplicationInfo().packageName + ".provider");
            }
            composer.build().send();
        } catch (Exception e) {
            logger.error("send email Exception\n", e);
            Toast.makeText(activity, AppResources.StringIds.feedback_send_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds four fixed intro lines. Between dashed separators it then adds the account id, app
     * name and version, device, language and country, each through a localized format string.
     */
    private static String buildDeviceInfo(Context context) {
        String info = "";
        info += context.getString(AppResources.StringIds.feedback_body_line_1);
        info += "\n";
        info += context.getString(AppResources.StringIds.feedback_body_line_2);
        info += "\n";
        info += context.getString(AppResources.StringIds.feedback_body_line_3);
        info += "\n\n\n";
        info += context.getString(AppResources.StringIds.feedback_body_line_4);
        info += "\n\n\n";
        info += "----------------------------------------------";
        info += "\n";

        final AccountItem mode = ((RmmApp) context.getApplicationContext()).getMode();

        // Left empty when the app has no current mode or its accountId is null; the catch absorbs
        // the null mode.
        String accId = "";
        try {
            String s = mode.accountId;
            if (s != null) accId = s;
        } catch (Exception ignore) {
        }
        info += String.format(context.getString(AppResources.StringIds.feedback_account_format), accId);
        info += "\n";

        // Kept as a placeholder if the package lookup fails. Otherwise it becomes the host name,
        // then "v" with versionName, then "r" with versionCode.
        String appInfo = "*e.g. Deskview  v*.*.*.*";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            pm.getApplicationInfo(context.getPackageName(), 0);
            appInfo = String.format("%1$s v%2$s r%3$s", ((RmmApp) context.getApplicationContext()).getHostName(), packageInfo.versionName, packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException pme) {
        }
        info += String.format(context.getString(AppResources.StringIds.feedback_version_format), appInfo);
        info += "\n";

        // Manufacturer, model, OS release, product, device and hardware from android.os.Build,
        // joined into one line.
        String mobileInfo = Build.MANUFACTURER + " " + Build.MODEL + "/" + Build.VERSION.RELEASE + " "
                + Build.PRODUCT + " (" + Build.DEVICE + " - " + Build.HARDWARE + ")";
        info += String.format(context.getString(AppResources.StringIds.feedback_device_format), mobileInfo);
        info += "\n";

        info += String.format(context.getString(AppResources.StringIds.feedback_language_format), Locale.getDefault().getLanguage());
        info += "\n";

        // The country comes from the resource configuration locale, while the language uses
        // Locale.getDefault(), so the two can differ.
        String country = context.getResources().getConfiguration().locale.getDisplayCountry();
        info += String.format(context.getString(AppResources.StringIds.feedback_country_format), country);
        info += "\n";
        info += "----------------------------------------------";
        info += "\n";

        return info;
    }
}
