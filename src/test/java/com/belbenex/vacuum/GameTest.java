package com.belbenex.vacuum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.opengl.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import stubs.GLStandIn;

/**
 * The game as Main starts it, with the test doing the GL thread's part on the renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private final GLStandIn glStandIn = new GLStandIn();
	private final GL10 gl = glStandIn.gl();
	private SensorManager sensors;
	private Sensor orientation;
	private ActivityController<Main> controller;
	private Main main;
	private GLRenderer renderer;
	private PlayerShip ship;

	@Before
	public void startGame() {
		// Default options and a network reported as down, so every test starts alike.
		TestSupport.resetOptions();
		TestSupport.network(false);
		// The orientation sensor is added before Main starts, so a listener registered at launch
		// can receive the events that tilt sends.
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		controller = TestSupport.startMain();
		main = controller.get();
		renderer = TestSupport.renderer(main);
		ship = field("mPlayerShip");
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 800, 480);
		// Past the velocity track's double-tap window, counted from 0.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		frame(0);
	}

	private <T> T field(String name) {
		return ReflectionHelpers.getField(renderer, name);
	}

	private void frame(int millis) {
		// The clock moves first so the frame sees the time pass; 0 redraws with no time passing.
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
		renderer.onDrawFrame(gl);
		// Idling runs whatever the frame posted to the main thread, such as a pause after a crash.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Both event times are the current shadow uptime, the clock that the tests advance.
		ReflectionHelpers.<MainView>getField(main, "mMainView").dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean key(int action, int code) {
		// Returns whether the view handled the key, so keys the game ignores give false.
		return ReflectionHelpers.<MainView>getField(main, "mMainView").dispatchKeyEvent(new KeyEvent(action, code));
	}

	private void tilt(float pitch, float roll) {
		// Orientation values are azimuth, pitch and roll; only pitch and roll are set here.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
				.setTimestamp(0).setValues(new float[] { 0, pitch, roll }).build());
	}

	private boolean played(int sound) {
		// True once the renderer's SoundPool has played that raw resource during the test.
		return shadowOf(ReflectionHelpers.<SoundPool>getField(renderer, "mSoundPool")).wasResourcePlayed(sound);
	}

	private float currentSegment() {
		return field("currentSegment");
	}

	/** The textures bound while drawing, as digits and '.' for the HUD's numbers. */
	private String digitsDrawn() {
		// Indices 0 to 9 are the digit textures and 10 is the decimal point, in the same order as
		// the character string below.
		Mesh[] digitMeshes = ReflectionHelpers.getStaticField(GLText.class, "digitMeshes");
		StringBuilder digits = new StringBuilder();
		for (Object[] call : glStandIn.calls) {
			// Only glBindTexture calls are matched, and call[2] holds the bound texture id.
			for (int i = 0; i < 11 && call[0].equals("glBindTexture"); i++) {
				if (digitMeshes[i].mTextureID == (Integer) call[2]) {
					digits.append("0123456789.".charAt(i));
				}
			}
		}
		// Clearing means the next call sees only textures bound after this one.
		glStandIn.calls.clear();
		return digits.toString();
	}

	@Test
	public void flyingDownTheTubeAdvancesTheWindowASegmentAtATime() {
		// The 800x480 view shows 1.5 pixels a HUD unit. The track spans 64 to 210 units up from
		// the bottom, 40 to 88 pixels from the left.
		touch(MotionEvent.ACTION_DOWN, 60, 480 - 1.5f * 210);
		// The top of the track gives the full forward speed, -75 along local z.
		assertEquals(-75, ship.localVelocity[2], 0.01);
		// At most 40 frames of 50 ms, two seconds in all, until the ship crosses into segment 1.
		for (int i = 0; i < 40 && currentSegment() == 0; i++) {
			frame(50);
		}
		assertEquals(1, currentSegment(), 0);
		// The window of loaded segments moves on by one, to indices 1 through 9.
		assertEquals(1, (int) field("startTubeIndex"));
		assertEquals(9, (int) field("endTubeIndex"));
		// The ship is past the end of the first straight segment, which runs 40 units from the
		// origin.
		assertTrue(ship.position[14] < -40);
		assertEquals(1, this.<List<Asteroid>>field("mAsteroids").size());
		assertEquals(GLRenderer.UNPAUSED, renderer.gameState);
	}

	@Test
	public void velocityTrackSetsTheSpeedAndADoubleTapStops() {
		touch(MotionEvent.ACTION_DOWN, 60, 480 - 1.5f * 210);
		assertEquals(-75, ship.localVelocity[2], 0.01);
		// A second down inside the double-tap window stops the ship, wherever on the track it
		// lands.
		touch(MotionEvent.ACTION_DOWN, 60, 480 - 1.5f * 137);
		assertEquals(0, ship.localVelocity[2], 0);

		// Waiting a second closes the window, so the next touch sets the speed again.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		touch(MotionEvent.ACTION_MOVE, 60, 480 - 1.5f * 137);
		// 137 units is midway along the 64-to-210 track, so the speed is half of -75.
		assertEquals(-37.5, ship.localVelocity[2], 0.01);
		// A touch off the track at x 300 and one below it at 20 units both leave the speed
		// unchanged.
		touch(MotionEvent.ACTION_DOWN, 300, 480 - 1.5f * 210);
		touch(MotionEvent.ACTION_DOWN, 60, 480 - 1.5f * 20);
		assertEquals(-37.5, ship.localVelocity[2], 0.01);
	}

	@Test
	public void dpadTurnsAndThrustsUntilTheKeyIsLifted() {
		assertTrue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		// Each direction key replaces the turn rates rather than adding to them: up sets the first
		// rate to 40, then left clears it and sets the second to 40.
		assertArrayEquals(new float[] { 40, 0 }, new float[] { ship.angVelocity[0], ship.angVelocity[1] }, 0);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
		assertArrayEquals(new float[] { 0, 40 }, new float[] { ship.angVelocity[0], ship.angVelocity[1] }, 0);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(-40, ship.localVelocity[2], 0);

		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
		// Lifting the key stops the thrust and also clears the turn rate set by left.
		assertEquals(0, ship.localVelocity[2], 0);
		assertEquals(0, ship.angVelocity[1], 0);
		assertFalse(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
	}

	@Test
	public void tiltSteersFromTheZeroPointWithSensitivityInversionAndTheFoldPast90() {
		tilt(10, 45);
		// With the default zero point and sensitivity, pitch 10 and roll 45 both give a rate of
		// 20.
		assertArrayEquals(new float[] { 20, 20 }, new float[] { ship.angVelocity[0], ship.angVelocity[1] }, 0.001f);
		Options.invertX = true;
		Options.invertY = true;
		tilt(10, 45);
		// Each inversion flag negates its own rate.
		assertArrayEquals(new float[] { -20, -20 }, new float[] { ship.angVelocity[0], ship.angVelocity[1] }, 0.001f);

		Options.invertX = false;
		Options.invertY = false;
		PlayerShip.resetZero((short) 20);
		PlayerShip.resetSens(1.5f);
		// Past -90 the pitch folds to -60, past 90 to 60, and the roll turns around 180.
		tilt(-120, 10);
		assertArrayEquals(new float[] { 225, -90 }, new float[] { ship.angVelocity[0], ship.angVelocity[1] }, 0.001f);
		tilt(120, 10);
		// Pitch -120 and pitch 120 give the same first rate, 225, while the turned-around roll
		// flips the sign of the second rate.
		assertArrayEquals(new float[] { 225, 90 }, new float[] { ship.angVelocity[0], ship.angVelocity[1] }, 0.001f);
	}

	@Test
	public void podsAddFiveSecondsUpToThreeAndTheRingBanksTheWholeSeconds() {
		List<Target> targets = field("targets");
		ScreenSpace hud = field("mScreenSpace");
		// Copied before the pods are taken, so the asserts measure what the pods add.
		float timeBonus = field("timeBonus");
		for (int pod = 0; pod < 3; pod++) {
			// (0, 0, -5) is where the ship starts, so one frame collects each pod.
			targets.get(pod).setPosition(0, 0, -5);
			frame(0);
		}
		// Three pods at 5 seconds each add 15.
		assertEquals(timeBonus + 15, (float) field("timeBonus"), 0.001);
		assertEquals(3, hud.podsAcquired);
		assertTrue(played(R.raw.fanfare1) && played(R.raw.fanfare2) && played(R.raw.fanfare3));

		// Four segments on, the ring and a fourth pod lie ahead; the ship flies in straight segment 4.
		for (int i = 0; i < 4; i++) {
			renderer.nextSegment();
		}
		CollisionCylinder segment = this.<List<TubeSegment>>field("tube").get(4).collisionCylinder;
		ship.setPosition(segment.center[0] + 20 * segment.axis[0], segment.center[1] + 20 * segment.axis[1],
				segment.center[2] + 20 * segment.axis[2]);
		moveTargetToShip(targets.get(4));
		// A fourth pod is refused while three are held, so the bonus and the count stay as they
		// were.
		assertEquals(timeBonus + 15, (float) field("timeBonus"), 0.001);
		assertEquals(3, hud.podsAcquired);

		assertEquals(Target.RETURN_POD, targets.get(3).type);
		moveTargetToShip(targets.get(3));
		// Reaching the ring turns the bonus into score, cut to whole seconds by the int cast, and
		// empties the pod count.
		assertEquals((int) (timeBonus + 15), (int) field("score"));
		assertEquals(0, hud.podsAcquired);
		assertTrue(played(R.raw.fanfare4));
		assertEquals(GLRenderer.UNPAUSED, renderer.gameState);
	}

	private void moveTargetToShip(Target target) {
		// Indices 12 to 14 of the column-major matrix hold the ship's translation.
		target.setPosition(ship.position[12], ship.position[13], ship.position[14]);
		frame(0);
	}

	@Test
	public void hittingAWallVibratesPlaysTheCrashPausesAndResets() {
		touch(MotionEvent.ACTION_DOWN, 60, 480 - 1.5f * 210);
		// Flying straight on, the ship meets the wall of the bend that is segment 1.
		for (int i = 0; i < 60 && renderer.gameState == GLRenderer.UNPAUSED; i++) {
			frame(50);
		}
		assertEquals(GLRenderer.PAUSED, renderer.gameState);
		// The crash resets the run: segment 0, the ship back at z -5 and the bonus back at 30.
		assertEquals(0, currentSegment(), 0);
		assertEquals(-5, ship.position[14], 0);
		assertEquals(30, (float) field("timeBonus"), 0);
		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		// The vibration lasts 100 ms with the vibrate option at its default.
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
		assertTrue(played(R.raw.crash));
	}

	@Test
	public void leavingASegmentBackwardsOrMeetingAnAsteroidEndsTheRunQuietlyWithTheOptionsOff() {
		// Both options are off, so neither crash effect may happen.
		Options.vibrate = false;
		Options.sfx = false;
		// z 5 lies before segment 0's start at z 0, behind where the ship starts.
		ship.setPosition(0, 0, 5);
		frame(0);
		assertEquals(GLRenderer.PAUSED, renderer.gameState);
		assertEquals(-5, ship.position[14], 0);

		// The looper is idled so anything resumeGame posted has run before the next frame.
		renderer.resumeGame();
		shadowOf(Looper.getMainLooper()).idle();
		List<Asteroid> asteroids = field("mAsteroids");
		// A scale-2 asteroid placed where the ship starts, so the next frame finds the two
		// touching.
		asteroids.add(new Asteroid(main, null, 0, 0, 0, -5, 0, 0, 0, 0, 0, 0, 2));
		frame(0);
		assertEquals(GLRenderer.PAUSED, renderer.gameState);
		// The crash's reset also empties the asteroid list.
		assertTrue(asteroids.isEmpty());
		assertFalse(shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertFalse(played(R.raw.crash));
	}

	@Test
	public void surfaceCreatedLoadsEveryModelAndTextureAndAFileCutShortKeepsItsWholeMeshes() {
		assertEquals(1, this.<Model>field("asteroidModel").mMeshes.size());
		assertEquals(1, TubeSegment.cap.mMeshes.size());
		for (Model tube : ReflectionHelpers.<Model[]>getStaticField(TubeSegment.class, "tubeModels")) {
			assertEquals(1, tube.mMeshes.size());
		}
		// No model or texture load logged an error under the game's tag.
		for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("SpaceRPG")) {
			assertFalse(log.msg, log.msg.startsWith("Error"));
		}

		Model cutShort = new Model(main);
		cutShort.init(gl, "cutshort.objf");
		// The truncated file still yields its one complete mesh.
		assertEquals(1, cutShort.mMeshes.size());
		// 16384 vertices with normals and texture coordinates: more entries than a short counts.
		Model large = new Model(main);
		large.init(gl, "bigmesh.objf");
		assertEquals(1, large.mMeshes.size());
	}

	@Test
	public void flyingOutOfTheLastSegmentEndsTheRun() {
		List<TubeSegment> tube = field("tube");
		while (currentSegment() < tube.size() - 1) {
			renderer.nextSegment();
		}
		// With the asteroids cleared, only the tube's end can end the run.
		this.<List<Asteroid>>field("mAsteroids").clear();
		// Five units on from the tube's end, which faces down its transform's -z.
		float[] end = field("tubeEndTransform");
		// Column 2 (indices 8 to 10) is the end transform's z axis and indices 12 to 14 are its
		// position, so subtracting 5 times the axis moves the ship forward out of the tube.
		ship.setPosition(end[12] - 5 * end[8], end[13] - 5 * end[9], end[14] - 5 * end[10]);
		frame(0);
		assertEquals(GLRenderer.PAUSED, renderer.gameState);
		// Ending the run pauses the game and resets it to segment 0.
		assertEquals(0, currentSegment(), 0);
	}

	@Test
	public void cameraOrientPutsTheFollowedShipAtTheEye() {
		ship.setPosition(10, 0, -30);
		// Turning the ship 90 degrees about y checks that the view follows its orientation as well
		// as its position.
		Matrix.rotateM(ship.orientation, 0, 90, 0, 1, 0);
		Camera camera = field("mCamera");
		camera.update();
		glStandIn.calls.clear();
		camera.orient(gl);
		float[] view = new float[16];
		// The first two recorded calls carry the camera's matrices at index 1; their product, with
		// the second applied first, is the view transform.
		Matrix.multiplyMM(view, 0, (float[]) glStandIn.calls.get(0)[1], 0, (float[]) glStandIn.calls.get(1)[1], 0);
		float[] eye = new float[4];
		Matrix.multiplyMV(eye, 0, view, 0, new float[] { 10, 0, -30, 1 }, 0);
		// The ship's position maps to the origin, so the eye sits on the ship.
		assertArrayEquals(new float[] { 0, 0, 0, 1 }, eye, 0.001f);
	}

	@Test
	public void hudDrawsTheTimerAndScoreDigitsAndTheRadarOnceATargetIsSet() {
		glStandIn.calls.clear();
		frame(0);
		// The timer (29.0) is drawn from its last digit leftward, then the score (0).
		assertEquals("0.920", digitsDrawn());
		// Left-aligned text binds its digits in reading order.
		new GLText(0, 0, 8, 12.5f, 1, GLText.ALIGN_LEFT).draw(gl);
		assertEquals("12.5", digitsDrawn());
		// Right-aligned text binds from the last digit leftward, and 0.5 keeps its leading zero,
		// giving 5, '.', 0.
		new GLText(0, 0, 8, 0.5f, 1, GLText.ALIGN_RIGHT).draw(gl);
		assertEquals("5.0", digitsDrawn());

		ScreenSpace hud = field("mScreenSpace");
		Target behind = new Target(main, Target.HAS_POD, 3);
		// z 50 lies behind a ship flying toward -z, giving the radar a target to point at.
		behind.setPosition(0, 0, 50);
		hud.setRadarTarget(behind);
		frame(0);
		boolean radarDrawn = false;
		for (Object[] call : glStandIn.calls) {
			// Any bind of the radar mesh's texture during the frame counts.
			radarDrawn |= call[0].equals("glBindTexture") && call[2].equals(hud.radarMesh.mTextureID);
		}
		assertTrue(radarDrawn);
	}

	@Test
	public void musicLoopsInPlayPausesWithTheGameAndIsReleasedOnDestroy() {
		assertTrue(renderer.music.isPlaying());
		assertTrue(renderer.music.isLooping());
		controller.pause();
		// Pausing the activity pauses the music, and resuming restarts it.
		assertFalse(renderer.music.isPlaying());
		controller.resume();
		assertTrue(renderer.music.isPlaying());

		controller.pause();
		Options.music = false;
		controller.resume();
		// With music turned off, resuming leaves it silent.
		assertFalse(renderer.music.isPlaying());

		controller.pause().stop().destroy();
		// Destroy releases the player, which puts the shadow in its END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(renderer.music).getState());
	}
}
