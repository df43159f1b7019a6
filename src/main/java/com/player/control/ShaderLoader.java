/*
 * Turns GLSL text stored as raw resources into OpenGL ES 2.0 shader and program objects. Each load
 * method looks up a raw resource id by name through ResourceIds.getRawId, reads the whole text
 * with readRawResource, stores it in its static field and returns it. A caller passes each source
 * to compileShader with the matching shader type, then passes the vertex and fragment ids to
 * createProgram. The GLES20 calls act on the GL context current on the calling thread, so compile
 * and link must run there, typically the renderer thread.
 */
package com.player.control;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import com.player.util.ResourceIds;

public class ShaderLoader {
	
	/**
	 * Each loader overwrites its field on every call, so these hold the text last read rather than
	 * a fill-once cache.
	 */
	private static String fragShaderVi = null;
	private static String fragShaderPi = null;
	private static String vertexShader = null;

	private static String vertexShaderStitch = null;
	private static String fragShaderStitch = null;
	private static String fragShaderStitchVideo = null;

	private static String vertexShaderReal3d = null;
	private static String fragShaderReal3d = null;
	private static String fragShaderVideoReal3d = null;

	private static String vertexShader4Fisheye = null;
	private static String fragShader4Fisheye = null;
	private static String fragShader4FisheyeVideo = null;
	
	/**
	 * Attaches both compiled shaders, binds attrs[i] to attribute location i and links. Example:
	 * {"aPosition","aTexCoord"} gives locations 0 and 1. A failed link is logged and the program
	 * deleted.
	 */
	public static int createProgram(int vertexShadere, int fragmentShader, String[] attrs) {
        int programId = 0;
        programId = GLES20.glCreateProgram();
        if (programId != 0) {
            GLES20.glAttachShader(programId, vertexShadere);
            GLES20.glAttachShader(programId, fragmentShader);
            // With null attrs the linker chooses attribute locations, so callers must then query
            // them by name.
            if (null != attrs) {
                int size = attrs.length;
                for (int i = 0; i < size; i++) {
                    // Bindings only take effect at link time, which is why this loop runs before
                    // glLinkProgram.
                    GLES20.glBindAttribLocation(programId, i, attrs[i]);
                }
            }
            GLES20.glLinkProgram(programId);
            final int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] == 0) {
                // The info log is read before glDeleteProgram because it is unavailable once the
                // program is gone.
                Log.e("TAG", "Error compiling program: " + GLES20.glGetProgramInfoLog(programId));
                GLES20.glDeleteProgram(programId);
                programId = 0;
            }
        }
        // Covers both a failed glCreateProgram and a failed link, so callers never receive id 0.
        if (programId == 0) {
            throw new RuntimeException("Error creating program.");
        }
        return programId;
    }
	
	/**
	 * Same create, check, delete-on-failure pattern as createProgram, for a single
	 * GL_VERTEX_SHADER or GL_FRAGMENT_SHADER source.
	 */
	public static int compileShader(int shaderType, final String shaderSource) {
        int shaderId = 0;

        shaderId = GLES20.glCreateShader(shaderType);
        if (shaderId != 0) {
            GLES20.glShaderSource(shaderId, shaderSource);
            GLES20.glCompileShader(shaderId);
            final int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
            if (compileStatus[0] == 0) {
                Log.e("TAG", "Error compiling shader: " + GLES20.glGetShaderInfoLog(shaderId));
                GLES20.glDeleteShader(shaderId);
                shaderId = 0;
            }
        }
        // A compile error surfaces as this RuntimeException; the details exist only in the log
        // line above.
        if (shaderId == 0) {
            throw new RuntimeException("Error creating shader.");
        }
        return shaderId;
    }
	
	public static String loadVertexShader(Context cxt) {

		int resourceId = ResourceIds.getRawId(cxt, "vertexshader");
		
		vertexShader = readRawResource(cxt,resourceId);
		return vertexShader;
	}

	/**
	 * Reads the stream as UTF-8, line by line, and returns the text with a "\n" after every line,
	 * including the last; an empty resource yields an empty string.
	 */
	private static String readRawResource(Context cxt, int resourceId) {
		try {
			Resources rs = cxt.getResources();
			InputStream is = rs.openRawResource(resourceId);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,
					"UTF-8"));
			StringBuffer buffer = new StringBuffer();

			String line = null;
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
				// readLine strips terminators; without this, lines would merge and a trailing //
				// comment would swallow the next line of GLSL.
				buffer.append("\n");
			}

			return buffer.toString();
		} catch (Exception ex) {
			// A lookup failure or I/O error reaches callers unchecked, so a wrong resource name
			// fails at load time.
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * The loaders below repeat the same lookup-read-store steps, differing only in the resource
	 * name and the field they fill.
	 */
	public static String loadFragShaderVi(Context context) {
		int resourceId = ResourceIds.getRawId(context, "fragshadervi");
		fragShaderVi = readRawResource(context,resourceId);
		return fragShaderVi;
	}
	
	public static String loadFragShaderPi(Context context) {
		int resourceId = ResourceIds.getRawId(context, "fragshaderpi");
		fragShaderPi = readRawResource(context,resourceId);
		return fragShaderPi;
	}

	public static String loadVertexShaderStitch(Context context) {
		int resourceId = ResourceIds.getRawId(context, "vertexshaderstitch");
		vertexShaderStitch = readRawResource(context,resourceId);
		return vertexShaderStitch;
	}
	
	public static String loadFragShaderStitch(Context context) {
		int resourceId = ResourceIds.getRawId(context, "fragshaderstitch");
		fragShaderStitch = readRawResource(context,resourceId);
		return fragShaderStitch;
	}
	
	public static String loadFragShaderStitchVideo(Context context) {
		int resourceId = ResourceIds.getRawId(context, "fragshaderstitchvideo");
		fragShaderStitchVideo = readRawResource(context,resourceId);
		return fragShaderStitchVideo;
	}

	public static String loadVertexShader4Fisheye(Context context) {
		int resourceId = ResourceIds.getRawId(context, "vertexshader4fisheye");
		vertexShader4Fisheye = readRawResource(context,resourceId);
		return vertexShader4Fisheye;
	}
	
	public static String loadFragShader4Fisheye(Context context) {
		int resourceId = ResourceIds.getRawId(context, "fragshader4fisheye");
		fragShader4Fisheye = readRawResource(context,resourceId);
		return fragShader4Fisheye;
	}
	
	public static String loadFragShader4FisheyeVideo(Context context) {
		int resourceId = ResourceIds.getRawId(context, "fragshader4fisheyevideo");
		fragShader4FisheyeVideo = readRawResource(context,resourceId);
		return fragShader4FisheyeVideo;
	}
	
	public static String loadVertexShaderReal3d(Context cxt) {

		int resourceId = ResourceIds.getRawId(cxt, "vertexshaderreal3d");
		
		vertexShaderReal3d = readRawResource(cxt,resourceId);
		return vertexShaderReal3d;
	}
	
	public static String loadFragmentShaderReal3d(Context cxt) {

		// These names use the "fragmentshader" prefix, unlike the "fragshader" loaders above; each
		// name must match its raw file exactly.
		int resourceId = ResourceIds.getRawId(cxt, "fragmentshaderreal3d");
		
		fragShaderReal3d = readRawResource(cxt,resourceId);
		return fragShaderReal3d;
	}
	
	public static String loadFragmentShaderVideoReal3d(Context cxt) {

		int resourceId = ResourceIds.getRawId(cxt, "fragmentshadervideoreal3d");
		
		fragShaderVideoReal3d = readRawResource(cxt,resourceId);
		return fragShaderVideoReal3d;
	}
}
