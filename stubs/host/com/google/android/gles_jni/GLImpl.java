// Stand-in for the device's GL implementation class (the renderer, host side): nothing draws on the JVM.
package com.google.android.gles_jni;

/**
 * Android's GLImpl implements GL10 and GL11; this stub implements only the GL interface, which has
 * no methods.
 */
public class GLImpl implements javax.microedition.khronos.opengles.GL {
}
