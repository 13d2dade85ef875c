/*
 * Turns one click handler into click listeners on five text rows. setHandler stores the handler,
 * sets bit 0x1 and requests a rebind. executeBindings then takes a snapshot of the flags, and when
 * 0x1 or the full-refresh bit 0x2 is set it gives each row its own listener object, which forwards
 * clicks to one handler method. The five listener objects are created on the first bind and kept
 * after that, so a new handler only changes the value they hold.
 */
package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.functions.workouts.UploadSiteClickHandler;

/**
 * Binds the add-site list: one row per upload site, each calling its method of the handler. The
 * fragment shows only the sites that are not connected yet.
 */
public class FragmentAddSiteBinding extends ViewDataBinding {

    /**
     * There are no included layouts and no views found only by id, so all six views come from the
     * layout's own binding tags.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    public final TextView dailymile;
    public final TextView mapmyfitness;
    private final LinearLayout mboundView0;
    public final TextView runkeeper;
    public final TextView strava;
    public final TextView trainingpeaks;
    private UploadSiteClickHandler mHandler;
    /**
     * Each of these is created lazily in executeBindings and reused on every later bind, and each
     * serves one row.
     */
    private OnClickListenerImpl mOnClickListenerImpl;
    private OnClickListenerImpl1 mOnClickListenerImpl1;
    private OnClickListenerImpl2 mOnClickListenerImpl2;
    private OnClickListenerImpl3 mOnClickListenerImpl3;
    private OnClickListenerImpl4 mOnClickListenerImpl4;
    /**
     * Dirty bits: 0x1 = handler, 0x2 = full refresh.
     */
    private long mDirtyFlags = -1L;

    public FragmentAddSiteBinding(DataBindingComponent bindingComponent, View root) {
        // The final 0 means no observable objects are registered, which is why onFieldChange below
        // always returns false.
        super(bindingComponent, root, 0);
        // There are six slots: 0 is the root, and 1 to 5 are the rows in the order they are
        // assigned below.
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        // The binding tag only served to find the view in mapBindings, so it is cleared once the
        // view is held.
        this.mboundView0.setTag(null);
        this.mapmyfitness = (TextView) bindings[1];
        this.mapmyfitness.setTag(null);
        this.runkeeper = (TextView) bindings[2];
        this.runkeeper.setTag(null);
        this.trainingpeaks = (TextView) bindings[3];
        this.trainingpeaks.setTag(null);
        this.dailymile = (TextView) bindings[4];
        this.dailymile.setTag(null);
        this.strava = (TextView) bindings[5];
        this.strava.setTag(null);
        setRootTag(root);
        // This replaces the initial -1 with 0x2, so the first executeBindings sets all five
        // listeners, which are null if no handler has been set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit, whether from a setter or a full refresh, means executeBindings still has
        // work to do, and there is no included binding to ask.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 37 is the handler variable; any other id returns false, telling the caller the
        // variable is not part of this layout.
        if (37 == variableId) {
            setHandler((UploadSiteClickHandler) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * The handler is not observed, so changes inside it trigger no rebind; only another call here
     * does.
     */
    public void setHandler(UploadSiteClickHandler Handler) {
        this.mHandler = Handler;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    public UploadSiteClickHandler getHandler() {
        return mHandler;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Reading and clearing the flags in one locked step means that a setter running during the
        // bind sets its bit for the next pass instead of having it wiped.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        UploadSiteClickHandler handler = mHandler;
        View.OnClickListener[] listeners = new View.OnClickListener[5];
        // 0x3 accepts both the handler bit and the full-refresh bit. For example, setHandler
        // before the first bind leaves 0x3 pending, and one pass applies both; a later setHandler
        // leaves only 0x1, which still passes.
        if ((dirtyFlags & 0x3L) != 0) {
            // A null handler leaves every row without a click listener.
            listeners[0] = (mOnClickListenerImpl == null ? (mOnClickListenerImpl = new OnClickListenerImpl()) : mOnClickListenerImpl).setValue(handler);
            listeners[1] = (mOnClickListenerImpl1 == null ? (mOnClickListenerImpl1 = new OnClickListenerImpl1()) : mOnClickListenerImpl1).setValue(handler);
            listeners[2] = (mOnClickListenerImpl2 == null ? (mOnClickListenerImpl2 = new OnClickListenerImpl2()) : mOnClickListenerImpl2).setValue(handler);
            listeners[3] = (mOnClickListenerImpl3 == null ? (mOnClickListenerImpl3 = new OnClickListenerImpl3()) : mOnClickListenerImpl3).setValue(handler);
            listeners[4] = (mOnClickListenerImpl4 == null ? (mOnClickListenerImpl4 = new OnClickListenerImpl4()) : mOnClickListenerImpl4).setValue(handler);
            this.mapmyfitness.setOnClickListener(listeners[0]);
            this.runkeeper.setOnClickListener(listeners[1]);
            this.trainingpeaks.setOnClickListener(listeners[2]);
            this.dailymile.setOnClickListener(listeners[3]);
            this.strava.setOnClickListener(listeners[4]);
        }
    }

    public static FragmentAddSiteBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentAddSiteBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil.inflate inflates the layout and creates the binding for it through the
        // library, ending in the constructor above.
        return (FragmentAddSiteBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_add_site, root, attachToRoot, bindingComponent);
    }

    public static FragmentAddSiteBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentAddSiteBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // The view is inflated without a parent and is not attached, so the caller adds the root
        // itself; bind then checks the root's tag.
        return bind(inflater.inflate(R.layout.fragment_add_site, null, false), bindingComponent);
    }

    public static FragmentAddSiteBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentAddSiteBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only the root of fragment_add_site carries this tag, so a view from another layout fails
        // here and not later on a slot cast.
        if (!"layout/fragment_add_site_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentAddSiteBinding(bindingComponent, view);
    }

    /**
     * There is one instance per binding. setValue points it at the current handler and returns it,
     * or returns null when there is no handler.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {
        private UploadSiteClickHandler value;

        public OnClickListenerImpl setValue(UploadSiteClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // value is non-null here, because the bind attaches null instead of this object in the
            // same step where it passes a null handler.
            value.onMapMyFitnessClicked(arg0);
        }
    }

    /**
     * The same pattern follows for the second to fifth rows, each forwarding to a different
     * handler method.
     */
    public static class OnClickListenerImpl1 implements View.OnClickListener {
        private UploadSiteClickHandler value;

        public OnClickListenerImpl1 setValue(UploadSiteClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            value.onRunKeeperClicked(arg0);
        }
    }

    public static class OnClickListenerImpl2 implements View.OnClickListener {
        private UploadSiteClickHandler value;

        public OnClickListenerImpl2 setValue(UploadSiteClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            value.onTrainingPeaksClicked(arg0);
        }
    }

    public static class OnClickListenerImpl3 implements View.OnClickListener {
        private UploadSiteClickHandler value;

        public OnClickListenerImpl3 setValue(UploadSiteClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            value.onDailyMileClicked(arg0);
        }
    }

    public static class OnClickListenerImpl4 implements View.OnClickListener {
        private UploadSiteClickHandler value;

        public OnClickListenerImpl4 setValue(UploadSiteClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            value.onStravaClicked(arg0);
        }
    }
}
