package com.belretec.connected.functions.onboarding;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.belretec.activity.comm.m053.config.M053ModelProvider;
import com.belretec.activity.comm.m053.onboarding.M053EnterSyncInstructionsFragment;
import com.belretec.activity.comm.m053.onboarding.M053OnBoardingInterface;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.firmware.FirmwareManager;
import com.belretec.activity.functions.onboarding.ConcreteOnBoardingScreenSpec;
import com.belretec.activity.functions.onboarding.OnBoardingBaseFragment;
import com.belretec.activity.functions.onboarding.OnBoardingChoreographer;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.functions.onboarding.OnBoardingFunction;
import com.belretec.activity.functions.onboarding.OnBoardingScreen;
import com.belretec.activity.functions.onboarding.OnBoardingScreenSpec;
import com.belretec.connected.BuildConfig;
import com.belretec.connected.onboarding.fragments.OnBoardingBleCheckFragment;
import com.belretec.connected.onboarding.fragments.OnBoardingEulaAcceptanceFragment;
import com.belretec.connected.onboarding.fragments.OnBoardingFindWatchFragment;
import com.belretec.connected.onboarding.fragments.OnBoardingSelectUnitsSystemFragment;
import com.belretec.connected.onboarding.fragments.OnBoardingSelectWatchModelFragment;
import com.belretec.connected.onboarding.fragments.OnBoardingSetBedWakeTimeFragment;
import com.belretec.connected.onboarding.fragments.OnBoardingSetGoalsFragment;
import com.belretec.connected.onboarding.fragments.OnBoardingSetProfileOverviewFragment;
import com.belretec.connected.onboarding.fragments.OnBoardingSetUserBirthdateFragment;
import com.belretec.connected.onboarding.fragments.OnBoardingSetUserHeightFragment;
import com.belretec.connected.onboarding.fragments.OnBoardingSetUserNameAndGender;
import com.belretec.connected.onboarding.fragments.OnBoardingSetUserWeightFragment;
import com.belretec.connected.onboarding.fragments.OnBoardingSetWatchParametersOverviewFragment;
import com.belretec.connected.onboarding.fragments.OnBoardingSyncFragment;
import com.belretec.connected.onboarding.fragments.OnBoardingUpgradeFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * This implements default behavior for on-boarding default fragment order.
 */
class DefaultChoreographer2 implements OnBoardingChoreographer {
    /*
     * These are all of the possible screens shown as part of on-boarding.
     */
    private enum ScreenDef implements OnBoardingScreenSpec {
        /**
         * The declaration order of these constants is the default on-boarding order, because
         * initScreenList adds them in values() order. Entries with only a function are
         * placeholders that are expanded by the selected model provider.
         */
        UPGRADE(null, OnBoardingUpgradeFragment.class, null),
        EULA_ACCEPT(null, OnBoardingEulaAcceptanceFragment.class, null),

        SELECT_WATCH(null, OnBoardingSelectWatchModelFragment.class, null),
        WELCOME(OnBoardingFunction.WELCOME, null, null),
        BLE_CHECK(null, OnBoardingBleCheckFragment.class, null),
        SELECT_UNITS(null, OnBoardingSelectUnitsSystemFragment.class, null),
        SET_USER_GENDER(null, OnBoardingSetUserNameAndGender.class, null),
        SET_USER_BIRTHDATE(null, OnBoardingSetUserBirthdateFragment.class, null),
        SET_USER_HEIGHT(null, OnBoardingSetUserHeightFragment.class, null),
        SET_USER_WEIGHT(null, OnBoardingSetUserWeightFragment.class, null),
        SET_BED_TIME(
                null,
                OnBoardingSetBedWakeTimeFragment.class,
                OnBoardingSetBedWakeTimeFragment.createArgs(OnBoardingSetBedWakeTimeFragment.Aspect.BED)),
        SET_WAKE_TIME(
                null,
                OnBoardingSetBedWakeTimeFragment.class,
                OnBoardingSetBedWakeTimeFragment.createArgs(OnBoardingSetBedWakeTimeFragment.Aspect.WAKE)),

        SET_PROFILE_VALUES(OnBoardingFunction.SET_USER_PROFILE, null, null),

        SET_PROFILE(null, OnBoardingSetProfileOverviewFragment.class, null),
        SET_GOALS(null, OnBoardingSetGoalsFragment.class, null),
        SET_WATCH_OPTIONS(OnBoardingFunction.SET_WATCH_OPTIONS, null, null),
        REVIEW_WATCH_PARAMETERS(null, OnBoardingSetWatchParametersOverviewFragment.class, null),
        ENTER_SYNC(OnBoardingFunction.ENTER_SYNC_MODE, null, null),
        FIND_WATCH(null, OnBoardingFindWatchFragment.class, null),
        SYNC_WATCH(OnBoardingFunction.SYNCHRONIZATION, OnBoardingSyncFragment.class, null),
        ADJUST_WATCH(OnBoardingFunction.POST_SYNC_ADJUST, null, null),
        COMPLETION(OnBoardingFunction.COMPLETION, null, null);

        private final ConcreteOnBoardingScreenSpec _spec;

        ScreenDef(OnBoardingFunction function, Class<? extends OnBoardingBaseFragment> screenClass, Bundle args) {
            // The enum name is the screen tag. It keys _tagToScreenMap, is passed to each fragment
            // as its TAG argument, and is used to find the spec again. Renaming a constant changes
            // all of these.
            _spec = new ConcreteOnBoardingScreenSpec(screenClass, this.name(), args, function);
        }

        @Override
        public Class<?> getFragmentClass() {
            return _spec.getFragmentClass();
        }

        @Override
        public String getScreenTag() {
            return this.name();
        }

        @Override
        public Bundle getArgs() {
            return _spec.getArgs();
        }

        @Override
        public OnBoardingFunction getFunction() {
            return _spec.getFunction();
        }

        public ConcreteOnBoardingScreenSpec getSpec() {
            return _spec;
        }
    }

    /*
     * This is the set of on-boarding screen fragments to present to the user
     */
    private final List<OnBoardingScreenSpec> _screenList = new ArrayList<>();

    /*
     * This is a map, keyed by fragment tag, of screen specs.  It is used for the selective addition of
     * screens to _screenList.
     */
    private final Map<String, OnBoardingScreenSpec> _tagToScreenMap = new HashMap<>();

    private int _lastProgress = 0;

    /**
     * Default constructor
     */
    DefaultChoreographer2() {
        initScreenList();
    }

    /**
     * For parcelable
     *
     * @param in The parcel to read the screens and progress from
     */
    private DefaultChoreographer2(Parcel in) {
        // Add the screens from the parcel, which are in the order that they were written in by
        // writeToParcel.
        ArrayList<ConcreteOnBoardingScreenSpec> list = new ArrayList<>();
        Parcelable[] parcelableArray =
                in.readParcelableArray(ConcreteOnBoardingScreenSpec.class.getClassLoader());
        for (Parcelable parcel : parcelableArray) {
            list.add((ConcreteOnBoardingScreenSpec) parcel);
        }
        // The list is empty here, so the delete flag has no effect, and the screens are restored
        // in the order they were written, including any earlier expansions.
        addToScreenList(0, list, true);

        // Set the last known progress percentage
        _lastProgress = in.readInt();
    }

    private void initScreenList() {
        // Make sure that the lists are clean
        _screenList.clear();
        // Both the list and the map are cleared together so that they stay consistent. Every tag
        // in the map corresponds to a spec in the list.
        _tagToScreenMap.clear();

        ArrayList<ConcreteOnBoardingScreenSpec> defaultList = new ArrayList<>();
        for(ScreenDef screenDef : ScreenDef.values()) {
            defaultList.add(screenDef.getSpec());
        }

        addToScreenList(0, defaultList, false);
    }

    /**
     * Add or replace a set of screens to current on-boarding process.
     *
     * @param position
     *      Index in _screenList where list should be inserted.
     * @param insertList
     *      List of spec to add.
     * @param deleteCurrent
     *      True to delete the current screen at this specified index before adding new screen
     * @throws IllegalArgumentException
     *      one of the screen spec already exists, possibly in a different position in the list
     */
    private void addToScreenList(int position, List<ConcreteOnBoardingScreenSpec> insertList, boolean deleteCurrent) {
        // If requested, delete the specified screen before we insert the new ones
        if (deleteCurrent && position < _screenList.size()) {
            OnBoardingScreenSpec remove = _screenList.remove(position);
            if (remove != null) {
                _tagToScreenMap.remove(remove.getScreenTag());
            }
        }

        // Add the spec to the list and the map
        List<OnBoardingScreenSpec> toAdd = new ArrayList<>();
        for (OnBoardingScreenSpec spec : insertList) {
            // A tag that is already mapped is left where it is and not added again, so
            // re-inserting standard screens cannot create duplicates.
            if (!_tagToScreenMap.containsKey(spec.getScreenTag())) {
                toAdd.add(spec);
                if (_tagToScreenMap.put(spec.getScreenTag(), spec) != null) {
                    throw new IllegalArgumentException(
                            "Duplicate on-boarding fragment tag: " + spec.getScreenTag());
                }
            }
        }

        // Now insert them at specified position
        if (toAdd.size() > 0) {
            _screenList.addAll(position, toAdd);
        }
    }

    /**
     * Set initial context with selected model.
     *
     * @param modelProvider
     *      Selected watch model.
     * @param context
     *      Android context
     * @param onboardingContext
     *      Onboarding context
     */
    private void setSelectedModel(WatchModelProvider modelProvider, Context context, OnBoardingContext onboardingContext) {
        onboardingContext.setModelProvider(modelProvider);
        // Set watchID to null, assume no current connection as we determine a fresh model selected
        onboardingContext.setWatchID(null);

        // Get the default watch parameters and append them to the context
        onboardingContext.setWatchParameters(modelProvider.getDefaultWatchParameters(context, null));

        // Populate firmware information for current selected model
        FirmwareManager.getInstance(context).requestUpdates(Collections.singletonList(modelProvider.getModelNumber()));
    }

    @Override
    public OnBoardingContext createInitialContext(Context context) {
        OnBoardingContext onBoardingContext = new OnBoardingContext();
        // Stored as 1 when the device reports Bluetooth LE support and -1 otherwise.
        onBoardingContext.setBlueToothAvailable(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                ? OnBoardingContext.TRUE : OnBoardingContext.FALSE);

        // Populate the model provider with the given one if the app is for M328
        if (BuildConfig.APPLICATION_ID.equalsIgnoreCase("com.guess.Connected")) {
            setM328ModelProvider(context, onBoardingContext);
        }

        return onBoardingContext;
    }

    private void setM328ModelProvider(Context context, OnBoardingContext onBoardingContext) {
        // Get list of available models from FeatureManager
        List<?> providerList = FeatureManager.getInstance().getModelProviders(WatchModelProvider.SUPPORTS_ALL_COMM);

        // Use the first available model
        WatchModelProvider modelProvider = (WatchModelProvider) providerList.get(0);
        setSelectedModel(modelProvider, context, onBoardingContext);
    }

    /**
     * Choose next screen
     *
     * @param currentFragment
     *      Current fragment, null if it is starting
     * @param onBoardingContext
     *      On-boarding context
     * @param applicationContext
     *      Application context
     * @return
     *      Returns the next fragment that needs to be run or null if there are no more fragments
     *      to run.
     */
    @Override
    public Fragment createNextFragment(Fragment currentFragment, OnBoardingContext onBoardingContext, Context applicationContext) {
        // Get the spec for the current fragment
        OnBoardingScreenSpec currentSpec = getFragmentScreenSpec(currentFragment);
        OnBoardingScreenSpec nextSpec;
        if (currentSpec == null) {
            // Start with the first screen of the list
            nextSpec = _screenList.get(0);
        } else {
            // If leaving the watch selection, reset the list to the standard one
            if (ScreenDef.SELECT_WATCH.getSpec().equals(currentSpec)) {
                // A newly chosen model can expand the function placeholders differently, so
                // screens expanded for the previous model are discarded before advancing.
                // SELECT_WATCH is found again by its tag in the rebuilt list.
                initScreenList();
            }

            // Position of the current screen, kept in case the refresh removes it from the list
            int currentIndex = _screenList.indexOf(_tagToScreenMap.get(currentSpec.getScreenTag()));

            refreshScreenList(currentFragment, onBoardingContext);

            // Get the spec for the next fragment, continuing from the preceding screen if the
            // current one was removed by the refresh
            OnBoardingScreenSpec fromSpec = currentSpec;
            if (currentIndex > 0 && !_tagToScreenMap.containsKey(currentSpec.getScreenTag())) {
                fromSpec = _screenList.get(currentIndex - 1);
            }
            nextSpec = getNextScreen(fromSpec, onBoardingContext);
        }

        Timber.i("currentScreen=%s", currentSpec);
        Timber.i("nextScreen=%s", nextSpec);

        // If we have no next fragment, then we're done
        while(nextSpec != null) {

            // The sync mode and NFC state can change between screens, so the list is refreshed
            // before each candidate is built.
            refreshScreenList(currentFragment, onBoardingContext);

            // Instantiate the next fragment
            Fragment fragment = createFragment(applicationContext, nextSpec, getProgress(nextSpec));

            // If it needs to run, return it
            if ((fragment != null) && ((OnBoardingScreen) fragment).needsToRun(onBoardingContext, applicationContext))
            {
                // The tag of the returned screen is recorded in the context.
                onBoardingContext.setLastCreatedScreen(((OnBoardingScreen) fragment).getTagString());
                return fragment;
            }

            // Otherwise try with the next fragment
            nextSpec = getNextScreen(nextSpec, onBoardingContext);
        }

        return null;
    }

    /**
     * Get current progress percentage based on screen parameters.
     *
     * @param nextSpec
     *      Next screen spec based on algorithm.
     *
     * @return
     *      The highest progress percentage seen so far
     */
    private int getProgress(OnBoardingScreenSpec nextSpec) {
        // Progress is the 1-based position over the list size, using integer division. For
        // example, index 4 of 20 gives (5*100)/20 = 25. Expansions lengthen the list and lower
        // this figure, for example to 20 with 25 screens, so the highest value seen is kept and
        // the bar never moves back.
        int currentProgress = ((_screenList.indexOf(nextSpec) + 1)* 100)/ _screenList.size();

        // Select the highest progress amount that we've seen so far
        if (currentProgress > _lastProgress) {
            _lastProgress = currentProgress;
        }

        return _lastProgress;
    }

    /**
     * Get the screen spec for the given fragment.
     *
     * @param fragment
     *      The fragment for which to find screen spec.  If the fragment implements the
     *      {@link OnBoardingScreen} interface, then the tag string can be retrieved
     *      easily.  If not, then Android tag string will be used.
     *
     * @return
     *      The {@link OnBoardingScreenSpec} associated with the fragment, or null if
     *      one cannot be found.
     */
    private OnBoardingScreenSpec getFragmentScreenSpec(Fragment fragment)
    {
        OnBoardingScreenSpec spec = null;

        // If we have a fragment, then get it's tag
        if (fragment != null) {
            // Use either the OnBoarding tag, if it's an OnBoardingScreen, or the
            // tag that was assigned by the fragment manager
            String tag = (fragment instanceof OnBoardingScreen)
                    ? ((OnBoardingScreen) fragment).getTagString() : fragment.getTag();
            // A fragment with no usable tag, or an unmapped one, yields null. createNextFragment
            // then starts again from the first screen.
            if (tag != null)
            {
                // Now find the spec based on that tag
                spec = _tagToScreenMap.get(tag);
            }
        }

        return spec;
    }

    /**
     * Return the next screen to instantiate and run.
     *
     * @param currentScreen
     *      The current screen spec.
     * @param onBoardingContext
     *      On-boarding context, used to expand function screens.
     *
     * @return The next screen, or null if at the end of the screen progression
     */
    private OnBoardingScreenSpec getNextScreen(OnBoardingScreenSpec currentScreen, OnBoardingContext onBoardingContext)
    {
        OnBoardingScreenSpec nextScreen = currentScreen;

        int selectedItemIndex;
        // Use a loop so that it's easy to "continue" to the next one
        while(true) {
            // Find the index of the next screen
            selectedItemIndex =  _screenList.indexOf(_tagToScreenMap.get(nextScreen.getScreenTag()));

            // If we ran off the end of the screen progression, then there is no more
            if ((selectedItemIndex + 1) >= _screenList.size()) {
                nextScreen = null;
                break;
            }

            // Select the next screen
            nextScreen = _screenList.get(selectedItemIndex + 1);

            // If the next screen is a function, then substitute the set of new screens for the
            // single ftnc screen
            OnBoardingFunction nextFtnc = nextScreen.getFunction();
            // A placeholder with no provider, or one the provider returns null for, stays in the
            // list. If it has no fragment class, the loop walks past it. SYNC_WATCH is the only
            // entry with both a function and a fragment, so without an expansion its own fragment
            // is shown.
            if ((nextFtnc != null) && (onBoardingContext != null) && (onBoardingContext.getModelProvider() != null)) {
                List<ConcreteOnBoardingScreenSpec> newScreens = onBoardingContext.getModelProvider().getOnBoardingScreenSpecs(nextFtnc, onBoardingContext);
                if (newScreens != null) {
                    // Add them to the spec
                    addToScreenList(selectedItemIndex + 1, newScreens, true);

                    // Now return the next spec
                    nextScreen = _screenList.get(selectedItemIndex + 1);
                }
            }

            // If the next screen is a fragment, then bail out
            if (nextScreen.getFragmentClass() != null) {
                break;
            }
        }

        return nextScreen;
    }

    /**
     * Instantiate the next fragment and return it.
     *
     * @param context Application context
     * @return The instance of the next fragment
     */
    private Fragment createFragment(Context context, OnBoardingScreenSpec spec, int progress)
    {
        // If we have a spec, then create the fragment
        Fragment fragment = null;
        if (spec != null) {
            // Create the arguments that all OnBoardingBaseFragments accept.
            Bundle args = new Bundle();
            args.putInt("com.belretec.activity.functions.onboarding.OnBoardingBaseFragment.PROGRESS", progress);
            args.putString("com.belretec.activity.functions.onboarding.OnBoardingBaseFragment.TAG", spec.getScreenTag());

            // Add any additional arguments required for the instance of the fragment
            if(spec.getArgs() != null)
                args.putAll(spec.getArgs());

            // Create the fragment
            fragment = Fragment.instantiate(context, spec.getFragmentClass().getName(), args);
        }

        return fragment;
    }

    // Parcelable

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Write out the array of spec objects
        ConcreteOnBoardingScreenSpec[] array = new ConcreteOnBoardingScreenSpec[_screenList.size()];
        for (int x=0; x < array.length; ++x) {
            // Every entry must be a ConcreteOnBoardingScreenSpec or this cast fails.
            // initScreenList stores each enum's spec rather than the enum itself, and providers
            // return concrete specs, which keeps this true.
            array[x] = (ConcreteOnBoardingScreenSpec) _screenList.get(x);
        }
        // The array is written before the progress int, and the parcel constructor reads them in
        // the same order. Any added field must be written and read at the same point in both.
        dest.writeParcelableArray(array, flags);

        // And the progress
        dest.writeInt(_lastProgress);
    }

    /**
     * The Android Parcelable contract requires this field to be named CREATOR.
     */
    public static final Parcelable.Creator<DefaultChoreographer2> CREATOR
            = new Parcelable.Creator<DefaultChoreographer2>() {
        public DefaultChoreographer2 createFromParcel(Parcel in) {
            return new DefaultChoreographer2(in);
        }

        public DefaultChoreographer2[] newArray(int size) {
            return new DefaultChoreographer2[size];
        }
    };

    /**
     *  Create a new list depending on what is actually done after some screens.
     */
    private void refreshScreenList(Fragment currentFragment, OnBoardingContext onBoardingContext) {
        List<OnBoardingScreenSpec> toDelete = new ArrayList<>();
        List<ConcreteOnBoardingScreenSpec> toInsert = new ArrayList<>();

        // If there is a provider and it is based on M053
        if (currentFragment != null
                && onBoardingContext != null
                && currentFragment.getActivity() != null
                && (onBoardingContext.getModelProvider()) != null
                && currentFragment.getActivity() instanceof M053OnBoardingInterface
                && (onBoardingContext.getModelProvider() instanceof M053ModelProvider)) {
            M053OnBoardingInterface activity =  ((M053OnBoardingInterface) currentFragment.getActivity());

            // Check synch mode:
            // - if over using NFC.
            // - if over using Bluetooth
            if ((activity.M053GetSyncSettings() != null) &&
                    activity.M053GetSyncSettings().containsKey("com.belretec.activity.comm.m053.onboarding.ARG_SYNC_MODE")) {
                // The sync mode is stored as an enum name string and compared against SyncMode
                // names.
                String syncMode = activity.M053GetSyncSettings().get("com.belretec.activity.comm.m053.onboarding.ARG_SYNC_MODE");

                if (syncMode.equals(M053EnterSyncInstructionsFragment.SyncMode.NFC.name())) {
                    if (_screenList != null && !_screenList.isEmpty()) {
                        // If we are here because NFC is on, it means that it was asked by user
                        // - remove "manual" screens in list
                        if (_tagToScreenMap.containsKey(ScreenDef.FIND_WATCH.getScreenTag())) {
                            toDelete.add(_tagToScreenMap.get(ScreenDef.FIND_WATCH.getScreenTag()));
                            _tagToScreenMap.remove(ScreenDef.FIND_WATCH.getScreenTag());
                        }
                        if (_tagToScreenMap.containsKey(ScreenDef.SYNC_WATCH.getScreenTag())) {
                            toDelete.add(_tagToScreenMap.get(ScreenDef.SYNC_WATCH.getScreenTag()));
                            _tagToScreenMap.remove(ScreenDef.SYNC_WATCH.getScreenTag());
                        }
                        if (_tagToScreenMap.containsKey(ScreenDef.ADJUST_WATCH.getScreenTag())) {
                            toDelete.add(_tagToScreenMap.get(ScreenDef.ADJUST_WATCH.getScreenTag()));
                            _tagToScreenMap.remove(ScreenDef.ADJUST_WATCH.getScreenTag());
                        }

                        // Registration and installation-complete run only when screens were
                        // actually removed. Once the map entries are gone, later refreshes find
                        // nothing and skip this step.
                        if ((currentFragment.getActivity() instanceof OnBoardingActivity) &&
                                toDelete.size() > 0) {
                            // Register the model and set the installation complete for NFC sync.
                            WatchModelProvider provider =
                                    ((OnBoardingActivity) currentFragment.getActivity()).getOnBoardingContext().getModelProvider();
                            FeatureManager featureManager = FeatureManager.getInstance();
                            // The NFC path skips the Bluetooth find, sync and adjust screens, so
                            // the model is registered and installation is marked complete here
                            // instead.
                            featureManager.addModel(currentFragment.getActivity().getApplicationContext(), provider.getModelCapabilities());
                            featureManager.setInstallationComplete(currentFragment.getActivity().getApplicationContext());

                            // Delete screens
                            _screenList.removeAll(toDelete);
                        }
                    }
                } else {
                    // = using Bluetooth
                    if (_screenList != null && !_screenList.isEmpty()) {
                        // If we come back from NFC before, now "re-add" screens removed for when NFC was enabled
                        if (!_screenList.contains(ScreenDef.FIND_WATCH.getSpec())) {
                            toInsert.add(ScreenDef.FIND_WATCH.getSpec());
                        }
                        if (!_screenList.contains(ScreenDef.SYNC_WATCH.getSpec())) {
                            toInsert.add(ScreenDef.SYNC_WATCH.getSpec());
                        }
                        if (!_screenList.contains(ScreenDef.ADJUST_WATCH.getSpec())) {
                            toInsert.add(ScreenDef.ADJUST_WATCH.getSpec());
                        }

                        // Add the new screens before the final (completion) screen, only when the
                        // NFC path removed them (FIND_WATCH is never expanded, so it marks that case)
                        if (toInsert.size() > 0 && !_screenList.contains(ScreenDef.FIND_WATCH.getSpec())) {
                            // Inserting at size - 1 places FIND_WATCH, SYNC_WATCH and
                            // ADJUST_WATCH, in that order, before the last entry, which is the
                            // completion screen.
                            addToScreenList(_screenList.size() - 1, toInsert, false);
                        }
                    }
                }
            }

            // Update the pick-mode screen according to NFC availability
            M053RemovePickMode(currentFragment.getContext());
        }
    }

    private void M053RemovePickMode(@NonNull Context context){
        List<OnBoardingScreenSpec> toDelete = new ArrayList<>();
        List<ConcreteOnBoardingScreenSpec> toInsert = new ArrayList<>();

        boolean NFCEnabled = false;

        // We determine if device is capable of scanning NFC
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            // Read the NFC chip on the device
            final NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context.getApplicationContext());
            NFCEnabled = nfcAdapter.isEnabled();
        }

        if (_screenList != null && !_screenList.isEmpty()) {

            // We will update PICK MODE
            // (it is added if we come back from NFC while NFC is enabled)
            if (_tagToScreenMap.containsKey("M053_ENTER_SYNC_" + M053EnterSyncInstructionsFragment.Page.PICK_MODE.name())) {
                // The pick-mode screen is always removed first and then re-added only when NFC is
                // enabled. This keeps it present exactly when NFC is on.
                toDelete.add(_tagToScreenMap.get("M053_ENTER_SYNC_" + M053EnterSyncInstructionsFragment.Page.PICK_MODE.name()));
                _screenList.removeAll(toDelete);
                _tagToScreenMap.remove("M053_ENTER_SYNC_" + M053EnterSyncInstructionsFragment.Page.PICK_MODE.name());
            }
            // We add this page only if NFC is enabled
            if (NFCEnabled) {
                // This tag string is built the same way in several places, and removal and
                // re-insertion depend on it matching exactly.
                ConcreteOnBoardingScreenSpec spec = new ConcreteOnBoardingScreenSpec(M053EnterSyncInstructionsFragment.class,
                        "M053_ENTER_SYNC_" + M053EnterSyncInstructionsFragment.Page.PICK_MODE.name(),
                        M053EnterSyncInstructionsFragment.createArgs(M053EnterSyncInstructionsFragment.Page.PICK_MODE));

                if (!_tagToScreenMap.containsKey("M053_ENTER_SYNC_" + M053EnterSyncInstructionsFragment.Page.PICK_MODE.name())) {
                    toInsert.add(spec);

                    // Position it right after the "REVIEW WATCH PARAMETERS" screen
                    addToScreenList(_screenList.indexOf(DefaultChoreographer2.ScreenDef.REVIEW_WATCH_PARAMETERS.getSpec()) + 1, toInsert, false);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "DefaultChoreographer2{" +
                "_screenList=" + _screenList +
                ", _tagToScreenMap=" + _tagToScreenMap +
                ", _lastProgress=" + _lastProgress +
                '}';
    }
}
