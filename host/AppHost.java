/*
 * Drives the app under Robolectric as a scripted session. run starts a local feed server, routes
 * the JVM's plain HTTP traffic to it, registers a few system activities so outgoing intents
 * resolve, and opens the launcher screen. Each step from the steps property is handed to perform
 * on the top screen and then to settle. settle advances the main looper, runs started services,
 * opens started app screens, answers permission requests and pops finished screens, and then show
 * prints the screen's texts and saves its screenshot. stack mirrors the app's back stack, and
 * top() is always its last element, so a screen must be opened before any step runs.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import feedserver.FlickrFeedServer;

/**
 * The app's host: runs the launcher activity in Robolectric as a device would, with the app's own
 * Application, manifest and resources. It starts the screens the app starts, runs the services it
 * starts, grants the permissions it asks for, sends the feed's http:// requests to the Flickr feed
 * stand-in (through the JVM's proxy setting), prints the texts of each screen and writes its
 * screenshot to target/screens.
 *
 * Steps, separated by ';' in -Dsteps: a text taps the view or list entry showing it; a number N
 * taps the N-th entry of the screen's list or grid; long:N long-presses it and long:N:Text then
 * picks a context menu entry; menu:name selects the options item with that id (menu:up is Up);
 * swipe turns the pager to the next page; back leaves the screen.
 * -Dfeed.dir names the folder whose images the feed stand-in serves (default: the gallery's).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
	/**
	 * The app's screens in start order, the last one on top. open pushes onto it, while CLEAR_TOP
	 * and finishing pop from it, and each popped controller is destroyed.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final File screens = new File("target/screens");
	/**
	 * Counts the screenshots taken so their file names sort in the order they were made; for
	 * example, the third shot, taken on Activity000, is 03-Activity000.png.
	 */
	private int shot;
	/**
	 * The permission request already answered. getLastRequestedPermission keeps returning the same
	 * request, so settle compares against this field to avoid granting it again in every round.
	 */
	private ShadowActivity.PermissionsRequest granted;

	@Test
	public void run() throws Exception {
		// The server is stopped in the finally block, so its port is released even when a step
		// throws.
		final FlickrFeedServer server = new FlickrFeedServer(new File(System.getProperty("feed.dir",
				"src/main/assets/Gallery131926/gallery_757005_712252_131926")));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		screens.mkdirs();
		try {
			final Application app = RuntimeEnvironment.getApplication();
			// The device's own activities: the chooser, a browser, a share target and the permission
			// dialog; nothing else answers intents.
			shadowOf(app).checkActivities(true);
			addSystemActivity("android", "ChooserActivity", new IntentFilter(Intent.ACTION_CHOOSER));
			final IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
			browser.addDataScheme("http");
			browser.addDataScheme("https");
			addSystemActivity("android", "BrowserActivity", browser);
			final IntentFilter share = new IntentFilter(Intent.ACTION_SEND);
			share.addDataType("*/*");
			addSystemActivity("android", "ShareActivity", share);
			// The package is the one the package manager names as permission controller, so the
			// permission-request intent built by the platform finds this activity.
			addSystemActivity(app.getPackageManager().getPermissionControllerPackageName(), "GrantPermissionsActivity",
					new IntentFilter("android.content.pm.action.REQUEST_PERMISSIONS"));
			final Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			open(launcher);
			// Settling once before any step prints and captures the first screen as it appears on
			// launch.
			settle();
			// Steps are split on ';' and blank pieces are skipped, so a trailing ';' or ";;" does
			// nothing; without the property only the launch screen is shown.
			for (String step : System.getProperty("steps", "").split(";")) {
				if (!step.trim().isEmpty()) {
					System.out.println("\n> " + step.trim());
					perform(top(), step.trim());
					settle();
				}
			}
		} finally {
			server.stop();
		}
	}

	/**
	 * The component is named pkg + "." + name, so ("android", "ChooserActivity") gives
	 * android/android.ChooserActivity. The DEFAULT category is added because implicit
	 * startActivity intents only match filters that carry it.
	 */
	private static void addSystemActivity(String pkg, String name, IntentFilter filter) {
		final ComponentName component = new ComponentName(pkg, pkg + "." + name);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** Starts an activity of the app over the current one (CLEAR_TOP: in place of its earlier instance). */
	private void open(Intent intent) throws Exception {
		// The class is loaded by the component's name, so only intents with an explicit component
		// work here; asSubclass throws ClassCastException for a class that is not an Activity.
		final Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		if (!stack.isEmpty()) {
			// The current top is paused and stopped before the new screen starts, as on a device.
			stack.get(stack.size() - 1).pause().stop();
		}
		// Searches down from the top for a screen of the same class and destroys it together with
		// everything above it. For example, stack A,B,C opened with B and CLEAR_TOP becomes A, and
		// then the new B is pushed, giving A,B.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().getClass() == cls) {
					while (stack.size() > i) {
						stack.remove(stack.size() - 1).destroy();
					}
					break;
				}
			}
		}
		stack.add(Robolectric.buildActivity(cls, intent).setup().visible());
	}

	private void perform(Activity activity, String step) throws Exception {
		// For "long:3:Delete", parts is long, 3 and Delete. The exact matches for back and menu:up
		// are tested before the menu prefix, and a step matching no command falls through to a
		// text tap.
		final String[] parts = step.split(":");
		if (step.equals("back")) {
			activity.onBackPressed();
		} else if (step.equals("menu:up")) {
			shadowOf(activity).clickMenuItem(android.R.id.home);
		} else if (parts[0].equals("menu")) {
			// The name is looked up as an id resource of the app's package.
			shadowOf(activity).clickMenuItem(activity.getResources().getIdentifier(parts[1], "id", activity.getPackageName()));
		} else if (step.equals("swipe")) {
			final ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
			pager.setCurrentItem(pager.getCurrentItem() + 1, false);
		} else if (parts[0].equals("long")) {
			final View item = item(activity, Integer.parseInt(parts[1]));
			// With no third part the step only long-presses the item.
			if (parts.length < 3) {
				item.performLongClick();
				return;
			}
			// The item fills the context menu directly, so every title is printed, and each entry
			// whose title equals the given text exactly is passed to onContextItemSelected.
			final ContextMenuBuilder menu = new ContextMenuBuilder(activity);
			item.createContextMenu(menu);
			for (int i = 0; i < menu.size(); i++) {
				final MenuItem entry = menu.getItem(i);
				System.out.println("  context menu: " + entry.getTitle());
				if (parts[2].contentEquals(entry.getTitle())) {
					activity.onContextItemSelected(entry);
				}
			}
		} else if (step.matches("\\d+")) {
			item(activity, Integer.parseInt(step)).performClick();
		} else {
			// If no shown text matches, tapText finds nothing and the step does nothing.
			tapText(activity.getWindow().getDecorView(), step);
		}
	}

	/** The N-th (from 1) entry of the screen's list or grid. */
	private View item(Activity activity, int n) {
		// A RecyclerView is preferred over an AbsListView when the screen has both.
		final View root = activity.getWindow().getDecorView();
		final RecyclerView recycler = find(root, RecyclerView.class);
		if (recycler != null) {
			return recycler.findViewHolderForAdapterPosition(n - 1).itemView;
		}
		final AbsListView list = find(root, AbsListView.class);
		// An AbsListView holds children only for visible rows, so the index is offset by the first
		// visible position; for example, n=5 with the first visible position at 3 gives child 1.
		return list.getChildAt(n - 1 - list.getFirstVisiblePosition());
	}

	/**
	 * Searches depth first, and the first shown TextView whose text is exactly equal wins. From
	 * there it climbs to the nearest clickable ancestor, stopping at a direct child of an
	 * AdapterView. A list row then gets performItemClick, so the list's OnItemClickListener
	 * receives the position and id, as Activity000's does. Returns whether anything was tapped,
	 * which stops the search in the parent call.
	 */
	private boolean tapText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
			View target = view;
			while (target.getParent() instanceof View && !(target.getParent() instanceof AdapterView) && !target.isClickable()) {
				target = (View) target.getParent();
			}
			if (target.getParent() instanceof AdapterView) {
				final AdapterView<?> list = (AdapterView<?>) target.getParent();
				final int position = list.getPositionForView(target);
				list.performItemClick(target, position, list.getItemIdAtPosition(position));
			} else {
				target.performClick();
			}
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (tapText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Searches depth first in pre-order, the root itself included, and returns the first view of
	 * the type, or null when there is none.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Lets the app's work run out: the main looper, its own threads, services, starts, permission requests. */
	private void settle() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// 30 rounds of 100 ms looper time plus 100 ms of real sleep give about 3 seconds of each
		// per call. The real sleep lets background threads, such as ImageLoader's executor, finish
		// and post their results before the next round.
		for (int round = 0; round < 30; round++) {
			// Time passes on the main looper too, so frames are drawn and animations run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
			Intent service;
			// Services run synchronously, one after another, through create, handleIntent and
			// destroy; each must be an IntentService subclass.
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				final Class<?> cls = Class.forName(service.getComponent().getClassName());
				System.out.println("  service: " + cls.getSimpleName() + " " + service.getExtras());
				Robolectric.buildIntentService(cls.asSubclass(IntentService.class), service).create().handleIntent().destroy();
			}
			Intent started;
			while ((started = shadowOf(app).getNextStartedActivity()) != null) {
				// Only intents for the app's own package become screens. Others, such as the
				// chooser, browser or share intents, are only printed, including the intent a
				// chooser wraps in EXTRA_INTENT.
				if (started.getComponent() != null && app.getPackageName().equals(started.getComponent().getPackageName())) {
					System.out.println("  opens " + started.getComponent().getShortClassName() + " " + started.getExtras());
					open(started);
				} else {
					final Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
					System.out.println("  sends " + started + " " + started.getExtras() + (inner != null ? " with " + inner + " " + inner.getExtras() : ""));
				}
			}
			final ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
			if (request != null && request != granted) {
				granted = request;
				System.out.println("  grants " + String.join(", ", request.requestedPermissions));
				// The permissions are granted in the shadow application before the callback runs,
				// so a check made inside onRequestPermissionsResult already succeeds.
				shadowOf(app).grantPermissions(request.requestedPermissions);
				final int[] results = new int[request.requestedPermissions.length];
				java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
				top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
			}
			// A finished activity goes, and the one below comes back.
			if (top().isFinishing() && stack.size() > 1) {
				stack.remove(stack.size() - 1).pause().stop().destroy();
				stack.get(stack.size() - 1).restart().resume();
			}
		}
		show();
	}

	/** Prints what the screen shows and writes its screenshot. */
	private void show() throws Exception {
		final Activity activity = top();
		final View root = activity.getWindow().getDecorView();
		final List<String> texts = new ArrayList<>();
		collectTexts(root, texts);
		System.out.println("[" + activity.getClass().getSimpleName() + "] " + String.join(" | ", texts));
		// Resetting the toast keeps the next step from printing the same toast again.
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			final List<String> dialog = new ArrayList<>();
			collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), dialog);
			System.out.println("  dialog: " + String.join(" | ", dialog));
		}
		for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("FlurryAgent")) {
			System.out.println("  analytics: " + log.msg);
		}
		// Clearing the log means each step prints only the analytics lines it caused.
		ShadowLog.clear();
		// The bitmap takes the decor view's size, and the NATIVE graphics mode on the class makes
		// the drawing produce real pixels.
		final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		final File file = new File(screens, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot: " + file);
	}

	private static void collectTexts(View view, List<String> texts) {
		// Only texts that are shown, have a non-empty visible rectangle and are not empty are
		// kept, in view-tree pre-order.
		if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect()) && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
