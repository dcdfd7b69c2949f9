/*
 * Switches the instruction top sheet between its collapsed and expanded looks by setting the sheet
 * behavior state, the arrow icon, the container background and clickability, and the visibility of
 * each view it is given. The two methods mirror each other and a caller toggles between them.
 * Nothing is stored here: the views themselves hold the state, so whichever method ran last
 * decides what is shown, and a view that only one method changes keeps that method's setting. Null
 * views are skipped, while cameraSessionTitle and backImageDefault must be passed.
 */
package app.ui.animation

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.gallaza.gallazaSdk.instructions.ui.utils.TopSheetBehavior
import com.gallazaSdk.R

object InstructionStateUpdater {
    /**
     * Shows the short summary views and the arrow pointing to expand. The container is made
     * non-clickable while collapsed.
     */
    fun setCollapsed(
        context: Context,
        showBackImage: Boolean,
        isTypingEnabled: Boolean?,
        backIcon: ImageView?,
        mainContainer : ConstraintLayout?,
        cameraSessionWarningTextView: TextView?,
        stepLogoImgView: ImageView?,
        cameraSessionTitle: TextView,
        additionalInformationTextView: TextView?,
        additionalInformationLogoImgView: ImageView?,
        additionalTextView: TextView?,
        additionalInformationImgView: ImageView?,
        arrowAppCompatImageView: AppCompatImageView?,
        bottomSheetLinearLayout: View?,
        infoBottomLinearLayout: AppCompatImageButton?,
        underLineView: View?,
        backImageDefault: ImageView,
        informationImgView: AppCompatImageView?,
        bottomSheetBehavior: TopSheetBehavior<*>?,
        documentsTypeImgView: ImageView?
    ) {
        additionalInformationTextView?.visibility = View.VISIBLE
        additionalInformationLogoImgView?.visibility = View.VISIBLE
        // The sheet behavior is set to collapsed alongside the view changes, so its state and the
        // visuals stay in step.
        bottomSheetBehavior?.setState(TopSheetBehavior.STATE_COLLAPSED)
        additionalTextView?.visibility = View.VISIBLE
        backIcon?.setImageResource(R.drawable.gallaza_ic_instructions_arrow_expand_more)

        cameraSessionTitle.visibility = View.VISIBLE
        cameraSessionTitle.setTextColor(ContextCompat.getColor(context, R.color.gallazaInstructionDocumentsCameraSessionInformationTextViewColor))

        // INVISIBLE rather than GONE keeps the warning's space in the layout, so the collapsed
        // layout does not shift.
        cameraSessionWarningTextView?.visibility = View.INVISIBLE
        infoBottomLinearLayout?.visibility = View.VISIBLE

        mainContainer?.isClickable = false
        underLineView?.visibility = View.VISIBLE
        stepLogoImgView?.visibility = View.VISIBLE
        documentsTypeImgView?.visibility = View.VISIBLE
        // The background drawable depends on whether the back image is shown: a collapsed variant
        // with the back image, rounded corners without it.
        if (showBackImage){
            mainContainer?.setBackgroundResource(R.drawable.gallaza_custom_drawable_instructions_background_collaped)
            backImageDefault.visibility = View.VISIBLE
        } else if(!showBackImage){
            mainContainer?.setBackgroundResource(R.drawable.gallaza_custom_drawable_instructions_background_rounded_corners)

        }

        // Null and false both leave informationImgView unchanged. setExpanded never hides it, so
        // once shown it stays visible across toggles.
        if (isTypingEnabled == true){
            informationImgView?.visibility = View.VISIBLE
        }
    }


    /**
     * Hides the summary views and the step logo, shows the camera session warning and makes the
     * container clickable. The arrow icon switches to its collapse form.
     */
    fun setExpanded(
        showBackImage: Boolean,
        backIcon: ImageView?,
        mainContainer: ConstraintLayout?,
        cameraSessionWarningTextView: TextView?,
        stepLogoImgView: ImageView?,
        cameraSessionTitle: TextView,
        additionalInformationTextView: TextView?,
        additionalInformationLogoImgView: ImageView?,
        additionalTextView: TextView?,
        additionalInformationImgView: ImageView?,
        arrowAppCompatImageView: AppCompatImageView?,
        bottomSheetLinearLayout: View?,
        infoBottomLinearLayout: AppCompatImageButton?,
        underLineView: View?,
        backImageDefault: ImageView,
        informationImgView: AppCompatImageView?,
        bottomSheetBehavior: TopSheetBehavior<*>?,
        documentsTypeImgView: ImageView?,
        qrCode: ImageView?
    ) {
        additionalTextView?.visibility = View.INVISIBLE
        bottomSheetBehavior?.setState(TopSheetBehavior.STATE_EXPANDED)
        backIcon?.setImageResource(R.drawable.gallaza_ic_instructions_arrow_expand_less)
        // GONE removes the title's space entirely, unlike the INVISIBLE views below that keep
        // theirs.
        cameraSessionTitle.visibility = View.GONE

        cameraSessionWarningTextView?.visibility = View.VISIBLE
        documentsTypeImgView?.visibility = View.GONE
        additionalInformationTextView?.visibility = View.GONE
        additionalInformationLogoImgView?.visibility = View.GONE
        infoBottomLinearLayout?.visibility = View.INVISIBLE

        stepLogoImgView?.visibility = View.INVISIBLE

        // Same choice of background as in setCollapsed, but the open variant is used when the back
        // image is shown.
        if (showBackImage){
            mainContainer?.setBackgroundResource(R.drawable.gallaza_custom_drawable_instructions_background_open)
            backImageDefault.visibility = View.VISIBLE
        } else if (!showBackImage){
            mainContainer?.setBackgroundResource(R.drawable.gallaza_custom_drawable_instructions_background_rounded_corners)
        }
        mainContainer?.isClickable = true
        // setCollapsed takes no qrCode, so collapsing does not make it visible again.
        qrCode?.visibility = View.INVISIBLE
        underLineView?.visibility = View.INVISIBLE
        // Runs after the VISIBLE set above, so with showBackImage true backImageDefault ends up
        // INVISIBLE once this method returns.
        if (showBackImage){
            backImageDefault.visibility = View.INVISIBLE
        }

    }
}
