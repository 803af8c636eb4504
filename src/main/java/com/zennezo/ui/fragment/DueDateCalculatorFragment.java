/*
 * A registration-flow screen where the user picks one of four calculation methods, and the
 * matching date panel is hosted in method_container. selectMethod builds a BaseDateDelegate for
 * the chosen method, puts its view in the container and sets the method label. It runs from
 * onViewCreated (method 1 on a fresh start, the saved method after recreation) and again when the
 * method dialog returns result 24. onSaveInstanceState saves the chosen method and date, and the
 * new panel restores them. source, flow and previousTactic come from the arguments and feed the
 * tracking context and the screen-view calls.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.zennezo.R;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.ui.DeepCalculatorActivity;
import com.zennezo.utils.CommonUtils;

import app.helpers.ConfigHelpers;
import app.dialog2.ResultCallback;
import app.dialog2.RadioMethodDialogFragment;
import app.util3.FormatUtils;
import app.consent.util.IntentActions;
import common.HashUtils;
import helpers.IntValueHelper;
import app.sync2.ProviderUtils;
import app.tracking4.ScreenSourceContext;
import app.tracking4.TrackingManager;
import app.weekpicker.BaseDateDelegate;
import app.weekpicker.DatePickerPanel;
import app.weekpicker.RadioPeriodPanel;
import app.weekpicker.SpinnerPeriodPanel;
import app.weekpicker.WeekSpinnerView;

import java.util.Calendar;

public class DueDateCalculatorFragment extends BaseFragment
        implements View.OnClickListener,
        ResultCallback,
        TabProvider {

    /**
     * Argument keys are prefixed with the class name so they cannot clash with the shared
     * IntentActions keys in the same Bundle.
     */
    public static final String ARG_IS_ALLOW_PREDICT = DueDateCalculatorFragment.class.getName() + ".IS_ALLOW_PREDICT";
    public static final String ARG_PREVIOUS_TACTIC = DueDateCalculatorFragment.class.getName() + ".SNOWPLOW_PREVIOUS_ADDITIONAL_TACTIC";
    public static final String ARG_METHOD = DueDateCalculatorFragment.class.getName() + ".METHOD";

    /**
     * One listener shared by every panel selectMethod creates, so switching the panel keeps the
     * same callback.
     */
    public final DueDateCalculationListener callback = new DueDateCalculationListener(this);

    /**
     * Null until onViewCreated calls selectMethod and replaced on each method change; onClick,
     * onSaveInstanceState and getTab all read the current one.
     */
    public BaseDateDelegate methodStrategy;
    public ViewGroup container;
    public TextView methodText;

    public CalculationTypeListener viewModel;

    /**
     * These defaults match the fallbacks in onViewCreated, so the getters give the same values
     * before and after the arguments are read.
     */
    public String source = "Initial_registration";
    public String flow = "registration";
    public String previousTactic;
    public boolean isAllowPredict;

    @NonNull
    @Override
    public final ScreenSourceContext getTrackingInfo() {
        ScreenSourceContext context = new ScreenSourceContext(getParentTrackingInfo());
        context.subSource = "initial_registration";
        // The tactic has the theme name from the dark-mode check joined on, so light and dark
        // sessions report different tactics.
        context.tactic = FormatUtils.joinNonEmptyStrings("reg_calculate_duedate",
                TrackingManager.themeName(CommonUtils.isDarkMode(requireContext())));
        context.section = "initial_registration";
        context.pageType = "reg_flow";
        context.pageId = "reg_flow_due_date_calculator";
        // Either the caller's tactic or the remote-config fallback chosen in onViewCreated.
        context.formId = previousTactic;
        context.formPage = "due_date_calculator_screen";
        return context;
    }

    @NonNull
    @Override
    public final String getSubtitle() {
        return "Due_date_calculator";
    }

    @Override
    public final void onFirstScreenView() {
        TrackingManager trackingManager = getTracker();
        trackingManager.trackScreenView(requireActivity(), this.source, getSubtitle(), null);
        // A form impression is tracked only when source is the default registration source.
        if ("Initial_registration".equals(this.source)) {
            trackingManager.trackFormImpression(this, "registration");
        }
    }

    @Override
    public final void onScreenTracked() {
        getTracker().trackScreenViewPage(this);
    }

    @NonNull
    @Override
    public final String getDescription() {
        return this.source;
    }

    @Override
    public final String getImageUrl() {
        return this.flow;
    }

    @Override
    public final String getLabel() {
        return "a29d1a2abfe249d086eb73f01d03c48c";
    }

    @Override
    public final String getLink() {
        return "native_due_date_calculator";
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.choose_method_text) {
            FragmentManager fm = getChildFragmentManager();
            String key = RadioMethodDialogFragment.METHOD_KEY;
            // The tag check keeps a second dialog from stacking on a repeated tap. The current
            // method goes to the dialog by name, the same name form HashUtils uses for saved
            // state.
            if (fm.findFragmentByTag("V7.m") == null) {
                int method = this.methodStrategy.getMethod();
                Bundle args = new Bundle(1);
                args.putString(RadioMethodDialogFragment.METHOD_KEY, HashUtils.name(method));
                RadioMethodDialogFragment df = new RadioMethodDialogFragment();
                df.setArguments(args);
                df.show(fm, "V7.m");
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {
        return inflater.inflate(R.layout.duedate_calculator_fragment, container, false);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The method is stored by name and turned back into a value with HashUtils.valueOf in
        // onViewCreated; the date is saved only once one has been chosen.
        String methodName = HashUtils.name(this.methodStrategy.getMethod());
        outState.putString(ARG_METHOD, methodName);
        Calendar date = this.methodStrategy.selectedDate;
        if (date != null) {
            outState.putLong(BaseDateDelegate.DATE_KEY, date.getTimeInMillis());
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.methodText = view.findViewById(R.id.choose_method_text);
        this.container = view.findViewById(R.id.method_container);
        this.methodText.setOnClickListener(this);
        Bundle args = requireArguments();
        // Missing or empty arguments fall back to the same defaults as the field initialisers.
        this.source = ProviderUtils.firstNonEmpty(args.getString(IntentActions.EXTRA_SOURCE), "Initial_registration");
        this.flow = ProviderUtils.firstNonEmpty(args.getString(IntentActions.EXTRA_FLOW), "registration");
        this.isAllowPredict = args.getBoolean(ARG_IS_ALLOW_PREDICT);
        this.previousTactic = args.getString(ARG_PREVIOUS_TACTIC);
        // With no tactic in the arguments, the additional tactic of the registration stage-picker
        // welcome config is used as the form id.
        if (TextUtils.isEmpty(this.previousTactic)) {
            Context context = view.getContext();
            int requestCode = DeepCalculatorActivity.LOADER_ID;
            this.previousTactic = RemoteConfigReader.getRegistrationStagePickerWelcome(context).getAdditionalTactic();
        }
        // A fresh start shows method 1; after recreation the name saved in onSaveInstanceState is
        // mapped back to its value.
        int method = savedInstanceState == null
                ? 1
                : HashUtils.valueOf(savedInstanceState.getString(ARG_METHOD));
        this.selectMethod(method, isAllowPredict);
        // Comes after selectMethod because it is the newly built panel that takes the saved date.
        this.methodStrategy.onRestoreState(savedInstanceState);
        ConfigHelpers.attachDatePickerListener(getChildFragmentManager(), "I9.d");
    }

    @Override
    public final void onResultCancelled(int requestCode, Bundle result) {
    }

    @Override
    public final void onResultReceived(int which, Bundle result) {
        // Only result 24 is the method dialog. A null result bundle falls back to method 0, and
        // otherwise the returned name is mapped back to its value.
        if (which == 24) {
            int method;
            if (result == null) {
                String key = RadioMethodDialogFragment.METHOD_KEY;
                method = 0;
            } else {
                String methodName = result.getString(RadioMethodDialogFragment.METHOD_KEY);
                method = HashUtils.valueOf(methodName);
            }
            this.selectMethod(method, isAllowPredict);
        }
    }

    public final void selectMethod(int method, boolean allow_predict) {
        // The panel is picked by the ordinal 0 to 3 of the method, and any other ordinal throws.
        // The title below is picked by the panel's getMethod value, 1 to 4.
        switch (IntValueHelper.ordinal(method)) {
            case 0:
                this.methodStrategy = new SpinnerPeriodPanel(this, this.callback);
                break;
            case 1:
                this.methodStrategy = new DatePickerPanel(this, this.callback);
                break;
            case 2:
                this.methodStrategy = new RadioPeriodPanel(this, this.callback);
                break;
            case 3:
                this.methodStrategy = new WeekSpinnerView(this, this.callback);
                break;
            default:
                throw new IllegalArgumentException("Unknown method: ".concat(HashUtils.describe(method)));
        }
        // The allow-predict flag from the arguments is set on each new panel before it builds its
        // view, so the flag survives method changes.
        this.methodStrategy.initialized = allow_predict;
        this.methodStrategy.createView(this.container);
        // Title string for the selected calculation method
        int titleRes;
        switch (this.methodStrategy.getMethod()) {
            case 1:
                titleRes = 2132017330;
                break;
            case 2:
                titleRes = 2132017328;
                break;
            case 3:
                titleRes = 2132017329;
                break;
            case 4:
                titleRes = 2132017332;
                break;
            default:
                throw null;
        }
        // The label is resolved through the panel's context.
        this.methodText.setText(this.methodStrategy.context.getString(titleRes));
    }

    @Override
    public final DateSetListener getTab(int index) {
        // Returns the current panel for any index, or null before selectMethod has run.
        return methodStrategy != null ? methodStrategy : null;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.viewModel = CommonUtils.requireCallbackHost(this, CalculationTypeListener.class);
    }

}
