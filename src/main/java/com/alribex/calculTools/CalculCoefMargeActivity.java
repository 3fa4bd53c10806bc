/*
 * Computes a selling price from a purchase price, a margin rate and a VAT rate while the user
 * types. Each of the three input fields has a watcher that screens its own text and then calls
 * calculMarge, which rereads all three fields, so the figures shown combine the current inputs.
 * Margin and VAT are typed as percentages and kept as fractions. The price before tax is purchase
 * / (1 − margin), the price with tax adds VAT on top, and the coefficient is their combined
 * multiplier; all three are shown rounded to two decimals.
 */
package com.alribex.calculTools;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.activity.ace.MenuOutilsCalculActivity;
import com.activity.sogec.R;
import com.alribex.base.BaseActivity;

import java.math.BigDecimal;

public class CalculCoefMargeActivity extends BaseActivity
{
	/**
	 * Inputs from the last successful parse: the purchase price as typed, margin and VAT as
	 * fractions of one (20 typed gives 0.2), and 0 for an empty field.
	 */
	float _valeurAchat = 0, _valeurMarge = 0, _valeurTVA = 0;
	EditText _achatText = null, _margeText = null, _tvaText = null;
	TextView _venteHTText = null, _venteTTCText = null, _coefText = null;
	BigDecimal _affichageValeurArrondie;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		
		if (getActionBar() != null)
		{			
			getActionBar().setIcon(android.R.color.transparent);
		}
		
		// The layout must be set before the findViewById calls below, which look up views inside
		// it.
		setContentView(R.layout.activity_calcul_marge);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		_achatText = (EditText) findViewById(R.id.prixachat);
		_margeText = (EditText) findViewById(R.id.marge);
		_tvaText = (EditText) findViewById(R.id.tvaApplied);
		_venteHTText = (TextView) findViewById(R.id.prixventeht);
		_venteTTCText = (TextView) findViewById(R.id.prixventettc);
		_coefText = (TextView) findViewById(R.id.coefficient);
			
		// Screens only the purchase field: empty text, a lone dot, or digits with two or more dots
		// such as 1.2.3 start no recalculation, so the previous figures stay shown.
		_achatText.addTextChangedListener(new TextWatcher()
		{
					    
	        @Override
	        public void afterTextChanged(Editable s)
	        {
	        	if(!_achatText.getText().toString().matches("") && !_achatText.getText().toString().equals(".") && !_achatText.getText().toString().matches("[0-9]*[.]+[0-9]*[.]+[0-9]*"))
				{
					calculMarge();
				}            
	        }
	
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after)
	        {
	        }
	
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before,
	                int count)
	        {
	        }
	
	    });
		// Same screening as the purchase watcher, applied to the margin text.
		_margeText.addTextChangedListener(new TextWatcher() {
		    
	        @Override
	        public void afterTextChanged(Editable s)
	        {
	        	if(!_margeText.getText().toString().matches("") && !_margeText.getText().toString().equals(".") && !_margeText.getText().toString().matches("[0-9]*[.]+[0-9]*[.]+[0-9]*"))
				{
					calculMarge();
				}        
	        }




			public void beforeTextChanged(CharSequence s, int start, int count,
	                int after)
	        {
	        }
	
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before,
	                int count)
	        {
	        }
	
	    });
		_tvaText.addTextChangedListener(new TextWatcher() {
		    
	        @Override
	        public void afterTextChanged(Editable s)
	        {
	        	if(!_tvaText.getText().toString().matches("") && !_tvaText.getText().toString().equals(".") && !_tvaText.getText().toString().matches("[0-9]*[.]+[0-9]*[.]+[0-9]*"))
				{
					calculMarge();
				}           
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after)
	        {
	        }
	
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before,
	                int count)
	        {
	        }
	
	    });

	
	}	
	
	/**
	 * Reads all three fields, converts margin and VAT from percent to fractions, then writes HT,
	 * TTC and coefficient. Example: purchase 100, margin 20 and VAT 20 give HT 100 / 0.8 = 125,
	 * TTC 125 × 1.2 = 150 and coefficient 1.2 / 0.8 = 1.5.
	 */
	public void calculMarge()
	{
		// The other two fields are read here without the watcher's checks: a comma counts as a
		// dot, and a field that is not a number (a lone separator, two separators) leaves the
		// figures as they are, as the watchers do for their own field.
		try
		{
			if(_tvaText.getText().toString().equals(""))
			{
				_valeurTVA = 0;
			}
			else
			{
				// The comma becomes a dot because Float.parseFloat accepts only the dot as decimal
				// separator; dividing by 100 turns 5.5 into 0.055.
				_valeurTVA = Float.parseFloat(_tvaText.getText().toString().replaceAll(",", "."))/100;	
			}

			if(_margeText.getText().toString().equals(""))
			{
				_valeurMarge = 0;
			}
			else
			{
				_valeurMarge = Float.parseFloat(_margeText.getText().toString().replaceAll(",", "."))/100;	
			}
			
			if(_achatText.getText().toString().equals(""))
			{
				_valeurAchat = 0;
			}
			else
			{
				_valeurAchat = Float.parseFloat(_achatText.getText().toString().replaceAll(",", "."));
			}
		}
		catch (NumberFormatException e)
		{
			return;
		}
		
		// A margin of 100 % has no selling price: it too leaves the figures as they are.
		if(_valeurMarge == 1)
		{
			return;
		}
										
		float venteHT = _valeurAchat/(1-_valeurMarge);					
		float venteTTC = venteHT*(1+_valeurTVA);
		
		// The coefficient does not depend on the purchase price: any purchase price multiplied by
		// it gives the TTC price, as 100 × 1.5 = 150.
		float coefMarge = (1 + _valeurTVA)/(1 - _valeurMarge);
		
		
		// new BigDecimal(float) keeps the float's exact binary value; setScale rounds it to cents
		// with ties to even, and %.2f then formats it in the default locale, so the separator may
		// be a comma. For example 125 shows as 125.00.
		_affichageValeurArrondie = new BigDecimal(venteHT);
		_venteHTText.setText(String.format("%.2f", _affichageValeurArrondie.setScale(2, BigDecimal.ROUND_HALF_EVEN).floatValue()));
		

		_affichageValeurArrondie = new BigDecimal(venteTTC);
		_venteTTCText.setText(String.format("%.2f", _affichageValeurArrondie.setScale(2, BigDecimal.ROUND_HALF_EVEN).floatValue()));
		

		_affichageValeurArrondie = new BigDecimal(coefMarge);
		_coefText.setText(String.format("%.2f", _affichageValeurArrondie.setScale(2, BigDecimal.ROUND_HALF_EVEN).floatValue()));
		
		
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Appui sur une icone Home (par ex la flèche)
		// ou sur un item du menu d'options, switch sur R.id ordinaire
		switch (item.getItemId()) 
		{
		// Home opens the calculation tools menu and finishes this screen, so Back does not return
		// to it; returning true marks the event handled.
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
