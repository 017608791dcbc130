/*
 * Serves as the home screen, whose buttons open the feature activities. BMI, blogs, the shop and
 * the diet screens are gated on AppHelper.isRegistered and otherwise show the purchase prompt; the
 * calorie meter and anatomy screens are open to everyone. onCreate sends users without a stored
 * weight to ProfileWizard first.
 */
package com.solleza.benfeito;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.drben.R;

public class MainActivity extends BaseActivity
{
	public void openBMI(View v)
	{
		if (AppHelper.isRegistered)
		{
			startActivity(new Intent(MainActivity.this, BMI.class));
		}
		else
		{
			AppHelper.showPurchasePrompt(this);
		}
	}

	public void openBlogs(View v)
	{
		if (AppHelper.isRegistered)
		{
			// Blogs receives two content types with their titles, plus an overall title and a
			// detail flag.
			Intent next = new Intent(MainActivity.this, Blogs.class);
			next.putExtra("type1", "post");
			next.putExtra("title1", "مقاله ها");
			next.putExtra("title", "مقاله ها و فیلم ها");
			next.putExtra("title2", "ویدیو ها");
			next.putExtra("type2", "video");
			next.putExtra("detail", false);
			startActivity(next);
		}
		else
		{
			AppHelper.showPurchasePrompt(this);
		}
	}

	public void calorieMeter(View v)
	{
		startActivity(new Intent(MainActivity.this, CalorieMeter.class));
	}

	public void weight(View v)
	{
		
	}

	public void excercise(View v)
	{
		startActivity(new Intent(MainActivity.this, Anatomy.class));

	}

	public void openShop(View v)
	{
		if (AppHelper.isRegistered)
		{
			AppHelper.showMessage("فعلا موردی برای فروش وجود ندارد.");
		}
		else
		{
			AppHelper.showPurchasePrompt(this);
		}
	}

	public void moshavereh(View v)
	{
		if (AppHelper.isRegistered)
		{
			Intent next = new Intent(MainActivity.this, Blogs.class);
			next.putExtra("type1", "thinner");
			next.putExtra("title1", "رژیم لاغری");
			next.putExtra("title", "رژیم های غذایی");
			next.putExtra("title2", "رژیم چاقی");
			next.putExtra("type2", "fatter");
			next.putExtra("detail", false);
			startActivity(next);

		}
		else
		{
			AppHelper.showPurchasePrompt(this);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		// Runs before the weight check, so the menu is set up even when this screen immediately
		// finishes.
		AppHelper.setupSlidingMenu(this);

		int weight = AppHelper.prefs.getInt("weight", 0);
		// A stored weight of 0, including no stored value, means the profile is incomplete; this
		// screen is closed and the wizard opens instead.
		if (weight == 0)
		{
			startActivity(new Intent(MainActivity.this, ProfileWizard.class));
			finish();
		}
		else
		{
			Cursor posts = AppHelper.rawQuery("select * from posts limit 1", null);
			if (posts.moveToNext())
			{
			}
			posts.close();
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Called on every resume, not only on first create.
		AppHelper.showDayTip();

	}
}
