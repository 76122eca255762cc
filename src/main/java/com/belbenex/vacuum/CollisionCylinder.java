/*
 * Cylinder bounds for collision tests: copies all four components of the given center and axis
 * arrays, plus the radius and length.
 */
package com.belbenex.vacuum;

public class CollisionCylinder {
	
	float[] center = new float[4];
	float[] axis = new float[4];
	float radius; // of cylinder
	float length; // of cylinder
	
	CollisionCylinder(float[] c, float[] a, float r, float l) {
		center[0] = c[0];
		center[1] = c[1];
		center[2] = c[2];
		center[3] = c[3];
		
		axis[0] = a[0];
		axis[1] = a[1];
		axis[2] = a[2];
		axis[3] = a[3];
		
		radius = r;
		length = l;
	}
	
}
