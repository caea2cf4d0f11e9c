package com.lorvaren.xuanr_preschooledu_leader;

/**
 * Holds a custom permission name qualified by the application package.
 */
public final class Manifest {
	 public static final class permission{
	      public static final String JPUSH_MESSAGE = "com.lorvaren.xuanr_preschooledu_leader.permission.JPUSH_MESSAGE";      
        }
}
