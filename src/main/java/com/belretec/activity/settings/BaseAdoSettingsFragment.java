/*
 * Preference screen that combines several providers, each tracked by a ProviderState holding its
 * group and a dirty flag. onCreate builds the states in provider order and restores dirty bits.
 * onCreatePreferences then gives each provider a group, a titled category when there are several,
 * and starts loading. Loads and saves run one provider at a time through the subclass's loadAdo
 * and saveAdo, each callback starting the next. An edit marks its provider dirty, notifies it,
 * shows the dirty notice and saves, and stopping the fragment saves again unless skipped once.
 */
package com.belretec.activity.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceScreen;
import android.view.View;
import android.widget.Toast;

import com.belretec.activity.R;
import com.belretec.activity.control.SyncHost;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.settings.preferences.EditDialogFragmentProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public abstract class BaseAdoSettingsFragment extends PreferenceFragmentCompat {
    private static final String STATE_DIRTY_MESSAGE_SENT = "com.belretec.connected.functions.settings.CombinedSettingsFragment.STATE_DIRTY_MESSAGE_SENT";
    private static final String STATE_DIRTY_BITS = "com.belretec.connected.functions.settings.CombinedSettingsFragment.STATE_DIRTY_LIST";
    private static final String KEY_CATEGORY = "com.belretec.connected.functions.settings.CombinedSettingsFragment.KEY_CATEGORY";

    /**
     * Set once the dirty notice has been shown so it is not repeated. It is cleared by
     * resetDirtyMessaageSent and by each dirty check.
     */
    private boolean _dirtyMessageSent;
    private boolean _preferencesCreated;
    private Formatter _formatter;
    /**
     * Weak, so the fragment does not keep the listener alive, and notifyUpdateListener skips it
     * once collected.
     */
    private WeakReference<DisplayUpdatedListener> _updateListenerRef;
    protected Toast toast;
    /**
     * A subclass can set this false to skip the save on the next stop only, and onStop sets it
     * back to true.
     */
    protected boolean saveWhenFragmentStop = true;

    /**
     * One entry per provider in the order getPreferenceProviders returned. Indices match the saved
     * dirty bits and the category key suffixes.
     */
    private final List<ProviderState> _providerStates = new ArrayList<>();

    public void setDisplayUpdateListener(DisplayUpdatedListener listener) {
        _updateListenerRef = new WeakReference<>(listener);
    }

    protected boolean isPreferencesCreated() {
        return _preferencesCreated;
    }

    /**
     * The title from the fragment arguments wins, else the first provider's category title, else
     * null. With null, onStart leaves the activity title alone.
     */
    protected CharSequence getTitle() {
        CharSequence title = null;
        Bundle args = getArguments();
        if ((args != null) && args.containsKey("com.belretec.activity.FragmentArgs.TITLE"))
            title = args.getString("com.belretec.activity.FragmentArgs.TITLE");
        else {
            if (_providerStates.size() > 0) {
                title = _providerStates.get(0).getPreferenceProvider().getCategoryTitle();
            }
        }
        return title;
    }

    protected abstract List<AdoPreferenceProvider> getPreferenceProviders();

    protected void resetDirtyMessaageSent() {
        _dirtyMessageSent = false;
    }

    /**
     * Matches by identity, and a provider not in the list is ignored. No save or notice is
     * triggered here.
     */
    protected void setDirty(AdoPreferenceProvider provider) {
        for (ProviderState state : _providerStates) {
            if (state.getPreferenceProvider() == provider) {
                state.setDirty(true);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        List<AdoPreferenceProvider> providerList = getPreferenceProviders();
        if ( providerList == null )
            throw new IllegalArgumentException("AdoPreference list must not be null");

        _providerStates.clear();
        for (AdoPreferenceProvider app : providerList)
            _providerStates.add(new ProviderState(app));

        if (savedInstanceState != null) {
            savedInstanceState.getBooleanArray(STATE_DIRTY_BITS);
            boolean[] dirtyBits = savedInstanceState.getBooleanArray(STATE_DIRTY_BITS);
            // Bits are applied only when the count matches, e.g. three saved bits with two
            // providers now leaves both clean.
            if ((dirtyBits != null) && (dirtyBits.length == _providerStates.size())) {
                for (int i = 0; i < dirtyBits.length; i++)
                    _providerStates.get(i).setDirty(dirtyBits[i]);
            }
            _dirtyMessageSent = (savedInstanceState.getInt(STATE_DIRTY_MESSAGE_SENT) == 1);
        }
        // Must be set before super.onCreate, which calls onCreatePreferences and hands this
        // formatter to every provider.
        _formatter = FormatManager.getInstance().getFormatter(getContext(), false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        boolean[] dirtyBits = new boolean[_providerStates.size()];
        for (int i = 0; i < _providerStates.size(); i++)
            dirtyBits[i] = _providerStates.get(i).isDirty();
        // Saved by position, so restoring relies on getPreferenceProviders returning the same
        // providers in the same order.
        outState.putBooleanArray(STATE_DIRTY_BITS, dirtyBits);
        outState.putInt(STATE_DIRTY_MESSAGE_SENT, (_dirtyMessageSent ? 1 : 0));
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(getContext());
        for (int i = 0; i < _providerStates.size(); i++) {
            PreferenceGroup parentGroup = preferenceScreen;
            final int providerIndex = i;
            ProviderState state = _providerStates.get(providerIndex);
            CharSequence categoryTitle = state.getPreferenceProvider().getCategoryTitle();
            // A category is made only with more than one provider and a non-null title. Otherwise
            // the provider's preferences go straight onto the screen.
            if ((_providerStates.size() > 1) && (categoryTitle != null)) {
                PreferenceCategory pc = new PreferenceCategory(getContext());
                pc.setTitle(categoryTitle);
                pc.setKey(KEY_CATEGORY + "_" + Integer.toString(i));
                pc.setPersistent(false);
                pc.setLayoutResource(R.layout.preference_category_combined_settings);
                preferenceScreen.addPreference(pc);
                parentGroup = pc;
            }

            // The listener captures this provider's index, and returning true lets the preference
            // keep the new value.
            state.getPreferenceProvider().addPreferences(parentGroup, _formatter, new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    _providerStates.get(providerIndex).setDirty(true);
                    sendOnPreferenceChangedNotice(_providerStates.get(providerIndex), preference);
                    runCheckForDirty();
                    return true;
                }
            });
            if (parentGroup != preferenceScreen)
                preferenceScreen.addPreference(parentGroup);
            state.setGroup(parentGroup);
        }
        setPreferenceScreen(preferenceScreen);
        _preferencesCreated = true;
        // The screen must exist before loading, since loaded values are pushed into each state's
        // group.
        startLoadingData(false);
    }

    protected void startLoadingData(boolean forceLoad) {
        startNextLoad(0, forceLoad);
    }

    protected void postToUiThread(Runnable runnable) {
        Context ctx = getContext();
        if (ctx != null) {
            new Handler(getContext().getMainLooper()).post(runnable);
        }
    }

    /**
     * Loads the first provider at or after nextToLoad that is clean, or any when forced, so
     * unsaved edits are not overwritten. Its callback resumes from the following index. E.g. with
     * states clean, dirty, clean, provider 0 loads, then startNextLoad(1) skips 1 and loads 2.
     */
    private void startNextLoad(int nextToLoad, final boolean forceLoad) {
        for (int i = nextToLoad; i < _providerStates.size(); i++) {
            if (forceLoad || !_providerStates.get(i).isDirty()) {
                final ProviderState state = _providerStates.get(i);
                // Advancing i gives the callback the index after this one, and break leaves only
                // one load in flight.
                i++;
                final int nextToLoad2 = i;
                loadAdo(state.getPreferenceProvider(), new AdoLoadCallback() {
                    @Override
                    public void onAdoLoaded(ActivityDataObject ado) {
                        // With no stored object, defaults are shown and the provider is marked
                        // dirty so the next save writes them.
                        if (ado == null) {
                            state.getPreferenceProvider().setToDefaults(state.getGroup(), null);
                            state.setDirty(true);
                        } else {
                            state.getPreferenceProvider().setValues(state.getGroup(), ado);
                        }
                        notifyUpdateListener();
                        // Chains to the next provider. A failure below only logs, so later
                        // providers are not loaded.
                        if (nextToLoad2 < _providerStates.size())
                            startNextLoad(nextToLoad2, forceLoad);
                    }

                    @Override
                    public void onFailure(String message, int statusCode) {
                        Timber.e("Preference ADO load failure: " + message);
                    }
                });
                break;
            }
        }
    }

    private void sendOnPreferenceChangedNotice(ProviderState state, final Preference pref) {
        // Posted so the provider sees the change after the listener returns true and the
        // preference has stored its new value. It is skipped when there is no view.
        View view = getView();
        if (view != null) {
            final AdoPreferenceProvider provider = state.getPreferenceProvider();
            final PreferenceGroup group = state.getGroup();
            view.post(new Runnable() {
                @Override
                public void run() {
                    Timber.i("calling onPreferenceChanged, provider=%s" , provider );
                    provider.onPreferenceChanged(group, pref);
                }
            });
        }
    }

    /**
     * Posted to the view queue. If any provider is dirty, clearing the flag first makes the notice
     * show again, then the listener is told and dirty providers are saved. Nothing runs without a
     * view.
     */
    protected void runCheckForDirty() {
        View view = getView();
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    boolean isDirty = false;
                    for (ProviderState state : _providerStates) {
                        if (state.isDirty()) {
                            isDirty = true;
                            break;
                        }
                    }
                    if (isDirty) {
                        _dirtyMessageSent = false;
                        displayDirtyMessage();
                        notifyUpdateListener();
                        startNextSave(0, false);
                    }
                }
            });
        }
    }

    /**
     * Saves the first dirty provider at or after nextToSave, or any when forced, then chains to
     * the next on success. The previous object is loaded first so readValues can build on it.
     */
    private void startNextSave(int nextToSave, final boolean forceSave) {
        Timber.i("startNextSave, next=%d force=%b" , nextToSave, forceSave );
        for (int i = nextToSave; i < _providerStates.size(); i++) {
            if (forceSave || _providerStates.get(i).isDirty()) {
                final ProviderState st = _providerStates.get(i);
                i++;
                final int nextToSave2 = i;
                final AdoPreferenceProvider provider = st.getPreferenceProvider();
                loadAdo(st.getPreferenceProvider(), new AdoLoadCallback() {
                    @Override
                    public void onAdoLoaded(ActivityDataObject previousAdo) {
                        ActivityDataObject valuesAdo = provider.readValues(st.getGroup(), previousAdo);
                        // A null result saves nothing, leaves the provider dirty and ends the
                        // chain. A load or save failure likewise only logs.
                        if (valuesAdo != null) {
                            saveAdo(provider, valuesAdo, new AdoSaveCallback() {
                                @Override
                                public void onAdoSaved() {
                                    // Cleared only after a confirmed save, so an unsaved provider
                                    // is picked up again by the next save round.
                                    st.setDirty(false);
                                    if (nextToSave2 < _providerStates.size())
                                        startNextSave(nextToSave2, forceSave);
                                }

                                @Override
                                public void onFailure(String message, int statusCode) {
                                    Timber.e("Preference ADO load failure: " + message);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(String message, int statusCode) {
                        Timber.e("Preference ADO load failure: " + message);
                    }
                });
                break;
            }
        }
    }

    private void displayDirtyMessage() {
        // Shows the subclass notice and, if the activity is a SyncHost, its sync-dirty indicator,
        // at most once until the flag is cleared.
        if (!_dirtyMessageSent) {
            showDirtyMessage();
            if ( getActivity() instanceof SyncHost )
                ((SyncHost)getActivity()).showSyncDirty();
            _dirtyMessageSent = true;
        }
    }

    protected abstract void showDirtyMessage();

    private void notifyUpdateListener() {
        if ((_updateListenerRef != null) && (_updateListenerRef.get() != null)) {
            _updateListenerRef.get().onDisplayUpdated();
        }
    }

    /**
     * Implementations report through the callback. A null object means no stored data, which the
     * load path replaces with defaults.
     */
    protected abstract void loadAdo(AdoPreferenceProvider provider, AdoLoadCallback listener);

    protected abstract void saveAdo(AdoPreferenceProvider provider, ActivityDataObject ado, AdoSaveCallback callback);

    @Override
    public void onStart() {
        super.onStart();
        Timber.i("onStart");
        CharSequence title = getTitle();
        if (title != null) {
            getActivity().setTitle(title);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.i("onStop");
        // With the flag off, this stop skips saving and the flag is restored so later stops save
        // again.
        if ( saveWhenFragmentStop ) {
            startNextSave(0, false);
        } else
            saveWhenFragmentStop = true;
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (preference instanceof EditDialogFragmentProvider) {
            // Preferences that supply their own dialog get it shown here with this fragment as
            // target, so the dialog can reach it. Other preferences use the library dialog.
            DialogFragment dialogFragment = ((EditDialogFragmentProvider)preference).createDialogFragment(preference);
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else
             super.onDisplayPreferenceDialog(preference);
    }

    /**
     * Per-provider record holding the provider, the group its preferences were added to, and
     * whether it holds values not yet saved.
     */
    protected static class ProviderState {
        private final AdoPreferenceProvider _preferenceProvider;
        private PreferenceGroup _group;
        private boolean _dirty;

        public ProviderState(AdoPreferenceProvider preferenceProvider) {
            _preferenceProvider = preferenceProvider;
            _dirty = false;
        }

        public AdoPreferenceProvider getPreferenceProvider() {
            return _preferenceProvider;
        }

        public boolean isDirty() {
            return _dirty;
        }

        public void setDirty(boolean dirty) {
            _dirty = dirty;
        }

        public PreferenceGroup getGroup() { return _group; }

        public void setGroup(PreferenceGroup group) { _group = group; }
    }

    public interface AdoLoadCallback {
        void onAdoLoaded(ActivityDataObject ado);

        void onFailure(String message, int statusCode);
    }

    public interface AdoSaveCallback {
        void onAdoSaved();

        void onFailure(String message, int statusCode);
    }

    /**
     * Told when loaded values are shown or a dirty check finds unsaved changes.
     */
    public interface DisplayUpdatedListener {
        void onDisplayUpdated();
    }
}
