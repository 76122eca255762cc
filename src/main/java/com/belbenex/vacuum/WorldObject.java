/*
 * Base for a moving, drawable 3D object held as a translation matrix, an orientation matrix and
 * velocity vectors. Each constructor calls initMembers and then setUp, which zeroes the state and
 * applies the given position, spin, world velocity and scale. update advances orientation and
 * position by a time step, and draw applies position, orientation and scale to the GL matrix stack
 * before drawing the model.
 */
package com.belbenex.vacuum;

import android.content.Context;
import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

public abstract class WorldObject {
	protected Context mContext;
	protected String name;
	protected float[] position = new float[16];					//position matrix	
	protected float[] orientation = new float[16];				//orientation matrix
	protected float[] worldVelocity = new float[4];				//velocity relative to world
	protected float[] localVelocity = new float[4];				//velocity relative to orientation
	protected float[] angVelocity = new float[4];				//angular velocity
	protected float scale = 1.0f;								//model scale
	protected float[] result = new float[4];					//a temp vector to store calculations
	
	protected CollisionSphere collisionSphere;
	protected CollisionCylinder collisionCylinder;
	protected CollisionToroid collisionToroid;
	protected Model model;
	
	public WorldObject(Context con) {
		initMembers(con);
		setUp(0,0,0,0,0,0,0,0,0,1.0f);
	}
	
	public WorldObject(Context con, float x, float y, float z, float rad) {
		initMembers(con);
		setUp(x,y,z,0, 0, 0, 0, 0, 0, rad);
	}
	
	public WorldObject(Context con, float x, float y, float z, float rx, float ry, float rz, float wx, float wy, float wz, float rad) {
		initMembers(con);
		setUp(x, y, z, rx, ry, rz, wx, wy, wz, rad);
	}
	
	private void initMembers(Context con) {
		this.model = new Model(con);
		this.mContext = con;
	}
	
	/**
	 * Clears all state first, so a constructor's arguments are applied to a known base; rad sets
	 * both the drawing scale and the collision size.
	 */
	private void setUp(float x, float y, float z, float rx, float ry, float rz, float wx, float wy, float wz, float rad) {
		Matrix.setIdentityM(orientation, 0);
		Matrix.setIdentityM(position, 0);
		Vec.setIdentityV(worldVelocity);
		Vec.setIdentityV(localVelocity);
		Vec.setIdentityV(angVelocity);
		
		Vec.setIdentityV(result);
		
		Matrix.translateM(position, 0, x, y, z);
		setRotation(rx,ry,rz);
		setWorldVelocity(wx,wy,wz);
		this.scale = rad;
		
		// The collision sphere is 20% larger than the model scale, e.g. rad 0.5 gives a sphere of
		// 0.6.
		float boundingscale = rad * 1.2f;
		collisionSphere = new CollisionSphere(boundingscale);
	}
	
	public void loadTextures(GL10 gl) {
	}
	
	/**
	 * angVelocity is in degrees per time unit, since Matrix.rotateM takes degrees; the x turn is
	 * applied before the y turn.
	 */
	public void update(float timeDelta) {
		Matrix.rotateM(orientation, 0, timeDelta * angVelocity[0],1.0f,0.0f,0.0f);		
		Matrix.rotateM(orientation, 0, timeDelta * angVelocity[1],0.0f,1.0f,0.0f);		
		
		// Local velocity is turned into world axes by the current orientation, then the world
		// velocity is added, so thrust follows the facing direction.
		Matrix.multiplyMV(result, 0, orientation, 0, localVelocity, 0);
		Vec.add(result, worldVelocity);
		// position holds only a translation, so translateM here moves it by velocity times
		// timeDelta along world axes.
		Matrix.translateM(position, 0, timeDelta * result[0], timeDelta * result[1], timeDelta * result[2]);
	}
	
	public void draw(GL10 gl) {
		if (model!=null) {
			gl.glPushMatrix();
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);//Make sure the model has full color
				// Order matters: translate, then rotate, then scale, so the model spins and scales
				// about its own origin.
				gl.glMultMatrixf(position,0);
				gl.glMultMatrixf(orientation,0);
				gl.glScalef(scale,scale,scale);
				model.draw(gl);
			gl.glPopMatrix();
		}
			
	}
	
	/**
	 * Leaves scale, model and collision sphere as they were.
	 */
	public void reset() {
		Matrix.setIdentityM(orientation, 0);
		Matrix.setIdentityM(position, 0);
		Vec.setIdentityV(worldVelocity);
		Vec.setIdentityV(localVelocity);
		Vec.setIdentityV(angVelocity);
		
		Vec.setIdentityV(result);
	}
	
	public void setPosition(float x, float y, float z) {
		Matrix.setIdentityM(position, 0);
		Matrix.translateM(position, 0, x, y, z);
	}
	
	public float[] getPosition() {
		// Elements 12 to 14 are the translation column of a column-major OpenGL matrix.
		return new float[] {position[12],position[13],position[14]};
	}
	
	public void setWorldVelocity(float x, float y, float z) {
		Vec.setVec(worldVelocity, x, y, z);
	}
	public void setLocalVelocity(float x, float y, float z) {
		// z is negated, so a positive z argument moves along the negative z axis.
		Vec.setVec(localVelocity, x, y, -z);
	}
	
	public void setRotation(float x, float y, float z) {
		Vec.setVec(angVelocity, x, -y, z);
	}
	
	
}
