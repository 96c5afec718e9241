/*
 * Builds the right mouse button view the same way as its left counterpart, from the right-button
 * layout, and exposes the bound image view and its clickable flag to callers.
 */
package com.galsario.remote.session.widgetview.mouse;

import app.ui.binding.RightButtonBinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.resource.AppResources;

public class RightMouseButton extends MouseButton {

    private final RightButtonBinding binding;

    public RightMouseButton(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(AppResources.Layouts.right_mouse_button, this);
        view.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        binding = RightButtonBinding.bind(view.findViewById(AppResources.Ids.mouse_button));
    }

    /**
     * disableClickable and setKeyClickable(false) both clear the clickable flag of the same bound
     * image.
     */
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
