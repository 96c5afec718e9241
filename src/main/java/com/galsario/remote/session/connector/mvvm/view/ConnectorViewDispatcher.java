/*
 * Turns one connector result into at most one ConnectorView callback. It chooses by the result's
 * status first, then by its error code for ERROR and by its reason for SUSPENDING. Every callback
 * receives the same res.data object. Error codes without a case fall back to onSuspendingKind14,
 * but a suspension whose reason has no case calls no callback at all. Apart from the view and the
 * logger it keeps no state, so each call is independent of the ones before it.
 */
package com.galsario.remote.session.connector.mvvm.view;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.session.connector.mvvm.model.ConnectResult;
import com.galsario.remote.session.connector.mvvm.model.ConnectorResult;
import com.galsario.remote.utils.FeatureFlags;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Routes a connector result to the matching {@link ConnectorView} callback.
 */
public class ConnectorViewDispatcher {
    /**
     * dispatch writes each non-null result here at trace level before routing it.
     */
    public final Logger log = LoggerFactory.getLogger("ST-Connector");
    /**
     * Fixed at construction; every dispatch call reaches only this view.
     */
    private final ConnectorView view;

    public ConnectorViewDispatcher(@NonNull ConnectorView view) {
        this.view = view;
    }

    /**
     * The callbacks are invoked synchronously from here, so they run on the same main thread the
     * annotation requires of the caller.
     */
    @MainThread
    public void dispatch(@Nullable ConnectorResult<ConnectResult> res) {
        // A null result calls no callback. ConnectorViewModel posts null into its state on connect
        // and clearState, so a dispatcher fed from that state skips those values.
        if (res == null) {
            return;
        }
        log.trace("res:{}", res);
        // Only ERROR and SUSPENDING read fields of res.data, so results with those statuses must
        // carry data. The other statuses pass data on untouched, even null.
        switch (res.status) {
            case ERROR:
                // The error code is matched by switch labels, so their order does not matter, but
                // each constant must be a distinct compile-time constant. For example
                // CODE_AUTH_FAILED_2 reaches onErrorCode3 and CODE_AUTH_FAILED_1 reaches
                // onErrorCode2.
                switch (res.data.errorCode) {
                    case ConnectResult.CODE_AUTH_FAILED_2:
                        view.onErrorCode3(res.data);
                        break;
                    case ConnectResult.CODE_AUTH_FAILED_1:
                        view.onErrorCode2(res.data);
                        break;
                    case ConnectResult.CODE_AUTH_FAILED_9:
                        view.onErrorCode4(res.data);
                        break;
                    case ConnectResult.CODE_AUTH_FAILED_10:
                        view.onErrorCode5(res.data);
                        break;
                    case ConnectResult.CODE_PERFORMANCE_PACK_INCOMPATIBLE:
                        view.onErrorCode7(res.data);
                        break;
                    case ConnectResult.ERROR_NEED_REFRESH:
                        view.onErrorCode100(res.data);
                        break;
                    case ConnectResult.ERROR_INVALID_TOKEN:
                        view.onErrorCode101(res.data);
                        break;
                    case ConnectResult.ERROR_NOT_ALLOWED:
                        view.onErrorCode102(res.data);
                        break;
                    case ConnectResult.ERROR_RELAY_REQUIRED:
                        view.onErrorCode103(res.data);
                        break;
                    case ConnectResult.ERROR_AUTH_FAILED:
                        view.onErrorCode104(res.data);
                        break;
                    case ConnectResult.ERROR_CONCURRENT_BUSY:
                        view.onErrorCode105(res.data);
                        break;
                    case ConnectResult.ERROR_FORBIDDEN_TOKEN:
                        view.onErrorCode106(res.data);
                        break;
                    case ConnectResult.PROXY_ERROR:
                        view.onErrorCode300(res.data);
                        break;
                    case ConnectResult.FEAT_STREAMER_NOT_SUPPORT:
                        view.onErrorCode200(res.data);
                        break;
                    case ConnectResult.FEAT_MAX_CONCURRENT:
                        view.onErrorCode201(res.data);
                        break;
                    case ConnectResult.PERMISSION_FILE_TRANSFER:
                        view.onErrorCode203(res.data);
                        break;
                    case ConnectResult.PERMISSION_CHAT:
                        view.onErrorCode204(res.data);
                        break;
                    case ConnectResult.PERMISSION_AR:
                        view.onErrorCode205(res.data);
                        break;
                    case ConnectResult.PERMISSION_SUPPORT_SESSION:
                        view.onErrorCode206(res.data);
                        break;
                    // UNKNOWN_ERROR uses the same callback as the default branch, so it behaves
                    // like any code that has no case.
                    case ConnectResult.UNKNOWN_ERROR:
                        view.onSuspendingKind14(res.data);
                        break;
                    case ConnectResult.BUSY:
                        view.onErrorCode401(res.data);
                        break;
                    // Any code with no case above ends up in onSuspendingKind14 rather than being
                    // dropped, so an error always produces a callback.
                    default:
                        view.onSuspendingKind14(res.data);
                        break;
                }
                break;
            // CANCELLED, RUNNING and SUCCESS forward the result without looking at its code or
            // reason.
            case CANCELLED:
                view.onCancelled(res.data);
                break;
            case RUNNING:
                view.onRunning(res.data);
                break;
            case SUSPENDING:
                // This switch has no default, unlike the error switch, so an unmatched reason is
                // silently ignored.
                switch (res.data.reason) {
                    case ConnectResult.REASON_NO_AS_ADMIN:
                        view.onSuspendingKind15(res.data);
                        break;
                    case ConnectResult.REASON_EMPTY_PASSWORD:
                        view.onSuspendingKind1(res.data);
                        break;
                    case ConnectResult.REASON_NEED_OSC:
                        view.onSuspendingKind2(res.data);
                        break;
                    case ConnectResult.REASON_NEED_REFRESH:
                        view.onSuspendingKind3(res.data);
                        break;
                    case ConnectResult.REASON_INVALID_TOKEN:
                        view.onSuspendingKind4(res.data);
                        break;
                    case ConnectResult.REASON_NOT_ALLOWED:
                        view.onSuspendingKind5(res.data);
                        break;
                    case ConnectResult.REASON_FORBIDDEN_TOKEN:
                        view.onSuspendingKind6(res.data);
                        break;
                    case ConnectResult.REASON_AUTH_FAILED_18:
                        view.onSuspendingKind7(res.data);
                        break;
                    case ConnectResult.REASON_AUTH_FAILED_20:
                        view.onSuspendingKind8(res.data);
                        break;
                    case ConnectResult.REASON_AUTH_FAILED_16:
                        view.onSuspendingKind9(res.data);
                        break;
                    case ConnectResult.REASON_PERFORMANCE_PACK:
                        view.onSuspendingKind10(res.data);
                        break;
                    case ConnectResult.REASON_PASSIVE_RDP:
                        view.onSuspendingKind11(res.data);
                        break;
                    // Expired and invalid share one callback through case fall-through.
                    case ConnectResult.REASON_OSC_EXPIRED:
                    case ConnectResult.REASON_OSC_INVALID:
                        view.onSuspendingKind12(res.data);
                        break;
                    case ConnectResult.REASON_ACCOUNT_LOCKED:
                        // Reason 14 depends on a per-server flag: enabled routes to the reason-4
                        // callback, otherwise to onSuspendingKind14. serverBean must be non-null
                        // here.
                        if (FeatureFlags.of(res.data.serverBean.getMacForceAuth()).isEnabled()) {
                            view.onSuspendingKind4(res.data);
                        } else {
                            view.onSuspendingKind14(res.data);
                        }
                        break;
                }
                break;
            case SUCCESS:
                view.onSuccess(res.data);
                break;
        }
    }
}
