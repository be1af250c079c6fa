package cn.solritec.jiyang;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part: Robolectric's own TabActivity and TabHost shadows keep tabs in a list of their own and
 * start no tab activity, and the platform's LocalActivityManager can't launch one under Robolectric.
 * These shadows let the platform's TabActivity and TabHost run as on a device, and start each tab's
 * activity through Robolectric, handing its window to the TabHost as LocalActivityManager does.
 */
@Implements(TabActivity.class)
public class ShadowTabHostActivity extends ShadowActivityGroup {

	@Implements(TabHost.class)
	public static class ShadowRealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class ShadowTabActivities {
		private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
		private ActivityController<? extends Activity> current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> controller = started.get(id);
			if (current != null && current != controller) {
				current.pause();
			}
			if (controller == null) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null);
				started.put(id, controller);
			}
			if (current != controller) {
				controller.resume().postResume();
			}
			current = controller;
			return controller.get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> controller = started.get(id);
			return controller == null ? null : controller.get();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}
	}
}
