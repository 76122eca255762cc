/*
 * Static helpers that work in place on float arrays of at least four entries: each writes into its
 * first argument and touches only indices 0 to 2, except setIdentityV, which also sets index 3 to
 * 1.
 */
package com.belbenex.vacuum;

/**
 * Vector helpers over the x, y and z of 4-float arrays. The first argument receives the result.
 */
public class Vec {
	public static void setIdentityV(float[] v) {
		v[0] = 0;
		v[1] = 0;
		v[2] = 0;
		v[3] = 1;
	}
	
	public static void setVec(float[] v, float x, float y, float z) {
		v[0] = x;
		v[1] = y;
		v[2] = z;
	}
	
	public static void setVec(float[] v, float[] from) {
		setVec(v, from[0], from[1], from[2]);
	}
	
	public static void add(float[] v, float[] w) {
		setVec(v, v[0] + w[0], v[1] + w[1], v[2] + w[2]);
	}
	
	public static void subtract(float[] v, float[] w) {
		setVec(v, v[0] - w[0], v[1] - w[1], v[2] - w[2]);
	}
	
	public static void multiply(float[] v, float s) {
		setVec(v, v[0] * s, v[1] * s, v[2] * s);
	}
	
	public static float dot(float[] v, float[] w) {
		return v[0] * w[0] + v[1] * w[1] + v[2] * w[2];
	}
	
	public static float magnitude3(float[] v) {
		// Uses only x, y and z, so the fourth entry never affects the length.
		return (float) Math.sqrt(dot(v, v));
	}
	
	public static void normalize(float[] v) {
		multiply(v, 1 / magnitude3(v));
	}
	
	/**
	 * v becomes v x w.
	 */
	public static void cross(float[] v, float[] w) {
		// All three products are computed from v's old values before setVec writes any of them, so
		// updating v in place gives the true cross product; passing the same array as w gives
		// zero.
		setVec(v, v[1] * w[2] - v[2] * w[1], v[2] * w[0] - v[0] * w[2], v[0] * w[1] - v[1] * w[0]);
	}
}
