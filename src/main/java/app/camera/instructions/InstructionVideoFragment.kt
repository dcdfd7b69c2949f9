/*
 * Plays one looping instruction video, chosen by a position argument, on a TextureView. Creation
 * fetches two view models scoped to the activity, and the view is inflated from one of two layouts
 * by the design-V2 flag. The fragment then registers itself as the texture's listener. When the
 * surface becomes available, it builds a MediaPlayer from the instruction list held in the view
 * model and starts it once prepared. onDestroyView releases the player unless the recording
 * preview is on, and onDestroy releases whatever is still held.
 */
package app.camera.instructions

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import app.identification.viewmodel.IdentificationViewModel
import app.instruction.InstructionViewModel

import com.gallaza.idenfysdk.core.models.InstructionModel
import com.gallazaSdk.R

import java.io.IOException
import java.util.Objects

internal class InstructionVideoFragment : Fragment(), TextureView.SurfaceTextureListener {
    /**
     * Index into the instruction list, read from the arguments in onCreateView before any surface
     * callback uses it.
     */
    private var position = 0
    private var instructionList: List<InstructionModel>? = null

    private lateinit var instructionViewModel: InstructionViewModel
    private lateinit var gallazaMainViewModel: IdentificationViewModel
    private lateinit var mPreview: TextureView

    private var mediaPlayer: MediaPlayer? = null

    /**
     * Stores the position under the "position" key that onCreateView reads back; adding it after
     * the assignment still works because the fragment holds that same Bundle object.
     */
    fun newInstance(position: Int): InstructionVideoFragment {
        val args = Bundle()
        val fragment = InstructionVideoFragment()
        fragment.arguments = args
        args.putInt("position", position)
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so that layouts inflated afterwards can use vector drawables
        // from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate(savedInstanceState)
        // Both view models come from the hosting activity, so their state is shared with that
        // activity's other fragments; this needs the fragment to be attached.
        instructionViewModel =
            ViewModelProviders.of(Objects.requireNonNull(activity)!!).get(InstructionViewModel::class.java)
        gallazaMainViewModel =
            ViewModelProviders.of(activity!!).get(IdentificationViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = if (gallazaMainViewModel.isDesignV2FlowEnabled) inflater.inflate(
            R.layout.gallaza_partial_layout_camera_session_instructions_video_view_container_v2,
            container,
            false
        )
        else {
            inflater.inflate(R.layout.gallaza_view_instructions_video_view_container, container, false)
        }

        position = arguments!!.getInt("position")
        // The view ID is picked by the same flag as the layout, so the lookup searches the tree
        // that was actually inflated.
        mPreview = if (gallazaMainViewModel.isDesignV2FlowEnabled) {
            rootView.findViewById(R.id.gallaza_textureview_camera_session_instructions_video_view_video_player)
        } else {
            rootView.findViewById(R.id.gallaza_texture_view_instructions_video_player)
        }
        // From here on, onSurfaceTextureAvailable is where playback begins.
        mPreview.surfaceTextureListener = this
        return rootView
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // Without an attached context there is no package name for the resource URI, so playback
        // is skipped.
        if (context == null) {
            return
        }
        try {
            // If the early return below happens, this player stays unprepared until onDestroyView
            // or onDestroy releases it. A player kept from an earlier surface is released first.
            mediaPlayer?.release()
            mediaPlayer = MediaPlayer()
            val instructionsLiveData = instructionViewModel.getInstructionsLiveData()
            if (instructionsLiveData == null || instructionsLiveData.value == null) {
                return
            }
            instructionList = instructionViewModel.getInstructionsLiveData()!!.value
            val videoUri: Uri = Uri.parse(
                "android.resource://" + context!!.packageName
                        + "/" + instructionList!![position].video
            )
            mediaPlayer!!.setDataSource(context!!, videoUri)
            mediaPlayer!!.setSurface(Surface(surface))
            mediaPlayer!!.isLooping = true
            // Preparation runs asynchronously; the listener set on the next line starts looping
            // playback once it completes.
            mediaPlayer!!.prepareAsync()
            mediaPlayer!!.setOnPreparedListener { mediaPlayer!!.start() }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // Returning false means the TextureView does not release the SurfaceTexture itself.
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    override fun onDestroyView() {
        super.onDestroyView()

        // The player is kept rather than released while the recording preview is on; onDestroy
        // releases it then.
        if (gallazaMainViewModel.recordingPreview.value == true) {
            return
        }

        // Nulling the field lets onDestroy and a later surface callback skip the player that was
        // already released.
        if (mediaPlayer != null) {
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Covers a player kept by onDestroyView while the recording preview was on.
        mediaPlayer?.release()
        mediaPlayer = null
    }
}
