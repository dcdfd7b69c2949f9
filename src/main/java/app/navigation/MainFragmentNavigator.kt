/*
 * Where a screen has an older and a newer design, isDesignV2 picks the class, and the screen then
 * goes through add, replace or remove. Each of these helpers commits its transaction with commit,
 * which the fragment manager runs later on the main thread, so a screen cannot be found by its tag
 * straight after a show. The results, waiting, approved and failed screens share the
 * AUTHENTICATION tag, as does any fragment given to showAuthenticationFragment, so
 * hideAuthentication removes whichever of them is present. Language selection is shown as a dialog
 * rather than in the container.
 */
package app.navigation

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.agreement.ui.InitialAgreementFragment
import app.camera.capture2.FaceCameraPreviewFragment
import app.camera.capture2.FaceCameraPreviewFragmentV2
import app.camera.domain.mappings.FacePhotoResultFragment
import app.camera.domain.mappings.FacePhotoResultFragmentV2
import app.confirmation.mapping.ConfirmationFragment
import app.country.predefined.IdentificationInitialFragment
import app.document.camera.DocumentCameraSessionFragment
import app.document.camera.DocumentsCameraSessionDefault
import app.gallaza.photoresult.DocumentPhotoResultFragment
import app.gallaza.photoresult.DocumentPhotoResultFragmentV2
import app.gallaza.review.status.ApprovedStatusFragment
import app.gallaza.review.status.AuthenticationBasicFragment
import app.gallaza.review.status.AuthenticationResultsFragment
import app.gallaza.review.status.FailedStatusFragment
import app.gallaza.review.status.IdentificationSuccessFragment
import app.gallaza.review.status.ReviewingWaitingFragment
import app.splash.SplashFragment
import app.ui.documentselection.DocumentSelectionFragment
import app.ui.language.LanguageSelectionFragment
import app.ui.upload.UploadPhotoResultFragment
import com.gallaza.gallazaSdk.camerapermission.ui.CameraPermissionFragment
import com.gallazaSdk.R

/**
 * Adds, replaces and removes the screens of the main activity in its fragment container, each
 * under the tag the activity looks it up by. "Authentication" is the results screen and what
 * follows it. A screen that is already present is not added twice; replace drops every screen
 * below the new one.
 */
class MainFragmentNavigator(private val isDesignV2: Boolean) {

    /**
     * commit throws IllegalStateException once the activity has saved its state, so these helpers
     * must run before that; animated true fades the new screen in.
     */
    private fun add(fm: FragmentManager, fragment: Fragment, tag: String, animated: Boolean = false) {
        // A removal of this tag still pending (the screen closed and opened again in one turn, as
        // from one document side to the next) runs first, so the screen is added again
        if (fm.findFragmentByTag(tag) != null) fm.executePendingTransactions()
        // A screen still present after the flush is really showing, so this call does nothing and
        // the fragment passed in is dropped.
        if (fm.findFragmentByTag(tag) != null) return
        fm.beginTransaction().apply {
            if (animated) setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        }.add(R.id.gallaza_fragment_container, fragment, tag).commit()
    }

    /**
     * Needs no tag check: whatever holds the container is removed, so a call with a tag already
     * present swaps in a fresh instance.
     */
    private fun replace(fm: FragmentManager, fragment: Fragment, tag: String) {
        fm.beginTransaction().replace(R.id.gallaza_fragment_container, fragment, tag).commit()
    }

    /**
     * Does nothing when no fragment carries the tag.
     */
    private fun remove(fm: FragmentManager, tag: String) {
        fm.findFragmentByTag(tag)?.let { fm.beginTransaction().remove(it).commit() }
    }

    /**
     * Returns a new instance on each call: AuthenticationResultsFragment for the newer design,
     * AuthenticationBasicFragment for the older one.
     */
    private fun results(): Fragment = if (isDesignV2) AuthenticationResultsFragment() else AuthenticationBasicFragment()

    // The results screens read the ID check setting themselves.
    fun showAuthentication(fm: FragmentManager, idCheck: Boolean = false) = add(fm, results(), AUTHENTICATION)

    fun showAuthenticationWithAnimation(fm: FragmentManager, idCheck: Boolean = false) =
        add(fm, results(), AUTHENTICATION, true)

    fun hideAuthentication(fm: FragmentManager) = remove(fm, AUTHENTICATION)

    /**
     * Unlike showAuthentication, this goes through replace, so it shows the results even when an
     * AUTHENTICATION screen is already there.
     */
    fun showAuthenticationSecondary(fm: FragmentManager) = replace(fm, results(), AUTHENTICATION)

    fun showAuthenticationFragment(fm: FragmentManager, fragment: Fragment) = replace(fm, fragment, AUTHENTICATION)

    /**
     * These three screens have a single design each and go in through replace under the
     * AUTHENTICATION tag.
     */
    fun showAuthenticationNext(fm: FragmentManager) = replace(fm, ReviewingWaitingFragment(), AUTHENTICATION)

    fun openSuccessResults(fm: FragmentManager) = replace(fm, ApprovedStatusFragment(), AUTHENTICATION)

    fun openFailureResults(fm: FragmentManager) = replace(fm, FailedStatusFragment(), AUTHENTICATION)

    /**
     * Uses its own literal tag, not one of the constants below, and is added rather than replaced.
     */
    fun showSuccessResults(fm: FragmentManager) = add(fm, IdentificationSuccessFragment(), "IdentificationSuccessFragment")

    /**
     * With replace true the splash replaces the container's content; with false it is added and
     * skipped if a splash is already present.
     */
    fun showSplashScreen(fm: FragmentManager, replace: Boolean = false) =
        if (replace) replace(fm, SplashFragment(), SPLASH) else add(fm, SplashFragment(), SPLASH)

    /**
     * Both designs go under INITIAL, so either screen is found by the same tag.
     */
    fun showIdentificationInitial(fm: FragmentManager, replace: Boolean) {
        val fragment = if (isDesignV2) IdentificationInitialFragment() else InitialAgreementFragment()
        if (replace) replace(fm, fragment, INITIAL) else add(fm, fragment, INITIAL)
    }

    fun showDocumentSelection(fm: FragmentManager) = add(fm, DocumentSelectionFragment.create(), DOCUMENT_SELECTION)

    /**
     * Unlike showDocumentSelection, this shows a fresh list even when one is already under the
     * tag.
     */
    fun replaceWithDocumentSelection(fm: FragmentManager) = replace(fm, DocumentSelectionFragment.create(), DOCUMENT_SELECTION)

    fun showLanguageSelection(fm: FragmentManager) {
        // show commits the dialog's own transaction; the tag check keeps a second dialog from
        // opening while one is already added.
        if (fm.findFragmentByTag(LANGUAGE) == null) LanguageSelectionFragment().show(fm, LANGUAGE)
    }

    /**
     * Does nothing if no fragment has the tag or if that fragment is not a DialogFragment.
     */
    fun hideLanguageSelection(fm: FragmentManager) {
        (fm.findFragmentByTag(LANGUAGE) as? DialogFragment)?.dismiss()
    }

    /**
     * The permission screen's tag is a literal written in both this method and
     * hideCameraPermission; the two strings must stay equal.
     */
    fun showCameraPermission(fm: FragmentManager) = add(fm, CameraPermissionFragment(), "CameraPermissionFragment")

    fun hideCameraPermission(fm: FragmentManager) = remove(fm, "CameraPermissionFragment")

    // Going forward fades the camera in; coming back from the permission screen does not.
    fun showDocumentsCameraSession(fm: FragmentManager, forwardNavigation: Boolean?) = add(
        fm, if (isDesignV2) DocumentCameraSessionFragment() else DocumentsCameraSessionDefault(),
        DOCUMENT_CAMERA, forwardNavigation == true
    )

    fun hideDocumentsCameraSession(fm: FragmentManager) = remove(fm, DOCUMENT_CAMERA)

    fun showDocumentPhotoResult(fm: FragmentManager) =
        add(fm, if (isDesignV2) DocumentPhotoResultFragmentV2() else DocumentPhotoResultFragment(), DOCUMENT_RESULT)

    fun hideDocumentPhotoResult(fm: FragmentManager) = remove(fm, DOCUMENT_RESULT)

    fun showFaceCameraSession(fm: FragmentManager) =
        add(fm, if (isDesignV2) FaceCameraPreviewFragmentV2() else FaceCameraPreviewFragment(), FACE_CAMERA)

    fun hideFaceCameraSession(fm: FragmentManager) = remove(fm, FACE_CAMERA)

    fun showFaceResult(fm: FragmentManager) =
        add(fm, if (isDesignV2) FacePhotoResultFragmentV2() else FacePhotoResultFragment(), FACE_RESULT)

    fun hideFaceResult(fm: FragmentManager) = remove(fm, FACE_RESULT)

    fun showUploadPhoto(fm: FragmentManager) = add(fm, UploadPhotoResultFragment(), UPLOAD)

    fun hideUploadPhoto(fm: FragmentManager) = remove(fm, UPLOAD)

    fun showConfirmationFragment(fm: FragmentManager) = add(fm, ConfirmationFragment(), CONFIRMATION)

    fun hideConfirmationFragment(fm: FragmentManager) = remove(fm, CONFIRMATION)

    // The scanning screen comes from the optional doc-scanning module; without it nothing is shown.
    fun showDocumentScanning(fm: FragmentManager) {
        // Loading the class by name leaves no compile-time reference to it. newInstance calls the
        // public no-argument constructor. A class that is found but fails to construct, or that is
        // not a Fragment, throws instead of returning.
        val fragment: Fragment = try {
            Class.forName(DOCUMENT_SCANNING_CLASS).newInstance() as Fragment
        } catch (e: ClassNotFoundException) {
            return
        }
        add(fm, fragment, DOCUMENT_SCANNING)
    }

    fun hideDocumentScanning(fm: FragmentManager) = remove(fm, DOCUMENT_SCANNING)

    /**
     * The tags the screens are added and found under; renaming one breaks the match between a show
     * and its hide. DOCUMENT_SCANNING_CLASS must be the full class name that Class.forName looks
     * up.
     */
    private companion object {
        const val AUTHENTICATION = "AuthenticationFragment"
        const val SPLASH = "SplashScreenFragment"
        const val INITIAL = "IdentificationSessionInitialFragment"
        const val DOCUMENT_SELECTION = "DocumentSelectionFragment"
        const val LANGUAGE = "LanguageSelectionFragment"
        const val DOCUMENT_CAMERA = "DocumentsCameraSessionFragment"
        const val DOCUMENT_RESULT = "DOCUMENT_PHOTO_RESULT_FRAGMENT"
        const val FACE_CAMERA = "FACE_CAMERA_SESSION_FRAGMENT"
        const val FACE_RESULT = "FACE_CAMERA_RESULT_FRAGMENT"
        const val UPLOAD = "UploadPhotoResultFragment"
        const val CONFIRMATION = "ConfirmationFragment"
        const val DOCUMENT_SCANNING = "DocumentScanningFragment"
        const val DOCUMENT_SCANNING_CLASS = "com.gallaza.docscanning.DocumentScanningFragment"
    }
}
