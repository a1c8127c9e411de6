package com.norlavik.ptchsmartapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class ReservationListTest extends AppTest {

	private static ReservationOfNumberListActivity openList(String type) {
		return open(ReservationOfNumberListActivity.class, new Intent().putExtra("type", type));
	}

	private static List<String> names(ReservationOfNumberListActivity list, int rows) {
		LinearLayout resv = (LinearLayout) list.findViewById(R.id.resv_list);
		waitFor(() -> resv.getVisibility() == View.VISIBLE && resv.getChildCount() == rows);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < resv.getChildCount(); i++) {
			names.add(((TextView) resv.getChildAt(i).findViewById(R.id.item_name)).getText().toString());
		}
		return names;
	}

	private static SearchView searchView(View view) {
		if (view instanceof SearchView) {
			return (SearchView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			SearchView found = searchView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void departmentsFilterAsYouTypeAndOpenTheirSchedule() {
		ReservationOfNumberListActivity list = openList("dep");
		assertEquals(6, names(list, 6).size());
		clickMenu(list, "Search");
		SearchView search = searchView(list.getWindow().getDecorView());

		Cursor suggestions = search.getSuggestionsAdapter().getCursor();
		assertEquals(6, suggestions.getCount());
		suggestions.moveToFirst();
		assertEquals("Internal Medicine", suggestions.getString(1));

		search.setQuery("Dentistry", false);
		search.setQuery("Medicine", false);
		assertEquals(List.of("Internal Medicine", "Family Medicine"), names(list, 2));
		search.setQuery("Dentistry", false);
		names(list, 1);
		search.setQuery("Dentistry", true);
		assertEquals(List.of("Dentistry"), names(list, 1));
		list.getActionBar().collapseActionView();
		assertEquals(List.of("Dentistry"), names(list, 1));
		clickMenu(list, "Clear");
		assertEquals(6, names(list, 6).size());

		((LinearLayout) list.findViewById(R.id.resv_list)).getChildAt(4).performClick();
		Intent schedule = shadowOf(list).getNextStartedActivity();
		assertEquals(ReservationOfNumberDetailActivity.class.getName(), schedule.getComponent().getClassName());
		assertEquals("dep", schedule.getStringExtra("type"));
		assertEquals("0300", schedule.getStringExtra("index"));
		assertEquals("Paediatrics", schedule.getStringExtra("desc"));
	}

	@Test
	public void aMenuMadeWhileTheListLoadsGetsItsSuggestions() throws Exception {
		gate = new CountDownLatch(1);
		answerAll("{\"date\":\"2026/12/16\",\"weekday\":\"3\",\"visable\":\"true\",\"items\":[{\"dep_no\":\"0400\",\"dep_desc\":\"Dentistry\"}]}");
		ReservationOfNumberListActivity list = openList("dep");
		shadowOf(Looper.getMainLooper()).idle();
		gate.countDown();
		names(list, 1);
		clickMenu(list, "Search");
		assertEquals(1, searchView(list.getWindow().getDecorView()).getSuggestionsAdapter().getCount());
	}

	@Test
	public void doctorsListByNameAndCode() {
		ReservationOfNumberListActivity list = openList("dor");
		assertEquals("Dr. Hana Berg", names(list, 7).get(0));
		((LinearLayout) list.findViewById(R.id.resv_list)).getChildAt(0).performClick();
		Intent schedule = shadowOf(list).getNextStartedActivity();
		assertEquals("dor", schedule.getStringExtra("type"));
		assertEquals("D101", schedule.getStringExtra("index"));
	}
}
