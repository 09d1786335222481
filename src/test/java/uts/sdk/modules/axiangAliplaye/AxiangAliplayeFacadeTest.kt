/*
 * Checks how AxiangAliplayeFacade reacts to picture-in-picture transitions. enterPip makes a
 * facade the active one, and every facade updates its isCurrentlyInPip flag when a configuration
 * change reaches its view. Only the active facade posts a runnable to its uiHandler, and that
 * runnable hides or shows its controls. Tests drive each transition by sending the current
 * configuration down the view tree, then run the main looper so posted runnables execute.
 */
package uts.sdk.modules.axiangAliplaye

import android.app.Activity
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AxiangAliplayeFacadeTest {
    private lateinit var activity: Activity

    @Before
    fun host() {
        // activePipFacade is static, so it is cleared before each test to keep an earlier test's
        // facade from being the active one.
        AxiangAliplayeFacade.activePipFacade = null
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** The play control, found by its word (a hidden view is found no more). */
    private fun play(facade: AxiangAliplayeFacade): View {
        val found = ArrayList<View>()
        facade.view.findViewsWithText(found, "play", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        // single() fails on no match or on several, so each call expects exactly one play control
        // in the facade.
        return found.single()
    }

    /** What Android does after the mode changes: the new configuration goes down the view tree. */
    private fun configurationChanges() =
        activity.window.decorView.dispatchConfigurationChanged(Configuration(activity.resources.configuration))

    private val mainLooper get() = shadowOf(Looper.getMainLooper())

    /** A runnable waits on the facade's own handler (posts are messages of what 0). */
    private fun AxiangAliplayeFacade.posted() = uiHandler.hasMessages(0)

    @Test
    fun enteringPipHidesTheControlsOnTheUiHandlerAndLeavingShowsThem() {
        val facade = AxiangAliplayeFacade(activity)
        activity.setContentView(facade.view)
        val play = play(facade)

        assertTrue(facade.enterPip())
        // The facade is held as a reference read with get(), and here it still points at this
        // facade.
        assertSame(facade, AxiangAliplayeFacade.activePipFacade?.get())
        configurationChanges()
        assertTrue(facade.isCurrentlyInPip)
        assertTrue(play.isShown && facade.posted()) // posted on its uiHandler, not run in the callback
        mainLooper.idle()
        // Running the looper executes the posted runnable, which hides the controls.
        assertFalse(play.isShown)

        configurationChanges() // a change that is no transition (a rotation) posts nothing
        assertFalse(facade.posted())

        activity.moveTaskToBack(true) // the window dismissed: Robolectric leaves the mode here
        configurationChanges()
        mainLooper.idle()
        assertFalse(facade.isCurrentlyInPip)
        assertTrue(play.isShown)
    }

    @Test
    fun aFacadeThatIsNotTheActiveOneOnlyHasItsFlagUpdated() {
        val active = AxiangAliplayeFacade(activity)
        val other = AxiangAliplayeFacade(activity)
        activity.setContentView(LinearLayout(activity).apply { addView(active.view); addView(other.view) })
        val (activePlay, otherPlay) = play(active) to play(other)

        active.enterPip()
        configurationChanges()
        // Only the active facade posts; the other one just changes its flag inside the callback.
        assertFalse(other.posted())
        mainLooper.idle()

        assertTrue(other.isCurrentlyInPip)
        assertTrue(otherPlay.isShown)
        // After the looper runs, the active facade's control is hidden while the other's stays
        // shown.
        assertFalse(activePlay.isShown)
    }
}
