/*
 * Holds one process-wide static flag, false until some code sets it.
 */
package com.e.parinsales.holders;

public class LeaveHolder {
    public static boolean isNewLeaveAdded;
}
