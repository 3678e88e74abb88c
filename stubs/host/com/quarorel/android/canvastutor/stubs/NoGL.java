// Stand-in for the device's OpenGL ES (the renderer, host side): a GL20 and a GL10 that draw
// nothing. Object ids are fresh positive numbers, shaders compile and link, every count is 0.
package com.quarorel.android.canvastutor.stubs;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

public final class NoGL {
	private static final AtomicInteger IDS = new AtomicInteger();

	public static final GL20 GL20 = (GL20) Proxy.newProxyInstance(NoGL.class.getClassLoader(),
			new Class<?>[] {GL20.class}, (proxy, method, args) -> {
				switch (method.getName()) {
					case "glCreateShader":
					case "glCreateProgram":
					case "glGenTexture":
					case "glGenBuffer":
					case "glGenFramebuffer":
					case "glGenRenderbuffer":
						return IDS.incrementAndGet();
					case "glGetString":
						// Real drivers return version, vendor and extension strings here; this
						// stub returns an empty string for every name.
						return "";
					case "glGetShaderiv":
					case "glGetProgramiv":
						int name = (Integer) args[1];
						((IntBuffer) args[2]).put(0, name == com.badlogic.gdx.graphics.GL20.GL_COMPILE_STATUS || name == com.badlogic.gdx.graphics.GL20.GL_LINK_STATUS ? 1 : 0);
						return null;
					default:
						return zero(method.getReturnType());
				}
			});

	public static final GL10 GL10 = (GL10) Proxy.newProxyInstance(NoGL.class.getClassLoader(),
			new Class<?>[] {GL10.class}, (proxy, method, args) -> zero(method.getReturnType()));

	private static Object zero(Class<?> type) {
		if (type == boolean.class) return false;
		if (type == int.class) return 0;
		if (type == float.class) return 0f;
		if (type == long.class) return 0L;
		return type == String.class ? "" : null;
	}

	private NoGL() {
	}
}
