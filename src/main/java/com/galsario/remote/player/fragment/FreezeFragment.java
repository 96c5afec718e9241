/*
 * Shows a card with an optional title, message, footer and action button, plus either an icon or a
 * progress bar, all set from resource ids. FreezeFragmentBuilder collects the ids and build()
 * serializes it into the fragment arguments. onCreateView reads the builder back and applies each
 * id through the chained private setters. An id of 0, the int default when a with-method was never
 * called, hides the matching view, except for the image, where 0 shows the progress bar instead.
 * The button handler looks up clickListener only when clicked, so setButtonListener can be called
 * before or after the view exists.
 */
package com.galsario.remote.player.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import app.ui.binding.ProgressCardBinding;
import app.resource.AppResources;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FreezeFragment extends Fragment {


    private final static Logger LOG = LoggerFactory.getLogger("ST-Main");

    /**
     * Assigned in onCreateView, and every private setter dereferences it, so the setters may only
     * run after inflation.
     */
    private ProgressCardBinding binding;
    private View.OnClickListener clickListener;
    public static final String FRAGMENT_TAG = "FreezeFragment";

    /**
     * Each setter returns this so onCreateView can chain them; the chain order does not matter
     * because each setter touches a different view.
     */
    private FreezeFragment setTitle(@StringRes final int titleResId) {
        if (titleResId == 0) {
            binding.nameText.setVisibility(View.GONE);
        } else {
            binding.nameText.setVisibility(View.VISIBLE);
            binding.nameText.setText(titleResId);
        }
        return this;
    }

    private FreezeFragment setButton(@StringRes final int buttonResId) {
        if (buttonResId == 0) {
            binding.actionButton.setVisibility(View.GONE);
        } else {
            binding.actionButton.setVisibility(View.VISIBLE);
            binding.actionButton.setText(buttonResId);
            // The wrapper reads clickListener at click time, so a listener set after inflation
            // still receives clicks; with none set, a click only logs.
            binding.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LOG.trace("");
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            });
        }
        return this;
    }

    /**
     * Icon and progress bar are mutually exclusive: a nonzero drawable id shows the icon and hides
     * the bar, while 0 hides the icon and shows the bar, so a builder without withImage yields a
     * card with the progress bar.
     */
    private FreezeFragment setImage(@DrawableRes final int imageResId) {
        if (imageResId != 0) {
            binding.progressBar.setVisibility(View.GONE);
            binding.iconImage.setImageResource(imageResId);
            binding.iconImage.setVisibility(View.VISIBLE);
        } else {
            binding.progressBar.setVisibility(View.VISIBLE);
            binding.iconImage.setVisibility(View.GONE);
        }
        return this;
    }

    private FreezeFragment setMessage(@StringRes final int messageResId) {
        if (messageResId == 0) {
            binding.detailText.setVisibility(View.GONE);
        } else {
            binding.detailText.setVisibility(View.VISIBLE);
            binding.detailText.setText(messageResId);
        }
        return this;
    }

    private FreezeFragment setFooter(@StringRes final int footerResId) {
        if (footerResId == 0) {
            binding.statusText.setVisibility(View.GONE);
        } else {
            binding.statusText.setVisibility(View.VISIBLE);
            binding.statusText.setText(footerResId);
        }
        return this;
    }

    /**
     * Held only in this instance and not in the arguments, so a new instance built from the same
     * arguments starts without a listener.
     */
    public void setButtonListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        // Inflate without attaching to the container, then bind the generated view references to
        // the inflated root.
        View root = inflater.inflate(AppResources.LayoutIds.progressCard, container, false);
        binding = ProgressCardBinding.bind(root);

        final Bundle args = getArguments();
        // Without arguments no setter runs and every view keeps the visibility defined in the
        // layout.
        if (args != null) {
            FreezeFragmentBuilder freezeFragmentBuilder = FreezeFragmentBuilder.fromBundle(args);
            setMessage(freezeFragmentBuilder.messageResId).setFooter(freezeFragmentBuilder.footerResId)
                    .setTitle(freezeFragmentBuilder.titleResId)
                    .setImage(freezeFragmentBuilder.imageResId).setButton(freezeFragmentBuilder.buttonResId);
        }

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Serializable so the whole builder can be stored as one Bundle entry; fields left unset stay
     * 0, which the fragment's setters treat as hidden.
     */
    public static class FreezeFragmentBuilder implements Serializable {

        @StringRes
        private int titleResId;
        @StringRes
        private int messageResId;
        @StringRes
        private int footerResId;
        @DrawableRes
        private int imageResId;
        @StringRes
        private int buttonResId;

        /**
         * Reads the entry keyed by this class's canonical name, the same key writeToBundle writes;
         * the cast assumes the value was stored by writeToBundle.
         */
        public static FreezeFragmentBuilder fromBundle(@NonNull Bundle args) throws IllegalArgumentException {
            return (FreezeFragmentBuilder) args.getSerializable(FreezeFragmentBuilder.class.getCanonicalName());
        }

        public FreezeFragmentBuilder withTitle(@StringRes int resId) {
            titleResId = resId;
            return this;
        }

        public FreezeFragmentBuilder withMessage(@StringRes int resId) {
            messageResId = resId;
            return this;
        }

        public FreezeFragmentBuilder withFooter(@StringRes int resId) {
            footerResId = resId;
            return this;
        }

        public FreezeFragmentBuilder withImage(@DrawableRes int resId) {
            imageResId = resId;
            return this;
        }

        public FreezeFragmentBuilder withButton(@StringRes int resId) {
            buttonResId = resId;
            return this;
        }

        /**
         * Each call creates a fresh fragment and a fresh Bundle that carries this builder as its
         * single entry.
         */
        public Fragment build() {
            Fragment fragment = new FreezeFragment();
            Bundle bundle = new Bundle();
            writeToBundle(bundle);
            fragment.setArguments(bundle);
            return fragment;
        }

        public void writeToBundle(@NonNull Bundle outBundle) {
            outBundle.putSerializable(FreezeFragmentBuilder.class.getCanonicalName(), this);
        }
    }
}
