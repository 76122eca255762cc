package com.belbenex.vacuum;

public class CollisionTest {
	
	public enum CollisionType {
		NONE,
		SPHERE_TOUCHING,
		PAST_START,
		PAST_END,
		OUTSIDE_WALL,
	}
	
	/**
	 * Shared scratch state, so these methods are neither reentrant nor safe to call from several
	 * threads.
	 */
	private static float d;
	private static float[] spherePos = new float[4];
	private static float[] normal = new float[4];
	private static float[] sphereProj = new float[4];
	
	public static CollisionType SphereTouchingSphere(WorldObject wo1, WorldObject wo2) {
		d = (float) Math.sqrt(Math.pow(wo1.position[12]-wo2.position[12], 2) + Math.pow(wo1.position[13]-wo2.position[13], 2) + Math.pow(wo1.position[14]-wo2.position[14], 2));
		// Strict comparison, so spheres exactly radius-sum apart do not count as touching.
		if(d < wo1.collisionSphere.radius + wo2.collisionSphere.radius) {
			return CollisionType.SPHERE_TOUCHING;
		} else {
			return CollisionType.NONE;
		}
	}
	
	public static CollisionType SphereInSphere(WorldObject sphere1, WorldObject sphere2) {
		d = (float) Math.sqrt(Math.pow(sphere1.position[12]-sphere2.position[12], 2) + Math.pow(sphere1.position[13]-sphere2.position[13], 2) + Math.pow(sphere1.position[14]-sphere2.position[14], 2));
		// Reports OUTSIDE_WALL once sphere2 no longer fits entirely inside sphere1.
		if(d > sphere1.collisionSphere.radius - sphere2.collisionSphere.radius) {
			return CollisionType.OUTSIDE_WALL;
		} else {
			return CollisionType.NONE;
		}
	}
	
	public static CollisionType SphereInCylinder(WorldObject sphere, TubeSegment cylinder, boolean bounce) {
		
		Vec.setVec(spherePos, sphere.position[12], sphere.position[13], sphere.position[14]);
		Vec.subtract(spherePos, cylinder.collisionCylinder.center);
		
		// Get the projection of the sphere onto the axis of the cylinder
		Vec.setVec(sphereProj, cylinder.collisionCylinder.axis);
		Vec.normalize(sphereProj);
		Vec.multiply(sphereProj, Vec.dot(spherePos, cylinder.collisionCylinder.axis));
		
		
		// Check to see if the sphere projection is within the cylinder
		float magProj = Vec.magnitude3(sphereProj);
		
		CollisionType retVal = CollisionType.NONE;
		
		// The sign is checked because magProj alone cannot tell before-start from past-end.
		if(Vec.dot(sphereProj, cylinder.collisionCylinder.axis) < 0) {
			// sphere is before the start of the tube
			retVal = CollisionType.PAST_START;
		} else if(magProj > cylinder.collisionCylinder.length) {
			// sphere is past the end of the tube
			retVal = CollisionType.PAST_END;
		} else {
			// Leaves only the radial offset from the axis, which is compared against the wall.
			Vec.subtract(spherePos, sphereProj);
			
			// Check to see if sphere position is still in the cylinder
			if(Vec.magnitude3(spherePos) > cylinder.collisionCylinder.radius-(1.6*sphere.scale)) {
				// Only reflects while moving outward, so a sphere still inside the margin is not
				// flipped back repeatedly.
				if(bounce && (Vec.dot(spherePos, sphere.worldVelocity) >= 0)) {
					// reflect the vector off of the cylinder
					Vec.normalize(spherePos);
					// This is the reflection v - 2(v·n)n with unit wall normal n.
					Vec.multiply(spherePos, 2*Vec.dot(sphere.worldVelocity, spherePos));
					sphere.worldVelocity[0] = sphere.worldVelocity[0]-spherePos[0];
					sphere.worldVelocity[1] = sphere.worldVelocity[1]-spherePos[1];
					sphere.worldVelocity[2] = sphere.worldVelocity[2]-spherePos[2];
				}
				retVal = CollisionType.OUTSIDE_WALL;
			} else {
				retVal = CollisionType.NONE;
			}
		}
		
		return retVal;
	}
	
	public static CollisionType SphereInToroid(WorldObject sphere, TubeSegment toroid, boolean bounce) {
		
		Vec.setVec(spherePos, sphere.position[12], sphere.position[13], sphere.position[14]);
		Vec.subtract(spherePos, toroid.collisionToroid.center);
		
		// Create the normal to the plane
		Vec.setVec(normal, toroid.collisionToroid.startVec);
		// startVec and endVec must not be parallel, or the plane normal is undefined.
		Vec.cross(normal, toroid.collisionToroid.endVec);
		Vec.normalize(normal);
		
		// Get the projection of the sphere onto the toroid plane
		Vec.setVec(sphereProj, normal);
		// Removing the out-of-plane part and scaling to externalRadius gives the nearest point on
		// the toroid's centre circle.
		Vec.multiply(sphereProj, Vec.dot(spherePos, normal));
		Vec.subtract(sphereProj, spherePos);
		Vec.normalize(sphereProj);
		Vec.multiply(sphereProj, -toroid.collisionToroid.externalRadius);
		
		// Check to see if the sphere position is still in the toroid
		float sphereProjMag = Vec.magnitude3(sphereProj);
		
		// Rounding can push the acos argument past ±1, giving NaN; then the comparison below fails
		// and the wall check runs.
		float angStart = (float) Math.acos(Vec.dot(sphereProj,toroid.collisionToroid.startVec)/(sphereProjMag * Vec.magnitude3(toroid.collisionToroid.startVec)));
		float angEnd = (float) Math.acos(Vec.dot(sphereProj,toroid.collisionToroid.endVec)/(sphereProjMag * Vec.magnitude3(toroid.collisionToroid.endVec)));
		
		CollisionType retVal = CollisionType.NONE;
		
		// outside the arc spanned by this segment
		if((angStart + angEnd) > 0.5245987755982988) {
			// The farther end from the sphere decides which side it has left by.
			if(angStart > angEnd) {
				retVal = CollisionType.PAST_END;
			} else {
				retVal = CollisionType.PAST_START;
			}
		} else {
			Vec.subtract(spherePos, sphereProj);
			if (Vec.magnitude3(spherePos) > toroid.collisionToroid.internalRadius-(1.6*sphere.scale)){
				if(bounce && (Vec.dot(spherePos, sphere.worldVelocity) >= 0)) {
					// reflect the vector off of the toroid wall
					Vec.normalize(spherePos);
					Vec.multiply(spherePos, 2*Vec.dot(sphere.worldVelocity, spherePos));
					sphere.worldVelocity[0] = sphere.worldVelocity[0]-spherePos[0];
					sphere.worldVelocity[1] = sphere.worldVelocity[1]-spherePos[1];
					sphere.worldVelocity[2] = sphere.worldVelocity[2]-spherePos[2];

				}
				retVal = CollisionType.OUTSIDE_WALL;
			} else {
				retVal = CollisionType.NONE;
			}
		}
		return retVal;
	}
}
