package com.alribex.calculTools;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.activity.ace.MenuOutilsCalculActivity;
import com.activity.sogec.R;
import com.alribex.base.BaseActivity;

import java.util.Locale;

/**
 * Builds a French intracommunity VAT number from a SIREN typed by the user.
 */
public class TVAIntracomActivity extends BaseActivity
{
	int _numSiren = 0;
	EditText _sirenText = null;
	TextView _tvaIntracomText = null;
	Button _calcul = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
			
		getActionBar().setIcon(android.R.color.transparent);
		
		setContentView(R.layout.activity_calcul_tva_intracom);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		_sirenText = (EditText) findViewById(R.id.siren);
		_tvaIntracomText = (TextView) findViewById(R.id.numIntracom);
		_calcul = (Button) findViewById(R.id.calculTvaIntracom);
			
		_calcul.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view)
	        {
	        	calculSiren();
	        }
	    });

	
	}	
	
	public void calculSiren()
	{
		int clefControle;
		
		// An empty field computes nothing, so the last result stays. The field takes digits only,
		// at most 9 (the layout's maxLength), so Integer.parseInt does not throw.
		if(!_sirenText.getText().toString().equals(""))
		{
			_numSiren = Integer.parseInt(_sirenText.getText().toString());										
		}
		else
		{
			return;
		}
		
		// Clé de contrôle : (12 + 3 * (SIREN modulo 97)) modulo 97
		clefControle = ((12 + 3*(_numSiren%97)) % 97);
		
		// Example: SIREN 100 gives 100 % 97 = 3 and (12 + 9) % 97 = 21, so the result is
		// "FR21000000100": the key on 2 digits, the SIREN on 9.
		_tvaIntracomText.setText(String.format(Locale.ROOT, "FR%02d%09d", clefControle, _numSiren));
	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Appui sur une icone Home (par ex la flèche)
		// ou sur un item du menu d'options, switch sur R.id ordinaire
		switch (item.getItemId()) 
		{
		case android.R.id.home:
			Intent aceIntent = new Intent(this, MenuOutilsCalculActivity.class);
			startActivity(aceIntent);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
