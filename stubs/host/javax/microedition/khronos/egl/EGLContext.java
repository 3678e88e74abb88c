// Stand-in for the device's EGL (the renderer, host side): on the JVM there is no EGL, so every
// call succeeds and a config is always found. It comes before android-all on the test class path.
package javax.microedition.khronos.egl;

public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = (EGL) java.lang.reflect.Proxy.newProxyInstance(
			EGLContext.class.getClassLoader(), new Class<?>[] {EGL10.class}, (p, m, a) -> {
				if (m.getName().equals("eglChooseConfig") && a[4] instanceof int[]) {
					((int[]) a[4])[0] = 1;
					return true;
				}
				Class<?> t = m.getReturnType();
				// Object-returning calls such as eglGetDisplay and eglCreateContext give null
				// here, where Android's EGL returns real handles.
				return t == boolean.class ? (Object) true : t == int.class ? (Object) 0 : null;
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract javax.microedition.khronos.opengles.GL getGL();
}
