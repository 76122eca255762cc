/*
 * A world object drawn as a half-transparent textured square. A HAS_POD target turns to face its
 * orienter object, while a RETURN_POD target uses its own orientation and is drawn from both
 * sides. Static init must load both meshes with a GL context before any draw, and setOrienter must
 * be called before a HAS_POD target is drawn.
 */
package com.belbenex.vacuum;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

public class Target extends WorldObject
{
	/**
	 * The type values index targetMeshes, so they must stay in 0 to NUM_TARGET_TYPES - 1.
	 */
	final static int HAS_POD = 0;
	final static int RETURN_POD = 1;
	final static int NUM_TARGET_TYPES = 2;
	
	int type;
								 
	private static Mesh[] targetMeshes;
	
	static final float[] targetVerts = {-1, -1, 0,
                              1, -1, 0,
                             -1,  1, 0,
                              1,  1, 0};

	static final float[] texCoords = {0, 0,
							   1, 0,
							   0, 1,
							   1, 1};

	static final short[] targetIndices = {0, 1, 2, 2, 1, 3};
	WorldObject orienter;
	float[] temp1 = new float[4];
	float[] temp2 = new float[4];
	float angle;
	int frame;
	public Target(Context c, int t, float s)
	{
		super(c, 0.0F, 0.0F, 0.0F, s);
		type = t;
		temp1[3] = 1;
		temp2[3] = 1;
	}
	
	public Target(Context c, int t, float x, float y, float z, float s)
	{
		super(c, x, y, z, s);
		type = t;
		temp1[3] = 1;
		temp2[3] = 1;
	}
	
	public static void init(Context context, GL10 gl)
	{
		targetMeshes = new Mesh[NUM_TARGET_TYPES];
		targetMeshes[HAS_POD] = Mesh.initMesh(context, gl, targetVerts, targetIndices, null, texCoords, true, "TargetGreen.png", GL10.GL_TRIANGLES);
		targetMeshes[RETURN_POD] = Mesh.initMesh(context, gl, targetVerts, targetIndices, null, texCoords, true, "TargetBlue.png", GL10.GL_TRIANGLES);
	}
	
	public void setOrienter(WorldObject wo)
	{
		this.orienter = wo;
	}
	
	@Override
	public void draw(GL10 gl)
	{
		gl.glPushMatrix();

		gl.glMultMatrixf(position, 0);
		if (type == HAS_POD)
		{
			// temp1 is the horizontal direction to the orienter, with y dropped.
			temp1[0] = orienter.position[12]-position[12];
			temp1[1] = 0;
			temp1[2] = orienter.position[14]-position[14];
			
			Vec.normalize(temp1);
			
			// acos of the z part gives the yaw away from +z, and the sign comes from x. With the
			// orienter on +x, temp1 is (1,0,0), giving +90 degrees, which turns the quad's +z
			// normal to +x.
			angle = (float) Math.acos(temp1[2]) * (((orienter.position[12]-position[12])>0)?1:-1);
			gl.glRotatef((float) (Math.toDegrees(angle)), 0, 1, 0);
			
			temp2[0] = orienter.position[12]-position[12];
			temp2[1] = orienter.position[13]-position[13];
			temp2[2] = orienter.position[14]-position[14];
			
			Vec.normalize(temp2);
			
			// The pitch is the angle between the horizontal and the full direction. A turn about
			// -x tilts +z toward +y when the orienter is above.
			angle = (float) Math.acos(Vec.dot(temp1, temp2)) * (((orienter.position[13]-position[13])>0)?1:-1);
			gl.glRotatef((float) (Math.toDegrees(angle)), -1, 0, 0);

		}
		else
		{
			// RETURN_POD uses the object's own orientation matrix instead of facing the orienter.
			gl.glMultMatrixf(orientation, 0);
		}

		gl.glScalef(scale, scale, scale);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(1.0F, 1.0F, 1.0F, 0.5F);
		targetMeshes[type].draw(gl);
		if (type==RETURN_POD)
		{
			// A second draw with clockwise front faces shows the quad from behind when face
			// culling is on.
			gl.glFrontFace(GL10.GL_CW);
			targetMeshes[type].draw(gl);
			gl.glFrontFace(GL10.GL_CCW);
		}
		gl.glDisable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_LIGHTING);

		gl.glPopMatrix();
	}
}
