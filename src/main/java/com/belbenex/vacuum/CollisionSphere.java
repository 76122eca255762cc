/*
 * Holds only the radius used by sphere collision tests.
 */
package com.belbenex.vacuum;

public class CollisionSphere {

	float radius;
	
	public CollisionSphere(float r) {
		radius = r;
	}
	
}
