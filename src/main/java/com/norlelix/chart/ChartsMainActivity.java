/*
 * Builds one HTML page holding three bar charts and shows it in a WebView. onCreate fills sample
 * row labels, value grids and legends, then joins setHeader, one setPage script per chart and
 * setBody, in that order. The header leaves head open, each chart script lands inside head, and
 * setBody closes head and adds the chart divs. Each script draws into the div whose id it was
 * given, so setPage and setBody must receive the same ids.
 */
package com.norlelix.chart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.activity.sogec.R;

public class ChartsMainActivity extends Activity {

	WebView _chart = null;

	String _content = "";

	/**
	 * Font sizes passed to every setPage call: _titleSize goes to the chart title style,
	 * _elementSize to the base font, both axes and the legend.
	 */
	int _titleSize = 40;
	int _elementSize = 30;	

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		
		this.getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_charts_main);
		
		_chart = (WebView) findViewById(R.id.chart_view);
	
		WebSettings webSettings = _chart.getSettings();
		// JavaScript must be on because the charts are drawn by script; wide viewport plus
		// overview mode zooms out so the 900px wide chart divs fit the screen.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		_chart.setWebChromeClient(new WebChromeClient());
		_chart.setWebViewClient(new WebViewClient());

		_chart.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		_chart.setScrollbarFadingEnabled(false);
		
		
		
		// Initialisaton des tableaux
		
		String[] tblRow1 = { "2014", "2015"};
		// Each inner array is the value row for the label at the same index in tblRow1, so this
		// grid needs at least as many rows as tblRow1 has labels.
		String[][] tblVal1 = { { "1000", "400", "200"}, { "1150", "460", "230"} };
		String[] tblLeg1 = { "Leg1", "Leg2", "Leg3", "Leg4" };
		
		String[] tblRow2 = { "2014", "2015"};
		String[][] tblVal2 = { { "460", "230", "500"}, { "400", "1000", "1150"} };
		String[] tblLeg2 = { "Leg1", "Leg2", "Leg3", "Leg4" };
		
		String[] tblRow3 = { "2013", "2014", "2015"};
		String[][] tblVal3 = { { "100", "100", "100","100"}, { "400", "400","400", "400"}, { "400","300", "200", "100"} };
		String[] tblLeg3 = { "Leg1", "Leg2", "Leg3", "Leg4", "Leg5" };
		
		// Tableau contenant les id des chart
		String[] tblTDiv = { "chart1", "chart2", "chart3"};
		
		// Order matters: header opens head, the three chart scripts follow inside it, and setBody
		// must come last to close head and add the divs the scripts draw into.
		_content = setHeader();
		
		_content += setPage(tblRow1, tblVal1, tblLeg1, tblTDiv[0], "Title 1", "Subtitle 1 !!!!", _elementSize, _titleSize);
		
		_content += setPage(tblRow2, tblVal2, tblLeg2, tblTDiv[1], "Title 2", "Subtitle 2 !!!!", _elementSize, _titleSize);
		
		_content += setPage(tblRow3, tblVal3, tblLeg3, tblTDiv[2], "Title 3", "Subtitle 3 !!!!", _elementSize, _titleSize);
		
		_content += setBody(tblTDiv);

		Log.v("CODE :",_content);
		
		// Relative references in the HTML resolve against the app's assets; the chart loader named
		// in the header is fetched from the network.
		_chart.loadDataWithBaseURL("file:///android_asset/", _content, "text/html", "utf-8",null);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed by returning true but triggers nothing.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	
	public String setHeader() {
		
		// Leaves head open on purpose so the setPage scripts appended after it stay inside head
		// until setBody closes it.
		String strHeader = "<html>";
		strHeader += "<head>";
		strHeader += "<script type=\"text/javascript\" src=\"https://www.google.com/jsapi\"></script>";
		
		return strHeader;
	}
	
	
	public String setBody(String[] tblTDiv){
		
		String strBody = "</head><body>";
		
		for(int i = 0; i < tblTDiv.length; i++){
			// One fixed 900x500 div per id, for example {"chart1"} gives </head><body><div
			// id="chart1" ...></div>; ids must match the p_idDiv values given to setPage.
			strBody+= "<div id=\"" + tblTDiv[i] + "\" style=\"width: 900px; height: 500px;\"></div>";
		}
		
		return strBody;
		
	}
	
	// Function qui va retourner les script pour chaque fichier html
	   
	// p_tblVal2d = Tableau 2 dimensions contenant les valeurs 
	// p_tblRow : Tableau contenant les abscisse (sur l'axe des X) 
	// p_tblLeg : Tableau contenant les légendes
	// p_idDiv : id du div qui contient le chart
	
public String setPage(String[] p_tblRow, String[][] p_tblVal2d, String[] p_tblLeg, String p_idDiv, String p_title, String p_subtitle, int p_size_font, int p_size_title){
	
	//Variable qui contient les script des charts
	String strChart = "<script type=\"text/javascript\"> google.load(\"visualization\", \"1.1\", {packages:[\"bar\"]}); google.setOnLoadCallback(drawChart);";
	// drawChart is registered as the load callback above, so it runs once the visualization
	// package is loaded and reads the div by id at that time.
	strChart += "function drawChart() {";
	strChart += "var data = google.visualization.arrayToDataTable([";
	
	// First array row is the header, each legend quoted: {"Leg1","Leg2"} gives ['Leg1', 'Leg2'], .
	strChart += "[";
	for (int i = 0; i < p_tblLeg.length; i++) {
		strChart += "'" + p_tblLeg[i] + "'";
		if (i + 1 < p_tblLeg.length) {
			strChart += ", ";
		}
	}
	
	strChart +=  "], ";

	for (int x = 0; x < p_tblRow.length; x++) {
		// Each data row starts with its quoted label followed by the values unquoted so they are
		// read as numbers: "2014" with {"1000","400","200"} gives ['2014', 1000, 400, 200].
		strChart += "['" + p_tblRow[x] + "', ";
		for (int y = 0; y < p_tblVal2d[x].length; y++) {
			strChart += p_tblVal2d[x][y];
			if (y + 1 < p_tblVal2d[x].length) {
				strChart += ", ";
			}
		}
		strChart += "]";
		if (x + 1 < p_tblRow.length) {
			strChart += ", ";
		}
	}

	
	
	strChart += "]);";
	
// Title and subtitle are placed inside single quotes, so they must not contain a single quote or
// the generated script will not parse.
strChart += "var options = {" +
            "fontSize: " + p_size_font  +"," +
			"chart: {" +
			"title: '" + p_title + "'," +
			" subtitle: '" + p_subtitle + "', " +
			"}," +
			"titleTextStyle: {" +
			"fontSize: " + p_size_title +
			"}," +
		    "hAxis: {" +
		    "textStyle:{" +
		    "fontSize: " + p_size_font +
		    "}}," +
			"vAxis: {" +
			"textStyle:{" +
		    "fontSize: " + p_size_font +
		    "}}," +
			"legend: {" +
			"textStyle:{" +
		    "fontSize: " + p_size_font +
		    "}}" +
			"};"; 
           
	
// Draws a bar chart in the div named by p_idDiv, passing the options through convertOptions so the
// Bar chart accepts them.
strChart += "var chart = new google.charts.Bar(document.getElementById('"
			+ p_idDiv
			+ "')); chart.draw(data, google.charts.Bar.convertOptions(options));}</script>";

	
	return strChart;
	
}

}
