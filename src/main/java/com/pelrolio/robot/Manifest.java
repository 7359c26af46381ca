/*
 * Constants for custom permission name strings, nested in a static class so callers read them as
 * Manifest.permission.NAME without any instance.
 */
package com.pelrolio.robot;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest
{
	/**
	 * Each value is a full permission name string, compared exactly wherever it is used.
	 */
	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.pelrolio.robot.permission.C2D_MESSAGE";
		public static final String JPUSH_MESSAGE = "com.cgsq.robot.permission.JPUSH_MESSAGE";
        public static final String MESSAGE ="com.pelrolio.robot.push.permission.MESSAGE";
		public static final String MIPUSH_RECEIVE = "com.pelrolio.robot.permission.MIPUSH_RECEIVE";
	}
}
