/*
 * Converts a gross salary to net and back, and shows the employer's total cost, for the agreement
 * picked in a spinner. The spinner's label is kept in _conventionStr; calculNet and calculBrut
 * each map that label, in English or French, to a net-to-gross ratio and an employer rate, and the
 * cost is gross × (1 + rate). Net is recomputed when the gross text changes, when the agreement
 * changes, or on the net button; gross is recomputed only on the gross button. Writing the gross
 * field from calculBrut fires the gross watcher, which then recomputes net from the rounded gross.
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

public class CalculSalaireActivity extends BaseActivity
{
	/**
	 * Results of the last calculation; _valeurConvention is the employer rate added on top of
	 * gross to get the total cost.
	 */
	float _valeurConvention = 0, _salaireNet = 0, _salaireBrut = 0, _coutGlobal = 0;
	/**
	 * Label of the selected agreement, empty until the spinner reports a selection; both
	 * calculations pick their rates by comparing it to fixed labels.
	 */
	String  _conventionStr = "";
	EditText _brutText = null, _netText = null;
	TextView _coutGlobalText = null;
	Spinner _convention = null;
	Button _calculNet = null, _calculBrut = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
			
		if (getActionBar() != null)
		{			
			getActionBar().setIcon(android.R.color.transparent);
		}
		
		setContentView(R.layout.activity_calcul_salaire);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		_brutText = (EditText) findViewById(R.id.salaireBrut);
		_netText = (EditText) findViewById(R.id.salaireNet);
		_coutGlobalText = (TextView) findViewById(R.id.coutGlobal);
		_convention = (Spinner) findViewById(R.id.convention);
		_calculBrut = (Button) findViewById(R.id.calculBrut);
		_calculNet = (Button) findViewById(R.id.calculNet);
			
		_brutText.addTextChangedListener(new TextWatcher()
		{
	        @Override
	        public void afterTextChanged(Editable s)
	        {
	        	// Recomputes only once an agreement other than the placeholder is chosen and the
	        	// gross text is a single number (not a lone separator, nor two separators).
	        	if(!_conventionStr.equals("") && !_conventionStr.equals("< None >") && !_conventionStr.equals("< Aucun >") &&  CalculTTCActivity.isAmount(_brutText.getText().toString()))
				{
					calculNet();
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
		
		_convention.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view,
	                int position, long id)
	        {
		       
	        	 // The label is stored before calculNet so the new agreement's rates apply. Unlike
	        	 // the gross watcher, this recomputes even for the placeholder, which gives net
	        	 // and cost both equal to gross.
	        	 _conventionStr = parent.getItemAtPosition(position).toString();
	        	 
	        	 if(CalculTTCActivity.isAmount(_brutText.getText().toString()))
		         {
		        	 calculNet();
		         }

	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> parent)
	        {
	        }

	    });
		
	    // Checks that the gross field is a number, as its watcher does. With no agreement chosen,
	    // calculNet leaves net equal to gross.
	    _calculNet.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view)
	        {
	        	if(CalculTTCActivity.isAmount(_brutText.getText().toString()))
     		   	{
	        		calculNet();
     		   	}
	        }

	    });
	    
	    // Gross is derived from the typed net, so here it is the net field that must read as an
	    // amount.
	    _calculBrut.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view)
	        {
	        	if(CalculTTCActivity.isAmount(_netText.getText().toString()))
     		   	{
	        		calculBrut();
     		   	}
	        }
	    });

	
	}	
	
	/**
	 * Parses the gross, picks the ratio and rate by label, and writes net and cost. Example:
	 * Labour code : Executive with gross 2000 gives net 2000 × 0.78 = 1560 and cost 2000 × 1.42 =
	 * 2840.
	 */
	public void calculNet()
	{
		_salaireBrut = Float.parseFloat(_brutText.getText().toString().replaceAll(",", "."));
										

		// The single | evaluates both comparisons; either the English or the French label selects
		// this branch.
		if(_conventionStr.equals("Construction : Executive") | _conventionStr.equals("Bâtiment : Cadre"))
		{
			_valeurConvention = (float) 0.75;
			_salaireNet = (float) (_salaireBrut * 0.76);
		}
		else if(_conventionStr.equals("Construction : Non executive with abatement")| _conventionStr.equals("Bâtiment : Non cadre avec abattement"))
		{
			_valeurConvention = (float) 0.63;
			_salaireNet = (float) (_salaireBrut * 0.77);
		}
		else if(_conventionStr.equals("Construction : Non executive without abatement") | _conventionStr.equals("Bâtiment : Non cadre sans abattement"))
		{
			_valeurConvention = (float) 0.51;
			_salaireNet = (float) (_salaireBrut * 0.86);
		}
		else if(_conventionStr.equals("Labour code : Executive") | _conventionStr.equals("Code du travail : Cadre"))
		{
			_valeurConvention = (float) 0.42;
			_salaireNet = (float) (_salaireBrut * 0.78);
		}
		else if(_conventionStr.equals("Labour code : Non executive") | _conventionStr.equals("Code du travail : Non cadre"))
		{
			_valeurConvention = (float) 0.40;
			_salaireNet = (float) (_salaireBrut * 0.77);
		}
		else
		{
			// Any other label, the placeholder included, applies no deduction and no employer
			// charge.
			_valeurConvention = (float) 0;
			_salaireNet = _salaireBrut;
		}
		
		_coutGlobal = (1 + _valeurConvention)*_salaireBrut;
		_netText.setText(String.format("%.2f", _salaireNet));
		_coutGlobalText.setText(String.format("%.2f", _coutGlobal));

		
	}
	
	/**
	 * Inverse of calculNet, dividing the net by the same ratio. Example: Labour code : Executive
	 * with net 1560 gives gross 1560 / 0.78 = 2000 and cost 2840.
	 */
	public void calculBrut()
	{
		_salaireNet = Float.parseFloat(_netText.getText().toString().replaceAll(",", "."));
										

		if(_conventionStr.equals("Construction : Executive") | _conventionStr.equals("Bâtiment : Cadre"))
		{
			_valeurConvention = (float) 0.75;
			_salaireBrut = (float) (_salaireNet / 0.76);
		}
		else if(_conventionStr.equals("Construction : Non executive with abatement")| _conventionStr.equals("Bâtiment : Non cadre avec abattement"))
		{
			_valeurConvention = (float) 0.63;
			_salaireBrut = (float) (_salaireNet / 0.77);
		}
		else if(_conventionStr.equals("Construction : Non executive without abatement") | _conventionStr.equals("Bâtiment : Non cadre sans abattement"))
		{
			_valeurConvention = (float) 0.51;
			_salaireBrut = (float) (_salaireNet / 0.86);
		}
		else if(_conventionStr.equals("Labour code : Executive") | _conventionStr.equals("Code du travail : Cadre"))
		{
			_valeurConvention = (float) 0.42;
			_salaireBrut = (float) (_salaireNet / 0.78);
		}
		else if(_conventionStr.equals("Labour code : Non executive") | _conventionStr.equals("Code du travail : Non cadre"))
		{
			_valeurConvention = (float) 0.40;
			_salaireBrut = (float) (_salaireNet / 0.77);
		}
		else
		{
			_valeurConvention = (float) 0;
			_salaireBrut = _salaireNet;
		}
		
		_coutGlobal = (1 + _valeurConvention)*_salaireBrut;
		// Setting the gross text fires its watcher; with an agreement chosen, calculNet then
		// rewrites the net from this two-decimal gross. For example, net 1000 at ratio 0.77 gives
		// gross 1298.70, and the net is shown again as 1298.70 × 0.77 = 999.999, which reads
		// 1000.00.
		_brutText.setText(String.format("%.2f", _salaireBrut));
		_coutGlobalText.setText(String.format("%.2f", _coutGlobal));

		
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
