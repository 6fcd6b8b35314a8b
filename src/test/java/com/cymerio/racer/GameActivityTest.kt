/*
 * Drives GameActivity under Robolectric and checks its views, touch controls, HUD text, renderer
 * wiring and lifecycle forwarding. Each test gets a freshly set-up activity and reads its private
 * state and renderer by reflection, so it can advance the race directly through GameState. Frames
 * are simulated by calling the renderer's callbacks on the test thread, then idling the main
 * looper so the HUD updates they post are applied.
 */
package com.cymerio.racer

import android.opengl.GLSurfaceView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cymerio.racer.databinding.ActivityGameBinding
import com.cymerio.racer.game.GameState
import com.cymerio.racer.render.ApexRenderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowGLSurfaceView
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class GameActivityTest {
    /**
     * setup() takes the activity through create, start and resume, so the fields read below
     * already exist; JUnit builds a new instance, and so a new activity, for each test.
     */
    private val controller = Robolectric.buildActivity(GameActivity::class.java).setup()
    private val activity = controller.get()
    /**
     * These are the objects the activity itself uses, so a change made through state shows in the
     * views after the next frame.
     */
    private val state: GameState = ReflectionHelpers.getField(activity, "state")
    private val renderer: ApexRenderer = ReflectionHelpers.getField(activity, "renderer")

    private fun text(id: Int) = activity.requireViewById<TextView>(id).text.toString()
    /**
     * Sends one event at the view's origin; the tests vary only the action.
     */
    private fun touch(id: Int, action: Int) =
        activity.requireViewById<View>(id).dispatchTouchEvent(MotionEvent.obtain(0L, 0L, action, 0f, 0f, 0))

    // As the GL thread would: setup, then frames; the HUD updates posted to the UI thread then run.
    private fun startSurface() { renderer.onSurfaceCreated(null, null); renderer.onSurfaceChanged(null, 1280, 720) }
    private fun frames(count: Int) { repeat(count) { renderer.onDrawFrame(null) }; ShadowLooper.idleMainLooper() }

    @Test
    fun opensTheGameScreen() {
        // The first child of the content frame is the root of the inflated layout.
        val root = activity.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        // bind throws unless all fifteen views are there with their types.
        val binding = ActivityGameBinding.bind(root)
        assertEquals(15, root.childCount)
        assertEquals("FIRST LIGHT", binding.storyTitle.text.toString())
        assertEquals(state.story.briefing, binding.storyBriefing.text.toString())
        assertEquals(View.GONE, binding.event.visibility)
        // mRenderer is GLSurfaceView's own field, so this proves the activity gave its surface
        // this exact renderer.
        assertSame(renderer, ReflectionHelpers.getField(binding.gameSurface, "mRenderer"))
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, binding.gameSurface.renderMode)
    }

    @Test
    fun holdButtonsSetWhilePressedAndClearOnRelease() {
        // Each entry is a view id, the value its state field takes while held, and a reader for
        // that field.
        val controls = listOf<Triple<Int, Any, () -> Any>>(
            Triple(R.id.left, -1f) { state.steer }, Triple(R.id.right, 1f) { state.steer },
            Triple(R.id.gas, 1f) { state.throttle }, Triple(R.id.brake, 1f) { state.brake },
            Triple(R.id.boostButton, true) { state.boostPressed },
        )
        for ((id, pressed, read) in controls) {
            // assertEquals compares boxed values, so Boolean controls must release to false and
            // Float ones to 0f.
            val released: Any = if (pressed is Boolean) false else 0f
            touch(id, MotionEvent.ACTION_DOWN); assertEquals(pressed, read())
            touch(id, MotionEvent.ACTION_UP); assertEquals(released, read())
            // A move after a release counts as held again, and a cancel releases like an up.
            touch(id, MotionEvent.ACTION_MOVE); assertEquals(pressed, read())
            touch(id, MotionEvent.ACTION_CANCEL); assertEquals(released, read())
        }
    }

    @Test
    fun hudFollowsTheRace() {
        startSurface()
        touch(R.id.gas, MotionEvent.ACTION_DOWN)
        frames(1)
        // The speed text is the truncated km/h value, so it is checked against state rather than a
        // fixed number.
        assertEquals("${state.speedKmh.toInt()} km/h", text(R.id.speed))
        assertEquals("RIVAL: MARA • SIDE BY SIDE", text(R.id.rival))
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.event).visibility)

        // Past the first checkpoint, well above 80 km/h.
        while (state.checkpointIndex < 1) state.update(0.02f)
        // The race moved on without frames, so this one frame carries the new values to the views.
        frames(1)
        assertEquals("${state.speedKmh.toInt()} km/h", text(R.id.speed))
        // The first checkpoint is worth 500 × 1 and raises the combo to 2; boost was never used,
        // so it is still at 100%.
        assertEquals("SCORE 500 • COMBO x2", text(R.id.score))
        assertEquals("BOOST 100%", text(R.id.boost))
        assertEquals("CHECKPOINT 1/12", text(R.id.progress))
        assertEquals("RIVAL: MARA • PUSHING HARD", text(R.id.rival))
        assertEquals("PERFECT LINE +500", text(R.id.event))
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.event).visibility)
    }

    @Test
    fun rendersTheSceneWithTheMeshes() {
        startSurface()
        touch(R.id.gas, MotionEvent.ACTION_DOWN); touch(R.id.boostButton, MotionEvent.ACTION_DOWN); touch(R.id.left, MotionEvent.ACTION_DOWN)
        // Fast enough for the speed streaks, boosting so the flame is drawn.
        repeat(40) { state.update(0.02f) }
        // Forty 0.02 s steps advance the race 0.8 s; five frames then draw that scene with gas,
        // boost and left held.
        frames(5)
        assertTrue(state.boostActive)
        assertEquals("${state.speedKmh.toInt()} km/h", text(R.id.speed))
        // An empty log under the renderer's tag and no toast mean the frames drew without a
        // reported error.
        assertTrue(ShadowLog.getLogsForTag("ApexRenderer").isEmpty())
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun graphicsFailureShowsBannerAndToast() {
        // Before setup, frames only clear: the race does not advance and onFrame is not called.
        frames(3)
        assertEquals(0f, state.elapsedSeconds)
        assertEquals("0 km/h", text(R.id.speed))

        // The error callback is called directly; idling the looper runs whatever it posts to the
        // main thread.
        activity.onRendererError("boom")
        ShadowLooper.idleMainLooper()
        assertEquals("GRAPHICS INITIALIZATION FAILED", text(R.id.event))
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.event).visibility)
        assertEquals("boom", ShadowToast.getTextOfLatestToast())
    }

    @Test
    @Config(shadows = [RecordingSurface::class])
    fun pauseAndResumeReachTheSurface() {
        // setup() already resumed once, hence resume, pause, resume.
        controller.pause().resume()
        // Shadow.extract returns the RecordingSurface that the @Config shadow installed on this
        // view.
        val surface = Shadow.extract<RecordingSurface>(activity.requireViewById<GLSurfaceView>(R.id.gameSurface))
        assertEquals(listOf("resume", "pause", "resume"), surface.calls)
    }

    /** Robolectric's own shadow ignores onPause and onResume; this one records them. */
    @Implements(GLSurfaceView::class)
    class RecordingSurface : ShadowGLSurfaceView() {
        val calls = mutableListOf<String>()
        @Implementation override fun onPause() { calls += "pause" }
        @Implementation override fun onResume() { calls += "resume" }
    }
}
