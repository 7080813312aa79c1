package com.dorlero.thakur.payhans;

import android.app.Activity;
import android.os.Bundle;

/**
 * Only shows the signup layout.
 */
public class signup extends Activity {
		
	private int firstCounter = 1;
	private int secondCounter = 1;
		
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		
		
		}
		
	
	}
