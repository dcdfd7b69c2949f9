package com.gallaza.idenfysdk.core.models.documentTypeData;

import java.util.ArrayList;
import java.util.List;

/**
 * The chosen document type with its steps: those still to capture (the current one is at
 * currentStepIndex), those whose photos are uploaded, and all of the document's steps.
 */
public class DocumentTypeClass {
    private final DocumentTypeEnum documentTypeEnum;
    private List<String> stepList;
    private List<String> uploadPhotoStepList;
    private List<String> originalStepList;
    private int currentStepIndex = 0;

    public DocumentTypeClass(DocumentTypeEnum documentTypeEnum, List<String> stepList, List<String> uploadPhotoStepList) {
        this.documentTypeEnum = documentTypeEnum;
        // Kept by reference: changes the caller makes to this list change which step is current.
        this.stepList = stepList;
        this.uploadPhotoStepList = uploadPhotoStepList;
        // A copy, so later changes to stepList leave the full list of steps as it was.
        this.originalStepList = new ArrayList<>(stepList);
    }

    public DocumentTypeEnum getDocumentTypeEnum() {
        return documentTypeEnum;
    }

    public List<String> getUploadPhotoStepList() {
        return uploadPhotoStepList;
    }

    public List<String> getOriginalStepList() {
        return originalStepList;
    }

    public void setOriginalStepList(List<String> originalStepList) {
        this.originalStepList = originalStepList;
    }

    public int getCurrentStepIndex() {
        return currentStepIndex;
    }

    public void setCurrentStepIndex(int currentStepIndex) {
        // No range check; an index at or past the end makes getCurrentStep return null.
        this.currentStepIndex = currentStepIndex;
    }

    /**
     * @return the step to capture now, or null when all steps are done
     */
    public String getCurrentStep() {
        return currentStepIndex < stepList.size() ? stepList.get(currentStepIndex) : null;
    }

    public boolean isThisStepIsLast() {
        // Also true when the index is past the end or the list is empty, since 0 >= -1.
        return currentStepIndex >= stepList.size() - 1;
    }

    /**
     * @return true when the current step is a document photo, false for the face and liveness steps
     */
    public boolean shouldNavigateToDocumentsView() {
        String step = getCurrentStep();
        // A null step, meaning all steps are done, also counts as a document step here.
        return !Step.FACE.name().equals(step) && !Step.LIVENESS.name().equals(step);
    }
}
