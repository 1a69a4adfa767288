/*
 * Holds the GL resources behind the decoder's output and redraws whenever the decoder posts a
 * frame. On the GL thread, onSurfaceCreated builds a texture, shader program, SurfaceTexture and
 * Surface, then posts the Surface to the UI thread for the listener. onFrameAvailable asks for a
 * redraw, and onDrawFrame latches the newest frame and draws it with the SurfaceTexture's
 * transform. Resources must be rebuilt on the GL thread, since they belong to the current EGL
 * context.
 */
package com.alneren.video.players.alneren.videoProcess

import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES30
import android.opengl.GLSurfaceView
import android.view.Surface
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * Draws the decoder's frames (an external OES texture fed through a SurfaceTexture) on a
 * full-screen quad. With enhancement on, the fragment shader raises contrast and saturation a
 * little. The Surface for the player is handed to the surface listener once the GL side exists.
 */
class VideoRenderer(private val view: GLSurfaceView) : GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    private var program = 0
    private var textureId = 0
    private var surfaceTexture: SurfaceTexture? = null
    private var surface: Surface? = null
    private var surfaceListener: ((Surface) -> Unit)? = null
    /**
     * Written from any caller thread and read in onDrawFrame on the render thread, so it is
     * volatile.
     */
    @Volatile private var enhancementEnabled = false
    /**
     * Filled each frame by getTransformMatrix so texture coordinates follow the frame's
     * orientation and crop.
     */
    private val transform = FloatArray(16)
    /**
     * A direct buffer in native order, as the GL pointer calls need: 16 floats take 64 bytes.
     */
    private val quad: FloatBuffer = ByteBuffer.allocateDirect(QUAD.size * 4).order(ByteOrder.nativeOrder())
        .asFloatBuffer().apply { put(QUAD).position(0) }

    fun setSurfaceListener(listener: (Surface) -> Unit) {
        surfaceListener = listener
        // A listener set after the Surface exists gets it at once; otherwise createResources posts
        // it later.
        surface?.let(listener)
    }

    fun setEnhancementEnabled(enabled: Boolean) {
        enhancementEnabled = enabled
        // Redraws so the new setting shows without waiting for the next decoded frame.
        view.requestRender()
    }

    /**
     * A new Surface on the current SurfaceTexture; throws before the GL side was created.
     */
    fun createSurface(): Surface = Surface(checkNotNull(surfaceTexture) { "GL surface not created yet" })

    /**
     * Drops and rebuilds the texture, program and surface (on the GL thread).
     */
    fun recreateResources() {
        // Releasing first frees the old Surface and GL names before new ones are generated.
        releaseResources()
        createResources()
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) = createResources()

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) = GLES30.glViewport(0, 0, width, height)

    override fun onDrawFrame(gl: GL10?) {
        // Before createResources runs there is no texture, so nothing is drawn.
        val texture = surfaceTexture ?: return
        // Latches the newest decoded frame into the OES texture. This needs the GL context, so it
        // only works on the render thread.
        texture.updateTexImage()
        texture.getTransformMatrix(transform)
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT)
        GLES30.glUseProgram(program)
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0)
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        GLES30.glUniformMatrix4fv(GLES30.glGetUniformLocation(program, "uTransform"), 1, false, transform, 0)
        GLES30.glUniform1i(GLES30.glGetUniformLocation(program, "uEnhance"), if (enhancementEnabled) 1 else 0)
        // The stride is 16 bytes (4 floats per vertex). Offset 0 reads x,y into location 0, and
        // offset 2 floats reads s,t into location 1.
        GLES30.glVertexAttribPointer(0, 2, GLES30.GL_FLOAT, false, 16, quad.position(0))
        GLES30.glVertexAttribPointer(1, 2, GLES30.GL_FLOAT, false, 16, quad.position(2))
        GLES30.glEnableVertexAttribArray(0)
        GLES30.glEnableVertexAttribArray(1)
        // The four strip vertices form two triangles covering clip space from -1 to 1.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
    }

    /**
     * May arrive on any thread; requestRender only schedules onDrawFrame on the render thread.
     */
    override fun onFrameAvailable(surfaceTexture: SurfaceTexture?) = view.requestRender()

    private fun createResources() {
        val textures = IntArray(1)
        GLES30.glGenTextures(1, textures, 0)
        textureId = textures[0]
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR)
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR)
        program = GLES30.glCreateProgram().also {
            val vertexShader = compile(GLES30.GL_VERTEX_SHADER, VERTEX)
            val fragmentShader = compile(GLES30.GL_FRAGMENT_SHADER, FRAGMENT)
            GLES30.glAttachShader(it, vertexShader)
            GLES30.glAttachShader(it, fragmentShader)
            // Bound before linking, so the indices match the layout locations and the pointer
            // calls in onDrawFrame.
            GLES30.glBindAttribLocation(it, 0, "aPosition")
            GLES30.glBindAttribLocation(it, 1, "aTexCoord")
            GLES30.glLinkProgram(it)
            // The shaders are only flagged for deletion here and are freed once the program that
            // holds them is deleted.
            GLES30.glDeleteShader(vertexShader)
            GLES30.glDeleteShader(fragmentShader)
        }
        // Covers a second onSurfaceCreated without releaseResources; after releaseResources both
        // are already null.
        surface?.release()
        surfaceTexture?.release()
        val texture = SurfaceTexture(textureId).apply { setOnFrameAvailableListener(this@VideoRenderer) }
        surfaceTexture = texture
        // The listener is read when the posted task runs on the UI thread, not when the Surface is
        // made.
        surface = Surface(texture).also { newSurface -> view.post { surfaceListener?.invoke(newSurface) } }
    }

    private fun releaseResources() {
        surface?.release()
        surfaceTexture?.release()
        surface = null
        surfaceTexture = null
        // Zero means the name was never created, so it is skipped.
        if (program != 0) GLES30.glDeleteProgram(program)
        if (textureId != 0) GLES30.glDeleteTextures(1, intArrayOf(textureId), 0)
        program = 0
        textureId = 0
    }

    private fun compile(type: Int, source: String): Int = GLES30.glCreateShader(type).also {
        GLES30.glShaderSource(it, source)
        GLES30.glCompileShader(it)
    }

    private companion object {
        // x, y, s, t for a triangle strip covering the viewport
        val QUAD = floatArrayOf(-1f, -1f, 0f, 0f, 1f, -1f, 1f, 0f, -1f, 1f, 0f, 1f, 1f, 1f, 1f, 1f)
        /**
         * aTexCoord gets only s,t, so GL fills z=0 and w=1 before the 4x4 transform is applied.
         */
        const val VERTEX = """#version 300 es
            layout(location = 0) in vec4 aPosition;
            layout(location = 1) in vec4 aTexCoord;
            uniform mat4 uTransform;
            out vec2 vTexCoord;
            void main() { gl_Position = aPosition; vTexCoord = (uTransform * aTexCoord).xy; }"""
        /**
         * Enhancement pushes each channel 15% away from its luma, then stretches contrast by 1.1
         * around 0.5. Example: a channel of 0.8 with luma 0.6 gives 0.6+1.15·0.2=0.83, then
         * (0.83−0.5)·1.1+0.5≈0.863. A gray of 0.5 is unchanged.
         */
        const val FRAGMENT = """#version 300 es
            #extension GL_OES_EGL_image_external_essl3 : require
            precision mediump float;
            uniform samplerExternalOES uTexture;
            uniform int uEnhance;
            in vec2 vTexCoord;
            out vec4 color;
            void main() {
                vec4 c = texture(uTexture, vTexCoord);
                if (uEnhance == 1) {
                    float luma = dot(c.rgb, vec3(0.299, 0.587, 0.114));
                    c.rgb = mix(vec3(luma), c.rgb, 1.15);
                    c.rgb = clamp((c.rgb - 0.5) * 1.1 + 0.5, 0.0, 1.0);
                }
                color = c;
            }"""
    }
}
