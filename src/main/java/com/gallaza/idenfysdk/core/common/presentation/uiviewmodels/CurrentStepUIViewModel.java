/*
 * Holds every value that the camera, photo result and upload screens need for the current step,
 * fixed at construction. The constructor stores what it is given and each getter returns it, with
 * no argument checked, so nulls reach the screens as they are. The three V2 titles are sealed
 * types that tell a defined step's string resource apart from an undefined step's own text.
 */
package com.gallaza.idenfysdk.core.common.presentation.uiviewmodels;

import com.gallaza.idenfysdk.core.common.presentation.models.InstructionEnum;

import kotlin.Pair;

/**
 * Everything that the camera, photo result and upload screens show for the current step.
 */
public class CurrentStepUIViewModel {
    private final Pair<Integer, String> overlayTitle;
    /**
     * The array is returned as is, not copied, so a caller that changes it changes what every
     * other reader sees.
     */
    private final int[] sessionInformationTitle;
    private final int resultsInformationTitle;
    private final float documentCameraFrameRatio;
    private final InstructionEnum instructionEnum;
    private final String step;
    /**
     * The camera and results titles share one type. The upload title has its own type, which
     * carries no description placeholder.
     */
    private final IdentificationStepTextViewModel cameraSessionTitleV2;
    private final IdentificationStepTextViewModel resultsSessionTitleV2;
    private final IdentificationStepUploadTextViewModel uploadSessionTitleV2;
    private final PhotoResultDetailsCardTitlesViewModel photoResultDetailsCardTitles;

    /**
     * The camera and results title parameters share a type, so swapping them still compiles.
     */
    public CurrentStepUIViewModel(Pair<Integer, String> overlayTitle, int[] sessionInformationTitle, int resultsInformationTitle,
                                  float documentCameraFrameRatio, InstructionEnum instructionEnum, String step,
                                  IdentificationStepTextViewModel cameraSessionTitleV2,
                                  IdentificationStepTextViewModel resultsSessionTitleV2,
                                  IdentificationStepUploadTextViewModel uploadSessionTitleV2,
                                  PhotoResultDetailsCardTitlesViewModel photoResultDetailsCardTitles) {
        this.overlayTitle = overlayTitle;
        this.sessionInformationTitle = sessionInformationTitle;
        this.resultsInformationTitle = resultsInformationTitle;
        this.documentCameraFrameRatio = documentCameraFrameRatio;
        this.instructionEnum = instructionEnum;
        this.step = step;
        this.cameraSessionTitleV2 = cameraSessionTitleV2;
        this.resultsSessionTitleV2 = resultsSessionTitleV2;
        this.uploadSessionTitleV2 = uploadSessionTitleV2;
        this.photoResultDetailsCardTitles = photoResultDetailsCardTitles;
    }

    /**
     * This is Kotlin's Pair, so Java callers read its parts with getFirst and getSecond.
     */
    public Pair<Integer, String> getOverlayTitle() {
        return overlayTitle;
    }

    public int[] getSessionInformationTitle() {
        return sessionInformationTitle;
    }

    public int getResultsInformationTitle() {
        return resultsInformationTitle;
    }

    public float getDocumentCameraFrameRatio() {
        return documentCameraFrameRatio;
    }

    public InstructionEnum getInstructionEnum() {
        return instructionEnum;
    }

    public String getStep() {
        return step;
    }

    public IdentificationStepTextViewModel getCameraSessionTitleV2() {
        return cameraSessionTitleV2;
    }

    public IdentificationStepTextViewModel getResultsSessionTitleV2() {
        return resultsSessionTitleV2;
    }

    public IdentificationStepUploadTextViewModel getUploadSessionTitleV2() {
        return uploadSessionTitleV2;
    }

    public PhotoResultDetailsCardTitlesViewModel getPhotoResultDetailsCardTitles() {
        return photoResultDetailsCardTitles;
    }
}
