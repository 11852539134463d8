/*
 * Supplies FlexboxLayoutManager instances that lay items out left to right in rows, wrapping onto
 * a new line when a row is full; createCentered also centers each line. The provider holds no
 * state, and each call builds a new manager, because a layout manager can be attached to only one
 * RecyclerView.
 */
package com.selnebex.adminpos.Utils;

import android.app.Activity;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

public class FlexboxManagerProvider {

    private static FlexboxManagerProvider instance;

    private FlexboxManagerProvider() {
        // Constructor privado para evitar instanciación externa
    }

    public static synchronized FlexboxManagerProvider getInstance() {
        if (instance == null) {
            instance = new FlexboxManagerProvider();
        }
        return instance;
    }

    public FlexboxLayoutManager create(Activity activity) {
        // Justification is left at the library default, so items start at the left of each line.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(activity);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        return layoutManager;
    }

    public FlexboxLayoutManager createCentered(Activity activity) {
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(activity);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setJustifyContent(JustifyContent.CENTER);
        return layoutManager;
    }
}
