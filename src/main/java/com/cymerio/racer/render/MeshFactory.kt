package com.cymerio.racer.render

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Flat-shaded convex meshes, built once. Each face is the polygon of the points that lie furthest
 * along its outward normal, wound counter-clockwise seen from outside.
 */
object MeshFactory {
    val cube = box(0.5f, 0.5f, 0.5f)
    val beveledBuilding = box(0.5f, 0.5f, 0.5f, bevel = 0.04f)
    // Metres, forward toward −Z: the lights at z ±2.28 sit on the nose and tail, the wheels' tops
    // stay under the bonnet.
    val sportsBody = box(1.0f, 0.36f, 2.30f, bevel = 0.12f, centreY = 0.06f)
    val cabin = box(0.80f, 0.225f, 1.10f, bevel = 0.18f, centreY = 0.125f)
    // Scaled by 0.65, a radius of 0.77 reaches the road 0.50 below the wheel's centre.
    val wheel = cylinder(0.77f, 20)
    // The same unit box as cube, scaled by each light.
    val lightBar = cube

    /** A box of the given half sizes; a bevel cuts its edges and corners. */
    private fun box(halfX: Float, halfY: Float, halfZ: Float, bevel: Float = 0f, centreY: Float = 0f): MeshData {
        val half = floatArrayOf(halfX, halfY, halfZ)
        val signs = listOf(-1f, 1f)
        // For each axis, the corners of the face across it, pulled in by the bevel along the others.
        val points = (0..2).flatMap { axis -> signs.flatMap { sx -> signs.flatMap { sy -> signs.map { sz ->
            val sign = floatArrayOf(sx, sy, sz)
            FloatArray(3) { i -> sign[i] * (half[i] - if (i == axis) 0f else bevel) + if (i == 1) centreY else 0f }
        } } } }.distinctBy { it.toList() }
        // Six faces, and with a bevel twelve edges and eight corners.
        val steps = listOf(-1f, 0f, 1f)
        val normals = steps.flatMap { x -> steps.flatMap { y -> steps.map { z -> floatArrayOf(x, y, z) } } }
            .filter { n -> n.count { it != 0f }.let { it == 1 || (it > 1 && bevel > 0f) } }
        return hull(points, normals)
    }

    /** A cylinder around the Y axis, height 1, centred on the origin. */
    private fun cylinder(radius: Float, segments: Int): MeshData {
        val step = 2 * PI / segments
        val points = (0 until segments).flatMap { i ->
            listOf(-0.5f, 0.5f).map { y -> floatArrayOf(radius * cos(i * step).toFloat(), y, radius * sin(i * step).toFloat()) }
        }
        val sides = (0 until segments).map { i -> floatArrayOf(cos((i + 0.5) * step).toFloat(), 0f, sin((i + 0.5) * step).toFloat()) }
        return hull(points, sides + listOf(floatArrayOf(0f, 1f, 0f), floatArrayOf(0f, -1f, 0f)))
    }

    private fun hull(points: List<FloatArray>, directions: List<FloatArray>): MeshData {
        val vertices = ArrayList<Float>()
        val indices = ArrayList<Short>()
        for (direction in directions) {
            val n = normalize(direction)
            val reach = points.maxOf { dot(it, n) }
            val face = points.filter { dot(it, n) > reach - 1e-4f }
            val centre = FloatArray(3) { i -> face.map { it[i] }.average().toFloat() }
            val u = normalize(minus(face[0], centre))
            val w = cross(n, u)
            // Sorting by angle from u toward w = n × u runs counter-clockwise seen from along n.
            val ring = face.sortedBy { val p = minus(it, centre); atan2(dot(p, w), dot(p, u)) }
            val first = vertices.size / 6
            ring.forEach { vertices += it.toList() + n.toList() }
            for (i in 1 until ring.size - 1) indices += listOf(first, first + i, first + i + 1).map { it.toShort() }
        }
        val vertexBuffer = ByteBuffer.allocateDirect(vertices.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        vertexBuffer.put(vertices.toFloatArray()).position(0)
        val indexBuffer = ByteBuffer.allocateDirect(indices.size * 2).order(ByteOrder.nativeOrder()).asShortBuffer()
        indexBuffer.put(indices.toShortArray()).position(0)
        return MeshData(vertexBuffer, indexBuffer, indices.size)
    }

    private fun dot(a: FloatArray, b: FloatArray) = a[0] * b[0] + a[1] * b[1] + a[2] * b[2]
    private fun minus(a: FloatArray, b: FloatArray) = FloatArray(3) { a[it] - b[it] }
    private fun cross(a: FloatArray, b: FloatArray) =
        floatArrayOf(a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0])
    private fun normalize(a: FloatArray): FloatArray = sqrt(dot(a, a)).let { length -> FloatArray(3) { a[it] / length } }
}
