/*
 * Reads a vertex shader and a fragment shader source from raw resources, compiles each and links
 * them into a GL program whose id is returned. A compile or link failure deletes the failed object
 * and throws with the GL info log, so a caller gets either a linked program or an exception. Every
 * call here uses GLES20, so it has to run on a thread with a current GL context.
 */
package com.quatevo.leengl.shader;

import android.content.Context;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Builds GL programs from shader sources kept as raw resources.
 */
public class ShaderLoader {

	public static int loadProgram(Context context, int vertexRawId, int fragmentRawId) {
		int vertex = compile(GLES20.GL_VERTEX_SHADER, read(context, vertexRawId));
		int fragment = compile(GLES20.GL_FRAGMENT_SHADER, read(context, fragmentRawId));
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertex);
		GLES20.glAttachShader(program, fragment);
		GLES20.glLinkProgram(program);
		// GL reports link status through an array out-parameter; 0 means the link failed.
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] == 0) {
			String log = GLES20.glGetProgramInfoLog(program);
			GLES20.glDeleteProgram(program);
			throw new RuntimeException("Could not link program: " + log);
		}
		return program;
	}

	private static int compile(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) {
			String log = GLES20.glGetShaderInfoLog(shader);
			GLES20.glDeleteShader(shader);
			throw new RuntimeException("Could not compile shader: " + log);
		}
		return shader;
	}

	private static String read(Context context, int rawId) {
		try (InputStream in = context.getResources().openRawResource(rawId)) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// stream as one token.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} catch (IOException e) {
			throw new RuntimeException("Could not read shader " + rawId, e);
		}
	}
}
