/*
 * Describes one tube piece of four types: a straight piece with a cylinder collider and three
 * curved pieces with torus colliders of shrinking bend radius. Static init must run before
 * initModels, which needs a GL context, and before any draw. tubeTrans and tubeRot are filled per
 * type in init but are not read in this class.
 */
package com.belbenex.vacuum;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

public class TubeSegment
{
	public static final int STRAIGHT = 0;
	public static final int EASY = 1;
	public static final int MEDIUM = 2;
	public static final int HARD = 3;
	
	public static final int SCALE = 20;
	private static final int NUM_TUBE_MODELS = 4;
	
	/**
	 * Each row holds two values per tube type, set in init.
	 */
	static final float[][] tubeTrans = new float[NUM_TUBE_MODELS][];
	static final float[] tubeRot = new float[NUM_TUBE_MODELS];

	private static Model[] tubeModels = new Model[NUM_TUBE_MODELS];
	public static Model cap;
	public int type;
	public float rotation;	
	
	CollisionToroid collisionToroid;
	CollisionCylinder collisionCylinder;

	/**
	 * t must be 0 to 3; curved types index size[t-1].
	 */
	public TubeSegment(int t, float r)
	{
		type = t;
		rotation = r;
		
		// create collision objects
		if (t == STRAIGHT)
		{
			collisionToroid = null;
			// A radius-20 cylinder from the origin running 40 units down -z.
			collisionCylinder = new CollisionCylinder(
					new float [] {0.0f, 0.0f, 0.0f, 1.0f}, // the origin
					new float [] {0.0f, 0.0f, -1.0f, 1.0f}, // the axis
					SCALE, (SCALE*2)); // r, height
		}
		else
		{
			float[] startVec = {1.0F,0.0F,0.0F,1.0F};
			float[] size = {10.0F, 7.0F, 3.0F};
			// The arc centre lies one bend radius along -x, so the arc passes through the origin;
			// for EASY that is 10 * 20 = 200, giving a centre of (-200,0,0).
			float[] center = {-size[t-1]*SCALE,0.0F,0.0F,1.0F};
			// The end vector (0.866,0,-0.5) is 30 degrees from startVec, since cos 30 = 0.866.
			collisionToroid = new CollisionToroid(SCALE, (size[t-1]*SCALE), center, startVec, new float[] {0.866F,0.0F,-0.5F,1.0F});
			collisionCylinder = null;
		}
	}
	
	public static void init(Context c)
	{
		for (int i=0; i<NUM_TUBE_MODELS; i++)
		{
			tubeTrans[i] = new float[2];
			tubeModels[i] = new Model(c);
		}

		cap = new Model(c);

		tubeTrans[0][0] = 0.0f; tubeTrans[0][1] = -2.0f;
		tubeTrans[1][0] = -1.34f; tubeTrans[1][1] = -5.0f;
		tubeTrans[2][0] = -0.938f; tubeTrans[2][1] = -3.5f;
		tubeTrans[3][0] = -0.402f; tubeTrans[3][1] = -1.5f;
		
		tubeRot[0] = 0;
		tubeRot[1] = 30;
		tubeRot[2] = 30;
		tubeRot[3] = 30;
	}

	public static void initModels(Context c, GL10 gl)
	{
		for (int i=0; i<NUM_TUBE_MODELS; i++)
		{
			// The file names tube0 to tube3 follow the type index.
			tubeModels[i].init(gl, "tube" + i + ".objf");
		}

		cap.init(gl, "cap.objf");
	}
		
	public void draw(GL10 gl)
	{
		tubeModels[type].draw(gl);
	}
}
