/*
 * Defines a holder for integer gesture mode codes with a listener hook. BaseGestureMode stores the
 * current mode; on a real change it runs onModeApplied before telling the listener, so subclasses
 * react first.
 */
package com.galsario.remote.session;

import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface GestureMode {

    int MODE_0 = 0;
    int MODE_1 = 1;
    int MODE_2 = 2;
    @Deprecated
    int MODE_3 = 3;
    int MODE_4 = 4;
    int MODE_5 = 5;
    int MODE_6 = 6;
    int MODE_7 = 7;

    @Retention(RetentionPolicy.SOURCE)
    @interface GestureModeDef {
    }

    void setMode(int mode);

    void setListener(@Nullable GestureModeListener listener);

    interface GestureModeProvider {
        GestureMode create();
    }

    class BaseGestureMode implements GestureMode {

        /**
         * Starts at MODE_0, so a first setMode(MODE_0) counts as no change and notifies nobody.
         */
        protected int mode = MODE_0;

        @Nullable
        protected GestureModeListener listener;

        private final Logger logger = LoggerFactory.getLogger("ST-Gesture");

        @Override
        public final void setMode(int mode) {
            if (this.mode != mode) {
                this.mode = mode;
                logger.trace("set gesture mode:{}", mode);

                onModeApplied(mode);

                // Read into a local once, so a setListener call between the null check and the
                // callback cannot change which listener is called.
                GestureModeListener listener = this.listener;
                if (listener != null) {
                    listener.onModeChanged(mode);
                }
            }
        }

        protected void onModeApplied(int mode) {

        }

        @Override
        public final void setListener(@Nullable GestureModeListener listener) {
            this.listener = listener;
        }
    }

    interface GestureModeListener {
        void onModeChanged(int mode);
    }
}
