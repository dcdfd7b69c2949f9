package com.gallaza.gallazaSdk.CoreSdkInitialization;

import app.callback.ResultCallback;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2;
import com.gallaza.gallazaSdk.api.liveliness.GallazaLivenessUISettings;
import com.gallaza.gallazaSdk.innersdkinitialization.GallazaInitializationMethod;
import com.gallaza.gallazaSdk.innersdkinitialization.GallazaLauncher;
import com.gallaza.idenfysdk.core.logging.LoggingHelper;

/**
 * The main entry point for controlling the gallaZa SDK integration.
 * <p>
 * In order to launch the gallaZa SDK you must configure the {@link GallazaSettings} settings and launch the SDK with
 * {@link GallazaController#startActivityForResult(Activity, int, GallazaSettings)} method
 * <p>SDK new features are avaiable through the {@link GallazaController} and you can launch the SDK with new options with
 * {@link GallazaController#initializeGallazaSDKV2WithManual(Activity, int, GallazaSettingsV2)}
 */
public class GallazaController {

    /**
     * Key of the authentication result in the callback from the gallaZa SDK. It can be used in two ways:
     * <p>
     * when using {@link BroadcastReceiver} - intent.getStringExtra({@link #ON_AUTHENTICATION_RESULT})
     * when using {@link android.content.Intent} -  data.getStringExtra({@link #ON_AUTHENTICATION_RESULT}).
     */
    public static final String ON_AUTHENTICATION_RESULT = "ON_AUTHENTICATION_RESULT";
    /**
     * Key of the callback from the gallaZa SDK that is sent when the user exits the session. Used when intercepting the
     * callback and checking data with intent.getStringExtra({@link #ON_USER_EXIT}).
     */
    public static final String ON_USER_EXIT = "ON_USER_EXIT";
    /**
     * Key of the callback from the gallaZa SDK that is sent when an error occurs. Used when intercepting the callback and
     * checking data with intent.getStringExtra({@link #ON_ERROR}).
     */
    public static final String ON_ERROR = "ON_ERROR";
    /**
     * Key of the callback from the gallaZa SDK that contains the identification result.
     */
    public static final String GALLAZA_IDENTIFICATION_RESULT = "GALLAZA_IDENTIFICATION_RESULT";
    /**
     * The request code the user passes to {@link Activity#startActivityForResult} to launch the gallaZa SDK
     */
    public static int GALLAZA_REQUEST_CODE = 14582;
    /**
     * Result code. Used for distinguishing results when intercepting the callback of the result in {@link android.content.Intent}. If
     * the result code == AUTHENTICATION_RESULT_CODE, data  will be retrieved using data.getStringExtra(ON_AUTHENTICATION_RESULT).
     */
    public static int AUTHENTICATION_RESULT_CODE = 14579;
    /**
     * Result code. Used for distinguishing results when intercepting the callback of the result in {@link android.content.Intent}. If
     * the result code == USER_EXIT_CODE , data  will be retrieved using data.getStringExtra(ON_USER_EXIT).
     */
    public static int USER_EXIT_CODE = 14580;
    /**
     * Result code. Used for distinguishing results when intercepting the callback of the result in {@link android.content.Intent}. If
     * the result code == ERROR_CODE , data  will be retrieved using data.getStringExtra(ON_ERROR).
     */
    public static int ERROR_CODE = 14581;
    /**
     * Result code. Used for distinguishing results when intercepting the callback of the result in {@link android.content.Intent}. If
     * the result code == GALLAZA_IDENTIFICATION_RESULT_CODE , data  will be retrieved using
     * data.getParcelableExtra(GALLAZA_IDENTIFICATION_RESULT).
     */
    public static int GALLAZA_IDENTIFICATION_RESULT_CODE = 14583;

    /**
     * Lazily created by getInstance() and kept for the life of the process, so settings set here
     * persist between launches.
     */
    private static GallazaController instance;
    /**
     * Replaced wholesale by setSettings() or startActivityForResult(), so references obtained
     * earlier from getSettings() may no longer be the ones the SDK uses.
     */
    private GallazaSettings settings = new GallazaSettings();
    @Nullable
    private ResultCallback loggingHandler;


    /**
     * Private so that getInstance() is the only way to obtain a controller.
     */
    private GallazaController() {
    }

    /**
     * @return the shared {@link GallazaController} instance.
     */
    public static synchronized GallazaController getInstance() {
        // The method is synchronized, so concurrent first calls cannot create two controllers.
        if (instance == null) {
            instance = new GallazaController();
        }
        return instance;
    }

    /**
     * Copies the V2 settings into the current legacy settings object instead of replacing it, so
     * fields not touched here keep their earlier values. The V2 UI settings must be non-null
     * because their nested getters are dereferenced without checks.
     */
    private void applySettings(@NonNull GallazaSettingsV2 settings) {
        this.settings.setToken(settings.getAuthToken());
        this.settings.setCustomLocale(settings.getSelectedLocale());
        this.settings.uiSettingsV2 = settings.getGallazaUISettingsV2();
        // Marks the session as configured from V2 settings. Nothing in this class ever resets it
        // to false on the same settings object.
        this.settings.setDesignV2FlowEnabled(true);

        // Map the V2 UI settings onto the legacy UI settings.
        this.settings.getGallazaUISettings().getGallazaIdentificationResultsUISettings().setAdditionalUploadingInformationVisible(
                settings.getGallazaUISettingsV2().getGallazaIdentificationResultsUISettingsV2().isAdditionalUploadingInformationVisible());

        // A null value is passed through, and it leaves the legacy instruction flag unset instead
        // of true or false.
        this.settings.getGallazaUISettings().setAreInstructionsNeeded(settings.getGallazaUISettingsV2().getAreInstructionsNeeded());
        this.settings.getGallazaUISettings().setGallazaLivenessSettings(settings.getGallazaUISettingsV2().getGallazaLivenessSettings());
        this.settings.sdkLogging = settings.getGallazaSDKLoggingEnum();
        this.settings.setIssuingCountrySkippedEnum(settings.getIssuingCountrySkippedEnum());

        // Only a non-null V2 liveness UI object overwrites the legacy one, so an earlier value
        // survives when none is given.
        GallazaLivenessUISettings livenessUISettingsV2 = settings.getGallazaUISettingsV2().getGallazaLivenessUISettingsV2();
        if (livenessUISettingsV2 != null) {
            this.settings.getGallazaUISettings().setGallazaLivenessUISettings(livenessUISettingsV2);
        }
    }

    /**
     * Retrieves the current configuration. Can be set with {@link GallazaController#setSettings(GallazaSettings)}.
     *
     * @return the settings used for the gallaZa SDK configuration.
     */
    public GallazaSettings getSettings() {
        return settings;
    }

    /**
     * Sets the configuration. Settings can be retrieved with {@link GallazaController#getSettings()}.
     *
     * @param settings the settings used for the gallaZa SDK configuration
     */
    public void setSettings(@NonNull GallazaSettings settings) {
        this.settings = settings;
    }

    /**
     * Used for accessing the gallaZa logging feature.
     *
     * @return the {@link ResultCallback} used for logging, or null if none is set
     */
    @Nullable
    public ResultCallback getGallazaLoggingHandler() {
        return loggingHandler;
    }

    /**
     * Launches the gallaZa SDK using {@link Activity#startActivityForResult}. Results can be retrieved in the calling
     * {@link Activity} with the keys {@link #ON_AUTHENTICATION_RESULT}, {@link #ON_ERROR}, {@link #ON_USER_EXIT} and
     * {@link #GALLAZA_IDENTIFICATION_RESULT}, distinguished by the result codes of this class.
     *
     * @param activity                the activity to start the session for results with (used for
     *                                {@link Activity#startActivityForResult})
     * @param activityForResultNumber the finish activity result number (used for {@link Activity#startActivityForResult})
     * @param settings                the {@link GallazaSettings} used for controlling all features and gallaZa configuration.
     * @throws IllegalStateException when settings is null
     */
    public void startActivityForResult(Activity activity, int activityForResultNumber, GallazaSettings settings) {
        // Only a null settings argument throws. Any non-null object replaces the stored settings
        // even if it was never built.
        if (settings != null) {
            LoggingHelper.INSTANCE.logSDKCallbacks("onInitEvent");
            this.settings = settings;
            // The method has to be set before launching, because writeToParcel dereferences it and
            // throws when it is null.
            this.settings.setGallazaInitializationMethod(GallazaInitializationMethod.REGULAR);
            GallazaLauncher.startGallaza(activity, activityForResultNumber);
        } else throw new IllegalStateException("call GallazaContoller.getInstance().initialize(...) first");
    }

    /**
     * Old implementation of new {@link GallazaController#initializeGallazaSDKV2WithManual}
     *
     * @param activity                the activity to start the session for results with (used for
     *                                {@link Activity#startActivityForResult})
     * @param activityForResultNumber the finish activity result number (used for {@link Activity#startActivityForResult})
     * @param settings                the {@link GallazaSettingsV2} used for controlling all features and gallaZa configuration.
     */
    @Deprecated()
    public void startActivityForResultV2(@NonNull Activity activity, int activityForResultNumber, @NonNull GallazaSettingsV2 settings) {
        // Same flow as initializeGallazaSDKV2WithManual except for the REGULAR initialization
        // method.
        applySettings(settings);
        this.settings.setGallazaInitializationMethod(GallazaInitializationMethod.REGULAR);
        GallazaLauncher.startGallaza(activity, activityForResultNumber);
    }

    /**
     * Initialize gallaZa SDK and wait for results
     *
     * @param activity                the activity to start the session for results with (used for
     *                                {@link Activity#startActivityForResult}
     * @param activityForResultNumber the finish activity result number (used for {@link Activity#startActivityForResult})
     * @param settings                the {@link GallazaSettingsV2} used for controlling all features and gallaZa configuration.
     */
    public void initializeGallazaSDKV2WithManual(@NonNull Activity activity, int activityForResultNumber, @NonNull GallazaSettingsV2 settings) {
        // The settings are applied before the launch so that the launched session reads the
        // updated singleton state.
        applySettings(settings);
        // WITH_MANUAL_RESULTS is what distinguishes this entry point from the deprecated V2
        // launcher.
        this.settings.setGallazaInitializationMethod(GallazaInitializationMethod.WITH_MANUAL_RESULTS);
        GallazaLauncher.startGallaza(activity, activityForResultNumber);
    }

}
