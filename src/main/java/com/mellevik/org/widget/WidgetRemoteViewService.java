/*
 * Supplies the widget's collection rows by returning a WidgetRemoteViews factory built from the
 * application context and the binding intent.
 */
package com.mellevik.org.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetRemoteViewService extends RemoteViewsService {

    private static final String TAG = "WidgetService";

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetRemoteViews(this.getApplicationContext(), intent);
    }
}
