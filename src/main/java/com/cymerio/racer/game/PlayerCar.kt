/*
 * Moves a simple car on a flat road one step at a time. Heading 0 faces negative z. Throttle,
 * braking and drag act along the heading, and sideways velocity is damped by grip. Steering eases
 * toward the input, then speed is capped and x is kept within the road edges.
 */
package com.cymerio.racer.game

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sin

class PlayerCar {
    var x = 0f
    var z = 0f
    var heading = 0f
    var speedMs = 0f
        private set

    private var velocityX = 0f
    private var velocityZ = 0f
    private var steerAngle = 0f

    val speedKmh: Float get() = abs(speedMs) * 3.6f

    fun reset() {
        x = 0f
        z = 0f
        heading = 0f
        speedMs = 0f
        velocityX = 0f
        velocityZ = 0f
        steerAngle = 0f
    }

    fun update(dt: Float, throttle: Float, brake: Float, steer: Float, boost: Boolean) {
        // Limiting the step to 0.05 s stops a long frame from moving the car in one huge jump.
        val delta = dt.coerceIn(0.001f, 0.05f)
        val throttleValue = throttle.coerceIn(0f, 1f)
        val brakeValue = brake.coerceIn(0f, 1f)

        val forwardX = sin(heading)
        val forwardZ = -cos(heading)
        val rightX = cos(heading)
        val rightZ = sin(heading)

        val forwardVelocity = velocityX * forwardX + velocityZ * forwardZ
        val currentSpeed = hypot(velocityX, velocityZ)

        val acceleration = throttleValue * (if (boost) 18f else 9.5f)
        val braking = brakeValue * (12f + currentSpeed * 0.35f)
        val drag = forwardVelocity * 0.075f

        velocityX += forwardX * (acceleration - braking - drag) * delta
        velocityZ += forwardZ * (acceleration - braking - drag) * delta

        // Damp sideways sliding; grip grows with speed up to a cap.
        val lateralVelocity = velocityX * rightX + velocityZ * rightZ
        // Grip reaches its cap of 24 at about 36.9 m/s.
        val lateralGrip = (8.5f + currentSpeed * 0.42f).coerceAtMost(24f)
        velocityX -= rightX * lateralVelocity * lateralGrip * delta
        velocityZ -= rightZ * lateralVelocity * lateralGrip * delta

        // With dt 0.016, steering moves 16% of the way toward the input each step.
        val steerLag = min(1f, 10f * delta)
        steerAngle += (steer.coerceIn(-1f, 1f) - steerAngle) * steerLag
        val speedFactor = (abs(forwardVelocity) / 20f).coerceIn(0f, 1f)
        // Full steer turns 0.35 rad/s at rest and 2.1 rad/s from 20 m/s of forward speed.
        val turnRate = steerAngle * (0.35f + speedFactor * 1.75f)
        heading += turnRate * delta

        // Cap the speed; near-zero velocity is snapped to a stop.
        val maxSpeed = if (boost) 86f else 72f
        val speed = hypot(velocityX, velocityZ)
        val scale = if (speed > 0.001f) speed.coerceAtMost(maxSpeed) / speed else 0f
        velocityX *= scale
        velocityZ *= scale

        // This is the signed speed along the new heading, so it is negative when the car moves
        // backwards. speedKmh uses its absolute value.
        speedMs = velocityX * sin(heading) + velocityZ * -cos(heading)
        x += velocityX * delta
        z += velocityZ * delta
        // The road spans x from -8.5 to 8.5. Hitting an edge keeps only 20% of the x velocity.
        if (x < -8.5f || x > 8.5f) {
            x = x.coerceIn(-8.5f, 8.5f)
            velocityX *= 0.2f
        }
    }
}
