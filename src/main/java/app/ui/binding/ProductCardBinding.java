/*
 * Gives typed access to the sixteen children of an inflated item_product_card tree: three image
 * views and thirteen text views. Both inflate overloads load the layout and hand its root to bind.
 * bind looks the children up in declaration order, building the binding only after all are found,
 * and throws a NullPointerException naming the first absent id. The avatar and name fields are
 * filled from the icon and title ids, the same ids MediaItemBinding reads for its icon and title.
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
 * Layout binding for item_product_card
 */
public final class ProductCardBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    /**
     * Found with MenuIds.icon, not an id named after this field.
     */
    @NonNull public final ImageView avatar;
    /**
     * Found with MenuIds.title.
     */
    @NonNull public final TextView name;
    @NonNull public final TextView email;
    @NonNull public final TextView phone;
    @NonNull public final TextView address;
    @NonNull public final TextView website;
    @NonNull public final TextView company;
    @NonNull public final TextView jobTitle;
    @NonNull public final TextView bio;
    @NonNull public final TextView location;
    @NonNull public final TextView joinDate;
    @NonNull public final TextView lastSeen;
    @NonNull public final TextView followers;
    @NonNull public final TextView following;
    @NonNull public final ImageView coverImage;
    @NonNull public final ImageView badge;

    /**
     * Private; only bind creates instances, passing the views in the same order as the fields.
     */
    private ProductCardBinding( @NonNull LinearLayout root,
    @NonNull ImageView avatar,
    @NonNull TextView name,
    @NonNull TextView email,
    @NonNull TextView phone,
    @NonNull TextView address,
    @NonNull TextView website,
    @NonNull TextView company,
    @NonNull TextView jobTitle,
    @NonNull TextView bio,
    @NonNull TextView location,
    @NonNull TextView joinDate,
    @NonNull TextView lastSeen,
    @NonNull TextView followers,
    @NonNull TextView following,
    @NonNull ImageView coverImage,
    @NonNull ImageView badge) {
        this.root = root;
        this.avatar = avatar;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.address = address;
        this.website = website;
        this.company = company;
        this.jobTitle = jobTitle;
        this.bio = bio;
        this.location = location;
        this.joinDate = joinDate;
        this.lastSeen = lastSeen;
        this.followers = followers;
        this.following = following;
        this.coverImage = coverImage;
        this.badge = badge;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ProductCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is handed to the inflater with attach false so the root's layout params come from
     * it; the root joins parent only when attachToParent is true, and parent must then be
     * non-null.
     */
    @NonNull
    public static ProductCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(AppResources.IdIds.item_product_card, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProductCardBinding bind(@NonNull View rootView) {
        int id;
        // A run-once loop: any failed lookup breaks to the error path with id left at the child
        // that was being sought.
        do {
        
        // Lookups run from avatar to badge; each one is done only if all earlier ones succeeded,
        // so a layout missing several children reports just the first.
        id = AppResources.MenuIds.icon;
        ImageView avatar = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if(avatar == null) {
            break;
        }
        
        id = AppResources.MenuIds.title;
        TextView name = (TextView) ViewBindings.findChildViewById(rootView, id);
        if(name == null) {
            break;
        }
        
        id = AppResources.MenuIds.email;
        TextView email = (TextView) ViewBindings.findChildViewById(rootView, id);
        if(email == null) {
            break;
        }
        
        id = AppResources.MenuIds.phone;
        TextView phone = (TextView) ViewBindings.findChildViewById(rootView, id);
        if(phone == null) {
            break;
        }
        
        id = AppResources.MenuIds.address;
        TextView address = (TextView) ViewBindings.findChildViewById(rootView, id);
        if(address == null) {
            break;
        }
        
        id = AppResources.MenuIds.website;
        TextView website = (TextView) ViewBindings.findChildViewById(rootView, id);
        if(website == null) {
            break;
        }
        
        id = AppResources.MenuIds.company;
        TextView company = (TextView) ViewBindings.findChildViewById(rootView, id);
        if(company == null) {
            break;
        }
        
        id = AppResources.MenuIds.job_title;
        TextView jobTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if(jobTitle == null) {
            break;
        }
        
        id = AppResources.MenuIds.bio;
        TextView bio = (TextView) ViewBindings.findChildViewById(rootView, id);
        if(bio == null) {
            break;
        }
        
        id = AppResources.MenuIds.location;
        TextView location = (TextView) ViewBindings.findChildViewById(rootView, id);
        if(location == null) {
            break;
        }
        
        id = AppResources.MenuIds.join_date;
        TextView joinDate = (TextView) ViewBindings.findChildViewById(rootView, id);
        if(joinDate == null) {
            break;
        }
        
        id = AppResources.MenuIds.last_seen;
        TextView lastSeen = (TextView) ViewBindings.findChildViewById(rootView, id);
        if(lastSeen == null) {
            break;
        }
        
        id = AppResources.MenuIds.followers;
        TextView followers = (TextView) ViewBindings.findChildViewById(rootView, id);
        if(followers == null) {
            break;
        }
        
        id = AppResources.MenuIds.following;
        TextView following = (TextView) ViewBindings.findChildViewById(rootView, id);
        if(following == null) {
            break;
        }
        
        // coverImage and badge are the last two lookups and are cast to ImageView, unlike the text
        // views just before them.
        id = AppResources.MenuIds.cover_image;
        ImageView coverImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if(coverImage == null) {
            break;
        }
        
        id = AppResources.MenuIds.badge;
        ImageView badge = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if(badge == null) {
            break;
        }
        
        // Runs only after all sixteen children are found; the root is cast to LinearLayout here,
        // so a root of another type fails only at this point.
        return new ProductCardBinding((LinearLayout) rootView, avatar, name, email, phone, address, website, company, jobTitle, bio, location, joinDate, lastSeen, followers, following, coverImage, badge);
        } while(false);

        // Example: if icon, title and email are found but phone is absent, id equals phone and the
        // exception message is the fixed prefix followed by that resource name.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
