/*
 * Gives every subclass a shared frame with a top bar and a content area. onCreate installs
 * base_layout, records display density and screen size for subclasses, and binds the top bar
 * views. The overridden setContentView puts a subclass layout into the content area rather than
 * the whole window, so the top bar stays. The edit button passes its clicks to an optional
 * topBarInterface.
 */
package com.evtania.kazanmp3;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseActivity extends Activity {
	
	private LinearLayout topbarHolder; 
	protected float density;
	private LinearLayout editBtn;
	private LinearLayout content;
	private TextView title;
	private LinearLayout adHolder;
	protected  int screenWidth;     
	protected int screenHeight;   		
	
	public interface topBarInterface 
	{		
		void backBtnClick();
		void editBtnClick();	
	}
	
	private topBarInterface innerInterface;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This calls the superclass version because the override below only fills the content
		// area, and that area does not exist until this layout is set.
		super.setContentView(R.layout.base_layout);
		density = getResources().getDisplayMetrics().density;
	    Display display = getWindowManager().getDefaultDisplay();            
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
		initializeUI();
	}
	
	// Screen layouts are placed inside the shared content area below the top bar
	@Override
	public void setContentView(int layoutResID) {
		// Clearing first means a second call replaces the earlier screen instead of stacking under
		// it.
		content.removeAllViews();
		content.addView(getLayoutInflater().inflate(layoutResID, null), new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));		
	}
	
	private void initializeUI() {	
		editBtn = (LinearLayout) findViewById(R.id.topbar_edit_btn);		
		content = (LinearLayout) findViewById(R.id.content);
		title = (TextView) findViewById(R.id.topbar_title);		
		topbarHolder = (LinearLayout) findViewById(R.id.topbar_holder);			
		
		editBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {	
				 // Taps do nothing until an interface is set. setEditBtnClickListenter replaces
				 // this whole listener, and after that editBtnClick is no longer called.
				 if (innerInterface!=null) innerInterface.editBtnClick();	
			}
		});		
	}
	
	public void hideTopBar() {
		topbarHolder.setVisibility(View.GONE);		
	}	
	
	public void setTitle(String text) throws NullPointerException {
		// TextUtils.isEmpty is true for both null and "", so setTitle("") also throws.
		if (TextUtils.isEmpty(text)) throw new NullPointerException("String is null");
		title.setText(text);
	}	
	
	public void disableEditBtn() {
		editBtn.setVisibility(View.GONE);		
	}
	
	public void setEditBtn(View view) throws NullPointerException {
		if (view==null) throw new NullPointerException("View is null");
		editBtn.removeAllViews();
		editBtn.addView(view);		
	}	
	
	public void setEditBtnClickListenter(OnClickListener listener) {
		editBtn.setOnClickListener(listener);		
	}
	
	public void setInnerInterface(topBarInterface api)	{
		innerInterface=api;
	}

}
