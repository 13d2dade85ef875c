/*
 * Shows one of two onboarding pages about activity tracking on a watch and moves the user forward
 * through them. A static factory packs the watch ID and page name into arguments, and onCreate
 * reads them back into _page and _watchID. The views are then filled from _page. The Next button
 * replaces this fragment with a new instance for the following page. On the last page it ends this
 * screen with success and chains into the admin calibration function.
 */
package com.belretec.activity.comm.m372.admin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.R;
import com.belretec.activity.comm.ble.BaseBleServiceDialogFragment;
import com.belretec.activity.comm.m372.databinding.FragmentM372ActivityBinding;
import com.belretec.activity.comm.m372.onboarding.m372.OnBoardingM372Calibration;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.control.TitleHost;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.dialogs.BackHandler;
import com.belretec.activity.functions.admin.AdminActivity;
import com.belretec.activity.logging.LogAppState;

import timber.log.Timber;

public class M372ActivityFragment
        extends BaseBleServiceDialogFragment
        implements BackHandler
{
    /**
     * Key for the page's enum constant name. onCreate turns it back with Page.valueOf, so the
     * stored text must name a constant of this class's Page or valueOf throws.
     */
    public static final String ARG_PAGE = "com.belretec.activity.comm.m372.onboarding.m372.M372ActivityFragment.ARG_PAGE";
    private WatchID _watchID;
    private FragmentM372ActivityBinding _binding;

    private Page _page;
    /**
     * Set once an exit starts. After that onBackPressed stops consuming back presses, so a second
     * press is left to the host activity.
     */
    private boolean _exiting;

    @Override
    public boolean onBackPressed() {
        boolean consume = !_exiting;
        if (consume) {
            exitDialog(true);
        }
        return consume;
    }

    @Override
    protected void exitDialog() {
        exitDialog(false);
    }

    /**
     * Sends RESULT_OK or RESULT_CANCELED only when the host activity was started for a result,
     * then lets the base class close the screen. The no-argument form used by the base class
     * counts as a cancel.
     */
    protected void exitDialog(boolean success) {
        _exiting = true;
        if (getActivity().getCallingActivity() != null) {
            getActivity().setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        }
        super.exitDialog();
    }

    public void onNextButtonClicked(View view) {
        // ACTIVITY_TRACKING advances to ACTIVITY_AT_GLANCE. ACTIVITY_AT_GLANCE is the last page,
        // so it exits with success and starts the admin activity for CALIBRATE with the force flag
        // set in the passed arguments.
        if (_page == Page.ACTIVITY_TRACKING) {
            addNextFragment(Page.ACTIVITY_AT_GLANCE);
        } else if (_page == Page.ACTIVITY_AT_GLANCE) {
            exitDialog(true);
            Bundle args = new Bundle();
            args.putBoolean("com.belretec.activity.FragmentArgs.ARG_FORCE", true);
            Intent chainIntent = AdminActivity.createStartIntent(getContext(), _watchID, WatchModelProvider.AdminFunction.CALIBRATE, args);
            getActivity().startActivity(chainIntent);
        }
    }

    private void addNextFragment(Page page) {
        Fragment fragment = createInstance(_watchID, page);
        if (fragment != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Replacing under the shared tag swaps out the current page. No back-stack entry is
            // added, so back does not return to the previous page.
            ft.replace(R.id.main_contents_frame,fragment, "ADMIN_FRAGMENT").commit();
        } else {
            Timber.e("no fragment specified");
        }
    }

    public enum Page {
        ACTIVITY_TRACKING,
        ACTIVITY_AT_GLANCE
    }

    public int getProgress() {
        return 0;
    }

    /**
     * Both values go into the arguments bundle, so the framework can recreate the fragment for the
     * same watch and page.
     */
    public static M372ActivityFragment createInstance(@NonNull WatchID id, @NonNull Page page) {
        Bundle args = new Bundle();

        args.putParcelable("com.belretec.activity.FragmentArgs.WATCH_ID", id);
        args.putString(ARG_PAGE, page.name());

        M372ActivityFragment fragment = new M372ActivityFragment();

        fragment.setArguments(args);
        return fragment;
    }

    public static Bundle createArgs(@NonNull OnBoardingM372Calibration.Page page) {
        Bundle args = new Bundle();
        args.putString(ARG_PAGE, page.name());
        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The fragment must be built with arguments, as createInstance does. Without a page key
        // the first page is shown, and without a watch ID _watchID stays null.
        if (args.containsKey(ARG_PAGE)) {
            _page = Page.valueOf(args.getString(ARG_PAGE));
        } else {
            _page = Page.ACTIVITY_TRACKING;
        }
        if (args.containsKey("com.belretec.activity.FragmentArgs.WATCH_ID")) {
            _watchID = getArguments().getParcelable("com.belretec.activity.FragmentArgs.WATCH_ID");
        }
        LogAppState.Log(getContext(), this.getClass().getSimpleName());
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _binding = FragmentM372ActivityBinding.inflate(inflater, container, false);
        assert(_binding != null);
        _binding.setFragment(this);
        _binding.setTime("");
        _binding.setPage(_page);

        return _binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title is set only when this is embedded in an activity, not when it is shown as a
        // dialog.
        if (!getShowsDialog()) {
            if (getActivity() instanceof TitleHost) {
                ((TitleHost)getActivity()).setTitleToLogo();
            } else {
                getActivity().setTitle(com.belretec.activity.comm.m372.R.string.title_calibrate_watch);
            }
        }

        switch (_page) {
            case ACTIVITY_TRACKING:
                _binding.title.setText(com.belretec.activity.comm.m372.R.string.on_board_title_turn_activity_boarding_on);
                _binding.subTitle.setText(com.belretec.activity.comm.m372.R.string.on_board_detail_turn_activity_boarding_on);
                break;
            case ACTIVITY_AT_GLANCE:
                _binding.title.setText(com.belretec.activity.comm.m372.R.string.on_board_title_activity_at_glace);
                _binding.subTitle.setText(com.belretec.activity.comm.m372.R.string.on_board_detail_activity_at_glace);
                break;

            default:
                break;
        }
    }

}
