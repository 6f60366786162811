/*
 * Only declares an abstract adapter that exposes items by index and a count.
 */
package com.app.obd.utils;

public class ImageWorker {

	public static abstract class ImageWorkerAdapter {
		public abstract Object getItem(int num);

		public abstract int getSize();
	}
}
