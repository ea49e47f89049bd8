/*
 * A process-wide static flag, false by default, and a static visit reference.
 */
package com.e.parinsales.holders;

import com.e.parinsales.Model.ViewVisitsResponse;

public class VisitHolder {
    public static boolean isNewVisitAdded;
    public static ViewVisitsResponse.Visit visit;
}
