/*
 * Runs the first-launch walkthrough as a five-page swipeable pager with a row of dot indicators
 * and skip/next buttons. onCreate reads the slide texts, images and colours from a JSON string
 * passed in the "options" intent extra. SlideAdapter inflates one fixed layout per page and fills
 * it from the matching JSON entry. The page-change listener keeps the dots and buttons in step
 * with the current page. Skipping, or pressing next on the last page, ends the walkthrough through
 * openNextScreen.
 */
package com.solleza.benfeito;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drben.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class Help extends BaseActivity
{
	private ViewPager viewPager;
	private LinearLayout dotsLayout;
	private SlideAdapter slideAdapter;
	private TextView[] dots;
	/**
	 * Fixed slide layout ids; their count, not the JSON array length, sets the page count, the dot
	 * count and the last-page test.
	 */
	private int[] slideLayouts;
	private Button skipButton, nextButton;
	/**
	 * Per-page dot colours, indexed by the current page rather than by dot, so each page could
	 * tint the whole row differently.
	 */
	int[] activeDotColors;
	int[] inactiveDotColors;
	/**
	 * Stays null if the options extra is missing or unparsable; SlideAdapter catches the resulting
	 * exception and leaves the layout's own content.
	 */
	JSONArray slides = null;

	/**
	 * Both branches mark first run as done and finish this activity, so back does not return to
	 * the walkthrough; unregistered users go to Login carrying the price, others go straight to
	 * MainActivity.
	 */
	private void openNextScreen()
	{
		if (AppHelper.isRegistered == false)
		{
			AppHelper.setFirstRun(true);
			Intent next = new Intent(this, Login.class);
			next.putExtra("price", AppHelper.price);
			startActivity(next);
			finish();
		}
		else
		{

			AppHelper.setFirstRun(true);
			startActivity(new Intent(Help.this, MainActivity.class));
			finish();
		}
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageSelected(int position)
		{
			updateDots(position);
			if (position == slideLayouts.length - 1)
			{
				// last page: show the start text and hide skip
				nextButton.setText(getString(R.string.start));
				skipButton.setVisibility(View.GONE);
			}
			else
			{
				// still pages are left
				nextButton.setText(getString(R.string.next));
				skipButton.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}
	};

	/**
	 * Rebuilds every dot from scratch on each call rather than recolouring existing ones, so it
	 * relies on slideLayouts and both colour arrays having the same length and currentPage being
	 * within range.
	 */
	private void updateDots(int currentPage)
	{
		dots = new TextView[slideLayouts.length];

		dotsLayout.removeAllViews();
		for (int i = 0; i < dots.length; i++)
		{
			dots[i] = new TextView(this);
			dots[i].setText(Html.fromHtml("&#8226;"));
			dots[i].setTextSize(35);
			dots[i].setTextColor(inactiveDotColors[currentPage]);
			dotsLayout.addView(dots[i]);
		}

		// Guards the index below, which would fail with zero slide layouts.
		if (dots.length > 0)
		{
			dots[currentPage].setTextColor(activeDotColors[currentPage]);
		}
	}

	/**
	 * Page index relative to the current one; for example, on page 2 an offset of 1 gives 3.
	 */
	private int offsetPosition(int offset)
	{
		return viewPager.getCurrentItem() + offset;
	}

	private void setTransparentStatusBar()
	{
		// Status bar colour can only be set from API 21 on; older devices keep the default bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String options = getIntent().getStringExtra("options");
		try
		{
			JSONObject o = new JSONObject(options);
			// Expects an object whose "options" key holds one object per page, in page order.
			slides = o.getJSONArray("options");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			View decorView = getWindow().getDecorView();
			// Lets the layout extend under the status bar, which setTransparentStatusBar then
			// makes see-through.
			decorView.setSystemUiVisibility(
			View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}

		setContentView(R.layout.activity_welcome);
		AppHelper.applyFonts((ViewGroup) findViewById(R.id.root));
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
		skipButton = (Button) findViewById(R.id.btn_skip);
		nextButton = (Button) findViewById(R.id.btn_next);

		// layouts of all welcome sliders
		slideLayouts = new int[] { R.layout.slide1, R.layout.slide2, R.layout.slide3, R.layout.slide5, R.layout.slide4
		                         };

		// adding bottom dots
		activeDotColors = new int[slideLayouts.length];
		inactiveDotColors = new int[slideLayouts.length];
		for (int i = 0; i < slideLayouts.length; i++)
		{
			activeDotColors[i] = Color.parseColor("#ffffff");
			inactiveDotColors[i] = Color.parseColor("#cccccc");
		}
		// Draws the dots before the adapter is attached, so page 0 is marked before any
		// page-change event fires.
		updateDots(0);
		setTransparentStatusBar();
		slideAdapter = new SlideAdapter();
		viewPager.setAdapter(slideAdapter);
		viewPager.addOnPageChangeListener(pageChangeListener);
		skipButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					openNextScreen();
				}
			});
		nextButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// checking for last page
					// past the last page the slider is left
					int next = offsetPosition(1);
					// On the last page (index 4 of 5) next is 5, which fails this test, so the
					// button ends the walkthrough instead of paging.
					if (next < slideLayouts.length)
						viewPager.setCurrentItem(next);
					else
					{
						openNextScreen();
					}
				}
			});
	}

	public class SlideAdapter extends PagerAdapter
	{
		private LayoutInflater inflater;

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Fetched on every call; the inflater is only used inside this method.
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without attaching, because the pager needs the view added explicitly a few
			// lines below.
			View view = inflater.inflate(slideLayouts[position], container, false);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView desc = (TextView) view.findViewById(R.id.desc);
			ImageView img = (ImageView) view.findViewById(R.id.image);
			RelativeLayout main = (RelativeLayout) view.findViewById(R.id.main);
			// Any failure here, such as null slides, fewer JSON entries than pages, or a bad
			// colour string, is caught per page, so the page still shows with whatever the layout
			// already holds.
			try
			{
				title.setText(AppHelper.optJsonString(slides.getJSONObject(position), "title"));
				desc.setText(AppHelper.optJsonString(slides.getJSONObject(position), "desc"));
				main.setBackgroundColor(
				Color.parseColor("#" + AppHelper.optJsonString(slides.getJSONObject(position), "bgcolor")));
				Picasso.with(Help.this).load(AppHelper.optJsonString(slides.getJSONObject(position), "image"))
				.placeholder(R.drawable.icon).into(img);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			container.addView(view);
			return view;
		}

		@Override
		public int getCount()
		{
			return slideLayouts.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj)
		{
			// The key object returned by instantiateItem is the view itself, so identity
			// comparison is enough.
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			View view = (View) object;
			container.removeView(view);
		}
	}
}
