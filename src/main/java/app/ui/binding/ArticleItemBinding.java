/*
 * Gives typed access to the header, title and content children of an inflated article_item tree
 * through final fields set once at construction. Both inflate overloads load the layout and pass
 * its root to bind, which looks the children up in a fixed order and builds the binding only when
 * all three are found. The header child is wrapped by IncludedHeaderBinding.bind right after it is
 * found, before the title lookup.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resource.AppResources;

/**
 * Layout binding for article_item
 */
public final class ArticleItemBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    @NonNull public final IncludedHeaderBinding header;
    @NonNull public final TextView title;
    @NonNull public final FrameLayout content;

    private ArticleItemBinding( @NonNull LinearLayout root,
    @NonNull IncludedHeaderBinding header,
    @NonNull TextView title,
    @NonNull FrameLayout content) {
        this.root = root;
        this.header = header;
        this.title = title;
        this.content = content;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ArticleItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent goes to the inflater with attach set to false so the root gets layout params from
     * it, and is added by hand only when attachToParent is true, which then needs a non-null
     * parent.
     */
    @NonNull
    public static ArticleItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(AppResources.IdIds.article_item, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ArticleItemBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this run-once loop to the shared error path, leaving id
        // set to the view that was missing.
        do {
        
        id = AppResources.MenuIds.header;
        View _headerView = ViewBindings.findChildViewById(rootView, id);
        if(_headerView == null) {
            break;
        }
        IncludedHeaderBinding header = IncludedHeaderBinding.bind(_headerView);
        
        id = AppResources.MenuIds.article_title;
        TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
        if(title == null) {
            break;
        }
        
        // The content frame is found by the platform android.R.id.tabcontent id rather than an
        // AppResources id.
        id = android.R.id.tabcontent;
        FrameLayout content = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
        if(content == null) {
            break;
        }
        
        return new ArticleItemBinding((LinearLayout) rootView, header, title, content);
        } while(false);

        // For example, if header and title are found but content is not, id is still
        // android.R.id.tabcontent here, so the message names that resource.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
