package com.norlavik.ptchsmartapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;

public class WeightControlTest extends AppTest {

	@Test
	public void computesTheBmiAndSavesTheValuesForTheNextVisit() {
		WeightControlActivity screen = open(WeightControlActivity.class, new Intent());
		type(screen, R.id.bmi_height, "170");
		type(screen, R.id.bmi_weight, "65");
		screen.findViewById(R.id.bmi_submit).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bmi_result_zone).getVisibility());
		assertEquals(String.valueOf(65f / (1.7f * 1.7f)), text(screen, R.id.bmi_result));

		screen.findViewById(R.id.bmi_save).performClick();
		assertEquals("Saved.", message(dialog()));
		type(screen, R.id.bmi_weight, "66");
		screen.findViewById(R.id.bmi_save).performClick();
		WeightControlActivity again = open(WeightControlActivity.class, new Intent());
		assertEquals("170", text(again, R.id.bmi_height));
		assertEquals("66", text(again, R.id.bmi_weight));

		type(again, R.id.bmi_weight, "70");
		again.findViewById(R.id.bmi_save).performClick();
		assertEquals("70", text(open(WeightControlActivity.class, new Intent()), R.id.bmi_weight));
	}

	@Test
	public void eachEmptyFieldGetsItsErrorAtOnce() {
		WeightControlActivity screen = open(WeightControlActivity.class, new Intent());
		screen.findViewById(R.id.bmi_submit).performClick();
		assertEquals("Please enter the height.", ((EditText) screen.findViewById(R.id.bmi_height)).getError().toString());
		assertEquals("Please enter the weight.", ((EditText) screen.findViewById(R.id.bmi_weight)).getError().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.bmi_result_zone).getVisibility());

		type(screen, R.id.bmi_height, "170");
		type(screen, R.id.bmi_weight, "");
		screen.findViewById(R.id.bmi_save).performClick();
		assertEquals("Please enter the weight.", ((EditText) screen.findViewById(R.id.bmi_weight)).getError().toString());
		assertEquals(0, database().getAll("weight_control", "").getCount());

		type(screen, R.id.bmi_height, ".");
		type(screen, R.id.bmi_weight, "65");
		screen.findViewById(R.id.bmi_submit).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.bmi_result_zone).getVisibility());
	}
}
