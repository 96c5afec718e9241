/*
 * Binds a layout whose RadioGroup root holds five required RadioButtons. The inflate methods
 * inflate the layout and hand the root to bind. bind looks up the buttons in order, one to five,
 * and stores them in final fields, throwing with the id of the first missing button. optionGroup
 * is the root itself, not a separate child.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resource.AppResources;

public final class RadioGroupBinding implements ViewBinding {
    @NonNull
    private final RadioGroup rootView;

    @NonNull
    public final RadioButton radioOne;

    @NonNull
    public final RadioButton radioTwo;

    @NonNull
    public final RadioButton radioThree;

    @NonNull
    public final RadioButton radioFour;

    @NonNull
    public final RadioButton radioFive;

    /**
     * Same object as the private root returned by getRoot.
     */
    @NonNull
    public final RadioGroup optionGroup;

    private RadioGroupBinding(@NonNull RadioGroup rootView, @NonNull RadioButton radioOne,
                              @NonNull RadioButton radioTwo, @NonNull RadioButton radioThree, @NonNull RadioButton radioFour,
                              @NonNull RadioButton radioFive, @NonNull RadioGroup optionGroup) {
        this.rootView = rootView;
        this.radioOne = radioOne;
        this.radioTwo = radioTwo;
        this.radioThree = radioThree;
        this.radioFour = radioFour;
        this.radioFive = radioFive;
        this.optionGroup = optionGroup;
    }

    @Override
    @NonNull
    public RadioGroup getRoot() {
        return rootView;
    }

    @NonNull
    public static RadioGroupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RadioGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                            boolean attachToParent) {
        // Attach stays false so inflate returns the layout root itself; a given parent only
        // supplies layout params.
        View root = inflater.inflate(AppResources.IdIds.radio_group, parent, false);
        // A null parent with attachToParent true fails at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RadioGroupBinding bind(@NonNull View view) {
        // Breaks out with the id of the first required child that is missing.
        int id;
        // Each button is checked in turn, so if the third and fifth are both missing, the third's
        // id is the one reported.
        missingId: {
            id = AppResources.MenuIds.radio_one;
            RadioButton radioOne = ViewBindings.findChildViewById(view, id);
            if (radioOne == null) {
                break missingId;
            }

            id = AppResources.MenuIds.radio_two;
            RadioButton radioTwo = ViewBindings.findChildViewById(view, id);
            if (radioTwo == null) {
                break missingId;
            }

            id = AppResources.MenuIds.radio_three;
            RadioButton radioThree = ViewBindings.findChildViewById(view, id);
            if (radioThree == null) {
                break missingId;
            }

            id = AppResources.MenuIds.radio_four;
            RadioButton radioFour = ViewBindings.findChildViewById(view, id);
            if (radioFour == null) {
                break missingId;
            }

            id = AppResources.MenuIds.radio_five;
            RadioButton radioFive = ViewBindings.findChildViewById(view, id);
            if (radioFive == null) {
                break missingId;
            }

            // This cast comes only after all five buttons are found, so a missing button is
            // reported before a root of the wrong type can raise ClassCastException here.
            RadioGroup optionGroup = (RadioGroup) view;

            return new RadioGroupBinding((RadioGroup) view, radioOne, radioTwo, radioThree,
                    radioFour, radioFive, optionGroup);
        }
        // getResourceName converts the id to its resource name for the message, and throws
        // Resources.NotFoundException if the id has no name.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
