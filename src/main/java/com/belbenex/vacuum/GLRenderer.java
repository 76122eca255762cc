/*
 * Runs a tube-flying game on a GLSurfaceView. At construction it builds a fixed 1000-segment tube
 * and keeps a sliding window of TUBE_LENGTH segments between startTubeIndex and endTubeIndex. Two
 * running matrices track the window: tubeStartTransform sits at its first segment and
 * tubeEndTransform at its far end, where new segments attach and new targets and asteroids spawn.
 * On each unpaused frame the code ticks the timer, moves the ship, then tests targets, the tube
 * and asteroids against it, then moves the camera. It then always draws the skybox, tube,
 * asteroids, targets and overlay. A crash pauses the game, shows a dialog and rebuilds the game
 * state through reset().
 */
package com.belbenex.vacuum;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;

import com.belbenex.vacuum.CollisionTest.CollisionType;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GLRenderer implements GLSurfaceView.Renderer 
{
	/**
	 * Size of the window of segments that is drawn and collision-tested; endTubeIndex is kept at
	 * startTubeIndex plus this, clamped to the tube's size.
	 */
	private static final int	TUBE_LENGTH				= 8;
	/**
	 * Segments kept behind the current one; with 0 the window starts at the segment the ship is
	 * in.
	 */
	private static final int 	TUBES_BEHIND			= 0;
	/**
	 * A target is added whenever the window's new end index is a multiple of this, so one every
	 * second segment.
	 */
	private static final int 	TUBES_PER_POD			= 2;
	/**
	 * After this many HAS_POD targets have been placed, the next one is a RETURN_POD; it also caps
	 * podsAcquired in gotHasPod.
	 */
	private static final int	HAS_POD_PER_RETURN		= 3;
	/**
	 * nextSegment adds one asteroid when the segment being left has an index that is a multiple of
	 * this, e.g. 0, 4, 8.
	 */
	private static final int 	SEGMENTS_PER_ADD_ASTEROID = 4;
	/**
	 * Seconds added to timeBonus for each pod collected; the score only grows when timeBonus is
	 * banked in returnedPods.
	 */
	private static final int	SCORE_PER_HAS_POD		= 5;
	/**
	 * Starting timeBonus in seconds, restored by resetScoring.
	 */
	private static float 		INIT_TIME 				= 30;
	
	// Game state
	public static final int UNPAUSED = 0;
	public static final int PAUSED = 1;
	/**
	 * gameState is only written when this message is handled on the thread whose Looper the
	 * Handler was created with, so a pause or resume reaches onDrawFrame only after that.
	 */
	private Handler gameStateHandler = new Handler()
	{
        public void handleMessage(Message msg) {
        	gameState = msg.arg1;
        }
	};
	/**
	 * Counts down in seconds on each unpaused frame and is clamped at 0; collected pods raise it,
	 * and returned pods add its whole-number part to score.
	 */
	private float 				timeBonus;
	private int 				score;
	/**
	 * HAS_POD targets placed since the last RETURN_POD; addTarget uses it to choose which kind to
	 * place next.
	 */
	private int 				numHasPodTargets;
	public 		int 			gameState			= PAUSED;
	
	// Collision
	private int 				lastCollisionPrimInitialized;
	
	// Walls
	private float[] 			tubeStartTransform 	= new float[16];
	/**
	 * tubeEndTransform also serves as the spawn frame for asteroids and targets.
	 * setCollisionPrimitive changes a segment's shapes in place, so lastCollisionPrimInitialized
	 * records the highest index already moved into world space, and no segment is moved twice,
	 * even across resets.
	 */
	private float[] 			tubeEndTransform 	= new float[16];
	private ArrayList<TubeSegment> tube;
	/**
	 * Index of the segment the ship is in, held as a float and cast to int for lookups.
	 */
	private float 				currentSegment;
	/**
	 * Inclusive start of the drawn window; endTubeIndex is its exclusive end.
	 */
	private int 				startTubeIndex;
	private int 				endTubeIndex;
	
	// Asteroids
	private Model 				asteroidModel;
	private ArrayList<Asteroid> mAsteroids;
	/**
	 * Number of asteroids placed by reset; with 0, every asteroid comes from nextSegment.
	 */
	private int 				numAsteroids 		= 0;
	
	// Targets
	private ArrayList<Target> 	targets;
	
	Random 						rand 				= new Random();
	
	// Display & resources
	private Context 			mContext;
	private MainView 			mMainView;
	private GLText 				mTimerText;
	private GLText 				mScoreText;
	private PlayerShip 			mPlayerShip;
	private ScreenSpace 		mScreenSpace;
	private Camera 				mCamera;
	private SensorManager 		mSensorManager;
	private Vibrator 			mVibrator;
	private SkyBox 				mSkyBox;
	
	// Framerate
	private int 				frames;
	private float 				lastTime;
	private float 				totalTime;
	
	// Audio
	private SoundPool			mSoundPool;
	private float				mSoundVolume;
	private int					crashSound;
	private int					fanfare1Sound;
	private int					fanfare2Sound;
	private int					fanfare3Sound;
	private int					fanfare4Sound;
	
	MediaPlayer				music;

	/**
	 * Reused for each state message sent to gameStateHandler.
	 */
	Message msg;
		
	public GLRenderer( Context context, MainView mainView ) 
	{ 
		mContext 					= context;
		mMainView 					= mainView;
		mSensorManager 				= (SensorManager) context.getSystemService(Context.SENSOR_SERVICE); 
		mVibrator 					= (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		rand.setSeed( System.currentTimeMillis() );
		mPlayerShip 				= new PlayerShip( mContext );
		mCamera 					= new Camera();
		mCamera.follow( mPlayerShip );
		mScreenSpace				= new ScreenSpace( mContext );
		mScreenSpace.setEventReceiver( mPlayerShip );
		mSkyBox						= new SkyBox( mContext );
		targets = new ArrayList<Target>();		
		// timeBonus is still 0 here; the reset call inside Init sets the text to INIT_TIME.
		mTimerText 					= mScreenSpace.addText( 480, 320, 8, timeBonus, 1, 1 );
		mScoreText					= mScreenSpace.addText( 0, 320, 8, score, 0, 0 );
		asteroidModel 				= new Model( mContext );
		TubeSegment.init( mContext );
		mAsteroids					= new ArrayList<Asteroid>();
		tube						= new ArrayList<TubeSegment>();
		timeBonus					= INIT_TIME;
		
		mSoundVolume				= Options.volume;
        // Up to 5 sounds can play at once; each load returns an id that is kept for playSound.
        mSoundPool 					= new SoundPool( 5, AudioManager.STREAM_MUSIC, 0 );
        crashSound 					= mSoundPool.load( mContext, R.raw.crash,1 );
        fanfare1Sound 				= mSoundPool.load( mContext, R.raw.fanfare1,1 );
        fanfare2Sound 				= mSoundPool.load( mContext, R.raw.fanfare2,1 );
        fanfare3Sound 				= mSoundPool.load( mContext, R.raw.fanfare3,1 );
        fanfare4Sound 				= mSoundPool.load( mContext, R.raw.fanfare4,1 );
		music 						= MediaPlayer.create( context, R.raw.music );
		music.setAudioStreamType( AudioManager.STREAM_MUSIC );
		music.setLooping( true );
		music.setVolume( mSoundVolume, mSoundVolume );
		
		// Must run last, because reset uses the ship, the texts, the tube list and the music
		// created above.
		Init();
	}
	
	// Map loading etc
	private void Init()
	{
		// LoadTube must come first, since reset walks the segments it creates.
		LoadTube();
		reset();
	}
	
	private void LoadTube()
	{
		// Fixed seed so the map is the same each launch
		Random generator = new Random( 100 );
		
		// Segment types get harder the further along the tube we are
		int totalNumSegments = 1000;
		
		// Later tests override earlier ones. Example at segment 50: randNum 30 is even, giving
		// EASY; 30 < 50 gives MEDIUM; being even, it then gives HARD. randNum 31 gives STRAIGHT,
		// then MEDIUM, and stays MEDIUM. randNum is in 0..499, so from segment 500 on every
		// segment is MEDIUM or HARD.
		for ( int segmentNumber = 1; segmentNumber <= totalNumSegments; segmentNumber++ )
		{
			int difficulty = TubeSegment.STRAIGHT;
			int randNum = generator.nextInt( 500 );
			
			if ( randNum % 2 == 0 )
				difficulty = TubeSegment.EASY;
			if ( randNum % 2 == 0 && segmentNumber > 100 )
				difficulty = TubeSegment.MEDIUM;
			if ( randNum < segmentNumber )
				difficulty = TubeSegment.MEDIUM;
			if ( randNum < segmentNumber )
			{
				if ( randNum % 2 == 0 )
					difficulty = TubeSegment.HARD;
				else if ( segmentNumber > 400 && randNum % 2 == 0 )
					difficulty = TubeSegment.HARD;
			}
			
			// Roll in steps of 22.5 degrees
			float rollDegrees = generator.nextInt( 16 ) * 22.5f;
			// List index 0 holds segmentNumber 1; the roll is one of 16 steps, from 0 to 337.5
			// degrees.
			tube.add( new TubeSegment( difficulty, rollDegrees ) );
		}
	
		// The matrix that holds the next segments ready for them to be placed in the tube
		Matrix.setIdentityM( tubeStartTransform, 0 );
		Matrix.setIdentityM( tubeEndTransform, 0 );
		
		// The default start/end indices of the tube segments to be drawn
		endTubeIndex 		= TUBE_LENGTH;
			
		// Set up our set of collision primitives
		for ( int i = 0; i < endTubeIndex; i++ )
		{
			// The collision primitive is placed with the transform at the segment's start, before
			// computeTransformMatrix moves that transform to the segment's end; swapping the two
			// calls would shift each shape by one segment.
			TubeSegment ts = tube.get( i );
			setCollisionPrimitive( ts, tubeEndTransform );
			computeTransformMatrix( ts, tubeEndTransform );
		}
		
		// Segments 0 to TUBE_LENGTH-1 are now in world space, so nextSegment converts the next
		// segment it meets after these.
		lastCollisionPrimInitialized = endTubeIndex - 1;
	}
	
	/**
	 * Rebuilds tubeEndTransform over the first window without touching collision primitives, which
	 * stay in world space from LoadTube. Targets are added after segments 2, 4 and 6, which makes
	 * three HAS_POD targets, so the first target nextSegment adds is a RETURN_POD.
	 */
	public void reset() 
	{
		resetScoring();
		mPlayerShip.reset();
		mPlayerShip.setPosition( 0, 0, -5 );
		mScreenSpace.reset();
		
		// The matrix that holds the next segments ready for them to be placed in the tube
		Matrix.setIdentityM( tubeStartTransform, 0 );
		Matrix.setIdentityM( tubeEndTransform, 0 );

		
		currentSegment	 	= 0;
		startTubeIndex 		= 0;
		endTubeIndex 		= TUBE_LENGTH;

		targets.clear();
		mScreenSpace.podsAcquired	= 0;
		numHasPodTargets 	= 0;
		
		for ( int i = 0; i < endTubeIndex; i++ )
		{
			TubeSegment ts = tube.get( i );
			computeTransformMatrix( ts, tubeEndTransform );
			if ( i % TUBES_PER_POD == 0 && i != 0 )
				addTarget();
		}
		
		// Music starts only when enabled and not already playing, which also makes repeated resets
		// harmless.
		if ( Options.music && !music.isPlaying() )
			music.start();

		// Clearing first means asteroids from the last run do not carry over.
		mAsteroids.clear();
		addAsteroids( numAsteroids );
	}
	
	/**
	 * Pauses before showing the dialog so frames stop updating, then resets so the next resume
	 * starts a fresh run.
	 */
	void Crash()
	{
		if ( Options.vibrate )
			mVibrator.vibrate( 100 );
		if ( Options.sfx )
			playSound( crashSound, mSoundVolume, false );

		pauseGame();
		mMainView.displayCrashDialog( score );
		reset();
	}
	
	public void resetScoring() 
	{
		timeBonus					= INIT_TIME;
		score						= 0;
		mScoreText.setNum( score );
		mTimerText.setNum( timeBonus );
	}
	
	private void addAsteroids( int num )
	{
		for ( int i = 0; i < num; i ++ )
		{
			// Scale is in [1.5, 3.5); positionAsteroid divides speed by it, so larger asteroids
			// drift slower.
			float s = rand.nextFloat() * 2.0f + 1.5f;
			float rx = rand.nextFloat() * 100.0f - 50.0f;
			float ry = rand.nextFloat() * 100.0f - 50.0f;
			float rz = rand.nextFloat() * 100.0f - 50.0f;
			
			Asteroid a = new Asteroid( mContext, asteroidModel, 0, 0, 0, 0, rx, ry, rz, 0, 0, 0, s );
			positionAsteroid( a );
			mAsteroids.add( a );
		}
	}
	
	private void positionAsteroid( Asteroid a )
	{
		float[] v = new float[4];
		Vec.setIdentityV( v );
		
		// Set asteroid position in the far tube using its local velocity
		v[0] = ( rand.nextFloat() * 20.0f - 10.0f ) / a.scale;
		// For example, at scale 2 the forward speed v[2] falls in [10, 17.5) and the sideways
		// speeds in [-5, 5).
		v[1] = ( rand.nextFloat() * 20.0f - 10.0f ) / a.scale;
		v[2] = ( rand.nextFloat() * 15.0f + 20.0f ) / a.scale;
		
		// Temporarily zero out the world translation so we're left with rotation only
		float[] temp = new float[] { tubeEndTransform[12], tubeEndTransform[13], tubeEndTransform[14] };
		// The velocity is turned into the tube's direction at the window's far end, so asteroids
		// move along the tube as it curves.
		tubeEndTransform[12] = 0; tubeEndTransform[13] = 0; tubeEndTransform[14] = 0;
		
		float[] result = new float[4];
		
		Matrix.multiplyMV( result, 0, tubeEndTransform, 0, v, 0 );
		
		a.setWorldVelocity( result[0], result[1], result[2] );
		
		// The translation is restored before anything else reads tubeEndTransform, and the
		// asteroid spawns at that point.
		tubeEndTransform[12] = temp[0]; tubeEndTransform[13] = temp[1]; tubeEndTransform[14] = temp[2];
		
		a.setPosition( tubeEndTransform[12], tubeEndTransform[13], tubeEndTransform[14] );
		
		// The asteroid starts out tested against the last segment in the window.
		a.tubeIndex =  endTubeIndex - 1;
	}

	private void addTarget()
	{
		Target t;
		// Size values passed to the Target constructor: 3 for a small pod and 20 for a return
		// target.
		final float[] size = { 3, 20 };
		float polar;
		float distance;
		float[] result = new float[ 4 ];
		float[] pos = new float[ 4 ];
		Vec.setIdentityV( pos );
		
		// If we've collected a large target's worth, add a non-collectible large one. Otherwise add a normal small one
		if ( numHasPodTargets == HAS_POD_PER_RETURN )
		{
			// A return target sits on the tube's centre line (pos is left as set by setIdentityV)
			// and keeps a fixed copy of the end rotation without translation.
			t = new Target( mContext, Target.RETURN_POD, size[1] );
			float[] temp = tubeEndTransform.clone();
			temp[12] = 0; temp[13] = 0; temp[14] = 0;
			t.orientation = temp;
			numHasPodTargets = 0;
		}
		else
		{
			t = new Target( mContext, Target.HAS_POD, size[0] );
			t.setOrienter( mPlayerShip );
			polar = rand.nextFloat() * 360.0f;
			// Distance is in [-6, 14); a negative value puts the pod on the opposite side of the
			// centre. For example, distance 10 gives an offset of (10·cos polar, 10·sin polar)
			// across the tube.
			distance = rand.nextFloat() * 20.0f - 2 * size[0];
			pos[0] = (float) Math.cos( polar ) * distance;
			pos[1] = (float) Math.sin( polar ) * distance;
			numHasPodTargets++;
		}

		// The local offset is mapped into world space at the window's far end.
		Matrix.multiplyMV( result, 0, tubeEndTransform, 0, pos, 0 );
		t.setPosition( result[0], result[1], result[2] );
		
		targets.add( t );
	}
	
	/**
	 * Each frame the ship moves first, so the targets, tube and asteroids are tested against its
	 * new position before the camera follows it; drawing goes on while paused, so the scene stays
	 * visible.
	 */
	@Override
	public void onDrawFrame( GL10 gl ) 
	{
		if ( gameState != PAUSED )
		{
			// Calculate the time change
			float newTime = SystemClock.uptimeMillis() / 1000.0f;
			// lastTime is reset in onSurfaceCreated and resumeGame, so time spent paused is not
			// counted in this delta.
			float timeDelta = newTime - lastTime;
			lastTime = newTime;
			
			// Bonus timer
			timeBonus -= timeDelta;
			if ( timeBonus <= 0 )
			{
				timeBonus = 0;
			}
			mTimerText.setNum( timeBonus );
			
			mPlayerShip.update( timeDelta );
			
			UpdateTargets();
			UpdateTube();
			UpdateAsteroids( timeDelta );
			
			// Determine where to place the camera
			mCamera.update();
		}
		
		
		// Clear the buffers from the last draw. Must do this for each buffer used.
		gl.glClear( GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT );
		
		// Set to be using the matrix ModelView
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		// Draw the skybox
		mCamera.orientRot( gl );
		// The skybox is drawn after only the camera rotation is applied, so it turns with the view
		// but never moves with it; orientTrans then adds the translation for the world.
		mSkyBox.draw( gl );
		
		mCamera.orientTrans( gl );
		
		// Draw the scene
		DrawTube( gl );
		DrawAsteroids( gl );
		DrawTargets( gl );
		
		// Draw 2D overlays 
		mScreenSpace.playerPos = mPlayerShip.position;
		mScreenSpace.playerRot = mPlayerShip.orientation;
		mScreenSpace.draw( gl );
	}

	private void UpdateTargets()
	{
		// Collected targets are replaced with null rather than removed, so indices stay stable
		// while looping; the list is only emptied by reset.
		for ( int i = 0; i < targets.size(); i++ ) 
		{
			Target t = targets.get( i );

			if ( t != null ) 
			{
				
				if ( CollisionTest.SphereTouchingSphere( t, mPlayerShip ) == CollisionType.SPHERE_TOUCHING ) 
				{
					if ( t.type == Target.HAS_POD )
					{
						if ( Options.sfx )
						{
							// The fanfare follows the pods held before this one: 0, 1 and 2 select
							// fanfare 1, 2 and 3; with 3 or more held, no sound plays.
							if ( mScreenSpace.podsAcquired == 0 )
								playSound( fanfare1Sound, mSoundVolume, false );
							else if ( mScreenSpace.podsAcquired == 1 )
								playSound( fanfare2Sound, mSoundVolume, false );
							else if ( mScreenSpace.podsAcquired == 2 )
								playSound( fanfare3Sound, mSoundVolume, false );
						}
						
						gotHasPod();
						targets.set( i, null );
						
					} 
					else 
					{						
						if ( Options.sfx )
							playSound( fanfare4Sound, mSoundVolume, false );
						
						returnedPods();
						targets.set( i, null );
					}
				}
			}
		}
	}
	
	/**
	 * Once HAS_POD_PER_RETURN pods are held, further pods are still removed from play but add no
	 * time.
	 */
	private void gotHasPod()
	{
		if ( mScreenSpace.podsAcquired < HAS_POD_PER_RETURN )
		{
			mScreenSpace.podsAcquired++;
			timeBonus += SCORE_PER_HAS_POD;
		}
	}
	
	private void returnedPods()
	{
		// The fractional part is dropped, e.g. 12.7 seconds adds 12; timeBonus itself is not
		// reset.
		score += (int) timeBonus;
		mScoreText.setNum( score );
		mScreenSpace.podsAcquired = 0;
	}
	
	private void UpdateTube()
	{
		
		// Only the ship's current segment is tested; an inside result does nothing.
		TubeSegment ts = tube.get( (int) currentSegment );
		CollisionType ct;
		if ( ts.type == TubeSegment.STRAIGHT ) 
		{
			ct = CollisionTest.SphereInCylinder( mPlayerShip, ts, false );
			// PAST_END advances the window unless this is the final segment, where leaving the end
			// falls through to a crash.
			if ( ct == CollisionType.PAST_END && currentSegment < tube.size() - 1 )
			{
				nextSegment();
			}
			else if ( ct == CollisionType.OUTSIDE_WALL )
			{
				Crash();
			}
			else if ( ct == CollisionType.PAST_START || ct == CollisionType.PAST_END )
			{
				// Leaving the current segment backwards, or out of the end of the last segment,
				// counts as a crash, just like hitting the wall.
				Crash();
			}
		}
		else 
		{
			
			ct = CollisionTest.SphereInToroid( mPlayerShip, ts, false );
			if ( ct == CollisionType.PAST_END && currentSegment < tube.size() - 1 )
			{
				nextSegment();
			}
			else if ( ct == CollisionType.OUTSIDE_WALL )
			{
				Crash();
			}
			else if ( ct == CollisionType.PAST_START || ct == CollisionType.PAST_END )
			{
				Crash();
			}
		}
	}
	
	private void UpdateAsteroids( float timeDelta ) 
	{
		TubeSegment ts;
		CollisionType ct;
		for ( Asteroid a : mAsteroids )
		{
			a.update( timeDelta );
			
			if ( CollisionTest.SphereTouchingSphere( a, mPlayerShip ) == CollisionType.SPHERE_TOUCHING )
			{
				// Crashing resets the asteroid list, so stop iterating it
				Crash();
				return;
			}
			
			// Each asteroid tracks the segment it is in, so it is tested against one collision
			// shape per frame.
			ts = tube.get( a.tubeIndex );
			if ( ts.type == TubeSegment.STRAIGHT )
			{
				// Test the asteroid against its current collision segment to see if it's out of bounds
				ct = CollisionTest.SphereInCylinder( a, ts, true );
				
				if ( ct == CollisionType.PAST_START )
				{
					// An asteroid drifting backwards past the window's first segment is respawned
					// at the far end rather than removed, so the asteroid count only grows.
					if ( a.tubeIndex > startTubeIndex )
						a.tubeIndex--;
					else
						positionAsteroid( a );
				}
				else if ( ct == CollisionType.PAST_END )
				{
					// At the window's last segment the index stays put, and the asteroid goes on
					// being tested against that segment.
					if ( a.tubeIndex < endTubeIndex - 1 )
						a.tubeIndex++;
				}
			}
			else
			{
				ct = CollisionTest.SphereInToroid( a, ts, true );
				
				if ( ct == CollisionType.PAST_START )
				{
					if ( a.tubeIndex > startTubeIndex )
						a.tubeIndex--;
					else
						positionAsteroid( a );
				}
				else if ( ct == CollisionType.PAST_END )
				{
					if ( a.tubeIndex < endTubeIndex - 1 )
						a.tubeIndex++;
				}
			}
		}
	}
	
	// Apply an segment's rotation to it's collision primitive
	void setCollisionPrimitive( TubeSegment ts, float[] transform )
	{
		// Works on a clone so the caller's transform is unchanged. The segment's roll is applied
		// first, then the centre is mapped as a point, and the axis or start and end vectors are
		// mapped with translation cleared. The results overwrite the segment's own shapes, so a
		// second call on the same segment would transform them twice.
		float[] tempVec = new float[4];
		float[] tempMat = transform.clone();
		
		Matrix.rotateM( tempMat, 0, ts.rotation, 0, 0, 1 );
		
		if ( ts.type == TubeSegment.STRAIGHT )
		{
			// Rotate the collision shape
			Matrix.multiplyMV( tempVec, 0, tempMat, 0, ts.collisionCylinder.center, 0 );					
			Vec.setVec(  ts.collisionCylinder.center, tempVec ) ;
			
			// Rotate the collision direction
			tempMat[12] = 0; tempMat[13] = 0; tempMat[14] = 0; // Set translation to 0 
			Matrix.multiplyMV( tempVec, 0, tempMat, 0, ts.collisionCylinder.axis, 0 );					
			Vec.setVec(  ts.collisionCylinder.axis, tempVec ) ;
		}
		else
		{
			// Rotate the collision shape
			Matrix.multiplyMV( tempVec, 0, tempMat, 0, ts.collisionToroid.center, 0 );					
			Vec.setVec(  ts.collisionToroid.center, tempVec ) ;
			
			// Rotate the collision directions
			tempMat[12] = 0; tempMat[13] = 0; tempMat[14] = 0; // Set translation to 0 
			Matrix.multiplyMV( tempVec, 0, tempMat, 0, ts.collisionToroid.endVec, 0 );					
			Vec.setVec(  ts.collisionToroid.endVec, tempVec ) ;
			
			Matrix.multiplyMV( tempVec, 0, tempMat, 0, ts.collisionToroid.startVec, 0 );					
			Vec.setVec(  ts.collisionToroid.startVec, tempVec ) ;
		}
	}
	
	void computeTransformMatrix( TubeSegment ts, float[] transform )
	{
		// Applies roll, then the segment's offset (x and z scaled by SCALE), then its turn about
		// y, which moves the transform from the segment's start to its end. DrawTube repeats these
		// steps without SCALE because it scales the whole stack once.
		Matrix.rotateM( transform, 0, ts.rotation, 0, 0, 1 );
		Matrix.translateM( transform, 0, TubeSegment.tubeTrans[ ts.type ][ 0 ] * TubeSegment.SCALE, 0, TubeSegment.tubeTrans[ ts.type ][ 1 ] * TubeSegment.SCALE );
		Matrix.rotateM( transform, 0, TubeSegment.tubeRot[ ts.type ], 0, 1, 0 );
	}
	
	void nextSegment()
	{
			// Example: leaving segment 4 adds an asteroid, after which currentSegment is 5 and the
			// window becomes 5..12; the start transform then passes segment 4, and segment 12 is
			// converted and appended at the end.
			int prevStartTubeIndex 	= startTubeIndex;
			int prevEndTubeIndex	= endTubeIndex;
			
			// Add more asteroids as the time goes on
			if ( currentSegment % SEGMENTS_PER_ADD_ASTEROID == 0 )
				addAsteroids(1);
					
			// Add a new segment, and change the collision cylinders
			currentSegment++;
			startTubeIndex = Math.round( currentSegment - TUBES_BEHIND );
			endTubeIndex   = startTubeIndex + TUBE_LENGTH;
			
			// Clamp to the tube's bounds
			if ( startTubeIndex < 0 )
				startTubeIndex = 0;
			// Near the tube's end the window shrinks; e.g. at segment 993 the end is clamped from
			// 1001 to 1000, so no more segments or targets are appended.
			if ( endTubeIndex > tube.size() )
				endTubeIndex = tube.size();
			
			if ( prevStartTubeIndex < startTubeIndex )
			{
				TubeSegment	ts = tube.get( prevStartTubeIndex );
				computeTransformMatrix( ts, tubeStartTransform );
			}
			
			if ( prevEndTubeIndex < endTubeIndex )
			{
				TubeSegment	ts = tube.get( prevEndTubeIndex );
				// Segments converted on an earlier pass, before a reset, are skipped so their
				// shapes are not transformed again.
				if ( lastCollisionPrimInitialized < prevEndTubeIndex )
				{
					setCollisionPrimitive( ts, tubeEndTransform );
					lastCollisionPrimInitialized++;
				}
				// Advanced only after the primitive is placed, since the primitive needs the
				// segment's start transform.
				computeTransformMatrix( ts, tubeEndTransform );
				
				if ( endTubeIndex % TUBES_PER_POD == 0 )
					addTarget();
			}
	}
	
	public void DrawTube( GL10 gl )
	{		
		gl.glPushMatrix();

		// Enable blending and culling
		gl.glMultMatrixf( tubeStartTransform, 0 );
		// Unscaled offsets are applied in the loop below because this scale already covers them.
		gl.glScalef( TubeSegment.SCALE, TubeSegment.SCALE, TubeSegment.SCALE ); // Scale to get from unit size model to standard tube model size
		gl.glEnable( GL10.GL_BLEND );
		// Front faces are culled so the tube's inner walls show from inside.
		gl.glCullFace( GL10.GL_FRONT );

		gl.glMaterialfv( GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT_AND_DIFFUSE, new float[] { 0.5f, 1.0f, 0.95f, 1.0f }, 0 );
		
		gl.glPushMatrix();
		
		// Add on tiny extra bit on back so we don't see the inside of the back cap when rolling or whatever
		
		gl.glRotatef( 180, 0, 1, 0 );
		
		// A cap turned 180 degrees about y closes off the window's start.
		TubeSegment.cap.draw( gl );
			
		gl.glPopMatrix();
		
		// Each segment is drawn after its roll, and then the matrix moves to its end, as
		// computeTransformMatrix does.
		for ( int i = startTubeIndex; i < endTubeIndex; i++ )
		{
			TubeSegment ts = tube.get( i );
			gl.glRotatef( ts.rotation, 0, 0, 1 );
			
			ts.draw( gl );
			
			gl.glTranslatef( TubeSegment.tubeTrans[ ts.type ][ 0 ], 0, TubeSegment.tubeTrans[ ts.type ][ 1 ]  );
			gl.glRotatef( TubeSegment.tubeRot[ ts.type ], 0, 1, 0 );
			
		}
		
		// Restore material, back face culling and disable blending
		gl.glMaterialfv( GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT_AND_DIFFUSE, new float[] { 1.0f, 1.0f, 1.0f, 1.0f }, 0 );
		// The default material, culling and blending are restored so later draws are not tinted or
		// see-through.
		gl.glCullFace( GL10.GL_BACK );
		gl.glDisable( GL10.GL_BLEND );
		
		gl.glPopMatrix();
	}
	
	void DrawAsteroids( GL10 gl )
	{
		for ( Asteroid a : mAsteroids )
		{
			// Asteroids up to 5 segments ahead are drawn, plus any behind; those in the last two
			// segments of an 8-long window are hidden.
			if ( a.tubeIndex <= currentSegment + 5 )
			{
				a.draw( gl );
			}
		}
	}
	
	void DrawTargets( GL10 gl )
	{
		// Entries set to null for collected targets are skipped.
		for ( int i = targets.size() - 1; i >= 0; i-- )
		{
			Target t = targets.get( i );
			
			if ( t != null )
			{
				t.draw( gl );
			}
		}
	}

	/**
	 * Perspective uses a 40-degree vertical field of view and depth from 1 to 1000; the overlay
	 * also gets the new size.
	 */
	@Override
	public void onSurfaceChanged( GL10 gl, int width, int height ) 
	{
		// Set view to fill screen
		gl.glViewport( 0, 0, width, height );
		// Set projection
		float ratio = (float) width / height;
		gl.glMatrixMode( GL10.GL_PROJECTION );
		gl.glLoadIdentity();
		// Set up a standard perspective matrix
		GLU.gluPerspective( gl, 40.0f, ratio, 1.0f, 1000.0f );
		
		mScreenSpace.setScreenDimensions( width, height );
	}

	/**
	 * Models and textures are loaded here because GL calls need the live context; this runs again
	 * if the surface is recreated.
	 */
	@Override
	public void onSurfaceCreated( GL10 gl, EGLConfig config ) 
	{
		// Set the background color to black ( rgba ).
		gl.glClearColor( 0.0f, 0.0f, 0.0f, 1.0f );
		// Enable culling
		gl.glEnable( GL10.GL_CULL_FACE );
		// Enable smooth shading
		gl.glShadeModel( GL10.GL_SMOOTH );
		// Enable depth testing
		gl.glEnable( GL10.GL_DEPTH_TEST );
		
		// Enable VBO use
		( (GL11) gl ).glEnable( GL11.GL_ARRAY_BUFFER );
		
		// Enable the verticies, normals and texture coordinates. 
		gl.glEnableClientState( GL10.GL_VERTEX_ARRAY );
		gl.glEnableClientState( GL10.GL_NORMAL_ARRAY );
		gl.glEnableClientState( GL10.GL_TEXTURE_COORD_ARRAY );

		// Initialize lights
		gl.glEnable( GL10.GL_LIGHTING );
		gl.glEnable(GL10.GL_LIGHT0);
		gl.glEnable( GL10.GL_RESCALE_NORMAL );
		gl.glLightModelf( GL10.GL_LIGHT_MODEL_TWO_SIDE, 1 );
		
		// Initialise all models
		asteroidModel.init( gl, "betterasteroid3.objf" );
		TubeSegment.initModels( mContext, gl );
		GLText.init( mContext, gl );	
		Target.init( mContext, gl );
		mScreenSpace.init( gl );
		mSkyBox.init( gl );
		
		// Init timer
		lastTime = SystemClock.uptimeMillis() / 1000.0f;
	}
	
	public void pauseGame()
	{
		// Input and the orientation sensor are detached from the ship so it receives no control
		// while paused.
		mMainView.setOnTouchListener( null );
		mMainView.setOnKeyListener( null );
		mSensorManager.unregisterListener( mPlayerShip );
		if ( Options.music && music.isPlaying() )
			music.pause();
        // The state change is delivered through the Handler instead of being written directly.
        msg 			= gameStateHandler.obtainMessage();
        msg.arg1 		= PAUSED;
        gameStateHandler.sendMessage( msg );
	}
	
	public void resumeGame()
	{
		// Set up our new listeners
		mMainView.setOnTouchListener( mScreenSpace );
		// The touch listener goes to the overlay and the key and sensor input go to the ship;
		// gameState changes only when the message is handled.
		mMainView.setOnKeyListener( mPlayerShip );
		mSensorManager.registerListener( mPlayerShip, mSensorManager.getDefaultSensor( Sensor.TYPE_ORIENTATION ), SensorManager.SENSOR_DELAY_GAME );
		if ( Options.music && !music.isPlaying() )
			music.start();
        msg 			= gameStateHandler.obtainMessage();
        msg.arg1 		= UNPAUSED;
        gameStateHandler.sendMessage( msg );
        // Without this, the first frame after resuming would count the whole pause as elapsed
        // time.
        lastTime 		= SystemClock.uptimeMillis() / 1000.0f;
	}
	
	public void playSound( int soundId, float volume, boolean isLoop )
	{
		int loopVal;
		// SoundPool treats -1 as loop forever and 0 as play once; priority is 1 at normal rate.
		if ( isLoop )
			loopVal = -1;
		else
			loopVal = 0;
		
        mSoundPool.play( soundId, volume, volume, 1, loopVal, 1f);
	}
	
	public void releaseSounds()
	{
		// Both players are freed, so no sound or music can play after this.
		mSoundPool.release();
		music.release();
	}
	
   public static void checkGLErrors( GL10 gl )
   {
      // check error
      int error = gl.glGetError();
      if( error != GL10.GL_NO_ERROR ) {
         // Logs under the "SpaceRPG" tag whether or not an error occurred.
         Log.d( "SpaceRPG", "OpenGL Error: " + GLU.gluErrorString( error ) );
      } else {
         Log.d( "SpaceRPG", "No errors" );
      }
   }
	  
}
