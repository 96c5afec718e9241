/*
 * Builds the left mouse button view by inflating its layout into itself and binding the inner
 * image, which callers read through getImageView and whose clickable flag the class toggles.
 */
package com.galsario.remote.session.widgetview.mouse;

import app.ui.binding.LeftButtonBinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.resource.AppResources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LeftMouseButton extends MouseButton {

    private final LeftButtonBinding binding;
    private final Logger            logger = LoggerFactory.getLogger("ST-Trackpad");

    public LeftMouseButton(Context context) {
        super(context);
        // Inflating with this as root attaches the layout and returns this same view, so the
        // wrap-content params below size the button itself.
        View view = LayoutInflater.from(context).inflate(AppResources.Layouts.left_mouse_button, this);
        view.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        binding = LeftButtonBinding.bind(view.findViewById(AppResources.Ids.mouse_button));
    }

    public void disableClickable() {
        binding.buttonImage.setClickable(false);
    }

    @Override
    public ImageView getImageView() {
        return binding.buttonImage;
    }

    @Override
    public void setKeyClickable(boolean enabled) {
        binding.buttonImage.setClickable(enabled);
    }
}
