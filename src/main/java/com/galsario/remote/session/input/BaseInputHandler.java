/*
 * Turns local key, mouse, multi-touch and stylus events into encoded packets and hands each packet
 * to one of four abstract hooks that a subclass implements. An event carrying a screen point first
 * goes through toRemoteCoordinate. That method asks the ViewInfoProvider for the view under the
 * point, combines it with the ViewInfo from setViewInfo, and clamps the result to the remote
 * surface. A point that cannot be mapped drops its event. Encoders come from the registry by a
 * fixed slot per event kind: 0 mouse, 1 multi-touch, 2 stylus, 4 key. Touch, stylus and absolute
 * mouse events only get through once both setters have been called.
 */
package com.galsario.remote.session.input;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.ViewInfo;
import com.galsario.remote.bean.PointerEvent;
import com.galsario.remote.session.input.key.KeyInputEvent;
import com.galsario.remote.session.input.key.KeyPacketHandler;
import com.galsario.remote.session.input.key.SessionKeyPacket;
import com.galsario.remote.session.input.mouse.MouseInputEvent;
import com.galsario.remote.session.input.mtouch.MtouchInputEvent;
import com.galsario.remote.session.input.stylus.SessionStylusBean;
import com.galsario.remote.session.input.stylus.StylusInputEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseInputHandler implements InputEventHandler {
    private static final boolean debugEnabled = false;

    private final Logger logger = LoggerFactory.getLogger("ST-InputEvent");

    /**
     * Encoders keyed by integer slot; a null registry, an empty slot or a null encode result makes
     * the matching event vanish without a log.
     */
    private final InputPacketizer.InputEncoder.EncoderMap handlerRegistry;
    /**
     * Frame the incoming point is measured in, used as the translate source; null until
     * setViewInfo is called.
     */
    private ViewInfo viewInfo;
    /**
     * Null until setViewInfoProvider is called; while null, the lookup throws inside the try and
     * every point maps to null.
     */
    private ViewInfoProvider viewInfoProvider;

    /**
     * Receives each SessionKeyPacket from the key encoder, in the order the encoder returned them.
     */
    protected abstract void onKeyPacket(@NonNull SessionKeyPacket packet);

    /**
     * Receives the packets from both absolute and relative mouse events, plus any PointerEvent
     * packets a stylus encoding produces.
     */
    protected abstract void onPointerPacket(@NonNull PointerEvent event);

    protected abstract void onStylusPacket(@NonNull SessionStylusBean bean);

    /**
     * Receives only the pointer packets produced from multi-touch events.
     */
    protected abstract void onTouchPacket(@NonNull PointerEvent event);

    /**
     * The point is translated from the current window rect to the active one, then mapped from the
     * content area (surface minus the four offsets) onto the whole surface, then passed to
     * PointUtils.toRemote with the left and top offsets and zoom ratio. Returns null when either
     * ViewInfo is missing or a step throws before result is set. An exception after that, such as
     * one from onActiveDisplay, still returns the mapped result.
     */
    private PointF toRemoteCoordinate(@NonNull PointF viewPoint) {
        PointF result = null;
        try {
            // The casts truncate toward zero, so a point at 10.7, 3.2 looks up pixel 10, 3, while
            // the full fractional point is what gets mapped.
            ViewInfo activeViewInfo = viewInfoProvider.findViewInfo((int) viewPoint.x, (int) viewPoint.y);
            ViewInfo currentViewInfo = getViewInfo();
            if (activeViewInfo == null || currentViewInfo == null) {
                logger.error("getRemoteCoordinate failed, due to active or current viewInfo NPE");
                return null;
            }
            result = PointUtils.toRemote(
                    PointUtils.mapRect(
                            PointUtils.translate(viewPoint,
                                    currentViewInfo.getWindowRect(),
                                    activeViewInfo.getWindowRect()),
                            new Rect(
                                    activeViewInfo.getOffsetLeft(),
                                    activeViewInfo.getOffsetTop(),
                                    activeViewInfo.getSurfaceWidth() - activeViewInfo.getOffsetRight(),
                                    activeViewInfo.getSurfaceHeight() - activeViewInfo.getOffsetBottom()),
                            new Rect(0, 0,
                                    activeViewInfo.getSurfaceWidth(),
                                    activeViewInfo.getSurfaceHeight())),
                    activeViewInfo.getOffsetLeft(),
                    activeViewInfo.getOffsetTop(),
                    activeViewInfo.getZoomRatio());

            // The clamp keeps x in 0..width-1 and y in 0..height-1: on a 1920-wide surface, an x
            // of 1925.4 becomes 1919 and an x of -2 becomes 0.
            if (result != null) {
                // A point beside the frame reaches the nearest pixel of the remote screen.
                result.set(Math.max(0, Math.min(activeViewInfo.getSurfaceWidth() - 1, result.x)),
                        Math.max(0, Math.min(activeViewInfo.getSurfaceHeight() - 1, result.y)));
            }
            // This runs even when result is null, so the provider still learns which display was
            // hit for a point that failed to map.
            if (viewInfoProvider != null) {
                viewInfoProvider.onActiveDisplay(activeViewInfo.getDisplayId());
            }
            if (result == null) {
                logger.warn("getRemoteCoordinate pointer NPE");
            }
        } catch (Exception e) {
            logger.error("getRemoteCoordinate exception\n", e);
        }
        return result;
    }

    /**
     * Key events carry no coordinates, so they skip mapping and go straight to the slot-4 encoder.
     * Only SessionKeyPacket results reach onKeyPacket; other packet types are ignored. Unlike the
     * pointer entry points, this method is not final.
     */
    @SuppressLint("SwitchIntDef")
    @Override
    public void onKeyEvent(@Nullable KeyInputEvent event) {
        if (event == null) return;
        if (handlerRegistry != null) {
            InputPacketizer.InputEncoder encoder = handlerRegistry.get(4);
            if (encoder != null) {
                InputPacketizer[] packets = encoder.encode(event);
                if (packets != null) {
                    for (InputPacketizer packet : packets) {
                        if (packet instanceof SessionKeyPacket) {
                            onKeyPacket((SessionKeyPacket) packet);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onMultiTouchEvent(@Nullable MtouchInputEvent event) {
        if (event == null) return;
        PointF remoteCoordinate = toRemoteCoordinate(new PointF(event.x, event.y));

        // On success the caller's own event object is overwritten with remote coordinates before
        // encoding. On failure the event is dropped with no further log here.
        if (remoteCoordinate != null) {
            event.x = remoteCoordinate.x;
            event.y = remoteCoordinate.y;

            if (handlerRegistry != null) {
                // Slot 1 results go to onTouchPacket, not onPointerPacket.
                InputPacketizer.InputEncoder encoder = handlerRegistry.get(1);
                if (encoder != null) {
                    InputPacketizer[] packets = encoder.encode(event);
                    if (packets != null) {
                        for (InputPacketizer packet : packets) {
                            if (packet instanceof PointerEvent) {
                                onTouchPacket((PointerEvent) packet);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onStylusEvent(StylusInputEvent event) {
        if (event == null) {
            return;
        }
        // This is the same map-then-overwrite step as for multi-touch; a point that cannot be
        // mapped drops the whole stylus event.
        PointF result = toRemoteCoordinate(new PointF(event.x, event.y));
        if (result != null) {
            event.x = result.x;
            event.y = result.y;
            if (handlerRegistry != null) {
                InputPacketizer.InputEncoder encoder = handlerRegistry.get(2);
                if (encoder != null) {
                    InputPacketizer[] packets = encoder.encode(event);
                    if (packets != null) {
                        for (InputPacketizer packet : packets) {
                            // One stylus event may encode into both packet kinds. Each packet is
                            // routed to its own hook in array order, and any other type is
                            // skipped.
                            if (packet instanceof SessionStylusBean) {
                                onStylusPacket((SessionStylusBean) packet);
                            } else if (packet instanceof PointerEvent) {
                                onPointerPacket((PointerEvent) packet);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Replacing this changes how every following pointer event is mapped.
     */
    @Override
    public void setViewInfo(ViewInfo viewInfo) {
        this.viewInfo = viewInfo;
    }

    @Override
    public final void onMouseEvent(@Nullable MouseInputEvent event) {
        if (event == null) return;
        // Only absolute events are mapped. Relative events keep the x and y the caller set and go
        // straight to the slot-0 encoder.
        if (event.absolute) {
            PointF remoteCoordinate = toRemoteCoordinate(new PointF(event.x, event.y));

            if (remoteCoordinate == null) {
                logger.debug("Coordinate transform failed, then drop it");
                return;
            }

            event.x = remoteCoordinate.x;
            event.y = remoteCoordinate.y;
        }

        if (handlerRegistry != null) {
            InputPacketizer.InputEncoder encoder = handlerRegistry.get(0);
            if (encoder != null) {
                InputPacketizer[] packets = encoder.encode(event);
                if (packets != null) {
                    for (InputPacketizer packet : packets) {
                        if (packet instanceof PointerEvent) {
                            onPointerPacket((PointerEvent) packet);
                        }
                    }
                }
            }
        }
    }

    /**
     * The slot-4 encoder is cast without a check, so it must be a KeyPacketHandler or this throws
     * ClassCastException.
     */
    @Override
    public boolean tracksKeyModifiers() {
        if (handlerRegistry == null) {
            return false;
        }
        InputPacketizer.InputEncoder encoder = handlerRegistry.get(4);
        if (encoder == null) {
            return false;
        }
        return ((KeyPacketHandler) encoder).tracksModifiers();
    }

    @Override
    public void setViewInfoProvider(ViewInfoProvider viewInfoProvider) {
        this.viewInfoProvider = viewInfoProvider;
    }

    /**
     * A null registry is accepted; every event is then dropped and tracksKeyModifiers returns
     * false.
     */
    protected BaseInputHandler(InputPacketizer.InputEncoder.EncoderMap registry) {
        handlerRegistry = registry;
    }

    public ViewInfo getViewInfo() {
        return viewInfo;
    }
}
