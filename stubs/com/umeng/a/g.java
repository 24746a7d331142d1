package com.umeng.a;

/**
 * Plain stand-in for the analytics SDK's call made before the process ends. Analytics is an
 * outside service and is not rebuilt here, so it records nothing.
 */
public class g {
	public static void b() {
	}
}
