/*
 * A toolbar popup for a remote session: it shows the user name with an "(admin)" suffix, audio and
 * mic items, a list of credentials to pick from, and action items for keyboard, file transfer and
 * clipboard. Clicks are turned into handler messages, some carrying a BundleParams bundle, or into
 * a credential choice sent over the channel. Three observers keep item states and the name label
 * in step with the session and permission models while the view is attached. For access mode 5,
 * clipboard and file-transfer clicks go through a chooser and CredentialChooseDialog first, whose
 * answer becomes an enable or disable message.
 */
package com.galsario.remote.session.toolbar;

import databinding.CredentialItemBinding;
import databinding.CredentialToolbarBinding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.bean.BundleParams;
import com.galsario.remote.session.IntegerChecks;
import com.galsario.remote.session.channel.ChannelController;
import com.galsario.remote.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Also takes AnnotationResource values from sessionListener, via onValue, between onViewAdded and
 * onViewRemoved.
 */
public final class CredentialToolbarItem extends ToolbarPopup implements ToolbarResources.ValueCallback<ToolbarResources.AnnotationResource> {

    private final ToolbarModel.IntStates sessionStateModel;
    private final ToolbarStates permissionState;
    /**
     * Not final because setSessionName replaces it on the handler thread, and both label-writing
     * paths read it.
     */
    private String userName;
    private final ChannelController channel;
    private final ToolbarResources.ValueNotifier<ToolbarResources.AnnotationResource> sessionListener;

    private final Context context;
    /**
     * Null until createView runs; setCredentials checks for this, while the observers and onValue
     * read binding.actions without checking it.
     */
    private CredentialToolbarBinding binding;

    /**
     * The one list the adapter holds, so setCredentials edits it in place rather than replacing
     * it, and the adapter keeps seeing the current items.
     */
    private final List<com.galsario.remote.bean.ServerBean.Credentials.Item> credentialItems = new ArrayList<>();

    private CredentialChooser credentialChooser;

    /**
     * Both flags are set by chooserListener and read later for type 3 messages as keepAlive
     * (allowedFlag) and readOnly (restrictedFlag); restrictedFlag is also used by the direct
     * clipboard path.
     */
    private boolean allowedFlag;
    private boolean restrictedFlag;

    public CredentialToolbarItem(ViewGroup container,
                                  View rootView,
                                  Handler handler,
                                  ToolbarItem.ToolbarItemListener callback,
                                  ToolbarConfig config,
                                  ToolbarModel.IntStates sessionStateModel,
                                  @NonNull ToolbarStates permission,
                                  String userName,
                                  ChannelController channel,
                                  ToolbarResources.ValueNotifier<ToolbarResources.AnnotationResource> sessionListener) {
        super(container, rootView, handler, callback, config);
        // The root view's context is later cast to FragmentActivity in showChooserDialog, so the
        // root view must belong to one.
        this.context = rootView.getContext();
        this.sessionStateModel = sessionStateModel;
        this.permissionState = permission;
        this.userName = userName;
        this.channel = channel;
        this.sessionListener = sessionListener;
    }

    /**
     * The dialog reports a type (1, 2 or 3) and an enable or disable choice; both go to the
     * matching send method, which differs only in the shared flag.
     */
    private final com.galsario.remote.session.filetransfer.fragment.CredentialChooseDialog.OnChooseListener dialogListener = new com.galsario.remote.session.filetransfer.fragment.CredentialChooseDialog.OnChooseListener() {
        @Override
        public void onEnable(int type) {
            sendEnableMessage(type);
        }

        @Override
        public void onDisable(int type) {
            sendDisableMessage(type);
        }
    };

    /**
     * Whichever mode is picked, the view-only value goes into allowedFlag and the read-only choice
     * into restrictedFlag before the type 3 dialog opens, so a later type 3 message carries them.
     */
    private final CredentialChooser.ModeListener chooserListener = new CredentialChooser.ModeListener() {
        @Override
        public void onReadWrite(boolean isViewOnly) {
            allowedFlag = isViewOnly;
            restrictedFlag = false;
            showChooserDialog(3);
        }

        @Override
        public void onReadOnly(boolean isViewOnly) {
            allowedFlag = isViewOnly;
            restrictedFlag = true;
            showChooserDialog(3);
        }
    };

    /**
     * Type 1 sends 204, type 2 sends 205 with fullScreen false, type 3 sends 208; each with shared
     * true. Any other type sends nothing.
     */
    private void sendEnableMessage(int type) {
        switch (type) {
            case 1: {
                final Bundle data = new Bundle();
                new BundleParams.Builder()
                        .setType(type)
                        .setShared(true)
                        .build()
                        .writeToBundle(data);
                handler.sendMessage(handler.obtainMessage(204, data));
                break;
            }
            case 2: {
                final Bundle data = new Bundle();
                new BundleParams.Builder()
                        .setType(type)
                        .setFullScreen(false)
                        .setShared(true)
                        .build()
                        .writeToBundle(data);
                handler.sendMessage(handler.obtainMessage(205, data));
                break;
            }
            case 3: {
                final Bundle data = new Bundle();
                // Full screen only for an admin; keepAlive and readOnly come from the last chooser
                // answer.
                new BundleParams.Builder()
                        .setType(type)
                        .setFullScreen(permissionState.getFlags().isAdmin())
                        .setKeepAlive(allowedFlag)
                        .setReadOnly(restrictedFlag)
                        .setShared(true)
                        .build()
                        .writeToBundle(data);
                handler.sendMessage(handler.obtainMessage(208, data));
                break;
            }
        }
    }

    /**
     * Same messages and fields as sendEnableMessage, except that shared is false.
     */
    private void sendDisableMessage(int type) {
        switch (type) {
            case 1: {
                final Bundle data = new Bundle();
                new BundleParams.Builder()
                        .setType(type)
                        .setShared(false)
                        .build()
                        .writeToBundle(data);
                handler.sendMessage(handler.obtainMessage(204, data));
                break;
            }
            case 2: {
                final Bundle data = new Bundle();
                new BundleParams.Builder()
                        .setType(type)
                        .setFullScreen(false)
                        .setShared(false)
                        .build()
                        .writeToBundle(data);
                handler.sendMessage(handler.obtainMessage(205, data));
                break;
            }
            case 3: {
                final Bundle data = new Bundle();
                new BundleParams.Builder()
                        .setType(type)
                        .setFullScreen(permissionState.getFlags().isAdmin())
                        .setKeepAlive(allowedFlag)
                        .setReadOnly(restrictedFlag)
                        .setShared(false)
                        .build()
                        .writeToBundle(data);
                handler.sendMessage(handler.obtainMessage(208, data));
                break;
            }
        }
    }

    /**
     * Binds one credential row to a checkable text whose click reports the row's position to the
     * listener.
     */
    private static class CredentialViewHolder extends RecyclerView.ViewHolder {
        public final CheckedTextView checkedText;
        private final ItemSelectListener listener;

        public CredentialViewHolder(CredentialItemBinding binding, ItemSelectListener listener) {
            super(binding.getRoot());
            checkedText = binding.itemText;
            this.listener = listener;
        }

        public void bind(@NonNull com.galsario.remote.bean.ServerBean.Credentials.Item item, int pos) {
            checkedText.setText(item.name);
            checkedText.setChecked(item.selected);
            // The listener is set again on each bind, so a reused view reports its current
            // position.
            checkedText.setOnClickListener((v) -> onItemClick(pos, v));
        }

        private void onItemClick(int pos, View view) {
            if (listener != null) {
                listener.onSelected(pos);
            }
        }
    }

    private interface ItemSelectListener {
        void onSelected(int which);
    }

    /**
     * The listener is handed to each holder when it is made, so setItemSelectListener must come
     * before the first rows are created, as createView does.
     */
    private static class CredentialAdapter extends RecyclerView.Adapter<CredentialViewHolder> {
        private final List<com.galsario.remote.bean.ServerBean.Credentials.Item> items;
        private ItemSelectListener selectListener;

        private CredentialAdapter(@NonNull List<com.galsario.remote.bean.ServerBean.Credentials.Item> items) {
            this.items = items;
        }

        private com.galsario.remote.bean.ServerBean.Credentials.Item getItem(int position) {
            return items.get(position);
        }

        private void setItemSelectListener(@Nullable ItemSelectListener listener) {
            this.selectListener = listener;
        }

        @Override
        public void onBindViewHolder(@NonNull CredentialViewHolder holder, int position) {
            holder.bind(getItem(position), position);
        }

        @NonNull
        @Override
        public CredentialViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final CredentialItemBinding binding = CredentialItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new CredentialViewHolder(binding, selectListener);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Selects a credential only when it is not already selected. For example, with ids A and B and
     * B selected, a tap on A sets A true and B false, refreshes the list and sends A to the
     * channel; a second tap on B would then do the same for B, while a tap on A does nothing.
     */
    private void onItemChecked(CredentialAdapter adapter, int pos) {
        log.trace("");
        com.galsario.remote.bean.ServerBean.Credentials.Item item = adapter.getItem(pos);
        if (item != null && !item.selected) {
            for (com.galsario.remote.bean.ServerBean.Credentials.Item credentialItem : credentialItems) {
                // Matching by id, not by position, clears every other item, so at most one stays
                // selected unless ids repeat.
                credentialItem.selected = ObjectUtils.isEqual(item.id, credentialItem.id);
            }
            adapter.notifyDataSetChanged();

            channel.selectCredential(item.id);
        }
    }

    /**
     * Runs on the handler thread. The list is updated even before the view exists, and createView
     * then reads its size to show or hide the section.
     */
    public void setCredentials(List<com.galsario.remote.bean.ServerBean.Credentials.Item> credentials) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                credentialItems.clear();
                credentialItems.addAll(credentials);

                if (binding != null) {
                    // The credential section shows only when at least one credential exists; an
                    // empty list hides it.
                    binding.header.credentialSection.setVisibility(credentialItems.size() > 0 ? View.VISIBLE : View.GONE);
                    binding.credentialList.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Shows the session's name in place of the computer name. May be called from any thread.
     */
    public void setSessionName(String name) {
        // The post moves the write and the label update onto the handler thread. For example,
        // "host" becomes "host (admin)" for an admin, and plain "host" otherwise.
        handler.post(() -> {
            userName = name;
            if (binding != null) {
                binding.actions.userNameText.setText(permissionState.getFlags().isAdmin() ? name + " (admin)" : name);
            }
        });
    }

    /**
     * getCompoundDrawables returns left, top, right, bottom; the right one is dropped and the rest
     * are kept in place.
     */
    private void fixCompoundDrawables() {
        Drawable[] drawables = binding.actions.clipboardItem.getCompoundDrawables();
        binding.actions.clipboardItem.setCompoundDrawables(drawables[0], drawables[1], null, drawables[3]);
    }

    /**
     * Returns at once when a dialog with this tag is already shown, so quick repeated clicks open
     * only one.
     */
    private void showChooserDialog(int type) {
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag("CredentialChooseDialog");
        if (fragment != null) {
            return;
        }
        com.galsario.remote.session.filetransfer.fragment.CredentialChooseDialog dialog = new com.galsario.remote.session.filetransfer.fragment.CredentialChooseDialog();
        Bundle args = new Bundle();
        args.putInt("type", type);
        dialog.setArguments(args);
        dialog.setCancelable(true);
        dialog.setOnChooseListener(dialogListener);
        dialog.show(fragmentManager, "CredentialChooseDialog");
        // Makes the show take effect now, so that a second call right after already finds the tag.
        fragmentManager.executePendingTransactions();
    }

    /**
     * The argument is the index of the state that changed; its new value is read from the model.
     * Index 4 and unknown indexes change nothing.
     */
    private final Observer sessionStateObserver = new Observer() {
        @Override
        public void update(Observable observable, Object arg) {
            if (binding.actions == null) {
                return;
            }
            if (arg != null) {
                final int item = (int) arg;
                final int state = sessionStateModel.get(item);
                switch (item) {
                    case 0: {
                        ToolbarStateUtils.applyState(binding.actions.userNameText, state);
                        break;
                    }
                    case 1: {
                        ToolbarStateUtils.applyState(binding.header.audioItem, state);
                        break;
                    }
                    case 2: {
                        ToolbarStateUtils.applyState(binding.header.micItem, state);
                        break;
                    }
                    case 3: {
                        ToolbarStateUtils.applyState(binding.credentialList, state);
                        break;
                    }
                    case 5: {
                        ToolbarStateUtils.applyState(binding.actions.viewOnlyItem, state);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Same as sessionStateObserver, but for the four action items, with indexes 0 to 3 as in the
     * initial states set in createView.
     */
    private final Observer optionsObserver = new Observer() {
        @Override
        public void update(Observable observable, Object arg) {
            if (binding.actions == null) {
                return;
            }
            if (arg != null) {
                final int item = (int) arg;
                final int state = permissionState.getQuadState().get(item);
                switch (item) {
                    case 0: {
                        ToolbarStateUtils.applyState(binding.actions.clipboardItem, state);
                        break;
                    }
                    case 1: {
                        ToolbarStateUtils.applyState(binding.actions.keyboardItem, state);
                        break;
                    }
                    case 2: {
                        ToolbarStateUtils.applyState(binding.actions.fileTransferItem, state);
                        break;
                    }
                    case 3: {
                        ToolbarStateUtils.applyState(binding.actions.credentialsItem, state);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Only index 1 of the flags rebuilds the label from userName and the admin flag; the other
     * indexes are ignored.
     */
    private final Observer adminLabelObserver = new Observer() {
        @SuppressLint("SwitchIntDef")
        @Override
        public void update(Observable observable, Object arg) {
            if (arg != null && binding.actions != null) {
                final int item = (int) arg;
                switch (item) {
                    case 1: {
                        // Show "(admin)" if login as admin
                        if (permissionState.getFlags().isAdmin()) {
                            binding.actions.userNameText.setText(userName + " (admin)");
                        } else {
                            binding.actions.userNameText.setText(userName);
                        }
                        break;
                    }
                }
            }
        }
    };

    @Override
    protected View createView() {
        log.trace("");

        // This comes from the popup, not from the context field, so the inflated views use the
        // popup's context.
        final Context context = this.getContext();

        binding = CredentialToolbarBinding.inflate(LayoutInflater.from(context));

        binding.header.credentialSection.setVisibility(credentialItems.size() > 0 ? View.VISIBLE : View.GONE);

        final CredentialAdapter adapter = new CredentialAdapter(credentialItems);
        // The selection listener must be set before setAdapter so that every holder gets it.
        adapter.setItemSelectListener((pos) -> onItemChecked(adapter, pos));
        binding.credentialList.setAdapter(adapter);
        binding.credentialList.setLayoutManager(new LinearLayoutManager(context));

        // Show "(admin)" if login as admin
        if (permissionState.getFlags().isAdmin()) {
            binding.actions.userNameText.setText(userName + " (admin)");
        } else {
            binding.actions.userNameText.setText(userName);
        }

        new ToolbarItemHolder(binding.header.audioItem) {
            @Override
            public void onClick(View v) {
                log.trace("");
                if (handler != null) {
                    // 619 carries the new mute state; the presenter mutes or unmutes the sound.
                    handler.sendMessage(handler.obtainMessage(619, Boolean.valueOf(!config.isMuted())));
                }
                dismiss();
            }
        };

        new ToolbarItemHolder(binding.header.micItem) {
            @Override
            public void onClick(View v) {
                log.trace("");
                if (handler != null) {
                    handler.sendEmptyMessage(202);
                }
                dismiss();
            }
        };

        new ToolbarItemHolder(binding.actions.viewOnlyItem) {
            @Override
            public void onClick(View v) {
                log.trace("");
                if (handler != null) {
                    handler.sendEmptyMessage(233);
                }
                dismiss();
            }
        };

        // Built here, after the binding, with the same container and handler; the clipboard item
        // uses it in access mode 5.
        credentialChooser = new CredentialChooser(container, rootView, handler, callback, config, permissionState);
        credentialChooser.setModeListener(chooserListener);

        new ToolbarItemHolder(binding.actions.fileTransferItem) {
            @Override
            public void onClick(View v) {
                // Checks run in order: no permission sends 206, unsupported file transfer sends
                // 207, then admin or any access mode other than 5 opens file transfer at once, and
                // only mode 5 asks first.
                if (!permissionState.getFlags().hasPermission()) {
                    handler.sendEmptyMessage(206);
                } else if (!permissionState.getFlags().isFileTransferSupported()) {
                    handler.sendEmptyMessage(207);
                } else if (permissionState.getFlags().isAdmin()
                        || permissionState.getFlags().getAccessMode() != 5) {
                    final Bundle data = new Bundle();
                    // This direct path leaves shared at its builder default and asks for full
                    // screen.
                    new BundleParams.Builder()
                            .setType(2)
                            .setFullScreen(true)
                            .build()
                            .writeToBundle(data);
                    handler.sendMessage(handler.obtainMessage(205, data));
                } else {
                    showChooserDialog(2);
                }
                dismiss();
            }
        };

        new ToolbarItemHolder(binding.actions.keyboardItem) {
            @Override
            public void onClick(View v) {
                // A keyboard that is not allowed sends 211; otherwise the type 1 dialog decides
                // between enable and disable.
                if (!permissionState.getFlags().isKeyboardAllowed()) {
                    handler.sendEmptyMessage(211);
                } else {
                    showChooserDialog(1);
                }
                dismiss();
            }
        };

        new ToolbarItemHolder(binding.actions.clipboardItem) {
            @Override
            public void onClick(View v) {
                // No permission sends 209. With clipboard off, access modes 0 and 1 always send
                // 212, and other modes send 210 only when the clipboard can be enabled, else 212.
                if (!permissionState.getFlags().hasPermission()) {
                    handler.sendEmptyMessage(209);
                    dismiss();
                } else if (!permissionState.getFlags().isClipboardEnabled()) {
                    int permission = permissionState.getFlags().getAccessMode();
                    if (permission != 1 && permission != 0) {
                        if (!permissionState.getFlags().canEnableClipboard()) {
                            handler.sendEmptyMessage(212);
                        } else {
                            handler.sendEmptyMessage(210);
                        }
                    } else {
                        handler.sendEmptyMessage(212);
                    }
                    dismiss();
                } else if (permissionState.getFlags().getAccessMode() == 5) {
                    // Access mode 5 hands the click to the chooser, and the popup stays open here;
                    // the chooser's answer goes on through chooserListener and the dialog.
                    credentialChooser.onClick(v);
                } else {
                    final Bundle data = new Bundle();
                    // Any other mode opens the clipboard at once, full screen and not shared,
                    // using restrictedFlag from any earlier chooser answer.
                    new BundleParams.Builder()
                            .setType(3)
                            .setFullScreen(true)
                            .setReadOnly(restrictedFlag)
                            .setShared(false)
                            .build()
                            .writeToBundle(data);
                    handler.sendMessage(handler.obtainMessage(208, data));
                    dismiss();
                }
            }
        };

        // Set once here, because optionsObserver only reports later changes.
        ToolbarStateUtils.applyState(binding.actions.clipboardItem, permissionState.getQuadState().get(0));
        ToolbarStateUtils.applyState(binding.actions.keyboardItem, permissionState.getQuadState().get(1));
        ToolbarStateUtils.applyState(binding.actions.credentialsItem, permissionState.getQuadState().get(3));
        ToolbarStateUtils.applyState(binding.actions.fileTransferItem, permissionState.getQuadState().get(2));

        // Drop the end compound drawable on the next UI pass
        binding.actions.clipboardItem.post(()->{
            fixCompoundDrawables();
        });

        return binding.getRoot();
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    protected void onViewAdded() {
        super.onViewAdded();

        // Observers are added only while the view is attached and are removed in onViewRemoved, so
        // no update reaches a view that is gone.
        sessionStateModel.getObservable().addObserver(sessionStateObserver);
        permissionState.getQuadState().getObservable().addObserver(optionsObserver);
        permissionState.getFlags().getObservable().addObserver(adminLabelObserver);
        if (sessionListener != null) {
            sessionListener.addCallback(this);
        }
    }

    @Override
    protected void onViewRemoved() {
        super.onViewRemoved();

        sessionStateModel.getObservable().deleteObserver(sessionStateObserver);
        permissionState.getQuadState().getObservable().deleteObserver(optionsObserver);
        permissionState.getFlags().getObservable().deleteObserver(adminLabelObserver);
        if (sessionListener != null) {
            sessionListener.removeCallback(this);
        }
    }

    @Override
    public void onValue(@NonNull ToolbarResources.AnnotationResource annotationResource) {
        // The badge is only changed while the user name is visible; otherwise it keeps its last
        // state.
        if (binding.actions.userNameText.getVisibility() == View.VISIBLE) {
            // A view-only mode of two shows the badge; any other value hides it.
            if (IntegerChecks.isTwo(annotationResource.viewonlyMode)) {
                binding.actions.viewOnlyBadge.setVisibility(View.VISIBLE);
            } else {
                binding.actions.viewOnlyBadge.setVisibility(View.GONE);
            }
        }
    }
}
