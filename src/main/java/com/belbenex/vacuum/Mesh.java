/*
 * Builds one drawable OpenGL ES 1.1 mesh. initMesh records the index count and flags, optionally
 * loads a texture from an asset, and uploads the vertex, index, normal and texture-coordinate
 * arrays into buffer objects. draw binds those buffers and issues a single indexed draw call.
 * Every call needs the GL thread with a current context. draw does not enable the vertex, normal
 * or texture-coordinate client arrays, so the caller must set those states.
 */
package com.belbenex.vacuum;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Mesh 
{	  
  /**
   * Fixed at true, so createBuffers always runs and draw always renders.
   */
  static final boolean useHardwareBuffers = true;
	  	  
  /**
   * Holds indices.length, the element count passed to glDrawElements, rather than the number of
   * distinct vertices.
   */
  protected int mNumVerts;
  
  protected boolean mHasNormals;
  protected boolean mHasNormalsPerFace;
  protected boolean mHasTexCoords;

  /**
   * Buffer names from glGenBuffers; vbo stays 0 until createBuffers has generated them.
   */
  protected int vbo;    // Vertex buffer object
  protected int ibo;    // Index buffer object
  protected int nbo;    // Normal buffer object
  protected int tbo;

  /**
   * Primitive type handed to glDrawElements.
   */
  protected int drawMode;
  /**
   * Set only when a texture file is given; otherwise it stays 0.
   */
  protected int mTextureID;
  
  /**
   * indices must not be null because its length is read at once; vertices hold 3 floats per vertex
   * and texcoords hold 2.
   */
  public static Mesh initMesh(Context context, GL10 gl, float[] vertices, short[] indices, float[] normals, 
		                          float[] texcoords, boolean normalsPerFace, String filename, int drawMode)
  {    
    Mesh mesh = new Mesh();
     
    mesh.mNumVerts = indices.length;
    mesh.mHasNormals = normals != null;
    mesh.mHasTexCoords = texcoords != null;
    mesh.mHasNormalsPerFace = normalsPerFace;
    
    mesh.drawMode = drawMode;
    
    // The texture is created before the buffers; with no filename the mesh is drawn untextured
    // even if it has texture coordinates.
    if (filename != null) {
    	loadTexture(context, gl, mesh, filename);
    }
    
    if (useHardwareBuffers)
    {
      createBuffers(gl, mesh, vertices, indices, normals, texcoords);
    }

    
    return mesh;
  }

  public void draw(GL10 gl)
  { 
    if (useHardwareBuffers)
    {
      // Bind our only previously generated VBO id, vertex pointer to it.
      ((GL11)gl).glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo);
      ((GL11)gl).glVertexPointer(3, GL10.GL_FLOAT, 0, 0);   

      // Normals are bound only when present; the normal pointer is not touched otherwise.
      if (mHasNormals) {
        ((GL11)gl).glBindBuffer(GL11.GL_ARRAY_BUFFER, nbo);
        ((GL11)gl).glNormalPointer(GL10.GL_FLOAT, 0, 0);
      }
      
      // Texturing is switched on only for textured meshes and switched off again after the draw,
      // so later untextured draws do not sample this texture.
      if (mHasTexCoords) {
    	  gl.glEnable(GL10.GL_TEXTURE_2D);
          gl.glActiveTexture(GL10.GL_TEXTURE0);
          gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID);
    	  ((GL11)gl).glBindBuffer(GL11.GL_ARRAY_BUFFER, tbo);    	
    	  ((GL11)gl).glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
      }

      // Bind and draw using the element index buffer object
      ((GL11)gl).glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, ibo);
      ((GL11)gl).glDrawElements(drawMode, mNumVerts, GL10.GL_UNSIGNED_SHORT, 0);
      
      gl.glDisable(GL10.GL_TEXTURE_2D);
    }
  }

  private static void loadTexture(Context context, GL10 gl, Mesh mesh, String filename) {
      // One texture name is generated per mesh, so meshes that share a file each load their own
      // copy.
      int[] textures = new int[1];          
      gl.glGenTextures(1, textures, 0);
      mesh.mTextureID = textures[0];
      
      gl.glBindTexture(GL10.GL_TEXTURE_2D, mesh.mTextureID);
      // A NEAREST minification filter needs no mipmaps, so uploading level 0 alone makes the
      // texture complete.
      gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
      gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
      // Clamping on both axes keeps coordinates outside 0..1 from wrapping to the opposite edge.
      gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
      gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
      
      Bitmap bitmap = null;
      // try-with-resources closes the asset stream. On failure the error is logged and the method
      // returns with the texture name generated but no image uploaded.
      try (InputStream in = context.getAssets().open(filename, AssetManager.ACCESS_STREAMING)) {
    	  bitmap = BitmapFactory.decodeStream(in);	
      }catch(IOException e) {
    	  Log.e("SpaceRPG", "Error opening file " + filename);
    	  Log.e("SpaceRPG", e.getMessage());
    	  return;
      }
      // Uploads level 0 in the bitmap's own format; GL keeps its own copy, so the bitmap's pixels
      // can be freed straight after.
      GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
      bitmap.recycle();
      
      int error = gl.glGetError();
      if (error != GL10.GL_NO_ERROR) {
          Log.e("SpaceRPG", "Error creating texture, error no: " + error);
      }
  }
  
  protected static void createBuffers(GL10 gl, Mesh mesh, float[] vertices, short[] indices, 
		  										 float[] normals, float[] texCoords)
  {
    // Names are generated only on the first call, while vbo is still 0; a later call reuses them
    // and replaces their data.
    if (mesh.vbo == 0)
    {
      // All four names are generated together, even when the normals or texture coordinates are
      // absent.
      int[] buffer = new int[4];

      // Is there a more efficient of doing this?
      ((GL11)gl).glGenBuffers(4, buffer, 0);
      mesh.vbo = buffer[0];
      mesh.ibo = buffer[1];
      mesh.nbo = buffer[2];
      mesh.tbo = buffer[3];
    }

    // Store the vertices in a mFloatBuffer
    FloatBuffer fb = FloatBuffer.allocate(vertices.length * 4); // 4 bytes per float
    fb.put(vertices);
    // Rewinds to 0 so that glBufferData reads the data from the start of the buffer.
    fb.position(0);

    // Transfer the vertex data to the VBO
    ((GL11)gl).glBindBuffer(GL11.GL_ARRAY_BUFFER, mesh.vbo);
    ((GL11)gl).glBufferData(GL11.GL_ARRAY_BUFFER, fb.capacity(), fb, GL11.GL_STATIC_DRAW);

    // Store the indices in a ShortBuffer
    ShortBuffer ib = ShortBuffer.allocate(indices.length * 2); // 2 bytes per short
    ib.put(indices);
    ib.position(0);

    // Transfer the index data to the IBO
    ((GL11)gl).glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, mesh.ibo);
    ((GL11)gl).glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, ib.capacity(), ib, GL11.GL_STATIC_DRAW);
    
    // Without normals, nbo is generated but never filled.
    if (normals != null) {
        // Store the normals in a FloatBuffer
        FloatBuffer nb = FloatBuffer.allocate(normals.length * 4); // 4 bytes per float
        nb.put(normals);
        nb.position(0);

        // Transfer the normal data to the NBO
        ((GL11)gl).glBindBuffer(GL11.GL_ARRAY_BUFFER, mesh.nbo);
        ((GL11)gl).glBufferData(GL11.GL_ARRAY_BUFFER, nb.capacity(), nb, GL11.GL_STATIC_DRAW);
    }
    
    if (texCoords != null) {
        // Store the tex coords in a FloatBuffer
        FloatBuffer fTbo = FloatBuffer.allocate(texCoords.length * 4); // 4 bytes per float
        fTbo.put(texCoords);
        fTbo.position(0);

        // Transfer the tex coord data to the TBO
        ((GL11)gl).glBindBuffer(GL11.GL_ARRAY_BUFFER, mesh.tbo);
        ((GL11)gl).glBufferData(GL11.GL_ARRAY_BUFFER, fTbo.capacity(), fTbo, GL11.GL_STATIC_DRAW);
    }

    // Unbind buffers
    ((GL11)gl).glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
    ((GL11)gl).glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
  }
}
