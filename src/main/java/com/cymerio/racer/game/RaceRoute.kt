/*
 * Twelve checkpoint z positions, 120 m apart, leading toward negative z.
 */
package com.cymerio.racer.game

object RaceRoute {
    const val lengthMeters = 1_500f
    val checkpoints = floatArrayOf(
        -90f, -210f, -330f, -450f, -570f, -690f,
        -810f, -930f, -1_050f, -1_170f, -1_290f, -1_410f
    )
}
