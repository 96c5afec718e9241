/*
 * Groups integer option codes and privilege action names for session code. Each nested annotation
 * has SOURCE retention, so it is dropped at compile time and only marks in source which group a
 * value should come from.
 */
package com.galsario.remote.session;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface SessionConstants {

    interface OptionCodes {
        int OPTION_0 = 0;
        int OPTION_1 = 1;
        int OPTION_2 = 2;
        int OPTION_3 = 3;
        int OPTION_4 = 4;
        int OPTION_5 = 5;
        int OPTION_6 = 6;
        int OPTION_7 = 7;
        int OPTION_8 = 8;

        @Retention(RetentionPolicy.SOURCE)
        @interface OptionCodesDef {
        }
    }

    /**
     * Several groups below reuse the values 0 and 1, so an int alone does not show which group it
     * came from.
     */
    interface TwoOptions {
        int OPTION_0 = 0;
        int OPTION_1 = 1;

        @Retention(RetentionPolicy.SOURCE)
        @interface TwoOptionsDef {
        }
    }

    interface FourOptions {
        int OPTION_0 = 0;
        int OPTION_1 = 1;
        int OPTION_2 = 2;
        int OPTION_3 = 3;

        @Retention(RetentionPolicy.SOURCE)
        @interface FourOptionsDef {
        }
    }

    interface PairOptions {
        int OPTION_0 = 0;
        int OPTION_1 = 1;

        @Retention(RetentionPolicy.SOURCE)
        @interface PairOptionsDef {
        }
    }

    interface BinaryOptions {
        int OPTION_0 = 0;
        int OPTION_1 = 1;

        @Retention(RetentionPolicy.SOURCE)
        @interface BinaryOptionsDef {
        }
    }

    /**
     * String action names; compare them with equals rather than ==, since strings built at run
     * time are separate objects.
     */
    interface PrivilegeActions {
        String UPDATE_PRIVILEGE = "updatePrivilege";
        String UPDATE_AUTO_LOGIN = "updateAutoLogin";
        String REBOOT = "reboot";
        String SWITCH_USER = "switchUser";
        String ELEVATE_PRIVILEGE = "elevatePrivilege";

        @Retention(RetentionPolicy.SOURCE)
        @interface PrivilegeActionsDef {
        }
    }
}
