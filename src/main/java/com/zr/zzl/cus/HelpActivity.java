/*
 * Shows a three-page help gallery with a dot indicator and toggles a full-screen mode from
 * gestures on the gallery. initView feeds each gallery touch to a GestureDetector, and the touch
 * listener returns false so the gallery still scrolls by itself. A confirmed single tap flips
 * isFullScreen, hiding or restoring the top bar together with the window's full-screen flag, while
 * a scroll only enters full screen. Both the back button and the system back key close the screen
 * through closeOneAct("help").
 */
package com.zr.zzl.cus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.zr.zzl.cus.base.BaseActivity;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.widget.GuideGallery;

public class HelpActivity extends BaseActivity
{
	
	public static void launch(Context c, Intent intent)
	{
		if (intent == null)
		{
			intent = new Intent();
		}
		intent.setClass(c, HelpActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		c.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registered under "help", the same key that both back paths pass to closeOneAct.
		addActMap("help", getContext());
		setContentView(R.layout.help);
		initView();
	}
	private void initView()
	{
		topTapLayout = (RelativeLayout) findViewById(R.id.tapbar_top);
		browerGestureListener = new BrowerGestureListener();
		mGestureDetector = new GestureDetector(browerGestureListener);
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				closeOneAct("help");
			}
		});
		GuideGallery gallery = (GuideGallery) findViewById(R.id.help_gallery);
		ImageAdapter imageAdapter = new ImageAdapter(getContext());
		imageAdapter.from = 2;
		final PointLinearLayout pointLayout = (PointLinearLayout) findViewById(R.id.help_playout);
		pointLayout.addViews(getContext(), 3);
		pointLayout.setPageIndex(0);
		gallery.setAdapter(imageAdapter);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				pointLayout.setPageIndex(position);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		gallery.setOnTouchListener(new View.OnTouchListener()
		{
            public boolean onTouch(View v, MotionEvent event) 
            {
            	// The detector sees every touch on the gallery. Returning false lets the gallery
            	// handle the same event for swiping.
            	mGestureDetector.onTouchEvent(event);
                return false;
            }
        });
	}
	
	 /**
	  * Tracks whether FLAG_FULLSCREEN is set and the top bar is hidden; the gesture handlers keep
	  * these in step.
	  */
	 private boolean isFullScreen = false;
     private GestureDetector mGestureDetector;
     private BrowerGestureListener browerGestureListener;
     private RelativeLayout topTapLayout;
      class BrowerGestureListener extends GestureDetector.SimpleOnGestureListener
     {
         // 双击
         @Override
         public boolean onDoubleTap(MotionEvent e)
         {
         // Double taps are not handled.
         return  false;
         }
         // 单击
         @Override
         public boolean onSingleTapConfirmed(MotionEvent e)
         {
             if (!isFullScreen)
             {
                 getContext().getWindow()
                     .setFlags(
                         WindowManager.LayoutParams.FLAG_FULLSCREEN,
                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
                 topTapLayout.setVisibility(View.GONE);
                 isFullScreen = true;
             }
             else
             {
                 // Leaving full screen rewrites the window attributes without FLAG_FULLSCREEN,
                 // also clears FLAG_LAYOUT_NO_LIMITS, then shows the top bar again.
                 WindowManager.LayoutParams attrs = getWindow().getAttributes();
                 attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                 getWindow().setAttributes(attrs);
                 getWindow().clearFlags(
                     WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                 topTapLayout.setVisibility(View.VISIBLE);
                 isFullScreen = false;
             }
             return super.onSingleTapConfirmed(e);
         }
         
         @Override
         public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
             float distanceY)
         {
             // Scrolling only enters full screen. Getting the top bar back takes a single tap.
             if (!isFullScreen)
             {
                 getContext().getWindow()
                     .setFlags(
                         WindowManager.LayoutParams.FLAG_FULLSCREEN,
                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
                 topTapLayout.setVisibility(View.GONE);
                 isFullScreen = true;
             }
             return super.onScroll(e1, e2, distanceX, distanceY);
         }
     };

	@Override
	public void onBackPressed() {
		// The activity is closed through closeOneAct before the default back handling runs.
		closeOneAct("help");
		super.onBackPressed();
	}

	@Override
	public BaseActivity getContext()
	{
		return this;
	}

	/**
	 * These dialog hooks are empty because this screen shows no dialogs of its own.
	 */
	@Override
	public void setDialogContent(AlertDialog dialog, int layoutId, String msg)
	{
		
	}

	@Override
	public void setDialogTitle(AlertDialog dialog, int layoutId, String title)
	{
	}

	@Override
	public View.OnClickListener setPositiveClickListener(final AlertDialog dialog, int layoutId, int oper)
	{
		return null;
	}

	@Override
	public View.OnClickListener setNegativeClickListener(final AlertDialog dialog, int layoutId, int oper)
	{
		return null;
	}

}
