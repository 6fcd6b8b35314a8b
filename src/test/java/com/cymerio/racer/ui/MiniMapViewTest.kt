/*
 * Draws the minimap into a real bitmap under native graphics and checks the pixels where the car
 * marker and two checkpoints land.
 */
package com.cymerio.racer.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import com.cymerio.racer.GameActivity
import com.cymerio.racer.R
import com.cymerio.racer.game.RaceRoute
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MiniMapViewTest {
    @Test
    fun drawsCheckpointsAndTheCarPointingAlongItsHeading() {
        val activity = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        val map = activity.requireViewById<MiniMapView>(R.id.miniMap)
        // At 120 × 600 the margin is 0.15 × 120 = 18 px, so x maps to 60 + x × 20 / 8.5 and z to
        // 582 + z × 564 / lengthMeters.
        map.layout(0, 0, 120, 600)
        // Facing +x, between the third and fourth checkpoints, two of them passed.
        map.updateRacePosition(4f, -750f, (Math.PI / 2).toFloat(), 2)
        val bitmap = Bitmap.createBitmap(120, 600, Bitmap.Config.ARGB_8888)
        map.draw(Canvas(bitmap))

        // 18 px margins; the road's ±8.5 m spans a third of the width.
        fun pixel(x: Float, z: Float, dx: Int = 0, dy: Int = 0) =
            bitmap.getPixel((60 + x * 20f / 8.5f).toInt() + dx, (582 + z * 564f / RaceRoute.lengthMeters).toInt() + dy)
        val pink = activity.getColor(R.color.pink)
        // Turned by π/2, the marker's 14.4 px tip points right, so 10 px right is inside and 10 px
        // up is outside; unturned, both would flip.
        assertEquals(pink, pixel(4f, -750f, dx = 10))
        assertNotEquals(pink, pixel(4f, -750f, dy = -10))
        // Index 1 is below the passed count of 2 and drawn cyan; index 2 is ahead and drawn amber.
        assertEquals(activity.getColor(R.color.cyan), pixel(0f, RaceRoute.checkpoints[1]))
        assertEquals(activity.getColor(R.color.amber), pixel(0f, RaceRoute.checkpoints[2]))
    }
}
