/*
 * Reuses the two-list picker screen, hiding its two tabs and their divider after the parent screen
 * has built the layout.
 */
package com.renvonia.ui;

import android.os.Bundle;
import android.view.View;

import com.renvonia.R;

public class SingleSpinner extends DoubleSpinner {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.tab_1).setVisibility(View.GONE);
        findViewById(R.id.tab_2).setVisibility(View.GONE);
        findViewById(R.id.tab_div).setVisibility(View.GONE);
    }

}
