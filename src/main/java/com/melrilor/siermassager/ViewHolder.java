package com.melrilor.siermassager;

import android.widget.LinearLayout;
import android.widget.TextView;

final class ViewHolder {

    TextView addressView;
    LinearLayout itemLayout;
    TextView nameView;
}
