/*
 * Builds the ordered lists of instruction items shown before capturing a document side or a face.
 * Each function takes a Context and resolves every title and text string through it at call time.
 * It pairs those strings with a raw resource id in an InstructionModel. Nothing is cached, so each
 * call returns a fresh list in the locale and configuration of the Context passed in. Callers pick
 * the function for the document type and side, and an item's position in the returned list is its
 * display order. The face list is the only one whose length depends on an argument.
 */
package app.verification.instructions

import android.content.Context
import com.gallaza.idenfysdk.core.models.InstructionModel
import com.gallazaSdk.R

/**
 * Stateless singleton: the functions share no fields, so they can be called in any order and from
 * any caller that holds a Context.
 */
object InstructionCatalog {

  /**
   * Passport: five items in the order correct, mrz, fit frames, finger cover, light reflection; it
   * is the only list that has both an mrz item and a light reflection item.
   */
  fun passportInstructions(context: Context): List<InstructionModel> {
    // Every InstructionModel here takes the raw resource id first, then the title string, then the
    // text string; Context.getString throws Resources.NotFoundException if a string id is absent
    // from the current resources.
    val correct = InstructionModel(
        R.raw.gallaza_instructions_passport_correct,
        context.getString(R.string.gallaza_instructions_passport_correct_title),
        context.getString(R.string.gallaza_instructions_passport_correct_text)
    )
    // The mrz item sits second, between the correct example and fit frames, and the same position
    // is used on the ID card back.
    val mrz = InstructionModel(
        R.raw.gallaza_instructions_passport_mrz,
        context.getString(R.string.gallaza_instructions_passport_mrz_title),
        context.getString(R.string.gallaza_instructions_passport_mrz_text)
    )
    val fitFrames = InstructionModel(
        R.raw.gallaza_instructions_passport_fit_frames,
        context.getString(R.string.gallaza_instructions_passport_fits_frame_title),
        context.getString(R.string.gallaza_instructions_passport_fits_frame_text)
    )
    val fingerCover = InstructionModel(
        R.raw.gallaza_instructions_passport_finger_cover,
        context.getString(R.string.gallaza_instructions_passport_finger_title),
        context.getString(R.string.gallaza_instructions_passport_finger_text)
    )
    val lightReflection = InstructionModel(
        R.raw.gallaza_instructions_passport_light_reflection,
        context.getString(R.string.gallaza_instructions_passport_reflection_title),
        context.getString(R.string.gallaza_instructions_passport_reflection_text)
    )

    // listOf returns a read-only list, so a caller that needs to reorder or add items must copy it
    // first.
    return listOf(correct, mrz, fitFrames, fingerCover, lightReflection)
  }

  /**
   * ID card front: four items with no mrz item, ending with light reflection.
   */
  fun idCardFrontInstructions(context: Context): List<InstructionModel> {
    val correct = InstructionModel(
        R.raw.gallaza_instructions_id_card_front_correct,
        context.getString(R.string.gallaza_instructions_id_front_correct_title),
        context.getString(R.string.gallaza_instructions_id_front_correct_text)
    )
    val fitFrames = InstructionModel(
        R.raw.gallaza_instructions_id_card_front_fit_frames,
        context.getString(R.string.gallaza_instructions_id_front_fit_frame_title),
        context.getString(R.string.gallaza_instructions_id_front_fit_frame_text)
    )
    val fingerCover = InstructionModel(
        R.raw.gallaza_instructions_id_card_front_finger_cover,
        context.getString(R.string.gallaza_instructions_id_front_finger_title),
        context.getString(R.string.gallaza_instructions_id_front_finger_text)
    )
    val lightReflection = InstructionModel(
        R.raw.gallaza_instructions_id_card_front_light_reflection,
        context.getString(R.string.gallaza_instructions_id_front_reflection_title),
        context.getString(R.string.gallaza_instructions_id_front_reflection_text)
    )

    // The order correct, fit frames, finger cover, light reflection is shared by the driving
    // license front and the residence permit front, so all three screens stay in step if one is
    // changed alongside the others.
    return listOf(correct, fitFrames, fingerCover, lightReflection)
  }

  /**
   * ID card back: four items with mrz second and no light reflection item, unlike the front side.
   */
  fun idCardBackInstructions(context: Context): List<InstructionModel> {
    val correct = InstructionModel(
        R.raw.gallaza_instructions_id_card_back_correct,
        context.getString(R.string.gallaza_instructions_id_back_correct_title),
        context.getString(R.string.gallaza_instructions_id_back_correct_text)
    )
    val mrz = InstructionModel(
        R.raw.gallaza_instructions_id_card_back_mrz,
        context.getString(R.string.gallaza_instructions_id_back_mrz_title),
        context.getString(R.string.gallaza_instructions_id_back_mrz_text)
    )
    val fitFrames = InstructionModel(
        R.raw.gallaza_instructions_id_card_back_fit_frames,
        context.getString(R.string.gallaza_instructions_id_back_fit_frame_title),
        context.getString(R.string.gallaza_instructions_id_back_fit_frame_text)
    )
    val fingerCover = InstructionModel(
        R.raw.gallaza_instructions_id_card_back_finger_cover,
        context.getString(R.string.gallaza_instructions_id_back_finger_title),
        context.getString(R.string.gallaza_instructions_id_back_finger_text)
    )

    // Order is correct, mrz, fit frames, finger cover; residencePermitBackInstructions returns the
    // same order.
    return listOf(correct, mrz, fitFrames, fingerCover)
  }

  /**
   * Driving license front mirrors idCardFrontInstructions in count and order, using its own raw
   * resources and strings; this object has no back-side function for driving licenses.
   */
  fun drivingLicenseFrontInstructions(context: Context): List<InstructionModel> {
    val correct = InstructionModel(
        R.raw.gallaza_instructions_driving_license_front_correct,
        context.getString(R.string.gallaza_instructions_driver_license_front_correct_title),
        context.getString(R.string.gallaza_instructions_driver_license_front_correct_text)
    )
    val fitFrames = InstructionModel(
        R.raw.gallaza_instructions_driving_license_front_fit_frames,
        context.getString(R.string.gallaza_instructions_driver_license_front_fit_frame_title),
        context.getString(R.string.gallaza_instructions_driver_license_front_fit_frame_text)
    )
    val fingerCover = InstructionModel(
        R.raw.gallaza_instructions_driving_license_front_finger_cover,
        context.getString(R.string.gallaza_instructions_driver_license_front_finger_title),
        context.getString(R.string.gallaza_instructions_driver_license_front_finger_text)
    )
    val lightReflection = InstructionModel(
        R.raw.gallaza_instructions_driving_license_front_light_reflection,
        context.getString(R.string.gallaza_instructions_driver_license_front_reflection_title),
        context.getString(R.string.gallaza_instructions_driver_license_front_reflection_text)
    )

    return listOf(correct, fitFrames, fingerCover, lightReflection)
  }

  /**
   * Residence permit front: same four-item layout as the ID card front, with its own raw resources
   * and strings.
   */
  fun residencePermitFrontInstructions(context: Context): List<InstructionModel> {
    val correct = InstructionModel(
        R.raw.gallaza_instructions_residence_permit_front_correct,
        context.getString(R.string.gallaza_instructions_residence_permit_front_correct_title),
        context.getString(R.string.gallaza_instructions_residence_permit_front_correct_text)
    )
    val fitFrames = InstructionModel(
        R.raw.gallaza_instructions_residence_permit_front_fit_frames,
        context.getString(R.string.gallaza_instructions_residence_permit_front_fit_frame_title),
        context.getString(R.string.gallaza_instructions_residence_permit_front_fit_frame_text)
    )
    val fingerCover = InstructionModel(
        R.raw.gallaza_instructions_residence_permit_front_finger_cover,
        context.getString(R.string.gallaza_instructions_residence_permit_front_finger_title),
        context.getString(R.string.gallaza_instructions_residence_permit_front_finger_text)
    )
    val lightReflection = InstructionModel(
        R.raw.gallaza_instructions_residence_permit_front_light_reflection,
        context.getString(R.string.gallaza_instructions_residence_permit_front_reflection_title),
        context.getString(R.string.gallaza_instructions_residence_permit_front_reflection_text)
    )

    return listOf(correct, fitFrames, fingerCover, lightReflection)
  }

  /**
   * Residence permit back keeps the ID card back order and raw resources but shows
   * residence-permit titles and texts, so replacing one of those ID card back raw resources
   * changes both screens.
   */
  fun residencePermitBackInstructions(context: Context): List<InstructionModel> {
    val correct = InstructionModel(
        R.raw.gallaza_instructions_id_card_back_correct, // back same as for normal id card
        context.getString(R.string.gallaza_instructions_residence_permit_back_correct_title),
        context.getString(R.string.gallaza_instructions_residence_permit_back_correct_text)
    )
    val mrz = InstructionModel(
        R.raw.gallaza_instructions_id_card_back_mrz, // back same as for normal id card
        context.getString(R.string.gallaza_instructions_residence_permit_back_mrz_title),
        context.getString(R.string.gallaza_instructions_residence_permit_back_mrz_text)
    )
    val fitFrames = InstructionModel(
        R.raw.gallaza_instructions_id_card_back_fit_frames, // back same as for normal id card
        context.getString(R.string.gallaza_instructions_residence_permit_back_fit_frame_title),
        context.getString(R.string.gallaza_instructions_residence_permit_back_fit_frame_text)
    )
    val fingerCover = InstructionModel(
        R.raw.gallaza_instructions_id_card_back_finger_cover, // back same as for normal id card
        context.getString(R.string.gallaza_instructions_residence_permit_back_finger_title),
        context.getString(R.string.gallaza_instructions_residence_permit_back_finger_text)
    )

    return listOf(correct, mrz, fitFrames, fingerCover)
  }

  /**
   * Other documents front: four items and no separate correct item; the list opens with the value
   * held in mrz and ends with light reflection.
   */
  fun otherDocumentsFrontInstructions(context: Context): List<InstructionModel> {
    val mrz = InstructionModel(
        R.raw.gallaza_instructions_other_documents_front_correct,
        context.getString(R.string.gallaza_instructions_other_front_mrz_title),
        context.getString(R.string.gallaza_instructions_other_front_mrz_text)
    )
    val fitFrames = InstructionModel(
        R.raw.gallaza_instructions_other_documents_front_fit_frames,
        context.getString(R.string.gallaza_instructions_other_front_fit_frame_title),
        context.getString(R.string.gallaza_instructions_other_front_fit_frame_text)
    )
    val fingerCover = InstructionModel(
        R.raw.gallaza_instructions_other_documents_front_finger_cover,
        context.getString(R.string.gallaza_instructions_other_front_finger_title),
        context.getString(R.string.gallaza_instructions_other_front_finger_text)
    )
    val lightReflection = InstructionModel(
        R.raw.gallaza_instructions_other_documents_front_light_reflection,
        context.getString(R.string.gallaza_instructions_other_front_reflection_title),
        context.getString(R.string.gallaza_instructions_other_front_reflection_text)
    )

    return listOf(mrz, fitFrames, fingerCover, lightReflection)
  }

  /**
   * Other documents back: the shortest list, with only fit frames followed by finger cover and no
   * correct, mrz or reflection item.
   */
  fun otherDocumentsBackInstructions(context: Context): List<InstructionModel> {
    val fitFrames = InstructionModel(
        R.raw.gallaza_instructions_other_documents_back_fit_frames,
        context.getString(R.string.gallaza_instructions_other_back_fit_frame_title),
        context.getString(R.string.gallaza_instructions_other_back_fit_frame_text)
    )
    val fingerCover = InstructionModel(
        R.raw.gallaza_instructions_other_documents_back_finger_cover,
        context.getString(R.string.gallaza_instructions_other_back_finger_title),
        context.getString(R.string.gallaza_instructions_other_back_finger_text)
    )

    return listOf(fitFrames, fingerCover)
  }

  /**
   * Face capture has three fixed items, and a zoom item is appended last only when includeZoom is
   * true. For example, false yields fit frames, one face, shadow, while true yields those three
   * followed by zoom.
   */
  fun faceInstructions(context: Context, includeZoom: Boolean): List<InstructionModel> {
    // A mutable list lets the optional zoom item be appended conditionally; it is returned as
    // List, so callers see only the read-only interface.
    val result = mutableListOf<InstructionModel>()

    result.add(
        InstructionModel(
          R.raw.gallaza_instructions_face_fit_frames,
          context.getString(R.string.gallaza_instructions_face_fit_frame_title),
          context.getString(R.string.gallaza_instructions_face_fit_frame_text)
        )
    )
    result.add(
        InstructionModel(
            R.raw.gallaza_instructions_face_only_one_visible,
            context.getString(R.string.gallaza_instructions_face_one_face_title),
            context.getString(R.string.gallaza_instructions_face_one_face_text)
        )
    )
    result.add(
        InstructionModel(
            R.raw.gallaza_instructions_face_covered_shadow,
            context.getString(R.string.gallaza_instructions_face_shadow_title),
            context.getString(R.string.gallaza_instructions_face_shadow_text)
        )
    )
    // The zoom block comes after all fixed items, so a new fixed item must be added above it to
    // keep zoom last.
    if (includeZoom) {
      result.add(
          InstructionModel(
              R.raw.gallaza_instructions_face_zoom,
              context.getString(R.string.gallaza_instructions_face_zoom_title),
              context.getString(R.string.gallaza_instructions_face_zoom_text)
          )
      )
    }

    // Returns three or four items depending on includeZoom.
    return result
  }

}
