/*
 * A world object that stores the given model and a tube index alongside the pose and velocity
 * handled by the base constructor.
 */
package com.belbenex.vacuum;

import android.content.Context;

public class Asteroid extends WorldObject {
	
	int tubeIndex;
	
	public Asteroid(Context context, Model m, int ti, float x, float y, float z, float rx, float ry, float rz, float vx, float vy, float vz, float s) {
		super(context, x, y, z, rx, ry, rz, vx, vy, vz, s);
		
		model = m;
		tubeIndex = ti;
	}
	
}
