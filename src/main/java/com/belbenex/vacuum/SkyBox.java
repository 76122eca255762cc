/*
 * Draws a star-textured cube around the current origin by reusing one square quad at z = +size and
 * rotating it into place for each face. init must load the mesh with a GL context before draw.
 * Depth writes are off while drawing, so the box leaves the depth buffer untouched and later
 * geometry draws over it.
 */
package com.belbenex.vacuum;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

public class SkyBox
{
	/**
	 * The half-width of the cube.
	 */
	final float size	= 10.0f;
	
	final float[] frontVertices = {-size, -size,  size,
							        size, -size,  size,
						            size,  size,  size,
						           -size,  size,  size};

	final float[] texCoords = {1.0f, 0.0f,
							   0.0f, 0.0f,
							   0.0f, 1.0f,
							   1.0f, 1.0f};

	final short[] indices = {3, 1, 0, 3, 2, 1};
		
	Mesh side;

    Context mContext;

	public SkyBox(Context context)
	{
        mContext = context;
	}

	public void init(GL10 gl)
	{
		this.side = Mesh.initMesh(mContext, gl, frontVertices, indices, null, texCoords, true, "stars_square.png", GL10.GL_TRIANGLES);
	}
	
	public void draw(GL10 gl)
	{
		gl.glDisable(GL10.GL_LIGHTING);
		// With depth writes off, the stars never hide anything drawn after them.
		gl.glDepthMask(false);
		gl.glColor4f(1, 1, 1, 1);

		gl.glPushMatrix();
		
		side.draw(gl);
		
		// Each 90-degree turn about y brings the quad to the next side wall.
		gl.glRotatef(90.0F, 0.0f, 1.0f, 0.0f);
		side.draw(gl);
		
		gl.glRotatef(90.0F, 0.0f, 1.0f, 0.0f);
		side.draw(gl);
		
		gl.glRotatef(90.0F, 0.0f, 1.0f, 0.0f);
		side.draw(gl);
		
		// A fourth turn about y returns to the start before the x turns.
		gl.glRotatef(90.0F, 0.0f, 1.0f, 0.0f);
		
		// A 90-degree turn about x gives one cap, and the following 180-degree turn gives the
		// opposite cap.
		gl.glRotatef(90.0F, 1.0f, 0.0f, 0.0f);
		side.draw(gl);
		
		gl.glRotatef(180.0F, 1.0f, 0.0f, 0.0f);
		side.draw(gl);
		
		gl.glPopMatrix();

		gl.glDepthMask(true);
		gl.glEnable(GL10.GL_LIGHTING);
	}
}
