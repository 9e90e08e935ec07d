/*
 * Drives BaseActivity's top bar in one Robolectric test: where content goes, the title, the edit
 * button's view, which handler gets its clicks, and hiding. The assertions also record which calls
 * throw NullPointerException.
 */
package com.evtania.kazanmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class BaseActivityTest extends AppTestBase {

	@Test
	public void topBarCallsAndTheirRefusals() {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		LinearLayout content = (LinearLayout) activity.findViewById(R.id.content);
		// Setting the same layout twice leaves one child in the content holder, so each
		// setContentView replaces the earlier content instead of adding to it.
		activity.setContentView(R.layout.local_item_layout);
		activity.setContentView(R.layout.local_item_layout);
		assertEquals(1, content.getChildCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.topbar_holder).getVisibility());

		// An empty title is expected to throw, while a non-empty one reaches topbar_title.
		assertThrows(NullPointerException.class, () -> activity.setTitle(""));
		activity.setTitle("Кремль");
		assertEquals("Кремль", ((TextView) activity.findViewById(R.id.topbar_title)).getText().toString());

		LinearLayout editBtn = (LinearLayout) activity.findViewById(R.id.topbar_edit_btn);
		assertThrows(NullPointerException.class, () -> activity.setEditBtn(null));
		TextView word = new TextView(activity);
		activity.setEditBtn(word);
		assertSame(word, editBtn.getChildAt(0));

		List<String> taps = new ArrayList<>();
		// This click comes before any handler is set and records nothing. The expected list then
		// shows that a click goes to the inner interface. After setEditBtnClickListenter it goes
		// to the listener alone, with no second "interface" entry.
		editBtn.performClick();
		activity.setInnerInterface(new BaseActivity.topBarInterface() {
			@Override
			public void backBtnClick() {
				taps.add("back");
			}

			@Override
			public void editBtnClick() {
				taps.add("interface");
			}
		});
		editBtn.performClick();
		activity.setEditBtnClickListenter(v -> taps.add("listener"));
		editBtn.performClick();
		assertEquals(List.of("interface", "listener"), taps);

		// disableEditBtn hides only the edit button with GONE, while hideTopBar hides the whole
		// holder.
		activity.disableEditBtn();
		assertEquals(View.GONE, editBtn.getVisibility());
		activity.hideTopBar();
		assertEquals(View.GONE, activity.findViewById(R.id.topbar_holder).getVisibility());
	}
}
