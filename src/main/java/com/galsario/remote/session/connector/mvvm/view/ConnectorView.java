/*
 * Declares the callbacks that ConnectorViewDispatcher calls, each with the non-null ConnectResult
 * of one connector result. The status alone picks onRunning, onCancelled and onSuccess. For other
 * results, the error callbacks are chosen by the result's error code and the suspending callbacks
 * by its reason. A single dispatch calls at most one of these methods.
 */
package com.galsario.remote.session.connector.mvvm.view;

import androidx.annotation.NonNull;

import com.galsario.remote.session.connector.mvvm.model.ConnectResult;

/**
 * Callbacks for connection results, one per status, error code or suspend reason.
 */
public interface ConnectorView {

    /**
     * Runs for a RUNNING status whatever error code or reason the result holds.
     */
    void onRunning(@NonNull ConnectResult result);

    void onCancelled(@NonNull ConnectResult result);

    void onSuccess(@NonNull ConnectResult result);

    /**
     * Receives CODE_AUTH_FAILED_1, while onErrorCode3 receives CODE_AUTH_FAILED_2, so the number
     * in a callback name does not follow the constant's suffix.
     */
    void onErrorCode2(@NonNull ConnectResult result);

    void onErrorCode3(@NonNull ConnectResult result);

    void onErrorCode4(@NonNull ConnectResult result);

    void onErrorCode5(@NonNull ConnectResult result);

    void onErrorCode7(@NonNull ConnectResult result);

    void onErrorCode100(@NonNull ConnectResult result);

    void onErrorCode101(@NonNull ConnectResult result);

    void onErrorCode102(@NonNull ConnectResult result);

    void onErrorCode103(@NonNull ConnectResult result);

    void onErrorCode104(@NonNull ConnectResult result);

    void onErrorCode105(@NonNull ConnectResult result);

    void onErrorCode106(@NonNull ConnectResult result);

    void onErrorCode300(@NonNull ConnectResult result);

    void onErrorCode200(@NonNull ConnectResult result);

    void onErrorCode201(@NonNull ConnectResult result);

    void onErrorCode203(@NonNull ConnectResult result);

    void onErrorCode204(@NonNull ConnectResult result);

    void onErrorCode205(@NonNull ConnectResult result);

    void onErrorCode206(@NonNull ConnectResult result);

    void onErrorCode401(@NonNull ConnectResult result);

    /**
     * Receives REASON_EMPTY_PASSWORD; the suspending callbacks follow their own numbering, for
     * example REASON_NO_AS_ADMIN goes to onSuspendingKind15.
     */
    void onSuspendingKind1(@NonNull ConnectResult result);

    void onSuspendingKind2(@NonNull ConnectResult result);

    void onSuspendingKind3(@NonNull ConnectResult result);

    /**
     * Besides REASON_INVALID_TOKEN, this also receives REASON_ACCOUNT_LOCKED when the server
     * bean's force-auth flag is enabled.
     */
    void onSuspendingKind4(@NonNull ConnectResult result);

    void onSuspendingKind5(@NonNull ConnectResult result);

    void onSuspendingKind6(@NonNull ConnectResult result);

    void onSuspendingKind7(@NonNull ConnectResult result);

    void onSuspendingKind8(@NonNull ConnectResult result);

    void onSuspendingKind9(@NonNull ConnectResult result);

    void onSuspendingKind10(@NonNull ConnectResult result);

    void onSuspendingKind11(@NonNull ConnectResult result);

    /**
     * REASON_OSC_EXPIRED and REASON_OSC_INVALID both come here, so an implementation that must
     * tell them apart has to read result.reason.
     */
    void onSuspendingKind12(@NonNull ConnectResult result);

    void onSuspendingKind15(@NonNull ConnectResult result);

    /**
     * Also reported for error code 400 and for error codes without a dedicated callback.
     */
    void onSuspendingKind14(@NonNull ConnectResult result);
}
