/*
 * Holds references to a container layout and two text views, one for a title and one for an
 * address.
 */
package com.melrilor.siermassager;

import android.widget.LinearLayout;
import android.widget.TextView;

final class ViewHolder {

    TextView addressText;
    LinearLayout container;
    TextView titleText;
}
