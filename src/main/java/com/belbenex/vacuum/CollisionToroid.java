/*
 * Describes a curved tube segment for collision tests: a center, start and end vectors spanning
 * the arc, and internal and external radii. The constructor copies all four components of each
 * array.
 */
package com.belbenex.vacuum;

public class CollisionToroid {
	
	float[] center = new float[4];
	float[] startVec = new float[4];
	float[] endVec = new float[4];
	float internalRadius; // of toroid
	float externalRadius; // of toroid
	
	CollisionToroid(float ir, float er, float[] c, float[] s, float[] e) {
		center[0] = c[0];
		center[1] = c[1];
		center[2] = c[2];
		center[3] = c[3];
		
		startVec[0] = s[0];
		startVec[1] = s[1];
		startVec[2] = s[2];
		startVec[3] = s[3];
		
		endVec[0] = e[0];
		endVec[1] = e[1];
		endVec[2] = e[2];
		endVec[3] = e[3];
		
		internalRadius = ir;
		externalRadius = er;
	}
	
}
