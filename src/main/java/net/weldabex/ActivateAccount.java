/*
 * Runs once at first start: it reads the country code and phone number the user typed and turns
 * the number into international form. It stores both, an encrypted copy of the number and the
 * activation flag through StaticVar, then replaces itself with CustomizedListView.
 */
package net.weldabex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * First start: keeps the country code (e.g. +44) and this phone's number in international form,
 * marks the account activated and opens the list.
 */
public class ActivateAccount extends Activity implements View.OnClickListener {
	EditText countryCodeField;
	EditText phoneField;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title bar has to be turned off before setContentView adds content, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activate_account);
		countryCodeField = (EditText) findViewById(R.id.activateCountryCode);
		phoneField = (EditText) findViewById(R.id.activatePhoneNumber);
		((Button) findViewById(R.id.activateButton)).setOnClickListener(this);
	}

	public void onClick(View v) {
		String code = countryCodeField.getText().toString().trim();
		// Hyphens and whitespace are dropped, as updatelist does for the contacts' numbers.
		String phone = phoneField.getText().toString().replaceAll("[-\\s]", "");
		// An empty number stops here with a hint; without this check charAt(0) below would throw
		// on the empty string.
		if (phone.length() == 0) {
			Toast.makeText(this, "Please enter your phone number", Toast.LENGTH_LONG).show();
			return;
		}
		// The code always gets a leading plus, so "44" and "+44" both store as "+44".
		if (!code.startsWith("+"))
			code = "+" + code;
		// A leading zero is replaced by the code, a number without a plus gets the code in front,
		// and a number starting with "+" is kept: code "44" and "0123-456" become "0123456", then
		// "+44123456".
		if (phone.charAt(0) == '0')
			phone = code + phone.substring(1);
		else if (phone.charAt(0) != '+')
			phone = code + phone;
		StaticVar.saveStr(this, "country_code", code);
		StaticVar.saveStr(this, "myphonenumber", phone);
		// The list decrypts this on its first start in a process and keeps it as "myphonenumber".
		StaticVar.saveStr(this, "phone_number", new Encryption().encrypt("<SECRET_KEY>", phone));
		StaticVar.saveStr(this, "account_activated", "yes");
		// finish() drops this screen, so Back from the list does not return to activation.
		startActivity(new Intent(this, CustomizedListView.class));
		finish();
	}
}
