/*
 * Loads a model from a binary asset made of back-to-back mesh records and draws its meshes in file
 * order. Each record holds a short vertex count; three flag bytes for normals, texture coordinates
 * and per-face normals; a UTF texture name, where "null" means none; count*3 position floats; then
 * optional count*3 normal floats and count*2 texture-coordinate floats. Each record becomes a Mesh
 * through Mesh.initMesh, so init must run on the GL thread after the surface exists.
 */
package com.belbenex.vacuum;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class Model 
{
	/**
	 * Meshes in load order, which is also their draw order.
	 */
	protected ArrayList<Mesh> mMeshes = new ArrayList<Mesh>();
	protected Context mContext;
	
	public Model(Context context) 
	{
		mContext = context;
	}
	
	public void draw(GL10 gl) 
	{
		for (int i = 0; i < mMeshes.size(); i++) 
		{
			mMeshes.get(i).draw(gl);
		}
	}
	
	public void addMesh(Mesh mesh)
	{
		mMeshes.add(mesh);
	}
	
	/**
	 * Appends to mMeshes without clearing it, so calling init twice draws the meshes twice.
	 */
	public void init(GL10 gl, String filename) {
		//Open up the mesh
		DataInputStream is;
		try {
			InputStream inFile = mContext.getAssets().open(filename);
			is = new DataInputStream(inFile);		
		} catch (IOException ioe) {
			Log.e("SpaceRPG", "Error opening file " + filename);
			// If the asset cannot be opened, nothing is added and the model draws nothing.
			return;
		}
		
		try {
			int numVerts;
			boolean hasNorms;
			boolean hasTexCoords;
			boolean normalsPerFace;
			int drawMode;
			String affectedTexture;
									
			//Read in data for each mesh being stored in the file
			while (is.available() > 0)
			{
				// DataInputStream reads every value big-endian.
				numVerts = is.readShort();
				// Only the byte value 1 counts as true.
				hasNorms = is.readByte() == 1 ? true : false;
				hasTexCoords = is.readByte() == 1 ? true : false;
				normalsPerFace = is.readByte() == 1 ? true : false;
				// The draw mode is not stored in the file; every mesh is drawn as triangles.
				drawMode = GL10.GL_TRIANGLES;
				affectedTexture = is.readUTF();
				if (affectedTexture.equals("null")) {
					affectedTexture = null;
				}
		
				
				float[] verts = new float[numVerts * 3];
				short[] indices = new short[numVerts];
				float[] norms = null;
				float[] texCoords = null;
				
				//Read in verts
				for (int i = 0; i < verts.length; i++)
				{
					verts[i] = is.readFloat();			
				}
				
				//Create indices
				for (short i = 0; i < indices.length; i++)
				{
					// Sequential indices draw each stored vertex once, in order; for example,
					// numVerts 6 gives indices 0..5, which is two triangles.
					indices[i] = i;			
				}
						
				//Read in normals
				if (hasNorms) 
				{
					norms = new float[numVerts * 3];
					for (int i = 0; i < norms.length; i++)
					{
						norms[i] = is.readFloat();			
					}
				}
				
				//Read in tex coords
				if (hasTexCoords) 
				{
					texCoords = new float[numVerts * 2];
					for (int i = 0; i < texCoords.length; i++)
					{
						texCoords[i] = is.readFloat();			
					}
				}
						
				// Mesh must be initalized after OpenGL surface is created
				Mesh m = Mesh.initMesh(mContext, gl, verts, indices, norms, texCoords, normalsPerFace, affectedTexture, drawMode);
				mMeshes.add(m);
			}
		} catch (IOException ioe) {
			// A read error ends the loop, but meshes already read stay in the list.
			Log.e("SpaceRPG", "Error reading model " + filename);
		} finally {
			try {
				is.close();
			} catch (IOException ioe) {
			}
		}
	}
}
