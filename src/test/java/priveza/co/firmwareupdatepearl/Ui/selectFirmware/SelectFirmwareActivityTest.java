/*
 * Tests the firmware selector screen under Robolectric. The first test checks the first version's
 * name and notes, the action bar title and the menu. The second test picks an entry from the list
 * screen and checks that the name and notes change and that a FirmwareVersionEvent carries the
 * index. It also checks that leaving the list with Up keeps the choice and that Next opens the
 * update screen with that index. pick performs the list round trip for this class and
 * MainActivityTest, and the last test checks that Up finishes each screen.
 */
package priveza.co.firmwareupdatepearl.Ui.selectFirmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static priveza.co.firmwareupdatepearl.TestHelper.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;
import priveza.co.firmwareupdatepearl.MainActivity;
import priveza.co.firmwareupdatepearl.R;
import priveza.co.firmwareupdatepearl.Ui.firmwareList.SelectFirmwareFromListActivity;
import priveza.co.firmwareupdatepearl.Ui.guide.ConnectAppActivity;
import priveza.co.firmwareupdatepearl.Ui.switchupdatemode.SwitchUpdateModeHelperActivity;
import priveza.co.firmwareupdatepearl.firmware.events.FirmwareVersionEvent;

@RunWith(RobolectricTestRunner.class)
public class SelectFirmwareActivityTest {

    /**
     * Records the last index posted on the default bus; -1 means no event has arrived.
     */
    public static class VersionSubscriber {
        public int ver = -1;

        public void onEvent(FirmwareVersionEvent event) {
            ver = event.selectedFirmwareVersion;
        }
    }

    @Test
    public void launcherShowsFirstVersionWithActionBarAndMenu() throws Exception {
        ActivityController<SelectFirmwareActivity> launcher = Robolectric.buildActivity(SelectFirmwareActivity.class).setup();
        SelectFirmwareActivity activity = launcher.get();
        TextView ver = activity.findViewById(R.id.tv_firmware_ver);
        // The first version appears only after the background load posts it to the main thread.
        waitUntil(() -> ver.getText().toString().equals("priveza-2.0.010"));
        TextView detail = activity.findViewById(R.id.tv_firmware_detail);
        assertTrue(detail.getText().toString().startsWith("Priveza Pearl 2.0.010 Release Notes"));
        assertEquals("Select Firmware", activity.getSupportActionBar().getTitle());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME) != 0);
        // A standalone MenuBuilder lets onCreateOptionsMenu be called and its items checked
        // directly.
        Menu menu = new MenuBuilder(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_settings));
        launcher.destroy();
    }

    @Test
    public void pickedVersionIsShownAnnouncedAndHandedToTheUpdateScreen() throws Exception {
        VersionSubscriber subscriber = new VersionSubscriber();
        // Registered before the screen starts, so no version event is missed.
        EventBus.getDefault().register(subscriber);
        ActivityController<SelectFirmwareActivity> launcher = Robolectric.buildActivity(SelectFirmwareActivity.class).setup();
        TextView ver = launcher.get().findViewById(R.id.tv_firmware_ver);
        TextView detail = launcher.get().findViewById(R.id.tv_firmware_detail);
        waitUntil(() -> ver.getText().toString().equals("priveza-2.0.010"));

        Intent pick = pick(launcher.get(), 2);
        assertEquals("priveza-2.0 Option B", ver.getText().toString());
        assertTrue(detail.getText().toString().startsWith("Option B, FW 2.0.009"));
        // The event carries the index of the picked entry, the same 2 used for the list tap.
        assertEquals(2, subscriber.ver);

        // Leaving the list with Up keeps the version shown.
        launcher.get().findViewById(R.id.layout_firmwareversion).performClick();
        ActivityController<SelectFirmwareFromListActivity> list = Robolectric.buildActivity(
                SelectFirmwareFromListActivity.class, shadowOf(launcher.get()).getNextStartedActivity()).setup();
        // Up on the list screen finishes it without setting a result, so the result code handed
        // back is Android's default, RESULT_CANCELED.
        shadowOf(list.get()).clickMenuItem(android.R.id.home);
        shadowOf(launcher.get()).receiveResult(pick, shadowOf(list.get()).getResultCode(), shadowOf(list.get()).getResultIntent());
        // A cancelled result leaves the earlier pick on screen.
        assertEquals("priveza-2.0 Option B", ver.getText().toString());
        list.destroy();

        launcher.get().findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Next hands the picked index to the update screen through the same extra key.
        assertEquals(2, next.getIntExtra(SelectFirmwareActivity.extra_firmware_ver, -1));
        // Unregisters because the default bus is shared, so the subscriber does not outlive this
        // test.
        EventBus.getDefault().unregister(subscriber);
        launcher.destroy();
    }

    /**
     * Opens the version list from the screen, taps the entry and hands the result back to the
     * screen; returns the intent that opened the list.
     */
    public static Intent pick(SelectFirmwareActivity screen, int position) throws Exception {
        // Tapping the version row opens the list screen; its intent is taken from the
        // started-activity queue.
        screen.findViewById(R.id.layout_firmwareversion).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        ActivityController<SelectFirmwareFromListActivity> list = Robolectric.buildActivity(SelectFirmwareFromListActivity.class, intent).setup();
        ListView listView = list.get().findViewById(R.id.list_firmware);
        // The list screen sets its adapter from a background load, so the test waits for it.
        waitUntil(() -> listView.getAdapter() != null);
        // Three entries, one for each bundled firmware image.
        assertEquals(3, listView.getAdapter().getCount());
        // Clicking the entry runs the list's item listener, which sets RESULT_OK with the position
        // and finishes.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        assertTrue(list.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list.get()).getResultCode());
        // The result is handed back by hand, because Robolectric does not deliver it between these
        // two activities.
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, shadowOf(list.get()).getResultIntent());
        list.destroy();
        return intent;
    }

    @Test
    public void upGoesBackOnEveryScreen() {
        // Each screen starts without extras, so MainActivity falls back to index 0.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(ConnectAppActivity.class,
                SelectFirmwareFromListActivity.class, SwitchUpdateModeHelperActivity.class, MainActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            // Clicking home calls onOptionsItemSelected, which goes back and so finishes the
            // screen.
            shadowOf(controller.get()).clickMenuItem(android.R.id.home);
            assertTrue(screen.getSimpleName(), controller.get().isFinishing());
            controller.destroy();
        }
    }
}
