/*
 * Runs MainActivity under Robolectric and plays a list of steps read from the "taps" system
 * property, saving a PNG snapshot after launch and after each step. The test method first launches
 * the activity, then passes each step to act, idles the main looper for a while, closes the
 * activity if it finished, reports what newly appeared, and saves the frame. The static clock and
 * crash fields, the controller, the game view and the shown and focused flags are shared by every
 * helper. launch must run first, because touch, stop and save all use the game view it finds, and
 * idle moves the looper's clock on from where the previous call left it.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.alleto.newelements.MainActivity;
import com.alleto.newelements.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.xmlpull.v1.XmlPullParser;

import server.GameServer;
import support.HttpRequest;

/**
 * Starts the app with Robolectric as its host and plays the steps given in -Dtaps (README, "Start
 * the app"); after each step the game view's last frame, with any dialog showing over it, is
 * written to target/launcher/step-NN.png. Only the host's part is done here: the stand-in server,
 * the runtime's crash handler, the activity's lifecycle, the surface callbacks, the main looper's
 * clock, touches and keys, the dialogs' and toasts' windows, and the system's alarms, home screen
 * widgets and wallpaper picker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = {AppLauncher.BitmapSurface.class, AppLauncher.WallpaperSurface.class,
        AppLauncher.WidgetService.class})
public class AppLauncher {
    // These match the "w480dp-h800dp-mdpi" qualifiers, since at mdpi one dp is one pixel.
    private static final int WIDTH = 480, HEIGHT = 800;
    /** The real time up to which the main looper's clock has been moved on. */
    private static long clock;
    // The crash handler can run on any of the app's threads and idle reads this field on the test
    // thread, so it is volatile. Once set it is never cleared.
    private static volatile Throwable crash;
    private final Application app = RuntimeEnvironment.getApplication();
    private final File out = new File(System.getProperty("launcher.out", "target/launcher"));
    // Holds each toast, notification and dialog already printed, so that report prints each one
    // once across all steps.
    private final Set<Object> seen = new HashSet<>();
    // Each service the widgets start is built once per component and then reused on later widget
    // steps.
    private final Map<ComponentName, Service> services = new HashMap<>();
    /** The widgets added to the home screen, each with its least width and height. */
    private final Map<Integer, int[]> widgets = new LinkedHashMap<>();
    // Replaced by each launch, so it refers to the current process's activity.
    private ActivityController<MainActivity> controller;
    // This is the second SurfaceView that launch finds, after the splash one. touch sends events
    // to it when no dialog shows, and save copies its frame.
    private SurfaceView game;
    /** Whether the activity's window shows, and whether it has the focus that a showing dialog takes. */
    private boolean shown, focused;

    /** A surface holder whose canvas is a bitmap, as a device's would be a buffer on the screen. */
    static class BitmapHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * The bitmap is the size of the screen, whatever size the surface is given. Every canvas
         * from lockCanvas draws on this same bitmap, so the last drawing stays in it until it is
         * copied.
         */
        final Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        @Override public Canvas lockCanvas() { return new Canvas(frame); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
    }

    // Listed in the class's @Config shadows, so each SurfaceView the app creates gets its own
    // BitmapHolder.
    @Implements(SurfaceView.class)
    public static class BitmapSurface extends ShadowSurfaceView {
        final BitmapHolder holder = new BitmapHolder();
        /**
         * Callbacks that the app adds through getHolder land on this holder, and emit and stop
         * call them from there.
         */
        @Override @Implementation protected SurfaceHolder getHolder() { return holder; }
        @Override public FakeSurfaceHolder getFakeSurfaceHolder() { return holder; }
    }

    /** The surface that the wallpaper picker gives a live wallpaper's engine. */
    @Implements(WallpaperService.Engine.class)
    public static class WallpaperSurface {
        final BitmapHolder holder = new BitmapHolder();
        /**
         * wallpaper passes this same holder to each of the engine's lifecycle calls, so whatever
         * the engine draws ends up in its frame.
         */
        @Implementation public SurfaceHolder getSurfaceHolder() { return holder; }
    }

    /** The system's widget service: an update for a provider goes to each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetService extends ShadowAppWidgetManager {
        /**
         * The one-argument form is sent on to the id-array form, filled with every widget id of
         * that provider, so each widget gets the views.
         */
        @Implementation protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void run() throws Exception {
        // The server's address is stored in HttpRequest.localServer before launch, so it is
        // already set when the app starts.
        GameServer server = new GameServer(0);
        HttpRequest.localServer = server.address();
        out.mkdirs();
        // Starting the clock at the current time means the first idle moves the looper on only by
        // the real time that has passed since then.
        clock = System.currentTimeMillis();
        launch();
        // step-00.png shows the screen as it is after launch.
        save(0);
        int n = 1;
        // Steps are separated by whitespace, for example "-Dtaps=ok 240,400 drag:100,200:300,200"
        // gives three steps. trim stops leading whitespace from producing an empty first step, and
        // an empty property gives [""], which the next line skips.
        for (String step : System.getProperty("taps", "").trim().split("\\s+")) {
            if (step.isEmpty()) continue;
            System.out.println("launcher: step " + n + ": " + step);
            act(step, n);
            idle(1500);
            // If the app called finish but has not been destroyed, close runs stop and destroy the
            // way the system would.
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                System.out.println("launcher: the app finished");
                close();
            }
            report();
            // n is only incremented after saving, so each file's number matches the step number
            // printed above.
            save(n++);
        }
        server.stop();
    }

    // A step is a command followed by its arguments, separated by ':'. The dialog on top is looked
    // up before acting. If no dialog shows, top is null, so press and type find nothing and only
    // print a message.
    private void act(String step, int n) throws Exception {
        String[] arg = step.split(":");
        Dialog dialog = topDialog();
        View top = dialog == null ? null : dialog.getWindow().getDecorView();
        switch (arg[0]) {
            case "ok":
                // For an AlertDialog this is its positive button, and for any other dialog it is
                // the view with id buttonOk. It is null when there is no dialog.
                click(dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)
                        : dialog == null ? null : dialog.findViewById(R.id.buttonOk), step);
                break;
            case "press":
                // Matches the first clickable, shown view in the dialog, searched depth first,
                // whose text or content description starts with the argument, ignoring case. For
                // example "press:ret" would match a button labelled "Retry".
                click(find(top, v -> v.isClickable() && v.isShown() && label(v).toLowerCase().startsWith(arg[1].toLowerCase())), step);
                break;
            case "type":
                View field = find(top, v -> v instanceof EditText);
                if (field == null) System.out.println("launcher: no field to type in");
                else ((EditText) field).setText(arg[1]);
                break;
            case "back": // to the dialog on top, else to the activity, as the window on top receives it
                Window.Callback window = dialog != null ? dialog : controller.get();
                // Both the down and the up events are sent, because back handling acts on the up
                // event of a tracked down.
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "drag":
                // drag:x1,y1:x2,y2 moves from the first point to the second in 8 steps.
                gesture(arg[1], arg[2], 8);
                break;
            case "stop":
                stop();
                break;
            case "start": // as from the home screen; a finished app starts anew
                if (controller.get().isDestroyed()) launch();
                else {
                    // This runs onRestart, onStart and onResume. The surfaces are delivered again
                    // because stop destroyed them. focused stays false, so the next idle gives the
                    // window focus back if no dialog shows.
                    controller.restart().resume();
                    emit(game);
                    shown = true;
                }
                break;
            case "relaunch": // the process ends with its windows; the new one gets a new crash handler
                close();
                // Clears Robolectric's list of shown dialogs, so the old process's dialogs are no
                // longer found by topDialog, report or save.
                ShadowDialog.reset();
                launch();
                break;
            case "alarm":
                // Fires each scheduled alarm whose trigger time has passed. Types RTC_WAKEUP and
                // RTC (0 and 1) are compared with wall-clock time, and the elapsed-realtime types
                // with SystemClock.elapsedRealtime, which under Robolectric follows the main
                // looper's clock.
                ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
                System.out.println("launcher: " + alarms.getScheduledAlarms().size() + " alarms set");
                for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
                    if (alarm.getTriggerAtMs() <= (alarm.getType() <= AlarmManager.RTC ? System.currentTimeMillis()
                            : SystemClock.elapsedRealtime())) {
                        System.out.println("launcher: alarm fires " + shadowOf(alarm.operation).getSavedIntent());
                        alarms.fireAlarm(alarm);
                    }
                break;
            case "widget":
                // The form is widget:level, with an optional third part of any value meaning that
                // the battery is charging. For example "widget:15:c" means 15 percent and
                // charging.
                widget(Integer.parseInt(arg[1]), arg.length > 2, n);
                break;
            case "wallpaper":
                wallpaper(n);
                break;
            default:
                // "x,y" is a tap made with no moves in between, and any other step is a number of
                // milliseconds to idle, such as "2000". A step that is neither throws
                // NumberFormatException.
                if (step.contains(",")) gesture(step, step, 0);
                else idle(Long.parseLong(step));
        }
    }

    /** Starts MainActivity in a new process, then delivers the splash step's surface and the game view's. */
    private void launch() throws InterruptedException {
        // Installed anew on each launch. It prints the stack and records the throwable, and idle
        // then turns the recorded crash into an AssertionError.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.out.println("launcher: FATAL EXCEPTION: " + thread.getName());
            e.printStackTrace(System.out);
            crash = e;
        });
        // setup takes the activity through create, start, postCreate and resume, and makes it
        // visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shown = true;
        // focused begins as false, so the first idle gives the window focus unless a dialog shows.
        focused = false;
        // The splash surface is waited for and delivered first. The game surface is the next
        // SurfaceView that is not the splash one, found by polling.
        SurfaceView splash = waitForSurface(null);
        emit(splash);
        game = waitForSurface(splash);
        emit(game);
        idle(4000);
    }

    private void stop() {
        // Window focus is lost and onPause runs before the game surface's surfaceDestroyed
        // callbacks, and onStop comes only after them.
        shown = focused = false;
        controller.windowFocusChanged(false).pause();
        BitmapHolder holder = ((BitmapSurface) shadowOf(game)).holder;
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
        controller.stop();
    }

    private void close() {
        // Does nothing if the activity is already destroyed, so a step after the app has finished
        // can still relaunch it.
        if (controller.get().isDestroyed()) return;
        stop();
        controller.destroy();
    }

    /** Adds the app's widgets as a home screen does the first time, then sends the battery's broadcast. */
    private void widget(int level, boolean charging, int n) throws Exception {
        PackageManager pm = app.getPackageManager();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        List<ResolveInfo> providers = pm.queryBroadcastReceivers(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
        // Starting at widgets.size() means only providers beyond those already added are placed,
        // in the order the query returns them. After the first widget step, later ones normally
        // only resend the battery state and redraw.
        for (int i = widgets.size(); i < providers.size(); i++) {
            // Skips to the first start tag of the provider's metadata XML, so obtainAttributes
            // reads the root element's attributes.
            XmlResourceParser xml = providers.get(i).activityInfo.loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            while (xml.next() != XmlPullParser.START_TAG) ;
            // The indices 0, 1 and 2 below refer to minWidth, minHeight and initialLayout, in the
            // order of this array. A missing size reads as 0.
            TypedArray info = app.getResources().obtainAttributes(xml,
                    new int[] {android.R.attr.minWidth, android.R.attr.minHeight, android.R.attr.initialLayout});
            widgets.put(shadowOf(manager).createWidget(Class.forName(providers.get(i).activityInfo.name).asSubclass(
                    AppWidgetProvider.class), info.getResourceId(2, 0)),
                    new int[] {info.getDimensionPixelSize(0, 0), info.getDimensionPixelSize(1, 0)});
        }
        // Drains the queue of services the app started. Each component is built and created once,
        // then gets onStartCommand with a startId equal to the number of distinct services seen so
        // far.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Service service = services.get(intent.getComponent());
            if (service == null) services.put(intent.getComponent(), service = Robolectric.buildService(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().get());
            service.onStartCommand(intent, 0, services.size());
        }
        // The scale is 100, so the level is the percentage itself. For example "widget:15" sends
        // level 15 of 100, discharging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS,
                        charging ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING));
        idle(3000);
        for (Map.Entry<Integer, int[]> widget : widgets.entrySet()) {
            // Each widget's current view is printed, measured and laid out exactly at its least
            // size, and drawn over dark gray, so transparent parts show. The result is saved as
            // step-NN-ProviderSimpleName.png.
            View view = shadowOf(manager).getViewFor(widget.getKey());
            String name = shadowOf(manager).getAppWidgetProviderFor(widget.getKey()).getClass().getSimpleName();
            System.out.println("launcher: widget " + name + " shows " + texts(view));
            int[] size = widget.getValue();
            view.measure(View.MeasureSpec.makeMeasureSpec(size[0], View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(size[1], View.MeasureSpec.EXACTLY));
            view.layout(0, 0, size[0], size[1]);
            Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.DKGRAY);
            view.draw(canvas);
            write(bitmap, String.format("step-%02d-%s.png", n, name));
        }
    }

    /** Runs the live wallpaper's engine as the wallpaper picker does, for a few frames and a touch. */
    private void wallpaper(int n) throws Exception {
        // Takes the first service in the app's package that answers the live wallpaper interface.
        // get(0) throws if there is none.
        ResolveInfo info = app.getPackageManager().queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE)
                .setPackage(app.getPackageName()), 0).get(0);
        ServiceController<? extends WallpaperService> service = Robolectric.buildService(Class.forName(info.serviceInfo.name)
                .asSubclass(WallpaperService.class)).create();
        WallpaperService.Engine engine = service.get().onCreateEngine();
        BitmapHolder holder = ((WallpaperSurface) Shadow.extract(engine)).holder;
        // The same order as the picker uses: create, surface created, surface sized to the screen,
        // then visible.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        engine.onVisibilityChanged(true);
        idle(1000);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            // A tap at the middle of the width and two thirds of the way down, which is (240,
            // 533.33) on this screen.
            engine.onTouchEvent(MotionEvent.obtain(now, now, action, WIDTH / 2f, HEIGHT * 2 / 3f, 0));
        }
        idle(500);
        // The frame is compressed while holding the engine's monitor, so any drawing the engine
        // does under that same lock cannot run during the write.
        synchronized (engine) {
            write(holder.frame, String.format("step-%02d-wallpaper.png", n));
        }
        // Tears down in the reverse of the setup order.
        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
        service.destroy();
    }

    /** Prints the toasts, notifications and the dialog on top that appeared, and the activities the app opened. */
    private void report() {
        for (Toast toast : shadowOf(app).getShownToasts())
            if (seen.add(toast)) System.out.println("launcher: toast: " + texts(toast.getView()));
        for (Notification note : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
            if (seen.add(note)) System.out.println("launcher: notification: " + note.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + note.extras.getCharSequence(Notification.EXTRA_TEXT));
        // Only dialogs that are still showing are printed, each once.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && seen.add(dialog))
                System.out.println("launcher: dialog: " + texts(dialog.getWindow().getDecorView()));
        // getNextStartedActivity takes each intent off the queue, so every opened activity is
        // printed once.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; )
            System.out.println("launcher: the app opens " + intent.getAction() + " " + intent.getData());
    }

    private static void click(View button, String step) {
        if (button == null) System.out.println("launcher: no dialog on top has " + step);
        else button.performClick();
    }

    private static String label(View view) {
        // A TextView's text, otherwise the content description. A missing label becomes "" so that
        // startsWith in press does not meet null.
        CharSequence label = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        return label == null ? "" : label.toString();
    }

    private static String texts(View view) {
        // A view that is not visible hides itself and all its children. Each TextView's text is
        // followed by a space, so a group holding "Score" and "12" gives "Score 12 ".
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        String all = "";
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all += texts(((ViewGroup) view).getChildAt(i));
        return all;
    }

    private SurfaceView waitForSurface(View previous) throws InterruptedException {
        // Polls up to 400 times with idle(25) between tries, so the looper runs for at least 10
        // seconds before it gives up.
        for (int i = 0; i < 400; i++) {
            // previous is excluded because the splash view may still be attached when the game
            // view's surface is being looked for.
            View found = find(controller.get().findViewById(android.R.id.content), v -> v instanceof SurfaceView && v != previous);
            if (found != null) return (SurfaceView) found;
            idle(25);
        }
        throw new IllegalStateException("no surface view was shown");
    }

    private static View find(View view, Predicate<View> match) {
        // A pre-order, depth-first search that returns the first match, testing a parent before
        // its children. A null view gives null.
        if (view == null || match.test(view)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        return null;
    }

    private static void emit(SurfaceView view) {
        // surfaceCreated reaches every registered callback first, then surfaceChanged at screen
        // size, the order in which a device delivers them.
        BitmapHolder holder = ((BitmapSurface) shadowOf(view)).holder;
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, WIDTH, HEIGHT);
    }

    /** Touches down at from, moves to to in the given number of moves, and lifts there. */
    private void gesture(String from, String to, int moves) throws InterruptedException {
        // Both points have the form "x,y". For drag:100,200:300,200 with 8 moves, each move goes
        // 25 pixels, 40 ms apart. With 0 moves the loop is skipped, so there is no division by
        // zero and the gesture is a tap at the from point.
        String[] a = from.split(","), b = to.split(",");
        float x = Float.parseFloat(a[0]), y = Float.parseFloat(a[1]), dx = Float.parseFloat(b[0]) - x, dy = Float.parseFloat(b[1]) - y;
        touch(MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= moves; i++) {
            idle(40);
            touch(MotionEvent.ACTION_MOVE, x + dx * i / moves, y + dy * i / moves);
        }
        idle(100);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** A touch goes to the dialog on top if one shows (its window takes touches outside it too), else to the game view. */
    private void touch(int action, float x, float y) {
        // The event is built in screen coordinates. For a dialog, it is shifted by the dialog's
        // top-left corner from place, which also lays the dialog out again.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        Dialog dialog = topDialog();
        if (dialog == null) game.dispatchTouchEvent(event);
        else {
            Point corner = place(dialog);
            event.offsetLocation(-corner.x, -corner.y);
            dialog.dispatchTouchEvent(event);
        }
    }

    private static Dialog topDialog() {
        Dialog top = null;
        // The last dialog in Robolectric's shown list that is still showing is taken as the top
        // one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) top = dialog;
        return top;
    }

    /**
     * Runs the main looper while the app's threads work, moving its clock on with real time; a
     * task that throws there goes to the crash handler, as on a device's main thread. A dialog
     * that shows takes the window focus from the activity, and gives it back when it goes.
     */
    private void idle(long millis) throws InterruptedException {
        // Each round sleeps 20 ms of real time, then moves the looper on by the real time since
        // the last round, so looper tasks keep pace with the app's own threads. The loop runs at
        // least once, even for 0, and idle(1500) takes about 75 rounds.
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
                // Focus flips whenever it disagrees with whether a dialog shows: a dialog that
                // appears takes it, and it comes back once none shows. Nothing changes while the
                // window is stopped.
                if (shown && focused != (topDialog() == null)) controller.windowFocusChanged(focused = !focused);
            } catch (RuntimeException e) {
                // A task that throws on the looper is passed to the crash handler, which records
                // it. The check below then fails the test with that throwable as its cause.
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
            clock = now;
            if (crash != null) throw new AssertionError("the app crashed, see its stack above", crash);
        } while (clock < end);
    }

    /** Writes the game view's frame with the dialogs that show over it, dimming what lies behind them. */
    private void save(int n) throws Exception {
        Bitmap frame;
        // The frame is copied under the lock of the game view's holder, and the copy is mutable,
        // so dialogs are drawn onto the copy and never onto the live frame.
        synchronized (game.getHolder()) {
            frame = ((BitmapSurface) shadowOf(game)).holder.frame.copy(Bitmap.Config.ARGB_8888, true);
        }
        Canvas canvas = new Canvas(frame);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            // A dialog that dims its background first paints the whole frame black at dimAmount
            // times 255 alpha, so 0.6 gives 153. Each dialog dims everything below it, so lower
            // dialogs in a stack get darker.
            if ((attributes.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
                canvas.drawColor(Color.argb((int) (attributes.dimAmount * 255), 0, 0, 0));
            Point corner = place(dialog);
            canvas.save();
            canvas.translate(corner.x, corner.y);
            dialog.getWindow().getDecorView().draw(canvas);
            canvas.restore();
        }
        write(frame, String.format("step-%02d.png", n));
    }

    /**
     * Lays the dialog's window out as a device's window manager does for a wrap_content window
     * (the preferred dialog width first), centred on the screen; returns its top left corner.
     */
    private static Point place(Dialog dialog) {
        Resources system = Resources.getSystem();
        // The widths tried are the preferred dialog width from the system's resources, capped at
        // 480, then halfway to the screen width, then the full width. With a base of 320 that
        // would be 320, 400 and 480. The first width at which the decor does not report
        // MEASURED_STATE_TOO_SMALL is kept.
        int base = Math.min(WIDTH, system.getDimensionPixelSize(system.getIdentifier("config_prefDialogWidth", "dimen", "android")));
        View decor = dialog.getWindow().getDecorView();
        for (int width : new int[] {base, (base + WIDTH) / 2, WIDTH}) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.AT_MOST));
            if ((decor.getMeasuredWidthAndState() & View.MEASURED_STATE_TOO_SMALL) == 0) break;
        }
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        // Centres the window on the screen, so a 320 by 200 decor gets its corner at (80, 300).
        return new Point((WIDTH - decor.getWidth()) / 2, (HEIGHT - decor.getHeight()) / 2);
    }

    private void write(Bitmap bitmap, String name) throws Exception {
        File file = new File(out, name);
        // Any file of the same name is overwritten. PNG is lossless, so the quality of 100 has no
        // effect.
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("launcher: wrote " + file);
    }
}
