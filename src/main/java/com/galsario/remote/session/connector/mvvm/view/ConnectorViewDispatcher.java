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
    public final Logger log = LoggerFactory.getLogger("ST-Connector");
    private final ConnectorView view;

    public ConnectorViewDispatcher(@NonNull ConnectorView view) {
        this.view = view;
    }

    /**
     * Must run on the main thread. A null result is dropped silently and no callback fires.
     */
    @MainThread
    public void dispatch(@Nullable ConnectorResult<ConnectResult> res) {
        if (res == null) {
            return;
        }
        log.trace("res:{}", res);
        // Each status leads to at most one callback. A status without a case here produces none.
        switch (res.status) {
            case ERROR:
                // For ERROR and SUSPENDING, res.data must be non-null because its fields are read
                // without a check.
                switch (res.data.errorCode) {
                    case 3:
                        view.onErrorCode3(res.data);
                        break;
                    case 2:
                        view.onErrorCode2(res.data);
                        break;
                    case 4:
                        view.onErrorCode4(res.data);
                        break;
                    case 5:
                        view.onErrorCode5(res.data);
                        break;
                    case 7:
                        view.onErrorCode7(res.data);
                        break;
                    case 100:
                        view.onErrorCode100(res.data);
                        break;
                    case 101:
                        view.onErrorCode101(res.data);
                        break;
                    case 102:
                        view.onErrorCode102(res.data);
                        break;
                    case 103:
                        view.onErrorCode103(res.data);
                        break;
                    case 104:
                        view.onErrorCode104(res.data);
                        break;
                    case 105:
                        view.onErrorCode105(res.data);
                        break;
                    case 106:
                        view.onErrorCode106(res.data);
                        break;
                    case 300:
                        view.onErrorCode300(res.data);
                        break;
                    case 200:
                        view.onErrorCode200(res.data);
                        break;
                    case 201:
                        view.onErrorCode201(res.data);
                        break;
                    case 203:
                        view.onErrorCode203(res.data);
                        break;
                    case 204:
                        view.onErrorCode204(res.data);
                        break;
                    case 205:
                        view.onErrorCode205(res.data);
                        break;
                    case 206:
                        view.onErrorCode206(res.data);
                        break;
                    // Code 400 goes to the same callback as the default branch, so removing this
                    // case would not change behaviour.
                    case 400:
                        view.onSuspendingKind14(res.data);
                        break;
                    case 401:
                        view.onErrorCode401(res.data);
                        break;
                    // Error codes without a case, for example 6 or 202, are all reported through
                    // onSuspendingKind14.
                    default:
                        view.onSuspendingKind14(res.data);
                        break;
                }
                break;
            case CANCELLED:
                view.onCancelled(res.data);
                break;
            case RUNNING:
                view.onRunning(res.data);
                break;
            case SUSPENDING:
                // Unlike unknown error codes, reasons with no case here, such as 0 or 16, fall
                // through and no callback fires.
                switch (res.data.reason) {
                    case 15:
                        view.onSuspendingKind15(res.data);
                        break;
                    case 1:
                        view.onSuspendingKind1(res.data);
                        break;
                    case 2:
                        view.onSuspendingKind2(res.data);
                        break;
                    case 3:
                        view.onSuspendingKind3(res.data);
                        break;
                    case 4:
                        view.onSuspendingKind4(res.data);
                        break;
                    case 5:
                        view.onSuspendingKind5(res.data);
                        break;
                    case 6:
                        view.onSuspendingKind6(res.data);
                        break;
                    case 7:
                        view.onSuspendingKind7(res.data);
                        break;
                    case 8:
                        view.onSuspendingKind8(res.data);
                        break;
                    case 9:
                        view.onSuspendingKind9(res.data);
                        break;
                    case 10:
                        view.onSuspendingKind10(res.data);
                        break;
                    case 11:
                        view.onSuspendingKind11(res.data);
                        break;
                    case 12:
                    // Reason 13 is handled exactly like reason 12.
                    case 13:
                        view.onSuspendingKind12(res.data);
                        break;
                    case 14:
                        // Reason 14 depends on a per-server flag: enabled routes to the reason-3
                        // callback, otherwise to onSuspendingKind14. serverBean must be non-null
                        // here.
                        if (FeatureFlags.of(res.data.serverBean.getMacForceAuth()).isEnabled()) {
                            view.onSuspendingKind3(res.data);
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
