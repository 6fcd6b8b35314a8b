/*
 * Checks every mesh MeshFactory builds: unit normals, triangles wound counter-clockwise from
 * outside, vertices on the outer side of their faces, the unit boxes' extent and the wheel's
 * radius.
 */
package com.cymerio.racer.render

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MeshFactoryTest {
    /**
     * Each vertex is six floats, position then normal, so capacity / 6 is the vertex count.
     */
    private fun positions(mesh: MeshData) =
        (0 until mesh.vertices.capacity() / 6).map { v -> FloatArray(6) { mesh.vertices.get(v * 6 + it) } }

    @Test
    fun meshesAreClosedOutwardFacingAndSized() {
        val meshes = with(MeshFactory) { listOf(cube, beveledBuilding, sportsBody, cabin, wheel, lightBar) }
        for (mesh in meshes) {
            val vertices = positions(mesh)
            assertEquals(mesh.indices.capacity(), mesh.indexCount)
            // The mean of all vertices lies inside a convex mesh, so each vertex must lie ahead of
            // it along its own face normal.
            val centre = FloatArray(3) { axis -> vertices.map { it[axis] }.average().toFloat() }
            for (t in 0 until mesh.indexCount step 3) {
                // and 0xffff reads each index as an unsigned short.
                val (a, b, c) = (0..2).map { vertices[mesh.indices.get(t + it).toInt() and 0xffff] }
                for (v in listOf(a, b, c)) {
                    val n = v.copyOfRange(3, 6)
                    assertEquals(1f, n[0] * n[0] + n[1] * n[1] + n[2] * n[2], 1e-4f)
                    // Counter-clockwise seen from outside: the winding's normal agrees with n.
                    val e1 = FloatArray(3) { b[it] - a[it] }
                    val e2 = FloatArray(3) { c[it] - a[it] }
                    val winding = floatArrayOf(e1[1] * e2[2] - e1[2] * e2[1], e1[2] * e2[0] - e1[0] * e2[2], e1[0] * e2[1] - e1[1] * e2[0])
                    assertTrue((0..2).sumOf { (winding[it] * n[it]).toDouble() } > 0)
                    assertTrue((0..2).sumOf { ((v[it] - centre[it]) * n[it]).toDouble() } > 0)
                }
            }
        }
        // A bevel pulls points in only along the other axes, so the beveled box still spans −0.5
        // to 0.5.
        for (unit in with(MeshFactory) { listOf(cube, beveledBuilding, lightBar) }.map(::positions)) {
            for (axis in 0..2) {
                assertEquals(-0.5f, unit.minOf { it[axis] }, 1e-5f)
                assertEquals(0.5f, unit.maxOf { it[axis] }, 1e-5f)
            }
        }
        // The wheel's bottom, 0.62 − 0.12 above the road less its scaled radius, meets the road.
        assertEquals(0f, 0.50f - 0.65f * positions(MeshFactory.wheel).maxOf { it[0] }, 0.01f)
    }
}
