/*
 * Holds a unit square in a direct vertex buffer and draws it as a single-coloured triangle strip
 * for IntroEngineBridge.
 */
package com.belvavik.application;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class QuadRenderer {
	final IntroEngineBridge owner;
	private float[] vertices;
	private FloatBuffer vertexBuffer;

	public QuadRenderer(IntroEngineBridge owner) {
		this.owner = owner;		
		this.vertices = new float[] { -1.0f, -1.0f, 0.0f, -1.0f, 1.0f, 0.0f, 1.0f, -1.0f, 0.0f, 1.0f, 1.0f, 0.0f };
		
		// 12 floats at 4 bytes each need 48 bytes; GL reads vertex data from a direct buffer in
		// native byte order.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		this.vertexBuffer = byteBuffer.asFloatBuffer();
		this.vertexBuffer.put(this.vertices);
		((Buffer) this.vertexBuffer).position(0);
    
	}
	
	public void draw(GL10 gl) {
		gl.glViewport(0, 0, 500, 500);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glColor4f(0.0f, 1.0f, 0.0f, 0.5f);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertexBuffer);
		// 12 / 3 = 4 vertices, which form two triangles covering -1 to 1 in both x and y.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
	
}
