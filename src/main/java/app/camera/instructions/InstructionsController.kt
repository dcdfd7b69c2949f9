/*
 * Drives the instruction top sheet shown over a camera session. The view model's
 * isDesignV2FlowEnabled flag picks one of two sets of layout views: a ViewPager2 with its own ids,
 * or a legacy ViewPager. A TopSheetBehavior callback passes settled and sliding sheet states to
 * InstructionStateUpdater. The host sets the shared expanded flag through setInstructionsExpanded
 * or onInstructionTypeSelected; setInstructionsExpanded also starts observing
 * InstructionViewModel, whose LiveData feeds applyInstructions, which builds the pager adapter and
 * then installs every button and page listener. The expanded flag gates the sheet callbacks, text
 * sizing and theme colors, and releaseResources detaches the callback, the tab mediator and the
 * adapters.
 */
package app.camera.instructions

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.UiThread
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallaza.gallazaSdk.instructions.ui.utils.InstructionViewSizer
import com.gallaza.gallazaSdk.instructions.ui.utils.TopSheetBehavior
import com.gallaza.idenfysdk.core.common.presentation.models.InstructionEnum
import com.gallaza.idenfysdk.core.models.InstructionModel
import com.gallaza.idenfysdk.core.utils.ui.DpToPixelConverter
import com.gallazaSdk.R
import app.identification.viewmodel.IdentificationViewModel
import app.instruction.InstructionViewModel
import app.instructions.adapter.InstructionsFragmentAdapter
import app.sdk.modules.instructions.ui.adapter.InstructionsPagerAdapter
import app.ui.animation.InstructionStateUpdater
import app.verification.instructions.PagerHolder

/**
 * cameraBackImage, backButton and footerView may be null and are only forwarded to
 * InstructionStateUpdater; backImageDefault is forwarded there as well and is also tinted by
 * applyFaceTheme when the sheet is not expanded.
 */
class InstructionsController(
    private val childFragmentManager: FragmentManager,
    val gallazaMainViewModel: IdentificationViewModel,
    private val view: View,
    private val viewLifecycleOwner: LifecycleOwner,
    private val context: Context,
    private val cameraBackImage: ImageView?,
    private val backButton: AppCompatImageButton?,
    private val footerView: View?,
    private val backImageDefault: ImageView,
    private val instructionViewModel: InstructionViewModel
) {
    /**
     * init assigns only one of the two pagers, chosen by the design flag; the other stays null,
     * and each !! on a pager below sits behind the same flag check.
     */
    private var viewPager2: ViewPager2? = null
    private var viewPager: ViewPager? = null
    /**
     * Every lateinit view is assigned in both branches of init, so these are ready before any
     * method can run.
     */
    private lateinit var expandArrow: ImageView
    /**
     * Internal so other classes in the module can reach the sheet root; topSheetBehavior is built
     * from it in init.
     */
    internal lateinit var topSheet: ConstraintLayout
    private lateinit var nextPageButton: ImageView
    private lateinit var previousPageButton: ImageView
    private lateinit var donePageButton: ImageView
    private lateinit var instructionTitle: TextView
    private lateinit var instructionText: TextView
    /**
     * Only created on the V2 path in applyInstructions; releaseResources detaches it and sets it
     * back to null.
     */
    private var tabLayoutMediator: TabLayoutMediator? = null

    /**
     * Set by setInstructionsExpanded, and forced to true by onInstructionTypeSelected for
     * PASSPORT. While it is false, the sheet callback skips all restyling and only forces V2 drags
     * back to collapsed; refreshInstructionText also does nothing, and the theme methods pick
     * their non-instruction colors.
     */
    private var expanded = false
    private var uploadPhotoView: AppCompatImageView? = null
    /**
     * A val assigned once in init; it holds null when the current layout has no view with that id,
     * and it is only forwarded to InstructionStateUpdater.
     */
    private val faceOvalView: ImageView?
    private var takePhotoIcon: AppCompatImageView? = null
    internal var bottomActionButtons: View? = null
    private val takePhotoButton: ImageView?
    private var informationTitle: TextView? = null
    internal var topSheetBehavior: TopSheetBehavior<*>? = null
    /**
     * Exactly one of the two adapters is built per applyInstructions call, matching whichever
     * pager exists; the page listeners read the page count from it.
     */
    private var instructionsAdapter: InstructionsFragmentAdapter? = null
    private var legacyAdapter: InstructionsPagerAdapter? = null
    private var backText: TextView? = null
    private var backImage: ImageView? = null
    /**
     * Sizes the title and text views against the current pager when refreshInstructionText runs.
     */
    private val instructionsHelper = InstructionViewSizer()

    /**
     * Built with no Looper, so it posts to the looper of the thread that constructs the
     * controller. It runs the 500 ms delayed expansions, and resetInstructions removes everything
     * still pending on it.
     */
    private val handler = Handler()

    /**
     * The last list given to applyInstructions. showInstructionPage indexes into it by page
     * position, and updatePageButtons returns early while it is still null.
     */
    private var instructionModels: List<InstructionModel>? = null

    /**
     * Assigned in init before it is registered on topSheetBehavior; releaseResources unregisters
     * it by passing null.
     */
    private val topSheetCallback: TopSheetBehavior.TopSheetCallback

    /**
     * The order matters: both view branches must assign topSheet before TopSheetBehavior.from
     * reads it at the end of this block.
     */
    init {
        // Initialize views from the layout
        uploadPhotoView = view.findViewById(R.id.gallaza_imageview_camera_preview_session_upload_photo)
        // findViewById returns null when the layout has no such id, which is why these views are
        // nullable.
        faceOvalView = view.findViewById(R.id.gallaza_imageview_face_camera_preview_session_oval_face)
        takePhotoIcon = view.findViewById(R.id.gallaza_imageview_camera_preview_session_take_photo_icon)
        bottomActionButtons = view.findViewById(R.id.gallaza_view_camera_preview_session_bottom_action_buttons)
        takePhotoButton = view.findViewById(R.id.gallaza_fab_camera_preview_session_take_photo)

        // The V2 ids point at a separate layout, so each lateinit view is found under a different
        // id in each branch.
        if (gallazaMainViewModel.isDesignV2FlowEnabled) {
            viewPager2 = view.findViewById(R.id.gallaza_viewpager_camera_session_instructions)
            expandArrow = view.findViewById(R.id.gallaza_imageview_camera_session_instructions_expand_button)
            topSheet = view.findViewById(R.id.gallaza_constraintlayout_camera_session_instructions_top_sheet_layout_root)
            nextPageButton = view.findViewById(R.id.gallaza_imageview_camera_session_instructions_next_page_button)
            previousPageButton = view.findViewById(R.id.gallaza_imageview_camera_session_instructions_previous_page_button)
            donePageButton = view.findViewById(R.id.gallaza_imageview_camera_session_instructions_done_button)
            instructionTitle = view.findViewById(R.id.gallaza_textview_camera_session_instructions_current_title)
            instructionText = view.findViewById(R.id.gallaza_textview_camera_session_instructions_current_title_root)
            informationTitle = view.findViewById(R.id.gallaza_textview_camera_session_instructions_information_title)
        } else {
            viewPager = view.findViewById(R.id.gallaza_view_pager_instructions)
            expandArrow = view.findViewById(R.id.gallaza_iv_instructions_expand_top_layout)
            topSheet = view.findViewById(R.id.gallaza_constraintLayout_instructions_top_sheet_root)
            nextPageButton = view.findViewById(R.id.gallaza_iv_instructions_next_page_button)
            previousPageButton = view.findViewById(R.id.gallaza_iv_instructions_previous_page_button)
            donePageButton = view.findViewById(R.id.gallaza_iv_instructions_done_button)
            instructionTitle = view.findViewById(R.id.gallaza_tv_instructions_current_instruction_title)
            instructionText = view.findViewById(R.id.gallaza_tv_instructions_current_instruction_content)
        }

        // Both callbacks use rootView and activityContext, which are getters over constructor
        // properties, so they work even though they are declared after init.
        topSheetCallback = object : TopSheetBehavior.TopSheetCallback {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // While the sheet is not expanded on the V2 path, any drag is set straight back to
                // collapsed, so the user cannot pull the sheet open.
                if (!expanded) {
                    if (gallazaMainViewModel.isDesignV2FlowEnabled) {
                        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                            if (topSheetBehavior != null) {
                                topSheetBehavior!!.setState(BottomSheetBehavior.STATE_COLLAPSED)
                            }
                        }
                    }
                }

                // The information text view's id differs per design flag, so it is looked up again
                // on every state change instead of being kept in a field.
                if (expanded) {
                    val informationTextView: TextView

                    if (gallazaMainViewModel.isDesignV2FlowEnabled) {
                        informationTextView = rootView.findViewById(R.id.gallaza_textview_camera_session_instructions_information_description)
                    } else {
                        informationTextView = rootView.findViewById(R.id.camera_session_information_text_view_with_instructions)
                    }
                    // Only the two settled states restyle the views; dragging, settling and any
                    // other state change nothing here.
                    when (newState) {
                        // The collapsed style also takes the partner's canUpload flag, which may
                        // be null when partnerInfo is null.
                        BottomSheetBehavior.STATE_COLLAPSED -> InstructionStateUpdater.setCollapsed(
                            activityContext,
                            gallazaMainViewModel.isDesignV2FlowEnabled,
                            gallazaMainViewModel.partnerInfo?.canUpload,
                            expandArrow,
                            topSheet,
                            instructionText,
                            cameraBackImage,
                            informationTextView,
                            backText,
                            backImage,
                            informationTitle,
                            takePhotoButton,
                            takePhotoIcon,
                            bottomActionButtons,
                            backButton,
                            footerView,
                            backImageDefault,
                            uploadPhotoView,
                            topSheetBehavior,
                            faceOvalView
                        )
                        BottomSheetBehavior.STATE_EXPANDED -> InstructionStateUpdater.setExpanded(
                            gallazaMainViewModel.isDesignV2FlowEnabled,
                            expandArrow,
                            topSheet,
                            instructionText,
                            cameraBackImage,
                            informationTextView,
                            backText,
                            backImage,
                            informationTitle,
                            takePhotoButton,
                            takePhotoIcon,
                            bottomActionButtons,
                            backButton,
                            footerView,
                            backImageDefault,
                            uploadPhotoView,
                            topSheetBehavior,
                            donePageButton,
                            faceOvalView
                        )
                    }
                }
            }

            // Restyles the views before the sheet settles, based on how far it has slid. It does
            // nothing unless expanded is true and isClosing is non-null.
            override fun onSlide(bottomSheet: View, slideOffset: Float, isClosing: Boolean?) {
                if (expanded) {
                    val informationTextView: TextView

                    if (gallazaMainViewModel.isDesignV2FlowEnabled) {
                        informationTextView = rootView.findViewById(R.id.gallaza_textview_camera_session_instructions_information_description)
                    } else {
                        informationTextView = rootView.findViewById(R.id.camera_session_information_text_view_with_instructions)
                    }
                    if (isClosing != null) {
                        // With isClosing true, an offset above 0.7 reapplies the expanded style;
                        // for example, 0.8 restyles and 0.5 leaves the views unchanged.
                        if (isClosing) {
                            if (slideOffset > 0.7) {
                                InstructionStateUpdater.setExpanded(
                                    gallazaMainViewModel.isDesignV2FlowEnabled,
                                    expandArrow,
                                    topSheet,
                                    instructionText,
                                    cameraBackImage,
                                    informationTextView,
                                    backText,
                                    backImage,
                                    informationTitle,
                                    takePhotoButton,
                                    takePhotoIcon,
                                    bottomActionButtons,
                                    backButton,
                                    footerView,
                                    backImageDefault,
                                    uploadPhotoView,
                                    topSheetBehavior,
                                    donePageButton,
                                    faceOvalView
                                )
                            }
                        } else {
                            // With isClosing false, an offset of 0.3 or less applies the collapsed
                            // style; for example, 0.2 restyles and 0.5 does nothing, so offsets
                            // between the two thresholds never restyle.
                            if (slideOffset <= 0.3) {
                                InstructionStateUpdater.setCollapsed(
                                    activityContext,
                                    gallazaMainViewModel.isDesignV2FlowEnabled,
                                    gallazaMainViewModel.partnerInfo?.canUpload,
                                    expandArrow,
                                    topSheet,
                                    instructionText,
                                    cameraBackImage,
                                    informationTextView,
                                    backText,
                                    backImage,
                                    informationTitle,
                                    takePhotoButton,
                                    takePhotoIcon,
                                    bottomActionButtons,
                                    backButton,
                                    footerView,
                                    backImageDefault,
                                    uploadPhotoView,
                                    topSheetBehavior,
                                    faceOvalView
                                )
                            }
                        }
                    }
                }
            }
        }

        // These are found after the callback object is built but before it is registered, so they
        // are set before any callback can run; either may stay null when the layout lacks it.
        backImage = view.findViewById(R.id.backImage_instructions)
        backText = view.findViewById(R.id.back_text_view_instructions)
        topSheetBehavior = TopSheetBehavior.from(topSheet)

        // The callback is attached only when a behavior came back from the sheet view.
        if (topSheetBehavior != null) {
            topSheetBehavior!!.setTopSheetCallback(topSheetCallback)
        }
    }

    /**
     * Loads instructions only when the current instruction is not INSTRUCTION_NOT_NEEDED.
     * Observing with viewLifecycleOwner ties delivery to the host view's lifecycle, and every
     * emitted list rebuilds the pager through applyInstructions. The !! throws if
     * instructionsLiveData is still null after loadInstructions.
     */
    private fun observeInstructions() {
        if (instructionViewModel.getCurrentInstruction() != InstructionEnum.INSTRUCTION_NOT_NEEDED) {
            instructionViewModel.loadInstructions(context)
            instructionViewModel.instructionsLiveData!!.observe(viewLifecycleOwner, Observer<List<InstructionModel>> { instructionModels -> applyInstructions(instructionModels) })
        }
    }

    /**
     * Keeps the models for showInstructionPage, then builds the adapter for whichever pager the
     * design flag chose, links the dot indicator, and installs the listeners last, because they
     * read the adapter and pager set up here.
     */
    fun applyInstructions(models: List<InstructionModel>) {
        this.instructionModels = models

        val tabLayout: TabLayout
        // The dot TabLayout has a different id in each design, and it is looked up on each call
        // instead of being stored.
        tabLayout = if (gallazaMainViewModel.isDesignV2FlowEnabled) {
            view.findViewById(R.id.gallaza_tablayout_camera_session_instructions_viewpager_dots)
        } else {
            view.findViewById(R.id.gallaza_tabLayout_instructions_viewpager_dots)
        }

        if (gallazaMainViewModel.isDesignV2FlowEnabled) {
            val lifecycle: Lifecycle = viewLifecycleOwner.lifecycle
            instructionsAdapter = InstructionsFragmentAdapter(
                childFragmentManager, lifecycle, models, instructionTitle, instructionText, models.size
            )
            // A limit of the model count plus one is larger than the number of pages; with 3
            // models the limit is 4, so no page is dropped while swiping. With an empty list the
            // limit is 1, which ViewPager2 still accepts.
            viewPager2!!.setOffscreenPageLimit(models.size + 1)
            // Converts 20 dp to pixels to space the pages apart; the legacy branch uses the same
            // gap through setPageMargin.
            viewPager2!!.setPageTransformer(MarginPageTransformer(DpToPixelConverter.dpToPx(20)))
            viewPager2!!.setAdapter(instructionsAdapter)

            // The tab configurator lambda is empty, so each tab is a plain dot with no text or
            // icon.
            tabLayoutMediator = TabLayoutMediator(
                tabLayout, viewPager2!!
            ) { tab, position -> }
            tabLayoutMediator?.attach()
        } else {
            // The legacy pager uses the activity's fragment manager, so the context must be an
            // GallazaMainActivity or this cast throws.
            val supportFragmentManager = (context as GallazaMainActivity).supportFragmentManager
            legacyAdapter = InstructionsPagerAdapter(
                supportFragmentManager, models, instructionTitle, instructionText, models.size
            )
            viewPager!!.setOffscreenPageLimit(models.size + 1)
            viewPager!!.setPageMargin(DpToPixelConverter.dpToPx(20))
            viewPager!!.setAdapter(legacyAdapter)
            // Passing true for autoRefresh keeps the dots in step if the legacy adapter's contents
            // change.
            tabLayout.setupWithViewPager(viewPager, true)
        }

        // This must run after the adapter is set, because the page-change listeners read the page
        // count from the adapter.
        setupListeners()

        // If the sheet is already in its expanded mode, it opens after 500 ms through the handler,
        // so resetInstructions can still cancel it.
        if (expanded) {
            handler.postDelayed({ topSheetBehavior!!.setState(BottomSheetBehavior.STATE_EXPANDED) }, 500)
        }
    }

    /**
     * Queues refreshInstructionText as a later message on the view's UI thread, so sizing runs
     * after the current pass instead of inside it.
     */
    @UiThread
    private fun postViewSetup() {
        view.post { refreshInstructionText() }
    }

    /**
     * Sizes the texts only in expanded mode, wrapping whichever pager exists in the matching
     * PagerHolder; it does nothing when that pager is null.
     */
    private fun refreshInstructionText() {
        if (expanded) {
            if (gallazaMainViewModel.isDesignV2FlowEnabled) {
                if (viewPager2 != null) {
                    instructionsHelper.sizeInstructionViews(
                        context, instructionText, instructionTitle, PagerHolder.Pager2Holder(
                            viewPager2!!
                        )
                    )
                }
            } else if (viewPager != null) {
                instructionsHelper.sizeInstructionViews(
                    context, instructionText, instructionTitle, PagerHolder.ViewPagerHolder(
                        viewPager!!
                    )
                )
            }
        }
    }

    /**
     * Called from both page listeners with the adapter's page count. With 3 pages, position 0
     * hides previous and shows next, while position 2 hides next and shows done. Previous uses
     * INVISIBLE so it keeps its space, while next and done use GONE and swap places. The !!
     * assumes applyInstructions has stored the models.
     */
    private fun showInstructionPage(position: Int, pageCount: Int) {
        instructionTitle.text = instructionModels!![position].instructionTitle
        instructionText.text = instructionModels!![position].instructionText

        if (position == 0) {
            previousPageButton.visibility = View.INVISIBLE
        } else {
            previousPageButton.visibility = View.VISIBLE
        }

        if (position == pageCount - 1) {
            nextPageButton.visibility = View.GONE
            donePageButton.visibility = View.VISIBLE
        } else {
            nextPageButton.visibility = View.VISIBLE
            donePageButton.visibility = View.GONE
        }
    }

    /**
     * Installs the click handlers, page listener, sheet toggles and back actions. It runs once for
     * every applyInstructions call.
     */
    private fun setupListeners() {
        // Go to next page, if it is last change icon
        nextPageButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (gallazaMainViewModel.isDesignV2FlowEnabled) {
                    if (viewPager2!!.getCurrentItem() == 0) {
                        previousPageButton.visibility = View.INVISIBLE
                    } else {
                        previousPageButton.visibility = View.VISIBLE
                    }
                    if (viewPager2!!.getCurrentItem() == instructionsAdapter!!.getItemCount() - 2) {
                        nextPageButton.visibility = View.GONE
                        donePageButton.visibility = View.VISIBLE
                    } else {
                        nextPageButton.visibility = View.VISIBLE
                        donePageButton.visibility = View.GONE
                    }
                    // wrapPageIndex(1) wraps past the end back to page 0; the smooth scroll then
                    // fires onPageSelected.
                    viewPager2!!.setCurrentItem(wrapPageIndex(1), true)
                } else {
                    if (viewPager!!.getCurrentItem() == 0) {
                        previousPageButton.visibility = View.INVISIBLE
                    } else {
                        previousPageButton.visibility = View.VISIBLE
                    }
                    if (viewPager!!.getCurrentItem() == legacyAdapter!!.count - 2) {
                        nextPageButton.visibility = View.GONE
                        donePageButton.visibility = View.VISIBLE
                    } else {
                        nextPageButton.visibility = View.VISIBLE
                        donePageButton.visibility = View.GONE
                    }
                    viewPager!!.setCurrentItem(wrapPageIndex(1), true)
                }
            }
        })

        // Moves back one page; from page 0 wrapPageIndex(-1) returns 0. Previous is then shown or
        // hidden from the current item after the move request, and next is always shown
        // afterwards.
        previousPageButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (gallazaMainViewModel.isDesignV2FlowEnabled) {
                    viewPager2!!.setCurrentItem(wrapPageIndex(-1), true)
                    if (viewPager2!!.getCurrentItem() != 0) {
                        previousPageButton.visibility = View.VISIBLE
                    } else {
                        previousPageButton.visibility = View.INVISIBLE
                    }
                } else {
                    viewPager!!.setCurrentItem(wrapPageIndex(-1), true)
                    if (viewPager!!.getCurrentItem() != 0) {
                        previousPageButton.visibility = View.VISIBLE
                    } else {
                        previousPageButton.visibility = View.INVISIBLE
                    }
                }

                nextPageButton.visibility = View.VISIBLE
            }
        })

        // Done only collapses the sheet; the page position stays where it is.
        donePageButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                topSheetBehavior!!.setState(BottomSheetBehavior.STATE_COLLAPSED)
            }
        })

        // Every selected page, whether reached by swipe or by button, goes through
        // showInstructionPage, so titles and buttons follow the pager.
        if (gallazaMainViewModel.isDesignV2FlowEnabled) {
            viewPager2!!.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    showInstructionPage(position, instructionsAdapter!!.itemCount)
                    super.onPageSelected(position)
                }
            })
        } else {
            // The legacy listener interface needs all three methods; only page selection is
            // handled.
            viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    showInstructionPage(position, legacyAdapter!!.count)
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        }
        // Toggles between the two settled states: only a sheet that is fully expanded collapses,
        // and any other state, including dragging, asks for expanded.
        expandArrow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (topSheetBehavior!!.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    topSheetBehavior!!.setState(BottomSheetBehavior.STATE_COLLAPSED)
                } else {
                    topSheetBehavior!!.setState(BottomSheetBehavior.STATE_EXPANDED)
                }
            }
        })

        // A tap anywhere on the sheet that no child view handles collapses it.
        topSheet.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                topSheetBehavior!!.setState(BottomSheetBehavior.STATE_COLLAPSED)
            }
        })

        // Both back controls hand off to the host activity's back handling; each listener is set
        // only when its view exists in the layout.
        if (backText != null) {
            backText!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    closeInstructionsActivity()
                }
            })
        }

        if (backImage != null) {
            backImage!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    closeInstructionsActivity()
                }
            })
        }
    }

    /**
     * Sets the arrows without the done button. When firstInstructionShown is true, next shows and
     * previous hides. Otherwise the current page decides: the last page hides next and shows
     * previous, page 0 shows next and hides previous, and a middle page shows both. With 3 models,
     * page 1 shows both. The last-page check comes first, so a single model on page 0 hides next
     * and shows previous.
     */
    private fun updatePageButtons(firstInstructionShown: Boolean) {
        if (instructionModels == null) return

        if (firstInstructionShown) {
            nextPageButton.visibility = View.VISIBLE
            previousPageButton.visibility = View.INVISIBLE
            return
        } else {
            val currPage: Int

            currPage = if (gallazaMainViewModel.isDesignV2FlowEnabled) {
                viewPager2!!.getCurrentItem()
            } else {
                viewPager!!.currentItem
            }

            if (currPage == instructionModels!!.size - 1) {
                nextPageButton.visibility = View.INVISIBLE
            } else if (currPage == 0) {
                nextPageButton.visibility = View.VISIBLE
                previousPageButton.visibility = View.INVISIBLE
                return
            } else {
                nextPageButton.visibility = View.VISIBLE
            }
        }

        previousPageButton.visibility = View.VISIBLE
    }

    // Moves the current page by the increment, wrapping past the end; never goes below the first page
    private fun wrapPageIndex(increment: Int): Int {
        val currPage: Int
        val adapterSize: Int
        var desiredPage: Int

        currPage = if (gallazaMainViewModel.isDesignV2FlowEnabled) {
            viewPager2!!.getCurrentItem()
        } else {
            viewPager!!.getCurrentItem()
        }

        if (gallazaMainViewModel.isDesignV2FlowEnabled) {
            // The adapter !! throws if applyInstructions has not yet set an adapter on this pager.
            adapterSize = viewPager2!!.adapter!!.itemCount
        } else {
            adapterSize = viewPager!!.adapter!!.count
        }

        desiredPage = currPage + increment

        if (desiredPage < 0) {
            return 0
        }

        desiredPage %= adapterSize
        desiredPage = Math.abs(desiredPage)

        return desiredPage
    }

    /**
     * Works only when the context is a GallazaMainActivity; any other context makes the cast throw
     * ClassCastException.
     */
    private fun closeInstructionsActivity() {
        (context as GallazaMainActivity).handleBackAction()
    }

    /** Shows the instruction sheet while the face step records. */
    fun showInstructions() {
        // Shows the sheet only; it leaves the behavior's state and the expanded flag untouched.
        topSheet.visibility = View.VISIBLE
    }

    /** Hides the instruction sheet once the picture is being taken. */
    fun hideInstructions() {
        topSheet.visibility = View.GONE
    }

    /**
     * Refreshes the arrows from the current page; it does nothing until instructions have arrived.
     */
    fun resetPageButtons() {
        updatePageButtons(false)
    }

    /**
     * Unregisters the sheet callback, detaches and clears the tab mediator, and removes the
     * adapter from whichever pager exists. Pending handler posts are not removed here;
     * resetInstructions does that.
     */
    fun releaseResources() {
        if (topSheetBehavior != null) {
            topSheetBehavior!!.setTopSheetCallback(null)
        }

        if (tabLayoutMediator != null) {
            tabLayoutMediator!!.detach()
        }
        tabLayoutMediator = null

        if (viewPager != null) {
            viewPager!!.adapter = null
        }

        if (viewPager2 != null) {
            viewPager2!!.adapter = null
        }
    }

    /**
     * When the flag is false, the expand arrow is hidden, the V2 sheet stays visible as a fixed
     * header and the legacy sheet is hidden. Each call then queues text sizing, starts observing
     * instructions and refreshes the arrows. On the first call the arrows are left unchanged
     * because the models have not arrived yet.
     */
    fun setInstructionsExpanded(k: Boolean) {
        this.expanded = k

        if (!this.expanded) {
            expandArrow.visibility = View.INVISIBLE

            if (gallazaMainViewModel.isDesignV2FlowEnabled) {
                topSheet.visibility = View.VISIBLE
            } else {
                topSheet.visibility = View.GONE
            }
        }

        postViewSetup()
        observeInstructions()
        updatePageButtons(false)
    }

    /**
     * Applies only to the legacy design; on V2 it does nothing. The expanded flag chooses between
     * the instruction color resources and the plain document color resources. The backImage !!
     * throws if the layout has no back image.
     */
    fun applyTheme(cameraSessionInformationTextView: TextView?) {
        if (!gallazaMainViewModel.isDesignV2FlowEnabled) {
            if (GallazaController.getInstance().getSettings() != null) {
                val typeface = GallazaController.getInstance().getSettings().getCustomBoldTypeFace()
                backText?.typeface = typeface
                cameraSessionInformationTextView?.typeface = typeface
            }

            if (expanded) {
                cameraSessionInformationTextView?.setTextColor(ContextCompat.getColor(context, R.color.gallazaInstructionDocumentsCameraSessionInformationTextViewColor))
            } else {
                cameraSessionInformationTextView?.setTextColor(ContextCompat.getColor(context, R.color.gallazaDocumentsCameraSessionInformationTextViewColor))
            }

            // From API 22 the arrow is tinted with DrawableCompat. Older versions mutate the
            // drawable first so the color filter does not change the shared drawable state used by
            // other views.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (expanded) {
                    DrawableCompat.setTint(backImage!!.drawable, ContextCompat.getColor(context, R.color.gallazaInstructionDocumentsCameraSessionBackArrowColor))
                } else {
                    DrawableCompat.setTint(backImage!!.drawable, ContextCompat.getColor(context, R.color.gallazaDocumentsCameraSessionBackArrowColor))
                }
            } else {
                if (expanded) {
                    backImage!!.drawable.mutate().setColorFilter(ContextCompat.getColor(context, R.color.gallazaInstructionDocumentsCameraSessionBackArrowColor), PorterDuff.Mode.SRC_IN)
                } else {
                    backImage!!.drawable.mutate().setColorFilter(ContextCompat.getColor(context, R.color.gallazaDocumentsCameraSessionBackArrowColor), PorterDuff.Mode.SRC_IN)
                }
            }

            if (expanded) {
                // Resources.getColor without a theme is used here, unlike the ContextCompat calls
                // above.
                backText?.setTextColor(context.resources.getColor(R.color.gallazaInstructionDocumentsCameraSessionBackTextViewColor))
            } else {
                backText?.setTextColor(context.resources.getColor(R.color.gallazaDocumentsCameraSessionBackTextViewColor))
            }
        }
    }

    /**
     * The bold typeface is applied only on the legacy design, but the arrow tint applies on both
     * designs. The whole typeface and tint block is skipped when backImage is null. In expanded
     * mode backImage takes the instruction color; otherwise backImageDefault takes the
     * face-session color. The back text color changes only in expanded mode.
     */
    fun applyFaceTheme(faceCameraSessionInformationTextView: TextView?) {
        if (backImage != null) {
            if (!gallazaMainViewModel.isDesignV2FlowEnabled) {
                if (GallazaController.getInstance().getSettings() != null) {
                    val boldTypeFace: Typeface? = GallazaController.getInstance().getSettings().getCustomBoldTypeFace()
                    backText?.typeface = boldTypeFace
                    faceCameraSessionInformationTextView?.typeface = boldTypeFace
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (expanded) {
                    DrawableCompat.setTint(backImage!!.drawable, ContextCompat.getColor(context, R.color.gallazaInstructionFaceCameraSessionBackArrowColor))
                } else {
                    DrawableCompat.setTint(backImageDefault.drawable, ContextCompat.getColor(context, R.color.gallazaFaceSessionCameraBackArrowColor))
                }
            } else {
                if (expanded) {
                    backImage!!.drawable.mutate().setColorFilter(ContextCompat.getColor(context, R.color.gallazaInstructionFaceCameraSessionBackArrowColor), PorterDuff.Mode.SRC_IN)
                } else {
                    backImageDefault.drawable.mutate().setColorFilter(ContextCompat.getColor(context, R.color.gallazaFaceSessionCameraBackArrowColor), PorterDuff.Mode.SRC_IN)
                }
            }
        }

        if (expanded && backText != null) {
            backText!!.setTextColor(context.resources.getColor(R.color.gallazaInstructionFaceCameraSessionBackTextViewColor))
        }
    }

    /**
     * If the sheet is not yet in expanded mode, V2 shows it with the square-cornered background
     * and no arrow, while legacy hides it. PASSPORT then switches to expanded mode, shows the
     * sheet and arrow, sets the first-page buttons and opens the sheet after 500 ms. Other
     * instruction types stop after the first step.
     */
    fun onInstructionTypeSelected(instructionEnum: InstructionEnum) {
        if (!expanded) {
            if (gallazaMainViewModel.isDesignV2FlowEnabled) {
                topSheet.visibility = View.VISIBLE
                topSheet.setBackgroundResource(R.drawable.gallaza_custom_drawable_instructions_background_without_rounded_corners)
                expandArrow.visibility = View.INVISIBLE
            } else {
                topSheet.visibility = View.GONE
            }
        }

        if (instructionEnum == InstructionEnum.PASSPORT) {
            expanded = true
            expandArrow.visibility = View.VISIBLE
            topSheet.visibility = View.VISIBLE

            if (!gallazaMainViewModel.isDesignV2FlowEnabled) {
                // On the legacy path these !! throw if the layout has no back text or back image.
                backText!!.setTextColor(context.resources.getColor(R.color.gallazaInstructionDocumentsCameraSessionBackTextViewColor))
                DrawableCompat.setTint(backImage!!.drawable, ContextCompat.getColor(context, R.color.gallazaInstructionDocumentsCameraSessionBackArrowColor))
            }

            updatePageButtons(true)
            handler.postDelayed(object : Runnable {
                override fun run() {
                    topSheetBehavior!!.setState(BottomSheetBehavior.STATE_EXPANDED)
                }
            }, 500)
        }
    }

    /**
     * Jumps both pagers back to page 0 without animation, refreshes the arrows, and removes every
     * pending handler post, including a delayed sheet expansion.
     */
    fun resetInstructions() {
        viewPager2?.setCurrentItem(0)

        viewPager?.setCurrentItem(0)

        updatePageButtons(false)

        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Uses the first-page layout: next shows and previous hides, whatever page is current, once
     * models have been loaded.
     */
    fun showNextButton() {
        updatePageButtons(true)
    }

    /**
     * The sheet callback uses this to look up the information text view.
     */
    val rootView: View
        get() {
            return view
        }

    /**
     * Passed to InstructionStateUpdater.setCollapsed from the sheet callback.
     */
    val activityContext: Context
        get() {
            return context
        }

    // The sheet tasks' name for the view model
    val mainViewModel get() = gallazaMainViewModel
}
