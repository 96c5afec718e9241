package com.galsario.remote.session.toolbar;

import com.galsario.remote.session.toolbar.ToolbarResources.AnnotationResource;
import com.galsario.remote.session.toolbar.ToolbarResources.FpsResource;
import com.galsario.remote.session.toolbar.ToolbarResources.SwitchResource;
import com.galsario.remote.session.toolbar.ToolbarResources.TouchModeResource;
import com.galsario.remote.session.toolbar.ToolbarResources.ValueNotifier;
import com.galsario.remote.session.toolbar.ToolbarResources.VideoResource;

/**
 * The live values the toolbar popups follow. The session side publishes into them with onValue.
 */
public class StateSources {
    private final ValueNotifier<AnnotationResource> annotation = new ValueNotifier<>();
    private final ValueNotifier<Boolean> enable = new ValueNotifier<>();
    private final ValueNotifier<VideoResource> monitor = new ValueNotifier<>();
    private final ValueNotifier<FpsResource> capture = new ValueNotifier<>();
    private final ValueNotifier<TouchModeResource> touch = new ValueNotifier<>();
    private final ValueNotifier<SwitchResource> overlay = new ValueNotifier<>();
    private final ValueNotifier<Boolean> specialKeyA = new ValueNotifier<>();
    private final ValueNotifier<Boolean> specialKeyB = new ValueNotifier<>();
    private final ValueNotifier<Boolean> specialKeyC = new ValueNotifier<>();
    private final ValueNotifier<Boolean> specialKeyD = new ValueNotifier<>();
    private final ValueNotifier<Boolean> specialKeyE = new ValueNotifier<>();
    private final ValueNotifier<Boolean> specialKeyF = new ValueNotifier<>();

    /** Annotation and view-only modes. */
    public ValueNotifier<AnnotationResource> annotation() {
        return annotation;
    }

    /** Whether the view-only item of the control popup can be used. */
    public ValueNotifier<Boolean> enable() {
        return enable;
    }

    /** Video quality and trial states of the monitor popup. */
    public ValueNotifier<VideoResource> monitor() {
        return monitor;
    }

    /** Frame rate of the capture item. */
    public ValueNotifier<FpsResource> capture() {
        return capture;
    }

    public ValueNotifier<TouchModeResource> touch() {
        return touch;
    }

    /** The remote cursor switch. */
    public ValueNotifier<SwitchResource> overlay() {
        return overlay;
    }

    /** Whether special key row 0 (Ctrl+Alt+Del) can be used. */
    public ValueNotifier<Boolean> specialKeyA() {
        return specialKeyA;
    }

    public ValueNotifier<Boolean> specialKeyB() {
        return specialKeyB;
    }

    public ValueNotifier<Boolean> specialKeyC() {
        return specialKeyC;
    }

    public ValueNotifier<Boolean> specialKeyD() {
        return specialKeyD;
    }

    public ValueNotifier<Boolean> specialKeyE() {
        return specialKeyE;
    }

    public ValueNotifier<Boolean> specialKeyF() {
        return specialKeyF;
    }
}
