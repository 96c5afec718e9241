/*
 * Copies the user's stored session preferences into the client service's session manager. Each
 * timeout is kept as a string preference, parsed to an int and passed under its own option, and
 * debug builds also pass the network degradation switch as 1 or 0. Every parse sits in its own try
 * block, so one bad value skips only that option and the rest are still applied.
 */
package app.session;

import android.content.Context;

import com.galsario.remote.rmm.RmmApp;
import com.galsario.remote.rmm.preference.RmmPreferences;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.utils.AppConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionSettingsApplier {
    private static final Logger logger = LoggerFactory.getLogger("ST-Session");

    /**
     * Apply settings to the service
     * @param context context used to reach the application
     * @param service service/module need to configure
     */
    public static void applyToService(Context context, ClientServiceApi service) {
        logger.trace("");
        // A null service ends the call after a warning, with nothing applied.
        if (service == null) {
            logger.warn("service NPE");
            return;
        }

        // The context's application must be the RmmApp instance, or this cast throws
        // ClassCastException.
        RmmApp rmmApp = (RmmApp)context.getApplicationContext();
        RmmPreferences preference = rmmApp.getPreferenceManager();

        // Release builds never send the degradation option, whatever the preference holds.
        if (AppConstants.isDebugBuild()) {
            // Feature V (Network Degradation)
            service.setSessionManagerOption(ClientService.BackgroundOption.OPT_ENABLE_NETWORK_DEGRADATION, preference.isNetworkDegradationEnabled() ? 1 : 0);
        }

        // Default Selection / Background Timeout
        String backgroundTimeout = preference.getDefaultSelection();
        try {
            // A stored value of "30" sets 30; a null, empty or non-numeric string makes parseInt
            // throw, which is logged and leaves that option untouched.
            int backgroundTimeoutVal = Integer.parseInt(backgroundTimeout);
            service.setSessionManagerOption(ClientService.BackgroundOption.OPT_BACKGROUND_TIMEOUT, backgroundTimeoutVal);
        } catch (Exception e) {
            logger.error("ParseInt background timeout exception:\n", e);
        }

        // Write Timeout / Background Timeout File Transfer
        String backgroundFileTimeout = preference.getWriteTimeout();
        try {
            int backgroundFileTimeoutVal = Integer.parseInt(backgroundFileTimeout);
            service.setSessionManagerOption(ClientService.BackgroundOption.OPT_BACKGROUND_TIMEOUT_FILE, backgroundFileTimeoutVal);
        } catch (Exception e) {
            logger.error("ParseInt background filetransfer timeout exception:\n", e);
        }

        // Connect Timeout / Background Timeout Off-session Chat
        String backgroundChatTimeout = preference.getConnectTimeout();
        try {
            int backgroundChatTimeoutVal = Integer.parseInt(backgroundChatTimeout);
            service.setSessionManagerOption(ClientService.BackgroundOption.OPT_BACKGROUND_TIMEOUT_CHAT, backgroundChatTimeoutVal);
        } catch (Exception e) {
            logger.error("ParseInt background off-session chat timeout exception:\n", e);
        }

        // Read Timeout / Background Timeout CMPT
        String backgroundCmptTimeout = preference.getReadTimeout();
        try {
            int backgroundCmptTimeoutVal = Integer.parseInt(backgroundCmptTimeout);
            service.setSessionManagerOption(ClientService.BackgroundOption.OPT_BACKGROUND_TIMEOUT_CMPT, backgroundCmptTimeoutVal);
        } catch (Exception e) {
            logger.error("ParseInt background off-session chat timeout exception:\n", e);
        }

    }
}
