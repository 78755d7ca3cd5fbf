// Stand-in for the navigation engine's (hmi native library) basic value types: points, rects, sizes and out-parameter boxes.
package hmi.packages;

/**
 * Plain value types as nested static classes, each with no behaviour beyond getters and setters:
 * world and screen points, int and long rectangles, a size, and single-value boxes that callers
 * fill in and read back.
 */
public class HPDefine {

	/** A world point: long x (east) and y (north) in 1/3,600,000 degree. */
	public static class HPWPoint {
		private long x;
		private long y;

		public HPWPoint() {
		}

		public HPWPoint(long x, long y) {
			this.x = x;
			this.y = y;
		}

		public long getX() {
			return x;
		}

		public long getY() {
			return y;
		}

		public void setX(long x) {
			this.x = x;
		}

		public void setY(long y) {
			this.y = y;
		}
	}

	/** A screen point kept in shorts. */
	public static class HPPoint {
		private short x;
		private short y;

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public void setX(int x) {
			this.x = (short) x;
		}

		public void setY(int y) {
			this.y = (short) y;
		}

		public void setXY(float x, float y) {
			this.x = (short) x;
			this.y = (short) y;
		}
	}

	/** A screen point kept in longs. */
	public static class HPLPoint {
		private long x;
		private long y;

		public long getX() {
			return x;
		}

		public long getY() {
			return y;
		}

		public void setX(long x) {
			this.x = x;
		}

		public void setY(long y) {
			this.y = y;
		}
	}

	public static class HPIRect {
		private int left, top, right, bottom;

		public int getLeft() {
			return left;
		}

		public int getTop() {
			return top;
		}

		public int getRight() {
			return right;
		}

		public int getBottom() {
			return bottom;
		}

		public void setLeft(int left) {
			this.left = left;
		}

		public void setTop(int top) {
			this.top = top;
		}

		public void setRight(int right) {
			this.right = right;
		}

		public void setBottom(int bottom) {
			this.bottom = bottom;
		}
	}

	public static class HPLRect {
		private long left, top, right, bottom;

		public long getLeft() {
			return left;
		}

		public long getTop() {
			return top;
		}

		public long getRight() {
			return right;
		}

		public long getBottom() {
			return bottom;
		}

		public void setLeft(long left) {
			this.left = left;
		}

		public void setTop(long top) {
			this.top = top;
		}

		public void setRight(long right) {
			this.right = right;
		}

		public void setBottom(long bottom) {
			this.bottom = bottom;
		}
	}

	public static class HPSize {
		private int width;
		private int height;

		public HPSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	/** Out-parameter box for a native 32-bit "long", with the call's error code. */
	public static class HPLongResult {
		private int data;
		private int errorCode;

		public int getData() {
			return data;
		}

		public void setData(int data) {
			this.data = data;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}
	}

	public static class HPIntResult {
		private int data;

		public int getData() {
			return data;
		}

		public void setData(int data) {
			this.data = data;
		}
	}

	public static class HPLong {
		private int data;

		public int getData() {
			return data;
		}

		public void setData(int data) {
			this.data = data;
		}
	}

	/** Out-parameter box for a string. */
	public static class HPStringResult {
		private Object arrayList;

		public Object getArrayList() {
			return arrayList;
		}

		public void setArrayList(Object arrayList) {
			this.arrayList = arrayList;
		}
	}

	public static class HPString {
		private String data;

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}
	}

	public static class HPLongArrayResult {
		private int[] arrayList;

		public int[] getArrayList() {
			return arrayList;
		}

		public void setArrayList(int[] arrayList) {
			this.arrayList = arrayList;
		}
	}
}
