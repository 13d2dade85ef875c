/*
 * Lets the user pick one ListItemDefinition from a list. The current choice is held as a
 * definition; its title becomes the summary and its string value is passed to the base
 * ListPreference, which stores it. Picking happens in the nested ListDialogFragment, which
 * createDialogFragment builds with only the preference key. The fragment finds the preference
 * again through its target fragment, shows the items in a ListItemRecyclerView, and on dismissal
 * after a tap runs the change listener and then setValue with the tapped item's value. Since
 * setValue looks the string up among the current items, setListItems has to come first.
 */
package com.belretec.activity.settings.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belretec.activity.BR;
import com.belretec.activity.R;
import com.belretec.activity.dialogs.ButtonClickHandler;
import com.belretec.activity.settings.AppPreference;
import com.belretec.activity.widgets.ArrayRecyclerView;
import com.belretec.activity.widgets.ListItemDefinitionProvider;
import com.belretec.activity.widgets.ListItemRecyclerView;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * A preference for selecting values from an array
 */
public class CustomItemListPreference extends ListPreference
        implements AppPreference, EditDialogFragmentProvider {

    /**
     * Shared by reference: getListItems hands this same list to the dialog's recycler view, and
     * findDefinition returns the first item whose value matches.
     */
    private final List<ListItemDefinition> _listItems = new ArrayList<>();
    private int _listItemLayout = R.layout.list_item_custom;
    private int _enabledTextColor;
    private int _disabledTextColor;
    private TextView _summaryView;
    /**
     * Held only so the AppPreference interface can read and write it; nothing in this class acts
     * on the flags.
     */
    private int _impactFlags;
    /**
     * Null when no item matches the last value set; updated together with the base class's string
     * value in setValueImpl.
     */
    private ListItemDefinition _value;

    public CustomItemListPreference(Context context) {
        super(context);
        init(context, null);
    }

    public CustomItemListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @TargetApi(21)
    public CustomItemListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public CustomItemListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The dialog gets a cancel button and no positive button, because tapping an item both
        // selects it and closes the dialog.
        setNegativeButtonText(R.string.button_label_cancel);
        setPositiveButtonText(null);
        // Kept so setEnabled can recolour the summary later; until the first bind it is null and
        // setEnabled changes only the enabled state.
        _summaryView = ((TextView) holder.findViewById(android.R.id.summary));
    }

    /**
     * Replaces the whole list, and a null array leaves it empty. The current _value is not looked
     * up again, so a value set earlier keeps its old definition.
     */
    public void setListItems(ListItemDefinition[] listItems) {
        _listItems.clear();
        if (listItems != null) {
            for (ListItemDefinition def : listItems) {
                _listItems.add(def);
            }
        }
    }

    /**
     * Null providers are skipped. Each provider is asked for its definition once, here, so later
     * changes inside a provider are not reflected.
     */
    public void setListItems(ListItemDefinitionProvider[] itemProviders) {
        _listItems.clear();
        if (itemProviders != null) {
            for (ListItemDefinitionProvider provider : itemProviders) {
                if (provider != null) {
                    _listItems.add(provider.getItemDefinition());
                }
            }
        }
    }

    public List<ListItemDefinition> getListItems() {
        return _listItems;
    }

    public int getListItemLayout() {
        return _listItemLayout;
    }

    public void setListItemLayout(int listItemLayout) {
        _listItemLayout = listItemLayout;
    }

    public int getEnabledTextColor() {
        return _enabledTextColor;
    }

    public void setEnabledTextColor(int enabledTextColor) {
        _enabledTextColor = enabledTextColor;
    }

    public int getDisabledTextColor() {
        return _disabledTextColor;
    }

    public void setDisabledTextColor(int disabledTextColor) {
        _disabledTextColor = disabledTextColor;
    }

    @Override
    public void setValue(String value) {
        // A string with no matching item yields null, which clears the summary and passes null to
        // the base class. For example, "x" against items "a" and "b" gives summary "" and a null
        // value.
        ListItemDefinition def = findDefinition(value);
        setValueImpl(def);
    }

    public void setItem(ListItemDefinition def) {
        setValueImpl(def);
    }

    public ListItemDefinition getItem() {
        return _value;
    }

    /**
     * Both setValue and setItem go through here, so the definition, the summary and the stored
     * string always change together.
     */
    private void setValueImpl(ListItemDefinition def) {
        _value = def;
        if (def != null) {
            setSummary(def.getTitle(getContext()));
            super.setValue(def.getValue());
        }
        else {
            setSummary("");
            super.setValue(null);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (_summaryView != null) {
            // The colours come from init unless they were replaced through the setters.
            _summaryView.setTextColor(enabled ? _enabledTextColor : _disabledTextColor);
        }
    }

    @Override
    public int getImpactFlags() {
        return _impactFlags;
    }

    @Override
    public void setImpactFlags(int flags) {
        _impactFlags = flags;
    }

    private void init(Context context, AttributeSet attrs) {
        _enabledTextColor = ContextCompat.getColor(context, R.color.primary_data_text_color);
        _disabledTextColor = ContextCompat.getColor(context, R.color.link_disabled_color);
        // The dialog fragment inflates this layout through data binding. It must define the title,
        // dialogIcon and handler variables and contain a view with id itemsList.
        setDialogLayoutResource(R.layout.preference_dialog_custom_item_list);
    }

    /**
     * Linear scan that compares with equals on each item's value and returns the first match. A
     * null value, or a value with no match, returns null.
     */
    private ListItemDefinition findDefinition(String value) {
        if (value != null) {
            for (ListItemDefinition definition : _listItems) {
                if (value.equals(definition.getValue())) {
                    return definition;
                }
            }
        }
        return null;
    }

    @Override
    public DialogFragment createDialogFragment(Preference preference) {
        Bundle args = new Bundle();
        args.putString(ListDialogFragment.ARG_KEY, preference.getKey());
        ListDialogFragment fragment = new ListDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static class ListDialogFragment extends DialogFragment implements ButtonClickHandler {
        protected static final String ARG_KEY = "key";

        private ViewDataBinding _binding;
        private CustomItemListPreference _preference;
        private ListItemDefinition _selectedItem;
        /**
         * Becomes true only when an item is tapped and false when cancel is pressed; onDismiss
         * reads it to decide whether to apply the selection.
         */
        private boolean _success = false;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            CustomItemListPreference preference = getListItemPreference();
            if (preference != null) {
                // Inflated without a parent, using whichever dialog layout the preference
                // currently has.
                _binding = DataBindingUtil.inflate(inflater, preference.getDialogLayoutResource(), null, false);
                _binding.setVariable(BR.title, preference.getDialogTitle());
                _binding.setVariable(BR.dialogIcon, preference.getDialogIcon());
                _binding.setVariable(BR.handler, this);
                ListItemRecyclerView itemsList = (ListItemRecyclerView)_binding.getRoot().findViewById(R.id.itemsList);
                if (itemsList != null) {
                    itemsList.setData(preference.getListItems());
                    itemsList.setItemLayoutId(preference.getListItemLayout());
                    // Marks the preference's current definition, which may be null, as the
                    // selected row.
                    itemsList.setSelectedItem(preference.getItem());

                    itemsList.setOnItemClickListener(new ArrayRecyclerView.OnItemClickListener<ListItemDefinition>() {
                        @Override
                        public void onItemClick(ListItemDefinition item, View v) {
                            Timber.i("onItemClick.....");
                            // The selection is recorded before dismiss() because dismissing leads
                            // to onDismiss, which reads _selectedItem and _success.
                            _selectedItem = item;
                            _success = true;
                            dismiss();
                        }
                    });

                }
            } else {
                Timber.e("Associated preference not found");
            }

            // When the preference cannot be found the dialog gets no content view.
            return (_binding != null) ? _binding.getRoot() : null;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Every way of closing the dialog passes through here. Back press or an outside tap
            // leave _success false, so nothing is applied.
            onDialogClosed(_success);
        }

        public void onDialogClosed(boolean ok) {
            if (ok) {
                String value = readSelectionValue();
                CustomItemListPreference pref = getListItemPreference();
                if (pref != null) {
                    // The preference's change listener can veto the new value, and only an
                    // accepted value is stored.
                    if (pref.callChangeListener(value)) {
                        pref.setValue(value);
                    }
                }
            }
        }

        private String readSelectionValue() {
            return (_selectedItem != null) ? _selectedItem.getValue() : null;
        }

        private CustomItemListPreference getListItemPreference() {
            if (_preference == null) {
                // Resolved once and cached. The casts throw ClassCastException if the target is
                // not a PreferenceFragmentCompat or the key names another preference type.
                final String key = getArguments().getString(ARG_KEY);
                PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) getTargetFragment();
                _preference = (CustomItemListPreference) fragment.findPreference(key);
            }
            return _preference;
        }

        /**
         * Left empty because the dialog has no positive button.
         */
        @Override
        public void onOkClicked(View view) {
        }

        @Override
        public void onCancelClicked(View view) {
            _success = false;
            dismiss();
        }

        @Override
        public void onFunctionClicked(View view) {
        }

    }
}
