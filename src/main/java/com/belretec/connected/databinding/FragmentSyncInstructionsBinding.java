/*
 * Binds the sync-instructions layout to four variables: a cancel handler, a connected flag, a
 * WatchModelProvider and a Context. executeBindings wires the cancel button to the handler and
 * picks the title string and the cancel button's visibility from the connected flag. For the
 * instructions view it asks the provider, passing the context, for either the connected text or
 * the instructions text. Each setter sets its own bit in mDirtyFlags under a lock (handler 0x1,
 * connected 0x2, provider 0x4, context 0x8, full rebind 0x10) and requests a rebind.
 * executeBindings then updates only the views whose inputs changed.
 */
package com.belretec.connected.databinding;

import android.content.Context;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.dialogs.ButtonClickHandler;
import com.belretec.activity.widgets.EmbeddedImageTextView;
import com.belretec.connected.R;

import me.grantland.widget.AutofitTextView;

public class FragmentSyncInstructionsBinding extends ViewDataBinding  {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Only syncInstructionsImage is located by id, in slot 4; slots 0 to 3 are read below as
        // the root, title, instructions and cancel.
        sViewsWithIds.put(R.id.syncInstructionsImage, 4);
    }
    // views
    public final Button cancel;
    public final EmbeddedImageTextView instructions;
    private final LinearLayout mboundView0;
    public final ImageView syncInstructionsImage;

    public final AutofitTextView title;
    // variables
    private Context mContext;
    private OnClickListenerImpl mCancelClickListener;
    private WatchModelProvider mProvider;
    /**
     * Kept boxed, so it may be null; executeBindings treats null the same as false.
     */
    private Boolean mConnected;
    private com.belretec.activity.dialogs.ButtonClickHandler mHandler;
    // dirty flag
    private  long mDirtyFlags = -1L;

    public FragmentSyncInstructionsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.cancel = (Button) bindings[3];
        this.cancel.setTag(null);
        this.instructions = (EmbeddedImageTextView) bindings[2];
        this.instructions.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.syncInstructionsImage = (ImageView) bindings[4];
        this.title = (AutofitTextView) bindings[1];
        this.title.setTag(null);
        setRootTag(root);
        // Example: if the first pass runs before any variable is set, connected counts as false,
        // so the title is the syncing string and cancel is visible.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is part of every mask executeBindings tests (0x11, 0x12, 0x1e), so this one
                // bit refreshes every bound view.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch(variableId) {
            // Ids 17, 61, 16 and 37 select context, provider, connected and handler; any other id
            // returns false so the caller knows the value was not taken.
            case 17 :
                setContext((Context) variable);
                break;
            case 61 :
                setProvider((WatchModelProvider) variable);
                break;
            case 16 :
                setConnected((Boolean) variable);
                break;
            case 37 :
                setHandler((com.belretec.activity.dialogs.ButtonClickHandler) variable);
                break;
            default:
                variableSet = false;
        }
            return variableSet;
    }

    /**
     * The context is only passed to the provider, so its bit 0x8 re-runs just the instructions
     * text (mask 0x1e), not the title.
     */
    public void setContext(Context Context) {
        this.mContext = Context;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }
    public Context getContext() {
        return mContext;
    }
    /**
     * Bit 0x4 is only in mask 0x1e, so a new provider refreshes only the instructions text.
     */
    public void setProvider(WatchModelProvider Provider) {
        this.mProvider = Provider;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(61);
        super.requestRebind();
    }
    public WatchModelProvider getProvider() {
        return mProvider;
    }
    /**
     * Bit 0x2 is in masks 0x12 and 0x1e, so a new flag refreshes the title, the cancel visibility
     * and the instructions text.
     */
    public void setConnected(Boolean Connected) {
        this.mConnected = Connected;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }
    public Boolean getConnected() {
        return mConnected;
    }
    /**
     * Bit 0x1 is only in mask 0x11, which rewires the cancel listener and nothing else.
     */
    public void setHandler(com.belretec.activity.dialogs.ButtonClickHandler Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }
    public com.belretec.activity.dialogs.ButtonClickHandler getHandler() {
        return mHandler;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Reading and zeroing the flags under the lock means setters called during this pass mark
        // bits for the next one instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener handlerCancelAndroidViewViewOnClickListener = null;
        com.belretec.activity.dialogs.ButtonClickHandler handler = mHandler;
        java.lang.String connectedTitle = null;
        CharSequence objectSyncInstructionsText = null;
        CharSequence objectSyncConnectedText = null;
        java.lang.Boolean connected = mConnected;
        com.belretec.activity.config.WatchModelProvider provider = mProvider;
        boolean connectedUnboxed = false;
        android.content.Context context = mContext;
        CharSequence connectedInstructionsText = null;
        int cancelVisibility = 0;

        // Example: if only setHandler ran since the last pass, the flags are 0x1, so 0x1 & 0x11 is
        // non-zero but 0x1 & 0x1e is zero; only the listener is rebuilt and set.
        if ((dirtyFlags & 0x11L) != 0) {
            if (handler != null) {
                // read handler.onCancelClicked(android.view.View)
                handlerCancelAndroidViewViewOnClickListener = (((mCancelClickListener == null) ? (mCancelClickListener = new OnClickListenerImpl()) : mCancelClickListener).setValue(handler)) ;
            }
        }
        if ((dirtyFlags & 0x1eL) != 0) {
            // read Boolean.TRUE.equals(connected)
            connectedUnboxed = Boolean.TRUE.equals(connected);
            if ((dirtyFlags & 0x12L) != 0) {
                if (connectedUnboxed) {
                    dirtyFlags |= 0x40L | 0x400L;
                }
                else {
                    dirtyFlags |= 0x20L | 0x200L;
                }
            }
            if ((dirtyFlags & 0x1eL) != 0) {
                // only the provider text for the current state is read
                if (connectedUnboxed) {
                    // Bit 0x100 later selects the connected text and 0x80 the instructions text,
                    // so at most one provider call is made per pass.
                    dirtyFlags |= 0x100L;
                }
                else {
                    dirtyFlags |= 0x80L;
                }
            }
            if ((dirtyFlags & 0x12L) != 0) {
                // read connected ? title_watch_connected : title_syncing_your_watch
                if (connectedUnboxed) {
                    // Both strings come from the title view's own resources, so the title does not
                    // depend on the Context variable.
                    connectedTitle = title.getResources().getString(R.string.title_watch_connected);
                }
                else {
                    connectedTitle = title.getResources().getString(R.string.title_syncing_your_watch);
                }
                // the cancel button is hidden once the watch is connected
                cancelVisibility = connectedUnboxed ? View.INVISIBLE : View.VISIBLE;
            }
        }
        // 0x180 joins the two text bits; with a null provider both texts stay null, so the
        // instructions view is cleared.
        if ((dirtyFlags & 0x180L) != 0) {
            // Example: with connected false and flags 0x4 from setProvider, 0x80 was set above, so
            // only getSyncInstructionsText runs.
            if ((dirtyFlags & 0x80L) != 0 && provider != null) {
                // read provider.getSyncInstructionsText(context)
                objectSyncInstructionsText = provider.getSyncInstructionsText(context);
            }
            if ((dirtyFlags & 0x100L) != 0 && provider != null) {
                // read provider.getSyncConnectedText(context)
                objectSyncConnectedText = provider.getSyncConnectedText(context);
            }
        }
        // Same mask as the text selection, so the instructions view is updated whenever the flag,
        // the provider or the context changed.
        if ((dirtyFlags & 0x1eL) != 0) {
            if (connectedUnboxed) {
                connectedInstructionsText = objectSyncConnectedText;
            }
            else {
                connectedInstructionsText = objectSyncInstructionsText;
            }
        }
        // batch finished
        if ((dirtyFlags & 0x11L) != 0) {

            // A null handler leaves the listener null, which removes any earlier click listener
            // from cancel.
            this.cancel.setOnClickListener(handlerCancelAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x12L) != 0) {

            this.cancel.setVisibility(cancelVisibility);
            TextViewBindingAdapter.setText(this.title, connectedTitle);
        }
        if ((dirtyFlags & 0x1eL) != 0) {

            TextViewBindingAdapter.setText(this.instructions, connectedInstructionsText);
        }
    }


    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private ButtonClickHandler value;
        public OnClickListenerImpl setValue(ButtonClickHandler value) {
            this.value = value;
            // Returns null for a null handler so cancel gets no listener; otherwise it returns
            // itself, now pointing at the new handler.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onCancelClicked(arg0); 
        }
    }

    public static FragmentSyncInstructionsBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentSyncInstructionsBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Lets the framework inflate and optionally attach the layout to the given parent, then
        // bind it.
        return DataBindingUtil.<FragmentSyncInstructionsBinding>inflate(inflater, R.layout.fragment_sync_instructions, root, attachToRoot, bindingComponent);
    }
    public static FragmentSyncInstructionsBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentSyncInstructionsBinding inflate(android.view.LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and binds the result, so the returned root is detached.
        return bind(inflater.inflate(R.layout.fragment_sync_instructions, null, false), bindingComponent);
    }
    public static FragmentSyncInstructionsBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentSyncInstructionsBinding bind(android.view.View view, DataBindingComponent bindingComponent) {
        // Refuses any view whose tag does not name this layout, so the binding is never built over
        // another layout's views.
        if (!"layout/fragment_sync_instructions_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentSyncInstructionsBinding(bindingComponent, view);
    }
}
