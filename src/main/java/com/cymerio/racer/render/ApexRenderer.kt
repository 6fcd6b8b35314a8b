/*
 * Draws a night-time city driving scene with OpenGL ES 3.0 and advances the game simulation before
 * each frame. GLSurfaceView calls onSurfaceCreated to build the single shader program,
 * onSurfaceChanged to size the viewport, and then onDrawFrame repeatedly. If setup or a frame
 * throws, the ready flag is cleared, later frames only clear the screen, and the listener receives
 * an error message. Each frame steps GameState, places a chase camera behind the car, and draws
 * the city, the speed streaks and the car as scaled, translated copies of shared meshes. Every
 * draw goes through one function that uploads matrices, color and glow and then issues an indexed
 * draw.
 */
package com.cymerio.racer.render

import android.opengl.GLES30
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import android.util.Log
import com.cymerio.racer.game.GameState
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.cos
import kotlin.math.sin

class ApexRenderer(
    val state: GameState,
    private val listener: Listener,
) : GLSurfaceView.Renderer {
    /**
     * Both callbacks run on the rendering thread: onFrame after each frame that is fully drawn,
     * with the already-updated state, and onRendererError once per caught failure, with a
     * user-facing message.
     */
    interface Listener { fun onFrame(state: GameState); fun onRendererError(message: String) }
    /**
     * Becomes true only after the program links; while it is false, onDrawFrame skips both
     * simulation and drawing.
     */
    private var ready = false
    private var program = 0
    /**
     * Scratch matrices are reused by every draw; drawBox and drawBuilding overwrite model, so any
     * matrix that must persist is cloned first.
     */
    private val view = FloatArray(16)
    private val projection = FloatArray(16)
    private val model = FloatArray(16)
    private val mvp = FloatArray(16)
    private val modelView = FloatArray(16)
    /**
     * Set at construction, so the first frame's gap includes setup time, which the dt clamp caps
     * at 0.04 s.
     */
    private var lastTime = System.nanoTime()
    private var width = 1
    private var height = 1
    /**
     * Attribute and uniform locations stay -1 until createProgram fills them.
     */
    private var pos = -1
    private var normal = -1
    private var mvpHandle = -1
    private var modelHandle = -1
    private var colorHandle = -1
    private var lightHandle = -1
    private var cameraHandle = -1
    private var glowHandle = -1

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        try {
            GLES30.glClearColor(0.025f, 0.04f, 0.08f, 1f); GLES30.glEnable(GLES30.GL_DEPTH_TEST); GLES30.glEnable(GLES30.GL_CULL_FACE); program = createProgram(); ready = true
        } catch (t: RuntimeException) { ready = false; Log.e(TAG, "OpenGL initialization failed", t); listener.onRendererError("OpenGL 3.0을 초기화할 수 없습니다") }
    }
    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        // Clamping to 1 keeps the aspect ratio finite when a zero-sized surface is reported.
        this.width = width.coerceAtLeast(1); this.height = height.coerceAtLeast(1); GLES30.glViewport(0, 0, this.width, this.height)
        // onDrawFrame rebuilds this matrix every frame with a speed-dependent field of view, so
        // this value only lasts until the first frame draws.
        Matrix.perspectiveM(projection, 0, 62f, this.width.toFloat() / this.height, 0.1f, 600f)
    }
    override fun onDrawFrame(gl: GL10?) {
        if (!ready) { GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT or GLES30.GL_DEPTH_BUFFER_BIT); return }
        try {
            // Clamping the step bounds each simulation update: a 100 ms stall advances only 0.04
            // s, and a 1 ms frame still advances 0.005 s.
            val now = System.nanoTime(); val dt = ((now - lastTime) / 1_000_000_000f).coerceIn(0.005f, 0.04f); lastTime = now; state.update(dt)
            // The field of view widens with speed: at 130 km/h speedNorm is 0.5 and the angle is
            // 70°, reaching 78° at 260 km/h and above.
            val speedNorm = (state.speedKmh / 260f).coerceIn(0f, 1f)
            Matrix.perspectiveM(projection, 0, 62f + speedNorm * 16f, width.toFloat() / height, 0.1f, 1800f)
            // Forward direction of the car on the ground plane; heading 0 faces -Z
            val forwardZ = -cos(state.car.heading); val sinH = sin(state.car.heading)
            // The eye sits 7.4 units behind the car and 3.5 up, and the target is 5 units ahead at
            // height 0.75. With heading 0 the eye is at z + 7.4 and the target at z − 5.
            val eyeX = state.car.x - sinH * 7.4f; val eyeZ = state.car.z - forwardZ * 7.4f
            val targetX = state.car.x + sinH * 5.0f; val targetZ = state.car.z + forwardZ * 5.0f
            Matrix.setLookAtM(view, 0, eyeX, 3.5f, eyeZ, targetX, 0.75f, targetZ, 0f, 1f, 0f)
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT or GLES30.GL_DEPTH_BUFFER_BIT); GLES30.glUseProgram(program)
            // Depth testing decides visibility, and onFrame fires only after the city, streaks and
            // car have all drawn without throwing.
            renderCity(); renderSpeedStreaks(speedNorm); renderCar(); listener.onFrame(state)
        } catch (t: RuntimeException) { ready = false; Log.e(TAG, "Frame rendering failed", t); listener.onRendererError("그래픽 프레임을 초기화할 수 없습니다") }
    }

    /**
     * The geometry is fixed in world space: a ground slab, three long roads along Z, two cross
     * streets at z −360 and −1080, then rows of buildings and lamps along the main road.
     */
    private fun renderCity() {
        drawBox(0f, -0.08f, -700f, 600f, 0.10f, 1800f, floatArrayOf(0.035f, 0.05f, 0.075f, 1f))
        val asphalt = floatArrayOf(0.08f, 0.105f, 0.14f, 1f)
        drawBox(0f, 0f, -700f, 18f, 0.04f, 1800f, asphalt); drawBox(-112f, 0f, -700f, 14f, 0.04f, 1800f, asphalt); drawBox(112f, 0f, -700f, 14f, 0.04f, 1800f, asphalt)
        drawBox(0f, 0.01f, -360f, 260f, 0.04f, 14f, asphalt); drawBox(0f, 0.01f, -1080f, 260f, 0.04f, 14f, asphalt)
        // Centre-line dashes run every 18 units from −1550 to 180, 97 in all, lifted slightly
        // above the asphalt and given some glow.
        val dash = floatArrayOf(0.95f, 0.72f, 0.28f, 1f); for (z in -1550..180 step 18) drawBox(0f, 0.035f, z.toFloat(), 0.16f, 0.012f, 7f, dash, 0.18f)
        val colors = arrayOf(floatArrayOf(0.14f,0.19f,0.28f,1f), floatArrayOf(0.19f,0.24f,0.34f,1f), floatArrayOf(0.11f,0.27f,0.31f,1f), floatArrayOf(0.25f,0.18f,0.28f,1f))
        for (row in -10 until 2) {
            // Twelve rows place buildings every 150 units from z −1500 to 150. For row −2, hLeft
            // is 18 + ((4 + 3) % 5)·8 = 34 and hRight is 22 + (−5).mod(4)·10 = 52, because mod
            // keeps the remainder in 0..3.
            val baseZ = row * 150f; val hLeft = 18f + ((row * row + 3) % 5) * 8f; val hRight = 22f + (row * 7 + 9).mod(4) * 10f
            // Adding 20 or 22 keeps the color index nonnegative for rows down to −10.
            drawBuilding(-48f, baseZ, 36f, hLeft, 54f, colors[(row + 20) % colors.size])
            drawBuilding(48f, baseZ - 54f, 42f, hRight, 46f, colors[(row + 22) % colors.size])
            // Rows −9, −6, −3 and 0 get a glowing gateway of two posts and a crossbar over the
            // road.
            if (row % 3 == 0) {
                val neon = floatArrayOf(0.15f, 0.50f, 0.58f, 1f); drawBox(-16f, 7f, baseZ - 34f, 1.4f, 14f, 1.4f, neon, 0.50f); drawBox(16f, 7f, baseZ - 34f, 1.4f, 14f, 1.4f, floatArrayOf(0.15f, 0.50f, 0.58f, 1f), 0.50f)
                drawBox(0f, 14f, baseZ - 34f, 18f, 1.2f, 1.4f, floatArrayOf(0.86f, 0.22f, 0.42f, 1f), 0.70f)
            }
        }
        // Street lamps stand at 33 positions, 52 units apart, each with a pole and a glowing head
        // on both sides of the main road.
        for (z in -1550..140 step 52) { drawBox(-13f, 2.4f, z.toFloat(), 0.18f, 4.8f, 0.18f, floatArrayOf(0.45f, 0.50f, 0.58f, 1f)); drawBox(13f, 2.4f, z.toFloat(), 0.18f, 4.8f, 0.18f, floatArrayOf(0.45f, 0.50f, 0.58f, 1f)); drawBox(-13.7f, 4.8f, z.toFloat(), 1f, 0.12f, 0.35f, floatArrayOf(1f, 0.78f, 0.35f, 1f), 0.80f); drawBox(13.7f, 4.8f, z.toFloat(), 1f, 0.12f, 0.35f, floatArrayOf(1f, 0.78f, 0.35f, 1f), 0.80f) }
    }

    private fun renderSpeedStreaks(intensity: Float) {
        // Below an intensity of 0.18 (about 47 km/h), no streaks are drawn.
        if (intensity < 0.18f) return
        // At full intensity each streak is 12.5 units long, and its glow reaches 1.5.
        val length = 2.5f + intensity * 10f
        val color = floatArrayOf(0.16f, 0.72f, 0.92f, 1f)
        // Nine streaks are spaced 2.4 apart across x, sit behind the car, and vary through signed
        // remainders: i = −3 gives y 0.24 − 0.18 = 0.06 and z car.z − 8, since −3 % 3 = 0.
        for (i in -4..4) drawBox(i * 2.4f, 0.24f + (i % 2) * 0.18f, state.car.z - 8f - (i % 3) * 5f, 0.04f, 0.05f, length, color, intensity * 1.5f)
    }

    private fun drawBuilding(x: Float, z: Float, width: Float, height: Float, depth: Float, color: FloatArray) {
        // The body is scaled to the given size with its centre raised to half the height. A darker
        // roof cap, window bands on the front and back at a quarter, half and three quarters of
        // the height, and a vertical stripe are added as boxes.
        Matrix.setIdentityM(model, 0); Matrix.translateM(model, 0, x, height * 0.5f, z); Matrix.scaleM(model, 0, width, height, depth); draw(MeshFactory.beveledBuilding, model, color)
        drawBox(x, height + 0.25f, z, width * 0.72f, 0.5f, depth * 0.72f, floatArrayOf(0.06f, 0.10f, 0.16f, 1f))
        val glass = floatArrayOf(0.22f, 0.72f, 0.86f, 1f)
        // The window bands sit 0.505 of the depth from the centre, just past half the depth.
        for (level in 1..3) { val y = height * (level / 4f); drawBox(x, y, z - depth * 0.505f, width * 0.58f, 0.34f, 0.06f, glass, 0.90f); drawBox(x, y, z + depth * 0.505f, width * 0.58f, 0.34f, 0.06f, glass, 0.90f) }
        drawBox(x, height * 0.58f, z, width * 0.06f, height * 0.78f, depth * 0.04f, floatArrayOf(0.82f, 0.25f, 0.36f, 1f))
    }

    /**
     * Every car part is built from a clone of the car's model matrix, so it inherits position and
     * heading without disturbing the base transform. Nothing here calls drawBox, which would
     * overwrite model.
     */
    private fun renderCar() {
        // rotateM takes degrees while heading is in radians. A positive angle turns −Z toward −X, while
        // a positive heading turns the car toward +X, so the model turns by −heading.
        Matrix.setIdentityM(model, 0); Matrix.translateM(model, 0, state.car.x, 0.62f, state.car.z); Matrix.rotateM(model, 0, Math.toDegrees(-state.car.heading.toDouble()).toFloat(), 0f, 1f, 0f)
        draw(MeshFactory.sportsBody, model, floatArrayOf(0.82f, 0.08f, 0.12f, 1f))
        val cabin = model.clone(); Matrix.translateM(cabin, 0, 0f, 0.42f, 0.15f); Matrix.scaleM(cabin, 0, 0.92f, 0.80f, 0.92f); draw(MeshFactory.cabin, cabin, floatArrayOf(0.035f, 0.09f, 0.14f, 1f))
        // Wheel offsets are (x, z) in car space. The first two have negative z, the front when
        // heading 0 faces −Z, so only they get headlights.
        val wheels = arrayOf(floatArrayOf(-1.02f,-1.38f), floatArrayOf(1.02f,-1.38f), floatArrayOf(-1.02f,1.42f), floatArrayOf(1.02f,1.42f))
        for ((index, spot) in wheels.withIndex()) {
            // Rotating 90° about Z turns the wheel mesh's Y axis into the car's X axis, so the
            // 0.28 scale becomes the tyre width along the axle.
            val wheel = model.clone(); Matrix.translateM(wheel, 0, spot[0], -0.12f, spot[1]); Matrix.rotateM(wheel, 0, 90f, 0f, 0f, 1f); Matrix.scaleM(wheel, 0, 0.65f, 0.28f, 0.65f); draw(MeshFactory.wheel, wheel, floatArrayOf(0.025f, 0.03f, 0.04f, 1f))
            // The rim copies the tyre transform at 62% of its radius and 105% of its width.
            val rim = wheel.clone(); Matrix.scaleM(rim, 0, 0.62f, 1.05f, 0.62f); draw(MeshFactory.wheel, rim, floatArrayOf(0.72f, 0.76f, 0.82f, 1f))
            if (index < 2) { val headlight = model.clone(); Matrix.translateM(headlight, 0, spot[0], 0.04f, -2.28f); Matrix.scaleM(headlight, 0, 0.28f, 0.08f, 0.08f); draw(MeshFactory.lightBar, headlight, floatArrayOf(0.25f,0.90f,1f,1f), 1.20f) }
        }
        // The tail light sits at +2.28, mirroring the headlights at −2.28. The boost flame sits
        // farther back at 2.75 and is drawn only while boostActive.
        val tail = model.clone(); Matrix.translateM(tail, 0, 0f, 0.10f, 2.28f); Matrix.scaleM(tail, 0, 1.50f, 0.08f, 0.08f); draw(MeshFactory.lightBar, tail, floatArrayOf(1f, 0.05f, 0.12f, 1f), 1.0f)
        if (state.boostActive) { val flame = model.clone(); Matrix.translateM(flame, 0, 0f, 0.10f, 2.75f); Matrix.scaleM(flame, 0, 0.38f, 0.28f, 0.90f); draw(MeshFactory.lightBar, flame, floatArrayOf(0.20f,0.85f,1f,1f), 1.60f) }
    }

    private fun drawBox(x: Float, y: Float, z: Float, sx: Float, sy: Float, sz: Float, color: FloatArray, glow: Float = 0f) {
        Matrix.setIdentityM(model, 0); Matrix.translateM(model, 0, x, y, z); Matrix.scaleM(model, 0, sx, sy, sz); draw(MeshFactory.cube, model, color, glow)
    }

    private fun draw(mesh: MeshData, modelMatrix: FloatArray, color: FloatArray, glow: Float = 0f) {
        // The clip-space matrix is projection · view · model. uModel is sent separately so the
        // shader can light and fog in world space. The light direction is fixed, and the camera
        // uniform is the car's position at height 3.5.
        Matrix.multiplyMM(modelView, 0, view, 0, modelMatrix, 0); Matrix.multiplyMM(mvp, 0, projection, 0, modelView, 0)
        GLES30.glUniformMatrix4fv(mvpHandle, 1, false, mvp, 0); GLES30.glUniformMatrix4fv(modelHandle, 1, false, modelMatrix, 0); GLES30.glUniform4fv(colorHandle, 1, color, 0); GLES30.glUniform3f(lightHandle, 0.45f, 0.85f, 0.30f); GLES30.glUniform3f(cameraHandle, state.car.x, 3.5f, state.car.z); GLES30.glUniform1f(glowHandle, glow)
        // Interleaved layout: 3 position floats followed by 3 normal floats per vertex
        mesh.vertices.position(0); GLES30.glVertexAttribPointer(pos, 3, GLES30.GL_FLOAT, false, 24, mesh.vertices); GLES30.glEnableVertexAttribArray(pos)
        // The buffer position sets where each attribute starts: float 0 for position and float 3
        // (12 bytes) for the normal, both with a 24-byte stride.
        mesh.vertices.position(3); GLES30.glVertexAttribPointer(normal, 3, GLES30.GL_FLOAT, false, 24, mesh.vertices); GLES30.glEnableVertexAttribArray(normal)
        // Indices are 16-bit, so one mesh can address at most 65,536 vertices.
        GLES30.glDrawElements(GLES30.GL_TRIANGLES, mesh.indexCount, GLES30.GL_UNSIGNED_SHORT, mesh.indices)
    }

    /**
     * Failures throw through require or error, both RuntimeExceptions, which onSurfaceCreated
     * catches.
     */
    private fun createShader(type: Int, source: String): Int = GLES30.glCreateShader(type).also { shader ->
        require(shader != 0) { "glCreateShader returned 0" }; GLES30.glShaderSource(shader, source); GLES30.glCompileShader(shader)
        val status = IntArray(1); GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, status, 0)
        if (status[0] == 0) { val log = GLES30.glGetShaderInfoLog(shader); GLES30.glDeleteShader(shader); error("Shader compile failed: $log") }
    }

    private fun createProgram(): Int {
        // Passes the world position and the model-transformed normal on to the fragment stage.
        val vs = createShader(GLES30.GL_VERTEX_SHADER, """#version 300 es
            layout(location=0) in vec3 aPosition; layout(location=1) in vec3 aNormal;
            uniform mat4 uMVP; uniform mat4 uModel; out vec3 vWorld; out vec3 vNormal;
            void main(){vec4 world=uModel*vec4(aPosition,1.0); vWorld=world.xyz; vNormal=normalize(mat3(uModel)*aNormal); gl_Position=uMVP*vec4(aPosition,1.0);} """)
        // Color is ambient 0.18 plus 0.72 diffuse, a cool specular and rim tint, plus color times
        // glow, then fogged toward the clear color. The fog factor exp(−0.0025·d) is 0.37 at 400
        // units and stays at 0.22 beyond about 606 units.
        val fs = createShader(GLES30.GL_FRAGMENT_SHADER, """#version 300 es
            precision mediump float; uniform vec4 uColor; uniform vec3 uLight; uniform vec3 uCamera; uniform float uGlow; in vec3 vWorld; in vec3 vNormal; out vec4 outColor;
            void main(){vec3 n=normalize(vNormal); vec3 l=normalize(uLight); vec3 viewDir=normalize(uCamera-vWorld); float diffuse=max(dot(n,l),0.0); float specular=pow(max(dot(reflect(-l,n),viewDir),0.0),24.0); float rim=pow(1.0-max(dot(n,viewDir),0.0),2.0); float distanceToCamera=length(uCamera-vWorld); float fog=clamp(exp(-distanceToCamera*0.0025),0.22,1.0); vec3 lit=uColor.rgb*(0.18+0.72*diffuse)+vec3(0.25,0.75,1.0)*(specular*0.35+rim*0.10)+uColor.rgb*uGlow; outColor=vec4(mix(vec3(0.025,0.04,0.08),lit,fog),uColor.a);} """)
        return GLES30.glCreateProgram().also { handle ->
            require(handle != 0) { "glCreateProgram returned 0" }; GLES30.glAttachShader(handle, vs); GLES30.glAttachShader(handle, fs); GLES30.glLinkProgram(handle)
            // Deleting the shaders after linking only flags them; they are freed when the program
            // is deleted.
            val status = IntArray(1); GLES30.glGetProgramiv(handle, GLES30.GL_LINK_STATUS, status, 0); GLES30.glDeleteShader(vs); GLES30.glDeleteShader(fs)
            if (status[0] == 0) { val log = GLES30.glGetProgramInfoLog(handle); GLES30.glDeleteProgram(handle); error("Program link failed: $log") }
            // Attribute locations are fixed by the layout qualifiers, so pos and normal are set
            // directly. A uniform location is -1 when the name is absent or optimised away, which
            // the check below rejects.
            pos = 0; normal = 1; mvpHandle = GLES30.glGetUniformLocation(handle, "uMVP"); modelHandle = GLES30.glGetUniformLocation(handle, "uModel"); colorHandle = GLES30.glGetUniformLocation(handle, "uColor"); lightHandle = GLES30.glGetUniformLocation(handle, "uLight"); cameraHandle = GLES30.glGetUniformLocation(handle, "uCamera"); glowHandle = GLES30.glGetUniformLocation(handle, "uGlow")
            require(mvpHandle >= 0 && modelHandle >= 0 && colorHandle >= 0 && lightHandle >= 0 && cameraHandle >= 0 && glowHandle >= 0) { "Required shader uniform is missing" }
        }
    }

    companion object { private const val TAG = "ApexRenderer" }
}
