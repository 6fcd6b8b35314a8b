/*
 * Runs the race screen. It resets a GameState, shows its story text, and hands the same state to
 * an ApexRenderer that draws on an OpenGL ES 3 surface. Presses on five on-screen controls become
 * steer, throttle, brake and boost values on that state. The renderer reports back through the
 * Listener callbacks, which redraw the HUD text and minimap from the state or show a graphics
 * failure. The surface is paused and resumed along with the activity.
 */
package com.cymerio.racer

import android.opengl.GLSurfaceView
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.cymerio.racer.databinding.ActivityGameBinding
import com.cymerio.racer.game.GameState
import com.cymerio.racer.game.RaceRoute
import com.cymerio.racer.render.ApexRenderer

class GameActivity : AppCompatActivity(), ApexRenderer.Listener {

    private lateinit var binding: ActivityGameBinding
    private lateinit var renderer: ApexRenderer
    private val state = GameState()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGameBinding.inflate(layoutInflater)
        setContentView(binding.root)
        state.start()
        binding.storyTitle.text = state.story.title
        binding.storyBriefing.text = state.story.briefing
        renderer = ApexRenderer(state, this)

        // The client version must be set before setRenderer, because setRenderer starts the
        // surface's render thread.
        binding.gameSurface.setEGLContextClientVersion(3)
        binding.gameSurface.setRenderer(renderer)
        binding.gameSurface.renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY

        setupInput()
    }

    private fun setupInput() {
        // Releasing either steer control sets steer to 0, even while the other one is still held.
        binding.left.hold(onDown = { state.steer = -1f }, onUp = { state.steer = 0f })
        binding.right.hold(onDown = { state.steer = 1f }, onUp = { state.steer = 0f })
        binding.gas.hold(onDown = { state.throttle = 1f }, onUp = { state.throttle = 0f })
        binding.brake.hold(onDown = { state.brake = 1f }, onUp = { state.brake = 0f })
        binding.boostButton.hold(onDown = { state.boostPressed = true }, onUp = { state.boostPressed = false })
    }

    // Runs onDown while the view is pressed or dragged, onUp when released or cancelled.
    private fun View.hold(onDown: () -> Unit, onUp: () -> Unit) {
        // Returning true consumes ACTION_DOWN. Without that, the view would not get the later
        // MOVE, UP and CANCEL events, so onUp would never run.
        setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_MOVE -> onDown()
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> onUp()
            }
            true
        }
    }

    override fun onFrame(state: GameState) {
        // The listener can be called off the main thread, so view changes are posted to the UI
        // thread. The state's values are read when the post runs, not when onFrame was called.
        runOnUiThread {
            binding.speed.text = "${state.speedKmh.toInt()} km/h"
            binding.score.text = "SCORE ${state.score} • COMBO x${state.combo}"
            binding.boost.text = "BOOST ${state.boostEnergy.toInt()}%"
            // Shows checkpoints passed out of the route total, for example 3/12.
            binding.progress.text = "CHECKPOINT ${state.checkpointIndex}/${RaceRoute.checkpoints.size}"
            binding.rival.text = if (state.speedKmh > 80f) "RIVAL: MARA • PUSHING HARD" else "RIVAL: MARA • SIDE BY SIDE"
            binding.miniMap.updateRacePosition(
                state.car.x,
                state.car.z,
                state.car.heading,
                state.checkpointIndex
            )
            // A null message leaves the banner as it was.
            state.eventMessage?.let { message ->
                binding.event.text = message
                binding.event.visibility = View.VISIBLE
            }
        }
    }

    override fun onRendererError(message: String) {
        runOnUiThread {
            binding.event.text = "GRAPHICS INITIALIZATION FAILED"
            binding.event.visibility = View.VISIBLE
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        }
    }

    override fun onResume() {
        super.onResume()
        // The surface must follow the activity's pause and resume so its render thread stops and
        // restarts. The guard skips this while binding is unassigned.
        if (::binding.isInitialized) binding.gameSurface.onResume()
    }

    override fun onPause() {
        if (::binding.isInitialized) binding.gameSurface.onPause()
        super.onPause()
    }
}
