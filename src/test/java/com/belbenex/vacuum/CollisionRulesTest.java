/*
 * Checks CollisionTest's three tests on hand-placed asteroids. The cylinder and toroid tests must
 * sort a position into inside, before the segment's start, past its end or through its wall, and
 * on a wall hit must reverse only drift heading out of the tube, and only when the last flag is
 * true. The sphere pair test compares the distance between centres with the sum of the radii.
 */
package com.belbenex.vacuum;

import static org.junit.Assert.assertEquals;

import com.belbenex.vacuum.CollisionTest.CollisionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollisionRulesTest {

	/** An asteroid of scale 1 (wall margin 1.6) at x, y, z, drifting by vx, vz. */
	private static Asteroid asteroid(float x, float y, float z, float vx, float vz) {
		return new Asteroid(null, null, 0, x, y, z, 0, 0, 0, vx, 0, vz, 1);
	}

	@Test
	public void cylinderTellsInsideBeforeStartPastEndAndWallAndBouncesOutwardDrift() {
		// A straight segment: radius 20 and length 40 along -Z from the origin.
		TubeSegment straight = new TubeSegment(TubeSegment.STRAIGHT, 0);
		// The straight segment runs from z 0 to z -40: z -10 is inside, z 1 is before the start
		// and z -41 is past the end.
		assertEquals(CollisionType.NONE, CollisionTest.SphereInCylinder(asteroid(0, 0, -10, 0, 0), straight, true));
		assertEquals(CollisionType.PAST_START, CollisionTest.SphereInCylinder(asteroid(0, 0, 1, 0, 0), straight, true));
		assertEquals(CollisionType.PAST_END, CollisionTest.SphereInCylinder(asteroid(0, 0, -41, 0, 0), straight, true));

		// At x 19 the margin of 1.6 reaches 20.6, beyond the radius of 20, so the wall is hit; the
		// outward x drift of 5 is reversed while the z drift of -1 is kept.
		Asteroid outward = asteroid(19, 0, -10, 5, -1);
		assertEquals(CollisionType.OUTSIDE_WALL, CollisionTest.SphereInCylinder(outward, straight, true));
		assertEquals(-5, outward.worldVelocity[0], 0.001);
		assertEquals(-1, outward.worldVelocity[2], 0.001);
		// Drift already heading inward stays at -5: only outward motion flips.
		Asteroid inward = asteroid(19, 0, -10, -5, -1);
		assertEquals(CollisionType.OUTSIDE_WALL, CollisionTest.SphereInCylinder(inward, straight, true));
		assertEquals(-5, inward.worldVelocity[0], 0);
		// With the last argument false the wall is still hit, but the velocity is left as it was.
		Asteroid ship = asteroid(19, 0, -10, 5, -1);
		CollisionTest.SphereInCylinder(ship, straight, false);
		assertEquals(5, ship.worldVelocity[0], 0);
	}

	private static Asteroid onBend(double degrees, float offset, float outwardSpeed) {
		// A point of the easy bend (radius 200 about (-200, 0, 0)), offset from its centre line.
		double a = Math.toRadians(degrees);
		float r = 200 + offset;
		// The point and the velocity both lie along the bend's radius at that angle, so the
		// velocity points straight out of the tube.
		return asteroid((float) (-200 + r * Math.cos(a)), 0, (float) (-r * Math.sin(a)),
				(float) (outwardSpeed * Math.cos(a)), (float) (-outwardSpeed * Math.sin(a)));
	}

	@Test
	public void toroidTellsInsideBeforeStartPastEndAndWallAndBouncesOutwardDrift() {
		TubeSegment bend = new TubeSegment(TubeSegment.EASY, 0);
		// 15 degrees lies within the bend's sweep, while -3 and 33 lie beyond its start and its
		// end.
		assertEquals(CollisionType.NONE, CollisionTest.SphereInToroid(onBend(15, 0, 0), bend, true));
		assertEquals(CollisionType.PAST_START, CollisionTest.SphereInToroid(onBend(-3, 0, 0), bend, true));
		assertEquals(CollisionType.PAST_END, CollisionTest.SphereInToroid(onBend(33, 0, 0), bend, true));

		Asteroid outward = onBend(15, 19, 5);
		assertEquals(CollisionType.OUTSIDE_WALL, CollisionTest.SphereInToroid(outward, bend, true));
		// The radial drift (5 cos 15, -5 sin 15) comes back reversed as (-5 cos 15, 5 sin 15).
		assertEquals(-5 * Math.cos(Math.toRadians(15)), outward.worldVelocity[0], 0.001);
		assertEquals(5 * Math.sin(Math.toRadians(15)), outward.worldVelocity[2], 0.001);
	}

	@Test
	public void spheresTouchOnlyCloserThanTheirRadii() {
		// Collision radii are 1.2 times the scale: 1.2 each here.
		assertEquals(CollisionType.SPHERE_TOUCHING, CollisionTest.SphereTouchingSphere(asteroid(0, 0, 0, 0, 0), asteroid(0, 0, 2.3f, 0, 0)));
		assertEquals(CollisionType.NONE, CollisionTest.SphereTouchingSphere(asteroid(0, 0, 0, 0, 0), asteroid(0, 0, 2.5f, 0, 0)));
	}
}
