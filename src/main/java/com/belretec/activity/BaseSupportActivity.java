/*
 * Provides a shared activity shell: onCreate installs the common layout, brand logo, status bar
 * colour and a toolbar whose navigation arrow feeds onBackPressed. The title methods switch the
 * toolbar between a text title and the logo. Back presses go first to the fragment in
 * main_contents_frame when it is a BackHandler, and only otherwise to the default handling. For
 * adapter-disabled or location-disabled Bluetooth errors, it looks up the watch asynchronously,
 * maps the error through the watch model's error mapper and starts AdminActivity with the result.
 */
package com.belretec.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.config.BrandProvider;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.control.BluetoothStateChangeReceiver;
import com.belretec.activity.control.TitleHost;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.BaseDbActivity;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.dialogs.BackHandler;
import com.belretec.activity.errors.ErrorInfo;
import com.belretec.activity.functions.admin.AdminActivity;

import timber.log.Timber;

/**
 * BaseActivity for Screens that need app specific titles and navigation.
 *
 */

public class BaseSupportActivity extends BaseDbActivity implements TitleHost, BluetoothStateChangeReceiver {


    public static final int REQUEST_CODE_SCANNER   = 1394;
    /**
     * Assigned in onCreate. showBackAffordance and setToolbarColor use it without a null check, so
     * they must only run after onCreate.
     */
    private Toolbar _toolbar;

    /**
     * Protected, so the class is used through subclasses. The true flag is handed to
     * BaseDbActivity unchanged.
     */
    protected BaseSupportActivity() {
        super(true);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Window.requestFeature must be called before content is added, so this block has to
            // stay ahead of setContentView below.
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setEnterTransition(new Fade());
            getWindow().setExitTransition(new Fade());
        }
        setContentView(R.layout.activity_base_support);
        // Clears the platform title through the base class, bypassing this class's setTitle
        // override, which would otherwise write to toolbar_title.
        super.setTitle(null);

        // Need to adapt the output of BrandProvider appbar values onto widget
        ImageView imageView = (ImageView) findViewById(R.id.toolbar_logo);
        // Skipped when the layout has no toolbar_logo view. Both the image and its accessibility
        // description come from the BrandProvider singleton.
        if (imageView != null) {
            BrandProvider brand = BrandProvider.getInstance();
            imageView.setImageDrawable(brand.getAppBarLogo());
            imageView.setContentDescription(brand.getBrandName());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View headerView = findViewById(R.id.main_contents_frame);
            if (headerView != null) {
                // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, which is why this block
                // checks for M.
                headerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            Window window = getWindow();
            // let the window draw the system bar background:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            if (BuildConfig.APPLICATION_ID.equalsIgnoreCase("com.guess.Connected")) {
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.on_boarding_header_gray));
            } else {
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.main_background_color));
            }
        }

        // The layout must contain R.id.toolbar; if it does not, the listener call below throws a
        // NullPointerException.
        _toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(_toolbar);
        // Routes the toolbar arrow through onBackPressed, so a fragment's BackHandler sees toolbar
        // taps as well as the system back key.
        _toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Subclasses that want no arrow call showBackAffordance(false) after super.onCreate.
        showBackAffordance(true); // Default most pages will want back
    }


    /**
     * A null icon removes the navigation button entirely; true restores the standard back arrow.
     */
    @Override
    public void showBackAffordance(boolean fShow) {
        // Show or hide the "back" button for the toolbar
		_toolbar.setNavigationIcon(fShow ? ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_black_24dp) : null);
    }

    /**
     * colorIdRes is a colour resource id, not a colour value. It is resolved once for the toolbar
     * background and again for the status bar, which is only recoloured on Lollipop and above.
     */
    @Override
    public void setToolbarColor(int colorIdRes) {
        //----------------------------------------------------
        // Change the toolbar color
        //----------------------------------------------------
        _toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), colorIdRes, null));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View headerView = findViewById(R.id.main_contents_frame);
            if (headerView != null) {
                headerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            Window window = getWindow();
            // let the window draw the system bar background:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, colorIdRes));
        }
    }

    //----------------------------------------------------
    // TitleHost implementation to manage content and print title or logo
    //----------------------------------------------------
    @Override
    public void setTitle(CharSequence text) {
		// Resolves the default title colour here, so callers of the one-argument form never pass a
		// colour.
		setTitle(text, ContextCompat.getColor(this, R.color.default_title_text_color));
    }
	
    /**
     * overrideColor is an already resolved colour int handed straight to setTextColor, unlike the
     * resource id that setToolbarColor takes. When toolbar_title exists, the text replaces the
     * logo; otherwise the title falls back to the platform title.
     */
    @Override
    public void setTitle(CharSequence text, int overrideColor) {
        TextView textView = (TextView) findViewById(R.id.toolbar_title);
        if (textView != null) {
            super.setTitle(null);
            textView.setText(text);
            textView.setTextColor(overrideColor);
            textView.setVisibility(View.VISIBLE);
            ImageView logo = (ImageView) findViewById(R.id.toolbar_logo);
            if (logo != null)
                logo.setVisibility(View.GONE);
        } else {
            super.setTitle(text);
        }
    }

    /**
     * Reverses setTitle: it hides the text view, shows the logo and clears the platform title,
     * with each view skipped if the layout lacks it.
     */
    @Override
    public void setTitleToLogo() {
        TextView textView = (TextView) findViewById(R.id.toolbar_title);
        if (textView != null)
            textView.setVisibility(View.GONE);
        ImageView logo = (ImageView) findViewById(R.id.toolbar_logo);
        if (logo != null)
            logo.setVisibility(View.VISIBLE);
        super.setTitle(null);
    }

    // Back handling can be overridden by the current fragment (see BackHandler interface)
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_contents_frame);
        // The fragment consumes the press only by returning true from BackHandler.onBackPressed. A
        // missing fragment, a fragment that is not a BackHandler, or a false result all fall back
        // to the default handling.
        if (fragment == null || !(fragment instanceof BackHandler) || !((BackHandler)fragment).onBackPressed()) {
            super.onBackPressed(); // fallback to activity default.
        }
    }


    /**
     * errorCode is compared against string resource ids. Only the two listed codes trigger any
     * work, and every other code is ignored.
     */
    @Override
    public void stateChanged(int errorCode, MacAddress macAddress) {
        switch (errorCode) {
            case R.string.ble_error_adapter_disabled:
            case R.string.ble_error_location_disabled:
                getActivityDatabase().findWatchInfo(macAddress, new ActivityDatabase.WatchInfoCallback() {
                    @Override
                    public void onSuccess(WatchInfo watchInfo) {
                        // Runs when the lookup finishes and passes an empty message argument to
                        // the mapper.
                        showCommErrorDialog(watchInfo, errorCode, "");
                    }

                    @Override
                    public void onFailure(String errMsg, int errCode) {
                        // A failed lookup is only logged, and no dialog is shown.
                        Timber.e("Error when getting WatchInfo, msg=%s, code=%d", errMsg, errCode);
                    }
                });
        }
    }

    /**
     * Does nothing when watchInfo is null. Both branches start AdminActivity with a bundle holding
     * the ErrorInfo plus any admin args; only the admin function differs.
     */
    private void showCommErrorDialog(WatchInfo watchInfo, int errorCode, String errorMessageArg) {
        if (watchInfo != null) {
            FeatureManager featureManager = FeatureManager.getInstance();
            WatchModelProvider modelProvider = featureManager.getModelProvider(watchInfo.getModelNumber());
            ErrorInfo errorInfo = modelProvider.getErrorMapper(this, watchInfo)
                    .mapError(errorCode, errorMessageArg, watchInfo);

            Bundle args;
            // An EXECUTE_ADMIN action with no resolution label runs the mapped admin function
            // directly. Every other result opens the ERROR_DIALOG function instead. Calling equals
            // on the constant keeps a null action from throwing.
            if (ErrorInfo.Action.EXECUTE_ADMIN.equals(errorInfo.getResponseAction()) && errorInfo.getResolutionLabel() == null) {
                // Different path for admin.
                args = new Bundle();
                args.putParcelable(FragmentArgs.ARG_ERROR_INFO, errorInfo);

                if (errorInfo.getAdminArgs() != null) {
                    // putAll runs after the ErrorInfo is stored, so an admin arg using the
                    // ARG_ERROR_INFO key would replace it.
                    args.putAll(errorInfo.getAdminArgs());
                }

                Intent intentAdmin = AdminActivity.createStartIntent(this, watchInfo, errorInfo.getAdminFunction(), args);

                startActivity(intentAdmin);
            } else {
                args = new Bundle();
                args.putParcelable(FragmentArgs.ARG_ERROR_INFO, errorInfo);

                if (errorInfo.getAdminArgs() != null) {
                    args.putAll(errorInfo.getAdminArgs());
                }

                Intent intentAdmin = AdminActivity.createStartIntent(this, watchInfo,
                        WatchModelProvider.AdminFunction.ERROR_DIALOG, args);

                startActivity(intentAdmin);
            }
        }
    }


    /**
     * Activity result callback.
     * @param requestCode Request code of the finished activity
     * @param resultCode Success or failure
     * @param intent Results intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

}
