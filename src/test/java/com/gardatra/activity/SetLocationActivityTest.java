/*
 * Tests setting the signed-in user's city. There are four paths: a hot-city button, the phone's
 * cell location, a district search, and the province, city and district lists. Each path ends with
 * the last screen finishing with result code 11 and the user's city_code changed on the stub
 * server. Setup starts the server and signs the test user in; the saved code is read from that
 * user's row, id 1001.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatra.base.AppHelper;
import com.solmevia.file.OptionEntry;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.LocationFirstCityActivity;
import com.solmevia.ui.LocationProvinceActivity;
import com.solmevia.ui.LocationSecondCityActivity;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/** Setting my city: a hot city, where the phone is, a search, or province, city and district. */
@RunWith(RobolectricTestRunner.class)
public class SetLocationActivityTest {

	@Before
	public void signIn() throws Exception {
		AppHost.startServer();
		AppHost.login("xiaoming@example.com", "pass123");
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	private SetLocationActivity openSetLocation() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openSetLocation(from);
		// Returns the SetLocationActivity that AppHelper started from a plain activity.
		return (SetLocationActivity) AppHost.follow(from);
	}

	private static String myCity() {
		// Read straight from the stub server, so a save shows only once its request has reached
		// the server.
		return StubServer.state().row("users", "id", "1001").getString("city_code");
	}

	private static void savedAndClosed(Activity screen, String code) throws Exception {
		// The save answers asynchronously, so the test waits for the screen to finish before it
		// checks the result code and the stored code.
		AppHost.waitFor(screen::isFinishing);
		assertEquals(11, shadowOf(screen).getResultCode());
		assertEquals(code, myCity());
	}

	@Test
	public void aHotCityIsSaved() throws Exception {
		SetLocationActivity screen = openSetLocation();
		screen.findViewById(R.id.hot_city_hangzhou).performClick();
		// The Hangzhou hot city button saves code 330100.
		savedAndClosed(screen, "330100");
	}

	@Test
	public void wherePhoneIsFoundIsSavedWithTheBottomButton() throws Exception {
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		GsmCellLocation cell = new GsmCellLocation();
		// A GSM phone with LAC 2101, cell id 77 and network operator 46000; from these the screen
		// shows the district and the bottom button saves 330106.
		cell.setLacAndCid(2101, 77);
		shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(phone).setCellLocation(cell);
		shadowOf(phone).setNetworkOperator("46000");

		SetLocationActivity screen = openSetLocation();
		TextView found = (TextView) screen.findViewById(R.id.my_city);
		// The located place fills in later, so the test waits for text before reading it.
		AppHost.waitFor(() -> found.getText().length() > 0);
		assertEquals("杭州市西湖区", found.getText().toString());
		screen.findViewById(R.id.set_location_bottom_btn).performClick();
		savedAndClosed(screen, "330106");
	}

	@Test
	public void aSearchedDistrictIsSaved() throws Exception {
		SetLocationActivity screen = openSetLocation();
		AutoCompleteTextView search = (AutoCompleteTextView) screen.findViewById(R.id.set_location_search_edit);
		search.requestFocus();
		search.setText("西湖");
		// Suggestions load after typing; one match is expected, written as district, city and
		// province joined by hyphens.
		AppHost.waitFor(() -> search.getAdapter().getCount() == 1);
		assertEquals("西湖区-杭州市-浙江省", search.getAdapter().getItem(0));
		// the tap on the drop-down's row (the host's window has no focus to show the drop-down)
		search.getOnItemClickListener().onItemClick(null, search.getAdapter().getView(0, null, null), 0, 0);
		savedAndClosed(screen, "330106");
	}

	@Test
	public void aDistrictIsChosenThroughProvinceAndCity() throws Exception {
		SetLocationActivity screen = openSetLocation();
		screen.findViewById(R.id.choose_city_by_province).performClick();
		Activity provinces = AppHost.follow(screen);
		assertTrue(provinces instanceof LocationProvinceActivity);
		// pick taps the named row and follows into the next list: cities, then districts.
		Activity cities = pick(provinces, "浙江省");
		assertTrue(cities instanceof LocationFirstCityActivity);
		Activity districts = pick(cities, "杭州市");
		assertTrue(districts instanceof LocationSecondCityActivity);
		ListView list = (ListView) districts.findViewById(R.id.provincelist);
		list.performItemClick(null, position(list, "西湖区"), 0);
		// The district tap finishes the district screen, so that screen is the one checked.
		savedAndClosed(districts, "330106");
	}

	private static Activity pick(Activity screen, String name) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.provincelist);
		list.performItemClick(null, position(list, name), 0);
		return AppHost.follow(screen);
	}

	private static int position(ListView list, String name) {
		// Runs the main looper's pending tasks so the adapter's entries are loaded before they are
		// searched.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches on OptionEntry.getValue, the shown name; a name not found ends in an
			// AssertionError naming it.
			if (((OptionEntry) list.getAdapter().getItem(i)).getValue().equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " is not listed");
	}
}
