/*
 * Holds one mesh's interleaved vertex floats, 16-bit indices and index count.
 */
package com.cymerio.racer.render

import java.nio.FloatBuffer
import java.nio.ShortBuffer

data class MeshData(val vertices: FloatBuffer, val indices: ShortBuffer, val indexCount: Int)
