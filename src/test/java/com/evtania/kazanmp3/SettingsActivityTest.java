/*
 * Checks SettingsActivity's guide checkbox and language list. Each change is saved both to the
 * settings file and to Statics.settings and announced with a broadcast. Picking the language
 * already chosen changes nothing, and the back button closes the screen.
 */
package com.evtania.kazanmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtania.kazanmp3.data.SettingsDAO;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class SettingsActivityTest extends AppTestBase {

	@Test
	public void guideBoxAndLanguageListSaveBroadcastAndBackCloses() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		CheckedTextView guide = (CheckedTextView) activity.findViewById(R.id.enable_audiogid);
		// The box starts checked from the settings AppTestBase saved; one click unchecks it and
		// saves guide off.
		assertTrue(guide.isChecked());
		guide.performClick();
		assertFalse(guide.isChecked());
		assertFalse(new SettingsDAO(Statics.cachePath).getSettings().gidEnable);
		assertFalse(Statics.settings.gidEnable);

		ListView list = (ListView) activity.findViewById(R.id.locate_listView);
		// Three rows, LOCAL_RU first and LOCAL_TA last; picking row 1 selects LOCAL_EN.
		assertEquals(3, list.getChildCount());
		assertEquals(Statics.LOCAL_RU, ((TextView) list.getChildAt(0).findViewById(R.id.local_text)).getText());
		assertEquals(Statics.LOCAL_TA, ((TextView) list.getChildAt(2).findViewById(R.id.local_text)).getText());
		assertChecked(list, 0);
		shadowOf(list).performItemClick(1);
		assertChecked(list, 1);
		assertEquals(Statics.LOCAL_EN, new SettingsDAO(Statics.cachePath).getSettings().local);
		assertEquals(Statics.LOCAL_EN, Statics.settings.local);

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Two broadcasts so far, one for each change, the second carrying BROADCAST_ACTION.
		assertEquals(2, sent.size());
		assertEquals(Statics.BROADCAST_ACTION, sent.get(1).getAction());

		// Clicking the already selected row sends no further broadcast.
		shadowOf(list).performItemClick(1);
		assertEquals(2, shadowOf(app).getBroadcastIntents().size());

		activity.findViewById(R.id.topbar_back_btn).performClick();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Only the selected row shows its check mark; every other row has it INVISIBLE, not GONE.
	 */
	private static void assertChecked(ListView list, int row) {
		for (int i = 0; i < list.getChildCount(); i++)
			assertEquals(i == row ? View.VISIBLE : View.INVISIBLE,
					list.getChildAt(i).findViewById(R.id.local_checked).getVisibility());
	}
}
