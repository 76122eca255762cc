/*
 * Draws a number on screen as a row of textured quads, one quad per digit or decimal point. The
 * static init must run once with a live GL context, because it fills the shared mesh table that
 * every instance draws from. Each instance keeps its own value, position, glyph size,
 * decimal-place count and alignment, and the setters may change the value between frames. draw
 * splits the value into glyph indices in the digits list, least significant first, renders them
 * under a pushed matrix, then empties the list.
 */
package com.belbenex.vacuum;

import android.content.Context;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class GLText {
    /**
     * Horizontal step between glyphs in model units, equal to the quad's width of two units (x
     * runs from -1 to 1).
     */
    private static final float aspect = 2.0f;
    
    private static final Mesh[] digitMeshes = new Mesh[12];
    /**
     * A quad two units wide and four tall, centred on the origin, so after scaling by size each
     * glyph is 2*size wide and 4*size tall.
     */
    private static final float[] verts = { -1.0f, -2.0f, 0, 1.0f, -2.0f,  0, -1.0f, 2.0f, 0, 1.0f, 2.0f, 0 };
    private static final short[] indices = { 0, 1, 2, 2, 1, 3};
    private static final float[] texCoords = { 0, 1, 1, 1, 0, 0, 1, 0};
    
    public static final int
    ALIGN_LEFT = 0,
    ALIGN_RIGHT = 1;
        
    private static final int
    DECIMAL = 10,
    NEGATIVE = 11;
    
    private float displayNumber;
    
    private int decimalPlaces = 1;
    private ArrayList<Integer> digits = new ArrayList<Integer>();
    private int x;
    private int y;
    private int size;
    private int align;
        
    public GLText(int x, int y, int size, float startNum, int decimalPlaces, int align) {
        this.x = x;
        this.y = y;
        this.size = size;
        this.displayNumber = startNum;
        this.decimalPlaces = decimalPlaces;
        this.align = align;
    }
    
    // load meshes, etc.
    public static void init(final Context context, GL10 gl) {
        // decimals are an exception
        for (int i = 0; i < 10; ++i) {
            digitMeshes[i] = Mesh.initMesh(context, gl, verts, indices, null, texCoords, true, "numbers/" + Integer.toString(i) + ".png", GL10.GL_TRIANGLES);            
        }        
        digitMeshes[DECIMAL] = Mesh.initMesh(context, gl, verts, indices, null, texCoords, true, "numbers/decimal.png", GL10.GL_TRIANGLES);
        // Slot 11 shares the decimal-point mesh rather than loading a texture of its own.
        digitMeshes[NEGATIVE] = digitMeshes[DECIMAL];
    }
    
    public void setNum(int x) {
        this.displayNumber = x;
    }
    
    public void setNum(float x) {
        this.displayNumber = x;
    }
    
    public void decrementNum() {
        --this.displayNumber;
    }
    
    public void incrementNum() {
        ++this.displayNumber;
    }
    
    // draws digit-by-digit
    public void draw(GL10 gl) {
        // Scales to an integer that holds the shown decimals and drops the sign, e.g. 3.14 with
        // one place gives round(31.4) = 31.
        int x = (int)Math.abs(Math.round(displayNumber * Math.pow(10.0, decimalPlaces)));
        // push the ones!
        int pos = 1;
        // Tracing 31 with one place gives [1, ., 3]. The loop's second condition keeps going until
        // a digit left of the point exists, so 0.3 yields [3, ., 0] and prints "0.3". With zero
        // places no marker is ever added.
        do {
            digits.add(x % 10); 
            x = x / 10;
            if (pos == decimalPlaces ) {
                digits.add(DECIMAL);
            }
            ++pos;
            
        } while(x > 0 || pos <= (decimalPlaces + 1) );
        
        // now pop the ones
        gl.glPushMatrix();
        gl.glColor4f(1, 1, 1, 1);
        if (align == ALIGN_LEFT) {
            // Centres the first glyph size units right of x and 2*size below y, so the row's left
            // edge sits at x and its top at y; digits are then drawn most significant first,
            // stepping right.
            gl.glTranslatef(this.x + size, this.y - 2*this.size, 0);
            gl.glScalef(size, size, size);
            for (int i = this.digits.size() - 1; i >= 0; --i) {
                this.digitMeshes[this.digits.get(i)].draw(gl);
                gl.glTranslatef(aspect, 0, 0);
            }            
        } else {
            // Mirrors the left case: the first glyph's right edge sits at x, and the least
            // significant digit is drawn first, stepping left.
            gl.glTranslatef(this.x - size, this.y - 2*this.size, 0);            
            gl.glScalef(size, size, size); 
            for (int i = 0; i < this.digits.size(); ++i) {
                this.digitMeshes[this.digits.get(i)].draw(gl);
                gl.glTranslatef(-aspect, 0, 0);
            }
        }
        gl.glPopMatrix();
        // Clearing leaves the list empty, since the next draw refills it from scratch.
        this.digits.clear();        
    }
}
