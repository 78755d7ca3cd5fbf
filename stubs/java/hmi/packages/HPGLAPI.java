// Stand-in for the navigation engine's (hmi native library) GL renderer controls: keeps the control parameters it is given.
package hmi.packages;

public class HPGLAPI {

	public static class HPGLControlParams {
		private final HPOSALDefine.CNV_GL_NODISLAYERID noDisLayer = new HPOSALDefine.CNV_GL_NODISLAYERID();

		public HPOSALDefine.CNV_GL_NODISLAYERID getNoDisLayer() {
			return noDisLayer;
		}
	}

	private final HPSysEnv env;
	private volatile HPGLControlParams controlParams;
	private volatile int controlMask;

	public HPGLAPI(HPSysEnv env) {
		this.env = env;
	}

	/** Keeps the parameters selected by mask; 0 when taken. */
	public int setContrlParam(HPGLControlParams params, int mask) {
		if (params == null) {
			return -1;
		}
		controlParams = params;
		controlMask = mask;
		return 0;
	}
}
