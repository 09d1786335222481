/*
 * Builds a frame container with a row of two image buttons pinned to its bottom end, and asks the
 * host activity to enter picture-in-picture at a 16:9 ratio. The container is built with this
 * facade, so it can call handleEnterPip and handleExitPip, which only hide and show that row. The
 * companion's weak reference names the requesting facade without keeping it alive.
 */
package uts.sdk.modules.axiangAliplaye

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Rational
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import io.dcloud.uni_modules.axiangAliplaye.R
import io.dcloud.uts.console
import java.lang.ref.WeakReference

/**
 * The player's facade: shows its container with the player's controls, enters picture-in-picture,
 * and hides the controls while the player is in that mode.
 */
class AxiangAliplayeFacade(context: Context) {
    companion object {
        /** The facade that last entered picture-in-picture; only it runs the enter/exit handlers. */
        var activePipFacade: WeakReference<AxiangAliplayeFacade>? = null
    }

    var isCurrentlyInPip = false
    /**
     * Posts to the main looper, whatever thread builds the facade.
     */
    val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Must be an Activity for enterPip to work; any other context only builds the views.
     */
    private val hostContext = context
    private val controls = LinearLayout(context)

    /** The view the facade shows; its configuration changes tell it of picture-in-picture. */
    internal val view = AxiangAliplayeFacadeContainer(context, this)

    init {
        // Add order is left-to-right order in the horizontal row: play first, then full screen.
        controls.addView(control(R.drawable.bofang, "play"))
        controls.addView(control(R.drawable.quanping, "full screen"))
        // Wrap-content size with bottom-end gravity keeps the row in the corner instead of
        // stretching over the video.
        view.addView(controls, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
    }

    private fun control(drawable: Int, word: String) = ImageButton(hostContext).apply {
        setImageResource(drawable)
        // The word becomes the button's accessibility description.
        contentDescription = word
    }

    /** Makes this the active facade and asks its activity to enter picture-in-picture. */
    fun enterPip(): Boolean {
        val activity = hostContext as? Activity
        // PictureInPictureParams needs API 26, and a non-activity context has no window to shrink;
        // both return false before the active facade changes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || activity == null) {
            console.error("axiangAliplaye enterPip fail, unsupported sdk or no activity")
            return false
        }
        // Set before the request, so handlers run by the resulting mode change find this facade.
        activePipFacade = WeakReference(this)
        return try {
            // Returns the platform's answer; 16:9 fixes the window shape, e.g. 320 by 180.
            activity.enterPictureInPictureMode(PictureInPictureParams.Builder().setAspectRatio(Rational(16, 9)).build())
        } catch (e: Throwable) {
            console.error("axiangAliplaye enterPip fail, error: " + e)
            false
        }
    }

    /**
     * Only the control row hides; the container and its video stay.
     */
    fun handleEnterPip() {
        controls.visibility = View.GONE
    }

    fun handleExitPip() {
        controls.visibility = View.VISIBLE
    }
}
