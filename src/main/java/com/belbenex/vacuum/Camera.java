/*
 * Builds view matrices from a followed object. update inverts that object's orientation into the
 * rotation matrix and negates its position into the translation matrix. orient then applies both
 * matrices to the GL matrix stack.
 */
package com.belbenex.vacuum;

import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

public class Camera {
	private float[] rotMatrix = new float[16];
	private float[] transMatrix = new float[16];
	private float[] tempMatrix = new float[16];
	
	private WorldObject mFollowObject = null;
	
	
	public Camera() {
		Matrix.setIdentityM(rotMatrix, 0);
		Matrix.setIdentityM(transMatrix, 0);
	}
	
	public void follow(WorldObject wo) {
		mFollowObject = wo;
	}
	
	public void update() {
		if(mFollowObject != null) {
			for(int i = 0; i < 16; i++) tempMatrix[i] = mFollowObject.orientation[i];
			
			Matrix.invertM(rotMatrix, 0, tempMatrix, 0);
			
			// Indices 12 to 14 hold the translation column of a column-major 4x4 matrix, so
			// negating them moves the world opposite to the object.
			transMatrix[12] = -mFollowObject.position[12];
			transMatrix[13] = -mFollowObject.position[13];
			transMatrix[14] = -mFollowObject.position[14];
			
		}
	}
	
	/**
	 * Each glMultMatrixf post-multiplies, so vertices are translated first and then rotated.
	 */
	public void orient(GL10 gl) {	
		gl.glMultMatrixf(rotMatrix, 0);
		
		gl.glMultMatrixf(transMatrix, 0);
	}
	
	public void orientRot(GL10 gl) {	
		gl.glMultMatrixf(rotMatrix, 0);
	}
	
	public void orientTrans(GL10 gl) {	
		gl.glMultMatrixf(transMatrix, 0);
	}
	
	public void translate(float x, float y, float z) {
		Matrix.translateM(transMatrix, 0, -x, -y, -z);
	}
	
	public void translate(float[] dir) {
		// Each component is negated here and again in translate, so the matrix is moved by +dir.
		translate(-dir[0], -dir[1], -dir[2]);
	}
	
	public void rotate(float a, float x, float y, float z) {
		Matrix.rotateM(rotMatrix, 0, -a, x, y, z);
	}
}
