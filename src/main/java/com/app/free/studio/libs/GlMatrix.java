/*
 * Keeps one static projection, view and model matrix shared by every caller and combines them as
 * projection times view times model. Callers reset the model once, set the frustum and camera when
 * the size changes, push and pop the model around each frame, then read the product or unproject a
 * point through it.
 */
package com.app.free.studio.libs;

import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Stack;

public final class GlMatrix {
	private static float[] projection= new float[16];
	private static float[] view = new float[16];
	/**
	 * Stays null until resetModel runs, so getMvpMatrix and unprojectPoint need that call first.
	 */
	private static float[] model;
	private static Stack<float[]> stack = new Stack<float[]>();
	private static FloatBuffer eyeBuffer;
	private static float[] eye= {0f,0f,0f };
	public static void resetModel() {
		model = new float[16];
		// A zero-degree rotation about X gives the identity matrix.
		Matrix.setRotateM(model, 0, 0, 1, 0, 0);
	}

	public static void pushModel() {
		stack.push(model.clone());
	}

	public static void popModel() {
		// Popping an empty stack throws EmptyStackException, so each pop needs a matching push.
		model = stack.pop();
	}

	public static void setLookAt(float x0, float y0, float z0, float x1,
			float y1, float z1, float x2, float y2, float z2) {
		// Builds the view from a fixed eye at (0,0,10) looking at the origin with +Y up.
		Matrix.setLookAtM(view, 0, 0, 0, 10, 0, 0, 0, 0, 1, 0);
		float[] eye = { 0f, 0f, 10f };
    ByteBuffer eyeByteBuffer = ByteBuffer.allocateDirect(3 * 4);
    eyeByteBuffer.order(ByteOrder.nativeOrder());
    eyeBuffer = eyeByteBuffer.asFloatBuffer();
		eyeBuffer.put(eye);
		((Buffer) eyeBuffer).position(0);
	}

	public static void setFrustum(float left, float right, float bottom,
			float top, float near, float far) {
		// Uses the left and right arguments with a fixed bottom of -1, top of 1, near of 5 and far
		// of 100.
		Matrix.frustumM(projection, 0, left, right, -1, 1, 5, 100);
	}

	public static float[] getMvpMatrix() {
		float[] mvp = new float[16];
		float[] mv = new float[16];
		Matrix.multiplyMM(mv, 0, view, 0, model, 0);
		Matrix.multiplyMM(mvp, 0, projection, 0, mv, 0);
		return mvp;
	}

	public static float[] unprojectPoint() {
		float[] mvp = new float[16];
		float[] mv = new float[16];
		Matrix.multiplyMM(mv, 0, view, 0, model, 0);
		Matrix.multiplyMM(mvp, 0, projection, 0, mv, 0);
		float[] inv = new float[16];
		Matrix.invertM(inv, 0, mvp, 0);

		// Clip point (1,1) is the top-right corner at depth 0.95; the inverse MVP maps it back
		// into model space.
		float[] v = {1,1,0.95f, 1};
		float[] vout= new float[4];;
		Matrix.multiplyMV(vout, 0, inv, 0, v, 0);

		// Divides by w for the perspective step, and x and y are then doubled.
		return new float[] { vout[0] / vout[3]*2, vout[1] / vout[3]*2, vout[2] / vout[3]};
	}
}
