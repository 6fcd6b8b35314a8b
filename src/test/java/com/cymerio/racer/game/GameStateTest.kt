/*
 * Unit tests of the race rules in GameState and the car limits in PlayerCar, run by calling update
 * with fixed time steps and checking the resulting numbers.
 */
package com.cymerio.racer.game

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.min

class GameStateTest {
    private val state = GameState().apply { start() }

    @Test
    fun takesCheckpointsInOrderWithScoreComboBoostAndBanners() {
        state.throttle = 1f
        state.boostPressed = true
        // One second of boosted full throttle builds speed; boost is then let go, so energy
        // changes only by refill and checkpoint bonus.
        repeat(50) { state.update(0.02f) }
        state.boostPressed = false
        var awarded = 0
        while (state.checkpointIndex < RaceRoute.checkpoints.size) {
            val before = state.checkpointIndex
            val boost = state.boostEnergy
            state.update(0.02f)
            if (state.checkpointIndex == before) continue
            val taken = state.checkpointIndex
            assertEquals(before + 1, taken)
            assertEquals(RaceRoute.checkpoints[before], state.car.z, 7f)
            // 500 × the checkpoint number, capped at 8: the third gives 1500, the ninth onward
            // 4000.
            val award = 500 * min(taken, 8)
            awarded += award
            assertEquals(awarded, state.score)
            assertEquals(min(taken + 1, 8), state.combo)
            // Refill of 4 per second, 0.08 per step, plus 12 per checkpoint, capped at 100: 50
            // becomes 62.08.
            assertEquals(min(boost + 4f * 0.02f + 12f, 100f), state.boostEnergy, 1e-3f)
            assertEquals(if (taken == 12) "FINISH LINE APPROACH" else "PERFECT LINE +$award", state.eventMessage)
        }
    }

    @Test
    fun carOffTheLineMissesTheCheckpoint() {
        state.car.x = 7.5f
        state.throttle = 1f
        // Runs until 20 m past the first checkpoint, z falling as the car goes forward.
        while (state.car.z > RaceRoute.checkpoints[0] - 20f) state.update(0.02f)
        assertEquals(0, state.checkpointIndex)
        assertEquals(0, state.score)
    }

    @Test
    fun boostNeedsGasAndEnergyThenDrainsAndRefills() {
        state.boostPressed = true
        state.update(0.1f)
        assertFalse(state.boostActive)
        assertEquals(100f, state.boostEnergy, 0f)

        state.throttle = 1f
        state.update(0.5f)
        assertTrue(state.boostActive)
        // Half a second of boost takes 13 from 100, a net drain of 26 per second.
        assertEquals(87f, state.boostEnergy, 1e-3f)
        // Drained to 0, it stays off until it has refilled above 0.5.
        while (state.boostActive) state.update(0.1f)
        assertEquals(0.4f, state.boostEnergy, 1e-3f)
        state.boostPressed = false
        state.update(1f)
        assertFalse(state.boostActive)
        // Released, energy only refills: 0.4 + 4 × 1 = 4.4.
        assertEquals(4.4f, state.boostEnergy, 1e-3f)
    }

    @Test
    fun nitroSprintAt18SecondsAndStartResets() {
        state.throttle = 1f
        while (state.eventMessage != "NITRO SPRINT: HOLD YOUR LINE") state.update(0.02f)
        // The tolerance covers the 0.02 s step at which the message first appears.
        assertEquals(18f, state.elapsedSeconds, 0.03f)

        state.start()
        // Combo restarts at 1, boost at 100, the rest at 0; Int and Float entries must match in
        // type to compare equal.
        assertEquals(listOf(0, 0, 1, 100f, 0f, 0f, 0f, 0f), with(state) {
            listOf(score, checkpointIndex, combo, boostEnergy, elapsedSeconds, car.x, car.z, car.speedMs)
        })
        assertNull(state.eventMessage)
    }

    @Test
    fun carKeepsToTheRoadUnderItsSpeedCaps() {
        val car = PlayerCar()
        // Fifty seconds of full throttle reach the 72 m/s cap; twenty more with boost reach 86
        // m/s.
        repeat(1000) { car.update(0.05f, 1f, 0f, 0f, false) }
        assertEquals(72f, car.speedMs, 0.01f)
        repeat(400) { car.update(0.05f, 1f, 0f, 0f, true) }
        assertEquals(86f, car.speedMs, 0.01f)

        repeat(10) { car.update(0.05f, 1f, 0f, 1f, false) }
        repeat(100) { car.update(0.05f, 1f, 0f, 0f, false) }
        // After the fourth argument is held at 1 for 0.5 s, x ends exactly at 8.5, the road edge
        // the minimap draws.
        assertEquals(8.5f, car.x, 0f)
    }
}
