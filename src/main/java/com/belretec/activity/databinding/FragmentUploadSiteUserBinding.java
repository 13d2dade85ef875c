/*
 * Wraps the inflated upload-site user layout, exposing its container, picture, switch and button
 * as fields and writing the user's name and location into two text views. Setting a user records a
 * dirty bit and asks for a rebind. executeBindings later takes and clears the bits under the
 * object lock, and if the user or full-refresh bit is set it pushes both strings, writing null
 * text when no user is set. The static inflate and bind methods create instances, and bind rejects
 * any root that lacks this layout's tag.
 */
package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.belretec.activity.R;
import misavan.UserDetails;

/**
 * Binds the connected upload-site user: name and location from the user details. The picture, the
 * auto-sync switch and the disconnect button are handled by the fragment.
 */
public class FragmentUploadSiteUserBinding extends ViewDataBinding {

    /**
     * The layout includes no other layouts, so mapBindings gets null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Puts the id-only views into slots 3 to 6. Slots 0 to 2 go to the views the layout tags
        // for binding.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container, 3);
        sViewsWithIds.put(R.id.userImage, 4);
        sViewsWithIds.put(R.id.autoSync, 5);
        sViewsWithIds.put(R.id.disconnect, 6);
    }

    public final Switch autoSync;
    public final LinearLayout container;
    public final Button disconnect;
    private final LinearLayout mboundView0;
    private final TextView mboundView1;
    private final TextView mboundView2;
    public final ImageView userImage;
    private UserDetails mUser;
    /**
     * Dirty bits: 0x1 = user, 0x2 = full refresh.
     */
    private long mDirtyFlags = -1L;

    public FragmentUploadSiteUserBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Seven slots in all: the root and two text views, then the four views found by id.
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the binding lookup tags so the views' tags are free again. The views found by id
        // are not touched.
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.container = (LinearLayout) bindings[3];
        this.userImage = (ImageView) bindings[4];
        this.autoSync = (Switch) bindings[5];
        this.disconnect = (Button) bindings[6];
        setRootTag(root);
        // Queues a full refresh, so the first pass fills both text views even if setUser is never
        // called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because a full refresh covers any pending user bit.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first executeBindings clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only the user's variable id is accepted and any other id returns false. A value of
        // another type throws ClassCastException.
        if (87 == variableId) {
            setUser((UserDetails) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setUser(UserDetails User) {
        // The field is written outside the lock; only the dirty bits are guarded.
        this.mUser = User;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(87);
        super.requestRebind();
    }

    public UserDetails getUser() {
        return mUser;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshot and clear under the lock. A setter that runs during this pass sets its bit
            // again and requests another rebind, so the change is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        UserDetails user = mUser;
        // 0x3 is the user bit plus the full-refresh bit. For example, after setUser the flags are
        // 0x1, 0x1 & 0x3 = 1, and both texts are rewritten.
        if ((dirtyFlags & 0x3L) != 0) {
            // With a null user both views get null text and show nothing.
            this.mboundView1.setText(user != null ? user.getUserName() : null);
            this.mboundView2.setText(user != null ? user.getLocation() : null);
        }
    }

    public static FragmentUploadSiteUserBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentUploadSiteUserBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil picks the binding class for the layout, so this cast depends on the
        // layout resource matching this class.
        return (FragmentUploadSiteUserBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_upload_site_user, root, attachToRoot, bindingComponent);
    }

    public static FragmentUploadSiteUserBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentUploadSiteUserBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached, so the caller places the returned root.
        return bind(inflater.inflate(R.layout.fragment_upload_site_user, null, false), bindingComponent);
    }

    public static FragmentUploadSiteUserBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentUploadSiteUserBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root inflated from this layout carries this tag. Any other view throws before the
        // slot casts can run on the wrong views.
        if (!"layout/fragment_upload_site_user_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentUploadSiteUserBinding(bindingComponent, view);
    }
}
