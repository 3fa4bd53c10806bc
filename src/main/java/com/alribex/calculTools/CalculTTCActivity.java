/*
 * Converts an amount before tax (HT) to the amount with tax (TTC) and back, using a VAT rate
 * picked from a spinner, and shows the VAT amount. Typing in HT recomputes TTC at once, while TTC
 * to HT runs only on its button. isAmount, the text check shared with the salary calculator, is
 * tested before each calculation starts. Because calculHT writes the HT field, the HT watcher then
 * recomputes TTC from the rounded HT.
 */
package com.alribex.calculTools;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.activity.ace.MenuOutilsCalculActivity;
import com.activity.sogec.R;
import com.alribex.base.BaseActivity;

import java.math.BigDecimal;

public class CalculTTCActivity extends BaseActivity
{
	/**
	 * Results of the last calculation; _valeurTVA is the rate as a fraction, 0.2 for 20 %.
	 */
	float _montantHT = 0, _montantTTC = 0, _valeurTVA = 0, _montantTVA = 0;
	/**
	 * Label of the selected rate, empty until the spinner reports one; an empty or unknown label
	 * means a rate of 0.
	 */
	String  _tauxTVAStr = "";
	EditText _htText = null, _ttcText = null;
	TextView _tvaText = null;
	Spinner _tauxTVA = null;
	Button _calculTTC = null, _calculHT = null;
	BigDecimal _affichageValeurArrondie;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
			
		if (getActionBar() != null)
		{			
			getActionBar().setIcon(android.R.color.transparent);
		}
		
		setContentView(R.layout.activity_calcul_ttc);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		_htText = (EditText) findViewById(R.id.ttc_amount_ht);
		_ttcText = (EditText) findViewById(R.id.ttc_amount_ttc);
		_tvaText = (TextView) findViewById(R.id.ttc_amout_tva);
		_tauxTVA = (Spinner) findViewById(R.id.ttc_taux_tva);
		_calculHT = (Button) findViewById(R.id.calculht);
		_calculTTC = (Button) findViewById(R.id.calculttc);
			
		_htText.addTextChangedListener(new TextWatcher()
		{
	        @Override
	        public void afterTextChanged(Editable s)
	        {
	        	// The calculators' whole-text check (isAmount). An unusable HT clears TTC instead of
	        	// leaving a stale figure.
	        	if(isAmount(_htText.getText().toString()))
				{
					calculTTC();
				} 
	        	else
	        	{
	        		_ttcText.setText("");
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
		
		_tauxTVA.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view,
	                int position, long id)
	        {
		       
	        	 // The label is stored first so calculTTC uses the new rate; a rate change
	        	 // recomputes TTC from HT, never HT from TTC.
	        	 _tauxTVAStr = parent.getItemAtPosition(position).toString();
	        	 
	        	 if(isAmount(_htText.getText().toString()))
		         {
		        	 calculTTC();
		         }

	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> parent)
	        {
	        }

	    });	
	    
	    // Needs a TTC field that is a number, as the HT watcher checks it. The rate comes from the
	    // last spinner pick.
	    _calculHT.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view)
	        {
	        	if(isAmount(_ttcText.getText().toString()))
     		   	{
	        		calculHT();
     		   	}
	        }
	    });
	    
	    _calculTTC.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view)
	        {
	        	if(isAmount(_htText.getText().toString()))
     		   	{
	        		calculTTC();
     		   	}
	        }
	    });

	}	
	
	/** Text that reads as an amount: not empty, nor a lone separator, nor two separators. */
	static boolean isAmount(String text)
	{
		// Comma and dot both count as separators. The last pattern matches text made only of
		// digits and separators that holds two or more separators, so 1,2.3 and 3.. are refused
		// while 3,5 and .5 pass.
		return !text.equals("") && !text.matches("[.,]") && !text.matches("[0-9]*[.,]+[0-9]*[.,]+[0-9.,]*");
	}

	/**
	 * Maps the label to a rate, then TTC = HT × (1 + rate) and VAT = TTC − HT. Example: HT 100 at
	 * 20 % gives TTC 120 and VAT 20; at 5,5 % it gives TTC 105.50 and VAT 5.50.
	 */
	public void calculTTC()
	{
		switch (_tauxTVAStr) 
		{
			// Labels must match the spinner entries exactly, including the French decimal comma
			// and the space before %.
			case "5,5 %":
				_valeurTVA = (float) 0.055;
				break;
			
			case "10 %":
				_valeurTVA = (float) 0.1;
				break;
				
			case "20 %":
				_valeurTVA = (float) 0.2;
				break;
							
			default:
				_valeurTVA = (float) 0;
				break;

		}		
			
		_montantHT = Float.parseFloat(_htText.getText().toString().replaceAll(",", "."));											
		_montantTTC = _montantHT*(1+_valeurTVA);									
		_montantTVA = _montantTTC - _montantHT;					
									
		_affichageValeurArrondie = new BigDecimal(_montantTVA);
		// The value is rounded to three decimals half up, then %.2f rounds it to two in the
		// default locale. Writing TTC triggers nothing further, since only the HT field has a
		// watcher.
		_tvaText.setText(String.format("%.2f", _affichageValeurArrondie.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue()));
		
		_affichageValeurArrondie = new BigDecimal(_montantTTC);
		_ttcText.setText(String.format("%.2f", _affichageValeurArrondie.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue()));
					
	}
	
	/**
	 * Inverse of calculTTC: HT = TTC / (1 + rate), where the divisor is at least 1 because every
	 * rate is 0 or more. Example: TTC 100 at 20 % gives HT 83.33 and VAT 16.67.
	 */
	public void calculHT()
	{
		switch (_tauxTVAStr) 
		{
			case "5,5 %":
				_valeurTVA = (float) 0.055;
				break;
			
			case "10 %":
				_valeurTVA = (float) 0.1;
				break;
				
			case "20 %":
				_valeurTVA = (float) 0.2;
				break;
							
			default:
				_valeurTVA = (float) 0;
				break;

		}		

		_montantTTC = Float.parseFloat(_ttcText.getText().toString().replaceAll(",", "."));		
		_montantHT = _montantTTC/(1+_valeurTVA);	
		
		_montantTVA = _montantTTC - _montantHT;
					
		_affichageValeurArrondie = new BigDecimal(_montantTVA);
		_tvaText.setText(String.format("%.2f", _affichageValeurArrondie.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue()));
		
		_affichageValeurArrondie = new BigDecimal(_montantHT);
		// Writing HT fires its watcher, so calculTTC runs and rewrites TTC from the rounded HT:
		// 83.33 × 1.2 = 99.996, shown as 100.00.
		_htText.setText(String.format("%.2f", _affichageValeurArrondie.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue()));
					
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Appui sur une icone Home (par ex la flèche)
		// ou sur un item du menu d'options, switch sur R.id ordinaire
		switch (item.getItemId()) 
		{
		// Home opens the calculation tools menu and finishes this screen; returning true marks the
		// event handled.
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
