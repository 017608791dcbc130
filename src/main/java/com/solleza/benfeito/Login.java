/*
 * Collects name, phone and email for a paid sign-up and sends them as query parameters to the bank
 * page opened in WebPage. buy checks the inputs in a fixed order and shows the first failing
 * message as a dialog. The price shown comes from the "price" extra that the walkthrough passes
 * in. Existing users go to SignIn through login.
 */
package com.solleza.benfeito;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.drben.R;

import java.net.URLEncoder;

public class Login extends BaseActivity
{
	EditText nameInput, phoneInput, emailInput;
	TextView priceText;
	CheckBox rulesCheckBox;

	/**
	 * Checks run in order: connectivity, name of at least 5 characters, phone of exactly 11
	 * characters, and the rules checkbox; the email field is not checked.
	 */
	public void buy(View v)
	{
		if (!AppHelper.isOnline(this))
		{
			AppHelper.showDialog("خطا", "لطفا از اتصال خود به اینترنت مطمئن شوید.", "بستن");
		}
		else if (nameInput.getText().length() < 5)
		{
			AppHelper.showDialog("خطا", "لطفا نام خود را کامل وارد کنید", "بستن");
		}
		else if (phoneInput.getText().length() != 11)
		{
			AppHelper.showDialog("خطا", "لطفا تلفن خود را به صورت ***۰۹ وارد کنید", "بستن");
		}
		else if (rulesCheckBox.isChecked() == false)
		{
			AppHelper.showDialog("خطا", "لطفا قوانین و مقررات را بعد از مطالعه قبول کنید.", "بستن");
		}
		else
		{
			Intent next = new Intent(Login.this, WebPage.class);
			// Unencoded form, kept only if the encoding below throws; otherwise it is replaced
			// with the URL-encoded version.
			String url = AppHelper.baseUrl + "bank?uid=" + AppHelper.getDeviceId(this)+"&name="+nameInput.getText().toString()+"&email="+emailInput.getText().toString()+"&phone="+phoneInput.getText().toString();
			try
			{
				url = AppHelper.baseUrl + "bank?uid=" + AppHelper.getDeviceId(this)+"&name="+URLEncoder.encode(nameInput.getText().toString(), "utf-8")+"&email="+URLEncoder.encode(emailInput.getText().toString(), "utf-8")+"&phone="+URLEncoder.encode(phoneInput.getText().toString(), "utf-8");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			next.putExtra("url", url);
			next.putExtra("title", "درگاه بانک");
			startActivity(next);
			// Finishes so returning from the bank page does not land back on this form.
			finish();
		}
	}

	public void forget(View v)
	{
		AppHelper.showDialog("پیام", "لطفا از طریق پشتیبانی مشخصات خود را داده و رمز عبور خود را دریافت کنید.", "باشه");
	}

	public void login(View v)
	{
		// Not finished, so back from SignIn returns here.
		startActivity(new Intent(Login.this, SignIn.class));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		AppHelper.applyFonts((ViewGroup) findViewById(R.id.root));

		nameInput = (EditText) findViewById(R.id.name);
		priceText = (TextView) findViewById(R.id.price);
		phoneInput = (EditText) findViewById(R.id.phone);
		emailInput = (EditText) findViewById(R.id.email);
		rulesCheckBox = (CheckBox) findViewById(R.id.checkbox);
		priceText.setText(getIntent().getStringExtra("price"));

	}

	public void rules(View v)
	{
		startActivity(new Intent(Login.this, Rules.class));
	}
}
