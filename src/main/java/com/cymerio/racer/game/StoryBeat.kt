/*
 * Pairs a title with briefing text, which GameActivity shows in its views.
 */
package com.cymerio.racer.game

data class StoryBeat(
    val title: String,
    val briefing: String
)
