// Stand-in for the navigation engine's (hmi native library) OpenGL factory: a plain stand-in with nothing to release.
package hmi.facades;

public class HWOpenGLFactory {

	/** Releases the GL context at shutdown. */
	public static void UninitOpenGL() {
	}
}
