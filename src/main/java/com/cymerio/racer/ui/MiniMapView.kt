package com.cymerio.racer.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.cymerio.racer.R
import com.cymerio.racer.game.RaceRoute

/**
 * The route seen from above, start at the bottom and finish at the top, with its checkpoints and
 * the car.
 */
class MiniMapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var carX = 0f
    private var carZ = 0f
    private var heading = 0f
    private var checkpointIndex = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val marker = Path()
    private val roadColor = context.getColor(R.color.icon_silver)
    private val passedColor = context.getColor(R.color.cyan)
    private val aheadColor = context.getColor(R.color.amber)
    private val carColor = context.getColor(R.color.pink)

    fun updateRacePosition(x: Float, z: Float, heading: Float, checkpointIndex: Int) {
        carX = x; carZ = z; this.heading = heading; this.checkpointIndex = checkpointIndex
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val margin = width * 0.15f
        val centreX = width / 2f
        // z runs from 0 at the bottom to −lengthMeters at the top. The road's ±8.5 m is drawn a third
        // of the view wide so that it reads.
        val scaleZ = (height - 2 * margin) / RaceRoute.lengthMeters
        val scaleX = width / 6f / 8.5f
        fun mapY(z: Float) = height - margin + z * scaleZ

        paint.color = roadColor
        canvas.drawRect(centreX - 8.5f * scaleX, mapY(-RaceRoute.lengthMeters), centreX + 8.5f * scaleX, mapY(0f), paint)
        RaceRoute.checkpoints.forEachIndexed { index, z ->
            paint.color = if (index < checkpointIndex) passedColor else aheadColor
            canvas.drawCircle(centreX, mapY(z), margin * 0.4f, paint)
        }

        // A triangle pointing up, which is −z; heading turns it clockwise like the car.
        val size = margin * 0.8f
        marker.reset(); marker.moveTo(0f, -size); marker.lineTo(size * 0.7f, size); marker.lineTo(-size * 0.7f, size); marker.close()
        paint.color = carColor
        canvas.save()
        canvas.translate(centreX + carX * scaleX, mapY(carZ))
        canvas.rotate(Math.toDegrees(heading.toDouble()).toFloat())
        canvas.drawPath(marker, paint)
        canvas.restore()
    }
}
