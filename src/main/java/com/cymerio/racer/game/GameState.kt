/*
 * Holds one race's inputs and progress and advances them on each update. Each update decides
 * whether boost is on, moves the PlayerCar, drains or recharges boost energy, and scores
 * checkpoints in route order. The activity writes the input fields, and update reads them. start
 * resets the car and all counters for a new race.
 */
package com.cymerio.racer.game

import kotlin.math.hypot

class GameState {
    val car = PlayerCar()
    val story = StoryBeat(
        title = "FIRST LIGHT",
        briefing = "The city is still asleep. Beat the boulevard and earn your place in Apex Racing."
    )

    private val checkpoints = RaceRoute.checkpoints

    var steer = 0f
    var throttle = 0f
    var brake = 0f
    var boostPressed = false
    var boostActive = false
        private set
    var boostEnergy = 100f
        private set
    var score = 0
        private set
    var combo = 1
        private set
    var checkpointIndex = 0
        private set
    var elapsedSeconds = 0f
        private set
    var eventMessage: String? = null
        private set

    val speedKmh: Float get() = car.speedKmh

    fun start() {
        car.reset()
        checkpointIndex = 0
        score = 0
        combo = 1
        boostEnergy = 100f
        elapsedSeconds = 0f
        eventMessage = null
    }

    fun update(dt: Float) {
        elapsedSeconds += dt
        // Boost needs the button, some throttle and more than 0.5 energy. At a drain of 26 per
        // second, a full bar lasts about 3.8 s, and it recharges at 4 per second.
        boostActive = boostPressed && boostEnergy > 0.5f && throttle > 0f
        car.update(dt, throttle, brake, steer, boostActive)

        if (boostActive) boostEnergy = (boostEnergy - 26f * dt).coerceAtLeast(0f)
        else boostEnergy = (boostEnergy + 4f * dt).coerceAtMost(100f)

        if (checkpointIndex < checkpoints.size) {
            val targetZ = checkpoints[checkpointIndex]
            // Only the next checkpoint is tested, measured against the point (0, targetZ). For
            // example, a car at x 3, z -86 is 5 m from -90, so it counts.
            val distance = hypot(car.x, car.z - targetZ)
            if (distance <= 7f) {
                checkpointIndex += 1
                // Score uses the combo before it is raised: the first checkpoint adds 500 and sets
                // combo to 2. The banner names that award.
                val award = 500 * combo
                score += award
                combo = (combo + 1).coerceAtMost(8)
                boostEnergy = (boostEnergy + 12f).coerceAtMost(100f)
                eventMessage = if (checkpointIndex == checkpoints.size) "FINISH LINE APPROACH" else "PERFECT LINE +$award"
            }
        }

        // This is true on the first update after elapsed time passes a multiple of 18 s, for
        // example at 18.01 s with dt 0.016.
        if (elapsedSeconds > 0f && (elapsedSeconds % 18f) < dt) {
            eventMessage = "NITRO SPRINT: HOLD YOUR LINE"
        }
    }
}
