/*
 * Exposes the public SDK settings and the internal settings through separate getters.
 */
package app.data.onboarding;

import com.gallaza.idenfysdk.core.internal.settings.GallazaInternalSettings;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for managing and accessing SDK settings.
 */
public interface SettingsProvider {
    @NotNull
    com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings getSdkSettings();

    @NotNull
    GallazaInternalSettings getInternalSettings();

    /**
     * Takes both settings objects together, so a caller cannot apply one kind without also passing
     * the other.
     */
    void applySettings(@NotNull com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings sdkSettings, @NotNull GallazaInternalSettings internalSettings);
}
