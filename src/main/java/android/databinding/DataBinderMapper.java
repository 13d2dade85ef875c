/*
 * Maps Android layout resource ids to generated ViewDataBinding classes, and maps layout tag
 * strings back to those ids. getLayoutId turns a tag such as "layout/fragment_help_0" into a
 * layout id taken from one of two R classes. getDataBinder(DataBindingComponent, View, int) turns
 * that id into a binding by calling the static bind(View, DataBindingComponent) of the matching
 * binding class. The two methods must name the same R field for each layout, so that an id
 * returned by the first is a case label in the second. Unknown input gives 0 from getLayoutId and
 * null from getDataBinder, and convertBrIdToString separately maps a small integer index to a
 * property name from a fixed, ordered table.
 */
package android.databinding;

import android.view.View;

/**
 * Package-private, so only code in android.databinding can construct it or call its
 * package-private methods. It keeps no per-instance state, so any instance gives the same answer
 * for the same input.
 */
class DataBinderMapper {
    /**
     * Declared final static with a literal, so it is a compile-time constant, and the value 19 is
     * inlined into any code that reads it.
     */
    final static int TARGET_MIN_SDK = 19;
    /**
     * Has nothing to set up. Every table this class reads is either a switch on constants or the
     * static array in InnerBrLookup, and that array is built on first use rather than here.
     */
    public DataBinderMapper() {
    }

    /**
     * Dispatches on layoutId alone. The view and bindingComponent are passed unchanged to the
     * chosen bind call, so a null component or a view of the wrong shape is handled by that
     * binding class. The method returns null when layoutId is not one of the listed R constants.
     * Example: the id returned by getLayoutId("layout/fragment_about_0") takes the fragment_about
     * case and returns FragmentAboutBinding.bind(view, bindingComponent).
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Each label is a layout id constant from one of two R classes, com.belretec.connected.R or
        // com.belretec.activity.R. The labels must be distinct compile-time constants. If two layouts
        // ever resolved to the same id, or an R field stopped being a constant, this switch would
        // no longer compile.
        switch(layoutId) {
            // The binding classes here come from several packages: connected.databinding,
            // connected.onboarding.databinding, activity.databinding,
            // activity.comm.m372.databinding, activity.comm.m053.databinding, and, for this first
            // case, activity.comm.ble.databinding. Each return names its class fully qualified. So
            // the file needs no imports, and two bindings with the same simple name in different
            // packages would not clash.
            case com.belretec.connected.R.layout.activity_bluetooth_reset:
                return com.belretec.activity.comm.ble.databinding.ActivityBluetoothResetBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.card_daily_activity_summary:
                return com.belretec.connected.databinding.CardDailyActivitySummaryBinding.bind(view, bindingComponent);
            // The labels follow the layout names alphabetically, with the two R classes
            // interleaved. Switch dispatch does not depend on label order, so a new case can go
            // anywhere. Keeping the order makes the matching getLayoutId entry easier to find.
            case com.belretec.activity.R.layout.dialog_material_date_picker:
                return com.belretec.activity.databinding.DialogMaterialDatePickerBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.dialog_registration:
                return com.belretec.activity.databinding.DialogRegistrationBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.dimension_details_fragment:
                return com.belretec.connected.databinding.DimensionDetailsFragmentBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.dimension_performance_bar_layout:
                // The R class that names a layout and the package of its binding class are
                // independent. This id comes from com.belretec.connected.R, while the binding lives
                // in com.belretec.activity.databinding. Moving a binding class means changing only
                // its fully qualified name on this line; the case label stays the same.
                return com.belretec.activity.databinding.DimensionPerformanceBarLayoutBinding.bind(view, bindingComponent);
            // The ring layout splits the same way as the bar layout above it: its id comes from
            // the connected R class and its binding from activity.databinding.
            case com.belretec.connected.R.layout.dimension_performance_ring_layout:
                return com.belretec.activity.databinding.DimensionPerformanceRingLayoutBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_about:
                return com.belretec.connected.databinding.FragmentAboutBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.fragment_add_site:
                return com.belretec.activity.databinding.FragmentAddSiteBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.fragment_ado_display:
                return com.belretec.activity.databinding.FragmentAdoDisplayBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.fragment_appointments_list:
                return com.belretec.activity.databinding.FragmentAppointmentsListBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.fragment_base_synchronizer:
                return com.belretec.activity.databinding.FragmentBaseSynchronizerBinding.bind(view, bindingComponent);
            // The activity.comm.m372.databinding package first appears here. Its cases are spread
            // through the switch rather than grouped, so finding every binding from that package
            // means searching by package name, not by position.
            case com.belretec.connected.R.layout.fragment_countdown_timer_set:
                return com.belretec.activity.comm.m372.databinding.FragmentCountdownTimerSetBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.fragment_dialog_pairing_warning:
                return com.belretec.activity.databinding.FragmentDialogPairingWarningBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.fragment_dialog_thumb_wheel_date_picker:
                return com.belretec.activity.databinding.FragmentDialogThumbWheelDatePickerBinding.bind(view, bindingComponent);
            // This is one of two cases that return from activity.comm.m053.databinding; the other
            // is nfc_sync_settings_dialog further down. Both take their ids from the connected R
            // class.
            case com.belretec.connected.R.layout.fragment_enter_sync_instructions:
                return com.belretec.activity.comm.m053.databinding.FragmentEnterSyncInstructionsBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.fragment_get_help:
                return com.belretec.activity.databinding.FragmentGetHelpBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.fragment_goal_settings:
                return com.belretec.activity.databinding.FragmentGoalSettingsBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_help:
                return com.belretec.connected.databinding.FragmentHelpBinding.bind(view, bindingComponent);
            // The layout name carries m329, but the binding package carries m372. The return line,
            // not the layout name, decides which class is loaded. A rename on either side has to
            // keep this pair in step with the matching getLayoutId entry.
            case com.belretec.connected.R.layout.fragment_m329_dashboard:
                return com.belretec.activity.comm.m372.databinding.FragmentM329DashboardBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_m372_activity:
                return com.belretec.activity.comm.m372.databinding.FragmentM372ActivityBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_m372_calibrate_dialog:
                return com.belretec.activity.comm.m372.databinding.FragmentM372CalibrateDialogBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.fragment_maintenance:
                return com.belretec.activity.databinding.FragmentMaintenanceBinding.bind(view, bindingComponent);
            // Most fragment_on_board_ layouts bind through connected.onboarding.databinding, with
            // two exceptions in this run. fragment_on_board_login returns from
            // connected.databinding, and the m328, m329 and m372 variants return from
            // activity.comm.m372.databinding. Before moving one of these bindings, check which of
            // the three packages its case names.
            case com.belretec.connected.R.layout.fragment_on_board_ble_check:
                return com.belretec.connected.onboarding.databinding.FragmentOnBoardBleCheckBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_on_board_completion:
                return com.belretec.connected.onboarding.databinding.FragmentOnBoardCompletionBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_on_board_enter_bed_wake_time:
                return com.belretec.connected.onboarding.databinding.FragmentOnBoardEnterBedWakeTimeBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_on_board_enter_birthdate:
                return com.belretec.connected.onboarding.databinding.FragmentOnBoardEnterBirthdateBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_on_board_enter_height:
                return com.belretec.connected.onboarding.databinding.FragmentOnBoardEnterHeightBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_on_board_enter_sync:
                return com.belretec.connected.onboarding.databinding.FragmentOnBoardEnterSyncBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_on_board_enter_weight:
                return com.belretec.connected.onboarding.databinding.FragmentOnBoardEnterWeightBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_on_board_eula:
                return com.belretec.connected.onboarding.databinding.FragmentOnBoardEulaBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_on_board_find_watch:
                return com.belretec.connected.onboarding.databinding.FragmentOnBoardFindWatchBinding.bind(view, bindingComponent);
            // This is the only fragment_on_board_ layout whose binding lives in
            // connected.databinding rather than connected.onboarding.databinding.
            case com.belretec.connected.R.layout.fragment_on_board_login:
                return com.belretec.connected.databinding.FragmentOnBoardLoginBinding.bind(view, bindingComponent);
            // Six consecutive cases, from m328_calibrate through m372_enter_sync, return bindings
            // from activity.comm.m372.databinding, even though the layouts belong to the on-board
            // series.
            case com.belretec.connected.R.layout.fragment_on_board_m328_calibrate:
                return com.belretec.activity.comm.m372.databinding.FragmentOnBoardM328CalibrateBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_on_board_m328_dial_select:
                return com.belretec.activity.comm.m372.databinding.FragmentOnBoardM328DialSelectBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_on_board_m329_activity_select:
                return com.belretec.activity.comm.m372.databinding.FragmentOnBoardM329ActivitySelectBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_on_board_m329_second_hand_select:
                return com.belretec.activity.comm.m372.databinding.FragmentOnBoardM329SecondHandSelectBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_on_board_m372_calibrate:
                return com.belretec.activity.comm.m372.databinding.FragmentOnBoardM372CalibrateBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_on_board_m372_enter_sync:
                return com.belretec.activity.comm.m372.databinding.FragmentOnBoardM372EnterSyncBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_on_board_select_units_system:
                return com.belretec.connected.onboarding.databinding.FragmentOnBoardSelectUnitsSystemBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_on_board_select_watch:
                return com.belretec.connected.onboarding.databinding.FragmentOnBoardSelectWatchBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_on_board_set_goals:
                return com.belretec.connected.onboarding.databinding.FragmentOnBoardSetGoalsBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_on_board_set_name_and_gender:
                return com.belretec.connected.onboarding.databinding.FragmentOnBoardSetNameAndGenderBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_on_board_set_profile:
                return com.belretec.connected.onboarding.databinding.FragmentOnBoardSetProfileBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_on_board_sync_watch:
                return com.belretec.connected.onboarding.databinding.FragmentOnBoardSyncWatchBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_on_board_upgrade:
                return com.belretec.connected.onboarding.databinding.FragmentOnBoardUpgradeBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_on_board_welcome:
                return com.belretec.connected.onboarding.databinding.FragmentOnBoardWelcomeBinding.bind(view, bindingComponent);
            // fragment_remove_watch binds from connected.databinding, while the next case,
            // fragment_reset_error_assist, binds from activity.comm.m372.databinding. Adjacent
            // cases give no hint of a shared package.
            case com.belretec.connected.R.layout.fragment_remove_watch:
                return com.belretec.connected.databinding.FragmentRemoveWatchBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_reset_error_assist:
                return com.belretec.activity.comm.m372.databinding.FragmentResetErrorAssistBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_service_info:
                return com.belretec.connected.databinding.FragmentServiceInfoBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_sleep_edit:
                return com.belretec.connected.databinding.FragmentSleepEditBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_sleep_session_detail:
                return com.belretec.connected.databinding.FragmentSleepSessionDetailBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_sync_dialog:
                return com.belretec.connected.databinding.FragmentSyncDialogBinding.bind(view, bindingComponent);
            // fragment_sync_display is the only fragment_sync_ layout bound from
            // activity.comm.m372.databinding. fragment_sync_dialog, fragment_sync_error_dialog,
            // fragment_sync_error_dialog_screen, fragment_sync_instructions and
            // fragment_sync_settings_dialog all bind from connected.databinding.
            case com.belretec.connected.R.layout.fragment_sync_display:
                return com.belretec.activity.comm.m372.databinding.FragmentSyncDisplayBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_sync_error_dialog:
                return com.belretec.connected.databinding.FragmentSyncErrorDialogBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_sync_error_dialog_screen:
                return com.belretec.connected.databinding.FragmentSyncErrorDialogScreenBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_sync_instructions:
                return com.belretec.connected.databinding.FragmentSyncInstructionsBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_sync_settings_dialog:
                return com.belretec.connected.databinding.FragmentSyncSettingsDialogBinding.bind(view, bindingComponent);
            // fragment_upload_site and fragment_upload_site_user are separate layouts with
            // separate ids and binding classes. Labels compare whole int values, so the _user
            // layout is never reached through the first case.
            case com.belretec.activity.R.layout.fragment_upload_site:
                return com.belretec.activity.databinding.FragmentUploadSiteBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.fragment_upload_site_user:
                return com.belretec.activity.databinding.FragmentUploadSiteUserBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_watch_calibrate:
                return com.belretec.activity.comm.m372.databinding.FragmentWatchCalibrateBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.fragment_workout_detail:
                return com.belretec.activity.databinding.FragmentWorkoutDetailBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.fragment_workout_details_list:
                return com.belretec.connected.databinding.FragmentWorkoutDetailsListBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.fragment_workout_list:
                return com.belretec.activity.databinding.FragmentWorkoutListBinding.bind(view, bindingComponent);
            // The layout_ cases split three ways. layout_on_board_ and layout_on_boarding_ go to
            // connected.onboarding.databinding, the two thumbwheel pickers go to
            // activity.databinding, and the rest go to activity.comm.m372.databinding. Every
            // layout_ id here comes from the connected R class.
            case com.belretec.connected.R.layout.layout_calibrate_intro:
                return com.belretec.activity.comm.m372.databinding.LayoutCalibrateIntroBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.layout_countdown_timer_set_time:
                return com.belretec.activity.comm.m372.databinding.LayoutCountdownTimerSetTimeBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.layout_firmware_update_complete:
                return com.belretec.activity.comm.m372.databinding.LayoutFirmwareUpdateCompleteBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.layout_on_board_sync_processing:
                return com.belretec.connected.onboarding.databinding.LayoutOnBoardSyncProcessingBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.layout_on_board_sync_searching:
                return com.belretec.connected.onboarding.databinding.LayoutOnBoardSyncSearchingBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.layout_on_board_sync_waiting:
                return com.belretec.connected.onboarding.databinding.LayoutOnBoardSyncWaitingBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.layout_on_boarding_title_pane:
                return com.belretec.connected.onboarding.databinding.LayoutOnBoardingTitlePaneBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.layout_reset_assist_calibrate:
                return com.belretec.activity.comm.m372.databinding.LayoutResetAssistCalibrateBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.layout_reset_assist_contact:
                return com.belretec.activity.comm.m372.databinding.LayoutResetAssistContactBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.layout_reset_assist_email_info:
                return com.belretec.activity.comm.m372.databinding.LayoutResetAssistEmailInfoBinding.bind(view, bindingComponent);
            // The three reset-assist levels are distinct layouts with distinct ids. The digit in
            // each layout name matches the digit in its binding class name, Level1, Level2 or
            // Level3. getLayoutId lists the same three tags.
            case com.belretec.connected.R.layout.layout_reset_assist_level_1:
                return com.belretec.activity.comm.m372.databinding.LayoutResetAssistLevel1Binding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.layout_reset_assist_level_2:
                return com.belretec.activity.comm.m372.databinding.LayoutResetAssistLevel2Binding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.layout_reset_assist_level_3:
                return com.belretec.activity.comm.m372.databinding.LayoutResetAssistLevel3Binding.bind(view, bindingComponent);
            // All seven layout_sync_display_ cases, from calibrate through start, return bindings
            // from activity.comm.m372.databinding.
            case com.belretec.connected.R.layout.layout_sync_display_calibrate:
                return com.belretec.activity.comm.m372.databinding.LayoutSyncDisplayCalibrateBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.layout_sync_display_complete:
                return com.belretec.activity.comm.m372.databinding.LayoutSyncDisplayCompleteBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.layout_sync_display_error:
                return com.belretec.activity.comm.m372.databinding.LayoutSyncDisplayErrorBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.layout_sync_display_finalizing:
                return com.belretec.activity.comm.m372.databinding.LayoutSyncDisplayFinalizingBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.layout_sync_display_intro:
                return com.belretec.activity.comm.m372.databinding.LayoutSyncDisplayIntroBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.layout_sync_display_processing:
                return com.belretec.activity.comm.m372.databinding.LayoutSyncDisplayProcessingBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.layout_sync_display_start:
                return com.belretec.activity.comm.m372.databinding.LayoutSyncDisplayStartBinding.bind(view, bindingComponent);
            // This thumbwheel date picker takes its id from the connected R class and its binding
            // from activity.databinding. It is a different layout from
            // fragment_dialog_thumb_wheel_date_picker earlier, whose id comes from the activity R
            // class.
            case com.belretec.connected.R.layout.layout_thumbwheel_date_picker:
                return com.belretec.activity.databinding.LayoutThumbwheelDatePickerBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.layout_thumbwheel_time_picker:
                return com.belretec.activity.databinding.LayoutThumbwheelTimePickerBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.layout_timer_running:
                return com.belretec.activity.comm.m372.databinding.LayoutTimerRunningBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.layout_timer_sending_command:
                return com.belretec.activity.comm.m372.databinding.LayoutTimerSendingCommandBinding.bind(view, bindingComponent);
            // From here through list_item_workout_detail_split, every list_item_ case returns a
            // binding from activity.databinding, but the id comes from either R class. What must
            // agree with getLayoutId for the same tag is the label, not the package.
            case com.belretec.connected.R.layout.list_item_ado_field_info:
                return com.belretec.activity.databinding.ListItemAdoFieldInfoBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.list_item_appointment_detail:
                return com.belretec.activity.databinding.ListItemAppointmentDetailBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.list_item_custom:
                return com.belretec.activity.databinding.ListItemCustomBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.list_item_dimension_details_vertical:
                return com.belretec.activity.databinding.ListItemDimensionDetailsVerticalBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.list_item_display_time_zone:
                return com.belretec.activity.databinding.ListItemDisplayTimeZoneBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.list_item_help_hint:
                return com.belretec.activity.databinding.ListItemHelpHintBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.list_item_main_menu:
                return com.belretec.activity.databinding.ListItemMainMenuBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.list_item_mode_setting_large_icons:
                return com.belretec.activity.databinding.ListItemModeSettingLargeIconsBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.list_item_simple_activity_goals:
                return com.belretec.activity.databinding.ListItemSimpleActivityGoalsBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.list_item_simple_calibration_record:
                return com.belretec.activity.databinding.ListItemSimpleCalibrationRecordBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.list_item_simple_connection_metadata:
                return com.belretec.activity.databinding.ListItemSimpleConnectionMetadataBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.list_item_simple_maintenance_record:
                return com.belretec.activity.databinding.ListItemSimpleMaintenanceRecordBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.list_item_simple_measured_daily_activity:
                return com.belretec.activity.databinding.ListItemSimpleMeasuredDailyActivityBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.list_item_simple_measured_hourly_activity:
                return com.belretec.activity.databinding.ListItemSimpleMeasuredHourlyActivityBinding.bind(view, bindingComponent);
            // This is the only list_item_simple_ layout whose id comes from the activity R class;
            // all its simple_ neighbours use the connected R class.
            case com.belretec.activity.R.layout.list_item_simple_null_data:
                return com.belretec.activity.databinding.ListItemSimpleNullDataBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.list_item_simple_sleep_event:
                return com.belretec.activity.databinding.ListItemSimpleSleepEventBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.list_item_simple_split:
                return com.belretec.activity.databinding.ListItemSimpleSplitBinding.bind(view, bindingComponent);
            // The layout field, the binding class name and the tag string in getLayoutId all carry
            // the spelling "synchronizaton". Renaming one means renaming all three, or this case
            // and its tag will stop matching.
            case com.belretec.connected.R.layout.list_item_simple_synchronizaton_metadata:
                return com.belretec.activity.databinding.ListItemSimpleSynchronizatonMetadataBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.list_item_simple_watch_info:
                return com.belretec.activity.databinding.ListItemSimpleWatchInfoBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.list_item_simple_watch_reset_record:
                return com.belretec.activity.databinding.ListItemSimpleWatchResetRecordBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.list_item_simple_workout:
                return com.belretec.activity.databinding.ListItemSimpleWorkoutBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.list_item_sleep_details_heading:
                return com.belretec.activity.databinding.ListItemSleepDetailsHeadingBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.list_item_sleep_details_horizontal:
                return com.belretec.activity.databinding.ListItemSleepDetailsHorizontalBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.list_item_sleep_dimensions_vertical:
                return com.belretec.activity.databinding.ListItemSleepDimensionsVerticalBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.list_item_sleep_event_vertical_bar:
                return com.belretec.activity.databinding.ListItemSleepEventVerticalBarBinding.bind(view, bindingComponent);
            // list_item_time_zone and list_item_time_zone_group are separate layouts. The group
            // layout is never reached by a prefix match, because each label is a single int
            // constant.
            case com.belretec.activity.R.layout.list_item_time_zone:
                return com.belretec.activity.databinding.ListItemTimeZoneBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.list_item_time_zone_group:
                return com.belretec.activity.databinding.ListItemTimeZoneGroupBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.list_item_unknown_type:
                return com.belretec.activity.databinding.ListItemUnknownTypeBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.list_item_watch_info:
                return com.belretec.activity.databinding.ListItemWatchInfoBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.list_item_watch_model:
                return com.belretec.activity.databinding.ListItemWatchModelBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.list_item_watch_search:
                return com.belretec.activity.databinding.ListItemWatchSearchBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.list_item_watch_type_header:
                return com.belretec.activity.databinding.ListItemWatchTypeHeaderBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.list_item_workout_detail:
                return com.belretec.activity.databinding.ListItemWorkoutDetailBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.list_item_workout_detail_split:
                return com.belretec.activity.databinding.ListItemWorkoutDetailSplitBinding.bind(view, bindingComponent);
            // Both m329_onboarding_ layouts bind from activity.comm.m372.databinding, not from
            // connected.onboarding.databinding.
            case com.belretec.connected.R.layout.m329_onboarding_instructions:
                return com.belretec.activity.comm.m372.databinding.M329OnboardingInstructionsBinding.bind(view, bindingComponent);
            case com.belretec.connected.R.layout.m329_onboarding_select_timezone:
                return com.belretec.activity.comm.m372.databinding.M329OnboardingSelectTimezoneBinding.bind(view, bindingComponent);
            // This is the second of the two returns from activity.comm.m053.databinding, and its
            // id also comes from the connected R class.
            case com.belretec.connected.R.layout.nfc_sync_settings_dialog:
                return com.belretec.activity.comm.m053.databinding.NfcSyncSettingsDialogBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.on_board_next_button:
                return com.belretec.activity.databinding.OnBoardNextButtonBinding.bind(view, bindingComponent);
            // preference_dialog_custom_item_list is the only preference_dialog_ layout taken from
            // the connected R class; the other seven come from the activity R class. All eight
            // return bindings from activity.databinding.
            case com.belretec.connected.R.layout.preference_dialog_custom_item_list:
                return com.belretec.activity.databinding.PreferenceDialogCustomItemListBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.preference_dialog_dimension_sleep:
                return com.belretec.activity.databinding.PreferenceDialogDimensionSleepBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.preference_dialog_display_time_zone:
                return com.belretec.activity.databinding.PreferenceDialogDisplayTimeZoneBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.preference_dialog_distance_adjustment:
                return com.belretec.activity.databinding.PreferenceDialogDistanceAdjustmentBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.preference_dialog_expandable_time_zone:
                return com.belretec.activity.databinding.PreferenceDialogExpandableTimeZoneBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.preference_dialog_mode_settings_large_icon:
                return com.belretec.activity.databinding.PreferenceDialogModeSettingsLargeIconBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.preference_dialog_time_interval:
                return com.belretec.activity.databinding.PreferenceDialogTimeIntervalBinding.bind(view, bindingComponent);
            case com.belretec.activity.R.layout.preference_dialog_watch_time:
                return com.belretec.activity.databinding.PreferenceDialogWatchTimeBinding.bind(view, bindingComponent);
            // This is the last case. A new layout needs a case here and a tag block in
            // getLayoutId; without both, one side returns null or 0 for it.
            case com.belretec.connected.R.layout.sleep_details_fragment:
                return com.belretec.connected.databinding.SleepDetailsFragmentBinding.bind(view, bindingComponent);
        }
        // Reached for any id without a case. Android does not assign 0 as a resource id, so the 0
        // that getLayoutId returns for an unknown tag also ends here. It yields null instead of
        // throwing.
        return null;
    }

    /**
     * The array form returns null for any views and any id, so no layout in this table is bound
     * through this overload. Unlike the public single-View overload above, it is package-private.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
        return null;
    }

    /**
     * Resolves a tag string to an R layout id in two steps: a switch on the tag's hashCode, then
     * an exact equals against the one tag stored under that hash. It returns 0 for null, for a
     * hash with no case, and for a tag that shares a listed hash but differs in text. Example:
     * "layout/fragment_help_0" lands in case -1125248356, passes equals, and returns the connected
     * R id for fragment_help, which getDataBinder maps to FragmentHelpBinding.
     */
    int getLayoutId(String tag) {
        // This check runs before hashCode, which would throw NullPointerException on a null tag. A
        // null tag gives 0, the same as any unknown one.
        if (tag == null) {
            return 0;
        }
        // The hash is computed once and reused by the switch. String.hashCode is an int sum over
        // the characters with multiplier 31 that wraps on overflow, so labels below can be
        // negative. Each label is the hash of the string compared in its own block.
        final int code = tag.hashCode();
        // Labels run in ascending numeric order, but dispatch does not depend on that order.
        // Duplicate labels would not compile, so two listed tags that shared a hash would need two
        // equals checks inside one case block.
        switch(code) {
            // The tag must match exactly and case-sensitively, including the "layout/" prefix and
            // the "_0" suffix. "layout/fragment_sync_error_dialog" without "_0", or with "_1"
            // instead, misses the hash or fails equals and yields 0.
            case -2055499318:  {
                if (tag.equals("layout/fragment_sync_error_dialog_0")) {
                    // Returns the same connected R constant that getDataBinder's
                    // fragment_sync_error_dialog case uses. The result can go straight into
                    // getDataBinder to obtain FragmentSyncErrorDialogBinding.
                    return com.belretec.connected.R.layout.fragment_sync_error_dialog;
                }
                // Leaves the switch when the hash matched but the text did not. Execution then
                // reaches the final return 0 instead of running the next block's check.
                break;
            }
            case -2035582230:  {
                if (tag.equals("layout/list_item_sleep_details_horizontal_0")) {
                    // Each block must name the same R class that getDataBinder uses for that
                    // layout; here both use the activity R class. That keeps the returned id one
                    // of the labels getDataBinder switches on.
                    return com.belretec.activity.R.layout.list_item_sleep_details_horizontal;
                }
                break;
            }
            case -1989077098:  {
                if (tag.equals("layout/fragment_dialog_thumb_wheel_date_picker_0")) {
                    return com.belretec.activity.R.layout.fragment_dialog_thumb_wheel_date_picker;
                }
                break;
            }
            case -1929011237:  {
                if (tag.equals("layout/layout_sync_display_complete_0")) {
                    return com.belretec.connected.R.layout.layout_sync_display_complete;
                }
                break;
            }
            case -1879850025:  {
                if (tag.equals("layout/fragment_base_synchronizer_0")) {
                    return com.belretec.activity.R.layout.fragment_base_synchronizer;
                }
                break;
            }
            case -1843124518:  {
                if (tag.equals("layout/fragment_maintenance_0")) {
                    return com.belretec.activity.R.layout.fragment_maintenance;
                }
                break;
            }
            // Under this hash only "layout/list_item_simple_maintenance_record_0" is accepted. Its
            // connected R id then matches getDataBinder's case and gives
            // ListItemSimpleMaintenanceRecordBinding from activity.databinding.
            case -1840721653:  {
                if (tag.equals("layout/list_item_simple_maintenance_record_0")) {
                    return com.belretec.connected.R.layout.list_item_simple_maintenance_record;
                }
                break;
            }
            case -1756319356:  {
                if (tag.equals("layout/fragment_on_board_select_units_system_0")) {
                    return com.belretec.connected.R.layout.fragment_on_board_select_units_system;
                }
                break;
            }
            case -1753852826:  {
                if (tag.equals("layout/preference_dialog_watch_time_0")) {
                    return com.belretec.activity.R.layout.preference_dialog_watch_time;
                }
                break;
            }
            case -1744206181:  {
                if (tag.equals("layout/fragment_workout_list_0")) {
                    return com.belretec.activity.R.layout.fragment_workout_list;
                }
                break;
            }
            case -1718709502:  {
                if (tag.equals("layout/fragment_on_board_m372_enter_sync_0")) {
                    return com.belretec.connected.R.layout.fragment_on_board_m372_enter_sync;
                }
                break;
            }
            case -1702302700:  {
                if (tag.equals("layout/list_item_simple_calibration_record_0")) {
                    return com.belretec.connected.R.layout.list_item_simple_calibration_record;
                }
                break;
            }
            case -1666174295:  {
                if (tag.equals("layout/fragment_on_board_m372_calibrate_0")) {
                    return com.belretec.connected.R.layout.fragment_on_board_m372_calibrate;
                }
                break;
            }
            case -1659283656:  {
                if (tag.equals("layout/fragment_workout_details_list_0")) {
                    return com.belretec.connected.R.layout.fragment_workout_details_list;
                }
                break;
            }
            case -1653568024:  {
                if (tag.equals("layout/fragment_on_board_enter_birthdate_0")) {
                    return com.belretec.connected.R.layout.fragment_on_board_enter_birthdate;
                }
                break;
            }
            case -1640204592:  {
                if (tag.equals("layout/list_item_unknown_type_0")) {
                    return com.belretec.connected.R.layout.list_item_unknown_type;
                }
                break;
            }
            case -1587436531:  {
                if (tag.equals("layout/list_item_dimension_details_vertical_0")) {
                    return com.belretec.activity.R.layout.list_item_dimension_details_vertical;
                }
                break;
            }
            case -1566550639:  {
                if (tag.equals("layout/list_item_simple_workout_0")) {
                    return com.belretec.connected.R.layout.list_item_simple_workout;
                }
                break;
            }
            case -1523612411:  {
                if (tag.equals("layout/fragment_m372_calibrate_dialog_0")) {
                    return com.belretec.connected.R.layout.fragment_m372_calibrate_dialog;
                }
                break;
            }
            case -1514303642:  {
                if (tag.equals("layout/list_item_simple_sleep_event_0")) {
                    return com.belretec.connected.R.layout.list_item_simple_sleep_event;
                }
                break;
            }
            case -1486540916:  {
                if (tag.equals("layout/layout_sync_display_intro_0")) {
                    return com.belretec.connected.R.layout.layout_sync_display_intro;
                }
                break;
            }
            case -1446081906:  {
                if (tag.equals("layout/fragment_workout_detail_0")) {
                    return com.belretec.activity.R.layout.fragment_workout_detail;
                }
                break;
            }
            case -1404524589:  {
                if (tag.equals("layout/layout_countdown_timer_set_time_0")) {
                    return com.belretec.connected.R.layout.layout_countdown_timer_set_time;
                }
                break;
            }
            case -1400745882:  {
                if (tag.equals("layout/list_item_help_hint_0")) {
                    return com.belretec.connected.R.layout.list_item_help_hint;
                }
                break;
            }
            case -1385557780:  {
                if (tag.equals("layout/list_item_simple_watch_info_0")) {
                    return com.belretec.connected.R.layout.list_item_simple_watch_info;
                }
                break;
            }
            case -1341142133:  {
                if (tag.equals("layout/fragment_reset_error_assist_0")) {
                    return com.belretec.connected.R.layout.fragment_reset_error_assist;
                }
                break;
            }
            case -1323741965:  {
                if (tag.equals("layout/fragment_sync_dialog_0")) {
                    return com.belretec.connected.R.layout.fragment_sync_dialog;
                }
                break;
            }
            case -1315787013:  {
                if (tag.equals("layout/layout_reset_assist_contact_0")) {
                    return com.belretec.connected.R.layout.layout_reset_assist_contact;
                }
                break;
            }
            case -1282122294:  {
                if (tag.equals("layout/dialog_material_date_picker_0")) {
                    return com.belretec.activity.R.layout.dialog_material_date_picker;
                }
                break;
            }
            case -1270479463:  {
                if (tag.equals("layout/list_item_watch_search_0")) {
                    return com.belretec.activity.R.layout.list_item_watch_search;
                }
                break;
            }
            case -1266930653:  {
                if (tag.equals("layout/list_item_watch_type_header_0")) {
                    return com.belretec.activity.R.layout.list_item_watch_type_header;
                }
                break;
            }
            case -1258059969:  {
                if (tag.equals("layout/list_item_time_zone_0")) {
                    return com.belretec.activity.R.layout.list_item_time_zone;
                }
                break;
            }
            case -1249143451:  {
                if (tag.equals("layout/preference_dialog_custom_item_list_0")) {
                    return com.belretec.connected.R.layout.preference_dialog_custom_item_list;
                }
                break;
            }
            case -1232590398:  {
                if (tag.equals("layout/list_item_simple_measured_daily_activity_0")) {
                    return com.belretec.connected.R.layout.list_item_simple_measured_daily_activity;
                }
                break;
            }
            case -1200028452:  {
                if (tag.equals("layout/dialog_registration_0")) {
                    return com.belretec.activity.R.layout.dialog_registration;
                }
                break;
            }
            case -1148732606:  {
                if (tag.equals("layout/list_item_display_time_zone_0")) {
                    return com.belretec.connected.R.layout.list_item_display_time_zone;
                }
                break;
            }
            case -1130003364:  {
                if (tag.equals("layout/dimension_details_fragment_0")) {
                    return com.belretec.connected.R.layout.dimension_details_fragment;
                }
                break;
            }
            case -1125248356:  {
                if (tag.equals("layout/fragment_help_0")) {
                    return com.belretec.connected.R.layout.fragment_help;
                }
                break;
            }
            case -1123290752:  {
                if (tag.equals("layout/fragment_add_site_0")) {
                    return com.belretec.activity.R.layout.fragment_add_site;
                }
                break;
            }
            case -1101968570:  {
                if (tag.equals("layout/layout_thumbwheel_date_picker_0")) {
                    return com.belretec.connected.R.layout.layout_thumbwheel_date_picker;
                }
                break;
            }
            case -1100231409:  {
                if (tag.equals("layout/list_item_workout_detail_split_0")) {
                    return com.belretec.connected.R.layout.list_item_workout_detail_split;
                }
                break;
            }
            case -1047205886:  {
                if (tag.equals("layout/layout_sync_display_start_0")) {
                    return com.belretec.connected.R.layout.layout_sync_display_start;
                }
                break;
            }
            case -1012519218:  {
                if (tag.equals("layout/fragment_on_board_enter_height_0")) {
                    return com.belretec.connected.R.layout.fragment_on_board_enter_height;
                }
                break;
            }
            case -938769116:  {
                if (tag.equals("layout/list_item_simple_connection_metadata_0")) {
                    return com.belretec.connected.R.layout.list_item_simple_connection_metadata;
                }
                break;
            }
            case -928894452:  {
                if (tag.equals("layout/fragment_upload_site_0")) {
                    return com.belretec.activity.R.layout.fragment_upload_site;
                }
                break;
            }
            case -898799212:  {
                if (tag.equals("layout/fragment_on_board_m328_calibrate_0")) {
                    return com.belretec.connected.R.layout.fragment_on_board_m328_calibrate;
                }
                break;
            }
            case -880714118:  {
                if (tag.equals("layout/fragment_on_board_m329_activity_select_0")) {
                    return com.belretec.connected.R.layout.fragment_on_board_m329_activity_select;
                }
                break;
            }
            case -879878755:  {
                if (tag.equals("layout/fragment_m329_dashboard_0")) {
                    // The tag resolves to a connected R id, and getDataBinder maps that id to a
                    // binding in activity.comm.m372.databinding. The tag carries only the layout
                    // name, never the binding's package.
                    return com.belretec.connected.R.layout.fragment_m329_dashboard;
                }
                break;
            }
            case -844432449:  {
                if (tag.equals("layout/list_item_simple_watch_reset_record_0")) {
                    return com.belretec.connected.R.layout.list_item_simple_watch_reset_record;
                }
                break;
            }
            case -785627963:  {
                if (tag.equals("layout/fragment_on_board_set_goals_0")) {
                    return com.belretec.connected.R.layout.fragment_on_board_set_goals;
                }
                break;
            }
            case -777766862:  {
                if (tag.equals("layout/list_item_simple_measured_hourly_activity_0")) {
                    return com.belretec.connected.R.layout.list_item_simple_measured_hourly_activity;
                }
                break;
            }
            case -775030009:  {
                if (tag.equals("layout/layout_thumbwheel_time_picker_0")) {
                    return com.belretec.connected.R.layout.layout_thumbwheel_time_picker;
                }
                break;
            }
            case -768981563:  {
                if (tag.equals("layout/fragment_on_board_eula_0")) {
                    return com.belretec.connected.R.layout.fragment_on_board_eula;
                }
                break;
            }
            case -766038545:  {
                if (tag.equals("layout/fragment_remove_watch_0")) {
                    return com.belretec.connected.R.layout.fragment_remove_watch;
                }
                break;
            }
            case -669430231:  {
                if (tag.equals("layout/fragment_on_board_find_watch_0")) {
                    return com.belretec.connected.R.layout.fragment_on_board_find_watch;
                }
                break;
            }
            case -640167969:  {
                if (tag.equals("layout/fragment_on_board_enter_weight_0")) {
                    return com.belretec.connected.R.layout.fragment_on_board_enter_weight;
                }
                break;
            }
            case -629005272:  {
                if (tag.equals("layout/layout_sync_display_error_0")) {
                    return com.belretec.connected.R.layout.layout_sync_display_error;
                }
                break;
            }
            case -622171765:  {
                if (tag.equals("layout/fragment_on_board_login_0")) {
                    return com.belretec.connected.R.layout.fragment_on_board_login;
                }
                break;
            }
            case -557438314:  {
                if (tag.equals("layout/m329_onboarding_select_timezone_0")) {
                    return com.belretec.connected.R.layout.m329_onboarding_select_timezone;
                }
                break;
            }
            case -537132766:  {
                if (tag.equals("layout/fragment_on_board_set_name_and_gender_0")) {
                    return com.belretec.connected.R.layout.fragment_on_board_set_name_and_gender;
                }
                break;
            }
            case -518020979:  {
                if (tag.equals("layout/layout_timer_sending_command_0")) {
                    return com.belretec.connected.R.layout.layout_timer_sending_command;
                }
                break;
            }
            case -475027565:  {
                if (tag.equals("layout/fragment_service_info_0")) {
                    return com.belretec.connected.R.layout.fragment_service_info;
                }
                break;
            }
            case -436231998:  {
                if (tag.equals("layout/fragment_on_board_enter_sync_0")) {
                    return com.belretec.connected.R.layout.fragment_on_board_enter_sync;
                }
                break;
            }
            case -417740275:  {
                if (tag.equals("layout/fragment_sleep_edit_0")) {
                    return com.belretec.connected.R.layout.fragment_sleep_edit;
                }
                break;
            }
            case -415166935:  {
                if (tag.equals("layout/fragment_enter_sync_instructions_0")) {
                    return com.belretec.connected.R.layout.fragment_enter_sync_instructions;
                }
                break;
            }
            case -381949153:  {
                if (tag.equals("layout/list_item_watch_info_0")) {
                    return com.belretec.activity.R.layout.list_item_watch_info;
                }
                break;
            }
            case -370774686:  {
                if (tag.equals("layout/layout_reset_assist_calibrate_0")) {
                    return com.belretec.connected.R.layout.layout_reset_assist_calibrate;
                }
                break;
            }
            case -345896324:  {
                if (tag.equals("layout/fragment_on_board_completion_0")) {
                    return com.belretec.connected.R.layout.fragment_on_board_completion;
                }
                break;
            }
            case -322605424:  {
                if (tag.equals("layout/fragment_sync_instructions_0")) {
                    return com.belretec.connected.R.layout.fragment_sync_instructions;
                }
                break;
            }
            case -287053518:  {
                if (tag.equals("layout/list_item_appointment_detail_0")) {
                    return com.belretec.activity.R.layout.list_item_appointment_detail;
                }
                break;
            }
            case -236714251:  {
                if (tag.equals("layout/layout_sync_display_processing_0")) {
                    return com.belretec.connected.R.layout.layout_sync_display_processing;
                }
                break;
            }
            case -187811155:  {
                if (tag.equals("layout/m329_onboarding_instructions_0")) {
                    return com.belretec.connected.R.layout.m329_onboarding_instructions;
                }
                break;
            }
            case -165318389:  {
                if (tag.equals("layout/fragment_on_board_sync_watch_0")) {
                    return com.belretec.connected.R.layout.fragment_on_board_sync_watch;
                }
                break;
            }
            case -147254618:  {
                if (tag.equals("layout/layout_timer_running_0")) {
                    return com.belretec.connected.R.layout.layout_timer_running;
                }
                break;
            }
            case -136005663:  {
                if (tag.equals("layout/fragment_countdown_timer_set_0")) {
                    return com.belretec.connected.R.layout.fragment_countdown_timer_set;
                }
                break;
            }
            case -119861384:  {
                if (tag.equals("layout/fragment_on_board_m328_dial_select_0")) {
                    return com.belretec.connected.R.layout.fragment_on_board_m328_dial_select;
                }
                break;
            }
            // This is the first positive label. Labels span negative and positive ints because the
            // 31-based sum wraps past Integer.MAX_VALUE, so the sign of a label says nothing about
            // its tag.
            case 39657306:  {
                if (tag.equals("layout/preference_dialog_display_time_zone_0")) {
                    return com.belretec.activity.R.layout.preference_dialog_display_time_zone;
                }
                break;
            }
            case 47910689:  {
                if (tag.equals("layout/list_item_sleep_dimensions_vertical_0")) {
                    return com.belretec.activity.R.layout.list_item_sleep_dimensions_vertical;
                }
                break;
            }
            case 77210740:  {
                if (tag.equals("layout/dimension_performance_bar_layout_0")) {
                    return com.belretec.connected.R.layout.dimension_performance_bar_layout;
                }
                break;
            }
            case 128887444:  {
                if (tag.equals("layout/fragment_m372_activity_0")) {
                    return com.belretec.connected.R.layout.fragment_m372_activity;
                }
                break;
            }
            case 179384708:  {
                if (tag.equals("layout/activity_bluetooth_reset_0")) {
                    return com.belretec.connected.R.layout.activity_bluetooth_reset;
                }
                break;
            }
            case 185375047:  {
                if (tag.equals("layout/list_item_ado_field_info_0")) {
                    return com.belretec.connected.R.layout.list_item_ado_field_info;
                }
                break;
            }
            case 212159494:  {
                if (tag.equals("layout/fragment_on_board_ble_check_0")) {
                    return com.belretec.connected.R.layout.fragment_on_board_ble_check;
                }
                break;
            }
            case 216225656:  {
                if (tag.equals("layout/layout_reset_assist_email_info_0")) {
                    return com.belretec.connected.R.layout.layout_reset_assist_email_info;
                }
                break;
            }
            case 226175421:  {
                if (tag.equals("layout/dimension_performance_ring_layout_0")) {
                    return com.belretec.connected.R.layout.dimension_performance_ring_layout;
                }
                break;
            }
            case 326023770:  {
                if (tag.equals("layout/list_item_watch_model_0")) {
                    return com.belretec.activity.R.layout.list_item_watch_model;
                }
                break;
            }
            case 410161924:  {
                if (tag.equals("layout/fragment_on_board_welcome_0")) {
                    return com.belretec.connected.R.layout.fragment_on_board_welcome;
                }
                break;
            }
            case 445732144:  {
                if (tag.equals("layout/preference_dialog_time_interval_0")) {
                    return com.belretec.activity.R.layout.preference_dialog_time_interval;
                }
                break;
            }
            case 460982067:  {
                if (tag.equals("layout/layout_on_boarding_title_pane_0")) {
                    return com.belretec.connected.R.layout.layout_on_boarding_title_pane;
                }
                break;
            }
            case 506646333:  {
                if (tag.equals("layout/layout_sync_display_finalizing_0")) {
                    return com.belretec.connected.R.layout.layout_sync_display_finalizing;
                }
                break;
            }
            case 533261771:  {
                if (tag.equals("layout/sleep_details_fragment_0")) {
                    return com.belretec.connected.R.layout.sleep_details_fragment;
                }
                break;
            }
            case 600745744:  {
                if (tag.equals("layout/fragment_appointments_list_0")) {
                    return com.belretec.activity.R.layout.fragment_appointments_list;
                }
                break;
            }
            case 611523276:  {
                if (tag.equals("layout/list_item_mode_setting_large_icons_0")) {
                    return com.belretec.activity.R.layout.list_item_mode_setting_large_icons;
                }
                break;
            }
            case 626796790:  {
                if (tag.equals("layout/fragment_ado_display_0")) {
                    return com.belretec.activity.R.layout.fragment_ado_display;
                }
                break;
            }
            case 632276878:  {
                if (tag.equals("layout/list_item_simple_split_0")) {
                    return com.belretec.connected.R.layout.list_item_simple_split;
                }
                break;
            }
            case 673405627:  {
                if (tag.equals("layout/on_board_next_button_0")) {
                    return com.belretec.activity.R.layout.on_board_next_button;
                }
                break;
            }
            case 703676720:  {
                if (tag.equals("layout/preference_dialog_distance_adjustment_0")) {
                    return com.belretec.activity.R.layout.preference_dialog_distance_adjustment;
                }
                break;
            }
            case 799656032:  {
                if (tag.equals("layout/fragment_upload_site_user_0")) {
                    return com.belretec.activity.R.layout.fragment_upload_site_user;
                }
                break;
            }
            case 810411558:  {
                if (tag.equals("layout/preference_dialog_mode_settings_large_icon_0")) {
                    return com.belretec.activity.R.layout.preference_dialog_mode_settings_large_icon;
                }
                break;
            }
            case 820462905:  {
                if (tag.equals("layout/fragment_sync_display_0")) {
                    return com.belretec.connected.R.layout.fragment_sync_display;
                }
                break;
            }
            case 959799991:  {
                if (tag.equals("layout/card_daily_activity_summary_0")) {
                    return com.belretec.connected.R.layout.card_daily_activity_summary;
                }
                break;
            }
            case 989666879:  {
                if (tag.equals("layout/list_item_time_zone_group_0")) {
                    return com.belretec.activity.R.layout.list_item_time_zone_group;
                }
                break;
            }
            // Shortness does not matter: this tag still gets an exact equals check after its hash
            // matches, and any longer or shorter text with the same hash falls through to 0.
            case 1000690610:  {
                if (tag.equals("layout/list_item_custom_0")) {
                    return com.belretec.connected.R.layout.list_item_custom;
                }
                break;
            }
            case 1041190455:  {
                if (tag.equals("layout/preference_dialog_dimension_sleep_0")) {
                    return com.belretec.activity.R.layout.preference_dialog_dimension_sleep;
                }
                break;
            }
            case 1066681286:  {
                if (tag.equals("layout/list_item_main_menu_0")) {
                    return com.belretec.activity.R.layout.list_item_main_menu;
                }
                break;
            }
            case 1106037526:  {
                if (tag.equals("layout/fragment_goal_settings_0")) {
                    return com.belretec.activity.R.layout.fragment_goal_settings;
                }
                break;
            }
            case 1107127395:  {
                if (tag.equals("layout/layout_on_board_sync_waiting_0")) {
                    return com.belretec.connected.R.layout.layout_on_board_sync_waiting;
                }
                break;
            }
            case 1117926857:  {
                if (tag.equals("layout/fragment_dialog_pairing_warning_0")) {
                    return com.belretec.activity.R.layout.fragment_dialog_pairing_warning;
                }
                break;
            }
            case 1154672347:  {
                if (tag.equals("layout/fragment_sync_settings_dialog_0")) {
                    return com.belretec.connected.R.layout.fragment_sync_settings_dialog;
                }
                break;
            }
            // Like fragment_enter_sync_instructions, this tag resolves through the connected R
            // class. These two ids are the only ones whose bindings come from
            // activity.comm.m053.databinding.
            case 1177545226:  {
                if (tag.equals("layout/nfc_sync_settings_dialog_0")) {
                    return com.belretec.connected.R.layout.nfc_sync_settings_dialog;
                }
                break;
            }
            case 1330075372:  {
                if (tag.equals("layout/layout_firmware_update_complete_0")) {
                    return com.belretec.connected.R.layout.layout_firmware_update_complete;
                }
                break;
            }
            case 1332708984:  {
                if (tag.equals("layout/list_item_sleep_event_vertical_bar_0")) {
                    return com.belretec.activity.R.layout.list_item_sleep_event_vertical_bar;
                }
                break;
            }
            case 1349083559:  {
                if (tag.equals("layout/layout_sync_display_calibrate_0")) {
                    return com.belretec.connected.R.layout.layout_sync_display_calibrate;
                }
                break;
            }
            case 1501277763:  {
                if (tag.equals("layout/fragment_sync_error_dialog_screen_0")) {
                    return com.belretec.connected.R.layout.fragment_sync_error_dialog_screen;
                }
                break;
            }
            case 1504764693:  {
                if (tag.equals("layout/layout_calibrate_intro_0")) {
                    return com.belretec.connected.R.layout.layout_calibrate_intro;
                }
                break;
            }
            case 1531042476:  {
                if (tag.equals("layout/fragment_on_board_select_watch_0")) {
                    return com.belretec.connected.R.layout.fragment_on_board_select_watch;
                }
                break;
            }
            case 1533555486:  {
                if (tag.equals("layout/fragment_watch_calibrate_0")) {
                    return com.belretec.connected.R.layout.fragment_watch_calibrate;
                }
                break;
            }
            case 1585067326:  {
                if (tag.equals("layout/list_item_sleep_details_heading_0")) {
                    return com.belretec.activity.R.layout.list_item_sleep_details_heading;
                }
                break;
            }
            case 1590229567:  {
                if (tag.equals("layout/layout_on_board_sync_processing_0")) {
                    return com.belretec.connected.R.layout.layout_on_board_sync_processing;
                }
                break;
            }
            case 1626363805:  {
                if (tag.equals("layout/fragment_sleep_session_detail_0")) {
                    return com.belretec.connected.R.layout.fragment_sleep_session_detail;
                }
                break;
            }
            // The three reset-assist tags differ only in the digit after "level_", and their
            // labels step by 961: 1734357905, 1734358866, 1734359827. This follows from
            // String.hashCode: the digit rises by one and has two characters, "_0", after it, so
            // the hash rises by 31 squared, which is 961. No wrap occurs at these values.
            case 1734357905:  {
                if (tag.equals("layout/layout_reset_assist_level_1_0")) {
                    return com.belretec.connected.R.layout.layout_reset_assist_level_1;
                }
                break;
            }
            case 1734358866:  {
                if (tag.equals("layout/layout_reset_assist_level_2_0")) {
                    return com.belretec.connected.R.layout.layout_reset_assist_level_2;
                }
                break;
            }
            case 1734359827:  {
                if (tag.equals("layout/layout_reset_assist_level_3_0")) {
                    return com.belretec.connected.R.layout.layout_reset_assist_level_3;
                }
                break;
            }
            case 1763818549:  {
                if (tag.equals("layout/fragment_on_board_m329_second_hand_select_0")) {
                    return com.belretec.connected.R.layout.fragment_on_board_m329_second_hand_select;
                }
                break;
            }
            case 1771501908:  {
                if (tag.equals("layout/fragment_about_0")) {
                    return com.belretec.connected.R.layout.fragment_about;
                }
                break;
            }
            case 1979770868:  {
                if (tag.equals("layout/list_item_workout_detail_0")) {
                    return com.belretec.activity.R.layout.list_item_workout_detail;
                }
                break;
            }
            case 1981460133:  {
                if (tag.equals("layout/fragment_get_help_0")) {
                    return com.belretec.activity.R.layout.fragment_get_help;
                }
                break;
            }
            case 1994836798:  {
                if (tag.equals("layout/fragment_on_board_upgrade_0")) {
                    return com.belretec.connected.R.layout.fragment_on_board_upgrade;
                }
                break;
            }
            case 2026032731:  {
                // The compared string keeps the "synchronizaton" spelling of the layout field it
                // returns. Correcting the spelling here alone would make the real tag fail equals
                // and return 0.
                if (tag.equals("layout/list_item_simple_synchronizaton_metadata_0")) {
                    return com.belretec.connected.R.layout.list_item_simple_synchronizaton_metadata;
                }
                break;
            }
            case 2042041950:  {
                if (tag.equals("layout/list_item_simple_activity_goals_0")) {
                    return com.belretec.connected.R.layout.list_item_simple_activity_goals;
                }
                break;
            }
            case 2047517436:  {
                if (tag.equals("layout/preference_dialog_expandable_time_zone_0")) {
                    return com.belretec.activity.R.layout.preference_dialog_expandable_time_zone;
                }
                break;
            }
            // Unlike the other list_item_simple_ tags, this one resolves through the activity R
            // class, matching the getDataBinder case for the same layout.
            case 2070847574:  {
                if (tag.equals("layout/list_item_simple_null_data_0")) {
                    return com.belretec.activity.R.layout.list_item_simple_null_data;
                }
                break;
            }
            case 2076103429:  {
                if (tag.equals("layout/fragment_on_board_enter_bed_wake_time_0")) {
                    return com.belretec.connected.R.layout.fragment_on_board_enter_bed_wake_time;
                }
                break;
            }
            case 2088921808:  {
                if (tag.equals("layout/layout_on_board_sync_searching_0")) {
                    return com.belretec.connected.R.layout.layout_on_board_sync_searching;
                }
                break;
            }
            // This is the last and highest label. A new tag needs a block of its own whose label
            // equals its String.hashCode; with any other label, the new tag is never reached and
            // returns 0.
            case 2131595118:  {
                if (tag.equals("layout/fragment_on_board_set_profile_0")) {
                    return com.belretec.connected.R.layout.fragment_on_board_set_profile;
                }
                break;
            }
        }
        // Reached when no block returned: either no label equals the hash, or the equals check
        // failed and the block broke out. Passing this 0 on to getDataBinder yields null.
        return 0;
    }

    /**
     * Looks up a property name by its integer index into InnerBrLookup.sKeys. Index 0 gives
     * "_all", index 1 gives "adoList", and the last index gives "zoneInfo". Any index outside the
     * array, including every negative one, gives null rather than an exception.
     */
    String convertBrIdToString(int localId) {
        // Both bounds are needed, because a negative index or one equal to the length would
        // otherwise throw ArrayIndexOutOfBoundsException. This read of sKeys.length is also what
        // first initialises InnerBrLookup.
        if (localId >= 0 && localId < InnerBrLookup.sKeys.length) {
            return InnerBrLookup.sKeys[localId];
        }
        return null;
    }

    /**
     * The name table sits in a nested class, so the JVM builds the array only when InnerBrLookup
     * is first initialised. That happens on the first access to sKeys from convertBrIdToString,
     * not when DataBinderMapper is loaded or constructed.
     */
    private static class InnerBrLookup {
        /**
         * Each name's position is its id, the localId that convertBrIdToString expects. Entries
         * run in ascending string order with "_all" first. Inserting a name shifts the index of
         * every name after it, so a caller holding the old numbers would get a neighbouring name.
         */
        static String[] sKeys = new String[] {
            "_all",
            "adoList",
            "appInfo",
            "binder",
            "birthdate",
            "brand",
            "brandProvider",
            "calibrationRecord",
            "cancelButtonText",
            "centerDimension",
            "checked",
            "clickHandler",
            "completeDetails",
            "completeInstructionDetails",
            "completeSubTitle",
            "completeTitle",
            "connected",
            "context",
            "contextProgress",
            "continueButtonText",
            "database",
            "dialTimes",
            "dialogIcon",
            "enableMaintenanceLongClick",
            "errorExtraInfo",
            "errorPresent",
            "featureBinder",
            "finalizingInfo",
            "finalizingTitle",
            "foreignModelName",
            "format",
            "formatter",
            "forthD",
            "fragment",
            "goals",
            "graphStartMargin",
            "groupInfo",
            "handler",
            "hasAppointment",
            "helper",
            "hint",
            "holder",
            "info",
            "isError",
            "isFemale",
            "isMetric",
            "item",
            "itemDef",
            "loaded",
            "lowerInstructions",
            "mainDialTime",
            "modelName",
            "moreInfo",
            "navItem",
            "navigator",
            "page",
            "presenter",
            "processingExplanation",
            "processingTitle",
            "progress",
            "progressMessage",
            "provider",
            "record",
            "resetInfoAvailable",
            "resetRecord",
            "reveal",
            "scales",
            "searching",
            "secondsTime",
            "selected",
            "selectedZone",
            "showSecondHand",
            "showWhy",
            "sleepAverage",
            "sleepEvent",
            "state",
            "subDialTime",
            "subTitle",
            "summary",
            "supportFlags",
            "syncMessage",
            "syncMetadata",
            "syncProgress",
            "time",
            "timeZone",
            "title",
            "upgrade",
            "user",
            "watchID",
            "watchImage",
            "watchInfo",
            "widget",
            "working",
            "workout",
            "workoutType",
            "zoneInfo"
        };
    }
}
