/*
 * Draws a flat HUD over the 3D scene in a fixed 480x320 unit space and turns touches on a velocity
 * track into forward-velocity messages for a world object. init builds the textured quads once a
 * GL context exists, and setScreenDimensions must run before onTouch or draw, since both use
 * height and screenOffset. onTouch maps a touch to a handle height and a velocity, which
 * setVelocity posts through a Handler to eventReceiver. draw sets an orthographic projection,
 * draws the pod icons, the radar arrow, the texts and the fading velocity track, then restores the
 * projection and the GL flags. playerPos and playerRot must be assigned before draw runs with a
 * radar target set.
 */
package com.belbenex.vacuum;

import android.content.Context;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class ScreenSpace implements View.OnTouchListener
{
	//Screen variables
	int width, height;
	/**
	 * screenOffset is the number of extra HUD units shown on each side when the screen is wider
	 * than 3:2, so the full 320-unit height always fits.
	 */
	float aspectRatio, screenOffset;

	ArrayList<GLText> texts = new ArrayList<GLText>();
	
	Mesh velocityTrackMesh, velocityHandleMesh, radarMesh, podPicMesh;
	Target target;

	/**
	 * Both are 4x4 column-major matrices; DrawRadar reads the player's translation from entries 12
	 * to 14 of playerPos and rotates the base axes by playerRot.
	 */
	float[] playerPos, playerRot;
	/**
	 * Counts the pod icons drawn bright; draw has only three slots, so values above 3 still show
	 * three.
	 */
	public int podsAcquired = 0;

	float[] radarColor = new float[3];
	/**
	 * Uptime in ms of the last touch on the track; draw fades the track 3 to 3.5 s after it.
	 */
	private long velocityLastChanged = 0;
	private float velocityAlpha = 1;
	/**
	 * Uptime of the last DOWN on the track; 0 means no first tap is pending.
	 */
	private long velocityLastTap = 0;
	/**
	 * The handle's HUD y, starting at the bottom of the track.
	 */
	private float velHandleY = velTrackYOffset;
	/**
	 * The velocity reached at the top of the track.
	 */
	private static final float SPEED = 75;
	WorldObject eventReceiver;
	/**
	 * Scratch vectors reused by DrawRadar on every frame.
	 */
	float[] tempVec = new float[4];
	float[] xAxis = new float[4], yAxis = new float[4], zAxis = new float[4];
	
	//Velocity Texture
	static final int velTextureWidth = 32, velTextureHeight = 256;
	/**
	 * The touchable band runs from y = 64 to 64 + 146 = 210 in HUD units.
	 */
	static final int velTrackYOffset = 64, velTrackHeight = 146;
	static final float velHandleWidth = 64, velHandleHeight = 16;

	static final float fireXPos = 445, fireYPos = 35, fireSize = 64;
	static final float podXPos = 450, podYPos = 20, podSize = 40;
	static final float radarXPos = 240, radarYPos = 160, radarSize = 300;

	//Statics for vertices and indices for quick mesh initialization
	static final short[] rectIndices = {0, 1, 2, 2, 1, 3};
	static final float[] xAxisBase = {1,0,0,1};
	static final float[] yAxisBase = {0,1,0,1};
	static final float[] zAxisBase = {0,0,1,1};
	
	/**
	 * The track quad is 32 units wide and runs from y = 64 to 64 + 256 = 320, taller than the
	 * 146-unit touch band.
	 */
	static final float[] velRectVerts = {
		0,velTrackYOffset,0,velTextureWidth,velTrackYOffset,0, 0,velTrackYOffset+velTextureHeight,0, velTextureWidth,velTrackYOffset+velTextureHeight,0
	};
	static final float[] velHandleVerts = {
		0,0,0,velHandleWidth,0,0,0,velHandleHeight,0,velHandleWidth,velHandleHeight,0
	};
	static final float[] fireButtonVerts = {
		413,3,0, 413+fireSize,3,0, 413,67,0, 413+fireSize,67, 0
	};
	/**
	 * The pod quad is centred on x = 450 from y = 0 to 40; draw moves each later copy 45 units
	 * left.
	 */
	static final float[] podPicVerts = {
		podXPos - podSize/2, 0.0F, 0.0F, podXPos + podSize/2, 0.0F, 0.0F, podXPos - podSize/2, podSize, 0.0F, podXPos + podSize/2, podSize, 0.0F
	};
	/**
	 * The radar quad is centred on the origin so that DrawRadar can translate it to 240,160 and
	 * spin it about its own centre.
	 */
	static final float[] radarVerts = {
		-radarSize/2,-radarSize/2,0,radarSize/2,-radarSize/2,0,-radarSize/2,radarSize/2,0,radarSize/2,radarSize/2,0};

	float[] buttonTexCoords = {
		0,1,1,1,0,0,1,0,
	};

    Context mContext;

	public ScreenSpace(Context context)
	{
		super();
        mContext = context;
	}

	/**
	 * Needs a current GL context and must run before draw, which uses all four meshes.
	 */
	public void init(GL10 gl)
	{
		velocityTrackMesh = Mesh.initMesh(mContext, gl, velRectVerts, rectIndices, null, buttonTexCoords, true, "VelocityTrack.png", GL10.GL_TRIANGLES);
		velocityHandleMesh = Mesh.initMesh(mContext, gl, velHandleVerts, rectIndices, null, buttonTexCoords, true, "VelocityHandle.png", GL10.GL_TRIANGLES);

		radarMesh = Mesh.initMesh(mContext, gl, radarVerts, rectIndices, null, buttonTexCoords, true, "Radar.png", GL10.GL_TRIANGLES);

		podPicMesh = Mesh.initMesh(mContext, gl, podPicVerts, rectIndices, null, buttonTexCoords, true, "TargetGreen.png", GL10.GL_TRIANGLES);
	}

	/**
	 * For an 800x480 screen, the aspect ratio is 1.667 and the offset is (533.3 - 480) / 2 = 26.7,
	 * so the HUD spans x from -26.7 to 506.7.
	 */
	public void setScreenDimensions(int w, int h)
	{
		//Set screen dimensions
		width = w;
		height = h;

		//Calculate screen offset so that 480x320 units are always shown
		aspectRatio = (float) width/height;
		//Center it without stretching
		screenOffset = (aspectRatio*320-480)/2;
	}
	
	// The world object to notify on velocity change
	public void setEventReceiver(WorldObject wo)
	{
		eventReceiver = wo;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Touches come in pixels; scaled by 320/height they are HUD units, with screenOffset units
		// left of the HUD's x = 0. Touch Y grows downward, so the track band is measured up from
		// the bottom edge: from 320-64 down to 320-210. Only DOWN and MOVE events move the handle.
		float x = event.getX()*320/height, y = event.getY()*320/height;
		// On 800x480, a touch at pixel (60, 300) scales to (40, 200); 40 lies in 26.7..58.7 and
		// 200 in 110..256, so it hits the track.
		if ((x <= velTextureWidth+screenOffset) && (x >= screenOffset) && (y >= 320-velTrackHeight-velTrackYOffset) && (y <= 320-velTrackYOffset) && ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)))
		{
			// Flips the touch to bottom-up HUD units, so a scaled y of 200 puts the handle at 120.
			velHandleY = (-y+320);
			// A scaled y of 200 gives (120 - 64) / 146 * 75 = 28.8.
			setVelocity(screenCoordToVelocity(y));
			//Restart the fade-out timer of the velocity track
			velocityLastChanged = SystemClock.uptimeMillis();
			velocityAlpha = 1;
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// A double tap resets the velocity to zero
				if ((SystemClock.uptimeMillis() - velocityLastTap) < 400)
				{
					// The velocity from the touch was already posted above; the zero message
					// queues after it, so zero is the value that arrives last.
					velHandleY = velTrackYOffset;
					setVelocity(0);
					// Clearing the tap time stops a third quick tap from counting as another
					// double tap.
					velocityLastTap = 0;
					return false;
				}
				velocityLastTap = SystemClock.uptimeMillis();
			}
		}
		else if ((event.getX() <= fireXPos+fireSize/2) && (event.getX() >= fireXPos-fireSize/2) && (event.getY() <= fireYPos+fireSize/2) && (event.getY() >= fireYPos-fireSize/2))
		{
			// Fire button area: no action
			event.getAction();
		}
		// Blocks the thread delivering touch events for 50 ms after each event that reaches here;
		// an interrupt is ignored.
		try
        	{
        		Thread.sleep(50);
        	}
        	catch (InterruptedException e)
        	{
        	}
		// Returning true consumes the event, so the rest of the gesture, including MOVE events,
		// keeps arriving.
		return true;
	}
	
	/**
	 * Resets the velocity handle to its start position
	 */
	public void reset()
	{
		// Only the handle moves; no velocity message is sent.
		velHandleY = velTrackYOffset;
	}
	
	//Handlers
	private Handler velHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			eventReceiver.setLocalVelocity(0, 0, ((Float) msg.obj).floatValue());
		}
	};
	Message msg;

	/**
	 * velHandler is created at field initialisation, so it is bound to the Looper of the thread
	 * that built this object, and setLocalVelocity runs there. eventReceiver must be set before
	 * the first message is handled.
	 */
	public void setVelocity(float vel)
	{
		// obtainMessage takes a pooled Message; vel is boxed to Float here and unboxed in
		// handleMessage.
		msg = velHandler.obtainMessage();
		msg.obj = vel;
		velHandler.sendMessage(msg);
	}

	private float screenCoordToVelocity(float y)
	{
		// Maps the track linearly onto 0..SPEED. With y = 320-64 the result is 0, and with y =
		// 320-210 it is 146/146*75 = 75.
		return ((-y+320-velTrackYOffset)/velTrackHeight*SPEED);
	}

	/**
	 * Texts are drawn every frame in the order they were added; the caller keeps the returned
	 * object to change it later.
	 */
	public GLText addText(int x, int y, int size, float number, int decimal, int align)
	{
		GLText tx;
		tx = new GLText(x, y, size, number, decimal, align);
		texts.add(tx);
		return tx;
	}
	void setRadarTarget(Target t)
	{
		target = t;
	}
	void setRadarColor(float r, float g, float b)
	{
		radarColor[0] = r;
		radarColor[1] = g;
		radarColor[2] = b;
	}
	/**
	 * tempVec points from the target to the player, and xProj and yProj are its lengths along the
	 * player's x and y axes.
	 */
	private void DrawRadar(GL10 gl)
	{
		if (target != null)
		{
			Vec.setIdentityV(tempVec);
			Vec.setVec(tempVec, playerPos[12]-target.position[12], playerPos[13]-target.position[13], playerPos[14]-target.position[14]);

			Matrix.multiplyMV(xAxis, 0, playerRot, 0, xAxisBase, 0);
			Matrix.multiplyMV(yAxis, 0, playerRot, 0, yAxisBase, 0);
			Matrix.multiplyMV(zAxis, 0, playerRot, 0, zAxisBase, 0);

			// Dividing by the axis length keeps the projection right if playerRot scales.
			float xProj = Vec.dot(xAxis, tempVec)/Vec.magnitude3(xAxis);
			float xAngle = (float) (Math.acos(xProj/Vec.magnitude3(tempVec))*(180.0d/Math.PI));
			float yProj = Vec.dot(yAxis, tempVec)/Vec.magnitude3(yAxis);
			float yAngle = (float) (Math.acos(yProj/Vec.magnitude3(tempVec))*(180.0d/Math.PI));
			// If the player sits on the target, tempVec has zero length and the angles become NaN;
			// every comparison below is then false, so no arrow is drawn.
			float zAngle = (float) (Math.acos(Vec.dot(zAxis, tempVec)/(Vec.magnitude3(zAxis)*Vec.magnitude3(tempVec)))*(180.0d/Math.PI));
			// Shows the arrow only when the target lies more than 30 degrees off sideways, more
			// than 20 degrees off vertically, or in the player's +z half.
			if (
				(Math.abs(xAngle-90) > 30.0F) ||
				(Math.abs(yAngle-90) > 20.0F) ||
				(zAngle > 90.0F) )
			{
				// Negating both projections turns them toward the target. A target straight along
				// the player's +x axis gives xProj = -d and yProj = 0, so atan2(0, d) = 0 degrees.
				float radarAngle = (float) Math.toDegrees(Math.atan2(-yProj, -xProj));

				gl.glColor4f(radarColor[0], radarColor[1], radarColor[2], 1);
				gl.glPushMatrix();
				gl.glTranslatef(radarXPos, radarYPos, 0.0F);
				gl.glRotatef(radarAngle, 0.0f, 0.0f, 1.0f);
				radarMesh.draw(gl);
				gl.glPopMatrix();
			}
		}
	}

    /**
     * Turns off lighting and depth testing so the HUD overlays the scene, and turns both back on
     * at the end.
     */
    public void draw(GL10 gl)
	{
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// Pushing the projection lets the 3D projection be restored at the end. The modelview is
		// left as identity, because its push and pop below are balanced.
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();
			//Reset and transform
			gl.glLoadIdentity();
			//Apply the projection.  This time orthographic, and with the correct aspect ratio
			gl.glOrthof(0.0f-screenOffset, 480.0f+screenOffset, 0.0f, 320.0f, -1.0f, 1.0f);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();

			gl.glPushMatrix();
			// Slots sit at x = 450, 405 and 360; the first podsAcquired slots, counted from the
			// right, are bright.
			for (int i=0; i<3; i++)
			{
				if (i < podsAcquired)
				{
					gl.glColor4f(1.0F, 1.0F, 1.0F, 0.5F);
					podPicMesh.draw(gl);
					gl.glTranslatef(-podSize-5.0f, 0.0f, 0.0f);
				}
				else
				{
					gl.glColor4f(0.5F, 0.5F, 0.5F, 0.1F);
					podPicMesh.draw(gl);
					gl.glTranslatef(-podSize-5.0f, 0.0f, 0.0f);
				}
			}
			gl.glPopMatrix();

			DrawRadar(gl);

			// Alpha stays 1 up to 3000 ms, then falls linearly to 0.5 at 3500 ms (3250 ms gives
			// 0.75). After that it keeps the last value computed.
			long timeSinceChange = SystemClock.uptimeMillis() - velocityLastChanged;
			if (timeSinceChange > 3000 && timeSinceChange < 3500)
				velocityAlpha = 1.0F - ((timeSinceChange - 3000)/ 500.0F) * 0.5F;
			
			for (GLText tx : texts)
			{
				tx.draw(gl);
			}

			gl.glColor4f(1.0F, 1.0F, 1.0F, velocityAlpha);
			velocityTrackMesh.draw(gl);
			gl.glPushMatrix();
				// At velHandleY = 64 the handle sits at the bottom of the track.
				gl.glTranslatef(0.0f, velHandleY, 0.0f);
				velocityHandleMesh.draw(gl);
			gl.glPopMatrix();
			
			// Switching back to PROJECTION makes the pop restore the projection, and the matrix
			// mode stays PROJECTION after draw.
			gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glDisable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_LIGHTING);
	}
}
