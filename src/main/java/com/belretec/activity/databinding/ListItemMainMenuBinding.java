package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.navigation.NavItem;
import com.belretec.activity.widgets.BindingAdapters;

/**
 * Binds one navigation-menu row. Dirty bits: 0x1 checked, 0x4 handler, 0x8 navItem, 0x10 full
 * rebind. Each view group is rewritten when its own bit or 0x10 is set.
 */
public class ListItemMainMenuBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;

    /**
     * No views here are found by id; all four slots come from binding tags.
     */
    private static final SparseIntArray sViewsWithIds = null;

    public final ImageView icon;
    private final FrameLayout frame;
    private final LinearLayout menuItem;
    public final TextView title;

    private Boolean mChecked;

    private Formatter mFormatter;

    private View.OnClickListener mHandler;

    private NavItem mNavItem;

    private long mDirtyFlags = -1;

    public ListItemMainMenuBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);

        // 4 slots: frame 0, menuItem 1, icon 2, title 3.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);

        icon = (ImageView) bindings[2];
        icon.setTag(null);
        frame = (FrameLayout) bindings[0];
        frame.setTag(null);
        menuItem = (LinearLayout) bindings[1];
        menuItem.setTag(null);
        title = (TextView) bindings[3];
        title.setTag(null);

        setRootTag(root);

        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 matches each of the 0x11, 0x18 and 0x14 masks, so all three view groups are
            // written on the next pass.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
          switch (variableId) {
            // An unknown id returns false. The formatter id is still accepted here, even though it
            // has no dirty bit.
            case 10 :
                setChecked((Boolean) variable);
                break;
            case 31 :
                setFormatter((Formatter) variable);
                break;
            case 37 :
                setHandler((View.OnClickListener) variable);
                break;
            case 53 :
                setNavItem((NavItem) variable);
                break;
            default :
                variableSet = false;
        }
        return variableSet;
    }

    public void setChecked(Boolean Checked) {
        this.mChecked = Checked;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    public Boolean getChecked() {
        return mChecked;
    }

    public void setFormatter(Formatter Formatter) {
        // Only stores the value. No dirty bit is set and no rebind is requested, so calling this
        // alone changes no view.
        this.mFormatter = Formatter;
    }
    public Formatter getFormatter() {
        return mFormatter;
    }

    public void setHandler(View.OnClickListener Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }
    public View.OnClickListener getHandler() {
        return mHandler;
    }

    public void setNavItem(NavItem NavItem) {
        this.mNavItem = NavItem;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }
    public NavItem getNavItem() {
        return mNavItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and reset happen under the lock, so setters called mid-pass schedule another
        // rebind instead of being dropped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        int titleTextColor = 0;
        Drawable iconIconDrawable = null;
        Boolean checked = mChecked;
        View.OnClickListener handler = mHandler;
        int iconTintColor = 0;
        boolean checkedBoolean = false;
        CharSequence titleTitleStringVariable = null;
        NavItem navItem = mNavItem;

        // 0x11 means checked changed or a full rebind is due. A null checked counts as false,
        // giving the idle text color and a black icon tint.
        if ((dirtyFlags & 0x11L) != 0) {

                // read Boolean.TRUE.equals(checked)
                checkedBoolean = Boolean.TRUE.equals(checked);
            if((dirtyFlags & 0x11L) != 0) {
                if(checkedBoolean) {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                } else {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
            }

                // read checked ? @color/menu_text_selected : @color/menu_text_idle
                titleTextColor = checkedBoolean ? getColorFromResource(title, R.color.menu_text_selected) : getColorFromResource(title, R.color.menu_text_idle);

                // read checked ? @color/menu_selected : @color/black
                iconTintColor = checkedBoolean ? getColorFromResource(icon, R.color.menu_selected) : getColorFromResource(icon, R.color.black);
        }

        // 0x18 means navItem changed or a full rebind is due. A null navItem clears the icon
        // drawable, the title and the icon's content description.
        if ((dirtyFlags & 0x18L) != 0) {

                if (navItem != null) {
                    // read navItem.icon
                    iconIconDrawable = navItem.getIcon();
                    // read navItem.title
                    titleTitleStringVariable = navItem.getTitle();
                }
        }

        if ((dirtyFlags & 0x18L) != 0) {

                ImageViewBindingAdapter.setImageDrawable(this.icon, iconIconDrawable);
                TextViewBindingAdapter.setText(this.title, titleTitleStringVariable);
            // The icon's content description reuses the title text. It is set only when the build
            // SDK level is 4 or higher.
            if(getBuildSdkInt() >= 4) {
                    this.icon.setContentDescription(titleTitleStringVariable);
            }
        }
        // Color and tint are recomputed together above, so both are written on the same pass.
        if ((dirtyFlags & 0x11L) != 0) {

                BindingAdapters.setTint(this.icon, iconTintColor);
                this.title.setTextColor(titleTextColor);
        }
        // 0x14 means the handler changed or a full rebind is due. A null handler is passed
        // straight to setOnClickListener.
        if ((dirtyFlags & 0x14L) != 0) {

                this.menuItem.setOnClickListener(handler);
        }
    }

    /**
     * Binds a new ListItemMainMenuBinding to the given View.
     *
     * @param view       The view to be used as the root of the binding.
     * @param component  The data binding component that is going to be used as the parent of this
     *                   binding.
     * @throws RuntimeException if the view has a tag that does not match this binding
     */
    public static ListItemMainMenuBinding bind(View view,
            DataBindingComponent component) {
        // Throws RuntimeException when the view's tag does not name list_item_main_menu.
        if (!"layout/list_item_main_menu_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemMainMenuBinding(component, view);
    }


    /**
     * Inflates and binds a new ListItemMainMenuBinding from the
     * given LayoutInflater.
     *
     * @param inflater   The LayoutInflater used to inflate the view.
     * @param component  The data binding component that is going to be used as the parent of this
     *                   binding.
     * @throws RuntimeException if the view has a tag that does not match this binding
     */
    public static ListItemMainMenuBinding inflate(LayoutInflater inflater,
            DataBindingComponent component) {
        // Inflated with no parent and attachToRoot false, so the row stays detached until the
        // caller adds it to a container.
        return bind(inflater.inflate(R.layout.list_item_main_menu, null, false),
                component);
    }


    /**
     * Inflates and binds a new ListItemMainMenuBinding from the
     * given LayoutInflater.
     *
     * @param inflater   The LayoutInflater used to inflate the view.
     * @throws RuntimeException if the view has a tag that does not match this binding
     */
    public static ListItemMainMenuBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Binds a new ListItemMainMenuBinding to the given View.
     *
     * @param view       The view to be used as the root of the binding.
     * @throws RuntimeException if the view has a tag that does not match this binding
     */
    public static ListItemMainMenuBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }


    /**
     * Inflates and binds a new ListItemMainMenuBinding from the
     * given LayoutInflater.
     *
     * @param inflater   The LayoutInflater used to inflate the view.
     * @param root       The view group that the view hierarchy will be attached to.
     * @param attachToRoot Whether the inflated view is attached to root.
     * @param component  The data binding component that is going to be used as the parent of this
     *                   binding.
     */
    public static ListItemMainMenuBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot,
            DataBindingComponent component) {
        return DataBindingUtil.<ListItemMainMenuBinding>inflate(inflater, R.layout.list_item_main_menu, root, attachToRoot, component);
    }


    /**
     * Inflates and binds a new ListItemMainMenuBinding from the
     * given LayoutInflater.
     *
     * @param inflater   The LayoutInflater used to inflate the view.
     * @param root       The view group that the view hierarchy will be attached to.
     * @param attachToRoot Whether the inflated view is attached to root.
     */
    public static ListItemMainMenuBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
