/*
 * Contract for a chart entry: a name, a description, and an Intent built to launch it.
 */
package com.lansatec.ultimatelibrary;

import android.content.Context;
import android.content.Intent;

public interface IChart {
    String NAME = "name";
    String DESC = "desc";
    Intent execute(Context context);
    String getName();
    String getDesc();
}
