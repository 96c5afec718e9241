/*
 * Gives typed access to the twelve children of an inflated media_item tree: three image views,
 * seven text views and two nested LinearLayout containers. Both inflate overloads load the layout
 * and hand its root to bind. bind looks each child up in the order the fields are declared and
 * builds the binding only after all twelve are found. The first missing child stops the search and
 * raises a NullPointerException naming its id, so one call reports at most one absent view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resource.AppResources;

/**
 * Layout binding for media_item
 */
public final class MediaItemBinding implements ViewBinding {
    /**
     * The outer LinearLayout passed to bind; leftContainer and rightContainer are separate
     * LinearLayouts found beneath it.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final ImageView icon;
    @NonNull public final TextView title;
    @NonNull public final LinearLayout leftContainer;
    @NonNull public final LinearLayout rightContainer;
    @NonNull public final ImageView badgeIcon;
    @NonNull public final TextView subtitle;
    @NonNull public final TextView price;
    @NonNull public final TextView rating;
    @NonNull public final ImageView thumbnail;
    @NonNull public final TextView caption;
    @NonNull public final TextView count;
    @NonNull public final TextView timestamp;

    /**
     * Private so instances come only from bind, which supplies every argument after checking it is
     * non-null.
     */
    private MediaItemBinding( @NonNull LinearLayout root,
    @NonNull ImageView icon,
    @NonNull TextView title,
    @NonNull LinearLayout leftContainer,
    @NonNull LinearLayout rightContainer,
    @NonNull ImageView badgeIcon,
    @NonNull TextView subtitle,
    @NonNull TextView price,
    @NonNull TextView rating,
    @NonNull ImageView thumbnail,
    @NonNull TextView caption,
    @NonNull TextView count,
    @NonNull TextView timestamp) {
        this.root = root;
        this.icon = icon;
        this.title = title;
        this.leftContainer = leftContainer;
        this.rightContainer = rightContainer;
        this.badgeIcon = badgeIcon;
        this.subtitle = subtitle;
        this.price = price;
        this.rating = rating;
        this.thumbnail = thumbnail;
        this.caption = caption;
        this.count = count;
        this.timestamp = timestamp;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static MediaItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent reaches the inflater with attach false so the root's layout params are built from
     * it; the root is added to parent only when attachToParent is true, which then requires a
     * non-null parent.
     */
    @NonNull
    public static MediaItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(AppResources.IdIds.media_item, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MediaItemBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id before searching, so a break exits this run-once loop with id naming
        // the child that was not found.
        do {
        
        id = AppResources.MenuIds.icon;
        ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if(icon == null) {
            break;
        }
        
        id = AppResources.MenuIds.title;
        TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
        if(title == null) {
            break;
        }
        
        // The two containers are cast to LinearLayout; a view with that id of another type fails
        // the cast with ClassCastException.
        id = AppResources.MenuIds.left_container;
        LinearLayout leftContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if(leftContainer == null) {
            break;
        }
        
        id = AppResources.MenuIds.right_container;
        LinearLayout rightContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if(rightContainer == null) {
            break;
        }
        
        id = AppResources.MenuIds.badge_icon;
        ImageView badgeIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if(badgeIcon == null) {
            break;
        }
        
        id = AppResources.MenuIds.subtitle;
        TextView subtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if(subtitle == null) {
            break;
        }
        
        id = AppResources.MenuIds.price;
        TextView price = (TextView) ViewBindings.findChildViewById(rootView, id);
        if(price == null) {
            break;
        }
        
        id = AppResources.MenuIds.rating;
        TextView rating = (TextView) ViewBindings.findChildViewById(rootView, id);
        if(rating == null) {
            break;
        }
        
        id = AppResources.MenuIds.thumbnail;
        ImageView thumbnail = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if(thumbnail == null) {
            break;
        }
        
        id = AppResources.MenuIds.caption;
        TextView caption = (TextView) ViewBindings.findChildViewById(rootView, id);
        if(caption == null) {
            break;
        }
        
        id = AppResources.MenuIds.count;
        TextView count = (TextView) ViewBindings.findChildViewById(rootView, id);
        if(count == null) {
            break;
        }
        
        id = AppResources.MenuIds.timestamp;
        TextView timestamp = (TextView) ViewBindings.findChildViewById(rootView, id);
        if(timestamp == null) {
            break;
        }
        
        // Reached only when all twelve lookups succeeded; the root cast comes last, after every
        // child check.
        return new MediaItemBinding((LinearLayout) rootView, icon, title, leftContainer, rightContainer, badgeIcon, subtitle, price, rating, thumbnail, caption, count, timestamp);
        } while(false);

        // Example: if icon through price are found but rating is absent, id equals rating here and
        // the message ends with that resource name; thumbnail and later children are never
        // searched.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
