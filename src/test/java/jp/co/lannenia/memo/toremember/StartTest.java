/*
 * Checks the launcher list's first start, with and without permission to draw overlays. With
 * permission, the list shows its main layout, creates the root folder, starts UnLockService and
 * places a BannerView as the last child of the ad frame. Without permission, only the permission
 * panel shows. Its button requests the system overlay settings for this package, and the main
 * layout appears once the activity gets a result while the permission is granted.
 */
package jp.co.lannenia.memo.toremember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.unity3d.services.banners.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** The launcher screen, the overlay permission panel and the ad banner. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartWithPermissionMakesRootFolderShowsListAndStartsService() {
		ShadowSettings.setCanDrawOverlays(true);
		MemoListActivity activity = Robolectric.buildActivity(MemoListActivity.class).setup().get();

		assertTrue(Dao.existFolder(activity, Util.FOLDER_NUM_ROOT));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_main).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ll_overlay_permission).getVisibility());
		assertEquals(UnLockService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		FrameLayout flAd = (FrameLayout) activity.findViewById(R.id.fl_ad);
		// Only the last child is checked, so other views may come before the banner.
		assertTrue(flAd.getChildAt(flAd.getChildCount() - 1) instanceof BannerView);
	}

	@Test
	public void withoutPermissionOnlyThePanelShowsUntilItIsGranted() {
		ShadowSettings.setCanDrawOverlays(false);
		MemoListActivity activity = Robolectric.buildActivity(MemoListActivity.class).setup().get();
		assertEquals(View.GONE, activity.findViewById(R.id.ll_main).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_overlay_permission).getVisibility());

		activity.findViewById(R.id.btn_give_overlay_permission).performClick();
		// The panel starts the settings screen for a result, so the intent is read from the
		// for-result queue.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", intent.getAction());
		assertEquals("package:jp.co.lannenia.memo.toremember", intent.getDataString());
		// No service is started while permission is missing.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		ShadowSettings.setCanDrawOverlays(true);
		// The result code is RESULT_CANCELED, yet the screen switches, so the activity goes by the
		// permission check and not by the code.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_main).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ll_overlay_permission).getVisibility());
		assertEquals(UnLockService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
