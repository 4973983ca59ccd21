/*
 * Follows one battery widget update from start to finish. Creating a BatteryStatusWidget2x2 widget
 * makes the provider start the update service. The test then builds and starts that service itself
 * and sends a battery broadcast. Finally it inflates the remote views the service builds, to check
 * the level text, its colour and the image width.
 */
package com.alleto.newelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class BatteryWidgetTest {

    @Test
    public void widgetUpdateRendersTheBatteryLevelFromABatteryBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creating one widget with this layout calls the provider's onUpdate.
        widgets.createWidgets(BatteryStatusWidget2x2.class, R.layout.widget, 1);

        // onUpdate starts the update service, which registers for battery broadcasts.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BatteryStatusWidgetActivity.UpdateService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records the start intent, so the service is built from it here and run
        // through create and then startCommand with flags 0 and startId 1.
        ServiceController<BatteryStatusWidgetActivity.UpdateService> controller =
                Robolectric.buildService(BatteryStatusWidgetActivity.UpdateService.class, start).create().startCommand(0, 1);
        BatteryStatusWidgetActivity.UpdateService service = controller.get();
        // Started as a foreground service, it shows its notification at once.
        assertEquals("battery_widget", shadowOf(service).getLastForegroundNotification().getChannelId());

        // Level 37 on scale 50 is 37 * 100 / 50 = 74 percent, shown as "74%".
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 37)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // Idling delivers the broadcast to the receiver registered on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // The poll thread redraws on a change; the views it hands the widget manager:
        assertTrue(service.batteryReceiver.hasChanged());
        // Applying the RemoteViews to a throwaway FrameLayout gives real views that can be
        // inspected.
        View view = service.buildRemoteViews(service, 2).apply(app, new FrameLayout(app));
        TextView text = view.findViewById(R.id.textViewBatLevel);
        assertEquals("74%", text.getText().toString());
        assertEquals(0xffffcbcd, text.getCurrentTextColor());
        BitmapDrawable image = (BitmapDrawable) ((ImageView) view.findViewById(R.id.widgetimage)).getDrawable();
        assertEquals(200, image.getBitmap().getWidth());
        // destroy runs the service's onDestroy, so it does not outlive the test.
        controller.destroy();
    }
}
