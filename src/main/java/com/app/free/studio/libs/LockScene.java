/*
 * Draws a grid of textured triangles with one GLES20 program that gets up to twelve ripple origins
 * and ages as uniforms, plus a sharp and a blurred texture. The constructor fills direct float
 * buffers with the grid, loads the shader sources once per process, links a program and caches its
 * attribute and uniform locations; draw then uploads the ripple data and issues one glDrawArrays
 * call. The ripple pool is static, so every instance reads and writes the same twelve entries made
 * by the static initializer. With autoRipple set, the constructor seeds entries 9 to 11 and draw
 * re-seeds 10 and 11 in turn.
 */
package com.app.free.studio.libs;

import android.annotation.SuppressLint;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;
import java.util.Stack;

public final class LockScene
{
    /**
     * Fetched from Native only on the first construction; later instances reuse these strings but
     * still compile and link a program of their own.
     */
    private static String vertexShaderSource     = null;
    private static String fragmentShaderSource   = null;

    /**
     * Filled with exactly twelve entries by the static initializer; draw reads indexes 0 to 11
     * with get, so the pool must not hold fewer.
     */
    public static RippleList ripplePool = new RippleList();

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;

    /**
     * Zero when compiling or linking failed; every location below is looked up against this value.
     */
    private int program;

    private int positionHandle;
    private int texCoordHandle;
    private int mvpMatrixHandle;
    private int widthSpanHandle;
    private int heightSpanHandle;
    private int textureHandle;
    private int blurTextureHandle;
    private int touchHandle;
    private int wavePowerHandle;
    private int ratioHandle;

    private int vertexCount = 0;

    /**
     * Replaced by wSpan in buildMesh, which the constructor runs before any draw.
     */
    private float widthSpan = 2.3166022f;
    private float heightSpan;
    /**
     * Uploaded as a three-float array to u_Ratio on every draw.
     */
    float[] ratio = { 0.0f, 0.0f, 1.0f };

    /**
     * For autoRipple timing, a lastRippleTime of 0 means draw has not run yet, and rippleSign
     * flips between 1 and -1 to choose which ripple is re-seeded.
     */
    private boolean autoRipple;
    private long currentTime;
    private long lastRippleTime = 0;
    private Random random = new Random();
    private int rippleSign = 1;

    public LockScene(LockScreenGLView view, int layout_w, int layout_h, float wSpan, float z, boolean autoRipple)
    {
        this.autoRipple = autoRipple;
        buildMesh(layout_w, layout_h, wSpan, z);
        if(vertexShaderSource == null || fragmentShaderSource == null)
        {
            vertexShaderSource = Native.getVis();
            fragmentShaderSource = Native.getFis();
        }
        // Compile both shaders and link them; the program stays 0 on any failure
        int linkedProgram = 0;
        // A loadShader result of 0 counts as a failed compile, and the fragment shader is then
        // never compiled.
        int vertexShader = android.support.v4.app.AppUtils.loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
        if(vertexShader != 0)
        {
            int fragmentShader = android.support.v4.app.AppUtils.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
            if(fragmentShader != 0)
            {
                int createdProgram = GLES20.glCreateProgram();
                if(createdProgram != 0)
                {
                    GLES20.glAttachShader(createdProgram, vertexShader);
                    android.support.v4.app.AppUtils.checkGlError("glAttachShader");
                    GLES20.glAttachShader(createdProgram, fragmentShader);
                    android.support.v4.app.AppUtils.checkGlError("glAttachShader");
                    GLES20.glLinkProgram(createdProgram);
                    int[] linkStatus = new int[1];
                    GLES20.glGetProgramiv(createdProgram, GLES20.GL_LINK_STATUS, linkStatus, 0);
                    if(linkStatus[0] != GLES20.GL_TRUE)
                    {
                        Log.e("ES20_ERROR", "Could not link program: ");
                        Log.e("ES20_ERROR", GLES20.glGetProgramInfoLog(createdProgram));
                        GLES20.glDeleteProgram(createdProgram);
                    }
                    else
                    {
                        linkedProgram = createdProgram;
                    }
                }
                else
                {
                    linkedProgram = createdProgram;
                }
            }
        }
        this.program = linkedProgram;
        // Locations are cached once; a uniform name the program lacks gives -1, and GL ignores
        // uniform uploads to -1.
        this.positionHandle = GLES20.glGetAttribLocation(this.program, "aPosition");
        this.texCoordHandle = GLES20.glGetAttribLocation(this.program, "aTexCoor");
        this.mvpMatrixHandle = GLES20.glGetUniformLocation(this.program, "uMVPMatrix");
        this.widthSpanHandle = GLES20.glGetUniformLocation(this.program, "uWidthSpan");
        this.heightSpanHandle = GLES20.glGetUniformLocation(this.program, "uHeightSpan");
        this.ratioHandle = GLES20.glGetUniformLocation(this.program, "u_Ratio");
        this.touchHandle = GLES20.glGetUniformLocation(this.program, "uTouch");
        this.wavePowerHandle = GLES20.glGetUniformLocation(this.program, "u_wavePower");
        this.textureHandle = GLES20.glGetUniformLocation(this.program, "sTexture");
        this.blurTextureHandle = GLES20.glGetUniformLocation(this.program, "sBlurTexture");
        // Puts ripples 9 to 11 at random points in [0,1) with age zero; since the pool is static,
        // this also moves them for every other instance.
        if(autoRipple)
        {
            ripplePool.ripples.get(9).update(random.nextFloat(), random.nextFloat(), System.currentTimeMillis());
            ripplePool.ripples.get(10).update(random.nextFloat(), random.nextFloat(), System.currentTimeMillis());
            ripplePool.ripples.get(11).update(random.nextFloat(), random.nextFloat(), System.currentTimeMillis());
        }
    }

    /**
     * Builds 48 columns and the given number of rows, with two triangles per cell. Example:
     * 1080x1920 gives 85 + 2 = 87 rows and 87*48*6 = 25056 vertices.
     */
    private void buildMesh(int layout_w, int layout_h, float wSpan, float z)
    {
        // Because floor(h*48/w) + 2 is more than h*48/w + 1 and at most h*48/w + 2, the grid
        // height rows*cell exceeds heightSpan by more than one cell and at most two, so the grid
        // always covers the span.
        int rows = (int)((float)(layout_h * 48) / layout_w) + 2;
        widthSpan = wSpan;
        heightSpan = widthSpan * layout_h / layout_w;
        // cell is the side of a square cell, so the columns span exactly widthSpan starting at
        // -widthSpan/2.
        float cell = widthSpan / 48F;
        vertexCount = rows * 48 * 6;

        float vertices[] = new float[vertexCount * 3];
        int v = 0;
        for(int i = 0; i < rows; i++)
        {
            for(int j = 0; j < 48; j++)
            {
                float x = -cell * 48F / 2.0F + j * cell;
                // Rows run downward from rows*cell/2, which centres the grid vertically.
                float y = rows * cell / 2.0F - i * cell;
                // Each cell is two triangles, top-left, bottom-left, top-right and then top-right,
                // bottom-left, bottom-right, both counter-clockwise with y pointing up.
                vertices[v++] = x;
                vertices[v++] = y;
                vertices[v++] = z;
                vertices[v++] = x;
                vertices[v++] = y - cell;
                vertices[v++] = z;
                vertices[v++] = x + cell;
                vertices[v++] = y;
                vertices[v++] = z;
                vertices[v++] = x + cell;
                vertices[v++] = y;
                vertices[v++] = z;
                vertices[v++] = x;
                vertices[v++] = y - cell;
                vertices[v++] = z;
                vertices[v++] = x + cell;
                vertices[v++] = y - cell;
                vertices[v++] = z;
            }

        }

        // Direct buffers in native byte order, four bytes per float, let glVertexAttribPointer
        // read from client memory; position(0) rewinds after put so GL starts at the first vertex.
        ByteBuffer vertexBytes = ByteBuffer.allocateDirect(vertices.length * 4);
        vertexBytes.order(ByteOrder.nativeOrder());
        vertexBuffer = vertexBytes.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
        int t = 0;
        float texCoords[] = new float[rows * 48 * 6 * 2];
        // v runs from 0 to 1 across all rows, including the extra ones, and grows as y falls.
        // 0.020833334 is 1/48, one column in u.
        float rowHeight = 1.0F / rows;
        for(int i = 0; i < rows; i++)
        {
            for(int j = 0; j < 48; j++)
            {
                float left = j * 0.020833334F;
                float top = i * rowHeight;
                float right = left + 0.020833334F;
                float bottom = top + rowHeight;
                // Corners follow the same six-vertex order as the positions, so vertex k in both
                // buffers is the same grid point.
                texCoords[t++] = left;
                texCoords[t++] = top;
                texCoords[t++] = left;
                texCoords[t++] = bottom;
                texCoords[t++] = right;
                texCoords[t++] = top;
                texCoords[t++] = right;
                texCoords[t++] = top;
                texCoords[t++] = left;
                texCoords[t++] = bottom;
                texCoords[t++] = left + 0.020833334F;
                texCoords[t++] = bottom;
            }

        }

        ByteBuffer texCoordBytes = ByteBuffer.allocateDirect(texCoords.length * 4);
        texCoordBytes.order(ByteOrder.nativeOrder());
        texCoordBuffer = texCoordBytes.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);
    }

    @SuppressLint({ "NewApi" })
    public final void draw(int textureId, int blurredImageTextureId)
    {
        // The first draw only records the clock; after that, any draw more than 3000 ms past the
        // last re-seed moves ripple 10 or 11, alternating, to a new random point with age zero.
        // Ripple 9 is set only by the constructor.
        if(autoRipple)
        {
            if(lastRippleTime == 0)
            {
                lastRippleTime = System.currentTimeMillis();
            }
            else
            {
                currentTime = System.currentTimeMillis();
                if(currentTime - lastRippleTime > 3000)
                {
                    lastRippleTime = currentTime;
                    ripplePool.ripples.get(rippleSign > 0 ? 10 : 11).update(random.nextFloat(), random.nextFloat(), System.currentTimeMillis());
                    rippleSign = -rippleSign;
                }
            }
        }
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, GlMatrix.getMvpMatrix(), 0);
        GLES20.glUniform1f(widthSpanHandle, widthSpan);
        GLES20.glUniform1f(heightSpanHandle, heightSpan);

        // Five floats per ripple: x, y, elapsed seconds (capped at 30), and two derived wave values
        long time = System.currentTimeMillis();
        // All twelve entries are sent, including untouched ones whose startTime of 0 gives an age
        // far past 30 s, which is capped. Example: a ripple started 2500 ms ago gives 2.5, 25.0
        // and 0.06 + 2.5/4.95 ≈ 0.565; a capped one gives 30, 300 and about 6.12.
        float[] touchData = new float[60];
        for(int i = 0; i < 12; i++) {
            Ripple ripple = ripplePool.ripples.get(i);
            float duration = (time - ripple.startTime) / 1000.0F;
            if(duration > 30F) {
                duration = 30F;
            }
            touchData[i * 5] = ripple.touchX;
            touchData[1 + i * 5] = ripple.touchY;
            touchData[2 + i * 5] = duration;
            touchData[3 + i * 5] = 10F * duration;
            touchData[4 + i * 5] = 0.06F + duration / 4.95F;
        }
        GLES20.glUniform1fv(touchHandle, 60, touchData, 0);
        GLES20.glUniform1fv(ratioHandle, ratio.length, ratio, 0);
        GLES20.glUniform1f(wavePowerHandle, 0.32999998F);

        // Strides of 12 and 8 bytes are three and two packed floats, matching the tightly filled
        // buffers from buildMesh.
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glEnableVertexAttribArray(texCoordHandle);

        // Unit 0 holds the sharp texture and unit 1 the blurred one; the sampler uniforms below
        // take those unit numbers, not the texture ids.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blurredImageTextureId);

        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glUniform1i(blurTextureHandle, 1);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
    }

    static {
        // Creates the twelve entries draw indexes, each with startTime 0, so each counts as fully
        // aged until update gives it a real time.
        ripplePool.ripples.add(new Ripple(0.5F, 0.5F, 0L));
        ripplePool.ripples.add(new Ripple(0.25F, 0.5F, 0L));
        ripplePool.ripples.add(new Ripple(0.5F, 0.25F, 0L));
        ripplePool.ripples.add(new Ripple(0.5F, 0.0F, 0L));
        ripplePool.ripples.add(new Ripple(0.5F, 0.5F, 0L));
        ripplePool.ripples.add(new Ripple(0.25F, 0.5F, 0L));
        ripplePool.ripples.add(new Ripple(0.5F, 0.25F, 0L));
        ripplePool.ripples.add(new Ripple(0.5F, 0.0F, 0L));
        ripplePool.ripples.add(new Ripple(0.5F, 0.0F, 0L));
        ripplePool.ripples.add(new Ripple(0.5F, 0.0F, 0L));
        ripplePool.ripples.add(new Ripple(0.5F, 0.0F, 0L));
        ripplePool.ripples.add(new Ripple(0.5F, 0.0F, 0L));
    }

    public static final class RippleList
    {
        public Stack<Ripple> ripples = new Stack<Ripple>();
    }

    /**
     * A ripple's origin plus a start time in System.currentTimeMillis milliseconds, which draw
     * turns into an age in seconds.
     */
    public static final class Ripple
    {
        public float touchX;
        public float touchY;
        public long startTime;

        public Ripple(float touchX, float touchY, long startTime)
        {
            this.touchX = touchX;
            this.touchY = touchY;
            // A new ripple always starts at time 0, so draw caps its age at 30 s.
            this.startTime = 0L;
        }

        public final void update(float touchX, float touchY, long startTime)
        {
            this.touchX = touchX;
            this.touchY = touchY;
            this.startTime = startTime;
        }
    }
}
