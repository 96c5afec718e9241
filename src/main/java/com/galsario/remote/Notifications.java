/*
 * Static store for the latest verification response and one standalone notification, with queries
 * that pick unexpired notifications by kind. A standalone notification, once set, takes the place
 * of the verification response's list. getNotifications sorts the active list by descending id.
 * For the system kind it returns every unexpired system notice; for the other kind it returns at
 * most the highest-id user notice plus the one whose id is NOTICE_ID. Expiry compares the current
 * time with the notice's until time read as GMT, and an unreadable time never expires.
 */
package com.galsario.remote;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.galsario.fulong.json.FulongNotificationJson;
import com.galsario.fulong.json.FulongVerifyJson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Notifications {

    /**
     * A user-kind notice with this id is kept apart from the other user notices and appended after
     * the top one.
     */
    public final static int NOTICE_ID = 33_60;
    private static final Logger log = LoggerFactory.getLogger("ST-Remote");
    private static FulongVerifyJson verifyJson = null;
    private static FulongNotificationJson notificationJson = null;

    public static void clear() {
        verifyJson = null;
        notificationJson = null;
    }

    /**
     * Returns a one-element list for the standalone notice, otherwise the verification list, or
     * null when there is neither.
     */
    static public List<FulongNotificationJson> getActiveNotifications() {
        if (notificationJson != null) {
            return Arrays.asList(notificationJson);
        } else if (verifyJson != null && verifyJson.getNotifications() != null) {
            return verifyJson.getNotifications();
        }
        return null;
    }

    static public List<FulongNotificationJson> getNotifications(boolean isSystem) {
        // Returns null rather than an empty list when no unexpired notice of the requested kind
        // exists.
        if (!hasNotificationOfKind(isSystem)) {
            return null;
        }

        List<FulongNotificationJson> notificationList = getActiveNotifications();

        if (notificationList == null || notificationList.size() == 0) {
            return null;
        }

        // Sorts the list it received in place, highest id first.
        Collections.sort(notificationList, new NotificationIdComparator());

        List<FulongNotificationJson> returnList = new ArrayList<>();

        if (isSystem) {
            for (FulongNotificationJson notification : notificationList) {
                if (notification != null && !isExpired(notification)) {
                    if (notification.getKind().equals("system")) {
                        returnList.add(notification);
                    }
                }
            }
        } else {
            List<FulongNotificationJson> userList = new ArrayList<>();
            FulongNotificationJson daysExpiredNotice = null;
            for (FulongNotificationJson notification : notificationList) {
                if (notification != null && !isExpired(notification)) {
                    if (!notification.getKind().equals("system")) {
                        if (notification.getId() == NOTICE_ID) {
                            daysExpiredNotice = notification;
                        } else {
                            userList.add(notification);
                        }
                    }
                }
            }
            // After the sort the first entry has the highest id; for user notices with ids 5, 7,
            // 12 and 3360 the result is 12 followed by 3360.
            if (userList.size() > 0) {
                returnList.add(userList.get(0));
            }
            if (daysExpiredNotice != null) {
                returnList.add(daysExpiredNotice);
            }
        }
        return returnList;
    }

    static public FulongVerifyJson getVerifyJson() {
        return verifyJson;
    }

    static public boolean isExpired(@NonNull FulongNotificationJson notification) {
        String until = notification.getUntil();
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // callers; the until text must match this pattern and is read in GMT.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT-0"));
        Date currentTime = new Date();
        Date untilTime = null;
        try {
            // Any failure here leaves untilTime null, which isAfter treats as not expired.
            untilTime = dateFormat.parse(until);
        } catch (ParseException e) {
            log.error("ParseException:\n", e);
        } catch (Exception e) {
            log.error("Exception:\n", e);
        }
        return isAfter(currentTime, untilTime);
    }

    @VisibleForTesting
    static public boolean isAfter(Date current, Date until) {
        if (current == null || until == null)
            return false;
        return (current.compareTo(until) > 0);
    }

    static public boolean hasActiveNotification() {
        List<FulongNotificationJson> notificationList = getActiveNotifications();
        if (notificationList != null) {
            for (FulongNotificationJson notification : notificationList) {
                if (notification != null && !isExpired(notification)) {
                    return true;
                }
            }
        }
        return false;
    }

    static public boolean hasNotificationOfKind(boolean isSystem) {
        List<FulongNotificationJson> notificationList = getActiveNotifications();
        if (notificationList != null) {
            for (FulongNotificationJson notification : notificationList) {
                if (notification != null && !isExpired(notification)) {
                    // Matches a kind equal to "system" when isSystem is true, and any other kind
                    // when it is false.
                    if (isSystem == notification.getKind().equals("system")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Ignores expiry, so an expired standalone notice still counts.
     */
    static public boolean hasNotifications() {
        if (notificationJson != null) {
            return true;
        } else {
            return (verifyJson != null && verifyJson.getNotifications() != null && verifyJson.getNotifications().size() > 0);
        }
    }

    /**
     * Returns false without a verification response or backend info; otherwise it returns what
     * hasCapability gives for the number in the method name, as the two methods below do.
     */
    static public boolean isSrcCapability14() {
        if (verifyJson != null && verifyJson.getBackendInfo() != null)
            return verifyJson.getBackendInfo().getSrcCapability().hasCapability(14);
        else
            return false;
    }

    static public boolean isSrcCapability16() {
        if (verifyJson != null && verifyJson.getBackendInfo() != null)
            return verifyJson.getBackendInfo().getSrcCapability().hasCapability(16);
        else
            return false;
    }

    static public boolean isSrcCapability27() {
        if (verifyJson != null && verifyJson.getBackendInfo() != null)
            return verifyJson.getBackendInfo().getSrcCapability().hasCapability(27);
        else
            return false;
    }

    static public void clearVerifyJson() {
        verifyJson = null;
    }

    /**
     * A null argument is ignored, so only clear removes a standalone notice.
     */
    public static void setNotificationJson(FulongNotificationJson json) {
        if (json == null) return;

        notificationJson = json;
    }

    public static void setVerifyJson(FulongVerifyJson json) {
        verifyJson = json;
    }

    // Sorts by id, highest first
    public static class NotificationIdComparator implements Comparator<FulongNotificationJson> {
        @Override
        public int compare(FulongNotificationJson n1, FulongNotificationJson n2) {
            int id1 = n1.getId();
            int id2 = n2.getId();

            if (id2 < id1)
                return -1;
            if (id2 > id1)
                return 1;
            else
                return 0;
        }
    }
}
